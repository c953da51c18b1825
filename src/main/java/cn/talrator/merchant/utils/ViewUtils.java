/*
 * Reads a TextView's text, giving "" for a null view or null text.
 */
package cn.talrator.merchant.utils;

import android.widget.TextView;

public class ViewUtils {
    /***
     * 为了保证不报空指针异常
     * @param textView
     * @return
     */
    public static String getText(TextView textView) {

        String text;
        if (textView == null) {
            text = "";
        } else {
            CharSequence editable = textView.getText();

            if (editable == null) {
                text = "";
            } else {
                // Leading and trailing whitespace is trimmed, so text made only of whitespace also
                // gives "".
                text = editable.toString().trim();
            }
        }

        return text;
    }

}
