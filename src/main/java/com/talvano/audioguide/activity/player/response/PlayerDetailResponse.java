/*
 * Wraps a server reply. The base class reads the reply JSON first, then Gson maps the whole reply
 * JSON onto a PlayerDetailInfo.
 */
package com.talvano.audioguide.activity.player.response;

import com.google.gson.Gson;
import com.talvano.audioguide.activity.player.mode.PlayerDetailInfo;
import com.talvano.audioguide.api.response.ResponseData;

import org.json.JSONObject;

public class PlayerDetailResponse extends ResponseData{
	/**
	 * The default instance is replaced as soon as the constructor runs, so it only matters to
	 * subclasses or a later setter call.
	 */
	private PlayerDetailInfo playerDetailInfo = new PlayerDetailInfo(); 

	public PlayerDetailResponse(JSONObject json) {
		super(json);
		Gson gson = new Gson();
		// The full reply, not a nested field, is mapped, so PlayerDetailInfo's fields must match
		// top-level reply keys.
		playerDetailInfo = gson.fromJson(json.toString(), PlayerDetailInfo.class);
	}

	public PlayerDetailInfo getPlayerDetailInfo() {
		return playerDetailInfo;
	}

	public void setPlayerDetailInfo(PlayerDetailInfo playerDetailInfo) {
		this.playerDetailInfo = playerDetailInfo;
	}
}
