package com.seldafen.webview.ui.activity

import android.content.Intent
import android.os.Bundle
import com.seldafen.webview.R

/**
 * The launcher: shows the mine page when the "fragment" extra is "mine", else the home page.
 */
class MainActivity : BaseWebViewActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after the base onCreate, so this page replaces any page loaded from the "url"
        // extra.
        showFragment(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Set first, so later reads of intent see the new extras.
        setIntent(intent)
        showFragment(intent)
    }

    private fun showFragment(intent: Intent) {
        // A missing or any other value gives the home page.
        val page = if (intent.getStringExtra("fragment") == "mine") R.string.mine_url else R.string.home_url
        webView.loadUrl(getString(page))
    }
}
