/*
 * Shows a dialog with no title, built in code: a 24-hour TimePicker above a confirm button.
 * setInitData sets the picker from an "HH:mm" string, and the confirm tap formats the picked time
 * back into that form for the listener, then closes the dialog.
 */
package cn.talrator.merchant.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * Time-of-day chooser. The value goes in and out as "HH:mm", e.g. "08:30".
 */
public class DialogDateChoose extends Dialog {
    private TimePicker timePicker;
    private OnDateChooseListener listener;

    public DialogDateChoose(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // %02d pads both fields, so 8:05 reaches the listener as "08:05"; Locale.US keeps
                // the digits ASCII. The listener is called unchecked, so it must be set before the
                // tap.
                listener.OnDateChoose(String.format(Locale.US, "%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                dismiss();
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(timePicker);
        layout.addView(confirm);
        setContentView(layout);
    }

    public void setInitData(String time) {
        // Needs a colon between two integers: "08:30" gives hour 8 and minute 30. Text with no
        // colon or a non-numeric part throws here.
        String[] parts = time.split(":");
        timePicker.setCurrentHour(Integer.parseInt(parts[0]));
        timePicker.setCurrentMinute(Integer.parseInt(parts[1]));
    }

    public void setOnDateChooseListener(OnDateChooseListener listener) {
        this.listener = listener;
    }

    public interface OnDateChooseListener {
        void OnDateChoose(String time);
    }
}
