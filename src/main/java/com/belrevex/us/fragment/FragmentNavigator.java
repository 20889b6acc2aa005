/*
 * A process-wide singleton that maps string tags to new fragment instances and swaps them into one
 * container view through a FragmentManager. Callers must set the FragmentManager and container id
 * first, because replaceFragment uses both directly. showFragment builds the fragment with
 * createFragment. replaceFragment then records it as currentFragment and commits a replace
 * transaction, optionally onto the back stack. currentFragment also receives forwarded activity
 * results and is the fallback answer of getTopFragment.
 */
package com.belrevex.us.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrevex.us.R;
import com.belrevex.us.ui.login.login.AbstractFragment;
import com.belrevex.us.ui.login.login.ForgetPwdFragment;
import com.belrevex.us.ui.login.login.LoginMainFragment;
import com.belrevex.us.ui.login.login.LoginPhoneFragment;
import com.belrevex.us.ui.login.login.RegisterCompInfoFragment;
import com.belrevex.us.ui.login.login.RegisterPhoneFragment;
import com.belrevex.us.ui.login.login.USShareFragment;
import com.belrevex.us.ui.login.login.USShareSelTypeFragment;
import com.belrevex.us.ui.main.fragment.ActivityFirstPagerFragment;
import com.belrevex.us.ui.setting.BindPhoneFragment;
import com.belrevex.us.ui.setting.ChangePhoneFragment;
import com.belrevex.us.ui.setting.PrivacySettingFragment;
import com.belrevex.us.ui.setting.PullSettingFragment;
import com.belrevex.us.ui.setting.ResetPwdFragment;
import com.belrevex.us.ui.setting.SettingFragment;
import com.belrevex.us.ui.setting.SuggestFbFragment;
import com.belrevex.us.ui.setting.UserInfoFragment;

import java.util.List;

public class FragmentNavigator {

    public final static String LOGIN_MAIN_TAG = "loginmain_fragment";
    public final static String LOGIN_TAG = "login_fragment";
    public final static String FORGET_PASSWORD_TAG = "FORGER_PASSWORD_FRAGMENT";
    public final static String REGISTER_PHONE_TAG = "register_telphone_fragment";
    public final static String REGISTER_PROFILE_TAG = "register_profile_fragment";
    public final static String US_SHARE_TAG = "US_SHARE_FRAGMENT_TAG"; //分享界面
    public final static String US_SHARE_CONTENT_TYPE_TAG = "US_SHARE_CONTENT_TYPE"; //分享时编辑分享的内容

    public final static String MINE_SETTING_TAG = "US_MINE_SETTING";
    public final static String USER_INFO_TAG = "US_USER_INFO";
    public final static String SETTING_BIND_PHONE_TAG = "US_SETTING_BIND_PHONE";
    public final static String SETTING_PULL_TAG = "US_SETTING_PULL";
    public final static String SETTING_LVIEW_TAG = "US_SETTING_LVIEW";
    public final static String SETTING_PRIVACY_TAG = "US_SETTING_PRIVACY";
    public final static String SETTING_RESET_PWD_TAG = "US_SETTING_RESET_PWD";
    public final static String SETTING_SUGG_FBACK_TAG = "US_SETTING_SUGG_FBACK";
    public final static String SETTING_CHANGE_PHONE_TAG = "US_SETTING_CHANGE_PHONE";

    public final static String LOGIN_SWITCH_TAG = "USER_LOGIN_SWITCH";
    public final static String LOGIN_CHOOSE_TAG = "USER_LOGIN_CHOOSE";

    public final static String CHARM_RANK_TAG = "CHARM_RANK_FRAGMENT";
    public final static String WEALTH_RANK_TAG = "WEALTH_RANK_FRAGMENT";

    public final static String GROUP_MEMBER_TAG = "GROUP_MEMBER_FRAGMENT";

    public final static String ADD_HAD_EVENT_TAG = "ADD_HAD_EVENT_FRAGMENT";

    /**
     * Last fragment passed to replaceFragment or setCurrentFragment. Popping the back stack does
     * not change it.
     */
    Fragment currentFragment;
    /**
     * Created lazily by getInstance. After clearInstance, the next getInstance returns a fresh
     * navigator with no manager and container id zero.
     */
    private static FragmentNavigator instance = null;

    /**
     * View id that every replace transaction targets; it is zero until setContainerId is called.
     */
    private int containerId;
    private FragmentManager fragmentManager;

    private FragmentNavigator() {
    }

    public static void clearInstance() {
        instance = null;
    }

