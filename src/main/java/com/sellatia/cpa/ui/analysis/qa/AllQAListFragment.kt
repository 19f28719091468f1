/*
 * Shows a list of question-and-answer items for one topic, filtered by a RequestTopicBean passed
 * in through the fragment arguments. newInstance stores that bean under "data", initView reads it
 * back, and requestData passes its fields as filters to allTopicQa. Results go to setData, and a
 * failure calls overLoad. onItemConvert binds each row and opens QADetailActivity from the row's
 * jump view.
 */
package com.sellatia.cpa.ui.analysis.qa

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.analysis.qa.QAItemBean
import com.sellatia.cpa.mvp.bean.request.RequestTopicBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.ShowTopicView
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 问答列表
 * 综合问答，精选问答
 */
class AllQAListFragment: BaseRecycleFragment<QAItemBean>() {
    /**
     * Holds the query filters read from the arguments in initView. It stays null if no bean was
     * passed, and then every filter argument given to allTopicQa is null.
     */
    var topicQO: RequestTopicBean? = null

    companion object{
        /**
         * The bean is stored as Serializable under the key "data", which initView reads back, so
         * both keys must match.
         */
        fun newInstance(data: RequestTopicBean?): AllQAListFragment {
            var args: Bundle? = Bundle()
            args?.putSerializable("data", data)
            var fragment = AllQAListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.item_analysis_qa
    }

    override fun initView() {
        // The cast to a nullable type gives null when no "data" argument was set, instead of
        // throwing.
        topicQO = arguments?.getSerializable("data") as RequestTopicBean?
        setLoadMoreAble(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemConvert(holder: ViewHolder, data: QAItemBean, position: Int) {
        var tvType = holder.getView<TextView>(R.id.tv_qa_type)
        var tvQuestion = holder.getView<TextView>(R.id.tv_qa_question)
        //答案
        var tvAnswerContent = holder.getView<ShowTopicView>(R.id.tv_qa_answer)
        var tvQuestionTime = holder.getView<TextView>(R.id.tv_qa_question_time)
        var tvJump = holder.getView<View>(R.id.tv_qa_jump)

        tvQuestion.text = data.content
        tvQuestionTime.text = DateUtil.getDateString(data.createTime, "yyyy-MM-dd HH:mm")

        // Both branches set visibility because recycled holders keep the state of earlier rows, so
        // a row with an answer must undo a GONE left by a row without one.
        if (null != data.answer){
            tvAnswerContent.visibility = View.VISIBLE
            tvAnswerContent.setTopicContent(data.answer.content)
        }else{
            tvAnswerContent.visibility = View.GONE
        }

        // Only a featured value of exactly 1 shows the label; null, 0 or any other number hides
        // it.
        if (null != data.isFeatured && data.isFeatured == 1){
            //精选
            tvType.visibility = View.VISIBLE
            tvType.text = "精选"
            tvType.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
            tvType.setBackgroundResource(R.drawable.shape_mock_yellow_bg_3dp)
        }else{
            tvType.visibility = View.GONE
        }

        tvJump.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The detail screen is opened with the item's mainId, not its id, together with
                // the flag false.
                QADetailActivity.newIntent(requireContext(), data.mainId, false)
            }

        })
    }

    override fun requestData(page: Int) {
        // Page 1 starts from lastId 0. Later pages pass the id of the last loaded item and ask for
        // 15 more; for example, items with ids 40 down to 26 give lastId 26.
        var lastId = 0L
        if (page != 1){
            lastId = getLastId()
        }
        DataManager.getInstance().allTopicQa(lastId, topicQO?.topicType, topicQO?.topicId, topicQO?.questionId, 15, topicQO?.examType, topicQO?.subjectType).subscribe(object : DataHelper.OnResultListener<List<QAItemBean>>{
            override fun onFail(code: Int?, message: String?) {
                overLoad()
            }

            override fun onSuccess(response: BaseResponse<List<QAItemBean>>) {
                setData(response.data)
            }

        } )
    }

    override fun setEmptyView(adapter: EmptyAdapter<QAItemBean>?) {
        adapter?.setEmptyView(R.layout.layout_empty_view) { holder -> holder.setText(R.id.tv_empty, "还没有答疑哦～") }
    }

    // 列表最后一条的id，用于加载下一页
    private fun getLastId(): Long{
        // Returns 0 when the list is null or empty, or when the last item's id is null, so that
        // request asks from the same starting point as page 1.
        if (!listData.isNullOrEmpty()){
            return listData?.get(listData!!.size - 1)?.id?: 0
        }
        return 0
    }
}
