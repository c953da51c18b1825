/*
 * Looks up the installed app's versionCode through the context held by MyApp, logging the lookup
 * failure and returning 0 when the package manager cannot find the package.
 */
package cn.talrator.merchant.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.talrator.merchant.MyApp;

public class VersionUtils {

    /**
     * The installed app's versionCode, or 0 if the package cannot be read.
     */
    public static int getVersionCode() {
        Context context = MyApp.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logs.e("VersionUtils", e);
            return 0;
        }
    }
}