    public static FragmentNavigator getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (FragmentNavigator.class) {
                if (instance == null) {
                    instance = new FragmentNavigator();
                }
            }
        }
        return instance;
    }

    /**
     * 根据字符串标签创建对应Fragment
     */
    public synchronized AbstractFragment createFragment(String tag, Bundle args) {
        // Tags are matched with equals against the constants, so tag must be non-null. Every call
        // builds a new instance; an existing fragment is never reused.
        AbstractFragment fragment = null;
        if (tag.equals(LOGIN_MAIN_TAG)) {
            fragment = new LoginMainFragment();
        } else if (tag.equals(LOGIN_TAG)) {
            fragment = new LoginPhoneFragment();
        } else if (tag.equals(FORGET_PASSWORD_TAG)) {
            fragment = new ForgetPwdFragment();
        } else if (tag.equals(REGISTER_PHONE_TAG)) {
            fragment = new RegisterPhoneFragment();
        } else if (tag.equals(REGISTER_PROFILE_TAG)) {
            fragment = new RegisterCompInfoFragment();
        } else if (tag.equals(US_SHARE_TAG)) {
            fragment = new USShareFragment(); // 分享界面
        } else if (tag.equals(US_SHARE_CONTENT_TYPE_TAG)) {
            fragment = new USShareSelTypeFragment();   //分享时编辑分享的内容
        } else if (tag.equals(MINE_SETTING_TAG)) {
            // 该标签没有对应的Fragment
        } else if (tag.equals(USER_INFO_TAG)) {
            fragment = new UserInfoFragment();
        } else if (tag.equals(SETTING_BIND_PHONE_TAG)) {
            fragment = new BindPhoneFragment();
        } else if (tag.equals(SETTING_PULL_TAG)) {
            fragment = new PullSettingFragment();
        } else if (tag.equals(SETTING_PRIVACY_TAG)) {
            fragment = new PrivacySettingFragment();
        } else if (tag.equals(SETTING_RESET_PWD_TAG)) {
            fragment = new ResetPwdFragment();
        } else if (tag.equals(SETTING_SUGG_FBACK_TAG)) {
            fragment = new SuggestFbFragment();
        } else if (tag.equals(SETTING_CHANGE_PHONE_TAG)) {
            fragment = new ChangePhoneFragment();
        } else if (tag.equals(SETTING_LVIEW_TAG)) {
            fragment = new SettingFragment();
        } else if (tag.equals(ADD_HAD_EVENT_TAG)) {
            fragment = new ActivityFirstPagerFragment();
        }

        // Arguments are attached before the fragment is added, so the fragment can read them from
        // its lifecycle callbacks. A null bundle simply leaves it without arguments.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Overload for fragments that need no arguments.
     */
    public AbstractFragment createFragment(String tag) {
        return createFragment(tag, null);
    }

    /**
     * 显示Fragment,并将之前的Fragment加入回退栈
     *
     * @param tag
     * @param addToBackStack
     */
    public void showFragment(String tag, boolean addToBackStack, Bundle args) {
        // Because a new fragment is built each time, showing the same tag twice yields two
        // distinct instances. The tag also becomes the FragmentManager tag that getTopFragment
        // inspects.
        Fragment f = createFragment(tag, args);
        replaceFragment(tag, f, addToBackStack);
    }

    private void replaceFragment(String tag, Fragment fr, boolean addToBackStack) {
        // Set before the commit, so activity results forwarded while the transaction is still
        // pending already reach the new fragment.
        currentFragment = fr;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only back-stack transitions get the four animations (enter, exit, pop enter, pop exit).
        // A plain replace has no custom animation and cannot be undone with popBackStack.
        if (addToBackStack) {
            fragmentTransaction.setCustomAnimations(R.anim.fragment_fade_in,R.anim.fragment_fade_out,R.anim.fragment_popu_in,
                    R.anim.fragment_popu_out);
            fragmentTransaction.setCustomAnimations(R.anim.fragment_fade_in,R.anim.fragment_fade_out,R.anim.fragment_popu_in,
                    R.anim.fragment_popu_out);
            fragmentTransaction.replace(containerId, fr, tag);
            // With a null entry name, entries can only be popped in order, not by name.
            fragmentTransaction.addToBackStack(null);
        } else {
            fragmentTransaction.replace(containerId, fr, tag);
        }
        // Commits even after the activity has saved its state instead of throwing
        // IllegalStateException. In that case the change can be lost when the activity is
        // restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int fragmentContainerId) {
        this.containerId = fragmentContainerId;
    }

    /**
     * Does nothing until a manager is set. The pop is asynchronous and currentFragment keeps its
     * old value.
     */
    public void popBackStack() {
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Only currentFragment is given the result; other fragments in the container do not receive it
     * through this path.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Fragment getTopFragment() {
        if (fragmentManager.getFragments() != null) {
            Fragment fragment = null;
            List<Fragment> fragments = fragmentManager.getFragments();
            // Walks every fragment the manager holds and keeps the last one whose tag contains no
            // dot. For example, tags ["login_fragment", "a.b"] select the first. When the list is
            // null or empty, or no fragment qualifies, currentFragment is returned.
            if (fragments != null && fragments.size() > 0) {

                // 取最后一个标签不含"."的Fragment
                for (Fragment f : fragments) {
                    if (f != null && !f.getTag().contains(".")) {
                        fragment = f;
                    }
                }
                if(fragment != null){
                    return fragment;
                }
            }
        }
        return currentFragment;
    }

    /**
     * 把currentFragment设置成指定的Fragment
     *
     * @param currentFragment
     */
    public void setCurrentFragment(Fragment currentFragment) {
        // Lets callers resync the tracked fragment after pops or transactions made outside this
        // class.
        this.currentFragment = currentFragment;
    }
}
