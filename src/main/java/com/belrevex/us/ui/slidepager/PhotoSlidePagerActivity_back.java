/*
 * Full-screen pager activity that shows a list of Photo items and lets the user edit a story or a
 * photo's take time, and share, save, report, delete, like or comment on the photo in view, then
 * returns results to the screen that launched it. onCreateSafe reads the intent: either
 * ScenePictrue records, turned into Photo objects with per-photo edit rights by createPhoto, or
 * parcelable photo lists. sourceType then picks the start page, which controls are active and what
 * handleBack returns. photoList is the working list shared by the adapter, the counter, the time
 * popup and every index lookup, and updatePageState keeps selectedIndex and the current ids in
 * step with the visible page. Time edits come back through the time popup callbacks, are collected
 * as Modified records and posted by submitModified, while originalPhotos holds clones that
 * restoreSnapshot uses to undo.
 */
package com.belrevex.us.ui.slidepager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.belrevex.mydailog.AlertView;
import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.api.account.EventApi;
import com.belrevex.us.api.account.MessageDispatcher;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.config.HttpCode;
import com.belrevex.us.core.logcache.EventLogUploader;
import com.belrevex.us.dao.GroupListManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.Member;
import com.belrevex.us.model.Modified;
import com.belrevex.us.model.Moment;
import com.belrevex.us.model.SceneListBean;
import com.belrevex.us.model.ScenePictrue;
import com.belrevex.us.model.group.GroupResult;
import com.belrevex.us.model.photoslide.DelImage;
import com.belrevex.us.model.setting.GetUserProfileResult;
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.ui.comment_details.CommentActivity;
import com.belrevex.us.ui.comment_details.CommentRequester;
import com.belrevex.us.ui.group.GroupDetailActivity;
import com.belrevex.us.ui.main.scenelist.FlipAnimations;
import com.belrevex.us.ui.photo.PhotoEditerActivity;
import com.belrevex.us.upload.utils.ImageUtils;
import com.belrevex.us.upload.utils.QqShareHelper;
import com.belrevex.us.upload.utils.ShareHelper;
import com.belrevex.us.upload.utils.WeChatShare;
import com.belrevex.us.util.BitmapUtil;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.PhoneInfoUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.log.DebugLog;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.us.widget.scenelist.CutImageUrls;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import my_widget.MyViewPager;
import my_widget.SlidePhotoCounter;

/**
 * Registered as the time popup's list listener in showTimePopup and attached to MessageDispatcher
 * in onCreateSafe; the overridden callbacks below (onTap, onLongPress, imageChangeEvent,
 * editeImageNull, alterFinish, delete, onMessage) are how the pages and the popup report back to
 * this activity.
 */
