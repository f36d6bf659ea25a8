/*
 * Receives the WeChat SDK's payment result and reports success to a listener that was registered
 * beforehand through setListener. The intent that starts the activity, or that is later delivered
 * to it, is passed to the SDK, which calls onResp with an error code. ERR_OK triggers onSuccess
 * with no payload, while ERR_COMM, ERR_USER_CANCEL and all other codes each map to a short toast.
 * After any response the activity finishes and the static weak listener reference is cleared, so
 * one registration covers one payment.
 */
package com.galvedex.cego.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galvedex.cego.R;

import java.lang.ref.WeakReference;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";

    /**
     * Static so the payer can register before the SDK launches this activity; weak, so a collected
     * listener means a success goes unreported.
     */
    private static WeakReference<OnWXPayEntryActivityListener> listenerRef;

    public interface OnWXPayEntryActivityListener {
        void onSuccess();
    }

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent dispatches the payment result carried by the intent to onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return this result rather than the
        // first one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (getListener() != null) {
                    // Success carries no data; the listener only learns that payment completed.
                    getListener().onSuccess();
                }
                break;
            case BaseResp.ErrCode.ERR_COMM:
                Toast.makeText(this, R.string.wechat_pay_fail_because_fail, Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户点击取消并返回
                Toast.makeText(this, R.string.wechat_pay_fail_because_cancel, Toast.LENGTH_SHORT).show();
                break;
            // Send failure, authorization denial, unsupported requests and any unlisted code all
            // fall through to the same generic failure message.
            case BaseResp.ErrCode.ERR_SENT_FAILED://发送失败
            case BaseResp.ErrCode.ERR_AUTH_DENIED://授权失败
            case BaseResp.ErrCode.ERR_UNSUPPORT://微信不支持
            default:
                Toast.makeText(this, R.string.wechat_pay_fail_because_unknown, Toast.LENGTH_SHORT).show();
                break;
        }
        // Each result closes the activity and forgets the listener, so a new payment needs a new
        // setListener call.
        finish();
        clearRef();
    }

    public static void setListener(OnWXPayEntryActivityListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    private OnWXPayEntryActivityListener getListener() {
        if (listenerRef != null && listenerRef.get() != null) {
            return listenerRef.get();
        }
        return null;
    }

    private void clearRef() {
        // The referent is cleared only while it is alive; in either case the static field is reset
        // to null afterwards.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.clear();
        }
        listenerRef = null;
    }
}
