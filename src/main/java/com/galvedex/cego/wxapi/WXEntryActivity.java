/*
 * Receives the WeChat SDK's reply to a login authorization request and hands the returned auth
 * code to a listener that was registered beforehand. onCreate and onNewIntent pass the incoming
 * intent to the SDK, which calls back onResp. A success forwards the code, and any other outcome
 * shows a toast. A static weak reference holds the listener from setListener until the end of
 * onResp, which finishes the activity and drops the reference, so each registration serves one
 * response.
 */
package com.galvedex.cego.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galvedex.cego.R;

import java.lang.ref.WeakReference;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    /**
     * Static so a caller can register before this activity exists; weak so the listener can still
     * be collected, in which case a successful code is silently dropped.
     */
    private static WeakReference<OnWXEntryActivityListener> listenerRef;

    public interface OnWXEntryActivityListener { void onSuccess(String code); }

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // The SDK parses the intent and calls onResp or onReq on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest reply instead of the intent that created the
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (getListener() != null) {
                    // The cast assumes the reply belongs to a SendAuth login request; the code
                    // reaches only a listener that is still reachable.
                    getListener().onSuccess(((SendAuth.Resp) resp).code);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, R.string.wechat_login_fail_because_cancel, Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, R.string.wechat_login_fail_because_deny, Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            default:
                Toast.makeText(this, R.string.wechat_login_fail_because_unknown, Toast.LENGTH_LONG).show();
                break;
        }
        // Every outcome ends here, so setListener must be called again before the next login.
        finish();
        clearRef();
    }

    public static void setListener(OnWXEntryActivityListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    private OnWXEntryActivityListener getListener() {
        // Returns null both when nothing was registered and when the listener has been collected.
        if (listenerRef != null && listenerRef.get() != null) {
            return listenerRef.get();
        }
        return null;
    }

    public void clearRef() {
        if (listenerRef != null) {
            listenerRef.clear();
        }
        listenerRef = null;
    }
}
