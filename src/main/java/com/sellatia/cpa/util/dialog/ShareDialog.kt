/*
 * Shows a dialog pinned to the bottom of the screen that shares one ShareBean (url, title, des,
 * thumbUrl) to WeChat chat, WeChat Moments, QQ, Qzone, Weibo or the system share sheet.
 * onViewCreated calls initView, which ties each row to a share method followed by dismiss and then
 * creates the WeChat and QQ clients. share2WX and share2QQ read those clients later. WeChat
 * messages are built on a ThreadPoolUtils thread because the thumbnail may be fetched through
 * Glide with a blocking call. onCreateDialog makes the window full width.
 */
package com.sellatia.cpa.util.dialog

import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.util.ShareUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.ThreadPoolUtils
import com.sellatia.cpa.util.share.ShareBean
import com.sellatia.cpa.wxapi.WeiBoShareActivity
import com.tencent.connect.share.QQShare
import com.tencent.connect.share.QzoneShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

class ShareDialog() : BaseDialogFragment() {

    /**
     * The bean is stored only in the field, not in fragment arguments. If the system recreates the
     * fragment through the no-argument constructor, data is null and initView wires nothing.
     */
    constructor(data: ShareBean): this(){
        this.data = data
    }

    /**
     * Every share path reads this with !!. Those paths only run from listeners that initView
     * installs after its null check.
     */
    var data: ShareBean? = null
    /**
     * Both clients stay null until the end of initView. share2WX checks api, while share2QQ
     * dereferences tencentApi directly.
     */
    private var api: IWXAPI? = null
    private var tencentApi: Tencent? = null

