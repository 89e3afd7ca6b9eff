/*
 * Base activity that the app's screens extend for shared behaviour. onCreate looks up optional
 * views, such as the header player indicator, the download progress bar and the loading overlay,
 * and builds the image-loading options; those lookups find views only if the subclass set its
 * content view before calling super.onCreate, and the null checks elsewhere tolerate their
 * absence. On top of that it provides footer tab navigation, a scale-animated in-layout dialog, a
 * sliding in-layout toast, an app-update check whose APK download reports progress by broadcast, a
 * threaded file download that reports through a main-thread Handler, and lazily opened database
 * helpers for downloaded guides. baseDialogIsShow and title together decide whether update
 * broadcasts touch the dialog.
 */
package com.talvano.audioguide.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.util.OSSLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.Call;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.home.HomeActivity;
import com.talvano.audioguide.activity.loginOrRegister.LoginOrRegisterActivity;
import com.talvano.audioguide.activity.makeCount.MakeCountActivity;
import com.talvano.audioguide.activity.myGuide.GuideInfo;
import com.talvano.audioguide.activity.player.PlayerActivity;
import com.talvano.audioguide.activity.search.SearchActivity;
import com.talvano.audioguide.activity.setUserInfo.SetUserInfoActivity;
import com.talvano.audioguide.activity.userCenter.UserCenterActivity;
import com.talvano.audioguide.activity.userCenterNew.AppUpdateInfo;
import com.talvano.audioguide.activity.userCenterNew.UpdateUtil;
import com.talvano.audioguide.activity.userCenterNew.UserCenterNewActivity;
import com.talvano.audioguide.api.response.ResponseData;
import com.talvano.audioguide.constant.GlobalConstant;
import com.talvano.audioguide.download.DownloadProgressListener;
import com.talvano.audioguide.download.FileDownloader;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.FileCrypt;
import com.talvano.audioguide.utils.FileUtil;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.db.DatabaseHelper;
import com.talvano.audioguide.utils.db.TableMangerUtil;
import com.talvano.audioguide.utils.network.OkHttpUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 集合一些共用的方法
 */
