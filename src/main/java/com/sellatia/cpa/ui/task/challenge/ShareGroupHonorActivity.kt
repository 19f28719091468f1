/*
 * Builds a share screen from two serialized extras, an honor record and a challenge record.
 * newIntent stores both under fixed keys and starts the activity, and onViewCreate reads them back
 * under the same keys once the base class has set up the layout from getLayoutID. The honor
 * section is filled first, then up to two challenger slots. Each slot sits in its own try block,
 * so a failure while filling the first slot does not stop the second.
 */
package com.sellatia.cpa.ui.task.challenge

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseShareActivity
import com.sellatia.cpa.mvp.bean.calendar.HonorDataBean
import com.sellatia.cpa.mvp.bean.task.challenge.ContinueChallengeBean
import com.sellatia.cpa.widget.UserAvatarView

/**
 * Share page showing a group challenge honor together with both challengers.
 */
class ShareGroupHonorActivity : BaseShareActivity() {
    companion object{
        /**
         * The extra keys must match the ones read in onViewCreate; a null selectHonor leaves the
         * honor section as the layout defines it.
         */
        fun newIntent(context: Context,selectHonor : HonorDataBean.Data?,mContinueChallengeBean:ContinueChallengeBean){
            val intent = Intent(context, ShareGroupHonorActivity::class.java)
            intent.putExtra("selectHonor",selectHonor);
            intent.putExtra("mContinueChallengeBean",mContinueChallengeBean);
            context.startActivity(intent)
        }
    }


    private fun setHonorData(data: HonorDataBean.Data) {
        Glide.with(this).load(data.medalLight).into(findViewById<ImageView>(R.id.iv_honor))
        findViewById<TextView>(R.id.tv_honor).text = data.name
        findViewById<TextView>(R.id.tv_progress_value).text = "" + data.goalDescription
        val textView = findViewById<TextView>(R.id.tv_progress_value_des)
        // The description line under the goal text is always hidden on this page.
        textView.visibility = View.GONE
    }

    private fun setUserInfo(data: ContinueChallengeBean) {
        try {
            // Index 0 is the first challenger; an empty list throws here and the catch only logs
            // it, so the first slot keeps its layout defaults.
            val taskUsers = data.challengerInfo.taskUsers[0]
            findViewById<UserAvatarView>(R.id.uav_honor).setUserLogoUrl(taskUsers.avatar)
            findViewById<TextView>(R.id.tv_user_name).text = taskUsers.userName
            // Only an isVip value of exactly 1 shows the badge; any other value hides it.
            if (taskUsers.isVip == 1){
                findViewById<ImageView>(R.id.iv_vip).visibility = View.VISIBLE
            }else{
                findViewById<ImageView>(R.id.iv_vip).visibility = View.GONE
            }
        }catch (e : java.lang.Exception){
            e.printStackTrace()
        }
        try {
            // With a one-entry list this index throws, sending control to the placeholder branch
            // in the catch below.
            val taskUsers = data.challengerInfo.taskUsers[1]
            findViewById<UserAvatarView>(R.id.uav_honor_2).setUserLogoUrl(taskUsers.avatar)
            findViewById<TextView>(R.id.tv_user_name_2).text = taskUsers.userName
            if (taskUsers.isVip == 1){
                findViewById<ImageView>(R.id.iv_vip_2).visibility = View.VISIBLE
            }else{
                findViewById<ImageView>(R.id.iv_vip_2).visibility = View.GONE
            }
        }catch (e : java.lang.Exception){
            e.printStackTrace()
            // No second challenger: show a gray placeholder and hide the name and VIP badge
            findViewById<UserAvatarView>(R.id.uav_honor_2).setUserLogoRes(R.drawable.shape_ova_gray)
            findViewById<ImageView>(R.id.iv_vip_2).visibility = View.GONE
            findViewById<TextView>(R.id.tv_user_name_2).visibility = View.GONE
        }

    }


    override fun getLayoutID(): Int = R.layout.activity_share_group_honor

    override fun onViewCreate() {
        // The casts are nullable so that a missing extra yields null and its section is skipped
        // instead of failing.
        val selectHonor = intent.getSerializableExtra("selectHonor") as HonorDataBean.Data?
        val mContinueChallengeBean = intent.getSerializableExtra("mContinueChallengeBean") as ContinueChallengeBean?
        if (selectHonor != null){
            setHonorData(selectHonor)
        }
        mContinueChallengeBean?.let { setUserInfo(it) }
    }

}
