/*
 * Shows the user's favourites in pages of DIS items, fetched by a POST to the favourites endpoint.
 * A pull-to-refresh, reload() or onResume resets page to 1, so the response replaces the list.
 * Scrolling to the bottom requests the next page while the server's exhausted flag is not 1. A
 * successful response increments page and rebinds the adapter, and the footer switches between
 * loading and no-more states. Only the latest call is kept in initCall and cancelled in onDestroy.
 * Error toasts appear only while the pager shows index 2.
 */
package com.talvano.audioguide.activity.myGuide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.talvano.audioguide.activity.player.PlayerActivity;
import com.talvano.audioguide.utils.SaveDataToXML;
import com.talvano.audioguide.utils.network.OkHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 我的导览-收藏列表
 * @Extends Fragment
 */
public class FavoriteGridFragment extends Fragment {
    private View view;

    private FavoriteGridAdapter adapter;
    private PullToRefreshListView listView;
    private RelativeLayout rlEmpty;
    /**
     * This list is shared with the adapter. It can be replaced by setArguments or by a page-1
     * response, and is appended to in place for later pages.
     */
    private List<GuideInfo> infoList = new ArrayList<>();
    private Call initCall;
    private ViewPager pager;
    private RelativeLayout progressBar;

    //listview滚动加载更多
    private LinearLayout mLlFooterLoading;
    private TextView tvFooterNoData;
    private TextView tvFooterReload;
    private View loadFooter;
    /**
     * Each page is a 1-based inclusive window of DIS items. Page 1 asks for items 1 to 10 and page
     * 3 for items 21 to 30.
     */
    private final int DIS = 10;
    private int page = 1;
    private int end = page * DIS;
    private int begin = end - DIS + 1;

    /**
     * Holds the total item count at the last bottom hit, so each new total triggers at most one
     * load.
     */
    private int lastListItem = 1;
    /**
     * Holds the server's exhausted flag, where 1 means no more pages. It starts at 1 so scrolling
     * loads nothing before the first response.
     */
    private int exhausted = 1;

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    /**
     * This overload takes a list rather than a Bundle and only replaces infoList. A later page-1
     * response overwrites it.
     */
    public void setArguments(List<GuideInfo> list) {
        infoList = list;
    }

