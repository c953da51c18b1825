/*
 * Resets a forgotten password in two server calls. The send-code button asks SmsCodeManager for an
 * SMS code for the typed phone. The submit button, once RegisterManager.isDataComplete accepts the
 * four fields, sends phone, code and new password through RegisterManager.forgetPassword. Each
 * request has its own response handler; both parse the body with JsonManager and compare its code
 * with QrCode.SUCCEED. A successful reset saves the phone as the account name and finishes, so
 * LoginActivity, which reads that name in initData on every resume, shows the number when it
 * returns to the front.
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
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText edt_phone, edt_id, edt_password, confirm_password;
    private TextView tx_get_id, im_forget_pwd;
    /**
     * Held so the anonymous response handlers can pass the activity as a context, since inside
     * them this refers to the handler.
     */
    private ForgetPasswordActivity activity;
    private RegisterManager manager;
    private WaitingDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_forget_password);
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
                // Eleven characters after trimming count as a complete phone number, and focus
                // jumps to the code field; shorter or longer input leaves focus where it is.
                if (s.toString().trim().length() == 11) {
                    edt_id.requestFocus();
                    edt_id.setFocusable(true);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, but a saved account name fills only an empty field, so a
        // number the user typed before leaving the screen stays.
        String tel = Preferences.getPreferences().getAccountName();
        if (!StringUtils.isEmpty(tel) && edt_phone.length() == 0) {
            edt_phone.setText(tel);
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_name)).setText(getResources().getString(R.string.miss_password));
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_id = (EditText) findViewById(R.id.edt_id);
        edt_password = (EditText) findViewById(R.id.edt_password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        tx_get_id = (TextView) findViewById(R.id.tx_get_id);
        im_forget_pwd = (TextView) findViewById(R.id.im_forget_pwd);

        findViewById(R.id.title_back).setOnClickListener(this);
        tx_get_id.setOnClickListener(this);
        im_forget_pwd.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                this.finish();
                break;
            case R.id.tx_get_id:
                // The request goes out with whatever the phone field holds; no local check runs
                // here, so an empty or short number reaches the server and any rejection comes
                // back as a message toast in codeHandler.
                SmsCodeManager.getSmsCode(edt_phone.getText().toString().trim(), "11", codeHandler);
                break;
            case R.id.im_forget_pwd:
                String tel = edt_phone.getText().toString().trim();
                String code = edt_id.getText().toString().trim();
                String password = edt_password.getText().toString().trim();
                String password_again = confirm_password.getText().toString().trim();
                // The reset request and the waiting dialog start only when isDataComplete returns
                // true; otherwise nothing is sent.
                if (manager.isDataComplete(tel, code, password, password_again)) {
                    manager.forgetPassword(tel, code, password, resetHandler);
                    dialog.show();
                }
                break;
        }

    }

    /**
     * The code request opens no waiting dialog, so neither branch here dismisses one.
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
                // A TimeCount on the send-code button is created and started only when the server
                // reports success; a network failure or a non-success code only shows a toast.
                TimeCount timeCount = new TimeCount(120000, 1000, activity, tx_get_id);
                timeCount.start();
            } else ToastUtils.makeTextShort(modle.getMessage());

        }
    };

    TextHttpResponseHandler resetHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            dialog.dismiss();
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            HttpDataModle modle = JsonManager.getHttpModle(activity, s);
            if (modle.getCode() == QrCode.SUCCEED) {
                ToastUtils.makeTextShort(R.string.succeed_setagain_password);
                Preferences.getPreferences().setAccountName(edt_phone.getText().toString().trim());
                finish();
            } else ToastUtils.makeTextShort(modle.getMessage());
            // Runs after both branches, so the dialog opened in onClick closes whether or not the
            // reset succeeded; on a non-success code the screen stays open for another try.
            dialog.dismiss();
        }
    };
}
