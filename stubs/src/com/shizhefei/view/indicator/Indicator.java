// Stand-in for the ViewPagerIndicator library's Indicator: a strip of tabs, one a page, with an
// underline bar under the selected tab. FixedIndicatorView is the view that implements it.
package com.shizhefei.view.indicator;

import android.view.View;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public interface Indicator {

    void setScrollBar(ScrollBar scrollBar);

    void setOnTransitionListener(OnTransitionListener listener);

    /** Replaces the tabs with one view a page from the adapter's getViewForTab. */
    void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setCurrentItem(int item);

    /** Told when a tab is tapped. */
    interface OnItemSelectedListener {

        void onItemSelected(int position);
    }

    /** Styles each tab view as selected or not. */
    interface OnTransitionListener {

        void onTransition(View tab, boolean selected);
    }
}
