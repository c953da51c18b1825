/*
 * Fetches the shop's basic info for the user-centre screen, parses it into UserCentreModle, and
 * gates features on whether the shop profile has been completed. isSubmitData reads the cached
 * Account. When the profile is not done, it prompts the user and can open SetStoreDataActivity.
 */
package cn.talrator.merchant.manager.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.talrator.merchant.activity.store.UserCentreModle;
import cn.talrator.merchant.activity.store.data.SetStoreDataActivity;
import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.model.Account;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.Preferences;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class UserCentrManager {

    Context context;

    public UserCentrManager(Context context) {
        this.context = context;
    }

    public void getStoreBaseInfoByNet(AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("session", Preferences.getPreferences().getSession());
        MyHttpClient.post(HttpApi.GET_STORE_BASE_INFO, params, handler);
    }

    /**
     * The model is returned on success, but null is returned when parsing throws, and the
     * exception is logged as text.
     */
    public UserCentreModle getUserCentreModleByJson(String json) {
        UserCentreModle modle = new UserCentreModle();

        try {
            modle = GsonUtil.fromJson(json, UserCentreModle.class);
        } catch (Exception e) {
            Logs.e("UserCentrManager", e.toString());
            modle = null;
        }
        return modle;
    }

    /**
     * Returns true only when a cached account exists and its dataStep equals 3. Otherwise it
     * returns false at once, without waiting for the user, and shows a dialog: the positive button
     * opens the profile form and the negative button just closes it. The context must be able to
     * host a dialog and start an activity.
     */
    public static boolean isSubmitData(final Context context) {

        boolean isSubmit = false;

        Account account = Preferences.getPreferences().getAccount();
        if (account != null && account.dataStep == 3) {
            isSubmit = true;
        } else {
            new AlertDialog.Builder(context)
                    .setTitle("提示").setMessage("还未完善店铺信息，部分功能不能使用")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("去完善", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(context, SetStoreDataActivity.class));
                        }
                    }).show();

        }

        return isSubmit;
    }
}
