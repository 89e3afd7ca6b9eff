/*
 * Binds a list of DistrictInfo entries to a ListView, one name per row, reusing rows through a
 * tag-held view holder. In country mode it shades the row at selectedIndex light gray and every
 * other row white. Callers must call notifyDataSetChanged after setSelectedIndex or setAreaList,
 * because neither redraws anything itself.
 */
package com.talvano.audioguide.activity.areaFilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.areaFilter.mode.DistrictInfo;

import java.util.List;

public class AreaAdapter extends BaseAdapter {
	

	private List<DistrictInfo> areaList;
	private LayoutInflater inflater;
	private Context cx;
	/**
	 * Starts at 0, so in country mode the first row is highlighted before any click.
	 */
	private int selectedIndex = 0; 
	private boolean isCountry = false;
	
	/**
	 * Stored as the row's tag so a recycled row reuses its TextView instead of looking it up
	 * again.
	 */
	public static class viewHolder {
		public TextView tvName;
	}
	
	public AreaAdapter(Context context, List<DistrictInfo> areaList,boolean isCountry) {
		this.cx = context;
		this.areaList = areaList;
		this.isCountry = isCountry;
	}

	@Override
	public int getCount() {
		return areaList.size();
	}

	@Override
	public Object getItem(int position) {
		return areaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position; rows carry no stable id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DistrictInfo item = (DistrictInfo)getItem(position);
		viewHolder holder = null;
		// A null convertView means no row is free to recycle, so a new one is inflated and its
		// holder attached; otherwise the holder comes back from the tag.
		if (convertView == null) {
			inflater = LayoutInflater.from(cx);
			convertView  = inflater.inflate(R.layout.country_item, null);
			holder = new viewHolder();  
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_country);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder)convertView.getTag();
		}
		holder.tvName.setText(item.getName());
		// Both branches set a color, so a recycled country row never keeps the previous row's
		// highlight; city rows are left with the layout's background.
		if(isCountry){
			if(selectedIndex == position){
				holder.tvName.setBackgroundColor(cx.getResources().getColor(R.color.light_light_gray));
			}else{
				holder.tvName.setBackgroundColor(cx.getResources().getColor(R.color.white));
			}
		}
		return convertView;
	}

	/**
	 * Only swaps the reference; the list is not copied.
	 */
	public void setAreaList(List<DistrictInfo> areaList) {
		this.areaList = areaList;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}


}
