/*
 * Tests the order search screen in Robolectric against a stub shop server. Each test places orders
 * through OrderListTest.place and opens OrderSearchActivity, either directly or from the Home
 * title button, then works it through its views. The search helper types a keyword and taps
 * search. The tests check the blank-keyword toast, a phone search that opens the order detail, a
 * scan started from a search row that completes that order, and that a scan result reaches only
 * the screen that launched the scanner.
 */
package cn.talrator.merchant.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dtr.zxing.activity.CaptureActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.talrator.merchant.Harness;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import stubserver.Shop;

import static cn.talrator.merchant.activity.order.OrderListTest.action;
import static cn.talrator.merchant.activity.order.OrderListTest.place;
import static cn.talrator.merchant.activity.order.OrderListTest.row;
import static cn.talrator.merchant.activity.order.OrderListTest.rows;
import static cn.talrator.merchant.activity.order.OrderListTest.tab;
import static cn.talrator.merchant.activity.order.OrderListTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Searching the shop's orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderSearchTest {

    /**
     * Types the keyword into the title box, taps the search button and returns the pull list. The
     * same list view comes back on every call, so a second search refills the list that an earlier
     * call returned.
     */
    private static ListView search(OrderSearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.edit_title_search)).setText(keyword);
        search.findViewById(R.id.title_search).performClick();
        return search.findViewById(R.id.listview_pull);
    }

    @Test
    public void findsAnOrderByPhoneAndOpensItsDetail() throws Exception {
        Shop shop = Harness.merchant(3, "272");
        // Two orders with different phones are placed so the search has something to filter out;
        // only the first phone's row may remain.
        int id = place(shop, 1, "13822220001").get("id").getAsInt();
        place(shop, 1, "13822220002");
        HomeActivity home = Harness.open(HomeActivity.class);
        // The Home title button starts the search screen, and Harness.started hands back the
        // intent it fired so Harness.open can build that activity.
        home.findViewById(R.id.title_operator).performClick();
        OrderSearchActivity search = Harness.open(Harness.started(home));

        // A single space counts as no keyword, so the search is refused with this toast.
        assertEquals("还没有输入查询关键字", toast(() -> search(search, " ")));
        ListView list = search(search, "13822220001");
        View row = row(list, "13822220001");
        // Exactly one row proves that the order for …0002 was filtered out.
        assertEquals(1, rows(list));
        list.performItemClick(row, 0, 0);
        // Clicking the row starts OrderInfoActivity with the server's id for the first order as
        // its "id" extra; the 0 is only the fallback for a missing extra.
        Intent detail = Harness.started(search);
        assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getIntExtra("id", 0));
    }

    @Test
    public void aPullBeforeASearchSaysSoAndEnds() throws Exception {
        Harness.merchant(3, "272");
        OrderSearchActivity search = Harness.open(OrderSearchActivity.class);
        ListView list = search.findViewById(R.id.listview_pull);
        // A pull before any search gets the same refusal as a blank keyword.
        assertEquals("还没有输入查询关键字", toast(() -> OrderListTest.pull(list, 300)));
        // Advancing the main looper by a second lets the refresh indicator run its course, so the
        // missing refreshing text shows that the pull ended even though nothing was fetched.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(Harness.texts(search).contains("正在刷新"));
    }

    @Test
    public void aCodeScannedFromASearchResultCompletesThatOrder() throws Exception {
        Shop shop = Harness.merchant(3, "272");
        JsonObject order = place(shop, 2, "13822220003");
        // The order is accepted on the server first, so that its row's operation button offers the
        // scan option.
        Harness.post("/index.php/api/shop/shop__order_accept", "session=" + shop.session + "&id=" + order.get("id").getAsInt());
        OrderSearchActivity search = Harness.open(OrderSearchActivity.class);
        View row = row(search(search, "13822220003"), "13822220003");
        row.findViewById(R.id.im_operation_state).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sacn).performClick();
        // The scan option has to start CaptureActivity, whose intent is kept so a result can be
        // fed back against it.
        Intent scan = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The order's auth_code is returned under CaptureActivity.TAG with RESULT_OK, just as the
        // scanner would return it, and the search screen completes the order and toasts.
        assertEquals("操作成功", toast(() -> Shadows.shadowOf(search).receiveResult(scan, OrderSearchActivity.RESULT_OK,
                new Intent().putExtra(CaptureActivity.TAG, order.get("auth_code").getAsString()))));
        // Searching again rebuilds the row from the server, so its action label shows the
        // completed state rather than the row as it was before the scan.
        assertEquals("已完成", action(row(search(search, "13822220003"), "13822220003")));
    }

    @Test
    public void onlyTheListThatOpenedTheScannerActsOnTheCode() throws Exception {
        Shop shop = Harness.merchant(3, "272");
        JsonObject order = place(shop, 2, "13822220004");
        Harness.post("/index.php/api/shop/shop__order_accept", "session=" + shop.session + "&id=" + order.get("id").getAsInt());
        HomeActivity home = Harness.open(HomeActivity.class);
        // The operation dialog is first opened from the Home list's tab 2 and then cancelled, so
        // the Home screen has been through the same flow before the search screen launches the
        // scanner.
        row(tab(home, 2), "13822220004").findViewById(R.id.im_operation_state).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        home.findViewById(R.id.title_operator).performClick();
        OrderSearchActivity search = Harness.open(Harness.started(home));
        row(search(search, "13822220004"), "13822220004").findViewById(R.id.im_operation_state).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sacn).performClick();
        Intent scan = Shadows.shadowOf(search).getNextStartedActivity();
        // Counting toasts from here lets the test see every reaction to the single scan result.
        int before = ShadowToast.shownToastCount();
        Shadows.shadowOf(search).receiveResult(scan, OrderSearchActivity.RESULT_OK,
                new Intent().putExtra(CaptureActivity.TAG, order.get("auth_code").getAsString()));
        // every request's waiting dialog closes on its answer
        Harness.until(() -> ShadowToast.shownToastCount() > before && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Exactly one more toast means only one screen acted on the code.
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }
}
