/*
 * Shows a topic's content either as a web page in a WebView or as HTML in a FlexibleRichTextView,
 * both found in a layout inflated into this frame. setTopicContent chooses one by whether the
 * content is an http URL, shows that child and hides the other, then hands off to loadUrl or
 * loadData. Image taps in the rich text open a ShowPicDialog, and attachment taps go to
 * mOnClickListener. loadLatexData instead fills the WebView from a bundled page, passing the data
 * to its script once loading ends. Both WebView paths set text zoom from
 * MyApplication.context.topicTextScale.
 */
package com.sellatia.cpa.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.LogUtils
import com.daquexian.flexiblerichtextview.Attachment
import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.dialog.ShowPicDialog

import java.util.HashMap

@SuppressLint("AppCompatCustomView")
open class ShowTopicView : FrameLayout {
    /**
     * Inflates nothing, so a view built this way has none of the child views the other methods
     * look up.
     */
    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initView()
    }

    private fun initView() {
        // Inflated with no parent and then added, so the root view gets this frame's default
        // layout params instead of any declared in the layout.
        addView(inflate(getContext(), R.layout.view_show_topic_text_view, null))
        findViewById<FlexibleRichTextView>(R.id.textView)
                .setOnClickListener(object : FlexibleRichTextView.OnViewClickListener {
                    // Forwards to mOnClickListener with this frame as the source; the tap does
                    // nothing while it is null.
                    override fun onAttClick(attachment: Attachment?) {
                        mOnClickListener?.onClick(this@ShowTopicView)
                    }

                    override fun onImgClick(url: String) {
                        // Only a BaseActivity context supplies the fragment manager the dialog
                        // needs; in any other context an image tap is ignored.
                        if (context is BaseActivity) {
                            ShowPicDialog(url).show((context as BaseActivity).supportFragmentManager, "ShowPicDialog")
                        }
                    }

                    override fun onQuoteButtonClick(view: View?, collapsed: Boolean) {}
                })
    }


    /**
     * setOnClickListener below does not assign this field, so attachment taps reach only a
     * listener stored here directly.
     */
    var mOnClickListener: OnClickListener? = null
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        // Also registered on the rich text child, so taps landing on it reach the same listener as
        // taps on this frame.
        findViewById<FlexibleRichTextView>(R.id.textView)?.setOnClickListener(listener)
    }

    fun setTopicContent(content: String?) {
        LogUtils.vTag("ShowTopicView", "setTopicContent $content")
        // Null content leaves both children's visibility and content as they were.
        if (content == null) {
            return
        }
        // Content that StringUtils.isHttpUrl accepts is loaded as a page; anything else, HTML
        // included, goes to the rich text view.
        if (StringUtils.isHttpUrl(content)) {

            findViewById<WebView>(R.id.webview)?.visibility = View.VISIBLE
            findViewById<FlexibleRichTextView>(R.id.textView)?.visibility = View.GONE
            loadUrl(content)
        } else {

            findViewById<FlexibleRichTextView>(R.id.textView)?.visibility = View.VISIBLE
            findViewById<WebView>(R.id.webview)?.visibility = View.GONE
            // Because the rich text view is passed, loadData takes its setHtmlText branch with the
            // text unchanged.
            loadData(findViewById<FlexibleRichTextView>(R.id.textView), content)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun loadUrl(url: String) {
        val webSitting = findViewById<WebView>(R.id.webview).settings!!
        webSitting.defaultTextEncodingName = "UTF-8"
        // textZoom is a percentage, so a scale of 1.2 gives 120.
        webSitting.textZoom = (MyApplication.context.topicTextScale * 100).toInt()
        webSitting.javaScriptEnabled = true //支持js
        webSitting.loadWithOverviewMode = true
        // Uses NORMAL layout on KitKat and later and SINGLE_COLUMN on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSitting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        } else {
            webSitting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        }

        findViewById<WebView>(R.id.webview).loadUrl(url)//加载URL
    }

    /**
     * setTopicContent never calls this, and it changes neither child's visibility.
     */
    fun loadLatexData(data: String) {
        var mWebView = findViewById(R.id.webview) as WebView

        var webSetting = mWebView.settings
        webSetting.javaScriptEnabled = true
        webSetting.defaultTextEncodingName = "UTF-8"
        webSetting.setSupportZoom(false) //不支持缩放。
        webSetting.builtInZoomControls = true //显示缩放控件。
        webSetting.useWideViewPort = true //自适应屏幕
        webSetting.loadWithOverviewMode = true //适应宽度

        findViewById<WebView>(R.id.webview).loadUrl("file:///android_asset/latex/index.html")
        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {

            // Runs after every finished page load in this WebView, calling init again with the
            // same data each time.
            override fun onPageFinished(view: WebView, url: String) {//加载结束后要执行的js代码
                super.onPageFinished(view, url)
                LogUtils.vTag("luo", "onPageFinished data= $data")
                val objData = HashMap<String, String>().apply {
                    this["data"] = data
                }

                // The JSON encoding escapes quotes and backslashes, so data a"b becomes
                // init({"data":"a\"b"}) and the bundled page's init receives it intact as a string
                // field.
                var js = "init(" + JSON.toJSONString(objData) + ")"
                LogUtils.vTag("luo", "js = $js")
                findViewById<WebView>(R.id.webview)?.evaluateJavascript(js) { value ->
                }
            }
        }
    }

    /**
     * Branches on the runtime type of view; a view that is neither type is ignored. In the WebView
     * branch, each \( … \) or \[ … \] span becomes an image whose URL carries the formula, so x
     * \(a^2\) turns into x <img src="…gif.latex?\( a^2\)" />. "< img" is then closed up to "<img",
     * and newlines become <br/>.
     */
    fun loadData(view: View, title: String) {
        if (view is WebView) {
            var data = title.replace("\\(", "<img src=\"http://latex.codecogs.com/gif.latex?\\( ")
                    .replace("\\)", "\\)\" />")
                    .replace("\\[", "<img src=\"http://latex.codecogs.com/gif.latex?\\[ ")
                    .replace("\\]", "\\]\" />")
                    .replace("< img", "<img")
                    .replace("\n", "<br/>")
            view.settings?.defaultTextEncodingName = "UTF-8"
            view.settings?.textZoom = (MyApplication.context.topicTextScale * 100).toInt()

            view.settings?.javaScriptEnabled = true
            // Taken as-is, so a % or # in the topic neither decodes nor cuts off the text.
            view.loadDataWithBaseURL(null, data, "text/html; charset=UTF-8", "UTF-8", null)
        }
        // The rich text view gets the title with none of the substitutions made above.
        if (view is FlexibleRichTextView) {
            LogUtils.vTag("setHtmlText", "loadData = $title")
            view.setHtmlText(title)
        }

    }

    /**
     * Newlines are turned into <br/> first, then every backslash is doubled, so a\b followed by a
     * newline becomes a\\b<br/>.
     */
    private fun addBackslash(data: String): String {
        var data = data
        data = data.replace("\n", "<br/>")
        data = data.replace("\\", "\\\\")
        return data
    }

}
