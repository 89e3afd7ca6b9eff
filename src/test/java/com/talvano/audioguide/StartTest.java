package com.talvano.audioguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.talvano.audioguide.activity.areaFilter.AreaFilterActivity;
import com.talvano.audioguide.activity.home.HomeActivity;
import com.talvano.audioguide.activity.hot.HotActivity;
import com.talvano.audioguide.activity.introduce.IntroduceActivity;
import com.talvano.audioguide.activity.loginOrRegister.LoginOrRegisterActivity;
import com.talvano.audioguide.activity.makeCount.MakeCountActivity;
import com.talvano.audioguide.activity.player.PlayerActivity;
import com.talvano.audioguide.activity.search.SearchActivity;
import com.talvano.audioguide.activity.splash.SplashActivity;
import com.talvano.audioguide.activity.userCenter.MyUserInfo;
import com.talvano.audioguide.activity.userCenterNew.UserCenterNewActivity;
import com.talvano.audioguide.service.PlayService;
import com.talvano.audioguide.utils.FileUtil;
import com.talvano.audioguide.utils.SaveDataToXML;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Jobs 1, 2, 3 and 23: splash, introduction, home and the footer tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void phone() {
		StandInServer.phone();
	}

	/**
	 * Each call takes one started intent from the shadow. If none was started, getComponent is
	 * called on null and throws.
	 */
	private static String next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static Activity splash() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Nothing may start within 2900 ms, yet something must start by 3000 ms, so the splash
		// delay has to fall in that window. Any delay outside it fails every test that uses this
		// helper.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return splash;
	}

	@Test
	public void splashMakesFoldersThenOpensIntroductionOnFirstLaunch() {
		Activity splash = splash();
		assertEquals(IntroduceActivity.class.getName(), next(splash));
		// The cache and audio folders must already exist by the time the splash moves on.
		assertTrue(new File(FileUtil.getCachePath()).isDirectory());
		assertTrue(new File(FileUtil.getAudioPath()).isDirectory());
	}

	@Test
	public void splashOpensHomeOnceOpenedAndRefreshesTheLoggedInUser() {
		// This activity is only created, not set up, and serves as a Context for writing
		// preferences before the splash runs.
		Activity app = Robolectric.buildActivity(HomeActivity.class).get();
		SaveDataToXML.setFirstOpened(app, false);
		MyUserInfo user = StandInServer.login(app);
		// A stored score of -1 lets the wait below detect that a new score has been saved. The
		// token saved afterwards must still be the one from the login.
		SaveDataToXML.saveCheckInData(app, "-1", "0", "");
		Activity splash = splash();
		assertEquals(HomeActivity.class.getName(), next(splash));
		StandInServer.waitFor(() -> !"-1".equals(SaveDataToXML.getLoginUser(app).getScoreNum()));
		assertEquals(user.getToken(), SaveDataToXML.getLoginToken(app));
	}

	@Test
	public void lastIntroductionPageMarksTheAppOpenedAndOpensHome() {
		IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
		ViewPager pager = intro.findViewById(R.id.vp);
		// Clicking the first page must leave the app marked first-opened; only the click on the
		// last child clears the mark.
		pager.getChildAt(0).performClick();
		assertTrue(SaveDataToXML.isFirstOpened(intro));
		// Index 2 is used as the last page. Idling lets the pager lay out that page before its
		// last child is clicked.
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertFalse(SaveDataToXML.isFirstOpened(intro));
		assertEquals(HomeActivity.class.getName(), next(intro));
	}

	@Test
	public void homeShowsBothGroupsAndOpensTheirScreens() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Setting Home up must start the play service.
		assertEquals(PlayService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
		final ExpandableListView list = home.findViewById(R.id.el_home);
		// The test takes the list turning visible as the sign that home data has arrived. waitFor
		// idles the main looper for up to ten seconds.
		StandInServer.waitFor(() -> list.getVisibility() == View.VISIBLE);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertTrue(adapter.getChildrenCount(0) > 0 && adapter.getChildrenCount(1) > 0);

		home.findViewById(R.id.iv_yazhou).performClick();
		Intent area = shadowOf(home).getNextStartedActivity();
		assertEquals(AreaFilterActivity.class.getName(), area.getComponent().getClassName());
		assertEquals("asia", area.getStringExtra("area"));

		// Group and child views are built straight from the adapter, not from laid-out rows. Group
		// 1's add button must open the hot list with flag hot_product. The left image of group 0's
		// first row must open the player with id 1.
		adapter.getGroupView(1, true, null, list).findViewById(R.id.iv_add).performClick();
		Intent hot = shadowOf(home).getNextStartedActivity();
		assertEquals(HotActivity.class.getName(), hot.getComponent().getClassName());
		assertEquals("hot_product", hot.getStringExtra("home_flag"));

		adapter.getChildView(0, 0, false, null, list).findViewById(R.id.iv_left_image).performClick();
		Intent player = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(1, player.getIntExtra("id", -1));
	}

	@Test
	public void backOnHomeAsksBeforeLeaving() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// onKeyDown is called directly. The dialog must show and the activity must stay open until
		// submit is clicked. The one-second idle lets work posted to the main looper run before
		// the click.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_dialog_base).getVisibility());
		assertFalse(home.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		home.findViewById(R.id.btn_submit).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void footerTabsOpenTheirScreensAndPointsNeedLogin() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Tapping the home tab while on Home must start nothing.
		home.findViewById(R.id.ll_tab_home).performClick();
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.ll_tab_search).performClick();
		assertEquals(SearchActivity.class.getName(), next(home));
		home.findViewById(R.id.ll_tab_mine).performClick();
		assertEquals(UserCenterNewActivity.class.getName(), next(home));
		// With no stored login, the points tab leads to login. After StandInServer.login saves
		// one, the same tab opens the points screen.
		home.findViewById(R.id.ll_tab_count).performClick();
		assertEquals(LoginOrRegisterActivity.class.getName(), next(home));
		StandInServer.login(home);
		home.findViewById(R.id.ll_tab_count).performClick();
		assertEquals(MakeCountActivity.class.getName(), next(home));
	}
}