public class PhotoSlidePagerActivity_back extends BaseFragmentActivity implements TimePopupWindow.PhotoSortImageList,
        MessageDispatcher.MessageListener,
        SlidePageFragment.PhotoEventListener {
    /**
     * Used both as the log tag and as the page name passed to MobclickAgent in onResumeSafe and
     * onPauseSafe.
     */
    public static final String TAG = "PhotoSlidePagerActivity";
    /**
     * Sentinel for "no start page": EXTRA_POSITION also defaults to -1, and refreshStory only
     * moves the pager when position differs from it.
     */
    private static final int DEFAULT_INDEX = -1;

    // 请求码
    public static final int REQUEST_EDIT_PHOTOS = 4387;
    /**
     * The request codes also serve as sourceType values read from EXTRA_TYPE_FROM, so they decide
     * which branch onCreateSafe, onPageSelected and handleBack take; REQUEST_COMMENT is only the
     * request code for CommentActivity.
     */
    public static final int REQUEST_MOMENT_EDIT = 4388;
    public static final int REQUEST_SCENE_DETAIL = 4389;
    public static final int REQUEST_COMMENT = 4134;

    /**
     * Default for both sourceType and statusType when the extra is missing; a sourceType of
     * TYPE_NONE means a local photo list, the only mode in which saveStory writes the story back
     * and bottomCover is shown.
     */
    public static final int TYPE_NONE = -1;
    /**
     * Action that registerCloseReceiver listens for; receiving it makes CloseThisBroadCast finish
     * this screen with the delete result.
     */
    public static final String DELETE_IMAGES_FINISH_ACTION = "DETELE_IMAGES_FINISH_THIS";
    public static final String EXTRA_TITLE = "slidepageractivity.extra.title";
    public static final String EXTRA_PICTURES = "slidepageractivity.extra.pictures";
    public static final String EXTRA_INDICATOR_TYPE = "slidepageractivity.extra.indicator.type";
    public static final String EXTRA_COMMENT_DELETE_IMAGES = "key_COMMENT_DETELE_IMAGES";

    /**
     * When EXTRA_OL_PHOTO_LIST is present, EXTRA_MEMBERS and EXTRA_MOMENTS must also be non-empty,
     * otherwise onCreateSafe shows a toast and finishes.
     */
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_STATUS_TYPE = "status_type";
    public static final String EXTRA_OL_PHOTO_LIST = "ol_photo_list";
    public static final String EXTRA_TYPE_FROM = "type_from";
    public static final String EXTRA_SCENE_PHOTO_TYPE = "SCENE_PHOTO_TYPE";
    public static final String EXTRA_MEMBERS = "members_data";
    public static final String EXTRA_MOMENTS = "moments_data";

    /**
     * A statusType of TYPE_ALTERNATE marks the photo wall: the start page becomes ownPhotoIndex,
     * and delayHandler opens the time popup after each resume.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ALTERNATE = 1;
    /**
     * Evaluated once when the class loads; saveTempImage builds the temp share path from it.
     */
    private static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();


    public static String ACTION_DELETE = "DETAIL_DELETE";
    public static String ACTION_DELETE_TRUE = "DETAIL_DELETE_TRUE";
    public static String ACTION_DELETE_FALSE = "DETAIL_DELETE_FALSE";

    /**
     * Extra keys read back from CommentActivity's result in onActivityResultSafe; for
     * ACTION_COMMENT_IS_ZAN a value of -1 means the like state did not change.
     */
    public static String ACTION_COMMENT_CHANGE_NUM = "com.belrevex.us.comm_change_num";
    public static String ACTION_COMMENT_IS_ZAN = "com.belrevex.us.comm_is_myzan";
    public static String ACTION_COMMENT_DETAIL_NUM = "com.belrevex.us.comm_detail_num";
    public static String ACTION_ZAN_DETAIL_NUM = "com.belrevex.us.zan_detail_num";
    public static String ACTION_COMMENT_CLICK_PIC_ID = "com.belrevex.us.comm_detail_click_pic_id";

    /**
     * Null until registerCloseReceiver runs, which is also the check onDestroySafe uses to decide
     * whether to unregister.
     */
    CloseThisBroadCast closeReceiver;

    /**
     * Read from EXTRA_TYPE_FROM; see the request codes above for the values it takes.
     */
    private int sourceType = TYPE_NONE;
    private String currentUserId;

    private int position; // 启动activity时首个显示的照片位置
    /**
     * Index into photoList of the page in view, set by updatePageState; it becomes -1 when
     * imageChangeEvent cannot find the requested photo, and saveStory and onPageSelected skip
     * their work while it is -1.
     */
    private int selectedIndex;
    /**
     * Index that showTimePopup works on; every caller sets it (from position or
     * viewPager.getCurrentItem) before opening the popup.
     */
    private int currentIndex = 0;
    private TextView editHint;
    private EditText storyEdit;
    /**
     * Read from EXTRA_STATUS_TYPE; only TYPE_ALTERNATE changes behaviour.
     */
    private int statusType = TYPE_NONE;
    private TimePopupWindow timePopup;
    /**
     * Full list built at start-up; photoList is a shallow clone of it, so both hold the same Photo
     * objects.
     */
    List<Photo> allPhotos = new ArrayList<Photo>();
    /**
     * Deep-cloned snapshot (Photo.clone) used by restoreSnapshot to undo edits; it is filled at
     * start only for REQUEST_EDIT_PHOTOS and appended to after a successful save.
     */
    private List<Photo> originalPhotos = new ArrayList<Photo>();
    /**
     * Working list bound to slideAdapter; the counter, time label, member binding and all id
     * lookups index into this list.
     */
    private List<Photo> photoList = new ArrayList<Photo>();
    /**
     * Passed with photoList to the time popup through setDataLsit.
     */
    List<Photo> scenePhotos = new ArrayList<Photo>();
    /**
     * members are matched by user id (getU) and moments by moment id (getMi) in
     * bindMemberAndMoment; both stay null for local photo lists.
     */
    List<Member> members = null;
    List<Moment> moments = null;

    @ViewInject(viewId = R.id.frameLayout_RootView)
    private FrameLayout rootLayout;
    @ViewInject(viewId = R.id.tv_time)
    private TextView timeText;
    @ViewInject(viewId = R.id.ll_bottom_cover)
    private LinearLayout bottomCover;
    @ViewInject(viewId = R.id.toprightlinear)
    private LinearLayout topRightLayout;
    private SlidePhotoCounter photoCounter;

    private String uploadName;
    /**
     * momentId, currentPhotoId, currentImageUrl and currentUserId mirror the photo at
     * selectedIndex; updatePageState refreshes them and delete, report, praise, share and save
     * read them.
     */
    private String momentId;
    private String eventId;
    private String creatorName;
    private String currentPhotoId;
    /**
     * Creator id from the intent; compared with the logged-in user to grant edit rights over all
     * photos and to choose the unlock prompt in showLockedDialog.
     */
    private String editorId;
    /**
     * Set true when the server answers FORBIDDEN or a delete fails, and false after a successful
     * unlockEvent; while true, editing time and deleting open showLockedDialog instead.
     */
    private boolean isLocked;
    // ==========分享window====================
    private TextView shareWeixinCircle;
    private TextView shareWeibo;
    private TextView shareQq;
    private TextView shareEditTime;
    private TextView shareSave;
    private TextView shareReport;
    private TextView shareDelete;
    private TextView shareCancel;
    private WeChatShare uploadHelper;
    private QqShareHelper imageComposer;
    private ShareHelper shareHelper;
    /**
     * URL of the photo in view; each share handler downloads it with Glide before passing it on.
     */
    private String currentImageUrl;

    /**
     * Built in onCreateSafe from the handler returned by MessageDispatcher.attachListener; delete
     * and report go through it, and onDestroySafe calls clearContext on it.
     */
    private EventApi photoRequester;
    private MessageDispatcher requestHelper;
    private Handler requestHandler;
    private CommentRequester commentRequester;

    private PopupWindow memberPopup;
    private LinearLayout memberInfoLayout;
    private ImageView memberAvatar;
    private TextView memberName;
    private TextView memberGender;
    private TextView memberText;

    private List<ScenePictrue> olPhotos;
    /**
     * 如果为照片墙，那么选择第一张有权限的照片进行编辑，要找到正确的位置
     */
    private int ownPhotoIndex = -1;

    /**
     * Holds the bottom info views (avatar, name, date, story, like and comment);
     * ViewHelper.injectFromActivity fills its annotated fields from the activity layout.
     */
    private SceneItemHolder sceneHolder;

    private MyViewPager viewPager = null;
    private SlidePagerAdapter slideAdapter = null;
    private Intent launchIntent;
    /**
     * Created on the main thread during construction, so its messages run there; onResumeSafe
     * posts message 0 after 400 ms, and on the photo wall that opens the time popup.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (statusType == TYPE_ALTERNATE && statusType != TYPE_NONE) {
                        // Uses position, the start page, rather than the pager's current item.
                        currentIndex = position;
                        // takeTimeSyncForCreateTime is called when getTakeTimei is null, before
                        // updateTimeLabel and showTimePopup read the take time.
                        if (photoList.get(currentIndex).getTakeTimei() == null) {
                            photoList.get(currentIndex).takeTimeSyncForCreateTime();
                        }
                        updateTimeLabel(currentIndex);
                        showTimePopup();
                    }
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Set to "-1" when the last photo is deleted and returned as "pidnow" in the
     * REQUEST_MOMENT_EDIT result.
     */
    private String deletedIds = "";
    /**
     * Set by editeImageNull when the popup reports an empty list; after a successful submit it
     * makes submitModified finish, and the discard path of alterFinish clears it.
     */
    private boolean isEditEmpty = false;

    /**
     * The share helpers get savedInstanceState before super.onCreateSafe, and the fullscreen flag
     * is set before setContentView. Setup then runs in this order: view injection, intent parsing,
     * choice of photoList and start position, adapter binding, the listeners and finally the time
     * popup.
     */
    @Override
    protected void onCreateSafe(@Nullable Bundle savedInstanceState) {
        shareHelper = ShareHelper.getInstance(this);
        launchIntent = getIntent();
        shareHelper.init(savedInstanceState, launchIntent);

        imageComposer = QqShareHelper.getInstance(this);
        imageComposer.initTencent(savedInstanceState);

        uploadHelper = WeChatShare.getInstance(this);
        uploadHelper.init(savedInstanceState);
        // Fullscreen has to be set before setContentView so the layout is measured without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏

        super.onCreateSafe(savedInstanceState);
        // deletedIdBuffer starts with a comma and each deletion appends "id,", so deleting ids 5
        // and then 9 leaves ",5,9,", the string returned as DEL_IMAGE_IDS or piddel.
        deletedIdBuffer.append(",");
        setContentView(R.layout.activity_slide_pager);
        // Fills the @ViewInject fields (rootLayout, timeText, bottomCover, topRightLayout), so it
        // must follow setContentView and come before any of them is used.
        ViewHelper.inject(this);
        sceneHolder = new SceneItemHolder();
        ViewHelper.injectFromActivity(this, sceneHolder);
        // hasAlterations and alterSaved are static and outlive an instance, so each new screen
        // resets them here.
        modifiedList = new ArrayList<Modified>();
        hasAlterations = false;
        alterSaved = false;
        hasChanged = false;
        viewPager = (MyViewPager) findViewById(R.id.pager);
        slideAdapter = new SlidePagerAdapter(getSupportFragmentManager());
        storyEdit = (EditText) findViewById(R.id.edit_story);
        editHint = (TextView) findViewById(R.id.activity_edit_txt);
        editHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.focusAndShowKeyboard(storyEdit);
            }
        });
        photoCounter = (SlidePhotoCounter) findViewById(R.id.counter);

        if (getIntent() != null) {

            ActionBar mActionBar = getActionBar();

            if (null != mActionBar) {
                String title = getIntent().getStringExtra(EXTRA_TITLE);
                if (!TextUtils.isEmpty(title)) {
                    mActionBar.setTitle(title);
                }
            }
            // Stays -1 when the extra is missing; the REQUEST_EDIT_PHOTOS and moment or scene
            // branches below replace it with the index of currentPhotoId.
            position = getIntent().getIntExtra(EXTRA_POSITION, -1);

            // attachListener returns the Handler that EventApi is built with, which is why the
            // dispatcher is set up before photoRequester.
            requestHelper = MessageDispatcher.getInstance(this);
            requestHandler = requestHelper.attachListener(this);
            photoRequester = EventApi.getInstance(requestHandler, this);


            uploadName = getIntent().getStringExtra("UPLOAD_NAME");
            editorId = getIntent().getStringExtra("key_edit_id_create");
            eventId = getIntent().getStringExtra("key_edit_id_event");
            LogUtil2.logLong(TAG, "传入的eventid：" + eventId);
            currentPhotoId = getIntent().getStringExtra("key_edit_id_checked");
            isLocked = getIntent().getBooleanExtra("key_edit_is_lock", false);
            olPhotos = (List<ScenePictrue>) getIntent().getSerializableExtra(EXTRA_OL_PHOTO_LIST);
            sourceType = getIntent().getIntExtra(EXTRA_TYPE_FROM, TYPE_NONE);
            // Remote branch: the share popup and top-right button are built only here, and photos
            // come from ScenePictrue records, not from parcelable extras.
            if (olPhotos != null) {
                topRightLayout.setVisibility(View.VISIBLE);
                initSharePopup();
                members = (List<Member>) getIntent().getSerializableExtra(EXTRA_MEMBERS);
                if (members == null || members.size() == 0) {
                    ToastUtils.showShortToast("没有传入成员集合", this);
                    finish();
                }
                // For REQUEST_MOMENT_EDIT the loop never breaks, so creatorName ends as
                // getEvent_uid of the last member; otherwise it takes the name of the member whose
                // id equals editorId and stops. showLockedDialog shows this value.
                for (int j = 0; j < members.size(); j++) {
                    if (sourceType == REQUEST_MOMENT_EDIT) {
                        creatorName = members.get(j).getEvent_uid();
                        LogUtil2.debug("createname===", creatorName + "  " + editorId);
                    } else if (members.get(j).getU().equals(editorId)) {
                        creatorName = members.get(j).getN();
                        break;
                    }
                }
                moments = (List<Moment>) getIntent().getSerializableExtra(EXTRA_MOMENTS);
                if (moments == null || moments.size() == 0) {
                    ToastUtils.showShortToast("没有传入评论赞集合", this);
                    finish();
                }
                // 如果当前登录的用户是活动创建者
                if (MyApp.getResultUser().getUid().equals(editorId)) {
                    // The creator may edit every photo, so each gets canEditeImage 1 and the first
                    // page counts as the creator's own.
                    ownPhotoIndex = 0;
                    for (int i = 0; i < olPhotos.size(); i++) {
                        Photo photo = createPhoto(i);
                        photo.setCanEditeImage(1);
                        allPhotos.add(photo);
                    }
                } else {// 普通的用户编辑权限，只能编辑自己上传的照片
                    for (int i = 0; i < olPhotos.size(); i++) {
                        Photo photo = createPhoto(i);
                        // Only the user's own uploads are editable. For uploaders [B, A, A] and
                        // user A the flags are -1, 1, 1 and ownPhotoIndex becomes 1, the first own
                        // photo.
                        if (olPhotos.get(i).getU().equals(MyApp.getResultUser().getUid())) {
                            photo.setCanEditeImage(1);
                            allPhotos.add(photo);
                            if (ownPhotoIndex == -1) {
                                ownPhotoIndex = i;
                            }
                        } else {
                            photo.setCanEditeImage(-1);
                            allPhotos.add(photo);
                        }
                    }
                }
            } else {
                // Local branch: sole_id is set to the numeric id as a string so later lookups by
                // getSole_id work the same way as for remote photos.
                photoList = getIntent().getParcelableArrayListExtra(EXTRA_PICTURES);
                for (Photo photo : photoList) {
                    photo.setSole_id(photo.getId() + "");
                }

                scenePhotos = getIntent().getParcelableArrayListExtra(EXTRA_SCENE_PHOTO_TYPE);
                for (Photo photo : scenePhotos) {
                    photo.setSole_id(photo.getId() + "");
                }
                // Shallow clone, so allPhotos and photoList share the Photo objects.
                allPhotos = (List<Photo>) ((ArrayList<Photo>) photoList).clone();
            }

            // sourceType is read a second time with the same key and default, giving the same
            // value in both branches.
            statusType = getIntent().getIntExtra(EXTRA_STATUS_TYPE, TYPE_NONE);
            sourceType = getIntent().getIntExtra(EXTRA_TYPE_FROM, TYPE_NONE);
            // An empty listener makes bottomCover consume taps so they do not reach the views
            // under it.
            bottomCover.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // Each text change goes to saveStory, which stores it on the selected photo only for
            // local lists.
            storyEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    saveStory(s.toString());
                }
            });
            // Edit mode keeps a shallow working copy and a deep-cloned snapshot for undo. The
            // search sets position to 0 on every mismatch and stops at the first match, so an
            // unknown currentPhotoId starts at page 0; on an empty list position keeps its intent
            // value.
            if (sourceType == REQUEST_EDIT_PHOTOS) {
                photoList = (List<Photo>) ((ArrayList<Photo>) allPhotos).clone();
                Iterator<Photo> iterator = allPhotos.iterator();
                while (iterator.hasNext()) {
                    originalPhotos.add(iterator.next().clone());
                }
                for (int i = 0; i < photoList.size(); i++) {
                    if (photoList.get(i).getSole_id().equals(currentPhotoId)) {
                        position = i;
                        break;
                    } else {
                        position = 0;
                    }
                }
                // On the photo wall the start page is the first photo the user may edit. If there
                // is none, position keeps the index found above.
                if (statusType == TYPE_ALTERNATE && ownPhotoIndex != -1) {//如果是照片墙，position位置为有权限的第一张照片
                    position = ownPhotoIndex;
                }
            } else if (sourceType == REQUEST_MOMENT_EDIT || sourceType == REQUEST_SCENE_DETAIL) {
                // Same start-page search as edit mode, but no snapshot is taken because these
                // modes do not edit times.
                photoList = (List<Photo>) ((ArrayList<Photo>) allPhotos).clone();
                for (int i = 0; i < photoList.size(); i++) {
                    if (photoList.get(i).getSole_id().equals(currentPhotoId)) {
                        position = i;
                        break;
                    } else {
                        position = 0;
                    }
                }
            }

            // The list is handed to the adapter and updatePageState fills selectedIndex and the
            // current ids before setAdapter and refreshStory read them.
            slideAdapter.setPhotos(photoList);
            updatePageState(position);
            viewPager.setAdapter(slideAdapter);
            refreshStory();

            // On focus the hint and the leading drawable are removed; on losing focus the hint
            // returns only if the text is empty.
            storyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText editText = (EditText) v;
                    if (hasFocus) { // Disable hint.
                        editText.setHint("");
                        editHint.setVisibility(View.GONE);
                        // 去除光标前的图标
                        storyEdit.setCompoundDrawables(null, null, null, null);

                    } else {
                        if (StringUtil.isEmpty(editText.getText().toString())) {

                            editHint.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });


            // The cover is shown only for local lists.
            if (sourceType == TYPE_NONE) {
                bottomCover.setVisibility(View.VISIBLE);
            }
            // Only onPageSelected does work; scroll callbacks are ignored.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // updatePageState runs first so selectedIndex and the current ids match the
                    // new page before the story and time label read them.
                    updatePageState(i);
                    // The story field is refreshed on paging only outside the two edit modes, and
                    // never while selectedIndex is -1.
                    if (sourceType != REQUEST_EDIT_PHOTOS && sourceType != REQUEST_MOMENT_EDIT && selectedIndex != -1) {
                        if (StringUtil.isNotEmpty(photoList.get(i).getStory())) {
                            storyEdit.setText(EmojiSpanner.addEmojiSpansWithSize(PhotoSlidePagerActivity_back.this, new SpannableString(photoList.get(i).getStory()), DimensionUtil.dpToPx(10), DimensionUtil.dpToPx(10)));
                            storyEdit.setCompoundDrawables(null, null, null, null);
                            storyEdit.setVisibility(View.VISIBLE);
                            editHint.setVisibility(View.GONE);
                        } else {
                            // An empty story clears the field and shows the hint instead.
                            storyEdit.setText("");
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_pen);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            storyEdit.setCompoundDrawables(null, null, null, null);
                            editHint.setVisibility(View.VISIBLE);

                        }
                        updateTimeLabel(i);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            // 处理故事edittext
            storyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard closes on the Done action or on Enter; every action returns
                    // true, so the editor action is consumed here.
                    if ((actionId == EditorInfo.IME_ACTION_DONE)
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        // 失去焦点 隐藏键盘
                        SystemUtil.clearFocusAndHide(PhotoSlidePagerActivity_back.this, storyEdit);
                    }
                    return true;
                }
            });
            // 以下是时间选择相关控件实例化和配置
            timePopup = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
            // onTimeSelect is left empty: the chosen times come back through the list callbacks
            // registered in showTimePopup.
            timePopup.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

                // 时间更改
                @Override
                public void onTimeSelect(Date date) {
                }
            });
            // Only edit mode turns the popup's warning on.
            if (sourceType == REQUEST_EDIT_PHOTOS) {

                timePopup.openWarn(true);
            } else {
                timePopup.openWarn(false);
            }

            // Shows the take time of the start page once selectedIndex is set.
            updateTimeLabel(selectedIndex);
            // Opens the time editor for the page in view; the select flags tell the popup which
            // photo is being edited.
            timeText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    currentIndex = viewPager.getCurrentItem();

                    // 此处需要将旧的位置状态重置
                    for (Photo photo : photoList) {
                        photo.setSelect(-1);
                    }

                    // Exactly one photo carries select 1 after the reset loop above.
                    photoList.get(currentIndex).setSelect(1);
                    if (photoList.get(currentIndex).getTakeTimei() == null) {
                        photoList.get(currentIndex).takeTimeSyncForCreateTime();
                    }
                    updateTimeLabel(currentIndex);
                    showTimePopup();
                }
            });
        }

    }

    public void shareToApp(Bitmap image, String pkgname, String appname) {
        try {

            // If the insert fails and returns null, Uri.parse throws and the catch below shows the
            // failure toast.
            Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), image, null, null));
            Intent shareIntent = new Intent();
            shareIntent.setAction("android.intent.action.SEND");
            shareIntent.putExtra("android.intent.extra.STREAM", imageUri);
            shareIntent.setType("image/*");

            PackageManager packageManager = this.getPackageManager();
            List<ResolveInfo> localList = packageManager.queryIntentActivities(shareIntent, 32);

            ComponentName comp = null;
            // The loop stops at the first activity of the wanted package; if none matches, comp
            // stays null and an install toast is shown instead of starting anything.
            for (int i = 0; i < localList.size(); i++) {
                Log.d("name===", localList.get(i).activityInfo.packageName);
                if (TextUtils.equals(localList.get(i).activityInfo.packageName, pkgname)) {
                    comp = new ComponentName(localList.get(i).activityInfo.packageName, localList.get(i).activityInfo.name);
                    break;
                }
            }

            if (comp != null) {
                shareIntent.setComponent(comp);
                startActivity(shareIntent);
            } else {
                Toast.makeText(this, "请先安装" + appname, Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            // Any exception, from the MediaStore insert through startActivity, ends in the same
            // failure toast.
            Toast.makeText(this, "分享图片到" + appname + "失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the temp image by a relative path; the shareWeixin handler calls this right after
     * saving the download under the name us_temp, and decodeFile returns null when the file cannot
     * be read.
     */
    public Bitmap getTempBitmap() {
        return BitmapFactory.decodeFile("sdcard/us/us_temp.jpg");
    }

    /**
     * Only the exact string "true" leads to shareLocalImageToQQ with the temp file under
     * externalStorageDir; any other value shows a failure toast, and content is used only for that
     * toast.
     */
    private void saveTempImage(Activity content, String savedStatus) {
        if (savedStatus.equals("true")) {
            String tmpPath = externalStorageDir + "/us/us_temp.jpg";
            imageComposer.shareLocalImageToQQ(false, tmpPath);
        } else {
            Toast.makeText(content, "合成图片失败，请重试...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 点击右上角按钮时，显示分享浮层
     */
    private void showSharePopup() {
        // Pager children are not kept in adapter order, so the child whose tag equals the current
        // item index as a string is searched for; if none matches, index 0 is used.
        int posi = viewPager.getCurrentItem();
        int currentPosition = 0;

        for (int i = 0; i < viewPager.getChildCount(); i++) {
            String currentit = viewPager.getChildAt(i).getTag().toString();
            if (String.valueOf(posi).equals(currentit)) {
                currentPosition = i;
                break;
            }
        }

        if (viewPager == null) {
            finish();
        } else if (viewPager.getChildAt(currentPosition) == null) {
            finish();
        } else if (((RelativeLayout) ((LinearLayout) ((MyScrollView) viewPager.getChildAt(currentPosition)).getChildAt(0))
                .getChildAt(0)).getChildAt(0) == null) {
            finish();
        } else {
            // The image is reached through MyScrollView, then LinearLayout, then RelativeLayout,
            // then its first child, and is kept in currentImageView for later use.
            currentImageView = (ImageView) ((RelativeLayout) ((LinearLayout) ((MyScrollView) viewPager.getChildAt(currentPosition))
                    .getChildAt(0)).getChildAt(0)).getChildAt(0);
            // While the drawable is a BitmapDrawable only a toast is shown and the popup stays
            // closed.
            if (currentImageView.getDrawable() instanceof BitmapDrawable) {
                ToastUtils.showShortToast("图片读取中...", this);
            } else {
                // && binds tighter than ||, so the test reads (the viewer created the event) or
                // (the viewer owns this photo); such users see delete, and also edit time in edit
                // mode.
                if (StringUtil.isNotEmpty(editorId) && editorId.equals(MyApp.getResultUser().getUid())
                        || currentUserId.equals(MyApp.getResultUser().getUid())) {
                    shareEditTime.setVisibility(View.VISIBLE);
                    shareDelete.setVisibility(View.VISIBLE);
                    if (sourceType != REQUEST_EDIT_PHOTOS) {
                        shareEditTime.setVisibility(View.GONE);
                    }
                } else {
                    shareEditTime.setVisibility(View.GONE);
                    shareDelete.setVisibility(View.GONE);
                }
                // Report is hidden for the viewer's own photos and shown for everyone else's.
                if (MyApp.getResultUser().getUid().equals(currentUserId)) {
                    shareReport.setVisibility(View.GONE);
                } else {
                    shareReport.setVisibility(View.VISIBLE);
                }
                popLayoutBack.setVisibility(View.VISIBLE);
                sharePopupLayout.setBackgroundColor(-1381654);
                sharePopup.showAsDropDown(topRightButton);
            }
        }
    }

    /**
     * Maps olPhotos[i] to a Photo: urlPath and path both get ApiUrls.getDefaultFileUrl()
     * prepended, sole_id comes from getPi, select starts at -1, and eventId must already be read,
     * which onCreateSafe does before this branch.
     */
    private Photo createPhoto(int i) {
        Photo photo = new Photo();
        photo.setTakeTimei(olPhotos.get(i).getT());
        photo.setStory(olPhotos.get(i).getC());
        photo.setEvent_id(eventId);
        photo.setSize(olPhotos.get(i).getS());
        photo.setMoment_id(olPhotos.get(i).getMi());
        photo.setSole_id(olPhotos.get(i).getPi());
        photo.setUrlPath(ApiUrls.getDefaultFileUrl() + olPhotos.get(i).getP());
        photo.setPath(ApiUrls.getDefaultFileUrl() + olPhotos.get(i).getP());
        photo.setSelect(-1);
        photo.setUser_id(olPhotos.get(i).getU());
        return photo;
    }

    /**
     * 处理界面刷新相关的内容
     */
    private void refreshStory() {
        // Moves the pager to the start page and, in the two edit modes, binds member and moment.
        // The story lookup below runs in every case, so callers must leave position inside
        // photoList's range.
        if (position != DEFAULT_INDEX) {
            viewPager.setCurrentItem(position);
            // 只有编辑模式时，处理位置和界面
            if (sourceType == REQUEST_EDIT_PHOTOS || sourceType == REQUEST_MOMENT_EDIT) {
                bindMemberAndMoment(position);
            }
        }
        // A non-empty story is shown with emoji spans; otherwise the field is cleared.
        if (StringUtil.isNotEmpty(photoList.get(position).getStory())) {
            storyEdit.setText(EmojiSpanner.addEmojiSpansWithSize(PhotoSlidePagerActivity_back.this, new SpannableString(photoList.get(position).getStory()), DimensionUtil.dpToPx(10), DimensionUtil.dpToPx(10)));
            storyEdit.setCompoundDrawables(null, null, null, null);
            editHint.setVisibility(View.GONE);
        } else {
            storyEdit.setText("");

        }
    }

    @Override
    protected void onStartSafe() {
    }

    /**
     * Each resume posts message 0 again after 400 ms, so on the photo wall the time popup reopens
     * every time the screen comes back.
     */
    @Override
    protected void onResumeSafe() {
        com.umeng.analytics.MobclickAgent.onPageStart(TAG);
        // The delayed message goes through delayHandler, which checks statusType before opening
        // anything.
        delayHandler.sendEmptyMessageDelayed(0, 400);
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

    /**
     * Only REQUEST_COMMENT is handled and resultCode is not checked; any returned data updates the
     * moment for momentId and may move the pager.
     */
    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_COMMENT:

                if (data != null) {

                    data.getIntExtra(ACTION_COMMENT_CHANGE_NUM, 0);
                    // -1 means the comment screen did not change the like state; 0 and 1 become
                    // the moment's ps.
                    int commentIsChanged = data.getIntExtra(ACTION_COMMENT_IS_ZAN, -1);
                    int detailNum = data.getIntExtra(ACTION_COMMENT_DETAIL_NUM, 0);
                    int detailZanNum = data.getIntExtra(ACTION_ZAN_DETAIL_NUM, 0);
                    for (int i = 0; i < moments.size(); i++) {
                        if (moments.get(i).getMi().equals(momentId)) {
                            moments.get(i).setCc(detailNum + "");
                            moments.get(i).setPc(detailZanNum + "");
                            // ps is written only when the returned state is known and differs: ps
                            // 0 with a returned 1 becomes 1, while a returned -1 leaves ps as it
                            // was.
                            if (moments.get(i).getPs() != commentIsChanged && commentIsChanged != -1) {
                                if (commentIsChanged == 0) {
                                    moments.get(i).setPs(0);
                                }else{
                                    moments.get(i).setPs(1);
                                }
                            }

                            sceneHolder.bindMoment(moments.get(i));
                            break;
                        }

                    }

                    // The extra is expected to be present; "-1" means no photo was picked,
                    // otherwise the pager jumps to the photo with that sole id.
                    String clickPicId = data.getStringExtra(ACTION_COMMENT_CLICK_PIC_ID);
                    if (!clickPicId.equals("-1")) {
                        for (int i = 0; i < photoList.size(); i++) {
                            if (photoList.get(i).getSole_id().equals(clickPicId)) {
                                viewPager.setCurrentItem(i);
                                break;
                            }
                        }
                    }
                }

                break;


        }


    }

    @Override
    public void onMessage(Message msg) {

    }

    /**
     * Frees Glide's memory cache, detaches EventApi from this context, and unregisters the close
     * receiver only if registerCloseReceiver created it.
     */
    @Override
    protected void onDestroySafe() {
        Glide.get(this).clearMemory();
        if (photoRequester != null) {
            photoRequester.clearContext();
        }
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        super.onDestroySafe();
    }

    /**
     * Passes the trim level on to Glide so its caches shrink together with the app's.
     */
    @Override
    @TargetApi(14)
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    /**
     * Opens the date picker for photoList[currentIndex], so callers set currentIndex first. The
     * take time is an epoch-millisecond string parsed with Long.parseLong, and createTime is used
     * when the take time is still null. While the popup is open the pager cannot scroll and the
     * top-right controls are hidden; the dismiss listener undoes both.
     */
    private void showTimePopup() {

        if (photoList.get(currentIndex).getTakeTimei() == null) {
            photoList.get(currentIndex).takeTimeSyncForCreateTime();
        }
        timePopup.setCyclic(true);
        // The popup gets the working list, the scene photos and the sole id of the photo being
        // edited, and later reports changes through the list callbacks.
        timePopup.setDataLsit(photoList, scenePhotos,
                photoList.get(currentIndex).getSole_id());
        // Every photo in photoList counts as editable here, since the non-edit modes have already
        // dropped the others.
        timePopup.setCanEditeImageCount(photoList.size());
        timePopup.setPhotoSortImageListListener(this);
        // new Date(Long.parseLong(...)) needs a numeric millisecond string; a value such as
        // "1500000000000" becomes that instant.
        if (photoList.get(currentIndex).getTakeTimei() != null) {
            timePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0, new Date(Long.parseLong(photoList.get(currentIndex).getTakeTimei())));
        } else {
            timePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0, new Date(Long.parseLong(photoList.get(currentIndex).getCreateTime())));
        }

        // On dismiss the top-right controls come back only when sourceType is not TYPE_NONE,
        // matching the modes where they can be shown.
        timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                viewPager.setIscanscroll(true);
                if (topRightLayout.getVisibility() != View.VISIBLE && sourceType != TYPE_NONE) {
                    topRightLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // INVISIBLE rather than GONE keeps the space the controls take in the layout.
        if (topRightLayout.getVisibility() != View.INVISIBLE) {
            topRightLayout.setVisibility(View.INVISIBLE);
        }
        viewPager.setIscanscroll(false);
    }

    /**
     * finishWithResult only tells -1 apart from other values and always sets result 11;
     * RESULT_SAVED is the actual result code only in handleBack's REQUEST_MOMENT_EDIT branch.
     */
    private static final int RESULT_SAVED = 100;

    /**
     * 保存故事内容
     */
    private void saveStory(String story) {
        // Stories are stored only for local lists and while a page is selected; emoji codes are
        // converted with EmojiUtil before the text is written to photoList[selectedIndex].
        if (selectedIndex != -1 && sourceType == TYPE_NONE) {
            if (StringUtil.isNotEmpty(story)) {
                story = EmojiUtil.replaceEmojiCodes(story);
            }
            photoList.get(selectedIndex).setStory(story);
        }
    }

    /**
     * 根据photoList里面当前中的索引指定存储的值更新时间标签的值。
     */
    private void updateTimeLabel(int index) {
        // takeTimei holds epoch milliseconds as a string and is shown without the year; a null
        // take time shows a placeholder text instead. The member and moment bound to that index
        // are refreshed too.
        if (photoList != null && index != -1) {
            // Index -1 is skipped above, so only a real index reaches photoList.get.
            if (photoList.get(index).getTakeTimei() != null) {

                timeText.setText(DateTimeUtils.formatDateOmitYear(new Date(Long.parseLong(photoList.get(index).getTakeTimei()))));
            } else {
                timeText.setText("添加时间");
            }
            bindMemberAndMoment(index);
        }
    }

    /**
     * Static, so the values are shared by every instance; onCreateSafe resets both. hasAlterations
     * stays true once set until a save or a discard clears it.
     */
    private static boolean hasAlterations = false;
    private static boolean alterSaved = false;
    /**
     * Marker annotation with no members, used only on finishWithResult's parameter.
     */
    private static @interface ResultCode {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * With the time popup open, back only closes it: outside edit mode through popupWindowDismiss
     * and dismiss, and in edit mode with pending changes through dismiss alone. Otherwise it
     * finishes with a result that depends on sourceType.
     */
    public void handleBack() {
        // The popup is created unconditionally in onCreateSafe, so timePopup is never null here.
        if (timePopup.isShowing()) {
            if (sourceType != REQUEST_EDIT_PHOTOS) {
                timePopup.popupWindowDismiss();
                timePopup.dismiss();
            } else {
                if (hasAlterations()) {
                    timePopup.dismiss();
                } else {
                    timePopup.popupWindowDismiss();
                    timePopup.dismiss();
                }
            }
        } else {
            Intent mIntent = getIntent();
            // Edit mode hands photoList, the lock flag and the current sole id back through
            // finishWithResult.
            if (sourceType == REQUEST_EDIT_PHOTOS) {
                finishWithResult(RESULT_SAVED);
            } else if (sourceType == TYPE_NONE) {
                mIntent.putParcelableArrayListExtra("data_type", (ArrayList<Photo>) photoList);
                mIntent.putExtra(PhotoEditerActivity.EXTRA_BACK_EDIT_POSITION, selectedIndex);
                setResult(11, mIntent);
                finish();
            } else if (sourceType == REQUEST_SCENE_DETAIL) {
                // Scene detail returns the deleted id string (for example ",5,9,") and the like
                // state of the first moment, with result 11.
                mIntent.putExtra("DEL_IMAGE_IDS", deletedIdBuffer.toString());
                mIntent.putExtra("DETAL_IMAGE_ZAN", moments.get(0).getPs());
                setResult(11, mIntent);
                finish();
            } else if (sourceType == REQUEST_MOMENT_EDIT) {
                // Moment edit returns the updated moments, the lock flag, deletedIds ("-1" once
                // every photo is gone) and the deleted id string, with result RESULT_SAVED.
                mIntent.putExtra("key_edit_moments", (Serializable) moments);
                mIntent.putExtra("islock", isLocked);
                mIntent.putExtra("pidnow", deletedIds);
                mIntent.putExtra("piddel", deletedIdBuffer.toString());
                setResult(RESULT_SAVED, mIntent);
                finish();
            }
        }
    }

    /**
     * Once true the flag stays set; otherwise the photos' isAlreadyAlter flags and any queued
     * Modified record make it true.
     */
    private boolean hasAlterations() {
        if (!hasAlterations) {
            // check images
            for (Photo photo : photoList) {
                if (photo.isAlreadyAlter()) {
                    hasAlterations = true;
                    break;
                }
            }

            if (modifiedList.size() != 0) {
                hasAlterations = true;
            }
        }
        return hasAlterations;
    }

    private boolean isAlterSaved() {
        return alterSaved;
    }

    /**
     * 重写系统硬件按钮监听
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on key-up is handled in order: close the member popup, else hide the keyboard, else
        // handleBack; the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 隐藏成员信息popupwindow.
            if (memberPopup!=null&&memberPopup.isShowing()) {
                memberPopup.dismiss();
            } else if (((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    != null
                    && ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .isAcceptingText()) {
                storyEdit.clearFocus();
                SystemUtil.clearFocusAndHide(this, storyEdit);
            } else {
                // 处理是否保存故事内容和其他的一些只针对编辑界面执行的操作。
                handleBack();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Hide keyboard when click positions which is not edit-text.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A down event outside the focused EditText while the keyboard accepts text hides the
        // keyboard and is consumed, so that tap does not reach the views beneath.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // getCurrentFocus may be null or not an EditText; isOutsideEditText returns false for
            // both, so no hiding happens.
            if (isOutsideEditText(v, event)) {
                InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                if (imm != null && imm.isAcceptingText()) {// 隐藏键盘
                    storyEdit.clearFocus();
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
            }
            // 必须要调用这句
            return super.dispatchTouchEvent(event);
        }
        // 必须要调用这句
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        // Events other than ACTION_DOWN go to the window first and then to onTouchEvent, the same
        // order Activity's own dispatch uses.
        return onTouchEvent(event);

    }

    /**
     * 通过判断坐标和Edittext的坐标来判断输入框应该隐藏键盘
     */
    public boolean isOutsideEditText(View v, MotionEvent event) {

        // Only a focused EditText can give true; a null view or any other view type returns false.
        boolean isOutsideEditText = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The touch point is compared with the view's window-relative bounds using strict
            // inequalities, so the edge counts as outside: with left 0 and width 100, x = 100 is
            // outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击事件在输入框内部
            } else {
                isOutsideEditText = true;
            }
        }

        return isOutsideEditText;
    }

    /**
     * A tap on a page behaves like the back key.
     */
    @Override
    public void onTap(Object... args) {
        handleBack();
    }

    /**
     * The share popup is offered by long press only outside the local-list mode.
     */
    @Override
    public void onLongPress(Object... args) {
        if (sourceType != TYPE_NONE) {
            showSharePopup();
        }
    }

    /**
     * Rebuilds photoList from the popup's list after a reorder: edit mode keeps every photo, other
     * modes keep only those with canEditeImage 1. The list is cleared in place, so the adapter
     * keeps the same list object.
     */
    @Override
    public void imageChangeEvent(List<Photo> imageList, String soleId) {
        int tempSelected = -1;

        // photoList may alias the list the popup holds, so clearing it here also affects that
        // list.
        photoList.clear();
        if (sourceType == REQUEST_EDIT_PHOTOS) {
            photoList.addAll(imageList);
        } else {
            for (int i = 0; i < imageList.size(); i++) {
                if (imageList.get(i).getCanEditeImage() == 1) {
                    photoList.add(imageList.get(i));

                }
            }
        }


        // No break, so the last photo with a matching sole id wins; if none matches, position and
        // selectedIndex become -1 and the pager is not moved.
        for (int i = 0; i < photoList.size(); i++) {
            if (photoList.get(i).getSole_id().equals(soleId)) {
                tempSelected = i;
            }
        }
        // With no match the counter is set to "0" over the list size.
        position = tempSelected;
        slideAdapter.setPhotos(photoList);
        slideAdapter.notifyDataSetChanged();
        photoCounter.setCount(position + 1 + "", photoList.size() + "");
        selectedIndex = position;
        if (tempSelected != -1) {
            // setCurrentItem is posted so it runs after the pager has handled
            // notifyDataSetChanged.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(position);
                }
            });
            updateTimeLabel(tempSelected);
        }

    }

    /**
     * Called when the popup's list becomes empty: photoList is cleared, and for local lists the
     * screen finishes with result 12 and a data_type of 18; other modes rely on isEditEmpty when
     * the save completes.
     */
    @Override
    public void editeImageNull() {

        isEditEmpty = true;
        photoList.clear();
        // Only local lists finish right away here.
        if (sourceType == TYPE_NONE) {
            Intent mIntent = getIntent();
            mIntent.putExtra("data_type", 18);
            setResult(12, mIntent);
            finish();
        }

    }

    /**
     * A non-null soleId means a time was changed. In edit mode every changed photo is queued with
     * type "0" and saveAlterations runs. A null soleId with pending edits asks whether to save or
     * discard.
     */
    @Override
    public void alterFinish(List<Photo> imageList, String soleId) {
        if (soleId != null) {//如果时间修改了
            // Outside edit mode a time change only closes the popup; nothing is queued or sent.
            if (sourceType == REQUEST_EDIT_PHOTOS) {
                boolean canSaved = false;
                for (Photo photo : photoList) {
                    if (photo.isAlreadyAlter()) {// 修改的照片的sloeid
                        addModified(photo, "0");
                        canSaved = true;
                    }
                }
                if (!canSaved) {//如果已经选了日期，又还原原来的日期
                    timePopup.popupWindowDismiss();
                }
                saveAlterations();
            } else {
                timePopup.popupWindowDismiss();
            }
        } else {//没有修改时间
            // A null soleId outside edit mode does nothing.
            if (sourceType == REQUEST_EDIT_PHOTOS) {


                if (hasAlterations() || modifiedList.size() != 0) {// 如果在编辑状态下选过时间并修改了，却点击取消


                    // The second button's listener (addDialogListener) saves and cancel discards.
                    CusDialogView.show(this, "",
                            "是否保存当前修改", "放弃",
                            "保存", new CusDialogView.DialogListener() {
                                @Override
                                public void initDialog(CusDialogView view) {

                                }

                                @Override
                                public void addDialogListener(View view) {
                                    //选择保存
                                    timePopup.popupWindowDismiss();
                                    // Changed photos are queued again before saving, so each one's
                                    // current time is in modifiedList when submitModified
                                    // serialises it.
                                    for (Photo photo : photoList) {
                                        if (photo.isAlreadyAlter()) {
                                            addModified(photo, "0");
                                        }
                                    }
                                    saveAlterations();
                                }

                                @Override
                                public void cancel(View view) {
                                    isEditEmpty = false;
                                    timePopup.popupWindowDismiss();
                                    hasAlterations = false;
                                    alterSaved = false;
                                    // Discarding restores the snapshot but keeps the user on the
                                    // same photo: with sole id "7" shown on page 2 and at index 0
                                    // in the snapshot, position becomes 0.
                                    String tempSoleId = null;
                                    int tempSelected = 0;
                                    if (photoList.size() == 0) {
                                        // restore
                                        restoreSnapshot();
                                    } else {
                                        // The sole id must be read before restoreSnapshot replaces
                                        // the list contents.
                                        tempSoleId = photoList.get(viewPager.getCurrentItem()).getSole_id();
                                        // restore
                                        restoreSnapshot();
                                        // No break, so the last match wins; every alter flag is
                                        // cleared so hasAlterations finds nothing afterwards.
                                        for (int i = 0; i < photoList.size(); i++) {
                                            if (photoList.get(i).getSole_id().equals(tempSoleId)) {
                                                tempSelected = i;
                                            }
                                            photoList.get(i).setAlreadyAlter(-1);
                                        }

                                    }
                                    // tempSelected stays 0 when the list was empty or the photo is
                                    // missing, so refreshStory opens the first page.
                                    position = tempSelected;
                                    slideAdapter.setPhotos(photoList);
                                    slideAdapter.notifyDataSetChanged();
                                    selectedIndex = viewPager.getCurrentItem();
                                    refreshStory();
                                    modifiedList.clear();
                                    photoCounter.setCount(position + 1 + "", photoList.size() + "");
                                }
                            });
                }
            }
        }


    }

    /**
     * Builds one Modified record per change: create_date is the current take time, picture_id the
     * sole id, plus event and moment ids. Callers pass "0" for a time change and "1" for a
     * deletion, the same values as STATE_ACTIVE and STATE_INACTIVE.
     */
    private void addModified(Photo photo, @ModifiedType String type) {
        Modified modified = new Modified();
        modified.setCreate_date(photo.getTakeTimei());
        modified.setType(type);
        modified.setEvent_id(photo.getEvent_id());
        modified.setPicture_id(photo.getSole_id());
        modified.setMoment_id(photo.getMoment_id());
        modifiedList.add(modified);
    }

    /**
     * See the note in onCreateSafe: comma-led and comma-separated list of deleted photo ids.
     */
    private StringBuffer deletedIdBuffer = new StringBuffer();

    /**
     * Queue of pending server changes; submitModified sends it as JSON and clears it after a
     * successful save, and the discard path clears it too.
     */
    private List<Modified> modifiedList = new ArrayList<Modified>();

    /**
     * Marker annotation with no members; it tags the two string constants below and addModified's
     * type parameter.
     */
    public @interface ModifiedType {
    }

    /**
     * STATE_ACTIVE "0" matches what alterFinish passes for time changes, and STATE_INACTIVE "1"
     * what delete passes.
     */
    @ModifiedType
    public static final String STATE_ACTIVE = "0";
    @ModifiedType
    public static final String STATE_INACTIVE = "1";

    /**
     * Runs only in edit mode. Without a network a dialog offers exit (no action) or retry; any
     * exception dismisses the loading dialog, shows a toast and finishes with key_edit_true false
     * through finishWithResult(-1).
     */
    private void saveAlterations() {

        try {
            if (sourceType == REQUEST_EDIT_PHOTOS) {
                // The network check runs before submitModified so an offline save becomes a retry
                // prompt instead of a failed request.
                if (!NetworkUtil.isNetworkConnected(MyApp.context)) {

                    CusDialogView.show(this, "",
                            "保存时间失败.请检查您的网络!", "退出",
                            "重试", new CusDialogView.DialogListener() {
                                @Override
                                public void initDialog(CusDialogView view) {

                                }

                                @Override
                                public void addDialogListener(View view) {
                                    // Retry checks the network again: still offline calls
                                    // saveAlterations, which shows the same dialog again, and
                                    // online submits.
                                    if (!NetworkUtil.isNetworkConnected(MyApp.context)) {
                                        saveAlterations();
                                    } else {
                                        submitModified();

                                    }

                                }

                                @Override
                                public void cancel(View view) {

                                }
                            });

                } else {
                    submitModified();
                }

            }

        } catch (Exception e) {
            // finishWithResult(-1) below makes the result report no saved change.
            e.printStackTrace();
            LoadingDialogManager.dismiss();
            Toast.makeText(this, "修改保存!", Toast.LENGTH_SHORT).show();
            finishWithResult(-1);
        }
    }

    /**
     * Does nothing when the queue is empty. Otherwise it posts all queued changes in one request
     * with the login, device and version fields. A FORBIDDEN answer undoes the edits and finishes
     * as locked; any other answer updates the group cache, broadcasts it and finishes with the
     * saved result.
     */
    private void submitModified() {
        // An empty queue sends nothing and leaves the screen open.
        if (modifiedList != null && modifiedList.size() != 0) {
            LoadingDialogManager.show("保存中.....", this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("login_uid", MyApp.getResultUser().getUid());
            params.put("event_id", eventId);
            // The Modified list is turned into JSON by Gson and then Uri-encoded, so the JSON's
            // reserved characters reach the server escaped.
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
            OkHttpClientManager.postAsyn(this,
                    ApiUrls.getPictureTimeUpdateUrl(), params,
                    new OkHttpClientManager.ResultCallback<BaseResult<GroupResult>>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            LogUtil.logError(PhotoSlidePagerActivity_back.class, "错误:" + request.toString());
                            LoadingDialogManager.dismiss();
                        }
                        @Override
                        public void onResponse(BaseResult<GroupResult> o) {
                            a(((BaseResult<GroupResult>) o));
                        }

                        public void a(BaseResult<GroupResult> oResponse) {

                            // FORBIDDEN means the event is locked: the photos return to the
                            // snapshot and the lock flag is sent back with result 11.
                            if (oResponse.getC() == HttpCode.FORBIDDEN) {
                                restoreSnapshot();
                                isLocked = true;
                                Intent mIntent = getIntent();
                                mIntent.putExtra("key_edit_is_lock", isLocked);
                                setResult(11, mIntent);
                                finish();
                            } else {
                                // The returned group updates GroupListManager and is broadcast
                                // with GroupDetailActivity's action so other screens can refresh.
                                GroupListManager.updateGroupMsgFields(oResponse.getResult().getGroup());
                                //发送广播
                                Intent intent = new Intent();
                                intent.putExtra(GroupDetailActivity.EXTRA_EVENT_UPLOAD_PICTURE_GROUPS, (Serializable) oResponse.getResult().getGroup());
                                intent.setAction(GroupDetailActivity.ACTION_EVENT_UPLOAD_PICTURE);
                                sendBroadcast(intent);
                                LogUtil.logError(PhotoSlidePagerActivity_back.class, "请求结果:" + oResponse.toString());
                                LoadingDialogManager.dismiss();
                                hasChanged = true;
                                // Both branches call finishWithResult, so a successful save always
                                // closes the screen; the empty-list branch calls finish a second
                                // time.
                                if (isEditEmpty) {
                                    finishWithResult(RESULT_SAVED);
                                    finish();
                                    isEditEmpty = false;
                                } else {
                                    // Clones of the saved list are appended to originalPhotos
                                    // before the result is built.
                                    Iterator<Photo> iterator = photoList.iterator();
                                    while (iterator.hasNext()) {
                                        originalPhotos.add(iterator.next().clone());
                                    }
                                    finishWithResult(RESULT_SAVED);
                                }
                                // These resets run after finishWithResult has already called
                                // finish; they clear the alter flags, the static flags and the
                                // queue.
                                for (Photo photo : photoList) {
                                    photo.setAlreadyAlter(-1);
                                }
                                hasAlterations = false;
                                alterSaved = false;
                                modifiedList.clear();
                            }
                        }
                    });
        }
    }

    /**
     * Replaces the contents of photoList with fresh clones of the snapshot, so later edits never
     * touch originalPhotos. The list is cleared in place, keeping the same list object that the
     * adapter holds.
     */
    private void restoreSnapshot() {
        photoList.clear();
        Iterator<Photo> iterator = originalPhotos.iterator();
        while (iterator.hasNext()) {
            photoList.add(iterator.next().clone());
        }
    }

    /**
     * Gson serialises every queued Modified record into one JSON array string.
     */
    private String toJson(List<Modified> modifieds) {
        Gson mGson = new Gson();
        return mGson.toJson(modifieds).toString();
    }

    private ImageView topRightButton;
    private LinearLayout sharePopupLayout;
    private TextView shareWeixin, popLayoutBack;
    private PopupWindow sharePopup;

    boolean hasChanged = false;

    /**
     * Built only in the remote branch of onCreateSafe. The popup is full screen width and the
     * screen height minus 45 dp, and focusable; dismissing it also hides popLayoutBack. Each share
     * entry downloads currentImageUrl with Glide, saves it as us_temp and hands it to a share
     * helper.
     */
    private void initSharePopup() {
        //  pop share
        topRightButton = (ImageView) findViewById(R.id.top_right);
        topRightButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // DoubleClickGuard drops a second tap that comes too
                                                  // soon after the first, so the popup is not opened
                                                  // twice.
                                                  if (!DoubleClickGuard.isFastDoubleClick()) {
                                                      showSharePopup();
                                                  }


                                              }
                                          }
        );
        popLayoutBack = (TextView) findViewById(R.id.pop_layout_back);
        View view = MyApp.inflater.inflate(R.layout.scene_detail_us_share, null);
        // The last constructor argument makes the popup focusable, so it takes key events while
        // shown.
        sharePopup = new PopupWindow(view, MyApp.s_w, MyApp.s_h - DimensionUtil.dpToPx(45), true);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popLayoutBack.setVisibility(View.GONE);
            }
        });

        sharePopup.setOutsideTouchable(false);
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        // 设置动画
        sharePopup.setAnimationStyle(R.style.mypop);
        sharePopupLayout = (LinearLayout) view.findViewById(R.id.pop_all_linear);
        shareWeixin = (TextView) view.findViewById(R.id.share_weixin);
        shareWeixinCircle = (TextView) view.findViewById(R.id.share_weixin_fcircle);
        shareQq = (TextView) view.findViewById(R.id.share_qq);
        shareWeibo = (TextView) view.findViewById(R.id.share_weibo);
        shareSave = (TextView) view.findViewById(R.id.share_save);
        shareEditTime = (TextView) view.findViewById(R.id.share_edit_time);
        shareReport = (TextView) view.findViewById(R.id.share_report);
        shareDelete = (TextView) view.findViewById(R.id.share_del);
        shareCancel = (TextView) view
                .findViewById(R.id.share_cancel);
        shareCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });

        // 微信
        shareWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                LoadingDialogManager.show("", PhotoSlidePagerActivity_back.this);
                // downloadOnly fetches the original file into Glide's cache; the loading dialog
                // stays up until onResourceReady or onLoadFailed.
                Glide.with(PhotoSlidePagerActivity_back.this)
                        .load(currentImageUrl)
                        .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                LoadingDialogManager.dismiss();
                            }

                            @Override
                            public void onResourceReady(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                                EventLogUploader.putTimestamp(ClickEvents.SHARE_WXSS_IMAGE, System.currentTimeMillis());
                                Log.d("resource===", resource.getAbsolutePath());
                                // The downloaded file is decoded and saved under the name us_temp;
                                // getTempBitmap then reads it back for shareToApp.
                                ImageUtils.saveBitmapToFile(BitmapFactory.decodeFile(resource.getAbsolutePath()), "us_temp");

                                // The fixed package name picks the target app among the
                                // ACTION_SEND resolvers.
                                shareToApp(getTempBitmap(), "com.tencent.mm", "微信");
                                LoadingDialogManager.dismiss();

                            }
                        });

            }
        });

        shareWeixinCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                LoadingDialogManager.show("", PhotoSlidePagerActivity_back.this);

                Glide.with(PhotoSlidePagerActivity_back.this)
                        .load(currentImageUrl)
                        .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                LoadingDialogManager.dismiss();
                            }

                            @Override
                            public void onResourceReady(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                                EventLogUploader.putTimestamp(ClickEvents.SHARE_WXST_IMAGE, System.currentTimeMillis());
                                Log.d("resource===", resource.getAbsolutePath());
                                // The share call runs only when saving succeeded; otherwise a
                                // toast is shown.
                                boolean b = ImageUtils.saveBitmapToFile(BitmapFactory.decodeFile(resource.getAbsolutePath()), "us_temp");
                                if (b) {
                                    uploadHelper.shareImageAsync(currentImageUrl, true, "true");
                                } else {
                                    Toast.makeText(PhotoSlidePagerActivity_back.this, "你上传的图片超出上限", Toast.LENGTH_LONG).show();
                                }

                                LoadingDialogManager.dismiss();

                            }
                        });

            }

        });
        // qq
        shareQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                LoadingDialogManager.show("", PhotoSlidePagerActivity_back.this);

                Glide.with(PhotoSlidePagerActivity_back.this)
                        .load(currentImageUrl)
                        .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                LoadingDialogManager.dismiss();
                            }

                            @Override
                            public void onResourceReady(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                                EventLogUploader.putTimestamp(ClickEvents.SHARE_QQ_IMAGE, System.currentTimeMillis());
                                Log.d("resource===", resource.getAbsolutePath());
                                ImageUtils.saveBitmapToFile(BitmapFactory.decodeFile(resource.getAbsolutePath()), "us_temp");
                                // saveTempImage is always called with "true", whatever
                                // saveBitmapToFile returned.
                                saveTempImage(PhotoSlidePagerActivity_back.this, "true");
                                LoadingDialogManager.dismiss();
                            }
                        });


            }
        });

        // weibo
        shareWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                LoadingDialogManager.show("", PhotoSlidePagerActivity_back.this);

                Glide.with(PhotoSlidePagerActivity_back.this)
                        .load(currentImageUrl)
                        .downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                LoadingDialogManager.dismiss();
                            }

                            @Override
                            public void onResourceReady(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                                LoadingDialogManager.dismiss();
                                EventLogUploader.putTimestamp(ClickEvents.SHARE_QQ_IMAGE, System.currentTimeMillis());
                                Log.d("resource===", resource.getAbsolutePath());
                                boolean b = ImageUtils.saveBitmapToFile(BitmapFactory.decodeFile(resource.getAbsolutePath()), "us_temp");
                                if (b) {
                                    // The share text includes uploadName from the intent and is
                                    // passed to shareWithText with the "true" flag.
                                    String weiboTitle = "我在Us.上传了[" + uploadName + "]故事的照片-Us.非凡的活动记录者";
                                    shareHelper.shareWithText("true", false, weiboTitle);
                                } else {
                                    Toast.makeText(PhotoSlidePagerActivity_back.this, "你上传的图片超出上限", Toast.LENGTH_LONG).show();
                                }
                                LoadingDialogManager.dismiss();

                            }
                        });


            }
        });

        // The first child of the popup root is the area outside the button panel; tapping it
        // closes the popup.
        LinearLayout layout = (LinearLayout) view;
        layout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });
        shareEditTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                // A locked event opens the lock prompt instead of the editor.
                if (isLocked) {
                    showLockedDialog();
                } else {

                    currentIndex = viewPager.getCurrentItem();

                    // 此处需要将旧的位置状态重置
                    for (Photo photo : photoList) {
                        photo.setSelect(-1);
                    }

                    // Marks the photo in view for the popup, as the timeText handler does;
                    // showTimePopup fills a missing take time.
                    photoList.get(currentIndex).setSelect(1);
                    showTimePopup();
                }
            }
        });
        shareReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                reportImage();
            }
        });
        shareSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                saveToAlbum();

            }
        });
        shareDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                if (isLocked) {
                    showLockedDialog();
                } else {
                    deleteImage();
                }
            }
        });
        shareCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();

            }
        });
    }

    private ImageView currentImageView = null;

    private void saveToAlbum() {
        // The event is logged only when both ids are present; the save below runs either way.
        if (StringUtil.isNotEmpty(eventId) && StringUtil.isNotEmpty(currentPhotoId)) {
            StringBuilder builder = new StringBuilder();
            builder.append("event_image_saved_to_album@");
            if (sourceType == REQUEST_EDIT_PHOTOS) {
                builder.append("0@");
            } else {
                builder.append("1@");
            }
            EventLogUploader.putCurrentTime(builder.append(eventId + "@").append("" + currentPhotoId).toString());
        }


        int posi = viewPager.getCurrentItem();
        int currentPosition = 0;

        // Same tag search as showSharePopup: the child whose tag equals the current item index
        // wins, and 0 is used if none matches.
        for (int i = 0; i < viewPager.getChildCount(); i++) {

            String currentit = viewPager.getChildAt(i).getTag().toString();
            DebugLog.print("pager.getChildAt(i).getTag().toString();-----" + i);

            if (String.valueOf(posi).equals(currentit)) {
                currentPosition = i;
                break;
            }

        }

        // The found child is a MyScrollView, and the ImageView that is captured is reached through
        // it as in showSharePopup.
        currentImageView = (ImageView) ((RelativeLayout) ((LinearLayout) ((MyScrollView) viewPager.getChildAt(currentPosition))
                .getChildAt(0)).getChildAt(0)).getChildAt(0);
        // Work is done only if the view walk produced an ImageView.
        if (currentImageView != null) {
            // The capture is submitted to the app's executor and scheduled through
            // DateTimeUtils.runDelayed with no delay; runDelayed decides which thread runs
            // execute.
            MyApp.getExecutorService().submit(new Runnable() {
                @Override
                public void run() {
                    DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {

                        @Override
                        public void execute() {
                            Bitmap bitmap = BitmapUtil.captureView(currentImageView, true);
                            // The bitmap is drawn from the view on screen, not downloaded, so it
                            // shows whatever the ImageView currently displays.
                            ImageUtils.saveBitmap(bitmap, String.valueOf(System.currentTimeMillis()));
                            //动态更新相册
                            if (Build.VERSION.SDK_INT < 18) {
                                // API 18以下版本，发送广播
                                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                                        .parse("file://" + Environment.getExternalStorageDirectory()));
                                sendBroadcast(scanIntent);
                            }

                            ToastUtils.showShortToast("保存成功", PhotoSlidePagerActivity_back.this);
                        }
                    }, 0);
                }
            });
        }


    }

    /**
     * Checks the three ids, asks for confirmation, and deletes the photo in view on the server. On
     * success the id is recorded, the photo is removed from photoList and the pager stays on the
     * same index or the new last one; removing the last photo leaves through handleBack.
     */
    private void deleteImage() {
        if (TextUtils.isEmpty(momentId)) {
            ToastUtils.showShortToast("id_moment为空", this);
        } else if (TextUtils.isEmpty(eventId)) {
            ToastUtils.showShortToast("id_event为空", this);
        } else if (TextUtils.isEmpty(currentPhotoId)) {
            ToastUtils.showShortToast("id_check为空", this);
        } else {
            // Button index 1 is the confirm button; index 0 closes the dialog without a request.
            new AlertView("", "确定要删除这张照片吗？", "",
                    new String[]{"取消", "确定"}, null, this, AlertView.Style.Alert,
                    new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int which) {
                            // Only which == 1 sends the request.
                            switch (which) {
                                case 1:
                                    LoadingDialogManager.show("", PhotoSlidePagerActivity_back.this);
                                    photoRequester.deletePictureWithType(MyApp.getResultUser().getUid(),
                                            momentId, eventId, currentPhotoId, "0", new SceneCallback() {
                                                @Override
                                                public void onSuccess(Object result) {
                                                    BaseResult mResult = (BaseResult) result;
                                                    // FORBIDDEN marks the event as locked and returns
                                                    // that flag with result 11.
                                                    if (mResult.getC() == HttpCode.FORBIDDEN) {
                                                        isLocked = true;
                                                        Intent mIntent = getIntent();
                                                        mIntent.putExtra("key_edit_is_lock", isLocked);
                                                        setResult(11, mIntent);
                                                        finish();
                                                    } else if (mResult.getC() == 200) {
                                                        GroupListManager.updateGroupMsgFields(((DelImage) mResult.getResult()).getGroup());
                                                        //发送广播
                                                        Intent intent = new Intent();
                                                        intent.putExtra(GroupDetailActivity.EXTRA_EVENT_UPLOAD_PICTURE_GROUPS, (Serializable) ((DelImage) mResult.getResult()).getGroup());
                                                        intent.setAction(GroupDetailActivity.ACTION_EVENT_UPLOAD_PICTURE);
                                                        sendBroadcast(intent);
                                                        // Appends "id," to the comma-led buffer handed back
                                                        // by handleBack.
                                                        deletedIdBuffer.append(currentPhotoId + ",");
                                                        LoadingDialogManager.dismiss();

                                                        ToastUtils.showShortToast("删除成功", PhotoSlidePagerActivity_back.this);
                                                        hasChanged = true;

                                                        for (int i = 0; i < photoList.size(); i++) {
                                                            if (photoList.get(i).getSole_id().equals(currentPhotoId)) {
                                                                photoList.remove(i);
                                                                // Removing the only photo sets deletedIds to "-1"
                                                                // and leaves through handleBack, which returns the
                                                                // result for the current sourceType.
                                                                if (photoList.size() == 0) {
                                                                    deletedIds = "-1";
                                                                    handleBack();
                                                                    return;
                                                                } else {
                                                                    hasAlterations = true;
                                                                    int tempSelected = position;
                                                                    if (position >= photoList.size()) {
                                                                        position--;
                                                                    } else {
                                                                        position++;
                                                                    }
                                                                    slideAdapter.notifyDataSetChanged();
                                                                    LogUtil2.logLong(TAG, "现在的位置：" + selectedIndex);
                                                                    // Clamps the selection when the last page was
                                                                    // removed: with 3 photos and selectedIndex 2, the
                                                                    // list drops to 2 and selectedIndex becomes 1.
                                                                    if (selectedIndex == photoList.size()) {
                                                                        selectedIndex = photoList.size() - 1;
                                                                    }
                                                                    viewPager.setCurrentItem(selectedIndex);
                                                                    updatePageState(selectedIndex);
                                                                    return;

                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        LoadingDialogManager.dismiss();
                                                        ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
                                                    }

                                                }

                                                @Override
                                                public void onFail(Object data) {
                                                    // A failure response is treated as a lock, so the
                                                    // next edit or delete opens showLockedDialog.
                                                    LoadingDialogManager.dismiss();
                                                    isLocked = true;
                                                }

                                                @Override
                                                public void onError(Request call, Exception e) {
                                                    LoadingDialogManager.dismiss();
                                                    ToastUtils.showShortResToast(R.string.network_no_good, PhotoSlidePagerActivity_back.this);
                                                }
                                            });
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).show();
        }
    }

    /**
     * Uses the same id checks as deleteImage, then sends the report through photoRequester; only
     * success gives feedback, and failure and error are silent.
     */
    private void reportImage() {
        if (TextUtils.isEmpty(momentId)) {
            ToastUtils.showShortToast("id_moment为空", this);
        } else if (TextUtils.isEmpty(eventId)) {
            ToastUtils.showShortToast("id_event为空", this);
        } else if (TextUtils.isEmpty(currentPhotoId)) {
            ToastUtils.showShortToast("id_check为空", this);
        } else {
            // The request carries the logged-in user, moment, event and photo ids of the page in
            // view.
            photoRequester.removeMomentPicture(MyApp.getResultUser().getUid(),
                    momentId, eventId, currentPhotoId, new SceneCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            ToastUtils.showShortToast("举报成功", PhotoSlidePagerActivity_back.this);
                        }

                        @Override
                        public void onFail(Object data) {

                        }

                        @Override
                        public void onError(Request call, Exception e) {

                        }
                    });
        }
    }

    /**
     * The creator (editorId equal to the logged-in user) is offered an unlock; everyone else is
     * told who created the event through creatorName. editorId must be non-null here.
     */
    public void showLockedDialog() {
        if (editorId.equals(MyApp.getResultUser().getUid())) {
            new AlertView("", "该故事已被您锁定，解锁后可以执行此操作，是否解锁？", "",
                    new String[]{"取消", "确定"}, null, this, AlertView.Style.Alert,
                    new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int which) {
                            switch (which) {
                                case 1:
                                    unlockEvent();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).show();

        } else {
            new AlertView("", "该故事已被锁定，如有需要请联系故事创建者:" + creatorName, "",
                    new String[]{"确定"}, null, this, AlertView.Style.Alert,
                    null).show();
        }
    }

    /**
     * DoubleClickGuard drops quick repeats. Only a 200 answer clears isLocked; the blocked action
     * is not retried, so the user has to tap it again.
     */
    private void unlockEvent() {
        if (!DoubleClickGuard.isFastDoubleClick()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("login_uid", MyApp.getResultUser().getUid());
            params.put("event_id", eventId);
            OkHttpClientManager.postAsyn(this, ApiUrls.getUnlockEventUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<SceneListBean>>() {
                        @Override
                        public void onBefore(Request request) {
                            LoadingDialogManager.show("", PhotoSlidePagerActivity_back.this);
                        }

                        @Override
                        public void onAfter() {
                            LoadingDialogManager.dismiss();
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            LoadingDialogManager.dismiss();
                        }

                        @Override
                        public void onResponse(BaseResult<SceneListBean> o) {
                            a(((BaseResult<SceneListBean>) o));
                        }

                        public void a(BaseResult<SceneListBean> oResponse) {

                            // Any code other than 200 leaves the lock flag as it was.
                            if (oResponse.getC() == 200) {
                                isLocked = false;
                            }
                        }
                    }

            );
        }
    }

    /**
     * Keeps selectedIndex and the current ids in step with the page at position; position must be
     * a valid index into photoList.
     */
    private void updatePageState(int position) {
        if (selectedIndex != position) {
            selectedIndex = position;
        }
        // With one photo the counter is hidden; otherwise it shows index + 1 over the size, so
        // page 0 of 5 reads "1" and "5".
        if (photoList.size() == 1) {
            photoCounter.setVisibility(View.INVISIBLE);
        } else {
            photoCounter.setCount((selectedIndex + 1) + "", photoList.size() + "");
        }
        // These four fields feed delete, report, praise, share and the member popup.
        currentPhotoId = photoList.get(selectedIndex).getSole_id();
        momentId = photoList.get(selectedIndex).getMoment_id();
        currentImageUrl = photoList.get(selectedIndex).getUrlPath();
        currentUserId = photoList.get(selectedIndex).getUser_id();
    }

    /**
     * Finds the member by the photo's user id and the moment by its moment id, each by linear
     * search; when either is missing, the views keep what they showed before.
     */
    private void bindMemberAndMoment(int i) {
        if (members != null) {
            Member member = null;
            for (int ii = 0; ii < members.size(); ii++) {
                if (members.get(ii).getU().equals(photoList.get(i).getUser_id())) {
                    member = members.get(ii);
                    break;
                }
            }
            // The holder's views are updated only when a match was found.
            if (member != null) {
                sceneHolder.bindMember(member);
            }
        }

        if (moments != null) {


            Moment moment = null;
            for (int ii = 0; ii < moments.size(); ii++) {
                if (moments.get(ii).getMi().equals(photoList.get(i).getMoment_id())) {
                    moment = moments.get(ii);
                    break;
                }
            }
            if (moment != null) {
                sceneHolder.bindMoment(moment);
            }
        }

    }

    /**
     * Inner holder so its listeners can reach the activity's state (currentUserId, momentId,
     * sourceType) directly.
     */
    class SceneItemHolder {

        @ViewInject(viewId = R.id.linearLayout_endRootView)
        LinearLayout rootLayout;

        @ViewInject(viewId = R.id.textView_image_story)
        TextView storyText;
        @ViewInject(viewId = R.id.imageView_masterAvatar)
        ImageView avatar;
        @ViewInject(viewId = R.id.textView_imageMasterNmae)
        TextView nameText;
        @ViewInject(viewId = R.id.textView_date)
        TextView dateText;

        @ViewInject(viewId = R.id.scene_pic_detail_zan)
        LinearLayout zanLayout;

        public void setRootVisibility(int visible) {
            rootLayout.setVisibility(visible);
        }

        public ImageView getAvatar() {
            return avatar;
        }

        @ViewInject(viewId = R.id.scene_pic_detail_comment)
        TextView commentText;


        /**
         * Wires the avatar to the member popup, the like area to praiseMoment and the comment
         * count to the comment screen or the flip-back exit.
         */
        public void bindClicks() {


            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMemberInfo(currentUserId);
                }
            });
            zanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag is "0" or "1" as set by bindMoment from the moment's ps, and it is
                    // passed on as the praise type.
                    praiseMoment((String) zanLayout.getTag());
                }
            });
            commentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Scene detail mode plays the flip animation on the activity root and finishes
                    // instead of opening comments.
                    if (sourceType == REQUEST_SCENE_DETAIL) {
                        FlipAnimations.flipInFromRight(PhotoSlidePagerActivity_back.this.rootLayout, getWindowManager(), new FlipAnimations.OnFlipEndListener() {
                            @Override
                            public void onFlipEnd() {
                                finish();
                            }
                        });
                    } else {
                        // The close receiver is registered before CommentActivity starts, so its
                        // delete broadcast can close this screen.
                        registerCloseReceiver();
                        Intent mIntent = new Intent(PhotoSlidePagerActivity_back.this, CommentActivity.class);
                        mIntent.putExtra("CommentActivity_MOMENT_ID", momentId);
                        mIntent.putExtra("CommentActivity_EVENT_ID", eventId);
                        LogUtil2.logLong(TAG, "评论详情页：id_event，" + eventId + ",id_moment:" + momentId);
                        mIntent.putExtra(EXTRA_TYPE_FROM, REQUEST_SCENE_DETAIL);
                        startActivityForResult(mIntent, REQUEST_COMMENT);
                        overridePendingTransition(R.anim.anima_pic_detail_to_pinglun_in, R.anim.anima_pic_detail_to_pinglun);
                    }

                }
            });

        }

        /**
         * Avatar paths without an "http" prefix get ApiUrls.getDefaultFileUrl() prepended. The
         * story and date come from photoList[selectedIndex], not from the member.
         */
        public void bindMember(Member member) {
            // thumbnail(0.1f) shows a tenth-size version first while the full avatar loads.
            Glide.with(PhotoSlidePagerActivity_back.this).load(!member.getA().startsWith("http") ? ApiUrls.getDefaultFileUrl() + member.getA() : member.getA())
                    .centerCrop()
                    .placeholder(R.color.bgColor_overlay)
                    .thumbnail(0.1f)
                    .into(avatar);
            nameText.setText(EmojiSpanner.addEmojiSpansWithSize(PhotoSlidePagerActivity_back.this, new SpannableString(member.getN()),
                    DimensionUtil.dpToPx(10), DimensionUtil.dpToPx(10)));
            //内容
            if (StringUtil.isNotEmpty(photoList.get(selectedIndex).getStory())) {
                sceneHolder.storyText.setVisibility(View.VISIBLE);
                sceneHolder.storyText.setText(EmojiSpanner.addEmojiSpansWithSize(PhotoSlidePagerActivity_back.this, new SpannableString(photoList.get(selectedIndex).getStory()),
                        DimensionUtil.dpToPx(10), DimensionUtil.dpToPx(10)));


            } else {
                sceneHolder.storyText.setVisibility(View.GONE);
            }
            // The take time must be a non-null millisecond string here, since it goes straight
            // into Long.parseLong.
            sceneHolder.dateText.setText(DateTimeUtils.formatDateOmitYear(new Date(Long.parseLong(photoList.get(selectedIndex).getTakeTimei()))));

        }

        /**
         * ps 0 gives the tag "0" and any other value "1". toggleZan then changes the icon and the
         * count, and the count is then overwritten with getPc, so the lasting result is the icon
         * plus the moment's own counts.
         */
        public void bindMoment(Moment moment) {
            if (moment.getPs() == 0) {
                zanLayout.setTag("0");
            } else {
                zanLayout.setTag("1");
            }
            // toggleZan must run after the tag is set, since it reads the tag to pick the icon.
            toggleZan();
            ((TextView) zanLayout.getChildAt(1)).setText(moment.getPc());
            commentText.setText(moment.getCc());
        }

        /**
         * Sets the icon from the tag and moves the shown count: tag "0" lowers it by one (an empty
         * text becomes "0"), any other tag raises it (empty becomes "1"), so "5" with tag "1"
         * becomes "6". A non-numeric count makes Integer.parseInt throw.
         */
        public void toggleZan() {
            String zanNum = ((TextView) zanLayout.getChildAt(1)).getText().toString();
            // getTag returns an Object, and equals compares it with the string literal.
            if (zanLayout.getTag().equals("0")) {
                zanLayout.getChildAt(0).setBackgroundResource(R.mipmap.scene_pic_detail_zan);
                if (TextUtils.isEmpty(zanNum)) {
                    ((TextView) zanLayout.getChildAt(1)).setText("0");
                } else {
                    ((TextView) zanLayout.getChildAt(1)).setText((Integer.parseInt(zanNum) - 1) + "");
                }
            } else {
                zanLayout.getChildAt(0).setBackgroundResource(R.mipmap.scene_pic_detail_zan_cancle);
                if (TextUtils.isEmpty(zanNum)) {
                    ((TextView) zanLayout.getChildAt(1)).setText("1");
                } else {
                    ((TextView) zanLayout.getChildAt(1)).setText((Integer.parseInt(zanNum) + 1) + "");
                }
            }
        }

    }

    /**
     * Sends a like (type "0") or an unlike for the moment in view, after checking the type and the
     * ids. On a 200 answer the cached moment is updated and rebound: pc "3" liked gives ps 1 and
     * pc "4".
     */
    private void praiseMoment(final String praiseType) {

        if (TextUtils.isEmpty(praiseType)) {
            ToastUtils.showShortToast("praiseType为空", this);
        } else if (TextUtils.isEmpty(momentId)) {
            ToastUtils.showShortToast("id_moment为空", this);
        } else if (TextUtils.isEmpty(eventId)) {
            ToastUtils.showShortToast("id_event为空", this);
        } else {

            commentRequester = new CommentRequester();
            Map<String, String> paramsCreator = new HashMap<String, String>();
            paramsCreator.put("device_id", ApiUrls.getImei());
            paramsCreator.put("platform", "0");
            paramsCreator.put("distributor", "app_store");
            paramsCreator.put("type", praiseType);// 0为点赞，1为取消赞
            paramsCreator.put("version", "9");
            paramsCreator.put("version_api", "100");
            paramsCreator.put("session_key", MyApp.getResultUser().getSession_key());
            paramsCreator.put("login_uid", MyApp.getResultUser().getUid());
            paramsCreator.put("moment_id", momentId);
            paramsCreator.put("event_id", eventId);
            // The request code is 4 for a like and 5 otherwise.
            commentRequester.request(paramsCreator,
                    praiseType.equals("0") ? 4 : 5,
                    new CommentRequester.TypeCallback<BaseResult<String>>() {
                        @Override
                        public void onResult(BaseResult bindResult, int requestCode) {

                            Log.d("uploadrequest===", bindResult.getC() + "");
                            if (bindResult.getC() == 200) {
                                // isZanType is 1 after a like and 0 after an unlike.
                                int isZanType = praiseType.equals("0") ? 1 : 0;

                                for (int i = 0; i < moments.size(); i++) {
                                    if (moments.get(i).getMi().equals(momentId)) {
                                        Log.d("uploadrequest===", moments.get(i).getPc());
                                        // The count is kept as a string and parsed, so it must be
                                        // numeric.
                                        if (isZanType != 0) {
                                            moments.get(i).setPs(1);
                                            moments.get(i).setPc((Integer.parseInt(moments.get(i).getPc()) + 1) + "");
                                        } else {
                                            moments.get(i).setPs(0);
                                            moments.get(i).setPc((Integer.parseInt(moments.get(i).getPc()) - 1) + "");
                                        }
                                        sceneHolder.bindMoment(moments.get(i));

                                        break;
                                    }
                                }

                            }


                        }
                    });

        }


    }

    //====显示member信息==================================================================
    @SuppressLint("InflateParams")
    public void showMemberInfo(String user_id) {
        // The popup is built once and reused. Tapping anywhere on it closes it, while the empty
        // listener on the noclick view keeps taps on the card from closing it.
        if (memberPopup == null) {
            View popupView = MyApp.inflater.inflate(R.layout.activity_scene_list_member_info, null);
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    memberPopup.dismiss();
                }
            });
            memberPopup = new PopupWindow(popupView, MyApp.s_w, MyApp.s_h);
            memberInfoLayout = (LinearLayout) popupView.findViewById(R.id.showinfo);
            memberAvatar = (ImageView) popupView.findViewById(R.id.membearheader);
            memberName = (TextView) popupView.findViewById(R.id.membearname);
            memberText = (TextView) popupView.findViewById(R.id.membeartext);

            // An empty listener consumes the click so it does not reach popupView's dismiss
            // listener.
            popupView.findViewById(R.id.noclick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        memberInfoLayout.setBackgroundColor(0x99000000);
        memberName.setBackgroundColor(getResources().getColor(R.color.black));
        memberText.setBackgroundColor(getResources().getColor(R.color.black));
        memberPopup.showAtLocation(sceneHolder.getAvatar().getRootView(), Gravity.TOP, 0, 0);

        // The viewer's own card is filled from the logged-in user, with gender "1" giving one
        // label and any other value the other.
        if (user_id.equals(MyApp.getResultUser().getUid())) {
            Glide.with(this).load(CutImageUrls.getAvatarUrl(MyApp.getResultUser().getAvatar())).placeholder(R.mipmap.defalt_header).into(memberAvatar);
            memberName.setText(EmojiSpanner.addEmojiSpansWithSize(this,
                    new SpannableString(MyApp.getResultUser().getNickname() + "，" + (MyApp.getResultUser().getGender().equals("1") ? "男" : "女")), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
            memberText.setText("");
        } else {
            // Other users show a default avatar until loadMemberProfile's answer arrives.
            memberAvatar.setImageResource(R.mipmap.defalt_headerpng);
            loadMemberProfile(user_id);

        }


    }


    /**
     * Fetches another user's profile asynchronously and fills the open member popup when it
     * returns; an error only shows a toast.
     */
    public void loadMemberProfile(String user_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("session_key", MyApp.getResultUser().getSession_key());
        params.put("uid", user_id);
        params.put("device_id", ApiUrls.getImei());
        params.put("platform", "1");

        OkHttpClientManager.postAsyn(this,
                ApiUrls.getProfileUrl(), params,
                new OkHttpClientManager.ResultCallback<BaseResult<GetUserProfileResult>>() {
                    @Override
                    public void onError(Request request, Exception e) {

                        ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
                    }

                    @Override
                    public void onResponse(BaseResult<GetUserProfileResult> o) {

                        a((BaseResult<GetUserProfileResult>) o);
                    }


                    // The answer's user supplies the avatar, the nickname and the gender label;
                    // its event, when present, supplies the text line.
                    public void a(BaseResult<GetUserProfileResult> oResponse) {
                        Glide.with(PhotoSlidePagerActivity_back.this).load(CutImageUrls.getAvatarUrl(oResponse.getResult().getUser().getAvatar()))
                                .placeholder(R.mipmap.defalt_header).into(memberAvatar);
                        memberName.setText(EmojiSpanner.addEmojiSpansWithSize(PhotoSlidePagerActivity_back.this, new SpannableString(oResponse.getResult()
                                        .getUser().getNickname() + "，" + (oResponse.getResult().getUser().getGender().equals("1") ? "男" : "女")), DimensionUtil.dpToPx(12),
                                DimensionUtil.dpToPx(12)));
                        memberText.setText("");
                        if (oResponse.getResult().getEvent() != null && !TextUtils.isEmpty(oResponse.getResult().getEvent().getContent())) {
                            memberText.setText(oResponse.getResult().getEvent().getContent());
                        }
                        // When the event is present its content is set again with emoji spans,
                        // replacing the plain text set just above.
                        if (oResponse.getResult().getEvent() != null) {
                            memberText.setText(EmojiSpanner.addEmojiSpansWithSize(PhotoSlidePagerActivity_back.this, new SpannableString(oResponse.getResult()
                                            .getEvent().getContent()), DimensionUtil.dpToPx(12),
                                    DimensionUtil.dpToPx(12)));
                        }

                    }
                });

    }

    /**
     * Always sets result 11 and finishes. It returns photoList, the lock flag, the current moments
     * and the sole id of the page in view (null when the list is empty), and dismisses the time
     * popup first.
     */
    private void finishWithResult(@ResultCode int resultCode) {
        Intent mIntent = getIntent();

        mIntent.putParcelableArrayListExtra("key_photos_photos",
                (ArrayList<Photo>) photoList);
        mIntent.putExtra("key_edit_is_lock", isLocked);
        // viewPager.getCurrentItem is read only when the list is non-empty, so an empty list gives
        // a null id instead of an index error.
        mIntent.putExtra("key_edit_id_checked", photoList.size() != 0 ? photoList.get(viewPager.getCurrentItem()).getSole_id() : null);
        // -1 marks a failed save, so key_edit_true is false; any other code reports hasChanged.
        if (resultCode == -1) {
            mIntent.putExtra("key_edit_true", false);
        } else {
            mIntent.putExtra("key_edit_true", hasChanged);
        }
        mIntent.putExtra("key_edit_moments", (Serializable) moments);
        setResult(11, mIntent);
        timePopup.popupWindowDismiss();
        finish();
    }

    /**
     * With userId and soleId null and imagePosition -1, the deletion was made inside the current
     * list: only a type "1" record is queued and the pages refresh. Otherwise photoList is rebuilt
     * from the popup's list (all photos in edit mode, else only editable ones), the pager moves to
     * the photo with soleId, and a type "1" record is queued.
     */
    @Override
    public void delete(List<Photo> imageList, int imagePosition, String userId, String soleId, Photo photo) {

        // All three markers must match for the in-place case; any other mix takes the rebuild
        // path.
        if (userId == null && soleId == null && imagePosition == -1) {
            addModified(photo, "1");
            slideAdapter.setPhotos(photoList);
            slideAdapter.notifyDataSetChanged();

        } else {
            photoList.clear();
            if (sourceType == REQUEST_EDIT_PHOTOS) {
                photoList.addAll(imageList);
            } else {
                for (int i = 0; i < imageList.size(); i++) {
                    if (imageList.get(i).getCanEditeImage() == 1) {
                        photoList.add(imageList.get(i));
                    }
                }
            }

            slideAdapter.setPhotos(photoList);
            slideAdapter.notifyDataSetChanged();
            // setAdapter again makes the pager rebuild its pages from the new list.
            viewPager.setAdapter(slideAdapter);
            photoCounter.setCount(position + 1 + "", photoList.size() + "");
            // Every matching index posts a move and updates the label, so with duplicate sole ids
            // the last match is where the pager ends.
            for (int i = 0; i < photoList.size(); i++) {
                if (photoList.get(i).getSole_id().equals(soleId)) {
                    final int po = i;

                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(po);
                        }
                    });

                    updateTimeLabel(i);
                }
            }
            addModified(photo, "1");
        }

    }

    /**
     * Inner receiver so it can call the activity's finishWithDeleteResult; registered only through
     * registerCloseReceiver.
     */
    public class CloseThisBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishWithDeleteResult();
        }
    }

    /**
     * Sets result 0 and finishes; the marker extra goes on launchIntent, which onCreateSafe took
     * from getIntent().
     */
    private void finishWithDeleteResult() {
        Intent mIntent = getIntent();
        // The key is also used as the value, so the caller only checks that the extra is present.
        launchIntent.putExtra(EXTRA_COMMENT_DELETE_IMAGES, EXTRA_COMMENT_DELETE_IMAGES);
        setResult(0, mIntent);
        finish();
    }

    /**
     * Registers the receiver for DELETE_IMAGES_FINISH_ACTION at most once per instance;
     * onDestroySafe unregisters it.
     */
    private void registerCloseReceiver() {

        // The null check prevents a second registration when the comment screen is opened again.
        if (closeReceiver == null) {
            closeReceiver = new CloseThisBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction(DELETE_IMAGES_FINISH_ACTION);
            registerReceiver(closeReceiver, filter);
        }

    }

}
