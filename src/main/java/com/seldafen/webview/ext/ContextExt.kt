/*
 * Keeps string values in a private SharedPreferences file named after the app's package, and
 * returns the default for absent keys.
 */
package com.seldafen.webview.ext

import android.content.Context

private fun Context.sp() = getSharedPreferences(packageName, Context.MODE_PRIVATE)

fun Context.putSpValue(key: String, value: String) = sp().edit().putString(key, value).apply()

fun Context.getSpValue(key: String, default: String): Any = sp().getString(key, default) ?: default
