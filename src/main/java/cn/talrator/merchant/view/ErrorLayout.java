/*
 * An empty-state or error view that inflates its own layout and starts hidden. setNoDataLayout
 * picks the image and message for a type constant and makes the view visible. A tap anywhere on it
 * hides it again and calls the optional click listener, so a screen can reload its data. If the
 * data is still missing, the screen calls setNoDataLayout again.
 */
package cn.talrator.merchant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talrator.merchant.R;

public class ErrorLayout extends RelativeLayout {

    public ErrorLayout(Context context) {
        super(context);
        this.context = context;
        // mInflater must be assigned before initView, which inflates through it; every constructor
        // keeps this order.
        mInflater = LayoutInflater.from(context);
        initView();
    }

    public ErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        initView();
    }

    public ErrorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        initView();
    }

    private Context context;
    private LayoutInflater mInflater;

    /**
     * Optional; when null, a tap only hides the view.
     */
    private onErrorLayoutClicklistener listener;

    public void setonErrorLayoutClicklistener(onErrorLayoutClicklistener l) {
        listener = l;
    }

    //没有数据类型
    public static final int TYPE_NO_GOODS_LIST = 1;//商品管理
    public static final int TYPE_NO_GOODS_BATCH_ADD = 2;//添加商品
    public static final int TYPE_NO_ORDER_LIST = 3;//订单列表
    public static final int TYPE_NO_MESSAGE_LIST = 4;//系统消息
    public static final int TYPE_NO_MONEY_LOG_LIST = 5;//账户流水
    public static final int TYPE_NO_EARINGS_LIST = 6;//交易信息
    /**
     * Zero is the no-network case, used by showNetErrorLayout.
     */
    public static final int TYPE_NO_NET = 0;//断网
    public static final int TYPE_NO_MESSAGE_COMMON = 100;//无页面提示。

    ImageView hiteImage;
    TextView hiteText;

    private void initView() {
        // Inflating with this as the root adds the layout's views as children of this view.
        mInflater.inflate(R.layout.data_loading_error_layout, this);

        hiteImage = (ImageView) findViewById(R.id.vqs_net_exception_icon_iv);
        hiteText = (TextView) findViewById(R.id.vqs_no_network_info_textview);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is hidden before the listener runs, so a reload starts with the error
                // view gone.
                hideAllLayout();
                if (listener != null) {
                    listener.onErrorClick();
                }
            }
        });
        // The view stays hidden until setNoDataLayout is called.
        hideAllLayout();
    }

    /**
     * An unknown type hits the default case and keeps the previous image and text, but the view is
     * still made visible.
     */
    public void setNoDataLayout(int type) {

        switch (type) {
            case TYPE_NO_NET:
                hiteImage.setImageDrawable(getResources().getDrawable(R.mipmap.none));
                hiteText.setText("网络开小差咯，请检查网络后点击刷新");
                break;
            case TYPE_NO_GOODS_LIST:
                hiteImage.setImageDrawable(getResources().getDrawable(R.mipmap.none));
                hiteText.setText("还没有商品数据哦，去添加一点吧");
                break;
            case TYPE_NO_GOODS_BATCH_ADD:
                hiteImage.setImageDrawable(getResources().getDrawable(R.mipmap.none));
                hiteText.setText("没有查询到商品信息,点击刷新");
                break;
            case TYPE_NO_ORDER_LIST:
                hiteImage.setImageDrawable(getResources().getDrawable(R.mipmap.none));
                hiteText.setText("暂无订单信息,点击刷新");
                break;
            case TYPE_NO_MESSAGE_LIST:
                hiteImage.setImageDrawable(getResources().getDrawable(R.mipmap.none));
                hiteText.setText("暂无系统消息,点击刷新");
                break;
            case TYPE_NO_MONEY_LOG_LIST:
                hiteImage.setImageDrawable(getResources().getDrawable(R.mipmap.none));
                hiteText.setText("暂无账户流水信息,点击刷新");
                break;
            case TYPE_NO_EARINGS_LIST:
                hiteImage.setImageDrawable(getResources().getDrawable(R.mipmap.none));
                hiteText.setText("暂无交易信息,点击刷新");
                break;
            case TYPE_NO_MESSAGE_COMMON:
                hiteImage.setImageDrawable(getResources().getDrawable(R.mipmap.none));
                hiteText.setText("暂无该信息，点击刷新");
                break;
            default:
                break;
        }
        // Runs for every type, known or not.
        showAllLayout();
    }

    //隐藏
    public void hideAllLayout() {
        (ErrorLayout.this).setVisibility(GONE);
    }

    //显示
    public void showAllLayout() {
        (ErrorLayout.this).setVisibility(VISIBLE);
    }

    /**
     * Shorthand for setNoDataLayout(TYPE_NO_NET).
     */
    public void showNetErrorLayout() {
        setNoDataLayout(TYPE_NO_NET);
    }

    public interface onErrorLayoutClicklistener {
        void onErrorClick();
    }

}
