/*
 * Binds a phone number to the logged-in account. It reuses the phone login/register layout and
 * hides the password, bottom bar and validity icons it does not need. The send-code button
 * validates the number, starts a 60-second countdown and requests a code. The next button
 * validates the number and code, then calls `bindAccount`. On success it stores the phone on the
 * cached user and pops back. A running countdown is saved to preferences in `onStop` and rebuilt
 * in `onResume` from the time that has passed.
 */
package com.belrevex.us.ui.setting;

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
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.ui.login.login.LoginPhoneFragment;
import com.belrevex.us.util.InputValidator;
import com.belrevex.us.util.PhoneInfoUtil;
import com.belrevex.us.util.SmsCodeTimer;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.squareup.okhttp.Request;

public class BindPhoneFragment extends AbstractSettingFragment implements View.OnClickListener {

    EditText phoneInput, verifyCodeInput, passwordInput;
    TextView phoneMessage, verifyMessage, loginPwdLabel;
    ImageView nextButton, weixinLogin, qqLogin, weiboLogin, phoneValidIcon, secondaryIcon;
    TextView sendCodeButton;
    RelativeLayout bottomBar;
    private SmsCodeTimer countDownTimer;
    /**
     * This flag stays true until a code is requested, so `onResume` does not restore a countdown
     * on the first visit.
     */
    private boolean firstEntry = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "ViewType" argument overrides `viewType` and falls back to its current value when
        // the argument is missing.
        viewType = arguments.getInt("ViewType", viewType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with `attachToRoot` false, so the fragment system attaches it to
        // the container.
        return inflater.inflate(R.layout.login_register_reset_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void bindViews(View view) {
        nextButton = (ImageView) view.findViewById(R.id.go_next);
        phoneValidIcon = (ImageView) view.findViewById(R.id.phone_vimage);
        phoneInput = (EditText) view.findViewById(R.id.phone_et);
        verifyCodeInput = (EditText) view.findViewById(R.id.phone_verify_num);
        passwordInput = (EditText) view.findViewById(R.id.user_pwd);
        loginPwdLabel = (TextView) view.findViewById(R.id.setting_lpwd);
        verifyMessage = (TextView) view.findViewById(R.id.verify_msg_txt);
        phoneMessage = (TextView) view.findViewById(R.id.phone_msg);
        bottomBar = (RelativeLayout) view.findViewById(R.id.register_reset_bottom_rl);
        // The bottom bar is hidden here, yet `setupListeners` still gives it the click listener.
        bottomBar.setVisibility(View.GONE);
        weixinLogin = (ImageView) view.findViewById(R.id.login_twx);
        qqLogin = (ImageView) view.findViewById(R.id.login_tqq);
        weiboLogin = (ImageView) view.findViewById(R.id.login_twb);
        sendCodeButton = (TextView) view.findViewById(R.id.verify_send_imagebg);
        phoneValidIcon.setVisibility(View.GONE);
        verifyMessage.setVisibility(View.INVISIBLE);
        loginPwdLabel.setVisibility(View.GONE);

        RelativeLayout pwdRl = (RelativeLayout) view.findViewById(R.id.pwd_rl);
        pwdRl.setVisibility(View.GONE);

        if (titleText != null) {
            titleText.setText("绑定手机号");
        }
        // The next arrow starts gray and switches to yellow only after a successful bind.
        nextButton.setImageResource(R.mipmap.right_gray);

    }

    @Override
    public void setupListeners() {
        verifyMessage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = phoneInput.getText().toString();
                // The check icon tracks whether the current text passes
                // `PhoneInfoUtil.isValidString`.
                if (PhoneInfoUtil.isValidString(phone)) {
                    phoneValidIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneValidIcon.setVisibility(View.GONE);
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = passwordInput.getText().toString();
                // A password of 6 or more characters shows `pwd_vimage`, which is looked up
                // through the activity rather than this fragment's view.
                if (pwd.length() >= 6) {
                    getActivity().findViewById(R.id.pwd_vimage).setVisibility(View.VISIBLE);
                } else {
                    getActivity().findViewById(R.id.pwd_vimage).setVisibility(View.GONE);
                }
            }
        });
        // The password field is hidden, so the `pwd` sent by `onClick` is whatever text the field
        // holds.
        passwordInput.setVisibility(View.GONE);
    }

