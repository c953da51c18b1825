/*
 * Shows the merchant's top-up records as a pull-to-refresh list that is paged by row offset.
 * onCreate creates the dialog, manager, views and listeners, then asks for the first page.
 * Pull-down, a tap on the error layout and the first load all request offset 0, while pull-up
 * requests from the adapter's current row count. Every response goes through the one shared
 * dataHandler, which parses the body with MoneyManager, passes the rows to setDataToListView and
 * then closes the spinner through setRefreshState. The inherited isRefresh flag is set at each
 * request and decides both which spinner closes and whether rows replace or extend the list.
 */
package cn.talrator.merchant.activity.money.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.adapter.MoneyTopupListAdapter;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.money.MoneyManager;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.model.TopUpListModel;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.ErrorLayout;
import cn.talrator.merchant.view.WaitingDialog;
import cn.talrator.merchant.view.pullableview.PullToRefreshLayout;
import cn.talrator.merchant.view.pullableview.PullableListView;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * Description:我的充值记录
 */
public class MoneyTopupListActivity extends BaseActivity {

    private ErrorLayout errorlayout;
    private PullableListView listview_pull;
    private PullToRefreshLayout layout_refresh;

    private MoneyManager manager;
    private MoneyTopupListAdapter adapter;
    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: setListener needs the views bound by initView, and getData needs
        // the manager from init and the adapter from initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_topup_list);
        init();
        initView();
        setListener();
        getData(true);
    }

    private void init() {
        waitingDialog = new WaitingDialog(this);
        manager = new MoneyManager(this);
    }

    private void initView() {
        ((TextView) get(R.id.title_name)).setText("充值记录");

        layout_refresh = (PullToRefreshLayout) get(R.id.layout_refresh);
        listview_pull = (PullableListView) get(R.id.listview_pull);
        errorlayout = (ErrorLayout) get(R.id.errorlayout);

        adapter = new MoneyTopupListAdapter(this);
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
                getData(true);
            }
        });
    }

    /**
     * The spinner is chosen by isRefresh as it stands when the response arrives. A refresh closes
     * the top spinner and a load-more closes the bottom one.
     */
    private void setRefreshState(int refreshResult) {
        if (isRefresh) {
            layout_refresh.refreshFinish(refreshResult);
        } else {
            layout_refresh.loadmoreFinish(refreshResult);
        }
    }

    /**
     * The offset is the number of rows already held. For example, with 20 rows loaded the next
     * page starts at 20, while a refresh always starts again at 0.
     */
    private void getData(boolean refresh) {
        isRefresh = refresh;
        if (refresh){
            manager.getTopupList(0, dataHandler);
        } else{
            manager.getTopupList(adapter.getList().size(), dataHandler);
        }
    }

    /**
     * One handler serves every request, so the only thing that tells a refresh response from a
     * load-more response is the isRefresh flag.
     */
    private TextHttpResponseHandler dataHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // With nothing listed, a failure swaps the list for the no-network layout, and tapping
            // it retries from offset 0. If rows are already shown they stay, and only a toast
            // appears.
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
            HttpDataModle modle = JsonManager.getHttpModle(MoneyTopupListActivity.this, responseString);
            // A non-success code counts as a failed load: the server's message is toasted and the
            // spinner closes with FAIL.
            if (modle.getCode() == QrCode.SUCCEED) {
                List<TopUpListModel> results = manager.getTopUpListByJson(modle.getBody());
                setDataToListView(results);
                setRefreshState(PullToRefreshLayout.SUCCEED);
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
                setRefreshState(PullToRefreshLayout.FAIL);
            }
            waitingDialog.dismiss();
        }
    };

    private void setDataToListView(final List<TopUpListModel> results) {
        // Nothing returned and nothing shown brings up the empty-content layout. The early return
        // leaves the adapter untouched, and onSuccess still closes the spinner afterwards.
        if ((results == null || results.size() == 0) && adapter.getList().size() == 0) {
            errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_MESSAGE_COMMON);
            return;
        }
        errorlayout.hideAllLayout();
        // An empty page after earlier rows marks the end of the records. The old rows stay, and
        // the toast says everything has been loaded.
        if (results == null || results.size() == 0) {
            ToastUtils.makeTextShort("已全部加载");
        }
        if (isRefresh) {
            // A refresh swaps in the new page at once, with no delay.
            adapter.setNewData(results);
        } else {
            // New rows are appended 550 ms later, unless a refresh has started since. Until this
            // runs, the load-more offset still counts only the old rows.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isRefresh) adapter.setLastData(results);
                }
            }, 550);
        }
    }
}
