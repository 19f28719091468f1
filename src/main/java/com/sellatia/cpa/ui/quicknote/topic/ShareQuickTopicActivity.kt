/*
 * Shows a shareable card for one quick topic and sends it to a WeChat chat as a mini-program
 * message. newIntent packs the topic as an extra, onViewCreate reads it back, and setData fills in
 * the title and the type icon. Tapping the WeChat button runs shareXCX once checkPermission
 * passes. shareXCX draws the content layout into a bitmap, shrinks it to a thumbnail, and sends
 * the request through weixinApi.
 */
package com.sellatia.cpa.ui.quicknote.topic

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseShareActivity
import com.sellatia.cpa.mvp.bean.quicknote.QuickTopic
import com.sellatia.cpa.util.ShareUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject

class ShareQuickTopicActivity : BaseShareActivity() {

    companion object {

        /**
         * Starts the activity directly instead of returning the Intent; the topic is read back
         * with getSerializableExtra, so it travels as a Serializable.
         */
        fun newIntent(context: Context, data: QuickTopic) {
            val intent = Intent(context, ShareQuickTopicActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }

    private var topic: QuickTopic? = null

    //base
    override fun getLayoutID(): Int {
        return R.layout.layout_share_quick_topic
    }

    override fun onViewCreate() {
        // A missing extra leaves topic null and the views unfilled.
        topic = intent.getSerializableExtra("data") as QuickTopic?
        topic?.let {
            setData(it)
        }
    }

    override fun initView() {
        super.initView()

        findViewById<LinearLayout>(R.id.ll_weixin).setOnClickListener {

            // Sharing starts only when checkPermission returns true; otherwise the tap does
            // nothing here.
            if (checkPermission()) {
                shareXCX()
            }
        }
    }

    fun getTopic(): QuickTopic? {
        return topic
    }

    fun setTopic(topic: QuickTopic?) {
        this.topic = topic
    }

    private fun setData(data: QuickTopic) {
        findViewById<TextView>(R.id.tv_topic_title).text = data.title

        // optionType 1 shows the judge icon and the ll_judge row. Any other value shows the
        // completion icon and hides the row with INVISIBLE, so it still takes up its space.
        if (data.optionType == 1) {
            findViewById<ImageView>(R.id.iv_topic_type).setImageResource(R.mipmap.ic_quick_topic_share_type_judge)
            findViewById<LinearLayout>(R.id.ll_judge).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_topic_type).setImageResource(R.mipmap.ic_quick_topic_share_type_completion)
            findViewById<LinearLayout>(R.id.ll_judge).visibility = View.INVISIBLE
        }
    }

    fun shareXCX() {
        // When there is no API object or WeChat is not installed, a toast is shown instead of
        // sharing.
        if (weixinApi == null || !weixinApi!!.isWXAppInstalled) {
            showToast(R.string.str_weixin_login_start_fail)
        } else {
            showLoadingDialog()

            execute {
                // The bitmap takes cl_content's current size, and createBitmap throws if either
                // side is 0, so the layout must already be laid out. ARGB_4444 uses half the
                // memory of ARGB_8888.
                val b = Bitmap.createBitmap(findViewById<ConstraintLayout>(R.id.cl_content).width,
                        findViewById<ConstraintLayout>(R.id.cl_content).height,
                        Bitmap.Config.ARGB_4444)
                val canvas = Canvas(b)
                findViewById<ConstraintLayout>(R.id.cl_content).draw(canvas)

                //初始化WXMiniProgramObject
                val miniProgramObj = WXMiniProgramObject()
                miniProgramObj.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
                miniProgramObj.miniprogramType = 0// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"     // 小程序原始id
                // The page path carries the topic id as a query parameter.
                miniProgramObj.path = "/pages/PracticeWrap?topicId=" + getTopic()?.topicId//小程序页面路径

                //初始化WXMediaMessage
                val msg = WXMediaMessage(miniProgramObj)
                msg.title = "这道题你会做么？"
                val thumb = ShareUtil.getThumb(b, 500f)
                // b is recycled only after getThumb has used it; only the thumbnail is turned into
                // bytes.
                b.recycle()
                msg.thumbData = ShareUtil.bmpToByteArray(thumb, true)

                //构造一个Req
                val req = SendMessageToWX.Req()

                req.transaction = buildTransaction("miniProgram")  //transaction字段用于唯一标识一个请求（可自定义）
                req.message = msg
                req.scene = SendMessageToWX.Req.WXSceneSession  //分享到微信会话
                weixinApi?.sendReq(req)
            }

            dismissLoadingDialog()
        }

    }


}
