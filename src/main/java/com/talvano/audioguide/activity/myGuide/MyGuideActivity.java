/*
 * Hosts a three-page pager (downloaded guides, bought guides, favourites) with a row of tab labels
 * and a sliding underline beneath them. Swipes and tab taps both end in tabChanged, which restyles
 * the labels, and in moveView, which places the underline through its left margin. The isClick
 * flag keeps swipe-driven translation from fighting the tap animation. The activity also receives
 * row actions from the guide lists: buy, open, comment and delete. After a successful payment, or
 * after a delete, it reloads the affected fragments.
 */
package com.talvano.audioguide.activity.myGuide;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.comment.CommentActivity;
import com.talvano.audioguide.activity.paySelect.PaySelectActivity;
import com.talvano.audioguide.activity.player.PlayerActivity;
import com.talvano.audioguide.utils.CommonUtil;

/**
 * Serves as the OnMyGuideClickListener for both MyGuideFragment pages, which get it through
 * setArgument.
 */
public class MyGuideActivity extends BaseActivity implements MyGuideAdapter.OnMyGuideClickListener {
    /**
     * Number of pages and tabs; the underline width and each tab's offset are the screen width
     * divided by this.
     */
    private final int TAB_COUNT = 3;

    private ViewPager vpGuide;

    private FragmentPagerAdapter adapter;

    /**
     * True from a tab tap until the pager reports a settled offset of 0, so onPageScrolled leaves
     * the underline to the tap animation.
     */
    private boolean isClick = false;

    /**
     * Full screen width in pixels; each tab is assumed to span a third of it.
     */
    private int viewWidth;

    private MyGuideFragment buyFragment;
    private MyGuideFragment dlFragment;
    private FavoriteGridFragment likeFragment;

