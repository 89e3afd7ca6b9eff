package com.talvano.audioguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvano.audioguide.activity.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The program's start, as its users start it: the API stand-in, then the app from SplashActivity,
 * past the splash; it prints what the first real screen shows. With -Dhome=true it taps through
 * the introduction and prints Home. Run: mvn -q test -Dtest=StartApp [-Dhome=true]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class StartApp {
	@Test
	public void start() {
		StandInServer.phone();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// If the splash has started nothing after these three seconds, getNextStartedActivity
		// gives null and open throws on it.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		Activity screen = open(shadowOf(splash).getNextStartedActivity());
		print(screen);
		// Checking for the pager keeps the tap from running when the first screen shown is not the
		// introduction.
		if (Boolean.getBoolean("home") && screen.findViewById(R.id.vp) != null) {
			ViewPager pager = screen.findViewById(R.id.vp);
			pager.setCurrentItem(2);
			ShadowLooper.idleMainLooper();
			pager.getChildAt(pager.getChildCount() - 1).performClick();
			print(open(shadowOf(screen).getNextStartedActivity()));
		}
	}

	/**
	 * Builds the activity from the same intent so its extras reach it. It then idles the looper in
	 * 100 ms steps while the progress view is visible, for about three seconds of wall time at
	 * most. The loop is a do-while, so with no progress view it still idles once.
	 */
	private static Activity open(Intent intent) {
		Activity activity = Robolectric.buildActivity(loadClass(intent.getComponent().getClassName()), intent)
				.setup().get();
		long until = System.currentTimeMillis() + 3000;
		View progress = activity.findViewById(R.id.rl_progressbar);
		do {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		} while (progress != null && progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < until);
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> loadClass(String name) {
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		System.out.print(out);
	}

	/**
	 * Walks the views depth-first and skips a hidden view together with its whole subtree. A
	 * TextView with text prints that text; any other view with a content description prints it in
	 * brackets. A pager with an adapter also prints a one-based page line, so item 0 of 3 prints
	 * "(page 1 of 3)".
	 */
	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
			out.append("  (page ").append(((ViewPager) v).getCurrentItem() + 1).append(" of ")
					.append(((ViewPager) v).getAdapter().getCount()).append(")\n");
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("  ").append(((TextView) v).getText()).append('\n');
		} else if (v.getContentDescription() != null) {
			out.append("  [").append(v.getContentDescription()).append("]\n");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
