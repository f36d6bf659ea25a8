/*
 * Stand-in for UnionPay's payment plugin, which no registry serves. Like the plugin, startPay
 * starts the payment for a result on the given activity; nothing here pays or answers: the result
 * (a "pay_result" extra of "success", "fail" or "cancel") reaches the activity's onActivityResult
 * only from whoever delivers it, here a test.
 */
package com.unionpay

import android.app.Activity
import android.content.Intent

object UPPayAssistEx {
    const val ACTION_PAY = "com.unionpay.PAY"
    const val REQUEST_CODE = 10

    @JvmStatic
    fun startPay(activity: Activity, spId: String?, sysProvider: String?, tn: String, mode: String) {
        activity.startActivityForResult(Intent(ACTION_PAY).putExtra("tn", tn).putExtra("mode", mode), REQUEST_CODE)
    }
}
