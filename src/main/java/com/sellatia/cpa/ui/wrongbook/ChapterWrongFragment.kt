/*
 * Shows the user's wrong-answer chapters as an expandable list and, for each chapter or
 * sub-chapter, either opens its wrong questions or, in export mode, lets the user tick
 * sub-chapters of one chapter and request a PDF export. requestData loads the chapter tree into
 * the list, onItemConvert binds each row and builds its child rows, and goTopicPage fetches
 * question details before opening WrongTopicActivity. Export state lives in onExport, onSelectData
 * and the export flags on the beans themselves: click handlers flip the flags, call
 * notifyDataSetChanged, and the next bind reads them back. onExportWrongBook must turn export mode
 * on before row taps select anything, and doExport reads the selection from onSelectData.
 */
package com.sellatia.cpa.ui.wrongbook

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamPointTopicBean
import com.sellatia.cpa.mvp.bean.MockDetailBean
import com.sellatia.cpa.mvp.bean.WrongChapterBean
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.zhy.adapter.recyclerview.base.ViewHolder

class ChapterWrongFragment : BaseRecycleFragment<WrongChapterBean>() {
    /**
     * Records per chapter id whether its children are expanded (1) or collapsed (0), so the state
     * survives rows being rebound; a missing id counts as collapsed. It is null until initView
     * runs, so the map?. calls do nothing before then.
     */
    var map: MutableMap<Int, Int>? = null
    override fun getItemLayout(): Int {
        return R.layout.item_wrong_chapter_expandable_layout
    }

    override fun initView() {
        map = HashMap()
        // requestData fetches the whole tree and ignores the page number, so loading more is
        // switched off.
        setLoadMoreAble(false)
    }

    override fun onItemConvert(holder: ViewHolder, data: WrongChapterBean, position: Int) {
        val title = holder.getView<TextView>(R.id.tv_title)
        val num = holder.getView<TextView>(R.id.tv_num)
        val imageView = holder.getView<ImageView>(R.id.ic_expand)
        val llChild = holder.getView<LinearLayout>(R.id.ll_child)
        val iv_export_select = holder.getView<ImageView>(R.id.iv_export_select)
        title.text = data.content
        num.text = data.num.toString() + "题"
        // Child rows are inflated again on every bind, so child views left in a recycled holder
        // must be cleared first.
        llChild.removeAllViews()
        if (onExport) {
            iv_export_select.visibility = View.VISIBLE
            if (data.export) {
                // Only the chapter held in onSelectData keeps its checked icon. Any other chapter
                // whose flag is still set is reset here, so at most one chapter shows as selected
                // after a rebind.
                if (onSelectData != null && data.id == onSelectData!!.id) {
                    iv_export_select.setImageResource(R.mipmap.ic_wrong_book_chapter_select)
                } else {
                    data.export = (false)
                    iv_export_select.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
                }
            } else {
                data.export = (false)
                iv_export_select.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
            }
        } else {
            iv_export_select.visibility = View.GONE
        }
        for (chapterChildsBean in data.children) {
            val childView = View.inflate(requireContext(), R.layout.item_common_chapter_expandable_child, null)
            val childTitle = childView.findViewById<TextView>(R.id.tv_title)
            val childNum = childView.findViewById<TextView>(R.id.tv_num)
            val child_iv_export_select = childView.findViewById<ImageView>(R.id.iv_export_select)
            childTitle.text = chapterChildsBean.content
            childNum.text = chapterChildsBean.num.toString() + "题"
            if (onExport) {
                // While its chapter is unselected, every child flag is cleared during binding,
                // even if the chapter's row tap had just set them.
                if (!data.export) {
                    chapterChildsBean.export = (false)
                }
                child_iv_export_select.visibility = View.VISIBLE
                if (chapterChildsBean.export) {
                    child_iv_export_select.setImageResource(R.mipmap.ic_wrong_book_export_selected)
                } else {
                    child_iv_export_select.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
                }
            } else {
                child_iv_export_select.visibility = View.GONE
            }
            childView.setOnClickListener(View.OnClickListener {
                if (onExport) {
                    // Ticking a child also marks its chapter and makes that chapter the selection
                    // through setSelectData. Unticking a child leaves the chapter selected.
                    chapterChildsBean.export = (chapterChildsBean.export.xor(true))
                    if (chapterChildsBean.export) {
                        data.export = (true)
                        setSelectData(data)
                    }
                    if (adapter != null) {
                        adapter!!.notifyDataSetChanged()
                    }
                } else {
                    goTopicPage(chapterChildsBean)
                }
            })
            llChild.addView(childView)
        }
        // For example, with map {5→1}, chapter 5 binds expanded and chapter 6 binds collapsed.
        if (map?.get(data.id) == 1) {
            llChild.visibility = View.VISIBLE
            imageView.setImageResource(R.mipmap.ic_expand_arrow_up)
        } else {
            llChild.visibility = View.GONE
            imageView.setImageResource(R.mipmap.ic_expand_arrow_down)
        }
        // The toggle writes to map, so the expanded or collapsed state persists when the row is
        // rebound.
        imageView.setOnClickListener { v: View? ->
            if (llChild.visibility == View.VISIBLE) {
                llChild.visibility = View.GONE
                imageView.setImageResource(R.mipmap.ic_expand_arrow_down)
                map?.put(data.id, 0)
            } else {
                llChild.visibility = View.VISIBLE
                imageView.setImageResource(R.mipmap.ic_expand_arrow_up)
                map?.put(data.id, 1)
            }
        }
        holder.itemView.setOnClickListener(View.OnClickListener {
            if (onExport) {
                // The tap flips the chapter's flag. Selecting it replaces onSelectData, and
                // deselecting it clears onSelectData. All its children are then marked for export.
                // If the chapter was deselected, the bind that follows clears them again.
                data.export = (data.export.xor(true))
                if (data.export) {
                    setSelectData(data)
                } else {
                    onSelectData = null
                }
                for (childsBean in data.children) {
                    childsBean.export = (true)
                }
                // The chapter is expanded so the user can see the ticked children.
                if (llChild.visibility == View.GONE) {
                    llChild.visibility = View.VISIBLE
                    imageView.setImageResource(R.mipmap.ic_expand_arrow_up)
                    map?.put(data.id, 1)
                }
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
            } else {
                // Outside export mode, tapping a chapter opens its questions, just as tapping a
                // child opens the child's questions.
                goTopicPage(data)
            }
        })
    }

