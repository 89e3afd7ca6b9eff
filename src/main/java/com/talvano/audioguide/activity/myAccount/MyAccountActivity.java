/*
 * Shows the logged-in user's points and today's count, read once from stored login data when the
 * screen is created. Tapping send-to-friend shows an action toast whose message depends on the
 * point balance; its button opens the earn-points screen.
 */
package com.talvano.audioguide.activity.myAccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.activity.makeCount.MakeCountActivity;
import com.talvano.audioguide.activity.userCenter.MyUserInfo;
import com.talvano.audioguide.utils.SaveDataToXML;

/**
 * @Description 我的帐号相关
 */
public class MyAccountActivity extends BaseActivity {
    private TextView tvMoney;
    private TextView tvCount;
    private TextView tvCountToday;
    private MyUserInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_account);
        super.onCreate(savedInstanceState);
        setHeaderTitle("我的账户");
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvCountToday = (TextView) findViewById(R.id.tv_count_today);

        // The user is loaded once here and kept in a field, because the send-to-friend handler
        // reads the same score later.
        info = SaveDataToXML.getLoginUser(MyAccountActivity.this);
        tvMoney.setText(info.getScoreNum());
        tvCount.setText(info.getScoreNum());
        tvCountToday.setText(SaveDataToXML.getTodayCount(MyAccountActivity.this, info.getUsername()) + "");
    }

    public void clickSendToFriend(View v) {

        String errorMsg = "您没有足够的积分可以用来赠送哦！";
        // The score string is parsed as a float. A score of "0.5" keeps the not-enough message and
        // "3" switches to the coming-soon text. A non-numeric score throws NumberFormatException.
        if (Float.valueOf(info.getScoreNum()) >= 1) {
            errorMsg = "听景儿正在努力完善，敬请期待...";
        }
        // Whichever message was chosen, the toast shows for 2400 ms with the same earn-points
        // button.
        showActionToast(errorMsg,
                2400L, "赚积分", new OnToastBtnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The base listener's onClick runs first, and only then is the earn-points
                        // screen started.
                        super.onClick(arg0);
                        Intent it = new Intent(MyAccountActivity.this, MakeCountActivity.class);
                        startActivity(it);
                    }
                });
    }
}
