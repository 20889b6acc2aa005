/*
 * Provides the shared base for the pages of the settings screen. `onViewCreated` gets the
 * navigator singleton and registers the fragment with the message dispatcher, which returns a
 * handler. That handler is given to the third-party login helper, `UserApi` and `LoginApi`, so
 * their results come back through `onMessage`. It then wires the optional close icon, title and
 * bottom-close views, calls the subclass's `bindViews` and then `setupListeners`, and finally
 * hands off to the parent class. `playCloseAnimation` either expands a view into place or
 * collapses it, broadcasts CLOSE_SETTING_VIEW and finishes the activity.
 */
package com.belrevex.us.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.media.ThirdPartyLogin;
import com.belrevex.us.api.account.LoginApi;
import com.belrevex.us.api.account.MessageDispatcher;
import com.belrevex.us.api.account.UserApi;
import com.belrevex.us.fragment.FragmentNavigator;
import com.belrevex.us.ui.SettingActivity;
import com.belrevex.us.ui.login.login.AbstractFragment;
import com.belrevex.us.util.AnimUtil;

public abstract class AbstractSettingFragment extends AbstractFragment implements MessageDispatcher.MessageListener {
    FragmentNavigator settingController;
    MessageDispatcher viewHelper;
    ThirdPartyLogin dataHelper;
    TextView closeBottomText;
    TextView titleText;
    ImageView closeIcon;
    /**
     * This handler is shared by every helper created in `onViewCreated`.
     */
    public Handler handler;
    public LoginApi verifyCodeSender;
    UserApi phoneBinder;

    View rootView;
    String pageTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        rootView = view;
        settingController = FragmentNavigator.getInstance();
        viewHelper = MessageDispatcher.getInstance(activity);
        // The handler must exist before the helpers below are created, because each of them
        // receives it.
        handler = viewHelper.attachListener(this);
        dataHelper = ThirdPartyLogin.create(activity);
        dataHelper.setHandler(handler);
        phoneBinder = UserApi.getInstance(handler, activity);
        verifyCodeSender = LoginApi.getInstance(handler, activity);

        // Returning true consumes every touch that reaches the page's root view, so touches on
        // blank areas stop at this page.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        closeIcon = (ImageView) view.findViewById(R.id.close_view);
        closeBottomText = (TextView) view.findViewById(R.id.close_bottom);
        titleText = (TextView) view.findViewById(R.id.title_name);
        // The header views are optional, since a subclass layout may not include them.
        if (closeIcon != null) {
            closeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The close icon sets `cancelOnFinish` to true and pops back one page. The
                    // bottom close path later resets it to false.
                    SettingActivity.cancelOnFinish = true;
                    settingController.popBackStack();
                }
            });
        }
        // `bindViews` runs before `setupListeners`, so listeners can use the fields that
        // `bindViews` assigned.
        bindViews(view);
        setupListeners();

        if (closeBottomText != null) {
            closeBottomText
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 动画形式关闭当前设置窗口
                            playCloseAnimation(true, view);
                        }
                    });
        }

        // The parent class's `onViewCreated` runs only after all of this page's setup.
        super.onViewCreated(view, savedInstanceState);
    }

    public abstract void bindViews(View view);

    public abstract void setupListeners();

    public void playCloseAnimation(boolean clickEvent, final View view) {
        ScaleAnimation translate = null;
        // open: expand from the top; close: collapse upward
        if (!clickEvent) {
            translate = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        }
        else {
            // A pivot Y of -1 relative to the view puts the pivot one full view height above its
            // top edge. For example, a 400px-tall view collapses toward a point 400px above it.
            translate = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, -1f);
        }
        // Both directions last 500 ms.
        translate.setDuration(500);
        view.setVisibility(View.VISIBLE);

        if (clickEvent == false) {
            view.setVisibility(View.VISIBLE);
        } else {
            // Only the closing animation has a listener. It sends the CLOSE_SETTING_VIEW broadcast
            // once when the animation starts and once when it ends.
            translate.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // 动画开始
                    Intent intent = new Intent();
                    intent.setAction("CLOSE_SETTING_VIEW");
                    activity.sendBroadcast(intent);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 动画结束
                    Intent intent = new Intent();
                    intent.setAction("CLOSE_SETTING_VIEW");
                    activity.sendBroadcast(intent);
                    // When the animation ends, the view is hidden, `cancelOnFinish` is reset to
                    // false and the host activity finishes.
                    view.setVisibility(View.GONE);
                    SettingActivity.cancelOnFinish = false;
                    activity.finish();
                }
            });
        }
        view.startAnimation(translate);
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
    public void onDestroyView() {
        // Animations are cleared before the view is torn down.
        AnimUtil.clearAnimations(activity);
        super.onDestroyView();
    }

    /**
     * Every subclass must implement this method, even as an empty body.
     */
    public abstract void handleMessage3(Message msg);

}