    private View line;
    private TextView tabDownload;
    private TextView tabBuy;
    private TextView tabLike;
    private int selectedColor;
    private int defaultColor;
    private float selectedSize;
    private float defaultSize;
    public static final int PAY_REQUEST = 123;
    public static final int REQUEST_OK = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_guide);
        super.onCreate(savedInstanceState);
        setHeaderTitle("我的导游");
        initView();
    }

    /**
     * 页面各组件初始化
     */
    private void initView() {
        vpGuide = (ViewPager) findViewById(R.id.vp_my_guide);
        line = findViewById(R.id.v_line);
        tabDownload = (TextView) findViewById(R.id.tab_download);
        tabBuy = (TextView) findViewById(R.id.tab_buy);
        tabLike = (TextView) findViewById(R.id.tab_like);

        // The selected and default styles are read from the layout's initial state: download as
        // selected, buy as default. The XML must style them that way. Sizes are converted from px
        // back to sp, because setTextSize(float) takes sp; for example 48px at scaledDensity 3
        // gives 16.
        selectedColor = tabDownload.getCurrentTextColor();
        selectedSize = tabDownload.getTextSize()
                / getResources().getDisplayMetrics().scaledDensity;
        defaultColor = tabBuy.getCurrentTextColor();
        defaultSize = tabBuy.getTextSize()
                / getResources().getDisplayMetrics().scaledDensity;

        viewWidth = CommonUtil.getScreenWidth(this);

        buyFragment = new MyGuideFragment();
        buyFragment.setArgument(vpGuide, MyGuideFragment.MyGuideType.BUY,
                LayoutInflater.from(this), this, this);
        dlFragment = new MyGuideFragment();
        dlFragment.setArgument(vpGuide, MyGuideFragment.MyGuideType.DOWNLOAD,
                LayoutInflater.from(this), this, this);
        likeFragment = new FavoriteGridFragment();
        likeFragment.setPager(vpGuide);
        // The fragments are built once above and handed out by position: 0 download, 1 buy, 2
        // like. Any other position falls back to the download fragment.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return TAB_COUNT;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment result = dlFragment;
                switch (position) {
                    case 0:
                        result = dlFragment;
                        break;
                    case 1:
                        result = buyFragment;
                        break;
                    case 2:
                        result = likeFragment;
                        break;
                    default:
                        break;
                }
                return result;
            }

        };
        vpGuide.setAdapter(adapter);

        // 设置初始位置
        moveView(line, (viewWidth / TAB_COUNT) * vpGuide.getCurrentItem());

        // 监听tab变化
        vpGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                moveView(line, (viewWidth / TAB_COUNT) * position);
                tabChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                if (!isClick) {
                    if (position < vpGuide.getCurrentItem()) {
                        // Dragging back toward a lower page gives a negative shift. With a 1080px
                        // width and a 540px offset, (540-1080)/3 = -180px. Dragging forward gives
                        // 540/3 = 180px. Integer division happens before the float conversion.
                        line.setTranslationX((positionOffsetPixels - viewWidth) / TAB_COUNT);
                    } else {
                        line.setTranslationX(positionOffsetPixels / TAB_COUNT);
                    }
                }
                // An offset of 0 means the page has come to rest, so a tap's suppression ends
                // here.
                if (positionOffsetPixels == 0) {
                    isClick = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * tab点击事件监听
     */
    public void clickMyGuideTab(View v) {
        // Set before setCurrentItem so the scroll callbacks it triggers don't also translate the
        // underline. An unknown id keeps index 0 and only animates the line back to the first tab.
        isClick = true;
        int index = 0;
        switch (v.getId()) {
            case R.id.tab_download:
                index = 0;
                tabChanged(index);
                vpGuide.setCurrentItem(0);
                break;
            case R.id.tab_buy:
                index = 1;
                tabChanged(index);
                vpGuide.setCurrentItem(1);
                break;
            case R.id.tab_like:
                index = 2;
                tabChanged(index);
                vpGuide.setCurrentItem(2);
                break;
            default:
                break;
        }

        // 移动底部线
        ValueAnimator anim = ValueAnimator.ofFloat(line.getX(), (viewWidth / TAB_COUNT)
                * index);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float dx = (Float) (animation.getAnimatedValue());
                moveView(line, (int) dx);
            }
        });
        anim.start();
    }

    /**
     * Requires the view's parent to be a RelativeLayout, since the params are cast to
     * RelativeLayout.LayoutParams. It resets the width to one tab on every call.
     */
    private void moveView(View view, int x) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = viewWidth / TAB_COUNT;
        params.leftMargin = x;
        view.setLayoutParams(params);
    }

    /**
     * All three labels are reset to the default style first, so exactly one of indexes 0–2 ends up
     * highlighted; any other index leaves all three default.
     */
    private void tabChanged(int index) {
        // 变换tab颜色
        tabBuy.setTextColor(defaultColor);
        tabDownload.setTextColor(defaultColor);
        tabLike.setTextColor(defaultColor);
        // 变换tab大小
        tabBuy.setTextSize(defaultSize);
        tabDownload.setTextSize(defaultSize);
        tabLike.setTextSize(defaultSize);

        switch (index) {
            case 0:
                tabDownload.setTextColor(selectedColor);
                tabDownload.setTextSize(selectedSize);
                break;
            case 1:
                tabBuy.setTextColor(selectedColor);
                tabBuy.setTextSize(selectedSize);
                break;
            case 2:
                tabLike.setTextColor(selectedColor);
                tabLike.setTextSize(selectedSize);
                break;
            default:
                break;
        }
    }

    /**
     * Reloads only the fragment for the page currently shown.
     */
    public void clickReloadInEmptyList(View view) {
        switch (vpGuide.getCurrentItem()) {
            case 0:
                if (dlFragment != null) {
                    dlFragment.reload();
                }
                break;
            case 1:
                if (buyFragment != null) {
                    buyFragment.reload();
                }
                break;
            case 2:
                if (likeFragment != null) {
                    likeFragment.reload();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemBuyClick(int position, GuideInfo info) {
        Intent it = new Intent(MyGuideActivity.this, PaySelectActivity.class);
        it.putExtra("guide_info", info);
        startActivityForResult(it, PAY_REQUEST);
        // Every callback here returns false; the adapter shown does not read the return value.
        return false;
    }

    @Override
    public boolean onItemDownloadClick(int position, GuideInfo info) {
        // Only shows a toast with the row position; no download is started.
        showActionToast(position + "   " + "你点了下载", 1200L, "", null);
        return false;
    }

    @Override
    public boolean onItemOpenClick(int position, GuideInfo info) {
        Intent it = new Intent(MyGuideActivity.this, PlayerActivity.class);
        // The guide id is converted to an int for PlayerActivity; a non-numeric id would throw
        // NumberFormatException.
        it.putExtra("id", Integer.valueOf(info.getId()).intValue());
        startActivitySingleTop(it);
        return false;
    }

    @Override
    public boolean onItemCommentClick(int position, GuideInfo info) {
        Intent it = new Intent(MyGuideActivity.this, CommentActivity.class);
        it.putExtra("guide_info", info);
        startActivity(it);

        return false;
    }

    @Override
    public boolean onItemDeleteClick(final int position, final GuideInfo info) {
        // Deletion happens only if the toast's 删除 button is pressed. Afterwards only the download
        // list is reloaded, since that is where the delete icon appears.
        showActionToast("你确定要删除"+"\""+info.getName()+"\"吗？", 2000L, "删除", new BaseActivity.OnToastBtnClickListener() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                deleteById(info.getId());
                if (dlFragment != null) {
                    dlFragment.reload();
                }
            }
        });
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 刷新购买成功后列表
        if (requestCode == PAY_REQUEST && resultCode == REQUEST_OK) {
            if (dlFragment != null) {
                dlFragment.reload();
            }
            if (buyFragment != null) {
                buyFragment.reload();
            }
        }
    }

}
