/*
 * Feeds MyReceiver the broadcasts the JPush SDK would send and checks how the app reacts. A
 * received order message makes the open Home screen show the new order on its first tab. An opened
 * notification starts WelcomeActivity when no task of the app is recorded, and opens the order
 * detail when a task based on HomeActivity is. push builds the intents, and started polls the
 * application for the screen the receiver starts.
 */
package cn.talrator.merchant.jpush;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;
import cn.talrator.merchant.Harness;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.activity.order.OrderInfoActivity;
import cn.talrator.merchant.activity.welcome.WelcomeActivity;
import stubserver.Shop;

import static cn.talrator.merchant.activity.order.OrderListTest.place;
import static cn.talrator.merchant.activity.order.OrderListTest.row;
import static cn.talrator.merchant.activity.order.OrderListTest.tab;
import static org.junit.Assert.assertEquals;

/** Order pushes: the intents the push SDK sends the manifest's MyReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static Intent push(String action, String extra) {
        // The JSON payload goes under EXTRA_EXTRA, the key from which the receiver reads the act,
        // id and step.
        return new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra);
    }

    /** Waits until the app starts a screen from outside one (as the receiver does); answers its intent. */
    private static Intent started(Application app) throws Exception {
        // The one-slot array lets the lambda store the intent it polls for; the wait ends on the
        // first non-null intent.
        Intent[] next = new Intent[1];
        Harness.until(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void anOrderMessageRefreshesTheNewOrdersTab() throws Exception {
        Shop shop = Harness.merchant(3, "272");
        HomeActivity home = Harness.open(HomeActivity.class);
        ListView list = tab(home, 0);
        // Waiting for the empty hint makes sure the tab's first load is over before the order
        // exists, so only the push can bring the order in.
        Harness.until(() -> Harness.texts(home).contains("暂无订单信息,点击刷新"));
        int id = place(shop, 1, "13844440001").get("id").getAsInt();
        // The order message, sent with nothing else touching the list, must make tab 0 show the
        // new order's row.
        home.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"act\":\"order\",\"id\":\"" + id + "\",\"step\":\"0\"}"));
        row(list, "13844440001");
    }

    @Test
    public void openingANotificationOpensTheOrderOrStartsTheAppWhenItIsNotRunning() throws Exception {
        Harness.merchant(3, "272");
        Harness.open(HomeActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        String order = "{\"act\":\"order\",\"id\":\"77\",\"step\":\"1\"}";

        // With no running tasks recorded, opening the notification starts WelcomeActivity rather
        // than the order.
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, order));
        assertEquals(WelcomeActivity.class.getName(), started(app).getComponent().getClassName());

        // A task whose base activity is HomeActivity marks the app as running, so the same
        // notification now opens OrderInfoActivity with id 77, parsed from the string "77".
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, HomeActivity.class);
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, order));
        Intent detail = started(app);
        assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(77, detail.getIntExtra("id", 0));
    }
}
