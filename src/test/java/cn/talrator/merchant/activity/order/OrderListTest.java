/*
 * Robolectric tests of the home screen's order tabs, run against the server reached through
 * Harness. place creates an order through the customer path, and OrderInfoTest uses it too. tab
 * switches the order pager and answers the page's pull list, row polls that list for a row by
 * phone number, and toast runs an action and answers the toast it brings. The tests move an order
 * through new, need_send, need_complete and complete, and check refusals, the empty and load-more
 * states, restored fragments, and that destroyed screens leave no receivers.
 */
package cn.talrator.merchant.activity.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.talrator.merchant.Harness;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import stubserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The order tabs and the actions on an order's row, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    private static final String API = "/index.php/api/shop/";

    /** A customer orders two of a new goods of the shop (5.00 each); answers {id, auth_code}. */
    public static JsonObject place(Shop shop, int sendType, String phone) throws Exception {
        // Each call adds one more goods named 苹果; the order uses the id of the first entry the
        // goods list answers.
        Harness.post(API + "shop__goods_insert", "session=" + shop.session + "&name=苹果&price=5.00&unit=斤");
        int goods = JsonParser.parseString(Harness.post(API + "shop__goods_list", "session=" + shop.session))
                .getAsJsonObject().getAsJsonArray("re_result").get(0).getAsJsonObject().get("id").getAsInt();
        // goods=<id>:2 orders two units, 10.00 in all. The answer's re_result holds the order's id
        // and auth_code.
        return JsonParser.parseString(Harness.post("/customer/order", "shop_id=" + shop.id + "&name=张三&phone=" + phone
                + "&address=1号楼&send_type=" + sendType + "&goods=" + goods + ":2")).getAsJsonObject().getAsJsonObject("re_result");
    }

    /** Taps order tab i (0 new, 1 need_send, 2 need_complete, 3 complete); answers its list. */
    public static ListView tab(HomeActivity home, int i) throws Exception {
        // Keeps the last OrderHomeFragment the manager lists, or null if there is none.
        Fragment order = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            order = f instanceof OrderHomeFragment ? f : order;
        }
        return tab(order, i);
    }

    /** The same on the tabs of this order home. */
    static ListView tab(Fragment order, int i) throws Exception {
        View view = order.getView();
        FragmentManager pages = order.getChildFragmentManager();
        ((ViewGroup) view.findViewById(R.id.indicator_order)).getChildAt(i).performClick();
        assertEquals(i, ((ViewPager) view.findViewById(R.id.order_viewpager)).getCurrentItem());
        // FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
        // id>:<position>, so polling for this tag waits until page i has been created.
        String tag = "android:switcher:" + R.id.order_viewpager + ":" + i;
        Harness.until(() -> pages.findFragmentByTag(tag) != null);
        return pages.findFragmentByTag(tag).getView().findViewById(R.id.listview_pull);
    }

    /** Waits until the list shows a row with this text; answers the row. */
    public static View row(ListView list, String text) throws Exception {
        View[] found = new View[1];
        Harness.until(() -> {
            // Only rows currently laid out as children are searched, and the last match wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                View tel = list.getChildAt(i).findViewById(R.id.oder_contacts_tel);
                if (tel != null && ((TextView) tel).getText().toString().equals(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static int rows(ListView list) {
        // The adapter counts one item more than there are order rows, so an empty tab gives 0 and
        // a tab with one order gives 1.
        return list.getAdapter().getCount() - 1;
    }

    /**
     * Lets a lambda passed to toast throw checked exceptions.
     */
    public interface Act {
        void run() throws Exception;
    }

    /** Does the act and waits for the toast it brings; answers its text. */
    public static String toast(Act act) throws Exception {
        // Counting toasts before the act lets a toast with the same text as an earlier one still
        // be seen as new.
        int before = ShadowToast.shownToastCount();
        act.run();
        Harness.until(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Enters a confirmation code into the latest dialog's edit_code1 field and confirms it.
     */
    static void typeCode(String code) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_code1)).setText(code);
        dialog.findViewById(R.id.dialog_ok).performClick();
    }

    static String action(View row) {
        return ((TextView) row.findViewById(R.id.im_operation_state)).getText().toString();
    }

    @Test
    public void deliveryMovesThroughTheTabsAndCompletesOnlyWithItsCode() throws Exception {
        Shop shop = Harness.merchant(3, "272");
        JsonObject order = place(shop, 1, "13811110001");
        HomeActivity home = Harness.open(HomeActivity.class);

        View row = row(tab(home, 0), "13811110001");
        // A new order's action is 立即处理; confirming it moves the order off tab 0.
        assertEquals("立即处理", action(row));
        row.findViewById(R.id.im_operation_state).performClick();
        assertEquals("操作成功", toast(OrderListTest::confirm));
        assertEquals(0, rows(tab(home, 0)));

        row = row(tab(home, 1), "13811110001");
        assertEquals("开始配送", action(row));
        row.findViewById(R.id.im_operation_state).performClick();
        assertEquals("操作成功", toast(OrderListTest::confirm));
        assertEquals(0, rows(tab(home, 1)));

        row = row(tab(home, 2), "13811110001");
        assertEquals("完成配送", action(row));
        row.findViewById(R.id.im_operation_state).performClick();
        // A five-digit code is refused, and the dialog stays open for another try.
        assertEquals("请输入正确的确认码", toast(() -> typeCode("12345")));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A well-formed code that differs from the real one: 000000, or 111111 when the real code
        // is 000000.
        String wrong = order.get("auth_code").getAsString().equals("000000") ? "111111" : "000000";
        assertEquals("确认码错误", toast(() -> typeCode(wrong)));
        // The refused order stays on tab 2.
        assertEquals(1, rows(tab(home, 2)));

        row.findViewById(R.id.im_operation_state).performClick();
        assertEquals("操作成功", toast(() -> typeCode(order.get("auth_code").getAsString())));
        assertEquals("已完成", action(row(tab(home, 3), "13811110001")));
        assertEquals(0, rows(tab(home, 2)));
        // Completion credits 2 × 5.00 = 10.00 to the shop's balance.
        assertEquals(10.0, shop.balance, 0.001);
    }

    @Test
    public void pickupOrderCompletesWithTheScannedCodeAndTheCustomerCanBeCalled() throws Exception {
        Shop shop = Harness.merchant(3, "272");
        JsonObject order = place(shop, 2, "13811110002");
        // Once accepted through the API, the pickup order shows on tab 2, need_complete.
        Harness.post(API + "shop__order_accept", "session=" + shop.session + "&id=" + order.get("id").getAsInt());
        HomeActivity home = Harness.open(HomeActivity.class);

        View row = row(tab(home, 2), "13811110002");
        row.findViewById(R.id.im_call).performClick();
        // The call button first asks, showing the number.
        assertEquals("是否拨打：13811110002", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // Confirming starts ACTION_CALL with a tel: URI.
        Intent call = Harness.started(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13811110002", call.getDataString());

        assertEquals("完成订单", action(row));
        row.findViewById(R.id.im_operation_state).performClick();
        // The code dialog's scan button starts the capture screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sacn).performClick();
        Intent scan = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scan result carries the auth code under CaptureActivity.TAG, which completes the
        // order.
        assertEquals("操作成功", toast(() -> Shadows.shadowOf(home).receiveResult(scan, HomeActivity.RESULT_OK,
                new Intent().putExtra(CaptureActivity.TAG, order.get("auth_code").getAsString()))));
        assertEquals("已完成", action(row(tab(home, 3), "13811110002")));
    }

    @Test
    public void emptyTabSaysSoAndReloadsOnATapOrAPullDownAndPullUpSaysAllLoaded() throws Exception {
        Shop shop = Harness.merchant(3, "272");
        HomeActivity home = Harness.open(HomeActivity.class);
        ListView list = tab(home, 0);
        // The error layout is found from the list's grandparent.
        View empty = ((View) list.getParent().getParent()).findViewById(R.id.errorlayout);
        Harness.until(() -> Harness.texts(home).contains("暂无订单信息,点击刷新"));

        place(shop, 1, "13811110003");
        // a tap on the empty layout: reload
        empty.performClick();
        row(list, "13811110003");
        place(shop, 1, "13811110004");
        // a pull down: reload
        pull(list, 300);
        row(list, "13811110004");
        // Lets the pull-down's refresh settle before the pull up.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // scrolled to the end, a pull up: load more, with nothing left
        int before = ShadowToast.shownToastCount();
        // Scrolls to the last item and waits until it is visible before pulling up.
        list.setSelection(list.getCount() - 1);
        Harness.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        pull(list, -300);
        // a load-more shows its rows 550 ms after the answer
        Harness.until(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowToast.shownToastCount() > before;
        });
        assertEquals("已全部加载", ShadowToast.getTextOfLatestToast());
        // Still two order rows, since the load-more added none.
        assertEquals(2, rows(list));
    }

    @Test
    public void anActionTheServerRefusesLeavesTheRowWithTheServersMessage() throws Exception {
        Shop shop = Harness.merchant(3, "272");
        int id = place(shop, 1, "13811110005").get("id").getAsInt();
        HomeActivity home = Harness.open(HomeActivity.class);
        View row = row(tab(home, 0), "13811110005");
        // accepted meanwhile elsewhere
        Harness.post(API + "shop__order_accept", "session=" + shop.session + "&id=" + id);
        row.findViewById(R.id.im_operation_state).performClick();
        // The server's refusal text is shown as the toast.
        assertEquals("该订单不是新订单，不能接单", toast(OrderListTest::confirm));
        // The row stays on tab 0.
        assertEquals(1, rows(tab(home, 0)));
    }

    @Test
    public void aRestoredHomeShowsEachTabsOwnOrders() throws Exception {
        Shop shop = Harness.merchant(3, "272");
        int id = place(shop, 1, "13811110006").get("id").getAsInt();
        Harness.post(API + "shop__order_accept", "session=" + shop.session + "&id=" + id);
        // setup runs the activity through create, start and resume, so that recreate can later
        // save and restore it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        row(tab(home.get(), 1), "13811110006");
        // the restored order home (and the one the home adds anew)
        for (Fragment f : home.recreate().get().getSupportFragmentManager().getFragments()) {
            // Each order home must show the accepted order on tab 1, need_send.
            if (f instanceof OrderHomeFragment) row(tab(f, 1), "13811110006");
        }
        // every page's list has answered before the next test
        Harness.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void closedOrderScreensLeaveNoReceivers() throws Exception {
        Harness.merchant(3, "272");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        tab(home.get(), 3);
        // Waits until no shown dialog is still showing before the screens are destroyed.
        Harness.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // The search screen is created and destroyed on its own.
        Robolectric.buildActivity(OrderSearchActivity.class).setup().destroy();
        home.destroy();
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // After both destroys, no receiver is left for either action.
        assertFalse(app.hasReceiverForIntent(new Intent("order_data_ok")));
        assertFalse(app.hasReceiverForIntent(new Intent("order_data_change")));
    }

    /**
     * Sends a finger drag to the list's parent: a down at (100, 400), ten moves 10 ms apart, each
     * dy/10 further, then an up at 400 + dy, 120 ms after the down. With dy 300 the moves reach
     * 430, 460 … 700, a pull down; a negative dy pulls up.
     */
    static void pull(ListView list, int dy) throws Exception {
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 10; i++) {
            // dy * i is multiplied before dividing by 10, so with dy 300 every step is exactly 30
            // pixels.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 400 + dy * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }
}
