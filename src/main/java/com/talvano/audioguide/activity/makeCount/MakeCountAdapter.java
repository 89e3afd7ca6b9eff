/*
 * Lays out a flat AppInfo list as rows of four tiles. getCount reports the number of rows, and
 * getView maps row r to list indices 4r to 4r+3. It fills the first tile every time and shows the
 * other three only when their index exists. Each tile's image click passes that AppInfo to the
 * OnAppClickListener supplied by the host.
 */
package com.talvano.audioguide.activity.makeCount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvano.audioguide.R;

import java.util.List;

public class MakeCountAdapter extends BaseAdapter {
    /**
     * The number of rows, computed once in the constructor from the list size.
     */
    private int size;
    private Context context;
    private List<AppInfo> apps;
    private OnAppClickListener listener;

    public MakeCountAdapter(Context context, List<AppInfo> apps, OnAppClickListener l) {
        this.context = context;
        this.apps = apps;
        this.listener = l;
        // The count is rounded up to whole rows. With 7 apps, 7 % 4 is 3, so size is 7 / 4 + 1 =
        // 2. With 8 apps it is exactly 2, and with 0 apps it is 0.
        size = apps.size() % 4 == 0 ? apps.size() / 4 : (apps.size() / 4) + 1;
    }

    /**
     * Only the list reference is replaced here, and size is left as the constructor computed it.
     */
    public void setData(List<AppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Row views are inflated once and then reused. The ViewHolder stored as the tag saves
        // repeating the eight findViewById lookups on each bind.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.make_count_item, null);
            holder = new ViewHolder();
            holder.iv1 = (ImageView) view.findViewById(R.id.iv_1);
            holder.iv2 = (ImageView) view.findViewById(R.id.iv_2);
            holder.iv3 = (ImageView) view.findViewById(R.id.iv_3);
            holder.iv4 = (ImageView) view.findViewById(R.id.iv_4);
            holder.tv1 = (TextView) view.findViewById(R.id.tv_1);
            holder.tv2 = (TextView) view.findViewById(R.id.tv_2);
            holder.tv3 = (TextView) view.findViewById(R.id.tv_3);
            holder.tv4 = (TextView) view.findViewById(R.id.tv_4);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Slot 0 is filled with no bounds check, because every counted row starts at an index
        // below the list size.
        final AppInfo item1 = apps.get(position * 4 + 0);
        ImageLoader.getInstance().displayImage(item1.getImageUrl(), holder.iv1);
        holder.tv1.setText(item1.getName());
        // A new listener is set on each bind, so a recycled row reports the item it is showing
        // now, not the one it showed before.
        holder.iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppClick(item1);
            }
        });
        // For a list of 7, row 1 shows indices 4, 5 and 6 and hides slot 4. Visibility is set in
        // both branches, because a recycled row may have had slots hidden or shown by its previous
        // item.
        if (apps.size() > position * 4 + 1) {
            final AppInfo item2 = apps.get(position * 4 + 1);
            ImageLoader.getInstance().displayImage(item2.getImageUrl(), holder.iv2);
            holder.tv2.setText(item2.getName());
            holder.iv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAppClick(item2);
                }
            });
            holder.iv2.setVisibility(View.VISIBLE);
            holder.tv2.setVisibility(View.VISIBLE);
        } else {
            holder.iv2.setVisibility(View.GONE);
            holder.tv2.setVisibility(View.GONE);
        }
        if (apps.size() > position * 4 + 2) {
            final AppInfo item3 = apps.get(position * 4 + 2);
            ImageLoader.getInstance().displayImage(item3.getImageUrl(), holder.iv3);
            holder.tv3.setText(item3.getName());
            holder.iv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAppClick(item3);
                }
            });
            holder.iv3.setVisibility(View.VISIBLE);
            holder.tv3.setVisibility(View.VISIBLE);
        } else {
            holder.iv3.setVisibility(View.GONE);
            holder.tv3.setVisibility(View.GONE);
        }
        if (apps.size() > position * 4 + 3) {
            final AppInfo item4 = apps.get(position * 4 + 3);
            ImageLoader.getInstance().displayImage(item4.getImageUrl(), holder.iv4);
            holder.tv4.setText(item4.getName());
            holder.iv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAppClick(item4);
                }
            });
            holder.iv4.setVisibility(View.VISIBLE);
            holder.tv4.setVisibility(View.VISIBLE);
        } else {
            holder.iv4.setVisibility(View.GONE);
            holder.tv4.setVisibility(View.GONE);
        }
        return view;
    }

    public OnAppClickListener getListener() {
        return listener;
    }

    public void setListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the four image and four text views of one row layout, in slot order.
     */
    class ViewHolder {
        ImageView iv1;
        ImageView iv2;
        ImageView iv3;
        ImageView iv4;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
    }

    /**
     * Called with the AppInfo whose tile image was tapped.
     */
    public interface OnAppClickListener {
        void onAppClick(AppInfo info);
    }
}
