/*
 * Shows a list of Member objects as a row of images loaded through Glide. The constructor copies,
 * reverses and filters the given list, so positions index that filtered copy. Binding tags each
 * image with getU() and attaches the click listener if one was registered beforehand.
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

public class SceneListHeaderAdapter extends RecyclerView.Adapter{

    private List<Member> members = new ArrayList<>();
    private Context context;
    private boolean showHeader;
    private OnItemClickLitener listener;

    public SceneListHeaderAdapter(Context context,List<Member> members,boolean showHeader){
        this.context = context;
        this.showHeader = showHeader;
        // Works on a private copy, so the caller's list is neither reordered nor shortened.
        this.members.addAll(members);
        Collections.reverse(this.members);
        // An entry stays only when getA() is non-empty and getS() is not "1". For example, s=""
        // a="x" stays, s="1" a="x" goes, and s="2" a="" goes. Stepping i back after a removal
        // re-checks the element that shifted into that slot.
        for(int i=0;i<this.members.size();i++){
            if(TextUtils.isEmpty(this.members.get(i).getS())){
                if(TextUtils.isEmpty(this.members.get(i).getA())){
                    this.members.remove(i);
                    i--;
                }
            }else{
                if(TextUtils.isEmpty(this.members.get(i).getA())||this.members.get(i).getS().equals("1")){
                    this.members.remove(i);
                    i--;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds every holder through createHolder.
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.scene_list_member_image_id);
        }
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_scene_list_member_item,null);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    public void bindViewHolder(final ViewHolder holder, int position) {
        holder.image.setTag(R.id.scene_list_firstitem_image_idtag,members.get(position).getU());
        Glide.with(context).load(CutImagePath.get400ImagePath(members.get(position).getA())).placeholder(R.mipmap.defalt_header).into(holder.image);

        // The listener is read at bind time, so one set after a row is bound reaches that row only
        // once it is rebound.
        if(listener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is read at click time so it matches the holder's current place, not
                    // the one it had when bound.
                    int pos = holder.getPosition();
                    listener.onItemClick(holder.itemView,pos);
                }
            });
        }
    }

    public interface OnItemClickLitener{
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickLitener listener){
        this.listener = listener;
    }
}
