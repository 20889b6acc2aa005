/*
 * Lists a moment's comments, each row being a CommentTextView whose text is built from the comment
 * content plus clickable nickname spans for the author and, for replies, the target user. Tapping
 * a span opens a full-screen member popup, filled from the logged-in user held by MyApp or from a
 * profile request to the server. After the popup opens, a background thread waits 100 ms and posts
 * to a Handler that rebinds the list. Rows shown are capped by the static maxVisibleCount unless
 * showAll is set. The row's target, exit and delete listeners come from the parent's Context or,
 * failing that, from MainActivity's dynamicFragment.
 */
package com.belrevex.us.upload.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.belrevex.us.model.comment_model.CommentListData.CommentEntity;
import com.belrevex.us.model.comment_model.Properties;
import com.belrevex.us.model.setting.GetUserProfileResult;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.comment_details.span.LinkSpan;
import com.belrevex.us.ui.comment_details.span.SpanBuilder;
import com.belrevex.us.ui.comment_details.span.SpanClickListener;
import com.belrevex.us.ui.comment_details.comment_widget.CommentTextView;
import com.belrevex.us.ui.comment_details.comment_widget.CommentTextView.DeleteListener;
import com.belrevex.us.ui.comment_details.comment_widget.CommentTextView.ExitInterceptor;
import com.belrevex.us.ui.comment_details.comment_widget.CommentTextView.TargetListener;
import com.belrevex.us.ui.comment_details.comment_widget.LinkTouchMovementMethod;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.util.okhttp.OkHttpClientManager.ResultCallback;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.belrevex.util.emoji.EmojiSpanner;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**评论适配器*/
public class CommentListAdapter extends BaseAdapter {
	/**
	 * Replaced by a shallow clone in updateComments and appended to in addComment; getView indexes
	 * it directly by position.
	 */
	private ArrayList<CommentEntity> comments = null;
	/**
	 * Maps a uid to its Properties; getView looks up the author's and target's nicknames here, so
	 * both uids need entries.
	 */
	Map<String,Properties> properties = null;
	private Context context;
	private LinearLayout infoLayout;
	private PopupWindow memberInfoPopup;
	private ImageView memberHeader;
	private TextView memberName,memberId;
	private TextView memberText;
	private ExitInterceptor inputListener;
	private String eventId;
	private int itemType;
	private String currentUid;
	private String toUid;
	private String publisherUid;
	private String momentId;
	/**
	 * Static, so setMaxVisibleCount changes the cap for every adapter instance at once.
	 */
	public static int maxVisibleCount = 5;
	private boolean showAll = false;

	public ArrayList<CommentEntity> getComments() {
		return comments;
	}

	/**
	 * These four values are not used for display; getView writes them onto each comment entry
	 * every time a row is bound.
	 */
	public CommentListAdapter(String eventId, String momentId, int itemType,
			String publisherUid) {
		super();
		comments = new ArrayList<CommentEntity>();
		this.eventId = eventId;
		this.itemType = itemType;
		this.momentId = momentId;
		this.publisherUid = publisherUid;
	}

	/**
	 * Must be called before showMemberInfo or requestUserProfile, since the popup inflater, Glide
	 * and resource lookups all use this context.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public static void setMaxVisibleCount(int maxVisibleCount) {
		CommentListAdapter.maxVisibleCount = maxVisibleCount;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	@Override
	public int getCount() {
		// With 8 comments and a cap of 5, this gives 5 rows, or 8 when showAll is true; with 3
		// comments it gives 3 either way.
		return showAll?comments.size():comments.size()>maxVisibleCount?maxVisibleCount:comments.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A null list is only logged and the current rows are kept. ArrayList.clone copies the list
	 * but not the entries, so later adds or removes on the caller's list do not reach the adapter,
	 * while the entries stay shared.
	 */
	public void updateComments(ArrayList<CommentEntity> datasList,Map<String,Properties> properties) {
		if (datasList == null) {
			LogUtil2.error(CommentListAdapter.class, "datasList not null");
		} else {
			this.comments = (ArrayList<CommentEntity>) datasList.clone();
			this.properties = properties;
			notifyDataSetChanged();
		}
	}

	/**
	 * The properties map is replaced as a whole, not merged, so it must also cover the uids of the
	 * comments already held.
	 */
	public void addComment(CommentEntity data,Map<String,Properties> properties) {
		if (data == null) {
			LogUtil2.error(CommentListAdapter.class, "CommentData not null");
		} else {
			this.properties = properties;
			this.comments.add(data);
			notifyDataSetChanged();
		}
	}
	
