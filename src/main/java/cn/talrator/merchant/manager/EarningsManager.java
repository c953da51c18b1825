/*
 * Loads and presents revenue figures. getData posts the stored session and a period type to the
 * revenue endpoint and hands the raw response to the caller's handler. The caller then passes the
 * JSON to getEaringsByJson to get an EarningsModel. setTextColor uses the Context given at
 * construction to highlight the tab for the selected period.
 */
package cn.talrator.merchant.manager;

import android.content.Context;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.model.EarningsModel;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.Preferences;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class EarningsManager {
	private Context context;

	public EarningsManager(Context context) {
		super();
		this.context = context;
	}

	public void getData(String day, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("session", Preferences.getPreferences().getSession());
		// day is sent unchanged as the "type" field, so its accepted values are whatever the
		// revenue endpoint defines.
		params.put("type", day);
		MyHttpClient.post(HttpApi.REVENUE_ACCOUNT, params, asyncHttpResponseHandler);
	}

	public EarningsModel getEaringsByJson(String json) {
		EarningsModel model = null;
		try {
			// Returns null when the JSON cannot be parsed into EarningsModel, with the error only
			// logged.
			model = GsonUtil.fromJson(json, EarningsModel.class);
		} catch (Exception e) {
			Logs.e(getClass().getSimpleName(), e);
		}
		return model;
	}

	/**
	 * Every view gets the main_tabs color except the one at position, which gets main_color. A
	 * position outside 0..size-1, such as -1, leaves all views in the tab color.
	 */
	public void setTextColor(List<TextView> textViews, int position) {
		for (int i = 0; i < textViews.size(); i++) {
			int colorId = context.getResources().getColor(R.color.main_tabs);
			if (i == position) {
				colorId = context.getResources().getColor(R.color.main_color);
			}
			textViews.get(i).setTextColor(colorId);
		}
	}

}
