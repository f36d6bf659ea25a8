/*
 * Checks WeChat login and payment through the bridge, with the SDK factory shadowed. Each test
 * first asserts the request the service built. It then plays WeChat's reply by building the entry
 * activity and calling onResp. Last it checks what reaches the page: a success callback carrying
 * the login code, a toast for each failure, or the payment result page opened in place of the
 * paying page.
 */
package com.seldafen.webview

import android.content.Context
import com.galvedex.cego.wxapi.WXEntryActivity
import com.galvedex.cego.wxapi.WXPayEntryActivity
import com.seldafen.webview.ui.activity.WebViewActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

/**
 * Stands in for the WeChat app, which is not installed here: records each request that the app
 * sends through the SDK, and answers none. (Robolectric cannot instrument the SDK's own client.)
 */
@Implements(WXAPIFactory::class)
class ShadowWXAPIFactory {
    companion object {
        /**
         * Holds only the last request sent; each test reads it right after its own post.
         */
        var sent: BaseReq? = null

        /**
         * Replaces the SDK factory, so every IWXAPI call made by the app goes to this proxy.
         */
        @JvmStatic
        @Implementation
        fun createWXAPI(context: Context, appId: String, checkSignature: Boolean, flags: Int): IWXAPI =
            Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
                if (method.name == "sendReq") sent = args[0] as BaseReq
                // Methods returning boolean, sendReq among them, answer false; all others answer
                // null.
                if (method.returnType == Boolean::class.javaPrimitiveType) false else null
            } as IWXAPI
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWXAPIFactory::class])
class WechatTest {
    private val page = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()

    @Test
    fun loginSendsAuthRequestAndOkAnswersPageWithCode() {
        page.post("PushPageService", "wechatLogin")
        assertEquals("snsapi_userinfo", (ShadowWXAPIFactory.sent as SendAuth.Req).scope)
        // Forces a garbage collection first, so the reply can reach the page only through
        // references that survive it.
        System.gc()
        // Stands for WeChat opening the app's entry activity with its reply.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        entry.onResp(SendAuth.Resp().apply { errCode = ErrCode.ERR_OK; code = "c0de" })
        assertEquals(listOf("7", "success", """{"code":"c0de"}"""), page.callback())
        assertTrue(entry.isFinishing)
    }

    @Test
    fun loginCancelDenyAndOtherCodesShowToastOnly() {
        page.post("PushPageService", "wechatLogin")
        // Cancel, deny and any other code each show their own toast and finish the entry. The page
        // gets no callback, which is checked after the loop.
        for ((code, text) in listOf(ErrCode.ERR_USER_CANCEL to R.string.wechat_login_fail_because_cancel,
                ErrCode.ERR_AUTH_DENIED to R.string.wechat_login_fail_because_deny,
                ErrCode.ERR_SENT_FAILED to R.string.wechat_login_fail_because_unknown)) {
            val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            entry.onResp(SendAuth.Resp().apply { errCode = code })
            assertEquals(entry.getString(text), ShadowToast.getTextOfLatestToast())
            assertTrue(entry.isFinishing)
        }
        assertNull(shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun payCopiesPageFieldsAndOkOpensResultPageInPlace() {
        // Each page field maps onto one PayReq field, with "package" going to packageValue.
        page.post("PaymentService", "invokeWxPay", """{"appid":"a","partnerid":"p","prepayid":"pp","package":"Sign=WXPay",
            "noncestr":"n","timestamp":"1","sign":"s","orderId":"42"}""")
        val req = ShadowWXAPIFactory.sent as PayReq
        assertEquals(listOf("a", "p", "pp", "Sign=WXPay", "n", "1", "s"),
            listOf(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign))
        System.gc()
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        entry.onResp(PayResp().apply { errCode = ErrCode.ERR_OK })
        assertEquals("https://wap.payshop.example/wap2/payment_msg_app.php?orderId=42",
            page.opened<WebViewActivity>().intent.getStringExtra("url"))
        // Success replaces the paying page: the result page for orderId 42 opens and the page
        // finishes, as does the entry.
        assertTrue(page.isFinishing)
        assertTrue(entry.isFinishing)
    }

    @Test
    fun payFailuresShowTheirToasts() {
        // Only orderId is sent. ERR_AUTH_DENIED, like any code without its own toast, shows the
        // unknown-failure toast.
        page.post("PaymentService", "invokeWxPay", """{"orderId":"42"}""")
        for ((code, text) in listOf(ErrCode.ERR_COMM to R.string.wechat_pay_fail_because_fail,
                ErrCode.ERR_USER_CANCEL to R.string.wechat_pay_fail_because_cancel,
                ErrCode.ERR_AUTH_DENIED to R.string.wechat_pay_fail_because_unknown)) {
            val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
            entry.onResp(PayResp().apply { errCode = code })
            assertEquals(entry.getString(text), ShadowToast.getTextOfLatestToast())
        }
        // No failure opens the result page.
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
