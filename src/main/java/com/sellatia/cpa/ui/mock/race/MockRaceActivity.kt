/*
 * Shows one mock race: it fetches the race's info, draws its poster in a web view and picks the
 * bottom buttons from the race status and its timestamps. The race id comes from the "mockId"
 * extra, which initView reads before loadData runs. loadData passes the fetched info to setData.
 * setData wires each button to one flow: enroll, enroll and start, start or continue, view the
 * score report or view the admission ticket. Starting an exam chains network calls: createExam,
 * then getExamTopicList, then goTopicPage, each step started from the previous step's success
 * callback. Apart from newIntent, each method logs its name through LogSaveManager and calls
 * MonitorTime.start, and most also call MonitorTime.end.
 */
package com.sellatia.cpa.ui.mock.race

import android.Manifest
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockBean
import com.sellatia.cpa.mvp.bean.MockCreateBean
import com.sellatia.cpa.mvp.bean.MockDetailBean
import com.sellatia.cpa.mvp.bean.MockRaceInfoBean
import com.sellatia.cpa.ui.mock.MockNoticeActivity
import com.sellatia.cpa.util.CalendarReminderUtils
import com.sellatia.cpa.util.SPUtils
import com.sellatia.cpa.util.TopicUtils
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.ShareDialog
import com.sellatia.cpa.util.share.ShareBean
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

import kotlinx.android.synthetic.main.activity_mock_race.*

import pub.devrel.easypermissions.EasyPermissions

class MockRaceActivity : BaseActivity() {
    /**
     * Last info passed to setData; goMockIdCardSharePage reads it and does nothing while it is
     * still null.
     */
    private var mockData: MockRaceInfoBean? = null
    /**
     * Stays 0 until initView copies the intent extra; loadData and showEnrollSuccessDialog both
     * query by this field.
     */
    private var mockId = 0
    /**
     * Calendar prompt currently tracked, kept so the listener callbacks and onAddCalender can
     * dismiss it later.
     */
    private var dialog: AddMockToCalendarDialog? = null

    fun getDialog(): AddMockToCalendarDialog? {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:getDialog")
        MonitorTime.start()
        return dialog
    }

