/*
 * A version-update prompt that shows the new version's notes, with "later" and "now" buttons.
 * info.force decides how it can be closed. When force is 1, back and outside taps cannot cancel
 * it, and "later" only shows a toast. When force is 0, "later" just dismisses it. "Now" dismisses
 * the prompt and hands the same context and info to UpdataVersionManager to show its download
 * dialog.
 */
package cn.talrator.merchant.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.manager.version.UpdataVersionManager;
import cn.talrator.merchant.model.VersionInfo;
import cn.talrator.merchant.utils.ToastUtils;

public class DialogVersionUpdata extends AlertDialog implements
        View.OnClickListener {

    private TextView dialog_comtent;
    private TextView tx_later_update;
    private TextView tx_now_update;
    private Context mContext;
    VersionInfo info;

    /**
     * Leaves info null, while onCreate and onClick read info's fields directly.
     */
    protected DialogVersionUpdata(Context context) {
        super(context);
        mContext = context;
    }

    public DialogVersionUpdata(Context context, VersionInfo info) {
        super(context);
        mContext = context;
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_new_version_dlg);
        dialog_comtent = (TextView) findViewById(R.id.dialog_comtent);
        tx_later_update = (TextView) findViewById(R.id.tx_later_update);
        tx_now_update = (TextView) findViewById(R.id.tx_now_update);

        // Reads info.content before the null check below, so info must already be set when the
        // dialog is shown.
        dialog_comtent.setText("更新内容：" + "\n"+ info.content);

        tx_later_update.setOnClickListener(this);
        tx_now_update.setOnClickListener(this);
//        判断是否强制
        if (info!=null && info.force==1){
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tx_later_update:
                // Only a force value of exactly 0 lets "later" close the dialog; any other value
                // keeps it open and shows the toast.
                if (info.force==0) {
                    dismiss();
                }else{
//                    如果强制
                    ToastUtils.makeTextShort("此次更新很重要，请务必更新");
                }
                break;
            case R.id.tx_now_update:
                // Dismissed first, so only the download dialog is left on screen.
                dismiss();

                new UpdataVersionManager(mContext, info).showDownloadDialog();
                break;
        }

    }

}
