/*
 * Shows the account money-flow log as a list grouped into day sections, with a pinned section
 * header, and loads it page by page from MoneyManager through a pull-to-refresh layout. Each
 * request first sets isRefresh. The shared response handler then parses the body, and
 * setDataToListView regroups either the new page alone (refresh) or the old rows plus the new page
 * (load-more). Grouping is done by CommGroupData, and its list, map, sections and positions are
 * all handed to the adapter in one setNewData call, so the adapter's data is replaced as a whole
 * rather than appended.
 */
package cn.talrator.merchant.activity.money;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.adapter.MoneyInAndOutInfoAdapter;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.money.CommGroupData;
import cn.talrator.merchant.manager.money.MoneyManager;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.model.MoneyInOutModel;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.ErrorLayout;
import cn.talrator.merchant.view.PinnedHeaderListView;
import cn.talrator.merchant.view.WaitingDialog;
import cn.talrator.merchant.view.pullableview.PullToRefreshLayout;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/*
账户明细
 */
public class MoneyInAndOutInfoActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
    PinnedHeaderListView listview_pull;
    MoneyInAndOutInfoAdapter adapter;
    private PullToRefreshLayout layout_refresh;
    private ErrorLayout errorlayout;
    private WaitingDialog dialog;
    private MoneyManager manager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_in_and_out_info);
        manager = new MoneyManager(this);
        initView();
        getMoneyLogList(true);
    }

    private void initView() {
        ((TextView)get(R.id.title_name)).setText("账户流水");
        listview_pull = (PinnedHeaderListView) get(R.id.listview_pull);
        layout_refresh = (PullToRefreshLayout) get(R.id.layout_refresh);
        errorlayout = (ErrorLayout) get(R.id.errorlayout);
        dialog = new WaitingDialog(this);
        adapter = new MoneyInAndOutInfoAdapter(this);
        layout_refresh.setOnRefreshListener(this);
        View lay = View.inflate(this, R.layout.layout_blank, null);
        // The blank footer is added before setAdapter, because older ListView versions do not
        // accept addFooterView once an adapter is set.
        listview_pull.addFooterView(lay);
        listview_pull.setAdapter(adapter);
        // The adapter also receives the list's scroll events.
        listview_pull.setOnScrollListener(adapter);
        // The header is inflated with the list as parent but not attached to it, so it gets the
        // list's layout params without becoming a child of the list.
        listview_pull.setPinnedHeaderView(LayoutInflater.from(this).inflate(
                R.layout.biz_plugin_weather_list_group_item, listview_pull, false));
        get(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        errorlayout.setonErrorLayoutClicklistener(new ErrorLayout.onErrorLayoutClicklistener() {
            @Override
            public void onErrorClick() {
                getMoneyLogList(true);
            }
        });
    }

    /**
     * 获取流水数据
     */
    private void getMoneyLogList(boolean isrefresh) {
        isRefresh = isrefresh;
        if (isrefresh) {
            manager.getMoneyInAndOutForNet(0, handler);
        }else {
            // The offset equals the rows the adapter already holds, so with 30 rows the next page
            // starts at 30.
            manager.getMoneyInAndOutForNet(adapter.getList().size(), handler);
        }
    }

    private TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // With an empty list, the full-screen no-network layout is shown, and its retry tap
            // restarts from offset 0. Otherwise a toast keeps the loaded rows in view.
            if (adapter.getList().size() == 0) {
                errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_NET);
            } else {
                ToastUtils.makeTextShort(R.string.net_fail);
            }
            dialog.dismiss();
            setRefreshState(PullToRefreshLayout.FAIL);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(MoneyInAndOutInfoActivity.this, responseString);
            if (modle.getCode() == QrCode.SUCCEED) {
                List<MoneyInOutModel> results = manager.getMoneyListModelByJson(modle.getBody());
                setDataToListView(results);
                setRefreshState(PullToRefreshLayout.SUCCEED);
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
                setRefreshState(PullToRefreshLayout.FAIL);
            }
            dialog.dismiss();
        }
    };

    /**
     * Buckets the given rows by day (DATA_DAY) and replaces all of the adapter's data with the
     * grouped result. Callers must therefore pass the complete list they want shown, not only the
     * new page.
     */
    private void initData(List<MoneyInOutModel> list) {
        CommGroupData mCommGroupData = new CommGroupData();
        mCommGroupData.prepareSections(list, CommGroupData.DATA_DAY);
        adapter.setNewData(mCommGroupData.getmInfoList(), mCommGroupData.getmMap(), mCommGroupData.getmSections(), mCommGroupData.getmPositions());
    }

    private void setRefreshState(int refreshResult) {
        if (isRefresh) {
            layout_refresh.refreshFinish(refreshResult);
        } else {
            layout_refresh.loadmoreFinish(refreshResult);
        }
    }

    private void setDataToListView(final List<MoneyInOutModel> results) {
        // The no-data layout appears only when both the response and the adapter are empty. An
        // empty refresh over existing rows goes to the else branch and only shows a toast.
        if ((results == null || results.size() == 0) && adapter.getList().size() == 0) {
            errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_MONEY_LOG_LIST);
        } else {
            errorlayout.hideAllLayout();
            if (results == null || results.size() == 0) {
                ToastUtils.makeTextShort("已全部加载");
            }
            if (isRefresh) {

                initData(results);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Builds a fresh list from the current rows plus the new page and regroups
                        // all of it. For example, 20 shown plus 10 new gives 30 rows resectioned.
                        // A null page just regroups the existing rows.
                        List<MoneyInOutModel> list = new ArrayList<>();
                        list.addAll(adapter.getList());
                        if (results != null) {
                            list.addAll(results);
                        }
                        initData(list);
                    }
                }, 550);
            }
        }
    }
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getMoneyLogList(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        getMoneyLogList(false);
    }
}
