/*
 * Shows the report for a finished mock race: scores, rank, a four-tier summary, answer cards by
 * question type and a per-chapter breakdown. The result reaches the screen through the static
 * companion field mMockResultBean, which either newIntent overload fills before starting the
 * activity; the second overload first fetches the result from the server. initView reads that
 * field, builds the chapter list, calls setData to fill every view and wires the buttons, while
 * loadData separately fetches the race info that the invite button needs. Collection events from
 * the event bus write into the same static bean, so analysis screens opened later from here see
 * the updated flags.
 */
package com.sellatia.cpa.ui.mock.race

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.event.CollectTopicEvent
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockRaceInfoBean
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.ui.mock.MockActivity
import com.sellatia.cpa.ui.mock.MockAnalysisActivity
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.SPUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.ShareDialog
import com.sellatia.cpa.util.share.ShareBean
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.ScoreProgressView
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.qw.curtain.lib.Curtain
import com.qw.curtain.lib.IGuide
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.simple.eventbus.Subscriber

@SuppressLint("NonConstantResourceId")
class MockRaceResultActivity: BaseActivity() {

    /**
     * The adapter is built over the chapterList instance, so setChapterListData must change that
     * list in place rather than replace it, or the adapter would keep showing the old rows.
     */
    var chapterAdapter: EmptyAdapter<MockResultBean.ChapterResultInfo>? = null
    var chapterList:MutableList<MockResultBean.ChapterResultInfo>? = null

    /**
     * Stays null until loadData succeeds; until then the invite button does nothing.
     */
    var mMockRaceInfoBean:MockRaceInfoBean?=null

    companion object{

        /**
         * Static hand-off of the result into the activity, since no extras are put on the Intent.
         * It outlives any one activity instance, each newIntent call overwrites it, and
         * onTopicCollect mutates it.
         */
        var mMockResultBean:MockResultBean?=null

        /**
         * Stores the bean first and then starts the activity, so initView finds it set.
         */
        fun newIntent(context: Context,data:MockResultBean){
            val intent = Intent(context,MockRaceResultActivity::class.java)
            mMockResultBean = data
            context.startActivity(intent)
        }

        /**
         * Fetches the result for the given exam using the exam type and subject currently selected
         * on the application object, then hands it to the other overload. The loading dialog and
         * toasts appear only when the context is a BaseActivity.
         */
        fun newIntent(context: Context, examId:Long) {
            if (context is BaseActivity) {
                context.showLoadingDialog()
            }
            DataManager.getInstance().fetchExamResult(MyApplication.context.selectExamType.dictCode,
                MyApplication.context.selectSubject.dictCode, examId)
                .subscribe(object : DataHelper.OnResultListener<MockResultBean> {

                    // On failure nothing is started; the message is shown and the dialog closed.
                    override fun onFail(code: Int?, message: String?) {
                        if (context is BaseActivity) {
                            context.showToast(message)
                            context.dismissLoadingDialog()
                        }
                    }

                    override fun onSuccess(response: BaseResponse<MockResultBean>) {
                        if (context is BaseActivity) {
                            context.dismissLoadingDialog()
                        }
                        newIntent(context, response.data!!)
                    }
                })


        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_mock_race_result
    }

    override fun initView() {

        setTitleText(getString(R.string.str_record_report))

        // Without a result bean the screen closes before any view is bound.
        if(mMockResultBean == null){
            finish()
            return
        }

        // Must run before setData, because setData ends by filling chapterList through
        // setChapterListData and notifying this adapter.
        initChapterRv()

        if((mMockResultBean == null)){
            finish()
            return
        }
        setData(mMockResultBean!!)

        // Uses the race info from loadData; a tap before that request finishes is ignored.
        findViewById<TextView>(R.id.tv_invite).setOnClickListener {
            if(mMockRaceInfoBean!=null){
                inviteFriends(mMockRaceInfoBean!!)

            }
        }
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            //查看分享记录
            if(mMockResultBean!=null){
                MockRaceShareRecordActivity.newIntent(this@MockRaceResultActivity,mMockResultBean!!)
            }
        }

        // Starts a new mock exam; setData shows this button only for low summary rates, otherwise
        // the layout decides.
        findViewById<TextView>(R.id.tv_go_mock).setOnClickListener {
            intentTo(MockActivity::class.java)
        }

        //引导
        initGuide()

    }

