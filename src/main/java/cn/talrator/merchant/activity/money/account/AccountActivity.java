/*
 * Shows the merchant's account balance and total profit, and opens the flow-log, withdraw, top-up,
 * record and bank-account screens. onCreate first fills the numbers from the last AccountIntro
 * cached in Preferences, without animation. onResume then fetches fresh data each time the screen
 * comes back. The handler caches the parsed result and animates only the numbers that changed. The
 * key "AccountIntro" is shared between the read in onCreate and the write in onSuccess.
 */
package cn.talrator.merchant.activity.money.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.money.MoneyInAndOutInfoActivity;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.money.MoneyManager;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.NumberUtils;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.utils.ViewUtils;
import cn.talrator.merchant.view.RiseNumberTextView;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;

/*
账户界面
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
    RiseNumberTextView text_account_balance, text_sum;
    WaitingDialog waitingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initView();
        // The dialog must exist before onResume, which Android calls after onCreate, passes it to
        // MoneyManager.getAccountData.
        waitingDialog = new WaitingDialog(this);
        // Cached values show at once. A null result means nothing has been cached yet, and the
        // fields keep their layout text until the network reply arrives.
        AccountIntro intro = (AccountIntro) Preferences.getPreferences().getObject("AccountIntro");
        if (intro != null) {
            setDataToView(intro, false);
        }
    }

    private void initView() {
        text_account_balance = (RiseNumberTextView) findViewById(R.id.text_account_balance);
        text_sum = (RiseNumberTextView) findViewById(R.id.text_sum);
        get(R.id.title_back).setOnClickListener(this);
        get(R.id.title_operator).setOnClickListener(this);
        get(R.id.im_withdraw).setOnClickListener(this);
        get(R.id.im_topup).setOnClickListener(this);
        get(R.id.im_withdraw_record).setOnClickListener(this);
        get(R.id.im_topup_record).setOnClickListener(this);
        get(R.id.im_bank_manager).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the withdraw or top-up screens reloads the
        // balance.
        MoneyManager.getAccountData(handler, waitingDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_operator:
                startActivity(new Intent(this, MoneyInAndOutInfoActivity.class));
                break;
            case R.id.im_withdraw:
                Intent it1 = new Intent(this, MoneyWithdrawActivity.class);
                // Passes the balance text currently displayed, whether cached or last fetched, not
                // a figure requested from the server at this moment.
                it1.putExtra("money", ViewUtils.getText(text_account_balance));
                startActivity(it1);
                break;
            case R.id.im_topup:
                startActivity(new Intent(this, MoneyTopupActivity.class));
                break;
            case R.id.im_bank_manager:
                startActivity(new Intent(this, MoneyAccountActivity.class));
                break;
            case R.id.im_withdraw_record:
                startActivity(new Intent(this, MoneyWithdrawListActivity.class));
                break;
            case R.id.im_topup_record:
                startActivity(new Intent(this, MoneyTopupListActivity.class));
                break;
            default:
                break;
        }
    }

    private TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            waitingDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(AccountActivity.this, responseString);
            if (modle.getCode() == QrCode.SUCCEED) {
                // If the body does not parse, the exception is logged, nothing is cached and
                // accountIntro stays null. setDataToView then returns without touching the views,
                // and the dialog is still dismissed.
                AccountIntro accountIntro = null;
                try {
                    accountIntro = GsonUtil.fromJson(modle.getBody(), AccountIntro.class);
                    Preferences.getPreferences().setObject("AccountIntro", accountIntro);
                } catch (Exception e) {
                    Logs.e(getClass().getSimpleName(), e);
                }
                setDataToView(accountIntro, true);
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
            }
            waitingDialog.dismiss();
        }
    };

    private void setDataToView(AccountIntro accountIntro, boolean isChange) {
        if (null == accountIntro) {
            return;
        }
        // Double.parseDouble throws if money or profit is null or not numeric, and this call sits
        // outside the handler's try block.
        String str_money = "" + NumberUtils.getFormatPriceString(Double.parseDouble(accountIntro.money));
        String str_sum = "" + NumberUtils.getFormatPriceString(Double.parseDouble(accountIntro.profit));
        // A fresh network value (isChange true) animates, while the cached startup value (false)
        // is set directly.
        if (isChange) {
            // Animates only when the formatted value differs from the trimmed text on screen. For
            // example, "12.50" shown and "12.50" received leaves the view alone, while "15.00"
            // received counts up to 15.00 over 1000 ms.
            if (!StringUtils.isEmpty(str_money) && !text_account_balance.getText().toString().trim().equals(str_money)) {
                text_account_balance.withNumber(Float.parseFloat(str_money));
                text_account_balance.setDuration(1000);
                text_account_balance.start();
            }
            if (!StringUtils.isEmpty(str_sum) && !text_sum.getText().toString().trim().equals(str_sum)) {
                text_sum.withNumber(Float.parseFloat(str_sum));
                text_sum.setDuration(1000);
                text_sum.start();
            }
        } else {
            if (!StringUtils.isEmpty(str_money)) {
                text_account_balance.setText(str_money);
            }
            if (!StringUtils.isEmpty(str_sum)) {
                text_sum.setText(str_sum);
            }
        }

    }

    /**
     * 账户信息
     */
    public static class AccountIntro implements Serializable {
        public String money;
        public String profit;//总收益

    }


}
