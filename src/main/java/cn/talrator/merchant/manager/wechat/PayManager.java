/*
 * Starts a WeChat payment in three steps. getWXPayParameters posts the saved session, pay type and
 * price to the recharge endpoint and passes the reply to the caller's handler.
 * getWechatPayModelByJson turns the reply JSON into a WechatPayModel. sendPay copies its signed
 * fields into a PayReq and sends it through the app-wide WeChat API object.
 */
package cn.talrator.merchant.manager.wechat;

import android.content.Context;

import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.model.WechatPayModel;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Preferences;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;

public class PayManager {

    private Context  context;

    public PayManager(Context context){
        this.context = context;
    }

    /**
     * The price goes out as the given string, unchanged, and the session is read from Preferences
     * at call time.
     */
    public void getWXPayParameters(String price, int pay_type,AsyncHttpResponseHandler handler){
        RequestParams params = new RequestParams();
        params.put("session", Preferences.getPreferences().getSession());
        params.put("pay_type",pay_type);
        params.put("price",price);
        MyHttpClient.post(HttpApi.RECHARGE_WECHAT,params,  handler);
    }

    /**
     * Every field is read from wechatPay.data, so a null model or a null data member throws before
     * any request is sent.
     */
    public static void sendPay(Context context, WechatPayModel wechatPay) {
        PayReq req = new PayReq();
        req.appId = wechatPay.data.appid;
        req.partnerId = wechatPay.data.partnerid;
        req.prepayId = wechatPay.data.prepayid;
        req.nonceStr = wechatPay.data.noncestr;
        req.timeStamp = wechatPay.data.timestamp;
        req.packageValue = wechatPay.data.packageX;
        req.sign = wechatPay.data.sign;

        MyApp.getIWXAPI().sendReq(req);
    }

    /**
     * Yields null both when parsing throws and when Gson produces nothing, so callers must check
     * the result before calling sendPay.
     */
    public static WechatPayModel getWechatPayModelByJson(String json) {
        WechatPayModel wechatPayModel = null;
        try {
            wechatPayModel = GsonUtil.fromJson(json, WechatPayModel.class);
        } catch (Exception e) {
            // 解析失败时返回 null
        }
        return wechatPayModel;
    }
}
