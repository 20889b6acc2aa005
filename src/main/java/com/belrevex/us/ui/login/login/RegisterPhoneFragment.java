/*
 * Runs the first sign-up step, with a phone number, password and SMS code, plus WeChat, QQ and
 * Weibo buttons. Requesting a code starts a 60-second SmsCodeTimer. onStop saves its remaining
 * time to PreferenceHelper and onResume rebuilds it. go_next validates the inputs, verifies the
 * code with loginManager and opens "register_profile_fragment" with the phone, password and code.
 * Each third-party button first calls prepareThirdPartyLogin, which builds a ThirdPartyLogin
 * helper tied to a MessageDispatcher handler, and results reach onMessage as what 100 with arg1
 * naming the step. A linked account goes straight to MainActivity. The reply "第三方帐号不正确" leads to
 * fetching the platform profile and passing it to the profile step under "ResponeResult".
 */
package com.belrevex.us.ui.login.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.media.ThirdPartyLogin;
import com.belrevex.us.api.account.MessageDispatcher;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.QQTUserInfoResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.model.login.WxTResult;
import com.belrevex.us.model.login.WxTUserInfoResult;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.util.InputValidator;
import com.belrevex.us.util.PhoneInfoUtil;
import com.belrevex.us.util.SmsCodeTimer;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.sina.weibo.sdk.openapi.models.User;
import com.squareup.okhttp.Request;

public class RegisterPhoneFragment extends AbstractLoginFragment implements View.OnClickListener {

	ImageView nextButton;
	ImageView phoneVImage;
	ImageView pwdVImage;
	EditText phoneEdit;
	EditText codeEdit;
	EditText pwdEdit;
	TextView msgText;

	/**
	 * Bundle keys shared with RegisterCompInfoFragment, which reads PWD_KEY and CAPTCHA_KEY, and
	 * reads "USER_PHONE" to tell phone sign-up from third-party sign-up.
	 */
	public static final String PHONE_KEY = "USER_PHONE";
	public static final String PWD_KEY = "USER_PWD";
	public static final String CAPTCHA_KEY = "PHONE_CAPTCHA";
	RelativeLayout bottomLayout;
	ImageView wxLoginButton;
	ImageView qqLoginButton;
	ImageView weiboLoginButton;
	TextView sendCodeText;
	boolean wxLogin;
	/**
	 * Stays true until a code is requested in this instance; onResume restores a countdown only
	 * once it is false.
	 */
	private boolean codeNotSent = true;

