/*
 * Backs a list of photo directories with one row per directory showing its cover, name and photo
 * count. Rows reuse convertView through a ViewHolder kept in the view tag.
 */
package com.belrevex.photopicker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.photopicker.entity.PhotoDirectory;
import com.belrevex.us.R;

import java.util.ArrayList;
import java.util.List;

public class PopupDirectoryListAdapter extends BaseAdapter {
	private List<PhotoDirectory> directories = new ArrayList<PhotoDirectory>();
	private Context context;
	private LayoutInflater inflater;

	public PopupDirectoryListAdapter(Context context, List<PhotoDirectory> directories) {
		this.context = context;
		this.directories = directories;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return directories.size();
	}

	@Override
	public Object getItem(int position) {
		return getDirectory(position);
	}

	public PhotoDirectory getDirectory(int position) {
		return directories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the directory's hashCode, so their stability depends on how PhotoDirectory
		// defines it.
		return directories.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false keeps the row's layout params without adding
			// the view to the parent here.
			convertView = inflater.inflate(R.layout.item_directory, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.bind(directories.get(position));
		return convertView;
	}

	private class ViewHolder {

		public ImageView cover;
		public TextView name;
		public TextView count;

		public ViewHolder(View rootView) {
			cover = (ImageView) rootView.findViewById(R.id.iv_dir_cover);
			name = (TextView) rootView.findViewById(R.id.tv_dir_name);
			count = (TextView) rootView.findViewById(R.id.tv_dir_count);
		}

		public void bind(PhotoDirectory directory) {
			// Binding is skipped once an Activity context is finishing, and a non-Activity context
			// always binds. A skipped row keeps whatever its recycled view last showed.
			if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {

				Glide.with(context).load(directory.getCoverPath()).thumbnail(0.1f).into(cover);
				name.setText(directory.getName());
				// The count string is formatted with the directory's photo count; for example, a
				// directory of 12 photos passes 12 to image_count.
				count.setText(context.getString(R.string.image_count, directory.getPhotos().size()));
			}
		}
	}
}
