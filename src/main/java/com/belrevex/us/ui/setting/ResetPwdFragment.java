/*
 * Lets the user change their password from the settings screen. bindViews shows the phone number
 * of the logged-in user and collects the inputs, and setupListeners adds live check icons for the
 * new and confirmation fields. Tapping go_next validates all three fields before calling
 * phoneBinder.changePassword. On success it saves the phone and a hashed new password in
 * preferences, leaves the screen and shows a confirmation dialog. Server messages appear in
 * verifyMsgText, and errors go to the handler.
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
import android.widget.TextView;

import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.util.InputValidator;
import com.belrevex.us.util.Md5Util;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.squareup.okhttp.Request;

public class ResetPwdFragment extends AbstractSettingFragment implements View.OnClickListener {

  EditText oldPwdInput;

  EditText newPwdInput;

  EditText confirmPwdInput;

  TextView userIdText;

  TextView newPwdText;

  TextView verifyMsgText;

  ImageView oldPwdIcon;

  ImageView newPwdIcon;

  ImageView confirmPwdIcon;

  ImageView nextButton;

  View pageView;

  /**
   * Phone number of the logged-in user, read in bindViews. It serves as the displayed id and the
   * saved login uid, and stays null when the user or its link is missing.
   */
  String phone;

  private boolean canSendCode = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the current viewType when the arguments lack "ViewType".
    viewType = arguments.getInt("ViewType", viewType);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    pageView = inflater.inflate(R.layout.reset_user_pwd, container, false);
    return pageView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void bindViews(View v) {
    userIdText = (TextView) v.findViewById(R.id.cur_userid);
    oldPwdInput = (EditText) v.findViewById(R.id.user_oldpwd);
    oldPwdIcon = (ImageView) v.findViewById(R.id.user_oldpwd_vimage);
    newPwdText = (TextView) v.findViewById(R.id.new_pwd_txt);
    newPwdInput = (EditText) v.findViewById(R.id.user_newpwd);
    newPwdIcon = (ImageView) v.findViewById(R.id.user_newpwd_vimage);
    confirmPwdInput = (EditText) v.findViewById(R.id.user_newpwd_sure);
    confirmPwdIcon = (ImageView) v.findViewById(R.id.pwdnew_vimage_sure);

    verifyMsgText = (TextView) v.findViewById(R.id.verify_msg_txt);
    // INVISIBLE keeps the message line's space, so showing an error later does not shift the
    // layout.
    verifyMsgText.setVisibility(View.INVISIBLE);
    oldPwdIcon.setVisibility(View.GONE);

    nextButton = (ImageView) v.findViewById(R.id.go_next);

    // Both the user and its link are checked for null. An empty phone leaves the id text as laid
    // out.
    if (MyApp.getResultUser() != null && MyApp.getResultUser().getLink() != null) {
      phone = MyApp.getResultUser().getLink().getPhone();
      if (StringUtil.isNotEmpty(phone)) {
        userIdText.setText(phone);
      }
    }
  }

  @Override
  public void setupListeners() {
    verifyMsgText.setOnClickListener(this);
    nextButton.setOnClickListener(this);
    userIdText.setOnClickListener(this);
    oldPwdInput.setOnClickListener(this);
    oldPwdIcon.setOnClickListener(this);
    newPwdText.setOnClickListener(this);
    newPwdInput.setOnClickListener(this);
    newPwdIcon.setOnClickListener(this);
    confirmPwdInput.setOnClickListener(this);
    confirmPwdIcon.setOnClickListener(this);
    verifyMsgText.setOnClickListener(this);
    nextButton.setOnClickListener(this);

    // The next arrow starts grey and switches to the yellow image only after a successful change.
    nextButton.setImageResource(R.mipmap.right_gray);
    newPwdInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The tick beside the new password shows while InputValidator accepts it and hides as soon
        // as it does not.
        if (InputValidator.isPasswordValid(newPwdInput.getText().toString())) {
          newPwdIcon.setVisibility(View.VISIBLE);
        } else {
          newPwdIcon.setVisibility(View.GONE);
        }
      }
    });

    confirmPwdInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        String pwd = confirmPwdInput.getText().toString();
        // The confirmation tick needs both a valid password and an exact match with the new field.
        // Editing only the new field does not re-run this check.
        if (InputValidator.isPasswordValid(pwd) && pwd.equals(newPwdInput.getText().toString())) {
          confirmPwdIcon.setVisibility(View.VISIBLE);
        } else {
          confirmPwdIcon.setVisibility(View.GONE);
        }
      }
    });

    if (titleText != null) {
      titleText.setText("修改密码");
    }
  }

  @Override
  public void handleMessage3(Message message) {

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
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onClick(View v) {

    // Declared final so the changePassword callback can capture newPwd; only the go_next branch
    // assigns them.
    final String oldPwd, newPwd, confirmPwd;
    switch (v.getId()) {
      case R.id.go_next:
        oldPwd = oldPwdInput.getText().toString();
        newPwd = newPwdInput.getText().toString();
        confirmPwd = confirmPwdInput.getText().toString();
        // Checks run in order and stop at the first failure, each writing its message to
        // verifyMsgText through InputValidator.showMessage. No request is sent until all of them
        // pass.
        if (!InputValidator.isPasswordValid(oldPwd)) {
          InputValidator.showMessage(verifyMsgText, "密码至少6位");
          break;
        }

        if (!InputValidator.isPasswordValid(newPwd) || !InputValidator.isPasswordValid(oldPwd)) {
          InputValidator.showMessage(verifyMsgText, "密码至少6位");
          break;
        }

        if (!newPwd.equals(confirmPwd)) {
          InputValidator.showMessage(verifyMsgText, "两次输入的密码不一致");
          break;
        }

        phoneBinder.changePassword(oldPwd, newPwd, new SceneCallback() {

          @Override
          public void onSuccess(Object data) {
            // On success the handler gets message 100 and the screen is popped. The stored login
            // becomes the phone plus md5 applied twice to the new password, i.e. md5(md5(newPwd)).
            handler.sendEmptyMessage(100);
            nextButton.setImageResource(R.mipmap.right_yel);
            settingController.popBackStack();
            PreferenceHelper.putString("US_LOGIN_UID", phone);
            PreferenceHelper.putString("US_LOGIN_PWD", Md5Util.md5(Md5Util.md5(newPwd)));
            // The dialog's listener hook opens the US_SETTING_BIND_PHONE fragment with this
            // fragment's arguments.
            CusDialogView.showDialog(activity, "密码修改", "用户密码修改成功",
                null, null, new CusDialogView.DialogCallback() {

                  @Override
                  public void addDialogListener(View earthquakeDialogView) {
                    settingController.showFragment("US_SETTING_BIND_PHONE", true, arguments);

                  }

                  @Override
                  public void initDialog(CusDialogView cdvDialog) {
                  }
                }, null);
          }

          @Override
          public void onMessage(Object data) {
            // A server message, rather than success, is shown as-is in verifyMsgText, and the
            // fields stay filled for another try.
            verifyMsgText.setVisibility(View.VISIBLE);
            verifyMsgText.setText(data.toString());
          }

          @Override
          public void onError(Request request, Exception error) {
            // Errors are only reported to the handler as message 101; the screen stays open.
            handler.sendEmptyMessage(101);
          }
        });
        break;

      case R.id.verify_send_imagebg:

        if (!InputValidator.validatePhoneField(verifyMsgText, phone)) {
          canSendCode = false;

          verifyCodeSender.checkAccountType(phone, "0", new SceneCallback() {

            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onMessage(Object data) {
              verifyMsgText.setText(data.toString());
            }

            @Override
            public void onError(Request request, Exception error) {
            }
          });
        }
        break;
    }
  }

  @Override
  public void onMessage(Message msg) {
    // As in PullSettingFragment, message 100 with arg1 close_bottom plays the close animation,
    // here on pageView.
    switch (msg.what) {
      case 100:
        switch (msg.arg1) {
          case R.id.close_bottom:
            playCloseAnimation(true, pageView);
            break;
        }
        break;
    }
  }
}
