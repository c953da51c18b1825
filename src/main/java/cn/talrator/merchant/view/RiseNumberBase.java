/*
 * A fluent contract for a number view that animates up to a target value: set the number and
 * duration, optionally an end callback, then start.
 */
package cn.talrator.merchant.view;

public interface RiseNumberBase {
    RiseNumberTextView withNumber(int number);

    RiseNumberTextView withNumber(float number);

    RiseNumberTextView setDuration(long duration);

    void setOnEnd(RiseNumberTextView.EndListener callback);

    void start();
}
