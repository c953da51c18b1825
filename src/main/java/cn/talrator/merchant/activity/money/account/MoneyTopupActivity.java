/*
 * Tops up the balance through WeChat Pay. Submitting checks that the amount is at least 1, then
 * asks PayManager for WeChat pay parameters; payHadler passes them to PayManager.sendPay. The end
 * of the payment arrives as a local "WECHAT_PAY" broadcast, which opens the result screen with the
 * amount still in the field and closes this screen. The submit button stays disabled while the
 * order request is running.
 */
package cn.talrator.merchant.activity.money.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.money.MoneyManager;
import cn.talrator.merchant.manager.wechat.PayManager;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.model.WechatPayModel;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class MoneyTopupActivity extends BaseActivity implements View.OnClickListener {
    private TextView submit_topup;
    private BroadcastReceiver getCodeReceiver;
    /**
     * Shown while the pay parameters are being fetched; both payHadler callbacks dismiss it.
     */
    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_topup);

        waitingDialog =new WaitingDialog(this);
        initView();
        bindReceiver();
    }

    private void initView() {
        submit_topup = (TextView) get(R.id.submit_topup);

        ((TextView) get(R.id.title_name)).setText("充值");

        //返回键
        get(R.id.title_back).setOnClickListener(this);

        //提交按钮
        submit_topup.setOnClickListener(this);

        //选择类型
        get(R.id.im_account_type).setOnClickListener(this);
    }

    private void bindReceiver() {

        //绑定接收器
        getCodeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //收到微信支付广播后跳转到结果页
                MoneyManager.startMoneyResult(MoneyTopupActivity.this, true, "微信账号", "",
                        ((EditText)get(R.id.edit_money_number)).getText().toString().trim());
                finish();

            }
        };

        //注册过滤器
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this action reach the receiver; it must match the action used when
        // the payment ends.
        intentFilter.addAction("WECHAT_PAY");
        LocalBroadcastManager.getInstance(this).registerReceiver(getCodeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver so it no longer fires for this closed screen.
        if(getCodeReceiver!=null) LocalBroadcastManager.getInstance(this).unregisterReceiver(getCodeReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.im_account_type://选择类型
                // The type control only shows a notice; WeChat is the only top-up path here.
                ToastUtils.makeTextShort("暂时只支持微信充值");
                break;
            case R.id.submit_topup://提交充值
                String price = ((EditText) get(R.id.edit_money_number)).getText().toString().trim();
                // An empty amount or one below 1 is rejected; for example, "0.5" gives 0.5 < 1 and
                // stops here, while "1" goes on.
                if(StringUtils.isEmpty(price)||StringUtils.toDouble(price)<1){
                    ToastUtils.makeTextLong("充值金额不能小于1元");
                    return;
                }

                PayManager payManager =new PayManager(this);

                payManager.getWXPayParameters(price, 1, payHadler);
                waitingDialog.show();
                ToastUtils.makeTextLong("获取订单中...");
                // Disabled so a second tap cannot request another order; payHadler enables it
                // again in both callbacks.
                submit_topup.setEnabled(false);
                break;
        }
    }

    private TextHttpResponseHandler payHadler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            waitingDialog.dismiss();
            submit_topup.setEnabled(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(MoneyTopupActivity.this, responseString);

            if(modle.getCode()==QrCode.SUCCEED){
                WechatPayModel payModel= PayManager.getWechatPayModelByJson(modle.getBody());

                // A missing model or missing data means there is nothing to pay, so only a short
                // toast appears.
                if(payModel==null||payModel.data==null)
                    ToastUtils.makeTextShort("空");
                else {

                    // Hands the parameters to WeChat; the outcome returns through the WECHAT_PAY
                    // broadcast, not this handler.
                    PayManager.sendPay(MoneyTopupActivity.this, payModel);
                }

            }else
                ToastUtils.makeTextShort(modle.getMessage());

            waitingDialog.dismiss();
            // Enabled again whatever the server answered, so the user can submit once more.
            submit_topup.setEnabled(true);
        }
    };
}
