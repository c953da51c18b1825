/*
 * Shows one order's detail and lets the merchant cancel it. onCreate reads the order id, builds a
 * two-page pager and posts getData, which asks OrderManager for the order through infoHandler. On
 * a success code the parsed OrderInfo is stored in info, and setDataToView pushes it into both
 * fragments and the log list. The title's operator button opens the cancel dialog, whose confirm
 * sends the reason through cancelHandler. A successful cancel broadcasts an order change and calls
 * getData again, so the screen redraws from the server's new state.
 */
package cn.talrator.merchant.activity.order;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.order.info.OrderInfoFragment1;
import cn.talrator.merchant.activity.order.info.OrderInfoFragment2;
import cn.talrator.merchant.adapter.OrderInfoLogAdapter;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.order.OrderManager;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.model.OrderInfo;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Order detail for the int extra "id": the order's log, its goods (OrderInfoFragment1) and its
 * data (OrderInfoFragment2) on two pages. An order that is neither finished nor cancelled (step 0
 * or 1) can be cancelled with a reason.
 */
public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The loaded order; null until the detail has arrived.
     */
    public OrderInfo info;
    /**
     * Order id from the intent, 0 when the extra is missing; it is sent unchanged with both the
     * detail and the cancel request.
     */
    private int id;
    private OrderManager manager;
    private WaitingDialog waitingDialog;
    private OrderInfoLogAdapter logAdapter;
    private TextView title_operator;
    /**
     * Made with the activity and kept here so setDataToView can reach them directly; the pager
     * adapter hands out these same instances rather than creating new ones.
     */
    private final OrderInfoFragment1 fragment1 = new OrderInfoFragment1();
    private final OrderInfoFragment2 fragment2 = new OrderInfoFragment2();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        id = getIntent().getIntExtra("id", 0);
        manager = new OrderManager(this);
        waitingDialog = new WaitingDialog(this);

        ((TextView) get(R.id.title_name)).setText("订单详情");
        // Its visibility is set by setDataToView from the order's step; it is the only way into
        // the cancel dialog.
        title_operator = get(R.id.title_operator);
        title_operator.setOnClickListener(this);
        get(R.id.title_back).setOnClickListener(this);
        logAdapter = new OrderInfoLogAdapter(this);
        ((ListView) get(R.id.listview_log)).setAdapter(logAdapter);
        // Both pages stay alive (the default offscreen limit is 1). The pager makes them on its
        // first layout, so the detail is requested only after it, when both fragments' views exist.
        ViewPager viewPager = get(R.id.order_info_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? fragment1 : fragment2;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "商品信息" : "订单信息";
            }
        });
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        });
    }

    private void getData() {
        // The answer arrives later on infoHandler, whose every branch closes the waiting dialog
        // shown here.
        manager.getOrderInfoById(id, infoHandler);
        waitingDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_operator:
                showCancelDialog();
                break;
        }
    }

    /**
     * Asks for the reason; the dialog stays open until one is typed or the user backs out.
     */
    private void showCancelDialog() {
        final EditText editText = new EditText(this);
        editText.setHint("请输入取消原因");
        // The positive listener is null here and replaced after show(), because a builder listener
        // would close the dialog on every tap, even with no reason typed.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("取消订单").setView(editText)
                .setPositiveButton("确定", null).setNegativeButton("取消", null).show();
        // getButton returns the button only once the dialog is shown, so this must come after
        // show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a reason of spaces alone counts as empty; StringUtils.isEmpty itself
                // does not trim.
                String reason = editText.getText().toString().trim();
                if (StringUtils.isEmpty(reason)) {
                    ToastUtils.makeTextShort("请输入取消原因");
                    return;
                }
                dialog.dismiss();
                OrderManager.cancelOrder(id, reason, cancelHandler);
                waitingDialog.showNow();
            }
        });
    }

    private void setDataToView() {
        // Runs only after info has been set from a non-null parse result.
        fragment1.setDataToView(info);
        fragment2.setDataToView(info);
        logAdapter.setList(info.log);
        // Steps 2 to 4 are finished or cancelled orders.
        title_operator.setVisibility(info.step.id < 2 ? View.VISIBLE : View.GONE);
    }

    private TextHttpResponseHandler infoHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            waitingDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(OrderInfoActivity.this, responseString);
            // Only a success code with a parsable body replaces info; any other outcome toasts and
            // leaves the previous display as it was.
            if (modle.getCode() == QrCode.SUCCEED) {
                OrderInfo orderInfo = manager.getOrderInfoByJson(modle.getBody());
                if (orderInfo != null) {
                    info = orderInfo;
                    setDataToView();
                } else {
                    ToastUtils.makeTextShort(R.string.parse_fail);
                }
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
            }
            waitingDialog.dismiss();
        }
    };

    private TextHttpResponseHandler cancelHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            waitingDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(OrderInfoActivity.this, responseString);
            // Dismissed before the branch, since a success calls getData, which shows the dialog
            // again for the reload.
            waitingDialog.dismiss();
            if (modle.getCode() == QrCode.SUCCEED) {
                // The order leaves its tab for "已完成", so every order tab reloads.
                OrderManager.sendBroadcastToOrderChange(OrderInfoActivity.this, "0123");
                ToastUtils.makeTextShort("操作成功");
                getData();
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
            }
        }
    };
}
