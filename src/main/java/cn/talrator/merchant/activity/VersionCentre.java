/*
 * Asks the server for version information and turns the reply into listener callbacks, showing an
 * update dialog when a newer version is flagged. getVersionInfo starts the request through
 * VersionManager; the handler field parses the response with JsonManager and VersionManager. The
 * listener is optional and read only when a reply arrives, so it may be set after getVersionInfo
 * is called.
 */
package cn.talrator.merchant.activity;

import android.content.Context;

import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.version.VersionManager;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.model.VersionInfo;
import cn.talrator.merchant.view.DialogVersionUpdata;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class VersionCentre {
    private Context context;

    public VersionCentre(Context context) {
        this.context = context;
    }

    /**
     * May stay null; every callback site checks it first.
     */
    private OnVersionListener mOnVersionListener;

    public void setOnVersionListener(OnVersionListener onVersionListener) {
        mOnVersionListener = onVersionListener;
    }

    public interface OnVersionListener {
        void onSuccess(boolean hasNewVer);

        void onFailure();
    }

    public void getVersionInfo() {
        VersionManager.getVersionInfoForNet(handler);
    }

    private void showVersionDialog(VersionInfo info) {
        DialogVersionUpdata dialogVersionUpdata = new DialogVersionUpdata(context, info);
        dialogVersionUpdata.show();
    }

    /**
     * Transport failures, a non-success code and a body that parses to null all end in onFailure;
     * a parsed VersionInfo ends in onSuccess.
     */
    private TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (mOnVersionListener != null) {
                mOnVersionListener.onFailure();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(context, responseString);
            if (modle.getCode() == QrCode.SUCCEED) {
                VersionInfo info = VersionManager.getVersionInfoByJson(modle.getBody());
                if (info != null) {
                    // Any non-zero is_update counts as a new version, e.g. 1 or 2 gives true and 0
                    // gives false.
                    boolean hasNew = info.is_update == 0 ? false : true;
                    if (hasNew) {
                        if (mOnVersionListener != null) {
                            // The listener hears about the new version before the dialog is
                            // created and shown with this object's context.
                            mOnVersionListener.onSuccess(true);
                        }
                        showVersionDialog(info);
                    } else {
                        if (mOnVersionListener != null) {
                            mOnVersionListener.onSuccess(false);
                        }
                    }
                } else {
                    if (mOnVersionListener != null) {
                        mOnVersionListener.onFailure();
                    }
                }
            } else {
                if (mOnVersionListener != null) {
                    mOnVersionListener.onFailure();
                }
            }
        }
    };

}
