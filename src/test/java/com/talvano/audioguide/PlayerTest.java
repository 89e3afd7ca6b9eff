/*
 * Robolectric tests for the player screen, background playback through PlayService and its
 * notification, and comments. Before each test the cache and audio directories are created and a
 * PlayService is built. After each test the service is destroyed, the static
 * PlayerControl.mediaPlayer is released and nulled, and GlobalConstant.curPlayId is cleared,
 * because those statics outlive a test. audio() registers each source's length with
 * ShadowMediaPlayer, and lastUrl() reads which URL the screen last asked to play. Tests check the
 * screen, the static playback state and server data posted through StandInServer.
 */
package com.talvano.audioguide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvano.audioguide.activity.comment.CommentActivity;
import com.talvano.audioguide.activity.home.HomeActivity;
import com.talvano.audioguide.activity.myGuide.GuideInfo;
import com.talvano.audioguide.activity.paySelect.PaySelectActivity;
import com.talvano.audioguide.activity.player.PlayerActivity;
import com.talvano.audioguide.activity.userCenter.MyUserInfo;
import com.talvano.audioguide.constant.GlobalConstant;
import com.talvano.audioguide.service.PlayService;
import com.talvano.audioguide.service.PlayerControl;
import com.talvano.audioguide.utils.FileUtil;
import com.talvano.audioguide.utils.ui.StarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Jobs 8, 9 and 10: the player, background playback and comments. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Base URL of the guide audio. A guide with id n is streamed from guide_n.wav here, and tests
	 * build the expected URLs and data sources from it.
	 */
	private static final String FILES = "http://www.guide-service.example:2000/files/";
	/**
	 * Built fresh in phone() and destroyed in stop(). The playback test reads its foreground
	 * notification.
	 */
	private PlayService service;

	@Before
	public void phone() {
		StandInServer.phone();
		new File(FileUtil.getCachePath()).mkdirs();
		new File(FileUtil.getAudioPath()).mkdirs();
		service = Robolectric.buildService(PlayService.class).create().get();
	}

	@After
	public void stop() {
		// mediaPlayer and curPlayId are static, so without this reset the next test's isPlaying
		// and null checks, and its progress broadcasts, would see this test's player.
		service.onDestroy();
		if (PlayerControl.mediaPlayer != null) {
			PlayerControl.mediaPlayer.release();
			PlayerControl.mediaPlayer = null;
		}
		GlobalConstant.curPlayId = "";
	}

	/** Host set-up: the length of a guide's audio, which the phone's player would read from it. */
	private static void audio(String source) {
		// ShadowMediaPlayer can only prepare a data source that has media info. 120000 ms is two
		// minutes, which shows as "02:00", and the second value 0 is the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(120000, 0));
	}

	private static PlayerActivity open(int id) {
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("id", id)).setup().get();
		// The name text is filled once the attraction details arrive, so an open screen is a
		// loaded one.
		StandInServer.waitFor(() -> ((TextView) player.findViewById(R.id.tv_name)).getText().length() > 0);
		return player;
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String lastUrl() {
		String url = null;
		// Every rePlay broadcast is scanned and the last one's url extra wins. Returns null if
		// none was sent.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.talvano.audioguide.rePlay".equals(i.getAction())) {
				url = i.getStringExtra("url");
			}
		}
		return url;
	}

	@Test
	public void showsTheAttractionWithPicturesAndComments() {
		MyUserInfo user = StandInServer.login(Robolectric.buildActivity(HomeActivity.class).get());
		// The comment is posted before the screen opens, so the loaded details must carry its 4
		// stars and text.
		StandInServer.post("comments/create.json", "{\"auth_token\":\"" + user.getToken()
				+ "\",\"comment\":{\"rel_id\":\"3\",\"star\":4,\"description\":\"值得一去\"}}");
		PlayerActivity player = open(3);
		assertEquals("颐和园", text(player, R.id.tv_name));
		assertEquals("中国北京市海淀区新建宫门路19号", text(player, R.id.tv_sub));
		assertEquals(3, ((ViewGroup) player.findViewById(R.id.top_circle_images)).getChildCount());
		assertEquals(4, ((StarView) player.findViewById(R.id.sv_star)).getStarCount());
		ListView comments = player.findViewById(R.id.lv_comment_list);
		assertTrue(comments.getAdapter().getCount() > 0);
		// The posted comment must sit at the adapter's last position. Its text is in tv_country.
		TextView first = (TextView) comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments).findViewById(R.id.tv_country);
		assertEquals("值得一去", first.getText());
	}

	@Test
	public void playsPausesResumesAndSeeksTheStreamedGuide() throws Exception {
		audio(FILES + "guide_2.wav");
		PlayerActivity player = open(2);
		player.findViewById(R.id.iv_play).performClick();
		// Tapping play broadcasts rePlay with the streamed URL.
		assertEquals(FILES + "guide_2.wav", lastUrl());
		StandInServer.waitFor(() -> visible(player, R.id.iv_pause) && PlayerControl.isPlaying());
		assertEquals("2", GlobalConstant.curPlayId);
		assertEquals(GlobalConstant.PlayStatus.PLAYING, GlobalConstant.playStatus);
		assertEquals("02:00", text(player, R.id.tv_end_time));

		player.findViewById(R.id.iv_pause).performClick();
		StandInServer.waitFor(() -> visible(player, R.id.iv_play) && !PlayerControl.isPlaying());
		Notification n = shadowOf(service).getLastForegroundNotification();
		// The RemoteViews are inflated into a FrameLayout so the paused notification's buttons can
		// be checked: play shown, pause hidden.
		View nv = n.contentView.apply(service, new FrameLayout(service));
		assertEquals(View.VISIBLE, nv.findViewById(R.id.iv_nt_play).getVisibility());
		assertEquals(View.GONE, nv.findViewById(R.id.iv_nt_pause).getVisibility());
		// The notification's channel must be registered, and its content intent must carry
		// FLAG_IMMUTABLE.
		assertTrue(service.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()) != null);
		assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

		player.findViewById(R.id.iv_play).performClick();
		StandInServer.waitFor(() -> visible(player, R.id.iv_pause) && PlayerControl.isPlaying());

		SeekBar bar = player.findViewById(R.id.sb_progress);
		// The bar runs 0 to 1000 over the duration, so 500 seeks to 60000 of 120000 ms. A
		// tolerance of 1000 ms is allowed.
		bar.setProgress(500);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();
		assertTrue(Math.abs(PlayerControl.mediaPlayer.getCurrentPosition() - 60000) < 1000);

		audio(FILES + "guide_3.wav");
		PlayerActivity next = open(3);
		next.findViewById(R.id.iv_play).performClick();
		// Playing another guide must swap the shared player's data source to guide 3.
		StandInServer.waitFor(() -> DataSource.toDataSource(FILES + "guide_3.wav")
				.equals(shadowOf(PlayerControl.mediaPlayer).getDataSource()) && PlayerControl.isPlaying());
		// Limits the progress broadcasts: at most 3 in 2.5 s of real time. The player is paused
		// before counting so no more arrive.
		int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		Thread.sleep(2500);
		PlayerControl.mediaPlayer.pause();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - sent <= 3);
	}

	@Test
	public void progressBroadcastsMoveTheScreen() {
		PlayerActivity player = open(2);
		// Progress broadcasts apply only while curPlayId matches the screen's guide, so id 2 is
		// set by hand.
		GlobalConstant.curPlayId = "2";
		player.sendBroadcast(new Intent("com.talvano.audioguide.update.ui").putExtra("position", 30000).putExtra("duration", 120000));
		ShadowLooper.idleMainLooper();
		// 30000 of 120000 ms gives "00:30" and 250 on the 1000 scale.
		assertEquals("00:30", text(player, R.id.tv_start_time));
		assertEquals(250, ((SeekBar) player.findViewById(R.id.sb_progress)).getProgress());
		// Status value 4 resets the bar to 0 and shows the play button.
		player.sendBroadcast(new Intent("com.talvano.audioguide.play.status").putExtra("play", 4));
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((SeekBar) player.findViewById(R.id.sb_progress)).getProgress());
		assertTrue(visible(player, R.id.iv_play));
		GlobalConstant.curPlayId = "9";
		// With curPlayId 9 this update is for another guide, so the time must stay "00:00".
		player.sendBroadcast(new Intent("com.talvano.audioguide.update.ui").putExtra("position", 60000).putExtra("duration", 120000));
		ShadowLooper.idleMainLooper();
		assertEquals("00:00", text(player, R.id.tv_start_time));
	}

	@Test
	public void unboughtGuideStopsAfterTheTrialMinute() {
		audio(FILES + "guide_2.wav");
		PlayerActivity player = open(2);
		player.findViewById(R.id.iv_play).performClick();
		StandInServer.waitFor(PlayerControl::isPlaying);
		// The main looper's clock moves 62 s, past the one-minute trial. An unbought guide must
		// release the player and show play again.
		ShadowLooper.idleMainLooper(62, TimeUnit.SECONDS);
		StandInServer.waitFor(() -> PlayerControl.mediaPlayer == null && visible(player, R.id.iv_play));
	}

	@Test
	public void boughtGuidePlaysOnPastTheTrialMinute() throws Exception {
		MyUserInfo user = StandInServer.login(Robolectric.buildActivity(HomeActivity.class).get());
		// An order for guide 7 is created first, so the screen hides its buy button and playback
		// runs past the trial.
		StandInServer.post("orders/create.json", "{\"auth_token\":\"" + user.getToken()
				+ "\",\"order\":{\"rel_id\":\"7\",\"rel_type\":\"attraction\",\"count\":1}}");
		audio(FILES + "guide_7.wav");
		PlayerActivity player = open(7);
		assertEquals(View.GONE, player.findViewById(R.id.iv_buy).getVisibility());
		player.findViewById(R.id.iv_play).performClick();
		StandInServer.waitFor(PlayerControl::isPlaying);
		ShadowLooper.idleMainLooper(62, TimeUnit.SECONDS);
		// The real sleep and the later idle let work from other threads reach the main looper
		// before the checks.
		Thread.sleep(2500);
		ShadowLooper.idleMainLooper();
		assertTrue(PlayerControl.isPlaying());
		assertTrue(PlayerControl.mediaPlayer.getCurrentPosition() > 61000);
	}

	@Test
	public void downloadedGuidePlaysTheDecryptedCopy() throws Exception {
		PlayerActivity player = open(6);
		StandInServer.login(player);
		player.findViewById(R.id.iv_download).performClick();
		final File cached = new File(FileUtil.getCachePath() + "guide_6.wav");
		// The download must leave guide_6.wav in the cache and, at first, none under the audio
		// path.
		StandInServer.waitFor(() -> cached.isFile() && !new File(FileUtil.getAudioPath() + "guide_6.wav").exists());
		String local = FileUtil.getAudioPath() + "guide_6.wav";
		// Media info is registered for the local path before play, because playing a downloaded
		// guide sends that path, not the stream URL.
		audio(local);
		player.findViewById(R.id.iv_play).performClick();
		assertEquals(local, lastUrl());
		byte[] original;
		try (InputStream in = new URL(FILES + "guide_6.wav").openStream()) {
			original = in.readAllBytes();
		}
		// The file under the audio path must match the served bytes exactly.
		assertArrayEquals(original, Files.readAllBytes(new File(local).toPath()));
		StandInServer.waitFor(PlayerControl::isPlaying);
	}

	@Test
	public void badgeShowsWhilePlayingAndReopensThePlayer() {
		audio(FILES + "guide_2.wav");
		PlayerActivity player = open(2);
		player.findViewById(R.id.iv_play).performClick();
		StandInServer.waitFor(PlayerControl::isPlaying);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// While a guide plays, the home screen shows the pb_player badge. Tapping it reopens the
		// player for the same id.
		assertTrue(visible(home, R.id.pb_player));
		home.findViewById(R.id.pb_player).performClick();
		Intent again = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(2, again.getIntExtra("id", -1));
		// The close broadcast must release the player.
		player.sendBroadcast(new Intent("com.talvano.audioguide.close"));
		ShadowLooper.idleMainLooper();
		assertNull(PlayerControl.mediaPlayer);
	}

	@Test
	public void favouriteBuyCommentShareAndCopy() {
		PlayerActivity player = open(8);
		StandInServer.login(player);
		player.findViewById(R.id.iv_favorite).performClick();
		StandInServer.waitFor(() -> "收藏成功".equals(text(player, R.id.tv_toast)));
		player.findViewById(R.id.iv_buy).performClick();
		// Buying opens PaySelectActivity for a result and passes the guide as a serializable
		// extra.
		Intent buy = shadowOf(player).getNextStartedActivityForResult().intent;
		assertEquals(PaySelectActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("埃菲尔铁塔", ((GuideInfo) buy.getSerializableExtra("guide_info")).getName());
		player.findViewById(R.id.btn_comment).performClick();
		Intent comment = shadowOf(player).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());

		player.findViewById(R.id.share_bt).performClick();
		// Share opens a popup window. Its qq and copy entries are clicked through the latest popup
		// the application recorded.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qq).performClick();
		StandInServer.waitFor(() -> "已分享到QQ".equals(text(player, R.id.tv_toast)));
		player.findViewById(R.id.share_bt).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.copy).performClick();
		ClipboardManager cm = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the guide's name and text on the clipboard.
		assertEquals("埃菲尔铁塔：巴黎的地标。", cm.getText().toString());
	}

	@Test
	public void commentNeedsTextAndStarsThenReachesTheServer() {
		MyUserInfo user = StandInServer.login(Robolectric.buildActivity(HomeActivity.class).get());
		GuideInfo guide = new GuideInfo();
		guide.setId("10");
		guide.setName("罗马斗兽场");
		guide.setPrice("8");
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("guide_info", guide)).setup().get();
		// An empty comment is refused first, then one with text but no stars. The looper is moved
		// a second between attempts before the next toast is checked.
		comment.findViewById(R.id.btn_comment_submit).performClick();
		assertEquals("亲，写点什么吧，您的意见对其他听友和我们有很大帮助哦！", text(comment, R.id.tv_toast));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		((TextView) comment.findViewById(R.id.et_comment)).setText("宏伟");
		comment.findViewById(R.id.btn_comment_submit).performClick();
		assertEquals("亲，您还没有打分哦！", text(comment, R.id.tv_toast));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		((StarView) comment.findViewById(R.id.sv_star)).getChildAt(2).performClick();
		comment.findViewById(R.id.btn_comment_submit).performClick();
		StandInServer.waitFor(() -> "评论成功！".equals(text(comment, R.id.tv_toast)));
		String show = StandInServer.post("attractions/show.json", "{\"id\":\"10\",\"auth_token\":\"" + user.getToken() + "\"}").toString();
		assertTrue(show.contains("宏伟"));

		// The StarView constructor sets the number of stars. setTotalCount(7) makes seven children
		// and setGoal(6) sets six of them.
		assertEquals(3, new StarView(comment, 3).getChildCount());
		StarView seven = new StarView(comment);
		seven.setTotalCount(7);
		seven.setGoal(6);
		assertEquals(7, seven.getChildCount());
		assertEquals(6, seven.getStarCount());
	}
}
