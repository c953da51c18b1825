/*
 * Robolectric tests that drive the merchant's money screens against the server in the stubserver
 * package, reached through Harness. Most tests first set up server state with direct API posts:
 * usually one completed 12.50 order from completedOrder, and payout cards from addCard. They then
 * open screens with Harness.open and wait with Harness.until for the screens' asynchronous loads.
 * Checks read the shown text through Harness.texts, the toasts, and the intents each click starts.
 * The helpers at the top fill fields, confirm the password dialog, pick from popup lists, and use
 * reflection on WXAPIFactory and stubserver classes.
 */
package cn.talrator.merchant.activity.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.talrator.merchant.Harness;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.money.account.AccountActivity;
import cn.talrator.merchant.activity.money.account.AddMoneyAccountActivity;
import cn.talrator.merchant.activity.money.account.MoneyAccountActivity;
import cn.talrator.merchant.activity.money.account.MoneyResultActivity;
import cn.talrator.merchant.activity.money.account.MoneyTopupActivity;
import cn.talrator.merchant.activity.money.account.MoneyTopupListActivity;
import cn.talrator.merchant.activity.money.account.MoneyWithdrawActivity;
import cn.talrator.merchant.activity.money.account.MoneyWithdrawListActivity;
import cn.talrator.merchant.activity.money.earnings.EarningInfoActivity;
import cn.talrator.merchant.activity.money.earnings.EarningsActivity;
import cn.talrator.merchant.activity.order.OrderInfoActivity;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The money screens: account, log, withdraw, WeChat top-up, payout accounts, result page and revenue. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    /**
     * A 19-digit card number that the bank-card test accepts; the same number ending in 7 is
     * refused. Its last six digits, 890128, appear in the account rows.
     */
    private static final String CARD = "6222021234567890128";

    /**
     * Puts the merchant's session first, so callers pass only the endpoint's own fields: api(s,
     * "shop__order_accept", "id=7") sends "session=<session>&id=7". Answers the raw JSON text.
     */
    private static String api(Shop s, String endpoint, String form) throws Exception {
        return Harness.post("/index.php/api/shop/" + endpoint, "session=" + s.session + "&" + form);
    }

    /**
     * Reads the first value of key name from raw JSON with a regex: an optional opening quote,
     * then everything up to a quote, comma or closing brace. For {"id":7,"code":"A1"} it answers
     * "7" for id and "A1" for code. The leading quote keeps "id" from matching inside "shop_id".
     * Nested objects are searched too, and a missing key fails the test with the JSON as its
     * message.
     */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    /** A merchant whose customer's pickup order of 12.50 has been completed with its code; answers the order's code. */
    private static String completedOrder(Shop s) throws Exception {
        api(s, "shop__goods_insert", "name=大米&price=12.50&unit=袋");
        // Orders the id of whichever goods the list answers first.
        String goods = field(api(s, "shop__goods_list", "pid=0"), "id");
        // The customer's order is posted to a path outside the shop API, without a session.
        // goods=<id>:1 orders one unit, so the total is the price of 12.50.
        String order = Harness.post("/customer/order", "shop_id=" + s.id + "&name=王五&phone=13800000001&send_type=2&goods=" + goods + ":1");
        String id = field(order, "id");
        api(s, "shop__order_accept", "id=" + id);
        // The completion must send the auth_code answered with the order. re_code 0 is checked so
        // that a refused completion fails here rather than later as a missing balance.
        assertTrue(api(s, "shop__order_complete", "id=" + id + "&auth_code=" + field(order, "auth_code")).contains("\"re_code\":0"));
        // The detail's code is what the revenue test later looks for in the day's order list.
        return field(api(s, "shop__order_detail", "id=" + id), "code");
    }

    /**
     * Adds a bank-card payout account for 张三 with the card number above and payout password
     * 123456, the password the dialogs in these tests type.
     */
    private static void addCard(Shop s) throws Exception {
        api(s, "shop__cash_acc_insert", "acc_type=0&name=张三&acc=" + CARD + "&params=中国工商银行&password=123456");
    }

    /** Lets animations and delayed posts run. */
    private static void settle() {
        // Advances the main looper by two seconds of simulated time and runs every task posted
        // within that span, so count-up animations and delayed posts finish without real waiting.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types a password into the password dialog now shown and confirms it. */
    private static void password(String password) {
        // Takes whichever dialog was shown last, so it must be called right after the click that
        // opens the password dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_code)).setText(password);
        dialog.findViewById(R.id.dialog_ok).performClick();
    }

    /**
     * Clicks a row of the list inside the most recently shown popup window. The row view is built
     * from the adapter just for the click.
     */
    private static void pick(int position) {
        ListView list = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Depth-first search from view for a TextView whose text equals text exactly. Answers the
     * first match in child order, or null when there is none.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the account screen has counted up to the balance, then clicks the button (if any). */
    private static AccountActivity balance(AccountActivity account, String money, int button) throws Exception {
        // Each poll runs settle first because the balance counts up in an animation and only its
        // final value is matched, for example "账户余额(元)\n12.50\n".
        Harness.until(() -> {
            settle();
            return Harness.texts(account).contains("账户余额(元)\n" + money + "\n");
        });
        // A button id of 0 only waits. Otherwise the click happens once the screen holds its final
        // balance, and the withdraw button passes that balance on as its money extra.
        if (button != 0) {
            account.findViewById(button).performClick();
        }
        return account;
    }

    /**
     * Writes WXAPIFactory's private static paid field by reflection. The top-up test sets it to
     * true around one payment and back to false in a finally block.
     */
    private static void setPaid(boolean paid) throws Exception {
        Field f = WXAPIFactory.class.getDeclaredField("paid");
        f.setAccessible(true);
        f.set(null, paid);
    }

    @Test
    public void accountShowsCompletedOrderAndLogListsItUnderItsDay() throws Exception {
        Shop s = Harness.merchant(3, "1");
        completedOrder(s);
        AccountActivity account = Harness.open(AccountActivity.class);
        // Waits for the count-up to land on the order's 12.50.
        balance(account, "12.50", 0);
        assertTrue(Harness.texts(account).contains("累计收益(元)\n12.50\n"));
        // Buttons and expected screens are paired by index. getNextStartedActivity removes each
        // started intent, so every pass sees only the intent its own click started.
        int[] buttons = {R.id.im_withdraw, R.id.im_topup, R.id.im_bank_manager, R.id.im_withdraw_record, R.id.im_topup_record, R.id.title_operator};
        Class<?>[] screens = {MoneyWithdrawActivity.class, MoneyTopupActivity.class, MoneyAccountActivity.class,
                MoneyWithdrawListActivity.class, MoneyTopupListActivity.class, MoneyInAndOutInfoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            account.findViewById(buttons[i]).performClick();
            Intent next = Shadows.shadowOf(account).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The withdraw screen is the one checked for the money extra, which carries the
            // balance as shown.
            if (i == 0) {
                assertEquals("12.50", next.getStringExtra("money"));
            }
        }
        MoneyInAndOutInfoActivity log = Harness.open(new Intent(account, MoneyInAndOutInfoActivity.class));
        Harness.until(() -> Harness.texts(log).contains("+12.50"));
        String texts = Harness.texts(log);
        // The log groups entries under a day heading in yyyy年MM月dd日 form, so today's date is
        // formatted the same way. The entry shows +12.50 and the balance after it.
        assertTrue(texts, texts.contains(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()) + "\n订单收入\n")
                && texts.contains("+12.50\n余额：12.50\n"));
    }

    @Test
    public void withdrawToTheRememberedAccountLowersTheBalanceAndListsTheRecord() throws Exception {
        Shop s = Harness.merchant(3, "1");
        completedOrder(s);
        addCard(s);
        // A second card gives the withdraw screen a choice; the first card added is the one shown
        // at first.
        api(s, "shop__cash_acc_insert", "acc_type=0&name=李四&acc=6222600260001072444&params=交通银行&password=123456");
        // Reaches the withdraw screen through the account screen's button, so the screen carries
        // the 12.50 money extra.
        MoneyWithdrawActivity withdraw = Harness.open(Harness.started(balance(Harness.open(AccountActivity.class), "12.50", R.id.im_withdraw)));
        Harness.until(() -> Harness.texts(withdraw).contains("中国工商银行   张三   890128"));
        // The withdrawable amount is shown in whole yuan: 12.50 is shown as 12.
        assertTrue(Harness.texts(withdraw).contains("可提现余额：12元"));
        withdraw.findViewById(R.id.im_account_type).performClick();
        // Chooses the second account, 李四's card, from the popup that the account control opens.
        pick(1);
        type(withdraw, R.id.edit_money_number, "5");
        withdraw.findViewById(R.id.button_ok_account).performClick();
        password("123456");
        // The withdrawal both starts the result page and finishes the withdraw screen.
        Intent next = Harness.started(withdraw);
        assertTrue(withdraw.isFinishing());
        // The server balance is now 12.50 - 5 = 7.50.
        balance(Harness.open(AccountActivity.class), "7.50", 0);
        MoneyResultActivity result = Harness.open(next);
        String shown = Harness.texts(result);
        assertTrue(shown, shown.contains("提现完成\n") && shown.contains("交通银行\n李四   072444\n") && shown.contains("5元"));

        // A fresh withdraw screen now shows 李四's card first, the account used last, not the first
        // one added.
        MoneyWithdrawActivity again = Harness.open(new Intent(RuntimeEnvironment.getApplication(), MoneyWithdrawActivity.class).putExtra("money", "7.50"));
        Harness.until(() -> Harness.texts(again).contains("交通银行   李四   072444"));

        MoneyWithdrawListActivity records = Harness.open(MoneyWithdrawListActivity.class);
        Harness.until(() -> Harness.texts(records).contains("-5.00"));
        // Records show a card by its last four digits, while account rows use the last six.
        assertTrue(Harness.texts(records).contains("交通银行(李四,尾号:2444)"));
        // The pending state 审核中 is drawn in the app's main color; find locates that TextView among
        // the record rows.
        assertEquals(records.getResources().getColor(R.color.main_color),
                find(records.getWindow().getDecorView(), "审核中").getCurrentTextColor());
    }

    @Test
    public void withdrawRefusesNoAccountSmallAmountShortOrWrongPasswordAndCapsAtTheBalance() throws Exception {
        Shop s = Harness.merchant(3, "1");
        completedOrder(s);
        MoneyWithdrawActivity withdraw = Harness.open(new Intent(RuntimeEnvironment.getApplication(), MoneyWithdrawActivity.class).putExtra("money", "12.50"));
        // Waits until no loading text is left, that is, until the empty account list has answered.
        Harness.until(() -> !Harness.texts(withdraw).contains("加载"));
        type(withdraw, R.id.edit_money_number, "5");
        withdraw.findViewById(R.id.button_ok_account).performClick();
        // With no account, the click stops at this toast.
        assertEquals("还没有提现账号，去添加一个吧", ShadowToast.getTextOfLatestToast());

        addCard(s);
        withdraw.findViewById(R.id.title_operator).performClick();
        Intent add = Harness.started(withdraw);
        assertEquals(AddMoneyAccountActivity.class.getName(), add.getComponent().getClassName());
        // Handing RESULT_OK back from the add screen makes the withdraw screen load its accounts
        // again, now including the card added through the API.
        Shadows.shadowOf(withdraw).receiveResult(add, Activity.RESULT_OK, null);
        Harness.until(() -> Harness.texts(withdraw).contains("中国工商银行   张三   890128"));

        type(withdraw, R.id.edit_money_number, "0.5");
        withdraw.findViewById(R.id.button_ok_account).performClick();
        // Amounts below 1 yuan are refused on click.
        assertEquals("提现金额不能少于1元", ShadowToast.getTextOfLatestToast());

        type(withdraw, R.id.edit_money_number, "20");
        // An amount above the whole-yuan balance is answered while typing, before any click: a
        // toast appears and the field is rewritten to the cap, 12.
        assertEquals("最多可提现：12元", ShadowToast.getTextOfLatestToast());
        assertEquals("12", ((EditText) withdraw.findViewById(R.id.edit_money_number)).getText().toString());
        withdraw.findViewById(R.id.button_ok_account).performClick();
        // A five-digit password is refused with the password_empty string.
        password("12345");
        assertEquals(withdraw.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
        password("654321");
        // A wrong six-digit password is refused with 密码错误, and the screen stays open.
        assertEquals("密码错误", Harness.toast());
        assertFalse(withdraw.isFinishing());
        // The shop's balance is still 12.5, so no refused attempt moved any money.
        assertEquals(12.5, s.balance, 0.001);
    }

    @Test
    public void unpaidTopUpStaysOnItsScreenAndAPaidOneShowsTheResult() throws Exception {
        Harness.merchant(3, "1");
        MoneyTopupActivity topup = Harness.open(MoneyTopupActivity.class);
        type(topup, R.id.edit_money_number, "0.5");
        topup.findViewById(R.id.submit_topup).performClick();
        // Top-ups below 1 yuan are refused.
        assertEquals("充值金额不能小于1元", ShadowToast.getTextOfLatestToast());

        type(topup, R.id.edit_money_number, "10");
        topup.findViewById(R.id.submit_topup).performClick();
        // Opens the screen that the submit started. With paid false it ends without a payment, and
        // the top-up screen shows 支付未完成.
        Harness.open(Harness.started(topup));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        // another app's broadcast under the plain action name shows no result
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("WECHAT_PAY"));
        Harness.until(() -> true);
        assertFalse(topup.isFinishing());
        // The top-up screen started nothing more, and its submit button is usable again.
        assertNull(Shadows.shadowOf(topup).getNextStartedActivity());
        assertTrue(topup.findViewById(R.id.submit_topup).isEnabled());
        MoneyTopupListActivity records = Harness.open(MoneyTopupListActivity.class);
        // The unpaid attempt left no top-up record.
        Harness.until(() -> Harness.texts(records).contains("暂无该信息，点击刷新"));

        setPaid(true);
        try {
            // With paid true the same flow ends in a payment, and the top-up screen starts the
            // result page.
            topup.findViewById(R.id.submit_topup).performClick();
            Harness.open(Harness.started(topup));
        } finally {
            setPaid(false);
        }
        Intent result = Harness.started(topup);
        assertTrue(topup.isFinishing());
        String shown = Harness.texts(Harness.open(result));
        // The result names the WeChat account and the amount, 10元.
        assertTrue(shown, shown.contains("充值完成\n") && shown.contains("微信账号\n") && shown.contains("10元"));
    }

    @Test
    public void bankCardNeedsAHolderAndALuhnNumberGetsItsBankAndIsDeletedAfterThePassword() throws Exception {
        Shop s = Harness.merchant(3, "1");
        AddMoneyAccountActivity add = Harness.open(AddMoneyAccountActivity.class);
        // A new add screen starts on the WeChat type.
        assertEquals("微信", ((TextView) add.findViewById(R.id.im_account_type)).getText().toString());
        add.findViewById(R.id.im_account_type).performClick();
        // Row 0 of the type popup switches the screen to the bank-card form.
        pick(0);
        assertTrue(add.findViewById(R.id.layout_add_bank_account).isShown());

        type(add, R.id.edit_account_name, "张");
        type(add, R.id.edit_bank_id, CARD);
        add.findViewById(R.id.button_add_account).performClick();
        // A one-character holder name is refused.
        assertEquals("填写真实的姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edit_account_name, "张三");
        EditText card = add.findViewById(R.id.edit_bank_id);
        // Validation runs when focus leaves the card field. 6222021234567890127 differs from CARD
        // only in its last digit and is refused.
        card.requestFocus();
        card.setText("6222021234567890127");
        add.findViewById(R.id.edit_account_name).requestFocus();
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.button_add_account).performClick();
        // The add button checks the number again.
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        card.requestFocus();
        card.setText(CARD);
        add.findViewById(R.id.edit_account_name).requestFocus();
        // A valid number, once focus leaves the field, fills in the bank name.
        assertEquals("中国工商银行", ((EditText) add.findViewById(R.id.edit_bank_type)).getText().toString());
        add.findViewById(R.id.button_add_account).performClick();
        password("123456");
        Harness.until(add::isFinishing);
        // The add screen hands RESULT_OK back to its caller.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());

        AddMoneyAccountActivity next = Harness.open(AddMoneyAccountActivity.class);
        // The next add screen starts on the bank-card type, the type added last.
        assertEquals("银行卡", ((TextView) next.findViewById(R.id.im_account_type)).getText().toString());

        MoneyAccountActivity accounts = Harness.open(MoneyAccountActivity.class);
        Harness.until(() -> Harness.texts(accounts).contains("中国工商银行   张三   890128"));
        // Deleting the account also asks for the payout password.
        accounts.findViewById(R.id.buuton_delete_account).performClick();
        password("123456");
        Harness.until(() -> !Harness.texts(accounts).contains("张三"));
        // the list is fetched again from the server, which no longer holds the card
        Harness.until(() -> "还没有提现账户，去添加一个吧".equals(ShadowToast.getTextOfLatestToast()));
        // The server's account list for status=1 no longer holds the card.
        assertFalse(api(s, "shop__cash_acc", "status=1").contains("张三"));
    }

    @Test
    public void weChatPayoutAccountIsAddedThroughTheSignIn() throws Exception {
        Harness.merchant(3, "1");
        AddMoneyAccountActivity add = Harness.open(AddMoneyAccountActivity.class);
        // With the default WeChat type, the add button goes straight to the password dialog and
        // then to the WeChat sign-in.
        add.findViewById(R.id.button_add_account).performClick();
        password("123456");
        assertEquals("正在调起微信，请稍侯", ShadowToast.getTextOfLatestToast());
        // another app's broadcast under the plain action name binds nothing
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AddMoneyAccountActivity.INTENT_KAY).putExtra("code", "other-app"));
        // Opening the screen the add started completes the binding, and the add screen finishes
        // with RESULT_OK.
        Harness.open(Harness.started(add));
        Harness.until(add::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
        MoneyAccountActivity accounts = Harness.open(MoneyAccountActivity.class);
        Harness.until(() -> Harness.texts(accounts).contains("微信(微信用户"));
        // Only the binding from the opened sign-in shows; the code from the outside broadcast
        // appears nowhere.
        assertFalse(Harness.texts(accounts).contains("other-"));
    }

    @Test
    public void revenueTabsShowTheCompletedOrderAndDayRowsOpenTheDaysOrders() throws Exception {
        Shop s = Harness.merchant(3, "1");
        String code = completedOrder(s);
        EarningsActivity earnings = Harness.open(EarningsActivity.class);
        // The six tabs are clicked from item_account_5 down to item_account_0. Each tab's label
        // begins its total line, for example label + "收益：12.50元".
        int[] tabs = {R.id.item_account_5, R.id.item_account_4, R.id.item_account_3, R.id.item_account_2, R.id.item_account_1, R.id.item_account_0};
        for (int tab : tabs) {
            earnings.findViewById(tab).performClick();
            String label = ((TextView) earnings.findViewById(tab)).getText().toString();
            Harness.until(() -> Harness.texts(earnings).contains(label + "收益：12.50元\n"));
        }
        ListView list = earnings.findViewById(R.id.listView);
        // Day rows are keyed by a yyyy-MM-dd date.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Harness.until(() -> Harness.texts(earnings).contains(day + "\n12.50\n"));
        // Clicking the day row starts the day's order list with the date as an extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent info = Harness.started(earnings);
        assertEquals(day, info.getStringExtra("date"));
        EarningInfoActivity orders = Harness.open(info);
        Harness.until(() -> Harness.texts(orders).contains(code));
        ListView rows = orders.findViewById(R.id.listview_pull);
        // A row of that list opens the order's detail.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent detail = Harness.started(orders);
        assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());

        earnings.findViewById(R.id.item_account_2).performClick();
        // The item_account_2 tab lists months; the first seven characters of yyyy-MM-dd give
        // yyyy-MM.
        Harness.until(() -> Harness.texts(earnings).contains(day.substring(0, 7) + "\n12.50\n"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A month row opens nothing.
        assertNull(Shadows.shadowOf(earnings).getNextStartedActivity());
    }

    @Test
    public void aRevenueAnswerStaysWithItsTabAndEachTabShowsOnlyItsOwnRowsOrTheEmptyNote() throws Exception {
        Shop s = Harness.merchant(3, "1");
        completedOrder(s);
        // Calls the private static stubserver.OrderApi.orders by reflection to reach this shop's
        // stored orders.
        Method orders = Class.forName("stubserver.OrderApi").getDeclaredMethod("orders", Shop.class);
        orders.setAccessible(true);
        Object order = ((List<?>) orders.invoke(null, s)).get(0);
        Field done = order.getClass().getDeclaredField("doneTime");
        done.setAccessible(true);
        // Moves the completion back 40 days, that is 40 × 86400 = 3,456,000 seconds. doneTime
        // counts seconds, as the × 1000 to milliseconds on the next line shows. The move takes the
        // order out of 近7天 and leaves it under 全部.
        done.setLong(order, done.getLong(order) - 40 * 86400L);
        // The month row that 全部 should show for the moved order.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date(done.getLong(order) * 1000));
        String empty = "暂无交易信息,点击刷新\n";
        EarningsActivity earnings = Harness.open(EarningsActivity.class);
        // The screen opens on 近7天, which now has no rows and shows the empty note.
        Harness.until(() -> Harness.texts(earnings).contains(empty));

        // 全部 is asked for, and the loaded 近7天 is selected again before the answer arrives
        earnings.findViewById(R.id.item_account_5).performClick();
        earnings.findViewById(R.id.item_account_0).performClick();
        // Waits for the loading dialog to close, meaning the 全部 answer arrived while 近7天 was
        // selected.
        Harness.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The late 全部 answer must not show under 近7天: its total stays 0.00 and no month row
        // appears.
        Harness.until(() -> Harness.texts(earnings).contains("近7天收益：0.00元\n") && !Harness.texts(earnings).contains(month));

        earnings.findViewById(R.id.item_account_5).performClick();
        // Selecting 全部 again shows its own total and month row and drops the empty note.
        Harness.until(() -> Harness.texts(earnings).contains("全部收益：12.50元\n")
                && Harness.texts(earnings).contains(month + "\n12.50\n") && !Harness.texts(earnings).contains(empty));
        earnings.findViewById(R.id.item_account_0).performClick();
        // Back on 近7天, the empty note returns and the month row is gone.
        Harness.until(() -> Harness.texts(earnings).contains(empty) && !Harness.texts(earnings).contains(month));
    }
}
