/*
 * Shows the user's collected questions as a tree of chapters with child sections, fetched in one
 * request and bound by onItemConvert into expandable rows. In normal mode, tapping a chapter opens
 * or closes its children, and tapping a child loads that section's questions and opens
 * CollectTopicActivity. When onExportWrongBook(true) turns on export mode, taps instead toggle
 * export flags on the beans. onSelectData tracks the one chapter being exported, and doExport
 * joins its flagged child ids and requests a PDF link. Export flags live on the beans and
 * expansion lives in map, so both survive the rebinds that notifyDataSetChanged triggers.
 */
package com.sellatia.cpa.ui.collect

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

/**
 * Items are held as Any for the base class and cast to WrongChapterBean when bound.
 */
class ChapterCollectFragment : BaseRecycleFragment<Any>() {

    /**
     * When true, rows show selection icons, and clicks change export flags instead of expanding or
     * navigating.
     */
    var onExport = false
    /**
     * The single chapter whose flagged children doExport sends; null means no chapter is selected.
     */
    var onSelectData: WrongChapterBean? = null
    /**
     * Maps a chapter id to 1 for expanded or 0 for collapsed, and ids with no entry render
     * collapsed. It is created in initView, so it stays null until then.
     */
    var map: MutableMap<Int, Int>? = null

    override fun getItemLayout(): Int {
        return R.layout.item_common_chapter_expandable_layout
    }

