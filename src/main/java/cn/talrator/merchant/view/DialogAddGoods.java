/*
 * A dialog pinned full-width to the top of the window that offers ways to add goods: batch, scan,
 * manual entry or goods categories. The isCatering flag given to the constructor decides which
 * entries show. In catering mode the category entry shows and batch and scan are hidden. Otherwise
 * only the category entry is hidden. onCreate inflates the layout, wires every button to onClick
 * and then sizes the window. Each tap starts the matching activity, or shows a toast, and then
 * closes the dialog.
 */
package cn.talrator.merchant.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.activity.goods.AddGoodsBatchActivity;
import cn.talrator.merchant.activity.goods.AddOrEditGoodsActivity;
import cn.talrator.merchant.activity.goods.GoodsSortActivity;
import cn.talrator.merchant.utils.ToastUtils;

public class DialogAddGoods extends AlertDialog implements View.OnClickListener {

    public ImageButton dialog_exit;//退出按钮
    public RadioButton add_batch;//批量加载商品
    public RadioButton add_scan;//扫一扫
    public RadioButton add_hand;//手动
    public RadioButton add_sort;//商品分类
    /**
     * Read only in initView, so it must be set before onCreate runs; the constructor is the only
     * place that sets it.
     */
    private boolean isCatering;

    public DialogAddGoods(Context context, boolean isCatering) {
        super(context, R.style.TimeDialog);
        this.isCatering = isCatering;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_goods);

        initView();
        // Runs after setContentView and initView, so the window is styled once its content is in
        // place.
        gsetDecor();
    }

    private void initView() {
        dialog_exit = (ImageButton)findViewById(R.id.dialog_exit);
        add_batch = (RadioButton)findViewById(R.id.add_batch);
        add_scan = (RadioButton)findViewById(R.id.add_scan);
        add_hand = (RadioButton)findViewById(R.id.add_hand);
        add_sort = (RadioButton)findViewById(R.id.add_sort);

        dialog_exit.setOnClickListener(this);
        add_batch.setOnClickListener(this);
        add_scan.setOnClickListener(this);
        add_hand.setOnClickListener(this);
        add_sort.setOnClickListener(this);

        if(isCatering){
            add_sort.setVisibility(View.VISIBLE);
            add_batch.setVisibility(View.GONE);
            add_scan.setVisibility(View.GONE);
        }else{
            add_sort.setVisibility(View.GONE);
        }


    }

    private void gsetDecor() {
        Window window = getWindow();
        // Removing the decor view's padding lets the MATCH_PARENT width below reach the screen
        // edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.dialog_add_goods);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Every branch falls through to the cancel() after the switch, so the dialog closes after
        // any tap, including the toast branch and unknown ids.
        switch (v.getId()){
            case R.id.dialog_exit:
                cancel();
                break;
            case R.id.add_batch://批量添加
                getContext().startActivity(new Intent(getContext(), AddGoodsBatchActivity.class));
                break;
            case R.id.add_sort:
                Intent intent2 = new Intent(getContext(), GoodsSortActivity.class);
                // Category management is opened with TYPE 0 and isScan true; their meaning is
                // decided by GoodsSortActivity.
                intent2.putExtra("TYPE",0);
                intent2.putExtra("isScan",true);//是否需要，不然就直接显示了
                getContext().startActivity(intent2);
                break;
            case R.id.add_scan://扫描添加
                Intent intent1 = new Intent(getContext(), AddOrEditGoodsActivity.class);
                intent1.putExtra("TYPE", AddOrEditGoodsActivity.TYPE_FROM_ADD);//处理新增，不是编辑添加
                intent1.putExtra("isScan",true);//是否需要，不然就直接显示了
                getContext().startActivity(intent1);
                break;
            case R.id.add_hand:
                // Manual entry needs at least one category, signalled by the static
                // HomeActivity.isHasSort flag. Without it, a toast asks the user to add a category
                // first and no activity starts.
                if(HomeActivity.isHasSort) {
                    Intent intent = new Intent(getContext(), AddOrEditGoodsActivity.class);
                    intent.putExtra("TYPE", AddOrEditGoodsActivity.TYPE_FROM_ADD);//处理新增，不是编辑添加
                    intent.putExtra("isScan",false);//是否需要，不然就直接显示了
                    getContext().startActivity(intent);
                }else{
                    ToastUtils.makeTextShort("还没有商品分类，请先添加分类");
                }
                break;
            default:
                break;
        }
        // Runs after every case, so a tap on exit calls cancel() a second time after the one
        // inside its case.
        cancel();
    }
}
