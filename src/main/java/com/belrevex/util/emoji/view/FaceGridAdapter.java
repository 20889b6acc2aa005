/*
 * Supplies a grid of face images whose items are drawable resource ids taken from the given list.
 * Each cell is one inflated layout holding an ImageView, and a recycled cell reuses its ImageView
 * through a holder stored in the view's tag.
 */
package com.belrevex.util.emoji.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrevex.util.AppResources;

import java.util.ArrayList;

public class FaceGridAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ViewHolder holder;
	/**
	 * Kept as the caller's own list and read on every call, so changes to it show once the grid is
	 * refreshed.
	 */
	private ArrayList<Integer> faces = null;

	public FaceGridAdapter(Context context, ArrayList<Integer> faces) {
		inflater = LayoutInflater.from(context);
		this.faces = faces;
	}

	@Override
	public int getCount() {
		return faces.size();
	}

	@Override
	public Object getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout params of the item's root are dropped.
			convertView = inflater.inflate(AppResources.layout.chat_face_grid_item, null);
			holder = new ViewHolder();
			holder.faceImage = (ImageView) convertView.findViewById(AppResources.id.faceImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.faceImage.setImageResource(faces.get(position));
		return convertView;
	}

	class ViewHolder {
		ImageView faceImage;
	}
}
