/*
 * Exercises the system-message screen under Robolectric against messages added directly to the
 * test server for a step-3 shop. The list shows the newest message first; tapping its text marks
 * it read on screen and on the server, and a long press opens a dialog whose positive button
 * deletes it. Each change is checked both in the list's rows and in the shop's news records.
 */
package cn.talrator.merchant.activity.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.talrator.merchant.Harness;
import cn.talrator.merchant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Shop;

import static org.junit.Assert.assertEquals;

/** System messages: the list, marking one read and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void tappingAnUnreadMessageMarksItReadAndALongPressDeletesIt() throws Exception {
        Shop shop = Harness.merchant(3, "568");
        // Messages are added oldest first, so the second one is at index 1 of shop.news but in the
        // list's first row.
        Harness.server().db.message(shop, "审核", "您的店铺资料已审核通过，请完善店铺设置");
        Harness.server().db.message(shop, "订单", "您有新的订单");

        MessageActivity messages = Harness.open(MessageActivity.class);
        final ListView list = messages.findViewById(R.id.listview_pull);
        Harness.until(() -> list.getChildCount() == 2);
        View newest = list.getChildAt(0);
        TextView time = newest.findViewById(R.id.text_message_time);
        TextView text = (TextView) ((ViewGroup) newest.findViewById(R.id.expand_text_view)).getChildAt(0);
        assertEquals("您有新的订单", text.getText().toString());
        // An unread message shows its time in the main_tabs colour; once tapped it shows
        // gray_auxiliary.
        int unread = messages.getResources().getColor(R.color.main_tabs);
        assertEquals(unread, time.getCurrentTextColor());

        text.performClick();
        assertEquals(messages.getResources().getColor(R.color.gray_auxiliary), time.getCurrentTextColor());
        // Only the tapped message (index 1) is marked read on the server; the other keeps 0.
        Harness.until(() -> shop.news.get(1).get("is_read").equals(1));
        assertEquals(0, shop.news.get(0).get("is_read"));

        // A long press opens a confirm dialog, and its positive button deletes the message on the
        // server and removes it from the list, leaving the older message.
        text.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.until(() -> shop.news.size() == 1 && list.getChildCount() == 1);
        assertEquals("审核", shop.news.get(0).get("type"));
    }
}
