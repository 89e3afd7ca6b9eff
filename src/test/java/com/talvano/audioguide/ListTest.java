/*
 * Robolectric tests for the list screens: the hot and limited-free lists, the area filter, search
 * and search results. Each test builds an activity, often with one string extra, and polls
 * StandInServer.waitFor until the asynchronous loads reach a ListView. It then checks row counts,
 * visibility, toasts and which activity was started next. rows() leaves out footer views, and
 * scrollToEnd() fakes a scroll to the last row so the list fetches its next page. Some tests log
 * in with StandInServer.login and post straight to the server to check what a tap changed there.
 */
package com.talvano.audioguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvano.audioguide.activity.areaFilter.AreaFilterActivity;
import com.talvano.audioguide.activity.areaFilter.mode.AreaInfo;
import com.talvano.audioguide.activity.hot.HotActivity;
import com.talvano.audioguide.activity.loginOrRegister.LoginOrRegisterActivity;
import com.talvano.audioguide.activity.myGuide.GuideInfo;
import com.talvano.audioguide.activity.player.PlayerActivity;
import com.talvano.audioguide.activity.search.SearchActivity;
import com.talvano.audioguide.activity.searchResult.SearchResultActivity;
import com.talvano.audioguide.activity.userCenter.MyUserInfo;
import com.talvano.audioguide.utils.FileUtil;
import com.talvano.audioguide.utils.db.DatabaseHelper;
import com.talvano.audioguide.utils.db.TableMangerUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Jobs 4 to 7: the hot and limited-free lists, the area filter, search and its results. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
	@Before
	public void phone() {
		StandInServer.phone();
	}

	@After
	public void noLocation() {
		// Two search tests set this property before building SearchActivity. Clearing it after
		// every test keeps a city from leaking into the next one, and
		// failedLocationCanBeRetriedByTappingTheNearText needs it unset to see the failure text
		// first.
		System.clearProperty("baidu.location.city");
	}

	/**
	 * setup() runs the activity through create, start and resume, so its views exist and its first
	 * load has begun when the instance is returned.
	 */
	private static <T extends Activity> T open(Class<T> type, String key, String value) {
		Intent intent = new Intent().putExtra(key, value);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static int rows(ListView lv) {
		// With footers added, the ListView's adapter counts those footers too. Subtracting them
		// leaves only data rows: eleven adapter entries with one footer give 10.
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	private static String next(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so two calls check two separate
		// launches. This throws a NullPointerException if nothing was started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static String toast(Activity activity) {
		// Reads the activity's own tv_toast view, not ShadowToast, because these screens show that
		// text in their layout.
		return ((TextView) activity.findViewById(R.id.tv_toast)).getText().toString();
	}

	@Test
	public void limitedFreeListCountsDownToMidnightAndOpensThePlayer() {
		// The home_flag value picks the mode: with limited_free_product the timer row is shown,
		// with hot_product it is GONE.
		HotActivity free = open(HotActivity.class, "home_flag", "limited_free_product");
		final ListView lv = free.findViewById(R.id.lv_hot);
		StandInServer.waitFor(() -> rows(lv) > 0);
		assertEquals(7, rows(lv));
		assertEquals(View.VISIBLE, free.findViewById(R.id.ll_timer).getVisibility());
		// The hour counter must be exactly two digits, such as "07".
		assertTrue(((TextView) free.findViewById(R.id.tv_hour_count)).getText().toString().matches("\\d\\d"));
		// Tapping the item at position 2 must open the player with guide id 5.
		lv.performItemClick(null, 2, 2);
		Intent player = shadowOf(free).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(5, player.getIntExtra("id", -1));
	}

	@Test
	public void hotListLoadsTheNextPageAtItsEnd() {
		HotActivity hot = open(HotActivity.class, "home_flag", "hot_product");
		final ListView lv = hot.findViewById(R.id.lv_hot);
		// The first page must bring at least 10 rows. After scrolling, the list must hold 11, so
		// the second page adds the rest.
		StandInServer.waitFor(() -> rows(lv) >= 10);
		assertEquals(View.GONE, hot.findViewById(R.id.ll_timer).getVisibility());
		scrollToEnd(lv, 11);
	}

	@Test
	public void starAndDownloadAskForLoginFirst() {
		HotActivity hot = open(HotActivity.class, "home_flag", "hot_product");
		final ListView lv = hot.findViewById(R.id.lv_hot);
		StandInServer.waitFor(() -> rows(lv) > 0);
		// getView with a null convertView builds a fresh row, so its star and download listeners
		// can be clicked without laying the list out.
		View row = lv.getAdapter().getView(0, null, lv);
		row.findViewById(R.id.iv_star).performClick();
		// When no one is logged in, both the star and the download open the login screen. Each
		// next() call consumes one of those launches.
		assertEquals(LoginOrRegisterActivity.class.getName(), next(hot));
		row.findViewById(R.id.iv_download).performClick();
		assertEquals(LoginOrRegisterActivity.class.getName(), next(hot));
	}

	@Test
	public void starTogglesTheFavouriteOnTheServer() {
		HotActivity hot = open(HotActivity.class, "home_flag", "hot_product");
		MyUserInfo user = StandInServer.login(hot);
		final ListView lv = hot.findViewById(R.id.lv_hot);
		StandInServer.waitFor(() -> rows(lv) > 0);
		// One favourites query covering entries 1 to 50, posted after each toggle to read the
		// server's list.
		String favorites = "{\"auth_token\":\"" + user.getToken() + "\",\"favorite\":{\"begin\":1,\"end\":50}}";
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_star).performClick();
		StandInServer.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StandInServer.post("favorites/list.json", favorites).toString().contains("八达岭长城"));
		// A fresh row is built from the adapter again, so the second click acts on the updated
		// state and removes the favourite.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_star).performClick();
		StandInServer.waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(StandInServer.post("favorites/list.json", favorites).toString().contains("八达岭长城"));
	}

	@Test
	public void downloadedGuideFromTheHotListGoesIntoTheDownloadTableAndCache() {
		HotActivity hot = open(HotActivity.class, "home_flag", "hot_product");
		StandInServer.login(hot);
		// The cache directory is created first so the download has somewhere to write guide_4.wav.
		new File(FileUtil.getCachePath()).mkdirs();
		final ListView lv = hot.findViewById(R.id.lv_hot);
		StandInServer.waitFor(() -> rows(lv) > 0);
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.iv_download).performClick();
		// The progress panel must show right after the click, while the download runs in the
		// background.
		assertEquals(View.VISIBLE, hot.findViewById(R.id.rl_download_pb).getVisibility());
		final File cached = new File(FileUtil.getCachePath() + "guide_4.wav");
		StandInServer.waitFor(cached::isFile);
		SQLiteDatabase db = DatabaseHelper.getInstance(hot).getReadableDatabase();
		List<GuideInfo> rows = new TableMangerUtil().getDownloadedList(db, "4");
		assertEquals(1, rows.size());
		assertEquals("天坛", rows.get(0).getName());
		// The finished row stores -1 as its download progress.
		assertEquals(-1L, rows.get(0).getDownloadPb());
		// Also waits until no guide_4.wav is left under the audio path, so the finished download
		// stays only in the cache.
		StandInServer.waitFor(() -> !new File(FileUtil.getAudioPath() + "guide_4.wav").exists());

		lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_download).performClick();
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.iv_download).performClick();
		// hot.task holds the running DownloadTask. Clicking row 3 again while its download runs
		// must keep the same task and not start a second one.
		HotActivity.DownloadTask terracotta = hot.task;
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.iv_download).performClick();
		assertSame(terracotta, hot.task);
		// The test ends only once the guide with id 5 has a row in the download table.
		StandInServer.waitFor(() -> new TableMangerUtil().getDownloadedList(db, "5").size() == 1);
	}

	/** Scrolls to the list's last row, as a user does, until all of the pick's rows are in. */
	private static void scrollToEnd(ListView lv, int allRows) {
		// onScroll(first 1, visible total-1, total) makes first plus visible equal the total, so
		// the last row counts as visible. With 11 entries that is onScroll(lv, 1, 10, 11).
		int total = lv.getAdapter().getCount();
		shadowOf(lv).getOnScrollListener().onScroll(lv, 1, total - 1, total);
		StandInServer.waitFor(() -> rows(lv) == allRows);
	}

	/** The name in a row of the attraction list; each pick is waited for, as a user sees it, before the next. */
	private static String name(ListView lv, int position) {
		// Returns "" until the row exists, so the waitFor lambdas can poll before a reload arrives
		// without going out of bounds.
		return rows(lv) > position ? ((AreaInfo) lv.getAdapter().getItem(position)).getName() : "";
	}

	@Test
	public void areaFilterNarrowsByCountryAndCity() {
		// The area code and its display name are the two extras AreaFilterActivity reads.
		Intent intent = new Intent().putExtra("area", "asia").putExtra("area_name", "亚洲");
		AreaFilterActivity area = Robolectric.buildActivity(AreaFilterActivity.class, intent).setup().get();
		final ListView attractions = area.findViewById(R.id.lv_attractions);
		final ListView countries = area.findViewById(R.id.lv_country);
		final ListView cities = area.findViewById(R.id.lv_city);
		// Four country entries: the catch-all entry at position 0, whose text is checked next, and
		// the countries after it.
		StandInServer.waitFor(() -> rows(attractions) >= 10 && countries.getAdapter().getCount() == 4);
		assertEquals("全部国家", ((TextView) countries.getAdapter().getView(0, null, countries)).getText());
		// The whole area must page out to 15 attractions.
		scrollToEnd(attractions, 15);

		// Tapping the selected country opens the ll_list panel, and picking a country closes it
		// again.
		area.findViewById(R.id.tv_selected_country).performClick();
		assertEquals(View.VISIBLE, area.findViewById(R.id.ll_list).getVisibility());
		countries.performItemClick(null, 1, 1);
		assertEquals(View.GONE, area.findViewById(R.id.ll_list).getVisibility());
		// The attraction list is reloaded in place, so the row count alone cannot tell old rows
		// from new ones. The name at position 5 marks the new list. The country's city list has 3
		// entries.
		StandInServer.waitFor(() -> cities.getAdapter().getCount() == 3 && "圆明园".equals(name(attractions, 5)));
		assertEquals("全部城市", ((TextView) cities.getAdapter().getView(0, null, cities)).getText());
		scrollToEnd(attractions, 13);
		cities.performItemClick(null, 1, 1);
		StandInServer.waitFor(() -> "北海公园".equals(name(attractions, 5)));
		scrollToEnd(attractions, 12);

		// Position 0 goes back to all countries: the label resets and the area's 15 attractions
		// return.
		countries.performItemClick(null, 0, 0);
		StandInServer.waitFor(() -> "清水寺".equals(name(attractions, 5)));
		assertEquals("全部国家", ((TextView) area.findViewById(R.id.tv_selected_country)).getText());
		scrollToEnd(attractions, 15);

		countries.performItemClick(null, 1, 1);
		StandInServer.waitFor(() -> "圆明园".equals(name(attractions, 5)));
		scrollToEnd(attractions, 13);
		// Picking the city at position 2 leaves one attraction and writes the city into
		// tv_selected_city.
		cities.performItemClick(null, 2, 2);
		StandInServer.waitFor(() -> rows(attractions) == 1 && "兵马俑".equals(name(attractions, 0)));
		assertEquals("西安", ((TextView) area.findViewById(R.id.tv_selected_city)).getText());

		countries.performItemClick(null, 3, 3);
		// The country at position 3 has no cities, so the city adapter must end up empty.
		StandInServer.waitFor(() -> "滨海湾花园".equals(name(attractions, 0)) && cities.getAdapter().getCount() == 0);

		StandInServer.login(area);
		countries.performItemClick(null, 0, 0);
		StandInServer.waitFor(() -> rows(attractions) == 10);
		int total = attractions.getAdapter().getCount();
		// The next page is requested here and the favourite is starred right after it, without
		// waiting, so both requests overlap. The next line waits for both results.
		shadowOf(attractions).getOnScrollListener().onScroll(attractions, 1, total - 1, total);
		attractions.getAdapter().getView(0, null, attractions).findViewById(R.id.iv_star).performClick();
		StandInServer.waitFor(() -> rows(attractions) == 15 && "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// With 15 data rows, position 15 is the footer. Clicking it must start no activity.
		attractions.performItemClick(null, 15, 15);
		assertNull(shadowOf(area).getNextStartedActivity());
	}

	@Test
	public void searchShowsHotNamesAndAttractionsNearTheReportedCity() {
		// Set before the activity is built, so the location lookup during setup reports this city.
		System.setProperty("baidu.location.city", "北京");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		StandInServer.waitFor(() -> search.findViewById(R.id.ll_near).getVisibility() == View.VISIBLE
				&& search.findViewById(R.id.ll_hot).getVisibility() == View.VISIBLE);
		assertEquals("故宫", ((TextView) search.findViewById(R.id.tv_near1)).getText());
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_near2).getVisibility());
		// The second nearby attraction's image must open the player with id 2.
		search.findViewById(R.id.iv_near2).performClick();
		assertEquals(2, shadowOf(search).getNextStartedActivity().getIntExtra("id", -1));

		ViewGroup cloud = search.findViewById(R.id.ll_hot);
		// The hot names may be wrapped in layout groups, so the loop follows first children down
		// from child 1 until it reaches a TextView.
		View name = cloud.getChildAt(1);
		while (!(name instanceof TextView)) {
			name = ((ViewGroup) name).getChildAt(0);
		}
		assertEquals("故宫", ((TextView) name).getText());
		name.performClick();
		assertEquals(PlayerActivity.class.getName(), next(search));
	}

	@Test
	public void failedLocationCanBeRetriedByTappingTheNearText() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final TextView near = search.findViewById(R.id.tv_near);
		// The location property is unset here, so the near text must show the failure first. A tap
		// then retries with the city set just before.
		StandInServer.waitFor(() -> near.getText().toString().contains("定位失败"));
		System.setProperty("baidu.location.city", "西安");
		near.performClick();
		StandInServer.waitFor(() -> search.findViewById(R.id.ll_near).getVisibility() == View.VISIBLE);
		assertEquals("兵马俑", ((TextView) search.findViewById(R.id.tv_near1)).getText());
		// This city yields one nearby attraction, so the second slot stays hidden.
		assertEquals(View.GONE, search.findViewById(R.id.ll_near2).getVisibility());
	}

	@Test
	public void emptyKeywordIsRefusedAndAKeywordOpensTheResults() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// An empty keyword shows a toast and starts no activity.
		search.findViewById(R.id.iv_search).performClick();
		assertEquals("写点什么在搜呗", toast(search));
		assertEquals(null, shadowOf(search).getNextStartedActivity());
		((TextView) search.findViewById(R.id.et_search)).setText(" 北京 ");
		search.findViewById(R.id.iv_search).performClick();
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("北京", results.getStringExtra("key_search_key"));
	}

	@Test
	public void searchResultsLoadMoreUntilExhausted() {
		SearchResultActivity result = open(SearchResultActivity.class, "key_search_key", "北京");
		final ListView lv = result.findViewById(R.id.lv_search_result);
		final View more = result.findViewById(R.id.btn_more);
		// The adapter is null until the first response, so it is checked before rows() is called.
		StandInServer.waitFor(() -> lv.getAdapter() != null && rows(lv) == 10);
		assertEquals(View.VISIBLE, more.getVisibility());
		// The more button loads the rest: 10 rows become 12, and the button is hidden after that.
		more.performClick();
		StandInServer.waitFor(() -> rows(lv) == 12);
		assertEquals(View.GONE, more.getVisibility());
		// Position 11, the last row of the second page, still opens the player.
		lv.performItemClick(null, 11, 11);
		assertEquals(PlayerActivity.class.getName(), next(result));
	}

	@Test
	public void keywordWithoutMatchShowsItsToastAndAnEmptyList() {
		SearchResultActivity result = open(SearchResultActivity.class, "key_search_key", "火星");
		final ListView lv = result.findViewById(R.id.lv_search_result);
		// For a keyword with no match, an adapter is still set but holds no rows, and the screen
		// shows its own toast.
		StandInServer.waitFor(() -> lv.getAdapter() != null);
		assertEquals(0, rows(lv));
		assertEquals("找不到相关景点哦", toast(result));
	}
}
