package cn.talrator.merchant.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.talrator.merchant.MyApp;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat reports an authorisation here. A granted one is broadcast with the request's state as
 * the action and the code in the "code" extra (see WechatManager.callWeChat).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getIWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        MyApp.getIWXAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            sendBroadcast(new Intent(authResp.state).putExtra("code", authResp.code));
        }
        finish();
    }
}
