/*
 * Shows a web page in a WebView together with a share action that opens ShareDialog for a
 * ShareBean. newIntent packs the url, title and bean into the intent, and initView reads them back
 * into the url and shareBean properties. Only when both are usable does initView wire the button,
 * set up the WebView and load the page; otherwise the activity finishes at once. onDestroy clears
 * the WebView's cache. Property accesses and lifecycle methods are recorded with LogSaveManager
 * and MonitorTime.
 */
package com.sellatia.cpa.ui.common

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.dialog.ShareDialog
import com.sellatia.cpa.util.share.ShareBean
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.activity_share_web.*

class ShareWebActivity : BaseActivity() {

    // Holds the page address read from the "url" extra. Every read and write passes through these
    // logging accessors, including the emptiness check and the page load in initView.
    var url: String? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO,"/ShareWebActivity","method:getUrl")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO,"/ShareWebActivity","method:setUrl")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/common/ShareWebActivity","method:setUrl")
        }

    // Holds the share content read from the "shareBean" extra. initView checks it for null before
    // any click can use it.
    var shareBean: ShareBean? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO,"/ShareWebActivity","method:getShareBean")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO,"/ShareWebActivity","method:setShareBean")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/common/ShareWebActivity","method:setShareBean")
        }


    companion object {
        fun newIntent(context: Context, title: String, url: String, shareBean: ShareBean) {
            val intent = Intent(context, ShareWebActivity::class.java)
            // The context may not be an Activity, and Android requires this flag when starting an
            // activity from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            intent.putExtra("shareBean", shareBean)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/ShareWebActivity","method:layoutId")
        MonitorTime.start()
        return R.layout.activity_share_web
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/ShareWebActivity","method:initView")
        MonitorTime.start()
        url = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")
        // The extra is read back as Serializable, so ShareBean must be stored that way. A missing
        // extra gives null and leads to finish below.
        shareBean = intent.getSerializableExtra("shareBean") as ShareBean?
        setTitleText(title)
        // An empty or missing url, or a missing bean, closes the screen before any listener or
        // page load is set up.
        if (!StringUtils.isEmpty(url) && shareBean != null) {
            tv_share.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The !! holds because the bean was checked non-null above, and no shown code
                    // resets it afterwards.
                    val shareDialog = ShareDialog(shareBean!!)
                    shareDialog.show(supportFragmentManager, "ShareDialog")
                }
            })
            initWebView()
            webview.loadUrl(url)
            showLog("url = $url")
        } else {
            finish()
        }
        MonitorTime.end("com/sellatia/cpa/ui/common/ShareWebActivity","method:initView")
    }

    private fun initWebView() {
        LogSaveManager.getInstance().record(Log.INFO,"/ShareWebActivity","method:initWebView")
        MonitorTime.start()
        val setting: WebSettings? = webview?.settings
        // JavaScript is turned on for the loaded page, and wide viewport lets the page's viewport
        // meta tag set its layout width.
        setting?.javaScriptEnabled = true
        setting?.useWideViewPort = true
        MonitorTime.end("com/sellatia/cpa/ui/common/ShareWebActivity","method:initWebView")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO,"/ShareWebActivity","method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/common/ShareWebActivity","method:loadData")
    }

    override fun onDestroy() {
        LogSaveManager.getInstance().record(Log.INFO,"/ShareWebActivity","method:onDestroy")
        MonitorTime.start()
        super.onDestroy()
        if (webview != null) {
            // Runs after super.onDestroy. clearCache(true) also deletes the WebView's cached files
            // on disk, not only the in-memory cache. The null check skips this when the view
            // cannot be found.
            webview.clearCache(true)
            webview.clearView()
        }
        MonitorTime.end("com/sellatia/cpa/ui/common/ShareWebActivity","method:onDestroy")
    }
}
