/*
 * Shows a paged list of orders of one type, fetched through OrderManager and drawn by
 * OrderListAdapter, with pull-to-refresh for the first page and load-more for later pages. The
 * shared isRefresh flag records which of the two the latest request was: the response handler
 * reads it to decide whether results replace or append the rows, and setRefreshState reads it to
 * close the matching indicator. Requests send offset 0 or the current row count. A
 * BROADCAST_ORDER_CHANGE broadcast whose "type" extra contains this fragment's type reloads the
 * first page. onAttach fixes the host and type, onCreateView keeps one view, and onActivityCreated
 * wires everything before the first request.
 */
package cn.talrator.merchant.activity.order;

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
import android.widget.AdapterView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.adapter.OrderListAdapter;
import cn.talrator.merchant.base.BaseFragment;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.order.OrderManager;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.model.OrderListModel;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.ErrorLayout;
import cn.talrator.merchant.view.WaitingDialog;
import cn.talrator.merchant.view.pullableview.PullToRefreshLayout;
import cn.talrator.merchant.view.pullableview.PullableListView;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

/**
 * 订单列表 默认界面
 */
@SuppressLint("ValidFragment")
public class OrderListDefaultFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {


    /**
     * 判断是下拉刷新还是加载更多 true为下拉刷新
     */
    private boolean isRefresh = true;

    /**
     * Only action in this fragment's filter; a sender puts the changed type(s) in the "type"
     * extra.
     */
    public static final String BROADCAST_ORDER_CHANGE = "order_data_change";
    /**
     * Action OrderSearchActivity sends with a scanned code in the "code" extra after a
     * REQUEST_CODE_CAPTURE result.
     */
    public static final String BROADCAST_ORDER_OK = "order_data_ok";
    public static final int REQUEST_CODE_CAPTURE = 13253;


    /**
     * Inflated once and kept for the fragment's life, so a recreated view keeps its list, footer
     * and adapter.
     */
    View view;

    /**
     * * 下拉刷新加载更多
     */
    private PullToRefreshLayout layout_refresh;
    private PullableListView listView;
    private OrderListAdapter adapter;
    private WaitingDialog dialog;
    private ErrorLayout errorlayout;
    private OrderManager manager;

    HomeActivity activity;


    /**
     * Sent to getOrderListByType and matched as text against the "type" extra of change
     * broadcasts.
     */
    private int mOrderType;

    /**
     * When the system restores the fragment through this constructor, mOrderType comes from the
     * arguments in onAttach, and it stays 0 if there are none.
     */
    public OrderListDefaultFragment() {
    }

    public OrderListDefaultFragment(int orderType) {
        mOrderType = orderType;
        // Kept in the arguments too: a fragment the system restores is built with the default
        // constructor and gets only its arguments back.
        Bundle bundle = new Bundle();
        bundle.putInt("orderType", orderType);
        setArguments(bundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity; any other host makes this cast throw
        // ClassCastException.
        this.activity = (HomeActivity) context;
        // Arguments win over the field, so a restored instance gets back the type it was built
        // with.
        if (getArguments() != null) mOrderType = getArguments().getInt("orderType");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made once in init, since the adapter null check keeps init from
        // running twice.
        getContext().unregisterReceiver(mBroadcastReceiver);
        adapter.unregisterReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view != null) {
            // A view already shown keeps its old parent; it must be detached before being
            // returned, or adding it to the new container throws IllegalStateException.
            ViewGroup mViewGroup = (ViewGroup) view.getParent();
            if (mViewGroup != null) {
                mViewGroup.removeView(view);
            }
        }

        if (view == null) {
            // Inflated with no root, so the container passed in attaches it.
            view = inflater.inflate(R.layout.fragment_pull, null);
        }


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: initView finds the list, init builds the manager, dialog and adapter
        // on it, and only then can a request or dialog.show() run. A recreated view is the kept
        // one, whose list already has its footer, adapter and receivers.
        initView();
        if (adapter == null) init();
        setListner();
        getListForNet(true);
        // Each handler callback, success or failure, dismisses this dialog.
        dialog.show();


    }


    private void initView() {

        layout_refresh = (PullToRefreshLayout) view.findViewById(R.id.layout_refresh);
        listView = (PullableListView) view.findViewById(R.id.listview_pull);
        errorlayout = (ErrorLayout) view.findViewById(R.id.errorlayout);

    }

    private BroadcastReceiver mBroadcastReceiver;


