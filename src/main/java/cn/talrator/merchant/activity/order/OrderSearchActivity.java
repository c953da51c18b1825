/*
 * Searches orders by keyword and shows the matches in the same paged list, refresh and load-more
 * layout used for orders by type. A search starts from the title button or the keyboard's search
 * action, reads the trimmed text into keyword and requests the first page; pull-to-refresh and
 * load-more then reuse that stored keyword, with offset 0 or the current row count. As in the
 * order list fragment, isRefresh tells the shared response handler whether to replace or append
 * rows and which indicator to close. A scan result for REQUEST_CODE_CAPTURE is sent on as a
 * BROADCAST_ORDER_OK broadcast.
 */
package cn.talrator.merchant.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.adapter.OrderListAdapter;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.order.OrderManager;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.model.OrderListModel;
import cn.talrator.merchant.utils.InputMethodUtils;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.ErrorLayout;
import cn.talrator.merchant.view.WaitingDialog;
import cn.talrator.merchant.view.pullableview.PullToRefreshLayout;
import cn.talrator.merchant.view.pullableview.PullableListView;

import com.dtr.zxing.activity.CaptureActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

public class OrderSearchActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {//订单搜索界面


    /**
     * * 下拉刷新加载更多
     */
    private PullToRefreshLayout layout_refresh;
    private PullableListView listView;
    private OrderListAdapter adapter;
    private WaitingDialog dialog;
    private ErrorLayout errorlayout;
    private OrderManager manager;


