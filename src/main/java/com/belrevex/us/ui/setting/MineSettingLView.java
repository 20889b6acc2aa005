/*
 * A settings panel inflated from setting_app_pro that shows the signed-in user's nickname with a
 * gender suffix, avatar and app version, and turns taps on its rows into navigation. init links it
 * to MessageDispatcher, then hands the returned handler to ThirdPartyLogin and LoginApi, binds
 * views and listeners in that order, and reads device memory figures on MyApp's executor. Most
 * rows go through openSettingPage, which opens SettingActivity with a fragment key, or
 * LoginMainActivity when nobody is logged in. Logout, cache clearing, sharing and the news page
 * are handled inline in onClick, and the close button reports to the owner's CloseListener.
 */
package com.belrevex.us.ui.setting;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.media.ThirdPartyLogin;
import com.belrevex.us.api.account.LoginApi;
import com.belrevex.us.api.account.MessageDispatcher;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.fragment.FragmentNavigator;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.news.NewsdActivity;
import com.belrevex.us.ui.LoginMainActivity;
import com.belrevex.us.ui.SettingActivity;
import com.belrevex.us.ui.ShareInviteActivity;
import com.belrevex.us.util.AnimUtil;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.Logs.Logger;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.PhoneInfoUtil;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.squareup.okhttp.Request;

public class MineSettingLView extends LinearLayout implements View.OnClickListener,MessageDispatcher.MessageListener {
	TextView friendText,shareFriendText;
	TextView feedbackText, privacyText, logoutText,clearCacheText;
	TextView locationText, versionText, closeBottomText;
	TextView pullNotifyText;
	TextView idText, photoEntryText,settingViewText;
	Activity activity;
	FragmentNavigator viewManager;

	private LinearLayout settingContainer;
	public View rootView;
	public static int defaultRequestCode = 1000;
	public Handler handler;
	public LoginApi userApi;
	ThirdPartyLogin eventRegistry;
	ImageView headImage,qrCodeImage;
	/**
	 * Written by the executor task that init submits, not on the UI thread.
	 */
	String totalMemory;
	String availMemory;
	/**
	 * Set by the owner via setmCloseView; close_bottom taps do nothing while it is null.
	 */
	public CloseListener closeListener;
	private RelativeLayout mineSettingLayout;
	
