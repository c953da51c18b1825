/*
 * Groups a list of money in/out records into date sections for a sectioned list view. Each
 * record's add_time, a timestamp in seconds, is formatted with a day or month pattern to give a
 * section label. Records with the same label are collected in mMap, and each section's starting
 * position is stored in mPositions and mIndexer. Sections keep the order in which their first
 * record appears, so positions match indexes in mInfoList only when each section's records sit
 * next to each other in the input.
 */
package cn.talrator.merchant.manager.login;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.activity.material.audit.AuditDataActivity;
import cn.talrator.merchant.activity.material.audit.AuditProgressActivity;
import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.jpush.JpushUtil;
import cn.talrator.merchant.model.Account;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Function:登陆模块
 */
public class LoginManager {

    /**
     * Context used only to start activities when routing by audit step.
     */
    private Context context;


    //=================构造方法================

    public LoginManager(Context context) {
        this.context = context;
    }


    //=================公有方法================

    /**
     * 空数据检测
     */
    public boolean isEmptyParams(String account, String password) {
        // Checks run in order and stop at the first failure, showing one toast: empty account,
        // account not a phone number, then a password that is empty or shorter than 6 characters.
        // Returns true only when every check passes.
        boolean isIssue = false;
        if (StringUtils.isEmpty(account)) {
            ToastUtils.makeTextShort(R.string.account_empty);
        } else if (!StringUtils.isPhone(account)) {
            ToastUtils.makeTextShort(R.string.set_valid_tel);
        } else if (StringUtils.isEmpty(password) || password.length() < 6) {
            ToastUtils.makeTextShort(R.string.password_empty);
        } else {
            isIssue = true;
        }
        return isIssue;
    }


    /**
     * JSON转对象
     */
    public Account getAccountByJSON(String json) {
        // Any exception from GsonUtil is swallowed, so a reply that cannot be parsed yields null
        // and callers must check for it.
        Account account = null;
        try {
            account = GsonUtil.fromJson(json, Account.class);
        } catch (Exception e) {
        }
        return account;
    }

    /**
     * 登陆
     */
    public void login(String account, String password, AsyncHttpResponseHandler hander) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobi", account);
        requestParams.put("password", password);
        // Both push-related identifiers come from the application context, not this.context;
        // getImei is given an empty default.
        requestParams.put("device_id", JpushUtil.getImei(MyApp.getContext(), ""));
        requestParams.put("registration_id", JPushInterface.getRegistrationID(MyApp.getContext()));
        // The request runs asynchronously; the result arrives only through the handler's
        // callbacks.
        MyHttpClient.post(HttpApi.LOGIN, requestParams, hander);
    }


    /**
     * 根据用户审核步骤跳转到不同判定
     */
    public void differentDisposeByData() {
        // Routing reads the account saved in Preferences, not a freshly parsed reply, so the step
        // reflects whatever was last stored there.
        Account account = Preferences.getPreferences().getAccount();
        if (account == null) {
            //没有用户信息
            Intent intent = new Intent(context, AuditDataActivity.class);
            context.startActivity(intent);
        } else {
            // dataStep 0 opens data entry, 1 opens the audit progress screen, and 2 or 3 opens
            // home; any other value starts no activity.
            switch (account.dataStep) {
                case 0:
                    //审核步骤一：资料审核
                    context.startActivity(new Intent(context, AuditDataActivity.class));
                    break;
                case 1:
                    //审核步骤二：审核中
                    context.startActivity(new Intent(context, AuditProgressActivity.class));
                    break;
                case 2:
                case 3:
                    context.startActivity(new Intent(context, HomeActivity.class));
                    break;
            }

        }

    }



}