	public void setInputListener(ExitInterceptor listener) {
		this.inputListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Stamping event, item type, position, moment and publisher onto the entry lets the
		// CommentTextView read them from the entity passed in through setT below.
		comments.get(position).setEventid(eventId);
		comments.get(position).setItem(itemType);
		comments.get(position).setPosition(position);
		comments.get(position).setMomentid(momentId);
		comments.get(position).setUid(publisherUid);
		currentUid = comments.get(position).getProperties().getUid();
		toUid = comments.get(position).getProperties().getTo();
		final CommentViewHolder viewHolder;
		// The row view is the CommentTextView itself, and the holder is kept in its tag so
		// recycled rows skip creating a new view.
		if (convertView == null) {
			viewHolder = new CommentViewHolder();
			CommentTextView commentTextView = new CommentTextView(parent.getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			viewHolder.commentView = commentTextView;
			convertView = commentTextView;
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (CommentViewHolder) convertView.getTag();
		}
		
		// New span listeners are created on every bind; both call back into this adapter's
		// showMemberInfo.
		UserRefreshListener uClLisener = new UserRefreshListener();
		CommentRefreshListener coClLisener = new CommentRefreshListener();
		LinkSpan<String> clickSpan = null;
		// A missing nickname entry throws here and the row is returned at once, before any
		// listener, text or styling below is applied.
		try {
			clickSpan = new LinkSpan<String>(properties.get(comments.get(position).getProperties().getUid()).getNickname(), uClLisener,comments.get(position).getProperties().getUid(),eventId);
		} catch (Exception e) { 
		    e.printStackTrace();
		    return convertView; 
		}
		// Each listener comes from the parent's Context when it implements the interface;
		// otherwise that Context is cast to MainActivity, so it must be one of the two or a
		// ClassCastException is thrown.
		if(parent.getContext() instanceof TargetListener)
			viewHolder.commentView.setSelecterCommentTargetListener(((TargetListener)parent.getContext()));
		else
			viewHolder.commentView.setSelecterCommentTargetListener(((MainActivity)parent.getContext()).dynamicFragment);
		if(parent.getContext() instanceof ExitInterceptor)
			viewHolder.commentView.setOnExitinputListener(((ExitInterceptor)parent.getContext()));
		else
			viewHolder.commentView.setOnExitinputListener(((MainActivity)parent.getContext()).dynamicFragment);
		if(parent.getContext() instanceof DeleteListener)
			viewHolder.commentView.setOnCommentDeleteListener(((DeleteListener)parent.getContext()));
		else{
			viewHolder.commentView.setOnCommentDeleteListener(((MainActivity)parent.getContext()).dynamicFragment);
		}
		viewHolder.commentView.setCopyText(comments.get(position).getProperties().getContent());
		// Marks the row as the logged-in user's own comment by comparing the author uid with
		// MyApp's current user.
		if(comments.get(position).getProperties().getUid().equals(MyApp.getResultUser().getUid())){
			viewHolder.commentView.setOneselfComment(true);
		}else{
			viewHolder.commentView.setOneselfComment(false);
		}
		LinkSpan<String> clickSpanTo = null;
		try{
			// A non-null target makes this a reply: the author span and a target span are passed
			// together, in that order, to SpanBuilder.linkedText.
			if(comments.get(position).getProperties().getTo()!=null){
				clickSpanTo = new LinkSpan<String>(properties.get(comments.get(position).getProperties()
						.getTo()).getNickname(), coClLisener,comments.get(position).getProperties().getTo(),eventId);
				viewHolder.commentView.setText(SpanBuilder.linkedText(comments.get(position).getProperties().getContent(),
						new LinkSpan[]{clickSpan,clickSpanTo}));
			}else{
				viewHolder.commentView.setText(SpanBuilder.linkedText(comments.get(position).getProperties().getContent(),
						new LinkSpan[]{clickSpan}));
			}
			viewHolder.commentView.setT(comments.get(position));
			viewHolder.commentView.setFocusable(true);
			viewHolder.commentView.setClickable(true);
			viewHolder.commentView.setTextColor(parent.getResources().getColor(R.color.upload_grey));
			viewHolder.commentView.setMovementMethod(LinkTouchMovementMethod.getInstance());
			viewHolder.commentView.setBackgroundResource(R.drawable.commenttextview);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * The popup and its child views are built once on first use and reused after that. For the
	 * logged-in user's own uid it is filled at once from MyApp; for any other uid it opens empty
	 * and is filled when requestUserProfile answers.
	 */
	@SuppressLint("InflateParams")
	public void showMemberInfo(String uid,View view,String eventId){
		if(memberInfoPopup==null){
			LayoutInflater inflater = LayoutInflater.from(context);
			View membearView = inflater.inflate(R.layout.activity_scene_list_member_info,null);
			// A tap on the popup's root view closes it; the noclick view registered below takes
			// its own taps so they do not close it.
			membearView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					memberInfoPopup.dismiss();
				}
			});
			memberInfoPopup = new PopupWindow(membearView,MyApp.s_w, MyApp.s_h);
			infoLayout = (LinearLayout) membearView.findViewById(R.id.showinfo);
			memberHeader = (ImageView) membearView.findViewById(R.id.membearheader);
			memberName = (TextView) membearView.findViewById(R.id.membearname);
			memberId = (TextView) membearView.findViewById(R.id.membearid);
			memberText = (TextView) membearView.findViewById(R.id.membeartext);
			membearView.findViewById(R.id.noclick).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// swallows clicks so the popup is not dismissed
				}
			});
		}
		// Translucent black backdrop: alpha 0x99 over RGB zero.
		infoLayout.setBackgroundColor(0x99000000);
		memberName.setBackgroundColor(context.getResources().getColor(R.color.black));
		memberText.setBackgroundColor(context.getResources().getColor(R.color.black));
		memberInfoPopup.showAtLocation(view.getRootView(),Gravity.TOP, 0, 0);
		if(uid.equals(MyApp.getResultUser().getUid())){
			Glide.with(context).load(CutImagePath.get400ImagePath(MyApp.getResultUser().getAvatar())).placeholder(R.mipmap.defalt_header).into(memberHeader);
			// The name line is nickname, a full-width comma, then one of two gender labels, the
			// first when gender equals "1", with emoji spans drawn at 12 dp.
			memberName.setText(EmojiSpanner.addEmojiSpansWithSize(context,new SpannableString(MyApp.getResultUser().getNickname()+"，"+(MyApp.getResultUser().getGender().equals("1")?"男":"女")),DimensionUtil.dpToPx(12),DimensionUtil.dpToPx(12)));
			memberId.setText("us."+MyApp.getResultUser().getUid());
			memberText.setText("");
		}else{
			requestUserProfile(uid,eventId);
		}
	}
	
	/******获取他人资料************/
	public void requestUserProfile(String uid ,String eventId) {
		Map<String,String> params = new HashMap<String,String>();
		params.put("HLLogin_uid",MyApp.getResultUser().getUid());
		params.put("uid",uid);
		params.put("event_id",eventId);
		params.put("device_id",ApiUrls.getImei());
		params.put("platform", "1");
		OkHttpClientManager.postAsyn(context,ApiUrls.getProfileUrl(),
				params, new ResultCallback<BaseResult<GetUserProfileResult>>() {
					@Override
					public void onResponse(BaseResult<GetUserProfileResult> response) {
						showUserProfile(response);
					}
					@Override
					public void onAfter() {
						super.onAfter();
					}
					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}
					@Override
					public void onError(Request r, Exception e) {
						if(memberInfoPopup!=null && memberInfoPopup.isShowing()){
							memberInfoPopup.dismiss();
						}
					}
		});
	}

	
	/**
	 * The extra text is cleared, then set only when the event has non-empty content.
	 */
	protected void showUserProfile(BaseResult<GetUserProfileResult> user) {
		Glide.with(context).load(CutImagePath.get400ImagePath(user.getResult().getUser().getAvatar())).placeholder(R.mipmap.defalt_header).into(memberHeader);
		memberName.setText(EmojiSpanner.addEmojiSpansWithSize(context,new SpannableString(user.getResult().getUser().getNickname()+"，"+(user.getResult().getUser().getGender().equals("1")?"男":"女")),DimensionUtil.dpToPx(12),DimensionUtil.dpToPx(12)));
		memberId.setText("us."+user.getResult().getUser().getUid());
		memberText.setText("");
		if(user.getResult().getEvent()!=null ){
			if(!TextUtils.isEmpty(user.getResult().getEvent().getContent())){
				memberText.setText(EmojiSpanner.addEmojiSpansWithSize(context,new SpannableString(user.getResult().getEvent().getContent()),DimensionUtil.dpToPx(12),DimensionUtil.dpToPx(12)));
			}
		}
	}
	
	/*个人信息*/
	class UserRefreshListener implements SpanClickListener<String> {
		@Override
		public void onSpanClick(String key,final View v,String eventid) {
			if(inputListener == null || !inputListener.intercept()) {
				showMemberInfo(key,v,eventid);
				// refreshes the list shortly after the popup is shown
				new Thread() {
					public void run() {
						try {
							sleep(100);
							  Message message = new Message();
							  handler.sendMessage(message);      
						  } catch (InterruptedException e) {
							  e.printStackTrace(); 
						  }
					 }

				}.start();
			}
		}
	}
	/**
	 * Attached to the reply target's nickname span; otherwise it behaves exactly like
	 * UserRefreshListener.
	 */
	class CommentRefreshListener implements SpanClickListener<String> {
		@Override
		public void onSpanClick(String key,final View v,String eventid) {
			if(inputListener == null || !inputListener.intercept()) {
				showMemberInfo(key,v,eventid);
			  new Thread() {
				public void run() {
					try {
						sleep(100);
						Message message = new Message();
						handler.sendMessage(message);      
					  } catch (InterruptedException e) {
						  e.printStackTrace(); 
					  }
				 }

			}.start();
			}
		}
	}
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the adapter; any message it gets rebinds the list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			notifyDataSetChanged();
		}
	};

	static class CommentViewHolder {
		public CommentTextView commentView = null;
	}

}
