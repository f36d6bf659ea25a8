package com.seldafen.webview.bean

import com.alibaba.fastjson.JSONObject

/**
 * One call from a page: the identifier that its answer carries back to Callback, and the call's
 * data, which the service may fill with what it answers.
 */
class JsCallback(var identifier: String?, var data: JSONObject?) {
    /**
     * Creates data on first use, so a call sent without data can still answer.
     */
    fun setData(key: String, value: Any?) {
        (data ?: JSONObject().also { data = it })[key] = value
    }
}
