/*
 * Collects the nickname, gender and avatar for the last sign-up step and sends them, with phone or
 * third-party credentials, to loginManager.registerAccount. onViewCreated reads the arguments
 * Bundle. A number under "USER_PHONE" means phone sign-up. Otherwise the Serializable under
 * "ResponeResult" is matched by type (WeChat, Weibo or QQ) to prefill the fields and set userType.
 * The go_next click checks the nickname and gender, then calls registerAccount, and its success
 * posts what 100, which onMessage handles by opening MainActivity. Tapping the avatar replaces
 * avatarUrl with a picked local path and reloads the image through loadAvatar.
 */
package com.belrevex.us.ui.login.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.Glide;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.media.PhotoPicker;
import com.belrevex.us.media.ThirdPartyLogin;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.model.login.QQTUserInfoResult;
import com.belrevex.us.model.login.WxTUserInfoResult;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.webview.WebviewActivity;
import com.belrevex.us.util.AnimUtil;
import com.belrevex.us.util.Logs.DebugLog;
import com.belrevex.us.util.Logs.Logger;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.datapersistence.AccessTokenKeeper;
import com.belrevex.us.widget.ContainsEmojiEditText;
import com.belrevex.us.widget.RoundedCornersTransformation;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.sina.weibo.sdk.openapi.models.User;
import com.squareup.okhttp.Request;

import java.io.Serializable;

public class RegisterCompInfoFragment extends AbstractLoginFragment implements View.OnClickListener {
	ImageView nextButton;
	ImageView avatarImage;
	ContainsEmojiEditText nicknameEdit;
	RadioGroup genderGroup;
	TextView verifyMsgText;
	CusDialogView dialogView;
	/**
	 * Account identifier sent to registerAccount: the phone number, or the platform id (WeChat
	 * unionid, Weibo uid, QQ openid) chosen in onViewCreated.
	 */
	String token = "token";
	/**
	 * Starts equal to genderHint, and onClick treats that equality as "no gender chosen". The
	 * radio listener and onViewCreated replace it with "1" for male or "0" for female.
	 */
	public String gender = "请输入性别";
	public final String genderHint = "请输入性别";
	public final String nicknameHint = "请输入昵称";
	String nickname;
	String captcha;
	ImageView phoneVerifyImage;
	LinearLayout agreementLayout;
	/**
	 * Placeholder until onViewCreated stores a platform avatar or the photo picker stores a local
	 * path; the value is both loaded by Glide and sent to registerAccount.
	 */
	String avatarUrl = "avatarurl";
	String accessToken = "access_token";
	String unionId = "unionid";
	/**
	 * Only used as the log text in handleMessage2.
	 */
	String emptyString = "";

	/**
	 * Account type sent to registerAccount. It stays "0" for phone sign-up, and onViewCreated sets
	 * "1" for QQ, "2" for Weibo and "3" for WeChat.
	 */
	String userType = "0";
	/**
	 * Same codes the radio listener writes in initListeners, so both sources of gender agree.
	 */
	public String maleValue ="1";
	public String femaleValue ="0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.login_register_userinfo, container, false);

