/*
 * Shows merchant orders in a list and moves each order to its next step. A row's action button
 * picks an action from the order's step, dispatch and send type, confirms it in a dialog, and
 * sends a request through OrderManager with one of four response handlers. Those handlers and the
 * scan receiver all act on currentPosintion, the row whose button was clicked last. On success
 * they broadcast an order change and remove that row. waitingDialog is shown when a request goes
 * out and is dismissed by the handler that answers it.
 */
package cn.talrator.merchant.adapter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.activity.order.OrderListDefaultFragment;
import cn.talrator.merchant.activity.order.OrderSearchActivity;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.order.OrderManager;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.model.OrderListModel;
import cn.talrator.merchant.myInterface.OnPositiveClickListener;
import cn.talrator.merchant.utils.DialogUtils;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.TimeUtil;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.DialogCompleteOrder;
import cn.talrator.merchant.view.WaitingDialog;

import com.dtr.zxing.activity.CaptureActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Context must be an activity for the completion dialog to work: the scan path casts it to
 * BaseActivity, and dismissing the dialog casts it to HomeActivity or OrderSearchActivity.
 */
public class OrderListAdapter extends BaseAdapter {

    /**
     * Created once and only changed in place by the data methods below, so the instance returned
     * by getList stays the same for the adapter's life.
     */
    private List<OrderListModel> list = new ArrayList<>();
    private Context context;


    private WaitingDialog waitingDialog;
    /**
     * Written only when a row's action button is clicked and read later by the async handlers and
     * the scan receiver, so all pending work refers to that row index.
     */
    private int currentPosintion = 0;
    /** Set when this list's row opens the scanner: only that list acts on the scanned code. */
    private boolean isScanning = false;
    private CaptureOkReceiver mBroadcastReceiver;

    /**
     * Registers a receiver for OrderListDefaultFragment.BROADCAST_ORDER_OK on the given context.
     * Each adapter therefore needs exactly one matching unregisterReceiver call, because Android
     * throws IllegalArgumentException when a receiver that is not registered is unregistered.
     */
    public OrderListAdapter(Context context, WaitingDialog waitingDialog) {
        this.context = context;
        this.waitingDialog = waitingDialog;
        mBroadcastReceiver = new CaptureOkReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(OrderListDefaultFragment.BROADCAST_ORDER_OK);
        context.registerReceiver(mBroadcastReceiver, intentFilter);

    }

