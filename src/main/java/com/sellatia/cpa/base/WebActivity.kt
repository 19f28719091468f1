/*
 * Hosts a web page in an ImageClickWebView with a JavaScript bridge named cpaAndroid. Through the
 * bridge the page can ask for login, read the access token, share, save long-pressed images and
 * open the task screen. initView reads the title and URL extras, keeps the URL as trustedUri,
 * configures the view in initWebView and loads the page. isTrustedUrl gates both in-view
 * navigation and token injection: pages with the same scheme and host stay in the view and, on
 * each onResume while logged in, receive the token through their injectToken function.
 */
package com.sellatia.cpa.base

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.alibaba.fastjson.JSON
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.JsShareBean
import com.sellatia.cpa.mvp.bean.task.EnergyMainInfoBean
import com.sellatia.cpa.ui.common.SharePicActivity
import com.sellatia.cpa.ui.task.TaskActivity
import com.sellatia.cpa.util.BitmapUtil
import com.sellatia.cpa.util.FileUtils
import com.sellatia.cpa.util.LoginHelper
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.dialog.ShareDialog
import com.sellatia.cpa.util.share.ShareBean
import com.sellatia.cpa.widget.ImageClickWebView
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import org.simple.eventbus.Subscriber
import java.io.File

class WebActivity : BaseActivity() {
    /**
     * Title from the launching intent; while it stays empty, onPageFinished uses the loaded page's
     * title instead.
     */
    var mtitle = ""
    var injectTokenSuccess = false
    /**
     * Parsed from the url extra in initView; it is null before that or when no URL was given, and
     * isTrustedUrl then rejects every URL.
     */
    private var trustedUri: Uri? = null

    /**
     * Compares only scheme and host with trustedUri; path, query and port are ignored. Example: a
     * page opened over https on host h trusts another https path on h, but not http on h or https
     * on another host. A trusted URI with no host rejects everything.
     */
    private fun isTrustedUrl(url: String?): Boolean {
        val trusted = trustedUri ?: return false
        if (url == null || trusted.host == null) return false
        val uri = Uri.parse(url)
        return uri.scheme == trusted.scheme && uri.host == trusted.host
    }

