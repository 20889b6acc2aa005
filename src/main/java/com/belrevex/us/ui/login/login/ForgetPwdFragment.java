/*
 * Screen where the user enters a phone number, an SMS code and a new password. The send-code
 * button starts a 60-second countdown and calls checkAccountType with TYPE_THREE. The next button
 * calls loginWithCaptcha, and a result of "true" stores the phone and a double MD5 of the password
 * in preferences, then opens MainActivity. The countdown's remaining seconds and a timestamp are
 * saved on stop and used on resume to rebuild the timer. Message 100 from the dispatcher triggers
 * loginWithSecret using the phone and password captured on the last click.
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
import com.belrevex.us.api.account.LoginApi;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.util.InputValidator;
import com.belrevex.us.util.Md5Util;
import com.belrevex.us.util.PhoneInfoUtil;
import com.belrevex.us.util.SmsCodeTimer;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.squareup.okhttp.Request;

public class ForgetPwdFragment extends AbstractLoginFragment implements View.OnClickListener
{
	EditText									phoneEdit;

	EditText									verifyCodeEdit;

	EditText									pwdEdit;

	TextView									sendCodeView;

	String										phone;

	String										password;

	ImageView									phoneCheckIcon;

	ImageView									checkIcon;

	ImageView									nextButton;

	RelativeLayout								bottomLayout;

	ImageView									wxIcon;

	ImageView									qqIcon;

	ImageView									weiboIcon;

	TextView									messageView;

	private SmsCodeTimer						countDownTimer;

	/**
	 * Set to false when a code is requested and never reset in this class, so every later onResume
	 * rebuilds a countdown.
	 */
	private boolean								timerIdle	= true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// viewType is the static shared by all AbstractFragment subclasses. An argument value
		// overrides it, otherwise the current value is kept. arguments is already non-null because
		// onAttach runs before onCreate.
		viewType = arguments.getInt(KEY_VIEW_TYPE, viewType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.login_register_reset_phone, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void initViews(View view)
	{
		nextButton = (ImageView) view.findViewById(R.id.go_next);
		phoneCheckIcon = (ImageView) view.findViewById(R.id.phone_vimage);

		phoneEdit = (EditText) view.findViewById(R.id.phone_et);
		verifyCodeEdit = (EditText) view.findViewById(R.id.phone_verify_num);
		pwdEdit = (EditText) view.findViewById(R.id.user_pwd);
		messageView = (TextView) view.findViewById(R.id.verify_msg_txt);

		bottomLayout = (RelativeLayout) view.findViewById(R.id.register_reset_bottom_rl);
		// The layout is hidden here, yet it still gets a click listener in initListeners, which
		// falls through onClick's switch.
		bottomLayout.setVisibility(View.GONE);
		wxIcon = (ImageView) view.findViewById(R.id.login_twx);
		qqIcon = (ImageView) view.findViewById(R.id.login_tqq);
		weiboIcon = (ImageView) view.findViewById(R.id.login_twb);

		sendCodeView = (TextView) view.findViewById(R.id.verify_send_imagebg);
		phoneCheckIcon.setVisibility(View.GONE);
		messageView.setVisibility(View.INVISIBLE);
		// The number typed on LoginPhoneFragment, held in its static field, is prefilled when it
		// is not empty.
		if (StringUtil.isNotEmpty(LoginPhoneFragment.phoneNumber))
		{
			phoneEdit.setText(LoginPhoneFragment.phoneNumber);
		}
		if (titleView != null)
		{
			titleView.setText("忘记密码");
		}

	}

	@Override
	public void handleMessage2(final Message msg)
	{
	}

	@Override
	public void initListeners()
	{
		// 注册手机号提示监听
		messageView.setOnClickListener(this);
		// 注册下一步按钮
		nextButton.setOnClickListener(this);

		// 注册内容条框监听
		bottomLayout.setOnClickListener(this);

		sendCodeView.setOnClickListener(this);

		phoneEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (PhoneInfoUtil.isValidString(phoneEdit.getText().toString()))
				{
					phoneCheckIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					phoneCheckIcon.setVisibility(View.GONE);
				}
			}
		});

		pwdEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String text = pwdEdit.getText().toString();

				int len = text.length();

				// Six or more characters show the password check icon. The icon is looked up in
				// the activity's view tree, not this fragment's.
				if (len >= 6)
				{
					getActivity().findViewById(R.id.pwd_vimage).setVisibility(View.VISIBLE);
				}
				else
					getActivity().findViewById(R.id.pwd_vimage).setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// With no saved values, the defaults give counttime 60 and an interval near 0, so a full
		// 60-second timer is built. For example, stopping with 42 seconds left and resuming 10
		// seconds later gives 42 * 1000 - 10000 = 32000 ms.
		long counttime = PreferenceHelper.getLong("COUNT_TIME", 60);
		long currentTime = PreferenceHelper.getLong("CURRENT_TIME", System.currentTimeMillis());
		long interval = System.currentTimeMillis() - currentTime;
		if (!timerIdle)
		{
			if (counttime < 60)
			{
				countDownTimer = new SmsCodeTimer(counttime * 1000 - interval, 1000, sendCodeView);
			}
			else
			{
				countDownTimer = new SmsCodeTimer(60 * 1000, 1000, sendCodeView);
			}
			countDownTimer.start();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (countDownTimer != null)
		{
			// The timestamp and the value from getSeconds are stored before the timer is
			// cancelled, and onResume reads them back as the stop time and the seconds left.
			PreferenceHelper.putLong("CURRENT_TIME", System.currentTimeMillis());
			PreferenceHelper.putLong("COUNT_TIME", countDownTimer.getSeconds());
			countDownTimer.cancel();
		}
	}

	@Override
	public void onClick(final View v)
	{
		// All three fields are read on every click. phone and password stay in fields because
		// onMessage reuses them for loginWithSecret.
		phone = phoneEdit.getText().toString();
		password = pwdEdit.getText().toString();
		String verifyCode = verifyCodeEdit.getText().toString();
		switch (v.getId())
		{
			case R.id.go_next:
			{
				// The login request is sent only when validateRegisterInputs returns false. The
				// validator is also given messageView.
				if (!InputValidator.validateRegisterInputs(messageView, phone, password, verifyCode))
				{
					getActivity().findViewById(R.id.phone_vimage).setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.pwd_vimage).setVisibility(View.VISIBLE);
					loginManager.loginWithCaptcha(phone, password, verifyCode, new SceneCallback()
					{
						@Override
						public void onMessage(Object result)
						{
							messageView.setVisibility(View.VISIBLE);
							messageView.setText(result.toString());
						}

						@Override
						public void onSuccess(Object result)
						{
							if (getActivity() != null)
							{
								getActivity().findViewById(R.id.phone_vimage).setVisibility(View.VISIBLE);
								getActivity().findViewById(R.id.pwd_vimage).setVisibility(View.VISIBLE);
							}
							BaseResult baseResult = (BaseResult) result;
							PreferenceHelper.putString("US_LOGIN_UID", phone);
							// The password is stored as MD5 applied twice, with the phone as the
							// user id.
							PreferenceHelper.putString("US_LOGIN_PWD", Md5Util.md5(Md5Util.md5(password)));
							// The app navigates only when the inner UserLoginResult reports the
							// string "true". Any other value leaves this screen open.
							if ("true".equals(((UserLoginResult) baseResult.getResult()).getResult()))
							{
								Intent i = new Intent(activity, MainActivity.class);
								startActivity(i);
								// fragmentStack is cleared before the activity is finished and
								// MainActivity takes over.
								fragmentStack = null;
								activity.finish();
							}
						}

						@Override
						public void onError(Request request, Exception e)
						{
							// Network errors are forwarded as message 101 on the shared handler.
							handler.sendEmptyMessage(101);
						}
					});
				}
				break;
			}
			case R.id.verify_send_imagebg:
			{
				// As with go_next, the code is requested only when the validator returns false.
				// The countdown starts before checkAccountType is called, so it keeps running even
				// when that call fails.
				if (!InputValidator.validatePhoneField(messageView, phone))
				{
					timerIdle = false;
					countDownTimer = new SmsCodeTimer(60 * 1000, 1000, sendCodeView);
					countDownTimer.start();
					loginManager.checkAccountType(phone, LoginApi.TYPE_THREE, new SceneCallback()
					{
						@Override
						public void onMessage(Object result)
						{
							messageView.setText(result.toString());
						}

						@Override
						public void onSuccess(Object result)
						{
						}

						@Override
						public void onError(Request request, Exception e)
						{
							messageView.setVisibility(View.VISIBLE);
							messageView.setText("网络异常，验证码未发送");
						}
					});
				}
				break;
			}
		}
	}

	@Override
	public void onMessage(final Message msg)
	{
		switch (msg.what)
		{
			// Logs in with the phone and password from the last click, passing "0" and false. This
			// success path calls getActivity without the null check used in onClick.
			case 100:
			{
				int status = msg.arg1;

				loginManager.loginWithSecret(phone, password, "0", false, new SceneCallback()
				{
					@Override
					public void onMessage(Object result)
					{
						messageView.setVisibility(View.VISIBLE);
						messageView.setText(result.toString());
					}

					@Override
					public void onSuccess(Object result)
					{
						getActivity().findViewById(R.id.phone_vimage).setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.pwd_vimage).setVisibility(View.VISIBLE);
						BaseResult baseResult = (BaseResult) result;
						if ("true".equals(((UserLoginResult) baseResult.getResult()).getResult()))
						{
							Intent i = new Intent(activity, MainActivity.class);
							startActivity(i);
							fragmentStack = null;
							activity.finish();
						}
					}

					@Override
					public void onError(Request request, Exception e)
					{
					}
				});
				break;
			}
		}
	}

}
