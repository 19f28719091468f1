/*
 * Shows a share card for one study-calendar day and records the clock-in once sharing succeeds.
 * newIntent puts the day detail bean under the "data" extra. onViewCreate reads it back, closes
 * the screen if it is absent, and fills in the avatar, user name, tip text, date, minutes, topic
 * count and image. When an event tagged "share_success" arrives on the event bus, shareSuccess
 * calls doClock, which sends the clock-in request and closes the screen only on success.
 */
package com.sellatia.cpa.ui.my.studycalender.clock

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseShareActivity
import com.sellatia.cpa.event.ShareSuccessEvent
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.calendar.StudyCalendarDayDetailBean
import com.sellatia.cpa.widget.UserAvatarView

import org.simple.eventbus.Subscriber

class ShareClockActivity : BaseShareActivity() {

    override fun getLayoutID(): Int {
        return R.layout.activity_share_clock
    }

    override fun onViewCreate() {
        // The cast is nullable, so a missing "data" extra gives null instead of throwing, and the
        // screen finishes before any view is touched.
        val studyClockInInfo = intent.getSerializableExtra("data") as StudyCalendarDayDetailBean?
        if(studyClockInInfo == null){
            finish()
            return
        }
        //字体
        val ty = Typeface.createFromAsset(assets, "TXMedium.ttf");
        findViewById<TextView>(R.id.tv_share_text).typeface = ty;

        // userInfo may be null; the safe calls then pass null to both the avatar view and the name
        // view.
        findViewById<UserAvatarView>(R.id.uav_user).setUserLogoUrl(appModel.userInfo?.avatar)
        findViewById<TextView>(R.id.tv_user_name).text = appModel.userInfo?.userName

        findViewById<TextView>(R.id.tv_share_text).text = studyClockInInfo.studyClockInInfo.clockInTips
        findViewById<TextView>(R.id.tv_date).text = studyClockInInfo.studyDate
        // The numbers are turned into strings because an Int passed to setText would be taken as a
        // resource ID, not as text.
        findViewById<TextView>(R.id.tv_study_time).text = studyClockInInfo.studyProgress.studyMinutes.toString() + ""
        findViewById<TextView>(R.id.tv_topic_number).text = studyClockInInfo.studyProgress.doneTopicNum.toString() + ""

        Glide.with(this).load(studyClockInInfo.studyClockInInfo.clockInImg).into(findViewById<ImageView>(R.id.iv_share_img))
    }

    /**
     * 分享回调
     */
    @Subscriber(tag = "share_success")
    fun shareSuccess(event: ShareSuccessEvent){
        // The clock-in is sent only after sharing reports success, not when the card opens.
        doClock()
    }

    fun doClock(){
        showLoadingDialog()
        // The loading dialog is dismissed on both outcomes, but only success finishes the
        // activity; on failure the message is toasted and the card stays open.
        DataManager.getInstance().calendarClockIn().subscribe(object: DataHelper.OnResultListener<Void>{
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }

            override fun onSuccess(response: BaseResponse<Void>) {
                dismissLoadingDialog()
                finish()
            }

        })
    }

    companion object{
        fun newIntent(context: Context, studyClockInInfo: StudyCalendarDayDetailBean){
            val intent = Intent(context,ShareClockActivity::class.java)
            // Stored under the same "data" key that onViewCreate reads with getSerializableExtra.
            intent.putExtra("data",studyClockInInfo)
            context.startActivity(intent)
        }
    }

}