    /**
     * Each chapter row shows its title and correct/total count, then inflates one child row per
     * sub-chapter into ll_child. The arrow toggles ll_child between shown and hidden and swaps the
     * arrow icon.
     */
    private fun initChapterRv() {
        chapterList = ArrayList()

        chapterAdapter =
            object : EmptyAdapter<MockResultBean.ChapterResultInfo>(this, R.layout.item_topic_result_chapter, chapterList) {
                @SuppressLint("SetTextI18n")
                override fun convert(holder: ViewHolder, data: MockResultBean.ChapterResultInfo, position: Int) {
                    val tvTitle = holder.getView<TextView>(R.id.tv_title)
                    val tvRight = holder.getView<TextView>(R.id.tv_right_number)
                    val llChild = holder.getView<LinearLayout>(R.id.ll_child)
                    val ivArrow = holder.getView<ImageView>(R.id.iv_arrow)
                    tvTitle.text = data.content
                    tvRight.text = "答对数：${data.correctNum}/${data.totalNum}"
                    // Holders are reused, so old child rows must be cleared first or they would
                    // pile up on every bind.
                    llChild.removeAllViews()
                    for (childInfo in data.children) {
                        showLog("data.children = " + childInfo.content)

                        val itemView = View.inflate(this@MockRaceResultActivity, R.layout.item_topic_result_chapter_child, null)
                        val tvChildTitle = itemView.findViewById<TextView>(R.id.tv_title)
                        val tvChildNum = itemView.findViewById<TextView>(R.id.tv_right_number)
                        tvChildTitle.text = childInfo.content
                        tvChildNum.text = "答对数：${childInfo.correctNum}/${childInfo.totalNum}"

                        llChild.addView(itemView)
                    }

                    // Expanded or collapsed state lives only in the row's view visibility and is
                    // not kept in the data item.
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

        findViewById<RecyclerView>(R.id.rv_chapter).setAdapter(chapterAdapter)
        findViewById<RecyclerView>(R.id.rv_chapter).setLayoutManager(RecyclerViewNoBugLinearLayoutManager(this))
    }

    /**
     * Shows a Curtain overlay over v_guide unless the "guide_mock_race_result" flag is already
     * set. The flag is written only in onDismiss, so the guide keeps showing until a dismissal
     * goes through that callback.
     */
    private fun initGuide(){

        var guide = SPUtils.getInstance().isGuideShow("guide_mock_race_result")
        showLog("guide = $guide")
        if(!guide){
            Curtain(this)
                    .with(findViewById(R.id.v_guide))
                    .setTopView(R.layout.view_guide_mock_race_result)
                    .setCallBack(object : Curtain.CallBack {
                        override fun onShow(iGuide: IGuide) {

                            val ivView = iGuide.findViewByIdInTopView<View>(R.id.iv_view)
                            // The image in the guide's top view is the control that closes the
                            // overlay.
                            ivView.setOnClickListener{
                                iGuide.dismissGuide()
                            }
                        }

                        override fun onDismiss(iGuide: IGuide) {
                            SPUtils.getInstance().setGuideShow("guide_mock_race_result", true)
                        }
                    }).show()
        }
    }

    /**
     * Fetches the race info for this result's mockId, converted to Int. On success the current
     * subject description is written into the response before it is stored for inviteFriends.
     */
    override fun loadData() {

        if((mMockResultBean == null)){
            return
        }

        //获取mock信息
        DataManager.getInstance().frontMockGameInfo(mMockResultBean!!.mockId.toInt())
                .subscribe(object : DataHelper.OnResultListener<MockRaceInfoBean> {
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }

                    override fun onSuccess(response: BaseResponse<MockRaceInfoBean>) {
                        dismissLoadingDialog()
                        response.data.subject = appModel.selectSubject.dictCodeDescription
                        mMockRaceInfoBean = response.data
                    }
                })

    }

    /**
     * Fills every view from one result bean and wires the analysis, rank and error buttons.
     */
    @SuppressLint("SetTextI18n")
    private fun setData(data: MockResultBean) {
        // Reassigns the static field; from initView this is the same object it already held.
        mMockResultBean = data

        // Custom font loaded from assets, used only for the summary text.
        val typeface = Typeface.createFromAsset(assets, "mytexttype.ttf")
        findViewById<TextView>(R.id.tv_comfort).typeface = typeface

        // Chooses the summary tier from summaryRate: [0, 0.4) and [0.4, 0.6) also reveal the
        // go-mock notice and button, while [0.6, 0.8) and everything else leave their visibility
        // as the layout sets it. For example 0.55 picks the 60 tier, and 0.8, 1.0 or a negative
        // rate all fall into the last branch.
        if ((data.mockRankInfo.summaryRate >= 0) && (data.mockRankInfo.summaryRate < 0.4)) {
            findViewById<TextView>(R.id.tv_comfort).text = getString(R.string.str_mock_race_summary_40)
            findViewById<ImageView>(R.id.iv_comfort).setImageResource(R.mipmap.ic_mock_race_summary_40)
            findViewById<TextView>(R.id.tv_go_mock_notice).setText(R.string.str_mock_race_go_mock_notice_40)
            findViewById<TextView>(R.id.tv_go_mock_notice).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_go_mock).visibility = View.VISIBLE

        } else if ((data.mockRankInfo.summaryRate >= 0.4) && (data.mockRankInfo.summaryRate < 0.6)) {
            findViewById<TextView>(R.id.tv_comfort).text = getString(R.string.str_mock_race_summary_60)
            findViewById<ImageView>(R.id.iv_comfort).setImageResource(R.mipmap.ic_mock_race_summary_60)
            findViewById<TextView>(R.id.tv_go_mock_notice).setText(R.string.str_mock_race_go_mock_notice_60)
            findViewById<TextView>(R.id.tv_go_mock_notice).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_go_mock).visibility = View.VISIBLE

        } else if ((data.mockRankInfo.summaryRate >= 0.6) && (data.mockRankInfo.summaryRate < 0.8)) {
            findViewById<TextView>(R.id.tv_comfort).text = getString(R.string.str_mock_race_summary_80)
            findViewById<ImageView>(R.id.iv_comfort).setImageResource(R.mipmap.ic_mock_race_summary_80)
        } else {
            findViewById<TextView>(R.id.tv_comfort).text = getString(R.string.str_mock_race_summary_100)
            findViewById<ImageView>(R.id.iv_comfort).setImageResource(R.mipmap.ic_mock_race_summary_100)
        }

