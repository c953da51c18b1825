/*
 * Lets the user add a withdrawal account, either a bank card or a WeChat account, after confirming
 * it with a password. The text in im_account_type decides the path. It is restored from
 * preferences on start, changed through the drop-down popup, and turned into a number by the
 * manager: 0 for bank card, 1 for WeChat, 2 unsupported. A bank card is sent at once with the
 * typed branch, card number and bank. WeChat first calls out to WeChat, and the code that comes
 * back as a local broadcast on INTENT_KAY starts the add request with the stored password. Both
 * requests end in addHandler, which closes the screen with RESULT_OK on success.
 */
package cn.talrator.merchant.activity.money.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import cn.talrator.merchant.manager.money.AddBankAccountManager;
import cn.talrator.merchant.manager.store.UserCentr;
import cn.talrator.merchant.manager.wechat.WechatManager;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.BankNumberUtils;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.utils.ViewUtils;
import cn.talrator.merchant.view.PopouSelectBankAccountType;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class AddMoneyAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shown while an add request is running; addHandler dismisses it on both failure and success.
     */
    private WaitingDialog waitingDialog;
    /**
     * Drop-down of account types; created in initData, so setListener can only attach its
     * listeners after initData has run.
     */
    private PopouSelectBankAccountType popou;
    private TextView im_account_type;//账户类型
    private TextView button_add_account;//确定添加
    private EditText edit_account_name;//支行名
    private EditText edit_bank_id;//卡号
    private EditText edit_bank_type;//银行
    private Preferences preferences;
    private View layout_add_bank_account;
    private BroadcastReceiver getCodeReceiver;
    private AddBankAccountManager manager;
    private View view_transparent;
    /**
     * Password from the dialog, kept in a field because the WeChat path sends its request later,
     * when the code broadcast arrives.
     */
    private String password;
    /**
     * Preferences key under which the chosen type text is saved; it is read in initData and passed
     * to the manager when a popup item is picked.
     */
    private final String KEY = "bank_add_default_account";
    /**
     * Action name given to WechatManager.callWeChat and also registered in bindReceiver, so the
     * broadcast carrying the code reaches this screen.
     */
    public static final String INTENT_KAY = "ACCOUNT";//获取code 广播

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_account);

        // Order matters: init creates the preferences and manager that initData reads, and
        // initData creates popou, which setListener then uses.
        init();
        initView();
        initData();
        setListener();
        bindReceiver();
    }

    private void init() {
        preferences = Preferences.getPreferences();
        waitingDialog = new WaitingDialog(this);
        manager = new AddBankAccountManager(this);
    }

    private void initView() {
        ((TextView) get(R.id.title_name)).setText("添加新账号");
        layout_add_bank_account = get(R.id.layout_add_bank_account);
        view_transparent = get(R.id.view_transparent);
        im_account_type = (TextView) get(R.id.im_account_type);
        button_add_account = (TextView) get(R.id.button_add_account);
        edit_account_name = (EditText) get(R.id.edit_account_name);
        edit_bank_id = (EditText) get(R.id.edit_bank_id);
        edit_bank_type = (EditText) get(R.id.edit_bank_type);

    }

    private void initData() {
        // Restores the last chosen type text; with nothing saved, the label falls back to WeChat.
        String type = preferences.getString(KEY);
        if (StringUtils.isEmpty(type))
            im_account_type.setText("微信");
        else
            im_account_type.setText(type);

        // The bank card fields are made visible here only when the saved type is the bank card
        // text.
        if (type.equals("银行卡"))
            layout_add_bank_account.setVisibility(View.VISIBLE);

        // The popup gets the manager's bank type list and the label's current text.
        popou = new PopouSelectBankAccountType(this, manager.getBankList(), im_account_type.getText().toString());
    }

    private void setListener() {
        get(R.id.title_back).setOnClickListener(this);
        get(R.id.im_account_type).setOnClickListener(this);
        button_add_account.setOnClickListener(this);
        edit_bank_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                //监听edit_id输入长度-->19
                if (s.toString().length() == 19) {
                    edit_bank_type.setFocusable(true);
                    edit_bank_type.requestFocus();
                }
            }
        });

        edit_bank_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String card = ViewUtils.getText(edit_bank_id);
                // The check runs only when the card field loses focus and holds text.
                if (hasFocus || StringUtils.isEmpty(card)) return;
                if (StringUtils.checkBankCard(card)) {
                    // The bank name is looked up from the first six digits; for example, a card
                    // starting "622202" is looked up with "622202".
                    if (card.length() >= 6)
                        edit_bank_type.setText(BankNumberUtils.getNameOfBank(card.substring(0, 6)));
                } else
                    ToastUtils.makeTextShort("请输入正确的银行卡号");
            }
        });

        //选择popou item
        popou.setOnPopouItemClickListener(new PopouSelectBankAccountType.OnPopouItemClickListener() {
            @Override
            public void onPopouItemClick(int position) {

                //设定选择框的值
                manager.setAccountTextToView(im_account_type, position, KEY, layout_add_bank_account);
            }
        });

        popou.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hides the dimming overlay that onClick shows when the popup opens.
                view_transparent.setVisibility(View.GONE);
            }
        });
    }

    private void bindReceiver() {
        getCodeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Sends the broadcast's "code" extra with the password saved by start, so this
                // request only has a password once start has run.
                manager.addWeChatAccount(intent.getStringExtra("code"), password, addHandler);
                waitingDialog.show();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_KAY);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(getCodeReceiver, intentFilter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                setResult(RESULT_CANCELED);
                break;
            case R.id.im_account_type:
                // Opens the popup one pixel below and right of the type label and shows the
                // overlay; popou's dismiss listener hides the overlay again.
                popou.showAsDropDown(im_account_type, 1, 1);
                view_transparent.setVisibility(View.VISIBLE);
                break;
            case R.id.button_add_account://确定添加提现账号
                // Type 0 is bank card: the three fields must pass isEmtpyData before the password
                // dialog opens. Any other type goes straight to the dialog.
                if ((manager.getTypeByString(ViewUtils.getText(im_account_type)) == 0)) {//如果是银行卡
                    //验证数据是否为空,和合格
                    if (manager.isEmtpyData(ViewUtils.getText(edit_account_name), ViewUtils.getText(edit_bank_id), ViewUtils.getText(edit_bank_type)))
                        showPasswordDialog();
                } else {
                    showPasswordDialog();
                }
                break;
        }

    }

    private void showPasswordDialog() {

        UserCentr.showGetPassWordDialog(this, new UserCentr.OnResultPasswordListener() {
            @Override
            public void OnResult(String s) {
                // The type is read from the label again when the password comes back, so it
                // reflects the label at that moment.
                start(manager.getTypeByString(ViewUtils.getText(im_account_type)), s);

            }
        });
    }

    private void start(int type, String password) {

        // Stored before the switch so the WeChat branch can use it when the code broadcast
        // arrives.
        this.password = password;
        switch (type) {
            case 0://0为银行卡验证
                manager.addBankAccount(type, ViewUtils.getText(edit_account_name), ViewUtils.getText(edit_bank_id),
                        ViewUtils.getText(edit_bank_type), password, addHandler);
                waitingDialog.show();

                break;
            case 1:
                // No request is sent here; the add request starts from the receiver registered in
                // bindReceiver.
                WechatManager.callWeChat(INTENT_KAY);
                ToastUtils.makeTextShort("正在调起微信，请稍侯");
                break;
            case 2:
                ToastUtils.makeTextShort("暂不支持");
                break;
        }
    }


    /**
     * Shared by the bank card request in start and the WeChat request in the receiver.
     */
    private TextHttpResponseHandler addHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            waitingDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(AddMoneyAccountActivity.this, responseString);
            // Only a SUCCEED code closes the screen with RESULT_OK, which MoneyAccountActivity
            // uses to reload its list; any other code shows the server message and keeps the form
            // open.
            if (modle.getCode() == QrCode.SUCCEED) {
                setResult(RESULT_OK);
                finish();
            } else
                ToastUtils.makeTextShort(modle.getMessage());

            waitingDialog.dismiss();
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getCodeReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(getCodeReceiver);

    }


}
