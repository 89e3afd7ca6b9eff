/*
 * Shows the "More" screen and routes taps on its rows by view id. The help row opens the help and
 * feedback screen, the update row runs the base activity's update check, and the guide and about
 * rows only show a toast.
 */
package com.talvano.audioguide.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.helpAndFeedback.HelpAndFeedbackActivity;

public class MoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is installed before the base onCreate runs, and the header title is set only
        // after both calls.
        setContentView(R.layout.activity_more);
        super.onCreate(savedInstanceState);
        setHeaderTitle("更多");
    }

    /**
     * This is the click handler for the menu rows. A single Intent is built up front but only the
     * help branch uses it, and an id that matches no case does nothing.
     */
    public void clickMore(View view) {
        Intent it = new Intent();
        switch (view.getId()) {
            case R.id.rl_guide:
                showSimilarToast("点我干什么，干什么，啊...");
                break;
            case R.id.rl_help:
                it.setClass(this, HelpAndFeedbackActivity.class);
                startActivity(it);
                break;
            case R.id.rl_update:
                checkUpdate();
                break;
            case R.id.rl_about:
                showSimilarToast("点我干什么，干什么，啊...");
                break;
        }

    }
}
