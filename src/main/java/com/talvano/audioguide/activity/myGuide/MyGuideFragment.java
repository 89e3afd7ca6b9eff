/*
 * Shows the guide list for one tab of a pager, chosen by MyGuideType. requestData fills dataList
 * in one of two ways. For DOWNLOAD it matches the files in the cache directory against the local
 * database, then asks the server for up to 200 paid orders and marks matching guides as paid. For
 * BUY it posts paged attraction searches of DIS items per page and appends each page. showList
 * then pushes dataList into the adapter. setArgument must be called before the view is created,
 * because onCreateView opens the database with the stored activity. The inflated view is kept and
 * reused across view re-creation.
 */
package com.talvano.audioguide.activity.myGuide;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Call;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.paySelect.mode.OrderInfo;
import com.talvano.audioguide.activity.paySelect.response.OrderListResponse;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.FileUtil;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.db.DatabaseHelper;
import com.talvano.audioguide.utils.db.TableMangerUtil;
import com.talvano.audioguide.utils.network.OkHttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGuideFragment extends Fragment {
    private PullToRefreshListView listView;
    private RelativeLayout progressBar;
    private RelativeLayout rlEmpty;
    private LayoutInflater inflater;
    private MyGuideActivity activity;
    private MyGuideType type;
    /**
     * Rows shown by the adapter; a BUY response for page 1 replaces this reference, and showList
     * passes the new list to the adapter.
     */
    private List<GuideInfo> dataList=new ArrayList<GuideInfo>();
    private List<GuideInfo> downloadedList=new ArrayList<GuideInfo>();
    /**
     * Paid orders used only to flag downloaded guides whose id matches an order's rel_id.
     */
    private List<OrderInfo> paidOrderList=new ArrayList<OrderInfo>();
    private View view;
    private MyGuideAdapter guideAdapter;
    protected SQLiteDatabase db;
    protected TableMangerUtil dbUtil;
    public ViewGroup container;

    private Call initCall;
    private Call orderPaidListCall;

    private final String TAG = "MyGuideFragment";
    /**
     * Page size: page n asks for items (n-1)*10+1 through n*10.
     */
    private final int DIS = 10;
    private MyGuideAdapter.OnMyGuideClickListener adapterListener;
    private ViewPager pager;

    public void setDataList(List<GuideInfo> dataList){
        this.dataList=dataList;
    }
    public List<GuideInfo>  getDataList(){
        return this.dataList;
    }

    /**
     *
     * @param pager pager
     * @param type 下载，购买和喜欢
     * @param inflater LayoutInflater
     * @param activity context
     * @param adapterListener 列表点击回调
     */
    public void setArgument(ViewPager pager,MyGuideType type,LayoutInflater inflater, MyGuideActivity activity, MyGuideAdapter.OnMyGuideClickListener adapterListener){
        // These values feed onCreateView (activity opens the database), showList (adapter listener
        // and type) and the error-toast check (pager).
        this.inflater=inflater;
        this.activity=activity;
        this.type=type;
        this.adapterListener=adapterListener;
        this.pager=pager;
    }

    public void setType(MyGuideType type){
        this.type=type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        // Uses the activity given to setArgument, not the inflater's context, so setArgument must
        // already have run.
        db = DatabaseHelper.getInstance(activity).getReadableDatabase();
        dbUtil = new TableMangerUtil(); // 数据库操作类
        initView();
        return view;
    }

    /**
     * 重新加载
     */
    public void reload(){
        // Resetting to page 1 makes a BUY response replace dataList instead of appending to it.
        page=1;
        requestData();
    }


    @Override
    public void onDestroy() {
        if(initCall!=null&&!initCall.isCanceled()){
            initCall.cancel();
        }

        if(orderPaidListCall!=null&&!orderPaidListCall.isCanceled()){
            orderPaidListCall.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        if(view==null){
            // Inflation only happens when view is null, so a later onCreateView returns the same
            // view; onDestroyView detaches it from its old parent to allow this.
            view = inflater.inflate(R.layout.fragment_my_guide, container, false);
            listView = (PullToRefreshListView) view.findViewById(R.id.lv_my_guide);
            progressBar= (RelativeLayout) view.findViewById(R.id.rl_progressbar);
            rlEmpty= (RelativeLayout) view.findViewById(R.id.rl_empty);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                    page=1;
                    requestData();
                }
            });

            // The footer shows one of three states: loading, no more data, or tap to reload. It
            // starts in the no-data state because exhausted starts at 1.
            loadFooter=inflater.inflate(R.layout.listview_footer,null);
            if(loadFooter!=null){
                mLlFooterLoading = (LinearLayout) loadFooter.findViewById(R.id.list_footer_loading);
                tvFooterNoData= (TextView) loadFooter.findViewById(R.id.tv_list_footer_no_data);
                tvFooterReload = (TextView) loadFooter.findViewById(R.id.tv_list_footer_reload);
                tvFooterReload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Requests the current page again; page is only advanced after a
                        // successful response.
                        requestData();
                    }
                });
                mLlFooterLoading.setVisibility(View.GONE);
                tvFooterNoData.setVisibility(View.VISIBLE);
                tvFooterReload.setVisibility(View.GONE);
            }
            listView.getRefreshableView().addFooterView(loadFooter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, final int scrollState) {

                }

                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem,
                                     final int visibleItemCount, final int totalItemCount) {
                    //当最后一个表项可见且最后一个表项不等于上一次最后一个表项
                    if (totalItemCount == firstVisibleItem + visibleItemCount && totalItemCount != lastListItem) {
                        // Example: 10 rows plus the footer make totalItemCount 11. When
                        // firstVisibleItem 3 and visibleItemCount 8 are on screen, 3+8 equals 11,
                        // so this block runs once and records 11. It runs again only after the row
                        // count changes.
                        lastListItem = totalItemCount;
                        //列表在顶部且没有更多数据时隐藏页脚
                        if(firstVisibleItem == 0 && exhausted == 1){
                            // At the top with no more data, the whole list fits on screen, so the
                            // footer is hidden.
                            loadFooter.setVisibility(View.GONE);
                        }else{
                            loadFooter.setVisibility(View.VISIBLE);
                            if(exhausted != 1){
                                mLlFooterLoading.setVisibility(View.VISIBLE);
                                tvFooterNoData.setVisibility(View.GONE);
                                tvFooterReload.setVisibility(View.GONE);
                            }else{
                                mLlFooterLoading.setVisibility(View.GONE);
                                tvFooterNoData.setVisibility(View.VISIBLE);
                                tvFooterReload.setVisibility(View.GONE);
                            }
                            if(exhausted != 1) {
                                // Loads the next page only while the server reports more data;
                                // exhausted is set from each BUY response.
                                requestData();
                            }
                        }
                    }
                }
            });
        }
    }

    public void init() {
        initView();
        // Starts a fresh first page: clearing here keeps old rows from staying in front of the new
        // response.
        page=1;
        dataList.clear();
        requestData();
    }

    /**
     * 页面跳转回来时调用
     */
    @Override
    public void onResume() {
        super.onResume();
        // When data is already present, returning to the screen only redraws it; an empty list
        // triggers a full reload.
        if(dataList!=null&&dataList.size()!=0){
            showList();
        }else init();
    }

    /**
     * For page 1, end is 10 and begin is 1. requestData recomputes both before each BUY request.
     */
    private int page = 1;    //请求数据页码
    private int end = page * DIS;    //请求数据最后项
    private int begin = end - DIS + 1;    //请求数据第一项
    /**
     * Compared with totalItemCount in onScroll so that the same list length triggers at most one
     * load.
     */
    private int lastListItem = 1; //listview的最后一项，初始值为1
    /**
     * 1 means no further pages; the value comes from the server for BUY and is forced to 1 for
     * DOWNLOAD.
     */
    private int exhausted = 1; //默认没有更多数据
    private View loadFooter;
    /**
     * 加载更多视图
     */
    private LinearLayout mLlFooterLoading;
    /**
     * 暂无数据视图
     */
    private TextView tvFooterNoData;
    /**
     * 重新加载视图
     */
    private TextView tvFooterReload;

    /**
     * 请求数据
     */
    private void requestData() {
        downloadedList = dbUtil.getDownloadedList(db,"");
        if (type == MyGuideType.DOWNLOAD) { // 下载
            progressBar.setVisibility(View.VISIBLE);
            dataList.clear();
            String path = FileUtil.getCachePath();
            File dir = new File(path);
            File[] files = dir.listFiles();
            // With no cached files left, the downloaded-record table is emptied so that it matches
            // the disk.
            if (files == null || files.length == 0) {// 清空所有数据
                dbUtil.deleteDownloadedList(db);
            } else {
                for (File file : files) {
                    String filePath = file.getPath();
                    // Takes the last path segment as the file name, which is the key for the
                    // downloaded-guide lookup.
                    String[] parts = filePath.split("/");
                    String name = parts[parts.length-1];
                    Log.d("devuser", "fileName == "+name);
                    GuideInfo temp = dbUtil.getDownloadGuideInfoByFileName(db, name);
                    // Only files with a database record and a non-empty stored file name are
                    // listed; other files in the cache directory are ignored.
                    if(temp!=null&&!CommonUtil.isEmptyOrNull(temp.getFileName())){
                        dataList.add(dbUtil.getDownloadGuideInfoByFileName(db, name));
                    }
                }
            }
            // Downloaded guides come from disk in one pass, so paging is marked as finished.
            exhausted = 1;
            showList();
            // Runs after showList because its callback uses guideAdapter, which showList creates
            // on first use.
            requestPaidOrderList();
        } else if (type == MyGuideType.BUY) {//购买
            // Later pages keep the list visible and rely on the footer's loading indicator instead
            // of the full-screen progress bar.
            progressBar.setVisibility(page > 1 ? View.GONE : View.VISIBLE);
            JSONObject requestObject = new JSONObject();
            try {
                requestObject.put("auth_token", SaveDataToXML.getLoginToken(getActivity()));
                JSONObject att= new JSONObject();
                att.put("purchased", 1);
                // Example: page 3 gives end 30 and begin 21.
                end = page * DIS;
                begin = end - DIS + 1;
                att.put("begin", begin);
                att.put("end", end);
                requestObject.put("attraction",att);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OkHttpUtil httpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    progressBar.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                    FavouriteResponse response = new FavouriteResponse(jsonObject, true);
                    // A status of 0 means success. page is advanced only here, so a failed page is
                    // requested again on retry.
                    if (response.status == 0) {
                        exhausted = response.exhausted;
                        Log.e("",page + "===   " + exhausted);
                        // Page 1 replaces the list and later pages append; the new reference
                        // reaches the adapter through showList.
                        if (page == 1) {
                            dataList.clear();
                            dataList = response.getList();
                        } else {
                            dataList.addAll(response.getList());
                        }
                        page++;
                        showList();
                    } else {
                        // The empty view is shown only when the first page fails; when a later
                        // page fails, the rows already loaded stay visible.
                        rlEmpty.setVisibility(page > 1 ? View.GONE : View.VISIBLE);
                        if(pager!=null) {
                            // The toast appears only when the pager is on this fragment's own tab
                            // (0 for DOWNLOAD, 1 for BUY), so hidden tabs stay silent.
                            if (pager.getCurrentItem() == 0 && type == MyGuideType.DOWNLOAD || pager.getCurrentItem() == 1 && type == MyGuideType.BUY) {
                                ((BaseActivity) getActivity()).showSimilarToast(response.getErrorMsg());
                            }
                        }
                    }
                }

                @Override
                public void onFailure() {
                    rlEmpty.setVisibility(page > 1 ? View.GONE : View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                    if(pager!=null) {
                        if (pager.getCurrentItem() == 0 && type == MyGuideType.DOWNLOAD || pager.getCurrentItem() == 1 && type == MyGuideType.BUY) {
                            ((BaseActivity) getActivity()).showSimilarToast("网络不给力哦亲");
                        }
                    }
                }
            });
            // This branch runs only for BUY, so the check below always switches to the attraction
            // search endpoint.
            String url = "http://api.guide-service.example:2000/api/favorites/list.json";
            if (type == MyGuideType.BUY)
                url = "http://api.guide-service.example:2000/api/attractions/search.json";
            // Kept so that onDestroy can cancel the request if it is still pending.
            initCall= httpUtil.connectByPost(url,requestObject.toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the reused view lets the next onCreateView return it without it still having a
        // parent.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }


    /**
     * Ends the pull-to-refresh, hides the progress bar, and switches between the list and the
     * empty view based on the row count.
     */
    private void showList(){
        listView.onRefreshComplete();
        progressBar.setVisibility(View.GONE);
        if(dataList.size()>0){
            listView.setVisibility(View.VISIBLE);
            rlEmpty.setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.GONE);
            rlEmpty.setVisibility(View.VISIBLE);
        }
        // The adapter is built once with its type and click listener; later calls only swap the
        // data and refresh.
        if (guideAdapter == null) {
            guideAdapter = new MyGuideAdapter(activity, dataList,null);
            guideAdapter.setType(type);
            guideAdapter.setListener(adapterListener);
            listView.setAdapter(guideAdapter);
        } else {
            guideAdapter.setData(dataList);
            guideAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Asks for paid orders 1 through 200 in a single request; only the paid state of existing rows
     * is updated, and rows are neither added nor removed.
     */
    private void requestPaidOrderList() {
        JSONObject object=new JSONObject();
        try {
            object.put("auth_token", SaveDataToXML.getLoginToken(getActivity()));
            JSONObject orderObject=new JSONObject();
            orderObject.put("begin",1);
            orderObject.put("end",200);
            orderObject.put("state","paid");
            object.put("order",orderObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil httpUtil=new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                progressBar.setVisibility(View.GONE);
                OrderListResponse response = new OrderListResponse(jsonObject);
                if(response.status==0){
                    paidOrderList.clear();
                    paidOrderList = response.getOrderList();
                    // 更新dataList
                    boolean change = false;
                    // Each order is compared with every row, so the work grows with orders times
                    // rows.
                    for(OrderInfo paidOrder:paidOrderList){
                        for(GuideInfo dataInfo:dataList){
                            // Guide ids are strings, so the numeric rel_id is turned into a string
                            // before the comparison. Rows already marked paid are skipped, so
                            // change is set only when a row actually changes.
                            if(dataInfo.getPayState() != 1&&dataInfo.getId().equals(""+paidOrder.getRel_id())) {
                                change = true;
                                dataInfo.setPayState(1);
                            }
                        }
                    }
                    // The adapter is refreshed only when at least one row switched to paid.
                    if(change) {
                        guideAdapter.setData(dataList);
                        guideAdapter.notifyDataSetChanged();
                    }
                }else{
                    Log.e("已下载","已支付订单请求失败"+ response.getErrorMsg());
                }
            }

            @Override
            public void onFailure() {
                Log.e("已下载","已支付订单请求失败");
            }
        });
        // Kept so that onDestroy can cancel the request if it is still pending.
        orderPaidListCall = httpUtil.connectByPost("http://api.guide-service.example:2000/api/orders/list.json",object.toString());
    }

    /**
     * Selects how requestData loads data; requestData has branches only for DOWNLOAD and BUY.
     */
    public enum MyGuideType {
        DOWNLOAD,
        BUY,
        LIKE
    }
}
