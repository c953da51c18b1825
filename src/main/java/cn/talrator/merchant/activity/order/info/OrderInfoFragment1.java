/*
 * Shows one order's goods in a list, with the contact, address, notes and service time in a list
 * header and the price totals in a list footer. The hosting OrderInfoActivity pushes an OrderInfo
 * in through setDataToView, which fills the header, footer and adapter at once. The inflated root
 * view is kept in a field and handed back again when the view is recreated, so initView runs only
 * once per fragment instance. Tapping the phone icon reads the number already shown in the header,
 * asks for confirmation, and then starts a call intent.
 */
package cn.talrator.merchant.activity.order.info;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.order.OrderInfoActivity;
import cn.talrator.merchant.adapter.OrderInfoGoodsListAdapter;
import cn.talrator.merchant.base.BaseFragment;
import cn.talrator.merchant.manager.order.OrderManager;
import cn.talrator.merchant.model.OrderInfo;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;

public class OrderInfoFragment1 extends BaseFragment {

    /**
     * Kept across onCreateView calls so the same view tree, with its header, footer and adapter,
     * is reused rather than inflated again.
     */
    View view;
    private ListView listview_goods;
    private OrderInfoActivity activity;
    private View footView, headView;
    private TextView info_price_sum, indo_goods_price, info_number, info_send_price, info_order_desc, info_oder_contacts_tel, info_oder_contacts_name, info_order_address, info_service_time;
    private OrderManager manager;
    private OrderInfoGoodsListAdapter adapter;
    private ImageView im_call;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes OrderInfoActivity a precondition; attaching to any other activity throws
        // ClassCastException.
        this.activity = (OrderInfoActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so the retained view is detached from its previous
        // container before being returned again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_order_info_1, null);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs the view from onCreateView, which exists by this point. A recreated view
        // is the kept one, whose list already has its header, footer and adapter.
        if (adapter == null) initView();
        manager = new OrderManager(activity);
    }

    private void initView() {
        listview_goods = (ListView) view.findViewById(R.id.listview_goods);
        footView = View.inflate(getContext(), R.layout.layout_foot_order_info, null);
        headView = View.inflate(getContext(), R.layout.layout_head_order_info, null);
        info_price_sum = (TextView) footView.findViewById(R.id.info_price_sum);
        indo_goods_price = (TextView) footView.findViewById(R.id.indo_goods_price);
        info_number = (TextView) footView.findViewById(R.id.info_number);
        info_send_price = (TextView) footView.findViewById(R.id.info_send_price);
        info_order_desc = (TextView) headView.findViewById(R.id.info_order_desc);
        info_oder_contacts_tel = (TextView) headView.findViewById(R.id.info_oder_contacts_tel);
        info_oder_contacts_name = (TextView) headView.findViewById(R.id.info_oder_contacts_name);
        info_order_address = (TextView) headView.findViewById(R.id.info_order_address);
        info_service_time = (TextView) headView.findViewById(R.id.info_service_time);
        im_call = (ImageView) headView.findViewById(R.id.im_call);
        // Header and footer are added before setAdapter, which older Android versions require for
        // ListView.
        listview_goods.addFooterView(footView);
        listview_goods.addHeaderView(headView);
        adapter = new OrderInfoGoodsListAdapter(activity);
        listview_goods.setAdapter(adapter);
        im_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from the header text that setDataToView filled in, so before
                // data arrives, or when it is blank, a toast is shown instead of the dialog.
                if (activity.info != null && !StringUtils.isEmpty(info_oder_contacts_tel.getText().toString())) {
                    showIsCallDialog(info_oder_contacts_tel.getText().toString().trim());
                } else ToastUtils.makeTextShort("未获取到电话号码");
            }
        });
    }

    /**
     * Requires initView to have run (adapter and text views set) and info.order_address to be
     * non-null, since its fields are read directly.
     */
    public void setDataToView(OrderInfo info) {
        adapter.setList(info.order_goods);
        info_price_sum.setText("￥ " + info.price);
        indo_goods_price.setText("￥ " + info.goods_price);
        info_number.setText("商品共计" + OrderManager.getGoodsNumberByList(info.order_goods) + "件");
        info_send_price.setText("￥ " + info.send_price);
        info_order_desc.setText(StringUtils.isEmpty(info.info) ? "无" : info.info);
        info_oder_contacts_tel.setText(info.order_address.mobi);
        info_oder_contacts_name.setText(info.order_address.name);
        // City, county and street are joined with no separator, and the province is left out here.
        info_order_address.setText(info.order_address.city_name + info.order_address.county_name + info.order_address.address);
        // The row is set back to VISIBLE in the other branch so that a reused header reflects new
        // data after an order that had no service time.
        if (StringUtils.isEmpty(info.service_time)) headView.findViewById(R.id.layout_service_time).setVisibility(View.GONE);
        else {
            headView.findViewById(R.id.layout_service_time).setVisibility(View.VISIBLE);
            info_service_time.setText(info.service_time);
        }
    }

    private void showIsCallDialog(final String tel) {
        new AlertDialog.Builder(activity).setMessage("是否拨打：" + tel).setPositiveButton("拨打", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (StringUtils.isEmpty(tel)) {
                    ToastUtils.makeTextShort("电话号码为空");
                    return;
                }
                // ACTION_CALL places the call directly, rather than opening the dialer with the
                // number filled in.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel.trim()));
                activity.startActivity(intent);
            }
        }).setNegativeButton("取消", null).show();
    }
}
