/*
 * Places a subclass-supplied layout inside a scrollable share screen, renders that content to an
 * image file, and hands the file to saving, WeChat, QQ, Weibo or the system share sheet. initView
 * inflates the subclass layout into shareView, calls onViewCreate, wires each share button and
 * creates the WeChat and QQ API handles. Each button first passes checkPermission for the storage
 * permissions. The share paths then call createContentImage, which draws shareView into a bitmap,
 * saves it and replaces shareBean with the saved path. saveAsPic and shareOther reuse an existing
 * path and render only when none exists, while the WeChat, QQ and Weibo paths render every time.
 */
package com.sellatia.cpa.base

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

import androidx.core.widget.NestedScrollView

import com.blankj.utilcode.util.LogUtils
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.util.FileUtils
import com.sellatia.cpa.util.QQShareManager
import com.sellatia.cpa.util.ShareUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.share.ShareBean
import com.sellatia.cpa.wxapi.WeiBoShareActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent

import kotlinx.android.synthetic.main.activity_base_share.*

import java.io.File

import pub.devrel.easypermissions.EasyPermissions

abstract class BaseShareActivity : BaseActivity() {
    /**
     * Created at the end of initView, so until then it is null and the WeChat buttons show the
     * failure toast.
     */
    var weixinApi: IWXAPI? = null
    /**
     * Holds the most recently rendered image; createContentImage replaces it with a new ShareBean
     * of type 4 and its saved file path.
     */
    var shareBean: ShareBean? = null

    /**
     * Assigned only in share2QQ, so onActivityResult forwards QQ results only after a QQ share has
     * started.
     */
    var mQQShareManager: QQShareManager? = null

    private var tencentApi: Tencent? = null
    /**
     * Passed to share2WX and copied into req.scene: the session scene targets a chat, the timeline
     * scene targets Moments.
     */
    private var wxFriendSession = SendMessageToWX.Req.WXSceneSession
    private var wxCircleSession = SendMessageToWX.Req.WXSceneTimeline

    abstract fun getLayoutID(): Int
    abstract fun onViewCreate()

    override fun initImmersionBar() {
        ImmersionBar
                .with(this)
                .statusBarColor(R.color.color_dark)
                .navigationBarColor(R.color.white)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .autoDarkModeEnable(true)
                .init()
    }

