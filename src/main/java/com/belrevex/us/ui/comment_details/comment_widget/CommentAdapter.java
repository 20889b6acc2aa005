/*
 * Shows a list of comment entries, each as one CommentTextView wrapped in a LinearLayout row. Each
 * row's text is the comment content with a clickable nickname span for the author and, when
 * present, a second span for the target user. setComments or addComment supply the entries
 * together with a map from user id to Properties, and getView reads each nickname from that map.
 * Tapping a name span calls showUserInfo, which opens a reused popup. The popup is filled from the
 * logged-in user's own data or, for anyone else, from an asynchronous profile request.
 */
package com.belrevex.us.ui.comment_details.comment_widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.Properties;
import com.belrevex.us.model.setting.GetUserProfileResult;
import com.belrevex.us.ui.comment_details.CommentActivity;
import com.belrevex.us.ui.comment_details.LayoutParamsHelper;
import com.belrevex.us.ui.comment_details.span.LinkSpan;
import com.belrevex.us.ui.comment_details.span.SpanClickListener;
import com.belrevex.us.ui.comment_details.span.SpanBuilder;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.belrevex.util.emoji.EmojiSpanner;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {

    /**
     * Backing list for the rows: getCount returns its size and getView reads it by position, so
     * row order is list order.
     */
    private ArrayList<CommentListData.CommentEntity> comments = null;
    private Context context;
    private int refreshCount = 0;
    /**
     * uid and toUid are overwritten with the current row's ids on every getView call. eventId
     * changes only through setEventId and goes into every span built after that.
     */
    private String uid,toUid,eventId;
    /**
     * Keyed by user id. getView looks up both the author and the target id here to get nicknames,
     * so it must be set before rows are drawn.
     */
    Map<String, Properties> propertiesMap = null;
    /**
     * These popup fields are created together on the first showUserInfo and reused for every later
     * tap. The profile callback writes into the same views.
     */
    private PopupWindow popupWindow;
    private LinearLayout infoLayout;
    private ImageView headerImage;
    private TextView nameText;
    private TextView idText;
    private TextView eventText;



    /**
     * Any message redraws the list. Span listeners send one 100 ms after a tap, after they change
     * the highlight color.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    };


    public CommentAdapter(Context context) {

        this.context = context;

        comments = new ArrayList<CommentListData.CommentEntity>();

    }

    /**
     * 设置评论
     *
     * @param datasList
     */
    public void setComments(ArrayList<CommentListData.CommentEntity> datasList, Map<String, Properties> propertiesMap) {
        if (datasList == null)
            LogUtil2.error(CommentAdapter.class, "datasList not null");
        // ArrayList.clone makes a shallow copy: adding to or removing from the caller's list later
        // does not change the rows, but the entry objects are shared.
        comments = (ArrayList<CommentListData.CommentEntity>) datasList.clone();
        this.propertiesMap = propertiesMap;
        notifyDataSetChanged();
    }

    /**
     * 添加评论
     *
     * @param CommentData
     * @param propertiesMap
     */
    public void addComment(CommentListData.CommentEntity CommentData, Map<String, Properties> propertiesMap) {
        if (CommentData == null)
            LogUtil2.error(CommentAdapter.class, "CommentData not null");
        else {
            this.propertiesMap = propertiesMap;
            // A new comment is appended, so it becomes the last row and gets the last-row bottom
            // padding in getView.
            comments.add(CommentData);
            notifyDataSetChanged();
        }
    }

    /**
     * 获取评论数量
     */

    public int size() {
        return (comments == null) ? 0 : comments.size();
    }


    /**
     * 移除一条评论
     */
    public void removeComment(String commentId) {
        for (int i = 0; i < comments.size(); i++) {
            // getId() + "" turns the id into text so it can be compared with commentId as a
            // string.
            if ((comments.get(i).getId() + "").equals(commentId)) {
                comments.remove(i);
            }
        }
        notifyDataSetChanged();
    }



    public void refresh() {
        // Redraws all visible rows without changing the data.
        refreshCount++;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        public CommentTextView commentView = null;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        uid=comments.get(position).getProperties().getUid();
        toUid=comments.get(position).getProperties().getTo();
        ViewHolder holder;
        // A new row is built only when the list has none to recycle. A recycled row gets its
        // CommentTextView back from the tag, so the holder is set once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout layout = new LinearLayout(parent.getContext());
            convertView = layout;
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            //新建自定义textview并初始化参数
            CommentTextView textView = new CommentTextView(parent.getContext());
            ViewGroup.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) tvLayoutParams).setMargins(LayoutParamsHelper.dpToPxExact(11), 0, LayoutParamsHelper.dpToPxExact(11), 0);
            textView.setCommentItem(true);
            textView.setPadding(DimensionUtil.dpToPx(9), 0, 0, 0);
            textView.setLayoutParams(tvLayoutParams);
            holder.commentView = textView;
            //不多余的包裹布局添加视图
            layout.addView(textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        MentionClickListener mentionClickListener = new MentionClickListener();
        NameClickListener nameClickListener = new NameClickListener();

        // Padding is reset on every call because a recycled row may carry the padding of another
        // position. The first row gets 5 dp on top and the last row 5 dp at the bottom. With 3
        // rows, position 0 gets top 5 / bottom 0 and position 2 gets top 0 / bottom 5. A single
        // row gets both.
        if (position == 0) {
            holder.commentView.setPadding(DimensionUtil.dpToPx(9), DimensionUtil.dpToPx(5), 0, 0);

        } else {
            holder.commentView.setPadding(DimensionUtil.dpToPx(9), 0, 0, 0);
        }
        if (position == comments.size() - 1) {
            holder.commentView.setPadding(DimensionUtil.dpToPx(9), holder.commentView.getPaddingTop(), holder.commentView.getPaddingRight(), DimensionUtil.dpToPx(5));
        } else {
            holder.commentView.setPadding(DimensionUtil.dpToPx(9), holder.commentView.getPaddingTop(), holder.commentView.getPaddingRight(), 0);
        }


        // The author span shows the nickname from propertiesMap and carries the author's uid and
        // eventId, which MentionClickListener then receives.
        LinkSpan<String> mentionSpan = new LinkSpan<String>(propertiesMap.get(comments.get(position).getProperties().getUid()).getNickname(), mentionClickListener, comments.get(position).getProperties().getUid(),eventId);
        // Target and delete listeners are attached only when the hosting context implements those
        // interfaces.
        if(parent.getContext() instanceof CommentTextView.TargetListener){
            holder.commentView.setSelecterCommentTargetListener((CommentTextView.TargetListener) parent.getContext());
        }if(parent.getContext() instanceof CommentTextView.DeleteListener){
            holder.commentView.setOnCommentDeleteListener((CommentTextView.DeleteListener) parent.getContext());
        }
        holder.commentView.setCopyText(comments.get(position).getProperties().getContent());

        // The comment is flagged as the viewer's own when its author uid equals the logged-in
        // user's uid.
        if ((comments.get(position).getProperties().getUid()).equals(MyApp.getResultUser().getUid())) {
            holder.commentView.setOneselfComment(true);
        } else {
            holder.commentView.setOneselfComment(false);
        }
        // With a target user, SpanBuilder gets both spans; without one, only the author span.
        if (comments.get(position).getProperties().getTo() != null) {
            LinkSpan<String> nameSpan = new LinkSpan<String>(propertiesMap.get(comments.get(position).getProperties().getTo()).getNickname(), nameClickListener, comments.get(position).getProperties().getTo(),eventId);
            holder.commentView.setText(SpanBuilder.linkedText(comments.get(position).getProperties().getContent(), new LinkSpan[]{mentionSpan, nameSpan}));
        } else {
            holder.commentView.setText(SpanBuilder.linkedText(comments.get(position).getProperties().getContent(), new LinkSpan[]{mentionSpan}));
        }
        holder.commentView.setT(comments.get(position));
        holder.commentView.setFocusable(true);
        // Row clicks are off. Taps on spans are handled by the movement method set below.
        holder.commentView.setClickable(false);
        holder.commentView.setTextColor(parent.getResources().getColor(R.color.upload_grey));

        // Every row shares the single LinkTouchMovementMethod instance. The transparent highlight
        // hides the default selection color that the method applies on press.
        holder.commentView.setMovementMethod(LinkTouchMovementMethod.getInstance());
        holder.commentView.setHighlightColor(Color.TRANSPARENT);
        holder.commentView.setBackgroundResource(R.drawable.commenttextview);

        return convertView;
    }

    public void setEventId(String eventId){
        this.eventId=eventId;
    }

    class MentionClickListener implements SpanClickListener<String> {
        @Override
        public void onSpanClick(String data, View view, String eventId) {
            // Opens the user popup, sets a black highlight on the tapped view, then schedules a
            // list redraw 100 ms later through handler.
            showUserInfo(data,view,eventId);
            ((TextView) view).setHighlightColor(context.getResources().getColor(R.color.black));
            handler.sendEmptyMessageDelayed(0, 100);
        }
    }

    class NameClickListener implements SpanClickListener<String> {

        @Override
        public void onSpanClick(String data, View view, String eventId) {
            // Same behaviour as MentionClickListener, but used for the target user's span.
            showUserInfo(data,view,eventId);
            ((TextView) view).setHighlightColor(context.getResources().getColor(R.color.black));
            handler.sendEmptyMessageDelayed(0, 100);
        }
    }
    @SuppressLint("InflateParams")
    public void showUserInfo(String data, View view, String eventId){
        // While the CommentActivity input is visible, a name tap is ignored and no popup opens.
        if (context instanceof CommentActivity) {
            if (((CommentActivity)context).isInputVisible()) {
                return;
            }
        }
        LogUtil2.logLong("","展示用户信息："+data+","+eventId);
        if(popupWindow==null) {
            View popupview = LayoutInflater.from(context).inflate(R.layout.activity_scene_list_member_info, null);
            // A tap anywhere on the popup dismisses it. The noclick view has an empty listener, so
            // taps inside it are consumed and do not reach the root.
            popupview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // The popup is sized MyApp.s_w by MyApp.s_h and placed at the top of the tapped view's
            // root.
            popupWindow = new PopupWindow(popupview, MyApp.s_w, MyApp.s_h);
            infoLayout = (LinearLayout) popupview.findViewById(R.id.showinfo);
            headerImage = (ImageView) popupview.findViewById(R.id.membearheader);
            nameText = (TextView) popupview.findViewById(R.id.membearname);
            idText = (TextView) popupview.findViewById(R.id.membearid);
            eventText = (TextView) popupview.findViewById(R.id.membeartext);
            popupview.findViewById(R.id.noclick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        infoLayout.setBackgroundColor(0x99000000);
        nameText.setBackgroundColor(context.getResources().getColor(R.color.black));
        eventText.setBackgroundColor(context.getResources().getColor(R.color.black));

        // The popup is shown before it is filled. For another user, the reused views keep their
        // previous values until bindProfile replaces them.
        popupWindow.showAtLocation(view.getRootView(), Gravity.TOP, 0, 0);

        // For the logged-in user, no request is made. A gender of "1" picks the first label and
        // any other value the second. The id is shown with a "us." prefix and the event text is
        // cleared.
        if(data.equals(MyApp.getResultUser().getUid())){
            LogUtil2.logLong("", "展示用户信息：equals");
            Glide.with(context).load(CutImagePath.get400ImagePath(MyApp.getResultUser().getAvatar())).placeholder(R.mipmap.defalt_header).into(headerImage);
            nameText.setText(EmojiSpanner.addEmojiSpansWithSize(context, new SpannableString(MyApp.getResultUser().getNickname()+"，"+ (MyApp.getResultUser().getGender().equals("1") ? "男" : "女")), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
            idText.setText("us."+MyApp.getResultUser().getUid());
            eventText.setText("");
        }else {
            LogUtil2.logLong("", "展示用户信息：!equals");
            loadUserProfile(data, eventId);
        }
    }
    /**
     * Posts the viewer's uid, the target uid, event id, device id and platform "1" asynchronously.
     * An error dismisses the popup, and a response fills it through bindProfile.
     */
    public void loadUserProfile(String uid,String event_id){
        LogUtil2.logLong("", "展示用户信息：!getUserProfile");
        Map<String, String> params = new HashMap();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("uid", uid);
        params.put("event_id", event_id);
        params.put("device_id", ApiUrls.getImei());
        params.put("platform", "1");

        OkHttpClientManager.postAsyn(context,ApiUrls.getProfileUrl(), params,new OkHttpClientManager.ResultCallback<BaseResult<GetUserProfileResult>>() {
            @Override
            public void onError(Request request, Exception e) {
                popupWindow.dismiss();
            }

            @Override
            public void onResponse(BaseResult<GetUserProfileResult> response) {
                bindProfile(response);
            }

            public void bindProfile(BaseResult<GetUserProfileResult> response){
                // Reads avatar, nickname, gender and uid from the response's nested user and
                // formats them like the own-user branch of showUserInfo.
                Glide.with(context).load(CutImagePath.get400ImagePath(response.getResult().getUser().getAvatar())).placeholder(R.mipmap.defalt_header).into(headerImage);
                nameText.setText(EmojiSpanner.addEmojiSpansWithSize(context, new SpannableString(response.getResult().getUser().getNickname()+"，"+ (response.getResult().getUser().getGender().equals("1") ? "男" : "女")), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
                idText.setText("us."+response.getResult().getUser().getUid());
                // The event text is cleared, then set only when an event with non-empty content is
                // returned.
                eventText.setText("");
                if(response.getResult().getEvent()!=null) {
                    if(!TextUtils.isEmpty(response.getResult().getEvent().getContent())) {
                        eventText.setText(EmojiSpanner.addEmojiSpansWithSize(context, new SpannableString(response.getResult().getEvent().getContent()), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
                    }

                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }
        });
    }
}
