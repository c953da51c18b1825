/*
 * A settings screen that shows the account name and offers a version check and a logout menu. The
 * account name comes from the stored Preferences when an account is present. The version check
 * creates a VersionCentre, starts getVersionInfo and reacts through its listener. The logout menu
 * offers two options from R.array.quit, and both close this screen together with HomeActivity.
 */
package cn.talrator.merchant.activity.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.activity.VersionCentre;
import cn.talrator.merchant.activity.login.LoginActivity;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.ToastUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    TextView text_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        ((TextView) get(R.id.title_name)).setText("设置");
        text_version = (TextView) get(R.id.text_version);
        // Without a stored account, the account field keeps its text from the layout.
        if (Preferences.getPreferences().getAccount() != null) {
            ((TextView) get(R.id.text_zhanghao)).setText(Preferences.getPreferences().getAccountName());
        }
        get(R.id.title_back).setOnClickListener(this);
        get(R.id._im_logout).setOnClickListener(this);
        get(R.id.im_about_us).setOnClickListener(this);
        get(R.id.im_version).setOnClickListener(this);
        get(R.id.im_contact_us).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only back, version and logout have cases here; the about-us and contact-us listeners
        // fall through with no action.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.im_version:
                getVersion();
                break;
            case R.id._im_logout:
                showLogoutDialog();
                break;
        }
    }

    private void getVersion() {
        VersionCentre versionCentre = new VersionCentre(this);
        versionCentre.getVersionInfo();
        versionCentre.setOnVersionListener(new VersionCentre.OnVersionListener() {
            @Override
            public void onSuccess(boolean hasNewVer) {
                // Only the up-to-date case gives a toast; when a newer version exists, nothing is
                // shown from this listener.
                if (!hasNewVer) ToastUtils.makeTextLong("已经是最新版本");
            }

            @Override
            public void onFailure() {
                ToastUtils.makeTextLong("网络开小差咯，请检查网络后点击刷新");
            }
        });
    }

    private void showLogoutDialog() {
        new AlertDialog.Builder(this).setItems(R.array.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Option 0 opens LoginActivity before finishing this screen and the home
                    // screen, so the login screen is left on top.
                    case 0:
                        startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                        finish();
                        HomeActivity.finishHomeActivity();
                        break;
                    // Option 1 finishes this screen and the home screen without starting another
                    // one.
                    case 1:
                        finish();
                        HomeActivity.finishHomeActivity();
                        break;
                }
            }
        }).show();
    }
}
