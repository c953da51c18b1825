/*
 * Builds the registration and password-reset requests from a phone number, a verification code and
 * a password, and validates the form before either is sent. register also sends the device id and
 * JPush registration id, while forgetPassword sends only the three form fields. getAccountByJSON
 * turns the server reply into an Account.
 */
package cn.talrator.merchant.manager.login;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.R;
import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.jpush.JpushUtil;
import cn.talrator.merchant.model.Account;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Function:注册管理类
 */
public class RegisterManager {

    private Context context;


    //==============构造方法===========

    public RegisterManager(Context context) {
        this.context = context;
    }

    //==============公用方法===========


    /**
     * 注册
     */
    public void register(String account, String id, String password, AsyncHttpResponseHandler hander) {
        // The id parameter is sent under the key "code", next to the phone number sent as "mobi".
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobi", account);
        requestParams.put("password", password);
        requestParams.put("code", id);
        requestParams.put("device_id", JpushUtil.getImei(MyApp.getContext(), ""));
        requestParams.put("registration_id", JPushInterface.getRegistrationID(MyApp.getContext()));
        MyHttpClient.post(HttpApi.REGISTER, requestParams, hander);
    }


    /**
     * 重置密码
     */
    public void forgetPassword(String account, String id, String password, AsyncHttpResponseHandler hander) {
        // Unlike register, the reset request carries no device or push identifiers.
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobi", account);
        requestParams.put("password", password);
        requestParams.put("code", id);
        MyHttpClient.post(HttpApi.RESET_PASSWORD, requestParams, hander);
    }


    /**
     * JSON转对象
     */
    public Account getAccountByJSON(String json) {
        // Parse exceptions are swallowed, so failure returns null.
        Account account = null;
        try {
            account = GsonUtil.fromJson(json, Account.class);
        } catch (Exception e) {
        }
        return account;
    }


    /**
     * 判断是否有数据为空
     */
    public boolean isDataComplete(String account, String id, String password, String passwordAgin) {
        // Checks stop at the first failure, with one toast each, in this order: account, password,
        // confirmation, phone format, code. The code must be non-empty, exactly 6 characters and
        // numeric. For example, "12345" fails on length and "12a456" fails isNumber, and both show
        // input_correct_id.
        boolean isComplete = false;
        if (StringUtils.isEmpty(account)) {
            ToastUtils.makeTextShort(R.string.account_empty);
        } else if (StringUtils.isEmpty(password) || password.length() < 6) {
            ToastUtils.makeTextShort(R.string.password_empty);
        } else if (StringUtils.isEmpty(passwordAgin) || !password.equals(passwordAgin)) {
            ToastUtils.makeTextShort(R.string.different_password);
        } else if (!StringUtils.isPhone(account)) {
            ToastUtils.makeTextShort(R.string.set_valid_tel);
        } else if (!StringUtils.isEmpty(id)
                && id.length() == 6 && StringUtils.isNumber(id)) {
            isComplete = true;
        } else {
            ToastUtils.makeTextShort(R.string.input_correct_id);
        }
        return isComplete;
    }
}
