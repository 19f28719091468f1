/*
 * Hosts a web page in a WebView and feeds it one UserBreakDetailBean as JSON. initView reads the
 * bean from the launching intent's "data" extra and stores it in mUserBreakDetailBean. It then
 * installs the WebViewClient and finally loads the page. When the page finishes loading,
 * initWebBreakData sets the avatar and passes the serialized bean to the page's JavaScript init
 * function. Every method logs its name through LogSaveManager and starts a MonitorTime timer.
 */
package com.sellatia.cpa.ui.home.topic

import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.fastjson.JSON
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.bean.UserBreakDetailBean
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class WebBreakActivity : BaseActivity() {

    /**
     * Holds the bean read in initView so the onPageFinished callback can reach it later; each read
     * and write is logged and timed.
     */
    var mUserBreakDetailBean : UserBreakDetailBean? = null
        get()  {
        LogSaveManager.getInstance().record(Log.INFO,"/WebBreakActivity", "method:getMUserBreakDetailBean")
        MonitorTime.start()
        return field
        }
        set(value)  {
        LogSaveManager.getInstance().record(Log.INFO,"/WebBreakActivity", "method:setMUserBreakDetailBean")
       MonitorTime.start()
        field = value


            MonitorTime.end("com/sellatia/cpa/ui/home/topic/WebBreakActivity", "method:setMUserBreakDetailBean")
        }

    /**
     * Must run only after the page has loaded, since it calls a function the page defines. A null
     * bean sends nothing.
     */
    private fun initWebBreakData(mUserBreakDetailBean: UserBreakDetailBean?) {
        LogSaveManager.getInstance().record(Log.INFO,"/WebBreakActivity", "method:initWebBreakData")
       MonitorTime.start()
        if (mUserBreakDetailBean != null) {
            // Mutates the bean before serializing: the avatar becomes the current user's avatar,
            // or null when there is no user info.
            mUserBreakDetailBean.avatar = appModel.userInfo?.avatar
            // The JSON object text is inserted as a JavaScript object literal, so the script
            // becomes init({...}).
            val s = JSON.toJSONString(mUserBreakDetailBean)
            // The callback gets init's return value as a JSON string; it is only logged.
            findViewById<WebView>(R.id.webview).evaluateJavascript("init($s)", object : ValueCallback<String> {
                override fun onReceiveValue(value: String) {
                    showLog("initWebTableData init success value = $value")
                    showLog("str= \n$s")
                }

            })
        }

            MonitorTime.end("com/sellatia/cpa/ui/home/topic/WebBreakActivity", "method:initWebBreakData")
    }

    private fun initWebView() {
        LogSaveManager.getInstance().record(Log.INFO,"/WebBreakActivity", "method:initWebView")
       MonitorTime.start()
        val settings = findViewById<WebView>(R.id.webview).getSettings()
        settings.defaultTextEncodingName = "UTF-8"
        // textZoom is a percentage; toInt truncates toward zero, so a scale of 1.25 gives 125.
        settings.textZoom = (100 * appModel.topicTextScale).toInt()
        // Needed for evaluateJavascript to run the page's init function.
        settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Calling init from here guarantees the page's script exists before it is invoked.
                initWebBreakData(mUserBreakDetailBean)
            }

        }

            MonitorTime.end("com/sellatia/cpa/ui/home/topic/WebBreakActivity", "method:initWebView")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO,"/WebBreakActivity", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/home/topic/WebBreakActivity", "method:loadData")

    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/WebBreakActivity", "method:layoutId")
       MonitorTime.start()
        return R.layout.activity_break_web
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/WebBreakActivity", "method:initView")
       MonitorTime.start()
        setTitleText("闯关")
        // A missing extra casts to null, so the page loads but init is never called.
        mUserBreakDetailBean = intent.getSerializableExtra("data") as UserBreakDetailBean?
        initWebView()
        findViewById<WebView>(R.id.webview).loadUrl("https://break-h5.example/")


            MonitorTime.end("com/sellatia/cpa/ui/home/topic/WebBreakActivity", "method:initView")
    }


    companion object {
        /**
         * Starts the activity itself rather than returning an Intent; the bean travels as a
         * Serializable extra under "data".
         */
        fun newIntent(context: Context, mUserBreakDetailBean: UserBreakDetailBean) {
            val intent = Intent(context, WebBreakActivity::class.java)
            intent.putExtra("data", mUserBreakDetailBean)
            context.startActivity(intent)
        }
    }
}
