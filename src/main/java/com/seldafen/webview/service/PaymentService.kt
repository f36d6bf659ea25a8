/*
 * Starts UnionPay, Alipay or WeChat payments from order data the page put in jsCallBack.data, and
 * turns each outcome into a reply. Each method sets up its result path before launching the
 * payment: an activity-result listener, a handler fed by a worker thread, or a static WeChat
 * listener. Every success path writes the same result-page address with the page's orderId under
 * URL and calls PushPageService.rmPush. Failures show a toast and in some cases call
 * jsCallbackFail. Missing page data makes a method return without starting any payment.
 */
package com.seldafen.webview.service

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Message
import android.text.TextUtils
import android.webkit.WebView
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unionpay.UPPayAssistEx
import com.seldafen.webview.R
import com.seldafen.webview.bean.JsCallback
import com.seldafen.webview.bean.PayResult
import com.seldafen.webview.ui.activity.BaseWebViewActivity
import com.seldafen.webview.util.WeakHandler
import com.galvedex.cego.wxapi.WXPayEntryActivity

class PaymentService(activity: Activity, webView: WebView, jsCallBack: JsCallback) : WebViewService(activity, webView, jsCallBack){

    /**
     * 调起银联支付
     */
    fun invokeUnionpay() {

        // Without page data, or when getTn finds no transaction number, no listener is set and no
        // payment starts.
        jsCallBack.data?.let {data->
            //银联支付流水 后端生成
            val tn = getTn(data) ?: return
            (activity as BaseWebViewActivity).setOnActivityResultListener(object :BaseWebViewActivity.OnActivityResultListener{
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                    if (data == null) return
                    // Only success, fail and cancel are handled; a null intent or any other
                    // pay_result value leaves the page without a reply.
                    when (data.extras?.getString("pay_result")) {
                        "success" -> {
                            jsCallBack.setData(URL,"https://wap.payshop.example/wap2/payment_msg_app.php?orderId="+jsCallBack.data!!["orderId"])
                            PushPageService(activity, webView, jsCallBack).rmPush()

                        }
                        "fail" -> {
                            Toast.makeText(activity, activity.getString(R.string.uppay_pay_fail_because_unknown), Toast.LENGTH_SHORT).show()
                            jsCallbackFail()
                        }
                        "cancel" -> {
                            Toast.makeText(activity, activity.getString(R.string.uppay_pay_fail_because_cancel), Toast.LENGTH_SHORT).show()
                            jsCallbackFail()
                        }
                    }

                }

            })
            // 银联后台环境标识，"00" 为正式环境
            UPPayAssistEx.startPay(activity, null, null, tn, "00")
        }
    }

    /**
     * 调起支付宝支付
     */
     @SuppressLint("HandlerLeak")
     fun invokeAlipay() {

        jsCallBack.data?.let {data->
            //订单信息 由后端生成
            val orderString=data.getString("orderString")?: return
            // WeakHandler takes the worker thread's message and passes it to alipayHandler
            // together with the activity.
            val handler = WeakHandler(activity, ::alipayHandler)
            // payV2 waits until the payment flow ends, so it runs on its own thread and hands its
            // result map back as a message with what set to 0.
            val payRunnable = Runnable {
                val alipay = PayTask(activity)
                val result = alipay.payV2(orderString, true)
                val msg = Message()
                msg.what = 0
                msg.obj = result
                handler.sendMessage(msg)
            }

            val payThread = Thread(payRunnable)
            payThread.start()

        }
    }

     private fun alipayHandler(activity: Activity, msg:Message) {


        // Only what == 0, the code invokeAlipay sends, is handled; any other message is ignored.
        when (msg.what) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val result = PayResult(msg.obj as Map<String?, String?>)
                val resultStatus = result.resultStatus
                // Only 9000 leads to the result page. 4000, 5000, 6001, 6002, 8000 and 6004 only
                // show a toast and send no reply. Any other status shows a toast and calls
                // jsCallbackFail.
                when {
                    TextUtils.equals(resultStatus, "9000") -> {
                        jsCallBack.setData(URL,"https://wap.payshop.example/wap2/payment_msg_app.php?orderId="+jsCallBack.data!!["orderId"])
                        PushPageService(activity, webView, jsCallBack).rmPush()

                    }
                    TextUtils.equals(resultStatus, "4000") -> {
                        Toast.makeText(activity, activity.getString(R.string.apipay_pay_fail_because_fail), Toast.LENGTH_SHORT).show()
                    }
                    TextUtils.equals(resultStatus, "5000") -> {
                        Toast.makeText(activity, activity.getString(R.string.apipay_pay_fail_because_repeat), Toast.LENGTH_SHORT).show()
                    }
                    TextUtils.equals(resultStatus, "6001") -> {
                        Toast.makeText(activity, activity.getString(R.string.apipay_pay_fail_because_cancel), Toast.LENGTH_SHORT).show()
                    }
                    TextUtils.equals(resultStatus, "6002") -> {
                        Toast.makeText(activity, activity.getString(R.string.apipay_pay_fail_because_error_net), Toast.LENGTH_SHORT).show()
                    }
                    // Both equals calls are evaluated, and a match on either status picks this
                    // branch.
                    TextUtils.equals(resultStatus, "8000") or TextUtils.equals(resultStatus, "6004") -> {
                        Toast.makeText(activity, activity.getString(R.string.apipay_pay_fail_because_unknown_maybe_error_net), Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        Toast.makeText(activity, activity.getString(R.string.apipay_pay_fail_because_unknown), Toast.LENGTH_SHORT).show()
                        jsCallbackFail()
                    }
                }
            }
        }
    }

    /**
     * 微信支付
     */
    fun invokeWxPay(){
        //支付结果回调
        WXPayEntryActivity.setListener(object :WXPayEntryActivity.OnWXPayEntryActivityListener{
            // Only onSuccess is implemented here, and it does the same result-page push as the
            // UnionPay and Alipay paths.
            override fun onSuccess() {
                jsCallBack.setData(URL,"https://wap.payshop.example/wap2/payment_msg_app.php?orderId="+jsCallBack.data!!["orderId"])
                PushPageService(activity, webView, jsCallBack).rmPush()
            }

        }.also { webView.tag = it }) // held weakly there: the page's WebView keeps it until WeChat answers

        //app端获取微信支付单号唤起微信支付
        jsCallBack.data?.let {data->
            val api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID")
            // The listener above is set even when data is null, and in that case no request is
            // sent. Each field comes from the page-data key named on its line; for example,
            // prepayId comes from prepayid.
            val req = PayReq()
            req.appId=data.getString("appid")//appid
            req.partnerId=data.getString("partnerid")//商户号
            req.prepayId=data.getString("prepayid")//预支付交易会话ID
            req.packageValue=data.getString("package")//扩展字段
            req.nonceStr=data.getString("noncestr")//随机字符串
            req.timeStamp=data.getString("timestamp")//时间戳
            req.sign=data.getString("sign")//签名
            // The outcome arrives later through WXPayEntryActivity and the listener registered
            // above.
            api.sendReq(req)
        }
    }
}
