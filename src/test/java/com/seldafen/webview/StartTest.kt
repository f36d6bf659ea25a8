/*
 * Checks that the app runs as its App class and that MainActivity loads the home url with
 * JavaScript on. The page sits in a refresh layout with a classic header and footer and a
 * transparent primary color, and a pull reloads the WebView once.
 */
package com.seldafen.webview

import android.graphics.Color
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.seldafen.webview.application.App
import com.seldafen.webview.ui.activity.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsHomePageInRefreshLayoutWhosePullReloads() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.webView.settings.javaScriptEnabled)
        println("MainActivity loaded " + shadowOf(main.webView).lastLoadedUrl)
        assertEquals(main.getString(R.string.home_url), shadowOf(main.webView).lastLoadedUrl)
        assertTrue(main.refreshLayout.refreshHeader is ClassicsHeader)
        // The layout's primary colors are read by reflection from its private field; the single
        // entry must be transparent.
        assertArrayEquals(intArrayOf(Color.TRANSPARENT), ReflectionHelpers.getField<IntArray>(main.refreshLayout, "mPrimaryColors"))
        assertTrue(main.refreshLayout.refreshFooter is ClassicsFooter)

        main.refreshLayout.autoRefresh()
        // The refresh goes through the layout's posted steps, so the main looper is advanced three
        // seconds of shadow time before reloads are counted.
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(3))
        // Exactly one reload, since the listener finishes the refresh at once.
        assertEquals(1, shadowOf(main.webView).reloadInvocations)
    }
}
