/*
 * A popup share board. The constructor reads the share text from the listener, inflates the board
 * layout and routes every button to onClick. A platform button posts a share through the
 * UMSocialService, and the copy button hands off to the listener. Every click dismisses the popup,
 * and the post callback dismisses it again when it completes.
 */
package com.talvano.audioguide.utils.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talvano.audioguide.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
	private Activity myActivity;
	private UMSocialService mController;
	private String shareContent = "";
	private OnShareBoardListener listener;

	public CustomShareBoard(Activity activity, UMSocialService mController,
			OnShareBoardListener listener) {
		super(activity);
		myActivity = activity;
		this.mController = mController;
		this.listener = listener;
		// The listener must be non-null, because onShareInfo is called on it before the view is
		// built.
		shareContent = listener.onShareInfo();
		initView(activity);
	}

	public interface OnShareBoardListener {
		void onClickCopy();

		void onShareSuccess(String platform);
		
		String onShareInfo();
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.custom_board, null);
		view.findViewById(R.id.wechat).setOnClickListener(this);
		view.findViewById(R.id.wechat_circle).setOnClickListener(this);
		view.findViewById(R.id.qq).setOnClickListener(this);
		view.findViewById(R.id.qzone).setOnClickListener(this);
		view.findViewById(R.id.copy).setOnClickListener(this);
		view.findViewById(R.id.sina).setOnClickListener(this);
		view.findViewById(R.id.share_close).setOnClickListener(this);
		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// On a PopupWindow, being focusable and having a non-null background drawable together let
		// outside touches and the back key close the board.
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);
	}

	@Override
	public void onClick(View v) {
		// The string argument is the platform's display name, which is passed to the listener or
		// shown in toasts. The close button has no case of its own, so it only reaches the dismiss
		// below.
		switch (v.getId()) {
		case R.id.wechat:
			performShare(SHARE_MEDIA.WEIXIN, "微信");
			break;
		case R.id.wechat_circle:
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE, "朋友圈");
			break;
		case R.id.qq:
			performShare(SHARE_MEDIA.QQ, "QQ");
			break;
		case R.id.qzone:
			performShare(SHARE_MEDIA.QZONE, "QQ空间");
			break;
		case R.id.sina:
			performShare(SHARE_MEDIA.SINA, "新浪微博");
			break;
		case R.id.copy:
			listener.onClickCopy();
			break;
		}
		// Runs for every button, so the board closes as soon as any choice is made.
		dismiss();
	}

	/**
	 * Posts the share for one platform and sorts the callback's result code. For 200 the listener
	 * gets success. For -101 a toast is always shown. For 40000 nothing is shown. For any other
	 * code a toast is shown only when the callback's platform matches the requested one.
	 */
	private void performShare(final SHARE_MEDIA platform, final String media) {

		mController.postShare(myActivity, platform,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA shareM, int eCode,
										   SocializeEntity entity) {
						String showText = media;
						if (eCode == 200) {
							// Success is reported only for the platform this call requested, with
							// its display name; for example, the QQ button yields onShareSuccess
							// with the QQ label.
							if (listener != null && shareM == platform) {
								listener.onShareSuccess(showText);
							}
						} else {
							if (eCode == -101) {
								showText += "未授权";
								Toast.makeText(myActivity, showText,
										Toast.LENGTH_SHORT).show();
							}
							else if (eCode == 40000) {
								showText += "取消分享";
							}else {
								showText += "平台分享失败";
								if (shareM == platform) {
									Toast.makeText(myActivity, showText,
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						// The board is also dismissed here, after the result code has been
						// handled.
						dismiss();
					}
				});
	}
}
