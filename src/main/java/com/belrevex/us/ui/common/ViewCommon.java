/*
 * Shows a full-screen popup anchored to the top with one member's avatar, name with gender, and
 * latest content. The popup and its child views are built on the first showMemberInfo call and
 * then reused, so later calls only swap the dismiss listener, reshow and refill. The current
 * user's card is filled from user data held in MyApp. Any other uid goes through loadUserProfile,
 * whose asynchronous callback writes into the same cached views.
 */
package com.belrevex.us.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.http.HttpInterface;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.setting.GetUserProfileResult;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

//公共view
public class ViewCommon {
	/**
	 * Created lazily and kept for the life of this object; the view fields below hold nothing
	 * until it exists.
	 */
	private PopupWindow popupWindow;
	private ImageView headerImage;
	private TextView nameText, infoText, contentText;// 用户名，用户性别，用户内容
	public Context context;

	public ViewCommon(Context context) {
		this.context = context;
	}
	
	/**
	 * 上方通知视图
	 * 
	 * @param uid
	 *            要显示的用户id
	 * @param view
	 *            用来取得根视图
	 * @param onDismissListener
	 *            弹窗关闭时的回调
	 */
	@SuppressLint("InflateParams")
	public void showMemberInfo(String uid,View view,PopupWindow.OnDismissListener onDismissListener) {

		if (popupWindow == null) {
			// 利用layoutInflater获得View
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View popUpwindow = layoutInflater.inflate(
					R.layout.activity_scene_list_member_info, null);

			// 处理弹窗点击事件
			popUpwindow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 关闭窗口
					popupWindow.dismiss();
				}
			});
			popUpwindow.setBackgroundColor(context.getResources().getColor(R.color.transparent));

			// 创建一个PopupWindow
			popupWindow = new PopupWindow(popUpwindow, MyApp.s_w, MyApp.s_h);
			// The full-screen size from MyApp and a transparent background make the whole screen
			// outside the content block act as the tap-to-close area.
			ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
			popupWindow.setBackgroundDrawable(colorDrawable);

			headerImage = (ImageView) popUpwindow.findViewById(R.id.membearheader);
			nameText = (TextView) popUpwindow.findViewById(R.id.membearname);
			contentText = (TextView) popUpwindow.findViewById(R.id.membeartext);
			// 拦截内容区域的点击，避免关闭弹窗
			popUpwindow.findViewById(R.id.noclick).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			
		}
		// Replaced on every call, so only the listener passed most recently is kept.
		popupWindow.setOnDismissListener(onDismissListener);
		// 设置好位置之后显示
		popupWindow.showAtLocation(view.getRootView(),
				Gravity.TOP, 0, 0);

		if (uid.equals(MyApp.getResultUser().getUid())) {
			// 自己
			Glide.with(context)
			.load(CutImagePath.get400ImagePath(MyApp.getResultUser().getAvatar())).placeholder(R.mipmap.defalt_header)
			.into(headerImage);
			// Gender code "1" shows 男 and any other value shows 女, e.g. a nickname plus "，男"; the
			// content line is blanked for oneself.
			nameText.setText(MyApp.getResultUser().getNickname() + "，" + (MyApp.getResultUser().getGender().equals("1")?"男":"女"));
			contentText.setText("");
		} else {
			// 别人
			headerImage.setImageResource(R.mipmap.defalt_headerpng);
			// The default avatar set just above stays visible until this request returns.
			loadUserProfile(uid);
		}
		
	}

	/**
	 * Posts the viewer's uid and session key, the target uid, the device id and platform "1"
	 * asynchronously. The callback writes into views created by showMemberInfo, so showMemberInfo
	 * must have run at least once before this is called.
	 */
	public void loadUserProfile(String uid) {
		Map<String, String> jsonData = new HashMap<String, String>();
		jsonData.put("login_uid", MyApp.getResultUser().getUid());
		jsonData.put("session_key", MyApp.getResultUser().getSession_key());
		jsonData.put("uid", uid);
		jsonData.put("device_id", HttpInterface.getImei());
		jsonData.put("platform", "1");

		// 用OkHttpClientManager来实现
		OkHttpClientManager.postAsyn(context, HttpInterface.getProfileUrl(), jsonData,
				new OkHttpClientManager.ResultCallback<BaseResult<GetUserProfileResult>>() {
					@Override
					public void onResponse(BaseResult<GetUserProfileResult> response) {
						showUserProfile(response);
					}

					@Override
					public void onError(Request request, Exception e) {
						// On failure the popup keeps the default avatar and whatever name and
						// content it last showed.
						ToastUtils.showShortResToast(R.string.network_no_good,
								context);
					}

					public void showUserProfile(BaseResult<GetUserProfileResult> result) {

						Glide.with(context)
						.load(CutImagePath.get400ImagePath(result
								.getResult().getUser().getAvatar())).placeholder(R.mipmap.defalt_header)
						.into(headerImage);
						
						// Uses the same name-and-gender format as the self case, with the content
						// line taken from the returned event.
						nameText.setText(result.getResult().getUser().getNickname() + "，" + (result.getResult().getUser().getGender().equals("1")?"男":"女"));
						contentText.setText(result.getResult().getEvent().getContent());
						
					}
				});
	}


}
