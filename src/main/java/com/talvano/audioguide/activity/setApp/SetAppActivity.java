package com.talvano.audioguide.activity.setApp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.utils.SaveDataToXML;

public class SetAppActivity extends BaseActivity
{
    private ImageView cb1, cb2, cb3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_set_app);
        super.onCreate(savedInstanceState);
        setHeaderTitle("设置");

        cb1 = (ImageView) findViewById(R.id.cb_1);
        cb2 = (ImageView) findViewById(R.id.cb_2);
        cb3 = (ImageView) findViewById(R.id.cb_3);
        cb1.setSelected(SaveDataToXML.isAutoLocation(SetAppActivity.this));
        cb2.setSelected(SaveDataToXML.isLoadOnlyInWifi(SetAppActivity.this));
        cb3.setSelected(SaveDataToXML.isReceiveNotification(SetAppActivity.this));
    }

    public void clickSetApp(View view)
    {
        switch (view.getId())
        {
            case R.id.rl_auto_location:
                cb1.setSelected(!cb1.isSelected());
                break;
            case R.id.rl_load_in_wifi:
                cb2.setSelected(!cb2.isSelected());
                break;
            case R.id.rl_notification:
                cb3.setSelected(!cb3.isSelected());
                break;
        }

        SaveDataToXML.saveAppSetCount(this, cb1.isSelected(), cb2.isSelected(), cb3.isSelected());
    }
}
