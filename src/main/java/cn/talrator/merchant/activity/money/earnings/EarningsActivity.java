/*
 * Shows earnings totals and their lists for six tab-like TextViews. Each tab's result is kept in
 * tempMap after its first load. Selecting a tab goes through clickItem and setDataToView. A cached
 * result is shown straight away; otherwise the screen is cleared and getItemData sends
 * checkItem[position] to EarningsManager. Every request gets its own handler bound to the position
 * it was made for. Tapping a list row opens EarningInfoActivity for that row's date, but only for
 * the first two tabs.
 */
package cn.talrator.merchant.activity.money.earnings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.adapter.EaringsAdapter;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.EarningsManager;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.model.EarningsModel;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.ErrorLayout;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EarningsActivity extends BaseActivity implements View.OnClickListener {

    ErrorLayout errorLayout;
    ListView listView;
    EaringsAdapter adapter;
    /**
     * The six tab views in index order 0 to 5. Their position matches currentItem, the tempMap
     * keys and the checkItem index.
     */
    List<TextView> items;
    /**
     * The selected tab. Late responses compare their own position against it before drawing.
     */
    int currentItem = 0;
    /**
     * Cache of parsed results keyed by tab position. It only grows, so data shown for a tab is
     * never refreshed while this activity lives.
     */
    Map<Integer, EarningsModel> tempMap = new HashMap<>();
    WaitingDialog waitingDialog;
    EarningsManager manager;
    /**
     * Request values read from the itemCheck array, indexed by tab position. The array needs at
     * least six entries or getItemData fails for the last tabs.
     */
    String[] checkItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earnings);
        initView();
        setListener();
        setDataToView(currentItem);
    }

    private void initView() {
        ((TextView) get(R.id.title_name)).setText("收益统计");
        errorLayout = (ErrorLayout) get(R.id.errorLayout);
        listView = (ListView) get(R.id.listView);
        items = new ArrayList<>();
        items.add((TextView) get(R.id.item_account_0));
        items.add((TextView) get(R.id.item_account_1));
        items.add((TextView) get(R.id.item_account_2));
        items.add((TextView) get(R.id.item_account_3));
        items.add((TextView) get(R.id.item_account_4));
        items.add((TextView) get(R.id.item_account_5));
        checkItem = getResources().getStringArray(R.array.itemCheck);
        waitingDialog = new WaitingDialog(this);
        manager = new EarningsManager(this);
        adapter = new EaringsAdapter(this);
        listView.setAdapter(adapter);
    }

    private void setListener() {
        get(R.id.title_back).setOnClickListener(this);
        for (TextView textView : items) {
            textView.setOnClickListener(this);
        }
        errorLayout.setonErrorLayoutClicklistener(new ErrorLayout.onErrorLayoutClicklistener() {
            @Override
            public void onErrorClick() {
                getItemData(currentItem);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startInfoActivity(adapter.getItem(position).date);
            }
        });
    }

    /*设置界面数据*/
    private void setDataToView(int position) {
        // EarningsManager recolours the tabs to mark the one at position.
        manager.setTextColor(items, position);
        EarningsModel models = tempMap.get(position);
        if (models == null) {
            ((TextView) get(R.id.earnings_number)).setText(getString(R.string.count_hint_text, items.get(position).getText().toString(), "0.00"));
            adapter.clearList();
            getItemData(position);
        } else {
            setData(models);
        }
    }

    private void setData(EarningsModel models) {
        if (models != null) {
            ((TextView) get(R.id.earnings_number)).setText(getString(R.string.count_hint_text, items.get(currentItem).getText().toString(), models.price));
            if (models.list == null || models.list.size() == 0) {
                // An empty list clears the rows and shows the empty-state layout.
                adapter.clearList();
                errorLayout.setNoDataLayout(ErrorLayout.TYPE_NO_EARINGS_LIST);
            } else {
                errorLayout.hideAllLayout();
                adapter.setList(models.list);
            }
        }
    }

    private void getItemData(int position) {
        // The handler is made for this position, so a slow reply for one tab cannot be shown under
        // another.
        manager.getData(checkItem[position], dataHandler(position));
        // The dialog is shown after the request is sent. Every branch of the handler dismisses it.
        waitingDialog.showNow();
    }

    private TextHttpResponseHandler dataHandler(final int position) {
        return new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Failures are not cached, so tapping the error layout retries the request for
            // currentItem.
            errorLayout.showNetErrorLayout();
            waitingDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle httpModle = JsonManager.getHttpModle(EarningsActivity.this, responseString);
            if (httpModle.getCode() == QrCode.SUCCEED) {
                EarningsModel models = manager.getEaringsByJson(httpModle.getBody());
                if (models != null) {
                    // The result is stored under the tab it was asked for, and shown only while
                    // that tab is still selected.
                    tempMap.put(position, models);
                    if (position == currentItem) {
                        setData(models);
                    }
                } else {
                    // A reply that parses to null leaves nothing cached for this tab, so the next
                    // visit to it requests again.
                    errorLayout.setNoDataLayout(ErrorLayout.TYPE_NO_EARINGS_LIST);
                }
            } else {
                ToastUtils.makeTextShort(httpModle.getMessage());
                errorLayout.setNoDataLayout(ErrorLayout.TYPE_NO_EARINGS_LIST);
            }
            waitingDialog.dismiss();
        }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.item_account_0:
                clickItem(0);
                break;
            case R.id.item_account_1:
                clickItem(1);
                break;
            case R.id.item_account_2:
                clickItem(2);
                break;
            case R.id.item_account_3:
                clickItem(3);
                break;
            case R.id.item_account_4:
                clickItem(4);
                break;
            case R.id.item_account_5:
                clickItem(5);
                break;
        }
    }

    private void clickItem(int n) {
        currentItem = n;
        setDataToView(n);
    }

    private void startInfoActivity(String date) {
        // Only tabs 0 and 1 lead to the per-day detail screen. Rows on other tabs ignore clicks.
        if (currentItem == 0 || currentItem == 1) {
            Intent intent = new Intent(this, EarningInfoActivity.class);
            intent.putExtra("date", date);
            startActivity(intent);
        }
    }
}
