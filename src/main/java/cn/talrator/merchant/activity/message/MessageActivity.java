/*
 * Shows the system message list in a pull-to-refresh list and loads it page by page from the
 * network. A pull-down, the first load or a tap on the error layout requests from offset 0 and
 * replaces the adapter's rows. A pull-up requests from the current row count and appends. Both
 * paths share one response handler and the isRefresh flag, which getListForNet sets before each
 * request so the handler knows whether to replace or append and which refresh control to finish.
 */
package cn.talrator.merchant.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.adapter.MessageAdapter;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.message.MessageManager;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.model.MessageModel;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.ErrorLayout;
import cn.talrator.merchant.view.WaitingDialog;
import cn.talrator.merchant.view.pullableview.PullToRefreshLayout;
import cn.talrator.merchant.view.pullableview.PullableListView;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/*
 * 消息界面
 */
public class MessageActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private PullToRefreshLayout layout_refresh;
    private PullableListView listView;
    private ErrorLayout errorlayout;
    private MessageAdapter adapter;
    private WaitingDialog dialog;
    private MessageManager manager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        getListForNet(true);
    }

    private void initView() {
        layout_refresh = (PullToRefreshLayout) get(R.id.layout_refresh);
        listView = (PullableListView) get(R.id.listview_pull);
        errorlayout = (ErrorLayout) get(R.id.errorlayout);
        ((TextView)get(R.id.title_name)).setText("系统消息");
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
        dialog = new WaitingDialog(this);
        manager = new MessageManager(this);
        layout_refresh.setOnRefreshListener(this);
        get(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        errorlayout.setonErrorLayoutClicklistener(new ErrorLayout.onErrorLayoutClicklistener() {
            @Override
            public void onErrorClick() {
                getListForNet(true);
            }
        });
    }



    /**
     *  网络获取数据
     */
    private void getListForNet(boolean isrefresh){
        // Must be set before the request goes out, because the shared handler reads it when the
        // response arrives to choose replace versus append and refreshFinish versus
        // loadmoreFinish.
        isRefresh = isrefresh;
        if (isrefresh) {
            manager.getMessageListByNet(0, handler);
        }else{
            // The offset is the number of rows already shown, so with 20 rows loaded the next page
            // is requested starting at 20.
            manager.getMessageListByNet(adapter.getList().size(), handler);
        }
    }

    /**
     * One handler serves both refresh and load-more responses. As a field initialiser it is built
     * when the activity is constructed, before onCreate, so it exists when getListForNet first
     * passes it.
     */
    private TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // With nothing on screen, the full no-network layout replaces the list, and its retry
            // tap refetches from offset 0. With rows already shown, only a toast appears, so those
            // rows stay visible.
            if(adapter.getList().size() == 0){
                errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_NET);
            }else{
                ToastUtils.makeTextShort(R.string.net_fail);
            }
            dialog.dismiss();
            setRefreshState(PullToRefreshLayout.FAIL);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // A non-success code in the reply leaves the list untouched, shows the server's
            // message and marks the refresh control as failed.
            HttpDataModle modle = JsonManager.getHttpModle(MessageActivity.this, responseString);
            if(modle.getCode() == QrCode.SUCCEED){
                List<MessageModel> results = manager.getListByJson(modle.getBody());
                setDataToListView(results);
                setRefreshState(PullToRefreshLayout.SUCCEED);
            }else{
                ToastUtils.makeTextShort(modle.getMessage());
                setRefreshState(PullToRefreshLayout.FAIL);
            }
            dialog.dismiss();
        }
    };


    private void setDataToListView(final List<MessageModel> results) {
        // The error layout appears when the response is empty on a refresh or with an empty list.
        // An empty further page after rows exist just reports that everything is loaded.
        if ((results == null || results.size() == 0) && (isRefresh || adapter.getList().size() == 0)) {
            errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_MESSAGE_LIST);
        } else {
            errorlayout.hideAllLayout();
            if (results == null || results.size() == 0) {
                ToastUtils.makeTextShort("已全部加载");
            }
            if (isRefresh) {
                adapter.setNewData(results);
            } else {
                // Appended rows reach the adapter 550 ms later through a Handler on the current
                // thread's looper. The results parameter is final so the Runnable can capture it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setLastData(results);
                    }
                }, 550);
            }
        }
    }

    /**
     * Finishes whichever control started the request, the pull-down one for a refresh or the
     * pull-up one for a load-more, passing SUCCEED or FAIL.
     */
    private void setRefreshState(int refreshResult) {
        if (isRefresh) {
            layout_refresh.refreshFinish(refreshResult);
        } else {
            layout_refresh.loadmoreFinish(refreshResult);
        }
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getListForNet(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        getListForNet(false);
    }
}
