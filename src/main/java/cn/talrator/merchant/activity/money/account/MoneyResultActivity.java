/*
 * Result screen shown after a top-up or a withdrawal, filled entirely from intent extras.
 * IS_TOP_UP chooses the title, the amount label and the hint text. The account name, account info
 * and amount go into their text views, with "元" added after the amount. The back and finish
 * buttons both just close the screen.
 */
package cn.talrator.merchant.activity.money.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.base.BaseActivity;

public class MoneyResultActivity extends BaseActivity {
    /**
     * Intent extra keys read in initData; callers must use these names for the screen to fill in.
     */
    public final static String IS_TOP_UP ="isTopUp";
    public final static String ACCOUNT_NAME ="account_name";
    public final static String ACCOUNT_INFO ="account_info";
    public final static String MONEY_NUMBER ="money_number";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_result);
        initView();
        initData();
    }


    private void initView() {

        ((TextView) get(R.id.title_operator)).setText(R.string.finish);


        get(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        get(R.id.title_operator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        Intent intent =getIntent();
         // Without this extra the flag is false, so the withdrawal texts are shown.
         boolean isTopUp =intent.getBooleanExtra(IS_TOP_UP,false);
        String accountName =intent.getStringExtra(ACCOUNT_NAME);
        String accountInfo =intent.getStringExtra(ACCOUNT_INFO);
        String money =intent.getStringExtra(MONEY_NUMBER);

        setData(isTopUp,accountName,accountInfo,money);
    }

    private void setData(boolean isTopUp,String accountName, String accountInfo, String money ) {

        if (isTopUp) {
            ((TextView) get(R.id.title_name)).setText("充值完成");
            ((TextView) get(R.id.money)).setText("充值金额");
            ((TextView)get(R.id.money_result_hint)).setText(R.string.tupup_ok);
        }else {
            ((TextView) get(R.id.title_name)).setText("提现完成");
            ((TextView) get(R.id.money)).setText("提现金额");
            ((TextView)get(R.id.money_result_hint)).setText(R.string.withdraw_ok);

        }
        ((TextView) get(R.id.account_name)).setText(accountName);
        ((TextView) get(R.id.text_account_name)).setText(accountInfo);
        ((TextView) get(R.id.text_money_number)).setText(money+"元");
    }
}
