/*
 * Lists the chapters of one subject and topic type as flat rows. requestData fetches them with
 * DataManager.chapterTree(type, subjectType), setData fills the list, and onItemConvert draws each
 * chapter's title and question count. It reuses the expandable row layout but hides the arrow and
 * leaves the child container empty, so tapping a row opens ChapterListQAActivity for that chapter
 * instead of expanding it. Both query values come from the arguments read in initView.
 */
package com.sellatia.cpa.ui.my.qa

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.analysis.qa.QAChapterBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

class MyQASubjectTopicChapterListFragment : BaseRecycleFragment<QAChapterBean>() {

    /**
     * Subject filter sent to chapterTree; read from the arguments in initView.
     */
    var subjectType = 0
    /**
     * Topic type used for chapterTree and for ChapterListQAActivity; stays 1 unless the arguments
     * carry a type.
     */
    var type:Int = 1

    companion object {
        /**
         * Stores both values the list needs, so initView can read them back from the arguments.
         */
        fun newInstance(subjectType: Int, topicType: Int): MyQASubjectTopicChapterListFragment {
            val bundle = Bundle()
            bundle.putInt("subjectType", subjectType)
            bundle.putInt("type", topicType)
            val activity = MyQASubjectTopicChapterListFragment()
            activity.arguments = bundle
            return activity
        }
    }

    override fun getItemLayout(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/MyQASubjectTopicChapterListFragment", "method:getItemLayout")
        MonitorTime.start()
        return R.layout.item_qa_chapter_sort
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/MyQASubjectTopicChapterListFragment", "method:initView")
        MonitorTime.start()
        val arguments = arguments
        arguments?.let {
            subjectType = it.getInt("subjectType", subjectType)
            type = it.getInt("type", type)
        }
        // The data arrives in one response, so paging is off and currentPage goes unused.
        setLoadMoreAble(false)
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQASubjectTopicChapterListFragment", "method:initView")
    }

    override fun onItemConvert(holder: ViewHolder, data: QAChapterBean, position: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyQASubjectTopicChapterListFragment", "method:onItemConvert")
        MonitorTime.start()
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvNum = holder.getView<TextView>(R.id.tv_num)
        val ivExpand = holder.getView<ImageView>(R.id.iv_expand)
        val llChild = holder.getView<LinearLayout>(R.id.ll_child)
        // item_qa_chapter_sort is the expandable layout; ll_child is cleared and nothing is added,
        // so each row shows no children.
        llChild.removeAllViews()
        tvTitle.text = data.content
        tvNum.text = "" + data.mainQuestionNum + "条"
        // The arrow is hidden because rows here never expand.
        ivExpand.setVisibility(View.GONE)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The parent chapter bean itself is passed, since this list has no child level.
                ChapterListQAActivity.newIntent(requireContext(), data, type)
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQASubjectTopicChapterListFragment", "method:onItemConvert")
    }

    public override fun requestData(currentPage: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyQASubjectTopicChapterListFragment", "method:requestData")
        MonitorTime.start()
        // On success the returned list replaces the data via setData; on failure only overLoad
        // runs.
        DataManager.getInstance().chapterTree(type, subjectType)
            .subscribe(object : DataHelper.OnResultListener<List<QAChapterBean>> {
                override fun onSuccess(response: BaseResponse<List<QAChapterBean>>) {
                    setData(response.data)
                }

                override fun onFail(code: Int?, message: String?) {
                    overLoad()
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQASubjectTopicChapterListFragment", "method:requestData")
    }

    override fun setEmptyView(adapter: EmptyAdapter<QAChapterBean>?) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyQASubjectTopicChapterListFragment", "method:setEmptyView")
        MonitorTime.start()
        // The message is chosen from appModel.isVip: VIP users see that they have asked nothing
        // yet, others that only VIP members can submit questions.
        adapter?.setEmptyView(R.layout.layout_empty_view, object : EmptyAdapter.ConvertEmptyView {
            override fun convertEmptyView(holder: ViewHolder) {
                if (appModel.isVip) {
                    holder.setText(R.id.tv_empty, "你还没有提问哦～")
                } else {
                    holder.setText(R.id.tv_empty, "仅VIP才有提交答疑权限")
                }
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQASubjectTopicChapterListFragment", "method:setEmptyView")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO, "/MyQASubjectTopicChapterListFragment", "method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQASubjectTopicChapterListFragment", "method:onDestroyView")
    }
}
