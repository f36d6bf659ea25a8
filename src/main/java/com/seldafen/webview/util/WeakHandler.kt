package com.seldafen.webview.util

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * A Handler on the thread that creates it; it holds the activity weakly and hands each message to
 * handle with the activity, while the activity is alive.
 */
class WeakHandler(activity: Activity, private val handle: (Activity, Message) -> Unit) : Handler(Looper.myLooper()!!) {
    /**
     * Held weakly, so a queued message does not keep a closed activity alive.
     */
    private val activityRef = WeakReference(activity)

    override fun handleMessage(msg: Message) {
        val activity = activityRef.get() ?: return
        // An activity that is destroyed but not yet collected is skipped too.
        if (!activity.isDestroyed) handle(activity, msg)
    }
}
