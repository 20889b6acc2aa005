/*
 * Settings screen with a close button, a pull-settings entry, cache clearing, logout, and an
 * on/off toggle for Wi-Fi downloading. onCreateView inflates the layout and binds the view fields.
 * bindViews attaches the close handler and shows the saved toggle state. setupListeners sends row
 * clicks to onClick, which branches on the view id. The toggle state is held in wifiDownloadOn and
 * in the preference "WIFI_DOWNLOAD_OPENCLOSE", and the two are updated together. Logout calls the
 * server first and clears local session state only if that call succeeds, then restarts at the
 * login screen in a new task.
 */
package com.belrevex.us.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belrevex.mydailog.dailog.CusDialogView;
import com.bigkoo.pickerview.Photo;
import com.belrevex.us.R;
import com.belrevex.us.media.CacheManager;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.dao.GroupListManager;
import com.belrevex.us.model.photo.UploadFilesBean;
import com.belrevex.us.core.UploadFilesPrefs;
import com.belrevex.us.ui.LoginMainActivity;
import com.belrevex.us.ui.SettingActivity;
import com.belrevex.us.util.CacheCleaner;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.squareup.okhttp.Request;

import java.io.File;

/**
 * The base class AbstractSettingFragment supplies activity, arguments, viewType, closeIcon,
 * rootView, settingController, verifyCodeSender and playCloseAnimation, which this class uses.
 */
public class SettingFragment extends AbstractSettingFragment implements View.OnClickListener {

