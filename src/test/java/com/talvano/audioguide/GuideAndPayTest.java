/*
 * Robolectric tests for the My guide tabs, the points payment screen and the WeChat pay result
 * screen, run against StandInServer. Before each test the server's phone state is reset and the
 * cache directory is created. Each test also gets a fresh user from StandInServer.newUser, with a
 * unique 136 number and an unstarted HomeActivity as its context. Helpers post orders and
 * favourites straight to the server, open the payment screen once its first load ends, and fake a
 * finished download. Other helpers find a pager page's list, count rows without footers, and swipe
 * with a three-event touch gesture.
 */
package com.talvano.audioguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvano.audioguide.activity.comment.CommentActivity;
import com.talvano.audioguide.activity.home.HomeActivity;
import com.talvano.audioguide.activity.myGuide.GuideInfo;
import com.talvano.audioguide.activity.myGuide.MyGuideActivity;
import com.talvano.audioguide.activity.paySelect.PaySelectActivity;
import com.talvano.audioguide.activity.player.PlayerActivity;
import com.talvano.audioguide.activity.userCenter.MyUserInfo;
import com.talvano.audioguide.utils.FileUtil;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.db.DatabaseHelper;
import com.talvano.audioguide.utils.db.TableMangerUtil;
import com.talvano.audioguide.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Jobs 11, 12 and 24: paying with points, My guide's three tabs, the WeChat callbacks. */
@RunWith(RobolectricTestRunner.class)
public class GuideAndPayTest {
	/**
	 * A counter mixed into the phone number, as in AccountTest, so numbers taken in the same
	 * microsecond differ.
	 */
	private static int phones = 0;
	private MyUserInfo user;
	private Activity app;

	@Before
	public void phone() {
		StandInServer.phone();
		new File(FileUtil.getCachePath()).mkdirs();
		app = Robolectric.buildActivity(HomeActivity.class).get();
		user = StandInServer.newUser(app, String.format("136%08d", (System.nanoTime() / 1000 + phones++) % 100000000));
	}

	private String auth() {
		// A JSON fragment carrying the user's token, spliced into hand-built request bodies.
		return "\"auth_token\":\"" + user.getToken() + "\"";
	}

