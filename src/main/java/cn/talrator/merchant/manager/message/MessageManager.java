/*
 * Loads pages of merchant messages, parses a page into MessageModel objects, and updates a
 * message's read or deleted flags. Each request carries the session from Preferences.
 * updataMessage is static, so list items can call it without a manager instance.
 */
package cn.talrator.merchant.manager.message;

import android.content.Context;

import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.model.MessageModel;
import cn.talrator.merchant.utils.GlobalParameter;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.Preferences;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class MessageManager{

    private Context context;

    public MessageManager(Context context) {
        this.context = context;
    }


    /**
     * 获取消息列表
     */
    public void getMessageListByNet(int offset,AsyncHttpResponseHandler hander){
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", Preferences.getPreferences().getSession());
        // Rows is fixed at 40 per request.
        requestParams.put("offset", offset);
        requestParams.put("rows", GlobalParameter.ROWS_LIST);
        MyHttpClient.post(HttpApi.GET_MESSAGE,requestParams,hander);
    }

    /**
     * 转换对象
     */
    public List<MessageModel> getListByJson(String json){
        // Stays null if parsing throws; the exception is logged with the class name as tag.
        List<MessageModel> list = null;
        try{
            list = GsonUtil.fromJsonArray(json,MessageModel[].class);
        }catch (Exception e){
            Logs.e(getClass().getSimpleName(),e);
        }
        return list;
    }


    /**
     * 更新消息状态
     */
    public static void updataMessage(int id,boolean isDelete,AsyncHttpResponseHandler hander) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", Preferences.getPreferences().getSession());
        requestParams.put("id", id);
        // Both branches send is_red 1, so every update marks the message read; isDelete only
        // switches is_del between 1 and 0.
        if(isDelete){
            requestParams.put("is_del",1);
            requestParams.put("is_red",1);
        }else {
            requestParams.put("is_del", 0);
            requestParams.put("is_red",1);
        }
        MyHttpClient.post(HttpApi.UPDATA_MESSAGE,requestParams,hander);
    }


}
