package cn.talrator.merchant.utils;

import android.content.DialogInterface;

public class DialogUtils {

    /**
     * Closes the dialog when isClose is true; false leaves it open, e.g. after a failed check.
     * The dialogs passed here have their own buttons, so nothing closes them on its own.
     */
    public static void disposeDialog(boolean isClose, DialogInterface dialog) {
        if (isClose) dialog.dismiss();
    }
}
