/*
 * Prepares avatar images. It crops a bitmap to its centred square and masks a square to a circle.
 * It also sets an ImageView to the default avatar and then starts an asynchronous fetch, but only
 * for a real URL.
 */
package com.talvano.audioguide.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

import com.talvano.audioguide.R;
import com.talvano.audioguide.task.ImageGetTask;

/**
 * 头像图片处理：裁成正方形、转成圆形、加载头像
 */
public class TakePicUtil {
	private Activity activity;

	public TakePicUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 从图片中间裁出最大的正方形
	 */
	public Bitmap toConformBitmap(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The crop is centred on the longer side: for 80x60 the side is 60, and the crop starts at
		// x 10, y 0.
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
	}

	/**
	 * 把正方形图片转为圆形，圆外透明
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		// SRC_IN keeps source pixels only where the circle was drawn, so the corners outside it
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, side, side), new Rect(0, 0, side, side), paint);
		return output;
	}

	/**
	 * 显示圆形头像；"default" 或空地址显示默认头像
	 */
	public static void loadHeaderImage(ImageView iv, String url) {
		iv.setImageResource(R.drawable.tou_xiang_da_default);
		// The tag records which URL this view was last asked to show, with null stored as an empty
		// string.
		iv.setTag(url == null ? "" : url);
		if (!CommonUtil.isEmptyOrNull(url) && !"default".equals(url)) {
			new ImageGetTask(iv.getContext(), iv, null, true).execute(url);
		}
	}
}
