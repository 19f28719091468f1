/*
 * Shows one notice (title, formatted time and content) taken from the serializable "data" extra,
 * then acts on the notice's contentType and type. Some kinds open another screen and close this
 * one; others append a tappable blue link to the content text. The companion fetches the notice by
 * notice id or letter id, wraps the request in a loading dialog when the caller is a BaseActivity,
 * and then launches this screen with the bean. initView installs a link-aware movement method on
 * the content TextView before setData runs, so links and appended spans can receive taps.
 * goTopicPage loads a single topic analysis and nests it in a MockResultBean for
 * ShowCommentAnalysisActivity.
 */
package com.sellatia.cpa.ui.notice

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.base.WebActivity
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.HomePagePopupsBean
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.NoticeBean
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.qa.QAItemBean
import com.sellatia.cpa.mvp.bean.request.RequestTopicBean
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean
import com.sellatia.cpa.ui.analysis.comment.ShowCommentAnalysisActivity
import com.sellatia.cpa.ui.analysis.qa.QADetailActivity
import com.sellatia.cpa.ui.common.ShareWebActivity
import com.sellatia.cpa.ui.my.correct.CorrectActivity
import com.sellatia.cpa.ui.study.StudyPackageActivity
import com.sellatia.cpa.ui.task.challenge.ContinueStudyChallengeActivity
import com.sellatia.cpa.ui.task.challenge.StudyTimeChallengeActivity
import com.sellatia.cpa.ui.task.challenge.TopicNumberChallengeActivity
import com.sellatia.cpa.ui.task.plan.PlanDetailActivity
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.share.ShareBean
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

import me.saket.bettermovementmethod.BetterLinkMovementMethod

