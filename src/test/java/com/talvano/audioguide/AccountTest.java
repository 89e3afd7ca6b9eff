/*
 * Robolectric tests that drive the account screens through their views against StandInServer: they
 * type into fields, click, then wait on the shared toast view or on the saved login. Each test
 * resets the server's phone state first. Registrations take fresh numbers from newPhone, so tests
 * do not reuse an account. The helpers read and set TextViews by id, wait for exact toast text,
 * and fetch the server's copy of a user by token. That lets each test check what reached the
 * server, not only what the app saved locally.
 */
package com.talvano.audioguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.talvano.audioguide.activity.about.AboutActivity;
import com.talvano.audioguide.activity.helpAndFeedback.HelpAndFeedbackActivity;
import com.talvano.audioguide.activity.home.HomeActivity;
import com.talvano.audioguide.activity.loginOrRegister.LoginOrRegisterActivity;
import com.talvano.audioguide.activity.makeCount.MakeCountActivity;
import com.talvano.audioguide.activity.more.MoreActivity;
import com.talvano.audioguide.activity.myAccount.MyAccountActivity;
import com.talvano.audioguide.activity.myGuide.MyGuideActivity;
import com.talvano.audioguide.activity.setApp.SetAppActivity;
import com.talvano.audioguide.activity.setUserInfo.SetUserInfoActivity;
import com.talvano.audioguide.activity.userCenter.MyUserInfo;
import com.talvano.audioguide.activity.userCenter.UserCenterActivity;
import com.talvano.audioguide.activity.userCenterNew.UserCenterNewActivity;
import com.talvano.audioguide.utils.SaveDataToXML;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URI;
import java.util.concurrent.TimeUnit;

