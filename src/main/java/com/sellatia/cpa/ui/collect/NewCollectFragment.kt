/*
 * Shows a paged list of recently collected topics using BaseRecycleFragment. requestData fetches
 * one page for the selected exam type and subject and passes its list to setData. onItemConvert
 * binds each RecentTopicBean row and wires its click to goTopicPage. goTopicPage loads the full
 * topic by id and opens CollectTopicActivity in single-topic mode. When there are no rows,
 * setEmptyView shows an empty state specific to collections.
 */
package com.sellatia.cpa.ui.collect

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamPointTopicBean
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.mvp.bean.RecentTopicBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 收藏
 */
class NewCollectFragment : BaseRecycleFragment<RecentTopicBean>() {
    override fun getItemLayout(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/NewCollectFragment", "method:getItemLayout")
        MonitorTime.start()
        // Rows reuse the recent-wrong-book item layout and its view ids.
        return R.layout.item_recent_wrong_book
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/NewCollectFragment", "method:initView")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/collect/NewCollectFragment", "method:initView")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO, "/NewCollectFragment", "method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/collect/NewCollectFragment", "method:onDestroyView")
    }

    override fun onItemConvert(holder: ViewHolder, bean: RecentTopicBean, position: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/NewCollectFragment", "method:onItemConvert")
        MonitorTime.start()
        val tvType: TextView = holder.getView(R.id.tv_type)
        val tvContent: FlexibleRichTextView = holder.getView(R.id.flextv_content)
        val tvMyDone: TextView = holder.getView(R.id.tv_my_done)
        val tvWrongNum: TextView = holder.getView(R.id.tv_total_wrong)
        val tvDate: TextView = holder.getView(R.id.tv_date)
        tvType.setText(bean.typeContent)
        tvContent.setHtmlText(bean.title)
        // Shows the practice count, for example totalTimes 3 renders "练习3次".
        tvMyDone.setText("练习" + bean.totalTimes.toString() + "次")
        // topicType 1 is the objective case, matching goTopicPage. Only those rows show the wrong
        // count; other rows use GONE, so the view takes no space.
        if (bean.topicType == 1) {
            tvWrongNum.setVisibility(View.VISIBLE)
            tvWrongNum.setText("错误" + bean.wrongTimes.toString() + "次")
        } else {
            tvWrongNum.setVisibility(View.GONE)
        }
        tvDate.setText(DateUtil.mill2DateMin(bean.updateTime))
        val clContent: View = holder.getView(R.id.view_item)
        // The listener is reset on every bind because view holders are recycled, so a click always
        // opens the bean currently bound to the row.
        clContent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goTopicPage(bean)
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/collect/NewCollectFragment", "method:onItemConvert")
    }

    override fun setEmptyView(adapter: EmptyAdapter<RecentTopicBean>?) {
        LogSaveManager.getInstance().record(Log.INFO, "/NewCollectFragment", "method:setEmptyView")
        MonitorTime.start()
        // Nothing is set when the adapter is null.
        adapter?.setEmptyView(R.layout.layout_empty_view,
            object : EmptyAdapter.ConvertEmptyView {
                override fun convertEmptyView(holder: ViewHolder) {
                    val ivEmpty: ImageView = holder.getView(R.id.iv_empty)
                    val tvEmpty: TextView = holder.getView(R.id.tv_empty)
                    ivEmpty.setImageResource(R.mipmap.ic_empty_collect)
                    tvEmpty.setText(getString(R.string.notice_not_collect))
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/collect/NewCollectFragment", "method:setEmptyView")
    }

    override fun requestData(page: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/NewCollectFragment", "method:requestData")
        MonitorTime.start()
        // The !! calls throw if appModel, or its selected exam type or subject, is null.
        DataManager.getInstance().recentCollectionTopics(
            appModel!!.getSelectExamType()!!.dictCode, appModel!!.getSelectSubject()!!.dictCode, page
        )
            .subscribe(object : DataHelper.OnResultListener<ListBean<RecentTopicBean>> {
                override fun onSuccess(response: BaseResponse<ListBean<RecentTopicBean>>) {
                    // The page's list goes to setData in the base class, which places it for the
                    // requested page.
                    setData(response.data.list)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    // overLoad is only called on failure, to end the base class's loading state.
                    overLoad()
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/collect/NewCollectFragment", "method:requestData")
    }

    private fun goTopicPage(recentTopicBean: RecentTopicBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/NewCollectFragment", "method:goTopicPage")
        MonitorTime.start()
        showLoadingDialog()
        // Exactly one id carries topicId as text and the other stays "". For example, topicType 1
        // and topicId 42 give objectId "42" and subjectiveId "".
        var objectId: String? = ""
        var subjectiveId: String? = ""
        if (recentTopicBean.topicType == 1) {
            objectId = "" + recentTopicBean.topicId
        } else {
            subjectiveId = "" + recentTopicBean.topicId
        }
        DataManager.getInstance().continuePractice(objectId, subjectiveId)
            .subscribe(object : DataHelper.OnResultListener<ExamPointTopicBean?> {
                override fun onSuccess(response: BaseResponse<ExamPointTopicBean?>) {
                    dismissLoadingDialog()
                    // Passing 1 as isSingle makes CollectTopicActivity open the single-topic
                    // analysis after commit. data!! throws if the response has no body.
                    CollectTopicActivity.Companion.newIntent(
                        requireContext(),
                        recentTopicBean.chapterId,
                        response.data!!,
                        1
                    )
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    // On failure only the dialog closes and no screen is opened.
                    dismissLoadingDialog()
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/collect/NewCollectFragment", "method:goTopicPage")
    }
}
