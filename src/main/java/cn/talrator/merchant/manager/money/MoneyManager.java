/*
 * Builds and posts the merchant's money requests, turns their JSON replies into model lists, and
 * formats bank accounts for display. Each request method reads the current session from
 * Preferences, adds its own fields to RequestParams and passes them with the caller's handler to
 * MyHttpClient.post, so the reply arrives asynchronously in that handler rather than as a return
 * value. The caller then gives the received JSON to the matching ...ByJson parser. Parsed bank
 * accounts feed getBankSelectListByModel, which uses getInfoByBankAccount for the text, and
 * getDefaultBankAccount, which matches by id.
 */
package cn.talrator.merchant.manager.money;

import android.content.Context;
import android.content.Intent;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.money.account.MoneyResultActivity;
import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.model.BankAccountModel;
import cn.talrator.merchant.model.EarningInfo;
import cn.talrator.merchant.model.MoneyInOutModel;
import cn.talrator.merchant.model.TopUpListModel;
import cn.talrator.merchant.model.WithdrawListModel;
import cn.talrator.merchant.utils.GlobalParameter;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.view.PopouSelectBankAccountType;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MoneyManager {
    private Context context;
    public MoneyManager(Context context) {
        this.context = context;
    }

    /**
     * The page size here is the literal 51, unlike the top-up and withdraw lists, which use
     * GlobalParameter.ROWS_LIST.
     */
    public void getMoneyInAndOutForNet(int offset, AsyncHttpResponseHandler handler) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        param.put("offset",offset);
        param.put("rows",51);
        MyHttpClient.post(HttpApi.MONEY_LOG,param,handler);
    }

    /**
     * status is forwarded unchanged as the server-side filter for which accounts come back.
     */
    public void getBankAccountForNet(int status,AsyncHttpResponseHandler handler) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        param.put("status",status);
        MyHttpClient.post(HttpApi.GET_BANK_ACCOUNT,param,handler);
    }

    public void deleteBankAccount(int id,String password,AsyncHttpResponseHandler handler) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        param.put("id",id);
        param.put("password",password);
        MyHttpClient.post(HttpApi.DELETE_BANK_ACCOUNT,param,handler);
    }

    /**
     * price is sent as the caller's String without parsing, and id identifies the bank account.
     */
    public void withdrawAcc(int id,String price,String password,AsyncHttpResponseHandler handler) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        param.put("price",price);
        param.put("id",id);
        param.put("password",password);
        MyHttpClient.post(HttpApi.WITHDRAW_MONEY,param,handler);
    }

    /**
     * Static, so no instance is needed; the dialog is shown only after the request is queued, so
     * waitingDialog must be non-null.
     */
    public static void getAccountData(AsyncHttpResponseHandler  handler,WaitingDialog waitingDialog) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        MyHttpClient.post(HttpApi.GET_ACCOUNT,param,handler);
        waitingDialog.show();
    }

    public void getTopupList(int offset, AsyncHttpResponseHandler handler) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        param.put("offset",offset);
        param.put("rows",GlobalParameter.ROWS_LIST);
        MyHttpClient.post(HttpApi.TOPUP_LIST,param,handler);
    }

    public void getWithdrawList(int offset, AsyncHttpResponseHandler handler) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        param.put("offset",offset);
        param.put("rows",GlobalParameter.ROWS_LIST);
        MyHttpClient.post(HttpApi.WITHDRAW_LIST,param,handler);
    }
    // 「 获取商家的每日收益信息	: shop__account_revenue_detail 」
    public void getEarningInfo(int offset, String date, AsyncHttpResponseHandler handler) {
        RequestParams param =new RequestParams();
        param.put("session", Preferences.getPreferences().getSession());
        param.put("date",date);
        param.put("offset",offset);
        // rows is fixed at 100 for this endpoint, independent of GlobalParameter.ROWS_LIST; date
        // is sent unvalidated.
        param.put("rows",100);

        MyHttpClient.post(HttpApi.REVENUE_ACCOUNT_INFO,param,handler);
    }

    /**
     * Every ...ByJson parser follows this pattern: a JSON array becomes a list of the model type,
     * and any exception is logged and swallowed, so the result is null rather than thrown, and
     * callers must null-check it.
     */
    public List<MoneyInOutModel> getMoneyListModelByJson(String json) {
        List<MoneyInOutModel> list = null;
        try {
            list = GsonUtil.fromJsonArray(json,MoneyInOutModel[].class);
        } catch (Exception e) {
            Logs.e("MoneyManager",e);
        }

        return list;
    }

    public List<BankAccountModel> getBankAccountByJson(String json) {
        List<BankAccountModel> list = null;
        try {
            list = GsonUtil.fromJsonArray(json,BankAccountModel[].class);
        } catch (Exception e) {
            Logs.e("MoneyManager",e);
        }
        return list;
    }

    public List<TopUpListModel> getTopUpListByJson(String json) {
        List<TopUpListModel> list = null;
        try {
            list = GsonUtil.fromJsonArray(json,TopUpListModel[].class);
        } catch (Exception e) {
            Logs.e("MoneyManager",e);
        }

        return list;
    }

    public List<WithdrawListModel> getWithdrawListByJson(String json) {
        List<WithdrawListModel> list = null;
        try {
            list = GsonUtil.fromJsonArray(json,WithdrawListModel[].class);
        } catch (Exception e) {
            Logs.e("MoneyManager",e);
        }
        return list;
    }
    public List<EarningInfo> getEarningInfoByJson(String json) {
        List<EarningInfo> list = null;
        try {
            list = GsonUtil.fromJsonArray(json,EarningInfo[].class);
        } catch (Exception e) {
            Logs.e("MoneyManager",e);
        }

        return list;
    }


    /**
     * Produces one popup entry per account, in list order, using this manager's context for the
     * text; bankAccounts must be non-null, and an empty list gives an empty result.
     */
    public List<PopouSelectBankAccountType.BankAccountSelectModel> getBankSelectListByModel(List<BankAccountModel> bankAccounts) {
        List<PopouSelectBankAccountType.BankAccountSelectModel> list = new ArrayList<>();
        for (int i = 0 ; i < bankAccounts.size() ; i ++) {
            PopouSelectBankAccountType.BankAccountSelectModel model = new PopouSelectBankAccountType.BankAccountSelectModel();
            BankAccountModel bank =bankAccounts.get(i);
            model.type = bank.acc_type.id;
            model.info = getInfoByBankAccount(bank,context);
            list.add(model);
        }
        return list;
    }

    /**
     * Returns the account whose id matches bank.id, otherwise the first one; e.g. with ids [7, 9],
     * bank.id 9 gives the second, while bank.id 4 or a null bank gives the first. list must be
     * non-empty because get(0) throws otherwise.
     */
    public BankAccountModel getDefaultBankAccount(List<BankAccountModel> list,BankAccountModel bank) {
        BankAccountModel model;
        if (bank == null) {
            model = list.get(0);
        } else {
            int index = indexOfAccount(list,bank.id);
            if (index != -1) {
                model = list.get(index);
            } else {
                model = list.get(0);
            }
        }
        return model;
    }

    /**
     * Linear search that returns the first matching position, so with duplicate ids the earliest
     * wins; returns -1 when none matches.
     */
    private int indexOfAccount(List<BankAccountModel> list,int id) {
        int index = -1;
        for (int i = 0 ; i < list.size() ; i ++) {
            if (id == list.get(i).id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * A type other than 0, 1 or 2 matches no case and returns the empty string.
     */
    public static String getInfoByBankAccount(BankAccountModel bank,Context context) {
        String infoStr="";
        switch (bank.acc_type.id) {
            case 0://bank
                String acc = bank.acc;
                // Shows params, name and only the last six characters of acc, joined by three
                // spaces; e.g. acc "6222001234567890" contributes "567890". An acc shorter than
                // six characters makes substring throw StringIndexOutOfBoundsException.
                infoStr = bank.params+"   "+bank.name+"   "+
                        acc.substring(acc.length() - 6, acc.length());
                break;
            case 1://微信
                // Types 1 and 2 put the name into a localized string resource and show no account
                // number.
                infoStr = context.getResources().getString(R.string.wechat_name, bank.name);
                break;
            case 2://ALI
                infoStr = context.getResources().getString(R.string.ali_name, bank.name);
                break;
        }
        return infoStr;
    }

    /**
     * The four values travel as extras under MoneyResultActivity's own key constants, and money
     * stays an unparsed String.
     */
    public static void startMoneyResult(Context context,boolean isTopUp, String accountName, String accountInfo, String money) {
        Intent intent = new Intent(context,MoneyResultActivity.class);
        intent.putExtra(MoneyResultActivity.IS_TOP_UP,isTopUp);
        intent.putExtra(MoneyResultActivity.ACCOUNT_NAME,accountName);
        intent.putExtra(MoneyResultActivity.ACCOUNT_INFO,accountInfo);
        intent.putExtra(MoneyResultActivity.MONEY_NUMBER,money);
        context.startActivity(intent);
    }
}
