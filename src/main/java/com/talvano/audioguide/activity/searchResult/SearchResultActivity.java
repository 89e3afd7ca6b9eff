/*
 * Shows attractions that match a keyword from the launching intent, fetched from the server ten at
 * a time. requestData builds a SearchResultRequest for the current page and posts it. Its callback
 * merges the reply into the shared list, advances page and calls loadData, which builds the
 * adapter on first use and refreshes it afterwards. The "more" button calls requestData for the
 * next page and is hidden once a reply marks the results as exhausted. Tapping a row opens
 * PlayerActivity with that item's id.
 */
package com.talvano.audioguide.activity.searchResult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.myGuide.GuideInfo;
import com.talvano.audioguide.activity.player.PlayerActivity;
import com.talvano.audioguide.utils.network.OkHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity
{
    private TextView tvTitle;
    private ListView lv;
    private SearchResultAdapter adapter;
    private Button btnMore;

    /**
     * Holds every item loaded so far. The first page replaces it, later pages append to it, and
     * the item-click handler reads it by position.
     */
    private List<GuideInfo> list;
    /**
     * Page size: each request asks for this many items.
     */
    private final int DIS = 10;
    /**
     * page is the next page to request, starting at 1; begin and end are recomputed from it on
     * every request.
     */
    private int page = 1, end = page * DIS, begin = end - DIS + 1;
    private String title;

    public SearchResultActivity()
    {
        list = new ArrayList<>();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_search_result);
        super.onCreate(savedInstanceState);
        setHeaderTitle("搜索结果");

        tvTitle = (TextView) findViewById(R.id.tv_search_title);
        lv = (ListView) findViewById(R.id.lv_search_result);

        btnMore = (Button) findViewById(R.id.btn_more);
        btnMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestData();
            }
        });

        title = getIntent().getStringExtra("key_search_key");
        tvTitle.setText("跟“" + title + "”有关的景点...");

        // Starting at 1 makes the first request show the full-screen progress view and replace the
        // list rather than append to it.
        page = 1;
        requestData();
    }

    private void requestData()
    {
        // The first page uses the progress view. Later pages disable the button while loading, so
        // it can't be pressed twice for the same range.
        if (page == 1)
        {
            progressView.setVisibility(View.VISIBLE);
        }
        else
        {
            btnMore.setEnabled(false);
            btnMore.setText("加载中...");
        }

        SearchResultRequest request = new SearchResultRequest();

        // 1-based inclusive item range of the current page
        end = page * DIS;
        // For example, page 1 gives end 10 and begin 1, and page 3 gives end 30 and begin 21.
        begin = end - DIS + 1;

        // Token and district are empty, so SearchResultRequest sends only the keyword and the
        // range.
        request.setParams("", "", title, begin, end);

        OkHttpUtil ok = new OkHttpUtil();
        ok.setListener(new OkHttpUtil.OnOkHttpListener()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                // Undoes whichever loading indicator requestData turned on, using the same page
                // test.
                if (page != 1)
                {
                    btnMore.setEnabled(true);
                    btnMore.setText("加载更多");
                }
                else
                {
                    progressView.setVisibility(View.GONE);
                }

                SearchResultResponse res = new SearchResultResponse(response);
                // A status of 0 is handled as success. Any other status hides the button, shows a
                // toast and redraws the current list unchanged.
                if (res.status == 0)
                {
                    // exhausted equal to 1 hides the button; any other value shows it.
                    if (res.exhausted == 1)
                    {
                        btnMore.setVisibility(View.GONE);
                    }
                    else
                    {
                        btnMore.setVisibility(View.VISIBLE);
                    }

                    if (page == 1)
                    {
                        // On the first page the response's own list becomes this activity's list,
                        // so later addAll calls grow that same object.
                        list = res.getList();
                    }
                    else
                    {
                        list.addAll(res.getList());
                    }

                    // page advances only after a successful reply, so a failed or rejected request
                    // leaves the same range to be asked for again.
                    page++;

                    loadData();
                }
                else
                {
                    btnMore.setVisibility(View.GONE);
                    showSimilarToast("找不到相关景点哦");
                    loadData();
                }
            }

            @Override
            public void onFailure()
            {
                // page is left as it is here, so pressing the button again retries the same range.
                if (page != 1)
                {
                    btnMore.setEnabled(true);
                    btnMore.setText("加载更多");
                }
                else
                {
                    progressView.setVisibility(View.GONE);
                }

                showSimilarToast("网络不给力啊亲");
            }
        });
        // The call handle from connectByPost is kept in the inherited initCall field.
        initCall = ok.connectByPost("http://audioguide.example:2000/api/attractions/search.json", request.getMyJSON());
    }

    private void loadData()
    {
        // On the first call the adapter is built on the current list and the click listener is set
        // once. Later calls hand the list over again and notify the adapter to redraw.
        if (adapter == null)
        {
            adapter = new SearchResultAdapter(this, list);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The listener reads the list field at click time, so it sees items added by
                    // later pages.
                    showSimilarToast("你点击了    " + list.get(position).getName());
                    Intent it = new Intent(SearchResultActivity.this, PlayerActivity.class);
                    // The id is held as a string and parsed to an int here; Integer.valueOf throws
                    // NumberFormatException on a non-numeric value.
                    it.putExtra("id", Integer.valueOf(list.get(position).getId()).intValue());
                    startActivitySingleTop(it);
                }
            });
        }
        else
        {
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }
}
