/*
 * Wraps a server JSON reply in HttpDataModle, reading the code, message, action and body fields. A
 * reply whose code equals QrCode.ERROR_SESSION also opens the login screen, flagged as a session
 * error, before the model is returned.
 */
package cn.talrator.merchant.manager;

import android.content.Context;
import android.content.Intent;

import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.login.LoginActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.model.HttpDataModle;

import org.json.JSONObject;

public class JsonManager {

	/**
	 * 解析数据处理
	 * 
	 * @param context
	 * @param json
	 * @return
	 */
	public static HttpDataModle getHttpModle(Context context, String json) {
		HttpDataModle dataModle = new HttpDataModle();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A reply without re_code counts as ERROR_COMMON rather than success.
			dataModle.setCode(jsonObject.optInt("re_code", QrCode.ERROR_COMMON));
			dataModle.setMessage(jsonObject.optString("re_message", ""));
			dataModle.setActtion(jsonObject.optString("act", ""));
			// The body stays null when re_result is absent, so callers must check it before
			// parsing it further.
			dataModle.setBody(jsonObject.optString("re_result", null));

		} catch (Exception e) {
			e.printStackTrace();
			dataModle.setCode(QrCode.ERROR_COMMON);
			dataModle.setMessage(MyApp.getContext().getResources().getString(R.string.parse_fail));
		} finally {
			// Placed in finally so the session check runs after both successful and failed
			// parsing. After a parse failure the code is ERROR_COMMON, so only a parsed
			// session-error code opens the login screen.
			if (dataModle.getCode() == QrCode.ERROR_SESSION) {
				// 跳到登录界面
				Intent intent = new Intent(MyApp.getContext(), LoginActivity.class);
				intent.putExtra(LoginActivity.IS_SESSION_ERROR, true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
		return dataModle;
	}
}
