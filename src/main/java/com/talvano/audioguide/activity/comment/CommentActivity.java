/*
 * Screen for rating and reviewing a guide that arrives in the "guide_info" intent extra. It shows
 * the guide's image, name, price and star value. The user picks stars and writes text, and
 * clickSubmit checks both before posting a CommentRequest with the saved login token. The reply
 * comes back through BaseActivity's initCallback to doSuccessAftRequest or doFailAftRequest. Both
 * hide the progress view and show a toast.
 */
package com.talvano.audioguide.activity.comment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.comment.request.CommentRequest;
import com.talvano.audioguide.activity.myGuide.GuideInfo;
import com.talvano.audioguide.api.response.ResponseData;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.network.OkHttpUtil;
import com.talvano.audioguide.utils.ui.MyEditText;
import com.talvano.audioguide.utils.ui.StarView;

import org.json.JSONObject;

/**
 * 评论
 */
public class CommentActivity extends BaseActivity {

	private ImageView ivImg;
	private TextView tvInfo;
	private TextView tvPrice;
	private StarView starView;
	private MyEditText etComment;
	private TextView btnHideName;
	private Button btnSubmit;

	private GuideInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_comment);
		super.onCreate(savedInstanceState);
		setHeaderTitle("评论");
		init();
	}

	private void init() {
		ivImg = (ImageView) findViewById(R.id.iv_img);
		tvInfo = (TextView) findViewById(R.id.tv_name);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		starView = (StarView) findViewById(R.id.sv_star);
		etComment = (MyEditText) findViewById(R.id.et_comment);
		btnHideName = (TextView) findViewById(R.id.btn_hide_name);
		btnSubmit = (Button) findViewById(R.id.btn_comment_submit);

		info = (GuideInfo) getIntent().getSerializableExtra("guide_info");
		// Without the extra, the views keep their layout defaults and the error is only logged.
		if (info != null) {
			ImageLoader.getInstance().displayImage(info.getImgUrl(), ivImg);
			tvInfo.setText(info.getName());
			// For example, a price of 12 shows as "¥ 12".
			tvPrice.setText("¥ " + info.getPrice());
			starView.setGoal(info.getStar());
		} else {
			Log.e("CommentActivity", "Intent extra is null!");
		}
	}

	public void clickHideName(View view) {
		clickView(view);
		btnHideName.setSelected(!btnHideName.isSelected());
	}

	public void clickSubmit(View view) {
		clickView(view);
		String etComm = etComment.getText().toString().trim();
		int starCount = starView.getStarCount();
		// The text is trimmed, so whitespace alone counts as empty. The text check runs first, so
		// empty text with zero stars shows only the text prompt.
		if (etComm.length() < 1) {
			showSimilarToast("亲，写点什么吧，您的意见对其他听友和我们有很大帮助哦！");
		} else if (starCount == 0) {
			showSimilarToast("亲，您还没有打分哦！");
		} else {
			submitComment(starCount, etComm);
		}
	}

	private void submitComment(int starCount, String comm) {
		// The progress view is shown while the request runs, and both callbacks hide it again.
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
		}
		String token = SaveDataToXML.getLoginToken(this);
		CommentRequest requestPrm = new CommentRequest(info.getId(), starCount, comm, token);

		// A request still in flight is cancelled, so only the latest submission reports through
		// the shared initCallback.
		if (initCall != null && !initCall.isCanceled()) {
			initCall.cancel();
		}
		OkHttpUtil httpUtil = new OkHttpUtil();
		httpUtil.setListener(initCallback);
		initCall = httpUtil.connectByPost("http://api.audioguide.example:2000/api/comments/create.json", requestPrm.getMyJSON());
	}

	@Override
	protected void doSuccessAftRequest(JSONObject json) {
		super.doSuccessAftRequest(json);
		progressView.setVisibility(View.GONE);
		ResponseData res = new ResponseData(json);
		// A status of 0 means the server accepted the comment. Any other status shows the server's
		// error message.
		if (res.status == 0) {
			showSimilarToast("评论成功！");
		} else {
			showSimilarToast("评论失败\n\n" + res.getErrorMsg());
		}

	}

	@Override
	protected void doFailAftRequest() {
		super.doFailAftRequest();
		progressView.setVisibility(View.GONE);
		// This runs when the request itself fails. A reply with a non-zero status is handled in
		// doSuccessAftRequest instead.
		showSimilarToast("评论失败，请稍后再试！");
	}
}
