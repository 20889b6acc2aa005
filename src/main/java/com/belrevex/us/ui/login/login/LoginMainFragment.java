/*
 * Runs the login entry screen: a WeChat bar, WeChat, QQ and Weibo icons, and a phone-login icon
 * that only some debug builds show. Each click builds a ThirdPartyLogin helper that reports to
 * this fragment through the MessageDispatcher handler, and results come back to onMessage, where
 * msg.arg1 picks the provider step. A known account puts its uid in the static
 * LoginPhoneFragment.uid and opens MainActivity through goToMain. When the server answers with the
 * unrecognised-account marker, the code fetches the provider profile and pushes the registration
 * fragment with it. The loading dialog is dismissed by goToMain, by the error callbacks or in
 * onStop.
 */
package com.belrevex.us.ui.login.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.media.ThirdPartyLogin;
import com.belrevex.us.api.account.MessageDispatcher;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.QQTUserInfoResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.model.login.WxTResult;
import com.belrevex.us.model.login.WxTUserInfoResult;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.util.AnimUtil;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.util.NetworkUtil;
import com.sina.weibo.sdk.openapi.models.User;
import com.squareup.okhttp.Request;

public class LoginMainFragment extends AbstractLoginFragment implements
		View.OnClickListener {

	private ImageView phoneIcon, wxIcon, qqIcon, weiboIcon;
	private TextView hintText;

	/**
	 * Reset to false at the start of every click and set true only on the two WeChat paths.
	 */
	boolean thirdPartyLogin;

	View inviteView;
	boolean inviteShown;

	ImageView weixinIcon,lineTop,lineBottom;
	LinearLayout weixinLayout;
	TextView weixinText;

	/**
	 * Makes the logged-out notice a one-time check per fragment instance, even if the view is
	 * inflated again.
	 */
	boolean firstCreate = true;
    RelativeLayout newLoginLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		hostActivity = getActivity();

	}

	Activity hostActivity;
	TextView appNameBottom,appName;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_main_view, container, false);
		appNameBottom=(TextView)view.findViewById(R.id.app_name_bottom);
		appName=(TextView)view.findViewById(R.id.app_name);
		inviteView = view.findViewById(R.id.invite_ususer_view);
		// Starts hidden; setInviteMode switches it together with the two app-name labels, so only
		// one label shows at a time.
		inviteView.setVisibility(View.GONE);
		return view;

	}


	/**
	 * Invite mode shows the invite view and the bottom app name and hides the top one; normal mode
	 * does the reverse.
	 */
	private void setInviteMode(boolean inviteMode) {	
		if(inviteMode){
			inviteView.setVisibility(View.VISIBLE);
			appName.setVisibility(View.GONE);
			appNameBottom.setVisibility(View.VISIBLE);
		}else{
			appName.setVisibility(View.VISIBLE);
			appNameBottom.setVisibility(View.GONE);
			inviteView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		if (firstCreate) {
			firstCreate = false;

			// The flag is cleared only when the dialog is dismissed, so a new instance of this
			// fragment shows the notice again until the user closes it.
			if (MyApp.UserLogOutByOther) {
				CusDialogView.showDialog(activity, "", "当前账号已在其他设备登录", "", "确定",
						new CusDialogView.DialogCallback() {

							@Override
							public void initDialog(CusDialogView dialog) {
								// Outside taps can't close it, so dismissal, and with it the flag
								// reset, goes through the button.
								dialog.setCanceledOnTouchOutside(false);
								dialog.setContentGravity(Gravity.CENTER);
							}

							@Override
							public void addDialogListener(View dialogView) {
								CusDialogView
										.setDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(
													DialogInterface dialog) {
												MyApp.UserLogOutByOther = false;
											}
										});
							}

						}, null);
			}

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initViews(View view) {
		phoneIcon = (ImageView) view.findViewById(R.id.login_phone);
		wxIcon = (ImageView) view.findViewById(R.id.login_twx);
		qqIcon = (ImageView) view.findViewById(R.id.login_tqq);
		weiboIcon = (ImageView) view.findViewById(R.id.login_twb);
		
		
		lineTop=(ImageView) view.findViewById(R.id.sel_line_top);
		weixinIcon=(ImageView)view.findViewById(R.id.sel_weixin_ic);
		lineBottom=(ImageView)view.findViewById(R.id.sel_line_bottom);		
		weixinLayout=(LinearLayout)view.findViewById(R.id.login_weixin_ll);
		weixinText=(TextView)view.findViewById(R.id.sel_weixin);
		newLoginLayout=(RelativeLayout)view.findViewById(R.id.login_new);
		
		
		// The phone icon stays only when DEBUG_ONLINE is false and isDebug() is true; every other
		// build hides it and leaves only third-party login.
		if(!MyApp.DEBUG_ONLINE&&MyApp.isDebug()){
			
		}else{
			phoneIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void initListeners() {
		phoneIcon.setOnClickListener(this);
		wxIcon.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		weiboIcon.setOnClickListener(this);
		
		weixinLayout.setVisibility(View.VISIBLE);
		newLoginLayout.setClickable(true);
	
		// Returning false lets the event go on to the click listener set below. DOWN greys the bar
		// and UP or CANCEL restores black, which gives pressed feedback.
		weixinLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:					
					showGrayLine();
					break;	
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					showBlackLine();				
					break;

				default:
					break;
				}
				return false;
			}
		});
			
		weixinLayout.setOnClickListener(this);
	
		
	}
	
	/**
	 * showBlackLine and showGrayLine switch the same four views between the normal and the pressed
	 * look.
	 */
	private void showBlackLine(){
		lineTop.setImageResource(R.mipmap.lg_black_line);
		weixinIcon.setImageResource(R.mipmap.weixin_lg);
		lineBottom.setImageResource(R.mipmap.lg_black_line);
		weixinText.setTextColor(activity.getResources().getColor(R.color.black));
	}
	private void showGrayLine(){
		lineTop.setImageResource(R.mipmap.lg_gray_line);
		weixinIcon.setImageResource(R.mipmap.weixin_g_lg);
		lineBottom.setImageResource(R.mipmap.lg_gray_line);
		weixinText.setTextColor(activity.getResources().getColor(R.color.gray));
	}
	@Override
	public void handleMessage2(Message msg) {

	}

	
	/**
	 * Lets the entrance animation run on the first onResume only. Later resumes just reset the bar
	 * to black, which also clears a grey state left by an interrupted touch.
	 */
	boolean animationPending=true;
	private void playEntranceAnimation(){
		lineTop.setImageResource(R.mipmap.lg_black_line);
		weixinIcon.setImageResource(R.mipmap.weixin_lg);
		lineBottom.setImageResource(R.mipmap.lg_black_line);
		weixinText.setTextColor(activity.getResources().getColor(R.color.black));
		
		if(animationPending){
			animationPending=false;
		AnimUtil.animate(false, lineBottom, 500, 2000);
		AnimUtil.animate(false, weixinIcon, 500, 2000);
		AnimUtil.animate(false, lineTop, 500, 2000);
		AnimUtil.animate(false, weixinText, 500, 2000);
		}
	}
	@Override
	public void onResume() {

		super.onResume();
		playEntranceAnimation();
		
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// A fresh helper is bound to the dispatcher on every click so this attempt's results reach
		// onMessage. onActivityResult uses the helper created here.
		helper = ThirdPartyLogin.create(activity);
		handler = MessageDispatcher.getInstance(activity).attachListener(this);
		helper.setHandler(handler);
		thirdPartyLogin = false;

		switch (v.getId()) {

		case R.id.login_weixin_ll:
			// Only the bar checks connectivity and shows the loading dialog up front. The small
			// WeChat icon starts the login directly and gets its dialog later in onMessage.
			if(NetworkUtil.isConnected(activity)){
				DateTimeUtils.logElapsed(0, "weixin___授权 开始");
				LoadingDialogManager.show("", activity);
				thirdPartyLogin = true;
				helper.loginWechat(null, null);				
			}else{
				ToastUtils.showShortToast("网络不给力", activity);
			}
			break;
		case R.id.login_twx:
			thirdPartyLogin = true;
			helper.loginWechat(null, null);
			break;
		case R.id.login_tqq:
			helper.loginQQ();
			break;
		case R.id.login_twb:
			helper.loginWeibo();
			break;
		case R.id.login_phone:
			fragmentStack.showFragment("login_fragment", true, null);
			break;

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Passes results on to the helper so the provider's authorisation screens can report back.
		helper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStop() {
		// Closes any loading or custom dialog when the screen stops, so none stays up after it.
		LoadingDialogManager.dismiss();
		CusDialogView.dismissDialog();
		super.onStop();
	}

	@Override
	public void onMessage(Message msg) {
		// Only what 100 is handled; inside it, arg1 names which provider step produced msg.obj.
		switch (msg.what) {
		case 100:
			switch (msg.arg1) {

			case ThirdPartyLogin.MSG_QQ_LOGIN:
				BaseResult<UserLoginResult> qqLogin = (BaseResult<UserLoginResult>) msg.obj;
				UserLoginResult qqLoginResult = qqLogin.getResult();
				// getResult() runs before this check. An account the server doesn't know takes the
				// profile-fetch path, whose MSG_QQ_USER_INFO message then opens registration.
				if ("第三方帐号不正确".equals(qqLogin.getH())) {
					helper.fetchQQUserInfo();
					break;
				}
				// The uid goes into LoginPhoneFragment's static field, which the phone login also
				// writes.
				LoginPhoneFragment.uid = qqLoginResult.getUid();
				goToMain();
				break;
			case ThirdPartyLogin.MSG_QQ_USER_INFO:
				QQTUserInfoResult qqtResult = (QQTUserInfoResult) msg.obj;
				Bundle bundle = new Bundle();
				// QQ, Weibo and WeChat profiles use the same key and fragment tag, so the
				// registration screen gets a different object type for each provider.
				bundle.putSerializable("ResponeResult", qqtResult);
				fragmentStack.showFragment("register_profile_fragment", true, bundle);
				break;
			case ThirdPartyLogin.MSG_WEIBO_LOGIN:
				BaseResult<UserLoginResult> weiboLogin = (BaseResult<UserLoginResult>) msg.obj;
				UserLoginResult weiboLoginResult = weiboLogin.getResult();
				if ("第三方帐号不正确".equals(weiboLogin.getH())) {
					helper.fetchWeiboUserInfo();
					break;
				}
				LoginPhoneFragment.uid = weiboLoginResult.getUid();
				goToMain();
				break;
			case ThirdPartyLogin.MSG_WEIBO_USER_INFO:
				User weiboUser = (User) msg.obj;
				Bundle bundle2 =new Bundle();
				bundle2.putSerializable("ResponeResult", weiboUser);
				fragmentStack.showFragment("register_profile_fragment", true, bundle2);
				break;
			// The WeChat result is keyed by the view id R.id.login_twx, not by a ThirdPartyLogin
			// constant. msg.obj holds a WxTResult. The login uses its unionid and token, and the
			// profile fetch uses its openid and the same token.
			case R.id.login_twx:// 微信	
				final WxTResult wxResult=(WxTResult)msg.obj;
				if(null!=activity&&!activity.isFinishing()){
					// The icon path reaches this point without a dialog, so one is shown here
					// unless the activity is finishing.
					LoadingDialogManager.show("", activity);
				}

				DateTimeUtils.logElapsed(1, "weixin___获取 微信openid 结束  第三方登陆 开始");
				loginManager.loginWithSecret(wxResult.getUnionid(), wxResult.getAccess_token(), "3", false,
						new SceneCallback() {

							@Override
							public void onSuccess(Object obj) {
								BaseResult<UserLoginResult> r = (BaseResult<UserLoginResult>) obj;
								DateTimeUtils.logElapsed(2, "weixin___第三方登陆—— 完成");
								UserLoginResult result = r.getResult();
								if ("第三方帐号不正确".equals(r.getH())) {
									
									loginManager.fetchWechatUserInfo(wxResult.getOpenid(), wxResult.getAccess_token(),
											new SceneCallback() {
										@Override
										public void onSuccess(Object obj) {

											WxTUserInfoResult r = (WxTUserInfoResult) obj;
											// The WeChat access token is copied onto the profile
											// so the registration screen receives it with the
											// rest.
											r.setAccess_token(wxResult.getAccess_token());
											Bundle bundle = new Bundle();
											bundle.putSerializable("ResponeResult", r);
											fragmentStack.showFragment(
													"register_profile_fragment",
													true, bundle);
										}

										@Override
										public void onError(Request response,
												Exception exception) {
											// Network errors close the dialog and show a generic
											// toast. The outer onMessage also shows the server's
											// own text.
											LoadingDialogManager.dismiss();
											ToastUtils.showShortToast("网络返回不给力", activity);
										}

										@Override
										public void onMessage(Object obj) {
											LoadingDialogManager.dismiss();
										}


									});
								} else {
									
																		
									LoginPhoneFragment.uid = result.getUid();
	
									goToMain();
								}
							}

							@Override
							public void onError(Request response,
									Exception exception) {

								LoadingDialogManager.dismiss();
								ToastUtils.showShortToast("网络返回不给力", activity);
							}

							@Override
							public void onMessage(Object obj) {
								LoadingDialogManager.dismiss();
								ToastUtils.showShortToast(obj+"", activity);
							}
						});

				break;

			default:
				break;
			}
			break;

		}
	}

	/**
	 * Opens MainActivity and finishes the host so Back doesn't return to login. When activity is
	 * null, only the elapsed-time log runs.
	 */
	private void goToMain() {
		if (null != activity) {
			LoadingDialogManager.dismiss();
			Intent localIntent = new Intent(activity, MainActivity.class);
			activity.startActivity(localIntent);
			activity.finish();
		}
		DateTimeUtils.logElapsed(0, "jdoe");
	}
	
	
}
