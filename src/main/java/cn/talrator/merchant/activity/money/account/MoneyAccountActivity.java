/*
 * Lists the user's withdrawal accounts and lets them delete one or open the add screen. Every
 * refresh goes through getBankAccount, which shows the waiting dialog and asks the manager for the
 * list, with dataHandler filling the adapter. Deleting asks for the password, sends the request,
 * removes the row at once, and then reloads from the server through deleteHandler. Coming back
 * from AddMoneyAccountActivity with RESULT_OK also reloads.
 */
package cn.talrator.merchant.activity.money.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.adapter.BankAccountAdapter;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.money.MoneyManager;
import cn.talrator.merchant.manager.store.UserCentr;
import cn.talrator.merchant.model.BankAccountModel;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.myInterface.OnDeleteClickListener;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MoneyAccountActivity extends BaseActivity implements View.OnClickListener {

    private ListView listview_account;//账号列表
    private WaitingDialog waitingDialog;
    private MoneyManager manager;
    private BankAccountAdapter adapter;//账号列表适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_account);
        init();
        initView();
        // First load; it relies on init having created the manager and initView having created the
        // adapter.
        getBankAccount();
    }

    private void init() {
        waitingDialog =new WaitingDialog(this);
        manager = new MoneyManager(this);
    }

    private void initView() {
        //titleName
        ((TextView)get(R.id.title_name)).setText("提现账号管理");

        //listview.提现账号
        listview_account = (ListView) get(R.id.listview_account);
        adapter = new BankAccountAdapter(this);
        listview_account.setAdapter(adapter);

        get(R.id.im_add_account).setOnClickListener(this);//添加账号
        get(R.id.title_back).setOnClickListener(this);//返回键

        adapter.setOnDeleteClickListener(new OnDeleteClickListener() {
            @Override
            public void onDeleteClick(final int position) {
                UserCentr.showGetPassWordDialog(MoneyAccountActivity.this, new UserCentr.OnResultPasswordListener() {
                    @Override
                    public void OnResult(String s) {
                        // getItem(position) is read before deleteItem removes the row, so the id
                        // belongs to the chosen account. deleteHandler reloads the list
                        // afterwards, so a refused delete shows the row again.
                        manager.deleteBankAccount(adapter.getItem(position).id,s,deleteHandler);
                        adapter.deleteItem(position);
                    }
                });
            }
        });
    }


    private TextHttpResponseHandler dataHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            waitingDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(MoneyAccountActivity.this, responseString);

            if(modle.getCode()==QrCode.SUCCEED){

                // A null result is treated as a parse error and only shows a toast.
                List<BankAccountModel> banks =manager.getBankAccountByJson(modle.getBody());

                if(banks!=null){
                    // An empty list only shows a hint and does not update the adapter.
                    if(banks.size()==0) ToastUtils.makeTextShort("还没有提现账户，去添加一个吧");
                    else {
                        adapter.setNewData(banks);
                    }
                }else
                    ToastUtils.makeTextShort("发生错误");
            }else
                ToastUtils.makeTextShort(modle.getMessage());

            waitingDialog.dismiss();
        }
    };

    private TextHttpResponseHandler deleteHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            waitingDialog.dismiss();
            // Reloads even on failure, which brings back the row that was already removed from the
            // adapter.
            getBankAccount();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(MoneyAccountActivity.this, responseString);

            if(modle.getCode()==QrCode.SUCCEED){

                // Both branches reload, so the list always matches the server after a delete
                // attempt.
                getBankAccount();
            }else {
                ToastUtils.makeTextShort(modle.getMessage());
                getBankAccount();
            }

            waitingDialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.im_add_account:
                // Request code 1 is the one onActivityResult checks before reloading.
                startActivityForResult(new Intent(this,AddMoneyAccountActivity.class),1);
                break;
        }
    }

    /**
     * 从网络获取银行账户
     */
    private void getBankAccount() {
        // Every reload shows the waiting dialog; dataHandler dismisses it in both callbacks.
        manager.getBankAccountForNet(1,dataHandler);
        waitingDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1&&resultCode==RESULT_OK)
            getBankAccount();
    }
}
