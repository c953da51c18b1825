/*
 * Shows messages with their time and expandable text, marks a message read when the user opens it,
 * and deletes one after a long press and a confirmation. Each row's colours follow is_read, and
 * setRead changes both the views and the model, so rebinding keeps the read style while
 * MessageManager tells the server. mCollapsedStatus holds per-position entries handed to each
 * ExpandableTextView. removeItem shifts those entries along with the list so every row keeps its
 * own.
 */
package cn.talrator.merchant.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.manager.message.MessageManager;
import cn.talrator.merchant.model.MessageModel;
import cn.talrator.merchant.utils.TimeUtil;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.ExpandableTextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述  消息列表的 adapter
 */
public class MessageAdapter extends BaseAdapter {
    private Context context;
    private List<MessageModel> list = new ArrayList<>();
    /**
     * Keyed by list position, not by message, so removing a row must move the entries of the rows
     * below, as removeItem does.
     */
    private SparseBooleanArray mCollapsedStatus;

    public MessageAdapter(Context context) {
        this.context = context;
        mCollapsedStatus = new SparseBooleanArray();
    }

    /**
     * A position at or past the end is ignored. Negative positions are not checked. The collapsed
     * states of the rows below move up with them.
     */
    public void removeItem(int posiiton) {
        if (list != null && list.size() > posiiton) {
            list.remove(posiiton);
            // Each later entry moves up one key, and missing keys are filled with true: with 4
            // rows, removing position 1 copies key 2 to 1 and key 3 to 2, leaving key 3 stale.
            for (int i = posiiton; i < list.size(); i++) {
                mCollapsedStatus.put(i, mCollapsedStatus.get(i + 1, true));
            }
            // After the shift the key equal to the new size is a leftover from the old last row,
            // so it is dropped.
            mCollapsedStatus.delete(list.size());
            this.notifyDataSetChanged();
        }
    }

    /**
     * Appends after the current rows; null is ignored.
     */
    public void setLastData(List<MessageModel> data) {
        if (data != null) {
            this.list.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    public void setNewData(List<MessageModel> data) {
        if (data != null) {
            list.clear();
            this.list.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list; changes made through it are not announced to the view.
     */
    public List<MessageModel> getList() {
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
        return position;
    }

    /**
     * The holder's constructor stores itself as the tag, so only the reuse branch reads the tag
     * here.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_message, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(list.get(position), mCollapsedStatus, position);
        // The long-click listener is replaced on every bind, so the dialog always gets the
        // position the row currently shows.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(position);
                return true;
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView text_message_time;
        View dot;
        ExpandableTextView expand_text_view;

        public ViewHolder(View v) {
            this.dot = v.findViewById(R.id.round);
            this.text_message_time = (TextView) v.findViewById(R.id.text_message_time);
            this.expand_text_view = (ExpandableTextView) v.findViewById(R.id.expand_text_view);
            v.setTag(this);
        }

        void bindData(final MessageModel message, @NonNull SparseBooleanArray collapsedStatus, final int position) {
            // unread is true exactly when is_read is 0, the value setRead moves away from. That
            // case gets the main colour; every other value gets the gray style.
            boolean unread = message.is_read == 0;
            if (unread) {
                dot.setBackground(context.getResources().getDrawable(R.drawable.round_main_color));
                text_message_time.setTextColor(context.getResources().getColor(R.color.main_tabs));
            } else {
                dot.setBackground(context.getResources().getDrawable(R.drawable.round_gray));
                text_message_time.setTextColor(context.getResources().getColor(R.color.gray_auxiliary));
            }
            // Appending "000" to add_time before parsing scales it by 1000 into milliseconds, e.g.
            // 12 becomes 12000; text that is not all digits makes Long.parseLong throw.
            text_message_time.setText(new SimpleDateFormat(TimeUtil.DATETIME1).format(new Date(Long.parseLong(message.add_time + "000"))));
            // Hands the view the shared map and this row's position, so whatever it records there
            // lands in the entries removeItem shifts.
            expand_text_view.setText(message.content, collapsedStatus, position, unread);
            expand_text_view.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                @Override
                public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                    if (message.is_read == 0) {
                        if (isExpanded)
                            setRead(dot, text_message_time, expand_text_view, position);
                    }
                }
            });
            // A short click marks the message read under the same check, without needing an
            // expand.
            expand_text_view.setOnShortClikLisener(new ExpandableTextView.OnShortClikLisener() {
                @Override
                public void onShortClik() {
                    if (message.is_read == 0)
                        setRead(dot, text_message_time, expand_text_view, position);
                }
            });

            //长按删除该条消息
            expand_text_view.setOnLongLisener(new ExpandableTextView.OnLongLisener() {
                @Override
                public void onLong() {
                    showDeleteDialog(position);
                }
            });
        }

    }

    /**
     * Switches the row to the gray read style at once and sets is_read to 1 in the model, so later
     * rebinds keep that style.
     */
    private void setRead(View dot, TextView text_message_time, ExpandableTextView expand_text_view, final int position) {
        dot.setBackground(context.getResources().getDrawable(R.drawable.round_gray));
        text_message_time.setTextColor(context.getResources().getColor(R.color.gray_auxiliary));
        expand_text_view.setTextIsRead(false);
        list.get(position).is_read = 1;
        // This call passes false, the delete dialog passes true; both callbacks are empty, so a
        // failed request leaves the message shown as read.
        MessageManager.updataMessage(list.get(position).id, false, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


    /**
     * Reached from a long press on either the row or its text; position is the one captured when
     * the row was bound.
     */
    private void showDeleteDialog(final int position) {
        new android.app.AlertDialog.Builder(context)
                .setTitle("删除")
                .setMessage("是否删除这则消息")
                .setPositiveButton("删除",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // The row is removed locally right after the request is sent;
                                // a failed request is told with a toast.
                                MessageManager.updataMessage(list.get(position).id, true, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        ToastUtils.makeTextShort(R.string.net_fail);
                                    }
                                });
                                // removeItem also moves the collapsed states of the rows below up
                                // by one.
                                removeItem(position);
                            }
                        })
                .setNegativeButton("取消", null).show();
    }
}