    @Override
    public void handleMessage3(Message msg) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The defaults are used when nothing was saved: 60 seconds left, and a stop time of now,
        // which makes `duration` about 0.
        long countTime = PreferenceHelper.getLong("COUNT_TIME", 60L);
        long currentTime = PreferenceHelper.getLong("CURRENT_TIME", System.currentTimeMillis());

        long duration = System.currentTimeMillis() - currentTime;
        //计时器后台运行逻辑
        if (!firstEntry && countDownTimer == null) {
            if (countTime < 60) {
                countDownTimer = new SmsCodeTimer(countTime * 1000 - duration, 1000, sendCodeButton);
            } else {
                countDownTimer = new SmsCodeTimer(60 * 1000, 1000, sendCodeButton);
            }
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
        //计时器后台运行逻辑
        if (countDownTimer != null) {
            // The stop time and remaining seconds are saved, then the timer is cancelled and
            // cleared so that `onResume` builds a fresh one.
            PreferenceHelper.putLong("CURRENT_TIME", System.currentTimeMillis());
            PreferenceHelper.putLong("COUNT_TIME", countDownTimer.getSeconds());
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        final String phone = phoneInput.getText().toString();
        String pwd = passwordInput.getText().toString();
        String code = verifyCodeInput.getText().toString();

        switch (view.getId()) {

            case R.id.go_next:
                // A true result from the validator stops the bind before any request is sent.
                // `verifyMessage` is handed to the validator.
                if (InputValidator.validatePhoneAndCode(verifyMessage, phone, code)) {
                    return;
                }
                LoginPhoneFragment.uid = "16";
                // Server messages are shown under the fields, and network errors are ignored here.
                phoneBinder.bindAccount(phone, "0", pwd, MyApp.getResultUser().getUid(), code, new SceneCallback() {

                    @Override
                    public void onMessage(Object result) {
                        verifyMessage.setVisibility(View.VISIBLE);
                        verifyMessage.setText(result.toString());
                    }

                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onSuccess(Object result) {
                        // If the fragment has been detached, the phone is still written to the
                        // cached user, but no views are touched and the page is not popped.
                        if (getActivity() == null) {
                            MyApp.getResultUser().getLink().setPhone(phone);
                            return;
                        }
                        getActivity().findViewById(R.id.phone_vimage).setVisibility(View.VISIBLE);
                        getActivity().findViewById(R.id.pwd_vimage).setVisibility(View.VISIBLE);
                        nextButton.setImageResource(R.mipmap.right_yel);

                        BaseResult resultData = (BaseResult) result;

                        MyApp.getResultUser().getLink().setPhone(phone);
                        // After the cached user is updated, the page returns to the previous one.
                        settingController.popBackStack();
                    }
                });
                break;
            case R.id.verify_send_imagebg:  //获取验证码
                // A false result from the validator lets the request go ahead.
                if (!InputValidator.validatePhoneField(verifyMessage, phone)) {
                    firstEntry = false;
                    // The countdown starts before the code request is sent, so it keeps running
                    // even if the request fails.
                    countDownTimer = new SmsCodeTimer(60 * 1000, 1000, sendCodeButton);
                    countDownTimer.start();

                    // onMessage and onError show their text under the fields when that view still
                    // exists.
                    verifyCodeSender.checkAccountType(phone, LoginApi.TYPE_ONE, new SceneCallback() {
                        @Override
                        public void onMessage(Object result) {
                            if (verifyMessage != null) {
                                verifyMessage.setVisibility(View.VISIBLE);
                                verifyMessage.setText(result + "");
                            }
                        }

                        @Override
                        public void onSuccess(Object result) {
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            if (verifyMessage != null) {
                                verifyMessage.setVisibility(View.VISIBLE);
                                verifyMessage.setText("网络异常，验证码未发送");
                            }
                        }
                    });
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case R.id.close_bottom:
                        playCloseAnimation(true, rootView);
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
