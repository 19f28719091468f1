/*
 * Shows the user's note chapters as a list where each parent chapter expands to its child
 * sections. Tapping a section opens its notes; in export mode the user instead ticks sections of
 * one chapter and exports them as a PDF. requestData loads the whole tree, and onItemConvert binds
 * each row and wires click handlers. Those handlers change the beans' export flags and the shared
 * map, onExport and onSelectData, then call notifyDataSetChanged so every row rebinds from that
 * state. onExportWrongBook switches the mode, and doExport sends the ticked sections of
 * onSelectData.
 */
package com.sellatia.cpa.ui.note

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.WrongChapterBean
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.zhy.adapter.recyclerview.base.ViewHolder

class ChapterNoteFragment : BaseRecycleFragment<WrongChapterBean>() {
    /**
     * 保存当前item 的展开折叠状态
     * 0 表示父item折叠, 1 表示父item展开
     */
    var map: MutableMap<Int, Int>? = null

    /**
     * false 隐藏选中框
     * true 展示选中框
     */
    var onExport: Boolean = false

    /**
     * 保存当前选中的章节
     * null 表示未选中
     */
    var onSelectData: WrongChapterBean? = null


    override fun getItemLayout(): Int {
        return R.layout.item_common_chapter_expandable_layout
    }

    // 关闭加载更多
    override fun initView() {
        map = HashMap()
        setLoadMoreAble(false)
    }

    override fun onItemConvert(holder: ViewHolder, data: WrongChapterBean, position: Int) = with(holder) {
        val title = getView<TextView>(R.id.tv_title)
        val count = getView<TextView>(R.id.tv_count)
        val expand = getView<ImageView>(R.id.iv_expand)
        val childLayout = getView<LinearLayout>(R.id.ll_child)
        val select = getView<ImageView>(R.id.iv_export_select)
        title.text = data.content
        count.text = "${data.num}题"
        if (onExport) {
            select.visibility = View.VISIBLE
            // The selected icon needs both the row's own flag and a match with onSelectData. Any
            // other chapter whose flag is still set is reset here, so a second selection clears
            // the first on the next rebind.
            if (data.export && onSelectData != null && data.id == onSelectData!!.id) {
                select.setImageResource(R.mipmap.ic_wrong_book_chapter_select)
            } else {
                data.export = false
                select.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
            }
        } else {
            select.visibility = View.GONE
        }
        // Row views are recycled, so the child views from an earlier binding are removed before
        // new ones are inflated. Without this, children would pile up.
        childLayout.removeAllViews()
        data.children.forEach { item ->
            val view = View.inflate(requireContext(), R.layout.item_common_chapter_expandable_child, null).apply {
                val tv_child_title = findViewById<TextView>(R.id.tv_title)
                val tv_child_count = findViewById<TextView>(R.id.tv_count)
                val iv_child_expand_select = findViewById<ImageView>(R.id.iv_export_select)
                tv_child_title.text = item.content
                tv_child_count.text = "${item.num}题"
                if (onExport) {
                    // Sections under a chapter that is not selected lose their tick. Ticks
                    // therefore only survive under the current chapter.
                    if (!data.export) {
                        item.export = false
                    }
                    iv_child_expand_select.visibility = View.VISIBLE
                    if (item.export) {
                        iv_child_expand_select.setImageResource(R.mipmap.ic_wrong_book_export_selected)
                    } else {
                        iv_child_expand_select.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
                    }
                } else {
                    iv_child_expand_select.visibility = View.GONE
                }
                // In export mode, ticking a section also marks its parent and makes the parent
                // current. Unticking leaves the parent selected. Outside export mode the tap opens
                // that section's notes.
                setOnClickListener {
                    if (onExport) {
                        item.export = !item.export
                        if (item.export) {
                            data.export = true
                            setSelectData(data)
                        }
                        adapter?.notifyDataSetChanged()
                    } else {
                        goTopicPage(item)
                    }
                }
            }
            childLayout.addView(view)
        }
        itemView.setOnClickListener {
            if (onExport) {
                // Selecting a chapter ticks all of its sections and forces the row open. The
                // sections are set to true even when the chapter is deselected, but the check
                // above clears them on the rebind that notifyDataSetChanged triggers.
                data.export = !data.export
                if (data.export) {
                    setSelectData(data)
                } else {
                    onSelectData = null
                }
                data.children.forEach {
                    it.export = true
                }
                if (childLayout.visibility == View.GONE) {
                    childLayout.visibility = View.VISIBLE
                    expand.setImageResource(R.mipmap.ic_expand_arrow_up)
                    map?.put(data.id, 1)
                }
                adapter?.notifyDataSetChanged()
            } else {
                if (childLayout.visibility == View.VISIBLE) {//展开状态 执行折叠
                    childLayout.visibility = View.GONE
                    expand.setImageResource(R.mipmap.ic_expand_arrow_down)
                    map?.put(data.id, 0)
                } else {
                    childLayout.visibility = View.VISIBLE
                    expand.setImageResource(R.mipmap.ic_expand_arrow_up)
                    map?.put(data.id, 1)
                }
            }
        }
        // Applied after the click wiring because a recycled view keeps the visibility of the row
        // it showed before. The stored state for this chapter id decides instead.
        if (map?.get(data.id) == 1) {
            childLayout.visibility = View.VISIBLE
            expand.setImageResource(R.mipmap.ic_expand_arrow_up)
        } else {
            childLayout.visibility = View.GONE
            expand.setImageResource(R.mipmap.ic_expand_arrow_down)
        }
    }

