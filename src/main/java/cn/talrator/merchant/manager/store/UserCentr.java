/*
 * Shows a password-entry dialog and hands the string the user confirms to a callback. The dialog
 * is shown first and its positive-click listener is attached afterwards. The entered text reaches
 * OnResultPasswordListener.OnResult, and nothing is reported if the user never confirms.
 */
package cn.talrator.merchant.manager.store;

import android.content.Context;
import android.content.DialogInterface;

import cn.talrator.merchant.myInterface.OnPositiveClickListener;
import cn.talrator.merchant.view.DialogImportPassword;

public class UserCentr {


    public static void showGetPassWordDialog(Context context,final OnResultPasswordListener listener) {
        DialogImportPassword dialogImportPassword = new DialogImportPassword(context);
        dialogImportPassword.show();
        dialogImportPassword.setOnPositiveClickListener(new OnPositiveClickListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog, String string) {
                listener.OnResult(string);
            }
        });
    }

    public interface OnResultPasswordListener {
        void OnResult(String password);
    }
}
