/*
 * Shows goods categories with their item counts and offers a popup per row to add goods to the
 * category, edit it or delete it. getView binds a row and attaches a listener to its edit icon
 * that opens showPopup. Adding goods starts the goods form directly, while editing and deletion
 * are handed to listeners the host registers, with deletion behind a confirmation dialog. The
 * adapter removes a row only when removeItemByPosition is called.
 */
package cn.talrator.merchant.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.goods.AddOrEditGoodsActivity;
import cn.talrator.merchant.model.GoodsSort;
import cn.talrator.merchant.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述  商品类别的listView Adapter
 */
public class GoodsSortAdapter extends BaseAdapter {
    private Context context;

    private List<GoodsSort> list = new ArrayList<>();

    /**
     * Both listeners are optional; when one is null its entry still closes the popup (and for
     * delete still shows the dialog), but nothing else happens.
     */
    private OnClickDeleteLisener deleteLisener;
    private OnClickEditLisener editLisener;

    public GoodsSortAdapter(Context context) {
        this.context = context;

    }

    public void setOnClickDeleteLisener(OnClickDeleteLisener deleteLisener) {
        this.deleteLisener = deleteLisener;
    }

    public void setOnClickEditLisener(OnClickEditLisener editLisener) {
        this.editLisener = editLisener;
    }

    /**
     * Keeps the caller's list object rather than a copy, so removeItemByPosition also removes from
     * the caller's list; null is ignored and the old rows stay.
     */
    public void setNewData(List<GoodsSort> list) {
        if (list != null) {
            this.list = list;
            this.notifyDataSetChanged();
        }
    }

    /**
     * A position at or past the end is ignored; a negative position is not checked and reaches
     * List.remove, which throws.
     */
    public void removeItemByPosition(int position) {
        if (list.size() > position) {
            list.remove(position);
            this.notifyDataSetChanged();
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

    /**
     * A row is inflated and its holder stored as the tag only when convertView is null; recycled
     * rows reuse that holder and are rebound in full.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_goods_sort_edit, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindData(list.get(position));
        setLisener(holder.image_edit, convertView, position);

        return convertView;
    }

    private class ViewHolder {
        TextView text_goods_number, text_sort_name;
        ImageView image_edit;

        public ViewHolder(View v) {
            this.image_edit = (ImageView) v.findViewById(R.id.image_edit);
            this.text_sort_name = (TextView) v.findViewById(R.id.text_sort_name);
            this.text_goods_number = (TextView) v.findViewById(R.id.text_goods_number);
        }

        void bindData(GoodsSort sort) {
            text_sort_name.setText(sort.name);
            text_goods_number.setText(sort.nums);
        }
    }

    /**
     * The listener is replaced on every bind, so a recycled row's icon carries the position it
     * currently shows.
     */
    private void setLisener(final View image_edit, final View convertView, final int position) {
        image_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(image_edit, convertView, position);
            }
        });
    }
    /**
     * Receives the row position only after the user confirms in the dialog; the adapter itself
     * removes nothing at that point.
     */
    public interface OnClickDeleteLisener {
        public void onClickDelete(int position);
    }

    /**
     * Receives the row position after the popup has closed.
     */
    public interface OnClickEditLisener {
        public void onClickEdit(int posiiton);
    }

    /**
     * click is the anchor whose height centres the popup; v only supplies the context for
     * inflation.
     */
    private void showPopup(View click ,View v, final int position) {

        View view = ((LayoutInflater) v.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popup_edit_sort, null, false);

        TextView item_add_goods, item_edit_sort, item_delete;//添加商品，编辑类别，删除类别
        item_add_goods = (TextView) view.findViewById(R.id.item_add_goods);
        item_edit_sort = (TextView) view.findViewById(R.id.item_edit_sort);
        item_delete = (TextView) view.findViewById(R.id.item_sort_delete);
        View line = view.findViewById(R.id.line);
        // The delete entry and its divider stay only for an empty category, with nums empty or
        // "0"; nums "3" hides both, so only empty categories can be deleted from here.
        if(!StringUtils.isEmpty(list.get(position).nums)&&!list.get(position).nums.equals("0")) {
            item_delete.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimetionTitlePopu);
        view.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        int mShowMorePopupWindowWidth = view.getMeasuredWidth();
        int mShowMorePopupWindowHeight = view.getMeasuredHeight();
        popupWindow.setContentView(view);

        int heightMoreBtnView = click.getHeight();
        // Shifted left by its own width and up by half of both heights, which centres the popup
        // vertically on the icon.
        popupWindow.showAsDropDown(click, -mShowMorePopupWindowWidth, -(mShowMorePopupWindowHeight + heightMoreBtnView) / 2);
        item_add_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddOrEditGoodsActivity.class);
                // Opens the goods form in add mode and passes this category's name under "Sort".
                intent.putExtra("TYPE", AddOrEditGoodsActivity.TYPE_FROM_ADD);
                intent.putExtra("Sort",list.get(position).name);
                intent.putExtra("isScan", false);
                context.startActivity(intent);
                popupWindow.dismiss();
            }
        });

        item_edit_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (editLisener != null) {
                    editLisener.onClickEdit(position);
                }
            }
        });
        item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The confirmation quotes the category name, and only the positive button reaches
                // the delete listener.
                new android.app.AlertDialog.Builder(context)
                        .setTitle("删除")
                        .setMessage("确定删除 '" + list.get(position).name + "'" + " 吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        if (deleteLisener != null) {
                                            deleteLisener.onClickDelete(position);
                                        }
                                    }
                                }).show();
            }
        });

    }


}
