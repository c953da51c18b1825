/*
 * Shows the "message" extra from the socket broadcast as a short toast, which is blank if the
 * extra is missing.
 */
package cn.talrator.merchant.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.talrator.merchant.utils.ToastUtils;

public class SocketReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String mesaage =intent.getStringExtra("message");
        ToastUtils.makeTextShort(mesaage);
    }
}
