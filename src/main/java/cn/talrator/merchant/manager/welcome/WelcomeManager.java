/*
 * Chooses the first screen after startup from the saved account's data supplement step, reusing
 * the caller's Intent.
 */
package cn.talrator.merchant.manager.welcome;

import android.content.Context;
import android.content.Intent;

import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.activity.material.audit.AuditDataActivity;
import cn.talrator.merchant.activity.material.audit.AuditProgressActivity;
import cn.talrator.merchant.model.Account;
import cn.talrator.merchant.utils.Preferences;

public class WelcomeManager {

    /**
     * Step 0 and any unlisted value open AuditDataActivity, step 1 opens AuditProgressActivity,
     * and steps 2 and 3 open HomeActivity. For example, a dataStep of 5 falls to the default and
     * opens AuditDataActivity. The Intent returned is the one passed in, with only its target
     * class set.
     */
    public static Intent startActivityByStep(Context context, Intent intent) {
        // 根据账号的资料补充步骤选择要打开的页面
        Account account = Preferences.getPreferences().getAccount();
        switch (account.dataStep) {
            case 0:
                return intent.setClass(context, AuditDataActivity.class);
            case 1:
                return intent.setClass(context, AuditProgressActivity.class);
            case 2:
                return intent.setClass(context, HomeActivity.class);
            case 3:
                return intent.setClass(context, HomeActivity.class);
            default:
                return intent.setClass(context, AuditDataActivity.class);
        }
    }
}
