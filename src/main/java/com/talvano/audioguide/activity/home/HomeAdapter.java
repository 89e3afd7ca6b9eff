/*
 * Adapter that renders HomeActivity's groups as section headers and their children as rows of up
 * to two product tiles. Each group row shows its title and a more button that opens HotActivity
 * with a list type chosen by the group's position; each child row loads the left and, when
 * present, right image through Universal Image Loader and opens PlayerActivity with the tapped
 * product's id. Both row kinds reuse recycled views through holder objects kept in the view tag,
 * so every bind resets text, visibility and click listeners for the current item. The data list is
 * shared by reference and replaced through setGroupList.
 */
package com.talvano.audioguide.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.home.mode.HomeChildInfo;
import com.talvano.audioguide.activity.home.mode.HomeGroupInfo;
import com.talvano.audioguide.activity.hot.HotActivity;
import com.talvano.audioguide.activity.player.PlayerActivity;
import com.talvano.audioguide.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩张式二级列表的适配器
 */
public class HomeAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private Activity activity;

    /**
     * Holds the caller's list itself, not a copy; the empty list from the initializer is
     * overwritten in the constructor.
     */
    private List<HomeGroupInfo> groupList = new ArrayList<HomeGroupInfo>(); // 组信息，里面包括子类信息
    private DisplayImageOptions options; // 图片buffer机制

    public HomeAdapter(HomeActivity activity,
            DisplayImageOptions options, List<HomeGroupInfo> data) {
        this.activity = activity;
        this.groupList = data;
        this.options = options;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions within their level.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child counts come from each group's own child list, which must be non-null.
        return groupList.get(groupPosition).getChildList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    // 界面上方的小栏目
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        final HomeGroupInfo item = (HomeGroupInfo) getGroup(groupPosition);
        GroupViewHolder groupViewHolder;
        // A null convertView means no recycled row: inflate one and cache its views in a holder
        // stored as the tag; otherwise reuse that holder.
        if (convertView == null) {
            inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.home_group_item, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.tvSubTitle = (TextView) convertView
                    .findViewById(R.id.tv_sub_title);
            groupViewHolder.ivAdd = (ImageView) convertView
                    .findViewById(R.id.iv_add);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        groupViewHolder.tvSubTitle.setText(item.getTitle());

        // 更多按钮
        groupViewHolder.ivAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 0 opens the limited-free list and any other position the hot list,
                // treating the first group as the limited-free one.
                if (groupPosition == 0) {
                    Intent intent = new Intent();
                    intent.setClass(activity, HotActivity.class);
                    intent.putExtra("home_flag", "limited_free_product");
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, HotActivity.class);
                    intent.putExtra("home_flag", "hot_product");
                    activity.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        final HomeChildInfo item = (HomeChildInfo) getChild(groupPosition,
                childPosition);
        ChildViewHolder viewHolder;
        if (convertView == null) {
            inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.home_child_item, null);
            viewHolder = new ChildViewHolder();
            viewHolder.ivLeftImage = (ImageView) convertView
                    .findViewById(R.id.iv_left_image);
            viewHolder.ivRightImage = (ImageView) convertView
                    .findViewById(R.id.iv_right_image);
            viewHolder.tvLeftName = (TextView) convertView
                    .findViewById(R.id.tv_left_name);
            viewHolder.tvRightName = (TextView) convertView
                    .findViewById(R.id.tv_right_name);
            viewHolder.rlRight = (RelativeLayout) convertView
                    .findViewById(R.id.rl_right);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // The left tile is always bound, so every child is expected to carry left info.
        ImageLoader.getInstance().displayImage(
                item.getLeftInfo().getPrimary_image(), viewHolder.ivLeftImage,
                options, null);

        viewHolder.tvLeftName.setText(item.getLeftInfo().getName());

        // 右侧
        if (item.getRightInfo() != null
                && !CommonUtil.isEmptyOrNull(item.getRightInfo()
                        .getPrimary_image())) {
            viewHolder.rlRight.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(
                    item.getRightInfo().getPrimary_image(),
                    viewHolder.ivRightImage, options, null);
            viewHolder.tvRightName.setText(item.getRightInfo().getName());
        } else {
            viewHolder.rlRight.setVisibility(View.INVISIBLE);
        }

        // 左
        viewHolder.ivLeftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, PlayerActivity.class);
                intent.putExtra("id", item.getLeftInfo().getId());
                activity.startActivity(intent);
            }
        });
        // 右
        viewHolder.ivRightImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, PlayerActivity.class);
                intent.putExtra("id", item.getRightInfo().getId());
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged afterwards, as
     * HomeActivity does.
     */
    public void setGroupList(List<HomeGroupInfo> groupList) {
        this.groupList = groupList;
    }

    /**
     * Caches the group row's views so findViewById runs once per inflated row.
     */
    static class GroupViewHolder {
        public TextView tvSubTitle;
        public ImageView ivAdd;
    }

    /**
     * Same caching for child rows; rlRight is the container whose visibility is toggled for the
     * right tile.
     */
    static class ChildViewHolder {
        public ImageView ivLeftImage;
        public ImageView ivRightImage;
        public TextView tvLeftName;
        public TextView tvRightName;
        public RelativeLayout rlRight;
    }

}
