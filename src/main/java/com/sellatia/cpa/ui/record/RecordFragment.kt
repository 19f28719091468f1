/*
 * Shows the user's past exam and practice records as a paged list, filtered by the record type the
 * fragment was created with. requestData fetches one page for the currently selected exam type,
 * subject and filter, and passes its list to the base class through setData. initView registers
 * one row delegate per record kind, and the adapter picks a delegate for each item by testing
 * item.type. A row click goes either to goAnalysisPage, which picks a result screen by type, or to
 * goSingleAnalysis, which first fetches the exam result and then opens a single-question view. The
 * fragment's own methods each record their name through LogSaveManager and call MonitorTime.start,
 * most with a matching MonitorTime.end.
 */
package com.sellatia.cpa.ui.record

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import com.sellatia.cpa.R
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.TopicRecordBean
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.ui.collect.SingleTopicAnalysisActivity
import com.sellatia.cpa.ui.course.purchased.CoursePracticeResultActivity
import com.sellatia.cpa.ui.mock.MockResultActivity
import com.sellatia.cpa.ui.mock.race.MockRaceResultActivity
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.MathUtil
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class RecordFragment : BaseRecycleFragment<TopicRecordBean>() {

    /**
     * Record type codes serve three purposes: the filter sent by requestData, the item.type value
     * each delegate tests, and the delegates' view-type keys. TYPE_ALL has no delegate; it is only
     * a filter value and the default for the type field.
     */
    companion object{
        const val TYPE_ALL = 0
        const val TYPE_MOCK = 1
        const val TYPE_MOCK_REAL = 2
        const val TYPE_PRACTICE = 3
        const val TYPE_SINGlE_OBJECT = 4
        const val TYPE_SINGlE_SUBJECT = 5
        const val TYPE_MOCK_RACE = 6
        const val TYPE_COURSE_PRACTICE = 7
        const val TYPE_AUTO_PAPER = 8

        /**
         * Stores the filter under the key "type", which initView reads back with getInt. The boxed
         * Int stored here is the Integer that getInt finds.
         */
        fun newInstance(type: Int): RecordFragment {
            val args = Bundle()
            args.putSerializable("type", type)
            val fragment = RecordFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * This is the same layout that the practice and single-object delegates use. Each row's actual
     * layout comes from the delegate its item matches.
     */
    override fun getItemLayout(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/RecordFragment","method:getItemLayout")
        MonitorTime.start()
        return R.layout.item_record_topic_practice
    }

    /**
     * Record-type filter sent with every page request. It holds TYPE_ALL until initView reads the
     * fragment arguments.
     */
    var type = TYPE_ALL

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/RecordFragment","method:initView")
        MonitorTime.start()
        // Falls back to TYPE_ALL when the arguments carry no "type" key.
        type = arguments?.getInt("type", TYPE_ALL)!!
        //初始化
        addMockItem()
        addPracticeItem()
        addSingleObject()
        addSingleSubject()
        addMockRaceItem()
        addCoursePracticeItem()
        // The six delegates registered above match disjoint sets of type codes: 1, 2 and 8; 3; 4;
        // 5; 6; 7. So the order of these calls does not change which delegate an item gets.
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordFragment","method:initView")
    }

    /**
     * Each call asks for one page, using appModel's selected exam type and subject codes together
     * with the type filter.
     */
    override fun requestData(page: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/RecordFragment","method:requestData")
        MonitorTime.start()
        DataManager.getInstance().frontListExamRecord(
            appModel.selectExamType.dictCode,
            appModel.selectSubject.dictCode,
            type,
            page
        )
            .subscribe(object : DataHelper.OnResultListener<ListBean<TopicRecordBean>> {
                override fun onSuccess(response: BaseResponse<ListBean<TopicRecordBean>>) {
                    // The server's list for this page is handed to the base class, which owns the
                    // adapter's data.
                    setData(response.data.list)
                }

                override fun onFail(code: Int?, msg: String?) {
                    // On failure the server message is toasted, and then overLoad is called so the
                    // base class can finish its loading state.
                    showToast(msg)
                    overLoad()

                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordFragment","method:requestData")
    }

    /**
     * Fills the empty layout with the record-specific image and notice text. When adapter is null,
     * nothing is set.
     */
    override fun setEmptyView(adapter: EmptyAdapter<TopicRecordBean>?) {
        LogSaveManager.getInstance().record(Log.INFO,"/RecordFragment","method:setEmptyView")
        MonitorTime.start()
        adapter?.setEmptyView(
            R.layout.layout_empty_view,
            object : EmptyAdapter.ConvertEmptyView {
                override fun convertEmptyView(holder: ViewHolder) {
                    holder.getView<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.ic_empty_record)
                    holder.getView<TextView>(R.id.tv_empty).text = getString(R.string.str_empty_notice_record)
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordFragment","method:setEmptyView")
    }

    private fun addMockItem() {
        LogSaveManager.getInstance().record(Log.INFO,"/RecordFragment","method:addMockItem")
        MonitorTime.start()
        // The view-type key 1 is a literal, but it equals TYPE_MOCK, which the predicate below
        // checks. Keep the key and the predicate in step. Real-exam and auto-paper records, which
        // open a paper's result as mocks do, take this row too.
        adapter?.addItemViewDelegate(1, object : ItemViewDelegate<TopicRecordBean> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_record_mock
            }

            override fun isForViewType(item: TopicRecordBean?, position: Int): Boolean {
                return item != null && (TYPE_MOCK == item.type || TYPE_MOCK_REAL == item.type || TYPE_AUTO_PAPER == item.type)
            }

            // The earned score goes inside the 总分…分 text and the paper's full score goes in a
            // separate view. Every row this delegate binds gets the yellow 模 badge, including
            // real-exam and auto-paper rows.
            override fun convert(holder: ViewHolder, data: TopicRecordBean, position: Int) {
                holder.getView<TextView>(R.id.tv_title).text = data.title
                holder.getView<TextView>(R.id.tv_time).text = DateUtil.mill2DateMin(data.submitTime)
                holder.getView<TextView>(R.id.tv_score).text = "总分${data.testScore}分"
                holder.getView<TextView>(R.id.tv_all_score).text = "${data.totalScore}"
                holder.itemView.setOnClickListener {
                    goAnalysisPage(data)
                }

                // Inside convert, this local type shadows the fragment's type filter field; here
                // it is the badge TextView.
                val type = holder.getView<TextView>(R.id.tv_type)
                type.text = "模"

                type.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.text_black
                    )
                )
                type.setBackgroundResource(R.drawable.shape_mokao_type_yellow_bg)

            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordFragment","method:addMockItem")
    }

    /**
     * Race rows share item_record_mock with the mock delegate but get a white-on-orange 赛 badge.
     * This delegate also sets the badge visible explicitly, which the mock delegate does not do. A
     * click opens MockRaceResultActivity through goAnalysisPage.
     */
    private fun addMockRaceItem() {
        LogSaveManager.getInstance().record(Log.INFO,"/RecordFragment","method:addMockRaceItem")
        MonitorTime.start()
        adapter?.addItemViewDelegate(TYPE_MOCK_RACE, object : ItemViewDelegate<TopicRecordBean> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_record_mock
            }

            override fun isForViewType(item: TopicRecordBean?, position: Int): Boolean {
                return item != null && (TYPE_MOCK_RACE == item.type)
            }

            override fun convert(holder: ViewHolder, data: TopicRecordBean, position: Int) {
                val title = holder.getView<TextView>(R.id.tv_title)
                val time = holder.getView<TextView>(R.id.tv_time)
                val type = holder.getView<TextView>(R.id.tv_type)
                val allScore = holder.getView<TextView>(R.id.tv_all_score)
                val score = holder.getView<TextView>(R.id.tv_score)

                type.visibility = View.VISIBLE
                type.text = "赛"
                type.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_white))
                type.setBackgroundResource(R.drawable.shape_mokao_type_orenge_bg)

                title.text = data.title
                time.text = DateUtil.mill2DateMin(data.submitTime)
                score.text = "总分${data.testScore}分"
                allScore.text = "${data.totalScore}"
                holder.itemView.setOnClickListener {
                    goAnalysisPage(data)
                }
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordFragment","method:addMockRaceItem")
    }

    /**
     * Single-objective-question rows show the number of questions done and the score rate
     * formatted by MathUtil.percent. A click reaches goAnalysisPage, which opens
     * MockResultActivity with mode 4.
     */
    private fun addSingleObject() {
        LogSaveManager.getInstance().record(Log.INFO,"/RecordFragment","method:addSingleObject")
        MonitorTime.start()
        adapter?.addItemViewDelegate(TYPE_SINGlE_OBJECT, object : ItemViewDelegate<TopicRecordBean> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_record_topic_practice
            }

            override fun isForViewType(item: TopicRecordBean?, position: Int): Boolean {
                return item != null && (TYPE_SINGlE_OBJECT == item.type)
            }

            override fun convert(holder: ViewHolder, data: TopicRecordBean, position: Int) {
                val title = holder.getView<TextView>(R.id.tv_title)
                val time = holder.getView<TextView>(R.id.tv_time)
                val haveTopic = holder.getView<TextView>(R.id.tv_have_topic)
                val point = holder.getView<TextView>(R.id.tv_point)

                title.text = data.title
                time.text = DateUtil.mill2DateMin(data.submitTime)
                haveTopic.text = "练习${data.doneTopic}题"
                point.text = "${MathUtil.percent(data.scoreRate)}"

                holder.itemView.setOnClickListener {
                    goAnalysisPage(data)
                }
            }

        })
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordFragment","method:addSingleObject")
    }

    /**
     * Course practice rows use their own layout, which has an extra section line. A click opens
     * CoursePracticeResultActivity through goAnalysisPage.
     */
    private fun addCoursePracticeItem() {
        LogSaveManager.getInstance().record(Log.INFO,"/RecordFragment","method:addCoursePracticeItem")
        MonitorTime.start()
        adapter?.addItemViewDelegate(TYPE_COURSE_PRACTICE, object : ItemViewDelegate<TopicRecordBean> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_record_topic_course_practice
            }

            override fun isForViewType(item: TopicRecordBean?, position: Int): Boolean {
                return item != null && (TYPE_COURSE_PRACTICE == item.type)
            }

            override fun convert(holder: ViewHolder, data: TopicRecordBean, position: Int) {
                val title = holder.getView<TextView>(R.id.tv_title)
                val time = holder.getView<TextView>(R.id.tv_time)
                val point = holder.getView<TextView>(R.id.tv_point)
                val haveTopic = holder.getView<TextView>(R.id.tv_have_topic)
                val tvTitleSection = holder.getView<TextView>(R.id.tv_title_section)
                // 标题格式：课程名$$小节名
                val titleList = data.title.split("\$\$")
                titleList.getOrNull(0)?.let {
                    // 课程名
                    title.text = it
                }
                titleList.getOrNull(1)?.let {
                    // 小节名
                    tvTitleSection.text = it
                }
                time.text = DateUtil.mill2DateMin(data.submitTime)
                // doneTopic is the number of questions answered. scoreRate is shown through
                // MathUtil.percent, the same way as in the practice and single-object rows.
                haveTopic.text = "练习${data.doneTopic}题"
                point.text = "${MathUtil.percent(data.scoreRate)}"

                holder.itemView.setOnClickListener {
                    goAnalysisPage(data)
                }
            }

        })
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordFragment","method:addCoursePracticeItem")
    }

    /**
     * Subjective single-question rows take their type label and question title from
     * frontExamRecordSingleDTO instead of the record's own title. The click listener sits on
     * view_item rather than on the whole row. It fetches the exam result through goSingleAnalysis
     * instead of using goAnalysisPage.
     */
    private fun addSingleSubject() {
        LogSaveManager.getInstance().record(Log.INFO,"/RecordFragment","method:addSingleSubject")
        MonitorTime.start()
        adapter?.addItemViewDelegate(TYPE_SINGlE_SUBJECT, object : ItemViewDelegate<TopicRecordBean> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_record_topic_subject_all
            }

            override fun isForViewType(item: TopicRecordBean?, position: Int): Boolean {
                return item != null && (TYPE_SINGlE_SUBJECT == item.type)
            }

            override fun convert(holder: ViewHolder, data: TopicRecordBean, position: Int) {
                val titleContent = holder.getView<FlexibleRichTextView>(R.id.tv_title_content)
                val time = holder.getView<TextView>(R.id.tv_time)
                val haveTopic = holder.getView<TextView>(R.id.tv_have_topic)
                val typeName = holder.getView<TextView>(R.id.tv_type_name)

                typeName.text = data.frontExamRecordSingleDTO.typeContent
                // The title is passed as HTML, so markup in topicTitle is rendered by
                // FlexibleRichTextView rather than shown as text.
                titleContent.setHtmlText("${data.frontExamRecordSingleDTO.topicTitle}")
                time.text = DateUtil.mill2DateMin(data.submitTime)
                haveTopic.text = "练习${data.doneTopic}题"

                val viewItem = holder.getView<View>(R.id.view_item)
                viewItem.setOnClickListener {
                    // This passes the DTO's examId, not the record's own examId.
                    goSingleAnalysis(data.frontExamRecordSingleDTO.examId)
                }
            }

        })
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordFragment","method:addSingleSubject")
    }

    /**
     * Keyed by the literal 3, which equals TYPE_PRACTICE, the value its predicate tests. A click
     * opens MockResultActivity with mode 3.
     */
    private fun addPracticeItem() {
        LogSaveManager.getInstance().record(Log.INFO,"/RecordFragment","method:addPracticeItem")
        MonitorTime.start()
        adapter?.addItemViewDelegate(3, object : ItemViewDelegate<TopicRecordBean> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_record_topic_practice
            }

            override fun isForViewType(item: TopicRecordBean?, position: Int): Boolean {
                return item != null && (TYPE_PRACTICE == item.type)
            }

            override fun convert(holder: ViewHolder, data: TopicRecordBean, position: Int) {
                val title = holder.getView<TextView>(R.id.tv_title)
                val time = holder.getView<TextView>(R.id.tv_time)
                val point = holder.getView<TextView>(R.id.tv_point)
                val haveTopic = holder.getView<TextView>(R.id.tv_have_topic)
                title.text = data.title
                time.text = DateUtil.mill2DateMin(data.submitTime)
                haveTopic.text = "练习${data.doneTopic}题"
                point.text = "${MathUtil.percent(data.scoreRate)}"

                holder.itemView.setOnClickListener {
                    goAnalysisPage(data)
                }
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordFragment","method:addPracticeItem")
    }

    /**
     * 进入解析界面
     */
    private fun goAnalysisPage(data: TopicRecordBean) {
        // Maps the record type to a result screen. Types 1 to 4 pass their own value as the mode
        // to MockResultActivity, along with true. TYPE_MOCK_RACE and TYPE_COURSE_PRACTICE go to
        // their own activities with only examId. Every other type uses mode 2. For example, an
        // auto-paper record (8) opens MockResultActivity exactly as a real-exam record (2) does.
        LogSaveManager.getInstance().record(Log.INFO,"/RecordFragment","method:goAnalysisPage")
        MonitorTime.start()
        if (1 == data.type) {
            MockResultActivity.newIntent(
                requireContext(),
                data.examId,
                1,
                true
            )
        } else if (2 == data.type){
            MockResultActivity.newIntent(
                requireContext(),
                data.examId,
                2,
                true
            )
        } else if (3 == data.type){
            MockResultActivity.newIntent(
                requireContext(),
                data.examId,
                3,
                true
            )
        } else if (4 == data.type){
            MockResultActivity.newIntent(
                requireContext(),
                data.examId,
                4,
                true
            )
        } else if (TYPE_MOCK_RACE == data.type){
            MockRaceResultActivity.newIntent(requireContext(), data.examId)
        } else if (TYPE_COURSE_PRACTICE == data.type){
            CoursePracticeResultActivity.newIntent(requireContext(), data.examId)
        } else {
            MockResultActivity.newIntent(
                requireContext(),
                data.examId,
                2,
                true
            )
        }
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordFragment","method:goAnalysisPage")
    }

    /**
     * 查看单题解析
     */
    private fun goSingleAnalysis(examId: Long) {
        // Requests the full exam result using the exam type and subject held by MyApplication. The
        // loading dialog shown below is dismissed on both the success and the failure path.
        LogSaveManager.getInstance().record(Log.INFO,"/RecordFragment","method:goSingleAnalysis")
        MonitorTime.start()
        showLoadingDialog()
        DataManager.getInstance().fetchExamResult(
            MyApplication.getContext().selectExamType.dictCode,
            MyApplication.getContext().selectSubject.dictCode,
                    examId
        ).subscribe(object : DataHelper.OnResultListener<MockResultBean> {
            override fun onSuccess(response: BaseResponse<MockResultBean>) {

                dismissLoadingDialog()
                // Both levels of otopicInfo are searched with safe calls, so an empty or missing
                // objective result falls through to the stopicInfo branch. getOrNull(0) on an
                // empty list yields null rather than throwing.
                val analysis = response.data?.otopicInfo?.getOrNull(0)?.otopicInfo?.getOrNull(0)
                // An objective analysis takes precedence. The first subjective entry is opened
                // only when the objective lists yield nothing.
                if (analysis != null) {
                    SingleTopicAnalysisActivity.newIntent(
                        requireContext(),
                        response.data.otopicInfo.get(0).otopicInfo.get(0) as TopicAnalysis
                    )
                } else {
                    SingleTopicAnalysisActivity.newIntent(
                        requireContext(),
                        response.data.stopicInfo.get(0).stopicInfo.get(0) as TopicAnalysis
                    )
                }
            }

            override fun onFail(code: Int?, msg: String?) {
                // The server message is toasted before the dialog is dismissed.
                showToast(msg)
                dismissLoadingDialog()
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordFragment","method:goSingleAnalysis")
    }

    /**
     * Adds only logging and timing; all teardown is left to super.onDestroyView.
     */
    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO,"/RecordFragment","method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordFragment","method:onDestroyView")
    }

    /**
     * Binds nothing itself. Every row's views are filled by the convert of the delegate whose type
     * test the item passed.
     */
    override fun onItemConvert(holder: ViewHolder, data: TopicRecordBean, position: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/RecordFragment","method:onItemConvert")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordFragment","method:onItemConvert")
    }
}
