package cn.talrator.merchant.view.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container around exactly one Pullable child. It adds a header above the child
 * and a footer below it. Pulling the child down from its top past the header's height calls
 * onRefresh; pulling it up from its bottom past the footer's height calls onLoadMore. The header
 * or footer then stays in view until refreshFinish or loadmoreFinish, which show the result
 * briefly and hide it; they are harmless when nothing was pulled.
 */
public class PullToRefreshLayout extends FrameLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private View content;
    private TextView header;
    private TextView footer;
    private OnRefreshListener listener;
    /** Offset of the content: positive while pulled down, negative while pulled up. */
    private float pullY;
    private float lastY;
    /** True from the release that starts a refresh or load until the matching finish. */
    private boolean busy;

    private Runnable hide = new Runnable() {
        @Override
        public void run() {
            busy = false;
            pullY = 0;
            header.setText("下拉刷新");
            footer.setText("上拉加载更多");
            requestLayout();
        }
    };

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        header = addStateView("下拉刷新");
        footer = addStateView("上拉加载更多");
    }

    private TextView addStateView(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xFF666666);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
        return view;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshFinish(int result) {
        header.setText(result == SUCCEED ? "刷新成功" : "刷新失败");
        finish();
    }

    public void loadmoreFinish(int result) {
        footer.setText(result == SUCCEED ? "加载成功" : "加载失败");
        finish();
    }

    private void finish() {
        removeCallbacks(hide);
        postDelayed(hide, pullY == 0 ? 0 : 800);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, so the pull feels resisted.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                if (busy) {
                    break;
                }
                boolean wasPulled = pullY != 0;
                Pullable pullable = (Pullable) content;
                if (pullY > 0 || (pullY == 0 && dy > 0 && pullable.canPullDown())) {
                    pullY = Math.max(0, pullY + dy);
                } else if (pullY < 0 || (dy < 0 && pullable.canPullUp())) {
                    pullY = Math.min(0, pullY + dy);
                }
                if (wasPulled || pullY != 0) {
                    // The content stops tracking this gesture: no scroll and no click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (busy || pullY == 0) {
                    break;
                }
                if (pullY >= header.getHeight()) {
                    busy = true;
                    pullY = header.getHeight();
                    header.setText("正在刷新…");
                    listener.onRefresh(this);
                } else if (-pullY >= footer.getHeight()) {
                    busy = true;
                    pullY = -footer.getHeight();
                    footer.setText("正在加载…");
                    listener.onLoadMore(this);
                } else {
                    pullY = 0;
                }
                requestLayout();
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = (int) pullY;
        int height = content.getMeasuredHeight();
        header.layout(0, y - header.getMeasuredHeight(), header.getMeasuredWidth(), y);
        content.layout(0, y, content.getMeasuredWidth(), y + height);
        footer.layout(0, y + height, footer.getMeasuredWidth(), y + height + footer.getMeasuredHeight());
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
