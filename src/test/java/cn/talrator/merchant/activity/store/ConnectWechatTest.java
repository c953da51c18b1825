/*
 * Tests the linked WeChat users screen against the stub server. Customers who order through
 * UserCentreTest.order appear as rows. A synthetic pull-down gesture reloads them, a confirmed
 * delete removes one, and a shop with no such customers shows the hint layout. names reads the
 * rows back in list order, and pullDown feeds the refresh layout its touch events.
 */
package cn.talrator.merchant.activity.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talrator.merchant.Harness;
import cn.talrator.merchant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Linked WeChat users: the shop's QR image, the list, pull to refresh, delete and the empty hint. */
@RunWith(RobolectricTestRunner.class)
public class ConnectWechatTest {

    /**
     * Joins the user names of the rows currently attached to the list, separated by spaces and
     * trimmed, e.g. "王先生 李女士"; rows that are not laid out are left out.
     */
    private static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.wechat_user_name)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    /**
     * A down at y 10, a move to y 600 after 50 ms and an up there at 100 ms, all at x 100 and
     * sharing one down time, make one long downward drag that the refresh layout takes as a pull.
     */
    private static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void listsTheCustomersRefreshesDeletesOneAfterConfirmingAndHintsWhenThereAreNone() throws Exception {
        Shop shop = Harness.merchant(3, "568");
        UserCentreTest.order(shop, "王先生", "13700000011");
        UserCentreTest.order(shop, "李女士", "13700000012");

        ConnectWechatActivity wechat = Harness.open(ConnectWechatActivity.class);
        final ListView list = wechat.findViewById(R.id.listview_wechat);
        // Rows arrive asynchronously, so the test polls for the count rather than checking at
        // once.
        Harness.until(() -> list.getChildCount() == 2);
        assertEquals("王先生 李女士", names(list));
        assertEquals(View.GONE, wechat.findViewById(R.id.layout_hint).getVisibility());
        final ImageView qr = wechat.findViewById(R.id.image_talrator_shops);
        Harness.until(() -> qr.getDrawable() != null);

        // A third ordering customer can only appear through the pull, which proves the refresh
        // reloads from the server.
        UserCentreTest.order(shop, "赵先生", "13700000013");
        pullDown(wechat.findViewById(R.id.RefreshLayout));
        Harness.until(() -> list.getChildCount() == 3);

        list.getChildAt(0).findViewById(R.id.buuton_delete_user).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定删除王先生吗?", Shadows.shadowOf(dialog).getMessage().toString());
        // The row's delete button only asks first; the positive button of the dialog that names
        // the user carries out the delete.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("删除成功", Harness.toast());
        Harness.until(() -> list.getChildCount() == 2);
        assertEquals("李女士 赵先生", names(list));
        // The stub server records the removed user's phone in unlinked, showing that the delete
        // reached it.
        assertTrue(shop.unlinked.contains("13700000011"));

        // A fresh merchant with no orders placed; its screen has no users, so the hint must turn
        // visible.
        Harness.merchant(3, "568");
        final View hint = Harness.open(ConnectWechatActivity.class).findViewById(R.id.layout_hint);
        Harness.until(() -> hint.getVisibility() == View.VISIBLE);
    }
}
