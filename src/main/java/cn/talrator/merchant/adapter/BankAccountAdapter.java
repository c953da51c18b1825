/*
 * Backs a list of payout accounts held in the adapter's own list. addFirstItem, deleteItem and
 * setNewData each change that list and then call notifyDataSetChanged. Each row picks an icon from
 * the account type id and a text from MoneyManager.getInfoByBankAccount. The row's delete button
 * passes its position to a registered OnDeleteClickListener, and the adapter does not remove
 * anything by itself.
 */
package cn.talrator.merchant.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.manager.money.MoneyManager;
import cn.talrator.merchant.model.BankAccountModel;
import cn.talrator.merchant.myInterface.OnDeleteClickListener;

import java.util.ArrayList;
import java.util.List;

public class BankAccountAdapter extends BaseAdapter {
    private Context context;
    /**
     * getList returns this same instance, so edits made through it only show after
     * notifyDataSetChanged runs.
     */
    private List<BankAccountModel> list = new ArrayList<>();

    private OnDeleteClickListener onDeleteClickListener;

    public BankAccountAdapter(Context context) {
        this.context = context;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * A null info is ignored. Otherwise the item is inserted at index 0, so it appears as the top
     * row.
     */
    public void addFirstItem(BankAccountModel info) {
        if (info != null) {
            list.add(0, info);
            notifyDataSetChanged();
        }

    }

    /**
     * A position at or past the end is ignored, so deleting position 3 from a two-item list does
     * nothing.
     */
    public void deleteItem(int position) {
        if (list != null && list.size() > position) {
            list.remove(position);
            notifyDataSetChanged();
        }

    }

    /**
     * A null argument keeps the current rows. Otherwise the contents are replaced, not appended
     * to.
     */
    public void setNewData(List<BankAccountModel> items) {
        if (items != null) {
            list.clear();
            list.addAll(items);
            notifyDataSetChanged();
        }
    }

    public List<BankAccountModel> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BankAccountModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row gets a holder whose constructor stores itself as the view's tag, and a
        // recycled row gets that holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bank_account, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(list.get(position), position);
        return convertView;
    }

    private class ViewHolder {
        ImageView icon_bank_account;
        TextView text_account_info;
        ImageButton buuton_delete_account;

        public ViewHolder(View v) {
            icon_bank_account = (ImageView) v.findViewById(R.id.icon_bank_account);
            text_account_info = (TextView) v.findViewById(R.id.text_account_info);
            buuton_delete_account = (ImageButton) v.findViewById(R.id.buuton_delete_account);
            v.setTag(this);
        }

        void bindData(BankAccountModel model, final int position) {
            // Type id 0 shows bank_pay, 1 shows wechat_pay and 2 shows alipay, each with the text
            // MoneyManager builds. Any other id sets neither, so a reused row keeps the icon and
            // text it showed before.
            switch (model.acc_type.id) {
                case 0:
                    setData(R.mipmap.bank_pay, MoneyManager.getInfoByBankAccount(model, context));
                    break;
                case 1:
                    setData(R.mipmap.wechat_pay, MoneyManager.getInfoByBankAccount(model, context));
                    break;
                case 2:
                    setData(R.mipmap.alipay, MoneyManager.getInfoByBankAccount(model, context));
                    break;
            }
            // A fresh listener is set on every bind, so a recycled row reports its current
            // position. onDeleteClickListener is read at click time, so a listener registered
            // after binding still gets the click.
            buuton_delete_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteClickListener != null) onDeleteClickListener.onDeleteClick(position);
                }
            });

        }

        void setData(@DrawableRes int id, String account) {
            icon_bank_account.setBackground(context.getResources().getDrawable(id));
            text_account_info.setText(account);
        }

    }
}
