/*
 * A horizontal row of tappable star images for a whole-number rating. init creates totalCount
 * ImageViews, each with a click listener that carries its index and a bounce animator on its y
 * position, then applies the current starCount. setStarOn is the shared path for clicks and
 * setGoal. It stores index+1 as starCount, sets each star to the on or off drawable, and plays the
 * bounce for the lit stars. setTotalCount rebuilds all stars and animators from scratch.
 */
package com.talvano.audioguide.utils.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvano.audioguide.R;
import com.talvano.audioguide.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示星级评论 支持静态显示，动态点击。不支持半颗星等复杂情况
 *
 */
public class StarView extends LinearLayout {
	/**
	 * Sizes are in dp and converted to pixels in init: each star is 32dp square with 4dp padding.
	 */
	private final int STAR_WIDTH = 32;
	private final int STAR_PADDING = 4;
	private List<ImageView> stars;
	private List<ObjectAnimator> animators;
	/**
	 * Stars and animators are built from this count in init, and again when setTotalCount changes
	 * it. setStarOn indexes both lists up to totalCount.
	 */
	private int totalCount = 5;
	/**
	 * The number of lit stars, kept by setStarOn at index+1.
	 */
	private int starCount = 0;
	private int offImgId = R.drawable.star_off;
	private int onImgId = R.drawable.star_on;
	private Context context;

	public StarView(Context context) {
		super(context);
		stars = new ArrayList<ImageView>();
		animators =new ArrayList<ObjectAnimator>();
		init(context);
	}

	public StarView(Context context, int total) {
		super(context);
		stars = new ArrayList<ImageView>();
		animators =new ArrayList<ObjectAnimator>();
		totalCount = total;
		init(context);
	}

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		stars = new ArrayList<ImageView>();
		animators =new ArrayList<ObjectAnimator>();
		init(context);
	}

	public StarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		stars = new ArrayList<ImageView>();
		animators =new ArrayList<ObjectAnimator>();
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		int width = CommonUtil.dipTopx(context, STAR_WIDTH);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		setMinimumHeight(width);
		// The minimum width assumes five stars whatever totalCount is: 32dp x 5 = 160dp.
		setMinimumWidth(width * 5);

		for (int i = 0; i < totalCount; i++) {
			ImageView iv = new ImageView(context);
			iv.setOnClickListener(new OnStarClickListener(i));

			int padding = CommonUtil.dipTopx(context, STAR_PADDING);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
			iv.setLayoutParams(params);
			iv.setPadding(padding, padding, padding, padding);
			stars.add(iv);
			float y = iv.getY();
			// Moves the star up 20 px and back over 200 ms, with each star starting 50 ms after
			// the previous one, so the lit stars bounce in sequence.
			ObjectAnimator animator = ObjectAnimator.ofFloat(stars.get(i), "y", y, y-20, y);
			animator.setDuration(200);
			animator.setStartDelay(i*50);
			animators.add(animator);
			addView(iv);
		}

		// Reapplies the stored rating so a rebuild keeps it; with starCount 0 this calls
		// setStarOn(-1), which lights none.
		setGoal(starCount);
	}

	/**
	 * goal is a 1-based count from 0 to totalCount: setGoal(3) lights stars 0 through 2 and sets
	 * starCount to 3.
	 */
	public void setGoal(int goal) {
		setStarOn(goal - 1);
	}

	/**
	 * index is 0-based; -1 turns all stars off and starts no animation.
	 */
	private void setStarOn(int index) {
		setStarCount(index+1);
		int i = 0;
		for (; i < totalCount; i++) {
			if (i <= index) {
				stars.get(i).setImageResource(onImgId);
			} else {
				stars.get(i).setImageResource(offImgId);
			}
		}
		for (i = 0; i <=index; i++) {
			animators.get(i).start();
		}
	}

	class OnStarClickListener implements OnClickListener {
		private int index;

		public OnStarClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {
			// Tapping star i sets the rating to i+1.
			setStarOn(index);
		}

	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		// Clamps the rating to the new total before init reapplies it; for example, a rating of 4
		// becomes 3 when the total drops to 3.
		starCount = Math.min(starCount, totalCount);
		removeAllViews();
		stars.clear();
		animators.clear();
		init(context);
	}

	public int getOnImgId() {
		return onImgId;
	}

	public void setOnImgId(int onImgId) {
		// A new id takes effect on the next setStarOn, not on stars already drawn.
		this.onImgId = onImgId;
	}

	public int getOffImgId() {
		return offImgId;
	}

	public void setOffImgId(int offImgId) {
		this.offImgId = offImgId;
	}

	public int getStarCount() {
		return starCount;
	}

	public void setStarCount(int starCount) {
		// Stores the count only; the images change only through setGoal or a click.
		this.starCount = starCount;
	}

}
