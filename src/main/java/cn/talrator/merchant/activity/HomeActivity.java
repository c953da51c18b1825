/*
 * Main screen that swaps order, goods and user-centre fragments in one container from a bottom
 * radio group. onCreate builds the three fragments, picks the first one from the stored account,
 * and only then attaches the tab listener; it also requests product categories into MyApp.sortList
 * and starts a version check. Switching hides the current fragment and shows or adds the next, so
 * fragments stay alive and keep their state. A static reference lets finishHomeActivity close the
 * screen from elsewhere, and scan results are relayed as a broadcast.
 */
package cn.talrator.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.goods.GoodsHomeFragment;
import cn.talrator.merchant.activity.order.OrderHomeFragment;
import cn.talrator.merchant.activity.order.OrderListDefaultFragment;
import cn.talrator.merchant.activity.store.UserCentreFragemnt;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.goods.GoodHomeManager;
import cn.talrator.merchant.manager.goods.GoodsSortManager;
import cn.talrator.merchant.manager.store.UserCentrManager;
import cn.talrator.merchant.model.Account;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.InputMethodUtils;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.WaitingDialog;

import com.dtr.zxing.activity.CaptureActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class HomeActivity extends BaseActivity {

    private RadioGroup group;


    private UserCentreFragemnt userFragment;

    private GoodsHomeFragment goodsFragment;

    private OrderHomeFragment orderFragment;

    private FragmentManager fm;
    private FragmentTransaction ft;

    private Fragment showFragment;

    /**
     * Stays true until a category response arrives; it becomes false only when a successful
     * response parses to a null or empty list, and a failed request leaves it unchanged.
     */
    public static boolean isHasSort = true;

    /**
     * 用于写回调的等待框
     */
    private WaitingDialog waitingDialog;

    /**
     * Set at the end of onCreate and read by finishHomeActivity.
     */
    public static HomeActivity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        waitingDialog = new WaitingDialog(this);
        initView();
        initData();
        // initData runs before setListener, so the setChecked calls it makes select a tab without
        // firing onCheckedChanged and its switchContent call.
        setListener();
        activity = this;

        //获取分类信息
        GoodHomeManager.getAllSortGoodsForNet(sortHandler);

        //版本检测
        getVersion();
    }

    /**
     * The listener is attached after the request is sent and both callbacks are empty, so the only
     * visible effect is the update dialog VersionCentre itself shows when a newer version exists.
     */
    private void getVersion() {
        VersionCentre versionCentre = new VersionCentre(this);
        versionCentre.getVersionInfo();
        versionCentre.setOnVersionListener(new VersionCentre.OnVersionListener() {
            @Override
            public void onSuccess(boolean hasNewVer) {

            }
            @Override
            public void onFailure() {

            }
        });
    }

    private void initData() {
        orderFragment = new OrderHomeFragment();
        goodsFragment = new GoodsHomeFragment();
        userFragment = new UserCentreFragemnt();
        fm = getSupportFragmentManager();

        Account account = Preferences.getPreferences().getAccount();
        // Accounts with service "52" (the 云洗衣 code in MyApp.storeTypeMap) get no grab-order tab; a
        // null account skips both this and the fragment choice below.
        if (account != null && account.service.equals("52")) {
            get(R.id.grab_order).setVisibility(View.GONE);
        }
        // dataStep 3 opens on orders; any other step opens on the user centre and checks its tab.
        if (account != null) {
            if (account.dataStep != 3) {
                showFragment = userFragment;
                fm = getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.add(R.id.fragment_laout, userFragment);
                ft.commit();

                ((RadioButton)get(R.id.me)).setChecked(true);
            } else {
                showFragment = orderFragment;

                fm = getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.add(R.id.fragment_laout, orderFragment);
                ft.commit();

                ((RadioButton)get(R.id.order)).setChecked(true);
            }
        }

    }

    private void initView() {
        group = (RadioGroup) get(R.id.homeGroup);
    }

    private void setListener() {
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.order:
                        // Order and grab-order tabs need UserCentrManager.isSubmitData; when it
                        // fails the check moves back to the user tab, which fires this listener
                        // again and switches to userFragment.
                        if (UserCentrManager.isSubmitData(HomeActivity.this)) {
                            switchContent(showFragment, orderFragment, ft, fm);
                        } else {
                            ((RadioButton)get(R.id.me)).setChecked(true);
                        }
                        break;
                    case R.id.grab_order:
                        if (UserCentrManager.isSubmitData(HomeActivity.this)) {
                            switchContent(showFragment, goodsFragment, ft, fm);
                        } else {
                            ((RadioButton)get(R.id.me)).setChecked(true);
                        }
                        break;
                    case R.id.me:
                        switchContent(showFragment, userFragment, ft, fm);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    //展示等待的dialog
    public void showWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(this);
        }
        waitingDialog.show();
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Uses the fm passed in with a fresh transaction; the ft argument is overwritten locally, so
     * the ft field is not updated. From is hidden rather than removed, and to is added on first
     * use and only shown afterwards. When from is null no transaction is committed and only
     * showFragment changes.
     */
    public void switchContent(Fragment from, Fragment to, FragmentTransaction ft, FragmentManager fm) {
        if (from != null) {
            ft = fm.beginTransaction();
            if (!to.isAdded()) {
                ft.hide(from).add(R.id.fragment_laout, to).commit();// 隐藏当前的fragment，添加下一个到Activity中
            } else {
                ft.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
        showFragment = to;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽事件
        boolean isFinish = false;

        // Back sends the task to the background instead of finishing, so this activity and its
        // fragments stay in memory.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            //返回真表示返回键被屏蔽掉
            isFinish = true;
        } else {
            isFinish = super.onKeyDown(keyCode, event);
        }
        return isFinish;
    }

    //关闭键盘
    public void closeInput() {
        // peekDecorView returns the decor view only if it already exists, so no view is created
        // just to close the keyboard.
        View view = getWindow().peekDecorView();
        InputMethodUtils.closeKeybord(view, HomeActivity.this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan started with REQUEST_CODE_CAPTURE is handled; the scanned text,
        // read from the extra named CaptureActivity.TAG, is rebroadcast with action
        // BROADCAST_ORDER_OK under the extra "code".
        if ((requestCode == OrderListDefaultFragment.REQUEST_CODE_CAPTURE) && (resultCode == RESULT_OK)) {
            Intent intent = new Intent();
            intent.putExtra("code", data.getStringExtra(CaptureActivity.TAG));
            intent.setAction(OrderListDefaultFragment.BROADCAST_ORDER_OK);
            sendBroadcast(intent);

        }
    }

    //获取所有分类
    private static TextHttpResponseHandler sortHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtils.makeTextShort("获取分类信息失败");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Static, so it parses with the application context from MyApp rather than holding
            // this activity; a success code replaces MyApp.sortList wholesale, any other code
            // shows the server message.
            HttpDataModle modle = JsonManager.getHttpModle(MyApp.getContext(), responseString);
            if (modle.getCode() == QrCode.SUCCEED) {
                MyApp.sortList = GoodsSortManager.getGoodsSortByJson(modle.getBody());
                isHasSort = MyApp.sortList != null && MyApp.sortList.size() > 0;
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
            }

        }
    };

    /**
     * Finishes the last instance created, skipping it when absent or already finishing.
     */
    public static void finishHomeActivity() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
