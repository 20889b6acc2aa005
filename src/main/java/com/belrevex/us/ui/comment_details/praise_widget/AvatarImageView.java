/*
 * Shows a 32dp avatar for one liker and, when it is tapped, a window-sized popup with that user's
 * avatar, nickname with gender label, "us."-prefixed id and event text. bind sets the image from a
 * uid-to-Properties map and turns on clicks only for users found there. onClick passes through an
 * optional exit interceptor to showMemberInfo, which builds the popup once and then fills it. For
 * the logged-in user held by MyApp the data is local. For anyone else, loadUserInfo sends an
 * asynchronous profile request whose callback writes into the same cached popup views.
 */
package com.belrevex.us.ui.comment_details.praise_widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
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
import com.belrevex.us.ui.comment_details.comment_widget.CommentTextView;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.belrevex.util.emoji.EmojiSpanner;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 头像
 */
public class AvatarImageView extends ImageView implements View.OnClickListener {

	/**
	 * Stored on each bind. Only the uid is read from it afterward.
	 */
	private CommentListData.LikeEntity likeEntity;
	private String uid;

	private String eventId;
	private Context context;
	private CommentTextView.ExitInterceptor exitListener;
	private PopupWindow popupWindow;

	private LinearLayout infoLayout;
	private ImageView headerView;
	private TextView nameView;
	private TextView idView;
	private TextView contentView;

	/**
	 * Only this constructor records the context and event id that bind, showMemberInfo and
	 * loadUserInfo use. Views built through the attribute constructors leave both null.
	 */
	public AvatarImageView(Context context, String eventId) {
		super(context);
		this.context = context;
		this.eventId = eventId;
		// AbsListView.LayoutParams lets the view sit directly as an item of a list or grid adapter
		// view.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParamsHelper.dpToPxExact(32), LayoutParamsHelper.dpToPxExact(32)));
		setScaleType(ScaleType.FIT_XY);
	}

	/**
	 * Requires likeEntity.getProperties() to be non-null. The avatar loads and the click listener
	 * is attached only when uid is non-empty and found in userInfoMap. Otherwise the view shows
	 * the default avatar and has no click listener.
	 */
	public void bind(CommentListData.LikeEntity likeEntity, Map<String, Properties> userInfoMap) {
		this.likeEntity = likeEntity;
		this.uid = likeEntity.getProperties().getUid();
		if (!StringUtil.isEmpty(uid) && userInfoMap != null
				&& userInfoMap.get(uid) != null) {
			Glide.with(context)
					.load(CutImagePath.get400ImagePath(userInfoMap.get(uid)
							.getAvatar())).placeholder(R.mipmap.defalt_header)
					.error(R.mipmap.defalt_header).into(this);
			setOnClickListener(this);
		} else {
			Glide.with(context).load(R.mipmap.defalt_header).into(this);
			// Clearing the listener matters when a view is bound again for another entry. Without
			// it, a user missing from the map would still open the popup.
			setOnClickListener(null);
		}
	}

	public AvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setOnExitinputListener(CommentTextView.ExitInterceptor exitListener) {
		this.exitListener = exitListener;
	}

	@Override
	public void onClick(View v) {
		// The interceptor gets the first chance. When intercept() returns true, the tap is
		// consumed and no popup opens.
		if (this.exitListener != null) {
			if (this.exitListener.intercept()) {
				return;
			} else {
				showMemberInfo(uid, v);
			}
		} else {
			showMemberInfo(uid, v);
		}
	}

