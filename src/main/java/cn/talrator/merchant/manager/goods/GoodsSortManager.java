/*
 * Manages goods categories. It sends add, edit and delete requests carrying the session token, and
 * it parses category JSON. Static helpers look up a GoodsSort in a list by name, by id or by
 * position, extract the names, and total the item counts. addOrEditSort chooses its endpoint from
 * isAdd. The parsers return null when Gson throws.
 */
package cn.talrator.merchant.manager.goods;

import android.content.Context;

import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.model.GoodsSort;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.StringUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class GoodsSortManager {
	private Context context;

	public GoodsSortManager(Context c) {
		this.context = c;
	}

	/**
	 * 新建or编辑分类
	 * 
	 * @param isAdd
	 *            true:新建 false 编辑
	 * @param sortinfo
	 * @param mHandler
	 * @return void
	 */
	public void addOrEditSort(boolean isAdd, GoodsSort sortinfo,
			AsyncHttpResponseHandler mHandler) {
		RequestParams params = new RequestParams();
		params.put("session", Preferences.getPreferences().getSession());
		params.put("name", sortinfo.name);
		params.put("order_id", sortinfo.order_id);
		if (isAdd) {
			MyHttpClient.post(HttpApi.INSERT_GOODS_SORT,
					params, mHandler);
		} else {
			// Only edits send "id"; new categories are posted without one, to INSERT_GOODS_SORT.
			params.put("id", sortinfo.id);
			MyHttpClient.post(HttpApi.UPDATA_GOODS_SORT,
					params, mHandler);
		}
	}

	/**
	 * 删除分类
	 * 
	 * @param sortid
	 * @param mHandler
	 * @return void
	 */
	public void deleteSort(int sortid, AsyncHttpResponseHandler mHandler) {
		RequestParams params = new RequestParams();
		params.put("session", Preferences.getPreferences().getSession());
		params.put("id", sortid);
		MyHttpClient.post(HttpApi.DELETE_GOODS_SORT, params,
				mHandler);
	}

	/**
	 * json转成参数
	 * 
	 * @param json
	 * @return GoodsSort
	 */
	public GoodsSort getSortByJson(String json) {
		GoodsSort sortinfo = null;
		try {
			sortinfo = GsonUtil.fromJson(json, GoodsSort.class);
		} catch (Exception e) {
			// Logs under the class's simple name and returns null on failure.
			Logs.e(this.getClass().getSimpleName(), e);
		}
		return sortinfo;
	}

	/**
	 * 通过名字获取ID
	 * 
	 * @param name
	 * @param list
	 * @return String
	 */
	public static String getSortIdByName(String name, List<GoodsSort> list) {

		// Returns the first match's id as a string, for example id 7 becomes "7". It returns null
		// when the list is null, the name is empty or nothing matches. Every element's name must
		// be non-null, since equals is called on it.
		if (list != null && !StringUtils.isEmpty(name)) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).name.equals(name))
					return list.get(i).id + "";
			}
		}
		return null;
	}

	/**
	 * 通过id获取 分类的名字
	 * 
	 * @param id
	 * @param list
	 * @return String
	 */
	public static String getSortNameById(int id, List<GoodsSort> list) {

		// Returns "" rather than null when the list is null or no id matches, unlike
		// getSortIdByName.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).id == id)
					return list.get(i).name;
			}
		}
		return "";
	}

	/**
	 * 通过商品的分类列表提取string 列表
	 * 
	 * @param list
	 * @return List<String>
	 */
	public static List<String> getNameListBySortList(List<GoodsSort> list) {
		// Keeps list order, so each name's index equals the index getPositionBySort returns; a
		// null list yields an empty list.
		List<String> sorts = new ArrayList<String>();
		if (list != null) {
			for (GoodsSort info : list) {
				sorts.add(info.name);
			}
		}
		return sorts;
	}

	/**
	 * jsonArray转换商品分类列表
	 * 
	 * @param json
	 * @return List<GoodsSort>
	 */
	public static List<GoodsSort> getGoodsSortByJson(String json) {
		List<GoodsSort> goodsortinfo = null;
		try {
			// The exception is swallowed without logging, and null is returned.
			goodsortinfo = GsonUtil.fromJsonArray(json, GoodsSort[].class);

		} catch (Exception e) {
		}
		return goodsortinfo;
	}

	/**
	 * 获取所有商品的数量 0:全部
	 * 
	 * @param goodsort
	 * @return int
	 */
	public static int getAllnumberByList(List<GoodsSort> goodsort) {
		int num = 0;
		if (goodsort != null) {
			for (GoodsSort sortinfo : goodsort) {
				// nums is a string parsed on each pass: nums "3" and "5" give 8. A null or
				// non-numeric nums throws NumberFormatException out of this method, since there is
				// no try.
				num = num + Integer.parseInt(sortinfo.nums);
			}
		}
		return num;
	}

	/**
	 * 通过分类名字获取位置
	 * 
	 * @param goodsort
	 * @param sort
	 * @return int
	 */
	public static int getPositionBySort(List<GoodsSort> goodsort, String sort) {
		if (goodsort != null) {
			for (int i = 0; i < goodsort.size(); i++) {
				if (goodsort.get(i).name.equals(sort)) {
					return i;
				}
			}
		}
		// 0 is returned both for a null list or no match and for a match at the first position, so
		// callers cannot tell these cases apart.
		return 0;
	}

}
