/*
 * Loads a bitmap for the URL given to execute, first from ImageCache and otherwise over the
 * network. When isCircle is set it crops the bitmap round, then caches it under that URL. It shows
 * the bitmap in the ImageView only if the view's tag still matches the tag captured at
 * construction. A spinning loading view, when given, is shown from construction until
 * onPostExecute.
 */
package com.talvano.audioguide.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.TakePicUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片获取
 */
public class ImageGetTask extends AsyncTask<String, Void, Bitmap>{
	
	private Context context;
	private ImageView imageView;
	
	private String tag;
	private ImageView loading;
	private RotateAnimation mRotateAnimation;
	private boolean isCircle;
	
	/**
	 * 
	 * @param context
	 *  上下文
	 * @param imageView
	 *  显示图片的imageView
	 * @param loading
	 *  加载中动画的imageView
	 * @param isCircle
	 *  是否把图片转为圆形显示
	 */
	public ImageGetTask(Context context, ImageView imageView,  ImageView loading, boolean isCircle){
		this.imageView = imageView;
		// The view's tag must be set before construction; onPostExecute compares against it to
		// detect that the view now belongs to another request.
		this.tag = imageView.getTag().toString();
		this.context = context;
		this.isCircle = isCircle;
		if(null!=loading){
			loading.setVisibility(View.VISIBLE);
			this.loading = loading;
			initAnimation();
			loading.startAnimation(mRotateAnimation);
		}
		
	}
	
	@Override
	protected Bitmap doInBackground(String... path) {
		
		Bitmap image = null;
		try {
			
			image = ImageCache.getImage(path[0]);
			
			if(image == null){
				
				if(CommonUtil.isEmptyOrNull(path[0]) || "null".equals(path[0]))
					return null;
				
				URL mURL = new URL(path[0]);
				InputStream is = mURL.openStream();
				image = BitmapFactory.decodeStream(is);
				is.close();
				if(isCircle){
					// Round cropping casts context to Activity, so isCircle needs an Activity
					// context.
					image = TakePicUtil.toRoundBitmap(new TakePicUtil((Activity)context).toConformBitmap(image));
				}
				ImageCache.setImage(path[0], image);
			}
			return image;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap image) {
		
		// A stale result is skipped here, but the loading view below is hidden either way.
		if(tag.equals(imageView.getTag())){
			if(null!=image){
				imageView.setImageBitmap(image);
				imageView.setVisibility(View.VISIBLE);
			}
		}
		if(null!=loading){
			loading.setVisibility(View.GONE);
			loading.clearAnimation();
		}
	}
	
	/**
	 * 
	 * @Title initAnimation
	 * @Description 配置旋转动画
	 */
	private void initAnimation(){
		// Two full turns about the view's centre every 1200 ms, restarting until clearAnimation
		// stops it.
		mRotateAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(1200);
		mRotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
		mRotateAnimation.setRepeatMode(RotateAnimation.RESTART);
	}
	
}
