/*
 * Shows an order's goods as rows of item_order_info_goods: the picture loaded by PhotoManager from
 * goods.img, the name, the price per unit and the count. setList swaps in a new list and redraws;
 * the list starts empty so the view can be attached before any order has loaded.
 */
package cn.talrator.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.manager.PhotoManager;
import cn.talrator.merchant.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods of one order: picture, name, price per unit and count.
 */
public class OrderInfoGoodsListAdapter extends BaseAdapter {

    /**
     * Empty rather than null, so getCount works before setList is first called.
     */
    private List<OrderInfo.OrderGoodsBean> list = new ArrayList<>();
    private Context context;

    public OrderInfoGoodsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null keeps the previous list, as OrderInfoLogAdapter does.
     */
    public void setList(List<OrderInfo.OrderGoodsBean> list) {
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
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reused rows are filled again field by field below, so no value from an earlier item
            // is left behind.
            convertView = View.inflate(context, R.layout.item_order_info_goods, null);
        }
        // The price line joins the fields as they are, e.g. price 12.5 and unit "box" give "￥
        // 12.5/box", and nums 3 gives "x3".
        OrderInfo.OrderGoodsBean goods = list.get(position);
        PhotoManager.displayImageByNet(goods.img, (ImageView) convertView.findViewById(R.id.goods_img));
        ((TextView) convertView.findViewById(R.id.goods_name)).setText(goods.name);
        ((TextView) convertView.findViewById(R.id.goods_price)).setText("￥ " + goods.price + "/" + goods.unit);
        ((TextView) convertView.findViewById(R.id.goods_nums)).setText("x" + goods.nums);
        return convertView;
    }
}
