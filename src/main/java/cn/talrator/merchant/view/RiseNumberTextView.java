/*
 * Animates the shown number from 0 up to a target with a ValueAnimator. The withNumber overloads
 * store the target as a float and record which overload ran, and that choice picks the text form
 * on every frame. setDuration and setOnEnd chain or are set before start. Each start builds a new
 * animator. When it ends, the exact target is written once more so the last frame's value does not
 * stay, and then the end listener runs if one is set.
 */
package cn.talrator.merchant.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.talrator.merchant.utils.NumberUtils;

/**
 * Counts its text up from 0 to the given number over the duration. A float shows two decimals,
 * ending on NumberUtils.getFormatPriceString of the number; an int shows whole numbers.
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {
    private float number;
    /**
     * Set by whichever withNumber overload ran last.
     */
    private boolean isInt;
    /**
     * Milliseconds; 1000 unless setDuration changes it.
     */
    private long duration = 1000;
    private EndListener endListener;

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RiseNumberTextView withNumber(int number) {
        this.number = number;
        isInt = true;
        return this;
    }

    @Override
    public RiseNumberTextView withNumber(float number) {
        this.number = number;
        isInt = false;
        return this;
    }

    @Override
    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public void setOnEnd(EndListener callback) {
        endListener = callback;
    }

    @Override
    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showNumber((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showNumber(number);
                if (endListener != null) {
                    endListener.onEndFinish();
                }
            }
        });
        animator.start();
    }

    private void showNumber(float value) {
        // The int cast truncates, so a frame at 41.7 shows "41". The float branch formats every
        // frame the same way the final value is formatted.
        setText(isInt ? String.valueOf((int) value) : NumberUtils.getFormatPriceString(value));
    }

    public interface EndListener {
        void onEndFinish();
    }
}
