/*
 * Shows the store summary (shop name, order count and turnover) inside HomeActivity and sends taps
 * on its menu buttons to other screens. onAttach keeps the host activity, and onCreateView
 * inflates the layout once and reuses it. onActivityCreated creates the manager, finds the views
 * and sets the click listeners. Every onResume asks the manager to load the store info with the
 * shared handler. The handler's callbacks parse the reply, fill the three text views and then
 * close the host's waiting dialog.
 */
package cn.talrator.merchant.activity.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.activity.message.MessageActivity;
import cn.talrator.merchant.activity.money.account.AccountActivity;
import cn.talrator.merchant.activity.money.earnings.EarningsActivity;
import cn.talrator.merchant.activity.store.data.SetStoreDataActivity;
import cn.talrator.merchant.base.BaseFragment;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.store.UserCentrManager;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.ToastUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 *  店铺详情界面
 */
public class UserCentreFragemnt extends BaseFragment implements View.OnClickListener {

	/**
	 * Kept across onCreateView calls so the layout is inflated only once for each fragment
	 * instance and keeps its state when the fragment's view is rebuilt.
	 */
	View view;
	private HomeActivity activity;
	private TextView text_shop_name, text_order_number, text_turnover;
	private UserCentrManager manager;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a HomeActivity; any other host makes this cast throw
		// ClassCastException.
		activity = (HomeActivity) context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The cached view may still be attached to its old container, and Android throws
		// IllegalStateException when a view that already has a parent is added again. So it is
		// detached before being returned.
		if (view != null) {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
		}
		if (view == null) {
			// Inflated with a null root, so the root's layout_* attributes are not resolved
			// against the container.
			view = inflater.inflate(R.layout.store_center, null);
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first because it creates the manager that onResume uses.
		// onActivityCreated always comes before onResume.
		initView();
		initData();
		setListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logs.e("fragment", "onResume");
		manager.getStoreBaseInfoByNet(handler);
	}

	private void initView() {
		manager = new UserCentrManager(activity);
		text_shop_name = (TextView) view.findViewById(R.id.text_shop_name);
		text_order_number = (TextView) view
				.findViewById(R.id.text_order_number);
		text_turnover = (TextView) view.findViewById(R.id.text_turnover);

	}

	private void initData() {

	}

	private void setListener() {
		view.findViewById(R.id.buuton_my_account).setOnClickListener(this);
		view.findViewById(R.id.button_earnings_statistics).setOnClickListener(
				this);
		view.findViewById(R.id.buuton_shop_setting).setOnClickListener(this);
		view.findViewById(R.id.button_weixin).setOnClickListener(this);
		view.findViewById(R.id.button_dispatching).setOnClickListener(this);
		view.findViewById(R.id.buuton_procurement).setOnClickListener(this);
		view.findViewById(R.id.buuton_message).setOnClickListener(this);
		view.findViewById(R.id.button_setting).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 消息
		case R.id.buuton_message:
			startActivity(new Intent(activity, MessageActivity.class));
			break;
		// 设置
		case R.id.button_setting:
			startActivity(new Intent(activity, SettingActivity.class));
			break;
		// 我的账户
		case R.id.buuton_my_account:
			// My account, earnings and WeChat are opened only when isSubmitData returns true.
			// Otherwise the tap does nothing here.
			if (UserCentrManager.isSubmitData(activity)) {
				startActivity(new Intent(activity, AccountActivity.class));
			}
			break;
		// 营收统计
		case R.id.button_earnings_statistics:
			if (UserCentrManager.isSubmitData(activity)) {
				startActivity(new Intent(activity, EarningsActivity.class));
			}
			break;
		// 店铺设置
		case R.id.buuton_shop_setting:
			startActivity(new Intent(activity, SetStoreDataActivity.class));
			break;
		// 连接微信
		case R.id.button_weixin:
			if (UserCentrManager.isSubmitData(activity)) {
				startActivity(new Intent(activity, ConnectWechatActivity.class));
			}
			break;
		// 超市调度
		case R.id.button_dispatching:
			ToastUtils.makeTextShort("正在开发中，敬请期待");
			break;
		// 采购助手
		case R.id.buuton_procurement:
			ToastUtils.makeTextShort("正在开发中，敬请期待");
			break;
		}
	}

	/**
	 * The fields are Strings, so the setText(CharSequence) overload is used. Passing an int would
	 * be taken as a resource id instead.
	 */
	private void setDataToView(UserCentreModle modle) {
		text_shop_name.setText(modle.shop_name);
		text_order_number.setText(modle.nums);
		text_turnover.setText(modle.price);
	}

	/**
	 * Shared by every refresh request, so each response overwrites the three views with the latest
	 * data.
	 */
	private TextHttpResponseHandler handler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// 显示网络错误
			ToastUtils.makeTextShort(R.string.net_fail);
			// Dismissed on failure as well as success, so the waiting dialog never stays open
			// after a request ends.
			activity.dismissWaitingDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			HttpDataModle modle = JsonManager.getHttpModle(activity,
					responseString);
			// Only a SUCCEED code updates the views. Any other code skips straight to closing the
			// dialog and leaves the views as they were.
			if (modle.getCode() == QrCode.SUCCEED) {
				UserCentreModle userCentreModle = manager
						.getUserCentreModleByJson(modle.getBody());
				// A null model means the body could not be turned into store info. The user gets a
				// toast and the views stay unchanged.
				if (userCentreModle != null) {
					setDataToView(userCentreModle);
				} else {
					ToastUtils.makeTextShort("获取店铺信息失败");
				}
			}
			activity.dismissWaitingDialog();
		}
	};

}