    fun setDialog(dialog: AddMockToCalendarDialog?) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:setDialog")
        MonitorTime.start()
        this.dialog = dialog
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:setDialog")
    }

    fun getMockData(): MockRaceInfoBean? {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:getMockData")
        MonitorTime.start()
        return mockData
    }

    fun setMockData(mockData: MockRaceInfoBean?) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:setMockData")
        MonitorTime.start()
        this.mockData = mockData
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:setMockData")
    }

    fun getMockId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:getMockId")
        MonitorTime.start()
        return mockId
    }

    fun setMockId(mockId: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:setMockId")
        MonitorTime.start()
        this.mockId = mockId
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:setMockId")
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_mock_race
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:initView")
        MonitorTime.start()
        // The current field value is the fallback, so a launch without the extra queries race 0.
        mockId = intent.getIntExtra("mockId", mockId)
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:loadData")
        MonitorTime.start()
        // Success first overwrites the subject with the selected subject's description from
        // appModel, then renders. Failure toasts the server message. Both paths dismiss the
        // loading dialog, but this method never shows one itself.
        DataManager.getInstance().frontMockGameInfo(mockId)
            .subscribe(object : DataHelper.OnResultListener<MockRaceInfoBean> {
                override fun onSuccess(response: BaseResponse<MockRaceInfoBean>) {
                    dismissLoadingDialog()
                    // The !! throws if the response carries no data.
                    response.data!!.subject = appModel!!.selectSubject.dictCodeDescription
                    setData(response.data!!)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:loadData")
    }

    /**
     * Chooses the bottom UI by comparing currentTime with the sign-up and exam windows; all fields
     * must use the same time unit. For example, with gameStatus 1, sign window 100..200 and exam
     * window 150..300: at 170 both windows are open, so the left button enrolls and starts at
     * once. At 120 only sign-up is open, so tv_commit shows the enroll button. At 250 sign-up has
     * closed, so a grey button shows only a toast.
     */
    internal fun setData(data: MockRaceInfoBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:setData")
        MonitorTime.start()
        mockData = data
        webview.loadData(
            "<style>*{margin: 0;padding:0}img{display: inline;height: auto;max-width: 100%;}</style><img src=\"" + data.poster + "\"/>",
            "text/html",
            "UTF-8"
        )
        // The right button always opens the share sheet built from this data's share fields.
        tv_commit_right.setOnClickListener { inviteFriends(data) }

        // 先隐藏底部按钮,再按状态显示
        tv_commit.visibility = View.GONE
        // Both areas are hidden first because setData runs again after every reload, and the
        // branches below only ever make an area visible.
        ll_commit.visibility = View.GONE
        if (data.gameStatus == 1) {
            //报名中
            if (data.signBeginDay > data.currentTime) {
                //未开始报名
                tv_commit.visibility = View.GONE
            } else if (data.signBeginDay <= data.currentTime && data.currentTime <= data.signEndDay) {
                //报名中
                if (data.examBeginDay <= data.currentTime && data.currentTime < data.examEndDay) {
                    // Sign-up and exam windows overlap here, so one tap both enrolls and starts
                    // the exam.
                    ll_commit.visibility = View.VISIBLE
                    tv_commit_left.setText(R.string.str_start_exam)
                    tv_commit_left.setOnClickListener { enrollAndStartExam(data) }
                } else {
                    tv_commit.visibility = View.VISIBLE
                    tv_commit.text = getString(R.string.str_enroll_now)
                    tv_commit.setTextColor(ContextCompat.getColor(this, R.color.text_black))
                    tv_commit.setBackgroundResource(R.drawable.button_yellow_bg)
                    tv_commit.setOnClickListener { goEnroll(data) }
                }
            } else if (data.currentTime > data.signEndDay && data.currentTime < data.examEndDay) {
                //报名结束
                tv_commit.visibility = View.VISIBLE
                // Holds from just after signEndDay until before examEndDay.
                tv_commit.text = getString(R.string.str_enroll_time_end)
                tv_commit.setTextColor(ContextCompat.getColor(this, R.color.text_black))
                tv_commit.setBackgroundResource(R.drawable.button_gray_bg)
                tv_commit.setOnClickListener { showToast(tv_commit.text.toString()) }
            } else {
                //模考结束
                tv_commit.visibility = View.VISIBLE
                tv_commit.text = getString(R.string.str_exam_end)
                tv_commit.setTextColor(ContextCompat.getColor(this, R.color.text_black))
                tv_commit.setBackgroundResource(R.drawable.button_gray_bg)
                tv_commit.setOnClickListener { showToast(tv_commit.text.toString()) }
            }
        } else if (data.gameStatus == 2) {
            //已开始,进入答题状态
            if (data.examBeginDay > data.currentTime) {
                //准考证时间未开始
                ll_commit.visibility = View.VISIBLE
                // Already enrolled but the exam has not opened, so the left button shows the
                // admission ticket.
                tv_commit_left.text = "已报名,查看准考证"
                tv_commit_left.setOnClickListener { showEnrollSuccessDialog(data) }
            } else if (data.examBeginDay <= data.currentTime && data.currentTime <= data.examEndDay) {
                //模考中
                ll_commit.visibility = View.VISIBLE
                // isContinue 0 means no exam is in progress. Either branch builds the same bean
                // and calls createExam with isRestart false.
                if (data.isContinue == 0) {
                    tv_commit_left.text = getString(R.string.str_start_exam)
                    tv_commit_left.setOnClickListener { goStartExam(data) }
                } else {
                    tv_commit_left.text = getString(R.string.str_continue_exam)
                    tv_commit_left.setOnClickListener { goContinueExam(data) }
                }
            } else {
                //模考结束
                tv_commit.visibility = View.VISIBLE
                tv_commit.text = getString(R.string.str_exam_end)
                tv_commit.setTextColor(ContextCompat.getColor(this, R.color.text_black))
                tv_commit.setBackgroundResource(R.drawable.button_gray_bg)
                tv_commit.setOnClickListener { showToast(tv_commit.text.toString()) }
            }
        } else if (data.gameStatus == 3) {
            //模考结束 查看报告
            ll_commit.visibility = View.VISIBLE
            // Status 3 offers the score report, which is looked up by examId.
            tv_commit_left.text = getString(R.string.str_score_report)
            tv_commit_left.setOnClickListener { goRecord(data) }
        }
        // Applies whatever the status is, so past examEndDay the grey end button also shows. For
        // status 3 it appears next to the report button.
        if (data.currentTime > data.examEndDay) {
            //模考结束
            tv_commit.visibility = View.VISIBLE
            tv_commit.text = getString(R.string.str_exam_end)
            tv_commit.setTextColor(ContextCompat.getColor(this, R.color.text_black))
            tv_commit.setBackgroundResource(R.drawable.button_gray_bg)
            tv_commit.setOnClickListener { showToast(tv_commit.text.toString()) }
        }
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:setData")
    }

    /**
     * Read from appModel on every access, so it throws if appModel is null. It is sent to saveExam
     * and to the paper fetch.
     */
    val selectExamType: Int
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:getSelectExamType")
            MonitorTime.start()
            return appModel!!.selectExamType.dictCode
        }
    val selectSubjectType: Int
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:getSelectSubjectType")
            MonitorTime.start()
            return appModel!!.selectSubject.dictCode
        }

    /**
     * Enrolls, then on success reloads the screen and starts the exam. The start uses the info
     * captured before the reload.
     */
    private fun enrollAndStartExam(info: MockRaceInfoBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:enrollAndStartExam")
        MonitorTime.start()
        showLoadingDialog()
        DataManager.getInstance().addMockUser(info.mockId)
            .subscribe(object : DataHelper.OnResultListener<String> {
                override fun onSuccess(response: BaseResponse<String>) {
                    dismissLoadingDialog()
                    loadData()
                    goStartExam(info)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:enrollAndStartExam")
    }

    /**
     * 开始考试
     */
    private fun goStartExam(data: MockRaceInfoBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:goStartExam")
        MonitorTime.start()
        // isNormalMock 0 marks a race mock; goTopicPage navigates only for that value.
        val bean = MockBean()
        bean.mockId = data.mockId
        bean.paperId = data.paperId
        bean.isNormalMock = 0
        bean.isContinue = data.isContinue
        bean.type = data.type
        bean.typeType = data.typeType
        bean.examId = data.examId
        createExam(bean, false)
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:goStartExam")
    }

    /**
     * 继续考试
     */
    private fun goContinueExam(data: MockRaceInfoBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:goContinueExam")
        MonitorTime.start()
        // Builds the same bean as goStartExam. The copied isContinue is what later makes
        // goTopicPage resume instead of showing the notice page.
        val bean = MockBean()
        bean.mockId = data.mockId
        bean.paperId = data.paperId
        bean.isNormalMock = 0
        bean.isContinue = data.isContinue
        bean.type = data.type
        bean.typeType = data.typeType
        bean.examId = data.examId
        createExam(bean, false)
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:goContinueExam")
    }

    /**
     * 报名
     */
    private fun goEnroll(info: MockRaceInfoBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:goEnroll")
        MonitorTime.start()
        showLoadingDialog()
        // After enrolling, the screen reloads and the calendar prompt opens. The ticket dialog
        // follows from that prompt.
        DataManager.getInstance().addMockUser(info.mockId)
            .subscribe(object : DataHelper.OnResultListener<String> {
                override fun onSuccess(response: BaseResponse<String>) {
                    dismissLoadingDialog()
                    loadData()
                    showAddCalenderDialog(info)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:goEnroll")
    }

    /**
     * Asks the server to save an exam for the selected exam type, subject, mock and paper. With
     * code 0 the returned examId goes straight into the paper fetch. Any other code shows the
     * server message in a confirm dialog, and only its left button carries on with the returned
     * examId.
     */
    private fun createExam(mock: MockBean, isRestart: Boolean) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:createExam")
        MonitorTime.start()
        showLoadingDialog()
        DataManager.getInstance()
            .saveExam(
                selectExamType,
                selectSubjectType,
                mock.mockId,
                mock.paperId,
                isRestart
            )
            .subscribe(object : DataHelper.OnResultListener<MockCreateBean> {
                override fun onSuccess(response: BaseResponse<MockCreateBean>) {
                    dismissLoadingDialog()
                    if (response.data!!.code == 0) {
                        mock.examId = response.data!!.examId
                        getExamTopicList(mock)
                    } else {
                        val dialog = CommonConfirmDialog.getBuilder().setInfo(
                            response.data!!.message
                        )
                            .setLeftButtonOnClick {
                                mock.examId = response.data!!.examId
                                getExamTopicList(mock)
                            }.build()
                        dialog.show(supportFragmentManager, "CommitConfirmDialog")
                    }
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:createExam")
    }


    /**
     * Fetches the paper by examId, then copies the bean's ids and flags onto the response.
     * goTopicPage branches on isNormalMock and isContinue, so both must be copied before it is
     * called.
     */
    internal fun getExamTopicList(mock: MockBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:getExamTopicList")
        MonitorTime.start()
        showLoadingDialog()
        DataManager.getInstance()
            .frontFetchPaperInfoByMockIdAndPaperId(
                selectExamType, selectSubjectType, mock.examId
            )
            .subscribe(object : DataHelper.OnResultListener<MockDetailBean> {
                override fun onSuccess(response: BaseResponse<MockDetailBean>) {
                    dismissLoadingDialog()
                    response.data!!.type = mock.type
                    response.data!!.typeType = mock.typeType
                    response.data!!.examId = mock.examId
                    response.data!!.isNormalMock = mock.isNormalMock
                    response.data!!.isContinue = mock.isContinue
                    response.data!!.mockId = mock.mockId
                    response.data!!.paperId = mock.paperId
                    goTopicPage(response.data!!)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:getExamTopicList")
    }

    /**
     * Flags the data as a race mock. Only isNormalMock 0 leads anywhere: isContinue 1 opens the
     * topic page directly to resume, and any other value opens the notice page first.
     */
    private fun goTopicPage(data: MockDetailBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:goTopicPage")
        MonitorTime.start()
        data.isMockRace = true
        showLog("goTopicPage")
        if (data.isNormalMock == 0) {
            showLog("data.mockId = " + data.mockId)
            showLog("data.isContinue = " + data.isContinue)
            if (data.isContinue == 1) {
                // Runs on the data before it is handed to the topic page.
                TopicUtils.getNetCacheDoneTopicNumber(data)
                val totalTime = data.countdown / 1000 //单位是s
                // storeCostTime takes the paper's totalTime value.
                data.storeCostTime = data.totalTime
                MockRaceTopicActivity.newIntent(this, data, false)
                showLog("showContinueDialog")
            } else {
                showLog("goTopicPage MockNoticeActivity")
                MockNoticeActivity.newIntent(this, data)
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:goTopicPage")
    }

    private fun goRecord(data: MockRaceInfoBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:goRecord")
        MonitorTime.start()
        // The result page is keyed by examId, not mockId.
        MockRaceResultActivity.newIntent(this, data.examId)
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:goRecord")
    }

    //显示加入日历弹窗
    private fun showAddCalenderDialog(info: MockRaceInfoBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:showAddCalenderDialog")
        MonitorTime.start()
        // Any earlier prompt is dismissed before a new one replaces the reference, so only one is
        // tracked.
        if (dialog != null) dialog!!.dismiss()
        dialog = AddMockToCalendarDialog(object : AddMockToCalendarDialog.OnCalenderAddListener {
            // Skipping still shows the admission ticket, then closes the prompt.
            override fun onBreakClick() {
                showEnrollSuccessDialog(info)
                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }

            // The prompt stays open here; onAddCalender dismisses it only when the event is
            // written.
            override fun onAddCalenderClick() {
                onAddCalender(info)
            }
        })
        if (dialog != null) {
            dialog!!.show(supportFragmentManager, "AddMockToCalendarDialog")
        }
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:showAddCalenderDialog")
    }

    /**
     * 添加日程事件
     */
    internal fun onAddCalender(data: MockRaceInfoBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:onAddCalender")
        MonitorTime.start()
        // Both read and write calendar permission are required. If either is missing, the method
        // only requests them and does not retry, so the user must tap again after granting.
        if (!EasyPermissions.hasPermissions(
                this,
                *arrayOf(
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
                )
            )
        ) {
            checkPermission()
        } else {
            // On success the prompt closes. On failure it stays open and a toast appears. The
            // ticket dialog opens either way.
            if (addToCalender(data)) {
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                showEnrollSuccessDialog(data)
            } else {
                showToast("添加失败")
                showEnrollSuccessDialog(data)
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:onAddCalender")
    }

    private fun addToCalender(data: MockRaceInfoBean): Boolean {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:addToCalender")
        MonitorTime.start()
        // Uses content as both title and description, and examBeginDay as both start and end.
        val result = CalendarReminderUtils.addCalendarEvent(
            this,
            data.content,
            data.content,
            data.examBeginDay,
            data.examBeginDay
        )
        if (result) {
            // Records success per mock and user under a fixed key; isCalendarAdd reads the same
            // key.
            SPUtils.getInstance().addCalendar("calender_mock_race_calendar", data.mockId, appModel!!.userID)
        }
        return result
    }

    // 是否已加入日历
    private fun isCalendarAdd(data: MockRaceInfoBean): Boolean {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:isCalendarAdd")
        MonitorTime.start()
        return SPUtils.getInstance().isCalendarAdd("calender_mock_race_calendar", data.mockId, appModel!!.userID)
    }

    private fun checkPermission() {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:checkPermission")
        MonitorTime.start()
        // Uses request code 0 with the rationale string resource.
        EasyPermissions.requestPermissions(
            this, getString(R.string.str_permission_request), 0,
            *arrayOf(
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
            )
        )
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:checkPermission")
    }

    /**
     * 查看准考证
     */
    private fun showEnrollSuccessDialog(data: MockRaceInfoBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:showEnrollSuccessDialog")
        MonitorTime.start()
        // Refetches using the mockId field, not the passed bean, so the ticket shows fresh data.
        // The dialog's calendar callback goes to onAddCalender, and setData then redraws the
        // screen from the same response.
        DataManager.getInstance().frontMockGameInfo(mockId).subscribe(object : DataHelper.OnResultListener<MockRaceInfoBean> {
            override fun onSuccess(response: BaseResponse<MockRaceInfoBean>) {
                dismissLoadingDialog()
                response.data!!.subject = appModel!!.selectSubject.dictCodeDescription
                val dialog = EnrollSuccessDialog(response.data!!, object : EnrollSuccessDialog.ShowCalenderAddListener {
                    override fun showCalenderAddListener() {
                        onAddCalender(response.data!!)
                    }
                })
                dialog.show(supportFragmentManager, "showEnrollSuccessDialog")
                setData(response.data!!)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:showEnrollSuccessDialog")
    }

    /**
     * 跳转准考证分享页
     */
    private fun goMockIdCardSharePage() {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:goMockIdCardSharePage")
        MonitorTime.start()
        // Does nothing until setData has stored data.
        if (mockData != null) MockRaceShareIDCardActivity.newIntent(this, mockData!!)
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:goMockIdCardSharePage")
    }

    private fun inviteFriends(data: MockRaceInfoBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/MockRaceActivity", "method:inviteFriends")
        MonitorTime.start()
        // The share sheet takes its link, titles and thumbnail from the race info.
        val bean = ShareBean(1).apply {
            url = data.shareUrl
            title = data.shareMainTitle
            des = data.shareDeputyTitle
            thumbUrl = data.coverPicture
        }
        val dialog = ShareDialog(bean)
        dialog.show(supportFragmentManager, "ShareDialog")
        MonitorTime.end("com/sellatia/cpa/ui/mock/race/MockRaceActivity", "method:inviteFriends")
    }

    companion object {
        fun newIntent(context: Context?, mockId: Int) {
            // A null context is ignored without starting anything. The extra key must match the
            // one initView reads.
            context ?: return
            val intent = Intent(context, MockRaceActivity::class.java)
            intent.putExtra("mockId", mockId)
            context.startActivity(intent)
        }
    }
}
