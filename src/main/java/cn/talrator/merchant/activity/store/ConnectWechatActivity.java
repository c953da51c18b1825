/*
 * Lists the WeChat users linked to the store, along with the store's QR image, and lets the
 * merchant remove one. The initial load, a pull-to-refresh and a tap on the empty hint all fetch
 * through ConnectWechatManager.getWechatUser and share the same response handler, which finishes
 * the refresh and calls setdata. Deleting does not send the removed id. Instead it sends the ids
 * of every remaining user, and on success it drops the row locally at deletePosition without
 * reloading. waitingDialog must exist before any request starts, because both handlers dismiss it.
 */
package cn.talrator.merchant.activity.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.adapter.WechatUserAdapter;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.PhotoManager;
import cn.talrator.merchant.manager.store.ConnectWechatManager;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.model.WechatConnectModel;
import cn.talrator.merchant.myInterface.OnDeleteClickListener;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.WaitingDialog;
import cn.talrator.merchant.view.pullableview.PullToRefreshLayout;
import cn.talrator.merchant.view.pullableview.PullableListView1;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ConnectWechatActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    ImageView image_talrator_shops;
    PullableListView1 listview_wechat;
    PullToRefreshLayout RefreshLayout;
    WechatUserAdapter adapter;
    WaitingDialog waitingDialog;
    View layout_hint;
    /**
     * Records which row the pending update request removes; deleteHandler reads it when the
     * response arrives.
     */
    int deletePosition = 0;
    /**
     * Ensures the QR image is loaded only from the first successful response.
     */
    boolean isFirst = true;
    // refreshFinish: 0 = success, 1 = failure
    private TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            // Dismissal happens on every outcome because pull refreshes use this handler too, even
            // though they never show the dialog.
            waitingDialog.dismiss();
            RefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            HttpDataModle modle = JsonManager.getHttpModle(ConnectWechatActivity.this, s);
            // Only QrCode.SUCCEED counts as success; any other code shows the server's message and
            // marks the refresh as failed.
            if (modle.getCode() == QrCode.SUCCEED) {
                RefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                WechatConnectModel wechat = ConnectWechatManager.getWechatInfo(modle.getBody());
                setdata(wechat);
            } else {
                RefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                ToastUtils.makeTextShort(modle.getMessage());
            }
            waitingDialog.dismiss();
        }
    };
    private TextHttpResponseHandler deleteHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            waitingDialog.dismiss();
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            HttpDataModle modle = JsonManager.getHttpModle(ConnectWechatActivity.this, s);
            if (modle.getCode() == QrCode.SUCCEED) {
                // The list is not fetched again, so the local row removal is what keeps the screen
                // in step with the server.
                adapter.removeItem(deletePosition);
                ToastUtils.makeTextShort("删除成功");
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
            }
            waitingDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_wechat);
        initView();
        // Created after initView but before getData, which shows it and whose handlers dismiss it.
        waitingDialog = new WaitingDialog(this);
        getData();
    }

    private void initView() {
        ((TextView) get(R.id.title_name)).setText("关联微信");
        ((TextView) get(R.id.title_operator)).setText("关联本机微信");
        image_talrator_shops = (ImageView) get(R.id.image_talrator_shops);
        listview_wechat = (PullableListView1) get(R.id.listview_wechat);
        RefreshLayout = (PullToRefreshLayout) get(R.id.RefreshLayout);
        layout_hint = get(R.id.layout_hint);
        get(R.id.title_back).setOnClickListener(this);
        get(R.id.title_operator).setOnClickListener(this);
        layout_hint.setOnClickListener(this);
        RefreshLayout.setOnRefreshListener(this);
        adapter = new WechatUserAdapter(this);
        listview_wechat.setAdapter(adapter);
        adapter.setOnDeleteClickListener(new OnDeleteClickListener() {
            @Override
            public void onDeleteClick(int position) {
                showDeleteDialog(position);
            }
        });
    }

    private void showDeleteDialog(final int positon) {
        WechatConnectModel.MpWechatUserBean bean = (WechatConnectModel.MpWechatUserBean) adapter.getItem(positon);
        new AlertDialog.Builder(this).setTitle("删除").setMessage("确定删除" + bean.nickname + "吗?").setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saved just before sending so that deleteHandler can remove the matching row once
                // the server accepts the update.
                deletePosition = positon;
                ConnectWechatManager.updataWechatUser(getRemainingIds(positon), deleteHandler);
                waitingDialog.showNow();
            }
        }).setNegativeButton("取消", null).show();
    }

    // ids of all remaining users except the one at position
    private List<Integer> getRemainingIds(int position) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getList().size(); i++) {
            // For example, with ids [7, 9, 12] and position 1, the loop skips 9 and returns [7,
            // 12].
            if (i == position) continue;
            ids.add(Integer.valueOf(adapter.getList().get(i).id));
        }
        return ids;
    }

    private void getData() {
        ConnectWechatManager.getWechatUser(handler);
        waitingDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_operator:
                startActivity(new Intent(this, setLocalWechatActivity.class));
                break;
            // The empty hint doubles as a retry button and reloads with the waiting dialog.
            case R.id.layout_hint:
                getData();
                break;
        }

    }

    private void setdata(WechatConnectModel wechat) {
        // A body that cannot be parsed into a model shows the hint and leaves the current list
        // untouched.
        if (wechat == null) {
            layout_hint.setVisibility(View.VISIBLE);
            return;
        }
        // Later refreshes skip the QR image, so a changed QR is not picked up until the screen is
        // recreated.
        if (isFirst) {
            PhotoManager.displayImageByNet(wechat.qr, image_talrator_shops);
            isFirst = false;
        }
        if (wechat.mp_wechat_user == null || wechat.mp_wechat_user.size() == 0) {
            layout_hint.setVisibility(View.VISIBLE);
            // users listed by an earlier load are cleared too
            adapter.setNewData(new ArrayList<WechatConnectModel.MpWechatUserBean>());
            return;
        }
        layout_hint.setVisibility(View.GONE);
        adapter.setNewData(wechat.mp_wechat_user);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The waiting dialog is not shown here because the pull layout shows its own progress
        // until refreshFinish is called.
        ConnectWechatManager.getWechatUser(handler);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }
}