/** Jobs 13 to 22: login and registration, the user centres, user info, points, more, feedback, settings, about. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * A counter mixed into newPhone so two numbers taken in the same microsecond still differ.
	 */
	private static int phones = 0;

	@Before
	public void phone() {
		StandInServer.phone();
	}

	private static String newPhone() {
		// The current microseconds plus the counter, kept to eight digits after 139: 12345678901
		// µs with counter 0 gives 13945678901.
		return String.format("139%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private static void toast(Activity a, String expected) {
		// Many toasts appear only after an asynchronous server reply, so this polls until the text
		// matches exactly.
		StandInServer.waitFor(() -> text(a, R.id.tv_toast).equals(expected));
	}

	private static JSONObject serverUser(String token) {
		return StandInServer.post("users/show.json", "{\"auth_token\":\"" + token + "\"}");
	}

	@Test
	public void loginSavesTheUserAndMistakesGetTheirOwnToasts() {
		LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		// A known number with a wrong password, and then an unknown number, each get their own
		// toast before the correct login.
		type(login, R.id.et_username, "13800000000");
		type(login, R.id.et_pwd, "wrong");
		login.findViewById(R.id.btn).performClick();
		toast(login, "请输入正确的密码");
		type(login, R.id.et_username, "13700000000");
		login.findViewById(R.id.btn).performClick();
		toast(login, "该账号未注册，请注册后在登录");
		type(login, R.id.et_username, "13800000000");
		type(login, R.id.et_pwd, "123456");
		login.findViewById(R.id.btn).performClick();
		// A successful login closes the screen. The saved user keeps the display name and a token,
		// but its password is stored empty.
		StandInServer.waitFor(login::isFinishing);
		assertEquals("游客", SaveDataToXML.getLoginUser(login).getDisplayName());
		assertFalse(SaveDataToXML.getLoginToken(login).isEmpty());
		assertEquals("", SaveDataToXML.getLoginUser(login).getPwd());
	}

	@Test
	public void registerByPhoneWithTheSmsCode() {
		LoginOrRegisterActivity reg = Robolectric.buildActivity(LoginOrRegisterActivity.class,
				new Intent().putExtra("is_register", true)).setup().get();
		// A seven-digit number is rejected locally, so the toast is read without waiting.
		type(reg, R.id.et_phone, "1390000");
		reg.findViewById(R.id.btn_code).performClick();
		assertTrue(text(reg, R.id.tv_toast).startsWith("请输入正确的手机号"));
		// Advances the main looper one second so pending delayed UI work runs before the next
		// step.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		String phone = newPhone();
		type(reg, R.id.et_phone, phone);
		reg.findViewById(R.id.btn_code).performClick();
		toast(reg, "验证码已发送");
		// Reads the code the server sent to this number.
		String code = StandInServer.get().smsCode("86", phone);
		// Types any six digits other than the real code: 111111 when the real one is 000000, and
		// 000000 otherwise.
		type(reg, R.id.et_code, "000000".equals(code) ? "111111" : "000000");
		type(reg, R.id.et_pwd1, "abc123");
		type(reg, R.id.et_pwd2, "abc124");
		reg.findViewById(R.id.btn).performClick();
		// Mismatched passwords are rejected synchronously, before any request.
		assertEquals("两次输入的密码不一致，请重新确认", text(reg, R.id.tv_toast));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		type(reg, R.id.et_pwd2, "abc123");
		reg.findViewById(R.id.btn).performClick();
		toast(reg, "验证码错误，请稍后再试");
		String login = "{\"username\":\"" + phone + "\",\"password\":\"abc123\"}";
		// After the wrong code the account must not exist yet, so logging in with it returns error
		// 1.
		assertEquals(1, StandInServer.post("users/login.json", login).optInt("error"));
		type(reg, R.id.et_code, code);
		reg.findViewById(R.id.btn).performClick();
		StandInServer.waitFor(reg::isFinishing);
		// The token saved after registering belongs to the new phone on the server.
		assertEquals(phone, serverUser(SaveDataToXML.getLoginToken(reg)).optString("phone"));

		LoginOrRegisterActivity again = Robolectric.buildActivity(LoginOrRegisterActivity.class,
				new Intent().putExtra("is_register", true)).setup().get();
		type(again, R.id.et_phone, phone);
		type(again, R.id.et_code, code);
		type(again, R.id.et_pwd1, "abc123");
		type(again, R.id.et_pwd2, "abc123");
		again.findViewById(R.id.btn).performClick();
		// Registering the same number again is refused, and the progress overlay ends up hidden.
		toast(again, "该手机号已注册");
		assertEquals(View.GONE, again.findViewById(R.id.rl_progressbar).getVisibility());
		// With the code cleared, asking for a new code for the taken number also ends, once the
		// request finishes, with the already-registered toast.
		type(again, R.id.et_code, "");
		again.findViewById(R.id.btn_code).performClick();
		StandInServer.waitFor(() -> again.findViewById(R.id.rl_progressbar).getVisibility() == View.GONE);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("该手机号已注册", text(again, R.id.tv_toast));
	}

	@Test
	public void qqLoginGoesThroughTheSignInServiceToUsersCreate() {
		LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
		// The QQ row signs in with no typing. The server records a user of type qq, and the app
		// saves the returned uid as the username.
		login.findViewById(R.id.rl_qq).performClick();
		StandInServer.waitFor(login::isFinishing);
		MyUserInfo user = SaveDataToXML.getLoginUser(login);
		assertEquals("qq", serverUser(user.getToken()).optString("type"));
		assertEquals("stub-uid-qq", user.getUsername());
	}

	@Test
	public void userCentreLogsInAndOut() {
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		type(centre, R.id.et_user, "13800000000");
		type(centre, R.id.et_pwd, "123456");
		centre.findViewById(R.id.btn_login).performClick();
		// Login has finished once the name view shows the account's display name.
		StandInServer.waitFor(() -> "游客".equals(text(centre, R.id.tv_name)));
		assertFalse(SaveDataToXML.getLoginToken(centre).isEmpty());
		centre.findViewById(R.id.btn_logout).performClick();
		// Logout clears the saved token synchronously.
		assertTrue(SaveDataToXML.getLoginToken(centre).isEmpty());
	}

	@Test
	public void userCentreRegistersThroughTheCodeAndPasswordPopUps() {
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		String phone = newPhone();
		type(centre, R.id.et_user, phone);
		// Requesting a code also opens the code pop-up.
		centre.findViewById(R.id.btn_code).performClick();
		toast(centre, "验证码已发送");
		assertEquals(View.VISIBLE, centre.findViewById(R.id.rl_get_code).getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// A wrong code is chosen the same way as in registerByPhoneWithTheSmsCode.
		type(centre, R.id.et_code, "000000".equals(StandInServer.get().smsCode("86", phone)) ? "111111" : "000000");
		centre.findViewById(R.id.btn_next).performClick();
		toast(centre, "验证码错误，请稍后再试");
		type(centre, R.id.et_code, StandInServer.get().smsCode("86", phone));
		// The right code moves on to the password pop-up, where a matching pair registers and logs
		// in.
		centre.findViewById(R.id.btn_next).performClick();
		StandInServer.waitFor(() -> centre.findViewById(R.id.rl_set_pwd).getVisibility() == View.VISIBLE);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		type(centre, R.id.et_pwd1, "pass99");
		type(centre, R.id.et_pwd2, "pass99");
		centre.findViewById(R.id.btn_login_pop).performClick();
		StandInServer.waitFor(() -> !SaveDataToXML.getLoginToken(centre).isEmpty());
		assertEquals(phone, serverUser(SaveDataToXML.getLoginToken(centre)).optString("phone"));
	}

	@Test
	public void mineTabShowsTheUserRefreshesItAndOpensItsRows() {
		// HomeActivity is only built, not set up, so it serves as a context for saving the login
		// and check-in data.
		Activity app = Robolectric.buildActivity(HomeActivity.class).get();
		StandInServer.login(app);
		// Seeding the score as -1 lets the wait below detect that the screen refreshed the score
		// from the server.
		SaveDataToXML.saveCheckInData(app, "-1", "0", "");
		UserCenterNewActivity mine = Robolectric.buildActivity(UserCenterNewActivity.class).setup().get();
		assertEquals("游客", text(mine, R.id.tv_nick));
		// The phone shows after a +86 prefix, masked to its first three and last four digits.
		assertEquals("+86  138****0000", text(mine, R.id.tv_phone));
		StandInServer.waitFor(() -> !"-1".equals(SaveDataToXML.getLoginUser(app).getScoreNum()));
		mine.findViewById(R.id.rl_guide).performClick();
		assertEquals(MyGuideActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		mine.findViewById(R.id.rl_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		// The update row fetches the server's version and shows its message in the dialog.
		mine.findViewById(R.id.rl_update).performClick();
		StandInServer.waitFor(() -> mine.findViewById(R.id.rl_dialog_base).getVisibility() == View.VISIBLE);
		assertEquals("新版本 1.0.7：修复已知问题。", ((TextView) mine.findViewById(R.id.rl_dialog_base).findViewById(R.id.tv_message)).getText().toString());
		// Logging out shows the logged-out layout and clears the token at once.
		mine.findViewById(R.id.btn_logout).performClick();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_user_nologin).getVisibility());
		assertTrue(SaveDataToXML.getLoginToken(mine).isEmpty());
	}

	@Test
	public void userInfoIsSavedAndANewAvatarIsRoundedAndUploaded() throws Exception {
		Activity app = Robolectric.buildActivity(HomeActivity.class).get();
		// Creates a fresh user for this test through StandInServer.
		MyUserInfo user = StandInServer.newUser(app, newPhone());
		SetUserInfoActivity info = Robolectric.buildActivity(SetUserInfoActivity.class,
				new Intent().putExtra("click_header", true)).setup().get();
		assertEquals(View.VISIBLE, info.findViewById(R.id.rl_camera).getVisibility());
		info.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF2E8BC0);
		// The camera result is answered with an 80x60 bitmap in the data extra.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The avatar is done once the saved URL points at a local file, and the server must hold
		// the same URL.
		StandInServer.waitFor(() -> SaveDataToXML.getLoginUser(app).getAvatarUrl().startsWith("file:"));
		String avatar = SaveDataToXML.getLoginUser(app).getAvatarUrl();
		assertEquals(avatar, serverUser(user.getToken()).optString("avatar_url"));
		Bitmap stored = android.graphics.BitmapFactory.decodeFile(new File(URI.create(avatar)).getPath());
		// The stored image is 60 pixels wide, the short side of the photo, and its top-left pixel
		// is fully transparent, as a round crop leaves it.
		assertEquals(60, stored.getWidth());
		assertEquals(0, stored.getPixel(0, 0) >>> 24);

		type(info, R.id.et_with_pen, "小明");
		info.findViewById(R.id.tv_sex_female).performClick();
		// Name and sex are saved together and sent to the server, where the test then reads them
		// back.
		info.findViewById(R.id.btn_save).performClick();
		toast(info, "保存成功");
		JSONObject saved = serverUser(user.getToken());
		assertEquals("小明", saved.optString("display_name"));
		assertEquals("female", saved.optString("sex"));
		UserCenterNewActivity mine = Robolectric.buildActivity(UserCenterNewActivity.class).setup().get();
		assertEquals("小明", text(mine, R.id.tv_nick));
		// A new user-centre screen reads the saved name, and its header's tag holds the avatar URL
		// it was asked to load.
		assertEquals(avatar, mine.findViewById(R.id.iv_header_in_center).getTag());
	}

	@Test
	public void checkInOncePerDayAddsPointsShownOnTheAccount() {
		Activity app = Robolectric.buildActivity(HomeActivity.class).get();
		StandInServer.newUser(app, newPhone());
		// Seeds a starting score of 0 before checking in.
		SaveDataToXML.saveCheckInData(app, "0", "0", "");
		MakeCountActivity earn = Robolectric.buildActivity(MakeCountActivity.class).setup().get();
		// Passes the sign row of a freshly inflated footer to the activity's footer click handler.
		earn.clickMakeCountFooter(earn.getLayoutInflater().inflate(R.layout.make_count_footer, null).findViewById(R.id.rl_sign));
		toast(earn, "签到成功");
		// One check-in adds 5 points to a score of 0.
		assertEquals("5", SaveDataToXML.getLoginUser(app).getScoreNum());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		earn.clickMakeCountFooter(earn.getLayoutInflater().inflate(R.layout.make_count_footer, null).findViewById(R.id.rl_sign));
		// A second check-in on the same day is refused, and the score stays 5.
		StandInServer.waitFor(() -> text(earn, R.id.tv_toast).startsWith("今天已经签过到了，明天再来吧"));
		assertEquals("5", SaveDataToXML.getLoginUser(app).getScoreNum());
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		assertEquals("5", text(account, R.id.tv_count));
		// The account screen shows the total as "5" and today's points as "5.0".
		assertEquals("5.0", text(account, R.id.tv_count_today));
	}

	@Test
	public void checkInAsksALoggedOutUserToLogIn() {
		MakeCountActivity earn = Robolectric.buildActivity(MakeCountActivity.class).setup().get();
		earn.clickMakeCountFooter(earn.getLayoutInflater().inflate(R.layout.make_count_footer, null).findViewById(R.id.rl_sign));
		// A logged-out check-in is refused synchronously.
		assertEquals("请先登录,再签到", text(earn, R.id.tv_toast));
	}

	@Test
	public void updateDownloadsTheServersApkWithProgressThenOffersToInstall() {
		ActivityController<MoreActivity> screen = Robolectric.buildActivity(MoreActivity.class).setup();
		MoreActivity more = screen.get();
		more.findViewById(R.id.rl_update).performClick();
		StandInServer.waitFor(() -> more.findViewById(R.id.rl_dialog_base).getVisibility() == View.VISIBLE);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Confirming the dialog starts downloading the APK.
		more.findViewById(R.id.btn_submit).performClick();
		Intent install = null;
		// Spins the main looper for up to ten seconds until an ACTION_VIEW intent starts, skipping
		// any other started activities.
		long until = System.currentTimeMillis() + 10000;
		while (install == null && System.currentTimeMillis() < until) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(more).getNextStartedActivity();
			install = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : install;
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent opens the downloaded package, named after the version.
		assertTrue(new File(install.getData().getPath()).getName().equals("app_1.0.7.apk"));
		// Destroying the screen must leave no receiver registered for the update broadcast.
		screen.destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("XIJI_UPDATE_ZJHL")).isEmpty());
	}

	@Test
	public void feedbackNeedsLoginAndTextThenReachesTheServer() {
		HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
		// The number row copies the support phone to the clipboard.
		help.findViewById(R.id.rl_number).performClick();
		ClipboardManager cm = (ClipboardManager) help.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(help.getString(R.string.phone), cm.getText().toString());
		help.findViewById(R.id.btn_feedback_submit).performClick();
		// Submitting while logged out is refused, with the same toast text as check-in.
		assertEquals("请先登录,再签到", text(help, R.id.tv_toast));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		StandInServer.login(help);
		help.findViewById(R.id.btn_feedback_submit).performClick();
		// An empty feedback text is refused before any request.
		assertEquals("写点什么呗！", text(help, R.id.tv_toast));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		type(help, R.id.et_feedback, "希望多些南美的景点");
		help.findViewById(R.id.btn_feedback_submit).performClick();
		toast(help, "非常感谢您的宝贵意见！");
	}

	@Test
	public void appSettingsSurviveARestart() {
		SetAppActivity set = Robolectric.buildActivity(SetAppActivity.class).setup().get();
		// Auto-location starts switched on.
		assertTrue(set.findViewById(R.id.cb_1).isSelected());
		set.findViewById(R.id.rl_auto_location).performClick();
		set.findViewById(R.id.rl_load_in_wifi).performClick();
		// A second instance reads the saved choices back: auto-location off, cb_2 and cb_3 on.
		SetAppActivity again = Robolectric.buildActivity(SetAppActivity.class).setup().get();
		assertFalse(again.findViewById(R.id.cb_1).isSelected());
		assertTrue(again.findViewById(R.id.cb_2).isSelected());
		assertTrue(again.findViewById(R.id.cb_3).isSelected());
		assertFalse(SaveDataToXML.isAutoLocation(again));
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The about screen shows the app's name and version.
		assertEquals("景点导游", text(about, R.id.tv_name));
		assertEquals("版本 1.0", text(about, R.id.tv_detail));
	}
}