    /**
     * Source of the keyword and the view whose keyboard is closed after a search and on pause.
     */
    EditText edit_title_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);

        // initView must run first because init and setListner use the views it finds; no request
        // is made here, so the list stays empty until a search.
        initView();
        init();
        setListner();
    }


    private void initView() {

        layout_refresh = (PullToRefreshLayout) get(R.id.layout_refresh);
        listView = (PullableListView) get(R.id.listview_pull);
        errorlayout = (ErrorLayout) get(R.id.errorlayout);
        edit_title_search = (EditText) get(R.id.edit_title_search);
    }


    /**
     * 预加载 布局与变量的基本设置
     */
    private void init() {


        manager = new OrderManager(this);
        dialog = new WaitingDialog(this);
        // The blank footer takes position adapter.getList().size(), which the item click handler
        // skips.
        listView.addFooterView(View.inflate(this, R.layout.layout_blank, null));
        adapter = new OrderListAdapter(this, dialog);

        listView.setAdapter(adapter);


    }


    private void setListner() {

        layout_refresh.setOnRefreshListener(this);

        get(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        get(R.id.title_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field, so later refreshes and load-mores use this keyword until
                // another search replaces it.
                keyword = edit_title_search.getText().toString().trim();
                if (StringUtils.isEmpty(keyword)) {
                    ToastUtils.makeTextShort("还没有输入查询关键字");
                } else {
                    isRefresh = true;
                    // A new search always restarts from offset 0 and marks the reply as a refresh,
                    // so its rows replace the old results.
                    manager.getOrderListByKeyword(0, keyword, handler);
                    InputMethodUtils.closeKeybord(edit_title_search, OrderSearchActivity.this);
                    dialog.show();
                }
            }
        });
        errorlayout.setonErrorLayoutClicklistener(new ErrorLayout.onErrorLayoutClicklistener() {
            @Override
            public void onErrorClick() {//点击重新加载
                // Retry with no keyword sends nothing and shows the no-data layout again.
                if (StringUtils.isEmpty(keyword)) {
                    errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_ORDER_LIST);
                } else {
                    isRefresh = true;
                    manager.getOrderListByKeyword(0, keyword, handler);
                    InputMethodUtils.closeKeybord(edit_title_search, OrderSearchActivity.this);
                    dialog.show();
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position equal to the row count is the footer and opens nothing.
                if (adapter.getList().size() != position) {
                    Intent intent = new Intent(OrderSearchActivity.this, OrderInfoActivity.class);
                    intent.putExtra("id", adapter.getList().get(position).id);
                    startActivity(intent);
                }
            }

        });


        edit_title_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent aKey) {

                /*判断是否是搜索键*/
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    keyword = edit_title_search.getText().toString().trim();
                    if (StringUtils.isEmpty(keyword)) {
                        ToastUtils.makeTextShort("还没有输入查询关键字");
                    } else {
                        isRefresh = true;
                        manager.getOrderListByKeyword(0, keyword, handler);
                        InputMethodUtils.closeKeybord(edit_title_search, OrderSearchActivity.this);
                        dialog.show();
                    }

                    return true;
                }


                return false;
            }
        });

    }

    /**
     * Starts empty, so pull-to-refresh and load-more only toast and close their indicator until a
     * search has been submitted.
     */
    String keyword = "";//搜索关键字

    /**
     * true:刷新第一页
     * false:加载更多
     */
    private void getListForNet(boolean isrefresh) {

        // With no keyword the pulled indicator is closed as failed right away, and isRefresh keeps
        // its previous value because no request starts.
        if (StringUtils.isEmpty(keyword)) {
            ToastUtils.makeTextShort("还没有输入查询关键字");
            if (isrefresh) layout_refresh.refreshFinish(PullToRefreshLayout.FAIL);
            else layout_refresh.loadmoreFinish(PullToRefreshLayout.FAIL);
        } else {
            this.isRefresh = isrefresh;
            if (isrefresh) {
                manager.getOrderListByKeyword(0, keyword, handler);
            } else {
                // The offset is the number of rows already shown; with 15 rows, the next page
                // starts at 15.
                manager.getOrderListByKeyword(adapter.getList().size(), keyword, handler);
            }
        }
    }


    private void setDataToListView(final List<OrderListModel> results) {
        // && binds tighter than ||, so this is (results non-empty) or (rows already shown);
        // otherwise the no-data layout is shown.
        if (results != null && results.size() != 0 || adapter.getList().size() != 0) {
            errorlayout.hideAllLayout();
            // An empty result toasts "已全部加载" on load-more. On refresh it shows the no-data
            // layout, and setNewData then replaces the shown rows with the empty result.
            if (!isRefresh && (results == null || results.size() == 0))
                ToastUtils.makeTextShort("已全部加载");


            if (isRefresh) {
                if (results == null || results.size() == 0)
                    errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_ORDER_LIST);
                adapter.setNewData(results);
            } else {//加载
                // Appending waits 550 ms, while the "已全部加载" toast above shows at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setLastData(results);

                    }
                }, 550);

            }
        } else {
            errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_ORDER_LIST);
        }
    }


    /**
     * * 下拉刷新加载更多
     */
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
        // Closes the indicator that matches the mode of the latest request.
        if (isRefresh) {
            layout_refresh.refreshFinish(refreshResult);
        } else {
            layout_refresh.loadmoreFinish(refreshResult);
        }
    }


    /**
     * 设置回调处理类
     */
    private TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, java.lang.Throwable throwable) {
            // An empty list shows the no-network layout, whose click retries the stored keyword;
            // otherwise only a toast appears and the shown rows stay.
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
            HttpDataModle modle = JsonManager.getHttpModle(OrderSearchActivity.this, responseString);
            // Only the success code leads to parsing the body; any other code shows the server
            // message and marks the indicator failed.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the adapter's receiver is released, because this activity registers none of its
        // own.
        adapter.unregisterReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen loses focus, for example when an order detail
        // opens.
        InputMethodUtils.closeKeybord(edit_title_search, this);
    }

    /**
     * 关闭输入法
     */
    public void closeInput() {//关闭输入法
        // peekDecorView returns null if the window's decor has not been created yet.
        View v = getWindow().peekDecorView();
        InputMethodUtils.closeKeybord(v, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A code scanned from a search result is relayed as HomeActivity relays it.
        if ((requestCode == OrderListDefaultFragment.REQUEST_CODE_CAPTURE) && (resultCode == RESULT_OK)) {
            // The data intent is read only when the result is RESULT_OK, and the scanned text goes
            // out under the "code" extra.
            sendBroadcast(new Intent(OrderListDefaultFragment.BROADCAST_ORDER_OK).putExtra("code", data.getStringExtra(CaptureActivity.TAG)));
        }
    }
}