        //答题时长
        findViewById<TextView>(R.id.tv_total_time).text = DateUtil.sec2String(data.totalTime)
        //客观题
        findViewById<LinearLayout>(R.id.ll_topic_content).removeAllViews()

        //总得分
        findViewById<TextView>(R.id.tv_score).text = data.totalScore.toString() + "分"
        //总分数
        findViewById<TextView>(R.id.tv_total_score).text = data.testScore.toString() + "分"


        //排名
        findViewById<TextView>(R.id.tv_rank).text = String.format(getString(R.string.str_ranking_xxx),data.mockRankInfo.myRank)
        // The rank and total entrants are formatted into string resources that carry the
        // placeholders.
        findViewById<TextView>(R.id.tv_total).text = String.format(getString(R.string.str_total_xxx_person),data.mockRankInfo.totalNum)


        //rankInfo
        findViewById<ScoreProgressView>(R.id.scoreProgressView).setRankInfo(data.mockRankInfo)

        // Submission time is taken from the result's updateTime.
        findViewById<TextView>(R.id.tv_commit_time).text = getString(R.string.str_commit_exam_time) +": " + DateUtil.mill2DateMin(data.updateTime)

        // Opens the analysis for the whole result held in the static field.
        findViewById<TextView>(R.id.tv_all_analysis).setOnClickListener {
            MockAnalysisActivity.newIntent(this@MockRaceResultActivity, mMockResultBean!!)
        }

