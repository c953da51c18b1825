// Stand-in for the JPush SDK's BasicPushNotificationBuilder: holds the notification style the app
// sets; nothing is shown, since the push stand-in delivers no notifications.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