    override fun initView() {
        shareView.removeAllViews()
        // Clearing first keeps a single subclass layout in shareView if initView runs again;
        // onViewCreate must follow so the subclass binds views that now exist.
        shareView.addView(View.inflate(this, getLayoutID(), null))
        onViewCreate()
        scaleWindow()
        iv_back.setOnClickListener { onBackPressed() }

        // The tip hides once the visible bottom edge reaches half the content height; for example,
        // with a 1000 px viewport and 3000 px content it hides from scrollY 500 onward.
        scroll_view.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY + scroll_view.height >= shareView.measuredHeight / 2)
                ll_scroll_tip.visibility = View.INVISIBLE
            else
                ll_scroll_tip.visibility = View.VISIBLE
        })
        // The check waits 500 ms so that layout has measured the views; run immediately, the
        // heights could still be zero and canScroll would report false.
        scroll_view.postDelayed({
            if (canScroll())
                ll_scroll_tip.visibility = View.VISIBLE
            else
                ll_scroll_tip.visibility = View.INVISIBLE
        }, 500)

        ll_save.setOnClickListener {
            //保存图片到手机
            if (checkPermission())
                saveAsPic()
        }

        ll_weixin.setOnClickListener {
            //微信
            if (checkPermission()) {
                if (weixinApi != null && weixinApi!!.isWXAppInstalled)
                    share2WX(wxFriendSession)
                else
                    showToast(R.string.str_weixin_login_start_fail)
            }
        }

        ll_weixin_circle.setOnClickListener {
            //微信朋友圈
            if (checkPermission()) {
                if (weixinApi != null && weixinApi!!.isWXAppInstalled)
                    share2WX(wxCircleSession)
                else
                    showToast(R.string.str_weixin_login_start_fail)
            }
        }

        ll_qq.setOnClickListener {
            //qq
            if (checkPermission()) {
                share2QQ(false)
            }
        }

        ll_qq_room.setOnClickListener {
            //qq空间
            if (checkPermission()) {
                share2QQ(true)
            }
        }

        ll_weibo.setOnClickListener {
            //微博
            if (checkPermission()) {
                share2WeiBo()
            }
        }
        ll_other.setOnClickListener {
            //其它
            if (checkPermission()) {
                shareOther()
            }
        }

        weixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true)
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this)
    }

    override fun layoutId(): Int = R.layout.activity_base_share
    override fun loadData() {
    }

    /**
     * Compares the viewport height with the first child's measured height; with no child the
     * height stays 0 and the result is false.
     */
    fun canScroll(): Boolean {
        var childHeight = 0
        val child = scroll_view.getChildAt(0)
        if (null != child) {
            childHeight = child.measuredHeight
            LogUtils.vTag("luo", "childHeight = $childHeight")
            LogUtils.vTag("luo", "scroll_view = ${scroll_view.height}")
        }

        return scroll_view.height < childHeight
    }

    /**
     * Returns true only when both storage permissions are granted; otherwise it starts the request
     * with code 0 and returns false, so the tapped action does not run until the user taps again
     * after granting.
     */
    fun checkPermission(): Boolean {
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.str_permission_request), 0,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
            return false
        }
        return true
    }

    /**
     * Forwards results to the Tencent SDK with the QQ manager as listener; skipped while no QQ
     * share has created the manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mQQShareManager?.apply {
            Tencent.onActivityResultData(requestCode, resultCode, data, this as IUiListener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Shrinks shareView to 90% over 500 ms, pivoting at its horizontal centre and the parent's top
     * edge; fillAfter keeps the reduced size after the animation ends.
     */
    fun scaleWindow() {
        val scaleAnimation = ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_PARENT, 0f)
        scaleAnimation.duration = 500
        scaleAnimation.fillAfter = true
        shareView.animation = scaleAnimation
        scaleAnimation.startNow()
    }

    /**
     * Renders only when no image path exists, so repeated saves reuse the first image; the toast
     * shows the path held in shareBean.
     */
    private fun saveAsPic() {
        showLoadingDialog()
        execute {
            if (shareBean == null || StringUtils.isEmpty(shareBean?.filePath)) {
                createContentImage()
            }
            shareBean?.let {
                FileUtils.saveToMediaStore(this@BaseShareActivity, File(it.filePath))
            }
            dismissLoadingDialog()
            showToast("图片保存在 ${shareBean?.filePath}")
        }
    }

    private fun shareOther() {
        showLoadingDialog()
        execute {
            if (shareBean == null || StringUtils.isEmpty(shareBean?.filePath)) {
                createContentImage()
            }
            ShareUtil.systemShare(shareBean?.filePath, this@BaseShareActivity)
            dismissLoadingDialog()
        }
    }

    /**
     * Appends the current time in milliseconds to the type, so "img" at time 12345 gives
     * "img12345"; a null type gives just the timestamp.
     */
    fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }


    /**
     * Renders a fresh image and grants the WeChat package read access to its content URI, which is
     * passed as the image path. It then attaches a thumbnail and sends the request with scene
     * wxType. Nothing is sent when the rendered path is empty.
     */
    open fun share2WX(wxType: Int) {
        if (weixinApi != null && weixinApi!!.isWXAppInstalled) {
            showLoadingDialog()
            execute {
                createContentImage()
                shareBean?.let {
                    if (!StringUtils.isEmpty(it.filePath)) {
                        val msg = WXMediaMessage()
                        val req = SendMessageToWX.Req()
                        val imageObject = WXImageObject()
                        val uri = FileUtils.getUriFromFile(this@BaseShareActivity, File(it.filePath))
                        grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        imageObject.setImagePath(uri.toString())

                        msg.mediaObject = imageObject
                        // The full file is decoded only to build the thumbnail; the decoded bitmap
                        // is recycled once getWXThumb has returned its result.
                        val thumbBmp = BitmapFactory.decodeFile(it.filePath)

                        val bitmap2 = ShareUtil.getWXThumb(thumbBmp)
                        thumbBmp.recycle()

                        msg.thumbData = ShareUtil.bmpToByteArray(bitmap2, true)
                        req.transaction = buildTransaction("img")
                        req.message = msg
                        req.scene = wxType
                        weixinApi?.sendReq(req)
                    }
                }
                dismissLoadingDialog()
            }
        } else {
            showToast(R.string.str_weixin_login_start_fail)
        }
    }

    /**
     * 创建分享内容图片
     */
    open fun createContentImage() {
        // Forces a measure and layout at shareView's current size with EXACTLY specs and then
        // draws into a bitmap of the same size. It must run after shareView is laid out, because a
        // zero width or height makes Bitmap.createBitmap throw.
        shareView.measure(
                View.MeasureSpec.makeMeasureSpec(shareView.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(shareView.height, View.MeasureSpec.EXACTLY)
        )
        shareView.layout(0, 0, shareView.width, shareView.height)
        val bitmap = Bitmap.createBitmap(shareView.width, shareView.height, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)
        try {
            shareView.draw(canvas)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The bitmap is recycled once written; shareBean then points to the path that
        // saveBitmapToSDCard returns.
        val path = FileUtils.saveBitmapToSDCard(this@BaseShareActivity, bitmap)
        bitmap.recycle()
        shareBean = ShareBean(4)
        shareBean?.filePath = path
    }

    private fun share2QQ(isToQzone: Boolean) {

        // QQ availability is checked before rendering. The manager is recreated for each share so
        // that onActivityResult reports to the latest one. Qzone receives only the file path,
        // while a QQ chat share also receives the title and des.
        if (!tencentApi!!.isQQInstalled(this)) {
            showToast("请安装或升级QQ到最新版本")
        } else {
            showLoadingDialog()
            execute {
                createContentImage()
                val params = Bundle()
                val type = shareBean!!.type

                mQQShareManager = QQShareManager(this@BaseShareActivity)
                if (isToQzone) {
                    mQQShareManager?.shareImgQzone(shareBean!!.filePath, null)
                } else {
                    mQQShareManager?.shareQQImg(shareBean!!.filePath, shareBean!!.title, shareBean!!.des, null)
                }
                dismissLoadingDialog()
            }

        }
    }

    /**
     * Renders a fresh image, dismisses the dialog, then passes the new shareBean to
     * WeiBoShareActivity.newIntent.
     */
    private fun share2WeiBo() {
        showLoadingDialog()
        execute {
            createContentImage()
            dismissLoadingDialog()
            WeiBoShareActivity.newIntent(this@BaseShareActivity, shareBean)
        }
    }
}
