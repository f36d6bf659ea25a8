/*
 * Reads the app's own version name from its package info; NameNotFoundException is declared for a
 * missing package.
 */
package com.seldafen.webview.util

import android.content.Context
import android.content.pm.PackageManager

object AppInfoUtil {
    @Throws(PackageManager.NameNotFoundException::class)
    fun getVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
