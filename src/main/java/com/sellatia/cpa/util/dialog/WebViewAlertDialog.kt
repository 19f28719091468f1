/*
 * Alert dialog whose WebView loads the url from the constructor when the base class calls
 * initView. With the no-argument constructor, url stays null.
 */
package com.sellatia.cpa.util.dialog

import android.webkit.WebView

import com.sellatia.cpa.R

class WebViewAlertDialog : BaseAlertDialog {
    var url: String? = null

    constructor(url: String) {
        this.url = url
    }

    constructor()

    override fun initView() {
        requireView().findViewById<WebView>(R.id.webview).loadUrl(url)
    }

    override fun layoutId(): Int {
        return R.layout.dialog_web_view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
