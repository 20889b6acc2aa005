/*
 * Feeds a RecyclerView from a list of CalendarScene entries in which a guide pager row and a
 * load-more footer are themselves placeholder entries at the list's ends. addPlaceholders and
 * removePlaceholders edit the list and set the two flags. getItemViewType reads those flags with
 * the list size to pick the guide, footer or plain row type, which onCreateViewHolder then
 * inflates. The footer's click calls the registered LoadMoreListener unless noMore is set. Item
 * count is simply the list size, so the flags have to match the list the adapter holds.
 */
package com.belrevex.us.ui.main.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belrevex.us.R;
import com.belrevex.us.api.account.EventApi;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.util.Logs.Logger;
import com.belrevex.us.widget.guide.GuideViewPagerContainer;

import java.util.ArrayList;
import java.util.List;

public class RecycleViewModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "GroupEventAdapter";

    boolean loading;
    LoadMoreListener loadMoreListener;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    private static final int VIEW_TYPE_GUIDE = 0;
    public boolean hasTopPlaceholder;
    public boolean hasBottomPlaceholder;

    List<CalendarScene> scenes;
    EventApi eventApi;
    Context context;

    /**
     * When true, a footer click is ignored and binding shows the no-more text.
     */
    boolean noMore = false;

    int startIndex = 0;
    String cursor = "0";

    String searchText = "";

    public static final String DEFAULT_COVER_PATH = "event/coverpage/default.jpg";

    private Typeface chanceryTypeface;

    private RecyclerView recyclerView;

    LinearLayoutManager layoutManager;

    boolean hasMore = true;
    private Long lastUpdateTime = 0L;
    String coverPath = DEFAULT_COVER_PATH;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }


    public boolean isNoMore() {
        return noMore;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public LoadMoreListener getLoadMoreListener() {
        return loadMoreListener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public RecycleViewModelAdapter(Context context, RecyclerView recyclerView, List<CalendarScene> scenes, EventApi eventApi, LinearLayoutManager layoutManager) {
        chanceryTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/apple_chancery.ttf");
        this.context = context;
        this.recyclerView = recyclerView;
        this.scenes = scenes;
        this.layoutManager = layoutManager;
        this.eventApi = eventApi;
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        if (this.scenes == null) {
            this.scenes = new ArrayList<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for a view type other than the three constants; getItemViewType only yields
        // those three.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            // Inflated without a parent, so the layout root's LayoutParams are not applied.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.afp_main_item_view, null);
            holder = new ViewHolderItem(v);

        } else if (viewType == VIEW_TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_view, null);
            holder = new FooterViewHolder(v);
        } else if (viewType == VIEW_TYPE_GUIDE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.afp_main_guide_view, null);
            holder = new GuideViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on the row when it leaves the window.
        holder.itemView.clearAnimation();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Logger.log("onBindViewHolder:" + position);
        if (holder instanceof ViewHolderItem) {
            ViewHolderItem h = (ViewHolderItem) holder;
        } else if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footer = (FooterViewHolder) holder;
            // Each bind resets the footer to its idle look, with the text shown and the icon
            // hidden, and installs a fresh click listener in place of the last one.
            updateFooter(false, footer);
            footer.footerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!noMore){
                        if(loadMoreListener != null){

                            loadMoreListener.onLoadMore();
                        }
                        // Once a load is requested, the footer swaps to the icon and hides the
                        // text until the next bind.
                        updateFooter(true, footer);
                    }
                }
            });
            if (noMore) {
                footer.noMoreText.setVisibility(View.VISIBLE);
                footer.noMoreText.setText("没有更多消息");
            }

        } else if (holder instanceof GuideViewHolder) {
            GuideViewHolder h = (GuideViewHolder) holder;
        }
    }

    /**
     * Sets the flags from the arguments, then inserts an empty CalendarScene at the front, at the
     * end, or both; it changes the list it is given, so only the adapter's own list changes what
     * is shown.
     */
    public void addPlaceholders(List<CalendarScene> scenes, boolean addTopHolder, boolean addBottomHolder) {
        hasTopPlaceholder = addTopHolder;
        hasBottomPlaceholder = addBottomHolder;
        if (addTopHolder) {
            scenes.add(0, new CalendarScene());
        }

        if (addBottomHolder) {
            scenes.add(new CalendarScene());
        }
    }

    /**
     * The arguments state which placeholders the list holds; the front one is removed first, so
     * the end removal uses the shortened size. An empty list makes either removal throw
     * IndexOutOfBoundsException.
     */
    public void removePlaceholders(List<CalendarScene> scenes, boolean hasTopHolder, boolean hasBottomHolder) {
        hasTopPlaceholder = hasTopHolder;
        hasBottomPlaceholder = hasBottomHolder;
        if (hasTopPlaceholder) {
            scenes.remove(0);
        }

        if (hasBottomPlaceholder) {
            scenes.remove(scenes.size() - 1);
        }
    }

    /**
     * true shows the icon and hides the no-more text; false does the reverse.
     */
    private void updateFooter(boolean more, FooterViewHolder footer) {
        if (!more) {
            footer.noMoreText.setVisibility(View.VISIBLE);
            footer.newIcon.setVisibility(View.GONE);
        } else {
            footer.noMoreText.setVisibility(View.GONE);
            footer.newIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int res = 0;
        if (hasTopPlaceholder && hasBottomPlaceholder) {
            // Example with both flags and five entries: position 0 is the guide, 4 (size - 1) the
            // footer, and 1 to 3 plain rows; with a single entry, position 0 is taken as the
            // guide.
            res = position == 0 ? VIEW_TYPE_GUIDE : (position == scenes.size() - 1) ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
        } else if (hasTopPlaceholder) {
            res = position == 0 ? VIEW_TYPE_GUIDE : VIEW_TYPE_ITEM;
        } else if (hasBottomPlaceholder) {
            res = (position == scenes.size() - 1) ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
        } else {
            res = VIEW_TYPE_ITEM;
        }

        return res;
    }

    private boolean isFixedPosition(int position) {
        return false;
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }

    /**
     * Holds the footer's clickable frame, icon and no-more text, found by id once when the holder
     * is created.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        ImageView newIcon;
        TextView noMoreText;
        FrameLayout footerContainer;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerContainer = (FrameLayout) itemView.findViewById(R.id.recycler_footer_view);
            newIcon = (ImageView) itemView.findViewById(R.id.item_more_new);
            noMoreText = (TextView) itemView.findViewById(R.id.item_nomore);
        }
    }

    /**
     * Its two fields are filled by the generated ButterKnife binder when the constructor calls
     * bind.
     */
    public static class ViewHolderItem extends RecyclerView.ViewHolder {
        @Bind(R.id.a_event_image)
        ImageView aEventImage;
        @Bind(R.id.event_item_view)
        RelativeLayout eventItemView;

        public ViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
    /**
     * Wraps the row holding the guide pager container, looked up by id.
     */
    public static class GuideViewHolder extends RecyclerView.ViewHolder {
        GuideViewPagerContainer guideContainer;
        public GuideViewHolder(View v) {
            super(v);
            guideContainer = (GuideViewPagerContainer) v.findViewById(R.id.activity_guide_view);
        }
    }
}