    @Override
    public void onDestroy() {
        if (initCall != null && !initCall.isCanceled()) {
            initCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_grid_favorite, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.prlv);
        progressBar = (RelativeLayout) view.findViewById(R.id.rl_progressbar);

        rlEmpty = (RelativeLayout) view.findViewById(R.id.rl_empty);
        // Resetting page to 1 makes the response replace the list instead of appending to it.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                requestData();
            }
        });

        loadFooter = inflater.inflate(R.layout.listview_footer, null);
        if (loadFooter != null) {
            mLlFooterLoading = (LinearLayout) loadFooter
                    .findViewById(R.id.list_footer_loading);
            tvFooterNoData = (TextView) loadFooter
                    .findViewById(R.id.tv_list_footer_no_data);
            tvFooterReload = (TextView) loadFooter
                    .findViewById(R.id.tv_list_footer_reload);

            // Reload requests the current page value. Because page is incremented only after a
            // success, a failed page is asked for again.
            tvFooterReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestData();
                }
            });

            mLlFooterLoading.setVisibility(View.GONE);
            tvFooterNoData.setVisibility(View.VISIBLE);
            tvFooterReload.setVisibility(View.GONE);
        }

        // The footer is added here, before loadData sets the adapter. ListView on API levels below
        // 19 requires addFooterView before setAdapter.
        listView.getRefreshableView().addFooterView(loadFooter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                boolean loadMore = false;
                // The bottom is reached when the first visible index plus the visible count equals
                // the total. For example, 5 + 7 = 12 with a total of 12.
                if (totalItemCount == firstVisibleItem + visibleItemCount
                        && totalItemCount != lastListItem) {
                    lastListItem = totalItemCount;
                    loadMore = true;

                    // The list fits on one screen and nothing more remains, so the footer is
                    // hidden.
                    if (firstVisibleItem == 0 && exhausted == 1) {
                        loadFooter.setVisibility(View.GONE);
                    } else {
                        loadFooter.setVisibility(View.VISIBLE);

                        if (exhausted != 1) {//还有更多数据
                            mLlFooterLoading.setVisibility(View.VISIBLE);
                            tvFooterNoData.setVisibility(View.GONE);
                            tvFooterReload.setVisibility(View.GONE);
                        } else {
                            mLlFooterLoading.setVisibility(View.GONE);
                            tvFooterNoData.setVisibility(View.VISIBLE);
                            tvFooterReload.setVisibility(View.GONE);
                        }
                    }

                    // loadMore is always true at this point. The request is sent only when more
                    // pages remain.
                    if (loadMore) {
                        if (exhausted != 1) {
                            requestData();
                        }
                    }
                }
            }
        });
        return view;
    }

    public void reload() {
        page = 1;
        requestData();
    }

    /**
     * Reloads from page 1 on every resume, for example when returning from PlayerActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        requestData();
    }

    private void requestData() {
        // The full-screen spinner is shown only for the first page, and later pages rely on the
        // footer instead.
        progressBar.setVisibility(page > 1 ? View.GONE : View.VISIBLE);
        JSONObject requestObject = new JSONObject();
        // A JSONException is only printed, and the request is still sent with whatever fields were
        // set.
        try {
            requestObject.put("auth_token", SaveDataToXML.getLoginToken(getActivity()));
            JSONObject favorite = new JSONObject();
            end = page * DIS;
            begin = end - DIS + 1;
            favorite.put("begin", begin);
            favorite.put("end", end);
            requestObject.put("favorite", favorite);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil httpUtil = new OkHttpUtil(new OkHttpUtil.OnOkHttpListener() {

            @Override
            public void onSuccess(JSONObject json) {
                progressBar.setVisibility(View.GONE);
                listView.onRefreshComplete();

                FavouriteResponse response = new FavouriteResponse(json, false);
                // Status 0 is treated as success. Any other status leaves the list and page
                // unchanged.
                if (response.status == 0) {
                    exhausted = response.exhausted;
                    if (page == 1) {
                        infoList = response.getList();
                    } else {
                        infoList.addAll(response.getList());
                    }
                    // page is incremented only on success, so it always names the next window to
                    // fetch.
                    page++;
                    loadData();
                } else {
                    // The empty view appears only when the first page fails. Later pages keep the
                    // existing list on screen.
                    rlEmpty.setVisibility(page <= 1 ? View.VISIBLE : View.GONE);
                    if (pager != null && pager.getCurrentItem() == 2) {
                        ((BaseActivity) getActivity()).showSimilarToast(response.getErrorMsg());
                    }
                }
            }

            @Override
            public void onFailure() {
                rlEmpty.setVisibility(page > 1 ? View.GONE : View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                listView.onRefreshComplete();
                if (pager != null && pager.getCurrentItem() == 2) {
                    ((BaseActivity) getActivity()).showSimilarToast("网络不给力哦亲");
                }

            }
        });
        initCall = httpUtil.connectByPost("http://api.example:2000/api/favorites/list.json", requestObject.toString());
    }

    private void loadData() {
        listView.onRefreshComplete();
        // An empty result leaves the list and empty views as they were.
        if (infoList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            rlEmpty.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        // The adapter is created on the first successful load and only updated afterwards.
        if (adapter == null) {
            initListViewAdapter();
        } else {
            adapter.setList(infoList);
            adapter.notifyDataSetChanged();
        }
    }

    private void initListViewAdapter() {
        adapter = new FavoriteGridAdapter(infoList, getActivity(), new FavoriteGridAdapter.OnFavoriteItemClickListener() {
            @Override
            public boolean clickFavoriteItem(GuideInfo item, int position) {
                Intent it = new Intent(getActivity(), PlayerActivity.class);
                // The id string is parsed as an int, so a non-numeric id throws
                // NumberFormatException. The returned false is ignored by the adapter.
                it.putExtra("id", Integer.valueOf(item.getId()).intValue());
                startActivityForResult(it, 1001);
                return false;
            }
        });
        listView.setAdapter(adapter);
    }
}
