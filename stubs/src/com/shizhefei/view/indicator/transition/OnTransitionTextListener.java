// Stand-in for the ViewPagerIndicator library's OnTransitionTextListener: gives each tab, a
// TextView, the selected or unselected text size (sp) and colour.
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

public class OnTransitionTextListener implements Indicator.OnTransitionListener {

    private final float selectSize;
    private final float unSelectSize;
    private final int selectColor;
    private final int unSelectColor;

    public OnTransitionTextListener(float selectSize, float unSelectSize, int selectColor, int unSelectColor) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
    }

    @Override
    public void onTransition(View tab, boolean selected) {
        TextView textView = (TextView) tab;
        textView.setTextSize(selected ? selectSize : unSelectSize);
        textView.setTextColor(selected ? selectColor : unSelectColor);
    }
}
