/*
 * A privacy settings page with one modify-password row. Tapping it opens the reset-password
 * fragment with ViewType 2 when the logged-in user has a bound phone. Otherwise it shows a dialog
 * whose confirm button opens the bind-phone fragment with this fragment's arguments. The close
 * icon finishes the host activity and sets SettingActivity.cancelOnFinish.
 */
package com.belrevex.us.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.ui.SettingActivity;
import com.belrevex.us.util.StringUtil;

public class PrivacySettingFragment extends AbstractSettingFragment implements View.OnClickListener {

    boolean privacyEnabled;
    RelativeLayout modifyPwdLayout;
    private boolean visibleFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the inherited viewType when the arguments lack ViewType.
        viewType = arguments.getInt("ViewType", viewType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.privacy_info_view, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void bindViews(View rootLayout) {
        modifyPwdLayout = (RelativeLayout) rootLayout.findViewById(R.id.modify_pwd);
        if (titleText != null) {
            titleText.setText("隐私");
        }

        // closeIcon comes from the base class and may be absent, in which case no close handler is
        // set.
        if (closeIcon != null) {
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                    SettingActivity.cancelOnFinish = true;
                }
            });
        }
    }

    @Override
    public void setupListeners() {
        modifyPwdLayout.setOnClickListener(this);
    }

    @Override
    public void handleMessage3(Message msg) {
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

        switch (v.getId()) {
            case R.id.modify_pwd:
                // Needs a logged-in user with a link object; a phone that StringUtil.isEmpty
                // reports as empty shows the dialog and stops here.
                if(StringUtil.isEmpty(MyApp.getResultUser().getLink().getPhone())){
                    CusDialogView.showDialog(activity, "绑定手机号", "绑定手机号才可以修改密码", "知道了", "去绑定", new CusDialogView.DialogCallback() {
                        @Override
                        public void addDialogListener(View v) {
                            // The bind-phone page gets this fragment's own arguments, not a fresh
                            // bundle.
                            settingController.showFragment("US_SETTING_BIND_PHONE", true, arguments);
                        }

                        @Override
                        public void initDialog(CusDialogView dialog) {
                            
                        }
                    }, null);
                    return;
                }
                Bundle b = new Bundle();
                // A new bundle carries ViewType 2 to the reset page, instead of reusing this
                // fragment's arguments.
                b.putInt("ViewType", 2);
                settingController.showFragment("US_SETTING_RESET_PWD",true,b);
                break;
            default:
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
