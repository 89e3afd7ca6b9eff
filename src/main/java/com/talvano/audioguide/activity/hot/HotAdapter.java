/*
 * Turns each HotInfo in the shared list into a product_item row showing its name, image and
 * favorite star, and reuses rows through a ViewHolder kept in the view tag. Star and download taps
 * go to HotActivity with the row position. HotActivity swaps or extends the list through
 * setProductList and then calls notifyDataSetChanged so the rows redraw.
 */
package com.talvano.audioguide.activity.hot;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.hot.mode.HotInfo;

import java.util.List;

public class HotAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private DisplayImageOptions options;

	private List<HotInfo> productList;
	
	private HotActivity myActivity;
	
	public HotAdapter(List<HotInfo> productList, HotActivity ac) {
		this.inflater = LayoutInflater.from(ac);
		// Image display options come from the activity, so the rows use its settings.
		this.options = ac.options;
		this.productList = productList;
		this.myActivity = ac;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows only its footer.
		return productList != null?productList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final HotInfo item = (HotInfo) getItem(position);
		ViewHolder viewHolder;
		
		// New rows are inflated and their child views are cached in a ViewHolder; recycled rows
		// reuse those cached lookups.
		if(convertView == null) {
			
			convertView = inflater.inflate(R.layout.product_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.ivDownload = (ImageView)convertView.findViewById(R.id.iv_download);
			viewHolder.ivStar = (ImageView)convertView.findViewById(R.id.iv_star);
			
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_image);
			
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.title.setText(item.getName());
		ImageLoader.getInstance().displayImage(item.getPrimary_image(), viewHolder.image, options);
		
		// 设置星星
		if(item.getIs_favorite()==0){
			viewHolder.ivStar.setImageResource(R.drawable.ic_star_false);
		}
		else{
			viewHolder.ivStar.setImageResource(R.drawable.ic_star_true);
		}
		
		// Listeners are attached again on every bind, so a recycled row reports its current
		// position and not the one it was built for.
		viewHolder.ivStar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myActivity.clickStar(position);
				// The icon flips at once, based on the flag as it was before the request, because
				// clickStar does not change the model; a later redraw then confirms it or reverts
				// it.
				if(item.getIs_favorite()==1){
					((ImageView) v).setImageResource(R.drawable.ic_star_false);
				}
				else{
					((ImageView) v).setImageResource(R.drawable.ic_star_true);
				}
			}
		});
		
		viewHolder.ivDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myActivity.clickDownload(position);
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		public ImageView ivDownload;
		public ImageView ivStar;
		
		public ImageView image;
		public TextView title;
	}

	public List<HotInfo> getProductList() {
		return productList;
	}

	public void setProductList(List<HotInfo> productList) {
		this.productList = productList;
	}
	
	
}
