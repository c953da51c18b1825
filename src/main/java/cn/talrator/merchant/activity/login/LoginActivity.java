/*
 * Logs a merchant in with phone and password, and is the screen the register and
 * forgotten-password screens are started from. onCreate clears the stored login flag. Only a
 * success reply carrying an Account from LoginManager.getAccountByJSON sets the flag again, along
 * with the phone and the account in Preferences. A successful login then either finishes straight
 * away or first calls LoginManager.differentDisposeByData, depending on the session-error extra. A
 * registration result from RegisterAvtivity takes the differentDisposeByData path through
 * onActivityResult.
 */
package cn.talrator.merchant.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.login.LoginManager;
import cn.talrator.merchant.model.Account;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.InputMethodUtils;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code that RegisterAvtivity sets after a successful registration; onActivityResult
     * compares against it.
     */
    public static final int RESULT_CODE_REGISTER_OK = 10;
    public static final String IS_SESSION_ERROR = "SessionError";
    private LoginManager manager;
    private Preferences preferences;
    private WaitingDialog dialog;
    private EditText ed_login_tel, ed_login_pwd;
    /**
     * Read from the launching Intent in initData; when true, a successful login finishes without
     * calling differentDisposeByData.
     */
    private boolean isSessionError = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        manager = new LoginManager(this);
        preferences = Preferences.getPreferences();
        dialog = new WaitingDialog(this);
        initView();
        // The flag is cleared as soon as the screen is created, so leaving it without a successful
        // login leaves the user marked as logged out.
        preferences.setIsLogin(false);
        //带出手机号，并将焦点定位到输入密码这里
        ed_login_tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() == 11) {
                    ed_login_pwd.requestFocus();
                    ed_login_pwd.setFocusable(true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData runs on every resume, so returning from ForgetPasswordActivity after a reset
        // shows the phone it saved.
        initData();
    }

    private void initView() {
        TextView tx = (TextView) get(R.id.title_name);
        tx.setText(getResources().getString(R.string.login));

        tx = (TextView) get(R.id.title_operator);
        tx.setText(getResources().getString(R.string.register));
        get(R.id.title_operator).setOnClickListener(this);

        get(R.id.im_now_login).setOnClickListener(this);
        get(R.id.tx_miss_password).setOnClickListener(this);
        ed_login_tel = ((EditText) get(R.id.ed_login_tel));
        ed_login_pwd = ((EditText) get(R.id.ed_login_pwd));

    }

    private void initData() {

        isSessionError = getIntent().getBooleanExtra(IS_SESSION_ERROR, false);
        //带出手机号，并将焦点定位到输入密码这里
        String tel = preferences.getAccountName();
        if (!StringUtils.isEmpty(tel)) {
            // Unlike the forgotten-password screen, this overwrites the field on each resume even
            // if the user typed another number; a saved 11-character number also moves focus to
            // the password field through the watcher.
            ed_login_tel.setText(tel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_operator:
                startActivityForResult(new Intent(this, RegisterAvtivity.class), 0);
                break;
            case R.id.im_now_login:
                //关闭软键盘
                InputMethodUtils.closeKeybord(ed_login_pwd, this);
                String tel = ed_login_tel.getText().toString().trim();
                String pwd = ed_login_pwd.getText().toString().trim();
                // The request is sent and the dialog shown only when isEmptyParams returns true.
                if (manager.isEmptyParams(tel, pwd)) {
                    manager.login(tel, pwd, handler);
                    dialog.show();
                }
                break;
            case R.id.tx_miss_password:
                // onActivityResult never checks the request code; only the result code decides
                // what happens.
                startActivityForResult(new Intent(this, ForgetPasswordActivity.class), 1);
                break;
        }
    }

    TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            dialog.dismiss();
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            HttpDataModle modle = JsonManager.getHttpModle(LoginActivity.this, s);
            if (modle.getCode() == QrCode.SUCCEED) {
                Account account = manager.getAccountByJSON(modle.getBody());
                // A success code whose body yields no Account is handled like a failure: the
                // server message is shown and the login flag stays false.
                if (account != null) {
                    preferences.setIsLogin(true);
                    preferences.setAccountName(ed_login_tel.getText().toString().trim());
                    preferences.setAccount(account);
                    if (!isSessionError)
                        manager.differentDisposeByData();
                    finish();
                } else
                    ToastUtils.makeTextShort(modle.getMessage());

            } else ToastUtils.makeTextShort(modle.getMessage());
            // Reached on every onSuccess path, so the dialog closes whatever the outcome.
            dialog.dismiss();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CODE_REGISTER_OK) {
            manager.differentDisposeByData();
            finish();
        }
    }
}
