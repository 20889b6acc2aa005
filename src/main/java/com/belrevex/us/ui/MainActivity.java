/*
 * Hosts the signed-in user's main three-page screen and runs the background photo-upload chain. A
 * MainViewPager holds the dynamic, first-pager and group fragments at pages 0, 1 and 2. The tab
 * strip above it slides and fades as pages scroll, and collapses and restores through hideTopBar
 * and showTopBar on delays set by hideHandler, while msgHandler applies the unread, group and
 * comment badges on the main looper. Uploads are queued in UploadFilesPrefs and run one entry at a
 * time as a chain of tagged async requests: create an event if needed, create a moment, compress
 * the photos, then for each photo fetch upload parameters, post the file to the returned cloud
 * path and commit it, and finally commit the moment and call uploadNext. Steps persist their
 * progress (current entry, cur_pos, picture ids), and failures go through showUploadFailed, which
 * stops the chain and leaves retry or delete to the action sheet behind the status banner.
 */
package com.belrevex.us.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belrevex.mydailog.OnDismissListener;
import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.mydailog.AlertView;
import com.belrevex.netstate.IOnStateChange;
import com.belrevex.netstate.NetConnectionStateImpl;
import com.belrevex.netstate.NetStateMediator;
import com.bigkoo.pickerview.Photo;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.config.HttpCode;
import com.belrevex.us.core.UploadFilesPrefs;
import com.belrevex.us.dao.GroupListManager;
import com.belrevex.us.dao.UploadFilesManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.model.MomentBean;
import com.belrevex.us.model.cloud.CloudResult;
import com.belrevex.us.model.group.GroupItemBean;
import com.belrevex.us.model.group.GroupItemMsg;
import com.belrevex.us.model.group.GroupResult;
import com.belrevex.us.model.group.detail.GroupEntity;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.model.photo.NUpResultbean;
import com.belrevex.us.model.photo.UploadFilesBean;
import com.belrevex.us.model.rpc.Tubean;
import com.belrevex.us.model.rpc.UEventBean;
import com.belrevex.us.rpc.XUtilDbHelper;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.ui.group.GroupDetailActivity;
import com.belrevex.us.ui.main.fragment.ActivityFirstPagerFragment;
import com.belrevex.us.ui.main.fragment.CalendarFragment;
import com.belrevex.us.ui.main.fragment.DynamicFragment;
import com.belrevex.us.ui.main.fragment.GroupFragment;
import com.belrevex.us.ui.main.fragment.MainFragmentAdapter;
import com.belrevex.us.ui.main.fragment.MainViewPager;
import com.belrevex.us.ui.main.fragment.PushBeanStore;
import com.belrevex.us.ui.main.fragment.TemplateManager;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.ui.setting.MineSettingLView;
import com.belrevex.us.util.BackgroundManager;
import com.belrevex.us.util.AnimUtil;
import com.belrevex.us.util.BitmapUtil2;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.ScreenStateHelper;
import com.belrevex.us.util.ServiceUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.us.util.DebugLog;
import com.belrevex.us.util.Logger;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.DoubleClickHelper;
import com.belrevex.util.NetworkUtil;
import com.belrevex.util.emoji.EmojiUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bither.util.NativeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with NetStateMediator as its own listener, so connectivity changes arrive in
 * onConnectionChanged and GPS changes in onLocationChanged. The two static flags are class-wide,
 * so they describe whichever instance last changed them.
 */
public class MainActivity extends BaseFragmentActivity implements OnDismissListener, IOnStateChange {
    /**
     * True from onCreateSafe until onDestroySafe, including the brief life of an instance that
     * redirects to login and finishes.
     */
    public static boolean isRunning = false;
    /**
     * Set to true by the screen-off callback registered in onCreateSafe; this class has no code
     * that sets it back to false.
     */
    public static boolean isScreenOff = false;
    private static final String TAG = "MainActivity";
    /**
     * Attached to every request in the upload chain, including the cloud file post, so one
     * OkHttpClientManager.cancelTag call aborts whichever step is in flight.
     */
    private static final String UPLOAD_TAG = "us_upload_files_tag";
    /**
     * Delay before a queued MSG_HIDE_TOP message runs showTopBar. A tap on the current tab or an
     * idle pager after a scroll queues it, and a page switch or a new drag removes it.
     */
    private static final int HIDE_DELAY_MS = 1500;
    private ImageView usLogo;
    private LinearLayout mTopLogos;
    private RelativeLayout topLeftLogo;
    private RelativeLayout topRightLogo;
    private RelativeLayout topMiddleLogo;

    private TextView mMainMsgText;
    public TextView mMainMsgNum;
    private ImageView mMsgIcon;
    private TextView mCalendarText;
    private ImageView mStoryIcon;
    private TextView mGroupText;
    private ImageView mGroupIcon;
    private TextView mGroupNum;
    private TextView editText;
    private TextView mProgressText;
    MineSettingLView menuView;
    ScreenStateHelper screenStateHelper;
    private LinearLayout titleLayout;
    private LinearLayout topLayout;
    private LinearLayout tipLayout;
    private View leftSpaceView;
    private View rightSpaceView;
    private RelativeLayout msgLayout;
    private RelativeLayout mGroupLayout;
    public static final String CLOSE_SETTING_ACTION = "CLOSE_SETTING_VIEW";
    /**
     * Adapter order fixes the page indices: 0 is dynamicFragment, 1 is firstPagerFragment, 2 is
     * groupFragment. Every getCurrentItem() comparison in this class depends on that order;
     * calendarFragment is created but is not one of the pages.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    public ImageView settingButton;
    /**
     * Settings menu state. Each toggle calls setMenuOpen and applyCloseBackground with the old
     * value first and only then flips it, so setMenuOpen(true, ...) means the menu is open now and
     * is being closed.
     */
    boolean isMenuOpen = false;
    public DynamicFragment dynamicFragment;
    ActivityFirstPagerFragment firstPagerFragment;
    private CalendarFragment calendarFragment;
    private GroupFragment groupFragment;
    CloseSettingBroadCast closeSettingReceiver;
    // 当前登录用户的uid
    private String loginUid = "";
    /**
     * True from hideTopBar until showTopBar. hideTopBar does nothing while it is set, tab taps
     * queue a restore only when it is false, and the pager's idle and drag callbacks queue or
     * cancel the restore only while it is true.
     */
    private boolean isHintHidden = false;
    /**
     * Built lazily on first use and then reused; showAnimator is driven by hideTopBar and
     * hideAnimator by showTopBar.
     */
    private ValueAnimator showAnimator, hideAnimator;
    // 上传照片的服务是否开启
    private boolean uploadServiceStarted = true;
    /**
     * One notification id for every upload status, so each notify replaces the previous one and
     * clearUploadStatus removes it.
     */
    public static int NOTIFY_ID = 1111;
    private NotificationManager notificationManager;

    /**
     * Persistent upload state: the queue of UploadFilesBean entries, the current entry with its
     * cur_pos, the collected picture ids and the started flag.
     */
    private UploadFilesPrefs uploadManager;
    private UploadFilesBroadcastReceiver uploadReceiver;
    /**
     * Action that UploadFilesBroadcastReceiver listens for; the intent carries SELECTED_PHOTOS and
     * an optional key_event_bean.
     */
    public static String UPLOAD_ACTION = "com.belrevex.us.upload_files_action";

    public MainViewPager viewPager;
    private TextView mMsgNumShow;
    /**
     * Preference holding the comma-joined ids of push messages already counted by
     * handleRpcMessage; clearMessageBadge empties it.
     */
    public static final String SAVE_MESG_KEY = "SAVE_MESG";
    /**
     * Persisted unread count, restored by scheduleMessageCount when there are no comments and
     * reset to 0 by clearMessageBadge.
     */
    public static final String HAVE_MESG_KEY = "HAVE_MESG";
    /**
     * Persisted group-badge flag. Incoming group messages set it while another page is shown, and
     * selecting page 2 clears it.
     */
    public static final String HAVE_GROUP_KEY = "HAVE_GROUP";
    /**
     * Message code for hideHandler; its handler calls showTopBar.
     */
    public static final int MSG_HIDE_TOP = 100;

    private NetStateMediator netStateMonitor;
    /**
     * Written to the saved state in onSaveInstanceState and read back in onCreateSafe. onPauseSafe
     * sets it true, so an instance recreated after a predecessor paused calls
     * calendarFragment.setPendingUpdate(true).
     */
    private boolean isStartedFromAc = false;
    private boolean isUploading = false;
    /**
     * Last banner text. With isUploading it forms the getUploadStatus string.
     */
    private String uploadStatusText = "";
    private boolean isInBackground = false;
    private AlertView alertView = null;
    /**
     * Set through setSelectMode; while true, dispatchTouchEvent sends every touch only to
     * gestureDetector.
     */
    private boolean isSelectMode = false;

    /**
     * Results for one moment: each photo's only_id maps to its path, five slashes and its picture
     * id. submitGroup adds event_id and moment_id keys, then clears the map after the success
     * broadcast.
     */
    private Map<String, String> uploadResultMap = new HashMap<String, String>();
    private GestureDetector gestureDetector;
    private receiverRpc rpcReceiver;
    /**
     * Comment/like count computed by refreshCommentCount and shown by msgHandler code 3.
     */
    private int commentCount = 0;
    /**
     * Set by setEditing; while true, a tap on the current tab does not collapse the top bar.
     */
    private boolean isEditing = false;
    private int alphaHave = 175;     // 有消息时的亮度
    private int alphaNo = 125;       // 无消息时的亮度

