/*
 * Tests the store settings form end to end against the stub server. Helpers seed gallery pictures,
 * drive the picker and text-entry screens by handing their results back by hand, set times and
 * choices through dialogs, and tap submit while waiting for its toast. One test fills and saves
 * the form, loads it back and finds the WeChat screen unlocked. The other walks the validation
 * order one refusal at a time, checking that shop.info stays null.
 */
package cn.talrator.merchant.activity.store.data;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.talrator.merchant.Harness;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.activity.store.ConnectWechatActivity;
import cn.talrator.merchant.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import stubserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Store settings: the form, its checks, the save and the load back. */
@RunWith(RobolectricTestRunner.class)
public class StoreSettingsTest {

    /** An audited shop (step 2) whose audit data gave its address and phone. */
    private static Shop auditedShop() throws Exception {
        // The examine data prefills the form's address, phone and coordinates, and the first test
        // checks those values in what gets saved.
        Shop shop = Harness.merchant(2, "568");
        shop.examine.put("shop_name", "楼下小铺");
        shop.examine.put("address", "高新路1号");
        shop.examine.put("contact_tel", "02988886666");
        shop.examine.put("lon", 108.9);
        shop.examine.put("lat", 34.2);
        return shop;
    }

    private static SetStoreDataActivity openForm() throws Exception {
        // The form fills the shipping state field on load, so waiting for its text means callers
        // see the form after its data has arrived.
        final SetStoreDataActivity store = Harness.open(SetStoreDataActivity.class);
        Harness.until(() -> ((TextView) store.findViewById(R.id.im_shipping_state)).getText().length() > 0);
        return store;
    }

