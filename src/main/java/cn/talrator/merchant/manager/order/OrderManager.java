/*
 * Sends the merchant's order requests (listing, searching, accepting, starting and completing
 * delivery, completing and cancelling) and parses the JSON replies. Each request reads the session
 * from Preferences, fills RequestParams and posts through MyHttpClient with the caller's handler,
 * so results arrive asynchronously. The status-changing calls are static and need no instance.
 * sendBroadcastToOrderChange notifies receivers registered for OrderListDefaultFragment's change
 * action.
 */
package cn.talrator.merchant.manager.order;

import android.content.Context;
import android.content.Intent;

import cn.talrator.merchant.activity.order.OrderListDefaultFragment;
import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.model.OrderInfo;
import cn.talrator.merchant.model.OrderListModel;
import cn.talrator.merchant.utils.GlobalParameter;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.Preferences;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class OrderManager {
    private Context context;
    public OrderManager(Context context) {
        this.context = context;
    }

    /**
     * The int type is converted to the server's status word by getTypeStringByTnt before posting,
     * and pages use GlobalParameter.ROWS_LIST rows.
     */
    public void getOrderListByType(int type, int offset, AsyncHttpResponseHandler handler) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        param.put("type",getTypeStringByTnt(type));
        param.put("offset",offset);
        param.put("rows",GlobalParameter.ROWS_LIST);


        MyHttpClient.post(HttpApi.GET_ORDER_LISET,param,handler);
    }

    /**
     * Uses the same endpoint as the type query but sends keywords in place of a type field.
     */
    public void getOrderListByKeyword(int offset, String keyword, AsyncHttpResponseHandler handler) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        param.put("offset",offset);
        param.put("keywords",keyword);
        param.put("rows",GlobalParameter.ROWS_LIST);

        MyHttpClient.post(HttpApi.GET_ORDER_LISET,param,handler);
    }

    public static void disposeOrderNow(int id, AsyncHttpResponseHandler handler) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        param.put("id",id);
        MyHttpClient.post(HttpApi.ORDER_ACCEPT,param,handler);
    }

    public static void startSend(int id,AsyncHttpResponseHandler handler) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        param.put("id",id);
        MyHttpClient.post(HttpApi.ORDER_START_SEND,param,handler);
    }

    /**
     * isScan decides the field name for code: qr_code when true, auth_code otherwise.
     * completeOrder applies the same rule to its own endpoint.
     */
    public static void completeSend(boolean isScan, int id, String code, AsyncHttpResponseHandler handler) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        param.put("id",id);
        if (isScan) {
            param.put("qr_code",code);
        } else {
            param.put("auth_code",code);
        }
        MyHttpClient.post(HttpApi.ORDER_COMPLETE_SEND,param,handler);
    }

    public static void completeOrder(boolean isScan, int id, String code, AsyncHttpResponseHandler handler) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        param.put("id",id);
        if (isScan) {
            param.put("qr_code",code);
        } else {
            param.put("auth_code",code);
        }
        MyHttpClient.post(HttpApi.ORDER_COMPLETE,param,handler);
    }

    /**
     * reason is forwarded as given alongside the order id.
     */
    public static void cancelOrder(int id, String reason, AsyncHttpResponseHandler handler) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        param.put("id",id);
        param.put("reason",reason);
        MyHttpClient.post(HttpApi.ORDER_CANCEL,param,handler);
    }

    public void getOrderInfoById(int id, AsyncHttpResponseHandler handler) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        param.put("id",id);
        MyHttpClient.post(HttpApi.ORDER_INFO,param,handler);
    }

    /**
     * A parse failure is logged with the method name and yields null, not an empty list, so
     * callers must null-check.
     */
    public List<OrderListModel> getListByJson(String json) {
        List<OrderListModel> list = null;
        try {
            list = GsonUtil.fromJsonArray(json,OrderListModel[].class);
        } catch (Exception e) {
            Logs.e("OrderManager","getListByJson:"+e);
        }
        return list;
    }

    /**
     * Same contract for a single object: an unparsable reply gives null.
     */
    public OrderInfo getOrderInfoByJson(String json) {
        OrderInfo info = null;
        try {
            info = GsonUtil.fromJson(json,OrderInfo.class);
        } catch (Exception e) {
            Logs.e("OrderManager","getOrderInfoByJson:"+e);
        }
        return info;
    }


    /**
     * Maps 0 to "new", 1 to "need_send", 2 to "need_complete" and 3 to "complete". Any other
     * value, e.g. 5 or -1, also yields "new", so an out-of-range type quietly requests the
     * new-order list.
     */
    private String getTypeStringByTnt(int type) {
        String typeStr ;
        switch (type) {
            case 0:
                typeStr="new";
                break;
            case 1:
                typeStr="need_send";
                break;
            case 2:
                typeStr="need_complete";
                break;
            case 3:
                typeStr="complete";
                break;
            default:
                typeStr="new";
                break;
        }
        return typeStr;
    }

    /**
     * The type string rides in the "type" extra. Delivery goes through Context.sendBroadcast, so
     * receivers run asynchronously, after this returns.
     */
    public static void sendBroadcastToOrderChange(Context context,String type) {
        Intent intent = new Intent();  //Itent就是我们要发送的内容
        intent.setAction(OrderListDefaultFragment.BROADCAST_ORDER_CHANGE);   //设置你这个广播的action，只有和这个action一样的接受者才能接收者才能接收广播
        intent.putExtra("type",type);
        context.sendBroadcast(intent);
    }

    /**
     * Sums nums over the goods, and null yields 0; e.g. items with nums 2 and 3 give 5.
     */
    public static int getGoodsNumberByList(List<OrderInfo.OrderGoodsBean> goods) {
        int number = 0;
        if (goods != null) {
            for (OrderInfo.OrderGoodsBean info:goods) {
                number=number+info.nums;
            }
        }
        return number;
    }
}
