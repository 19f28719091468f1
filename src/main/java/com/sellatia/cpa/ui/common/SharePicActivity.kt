/*
 * Displays a shared picture that arrives as a Base64 string held on the application object; the
 * intent carries only a flag. onViewCreate decodes the string, clears the field so it is used
 * once, and scales the bitmap to the screen width with its aspect ratio kept.
 */
package com.sellatia.cpa.ui.common

import android.content.Context
import android.content.Intent
import android.util.Log
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseShareActivity
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.BitmapUtil
import com.sellatia.cpa.util.ImageUtils
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.activity_share_pic.*

class SharePicActivity : BaseShareActivity() {

    companion object {
        /**
         * Starts the activity directly. The caller must set shareBase64Pic on the application
         * before calling, and pass picBase64 as true, or nothing is shown.
         */
        fun newIntent(context: Context, picBase64: Boolean) {
            val intent = Intent(context, SharePicActivity::class.java)
            intent.putExtra("picBase64", picBase64)
            context.startActivity(intent)
        }
    }

    override fun onViewCreate() {
        LogSaveManager.getInstance().record(Log.INFO,"/SharePicActivity","method:onViewCreate")
        MonitorTime.start()
        val isPicBase64 = intent.getBooleanExtra("picBase64", false)
        if (isPicBase64) {
            try {
                if (MyApplication.getContext().shareBase64Pic != null) {
                    val shareBitmap =
                        BitmapUtil.base64ToBitmap(MyApplication.getContext().shareBase64Pic)
                    // The field is cleared only after a decode that did not throw. A recreated
                    // activity then finds null and shows an empty image.
                    MyApplication.getContext().shareBase64Pic = null
                    val height: Int = shareBitmap.height
                    val width: Int = shareBitmap.width
                    showLog("height = $height width = $width")
                    val phoneWidthPixels: Int = AppUtils.getPhoneWidthPixels(this)
                    // The height keeps the aspect ratio at screen width. For example, a 540 by 960
                    // bitmap on a 1080-pixel-wide screen gives 1080 / 540 * 960 = 1920.
                    val picHeight: Int =
                        (phoneWidthPixels.toFloat() / width.toFloat() * height.toFloat()).toInt()
                    val bitmap = ImageUtils.scaleMatrix(shareBitmap, phoneWidthPixels, picHeight)
                    iv_content.setImageBitmap(bitmap)
                }
            } catch (e: Exception) {
                // Any failure in decoding or scaling is only printed, and iv_content stays empty.
                e.printStackTrace()
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/common/SharePicActivity","method:onViewCreate")
    }

    override fun getLayoutID(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/SharePicActivity","method:getLayoutID")
        MonitorTime.start()
        return R.layout.activity_share_pic
    }
}