    /** Pictures in the device's gallery, as the picker finds them. */
    private static void gallery(int count) throws Exception {
        // Writes count 16×16 PNGs named shop0.png, shop1.png and so on into the public Pictures
        // directory.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "shop" + i + ".png"))) {
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Taps a picture slot, checks the first count pictures in the picker (none: backs out) and hands its result back. */
    private static void pick(Activity store, int slot, int count) throws Exception {
        // The picker runs as its own activity, started from the slot's tap and built here from
        // that intent.
        store.findViewById(slot).performClick();
        Intent intent = Harness.started(store);
        Activity picker = Harness.open(intent);
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < count; i++) {
            // Items are clicked by position with no view, picking the first count pictures in list
            // order.
            list.performItemClick(null, i, i);
        }
        // For more than one picture, the picker's first Button confirms the choice; one picture
        // needs only its click, and zero clicks hands back whatever result the picker holds, which
        // backs out.
        if (count > 1) {
            find(picker.getWindow().getDecorView(), Button.class).performClick();
        }
        // The result code and intent are passed to the store screen by hand, standing in for the
        // return from the picker.
        Shadows.shadowOf(store).receiveResult(intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
    }

    /** Taps a field that opens its own screen, types the text there, taps 完成 and hands the result back. */
    private static void type(Activity store, int field, String text) throws Exception {
        store.findViewById(field).performClick();
        Intent intent = Harness.started(store);
        Activity screen = Harness.open(intent);
        EditText edit = find(screen.getWindow().getDecorView(), EditText.class);
        edit.setText(text);
        // title_operator is the edit screen's 完成 button, which sets the result handed back on the
        // next line.
        screen.findViewById(R.id.title_operator).performClick();
        Shadows.shadowOf(store).receiveResult(intent, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
    }

    /** Taps 提交 and answers the toast it brings, at once or after the uploads. */
    private static String submit(Activity store) throws Exception {
        // Counting toasts before the tap lets the wait catch a new one, whether it comes from the
        // immediate checks or after the uploads.
        final int before = ShadowToast.shownToastCount();
        store.findViewById(R.id.im_submit_data).performClick();
        Harness.until(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void time(Activity store, int field, int hour, int minute) {
        store.findViewById(field).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // After the hour and minute are set, the second child of the picker's parent in the dialog
        // is clicked, and the test relies on it to confirm the time.
        TimePicker picker = find(dialog, TimePicker.class);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        ((ViewGroup) picker.getParent()).getChildAt(1).performClick();
    }

    private static void choose(Activity store, int field, int position) {
        store.findViewById(field).performClick();
        // Clicks the given position in the dialog's list with no view; e.g. position 2 on the
        // range list loads back as "5公里".
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, position, position);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savesTheFormRefusesAMissingWelcomeLoadsItBackAndUnlocksTheGatedScreens() throws Exception {
        Shop shop = auditedShop();
        gallery(4);
        SetStoreDataActivity store = openForm();
        assertEquals("02988886666", text(store, R.id.im_store_tel));

        pick(store, R.id.image_store_title, 1);
        // The logo pick opens a dialog that has to close before the next pick.
        Harness.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        pick(store, R.id.image_store_1, 3);
        time(store, R.id.im_start_time, 8, 30);
        time(store, R.id.im_end_time, 21, 0);
        choose(store, R.id.im_shipping_range, 2);
        choose(store, R.id.im_shipping_state, 1);
        type(store, R.id.im_start_price, "20");
        type(store, R.id.im_shipping_price, "3");
        // Toggles the open state, which is saved as business_status 1.
        store.findViewById(R.id.button_open_state).performClick();

        assertEquals("店铺的欢迎语还没有哦", submit(store));
        // A refused submit sends nothing: no waiting dialog is left showing and shop.info stays
        // null.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shop.info);

        type(store, R.id.im_store_welcomes, "欢迎光临楼下小铺");
        assertEquals("上传资料成功", submit(store));
        assertTrue(store.isFinishing());
        // The save moves the shop to step 3 on the server and in the stored account alike.
        assertEquals(3, shop.step);
        assertEquals(3, Preferences.getPreferences().getAccount().dataStep);
        assertEquals(3, ((List<?>) shop.info.get("img_arr")).size());
        // The logo is uploaded and saved as a URL under the stub server's /files/.
        assertTrue(((String) shop.info.get("shop_logo")).startsWith(Harness.server().url("/files/")));
        Map<?, ?> extend = (Map<?, ?>) shop.info.get("shop_extends");
        // 8:30 is saved as "0830", and lon comes through unchanged from the audit data as 108.9.
        assertEquals("0830", extend.get("business_start_hours"));
        assertEquals(1, extend.get("business_status"));
        assertEquals(108.9, extend.get("lon"));

        SetStoreDataActivity again = openForm();
        assertEquals("欢迎光临楼下小铺", text(again, R.id.im_store_welcomes));
        assertEquals("08:30", text(again, R.id.im_start_time));
        assertEquals("21:00", text(again, R.id.im_end_time));
        assertEquals("5公里", text(again, R.id.im_shipping_range));
        assertEquals("自提", text(again, R.id.im_shipping_state));
        // Prices load back as decimals, so "20" reads "20.0".
        assertEquals("20.0", text(again, R.id.im_start_price));
        assertEquals("3.0", text(again, R.id.im_shipping_price));
        assertEquals("高新路1号", text(again, R.id.im_store_address));
        // Backing out of the picker for slot 2 leaves the photos alone, so the second save still
        // sends 3.
        pick(again, R.id.image_store_2, 0);
        assertEquals("上传资料成功", submit(again));
        assertEquals(3, ((List<?>) shop.info.get("img_arr")).size());

        // Checking the me tab shows the user centre, whose WeChat button now starts
        // ConnectWechatActivity instead of the prompt shown before the store was complete.
        final HomeActivity home = Harness.open(HomeActivity.class);
        ((RadioButton) home.findViewById(R.id.me)).setChecked(true);
        Harness.until(() -> home.findViewById(R.id.button_weixin) != null);
        home.findViewById(R.id.button_weixin).performClick();
        assertEquals(ConnectWechatActivity.class.getName(), Harness.started(home).getComponent().getClassName());
    }

    @Test
    public void eachMissingOrWrongFieldIsRefusedWithItsToastAndNothingIsSent() throws Exception {
        // This shop has no audit data, so neither phone nor address is prefilled and every check
        // can be reached.
        Shop shop = Harness.merchant(2, "568");
        gallery(3);
        SetStoreDataActivity store = openForm();
        // Submit checks the logo, photos, welcome, start time, end time, end after start, phone
        // and address in that order; each step fills in one thing and expects the next refusal.
        assertEquals("请选择店铺的门头照片", submit(store));
        pick(store, R.id.image_store_title, 1);
        Harness.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("上传几张店铺的靓照吧~", submit(store));
        pick(store, R.id.image_store_1, 3);
        assertEquals("店铺的欢迎语还没有哦", submit(store));
        type(store, R.id.im_store_welcomes, "欢迎");
        assertEquals("还没有选择开始时间", submit(store));
        time(store, R.id.im_start_time, 22, 0);
        assertEquals("还没有选择结束时间", submit(store));
        time(store, R.id.im_end_time, 8, 0);
        // Picking an 8:00 end after a 22:00 start is refused with a toast at once, and submit
        // repeats the same refusal.
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        assertEquals("结束时间不能小于开始时间", submit(store));
        time(store, R.id.im_end_time, 23, 0);
        assertEquals("请输入联系电话", submit(store));
        type(store, R.id.im_store_tel, "02912345678");
        assertEquals("地址不能为空", submit(store));
        // None of the refused submits reached the server.
        assertNull(shop.info);

        store.findViewById(R.id.im_store_welcomes).performClick();
        SetWelcomesActivity welcome = Harness.open(Harness.started(store));
        EditText text = welcome.findViewById(R.id.text_welcomes);
        // The welcome screen checks its own text: a blank entry and an overlong one each get a
        // toast, and the screen stays open.
        text.setText(" ");
        welcome.findViewById(R.id.title_operator).performClick();
        assertEquals("还没填写哦~", ShadowToast.getTextOfLatestToast());
        text.setText("欢迎光临楼下小铺，本店商品齐全，价格实惠，送货上门，欢迎各位街坊邻居常来");
        welcome.findViewById(R.id.title_operator).performClick();
        assertEquals("写太多啦，精简一下吧~", ShadowToast.getTextOfLatestToast());
        assertFalse(welcome.isFinishing());
    }
}
