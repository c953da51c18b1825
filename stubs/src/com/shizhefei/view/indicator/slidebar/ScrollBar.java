// Stand-in for the ViewPagerIndicator library's ScrollBar: what FixedIndicatorView draws under
// the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;

public interface ScrollBar {

    /** Draws the bar under the tab that spans left..right, with bottom the strip's bottom edge. */
    void draw(Canvas canvas, int left, int right, int bottom);
}
