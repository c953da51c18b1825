/*
 * Tests the shop audit flow under Robolectric: the audit form with its store-type dialog, the
 * location picker fed by simulated device fixes and map taps, the image picker and upload, and the
 * progress screen for a failed or passed audit. The helpers chain screens the way the system
 * would: click starts a screen and returns its intent, Harness.open runs it, and answer hands the
 * finished screen's result back to the caller. pickPlace and pickPhoto each go through a whole
 * sub-screen, and pickPhoto returns the uploaded URL by reading the form's private imagePath
 * field. Assertions check the form's toasts and started screens, the stored account step, and the
 * shop record on the test server.
 */
package cn.talrator.merchant.activity.material.audit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.talrator.merchant.Harness;
import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.utils.Preferences;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.services.poisearch.PoiSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import stubserver.Shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The shop audit: the form, the location picker, the ID photo upload and the audit progress. */
@RunWith(RobolectricTestRunner.class)
public class ShopAuditTest {

    /** A fix beside the Bell Tower (钟楼) in Xi'an, where the place search's data lies. */
    private static final double LAT = 34.2611, LON = 108.9421;

    /**
     * Location permissions are granted before each test, so the picker can receive the fixes that
     * setLocation simulates.
     */
    @Before
    public void grantLocation() {
        // Runs before each test and grants fine and coarse location to the application.
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void submitsTheFormAndReachesTheProgressScreen() throws Exception {
        Shop shop = Harness.merchant(0, null);
        AuditDataActivity form = Harness.open(AuditDataActivity.class);
        // The form opens a store-type dialog as soon as it starts; its items are the keys of
        // MyApp.storeTypeMap, and the chosen one decides the service the server records ("52"
        // here).
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        List<String> labels = new ArrayList<>();
        for (CharSequence label : Shadows.shadowOf(types).getItems()) {
            labels.add(label.toString());
        }
        assertEquals(MyApp.storeTypeMap.keySet(), new HashSet<>(labels));
        Shadows.shadowOf(types).clickOnItem(labels.indexOf("云洗衣"));
        type(form, "张记便利店", "张三", "13800001111");
        pickPlace(form, 0);
        String pic = pickPhoto(form, "licence.jpg");

        // Submitting sets the local account's dataStep and the server's step to 1 and stores the
        // form fields in the shop's examine map.
        form.findViewById(R.id.im_submit).performClick();
        assertEquals("认证资料提交完成，请等待审核", Harness.toast());
        assertEquals(AuditProgressActivity.class.getName(), Harness.started(form).getComponent().getClassName());
        assertTrue(form.isFinishing());
        assertEquals(1, Preferences.getPreferences().getAccount().dataStep);
        assertEquals("52", shop.service);
        assertEquals(1, shop.step);
        assertEquals("张记便利店", shop.examine.get("shop_name"));
        assertEquals("张三", shop.examine.get("shopkeeper"));
        assertEquals("13800001111", shop.examine.get("contact_tel"));
        // The address and coordinates come from the place chosen in row 0, not from the device fix
        // set by the test.
        assertEquals("陕西省 西安市 碑林区 东大街与西大街交汇处", shop.examine.get("address"));
        assertEquals(34.26105, (Double) shop.examine.get("lat"), 1e-9);
        assertEquals(108.94236, (Double) shop.examine.get("lon"), 1e-9);
        assertEquals(pic, shop.examine.get("pic"));
    }

    @Test
    public void eachMissingFieldToastsAndSendsNothingAndARefusalToastsTheServerMessage() throws Exception {
        // A merchant at step 0 starts with an empty examine map, so an empty map after each
        // refusal shows that nothing was sent.
        Shop shop = Harness.merchant(0, null);
        AuditDataActivity form = Harness.open(AuditDataActivity.class);
        // The type dialog is dismissed without a choice. The form then checks in this order:
        // address, shop name, owner, phone, photo.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        submitRefused(form, "还未选择店铺地址");
        pickPlace(form, 0);
        submitRefused(form, "还未填写店铺名称");
        type(form, "张记便利店", "", "");
        submitRefused(form, "还未填写店主姓名");
        type(form, "张记便利店", "张三", "");
        submitRefused(form, "还未填写电话号码");
        type(form, "张记便利店", "张三", "13800001111");
        submitRefused(form, "还没有店主身份证或营业执照照片\n此为重要审核条件，请谨慎选择");
        assertTrue(shop.examine.isEmpty());

        pickPhoto(form, "id.jpg");
        // Changing the server-side session makes the submit fail on the server, so the form shows
        // the server's message, stays open, and leaves dataStep at 0.
        shop.session = "signed-in-elsewhere";
        form.findViewById(R.id.im_submit).performClick();
        assertEquals("请重新登录", Harness.toast());
        assertFalse(form.isFinishing());
        assertTrue(shop.examine.isEmpty());
        assertEquals(0, Preferences.getPreferences().getAccount().dataStep);
    }

    @Test
    public void picksANearbyPlaceFromTheDevicePosition() throws Exception {
        Harness.merchant(0, null);
        AuditDataActivity form = Harness.open(AuditDataActivity.class);
        // The location button starts the picker, and its intent is opened as the next screen.
        RequestLocationActivity map = Harness.open(click(form, R.id.im_get_location));
        assertEquals("位置", text(map, R.id.title_name));
        ListView list = fix(map, LAT, LON);
        assertEquals("钟楼", row(list, 0).getTitle());
        assertEquals("世纪金花购物中心", row(list, 1).getTitle());
        // After the first search the first row is selected. Clicking another row moves the
        // selection, and the confirm button returns that row's address to the form.
        assertTrue(row(list, 0).isSelected());

        list.performItemClick(null, 1, 1);
        assertFalse(row(list, 0).isSelected());
        map.findViewById(R.id.title_operator).performClick();
        answer(form, map);
        assertEquals("陕西省 西安市 碑林区 钟楼广场地下", text(form, R.id.im_get_location));
    }

    /**
     * Sets a fix, then taps the map 100 px east of its centre and waits for the search around the
     * tapped point.
     */
    @Test
    public void aMapTapSearchesAroundItLaterFixesKeepItAndAnEmptyListIsRefused() throws Exception {
        Harness.merchant(0, null);
        RequestLocationActivity map = Harness.open(RequestLocationActivity.class);
        ListView list = fix(map, LAT, LON);
        // 100 px east of the fix at zoom 16 lies nearer the shopping centre than the tower
        tap(map, 100);
        // The tapped point's search replaces the list, with the shopping centre first.
        Harness.until(() -> list.getCount() > 0 && "世纪金花购物中心".equals(row(list, 0).getTitle()));
        setLocation(map, LAT, LON);
        // The condition is already true, so this call only lets queued work run; the check after
        // it shows that a later fix does not replace the tapped point's results.
        Harness.until(() -> true);
        assertEquals("世纪金花购物中心", row(list, 0).getTitle());

        // zoomed out to 4, 100 px east is far from any place
        ((MapView) map.findViewById(R.id.request_location_map)).getMap().moveCamera(CameraUpdateFactory.zoomTo(4));
        tap(map, 100);
        // A search that finds nothing leaves the adapter empty and the empty tip invisible.
        Harness.until(() -> list.getAdapter().getCount() == 0
                && map.findViewById(R.id.request_location_address_empty_tip).getVisibility() == View.INVISIBLE);
        // With no row to return, confirming is refused with a toast and the picker stays open;
        // going back finishes it with RESULT_CANCELED.
        map.findViewById(R.id.title_operator).performClick();
        assertEquals("请选择一个位置。", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        map.findViewById(R.id.title_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(map).getResultCode());
    }

    @Test
    public void aFailedPlaceSearchHidesTheTipAndSaysSo() throws Exception {
        Harness.merchant(0, null);
        RequestLocationActivity map = Harness.open(RequestLocationActivity.class);
        // search is called directly, and the listener's failure callback is then invoked by hand
        // on the private PoiSearch field.
        map.search(LAT, LON);
        // the stand-in's search never fails: its listener hears the failure a network error brings
        Field field = RequestLocationActivity.class.getDeclaredField("poiSearch");
        // Two private fields are read by reflection: the screen's poiSearch, then that search's
        // listener.
        field.setAccessible(true);
        PoiSearch search = (PoiSearch) field.get(map);
        field = PoiSearch.class.getDeclaredField("listener");
        field.setAccessible(true);
        ((PoiSearch.OnPoiSearchListener) field.get(search)).onPoiSearched(null, 1);
        // On failure the empty tip is hidden and a network-failure toast is shown.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.request_location_address_empty_tip).getVisibility());
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picksAnImageFileAndUploadsIt() throws Exception {
        // Runs pickPhoto with a .png name, so the file is written as PNG; the upload check is
        // inside pickPhoto.
        Harness.merchant(0, null);
        AuditDataActivity form = Harness.open(AuditDataActivity.class);
        pickPhoto(form, "licence.png");
    }

    @Test
    public void progressShowsTheReasonForANeverStoredPhotoAndPassesAResubmission() throws Exception {
        // The shop is at step 1 with its earlier submission stored and audit set to 1, and the
        // photo URL points to a file the server never received.
        Shop shop = Harness.merchant(1, "606");
        shop.examine.put("shop_name", "老王面馆");
        shop.examine.put("address", "陕西省 西安市 莲湖区 北院门");
        shop.examine.put("shopkeeper", "王五");
        shop.examine.put("contact_tel", "13800002222");
        shop.examine.put("service", "606");
        shop.examine.put("lon", 108.93862);
        shop.examine.put("lat", 34.26487);
        shop.examine.put("pic", Harness.server().url("/files/never-stored.jpg"));
        shop.audit = 1;
        AuditProgressActivity failed = Harness.open(AuditProgressActivity.class);
        // The failed view shows the reason the server gives for the photo, and the shop's step
        // stays at 1.
        Harness.until(() -> failed.findViewById(R.id.laout_view_fail).isShown());
        assertTrue(Harness.texts(failed).contains("审核未通过，原因：\n证件照片无效，请重新上传\n"));
        assertEquals(1, shop.step);

        // The fail button reopens the form, which loads the earlier submission; service "606" is
        // shown as its store-type label.
        AuditDataActivity again = Harness.open(click(failed, R.id.im_audit_fail));
        Harness.until(() -> "老王面馆".equals(text(again, R.id.edit_store_name)));
        assertEquals("王五", text(again, R.id.edit_store_username));
        assertEquals("13800002222", text(again, R.id.edit_store_tel));
        assertEquals("楼下餐饮", text(again, R.id.text_store_type));
        assertEquals("陕西省 西安市 莲湖区 北院门", text(again, R.id.im_get_location));
        // After a new photo and a submit, the progress screen shows the passed view, and both the
        // local dataStep and the server's step become 2.
        pickPhoto(again, "licence.jpg");
        again.findViewById(R.id.im_submit).performClick();
        AuditProgressActivity passed = Harness.open(Harness.started(again));
        Harness.until(() -> passed.findViewById(R.id.laout_view_ok).isShown());
        assertFalse(passed.findViewById(R.id.laout_view_fail).isShown());
        assertEquals(2, Preferences.getPreferences().getAccount().dataStep);
        assertEquals(2, shop.step);
        // The passed screen's OK button leads home and finishes the progress screen.
        assertEquals(HomeActivity.class.getName(), click(passed, R.id.im_audit_ok).getComponent().getClassName());
        assertTrue(passed.isFinishing());
    }

    /**
     * Fills the form's three text fields; an empty string leaves that field blank for the refusal
     * checks.
     */
    private static void type(Activity form, String name, String owner, String tel) {
        ((EditText) form.findViewById(R.id.edit_store_name)).setText(name);
        ((EditText) form.findViewById(R.id.edit_store_username)).setText(owner);
        ((EditText) form.findViewById(R.id.edit_store_tel)).setText(tel);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that the click gave the expected toast and started no screen.
     */
    private static void submitRefused(Activity form, String toast) throws Exception {
        form.findViewById(R.id.im_submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(form).getNextStartedActivity());
    }

    /**
     * Clicks the view and returns the intent the click started, as read by Harness.started.
     */
    private static Intent click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return Harness.started(activity);
    }

    /** Hands the finished screen's result back to the one that started it, as the system would. */
    private static void answer(Activity caller, Activity finished) {
        // The caller receives the finished screen's own intent as the request, together with its
        // result code and data.
        assertTrue(finished.isFinishing());
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(),
                Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
    }

    /**
     * The picker's adapter holds model Location objects, which carry the title and the selection
     * flag.
     */
    private static cn.talrator.merchant.model.Location row(ListView list, int position) {
        return (cn.talrator.merchant.model.Location) list.getAdapter().getItem(position);
    }

    /**
     * Simulates a network-provider fix accurate to 20 m, stamped with both the wall-clock time and
     * the elapsed-realtime clock.
     */
    private static void setLocation(Activity activity, double lat, double lon) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Taps the map view dx pixels east of its centre. */
    private static void tap(Activity activity, float dx) {
        // The touch point is the map's centre moved dx pixels to the right; down and up at the
        // same point make a tap.
        View view = activity.findViewById(R.id.request_location_map);
        float x = view.getWidth() / 2f + dx, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Sets the device's position and waits for the places found around it. */
    private static ListView fix(RequestLocationActivity map, double lat, double lon) throws Exception {
        // Sets the fix and waits until the search around it has filled the list, then returns the
        // list so the caller can read or click rows.
        ListView list = map.findViewById(R.id.request_location_address_list);
        setLocation(map, lat, lon);
        Harness.until(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Picks the given row of the places around LAT/LON on the location picker the form opens. */
    private static void pickPlace(AuditDataActivity form, int position) throws Exception {
        // Opens the picker from the form, fixes at LAT/LON, clicks the row, confirms and hands the
        // result back.
        RequestLocationActivity map = Harness.open(click(form, R.id.im_get_location));
        fix(map, LAT, LON).performItemClick(null, position, position);
        map.findViewById(R.id.title_operator).performClick();
        answer(form, map);
    }

    /** Writes an image into Pictures, picks it in the picker the form opens; answers its uploaded URL. */
    private static String pickPhoto(AuditDataActivity form, String name) throws Exception {
        // Writes a 40×30 single-colour bitmap into the public Pictures folder, as PNG for a .png
        // name and JPEG otherwise (the quality value affects only JPEG).
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent request = click(form, R.id.image_id_icon);
        // The form asks the picker for a single image and passes 0 as the count mode.
        assertEquals(1, request.getIntExtra("max_select_count", 0));
        assertEquals(0, request.getIntExtra("select_count_mode", 1));
        Activity picker = Harness.open(request);
        // The picker's image list is the first child of the first child of its content view.
        ListView images = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        int position = 0;
        // Walks the list to the row whose item equals the file name.
        while (!name.equals(images.getAdapter().getItem(position))) {
            position++;
        }
        images.performItemClick(null, position, position);
        answer(form, picker);
        // the form keeps the uploaded picture's URL for the submit; nothing on the screen shows it
        Field imagePath = AuditDataActivity.class.getDeclaredField("imagePath");
        imagePath.setAccessible(true);
        // The upload is asynchronous, so the test waits until imagePath differs from its value
        // before the pick.
        Object before = imagePath.get(form);
        Harness.until(() -> !before.equals(imagePath.get(form)));
        String url = (String) imagePath.get(form);
        // The path left after removing the server's base URL is the key of the uploaded file, and
        // its stored bytes must match the file that was written.
        assertArrayEquals(Files.readAllBytes(file.toPath()),
                Harness.server().db.files.get(url.substring(Harness.server().url("").length())));
        return url;
    }
}
