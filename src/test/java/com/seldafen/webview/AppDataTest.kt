/*
 * Checks InteractionDataService through the bridge: the version answer, an empty login user before
 * any save, and saved login and common data coming back unchanged in a different activity, so the
 * data outlives the page that saved it.
 */
package com.seldafen.webview

import com.alibaba.fastjson.JSON
import com.seldafen.webview.ui.activity.MainActivity
import com.seldafen.webview.ui.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDataTest {
    @Test
    fun versionAndSavedDataReachLaterPages() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The data here is a JSON null, and the call still answers success.
        main.post("InteractionDataService", "getAppSystemVersion", "null")
        assertEquals(listOf("7", "success", """{"appSystemVersion":"1.0"}"""), main.callback())
        main.post("InteractionDataService", "getLoginUserData")
        // Before any save, the login user reads back as an empty string.
        assertEquals("", JSON.parseObject(main.callback()[2]).getString("loginUser"))

        main.post("InteractionDataService", "saveLoginUserData", """{"loginUser":{"name":"Li","id":3}}""")
        // The quote, angle brackets and percent sign check that the value survives escaping into
        // the javascript: URL and decoding by callback().
        main.post("InteractionDataService", "saveCommonData", """{"commonData":{"city":"Xi'an <1%>"}}""")
        val page = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        for ((method, key, saved) in listOf(
            Triple("getLoginUserData", "loginUser", """{"name":"Li","id":3}"""),
            Triple("getCommonData", "commonData", """{"city":"Xi'an <1%>"}"""))) {
            page.post("InteractionDataService", method)
            // The values are compared as parsed JSON, so key order and spacing in the stored text
            // do not matter.
            assertEquals(JSON.parseObject(saved), JSON.parseObject(JSON.parseObject(page.callback()[2]).getString(key)))
        }
    }
}
