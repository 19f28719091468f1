/*
 * Shows the result report for a finished paper: score and progress, optional rank, a five-attempt
 * trend chart, per-type answer cards and per-chapter counts, plus share, export and badge dialogs.
 * Callers go through one of the companion newIntent methods, which store the result in a companion
 * field before starting the screen. initView reads that field, configures the chart and chapter
 * list, then setData fills the sections. The from extra picks score display (mock, race, study
 * package) or rate display (practice and other sources), and from_record marks a report reopened
 * from a record. Taps on answer cards and on the analysis buttons pass the stored result on to
 * MockAnalysisActivity, and collection events patch that result in place.
 */
package com.sellatia.cpa.ui.mock

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.event.CollectTopicEvent
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.mvp.bean.calendar.GetHonorBean
import com.sellatia.cpa.ui.mock.race.MockRaceRankActivity
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.FileUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.BaseDialogFragment
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.GetHonorDialog
import com.sellatia.cpa.util.dialog.MockResultNoticePopupWindow
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_mock_result.*
import org.simple.eventbus.Subscriber

class MockResultActivity : BaseActivity() {

    /**
     * Same list instance the chapter adapter was built with; setChapterListData refills it in
     * place so the adapter sees the new rows. Null until initChapterRv runs.
     */
    var chapterList: MutableList<MockResultBean.ChapterResultInfo>? = null
    var chapterAdapter: EmptyAdapter<MockResultBean.ChapterResultInfo>? = null

    /**
     * Source code from the "from" extra, one of the companion constants; it selects score or rate
     * display in setData and in the chart's value formatter. Defaults to FROM_MOCK when the extra
     * is absent.
     */
    var from = FROM_MOCK
    /**
     * True when the report is reopened from a record; it turns off the star animation, hides the
     * continue button and, for FROM_MOCK, shows the export icon.
     */
    var from_record = false

    override fun layoutId(): Int {
        return R.layout.activity_mock_result
    }

    /**
     * The result itself is not fetched here; it arrives through the companion field that newIntent
     * sets.
     */
    override fun loadData() {
    }

    override fun initView() {
        setTitleText(getString(R.string.str_record_report))
        // The result lives in a companion field rather than in the intent, so the screen closes at
        // once when that field was never set.
        if (mMockResultBean == null) {
            finish()
            return
        }
        // Extras are read before setData, whose display branches depend on them.
        from = intent.getIntExtra("from", FROM_MOCK)
        from_record = intent.getBooleanExtra("from_record", from_record)
        // Chart and chapter list must be configured before setData, which feeds data into both.
        initChart()
        initChapterRv()
        setData(mMockResultBean!!)
        iv_notice.setOnClickListener {
            MockResultNoticePopupWindow(this).showAsDropDown(it)
        }
        // Badges are requested each time initView runs; the response is used only to show dialogs.
        getHonorBadges()
        iv_export.setOnClickListener {
            showExportDialog()
        }
        iv_share.setOnClickListener {
            onShareClick()
        }
    }

    /**
     * Builds a result holding only the objective questions answered wrongly: an item passes when
     * isAnswer is 1 and isCorrect is not 1, so unanswered items are dropped. Each type group is
     * copied with its title and type and kept even when none of its items pass; subjective groups
     * and the other fields stay at their defaults. Example: a group with items (answered,
     * correct), (answered, wrong), (unanswered) yields one group holding only the second item.
     */
    private fun getErrorMockResult(data: MockResultBean): MockResultBean {
        val errorMockResult = MockResultBean()
        val otopicInfo = mutableListOf<MockResultBean.OTopicInfoList>()
        if (data.otopicInfo != null && !data.otopicInfo.isNullOrEmpty()) {
            data.otopicInfo.forEach {
                val temp = MockResultBean.OTopicInfoList()
                temp.topicTypeContent = it.topicTypeContent
                temp.topicType = it.topicType
                val tempList = mutableListOf<OTopicAnalysis>()
                it.otopicInfo.forEach { subjectResultListBean ->
                    if (subjectResultListBean.isAnswer == 1 && subjectResultListBean.isCorrect != 1) {
                        tempList.add(subjectResultListBean)
                    }
                }
                temp.otopicInfo = tempList
                otopicInfo.add(temp)
            }
            errorMockResult.otopicInfo = otopicInfo
        }
        return errorMockResult
    }

