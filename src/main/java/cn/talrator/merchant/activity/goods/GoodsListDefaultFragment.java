/*
 * Shows one tab of goods as a pull-to-refresh list, filtered by the status and is_active given to
 * the constructor and by a category picked from a popup. Two response handlers split the work.
 * handler loads the category list, prepends an "all" entry and keeps currentPosition on the chosen
 * category, while dataHandler fills or extends the list rows. getGoodsList sets the shared
 * isRefresh flag, which later decides whether rows are replaced or appended and which finish call
 * ends the pull gesture. A broadcast receiver reloads the tab when another screen reports a change
 * for its state.
 */
package cn.talrator.merchant.activity.goods;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.adapter.GoodsListAdapter;
import cn.talrator.merchant.base.BaseFragment;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.goods.GoodHomeManager;
import cn.talrator.merchant.manager.goods.GoodsSortManager;
import cn.talrator.merchant.model.GoodsInfo;
import cn.talrator.merchant.model.GoodsSort;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.ErrorLayout;
import cn.talrator.merchant.view.GoodsSortPopupWindow;
import cn.talrator.merchant.view.WaitingDialog;
import cn.talrator.merchant.view.pullableview.PullToRefreshLayout;
import cn.talrator.merchant.view.pullableview.PullableListView;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class GoodsListDefaultFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    HomeActivity activity;
    private String status;
    private String is_active;
    /**
     * Index into sorts of the chosen category; once categories load, 0 is the "all" entry.
     */
    int currentPosition;
    GoodsSortPopupWindow popupWindow;
    private GoodsListAdapter adapter;
    /**
     * Set by every getGoodsList call and read when its response arrives, so it reflects the most
     * recent request.
     */
    private boolean isRefresh = true;
    /**
     * Marks that the user tapped the category button before categories loaded, so handler opens
     * the popup once they arrive.
     */
    private boolean isShowPopup = false;
    GoodHomeManager manager;
    View view;
    TextView im_sort_list;
    PullToRefreshLayout layout_refresh;
    PullableListView listView;
    ErrorLayout errorlayout;
    private WaitingDialog dialog;
    private List<GoodsSort> sorts;
    public static final String BROADCAST_ACTION_CHANGE = "goods_data_change";
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * 0, 1 or 2, derived from the constructor arguments in initView; it picks the empty layout and
     * decides which broadcasts this tab reacts to.
     */
    int state = 0;

    /**
     * Used when the framework recreates the fragment; status and is_active are then left null.
     */
    public GoodsListDefaultFragment() {

    }


    /**
     * The ValidFragment suppression on the class covers this non-default constructor; the
     * arguments live only in fields, not in a Bundle.
     */
    public GoodsListDefaultFragment(String status, String is_active) {
        this.status = status;
        this.is_active = is_active;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (HomeActivity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mBroadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Detaches the cached view from its previous container, so it can be returned again
        // without the framework throwing on a second parent.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_selling_default, container, false);
            Logs.e("Fragment", "status：" + status + "   is_active:" + is_active + "");
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before the first request, because the responses use the adapter, list
        // and layouts it sets up. The manager must also exist before getGoodsList, which calls it
        // at once. The dialog is shown after the call, since the response arrives asynchronously.
        initView();
        dialog = new WaitingDialog(activity);
        manager = new GoodHomeManager(activity);
        getGoodsList(true);
        dialog.show();
        // The receiver lives as long as the fragment (onDestroy unregisters it), not its view.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new GoodsChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BROADCAST_ACTION_CHANGE);
            getContext().registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    private void initView() {
        layout_refresh = (PullToRefreshLayout) view.findViewById(R.id.layout_refresh);
        listView = (PullableListView) view.findViewById(R.id.listview_refresh);
        errorlayout = (ErrorLayout) view.findViewById(R.id.errorlayout);
        im_sort_list = (TextView) view.findViewById(R.id.im_sort_list);
        layout_refresh.setOnRefreshListener(this);
        im_sort_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortListPopup();
            }
        });
        errorlayout.setonErrorLayoutClicklistener(new ErrorLayout.onErrorLayoutClicklistener() {
            @Override
            public void onErrorClick() {
                getGoodsList(true);
                dialog.show();
            }
        });
        // Maps the constructor pair to a tab state: ("1","0") gives 0, ("0","0") gives 1, and an
        // empty status with "1" gives 2. Any other pair keeps 0.
        if (status.equals("1") && is_active.equals("0")) {
            state = 0;
        } else if (status.equals("0") && is_active.equals("0")) {
            state = 1;
        } else if (StringUtils.isEmpty(status) && is_active.equals("1")) {
            state = 2;
        }


        // The cached view keeps its footer and adapter, and with them the loaded rows.
        if (adapter == null) {
            View blank = View.inflate(getContext(), R.layout.layout_blank, null);
            // The footer is added before setAdapter, which ListView requires on older platform
            // versions.
            listView.addFooterView(blank);
            adapter = new GoodsListAdapter(activity);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getGoodsList(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        getGoodsList(false);
    }

    private void getGoodsList(boolean isrefresh) {
        //是否刷新
        isRefresh = isrefresh;
        // Before categories load there is no list to index, so -1 asks for goods of every
        // category, the same id the "all" entry carries.
        if (sorts != null) {

            if (isRefresh) {
                // A refresh starts from offset 0 and also reloads the categories, so their counts
                // stay current.
                manager.getGoodsListBystate(0, status, is_active, sorts.get(currentPosition).id, dataHandler);
                GoodHomeManager.getSortGoodsForNetByType(status, is_active, handler);
            } else {
                // Loading more uses the number of rows already shown as the offset, e.g. 20 loaded
                // rows request from 20 onward.
                manager.getGoodsListBystate(adapter.getList().size(), status, is_active, sorts.get(currentPosition).id, dataHandler);
            }
        } else {
            if (isRefresh) {
                manager.getGoodsListBystate(0, status, is_active, -1, dataHandler);
                GoodHomeManager.getSortGoodsForNetByType(status, is_active, handler);
            } else {
                manager.getGoodsListBystate(adapter.getList().size(), status, is_active, -1, dataHandler);
            }
        }


    }

    private void showSortListPopup() {
        // With no categories yet, the request is made and handler calls back into this method when
        // it succeeds.
        if (sorts == null) {
            isShowPopup = true;
            GoodHomeManager.getSortGoodsForNetByType(status, is_active, handler);
            return;
        }

        // Created once and reused; each opening passes it the current list and the label text.
        if (popupWindow == null) {
            newPopup();
        }
        popupWindow.setNewData(sorts, im_sort_list.getText().toString().trim());

        popupWindow.showAsDropDown(im_sort_list);
        isShowPopup = false;
    }

    private void newPopup() {
        popupWindow = new GoodsSortPopupWindow(activity, sorts);
        popupWindow.setOnSortItemClickListener(new GoodsSortPopupWindow.OnSortItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The label changes even on the same item, but only a different position triggers
                // a new request and the waiting dialog.
                im_sort_list.setText(sorts.get(position).name);
                //设置刷新数据,防止反复请求
                if (currentPosition != position) {
                    currentPosition = position;
                    getGoodsList(true);
                    dialog.show();
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    private TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            Logs.e("String", s);
            HttpDataModle modle = JsonManager.getHttpModle(activity, s);
            if (modle.getCode() == QrCode.SUCCEED) {
                List<GoodsSort> sortList = GoodsSortManager.getGoodsSortByJson(modle.getBody());
                Logs.e("sortList", String.valueOf(sortList));
                // The chosen category is kept by its id, as the new list may be shorter or in
                // another order.
                int selected = sorts == null ? -1 : sorts.get(currentPosition).id;
                // An existing list is emptied and refilled in place, so the object given to the
                // popup when it was built stays the one in use.
                if (sortList != null) {
                    if (sorts == null) {
                        sorts = new ArrayList<>(sortList);
                    } else {
                        sorts.clear();
                        sorts.addAll(sortList);
                    }
                }

                if (sortList != null) {
                    // Id -1 matches the value sent when no category is selected; the total is
                    // summed before this entry is added, so it does not count itself.
                    GoodsSort sort = new GoodsSort();
                    sort.id = -1;
                    sort.name = "全部";
                    sort.nums = "" + GoodsSortManager.getAllnumberByList(sorts);
                    sorts.add(0, sort);
                    // A category that is gone falls back to "all".
                    currentPosition = 0;
                    // Example: if the chosen id 7 sat at index 3 and now sits at index 5,
                    // currentPosition becomes 5. With no earlier list, selected is -1 and matches
                    // the "all" entry at 0.
                    for (int j = 0; j < sorts.size(); j++) {
                        if (sorts.get(j).id == selected) {
                            currentPosition = j;
                        }
                    }
                    im_sort_list.setText(sorts.get(currentPosition).name);
                }

                if (isShowPopup) {
                    showSortListPopup();
                }
            } else {
                // A rejected category request leaves the old list and selection unchanged.
                ToastUtils.makeTextShort(modle.getMessage());
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
        }
    };
    /**
     * Handles both refresh and load-more requests; isRefresh tells the two apart.
     */
    private TextHttpResponseHandler dataHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {

            HttpDataModle modle = JsonManager.getHttpModle(activity, s);
            if (modle.getCode() == QrCode.SUCCEED) {
                List<GoodsInfo> results = manager.getListByJson(modle.getBody());
                setDataToListView(results);
                setRefreshState(PullToRefreshLayout.SUCCEED);
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
                setRefreshState(PullToRefreshLayout.FAIL);
            }
            dialog.dismiss();
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            // With no rows yet, the full-screen no-network layout appears, and its tap handler in
            // initView retries. Otherwise the existing rows stay and only a toast appears.
            if (adapter.getList().size() == 0) {
                errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_NET);
            } else {
                ToastUtils.makeTextShort(R.string.net_fail);
            }

            dialog.dismiss();
            // Each response ends the pending pull or load gesture, whether it succeeded or not.
            setRefreshState(PullToRefreshLayout.FAIL);
        }
    };

    private void setRefreshState(int refreshResult) {
        // refreshFinish ends a pull-down refresh and loadmoreFinish a pull-up load, matching the
        // request that isRefresh recorded.
        if (isRefresh) {
            layout_refresh.refreshFinish(refreshResult);
        } else {
            layout_refresh.loadmoreFinish(refreshResult);
        }
    }

    private void setDataToListView(final List<GoodsInfo> results) {
        // A refresh replaces the rows, so an empty one clears them and shows the empty layout.
        if (isRefresh && (results == null || results.size() == 0)) {
            adapter.setNewData(new ArrayList<GoodsInfo>());
        }
        // Rows are shown when either this response or the adapter has any. For example, a
        // load-more returning nothing while 20 rows are shown hides the error layouts and toasts
        // that everything is loaded.
        if (results != null && results.size() != 0 || adapter.getList().size() != 0) {
            errorlayout.hideAllLayout();
            if (results == null || results.size() == 0) {
                ToastUtils.makeTextShort("已全部加载");
            }
            if (isRefresh) {
                adapter.setNewData(results);
            } else {

                // A Handler on the current thread's looper delays the append by 550 ms, while a
                // refresh replaces rows at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setLastData(results);
                    }
                }, 550);
            }

        } else if (state == 0) {
            errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_GOODS_LIST);
        } else {
            errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_MESSAGE_COMMON);
        }
    }

    class GoodsChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "state" extra is matched as text, so one broadcast can name several tabs: "02"
            // refreshes tabs in states 0 and 2 but not 1.
            if (intent.getStringExtra("state").contains(Integer.toString(state))) {
                isRefresh = true;
                getGoodsList(true);
            }

        }
    }
}
