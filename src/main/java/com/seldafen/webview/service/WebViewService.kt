/*
 * Base for page-command services: it holds the activity, WebView and JsCallback that a command
 * works on and reads fields from the command's JSON. It answers the page by loading a javascript:
 * URL that calls the page's Callback function with the identifier, a status and the data as quoted
 * JSON text.
 */
package com.seldafen.webview.service

import android.app.Activity
import android.text.TextUtils
import android.webkit.WebView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.seldafen.webview.bean.JsCallback

open class WebViewService(var activity: Activity, var webView: WebView, var jsCallBack: JsCallback){
    var URL: String  = "url" //push的activity通过该key接受传值


    /**
     * Example: identifier "7" with data {"code":"x"} loads
     * javascript:Callback('7','success','{\"code\":\"x\"}').
     */
    fun  jsCallbackSuccess(){
        val u ="javascript:Callback("+jsString(jsCallBack.identifier)+",'success',"+jsString(JSON.toJSONString(jsCallBack.data))+")"
        webView.loadUrl(u)
    }
    fun  jsCallbackFail(){

        val u ="javascript:Callback("+jsString(jsCallBack.identifier)+",'fail',"+jsString(JSON.toJSONString(jsCallBack.data))+")"
        webView.loadUrl(u)
    }
    fun  jsCallbackProgress(){

        val u ="javascript:Callback("+jsString(jsCallBack.identifier)+",'progress',"+jsString(JSON.toJSONString(jsCallBack.data))+")"
        webView.loadUrl(u)
    }

    private fun jsString(value: Any?): String {
        val sb = StringBuilder("'")
        for (c in value.toString()) {
            when {
                c == '\\' -> sb.append("\\\\")
                c == '\'' -> sb.append("\\'")
                c == '"' -> sb.append("\\\"")
                c < ' ' || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029' ->
                    sb.append(String.format("\\u%04x", c.toInt()))
                else -> sb.append(c)
            }
        }
        return sb.append('\'').toString()
    }

    /**
     * TextUtils.equals returns false for a missing key, so only the exact string "1" counts.
     */
    fun isThird(json: JSONObject)  =
            TextUtils.equals("1",json.getString("isThird"))

    fun isApp(json: JSONObject) = TextUtils.equals("1",json.getString("isApp"))

    fun getUrl(json: JSONObject): String? = json.getString(URL)

    fun getTn(json: JSONObject): String? = json.getString("tn")



}
