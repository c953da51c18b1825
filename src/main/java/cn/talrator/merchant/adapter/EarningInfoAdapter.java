/*
 * Lists order earnings. Each row shows an order code, a price, a name, an address and a date.
 * setNewData replaces the rows, setLastData appends, and removeItem drops one by position, and
 * each refreshes the list. getList exposes the live list to callers.
 */
package cn.talrator.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.model.EarningInfo;

import java.util.ArrayList;
import java.util.List;

public class EarningInfoAdapter extends BaseAdapter {
    private Context context;
    private List<EarningInfo> list = new ArrayList<>();

    public EarningInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * A position at or past the end is ignored, so removing position 5 from a three-item list
     * leaves it unchanged.
     */
    public void removeItem(int position) {
        if (list != null && list.size() > position) {
            list.remove(position);
            notifyDataSetChanged();
        }

    }

    /**
     * Adds after the existing rows without clearing them. A null argument changes nothing.
     */
    public void setLastData(List<EarningInfo> items) {
        if (items != null) {
            list.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears first, so the result holds only the given items. A null argument keeps the current
     * rows.
     */
    public void setNewData(List<EarningInfo> items) {
        if (items != null) {
            list.clear();
            list.addAll(items);
            notifyDataSetChanged();
        }
    }

    public List<EarningInfo> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public EarningInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_earing_info, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            // The holder comes back from the tag its constructor set on the inflated row.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(list.get(position), position);

        return convertView;
    }

    private class ViewHolder {
        TextView text_order_number;
        TextView text_order_price;
        TextView text_order_name;
        TextView text_order_tel;
        TextView text_order_time;

        public ViewHolder(View v) {
            text_order_number = (TextView) v.findViewById(R.id.text_order_number);
            text_order_price = (TextView) v.findViewById(R.id.text_order_price);
            text_order_name = (TextView) v.findViewById(R.id.text_order_name);
            text_order_tel = (TextView) v.findViewById(R.id.text_order_tel);
            text_order_time = (TextView) v.findViewById(R.id.text_order_time);

            v.setTag(this);
        }

        void bindData(EarningInfo info, int position) {
            // Each label comes from a string resource with the value as its format argument, so
            // the resource text sets the wording around the code, the date and the price.
            String number = context.getResources().getString(R.string.order_number, info.code);
            String time = context.getResources().getString(R.string.add_time, info.date);
            String money = context.getResources().getString(R.string.money, info.price);

            text_order_number.setText(number);
            text_order_price.setText(money);
            // Name and address are set directly, without a resource template.
            text_order_name.setText(info.name);
            text_order_tel.setText(info.address);
            text_order_time.setText(time);
        }
    }
}
