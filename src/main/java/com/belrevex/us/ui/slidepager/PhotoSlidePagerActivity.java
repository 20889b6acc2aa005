/*
 * Shows a list of photos one per page in a full-screen pager, and lets the user share, save,
 * report, delete or re-date them. onCreateSafe reads the launching intent, and the EXTRA_TYPE_FROM
 * value picks the mode. Without it the activity browses parcelable photos with an editable story
 * field. With it, photos are built from serialized scene pictures plus member and moment lists,
 * and edit mode also keeps clones it can roll back to. Every page change goes through
 * updatePosition, which sets pictureId, momentId, imageUrl and currentUserId; the share, delete,
 * report, praise and comment actions then read these. Time edits come back through the
 * TimePopupWindow callbacks and are collected in modifiedList for upload, while handleBack packs a
 * result into the intent according to the mode and finishes.
 */
package com.belrevex.us.ui.slidepager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.Photo;
import com.bigkoo.pickerview.TimePopupWindow;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.mydailog.AlertView;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.api.account.EventApi;
import com.belrevex.us.api.account.MessageDispatcher;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.config.HttpCode;
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.core.logcache.EventLogUploader;
import com.belrevex.us.dao.DynamicCacheManager;
import com.belrevex.us.dao.GroupListManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.Member;
import com.belrevex.us.model.Modified;
import com.belrevex.us.model.Moment;
import com.belrevex.us.model.SceneListBean;
import com.belrevex.us.model.ScenePictrue;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.Properties;
import com.belrevex.us.model.dynamic.DynamicCacheBean;
import com.belrevex.us.model.group.GroupResult;
import com.belrevex.us.model.photoslide.DelImage;
import com.belrevex.us.model.setting.GetUserProfileResult;
import com.belrevex.us.rpc.XUtilDbHelper;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.ui.comment_details.CommentActivity;
import com.belrevex.us.ui.comment_details.CommentRequester;
import com.belrevex.us.ui.group.GroupDetailActivity;
import com.belrevex.us.ui.photo.PhotoEditerActivity;
import com.belrevex.us.upload.utils.ImageUtils;
import com.belrevex.us.upload.utils.QqShareHelper;
import com.belrevex.us.upload.utils.UpUsSinaShareManCon;
import com.belrevex.us.upload.utils.WeChatShare;
import com.belrevex.us.util.BitmapUtil;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.PhoneInfoUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.Logger;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.belrevex.util.DoubleClickGuard;
import com.belrevex.util.LogUtil;
import com.belrevex.util.NetworkUtil;
import com.belrevex.util.emoji.EmojiSpanner;
import com.belrevex.util.emoji.EmojiUtil;
import com.belrevex.util.inject.ViewHelper;
import com.belrevex.util.inject.ViewInject;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my_widget.MyViewPager;
import my_widget.SlidePhotoCounter;

/**
 * Implements three listener interfaces. The time popup calls back into imageChangeEvent,
 * editeImageNull, delete and alterFinish. The message dispatcher calls onMessage, which does
 * nothing here. The page fragments report taps and long presses through onTap and onLongPress.
 */
