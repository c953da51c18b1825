/*
 * Lets the user search goods by keyword, check several in a grid and submit them in one request.
 * Searching, pull-to-refresh and load-more all fetch a page through
 * AddGoodsManager.getGoodsListByName with the shared list handler and differ only by offset. Each
 * sets the isRefresh flag before it sends, and the handler reads that flag to choose between
 * replacing and appending rows and to finish the matching indicator. The name field keeps the last
 * keyword for later pages, the adapter holds the checked state, and submitHandler empties the grid
 * and sends a goods-change broadcast once an insert succeeds.
 */
package cn.talrator.merchant.activity.goods;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.adapter.GoodsAddBatchGridAdapter;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.goods.AddGoodsManager;
import cn.talrator.merchant.manager.goods.GoodHomeManager;
import cn.talrator.merchant.model.GoodsInfoSearch;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.InputMethodUtils;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.ErrorLayout;
import cn.talrator.merchant.view.WaitingDialog;
import cn.talrator.merchant.view.pullableview.PullToRefreshLayout;
import cn.talrator.merchant.view.pullableview.PullableGridView;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 批量增加商品
 */
public class AddGoodsBatchActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    private PullableGridView gridView;
    private GoodsAddBatchGridAdapter adapter;
    private EditText edit_search;
    private TextView submit_add;
    private TextView text_number;
    private ErrorLayout errorlayout;
    /**
     * Waiting dialog shown on a keyboard search; the list handler dismisses it after both success
     * and failure.
     */
    private WaitingDialog dialog;
    private PullToRefreshLayout RefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_goods_batch);
        initView();
        setListener();
        dialog = new WaitingDialog(this);
        InputMethodUtils.openKeybord(this.edit_search.getContext());


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard opened in onCreate when the screen is paused.
        InputMethodUtils.closeKeybord(edit_search, this);
    }

    private void initView() {
        errorlayout = (ErrorLayout) get(R.id.error_layout);
        RefreshLayout = (PullToRefreshLayout) get(R.id.RefreshLayout);
        gridView = (PullableGridView) get(R.id.gridView_addgoods);

        edit_search = (EditText) get(R.id.edit_title_search);
        text_number = (TextView) get(R.id.text_number);
        submit_add = (TextView) get(R.id.submit_add);
        adapter = new GoodsAddBatchGridAdapter(this);
        gridView.setAdapter(adapter);

    }

    private void setListener() {
        RefreshLayout.setOnRefreshListener(this);
        get(R.id.title_back).setOnClickListener(new View.OnClickListener() {  //左上角返回
            @Override
            public void onClick(View v) {
                AddGoodsBatchActivity.this.finish();
            }
        });
        get(R.id.title_search).setOnClickListener(new View.OnClickListener() {  //搜索
            @Override
            public void onClick(View v) {
                getGoodsList(true);
            }
        });
        submit_add.setOnClickListener(new View.OnClickListener() { //提交
            @Override
            public void onClick(View v) {
                // The check count only decides whether to send; the adapter's whole list goes to
                // insertGoods, not just the checked rows.
                if (adapter.getChecknNumber() == 0) {
                    ToastUtils.makeTextShort("还未选择添加的商品");
                } else {
                    AddGoodsManager.insertGoods(adapter.getList(), submitHandler);
                }

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //选中状态的改变
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The counter label is rebuilt from the adapter after each click, so three checked
                // items show "3".
                adapter.checkItem(position);
                text_number.setText(adapter.getChecknNumber() + "");
            }
        });
        errorlayout.setonErrorLayoutClicklistener(new ErrorLayout.onErrorLayoutClicklistener() { //加载要的错误点击刷新
            @Override
            public void onErrorClick() {
                getGoodsList(true);
            }
        });
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() { //软键盘回车搜索

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is consumed by returning true; any other action returns
                // false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getGoodsList(true);
                    InputMethodUtils.closeKeybord(edit_search, AddGoodsBatchActivity.this);
                    // A blank keyword sends nothing, so there is no answer to close the dialog.
                    if (!StringUtils.isEmpty(name)) {
                        dialog.show();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Last searched keyword, reused by onRefresh and onLoadMore; a successful submit clears it, so
     * a later pull sends an empty keyword.
     */
    String name = "";

    private void getGoodsList(boolean isrefresh) {
        // Trimming makes a keyword of only spaces empty, so no request is sent; name is still
        // overwritten with that empty value.
        name = edit_search.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            ToastUtils.makeTextShort("还没有填写搜索关键字");
            return;
        }
        // Set before the request so the handler replaces the rows instead of appending them.
        this.isRefresh = isrefresh;
        // Offset 0 asks for results from the first item onward.
        AddGoodsManager.getGoodsListByName(0, name, handler);
        InputMethodUtils.closeKeybord(edit_search, this);
    }

    @Override
    public void onClick(View v) {
        v.getId();

    }

    /**
     * 根据关键字获取商品返回
     */
    private TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            HttpDataModle httpModle = JsonManager.getHttpModle(AddGoodsBatchActivity.this, s);
            // The reply is unwrapped into a code, body and message, and only QrCode.SUCCEED yields
            // rows.
            if (httpModle.getCode() == QrCode.SUCCEED) {
                List<GoodsInfoSearch> results = AddGoodsManager.getGoodsListByJson(httpModle.getBody());
                setDataToListView(results);
                // Finishes whichever indicator isRefresh points to: refresh or load-more.
                setRefreshState(PullToRefreshLayout.SUCCEED);
            } else {
                ToastUtils.makeTextShort(httpModle.getMessage());
                setRefreshState(PullToRefreshLayout.FAIL);
            }
            // Called on both branches, whether or not the dialog was shown.
            dialog.dismiss();
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            // The no-network page's click listener calls getGoodsList(true) again.
            errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_NET);
            dialog.dismiss();
            setRefreshState(PullToRefreshLayout.FAIL);
        }
    };
    /**
     * 提交添加商品返回
     */
    private  TextHttpResponseHandler submitHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            HttpDataModle httpModle = JsonManager.getHttpModle(AddGoodsBatchActivity.this, s);
            if (httpModle.getCode() == QrCode.SUCCEED) {
                // Read before the grid is emptied so the toast reports the submitted count, e.g. 5
                // gives "添加成功5个商品".
                int number = adapter.getChecknNumber();
                adapter.setNewData(new ArrayList<GoodsInfoSearch>());
                ToastUtils.makeTextShort("添加成功" + number + "个商品");
                text_number.setText("0");
                name="";
                // Tells other goods screens through GoodHomeManager that the goods list changed.
                GoodHomeManager.sendBroadcastToGoodsChange(AddGoodsBatchActivity.this, "0");
            } else if (httpModle.getCode() == 2) {
                ToastUtils.makeTextShort(httpModle.getMessage());
            }else{
                ToastUtils.makeTextShort(httpModle.getMessage());
            }
        }
        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            // On a transport failure the grid and its checks stay as they were, so submitting
            // again resends the same list.
            ToastUtils.makeTextShort(R.string.net_fail);
        }
    };

    private void setDataToListView(List<GoodsInfoSearch> results) {
        // A refresh replaces the rows, so an empty one clears them and shows the no-data page.
        if (isRefresh && (results == null || results.size() == 0)) {
            // Without this, an empty refresh would leave the old rows and the no-data check below
            // would not fire.
            adapter.setNewData(new ArrayList<GoodsInfoSearch>());
        }
        // The no-data page appears only when nothing came back and the grid is also empty. After a
        // load-more, an empty page keeps the shown rows visible.
        if ((results == null || results.size() == 0) && adapter.getList().size() == 0) {
            //返回数据为空
            errorlayout.setNoDataLayout(ErrorLayout.TYPE_NO_GOODS_BATCH_ADD);
            return;
        } else {
            // Any error page left over from an earlier failure is hidden once there are rows to
            // show.
            errorlayout.hideAllLayout();
        }
        // An empty result with rows still shown means paging reached the end.
        if (results == null || results.size() == 0) {
            // Falls through to setNewData or setLastData with the empty result, so the grid keeps
            // its rows after a load-more.
            ToastUtils.makeTextShort("已全部加载");
        }
        // setNewData replaces all rows, while setLastData adds the page after the rows already
        // shown.
        if (isRefresh) { //刷新操作直接显示
            adapter.setNewData(results);
        } else { //拼接数据 显示
            adapter.setLastData(results);
        }
    }

    //************************************************************刷新与加载
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isRefresh = true;
        // Repeats the last keyword from offset 0 without reading the search box again.
        AddGoodsManager.getGoodsListByName(0, name, handler);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isRefresh = false;
        // The next page starts at the current row count; with 20 rows shown, the request asks from
        // offset 20.
        AddGoodsManager.getGoodsListByName(adapter.getList().size(), name, handler);
    }

    /**
     *
     * @param refreshResult 刷新或者加载结果
     *                      0 成功;
     *                      1 失败*/
    private void setRefreshState(int refreshResult) {
        // The same flag the request set decides whether the refresh header or the load-more footer
        // is finished.
        if (isRefresh) {
            RefreshLayout.refreshFinish(refreshResult);
        } else {
            RefreshLayout.loadmoreFinish(refreshResult);
        }

    }
}
