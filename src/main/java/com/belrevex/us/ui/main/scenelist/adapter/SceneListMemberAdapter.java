/*
 * Shows member images in a RecyclerView. The constructor copies the given members, reverses their
 * order and keeps only those with a non-empty A value whose S value is not "1". Each row loads A
 * through CutImagePath.get400ImagePath, tags the image with the member's U, and forwards taps to
 * an optional OnItemClickListener with the row's position.
 */
package com.belrevex.us.ui.main.scenelist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.model.Member;
import com.belrevex.us.widget.scenelist.CutImagePath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SceneListMemberAdapter extends RecyclerView.Adapter<SceneListMemberAdapter.MemberViewHolder> {
    private Context context;
    private OnItemClickListener listener;
    private boolean editable;
    private List<Member> members = new ArrayList<>();

    public SceneListMemberAdapter(Context context, List<Member> data, boolean editable) {
        this.context = context;
        this.editable = editable;
        members.addAll(data);
        Collections.reverse(members);
        // Removing shifts the next member into index i, so i is stepped back to check that member
        // too.
        for (int i = 0; i < members.size(); i++) {
            if (TextUtils.isEmpty(members.get(i).getS())) {
                if (TextUtils.isEmpty(members.get(i).getA())) {
                    members.remove(i);
                    i--;
                }
            } else {
                if (TextUtils.isEmpty(members.get(i).getA()) ||
                        members.get(i).getS().equals("1")) {
                    members.remove(i);
                    i--;
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        bindHolder(holder, position);
    }


    public MemberViewHolder inflateViewHolder(ViewGroup parent, int resource) {
        // With a null parent, the item layout's root layout_ attributes are not applied to the
        // inflated view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_scene_list_member_item, null);
        MemberViewHolder holder = new MemberViewHolder(view);
        return holder;
    }


    public void bindHolder(final MemberViewHolder holder, final int position) {
        holder.avatar.setTag(R.id.scene_list_firstitem_image_idtag, members.get(position).getU());
        Glide.with(context)
                .load(CutImagePath.get400ImagePath(members.get(position).getA()))
                .placeholder(R.mipmap.defalt_header)
                .into(holder.avatar);

        // The click listener is attached only if one was registered before this row was bound;
        // rows bound earlier have none.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // follows later moves of the row.
                    int pos = holder.getPosition();
                    listener.onItemClick(holder.itemView, pos);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static class MemberViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;

        public MemberViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.scene_list_member_image_id);
        }
    }
}