    /** Unregisters the scan receiver; the list's owner calls this when it is destroyed. */
    public void unregisterReceiver() {
        context.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Exposes which row the pending action or scan applies to.
     */
    public int getCurrentPosintion() {
        return currentPosintion;
    }

    /**
     * Positions at or past the end are ignored, so a stale index after the list shrinks does
     * nothing instead of throwing.
     */
    public void removeItem(int pos) {
        if (list != null && list.size() > pos) {
            list.remove(pos);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a further page after the rows already shown; a null page leaves the list unchanged.
     */
    public void setLastData(List<OrderListModel> list) {
        if (list != null) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces all rows. A null argument keeps the old rows rather than clearing them.
     */
    public void setNewData(List<OrderListModel> list) {
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the backing list itself, so a caller that changes it must call notifyDataSetChanged
     * to refresh the view.
     */
    public List<OrderListModel> getList() {
        return list;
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
        // The id is just the position, so ids shift whenever removeItem drops an earlier row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, set by the ViewHolder
        // constructor.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.order_list_item, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.bindData(list.get(position));

        // Listeners are attached again on every bind because each one captures this call's
        // position; a recycled row would otherwise act on the order it showed before.
        setListener(viewHolder,position);

        return convertView;
    }

    private void setListener(ViewHolder viewHolder, final int position){
        viewHolder.im_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An order without an address passes an empty number, which the dialog rejects
                // only after the user confirms.
                showIsCallDialog(list.get(position).order_address == null ? "" : list.get(position).order_address.mobi);
            }
        });

        // 点击操作订单
        viewHolder.im_operation_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before any dialog opens, so the response handler or scan result that
                // follows knows which row to update and remove.
                currentPosintion = position;
                // Step 0 asks to accept the order. In step 1 with dispatch 0, send type 2 opens
                // completion with state 2 and any other send type asks to start delivery. In step
                // 1 with non-zero dispatch, completion opens with state 1. E.g. step 1, dispatch
                // 0, send type 1 gives the start-delivery dialog.
                switch (list.get(position).step.id) {
                    case 0://接受订单

                        showIsDispose(list.get(position).id);
                        break;
                    case 1://确认配送或完成订单

                        if (list.get(position).dispatch.id == 0) {//开始配送--完成订单
                            if (list.get(position).send_type.id == 2) {//该订单--完成订单
                                shoCompleteDialog(list.get(position).id, 2);
                            } else {//开始配送
                                showIsStartSend(list.get(position).id);
                            }
                        } else {//完成配送
                            shoCompleteDialog(list.get(position).id, 1);
                        }
                        break;
                    // Steps 2 to 4 only show a status label; clicking them still updates
                    // currentPosintion but starts nothing.
                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                }


            }
        });
    }


    /**
     * 是否拨打电话
     *
     * @param tel
     */
    private void showIsCallDialog(final String tel) {
        new AlertDialog.Builder(context)
                .setMessage("是否拨打：" + tel)
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The empty-number check runs after the user presses the call button, not
                        // before the dialog is shown.
                        if (StringUtils.isEmpty(tel)) {
                            ToastUtils.makeTextShort("电话号码为空");
                        } else {
                            // ACTION_CALL places the call directly rather than opening the dialer;
                            // surrounding spaces are trimmed from the number.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel.trim()));
                            context.startActivity(intent);
                        }

                    }
                }).setNegativeButton("取消", null).show();

    }

    /**
     * 是否处理该订单
     *
     * @param id
     */
    private void showIsDispose(final int id) {
        new AlertDialog.Builder(context)
                .setTitle("立即处理")
                .setMessage("是否接受该订单")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The request starts first and the waiting dialog opens right after;
                        // disposeHandler dismisses it on both success and failure.
                        OrderManager.disposeOrderNow(id, disposeHandler);
                        waitingDialog.showNow();
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void showIsStartSend(final int id) {
        new AlertDialog.Builder(context)
                .setTitle("开始配送")
                .setMessage("是否现在开始配送")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Handled by startSendHandler, which also dismisses the waiting dialog on
                        // either outcome.
                        OrderManager.startSend(id, startSendHandler);
                        waitingDialog.showNow();
                    }
                }).setNegativeButton("取消", null).show();
    }


    /**
     * With state 1 the entered code goes to completeSend, and any other state uses completeOrder.
     * The dialog lets the user either type the code or scan it.
     */
    private void shoCompleteDialog(final int id, final int state) {
        final DialogCompleteOrder dialog = new DialogCompleteOrder(context);
        dialog.show();
        dialog.setOnPositiveClickListener(new OnPositiveClickListener() {
            @Override
            public void onPositiveClick(DialogInterface dia, String text) {


                // The code must be non-empty and at least 6 characters; for example, "12345" is
                // rejected with a toast, and disposeDialog gets false instead of true.
                if (StringUtils.isEmpty(text) || text.length() < 6) {
                    ToastUtils.makeTextShort("请输入正确的确认码");
                    DialogUtils.disposeDialog(false, dia);
                } else {
                    if (state == 1) {//完成配送
                        // The manual path passes false as the first argument, while the scan
                        // receiver passes true for the same calls.
                        OrderManager.completeSend(false, id, text, completeSendHandler);
                    } else {//完成订单
                        OrderManager.completeOrder(false, id, text, completeHandler);
                    }
                    DialogUtils.disposeDialog(true, dia);
                    waitingDialog.showNow();
                }

            }
        });
        dialog.setOnSacnClickListener(new DialogCompleteOrder.onSacnClickListener() {
            @Override
            public void onSacnClick(DialogInterface dia) {
                Intent intent = new Intent(context, CaptureActivity.class);
                // Set before the scanner starts so that CaptureOkReceiver in this adapter accepts
                // the broadcast that carries the result.
                isScanning = true;
                ((BaseActivity) context).startActivityForResult(intent, OrderListDefaultFragment.REQUEST_CODE_CAPTURE);
                DialogUtils.disposeDialog(true, dia);

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Tries HomeActivity first and falls back to OrderSearchActivity when the cast
                // fails; any other context type throws from the fallback cast.
                try {
                    ((HomeActivity)context).closeInput();
                } catch (ClassCastException e) {
                    ((OrderSearchActivity)context).closeInput();
                }
            }
        });
    }

    /**
     * Caches the row's views and stores itself as the row's tag so getView can reuse it.
     */
    private class ViewHolder {

        TextView order_address;//地址文本
        TextView order_price;//订单价格文本
        TextView oder_contacts_name;//收货人文本
        TextView oder_contacts_tel;//收货电话文本
        TextView order_time;//下单时间文本
        ImageView im_call;//拨打电话按钮
        TextView im_operation_state;//订单状态操作

        public ViewHolder(View itemView) {
            itemView.setTag(this);
            order_address = ((TextView) itemView.findViewById(R.id.order_address));
            order_price = ((TextView) itemView.findViewById(R.id.order_price));
            oder_contacts_name = ((TextView) itemView.findViewById(R.id.oder_contacts_name));
            oder_contacts_tel = ((TextView) itemView.findViewById(R.id.oder_contacts_tel));
            order_time = ((TextView) itemView.findViewById(R.id.order_time));
            im_operation_state = ((TextView) itemView.findViewById(R.id.im_operation_state));
            im_call = ((ImageView) itemView.findViewById(R.id.im_call));
        }

        void bindData(OrderListModel data) {

            // With no address, all three fields are blanked so a recycled row does not keep the
            // previous order's contact details.
            if (data.order_address != null) {
                // City, county and street are joined with no separator.
                order_address.setText(data.order_address.city_name + data.order_address.county_name + data.order_address.address);
                oder_contacts_name.setText(data.order_address.name);
                oder_contacts_tel.setText(data.order_address.mobi);
            } else {
                order_address.setText("");
                oder_contacts_name.setText("");
                oder_contacts_tel.setText("");
            }

            // A yuan sign and a space are prefixed to the price.
            order_price.setText("￥ " + data.price);

            // add_time is in seconds; appending "000" turns it into milliseconds for Date, e.g.
            // 1500000000 becomes 1500000000000. A value that is not all digits makes parseLong
            // throw.
            order_time.setText(new SimpleDateFormat(TimeUtil.DATETIME1).format(new Date(Long.parseLong(data.add_time + "000"))));//时间



            // Only steps 0 and 1 have an action, so only they get the highlighted button style;
            // every other step looks like plain status text.
            if (data.step.id == 0 || data.step.id == 1) {
                im_operation_state.setBackground(context.getResources().getDrawable(R.drawable.panel_blue_radius));
                im_operation_state.setTextColor(context.getResources().getColor(R.color.main_color));
            } else {
                im_operation_state.setBackgroundColor(context.getResources().getColor(R.color.white));
                im_operation_state.setTextColor(context.getResources().getColor(R.color.gray_bleak));
            }

            if (data.step.id == 0) {//立即处理
                im_operation_state.setText("立即处理");
            } else if (data.step.id == 1) {//配送中
                // Mirrors the click branching in setListener, so the label always names the action
                // a click will start.
                if (data.dispatch.id == 0) {//待配送
                    if (data.send_type.id == 2) {//自取
                        im_operation_state.setText("完成订单");
                    } else {
                        im_operation_state.setText("开始配送");
                    }
                } else {//配送中
                    im_operation_state.setText("完成配送");
                }
            } else if (data.step.id == 2) {//已完成
                im_operation_state.setText("已完成");
            } else if (data.step.id == 3) {//商家取消
                im_operation_state.setText("商家取消");
            } else if (data.step.id == 4) {//用户取消
                im_operation_state.setText("用户取消");
            }
        }

    }

    /**
     * Handles the accept-order response. On failure the row stays and only the waiting dialog is
     * dismissed.
     */
    private TextHttpResponseHandler disposeHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            waitingDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle httpDataModle = JsonManager.getHttpModle(context, responseString);
            if (httpDataModle.getCode() == QrCode.SUCCEED) {
                // The send type is read before removeItem, because after removal the same index
                // points at the next order. Send type 1 broadcasts "1" and any other value
                // broadcasts "2".
                OrderManager.sendBroadcastToOrderChange(context, list.get(currentPosintion).send_type.id == 1 ? "1" : "2");
                removeItem(currentPosintion);
                ToastUtils.makeTextShort("操作成功");
            } else {
                ToastUtils.makeTextShort(httpDataModle.getMessage());
            }
            waitingDialog.dismiss();
        }
    };

    /**
     * Start-delivery response; on success it always broadcasts "2" and removes the clicked row.
     */
    private TextHttpResponseHandler startSendHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            waitingDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle httpDataModle = JsonManager.getHttpModle(context, responseString);
            if (httpDataModle.getCode() == QrCode.SUCCEED) {
                OrderManager.sendBroadcastToOrderChange(context,"2");
                removeItem(currentPosintion);
                ToastUtils.makeTextShort("操作成功");
            } else {
                ToastUtils.makeTextShort(httpDataModle.getMessage());
            }
            waitingDialog.dismiss();
        }
    };

    /**
     * Complete-delivery response from either the typed or the scanned code; on success it
     * broadcasts "3".
     */
    private TextHttpResponseHandler completeSendHandler  = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            waitingDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle httpDataModle = JsonManager.getHttpModle(context, responseString);
            if (httpDataModle.getCode() == QrCode.SUCCEED) {
                OrderManager.sendBroadcastToOrderChange(context,"3");
                removeItem(currentPosintion);
                ToastUtils.makeTextShort("操作成功");
            } else {
                ToastUtils.makeTextShort(httpDataModle.getMessage());
            }
            waitingDialog.dismiss();
        }
    };

    /**
     * Complete-order response, also broadcasting "3" on success; failures leave the row in place.
     */
    private TextHttpResponseHandler completeHandler  = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            waitingDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle httpDataModle = JsonManager.getHttpModle(context, responseString);
            if (httpDataModle.getCode() == QrCode.SUCCEED) {
                OrderManager.sendBroadcastToOrderChange(context,"3");
                removeItem(currentPosintion);
                ToastUtils.makeTextShort("操作成功");
            } else {
                ToastUtils.makeTextShort(httpDataModle.getMessage());
            }
            waitingDialog.dismiss();
        }
    };

    /**
     * Receives scan results sent with BROADCAST_ORDER_OK and applies the code to the current row's
     * order.
     */
    class CaptureOkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            // Every registered adapter gets the broadcast, so one that did not open the scanner
            // returns here.
            if (!isScanning) {
                return;
            }
            // Cleared before the range checks, so each scan is acted on at most once even if it is
            // then ignored.
            isScanning = false;

            // Skips the scan when rows were cleared or removed so that the saved index no longer
            // exists.
            if (list.size() == 0 || currentPosintion > list.size() - 1) {
                return;
            }
            // Same branching as a click, except that step 1 with dispatch 0 and a send type other
            // than 2 has no scan action and does nothing.
            if (list.get(currentPosintion).step.id == 1) {
                if (list.get(currentPosintion).dispatch.id == 0) {//开始配送--完成订单
                    if (list.get(currentPosintion).send_type.id == 2) {//该订单--完成订单
                        OrderManager.completeOrder(true, list.get(currentPosintion).id, code, completeHandler);
                        waitingDialog.showNow();
                    }
                } else {//完成配送
                    OrderManager.completeSend(true, list.get(currentPosintion).id, code, completeSendHandler);
                    waitingDialog.showNow();
                }
            }

        }
    }


}
