/*
 * Turns navigation requests from a web page into Android screen changes, using the JSON object
 * held in the shared jsCallBack. The URL-opening methods read its "url" value, mostly choose
 * TitleWebViewActivity or WebViewActivity from a "1" flag, start that activity with the URL as an
 * extra and set an enter animation. pop and diss close the current activity, while goHome and
 * goMine bring MainActivity forward. wechatLogin sends a WeChat authorization request and later
 * hands the returned code back to the page through jsCallbackSuccess.
 */
package com.seldafen.webview.service

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.seldafen.webview.R
import com.seldafen.webview.bean.JsCallback
import com.seldafen.webview.ui.activity.MainActivity
import com.seldafen.webview.ui.activity.TitleWebViewActivity
import com.seldafen.webview.ui.activity.WebViewActivity
import com.galvedex.cego.wxapi.WXEntryActivity
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class PushPageService(activity: Activity, webView: WebView, jsCallBack: JsCallback) : WebViewService(activity, webView, jsCallBack) {
    /**
     * Does nothing when data or its "url" entry is null. An isThird value of "1" opens the titled
     * page, and any other or missing value opens WebViewActivity. The right-to-left animation is
     * set right after startActivity so that it applies to this launch.
     */
    fun push() {
        jsCallBack.data?.let {
            getUrl(it)?.let {
                when {
                    isThird(jsCallBack.data!!) -> {
                        activity.startActivity<TitleWebViewActivity>(URL to it)
                        activity.overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left)
                    }
                    else -> {
                        activity.startActivity<WebViewActivity>(URL to it)
                        activity.overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left)
                    }
                }
            }
        }
    }

    /**
     * Makes the same choice as push, but finishes the current activity after starting the new one,
     * so back skips this page. If no URL is given, nothing is started or finished.
     */
    fun rmPush() {
        jsCallBack.data?.let {
            getUrl(it)?.let {
                when {
                    isThird(jsCallBack.data!!) -> {
                        activity.startActivity<TitleWebViewActivity>(URL to it)
                        activity.overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left)
                    }
                    else -> {
                        activity.startActivity<WebViewActivity>(URL to it)
                        activity.overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left)
                    }
                }
                activity.finish()
            }
        }
    }

    fun pop() {
        activity.finish()
    }

    /**
     * Makes the same choice as push but uses bottom-to-top animations, so the new page enters from
     * below.
     */
    fun present() {


        jsCallBack.data?.let {
            getUrl(it)?.let {
                when {
                    isThird(jsCallBack.data!!) -> {
                        activity.startActivity<TitleWebViewActivity>(URL to it)
                        activity.overridePendingTransition(R.anim.in_bottom_top, R.anim.out_bottom_top)
                    }
                    else -> {
                        activity.startActivity<WebViewActivity>(URL to it)
                        activity.overridePendingTransition(R.anim.in_bottom_top, R.anim.out_bottom_top)
                    }
                }
            }
        }
    }


    /**
     * Sets the top-to-bottom animations and then finishes, the closing counterpart of present.
     */
    fun diss() {
        activity.overridePendingTransition(R.anim.in_top_bottom, R.anim.out_top_bottom)
        activity.finish()
    }

    fun goHome() {
        // With FLAG_ACTIVITY_SINGLE_TOP, a MainActivity already on top receives this intent in
        // onNewIntent instead of being created again. The "fragment" extra carries "home".
        activity.startActivity(activity.intentFor<MainActivity>("fragment" to "home").apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        })
    }

    /**
     * Same as goHome, but the "fragment" extra carries "mine".
     */
    fun goMine() {
        activity.startActivity(activity.intentFor<MainActivity>("fragment" to "mine").apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        })
    }

    /**
     * Opens WebViewActivity for any URL, with no flag check.
     */
    fun goSearch() {
        jsCallBack.data?.let {
            getUrl(it)?.let {
                activity.startActivity<WebViewActivity>(URL to it)
                activity.overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left)
            }
        }
    }

    /**
     * Chooses by isApp rather than isThird. "1" opens TitleWebViewActivity, and anything else
     * opens WebViewActivity, both with bottom-to-top animations.
     */
    fun goLogin() {
        jsCallBack.data?.let {
            getUrl(it)?.let {
                when {
                    isApp(jsCallBack.data!!) -> {
                        activity.startActivity<TitleWebViewActivity>(URL to it)
                        activity.overridePendingTransition(R.anim.in_bottom_top, R.anim.out_bottom_top)
                    }
                    else -> {
                        activity.startActivity<WebViewActivity>(URL to it)
                        activity.overridePendingTransition(R.anim.in_bottom_top, R.anim.out_bottom_top)
                    }
                }
            }
        }
    }
    /**
     * On success the listener stores the returned code under "code" in the callback data. It then
     * calls the page's Callback with 'success', so the page receives the data object including
     * that code.
     */
    fun wechatLogin() {

        WXEntryActivity.setListener(object :WXEntryActivity.OnWXEntryActivityListener{
            override fun onSuccess(code: String?) {
                jsCallBack.setData("code", code)

                jsCallbackSuccess()
            }
        }.also { webView.tag = it }) // held weakly there: the page's WebView keeps it until WeChat answers
        val api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
        // The request asks for the "snsapi_userinfo" scope and carries the given state string
        // along with it.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "com.zqnk.cego"
        api.sendReq(req)
    }

}
