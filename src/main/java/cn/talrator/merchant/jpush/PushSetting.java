/*
 * Sets up JPush through a lazily created singleton. Its constructor initialises the SDK, registers
 * notification styles 1 and 2, and registers a broadcast receiver. setAliasAndTags stores the
 * alias and tag in fields and posts a message. The handler then calls the SDK with a one-element
 * tag set. The result callback reposts that message a minute later on timeout, so a retry uses
 * whatever values the fields hold by then.
 */
package cn.talrator.merchant.jpush;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.talrator.merchant.R;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushSetting {

    private static final String TAG = "PushSetting";
    private Context mContext;
    private static PushSetting pushSetting;
    private String mAlias = null;
    private String mTags = null;
    /**
     * Only handler message code; anything else is just logged.
     */
    private static final int MSG_SET_ALIAS_TAGS = 1001;

    /**
     * A Handler built with no Looper argument is tied to the thread that constructs PushSetting,
     * so the SDK call runs there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS_TAGS:
                    Log.d(TAG, "Set tags in handler.");
                    // Exactly one tag is sent, whatever mTags holds.
                    Set<String> tagSet = new LinkedHashSet<String>();
                    tagSet.add(mTags);
                    JPushInterface.setAliasAndTags(mContext, mAlias, tagSet, mTagsAliasCallback);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    private final TagAliasCallback mTagsAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                // Timeout code 6002 is the only retried failure; any other non-zero code is logged
                // once and dropped.
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (JpushUtil.isConnected(mContext)) {
                        // 1000 * 60 = 60000 ms. Without a connection no retry is scheduled, and
                        // the alias stays unset until setAliasAndTags is called again.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS_TAGS, null), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };

    /**
     * The SDK is initialised and the styles registered before the receiver is registered.
     */
    private PushSetting(Context context) {
        this.mContext = context;
        init();
        registerJpushReceiver();
    }

    private void registerJpushReceiver() {
        RegistrationIDReceiver receiver = new RegistrationIDReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.jpush.android.intent.REGISTRATIO");
        mContext.registerReceiver(receiver, intentFilter);
    }

    public class RegistrationIDReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * The first caller's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static PushSetting getPushSetting(Context context) {
        if (pushSetting == null) {
            pushSetting = new PushSetting(context);
        }
        return pushSetting;
    }

    public void init() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(mContext);
        setStyleBasic();
        setStyleCustom();
    }

    /**
     * Safe to call repeatedly: each call overwrites the fields, and the handler sends the latest
     * values when it runs.
     */
    public void setAliasAndTags(String shopid, String tag) {
        mAlias = shopid;
        mTags = tag;
        Message msg = new Message();
        msg.what = MSG_SET_ALIAS_TAGS;
        mHandler.sendMessage(msg);
    }

    public void setStyleBasic() {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(mContext);
        builder.statusBarDrawable = R.mipmap.ic_launcher;   // 设置通知栏的小图标
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND;  // 设置为铃声
        // Registered as builder id 1, so pushes that select style 1 use the launcher icon,
        // auto-cancel and the default sound.
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    public void setStyleCustom() {
        // The layout and the three view ids must exist in resources; they are the slots for the
        // icon, title and text.
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(mContext, R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
        builder.layoutIconDrawable = R.mipmap.ic_launcher;
        builder.developerArg0 = "developerArg2";
        // Registered as builder id 2, selected by pushes that ask for the custom layout.
        JPushInterface.setPushNotificationBuilder(2, builder);
    }

}