    /**
     * The handler is created on the main looper because fields initialise while the activity is
     * constructed. It handles only MSG_HIDE_TOP, and page switches cancel that message with
     * removeMessages so the bar does not restore in the middle of a switch.
     */
    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtil2.logLong(TAG, "隐藏顶部弹框：" + msg.what);
            switch (msg.what) {
                case MSG_HIDE_TOP:
                    showTopBar();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Code 0 stops the RPC server. It is posted, with a two-minute delay, only when the app goes
     * to the background, and it is removed when the app returns, so a return within two minutes
     * leaves the server running.
     */
    @SuppressLint("HandlerLeak")
    private Handler stopRpcHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    MyApp.stopRpcServer();

                    break;

                default:
                    break;
            }

        }

        ;

    };
    /**
     * Startup and badge dispatcher on the main looper. Code 0 starts the RPC server and the
     * foreground/background listener, 1 shows the unread badge, 2 the group badge, 3 the comment
     * count, and 4 clears the comment count. Methods such as handleRpcMessage send codes instead
     * of touching views, which keeps the view work on this handler's thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler msgHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtil2.logLong(TAG, "RPCServer__msg__start");
                    MyApp.startRpcServer();
                    // Registered when code 0 runs; onCreateSafe sends code 0 once, 1000 ms after
                    // creation.
                    BackgroundManager.get(MyApp.Instance()).registerListener(new BackgroundManager.Listener() {

                        @Override
                        public void onBecameForeground() {
                            LogUtil2.verbose("dev_log", "RPCServer--------------------------------------onBecameForeground--");
                            //如果在没执行时就打开应用，则移除计划任务
                            stopRpcHandler.removeMessages(0);
                            MyApp.startRpcServer();
                        }

                        @Override
                        public void onBecameBackground() {
                            LogUtil2.verbose("dev_log", "RPCServer--------------------------------------onBecameBackground--");
                            LogUtil2.verbose("logs", "RPCServer--------------------------------------onBecameBackground--");
                            stopRpcHandler.sendEmptyMessageDelayed(0, 120000);//两分钟
                            MyApp.isApplicationExitForeground = true;
                        }
                    });
                    break;
                case 1:
                    LogUtil2.logLong(TAG, "隐藏顶部弹框：显示消息数字。");
                    if (viewPager != null) {
                        if (mMsgNumShow.getVisibility() != View.VISIBLE) {// 当前没有显示出评论的动态
                            // Each page branch makes mMainMsgNum visible, with its drawable
                            // background, only if it is not visible already. It then dims
                            // neighbouring icons to alphaNo (125) or raises the message icon to
                            // alphaHave (175); pages 1 and 2 repeat the pattern.
                            if (viewPager.getCurrentItem() == 0) {
                                if (mMainMsgNum.getVisibility() != View.VISIBLE) {
                                    mMainMsgNum.setVisibility(View.VISIBLE);
                                    mMainMsgNum
                                            .setBackgroundResource(R.drawable.scene_list_top_dongtai);
                                }
                                mStoryIcon.setAlpha(alphaNo);
                                if (mGroupNum.getVisibility() != View.VISIBLE) {
                                    mStoryIcon.setAlpha(alphaNo);
                                }
                            }
                            if (viewPager.getCurrentItem() == 1) {
                                if (mMainMsgNum.getVisibility() != View.VISIBLE) {
                                    mMainMsgNum.setVisibility(View.VISIBLE);
                                    mMainMsgNum
                                            .setBackgroundResource(R.drawable.scene_list_top_dongtai);
                                    mMsgIcon.setAlpha(alphaHave);
                                }
                                if (mGroupNum.getVisibility() != View.VISIBLE) {
                                    mGroupIcon.setAlpha(alphaNo);
                                }
                            }
                            if (viewPager.getCurrentItem() == 2) {
                                if (mMainMsgNum.getVisibility() != View.VISIBLE) {
                                    mMainMsgNum.setVisibility(View.VISIBLE);
                                    mMainMsgNum
                                            .setBackgroundResource(R.drawable.scene_list_top_dongtai);
                                    mMsgIcon.setAlpha(alphaHave);
                                }
                                if (mGroupNum.getVisibility() != View.VISIBLE) {
                                    mStoryIcon.setAlpha(alphaNo);
                                }
                            }

                        }
                    }

                    break;
                // The group badge is shown only on pages 0 and 1. Page 2 gets nothing here, and
                // selecting page 2 hides the badge and clears HAVE_GROUP_KEY in onPageSelected.
                case 2:
                    LogUtil2.logLong(TAG, "隐藏顶部弹框：显示小组数字。");
                    if (viewPager != null) {
                        if (viewPager.getCurrentItem() == 0) {
                            if (mGroupNum.getVisibility() != View.VISIBLE) {
                                mGroupNum.setVisibility(View.VISIBLE);
                                mGroupNum.setBackgroundResource(R.drawable.scene_list_top_dongtai);
                            }
                            mGroupIcon.setAlpha(alphaHave);
                            mStoryIcon.setAlpha(alphaNo);
                        }
                        if (viewPager.getCurrentItem() == 1) {
                            if (mGroupNum.getVisibility() != View.VISIBLE) {
                                mGroupNum.setVisibility(View.VISIBLE);
                                mGroupNum.setBackgroundResource(R.drawable.scene_list_top_dongtai);
                            }
                            mGroupIcon.setAlpha(alphaHave);
                            if (mMainMsgNum.getVisibility() != View.VISIBLE) {
                                mMsgIcon.setAlpha(alphaNo);
                            }
                        }
                    }

                    break;
                case 3:// 更新评论数字
                    if (viewPager != null) {
                        // If the comment count is already on screen, only its text changes.
                        // Otherwise the unread badge is made invisible and mMsgNumShow takes its
                        // place with the new count.
                        if(mMsgNumShow.getVisibility() == View.VISIBLE){
                            mMsgNumShow.setText(commentCount + "");
                        }else{
                            if (viewPager.getCurrentItem() == 0) {
                                if (mMainMsgNum.getVisibility() == View.VISIBLE) {
                                    mMainMsgNum.setVisibility(View.INVISIBLE);
                                }
                                if (mMsgNumShow.getVisibility() != View.VISIBLE) {
                                    mMsgNumShow.setVisibility(View.VISIBLE);
                                    mMsgNumShow
                                            .setBackgroundResource(R.drawable.scene_list_top_dongtai);
                                }
                                mMsgNumShow.setText(commentCount + "");
                                mStoryIcon.setAlpha(alphaNo);
                                if (mGroupNum.getVisibility() != View.VISIBLE) {
                                    mStoryIcon.setAlpha(alphaNo);
                                }
                            }
                            if (viewPager.getCurrentItem() == 1) {
                                if (mMainMsgNum.getVisibility() == View.VISIBLE) {
                                    mMainMsgNum.setVisibility(View.INVISIBLE);
                                }
                                if (mMsgNumShow.getVisibility() != View.VISIBLE) {
                                    mMsgNumShow.setVisibility(View.VISIBLE);
                                    mMsgNumShow
                                            .setBackgroundResource(R.drawable.scene_list_top_dongtai);
                                    mMsgIcon.setAlpha(alphaHave);
                                }
                                mMsgNumShow.setText(commentCount + "");
                                if (mGroupNum.getVisibility() != View.VISIBLE) {
                                    mGroupIcon.setAlpha(alphaNo);
                                }
                            }
                            if (viewPager.getCurrentItem() == 2) {
                                if (mMainMsgNum.getVisibility() == View.VISIBLE) {
                                    mMainMsgNum.setVisibility(View.INVISIBLE);
                                }
                                if (mMsgNumShow.getVisibility() != View.VISIBLE) {
                                    mMsgNumShow.setVisibility(View.VISIBLE);
                                    mMsgNumShow
                                            .setBackgroundResource(R.drawable.scene_list_top_dongtai);
                                    mMsgIcon.setAlpha(alphaHave);
                                }

                                mMsgNumShow.setText(commentCount + "");
                                if (mGroupNum.getVisibility() != View.VISIBLE) {
                                    mStoryIcon.setAlpha(alphaNo);
                                }
                            }
                        }

                    }
                    break;

                case 4:// 清除显示评论的数字
                    // The count is hidden unconditionally. Icon alphas are reset only when the bar
                    // is not collapsed and no group badge shows: 250 for the current page's icon
                    // and 0 for the other two.
                    mMsgNumShow.setVisibility(View.INVISIBLE);

                    if (!isHintHidden) {// 当前没有处于隐藏状态才显示
                        if(viewPager !=null){
                            if (mGroupNum.getVisibility() != View.VISIBLE) {
                                if (viewPager.getCurrentItem() == 0) {
                                    mMsgIcon.setAlpha(250);
                                    mStoryIcon.setAlpha(0);
                                    mGroupIcon.setAlpha(0);
                                }
                                if(viewPager.getCurrentItem() == 1){
                                    mMsgIcon.setAlpha(0);
                                    mStoryIcon.setAlpha(250);
                                    mGroupIcon.setAlpha(0);
                                }
                                if(viewPager.getCurrentItem() == 2){
                                    mMsgIcon.setAlpha(0);
                                    mStoryIcon.setAlpha(0);
                                    mGroupIcon.setAlpha(250);
                                }

                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        }

        ;
    };

    /**
     * Closes an open settings menu 500 ms after the activity is brought back with a new intent,
     * using the same setMenuOpen, applyCloseBackground and flip sequence as the other close paths.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil2.logLong(TAG, "生命周期：onNewIntent:" + toString());
        super.onNewIntent(intent);
        DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
            @Override
            public void execute() {
                if (isMenuOpen) {
                    setMenuOpen(isMenuOpen, settingButton);
                    menuView.applyCloseBackground(isMenuOpen, menuView);
                    isMenuOpen = !isMenuOpen;
                }
            }
        }, 500);
    }

    /**
     * Setup order matters. The network listener and isRunning are set before the login check, so
     * an instance that redirects still has them until onDestroySafe. initScreenMetrics runs before
     * initTopLayout because initTopLayout reads MyApp.s_w.
     */
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        LogUtil2.logLong(TAG, "生命周期：onCreate:" + toString());
        UserLoginResult userResult = MyApp.getResultUser();
        // Push registration happens only when a cached login result exists; without one, the
        // activity redirects to LoginMainActivity further down.
        if (userResult != null) {
            MyApp.initMIPush(userResult);
        }

        if (savedInstanceState != null) {
            // Same key that onSaveInstanceState writes.
            isStartedFromAc = savedInstanceState.getBoolean("isstartac");
            savedInstanceState = null;
        }

        // Template data is requested before the layout is inflated.
        loadDefaultData();
        super.onCreateSafe(savedInstanceState);
        isRunning = true;
        // 滑动
        initGestureDetector();
        setContentView(com.belrevex.us.R.layout.activity_main);
        LogUtil2.verbose("dev_log", "-------------------------页面地址-----" + MainActivity.this.toString());
        ((MyApp) getApplication()).acMain = this;


        // 监听网络
        netStateMonitor = new NetStateMediator(new NetConnectionStateImpl(this));
        // This activity then receives onConnectionChanged for each connectivity change.
        netStateMonitor.addStateListener(this);

        uploadManager = UploadFilesPrefs.getInstance(this);
        // Any started flag persisted by an earlier process is reset here. When onResumeSafe runs
        // showUploadError 500 ms later, a leftover current upload entry therefore appears as
        // failed, with retry and delete options.
        uploadServiceStarted = false;
        uploadManager.setUploadServiceStarted(false);
        // The uid is sent as login_uid in the event, moment and submit requests.
        if (MyApp.getResultUser() != null) {
            loginUid = MyApp.getResultUser().getUid();
        } else {
            // With no cached user, the login screen opens and the activity finishes before any
            // view or fragment setup below runs.
            startActivity(new Intent(this, LoginMainActivity.class));
            finish();
            return;
        }

        initViews();
        initScreenMetrics();
        initTopLayout();
        initFragments();
        // Posts the badge-count work on msgHandler 1000 ms ahead; the RPC start (code 0) below is
        // queued for the same delay.
        scheduleMessageCount();
        msgHandler.sendEmptyMessageDelayed(0, 1000);
        this.notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Starting offline shows the red network banner at once; onConnectionChanged hides it when
        // the connection returns.
        if (!NetworkUtil.isNetworkAvailable(MainActivity.this)) {
            showNetworkError();
        }

        // Set when this instance was rebuilt from the saved state of a predecessor that had
        // paused.
        if (isStartedFromAc) {
            calendarFragment.setPendingUpdate(true);
        }
        screenStateHelper = new ScreenStateHelper(this);
        // Only onScreenOff changes state; the other two callbacks only log.
        screenStateHelper.startListening(new ScreenStateHelper.ScreenStateListener() {
            @Override
            public void onUserPresent() {
                Log.e("logs-onUserPresent", "onUserPresent");
            }

            @Override
            public void onScreenOn() {
                Log.e("logs-onScreenOn", "onScreenOn");
            }

            @Override
            public void onScreenOff() {
                Log.e("logs-onScreenOff", "onScreenOff");
                isScreenOff = true;
            }
        });

    }


    /**
     * Asks the TemplateManager singleton to load its template data; onCreateSafe calls this before
     * setContentView.
     */
    private void loadDefaultData() {
        LogUtil2.logLong(TAG, "mainAc____getDefaultData");
        TemplateManager.getInstance().loadTemplateData();

    }

    /**
     * Runs on every start. The upload receiver is registered only once per instance because of its
     * null check, while the close-setting receiver is unregistered and re-created each time.
     */
    @Override
    protected void onStartSafe() {

        registerUploadReceiver();
        registerCloseSettingReceiver();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreated instance knows it follows a paused one; onCreateSafe reads
        // this key.
        outState.putBoolean("isstartac", isStartedFromAc);
        Logger.log("onSaveInstanceState============" + "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Measures the screen only while MyApp.s_h is still 0. scene_scale compares the width with a
     * 320-pixel base: a width of 1080 gives 1080 / 320 = 3.375.
     */
    private void initScreenMetrics() {
        if (MyApp.s_h == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            MyApp.s_w = getWindowManager().getDefaultDisplay().getWidth();
            MyApp.s_h = getWindowManager().getDefaultDisplay().getHeight();
            MyApp.density = dm.density;
            MyApp.dpi = dm.densityDpi;
            MyApp.scene_scale = MyApp.s_w / 320f;
            // Waits for layout so the window's visible frame is known, and takes its top edge as
            // the status bar height. The listener stays registered, so every global layout of
            // topLayout writes the values to preferences again.
            topLayout.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            Rect rect = new Rect();
                            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                            MyApp.s_s = rect.top;// 状态栏的高度
                            PreferenceHelper.putBoolean("issavescreen", true);
                            PreferenceHelper.putInt("s_h", MyApp.s_h);
                            PreferenceHelper.putInt("s_w", MyApp.s_w);
                            PreferenceHelper.putInt("s_s", MyApp.s_s);
                            PreferenceHelper.putFloat("scene_scale", MyApp.scene_scale);
                            PreferenceHelper.putFloat("density", MyApp.density);
                            PreferenceHelper.putInt("dpi", MyApp.dpi);
                            // When the height left after the status bar and 265 dp is under 320
                            // dp, five calendar rows are used. At density 2 with s_h 1184 and s_s
                            // 50: 1184 - 50 - 530 = 604 < 640, so calendarrownum becomes 5; with
                            // s_h 1280 the result is 700 and nothing changes.
                            if (MyApp.s_h
                                    - MyApp.s_s
                                    - DimensionUtil.dpToPx(265)
                                    < DimensionUtil.dpToPx(320)) {
                                MyApp.calendarrownum = 5;

                                final android.widget.RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT, DimensionUtil.dpToPx(320 - 60));
                                llp2.addRule(RelativeLayout.BELOW, com.belrevex.us.R.id.calendartitle);
                                llp2.setMargins(DimensionUtil.dpToPx(10), 0, 0,
                                        DimensionUtil.dpToPx(10));

                            }
                        }
                    });
        }
    }

    /**
     * Finds every view and wires the tab strip. Each of the three logo areas uses
     * DoubleClickHelper: a double tap scrolls that page to the top, and a single tap either
     * switches to that page or, on the page already shown, collapses the top bar. Both gestures
     * are ignored while the settings menu is open.
     */
    private void initViews() {

        usLogo = (ImageView) findViewById(R.id.us_log);
        topLeftLogo = (RelativeLayout) findViewById(R.id.top_left_logo);
        topMiddleLogo = (RelativeLayout) findViewById(R.id.top_millder_logo);
        topRightLogo = (RelativeLayout) findViewById(R.id.top_right_logo);

        editText = (TextView) findViewById(R.id.eidt_status_tv);

        titleLayout = (LinearLayout) findViewById(R.id.main_title);
        topLayout = (LinearLayout) findViewById(R.id.toplinear);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        // Tapping the status strip opens the stop sheet or the retry/delete sheet through
        // showUploadDialog.
        tipLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUploadDialog(MainActivity.this);
            }
        });

        menuView = (MineSettingLView) findViewById(R.id.sel_menu_view);
        // The close control inside the menu uses the same toggle sequence as the settings button.
        menuView.setmCloseView(new MineSettingLView.CloseListener() {

            @Override
            public void onClose(View view) {
                setMenuOpen(isMenuOpen, settingButton);
                menuView.applyCloseBackground(isMenuOpen, menuView);
                isMenuOpen = !isMenuOpen;

            }
        });
        menuView.setVisibility(View.GONE);
        leftSpaceView = (View) findViewById(R.id.toplinearleft);
        rightSpaceView = (View) findViewById(R.id.toplinearright);
        msgLayout = (RelativeLayout) findViewById(R.id.main_msg_relat);
        mMainMsgText = (TextView) findViewById(R.id.mainmsg);
        mMainMsgNum = (TextView) findViewById(R.id.mainmsgnum);
        mMsgNumShow = (TextView) findViewById(R.id.mainmsgnumshow);
        // Badges start invisible; msgHandler and the scroll callbacks treat their visibility as
        // the has-message state.
        mMainMsgNum.setVisibility(View.INVISIBLE);
        mProgressText = (TextView) findViewById(R.id.tv_progress);

        mTopLogos = (LinearLayout) findViewById(R.id.top_logos);
        mMsgIcon = (ImageView) findViewById(R.id.main_msg_ahpla);
        mStoryIcon = (ImageView) findViewById(R.id.main_story_ahpla);
        mGroupIcon = (ImageView) findViewById(R.id.main_group_ahpla);
        mCalendarText = (TextView) findViewById(R.id.maincalendar);

        mGroupLayout = (RelativeLayout) findViewById(R.id.main_group_relat);
        mGroupText = (TextView) findViewById(R.id.maingroup);
        mGroupNum = (TextView) findViewById(R.id.maingroupnum);
        mGroupNum.setVisibility(View.INVISIBLE);
        viewPager = (MainViewPager) findViewById(R.id.viewpager);
        settingButton = (ImageView) findViewById(R.id.mainsetting);


        // The left logo drives page 0, the dynamic list.
        DoubleClickHelper.getInstance().bind(topLeftLogo).setListener(new DoubleClickHelper.ClickListener() {
            @Override
            public void onDoubleClick() {
                LogUtil2.logLong(TAG, "onDoubliClick1");
                if (!isMenuOpen) {
                    dynamicFragment.scrollToTop();
                }
            }

            @Override
            public void onSingleClick() {
                LogUtil2.logLong(TAG, "onClick1");
                if (!isMenuOpen) {
                    if (viewPager.getCurrentItem() != 0) {
                        // Cancels any queued restore so the bar is not brought back during the
                        // switch.
                        hideHandler.removeMessages(MSG_HIDE_TOP);
                        if (dynamicFragment != null) {
                            // Asks the dynamic page to scroll to the top once it is shown.
                            dynamicFragment.needScrollTop = true;
                        }
                        viewPager.setCurrentItem(0);
                    } else {
                        // A tap on the page already shown, while not editing: if the bar is
                        // expanded, the restore is queued 1500 ms ahead and the bar collapses now,
                        // so it comes back by itself. If the bar is already collapsed, hideTopBar
                        // returns at once and nothing is queued.
                        if (viewPager.getCurrentItem() == 0 && !isEditing) {

                            if (!isHintHidden) {
                                hideHandler.sendEmptyMessageDelayed(MSG_HIDE_TOP,
                                        HIDE_DELAY_MS);
                            }
                            hideTopBar();
                        }
                    }
                }
            }
        });


        // The middle logo drives page 1, the first-pager fragment, with the same tap rules as the
        // left logo.
        DoubleClickHelper.getInstance().bind(topMiddleLogo).setListener(new DoubleClickHelper.ClickListener() {

            @Override
            public void onDoubleClick() {
                if (!isMenuOpen) {
                    LogUtil2.logLong(TAG, "onDoubliClick2");
                    firstPagerFragment.scrollToTop();
                }
            }

            @Override
            public void onSingleClick() {
                LogUtil2.logLong(TAG, "onClick2");
                if (!isMenuOpen) {
                    if (viewPager.getCurrentItem() != 1) {
                        hideHandler.removeMessages(MSG_HIDE_TOP);
                        viewPager.setCurrentItem(1);
                    } else {
                        if (viewPager.getCurrentItem() == 1 && !isEditing) {

                            if (!isHintHidden) {
                                hideHandler.sendEmptyMessageDelayed(MSG_HIDE_TOP,
                                        HIDE_DELAY_MS);
                            }
                            hideTopBar();
                        }
                    }
                }
            }
        });

        // The right logo drives page 2; groupFragment is null-checked before scrolling.
        DoubleClickHelper.getInstance().bind(topRightLogo).setListener(new DoubleClickHelper.ClickListener() {

            @Override
            public void onDoubleClick() {
                LogUtil2.logLong(TAG, "onDoubliClick3");
                if (!isMenuOpen) {
                    if (groupFragment != null) {
                        groupFragment.scrollToTop();
                    }
                }
            }

            @Override
            public void onSingleClick() {
                LogUtil2.logLong(TAG, "onClick3");
                if (!isMenuOpen) {
                    if (viewPager.getCurrentItem() != 2) {
                        hideHandler.removeMessages(MSG_HIDE_TOP);
                        viewPager.setCurrentItem(2);
                    } else {
                        if (viewPager.getCurrentItem() == 2 && !isEditing) {

                            if (!isHintHidden) {
                                hideHandler.sendEmptyMessageDelayed(MSG_HIDE_TOP,
                                        HIDE_DELAY_MS);
                            }
                            hideTopBar();
                        }
                    }
                }
            }
        });


        // Tapping the message tab from another page switches to page 0. One second later, if the
        // badge still has text, the new-scene list and stored pushes are cleared and the badge is
        // blanked. Tapping it while already on page 0 does nothing.
        msgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 0) {
                    hideHandler.removeMessages(MSG_HIDE_TOP);
                    viewPager.setCurrentItem(0);
                    hideHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if(!TextUtils.isEmpty(mMainMsgNum.getText().toString())){
                                MyApp.Instance().newscenes.clear();
                                PushBeanStore.clear();
                                mMainMsgNum
                                        .setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                mMainMsgNum.setText("");
                            }



                        }
                    }, 1000);

                }
            }
        });
        // The calendar text only switches to page 1; unlike the logo taps, it has no collapse
        // logic.
        mCalendarText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 1) {
                    hideHandler.removeMessages(MSG_HIDE_TOP);
                    viewPager.setCurrentItem(1);
                }
            }
        });
        mGroupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 2) {
                    hideHandler.removeMessages(MSG_HIDE_TOP);
                    viewPager.setCurrentItem(2);
                }
            }
        });


    }

    /**
     * A first back press is always reported as handled. The dynamic, first-pager and group
     * fragments get it in that order, and each returns true when it consumed it. Only when none
     * did does the menu close, or else the task moves to the back, which keeps this activity
     * instead of finishing it. Repeated back events and all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (!((dynamicFragment != null) && dynamicFragment.handleBack())
                    && !firstPagerFragment.exitDeleteMode()
                    && !((groupFragment != null) && groupFragment.clickCancelIfShown())) {
                if (isMenuOpen) {
                    setMenuOpen(isMenuOpen, settingButton);
                    menuView.applyCloseBackground(isMenuOpen, menuView);
                    isMenuOpen = !isMenuOpen;
                } else {
                    moveTaskToBack(true);
                }
            }
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }


    /**
     * Sizes the two 1-pixel-high spacer views beside the tabs as half of (screen width minus 300
     * dp) plus 120 dp. With s_w 1080 at density 3: (1080 - 900) / 2 = 90, plus 360 gives 450 px
     * each.
     */
    private void initTopLayout() {
        int width = (int) (0.5 * (MyApp.s_w - DimensionUtil.dpToPx(300)));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width + DimensionUtil.dpToPx(120), 1);
        leftSpaceView.setLayoutParams(lp);
        rightSpaceView.setLayoutParams(lp);
        settingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isMenuOpen && viewPager.getCurrentItem() == 0) {// 要从打开的状态变成关闭的状态
                    if (dynamicFragment != null) {
                        dynamicFragment.refreshAdapter();
                    }
                }
                // After the optional refresh, the menu toggles with its pre-toggle value, then any
                // edit state in the first-pager fragment is cleared.
                setMenuOpen(isMenuOpen, settingButton);
                menuView.applyCloseBackground(isMenuOpen, menuView);
                isMenuOpen = !isMenuOpen;
                firstPagerFragment.clearEditState();
            }
        });

    }

    /**
     * isOpen is the state before the toggle. When it is true (the menu is closing), the logo is
     * hidden, the tab strip is shown and the view rotates from 90 back to 0 degrees. When false,
     * the reverse happens and the view rotates from 0 to 90. Both rotations last 300 ms and keep
     * their end angle through setFillAfter.
     */
    public void setMenuOpen(boolean isOpen, View object) {
        if (isOpen) {
            if (usLogo != null) {
                usLogo.setVisibility(View.GONE);

            }
            if (mTopLogos != null) {
                mTopLogos.setVisibility(View.VISIBLE);
            }

        } else {
            if (usLogo != null) {
                usLogo.setVisibility(View.VISIBLE);
            }
            if (mTopLogos != null) {
                mTopLogos.setVisibility(View.GONE);
            }

        }
        if (object != null) {
            RotateAnimation animation;
            if (!isOpen) {
                animation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
            } else {
                animation = new RotateAnimation(90, -0, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });

            }
            animation.setDuration(300);
            animation.setFillAfter(true);
            object.startAnimation(animation);
        }


    }

    /**
     * Creates the four fragments and gives three of them to the adapter in page order. The pager
     * opens on page 1 and uses an off-screen limit of 3, which keeps all three pages attached
     * across switches.
     */
    private void initFragments() {
        firstPagerFragment = new ActivityFirstPagerFragment();
        calendarFragment = new CalendarFragment();
        dynamicFragment = new DynamicFragment();
        groupFragment = new GroupFragment();
        fragmentList.add(dynamicFragment);
        fragmentList.add(firstPagerFragment);
        fragmentList.add(groupFragment);
        MainFragmentAdapter activitMainPagerAdapter = new MainFragmentAdapter(
                getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(activitMainPagerAdapter);
        viewPager.setCurrentItem(1);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Page 0 makes the dynamic list visible again if it had been hidden. Page 2 clears the
            // group badge and its stored flag, because the user is now looking at groups.
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    if (dynamicFragment != null) {
                        if (dynamicFragment.listView != null) {
                            if (dynamicFragment.listView.isHidden()) {//页面已经隐藏
                                dynamicFragment.listView.setVisibility(View.VISIBLE);
                                dynamicFragment.listView.setIsHide(false);
                            }
                        }
                    }

                }
                if (position == 2) {
                    if (mGroupNum.getVisibility() != View.INVISIBLE) {// 当前有消息的情况下
                        mGroupNum.setVisibility(View.INVISIBLE);
                        PreferenceHelper.putBoolean(MainActivity.HAVE_GROUP_KEY, false);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                if (positionOffset > 1) {
                    // 过滤异常情况
                } else {
                    LogUtil2.logLong(TAG, position + "," + positionOffset + "," + positionOffsetPixels);
                    // position代表当前页面   positionOffset代表滚动比率  positionOffsetPixels代表滚动像素
                    mTopLogos.setLayoutParams(new FrameLayout.LayoutParams(DimensionUtil.dpToPx(240), DimensionUtil.dpToPx(45)));
                    // Slides the whole top row left by 120 dp per page of progress: halfway from
                    // page 0 to page 1 gives -60 dp, and page 2 gives -240 dp.
                    topLayout.setPadding(-(int) (((float) position + positionOffset) * DimensionUtil.dpToPx(120)), 0, 0, 0);
                    // The tab strip's own padding moves from 100 dp to 0 between pages 0 and 1,
                    // from 0 to -100 dp between pages 1 and 2, and stays at -100 dp on page 2.
                    if (position == 0) {
                        mTopLogos.setPadding((int) ((1 - positionOffset) * DimensionUtil.dpToPx(100)), 0, 0, 0);
                    } else if (position == 1) {
                        mTopLogos.setPadding(-(int) (positionOffset * DimensionUtil.dpToPx(100)), 0, 0, 0);
                    } else {
                        mTopLogos.setPadding(-DimensionUtil.dpToPx(100), 0, 0, 0);
                    }
                    int lastNo = alphaNo;
                    int lastHave = alphaHave;
                    // Brightness ramps between the base alpha and 250: alphano and alphahave rise
                    // with the offset, while alphano2 and alphahave2 fall. At offset 0.4: alphano
                    // = 125 + 50 = 175, alphano2 = 125 + 75 = 200, alphahave = 175 + 30 = 205,
                    // alphahave2 = 175 + 45 = 220.
                    int alphano = lastNo + (int) (positionOffset * (250 - lastNo));
                    int alphahave = lastHave + (int) (positionOffset * (250 - lastHave));
                    int alphano2 = lastNo + (int) ((1 - positionOffset) * (250 - lastNo));
                    int alphahave2 = lastHave + (int) ((1 - positionOffset) * (250 - lastHave));
                    LogUtil2.logLong(TAG, "position:" + position + "," + positionOffset + ",alphano:" + alphano + ",alphahave:"
                            + alphahave + ",alphano2:" + alphano2 + ",alphahave2:" + alphahave2);
                    if (position == 0&&positionOffset>0) {// 在这种状态下两个页面之间的提示的透明度会被改变
                        mCalendarText.setTextColor(Color.argb(alphano, 250, 250, 250));
                        mStoryIcon.setAlpha(alphano);
                        if (mMainMsgNum.getVisibility() == View.VISIBLE) {
                            mMainMsgText.setTextColor(Color.argb(alphahave2, 250, 250, 250));
                            mMsgIcon.setAlpha(alphahave2);
                        } else {
                            mMainMsgText.setTextColor(Color.argb(alphano2, 250, 250, 250));
                            mMsgIcon.setAlpha(alphano2);
                        }

                        if (mGroupNum.getVisibility() == View.VISIBLE) {
                            mGroupText.setTextColor(Color.argb(alphaHave, 250, 250, 250));
                            mGroupIcon.setAlpha(alphaHave);
                        } else {
                            mGroupText.setTextColor(Color.argb(alphaNo, 250, 250, 250));
                            mGroupIcon.setAlpha(alphaNo);
                        }
                    }

                    // Between pages 1 and 2, the message tab stays at its base alpha, the calendar
                    // tab fades with alphano2, and the group tab brightens, using the have-message
                    // ramp when its badge shows.
                    if (position == 1) {
                        if (mMainMsgNum.getVisibility() == View.VISIBLE) {
                            mMainMsgText.setTextColor(Color.argb(alphaHave, 250, 250, 250));
                            mMsgIcon.setAlpha(alphaHave);
                        } else {
                            mMainMsgText.setTextColor(Color.argb(alphaNo, 250, 250, 250));
                            mMsgIcon.setAlpha(alphaNo);
                        }

                        mCalendarText.setTextColor(Color.argb(alphano2, 250, 250, 250));
                        mStoryIcon.setAlpha(alphano2);
                        if (mGroupNum.getVisibility() == View.VISIBLE) {
                            mGroupText.setTextColor(Color.argb(alphahave, 250, 250, 250));
                            mGroupIcon.setAlpha(alphahave);
                        } else {
                            mGroupText.setTextColor(Color.argb(alphano, 250, 250, 250));
                            mGroupIcon.setAlpha(alphano);
                        }
                    }
                    if (position == 2) {
                        mGroupText.setTextColor(Color.argb(250, 250, 250, 250));
                        mGroupIcon.setAlpha(250);
                    }
                    // Any actual movement collapses the bar; the scroll-state callback below
                    // brings it back once the pager settles.
                    if (positionOffsetPixels > 0) {
                        hideTopBar();
                    }
                }
            }

            // While the bar is collapsed, reaching idle queues the restore 1500 ms ahead and
            // starting a drag removes it. The bar therefore stays hidden through a drag and
            // returns after the last settle.
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (isHintHidden && state == ViewPager.SCROLL_STATE_IDLE) {
                            hideHandler.sendEmptyMessageDelayed(MSG_HIDE_TOP, HIDE_DELAY_MS);
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        if (isHintHidden && state == ViewPager.SCROLL_STATE_DRAGGING) {
                            hideHandler.removeMessages(MSG_HIDE_TOP);
                        }
                        break;

                    default:
                        break;
                }

            }
        });
        // On the very first launch the bar collapses once and have_show is recorded. On later
        // launches the message and group icons are set to alpha 0 instead, 200 ms after setup.
        boolean haveShow = PreferenceHelper.getBoolean("have_show", false);
        if (!haveShow) {
            PreferenceHelper.putBoolean("have_show", true);
            hideTopBar();
        } else {
            hideHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mMsgIcon.setAlpha(0);
                    mGroupIcon.setAlpha(0);

                }
            }, 200);
        }
    }

    /**
     * Lets callers lock or unlock page swiping on the custom pager.
     */
    public void setCanScroll(boolean isScroll) {
        viewPager.setIsCanScroll(isScroll);
    }

    /**
     * Reads the current entry from uploadManager rather than the argument, and does nothing when
     * there is none or the queue total is 0. Otherwise it cancels tagged requests, marks the
     * service stopped, shows the red banner with a counter, posts the notification and mirrors the
     * text to the scene list screen if it exists.
     */
    public void showUploadFailed(UploadFilesBean uploadFilesBean) {
        UploadFilesBean filesBean = uploadManager.getCurrentUploadFile();
        if (filesBean != null) {
            int totalCount = uploadManager.getTotalFilesCount();
            if (totalCount > 0) {
                OkHttpClientManager.cancelTag(UPLOAD_TAG);
                tipLayout.setVisibility(View.VISIBLE);
                uploadManager.setUploadServiceStarted(false);
                uploadServiceStarted = false;

                // The counter shows the 1-based position unless cur_pos already equals the file
                // count. With 5 files, cur_pos 2 shows 3/total and cur_pos 5 shows 5/total. The
                // total comes from getTotalFilesCount across the queue, not from this entry.
                String progressTeStr = "上传失败" + (filesBean.getFilesCount() == filesBean.getCur_pos() ? filesBean.getFilesCount() : filesBean.getCur_pos() + 1) + "/" + totalCount;
                uploadStatusText = progressTeStr;
                isUploading = false;
                mProgressText.setText(progressTeStr);
                notifyUploadStatus(progressTeStr);
                tipLayout.setBackgroundColor(getResources().getColor(com.belrevex.us.R.color.color_red_e51717));
                if (MyApp.Instance().acScenelist != null) {
                    MyApp.Instance().acScenelist.setTopStatus(progressTeStr, true, false);
                }
            }
        }


    }

    /**
     * Performs the same stop and red-banner steps as showUploadFailed, but with the network text,
     * no notification and no need for a queued upload.
     */
    public void showNetworkError() {
        OkHttpClientManager.cancelTag(UPLOAD_TAG);
        tipLayout.setVisibility(View.VISIBLE);
        uploadManager.setUploadServiceStarted(false);
        uploadServiceStarted = false;

        uploadStatusText = "网络异常，请检查网络链接";
        isUploading = false;
        mProgressText.setText(uploadStatusText);
        tipLayout.setBackgroundColor(getResources().getColor(com.belrevex.us.R.color.color_red_e51717));
        if (MyApp.Instance().acScenelist != null) {
            MyApp.Instance().acScenelist.setTopStatus(uploadStatusText, true, false);
        }
    }

    /**
     * Hides the banner and clears the text only. Unlike clearUploadStatus, it leaves any open
     * action sheet and the notification in place; onConnectionChanged uses it when the connection
     * returns.
     */
    public void hideUploadStatus() {
        tipLayout.setVisibility(View.GONE);
        String progressTeStr = "";
        uploadStatusText = progressTeStr;
        isUploading = false;
        if (MyApp.Instance().acScenelist != null) {
            MyApp.Instance().acScenelist.setTopStatus(progressTeStr, false, false);
        }
    }

    /**
     * Fully resets the status display: banner, text, scene-list mirror, open action sheet and
     * notification.
     */
    public void clearUploadStatus() {
        tipLayout.setVisibility(View.GONE);
        String progressTeStr = "";
        uploadStatusText = progressTeStr;
        isUploading = false;
        if (MyApp.Instance().acScenelist != null) {
            MyApp.Instance().acScenelist.setTopStatus(progressTeStr, false, false);
        }
        if (alertView != null && alertView.isShowing()) {
            alertView.dismiss();
            alertView = null;
        }

        notificationManager.cancel(NOTIFY_ID);
    }

    /**
     * Marks the service started even when the queue total is 0, in which case the display is
     * cleared instead of showing the yellow banner. The counter follows the showUploadFailed
     * rules, but here it is built from the argument.
     */
    public void showUploading(UploadFilesBean uploadFilesBean) {
        int totalCount = uploadManager.getTotalFilesCount();
        uploadServiceStarted = true;
        uploadManager.setUploadServiceStarted(uploadServiceStarted);
        if (totalCount > 0) {
            tipLayout.setVisibility(View.VISIBLE);
            String progressToast = "正在上传" + (uploadFilesBean.getFilesCount() == uploadFilesBean.getCur_pos() ? uploadFilesBean.getFilesCount() : uploadFilesBean.getCur_pos() + 1) + "/" + totalCount;
            notifyUploadStatus(progressToast);
            mProgressText.setText(progressToast);
            tipLayout.setBackgroundColor(getResources().getColor(com.belrevex.us.R.color.color_yellow_ffab18));


            uploadStatusText = progressToast;
            isUploading = true;
            if (MyApp.Instance().acScenelist != null) {
                MyApp.Instance().acScenelist.setTopStatus(progressToast, true, true);
            }
        } else {
            clearUploadStatus();
        }
    }


    /**
     * Handler for the stop item. It cancels the in-flight request and shows the failed state,
     * whose banner then offers retry or delete.
     */
    public void retryUpload(UploadFilesBean uploadFilesBean) {
        OkHttpClientManager.cancelTag(UPLOAD_TAG);
        showUploadFailed(uploadFilesBean);
    }

    /**
     * Besides analytics, records that this instance has paused; the flag survives recreation
     * through the saved state.
     */
    @Override
    public void onPauseSafe() {
        super.onPauseSafe();
        com.umeng.analytics.MobclickAgent.onPageEnd("MainActivity");
        com.umeng.analytics.MobclickAgent.onPause(this);
        isStartedFromAc = true;

    }

    /**
     * Resets the background colours, refreshes the menu's user info, and checks for an interrupted
     * upload 500 ms later.
     */
    @Override
    protected void onResumeSafe() {
        super.onResumeSafe();
        titleLayout.setBackgroundColor(0xff000000);
        menuView.setBackgroundColor(0xff000000);

        // onActivityResultSafe passes its first early return only after this has been set.
        isInBackground = true;
        com.umeng.analytics.MobclickAgent.onResume(this);
        com.umeng.analytics.MobclickAgent.onPageStart("MainActivity");
        menuView.updateUserInfo();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showUploadError();
            }
        }, 500);

    }

    /**
     * Shows the failed banner only when the persisted flag says no upload is running but a current
     * entry is stored, which is the state onCreateSafe leaves after a restart with unfinished
     * work.
     */
    private void showUploadError() {
        LogUtil2.verbose("dev_log", "--------------showUploadError-----------------");
        if (!uploadManager.isUploadServiceStarted()) {

            UploadFilesBean filesBean = uploadManager.getCurrentUploadFile();
            if (filesBean != null) {
                LogUtil2.verbose("dev_log", "--------------showUploadError-------------bean is not null----" + uploadManager.getTotalFilesCount());
                showUploadFailed(filesBean);
            }
        }
    }

    /**
     * Registers once per instance; the null check stops repeated onStartSafe calls from adding
     * duplicates.
     */
    private void registerUploadReceiver() {
        if (uploadReceiver == null) {
            uploadReceiver = new UploadFilesBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(UPLOAD_ACTION);
            registerReceiver(uploadReceiver, intentFilter);
        }

    }

    private void unregisterUploadReceiver() {
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
    }

    /**
     * Turns a batch of selected photos into a queued UploadFilesBean. The id is the current time
     * in milliseconds and later travels as local_moment_time, and an event bean, when present,
     * supplies the event id and time. The batch is first announced to the group detail screen as
     * Gson JSON; it then starts if nothing is current, or is only appended otherwise.
     */
    public class UploadFilesBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(UPLOAD_ACTION) && intent != null) {
                ArrayList<Photo> pathFileList = intent
                        .getParcelableArrayListExtra("SELECTED_PHOTOS");
                UserEventResult bean = (UserEventResult) intent
                        .getSerializableExtra("key_event_bean");
                String eventId = "";
                if (bean != null && StringUtil.isNotEmpty(bean.getEvent_id())) {
                    eventId = bean.getEvent_id();
                }

                // Missing or empty photo lists are ignored.
                if (pathFileList != null && pathFileList.size() > 0) {
                    UploadFilesBean uploadFilesBean = new UploadFilesBean();
                    uploadFilesBean.setId(System.currentTimeMillis());
                    uploadFilesBean.setUploadfiles(pathFileList);
                    uploadFilesBean.setEvent_id(eventId);
                    if (bean != null) {
                        uploadFilesBean.setEventTime(bean.getCreateTime());
                    }
                    // filesCount is fixed here; the counters and the cur_pos checks that decide
                    // when to submit rely on it.
                    uploadFilesBean.setFilesCount(pathFileList.size());

                    Intent bIntent = new Intent();
                    bIntent.setAction(GroupDetailActivity.ACTION_UPLOAD_DRIP_FILES);
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    String json = gson.toJson(uploadFilesBean);
                    bIntent.putExtra(GroupDetailActivity.ACTION_UPLOAD_DRIP_FILES, json);
                    sendBroadcast(bIntent);
                    // No current entry means nothing is uploading. This entry is saved as current
                    // and starts, either with a moment directly when the event id is set and not
                    // 0, or with a new event first.
                    UploadFilesBean uBean = UploadFilesPrefs.getInstance(MainActivity.this).getCurrentUploadFile();
                    if (uBean == null) {
                        uploadManager.addUploadFile(uploadFilesBean);
                        uploadManager.saveCurrentUploadFile(uploadFilesBean);
                        if (!StringUtil.isEmpty(eventId) && !eventId.equals("0")) {
                            createMomentAndUpload(uploadFilesBean);
                        } else {
                            createEventAndUpload(uploadFilesBean);
                        }
                    } else {
                        uploadManager.addUploadFile(uploadFilesBean);
                        // Another entry is already current, so queue order is kept and the banner
                        // is only redrawn, running or failed, with the new total.
                        if (!uploadManager.isUploadServiceStarted()) {
                            showUploadFailed(uploadManager.getCurrentUploadFile());
                        } else {
                            showUploading(uploadManager.getCurrentUploadFile());
                        }
                    }
                }
            }
        }
    }

    /**
     * Online: the banner is hidden and both RPC servers restart if the service check passes. No
     * upload is resumed; that waits for retry from the sheet or the resume check. Offline: both
     * servers stop and the network banner shows, which also cancels in-flight upload requests and
     * marks the service stopped.
     */
    @Override
    public void onConnectionChanged(boolean networkAvailable) {
        LogUtil2.verbose("dev_log", "网络链接-------------------------------" + networkAvailable);
        if (networkAvailable) {
            hideUploadStatus();
            if (ServiceUtil.isServiceRunning(MyApp.context)) {
                MyApp.Instance().startRpcServer();
                MyApp.Instance().startRpcConfigServer();
            }

        } else {
            MyApp.stopRpcServer();
            MyApp.stopRPCConfigServer();
            showNetworkError();
        }
    }

    @Override
    public void onLocationChanged(boolean gpsAvailable) {
        LogUtil2.verbose("dev_log", " Gps-----------------------------" + gpsAvailable);
    }

    /**
     * Asks the group page to reload from the server; nothing happens before the fragments exist.
     */
    public void refreshGroupList() {
        if (groupFragment != null) {
            groupFragment.fetchGroupsFromServer();
        }
    }

    /**
     * After a picture is deleted elsewhere, the dynamic list is fetched again.
     */
    public void refreshData() {
        if (dynamicFragment != null) {
            dynamicFragment.onRefresh();
        }
    }

    /**
     * Releases what this instance registered: the application's acMain reference, the network
     * listeners, both receivers, the screen listener and pending msgHandler work. The first-pager
     * and dynamic fragments then persist their caches.
     */
    @Override
    protected void onDestroySafe() {
        LogUtil2.logLong(TAG, "myOnDestroy");
        Logger.log("myOnDestroy");
        super.onDestroySafe();
        isRunning = false;
        if (((MyApp) getApplication()).acMain != null) {
            ((MyApp) getApplication()).acMain = null;
        }
        netStateMonitor.removeStateListener(this);
        netStateMonitor.removeStateListener(netStateMonitor);
        unregisterUploadReceiver();
        if (closeSettingReceiver != null) {
            unregisterReceiver(closeSettingReceiver);
        }
        if (screenStateHelper != null) {
            screenStateHelper.stopListening();
        }
        // This also drops the scheduleMessageCount runnable if it has not run yet, since it was
        // posted on this handler.
        msgHandler.removeCallbacksAndMessages(null);
        if (firstPagerFragment != null) {
            firstPagerFragment.saveEventList();
        }
        if (dynamicFragment != null) {
            dynamicFragment.saveCachedPictures();
        }
        if (rpcReceiver != null) {
            unregisterReceiver(rpcReceiver);
        }

    }


    /**
     * 显示取消上传的动作面板
     */
    public void showUploadDialog(Context showContext) {
        // Does nothing while offline. While the service runs, the sheet offers one stop item;
        // otherwise it offers retry and deletion of the failed photos. In the stop sheet, position
        // -1 does nothing and any other position stops.
        if (NetworkUtil.isNetworkAvailable(showContext)) {
            if (uploadServiceStarted) {
                alertView = new AlertView(null, null,
                        "取消", null,
                        new String[]{"停止上传"},
                        showContext,
                        AlertView.Style.ActionSheet, new OnItemClickListener() {

                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case -1:
                                break;

                            default:
                                retryUpload(uploadManager.getCurrentUploadFile());
                                break;
                        }
                    }
                });
                alertView.show();
            } else {

                alertView = new AlertView(null, null,
                        "取消", null,
                        new String[]{"重试", "删除上传失败的照片"},
                        showContext,
                        AlertView.Style.ActionSheet, new OnItemClickListener() {

                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0:
                                retryFailedUpload();
                                break;
                            case 1:
                                // The scene list refreshes its pictures before the local upload
                                // state is deleted.
                                if(MyApp.Instance().acScenelist != null){
                                    MyApp.Instance().acScenelist.refreshPictures();
                                }
                                deleteFailedUpload();
                                break;

                            default:
                                break;
                        }
                    }
                });
                alertView.show();

            }
        }
    }

    /**
     * Resumes the current entry from its furthest completed step. No event id (empty or 0) means
     * create the event; an event without a moment means create the moment. Otherwise the
     * compressed cache of the photo at cur_pos decides between continuing and compressing again.
     * With no usable current entry, the next queued entry starts.
     */
    public void retryFailedUpload() {
        // 检测是否已经退出
        if (MyApp.getResultUser() == null) {
            cancelUploadTag();
        } else {
            UploadFilesBean uBean = uploadManager.getCurrentUploadFile();
            if (uBean != null && uBean.getUploadfiles() != null && uBean.getUploadfiles().size() > 0) {
                if (!StringUtil.isEmpty(uBean.getEvent_id()) && !uBean.getEvent_id().equals("0")) {
                    if (StringUtil.isEmpty(uBean.getMoment_id())) {
                        createMomentAndUpload(uBean);
                    } else {
                        if (uBean.getUploadfiles() != null && uBean.getUploadfiles().size() > 0) {
                            int pos = -1;
                            // When cur_pos equals the list size, the last photo is checked. With 3
                            // files, cur_pos 3 (all sent, submit pending) gives pos 2, and cur_pos
                            // 1 gives pos 1.
                            if (uBean.getUploadfiles().size() == uBean.getCur_pos()) {
                                // 判断是否是最后一条
                                pos = uBean.getCur_pos() - 1;
                            } else {
                                pos = uBean.getCur_pos();
                            }
                            if (StringUtil.isNotEmpty(uBean.getUploadfiles().get(pos).getCachePath())) {
                                File f = new File(uBean.getUploadfiles().get(pos).getCachePath());
                                // If the cache file is present, upload continues, and
                                // uploadNextPhoto submits when cur_pos equals the count. If it is
                                // missing, compressPhotos rebuilds only the photos whose cache is
                                // gone.
                                if (f.isFile() && f.exists()) {
                                    uploadNextPhoto(uBean);
                                } else {
                                    compressPhotos(uBean);
                                }
                            } else {
                                compressPhotos(uBean);
                            }

                        }
                    }
                } else {
                    createEventAndUpload(uBean);
                }
            } else {
                uploadNext();
            }

        }
    }


    /**
     * Deletes the cached compressed files on a background thread. It then clears the picture ids,
     * the current entry and the whole queue, not only the failed entry, and marks the service
     * stopped. The display is cleared even when there was no current entry.
     */
    public void deleteFailedUpload() {
        UploadFilesBean uBean = uploadManager.getCurrentUploadFile();
        if (uBean != null) {

            new Thread(new Runnable() {
                public void run() {
                    UploadFilesBean bean = uBean;
                    for (Photo p : bean.getUploadfiles()) {
                        if (p != null && StringUtil.isNotEmpty(p.getCachePath())) {
                            File file = new File(p.getCachePath());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
            }).start();
            uploadManager.clearPictureIds();
            uploadManager.clearCurrentUploadFile();
            uploadManager.clearUploadFiles();
            // 这里清空队列
            uploadServiceStarted = false;
            uploadManager.setUploadServiceStarted(uploadServiceStarted);
        }
        clearUploadStatus();
    }


    /**
     * If the current entry belongs to the event, the chain stops, its cache files are deleted, its
     * queue entries and state are removed, and the next queued entry starts 2 seconds later.
     * Otherwise only the event's queued entries are removed and the running upload continues.
     * Event ids are compared ignoring case.
     */
    public void cancelEventUploads(String eventId) {
        UploadFilesBean uBean = uploadManager.getCurrentUploadFile();
        if (uBean != null && StringUtil.isNotEmpty(uBean.getEvent_id())) {
            if (eventId.equalsIgnoreCase(uBean.getEvent_id())) {
                uploadServiceStarted = false;
                uploadManager.setUploadServiceStarted(uploadServiceStarted);
                OkHttpClientManager.cancelTag(UPLOAD_TAG);
                clearUploadStatus();
                new Thread(new Runnable() {
                    public void run() {
                        UploadFilesBean bean = uBean;
                        for (Photo p : bean.getUploadfiles()) {
                            if (p != null && StringUtil.isNotEmpty(p.getCachePath())) {
                                File file = new File(p.getCachePath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }
                }).start();
                uploadManager.removeFilesOfEvent(eventId);
                uploadManager.clearPictureIds();
                uploadManager.clearCurrentUploadFile();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadNext();
                    }
                }, 2000);

            } else {
                uploadManager.removeFilesOfEvent(eventId);
            }
        }
    }

    @Override
    public void onDismiss(Object o) {
        Toast.makeText(this, "消失了", Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes the head of the queue without removing it; the entry leaves the queue only when
     * submitGroup removes it after a successful commit. The saved ids choose the step: new event,
     * new moment, or straight to the next photo. A head with no photos is dropped and the method
     * recurses, and an empty queue clears the display.
     */
    public void uploadNext() {// 从队列中取一个作为当前要上传的

        List<UploadFilesBean> uploadFilesBeanList = uploadManager.getUploadFiles();
        if (uploadFilesBeanList != null && uploadFilesBeanList.size() > 0) {
            UploadFilesBean uploadFilesBean = uploadFilesBeanList.get(0);
            if (uploadFilesBean != null && uploadFilesBean.getUploadfiles() != null
                    && uploadFilesBean.getUploadfiles().size() > 0) {
                // 将当前正在上传的文件保存起来，直到提交成功后删除。
                uploadManager.saveCurrentUploadFile(uploadFilesBean);
                showUploading(uploadFilesBean);
                if (!StringUtil.isEmpty(uploadFilesBean.getEvent_id()) && !uploadFilesBean.getEvent_id().equals("0")) {
                    if (StringUtil.isEmpty(uploadFilesBean.getMoment_id())) {
                        createMomentAndUpload(uploadFilesBean);
                    } else {
                        uploadNextPhoto(uploadFilesBean);
                    }
                } else {
                    createEventAndUpload(uploadFilesBean);
                }
            } else {// 处理异常数据
                uploadFilesBeanList.remove(0);
                uploadManager.saveUploadFiles(uploadFilesBeanList);
                uploadNext();
            }
        } else {
            clearUploadStatus();
        }
    }

    /**
     * Replaces any receiver left from an earlier onStartSafe, so only one is registered at a time.
     */
    private void registerCloseSettingReceiver() {
        if (closeSettingReceiver != null) {
            unregisterReceiver(closeSettingReceiver);
        }
        closeSettingReceiver = new CloseSettingBroadCast();
        IntentFilter closeIntentFilter = new IntentFilter();
        closeIntentFilter.addAction(CLOSE_SETTING_ACTION);
        registerReceiver(closeSettingReceiver, closeIntentFilter);
    }

    /**
     * Closes the menu on request. The menu view is hidden at once and the state flips 10 ms later,
     * without applyCloseBackground.
     */
    public class CloseSettingBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.log(isMenuOpen + "-----------------");
            if (intent.getAction().equals(CLOSE_SETTING_ACTION)) {
                if (isMenuOpen) {
                    DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
                        @Override
                        public void execute() {
                            DebugLog.log(isMenuOpen + "-----do------------");
                            setMenuOpen(isMenuOpen, settingButton);
                            isMenuOpen = !isMenuOpen;
                        }
                    }, 10);

                    menuView.setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * Every result is forwarded to the dynamic fragment first.
     */
    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent intent) {
        if (dynamicFragment != null) {
            dynamicFragment.onActivityResult(requestCode, resultCode, intent);
        }
        if (!isInBackground) {
            return;
        }
        if (requestCode != MineSettingLView.defaultRequestCode || resultCode != RESULT_OK) {
            return;
        }

    }

    /**
     * Only scenes with an event id refresh the first-pager list.
     */
    public void onSceneBack(CalendarScene calendarScene) {
        if (!TextUtils.isEmpty(calendarScene.getEvent_id())) {
            Logger.log("sceneback======" + calendarScene.toString());
            firstPagerFragment.refreshEventData(calendarScene);
        }
    }

    /**
     * The update goes to GroupListManager before the fragment, so the stored list is current when
     * the page redraws.
     */
    public void onGroupUpdated(GroupItemBean msgItem) {//收到小组动态的刷新后调用。
        LogUtil2.logLong(TAG, "回调___id:" + msgItem.getId() + ",故事：" + msgItem.getHistory()
                + ",成员：" + msgItem.getMember() + ",瞬间：" + msgItem.getMoment());
        GroupListManager.updateGroup(msgItem);
        if (groupFragment != null) {
            groupFragment.updateGroup(msgItem);
        }

    }

    public void onGroupAdded(GroupItemBean groupItemBean) {
        if (groupFragment != null) {
            groupFragment.addGroup(groupItemBean);
        }

    }

    /**
     * Removes the group locally, then reloads the list from the server.
     */
    public void deleteGroupItem(String grpId) {
        LogUtil2.logLong(TAG, "delGroupItem:" + grpId);
        GroupListManager.deleteGroup(grpId);
        if (groupFragment != null) {
            groupFragment.fetchGroupsFromServer();
        }
    }

    public void refreshGroupFragment() {
        if (groupFragment != null) {
            groupFragment.reloadGroups();
        }

    }

    /**
     * In select mode no view receives touches. Every event goes to gestureDetector and is reported
     * as consumed, so only single taps reach the calendar.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDone = false;
        if (isSelectMode) {
            gestureDetector.onTouchEvent(ev);
            isDone = true;
        } else {
            isDone = super.dispatchTouchEvent(ev);
        }
        return isDone;

    }

    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
    }

    /**
     * 选择模式下把单击事件交给日历处理
     */
    private void initGestureDetector() {
        // Only single taps have an effect: in select mode they are handed to
        // calendarFragment.handleTouchEvent. The other callbacks return false or do nothing.
        gestureDetector = new GestureDetector(

                new GestureDetector.OnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent arg0) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent arg0) {

                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent arg0) {

                        boolean isDone = false;
                        if (isSelectMode) {
                            calendarFragment.handleTouchEvent(arg0);
                            isDone = true;
                        }
                        return isDone;
                    }


                    @Override
                    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                                            float arg3) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent arg0) {

                    }

                    @Override
                    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
                        return false;
                    }
                }
        );

    }

    /**
     * Aborts whichever upload request carries UPLOAD_TAG. Each step of the upload chain calls this
     * and stops when no user is logged in.
     */
    public void cancelUploadTag() {
        OkHttpClientManager.cancelTag(UPLOAD_TAG);
    }

    /**
     * The format is isUploading, an @ sign and the banner text: false@ when nothing is shown, or
     * true@ followed by the running counter.
     */
    public String getUploadStatus() {
        return isUploading + "@" + uploadStatusText;
    }

    /**
     * Posts only when ServiceUtil reports the service is not running. It uses the legacy
     * Notification fields and setLatestEventInfo. A tap opens MainActivity, auto-cancel removes
     * the notification on tap, and the shared NOTIFY_ID replaces any earlier status.
     */
    @SuppressWarnings("deprecation")
    private void notifyUploadStatus(String uploadStatus) {
        if (!ServiceUtil.isServiceRunning(MyApp.context)) {
            Intent showIntent = new Intent(this, MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this,
                    0,
                    showIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification n = new Notification();
            n.icon = R.mipmap.ic_us_black;
            n.tickerText = MyApp.APP_NAME + " " + uploadStatus;
            n.when = System.currentTimeMillis();
            n.setLatestEventInfo(this, MyApp.APP_NAME, uploadStatus, contentIntent);
            n.number = 1;
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(NOTIFY_ID, n);
        }
    }


    /**
     * First step for a batch without an event. It posts create-event with start_time taken from
     * the batch's event time. When getC() is 200 and a result exists, the new event id is stored
     * on the entry and in the queue, the banner is redrawn, and createMomentAndUpload continues. A
     * request error saves the entry as current before showing the failure, so retry can find it.
     */
    public void createEventAndUpload(final UploadFilesBean uploadFilesBean) {
        if (MyApp.getResultUser() == null) {
            cancelUploadTag();
        } else {
            uploadServiceStarted = true;
            uploadManager.setUploadServiceStarted(uploadServiceStarted);
            Map<String, String> params = new HashMap<String, String>();
            params.put("login_uid", loginUid);
            params.put("title", "");
            params.put("start_time", "" + uploadFilesBean.getEventTime());
            params.put("end_time", "");
            params.put("platform", "1");
            params.put("device_id", ApiUrls.getImei());
            params.put("session_key", MyApp.getResultUser()
                    .getSession_key());
            OkHttpClientManager.postAsyn(UPLOAD_TAG, ApiUrls.getCreateEventUrl(), params,
                    new OkHttpClientManager.ResultCallback<BaseResult<UserEventResult>>() {

                        @Override
                        public void onResponse(BaseResult<UserEventResult> response) {
                            handleResult(response);

                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            e.printStackTrace();
                            uploadManager.saveCurrentUploadFile(uploadFilesBean);
                            showUploadFailed(uploadFilesBean);

                        }

                        public void handleResult(BaseResult<UserEventResult> response) {
                            UserEventResult home = response.getResult();
                            if (response.getC() == 200 && home != null) {
                                String eventId = home.getEvent_id();
                                uploadFilesBean.setEvent_id(eventId);
                                uploadManager.saveCurrentUploadFile(uploadFilesBean);
                                uploadManager.updateEventId(uploadFilesBean);
                                showUploading(uploadFilesBean);
                                createMomentAndUpload(uploadFilesBean);
                            } else {
                                showUploadFailed(uploadFilesBean);
                            }
                        }
                    });

        }

    }

    /**
     * Creates the moment the photos belong to. By getC(): FORBIDDEN shows the failure and passes
     * any getN() text to the scene list as a locked event. 200 with a moment id broadcasts that id
     * against the batch's local id, persists it and starts compression. 404 drops every queued
     * entry of the event and moves on. Any other value, or 200 with an empty id, shows the
     * failure.
     */
    public void createMomentAndUpload(final UploadFilesBean uploadFilesBean) {
        if (MyApp.getResultUser() == null) {
            cancelUploadTag();
        } else {
            uploadServiceStarted = true;
            uploadManager.setUploadServiceStarted(uploadServiceStarted);
            Map<String, String> params = new HashMap<String, String>();
            params.put("login_uid", loginUid);
            params.put("event_id", uploadFilesBean.getEvent_id());
            params.put("platform", "1");
            params.put("device_id", ApiUrls.getImei());
            params.put("session_key", MyApp.getResultUser()
                    .getSession_key());
            OkHttpClientManager.postAsyn(UPLOAD_TAG, ApiUrls.getCreateMomentUrl(), params,
                    new OkHttpClientManager.ResultCallback<BaseResult<MomentBean>>() {

                        @Override
                        public void onResponse(BaseResult<MomentBean> response) {
                            handleResult(response);

                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            e.printStackTrace();
                            showUploadFailed(uploadFilesBean);

                        }

                        public void handleResult(BaseResult<MomentBean> response) {
                            if (response.getC() == HttpCode.FORBIDDEN) {
                                showUploadFailed(uploadFilesBean);
                                if (StringUtil.isNotEmpty(response.getN())) {
                                    notifyUploadStatusText(uploadFilesBean.getEvent_id(), response.getN());
                                }
                            } else if (response.getC() == 200) {
                                MomentBean home = response.getResult();
                                if (home != null) {
                                    String momentId = home.getMoment_id();
                                    if (StringUtil.isNotEmpty(momentId)) {
                                        Intent intent = new Intent();
                                        intent.setAction(GroupDetailActivity.ACTION_DRIP_UPDATE_MOMENT_ID);
                                        intent.putExtra("event_id", uploadFilesBean.getEvent_id());
                                        intent.putExtra("local_moment_time",
                                                uploadFilesBean.getId() + "");
                                        intent.putExtra("moment_id", momentId);
                                        sendBroadcast(intent);
                                        uploadFilesBean.setMoment_id(momentId);
                                        // 在这里已经接收到服务器返回了
                                        uploadManager.saveCurrentUploadFile(uploadFilesBean);
                                        uploadManager.updateMomentId(uploadFilesBean);
                                        // 首先对文件进行压缩处理
                                        compressPhotos(uploadFilesBean);
                                        // compressPhotos has already shown the banner; this call
                                        // shows it again.
                                        showUploading(uploadFilesBean);
                                    } else {// 提示用户上传失败
                                        showUploadFailed(uploadFilesBean);
                                    }
                                }
                            } else if (response.getC() == 404) {
                                // This branch abandons the event's entries instead of showing a
                                // failure, then continues with the next queued entry.
                                uploadManager.clearCurrentUploadFile();
                                uploadManager.clearPictureIds();
                                uploadManager.removeFilesOfEvent(
                                        uploadFilesBean.getEvent_id());
                                uploadNext();
                            } else {
                                showUploadFailed(uploadFilesBean);
                            }
                        }
                    });

        }

    }

    /**
     * Requests upload parameters for one photo. Shooting time, size and story come from the Photo.
     * Camera make and GPS latitude and longitude are read from the original file's EXIF and sent
     * as empty strings when absent or unreadable. Only a 200 result with path, picture id and sign
     * all non-empty leads on to uploadToCloud.
     */
    public void uploadPhotoFile(final UploadFilesBean uBean, final Photo p) {
        if (MyApp.getResultUser() == null) {
            cancelUploadTag();
        } else {
            uploadServiceStarted = true;
            uploadManager.setUploadServiceStarted(uploadServiceStarted);
            Map<String, String> params = new HashMap<String, String>();
            params.put("event_id", uBean.getEvent_id());
            params.put("moment_id", uBean.getMoment_id());
            params.put("shoot_time", p.getCreateTime());
            try {
                ExifInterface exifInterface = new ExifInterface(p.getPath());
                String shoot_device = exifInterface.getAttribute("Make");
                String lat = exifInterface.getAttribute("GPSLatitude");
                String lng = exifInterface.getAttribute("GPSLongitude");
                shoot_device = StringUtil.isNotEmpty(shoot_device) ? shoot_device : "";
                lat = StringUtil.isNotEmpty(lat) ? lat : "";
                lng = StringUtil.isNotEmpty(lng) ? lng : "";
                params.put("shoot_device", shoot_device);
                params.put("lat", lat);
                params.put("lng", lng);
            } catch (Exception e) {
                params.put("shoot_device", "");
                params.put("lat", "");
                params.put("lng", "");
                e.printStackTrace();
            }
            params.put("size", p.getSize());
            // A null story is sent as an empty string; any other story goes through
            // EmojiUtil.replaceEmojiCodes.
            params.put("content", p.getStory() == null ? "" : EmojiUtil.replaceEmojiCodes(p.getStory()));
            OkHttpClientManager.postAsyn(UPLOAD_TAG, ApiUrls.getUploadPictureUrl(), params,
                    new OkHttpClientManager.ResultCallback<BaseResult<NUpResultbean>>() {

                        @Override
                        public void onResponse(BaseResult<NUpResultbean> response) {
                            handleResult(response);

                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            e.printStackTrace();
                            showUploadFailed(uBean);
                        }


                        public void handleResult(BaseResult<NUpResultbean> response) {
                            if (response.getC() == HttpCode.FORBIDDEN) {
                                showUploadFailed(uBean);
                                if (StringUtil.isNotEmpty(response.getN())) {
                                    notifyUploadStatusText(uBean.getEvent_id(), response.getN());
                                }
                            } else if (response.getC() == 200) {
                                NUpResultbean bean = response.getResult();
                                if (bean != null && StringUtil.isNotEmpty(bean.getPath())
                                        && StringUtil.isNotEmpty(bean.getPicture_id())
                                        && StringUtil.isNotEmpty(bean.getSign())) {
                                    uploadToCloud(uBean, p, bean);
                                } else {
                                    showUploadFailed(uBean);
                                }

                            } else {
                                showUploadFailed(uBean);
                            }

                        }
                    });
        }
    }


    ///////////////////////////////////////////////////////////////////////////
// 文件上传
///////////////////////////////////////////////////////////////////////////
    public void uploadToCloud(final UploadFilesBean uBean, final Photo p, final NUpResultbean bean) {

        // Posts the compressed cache file as filecontent to the path returned by uploadPhotoFile,
        // with the returned sign as the Authorization header and op=upload. A code of 0 from the
        // cloud counts as success.
        File f = new File(p.getCachePath());
        Map<String, String> params = new HashMap<>();
        params.put("op", "upload");
        OkHttpClientManager.getUploadDelegate()
                .postAsyn(bean.getPath(), "Authorization", bean.getSign(),
                        "filecontent", f, OkHttpClientManager.map2Params(params),
                        new OkHttpClientManager.ResultCallback<CloudResult>() {
                            @Override
                            public void onResponse(CloudResult cloudResult) {
                                handleResult(cloudResult);
                            }

                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                                showUploadFailed(uBean);
                            }

                            public void handleResult(CloudResult response) {
                                System.out.print("--------------------------------------上传云服务完成");
                                if (response.getCode() == 0) {
                                    // The picture id is saved before the commit call. If the
                                    // commit then fails, uploadNextPhoto on retry sees
                                    // cur_upload_pic_id and commits again instead of resending the
                                    // file.
                                    uBean.setCur_upload_pic_id(bean.getPicture_id());
                                    uploadManager.saveCurrentUploadFile(uBean);
                                    uploadManager.updateMomentId(uBean);
                                    // The cached copy is deleted once the cloud holds the file.
                                    File f = new File(p.getCachePath());
                                    if (f.exists()) {
                                        f.delete();
                                    }
                                    reportPhotoUploaded(uBean, p.getOnly_id(), bean.getPicture_id());
                                } else {
                                    showUploadFailed(uBean);
                                }
                            }

                        }, UPLOAD_TAG);
    }

    // 上传完成之后，调用这个方法通知服务器
    public void reportPhotoUploaded(final UploadFilesBean uBean, final String only_id,
                                    final String picture_id) {
        // Commits one uploaded picture and advances. On success the picture id is recorded under
        // the photo's only_id. If photos remain, cur_pos moves on and cur_upload_pic_id is
        // cleared; otherwise cur_pos is set to the count and the moment is submitted. With 3
        // files, cur_pos 0 and 1 advance to 1 and 2; at cur_pos 2 the test 2 > 2 fails, so cur_pos
        // becomes 3 and submitGroup runs.
        if (MyApp.getResultUser() == null) {
            cancelUploadTag();
        } else {
            uploadServiceStarted = true;
            uploadManager.setUploadServiceStarted(uploadServiceStarted);
            Map<String, String> params = new HashMap<String, String>();
            params.put("event_id", uBean.getEvent_id());
            params.put("moment_id", uBean.getMoment_id());
            params.put("picture_id", picture_id);
            OkHttpClientManager.postAsyn(UPLOAD_TAG, ApiUrls.getCommitPictureUrl(), params,
                    new OkHttpClientManager.ResultCallback<BaseResult<NUpResultbean>>() {

                        @Override
                        public void onResponse(BaseResult<NUpResultbean> response) {
                            handleResult(response);

                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            e.printStackTrace();
                            showUploadFailed(uBean);

                        }

                        public void handleResult(BaseResult<NUpResultbean> response) {
                            if (response.getC() == HttpCode.FORBIDDEN) {
                                showUploadFailed(uBean);
                                if (StringUtil.isNotEmpty(response.getN())) {
                                    notifyUploadStatusText(uBean.getEvent_id(), response.getN());
                                }
                            } else if (response.getC() == 200) {
                                NUpResultbean bean = response.getResult();// 图片文件上传后的返回结果
                                // 记录上传之后的文件路径，为最后发表瞬间的接口做准备。
                                if (bean != null) {
                                    // The path and picture id are joined with five slashes for the
                                    // final result map.
                                    uploadResultMap.put(only_id, bean.getPath() + "/////" + picture_id);
                                    // 保存图片的ID
                                    uploadManager.putPictureId(only_id, picture_id);
                                    if (uBean != null && uBean.getUploadfiles().size() > 0
                                            && uBean.getFilesCount() - 1 > uBean.getCur_pos()) {
                                        int scrPos = uBean.getCur_pos() + 1;
                                        uBean.setCur_pos(scrPos);
                                        uBean.setCur_upload_pic_id("");
                                        uploadManager.saveCurrentUploadFile(uBean);
                                        uploadNextPhoto(uBean);
                                    } else {// 文件的个数等于当前位置
                                        uBean.setCur_pos(uBean.getFilesCount());
                                        // 添加瞬间
                                        submitGroup(uBean);
                                    }
                                }
                            } else {
                                showUploadFailed(uBean);
                            }
                        }
                    });

        }

    }


    /**
     * Continues the current entry at cur_pos. When cur_pos equals the count, the moment is
     * submitted. When a picture id is pending from a finished cloud upload, it is committed.
     * Otherwise the photo's compressed cache file must exist before upload parameters are
     * requested, and a missing file or empty path shows the failure.
     */
    public void uploadNextPhoto(final UploadFilesBean uBean) {

        if (MyApp.getResultUser() == null) {
            cancelUploadTag();
        } else {
            if (uBean.getCur_pos() == uBean.getFilesCount()) {
                submitGroup(uBean);
            } else {
                if (uBean != null && uBean.getUploadfiles() != null
                        && uBean.getUploadfiles().size() > 0) {
                    uploadServiceStarted = true;
                    uploadManager.setUploadServiceStarted(uploadServiceStarted);
                    showUploading(uBean);
                    ApiUrls.getEventUploadUrl();
                    // 返回当前pos位置的照片
                    Photo p = uBean.getUploadfiles().get(uBean.getCur_pos());
                    if(p!=null){
                        if(StringUtil.isNotEmpty(uBean.getCur_upload_pic_id())){
                            reportPhotoUploaded(uBean, p.getOnly_id(), uBean.getCur_upload_pic_id());
                        }else{
                            if (!StringUtil.isEmpty(p.getCachePath())) {
                                File file = new File(p.getCachePath());
                                if (file.exists()) {
                                    uploadPhotoFile(uBean, p);
                                } else {
                                    showUploadFailed(uBean);
                                }
                            } else {
                                showUploadFailed(uBean);
                            }
                        }
                    }else{
                        showUploadFailed(uBean);
                    }
                }

            }
        }

    }

    // 首先使用流程对上传的文件进行压缩操作
    public void compressPhotos(final UploadFilesBean uBean) {
        // Compresses every photo of the entry off the main thread, then continues with
        // uploadNextPhoto, or shows the failure if an exception escaped. Photos whose cache file
        // still exists are skipped, so a retry redoes only the missing ones. Output files go to
        // MyApp.TEMP_IMAGE_CACHE, named with the current time and the photo's only_id.
        uploadServiceStarted = true;
        uploadManager.setUploadServiceStarted(uploadServiceStarted);
        showUploading(uBean);
        // 开始进行压缩图片
        new AsyncTask<Integer, Integer, String>() {

            protected String doInBackground(Integer... params) {
                String result = "";
                try {
                    List<Photo> files = uBean.getUploadfiles();
                    File cacheDir = new File(MyApp.TEMP_IMAGE_CACHE);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    // ARMv7 devices use the native compressor at quality 50 with a 1080 size
                    // limit; other devices decode a bitmap scaled to 1080 and save it.
                    if (SystemUtil.isArmV7Cpu()) {
                        for (Photo photo : files) {
                            // 已经压缩过的照片跳过
                            if (StringUtil.isNotEmpty(photo.getCachePath())) {
                                File cacheFile = new File(photo.getCachePath());
                                if (cacheFile.isFile() && cacheFile.exists()) {
                                    continue;
                                }
                            }

                            // 在这里直接获取当前文件，然后统一进行压缩处理
                            File outFile = new File(cacheDir,
                                            System.currentTimeMillis() + "_" + photo.getOnly_id() + ".jpg");
                            // Retries while the output file is missing. tryTime runs from 1 to 10,
                            // so there are at most 10 attempts, and each failure clears Glide's
                            // memory cache on the UI thread.
                            for (int tryTime = 1; !outFile.exists() && tryTime != 11; tryTime++) {
                                if (!NativeUtil.compressBitmap(photo.getPath(), 50, outFile.getAbsolutePath(), true, 1080)) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.get(MainActivity.this).clearMemory();
                                        }
                                    });

                                }
                            }
                            // The path and size are recorded even if no attempt produced a file;
                            // uploadNextPhoto then finds the file missing and shows the failure.
                            photo.setCachePath(outFile.getAbsolutePath());

                            photo.setSize(BitmapUtil2.getFileSize(photo.getCachePath()));
                        }
                    } else {
                        for (Photo photo : files) {
                            // 已经压缩过的照片跳过
                            if (StringUtil.isNotEmpty(photo.getCachePath())) {
                                File cacheFile = new File(photo.getCachePath());
                                if (cacheFile.isFile() && cacheFile.exists()) {
                                    continue;
                                }
                            }

                            // 在这里直接获取当前文件，然后统一进行压缩处理
                            File outFile = new File(cacheDir,
                                            System.currentTimeMillis() + "_" + photo.getOnly_id() + ".jpg");
                            for (int tryTime = 1; !outFile.exists() && tryTime != 11; tryTime++) {
                                Bitmap mBitmap = BitmapUtil2.decodeScaledBitmap(photo.getPath(),
                                        1080);
                                if (mBitmap != null) {
                                    SystemUtil.saveBitmap(outFile.getAbsolutePath(), mBitmap);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.get(MainActivity.this).clearMemory();
                                        }
                                    });
                                }
                            }
                            photo.setCachePath(outFile.getAbsolutePath());
                            photo.setSize(BitmapUtil2.getFileSize(photo.getCachePath()));

                        }
                    }
                    // The updated list is written back and the entry persisted, so cache paths
                    // survive a restart.
                    uBean.setUploadfiles(files);
                    uBean.setCur_pos(uBean.getCur_pos());
                    // 这里进行了压缩的处理，需要进行持久化保存
                    uploadManager.saveCurrentUploadFile(uBean);
                    result = "success";
                } catch (Exception e) {
                    result = "false";
                    e.printStackTrace();
                }
                return result;
            }

            ;

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result.equalsIgnoreCase("success")) {
                    uploadNextPhoto(uBean);
                } else {
                    showUploadFailed(uBean);
                }

            }

            ;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

        }.execute(0);
    }


    // 在所有图片上传成功之后，调用这个接口提交图片，添加瞬间。
    private void submitGroup(final UploadFilesBean uploadFilesBean) {
        // Final step: commits the moment with every picture id collected in uploadManager. On 200
        // it appends the entry to UploadFilesManager, marks the service stopped, removes the entry
        // from the queue by event and moment id and clears the current state. It then reports the
        // result by broadcast and to the scene list, updates group counts, and starts the next
        // queued entry.
        if (MyApp.getResultUser() == null) {
            cancelUploadTag();
        } else {
            uploadServiceStarted = true;
            uploadManager.setUploadServiceStarted(uploadServiceStarted);
            Map<String, String> params = new HashMap<String, String>();
            params.put("login_uid", loginUid);
            params.put("event_id", uploadFilesBean.getEvent_id());
            params.put("moment_id", uploadFilesBean.getMoment_id());
            // getPictureIds() is converted by string concatenation, so its toString form is what
            // the server receives.
            params.put("picture_ids", "" + uploadManager.getPictureIds());
            OkHttpClientManager.postAsyn(UPLOAD_TAG, ApiUrls.getCommitMomentUrl(), params,
                    new OkHttpClientManager.ResultCallback<BaseResult<GroupResult>>() {

                        @Override
                        public void onResponse(BaseResult<GroupResult> response) {
                            handleResult(response);

                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            e.printStackTrace();
                            showUploadFailed(uploadFilesBean);

                        }

                        public void handleResult(BaseResult<GroupResult> response) {
                            if (response.getC() == HttpCode.FORBIDDEN) {
                                showUploadFailed(uploadFilesBean);
                                if (StringUtil.isNotEmpty(response.getN())) {
                                    notifyUploadStatusText(uploadFilesBean.getEvent_id(), response.getN());
                                }
                            } else if (response.getC() == 200) {
                                // 在这里将当前的上传文件进行同步本地的操作
                                UploadFilesManager.appendUploadFiles(uploadFilesBean);
                                // Marked stopped here; uploadNext sets it back to started if
                                // another entry follows.
                                uploadManager.setUploadServiceStarted(false);
                                uploadManager.removeUploadFile(uploadFilesBean.getEvent_id(),
                                        uploadFilesBean.getMoment_id());
                                uploadManager.clearCurrentUploadFile();
                                uploadManager.clearPictureIds();
                                uploadResultMap.put("event_id", uploadFilesBean.getEvent_id());
                                uploadResultMap.put("moment_id", uploadFilesBean.getMoment_id());
                                if (MyApp.Instance().acScenelist != null) {
                                    MyApp.Instance().acScenelist.onUploadResult(uploadResultMap);
                                }

                                Intent intent = new Intent();
                                intent.setAction(GroupDetailActivity.ACTION_UPLOAD_DRIP_FILES_SUCCESS);
                                intent.putExtra("drip_upload_success",
                                        (Serializable) uploadResultMap);
                                sendBroadcast(intent);
                                // The map is reused for the next moment, so it is emptied after
                                // the broadcast.
                                uploadResultMap.clear();
                                // 这里做上传文件完成后进行的处理工作。。
                                if (response.getResult() != null) {
                                    Intent i = new Intent();
                                    List<GroupEntity> list = response.getResult()
                                            .getGroup();
                                    i.putExtra(GroupDetailActivity.EXTRA_EVENT_UPLOAD_PICTURE_GROUPS, (Serializable) list);
                                    i.setAction(GroupDetailActivity.ACTION_EVENT_UPLOAD_PICTURE);
                                    sendBroadcast(i);
                                    // Local group counts are updated from the groups in the
                                    // server's result.
                                    GroupListManager.updateGroupCounts(response.getResult()
                                            .getGroup());

                                }
                                uploadNext();
                            } else {
                                showUploadFailed(uploadFilesBean);
                            }
                        }

                    });

        }

    }


    /**
     * Marks the event as locked on the scene list, with the server's message; does nothing when
     * that screen does not exist.
     */
    private void notifyUploadStatusText(String eventId, String errorText) {
        if (MyApp.Instance().acScenelist != null) {
            MyApp.Instance().acScenelist.onEventChanged(eventId, errorText, SceneListActivity.STATE_LOCKED);
        }
    }

    /**
     * 设置事件的编辑状态
     */
    public void setEditing(boolean editNow) {
        // While editing, the edit label shows and the settings button ignores taps. Tab taps on
        // the current page also stop collapsing the bar, because they check isEditing.
        isEditing = editNow;
        if (editText != null) {
            if (editNow) {
                editText.setVisibility(View.VISIBLE);
                editText.setFocusable(false);
                editText.setTextColor(0xffffffff);
                settingButton.setClickable(false);
            } else {
                editText.setVisibility(View.GONE);
                settingButton.setClickable(true);
            }
            boolean hideTop = editNow ? false : true;
            // hideTop is the inverse of editNow; AnimUtil receives 500 and 500 as its timings.
            AnimUtil.animateVisibility(hideTop, editText, 500, 500);
        }
    }


    /**
     * 统计当前的评论个数以及未读消息的个数
     */
    private void scheduleMessageCount() {
        // Runs 1000 ms later on msgHandler. It recounts comments; if there are none, it restores
        // the stored unread count and shows its badge when above 0. It shows the group badge if
        // its flag is set, then registers the receiver that recounts on later broadcasts.
        LogUtil2.logLong(TAG, "mBroadcastReceiver + getLocalEvent");
        msgHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshCommentCount();// 获取本地数据库评论数目
                if (commentCount == 0) {// 从配置文件中获取消息条数
                    int num = PreferenceHelper.getInt(HAVE_MESG_KEY, 0);
                    LogUtil2.logLong(TAG, "msg:::" + num);
                    if (num != 0) {
                        MyApp.Instance().msgnum = num;
                        LogUtil2.logLong(TAG, "msg:::" + MyApp.Instance().msgnum);
                        if (MyApp.Instance().msgnum > 0) {
                            msgHandler.sendEmptyMessage(1);
                        }
                    }
                }
                if (PreferenceHelper.getBoolean(HAVE_GROUP_KEY, false)) {
                    msgHandler.sendEmptyMessage(2);
                }
                registerRpcReceiver();
            }
        }, 1000);
    }

    /**
     * Counts each push message once. A new id is appended to the comma list in SAVE_MESG_KEY, and
     * an id already in the list is ignored. A new message of type 1 with null users is neither
     * stored nor counted. Example: stored a,b and a new id c of type 2 gives a,b,c, msgnum plus
     * one and the badge; a second c does nothing.
     */
    public void handleRpcMessage(String extra, String msgId, String msgType, JSONArray users) {
        String saveMessage = PreferenceHelper.getString(SAVE_MESG_KEY, "");
        boolean isSaved = false;
        if (TextUtils.isEmpty(saveMessage)) {
            if (!msgType.equals("1") || users != null) {
                saveMessage = msgId;
                PreferenceHelper.putString(SAVE_MESG_KEY, saveMessage);
            } else {
                return;
            }
        } else {
            // Ids match exactly after splitting on commas, so 1 does not match 12.
            if (!Arrays.asList(saveMessage.split(",")).contains(msgId)) {
                if (!msgType.equals("1") || users != null) {
                    saveMessage += "," + msgId;
                    PreferenceHelper.putString(SAVE_MESG_KEY, saveMessage);
                } else {
                    return;
                }
            } else {
                isSaved = true;
            }
        }
        if (!isSaved) {
            LogUtil2.logLong(TAG, "推送：handerRpc1");
            MyApp.Instance().msgnum++;
            PreferenceHelper.putInt(HAVE_MESG_KEY, MyApp.Instance().msgnum);
            if (MyApp.Instance().msgnum > 0) {
                msgHandler.sendEmptyMessage(1);
            }
        }


    }


    /**
     * Only a type-1 message, for the same user, about the group currently selected while page 2 is
     * shown, is skipped. Every other message is recorded and passed to the group page, and the
     * stored flag and badge are set only when page 2 is not showing.
     */
    public void handleGroupMessage(String loginUid, GroupItemMsg itemMsg) {
        if (!loginUid.equals(MyApp.getResultUser().getUid()) || viewPager.getCurrentItem() != 2 || itemMsg.getMsgtype() != 1 || groupFragment == null || !groupFragment.getSelectedId().equals(itemMsg.getGroupid())) {
            GroupListManager.recordGroupMsg(itemMsg);
            if (groupFragment != null) {
                groupFragment.dispatchMessage(itemMsg);
            }
            if (viewPager.getCurrentItem() != 2) {
                LogUtil2.logLong(TAG, "推送：handerRpc2");
                PreferenceHelper.putBoolean(HAVE_GROUP_KEY, true);
                msgHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * 一组小组动态（NetUtil推送线程）：标记小组有新消息并刷新小组列表
     */
    public void onGroupEvents(List<Tubean> groupEvents) {
        // None of the event contents are used: the group flag is set, the group badge shown, and
        // the group list reloaded from the server.
        PreferenceHelper.putBoolean(HAVE_GROUP_KEY, true);
        msgHandler.sendEmptyMessage(2);
        refreshGroupList();
    }

    /**
     * Counts the UEventBean rows in the local database and subtracts those whose pJson type is 1.
     * With 5 rows, 2 of them type 1, the count is 3 and code 3 shows it. A count of 0, or an empty
     * table, clears the display only if it is showing. A JSON error stops the loop and keeps the
     * count reached so far.
     */
    private void refreshCommentCount() {
        LogUtil2.logLong(TAG, "更新首页顶部评论赞数字");
        List<UEventBean> dataList = XUtilDbHelper.getInstance(MyApp.context).searchDesc(UEventBean.class);
        if (dataList != null && dataList.size() > 0) {
            int num = dataList.size();
            try {
                for (int i = 0; i < dataList.size(); i++) {
                    String pJson = dataList.get(i).getpJson();
                    JSONObject object = new JSONObject(pJson);
                    int type = object.getInt("type");
                    if (type == 1) {
                        num--;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil2.logLong(TAG, "本地数据库里评论赞的条数：" + num);
            if (num > 0) {
                commentCount = num;
                msgHandler.sendEmptyMessage(3);
            } else if (num == 0 && mMsgNumShow.getVisibility() == View.VISIBLE) {
                commentCount = 0;
                msgHandler.sendEmptyMessage(4);
            }
        }else if(mMsgNumShow.getVisibility() == View.VISIBLE){
            commentCount = 0;
            msgHandler.sendEmptyMessage(4);
        }
    }


    /**
     * Recounts comments whenever the broadcast it is registered for arrives.
     */
    public class receiverRpc extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCommentCount();
        }

    }

    /**
     * Unregisters any earlier receiver before registering a new one for the upload broadcast
     * action.
     */
    private void registerRpcReceiver() {
        LogUtil2.logLong(TAG, "addReceiver");
        if (rpcReceiver != null) {
            unregisterReceiver(rpcReceiver);
        }
        rpcReceiver = new receiverRpc();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belrevex.us.upload.UPLOAD");
        registerReceiver(rpcReceiver, intentFilter);
    }

    /**
     * 隐藏顶部弹框
     */
    private void hideTopBar() {
        // Does nothing while already collapsed. Over 300 ms it animates topLayout's top margin
        // from -35 dp to 0, while the non-current icons fade from 0 up to alphaNo (125) and the
        // current one stays at 250. Icons are left alone while any badge is visible. At value 0.5
        // the margin is about half of -35 dp and the faded icons are at 62.
        if (!isHintHidden) {
            isHintHidden = true;
            if (showAnimator == null) {
                showAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                showAnimator.setDuration(300);
                showAnimator.setTarget(topLayout);
                showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout
                                .getLayoutParams();
                        params.topMargin = -(int) (value * DimensionUtil.dpToPx(35));
                        topLayout.setLayoutParams(params);

                        int alphaNoValue = (int) (alphaNo * (1.0f - value));
                        int alphaHaveValue = (int) ((1.0f - value) * alphaHave);
                        if (mMainMsgNum.getVisibility() != View.VISIBLE
                                && mGroupNum.getVisibility() != View.VISIBLE && mMsgNumShow.getVisibility() != View.VISIBLE) {// 当前有消息的情况下，不去做处理，保持显示头部
                            switch (viewPager.getCurrentItem()) {
                                case 0:
                                    mMsgIcon.setAlpha(250);
                                    mStoryIcon
                                            .setAlpha(alphaNoValue);
                                    mGroupIcon.setAlpha(alphaNoValue);
                                    break;
                                case 1:
                                    mMsgIcon.setAlpha(alphaNoValue);
                                    mStoryIcon.setAlpha(250);
                                    mGroupIcon.setAlpha(alphaNoValue);

                                    break;
                                case 2:
                                    mMsgIcon.setAlpha(alphaNoValue);
                                    mStoryIcon.setAlpha(alphaNoValue);
                                    mGroupIcon.setAlpha(250);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            }
            showAnimator.start();
        }
    }

    /**
     * 显示顶部弹框
     */
    private void showTopBar() {
        // Clears isHintHidden and runs the reverse animation: the margin goes from 0 to -35 dp and
        // the non-current icons from 125 down to 0, again only when no badge shows. Unlike
        // hideTopBar it has no guard, so it replays on every call.
        isHintHidden = false;
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            hideAnimator.setDuration(300);
            hideAnimator.setTarget(topLayout);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout
                            .getLayoutParams();
                    params.topMargin = -(int) ((value) * DimensionUtil.dpToPx(35));
                    topLayout.setLayoutParams(params);

                    int alphaNoValue = (int) (alphaNo * (1.0f - value));
                    LogUtil2.logLong(TAG, "hintToplinear:alphano," + alphaNoValue);

                    if (mMainMsgNum.getVisibility() != View.VISIBLE
                            && mGroupNum.getVisibility() != View.VISIBLE && mMsgNumShow.getVisibility() != View.VISIBLE) {// 当前有消息的情况下，不去做处理，保持显示头部
                        switch (viewPager.getCurrentItem()) {
                            case 0:
                                mMsgIcon.setAlpha(250);
                                mStoryIcon
                                        .setAlpha(alphaNoValue);
                                mGroupIcon.setAlpha(alphaNoValue);
                                break;
                            case 1:
                                mMsgIcon.setAlpha(alphaNoValue);
                                mStoryIcon.setAlpha(250);
                                mGroupIcon.setAlpha(alphaNoValue);

                                break;
                            case 2:
                                mMsgIcon.setAlpha(alphaNoValue);
                                mStoryIcon.setAlpha(alphaNoValue);
                                mGroupIcon.setAlpha(250);
                                break;
                            default:
                                break;
                        }
                    }

                }
            });
        }
        hideAnimator.start();
    }

    /**
     * Clears the unread count, its stored value and the seen-id list only when the count is
     * non-zero; the badge is hidden in either case.
     */
    public void clearMessageBadge() {// 更新角标状态，以及同时更新本地数据。

        if (MyApp.Instance().msgnum != 0) {
            MyApp.Instance().msgnum = 0;
            PreferenceHelper.putInt(MainActivity.HAVE_MESG_KEY, 0);// 刷新之后，就清空
            PreferenceHelper.putString(SAVE_MESG_KEY, "");
        }
        if (mMainMsgNum
                .getVisibility() != View.INVISIBLE) {
            mMainMsgNum
                    .setVisibility(View.INVISIBLE);
        }
    }

    public void refreshCommentBadge() {
        refreshCommentCount();
    }

    /**
     * If the current entry belongs to the event, its requests are cancelled and the current state
     * is cleared. The event's queued entries are removed either way, and if nothing is current
     * afterwards the next queued entry starts.
     */
    public void onEventDeleted(String eventId) {
        UploadFilesBean uBean = uploadManager.getCurrentUploadFile();
        if (uBean != null) {
            if (uBean.getEvent_id().equals(eventId)) {
                cancelUploadTag();
                uploadManager.clearCurrentUploadFile();
                uploadManager.clearPictureIds();
            }
        }
        uploadManager.removeFilesOfEvent(eventId);
        // 这里从上传队列中删除当前事件对应的所有文件
        if (uploadManager.getCurrentUploadFile() == null) {
            uploadNext();
        }
    }

    /**
     * Only sets a flag on the dynamic fragment; no reload is started here.
     */
    public void scrollToDynamic() {
        dynamicFragment.needReloadOnResume = true;
    }

}
