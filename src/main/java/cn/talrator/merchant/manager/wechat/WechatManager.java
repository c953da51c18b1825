package cn.talrator.merchant.manager.wechat;

import cn.talrator.merchant.MyApp;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WechatManager {

    /**
     * Asks WeChat for an authorisation code. WXEntryActivity receives the answer and broadcasts
     * it with state as the action and the code in the "code" extra.
     */
    public static void callWeChat(String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        MyApp.getIWXAPI().sendReq(req);
    }
}
