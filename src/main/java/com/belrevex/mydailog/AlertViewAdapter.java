/*
 * Supplies the rows of a dialog list. Each new row inflates the item layout and stores a Holder
 * with its text view as the view tag. A recycled view reuses that Holder and only rebinds the
 * text. The selected list passed in is only read, when each row is bound.
 */
package com.belrevex.mydailog;

import com.belrevex.us.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AlertViewAdapter extends BaseAdapter {

    private List<String> items;
    private List<String> selectedItems;

    public AlertViewAdapter(List<String> items, List<String> selectedItems) {
        this.items = items;
        this.selectedItems = selectedItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay stable if the items list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        String item = items.get(position);
        if (view == null) {
            // Inflating with a null parent drops the root layout_* params of the item layout.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alertbutton, null);
            holder = createHolder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        holder.bind(parent.getContext(), item, position);
        return view;
    }

    public Holder createHolder(View view) {
        return new Holder(view);
    }

    class Holder {
        private TextView label;

        public Holder(View view) {
            label = (TextView) view.findViewById(R.id.tvAlert);
        }

        public void bind(Context context, String item, int position) {
            label.setText(item);
            // Matching uses string equality through contains, so duplicate labels share one
            // selected state. A null selected list counts as nothing selected.
            if (selectedItems != null && selectedItems.contains(item)) {
                label.setTextColor(context.getResources().getColor(R.color.color_black_000000));
            } else {
                label.setTextColor(context.getResources().getColor(R.color.color_black_000000));
            }
        }
    }
}
