/*
 * Lays out a flat list of favourite guides as a two-column grid, with two list items per row.
 * getCount reports the number of rows, and getView maps row p to list indices 2p and 2p+1, hiding
 * the right cell when the second item does not exist. Images are loaded through ImageLoader, and
 * once each finishes its view is resized to half the usable screen width. Image taps report the
 * item and its flat list index to the listener. The context passed in must be a BaseActivity,
 * because the image display options are taken from it.
 */
package com.talvano.audioguide.activity.myGuide;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.BaseActivity;
import com.talvano.audioguide.utils.CommonUtil;

import java.util.List;

/**
 * @Description 我的导览-收藏列表
 * @Extends BaseAdapter
 */
public class FavoriteGridAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private List<GuideInfo> list;
    /**
     * The display options are taken from the hosting BaseActivity, so the constructor throws
     * ClassCastException for any other context.
     */
    private DisplayImageOptions options;
    private Context context;
    /**
     * The listener may be null, in which case image taps are ignored.
     */
    private OnFavoriteItemClickListener listener;

    public FavoriteGridAdapter(List<GuideInfo> list, Context context, OnFavoriteItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.options = ((BaseActivity) context).options;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the row count, which is half the item count rounded up. For example, 4 items give 2
     * rows, 5 items give 5/2+1 = 3 rows, and a null or empty list gives 0.
     */
    private int getCountSize() {
        int size = 0;
        if (list != null && list.size() > 0) {
            if (list.size() % 2 == 0) {
                size = list.size() / 2;
            } else {
                size = list.size() / 2 + 1;
            }
        }
        return size;
    }

    @Override
    public int getCount() {
        return getCountSize();
    }

    /**
     * Treats position as a flat list index, not a row. getItem(1) therefore returns the second
     * item, not the first item of row 1.
     */
    @Override
    public GuideInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse their ViewHolder, so every cell field must be rebound on every call.
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.favorite_item, null);
            holder = new ViewHolder();
            holder.title1 = (TextView) convertView.findViewById(R.id.tv_name1);
            holder.title2 = (TextView) convertView.findViewById(R.id.tv_name2);
            holder.image1 = (ImageView) convertView.findViewById(R.id.iv_image1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.iv_image2);
            holder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
            holder.rl2 = (RelativeLayout) convertView.findViewById(R.id.rl2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // The left cell always exists for a valid row. Row 2, for example, shows items 4 and 5.
        final GuideInfo item1 = list.get(position * 2);
        holder.title1.setText(item1.getName());
        ImageLoader.getInstance().displayImage(item1.getImgUrl(), holder.image1, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The width is (screen width − CommonUtil.dipTopx(context, 24)) / 2. If that call
                // returns 72 on a 1080 px screen, the width is 504 px.
                RelativeLayout.LayoutParams parm = (RelativeLayout.LayoutParams) holder.image1.getLayoutParams();
                parm.width = (CommonUtil.getScreenWidth(context) - CommonUtil.dipTopx(context, 24)) / 2;
                holder.image1.setLayoutParams(parm);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        // The item is looked up again at click time, so the click reports whatever list was last
        // passed to setList.
        holder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickFavoriteItem(list.get(position * 2), position * 2);
                }
            }
        });
        // The right cell is filled only if index 2p+1 exists. With 5 items, row 2 checks 5 > 5,
        // which is false, so its right cell is hidden.
        if (list.size() > position * 2 + 1) {
            GuideInfo item2 = list.get(position * 2 + 1);
            holder.title2.setText(item2.getName());
            ImageLoader.getInstance().displayImage(item2.getImgUrl(), holder.image2, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    RelativeLayout.LayoutParams parm = (RelativeLayout.LayoutParams) holder.image2.getLayoutParams();
                    parm.width = (CommonUtil.getScreenWidth(context) - CommonUtil.dipTopx(context, 24)) / 2;
                    holder.image2.setLayoutParams(parm);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            holder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.clickFavoriteItem(list.get(position * 2 + 1), position * 2 + 1);
                    }
                }
            });
            // Visibility is set on both branches because a recycled row may still carry the
            // previous row's state.
            holder.rl2.setVisibility(View.VISIBLE);
        } else {

            // INVISIBLE keeps the cell's layout space, so the left cell keeps its half-width
            // position.
            holder.rl2.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the two cells' views so a recycled row skips findViewById.
     */
    class ViewHolder {
        RelativeLayout rl1;
        ImageView image1;
        TextView title1;
        RelativeLayout rl2;
        ImageView image2;
        TextView title2;

    }

    public List<GuideInfo> getList() {
        return list;
    }

    /**
     * setList only swaps the reference, so the caller must call notifyDataSetChanged to redraw.
     */
    public void setList(List<GuideInfo> list) {
        this.list = list;
    }

    /**
     * The adapter ignores the boolean result.
     */
    public interface OnFavoriteItemClickListener {
        boolean clickFavoriteItem(GuideInfo item, int position);
    }
}
