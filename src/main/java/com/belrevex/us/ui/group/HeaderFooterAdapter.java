/*
 * Adapts a RecyclerView list so that fixed header rows come first, the subclass's content rows
 * follow, and fixed footer rows come last. Each header or footer is a ViewItem that pairs a view
 * type with one prebuilt holder, and onCreateViewHolder hands that same holder back whenever its
 * type is asked for. Subclasses supply content through the four abstract methods, and content
 * indexes are shifted by the header count before binding. The add and remove methods keep the
 * header and footer lists in step with notify calls. An optional empty view is shown or hidden on
 * each item count query.
 */
package com.belrevex.us.ui.group;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含有 header 及 footer 的 adapter
 */
public abstract class HeaderFooterAdapter<V extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<V> {
    /**
     * Header positions return that header's own viewType from getItemViewType. Content types come from
     * getContentItemViewType and must not equal any header or footer viewType, because
     * onCreateViewHolder checks headers and footers first.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_FOOTER = 2;

    /**
     * The context is only stored and returned by getContext.
     */
    private final Context context;
    private final List<ViewItem> footers;
    public final List<ViewItem> headers;

    /**
     * The empty view stays null until setEmptyView is called, and getItemCount skips the
     * visibility update while it is null.
     */
    private View emptyView;

    public HeaderFooterAdapter(Context context) {
        this.context = context;
        headers = new ArrayList<ViewItem>();
        footers = new ArrayList<ViewItem>();
    }

    public Context getContext() {
        return context;
    }

    /**
     * The view must be non-null because it is used at once, and its visibility is set from the
     * current content count.
     */
    public void setEmptyView(View view) {
        emptyView = view;
        if (getContentCount() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else {
            emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    public final int getItemCount() {
        // The count is headers, then content, then footers; for example, 2 headers, 3 content rows
        // and 1 footer give 6.
        final int cc = getContentCount();
        final int size = headers.size() + cc + footers.size();
        // Each count query also refreshes the empty view, so it follows content changes without a
        // separate call.
        if (emptyView != null) {
            if (getContentCount() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else {
                emptyView.setVisibility(View.GONE);
            }
        }
        return size;
    }

    public ViewItem addHeader(final int type, final V view) {
        final ViewItem i = new ViewItem<V>(type, view);
        addHeader(i);
        return i;
    }

    public void addHeader(ViewItem i) {
        headers.add(i);
        // The new header is last in the header list, so its adapter position is the new header
        // size minus one, which sits just before the first content row.
        notifyItemInserted(headers.size() - 1);
    }

    public void removeHeadersByType(int type) {
        // Matches are collected first so that the header list is not changed while it is being
        // scanned.
        List<ViewItem> list = new ArrayList<ViewItem>();
        ViewItem v;
        for (int i = 0; i < headers.size(); i++) {
            v = headers.get(i);
            if (v.viewType == type) {
                list.add(v);
            }
        }
        for (ViewItem i : list) {
            // Each index is looked up again after earlier removals, so the notified positions stay
            // right; for header types [5, 7, 5], removing type 5 notifies position 0 and then
            // position 1.
            int position = headers.indexOf(i);
            headers.remove(i);
            notifyItemRemoved(position);
        }
    }

    public void removeHeader(ViewItem i) {
        int position = headers.indexOf(i);
        // An item not in the list gives -1 and is ignored.
        if (position >= 0) {
            headers.remove(position);
            notifyItemRemoved(position);
        }
    }

    public ViewItem addFooter(final int type, final V view) {
        final ViewItem i = new ViewItem<V>(type, view);
        addFooter(i);

        return i;
    }

    public void addFooter(final ViewItem i) {
        footers.add(i);
        // After the add, the new footer is the last adapter item, so its position is the total
        // count minus one.
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeFootersByType(int type) {
        List<ViewItem> list = new ArrayList<ViewItem>();
        ViewItem v;
        int position;
        for (int i = 0; i < footers.size(); i++) {
            v = footers.get(i);
            if (v.viewType == type) {
                list.add(v);
            }
        }
        for (ViewItem f : list) {
            position = footers.indexOf(f);
            footers.remove(f);
            // Footer positions follow all headers and content; with 2 headers, 3 content rows and
            // footer index 1, the notified position is 6.
            notifyItemRemoved(getContentCount() + headers.size() + position);
        }
    }

    public void removeFooter(ViewItem f) {
        int position = footers.indexOf(f);
        if (position >= 0) {
            footers.remove(position);
            notifyItemRemoved(getContentCount() + headers.size() + position);
        }
    }

    public int callSuperGetItemViewType(int position) {
        // Returns RecyclerView.Adapter's default view type, 0, ignoring this class's header
        // lookup.
        return super.getItemViewType(position);
    }

    public ViewItem getHeader(int position) {
        // A position at or past the header count gives null, while a negative position makes the
        // list get throw.
        return headers != null && headers.size() > position ? headers.get(position) : null;
    }

    @Override
    public final int getItemViewType(int position) {
        // Every position outside the header range, footers included, is passed to
        // getContentItemViewType as the raw adapter position, not shifted by the header count.
        if (position < headers.size())
            return headers.get(position).viewType;
        else {
            return getContentItemViewType(position);
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    @Override
    public final V onCreateViewHolder(ViewGroup parent, int viewType) {

        // The stored holder is returned rather than a new one, so each header or footer type has
        // only the single holder instance in its ViewItem.
        for (ViewItem i : headers) {
            if (viewType == i.viewType)
                return (V) i.holder;
        }
        for (ViewItem i : footers) {
            if (viewType == i.viewType)
                return (V) i.holder;
        }
        return createContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only positions inside the content range are bound, with the header count taken off; with
        // 2 headers, position 4 binds content index 2.
        if (position >= headers.size() && ((position - headers.size()) < getContentCount())) {
            bindContentViewHolder((V) holder, position - headers.size());
        } else {
            try {
                // The cast throws when the item's layout params are not GridLayoutManager params,
                // and that exception is caught and printed.
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemView
                        .getLayoutParams();
                holder.itemView.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public abstract V createContentViewHolder(ViewGroup parent, int ViewType);

    public abstract int getContentItemViewType(int post);

    public abstract void bindContentViewHolder(V holder, int position);

    public abstract int getContentCount();

    /**
     * An immutable pair of a view type and the one holder that is shown for it.
     */
    public static class ViewItem<V extends RecyclerView.ViewHolder> {
        public final int viewType;
        public final V holder;

        public ViewItem(int viewType, V holder) {
            this.viewType = viewType;
            this.holder = holder;
        }
    }

}
