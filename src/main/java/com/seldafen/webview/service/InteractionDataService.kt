/*
 * Links page calls to app info and local storage through the shared jsCallBack. Each getter puts a
 * value into jsCallBack and then reports success. Each saver reads an entry from jsCallBack.data,
 * turns it into JSON text with fastjson and stores it under a fixed key, without replying to the
 * page.
 */
package com.seldafen.webview.service

import android.app.Activity
import android.content.pm.PackageManager
import android.webkit.WebView
import com.alibaba.fastjson.JSON
import com.seldafen.webview.bean.JsCallback
import com.seldafen.webview.ext.getSpValue
import com.seldafen.webview.ext.putSpValue
import com.seldafen.webview.util.AppInfoUtil

class InteractionDataService(activity: Activity, webView: WebView, jsCallBack: JsCallback) : WebViewService(activity, webView, jsCallBack) {

    //获取APP系统版本号
    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppSystemVersion(){
        // The @Throws declares NameNotFoundException from this lookup; when it is thrown, no data
        // is set and no success is sent.
        val appSystemVersion = AppInfoUtil.getVersionName(activity)
        jsCallBack.setData("appSystemVersion", appSystemVersion)
        jsCallbackSuccess()
    }

    //保存登录用户信息
    fun saveLoginUserData(){
        val data=jsCallBack.data
        activity.putSpValue("loginUser", JSON.toJSONString(data?.get("loginUser")))

    }
    fun getLoginUserData(){
        // Returns the stored JSON text unparsed, or an empty string when nothing was saved yet, so
        // the page must parse it.
        jsCallBack.setData("loginUser", activity.getSpValue("loginUser","") as String)
        jsCallbackSuccess()
    }

    //保存通用信息
    fun saveCommonData(){
        val data=jsCallBack.data
        activity.putSpValue("commonData", JSON.toJSONString(data?.get("commonData")))

    }
    fun getCommonData(){
        jsCallBack.setData("commonData", activity.getSpValue("commonData","") as String)
        jsCallbackSuccess()
    }
}
