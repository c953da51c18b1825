package cn.talrator.merchant.jpush;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.talrator.merchant.utils.NetworkUtils;

public class JpushUtil {

    /**
     * The device id sent with login and registration. Where the system refuses it (no
     * permission, newer Android) or has none, defaultImei is returned.
     */
    public static String getImei(Context context, String defaultImei) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null || imei.length() == 0 ? defaultImei : imei;
        } catch (Exception e) {
            return defaultImei;
        }
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
