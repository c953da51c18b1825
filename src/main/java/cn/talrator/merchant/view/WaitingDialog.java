package cn.talrator.merchant.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Modal loading dialog: a spinner shown while a request runs. Callers dismiss it from their
 * response handlers, whether or not it was shown.
 */
public class WaitingDialog extends Dialog {

    public WaitingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }

    /**
     * Used for user actions (delete, submit, upload); shows the dialog at once, like show().
     */
    public void showNow() {
        show();
    }
}
