/*
 * Home screen that lists limited-free and hot products in an ExpandableListView under a header of
 * six continent images. onCreate wires the header, attaches HomeAdapter to groupList, starts
 * PlayService and fires the limited-free request; its success handler chains the hot request, and
 * only after the second response is the list shown, refreshed and fully expanded. apiFlag records
 * which of the two requests a successful response belongs to. A continent tap opens
 * AreaFilterActivity with that area's key and display name, and the back key asks for confirmation
 * before finishing.
 */
package com.talvano.audioguide.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.areaFilter.AreaFilterActivity;
import com.talvano.audioguide.activity.home.mode.HomeGroupInfo;
import com.talvano.audioguide.activity.home.request.HomeRequest;
import com.talvano.audioguide.activity.home.response.HomeResponse;
import com.talvano.audioguide.service.PlayService;
import com.talvano.audioguide.utils.network.OkHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private ExpandableListView expandableListView;

    private HomeAdapter myAdapter; // 扩张式二级列表的适配器
    private List<HomeGroupInfo> groupList = new ArrayList<HomeGroupInfo>();

    private View headerView;
    /**
     * Starts at 0 and is set to 1 or 2 just before each request, so doSuccessAftRequest knows
     * which response arrived.
     */
    private int apiFlag = 0; // api标志位 1:限时免费, 2:热销

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);

        findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
        setHeaderTitle("首页");

        TextView tvTabHome = (TextView) findViewById(R.id.tv_tab_home);
        tvTabHome.setTextColor(getResources().getColor(R.color.white));

        headerView = LayoutInflater.from(this).inflate(R.layout.home_header,
                null);
        initListener();

        expandableListView = (ExpandableListView) findViewById(R.id.el_home);

        // The header is added before setAdapter, which older Android versions require for header
        // views.
        expandableListView.addHeaderView(headerView);
        // The adapter starts with the same list object as groupList; once doSuccessAftRequest
        // reassigns groupList, setGroupList must hand over the new list.
        myAdapter = new HomeAdapter(this, options, groupList);
        expandableListView.setAdapter(myAdapter);

        expandableListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    // Returning true consumes the group click, so tapping a header never collapses
                    // the groups that doSuccessAftRequest expands.
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                            View v, int groupPosition, long id) {
                        // 不去做操作
                        return true;
                    }
                });

        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, PlayService.class);
        startService(intent);

        initFreeLimit();

    }

    private void initListener() {
        headerView.findViewById(R.id.iv_ouzhou).setOnClickListener(this);
        headerView.findViewById(R.id.iv_yazhou).setOnClickListener(this);
        headerView.findViewById(R.id.iv_beimei).setOnClickListener(this);
        headerView.findViewById(R.id.iv_feizhou).setOnClickListener(this);
        headerView.findViewById(R.id.iv_dayangzhou).setOnClickListener(this);
        headerView.findViewById(R.id.iv_nanmei).setOnClickListener(this);
    }

    /**
     * 限时免费
     */
    private void initFreeLimit() {
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);
        apiFlag = 1;
        // 入参封装
        HomeRequest requestPrm = new HomeRequest(1, 10, "",
                "limited_free_product");

        // Cancels an earlier call still in flight before initCall is overwritten.
        if (initCall != null && !initCall.isCanceled()) {
            initCall.cancel();
        }
        OkHttpUtil httpUtil = new OkHttpUtil(); // 调用OkHttpUtil对象执行网络请求
        httpUtil.setListener(initCallback);
        initCall = httpUtil.connectByPost(
                "http://www.guide-service.example:2000/api/limited_free_products/list.json",
                requestPrm.getMyJSON());
    }

    /**
     * 热销
     */
    private void initHot() {
        apiFlag = 2;
        // 入参封装
        HomeRequest requestPrm = new HomeRequest(1, 10, "",
                "hot_product");

        if (initCall != null && !initCall.isCanceled()) {
            initCall.cancel();
        }
        OkHttpUtil httpUtil = new OkHttpUtil(); // 调用OkHttpUtil对象执行网络请求
        httpUtil.setListener(initCallback);
        initCall = httpUtil.connectByPost(
                "http://www.guide-service.example:2000/api/hot_products/list.json",
                requestPrm.getMyJSON());
    }

    @Override
    protected void doSuccessAftRequest(JSONObject json) {
        // The current groupList goes into HomeResponse with the new JSON and the list it returns
        // replaces groupList, so the hot response is parsed with the groups built from the
        // limited-free response in hand.
        HomeResponse res = new HomeResponse(json, groupList);
        groupList = res.getGroupList();

        // After the first response the hot request is chained, and the list is shown only after
        // the second, so the two loads run one after the other, never in parallel.
        if (apiFlag == 1) {
            initHot();
        } else {
            expandableListView.setVisibility(View.VISIBLE);
            
            myAdapter.setGroupList(groupList);
            myAdapter.notifyDataSetChanged();

            // Expands every group so all products show without a tap; with the group-click
            // listener above they stay expanded.
            for (int i = 0; i < myAdapter.getGroupCount(); i++) {
                expandableListView.expandGroup(i);
            }
            super.doSuccessAftRequest(json);
        }
    }

    @Override
    protected void doFailAftRequest() {
        super.doFailAftRequest();
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent();
        it.setClass(this, AreaFilterActivity.class);

        // Each area image sets an area key and its display name for AreaFilterActivity; an
        // unmatched id adds no extras but the activity is still started.
        switch (v.getId()) {
        case R.id.iv_ouzhou:
            it.putExtra("area", "europe");
            it.putExtra("area_name", "欧洲");
            break;
        case R.id.iv_yazhou:
            it.putExtra("area", "asia");
            it.putExtra("area_name", "亚洲");
            break;
        case R.id.iv_beimei:
            it.putExtra("area", "north_america");
            it.putExtra("area_name", "北美洲");
            break;
        case R.id.iv_feizhou:
            it.putExtra("area", "africa");
            it.putExtra("area_name", "非洲");
            break;
        case R.id.iv_dayangzhou:
            it.putExtra("area", "oceania");
            it.putExtra("area_name", "大洋洲");
            break;
        case R.id.iv_nanmei:
            it.putExtra("area", "south_america");
            it.putExtra("area_name", "南美洲");
            break;
        default:
            break;
        }
        startActivity(it);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // The first back press shows a confirmation dialog whose listener finishes the
            // activity; a back press while the dialog is showing only hides it.
            if (!baseDialogIsShow) {
                showBaseDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.this.finish();
                    }
                }, "提示", "您确定要回到桌面么？", "取消", "确定");
            } else {
                hideBaseDialog();
            }
        }
        return false;
    }
}
