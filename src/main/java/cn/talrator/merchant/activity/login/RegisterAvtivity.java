/*
 * Registers a new account in two server calls that mirror the forgotten-password screen. First
 * comes an SMS code request through SmsCodeManager. Then RegisterManager.register runs once
 * RegisterManager.isDataComplete accepts phone, code, password and its confirmation. A success
 * reply whose body parses into an Account logs the user in locally through Preferences and returns
 * RESULT_CODE_REGISTER_OK to LoginActivity, which started this screen for a result and handles it
 * in onActivityResult. Any other reply leaves the screen open with a toast.
 */
package cn.talrator.merchant.activity.login;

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
import cn.talrator.merchant.manager.SmsCodeManager;
import cn.talrator.merchant.manager.TimeCount;
import cn.talrator.merchant.manager.login.RegisterManager;
import cn.talrator.merchant.model.Account;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class RegisterAvtivity extends BaseActivity implements View.OnClickListener {

    private EditText edt_phone, edt_id, edt_password, confirm_password;
    private TextView tx_get_id, im_register;
    /**
     * Kept for the anonymous handlers, which pass the activity as a context to JsonManager and
     * TimeCount, where this would refer to the handler.
     */
    private RegisterAvtivity activity;
    private RegisterManager manager;
    private WaitingDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_regist);
        activity = this;
        manager = new RegisterManager(this);
        dialog = new WaitingDialog(this);
        initView();
        edt_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An 11-character trimmed phone moves focus to the code field; other lengths leave
                // focus unchanged.
                if (s.toString().trim().length() == 11) {
                    edt_id.requestFocus();
                    edt_id.setFocusable(true);
                }
            }
        });
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_name)).setText(getResources().getString(R.string.register));
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_id = (EditText) findViewById(R.id.edt_id);
        edt_password = (EditText) findViewById(R.id.edt_password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        tx_get_id = (TextView) findViewById(R.id.tx_get_id);
        im_register = (TextView) findViewById(R.id.im_register);

        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.tx_readme).setOnClickListener(this);
        tx_get_id.setOnClickListener(this);
        im_register.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                this.finish();
                break;
            case R.id.tx_get_id:
                // Passes the type string "10", where the forgotten-password screen passes "11";
                // the phone is sent without local checks, and a server rejection comes back as
                // codeHandler's message toast.
                SmsCodeManager.getSmsCode(edt_phone.getText().toString().trim(),"10",codeHandler);
                break;
            case R.id.im_register:
                String tel = edt_phone.getText().toString().trim();
                String code = edt_id.getText().toString().trim();
                String password = edt_password.getText().toString().trim();
                String password_again = confirm_password.getText().toString().trim();
                // Nothing is sent and no dialog shows unless isDataComplete returns true.
                if (manager.isDataComplete(tel, code, password, password_again)) {
                    manager.register(tel, code, password,registerHandler);
                    dialog.show();
                }
                break;
        }

    }

    /**
     * The code request has no waiting dialog, so this handler has none to dismiss.
     */
    TextHttpResponseHandler codeHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            HttpDataModle modle = JsonManager.getHttpModle(activity, s);
            if (modle.getCode() == QrCode.SUCCEED) {
                ToastUtils.makeTextShort(R.string.send_ok_sms_code);
                // The countdown on the send-code button is created only after a success code;
                // failures just show a toast and leave the button as it was.
                TimeCount timeCount = new TimeCount(120000, 1000, activity, tx_get_id);
                timeCount.start();
            } else ToastUtils.makeTextShort(modle.getMessage());

        }
    };

    TextHttpResponseHandler registerHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            // The dialog opened in onClick closes here on a network failure, and at the end of
            // onSuccess on every path.
            dialog.dismiss();
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            HttpDataModle modle = JsonManager.getHttpModle(activity, s);
            if (modle.getCode() == QrCode.SUCCEED) {
                ToastUtils.makeTextShort(R.string.succeed_register);
                // The success toast has already shown by this point. An Account is still needed
                // for the local login, and without one the server message follows and the screen
                // stays open.
                Account account = manager.getAccountByJSON(modle.getBody());
                if (account != null) {
                    Preferences preferences = Preferences.getPreferences();
                    // The phone, the account and the login flag are stored here, and LoginActivity
                    // runs differentDisposeByData when it receives the result.
                    preferences.setIsLogin(true);
                    preferences.setAccountName(edt_phone.getText().toString().trim());
                    preferences.setAccount(account);
                    // The result must be set before finish so that it reaches
                    // LoginActivity.onActivityResult, which checks only this code.
                    setResult(LoginActivity.RESULT_CODE_REGISTER_OK);
                    finish();
                } else ToastUtils.makeTextShort(modle.getMessage());
            } else ToastUtils.makeTextShort(modle.getMessage());
            // Closes the dialog after either branch, including the one that has already called
            // finish.
            dialog.dismiss();
        }
    };

}