		nextButton = (ImageView) rootView.findViewById(R.id.go_next);
		avatarImage = (ImageView) rootView.findViewById(R.id.upload_head);
		nicknameEdit = (ContainsEmojiEditText) rootView.findViewById(R.id.nickname_et);
		phoneVerifyImage = (ImageView) rootView.findViewById(R.id.phone_vimage);
		genderGroup = (RadioGroup) rootView.findViewById(R.id.profile_radio_group);
		verifyMsgText = (TextView) rootView.findViewById(R.id.verify_msg_txt);
		agreementLayout = (LinearLayout) rootView.findViewById(R.id.service_webwa);
		// The message line is hidden until a check fails or the server replies; INVISIBLE keeps
		// its space in the layout.
		verifyMsgText.setVisibility(View.INVISIBLE);
		// Check mark driven by the nickname watcher in initListeners.
		phoneVerifyImage.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only the phone flow puts a number under this key (RegisterPhoneFragment.PHONE_KEY), so
		// an empty token selects the third-party branches below.
		token = arguments.getString("USER_PHONE");
		Serializable result = arguments.getSerializable("ResponeResult");
		if (StringUtil.isEmpty(token)) {
			// Each platform marks male differently: WeChat "1", Weibo "m", QQ "男". Any other
			// value, null included, falls to female, so a third-party user always leaves
			// onViewCreated with a gender and never hits the genderHint check. Example: Weibo
			// gender "f" checks radio_female and sets gender to "0".
			if (result instanceof WxTUserInfoResult) {
				WxTUserInfoResult wxTResult = (WxTUserInfoResult) result;
				token = wxTResult.getUnionid();
				accessToken = wxTResult.getAccess_token();
				unionId = wxTResult.getOpenid();
				wxTResult.getAccess_token();
				gender = wxTResult.getSex();
				if ("1".equals(gender)) {
					genderGroup.check(R.id.radio_male);
					// Assigned directly after check(), so gender holds the code whatever the radio
					// listener does.
					gender=maleValue;
				} else {
					genderGroup.check(R.id.radio_female);
					gender=femaleValue;
				}
				userType = "3";
				avatarUrl = wxTResult.getHeadimgurl();
				nicknameEdit.setText(wxTResult.getNickname());

			} else if (result instanceof User) {
				User weiboResult = (User) result;
				// Weibo credentials come from AccessTokenKeeper, not from the User profile object.
				token = AccessTokenKeeper.getInstance(activity).getUid();
				accessToken = AccessTokenKeeper.getInstance(activity).getAccessToken();
				unionId = AccessTokenKeeper.getInstance(activity).getAccessToken();
				gender = weiboResult.gender;
				if ("m".equals(gender)) {
					genderGroup.check(R.id.radio_male);
					gender=maleValue;
				} else {
					genderGroup.check(R.id.radio_female);
					gender=femaleValue;
				}
				userType = "2";
				avatarUrl = weiboResult.avatar_hd;
				nicknameEdit.setText(weiboResult.name);
			} else if (result instanceof QQTUserInfoResult) {
				QQTUserInfoResult qqtResult = (QQTUserInfoResult) result;
				// QQ credentials are read from static fields of ThirdPartyLogin, not from the
				// profile result.
				token = ThirdPartyLogin.qqOpenId;
				accessToken = ThirdPartyLogin.qqAccessToken;
				unionId = ThirdPartyLogin.qqAccessToken;
				gender = qqtResult.getGender();
				if ("男".equals(gender)) {
					genderGroup.check(R.id.radio_male);
					gender=maleValue;
				} else {
					genderGroup.check(R.id.radio_female);
					gender=femaleValue;
				}
				userType = "1";
				avatarUrl = qqtResult.getFigureurl_qq_2();
				nicknameEdit.setText(qqtResult.getNickname());
			}
		}
		// Runs on every path. In phone sign-up avatarUrl still holds its initial value, and Glide
		// shows the default header set as placeholder and error image.
		loadAvatar();
	}

	@Override
	public void initViews(View rootView) {
		if (titleView != null) {
			titleView.setText("完善资料");
		}
	}

	@Override
	public void initListeners() {
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Codes match maleValue and femaleValue.
				switch (checkedId) {
				case R.id.radio_male:
					gender = "1";
					break;
				case R.id.radio_female:
					gender = "0";
					break;
				default:
					break;
				}
			}
		});
		nextButton.setOnClickListener(this);
		avatarImage.setOnClickListener(this);

		nicknameEdit.setTextWatcher(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String nicknameTxt = nicknameEdit.getText().toString();
				// The check mark shows for 1 to 9 characters. onClick accepts up to 20, so a 10 to
				// 20 character nickname hides the mark but still passes.
				if (StringUtil.isNotEmpty(nicknameTxt) && nicknameTxt.length() < 10) {
					phoneVerifyImage.setVisibility(View.VISIBLE);
				} else {
					phoneVerifyImage.setVisibility(View.GONE);
				}
			}
		});
		// The close control from the base fragment is hidden on this step.
		closeView.setVisibility(View.GONE);
		agreementLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.log("-------------service_webwa-------------------");
				// 跳转到用户服务条款界面
				openServiceTerms();
			}
		});

	}

	@Override
	public void handleMessage2(Message msg) {
		DebugLog.d(emptyString);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Opens the service terms page in WebviewActivity.
	 */
	public void openServiceTerms() {
		Intent webViewIntent = new Intent(activity, WebviewActivity.class);
		webViewIntent.putExtra("url","https://api.example/agreement.html");
		webViewIntent.putExtra("title","服务条款");
		startActivity(webViewIntent);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_next:
			// The loading dialog is shown before validation, so every early exit below must
			// dismiss it or it would stay on screen.
			AnimUtil.animate(nextButton);
			LoadingDialogManager.show("", activity);
			// The password comes from the phone step. Third-party arguments lack the key, so the
			// default, unionId, is sent instead.
			String userpwd = arguments.getString(RegisterPhoneFragment.PWD_KEY, unionId);
			nickname = nicknameEdit.getText().toString();
			// If the phone step supplied no captcha, the key name itself becomes the default
			// value.
			captcha = arguments.getString(RegisterPhoneFragment.CAPTCHA_KEY, RegisterPhoneFragment.CAPTCHA_KEY);
			int length = nickname.length();
			// Nickname must be 1 to 20 characters. For example, "" or a 21-character name shows
			// nicknameHint and stops.
			if (StringUtil.isEmpty(nickname) || nickname.length() > 20) {
				verifyMsgText.setVisibility(View.VISIBLE);
				verifyMsgText.setText(nicknameHint);
				LoadingDialogManager.dismiss();
				break;
			}

			// Still equal only in the phone flow when neither radio button was chosen.
			if (genderHint.equals(gender)) {
				verifyMsgText.setVisibility(View.VISIBLE);
				verifyMsgText.setText(genderHint);
				LoadingDialogManager.dismiss();
				break;
			}
			// onError only hides the dialog with no message, and onMessage shows the server text.
			// Only onSuccess moves on, by posting 100 so that onMessage does the navigation.
			loginManager.registerAccount(token, userType, userpwd, captcha, nickname, gender, avatarUrl, accessToken,
					new SceneCallback() {

						@Override
						public void onError(Request request, Exception e) {
							LoadingDialogManager.dismiss();
						}

						@Override
						public void onMessage(Object message) {
							verifyMsgText.setVisibility(View.VISIBLE);
							verifyMsgText.setText(message.toString());
							LoadingDialogManager.dismiss();
						}

						@Override
						public void onSuccess(Object message) {
							LoadingDialogManager.dismiss();
							handler.sendEmptyMessage(100);
						}
					});
			break;
		case R.id.upload_head:
			// 上传头像
			photoPicker.startPhotoPicker(activity, new PhotoPicker.PhotoCallback() {
				@Override
				public void onPathResult(String path) {
					// The picked local path replaces any platform avatar URL and is what
					// registerAccount sends.
					avatarUrl = path;
					loadAvatar();
				}

				@Override
				public void onPhotoResult(Bitmap bitmap, String path) {}
			});
			break;
		case R.id.service_webwa:
			// 跳转到用户服务条款界面
			openServiceTerms();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads avatarUrl with a thumbnail at 0.3 of full size first, applies
	 * RoundedCornersTransformation with 50, and uses the default header both while loading and on
	 * error.
	 */
	private void loadAvatar() {
		Glide.with(getActivity()).load(avatarUrl).thumbnail(0.3F).placeholder(R.mipmap.defalt_header)
				.error(R.mipmap.defalt_header)
				.transform(new BitmapTransformation[] { new RoundedCornersTransformation(activity, 50) })
				.into(avatarImage);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// photoPicker started the photo picker in onClick. Results are passed on only while it
		// is set.
		if (photoPicker != null) {
			photoPicker.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		// Posted by the registerAccount success callback in onClick. Finishing the host activity
		// after starting MainActivity takes the sign-up screens off the back stack.
		case 100:
			Intent intent = new Intent(activity, MainActivity.class);
			RegisterCompInfoFragment.this.startActivity(intent);
			RegisterCompInfoFragment.this.activity.finish();
			int code = msg.arg1;
			break;
		default:
			break;
		}
	}
}
