/*
 * Countdown for a "get code again" button. Each tick disables the TextView and shows the whole
 * seconds left, and when the countdown finishes the view shows the retry text and becomes
 * clickable again.
 */
package cn.talrator.merchant.manager;

import android.os.CountDownTimer;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.base.BaseActivity;

public class TimeCount extends CountDownTimer {
	BaseActivity activity;
	TextView text;

	private TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public TimeCount(long millisInFuture, long countDownInterval, BaseActivity activity, TextView text) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onFinish() {// 计时完毕时触发
		// Skips UI updates once the activity is finishing, so a timer that outlives its screen
		// does not touch its views.
		if (!activity.isFinishing()) {
			text.setText(activity.getResources().getString(R.string.get_id_again));
			text.setClickable(true);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		if (!activity.isFinishing()) {
			text.setClickable(false);
			// Integer division drops the fraction, so 59999 ms remaining displays as 59 followed
			// by the seconds suffix.
			text.setText(millisUntilFinished / 1000 + activity.getResources().getString(R.string.second));
		}

	}
}
