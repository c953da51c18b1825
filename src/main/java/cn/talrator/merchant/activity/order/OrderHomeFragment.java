/*
 * Shows the orders screen: a ViewPager of four order lists with a tab indicator above it, plus a
 * search button that opens OrderSearchActivity. onCreateView inflates the layout once and then
 * returns the same view each time, removing it from its old parent first, so intView and the pager
 * adapter are only set up on the first call. intView must run before any tab is drawn, because it
 * sets the inflater that the adapter's getViewForTab uses. Page n is an OrderListDefaultFragment
 * created with index n (0 to 3), and each tab is labelled from a fixed array.
 */
package cn.talrator.merchant.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.base.BaseFragment;
import cn.talrator.merchant.utils.ToastUtils;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class OrderHomeFragment extends BaseFragment {
    private HomeActivity activity;
    private IndicatorViewPager indicatorViewPager;//viewpage
    private LayoutInflater inflate;
    View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity; this cast throws if the fragment is attached anywhere
        // else.
        activity= (HomeActivity) context;
}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         // A view kept from an earlier call may still be attached to its old container, and adding
         // it again would throw. So it is detached first.
         if(view!=null){
             ViewGroup parent= (ViewGroup) view.getParent();
             if (parent!=null){
                 parent.removeView(view);
             }
         }
        if(view==null){
                view = inflater.inflate(R.layout.order, null);
                intView();
            }
       return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    private void intView() {
        inflate = LayoutInflater.from(activity);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.order_viewpager);
        Indicator indicator = (Indicator) view.findViewById(R.id.indicator_order);
        // The sliding bar under the tabs uses main_color at a height of 5.
        indicator.setScrollBar(new ColorBar(activity, getResources().getColor(R.color.main_color), 5));//设置滑动条
        //设置tab的变化
        OnTransitionTextListener transitionTextListener = new OnTransitionTextListener(16, 16,getResources().getColor(R.color.main_color), getResources().getColor(R.color.grey_dark));
        indicator.setOnTransitionListener(transitionTextListener);
        // With four pages, a limit of 4 keeps every order list in memory while paging.
        viewPager.setOffscreenPageLimit(4);//设置预加载的页面个数
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        indicatorViewPager.setAdapter(new MyAdapter(this.getChildFragmentManager()));
        view.findViewById(R.id.title_operator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(activity,OrderSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result delivered to this fragment shows a long toast with the fragment's name.
        ToastUtils.makeTextLong("OrderHomeFragment");
    }

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            TextView view = null;
            if (convertView == null) {
                // A tab view is inflated only when none is given to reuse; otherwise the given one
                // is relabelled.
                convertView = inflate.inflate(R.layout.common_tab_top, container, false);
            }
            view = (TextView) convertView;
            view.setText(getTabName(position));

            return view;
        }

        private String getTabName(int pos) {
            getResources();
            String[] arr = {"新订单", "待配送", "待完成", "已完成"};
            // Any position outside 0 to 3 falls back to the first label.
            String tabname = arr[0];
            switch (pos) {
                case 0:
                    tabname = arr[0];
                    break;
                case 1:
                    tabname = arr[1];
                    break;
                case 2:
                    tabname = arr[2];
                    break;
                case 3:
                    tabname = arr[3];
                    break;
            }
            return tabname;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new OrderListDefaultFragment(0);
                    break;
                case 1:
                    fragment = new OrderListDefaultFragment(1);
                    break;
                case 2:
                    fragment = new OrderListDefaultFragment(2);
                    break;
                case 3:
                    fragment = new OrderListDefaultFragment(3);
                    break;
                default:
                    // Out-of-range positions get the same list as page 0.
                    fragment = new OrderListDefaultFragment(0);
                    break;
            }
            return fragment;
        }
    }
}
