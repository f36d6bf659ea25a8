package com.seldafen.webview.ui.activity

/**
 * A page opened by PushPageService, loading its "url" extra.
 */
class WebViewActivity : BaseWebViewActivity()