	public MineSettingLView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.setting_app_pro, this);
		// The cast requires the inflating context to be an Activity; any other context throws
		// ClassCastException.
		init((Activity) context, view);
	}

	public MineSettingLView(Context context, AttributeSet attrs) {
		super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.setting_app_pro, this);
        init((Activity) context, view);
	}

	public void init(Activity act, View rootView) {
		activity = act;
		viewManager = FragmentNavigator.getInstance();
        eventRegistry = ThirdPartyLogin.create(act);
		// The handler returned here is the one passed to ThirdPartyLogin and LoginApi, so all
		// three share it.
		handler = MessageDispatcher.getInstance(act).attachListener(this);
		eventRegistry = ThirdPartyLogin.create(act);
		eventRegistry.setHandler(handler);
		userApi = LoginApi.getInstance(handler, act);
		// initViews must run first because bindClickListeners dereferences every field it assigns.
		initViews(rootView);
		bindClickListeners();
		// Memory is sampled off the UI thread; the logElapsed calls with 0 and 1 bracket the two
		// reads for timing.
		MyApp.getExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				DateTimeUtils.logElapsed(0, "TotalMemoryPhone");
				totalMemory = PhoneInfoUtil.getTotalMemoryText(getContext());
				availMemory = PhoneInfoUtil.getAvailMemoryText(getContext());
				DateTimeUtils.logElapsed(1, "TotalMemoryPhone");
				Logger.log("TotalMemoryPhone-------------" + totalMemory + "-------AvailMemoryPhone----"+availMemory);
			}
		});
	}

	public void initViews(View rootView) {
		headImage = (ImageView) rootView.findViewById(R.id.user_head_pic);
		qrCodeImage = (ImageView) rootView.findViewById(R.id.er_wenma);
		locationText = (TextView) rootView.findViewById(R.id.user_location);
		idText = (TextView) rootView.findViewById(R.id.user_id);
		friendText = (TextView) rootView.findViewById(R.id.my_friend);
		pullNotifyText = (TextView) rootView.findViewById(R.id.pull_notify);
		feedbackText = (TextView) rootView.findViewById(R.id.sug_feedback);
		privacyText = (TextView) rootView.findViewById(R.id.user_pravicy);
		shareFriendText = (TextView) rootView.findViewById(R.id.share_app_friend);
		clearCacheText = (TextView) rootView.findViewById(R.id.clear_app_cache);
		photoEntryText = (TextView) rootView.findViewById(R.id.my_photo);
		logoutText = (TextView) rootView.findViewById(R.id.login_out);
		versionText = (TextView) rootView.findViewById(R.id.versoin_code);
		closeBottomText = (TextView) rootView.findViewById(R.id.close_bottom);
		mineSettingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mine_setting);
		settingContainer = (LinearLayout) rootView.findViewById(R.id.ll_setting);
		settingViewText = (TextView) rootView.findViewById(R.id.setting_view);
		// Without a logged-in user the fields keep the layout's own text until the view becomes
		// visible again.
		if (MyApp.getResultUser() != null) {
			updateUserInfo();
		}
		
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Refreshes each time the panel becomes visible, so changes to the cached user appear when
		// it is shown again.
		if(visibility == View.VISIBLE){
			updateUserInfo();
		}
	}

	public void updateUserInfo() {
		if (MyApp.getResultUser() != null) {
			if (MyApp.getResultUser() != null) {
				idText.setText("ID "+MyApp.getResultUser().getUid());
			} else {
				idText.setText(" ID ");
			}
			// The ID text is filled in but kept hidden.
			idText.setVisibility(View.GONE);
			// Gender "0" gets the female suffix; any other value, null included, gets the male
			// one, since "0".equals(null) is false.
			if(!"0".equals(MyApp.getResultUser().getGender())) {
				locationText.setText(SystemUtil.buildEmojiText(activity, MyApp.getResultUser().getNickname()+",男"));
			}else {
				locationText.setText(SystemUtil.buildEmojiText(activity, MyApp.getResultUser().getNickname()+",女"));
			}
			LogUtil2.logLong("tag","个人头像："+ MyApp.getResultUser().getAvatar());
			// Glide shows a 30% thumbnail first and falls back to the default header while loading
			// or on error.
			Glide.with(activity)
					.load(MyApp.getResultUser().getAvatar())
					.thumbnail(0.3f)
					.error(R.mipmap.defalt_header)
					.placeholder(R.mipmap.defalt_header).into(headImage);
			versionText.setText("v"+ ApiUrls.getVersionName());
		}
	}

	public void bindClickListeners() {
		headImage.setOnClickListener(this);
		qrCodeImage.setOnClickListener(this);
		locationText.setOnClickListener(this);
		idText.setOnClickListener(this);
		friendText.setOnClickListener(this);
		pullNotifyText.setOnClickListener(this);
		feedbackText.setOnClickListener(this);
		privacyText.setOnClickListener(this);
		photoEntryText.setOnClickListener(this);
		logoutText.setOnClickListener(this);
		versionText.setOnClickListener(this);
		closeBottomText.setOnClickListener(this);
		shareFriendText.setOnClickListener(this);
		clearCacheText.setOnClickListener(this);
		// The panel itself is a click target, so taps on its background also reach onClick and
		// fall through to default.
		this.setOnClickListener(this);
		settingViewText.setOnClickListener(this);
	}

	@Override
	public void onMessage(Message msg) {
	}

	public CloseListener getmCloseView() {
		return closeListener;
	}

	public void setmCloseView(CloseListener closeListener) {
		this.closeListener = closeListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_view:
			viewManager.popBackStack();
			break;
		case R.id.close_bottom:
			if (closeListener != null)
				closeListener.onClose(this);
			break;
		case R.id.user_head_pic:
			//跳转到个人信息设置
			openSettingPage("US_USER_INFO");
			break;
		case R.id.my_photo:
			// Refreshes the main activity's comment badge when it exists, then opens the news page
			// either way.
			if(MyApp.Instance() != null && MyApp.Instance().acMain != null) {
				MyApp.Instance().acMain.refreshCommentBadge();
			}
			Intent intent = new Intent(getContext(), NewsdActivity.class);
			getContext().startActivity(intent);
			break;
		case R.id.pull_notify:
			openSettingPage("US_SETTING_PULL");
			break;
		case R.id.sug_feedback:
			openSettingPage("US_SETTING_SUGG_FBACK");
			break;
		case R.id.user_pravicy:
			openSettingPage("US_SETTING_PRIVACY");
			break;
		case R.id.login_out:
			// With no logged-in user the tap does nothing.
			if(MyApp.getResultUser() != null) {
				userApi.logout(MyApp.getResultUser().getUid(), new SceneCallback() {
					@Override
					public void onSuccess(Object data) {
						// Clears the saved uid and password and the cached user, opens the login
						// screen and finishes the host activity.
						PreferenceHelper.putString("US_LOGIN_UID", "");
						PreferenceHelper.putString("US_LOGIN_PWD", "");
						MyApp.setResultUser(null);
						Intent intent = new Intent(MineSettingLView.this.activity, LoginMainActivity.class);
						MineSettingLView.this.activity.startActivity(intent);
						MineSettingLView.this.activity.finish();
					}

					@Override
					public void onError(Request request, Exception e) {
						// The failure toast is shown through DateTimeUtils.runDelayed with a zero
						// delay rather than directly from the callback.
						DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
							@Override
							public void execute() {
								ToastUtils.showShortToast("退出登录失败，请稍后重试", activity);
							}
						}, 0);
					}

					@Override
					public void onMessage(Object message) {
					}
				});
			}
			break;
		case R.id.share_app_friend:
			shareInvite();
			break;
		case R.id.clear_app_cache:
			// Clearing runs on the executor; the toast is posted only while the activity exists
			// and is not finishing.
			MyApp.getExecutorService().submit(new Runnable() {
				@Override
				public void run() {
					MyApp.clearAppCache();
					if(activity != null && !activity.isFinishing()) {
						DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
							@Override
							public void execute() {
								ToastUtils.showShortToast("清理缓存完成",activity);
							}
						},0);
					}
				}
			});
			break;
		case R.id.setting_view:
			openSettingPage("US_SETTING_LVIEW");
			break;
		default:
			break;
		}
	}

	private void shareInvite() {
		Intent intent = new Intent(activity, ShareInviteActivity.class);
		intent.putExtra(ShareInviteActivity.SHARE_TYPE_KEY, ShareInviteActivity.appShareType);
		activity.startActivity(intent);
	}

	/**
	 * Every key goes into FRANGMENTKEY; only "US_USER_INFO" also adds TARGETUSERID with the
	 * current uid, so SettingActivity can show the user's own profile.
	 */
	private void openSettingPage(String key) {
		if (MyApp.getResultUser() != null) {
			Intent intent = new Intent(activity, SettingActivity.class);
			if(key.equals("US_USER_INFO")){
				intent.putExtra("TARGETUSERID", MyApp.getResultUser().getUid());
			}
			intent.putExtra("FRANGMENTKEY", key);
			activity.startActivity(intent);
		}else {
			activity.startActivity(new Intent(activity, LoginMainActivity.class));
		}
	}

	/**
	 * Both layouts get the dark repeating background before AnimUtil slides v in the direction
	 * given by close.
	 */
	public void applyCloseBackground(boolean close, View v) {
		mineSettingLayout.setBackgroundResource(R.drawable.repeat_bg_black);
		settingContainer.setBackgroundResource(R.drawable.repeat_bg_black);
		AnimUtil.slideView(close, v);
	}

	private void collapse (){
		// measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight gives the view's natural
		// height.
		this.measure(0, 0);
		int from = 0;
		// The pixel height is scaled as if it were sp: 300 px at a scaled density of 2.0 gives
		// 600.
		int to = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.getMeasuredHeight(), this.getResources().getDisplayMetrics());
		ValueAnimator valueAnimator = ValueAnimator.ofInt(to,from);
		valueAnimator.setDuration(500);
		valueAnimator.setTarget(this);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				Integer value = (Integer) animation.getAnimatedValue();
				// Needs MarginLayoutParams from the parent; other params types throw
				// ClassCastException.
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) MineSettingLView.this.getLayoutParams();
				layoutParams.height = value.intValue();
				MineSettingLView.this.setLayoutParams(layoutParams);
			}
		});
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Once the height reaches 0 the panel is hidden; a cancelled animation leaves it
				// visible at its last height.
				MineSettingLView.this.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		valueAnimator.start();
	}

	/**
	 * Grows from 0 to the same scaled height over 500 ms; with no end listener, visibility is left
	 * as it was.
	 */
	private void expand(){
		this.measure(0, 0);
		int to = 0;
		int from = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.getMeasuredHeight(), this.getResources().getDisplayMetrics());
		ValueAnimator valueAnimator = ValueAnimator.ofInt(to,from);
		valueAnimator.setDuration(500);
		valueAnimator.setTarget(this);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				Integer value = (Integer) animation.getAnimatedValue();
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) MineSettingLView.this.getLayoutParams();
				layoutParams.height = value.intValue();
				MineSettingLView.this.setLayoutParams(layoutParams);
			}
		});
		valueAnimator.start();
	}
	
	/**
	 * Receives the panel itself as v when close_bottom is tapped.
	 */
	public interface CloseListener {
		public void onClose(View v);
	}
}
