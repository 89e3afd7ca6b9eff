/*
 * Loads one spot's detail by id from the server and fills the page. Playback is driven only
 * through package-scoped broadcasts, and the status broadcasts that come back are mirrored into
 * the buttons, seek bar and times. The spot currently playing is shared through
 * GlobalConstant.curPlayId; seek requests and incoming status updates are ignored unless it
 * matches this page's id. Favorite, download, buy and comment first require a stored login token.
 * A purchase returns through onActivityResult, which reloads the detail, and clickInPlayer ignores
 * every click until the detail has loaded.
 */
package com.talvano.audioguide.activity.player;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.areaFilter.request.AreaFilterRequest;
import com.talvano.audioguide.activity.comment.CommentActivity;
import com.talvano.audioguide.activity.loginOrRegister.LoginOrRegisterActivity;
import com.talvano.audioguide.activity.myGuide.GuideInfo;
import com.talvano.audioguide.activity.myGuide.MyGuideActivity;
import com.talvano.audioguide.activity.paySelect.PaySelectActivity;
import com.talvano.audioguide.activity.player.mode.PlayerDetailInfo;
import com.talvano.audioguide.activity.player.request.PlayerDetailRequest;
import com.talvano.audioguide.activity.player.response.PlayerDetailResponse;
import com.talvano.audioguide.constant.GlobalConstant;
import com.talvano.audioguide.service.PlayService;
import com.talvano.audioguide.service.PlayerControl;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.FileCrypt;
import com.talvano.audioguide.utils.FileUtil;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.network.OkHttpUtil;
import com.talvano.audioguide.utils.share.CustomShareBoard;
import com.talvano.audioguide.utils.ui.StarView;
import com.umeng.socialize.controller.UMServiceFactory;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 景点播放页：图片、介绍、评论，播放导游音频，收藏、下载、购买、评论、分享
 */
public class PlayerActivity extends PickupActivity {
	private static final String API = "http://www.guide-api.example:2000/api/";
	/**
	 * Request code for the pay screen, matched in onActivityResult together with
	 * MyGuideActivity.REQUEST_OK.
	 */
	private static final int PAY_REQUEST = 1;

