/*
 * A WebView that opens a picture dialog when the user taps an image in the loaded page. Each of
 * the three constructors turns on JavaScript, registers an ImageJavascriptInterface under the name
 * "imgClick" and installs an internal WebViewClient. setWebViewClient is overridden so that it
 * only stores the caller's client in the client field, and the internal client forwards its
 * callbacks to that field. After every page finishes loading, setWebImageClick injects a script
 * that makes each img element call openImage with its src. The companion also offers a regex
 * helper that pulls img src values out of an HTML string.
 */
package com.sellatia.cpa.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.LogUtils
import com.sellatia.cpa.util.dialog.ShowPicDialog

import java.util.regex.Pattern

open class ImageClickWebView : WebView {

    var imageUrls: Array<String>? = null
    /**
     * Receives forwarded callbacks from the internal client; while it is null, forwarding is
     * skipped and only the internal behaviour runs.
     */
    var client: WebViewClient? = null

    constructor(context: Context) : super(context) {
        // JavaScript must be on, or the script injected in onPageFinished and the imgClick bridge
        // would do nothing.
        settings.javaScriptEnabled = true
        addJavascriptInterface(ImageJavascriptInterface(getContext()), "imgClick")
        // This calls super because the overridden setWebViewClient below only stores its argument
        // and never installs it.
        super.setWebViewClient(object : WebViewClient(){
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                client?.onPageStarted(view, url, favicon)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The forwarded client's answer is discarded and true is returned, so the WebView
                // itself never loads the requested URL.
                client?.shouldOverrideUrlLoading(view, url)
                return true
            }

            override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
                client?.shouldOverrideKeyEvent(view, event)
                // The client's answer is ignored here too; the decision comes from the base
                // WebViewClient.
                return super.shouldOverrideKeyEvent(view, event)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                client?.onPageFinished(view, url)
                // The caller's onPageFinished runs first, and then the click script is injected
                // into the page that just loaded; this happens again on every page finish.
                setWebImageClick(view, "imgClick")
            }
        })
    }

    /**
     * This constructor does the same setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        settings.javaScriptEnabled = true
        addJavascriptInterface(ImageJavascriptInterface(getContext()), "imgClick")

        super.setWebViewClient(object : WebViewClient(){
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                client?.onPageStarted(view, url, favicon)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                client?.shouldOverrideUrlLoading(view, url)
                return true
            }

            override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
                client?.shouldOverrideKeyEvent(view, event)
                return super.shouldOverrideKeyEvent(view, event)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                client?.onPageFinished(view, url)
                setWebImageClick(view, "imgClick")
            }
        })
    }

    /**
     * This constructor also does the same setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        settings.javaScriptEnabled = true
        addJavascriptInterface(ImageJavascriptInterface(getContext()), "imgClick")
        super.setWebViewClient(object : WebViewClient(){
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                client?.onPageStarted(view, url, favicon)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                client?.shouldOverrideUrlLoading(view, url)
                return true
            }

            override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
                client?.shouldOverrideKeyEvent(view, event)
                return super.shouldOverrideKeyEvent(view, event)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                client?.onPageFinished(view, url)
                setWebImageClick(view, "imgClick")
            }
        })
    }

    override fun loadData(data: String?, mimeType: String?, encoding: String?) {
        super.loadData(data, mimeType, encoding);

    }

    inner class ImageJavascriptInterface(private val context: Context) {
        @JavascriptInterface
        fun openImage(imgSrc: String?) {
            LogUtils.vTag("luo", "openImage img=$imgSrc");
            // A null src or a URL starting with the latex.codecogs.com http prefix does nothing
            // when tapped.
            if (imgSrc != null && !imgSrc.startsWith("http://latex.codecogs.com")) {
                // This local shadows the constructor parameter; both values come from the view's
                // context.
                val context = this@ImageClickWebView.context
                // The dialog needs a supportFragmentManager, so when the view's context is not an
                // AppCompatActivity the tap is silently ignored.
                if (context is AppCompatActivity) {
                    val d = ShowPicDialog(imgSrc)
                    d.show(context.supportFragmentManager, "ShowPicDialog")
                }
            }
        }
    }

    /**
     * Storing the client instead of passing it to super keeps the internal client, and with it the
     * image-click injection, in place.
     */
    override fun setWebViewClient(client: WebViewClient?) {
        this.client = client
    }

    companion object {
        //返回HTML页面里面的全部图片URL

        /**
         * 用正则表达式匹配HTML页面中IMG元素的SRC属性值，没有匹配到时返回null
         */
        fun returnImageUrlsFromHtml(htmlCode: String?): Array<String>? {

            //定义集合存放图片URL
            val imgsrcs = ArrayList<String>()

            // Group 1 is the optional opening quote and group 2 is the URL. For src="pic/a.png"
            // alt=x, group 2 stops at the closing quote and gives pic/a.png. Without quotes, as in
            // src=a.png alt=x, group 2 runs up to '>' and gives "a.png alt=x".
            val imgsrcRegex = "<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?([^'\"\n\r>]+(\\.jpg|\\.bmp|\\.eps|\\.gif|\\.mif|\\.miff|\\.png|\\.tif|\\.tiff|\\.svg|\\.wmf|\\.jpe|\\.jpeg|\\.dib|\\.ico|\\.tga|\\.cut|\\.pic|\\b)\\b)[^>]*>"
            val pattern = Pattern.compile(imgsrcRegex, Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(htmlCode)

            // Each match adds one entry in document order, and duplicates are kept.
            while (matcher.find()) {
                //由正则表达式的定义知道1或2是我们要的
                imgsrcs.add(if (matcher.group(1) != null && matcher.group(1)!!.trim { it <= ' ' }.isNotEmpty()) {
                    matcher.group(2) //有单引号或双引号
                } else {
                    // Without quotes, group 2 may contain later attributes, so only the text
                    // before the first whitespace is kept. For example, "a.png alt=x" becomes
                    // a.png.
                    matcher.group(2).split("\\s+".toRegex()).toTypedArray()[0] //没有单引号或双引号
                })
            }

            // When nothing matches, the result is null rather than an empty array.
            return if (imgsrcs.size != 0) imgsrcs.toTypedArray() else null
        }

        /**
         * WebView的代码块，js语句里面调用java方法openImage
         */
        fun setWebImageClick(view: WebView, method: String) {

            // The javascript: URL runs in the current document, so only img elements present at
            // that moment get a handler. method must equal the name passed to
            // addJavascriptInterface.
            view.loadUrl("javascript:(function(){" +
                    "var imgs=document.getElementsByTagName(\"img\");" +
                    "for(var i=0;i<imgs.length;i++){" +
                    "imgs[i].pos = i;" +
                    "imgs[i].onclick=function(){" +
                    "window." + method + ".openImage(this.src);" +
                    "}" +
                    "}" +
                    "})()")
        }
    }
}