    companion object {
        /**
         * The title given here stays in the toolbar for the whole session, because onPageFinished
         * only fills an empty title.
         */
        fun newIntent(context: Context, title: String, url: String) {
            Intent(context, WebActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("title", title)
                putExtra("url", url)
                context.startActivity(this)
            }
        }

        /**
         * Variant without a title: a null context is ignored, and the page's own title fills the
         * toolbar once it loads.
         */
        fun newIntent(context: Context?, url: String) {
            if (context == null) {
                return
            }
            Intent(context, WebActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("url", url)
                context.startActivity(this)
            }
        }
    }
    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(
                        Log.INFO,
                        "/WebActivity",
                        "method:layoutId"
                    )
                    MonitorTime.start()
        return R.layout.activity_web
    }

    override fun loadData() {

        LogSaveManager.getInstance().record(
                        Log.INFO,
                        "/WebActivity",
                        "method:loadData"
                    )
                    MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/base/WebActivity", "method:loadData")
    }

    private fun initWebView() {

        LogSaveManager.getInstance().record(
                        Log.INFO,
                        "/WebActivity",
                        "method:initWebView"
                    )
                    MonitorTime.start()
        val webSettings = findViewById<ImageClickWebView>(R.id.webview).settings
        // JavaScript must be on for the page to call the cpaAndroid bridge methods.
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true;   //将图片调整到适合webview的大小
        // Appends a fixed marker to the existing user agent with no separator, so it joins the
        // last token directly.
        webSettings.userAgentString += "ZHANLIUJIANG"
        webSettings.domStorageEnabled = true
        findViewById<ImageClickWebView>(R.id.webview).addJavascriptInterface(JsObject(), "cpaAndroid")
        findViewById<ImageClickWebView>(R.id.webview).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar hides at 100 and otherwise shows the current percentage, so each new
                // navigation makes it reappear.
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.progress_bar)?.progress = newProgress
                }
            }
        }
        findViewById<ImageClickWebView>(R.id.webview).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Only the opened page's own site loads here, beside the cpaAndroid bridge; other
                // links go to the system's browser.
                if (isTrustedUrl(url)) {
                    view?.loadUrl(url)
                } else {
                    try {
                        // If no app can handle the URL, the ActivityNotFoundException is swallowed
                        // and the tap does nothing.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                // Returning true in both branches means the view never navigates by itself;
                // trusted URLs load only through loadUrl above.
                return true
            }

            override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
                super.onScaleChanged(view, oldScale, newScale)
            }

            override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
                return super.shouldOverrideKeyEvent(view, event)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                showLog("onPageFinished  url =$url")
                // Hides the bar even if onProgressChanged never reported 100.
                findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
                // An explicit title wins; otherwise the page title fills the toolbar after each
                // finished load.
                if (StringUtils.isEmpty(mtitle)) {
                    setTitleText(view!!.title)
                }
            }
        }

        MonitorTime.end("com/sellatia/cpa/base/WebActivity", "method:initWebView")
    }



    /**
     * Android calls these bridge methods on the WebView's JavaScript thread, not the main thread.
     * Each one receives a string from the page.
     */
    inner class JsObject {
        @JavascriptInterface
        fun login(res: String) {
            showLog("JsObject login res=  $res")
            // Starts the login check only when no one is logged in; res is only logged.
            if (!appModel.isLogin()) {
                LoginHelper.newInstance(this@WebActivity).checkLogin()
            }
        }

        @JavascriptInterface
        fun getToken(res: String): String? {
            showLog("getToken")
            showLog("res =  $res")
            // Hands the current access token to the calling page; res does not affect what is
            // returned.
            return appModel.getAccessToken()
        }

        @JavascriptInterface
        fun share(res: String) {
            showLog(" share res = ")
            try {
                // res is JSON for JsShareBean. A null result returns quietly, and a malformed
                // string lands in the catch.
                val jsShareBean = JSON.parseObject(res, JsShareBean::class.java)
                if (jsShareBean == null) return
                if (jsShareBean.type == 2) {
                    // Type 2 carries an image as base64 and drops everything up to the first
                    // comma. With no comma, indexOf gives -1 and substring(0) keeps the whole
                    // string. The image data reaches SharePicActivity through the application
                    // object, not the intent.
                    var iIndex = jsShareBean.base64.indexOf(",");
                    val sub = jsShareBean.base64.substring(iIndex + 1);
                    MyApplication.getContext().shareBase64Pic = sub;
                    SharePicActivity.newIntent(this@WebActivity, true);
                } else if (jsShareBean.type == 1) {
                    // Type 1 shares a link, mapping url, title, summary and pic onto ShareBean
                    // fields shown in the dialog. Other type values do nothing.
                    val shareBean = ShareBean(1)
                    shareBean.url = jsShareBean.url
                    shareBean.title = jsShareBean.title
                    shareBean.des = jsShareBean.summary
                    shareBean.thumbUrl = jsShareBean.pic
                    val shareUrlDialog = ShareDialog(shareBean)
                    shareUrlDialog.show(supportFragmentManager, "ShareUrlDialog")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        @JavascriptInterface
        fun longPress(res: String) {
            showLog("longPress res = $res")
            // Uses the same base64 trimming as share type 2 inside execute: decode to a bitmap,
            // save it, add the file to the media store, then toast the path. Any failure is
            // printed and no toast appears.
            execute {
                try {
                    val jsShareBean = JSON.parseObject(res, JsShareBean::class.java)
                    if (jsShareBean == null) return@execute
                    val iIndex = jsShareBean.base64.indexOf(",");
                    val sub = jsShareBean.base64.substring(iIndex + 1);
                    val bmp: Bitmap? = BitmapUtil.base64ToBitmap(sub)
                    val s = FileUtils.saveBitmapToSDCard(this@WebActivity, bmp);
                    FileUtils.saveToMediaStore(this@WebActivity, File(s));
                    showToast("图片保存在 $s")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * 去做刻意赚能量
         */
        @JavascriptInterface()
        fun goEnergyPage(res: String) {
            // Opens TaskActivity only when checkLogin() passes; res is not read.
            if (checkLogin()) {
                intentTo(TaskActivity::class.java);
            }
        }
    }

    override fun initView() {

        LogSaveManager.getInstance().record(
                        Log.INFO,
                        "/WebActivity",
                        "method:initView"
                    )
                    MonitorTime.start()
        try {
            // Any failure reading the title is swallowed, and mtitle keeps its empty default.
            mtitle = intent.getStringExtra("title")
        } catch (e: Exception) {
        }
        val url = intent.getStringExtra("url");
        // trustedUri is set before initWebView and the first loadUrl, so the first navigation
        // checks already see it. With no url extra it stays null: every link opens outside the app
        // and injectToken never runs its script.
        trustedUri = if (url != null) Uri.parse(url) else null
        if (mtitle != null) {
            setTitleText(mtitle)
        }
        initWebView()
        findViewById<ImageClickWebView>(R.id.webview).loadUrl(url)
        showLog("url = $url")
        MonitorTime.end("com/sellatia/cpa/base/WebActivity", "method:initView")
    }

    fun injectToken() {

        LogSaveManager.getInstance().record(
                        Log.INFO,
                        "/WebActivity",
                        "method:injectToken"
                    )
                    MonitorTime.start()
        showLog("injectToken")
        // Both checks use the page currently shown, so after navigating to another host the token
        // is not sent. This runs from onResume, so it repeats each time the screen comes back to
        // the foreground.
        if (appModel.isLogin() && isTrustedUrl(findViewById<ImageClickWebView>(R.id.webview)?.url)) {
            val accessToken = appModel.getAccessToken()
            if (!StringUtils.isEmpty(accessToken)) {

                // The token is placed between single quotes in the script text and passed to the
                // page's global injectToken function. The callback only logs the returned value.
                findViewById<ImageClickWebView>(R.id.webview)?.evaluateJavascript("injectToken('" + accessToken + "')"
                ) { value ->
                    showLog("injectToken  success value=$value")
                }
            }
        }
        MonitorTime.end("com/sellatia/cpa/base/WebActivity", "method:injectToken")
    }

    override fun onBackPressed() {

        LogSaveManager.getInstance().record(
                        Log.INFO,
                        "/WebActivity",
                        "method:onBackPressed"
                    )
                    MonitorTime.start()
        // Back walks the web view's history first; the activity closes only when no history is
        // left.
        if (findViewById<ImageClickWebView>(R.id.webview) != null && findViewById<ImageClickWebView>(R.id.webview).canGoBack()) {
            findViewById<ImageClickWebView>(R.id.webview).goBack()
        } else {
            super.onBackPressed()
        }
        MonitorTime.end("com/sellatia/cpa/base/WebActivity", "method:onBackPressed")
    }

    override fun onDestroy() {

        LogSaveManager.getInstance().record(
                        Log.INFO,
                        "/WebActivity",
                        "method:onDestroy"
                    )
                    MonitorTime.start()
        super.onDestroy()
        // Runs after super.onDestroy and clears the cache, including disk files, and the shown
        // content.
        if (findViewById<ImageClickWebView>(R.id.webview) != null) {
            findViewById<ImageClickWebView>(R.id.webview).clearCache(true)
            findViewById<ImageClickWebView>(R.id.webview).clearView()
        }
        MonitorTime.end("com/sellatia/cpa/base/WebActivity", "method:onDestroy")
    }

    override fun onResume() {
        LogSaveManager.getInstance().record(
                        Log.INFO,
                        "/WebActivity",
                        "method:onResume"
                    )
                    MonitorTime.start()
        super.onResume()
        injectToken()
        MonitorTime.end("com/sellatia/cpa/base/WebActivity", "method:onResume")
    }

    /**
     * The event bus calls this when an event tagged add_energy_success is posted, and the view
     * then reloads its current page.
     */
    @Subscriber(tag = "add_energy_success")
    fun addEnergySuccess(event: EnergyMainInfoBean.Energy) {

        LogSaveManager.getInstance().record(
                        Log.INFO,
                        "/WebActivity",
                        "method:addEnergySuccess"
                    )
                    MonitorTime.start()
        showLog("addEnergySuccess reload");
        findViewById<ImageClickWebView>(R.id.webview)?.reload();
        MonitorTime.end("com/sellatia/cpa/base/WebActivity", "method:addEnergySuccess")
    }
}
