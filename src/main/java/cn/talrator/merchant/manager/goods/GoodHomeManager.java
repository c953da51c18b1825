/*
 * Sends the requests behind the goods list screens: category counts, paged lists filtered by
 * status, activity and category, deletion, and shelf or activity changes. Every request carries
 * the session token and is posted via MyHttpClient. soldInOrOutGoods and originalGoods reuse
 * SUBMIT_GOODS_EDIT by resending a GoodsInfo's id, pid, name, price and img with one field
 * changed. getListByJson parses list replies. sendBroadcastToGoodsChange announces a change under
 * GoodsListDefaultFragment.BROADCAST_ACTION_CHANGE.
 */
package cn.talrator.merchant.manager.goods;

import android.content.Context;
import android.content.Intent;

import cn.talrator.merchant.activity.goods.GoodsListDefaultFragment;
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

public class GoodHomeManager {
	private Context context;

	public GoodHomeManager(Context c) {
		this.context = c;
	}

	// 分类列表显示商品数量 type 2
	public static void getAllSortGoodsForNet(AsyncHttpResponseHandler mHandler) {
		RequestParams params = new RequestParams();
		params.put("session", Preferences.getPreferences().getSession());
		// Both count requests share GET_GOODS_SORT_LIST and differ by "type". Here it is sent as
		// the int 2, while getSortGoodsForNetByType sends the string "1".
		params.put("type", 2);
		MyHttpClient.post(HttpApi.GET_GOODS_SORT_LIST, params,
				mHandler);
	}

	// 商品列表显示不同的数量 type 1
	public static void getSortGoodsForNetByType(String state, String is_active,
			AsyncHttpResponseHandler mHandler) {
		RequestParams params = new RequestParams();
		params.put("session", Preferences.getPreferences().getSession());
		params.put("type", "1");
		// is_active must be non-null. When it is "1", the filter is the activity flag and state is
		// ignored. Otherwise the filter is "status" with state as its value.
		if (is_active.equals("1")) {
			params.put("field", "is_active");
			params.put("value", "1");
		} else {
			params.put("field", "status");
			params.put("value", state);
		}
		MyHttpClient.post(HttpApi.GET_GOODS_SORT_LIST, params,
				mHandler);
	}

	/**
	 * 根据状态获取商品列表
	 * 
	 * @param offset
	 *            偏移量
	 * @param state
	 *            0下架 1上架 -1售罄
	 * @param is_active
	 *            活动:1 非活动:0
	 * @param pid
	 *            分类id，小于0时不传
	 * @param mHandler
	 *            回调
	 * @return void
	 */
	public void getGoodsListBystate(int offset, String state, String is_active,
			int pid, AsyncHttpResponseHandler mHandler) {

		RequestParams params = new RequestParams();
		params.put("session", Preferences.getPreferences().getSession());
		params.put("offset", offset);
		params.put("rows", GlobalParameter.ROWS_LIST);
		// A negative pid leaves out the category filter: pid -1 sends no pid, while pid 0 is sent.
		if (pid >= 0) {
			params.put("pid", pid);
		}
		params.put("status", state);
		params.put("is_active", is_active);

		MyHttpClient.post(HttpApi.GET_GOODS_LIST, params,
				mHandler);
	}

	/**
	 * 删除商品
	 * 
	 * @param id
	 * @param mHandler
	 * @return void
	 */
	public static void deleteGoods(int id, AsyncHttpResponseHandler mHandler) {

		RequestParams params = new RequestParams();
		params.put("session", Preferences.getPreferences().getSession());
		params.put("id", id);
		MyHttpClient.post(HttpApi.DELETE_GOODS, params,
				mHandler);
	}

	/**
	 * 商品上架或下架
	 * 
	 * @param goods
	 * @param isSoldIn
	 *            true:上架(status 1) false:下架(status 0)
	 * @return void
	 */
	public static void soldInOrOutGoods(GoodsInfo goods, boolean isSoldIn,
			AsyncHttpResponseHandler mHandler) {

		RequestParams params = new RequestParams();
		params.put("session", Preferences.getPreferences().getSession());
		params.put("id", goods.id);
		params.put("pid", goods.pid);
		// Only these fields are resent. Unit, code, order_id and goods_active are not included,
		// unlike submitGoodsEdit. status becomes 1 for true and 0 for false.
		params.put("status", isSoldIn == true ? 1 : 0);
		params.put("name", goods.name);
		params.put("price", goods.price);
		params.put("img", goods.img);
		params.put("is_active", goods.is_active);
		MyHttpClient.post(HttpApi.SUBMIT_GOODS_EDIT, params,
				mHandler);
	}

	/**
	 * 取消活动
	 * 
	 * @param goods
	 */
	public static void originalGoods(GoodsInfo goods,
			AsyncHttpResponseHandler mHandler) {
		RequestParams params = new RequestParams();
		params.put("session", Preferences.getPreferences().getSession());
		params.put("id", goods.id);
		params.put("pid", goods.pid);
		params.put("status", goods.status);
		params.put("name", goods.name);
		params.put("price", goods.price);
		params.put("img", goods.img);
		// status keeps the goods' current value, and only is_active is forced to 0.
		params.put("is_active", 0);
		MyHttpClient.post(HttpApi.SUBMIT_GOODS_EDIT, params,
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
			// Only the exception text is logged, and null is returned, so callers must check for
			// null.
			Logs.e("GoodHomeManager", e.toString());
		}
		return list;
	}

	/**
	 * 发送商品变化广播
	 * 
	 * @param context
	 * @param state
	 * @return void
	 */
	public static void sendBroadcastToGoodsChange(Context context, String state) {

		// The intent carries only an action and a "state" extra. It reaches whichever receivers
		// are registered for that action.
		Intent intent = new Intent();
		intent.setAction(GoodsListDefaultFragment.BROADCAST_ACTION_CHANGE);
		intent.putExtra("state", state);
		context.sendBroadcast(intent);
	}
}
