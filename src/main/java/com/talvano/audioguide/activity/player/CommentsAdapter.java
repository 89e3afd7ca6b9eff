/*
 * Shows each comment's description as a row built from the country_item layout, with white text.
 * getView inflates a row only when no recycled view is passed in and keeps its TextView in a
 * viewHolder tag, so recycled rows skip the findViewById lookup.
 */
package com.talvano.audioguide.activity.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.player.mode.PlayerDetailInfo;

import java.util.List;

public class CommentsAdapter extends BaseAdapter {
	private List<PlayerDetailInfo.CommentsEntity.Comment_arrayEntity> commentList;
	private Context context;
	private LayoutInflater inflater;

	public CommentsAdapter(Context context, List<PlayerDetailInfo.CommentsEntity.Comment_arrayEntity> commentList) {
		this.context = context;
		this.commentList = commentList;
	}
	
	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	public List<PlayerDetailInfo.CommentsEntity.Comment_arrayEntity> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<PlayerDetailInfo.CommentsEntity.Comment_arrayEntity> commentList) {
		// Swapping the list does not refresh the view, so the caller must call
		// notifyDataSetChanged afterwards for the rows to redraw.
		this.commentList = commentList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlayerDetailInfo.CommentsEntity.Comment_arrayEntity pInfo = (PlayerDetailInfo.CommentsEntity.Comment_arrayEntity) getItem(position);

		viewHolder holder = null;

		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.country_item, null);

			holder = new viewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_country);
			// The colour is set only when a row is first inflated. Recycled rows keep it because
			// every row of this adapter gets the same colour.
			holder.tvName.setTextColor(context.getResources().getColor(R.color.white));
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// The text is rebound on every call, because a recycled row still shows the description of
		// the position it held before.
		holder.tvName.setText(pInfo.getDescription());
		return convertView;
	}

	public static class viewHolder {
		public TextView tvName;
	}
}
