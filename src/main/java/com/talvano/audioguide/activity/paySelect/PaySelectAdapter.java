/*
 * Turns a list of OrderInfo into rows showing the order image, the subject, and the total score
 * with the points suffix. Inflated rows are recycled through a ViewHolder stored as each view's
 * tag.
 */
package com.talvano.audioguide.activity.paySelect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.paySelect.mode.OrderInfo;

import java.util.List;

/**
 * 待支付订单列表
 */
public class PaySelectAdapter extends BaseAdapter {
	private Context context;
	private List<OrderInfo> orderList;

	public PaySelectAdapter(Context context, List<OrderInfo> orderList) {
		this.context = context;
		this.orderList = orderList;
	}

	/**
	 * This only swaps the list reference; the caller must call notifyDataSetChanged for the
	 * ListView to redraw.
	 */
	public void setData(List<OrderInfo> orderList) {
		this.orderList = orderList;
	}

	@Override
	public int getCount() {
		// A null list would make this throw, so the constructor and setData must be given a
		// non-null list.
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated only when no recycled view is offered. Otherwise the holder
		// saved in its tag avoids repeating the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_payselect, null);
			holder = new ViewHolder();
			holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderInfo item = orderList.get(position);
		// The image goes through the shared ImageLoader initialised in the application's onCreate.
		ImageLoader.getInstance().displayImage(item.getImgUrl(), holder.ivImg);
		holder.tvName.setText(item.getSubject());
		holder.tvPrice.setText(item.getTotal_score() + "积分");
		return convertView;
	}

	class ViewHolder {
		ImageView ivImg;
		TextView tvName;
		TextView tvPrice;
	}
}
