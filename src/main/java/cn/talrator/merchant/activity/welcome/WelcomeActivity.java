package cn.talrator.merchant.activity.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.talrator.merchant.activity.login.LoginActivity;
import cn.talrator.merchant.manager.welcome.WelcomeManager;
import cn.talrator.merchant.utils.Preferences;

/**
 * The launcher. The first start shows the guide; later starts go to the screen of the stored
 * account's step, or to login when nobody is logged in.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences preferences = Preferences.getPreferences();
        if (preferences.getOpenTime()) {
            startActivity(new Intent(this, GuideActivity.class));
        } else if (preferences.getIsLogin() && preferences.getAccount() != null) {
            startActivity(WelcomeManager.startActivityByStep(this, new Intent()));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