@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity {
	/**
	 * Header play indicator; stays null when the layout has no pb_player, which startPlayer,
	 * pausePlayer and hidePlayer all check for.
	 */
	private ProgressBar pbPlayer;
	/**
	 * Message codes exchanged between DownloadTask's worker thread and its Handler; PROCESSING
	 * carries a size update, FAILURE ends the task.
	 */
	private static final int PROCESSING = 1;
	private static final int FAILURE = -1;
	/**
	 * Loading overlay hidden by doSuccessAftRequest and doFailAftRequest; checkUpdate shows and
	 * hides it without a null check, so a layout using checkUpdate must contain rl_progressbar.
	 */
	protected RelativeLayout progressView;
	private ImageView ivHome, ivSearch, ivMine, ivCount;
	private TextView tvHome, tvSearch, tvMine, tvCount;
	/**
	 * Looked up again on every showBaseDialog call; hideBaseDialog reuses whatever the last show
	 * stored, so it needs a prior show.
	 */
	protected RelativeLayout rlDialogBase, rlDialogMain;
	protected View bgDialogBase;
	protected Button btnSubmit, btnCancel;
	private RelativeLayout rlToast;
	private TextView tvToast, btnAction;
	/**
	 * Set true only when the show animation ends and false only when the hide fade ends;
	 * onBackPressed ignores back while true, and the update receiver acts only while true.
	 */
	protected boolean baseDialogIsShow = false;
	private View bg;
	/**
	 * Compared with the dialog title to decide whether the update progress bar is shown and
	 * whether update broadcasts apply to the dialog.
	 */
	protected final String UPDATETITLE = "版本更新";
	protected ProgressBar pbUpdate;
	protected ProgressBar downLoadProgress;
	protected ImageView ivDownload;
	/**
	 * Title of the most recent base dialog, taken from args[0].
	 */
	protected String title;
	/**
	 * Action the update receiver filters on; UPDATE_STATUS and UPDATE_PROGRESS are the int extras
	 * it reads from that broadcast.
	 */
	public static final String UPDATE_ACTION  = "XIJI_UPDATE_ZJHL";
	public static final String UPDATE_STATUS = "update_status";
	public static final String UPDATE_PROGRESS = "update_progress";
    /**
     * Toggled by BaseAnimatorListener at animation start and end, so it reflects the most recent
     * dialog animation only.
     */
    public boolean isAnimationRun = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The toast views are prepared before the other lookups so a toast can be shown as soon as
		// onCreate returns.
		initToast();
		pbPlayer = (ProgressBar) findViewById(R.id.pb_player);
		ivHome = (ImageView) findViewById(R.id.iv_tab_home);
		ivMine = (ImageView) findViewById(R.id.iv_tab_mine);
		ivCount = (ImageView) findViewById(R.id.iv_tab_count);
		ivSearch = (ImageView) findViewById(R.id.iv_tab_search);
		tvHome = (TextView) findViewById(R.id.tv_tab_home);
		tvMine = (TextView) findViewById(R.id.tv_tab_mine);
		tvCount = (TextView) findViewById(R.id.tv_tab_count);
		tvSearch = (TextView) findViewById(R.id.tv_tab_search);
		downLoadProgress = (ProgressBar) findViewById(R.id.progbar_id);
		progressView = (RelativeLayout) findViewById(R.id.rl_progressbar);

	    // 加载图片的选项
	    options = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.empty)                 //在下载图片的时候显示
		    .showImageForEmptyUri(R.drawable.empty)              //图片为空的时候显示
		    .showImageOnFail(R.drawable.empty)                 //下载失败时显示的默认图片
		    .cacheInMemory(true)
		    .cacheOnDisk(true)
		    .considerExifParams(true)
		    .bitmapConfig(Bitmap.Config.RGB_565)
		    .build();
	}

	protected void onPause() {
		// Cancels any running toast animation and parks the toast off-screen so it is not left
		// half-shown when the screen returns.
		interruptToast();
		super.onPause();
	}

	protected void onDestroy() {
		interruptToast();
		
		// Cancels a pending request so its callback does not touch the views of a destroyed
		// activity.
		if (initCall != null && !initCall.isCanceled()) {
			initCall.cancel();
		}
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// hence the flag check.
		if (updateReceiverRegistered) {
			unregisterReceiver(updateReceiver);
		}
		
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
			
		// The player indicator is refreshed from global state on each resume because another
		// screen may have changed playback meanwhile; SetUserInfoActivity hides its rl_pb
		// container instead.
		if(this instanceof SetUserInfoActivity){
			findViewById(R.id.rl_pb).setVisibility(View.GONE);
		}else{
			setHeaderPlayer(GlobalConstant.playStatus, GlobalConstant.playingId);
		}
	}
	
	/**
	 * Request in flight; checkUpdate assigns it and onDestroy cancels it if it is still running.
	 */
	protected Call initCall = null;
	/**
	 * Default request listener that routes results to the overridable doSuccessAftRequest and
	 * doFailAftRequest hooks.
	 */
	protected OkHttpUtil.OnOkHttpListener initCallback = new OkHttpUtil.OnOkHttpListener() {

		@Override
		public void onSuccess(JSONObject response) {
			doSuccessAftRequest(response);
		}

		@Override
		public void onFailure() {
			doFailAftRequest();
		}
	};

	/**
	 * 请求失败后处理
	 */
	protected void doFailAftRequest() {
		// Shows a short network-failure toast and then hides the loading overlay, if the layout
		// has one.
		Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * 请求成功后处理
	 * 
	 * @param response
	 */
	protected void doSuccessAftRequest(JSONObject response) {
		// Base success handling only hides the overlay; subclasses override this to parse the
		// response.
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置header title
	 * 
	 * @param text
	 */
	public void setHeaderTitle(String text) {
		((TextView) findViewById(R.id.tv_title)).setText(text);
	}

	/**
	 * 设置头部播放情况显示
	 * 
	 * @param playStatus
	 * @param id
	 */
	public void setHeaderPlayer(GlobalConstant.PlayStatus playStatus, String id) {
		// Global state is written before the indicator is updated, so every activity sees the same
		// status in its onResume; PAUSE_OR_STOP and HIDE both hide the indicator.
		GlobalConstant.playStatus = playStatus;
		GlobalConstant.playingId = id;

		switch (playStatus) {
		case PLAYING:
			startPlayer();
			break;
		case PAUSE_OR_STOP:
			hidePlayer();
			break;
		case HIDE:
			hidePlayer();
			break;
		default:
			break;
		}
	}

	/**
	 * WIDTH is in dp and converted to pixels with CommonUtil.dipTopx for the drawable's right and
	 * bottom bounds; MARGIN is the left and top bound.
	 */
	private int WIDTH = 25;
	private int MARGIN = 0;
	
	/**
	 * 进度条点击事件
	 * @param view
	 */
	public void clickPlayerPb(View view){
		Intent it = new Intent(this, PlayerActivity.class);
		
		// Integer.valueOf throws NumberFormatException if playingId is null or not numeric, so
		// this assumes a track id was set by setHeaderPlayer.
		it.putExtra("id", Integer.valueOf(GlobalConstant.playingId));
		
		// SINGLE_TOP alone reuses a PlayerActivity already on top without clearing the activities
		// above an older instance.
		this.startActivitySingleTop(it);
	}
	
	/**
	 * 开始播放
	 */
	private void startPlayer() {
		if (pbPlayer != null) {
			pbPlayer.setVisibility(View.VISIBLE);

			// The drawable's bounds are set explicitly because an indeterminate drawable is drawn
			// at its bounds, which must match the indicator size.
			Drawable d = getResources().getDrawable(R.drawable.pb_player);
			d.setBounds(MARGIN, MARGIN, CommonUtil.dipTopx(BaseActivity.this, WIDTH),
							CommonUtil.dipTopx(BaseActivity.this, WIDTH));

			pbPlayer.setIndeterminateDrawable(d);
		}
	}

	/**
	 * 暂停播放
	 */
	private void pausePlayer() {
		if (pbPlayer != null) {
			pbPlayer.setVisibility(View.VISIBLE);

			Drawable d = getResources().getDrawable(R.drawable.player);
			d.setBounds(MARGIN, MARGIN, CommonUtil.dipTopx(BaseActivity.this, WIDTH),
							CommonUtil.dipTopx(BaseActivity.this, WIDTH));
			pbPlayer.setIndeterminateDrawable(d);
		}
	}

	/**
	 * 隐藏播放
	 */
	public void hidePlayer() {
		if (pbPlayer != null) {
			pbPlayer.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 页面其它位置 点击监听，隐藏软键盘
	 * @param v
	 */
	public void clickView(View v) {  
	    // The window token of any clicked view identifies the window, so the keyboard is hidden no
	    // matter which field holds focus.
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘  
	}
	
	/**
	 * 返回
	 * @param v
	 */
	public void clickBack(View v){
		this.finish();
		// Called after finish so the closing transition uses the zoom-out animation instead of the
		// default.
		overridePendingTransition(R.anim.zoom_in_none, R.anim.zoom_out);
	}
	
	/**
	 * 点击底部按钮
	 * @param v
	 */
	public void clickOnFooter(View v) {
		// No navigation happens when the current activity is already the tab's target; the count
		// tab sends users with no stored login token to LoginOrRegisterActivity.
		Intent it = new Intent();
		
		switch (v.getId()) {
		case R.id.ll_tab_home:
			if (!(this instanceof HomeActivity)) {
				it.setClass(this, HomeActivity.class);
				
				startActivityWithoutAnimation(it);
			}
			break;
		case R.id.ll_tab_mine:
			if (!(this instanceof UserCenterNewActivity)) {
				it.setClass(this, UserCenterNewActivity.class);
				
				startActivityWithoutAnimation(it);
			}
			break;
		case R.id.ll_tab_count:
			if (!(this instanceof MakeCountActivity)) {
				String token = SaveDataToXML.getLoginToken(BaseActivity.this);
				
				if(CommonUtil.isEmptyOrNull(token)){ 
					it.setClass(this, LoginOrRegisterActivity.class);
				}else{
					it.setClass(this, MakeCountActivity.class);
				}
				
				startActivityWithoutAnimation(it);
			}
			break;
		case R.id.ll_tab_search:
			if (!(this instanceof SearchActivity)) {
				it.setClass(this, SearchActivity.class);
				
				startActivityWithoutAnimation(it);
			}
			break;
		default:
			break;
		}
	}
	
	public void startActivity(Intent intent){
		// setFlags replaces any flags already on the intent, so every start through this override
		// runs with exactly CLEAR_TOP and SINGLE_TOP, reusing an existing instance and clearing
		// the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		
		super.startActivity(intent);
		
		overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out_none);
	}
	
	public void startActivityWithoutAnimation(Intent intent){
		// Same flag handling as startActivity, without the zoom transition.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		super.startActivity(intent);
	}
	
	public void startActivitySingleTop(Intent intent){
		// Only SINGLE_TOP is set, so activities above an older instance stay on the stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		super.startActivity(intent);
	
	}
	
	@Override
	public void onBackPressed() {
		// Back does nothing while the base dialog is shown; the tab screens return to HomeActivity
		// rather than finishing, and every other screen simply finishes.
		if(!baseDialogIsShow){
			if(this instanceof UserCenterActivity 
					|| this instanceof MakeCountActivity 
					|| this instanceof SearchActivity){
				Intent it = new Intent(this, HomeActivity.class);
		
				startActivity(it);
			} else {
				this.finish();
			}
			
			overridePendingTransition(R.anim.zoom_in_none, R.anim.zoom_out);
		}
	}

	/* -------------------------------------------------------------------------- */
	/* ---------------------------------dialog--------------------------------- */
	/* -------------------------------------------------------------------------- */
	
	public class BaseAnimatorListener extends  AnimatorListenerAdapter{
		/**
		 * Listener base that keeps isAnimationRun in step with the animation; subclasses that
		 * override a callback call super so the flag still updates.
		 */
		@Override
		public void onAnimationStart(Animator animation) {
            isAnimationRun  =  true ;
			super.onAnimationStart(animation);
		}
		
		@Override
        public  void  onAnimationEnd(Animator animation) {
			 isAnimationRun  =  false ;
			 super.onAnimationEnd(animation);
		}
    }
	
	/**
	 * 显示dialog
	 * 
	 * @param opl
	 *            点击确定按钮监听
	 * @param args
	 *            标题、内容、取消按钮文字、确定按钮文字
	 */
	public void showBaseDialog(View.OnClickListener opl, String... args) {
		// Passing null as the cancel listener makes the cancel button just hide the dialog.
		showBaseDialog(opl, null, args);
	}

	/**
	 * args must hold at least four strings: title, message, cancel text and OK text. An empty or
	 * null cancel text hides the cancel button, so the dialog offers OK only.
	 */
	public void showBaseDialog(View.OnClickListener opl, View.OnClickListener nol, String... args) {
		rlDialogBase = (RelativeLayout) this.findViewById(R.id.rl_dialog_base);
		bgDialogBase = rlDialogBase.findViewById(R.id.bg_dialog);
		rlDialogMain = (RelativeLayout) rlDialogBase.findViewById(R.id.rl_main);

		if (rlDialogBase != null) {
			title = args[0];
			String message = args[1];
			String cancle = args[2];
			String ok = args[3];
			pbUpdate = (ProgressBar) rlDialogBase.findViewById(R.id.pb_update);
			pbUpdate.setProgress(0);
			btnCancel = (Button) rlDialogBase.findViewById(R.id.btn_cancel);
			btnSubmit = (Button) rlDialogBase.findViewById(R.id.btn_submit);
			// Re-enables the submit button because startUpdate disables it, and the same dialog
			// views are reused for the next dialog.
			btnSubmit.setClickable(true);
			btnSubmit.setEnabled(true);
			
			if(title.equals(UPDATETITLE)){
				pbUpdate.setVisibility(View.VISIBLE);
			}else{
				pbUpdate.setVisibility(View.GONE);
			}

			((TextView) rlDialogBase.findViewById(R.id.tv_title)).setText(title);
			((EditText) rlDialogBase.findViewById(R.id.tv_message))
				.setText(message.contains("br")?Html.fromHtml(message):message);

			if (!CommonUtil.isEmptyOrNull(cancle)) {
				btnCancel.setVisibility(View.VISIBLE);
				// The divider line is hidden in both branches.
				rlDialogBase.findViewById(R.id.v_line).setVisibility(View.GONE);

				btnCancel.setText(cancle);

				if (nol == null) {
					btnCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							hideBaseDialog();
						}
					});
				} else {
					btnCancel.setOnClickListener(nol);
				}
			} else {
				btnCancel.setVisibility(View.GONE);
				rlDialogBase.findViewById(R.id.v_line).setVisibility(View.GONE);
			}

			btnSubmit.setText(ok);
			// The OK listener must hide the dialog itself if it should close; nothing here hides
			// it after a click.
			btnSubmit.setOnClickListener(opl);

			rlDialogBase.setVisibility(View.VISIBLE);

			// The panel starts at scale 0 and grows to 1 with an overshoot, giving a small bounce;
			// baseDialogIsShow turns true only once this ends.
			rlDialogMain.setScaleX(0.0f);
			rlDialogMain.setScaleY(0.0f);
			rlDialogMain.setVisibility(View.VISIBLE);

			PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("scaleX", 1f);
			PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("scaleY", 1f);
			
			ObjectAnimator showViewAnimator  = ObjectAnimator.ofPropertyValuesHolder(rlDialogMain, 
												xHolder, yHolder);
			
			showViewAnimator.setInterpolator(new OvershootInterpolator());
			
			showViewAnimator.addListener(new BaseAnimatorListener(){
				@Override
				public void onAnimationEnd(Animator animation) {
					baseDialogIsShow = true;
					
					super.onAnimationEnd(animation);
				}
			});
			
			// The dim background fades from 0 to 0.6 alpha at the same time as the panel scales
			// up.
			bgDialogBase.setAlpha(0.0f);
			bgDialogBase.setVisibility(View.VISIBLE);
			
			ObjectAnimator showPlurAnimator = ObjectAnimator.ofFloat(bgDialogBase, "alpha", .6f);
			
			showViewAnimator.start();
			showPlurAnimator.start();
		}
	}

	protected void hideBaseDialog() {
		// Both animators use the default duration; the views are hidden and baseDialogIsShow is
		// cleared only in the fade's end callback, so back presses stay ignored until the fade
		// finishes.
		ObjectAnimator hidePlurAnimator = ObjectAnimator.ofFloat(bgDialogBase, "alpha", 0f);

		PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("scaleX", 0f);
		PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("scaleY", 0f);
		
		ObjectAnimator hideViewAnimator = ObjectAnimator.ofPropertyValuesHolder(rlDialogMain, 
											xHolder, yHolder);
		
		hideViewAnimator.setInterpolator(new AccelerateInterpolator());
		hidePlurAnimator.addListener(new BaseAnimatorListener(){
			@Override
			public void onAnimationEnd(Animator animation) {
				bgDialogBase.setVisibility(View.GONE);
				rlDialogMain.setVisibility(View.GONE);
				baseDialogIsShow = false;
				rlDialogBase.setVisibility(View.GONE);
				
				super.onAnimationEnd(animation);
			}
		});

		hideViewAnimator.start();
		hidePlurAnimator.start();
	}

	/* -------------------------------------------------------------------------- */
	/* ---------------------------------- toast ------------------------------- */
	/* -------------------------------------------------------------------------- */

	/**
	 * 初始化Toast， 不要忘记布局文件中添加toast layout
	 */
	private void initToast() {
		// The toast layout is optional; when it is present, a one-shot layout listener records the
		// toast's resting Y and text height after the first layout, and showToast positions every
		// toast from these.
		rlToast = (RelativeLayout) findViewById(R.id.rl_toast);
		
		if (rlToast != null) {
			rlToast.setVisibility(View.INVISIBLE);
			
			bg = findViewById(R.id.bg);
			tvToast = (TextView) findViewById(R.id.tv_toast);
			btnAction = (TextView) findViewById(R.id.btn_action);

			rlToast.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						// removeOnGlobalLayoutListener exists from API 16; older releases only
						// have the deprecated removeGlobalOnLayoutListener.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							rlToast.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							rlToast.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

						defaultY = rlToast.getY();
						defaultHeight = tvToast.getHeight();
					}
				});
		}
	}
	
	/**
	 * Direction the toast slides in from; DOWN_UP_TO_SHOW and MIDDLE_UP_TO_SHOW share the same
	 * start offset, and ACTION_TOAST may carry a button.
	 */
	public enum ToastType {
		TOP_DOWN_TO_SHOW, DOWN_UP_TO_SHOW, MIDDLE_DOWN_TO_SHOW, MIDDLE_UP_TO_SHOW, ACTION_TOAST;
	}
	
	/**
	 * Milliseconds: slide-in 200, default stay 1500, slide-out 600, so a default toast lasts about
	 * 2300 ms in total.
	 */
	private final long TIME_HIDE = 600, TIME_SHOW = 200, TIME_STAY = 1500;
	private boolean toastIsShow = false;
	private ObjectAnimator showAnimator, hideAnimator;
	/**
	 * y and height describe the current toast; hideToWithAction keeps its off-screen position so
	 * interruptToast can park the toast there.
	 */
	private float defaultY = 0, defaultHeight = 0, y = 0, height = 0, hideToWithAction = 0;
	
	/**
	 * Convenience overloads that fill in the default stay time, colour, no button text and no
	 * listener.
	 */
	public void showToast(String text, ToastType type) {
		showToast(text, type, TIME_STAY, false, "", null);
	}
	
	public void showRedToast(String text, ToastType type) {
		showToast(text, type, TIME_STAY, true, "", null);
	}
	
	public void showToast(String text, ToastType type, long time) {
		showToast(text, type, time, false, "", null);
	}
	
	public void showSimilarToast(String text) {
		showToast(text, ToastType.ACTION_TOAST, TIME_STAY, false, "", null);
	}
	
	public void showSimilarRedToast(String text) {
		showToast(text, ToastType.ACTION_TOAST, TIME_STAY, true, "", null);
	}

	/**
	 * The button only appears if btnText has more than one character and opl is non-null.
	 */
	public void showActionToast(String text, long time, String btnText, OnToastBtnClickListener opl) {
		showToast(text, ToastType.ACTION_TOAST, time, false, btnText, opl);
	}
	
	/**
	 * All positioning waits for a one-shot layout listener so the measured height of the new text
	 * is known; nothing happens if the layout has no toast.
	 */
	public void showToast(final String text, final ToastType type, final long time, final boolean isRed, final String btnText, final OnToastBtnClickListener opl) {
		if (rlToast != null) {
			btnAction.setVisibility(View.GONE);
			
			bg.setBackgroundResource(isRed ? R.color.orange : R.color.plur);
			tvToast.setText("\n\n\n\n\n\n\n");
			tvToast.setText(text);
			tvToast.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						public void onGlobalLayout() {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								tvToast.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							} else {
								tvToast.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}

							height = tvToast.getHeight();
							// The bottom edge stays fixed and taller text moves the top up:
							// defaultY 100, defaultHeight 40 and height 80 give y = 60, which is
							// then raised to at least top_toast_dx.
							y = defaultY + defaultHeight - height;
							y = Math.max(y, getResources().getDimension(R.dimen.top_toast_dx));
							float showTo = y, showFrom;

							if (type == ToastType.ACTION_TOAST) {
								// With a button the background is fully opaque; without one it is
								// 0.9 alpha.
								if (btnText != null && btnText.length() > 1 && opl != null) {
									btnAction.setText(btnText);
									btnAction.setVisibility(View.VISIBLE);
									btnAction.setOnClickListener(opl);
									bg.setAlpha(1f);
								} else {
									bg.setAlpha(0.9f);
								}
								
								// ACTION_TOAST slides up from one toast height plus a bottom
								// margin below its resting position.
								showFrom = y + height + getResources().getDimension(R.dimen.toast_margin_bottom);
							} else if (type == ToastType.TOP_DOWN_TO_SHOW) {
								// TOP_DOWN starts a height plus top_toast_dx above, MIDDLE_DOWN
								// starts one height above, and the remaining types start one
								// height below.
								showFrom = y - height - getResources().getDimension(R.dimen.top_toast_dx);
							} else if(type == ToastType.MIDDLE_DOWN_TO_SHOW){
								showFrom = y - height;
							}else {
								showFrom = y + height;
							}

							// Hiding reverses the slide-in, ending where the toast started.
							float hideFrom = showTo, hideTo = showFrom;

							hideToWithAction = hideTo;

							// If a toast is already on screen, both animators are cancelled and
							// the toast is parked; the call then runs again with toastIsShow
							// false, so the new text animates normally.
							if (toastIsShow) {
								showAnimator.cancel();
								hideAnimator.cancel();
								rlToast.clearAnimation();
								rlToast.setVisibility(View.INVISIBLE);
								rlToast.setY(hideTo);
								
								toastIsShow = false;
								
								showToast(text, type, time, isRed, btnText, opl);
							} else {
								// The slide-in's end starts the hide animator, which waits the
								// stay time before sliding out.
								showAnimator = ObjectAnimator.ofFloat(rlToast, "y", showFrom, showTo);
								showAnimator.setDuration(TIME_SHOW);
								showAnimator.setInterpolator(new OvershootInterpolator());

								hideAnimator = ObjectAnimator.ofFloat(rlToast, "y", hideFrom, hideTo);
								hideAnimator.setStartDelay(time);
								hideAnimator.setDuration(TIME_HIDE);
								hideAnimator.addListener(new Animator.AnimatorListener() {
									public void onAnimationStart(Animator animation) {
									}

									public void onAnimationRepeat(Animator animation) {
									}

									// After sliding out, the toast is hidden and moved back to its
									// resting y.
									public void onAnimationEnd(Animator animation) {
										toastIsShow = false;
										rlToast.setVisibility(View.INVISIBLE);
										rlToast.setY(y);
									}

									public void onAnimationCancel(Animator animation) {

									}
								});

								showAnimator.addListener(new Animator.AnimatorListener() {
									public void onAnimationStart(Animator animation) {
										// The flag is set at animation start, not when show is
										// requested, so a second call before the layout pass does
										// not see a toast on screen.
										toastIsShow = true;
									}

									public void onAnimationRepeat(Animator animation) {
									}

									public void onAnimationEnd(Animator animation) {
										hideAnimator.start();
									}

									public void onAnimationCancel(Animator animation) {

									}
								});

								// The toast is placed at its off-screen start before being made
								// visible, so it does not flash at its resting spot.
								rlToast.setY(hideTo);
								rlToast.setVisibility(View.VISIBLE);

								showAnimator.start();
							}
						}
					});
		}
	}
	
	/**
	 * Button listener that dismisses the toast; subclasses override onClick and call super to keep
	 * that. It is an inner class, so it needs an activity instance to be created.
	 */
	public class OnToastBtnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			interruptToast();
		}
	}
	
	private void interruptToast(){
		// Does nothing until a toast has been animated at least once, because the animators are
		// created only then.
		if (showAnimator != null && hideAnimator != null && rlToast != null) {
			showAnimator.cancel();
			hideAnimator.cancel();
			rlToast.clearAnimation();
			rlToast.setVisibility(View.INVISIBLE);
			rlToast.setY(hideToWithAction);
			
			toastIsShow = false;
		}
	}
	// update
	/**
	 * @Description 检测APP是否需要更新
	 */
	protected void checkUpdate() {
		// Posts app_type android, builds an AppUpdateInfo from the reply, and shows the update
		// dialog only when the download URL ends in .apk.
		progressView.setVisibility(View.VISIBLE);
		JSONObject object = new JSONObject();
		try {
			object.put("app_type", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OkHttpUtil httpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {

			@Override
			public void onSuccess(JSONObject json) {
				progressView.setVisibility(View.GONE);
				new ResponseData(json);
				final AppUpdateInfo info = new AppUpdateInfo();
				// Only is_forced equal to 1 marks a forced update; a missing field reads as 0
				// through optInt.
				info.setForced(json.optInt("is_forced") == 1 ? true : false);
				info.setMsg(json.optString("description"));
				info.setTitle(json.optString("title"));
				info.setVersion(json.optString("version"));
				info.setDownloadUrl(json.optString("url"));
				if (!info.getDownloadUrl().endsWith(".apk")) {
					showSimilarToast("下载链接有误 : " + info.getDownloadUrl());
				} else {
					// A forced update passes empty cancel text, so its dialog has no cancel
					// button.
					if (info.isForced()) {
						showBaseDialog(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startUpdate(info);
							}
						}, "版本更新", info.getMsg(), "", "开始下载");
					} else {
						showBaseDialog(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startUpdate(info);
							}
						}, "版本更新", info.getMsg(), "取消", "开始下载");
					}
				}
			}

			@Override
			public void onFailure() {
				progressView.setVisibility(View.GONE);
				showSimilarToast("网络不给力哦亲");
			}
		});
		// Stored in initCall so onDestroy can cancel it.
		initCall = httpUtil.connectByPost("http://api.example:2000/api/updates/get_latest.json",
				object.toString());

	}

	/**
	 * 开始下载升级APK
	 * @param info
	 */
	public void startUpdate(AppUpdateInfo info) {
		// The URL is kept globally because installUpdate rebuilds the file name from it; the name
		// is the last path segment, so a URL ending in /a/app-2.apk gives app-2.apk.
		GlobalConstant.APP_UPDATE_URL = info.getDownloadUrl();
		String[] partUrl = GlobalConstant.APP_UPDATE_URL.split("/");
		// Disabling submit prevents a second download from being started by tapping again.
		btnSubmit.setClickable(false);
		btnSubmit.setEnabled(false);
		pbUpdate.setVisibility(View.VISIBLE);
		pbUpdate.setProgress(0);
		btnSubmit.setText("下载中...0%");
		// Registered before the download starts so the first progress broadcasts are not missed.
		registerUpdateBroadcastReceiver();
		UpdateUtil util = new UpdateUtil(this, GlobalConstant.APP_UPDATE_URL,
				partUrl[partUrl.length - 1]);
		util.start();
	}

	/*
	 * 响应更新app广播的接收者
	 */
	public BroadcastReceiver updateReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Missing extras default to downloading at 20 percent. Any status other than
			// downloading or failed is treated as finished and triggers installation.
			int status = intent.getIntExtra(UPDATE_STATUS, UpdateUtil.DOWNLOAD_ING);
			int progress = intent.getIntExtra(UPDATE_PROGRESS, 20);
			// Broadcasts are acted on only while the update dialog is fully shown; otherwise they
			// are ignored.
			if (action.equals(UPDATE_ACTION) && baseDialogIsShow
					&& title.equals(UPDATETITLE)) {
				if (status == UpdateUtil.DOWNLOAD_ING && pbUpdate!=null) {
					btnSubmit.setClickable(false);
					btnSubmit.setEnabled(false);
					pbUpdate.setVisibility(View.VISIBLE);
					pbUpdate.setProgress(progress);
					btnSubmit.setText("下载中..." + progress + "%");
				} else if (status == UpdateUtil.DOWNLOAD_FAIL) {
					btnSubmit.setEnabled(true);
					pbUpdate.setVisibility(View.GONE);
					btnSubmit.setClickable(true);
					btnSubmit.setText("下载更新");
				} else {
					btnSubmit.setEnabled(true);
					pbUpdate.setVisibility(View.VISIBLE);
					btnSubmit.setClickable(true);
					btnSubmit.setText("下载更新");
					installUpdate();
				}
			}
		}
	};
	
	/**
	 * 安装已下载的apk
	 */
	public void installUpdate() {
		String[] partUrl = GlobalConstant.APP_UPDATE_URL.split("/");
		// Expects the APK under the default path's Download folder with the URL's last segment as
		// its name; if it is absent, only an error is logged.
		String path = FileUtil.getDefultPath()+"Download/"+ partUrl[partUrl.length - 1];
		File apkfile = new File(path);
		if (apkfile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
			startActivity(intent);
		} else {
			Log.e("", "下载的APK不存在， path:" + path);
		}
	}
	
	/**
	 * 注册更新App的广播接受者
	 */
	private void registerUpdateBroadcastReceiver() {
		// Registration happens only once per activity, since a second registerReceiver would add a
		// duplicate registration.
		if (updateReceiverRegistered) return;
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_ACTION);
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(updateReceiver, filter);
		}
		updateReceiverRegistered = true;
	}
	/**
	 * Read by onDestroy to decide whether to unregister.
	 */
	private boolean updateReceiverRegistered = false;
    
    /* -------------------------------------------------------------------------- */
 	/* ---------------------------------- download ------------------------------- */
 	/* -------------------------------------------------------------------------- */
    /* 
	 * 下载完成后回调方法
	 */
	public void doDownloadSuccess(int ps) {
	}
	
	/* 
	 * 下载失败后回调方法
	 */
	public void doDownloadFail() {
	}
	
    protected void download(int ps, String path){
		// Only the file name is URL-encoded; URLEncoder writes spaces as plus signs, which are
		// replaced so a name like my guide.mp3 becomes my%20guide.mp3 in the URL path.
		String filenText = path.substring(path.lastIndexOf('/')+1);
		try {
			filenText = URLEncoder.encode(filenText,"UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String downloadUrl =  path.substring(0, path.lastIndexOf("/")+1) + filenText;

		// Downloads only when external storage is mounted; otherwise it shows an error toast and
		// starts nothing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String savPath = FileUtil.getAudioPath();
			File savDir = new File(savPath);
			if(downLoadProgress!=null) downLoadProgress.setVisibility(View.VISIBLE);
			// The task, and with it its Handler, is created here on the calling thread, so the
			// Handler binds to that thread's looper; the download itself runs on a new thread.
			task = new DownloadTask(downloadUrl, savDir, ps);
			new Thread(task).start();
		} else {
			Toast.makeText(getApplicationContext(), R.string.sdcarderror, Toast.LENGTH_LONG).show();
		}
	}
    
    /**
     * 检查本地缓存目录下是否有对应音频文件
     * @param path
     * @return
     */
    public boolean checkLocalAudioFileIsExist(String path) {
    	// Encodes the name without replacing plus signs, so my guide.mp3 is checked as
    	// my+guide.mp3 under the cache path.
    	String filenText = path.substring(path.lastIndexOf('/')+1);
		try {
			filenText = URLEncoder.encode(filenText,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String localPath = FileUtil.getCachePath();
		
		Log.d("BaseActivity", "本地路径   ：  "+localPath+filenText);
		
		File file = new File(localPath + filenText);
		
		return  file.exists();
    }
    
    /* 
	 * 下载任务
	 */
	public final class DownloadTask implements Runnable{
		private String path;//资源路径
		private File saveDir;//存放的文件
		private FileDownloader loader;//下载器
		private int ps;
		
		public DownloadTask(String path,File saveDir,int ps) {
			this.path = path;
			this.saveDir = saveDir;
			this.ps = ps;
		}
		/**
		 * 退出下载
		 */
		public void exit() {
			// loader is null until run has created it, so calling exit before then does nothing.
			if(loader!=null) loader.exit();
		}
		
		/**
		 * 下载进度
		 */
		DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
			
			@Override
			public void onDownloadSize(int size) {
				// Called from the download thread; the message also carries the total file size so
				// the handler can detect completion.
				Message msg = new Message();
				msg.what = PROCESSING;
				msg.getData().putInt("size", size);
				msg.getData().putInt("position", ps);
				msg.getData().putInt("maxSize",loader.getFileSize());
				handler.sendMessage(msg);
			}
		};
		
		/**
		 * 处理下载进度和失败消息
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {

				// Completion is detected when the reported size reaches the total size; the task
				// then shows a success toast, calls the subclass hook and stops the loader.
				switch(msg.what){
				case PROCESSING:
					if(downLoadProgress!=null) downLoadProgress.setProgress(msg.getData().getInt("size"));
					
					int curSize = msg.getData().getInt("size");
					int maxSize = msg.getData().getInt("maxSize");
					int ps = msg.getData().getInt("position");
					if(maxSize<=curSize){
						Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_LONG).show();
						doDownloadSuccess(ps);
						DownloadTask.this.exit();
					}

					break;
				case FAILURE:
					Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
					doDownloadFail();
					DownloadTask.this.exit();
					break;
				}
				// Returning false lets Handler.handleMessage run as well, which does nothing for a
				// plain Handler.
				return false;
			}
		});
		
		/**
         * 下载文件
         */
		public void run() {
			try {
				// Any exception from creating the downloader or downloading is reported as a
				// single FAILURE message.
				loader = new FileDownloader(getApplicationContext(), path, saveDir, 3);
				if(downLoadProgress!=null) downLoadProgress.setMax(loader.getFileSize());//设置进度条的最大刻度为文件的长度
				if(downLoadProgress!=null) downLoadProgress.setProgress(0);
				loader.download(downloadProgressListener);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(FAILURE));//发送失败消息
			}
		}
	}
	
	/* ---------------------- oss ------------------------*/
	public DisplayImageOptions options;
	/**
	 * Set by initOSS.
	 */
	public OSSBucket sampleBucket;
	public DownloadTask task;
	/**
	 * 初始化OSS
	 */
	protected void initOSS(){
		// The application context is set on OSSClient before the bucket is created; the bucket
		// uses a private access control list.
		OSSLog.enableLog(true);
		OSSClient.setApplicationContext(getApplicationContext());
		sampleBucket = new OSSBucket("horse-admedia");
		sampleBucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
		sampleBucket.setBucketACL(AccessControlList.PRIVATE);
	}
	
	/* ----------------------------------------数据库操作---------------------------------------   */
	protected SQLiteDatabase db = null;
	protected TableMangerUtil  dbUtil;
	
	/**
	 * Records the guide in the database. If getDownloadPb is non-zero, it encrypts the audio from
	 * the audio folder into the cache folder in the background, unless the encrypted copy already
	 * exists, in which case any unencrypted source is deleted.
	 */
	public void insertDownLoadList(GuideInfo guideInfo){
		if(dbUtil==null) dbUtil = new TableMangerUtil();
		if(db==null) db = DatabaseHelper.getInstance(this).getReadableDatabase();
		dbUtil.updateDownloadedList(db, guideInfo);
		
		if(guideInfo.getDownloadPb()!= 0){
			String srcFile = FileUtil.getAudioPath() + guideInfo.getFileName();
			String targetPath = FileUtil.getCachePath() + guideInfo.getFileName(); 
			File file = new File(srcFile);
			File targetFile = new File(targetPath);
			if(file.exists() && !targetFile.exists()){
				EncryptMp3 encrypt = new EncryptMp3(srcFile, targetPath);
				// The thread-pool executor lets several encryptions run in parallel instead of
				// queueing behind other AsyncTasks.
				encrypt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				Log.d("xiaoming", "删除未加密文件");
				if(file.exists()) file.delete();
			}
		}
	}
	
	/**
	 * Encrypts one file in the background; the unencrypted source is deleted in onPostExecute, on
	 * the main thread, only after encryption has returned.
	 */
	private class EncryptMp3 extends AsyncTask<String, String, String>{
		private String srcPath = "";
		private String targetPath = "";
		public EncryptMp3(String srcPath, String targetPath) {
			this.srcPath = srcPath;
			this.targetPath = targetPath;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// 加密本地文件
			FileCrypt.encryptFile(srcPath, targetPath);
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			//删除未加密音频文件
			File file = new File(srcPath);
			if(file.exists()) file.delete();
			
		}
	}

	/**
	 * The record is read before the row is deleted because the file name comes from it; the cached
	 * file is removed first, then the database row.
	 */
	public void deleteById(String id){
		if(dbUtil==null) dbUtil = new TableMangerUtil();
		if(db==null) db = DatabaseHelper.getInstance(this).getReadableDatabase();
		
		GuideInfo info = getDownloadGuideInfo(id);
		String filename = info.getFileName();
		if(!CommonUtil.isEmptyOrNull(filename)){
			String path =  FileUtil.getCachePath() + filename;
			File file = new File(path);
			if(file.exists()) file.delete();
		}
		
		dbUtil.deleteById(db, id);
	}
	
	/**
	 * Lazily opens the shared database and delegates the pay-state update to TableMangerUtil.
	 */
	public void updatePayState(String id, int paystate){
		if(dbUtil==null) dbUtil = new TableMangerUtil();
		if(db==null) db = DatabaseHelper.getInstance(this).getReadableDatabase();
		
		dbUtil.updatePayStatus(db, id, paystate);
	}
	
	/**
	 * Lazily opens the shared database and delegates the download-percent update to
	 * TableMangerUtil.
	 */
	public void updateDownloadStatus(String id, long downloadpercent){
		if(dbUtil==null) dbUtil = new TableMangerUtil();
		if(db==null) db = DatabaseHelper.getInstance(this).getReadableDatabase();
		
		dbUtil.updateDownloadStatus(db, id, downloadpercent);
	}
	
	/**
	 * Lazily opens the shared database and returns TableMangerUtil's record for the id.
	 */
	public GuideInfo getDownloadGuideInfo(String id){
		if(dbUtil==null) dbUtil = new TableMangerUtil();
		if(db==null) db = DatabaseHelper.getInstance(this).getReadableDatabase();
		
		return dbUtil.getDownloadGuideInfo(db, id) ;
	}

	
}
