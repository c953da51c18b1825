/*
 * Lets the merchant withdraw wallet money to a saved bank-card, WeChat or Alipay account. The
 * balance comes from the "money" intent extra, cut to whole units, and the last chosen account is
 * restored from Preferences before the account list is fetched. After a successful fetch, the
 * default account is picked again, saved and shown. Tapping the account field opens a popup for
 * choosing another account, which is also saved. The OK button checks that an account exists and
 * that the amount is at least 1, asks for a password, then submits; on success a result page opens
 * and this screen closes. Adding a new account returns here with RESULT_OK and reloads the list.
 */
package cn.talrator.merchant.activity.money.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.money.MoneyManager;
import cn.talrator.merchant.model.BankAccountModel;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.myInterface.OnPositiveClickListener;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.InputMethodUtils;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.utils.ViewUtils;
import cn.talrator.merchant.view.DialogImportPassword;
import cn.talrator.merchant.view.PopouSelectBankAccountType;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:提现的页面
 */
public class MoneyWithdrawActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_money_number;
    private TextView im_account_type;
    private View view_transparent;

    private WaitingDialog waitingDialog;
    private MoneyManager manager;

    /**
     * This is a whole-unit string. It is both the cap that the amount field is clamped to and the
     * text written back into the field when the cap is hit.
     */
    private String balance = "0";//钱包总额

    //账号相关
    private BankAccountModel bankAccount;
    /**
     * This holds the last fetched accounts. It is cleared and refilled only when the server
     * returns at least one account.
     */
    private List<BankAccountModel> bankAccounts = new ArrayList<>();
    private PopouSelectBankAccountType popou;//账号选择弹出框
    Preferences preferences;


    /**
     * The Preferences key under which the chosen account is stored as JSON, so the choice is still
     * there the next time this screen opens.
     */
    private static final String KEY = "Withdraw_default";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_withdraw);
        // init restores the saved account before getBankAccount runs, so the fetch can weigh the
        // previous choice when it picks the default.
        init();
        initView();
        initData();
        setListener();
        getBankAccount();
    }

    private void setListener() {
        get(R.id.title_back).setOnClickListener(this);
        get(R.id.title_operator).setOnClickListener(this);
        get(R.id.button_ok_account).setOnClickListener(this);
        im_account_type.setOnClickListener(this);
    }

    private void initData() {
        ((TextView) get(R.id.title_name)).setText("提现");
        ((TextView) get(R.id.title_operator)).setText("添加新账号");
        balance = getIntent().getStringExtra("money");
        // Everything from the first dot onward is dropped. For example, "125.80" becomes "125", so
        // the amount shown and enforced is rounded down to whole units.
        int dotIndex = balance.indexOf(".");
        if (dotIndex >= 0) {
            balance = balance.substring(0, dotIndex);
        }
        ((TextView) get(R.id.text_balance)).setText(getResources().getString(R.string.can_withdraw_balance, balance));
    }

    private void initView() {
        im_account_type = (TextView) get(R.id.im_account_type);
        edit_money_number = (EditText) get(R.id.edit_money_number);
        view_transparent = get(R.id.view_transparent);
    }

    private void init() {
        waitingDialog = new WaitingDialog(this);
        manager = new MoneyManager(this);
        //初始化默认账号
        preferences = Preferences.getPreferences();
        String withdrawDefault = preferences.getString(KEY);
        // The restored account is only a starting choice; a successful fetch that returns accounts
        // replaces it with the one getDefaultBankAccount picks.
        bankAccount = GsonUtil.fromJson(withdrawDefault, BankAccountModel.class);
    }

    //------------------------------------账户信息相关-------------------------------------------------
    /********************************初始化popupwindow*******************************************/
    private void initPopou() {
        // initPopou runs after each successful fetch that returns accounts, so the popup is
        // rebuilt from the current list and is given the account field's current text.
        List<PopouSelectBankAccountType.BankAccountSelectModel> list = manager.getBankSelectListByModel(bankAccounts);
        popou = new PopouSelectBankAccountType(this, list, ViewUtils.getText(im_account_type));
        popou.setOnPopouItemClickListener(new PopouSelectBankAccountType.OnPopouItemClickListener() {
            @Override
            public void onPopouItemClick(int position) {
                // The clicked position indexes bankAccounts directly. The choice is written to
                // Preferences before it is shown in the field.
                preferences.setString(KEY, GsonUtil.toJson(bankAccounts.get(position)));
                setData(bankAccounts.get(position));
            }
        });
        popou.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The dimming view is shown together with the popup in onClick and hidden here,
                // however the popup is closed.
                view_transparent.setVisibility(View.GONE);
            }
        });
        // The watcher is registered here, so clamping of the amount only starts once a fetch has
        // returned at least one account.
        edit_money_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any value above the balance is replaced by the balance and the cursor moves to
                // its end. For example, with balance "125", typing 130 resets the text to 125.
                // Setting the text calls this method again, but 125 is not above 125, so it stops
                // there.
                double number = StringUtils.toDouble(s.toString().trim());
                if (number > StringUtils.toDouble(balance)) {
                    edit_money_number.setText(balance);
                    edit_money_number.setSelection(balance.length());
                    ToastUtils.makeTextLong("最多可提现：" + balance + "元");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_operator:
                // Request code 1 is the one onActivityResult checks before reloading the accounts.
                startActivityForResult(new Intent(this, AddMoneyAccountActivity.class), 1);
                break;
            case R.id.im_account_type:
                if (bankAccounts.size() == 0) {
                    ToastUtils.makeTextLong("还没有提现账号，去添加一个吧");
                    break;
                }
                // popou exists only after initPopou has run, so until a fetch fills it the tap
                // does nothing beyond this check.
                if (popou != null) {
                    popou.showAsDropDown(im_account_type, 1, 1);
                    view_transparent.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.button_ok_account:
                InputMethodUtils.closeKeybord(edit_money_number, this);
                // Both the chosen account and the list must be present, because submit reads
                // bankAccount.id and the result page reads its fields.
                if (bankAccount == null || bankAccounts.size() == 0) {
                    ToastUtils.makeTextLong("还没有提现账号，去添加一个吧");
                    break;
                }
                // Amounts below 1 are refused before the password dialog opens.
                if (StringUtils.toDouble(ViewUtils.getText(edit_money_number)) < 1) {
                    ToastUtils.makeTextLong("提现金额不能少于1元");
                    break;
                }
                showPasswordDialog();
                break;
        }
    }

    private void showPasswordDialog() {
        DialogImportPassword dialog = new DialogImportPassword(this);
        dialog.show();
        dialog.setOnPositiveClickListener(new OnPositiveClickListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog, String data) {
                // The amount and account are read only when the positive button is pressed, inside
                // submit.
                submit(data);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            //刷新账号信息
            getBankAccount();
        }
    }

    private void setData(BankAccountModel bankAccount) {
        // A null account is ignored, so the previous choice and its text stay in place.
        if (bankAccount == null) {
            return;
        }
        this.bankAccount = bankAccount;
        im_account_type.setText(MoneyManager.getInfoByBankAccount(bankAccount, this));
    }

    private void getBankAccount() {
        manager.getBankAccountForNet(1, dataHandler);
        waitingDialog.show();
    }

    private TextHttpResponseHandler dataHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            waitingDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(MoneyWithdrawActivity.this, responseString);
            if (modle.getCode() == QrCode.SUCCEED) {
                List<BankAccountModel> banks = manager.getBankAccountByJson(modle.getBody());
                if (banks != null) {
                    // An empty list clears only the chosen account. The field text and popup from
                    // an earlier fetch remain, but the OK button then refuses to continue.
                    if (banks.size() == 0) {    //如果提现账号列表为空
                        bankAccount = null;
                    } else {
                        bankAccounts.clear();
                        bankAccounts.addAll(banks);
                        //获取默认的提现账号
                        bankAccount = manager.getDefaultBankAccount(bankAccounts, bankAccount);
                        //存入本地
                        preferences.setString(KEY, GsonUtil.toJson(bankAccount));
                        setData(bankAccount);   //设置信息
                        initPopou();    //初始化账号选择弹出框
                    }
                } else {
                    ToastUtils.makeTextShort("获取账号列表出错");
                }
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
            }
            waitingDialog.dismiss();
        }

    };

    private void submit(String password) {
        // The amount is sent as the trimmed text typed in the field, not as the parsed number.
        manager.withdrawAcc(bankAccount.id, ViewUtils.getText(edit_money_number), password, submitHandler);
        waitingDialog.showNow();
    }

    private TextHttpResponseHandler submitHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            waitingDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(MoneyWithdrawActivity.this, responseString);
            if (modle.getCode() == QrCode.SUCCEED) {
                // showHintDialog reads bankAccount and the amount field, so it has to run before
                // finish closes this screen.
                showHintDialog();
                finish();
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
            }
            waitingDialog.dismiss();
        }
    };

    /**
     * 展示提现结果
     */
    private void showHintDialog() {
        String accountname = "";
        String accountInfo = "";
        // Each account type builds the result text its own way, and unknown types leave both
        // strings empty. For a bank card, the last 6 characters of acc follow the name after three
        // spaces: acc ending in "123456" gives name + "   123456".
        switch (bankAccount.acc_type.id) {
            case 0: //银行卡
                String acc = bankAccount.acc;
                accountname = bankAccount.params;
                accountInfo = bankAccount.name + "   " + acc.substring(acc.length() - 6, acc.length());
                break;
            case 1: //微信
                accountname = "微信账号";
                accountInfo = bankAccount.name;
                break;
            case 2:///支付宝
                accountname = "支  付  宝";
                accountInfo = bankAccount.name;
                break;
            default:
                break;
        }
        MoneyManager.startMoneyResult(this, false, accountname, accountInfo,
                ((EditText) get(R.id.edit_money_number)).getText().toString().trim());
    }
}