    /**
     * 设置是否导出
     */
    fun onExportWrongBook(showExport: Boolean) {
        this.onExport = showExport
        adapter?.notifyDataSetChanged()
    }

    /**
     * 将选中章节下选中的小节导出为PDF
     */
    fun doExport() {
        if (this.onSelectData == null) {
            showToast("请选择需要导出的章节")
            return
        }
        // The ids are built with a leading comma and stripped afterwards. For example, ticked
        // sections 3 and 7 give ",3,7", which becomes "3,7".
        var ids = ""
        onSelectData!!.children.forEach {
            if (it.export) {
                ids += "," + it.id
            }
        }
        // If no section is ticked, ids stays empty, and the same prompt as for a missing chapter
        // is shown.
        if (ids.length <= 1) {
            showToast("请选择需要导出的章节")
            return
        }
        ids = ids.substring(1)

        showLoadingDialog()
        // The chapter's content is sent along with the joined ids. On success the response data is
        // shown as the PDF download link.
        DataManager.getInstance().batchOtopicExportPdf(onSelectData!!.content, ids, 2).subscribe(object : DataHelper.OnResultListener<String> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }

            override fun onSuccess(response: BaseResponse<String>) {
                dismissLoadingDialog()
                showExportSuccessDialog(response.data)
            }
        })
    }

    /**
     * 设置选中数据
     */
    private fun setSelectData(data: WrongChapterBean) {
        // The toast appears only when a different chapter is already current. The new chapter
        // replaces it either way.
        if (this.onSelectData != null && (this.onSelectData == null || this.onSelectData!!.id != data.id)) {
            showToast("每次只能导出一个科目的题")
        }
        this.onSelectData = data
    }

    /**
     * 展示导出PDF后的弹窗
     * @param data 下载地址
     */
    private fun showExportSuccessDialog(data: String) {
        CommonConfirmDialog.getBuilder()
            .setTitle("导出成功")
            .setInfo("点击“复制”或者“查看”生成的PDF下载链接")
            .setLeftButtonText("复制")
            .setLeftButtonOnClick(View.OnClickListener {
                copyText(data)
            })
            .setRightButtonText("查看")
            .setRightButtonOnClick(View.OnClickListener {
                AppUtils.viewUrl(context, data)
            })
            .build().show(childFragmentManager, "showExportSuccessDialog")
    }

    /**
     * Loads the notes for one section using the selected exam type and subject. The list is
     * wrapped in a MockResultBean with a single OTopicInfoList, because NoteAnalysisActivity takes
     * that bean.
     */
    private fun goTopicPage(data: WrongChapterBean) {
        showLoadingDialog()
        DataManager.getInstance().fetchNoteOtopicInfoByChapter(appModel.selectExamType.dictCode, appModel.selectSubject.dictCode, data.id, 3).subscribe(object : DataHelper.OnResultListener<List<OTopicAnalysis>> {
            override fun onSuccess(response: BaseResponse<List<OTopicAnalysis>>) {
                dismissLoadingDialog()
                val bean = MockResultBean()
                val lists = ArrayList<MockResultBean.OTopicInfoList>()
                val list = ArrayList<OTopicAnalysis>()
                val info = MockResultBean.OTopicInfoList()
                list.addAll(response.data)
                info.otopicInfo = list
                lists.add(info)
                bean.otopicInfo = lists
                NoteAnalysisActivity.newIntent(requireContext(), bean)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }
        })
    }

    /**
     * The page argument is ignored because loading more is turned off in initView, and the whole
     * tree arrives in one request. On failure overLoad is called after the toast.
     */
    override fun requestData(page: Int) {
        DataManager.getInstance().selectUserOtopicTree(appModel.selectExamType.dictCode,
            appModel.selectSubject.dictCode, 3).subscribe(object : DataHelper.OnResultListener<List<WrongChapterBean>> {

            override fun onSuccess(response: BaseResponse<List<WrongChapterBean>>) {
                setData(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                overLoad()
            }


        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shows the note-specific image and text when the tree comes back empty.
     */
    override fun setEmptyView(adapter: EmptyAdapter<WrongChapterBean>?) {
        adapter?.setEmptyView(R.layout.layout_empty_view, EmptyAdapter.ConvertEmptyView { holder ->
            val iv_empty = holder.getView<ImageView>(R.id.iv_empty)
            val tv_empty = holder.getView<TextView>(R.id.tv_empty)
            iv_empty.setImageResource(R.mipmap.ic_empty_note)
            tv_empty.text = getString(R.string.str_empty_notice_note)
        })
    }

}
