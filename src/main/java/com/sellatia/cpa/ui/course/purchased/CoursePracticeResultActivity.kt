/*
 * Shows the report for a finished course practice: a score-rate ring, a line chart of recent score
 * rates, correct counts per chapter, and answer cards grouped by topic type, with links to full or
 * wrong-only analysis and to redoing the section. The data arrives as a serialized MockResultBean
 * in the launching Intent, either passed in directly or fetched by exam id in the companion's
 * network overload first. initView sets up the chart and chapter list before it reads the extras
 * and calls setData, which fills every section. setData also stores the bean in mMockResultBean,
 * which goTopicPage and the collection-event handler later read and update. Redoing needs both the
 * course and section extras; without them the continue button is hidden.
 */
package com.sellatia.cpa.ui.course.purchased

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.event.CollectTopicEvent
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.PracticeTopicBean
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.mvp.bean.course.CourseCatalogBean
import com.sellatia.cpa.mvp.bean.course.CourseDetailBean
import com.sellatia.cpa.mvp.bean.course.CourseResultBean
import com.sellatia.cpa.ui.mock.MockAnalysisActivity
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.MockResultNoticePopupWindow
import com.sellatia.cpa.widget.CircularProgressView
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.simple.eventbus.Subscriber

class CoursePracticeResultActivity : BaseActivity() {

    companion object {
        /**
         * Opens the report without course context; the null course and section make setData hide
         * the redo button.
         */
        fun newIntent(context: Context, data: MockResultBean) {
            newIntent(context, data, null, null)
        }

        fun newIntent(context: Context, data: MockResultBean,
                      course: CourseDetailBean?, section: CourseCatalogBean.Data?) {
            val intent = Intent(context, CoursePracticeResultActivity::class.java)
            // These keys must match the ones initView reads, and the values must be Serializable
            // because initView reads them back with getSerializableExtra.
            intent.putExtra("data", data)
            intent.putExtra("course", course)
            intent.putExtra("section", section)
            context.startActivity(intent)
        }

        /**
         * Fetches the report for examId using the dict codes of the currently selected exam type
         * and subject, then opens the screen with the response; the loading dialog and toast are
         * used only when the context is a BaseActivity.
         */
        fun newIntent(context: Context, examId: Long) {
            if (context is BaseActivity) {
                context.showLoadingDialog()
            }
            DataManager.getInstance().reportCourseTopic(
                    MyApplication.getContext().selectExamType.dictCode,
                    MyApplication.getContext().selectSubject.dictCode,
                    examId)
                    .subscribe(object : DataHelper.OnResultListener<CourseResultBean> {
                        override fun onFail(code: Int?, message: String?) {
                            if (context is BaseActivity) {
                                context.showToast(message)
                                context.dismissLoadingDialog()
                            }
                        }

                        override fun onSuccess(response: BaseResponse<CourseResultBean>) {
                            if (context is BaseActivity) {
                                context.dismissLoadingDialog()
                            }
                            // Goes through the two-argument overload, so a report opened by exam
                            // id never gets course or section and shows no redo button.
                            newIntent(context, response.data)
                        }

                    })
        }
    }

    /**
     * Set from the Intent in initView and again in setData; while null, goTopicPage does nothing
     * and the collection handler ignores events.
     */
    private var mMockResultBean: MockResultBean? = null

    /**
     * chapterList is the adapter's backing list; setChapterListData changes it in place and
     * notifies, so this same instance must stay attached to the adapter.
     */
    var chapterAdapter: EmptyAdapter<MockResultBean.ChapterResultInfo>? = null
    var chapterList: MutableList<MockResultBean.ChapterResultInfo>? = null

    private var course: CourseDetailBean? = null
    private var section: CourseCatalogBean.Data? = null

