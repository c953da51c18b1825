/*
 * Builds the goods home page: a pager of three tabs under a sliding indicator, plus title buttons
 * that open the add-goods dialog and the search screen. Each tab is a GoodsListDefaultFragment
 * given its own status and is_active pair. The root view is inflated once and kept across
 * onCreateView calls, and initView wires it up from onActivityCreated. onAttach casts and stores
 * the host, so it must be a HomeActivity. The response handler fills the static sorts list with
 * the server's categories and puts an "all" entry in front.
 */
package cn.talrator.merchant.activity.goods;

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
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.goods.GoodsSortManager;
import cn.talrator.merchant.model.Account;
import cn.talrator.merchant.model.GoodsSort;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.DialogAddGoods;

import com.loopj.android.http.TextHttpResponseHandler;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class GoodsHomeFragment extends BaseFragment {
    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    /**
     * Static, so one list is shared by every instance of this fragment; it stays null until the
     * handler receives a category list.
     */
    public static List<GoodsSort> sorts;
    private HomeActivity activity;

    private TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            HttpDataModle modle = JsonManager.getHttpModle(activity, s);
            if (modle.getCode() == QrCode.SUCCEED) {
                // When parsing yields null, the previous list, if any, is left as it was.
                List<GoodsSort> sortList = GoodsSortManager.getGoodsSortByJson(modle.getBody());
                if (sortList != null) {
                    sorts = new ArrayList<>(sortList);
                }

                if (sorts != null) {
                    // Id -1 is the same value GoodsListDefaultFragment sends when no category is
                    // chosen, so this entry stands for every category.
                    GoodsSort sort = new GoodsSort();
                    sort.id = -1;
                    sort.name = "全部";
                    // The count is summed from the server's categories before this entry is
                    // inserted, so the total does not include itself.
                    sort.nums = "" + GoodsSortManager.getAllnumberByList(sorts);
                    sorts.add(0, sort);
                }
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity.
        activity = (HomeActivity) context;
    }

    View view;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is removed from its old container;
        // otherwise the framework would throw when it adds the view again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        if (view == null) {
            // Inflated without a parent and only on the first call; later calls reuse this view
            // and what initView set on it.
            view = inflater.inflate(R.layout.selling, null);
        }


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();


    }

    /**
     * 初始化Fragment里面的各个组件
     */
    private void initView() {
        inflate = LayoutInflater.from(activity);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.goods_viewpager);
        Indicator indicator = (Indicator) view.findViewById(R.id.indicator_goods);


        indicator.setScrollBar(new ColorBar(activity, getResources().getColor(R.color.main_color), 5));
        // Tab text keeps size 16 whether selected or not, and its color moves between main_color
        // and grey_dark as the pager slides.
        OnTransitionTextListener onTransitionTextListener = new OnTransitionTextListener(16, 16, getResources().getColor(R.color.main_color), getResources().getColor(R.color.grey_dark));
        indicator.setOnTransitionListener(onTransitionTextListener);

        // With three pages, a limit of 3 keeps every page alive, so swiping between tabs never
        // destroys a list fragment and its loaded rows.
        viewPager.setOffscreenPageLimit(3);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        // getChildFragmentManager makes the page fragments children of this fragment rather than
        // of HomeActivity.
        indicatorViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        view.findViewById(R.id.title_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account is read from Preferences on each tap, so the dialog always sees the
                // current stored account.
                Account account = Preferences.getPreferences().getAccount();
                DialogAddGoods dialog = new DialogAddGoods(activity, account.service.equals("606"));

                dialog.show();
            }
        });
        view.findViewById(R.id.im_goods_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, GoodsSearchActivity.class));
            }
        });
    }

    /**
     * MyAdapter继承自IndicatorViewPager适配器
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * 这里是有多少个Page的主要了
         *
         * @return
         */
        @Override
        public int getCount() {
            // Fixed at three, matching the three cases in getTabName and getFragmentForPage.
            return 3;
        }

        /**
         * 这里是TAB的View设置
         *
         * @param position
         * @param convertView
         * @param container
         * @return
         */
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // The indicator may pass back a view it already holds; only when it passes none is the
            // tab layout inflated.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.common_tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(getTabName(position));
            return convertView;
        }

        private String getTabName(int position) {
            getResources();
            // Also the label for any position past 2, which getCount never produces.
            String string = "在售";
            switch (position) {
                case 0:
                    string = "在售";
                    break;
                case 1:
                    string = "下架";
                    break;
                case 2:
                    string = "特价";
                    break;
            }


            return string;
        }


        @Override
        public Fragment getFragmentForPage(int position) {
            GoodsListDefaultFragment fragment = null;
            // Each page's status and is_active pair matches one branch of
            // GoodsListDefaultFragment.initView. Page 0 gives state 0, page 1 gives state 1, and
            // page 2, with an empty status, gives state 2.
            switch (position) {
                case 0:
                    fragment = new GoodsListDefaultFragment("1", "0");
                    break;
                case 1:
                    fragment = new GoodsListDefaultFragment("0", "0");
                    break;
                case 2:
                    fragment = new GoodsListDefaultFragment("", "1");
                    break;
                default:
                    fragment = new GoodsListDefaultFragment("1", "0");
                    break;
            }


            return fragment;
        }
    }
}
