package cn.talrator.merchant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import cn.talrator.merchant.view.pullableview.PullableListView;

/**
 * List whose current section title stays pinned at the top. The adapter, also the scroll listener,
 * calls configureHeaderView with the first visible position; the adapter's state for that
 * position hides the header (0), shows it at the top (1) or lets the next section push it up (2).
 */
public class PinnedHeaderListView extends PullableListView {
    private PinnedHeaderAdapter adapter;
    private View headerView;
    private boolean headerVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Kept here because a footer added before makes getAdapter() return a wrapper.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (PinnedHeaderAdapter) adapter;
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * The adapter calls this from onScroll, which also runs once when it is set as the scroll
     * listener, before the header view is set.
     */
    public void configureHeaderView(int position) {
        if (headerView == null) {
            return;
        }
        int state = adapter.getPinnedHeaderState(position);
        headerVisible = state != 0;
        if (headerVisible) {
            int height = headerView.getMeasuredHeight();
            int y = state == 2 ? Math.min(0, getChildAt(0).getBottom() - height) : 0;
            adapter.configurePinnedHeader(headerView, position, 255);
            headerView.layout(0, y, headerView.getMeasuredWidth(), y + height);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    public interface PinnedHeaderAdapter {
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }
}
