package com.talvano.audioguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.talvano.audioguide.activity.home.HomeActivity;
import com.talvano.audioguide.activity.introduce.IntroduceActivity;
import com.talvano.audioguide.activity.splash.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@BeforeClass
	public static void server() {
		StandInServer.get();
	}

	@Test
	public void splashOpensIntroductionOnFirstLaunch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(IntroduceActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void homeShowsBothGroupsFromTheServer() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ExpandableListView list = home.findViewById(R.id.el_home);
		StandInServer.waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.findViewById(R.id.rl_dialog_base).getVisibility() == View.VISIBLE);
	}
}
