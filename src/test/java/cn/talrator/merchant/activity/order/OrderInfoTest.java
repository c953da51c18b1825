/*
 * Robolectric tests of the order detail screen, run against the server reached through Harness. An
 * order of two apples at 5.00 each, placed with OrderListTest.place, is opened by its id. One test
 * reads the shown goods, totals and customer, then cancels the order through the detail's dialog.
 * The other detaches and re-attaches the goods fragment to check that the goods list's header and
 * footer are not added twice.
 */
package cn.talrator.merchant.activity.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.talrator.merchant.Harness;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.order.info.OrderInfoFragment1;
import stubserver.Shop;

import static cn.talrator.merchant.activity.order.OrderListTest.place;
import static cn.talrator.merchant.activity.order.OrderListTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An order's detail and its cancelling. */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoTest {

    @Test
    public void showsGoodsTotalsAndLogAndCancelsWithATypedReason() throws Exception {
        Shop shop = Harness.merchant(3, "272");
        // A delivery order (send type 1) of two units; only its id is needed here.
        int id = place(shop, 1, "13833330001").get("id").getAsInt();
        OrderInfoActivity info = Harness.open(new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("id", id));
        Harness.until(() -> Harness.texts(info).contains("x2"));
        String texts = Harness.texts(info);
        // the totals are at the end of the goods list
        ListView goods = info.findViewById(R.id.listview_goods);
        // Scrolling to the last position makes the list build the rows at its end. The texts read
        // first are kept and the new ones appended, because the top rows may leave the window.
        goods.setSelection(goods.getCount() - 1);
        Harness.until(() -> Harness.texts(info).contains("商品共计2件"));
        texts += Harness.texts(info);
        // Each value must be followed by a line break, so a value that is only the start of a
        // longer text does not count.
        for (String shown : new String[]{"苹果", "x2", "￥ 5.00/斤", "￥ 10.00", "￥ 0.00", "张三", "13833330001", "1号楼", "送货上门", "新订单"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown + "\n"));
        }

        info.findViewById(R.id.title_operator).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With the reason empty, the positive button only shows a toast.
        assertEquals("请输入取消原因", toast(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        ((EditText) Shadows.shadowOf(dialog).getView()).setText("缺货");
        assertEquals("操作成功", toast(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        // After the cancel the operator button is hidden.
        Harness.until(() -> info.findViewById(R.id.title_operator).getVisibility() == View.GONE);
        assertTrue(Harness.texts(info).contains("商家取消\n"));
        // The cancelled order now appears in the server's complete list. The comma after the id
        // keeps id 1 from matching id 12.
        assertTrue(Harness.post("/index.php/api/shop/shop__order_list", "session=" + shop.session + "&type=complete")
                .contains("\"id\":" + id + ","));
    }

    @Test
    public void aRecreatedGoodsPageKeepsItsOneHeaderAndFooter() throws Exception {
        Shop shop = Harness.merchant(3, "272");
        int id = place(shop, 1, "13833330002").get("id").getAsInt();
        OrderInfoActivity info = Harness.open(new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("id", id));
        Harness.until(() -> Harness.texts(info).contains("x2"));
        FragmentManager fm = info.getSupportFragmentManager();
        Fragment goods = fm.getFragments().stream().filter(f -> f instanceof OrderInfoFragment1).findFirst().get();
        // Detaching and attaching with commitNow destroys and rebuilds the goods fragment's view
        // at once, so its view setup runs a second time.
        fm.beginTransaction().detach(goods).commitNow();
        fm.beginTransaction().attach(goods).commitNow();
        ListView list = info.findViewById(R.id.listview_goods);
        // Still exactly one header and one footer after the rebuild.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        // The customer name is shown again after the rebuild.
        assertTrue(Harness.texts(info).contains("张三\n"));
    }
}
