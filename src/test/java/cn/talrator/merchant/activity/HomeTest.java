/*
 * Drives HomeActivity under Robolectric against the stub server that Harness sets up. Each test
 * first prepares an account through Harness, then opens the screen, so those two calls must come
 * in that order. The tests check which bottom tab starts checked, whether tapping the order or
 * goods tab switches to it or shows the store dialog while Me stays checked, and that
 * MyApp.sortList gets filled. The first test also checks that a Back press leaves the activity
 * running.
 */
package cn.talrator.merchant.activity;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.talrator.merchant.Harness;
import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.store.data.SetStoreDataActivity;
import cn.talrator.merchant.model.GoodsSort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home screen: its start tab, the gate on the order and goods tabs, the category preload and Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void completeShopOpensOnOrdersWithCategoriesLoadedAndBackKeepsItAlive() throws Exception {
        Harness.merchant(3, "272");
        HomeActivity home = Harness.open(HomeActivity.class);
        assertTrue(((RadioButton) home.findViewById(R.id.order)).isChecked());
        Harness.until(() -> Harness.texts(home).contains("待配送"));
        // The null check must come first because names() loops over MyApp.sortList. Two categories
        // in list order give "水果,蔬菜,", since a comma follows every name, the last one included.
        Harness.until(() -> MyApp.sortList != null && names().equals("水果,蔬菜,"));

        // For this account, going to Me and back to orders must pass the gate without raising any
        // dialog.
        home.findViewById(R.id.me).performClick();
        home.findViewById(R.id.order).performClick();
        assertTrue(((RadioButton) home.findViewById(R.id.order)).isChecked());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Back is sent as a full down and up pair, as a key press arrives. The assertion shows one
        // press does not finish the screen.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
    }

    @Test
    public void incompleteShopOpensOnMeAndTheGateOffersToCompleteTheStore() throws Exception {
        Harness.merchant(2, "52");
        HomeActivity home = Harness.open(HomeActivity.class);
        assertTrue(((RadioButton) home.findViewById(R.id.me)).isChecked());
        // a laundry shop has no goods tab
        assertEquals(View.GONE, home.findViewById(R.id.grab_order).getVisibility());

        home.findViewById(R.id.order).performClick();
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("还未完善店铺信息，部分功能不能使用", Shadows.shadowOf(gate).getMessage().toString());
        assertTrue(((RadioButton) home.findViewById(R.id.me)).isChecked());
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(SetStoreDataActivity.class.getName(), Harness.started(home).getComponent().getClassName());
    }

    @Test
    public void withNoStoredAccountTheGatedTabsFallBackToMe() throws Exception {
        // Only the server is started and no merchant is set up, so no account is stored. Both
        // gated tabs must then leave Me checked.
        Harness.server();
        HomeActivity home = Harness.open(HomeActivity.class);
        home.findViewById(R.id.order).performClick();
        home.findViewById(R.id.grab_order).performClick();
        assertTrue(((RadioButton) home.findViewById(R.id.me)).isChecked());
    }

    /**
     * Appends each category name followed by a comma. Call it only once MyApp.sortList is
     * non-null.
     */
    private static String names() {
        StringBuilder out = new StringBuilder();
        for (GoodsSort sort : MyApp.sortList) {
            out.append(sort.name).append(',');
        }
        return out.toString();
    }
}
