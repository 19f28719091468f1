/*
 * Shows one selected honor on a share screen. newIntent stores the chosen HonorDataBean.Data as a
 * Serializable extra under "selectHonor" and starts the activity. onViewCreate reads that extra
 * back and, if it is present, fills the layout. The image is loaded with Glide from medalLight,
 * and the name and goal description are shown. The current user's avatar, name and VIP badge come
 * from appModel.userInfo.
 */
package com.sellatia.cpa.ui.my.honor

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseShareActivity
import com.sellatia.cpa.mvp.bean.calendar.HonorDataBean
import com.sellatia.cpa.widget.UserAvatarView
import java.io.Serializable

class ShareSingleHonorActivity : BaseShareActivity() {


    companion object {
        fun newIntent(context: Context, selectHonor: HonorDataBean.Data?) {
            val intent = Intent(context, ShareSingleHonorActivity::class.java)
            // With a null honor the extra is left out, so onViewCreate finds nothing and leaves
            // the layout unfilled.
            if (null != selectHonor) {
                intent.putExtra("selectHonor", selectHonor as Serializable)
            }

            context.startActivity(intent)
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_share_single_honor
    }

    override fun onViewCreate() {
        val selectHonor = intent.getSerializableExtra("selectHonor") as HonorDataBean.Data?
        selectHonor?.run { setHonorData(this) }
    }


    private fun setHonorData(data: HonorDataBean.Data) {
        Glide.with(this).load(data.medalLight).into(findViewById<ImageView>(R.id.iv_honor))
        findViewById<TextView>(R.id.tv_honor).text = data.name
        findViewById<TextView>(R.id.tv_progress_value).text = "${data.goalDescription}"
        // Only the goal description is shown on this screen, so its caption view is hidden.
        findViewById<TextView>(R.id.tv_progress_value_des).visibility = View.GONE
        findViewById<UserAvatarView>(R.id.uav_honor).setUserLogoUrl(appModel.userInfo?.avatar)
        findViewById<TextView>(R.id.tv_user_name).text = appModel.userInfo?.userName

        // The badge is hidden when userInfo is null as well as when vipInfo is null.
        if (appModel.userInfo?.vipInfo != null) {
            findViewById<ImageView>(R.id.iv_vip).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_vip).visibility = View.GONE
        }
    }

}
