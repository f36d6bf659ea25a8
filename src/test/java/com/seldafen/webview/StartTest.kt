package com.seldafen.webview

import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.seldafen.webview.application.App
import com.seldafen.webview.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsHomePageInsideRefreshLayoutWithAppHeaderAndFooter() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.webView.settings.javaScriptEnabled)
        assertEquals(activity.getString(R.string.home_url), shadowOf(activity.webView).lastLoadedUrl)
        assertTrue(activity.refreshLayout.refreshHeader is ClassicsHeader)
        assertTrue(activity.refreshLayout.refreshFooter is ClassicsFooter)
    }
}
