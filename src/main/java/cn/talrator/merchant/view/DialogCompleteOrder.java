/*
 * A dialog with a single code field and three buttons: cancel, scan and OK. Cancel calls
 * DialogUtils.disposeDialog with true and then dismisses. Scan hands the dialog to the scan
 * listener. OK hands the dialog and the trimmed text to the positive listener. Neither scan nor OK
 * closes the dialog here, so the listener decides whether to dismiss it. If a listener was never
 * set, its button does nothing.
 */
package cn.talrator.merchant.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.talrator.merchant.R;
import cn.talrator.merchant.myInterface.OnPositiveClickListener;
import cn.talrator.merchant.utils.DialogUtils;

public class DialogCompleteOrder extends Dialog{

    Context context;
    EditText editText;
    OnPositiveClickListener onPositiveClickListener;
    /**
     * The field has the same name as its nested interface type; the compiler resolves each by
     * context.
     */
    onSacnClickListener onSacnClickListener;

    public DialogCompleteOrder(Context context) {
        super(context, R.style.completeDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_editview1);

        editText = (EditText)findViewById(R.id.edit_code1);

        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这是对话框的取消方法
                DialogUtils.disposeDialog(true, DialogCompleteOrder.this);
                dismiss();
            }
        });

        findViewById(R.id.dialog_sacn).setOnClickListener(new View.OnClickListener() {//扫描的读取
            @Override
            public void onClick(View v) {
                if(onSacnClickListener!=null){
                    onSacnClickListener.onSacnClick(DialogCompleteOrder.this);
                }
            }
        });

        //确认点击
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPositiveClickListener!=null){
                    // The text is trimmed but not checked, so the listener may receive an empty
                    // string.
                    onPositiveClickListener.onPositiveClick(DialogCompleteOrder.this,editText.getText().toString().trim());
                }

            }
        });
    }

    public void setOnPositiveClickListener(OnPositiveClickListener onPositiveClickListener) {
        this.onPositiveClickListener = onPositiveClickListener;
    }

    /**设置点击事件*/
    public void setOnSacnClickListener(onSacnClickListener onSacnClickListener) {
        this.onSacnClickListener=onSacnClickListener;
    }

    /**
     * The dialog is passed back so the caller can fill the field or dismiss it once the scan is
     * done.
     */
    public interface onSacnClickListener{
        void onSacnClick(DialogInterface dialog);
    }
}
