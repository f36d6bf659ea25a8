package com.seldafen.webview.ui.activity

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * A third-party page: its title bar shows the title that the page gives.
 */
class TitleWebViewActivity : BaseWebViewActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                // Called again on each new page title, so the bar follows navigation within this
                // WebView.
                setTitle(title)
            }
        }
    }
}
