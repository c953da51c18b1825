/*
 * Shows the earning entries for one date, taken from the "date" intent extra, in a pull-to-refresh
 * list that is filled page by page. Each load goes through getData, which sets the shared
 * isRefresh flag and asks MoneyManager for rows starting at an offset. The one dataHandler parses
 * the reply and passes the rows to setDataToListView. That method either replaces or appends them,
 * or switches the ErrorLayout between empty, network-error and hidden states. setRefreshState
 * reads the same isRefresh flag to close whichever gesture, refresh or load-more, started the
 * request.
 */
package cn.talrator.merchant.activity.money.earnings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.order.OrderInfoActivity;
import cn.talrator.merchant.adapter.EarningInfoAdapter;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.money.MoneyManager;
import cn.talrator.merchant.model.EarningInfo;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.ErrorLayout;
import cn.talrator.merchant.view.WaitingDialog;
import cn.talrator.merchant.view.pullableview.PullToRefreshLayout;
import cn.talrator.merchant.view.pullableview.PullableListView;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class EarningInfoActivity extends BaseActivity {

    private PullToRefreshLayout layout_refresh;
    private PullableListView listview_pull;
    private ErrorLayout errorlayout;

    /**
     * Holds every row loaded so far; its size is the offset for the next page.
     */
    private EarningInfoAdapter adapter;
    private MoneyManager manager;
    private WaitingDialog waitingDialog;
    /**
     * Sent as-is with every page request; stays empty only until init reads the extra.
     */
    String date = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning_info);
        init();
        initView();
        setListener();
        // The first load is treated as a refresh, so it starts at offset 0 and replaces the list.
        getData(true);
    }

    private void init() {
        waitingDialog = new WaitingDialog(this);
        manager = new MoneyManager(this);
        date = getIntent().getStringExtra("date");
    }

    private void initView() {
        ((TextView) get(R.id.title_name)).setText("日订单");
        layout_refresh = (PullToRefreshLayout) get(R.id.layout_refresh);
        listview_pull = (PullableListView) get(R.id.listview_pull);
        errorlayout = (ErrorLayout) get(R.id.errorlayout);
        adapter = new EarningInfoAdapter(this);
        listview_pull.setAdapter(adapter);
    }

    private void setListener() {
        get(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_refresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getData(true);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                getData(false);
            }
        });

        errorlayout.setonErrorLayoutClicklistener(new ErrorLayout.onErrorLayoutClicklistener() {
            @Override
            public void onErrorClick() {
                // A retry from the error layout always starts over at offset 0 and does not
                // continue paging.
                getData(true);
            }
        });

        listview_pull.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the clicked row's id as the "id" extra for OrderInfoActivity.
                startOrderActivity(adapter.getItem(position).id);
            }
        });
    }

    /**
     * isRefresh is set by the most recent getData call, so a response is finished against the
     * gesture that last asked for data.
     */
    private void setRefreshState(int refreshResult) {
        if (isRefresh) {
            layout_refresh.refreshFinish(refreshResult);
        } else {
            layout_refresh.loadmoreFinish(refreshResult);
        }
    }

    private void getData(boolean isrefresh) {
        isRefresh = isrefresh;
        if (isrefresh) {
            // A refresh asks for the first rows, from offset 0.
            manager.getEarningInfo(0, date, dataHandler);
        } else {
            // Load-more continues after the rows already held. For example, with 20 rows shown it
            // asks from offset 20.
            manager.getEarningInfo(adapter.getList().size(), date, dataHandler);
        }
    }

    private void startOrderActivity(int id) {
        Intent intent = new Intent(this, OrderInfoActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    private TextHttpResponseHandler dataHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // With nothing on screen, show the network-error layout. Otherwise keep the rows and
            // only show a toast.
            if (adapter.getList().size() == 0) {
                errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_NET);
            } else {
                ToastUtils.makeTextShort(R.string.net_fail);
            }
            waitingDialog.dismiss();
            // The pull layout is closed on failure too, so its spinner does not stay open.
            setRefreshState(PullToRefreshLayout.FAIL);//数据获取失败
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle httpModle = JsonManager.getHttpModle(EarningInfoActivity.this, responseString);
            // A reply that arrives but has a non-success code shows the server message and keeps
            // the current rows.
            if (httpModle.getCode() == QrCode.SUCCEED) {
                List<EarningInfo> list = manager.getEarningInfoByJson(httpModle.getBody());
                setDataToListView(list);
                setRefreshState(PullToRefreshLayout.SUCCEED);
            } else {
                ToastUtils.makeTextShort(httpModle.getMessage());
                setRefreshState(PullToRefreshLayout.FAIL);
            }
            waitingDialog.dismiss();
        }
    };

    private void setDataToListView(final List<EarningInfo> list) {
        // The "no message" layout is shown only when the reply is empty and nothing is on screen
        // yet.
        if ((list == null || list.size() == 0) && adapter.getList().size() == 0) {
            errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_MESSAGE_COMMON);
        } else {
            //让刷新前的列表显示，此处的作用是为了关闭错误提示
            errorlayout.hideAllLayout();
            // If rows are already shown, an empty page only tells the user that everything is
            // loaded.
            if (list == null || list.size() == 0) {
                ToastUtils.makeTextShort("已全部加载");
            }
            if (isRefresh) {
                // A refresh replaces all rows at once.
                adapter.setNewData(list);
                //刷新
            } else {
                //延迟后追加数据
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // list is final so this delayed Runnable can append it about 550 ms later.
                        adapter.setLastData(list);
                    }
                }, 550);
                //加载更多
            }
        }
    }
}
