/*
 * Hosts a page and runs its bridge calls. postMessage is called off the UI thread, so it parses
 * the message there and then, on the UI thread, builds the named service by reflection and invokes
 * its method. Any failure on that path answers the page through WebViewService's fail callback.
 * Activity results are passed on to the one listener registered last.
 */
package com.seldafen.webview.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.alibaba.fastjson.JSON
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.seldafen.webview.R
import com.seldafen.webview.bean.JsCallback
import com.seldafen.webview.service.WebViewService

/**
 * A page in a WebView, inside a SmartRefreshLayout whose pull reloads it. The page reaches the
 * services through the JavaScript interface "android":
 * android.postMessage('{"service":"…","method":"…","identifier":"…","data":{…}}') creates
 * com.seldafen.webview.service.<service>(activity, webView, jsCallback) and calls <method>().
 */
open class BaseWebViewActivity : BaseActivity() {
    lateinit var webView: WebView
    lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Only one listener is held: setting another replaces it, and a delivered result does not
     * clear it.
     */
    private var onActivityResultListener: OnActivityResultListener? = null

    interface OnActivityResultListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    fun setOnActivityResultListener(listener: OnActivityResultListener) {
        onActivityResultListener = listener
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        webView = findViewById<WebView>(R.id.webView)!!
        refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
        // A pull reloads the page and ends the refresh at once, without waiting for the load to
        // finish.
        refreshLayout.setOnRefreshListener {
            webView.reload()
            it.finishRefresh()
        }
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(this, "android")
        // Without a "url" extra nothing loads here; MainActivity loads its own page after this
        // call returns.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    @JavascriptInterface
    fun postMessage(message: String) {
        val json = JSON.parseObject(message)
        val jsCallback = JsCallback(json.getString("identifier"), json.getJSONObject("data"))
        // Services touch views and start activities, so they run on the UI thread; BridgeTest
        // checks that nothing starts before the main looper runs.
        runOnUiThread {
            try {
                // The class must have a public (Activity, WebView, JsCallback) constructor. A
                // missing class or constructor lands in the catch, and so does an exception thrown
                // inside the method, which invoke wraps.
                val service = Class.forName("com.seldafen.webview.service." + json.getString("service"))
                    .getConstructor(Activity::class.java, WebView::class.java, JsCallback::class.java)
                    .newInstance(this, webView, jsCallback)
                // getMethod finds only public methods with no parameters. For example, "fly" on
                // PushPageService throws NoSuchMethodException, and the page gets fail with its
                // data echoed.
                service.javaClass.getMethod(json.getString("method")).invoke(service)
            } catch (e: Exception) {
                // A fresh WebViewService on the same jsCallback answers, so the page's identifier
                // still gets a reply.
                WebViewService(this, webView, jsCallback).jsCallbackFail()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onActivityResultListener?.onActivityResult(requestCode, resultCode, data)
    }
}
