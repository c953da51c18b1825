/*
 * Shows an order's metadata in a fixed layout: code, creation time, contact name and phone, full
 * address and delivery method. The hosting OrderInfoActivity supplies the OrderInfo through
 * setDataToView, which writes each value into its TextView by id. The root view is retained and
 * reattached on recreation in the same way as the goods tab.
 */
package cn.talrator.merchant.activity.order.info;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.order.OrderInfoActivity;
import cn.talrator.merchant.base.BaseFragment;
import cn.talrator.merchant.model.OrderInfo;
import cn.talrator.merchant.utils.Logs;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderInfoFragment2 extends BaseFragment {
    View view;
    OrderInfoActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (OrderInfoActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_order_info_2, null);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setDataToView(OrderInfo info) {
        setTextToView(R.id.order_info_id, info.code);
        Logs.e("TimeUtil", info.add_time);
        // add_time is treated as seconds, and appending "000" turns it into milliseconds:
        // "1500000000" becomes 1500000000000L before formatting. The value must contain only
        // digits, or parseLong throws.
        setTextToView(R.id.order_info_add_time, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(info.add_time + "000"))));
        setTextToView(R.id.order_info_name, info.order_address.name);
        setTextToView(R.id.order_info_tel, info.order_address.mobi);
        // Unlike the goods tab, the province is included; the parts are concatenated with no
        // separators.
        setTextToView(R.id.order_info_address, info.order_address.province_name + info.order_address.city_name + info.order_address.county_name + info.order_address.address);
        // A missing send_type falls back to a fixed default label instead of reading .name on
        // null.
        if (info.send_type == null) {
            setTextToView(R.id.order_info_send_type, "送货上门");
        }
        else setTextToView(R.id.order_info_send_type, info.send_type.name);
    }

    /**
     * Looks the view up on every call, so view must already be inflated, meaning onCreateView has
     * run before setDataToView.
     */
    private void setTextToView(int viewId, String text) {
        ((TextView) view.findViewById(viewId)).setText(text);
    }
}
