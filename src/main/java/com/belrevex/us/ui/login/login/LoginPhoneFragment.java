/*
 * Logs in with a phone number and password, and links to registration, password reset and a
 * share-menu test. The static phoneNumber follows the phone field on each edit and is cleared in
 * initViews and onDestroy. The static uid gets the logged-in id and is also written by
 * LoginMainFragment. On a "true" result the code saves the number and a hashed password in
 * preferences, opens MainActivity and finishes the host. Server messages are shown in
 * verifyMsgText.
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
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.util.InputValidator;
import com.belrevex.us.util.Md5Util;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Request;

public class LoginPhoneFragment extends AbstractLoginFragment implements
		View.OnClickListener {

	/**
	 * Public and static, so it keeps the last typed number beyond this instance until initViews or
	 * onDestroy clears it.
	 */
	public static String phoneNumber;

	EditText phoneEdit, pwdEdit;
	TextView forgetPwdText, registerText, verifyMsgText;
	TextView testShareText;
	ImageView phoneVerifyIcon, pwdVerifyIcon;
	ImageView nextButton;

	public static String uid;
	
	public LoginPhoneFragment() {
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_phone_view, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void initViews(View view) {
		nextButton = (ImageView) view.findViewById(R.id.go_next);
		phoneVerifyIcon = (ImageView) view.findViewById(R.id.phone_vimage);
		pwdVerifyIcon = (ImageView) view.findViewById(R.id.pwd_vimage);
		phoneVerifyIcon.setVisibility(View.GONE);
		phoneEdit = (EditText) view.findViewById(R.id.phone_et);

		pwdEdit = (EditText) view.findViewById(R.id.user_pwd);
		verifyMsgText = (TextView) view.findViewById(R.id.verify_msg_txt);
		
		testShareText=(TextView)view.findViewById(R.id.test_share_next);

		// INVISIBLE keeps the message's space, so the layout doesn't shift when a message appears.
		verifyMsgText.setVisibility(View.INVISIBLE);

		registerText = (TextView) view.findViewById(R.id.register_user);
		forgetPwdText = (TextView) view.findViewById(R.id.forget_pwd);
		// Cleared here so a number left by an earlier instance doesn't carry over.
		phoneNumber = null;
		if (null != titleView) {
			titleView.setText("手机登录");
		}
	}

	@Override
	public void initListeners() {
		nextButton.setOnClickListener(this);
		forgetPwdText.setOnClickListener(this);
		registerText.setOnClickListener(this);
		testShareText.setOnClickListener(this);

		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				phoneNumber = phoneEdit.getText().toString();
			}

		});

		pwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	@Override
	public void handleMessage2(Message msg) {
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.go_next:
			final String userName = phoneEdit.getText().toString();
			final String pwd = pwdEdit.getText().toString();

			// loginWithSecret runs only when validateLoginInputs returns false; verifyMsgText is
			// passed to it along with the raw inputs.
			if (!InputValidator.validateLoginInputs(verifyMsgText, userName,
					pwd, "nlll")) {
				loginManager.loginWithSecret(userName, pwd, "0", false,
						new SceneCallback() {
							@Override
							public void onSuccess(Object obj) {
								// The reply can arrive after the host has closed, so views and
								// navigation are touched only while it is alive.
								if (null != activity && !activity.isFinishing()) {
									// Both check icons show on any success callback, before the
									// result is checked.
									phoneVerifyIcon
											.setVisibility(View.VISIBLE);
									pwdVerifyIcon
											.setVisibility(View.VISIBLE);
									
									BaseResult<UserLoginResult> b = (BaseResult<UserLoginResult>) obj;
									UserLoginResult loginResult = b
											.getResult();

									// Only the exact string "true" goes on; any other result
									// leaves the user on this screen.
									if ("true".equals(loginResult.getResult())) {
										PreferenceHelper.putString(
												"US_LOGIN_UID", userName);
										// MD5 is applied twice, md5(md5(pwd)), so the preference
										// holds only that digest and never the typed text.
										PreferenceHelper.putString(
												"US_LOGIN_PWD",
												Md5Util.md5(Md5Util.md5(pwd)));
										
										uid = loginResult
												.getUid();
										Intent localIntent = new Intent(
												activity, MainActivity.class);
										startActivity(localIntent);
										fragmentStack=null;
										activity.finish();

									}
								}
							}

							@Override
							public void onError(Request response,
									Exception exception) {
								
							}

							@Override
							public void onMessage(Object obj) {

								// Server messages appear in the same text view that the input
								// check uses.
								verifyMsgText.setVisibility(View.VISIBLE);
								verifyMsgText.setText(obj.toString());
							}
						});
			}

			break;

			case R.id.test_share_next:
				// The share menu reads "strings": image, title, description, url, link.
				Bundle shareBundle = new Bundle();
				shareBundle.putStringArray("strings", new String[] {
						"http://img5.imgtn.bdimg.com/it/u=3006460200,2315113593&fm=21&gp=0.jpg",
						"Us.因为有你，便成了我们 ", "可以和亲密的人一起记录的APP",
						"http://share.example", "http://share.example" });
				fragmentStack.showFragment(
					 "US_SHARE_FRAGMENT_TAG",
					 true, shareBundle);
				 break;
		case R.id.register_user:

			fragmentStack.showFragment(
					"register_telphone_fragment", true, null);
			break;
		case R.id.forget_pwd:

			Bundle bundle = new Bundle();
			// Passes ViewType 1 to the forgot-password fragment through its bundle.
			bundle.putInt("ViewType", 1);
			fragmentStack.showFragment(
					"FORGER_PASSWORD_FRAGMENT", true, bundle);

			break;

		default:
			break;
		}
	}

	@Override
	public void onMessage(Message msg) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		phoneNumber = null;
		// Asks OkHttpClientManager to cancel requests tagged with this fragment, after the shared
		// number is cleared.
		OkHttpClientManager.cancelTag(this);
	}

}
