/*
 * Shows a paged list of attractions for an area key taken from the intent, with a drop-down panel
 * of country and city lists that narrows the search. requestData posts a ranged search for the
 * current page, and doSuccessAftRequest replaces the list on page 1 or appends to it otherwise,
 * then advances page. The first successful search also fetches the country list; its callback puts
 * an "all countries" entry in front and fetches cities per country, passing the country's index so
 * initCityBack can store the cities on that entry. Scrolling to the bottom loads the next page
 * until the server reports exhausted as 1. Public handlers toggle favorites and start one audio
 * download at a time, recording finished downloads in the download list.
 */
package com.talvano.audioguide.activity.areaFilter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.areaFilter.mode.AreaInfo;
import com.talvano.audioguide.activity.areaFilter.mode.DistrictInfo;
import com.talvano.audioguide.activity.areaFilter.request.AreaFilterRequest;
import com.talvano.audioguide.activity.areaFilter.response.AreaFilterResponse;
import com.talvano.audioguide.activity.areaFilter.response.AreaListResponse;
import com.talvano.audioguide.activity.loginOrRegister.LoginOrRegisterActivity;
import com.talvano.audioguide.activity.myGuide.GuideInfo;
import com.talvano.audioguide.activity.player.PlayerActivity;
import com.talvano.audioguide.api.response.ResponseData;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.db.DatabaseHelper;
import com.talvano.audioguide.utils.db.TableMangerUtil;
import com.talvano.audioguide.utils.network.OkHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AreaFilterActivity extends BaseActivity {

	/**
	 * Replaced by the response's list on page 1, so the adapter must be handed the new reference
	 * each time.
	 */
	private List<AreaInfo> areaList = new ArrayList<AreaInfo>();
	/**
	 * Index 0 is the synthetic "all countries" entry added in initCountryBack; every other entry
	 * caches its cities in its own list once they are fetched.
	 */
	private List<DistrictInfo> countryList  = new ArrayList<DistrictInfo>();
	/**
	 * Points at the selected country's city list and is reassigned, so cityAdapter must be given
	 * the new reference.
	 */
	private List<DistrictInfo> cityList  = new ArrayList<DistrictInfo>();
	private AreaFilterAdapter myAdapter;
	private LinearLayout llList = null;
	
	private Call initCountryCall = null;
	private Call initCityCall = null;
	private Call favoriteCall = null;

	private AreaAdapter countryAdapter;
	private AreaAdapter cityAdapter;
	
	private ListView lvAttractions;
	private ListView lvCountry;
	private ListView lvCity;
	
	private TextView tvCountry;
	private TextView tvCity;
	
	private String selectedCountry;
	private String selectedCity;
	
	/**
	 * The key the current search uses; requestData overwrites it, so paging and the reload footer
	 * keep the latest country or city filter.
	 */
	private String area = "";
	/**
	 * Makes the country list load only once, after the first successful search.
	 */
	private boolean isInitData = true;
	
	/** 是否正在下载 */
	private boolean isDownloading = false;
	/** 当前正在下载项position */
	private int curDownLoadPs = -1;
	/** 当前正在下载项，列表重新加载后仍指向它 */
	private AreaInfo curDownLoadItem;
	
	// 底部loading
	private LinearLayout mLlFooterLoading;
	private TextView tvFooterNoData;
	private TextView tvFooterReload;
	private View loadFooter;
	
	/**
	 * Page size. The range is 1-based and inclusive: for page 3, end is 30 and begin is 21.
	 */
	private final int DIS = 10;// 每次请求10条数据
	private int page = 1;
	private int end = page*DIS;
	private int begin = end - DIS+1;
	
	//显示正在加载还是全部显示
	private int lastListItem = 1;
	/**
	 * Holds the server's flag, where 1 means there are no more pages. lastListItem holds the item
	 * count at the last load trigger, so one bottom reach requests only once.
	 */
	private int exhausted = 1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_area_filter);
		super.onCreate(savedInstanceState);
		
		getViewById();
		// db and dbUtil are fields of the base class, set here before any download is recorded.
		db =DatabaseHelper.getInstance(this).getWritableDatabase();
		dbUtil = new TableMangerUtil();
		area = getIntent().getStringExtra("area");
		String name = getIntent().getStringExtra("area_name");

		setHeaderTitle(name);

		isInitData = true;
		// The progress view stays up until initCityBack's first success hides it.
		if(progressView != null){
			progressView.setVisibility(View.VISIBLE);
		}
		//底部加载提示项
		loadFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		//绑定布局  
		if (null != loadFooter) {
			mLlFooterLoading = (LinearLayout) loadFooter.findViewById(R.id.list_footer_loading);  
			tvFooterNoData = (TextView) loadFooter.findViewById(R.id.tv_list_footer_no_data); 
			tvFooterReload = (TextView) loadFooter.findViewById(R.id.tv_list_footer_reload);  
			tvFooterReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retries the current key at the current page, since page advances only on
					// success.
					requestData(area);
				}
			});
			mLlFooterLoading.setVisibility(View.GONE);
			tvFooterNoData.setVisibility(View.VISIBLE);
			tvFooterReload.setVisibility(View.GONE);
		}
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions.
		lvAttractions.addFooterView(loadFooter); // 设置列表底部视图
		
		myAdapter = new AreaFilterAdapter(areaList, AreaFilterActivity.this);
		lvAttractions.setAdapter(myAdapter);
		
		lvAttractions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// 点击的是底部加载栏
				if(position >= areaList.size()){
					return;
				}
				Intent intent = new Intent();
				intent.setClass(AreaFilterActivity.this,
						PlayerActivity.class);
				intent.putExtra("id", areaList.get(position).getId());
				startActivitySingleTop(intent);
			}
		});
		
		initView();
		initListener();
		
		lvAttractions.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Fires when the last visible row is the last item and the count has changed.
				// Example: 10 attractions plus the footer make 11 items; with firstVisibleItem 3
				// and 8 rows visible, 3+8 equals 11 and 11 is not 1, so it loads. lastListItem
				// then becomes 11 until the list grows.
				if(totalItemCount == firstVisibleItem+visibleItemCount && totalItemCount != lastListItem){//滑到底部后自动加载
			        //加载
					lastListItem = totalItemCount;
					// The first row is visible and there is no more data, so the whole list fits
					// on screen and the footer is hidden.
					if(firstVisibleItem == 0 && exhausted==1){
						loadFooter.setVisibility(View.GONE);
					}else{
						loadFooter.setVisibility(View.VISIBLE);
						if(exhausted!=1){
							mLlFooterLoading.setVisibility(View.VISIBLE);
							tvFooterNoData.setVisibility(View.GONE);
							tvFooterReload.setVisibility(View.GONE);
						}else{
							mLlFooterLoading.setVisibility(View.GONE);
							tvFooterNoData.setVisibility(View.VISIBLE);
							tvFooterReload.setVisibility(View.GONE);
						}
					}
					// Paging stops once the server has flagged the list as exhausted.
					if(exhausted != 1){
						requestData(area);
					}
			    }
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including the first, reloads page 1 and replaces the list rather than
		// appending.
		page = 1;
		requestData(area);
	}

	@Override
	protected void onDestroy() {
		// Only the favorite call is cancelled here.
		if (favoriteCall != null && !favoriteCall.isCanceled()) {
			favoriteCall.cancel();
		}
		super.onDestroy();
	}

	private void getViewById(){
		lvAttractions = (ListView)findViewById(R.id.lv_attractions);
		lvCountry = (ListView)findViewById(R.id.lv_country);
		lvCity = (ListView)findViewById(R.id.lv_city);
		tvCountry = (TextView)findViewById(R.id.tv_selected_country);
		tvCity = (TextView)findViewById(R.id.tv_selected_city);
		llList = (LinearLayout)findViewById(R.id.ll_list);
	}
	
	
	private void requestData(String key) {
		// Saved so later pages and the reload footer use the same filter.
		area = key;
		String token = SaveDataToXML.getLoginToken(AreaFilterActivity.this);
		// The range is derived from page each time, so callers only need to set page before
		// calling.
		end = page*DIS;
		begin = end - DIS+1;
		AreaFilterRequest requestPrm = new AreaFilterRequest(begin, end);
		requestPrm.setDistrict(key, token);
		// Scrolling, country taps and city taps can overlap, so a search still in flight is
		// cancelled before the next one starts.
		if (initCall != null && !initCall.isCanceled()) {
			initCall.cancel();
		}
		OkHttpUtil httpUtil = new OkHttpUtil();
		httpUtil.setListener(initCallback);
		initCall = httpUtil.connectByPost("http://www.guide-api.example:2000/api/attractions/search.json", requestPrm.getMyJSON());
	}
	
	
	@Override
	protected void doSuccessAftRequest(JSONObject json) {
		AreaFilterResponse res = new AreaFilterResponse(json);
		// A status of 0 means success; any other status shows the server's message and leaves page
		// unchanged.
		if (res.getStatus() == 0) {
			exhausted = res.exhausted;
			// Example: page 1 returns 10 items and page becomes 2; the next request asks for 11 to
			// 20, and those are appended.
			if(page == 1){
				areaList = res.getAreaList();
				lastListItem = 1;// 新的第一页，滑到底部可再次加载
			}else{
				areaList.addAll(res.getAreaList());
			}
			// Only advanced on success, so a failed or cancelled request is retried with the same
			// range.
			page++;
			
			// Needed because areaList may now be a different object from the one the adapter
			// holds.
			myAdapter.setArearList(areaList);
			myAdapter.notifyDataSetChanged();
			if(isInitData){
				isInitData = false;
				initCountryData();
			}
		} else {
			Toast.makeText(AreaFilterActivity.this, res.getErrorMsg(),
					Toast.LENGTH_SHORT).show();
		}
		super.doSuccessAftRequest(json);
	}
	@Override
	protected void doFailAftRequest() {
		super.doFailAftRequest();
	}

	private void initCountryData() {
		// Asks for entries 1 to 1000 to get all districts in a single request.
		AreaFilterRequest requestPrm = new AreaFilterRequest(1, 1000);
		if (initCountryCall != null && !initCountryCall.isCanceled()) {
			initCountryCall.cancel();
		}
		// The parent is the area key in effect at the first successful search, which is the
		// intent's key unless a filter was picked before then.
		requestPrm.setParentKey(area);
		OkHttpUtil httpUtil = new OkHttpUtil();
		httpUtil.setListener(initCountryBack);
		initCountryCall = httpUtil.connectByPost("http://www.guide-api.example:2000/api/districts/list.json", requestPrm.getMyJSON());
	}
	
	private void initCityData(int index,String key) {
		AreaFilterRequest requestPrm = new AreaFilterRequest(1, 1000);
		if (initCityCall != null && !initCityCall.isCanceled()) {
			initCityCall.cancel();
		}
		requestPrm.setParentKey(key);
		// The index given here comes back as the first vararg in initCityBack.
		OkHttpUtil httpUtil = new OkHttpUtil(index);
		httpUtil.setMultipleListener(initCityBack);
		initCityCall = httpUtil.connectByPost("http://www.guide-api.example:2000/api/districts/list.json", requestPrm.getMyJSON());
	}
	
	protected OkHttpUtil.OnOkHttpListener initCountryBack = new OkHttpUtil.OnOkHttpListener() {
		
		@Override
		public void onSuccess(JSONObject json) {
			AreaListResponse res = new AreaListResponse(json);
			if(res.getAreaList().size()>0){
				// The synthetic entry uses the area key and an empty city list, so picking it
				// searches the whole area and clears the city column.
				DistrictInfo info = new DistrictInfo();
				info.setKey(area);
				info.setName("全部国家");
				info.setList(new ArrayList<DistrictInfo>());
				countryList.add(info);
				countryList.addAll(res.getAreaList());
				// This asks for cities of index 0, but initCityBack updates no list for position
				// 0; for that position it only hides the progress view.
				String key = countryList.get(0).getKey();
				initCityData(0, key);
			}
		}
		
		@Override
		public void onFailure() {
			doFailAftRequest();
		}
	};
	
	
	
	
	protected OkHttpUtil.OnMultipleOkHttpListener initCityBack = new OkHttpUtil.OnMultipleOkHttpListener() {
		@Override
		public void onSuccess(JSONObject json, Object... index) {
			// Identifies which country the cities belong to, since requests for several countries
			// can return in any order.
			int position = (Integer)index[0];
			if (position!=0) {
				// The response is built around the existing country entry, and getCountryInfo
				// returns that entry with its city list filled in.
				AreaListResponse res = new AreaListResponse(json,countryList.get(position));
				if (res.getStatus() == 0) {
					countryList.set(position, res.getCountryInfo());
					cityList = countryList.get(position).getList();
					countryAdapter.setAreaList(countryList);
					cityAdapter.setAreaList(cityList);
					countryAdapter.notifyDataSetChanged();
					cityAdapter.notifyDataSetChanged();
				}else if(res.getStatus() == 5){
					// 处理无城市数据的情况
					DistrictInfo countryInfo = countryList.get(position);
					// An empty list is stored, and the country click handler only reuses a list
					// that is non-empty, so the next click on this country asks for its cities
					// again.
					List<DistrictInfo> cityList = new ArrayList<DistrictInfo>();
					countryInfo.setList(cityList);
					countryList.set(position, countryInfo);
					countryAdapter.setAreaList(countryList);
					cityAdapter.setAreaList(cityList);
					countryAdapter.notifyDataSetChanged();
					cityAdapter.notifyDataSetChanged();
				}else {
					Toast.makeText(AreaFilterActivity.this, res.getErrorMsg(),Toast.LENGTH_SHORT).show();
				}
			}
			// Runs after every successful city response, including the index 0 one from the first
			// load.
			if(progressView != null){
				progressView.setVisibility(View.GONE);
			}
		}
		@Override
		public void onFailure() {
			doFailAftRequest();
		}
	};


	
	/** 点击选择国家按钮*/
	public void clickCountry(View v){
		// The panel shows both columns; clickCity sets the country column to INVISIBLE rather than
		// GONE, so the city column keeps its place.
		if(llList.getVisibility() == View.VISIBLE){
			llList.setVisibility(View.GONE);
		}else{
			llList.setVisibility(View.VISIBLE);
			lvCountry.setVisibility(View.VISIBLE);
		}
	}
	
	/** 点击选择城市按钮*/
	public void clickCity(View v){
		if(llList.getVisibility() == View.VISIBLE){
			llList.setVisibility(View.GONE);
		}else{
			llList.setVisibility(View.VISIBLE);
			lvCountry.setVisibility(View.INVISIBLE);
		}
	}
	
	
	private void initView(){
		// Only the country adapter highlights the selected row.
		countryAdapter = new AreaAdapter(AreaFilterActivity.this, countryList,true);
		lvCountry.setAdapter(countryAdapter);
		cityAdapter = new AreaAdapter(AreaFilterActivity.this, cityList,false);
		lvCity.setAdapter(cityAdapter);
	}
	
	private void initListener(){
		lvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击国家
				selectedCountry = countryList.get(position).getName();
				countryAdapter.setSelectedIndex(position);
				// Entry 0 is the "all countries" item; its empty list clears the city column.
				if(position == 0){
					page = 1;
					requestData(countryList.get(position).getKey());
					cityList = countryList.get(position).getList();
					cityAdapter.setAreaList(cityList);
					cityAdapter.notifyDataSetChanged();
					countryAdapter.notifyDataSetChanged();
				}else{
					//获取城市列表
					page = 1;
					// Each non-zero pick searches that country's attractions, then shows its
					// cities from the cache or fetches them when none are cached.
					requestData(countryList.get(position).getKey());
					if(countryList.get(position).getList()!=null&&countryList.get(position).getList().size()>0){
						//已经请求过城市数据
						cityList = countryList.get(position).getList();
						cityAdapter.setAreaList(cityList);
						cityAdapter.notifyDataSetChanged();
					}else{
						//没有数据，按需请求
						initCityData(position,countryList.get(position).getKey());
					}
				}
				tvCountry.setText(selectedCountry);
				// Changing the country clears the city choice shown in the header.
				tvCity.setText("全部城市");
				llList.setVisibility(View.GONE);
			}
		});
		
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// cityList is the list the city column currently shows, so position indexes it
				// directly.
				selectedCity = cityList.get(position).getName();
				tvCity.setText(selectedCity);
				// If no country was chosen yet, the header falls back to entry 0's name.
				if(CommonUtil.isEmptyOrNull(selectedCountry)){
					selectedCountry = countryList.get(0).getName();
				}
				tvCountry.setText(selectedCountry);
				llList.setVisibility(View.GONE);
				
				page = 1;
				requestData(cityList.get(position).getKey());// 获取城市的更多景点
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the filter panel first and only leaves the screen when the panel is already
		// hidden.
		if(llList.getVisibility() == View.VISIBLE){
			llList.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Toggles the favorite for the attraction at position: is_favorite 0 calls create, anything
	 * else calls destroy. The position rides on OkHttpUtil so the callback can update the same
	 * row.
	 */
	public void clickStar(int position) {
		String relId = String.valueOf(areaList.get(position).getId());
		int isFavorite = areaList.get(position).getIs_favorite();
		String token = SaveDataToXML.getLoginToken(this);
		// A missing token sends the user to login and makes no request.
		if (CommonUtil.isEmptyOrNull(token)) {
			Intent it = new Intent(this, LoginOrRegisterActivity.class);
			startActivity(it);
		} else {
			// Only one favorite request runs at a time; a newer tap cancels the older one.
			if (favoriteCall != null && !favoriteCall.isCanceled()) {
				favoriteCall.cancel();
			}
			OkHttpUtil httpUtil = new OkHttpUtil(position);
			httpUtil.setMultipleListener(createFavoriteCallback);
			AreaFilterRequest requestPrm = new AreaFilterRequest();
			requestPrm.setFavorite(relId, token);
			if (isFavorite == 0) {
				favoriteCall = httpUtil.connectByPost("http://www.guide-api.example:2000/api/favorites/create.json", requestPrm.getMyJSON());
			} else {
				favoriteCall = httpUtil
						.connectByPost("http://www.guide-api.example:2000/api/favorites/destroy.json", requestPrm.getMyJSON());
			}
		}
	}
	
	protected OkHttpUtil.OnMultipleOkHttpListener createFavoriteCallback = new OkHttpUtil.OnMultipleOkHttpListener() {
		@Override
		public void onSuccess(JSONObject json, Object... args) {
			int position = (Integer)args[0];
			// On a non-zero status the flag is left as is and the list is only redrawn.
			if (new ResponseData(json).getStatus() != 0) {
				myAdapter.notifyDataSetChanged();
				return;
			}
			// The local flag was not changed before the request, so its current value tells which
			// action succeeded and is flipped here.
			int isFavorite = areaList.get(position).getIs_favorite();
			if (isFavorite == 0) {
				Toast.makeText(AreaFilterActivity.this, "收藏成功",Toast.LENGTH_SHORT)
						.show();
				areaList.get(position).setIs_favorite(1);
			} else {
				Toast.makeText(AreaFilterActivity.this, "取消收藏",Toast.LENGTH_SHORT)
						.show();
				areaList.get(position).setIs_favorite(0);
			}
			myAdapter.setArearList(areaList);
			myAdapter.notifyDataSetChanged();
		}
		@Override
		public void onFailure() {
		}
	};

	/** 点击下载按钮*/
	public void clickDownload(int position) {
		// Like starring, downloading requires a login token.
		String token = SaveDataToXML.getLoginToken(this);
		if (CommonUtil.isEmptyOrNull(token)) {
			Intent it = new Intent(this, LoginOrRegisterActivity.class);
			startActivity(it);
		} else {//直接触发下载
			// A value of -1 means no download is running.
			if (curDownLoadPs==-1) {
				curDownLoadPs = position;
				curDownLoadItem = areaList.get(position);
				findViewById(R.id.rl_download_pb).setVisibility(View.VISIBLE);

				String path = areaList.get(position).getVoice().getFile_url();
				download(position, path);
			}else if(curDownLoadPs==position){
				//正在下载
				findViewById(R.id.rl_download_pb).setVisibility(View.VISIBLE);
			}else{
				// A different row was tapped while another download runs, so the running task is
				// ended before this one starts.
				task.exit();
				curDownLoadPs = position;
				curDownLoadItem = areaList.get(position);
				findViewById(R.id.rl_download_pb).setVisibility(View.VISIBLE);
				String path = areaList.get(position).getVoice().getFile_url();
				download(position, path);
			}
		}
	}
	
	/** 下载成功 */
	@Override
	public void doDownloadSuccess(int position) {
		// Clearing curDownLoadPs lets the next tap start a new download.
		findViewById(R.id.rl_download_pb).setVisibility(View.GONE);
		curDownLoadPs = -1;
		
		String relId = String.valueOf(curDownLoadItem.getId());
		String title = curDownLoadItem.getName();
		String price = curDownLoadItem.getPrice();
		String imgUrl = curDownLoadItem.getPrimary_image();
		String path = curDownLoadItem.getVoice().getFile_url();
		// Keeps the text after the last slash; for "a/b/c.mp3" that is "c.mp3", and with no slash
		// lastIndexOf returns -1, so the whole path is kept.
		String fileName = path.substring(path.lastIndexOf('/')+1);
		
		GuideInfo info = new GuideInfo();
		info.setId(relId);
		info.setName(title);
		info.setFileName(fileName);
		info.setSub(curDownLoadItem.getAddress());
		info.setPrice(price);
		info.setPayState(curDownLoadItem.getIs_purchased());
		info.setImgUrl(imgUrl);

		info.setDownloadPb(-1L);

		insertDownLoadList(info);
		super.doDownloadSuccess(position);
	}
	
	/** 隐藏下载进度，下载在后台继续 */
	public void clickCancleDownload(View v){
		// Only the progress panel is hidden; curDownLoadPs keeps its value, so tapping the same
		// row shows the panel again.
		findViewById(R.id.rl_download_pb).setVisibility(View.GONE);
		Toast.makeText(this, "已加入下载列表，可到我的导游进行查看", Toast.LENGTH_SHORT).show();
	}
}
