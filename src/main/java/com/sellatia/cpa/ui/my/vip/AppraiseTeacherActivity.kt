/*
 * Shows a teacher evaluation web page in a WebView and lets the page or the user close the screen.
 * The URL is built in initView from the exam type selected in appModel and the userId passed in
 * the intent. initWebView runs first so that the settings, the "cpaAndroid" script bridge and both
 * clients apply to the first load. Page progress drives the progress bar, and page failures reveal
 * the error layout, whose refresh button reloads the page. The screen closes through the close
 * button or a page event whose type is 0; the back key does nothing.
 */
package com.sellatia.cpa.ui.my.vip

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.bean.my.WebEventBean
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class AppraiseTeacherActivity : BaseActivity() {

    companion object {
        //启动当前Activity
        fun newIntent(context: Context,userId:Long) {
            // Starts the activity at once instead of returning an Intent, passing the userId under
            // the key "userId", which initView reads back.
            val intent = Intent(context, AppraiseTeacherActivity::class.java)
            intent.putExtra("userId",userId)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/AppraiseTeacherActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_appraise_teacher
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/AppraiseTeacherActivity", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/my/vip/AppraiseTeacherActivity", "method:loadData")
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/AppraiseTeacherActivity", "method:initView")
        MonitorTime.start()
        // A missing extra defaults to 0, so the page is then requested with userId=0.
        val userId = intent.getLongExtra("userId", 0)
        // Must come before loadUrl so that JavaScript, the user agent, the bridge and the clients
        // are in place for the first page.
        initWebView()
        findViewById<WebView>(R.id.webview).apply {
            // With dictCode D and userId 42 the request ends in ?examType=D&userId=42; neither
            // value is URL-encoded.
            loadUrl("https://h5.examapp.example/teacherEvaluate?examType=${appModel.selectExamType.dictCode}&userId=$userId")
        }

        findViewById<TextView>(R.id.refresh).setOnClickListener(View.OnClickListener {
            // Puts the progress bar and WebView back and hides the error layout before reloading,
            // so the next progress and finish callbacks act on visible views.
            findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.error_layout).visibility = View.GONE
            findViewById<WebView>(R.id.webview).visibility = View.VISIBLE

            findViewById<WebView>(R.id.webview).reload()
        })

        findViewById<TextView>(R.id.close).setOnClickListener(View.OnClickListener {
            finish()
        })
        MonitorTime.end("com/sellatia/cpa/ui/my/vip/AppraiseTeacherActivity", "method:initView")
    }

    inner class JsObject {
        /**
         * Page script calls this as cpaAndroid.appEvent(json). The JSON is parsed into
         * WebEventBean and only type 0 closes the activity; other types are only logged. Any
         * exception from parsing or from reading the type is caught, so the call always returns
         * normally to the page.
         */
        @JavascriptInterface
        @SuppressLint("ShowToast")
        fun appEvent(type: String) {
            try {
                val map = JSON.parseObject(type, WebEventBean::class.java)
                showLog("type = $type")
                showLog("map = $map")

                // For example, {"type":0} finishes the activity, while {"type":1} only produces
                // the two log lines.
                if(map.type == 0){
                    finish()
                }
            } catch (e: Exception) {
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        LogSaveManager.getInstance().record(Log.INFO, "/AppraiseTeacherActivity", "method:initWebView")
        MonitorTime.start()

        findViewById<WebView>(R.id.webview).settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            // The marker is appended to the default agent string with no separating space.
            userAgentString = "$userAgentString" + "EXAMAPP"
            domStorageEnabled = true
        }
        // Registered under the name the page uses, so the bridge must be added before loadUrl for
        // the first page to see it.
        findViewById<WebView>(R.id.webview).addJavascriptInterface(JsObject(), "cpaAndroid")
        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            // Returning true after loading the URL here keeps every link inside this WebView
            // instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }

            override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
                return super.shouldOverrideKeyEvent(view, event)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The page's title becomes the screen title; view is asserted non-null.
                setTitleText(view!!.title)
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }

            @SuppressLint("ResourceType")
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only failures of the main document show the error layout, so a failed image or
                // script on the page leaves it hidden.
                if (request?.isForMainFrame == true) {
                    showError()
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // A 404 from any request leaves the screen unchanged. Every other HTTP error shows
                // the error layout, including errors from subresources, because there is no
                // main-frame check here.
                if (errorResponse?.statusCode == 404) {

                } else {
                    showError()
                }
            }
        }

        findViewById<WebView>(R.id.webview).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Only updates the bar when the layout contains it.
                findViewById<ProgressBar>(R.id.progress)?.let {
                    findViewById<ProgressBar>(R.id.progress).progress = newProgress
                }
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/vip/AppraiseTeacherActivity", "method:initWebView")
    }

    private fun showError() {
        LogSaveManager.getInstance().record(Log.INFO, "/AppraiseTeacherActivity", "method:showError")
        MonitorTime.start()
        // Only reveals the error layout. The WebView and progress bar keep their state until the
        // refresh button resets them.
        findViewById<LinearLayout>(R.id.error_layout).visibility = View.VISIBLE
        MonitorTime.end("com/sellatia/cpa/ui/my/vip/AppraiseTeacherActivity", "method:showError")
    }

    // 返回键不做处理，页面通过关闭按钮或网页事件退出
    override fun onBackPressed() {
        // Because super is not called, the back key never finishes the activity.
        LogSaveManager.getInstance().record(Log.INFO, "/AppraiseTeacherActivity", "method:onBackPressed")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/my/vip/AppraiseTeacherActivity", "method:onBackPressed")
    }
}
