/*
 * Shows the first-run introduction as a swipeable ViewPager of three full-screen images, with a
 * row of dot indicators below it. The dots are built once in init, and a page-change listener
 * recolours them so that the one matching the current page is highlighted. Tapping the last image
 * clears the first-opened flag, opens HomeActivity and finishes this screen.
 */
package com.talvano.audioguide.activity.introduce;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.home.HomeActivity;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.SaveDataToXML;

public class IntroduceActivity extends BaseActivity {
    private ViewPager vp;
    private ViewGroup secImageCircleView;
    /**
     * The length of this array sets the page count, the number of dots and the range of the
     * dot-recolouring loop, so all three stay in step.
     */
    private int[] imgIds = {R.drawable.introduce1, R.drawable.introduce2, R.drawable.introduce3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_introduce);
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {

        vp = (ViewPager) findViewById(R.id.vp);

        secImageCircleView = (ViewGroup) findViewById(R.id.intro_point_images);

        PagerAdapter secAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return imgIds.length;
            }

            @Override
            public boolean isViewFromObject(final View arg0, final Object arg1) {
                // instantiateItem returns the page's ImageView itself as the key object, so a
                // plain identity comparison matches a view to its page.
                return arg0 == arg1;
            }

            @Override
            public Object instantiateItem(final ViewGroup container, final int position) {
                // Each page gets a new ImageView over an orange background, which shows wherever
                // the image does not cover the page.
                ImageView v = new ImageView(IntroduceActivity.this);
                v.setBackgroundColor(getResources().getColor(R.color.orange));
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                v.setImageResource(imgIds[position]);
                // Index 2 is the last page only because imgIds has three entries. If an image is
                // added, this index no longer marks the final page.
                if (position == 2) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first-opened flag is stored as false before leaving. finish()
                            // then takes this screen off the back stack, so Back from HomeActivity
                            // does not return here.
                            SaveDataToXML.setFirstOpened(IntroduceActivity.this, false);
                            Intent it = new Intent(IntroduceActivity.this, HomeActivity.class);
                            startActivity(it);
                            finish();
                        }
                    });
                }
                // PagerAdapter requires the page to be attached to the container before
                // instantiateItem returns it.
                container.addView(v);

                return v;
            }

            @Override
            public void destroyItem(final View container, final int position, final Object object) {
                ((ViewPager) container).removeView((View) object);
                ((View) object).destroyDrawingCache();
            }
        };
        vp.setAdapter(secAdapter);


        // Any existing children are removed so that the dots are not added twice to the same
        // container.
        if (secImageCircleView != null) {
            secImageCircleView.removeAllViews();

        }
        // The dot size is 6 dp converted to pixels, while the side margins are a fixed 3 pixels.
        int wh = CommonUtil.dipTopx(this, 6);

        for (int i = 0; i < imgIds.length; i++) {
            ImageButton btn = new ImageButton(this);
            LinearLayout.LayoutParams vl = new LinearLayout.LayoutParams(wh, wh);
            vl.setMargins(3, 0, 3, 0);
            btn.setLayoutParams(vl);
            // Only the first dot starts highlighted, because the pager opens on page 0.
            if (i == 0) {
                btn.setBackgroundResource(R.drawable.point_on);
            } else {
                btn.setBackgroundResource(R.drawable.point_pink);
            }
            secImageCircleView.addView(btn);
        }

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {

                // The dots are read back by child index, so dot i must be the i-th child of the
                // container. Anything else added to that layout would shift the mapping.
                for (int i = 0; i < imgIds.length; i++) {
                    ImageButton btn = (ImageButton) secImageCircleView.getChildAt(i);
                    if (index == i) btn.setBackgroundResource(R.drawable.point_on);
                    else btn.setBackgroundResource(R.drawable.point_pink);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }


}
