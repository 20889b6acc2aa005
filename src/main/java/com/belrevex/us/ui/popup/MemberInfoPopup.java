/*
 * Shows a full-screen popup with a user's avatar, their nickname with gender, and their latest
 * event text. The views are inflated on the first show and reused afterwards. Each show attaches
 * the given dismiss listener and displays the popup at the top of the parent's root view. For the
 * logged-in user the data comes from MyApp's cached user. For anyone else a placeholder is shown,
 * and the profile is then fetched asynchronously and bound when the response arrives. A network
 * error shows a toast and dismisses the popup.
 */
package com.belrevex.us.ui.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.setting.GetUserProfileResult;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.belrevex.util.emoji.EmojiSpanner;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class MemberInfoPopup {
	public Context context;
	/**
	 * Created lazily on the first show and kept for this object's lifetime, so later calls only
	 * refresh the content.
	 */
	private PopupWindow popupWindow;
	private ImageView avatarView;
	private TextView nameView;
	private TextView cityView;
	private TextView eventView ;

	public MemberInfoPopup(Context mcontext) {
		context = mcontext;
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	public  void show(String userid, View parent, PopupWindow.OnDismissListener dismissListener) {
		if (popupWindow == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.activity_scene_list_member_info, null);
			// Tapping the root view or the noclick view dismisses the popup.
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			// Sized to MyApp.s_w by MyApp.s_h, with a fully transparent background drawable.
			popupWindow = new PopupWindow(view, MyApp.s_w, MyApp.s_h);
			ColorDrawable dw = new ColorDrawable(0);
			popupWindow.setBackgroundDrawable(dw);
			avatarView = (ImageView)view.findViewById(R.id.membearheader);
			nameView = (TextView) view.findViewById(R.id.membearname);
			eventView = (TextView) view.findViewById(R.id.membeartext);
			view.findViewById(R.id.noclick).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
		
		// Replaced on every show, so only the latest caller's listener fires.
		popupWindow.setOnDismissListener(dismissListener);

		// Shown before the content is set, so the popup appears at once and its data fills in
		// afterwards.
		popupWindow.showAtLocation(parent.getRootView(), Gravity.TOP, 0, 0);


        // Requires a logged-in user and a non-null userid. A match uses the cached user without a
        // network request.
        if(userid.equals(MyApp.getResultUser().getUid())){
            Glide.with(context).load(CutImagePath.get400ImagePath(MyApp.getResultUser().getAvatar()))
                   .placeholder(R.mipmap.defalt_header).into(avatarView);
            // Gender "1" selects 男 and any other value selects 女. For example, nickname A with
            // gender "1" gives "A，男", with emoji spans sized 12dp.
            nameView.setText(EmojiSpanner.addEmojiSpansWithSize(context, new SpannableString(MyApp.getResultUser().getNickname()+"，"+(MyApp.getResultUser().getGender().equals("1")?"男":"女")), DimensionUtil.dpToPx(12),DimensionUtil.dpToPx(12)));
            // Cleared because no event is fetched for the logged-in user, which would otherwise
            // leave text from an earlier show.
            eventView.setText("");
        }else {
            // The default avatar stays until the profile request returns.
            avatarView.setImageResource(R.mipmap.defalt_headerpng);
            loadUserInfo(userid);
        }
	}
	
	public void loadUserInfo(String uid){
        Map<String, String> params = new HashMap<>();
		// The logged-in uid, session key and device id go with the target uid, and the platform is
		// fixed to "1".
		params.put("login_uid", MyApp.getResultUser().getUid());
		params.put("session_key", MyApp.getResultUser().getSession_key());
		params.put("uid", uid);
		params.put("device_id", ApiUrls.getImei());
		params.put("platform", "1");
		OkHttpClientManager.postAsyn(context, ApiUrls.getProfileUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<GetUserProfileResult>>() {
			@Override
			public void onResponse(BaseResult<GetUserProfileResult> response) {
				bindUserProfile(response);
			}

			@Override
			public void onError(Request request, Exception e) {
				ToastUtils.showShortResToast(R.string.network_no_good, context);
				popupWindow.dismiss();
			}
			// Uses the same nickname and gender format as the logged-in case. Event text is shown
			// only when an event with non-empty content exists. Otherwise it is cleared so that
			// text from a previous user in the reused popup does not remain.
			public void bindUserProfile(BaseResult<GetUserProfileResult> profileResult) {
				Glide.with(context).load(CutImagePath.get400ImagePath(profileResult.getResult().getUser().getAvatar()))
					   .placeholder(R.mipmap.defalt_header).into(avatarView);
                nameView.setText(EmojiSpanner.addEmojiSpansWithSize(context, new SpannableString(profileResult.getResult().getUser().getNickname()+"，"+(profileResult.getResult().getUser().getGender().equals("1")?"男":"女")), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
                if( profileResult.getResult().getEvent()!=null && !TextUtils.isEmpty(profileResult.getResult().getEvent().getContent())) {
                    eventView.setText(EmojiSpanner.addEmojiSpansWithSize(context, new SpannableString(profileResult.getResult().getEvent().getContent()), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
                } else {
                    eventView.setText("");
                }

			}

		});
	}
}
