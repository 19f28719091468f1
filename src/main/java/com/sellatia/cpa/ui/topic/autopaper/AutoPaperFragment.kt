/*
 * Loads a generated test paper and lists its question types, each headed by its one-based position
 * through StringUtils.number2CN, along with the exam time and current subject. The start button
 * deletes the stored exam record and opens AutoPaperTopicActivity with the loaded bean. loadData
 * also reads the saved exam for the auto paper ID inside execute and posts view changes with
 * runOnUiThread. If that record's JSON parses to a CommitCourseBean, the continue button sends its
 * objective and subjective topic ids to continuePractice and opens the activity with the returned
 * topics. initRvView creates listType and adapter, and the load callback reaches them through
 * null-safe calls.
 */
package com.sellatia.cpa.ui.topic.autopaper

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.db.IDUtil
import com.sellatia.cpa.db.exam.ExamStorable
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamPointTopicBean
import com.sellatia.cpa.mvp.bean.MockDetailBean
import com.sellatia.cpa.mvp.bean.autopaper.AutoPaperTopicBean
import com.sellatia.cpa.mvp.bean.request.CommitCourseBean
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.fragment_auto_paper.*

class AutoPaperFragment : BaseFragment() {

    // Shares its backing list with listType, so refilling that list and notifying this adapter
    // refreshes the rows.
    var adapter:EmptyAdapter<MockDetailBean.TopicType>? = null
    var listType:MutableList<MockDetailBean.TopicType>? = null
    // Stays null until smartPaperListTopic succeeds, and until then the start button does nothing.
    var mAutoPaperTopicBean:AutoPaperTopicBean? = null

    override fun layoutId(): Int {
        return R.layout.fragment_auto_paper
    }

    /**
     * 继续做一套
     *
     * */
    fun continueTopic(mCommitCourseBean: CommitCourseBean){
        //已做题id
        var oTopicStr = ","
        // Seeding with a comma makes substring(1) yield an empty string when a list is null or
        // empty; otherwise it is reset and each id gets a leading comma, so ids 3 and 7 build
        // ",3,7" and send "3,7".
        var sTopicStr = ","
        val otopiclist = mCommitCourseBean.otopicList

        if (otopiclist != null && otopiclist.isNotEmpty()) {
            oTopicStr = ""
            for (topicInfoBean in otopiclist) {
                oTopicStr += ",${topicInfoBean.topicId}"
            }
        }

        val stopicList = mCommitCourseBean.stopicList
        if (stopicList != null && stopicList.isNotEmpty()) {
            sTopicStr = ""
            for (stopicInfoBean in stopicList) {
                sTopicStr += ",${stopicInfoBean.stopicId}"
            }
        }

        showLoadingDialog()
        DataManager.getInstance().continuePractice(oTopicStr.substring(1),sTopicStr.substring(1)).subscribe(object :DataHelper.OnResultListener<ExamPointTopicBean>{
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }

            override fun onSuccess(response: BaseResponse<ExamPointTopicBean>) {
                dismissLoadingDialog()
                val examStorable = AutoPaperTopicBean().apply {
                    // Uses the same subType value that getTopicData sets on a fresh paper.
                    subType = 2
                    otopics = response.data.otopics
                    stopics = response.data.stopics
                }

                AutoPaperTopicActivity.newIntent(requireContext(),examStorable)
            }
        })
    }

    private fun getTopicData() {
        showLoadingDialog()
        DataManager.getInstance().smartPaperListTopic().subscribe(object : DataHelper.OnResultListener<AutoPaperTopicBean> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }

            override fun onSuccess(response: BaseResponse<AutoPaperTopicBean>) {
                dismissLoadingDialog()
                // Marked before it is stored so that the bean later passed on start carries this
                // subType.
                response.data.subType = 2
                mAutoPaperTopicBean =response.data
                // Cleared first so a repeated load replaces the rows instead of appending to them.
                listType?.clear()
                if (response.data.topicTypeData != null && response.data.topicTypeData.isNotEmpty()) {
                    listType?.addAll(response.data.topicTypeData)
                }
                adapter?.notifyDataSetChanged()
                // costTime is shown as minutes.
                tv_time.text = "考试时间：${response.data.costTime}分钟"
                tv_subject.text = "系统将在题库中为您随机组合一套《${appModel.selectSubject.dictCodeDescription}》试卷"
            }
        })
    }

    private fun initRvView() {
        listType = mutableListOf()
        adapter = object :EmptyAdapter<MockDetailBean.TopicType>(requireContext(), R.layout.item_mock_notice,listType) {
            override fun convert(holder: ViewHolder, data: MockDetailBean.TopicType, position: Int) {
                val tv_title = holder.getView<TextView>(com.sellatia.baidunetdisk.R.id.tv_title)
                val tv_description = holder.getView<TextView>(R.id.tv_description)
                // Positions are zero-based, so the first type is headed by number2CN(1).
                tv_title.text = "${StringUtils.number2CN(position + 1)}、${data.typeContent}"
                tv_description.text = data.description
            }

        }

        rv_notice.adapter = adapter
        rv_notice.layoutManager = RecyclerViewNoBugLinearLayoutManager(requireContext(),
                LinearLayoutManager.VERTICAL, false)
    }

    override fun initView() {
        initRvView()
        tv_start_topic.setOnClickListener{
            // Before the first successful load the bean is null and the tap is ignored.
            mAutoPaperTopicBean?.let {
                execute {
                    // The bean is cast to ExamStorable, and any stored exam record is deleted
                    // before the activity opens with the new paper.
                    DBHelper.deleteExam(requireContext(),it as ExamStorable)
                    AutoPaperTopicActivity.newIntent(requireActivity(),it)
                }
            }
        }
    }

    override fun loadData() {
        getTopicData()

        execute {
            // Looks up the saved exam under the fixed auto paper ID.
            val examDB = DBHelper.getExamDB(requireContext(), IDUtil.getAutoPaperExamID())
            runOnUiThread {
                // Any exception thrown while reading jsonStr or parsing it hides the continue
                // button rather than propagating.
                try {
                    val parseObject = JSON.parseObject(examDB.jsonStr, CommitCourseBean::class.java)
                    if (parseObject != null){
                        tv_continue.visibility = View.VISIBLE
                        tv_continue.setOnClickListener{
                            continueTopic(parseObject)
                        }
                    }else{
                        // INVISIBLE keeps the button's layout space while hiding it.
                        tv_continue.visibility = View.INVISIBLE
                    }
                }catch (e:Exception){
                    tv_continue.visibility = View.INVISIBLE
                }
            }
        }
    }

}
