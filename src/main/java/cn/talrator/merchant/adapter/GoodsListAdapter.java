/*
 * Shows goods rows and lets the merchant edit, delete or change the sale state of each one from a
 * popup beside the row's edit icon. getView binds a row and attaches the icon listener, which
 * opens showPopup. showPopup works out the row's state with getState, labels the operate entry
 * from it and wires three actions. The operate and delete actions send a request through
 * GoodHomeManager and then remove the row from this list at once, without waiting for the reply.
 * The state and isSoldIn fields are written when the popup opens or is clicked and read later by
 * the click and response handlers, and every failure handler broadcasts a reload of the lists.
 */
package cn.talrator.merchant.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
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
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.PhotoManager;
import cn.talrator.merchant.manager.goods.GoodHomeManager;
import cn.talrator.merchant.model.GoodsInfo;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.ToastUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 售卖界面的 Adapter
 */
public class GoodsListAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, start AddOrEditGoodsActivity, build the delete dialog and send the
     * change broadcasts.
     */
    private Context context;
    /**
     * Never reassigned; the add, set and delete methods change it in place, and each of them calls
     * notifyDataSetChanged afterwards.
     */
    private List<GoodsInfo> list=new ArrayList<>();
    /**
     * Only this paint's flags (strike-through plus anti-alias) are read, copied onto the
     * original-price label in getView; its colour is not applied anywhere.
     */
    Paint paint;
    /**
     * Holds what getState returned for the row of the most recent popup; the operate click reads
     * this field at click time, so opening another popup before clicking changes which branch
     * runs.
     */
    private int state;//0.售卖中，1.上架，2，降价
    /**
     * Set by the operate click and read only by originalHandler on success: true broadcasts "0",
     * false broadcasts "1". Starts as true.
     */
    boolean isSoldIn=true;

    public GoodsListAdapter(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setARGB(125, 125, 125, 125);
        paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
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
     * A row is inflated and its holder stored as the tag only when convertView is null; otherwise
     * the stored holder is reused, so every view state set below must be set on both branches.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_selling, null);
            viewHodler = new ViewHodler(convertView);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        GoodsInfo info = list.get(position);
        PhotoManager.displayImageByNet(info.img, viewHodler.item_goods_icon);
        viewHodler.item_goods_name.setText(info.name);
        // With is_active 1 the promotion price becomes the main price and the regular price is
        // struck through, e.g. price 20 and active_price 15 give "￥ 15" and a struck "原价：20". Any
        // other value shows the regular price and hides the second label.
        if (info.is_active == 1) {
            viewHodler.item_goods_active_price.setVisibility(View.VISIBLE);
            viewHodler.item_goods_active_price.setText("原价：" + info.price);
            viewHodler.item_goods_price.setText("￥ " + info.active_price);
            viewHodler.item_goods_active_price.setPaintFlags(paint.getFlags());
        } else {
            viewHodler.item_goods_active_price.setVisibility(View.GONE);
            viewHodler.item_goods_price.setText("￥ " + info.price);
        }
        // The sale badge is hidden only for is_active 0, so a value such as 2 shows the badge
        // while the price branch above treats it as not active.
        if (info.is_active == 0) {
            viewHodler.item_is_sale.setVisibility(View.GONE);
        } else
            viewHodler.item_is_sale.setVisibility(View.VISIBLE);
        // The listener is replaced on every bind, so a recycled row's icon opens the popup for the
        // position it currently shows.
        setListener(position, convertView, viewHodler);

        return convertView;
    }

    // 初始化监听器
    private void setListener(final int position, final View view, final ViewHodler hodler) {
        hodler.image_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(hodler, view, position);
            }
        });
    }

    /**
     * Looks up the row's child views once per inflated row; getView then reaches them through the
     * view's tag.
     */
    private class ViewHodler {
        TextView item_goods_name, item_goods_price, item_goods_active_price;
        ImageView image_edit, item_goods_icon, item_is_sale;

        public ViewHodler(View v) {
            this.item_goods_name = (TextView) v.findViewById(R.id.item_goods_name);
            this.item_goods_price = (TextView) v.findViewById(R.id.item_goods_price);
            this.image_edit = (ImageView) v.findViewById(R.id.image_edit);
            this.item_goods_icon = (ImageView) v.findViewById(R.id.item_goods_icon);
            this.item_is_sale = (ImageView) v.findViewById(R.id.item_is_sale);
            this.item_goods_active_price = (TextView) v.findViewById(R.id.item_goods_mprice);
        }
    }

    /**
     * 在列表开头添加一项
     *
     * @param info 携带的数据
     */
    public void addFirstItem(GoodsInfo info) {
        // A null item is ignored; otherwise it goes to index 0 and every other row moves down by
        // one.
        if (info != null) {
            this.list.add(0, info);
            this.notifyDataSetChanged();
        }

    }

    public void addItem(GoodsInfo info) {
        if (info != null) {
            this.list.add(info);
            this.notifyDataSetChanged();
        }
    }

    /**
     * A position at or past the end is ignored; a negative position is not checked and reaches
     * List.remove, which throws.
     */
    public void deleteItem(int position) {
        if (list != null && list.size() > position) {
            list.remove(position);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Appends after the current rows; setFirstData inserts the batch, in its own order, before
     * them, and setNewData replaces them. Each of the three ignores null.
     */
    public void setLastData(List<GoodsInfo> data) {
        if (data != null) {
            this.list.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    public void setFirstData(List<GoodsInfo> data) {
        if (data != null) {
            this.list.addAll(0, data);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Clearing happens only for a non-null argument, so null keeps the current rows.
     */
    public void setNewData(List<GoodsInfo> data) {
        if (data != null) {
            this.list.clear();
            this.list.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list; changes made through it are not announced, so the caller has
     * to call notifyDataSetChanged itself.
     */
    public List<GoodsInfo> getList() {
        return list;
    }

    /**
     * The popup content is inflated anew on each call, so labels and visibility set below never
     * carry over from an earlier popup; v only supplies the context for inflation.
     */
    private void showPopup(final ViewHodler hodler, View v, final int position) {

        View view = ((LayoutInflater) v.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popup_edit_goods, null, false);

        state = getState(list.get(position));
        TextView item_edit, item_delete, item_operate;//编辑，删除，上架/下架/恢复原价
        item_edit = (TextView) view.findViewById(R.id.item_edit);
        item_operate = (TextView) view.findViewById(R.id.item_operate);
        item_delete = (TextView) view.findViewById(R.id.item_delete);
        // State 0 offers taking the goods off sale, state 1 putting them on sale, and state 2
        // keeps only the operate entry, for restoring the original price.
        switch (state) {
            case 0:
                item_operate.setText("下架");
                break;
            case 1:
                item_operate.setText("上架");
                break;
            case 2:
                item_operate.setText("恢复原价");
                item_edit.setVisibility(View.GONE);
                item_delete.setVisibility(View.GONE);
                break;
        }
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Together with setOutsideTouchable and setFocusable, a background lets a touch outside or
        // the back key close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimetionTitlePopu);
        // Measuring with unspecified specs before showing gives the content's natural width and
        // height, needed for the offsets below.
        view.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        int mShowMorePopupWindowWidth = view.getMeasuredWidth();
        int mShowMorePopupWindowHeight = view.getMeasuredHeight();
        popupWindow.setContentView(view);

        int heightMoreBtnView = hodler.image_edit.getHeight();
        // The popup is shifted left by its own width and up by half of both heights, centring it
        // on the icon: a 100px popup over a 40px icon gets a y offset of -70, so it spans 30px
        // above the icon's top to 70px below it, centred 20px down like the icon.
        popupWindow.showAsDropDown(hodler.image_edit, -mShowMorePopupWindowWidth, -(mShowMorePopupWindowHeight + heightMoreBtnView) / 2);
        item_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the goods form in edit mode for this row's id; the popup closes after the
                // activity is started.
                Intent intent = new Intent(context, AddOrEditGoodsActivity.class);
                intent.putExtra("TYPE", AddOrEditGoodsActivity.TYPE_FROM_EDIT);
                intent.putExtra("isScan", false);
                intent.putExtra("id",list.get(position).id);
                context.startActivity(intent);
                popupWindow.dismiss();
            }
        });

        item_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Case 0 sends soldInOrOutGoods with false and case 1 with true; case 2 sends
                // originalGoods and sets isSoldIn from status, e.g. status 0 gives false and a
                // later "1" broadcast on success.
                switch (state) {
                    case 0:
                        isSoldIn = false;
                        GoodHomeManager.soldInOrOutGoods(list.get(position), false, soldInOrOutHandler);
                        break;
                    case 1:
                        isSoldIn = true;
                        GoodHomeManager.soldInOrOutGoods(list.get(position), true, soldInOrOutHandler);
                        break;
                    case 2:
                        isSoldIn=list.get(position).status!=0;
                        GoodHomeManager.originalGoods(list.get(position), originalHandler);//降价变为0
                        break;
                }
                // The row leaves this list right after the request is sent, whatever the reply,
                // using the position captured when the row was bound.
                deleteItem(position);
            }
        });
        item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                    // Deletion needs a second confirmation; cancelling keeps the row and sends
                    // nothing.
                    new AlertDialog.Builder(context)
                            .setTitle("删除")
                            .setMessage("确定删除商品资料吗？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("删除",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            // The delete request carries only the id; the row is
                                            // removed locally without waiting for the reply.
                                            GoodHomeManager.deleteGoods(list.get(position).id, deleteHandler);
                                            deleteItem(position);
                                        }
                                    }).show();

            }
        });
    }

    /**
     * is_active 1 wins over status and gives 2; is_active 0 with status 0 gives 1; anything else,
     * such as is_active 0 with status 1, or is_active 2, gives 0.
     */
    private int getState(GoodsInfo goodsInfo) {
        int state;
        if (goodsInfo.is_active == 1)
            state = 2;
        else if (goodsInfo.is_active == 0 && goodsInfo.status == 0) {
            state = 1;
        } else {
            state = 0;
        }
        return state;
    }

    /** The row is already gone: tells the user and reloads the lists from the server. */
    private void reloadAfterFailure() {
        ToastUtils.makeTextShort(R.string.net_fail);
        GoodHomeManager.sendBroadcastToGoodsChange(context, "012");
    }

    /**
     * Success needs no work because the row was already removed when the request was sent.
     */
    private TextHttpResponseHandler deleteHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            reloadAfterFailure();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

        }
    };

    /**
     * On success the reload broadcast is sent without reading the response body.
     */
    private TextHttpResponseHandler soldInOrOutHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            reloadAfterFailure();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            GoodHomeManager.sendBroadcastToGoodsChange(context, "012");
        }
    };

    /**
     * On success the body is parsed and the broadcast goes out only when its code equals
     * QrCode.SUCCEED; any other code does nothing and shows no toast.
     */
    private TextHttpResponseHandler originalHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            reloadAfterFailure();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(context, responseString);
            if (modle.getCode() == QrCode.SUCCEED) {
                GoodHomeManager.sendBroadcastToGoodsChange(context, isSoldIn ? "0" : "1");
            }
        }
    };
}
