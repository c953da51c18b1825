/*
 * Shows goods search results in a grid so several can be picked at once. checkItem flips an item's
 * isPickOn unless the item is marked already 1, and getChecknNumber counts the picked items. Each
 * cell's size is derived from BaseActivity.width and the columns value. setNewData replaces the
 * results and setLastData appends, and both refresh the grid. getList exposes the live list,
 * including the pick flags.
 */
package cn.talrator.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.manager.PhotoManager;
import cn.talrator.merchant.model.GoodsInfoSearch;
import cn.talrator.merchant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsAddBatchGridAdapter extends BaseAdapter {
    private Context context;

    /**
     * getView changes the cell size only for the values 3 and 2. It starts at 3, and nothing in
     * this class changes it.
     */
    private int columns = 3;
    private List<GoodsInfoSearch> list = new ArrayList<>();

    public GoodsAddBatchGridAdapter(Context context) {
        this.context = context;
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
        ViewHodler viewHodler = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.grid_check_item, null);
            viewHodler = new ViewHodler(convertView);
            // The tag is set here because this ViewHodler constructor does not set it.
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }

        GoodsInfoSearch info = list.get(position);
        viewHodler.bindData(info);

        //按列数设置条目尺寸
        if (columns == 3) {
            // Three columns make each cell a third of the width and a ninth taller than it is
            // wide. For width 1080, a cell is 360 wide and 360 + 120 = 480 tall.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    BaseActivity.width / 3, BaseActivity.width / 3 + BaseActivity.width / 9));
        }
        if (columns == 2) {
            // Two columns give square cells, 540 by 540 for width 1080.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    BaseActivity.width / 2, BaseActivity.width / 2));
        }

        return convertView;
    }

    public void checkItem(int position) {
        // Only an already value of exactly 1 blocks the toggle and shows a toast with the item's
        // name. Any other value flips isPickOn, and the redraw updates the check icon.
        if (list.get(position).already == 1) {
            ToastUtils.makeTextShort(list.get(position).name + "已经添加过");
        } else {
            if (list.get(position).isPickOn) {
                list.get(position).isPickOn = false;
            } else {
                list.get(position).isPickOn = true;
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Adds after the current results without clearing, so pick flags already set on existing items
     * are kept. A null argument does nothing.
     */
    public void setLastData(List<GoodsInfoSearch> items) {
        if (items != null) {
            list.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Replacing the list also drops every existing pick, because the flags live on the old items.
     */
    public void setNewData(List<GoodsInfoSearch> items) {
        if (items != null) {
            list.clear();
            list.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Counts over the whole list, so picks on cells scrolled off screen are included. An empty
     * list gives 0.
     */
    public int getChecknNumber() {
        int number = 0;
        for (GoodsInfoSearch info : list) {
            if (info.isPickOn) {
                ++number;
            }
        }

        return number;
    }

    public List<GoodsInfoSearch> getList() {
        return list;
    }

    private class ViewHodler {
        ImageView image_already_state;
        ImageView image_check_state;
        TextView Txt_goods_name;
        TextView Txt_price;
        ImageView image_goods_icon;

        public ViewHodler(View v) {
            Txt_price = (TextView) v.findViewById(R.id.Txt_price);
            Txt_goods_name = (TextView) v.findViewById(R.id.Txt_goods_name);
            image_goods_icon = (ImageView) v.findViewById(R.id.image_goods_icon);
            image_check_state = (ImageView) v.findViewById(R.id.image_check_state);
            image_already_state = (ImageView) v.findViewById(R.id.image_already_state);
        }

        void bindData(GoodsInfoSearch info) {
            if (info.isPickOn) {
                image_check_state.setImageDrawable(context.getResources().getDrawable(R.mipmap.through));
            } else {
                image_check_state.setImageDrawable(context.getResources().getDrawable(R.mipmap.through_no));
            }

            // Any already value other than 0 shows the badge. INVISIBLE keeps the badge's space,
            // so the cell layout does not shift.
            if (info.already == 0) {
                image_already_state.setVisibility(View.INVISIBLE);
            } else {
                image_already_state.setVisibility(View.VISIBLE);
            }

            Txt_goods_name.setText(info.name);
            // The price text is shown after a "￥ " prefix, as given, without any formatting.
            Txt_price.setText("￥ " + info.price);
            PhotoManager.displayImageByNet(info.img, image_goods_icon);
        }

    }
}
