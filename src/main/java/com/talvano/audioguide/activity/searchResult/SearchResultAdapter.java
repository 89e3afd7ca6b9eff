/*
 * Shows GuideInfo search results as rows of image, name and subtitle. Inflated rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.talvano.audioguide.activity.searchResult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.myGuide.GuideInfo;

import java.util.List;

/**
 * 搜索结果列表
 */
public class SearchResultAdapter extends BaseAdapter {
	private Context context;
	private List<GuideInfo> list;

	public SearchResultAdapter(Context context, List<GuideInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * This replaces the list reference only; notifyDataSetChanged must follow before the list view
	 * shows the new results.
	 */
	public void setData(List<GuideInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids do not stay stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the row root's XML layout parameters are not
			// resolved against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item, null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvSub = (TextView) convertView.findViewById(R.id.tv_sub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GuideInfo item = list.get(position);
		// Images go through the ImageLoader instance initialised in the application's onCreate.
		ImageLoader.getInstance().displayImage(item.getImgUrl(), holder.ivImage);
		holder.tvName.setText(item.getName());
		holder.tvSub.setText(item.getSub());
		return convertView;
	}

	class ViewHolder {
		ImageView ivImage;
		TextView tvName;
		TextView tvSub;
	}
}
