/*
 * Builds the requests for adding, editing and fetching goods and for the shared goods bank, then
 * turns their JSON replies into model objects. Every request carries the stored session token and
 * is posted through MyHttpClient to an HttpApi endpoint. The caller's AsyncHttpResponseHandler
 * receives the reply asynchronously. isParamsComplete is meant to gate submitGoods and
 * submitGoodsEdit: it shows a toast for the first missing field and returns false. The search flow
 * is getGoodsListByName, then getGoodsListByJson, whose GoodsInfoSearch items carry an isPickOn
 * flag, then insertGoods, which posts only the picked ids.
 */
package cn.talrator.merchant.manager.goods;

import android.content.Context;

import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.model.GoodsInfo;
import cn.talrator.merchant.model.GoodsInfoSearch;
import cn.talrator.merchant.utils.GlobalParameter;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.TimeUtil;
import cn.talrator.merchant.utils.ToastUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddGoodsManager {
	private Context context;

	public AddGoodsManager(Context c) {
		this.context = c;
	}

	/**
	 * 通过商品的standcode获取商品信息
	 * 
	 * @param standcode
	 *            :String (69711234555)
	 * @param mHandler
	 *            :AsyncHttpResponseHandler
	 */
	public void getGoodsInfoBycode(String standcode,
			AsyncHttpResponseHandler mHandler) {

		RequestParams params = new RequestParams();
		params.put("session", Preferences.getPreferences().getSession());
		// "field" picks which column "keywords" is matched against: here the barcode column.
		// getGoodsListByName posts to the same GET_GOODS_BANK endpoint with "name" instead, plus
		// paging.
		params.put("field", "code");
		params.put("keywords", standcode);
		MyHttpClient.post(HttpApi.GET_GOODS_BANK, params,
				mHandler);
	}

	/**
	 * 提交商品信息
	 * 
	 * @param mHandler
	 * @return void
	 */
	public void submitGoods(String img, String name, String price, String unit,
			String code, String order_id, String pid, String status,
			String is_active, String act_price, String alias,
			String start_time, String end_time, String limit,
			String act_status, AsyncHttpResponseHandler mHandler) {

		RequestParams params = new RequestParams();
		// The activity values are grouped into a nested map sent under "goods_active" instead of
		// as top-level params. They are sent even when is_active is not "1", so they may be empty
		// strings or null.
		Map<String, String> goods_active = new HashMap<String, String>();
		goods_active.put("price", act_price);
		goods_active.put("alias", alias);
		goods_active.put("start_time", start_time);
		goods_active.put("end_time", end_time);
		goods_active.put("status", act_status);
		goods_active.put("limit", limit);

		params.put("session", Preferences.getPreferences().getSession());
		params.put("pid", pid);
		params.put("status", status);
		params.put("name", name);
		params.put("price", price);
		params.put("unit", unit);
		params.put("code", code);
		params.put("img", img);
		params.put("is_active", is_active);
		params.put("order_id", order_id);
		params.put("goods_active", goods_active);
		MyHttpClient.post(HttpApi.SUBMIT_GOODS_INFO, params,
				mHandler);
	}

	/**
	 * 编辑商品信息
	 * 
	 * @param mHandler
	 * @return void
	 */
	public void submitGoodsEdit(int id, String img, String name, String price,
			String unit, String code, String order_id, String pid,
			String status, String is_active, String act_price, String alias,
			String start_time, String end_time, String limit,
			String act_status, AsyncHttpResponseHandler mHandler) {

		// Builds the same request as submitGoods, plus the numeric "id" that selects which goods
		// to update. It posts to SUBMIT_GOODS_EDIT, the endpoint GoodHomeManager also uses for
		// status and activity changes.
		RequestParams params = new RequestParams();
		Map<String, String> goods_active = new HashMap<String, String>();
		goods_active.put("price", act_price);
		goods_active.put("alias", alias);
		goods_active.put("start_time", start_time);
		goods_active.put("end_time", end_time);
		goods_active.put("status", act_status);
		goods_active.put("limit", limit);

		params.put("session", Preferences.getPreferences().getSession());
		params.put("pid", pid);
		params.put("id", id);
		params.put("status", status);
		params.put("name", name);
		params.put("price", price);
		params.put("unit", unit);
		params.put("code", code);
		params.put("img", img);
		params.put("is_active", is_active);
		params.put("order_id", order_id);
		params.put("goods_active", goods_active);
		MyHttpClient.post(HttpApi.SUBMIT_GOODS_EDIT, params,
				mHandler);
	}

	/**
	 * 商品详情
	 * 
	 * @param id
	 *            :商品id
	 * @param mHandler
	 * @return void
	 */
	public void getGoodsInfo(int id, AsyncHttpResponseHandler mHandler) {
		// This int overload sends the request; the String overload getGoodsInfo(String) parses the
		// reply into a GoodsInfo.
		RequestParams params = new RequestParams();
		params.put("session", Preferences.getPreferences().getSession());
		params.put("id", id);
		MyHttpClient.post(HttpApi.GET_GOODS_INFO, params,
				mHandler);

	}

	/**
	 * 检查必填参数
	 * 
	 * @return boolean
	 */
	public boolean isParamsComplete(String img, String name, String price,
			String unit, String sort, String is_active, String act_price,
			String alias, String start_time, String end_time, String limit) {
		// 图片，名称，价格，单位，分类 必填
		if (StringUtils.isEmpty(img)) {
			// The checks run in the order image, name, price, unit, category, and return at the
			// first failure, so the user sees only one toast at a time.
			ToastUtils.makeTextShort("商品图片不能为空哦");
			return false;
		} else if (StringUtils.isEmpty(name)) {
			ToastUtils.makeTextShort("商品名称不能为空哦");
			return false;
		} else if (StringUtils.isEmpty(price)) {
			ToastUtils.makeTextShort("商品价格不能为空哦");
			return false;
		} else if (StringUtils.isEmpty(unit)) {
			ToastUtils.makeTextShort("请选择商品单位");
			return false;
		} else if (StringUtils.isEmpty(sort)) {
			ToastUtils.makeTextShort("请选择商品的分类");
			return false;
		}
		// is_active must be non-null, because equals is called on it directly. The activity fields
		// are checked only when it is exactly "1"; for example, is_active "0" with an empty
		// act_price still returns true.
		if (is_active.equals("1")) {
			if (StringUtils.isEmpty(act_price)) {
				ToastUtils.makeTextShort("商品的活动价格不能为空哦");
				return false;
			} else if (StringUtils.isEmpty(alias)) {
				ToastUtils.makeTextShort("商品的活动描述不能为空哦");
				return false;
			} else if (StringUtils.isEmpty(limit) || limit.equals("0")) {
				ToastUtils.makeTextShort("请输入限购人数");
				return false;
			} else if (StringUtils.isEmpty(start_time)) {
				ToastUtils.makeTextShort("商品的开始时间不能为空哦");
				return false;
			} else if (StringUtils.isEmpty(end_time)) {
				ToastUtils.makeTextShort("商品的结束时间不能为空哦");
				return false;
			} else if (!TimeUtil.isBeginLessThanEnd(start_time, end_time)) {
				ToastUtils.makeTextShort("活动结束时间不能小于开始时间");
				return false;
			}
		}
		return true;
	}

	/**
	 * json转换成参数列表
	 * 
	 * @param json
	 * @return List<GoodsInfo>
	 */
	public List<GoodsInfo> getGoodsInfoByJson(String json) {
		// The list stays null when parsing throws, so callers must check for null separately from
		// an empty list.
		List<GoodsInfo> list = null;
		try {
			list = GsonUtil.fromJsonArray(json, GoodsInfo[].class);
		} catch (Exception e) {
			Logs.e("AddGoodsManager", e);
		}
		return list;
	}

	/**
	 * json转换成商品详情
	 * 
	 * @param json
	 * @return GoodsInfo
	 */
	public GoodsInfo getGoodsInfo(String json) {
		// Returns null when Gson parsing throws; the exception is logged under the tag
		// "AddGoodsManager".
		GoodsInfo goodsInfo = null;
		try {
			goodsInfo = GsonUtil.fromJson(json, GoodsInfo.class);
		} catch (Exception e) {
			Logs.e("AddGoodsManager", e);
		}
		return goodsInfo;
	}

	/*****************************************************************
	 * 搜索商品列表
	 *****************************************************************/
	/**
	 * 根据名字搜索商品
	 * 
	 * @param mHandler
	 * @return void
	 */
	public static void getGoodsListByName(int offset, String name,
			AsyncHttpResponseHandler mHandler) {

		// offset pages through the results, and the page size comes from GlobalParameter.ROWS_GRID
		// rather than ROWS_LIST.
		RequestParams params = new RequestParams();
		params.put("session", Preferences.getPreferences().getSession());
		params.put("field", "name");
		params.put("keywords", name);
		params.put("offset", offset);
		params.put("rows", GlobalParameter.ROWS_GRID);
		MyHttpClient.post(HttpApi.GET_GOODS_BANK, params,
				mHandler);
	}

	/**
	 * 插入大家的商品
	 * 
	 * @param goodlist
	 * @return void
	 */
	public static void insertGoods(List<GoodsInfoSearch> goodlist,
			AsyncHttpResponseHandler mHandler) {
		RequestParams params = new RequestParams();
		params.put("session", Preferences.getPreferences().getSession());
		// 选中的ID
		List<Integer> pickgoodlist = new ArrayList<Integer>();
		for (GoodsInfoSearch info : goodlist) {
			if (info.isPickOn) {
				pickgoodlist.add(info.id);
			}
		}
		for (int i = 0; i < pickgoodlist.size(); i++) {
			// Indices are renumbered over the picked items only: picks at list positions 1 and 4
			// are sent as id[0] and id[1]. Each id is turned into a string by concatenation.
			params.put("id[" + i + "]", pickgoodlist.get(i) + "");
		}
		MyHttpClient.post(HttpApi.INSERT_GOODS_BANK,
				params, mHandler);
	}

	/**
	 * json转换成搜索商品列表
	 * 
	 * @param json
	 * @return List<GoodsInfoSearch>
	 */
	public static List<GoodsInfoSearch> getGoodsListByJson(String json) {
		// Unlike the instance parsers, this one swallows the exception without logging it and
		// returns null.
		List<GoodsInfoSearch> list = null;
		try {
			list = GsonUtil.fromJsonArray(json, GoodsInfoSearch[].class);
		} catch (Exception e) {
		}
		return list;
	}

}
