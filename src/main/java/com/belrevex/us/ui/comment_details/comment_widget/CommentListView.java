/*
 * Builds a ListView for a comment list, fills the given LinearLayout with it, and keeps a
 * CommentAdapter that holds the comments and the event id. Callers push data through
 * updateComments, addComment and removeComment, which all delegate to the adapter; addComment also
 * scrolls to the newest row. The list shows nothing until bindAdapter attaches the adapter. On
 * older Android versions ListView accepts header views only before setAdapter, so addHeader calls
 * belong before bindAdapter.
 */
package com.belrevex.us.ui.comment_details.comment_widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrevex.us.R;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.Properties;
import com.belrevex.us.ui.comment_details.CommentActivity;
import com.belrevex.us.util.LogUtil2;

import java.util.ArrayList;
import java.util.Map;

/**
 * 评论列表框
 */
public class CommentListView {

    /**
     * Created once in setupListView and added to the container; getListView hands out this same
     * instance.
     */
    private ListView listView;
    private CommentAdapter adapter;
    private Context context;
    private String eventId;

    /**
     * The event id is stored before setupListView runs, because setupListView passes it to the new
     * adapter.
     */
    public CommentListView(Context context, LinearLayout comment_area, String eventId) {
        this.context = context;
        this.eventId = eventId;
        setupListView(context, comment_area);

    }
    //add List click listener with input protected
    private void setupListView(Context context, @NonNull LinearLayout container) {
        listView = new ListView(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps are ignored while the hosting CommentActivity reports its input as
                // visible; the check applies only when the context is a CommentActivity.
                if (context instanceof CommentActivity){
                    if (((CommentActivity)context).isInputVisible()){
                     //如果保护输入状态则不出发事件
                        return;
                    }
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params);

        adapter = new CommentAdapter(context);

        // The event id reaches the adapter before any comments are set.
        adapter.setEventId(eventId);


        // With no dividers, a white background and selector, and no scroll bar, the rows draw as
        // one plain white column.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setBackgroundResource(R.color.white);
        listView.setSelector(android.R.color.white);
        listView.setScrollBarSize(0);
        listView.setVerticalScrollBarEnabled(false);
        // Returning false leaves every touch to the ListView's own scrolling and click handling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        container.addView(listView);
    }


    //update listView data of comments
    public void updateComments(ArrayList<CommentListData.CommentEntity> comments, Map<String, Properties> propertiesMap) {
        adapter.setComments(comments, propertiesMap);
    }

    public void removeComment(String commentId) {

        adapter.removeComment(commentId);
    }

    public void addComment(CommentListData.CommentEntity comment, Map<String, Properties> propertiesMap) {
        adapter.addComment(comment, propertiesMap);

        // Selects the last comment, offset by header views: with 5 items and 1 header, position 5.
        listView.setSelection(adapter.getCount() - 1 + listView.getHeaderViewsCount());
    }


    public void addHeader(@NonNull View header) {
        // A null header is only logged and never added, so the header count that addComment uses
        // stays unchanged.
        if (header == null) {
            showError("View not null");
        } else {
            listView.addHeaderView(header);
        }
    }

    public void bindAdapter() {
        listView.setAdapter(adapter);
    }

    /**
     * The count is read from the adapter, not from the ListView.
     */
    public int getCommentCount() {
        return adapter.size();
    }


    public ListView getListView() {
        return listView;
    }

    /**
     * show log message when error occurs
     *
     * @param log message
     */
    private void showError(String log) {
        LogUtil2.error(CommentListView.class, log);
    }
}
