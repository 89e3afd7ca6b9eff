package com.talvano.audioguide.activity.player;

import android.os.Bundle;

import com.talvano.audioguide.R;

/**
 * 景点播放页
 */
public class PlayerActivity extends PickupActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_player);
		super.onCreate(savedInstanceState);
	}
}
