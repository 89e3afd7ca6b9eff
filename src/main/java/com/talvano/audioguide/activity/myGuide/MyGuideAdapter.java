/*
 * Binds GuideInfo rows to list items and shows different controls depending on the owning page's
 * type. For DOWNLOAD it shows pay-state text, a progress bar and a delete icon. For BUY it shows
 * comment and download icons. Row taps open PlayerActivity directly. Buy, delete and comment taps
 * are forwarded to an OnMyGuideClickListener with the row position and item. Cover images load
 * through the shared Universal Image Loader instance.
 */
package com.talvano.audioguide.activity.myGuide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.player.PlayerActivity;

import java.util.List;

/**
 * 我的导游列表界面适配器
 *
 */
public class MyGuideAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<GuideInfo> dataList;
    private OnMyGuideClickListener listener;
    /**
     * Defaults to DOWNLOAD, so an adapter whose type is never set renders the download layout.
     */
    private MyGuideFragment.MyGuideType type = MyGuideFragment.MyGuideType.DOWNLOAD;
    private DisplayImageOptions options;

    /**
     * Row actions the adapter forwards to its host.
     */
    public interface OnMyGuideClickListener {
        boolean onItemBuyClick(int position, GuideInfo info);

        boolean onItemDownloadClick(int position, GuideInfo info);

        boolean onItemOpenClick(int position, GuideInfo info);

        boolean onItemCommentClick(int position, GuideInfo info);

        boolean onItemDeleteClick(int position, GuideInfo info);
    }

    public MyGuideAdapter(Context context, List<GuideInfo> dataList,
                          OnMyGuideClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
        // The same placeholder drawable covers loading, a missing URL and a failed load. RGB_565
        // uses half the memory per pixel of ARGB_8888 but drops the alpha channel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty)
                .showImageForEmptyUri(R.drawable.empty)
                .showImageOnFail(R.drawable.empty).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Only swaps the list reference; the view isn't redrawn until notifyDataSetChanged is called.
     * The list must be non-null because getCount and getItem dereference it.
     */
    public void setData(List<GuideInfo> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Views are recycled through a ViewHolder stored in the row's tag. Each call first hides the
     * optional widgets and then shows those for the current type, so a recycled row never keeps
     * another row's controls. Click listeners are reattached on every call so they capture this
     * row's position and item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GuideInfo item = (GuideInfo) getItem(position);
        inflater = LayoutInflater.from(context);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_guide_item, null);
            holder = new ViewHolder();
            holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.btnStatus = (Button) convertView.findViewById(R.id.btn_buy);
            holder.pbDownload = (ProgressBar) convertView
                    .findViewById(R.id.pb_download);
            holder.btnOpen = (ImageView) convertView.findViewById(R.id.btn_open);
            holder.btnDownload = (ImageView) convertView
                    .findViewById(R.id.btn_download);
            holder.btnComment = (ImageView) convertView
                    .findViewById(R.id.btn_comment);
            holder.line = convertView.findViewById(R.id.line);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, PlayerActivity.class);
                // Reads dataList at click time rather than the captured item. After setData, the
                // position is resolved against the new list.
                it.putExtra("id", Integer.valueOf(dataList.get(position).getId()).intValue());
                context.startActivity(it);
            }
        });
        ImageLoader.getInstance().displayImage(item.getImgUrl(), holder.ivImg,
                options, null);
        holder.tvName.setText(item.getName() + "\n" + item.getSub());
        holder.tvPrice.setText(item.getCount() + "积分");
        holder.pbDownload.setVisibility(View.GONE);
        holder.btnStatus.setVisibility(View.GONE);
        holder.btnOpen.setVisibility(View.GONE);
        holder.btnDownload.setVisibility(View.GONE);
        holder.btnComment.setVisibility(View.GONE);
        switch (type) {
            case DOWNLOAD:
                holder.pbDownload.setVisibility(View.VISIBLE);
                holder.btnStatus.setVisibility(View.VISIBLE);
                holder.ivDelete.setVisibility(View.VISIBLE);
                Log.d("guide_dev", "item.getPayState() == " + item.getPayState());
                // Pay state 0 (not bought) and 2 (buying) fill the bar to 100; 1 (bought) empties
                // it to 0. Other values leave the text and progress unchanged.
                switch (item.getPayState()) {
                    case 0:
                        holder.btnStatus.setText("未购买");
                        holder.pbDownload.setProgress(100);
                        break;
                    case 1:
                        holder.btnStatus.setText("已购买");
                        holder.pbDownload.setProgress(0);
                        break;
                    case 2:
                        holder.btnStatus.setText("购买中");
                        holder.pbDownload.setProgress(100);
                        break;
                }
                holder.ivDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemDeleteClick(position, item);
                        }
                    }
                });
                holder.btnStatus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // 已购买的不再进入购买
                        if (item.getPayState() != 1) {
                            if (listener != null) {
                                listener.onItemBuyClick(position, item);
                            }
                        }
                    }
                });

                break;
            case BUY:
                holder.btnComment.setVisibility(View.VISIBLE);
                holder.ivDelete.setVisibility(View.GONE);
                holder.btnComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemCommentClick(position, item);
                        }
                    }
                });
                holder.btnOpen.setVisibility(View.GONE);
                // The icon shows download state only; no click listener is attached to it here.
                if (item.isDownloaded()) {
                    holder.btnDownload.setVisibility(View.VISIBLE);
                    holder.btnDownload.setImageResource(R.drawable.download);
                } else {
                    holder.btnDownload.setVisibility(View.VISIBLE);
                    holder.btnDownload.setImageResource(R.drawable.download_no);
                }
                break;
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder {
        public RelativeLayout rl;
        public ImageView ivImg;
        public TextView tvName;
        public TextView tvPrice;
        public Button btnStatus;
        public ProgressBar pbDownload;
        public ImageView btnDownload;
        public ImageView btnOpen;
        public ImageView ivDelete;
        public View line;
        public ImageView btnComment;
    }


    public OnMyGuideClickListener getListener() {
        return listener;
    }

    public void setListener(OnMyGuideClickListener listener) {
        this.listener = listener;
    }

    public MyGuideFragment.MyGuideType getType() {
        return type;
    }

    public void setType(MyGuideFragment.MyGuideType type) {
        this.type = type;
    }
}