    /**
     * 获取刷题错题重做
     */
    private fun getErrorMockResult(data: MockResultBean): MockResultBean {
        // Builds a new bean holding only the objective topics that were answered (isAnswer == 1)
        // and not marked correct (isCorrect != 1). Each topic-type group is kept even when it ends
        // up empty, and nothing else is copied: no subjective topics, chapter results or scores.
        // Example: a group with an unanswered topic, a correct one and an answered wrong one
        // yields that group with only the third topic.
        val newBean = MockResultBean()
        val otopicInfoList = ArrayList<MockResultBean.OTopicInfoList>()
        if (!data.otopicInfo.isNullOrEmpty()) {
            for (otopicInfo in data.otopicInfo) {
                val newBo = MockResultBean.OTopicInfoList()
                newBo.topicTypeContent = otopicInfo.topicTypeContent
                newBo.topicType = otopicInfo.topicType
                val info = ArrayList<OTopicAnalysis>()
                for (topicAnalysis in otopicInfo.otopicInfo) {
                    // Any isCorrect value other than 1, including 0 or an unset default, counts as
                    // wrong here, the same as in hasErrorTopic.
                    if (topicAnalysis.isAnswer == 1 && topicAnalysis.isCorrect != 1){
                        info.add(topicAnalysis)
                    }
                }
                newBo.otopicInfo = info
                otopicInfoList.add(newBo)
            }
            newBean.otopicInfo = otopicInfoList
        }
        return newBean
    }

    /**
     * 答案解析
     */
    fun goTopicPage(data: TopicAnalysis) {
        // Passes the whole stored report along with the tapped topic, so the analysis screen can
        // place that topic within the full set.
        mMockResultBean?.let {
            MockAnalysisActivity.newIntent(this@CoursePracticeResultActivity, it, data)
        }
    }

    override fun initView() {
        postEvent(true, "tag_pause_video")
        setTitleText(getString(R.string.str_record_report))
        // The chart and chapter RecyclerView are configured before the extras are read because
        // setData writes into both; chapterAdapter must exist before setChapterListData runs.
        initChart()
        initChapterRv()

        // The nullable casts turn a missing extra into null; an extra of another type would throw
        // ClassCastException.
        mMockResultBean = intent.getSerializableExtra("data") as MockResultBean?
        course = intent.getSerializableExtra("course") as CourseDetailBean?
        section = intent.getSerializableExtra("section") as CourseCatalogBean.Data?

        mMockResultBean.run {
            // Without report data there is nothing to show, so the screen closes at once.
            if (this == null) {
                finish()
            } else {
                setData(this)
                findViewById<ImageView>(R.id.iv_notice).setOnClickListener {
                    MockResultNoticePopupWindow(this@CoursePracticeResultActivity)
                            .showAsDropDown(it)
                }
            }
        }

    }

    override fun layoutId(): Int {
        return R.layout.activity_course_practice_result
    }

    /**
     * Intentionally empty: all data comes through the Intent in initView.
     */
    override fun loadData() {

    }