	/**
	 * Null whenever no countdown is running here: onStop cancels it and sets it to null, which
	 * lets onResume build a new one.
	 */
	private SmsCodeTimer countDownTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.login_register_reset_phone, container, false);

		nextButton = (ImageView) rootView.findViewById(R.id.go_next);
		phoneVImage = (ImageView) rootView.findViewById(R.id.phone_vimage);
		pwdVImage = (ImageView) rootView.findViewById(R.id.pwd_vimage);
		phoneEdit = (EditText) rootView.findViewById(R.id.phone_et);
		codeEdit = (EditText) rootView.findViewById(R.id.phone_verify_num);
		pwdEdit = (EditText) rootView.findViewById(R.id.user_pwd);
		msgText = (TextView) rootView.findViewById(R.id.verify_msg_txt);
		bottomLayout = (RelativeLayout) rootView.findViewById(R.id.register_reset_bottom_rl);
		wxLoginButton = (ImageView) rootView.findViewById(R.id.login_twx);
		qqLoginButton = (ImageView) rootView.findViewById(R.id.login_tqq);
		weiboLoginButton = (ImageView) rootView.findViewById(R.id.login_twb);
		sendCodeText = (TextView) rootView.findViewById(R.id.verify_send_imagebg);
		msgText.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		bottomLayout.setOnClickListener(this);
		sendCodeText.setOnClickListener(this);
		wxLoginButton.setOnClickListener(this);
		qqLoginButton.setOnClickListener(this);
		weiboLoginButton.setOnClickListener(this);

		phoneVImage.setVisibility(View.GONE);
		pwdVImage.setVisibility(View.GONE);
		msgText.setVisibility(View.INVISIBLE);
		// Prefills the number from the static field on LoginPhoneFragment when one is set.
		if (StringUtil.isNotEmpty(LoginPhoneFragment.phoneNumber)) {
			phoneEdit.setText(LoginPhoneFragment.phoneNumber);
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void initViews(View rootView) {
		if (titleView != null) {
			titleView.setText("注册帐号");
		}
	}

	@Override
	public void initListeners() {

		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				String phone_Str = phoneEdit.getText().toString();
				// The check mark follows PhoneInfoUtil.isValidString on every edit.
				if (PhoneInfoUtil.isValidString(phone_Str)) {
					phoneVImage.setVisibility(View.VISIBLE);
				} else {
					phoneVImage.setVisibility(View.GONE);
				}
			}
		});

		pwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone_pwd = pwdEdit.getText().toString();
				// Password check mark appears at 6 or more characters.
				if (phone_pwd.length() >= 6) {
					getActivity().findViewById(R.id.pwd_vimage).setVisibility(View.VISIBLE);
				} else {
					getActivity().findViewById(R.id.pwd_vimage).setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void handleMessage2(Message msg) {
	}

	@Override
	public void onResume() {
		super.onResume();

		// COUNT_TIME is the getSeconds value saved in onStop (default 60), and CURRENT_TIME is the
		// moment of saving (default now, giving diff 0). Example: stopped with 40 left and resumed
		// 15 s later gives 40*1000 − 15000 = 25000 ms, so the new timer runs 25 s. A saved value
		// of 60 or more restarts the full 60000 ms.
		long time =PreferenceHelper.getLong("COUNT_TIME", 60L);
		long currentTime =PreferenceHelper.getLong("CURRENT_TIME", System.currentTimeMillis());
		long diff = System.currentTimeMillis() - currentTime;
			// Only rebuilds when a code was requested and no timer is already running, so a plain
			// pause and resume keeps the live timer.
			if(!codeNotSent && countDownTimer == null){
				if (time < 60) {
					time = time*1000-diff;
					countDownTimer = new SmsCodeTimer(time,1000,sendCodeText);
				}else
					countDownTimer = new SmsCodeTimer(60000, 1000, sendCodeText);
			countDownTimer.start();
		 }
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saves the seconds left and the stop time for onResume, then cancels the timer so it no
		// longer updates sendCodeText while stopped.
		if(countDownTimer!=null) {
			PreferenceHelper.putLong("CURRENT_TIME",System.currentTimeMillis());
			PreferenceHelper.putLong("COUNT_TIME",countDownTimer.getSeconds());
			countDownTimer.cancel();
			countDownTimer = null;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// helper is created in prepareThirdPartyLogin before any third-party login, and results
		// from the platform screens are forwarded to it.
		helper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// All three fields are read on every click because both go_next and verify_send_imagebg
		// need them.
		String phone = phoneEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();
		String code = codeEdit.getText().toString();
		switch (v.getId()) {
		case R.id.login_twx:
			prepareThirdPartyLogin();
			// Set after prepareThirdPartyLogin because that call resets wxLogin to false; reversing
			// the order would lose the flag.
			wxLogin = true;
			helper.loginWechat(null, null);
			break;
		case R.id.login_tqq:
			prepareThirdPartyLogin();
			helper.loginQQ();
			break;
		case R.id.login_twb:
			prepareThirdPartyLogin();
			helper.loginWeibo();
			break;
		case R.id.go_next:
			// A true result ends the click without any request.
			if (InputValidator.validateRegisterInputs(msgText, phone, pwd, code)) {
				break;
			}
			// On success the phone, password and code go to the profile step under the shared
			// keys. A server message or network error is shown in msgText and the user stays here.
			loginManager.verifyCaptchaCode(phone, "0", code, new SceneCallback() {

				@Override
				public void onMessage(Object message) {
					msgText.setVisibility(View.VISIBLE);
					msgText.setText(message.toString());
				}

				@Override
				public void onSuccess(Object message) {

					getActivity().findViewById(R.id.phone_vimage).setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.pwd_vimage).setVisibility(View.VISIBLE);
					Bundle bundle = new Bundle();
					bundle.putString(PHONE_KEY, phone);
					bundle.putString(PWD_KEY, pwd);
					bundle.putString(CAPTCHA_KEY, code);
					fragmentStack.showFragment("register_profile_fragment", true, bundle);
				}

				@Override
				public void onError(Request request, Exception error) {
					msgText.setVisibility(View.VISIBLE);
					msgText.setText("网络异常，请稍后重试");
				}
			});

			break;
		case R.id.verify_send_imagebg:
			// A true result means the phone field failed and no code is requested.
			if (InputValidator.validatePhoneField(msgText, phone)) {
				break;
			}
			// Cleared before the timer starts so onResume restores the countdown. The 60 s
			// countdown begins at once, whatever checkAccountType returns.
			codeNotSent = false;// 已经点击过获取验证码
			countDownTimer = new SmsCodeTimer(60000, 1000, sendCodeText);
			countDownTimer.start();
			// onSuccess does nothing. onMessage sets the text without changing visibility, so
			// while msgText is still INVISIBLE the text stays hidden. Only onError makes the
			// message line visible.
			loginManager.checkAccountType(phone, "0", new SceneCallback() {
				@Override
				public void onSuccess(Object message) {}

				@Override
				public void onMessage(Object message) {
					msgText.setText(message.toString());
				}

				@Override
				public void onError(Request request, Exception error) {
					msgText.setVisibility(View.VISIBLE);
					msgText.setText("网络异常，验证码未发送");
				}
			});
			break;
		default:
			break;
		}

	}

	/* ------- 第三方平台注册 开始--------- */

	private void prepareThirdPartyLogin() {
		// A new helper and handler are built on every third-party tap, with this fragment as the
		// listener, so results come back to onMessage.
		helper = ThirdPartyLogin.create(activity);
		handler = MessageDispatcher.getInstance(activity).attachListener(this);
		helper.setHandler(handler);
		wxLogin = false;
	}

	@Override
	public void onMessage(Message msg) {
		// Third-party results arrive as what 100, and arg1 tells which step they come from.
		switch (msg.what) {
		case 100:
			switch (msg.arg1) {
			// The reply text "第三方帐号不正确" means no account is linked to this QQ login, so a QQ
			// profile is requested instead of opening MainActivity. Otherwise the uid is stored in
			// LoginPhoneFragment.uid before MainActivity starts.
			case ThirdPartyLogin.MSG_QQ_LOGIN:
				BaseResult baseResult = (BaseResult) msg.obj;
				UserLoginResult userLoginResult = (UserLoginResult) baseResult.getResult();
				if ("第三方帐号不正确".equals(baseResult.getH())) {
					// 用qq请求用户信息
					helper.fetchQQUserInfo();
				} else {
					LoginPhoneFragment.uid = userLoginResult.getUid();
					Intent intent = new Intent(activity, MainActivity.class);
					RegisterPhoneFragment.this.startActivity(intent);
					RegisterPhoneFragment.this.activity.finish();
				}
				break;
			// Same handling as the QQ case, for Weibo.
			case ThirdPartyLogin.MSG_WEIBO_LOGIN:
				baseResult = (BaseResult) msg.obj;
				userLoginResult = (UserLoginResult) baseResult.getResult();
				if ("第三方帐号不正确".equals(baseResult.getH())) {
					// 用微博请求用户信息
					helper.fetchWeiboUserInfo();
				} else {
					LoginPhoneFragment.uid = userLoginResult.getUid();
					Intent intent = new Intent(activity, MainActivity.class);
					RegisterPhoneFragment.this.startActivity(intent);
					RegisterPhoneFragment.this.activity.finish();
				}
				break;
			// The WeChat result arrives with the button id as arg1. Its unionid and access token
			// are sent with type "3", the same code RegisterCompInfoFragment uses for WeChat.
			case R.id.login_twx: {
				final WxTResult wxResult = (WxTResult) msg.obj;
				loginManager.loginWithSecret(wxResult.getUnionid(), wxResult.getAccess_token(), "3", false, new SceneCallback() {
					@Override
					public void onSuccess(Object message) {
						BaseResult baseResult = (BaseResult) message;
						UserLoginResult userLoginResult = (UserLoginResult) baseResult.getResult();
						if ("第三方帐号不正确".equals(baseResult.getH())) {
							// The profile is fetched with the openid. The access token is copied
							// into it because the profile step reads it from getAccess_token.
							loginManager.fetchWechatUserInfo(wxResult.getOpenid(), wxResult.getAccess_token(), new SceneCallback() {
								@Override
								public void onSuccess(Object message) {
									WxTUserInfoResult userInfo = (WxTUserInfoResult) message;
									userInfo.setAccess_token(wxResult.getAccess_token());
									Bundle userBundle = new Bundle();
									userBundle.putSerializable("ResponeResult", userInfo);
									fragmentStack.showFragment("register_profile_fragment", true, userBundle);
								}

								@Override
								public void onMessage(Object message) {
								}

								@Override
								public void onError(Request request, Exception error) {}
							});
						} else {
							LoginPhoneFragment.uid = userLoginResult.getUid();
							Intent intent = new Intent(activity, MainActivity.class);
							RegisterPhoneFragment.this.startActivity(intent);
							RegisterPhoneFragment.this.activity.finish();
						}
					}

					@Override
					public void onMessage(Object message) {
						// Server messages from the WeChat login show as a toast, because this step
						// may not be showing msgText.
						ToastUtils.showShortToast("" + message, activity);
					}

					@Override
					public void onError(Request request, Exception error) {}
				});
				break;
			}
			case ThirdPartyLogin.MSG_WEIBO_USER_INFO:
				// Platform profiles (Weibo here, QQ below) go straight to the profile step,
				// which tells them apart by instanceof.
				User weiboResult = (User) msg.obj;
				Bundle userBundle = new Bundle();
				userBundle.putSerializable("ResponeResult", weiboResult);
				fragmentStack.showFragment("register_profile_fragment", true, userBundle);

				break;
			// The QQ profile is handed over the same way as the Weibo one.
			case ThirdPartyLogin.MSG_QQ_USER_INFO:
				QQTUserInfoResult qqtResult = (QQTUserInfoResult) msg.obj;

				userBundle = new Bundle();
				userBundle.putSerializable("ResponeResult", qqtResult);
				fragmentStack.showFragment("register_profile_fragment", true, userBundle);

				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
