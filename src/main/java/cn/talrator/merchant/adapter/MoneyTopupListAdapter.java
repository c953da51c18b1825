/*
 * Shows a flat list of top-up records, each row giving the payment type name, a plus-prefixed
 * amount, its time and a fixed status text. setNewData replaces the rows, setLastData appends a
 * page and removeItem drops one; each of these refreshes the list, and null pages are ignored.
 */
package cn.talrator.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.model.TopUpListModel;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MoneyTopupListAdapter extends BaseAdapter {
    private List<TopUpListModel> list = new ArrayList<>();
    private Context context;

    public MoneyTopupListAdapter(Context context) {
        this.context = context;
    }

    public void removeItem(int positon) {
        // Positions at or past the end are ignored, leaving both the list and the display
        // unchanged.
        if (list == null || list.size() <= positon) return;
        list.remove(positon);
        notifyDataSetChanged();
    }

    public void setLastData(List<TopUpListModel> items) {
        if (items != null) {
            this.list.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setNewData(List<TopUpListModel> items) {
        if (items != null) {
            this.list.clear();
            this.list.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the backing list itself rather than a copy.
     */
    public List<TopUpListModel> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TopUpListModel getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A holder is built once per inflated row and stored as its tag, so recycled rows reuse
        // their looked-up views.
        if (view == null) {
            view = View.inflate(context, R.layout.item_topup_list, null);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.bindData(list.get(i), i);
        return view;
    }

    private class ViewHolder {
        TextView item_name;
        TextView item_price;
        TextView item_time;
        TextView item_step;

        public ViewHolder(View view) {
            item_name = (TextView) view.findViewById(R.id.item_name);
            item_price = (TextView) view.findViewById(R.id.item_price);
            item_time = (TextView) view.findViewById(R.id.item_time);
            item_step = (TextView) view.findViewById(R.id.item_step);
            view.setTag(this);
        }

        void bindData(TopUpListModel payListModel, int position) {
            item_name.setText(payListModel.pay_type.name);
            item_price.setText("+" + payListModel.price);
            // Seconds become milliseconds by appending three zeros before StringUtils.toLong
            // parses the text.
            item_time.setText(TimeUtil.getDateTimeForLong(StringUtils.toLong(payListModel.add_time + "000")));
            // Every top-up row shows the same fixed status text.
            item_step.setText("已到账");
        }
    }
}
