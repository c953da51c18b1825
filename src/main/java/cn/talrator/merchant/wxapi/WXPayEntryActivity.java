/*
 * Receives WeChat's callback intent and passes it to the shared IWXAPI, which reports the response
 * to onResp. A success becomes an in-app broadcast and anything else becomes a short toast, and
 * the activity then closes itself. WXEntryActivity reuses this onCreate.
 */
package cn.talrator.merchant.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.utils.ToastUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat reports a payment's result here. A paid one is broadcast inside the app as "WECHAT_PAY",
 * which MoneyTopupActivity waits for.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getIWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 is the SDK's success code; any other value gets the toast instead.
        if (resp.errCode == 0) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("WECHAT_PAY"));
        } else {
            ToastUtils.makeTextShort("支付未完成");
        }
        finish();
    }
}