        // Builds a copy holding only wrong objective answers. getErrorMockResult keeps every type
        // group even when its filtered list is empty, so the toast runs only when the result has
        // no objective groups at all; when nothing is wrong the button is already hidden below.
        findViewById<TextView>(R.id.tv_error_analysis).setOnClickListener {
            val mockResult = getErrorMockResult(data)
            if(mockResult.otopicInfo.isNullOrEmpty()){
                showToast("没有错题")
            }
            else{
                MockAnalysisActivity.newIntent(this@MockRaceResultActivity, mockResult)
            }
        }

        findViewById<TextView>(R.id.tv_view).setOnClickListener {
            // The rank list is keyed by both mockId and paperId.
            MockRaceRankActivity.newIntent(this@MockRaceResultActivity,data.mockId,data.paperId)
        }

        //客观题
        if (data.otopicInfo != null) {
            // Objective cards are added before subjective ones, which fixes their order in
            // ll_topic_content.
            setOTopicCardData(data.otopicInfo)
        }

        //主观题
        if (data.stopicInfo != null) {
            setSTopicCardData(data.stopicInfo)
        }

        //章节设置
        if (data.chapterResultInfo != null) {
            setChapterListData(data.chapterResultInfo)
        }

        //是否有错题
        if(hasErrorTopic(data)){
            findViewById<TextView>(R.id.tv_error_analysis).visibility = View.VISIBLE

        }
        else{
            findViewById<TextView>(R.id.tv_error_analysis).visibility = View.GONE
        }

    }

    /**
     * 获取错题的mockresult
     */
    private fun getErrorMockResult(data:MockResultBean):MockResultBean{
        // Returns a fresh bean holding only otopicInfo. Each group copies topicTypeContent and
        // topicType and keeps the topics with isAnswer == 1 and isCorrect != 1; correctNum,
        // scoreRate, stopicInfo and the other fields are not copied. Example: a group with one
        // right, one wrong and one unanswered topic keeps only the wrong one.
        val resultInfo = MockResultBean()
        val otopicList = ArrayList<MockResultBean.OTopicInfoList>()
        if(data.otopicInfo!=null && data.otopicInfo.isNotEmpty()){

            for (otopicInfoList1 in data.otopicInfo){
                val otopicInfoList2 = MockResultBean.OTopicInfoList()
                otopicInfoList2.topicTypeContent = otopicInfoList1.topicTypeContent
                otopicInfoList2.topicType = otopicInfoList1.topicType
                val otopicInfo2 = ArrayList<OTopicAnalysis>()
                for (analysis in otopicInfoList1.otopicInfo){
                    if(analysis.isAnswer==1 && analysis.isCorrect != 1){
                        otopicInfo2.add(analysis)
                    }
                }
                otopicInfoList2.otopicInfo = otopicInfo2
                otopicList.add(otopicInfoList2)
            }
            resultInfo.otopicInfo = otopicList
        }
        return resultInfo
    }

    /**
     * 设置客观题目卡片数据
     */
    private fun setOTopicCardData(data: MutableList<MockResultBean.OTopicInfoList>?){

        // The caller checks for null before calling. Each type group gets a header with its
        // correct count and score rate as a whole percent, e.g. a rate of 0.756 becomes 75.6 and
        // is truncated to 75%.
        for (otopicInfoList in data!!){

            val typeView: View = View.inflate(this, R.layout.layout_topic_result_object_card_type, null)

            val tvType = typeView.findViewById<TextView>(R.id.tv_type)
            val tvTopicRight = typeView.findViewById<TextView>(R.id.tv_topic_right)
            val recyclerView = typeView.findViewById<RecyclerView>(R.id.rv_topic)
            tvType.text = otopicInfoList.topicTypeContent
            tvTopicRight.text = "${getString(R.string.str_right_answer_number)}: ${otopicInfoList.correctNum}    ${getString(
                R.string.str_scoring_rate)}: ${(otopicInfoList.scoreRate.toFloat()*100).toInt()}%"


            val adapter = object : EmptyAdapter<OTopicAnalysis>(this,R.layout.item_topic_card, otopicInfoList.otopicInfo) {
                override fun convert(holder: ViewHolder, data: OTopicAnalysis, position: Int) {
                    val tv_title = holder.getView<TextView>(R.id.tv_title)
                    val ivMark = holder.getView<ImageView>(R.id.iv_mark)
                    // Unanswered cells are gray with black text; answered cells are green when
                    // isCorrect is 1 and orange otherwise.
                    if(data.isAnswer == 0){
                        //未作答
                        tv_title.setBackgroundResource(R.drawable.shape_topic_card_item_gray)
                        tv_title.setTextColor(ContextCompat.getColor(this@MockRaceResultActivity,R.color.text_black))
                    }
                    else{
                        if(data.isCorrect == 1){
                            //答对了
                            tv_title.setBackgroundResource(R.drawable.shape_topic_card_item_right)
                            tv_title.setTextColor(ContextCompat.getColor(this@MockRaceResultActivity,R.color.text_green))

                        }
                        else{
                            //答错了
                            tv_title.setBackgroundResource(R.drawable.shape_topic_card_item_error)
                            tv_title.setTextColor(ContextCompat.getColor(this@MockRaceResultActivity,R.color.text_orange))

                        }
                    }

                    // Numbering restarts at 1 inside each type group because it comes from the
                    // adapter position.
                    tv_title.text = (position + 1).toString() + ""

                    // The mark icon follows isFlag == 1.
                    if (data.isFlag == 1) {
                        ivMark.visibility = View.VISIBLE
                    } else {
                        ivMark.visibility = View.GONE
                    }

                    // Opens the full result's analysis positioned on this topic.
                    holder.itemView.setOnClickListener {
                        goTopicPage(data)
                    }
                }
            }
            recyclerView.adapter = adapter
            // Six cells per row.
            recyclerView.layoutManager = GridLayoutManager(this,6)

            findViewById<LinearLayout>(R.id.ll_topic_content).addView(typeView)

        }

    }

    /**
     * 设置主观题目数据
     */
    private fun setSTopicCardData(data: MutableList<MockResultBean.STopicInfoList>?){

        // An empty or null list adds no subjective cards.
        if(data.isNullOrEmpty()){
            return
        }

        for (stopicInfoList in data!!){

            val typeView: View = View.inflate(this, R.layout.layout_topic_card_type, null)

            val typeTitle = typeView.findViewById<TextView>(R.id.tv_type)
            val recyclerView = typeView.findViewById<RecyclerView>(R.id.rv_topic)
            typeTitle.text = stopicInfoList.topicTypeContent

            val adapter = object : EmptyAdapter<STopicAnalysis>(this,R.layout.item_topic_card, stopicInfoList.stopicInfo) {
                override fun convert(holder: ViewHolder, data: STopicAnalysis, position: Int) {
                    val tv_title = holder.getView<TextView>(R.id.tv_title)
                    val ivMark = holder.getView<ImageView>(R.id.iv_mark)
                    // Subjective topics carry no correctness here: answered is yellow, anything
                    // else gray.
                    if(data.isAnswer == 1){
                        tv_title.setBackgroundResource(R.drawable.shape_topic_card_item_yellow)
                    }
                    else{
                        //未作答
                        tv_title.setBackgroundResource(R.drawable.shape_topic_card_item_gray)
                    }
                    tv_title.text = (position + 1).toString() + ""

                    if (data.isFlag == 1) {
                        ivMark.visibility = View.VISIBLE
                    } else {
                        ivMark.visibility = View.GONE
                    }

                    holder.itemView.setOnClickListener {
                        goTopicPage(data)
                    }
                }
            }
            recyclerView.adapter = adapter
            recyclerView.layoutManager = GridLayoutManager(this,6)

            findViewById<LinearLayout>(R.id.ll_topic_content).addView(typeView)

        }

    }

    /**
     * 刷新章节信息
     */
    private fun setChapterListData(chapterResultInfo: MutableList<MockResultBean.ChapterResultInfo>) {
        // Refills the list in place so the adapter, which holds this same list, sees the new rows
        // after the notify.
        chapterList?.clear()

        chapterList?.addAll(chapterResultInfo)
        chapterAdapter?.notifyDataSetChanged()
    }

    /**
     * 跳转相应的解析页面
     */
    fun goTopicPage(data:TopicAnalysis){
        if(mMockResultBean!=null){
            MockAnalysisActivity.newIntent(this@MockRaceResultActivity, mMockResultBean!!,data)
        }
    }

    /**
     * Same rule as getErrorMockResult (answered and not correct), but stops at the first match
     * instead of copying.
     */
    fun hasErrorTopic(data: MockResultBean):Boolean{

        if(data.otopicInfo==null || data.otopicInfo.isEmpty()){
            return false
        }

        for (otopicInfoList1 in data.otopicInfo) {
            for (analysis in otopicInfoList1.otopicInfo){
                if(analysis.isAnswer == 1 && analysis.isCorrect != 1){
                    return true
                }
            }
        }
        return false

    }

    /**
     * Copies the race's share link, titles and cover picture into a ShareBean and shows the share
     * dialog.
     */
    private fun inviteFriends(data:MockRaceInfoBean){

        val shareBean = ShareBean(1)
        shareBean.url = data.shareUrl
        shareBean.title = data.shareMainTitle
        shareBean.des = data.shareDeputyTitle
        shareBean.thumbUrl = data.coverPicture

        val params = ShareDialog(shareBean)
        params.show(supportFragmentManager, "ShareDialog")
    }

    /**
     * topic 收藏监听
     */
    @Subscriber(tag = "tag_collect_topic")
    fun onTopicCollect(event: CollectTopicEvent) {
        val topic = event.topic
        showLog("onTopicCollect  event= " + topic.id)

        // A local copy lets the checks below work on a non-null value while the static field may
        // be reassigned.
        val resultBean = mMockResultBean
        if(resultBean==null){
            return
        }


        // Objective topics are matched by topicId and subjective ones by id; the search stops at
        // the first match, so a repeated id updates only its first occurrence.
        if(topic is OTopicAnalysis){

            if(resultBean.otopicInfo == null){
                return
            }
            for (index in 0 until resultBean.otopicInfo.size){
                for (index2 in 0 until resultBean.otopicInfo[index].otopicInfo.size){
                    if(resultBean.otopicInfo[index].otopicInfo[index2].topicId == topic.topicId){
                        resultBean.otopicInfo[index].otopicInfo[index2].isCollection = topic.isCollection
                        return
                    }
                }
            }
        }
        else if(topic is STopicAnalysis){

            if(resultBean.stopicInfo == null){
                return
            }
            for (index in 0 until resultBean.stopicInfo.size){
                for (index2 in 0 until resultBean.stopicInfo[index].stopicInfo.size){
                    if(resultBean.stopicInfo[index].stopicInfo[index2].id == topic.id){
                        resultBean.stopicInfo[index].stopicInfo[index2].isCollection = topic.isCollection
                        return
                    }
                }
            }
        }
    }
}
