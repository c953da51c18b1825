/*
 * Searches goods by name, one page at a time, against GET_GOODS_LIST, the same endpoint
 * GoodHomeManager uses for status lists. It parses the JSON array reply into GoodsInfo objects.
 */
package cn.talrator.merchant.manager.goods;

import android.content.Context;

import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.model.GoodsInfo;
import cn.talrator.merchant.utils.GlobalParameter;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.Preferences;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class GoodsSearchManager {
	private Context context;

	public GoodsSearchManager(Context c) {
		this.context = c;
	}

	public void getGoodsList(int offset, String name,
			AsyncHttpResponseHandler mHandler) {

		RequestParams params = new RequestParams();
		params.put("session", Preferences.getPreferences().getSession());
		params.put("rows", GlobalParameter.ROWS_LIST);
		params.put("offset", offset);
		// Filters by "name" instead of status, with the page size taken from
		// GlobalParameter.ROWS_LIST.
		params.put("name", name);
		MyHttpClient.post(HttpApi.GET_GOODS_LIST, params,
				mHandler);
	}

	/**
	 * json转换成参数列表
	 * 
	 * @param json
	 * @return List<GoodsInfo>
	 */
	public List<GoodsInfo> getListByJson(String json) {
		List<GoodsInfo> list = null;
		try {
			list = GsonUtil.fromJsonArray(json, GoodsInfo[].class);
		} catch (Exception e) {
			// Returns null on a parse failure; note the log tag is "GoodHomeManager", not this
			// class's name.
			Logs.e("GoodHomeManager", e.toString());
		}
		return list;
	}
}
