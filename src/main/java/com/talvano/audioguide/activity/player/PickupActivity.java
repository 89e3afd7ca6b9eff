/*
 * Shows a swipeable strip of images with a row of position dots under it. pathList must be filled
 * before initPickup is called. initPickup attaches a pager adapter that builds one page per path
 * through getPickupInfo and draws one dot per path. The page listener then moves the highlight
 * between dots and keeps the lit dot in preBtn. initPickup uses mPager and topImageCircleView as
 * looked up in onCreate, so it has to run after onCreate.
 */
package com.talvano.audioguide.activity.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class PickupActivity extends BaseActivity {
	private DisplayImageOptions imgOption;
	protected ViewGroup topImageCircleView = null;
	protected List<String> pathList = new ArrayList<String>();
	private ImageButton preBtn = null;
	private ViewPager mPager;
	protected View header;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPager = (ViewPager)this.findViewById(R.id.vp_bg);

		topImageCircleView = (ViewGroup) this.findViewById(R.id.top_circle_images);

		// These options are shared by every page: images are cached in memory and on disk,
		// oriented using their EXIF data, and decoded as ARGB_8888.
		this.imgOption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	protected void initPickup() {
		ImagePagerAdapter imageAdapter = new ImagePagerAdapter();
		mPager.setAdapter(imageAdapter);
		mPager.setOnPageChangeListener(new ImagePageChangeListener());
		setTopImageCircleView();
	}

	private void setTopImageCircleView() {
		if (this.topImageCircleView != null) {
			// Clearing first lets initPickup run again after pathList changes without stacking a
			// second set of dots.
			this.topImageCircleView.removeAllViews();
		}

		// wh, from CommonUtil.dipTopx(this, 6.0F), is both the width and the height of every dot.
		// The margins of 2 on each side are raw pixels.
		int wh = CommonUtil.dipTopx(this, 6.0F);
		int i = 0;
		for (; i < pathList.size(); i++) {
			ImageButton imageButton = new ImageButton(this);
			LinearLayout.LayoutParams vl = new LinearLayout.LayoutParams(wh, wh);
			vl.setMargins(2, 0, 2, 0);
			imageButton.setLayoutParams(vl);
			// Dot 0 starts lit with point_pink to match the pager's first page, and the others use
			// point_on.
			if (i == 0) {
				imageButton.setBackgroundResource(R.drawable.point_pink);
			} else {
				imageButton.setBackgroundResource(R.drawable.point_on);
			}

			topImageCircleView.addView(imageButton);
		}

		// Resetting preBtn makes the next onPageSelected treat dot 0 as the dot to turn off.
		preBtn = null;
		if (mPager.getChildCount() > 0) {
			mPager.setCurrentItem(0);
		}
	}

	/**
	 * Pages are created on demand from pathList and removed in destroyItem. Because
	 * instantiateItem returns the page view itself, isViewFromObject can compare by identity.
	 */
	protected class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pathList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			((View) object).destroyDrawingCache();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = getPickupInfo(pathList.get(position));
			container.addView(imageLayout);
			return imageLayout;
		}
	}

	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int index) {
			// getCount equals pathList.size(), so index is already below the size and the modulo
			// leaves it unchanged; for example, index 3 with 5 paths gives 3.
			int position = index % pathList.size();

			if (preBtn == null) {
				preBtn = (ImageButton) topImageCircleView.getChildAt(0);
			}

			if (preBtn != null) {
				preBtn.setBackgroundResource(R.drawable.point_on);
			}

			// Dots and pages share indexes, so the dot at position matches the page now shown.
			ImageButton currentBt = (ImageButton) topImageCircleView.getChildAt(position);
			currentBt.setBackgroundResource(R.drawable.point_pink);

			preBtn = currentBt;
		}
	}

	private View getPickupInfo(String imgPath) {
		// The page is inflated without a parent, and instantiateItem adds it to the pager.
		RelativeLayout view = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_pickup_item, null);
		ImageView mImageView = (ImageView) view.findViewById(R.id.iv_pickup_image);

		// The shared ImageLoader loads the image asynchronously, so a page can appear before its
		// image does.
		ImageLoader.getInstance().displayImage(imgPath, mImageView, imgOption, null);

		return view;
	}

}