public class PhotoSlidePagerActivity extends BaseFragmentActivity implements TimePopupWindow.PhotoSortImageList,
        MessageDispatcher.MessageListener, SlidePageFragment.PhotoEventListener {
    /**
     * Used both as the log tag and as the page name passed to the analytics start and end calls in
     * onResumeSafe and onPauseSafe.
     */
    public final static String TAG = "PhotoSlidePagerActivity";
    public static final String EXTRA_TITLE = "slidepageractivity.extra.title";
    public static final String EXTRA_PICTURES = "slidepageractivity.extra.pictures";
    public static final String EXTRA_INDICATOR_TYPE = "slidepageractivity.extra.indicator.type";
    /**
     * Evaluated once when the class loads. getShareBitmap and saveCompositeImage both append
     * us/us_temp.jpg to it, so they read the file that the share handlers write under the name
     * "us_temp".
     */
    private static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final int REQUEST_CODE_EDIT = 100;
    /**
     * Request code that openComment uses to start CommentActivity; onActivityResultSafe switches
     * on it to read back the comment and like counts.
     */
    public static final int REQUEST_COMMENT_DETAIL = 4134;
    private static final int INVALID_ID = -1;
    public static String ACTION_DETAIL_DELETE = "DETAIL_DELETE";
    public static String ACTION_DETAIL_DELETE_TRUE = "DETAIL_DELETE_TRUE";
    public static String ACTION_DETAIL_DELETE_FALSE = "DETAIL_DELETE_FALSE";
    //评论数目
    public static String ACTION_COMMENT_CHANGE_NUM = "com.belrevex.us.comm_change_num";
    //赞
    public static String ACTION_COMMENT_IS_MY_ZAN = "com.belrevex.us.comm_is_myzan";
    //评论
    public static String ACTION_COMMENT_DETAIL_NUM = "com.belrevex.us.comm_detail_num";
    //赞
    public static String ACTION_ZAN_DETAIL_NUM = "com.belrevex.us.zan_detail_num";
    //点击图片的ID
    public static String ACTION_COMMENT_CLICK_PIC_ID = "com.belrevex.us.comm_detail_click_pic_id";

    /**
     * Broadcast action that the receiver from registerCloseReceiver listens for; receiving it
     * closes this screen through closeFromBroadcast.
     */
    public static final String ACTION_DELETE_IMAGES_FINISH = "DETELE_IMAGES_FINISH_THIS";
    public static final String EXTRA_POSITION = "position";
    public final static String EXTRA_STATUS_TYPE = "status_type";
    //intent传入的照片集合
    public final static String EXTRA_PHOTO_LIST = "ol_photo_list";
    public final static int TYPE_DEFAULT = 0;
    public final static int TYPE_SCENE = 1;
    public final static String EXTRA_SCENE_PHOTOS = "SCENE_PHOTO_TYPE";
    public final static String EXTRA_TYPE_FROM = "type_from";
    public static final String EXTRA_IS_OWNER = "key_is_ower";
    /**
     * Default value of fromType. It also marks browse mode: the mode where the launching intent
     * carried no EXTRA_TYPE_FROM extra, so no members or moments are loaded.
     */
    public static final int INVALID_TYPE = -1;
    /**
     * The three scene modes. FROM_EDIT keeps an undo snapshot and uploads time changes. FROM_EVENT
     * and FROM_COMMENT_DETAIL only browse the scene photos, and each returns a different set of
     * result extras in handleBack.
     */
    public static final int FROM_EDIT = 4387;
    public static final int FROM_EVENT = 4388;
    public static final int FROM_COMMENT_DETAIL = 4389;
    public static final String EXTRA_MEMBERS = "members_data";
    public static final String EXTRA_MOMENTS = "moments_data";
    /**
     * Both flags are static, so all instances of this activity in the process share them; that is
     * why onCreateSafe resets them to false. Once hasModifications sets modificationsPending, it
     * stays true until a save succeeds, the discard dialog branch runs, or a delete succeeds.
     */
    private static boolean modificationsPending = false;
    private static boolean isSaveInProgress = false;
    public PopupWindow sharePopup;
    public TimePopupWindow timePopup;
    /**
     * Set once in onCreateSafe from EXTRA_TYPE_FROM. Almost every branch in this class reads it to
     * tell browse, edit, event and comment-detail behaviour apart.
     */
    public int fromType = INVALID_TYPE;
    XUtilDbHelper dbHelper;
    CloseThisBroadCast closeReceiver;
    /**
     * Index of the photo the time popup works on. It is copied from the pager's current item, or
     * from selectedIndex in the resume handler, before every showTimePopup call, because
     * showTimePopup indexes photos with it.
     */
    private int pageIndex = 0;
    /**
     * Read from EXTRA_STATUS_TYPE. A value of 1 makes every resume open the time popup
     * automatically, and in edit mode it moves the start page to firstOwnIndex.
     */
    private int statusType = -1;
    private boolean isOwner = false;
    /**
     * 传入的所有照片
     */
    List<Photo> allPhotos = new ArrayList<>();
    /**
     * Deep copies made with Photo.clone() in edit mode, forming the snapshot that restorePhotos
     * rolls photos back to. After a successful upload, clones of the saved photos are appended to
     * it.
     */
    private List<Photo> originalPhotos = new ArrayList<>();
    /**
     * Only filled in browse mode, from EXTRA_SCENE_PHOTOS. showTimePopup passes it to the popup
     * together with photos; in the scene modes it stays an empty list.
     */
    List<Photo> scenePhotos = new ArrayList<>();
    /**
     * 当前显示的照片
     */
    private List<Photo> photos = new ArrayList<>();
    /**
     * Injected by ViewHelper.inject in onCreateSafe. showTimePopup uses it as the anchor for
     * showing the popup at the bottom.
     */
    @ViewInject(viewId = R.id.frameLayout_RootView)
    private FrameLayout rootView;
    @ViewInject(viewId = R.id.tv_time)
    private TextView timeText;
    /**
     * A hint label over the story field. Tapping it focuses storyEdit and raises the keyboard. It
     * is hidden while the field has focus or text, and shown again when the field loses focus
     * while empty.
     */
    private TextView editHintText;
    @ViewInject(viewId = R.id.ll_bottom_cover)
    private LinearLayout bottomCover;
    @ViewInject(viewId = R.id.toprightlinear)
    private LinearLayout topRightLayout;
    private EditText storyEdit;
    private SlidePhotoCounter photoCounter;
    private ImageView topRightImage;
    private LinearLayout popAllLayout;
    private TextView popBackText;
    private TextView shareWeixinText;
    private TextView shareWeixinCircleText;
    private TextView shareQqText;
    private TextView shareWeiboText;
    private TextView shareEditTimeText;
    private TextView shareSaveText;
    private TextView shareReportText;
    private TextView shareDelText;
    private TextView shareCancelText;
    /**
     * Obtained as singletons in onCreateSafe and initialised with the saved state before
     * super.onCreateSafe runs. The share popup handlers use them to share the downloaded image
     * file.
     */
    private WeChatShare circleShareHelper;
    private QqShareHelper qqShareHelper;
    private UpUsSinaShareManCon weiboShareHelper;
    /**
     * URL path of the photo on the current page, set by updatePosition. Each share handler
     * downloads it through Glide before sharing.
     */
    private String imageUrl;
    private EventApi actionPresenter;
    private MessageDispatcher messageManager;
    /**
     * The handler returned by MessageDispatcher.attachListener for this activity. It is passed to
     * EventApi.getInstance, so the API's messages are routed through the dispatcher.
     */
    private Handler uiHandler;
    /**
     * Starts as the checked id from the intent, which is matched against getSole_id() to pick the
     * first page. After that, updatePosition overwrites it with the current page's id, which
     * deletePhoto, reportPhoto and saveToAlbum send.
     */
    private String pictureId;
    private String creatorId;
    private String uploadName;
    private String momentId;
    private String eventId;
    private String creatorName;
    private String currentUserId;
    /**
     * Read from the intent. It is set to true when the server answers with HttpCode.FORBIDDEN or
     * the delete callback's onMessage fires, and set to false after a successful unlock. Editing
     * the time and deleting both check it first.
     */
    private boolean isLocked;
    /**
     * Serialized list from EXTRA_PHOTO_LIST; buildPhoto reads it by index in the scene modes.
     * Browse mode does not use it.
     */
    private List<ScenePictrue> scenePictures;
    private LinearLayout bottomLayout;
    private TextView bottomContent;
    private ImageView bottomRow;
    private DynamicCacheManager cacheManager;
    /**
     * The intent captured from getIntent() at creation; closeFromBroadcast adds its extra to this
     * object.
     */
    private Intent originalIntent;
    /**
     * Reassigned for each pager child inside updateMomentStatus. They hold no state between calls.
     */
    private LinearLayout zanLayout;
    private TextView commentText;
    private CommentRequester commentRequest;
    private AlphaAnimation fadeOutAnimation;
    private PopupWindow memberInfoPopup;
    private LinearLayout memberInfoLayout;
    private ImageView memberHeader;
    private TextView memberName;
    private TextView memberTitle;
    private TextView memberText;
    /**
     * Both lists are required in the scene modes: onCreateSafe finishes at once if either is null
     * or empty. In browse mode both stay null and are passed to the adapter that way.
     */
    List<Member> members = null;
    List<Moment> moments = null;
    private MyViewPager pager = null;
    private SlidePagerAdapter pagerAdapter = null;
    /**
     * First index whose photo the current user may edit. It is 0 when the user is the creator, and
     * stays -1 when none of the scene pictures match the user.
     */
    private int firstOwnIndex = -1;
    /**
     * Page the pager starts on. It is first read from EXTRA_POSITION, then resolved from pictureId
     * or firstOwnIndex, and later reset by the popup callbacks.
     */
    private int selectedIndex;
    /**
     * Receives the what=0 message that onResumeSafe posts 400 ms after each resume. When
     * statusType is 1, it moves pageIndex to selectedIndex, fills a missing take time from the
     * create time, refreshes the time label and opens the time popup.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (statusType == 1) {
                        switch (statusType) {
                            case INVALID_TYPE:
                                break;
                            default:
                                pageIndex = selectedIndex;
                                if (photos.get(pageIndex).getTakeTimei() == null) {
                                    photos.get(pageIndex).takeTimeSyncForCreateTime();
                                }
                                updateTimeText(pageIndex);
                                showTimePopup();
                                break;
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Returned as the "pidnow" extra in FROM_EVENT mode. deletePhoto sets it to "-1" when the last
     * photo has been deleted.
     */
    private String lastPictureId = "";
    /**
     * Set by editeImageNull. On a successful upload, uploadModifications resets it to false; the
     * discard dialog branch also resets it.
     */
    private boolean saveAndExit = false;
    /**
     * Reported as key_edit_true by finishWithResult, unless that method is given -1. A successful
     * upload sets it to true; a successful delete sets it back to false.
     */
    boolean dataChanged = false;
    /**
     * Pending Modified entries, each an update or delete of one picture, built by addModified.
     * uploadModifications sends them as one JSON array; a successful upload or a discard clears
     * the list.
     */
    private List<Modified> modifiedList = new ArrayList<>();
    private ImageView currentImageView = null;
    /**
     * Comma-separated list of deleted picture ids. onCreateSafe writes a leading comma and each
     * delete appends "id,", so every id is wrapped in commas: deleting "a" and then "b" gives
     * ",a,b,".
     */
    private StringBuffer deletedIds = new StringBuffer();
    /**
     * Tracks whether the overlay (bottom bar, top-right icon, counter) is shown. hideView only
     * animates when this is true, and showView sets it back.
     */
    private boolean viewsVisible = true;
    /**
     * Index last stored by updatePosition, or set directly in browse mode. imageChangeEvent sets
     * it to -1 when the checked id is not found, and updateStory and the browse page listener skip
     * work while it is -1.
     */
    private int currentIndex;
    public static final String EXTRA_COMMENT_DELETE_IMAGES = "key_COMMENT_DETELE_IMAGES";

    @Override
    protected void onCreateSafe(@Nullable Bundle savedInstanceState) {
        // The share helpers receive savedInstanceState (and the intent for the first one) before
        // super.onCreateSafe, so they are ready before the base class runs.
        cacheManager = DynamicCacheManager.getInstance(MyApp.context);
        weiboShareHelper = UpUsSinaShareManCon.getInstance(this);
        originalIntent = getIntent();
        weiboShareHelper.initShareSdk(savedInstanceState, originalIntent);
        qqShareHelper = QqShareHelper.getInstance(this);
        qqShareHelper.initTencent(savedInstanceState);
        circleShareHelper = WeChatShare.getInstance(this);
        circleShareHelper.init(savedInstanceState);
        // The full-screen flag is set before setContentView, so the layout is laid out without a
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreateSafe(savedInstanceState);
        // Writes the leading separator that every later "id," append relies on.
        deletedIds.append(",");
        setContentView(R.layout.activity_slide_pager);
        // Must run before topRightLayout, bottomCover, timeText or rootView are used below,
        // because those fields are filled only by injection.
        ViewHelper.inject(this);
        // These resets matter because the two flags are static and would otherwise carry over from
        // an earlier instance.
        modifiedList = new ArrayList<>();
        modificationsPending = false;
        isSaveInProgress = false;
        dataChanged = false;
        pager = (MyViewPager) this.findViewById(R.id.pager);
        pagerAdapter = new SlidePagerAdapter(getSupportFragmentManager());
        storyEdit = (EditText) this.findViewById(R.id.edit_story);
        editHintText = (TextView) findViewById(R.id.activity_edit_txt);
        editHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.focusAndShowKeyboard(storyEdit);
            }
        });

        photoCounter = (SlidePhotoCounter) findViewById(R.id.counter);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
        bottomContent = (TextView) findViewById(R.id.bottom_content);
        bottomRow = (ImageView) findViewById(R.id.bottom_row);
        // The action bar title is changed only when EXTRA_TITLE is present and not empty.
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            }
        }
        messageManager = MessageDispatcher.getInstance(this);
        uiHandler = messageManager.attachListener(this);
        actionPresenter = EventApi.getInstance(uiHandler, this);
        uploadName = getIntent().getStringExtra("UPLOAD_NAME");
        creatorId = getIntent().getStringExtra("key_edit_id_create");
        isOwner = getIntent().getBooleanExtra(EXTRA_IS_OWNER, false);
        eventId = getIntent().getStringExtra("key_edit_id_event");
        pictureId = getIntent().getStringExtra("key_edit_id_checked");
        isLocked = getIntent().getBooleanExtra("key_edit_is_lock", false);
        scenePictures = (List<ScenePictrue>) getIntent().getSerializableExtra(PhotoSlidePagerActivity.EXTRA_PHOTO_LIST);
        statusType = getIntent().getIntExtra(PhotoSlidePagerActivity.EXTRA_STATUS_TYPE, -1);
        fromType = getIntent().getIntExtra(EXTRA_TYPE_FROM, INVALID_TYPE);
        selectedIndex = getIntent().getIntExtra(EXTRA_POSITION, -1);
        // Any EXTRA_TYPE_FROM value other than INVALID_TYPE selects the scene path, which shows
        // the top-right share icon and builds the share popup.
        if (fromType != INVALID_TYPE) {
            topRightLayout.setVisibility(View.VISIBLE);
            initShareView();
            members = (List<Member>) getIntent().getSerializableExtra(EXTRA_MEMBERS);
            if (members == null || members.size() == 0) {
                ToastUtils.showShortToast("没有传入成员集合", this);
                finish();
                return;
            }
            // In FROM_EVENT mode every iteration continues and overwrites creatorName with
            // getEvent_uid(), so the last member's value is kept. In the other modes the labelled
            // break stops at the first member whose getU() equals creatorId, and takes that
            // member's getN().
            out:
            for (int i = 0; i < members.size(); i++) {
                switch (fromType) {
                    case FROM_EVENT:
                        creatorName = members.get(i).getEvent_uid();
                        LogUtil2.debug("createname===", creatorName + "  " + creatorId);
                        continue;
                    default:
                        if (members.get(i).getU().equals(creatorId)) {
                            creatorName = members.get(i).getN();
                            break out;
                        }

                }
            }
            moments = (List<Moment>) getIntent().getSerializableExtra(EXTRA_MOMENTS);
            if (moments == null || moments.size() == 0) {
                ToastUtils.showShortToast("没有传入评论赞集合", this);
                finish();
                return;
            }
            // When the current user is the creator, every photo gets edit flag 1 and firstOwnIndex
            // is 0.
            if (MyApp.getResultUser().getUid().equals(creatorId)) {
                firstOwnIndex = 0;
                //创建者可编辑全部照片
                for (int i = 0; i < scenePictures.size(); i++) {
                    Photo photo = buildPhoto(i);
                    photo.setCanEditeImage(1);
                    allPhotos.add(photo);
                }
            } else {
                // Otherwise only photos whose scene picture getU() equals the current uid get flag
                // 1, and firstOwnIndex records the first of them. For uids [x, me, me], the flags
                // are -1, 1, 1 and firstOwnIndex is 1.
                for (int i = 0; i < scenePictures.size(); i++) {
                    Photo photo = buildPhoto(i);
                    if (scenePictures.get(i).getU().equals(MyApp.getResultUser().getUid())) {
                        photo.setCanEditeImage(1);
                        allPhotos.add(photo);
                        if (firstOwnIndex == -1) {
                            firstOwnIndex = i;
                        }
                    } else {
                        photo.setCanEditeImage(-1);
                        allPhotos.add(photo);
                    }
                }
            }
            // Finds the page view whose tag parses to the current item and smooth-scrolls it down
            // by the screen height. Scroll events are turned off for 200 ms so the scroll it
            // starts itself does not trigger the view's scroll handling, and the overlay is
            // hidden.
            bottomRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < pager.getChildCount(); i++) {
                        LogUtil2.logLong(TAG, pager.getChildAt(i).getTag().toString() + "," + currentIndex);
                        if (Integer.parseInt(pager.getChildAt(i).getTag().toString()) == pager.getCurrentItem()) {
                            final MyScrollView scrollView = (MyScrollView) pager.getChildAt(i);
                            scrollView.smoothScrollTo(0, MyApp.s_h);
                            scrollView.setScrollEventEnabled(false);
                            hideView();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.setScrollEventEnabled(true);
                                }
                            }, 200);

                            break;
                        }
                    }
                }
            });

            // photos is a shallow copy of the list, so both lists share the same Photo objects.
            // originalPhotos gets deep clones instead, so later edits to photos do not reach the
            // snapshot.
            if (fromType == FROM_EDIT) {
                /**
                 * 编辑
                 */
                photos = (List<Photo>) ((ArrayList<Photo>) allPhotos).clone();
                for (Photo each : allPhotos) {
                    Photo ori = each.clone();
                    originalPhotos.add(ori);
                }
                // The loop stops at the first id match. Any earlier mismatch sets selectedIndex to
                // 0, so an unknown id starts on page 0. An empty list leaves the intent value
                // unchanged.
                for (int i = 0; i < photos.size(); i++) {
                    if (photos.get(i).getSole_id().equals(pictureId)) {
                        selectedIndex = i;
                        break;
                    } else {
                        selectedIndex = 0;
                    }
                }
                // With statusType 1, the first photo the user may edit is selected instead, when
                // the user uploaded one (firstOwnIndex is -1 otherwise).
                if (statusType == 1 && firstOwnIndex != -1) {
                    selectedIndex = firstOwnIndex;
                }
            } else if (fromType == FROM_EVENT || fromType == FROM_COMMENT_DETAIL) {//活动
                // The event and comment-detail modes resolve the start page the same way, but keep
                // no undo snapshot.
                photos = (List<Photo>) ((ArrayList<Photo>) allPhotos).clone();
                for (int i = 0; i < photos.size(); i++) {
                    if (photos.get(i).getSole_id().equals(pictureId)) {
                        selectedIndex = i;
                        break;
                    } else {
                        selectedIndex = 0;
                    }
                }

            }
        } else {
            /**
             * 浏览
             */
            bottomCover.setVisibility(View.VISIBLE);
            // Browse mode shows the cover and hides the scene bottom bar. The photos come as
            // parcelables, and getSole_id() is filled from the numeric id so that later matching
            // by sole id works here too.
            bottomLayout.setVisibility(View.GONE);
            photos = getIntent().getParcelableArrayListExtra(EXTRA_PICTURES);
            for (Photo each : photos) {
                each.setSole_id(each.getId() + "");
            }

            scenePhotos = getIntent().getParcelableArrayListExtra(EXTRA_SCENE_PHOTOS);
            if (scenePhotos != null && scenePhotos.size() > 0) {
                for (Photo each : scenePhotos) {
                    each.setSole_id(each.getId() + "");
                }
            }
            // allPhotos is a shallow copy of photos in this mode.
            allPhotos = (List<Photo>) ((ArrayList<Photo>) photos).clone();
            // The listener is empty, but registering it makes the cover clickable, so it consumes
            // taps instead of passing them to the views behind it.
            bottomCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Every text change is written into the current photo through updateStory. These
            // stories are what handleBack returns in browse mode.
            storyEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    PhotoSlidePagerActivity.this.updateStory(s.toString());
                }
            });
            storyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText editText = (EditText) v;
                    if (hasFocus) {
                        editText.setHint("");
                        editHintText.setVisibility(View.GONE);
                        storyEdit.setCompoundDrawables(null, null, null, null);
                    } else {
                        if (StringUtil.isEmpty(editText.getText().toString())) {
                            editHintText.setVisibility(View.VISIBLE);

                        }
                    }
                }
            });
            // Done or Enter hides the keyboard. Returning true consumes every editor action, so
            // Enter never inserts a line break.
            storyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        SystemUtil.clearFocusAndHide(PhotoSlidePagerActivity.this, storyEdit);
                    }
                    return true;
                }
            });
        }

        // The adapter gets the photos list along with members and moments (null in browse mode)
        // before it is attached. The start page is then set from the resolved selectedIndex.
        pagerAdapter.setPhotos(photos);
        pagerAdapter.setMembersAndMoments(members, moments);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(selectedIndex);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePosition(position);
                if (fromType == FROM_EDIT || fromType == FROM_EVENT) {
                    LogUtil2.logLong(TAG, "onPageSelected：当前位置：" + position);
                    updateStoryDisplay();
                    showView();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < pager.getChildCount(); i++) {
                                pager.getChildAt(i).scrollTo(0, 0);
                            }
                        }
                    }, 500);
                } else {
                    if (currentIndex != -1) {
                        if (StringUtil.isNotEmpty(photos.get(position).getStory())) {
                            storyEdit.setText(EmojiSpanner.addEmojiSpansWithSize(PhotoSlidePagerActivity.this, new SpannableString(photos.get(position).getStory()), DimensionUtil.dpToPx(10), DimensionUtil.dpToPx(10)));
                            storyEdit.setCompoundDrawables(null, null, null, null);
                            storyEdit.setVisibility(View.VISIBLE);
                            editHintText.setVisibility(View.GONE);
                        } else {
                            storyEdit.setText("");
                            Drawable editDrawable = getResources().getDrawable(R.mipmap.icon_pen);
                            editDrawable.setBounds(0, 0, editDrawable.getMinimumWidth(), editDrawable.getMinimumHeight());
                            storyEdit.setCompoundDrawables(null, null, null, null);
                            editHintText.setVisibility(View.VISIBLE);
                        }
                        updateTimeText(position);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Browse mode sets currentIndex directly and fills the story field. The scene modes go
        // through updatePosition instead, so the ids used by the share actions are set before any
        // click.
        if (fromType == INVALID_TYPE) {
            currentIndex = selectedIndex;
            updateStoryText();
            updateTimeText(currentIndex);
        } else {
            updatePosition(selectedIndex);
            updateStoryDisplay();
        }

        // The date listener is empty. Results come back through the PhotoSortImageList callbacks
        // registered in showTimePopup.
        timePopup = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
        timePopup.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
            }
        });
        // Only edit mode turns on the popup's warning behaviour.
        if (fromType == FROM_EDIT) {
            timePopup.openWarn(true);
        } else {
            timePopup.openWarn(false);
        }

        // Marks only the current photo as selected (1, all others -1), fills a missing take time
        // from the create time, then opens the popup on that photo.
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = pager.getCurrentItem();
                for (Photo photo : photos) {
                    photo.setSelect(-1);
                }
                photos.get(pageIndex).setSelect(1);
                if (photos.get(pageIndex).getTakeTimei() == null) {
                    photos.get(pageIndex).takeTimeSyncForCreateTime();
                }
                updateTimeText(pageIndex);
                showTimePopup();
            }
        });
    }

    /**
     * Copies the fields of scenePictures at index i into a new Photo. Both the URL and the path
     * are prefixed with the default file URL. The caller sets the edit flag.
     */
    private Photo buildPhoto(int i) {
        Photo photo = new Photo();
        photo.setTakeTimei(scenePictures.get(i).getT());
        photo.setStory(scenePictures.get(i).getC());
        photo.setEvent_id(eventId);
        photo.setSize(scenePictures.get(i).getS());
        photo.setMoment_id(scenePictures.get(i).getMi());
        photo.setSole_id(scenePictures.get(i).getPi());
        photo.setUrlPath(ApiUrls.getDefaultFileUrl() + scenePictures.get(i).getP());
        photo.setPath(ApiUrls.getDefaultFileUrl() + scenePictures.get(i).getP());
        photo.setSelect(-1);
        photo.setUser_id(scenePictures.get(i).getU());
        return photo;
    }

    /**
     * Required by MessageDispatcher.MessageListener; dispatched messages need no handling here.
     */
    @Override
    public void onMessage(Message message) {

    }

    @Override
    protected void onStartSafe() {

    }

    @Override
    protected void onResumeSafe() {
        com.umeng.analytics.MobclickAgent.onPageStart(TAG);
        messageHandler.sendEmptyMessageDelayed(0, 400);
        super.onResumeSafe();
        if (timePopup != null) {
            timePopup.resetTimePopupWindowbackGroud();
        }
    }

    @Override
    protected void onPauseSafe() {
        super.onPauseSafe();
        com.umeng.analytics.MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_COMMENT_DETAIL:
                if (data != null) {
                    data.getIntExtra(ACTION_COMMENT_CHANGE_NUM, 0);
                    int is_my_zan = data.getIntExtra(ACTION_COMMENT_IS_MY_ZAN, -1);
                    int commentDetailNum = data.getIntExtra(ACTION_COMMENT_DETAIL_NUM, -1);
                    int likeDetailNum = data.getIntExtra(ACTION_ZAN_DETAIL_NUM, -1);
                    LogUtil2.logLong(TAG, "从评论详情页返回：" + commentDetailNum + "," + likeDetailNum + "," + is_my_zan);

                    if (commentDetailNum == -1 && likeDetailNum == -1) {
                        LogUtil2.logLong(TAG, "返回的评论，赞数目为-1");
                    } else {
                        for (int i = 0; i < moments.size(); i++) {
                            if (moments.get(i).getMi().equals(momentId)) {
                                moments.get(i).setCc(commentDetailNum + "");
                                moments.get(i).setPc(likeDetailNum + "");
                                if (is_my_zan == 0) {
                                    moments.get(i).setPs(0);
                                } else {
                                    moments.get(i).setPs(1);
                                }
                                updateMomentStatus();
                                break;
                            }
                        }
                        String clickedId = data.getStringExtra(PhotoSlidePagerActivity.ACTION_COMMENT_CLICK_PIC_ID);
                        if (!clickedId.equals("-1")) {
                            for (int i = 0; i < photos.size(); i++) {
                                if (photos.get(i).getSole_id().equals(clickedId)) {
                                    updatePosition(i);
                                    pager.setCurrentItem(i);
                                    break;
                                }
                            }
                            updateMomentStatus();
                        }
                    }


                }
                break;
        }
    }

    /**
     * Finds the moment for momentId, then updates every pager child whose comment view is tagged
     * with momentId. The like view's tag becomes "0" when getPs() is 0 and "1" otherwise, and that
     * tag selects the icon. The texts show getPc() and getCc() in parentheses.
     */
    private void updateMomentStatus() {
        Moment moment = null;
        for (int i = 0; i < moments.size(); i++) {
            if (moments.get(i).getMi().equals(momentId)) {
                moment = moments.get(i);
                break;
            }
        }
        if (moment == null) {
            LogUtil2.logLong(TAG, "没有对应的动态");
        } else {
            for (int i = 0; i < pager.getChildCount(); i++) {
                zanLayout = (LinearLayout) pager.getChildAt(i).findViewById(R.id.two_zan);
                commentText = (TextView) pager.getChildAt(i).findViewById(R.id.two_comment);
                if (commentText.getTag().equals(momentId)) {
                    if (moment.getPs() == 0) {
                        zanLayout.setTag("0");
                    } else {
                        zanLayout.setTag("1");
                    }
                    if (zanLayout.getTag().equals("0")) {
                        zanLayout.getChildAt(0).setBackgroundResource(R.mipmap.scene_pic_detail_zan);
                    } else {
                        zanLayout.getChildAt(0).setBackgroundResource(R.mipmap.scene_pic_detail_zan_cancle);
                    }
                    ((TextView) zanLayout.getChildAt(1)).setText("赞" + "(" + moment.getPc() + ")");
                    commentText.setText("评论" + "(" + moment.getCc() + ")");
                }

            }

        }
    }

    @Override
    protected void onDestroySafe() {
        Glide.get(this).clearMemory();
        if (actionPresenter != null) {
            actionPresenter.clearContext();
        }
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        super.onDestroySafe();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        // Passes the system's trim level on to Glide so its caches shrink along with the app.
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    /**
     * pageIndex must point into photos. The popup gets the full list, the scene photos and the
     * selected photo's sole id. The take time string is parsed as epoch milliseconds, with the
     * create time used when it is null. While the popup is up, paging is disabled and the
     * top-right layout hidden; the dismiss listener restores both, but shows the top-right layout
     * again only outside browse mode.
     */
    private void showTimePopup() {
        if (photos.get(pageIndex).getTakeTimei() == null) {
            photos.get(pageIndex).takeTimeSyncForCreateTime();
        }
        timePopup.setCyclic(true);//循环滑动
        timePopup.setDataLsit(photos, scenePhotos, photos.get(pageIndex).getSole_id());
        timePopup.setCanEditeImageCount(photos.size());//可编辑图片数量
        timePopup.setPhotoSortImageListListener(this);
        if (photos.get(pageIndex).getTakeTimei() != null) {
            timePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0, new Date(Long.parseLong(photos.get(pageIndex).getTakeTimei())));//显示时间
        } else {
            timePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0, new Date(Long.parseLong(photos.get(pageIndex).getCreateTime())));//显示时间
        }
        timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //当该弹窗消失的时候，可以滑动
                pager.setIscanscroll(true);
                if (topRightLayout.getVisibility() != View.VISIBLE && fromType != INVALID_TYPE) {
                    topRightLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        if (topRightLayout.getVisibility() != View.INVISIBLE) {
            topRightLayout.setVisibility(View.INVISIBLE);
        }
        pager.setIscanscroll(false);
    }


    /**
     * Fills the story field from the photo at selectedIndex, turning emoji codes into 10 dp spans.
     * An empty story just clears the field.
     */
    private void updateStoryText() {
        if (StringUtil.isNotEmpty(photos.get(selectedIndex).getStory())) {
            storyEdit.setText(EmojiSpanner.addEmojiSpansWithSize(PhotoSlidePagerActivity.this, new SpannableString(photos.get(selectedIndex).getStory()), DimensionUtil.dpToPx(10), DimensionUtil.dpToPx(10)));
            storyEdit.setCompoundDrawables(null, null, null, null);
            editHintText.setVisibility(View.GONE);
        } else {
            storyEdit.setText("");
        }

    }

    /**
     * The take time string is read as epoch milliseconds and formatted without the year. A null
     * take time shows the "添加时间" placeholder. A position of -1 leaves the label unchanged.
     */
    private void updateTimeText(int position) {
        if (photos != null && position != -1) {
            if (photos.get(position).getTakeTimei() != null) {
                timeText.setText(DateTimeUtils.formatDateOmitYear(new Date(Long.parseLong(photos.get(position).getTakeTimei()))));
            } else {
                timeText.setText("添加时间");
            }
        }
    }

    /**
     * Only works in browse mode with a valid currentIndex. Non-empty text goes through
     * EmojiUtil.replaceEmojiCodes before it is stored on the photo, so the stored story holds the
     * converted form.
     */
    private void updateStory(String newStory) {
        if (currentIndex == -1 || fromType != INVALID_TYPE) {
            return;
        }
        if (StringUtil.isNotEmpty(newStory)) {
            newStory = EmojiUtil.replaceEmojiCodes(newStory);
        }
        photos.get(currentIndex).setStory(newStory);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * If the time popup is open, back only closes it. In edit mode with pending modifications only
     * dismiss() is called; otherwise popupWindowDismiss() also runs. With no popup, each mode
     * packs its own result extras and finishes.
     */
    public void handleBack() {
        if (timePopup.isShowing()) {
            if (fromType != FROM_EDIT) {
                timePopup.popupWindowDismiss();
                timePopup.dismiss();
            } else {
                if (hasModifications()) {
                    timePopup.dismiss();
                } else {
                    timePopup.popupWindowDismiss();
                    timePopup.dismiss();
                }
            }
        } else {
            Intent intent = getIntent();
            if (fromType == FROM_EDIT) {
                finishWithResult(100);

            } else if (fromType == INVALID_TYPE) {
                // Browse mode returns result code 11 with the photo list, including any edited
                // stories, and the current index.
                intent.putParcelableArrayListExtra("data_type", (ArrayList<? extends Parcelable>) photos);
                intent.putExtra(PhotoEditerActivity.EXTRA_BACK_EDIT_POSITION, currentIndex);
                setResult(11, intent);
                finish();

            } else if (fromType == FROM_COMMENT_DETAIL) {
                // Comment-detail mode returns the deleted ids and the getPs() value of the first
                // moment.
                intent.putExtra("DEL_IMAGE_IDS", deletedIds.toString());
                intent.putExtra("DETAL_IMAGE_ZAN", moments.get(0).getPs());
                setResult(11, intent);
                finish();
            } else if (fromType == FROM_EVENT) {
                // Event mode first updates the cached like data and then returns result code 100
                // with the moments, the lock state, lastPictureId and the deleted ids.
                intent.putExtra("key_edit_moments", (Serializable) moments);
                updateLikeInfo(moments);
                intent.putExtra("islock", isLocked);
                intent.putExtra("pidnow", lastPictureId);
                intent.putExtra("piddel", deletedIds.toString());
                setResult(100, intent);
                finish();
            }

        }
    }

    /**
     * Brings the cached JSON for momentId in line with moments.get(0).getPs(). With 1, the current
     * user is added to the like list if absent and the count goes up: a count of 3 becomes 4. With
     * any other value, the user's entries are removed and the count goes down. The JSON is then
     * written back to the cache.
     */
    private void updateLikeInfo(List<Moment> moments) {
        if (moments != null) {
            DynamicCacheBean cacheBean = cacheManager.findByMomentId(momentId);
            if (cacheBean != null) {
                Gson gson = new Gson();
                CommentListData commentListData = gson.fromJson(cacheBean.getDynamic(), CommentListData.class);
                if (commentListData != null) {
                    boolean isExit = false;
                    int ps = moments.get(0).getPs();
                    LogUtil2.debug("ps===", ps + "");
                    int count = commentListData.getLike_count();
                    ArrayList<CommentListData.LikeEntity> like = (ArrayList<CommentListData.LikeEntity>) commentListData.getLike();
                    // A missing like list is replaced by an empty one attached to the data, so the
                    // entry added below is serialized.
                    if (like == null) {
                        like = new ArrayList<>();
                        commentListData.setLike(like);
                    }

                    if (ps == 1) {
                        for (int i = 0; i < commentListData.getLike().size(); i++) {
                            if (commentListData.getLike().get(i).getProperties().getUid().equals(MyApp.getResultUser().getUid())) {
                                isExit = true;
                                break;
                            }
                        }
                        if (!isExit) {
                            count++;
                            commentListData.setLike_count(count);
                            CommentListData.LikeEntity likeEntity = new CommentListData.LikeEntity();
                            CommentListData.LikeEntity.PropertiesEntity propertiesEntity = new CommentListData.LikeEntity.PropertiesEntity();
                            propertiesEntity.setUid(MyApp.getResultUser().getUid());

                            likeEntity.setProperties(propertiesEntity);
                            like.add(likeEntity);

                            // The current user's nickname and avatar are stored under their uid,
                            // next to the new like entry.
                            Map<String, Properties> properties = commentListData.getProperties();
                            if (properties == null) {
                                properties = new HashMap<>();
                            }
                            Properties props = new Properties();

                            props.setNickname(MyApp.getResultUser().getNickname());
                            props.setAvatar(MyApp.getResultUser().getPartAvatar());
                            properties.put(MyApp.getResultUser().getUid(), props);
                            commentListData.setIs_like(true);

                        }

                    } else {
                        if (commentListData != null && commentListData.getLike() != null && commentListData.getLike().size() > 0) {
                            for (int i = 0; i < commentListData.getLike().size(); i++) {
                                if (commentListData.getLike().get(i).getProperties().getUid().equals(MyApp.getResultUser().getUid())) {
                                    like.remove(i);
                                    count--;
                                }
                            }
                        }
                        commentListData.setIs_like(false);
                    }
                    commentListData.setLike_count(count);
                    cacheBean.setDynamic(gson.toJson(commentListData));
                    cacheManager.updateDynamic(cacheBean);
                }
            }

        }

    }

    /**
     * Always returns result code 11, with the photos, lock state, deleted ids, the current page's
     * sole id (null when the list is empty) and the moments. A code of -1 reports key_edit_true as
     * false; any other code reports dataChanged.
     */
    private void finishWithResult(@ResultCode int code) {
        Intent intent = getIntent();
        intent.putParcelableArrayListExtra("key_photos_photos", (ArrayList<? extends Parcelable>) photos);
        intent.putExtra("key_edit_is_lock", isLocked);
        intent.putExtra("key_edit_del_pics", deletedIds.toString());
        intent.putExtra("key_edit_id_checked", photos.size() != 0 ? photos.get(pager.getCurrentItem()).getSole_id() : null);
        if (code == -1) {
            intent.putExtra("key_edit_true", false);
        } else {
            intent.putExtra("key_edit_true", dataChanged);
        }
        intent.putExtra("key_edit_moments", (Serializable) moments);
        setResult(11, intent);
        if (timePopup != null && timePopup.isShowing()) {
            timePopup.popupWindowDismiss();
        }
        LogUtil2.logLong(TAG, "返回的数据：" + deletedIds.toString());
        finish();
    }

    /**
     * Returns true once any photo reports isAlreadyAlter() or modifiedList has entries. Because
     * the static flag is sticky, later calls skip the scan until a save, discard or delete resets
     * it.
     */
    private boolean hasModifications() {
        if (!modificationsPending) {
            for (Photo photo : photos) {
                if (photo.isAlreadyAlter()) {
                    modificationsPending = true;
                    break;
                }
            }
            if (modifiedList.size() != 0) {
                modificationsPending = true;
            }
        }
        return modificationsPending;
    }

    /**
     * Reports the shared static save flag, which onCreateSafe and the save and discard paths reset
     * to false.
     */
    private boolean isSaving() {
        return isSaveInProgress;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (memberInfoPopup != null && memberInfoPopup.isShowing()) {
                memberInfoPopup.dismiss();
                handled = true;
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isAcceptingText()) {
                    storyEdit.clearFocus();
                    SystemUtil.clearFocusAndHide(PhotoSlidePagerActivity.this, storyEdit);
                    handled = true;
                } else {
                    handleBack();
                    return true;
                }
            }

        }
        if (!handled) {
            return super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focusView = getCurrentFocus();
            if (isTouchOutsideEditText(focusView, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isAcceptingText()) {
                    storyEdit.clearFocus();
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                    return true;
                }
            }
            flag = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                flag = true;
            } else {
                flag = onTouchEvent(ev);
            }
        }

        return flag;
    }

    /**
     * Returns true only when the given view is an EditText and the touch lies outside its
     * on-window bounds; the edges count as outside. For a field at (20, 800) of size 300x60, a tap
     * at (100, 700) is outside. A null or non-EditText view gives false.
     */
    public boolean isTouchOutsideEditText(View view, MotionEvent event) {
        boolean outside = false;
        if ((view != null) && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (!((event.getX() > left) && (event.getX() < right) && (event.getY() > top) && (event.getY() < bottom))) {
                outside = true;
            }
        }
        return outside;
    }

    @Override
    public void onTap(Object... objs) {
        handleBack();

    }

    @Override
    public void onLongPress(Object... objs) {
        if (fromType != INVALID_TYPE) {
            showSharePopup();
        }
    }

    @Override
    public void imageChangeEvent(List<Photo> newPhotos, String mIdChecked) {
        photos.clear();
        if (fromType == FROM_EDIT) {
            photos.addAll(newPhotos);
        } else {
            for (int i = 0; i < newPhotos.size(); i++) {
                if (newPhotos.get(i).getCanEditeImage() == 1) {
                    photos.add(newPhotos.get(i));
                }
            }
        }
        int selectedId = -1;
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getSole_id().equals(mIdChecked)) {
                selectedId = i;
            }
        }
        selectedIndex = selectedId;
        pagerAdapter.setPhotos(photos);
        pagerAdapter.notifyDataSetChanged();
        String indexText = "" + (selectedIndex + 1);
        String countText = "" + photos.size();
        photoCounter.setCount(indexText, countText);
        currentIndex = selectedIndex;
        if (selectedId != -1) {
            // Posting the page change lets it run after the adapter has processed
            // notifyDataSetChanged.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(selectedIndex);//选中 编辑图片
                }
            });
            updateTimeText(selectedId);//更新时间
        }
    }

    @Override
    public void editeImageNull() {
        saveAndExit = true;

        photos.clear();
        if (fromType == INVALID_TYPE) {
            Intent intent = getIntent();
            intent.putExtra("data_type", 18);//不能编辑 返回
            setResult(12, intent);
            finish();
        }
    }

    @Override
    public void delete(List<Photo> newPhotos, int deleteIndex, String mIdChecked, String idEd, Photo photo) {
        if (mIdChecked == null && idEd == null && deleteIndex == -1) {
            addModified(photo, MODIFY_TYPE_DELETE);
            pagerAdapter.setPhotos(photos);
            pagerAdapter.notifyDataSetChanged();
        } else {
            photos.clear();//清空photos
            if (fromType == FROM_EDIT) {
                photos.addAll(newPhotos);
            } else {
                for (int i = 0; i < newPhotos.size(); i++) {
                    if (newPhotos.get(i).getCanEditeImage() == 1) {
                        photos.add(newPhotos.get(i));
                    }
                }
            }
            pagerAdapter.setPhotos(photos);
            pagerAdapter.notifyDataSetChanged();
            pager.setAdapter(pagerAdapter);
            // The counter uses selectedIndex as it was before this call, not the page chosen
            // below.
            String indexText = "" + (selectedIndex + 1);
            String countText = "" + photos.size();
            photoCounter.setCount(indexText, countText);
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).getSole_id().equals(idEd)) {
                    final int finalPosition = i;
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            pager.setCurrentItem(finalPosition);
                        }
                    });
                    updateTimeText(i);
                }
            }
            addModified(photo, MODIFY_TYPE_DELETE);
        }

    }

    @Override
    public void alterFinish(List<Photo> newPhotos, String exit) {
        if (exit != null) {
            if (fromType == FROM_EDIT) {
                boolean isTrue = false;
                for (Photo photo : photos) {
                    if (photo.isAlreadyAlter()) {
                        addModified(photo, MODIFY_TYPE_UPDATE);
                        isTrue = true;
                    }
                }
                if (!isTrue) {
                    timePopup.popupWindowDismiss();
                }
                saveModifications();
            } else {
                timePopup.popupWindowDismiss();
            }
        } else {
            if (fromType == FROM_EDIT) {
                if (hasModifications() || modifiedList.size() != 0) {
                    CusDialogView.showDialog(this, "", "是否保存当前修改", "放弃", "保存", new CusDialogView.OnDialogListener() {
                        @Override
                        public void initDialog(CusDialogView dialogView) {

                        }

                        @Override
                        public void addDialogListener(View mView) {
                            timePopup.popupWindowDismiss();
                            for (Photo photo : photos) {
                                if (photo.isAlreadyAlter()) {
                                    addModified(photo, MODIFY_TYPE_UPDATE);
                                }
                            }
                            saveModifications();
                        }

                        // Discarding restores photos from the snapshot, selects the photo that was
                        // showing before, clears all altered flags and pending entries, and resets
                        // the static flags. The local selectedIndex hides the field until it is
                        // copied over below.
                        @Override
                        public void cancel(View mView) {
                            int selectedIndex = 0;
                            saveAndExit = false;
                            timePopup.popupWindowDismiss();
                            modificationsPending = false;
                            isSaveInProgress = false;
                            if (photos.size() == 0) {

                                restorePhotos();

                            } else {
                                String mCheckedIndex = photos.get(pager.getCurrentItem()).getSole_id();//过滤前选中图片的ID
                                restorePhotos();
                                for (int i = 0; i < photos.size(); i++) {
                                    if (photos.get(i).getSole_id().equals(mCheckedIndex)) {
                                        selectedIndex = i;
                                    }
                                    photos.get(i).setAlreadyAlter(-1);
                                }
                            }
                            PhotoSlidePagerActivity.this.selectedIndex = selectedIndex;
                            pagerAdapter.setPhotos(photos);
                            pagerAdapter.notifyDataSetChanged();
                            currentIndex = pager.getCurrentItem();
                            modifiedList.clear();//清空集合
                            String indexText = "" + (selectedIndex + 1);
                            String countText = "" + photos.size();
                            photoCounter.setCount(indexText, countText);

                        }
                    });
                } else {
                    timePopup.popupWindowDismiss();
                }
            }
        }
    }

    /**
     * Builds one entry for the upload list from the photo's take time, event id, sole id and
     * moment id. The type is MODIFY_TYPE_UPDATE or MODIFY_TYPE_DELETE.
     */
    private void addModified(Photo photo, @ModifyType String type) {
        Modified modified = new Modified();//保存照片修改的信息
        modified.setCreate_date(photo.getTakeTimei());
        modified.setType(type);
        modified.setEvent_id(photo.getEvent_id());
        modified.setPicture_id(photo.getSole_id());
        modified.setMoment_id(photo.getMoment_id());
        modifiedList.add(modified);
    }

    /**
     * Works only in edit mode. Without a network it offers a retry dialog, whose retry button
     * checks the network again and either shows the dialog again or uploads. Any exception closes
     * the loading dialog, shows a toast and returns through finishWithResult(-1), which reports no
     * change.
     */
    private void saveModifications() {
        try {
            if (fromType == FROM_EDIT) {
                if (!NetworkUtil.isNetworkAvailable(MyApp.context)) {
                    CusDialogView.showDialog(this, "", "保存时间失败.请检查您的网络!", "退出", "重试", new CusDialogView.OnDialogListener() {
                        @Override
                        public void initDialog(CusDialogView dialogView) {

                        }

                        @Override
                        public void addDialogListener(View mView) {//重试
                            if (!NetworkUtil.isNetworkAvailable(MyApp.context)) {
                                saveModifications();
                            } else {
                                uploadModifications();
                            }
                        }

                        @Override
                        public void cancel(View mView) {

                        }
                    });
                } else {//有网络
                    uploadModifications();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialogManager.dismiss();
            Toast.makeText(this, "修改保存!", Toast.LENGTH_SHORT).show();
            finishWithResult(-1);
        }
    }

    /**
     * 修改时间上传
     */
    private void uploadModifications() {
        // Does nothing when there are no pending entries. Otherwise it shows a loading dialog and
        // posts the entries as URI-encoded JSON, together with the session and device fields and
        // the current time in milliseconds.
        if (modifiedList == null || modifiedList.size() == 0) {
            return;
        }
        LoadingDialogManager.show("保存中.....", this);
        Map<String, String> params = new HashMap<>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("event_id", eventId);
        params.put("modified", Uri.encode(toJson(modifiedList)));
        params.put("session_key", MyApp.getResultUser().getSession_key());
        params.put("version", ApiUrls.DEFAULT_VERSION_CODE);
        params.put("version_api", ApiUrls.DEFAULT_API_VERSION);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("device_id", ApiUrls.getImei());
        params.put("platform", "1");
        params.put("client_version", ApiUrls.getVersionCode());
        params.put("os_version", ApiUrls.getOsVersion());
        params.put("phone_model", PhoneInfoUtil.getDeviceModel());
        params.put("distributor", ApiUrls.getChannel());

        OkHttpClientManager.postAsyn(this, ApiUrls.getPictureTimeUpdateUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<GroupResult>>() {
            @Override
            public void onResponse(BaseResult<GroupResult> response) {
                handleResult(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtil.logError(PhotoSlidePagerActivity.class, "错误:" + request.toString(), new Object[0]);
                LoadingDialogManager.dismiss();
            }

            public void handleResult(BaseResult<GroupResult> result) {
                // A forbidden answer rolls photos back to the snapshot, marks the event locked,
                // returns result code 11 with the lock flag and finishes.
                if (result.getC() == HttpCode.FORBIDDEN) {
                    restorePhotos();
                    isLocked = true;
                    Intent intent = getIntent();
                    intent.putExtra("key_edit_is_lock", isLocked);
                    setResult(11, intent);
                    finish();
                } else if (result.getC() != 200) {
                    LoadingDialogManager.dismiss();
                    ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
                } else {
                    // On success the group data from the response is stored, sent out as a
                    // broadcast, and the change is recorded in dataChanged.
                    GroupListManager.updateGroupMsgFields(result.getResult().getGroup());
                    Intent intent = new Intent();
                    intent.putExtra(GroupDetailActivity.EXTRA_EVENT_UPLOAD_PICTURE_GROUPS, (Serializable) result.getResult().getGroup());
                    intent.setAction(GroupDetailActivity.ACTION_EVENT_UPLOAD_PICTURE);
                    sendBroadcast(intent);
                    LogUtil.logError(PhotoSlidePagerActivity.class, "请求结果:" + result.toString(), new Object[0]);
                    LoadingDialogManager.dismiss();
                    dataChanged = true;
                    // Both branches return through finishWithResult(100), which reports
                    // dataChanged as true. The else branch first appends clones of the saved
                    // photos to the snapshot. The cleanup below still runs on the objects after
                    // finish is requested.
                    if (saveAndExit) {
                        finishWithResult(100);
                        finish();
                        saveAndExit = false;
                    } else {
                        for (Photo each : photos) {
                            Photo ori = each.clone();
                            originalPhotos.add(ori);
                        }
                        finishWithResult(100);
                    }
                    for (Photo photo : photos) {
                        photo.setAlreadyAlter(-1);
                    }
                    modificationsPending = false;
                    isSaveInProgress = false;
                    modifiedList.clear();
                }
            }
        });
    }

    /**
     * Clears photos in place and fills it with fresh clones of the snapshot, so later edits cannot
     * change originalPhotos and the list object held by the adapter stays the same.
     */
    private void restorePhotos() {
        photos.clear();
        for (Photo each : originalPhotos) {
            Photo copy = each.clone();
            photos.add(copy);
        }
    }

    /**
     * Serialises the pending entries with Gson for the "modified" form field.
     */
    private String toJson(List<Modified> list) {

        Gson gson = new Gson();
        return gson.toJson(list).toString();
    }

    /**
     * Runs only in the scene modes. It wires the top-right icon, guarded against double clicks, to
     * the share popup, and builds the popup: screen width by screen height minus 45 dp, focusable,
     * with a back label that is hidden again when the popup closes.
     */
    private void initShareView() {
        topRightImage = (ImageView) findViewById(R.id.top_right);
        topRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DoubleClickGuard.isFastDoubleClick()) {
                    showSharePopup();
                }

            }
        });

        popBackText = (TextView) findViewById(R.id.pop_layout_back);

        LayoutInflater inflater = MyApp.inflater;
        View view = inflater.inflate(R.layout.scene_detail_us_share, null);//弹出层

        sharePopup = new PopupWindow(view, MyApp.s_w, MyApp.s_h - DimensionUtil.dpToPx(45), true);

        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popBackText.setVisibility(View.GONE);
            }
        });

        sharePopup.setOutsideTouchable(false);

        // Giving the popup a background drawable lets it close on touches outside it and on back.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());

        sharePopup.setAnimationStyle(R.style.mypop);

        popAllLayout = (LinearLayout) view.findViewById(R.id.pop_all_linear);

        shareWeixinText = (TextView) view.findViewById(R.id.share_weixin);
        shareWeixinCircleText = (TextView) view.findViewById(R.id.share_weixin_fcircle);
        shareQqText = (TextView) view.findViewById(R.id.share_qq);
        shareWeiboText = (TextView) view.findViewById(R.id.share_weibo);
        shareSaveText = (TextView) view.findViewById(R.id.share_save);
        shareEditTimeText = (TextView) view.findViewById(R.id.share_edit_time);
        shareReportText = (TextView) view.findViewById(R.id.share_report);
        shareDelText = (TextView) view.findViewById(R.id.share_del);
        shareCancelText = (TextView) view.findViewById(R.id.share_cancel);
        shareCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });
        // Each share row follows the same steps: close the popup, show loading, download imageUrl
        // to a file through Glide, decode it and save it as "us_temp", then pass it to the target.
        // This row reads the saved file back through getShareBitmap and sends it to a fixed
        // package via shareImageToApp.
        shareWeixinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                LoadingDialogManager.show("", PhotoSlidePagerActivity.this);
                Glide.with(PhotoSlidePagerActivity.this)
                        .load(imageUrl)
                        .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                LoadingDialogManager.dismiss();
                            }

                            @Override
                            public void onResourceReady(final File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> g) {

                                EventLogUploader.putTimestamp(ClickEvents.SHARE_WXSS_IMAGE, System.currentTimeMillis());
                                Log.d("resource===", resource.getAbsolutePath());
                                Bitmap bm = BitmapFactory.decodeFile(resource.getAbsolutePath());
                                ImageUtils.saveBitmapToFile(bm, "us_temp");
                                shareImageToApp(getShareBitmap(), "com.tencent.mm", "微信");
                                LoadingDialogManager.dismiss();
                            }
                        });

            }
        });
        // This row checks whether the save succeeded; if not, a size-limit toast is shown instead
        // of sharing through circleShareHelper.
        shareWeixinCircleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sharePopup.dismiss();
                LoadingDialogManager.show("", PhotoSlidePagerActivity.this);
                Glide.with(PhotoSlidePagerActivity.this)
                        .load(imageUrl)
                        .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                LoadingDialogManager.dismiss();
                            }

                            @Override
                            public void onResourceReady(final File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> g) {

                                EventLogUploader.putTimestamp(ClickEvents.SHARE_WXST_IMAGE, System.currentTimeMillis());
                                Log.d("resource===", resource.getAbsolutePath());
                                Bitmap bm = BitmapFactory.decodeFile(resource.getAbsolutePath());
                                boolean isSaved = ImageUtils.saveBitmapToFile(bm, "us_temp");
                                if (isSaved) {
                                    circleShareHelper.shareImageAsync(imageUrl, true, "true");
                                } else {
                                    Toast.makeText(PhotoSlidePagerActivity.this, "你上传的图片超出上限", Toast.LENGTH_LONG).show();
                                }
                                LoadingDialogManager.dismiss();
                            }
                        });
            }
        });
        // This row shares the saved local file through saveCompositeImage, which hands its path to
        // qqShareHelper.
        shareQqText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sharePopup.dismiss();
                LoadingDialogManager.show("", PhotoSlidePagerActivity.this);
                Glide.with(PhotoSlidePagerActivity.this)
                        .load(imageUrl)
                        .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                LoadingDialogManager.dismiss();
                            }

                            @Override
                            public void onResourceReady(final File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> g) {

                                EventLogUploader.putTimestamp(ClickEvents.SHARE_QQ_IMAGE, System.currentTimeMillis());
                                Log.d("resource===", resource.getAbsolutePath());
                                Bitmap bm = BitmapFactory.decodeFile(resource.getAbsolutePath());
                                ImageUtils.saveBitmapToFile(bm, "us_temp");
                                saveCompositeImage(PhotoSlidePagerActivity.this, "true");
                                LoadingDialogManager.dismiss();

                            }
                        });
            }
        });
        // This row builds a caption containing uploadName and passes it to weiboShareHelper, but
        // only if the temp file was saved.
        shareWeiboText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sharePopup.dismiss();
                LoadingDialogManager.show("", PhotoSlidePagerActivity.this);
                Glide.with(PhotoSlidePagerActivity.this)
                        .load(imageUrl)
                        .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                LoadingDialogManager.dismiss();
                            }

                            @Override
                            public void onResourceReady(final File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> g) {
                                LoadingDialogManager.dismiss();
                                EventLogUploader.putTimestamp(ClickEvents.SHARE_QQ_IMAGE, System.currentTimeMillis());
                                Log.d("resource===", resource.getAbsolutePath());
                                Bitmap bm = BitmapFactory.decodeFile(resource.getAbsolutePath());
                                boolean isSaved = ImageUtils.saveBitmapToFile(bm, "us_temp");
                                if (isSaved) {
                                    String content = "我在Us.上传了[" + uploadName + "]故事的照片" + "-Us.非凡的活动记录者";
                                    weiboShareHelper.shareAfterImageComposed("true", false, content);
                                } else {
                                    Toast.makeText(PhotoSlidePagerActivity.this, "你上传的图片超出上限", Toast.LENGTH_LONG).show();
                                }
                                LoadingDialogManager.dismiss();
                            }
                        });
            }
        });
        ((LinearLayout)view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });

        // When the event is locked, the lock dialog is shown instead. Otherwise only the current
        // photo is marked selected and the time popup opens on it.
        shareEditTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                if (isLocked) {
                    showLockedDialog();
                } else {
                    //编辑时间
                    pageIndex = pager.getCurrentItem();
                    for (Photo photo : photos) {
                        photo.setSelect(-1);
                    }
                    photos.get(pageIndex).setSelect(1);
                    showTimePopup();
                }
            }
        });
        // Reporting and saving need no lock check; deleting below shows the lock dialog when
        // isLocked is set.
        shareReportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                reportPhoto();
            }
        });
        shareSaveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                saveToAlbum();
            }
        });
        shareDelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                if (isLocked) {
                    showLockedDialog();
                } else {

                    deletePhoto();
                }
            }
        });
        shareCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });

    }

    /**
     * 根据包名分享图片
     *
     * @param image   分享的图片
     * @param name    应用包名
     * @param appName 应用名
     */
    public void shareImageToApp(Bitmap image, String name, String appName) {
        try {
            ContentResolver contentResolver = getContentResolver();
            // 插入图片到相册
            String url = MediaStore.Images.Media.insertImage(contentResolver, image, null, null);

            // 分享
            Uri uri = Uri.parse(url);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");

            ComponentName comp = null;
            // 找到目标应用
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.GET_RESOLVED_FILTER);
            for (int i = 0; i < resInfoList.size(); i++) {
                ResolveInfo resInfo = resInfoList.get(i);
                Log.d("name===", resInfo.activityInfo.packageName);
                String packageName = resInfo.activityInfo.packageName;

                if (TextUtils.equals(packageName, name)) {
                    comp = new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                    break;
                }
            }

            if (comp != null) {
                shareIntent.setComponent(comp);
                startActivity(shareIntent);
            } else {
                Toast.makeText(this, "请先安装" + appName, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Toast.makeText(this, "分享图片到" + appName + "失败", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * This reads the us_temp.jpg file written just before sharing, the same us/us_temp.jpg under
     * external storage that saveCompositeImage uses.
     */
    public Bitmap getShareBitmap() {
        return BitmapFactory.decodeFile(EXTERNAL_STORAGE_PATH + "/us/us_temp.jpg");
    }

    /**
     * Only the string "true" leads to sharing the us/us_temp.jpg file; any other value shows a
     * failure toast.
     */
    private void saveCompositeImage(Activity context, String newFile) {
        if (newFile.equals("true")) {
            String url = EXTERNAL_STORAGE_PATH + "/us/us_temp.jpg";
            qqShareHelper.shareLocalImageToQQ(false, url);
        } else {
            Toast.makeText(context, "合成图片失败，请重试...", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Finds the page view tagged with the current item, or the first child if none matches, and
     * walks from its scroll view down to the first ImageView. If any level is missing, the
     * activity finishes. When the image's drawable is a BitmapDrawable, a toast is shown instead
     * of the popup.
     */
    private void showSharePopup() {
        int currentIndex = pager.getCurrentItem();
        int nextIndex = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            String tag = pager.getChildAt(i).getTag().toString();
            if (String.valueOf(currentIndex).equals(tag)) {
                nextIndex = i;
                break;
            }
        }
        if (pager == null) {
            finish();
            return;
        } else if (pager.getChildAt(nextIndex) == null) {
            finish();
            return;
        } else if (((RelativeLayout) ((LinearLayout) ((MyScrollView) pager.getChildAt(nextIndex)).getChildAt(0)).getChildAt(0)).getChildAt(0) == null) {
            finish();
            return;
        }

        currentImageView = (ImageView) ((RelativeLayout) ((LinearLayout) ((MyScrollView) pager.getChildAt(nextIndex)).getChildAt(0)).getChildAt(0)).getChildAt(0);

        if (currentImageView.getDrawable() instanceof BitmapDrawable) {
            ToastUtils.showShortToast("图片读取中...", PhotoSlidePagerActivity.this);
        } else {
            // The time and delete rows appear for the creator, for the photo's uploader, or when
            // isOwner is set; the time row only in edit mode. The report row is hidden when the
            // current user uploaded the photo.
            if ((StringUtil.isNotEmpty(creatorId) && creatorId.equals(MyApp.getResultUser().getUid())) || currentUserId.equals(MyApp.getResultUser().getUid()) || isOwner) {
                shareEditTimeText.setVisibility(View.VISIBLE);
                shareDelText.setVisibility(View.VISIBLE);
                if (fromType != FROM_EDIT) {
                    shareEditTimeText.setVisibility(View.GONE);
                }
            } else {
                shareEditTimeText.setVisibility(View.GONE);
                shareDelText.setVisibility(View.GONE);
            }

            if (MyApp.getResultUser().getUid().equals(currentUserId)) {
                shareReportText.setVisibility(View.GONE);
            } else {
                shareReportText.setVisibility(View.VISIBLE);
            }

            popBackText.setVisibility(View.VISIBLE);
            popAllLayout.setBackgroundColor(0xFFEAEAEA);
            sharePopup.showAsDropDown(topRightImage);
        }
    }

    private void saveToAlbum() {
        // Logs an event string made of the action name, 0 for edit mode or 1 otherwise, the event
        // id and the picture id, joined by "@".
        if (StringUtil.isNotEmpty(eventId) && StringUtil.isNotEmpty(pictureId)) {//日志
            StringBuilder builder = new StringBuilder();
            builder.append("event_image_saved_to_album@");
            if (fromType == FROM_EDIT) {
                builder.append("0@");
            } else {
                builder.append("1@");
            }
            builder.append(eventId + "@").append("" + pictureId);

            EventLogUploader.putCurrentTime(builder.toString());
        }
        int currentIndex = pager.getCurrentItem();
        int nextIndex = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            String tag = pager.getChildAt(i).getTag().toString();
            Logger.debug("pager.getChildAt(i).getTag().toString();-----" + i);
            if (String.valueOf(currentIndex).equals(tag)) {
                nextIndex = i;
                break;
            }
        }
        // The page view is found the same way as in showSharePopup, but the image is looked up by
        // its id. The capture and save run on the app's executor under a file name taken from the
        // current time in milliseconds. Below API 18, a media-mounted broadcast is sent so the
        // gallery picks up the new file.
        currentImageView = (ImageView) pager.getChildAt(nextIndex).findViewById(R.id.pic);
        if (currentImageView != null) {
            MyApp.getExecutorService().submit(new Runnable() {
                @Override
                public void run() {
                    DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
                        @Override
                        public void execute() {
                            String name = System.currentTimeMillis() + "";
                            ImageUtils.saveBitmap(BitmapUtil.captureView(currentImageView, true), name);
                            if (Build.VERSION.SDK_INT < 18) {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                            }
                            ToastUtils.showShortToast("保存成功", PhotoSlidePagerActivity.this);
                        }
                    }, 0);
                }
            });

        }
    }

    /**
     * Requires moment, event and picture ids, and shows a toast naming the first one missing. Only
     * the second dialog button, position 1, sends the delete request.
     */
    private void deletePhoto() {
        if (TextUtils.isEmpty(momentId)) {
            ToastUtils.showShortToast("id_moment为空", this);
        } else if (TextUtils.isEmpty(eventId)) {
            ToastUtils.showShortToast("id_event为空", this);
        } else if (TextUtils.isEmpty(pictureId)) {
            ToastUtils.showShortToast("id_check为空", this);
        } else {
            new AlertView("",
                    "确定要删除这张照片吗？", "", new String[]
                    {"取消", "确定"}, null, this, AlertView.Style.Alert,
                    new OnItemClickListener() {

                        @Override
                        public void onItemClick(Object o, int position) {
                            switch (position) {
                                case 1://确定
                                    LoadingDialogManager.show("", PhotoSlidePagerActivity.this);
                                    actionPresenter.deletePictureWithType(MyApp.getResultUser().getUid(), momentId, eventId, pictureId, "0", new SceneCallback() {

                                        // This callback only closes the loading dialog and marks
                                        // the event locked.
                                        @Override
                                        public void onMessage(Object message) {
                                            LoadingDialogManager.dismiss();
                                            isLocked = true;
                                        }

                                        @Override
                                        public void onSuccess(Object message) {
                                            BaseResult<DelImage> result = (BaseResult<DelImage>) message;
                                            if (result.getC() == HttpCode.FORBIDDEN) {
                                                isLocked = true;
                                                Intent intent = getIntent();
                                                intent.putExtra("key_edit_is_lock", isLocked);
                                                setResult(11, intent);
                                                finish();

                                            } else if (result.getC() != 200) {
                                                LoadingDialogManager.dismiss();
                                                ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
                                            } else {
                                                // On success the updated group is stored and
                                                // broadcast, the id is appended to deletedIds, and
                                                // the picture is removed from the cached moment
                                                // JSON. If that leaves no pictures, the cache entry
                                                // is marked with del_status 1 and emptied.
                                                GroupListManager.updateGroupMsgFields(result.getResult().getGroup());
                                                Intent intent = new Intent();
                                                intent.putExtra(GroupDetailActivity.EXTRA_EVENT_UPLOAD_PICTURE_GROUPS, (Serializable) result.getResult().getGroup());
                                                intent.setAction(GroupDetailActivity.ACTION_EVENT_UPLOAD_PICTURE);
                                                sendBroadcast(intent);
                                                deletedIds.append(pictureId + ",");
                                                LoadingDialogManager.dismiss();
                                                ToastUtils.showShortToast("删除成功", PhotoSlidePagerActivity.this);
                                                if (dbHelper == null) {
                                                    dbHelper = XUtilDbHelper.getInstance(MyApp.context);
                                                }

                                                //删除本地数据库数据
                                                DynamicCacheManager cacheManager = DynamicCacheManager.getInstance(MyApp.context);
                                                DynamicCacheBean cacheBean = cacheManager.findByMomentId(momentId);
                                                MyApp.Instance().acMain.refreshData();
                                                if (cacheBean != null) {
                                                    Gson gson = new Gson();
                                                    CommentListData commentListData = gson.fromJson(cacheBean.getDynamic(), CommentListData.class);
                                                    List<CommentListData.PictureEntity> pictures = commentListData.getPicture();
                                                    for (int i = 0; i < pictures.size(); i++) {
                                                        if (pictureId.equals(pictures.get(i).getPicture_id())) {
                                                            pictures.remove(i);
                                                            if (pictures.size() == 0) {
                                                                cacheBean.setDel_status(1);
                                                                cacheBean.setDynamic("");
                                                                cacheManager.updateDynamic(cacheBean);
                                                            } else {
                                                                cacheBean.setDynamic(gson.toJson(commentListData));
                                                                cacheManager.updateDynamic(cacheBean);
                                                            }
                                                            break;
                                                        }
                                                    }

                                                }
                                                dataChanged = false;
                                                modificationsPending = false;
                                                updateMomentStatus();
                                                // The deleted photo is removed from the shared list
                                                // and the current index clamped to the list. With 3
                                                // photos and currentIndex 2, deleting index 2 leaves
                                                // size 2, so currentIndex becomes 1. When no photos
                                                // are left, lastPictureId becomes "-1" and
                                                // handleBack returns the result.
                                                for (int i = 0; i < photos.size(); i++) {
                                                    if (photos.get(i).getSole_id().equals(pictureId)) {
                                                        photos.remove(i);
                                                        pagerAdapter.notifyDataSetChanged();
                                                        if (photos.size() != 0) {
                                                            boolean isLast = (selectedIndex >= photos.size()) ? true : false;
                                                            if (isLast) {
                                                                selectedIndex--;
                                                            } else {
                                                                selectedIndex++;
                                                            }
                                                            LogUtil2.logLong(TAG, "现在的位置：" + currentIndex);
                                                            if (currentIndex == photos.size()) {
                                                                currentIndex = photos.size() - 1;
                                                            }
                                                            pager.setCurrentItem(currentIndex);

                                                            updatePosition(currentIndex);
                                                            updateStoryDisplay();
                                                        } else {
                                                            lastPictureId = "-1";
                                                            handleBack();
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Request request, Exception exception) {
                                            LoadingDialogManager.dismiss();
                                            ToastUtils.showShortResToast(R.string.network_no_good, PhotoSlidePagerActivity.this);
                                        }
                                    });
                                    break;
                            }
                        }
                    }
            ).show();
        }
    }

    /**
     * Requires the same three ids as deletePhoto. It sends them through
     * actionPresenter.removeMomentPicture and shows a toast only on success; errors are silent.
     */
    private void reportPhoto() {
        if (TextUtils.isEmpty(momentId)) {
            ToastUtils.showShortToast("id_moment为空", this);
        } else if (TextUtils.isEmpty(eventId)) {
            ToastUtils.showShortToast("id_event为空", this);
        } else if (TextUtils.isEmpty(pictureId)) {
            ToastUtils.showShortToast("id_check为空", this);
        } else {
            actionPresenter.removeMomentPicture(MyApp.getResultUser().getUid(), momentId, eventId, pictureId, new SceneCallback() {
                @Override
                public void onMessage(Object message) {
                }

                @Override
                public void onSuccess(Object message) {
                    ToastUtils.showShortToast("举报成功", PhotoSlidePagerActivity.this);
                }

                @Override
                public void onError(Request request, Exception exception) {
                }

            });
        }
    }

    /**
     * The event creator is offered an unlock that calls unlockEvent. Anyone else sees a message
     * with creatorName and a single button.
     */
    public void showLockedDialog() {
        if (creatorId.equals(MyApp.getResultUser().getUid())) {
            new AlertView("", "该故事已被您锁定，解锁后可以执行此操作，是否解锁？",
                    "",
                    new String[]{"取消", "确定"},
                    null, this, AlertView.Style.Alert, new OnItemClickListener() {

                @Override
                public void onItemClick(Object o, int position) {
                    switch (position) {
                        case 1:
                            //调用解锁接口
                            unlockEvent();
                            break;
                    }

                }
            }).show();
        } else {
            new AlertView("", "该故事已被锁定，如有需要请联系故事创建者:" + creatorName,
                    "",
                    new String[]{"确定"},
                    null, this, AlertView.Style.Alert, null).show();
        }
    }

    /**
     * Double clicks are ignored. The loading dialog opens in onBefore and closes in onAfter or
     * onError, and isLocked is cleared only when the answer code is 200.
     */
    private void unlockEvent() {
        if (DoubleClickGuard.isFastDoubleClick()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("event_id", eventId);
        OkHttpClientManager.postAsyn(this, ApiUrls.getUnlockEventUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<SceneListBean>>() {
            @Override
            public void onResponse(BaseResult<SceneListBean> response) {
                handleResult(response);
            }

            @Override
            public void onBefore(Request request) {
                LoadingDialogManager.show("", PhotoSlidePagerActivity.this);
            }

            @Override
            public void onAfter() {
                LoadingDialogManager.dismiss();
            }

            @Override
            public void onError(Request request, Exception e) {
                LoadingDialogManager.dismiss();
            }

            public void handleResult(BaseResult<SceneListBean> result) {
                if (result.getC() == 200) {
                    isLocked = false;
                }
            }
        });

    }

    /**
     * These values go into the type field of each uploaded entry: "0" for a changed time, "1" for
     * a deleted picture.
     */
    @ModifyType
    public static final String MODIFY_TYPE_UPDATE = "0";
    @ModifyType
    public static final String MODIFY_TYPE_DELETE = "1";

    /**
     * 更新当前位置及对应照片的信息
     */
    private void updatePosition(int position) {
        if (currentIndex != position)
            currentIndex = position;
        if (photos.size() == 1) {
            photoCounter.setVisibility(View.INVISIBLE);
        } else {
            photoCounter.setCount(currentIndex + 1 + "", photos.size() + "");
        }
        pictureId = photos.get(currentIndex).getSole_id();
        momentId = photos.get(currentIndex).getMoment_id();
        imageUrl = photos.get(currentIndex).getUrlPath();
        currentUserId = photos.get(currentIndex).getUser_id();
    }

    /**
     * Opened from the comment page, this screen just finishes with the exit animation. Otherwise
     * the close receiver is registered first, so a delete broadcast from the comment page can
     * close this screen. CommentActivity is started for a result, and 500 ms later the pages are
     * scrolled to the top and the overlay is shown again.
     */
    public void openComment() {
        if (fromType == FROM_COMMENT_DETAIL) {
            finish();
            overridePendingTransition(0, R.anim.anima_pic_detail_to_pinglun_out);
        } else {
            registerCloseReceiver();
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("CommentActivity_MOMENT_ID", momentId);
            intent.putExtra("CommentActivity_EVENT_ID", eventId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LogUtil2.logLong(TAG, "评论详情页：id_event，" + eventId + ",id_moment:" + momentId);
            intent.putExtra(EXTRA_TYPE_FROM, FROM_COMMENT_DETAIL);

            startActivityForResult(intent, REQUEST_COMMENT_DETAIL);
            overridePendingTransition(R.anim.anima_pic_detail_to_pinglun_in, R.anim.anima_pic_detail_to_pinglun);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < pager.getChildCount(); i++) {
                        pager.getChildAt(i).scrollTo(0, 0);
                    }
                    showView();
                }
            }, 500);

        }

    }

    /**
     * Type "0" sends a like and any other value an unlike. On code 200 the cached like state is
     * updated and the matching moment's count is parsed from text and changed by one, so "5"
     * becomes "6" for a like. The like views are then redrawn.
     */
    public void praise(final String type) {
        if (TextUtils.isEmpty(type)) {
            ToastUtils.showShortToast("praiseType为空", this);
        } else if (TextUtils.isEmpty(momentId)) {
            ToastUtils.showShortToast("id_moment为空", this);
        } else if (TextUtils.isEmpty(eventId)) {
            ToastUtils.showShortToast("id_event为空", this);
        } else {
            commentRequest = new CommentRequester();
            Map<String, String> params = new HashMap<>();
            params.put("device_id", ApiUrls.getImei());
            params.put("platform", "0");
            params.put("distributor", "app_store");
            params.put("type", type);//0为点赞，其他为取消赞
            params.put("version", "9");//版本号
            params.put("version_api", "100");
            params.put("session_key", MyApp.getResultUser().getSession_key());
            params.put("login_uid", MyApp.getResultUser().getUid());
            params.put("moment_id", momentId);//动态ID
            params.put("event_id", eventId);//事件ID
            commentRequest.request(params, type.equals("0") ? CommentRequester.TYPE_LIKE : CommentRequester.TYPE_UNLIKE, new CommentRequester.TypeCallback<BaseResult<String>>() {
                @Override
                public void onResult(BaseResult result, int resultType) {
                    Log.d("uploadrequest===", result.getC() + "");
                    if (result.getC() == 200) {
                        boolean isMyUp = type.equals("0") ? true : false;
                        cacheManager.updateLikeState(cacheManager.findByMomentId(momentId), isMyUp, MyApp.getResultUser().getUid());
                        for (int i = 0; i < moments.size(); i++) {
                            if (moments.get(i).getMi().equals(momentId)) {
                                Log.d("uploadrequest===", moments.get(i).getPc());
                                if (isMyUp) {
                                    moments.get(i).setPs(1);
                                    moments.get(i).setPc(Integer.parseInt(moments.get(i).getPc()) + 1 + "");
                                } else {
                                    moments.get(i).setPs(0);
                                    moments.get(i).setPc(Integer.parseInt(moments.get(i).getPc()) - 1 + "");
                                }
                                updateMomentStatus();
                                break;
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Fades out the bottom bar and the top-right icon, and the counter when there is at least one
     * photo. It only acts while viewsVisible is true.
     */
    public void hideView() {
        LogUtil2.logLong(TAG, "hideView");
        if (viewsVisible) {
            hideWithAnimation(bottomLayout);
            hideWithAnimation(topRightImage);
            if (photos != null && photos.size() >= 1) {
                hideWithAnimation(photoCounter);
            }
        }
    }

    /**
     * One 200 ms fade is created lazily and shared by every call. Its end handler makes all three
     * overlay views invisible together, and does so only if the bottom bar is not already
     * invisible.
     */
    private void hideWithAnimation(View view) {

        viewsVisible = false;
        if (fadeOutAnimation == null) {
            fadeOutAnimation = new AlphaAnimation(1.0f, 0);
            fadeOutAnimation.setDuration(200);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (bottomLayout.getVisibility() != View.INVISIBLE) {
                        bottomLayout.setVisibility(View.INVISIBLE);
                        topRightImage.setVisibility(View.INVISIBLE);
                        photoCounter.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        view.startAnimation(fadeOutAnimation);
    }


    /**
     * Works only when the bottom bar is not visible. The counter returns only for more than one
     * photo, matching updatePosition, which hides it for a single photo.
     */
    public void showView() {
        LogUtil2.logLong(TAG, "showView");
        if (bottomLayout.getVisibility() != View.VISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (topRightImage != null)
                topRightImage.setVisibility(View.VISIBLE);
            if (photos != null && photos.size() > 1)
                photoCounter.setVisibility(View.VISIBLE);
            viewsVisible = true;
        }
    }

    /**
     * 显示当前照片的故事内容
     */
    private void updateStoryDisplay() {

        if (StringUtil.isNotEmpty(photos.get(currentIndex).getStory())) {
            bottomContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtil.dpToPx(35)));
            bottomContent.setText(EmojiSpanner.addEmojiSpansWithSize(PhotoSlidePagerActivity.this, new SpannableString(photos.get(currentIndex).getStory()), DimensionUtil.dpToPx(10), DimensionUtil.dpToPx(10)));

        } else {
            bottomContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtil.dpToPx(0)));
            bottomContent.setText("");
        }
    }

    @SuppressLint("InflateParams")
    public void showMemberInfo(final String userId) {

        if (memberInfoPopup == null) {
            View view = MyApp.inflater.inflate(R.layout.activity_scene_list_member_info, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    memberInfoPopup.dismiss();
                }
            });
            memberInfoPopup = new PopupWindow(view, MyApp.s_w, MyApp.s_h);
            memberInfoLayout = (LinearLayout) view.findViewById(R.id.showinfo);
            memberHeader = (ImageView) view.findViewById(R.id.membearheader);
            memberName = (TextView) view.findViewById(R.id.membearname);
            memberText = (TextView) view.findViewById(R.id.membeartext);
            view.findViewById(R.id.noclick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        memberInfoLayout.setBackgroundColor(0X99000000);
        memberName.setBackgroundColor(getResources().getColor(R.color.black));
        memberText.setBackgroundColor(getResources().getColor(R.color.black));
        memberInfoPopup.showAtLocation(topRightImage.getRootView(), Gravity.TOP, 0, 0);
        if (userId.equals(MyApp.getResultUser().getUid())) {
            Glide.with(PhotoSlidePagerActivity.this).load(CutImagePath.get400ImagePath(MyApp.getResultUser().getAvatar()))
                    .placeholder(R.mipmap.defalt_header).into(memberHeader);
            memberName.setText(EmojiSpanner.addEmojiSpansWithSize(this, new SpannableString(MyApp.getResultUser().getNickname() +
                    "，" + (MyApp.getResultUser().getGender().equals("1") ? "男" : "女")), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
            memberText.setText("");
        } else {
            memberHeader.setImageResource(R.mipmap.defalt_headerpng);
            loadMemberProfile(userId);
        }
    }

    /**
     * A request error shows a toast and closes the popup. A code other than 200, or a null result,
     * only shows a toast and leaves the popup open. The event content line is filled only when the
     * returned event has non-empty content.
     */
    public void loadMemberProfile(String userId) {

        Map<String, String> params = new HashMap<>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("session_key", MyApp.getResultUser().getSession_key());
        params.put("uid", userId);
        params.put("device_id", ApiUrls.getImei());
        params.put("platform", "1");
        OkHttpClientManager.postAsyn(this, ApiUrls.getProfileUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<GetUserProfileResult>>() {
            @Override
            public void onResponse(BaseResult<GetUserProfileResult> response) {
                handleResult(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
                memberInfoPopup.dismiss();
            }

            public void handleResult(BaseResult<GetUserProfileResult> result) {
                if (result.getC() != 200 || result.getResult() == null) {
                    ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
                    return;
                }
                Glide.with(PhotoSlidePagerActivity.this).load(CutImagePath.get400ImagePath(result.getResult().getUser().getAvatar()))
                        .placeholder(R.mipmap.defalt_header).into(memberHeader);
                memberName.setText(EmojiSpanner.addEmojiSpansWithSize(PhotoSlidePagerActivity.this, new SpannableString(result.getResult().getUser().getNickname() +
                        "，" + (result.getResult().getUser().getGender().equals("1") ? "男" : "女")), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
                memberText.setText("");
                if (result.getResult().getEvent() != null && !TextUtils.isEmpty(result.getResult().getEvent().getContent())) {
                    memberText.setText(EmojiSpanner.addEmojiSpansWithSize(PhotoSlidePagerActivity.this, new SpannableString(result.getResult().getEvent().getContent()), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
                }
            }

        });
    }

    /**
     * 关闭当前页面
     */
    private void closeFromBroadcast() {
        // setResult(0) is the framework's RESULT_CANCELED. The marker extra is written to
        // originalIntent, which was taken from getIntent() at creation.
        Intent intent = getIntent();
        originalIntent.putExtra(EXTRA_COMMENT_DELETE_IMAGES, EXTRA_COMMENT_DELETE_IMAGES);
        setResult(0, intent);
        finish();
    }

    /**
     * 注册广播接收者
     */
    private void registerCloseReceiver() {
        // Registers at most once per instance. onDestroySafe unregisters it when it exists.
        if (closeReceiver == null) {
            closeReceiver = new CloseThisBroadCast();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_DELETE_IMAGES_FINISH);
            registerReceiver(closeReceiver, intentFilter);
        }

    }

    /**
     * 关闭当前页面的广播接受者
     */
    public class CloseThisBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeFromBroadcast();
        }
    }

    /**
     * Empty marker annotation placed on the modification type constants and on the type parameter
     * of addModified; it has no members and does not check values.
     */
    public @interface ModifyType {
    }

    /**
     * Empty marker annotation on finishWithResult's code parameter; callers pass 100 or -1, and
     * nothing checks the value.
     */
    private @interface ResultCode {
    }
}
