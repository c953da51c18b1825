/*
 * A password dialog with one field, a cancel button and an OK button. Cancel calls
 * DialogUtils.disposeDialog with true and then dismisses. OK trims the input and rejects it if it
 * is empty or shorter than six characters. An accepted password goes to the positive listener, and
 * the dialog then closes.
 */
package cn.talrator.merchant.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.talrator.merchant.R;
import cn.talrator.merchant.myInterface.OnPositiveClickListener;
import cn.talrator.merchant.utils.DialogUtils;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;

public class DialogImportPassword extends Dialog{
    Context context;

    EditText editText;

    OnPositiveClickListener onPositiveClickListener;

    public DialogImportPassword(Context context) {
        super(context, R.style.completeDialog);
        this.context = context;
    }

    public void setOnPositiveClickListener(OnPositiveClickListener onPositiveClickListener) {
        this.onPositiveClickListener = onPositiveClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_import_password);

        editText = (EditText) findViewById(R.id.edit_code);
        // cencel按钮点击事件
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这是对话框的取消方法
                DialogUtils.disposeDialog(true, DialogImportPassword.this);
                dismiss();
            }
        });
        //ok按钮点击事件
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String psd=editText.getText().toString().trim();
                // Length is checked after trimming: "12345" (5) or "  12345 " is rejected, while
                // "123456" passes.
                if (StringUtils.isEmpty(psd) || psd.length() <6){
                    ToastUtils.makeTextShort(R.string.password_empty);
                    // A rejected password leaves the dialog open, with disposeDialog called with
                    // false.
                    DialogUtils.disposeDialog(false,DialogImportPassword.this);
                    return;
                }
                // With no listener set, even a valid password keeps the dialog open.
                if(onPositiveClickListener!=null){
                    onPositiveClickListener.onPositiveClick(DialogImportPassword.this,psd);
                    // The listener runs before the dialog is disposed and dismissed, so it can
                    // still read the dialog state.
                    DialogUtils.disposeDialog(true,DialogImportPassword.this);
                    dismiss();
                }else{
                    DialogUtils.disposeDialog(false,DialogImportPassword.this);
                }
            }
        });
    }
}
