/*
 * Tests the Home "me" tab. Its shop name, today's order count and turnover come from the stub
 * server, and its buttons start the message, settings and store settings screens. order, which
 * ConnectWechatTest also uses, creates a goods item and places a customer order for four of it.
 * While the store is not yet complete, the WeChat button shows a prompt instead of starting a
 * screen.
 */
package cn.talrator.merchant.activity.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import cn.talrator.merchant.Harness;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.activity.message.MessageActivity;
import cn.talrator.merchant.activity.store.data.SetStoreDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The user centre (the Home "me" tab): the shop's figures and where its buttons lead. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * Posts to a shop API endpoint with the shop's session in front of the given form.
     */
    private static String api(Shop shop, String endpoint, String form) throws Exception {
        return Harness.post("/index.php/api/shop/" + endpoint, "session=" + shop.session + "&" + form);
    }

    /** A customer's order of shop's goods, placed at the server's customer endpoint: {id, auth_code}. */
    static String[] order(Shop shop, String name, String phone) throws Exception {
        // Every call inserts another goods item, so a shop that orders several times lists several
        // goods.
        api(shop, "shop__goods_insert", "name=矿泉水&price=2.50&unit=瓶&status=1");
        // The greedy leading .* makes the regex capture the last "id" number in the list response,
        // so with several goods the one listed last is used; if nothing matches, replaceAll leaves
        // the whole response unchanged.
        String goods = api(shop, "shop__goods_list", "offset=0&rows=40").replaceAll("(?s).*\"id\":(\\d+).*", "$1");
        // ":4" orders four units, so 4 × 2.50 gives the 10.00 turnover expected below.
        String order = Harness.post("/customer/order", "shop_id=" + shop.id + "&name=" + name + "&phone=" + phone + "&send_type=2&goods=" + goods + ":4");
        // Returns {order id, auth_code}, both cut from the order response with the same last-match
        // regexes.
        return new String[]{order.replaceAll("(?s).*\"id\":(\\d+).*", "$1"), order.replaceAll("(?s).*\"auth_code\":\"(\\d+)\".*", "$1")};
    }

    @Test
    public void showsTodaysCompletedOrderAndLeadsToStoreSettingsBeforeTheStoreIsComplete() throws Exception {
        Shop shop = Harness.merchant(2, "568");
        shop.examine.put("shop_name", "楼下小铺");
        String[] order = order(shop, "王先生", "13700000001");
        api(shop, "shop__order_accept", "id=" + order[0]);
        // Accepting and then completing with the auth code makes this today's completed order: 1
        // order and 10.00.
        assertEquals(true, api(shop, "shop__order_complete", "id=" + order[0] + "&auth_code=" + order[1]).contains("\"re_code\":0"));

        HomeActivity home = Harness.open(HomeActivity.class);
        final TextView name = home.findViewById(R.id.text_shop_name);
        Harness.until(() -> name.getText().length() > 0);
        assertEquals("楼下小铺", name.getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.text_order_number)).getText().toString());
        assertEquals("10.00", ((TextView) home.findViewById(R.id.text_turnover)).getText().toString());

        home.findViewById(R.id.buuton_message).performClick();
        assertEquals(MessageActivity.class.getName(), Harness.started(home).getComponent().getClassName());
        home.findViewById(R.id.button_setting).performClick();
        assertEquals(SettingActivity.class.getName(), Harness.started(home).getComponent().getClassName());
        home.findViewById(R.id.buuton_shop_setting).performClick();
        assertEquals(SetStoreDataActivity.class.getName(), Harness.started(home).getComponent().getClassName());

        home.findViewById(R.id.button_weixin).performClick();
        // Before the store is complete, the WeChat button starts nothing and only shows the
        // prompt, whose positive button leads to store settings.
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("还未完善店铺信息，部分功能不能使用", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SetStoreDataActivity.class.getName(), Harness.started(home).getComponent().getClassName());
    }
}
