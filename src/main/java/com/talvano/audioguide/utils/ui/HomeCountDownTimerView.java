/*
 * A LinearLayout that shows a countdown as hours, minutes and seconds in three child TextViews
 * found after inflation. The caller sets the duration with setRunTime or setTime, then start
 * builds a fresh CountDownTimer that ticks once a second. Each tick rewrites the three fields and
 * increments pastTime. On finish the fields show 00:00:00 and the listener is notified. Because
 * pastTime counts ticks, setTime can subtract the seconds already shown when a countdown is
 * re-armed.
 */
package com.talvano.audioguide.utils.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvano.audioguide.R;

@SuppressLint("NewApi")
public class HomeCountDownTimerView extends LinearLayout {

	private TextView hourText;
	private TextView minuteText;
	private TextView secondText;
	private long countDowntime;
	private CountDowner downer;
	private OnTimerFinishListener finishListener;
	private long pastTime = 0;

	public HomeCountDownTimerView(Context context) {
		super(context);
	}

	public HomeCountDownTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeCountDownTimerView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public HomeCountDownTimerView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The three fields are looked up only here, so the view must be inflated from a layout
		// that contains these ids before any tick runs.
		hourText = (TextView) findViewById(R.id.tv_hour_count);
		minuteText = (TextView) findViewById(R.id.tv_min_count);
		secondText = (TextView) findViewById(R.id.tv_second_count);
	}

	public interface OnTimerFinishListener {
		/**
		 * The boolean result is not read by the timer.
		 */
		public boolean onTimerFinished();
	}


	class CountDowner extends CountDownTimer {


		public CountDowner(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			hourText.setText("00");
			minuteText.setText("00");
			secondText.setText("00");
			if (finishListener != null) {
				finishListener.onTimerFinished();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Converts milliseconds to whole seconds. For 3 725 400 ms that is 3725 s: sec 5, min
			// 2, totalHours 1.
			long second = millisUntilFinished/100/10;
			int sec = (int) (second % 60);
			long totalMinutes = second / 60;
			int min = (int) (totalMinutes % 60);
			long totalHours = totalMinutes / 60;
			int hour = (int) (totalHours % 24);
			int day = (int) (totalHours / 24);
			// Hours are not wrapped at 24, so 30 hours left shows 30; any value below 10 gets a
			// leading zero.
			hourText.setText(totalHours < 10 ? "0" + totalHours : "" + totalHours);
			minuteText.setText(min < 10 ? "0" + min : "" + min);
			secondText.setText(sec < 10 ? "0" + sec : "" + sec);
			// One increment per tick, which is roughly one per second at the 1000 ms interval set
			// in start.
			pastTime ++;
		}
	}

	public void setRunTime(long time) {
		this.countDowntime = time;
	}

	public void setTime(long countDowntime) {
		// Subtracts the ticks already counted: with 60000 ms and pastTime 5, the new duration is
		// 55000 ms.
		this.countDowntime = countDowntime - pastTime * 1000;
	}

	public long getTime() {
		return countDowntime;
	}

	public void start() {
		// Each call creates a new timer. Call cancel before calling start again, or the earlier
		// timer keeps updating the same fields.
		downer = new CountDowner(countDowntime, 1000);
		downer.start();
	}

	public void cancel() {
		// Does nothing if start was never called.
		if (downer != null) {
			downer.cancel();
		}
	}

	public OnTimerFinishListener getFinishListener() {
		return finishListener;
	}

	public void setFinishListener(OnTimerFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	public long getPastTime() {
		return pastTime;
	}

	public void setPastTime(long pastTime) {
		this.pastTime = pastTime;
	}
}