    /**
     * wifiDownloadOn holds the toggle in memory. It is loaded from preferences in bindViews and
     * written back on every toggle, so the two always match.
     */
    boolean wifiDownloadOn, hasPendingAction;
    @Bind(R.id.close_view)
    ImageView closeView;
    @Bind(R.id.title_name)
    TextView titleName;
    @Bind(R.id.top_title_view)
    RelativeLayout topTitleView;
    @Bind(R.id.pull_setting)
    RelativeLayout pullSetting;
    @Bind(R.id.clear_cache_setting)
    RelativeLayout clearCacheSetting;
    @Bind(R.id.login_out_setting)
    RelativeLayout loginOutSetting;
    @Bind(R.id.wifi_download_open)
    RelativeLayout wifiDownloadOpen;
    @Bind(R.id.wifi_download_close)
    RelativeLayout wifiDownloadClose;
    @Bind(R.id.wifi_download_switch)
    RelativeLayout wifiDownloadSwitch;
    private boolean initialFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If "ViewType" is missing from the arguments, viewType keeps the value it already had.
        viewType = arguments.getInt("ViewType", viewType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.setting_info_view, container, false);
        // The @Bind fields are null until this call. showWifiDownloadState and setupListeners
        // dereference them, so they must not run before it.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void bindViews(View view) {
        // closeIcon belongs to the base class and may be null, so the close handler is only
        // attached when it exists.
        if (closeIcon != null) {
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingActivity.cancelOnFinish = true;
                    activity.finish();
                }
            });
        }
        // The default of true means that when nothing has been saved yet, Wi-Fi downloading is
        // shown as on.
        wifiDownloadOn = PreferenceHelper.getBoolean("WIFI_DOWNLOAD_OPENCLOSE", true);
        showWifiDownloadState(wifiDownloadOn);
    }

    /**
     * Exactly one of the two rows is visible at a time. For example, isOpen = false hides the
     * "open" row and shows the "close" row.
     */
    private void showWifiDownloadState(boolean isOpen) {
        if (isOpen) {
            wifiDownloadOpen.setVisibility(View.VISIBLE);
            wifiDownloadClose.setVisibility(View.GONE);
        } else {
            wifiDownloadOpen.setVisibility(View.GONE);
            wifiDownloadClose.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupListeners() {
        // The title and top bar also send clicks to onClick, but their ids fall to the default
        // branch, so clicking them does nothing.
        titleName.setOnClickListener(this);
        topTitleView.setOnClickListener(this);
        pullSetting.setOnClickListener(this);
        clearCacheSetting.setOnClickListener(this);
        loginOutSetting.setOnClickListener(this);
        wifiDownloadSwitch.setOnClickListener(this);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_cache_setting: {
                // The cache size is measured on the UI thread when the dialog opens, so the
                // message shows it as it is at that moment.
                String size = CacheCleaner.getCacheSize();
                // The dialog shows the cache size, with a cancel button and a delete button. The
                // clearing work is in addDialogListener.
                CusDialogView.showDialog(activity, "", "缓存文件大小：" +
                                size,
                        "取消", "删除",
                        new CusDialogView.DialogCallback() {


                            @Override
                            public void addDialogListener(View dialogView) {

                                // Clearing runs on the app's shared executor so that file I/O does
                                // not block the UI thread.
                                MyApp.getExecutorService().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyApp.clearAppCache();
                                        // The activity may have closed while the clearing ran. The
                                        // completion toast is skipped in that case.
                                        if (activity != null && !activity.isFinishing()) {
                                            // The toast is routed through DateTimeUtils.runDelayed
                                            // with zero delay, not shown directly from the worker
                                            // thread.
                                            DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
                                                @Override
                                                public void execute() {
                                                    ToastUtils.showShortToast("清理缓存完成", activity);
                                                }
                                            }, 0);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void initDialog(CusDialogView dialogView) {
                            }
                        }
                        , null);
            }
            break;

            case R.id.pull_setting:
                // Switches to the pull-settings fragment through the controller, with no arguments
                // bundle.
                this.settingController.showFragment("US_SETTING_PULL", true, null);
                break;
            case R.id.login_out_setting:
                // When no user is logged in, the logout row does nothing and no dialog appears.
                if (MyApp.getResultUser() != null) {
                    CusDialogView.showDialog(activity, "", "你确定要退出吗?",
                            "取消", "确定",
                            new CusDialogView.DialogCallback() {

                                @Override
                                public void addDialogListener(View dialogView) {
                                    LoadingDialogManager.show("", activity);
                                    // The loading dialog is shown before the logout request and is
                                    // dismissed in onSuccess or onError.
                                    verifyCodeSender.logout(MyApp.getResultUser().getUid(), new SceneCallback() {
                                        @Override
                                        public void onSuccess(Object model) {
                                            // The pending upload record is read before clearAll
                                            // further down, so the deletion thread still has the
                                            // photo list after the stored list is wiped.
                                            UploadFilesBean uploadFilesBean = UploadFilesPrefs.getInstance(activity).getCurrentUploadFile();
                                            if (null != uploadFilesBean) {
                                                // Cached photo files are deleted on a separate
                                                // thread. That thread is not awaited, so the logout
                                                // steps below run while files are still being
                                                // deleted. Failed deletes are ignored.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        for (Photo photo : uploadFilesBean.getUploadfiles()) {
                                                            // Photos that are null or have an empty cache path
                                                            // are skipped.
                                                            if (photo != null && StringUtil.isNotEmpty(photo.getCachePath())) {
                                                                File file = new File(photo.getCachePath());
                                                                if (file.exists()) {
                                                                    file.delete();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }).start();
                                            }
                                            // Session state is torn down in a fixed order: RPC
                                            // server, group name cache, upload list, saved
                                            // credentials, login id, current user. Only then does
                                            // the app move to the login screen.
                                            MyApp.stopRpcServer();
                                            // 清空群名缓存
                                            GroupListManager.clearGroupCache();
                                            // 清除上传列表
                                            UploadFilesPrefs.getInstance(activity).clearAll();
                                            // 清登录信息
                                            PreferenceHelper.putString("US_LOGIN_UID", "");
                                            // The saved uid and password are overwritten with
                                            // empty strings, not removed, so the preference keys
                                            // still exist afterwards.
                                            PreferenceHelper.putString("US_LOGIN_PWD", "");
                                            MyApp.Instance().login_id = "";
                                            // Once the current user is null, the guard on the
                                            // logout row blocks a second logout until someone logs
                                            // in again.
                                            MyApp.setResultUser(null);
                                            LoadingDialogManager.dismiss();
                                            Intent intent = new Intent(activity, LoginMainActivity.class);
                                            // NEW_TASK together with CLEAR_TASK removes the
                                            // existing back stack, so Back from the login screen
                                            // cannot return to screens that were logged in.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            activity.startActivity(intent);
                                            activity.finish();
                                            // finish() does not stop this method, so the app cache
                                            // is still cleared after the login screen has been
                                            // started.
                                            CacheManager.getInstance(MyApp.context).clearAppCache();
                                        }

                                        @Override
                                        public void onMessage(Object obj) {
                                        }

                                        @Override
                                        public void onError(Request request, Exception e) {
                                            // On failure no session state is cleared, so the user
                                            // stays logged in and only sees the failure toast.
                                            LoadingDialogManager.dismiss();
                                            ToastUtils.showShortToast("退出失败", activity);
                                        }
                                    });
                                }

                                @Override
                                public void initDialog(CusDialogView dialogView) {

                                }
                            }
                            , null);
                }
                break;
            case R.id.wifi_download_switch:
                // The toggle is flipped in memory, saved, and then redrawn, so the preference and
                // the visible row never disagree.
                wifiDownloadOn = !wifiDownloadOn;
                PreferenceHelper.putBoolean("WIFI_DOWNLOAD_OPENCLOSE", wifiDownloadOn);
                showWifiDownloadState(wifiDownloadOn);
                break;
            default:
                break;
        }
    }


    @Override
    public void onMessage(Message message) {

        // Only what == 100 with arg1 == close_bottom does anything: it plays the close animation
        // on rootView. All other messages are ignored.
        switch (message.what) {

            case 100:

                switch (message.arg1) {
                    case R.id.close_bottom:
                        playCloseAnimation(true, rootView);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, so the fragment keeps no references to the destroyed
        // view tree.
        ButterKnife.unbind(this);
    }
}
