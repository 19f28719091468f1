/*
 * Lists note chapter groups for a type given in the fragment arguments and opens the matching
 * topics when a row is tapped. requestData fetches all groups for stype and the selected exam type
 * and subject in one call, then hands the list to the base setData. Each row shows a chapter's
 * content and count. A tap fetches that chapter's topics, wraps them in a MockResultBean and opens
 * NoteAnalysisActivity. Both network calls read stype, which is 1 until initView copies the "type"
 * argument into it.
 */
package com.sellatia.cpa.ui.note

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.CollectChapterBean
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

class SubjectNoteFragment : BaseRecycleFragment<CollectChapterBean>() {

    /**
     * Bundle.getInt returns 0 for a missing key, so an arguments bundle without "type" sets this
     * to 0, not 1.
     */
    var stype = 1

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/SubjectNoteFragment", "method:initView")
        MonitorTime.start()
        // The whole list comes from one request, and requestData ignores its page argument, so
        // paging is turned off.
        setLoadMoreAble(false)
        val arguments = arguments
        if (null != arguments) {
            stype = arguments.getInt("type")
        }
        MonitorTime.end("com/sellatia/cpa/ui/note/SubjectNoteFragment", "method:initView")
    }

    override fun getItemLayout(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/SubjectNoteFragment", "method:getItemLayout")
        MonitorTime.start()
        return R.layout.item_common_chapter_expandable_child
    }

    override fun onItemConvert(holder: ViewHolder, data: CollectChapterBean, position: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/SubjectNoteFragment", "method:onItemConvert")
        MonitorTime.start()
        val tvName = holder.getView<TextView>(com.sellatia.baidunetdisk.R.id.tv_title)
        val tvCount = holder.getView<TextView>(R.id.tv_subTitle)
        tvName.text = data.content
        // For example, num 12 shows as "12题".
        tvCount.text = data.num.toString() + "题"
        // The listener is set again on each bind, so a recycled row opens the chapter it currently
        // shows.
        holder.itemView.setOnClickListener { goTopicPage(data) }
        MonitorTime.end("com/sellatia/cpa/ui/note/SubjectNoteFragment", "method:onItemConvert")
    }

    override fun setEmptyView(adapter: EmptyAdapter<CollectChapterBean>?) {
        LogSaveManager.getInstance().record(Log.INFO, "/SubjectNoteFragment", "method:setEmptyView")
        MonitorTime.start()
        // If the adapter is null, no empty view is set.
        adapter?.setEmptyView(R.layout.layout_empty_view, object : EmptyAdapter.ConvertEmptyView {
            override fun convertEmptyView(holder: ViewHolder) {
                val emptyIv = holder.getView<ImageView>(R.id.iv_empty)
                val emptyTv = holder.getView<TextView>(R.id.tv_empty)
                emptyIv.setImageResource(R.mipmap.ic_empty_note)
                emptyTv.text = getString(R.string.str_empty_notice_note)
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/note/SubjectNoteFragment", "method:setEmptyView")
    }

    override fun requestData(page: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/SubjectNoteFragment", "method:requestData")
        MonitorTime.start()
        // The group list is filtered by stype and by the dictCode of the exam type and subject
        // currently selected in appModel.
        DataManager.getInstance().selectStopicNoteGroupList(
            stype, appModel.selectExamType.dictCode,
            appModel.selectSubject.dictCode
        )
            .subscribe(object : DataHelper.OnResultListener<Any?> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    // Only the failure path calls overLoad; success goes through setData instead.
                    overLoad()
                }

                override fun onSuccess(response: BaseResponse<Any?>) {
                    // Assumes the response data is a list of CollectChapterBean.
                    setData(response.data as List<CollectChapterBean>)
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/note/SubjectNoteFragment", "method:requestData")
    }

    private fun goTopicPage(chapterBean: CollectChapterBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/SubjectNoteFragment", "method:goTopicPage")
        MonitorTime.start()
        // The dialog stays up until one of the two callbacks below dismisses it.
        showLoadingDialog()
        DataManager.getInstance()
            .fetchNoteStopicInfoByChapter(
                3, stype,
                chapterBean.chapterId
            )
            .subscribe(object : DataHelper.OnResultListener<Any?> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }

                override fun onSuccess(response: BaseResponse<Any?>) {
                    dismissLoadingDialog()
                    // Builds the shape NoteAnalysisActivity expects: stopicInfo holds exactly one
                    // STopicInfoList that contains every fetched topic. For example, 5 topics
                    // become one group of 5. otopicInfo is left at its default.
                    val mockResultBean = MockResultBean()
                    val stopicInfo = MockResultBean.STopicInfoList()
                    val collectionBeans: MutableList<STopicAnalysis> = ArrayList<STopicAnalysis>()
                    // Copies the response list into a new ArrayList, so the bean does not hold the
                    // response's own list.
                    collectionBeans.addAll(response.data as MutableList<STopicAnalysis>)
                    stopicInfo.stopicInfo = collectionBeans
                    val info: MutableList<MockResultBean.STopicInfoList> =
                        ArrayList<MockResultBean.STopicInfoList>()
                    info.add(stopicInfo)
                    mockResultBean.stopicInfo = info
                    // Uses the two-argument launch, so no current topic is preselected.
                    NoteAnalysisActivity.newIntent(requireContext(), mockResultBean)
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/note/SubjectNoteFragment", "method:goTopicPage")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO, "/SubjectNoteFragment", "method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/note/SubjectNoteFragment", "method:onDestroyView")
    }

    companion object {
        fun newInstance(type: Int): SubjectNoteFragment {
            val bundle = Bundle()
            // Stored under the same "type" key that initView reads back into stype.
            bundle.putInt("type", type)
            val fragment = SubjectNoteFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