    /**
     * These two values become req.scene in share2WX and choose between chat and Moments.
     */
    private val wxFriendSession = SendMessageToWX.Req.WXSceneSession//微信好友,聊天界面
    private val wxCircleSession = SendMessageToWX.Req.WXSceneTimeline//微信朋友圈

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created so that the bottom style reaches its
        // window.
        setStyle(STYLE_NORMAL, R.style.BottomDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View{
        // Inflating with a null root ignores the root's layout params from the XML. The window
        // width is set in onCreateDialog instead.
        return inflater.inflate(R.layout.dialog_share, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
            // With no bean, no listeners are set and the WeChat and QQ clients are never created.
            if (data == null) {
                return
            }
            val ivCancel = requireView().findViewById<ImageView>(R.id.iv_cancel)
            ivCancel!!.setOnClickListener {
                this@ShareDialog.dismiss()
            }

            val llWeixin = requireView().findViewById<LinearLayout>(R.id.ll_weixin)
            llWeixin.setOnClickListener {
                onWeiXinShare()
                this@ShareDialog.dismiss()
            }

            val llWeixinCircle = requireView().findViewById<LinearLayout>(R.id.ll_weixin_circle)
            llWeixinCircle.setOnClickListener {
                onWeiXinCircleShare()
                this@ShareDialog.dismiss()
            }

            val llQQ = requireView().findViewById<LinearLayout>(R.id.ll_qq)
            llQQ.setOnClickListener {
                share2QQ(false)
                this@ShareDialog.dismiss()
            }
            val llQQRoom = requireView().findViewById<LinearLayout>(R.id.ll_qq_room)
            llQQRoom.setOnClickListener {
                share2QQ(true)
                this@ShareDialog.dismiss()
            }

            val llWeibo = requireView().findViewById<LinearLayout>(R.id.ll_weibo)
            llWeibo.setOnClickListener {
                share2WeiBo()
                this@ShareDialog.dismiss()
            }

            val llOther = requireView().findViewById<LinearLayout>(R.id.ll_other)
            // The system share text is the title and url joined by one space, e.g. title "Sale"
            // and url "u" give "Sale u".
            llOther.setOnClickListener {
                //系统分享调用
                ShareUtil.systemShareUrl( data!!.title+" " + data!!.url,requireContext())
                this@ShareDialog.dismiss()
            }
            // The clients are created in the same main-thread pass as the listeners, so they exist
            // before any click can run.
            api = WXAPIFactory.createWXAPI(requireContext(), "YOUR_WECHAT_APP_ID", true)
            tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", requireContext())
    }

    private fun share2WeiBo() {
        WeiBoShareActivity.newIntent(requireContext(),data)
    }

    private fun onWeiXinShare() {
       share2WX(wxFriendSession)
    }


    private fun share2WX(wxType:Int) {
        // If WeChat is missing or api is null, a toast is shown and nothing is sent.
        if (api != null && api!!.isWXAppInstalled()) {
            // Glide's submit().get() blocks until the bitmap loads, and Glide rejects that call on
            // the main thread, so the whole message is built here.
            ThreadPoolUtils.getInstance().execute(Runnable {
                try {
                    val webpage = WXWebpageObject()
                    webpage.webpageUrl = data!!.url
                    val msg = WXMediaMessage(webpage)
                    msg.title = data!!.title
                    msg.description = data!!.des
                    // An empty thumbUrl falls back to the bundled ic_logo bitmap, so thumbData is
                    // still filled.
                    var bmp = if(StringUtils.isEmpty(data!!.thumbUrl)){
                        BitmapFactory.decodeResource(resources, R.mipmap.ic_logo)
                    }else{
                        Glide.with(requireContext())
                            .asBitmap()
                            .load(data!!.thumbUrl)
                            .submit()
                            .get()
                    }
                    val thumbBmp = ShareUtil.getWXThumb(bmp)
                    msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true)

                    val req: SendMessageToWX.Req = SendMessageToWX.Req()
                    // The transaction is "webpage" followed by the current milliseconds, e.g.
                    // 12345 gives "webpage12345", which makes each request id distinct over time.
                    req.transaction = buildTransaction("webpage")
                    req.message = msg
                    req.scene = wxType
                    if (api != null) {
                        api!!.sendReq(req)
                    }
                } catch (e: Exception) {
                }
            })

        } else {
            showToast(getString(R.string.str_weixin_login_start_fail))
        }
    }

    /**
     * A null type yields only the millisecond string.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis()
            .toString() else type + System.currentTimeMillis()
    }

    private fun onWeiXinCircleShare() {
        share2WX(wxCircleSession)
    }


    private fun share2QQ(qzone:Boolean) {
        // This relies on initView having created tencentApi, which is true whenever a listener
        // exists.
        if (!tencentApi!!.isQQInstalled(requireContext())) {
            //提示用户下载
            showToast("请安装或升级QQ到最新版本")
            return
        }

        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, data!!.url)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, data!!.title)
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, data!!.des)
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, data!!.thumbUrl)
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name))

        // Qzone reuses the QQ bundle but overwrites the type key with Qzone image-text. It also
        // adds the image URL as a list, which stays empty when thumbUrl is empty.
        if(qzone){
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT)
            var bmp =  ArrayList<String>()
            if(!StringUtils.isEmpty(data!!.thumbUrl)){
                bmp.add(data!!.thumbUrl)
            }
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL,bmp)
            // Of these callbacks, only onError does anything, logging the code, message and
            // detail.
            tencentApi?.shareToQzone(requireActivity(), params, object : IUiListener{
                override fun onWarning(p0: Int) {
                    TODO("Not yet implemented")
                }
                override fun onComplete(o: Any) {

                }
                override fun onError(uiError: UiError) {
                   LogUtils.vTag("luo" ,"qzone err="+uiError.errorCode+" "+uiError.errorMessage+" "+uiError.errorDetail)
                }
                override fun onCancel() {

                }
            })

        }else{
            // Plain QQ sharing ignores every callback result.
            tencentApi?.shareToQQ(requireActivity(), params, object : IUiListener{

                override fun onComplete(o: Any) {

                }

                override fun onError(uiError: UiError) {

                }

                override fun onCancel() {

                }

                override fun onWarning(p0: Int) {

                }

            })
        }
    }

    private fun share2Qzone() {
        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 3)
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, data!!.url)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, data!!.title)
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, data!!.des)
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name))
    }


    /**
     * The decor padding is cleared and the width set to MATCH_PARENT so the dialog spans the
     * screen edge to edge, with gravity anchoring it to the bottom centre.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        val window: Window? = dialog.getWindow()
        val decorView: View? = window?.getDecorView()
        val attributes: WindowManager.LayoutParams? = window?.getAttributes()
        decorView?.setPadding(0, 0, 0, 0)
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        window?.setAttributes(attributes)
        return dialog
    }



    override fun onDestroyView() {
        super.onDestroyView()

    }

}
