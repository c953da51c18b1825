/*
 * Callback for a dialog's confirm action, receiving the dialog and a string value.
 */
package cn.talrator.merchant.myInterface;

import android.content.DialogInterface;

/**
 * 点击确定
 */
public interface OnPositiveClickListener {
    void onPositiveClick(DialogInterface dialogInterface, String s);

}
