/*
 * Wraps PraiseListAdapter in a code-built column: an arrow image, a ten-column grid of likes and a
 * thin bottom bar. Removing, setting or adding likes through this widget then shows the grid and
 * bar when at least one like remains, and hides them otherwise. Callers take the view from
 * getLayout once and pass the moment, event, hasMore and maxCount settings on to the adapter.
 */
package com.belrevex.us.ui.comment_details.praise_widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.Properties;
import com.belrevex.us.ui.comment_details.LayoutParamsHelper;

import java.util.ArrayList;
import java.util.Map;

public class PraiseWidget {

    private PraiseListAdapter adapter;
	private LinearLayout rootLayout;
	private Context context;
	private FullHeightGridView gridView;
	private TextView bottomBar;
	// Image
	private ImageView arrowView;

    /**
     * eventId becomes the adapter's avatar event id, which is separate from the id setEventId
     * gives the more button.
     */
    public PraiseWidget(Context c, String eventId) {
		context = c;
		rootLayout = new LinearLayout(c);
		rootLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setPadding(LayoutParamsHelper.dpToPxExact(11), 0,
				LayoutParamsHelper.dpToPxExact(11), 0);
		arrowView = new ImageView(c);
		arrowView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		arrowView.setPadding(LayoutParamsHelper.dpToPxExact(32), 0, 0, 0);
		arrowView.setImageResource(R.mipmap.comment_arrows);

		gridView = new FullHeightGridView(c);
		AbsListView.LayoutParams relativeParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		gridView.setPadding(LayoutParamsHelper.dpToPxExact(5),
				LayoutParamsHelper.dpToPxExact(5),
				LayoutParamsHelper.dpToPxExact(5),
				LayoutParamsHelper.dpToPxExact(5));
		gridView.setLayoutParams(relativeParams);
		gridView.setBackgroundResource(R.drawable.comment_and_praise_background);
		gridView.setGravity(Gravity.CENTER);
		// Ten avatar cells per row.
		gridView.setNumColumns(10);
		gridView.setVerticalScrollBarEnabled(false);
        gridView.setSelector(android.R.color.white);
        this.adapter = new PraiseListAdapter(c, eventId);
		gridView.setAdapter(this.adapter);

		bottomBar = new TextView(c);
		bottomBar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LayoutParamsHelper.dpToPxExact(5)));
		bottomBar.setPadding(LayoutParamsHelper.dpToPxExact(21), 0,
				LayoutParamsHelper.dpToPxExact(20), 0);
		bottomBar
				.setBackgroundResource(R.drawable.comment_and_praise_background);
		// Both stay hidden until likes arrive, so an empty widget shows only the arrow.
		bottomBar.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
	}

	public void setMomentId(String momentId) {
		this.adapter.setMomentId(momentId);
	}

	public void setEventId(String eventId) {
		this.adapter.setEventId(eventId);
	}

	public ArrayList<CommentListData.LikeEntity> getLikes() {
		return this.adapter.getLikes();
	}

	/**
	 * As in adapter.removeLike, location must be a valid index into the likes list.
	 */
	public void removeLike(int location) {
        this.adapter.removeLike(location);
        if (adapter.getLikeCount() != 0) {
            bottomBar.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }
	}

	public void refresh() {
		this.adapter.notifyDataSetChanged();
	}

	public void setLikesAndProperties(@NonNull ArrayList<CommentListData.LikeEntity> likeList,
                                      @NonNull Map<String, Properties> properties) {
        // Properties go in first because setLikes notifies the grid, and its avatar cells read the
        // map while binding.
        this.adapter.setProperties(properties);
        this.adapter.setLikes(likeList);
        if (adapter.getLikeCount() != 0) {
            bottomBar.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }
	}

	/**
	 * properties are stored under the logged-in user's uid, not under praiseData's, so this is
	 * meant for the user's own like.
	 */
	public void addLike(@NonNull CommentListData.LikeEntity praiseData, @NonNull Properties properties) {
        this.adapter.addLike(praiseData);
        this.adapter.putSelfProperty(properties);
        if (adapter.getLikeCount() != 0) {
            bottomBar.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }
        // adapter.addLike does not notify the grid, so the refresh happens here.
        adapter.notifyDataSetChanged();
	}

    public int getLikeCount() {
        return adapter.getLikeCount();
    }

	public void addSelfPraise() {
        this.adapter.addSelfPraise();
	}

	public void refreshItems() {
        this.adapter.refreshItems();
	}

	public GridView getGridView() {
		return gridView;
	}

	/**
	 * Adds the children on each call; a second call would re-add views that already have a parent,
	 * which Android rejects, so call this once.
	 */
	public LinearLayout getLayout() {
		rootLayout.addView(arrowView);
		rootLayout.addView(gridView);
		rootLayout.addView(bottomBar);

		return rootLayout;
	}

	public void refreshAdapter() {
		this.adapter.notifyDataSetChanged();
	}

	public void setHasMore(boolean hasMore) {
		this.adapter.setHasMore(hasMore);
	}

    public void setMaxCount(int maxCount) {
        this.adapter.setMaxCount(maxCount);
    }
}
