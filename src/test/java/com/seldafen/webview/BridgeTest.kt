/*
 * Drives PushPageService through the bridge. For each navigation method it checks which activity
 * starts, with which url, and whether the calling page finishes. It also covers the thread hop in
 * postMessage, the fail answer for an unknown method, the page title in TitleWebViewActivity,
 * calls without a url, and goHome and goMine reaching the running MainActivity through
 * onNewIntent.
 */
package com.seldafen.webview

import android.content.Intent
import com.seldafen.webview.ui.activity.MainActivity
import com.seldafen.webview.ui.activity.TitleWebViewActivity
import com.seldafen.webview.ui.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun messageFromPageThreadRunsServiceMethodOnUiThread() {
        val bridge = shadowOf(main.webView).getJavascriptInterface("android") as MainActivity
        // Calls postMessage from another thread, as the WebView does, so the hop to the UI thread
        // is exercised.
        val page = Thread { bridge.postMessage("""{"service":"PushPageService","method":"push","identifier":"7","data":{"url":"https://a.example/p"}}""") }
        page.start()
        page.join()
        // Nothing has started yet, because the service waits on the main looper until idle() runs
        // it.
        assertNull(shadowOf(main).peekNextStartedActivity())
        shadowOf(main.mainLooper).idle()
        assertEquals("https://a.example/p", main.opened<WebViewActivity>().intent.getStringExtra("url"))
    }

    @Test
    fun unknownMethodAnswersFail() {
        main.post("PushPageService", "fly", """{"a":1}""")
        assertEquals(listOf("7", "fail", """{"a":1}"""), main.callback())
    }

    @Test
    fun navigationOpensThePageNamedByUrl() {
        // Each case holds the method, the flags merged into the data and the expected activity.
        // "isThird" picks TitleWebViewActivity for push, present and rmPush. goSearch ignores it,
        // and goLogin turns to TitleWebViewActivity only on "isApp".
        val cases = listOf(
            Triple("push", "{}", WebViewActivity::class.java),
            Triple("push", """{"isThird":"1"}""", TitleWebViewActivity::class.java),
            Triple("present", "{}", WebViewActivity::class.java),
            Triple("present", """{"isThird":"1"}""", TitleWebViewActivity::class.java),
            Triple("rmPush", """{"isThird":"1"}""", TitleWebViewActivity::class.java),
            Triple("goSearch", """{"isThird":"1"}""", WebViewActivity::class.java),
            Triple("goLogin", """{"isThird":"1"}""", WebViewActivity::class.java),
            Triple("goLogin", """{"isApp":"1"}""", TitleWebViewActivity::class.java))
        for ((method, flags, type) in cases) {
            val page = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
            // Puts the url first in the data; for example, {"isThird":"1"} for push becomes
            // {"url":"…/push","isThird":"1"}.
            page.post("PushPageService", method, flags.replace("{", """{"url":"https://a.example/$method","""))
            val intent = shadowOf(page).nextStartedActivity
            assertEquals(method, type.name, intent.component!!.className)
            assertEquals("https://a.example/$method", intent.getStringExtra("url"))
            // Only rmPush also finishes the page that asked.
            assertEquals(method, method == "rmPush", page.isFinishing)
        }
    }

    @Test
    fun openedPageLoadsUrlAndTitleBarShowsPageTitle() {
        main.post("PushPageService", "push", """{"url":"https://b.example/","isThird":"1"}""")
        val page = main.opened<TitleWebViewActivity>()
        assertEquals("https://b.example/", shadowOf(page.webView).lastLoadedUrl)
        // Plays the page reporting its title; the activity's setTitle puts it in the action bar.
        shadowOf(page.webView).webChromeClient.onReceivedTitle(page.webView, "Shop")
        assertEquals("Shop", page.supportActionBar!!.title)
    }

    @Test
    fun withoutUrlNothingOpensAndPageStays() {
        // All five methods that take a url are sent empty data, and none of them starts an
        // activity or finishes the page.
        for (method in listOf("push", "present", "rmPush", "goSearch", "goLogin")) main.post("PushPageService", method)
        assertNull(shadowOf(main).nextStartedActivity)
        assertFalse(main.isFinishing)
    }

    @Test
    fun popAndDissClosePage() {
        for (method in listOf("pop", "diss")) {
            val page = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
            page.post("PushPageService", method)
            assertTrue(method, page.isFinishing)
        }
    }

    @Test
    fun goHomeAndGoMineSwitchSingleTopMainPage() {
        // The activity starts on the mine page, so goHome makes a visible change first.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("fragment", "mine")).setup()
        val main = controller.get()
        assertEquals(main.getString(R.string.mine_url), shadowOf(main.webView).lastLoadedUrl)
        for ((method, page) in listOf("goHome" to R.string.home_url, "goMine" to R.string.mine_url)) {
            main.post("PushPageService", method)
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            // SINGLE_TOP sends the intent to the running MainActivity, whose onNewIntent loads the
            // other page.
            assertTrue(intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)
            // Delivers the intent by hand, as the system would for a single-top activity on top.
            controller.newIntent(intent)
            assertEquals(main.getString(page), shadowOf(main.webView).lastLoadedUrl)
        }
    }
}
