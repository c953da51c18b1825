package cn.talrator.merchant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two-state switch: a rounded track with a round knob, green and right when on, grey and left
 * when off. getState() gives STATE_SWITCH_OFF (1) or STATE_SWITCH_ON (4). A tap asks the listener
 * (toggleToOn / toggleToOff), which decides through toggleSwitch whether the state changes;
 * without a listener of its own the switch simply toggles.
 */
public class SwitchView extends View {
    public static final int STATE_SWITCH_OFF = 1;
    private static final int STATE_SWITCH_ON = 4;

    private int state = STATE_SWITCH_OFF;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private OnStateChangedListener listener = new OnStateChangedListener() {
        @Override
        public void toggleToOn() {
            toggleSwitch(true);
        }

        @Override
        public void toggleToOff() {
            toggleSwitch(false);
        }
    };

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean on = state != STATE_SWITCH_OFF;
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        paint.setColor(on ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(on ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
    }

    @Override
    public boolean performClick() {
        if (state == STATE_SWITCH_OFF) {
            listener.toggleToOn();
        } else {
            listener.toggleToOff();
        }
        return super.performClick();
    }

    public int getState() {
        return state;
    }

    /**
     * Sets the state without asking the listener.
     */
    public void setState(boolean on) {
        state = on ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
        invalidate();
    }

    /**
     * Called by the listener to carry out a change it accepts.
     */
    public void toggleSwitch(boolean on) {
        setState(on);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public interface OnStateChangedListener {
        void toggleToOn();

        void toggleToOff();
    }
}