    private fun initChapterRv() {
        chapterList = ArrayList()
        // convert rebuilds a chapter's child rows on every bind. It calls removeAllViews first so
        // a recycled holder does not keep rows from its previous chapter. The arrow toggles the
        // child container between GONE and VISIBLE and swaps the arrow icon to match.
        chapterAdapter = object : EmptyAdapter<MockResultBean.ChapterResultInfo>(this,
                R.layout.item_topic_result_chapter, chapterList) {
            override fun convert(holder: ViewHolder, data: MockResultBean.ChapterResultInfo,
                                 position: Int) {
                val tvTitle = holder.getView<TextView>(R.id.tv_title)
                val tvRightNumber = holder.getView<TextView>(R.id.tv_right_number)
                val llChild = holder.getView<LinearLayout>(R.id.ll_child)
                val ivArrow = holder.getView<ImageView>(R.id.iv_arrow)

                tvTitle.text = data.content
                // Shows correct over total for the chapter, e.g. 3/5 when three of five topics
                // were right.
                tvRightNumber.text = "答对数：${data.correctNum}/${data.totalNum}"

                llChild.removeAllViews()
                for (child in data.children) {
                    showLog("data.children = ${child.content}")
                    val v = View.inflate(this@CoursePracticeResultActivity,
                            R.layout.item_topic_result_chapter_child, null)
                    val title = v.findViewById<TextView>(R.id.tv_title)
                    val rightNumber = v.findViewById<TextView>(R.id.tv_right_number)
                    title.text = child.content
                    rightNumber.text = "答对数：${child.correctNum}/${child.totalNum}"
                    llChild.addView(v)
                }

                ivArrow.setOnClickListener {
                    if (llChild.visibility == View.VISIBLE) {
                        llChild.visibility = View.GONE
                        ivArrow.setImageResource(R.mipmap.ic_chapter_arrow_down)
                    } else {
                        llChild.visibility = View.VISIBLE
                        ivArrow.setImageResource(R.mipmap.ic_chapter_arrow_up)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_chapter).adapter = chapterAdapter
        findViewById<RecyclerView>(R.id.rv_chapter).layoutManager = RecyclerViewNoBugLinearLayoutManager(this)
    }

    private fun initChart() {
        // Sets up a static chart: no description, legend or right axis, no x labels, and touch and
        // scaling are turned off so the user cannot pan or zoom.
        findViewById<LineChart>(R.id.chart).description.isEnabled = false
        findViewById<LineChart>(R.id.chart).setDrawGridBackground(false)
        findViewById<LineChart>(R.id.chart).setPinchZoom(false)
        // Leaves 10-pixel side margins so the first and last points and their value labels are not
        // cut off; top and bottom offsets are zero.
        findViewById<LineChart>(R.id.chart).setViewPortOffsets(10f, 0f, 10f, 0f)

        val l = findViewById<LineChart>(R.id.chart).legend
        l.isEnabled = false
        findViewById<LineChart>(R.id.chart).axisLeft.isEnabled = true
        findViewById<LineChart>(R.id.chart).axisLeft.spaceTop = 40f
        findViewById<LineChart>(R.id.chart).axisLeft.spaceBottom = 40f
        findViewById<LineChart>(R.id.chart).axisRight.isEnabled = false

        findViewById<LineChart>(R.id.chart).xAxis.apply {
            textSize = 11f
            textColor = ContextCompat.getColor(this@CoursePracticeResultActivity, R.color.text_black)
            setDrawGridLines(false)
            setDrawAxisLine(true)
            setDrawLabels(false)
            gridColor = ContextCompat.getColor(this@CoursePracticeResultActivity, R.color.line_color)
            axisLineColor = ContextCompat.getColor(this@CoursePracticeResultActivity, R.color.line_color)
            enableGridDashedLine(10f, 10f, 0f)
            position = XAxis.XAxisPosition.BOTTOM
        }

        findViewById<LineChart>(R.id.chart).apply {
            setScaleEnabled(false)
            setTouchEnabled(false)
            // This animation runs before any data is set; setCharData animates again after
            // assigning the data.
            animateX(1500)
        }
    }

    /**
     * 重新练习
     */
    private fun practiceAgin() {
        // Proceeds only when a section was passed in; the continue button that calls this is wired
        // only when both course and section exist, which goPracticePage relies on for course.
        section.run {
            if (this != null) {
                goPracticePage(this)
            }
        }
    }

    @SuppressLint("SetTextI18n", "StringFormatMatches", "StringFormatInvalid")
    private fun setData(data: MockResultBean) {
        mMockResultBean = data

        findViewById<TextView>(R.id.tv_total_time).text = DateUtil.sec2String(data.totalTime)
        // Clears the card container first so calling setData again does not duplicate the topic
        // cards.
        findViewById<LinearLayout>(R.id.ll_topic_content).removeAllViews()
        val scoreRate = data.scoreRate
        val testScore = if (data.testScore == 0f) {
            data.totalScore
        } else {
            data.testScore
        }

        // scoreRate is a fraction and toInt truncates, so 0.756 shows as 75 with the separate "%"
        // label, and the ring gets the same 75.
        val show = (scoreRate * 100).toInt()
        findViewById<TextView>(R.id.tv_score).text = "$show"
        findViewById<TextView>(R.id.tv_score_unit).text = "%"
        findViewById<TextView>(R.id.tv_total_score).text = getString(R.string.str_get_score_rate)
        findViewById<CircularProgressView>(R.id.progress_score).setProgress((scoreRate * 100).toInt(), 1000)

        // Redoing needs both the course and the section, so the button is hidden unless both
        // extras were supplied.
        if (course == null || section == null) {
            findViewById<TextView>(R.id.tv_continue).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_continue).setOnClickListener {
                // Records the redo action with the course name, id and subject type before the
                // practice page loads.
                SellaTiaCollect.afterStudyOper(this@CoursePracticeResultActivity, "重新练习", course?.name, course?.id, course?.subjectType)
                practiceAgin()
            }
        }

        setCharData(data)

        findViewById<TextView>(R.id.tv_commit_time).text = getString(R.string.str_commit_exam_time) +
                ": ${DateUtil.mill2DateMin(data.updateTime)}"

        findViewById<TextView>(R.id.tv_all_analysis).setOnClickListener {
            MockAnalysisActivity.newIntent(this@CoursePracticeResultActivity, mMockResultBean!!)
        }
        // The wrong-only list is filtered at click time from the data passed to setData; the
        // button is shown only when hasErrorTopic finds a wrong answer, so the filtered bean then
        // has at least one topic.
        findViewById<TextView>(R.id.tv_error_analysis).setOnClickListener {

            val newBean = getErrorMockResult(data)
            if (newBean.otopicInfo.isNullOrEmpty()) {
                showToast("没有错题")
            } else {
                MockAnalysisActivity.newIntent(this@CoursePracticeResultActivity, newBean)
            }
        }

        // Each section is filled only when its list is non-null; otherwise it keeps its initial
        // empty state.
        data.chapterResultInfo?.run {
            setChapterListData(this)
        }
        data.otopicInfo?.run {
            setOTopicCardData(this)
        }
        data.stopicInfo?.run {
            setSTopicCardData(this)
        }

        // Uses the same wrong-answer rule as getErrorMockResult, so the button is visible exactly
        // when the filtered list would contain a topic.
        if (hasErrorTopic(data)) {
            findViewById<TextView>(R.id.tv_error_analysis).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_error_analysis).visibility = View.GONE
        }
    }

    /**
     * Replaces the chapter rows in place and refreshes the adapter created in initChapterRv;
     * before initChapterRv, the null-safe calls do nothing.
     */
    private fun setChapterListData(chapterResultInfo: List<MockResultBean.ChapterResultInfo>) {
        chapterList?.clear()
        chapterList?.addAll(chapterResultInfo)
        chapterAdapter?.notifyDataSetChanged()
    }

    @SuppressLint("StringFormatInvalid", "SetTextI18n")
    private fun setCharData(data: MockResultBean) {
        // Plots each recent attempt at x = its index and y = its score rate. For example, [0.6,
        // 0.8] gives points (0, 0.6) and (1, 0.8), labelled 60% and 80%. A null or empty list
        // hides the whole recent-results block.
        val fiveData = data.recentFiveTimeData
        if (fiveData.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.ll_last_five).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_last_five).visibility = View.VISIBLE

            // 第几次考试为x轴， 得分率为y轴

            val values = ArrayList<Entry>()
            for (i in fiveData.indices) {
                values.add(Entry(i.toFloat(), fiveData[i]))
            }

            val set1: LineDataSet

            set1 = LineDataSet(values, "DataSet 1")
            set1.lineWidth = 1.75f
            set1.circleRadius = 4f
            set1.circleHoleRadius = 4f
            set1.color = ContextCompat.getColor(this@CoursePracticeResultActivity, R.color.color_yellow)
            set1.setCircleColor(ContextCompat.getColor(this@CoursePracticeResultActivity, R.color.color_yellow))
            set1.setDrawValues(true)
            set1.valueTextSize = 14f
            set1.valueTextColor = ContextCompat.getColor(this@CoursePracticeResultActivity, R.color.text_black)

            set1.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // Shows the fraction as a truncated whole percent, e.g. 0.759 becomes "75%".
                    return "${(value * 100).toInt()}%"
                }
            }

            val leftAxis: YAxis = findViewById<LineChart>(R.id.chart).axisLeft
            leftAxis.run {
                enableGridDashedLine(10f, 10f, 0f)
                setDrawLabels(false)
                gridColor = ContextCompat.getColor(this@CoursePracticeResultActivity, R.color.line_color)
                axisLineColor = ContextCompat.getColor(this@CoursePracticeResultActivity, R.color.line_color)
                zeroLineColor = ContextCompat.getColor(this@CoursePracticeResultActivity, R.color.line_color)
                enableAxisLineDashedLine(10f, 10f, 0f)
                // Fixes the y range to 0..1 to match the fractional score rates, so attempts are
                // comparable on the same scale rather than auto-fitted.
                axisMaximum = 1f
                axisMinimum = 0f
            }

            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1)
            // A single data set is wrapped into LineData; the chart shows only this one line.
            val lineData = LineData(*dataSets.toTypedArray())
            findViewById<LineChart>(R.id.chart).data = lineData

            findViewById<LineChart>(R.id.chart).animateX(1500)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setOTopicCardData(otopicInfo: List<MockResultBean.OTopicInfoList>?) {
        otopicInfo?.run {
            for (info in this) {
                val v = View.inflate(this@CoursePracticeResultActivity,
                        R.layout.layout_topic_result_object_card_type, null)
                val topicTypeName = v.findViewById<TextView>(R.id.tv_topic_type_name)
                val topicTypeRight = v.findViewById<TextView>(R.id.tv_topic_right)
                val recycler = v.findViewById<RecyclerView>(R.id.rv_topic_card)

                topicTypeName.text = info.topicTypeContent
                val scoreRate = info.scoreRate!!

                // Shows the group's correct count and its score rate as a truncated percent, e.g.
                // 0.5 becomes 50%.
                topicTypeRight.text = getString(R.string.str_right_answer_number) + ": ${info.correctNum}    " +
                        getString(R.string.str_scoring_rate) + ": ${(scoreRate * 100).toInt()}%"

                val adapter = object : EmptyAdapter<OTopicAnalysis>(this@CoursePracticeResultActivity,
                        R.layout.item_topic_card, info.otopicInfo) {
                    @SuppressLint("StringFormatInvalid")
                    override fun convert(holder: ViewHolder, data: OTopicAnalysis, position: Int) {
                        val text = holder.getView<TextView>(R.id.item_tv)
                        val mark = holder.getView<ImageView>(R.id.iv_mark)
                        // Color code: unanswered (isAnswer 0) is gray with black text; otherwise
                        // isCorrect == 1 is green and any other value is orange. An isAnswer value
                        // other than 0 counts as answered.
                        if (data.isAnswer == 0) {
                            text.setBackgroundResource(R.drawable.shape_topic_card_item_gray)
                            text.setTextColor(ContextCompat.getColor(this@CoursePracticeResultActivity,
                                    R.color.text_black))
                        } else {
                            if (data.isCorrect == 1) {
                                text.setBackgroundResource(R.drawable.shape_topic_card_item_right)
                                text.setTextColor(ContextCompat.getColor(this@CoursePracticeResultActivity,
                                        R.color.text_green))
                            } else {
                                text.setBackgroundResource(R.drawable.shape_topic_card_item_error)
                                text.setTextColor(ContextCompat.getColor(this@CoursePracticeResultActivity,
                                        R.color.text_orange))
                            }
                        }
                        // Numbers start at 1 within each topic-type group, so numbering restarts
                        // on every card.
                        text.text = "${position + 1}"

                        // isFlag == 1 shows the mark icon on the cell; any other value hides it,
                        // so recycled cells are reset.
                        if (data.isFlag == 1) {
                            mark.visibility = View.VISIBLE
                        } else {
                            mark.visibility = View.GONE
                        }

                        // Tapping a cell opens the analysis for that topic, which needs
                        // mMockResultBean to be set.
                        holder.itemView.setOnClickListener {
                            goTopicPage(data)
                        }
                    }

                }
                recycler.adapter = adapter
                // Lays out the answer cells six per row.
                recycler.layoutManager = GridLayoutManager(this@CoursePracticeResultActivity, 6)

                // Cards are appended in list order; setData calls this before setSTopicCardData,
                // so objective groups appear above subjective ones.
                findViewById<LinearLayout>(R.id.ll_topic_content).addView(v)
            }
        }
    }

    private fun setSTopicCardData(topicInfo: List<MockResultBean.STopicInfoList>?) {
        // Subjective topics have no correctness state here: answered cells are yellow and the rest
        // gray.
        if (topicInfo.isNullOrEmpty()) {
            return
        }

        for (info in topicInfo) {
            val v = View.inflate(this@CoursePracticeResultActivity, R.layout.layout_topic_card_type, null)
            val topicTypeName = v.findViewById<TextView>(R.id.tv_topic_type_name)
            val recycler = v.findViewById<RecyclerView>(R.id.rv_topic_card)

            topicTypeName.text = info.topicTypeContent
            val adapter = object : EmptyAdapter<STopicAnalysis>(this@CoursePracticeResultActivity,
                    R.layout.item_topic_card, info.stopicInfo) {
                override fun convert(holder: ViewHolder, data: STopicAnalysis, position: Int) {
                    val text = holder.getView<TextView>(R.id.item_tv)
                    val mark = holder.getView<ImageView>(R.id.iv_mark)

                    if (data.isAnswer == 1) {
                        text.setBackgroundResource(R.drawable.shape_topic_card_item_yellow)
                    } else {
                        text.setBackgroundResource(R.drawable.shape_topic_card_item_gray)
                    }
                    text.text = "${position + 1}"

                    if (data.isFlag == 1) {
                        mark.visibility = View.VISIBLE
                    } else {
                        mark.visibility = View.GONE
                    }

                    holder.itemView.setOnClickListener {
                        goTopicPage(data)
                    }
                }
            }
            recycler.adapter = adapter
            recycler.layoutManager = GridLayoutManager(this@CoursePracticeResultActivity, 6)

            findViewById<LinearLayout>(R.id.ll_topic_content).addView(v)
        }
    }


    /**
     * 重做
     */
    fun goPracticePage(data: CourseCatalogBean.Data) {
        // Without a paper id there is no exercise to load, so only a toast is shown and no request
        // is made.
        if (data.paperId == null) {
            showToast("暂无练习题")
        } else {
            DataManager.getInstance()
                    .courseListTopic(data.paperId)
                    .subscribe(object : DataHelper.OnResultListener<PracticeTopicBean> {

                        // Opens the practice page with the fetched topics, the course and the
                        // section, then finishes this report so it is not left in the back stack
                        // beneath the new attempt.
                        override fun onSuccess(response: BaseResponse<PracticeTopicBean>) {
                            CourseTopicActivity.newIntent(this@CoursePracticeResultActivity,
                                    response.data, course!!, data)
                            finish()
                        }

                        // On failure the server message is shown and the report stays open.
                        override fun onFail(code: Int?, message: String?) {
                            showToast(message)
                        }
                    })
        }
    }

    /**
     * 是否有错题
     */
    fun hasErrorTopic(data: MockResultBean): Boolean {
        // Returns true on the first objective topic that is answered and not correct; subjective
        // topics never count.
        if (data.otopicInfo.isNullOrEmpty()) {
            return false
        } else {
            for (info in data.otopicInfo) {
                for (topicAnalysis in info.otopicInfo) {
                    if (topicAnalysis.isAnswer == 1 && topicAnalysis.isCorrect != 1){
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Handles events posted with the tag tag_collect_topic, which are sent when a topic's
     * collection state changes elsewhere.
     */
    @Subscriber(tag = "tag_collect_topic")
    fun onTopicCollect(event: CollectTopicEvent){
        val topic = event.topic
        showLog("onTopicCollect  event= ${topic.getID()}")
        // Copies the new collection flag onto the matching topic in the stored report, so later
        // analysis launches from this screen carry the current state. Objective topics are matched
        // by getTopicId and subjective ones by getID, and the search stops at the first match.
        if(topic != null && mMockResultBean != null){
            if(topic is OTopicAnalysis){
                for ( i in 0 until (mMockResultBean!!.otopicInfo?.size ?: 0)){
                    for ( j in 0 until mMockResultBean!!.otopicInfo[i].otopicInfo.size){
                        if (mMockResultBean!!.otopicInfo[i].otopicInfo[j].getTopicId() == topic.getTopicId()){
                            mMockResultBean!!.otopicInfo[i].otopicInfo[j].setIsCollection(topic.getIsCollection())
                            return
                        }
                    }
                }
            } else if(topic is STopicAnalysis){
                for ( i in 0 until (mMockResultBean!!.stopicInfo?.size ?: 0)){
                    for ( j in 0 until mMockResultBean!!.stopicInfo[i].stopicInfo.size){
                        if (mMockResultBean!!.stopicInfo[i].stopicInfo[j].getID() == topic.getID()){
                            mMockResultBean!!.stopicInfo[i].stopicInfo[j].setIsCollection(topic.getIsCollection())
                            return
                        }
                    }
                }
            }
        }
    }
}
