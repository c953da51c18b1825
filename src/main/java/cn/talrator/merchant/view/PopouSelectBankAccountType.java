/*
 * A full-width drop-down for choosing a payout account. Each row shows the account text, an icon
 * for its type, and a tick on the selected row. The constructor marks as selected the row whose
 * info equals accountname. A tap reports the position to the listener, moves the tick there,
 * redraws and closes the popup.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talrator.merchant.R;

import java.util.List;

public class PopouSelectBankAccountType extends PopupWindow {

    private List<BankAccountSelectModel> list;
    private Context context;
    private ListView listView;
    MyAdapter adapter;

    OnPopouItemClickListener listener;

    @SuppressWarnings("deprecation")
    public PopouSelectBankAccountType(Context context, List<BankAccountSelectModel> list, String accountname) {
        super(context);
        this.list = list;
        this.context = context;
        View view = View.inflate(context, R.layout.popuwindow, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // A non-null background makes outside touches dismiss the popup on older platform
        // versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // If several rows match, the last one wins. If none match, statePosition keeps its initial
        // -1 and no row is ticked. equals is called on each row's info, so info must not be null.
        for (int i = 0;i<list.size();i++){
            if(list.get(i).info.equals(accountname)){
                statePosition=i;
            }
        }

        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener!=null){
                    listener.onPopouItemClick(position);
                }
                // The tick moves after the listener is told, so the next time the popup is shown
                // it marks this row.
                statePosition=position;
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });
    }

    public void setOnPopouItemClickListener(OnPopouItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Field initializers run before the constructor body, so this -1 is set first and the loop
     * above can still overwrite it.
     */
    private int statePosition=-1;

    private class MyAdapter extends BaseAdapter {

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
            // A new row is inflated on every call; convertView is not reused.
            View view = View.inflate(context,R.layout.item_popou_select_account,null);
            ImageView icon_bank = (ImageView)view.findViewById(R.id.icon_bank);
            ImageView image_is_select = (ImageView)view.findViewById(R.id.image_is_select);
            TextView bank_info = (TextView)view.findViewById(R.id.bank_info);
            bank_info.setText(list.get(position).info);
            if(position== statePosition){
                image_is_select.setImageDrawable(context.getResources().getDrawable(R.mipmap.through));
            }else{
                image_is_select.setImageDrawable(context.getResources().getDrawable(R.mipmap.through_no));
            }

            // Types 0, 1 and 2 pick the bank, WeChat Pay and Alipay icons. Any other value leaves
            // whatever icon the row layout sets.
            switch (list.get(position).type){
                case 0:
                    icon_bank.setImageDrawable(context.getResources().getDrawable(R.mipmap.bank_pay));
                    break;
                case 1:
                    icon_bank.setImageDrawable(context.getResources().getDrawable(R.mipmap.wechat_pay));
                    break;
                case 2:
                    icon_bank.setImageDrawable(context.getResources().getDrawable(R.mipmap.alipay));
            }

            return view;
        }
    }

    public interface OnPopouItemClickListener {
        void onPopouItemClick(int position);
    }

    /**
     * 数据模型
     */
    public static class BankAccountSelectModel {
        /**
         * Shown as the row text and compared with the accountname given to the constructor.
         */
        public String info;
        //0 银行账户 1微信 2支付宝
        public int type;
    }
}
