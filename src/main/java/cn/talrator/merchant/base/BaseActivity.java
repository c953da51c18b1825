package cn.talrator.merchant.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Activity 基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Screen size in pixels, filled when any screen is created.
     */
    public static int width, height;

    /**
     * For pull-to-refresh screens: true when the latest request is a refresh, false for load-more.
     */
    protected boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    /**
     * Returns the view with the given id in the content view, or null.
     */
    public <T extends View> T get(int id) {
        return (T) findViewById(id);
    }
}
