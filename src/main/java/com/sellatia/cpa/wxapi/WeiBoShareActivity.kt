/*
 * Shares one ShareBean to Weibo from a screen that exists only for the length of the share.
 * newIntent puts the bean into the intent under "data", and initView reads it back, turns it into
 * a WeiboMultiMessage and either shares at once or first runs authorization and shares when it
 * succeeds. Results reach onActivityResult, pass to the manager and then to the WbShareCallback
 * methods here. Each of those shows a toast and finishes; only a completed share also posts a
 * ShareSuccessEvent.
 */
package com.sellatia.cpa.wxapi

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.event.ShareSuccessEvent
import com.sellatia.cpa.util.ImageUtils
import com.sellatia.cpa.util.WeiboShareManager
import com.sellatia.cpa.util.share.ShareBean
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.share.WbShareCallback
import org.simple.eventbus.EventBus

class WeiBoShareActivity : BaseActivity(), WbShareCallback {

    /**
     * Null when the activity is started without a "data" extra; no type branch matches then, so an
     * empty message is shared.
     */
    var shareBean: ShareBean? = null

    override fun layoutId(): Int = R.layout.activity_wbshare

    private var mWeiboShareManager: WeiboShareManager? = null

    override fun loadData() {
    }

    override fun initView() {
        shareBean = intent.getSerializableExtra("data") as ShareBean?

        mWeiboShareManager = WeiboShareManager(this)
        // Registered before any share call so that the share result reaches onComplete, onCancel
        // or onError of this activity.
        mWeiboShareManager!!.setWbCallBack(this)
        val weiboMessage = WeiboMultiMessage()
        val textObject = TextObject()
        // Branches are checked in order: type 1 sends title plus url as text and type 4 sends an
        // image. Any other type sends the file path as an image when it is set, otherwise des plus
        // url as text.
        if (shareBean?.type == 1) {
            textObject.text = shareBean?.title + shareBean!!.url
            weiboMessage.textObject = textObject
        } else if (shareBean?.type == 4) {
            val filePathObject = ImageObject()
            LogUtils.eTag("luo", "shareBean!!.filePath = ${shareBean!!.filePath}")
            // From Android 11 the image bytes are decoded here and passed as data, while older
            // versions hand over the file path; a path that cannot be decoded falls back to the
            // file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bitmap = BitmapFactory.decodeFile(shareBean!!.filePath)
                if (bitmap == null) {
                    filePathObject.imagePath = shareBean!!.filePath
                } else {
                    // byteCount counts decoded pixel bytes, not file size: a 400 by 400 ARGB_8888
                    // bitmap is 640,000 bytes, over the 512,000-byte limit, so it is compressed.
                    val bt = if (bitmap.byteCount > 500 * 1024) {//大于500k
                        ImageUtils.compressImage(bitmap, 500)//强制压缩到500kb以下
                    } else bitmap
                    filePathObject.setImageData(bt)
                }
            } else {
                filePathObject.imagePath = shareBean!!.filePath
            }
            weiboMessage.imageObject = filePathObject
        } else if (!TextUtils.isEmpty(shareBean?.filePath)) {
            val filePathObject = ImageObject()
            filePathObject.imagePath = shareBean?.filePath
            weiboMessage.imageObject = filePathObject
        } else if (!TextUtils.isEmpty(shareBean?.url)) {
            textObject.text = shareBean!!.des + shareBean!!.url
            weiboMessage.textObject = textObject
        }

        // When already authorized the message is shared straight away; otherwise the same message
        // is shared from the auth listener's onComplete.
        if (mWeiboShareManager!!.isAuthed(this)) {
            mWeiboShareManager!!.mWbAPI.shareMessage(this, weiboMessage, false)
        } else {
            mWeiboShareManager!!.startAuth(this, object : WbAuthListener {
                override fun onComplete(oauth2AccessToken: Oauth2AccessToken) {
                    // The share callbacks close this activity once the share ends.
                    mWeiboShareManager!!.mWbAPI.shareMessage(this@WeiBoShareActivity, weiboMessage, false)
                    showLog("授权成功")
                }

                override fun onError(wbConnectErrorMessage: UiError) {
                    showLog("授权失败")
                    // Errors 8000 and 8001 get their own toast, while every other error shows the
                    // SDK message and code; both paths close the activity.
                    if (8000 == wbConnectErrorMessage.errorCode || 8001 == wbConnectErrorMessage.errorCode) {
                        showToast("请安装微博客官方户端")
                        finish()
                    } else {
                        showToast(
                            """
                            微博授权失败
                            ${wbConnectErrorMessage.errorMessage}${wbConnectErrorMessage.errorCode}
                            """.trimIndent()
                        )
                        finish()
                    }

                }

                // Cancelling authorization closes the screen without any share attempt.
                override fun onCancel() {
                    showLog("取消授权")
                    finish()
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result the manager does not report as handled, or a missing manager, closes the
        // activity; handled results are left to the share callbacks to finish it.
        if (true != mWeiboShareManager?.onActivityResult(requestCode, resultCode, data)) finish()
    }

    override fun onCancel() {
        showToast(getString(R.string.str_share_cancel))
        finish()
    }

    override fun onComplete() {
        showToast(getString(R.string.str_share_success))
        finish()
        // The event is posted under the "share_success" tag after finish is requested; finish does
        // not stop execution, so the post still runs.
        EventBus.getDefault().post(ShareSuccessEvent(2), "share_success")
    }

    override fun onError(p0: UiError?) {
        showToast(getString(R.string.str_share_fail))
        finish()
    }


    companion object {
        fun newIntent(context: Context, shareBean: ShareBean?) {
            // A null bean starts nothing, so this entry point never opens the activity without
            // data.
            if (shareBean == null) return
            val intent = Intent(context, WeiBoShareActivity::class.java)
            intent.putExtra("data", shareBean)
            context.startActivity(intent)
        }
    }
}