    /**
     * Asks the server for newly earned badges and hands them to showHonorDialog; a failure is
     * ignored.
     */
    private fun getHonorBadges() {
        DataManager.getInstance().fetchBadge().subscribe(object : DataHelper.OnResultListener<GetHonorBean> {
            override fun onSuccess(response: BaseResponse<GetHonorBean>) {
                showHonorDialog(response.data)
            }

            override fun onFail(code: Int?, message: String?) {

            }

        })
    }

    /**
     * Opens the analysis screen with the whole stored result together with the tapped topic; does
     * nothing if the companion field is null.
     */
    fun goTopicPage(topic: TopicAnalysis) {
        mMockResultBean?.let {
            MockAnalysisActivity.newIntent(this@MockResultActivity, it, topic)
        }
    }

    /**
     * Sets up the chapter list with an empty shared list; rows arrive later through
     * setChapterListData. Each row shows the chapter's correct count and an expandable block of
     * child chapters.
     */
    private fun initChapterRv() {
        val list: MutableList<MockResultBean.ChapterResultInfo> = mutableListOf()
        chapterList = list
        chapterAdapter = object : EmptyAdapter<MockResultBean.ChapterResultInfo>(
            this,
            R.layout.item_topic_result_chapter,
            list
        ) {
            override fun convert(
                holder: ViewHolder,
                data: MockResultBean.ChapterResultInfo,
                position: Int
            ) {
                val tvTitle = holder.getView<TextView>(R.id.tv_title)
                val tvRight = holder.getView<TextView>(R.id.tv_right_number)
                val llChild = holder.getView<LinearLayout>(R.id.ll_child)
                val ivArrow = holder.getView<ImageView>(R.id.iv_arrow)
                tvTitle.text = data.content
                tvRight.text = "答对数：${data.correctNum}/${data.totalNum}"
                // Holders are reused, so child rows from a previously bound chapter are removed
                // before this chapter's children are inflated.
                llChild.removeAllViews()
                data.children.forEach {
                    showLog("data.children = ${it.content}")
                    val childView =
                        View.inflate(this@MockResultActivity, R.layout.item_topic_result_chapter_child, null)
                    val tvTitle = childView.findViewById<TextView>(R.id.tv_title)
                    val tvRight = childView.findViewById<TextView>(R.id.tv_right_number)
                    tvTitle.text = it.content
                    tvRight.text = "答对数：${it.correctNum}/${it.totalNum}"
                    llChild.addView(childView)
                }
                // The toggle reads the current visibility of the child container instead of a
                // stored flag, and swaps the arrow icon to match.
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
        rv_chapter.adapter = chapterAdapter
        rv_chapter.layoutManager = RecyclerViewNoBugLinearLayoutManager(this)
    }

    /**
     * Fixed chart styling: no legend, description, touch or zoom, only the left axis, and hidden X
     * labels, so points are identified by the value text drawn on them.
     */
    private fun initChart() {

        chart.description.isEnabled = false
        chart.setDrawGridBackground(false)
        chart.setPinchZoom(false)
        chart.setViewPortOffsets(10f, 0f, 10f, 0.0f)
        val l = chart.legend
        l.isEnabled = false
        chart.axisLeft.isEnabled = true
        chart.axisLeft.spaceTop = 40f
        chart.axisLeft.spaceBottom = 40f
        chart.axisRight.isEnabled = false

        //线形图X轴设置
        val xAxis = chart.xAxis
        xAxis.textSize = 11f
        xAxis.textColor = ContextCompat.getColor(this@MockResultActivity, R.color.text_black)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawLabels(false)
        //设置网格线的颜色
        xAxis.gridColor =
            ContextCompat.getColor(this@MockResultActivity, R.color.line_color)
        //设置轴的颜色
        xAxis.axisLineColor =
            ContextCompat.getColor(this@MockResultActivity, R.color.line_color)
        //设置虚线
        xAxis.enableGridDashedLine(10f, 10f, 0f)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.setScaleEnabled(false)
        chart.setTouchEnabled(false)
        chart.animateX(1500)

    }

    /**
     * Renders the visible report into a bitmap and opens the share screen with the saved file
     * path. The content view is measured and laid out at its current size so drawing uses
     * up-to-date geometry; ARGB_4444 takes two bytes per pixel, half of ARGB_8888.
     */
    private fun onShareClick() {
        showLoadingDialog()
        val measuredWidth = View.MeasureSpec.makeMeasureSpec(
            ll_content.width, View.MeasureSpec.EXACTLY
        )
        val measuredHeight = View.MeasureSpec.makeMeasureSpec(
            ll_content.height, View.MeasureSpec.EXACTLY
        )
        ll_content.measure(measuredWidth, measuredHeight)
        ll_content.layout(0, 0, ll_content.width, ll_content.height)
        val bitmap =
            Bitmap.createBitmap(ll_content.width, ll_content.height, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)
        ll_content.draw(canvas)
        // Saving, recycling the bitmap and starting the share screen run inside execute; the
        // bitmap is recycled only after the file is written, and the loading dialog opened above
        // is dismissed there.
        execute {
            val path = FileUtils.saveBitmapToSDCard(this@MockResultActivity, bitmap)
            bitmap.recycle()
            MockResultShareActivity.newIntent(this@MockResultActivity, mMockResultBean?.title, path)
            dismissLoadingDialog()
        }
    }

    /**
     * Clearing and refilling the shared list, rather than replacing it, keeps the adapter bound to
     * the same instance.
     */
    private fun setChapterListData(chapterResultInfo: List<MockResultBean.ChapterResultInfo>) {
        chapterList?.clear()
        chapterList?.addAll(chapterResultInfo)
        chapterAdapter?.notifyDataSetChanged()
    }

    /**
     * Plots recentFiveTimeData with the list index as X, so point 0 is the first element; an
     * absent or empty list leaves the chart untouched.
     */
    private fun setCharData(data: MockResultBean) {
        if (data.recentFiveTimeData == null || data.recentFiveTimeData.isEmpty()) {
            return
        }
        val entries = ArrayList<Entry>()
        for (i in data.recentFiveTimeData.indices) {
            val value = data.recentFiveTimeData[i]
            entries.add(Entry(i.toFloat(), value))
        }
        val dataSet = LineDataSet(entries, "DataSet 1")
        dataSet.lineWidth = 1.75f
        dataSet.circleRadius = 4f
        dataSet.circleHoleRadius = 4f
        dataSet.color = ContextCompat.getColor(this, R.color.color_yellow)
        dataSet.setCircleColor(ContextCompat.getColor(this, R.color.color_yellow))
        dataSet.setDrawValues(true)
        dataSet.valueTextSize = 14f
        dataSet.valueTextColor = ContextCompat.getColor(this, R.color.text_black)
        dataSet.valueFormatter = object : ValueFormatter() {
            // Score sources print the raw value with the score unit, e.g. 85.0 becomes "85.0分";
            // other sources treat it as a 0 to 1 rate, so 0.857 becomes "85%" because toInt
            // truncates.
            override fun getFormattedValue(value: Float): String {
                return if (from == FROM_MOCK || from == FROM_MOCK_RACE || from == STUDY_PACKAGE_PAPER) {
                    "${value}分"
                } else {
                    "${(value * 100).toInt()}%"
                }
            }
        }
        //线性图y轴
        val leftAxis = chart.axisLeft
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        leftAxis.setDrawLabels(false)
        //设置网格线的颜色
        leftAxis.gridColor = ContextCompat.getColor(this, R.color.line_color)
        //设置轴的颜色
        leftAxis.axisLineColor = ContextCompat.getColor(this, R.color.line_color)
        leftAxis.zeroLineColor = ContextCompat.getColor(this, R.color.line_color)
        //设置虚线
        leftAxis.enableAxisLineDashedLine(10f, 10f, 0f)
        //以数据作为Y轴最大值和最小值
        if (from == FROM_MOCK || from == FROM_MOCK_RACE || from == STUDY_PACKAGE_PAPER) {
            leftAxis.axisMaximum = data.testScore
            leftAxis.axisMinimum = 0f
        } else {
            leftAxis.axisMaximum = 1f
            leftAxis.axisMinimum = 0f
        }
        chart.data = LineData(dataSet)
        // The animation runs again here because the call in initChart happened before any data was
        // set.
        chart.animateX(1500)
    }

    /**
     * Fills every section from the result and wires the buttons. It also stores the result in the
     * companion field, which the click handlers read.
     */
    private fun setData(data: MockResultBean) {
        mMockResultBean = data
        tv_total_time.text = DateUtil.sec2String(data.totalTime)
        // Answer cards are appended by setOTopicCardData and setSTopicCardData, so earlier cards
        // are removed first.
        ll_topic_content.removeAllViews()
        var progress = 0
        // Default progress is totalScore as a percentage of testScore, e.g. 72 of 100 gives 72; a
        // zero testScore leaves 0 instead of dividing by zero. The rate branches overwrite it
        // below.
        if (data.testScore != 0f) {
            progress = ((data.totalScore / data.testScore.toFloat()) * 100).toInt()
        }
        when (from) {
            FROM_MOCK, FROM_MOCK_RACE -> {
                // Export is offered only for a plain mock reopened from a record, not for races.
                if (from == FROM_MOCK && from_record) {
                    iv_export.visibility = View.VISIBLE
                }
                tv_score.text = "" + data.totalScore
                tv_score_unit.setText(R.string.str_score)
                tv_total_score.text = getString(R.string.str_total_score) + data.testScore + ""
                // Rank views appear only when the server sent rank info.
                if (data.mockRankInfo != null) {
                    scoreProgressView.setRankInfo(data.mockRankInfo)
                    ll_rank.visibility =
                        View.VISIBLE
                    iv_notice.visibility = View.VISIBLE
                    tv_rank.text =
                        String.format(getString(R.string.str_ranking_xxx), data.mockRankInfo.myRank)
                    tv_total.text =
                        String.format(getString(R.string.str_total_xxx_person), data.mockRankInfo.totalNum)
                } else {
                    ll_rank.visibility = View.GONE
                }
            }
            FROM_PRACTICE -> {
                //练习结果的正确率
                tv_score.text = "" + (data.scoreRate * 100).toInt()
                tv_score_unit.text = "%"
                // Progress uses the rate directly, e.g. 0.655 gives 65.
                progress = (data.scoreRate * 100).toInt()
                tv_last_five.setText(R.string.str_trend_chart_of_score_rate_in_the_last_five_exercises)
                tv_total_score.text = getString(R.string.str_get_score_rate)
                ll_rank.visibility = View.GONE
            }
            // Keeps the score-based progress computed above.
            STUDY_PACKAGE_PAPER -> {
                //学习包
                tv_score.text = "" + data.totalScore
                tv_score_unit.setText(R.string.str_score)
                tv_total_score.text = getString(R.string.str_total_score) + data.testScore + ""
                ll_rank.visibility = View.GONE
            }
            else -> {
                //错题本、收藏等：得分率，不展示排名和最近5次趋势
                tv_score.text = "" + (data.scoreRate * 100).toInt()
                tv_score_unit.text = "%"
                progress = (data.scoreRate * 100).toInt()
                tv_last_five.setText(R.string.str_trend_chart_of_score_rate_in_the_last_five_exercises)
                tv_total_score.text = getString(R.string.str_get_score_rate)
                ll_rank.visibility = View.GONE
                ll_last_five.visibility = View.GONE
            }
        }
        // isNormalMock 1 offers a continue button that just closes this screen; it is hidden again
        // below when from_record is set.
        if (data.isNormalMock == 1) {
            tv_continue.visibility = View.VISIBLE
            tv_continue.setOnClickListener {
                finish()
            }
        } else {
            tv_continue.visibility = View.GONE
        }
        showLog("progress = $progress")
        // Reports reopened from a record show the stars without animation.
        if (from_record) {
            star_view.showAnimation = false
            star_view.setProgress(progress)
        } else {
            star_view.setProgress(progress)
        }
        // Both progress views receive the same percentage.
        progress_score.setProgress(progress, 1000)
        if (from_record) {
            tv_continue.visibility = View.GONE
        }
        tv_commit_time.text =
            getString(R.string.str_commit_exam_time) + ": " + DateUtil.mill2DateMin(data.updateTime)
        // Handlers read the companion field rather than data, so they pass on the result as
        // patched by onTopicCollect.
        tv_all_analysis.setOnClickListener {
            MockAnalysisActivity.newIntent(this, mMockResultBean!!)
        }
        tv_error_analysis.setOnClickListener {
            val errorMockResult = getErrorMockResult(mMockResultBean!!)
            // The button is visible only when hasErrorTopic finds a wrongly answered item, see the
            // end of setData.
            if (errorMockResult.otopicInfo.isNullOrEmpty()) {
                showToast("没有错题")
            } else {
                MockAnalysisActivity.newIntent(this, errorMockResult)
            }
        }
        tv_view.setOnClickListener {
            // tv_view sits in ll_rank, which is shown only when mockRankInfo is set.
            if (from == FROM_MOCK_RACE || data.mockRankInfo.deadLineTime != 0L) {
                MockRaceRankActivity.newIntent(this, data.mockId, data.paperId)
            } else {
                RankActivity.newIntent(this, data.mockId, data.paperId)
            }
        }
        // Without trend data the section is hidden and the chart is never filled.
        if (data.recentFiveTimeData == null || data.recentFiveTimeData.isEmpty()) {
            ll_last_five.visibility = View.GONE
        } else {
            setCharData(data)
        }
        // Objective cards are added before subjective ones, so they appear first in
        // ll_topic_content.
        if (data.otopicInfo != null) {
            setOTopicCardData(data.otopicInfo)
        }
        if (data.stopicInfo != null) {
            setSTopicCardData(data.stopicInfo)
        }
        if (data.chapterResultInfo != null) {
            setChapterListData(data.chapterResultInfo)
        }
        if (hasErrorTopic(data)) {
            tv_error_analysis.visibility = View.VISIBLE
        } else {
            tv_error_analysis.visibility = View.GONE
        }
    }

    /**
     * Adds one card per objective question type to ll_topic_content, each with its correct count,
     * its score rate (0.8 shown as 80%) and a six-column grid of numbered squares.
     */
    private fun setOTopicCardData(otopicInfo: List<MockResultBean.OTopicInfoList>) {
        for (subjectResultListBean in otopicInfo) {
            val inflate = View.inflate(this, R.layout.layout_topic_result_object_card_type, null)
            val tvTitle = inflate.findViewById<TextView>(R.id.tv_title)
            val tvRight = inflate.findViewById<TextView>(R.id.tv_topic_right)
            val rv_card = inflate.findViewById<RecyclerView>(R.id.rv_card)
            tvTitle.text = subjectResultListBean.topicTypeContent
            tvRight.text =
                getString(R.string.str_right_answer_number) + ": " + subjectResultListBean.correctNum + "    " +
                        getString(R.string.str_scoring_rate) + ": " + (subjectResultListBean.scoreRate * 100).toInt() + "%"
            val cardAdapter = object : EmptyAdapter<OTopicAnalysis>(
                this, R.layout.item_topic_card,
                subjectResultListBean.otopicInfo
            ) {
                override fun convert(holder: ViewHolder, data: OTopicAnalysis, position: Int) {
                    val tv = holder.getView<TextView>(R.id.topic_number)
                    val mark = holder.getView<ImageView>(R.id.iv_mark)
                    // Colour encodes the state: gray for unanswered, green for correct, orange for
                    // answered but not correct, the same rule hasErrorTopic uses.
                    if (data.isAnswer == 0) {
                        tv.setBackgroundResource(R.drawable.shape_topic_card_item_gray)
                        tv.setTextColor(
                            ContextCompat.getColor(
                                this@MockResultActivity,
                                R.color.text_black
                            )
                        )
                    } else {
                        if (data.isCorrect == 1) {
                            tv.setBackgroundResource(R.drawable.shape_topic_card_item_right)
                            tv.setTextColor(
                                ContextCompat.getColor(
                                    this@MockResultActivity,
                                    R.color.text_green
                                )
                            )
                        } else {
                            tv.setBackgroundResource(R.drawable.shape_topic_card_item_error)
                            tv.setTextColor(
                                ContextCompat.getColor
                                    (this@MockResultActivity, R.color.text_orange)
                            )
                        }
                    }
                    // Numbers restart at 1 in each type card because position is local to its
                    // grid.
                    tv.text = "" + (position + 1)
                    // A flag of 1 shows the mark icon on the square.
                    if (data.getIsFlag() == 1) {
                        mark.visibility = View.VISIBLE
                    } else {
                        mark.visibility = View.GONE
                    }
                    // Tapping a square opens the analysis for that question through goTopicPage.
                    holder.itemView.setOnClickListener {
                        goTopicPage(data)
                    }
                }
            }
            rv_card.adapter = cardAdapter
            rv_card.layoutManager = GridLayoutManager(this, 6)
            ll_topic_content.addView(inflate)
        }
    }

    /**
     * Subjective cards carry no correctness, so a square is yellow when answered and gray
     * otherwise; numbering, the flag mark and taps work as in the objective cards. An empty list
     * adds nothing.
     */
    private fun setSTopicCardData(topicInfo: List<MockResultBean.STopicInfoList>) {
        if (topicInfo.isEmpty()) {
            return
        }
        for (topic in topicInfo) {
            val inflate = View.inflate(this, R.layout.layout_topic_card_type, null)
            val tvTitle = inflate.findViewById<TextView>(R.id.tv_title)
            val rvCard = inflate.findViewById<RecyclerView>(R.id.rv_card)
            tvTitle.text = topic.topicTypeContent
            val subjectCardAdapter =
                object : EmptyAdapter<STopicAnalysis>(this, R.layout.item_topic_card, topic.stopicInfo) {
                    override fun convert(holder: ViewHolder, data: STopicAnalysis, position: Int) {
                        val tv = holder.getView<TextView>(R.id.topic_number)
                        val mark = holder.getView<ImageView>(R.id.iv_mark)
                        if (data.isAnswer == 1) {
                            tv.setBackgroundResource(R.drawable.shape_topic_card_item_yellow)
                        } else {
                            tv.setBackgroundResource(R.drawable.shape_topic_card_item_gray)
                        }
                        tv.text = "" + (position + 1)
                        if (data.getIsFlag() == 1) {
                            mark.visibility = View.VISIBLE
                        } else {
                            mark.visibility = View.GONE
                        }
                        holder.itemView.setOnClickListener {
                            goTopicPage(data)
                        }
                    }
                }
            rvCard.adapter = subjectCardAdapter
            rvCard.layoutManager = GridLayoutManager(this, 6)
            ll_topic_content.addView(inflate)
        }
    }

    /**
     * Confirmation before exporting; the left button has no action of its own and the right one
     * calls exportWrongBook.
     */
    private fun showExportDialog() {
        val dialog = CommonConfirmDialog.getBuilder().setTitle("提示").setInfo("是否确定导出此试卷的所有错题")
            .setLeftButtonText("取消").setLeftButtonOnClick {

            }.setRightButtonText("确定").setRightButtonOnClick {
                exportWrongBook()
            }.build()
        dialog.show(supportFragmentManager, "showExportDialog")
    }

    /**
     * data is the PDF download link from the export call; the left button copies it and the right
     * opens it with AppUtils.viewUrl.
     */
    private fun showExportSuccessDialog(data: String) {
        val dialog = CommonConfirmDialog.getBuilder()
            .setTitle("导出成功")
            .setInfo("点击“复制”或者“查看”生成的PDF下载链接")
            .setLeftButtonText("复制")
            .setLeftButtonOnClick {
                copyText(data)
            }.setRightButtonText("查看")
            .setRightButtonOnClick {
                AppUtils.viewUrl(this@MockResultActivity, data)
            }.build()
        dialog.show(supportFragmentManager, "showExportSuccessDialog")
    }

    /**
     * Shows topic badges first and opens the time badges only when that dialog is dismissed, so
     * the two dialogs are not stacked. If topicBadges is null neither dialog is shown, even when
     * timeBadges is set.
     */
    private fun showHonorDialog(data: GetHonorBean) {
        if (data.topicBadges != null) {
            val dialog = GetHonorDialog.newInstance(data.topicBadges)
            dialog.show(supportFragmentManager, "GetHonorDialogtopicBadges")
            dialog.setOnDismissListener(object : BaseDialogFragment.OnDismissListener {
                override fun onDismiss() {
                    if (data.timeBadges != null) {
                        val dialog = GetHonorDialog.newInstance(data.timeBadges)
                        dialog.show(supportFragmentManager, "GetHonorDialogTimeBadges")
                        dialog.setOnDismissListener(object : BaseDialogFragment.OnDismissListener {
                            override fun onDismiss() {

                            }
                        })
                    }
                }
            })
        }
    }

    /**
     * Requests a PDF of this exam's wrong questions with type "mock" and the stored examId, which
     * the examId-based newIntent fills in. The loading dialog is dismissed on both outcomes, and
     * success shows the link dialog.
     */
    fun exportWrongBook() {
        showLoadingDialog()
        DataManager.getInstance().batchWrongTopicExportPdf("mock", mMockResultBean?.examId)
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
    }


    /**
     * EventBus callback for tag_collect_topic: copies isCollection from the event onto the
     * matching topic in the stored result, so later navigation passes the current collection
     * state. Objective topics match by topicId and subjective ones by id, and the search stops at
     * the first match.
     */
    @Subscriber(tag = "tag_collect_topic")
    fun onTopicCollect(event: CollectTopicEvent) {
        showLog("onTopicCollect  event= " + event.topic.id)
        val topicEvent: TopicAnalysis = event.topic
        if (mMockResultBean != null) {
            if (topicEvent is OTopicAnalysis) {
                // A null group list gives a range of zero, so nothing is searched.
                for (i in 0 until (mMockResultBean!!.otopicInfo?.size ?: 0)) {
                    for (j in 0 until mMockResultBean!!.otopicInfo[i].otopicInfo.size) {
                        if (mMockResultBean!!.otopicInfo[i].otopicInfo[j].topicId == topicEvent.topicId) {
                            mMockResultBean!!.otopicInfo[i].otopicInfo[j].isCollection = topicEvent.isCollection
                            return
                        }
                    }
                }
            } else if (topicEvent is STopicAnalysis) {
                for (i in 0 until (mMockResultBean!!.stopicInfo?.size ?: 0)) {
                    for (j in 0 until mMockResultBean!!.stopicInfo[i].stopicInfo.size) {
                        if (mMockResultBean!!.stopicInfo[i].stopicInfo[j].id == topicEvent.id) {
                            mMockResultBean!!.stopicInfo[i].stopicInfo[j].isCollection = topicEvent.isCollection
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * True as soon as any objective item is answered (isAnswer 1) and not correct; subjective
     * items are not checked. The return inside forEach leaves the whole function because forEach
     * is inline.
     */
    fun hasErrorTopic(data: MockResultBean): Boolean {
        if (data.otopicInfo.isNullOrEmpty()) {
            return false
        }
        data.otopicInfo.forEach { title ->
            title.otopicInfo.forEach { topic ->
                if (topic.isAnswer == 1 && topic.isCorrect != 1) {
                    return true
                }
            }
        }
        return false
    }


    companion object {

        const val FROM_MOCK = 1
        const val FROM_PRACTICE = 2
        const val FROM_WRONG_BOOK = 3
        const val FROM_COLLECT = 4
        const val FROM_MOCK_RACE = 5
        const val STUDY_PACKAGE_PAPER = 6
        /**
         * Holds the result between newIntent and initView and is shared by every instance of this
         * screen, so opening another report replaces it.
         */
        private var mMockResultBean: MockResultBean? = null

        @JvmOverloads
        fun newIntent(context: Context, data: MockResultBean, from: Int, from_record: Boolean = false) {
            val intent = Intent(context, MockResultActivity::class.java)
            Companion.mMockResultBean = data
            intent.putExtra("from", from)
            intent.putExtra("from_record", from_record)
            context.startActivity(intent)
        }

        @JvmOverloads
        fun newIntent(context: Context, examId: Long, from: Int, from_record: Boolean = false) {
            if (context is BaseActivity) {
                context.showLoadingDialog()
            }
            DataManager.getInstance().fetchExamResult(
                MyApplication.getContext().selectExamType.dictCode,
                MyApplication.getContext().selectSubject.dictCode, examId
            )
                .subscribe(object : DataHelper.OnResultListener<MockResultBean> {
                    override fun onSuccess(response: BaseResponse<MockResultBean>) {
                        if (context is BaseActivity) {
                            context.dismissLoadingDialog()
                        }
                        // examId is written onto the response so exportWrongBook can send it
                        // later.
                        response.data.examId = examId
                        MockResultActivity.newIntent(context, response.data, from, from_record)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        if (context is BaseActivity) {
                            context.showToast(message)
                            context.dismissLoadingDialog()
                        }
                    }

                })

        }

    }
}
