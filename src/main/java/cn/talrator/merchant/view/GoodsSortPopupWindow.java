/*
 * A full-width drop-down that lists goods categories, each with its item count, and marks the
 * selected row in the main color. A tap reports the position to the listener, records it as the
 * selection, redraws the rows and closes the popup. setNewData swaps in a new list and takes the
 * selected row from GoodsSortManager for a given sort. The inner adapter reads the outer list and
 * selection fields directly, so both changes show after notifyDataSetChanged.
 */
package cn.talrator.merchant.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.manager.goods.GoodsSortManager;
import cn.talrator.merchant.model.GoodsSort;

import java.util.List;

/**
 * 商品分类的popu
 */
public class GoodsSortPopupWindow extends PopupWindow {

    /**
     * The list is kept by reference and never copied, so changes made to it by the caller show up
     * on the next redraw.
     */
    private List<GoodsSort> goodsSorts;
    private Context context;
    private ListView listView;
    MyAdapter adapter;

    OnSortItemClickListener listener;

    @SuppressWarnings("deprecation")
    public GoodsSortPopupWindow(Context context, List<GoodsSort> goodsSorts) {
        super(context);
        this.goodsSorts = goodsSorts;
        this.context = context;
        View view = View.inflate(context, R.layout.popuwindow, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together let a touch outside the popup close it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // A non-null background makes outside touches dismiss the popup on older platform
        // versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.AnimetionPopu);


        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener!=null){
                    listener.onItemClick(position);
                }
                // The selection is stored after the listener runs, so the listener sees the tap
                // only as a position argument.
                statePosition=position;
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });

        //设置popuwindow的高度
        if(goodsSorts.size()>5){
            setHeight((BaseActivity.height/9)*4);
        }
    }

    public void setOnSortItemClickListener(OnSortItemClickListener listener) {
        this.listener = listener;
    }


    public void setNewData(List<GoodsSort> goodsSorts,String sort){
        // The position is worked out from the new list before it replaces the current one.
        statePosition= GoodsSortManager.getPositionBySort(goodsSorts,sort);
        this.goodsSorts=goodsSorts;
        adapter.notifyDataSetChanged();
    }

    /**
     * Defaults to 0, so the first row is marked until a tap or setNewData changes it.
     */
    private int statePosition;

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goodsSorts.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsSorts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View view = View.inflate(context,R.layout.item_list_popup,null);
            TextView sort_name = (TextView)view.findViewById(R.id.sort_name);//分类名称
            TextView sort_number = (TextView)view.findViewById(R.id.sort_number);//数量
            sort_name.setText(goodsSorts.get(position).name);
            // The count is shown in parentheses, e.g. 12 becomes "(12)".
            sort_number.setText("("+goodsSorts.get(position).nums+")");
            if(position== statePosition){
                sort_name.setTextColor(context.getResources().getColor(R.color.main_color));
                sort_number.setTextColor(context.getResources().getColor(R.color.main_color));
            }else{
                sort_name.setTextColor(context.getResources().getColor(R.color.main_tabs));
                sort_number.setTextColor(context.getResources().getColor(R.color.main_tabs));
            }
            return view;
        }
    }

    public interface OnSortItemClickListener {
        void onItemClick(int position);
    }

}
