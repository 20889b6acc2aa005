/*
 * Lets the signed-in user bind a new phone number by reusing the shared login/register/reset-phone
 * layout with its password and social-login parts hidden. The send-code button validates the
 * number, starts a 60-second SmsCodeTimer on sendCodeText and asks verifyCodeSender for a code.
 * The next button validates phone and code, then calls phoneBinder.bindAccount; on success it
 * writes the new number onto MyApp's user and pops back to the previous settings page. The
 * countdown outlives the screen being left: onStop saves a timestamp and the timer's seconds
 * through PreferenceHelper, and onResume rebuilds the timer from them, but only after
 * codeNotRequested has been cleared in this instance.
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
import com.belrevex.us.app.MyApp;
import com.belrevex.us.api.account.LoginApi;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.util.InputValidator;
import com.belrevex.us.util.PhoneInfoUtil;
import com.belrevex.us.util.SmsCodeTimer;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.squareup.okhttp.Request;

public class ChangePhoneFragment extends AbstractSettingFragment implements View.OnClickListener {

    ImageView phoneValidImage, tipImage;
    EditText phoneEdit, pwdEdit, verifyCodeEdit;
    TextView verifyMsgText, sendCodeText, loginPwdText, phoneMsgText;
    ImageView goNextImage;
    RelativeLayout bottomLayout;
    ImageView wechatLoginImage, qqLoginImage, weiboLoginImage;
    /**
     * Null until the first code request; onStop saves and cancels only when it is non-null.
     */
    private SmsCodeTimer countDownTimer;
    // true until a verification code has been requested
    private boolean codeNotRequested = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads ViewType from the inherited arguments, keeping the current viewType when the key
        // is absent.
        viewType = arguments.getInt("ViewType", viewType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.login_register_reset_phone, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void bindViews(View rootLayout) {
        goNextImage = ((ImageView) rootLayout.findViewById(R.id.go_next));
        phoneValidImage = ((ImageView) rootLayout.findViewById(R.id.phone_vimage));
        phoneEdit = (EditText) rootLayout.findViewById(R.id.phone_et);
        verifyCodeEdit = (EditText) rootLayout.findViewById(R.id.phone_verify_num);
        phoneMsgText = (TextView) rootLayout.findViewById(R.id.phone_msg);
        pwdEdit = (EditText) rootLayout.findViewById(R.id.user_pwd);
        loginPwdText = (TextView) rootLayout.findViewById(R.id.setting_lpwd);
        verifyMsgText = (TextView) rootLayout.findViewById(R.id.verify_msg_txt);
        bottomLayout = (RelativeLayout) rootLayout.findViewById(R.id.register_reset_bottom_rl);
        bottomLayout.setVisibility(View.GONE);
        wechatLoginImage = (ImageView)rootLayout.findViewById(R.id.login_twx);
        qqLoginImage = (ImageView)rootLayout.findViewById(R.id.login_tqq);
        weiboLoginImage = (ImageView)rootLayout.findViewById(R.id.login_twb);
        sendCodeText = ((TextView) rootLayout.findViewById(R.id.verify_send_imagebg));
        phoneValidImage.setVisibility(View.GONE);
        verifyMsgText.setVisibility(View.INVISIBLE);
        pwdEdit.setVisibility(View.GONE);
        loginPwdText.setVisibility(View.GONE);
        phoneMsgText.setVisibility(View.VISIBLE);
        rootLayout.findViewById(R.id.pwd_rl).setVisibility(View.GONE);
        // Needs a logged-in user with a non-null link object; a null at either point throws here.
        phoneMsgText.setText("你当前绑定的手机号为：" + MyApp.getResultUser().getLink().getPhone());
        if (titleText != null) {
            titleText.setText("更换手机号");
        }
        // Starts gray and turns yellow only after a successful bind in onClick.
        goNextImage.setImageResource(R.mipmap.right_gray);
    }

    @Override
    public void setupListeners() {
        verifyMsgText.setOnClickListener(this);
        goNextImage.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-reads the whole field rather than s; phoneValidImage shows only while
                // PhoneInfoUtil accepts the full text.
                if (PhoneInfoUtil.isValidString(phoneEdit.getText().toString())) {
                    phoneValidImage.setVisibility(View.VISIBLE);
                } else {
                    phoneValidImage.setVisibility(View.GONE);
                }
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // pwd_vimage has no field, so it is looked up through the activity; with 5
                // characters it hides, with 6 or more it shows.
                if(pwdEdit.getText().toString().length() >= 6){
                    getActivity().findViewById(R.id.pwd_vimage).setVisibility(View.VISIBLE);
                }else {
                    getActivity().findViewById(R.id.pwd_vimage).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void handleMessage3(Message msg) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults of 60 seconds and the current time mean nothing was saved, which sends the
        // check below into the full 60000 ms branch.
        long countTime = PreferenceHelper.getLong("COUNT_TIME", 60);
        long currentTime = PreferenceHelper.getLong("CURRENT_TIME",System.currentTimeMillis());
        long duration = System.currentTimeMillis() - currentTime;
        // codeNotRequested lives only in this instance, so a new fragment instance never restores
        // a countdown even if preferences hold one.
        if(!codeNotRequested){
            if(countTime<60) {
                // Example: onStop saved COUNT_TIME 40 and returns 15 s later, so duration is 15000
                // and the timer gets 1000*40 - 15000 = 25000 ms.
                countDownTimer = new SmsCodeTimer(1000 * countTime - duration, 1000, sendCodeText);
            }else {
                countDownTimer = new SmsCodeTimer(60000, 1000, sendCodeText);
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
        if(countDownTimer != null) {
            // Saves the stop time first and the timer's seconds second; onResume subtracts the
            // elapsed time from these seconds times 1000, then the running timer is cancelled.
            PreferenceHelper.putLong("CURRENT_TIME",System.currentTimeMillis());
            PreferenceHelper.putLong("COUNT_TIME",countDownTimer.getSeconds());
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        // All three fields are read on every click, though the password field stays hidden on this
        // page.
        String phone = phoneEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();
        switch (view.getId()) {
            case R.id.verify_send_imagebg:
                // The request goes ahead only when validatePhoneField returns false; verifyMsgText
                // is handed to it along with the number.
                if (!InputValidator.validatePhoneField(verifyMsgText, phone)) {
                    codeNotRequested = false;
                    // The countdown starts before the server answers, so a failed request still
                    // leaves the button counting down.
                    countDownTimer = new SmsCodeTimer(60000, 1000, sendCodeText);
                    countDownTimer.start();
                    // 获取验证码
                    verifyCodeSender.checkAccountType(phone, LoginApi.TYPE_TWO_ALT, new SceneCallback() {
                        // Nothing happens on success; the running countdown is the only feedback.
                        @Override
                        public void onSuccess(Object data) {
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            // Shows a network-error message saying the code was not sent; the
                            // timer keeps running.
                            verifyMsgText.setVisibility(View.VISIBLE);
                            verifyMsgText.setText("网络异常，验证码未发送");
                        }

                        @Override
                        public void onMessage(Object message) {
                            // Server-side messages are shown verbatim in the same text view used
                            // for validation errors.
                            verifyMsgText.setVisibility(View.VISIBLE);
                            verifyMsgText.setText(message.toString());
                        }
                    });
                }
                break;
            case R.id.go_next:
                // A true result stops the bind; the password slot receives a fixed literal, not
                // pwdEdit's text.
                if (InputValidator.validateRegisterInputs(verifyMsgText, phone,"userPwd22", verifyCode)){
                    return;
                }
                // 手机号绑定
                phoneBinder.bindAccount(phone, "0", pwd, MyApp.getResultUser().getUid(), verifyCode, new SceneCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // If the fragment is detached, the new number is still stored on the app
                        // user, but the view updates and popBackStack are skipped.
                        if (getActivity() == null) {
                            MyApp.getResultUser().getLink().setPhone(phone);
                            return;
                        }
                        getActivity().findViewById(R.id.phone_vimage).setVisibility(View.VISIBLE);
                        getActivity().findViewById(R.id.pwd_vimage).setVisibility(View.VISIBLE);
                        goNextImage.setImageResource(R.mipmap.right_yel);
                        final BaseResult br = (BaseResult) data;
                        // Updating the cached user lets other screens read the new number without
                        // a reload.
                        MyApp.getResultUser().getLink().setPhone(phone);
                        settingController.popBackStack();
                    }

                    // A network failure here shows nothing, unlike the send-code request.
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onMessage(Object message) {
                        // Server messages such as a rejected code appear in verifyMsgText.
                        verifyMsgText.setVisibility(View.VISIBLE);
                        verifyMsgText.setText(message.toString());
                    }
                });
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Only what 100 with arg1 close_bottom plays the close animation on rootView; every other
        // message is ignored.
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
