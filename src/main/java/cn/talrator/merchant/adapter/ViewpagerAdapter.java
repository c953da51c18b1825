/*
 * Pages a fixed list of ImageView objects. instantiateItem adds the view for a position to the
 * container and destroyItem removes it, so each page's key object is the view itself, which
 * isViewFromObject checks by identity. Taps are passed to the PagerOnclic listener with the page's
 * position.
 */
package cn.talrator.merchant.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per image; a tap on a page is reported with its position.
 */
public class ViewpagerAdapter extends PagerAdapter {

    /**
     * Callback for a tap on a page, given that page's index in the list.
     */
    public interface PagerOnclic {
        void onclicPager(int position);
    }

    private List<ImageView> views;
    private PagerOnclic listener;

    public ViewpagerAdapter(List<ImageView> views, PagerOnclic listener) {
        this.views = views;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView view = views.get(position);
        // The listener is set each time the page is added; the final position makes the tap report
        // the page it belongs to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onclicPager(position);
            }
        });
        // addView throws for a view that still has a parent, so destroyItem must remove each page
        // when the pager drops it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
