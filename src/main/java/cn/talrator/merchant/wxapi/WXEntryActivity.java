package cn.talrator.merchant.wxapi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * WeChat reports an authorisation here. A granted one is broadcast inside the app with the
 * request's state as the action and the code in the "code" extra (see WechatManager.callWeChat).
 */
public class WXEntryActivity extends WXPayEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(authResp.state).putExtra("code", authResp.code));
        }
        finish();
    }
}
