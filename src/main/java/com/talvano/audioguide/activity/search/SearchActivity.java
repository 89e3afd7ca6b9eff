/*
 * Runs the search tab screen: typed keywords open the result screen, and two sections list nearby
 * and popular guides. On creation the popular list is requested at once, while the nearby list
 * waits for a location fix and only starts if auto-location is enabled. Each section has a
 * placeholder text view that shows loading, failure or retry text and becomes tappable to retry; a
 * successful reply hides it and fills the section. Both pending HTTP calls are kept so onDestroy
 * can cancel them, and tapping any listed guide opens PlayerActivity with its numeric id.
 */
package com.talvano.audioguide.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.squareup.okhttp.Call;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.myGuide.GuideInfo;
import com.talvano.audioguide.activity.player.PlayerActivity;
import com.talvano.audioguide.activity.searchResult.SearchHotResponse;
import com.talvano.audioguide.activity.searchResult.SearchResultActivity;
import com.talvano.audioguide.activity.searchResult.SearchResultRequest;
import com.talvano.audioguide.activity.searchResult.SearchResultResponse;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.TakePicUtil;
import com.talvano.audioguide.utils.location.LocationUtil;
import com.talvano.audioguide.utils.location.LocationUtil.LocationCompleteListener;
import com.talvano.audioguide.utils.network.OkHttpUtil;
import com.talvano.audioguide.utils.network.OkHttpUtil.OnOkHttpListener;
import com.talvano.audioguide.utils.ui.DrawTopicLayout;
import com.talvano.audioguide.utils.ui.MyEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity {
	private MyEditText etSearchKey;
	private ScrollView sv;
	private RelativeLayout rlCamera;
	private RelativeLayout rlVoice;

	/**
	 * Six image slots and six label slots, filled in the same order in getView, so index i in both
	 * lists is the same nearby entry.
	 */
	private List<ImageView> ivNearList = new ArrayList<ImageView>();
	private List<TextView> tvNearList = new ArrayList<TextView>();
	private RelativeLayout rlTest;
	private LinearLayout llNear;
	private LinearLayout llNear1;
	private LinearLayout llNear2;
	private TextView tvNear;
	private ImageView ivNear1;
	private ImageView ivNear2;
	private ImageView ivNear3;
	private ImageView ivNear4;
	private ImageView ivNear5;
	private ImageView ivNear6;
	private TextView tvNear1;
	private TextView tvNear2;
	private TextView tvNear3;
	private TextView tvNear4;
	private TextView tvNear5;
	private TextView tvNear6;
	private LinearLayout llHot;
	private TextView tvHot;

	/**
	 * Replaced as a whole by the reply list on success; a non-zero status leaves the previous list
	 * in place.
	 */
	private List<GuideInfo> nearInfoList = new ArrayList<GuideInfo>();
	private List<GuideInfo> hotInfoList = new ArrayList<GuideInfo>();
	/**
	 * Stays null until the matching request starts, e.g. nearCall is null when auto-location is
	 * off and the user never taps retry.
	 */
	private Call nearCall;
	private Call hotCall;

	@Override
	protected void onCreate(Bundle arg0) {
		// The layout is set before super.onCreate, so the views already exist when the base
		// class's onCreate runs.
		setContentView(R.layout.activity_seaerch);
		super.onCreate(arg0);
		TextView tvBottomBar = (TextView) findViewById(R.id.tv_tab_search);
		tvBottomBar.setTextColor(getResources().getColor(R.color.white));
		setHeaderTitle("搜索");
		getView();
		requestHot();
		if (SaveDataToXML.isAutoLocation(this)) {
			startLocation();
		}
	}

	@Override
	protected void onDestroy() {
		// A call is cancelled only if it was started and not already cancelled, so callbacks do
		// not arrive after the screen is gone.
		if (nearCall != null && !nearCall.isCanceled())
			nearCall.cancel();
		if (hotCall != null && !hotCall.isCanceled()) {
			hotCall.cancel();
		}
		super.onDestroy();
	}

	public void clickInSearch(View v) {
		clickView(v);
		switch (v.getId()) {
		case R.id.iv_search:
			// Input is trimmed, so a key of only spaces counts as empty and shows a toast instead
			// of opening the result screen.
			String searchKey = etSearchKey.getText().toString().trim();
			if (searchKey.length() < 1) {
				showSimilarToast("写点什么在搜呗");
				return;
			}
			Intent it = new Intent(SearchActivity.this,
					SearchResultActivity.class);
			it.putExtra("key_search_key", searchKey);
			startActivity(it);
			break;
		// Camera and voice entries only show a not-yet-available toast.
		case R.id.rl_camera:
			showSimilarToast("听景儿正在努力完善，敬请期待...");
			break;
		case R.id.rl_voice:
			showSimilarToast("听景儿正在努力完善，敬请期待...");
			break;
		default:
			break;
		}
	}

	private void getView() {
		sv = (ScrollView) findViewById(R.id.sv);
		// The listener returns false, so the scroll view still scrolls after clickView runs.
		sv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				clickView(v);
				return false;
			}
		});
		etSearchKey = (MyEditText) findViewById(R.id.et_search);
		rlCamera = (RelativeLayout) findViewById(R.id.rl_camera);
		rlVoice = (RelativeLayout) findViewById(R.id.rl_voice);
		rlTest = (RelativeLayout) findViewById(R.id.rl_test);

		llNear = (LinearLayout) findViewById(R.id.ll_near);
		llNear1 = (LinearLayout) findViewById(R.id.ll_near1);
		llNear2 = (LinearLayout) findViewById(R.id.ll_near2);
		tvNear = (TextView) findViewById(R.id.tv_near);
		// The placeholder is clickable only while it is in a retry state; loading and success
		// paths turn clicking off.
		tvNear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLocation();
			}
		});
		ivNear1 = (ImageView) findViewById(R.id.iv_near1);
		ivNear2 = (ImageView) findViewById(R.id.iv_near2);
		ivNear3 = (ImageView) findViewById(R.id.iv_near3);
		ivNear4 = (ImageView) findViewById(R.id.iv_near4);
		ivNear5 = (ImageView) findViewById(R.id.iv_near5);
		ivNear6 = (ImageView) findViewById(R.id.iv_near6);
		ivNearList.add(ivNear1);
		ivNearList.add(ivNear2);
		ivNearList.add(ivNear3);
		ivNearList.add(ivNear4);
		ivNearList.add(ivNear5);
		ivNearList.add(ivNear6);
		tvNear1 = (TextView) findViewById(R.id.tv_near1);
		tvNear2 = (TextView) findViewById(R.id.tv_near2);
		tvNear3 = (TextView) findViewById(R.id.tv_near3);
		tvNear4 = (TextView) findViewById(R.id.tv_near4);
		tvNear5 = (TextView) findViewById(R.id.tv_near5);
		tvNear6 = (TextView) findViewById(R.id.tv_near6);
		tvNearList.add(tvNear1);
		tvNearList.add(tvNear2);
		tvNearList.add(tvNear3);
		tvNearList.add(tvNear4);
		tvNearList.add(tvNear5);
		tvNearList.add(tvNear6);

		llHot = (LinearLayout) findViewById(R.id.ll_hot);
		tvHot = (TextView) findViewById(R.id.tv_hot);
		tvHot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestHot();
			}
		});
	}

	/** 附近景点加载 */
	private void loadNear() {
		// With results, the placeholder is hidden and the grid shown; the second row appears only
		// for more than three entries. Example: four results show both rows, fill slots 0 to 3 and
		// hide slots 4 and 5; two results hide the second row and slot 2.
		if (nearInfoList.size() > 0) {
			tvNear.setClickable(false);
			tvNear.setVisibility(View.GONE);
			llNear.setVisibility(View.VISIBLE);
			if (nearInfoList.size() > 3) {
				llNear2.setVisibility(View.VISIBLE);
			} else {
				llNear2.setVisibility(View.GONE);
			}
			// Fixed at six to match the slot lists, so any entries past the sixth are not shown.
			for (int i = 0; i < 6; i++) {
				final TextView tv = tvNearList.get(i);
				final ImageView iv = ivNearList.get(i);
				if (i < nearInfoList.size()) {
					// Each slot captures its own final item, so its click opens that entry.
					final GuideInfo item = nearInfoList.get(i);
					tv.setTextColor(getResources().getColor(R.color.white));
					tv.setText(item.getName());
					TakePicUtil.loadHeaderImage(iv, item.getImgUrl());
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							clickView(v);
							gotoDetail(item.getId(), item);
						}
					});
				} else {
					tv.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
				}
			}
		} else {
			// An empty list, whether from an empty reply or a failed status, turns the placeholder
			// into a tappable reload prompt.
			tvNear.setClickable(true);
			tvNear.setVisibility(View.VISIBLE);
			llNear.setVisibility(View.GONE);
			tvNear.setText("重新加载");
		}
	}

	private void loadHot() {
		// Same rule as the nearby section: content replaces the placeholder, an empty list brings
		// back a tappable reload prompt.
		if (hotInfoList.size() > 0) {
			tvHot.setClickable(false);
			tvHot.setVisibility(View.GONE);
			llHot.setVisibility(View.VISIBLE);
			drawBrands();
		} else {
			tvHot.setClickable(true);
			tvHot.setVisibility(View.VISIBLE);
			llHot.setVisibility(View.GONE);
			tvHot.setText("重新加载");
		}
	}

	private void drawBrands() {
		// Each label gets 7 dp of top and bottom padding and 4 dp on the sides, converted to
		// pixels for this screen.
		int topUnit = CommonUtil.dipTopx(this, 7);
		int sidePadding = CommonUtil.dipTopx(this, 4);
		List<TextView> textViewList = new ArrayList<TextView>();
		for (int i = 0; i < hotInfoList.size(); i++) {
			final GuideInfo temp = hotInfoList.get(i);
			TextView textview = new TextView(this);
			textview.setText(hotInfoList.get(i).getName());
			textview.setTextColor(getResources().getColor(R.color.gray));
			textview.setPadding(sidePadding, topUnit, sidePadding, topUnit);
			// Every third entry, at indexes 0, 3, 6 and so on, uses 20 sp; the rest use 15 sp.
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, i % 3 == 0 ? 20
					: 15);
			textview.setClickable(true);
			textview.setEnabled(true);
			textview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickView(v);
					gotoDetail(temp.getId(), temp);
				}
			});
			// Labels are added to rlTest first and also collected, so the list passed to
			// DrawTopicLayout holds views already in the container.
			rlTest.addView(textview);
			textViewList.add(textview);
		}
		DrawTopicLayout dtl = new DrawTopicLayout(this, rlTest, llHot,
				textViewList, "");
		dtl.compute();
	}

	private void requestNear(String city) {
		SearchResultRequest request = new SearchResultRequest();
		// Only the city is given as text; the first two text parameters are empty and the numbers
		// 1 and 6 are passed as they stand.
		request.setParams("", "", city, 1, 6);
		OkHttpUtil httpUtil = new OkHttpUtil();
		httpUtil.setListener(new OnOkHttpListener() {
			@Override
			public void onSuccess(JSONObject json) {
				SearchResultResponse response = new SearchResultResponse(json);
				// Status 0 means success; otherwise the server message is shown as a toast.
				// loadNear runs in both cases, so a failed status with no earlier results leaves
				// the reload prompt.
				if (response.status == 0) {
					nearInfoList = response.getList();
				} else {
					showSimilarToast(response.errorMsg);
				}
				loadNear();
			}

			@Override
			public void onFailure() {
				tvNear.setClickable(true);
				tvNear.setText("加载失败，点我重新加载");
			}
		});
		nearCall = httpUtil.connectByPost("http://www.guide-service.example:2000/api/attractions/search.json", request.getMyJSON());
	}

	private void requestHot() {
		// Puts the section into its loading state first, so a retry tap cannot start a second
		// request while one is pending.
		tvHot.setClickable(false);
		tvHot.setText("努力加载中...");
		tvHot.setVisibility(View.VISIBLE);
		llHot.setVisibility(View.GONE);
		JSONObject object = new JSONObject();
		try {
			JSONObject hotPrm = new JSONObject();
			// Asks for popular entries from 1 to 20 under the hot_product key.
			hotPrm.put("begin", 1);
			hotPrm.put("end", 20);
			object.put("hot_product", hotPrm);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OkHttpUtil httpUtil = new OkHttpUtil();
		httpUtil.setListener(new OnOkHttpListener() {
			@Override
			public void onSuccess(JSONObject json) {
				SearchHotResponse response = new SearchHotResponse(json);
				if (response.status == 0) {
					hotInfoList = response.getList();
				} else {
					showSimilarToast(response.errorMsg);
				}
				loadHot();
			}

			@Override
			public void onFailure() {
				tvHot.setClickable(true);
				tvHot.setText("加载失败，点我重新加载");
			}
		});
		hotCall = httpUtil.connectByPost(
				"http://www.guide-service.example:2000/api/hot_products/list.json",
				object.toString());
	}

	private void startLocation() {
		// The nearby section shows loading text before the location fix, so a slow fix still shows
		// progress.
		tvNear.setClickable(false);
		tvNear.setText("努力加载中...");
		tvNear.setVisibility(View.VISIBLE);
		llNear.setVisibility(View.GONE);
		// The shared LocationUtil gets the application context and a new listener on each call,
		// which replaces any earlier one.
		LocationUtil.getInstance(getApplicationContext())
				.setListener(new LocationCompleteListener() {
					@Override
					public boolean onLocationFailed() {
						tvNear.setClickable(true);
						tvNear.setText("定位失败，点我重新加载");
						return false;
					}

					@Override
					public boolean onLocationComplete(BDLocation location) {
						// A successful fix starts the nearby request with the city from the
						// location result.
						requestNear(location.getCity());
						return true;
					}
				}).startLocation();
	}

	private void gotoDetail(String id, GuideInfo info) {
		Intent it = new Intent(SearchActivity.this, PlayerActivity.class);
		// The id string is parsed to an int, so it must hold a decimal integer; any other text
		// throws NumberFormatException.
		it.putExtra("id", Integer.valueOf(id).intValue());
		startActivitySingleTop(it);
	}
}
