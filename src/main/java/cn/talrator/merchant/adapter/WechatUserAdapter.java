/*
 * Lists the WeChat users linked to the merchant, each with a nickname, an avatar loaded through
 * PhotoManager and a delete button. Delete clicks are not handled here: the row position is passed
 * to the registered OnDeleteClickListener, which decides what to do and can then call removeItem.
 */
package cn.talrator.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.manager.PhotoManager;
import cn.talrator.merchant.model.WechatConnectModel;
import cn.talrator.merchant.myInterface.OnDeleteClickListener;

import java.util.ArrayList;
import java.util.List;

public class WechatUserAdapter extends BaseAdapter {

    /**
     * Created once and changed only in place, so getList returns the live backing list.
     */
    private List<WechatConnectModel.MpWechatUserBean> list = new ArrayList<>();
    private Context context;

    public WechatUserAdapter(Context context) {
        this.context = context;
    }
    /**
     * Optional; when unset, delete clicks are ignored.
     */
    OnDeleteClickListener mListener;
    public void setOnDeleteClickListener(OnDeleteClickListener listener){
        this.mListener = listener;
    }

    /**
     * Positions at or past the end are ignored.
     */
    public void removeItem(int pos) {
        if (list != null && list.size() > pos) {
            list.remove(pos);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces every row; a null argument keeps the current rows.
     */
    public void setNewData(List<WechatConnectModel.MpWechatUserBean> list) {
        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    public List<WechatConnectModel.MpWechatUserBean> getList() {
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
        // The id is the position, so it shifts after a removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_wechat_user, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.bindData(list.get(position));
        // Attached on each bind so the click reports this call's position even when the row view
        // is recycled.
        viewHolder.buuton_delete_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onDeleteClick(position);
                }
            }
        });
        return convertView;
    }



    private class ViewHolder {

        TextView wechat_user_name;//用户名
        ImageView wechat_user_icon;//用户头像
        ImageButton buuton_delete_user;//删除按钮

        /**
         * Stores itself as the row's tag so getView can fetch it from a recycled view instead of
         * looking the views up again.
         */
        public ViewHolder(View itemView) {

            wechat_user_icon = ((ImageView) itemView.findViewById(R.id.wechat_user_icon));
            wechat_user_name = ((TextView) itemView.findViewById(R.id.wechat_user_name));
            buuton_delete_user = ((ImageButton)itemView.findViewById(R.id.buuton_delete_user));

            itemView.setTag(this);
        }
        void bindData(WechatConnectModel.MpWechatUserBean data) {
            wechat_user_name.setText(data.nickname);
            // The avatar loads from the network by URL through PhotoManager.
            PhotoManager.displayImageByNet(data.icon,wechat_user_icon);
        }

    }

}
