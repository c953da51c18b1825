/*
 * Requests an SMS verification code for a mobile number. The type constants tell the server which
 * flow the code is for, such as merchant or user registration or a password reset, and are posted
 * as the "type" field.
 */
package cn.talrator.merchant.manager;

import cn.talrator.merchant.R;
import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class SmsCodeManager  {
	/** 获取短信验证码，注册商家账号 */
	public static final String SMS_TYPE_MERCHANT_REGISTER = "10";
	/** 获取短信验证码，忘记商家密码 */
	public static final String SMS_TYPE_MERCHANT_PASSWORD = "11";
	/** 用户获取短信验证码 **/
	public static final String SMS_TYPE_REGISTER = "2";
	/** 用户获取注册短信验证码 **/
	public static final String SMS_TYPE_USER_REGISTER = "0";
	/** 用户短信验证码,忘记密码 **/
	public static final String SMS_TYPE_USER_PASSWORD = "1";

	/**
	 * 获取短信验证码
	 * @param mobile  手机号码
	 */
	public static void getSmsCode(String mobile, String type, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Validation happens before any network call. For a number that fails StringUtils.isPhone,
		// only a toast is shown, so the handler is never called and the caller gets no callback.
		if (StringUtils.isPhone(mobile)) {

			RequestParams params = new RequestParams();
			params.put("mobi", mobile);
			params.put("type", type);
			MyHttpClient.post(HttpApi.GET_SMS_CODE, params, asyncHttpResponseHandler);
		} else {
			ToastUtils.makeTextShort(R.string.set_valid_tel);
		}
	}
}
