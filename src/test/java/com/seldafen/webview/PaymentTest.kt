/*
 * Checks PaymentService's Alipay and UnionPay paths. The Alipay SDK runs on a worker thread and
 * posts its result map to the UI thread. alipayAnswers catches that message and writes a status
 * into it before the looper handles it, so each status path runs without Alipay. UnionPay results
 * arrive through onActivityResult as a "pay_result" extra. Success opens the order's result page
 * and finishes the paying page; failures show a toast and answer fail, except an Alipay cancel,
 * which only shows its toast.
 */
package com.seldafen.webview

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Message
import com.seldafen.webview.ui.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private val page = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()

    /**
     * Waits for the result that the payment thread posts to the UI thread, puts in it the status
     * that Alipay's app or server would answer (they are absent here), and lets the UI thread take it.
     */
    private fun alipayAnswers(status: String) {
        // Polls 600 times at 50 ms, about 30 seconds, for the payment thread's message.
        for (i in 1..600) {
            @Suppress("UNCHECKED_CAST")
            (ReflectionHelpers.getField<Message?>(Looper.getMainLooper().queue, "mMessages")?.obj as? MutableMap<String, String>)?.let {
                it["resultStatus"] = status
                shadowOf(Looper.getMainLooper()).idle()
                return
            }
            Thread.sleep(50)
        }
        // Fails the test if no result is posted in time.
        fail("no payment result")
    }

    @Test
    fun alipayThroughSdkOffUiThreadWithoutAlipayServerShowsFailToast() {
        ShadowSystemClock.advanceBy(Duration.ofHours(1))
        page.post("PaymentService", "invokeAlipay", """{"orderString":"app_id=1&biz_content=%7B%7D","orderId":"42"}""")
        // No toast yet: the SDK call runs off the UI thread, so postMessage returns first.
        assertNull(ShadowToast.getLatestToast())
        // Runs the main looper after each wait until the result's toast appears.
        for (i in 1..600) {
            if (ShadowToast.getLatestToast() != null) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(page.getString(R.string.apipay_pay_fail_because_fail), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun alipay9000OpensResultPageInPlace() {
        page.post("PaymentService", "invokeAlipay", """{"orderString":"o","orderId":"42"}""")
        alipayAnswers("9000")
        assertEquals(RESULT_PAGE, page.opened<WebViewActivity>().intent.getStringExtra("url"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun alipayCancelShowsToastOnlyAndUnlistedStatusAlsoAnswersFail() {
        // 6001 shows the cancel toast and sends no callback, so lastLoadedUrl stays null and the
        // expected answer is null. The unlisted 1234 shows the unknown toast and answers fail.
        for ((status, text, answer) in listOf(Triple("6001", R.string.apipay_pay_fail_because_cancel, null),
                Triple("1234", R.string.apipay_pay_fail_because_unknown, "fail"))) {
            // Each case uses a fresh page, so lastLoadedUrl reflects only that case.
            val page = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
            page.post("PaymentService", "invokeAlipay", """{"orderString":"o","orderId":"42"}""")
            alipayAnswers(status)
            assertEquals(page.getString(text), ShadowToast.getTextOfLatestToast())
            assertEquals(answer, shadowOf(page.webView).lastLoadedUrl?.let { page.callback()[1] })
        }
    }

    @Test
    fun alipayResultForClosedPageIsDropped() {
        val controller = Robolectric.buildActivity(WebViewActivity::class.java).setup()
        controller.get().post("PaymentService", "invokeAlipay", """{"orderString":"o","orderId":"42"}""")
        // The page is destroyed before the result arrives, and the result is then dropped with no
        // toast.
        controller.pause().stop().destroy()
        alipayAnswers("6001")
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun unionpayStartsPaymentForResultAndSuccessOpensResultPageInPlace() {
        page.post("PaymentService", "invokeUnionpay", """{"tn":"T1","orderId":"42"}""")
        val payment = shadowOf(page).nextStartedActivityForResult
        assertEquals("T1", payment.intent.getStringExtra("tn"))
        // RESULT_OK with "success" reaches the page's onActivityResult, which BaseWebViewActivity
        // passes to its listener.
        shadowOf(page).receiveResult(payment.intent, Activity.RESULT_OK, Intent().putExtra("pay_result", "success"))
        assertEquals(RESULT_PAGE, page.opened<WebViewActivity>().intent.getStringExtra("url"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun unionpayFailAndCancelShowToastAndAnswerFail() {
        // Both results run on the same page. Neither one finishes it, which is checked after the
        // loop.
        for ((result, text) in listOf("fail" to R.string.uppay_pay_fail_because_unknown, "cancel" to R.string.uppay_pay_fail_because_cancel)) {
            page.post("PaymentService", "invokeUnionpay", """{"tn":"T1","orderId":"42"}""")
            val payment = shadowOf(page).nextStartedActivityForResult
            shadowOf(page).receiveResult(payment.intent, Activity.RESULT_OK, Intent().putExtra("pay_result", result))
            assertEquals(page.getString(text), ShadowToast.getTextOfLatestToast())
            assertEquals(listOf("7", "fail"), page.callback().take(2))
        }
        assertFalse(page.isFinishing)
    }

    @Test
    fun withoutTnOrOrderStringNothingStarts() {
        page.post("PaymentService", "invokeUnionpay", """{"orderId":"42"}""")
        page.post("PaymentService", "invokeAlipay", """{"orderId":"42"}""")
        // The sleep and idle give any Alipay worker time to post; still no payment starts and no
        // toast shows.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(page).nextStartedActivityForResult)
        assertNull(ShadowToast.getLatestToast())
    }

    private companion object {
        /**
         * The result page expected for orderId 42.
         */
        const val RESULT_PAGE = "https://wap.payshop.example/wap2/payment_msg_app.php?orderId=42"
    }
}
