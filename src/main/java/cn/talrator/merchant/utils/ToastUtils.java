/*
 * Shows short or long toasts through the application context from MyApp. Each length has two
 * overloads: one takes the text, the other takes a string resource id and resolves it first.
 * Toast.show must run on a thread with a Looper, normally the main thread.
 */
package cn.talrator.merchant.utils;

import android.widget.Toast;

import cn.talrator.merchant.MyApp;

public class ToastUtils {
    /**
     * makeTextShort弹出一个短的toast提醒信息
     * @param message String
     */
    public static void makeTextShort(String message) {
        Toast.makeText(MyApp.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * makeTextShort弹出一个短的toast提醒信息
     * @param message int
     */
    public static void makeTextShort(int message) {
        // The int is treated as a string resource id; an unknown id makes getString throw
        // Resources.NotFoundException.
        Toast.makeText(MyApp.getContext(), MyApp.getContext().getResources().getString(message), Toast.LENGTH_SHORT).show();
    }

    /**
     * makeTextLong弹出一个长的toast提醒信息
     * @param message String
     */
    public static void makeTextLong(String message) {
        Toast.makeText(MyApp.getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * makeTextLong弹出一个长的toast提醒信息
     * @param message int
     */
    public static void makeTextLong(int message) {
        Toast.makeText(MyApp.getContext(), MyApp.getContext().getResources().getString(message), Toast.LENGTH_LONG).show();
    }
}
