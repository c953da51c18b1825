/*
 * Shows an order's log steps as a vertical timeline, one row per step with its name and formatted
 * time. The first row is styled as the current step: a larger highlighted dot, a hidden connector
 * line and main-color text. Every later row gets a small gray dot, a visible line and muted text.
 * setList swaps in the caller's list and refreshes.
 */
package cn.talrator.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.model.OrderInfo;
import cn.talrator.merchant.utils.ScreenUtils;
import cn.talrator.merchant.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoLogAdapter extends BaseAdapter {

    private List<OrderInfo.LogBean> list = new ArrayList<>();
    private Context context;

    public OrderInfoLogAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list change what
     * the adapter reports; null is ignored.
     */
    public void setList(List<OrderInfo.LogBean> list) {
        if (null != list) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_order_info_log, null);
            viewHolder = new ViewHolder(view);
            // The tag is set here because this holder's constructor does not set it.
            view.setTag(viewHolder);
        } else viewHolder = (ViewHolder) view.getTag();
        viewHolder.bindData(list.get(i), i);
        return view;
    }

    private class ViewHolder {
        View info_log_line;
        View info_round;
        TextView info_log_name;
        TextView info_log_time;

        public ViewHolder(View v) {
            info_log_line = v.findViewById(R.id.info_log_line);
            info_round = v.findViewById(R.id.info_round);
            info_log_name = (TextView) v.findViewById(R.id.info_log_name);
            info_log_time = (TextView) v.findViewById(R.id.info_log_time);
        }

        void bindData(OrderInfo.LogBean logBean, int position) {
            ViewGroup.LayoutParams vLayoutParams = info_round.getLayoutParams();
            ViewGroup.LayoutParams lLayoutParasms = info_log_line.getLayoutParams();
            // Both branches set every styled property, so a recycled view never carries row 0's
            // highlight into another row, or a gray style into row 0.
            if (position == 0) {
                info_log_line.setVisibility(View.INVISIBLE);
                // The dot and line sizes are written into the views' existing layout params after
                // converting dp with ScreenUtils: 10 dp for the current dot against 6 dp for the
                // others.
                vLayoutParams.width = ScreenUtils.dp2px(context, 10f);
                vLayoutParams.height = ScreenUtils.dp2px(context, 10f);
                info_round.setBackground(context.getResources().getDrawable(R.drawable.oval_current));
                lLayoutParasms.height = ScreenUtils.dp2px(context, 16f);
                info_log_name.setTextColor(context.getResources().getColor(R.color.main_color));
                info_log_time.setTextColor(context.getResources().getColor(R.color.main_color));
            } else {
                info_log_line.setVisibility(View.VISIBLE);
                vLayoutParams.width = ScreenUtils.dp2px(context, 6f);
                vLayoutParams.height = ScreenUtils.dp2px(context, 6f);
                info_round.setBackground(context.getResources().getDrawable(R.drawable.oval_gray));
                lLayoutParasms.height = ScreenUtils.dp2px(context, 19f);
                info_log_name.setTextColor(context.getResources().getColor(R.color.main_tabs));
                info_log_time.setTextColor(context.getResources().getColor(R.color.main_tabs));
            }

            info_log_name.setText(logBean.step_name);
            // add_time is in seconds; three appended zeros make milliseconds for TimeUtil's
            // DATETIME format.
            info_log_time.setText(TimeUtil.getStringfromDate(Long.parseLong(logBean.add_time + "000"), TimeUtil.DATETIME));
        }
    }
}
