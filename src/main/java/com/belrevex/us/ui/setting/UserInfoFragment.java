package com.belrevex.us.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.media.PhotoPicker;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.model.setting.GetUserProfileResult;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.ToastUtils;
import com.squareup.okhttp.Request;

/**
 * Profile page (US_USER_INFO) of the user in the TARGETUSERID argument: avatar, nickname and
 * gender from /User/getProfile. On the logged-in user's own page they can be changed and saved
 * with /User/updateProfile (a newly picked avatar is uploaded as the file).
 */
public class UserInfoFragment extends AbstractSettingFragment implements View.OnClickListener {

    String targetUid;
    boolean isSelf;
    String avatarPath = "";
    ImageView avatarImage;
    EditText nicknameEdit;
    RadioGroup genderGroup;
    TextView verifyMsgText;
    TextView saveButton;
    PhotoPicker photoPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetUid = arguments.getString("TARGETUSERID");
        UserLoginResult self = MyApp.getResultUser();
        if (StringUtil.isEmpty(targetUid) && self != null) {
            targetUid = self.getUid();
        }
        isSelf = self != null && targetUid != null && targetUid.equals(self.getUid());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_info_view, container, false);
    }

    @Override
    public void bindViews(View view) {
        avatarImage = (ImageView) view.findViewById(R.id.upload_head);
        nicknameEdit = (EditText) view.findViewById(R.id.nickname_et);
        genderGroup = (RadioGroup) view.findViewById(R.id.profile_radio_group);
        verifyMsgText = (TextView) view.findViewById(R.id.verify_msg_txt);
        saveButton = (TextView) view.findViewById(R.id.go_next);
        if (titleText != null) {
            titleText.setText("个人信息");
        }
        // Another user's page only shows the profile.
        nicknameEdit.setEnabled(isSelf);
        for (int i = 0; i < genderGroup.getChildCount(); i++) {
            genderGroup.getChildAt(i).setEnabled(isSelf);
        }
        saveButton.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        if (isSelf) {
            showUser(MyApp.getResultUser());
        }
        loadProfile();
    }

    @Override
    public void setupListeners() {
        if (isSelf) {
            avatarImage.setOnClickListener(this);
            saveButton.setOnClickListener(this);
        }
    }

    private void loadProfile() {
        if (MyApp.getResultUser() == null || StringUtil.isEmpty(targetUid)) {
            return;
        }
        phoneBinder.fetchUserProfile(MyApp.getResultUser().getUid(), targetUid, new SceneCallback() {
            @Override
            public void onMessage(Object message) {
                showMessage(message);
            }

            @Override
            public void onError(Request request, Exception e) {
                if (isAdded()) {
                    showMessage("获取个人信息失败");
                }
            }

            @Override
            public void onSuccess(Object object) {
                GetUserProfileResult result = (GetUserProfileResult) ((BaseResult) object).getResult();
                if (result != null && result.getUser() != null && isAdded()) {
                    showUser(result.getUser());
                }
            }
        });
    }

    private void showUser(UserLoginResult user) {
        if (user == null) {
            return;
        }
        nicknameEdit.setText(user.getNickname());
        genderGroup.check("0".equals(user.getGender()) ? R.id.radio_female : R.id.radio_male);
        if (StringUtil.isEmpty(avatarPath)) {
            loadAvatar(user.getAvatar());
        }
    }

    private void loadAvatar(String avatar) {
        Glide.with(activity).load(avatar).thumbnail(0.3f)
                .placeholder(R.mipmap.defalt_header).error(R.mipmap.defalt_header)
                .into(avatarImage);
    }

    private void showMessage(Object message) {
        if (message != null && verifyMsgText != null) {
            verifyMsgText.setVisibility(View.VISIBLE);
            verifyMsgText.setText(message.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_head:
                photoPicker = PhotoPicker.getInstance();
                photoPicker.setActivity(activity);
                photoPicker.startPhotoPicker(activity, new PhotoPicker.PhotoCallback() {
                    @Override
                    public void onPathResult(String path) {
                        avatarPath = path;
                        loadAvatar(path);
                    }

                    @Override
                    public void onPhotoResult(Bitmap b, String picPath) {
                    }
                });
                break;
            case R.id.go_next:
                final String nickname = nicknameEdit.getText().toString().trim();
                if (StringUtil.isEmpty(nickname)) {
                    showMessage("请输入昵称");
                    return;
                }
                final String gender = genderGroup.getCheckedRadioButtonId() == R.id.radio_female ? "0" : "1";
                phoneBinder.updateUserProfile(MyApp.getResultUser().getUid(), nickname,
                        avatarPath, gender, new SceneCallback() {
                            @Override
                            public void onMessage(Object message) {
                                showMessage(message);
                            }

                            @Override
                            public void onError(Request request, Exception e) {
                                if (activity != null) {
                                    ToastUtils.showShortToast("保存失败", activity);
                                }
                            }

                            @Override
                            public void onSuccess(Object object) {
                                UserLoginResult user = MyApp.getResultUser();
                                user.setNickname(nickname);
                                user.setGender(gender);
                                MyApp.setResultUser(user);
                                avatarPath = "";
                                if (activity != null) {
                                    ToastUtils.showShortToast("保存成功", activity);
                                }
                                loadProfile();
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (photoPicker != null) {
            photoPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void handleMessage3(Message msg) {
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
