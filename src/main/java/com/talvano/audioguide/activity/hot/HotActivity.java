/*
 * Shows a paged list of audio guide products in one of two modes, chosen by the "home_flag" intent
 * extra: "hot_product" shows the hot list with the countdown hidden, and any other value shows the
 * limited-free list with a countdown to midnight. onResume resets to page 1 and calls requestData,
 * which posts a begin/end window. doSuccessAftRequest replaces or appends productList, advances
 * page and refreshes HotAdapter, and onScroll asks for the next page when the bottom is reached.
 * HotAdapter calls clickStar and clickDownload with a row position, and the favorite and download
 * callbacks then update those same list entries.
 */
package com.talvano.audioguide.activity.hot;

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
import com.talvano.audioguide.activity.areaFilter.request.AreaFilterRequest;
import com.talvano.audioguide.activity.home.request.HomeRequest;
import com.talvano.audioguide.activity.hot.mode.HotInfo;
import com.talvano.audioguide.activity.hot.response.HotResponse;
import com.talvano.audioguide.activity.loginOrRegister.LoginOrRegisterActivity;
import com.talvano.audioguide.activity.myGuide.GuideInfo;
import com.talvano.audioguide.activity.player.PlayerActivity;
import com.talvano.audioguide.api.response.ResponseData;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.db.DatabaseHelper;
import com.talvano.audioguide.utils.db.TableMangerUtil;
import com.talvano.audioguide.utils.network.OkHttpUtil;
import com.talvano.audioguide.utils.ui.HomeCountDownTimerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class HotActivity extends BaseActivity {

	// 热门和免费共用一个activity 的标记
	private String homeFlag;
	
	private ListView lvHot;
	
	/**
	 * Footer row added after the products; it shows one of loading, no-more-data or reload, and
	 * its list position equals productList.size().
	 */
	private View loadFooter;
	
	private LinearLayout mLlFooterLoading;
	private TextView tvFooterNoData;
	private TextView tvFooterReload;
	
	private LinearLayout llTimer;
	// 计时器，用于截至时间距离的刷新
	private HomeCountDownTimerView timer;
	
	private HotAdapter myAdapter;
	/**
	 * Chosen once in onCreate from homeFlag; requestData posts every page to it.
	 */
	private String url = "";
	/**
	 * Shared with HotAdapter: on page 1 it is replaced by the response list and handed over with
	 * setProductList, while later pages append to it in place.
	 */
	private List<HotInfo> productList = new ArrayList<HotInfo>();
	
	/**
	 * Next page to fetch; it advances only after a successful response and is reset to 1 in
	 * onResume.
	 */
	private int page = 1;//页号
    /**
     * end and begin form the inclusive item window computed from page in requestData.
     */
    private int end = 10;
    private int begin = 1;
    /**
     * Item count (footer included) at which onScroll last acted, so reaching the bottom triggers
     * at most one request per list size.
     */
    private int lastListItem = 1;
	private int exhausted = 1;//是否还有下一页。1：没有 0：有
	
	/**
	 * Position of the item being downloaded, or -1 when no download is in progress.
	 */
	private int curDownLoadPs = -1;
	/** 当前正在下载项，列表重新加载后仍指向它 */
	private HotInfo curDownLoadItem;
	/**
	 * Last favorite request; it is cancelled before a new one starts and in onDestroy.
	 */
	private Call favoriteCall;
	
    /**
     * Page size used to turn page into begin and end.
     */
    private final int DIS = 10;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_hot);
		super.onCreate(savedInstanceState);
		
		llTimer = (LinearLayout) findViewById(R.id.ll_timer);
		timer = (HomeCountDownTimerView) findViewById(R.id.timer);

		// 数据库初始化
		db = DatabaseHelper.getInstance(this).getWritableDatabase();
		dbUtil = new TableMangerUtil();
		
		loadFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		if(loadFooter != null){
			mLlFooterLoading = (LinearLayout) loadFooter.findViewById(R.id.list_footer_loading);
			
			tvFooterNoData = (TextView) loadFooter.findViewById(R.id.tv_list_footer_no_data);
			tvFooterReload = (TextView) loadFooter.findViewById(R.id.tv_list_footer_reload);				
			
			tvFooterReload.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					requestData();
				}
			});
			
			// The footer starts on the no-more-data text until an onScroll call decides otherwise.
			mLlFooterLoading.setVisibility(View.GONE);
			tvFooterNoData.setVisibility(View.VISIBLE);
			tvFooterReload.setVisibility(View.GONE);
		}
		
		lvHot = (ListView) findViewById(R.id.lv_hot);
		lvHot.addFooterView(loadFooter);
		myAdapter = new HotAdapter(productList, this);
		lvHot.setAdapter(myAdapter);
		
		homeFlag = getIntent().getStringExtra("home_flag");
		
		// 如果是热门景点
		if("hot_product".equals(homeFlag)){
			setHeaderTitle("热门景点");
			
			url = "http://www.guide-app.example:2000/api/hot_products/list.json";	
			
			// 热门景点时，隐藏计时器
			llTimer.setVisibility(View.GONE);
		}
		else{
			setHeaderTitle("今日限免");
			
			url = "http://www.guide-app.example:2000/api/limited_free_products/list.json";
			
			// 限免显示
			llTimer.setVisibility(View.VISIBLE);
			
			Calendar calendar = Calendar.getInstance();
			// Setting hour 24 on a lenient Calendar rolls over to 00:00 of the next day, so the
			// timer counts down what is left of today; at 22:30 it starts at about 90 minutes.
			calendar.set(Calendar.HOUR_OF_DAY, 24);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			// 毫秒为单位
			long tommorrow = calendar.getTimeInMillis();
			timer.setTime(tommorrow - System.currentTimeMillis());
			timer.start();
		}
		
		lvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击的是底部加载栏
				if(position >= productList.size()){
					return;
				}
				
				Intent intent = new Intent();
				intent.setClass(HotActivity.this, PlayerActivity.class);
				intent.putExtra("id", productList.get(position).getId());
				startActivitySingleTop(intent);
			}
		});
		
		
		lvHot.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 当滚动到最后一行且最后一行可见的时候
				if (totalItemCount == firstVisibleItem+visibleItemCount && totalItemCount != lastListItem) {
					lastListItem = totalItemCount;
					// Everything fits on screen and there is no next page, so the footer is hidden
					// instead of showing the no-more-data text.
					if(firstVisibleItem == 0 && exhausted == 1){
						loadFooter.setVisibility(View.GONE);
					}
					else{
						loadFooter.setVisibility(View.VISIBLE);
						
						if(exhausted != 1){	
							mLlFooterLoading.setVisibility(View.VISIBLE);
							tvFooterNoData.setVisibility(View.GONE);
							tvFooterReload.setVisibility(View.GONE);
						}
						else{
							mLlFooterLoading.setVisibility(View.GONE);
							tvFooterNoData.setVisibility(View.VISIBLE);
							tvFooterReload.setVisibility(View.GONE);
						}
					}
					
					
					//还有下一页数据时，请求下一页
					if(exhausted != 1){
						requestData();
					}
				}	
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen reloads from the first window, so doSuccessAftRequest replaces
		// the list instead of appending to it.
		page = 1;
		requestData();
	}

	@Override
	protected void onDestroy() {
		if (favoriteCall != null && !favoriteCall.isCanceled()) {
			favoriteCall.cancel();
		}
		super.onDestroy();
	}
	
	private void requestData(){
		if(progressView!=null){
			progressView.setVisibility(View.VISIBLE);
		}
		
		// For page 3 with DIS 10 this gives end 30 and begin 21; page 1 gives 1 to 10.
		end = page * DIS;
		begin = end - DIS + 1;
		
		String token = SaveDataToXML.getLoginToken(this);
		
		final HomeRequest requestPrm = new HomeRequest(begin, end, token, homeFlag);
		
		//真启动加载前取消上次的请求
		if (initCall != null && !initCall.isCanceled()) {
			initCall.cancel();
		}
		OkHttpUtil httpUtil = new OkHttpUtil();
		httpUtil.setListener(initCallback);
		initCall = httpUtil.connectByPost(url, requestPrm.getMyJSON());
	}
	
	@Override
	protected void doSuccessAftRequest(JSONObject json) {
		HotResponse res = new HotResponse(json);
		// 返回正常
		if(res.getStatus()==0){
			
			// Stored before the list changes so that the next onScroll knows whether to request
			// another page.
			exhausted = res.exhausted;
			
			// 刷新数据
			//首次请求，列表清空
			if(page == 1){
				productList = res.getHotList();
			}
			else{
				productList.addAll(res.getHotList());
			}
			
			page ++;
			
			// Needed on page 1 because productList now refers to a new list object that the
			// adapter does not hold yet.
			myAdapter.setProductList(productList);
			myAdapter.notifyDataSetChanged();
		}
		else{
			Toast.makeText(this, res.getErrorMsg(), Toast.LENGTH_SHORT).show();
		}
		super.doSuccessAftRequest(json);
	}

	@Override
	protected void doFailAftRequest() {
		super.doFailAftRequest();
	}
	
	/**
	 * 点击星星
	 * @param position 列表项
	 */
	public void clickStar(int position){
		// position comes from HotAdapter and indexes productList directly.
		String relId = String.valueOf(productList.get(position).getId());
		
		// 1收藏，0非收藏
		int isFavorite = productList.get(position).getIs_favorite();
		
		String token = SaveDataToXML.getLoginToken(this);
		// 如果未登录，跳转至登录界面
		if(CommonUtil.isEmptyOrNull(token)){
			Intent it = new Intent(this, LoginOrRegisterActivity.class);
			startActivity(it);	
		}
		else{
			//点击了任何一个订阅按钮前，停止最近一次的收藏请求
			if (favoriteCall != null && !favoriteCall.isCanceled()) {
				favoriteCall.cancel();
			}
			
			// The row position travels with the request and comes back as addition[0] in
			// createFavoriteCallback.
			OkHttpUtil httpUtil = new OkHttpUtil(position);
			httpUtil.setMultipleListener(createFavoriteCallback);
			
			AreaFilterRequest requestPrm = new AreaFilterRequest();
			requestPrm.setFavorite(relId, token);
			
			// A non-zero flag means the item is already a favorite, so the destroy endpoint is
			// called; 0 calls create.
			if(isFavorite != 0){
				favoriteCall =httpUtil.connectByPost("http://www.guide-app.example:2000/api/favorites/destroy.json", requestPrm.getMyJSON());
			}
			else{
				favoriteCall =httpUtil.connectByPost("http://www.guide-app.example:2000/api/favorites/create.json", requestPrm.getMyJSON());
			}
		}	
	}

	// 取消收藏和收藏回调
	protected OkHttpUtil.OnMultipleOkHttpListener createFavoriteCallback = new OkHttpUtil.OnMultipleOkHttpListener() {

		@Override
		public void onSuccess(JSONObject json, Object... addition) {
			int position = (Integer) addition[0];
			if (new ResponseData(json).getStatus() != 0) {
				myAdapter.notifyDataSetChanged();
				return;
			}
			
			// Reads the flag as it was before the request, so 1 becomes 0 and 0 becomes 1.
			int isFavorite = productList.get(position).getIs_favorite();
			
			if(isFavorite != 0){
				Toast.makeText(HotActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
				productList.get(position).setIs_favorite(0);
			}
			else{
				Toast.makeText(HotActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				productList.get(position).setIs_favorite(1);
			}
			
			myAdapter.setProductList(productList);
			myAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure() {
			
		}
	};
	
	/**
	 * 点击下载
	 * @param position 列表项
	 */
	public void clickDownload(int position){
		String token = SaveDataToXML.getLoginToken(this);
		
		// 如果未登录，跳转至登录界面
		if(CommonUtil.isEmptyOrNull(token)){
			Intent it = new Intent(this, LoginOrRegisterActivity.class);
			startActivity(it);	
		}
		// 已经登录，判断是否正在下载
		else{
			// 当前未进行下载
			if(curDownLoadPs == -1){
				// Both the position and the item are recorded; doDownloadSuccess later reads the
				// item.
				curDownLoadPs = position;
				curDownLoadItem = productList.get(position);
				findViewById(R.id.rl_download_pb).setVisibility(View.VISIBLE);
				
				String path = productList.get(position).getVoice().getFile_url();
		
				// download, task and insertDownLoadList are inherited from BaseActivity.
				download(position, path);
			}
			// 正在进行中
			else{
				
				// 点击的是正在下载的
				if(curDownLoadPs == position){
					findViewById(R.id.rl_download_pb).setVisibility(View.VISIBLE);
				}
				// 下载其他的
				else{
					// 关闭之前的下载
					task.exit();
					curDownLoadPs = position;
					curDownLoadItem = productList.get(position);
					findViewById(R.id.rl_download_pb).setVisibility(View.VISIBLE);
					
					String path = productList.get(position).getVoice().getFile_url();
					
					download(position, path);
				}
			}
		}
		
	} 
	
	/**
	 * 下载成功后回调
	 */
	@Override
	public void doDownloadSuccess(int position){
		
		findViewById(R.id.rl_download_pb).setVisibility(View.GONE);
		// Resetting to -1 lets the next clickDownload start a fresh download without calling
		// task.exit().
		curDownLoadPs = -1;

		// 取景点id
		String relId = String.valueOf(curDownLoadItem.getId());
		// 取景点名称
		String name = curDownLoadItem.getName();
		
		// 取景点价格
		String price = curDownLoadItem.getPrice();
		
		// 取景点的主要被图片
		String imgUrl = curDownLoadItem.getPrimary_image();
		
		String path = curDownLoadItem.getVoice().getFile_url();
		
		// Keeps the text after the last slash, so a path ending in "/tour/a1.mp3" yields "a1.mp3";
		// with no slash, lastIndexOf gives -1 and the whole path is kept.
		String fileName = path.substring(path.lastIndexOf('/') + 1);
		
		GuideInfo info = new GuideInfo();
		info.setId(relId);
		info.setName(name);
		info.setFileName(fileName);
		info.setSub(curDownLoadItem.getAddress());
		info.setPrice(price);
		info.setPayState(curDownLoadItem.getIs_purchased());
		info.setImgUrl(imgUrl);
		info.setDownloadPb(-1L);
		// The finished item is stored as a GuideInfo through insertDownLoadList.
		insertDownLoadList(info);
		
		super.doDownloadSuccess(position);
	}
	
	/**
	 * Only hides the progress panel and tells the user where to find the item; nothing here stops
	 * the transfer.
	 */
	public void clickCancleDownload(View v){
		findViewById(R.id.rl_download_pb).setVisibility(View.GONE);
		Toast.makeText(this, "已加入下载列表，可到我的导游进行查看", Toast.LENGTH_SHORT).show();
	}
}
