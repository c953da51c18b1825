/*
 * Drives the login, registration and password-reset screens under Robolectric against the test
 * server that Harness wraps, by clicking real views and reading the toasts, started intents,
 * stored preferences and server records that result. SMS codes are never typed from the screen:
 * smsCode reads them from the server's store, keyed by phone and a type ("10" for registration,
 * "11" for reset, as used here). newPhone gives each registration a number no other shop holds.
 * Screens are chained by hand: a started intent is read from the shadow and opened with
 * Harness.open, and a finished screen's result is delivered with receiveResult. The final test
 * covers the 1004 answer that sends the app back to login.
 */
package cn.talrator.merchant.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.talrator.merchant.Harness;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.activity.material.audit.AuditDataActivity;
import cn.talrator.merchant.activity.material.audit.AuditProgressActivity;
import cn.talrator.merchant.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account screens: register, log in, reset a forgotten password, log in again after 1004. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void registerWithTheServersCodeCreatesTheAccountAndOpensTheAuditForm() throws Exception {
        // The title's operator button on the login screen leads to registration, and the intent it
        // starts is kept so it can be handed back with the result at the end.
        LoginActivity login = Harness.open(LoginActivity.class);
        login.findViewById(R.id.title_operator).performClick();
        Intent toRegister = Shadows.shadowOf(login).getNextStartedActivity();
        RegisterAvtivity register = Harness.open(toRegister);
        String phone = newPhone();
        type(register, R.id.edt_phone, phone);
        TextView getCode = register.findViewById(R.id.tx_get_id);
        getCode.performClick();
        // Harness.toast is used here, while later steps read ShadowToast directly, so this one
        // waits on the server reply.
        assertEquals(register.getString(R.string.send_ok_sms_code), Harness.toast());
        // The button counts down from 120: after 119 simulated seconds it reads 1 plus the seconds
        // unit, and after one more it reads get-again and takes clicks again.
        assertEquals("120" + register.getString(R.string.second), getCode.getText().toString());
        assertFalse(getCode.isClickable());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals("1" + register.getString(R.string.second), getCode.getText().toString());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(register.getString(R.string.get_id_again), getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // The code is the one the server stored for this phone under type "10", so the request
        // passes the server's check.
        type(register, R.id.edt_id, smsCode(phone, "10"));
        type(register, R.id.edt_password, "abc123");
        type(register, R.id.confirm_password, "abc123");
        register.findViewById(R.id.im_register).performClick();
        Harness.until(register::isFinishing);
        assertEquals(register.getString(R.string.succeed_register), ShadowToast.getTextOfLatestToast());
        // Registering finishes the screen with RESULT_CODE_REGISTER_OK, and the server's new shop
        // is at step 0 with the typed password. Preferences already hold the login and the same
        // session, so no separate login is needed.
        assertEquals(LoginActivity.RESULT_CODE_REGISTER_OK, Shadows.shadowOf(register).getResultCode());
        Shop shop = Harness.server().db.byPhone(phone);
        assertEquals(0, shop.step);
        assertEquals("abc123", shop.password);
        Preferences preferences = Preferences.getPreferences();
        assertTrue(preferences.getIsLogin());
        assertEquals(shop.session, preferences.getSession());

        // Delivering the register result to login makes it open the audit form, since a new shop
        // at step 0 has no audit data yet, and then finish itself.
        Shadows.shadowOf(login).receiveResult(toRegister, LoginActivity.RESULT_CODE_REGISTER_OK, null);
        assertEquals(AuditDataActivity.class.getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerChecksTheFormInOrderAndSendsNothingWhileItFails() throws Exception {
        // The form checks in a fixed order, and each case fills just enough to pass the check
        // before it: empty phone, a password of fewer than six characters, a confirmation that
        // differs, a phone of ten digits instead of eleven, and a code with a letter in it.
        RegisterAvtivity register = Harness.open(RegisterAvtivity.class);
        register.findViewById(R.id.im_register).performClick();
        assertEquals(register.getString(R.string.account_empty), ShadowToast.getTextOfLatestToast());
        type(register, R.id.edt_phone, "1381234567");
        type(register, R.id.edt_password, "12345");
        register.findViewById(R.id.im_register).performClick();
        assertEquals(register.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
        type(register, R.id.edt_password, "123456");
        type(register, R.id.confirm_password, "123457");
        register.findViewById(R.id.im_register).performClick();
        assertEquals(register.getString(R.string.different_password), ShadowToast.getTextOfLatestToast());
        type(register, R.id.confirm_password, "123456");
        register.findViewById(R.id.im_register).performClick();
        assertEquals(register.getString(R.string.set_valid_tel), ShadowToast.getTextOfLatestToast());
        // The get-code button applies the same phone check before sending anything.
        register.findViewById(R.id.tx_get_id).performClick();
        assertEquals(register.getString(R.string.set_valid_tel), ShadowToast.getTextOfLatestToast());
        type(register, R.id.edt_phone, "13812345678");
        type(register, R.id.edt_id, "12a456");
        register.findViewById(R.id.im_register).performClick();
        assertEquals(register.getString(R.string.input_correct_id), ShadowToast.getTextOfLatestToast());
        // No dialog appeared at any point, which the test takes to mean that no request was
        // started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theServerRefusesAWrongOrExpiredCodeAndAPhoneRegisteredBefore() throws Exception {
        RegisterAvtivity register = Harness.open(RegisterAvtivity.class);
        String phone = newPhone();
        type(register, R.id.edt_phone, phone);
        register.findViewById(R.id.tx_get_id).performClick();
        // This call only waits for the send reply, so the code exists on the server before it is
        // read.
        Harness.toast();
        String code = smsCode(phone, "10");
        // A wrong code is made by adding one, and 999999 wraps to 100000 so it keeps six digits:
        // for example, 123456 becomes 123457.
        type(register, R.id.edt_id, code.equals("999999") ? "100000" : String.valueOf(Integer.parseInt(code) + 1));
        type(register, R.id.edt_password, "123456");
        type(register, R.id.confirm_password, "123456");
        register.findViewById(R.id.im_register).performClick();
        assertEquals("验证码错误", Harness.toast());

        // Lowering the second stored value by 601 makes the server judge the correct code expired,
        // as the next assertion expects, and no shop is created.
        Harness.server().db.smsCodes.get(phone + "/10")[1] -= 601;
        type(register, R.id.edt_id, code);
        register.findViewById(R.id.im_register).performClick();
        assertEquals("验证码已过期，请重新获取", Harness.toast());
        assertNull(Harness.server().db.byPhone(phone));

        // An existing merchant's phone is refused even with a valid code for it, and that shop's
        // password stays as it was.
        Shop taken = Harness.merchant(2, "52");
        type(register, R.id.edt_phone, taken.phone);
        register.findViewById(R.id.tx_get_id).performClick();
        Harness.toast();
        type(register, R.id.edt_id, smsCode(taken.phone, "10"));
        register.findViewById(R.id.im_register).performClick();
        assertEquals("该手机号已注册", Harness.toast());
        assertEquals("123456", taken.password);
        assertFalse(register.isFinishing());
    }

    @Test
    public void loginWithAWrongPasswordShowsTheServersMessageAndTheRightOneRoutesByStep() throws Exception {
        // Harness.merchant creates a shop at the given step; the login screen shows its phone
        // already filled in, so only the password is typed.
        Shop shop = Harness.merchant(1, "52");
        LoginActivity login = Harness.open(LoginActivity.class);
        assertEquals(shop.phone, ((TextView) login.findViewById(R.id.ed_login_tel)).getText().toString());
        type(login, R.id.ed_login_pwd, "654321");
        login.findViewById(R.id.im_now_login).performClick();
        // The wrong password gets the server's own message, stores no login and opens nothing.
        assertEquals("账号或密码错误", Harness.toast());
        assertFalse(Preferences.getPreferences().getIsLogin());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());

        type(login, R.id.ed_login_pwd, "123456");
        login.findViewById(R.id.im_now_login).performClick();
        // A shop at step 1 logs in to the audit progress screen; the reset test shows step 2 going
        // to the home screen.
        assertEquals(AuditProgressActivity.class.getName(), Harness.started(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(Preferences.getPreferences().getIsLogin());
        assertEquals(shop.session, Preferences.getPreferences().getSession());
    }

    @Test
    public void resetPasswordWithTheServersCodeThenOnlyTheNewPasswordLogsIn() throws Exception {
        Shop shop = Harness.merchant(2, "52");
        LoginActivity login = Harness.open(LoginActivity.class);
        login.findViewById(R.id.tx_miss_password).performClick();
        // The reset screen opens with the stored merchant's phone in its field, so the code can be
        // requested at once.
        ForgetPasswordActivity forget = Harness.open(Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals(shop.phone, ((TextView) forget.findViewById(R.id.edt_phone)).getText().toString());
        forget.findViewById(R.id.tx_get_id).performClick();
        assertEquals(forget.getString(R.string.send_ok_sms_code), Harness.toast());
        // Reset codes are stored under type "11", not the registration type "10".
        type(forget, R.id.edt_id, smsCode(shop.phone, "11"));
        type(forget, R.id.edt_password, "new654");
        type(forget, R.id.confirm_password, "new654");
        forget.findViewById(R.id.im_forget_pwd).performClick();
        assertEquals(forget.getString(R.string.succeed_setagain_password), Harness.toast());
        assertTrue(forget.isFinishing());

        // The login screen under the finished reset is reused: the old password now fails and the
        // new one reaches home for this step-2 shop.
        type(login, R.id.ed_login_pwd, "123456");
        login.findViewById(R.id.im_now_login).performClick();
        assertEquals("账号或密码错误", Harness.toast());
        type(login, R.id.ed_login_pwd, "new654");
        login.findViewById(R.id.im_now_login).performClick();
        assertEquals(HomeActivity.class.getName(), Harness.started(login).getComponent().getClassName());
    }

    @Test
    public void aNumberTypedForAResetStaysWhenTheUserLeavesAndReturns() throws Exception {
        Harness.merchant(2, "52");
        // A plain ActivityController is used so the screen can be taken through pause, stop,
        // restart, start and resume with the same instance.
        ActivityController<ForgetPasswordActivity> forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
        type(forget.get(), R.id.edt_phone, "13812345678");
        forget.pause().stop().restart().start().resume();
        assertEquals("13812345678", ((TextView) forget.get().findViewById(R.id.edt_phone)).getText().toString());
    }

    @Test
    public void anAnswerWith1004OpensLoginAndLoggingInReturnsToTheScreen() throws Exception {
        Shop shop = Harness.merchant(1, "52");
        // a login elsewhere ends the app's session
        Harness.post("/index.php/api/shop/login_account", "mobi=" + shop.phone + "&password=123456");
        AuditProgressActivity progress = Harness.open(AuditProgressActivity.class);
        // The progress screen reacts to 1004 by starting login with IS_SESSION_ERROR set to true.
        Intent relogin = Harness.started(progress);
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertTrue(relogin.getBooleanExtra(LoginActivity.IS_SESSION_ERROR, false));

        LoginActivity login = Harness.open(relogin);
        type(login, R.id.ed_login_pwd, "123456");
        login.findViewById(R.id.im_now_login).performClick();
        // In this mode, logging in finishes the login screen without starting any screen, so the
        // user returns to where they were, now holding the server's new session.
        Harness.until(login::isFinishing);
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals(shop.session, Preferences.getPreferences().getSession());
    }

    /**
     * Adds the server's next id to a fixed 11-digit base, giving a fresh number for each call: id
     * 5 gives 13700000005.
     */
    private static String newPhone() throws Exception {
        return String.valueOf(13700000000L + Harness.server().db.nextId());
    }

    /**
     * Returns the first element of the array the server stored under "phone/type", which is the
     * code itself.
     */
    private static String smsCode(String phone, String type) throws Exception {
        return String.valueOf(Harness.server().db.smsCodes.get(phone + "/" + type)[0]);
    }

    /**
     * Sets the text directly with no key events, which is enough for the screens here because they
     * read the field when a button is clicked.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