	/**
	 * 显示用户信息的弹窗
	 */
    @SuppressLint("InflateParams")
	public void showMemberInfo(String uid, View v) {
		// Nothing is shown while the hosting CommentActivity reports its input as visible.
		if (getContext() instanceof CommentActivity && ((CommentActivity) getContext()).isInputVisible()) return;
		// The popup and its child views are inflated once, on the first click, and cached in
		// fields. Later clicks only refill them.
		if (popupWindow == null) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.activity_scene_list_member_info, null);
			// A tap anywhere on the popup root dismisses it. The noclick area below swallows taps
			// so that they do not reach the root.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			popupWindow = new PopupWindow(view, MyApp.s_w,
					MyApp.s_h);

			infoLayout = (LinearLayout) view.findViewById(R.id.showinfo);
			headerView = (ImageView) view.findViewById(R.id.membearheader);
			nameView = (TextView) view.findViewById(R.id.membearname);
			idView = (TextView) view.findViewById(R.id.membearid);
			contentView = (TextView) view.findViewById(R.id.membeartext);

			// 拦截内容区域的点击，避免关闭弹窗
			view.findViewById(R.id.noclick).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
		}
		// Background colours are set again on every show, not just when the popup is created.
		infoLayout.setBackgroundColor(0x99000000);
		nameView.setBackgroundColor(getResources().getColor(R.color.black));
		contentView.setBackgroundColor(getResources().getColor(R.color.black));

		// The popup is shown before its data is set. For another user, the views keep what the
		// previous show left in them until the profile response arrives.
		popupWindow.showAtLocation(v.getRootView(), Gravity.TOP, 0, 0);
		// The logged-in user's own avatar is filled from the MyApp cache without a network
		// request, and the event text is cleared. A gender of "1" picks the first label; any other
		// value picks the second.
		if (uid.equals(MyApp.getResultUser().getUid())) {
			Glide.with(context)
					.load(CutImagePath.get400ImagePath(MyApp.getResultUser()
							.getAvatar())).placeholder(R.mipmap.defalt_header)
					.error(R.mipmap.defalt_header).into(headerView);

			nameView.setText(EmojiSpanner .addEmojiSpansWithSize(getContext(),
							new SpannableString(MyApp.getResultUser()
									.getNickname()
									+ "，"
									+ (MyApp.getResultUser().getGender()
									.equals("1") ? "男" : "女")),
							DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));

			// The id is the uid with a "us." prefix, so uid 123 shows as "us.123".
			idView.setText("us." + MyApp.getResultUser().getUid());
			contentView.setText("");
		} else {
			loadUserInfo(uid);
		}
	}

	/**
	 * 加载用户信息
	 */
	public void loadUserInfo(String uid) {
		// The request body carries the viewer's uid, the target uid, this view's event id, the
		// device id and platform "1".
		Map<String, String> map = new HashMap<>();
		map.put("login_uid", MyApp.getResultUser().getUid());
		map.put("uid", uid);
		map.put("event_id", eventId);
		map.put("device_id", ApiUrls.getImei());
		map.put("platform", "1");
		// The request is asynchronous. Success fills the cached popup views through
		// bindUserProfile. onBefore and onAfter only defer to the base callback.
		OkHttpClientManager.postAsyn(context,ApiUrls.getProfileUrl(), map,
				new OkHttpClientManager.ResultCallback<BaseResult<GetUserProfileResult>>() {

					@Override
					public void onResponse(BaseResult<GetUserProfileResult> object) {
						bindUserProfile(object);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					// On error the popup is dismissed.
					@Override
					public void onError(Request request, Exception e) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					}

					// Expects the result and its user to be non-null. The event text is cleared
					// when the result carries no event content.
					public void bindUserProfile(
							BaseResult<GetUserProfileResult> getProfileResult) {
						Glide.with(context)
								.load(CutImagePath.get400ImagePath(getProfileResult
										.getResult().getUser().getAvatar()))
								.placeholder(R.mipmap.defalt_header).into(headerView);

						// The name line is the nickname, a full-width comma and the gender label.
						// Emoji are scaled to 12dp.
						nameView.setText(EmojiSpanner .addEmojiSpansWithSize(getContext(),
										new SpannableString(getProfileResult
												.getResult().getUser()
												.getNickname()
												+ "，"
												+ (getProfileResult.getResult()
												.getUser().getGender()
												.equals("1") ? "男" : "女")),
										DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));

						idView.setText("us."
								+ getProfileResult.getResult().getUser()
								.getUid());

						if (getProfileResult.getResult().getEvent() != null
								&& !TextUtils.isEmpty(getProfileResult.getResult()
								.getEvent().getContent()))
							contentView
									.setText(EmojiSpanner .addEmojiSpansWithSize(getContext(),
											new SpannableString(
													getProfileResult
															.getResult()
															.getEvent()
															.getContent()),DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
						else
							contentView.setText("");
					}
				});
	}
}
