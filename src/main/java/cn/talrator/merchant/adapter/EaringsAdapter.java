/*
 * Lists earnings entries, each with a date and a price text. setList replaces the rows and
 * clearList empties them, and each calls notifyDataSetChanged. When a row is bound, the price sign
 * picks its color. Rows reuse a holder stored in the view tag.
 */
package cn.talrator.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.model.EarningsModel;
import cn.talrator.merchant.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EaringsAdapter extends BaseAdapter {
    private Context context;
    private List<EarningsModel.ListBean> list = new ArrayList<>();

    public EaringsAdapter(Context context) {
        this.context = context;
    }


    /**
     * A null argument leaves the current rows in place. Otherwise the contents are replaced, not
     * appended to.
     */
    public void setList(List<EarningsModel.ListBean> items) {
        if (items != null) {
            list.clear();
            list.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearList() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public EarningsModel.ListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_earings, null);
            viewHodler = new ViewHodler(convertView);
        } else {
            // Recycled rows return the holder the constructor stored with setTag.
            viewHodler = (ViewHodler) convertView.getTag();
        }
        viewHodler.bindData(list.get(position));
        return convertView;
    }

    private class ViewHodler {
        TextView date;
        TextView price;

        public ViewHodler(View v) {
            date = (TextView) v.findViewById(R.id.earings_date);
            price = (TextView) v.findViewById(R.id.earings_price);
            v.setTag(this);
        }

        void bindData(EarningsModel.ListBean item) {
            date.setText(item.date);
            price.setText(item.price);
            // The price string is shown unchanged and parsed only for its sign: "-12.5" is colored
            // main_tabs, and "0" or "30" is colored green.
            if (StringUtils.toDouble(item.price) < 0) {
                price.setTextColor(context.getResources().getColor(R.color.main_tabs));
            } else {
                price.setTextColor(context.getResources().getColor(R.color.green));
            }
        }
    }
}
