package cn.talrator.merchant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text that shows its first lines and a 展开/收起 toggle when it is longer. The collapsed state
 * of each list position is kept in the array the adapter hands in, so it survives row recycling.
 */
public class ExpandableTextView extends LinearLayout {
    private static final int MAX_COLLAPSED_LINES = 2;

    private TextView textView;
    private TextView toggleView;
    private boolean collapsed = true;
    private SparseBooleanArray collapsedStatus;
    private int position;
    private OnExpandStateChangeListener expandListener;
    private OnShortClikLisener shortClikLisener;
    private OnLongLisener longLisener;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        toggleView = new TextView(context);
        toggleView.setTextColor(0xFF3F8CFF);
        addView(textView);
        addView(toggleView);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsed = !collapsed;
                collapsedStatus.put(position, collapsed);
                requestLayout();
                expandListener.onExpandStateChanged(textView, !collapsed);
            }
        });
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shortClikLisener.onShortClik();
            }
        });
        textView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longLisener.onLong();
                return true;
            }
        });
    }

    /**
     * The toggle shows only when the full text needs more than MAX_COLLAPSED_LINES lines.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textView.setMaxLines(Integer.MAX_VALUE);
        toggleView.setVisibility(GONE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (textView.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        toggleView.setVisibility(VISIBLE);
        toggleView.setText(collapsed ? "展开" : "收起");
        if (collapsed) {
            textView.setMaxLines(MAX_COLLAPSED_LINES);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @param unread true shows the text in the dark unread colour, false in the read grey
     */
    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position, boolean unread) {
        this.collapsedStatus = collapsedStatus;
        this.position = position;
        collapsed = collapsedStatus.get(position, true);
        textView.setText(text);
        setTextIsRead(unread);
        requestLayout();
    }

    /**
     * Same meaning as the last argument of setText: false switches to the read grey.
     */
    public void setTextIsRead(boolean unread) {
        textView.setTextColor(unread ? 0xFF333333 : 0xFF999999);
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        expandListener = listener;
    }

    public void setOnShortClikLisener(OnShortClikLisener listener) {
        shortClikLisener = listener;
    }

    public void setOnLongLisener(OnLongLisener listener) {
        longLisener = listener;
    }

    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    public interface OnShortClikLisener {
        void onShortClik();
    }

    public interface OnLongLisener {
        void onLong();
    }
}
