/*
 * Binds a list of AreaInfo records to list rows. Each row shows a name, an image loaded by
 * Universal Image Loader, a favorite star and a download icon. Rows are recycled through a
 * ViewHolder kept in the view's tag. Taps on the star or download icon pass the row position to
 * the owning AreaFilterActivity. setArearList only swaps the list, so the list view redraws after
 * notifyDataSetChanged is called.
 */
package com.talvano.audioguide.activity.areaFilter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.areaFilter.mode.AreaInfo;

import java.util.List;

/**
 * 指南筛选页面
 */
public class AreaFilterAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AreaInfo> arearList;
	private DisplayImageOptions option;
	private AreaFilterActivity myActivity;

	public AreaFilterAdapter(List<AreaInfo> arearList, AreaFilterActivity myActivity) {
		inflater = LayoutInflater.from(myActivity);
		this.arearList = arearList;
		this.myActivity = myActivity;
		// Every row shares these options: images are cached in memory and on disk, turned by their
		// EXIF orientation and decoded as RGB_565, which uses two bytes per pixel and has no
		// alpha.
		option = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list shows zero rows instead of failing.
		return arearList != null ? arearList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return arearList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AreaInfo item = (AreaInfo) getItem(position);
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// child views are looked up once; recycled rows reuse the holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_image);
			viewHolder.ivStar = (ImageView) convertView.findViewById(R.id.iv_star);
			viewHolder.ivDownload = (ImageView) convertView.findViewById(R.id.iv_download);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(item.getName());
		ImageLoader.getInstance().displayImage(item.getPrimary_image(), viewHolder.image, option);
		// Any value other than 0 draws the filled star.
		if (item.getIs_favorite() == 0) {
			viewHolder.ivStar.setImageResource(R.drawable.ic_star_false);
		} else {
			viewHolder.ivStar.setImageResource(R.drawable.ic_star_true);
		}
		// The listener is set again on every bind, so a recycled row reports its current position
		// and not an earlier one.
		viewHolder.ivStar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myActivity.clickStar(position);
				// This reads the flag after clickStar returns. A 1 draws the empty star and any
				// other value the filled one, so the icon flips from the stored state.
				if (item.getIs_favorite() == 1) {
					((ImageView) v).setImageResource(R.drawable.ic_star_false);
				}else{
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

	public void setArearList(List<AreaInfo> arearList) {
		this.arearList = arearList;
	}

	/**
	 * Holds the four child views of one row, so findViewById runs only when a row is inflated.
	 */
	class ViewHolder {
		public TextView title;
		public ImageView image;
		public ImageView ivStar;
		public ImageView ivDownload;
	}
}
