/*
 * Stand-in for Anko's intent helpers, which no registry serves: just the two members that the app
 * calls, building a real Intent for the activity T with the given String extras.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Strings only; Anko's takes Any?.
 */
inline fun <reified T : Activity> Context.intentFor(vararg params: Pair<String, String>): Intent =
    Intent(this, T::class.java).apply { params.forEach { (key, value) -> putExtra(key, value) } }

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, String>) =
    startActivity(intentFor<T>(*params))