    /**
     * 获取题目详情
     */
    private fun goTopicPage(aggregate: WrongChapterBean) {
        showLoadingDialog()
        // The request uses the selected exam type and subject codes with the bean's id. The
        // loading dialog is dismissed on both the success and the failure path.
        DataManager.getInstance().fetchNoteOtopicInfoByChapterAnswerModel(appModel.selectExamType.dictCode, appModel.selectSubject.dictCode, aggregate.id, 1)
            .subscribe(object : DataHelper.OnResultListener<MockDetailBean?> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }

                override fun onSuccess(response: BaseResponse<MockDetailBean?>) {
                    dismissLoadingDialog()
                    val examPointTopicBean = ExamPointTopicBean()
                    // Only the otopics list is passed to WrongTopicActivity, wrapped in a new
                    // ExamPointTopicBean, together with the same id.
                    examPointTopicBean.otopics = response.data!!.otopics
                    WrongTopicActivity.newIntent(requireContext(), aggregate.id, examPointTopicBean)
                }
            })
    }

    override fun setEmptyView(adapter: EmptyAdapter<WrongChapterBean>?) {
        adapter?.setEmptyView(R.layout.layout_empty_view) { holder ->
            val empty_iv = holder.getView<ImageView>(R.id.iv_empty)
            val empty_tv = holder.getView<TextView>(R.id.tv_empty)
            empty_iv.setImageResource(R.mipmap.ic_empty_wrong_book)
            empty_tv.text = getString(R.string.str_empty_notice_wrong_book)
        }
    }

    override fun requestData(page: Int) {
        DataManager.getInstance().selectUserOtopicTree(appModel.selectExamType.dictCode, appModel.selectSubject.dictCode, 1)
            .subscribe(object : DataHelper.OnResultListener<List<WrongChapterBean>?> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    overLoad()
                }

                override fun onSuccess(list: BaseResponse<List<WrongChapterBean>?>) {
                    // While in export mode, a fresh result is dropped and only overLoad is called,
                    // so the list and the user's ticks stay as they are.
                    if (onExport) {
                        overLoad()
                        return
                    }
                    setData(list.data)
                }
            })
    }

    /**
     * 记录选中的章节
     */
    var onSelectData: WrongChapterBean? = null
    /**
     * Read by every bind and every click handler to choose between selecting a row and opening its
     * questions.
     */
    var onExport = false

    fun onExportWrongBook(exportFlag: Boolean) {
        onExport = exportFlag
        // A rebind is what shows or hides the selection icons, because onItemConvert reads
        // onExport for each row.
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    private fun setSelectData(chapterBean: WrongChapterBean?) {
        // The toast appears only when a different chapter replaces the current one. The new
        // chapter still becomes the selection, and the old chapter's icon is reset on its next
        // bind.
        if (onSelectData != null && onSelectData!!.id != chapterBean!!.id) {
            showToast(getString(R.string.toast_wrong_book_exprot_only_one_chapter))
        }
        onSelectData = chapterBean
    }

    fun doExport() {

        // 执行导出业务
        if (onSelectData == null) {
            showToast("请选择需要导出的章节")
            return
        }
        // Builds a comma-separated list of the ticked children's ids. For example, ticked ids 11
        // and 14 give ",11,14", which passes the length check, and substring(1) turns it into
        // "11,14". With nothing ticked the string stays empty and the prompt is shown.
        var subSelectIds = ""
        for (childsBean in onSelectData!!.children) {
            if (childsBean.export) {
                subSelectIds = "$subSelectIds,${childsBean.id}"
            }
        }
        if (subSelectIds.length <= 1) {
            showToast("请选择需要导出的章节")
            return
        }
        subSelectIds = subSelectIds.substring(1)
        showLoadingDialog()
        // Sends the selected chapter's content text with the id list. On success, the returned
        // string is handed to the success dialog.
        DataManager.getInstance().batchExportPdf(onSelectData!!.content, subSelectIds)
            .subscribe(object : DataHelper.OnResultListener<String?> {
                override fun onSuccess(response: BaseResponse<String?>) {
                    dismissLoadingDialog()
                    showExportSuccessDialog(response.data!!)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
    }

    private fun showExportSuccessDialog(data: String) {
        // The left button copies the returned string and the right button opens it with
        // AppUtils.viewUrl. The dialog is hosted by childFragmentManager.
        val dialog = CommonConfirmDialog.getBuilder()
            .setTitle("导出成功")
            .setInfo("点击“复制”或者“查看”生成的PDF下载链接")
            .setLeftButtonText("复制")
            .setLeftButtonOnClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    copyText(data)
                }
            })
            .setRightButtonText("查看")
            .setRightButtonOnClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AppUtils.viewUrl(context, data)
                }
            })
            .build()
        dialog.show(childFragmentManager, "showExportSuccessDialog")
    }

    override fun onDestroyView() {
        // Only defers to the superclass. map and the export selection are fields, so they are kept
        // for as long as the fragment instance exists.
        super.onDestroyView()
    }
}
