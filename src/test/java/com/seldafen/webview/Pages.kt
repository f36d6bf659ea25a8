package com.seldafen.webview

import android.app.Activity
import com.seldafen.webview.ui.activity.BaseWebViewActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Posts a message as the page would, through the "android" interface, on the UI thread, which runs it at once. */
fun BaseWebViewActivity.post(service: String, method: String, data: String = "{}") {
    // The registered interface object is the activity itself.
    val bridge = shadowOf(webView).getJavascriptInterface("android") as BaseWebViewActivity
    // data is inserted as raw JSON text, so callers may pass "null" or any JSON value.
    bridge.postMessage("""{"service":"$service","method":"$method","identifier":"7","data":$data}""")
}

/** The identifier, status and data of the last Callback that the page got, read back from their JavaScript strings. */
fun BaseWebViewActivity.callback(): List<String> {
    val call = Regex("""javascript:Callback\('(.*)','(.*)','(.*)'\)""").matchEntire(shadowOf(webView).lastLoadedUrl)!!
    val escape = Regex("""\\(u(\p{XDigit}{4})|.)""")
    return call.groupValues.drop(1).map { value ->
        escape.replace(value) { if (it.groupValues[2].isEmpty()) it.groupValues[1] else it.groupValues[2].toInt(16).toChar().toString() }
    }
}

/** Starts the activity that this one started last, which must be a T. */
inline fun <reified T : Activity> Activity.opened(): T {
    // Takes the intent off the shadow's record; with nothing started, the next line throws.
    val intent = shadowOf(this).nextStartedActivity
    assertEquals(T::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}
