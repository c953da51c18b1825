/*
 * Turns JPush notification extras into screen navigation and order-list refreshes. getAct reads
 * the JSON extra from the push Bundle into a JpushMessage, and callers then compare its act with
 * ACT_OREDER or ACT_EXAMINE to choose startOrderInfo, startAuditProgress or startHome. Each start
 * method builds its Intent from the application context and adds FLAG_ACTIVITY_NEW_TASK.
 * ACT_EXAMINE is a mutable static, so a setActExamine call changes the value that every later
 * comparison uses.
 */
package cn.talrator.merchant.jpush.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.activity.material.audit.AuditProgressActivity;
import cn.talrator.merchant.activity.order.OrderInfoActivity;
import cn.talrator.merchant.manager.order.OrderManager;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.StringUtils;

public class JpushMessageManager {

	public static String ACT_OREDER = "order";
	public static String ACT_EXAMINE = "examine";

	/**
	 * 跳转到订单详情
	 * 
	 * @param context
	 * @param id
	 */
	public static void startOrderInfo(Context context, String id) {
		Intent intent = new Intent(MyApp.getContext(), OrderInfoActivity.class);
		// id must be a decimal integer string, since Integer.parseInt throws NumberFormatException
		// for text such as "abc" or null, before any activity is started.
		intent.putExtra("id", Integer.parseInt(id));
		// The passed context may not be an Activity, such as a receiver or the application, and
		// starting an activity from a non-Activity context needs this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 审核进度
	 * 
	 * @param context
	 */
	public static void startAuditProgress(Context context) {
		Intent intent = new Intent(MyApp.getContext(), AuditProgressActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 主页面
	 * 
	 * @param context
	 */
	public static void startHome(Context context) {
		Intent intent = new Intent(MyApp.getContext(), HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 通过推送获取ACT标识，用于做页面的具体定位
	 * 
	 * @param extras
	 * @return
	 */
	public static JpushMessage getAct(Bundle extras) {
		// Stays null when the extra is absent or empty, or when Gson parsing fails, so callers
		// must null-check the result before reading act.
		JpushMessage message = null;
		String extra = extras.getString(JPushInterface.EXTRA_EXTRA);
		if (!StringUtils.isEmpty(extra)) {
			try {
				message = GsonUtil.fromJson(extra, JpushMessage.class);
			} catch (Exception e) {
				// Parse errors are only logged, so a malformed payload yields null instead of an
				// exception.
				Logs.e("JushMessage", "getAct:" + e);
			}
		}
		return message;
	}

	public static void setActExamine(String act) {
		ACT_EXAMINE = act;
	}
	/**
	 * 刷新订单
	 * @param mContext
	 * @param status
	 */
	public static void Noticerefresh(Context mContext,String status){
		// status must be non-null. Exactly "0" broadcasts "0", and every other value, for example
		// "3", broadcasts "0123".
		if (status.equals("0")) {
			OrderManager.sendBroadcastToOrderChange(mContext,"0");
		}else {
			OrderManager.sendBroadcastToOrderChange(mContext, "0123");
		}
	}
}
