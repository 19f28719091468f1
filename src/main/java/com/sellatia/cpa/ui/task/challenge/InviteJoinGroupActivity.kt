/*
 * Share screen that shows the current user's avatar and name above a QR code built from the invite
 * URL passed in the intent. newIntent puts the URL under the "url" extra and starts the screen,
 * and onViewCreate reads it back to draw the code. Each overridden method records an info log
 * entry and starts MonitorTime.
 */
package com.sellatia.cpa.ui.task.challenge

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseShareActivity
import com.sellatia.cpa.dp
import com.sellatia.cpa.util.QRUtils
import com.sellatia.cpa.widget.UserAvatarView
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class InviteJoinGroupActivity : BaseShareActivity() {

    override fun getLayoutID(): Int {
        LogSaveManager.getInstance().record(
            Log.INFO,
            "/InviteJoinGroupActivity",
            "method:getLayoutID"
        )
        MonitorTime.start()

        return R.layout.activity_invite_join_group
    }

    override fun onViewCreate() {
        LogSaveManager.getInstance().record(
            Log.INFO,
            "/InviteJoinGroupActivity",
            "method:onViewCreate"
        )
        MonitorTime.start()

        // The key must match the one newIntent writes.
        val url = intent.getStringExtra("url")
        // If userInfo is null, null is passed for both avatar and name.
        findViewById<UserAvatarView>(R.id.uav_user).setUserLogoUrl(appModel.userInfo?.avatar)
        findViewById<TextView>(R.id.tv_user_name).text = appModel.userInfo?.userName
        // The app logo bitmap is handed to QRUtils together with the 0.2f value below.
        val icon: Bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_logo)
        // The bitmap is requested at dp(88) for both sides, with UTF-8, "H", "1" and black on
        // white as the remaining arguments.
        findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(
            QRUtils.createQRCodeBitmap(
                url,
                dp(88),
                dp(88),
                "UTF-8",
                "H",
                "1",
                Color.BLACK,
                Color.WHITE,
                icon, 0.2f
            )
        )
        // Closes the timing begun at the top of onViewCreate, tagged with this class path and
        // method.
        MonitorTime.end("com/sellatia/cpa/ui/task/challenge/InviteJoinGroupActivity","method:onViewCreate")
    }


    companion object {
        /**
         * Starts the activity itself and returns nothing, so callers never see the intent.
         */
        fun newIntent(context: Context, url: String) {
            val intent = Intent(context, InviteJoinGroupActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }

    }

}
