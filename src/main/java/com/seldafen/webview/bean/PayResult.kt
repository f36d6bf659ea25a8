package com.seldafen.webview.bean

/**
 * The map that Alipay's PayTask.payV2 returns.
 */
class PayResult(rawResult: Map<String?, String?>) {
    /**
     * Null when the map has no resultStatus key.
     */
    val resultStatus: String? = rawResult["resultStatus"]
}
