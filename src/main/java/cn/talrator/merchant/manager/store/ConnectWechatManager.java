/*
 * Wraps the WeChat-link requests: two POST calls that each send the stored session, one of them
 * also sending a list of ids, and a parser that turns a response body into a WechatConnectModel.
 * Replies arrive through the caller's handler, and the body can then be passed to getWechatInfo.
 */
package cn.talrator.merchant.manager.store;

import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.model.WechatConnectModel;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.Preferences;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ConnectWechatManager {

    public static void getWechatUser(AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("session", Preferences.getPreferences().getSession());
        MyHttpClient.post(HttpApi.GET_WECHAT_INFO, params, handler);
    }

    public static void updataWechatUser(List<Integer>id,AsyncHttpResponseHandler handler){
        RequestParams params = new RequestParams();
        params.put("session", Preferences.getPreferences().getSession());
        // The id list is turned into an array and sent under the key wx, together with the
        // session, in the same POST.
        params.put("wx",id.toArray());
        MyHttpClient.post(HttpApi.UPDATA_WECHAT, params, handler);
    }

    /**
     * Any exception thrown while parsing is only logged, and null is returned, so callers must
     * check for null before using the model.
     */
    public static WechatConnectModel getWechatInfo(String json){
        WechatConnectModel model=null;
        try {
            model= GsonUtil.fromJson(json,WechatConnectModel.class);
        } catch (Exception e) {
            Logs.e("ConnectWechatManager",e);
        }
        return model;
    }

}
