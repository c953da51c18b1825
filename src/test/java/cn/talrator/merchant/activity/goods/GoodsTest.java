/*
 * Exercises the goods tab of HomeActivity end to end against the stub server. Each test sets up a
 * shop through Harness.merchant, often seeds it with direct posts to the shop API, opens the tab
 * with goodsTab, then reads screens as text. Pages are fragments found by the pager's switcher
 * tag. The assertions show page 0 holds goods on sale, page 1 goods taken off and page 2 specials.
 * Screens the app starts are opened through Harness, and their results are handed back by hand
 * with receiveResult. goods(shop) reads the server's own list to prove a change reached it.
 */
package cn.talrator.merchant.activity.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talrator.merchant.Harness;
import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.model.GoodsSort;
import cn.talrator.merchant.view.WaitingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stubserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Goods: the lists by state and category, row actions, the ways to add, the form, the goods bank and search. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    /**
     * Path prefix of the stub server's shop API. Tests append an action name and post a
     * form-encoded body that carries the shop's session.
     */
    private static final String API = "/index.php/api/shop/";

    @Test
    public void browseTabsAndFilterByCategory() throws Exception {
        Shop shop = Harness.merchant(3, "568");
        // Adds goods-bank entries 1 and 2 to the shop. The assertions expect them as 可乐 330ml and
        // 矿泉水 550ml, both in 饮料.
        Harness.post(API + "shop__goods_bank_insert", "session=" + shop.session + "&id[0]=1&id[1]=2");
        HomeActivity home = goodsTab();
        Harness.until(() -> page(home, 0).contains("可乐 330ml") && page(home, 0).contains("矿泉水 550ml"));
        // The empty message on page 2 shows that neither seeded item is on special.
        Harness.until(() -> page(home, 2).contains("暂无该信息，点击刷新"));

        // Each popup row reads the name and then a count. 全部 counts all the shop's goods, so the
        // two 饮料 items give 全部(2), 饮料(2) and 零食(0).
        ListView sorts = sortPopup(home);
        assertEquals("全部(2)", row(sorts, 0));
        assertEquals("饮料(2)", row(sorts, 1));
        assertEquals("零食(0)", row(sorts, 2));
        // Position 2 is 零食, which holds nothing, so the on-sale page shows its empty text.
        sorts.performItemClick(null, 2, 2);
        Harness.until(() -> page(home, 0).contains("还没有商品数据哦"));

        // a new first category moves 零食 down a place: the next refreshes still filter by 零食
        Harness.post(API + "shop__goods_sort_insert", "session=" + shop.session + "&name=水果&order_id=0");
        // The empty page's error layout also acts as a refresh button.
        View empty = fragment(home, 0).getView().findViewById(R.id.errorlayout);
        empty.performClick();
        // The first refresh reloads the categories, so 水果 now sits at row 1 and 零食 moves to row 3.
        // The page must still show as empty.
        Harness.until(() -> row(sortPopup(home), 1).equals("水果(0)") && empty.isShown());
        empty.performClick();
        // After a second refresh, the filter must still be 零食 even though its position changed, so
        // 可乐 stays hidden. The page's first text is the chosen category's name.
        Harness.until(() -> page(home, 0).contains("可乐") || empty.isShown());
        assertFalse(page(home, 0).contains("可乐"));
        assertTrue(page(home, 0).startsWith("零食\n"));
        // Row 2 is now 饮料, so picking it brings 可乐 back.
        sortPopup(home).performItemClick(null, 2, 2);
        Harness.until(() -> page(home, 0).contains("可乐 330ml"));
    }

    @Test
    public void pullDownReloadsAndPullUpLoadsTheNextPage() throws Exception {
        Shop shop = Harness.merchant(3, "568");
        // Forty goods with the same price and flags, which the list below expects on page 0.
        for (int i = 1; i <= 40; i++) {
            Harness.post(API + "shop__goods_insert", "session=" + shop.session + "&name=货" + i + "&price=1&status=1&is_active=0");
        }
        HomeActivity home = goodsTab();
        ListView list = fragment(home, 0).getView().findViewById(R.id.listview_refresh);
        // getCount includes the footer, so 40 goods give 41. All forty must arrive in the first
        // load.
        Harness.until(() -> list.getCount() == 40 + 1);
        Harness.post(API + "shop__goods_insert", "session=" + shop.session + "&name=新货&price=1&status=1&is_active=0");
        // A pull of 300 px downward must reload the list and show 新货, which was posted after the
        // first load.
        pull(home, 300);
        Harness.until(() -> page(home, 0).contains("新货"));
        // Scrolls to the last row and waits for layout, so the next pull starts at the end of the
        // list.
        list.setSelection(list.getCount() - 1);
        Harness.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // Pulls upward. Each round idles the main looper for a second so delayed work can run. The
        // wrapped adapter's count must come to 42: the 41 goods plus the footer.
        pull(home, -300);
        Harness.until(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return list.getAdapter().getCount() == 41 + 1;
        });
    }

    @Test
    public void takeOffAndPutBackOnTheShelfAndDelete() throws Exception {
        Shop shop = Harness.merchant(3, "568");
        Harness.post(API + "shop__goods_bank_insert", "session=" + shop.session + "&id[0]=1&id[1]=2");
        HomeActivity home = goodsTab();
        Harness.until(() -> page(home, 0).contains("可乐 330ml"));

        // rowActions opens the row's popup. On page 0 the operate action reads 下架, and using it
        // moves the item to page 1.
        View actions = rowActions(home, 0, "可乐 330ml");
        assertEquals("下架", ((TextView) actions.findViewById(R.id.item_operate)).getText().toString());
        actions.findViewById(R.id.item_operate).performClick();
        Harness.until(() -> page(home, 1).contains("可乐 330ml"));
        assertFalse(page(home, 0).contains("可乐 330ml"));
        // The same action on page 1 puts the item back on sale.
        rowActions(home, 1, "可乐 330ml").findViewById(R.id.item_operate).performClick();
        Harness.until(() -> page(home, 0).contains("可乐 330ml"));
        assertFalse(page(home, 1).contains("可乐 330ml"));

        // Deleting asks for confirmation. The server's list is checked first, so the page is read
        // only after the delete has landed.
        rowActions(home, 0, "矿泉水 550ml").findViewById(R.id.item_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除商品资料吗？", Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.until(() -> !goods(shop).contains("矿泉水"));
        assertFalse(page(home, 0).contains("矿泉水 550ml"));
    }

    @Test
    public void editAnItemFromItsRow() throws Exception {
        Shop shop = Harness.merchant(3, "568");
        Harness.post(API + "shop__goods_bank_insert", "session=" + shop.session + "&id[0]=1");
        // The greedy .* keeps the last "id": number in the server's JSON. A "pid" key does not
        // match, because the quote must sit right before id. With one item in the shop, this gives
        // that item's id.
        String id = goods(shop).replaceAll(".*\"id\":(\\d+).*", "$1");
        // Gives the item a picture URL on the stub server, so the edit form has an image to load.
        Harness.post(API + "shop__goods_update", "session=" + shop.session + "&id=" + id + "&img=" + Harness.server().url("/files/cola.png"));
        HomeActivity home = goodsTab();
        Harness.until(() -> page(home, 0).contains("可乐 330ml"));
        rowActions(home, 0, "可乐 330ml").findViewById(R.id.item_edit).performClick();
        // Harness.started gives the Intent the row action fired, and opening it builds the form.
        Activity form = Harness.open(Harness.started(home));
        assertEquals("编辑商品", text(form, R.id.title_name));
        // The name is awaited rather than read at once, since the form fills its fields only after
        // its own load.
        Harness.until(() -> "可乐 330ml".equals(text(form, R.id.edit_goods_name)));
        assertEquals("饮料", text(form, R.id.im_goods_classify));
        ((EditText) form.findViewById(R.id.edit_goods_price)).setText("3.50");
        form.findViewById(R.id.im_submit_data).performClick();
        // Success shows a toast and finishes the form. The row must then show the new price with
        // two decimals, ￥ 3.50.
        assertEquals("修改成功", Harness.toast());
        assertTrue(form.isFinishing());
        Harness.until(() -> page(home, 0).contains("可乐 330ml\n￥ 3.50\n"));
    }

    @Test
    public void addByHandLandsOnSaleNotOnSpecial() throws Exception {
        Harness.merchant(3, "568");
        HomeActivity home = goodsTab();
        Activity form = addFrom(home, R.id.add_hand);
        fillRequired(form, "苹果");
        form.findViewById(R.id.im_submit_data).performClick();
        // After a submit, a dialog asks what to do next. The negative button closes the form.
        Harness.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.until(form::isFinishing);
        // The item has price 8 and no sale, so it must appear on page 0 and not on the special
        // page 2.
        Harness.until(() -> page(home, 0).contains("苹果"));
        assertFalse(page(home, 2).contains("苹果"));
    }

    @Test
    public void continuingToAddAsksForANewPicture() throws Exception {
        Shop shop = Harness.merchant(3, "568");
        Activity form = addFrom(goodsTab(), R.id.add_hand);
        fillRequired(form, "苹果");
        form.findViewById(R.id.im_submit_data).performClick();
        Harness.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.edit_goods_name)).setText("梨");
        ((EditText) form.findViewById(R.id.edit_goods_price)).setText("6");
        // Only the name and price are filled again, so the submit must stop at the missing
        // picture, and the server must never receive 梨.
        form.findViewById(R.id.im_submit_data).performClick();
        assertEquals("商品图片不能为空哦", ShadowToast.getTextOfLatestToast());
        assertFalse(goods(shop).contains("梨"));
    }

    /** The pager drops a page's view and builds it again; the page keeps one footer and one receiver. */
    @Test
    public void aRebuiltPageKeepsOneFooterAndOneReceiver() throws Exception {
        Harness.merchant(3, "568");
        HomeActivity home = goodsTab();
        android.support.v4.app.Fragment page = fragment(home, 0);
        // Detaching and then attaching rebuilds this fragment's view, as the pager does when a
        // page leaves and comes back. commitNow runs each step at once.
        page.getFragmentManager().beginTransaction().detach(page).commitNow();
        page.getFragmentManager().beginTransaction().attach(page).commitNow();
        // The rebuilt list must hold a single footer, not one more for each rebuild.
        assertEquals(1, ((ListView) page.getView().findViewById(R.id.listview_refresh)).getFooterViewsCount());
        Intent change = new Intent(GoodsListDefaultFragment.BROADCAST_ACTION_CHANGE);
        // Three receivers for the change action must be registered after the rebuild; a second
        // registration by this page would raise the count.
        assertEquals(3, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
        // the rebuilt page loads again; its answer lands in this test
        Harness.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void specialPriceShowsOnSpecialAndRestoringMovesItBack() throws Exception {
        Harness.merchant(3, "568");
        HomeActivity home = goodsTab();
        Activity form = addFrom(home, R.id.add_hand);
        fillRequired(form, "香蕉");
        // Sale price 5, running from January 1 to January 9.
        sale(form, 1, 9);
        form.findViewById(R.id.im_submit_data).performClick();
        // The special row reads the name, the sale price with two decimals, then 原价 with the plain
        // original price 8.
        Harness.until(() -> page(home, 2).contains("香蕉\n￥ 5.00\n原价：8\n"));
        assertFalse(page(home, 0).contains("香蕉"));

        View actions = rowActions(home, 2, "香蕉");
        // On the special page the operate action reads 恢复原价. Using it ends the sale, and the item
        // returns to page 0 at ￥ 8.
        assertEquals("恢复原价", ((TextView) actions.findViewById(R.id.item_operate)).getText().toString());
        actions.findViewById(R.id.item_operate).performClick();
        Harness.until(() -> page(home, 0).contains("香蕉\n￥ 8"));
        assertFalse(page(home, 2).contains("香蕉"));
    }

    @Test
    public void addChoicesFollowTheShopTypeAndByHandNeedsACategory() throws Exception {
        Harness.merchant(3, "606");
        HomeActivity catering = goodsTab();
        catering.findViewById(R.id.title_add).performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        // For this set-up, the add dialog offers categories but neither batch nor scan.
        assertEquals(View.VISIBLE, choices.findViewById(R.id.add_sort).getVisibility());
        assertEquals(View.GONE, choices.findViewById(R.id.add_batch).getVisibility());
        assertEquals(View.GONE, choices.findViewById(R.id.add_scan).getVisibility());
        choices.findViewById(R.id.add_hand).performClick();
        // Adding by hand is refused while the shop has no category.
        assertEquals("还没有商品分类，请先添加分类", ShadowToast.getTextOfLatestToast());

        // A second merchant is set up in the same test and a fresh home screen opened. Here batch
        // takes the place of categories.
        Harness.merchant(3, "568");
        HomeActivity shop = goodsTab();
        shop.findViewById(R.id.title_add).performClick();
        choices = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, choices.findViewById(R.id.add_sort).getVisibility());
        assertEquals(View.VISIBLE, choices.findViewById(R.id.add_batch).getVisibility());
        choices.findViewById(R.id.add_hand).performClick();
        Intent form = Harness.started(shop);
        assertEquals(AddOrEditGoodsActivity.class.getName(), form.getComponent().getClassName());
        // The default true means a missing isScan extra would also fail this check, so the form
        // must be told it is not a scan.
        assertFalse(form.getBooleanExtra("isScan", true));
    }

    @Test
    public void aScanFillsTheFormFromTheGoodsBank() throws Exception {
        Harness.merchant(3, "568");
        Activity form = addFrom(goodsTab(), R.id.add_scan);
        ((EditText) form.findViewById(R.id.edit_buy_number)).setText("3");
        scan(form, "6930000000011");
        // The known code fills the name, the price as 3.00, the unit, the barcode, and an empty
        // limit from the goods bank.
        Harness.until(() -> "可乐 330ml".equals(text(form, R.id.edit_goods_name)));
        assertEquals("3.00", text(form, R.id.edit_goods_price));
        assertEquals("瓶", text(form, R.id.im_goods_units));
        assertEquals("6930000000011", text(form, R.id.edit_goods_barcode));
        assertEquals("", text(form, R.id.edit_buy_number));

        // title_operator starts a new scan. An unknown code shows a toast but still leaves the
        // code in the barcode field.
        form.findViewById(R.id.title_operator).performClick();
        scan(form, "6930000009999");
        assertEquals("没有该商品的信息", Harness.toast());
        assertEquals("6930000009999", text(form, R.id.edit_goods_barcode));
    }

    @Test
    public void theFormRefusesMissingFieldsAndAnEndBeforeTheStart() throws Exception {
        Shop shop = Harness.merchant(3, "568");
        Activity form = addFrom(goodsTab(), R.id.add_hand);
        // An empty form stops at the picture first. After fillRequired with an empty name, it
        // stops at the name, so the picture is checked before the name.
        form.findViewById(R.id.im_submit_data).performClick();
        assertEquals("商品图片不能为空哦", ShadowToast.getTextOfLatestToast());
        fillRequired(form, "");
        form.findViewById(R.id.im_submit_data).performClick();
        assertEquals("商品名称不能为空哦", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edit_goods_name)).setText("葡萄");
        form.findViewById(R.id.im_sale_desc).performClick();
        Activity desc = Harness.open(Harness.started(form));
        // The description screen refuses empty text with a toast.
        desc.findViewById(R.id.title_operator).performClick();
        assertEquals("还没填写哦~", ShadowToast.getTextOfLatestToast());
        ((EditText) desc.findViewById(R.id.text_desc)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        desc.findViewById(R.id.title_operator).performClick();
        assertEquals("写太多啦，精简一下吧~", ShadowToast.getTextOfLatestToast());
        assertFalse(desc.isFinishing());
        // Starts on day 9 and ends on day 1, so the end comes before the start. The submit shows
        // the date toast and nothing reaches the server.
        sale(form, 9, 1);
        form.findViewById(R.id.im_submit_data).performClick();
        assertEquals("活动结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        assertFalse(goods(shop).contains("葡萄"));
    }

    @Test
    public void batchAddTwoItemsFromTheGoodsBank() throws Exception {
        Harness.merchant(3, "568");
        HomeActivity home = goodsTab();
        Activity batch = addFrom(home, R.id.add_batch);
        // With no keyword, the search button shows a toast and the keyboard's search action raises
        // no WaitingDialog.
        batch.findViewById(R.id.title_search).performClick();
        assertEquals("还没有填写搜索关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) batch.findViewById(R.id.edit_title_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(ShadowDialog.getLatestDialog() instanceof WaitingDialog);
        ((EditText) batch.findViewById(R.id.edit_title_search)).setText("ml");
        batch.findViewById(R.id.title_search).performClick();
        Harness.until(() -> Harness.texts(batch).contains("矿泉水 550ml"));
        // Submitting with nothing picked is refused. Two taps on grid items then raise the counter
        // to 2.
        batch.findViewById(R.id.submit_add).performClick();
        assertEquals("还未选择添加的商品", ShadowToast.getTextOfLatestToast());
        GridView grid = batch.findViewById(R.id.gridView_addgoods);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals("2", text(batch, R.id.text_number));
        batch.findViewById(R.id.submit_add).performClick();
        assertEquals("添加成功2个商品", Harness.toast());
        // The added items reach page 0 of the home screen, which is still alive under the batch
        // screen.
        Harness.until(() -> page(home, 0).contains("可乐 330ml\n") && page(home, 0).contains("矿泉水 550ml\n"));

        // Searching again and tapping 可乐 is refused, because the shop already holds it, and the
        // counter reads 0.
        batch.findViewById(R.id.title_search).performClick();
        Harness.until(() -> Harness.texts(batch).contains("可乐 330ml"));
        grid.performItemClick(null, 0, 0);
        assertEquals("可乐 330ml已经添加过", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(batch, R.id.text_number));
    }

    @Test
    public void searchOwnGoodsByName() throws Exception {
        Shop shop = Harness.merchant(3, "568");
        Harness.post(API + "shop__goods_bank_insert", "session=" + shop.session + "&id[0]=1&id[1]=2");
        HomeActivity home = goodsTab();
        home.findViewById(R.id.im_goods_search).performClick();
        Activity search = Harness.open(Harness.started(home));
        ((EditText) search.findViewById(R.id.edit_title_search)).setText("可乐");
        search.findViewById(R.id.title_search).performClick();
        Harness.until(() -> Harness.texts(search).contains("可乐 330ml"));
        assertFalse(Harness.texts(search).contains("矿泉水"));
    }

    @Test
    public void addRenameAndDeleteACategoryAndAddGoodsIntoIt() throws Exception {
        Harness.merchant(3, "606");
        Activity sorts = addFrom(goodsTab(), R.id.add_sort);
        ListView list = sorts.findViewById(R.id.listview_sort);
        // This first form is left open; a second one is started below for the real add.
        sorts.findViewById(R.id.layout_sort_below).performClick();
        Activity tooBig = Harness.open(Harness.started(sorts));
        ((EditText) tooBig.findViewById(R.id.edit_sort_name)).setText("凉菜");
        ((EditText) tooBig.findViewById(R.id.edit_sort_sequence)).setText("99999999999");
        // 99999999999 is above Integer.MAX_VALUE, which is 2147483647, so the form refuses it with
        // a toast.
        tooBig.findViewById(R.id.im_add_sort).performClick();
        assertEquals("排序数字太大或不是整数", ShadowToast.getTextOfLatestToast());
        sorts.findViewById(R.id.layout_sort_below).performClick();
        sortForm(sorts, "凉菜");
        // The row shows the name and then its goods count, which starts at 0.
        Harness.until(() -> Harness.texts(sorts).contains("凉菜\n0\n"));

        // Editing reuses the category form. The rename replaces the row instead of adding a second
        // one.
        rowActions(list, "凉菜").findViewById(R.id.item_edit_sort).performClick();
        sortForm(sorts, "热菜");
        Harness.until(() -> Harness.texts(sorts).contains("热菜\n0\n"));
        assertFalse(Harness.texts(sorts).contains("凉菜"));

        // Adding goods from a category row opens the goods form with that category already chosen.
        rowActions(list, "热菜").findViewById(R.id.item_add_goods).performClick();
        Activity form = Harness.open(Harness.started(sorts));
        assertEquals("热菜", text(form, R.id.im_goods_classify));

        rowActions(list, "热菜").findViewById(R.id.item_sort_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation quotes the name. After deletion the list has no rows.
        assertEquals("确定删除 '热菜' 吗？", Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.until(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void aCategoryHoldingGoodsOffersNoDelete() throws Exception {
        Shop shop = Harness.merchant(3, "606");
        // Seeds through the API: 凉菜 with order 1, its id taken from the sort list, one good in it,
        // then an empty 热菜 with order 2.
        Harness.post(API + "shop__goods_sort_insert", "session=" + shop.session + "&name=凉菜&order_id=1");
        String sortList = Harness.post(API + "shop__goods_sort_list", "session=" + shop.session);
        // The greedy regex keeps the last "id" in the list. With only 凉菜 present, that id is 凉菜's.
        String pid = sortList.replaceAll(".*\"id\":(\\d+).*", "$1");
        Harness.post(API + "shop__goods_insert", "session=" + shop.session + "&name=拍黄瓜&price=6&pid=" + pid);
        Harness.post(API + "shop__goods_sort_insert", "session=" + shop.session + "&name=热菜&order_id=2");
        Activity sorts = addFrom(goodsTab(), R.id.add_sort);
        ListView list = sorts.findViewById(R.id.listview_sort);
        // Rows follow the order values and show goods counts: 凉菜 1 and 热菜 0.
        assertTrue(Harness.texts(sorts).contains("凉菜\n1\n热菜\n0\n"));
        // The delete action is hidden for a category holding a good and shown for an empty one.
        assertEquals(View.GONE, rowActions(list, "凉菜").findViewById(R.id.item_sort_delete).getVisibility());
        assertEquals(View.VISIBLE, rowActions(list, "热菜").findViewById(R.id.item_sort_delete).getVisibility());
    }

    // ---- helpers ----

    /** The home screen of the logged-in shop, on its goods tab, once the shop's categories are in. */
    private static HomeActivity goodsTab() throws Exception {
        // as on a phone: in touch mode a list keeps to its top when its data change
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // Keeps the old list reference for the wait below. The test is by identity, so a reload
        // whose content is equal still counts as new.
        List<GoodsSort> before = MyApp.sortList;
        HomeActivity home = Harness.open(HomeActivity.class);
        // Switches to the goods tab, whose button is grab_order.
        home.findViewById(R.id.grab_order).performClick();
        // Waits for page 2's fragment and a new category list, so later page lookups and popup
        // counts see loaded data.
        Harness.until(() -> fragment(home, 2) != null && MyApp.sortList != before);
        return home;
    }

    /** A page of the goods tab, held by the tab's own fragment manager. */
    private static android.support.v4.app.Fragment fragment(HomeActivity home, int page) {
        // The goods pages are children of GoodsHomeFragment. They are found in its child fragment
        // manager under FragmentPagerAdapter's tag, android:switcher:<pager id>:<position>.
        // Without that tab fragment the result is null.
        for (android.support.v4.app.Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof GoodsHomeFragment) {
                return tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.goods_viewpager + ":" + page);
            }
        }
        return null;
    }

    /** The texts a person sees on a tab's page. */
    private static String page(HomeActivity home, int page) {
        // Depends on the page fragment and its view existing, so callers use it only after
        // goodsTab.
        StringBuilder out = new StringBuilder();
        texts(fragment(home, page).getView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children, so GONE rows and
        // hidden empty messages add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each non-empty TextView adds its text and a newline. EditText and Button count too,
        // since both extend TextView. The walk is depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static ListView sortPopup(HomeActivity home) {
        // Each call taps page 0's category button and reads the application's latest popup, so it
        // always sees a freshly opened list.
        fragment(home, 0).getView().findViewById(R.id.im_sort_list).performClick();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
    }

    private static String row(ListView list, int position) {
        StringBuilder out = new StringBuilder();
        // Builds a new row view from the adapter with a null convertView, then drops the newlines,
        // so the row's texts join with nothing between them.
        texts(list.getAdapter().getView(position, null, list), out);
        return out.toString().replace("\n", "");
    }

    /** Opens the action popup of the row showing this name on a tab's page. */
    private static View rowActions(HomeActivity home, int page, String name) {
        return rowActions((ListView) fragment(home, page).getView().findViewById(R.id.listview_refresh), name);
    }

    private static View rowActions(ListView list, String name) {
        // Only rows laid out at the moment are searched, so the row must be on screen. A row
        // matches only if its first visible text equals the name.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder out = new StringBuilder();
            texts(list.getChildAt(i), out);
            if (out.toString().startsWith(name + "\n")) {
                // Tapping image_edit opens the row's popup, which is read as the application's
                // latest popup window.
                list.getChildAt(i).findViewById(R.id.image_edit).performClick();
                return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** A finger pulls the on-sale list down (dy > 0) or up. */
    private static void pull(HomeActivity home, float dy) {
        // A second of idling first lets earlier loads settle. Then comes a press at y 400, one
        // move by dy and a release at the same point, 10 ms apart. With 300 the finger ends at
        // 700, and with -300 at 100.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View layout = fragment(home, 0).getView().findViewById(R.id.layout_refresh);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    /** Taps 添加 on the goods tab, then a choice of the dialog, and opens the form it starts. */
    private static Activity addFrom(HomeActivity home, int choice) throws Exception {
        home.findViewById(R.id.title_add).performClick();
        // The choice is found in the add dialog by view id and tapped.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return Harness.open(Harness.started(home));
    }

    /** Photo from the picker, name, price 8, unit 斤 and category 饮料. */
    private static void fillRequired(Activity form, String name) throws Exception {
        // Writes a 40 by 40 PNG into the public pictures folder, so the picker has an image to
        // list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "goods.png"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.findViewById(R.id.image_goods_icon).performClick();
        Intent pick = Harness.started(form);
        Activity picker = Harness.open(pick);
        ((ListView) ((ViewGroup) content(picker)).getChildAt(0)).performItemClick(null, 0, 0);
        Shadows.shadowOf(form).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        // Waits for the form's loading dialog to close before filling in the text fields.
        Harness.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) form.findViewById(R.id.edit_goods_name)).setText(name);
        ((EditText) form.findViewById(R.id.edit_goods_price)).setText("8");
        choose(form.findViewById(R.id.im_goods_units), "斤");
        choose(form.findViewById(R.id.im_goods_classify), "饮料");
    }

    /** Taps a field that opens a list of strings and picks one. */
    private static void choose(View field, String item) {
        field.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list is the first child of the dialog's content. Items are compared with equals, so
        // they must be Strings equal to the text. No match fails the test.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** Turns the sale on: price 5, a description, limit 2, from and to these days of January 2030. */
    private static void sale(Activity form, int startDay, int endDay) throws Exception {
        // Turns the sale on. The description screen saves through title_operator, and its result
        // is passed back by hand, as in fillRequired.
        form.findViewById(R.id.button_is_sale).performClick();
        ((EditText) form.findViewById(R.id.edit_sale_price)).setText("5");
        form.findViewById(R.id.im_sale_desc).performClick();
        Intent write = Harness.started(form);
        Activity desc = Harness.open(write);
        ((EditText) desc.findViewById(R.id.text_desc)).setText("周末特惠");
        desc.findViewById(R.id.title_operator).performClick();
        Shadows.shadowOf(form).receiveResult(write, Shadows.shadowOf(desc).getResultCode(), Shadows.shadowOf(desc).getResultIntent());
        ((EditText) form.findViewById(R.id.edit_buy_number)).setText("2");
        date(form, R.id.im_start_time, startDay);
        date(form, R.id.im_end_time, endDay);
    }

    /** Taps a date field and picks this day of January 2030. */
    private static void date(Activity form, int field, int day) {
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January in the date picker. The idle below runs the callback that writes the
        // date into the field.
        picker.updateDate(2030, 0, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The category form the list screen started: names it and sends it, and the list gets its result. */
    private static void sortForm(Activity sorts, String name) throws Exception {
        Intent open = Harness.started(sorts);
        Activity form = Harness.open(open);
        ((EditText) form.findViewById(R.id.edit_sort_name)).setText(name);
        form.findViewById(R.id.im_add_sort).performClick();
        Harness.until(form::isFinishing);
        // Only the result code is passed, with null data, so the list screen gets no Intent data
        // back.
        Shadows.shadowOf(sorts).receiveResult(open, Shadows.shadowOf(form).getResultCode(), null);
    }

    /** The scanner opened by the form reads this code. */
    private static void scan(Activity form, String code) throws Exception {
        Intent open = Harness.started(form);
        Activity scanner = Harness.open(open);
        // The scanner's content has an EditText at child 0 and a button at child 1. Typing and
        // tapping the button sets the result, which is then handed to the form.
        ViewGroup layout = (ViewGroup) content(scanner);
        ((EditText) layout.getChildAt(0)).setText(code);
        layout.getChildAt(1).performClick();
        Shadows.shadowOf(form).receiveResult(open, Shadows.shadowOf(scanner).getResultCode(), Shadows.shadowOf(scanner).getResultIntent());
    }

    /** The view a stand-in screen set as its content. */
    private static View content(Activity activity) {
        // The first child of the content frame is the view set with setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shop's goods as the server lists them. */
    private static String goods(Shop shop) throws Exception {
        // Gives the raw response text; tests search it for names.
        return Harness.post(API + "shop__goods_list", "session=" + shop.session);
    }
}
