/*
 * Signs the user in to the net disk inside a WebView and passes the resulting access token to
 * BaiduNetDiskManager. The caller launches it through newIntent with an AuthInfo extra. onCreate
 * reads that extra before initWebView runs, because the authorize URL is built from its appKey.
 * Each navigation the WebView reports is checked for an access_token parameter in the URL
 * fragment. When one appears, onAccessTokenResult parses the token and its lifetime, stores them,
 * and closes the screen.
 */
package com.sellatia.baidunetdisk

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.LogUtils
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.baidunetdisk.bean.AuthInfo
import com.sellatia.baidunetdisk.net.ApiConfig
import com.sellatia.baidunetdisk.utils.UriUtils
import kotlinx.android.synthetic.main.activity_auth.*

class AuthActivity : AppCompatActivity() {
    var authInfo: AuthInfo? = null

    companion object {
        /**
         * Starts the activity rather than returning an Intent. NEW_TASK lets a non-Activity
         * context such as the application launch it, and SINGLE_TOP reuses an instance already on
         * top.
         */
        fun newIntent(context: Context, authInfo: AuthInfo) {
            val intent = Intent(context, AuthActivity::class.java)
            intent.putExtra("authInfo", authInfo)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }

    private fun initWebView() {
        val webSetting = webview.settings
        webSetting.javaScriptEnabled = true
        webSetting.defaultTextEncodingName = "UTF-8"
        webSetting.setSupportZoom(false)
        webSetting.builtInZoomControls = true
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        // response_type=token asks for the implicit grant, so the token comes back in the redirect
        // URL's fragment instead of its query.
        webview.loadUrl("${ApiConfig.BASE_URL}oauth/2.0/authorize?scope=basic,netdisk&display=mobile&response_type=token&redirect_uri=oob&force_login=1&client_id=${authInfo!!.appKey}")
        webview.webViewClient = object : WebViewClient() {
            // The WebViewClient has two overrides: this one for the request-based callback and the
            // String one for older platform versions. Both run the same token check.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // The fragment carries the access token, so it is left out of the log
                LogUtils.wTag("luo", "shouldOverrideUrlLoading ${request.url.buildUpon().fragment(null).build()}")
                val accessToken = UriUtils.getUriFragmentParam(request.url, "access_token")
                LogUtils.wTag("luo", "access_token received: ${accessToken != null}")
                if (accessToken != null) {
                    onAccessTokenResult(request.url)
                }
                // The navigation continues normally even after a token is found, since finish()
                // only closes the activity.
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // The fragment carries the access token, so it is left out of the log
                LogUtils.wTag("luo", "shouldOverrideUrlLoading ${Uri.parse(url).buildUpon().fragment(null).build()}")
                val accessToken = UriUtils.getUriFragmentParam(Uri.parse(url), "access_token")
                LogUtils.wTag("luo", "access_token received: ${accessToken != null}")
                if (accessToken != null) {
                    onAccessTokenResult(Uri.parse(url))
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    private fun onAccessTokenResult(uri: Uri) {
        // Fallback values for when parsing fails. For example, if the fragment has
        // access_token=abc but no expires_in, the token is already assigned when the second line
        // throws, so expiresIn stays 0.
        var accessToken = ""
        var expiresIn = 0L
        try {
            accessToken = UriUtils.getUriFragmentParam(uri, "access_token")!!
            expiresIn = UriUtils.getUriFragmentParam(uri, "expires_in")!!.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The token is stored only while isAuth() reports false, so a later matching navigation
        // does not pass it to authSuccess a second time.
        if (!BaiduNetDiskManager.isAuth()) {
            BaiduNetDiskManager.authSuccess(accessToken, expiresIn)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        // Without the extra, the activity finishes before any view is wired, so initWebView never
        // dereferences a null authInfo.
        authInfo = intent.getSerializableExtra("authInfo") as AuthInfo?
        if (authInfo == null) {
            finish()
        } else {
            iv_back.setOnClickListener {
                onBackPressed()
            }
            initWebView()
            initImmersionBar()
        }
    }

    // Sets white status and navigation bars with dark icons and keeps the layout below the status
    // bar.
    fun initImmersionBar() {
        ImmersionBar.with(this)
            .reset()
            .navigationBarColor(R.color.white) //设置底部虚拟导航栏的颜色
            .statusBarColor(R.color.white) //设置状态栏的颜色
            .statusBarDarkFont(true) //修改状态栏的字体深色或者白色
            .fitsSystemWindows(true) //解决布局与状态栏重叠的问题
            .fullScreen(false)
            .autoDarkModeEnable(true) //自动状态栏和导航栏字体颜色(如果设置了相应的颜色)
            .init() //必须调用方可应用以上所配置的参数
    }
}
