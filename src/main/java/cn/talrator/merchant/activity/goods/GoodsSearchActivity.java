/*
 * Searches goods by the typed name and shows the results in a pull-to-refresh list that pages in
 * more rows on load-more. The search button and the keyboard's search key both store the trimmed
 * text in name, call search(true) and show the waiting dialog. Pull-to-refresh calls search(true)
 * and load-more calls search(false), reusing the stored name. Every request shares one response
 * handler. The isRefresh flag set in search tells that handler whether to replace or append rows
 * and whether to call refreshFinish or loadmoreFinish.
 */
package cn.talrator.merchant.activity.goods;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.adapter.GoodsListAdapter;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.goods.GoodsSearchManager;
import cn.talrator.merchant.model.GoodsInfo;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.InputMethodUtils;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.ErrorLayout;
import cn.talrator.merchant.view.WaitingDialog;
import cn.talrator.merchant.view.pullableview.PullToRefreshLayout;
import cn.talrator.merchant.view.pullableview.PullableListView;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品搜索页
 */
public class GoodsSearchActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Last submitted query, empty until the first search. Refresh and load-more reuse it, so text
     * edited but not submitted is ignored until the user searches again.
     */
    String name = "";
    EditText edit_title_search;
    PullToRefreshLayout RefreshLayout;
    PullableListView listview_search;
    ErrorLayout error_layout;

    GoodsSearchManager manager;

    private GoodsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_search);
        initView();
        setListener();
        // The blank footer is added before setAdapter, the order older ListView versions require
        // for footers.
        listview_search.addFooterView(View.inflate(this, R.layout.layout_blank, null));
        adapter = new GoodsListAdapter(GoodsSearchActivity.this);
        listview_search.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodUtils.closeKeybord(edit_title_search, GoodsSearchActivity.this);
    }

    private void setListener() {
        get(R.id.title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 返回
                finish();
            }
        });
        get(R.id.title_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 搜索
                name = edit_title_search.getText().toString().trim();
                // The request runs asynchronously, so the dialog shown after it stays up until
                // either handler callback dismisses it.
                search(true);
                InputMethodUtils.closeKeybord(edit_title_search, GoodsSearchActivity.this);
                dialog.show();
            }
        });
        RefreshLayout.setOnRefreshListener(this);


        edit_title_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed by returning true; other editor actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { //判断是否是“SEARCH”键
                    // 搜索
                    name = edit_title_search.getText().toString().trim();
                    search(true);
                    InputMethodUtils.closeKeybord(edit_title_search, GoodsSearchActivity.this);
                    dialog.show();
                    return true;
                }
                return false;
            }
        });
    }

    private void initView() {
        edit_title_search = (EditText) get(R.id.edit_title_search);
        RefreshLayout = (PullToRefreshLayout) get(R.id.RefreshLayout);
        listview_search = (PullableListView) get(R.id.listview_search);
        error_layout = (ErrorLayout) get(R.id.error_layout);

        manager = new GoodsSearchManager(this);
        // Both objects are created here, before setListener runs, so any click already finds them
        // in place.
        dialog = new WaitingDialog(this);
    }

    /**
     * @param isrefresh 是否是刷新
     */
    private void search(boolean isrefresh) {
        // The flag outlives the call because the handler reads it later to decide how to apply the
        // response. With overlapping requests, it reflects whichever search ran last.
        isRefresh = isrefresh;
        if (isRefresh) {
            manager.getGoodsList(0, name, handler);
        } else {
            // The offset is the number of rows already loaded, e.g. 20 rows shown means the next
            // page starts at 20.
            manager.getGoodsList(adapter.getList().size(), name, handler);
        }
    }

    /**
     * One handler serves refresh and load-more alike and relies on isRefresh to tell them apart.
     */
    private TextHttpResponseHandler handler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            // The no-network layout is shown even when rows from an earlier page are already
            // listed.
            error_layout.setNoDataLayout(ErrorLayout.TYPE_NO_NET);
            dialog.dismiss();
            setRefreshState(PullToRefreshLayout.FAIL);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(GoodsSearchActivity.this, responseString);
            // Only the success code parses the body; any other code shows the server message and
            // marks the pull as failed.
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
    };


    /**
     * Ends whichever gesture started the request, so the matching refresh or load-more indicator
     * stops.
     */
    private void setRefreshState(int refreshResult) {
        if (isRefresh) {
            RefreshLayout.refreshFinish(refreshResult);
        } else {
            RefreshLayout.loadmoreFinish(refreshResult);
        }
    }

    private WaitingDialog dialog;// 加载提示框

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        search(true);
    }


    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        search(false);

    }

    private void setDataToListView(final List<GoodsInfo> results) {
        // A refresh replaces the rows, so an empty one clears them and shows the no-data view.
        if (isRefresh && (results == null || results.size() == 0)) {
            adapter.setNewData(new ArrayList<GoodsInfo>());
        }
        // The no-data layout appears only when nothing came back and no rows remain. A load-more
        // returning nothing with 20 rows shown instead keeps the rows and shows the "all loaded"
        // toast.
        if ((results == null || results.size() == 0) && adapter.getList().size() == 0) {
            error_layout.setNoDataLayout(ErrorLayout.TYPE_NO_GOODS_LIST);
        } else {
            error_layout.hideAllLayout();
            if (results == null || results.size() == 0) {
                ToastUtils.makeTextShort("已全部加载");
            }
            if (isRefresh) {
                // A refresh with results replaces all rows at once.
                adapter.setNewData(results);
            } else {
                // Appended rows are posted 550 ms later, after setRefreshState has already ended
                // the load-more indicator.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setLastData(results);
                    }
                }, 550);
            }
        }
    }
}
