/*
 * Edits the stored login user in memory and sends the whole record to the server on save. Only a
 * successful reply writes it back to local storage, while a rejected one reloads the stored copy
 * and discards the edits. A new avatar comes from the camera thumbnail or a gallery pick and
 * passes through TakePicUtil's toConformBitmap and toRoundBitmap. It is then written as a PNG and
 * uploaded with OSSFile, and its resource URL is saved through the same save path. The photo panel
 * opens at start when the launching Intent asks for it.
 */
package com.talvano.audioguide.activity.setUserInfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.storage.OSSFile;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.userCenter.MyUserInfo;
import com.talvano.audioguide.activity.userCenter.RegisterResponse;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.FileUtil;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.TakePicUtil;
import com.talvano.audioguide.utils.network.OkHttpUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 编辑用户信息：昵称、性别，拍照或从相册更换头像
 */
public class SetUserInfoActivity extends BaseActivity {
	/**
	 * These request codes tell onActivityResult whether a result came from the camera or the
	 * gallery.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int CHOOSE_PHOTO = 2;

	private MyUserInfo userInfo;
	private ImageView ivHeader;
	private EditText etNick;
	private TextView tvMale, tvFemale;
	private View rlPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
		setHeaderTitle("个人信息");
		ivHeader = (ImageView) findViewById(R.id.iv_header);
		etNick = (EditText) findViewById(R.id.et_with_pen);
		tvMale = (TextView) findViewById(R.id.tv_sex_male);
		tvFemale = (TextView) findViewById(R.id.tv_sex_female);
		rlPhoto = findViewById(R.id.rl_camera);
		// This is a working copy from local storage; every edit goes to this object and is
		// persisted only by a successful save.
		userInfo = SaveDataToXML.getLoginUser(this);
		etNick.setText(userInfo.getDisplayName());
		setSex(userInfo.getSex());
		((TextView) findViewById(R.id.tv_phone)).setText(CommonUtil.getHalfHiddenPhoneNum(userInfo.getPhone()));
		TakePicUtil.loadHeaderImage(ivHeader, userInfo.getAvatarUrl());
		initOSS();
		// The click_header extra opens the photo panel straight away.
		if (getIntent().getBooleanExtra("click_header", false)) {
			rlPhoto.setVisibility(View.VISIBLE);
		}
	}

	private void setSex(String sex) {
		userInfo.setSex(sex);
		// Only "male" and "female" select a tab; any other value, including null, leaves both
		// unselected.
		tvMale.setSelected("male".equals(sex));
		tvFemale.setSelected("female".equals(sex));
	}

	public void clickSetting(View v) {
		// The base clickView runs before this screen's own handling of every click.
		clickView(v);
		switch (v.getId()) {
		case R.id.rl_header:
			rlPhoto.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_take_photo:
			rlPhoto.setVisibility(View.GONE);
			// ACTION_IMAGE_CAPTURE without an output file returns only a small bitmap in the data
			// extra, which is what onActivityResult reads.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		case R.id.btn_choose_photo:
			rlPhoto.setVisibility(View.GONE);
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					CHOOSE_PHOTO);
			break;
		case R.id.btn_close:
			rlPhoto.setVisibility(View.GONE);
			break;
		case R.id.tv_sex_male:
			setSex("male");
			break;
		case R.id.tv_sex_female:
			setSex("female");
			break;
		case R.id.btn_save:
			// The nickname is trimmed and taken only at save time, so typing alone changes nothing
			// that is stored.
			userInfo.setDisplayName(etNick.getText().toString().trim());
			save("保存成功");
			break;
		default:
			break;
		}
	}

	/** 把用户信息提交到服务器，成功后保存到本地 */
	private void save(final String done) {
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
		}
		OkHttpUtil httpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {
			@Override
			public void onSuccess(JSONObject json) {
				progressView.setVisibility(View.GONE);
				// RegisterResponse receives userInfo together with the reply and provides the
				// status checked next.
				RegisterResponse response = new RegisterResponse(userInfo, json);
				if (response.getStatus() == 0) {
					// The user is stored only on success, and then the header image is reloaded in
					// case the avatar address changed.
					SaveDataToXML.saveLoginData(SetUserInfoActivity.this, userInfo);
					TakePicUtil.loadHeaderImage(ivHeader, userInfo.getAvatarUrl());
					showSimilarToast(done);
				} else {
					// A rejected save throws away the in-memory edits by reloading the stored
					// user.
					userInfo = SaveDataToXML.getLoginUser(SetUserInfoActivity.this);
					showSimilarToast(response.getErrorMsg());
				}
			}

			@Override
			public void onFailure() {
				// A network failure keeps the edits in userInfo, so pressing save again resends
				// them.
				progressView.setVisibility(View.GONE);
				showSimilarToast("网络不给力哦亲");
			}
		});
		// The whole user record is sent as UpdateRequest builds it, and the call is kept in the
		// inherited initCall.
		initCall = httpUtil.connectByPost("http://www.audioguide.example:2000/api/users/update.json",
				new UpdateRequest(userInfo).getMyJSON());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without data end here without a message.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap photo = null;
		try {
			// The camera path reads the thumbnail from the extras' data key; the gallery path
			// decodes the picked content URI.
			if (requestCode == TAKE_PHOTO && data.getExtras() != null) {
				photo = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == CHOOSE_PHOTO && data.getData() != null) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				photo = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (photo == null) {
			showSimilarToast("没有取到照片");
			return;
		}
		uploadHeader(TakePicUtil.toRoundBitmap(new TakePicUtil(this).toConformBitmap(photo)));
	}

	/** 圆形头像存为 PNG，经 OSS 上传，其地址作为新头像保存 */
	private void uploadHeader(Bitmap header) {
		// The same header.png is overwritten on every change, and parent folders are created first
		// so that the stream can open.
		final File file = new File(FileUtil.getDefultPath(), "header.png");
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect.
			header.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			showSimilarToast("头像保存失败");
			return;
		}
		// The object key joins the username with the current time in milliseconds, so each upload
		// gets a new key and a new avatar URL.
		final OSSFile ossFile = new OSSFile(sampleBucket, "header/" + userInfo.getUsername() + "_"
				+ System.currentTimeMillis() + ".png");
		ossFile.setUploadFilePath(file.getPath(), "image/png");
		// The callbacks switch to the UI thread through runOnUiThread before touching userInfo or
		// any view.
		ossFile.uploadInBackground(new SaveCallback() {
			@Override
			public void onSuccess(String objectKey) {
				runOnUiThread(new Runnable() {
					public void run() {
						// The new URL is persisted through save(). If that save is rejected,
						// userInfo is reloaded and the URL is lost locally, although the file
						// stays uploaded.
						userInfo.setAvatarUrl(ossFile.getResourceURL());
						save("头像已更新");
					}
				});
			}

			@Override
			public void onFailure(String objectKey, Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						showSimilarToast("头像上传失败");
					}
				});
			}
		});
	}
}