class NoticeDetailActivity : BaseActivity()  {
    /**
     * Dispatches on contentType first (2, 3 or 1) and then on type. Branches that navigate away
     * call finish, except 12/13 (goTopicPage finishes only on success) and 17. The contentType 1
     * branches keep this screen open and only append a link. A parse failure or other Exception in
     * the synchronous part is caught at the end and logged, and the notice text set by setData
     * stays visible. For example, contentType 3 with type 18 parses recordExtraParam as QAItemBean
     * and opens QA detail by mainId.
     */
    private fun checkWhereToGo(context: Context, data: NoticeBean){
        LogSaveManager.getInstance().record(Log.INFO,"/NoticeDetailActivity","method:checkWhereToGo")
        // Paired with the end call after the catch, which is reached even when an Exception is
        // caught, because the catch does not rethrow.
        MonitorTime.start()
        try {
            when (data.contentType) {
                2 -> {
                    if (data.type==8){
                        // Type 8 reads its payload from extraParam rather than recordExtraParam;
                        // the parsed mock-analysis fields fill the ShareBean handed to the share
                        // page.
                        val mockAnalysis = JSON.parseObject(data.extraParam, HomePagePopupsBean.MockAnalysis::class.java)
                        val shareBean = ShareBean(1)
                        shareBean.url = mockAnalysis.analysisUrl
                        shareBean.title = mockAnalysis.mainTitle
                        shareBean.des = mockAnalysis.subTitle
                        shareBean.thumbUrl = mockAnalysis.coverUrl


                        // analysisUrl is used both as the page to load and as the share URL set
                        // above.
                        ShareWebActivity.newIntent(context, context.getString(R.string.str_mock_race_analysis),mockAnalysis.analysisUrl,shareBean)
                        finish()
                    }else if(data.type==10){
                        // Type 10 treats content as a URL and navigates only when it is non-empty;
                        // with empty content the screen stays open showing the notice.
                        if(!StringUtils.isEmpty(data.content) && !StringUtils.isEmpty(data.content)){
                            val url = data.content
                            WebActivity.newIntent(context,"",url)
                            finish()
                        }
                    }else {
                        // Every other type under contentType 2 opens content directly as the page
                        // URL, without an emptiness check.
                        WebActivity.newIntent(context,"",data.content)
                        finish()
                    }
                }
                3 -> {
                    when(data.type){
                        12,13->{
                            // Types 12 and 13 decode recordExtraParam as the topic request.
                            // Because goTopicPage finishes only after a successful response, this
                            // screen remains when the request fails.
                            val requestTopicBean = JSON.parseObject(data.recordExtraParam, RequestTopicBean::class.java)
                            goTopicPage(requestTopicBean)
                        }
                        17->{
                            val studyPackageDetailBean = JSON.parseObject(data.recordExtraParam, StudyPackageDetailBean::class.java)
                            // Records a study-package view with the source label "站内信" before
                            // opening the package page. This branch does not finish, so back
                            // returns to the notice.
                            SellaTiaCollect.studyPackView(
                                context,
                                studyPackageDetailBean.name,
                                studyPackageDetailBean.packageId,
                                null,
                                null,
                                "站内信",
                                null,
                                null
                            )
                            StudyPackageActivity.newIntent(this, studyPackageDetailBean.packageId, null, null)
                        }
                        18,19->{ // 问答
                            val detailBean = JSON.parseObject(data.recordExtraParam, QAItemBean::class.java)
                            QADetailActivity.newIntent(this,detailBean.mainId,true)
                            finish()
                        }
                        20,21->{ // 纠错
                            // A missing subjectType key passes null to CorrectActivity. A value
                            // that is not an Int throws here, and the outer catch handles it.
                            val hashMapOf = JSON.parseObject(data.recordExtraParam, hashMapOf<String,Any>()::class.java)
                            CorrectActivity.newIntent(this,hashMapOf["subjectType"] as Int?,"type_my")
                            finish()
                        }
                        26->{//计划
                            // Type 26 needs no payload; only the target class is handed to
                            // intentTo.
                            intentTo(PlanDetailActivity::class.java)
                            finish()
                        }
                        else->{

                        }
                    }
                }
                1->{
                    when(data.type){
                        16->{
                            // Type 16 defers parsing until the link is tapped. The outer try has
                            // long returned by then, so the click handler carries its own
                            // try/catch and a bad payload only fails at tap time.
                            val string = getString(R.string.str_click_to_view)
                            addButtonAfterText(string, object : ClickableSpan(){
                                override fun onClick(p0: View) {
                                    try {
                                        val requestTopicBean = JSON.parseObject(data.recordExtraParam, RequestTopicBean::class.java)
                                        goTopicPage(requestTopicBean)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            })
                        }
                        // Types 27 and 28 open their own challenge screens; none of the
                        // contentType 1 links finish this activity.
                        27->{
                            val string = getString(R.string.str_click_to_view_detail)
                            addButtonAfterText(string, object : ClickableSpan(){
                                override fun onClick(p0: View) {
                                    try {
                                        intentTo(StudyTimeChallengeActivity::class.java)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            })

                        }
                        28->{
                            val string = getString(R.string.str_click_to_view_detail)
                            addButtonAfterText(string, object : ClickableSpan(){
                                override fun onClick(p0: View) {
                                    try {
                                        intentTo(TopicNumberChallengeActivity::class.java)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            })

                        }
                        // Types 29, 30 and 31 all lead to the same ContinueStudyChallengeActivity.
                        29->{
                            val string = getString(R.string.str_click_to_view_detail)
                            addButtonAfterText(string, object : ClickableSpan(){
                                override fun onClick(p0: View) {
                                    try {

                                        intentTo(ContinueStudyChallengeActivity::class.java)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            })
                        }
                        30->{
                            val string = getString(R.string.str_click_to_view_detail)
                            addButtonAfterText(string, object : ClickableSpan(){
                                override fun onClick(p0: View) {
                                    try {
                                        intentTo(ContinueStudyChallengeActivity::class.java)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            })

                        }
                        31->{
                            val string = getString(R.string.str_click_to_view_detail)
                            addButtonAfterText(string, object : ClickableSpan(){
                                override fun onClick(p0: View) {
                                    try {
                                        intentTo(ContinueStudyChallengeActivity::class.java)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            })

                        }
                        // Type 33 opens a fixed web page instead of using data from the notice.
                        33->{

                            val string = getString(R.string.str_click_to_view_detail)
                            addButtonAfterText(string, object : ClickableSpan(){
                                override fun onClick(p0: View) {
                                    try {
                                        WebActivity.newIntent(this@NoticeDetailActivity, "https://h5.example/collectCard")
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            })
                        }
                        else->{

                        }
                    }
                }
                else -> {

                }
            }
        }catch (e:Exception){
            // Exceptions are only logged; the user sees the plain notice with no navigation or
            // appended link.
            e.printStackTrace()
            showLog("checkWhereToGo Exception ")
        }
        MonitorTime.end("com/sellatia/cpa/ui/notice/NoticeDetailActivity","method:checkWhereToGo")
    }

    /**
     * Chooses the backend call by topicType. A value of 1 uses singleOTopicResolve with topicId;
     * any other value uses singleSTopicResolve with topicId and questionId. Each success callback
     * dismisses the loading dialog, nests the single analysis in a MockResultBean, passes it with
     * the original request to ShowCommentAnalysisActivity and finishes. Each failure callback
     * shows the message and leaves this screen open.
     */
    private fun goTopicPage(data: RequestTopicBean){
        LogSaveManager.getInstance().record(Log.INFO,"/NoticeDetailActivity","method:goTopicPage")
        MonitorTime.start()
        showLoadingDialog()
        when (data.topicType) {
            1 -> {
                DataManager.getInstance()
                    .singleOTopicResolve(data.topicId)
                    .subscribe(object : DataHelper.OnResultListener<OTopicAnalysis>{
                        override fun onSuccess(response: BaseResponse<OTopicAnalysis>) {
                            dismissLoadingDialog()
                            // Builds resultBean.otopicInfo = [ OTopicInfoList(otopicInfo =
                            // [response.data]) ], which is a one-element list inside a one-element
                            // list, the shape the analysis screen takes.
                            val resultBean = MockResultBean()
                            val topicInfoList  = java.util.ArrayList<MockResultBean.OTopicInfoList>()
                            val topicInfo = MockResultBean.OTopicInfoList()
                            val topicInfoAr  = java.util.ArrayList<OTopicAnalysis>()
                            topicInfoAr.add(response.data)
                            topicInfo.otopicInfo = topicInfoAr
                            topicInfoList.add(topicInfo)
                            resultBean.otopicInfo = topicInfoList
                            ShowCommentAnalysisActivity.newIntent(this@NoticeDetailActivity,resultBean,data)
                            finish()
                        }

                        override fun onFail(code: Int?, message: String?) {
                            showToast(message)
                            dismissLoadingDialog()
                        }
                    })
            }
            else -> {
            DataManager.getInstance()
                .singleSTopicResolve(data.topicId, data.questionId)
                .subscribe(object : DataHelper.OnResultListener<STopicAnalysis> {
                        override fun onSuccess(response: BaseResponse<STopicAnalysis>) {
                        dismissLoadingDialog()
                        // Mirrors the objective-branch nesting using the S types, so stopicInfo
                        // holds one list containing one STopicAnalysis.
                        val resultBean = MockResultBean()
                        val topicInfoList  = java.util.ArrayList<MockResultBean.STopicInfoList>()
                        val topicInfo = MockResultBean.STopicInfoList()
                        val topicInfoAr  = java.util.ArrayList<STopicAnalysis>()
                        topicInfoAr.add(response.data)
                        topicInfo.stopicInfo = topicInfoAr
                        topicInfoList.add(topicInfo)
                        resultBean.stopicInfo = topicInfoList

                        ShowCommentAnalysisActivity.newIntent(this@NoticeDetailActivity,resultBean,data)
                        finish()

                }

                override fun onFail(
                    code: Int?,
                    message: String?
                ) {
                    showToast(message)
                    dismissLoadingDialog()

                }
        })
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/notice/NoticeDetailActivity","method:goTopicPage")
    }
    /**
     * Content is set as plain text before checkWhereToGo runs. This order matters:
     * addButtonAfterText appends to the same TextView, and assigning text afterwards would discard
     * the appended link. createTime is passed to DateUtil.mill2DateMin for the time label.
     */
    private fun setData(data: NoticeBean){
        LogSaveManager.getInstance().record(Log.INFO,"/NoticeDetailActivity","method:setData")
        MonitorTime.start()
        findViewById<TextView>(R.id.tv_notice_title).text = data.title
        findViewById<TextView>(R.id.tv_time).text = DateUtil.mill2DateMin(data.createTime)
        findViewById<TextView>(R.id.tv_notice_content).text = data.content

        checkWhereToGo(this,data)
        MonitorTime.end("com/sellatia/cpa/ui/notice/NoticeDetailActivity","method:setData")
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/NoticeDetailActivity","method:initView")
        MonitorTime.start()

        setTitleText(getString(R.string.str_notice_detail))
        // A missing extra or a null bean closes the screen at once, so setData never sees null.
        if (!intent.hasExtra("data")){
           finish()
        }else{
            val data = intent.getSerializableExtra("data") as NoticeBean?
            if (data==null){
                finish()
            }else{
                // The movement method must be installed before setData, because a TextView without
                // a link-aware movement method does not dispatch taps to ClickableSpan.
                findViewById<TextView>(R.id.tv_notice_content).let {
                    val movement = BetterLinkMovementMethod.newInstance()
                    movement.setOnLinkClickListener(object : BetterLinkMovementMethod.OnLinkClickListener{
                        // Only http URLs are opened in WebActivity and reported as handled with
                        // true. Returning false leaves any other link to the movement method's
                        // default handling.
                        override fun onClick(textView: TextView, url: String): Boolean {
                            if(StringUtils.isHttpUrl(url)){
                                WebActivity.newIntent(this@NoticeDetailActivity,url)
                                return true
                            }
                            return false
                        }
                    })
                    movement.setOnLinkLongClickListener(object : BetterLinkMovementMethod.OnLinkLongClickListener{
                        // Returning true consumes every long press on a link, so no further
                        // long-click action follows.
                        override fun onLongClick(textView: TextView, url: String): Boolean {
                            return true
                        }
                    })
                    it.movementMethod = movement
                }
                setData(data)
            }

        }
        MonitorTime.end("com/sellatia/cpa/ui/notice/NoticeDetailActivity","method:initView")
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/NoticeDetailActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_notice_detail
    }

    /**
     * Nothing is fetched here; all data arrives through the intent extra read in initView.
     */
    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO,"/NoticeDetailActivity","method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/notice/NoticeDetailActivity","method:loadData")
    }

    companion object{
        /**
         * The loading dialog and the failure toast appear only when the caller is a BaseActivity;
         * other contexts get neither. On success the fetched bean is forwarded to the private
         * overload, which starts the screen.
         */
        fun newIntent(context: Context,noticeId:Long){
            if (context is BaseActivity){
                context.showLoadingDialog()
            }
            DataManager.getInstance().getNoticeDetail(noticeId)
                .subscribe(object : DataHelper.OnResultListener<NoticeBean>{
                    override fun onSuccess(response: BaseResponse<NoticeBean>) {
                        if (context is BaseActivity){
                            context.dismissLoadingDialog()
                        }
                        newIntent(context,response.data)

                    }

                    override fun onFail(code: Int?, message: String?) {

                        if (context is BaseActivity){
                            context.dismissLoadingDialog()
                            context.showToast(message)
                        }
                    }

                })
        }

        /**
         * Same flow as newIntent, but the notice is looked up by letter id through
         * getNoticeDetailByLetterId.
         */
        fun newIntentLetterId(context: Context,letterId:Long){
            if (context is BaseActivity){
                context.showLoadingDialog()
            }
            DataManager.getInstance().getNoticeDetailByLetterId(letterId)
                .subscribe(object : DataHelper.OnResultListener<NoticeBean>{
                    override fun onSuccess(response: BaseResponse<NoticeBean>) {
                        if (context is BaseActivity){
                            context.dismissLoadingDialog()
                        }
                        newIntent(context,response.data)

                    }

                    override fun onFail(code: Int?, message: String?) {

                        if (context is BaseActivity){
                            context.dismissLoadingDialog()
                            context.showToast(message)
                        }
                    }

                })
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen. The "data" key must
         * match the one initView reads, or the screen closes immediately.
         */
        private fun newIntent(context: Context,data:NoticeBean){
            val intent = Intent(context, NoticeDetailActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("data",data)
            context.startActivity(intent)
        }
    }

    /**
     * Wraps str in a SpannableStringBuilder and applies the click span and a blue colour span over
     * the whole range 0..length. For a 4-character label both spans cover 0..4.
     * EXCLUSIVE_EXCLUSIVE keeps text added later at either edge outside the spans. The result is
     * appended after the existing content, so each call adds one more link.
     */
    fun addButtonAfterText(str: String, clickableSpan: ClickableSpan) {
        LogSaveManager.getInstance().record(Log.INFO,"/NoticeDetailActivity","method:addButtonAfterText")
        MonitorTime.start()
        // 创建一个 SpannableStringBuilder 对象
        val spannableStringBuilder = SpannableStringBuilder()

        // 将原始文本添加到 SpannableStringBuilder 中
        spannableStringBuilder.append(str)

        // 设置 ClickableSpan
        spannableStringBuilder.setSpan(clickableSpan, 0, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The colour comes from the text_blue resource resolved against this activity.
        spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_blue)), 0, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 设置文本到 TextView
        findViewById<TextView>(R.id.tv_notice_content).append(spannableStringBuilder)
        // Pairs with the start call at the top of this method.
        MonitorTime.end("com/sellatia/cpa/ui/notice/NoticeDetailActivity","method:addButtonAfterText")
    }

}
