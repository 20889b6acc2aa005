/*
 * RecyclerView adapter that shows each Integer in data as a drawable resource in the ImageView of
 * an activity_index_gallery_item row. The list is kept by reference, so the item count follows
 * later changes to it, but RecyclerView redraws only after a notify call. A listener set with
 * setOnItemClickListener is attached to rows as they are bound, and it reports the row's view and
 * position.
 */
package com.belrevex.us.view.horizontalview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.us.R;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>{
    private LayoutInflater inflater;
    private List<Integer> data;

    public static interface OnItemClickLitener{
        void onItemClick(View view,int position);
    }
    private OnItemClickLitener onItemClickListener;

    public void setOnItemClickListener(OnItemClickLitener listener){
        this.onItemClickListener=listener;
    }
    public GalleryAdapter(Context context,List<Integer> data ){
        inflater=LayoutInflater.from(context);
        this.data=data;
    }

    @Override
    public int getItemCount() {
        // data must not be null, or this throws NullPointerException.
        return data.size();
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.activity_index_gallery_item,parent,false);
        GalleryAdapter.ViewHolder holder=new GalleryAdapter.ViewHolder(view);
        holder.imageView=(ImageView)view.findViewById(R.id.id_index_gallery_item_image);
        return holder;
    }

    @Override
    public void onBindViewHolder(final GalleryAdapter.ViewHolder holder, final int position) {
        // Each element must be a valid drawable resource id, or setImageResource cannot load it.
        holder.imageView.setImageResource(data.get(position));
        // A listener set after rows are bound reaches those rows only when they are bound again.
        if(onItemClickListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the row is bound, so it is the position from
                    // that bind and not a later one.
                    onItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        TextView textView;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