	private void order(int id) {
		// Creates a one-item order for a guide id directly on the server, without the UI.
		StandInServer.post("orders/create.json", "{" + auth() + ",\"order\":{\"rel_id\":\"" + id + "\",\"count\":1}}");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The named guide's row: guides downloaded in the same second keep no fixed order. */
	private static View row(ListView lv, String name) {
		// Builds each row afresh with getView and matches by name prefix.
		for (int i = 0; ; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (text(row, R.id.tv_name).startsWith(name)) return row;
		}
	}

	private static GuideInfo guide(String id, String name, String price) {
		GuideInfo g = new GuideInfo();
		g.setId(id);
		g.setName(name);
		g.setPrice(price);
		return g;
	}

	private static PaySelectActivity pay(GuideInfo guide) {
		PaySelectActivity pay = Robolectric.buildActivity(PaySelectActivity.class,
				new Intent().putExtra("guide_info", guide)).setup().get();
		// The overlay hides once the screen's first server request has been handled.
		StandInServer.waitFor(() -> pay.findViewById(R.id.rl_progressbar).getVisibility() == View.GONE);
		return pay;
	}

	/** The guide downloaded as the lists do: its file from the server, then the app's own table and encryption. */
	private void downloaded(Activity activity, int id, String name, String price) throws Exception {
		// Fetches the guide's audio from the server into the audio folder, as a finished download
		// would leave it.
		File audio = new File(FileUtil.getAudioPath() + "guide_" + id + ".wav");
		audio.getParentFile().mkdirs();
		try (InputStream in = new URL("http://www.guide-service.example:2000/files/guide_" + id + ".wav").openStream()) {
			Files.write(audio.toPath(), in.readAllBytes());
		}
		GuideInfo info = guide(String.valueOf(id), name, price);
		info.setFileName(audio.getName());
		info.setDownloadPb(-1L);
		((com.talvano.audioguide.activity.BaseActivity) activity).insertDownLoadList(info);
		// The app's handling is done when the file sits in the cache folder and the copy in the
		// audio folder has been removed.
		StandInServer.waitFor(() -> new File(FileUtil.getCachePath() + audio.getName()).isFile() && !audio.exists());
	}

	/** The list of a My guide page, as the pager's adapter hands the page out. */
	private static ListView list(MyGuideActivity guide, int page) {
		ViewPager vp = guide.findViewById(R.id.vp_my_guide);
		View view = ((FragmentPagerAdapter) vp.getAdapter()).getItem(page).getView();
		// The liked page (2) uses a different list id from the downloaded and bought pages.
		return ((PullToRefreshListView) view.findViewById(page == 2 ? R.id.prlv : R.id.lv_my_guide)).getRefreshableView();
	}

	private static int rows(ListView lv) {
		// Footer views are excluded, and a list with no adapter yet counts as empty.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	private static void swipe(View v, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		// A press, one move halfway and a release 50 ms apart make a single drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void downloadTabListsDownloadedGuidesWithTheirPaidStateAndDeletes() throws Exception {
		MyGuideActivity guide = Robolectric.buildActivity(MyGuideActivity.class).setup().get();
		TimeZone zone = TimeZone.getDefault();
		int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		// Setting the zone to GMT plus (11 − the current GMT hour) makes the local time 11
		// o'clock, and the next zone makes it 13 o'clock. At 02 GMT the zones are GMT+9 and
		// GMT+11. That way the two downloads get local times two hours apart even within one
		// second.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 11 - hour)));
		downloaded(guide, 4, "天坛", "4");
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 13 - hour)));
		downloaded(guide, 5, "兵马俑", "7");
		TimeZone.setDefault(zone);
		SQLiteDatabase db = DatabaseHelper.getInstance(guide).getReadableDatabase();
		// The downloaded list comes newest first, so the guide saved at 13 o'clock leads.
		assertEquals("兵马俑", new TableMangerUtil().getDownloadedList(db, "").get(0).getName());
		// Passing null runs the same reload as tapping the empty-list view.
		guide.clickReloadInEmptyList(null);
		ListView lv = list(guide, 0);
		StandInServer.waitFor(() -> rows(lv) == 2);
		assertEquals("7积分", text(row(lv, "兵马俑"), R.id.tv_price));
		View row = row(lv, "天坛");
		assertEquals("4积分", text(row, R.id.tv_price));
		// An unbought downloaded guide shows its price in points and a 未购买 buy button.
		assertEquals("未购买", text(row, R.id.btn_buy));
		row.findViewById(R.id.btn_buy).performClick();
		Intent buy = shadowOf(guide).getNextStartedActivityForResult().intent;
		assertEquals(PaySelectActivity.class.getName(), buy.getComponent().getClassName());
		// The buy intent carries the guide, whose count reads 4.
		assertEquals("4", ((GuideInfo) buy.getSerializableExtra("guide_info")).getCount());
		row.findViewById(R.id.rl_item).performClick();
		assertEquals(PlayerActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// Buys 天坛 on the server: it orders the guide, checks in for points, then pays the unpaid
		// order by its trade number.
		order(4);
		StandInServer.post("payments/pay_by_score.json", "{" + auth() + ",\"order\":{}}");
		StandInServer.post("attendances/check_in.json", "{" + auth() + "}");
		String no = StandInServer.post("orders/list.json", "{" + auth() + ",\"order\":{\"state\":\"unpaid\"}}")
				.getJSONArray("order_array").getJSONObject(0).getString("out_trade_no");
		StandInServer.post("payments/pay_by_score.json", "{" + auth() + ",\"order\":{\"out_trade_no\":\"" + no + "\"}}");
		guide.clickReloadInEmptyList(null);
		// After a reload the row shows 已购买.
		StandInServer.waitFor(() -> "已购买".equals(text(row(lv, "天坛"), R.id.btn_buy)));

		row(lv, "天坛").findViewById(R.id.iv_delete).performClick();
		// Delete asks first, and the cached file stays until the dialog's action button confirms.
		assertEquals("你确定要删除\"天坛\"吗？", text(guide, R.id.tv_toast));
		assertTrue(new File(FileUtil.getCachePath() + "guide_4.wav").exists());
		ShadowLooper.idleMainLooper();
		guide.findViewById(R.id.btn_action).performClick();
		assertFalse(new File(FileUtil.getCachePath() + "guide_4.wav").exists());
		// After deletion one row is left.
		StandInServer.waitFor(() -> rows(lv) == 1);
	}

	@Test
	public void boughtAndLikedTabsFollowTabClicksSwipesAndPulls() {
		// Gives the user one bought guide and one favourite before the screen loads.
		order(1);
		StandInServer.post("favorites/create.json", "{" + auth() + ",\"favorite\":{\"rel_id\":\"9\"}}");
		MyGuideActivity guide = Robolectric.buildActivity(MyGuideActivity.class).setup().get();
		TextView tabDownload = guide.findViewById(R.id.tab_download);
		TextView tabBuy = guide.findViewById(R.id.tab_buy);
		// The download tab starts selected, so its text colour serves as the selected colour.
		int selected = tabDownload.getCurrentTextColor();
		guide.findViewById(R.id.tab_buy).performClick();
		ViewPager vp = guide.findViewById(R.id.vp_my_guide);
		// Clicking the buy tab moves the pager and swaps which tab has the selected colour.
		assertEquals(1, vp.getCurrentItem());
		assertEquals(selected, tabBuy.getCurrentTextColor());
		assertFalse(selected == tabDownload.getCurrentTextColor());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View line = guide.findViewById(R.id.v_line);
		int third = guide.getResources().getDisplayMetrics().widthPixels / 3;
		// After a second the underline's left margin is one third of the screen width.
		assertEquals(third, ((ViewGroup.MarginLayoutParams) line.getLayoutParams()).leftMargin);

		ListView bought = list(guide, 1);
		StandInServer.waitFor(() -> rows(bought) == 1);
		// The one bought guide, id 1, lists as 故宫.
		assertEquals("故宫", ((GuideInfo) bought.getAdapter().getItem(0)).getName());
		bought.getAdapter().getView(0, null, bought).findViewById(R.id.btn_comment).performClick();
		assertEquals(CommentActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// Paging to 2 selects the like tab and moves the underline to two thirds.
		vp.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		assertEquals(selected, ((TextView) guide.findViewById(R.id.tab_like)).getCurrentTextColor());
		assertEquals(2 * third, ((ViewGroup.MarginLayoutParams) line.getLayoutParams()).leftMargin);
		// list returns the inner ListView, and its parent is the pull-to-refresh wrapper.
		PullToRefreshListView liked = (PullToRefreshListView) list(guide, 2).getParent();
		StandInServer.waitFor(() -> rows(liked.getRefreshableView()) == 1);
		StandInServer.post("favorites/create.json", "{" + auth() + ",\"favorite\":{\"rel_id\":\"12\"}}");
		StandInServer.post("favorites/create.json", "{" + auth() + ",\"favorite\":{\"rel_id\":\"13\"}}");
		ShadowLooper.idleMainLooper();
		// The new favourites show only after a pull from near the top down to 80% of the height.
		swipe(liked, 100, 10, 100, liked.getHeight() * 0.8f);
		ListView grid = liked.getRefreshableView();
		// Liked guides sit two to a row, so three favourites make two rows, and the first row
		// pairs the two new ones.
		StandInServer.waitFor(() -> rows(grid) == 2);
		View pair = grid.getAdapter().getView(0, null, grid);
		assertEquals("卢浮宫", ((TextView) pair.findViewById(R.id.tv_name1)).getText().toString());
		assertEquals("金字塔", ((TextView) pair.findViewById(R.id.tv_name2)).getText().toString());
		pair.findViewById(R.id.iv_image2).performClick();
		// Tapping the row's second image starts the player for a result, with id 12.
		Intent player = shadowOf(guide).getNextStartedActivityForResult().intent;
		assertEquals(12, player.getIntExtra("id", -1));

		StandInServer.stop();
		swipe(liked, 100, 10, 100, liked.getHeight() * 0.8f);
		// With the server stopped, a pull ends in the network toast.
		StandInServer.waitFor(() -> "网络不给力哦亲".equals(text(guide, R.id.tv_toast)));
		StandInServer.get();
		vp.setCurrentItem(1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		PullToRefreshListView boughtPull = (PullToRefreshListView) bought.getParent();
		swipe(boughtPull, 100, 10, 100, boughtPull.getHeight() * 0.8f);
		// The bought page's pull now reports invalid auth_token instead of a network failure.
		StandInServer.waitFor(() -> "invalid auth_token".equals(text(guide, R.id.tv_toast)));
		vp.setCurrentItem(2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		StandInServer.stop();
		// The liked page also shows the network toast when the server is stopped again.
		swipe(liked, 100, 10, 100, liked.getHeight() * 0.8f);
		StandInServer.waitFor(() -> "网络不给力哦亲".equals(text(guide, R.id.tv_toast)));
		StandInServer.get();
	}

	@Test
	public void payWithPointsThenTooFewPointsOffersToEarnMore() {
		StandInServer.post("attendances/check_in.json", "{" + auth() + "}");
		// Checks in on the server for points and saves a local score of 5.
		SaveDataToXML.saveCheckInData(app, "5", "1", "");
		PaySelectActivity pay = pay(guide("15", "圆明园", "3"));
		ListView lv = pay.findViewById(R.id.lv_pay);
		assertEquals(1, rows(lv));
		// One row, and the total reads 3.0 points.
		assertTrue(text(pay, R.id.tv_total).contains("3.0积分"));
		pay.findViewById(R.id.btn_pay).performClick();
		StandInServer.waitFor(() -> pay.findViewById(R.id.rl_dialog_base).getVisibility() == View.VISIBLE);
		// Paying 3 of the 5 points leaves 2 saved locally.
		assertEquals(2f, Float.parseFloat(SaveDataToXML.getLoginUser(app).getScoreNum()), 0f);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		pay.findViewById(R.id.btn_submit).performClick();
		// Confirming the success dialog closes the screen with result code 111.
		assertEquals(111, shadowOf(pay).getResultCode());
		assertTrue(pay.isFinishing());

		PaySelectActivity poor = pay(guide("16", "北海公园", "4"));
		poor.findViewById(R.id.btn_pay).performClick();
		// The second guide costs 4 with 2 points left, so payment is refused, and the dialog's
		// button offers to earn points.
		StandInServer.waitFor(() -> "积分不足！".equals(text(poor, R.id.tv_toast)));
		assertEquals("赚积分", text(poor, R.id.btn_action));
	}

	@Test
	public void refusedOrderFallsBackToTheGuidesOwnNameAndPrice() {
		PaySelectActivity pay = pay(guide("999", "天坛", "4"));
		// The server refuses an order for guide 999, so the row and total fall back to the name
		// and price passed in.
		assertEquals("订单创建失败，请稍后再试。", text(pay, R.id.tv_toast));
		ListView lv = pay.findViewById(R.id.lv_pay);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("天坛", text(row, R.id.tv_name));
		assertEquals("4积分", text(row, R.id.tv_price));
		assertTrue(text(pay, R.id.tv_total).contains("4.0积分"));
	}

	@Test
	public void freeGuideComesBackPaidAtOnce() {
		PaySelectActivity pay = pay(guide("1", "故宫", "6"));
		// For guide 1 the screen reports the guide obtained and sets result 111 without a click.
		assertEquals("恭喜您已获取该景点", ((TextView) pay.findViewById(R.id.rl_dialog_base).findViewById(R.id.tv_message)).getText().toString());
		assertEquals(111, shadowOf(pay).getResultCode());
	}

	@Test
	public void ordersReloadAndAreDeletedBySwipingTheLastClosesTheScreen() {
		order(17);
		PaySelectActivity pay = pay(guide("18", "雍和宫", "3"));
		pay.clickReloadInEmptyList(null);
		ListView lv = pay.findViewById(R.id.lv_pay);
		// The existing unpaid order for 17 and the new one for 18 make two rows after a reload.
		StandInServer.waitFor(() -> rows(lv) == 2);
		ShadowLooper.idleMainLooper();
		// The swipe runs leftwards across the middle of the first row, from 90% to 20% of the
		// width.
		float y = lv.getChildAt(0).getHeight() / 2f, right = lv.getWidth() * 0.9f, left = lv.getWidth() * 0.2f;
		swipe(lv, right, y, left, y);
		ViewGroup first = (ViewGroup) lv.getAdapter().getView(0, null, lv);
		// The second child of a rebuilt first row is its delete label.
		TextView delete = (TextView) first.getChildAt(1);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		StandInServer.waitFor(() -> "订单删除成功。".equals(text(pay, R.id.tv_toast)));
		assertEquals(1, rows(lv));
		// The server is left with one unpaid order.
		assertEquals(1, StandInServer.post("orders/list.json", "{" + auth() + ",\"order\":{\"state\":\"unpaid\"}}")
				.optJSONArray("order_array").length());
		swipe(lv, right, y, left, y);
		((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(1).performClick();
		// Deleting the last order closes the screen.
		StandInServer.waitFor(pay::isFinishing);
	}

	@Test
	public void alipayAndWechatOnlySelect() {
		PaySelectActivity pay = pay(guide("19", "南锣鼓巷", "4"));
		pay.findViewById(R.id.rl_alipay).performClick();
		assertTrue(pay.findViewById(R.id.cb_alipay).isSelected());
		pay.findViewById(R.id.rl_wx).performClick();
		assertTrue(pay.findViewById(R.id.cb_wx).isSelected());
		// The Alipay and WeChat rows work as a single choice, so selecting one clears the other.
		assertFalse(pay.findViewById(R.id.cb_alipay).isSelected());
		pay.findViewById(R.id.rl_count).performClick();
		// The count row switches the total to a currency amount.
		assertTrue(text(pay, R.id.tv_total).startsWith("实付:¥"));
		pay.findViewById(R.id.btn_pay).performClick();
		assertEquals("该功能未完成", text(pay, R.id.tv_toast));
	}

	@Test
	public void wechatPayResultIsShownAndOkCloses() {
		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		// Without a response, the screen shows failure and its OK button closes it.
		assertEquals("支付失败", text(wx, R.id.tv_message));
		assertEquals(View.VISIBLE, wx.findViewById(R.id.ll_main).getVisibility());
		wx.findViewById(R.id.btn_submit).performClick();
		assertTrue(wx.isFinishing());

		WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		paid.onResp(new BaseResp() {
			{
				// A response with errCode 0 closes the screen by itself.
				errCode = 0;
			}

			@Override
			public int getType() {
				return 5;
			}
		});
		assertTrue(paid.isFinishing());
	}
}