    override fun initView() {
        map = HashMap()
        // The whole tree arrives in one response, so paging is turned off.
        setLoadMoreAble(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The page argument is ignored and the full tree for the selected exam type and subject is
     * fetched. On failure, the message is shown and overLoad is called.
     */
    override fun requestData(page: Int) {
        DataManager.getInstance()
                .selectUserOtopicTree(appModel.selectExamType.dictCode, appModel.selectSubject.dictCode, 2)
                .subscribe(object : DataHelper.OnResultListener<List<WrongChapterBean>> {
                    override fun onSuccess(response: BaseResponse<List<WrongChapterBean>>) {
                        val data = response.data
                        setData(data)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        overLoad()
                    }
                })
    }

    override fun setEmptyView(adapter: EmptyAdapter<Any>?) {
        adapter?.setEmptyView(R.layout.layout_empty_view, object : EmptyAdapter.ConvertEmptyView {
            override fun convertEmptyView(holder: ViewHolder) {
                val iv = holder.getView<ImageView>(R.id.iv_empty)
                val tv = holder.getView<TextView>(R.id.tv_empty)
                iv.setImageResource(R.mipmap.ic_empty_collect)
                tv.text = getString(R.string.notice_not_collect)
            }
        })
    }

    /**
     * Switching the mode only triggers a rebind, and onItemConvert then shows or hides the icons
     * and clears stale flags.
     */
    fun onExportWrongBook(showExport: Boolean) {
        this.onExport = showExport
        adapter?.notifyDataSetChanged()
    }

    /**
     * Builds a comma-separated list of the selected chapter's flagged child ids. For example,
     * flagged children 5 and 9 give ",5,9", which becomes "5,9" once the leading comma is dropped.
     * The list is sent with the chapter content.
     */
    fun doExport() {
        if (onSelectData == null) {
            showToast("请选择需要导出的章节")
        } else {
            var ids = ""
            for (item in onSelectData!!.children) {
                if (item.export) {
                    ids += "," + item.id
                }
            }
            // A length above 1 means at least one id was appended, because each append adds a
            // comma plus the id.
            if (ids.length > 1) {
                ids = ids.substring(1)
                showLoadingDialog()
                DataManager.getInstance()
                        .batchOtopicExportPdf(onSelectData!!.content, ids, 1)
                        .subscribe(object : DataHelper.OnResultListener<String> {
                            override fun onSuccess(response: BaseResponse<String>) {
                                dismissLoadingDialog()
                                showExportSuccessDialog(response.data)
                            }

                            override fun onFail(code: Int?, message: String?) {
                                showToast(message)
                                dismissLoadingDialog()
                            }

                        })
            } else {
                showToast("请选择需要导出的章节")
            }
        }
    }

    /**
     * The response string is treated as a link: the left button copies it and the right button
     * opens it through AppUtils.viewUrl.
     */
    private fun showExportSuccessDialog(data: String) {
        val dialog = CommonConfirmDialog.getBuilder()
                .setTitle("导出成功")
                .setInfo("点击“复制”或者“查看”生成的PDF下载链接")
                .setLeftButtonText("复制")
                .setLeftButtonOnClick { copyText(data) }
                .setRightButtonText("查看")
                .setRightButtonOnClick { view -> AppUtils.viewUrl(context, data) }
                .build()
        dialog.show(childFragmentManager, "showExportSuccessDialog")
    }


    override fun onItemConvert(holder: ViewHolder, o: Any, position: Int) {
        onItemConvert(holder, o as WrongChapterBean, position)
    }

    /**
     * Child views are rebuilt from scratch on every bind, because a recycled holder still contains
     * children from an earlier chapter.
     */
    fun onItemConvert(holder: ViewHolder, data: WrongChapterBean, position: Int) {
        val titleTv = holder.getView<TextView>(R.id.tv_title)
        val countTv = holder.getView<TextView>(R.id.tv_count)
        val more = holder.getView<ImageView>(R.id.iv_more)
        val llChild = holder.getView<LinearLayout>(R.id.ll_child)
        val exportBtn = holder.getView<ImageView>(R.id.iv_export_select)
        titleTv.text = data.content
        countTv.text = "${data.num}题"
        if (onExport) {
            exportBtn.visibility = View.VISIBLE
            // A chapter shows as selected only if it is flagged and is the current onSelectData.
            // Any other flagged chapter has its flag cleared here when bound in export mode.
            if (data.export && onSelectData != null && data.id == onSelectData!!.id) {
                exportBtn.setImageResource(R.mipmap.ic_wrong_book_chapter_select)
            } else {
                data.export = false
                exportBtn.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
            }
        } else {
            exportBtn.visibility = View.GONE
        }
        //子结构添加
        llChild.removeAllViews()

        for (item in data.children) {
            val child = View.inflate(requireContext(), R.layout.item_common_chapter_expandable_child, null)
            val tvTitle = child.findViewById<TextView>(R.id.tv_title)
            val tvCount = child.findViewById<TextView>(R.id.tv_count)
            val ivSelectChild = child.findViewById<ImageView>(R.id.iv_export_select)
            tvTitle.text = item.content
            tvCount.text = "${item.num}题"
            if (onExport) {
                // A child under an unflagged chapter loses its flag, so checked children can
                // remain only under the selected chapter.
                if (!data.export) {
                    item.export = false
                }
                ivSelectChild.visibility = View.VISIBLE
                if (item.export) {
                    ivSelectChild.setImageResource(R.mipmap.ic_wrong_book_export_selected)
                } else {
                    ivSelectChild.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
                }
            } else {
                ivSelectChild.visibility = View.GONE
            }

            // In export mode, checking a child also flags its chapter and makes it the selection.
            // If a different chapter was selected, setSelectData shows a toast and replaces it,
            // and the rebind clears the old chapter's flags. Unchecking a child leaves the chapter
            // selected.
            child.setOnClickListener { view ->
                if (onExport) {
                    item.export = !item.export
                    if (item.export) {
                        data.export = true
                        setSelectData(data)
                    }
                   adapter?.notifyDataSetChanged()
                } else {
                    //页面跳转
                    goTopicPage(item)
                }
            }
            llChild.addView(child)
        }

        // In export mode, tapping a chapter toggles its selection, sets every child's flag to true
        // and expands the chapter if collapsed. If the chapter ends up unflagged, the rebind
        // clears those child flags again. In normal mode, the tap only toggles expansion and
        // records it in map.
        holder.itemView.setOnClickListener { v ->
            if (onExport) {
                data.export = !data.export
                if (data.export) {
                    setSelectData(data)
                } else {
                    onSelectData = null
                }
                for (item in data.children) {
                    item.export = true
                }
                if (llChild.visibility == View.GONE) {
                    llChild.visibility = View.VISIBLE
                    more.setImageResource(R.mipmap.ic_expand_arrow_up)
                    map?.put(data.id, 1)
                }
                adapter?.notifyDataSetChanged()
            } else {
                if (llChild.visibility == View.VISIBLE) {
                    llChild.visibility = View.GONE
                    more.setImageResource(R.mipmap.ic_expand_arrow_down)
                    map?.put(data.id, 0)
                } else {
                    llChild.visibility = View.VISIBLE
                    more.setImageResource(R.mipmap.ic_expand_arrow_up)
                    map?.put(data.id, 1)
                }
            }
        }
        // Expansion is restored from map at the end of every bind. For example, an entry of 1 for
        // id 7 keeps chapter 7 open, while 0 or no entry collapses it.
        if (map != null) {
            val status = map!![data.id]
            if (status != null && status == 1) {
                llChild.visibility = View.VISIBLE
                more.setImageResource(R.mipmap.ic_expand_arrow_up)
                return
            }
        }
        llChild.visibility = View.GONE
        more.setImageResource(R.mipmap.ic_expand_arrow_down)
    }

    /**
     * The new chapter always replaces the previous one, and a toast appears only when a different
     * chapter was already selected.
     */
    private fun setSelectData(data: WrongChapterBean) {
        if (onSelectData != null) {
            if (onSelectData!!.id == data.id)
            else  showToast("每次只能导出一个科目的题")
        }
        onSelectData = data
    }

    /**
     * Wraps the fetched otopics in an ExamPointTopicBean and opens CollectTopicActivity with it
     * and the section id. The loading dialog is dismissed on both success and failure.
     */
    private fun goTopicPage(item: WrongChapterBean) {
        showLoadingDialog()
        DataManager.getInstance()
                .fetchNoteOtopicInfoByChapterAnswerModel(appModel.selectExamType.dictCode, appModel.selectSubject.dictCode, item.id, 2)
                .subscribe(object : DataHelper.OnResultListener<MockDetailBean> {
                    override fun onSuccess(response: BaseResponse<MockDetailBean>) {
                        dismissLoadingDialog()
                        val data = ExamPointTopicBean()
                        data.otopics = response.data.otopics
                        CollectTopicActivity.newIntent(requireContext(), item.id, data)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }
                })

    }
}
