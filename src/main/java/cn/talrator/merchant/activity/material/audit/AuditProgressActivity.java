/*
 * Screen showing how far the shop audit has got, refreshed from the server each time it resumes.
 * onResume requests the audit step, and handler parses the reply into an AuditStepModle.
 * disposeView maps that reply to one of three states, whose layouts setVisibilityByStep toggles.
 * The waiting and failed states lead back to AuditDataActivity in edit mode; the approved state
 * leads to HomeActivity and records dataStep 2 in the stored account. dialog and manager are
 * created in onCreate, which Android runs before onResume uses them.
 */
package cn.talrator.merchant.activity.material.audit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.activity.material.AuditStepModle;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.material.MaterialManager;
import cn.talrator.merchant.model.Account;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class AuditProgressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts at 0, which equals STEP_WAIT, so the first setVisibilityByStep call in IniteDta shows
     * the waiting layouts before any reply arrives.
     */
    private int step; // 当前审核步骤
    private final int STEP_WAIT = 0; // 提交资料 ，等待审核
    private final int STEP_FAIL = 1; // 提审失败
    private final int STEP_OK = 2; // 认证通过
    private TextView text_audit_fail;
    private Preferences preferences;
    private Account account;
    private WaitingDialog dialog;
    private MaterialManager manager;

    /**
     * Closes the waiting dialog opened in onResume on both success and failure.
     */
    private TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            dialog.dismiss();
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            HttpDataModle modle = JsonManager.getHttpModle(AuditProgressActivity.this, s);
            if (modle.getCode() == QrCode.SUCCEED) {
                AuditStepModle stepModle = manager.getAuditStep(modle.getBody());
                disposeView(stepModle);
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
            }
            dialog.dismiss();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_process);
        initView();
        IniteDta();
        dialog = new WaitingDialog(this);
        manager = new MaterialManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from AuditDataActivity after an edit fetches the step
        // again.
        manager.getAuditStep(handler);
        dialog.show();
    }

    private void initView() {
        ((TextView) get(R.id.title_name)).setText("审批流程");
        text_audit_fail = (TextView) get(R.id.text_audit_fail);
        get(R.id.im_audit_wait).setOnClickListener(this);
        get(R.id.im_audit_fail).setOnClickListener(this);
        get(R.id.im_audit_ok).setOnClickListener(this);
    }

    /**
     * Runs before dialog and manager are created in onCreate; it only touches views and
     * preferences.
     */
    private void IniteDta() {
        setVisibilityByStep(step);
        preferences = Preferences.getPreferences();
        // account is read once here and written back in disposeView when the audit passes.
        account = preferences.getAccount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_audit_wait:
                startAuditDataActivity();
                break;
            case R.id.im_audit_fail:
                startAuditDataActivity();
                break;
            case R.id.im_audit_ok:
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Both the waiting and failed states reopen the form with isEdit true, so it loads the saved
     * data instead of asking for a type.
     */
    private void startAuditDataActivity() {
        Intent intent = new Intent(this, AuditDataActivity.class);
        intent.putExtra("isEdit", true);
        startActivity(intent);
    }

    private void disposeView(AuditStepModle stepModle) {
        // step 0 means waiting whatever the status; otherwise status 0 means failed and any other
        // status means approved. For example, step 1 with status 0 shows the failure layouts and
        // info text, while step 1 with status 1 shows the approved layouts and stores dataStep 2.
        if (stepModle.step == 0) {
            step = STEP_WAIT;
            setVisibilityByStep(step);
        } else if (stepModle.status == 0) {
            step = STEP_FAIL;
            setVisibilityByStep(step);
            text_audit_fail.setText(stepModle.info);
        } else {
            step = STEP_OK;
            setVisibilityByStep(step);
            account.dataStep = 2;
            preferences.setAccount(account);
        }
    }


    /**
     * Each state shows its own pair of audit and view layouts and hides the other four; an unknown
     * value changes nothing.
     */
    private void setVisibilityByStep(int step) {
        switch (step) {
            case STEP_WAIT:
                get(R.id.laout_audit_wait).setVisibility(View.VISIBLE);
                get(R.id.laout_audit_fail).setVisibility(View.GONE);
                get(R.id.laout_audit_ok).setVisibility(View.GONE);

                get(R.id.laout_view_wait).setVisibility(View.VISIBLE);
                get(R.id.laout_view_fail).setVisibility(View.GONE);
                get(R.id.laout_view_ok).setVisibility(View.GONE);
                break;
            case STEP_FAIL:
                get(R.id.laout_audit_wait).setVisibility(View.GONE);
                get(R.id.laout_audit_fail).setVisibility(View.VISIBLE);
                get(R.id.laout_audit_ok).setVisibility(View.GONE);

                get(R.id.laout_view_wait).setVisibility(View.GONE);
                get(R.id.laout_view_fail).setVisibility(View.VISIBLE);
                get(R.id.laout_view_ok).setVisibility(View.GONE);
                break;
            case STEP_OK:
                get(R.id.laout_audit_wait).setVisibility(View.GONE);
                get(R.id.laout_audit_fail).setVisibility(View.GONE);
                get(R.id.laout_audit_ok).setVisibility(View.VISIBLE);

                get(R.id.laout_view_wait).setVisibility(View.GONE);
                get(R.id.laout_view_fail).setVisibility(View.GONE);
                get(R.id.laout_view_ok).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