	/**
	 * Spot id from the launching Intent, or -1 when the extra is absent. It is sent to the server
	 * as text and compared as text with curPlayId.
	 */
	private int id;
	/**
	 * This stays null until the first successful detail reply, and clickInPlayer relies on that to
	 * ignore clicks before then.
	 */
	private PlayerDetailInfo info;
	private ImageView ivPlay, ivPause, ivFavorite, ivBuy;
	private TextView tvName, tvAddress, tvDescription, tvStartTime, tvEndTime;
	private StarView svStar;
	private SeekBar sbProgress;
	private ListView lvComments;
	private CommentsAdapter commentsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_player);
		super.onCreate(savedInstanceState);
		setHeaderTitle("景点导游");
		id = getIntent().getIntExtra("id", -1);
		ivPlay = (ImageView) findViewById(R.id.iv_play);
		ivPause = (ImageView) findViewById(R.id.iv_pause);
		ivFavorite = (ImageView) findViewById(R.id.iv_favorite);
		ivBuy = (ImageView) findViewById(R.id.iv_buy);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvAddress = (TextView) findViewById(R.id.tv_sub);
		tvDescription = (TextView) findViewById(R.id.tv_detail);
		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		svStar = (StarView) findViewById(R.id.sv_star);
		sbProgress = (SeekBar) findViewById(R.id.sb_progress);
		lvComments = (ListView) findViewById(R.id.lv_comment_list);
		commentsAdapter = new CommentsAdapter(this, new ArrayList<PlayerDetailInfo.CommentsEntity.Comment_arrayEntity>());
		lvComments.setAdapter(commentsAdapter);
		// The bar works in thousandths of the track: for 30000 ms played of 120000 ms, the
		// receiver sets it to 250.
		sbProgress.setMax(1000);
		sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A seek is sent only when this page's spot is the current one, so dragging the
				// bar on another spot's page does nothing.
				if (isCurrent()) {
					// The raw 0–1000 value is sent, not a time in milliseconds.
					send(new Intent("com.talvano.audioguide.seek.to").putExtra("progress", seekBar.getProgress()));
				}
			}
		});
		startService(new Intent(this, PlayService.class));
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talvano.audioguide.play.status");
		filter.addAction("com.talvano.audioguide.update.ui");
		// The flag argument is available from API 33 on. RECEIVER_NOT_EXPORTED limits the receiver
		// to broadcasts from this app, which matches send() setting this package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(playerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(playerReceiver, filter);
		}
		requestDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the page resyncs the play and pause buttons, since curPlayId may have
		// changed while another page was in front.
		showPlaying(isCurrent() && PlayerControl.isPlaying());
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered here because it was registered in onCreate; leaving it
		// registered would keep the destroyed activity referenced.
		unregisterReceiver(playerReceiver);
		super.onDestroy();
	}

	private void requestDetail() {
		// The inherited progressView may be null, hence the test.
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
		}
		PlayerDetailRequest requestPrm = new PlayerDetailRequest(String.valueOf(id), SaveDataToXML.getLoginToken(this));
		OkHttpUtil httpUtil = new OkHttpUtil();
		httpUtil.setListener(initCallback);
		// The call is kept in the inherited initCall field, and its reply goes to the inherited
		// initCallback. doSuccessAftRequest below is this screen's handler for a successful reply.
		initCall = httpUtil.connectByPost(API + "attractions/show.json", requestPrm.getMyJSON());
	}

	@Override
	protected void doSuccessAftRequest(JSONObject json) {
		super.doSuccessAftRequest(json);
		PlayerDetailResponse res = new PlayerDetailResponse(json);
		// A non-zero status shows the server message and leaves both the page and info as they
		// were.
		if (res.getStatus() != 0) {
			showSimilarToast(res.getErrorMsg());
			return;
		}
		info = res.getPlayerDetailInfo();
		// A purchase reported by the server is also written to the local pay state for this id.
		if (info.getIs_purchased() == 1) {
			updatePayState(String.valueOf(id), 1);
		}
		// The list is cleared first so that a reload after paying does not append the images a
		// second time.
		pathList.clear();
		if (info.getImage_array() != null) {
			pathList.addAll(info.getImage_array());
		}
		initPickup();
		tvName.setText(info.getName());
		tvAddress.setText(info.getAddress());
		tvDescription.setText(info.getDescription());
		// A null or empty star value becomes 0; otherwise the text is parsed as a whole number, so
		// "4" gives 4 stars.
		svStar.setGoal(CommonUtil.isEmptyOrNull(info.getStar()) ? 0 : Integer.parseInt(info.getStar()));
		ivFavorite.setImageResource(info.getIs_favorite() == 1 ? R.drawable.ic_star_true : R.drawable.ic_star_false);
		// Buy is hidden once the spot is purchased, which is how the reload after paying removes
		// it.
		ivBuy.setVisibility(info.getIs_purchased() == 1 ? View.GONE : View.VISIBLE);
		// Without a comment array, the adapter keeps whatever it showed before.
		if (info.getComments() != null && info.getComments().getComment_array() != null) {
			commentsAdapter.setCommentList(info.getComments().getComment_array());
			commentsAdapter.notifyDataSetChanged();
		}
	}

	/** 正在播放（或暂停）的是否为本页的景点 */
	private boolean isCurrent() {
		// curPlayId is a string, so the id is compared in its text form; with no id extra, this
		// compares "-1".
		return String.valueOf(id).equals(GlobalConstant.curPlayId);
	}

	private void send(Intent intent) {
		// Setting the package keeps the broadcast inside this app, where the NOT_EXPORTED receiver
		// can still receive it.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Exactly one of the two buttons is visible: pause while playing, play otherwise.
	 */
	private void showPlaying(boolean playing) {
		ivPlay.setVisibility(playing ? View.GONE : View.VISIBLE);
		ivPause.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	public void clickInPlayer(View v) {
		// Before the detail arrives, info is null and every click here is ignored.
		if (info == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_play:
			play();
			break;
		case R.id.iv_pause:
			// Pause is sent whichever spot is current; only the header is told that it concerns
			// this id.
			send(new Intent("com.talvano.audioguide.pause"));
			setHeaderPlayer(GlobalConstant.PlayStatus.PAUSE_OR_STOP, String.valueOf(id));
			break;
		case R.id.iv_favorite:
			if (loggedIn()) {
				favorite();
			}
			break;
		case R.id.iv_download:
			if (loggedIn()) {
				// The progress panel is shown before the download starts; doDownloadSuccess hides
				// it again.
				findViewById(R.id.rl_download_pb).setVisibility(View.VISIBLE);
				download(0, info.getVoice().getFile_url());
			}
			break;
		case R.id.iv_buy:
			if (loggedIn()) {
				Intent it = new Intent(this, PaySelectActivity.class);
				it.putExtra("guide_info", guideInfo());
				// This is started for a result so that a successful payment triggers a detail
				// reload.
				startActivityForResult(it, PAY_REQUEST);
			}
			break;
		case R.id.btn_comment:
			if (loggedIn()) {
				Intent it = new Intent(this, CommentActivity.class);
				it.putExtra("guide_info", guideInfo());
				startActivity(it);
			}
			break;
		case R.id.share_bt:
			share();
			break;
		default:
			break;
		}
	}

	/**
	 * 继续暂停的音频；否则播放本景点的导游：已下载的解密到音频目录后播放，未下载的在线播放
	 */
	private void play() {
		// Resuming applies only when this spot is current and a player exists; otherwise the track
		// is started anew.
		if (isCurrent() && PlayerControl.mediaPlayer != null) {
			send(new Intent("com.talvano.audioguide.play"));
		} else {
			String url = info.getVoice().getFile_url();
			// A downloaded file is decrypted from the cache folder into the audio folder under the
			// same local name, and that decrypted copy is what gets played.
			if (checkLocalAudioFileIsExist(url)) {
				// For a url ending in "/a b.mp3", the local name is "a+b.mp3", since URLEncoder
				// encodes a space as a plus.
				String fileName = localName(url);
				String audio = FileUtil.getAudioPath() + fileName;
				FileCrypt.decryptFile(FileUtil.getCachePath() + fileName, audio);
				url = audio;
			}
			// curPlayId is set before the broadcast so that the receiver accepts the status
			// broadcasts that follow for this spot.
			GlobalConstant.curPlayId = String.valueOf(id);
			send(new Intent("com.talvano.audioguide.rePlay").putExtra("url", url));
		}
		// The buttons and header switch at once, without waiting for a status broadcast.
		showPlaying(true);
		setHeaderPlayer(GlobalConstant.PlayStatus.PLAYING, String.valueOf(id));
	}

	/** 与 checkLocalAudioFileIsExist 相同的本地文件名 */
	private static String localName(String url) {
		try {
			// This takes the text after the last slash, or the whole url when there is none,
			// because lastIndexOf then gives -1 and the start becomes 0. UTF-8 is always
			// supported, so the catch is not expected to run.
			return URLEncoder.encode(url.substring(url.lastIndexOf('/') + 1), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean loggedIn() {
		// A missing token opens the login screen, and the caller drops the action rather than
		// resuming it after login.
		if (CommonUtil.isEmptyOrNull(SaveDataToXML.getLoginToken(this))) {
			startActivity(new Intent(this, LoginOrRegisterActivity.class));
			return false;
		}
		return true;
	}

	private GuideInfo guideInfo() {
		GuideInfo guide = new GuideInfo();
		guide.setId(String.valueOf(id));
		guide.setName(info.getName());
		guide.setSub(info.getAddress());
		guide.setImgUrl(info.getPrimary_image());
		guide.setPrice(info.getPrice());
		guide.setCount(info.getPrice());
		guide.setPayState(info.getIs_purchased());
		String url = info.getVoice().getFile_url();
		// Unlike localName, the file name here is the raw last path segment, without URL encoding.
		guide.setFileName(url.substring(url.lastIndexOf('/') + 1));
		return guide;
	}

	private void favorite() {
		// The toggle direction is fixed from the state at click time, and the reply applies
		// exactly that requested state.
		final boolean add = info.getIs_favorite() == 0;
		AreaFilterRequest prm = new AreaFilterRequest();
		// The same parameters serve both endpoints; only the path chosen below differs.
		prm.setFavorite(String.valueOf(id), SaveDataToXML.getLoginToken(this));
		OkHttpUtil httpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {
			@Override
			public void onSuccess(JSONObject json) {
				// A reply without an error key reads as -1 and is treated as a failure. It then
				// shows error_msg, which optString returns as empty when absent.
				if (json.optInt("error", -1) == 0) {
					info.setIs_favorite(add ? 1 : 0);
					ivFavorite.setImageResource(add ? R.drawable.ic_star_true : R.drawable.ic_star_false);
					showSimilarToast(add ? "收藏成功" : "取消收藏");
				} else {
					showSimilarToast(json.optString("error_msg"));
				}
			}

			@Override
			public void onFailure() {
				showSimilarToast("网络不给力");
			}
		});
		// Unlike requestDetail, this call is not kept in initCall.
		httpUtil.connectByPost(API + (add ? "favorites/create.json" : "favorites/destroy.json"), prm.getMyJSON());
	}

	private void share() {
		CustomShareBoard board = new CustomShareBoard(this, UMServiceFactory.getUMSocialService("com.umeng.share"),
				new CustomShareBoard.OnShareBoardListener() {
					@Override
					public void onClickCopy() {
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(onShareInfo());
						showSimilarToast("已复制到剪切板");
					}

					@Override
					public void onShareSuccess(String platform) {
						showSimilarToast("已分享到" + platform);
					}

					@Override
					public String onShareInfo() {
						// Both the shared and the copied text are the spot name and description
						// joined by a full-width colon.
						return info.getName() + "：" + info.getDescription();
					}
				});
		// The board is shown at the bottom of the window's decor view.
		board.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void doDownloadSuccess(int ps) {
		findViewById(R.id.rl_download_pb).setVisibility(View.GONE);
		GuideInfo guide = guideInfo();
		// The record is marked with -1 before it is inserted into the download list; the base
		// handling runs after that.
		guide.setDownloadPb(-1L);
		insertDownLoadList(guide);
		super.doDownloadSuccess(ps);
	}

	public void clickCancleDownload(View v) {
		// Only the panel is hidden; the download started in clickInPlayer is not stopped here, as
		// the toast says.
		findViewById(R.id.rl_download_pb).setVisibility(View.GONE);
		showSimilarToast("已加入下载列表，可到我的导游进行查看");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result leaves the page as it is. A matching one reloads the detail so that the
		// purchase state and buy button refresh.
		if (requestCode == PAY_REQUEST && resultCode == MyGuideActivity.REQUEST_OK) {
			requestDetail();
		}
	}

	/** 跟随 PlayerControl 的 play.status 与 update.ui 广播 */
	private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts about another spot are ignored, so this page only follows its own spot.
			if (!isCurrent()) {
				return;
			}
			if ("com.talvano.audioguide.update.ui".equals(intent.getAction())) {
				int position = intent.getIntExtra("position", 0);
				int duration = intent.getIntExtra("duration", 0);
				tvStartTime.setText(time(position));
				tvEndTime.setText(time(duration));
				// Long math keeps position × 1000 from overflowing an int for positions past about
				// 35 minutes, and a zero duration gives 0 instead of dividing by zero. For
				// example, 45000 of 180000 ms gives 250.
				sbProgress.setProgress(duration > 0 ? (int) (position * 1000L / duration) : 0);
				return;
			}
			// The play codes are handled as numbers only. Code 1 also sets the end time, codes 1
			// and 2 show pause, codes 0 and 4 reset the bar and start time and mark the header
			// paused, and code 3 only marks the header paused.
			int play = intent.getIntExtra("play", 0);
			if (play == 1) {
				tvEndTime.setText(time(intent.getIntExtra("duration", 0)));
			}
			showPlaying(play == 1 || play == 2);
			if (play == 0 || play == 4) {
				sbProgress.setProgress(0);
				tvStartTime.setText(time(0));
				setHeaderPlayer(GlobalConstant.PlayStatus.PAUSE_OR_STOP, String.valueOf(id));
			} else if (play == 3) {
				setHeaderPlayer(GlobalConstant.PlayStatus.PAUSE_OR_STOP, String.valueOf(id));
			}
		}
	};

	private static String time(int millis) {
		// Only whole seconds are shown, and minutes are not capped: 125000 ms gives "02:05" and
		// 3725000 ms gives "62:05".
		int seconds = millis / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