    /**
     * 预加载 布局与变量的基本设置
     */
    private void init() {


        manager = new OrderManager(activity);
        dialog = new WaitingDialog(activity);
        // The blank footer sits at position adapter.getList().size(), which is why item clicks
        // compare against that size.
        listView.addFooterView(View.inflate(getContext(), R.layout.layout_blank, null));
        adapter = new OrderListAdapter(activity, dialog);

        listView.setAdapter(adapter);


        //注册广播
        mBroadcastReceiver = new OrderChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ORDER_CHANGE);
        // Only the BROADCAST_ORDER_CHANGE action reaches OrderChangeReceiver.
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);

    }


    private void setListner() {

        layout_refresh.setOnRefreshListener(this);


        errorlayout.setonErrorLayoutClicklistener(new ErrorLayout.onErrorLayoutClicklistener() {
            @Override
            public void onErrorClick() {//点击重新加载
                isRefresh = true;
                // Retry always reloads the first page and sets the mode itself instead of calling
                // getListForNet.
                manager.getOrderListByType(mOrderType, 0, handler);
                dialog.show();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the footer gives position equal to the row count and opens nothing.
                if (adapter.getList().size() != position) {
                    Intent intent = new Intent(activity, OrderInfoActivity.class);
                    intent.putExtra("id", adapter.getList().get(position).id);
                    startActivity(intent);
                }
            }

        });


    }


    /**
     * true:刷新第一页
     * false:加载更多
     *
     */
    private void getListForNet(boolean isrefresh) {
        // Set before the request so the response callbacks, which read this field, treat the reply
        // as refresh or load-more; it holds the mode of the latest call only.
        this.isRefresh = isrefresh;
        if (isrefresh) {
            manager.getOrderListByType(mOrderType, 0, handler);
        } else {
            // The offset is the number of rows already shown; with 20 rows loaded, the next page
            // starts at 20.
            manager.getOrderListByType(mOrderType, adapter.getList().size(), handler);
        }
    }


    private void setDataToListView(final List<OrderListModel> results) {
        // && binds tighter than ||, so this is (results non-empty) or (rows already shown); with
        // no rows and no results the else branch shows the no-data layout.
        if (results != null && results.size() != 0 || adapter.getList().size() != 0) {
            errorlayout.hideAllLayout();
            if (isRefresh) {
                // A refresh that returns nothing while rows exist shows the no-data layout, and
                // setNewData then receives the empty result.
                if (results == null || results.size() == 0)
                    errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_ORDER_LIST);
                adapter.setNewData(results);
            } else {//加载
                // Appending waits 550 ms; the "已全部加载" toast for an empty page shows only when the
                // delayed task runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setLastData(results);
                        if (results == null || results.size() == 0)
                            ToastUtils.makeTextShort("已全部加载");
                    }
                }, 550);

            }
        } else {
            errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_ORDER_LIST);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result sent to this fragment only raises a toast with the class name and is otherwise
        // ignored.
        ToastUtils.makeTextLong("OrderListDefaultFragment");


    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getListForNet(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        getListForNet(false);
    }


    /**
     * 0代表刷新成功，1代表刷新失败
     *
     * @param refreshResult
     */
    private void setRefreshState(int refreshResult) {//0代表刷新成功，1代表刷新失败
        // Closes the pull indicator on refresh and the load-more indicator otherwise, with 0 for
        // success and 1 for failure as noted above.
        if (isRefresh) {
            layout_refresh.refreshFinish(refreshResult);
        } else {
            layout_refresh.loadmoreFinish(refreshResult);
        }
    }


    class OrderChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            // A substring test: with mOrderType 3, a type of "1,3" matches, and a type of "13"
            // matches both 1 and 3.
            if (type.contains(String.valueOf(mOrderType))) {
                getListForNet(true);
            }

        }
    }

    /**
     * 设置回调处理类
     */
    private TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, java.lang.Throwable throwable) {
            // With no rows, the error layout shows the no-network state, whose click retries
            // through onErrorClick; with rows already shown, only a toast appears and the rows
            // stay.
            if (adapter.getList().size() == 0)
                errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_NET);
            else {
                ToastUtils.makeTextShort(R.string.net_fail);
            }
            dialog.dismiss();
            setRefreshState(PullToRefreshLayout.FAIL);
        }


        @Override
        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
            // The response is parsed as an envelope first; only the success code leads to reading
            // the body as an order list.
            HttpDataModle modle = JsonManager.getHttpModle(activity, responseString);
            if (modle.getCode() == QrCode.SUCCEED) {
                List<OrderListModel> results = manager.getListByJson(modle.getBody());
                setDataToListView(results);
                setRefreshState(PullToRefreshLayout.SUCCEED);
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
                setRefreshState(PullToRefreshLayout.FAIL);
            }
            dialog.dismiss();
        }


    };


}
