/*
 * Feeds a grid of group member avatars that always ends in one "add" cell. With more than seven
 * members, the collapsed view shows only the first seven; setShowAll(true) shows every member.
 * getCount and getItemViewType each apply the same cutoff of 7 and must agree on where the add
 * cell falls. The two cell types use separate layouts and recycle separately. Each cell is sized
 * to itemSize when it is set, and avatars load through Glide with rounded corners.
 */
package com.belrevex.us.ui.group;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.model.group.detail.MemberEntity;
import com.belrevex.us.ui.comment_details.praise_widget.PraiseCountLayout;
import com.belrevex.us.widget.RoundedCornersTransformation;
import com.belrevex.us.widget.scenelist.CutImagePath;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

    /**
     * Never null after the constructor or setMembers, which swap null for an empty list.
     */
    private List<MemberEntity> members = null;

    private Context context;

    /**
     * Cell width and height in pixels; 0 keeps the inflated layout's own size. Also passed to
     * RoundedCornersTransformation.
     */
    private int itemSize;
    private boolean showAll = false;
    private static final int TYPE_MEMBER = 0;
    public static final int TYPE_ADD = 1;

    public GroupMemberAdapter(Context context, List<MemberEntity> members) {
        this.context = context;
        this.members = members;

        if (this.members == null) {
            this.members = new ArrayList<>();
        }

    }

    @Override
    public int getCount() {

        // Always one more than the member cells shown: 10 members give 8 collapsed and 11 with
        // showAll, and 5 members give 6 either way.
        int cutsize = 7;
        int count = 0;

        if (showAll && members.size() > cutsize) {
            count = members != null ? members.size() + 1 : 0;
        } else if (!showAll && members.size() > cutsize) {
            count = members != null ? cutsize + 1 : 0;
        } else {
            count = members != null ? members.size() + 1 : 0;
        }


        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a member.
        return position;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        // Redraws at once, since the count and the add cell's position both depend on showAll.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    /**
     * Does not call notifyDataSetChanged, so the grid keeps its old cells until something triggers
     * a refresh.
     */
    public void setMembers(List<MemberEntity> members) {
        this.members = members;
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
    }

    static class ViewHolder {
        ImageView image = null;
        PraiseCountLayout praiseCount = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // The type decides the layout, so a recycled view always comes from the same layout and
        // its tag is a ViewHolder set up for it.
        int vt = getItemViewType(position);
        if (vt == TYPE_ADD) {
            return getAddView(position, convertView, parent);
        } else {
            return getMemberView(position, convertView, parent);
        }
    }

    private View getMemberView(int position, View convertView,
                               ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_member, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView
                    .findViewById(R.id.img_member);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (itemSize != 0) {
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    itemSize, itemSize);
            convertView.setLayoutParams(param);
        }

        // 设置默认头像
        viewHolder.image.setImageDrawable(context.getResources().getDrawable(
                R.mipmap.defalt_cycle_header));

        String avatarStr = "";
        // The slot at members.size() is the add cell and is not expected here.
        // It reads the last member so the index stays in range.
        if (position == members.size()) {
            avatarStr = members.get(position - 1).getAvatar();
        } else {
            avatarStr = members.get(position).getAvatar();
        }
        avatarStr = CutImagePath.get400ImagePath(avatarStr);
        // A failed load falls back to the same default header.
        Glide.with(context).load(avatarStr).error(R.mipmap.defalt_cycle_header).transform(new BitmapTransformation[]{
                new RoundedCornersTransformation(context, itemSize)
        }).into(viewHolder.image);


        return convertView;
    }

    private View getAddView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_add_member, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView
                    .findViewById(R.id.img_add_member);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        if (itemSize != 0) {
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    itemSize, itemSize);
            convertView.setLayoutParams(param);
        }


        // A selector drawable, so the add cell's look can follow its pressed state.
        Drawable addDrawable = context.getResources().getDrawable(
                R.drawable.add_image_selector);


        viewHolder.image.setImageDrawable(addDrawable);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1, for ListView to keep
        // separate recycle pools.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int vt = TYPE_MEMBER;

        int cutsize = 7;
        if (members.size() > cutsize) {
            // With more than seven members, the add cell is at position 7 when collapsed and after the
            // last member with showAll. Otherwise the add
            // cell directly follows the last member, e.g. position 3 for three members.
            if (position == (showAll ? members.size() : cutsize)) {
                vt = TYPE_ADD;
            }
        } else {
            if (position == members.size()) {
                vt = TYPE_ADD;
            }
        }

        return vt;
    }
}
