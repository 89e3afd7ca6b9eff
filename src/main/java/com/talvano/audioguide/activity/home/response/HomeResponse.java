/*
 * Turns one page of the home response into a titled group of two-item rows and appends it to the
 * groups collected so far. The title depends on whether earlier groups exist. Gson parses each
 * attraction_array entry into the left or right slot of a row.
 */
package com.talvano.audioguide.activity.home.response;

import com.google.gson.Gson;
import com.talvano.audioguide.activity.home.mode.HomeChildInfo;
import com.talvano.audioguide.activity.home.mode.HomeChildLeftInfo;
import com.talvano.audioguide.activity.home.mode.HomeChildRightInfo;
import com.talvano.audioguide.activity.home.mode.HomeGroupInfo;
import com.talvano.audioguide.api.response.ResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeResponse extends ResponseData{

	private List<HomeGroupInfo> groupList = new ArrayList<HomeGroupInfo>();

	public HomeResponse(JSONObject json,List<HomeGroupInfo> lastGroupList) {
		super(json);
		HomeGroupInfo group;
		// A null or empty previous list marks the first page and gets the 今日限免 title; an empty
		// list passed in is replaced, not filled.
		if(lastGroupList==null||lastGroupList.size()==0){
			lastGroupList=new ArrayList<HomeGroupInfo>();
			group = new HomeGroupInfo();
			group.setTitle("今日限免");
		}else{
			group = new HomeGroupInfo();
			group.setTitle("热门景点");
		}
		Gson gson = new Gson();
		if(json.has("attraction_array")){
			List<HomeChildInfo> childGroup = new ArrayList<HomeChildInfo>();
			JSONArray array = json.optJSONArray("attraction_array");
			HomeChildInfo child = new HomeChildInfo();
			// Pair items into rows: even index goes left, odd index goes right
			for (int i=0;i< array.length();i++){

				// With five entries, indices 0, 2 and 4 open new rows and 1 and 3 fill right
				// slots, giving three rows whose last has a null right item.
				if(i%2 == 0){
					child = new HomeChildInfo();
					HomeChildLeftInfo leftInfo = gson.fromJson(array.opt(i).toString(), HomeChildLeftInfo.class );
					child.setLeftInfo(leftInfo);
					childGroup.add(child);
				}else{
					HomeChildRightInfo rightInfo = gson.fromJson(array.opt(i).toString(),HomeChildRightInfo.class);
					child.setRightInfo(rightInfo);
				}
			}
			group.setChildList(childGroup);
		}
		// A non-empty lastGroupList is the caller's own list, so it gains this group in place.
		lastGroupList.add(group);
		setGroupList(lastGroupList);
	}

	public List<HomeGroupInfo> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<HomeGroupInfo> groupList) {
		this.groupList = groupList;
	}

}
