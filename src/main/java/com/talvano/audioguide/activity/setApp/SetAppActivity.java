/*
 * Shows three app settings (auto location, loading only on Wi-Fi, and notifications) as image
 * views whose selected state serves as a checked box. onCreate reads the stored values through
 * SaveDataToXML into those states. clickSetApp flips the one that matches the tapped row, then
 * writes all three back, so after each click the stored settings match what is shown.
 */
package com.talvano.audioguide.activity.setApp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.utils.SaveDataToXML;

public class SetAppActivity extends BaseActivity
{
    private ImageView cbAutoLocation, cbLoadInWifi, cbNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_set_app);
        super.onCreate(savedInstanceState);
        setHeaderTitle("设置");

        cbAutoLocation = (ImageView) findViewById(R.id.cb_1);
        cbLoadInWifi = (ImageView) findViewById(R.id.cb_2);
        cbNotification = (ImageView) findViewById(R.id.cb_3);
        cbAutoLocation.setSelected(SaveDataToXML.isAutoLocation(SetAppActivity.this));
        cbLoadInWifi.setSelected(SaveDataToXML.isLoadOnlyInWifi(SetAppActivity.this));
        cbNotification.setSelected(SaveDataToXML.isReceiveNotification(SetAppActivity.this));
    }

    /**
     * The view's id picks which box to flip. An id that matches no row flips nothing, but the
     * current three values are still saved.
     */
    public void clickSetApp(View view)
    {
        switch (view.getId())
        {
            case R.id.rl_auto_location:
                cbAutoLocation.setSelected(!cbAutoLocation.isSelected());
                break;
            case R.id.rl_load_in_wifi:
                cbLoadInWifi.setSelected(!cbLoadInWifi.isSelected());
                break;
            case R.id.rl_notification:
                cbNotification.setSelected(!cbNotification.isSelected());
                break;
        }

        // All three states are saved together in one call, so a single toggle also rewrites the
        // two unchanged ones.
        SaveDataToXML.saveAppSettings(this, cbAutoLocation.isSelected(), cbLoadInWifi.isSelected(), cbNotification.isSelected());
    }
}
