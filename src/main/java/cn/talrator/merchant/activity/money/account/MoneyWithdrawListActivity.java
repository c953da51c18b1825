/*
 * Shows the merchant's withdrawal records in a pull-to-refresh list with pinned group headers,
 * paged by row offset. The request and spinner handling follow the same pattern as the other
 * lists: offset 0 on the first load, pull-down and error tap, the adapter's row count on pull-up,
 * one shared handler and the inherited isRefresh flag. Instead of appending rows, every update
 * regroups the whole set through CommGroupDataForWithsraw with DATA_DAY and passes the adapter the
 * rows together with the map, sections and positions that grouping produces. A load-more first
 * joins the rows already shown with the new page.
 */
package cn.talrator.merchant.activity.money.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.adapter.MoneyWithdrawListAdapter;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.money.CommGroupDataForWithsraw;
import cn.talrator.merchant.manager.money.MoneyManager;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.model.WithdrawListModel;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.ErrorLayout;
import cn.talrator.merchant.view.PinnedHeaderListView;
import cn.talrator.merchant.view.WaitingDialog;
import cn.talrator.merchant.view.pullableview.PullToRefreshLayout;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:提现列表的页面
 */
public class MoneyWithdrawListActivity extends BaseActivity {

    private ErrorLayout errorlayout;
    private MoneyManager manager;
    MoneyWithdrawListAdapter adapter;
    private PullToRefreshLayout layout_refresh;
    private WaitingDialog waitingDialog;
    PinnedHeaderListView listview_pull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_withdraw_list);
        init();
        initView();
        setListener();

        // The first page starts at offset 0, the same as a pull-down refresh.
        getMoneyWithdrawList(true);
    }

    private void init() {
        waitingDialog = new WaitingDialog(this);
        manager = new MoneyManager(this);
    }

    private void initView() {
        ((TextView) get(R.id.title_name)).setText("提现记录");
        listview_pull = (PinnedHeaderListView) get(R.id.listview_pull);

        layout_refresh = (PullToRefreshLayout) get(R.id.layout_refresh);
        errorlayout = (ErrorLayout) get(R.id.errorlayout);

        adapter = new MoneyWithdrawListAdapter(this);
        View blank = View.inflate(this, R.layout.layout_blank, null);
        // The blank footer is added before setAdapter, which ListView requires on older Android
        // versions.
        listview_pull.addFooterView(blank);
        listview_pull.setAdapter(adapter);
        // The adapter also receives the list's scroll events.
        listview_pull.setOnScrollListener(adapter);
        // The pinned header view is inflated with the list as parent but left unattached, so the
        // list itself places it.
        listview_pull.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.biz_plugin_weather_list_group_item, listview_pull, false));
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
                getMoneyWithdrawList(true);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                getMoneyWithdrawList(false);
            }
        });

        errorlayout.setonErrorLayoutClicklistener(new ErrorLayout.onErrorLayoutClicklistener() {
            @Override
            public void onErrorClick() {
                getMoneyWithdrawList(true);
            }
        });
    }

    private void getMoneyWithdrawList(boolean refresh) {
        isRefresh = refresh;
        // The offset is the number of rows the adapter holds. For example, 15 shown records make
        // the next page start at 15.
        if (isRefresh){
            manager.getWithdrawList(0, handler);
        } else {
            manager.getWithdrawList(adapter.getList().size(), handler);
        }
    }

    private void initData(List<WithdrawListModel> list) {
        // A new grouping is built on every call, so the adapter's rows, map, sections and
        // positions always come from exactly the list passed in.
        CommGroupDataForWithsraw mCommGroupData = new CommGroupDataForWithsraw();
        mCommGroupData.prepareSections(list,CommGroupDataForWithsraw.DATA_DAY);
        adapter.setNewData(mCommGroupData.getmInfoList(), mCommGroupData.getmMap(), mCommGroupData.getmSections(), mCommGroupData.getmPositions());
    }


    private void setRefreshState(int refreshResult) {
        if (isRefresh) {
            layout_refresh.refreshFinish(refreshResult);
        } else {
            layout_refresh.loadmoreFinish(refreshResult);
        }
    }

    private TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // With nothing listed, a failure shows the no-network layout, which retries from
            // offset 0 when tapped. Otherwise the rows stay and only a toast appears.
            if (adapter.getList().size() == 0) {
                errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_NET);
            } else {
                ToastUtils.makeTextShort(R.string.net_fail);
            }
            waitingDialog.dismiss();
            setRefreshState(PullToRefreshLayout.FAIL);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(MoneyWithdrawListActivity.this, responseString);
            // A non-success code counts as a failed load: the server's message is toasted and the
            // spinner closes with FAIL.
            if (modle.getCode() == QrCode.SUCCEED) {
                List<WithdrawListModel> results = manager.getWithdrawListByJson(modle.getBody());
                setDataToListView(results);
                setRefreshState(PullToRefreshLayout.SUCCEED);
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
                setRefreshState(PullToRefreshLayout.FAIL);
            }
            waitingDialog.dismiss();
        }
    };

    private void setDataToListView(final List<WithdrawListModel> results) {
        // An empty page with nothing shown switches to the empty-data layout. A page that parses to
        // null after earlier rows keeps them.
        if ((results == null || results.size() == 0) && adapter.getList().size() == 0) {
            errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_MESSAGE_COMMON);
            return;
        }
        errorlayout.hideAllLayout();
        // An empty page after earlier rows marks the end of the records, and the rows already
        // shown stay.
        if (results == null || results.size() == 0) {
            ToastUtils.makeTextShort("已全部加载");
        }
        // A null page stops after the toast, so neither a regroup nor a merge runs.
        if (results == null) return;
        if (isRefresh) {
            initData(results);
        } else {
            // After 550 ms, this copies the rows the adapter holds at that moment, adds the new
            // page after them, and regroups the combined list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<WithdrawListModel> list = new ArrayList<>();
                    list.addAll(adapter.getList());
                    list.addAll(results);
                    initData(list);
                }
            }, 550);
        }
    }
}
