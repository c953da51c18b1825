package cn.talrator.merchant.view.pullableview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PullableListView for lists that only refresh: it never allows a pull up.
 */
public class PullableListView1 extends PullableListView {

    public PullableListView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullUp() {
        return false;
    }
}
