/*
 * Receives JPush broadcasts and dispatches on the intent action. Custom messages refresh order
 * notices, and opened notifications send the user to an order's details, the audit progress screen
 * or home. Proxy notification broadcasts pass their message text to PushMessageCenter. Other
 * actions are only logged. Everything beyond logging needs a login stored in Preferences, except
 * relaunching the app when it isn't running.
 */
package cn.talrator.merchant.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.jpush.message.JpushMessage;
import cn.talrator.merchant.jpush.message.JpushMessageManager;
import cn.talrator.merchant.push.PushMessageCenter;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.SystemUtils;

/**
 * 描述: 极光推送广播接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyJPush";

    /**
     * Overwritten on every broadcast, so it only holds the context of the latest one.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // The extras are read before the action is checked, because printBundle logs all of them
        // for every action.
        Bundle bundle = intent.getExtras();
        Logs.e(TAG + 1, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Logs.e(TAG + 2, "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Logs.e(TAG + 3, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            // Custom messages are handled without showing anything directly; only order messages
            // trigger a notice refresh.
            processCustomMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Logs.e(TAG + 4, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Logs.e(TAG + 5, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logs.e(TAG + 6, "[MyReceiver] 用户点击打开了通知");
            // Opening a notification either routes inside the running app or launches it.
            ClickMessage(context, bundle);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Logs.e(TAG + 7, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Logs.w(TAG + 8, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED_PROXY".equals(intent.getAction())) {
            Logs.i(TAG, "categories = " + intent.getCategories());
            String message = intent.getStringExtra("message");
            Logs.e(TAG, "message = " + message);
            PushMessageCenter.getInstance().parseMsgResults(message);
        } else {
            Logs.e(TAG + 9, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private String printBundle(Bundle bundle) {
        // Builds the log text key by key. Notification id and connection flag are read with their
        // typed getters, and every other extra goes through the generic get.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:1" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:2" + bundle.getBoolean(key));
            } else {
                if (JPushInterface.EXTRA_ALERT.equals(key)) {
                    System.out.println("key--->>>>   " + key + "    bundle.getString(key)-->>>    " + bundle.getString(JPushInterface.EXTRA_ALERT));
                }
                sb.append("\nkey:" + key + ", value:3   " + bundle.get(key));
            }
        }
        return sb.toString();
    }

    public static boolean isForeground = false;

    /**
     * Does nothing when logged out or when JpushMessageManager.getAct finds no message in the
     * bundle; for an order message, its step is passed on to refresh the notice.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        if (Preferences.getPreferences().getIsLogin()) {
            JpushMessage jpushMessage = JpushMessageManager.getAct(bundle);
            if (jpushMessage != null) {
                if (jpushMessage.act.equals(JpushMessageManager.ACT_OREDER)) {//订单提醒
                    JpushMessageManager.Noticerefresh(context, jpushMessage.step);
                }
            }
        }
    }

    /**
     * Routing happens only when the package process is alive and HomeActivity has a live instance.
     * Otherwise the app is started by package name and the message content is ignored.
     */
    private void ClickMessage(Context context, Bundle bundle) {
        Logs.e("context", context);
        boolean isAlive = SystemUtils.isAppAlive(context, "cn.talrator.merchant");
        Logs.e("isAlive", isAlive);
        Logs.e("isAlive", isAlive && HomeActivity.activity != null);
        if (isAlive && HomeActivity.activity != null) {
            // When the app is running but logged out, tapping the notification does nothing.
            if (Preferences.getPreferences().getIsLogin()) {
                JpushMessage jpushMessage = JpushMessageManager.getAct(bundle);
                if (jpushMessage != null) {
                    // The emptiness checks let a message with a missing act fall through to the
                    // home screen instead of matching a type.
                    if (!StringUtils.isEmpty(jpushMessage.act) && jpushMessage.act.equals(JpushMessageManager.ACT_OREDER)) {//订单提醒
                        JpushMessageManager.startOrderInfo(context, jpushMessage.id);
                    } else if (!StringUtils.isEmpty(jpushMessage.act) && jpushMessage.act.equals(JpushMessageManager.ACT_EXAMINE)) {//审核提醒
                        JpushMessageManager.startAuditProgress(context);
                    } else {
                        JpushMessageManager.startHome(context);
                    }
                }
            }
        } else {
            SystemUtils.startApp(context, "cn.talrator.merchant");
        }
    }

}
