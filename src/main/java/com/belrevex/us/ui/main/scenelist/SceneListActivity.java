/*
 * Shows one event's photo timeline and drives every edit made from it. A new event (id "0") opens
 * a full-screen first page whose finish button creates the event through saveScene; an existing
 * event first merges offline pending photos and then fetches its detail with loadSceneDetail.
 * Pictures live in three lists: serverPictures from the server, localPictures still uploading, and
 * allPictures, their time-sorted merge, which each refreshAdapter call hands to a fresh
 * SceneListAdapter2. Title, date, cover, lock, exit and share actions call the server and then
 * update locked, creatorUid, eventId and calendarScene, which sendSceneUpdateBroadcast reports to
 * the main activity and to group screens, while onUploadResult moves finished uploads from the
 * local list to the server list.
 */
package com.belrevex.us.ui.main.scenelist;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePopupWindow;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.mydailog.OnDismissListener;
import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.mydailog.AlertView;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.photopicker.PhotoPickerActivity;
import com.bigkoo.pickerview.Photo;
import com.belrevex.photopicker.utils.PhotoPickerIntent;
import com.belrevex.us.R;
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.media.PhotoPicker;
import com.belrevex.us.api.account.EventApi;
import com.belrevex.us.api.account.MessageDispatcher;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.config.HttpCode;
import com.belrevex.us.core.UploadFilesPrefs;
import com.belrevex.us.core.logcache.EventLogUploader;
import com.belrevex.us.dao.GroupListManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.model.Member;
import com.belrevex.us.model.Moment;
import com.belrevex.us.model.SceneListBean;
import com.belrevex.us.model.SceneListItem;
import com.belrevex.us.model.ScenePictrue;
import com.belrevex.us.model.group.detail.GroupEntity;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.model.upload.OutScene;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.ShareInviteActivity;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.ui.clip.ClipPhotoActivity;
import com.belrevex.us.ui.compound.CompoundPhotoPickerActivity;
import com.belrevex.us.ui.group.GroupDetailActivity;
import com.belrevex.us.ui.login.login.USShareInviteFragment;
import com.belrevex.us.ui.main.fragment.TemplateManager;
import com.belrevex.us.ui.main.scenelist.adapter.SceneListAdapter2;
import com.belrevex.us.ui.main.scenelist.adapter.SceneListMemberAdapter;
import com.belrevex.us.ui.main.scenelist.adapter.WindowFlagUtil;
import com.belrevex.us.ui.selectgroup.SelectGroupActivity;
import com.belrevex.us.ui.slidepager.PhotoSlidePagerActivity;
import com.belrevex.us.upload.ErweimaActivity;
import com.belrevex.us.upload.ShareContentActivity;
import com.belrevex.us.upload.utils.QqShareHelper;
import com.belrevex.us.upload.utils.UpUsSinaShareManCon;
import com.belrevex.us.util.BitmapUtil2;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.Logger;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.view.TimePickerEvent;
import com.belrevex.us.widget.DoubleClickHelper;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.us.widget.photozoomview.InternalViewInfo;
import com.belrevex.us.widget.photozoomview.PhotoZoomView;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.belrevex.us.widget.scenelist.PullToRefreshView;
import com.belrevex.us.widget.scenelist.SceneListImageview;
import com.belrevex.us.widget.scenelist.SceneListItemView;
import com.belrevex.us.widget.scenelist.SceneListLaGan;
import com.belrevex.us.widget.scenelist.SceneListView;
import com.belrevex.util.DoubleClickGuard;
import com.belrevex.util.emoji.EmojiSpanner;
import com.belrevex.util.emoji.EmojiUtil;
import com.squareup.okhttp.Request;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SceneListActivity extends BaseFragmentActivity implements MessageDispatcher.MessageListener, SceneListView.XListViewListener {

    private String TAG = "SceneListActivity";
    /**
     * Request code for the cover picked on the new-event first page; the result only previews the
     * image and keeps its path in localPhotoPath until the finish button uploads it.
     */
    private final int REQUEST_PHOTO_COVER = 291;
    public static final String TYPE_DYNAMIC = "TYPE_DYNAMIC";
    public static final String KEY_FROM_GROUP_DETAIL = "key_from_group_detail";
    public static final String KEY_TYPE_PHOTO_EDIT = "key_type_photo_edit";
    public static final String KEY_TYPE_ADD_GROUP = "key_type_add_group";
    /**
     * Result codes for a caller that opened this screen with KEY_TYPE_ADD_GROUP: resultCode starts
     * as RESULT_CODE_EXIT and becomes RESULT_CODE_BACK once saveScene succeeds, and onBackPressed
     * returns whichever is current.
     */
    public static final int RESULT_CODE_BACK = 100;
    public static final int RESULT_CODE_EXIT = 101;
    private final int RESULT_CODE_MOMENT = 100;
    /**
     * Photos handed in by the photo-edit entry; they seed localPictures and, when saveScene
     * creates the event, go out in the upload broadcast so they can be uploaded under the new id.
     */
    private ArrayList<Photo> selectedPhotos = null;

    public static final String KEY_FINAL_SCENE = "key_final_scene";
    public static final String KEY_GROUP_ID = "key_group_id";
    public static final String EXTRA_EVENT_ID = "EVENT_ID";
    public static final String EXTRA_GROUP_IDS = "GROUP_IDS";
    public static final int ACTION_SAVE = 1;
    public static final String CLICK_INVITE_EMAIL = "click_invite_email";
    public static final String CLICK_INVITE_CONTACTS = "click_invite_contacts";
    public static final String KEY_PHOTOS_PHOTOS = "key_photos_photos";
    public static final String KEY_EVENT_BEAN = "key_event_bean";
    public static final String KEY_SERVER_PICS = "key_server_pics";
    /**
     * Request codes that onActivityResultSafe routes by value: REQUEST_EDIT results go to
     * handleSelectedPhotos, REQUEST_SLIDE_PAGER results to handleEditResult, and
     * REQUEST_SELECT_GROUP appends a group id.
     */
    public static final int REQUEST_CLIP_PHOTO = 1;
    public static final int REQUEST_EDIT = 101;
    public static final int REQUEST_SLIDE_PAGER = 102;
    public static final int REQUEST_SELECT_GROUP = 103;
    public static final String KEY_SELECT_GROUP_ID = "key_select_group_id";
    public static final String KEY_EDIT_ID_CHECKED = "key_edit_id_checked";
    public static final String KEY_EDIT_ID_EVENT = "key_edit_id_event";
    public static final String KEY_EDIT_ID_MOMENT = "key_edit_id_moment";
    public static final String KEY_EDIT_ID_CREATE = "key_edit_id_create";
    public static final String KEY_EDIT_TRUE = "key_edit_true";
    public static final String KEY_EDIT_IS_LOCK = "key_edit_is_lock";
    public static final String KEY_EDIT_DEL_PICS = "key_edit_del_pics";
    public static final String KEY_EDIT_MOMENTS = "key_edit_moments";
    public static final String SHARE_TYPE = "share";
    public static final int STATE_LOCKED = 101;
    public static final int STATE_UNLOCKED = 102;
    public static final String KEY_TYPE_FROM = "key_type_from";
    public static final String KEY_TYPE_GROUP_DETAIL = "key_type_group_detail";
    public static final String KEY_TYPE_SELECT_GROUP = "key_type_select_group";

    TextView timeView;
    EditText titleEdit;
    private String title = "";
    private String imagepath;
    TextView headerText;
    ImageView headerImage;
    ImageView headerPic;
    View headerView;
    /**
     * Event start time in milliseconds; a date picked on the first page writes it directly, while
     * on an existing event it changes only after saveScene succeeds or a detail response brings a
     * different value.
     */
    private long sceneTime = 0;
    /**
     * "0" marks an event not yet created on the server; locking, exiting, the first-page flow and
     * the upload popup all branch on it, and saveScene replaces it with the id the server returns.
     */
    private String eventId = "0";
    /**
     * Mirrors the server status: loadSceneDetail sets it when status is "2" and toggleLock flips
     * it after a 200 response; refreshLockState pushes it into the views and the adapter.
     */
    private boolean locked = false;
    /**
     * Time-sorted merge of serverPictures and localPictures given to the adapter; rebuilds clear
     * it and refill it from those two lists.
     */
    private List<ScenePictrue> allPictures = new ArrayList<>();
    /**
     * Null until handleSceneResult runs; handleEditResult and onUploadResult then clear it, add to
     * it and sort it in place.
     */
    private List<ScenePictrue> serverPictures;
    /**
     * Photos picked or stored offline that are still uploading, marked islocal and keyed by
     * only_id; onUploadResult moves each one whose only_id appears in an upload result into
     * serverPictures, and refreshPictures drops them all.
     */
    private List<ScenePictrue> localPictures;
    private List<ScenePictrue> templatePictures;
    /**
     * Members from the bundled template data; a new event shows them after selfMember until the
     * server returns its own list.
     */
    private List<Member> templateMembers;
    private List<Member> members;
    /**
     * The current user as a member, filled from the logged-in user and placed first in the
     * template member list.
     */
    private Member selfMember;
    private List<Moment> moments;
    /**
     * Count of the current user's photos in this event, kept as a decimal string; "0" or empty
     * means none, and onUploadResult parses it with Integer.parseInt, so it must stay numeric.
     */
    private String uploadCount = "0";
    private Context context;
    MessageDispatcher eventPresenter;
    public Handler handler;
    public EventApi eventApi;
    private CalendarScene calendarScene;
    PhotoPicker photoPicker;
    private SceneListAdapter2 adapter;
    boolean sceneSaved = true;
    private RelativeLayout topBar;
    private ImageView topBack;
    private TextView sceneTitle;
    private ImageView topRight;

    private LinearLayout progressLayout;
    private TextView noPicText;
    public UserEventResult eventResult;
    private PopupWindow shareWindow;
    private LinearLayout shareRoot;
    private TextView shareUsFriend;
    private TextView shareUsEmail;
    private TextView sharePhoneFriend;
    private TextView shareQrcode;
    private TextView shareWeibo;
    private TextView shareCopy;
    private TextView shareQq;
    private TextView shareWeixin;
    private TextView shareWeixinCircle;
    private TextView shareQqCircle;
    String inviteLink;
    String shareLink;
    String imageLink;
    String inviteTitle;
    /**
     * Which share button was tapped, read by shareToOthers after the detail reload: 16 mail, 17
     * SMS, 21 qqShareHelper.shareToQzone, 22 compound picker, 23 copy link, 24 QR code; 18, 19 and
     * 20 fall through to the cover download path.
     */
    private int shareType;
    /**
     * Set by the buttons for types 18 to 21; while a share reload is pending it makes
     * loadSceneDetail show the loading dialog, and it stays set for later loads.
     */
    private boolean shareImage = false;
    private boolean shareAfter = false;
    /**
     * When true, the next loadSceneDetail keeps the shown lists and, on success, calls
     * shareToOthers (which clears this flag) instead of rebuilding the list, so a share always
     * uses freshly fetched links.
     */
    private boolean sharePending = false;

    /**
     * Set when wanchenAnimUp ends; pictureLayoutA's end handler does its work only after that,
     * which separates its first run from its second.
     */
    private boolean pageOneAnim = false;
    private RelativeLayout newpage;
    private RelativeLayout pictureLayout;
    private ImageView frist_top_back;
    private TextView scene_time_frist;
    private EditText scene_title_frist;
    private PhotoZoomView scene_list_header_firstimage_frist;
    private TextView scene_list_header_firstimagetext_frist;
    private TextView scene_list_header_wanchen_frist;
    private AlphaAnimation newpageA;
    private AlphaAnimation pictureLayoutA;
    private TranslateAnimation wanchenAnimDown;
    private TranslateAnimation wanchenAnimUp;
    private InternalViewInfo viewInfo;
    private boolean isTemplate = false;
    private PopupWindow showUpWindow;
    private TextView upimage;
    private TextView share_edit_time;
    private TextView share_addgroup;
    private TextView share_clock;
    private TextView share_exit;
    /**
     * Entry mode read from KEY_TYPE_FROM: KEY_TYPE_PHOTO_EDIT seeds local photos and suppresses
     * the upload popup, and KEY_TYPE_ADD_GROUP makes back and exit set a result for the caller.
     */
    private String typeFrom;
    /**
     * Group the event is opened under, sent with every save and detail request; it stays empty
     * when none was passed.
     */
    private String groupId = "";
    /**
     * Ids of groups holding this event, replaced by each detail response; saveScene adds groupId,
     * and a group picked in SelectGroupActivity is appended.
     */
    private ArrayList<String> groupIds;
    private List<GroupEntity> groupEntities;
    private String momentId;
    /**
     * Deleted image ids from the slide pager, concatenated exactly as returned with no separator
     * added here, and handed back as DEL_IMAGE_IDS when the screen was opened for a moment.
     */
    private String deletedImageIds = "";
    /**
     * True from the first page until the first sendSceneUpdateBroadcast after creation, which
     * sends the create broadcast once and clears it.
     */
    private boolean newEvent = false;
    /**
     * Set by loadSceneDetail to true unless the current user appears in the member list with an S
     * value other than "1"; topRight hides the share sheet's bottom row while it is true, and
     * setTopStatus clears it when it appends the user with S "0".
     */
    private boolean membersReady = false;
    /**
     * True between stop and resume; onUploadResult keeps newServerPictures only while this is set,
     * so handleEditResult can add them back.
     */
    private boolean inBackground = false;
    /**
     * Pictures that finished uploading while the screen was in the background; handleEditResult
     * puts them back into serverPictures before adding the returned photos, then clears them.
     */
    private List<ScenePictrue> newServerPictures = new ArrayList<>();
    /**
     * Set once handleSceneResult has built the list; setTopStatus waits for it before offering the
     * invitation popup.
     */
    private boolean sceneLoaded = false;
    View activityRoot;
    private EventLogUploader eventLogUploader;
    private boolean fromOtherSB = false;
    private boolean isFormDelete = false;
    private PullToRefreshView pullRefresh;

    /**
     * Sets up the share SDKs, reads the event from saved state or the intent, binds the list
     * header, and then takes one of two paths: a new event builds the first page and an empty list
     * at once, an existing one loads offline photos and requests the detail. Intent extras must be
     * present even when restoring, because the moment, group and entry-mode keys are always read
     * from them.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        // The header height is computed once per process into a static; with MyApp.s_w at 1080 it
        // is 1080 / 720 * 540 = 810 px plus 10 dp.
        if (MyApp.scene_list_top_height == 0) {
            MyApp.scene_list_top_height = (int) (MyApp.s_w / 720f * 540 + DimensionUtil.dpToPx(10));
        }
        // Left offset that centres a 315 dp block; with MyApp.s_w at 1080 and a density of 3 (945
        // px) it is (1080 - 945) * 0.5 = 67 px.
        if (MyApp.scene_list_top_left == 0) {
            MyApp.scene_list_top_left = (int) ((MyApp.s_w - DimensionUtil.dpToPx(315)) * 0.5);
        }

        // The share popup inflates its own layout through MyApp.inflater, so it can be built
        // before setContentView.
        initSharePopup();
        ((MyApp) this.getApplication()).acScenelist = this;
        context = this;

        setContentView(R.layout.activity_scene_list);

        activityRoot = findViewById(R.id.activityRoot);

        weiboShareManager = UpUsSinaShareManCon.getInstance(SceneListActivity.this);
        Intent intent = getIntent();
        weiboShareManager.initShareSdk(savedInstanceState, intent);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", SceneListActivity.this.context.getApplicationContext());
        qqShareHelper = QqShareHelper.getInstance(SceneListActivity.this);
        qqShareHelper.initTencent(savedInstanceState);
        eventLogUploader = new EventLogUploader(this);
        calendarScene = new CalendarScene();

        // Saved state wins over the intent for the four values onSaveInstanceState writes, so a
        // recreated screen keeps an event id that saveScene assigned after launch.
        if (savedInstanceState != null) {
            sceneTime = savedInstanceState.getLong("datetemp");
            eventId = savedInstanceState.getString("eventid");
            // Tags event log uploads with the current event id; onDestroySafe resets it to empty
            // and saveScene updates it when a new id arrives.
            EventLogUploader.userSuffix = eventId;
            imagepath = savedInstanceState.getString("imagepath");
            title = savedInstanceState.getString("title");
        } else {
            sceneTime = getIntent().getExtras().getLong("datetemp");
            eventId = getIntent().getExtras().getString("eventid");

            EventLogUploader.userSuffix = eventId;
            imagepath = getIntent().getExtras().getString("imagepath");
            title = getIntent().getExtras().getString("title");
        }
        // Present only when opened for a moment; a non-empty momentId makes back and the top back
        // button return result 11 with the deleted image ids and that moment's Ps value.
        if (getIntent().getExtras().getString("CommentActivity_momentId") != null) {
            momentId = getIntent().getExtras().getString("CommentActivity_momentId");
        }
        if (getIntent().getExtras().getString(KEY_GROUP_ID) != null) {
            groupId = getIntent().getExtras().getString(KEY_GROUP_ID);
        }

        if (getIntent().getExtras().getString(KEY_TYPE_FROM) != null) {
            typeFrom = getIntent().getExtras().getString(KEY_TYPE_FROM);
        }
        // In photo-edit mode the selected photos become localPictures before any list is built,
        // and fromGroupDetail decides whether creation is broadcast to the group screen.
        if (!TextUtils.isEmpty(typeFrom) && typeFrom.equals(KEY_TYPE_PHOTO_EDIT)) {
            selectedPhotos = getIntent().getParcelableArrayListExtra("SELECTED_PHOTOS");
            if (selectedPhotos != null) {
                localPictures = convertPhotos(selectedPhotos);
            }
            fromGroupDetail = getIntent().getBooleanExtra(KEY_FROM_GROUP_DETAIL, false);
        }

        LogUtil2.logLong(TAG, sceneTime + "," + eventId + "," + imagepath + "," + title + "," + momentId);

        // eventResult and calendarScene start from the launch values and are overwritten by server
        // responses; calendarScene is what the main activity receives.
        eventResult = new UserEventResult();
        eventResult.setCreateTime(sceneTime);
        eventResult.setEvent_id(eventId);
        calendarScene.setEvent_id(eventId);
        calendarScene.setName(title);
        calendarScene.setStart_time(sceneTime);
        calendarScene.setCover_page(imagepath);
        selfMember = new Member();
        selfMember.setA(MyApp.getResultUser().getAvatar());
        selfMember.setN(MyApp.getResultUser().getNickname());
        selfMember.setU(MyApp.getResultUser().getUid());

        processStatus = (TextView) findViewById(R.id.scene_list_top_processstatus);
        topBar = (RelativeLayout) findViewById(R.id.scene_list_top);
        topBack = (ImageView) findViewById(R.id.scene_list_top_back);
        sceneTitle = (TextView) findViewById(R.id.scene_list_title);
        topRight = (ImageView) findViewById(R.id.scene_list_top_right);
        rightLayout = (RelativeLayout) findViewById(R.id.right);
        laGan = (SceneListLaGan) findViewById(R.id.scene_list_lagan);
        sceneList = (SceneListView) findViewById(R.id.scene_list);
        upimage = (TextView) findViewById(R.id.upimage);
        noPicText = (TextView) findViewById(R.id.nopic);
        progressLayout = (LinearLayout) findViewById(R.id.scene_pro);
        popBack = (ImageView) findViewById(R.id.pop_layout_back);
        sceneList.addFooter();

        sceneList.bindHeader(sceneTime, imagepath, "0", viewInfo, title);
        sceneList.bindStickyBar(rightLayout, laGan);
        sceneList.setXListViewListener(this);

        // Mirrors the main activity's upload status, stored as flag@text: "true@abc" becomes
        // setTopStatus("abc", true, true), a yellow strip, any other flag gives red, and a string
        // that does not split into two parts is ignored.
        if (MyApp.Instance().acMain != null) {
            String status = MyApp.Instance().acMain.getUploadStatus();
            if (StringUtil.isNotEmpty(status)) {
                String[] siles = status.split("@");
                if (siles.length == 2) {
                    setTopStatus(siles[1], true, siles[0].equals("true"));
                }
            }
        }
        // Template data must be loaded before the new-event path, because handleSceneResult(null)
        // fills the members from templateMembers.
        loadTemplateData();

        // A new event shows the full-screen first page and builds its list at once from template
        // members; an existing event shows the loading dialog, merges offline photos first so they
        // are in localPictures when the detail response is merged, then requests the detail.
        if (eventId.equals("0")) {
            newEvent = true;
            WindowFlagUtil.enableFullscreen(this);
            initFristPager();
            handleSceneResult(null);
        } else {
            newEvent = false;
            LoadingDialogManager.show("", this);
            WindowFlagUtil.disableFullscreen(this);
            loadLocalPhotos();
            loadSceneDetail();
        }

        // initPresenters also binds titleEdit, timeView and headerImage, which the first page's
        // finish button, saveScene and the detail response use later.
        bindTopListeners();
        initPresenters();
    }

    /**
     * Wires the full-screen first page of a new event. Its finish button calls saveScene with
     * state 11; on success playFirstPageExit starts the animations built here, which fade the page
     * out, slide the upload button in and fade the list header back in.
     */
    private void initFristPager() {
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/apple_chancery.ttf");
        pictureLayout = (RelativeLayout) findViewById(R.id.scene_list_second);
        myview0 = findViewById(R.id.myview0);
        myview = findViewById(R.id.myview);
        newpage = (RelativeLayout) findViewById(R.id.scene_list_frist);
        newpage.setBackgroundColor(Color.BLACK);
        newpage.setVisibility(View.VISIBLE);
        frist_top_back = (ImageView) findViewById(R.id.scene_list_top_back_frist);
        scene_time_frist = (TextView) findViewById(R.id.scene_time_frist);
        scene_time_frist.setTypeface(typeFace);
        scene_time_frist.setText(DateTimeUtils.formatDotDateYear(sceneTime));
        scene_title_frist = (EditText) findViewById(R.id.scene_title_frist);
        scene_list_header_firstimage_frist = (PhotoZoomView) findViewById(R.id.scene_list_header_firstimage_frist);
        scene_list_header_firstimagetext_frist = (TextView) findViewById(R.id.scene_list_header_firstimagetext_frist);
        scene_list_header_wanchen_frist = (TextView) findViewById(R.id.scene_list_header_wanchen_frist);

        // Tapping the page background closes the keyboard and restores the title hint; returning
        // true consumes every touch on the page.
        newpage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        updateFirstTitleHint();
                        SystemUtil.clearFocusAndHide(context, scene_title_frist);
                        break;
                }
                return true;
            }
        });
        frist_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the add-group flow, leaving before the event exists reports RESULT_CODE_EXIT.
                if (!TextUtils.isEmpty(typeFrom) && typeFrom.equals(KEY_TYPE_ADD_GROUP)) {
                    setResult(RESULT_CODE_EXIT, null);
                }
                finish();
            }
        });
        scene_time_frist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 2 makes the picker only set sceneTime and the first-page label, since the
                // event is not saved until finish.
                showDatePicker(2);
            }
        });
        scene_title_frist.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is what a hardware Enter key reports, so both it and the Done action
                // close the keyboard.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    SystemUtil.clearFocusAndHide(context, scene_title_frist);
                    scene_title_frist.clearFocus();
                }
                return true;
            }
        });
        // The chosen cover returns under REQUEST_PHOTO_COVER, which previews it on both headers
        // and stores the path that finish uploads.
        scene_list_header_firstimage_frist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoPickerIntent intent = new PhotoPickerIntent(SceneListActivity.this);
                intent.setPhotoCount(1);
                intent.putExtra(PhotoPickerActivity.EXTRA_PICK_MODE, 0);
                intent.setShowCamera(true);
                startActivityForResult(intent, REQUEST_PHOTO_COVER);
            }
        });
        scene_list_header_wanchen_frist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is required; the first page's date text and title are copied into the
                // list header first because saveScene reads the title from titleEdit. Newlines are
                // stripped, so "Trip\nDay" becomes "TripDay".
                if (StringUtil.isNotEmpty(scene_title_frist.getText().toString())) {
                    timeView.setText(scene_time_frist.getText().toString());
                    title = scene_title_frist.getText().toString().replaceAll("\n","");
                    titleEdit.setText(EmojiSpanner.addEmojiSpansWithSize(context, new SpannableString(title), DimensionUtil.dpToPx(22), DimensionUtil.dpToPx(22)));

                    // State 11 is the only state whose success runs playFirstPageExit;
                    // localPhotoPath is null when no cover was picked.
                    saveScene(null, localPhotoPath, 11);
                } else {
                    // Without a title a prompt is shown; when it closes the list scrolls to the
                    // top and, after a 1 ms delay, the first-page title gets focus and the soft
                    // keyboard is toggled.
                    CusDialogView.show(context, "", "请输入标题", null, "输入", new CusDialogView.DialogCallback() {
                        @Override
                        public void initDialog(CusDialogView fragment) {
                        }

                        @Override
                        public void addDialogListener(View layout) {
                            CusDialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    sceneList.smoothScrollToPositionFromTop(0, 0, 200);
                                    DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
                                        @Override
                                        public void execute() {
                                            scene_title_frist.setHint("");
                                            scene_title_frist.requestFocus();
                                            ((InputMethodManager)scene_title_frist.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        }
                                    }, 1);
                                }
                            });
                        }
                    }, null);
                }

            }
        });
        // Exit animation chain: playFirstPageExit starts newpageA, pictureLayoutA and
        // wanchenAnimDown together; when newpageA ends the page is hidden and upimage slides up
        // with wanchenAnimUp, whose end replays pictureLayoutA on the header and sets pageOneAnim.
        newpageA = new AlphaAnimation(1, 0);
        newpageA.setDuration(500);
        newpageA.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                newpage.setVisibility(View.GONE);
                upimage.startAnimation(wanchenAnimUp);
                upimage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        pictureLayoutA = new AlphaAnimation(0, 1);
        pictureLayoutA.setDuration(500);
        pictureLayoutA.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Work is done only on the second run of pictureLayoutA, the one started from
                // wanchenAnimUp; the first run, started by playFirstPageExit, ends after 500 ms
                // while pageOneAnim is still false.
                if (pageOneAnim) {
                    sceneList.getVheaderup().setVisibility(View.VISIBLE);
                    if (allPictures == null || allPictures.size() == 0) {
                        noPicText.setVisibility(View.VISIBLE);
                    }
                    // Photo-edit entries already carry photos, so the upload popup is only offered
                    // to other entries.
                    if (TextUtils.isEmpty(typeFrom) || !typeFrom.equals(KEY_TYPE_PHOTO_EDIT)) {
                        if (showUpWindow == null) {
                            createShowUpPopup();
                        }
                        showMask();
                        showUpWindow.showAtLocation(upimage.getRootView(), Gravity.TOP, 0, 0);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // wanchenAnimDown moves the finish button down 40 dp, and wanchenAnimUp brings upimage up
        // from 40 dp below its place.
        wanchenAnimDown = new TranslateAnimation(0, 0, 0, DimensionUtil.dpToPx(40));
        wanchenAnimDown.setDuration(500);

        wanchenAnimUp = new TranslateAnimation(0, 0, DimensionUtil.dpToPx(40), 0);
        wanchenAnimUp.setDuration(500);
        wanchenAnimUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sceneList.getVheaderup().startAnimation(pictureLayoutA);
                pageOneAnim = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Leaves fullscreen and hides the header, empty text and upload button, so the animation chain
     * from initFristPager can reveal them again.
     */
    private void playFirstPageExit() {
        WindowFlagUtil.disableFullscreen(this);
        myview0.setVisibility(View.GONE);
        sceneList.getVheaderup().setVisibility(View.INVISIBLE);
        noPicText.setVisibility(View.INVISIBLE);
        upimage.setVisibility(View.INVISIBLE);
        newpage.startAnimation(newpageA);
        pictureLayout.startAnimation(pictureLayoutA);
        scene_list_header_wanchen_frist.startAnimation(wanchenAnimDown);
    }

    /**
     * Builds the share sheet once: each share button records shareType before checkBeforeShare,
     * while the edit, lock, exit and add-group items run their own flows, and any dismissal fades
     * the dim mask out.
     */
    private void initSharePopup() {
        View v = MyApp.inflater.inflate(R.layout.scene_us_share, null);
        // The sheet is MyApp.s_h less MyApp.s_s and 45 dp tall: with 1920, 72 and 135 px that is
        // 1713 px; it is focusable, so it takes key and touch input while shown.
        shareWindow = new PopupWindow(v, MyApp.s_w, MyApp.s_h - MyApp.s_s - DimensionUtil.dpToPx(45), true);
        shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideMask();
            }
        });
        shareWindow.setOutsideTouchable(false);
        shareWindow.setBackgroundDrawable(new BitmapDrawable());
        shareWindow.setAnimationStyle(R.style.mypop);
        shareRoot = (LinearLayout) v.findViewById(R.id.pop_all_linear);
        shareWeixin = (TextView) v.findViewById(R.id.share_weixin);
        shareWeixinCircle = (TextView) v.findViewById(R.id.share_weixin_fcircle);
        shareWeibo = (TextView) v.findViewById(R.id.share_weibo);

        shareQq = (TextView) v.findViewById(R.id.share_qq);
        shareQqCircle = (TextView) v.findViewById(R.id.share_qq_circle);
        shareUsFriend = (TextView) v.findViewById(R.id.share_us_friend);
        shareUsEmail = (TextView) v.findViewById(R.id.share_us_email);
        sharePhoneFriend = (TextView) v.findViewById(R.id.share_phone_friend);
        shareCopy = (TextView) v.findViewById(R.id.share_url);
        shareQrcode = (TextView) v.findViewById(R.id.share_erweima);
        shareBottom = (LinearLayout) v.findViewById(R.id.share_bottom);
        share_edit_time = (TextView) v.findViewById(R.id.share_edit_time);
        share_exit = (TextView) v.findViewById(R.id.share_exit);
        share_addgroup = (TextView) v.findViewById(R.id.share_addgroup);
        share_clock = (TextView) v.findViewById(R.id.share_clock);
        shareCancel = (TextView) v.findViewById(R.id.share_cancel);
        shareCancel0 = v.findViewById(R.id.share_cancel0);
        shareCancel1 = v.findViewById(R.id.share_cancel1);
        shareCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWindow.dismiss();
            }
        });
        shareQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWindow.dismiss();
                // Each share button dismisses the sheet, stores its type for shareToOthers and
                // then checks title and uploads; those checks may end the flow before any share
                // happens.
                shareType = 24;
                checkBeforeShare();
            }
        });
        shareCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWindow.dismiss();
                shareType = 23;
                checkBeforeShare();
            }
        });
        shareWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWindow.dismiss();
                shareType = 18;
                // Types 18 to 21 also set shareImage, which shows the loading dialog during the
                // share reload.
                shareImage = true;
                checkBeforeShare();
            }
        });
        shareWeixinCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWindow.dismiss();
                shareImage = true;
                shareType = 19;
                checkBeforeShare();
            }
        });
        shareQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWindow.dismiss();
                shareImage = true;
                shareType = 20;
                checkBeforeShare();
            }
        });
        shareWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWindow.dismiss();
                shareType = 22;
                checkBeforeShare();
            }
        });
        shareQqCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWindow.dismiss();
                shareImage = true;
                shareType = 21;
                checkBeforeShare();
            }
        });
        shareUsEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWindow.dismiss();
                shareType = 16;
                checkBeforeShare();
            }
        });
        sharePhoneFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWindow.dismiss();
                shareType = 17;
                checkBeforeShare();
            }
        });
        ((LinearLayout) v).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWindow.dismiss();
            }
        });

        // Editing a locked event goes to the locked dialog instead of the slide pager.
        share_edit_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWindow.dismiss();
                if (locked) {
                    showLockedDialog();
                } else {
                    onEditClick();
                }
            }
        });
        share_clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWindow.dismiss();
                onLockClick();
            }
        });
        share_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWindow.dismiss();
                exitEvent();
            }
        });
        // The picker receives the groups already holding the event; a chosen group comes back
        // under REQUEST_SELECT_GROUP and is appended to groupIds.
        share_addgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWindow.dismiss();
                Intent intent = new Intent(SceneListActivity.this, SelectGroupActivity.class);
                intent.putExtra("TYPE_FROME", "FROM_SCENELIST_ADD_GROUP");
                intent.putStringArrayListExtra(EXTRA_GROUP_IDS, groupIds);
                intent.putExtra(EXTRA_EVENT_ID, eventId);
                if (groupIds != null) {
                    LogUtil2.logLong(TAG, "已有小组：" + groupIds.toString());
                }
                startActivityForResult(intent, REQUEST_SELECT_GROUP);
            }
        });

    }

    /**
     * Opens the compound picker with the server photos, the share type and extra text; share type
     * 22 uses it with a text built from the title and share link.
     */
    public void openCompoundPicker(int shareType, String extra) {
        Intent intent = new Intent(SceneListActivity.this, CompoundPhotoPickerActivity.class);
        intent.putExtra("key_server_pics", buildServerPhotos());
        intent.putExtra("type", shareType);
        intent.putExtra("content", extra);
        startActivity(intent);
    }

    /**
     * Converts serverPictures into Photo objects with absolute URLs from ApiUrls.fileUrl; each Pi
     * must be a decimal integer or parseInt throws, and a null server list gives an empty result.
     */
    @NonNull
    private ArrayList<Photo> buildServerPhotos() {
        ArrayList<Photo> list = new ArrayList<>();
        if (serverPictures != null) {
            for (ScenePictrue item : serverPictures) {
                Photo photo = new Photo();
                photo.setId(Integer.parseInt(item.getPi()));
                photo.setTakeTimei(item.getT());
                photo.setStory(item.getC());
                photo.setUser_id(item.getU());
                photo.setSourceSize(item.getS());
                photo.setUrlPath(ApiUrls.fileUrl + item.getP());
                photo.setPath(ApiUrls.fileUrl + item.getP());
                photo.setCanEditeImage(-1);
                list.add(photo);
            }
        }
        return list;
    }

    /**
     * The creator is offered an unlock, where the second button (position 1) calls toggleLock;
     * anyone else only sees the creator's name. creatorUid must be set before this is called.
     */
    public void showLockedDialog() {
        if (creatorUid.equals(MyApp.getResultUser().getUid())) {
            new AlertView("", "该故事已被您锁定，解锁后可以执行此操作，是否解锁？", "", new String[]{"取消", "确定"},
                    null, context, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    switch (position) {
                        case 1:
                            toggleLock();
                            break;
                    }
                }
            }).show();
        } else {
            new AlertView("", "该故事已被锁定，如有需要请联系故事创建者:" + creatorName, "", new String[]{"确定"},
                    null, context, AlertView.Style.Alert, null).show();
        }
    }

    /**
     * EventApi is built on the handler returned by attaching this screen as a dispatcher listener,
     * and bindViews then takes the header views that later save and detail code writes to.
     */
    private void initPresenters() {
        eventPresenter = MessageDispatcher.getInstance(this);
        handler = eventPresenter.attachListener(this);
        eventApi = EventApi.getInstance(handler, this);
        photoPicker = PhotoPicker.getInstance();
        photoPicker.setActivity(this);
        headerImage = sceneList.getvheaderfirstiamge();
        bindViews(sceneList);
    }

    /**
     * Drops this screen from the shared picker, API and dispatcher references before the base
     * class tears down, and resets the log suffix so later logs are not tagged with this event.
     */
    @Override
    protected void onDestroySafe() {
        EventLogUploader.userSuffix = "";
        photoPicker.detach();
        photoPicker.setActivity(null);
        photoPicker = null;
        eventApi = null;
        handler = null;
        eventPresenter = null;
        super.onDestroySafe();
        ((MyApp) this.getApplication()).acScenelist = null;
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored, so a cancelled picker or editor changes nothing here.
        if (data != null) {
            switch (requestCode) {
                //头像裁切
                case REQUEST_CLIP_PHOTO:
                    // A crop is accepted only when its result code equals
                    // ClipPhotoActivity.resultCode; the cropped file then becomes the cover
                    // through saveScene state 5.
                    if (resultCode == ClipPhotoActivity.resultCode) {
                        String path = data.getStringExtra("path");
                        System.out.println("-------------------------裁切图片路径-----------" + path);
                        saveScene(null, path, 5);
                    }
                    break;
                // Only previews the picked cover on the first page and the list header; the upload
                // happens later from the first page's finish button. The isFinishing check keeps
                // Glide from loading into a closing screen.
                case REQUEST_PHOTO_COVER:
                    if (data != null) {
                        localPhotoPath = data.getStringExtra("path");
                        if (StringUtil.isNotEmpty(localPhotoPath) && !((SceneListActivity) context).isFinishing()) {
                            Glide.with(context).load(localPhotoPath).thumbnail(0.3f).placeholder(R.mipmap.ic_photo_black_48dp).error(R.mipmap.ic_broken_image_black_48dp).into(scene_list_header_firstimage_frist);
                            Glide.with(context).load(localPhotoPath).thumbnail(0.3f).placeholder(R.mipmap.ic_photo_black_48dp).error(R.mipmap.ic_broken_image_black_48dp).into(headerImage);
                            scene_list_header_firstimagetext_frist.setVisibility(View.GONE);
                        }
                    }
                    break;
                case REQUEST_EDIT:
                    handleSelectedPhotos(data);
                    break;
                case REQUEST_SLIDE_PAGER:
                    handleEditResult(data);
                    break;
                // groupIds must be non-null at this point for the chosen id to be appended.
                case REQUEST_SELECT_GROUP:
                    if (!TextUtils.isEmpty(data.getStringExtra(KEY_SELECT_GROUP_ID))) {
                        groupIds.add(data.getStringExtra(KEY_SELECT_GROUP_ID));
                    }
                    break;
            }
        }
    }

    /**
     * Tells the main activity about calendarScene, then sends one group broadcast: a deleted event
     * sends the out-of-group one with groupEntities and uploadCount (only when groupIds is set), a
     * just-created event sends the create one once and only when opened from a group detail, and
     * every other call sends an update.
     */
    private void sendSceneUpdateBroadcast() {
        if (MyApp.Instance().acMain != null) {
            MyApp.Instance().acMain.onSceneBack(calendarScene);
        }
        if (calendarScene.isdel()) {
            if (groupIds != null) {
                Intent intent = new Intent();
                intent.putExtra(GroupDetailActivity.EXTRA_OUT_EVENT_GROUPS, (Serializable) groupEntities);
                intent.putExtra(GroupDetailActivity.EXTRA_OUT_EVENT_ID, eventId);
                intent.putExtra(GroupDetailActivity.EXTRA_OUT_EVENT_PIC_NUM, uploadCount);
                intent.setAction(GroupDetailActivity.ACTION_OUT_GROUP_EVENT);
                sendBroadcast(intent);
            }
        } else if (newEvent) {
            newEvent = false;
            if (fromGroupDetail) {
                // The create broadcast carries a fresh copy with zero uploads, status "0" and role
                // "1", and takes op_uid from the uid that saveScene stored.
                CalendarScene calendarScene = new CalendarScene();
                calendarScene.setName(this.calendarScene.getName());
                calendarScene.setEvent_id(this.calendarScene.getEvent_id());
                calendarScene.setCover_page(this.calendarScene.getCover_page());
                calendarScene.setUid(MyApp.getResultUser().getUid());
                calendarScene.setStart_time(sceneTime);
                calendarScene.setUpload_count("0");
                calendarScene.setStatus("0");
                calendarScene.setOp_uid(this.calendarScene.getUid());
                calendarScene.setRole("1");
                Intent intent = new Intent();
                intent.putExtra(GroupDetailActivity.EXTRA_CREATE_GROUP_EVENT, calendarScene);
                intent.setAction(GroupDetailActivity.ACTION_CREATE_GROUP_EVENT);
                sendBroadcast(intent);
            }
        } else {
            // For an update the copy carries the current uploadCount, so group screens can show
            // the photo number.
            CalendarScene calendarScene = new CalendarScene();
            calendarScene.setName(this.calendarScene.getName());
            calendarScene.setEvent_id(this.calendarScene.getEvent_id());
            calendarScene.setCover_page(this.calendarScene.getCover_page());
            calendarScene.setUid(MyApp.getResultUser().getUid());
            calendarScene.setStart_time(sceneTime);
            calendarScene.setUpload_count(uploadCount);
            Intent intent = new Intent();
            intent.putExtra(GroupDetailActivity.EXTRA_CREATE_GROUP_EVENT, calendarScene);
            intent.setAction(GroupDetailActivity.ACTION_UPDATE_GROUP_EVENT);
            sendBroadcast(intent);
        }
    }

    //刷新评论详情intent
    private void handleEditResult(Intent data) {
        // Handles the slide pager's return: a deletion from comments or a newly locked event
        // triggers a full reload, otherwise moments and the lock state are taken over and
        // serverPictures is rebuilt from the returned photos. data is non-null here because
        // onActivityResultSafe drops null results.
        List<com.bigkoo.pickerview.Photo> photos = null;
        if (data != null) {
            if (data.getStringExtra("key_COMMENT_DETELE_IMAGES") != null) {
                loadSceneDetail();
                return;
            }
            if (data.getSerializableExtra(KEY_EDIT_MOMENTS) != null) {
                moments = (List<Moment>) data.getSerializableExtra(KEY_EDIT_MOMENTS);
                if (adapter != null) {
                    adapter.setMoments(moments);
                }
            }
            // Becoming locked reloads everything and stops here; becoming unlocked only refreshes
            // the lock views and continues with the photos.
            boolean isLock = data.getBooleanExtra(KEY_EDIT_IS_LOCK, false);
            if (!locked && isLock) {
                locked = true;
                loadSceneDetail();
                return;
            } else if (!isLock && locked) {
                locked = false;
                refreshLockState();
            }
            photos = data.getParcelableArrayListExtra(KEY_PHOTOS_PHOTOS);
        }
        if (photos != null) {
            LogUtil2.logLong(TAG, "formEditImage：null != photos,," + photos.size());
        } else {
            LogUtil2.logLong(TAG, "formEditImage：null");
        }

        String del_image_ids = data.getStringExtra(KEY_EDIT_DEL_PICS);
        LogUtil2.logLong(TAG, "返回的数据：" + del_image_ids);
        // The returned ids are appended to the running string and handed back on exit for a
        // moment.
        deletedImageIds = deletedImageIds + del_image_ids;

        // The rebuild starts with pictures that finished uploading while away, then each returned
        // photo becomes a server picture; a photo without a user id is credited to the current
        // user. With three photos, two of them the user's, uploadCount becomes "2".
        if (photos != null && photos.size() != 0) {
            serverPictures.clear();
            if (newServerPictures != null && newServerPictures.size() > 0) {
                serverPictures.addAll(newServerPictures);
                newServerPictures.clear();
            }

            int myServerCount = 0;
            for (int i = 0, size = photos.size(); i < size; i++) {
                ScenePictrue ps = new ScenePictrue();
                ps.setC(TextUtils.isEmpty(photos.get(i).getStory()) ? "" : photos.get(i).getStory());
                ps.setT(photos.get(i).getTakeTimei());
                if (StringUtil.isNotEmpty(photos.get(i).getUser_id())) {
                    ps.setU(photos.get(i).getUser_id());
                } else {
                    ps.setU(MyApp.getResultUser().getUid());
                }
                ps.setPi("" + photos.get(i).getSole_id());
                // The path is stored relative to the default file URL, so base + "a/b.jpg" is kept
                // as "a/b.jpg", the form buildServerPhotos prefixes again with ApiUrls.fileUrl.
                ps.setP(photos.get(i).getUrlPath().replace(ApiUrls.getDefaultFileUrl(), ""));
                ps.setS(photos.get(i).getSize());
                ps.setIslocal(false);
                ps.setEvent_id(eventId);
                ps.setMi(photos.get(i).getMoment_id());
                serverPictures.add(ps);

                if (ps.getU().equals(MyApp.getResultUser().getUid())) {
                    myServerCount++;
                }

            }
            uploadCount = "" + myServerCount;
            SceneSorter.sortByTime(serverPictures);
            allPictures.clear();
            allPictures.addAll(serverPictures);
            // Local pictures are appended after the sort, so they follow the server ones.
            if (localPictures != null && localPictures.size() > 0) {
                allPictures.addAll(localPictures);
            }
            refreshAdapter(false);
            sceneList.bindMembers(membersReady, locked, members);
            laGan.setMembers(members);
            sceneList.setselection(data.getStringExtra(KEY_EDIT_ID_CHECKED));
        } else {
            // An empty return means no server photos remain: only pictures uploaded while away are
            // kept, and with nothing at all the list falls back to the placeholder template.
            uploadCount = "0";
            serverPictures.clear();
            allPictures.clear();
            if (newServerPictures != null && newServerPictures.size() > 0) {
                serverPictures.addAll(newServerPictures);
                allPictures.addAll(newServerPictures);
                newServerPictures.clear();
            }
            if (localPictures != null && localPictures.size() > 0) {
                allPictures.addAll(localPictures);
                refreshAdapter(false);
            } else if (allPictures.size() > 0) {
                refreshAdapter(false);
            } else {
                refreshAdapter(true);
                sceneList.setIsTemplate(true);
                sceneList.setAdapter(adapter);
                sceneList.bindMembers(membersReady, locked, members);
                laGan.setMembers(members);
            }
        }

    }

    /**
     * Builds a new SceneListAdapter2 from the current lists each time instead of updating the old
     * one, then sizes the empty-state text; isPlaceHolder asks the adapter for its placeholder
     * content.
     */
    private void refreshAdapter(boolean isPlaceHolder) {
        adapter = new SceneListAdapter2(this, title);
        adapter.bindData(sceneList, allPictures, serverPictures, members, moments, isPlaceHolder, creatorUid, locked, eventId, isTemplate);
        sceneList.setAdapter(adapter);
        if (allPictures == null || allPictures.size() == 0) {
            if (noPicText.getVisibility() != View.VISIBLE) {
                noPicText.setVisibility(View.VISIBLE);
                // The empty text fills what is left below the header: with s_h 1920, s_s 72,
                // header 810 and 45 dp plus 40 dp at density 3 (255 px) it is 1920 - 72 - 810 -
                // 255 = 783 px.
                int minHeight = MyApp.s_h - MyApp.s_s - MyApp.scene_list_top_height - DimensionUtil.dpToPx(45) - DimensionUtil.dpToPx(40);
                noPicText.setMinHeight(minHeight);
            }
        } else if (noPicText.getVisibility() != View.GONE) {
            noPicText.setVisibility(View.GONE);
        }
    }

    /**
     * Handles photos returned by the picker: a lock flag means the event was locked meanwhile, so
     * it reloads; otherwise the new photos join localPictures and the list is rebuilt, local
     * before server, then sorted by time so both interleave.
     */
    private void handleSelectedPhotos(Intent data) {
        if (data != null) {
            boolean isLock = data.getBooleanExtra(KEY_EDIT_IS_LOCK, false);
            if (isLock) {
                loadSceneDetail();
            } else {
                ArrayList<Photo> photos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                if (photos != null) {
                    if (localPictures == null) {
                        localPictures = new ArrayList<>();
                    }
                    localPictures.addAll(convertPhotos(photos));
                    allPictures.clear();
                    allPictures.addAll(localPictures);
                    if (serverPictures != null && serverPictures.size() != 0) {
                        allPictures.addAll(serverPictures);
                    }
                    SceneSorter.sortByTime(allPictures);
                    refreshAdapter(false);
                    sceneList.setIsTemplate(false);
                    sceneList.bindMembers(membersReady, locked, members);
                    laGan.setMembers(members);
                }
            }
        }
    }

    /**
     * 把本地的图片转换成服务器数据结构
     */
    private List<ScenePictrue> convertPhotos(List<Photo> photos) {
        // Each copy keeps only_id, which onUploadResult uses to match upload results; the take
        // time falls back to the creation time, the size is read from the file when missing, and
        // the current user is the owner.
        List<ScenePictrue> list = new ArrayList<>();
        for (int i = 0, size = photos.size(); i < size; i++) {
            ScenePictrue ps = new ScenePictrue();
            ps.setC(TextUtils.isEmpty(photos.get(i).getStory()) ? "" : photos.get(i).getStory());
            ps.setOnly_id(photos.get(i).getOnly_id() + "");
            ps.setPathlocal(photos.get(i).getPath());
            ps.setT(TextUtils.isEmpty(photos.get(i).getTakeTimei()) ? photos.get(i).getCreateTime() : photos.get(i).getTakeTimei());
            ps.setU(MyApp.getResultUser().getUid());
            ps.setIslocal(true);
            if (TextUtils.isEmpty(photos.get(i).getSize())) {
                ps.setS(BitmapUtil2.getFileSize(photos.get(i).getPath()));
            } else {
                ps.setS(photos.get(i).getSize());
            }
            LogUtil2.logLong(TAG, "图片size：" + ps.getS());
            list.add(ps);
        }
        return list;
    }

    /**
     * 处理消息
     *
     * @param msg 消息
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                int arg1 = msg.arg1;
                break;
            }
        }
    }

    /**
     * Wires the list header: tapping the invite area opens sharing unless locked, touching the
     * title clears its hint for the owner, and each layout pass restores the hint if the title is
     * empty and unfocused.
     */
    private void bindViews(View v) {
        timeView = sceneList.getScene_time();
        titleEdit = sceneList.getScene_title();
        headerText = sceneList.getvheadertext();
        headerPic = sceneList.getvheaderimage();

        sceneList.getVheaderup().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!locked) {
                    EventLogUploader.putTimestamp(ClickEvents.EVENT_INVITE, System.currentTimeMillis());
                    shareOrInvite();
                }
            }
        });

        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the EditText still handle the touch and take focus.
                if (isOwner()) {
                    titleEdit.setHint("");
                }
                return false;
            }
        });
        if (scene_title_frist != null) {
            scene_title_frist.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (isOwner()) {
                        scene_title_frist.setHint("");
                    }
                    return false;
                }
            });
        }

        Rect rect = new Rect();
        sceneList.getLocalVisibleRect(rect);
        // updateTitleHint runs after every global layout, for example when the keyboard changes
        // the layout, so the hint is restored without a separate focus listener.
        sceneList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateTitleHint();
            }
        });
    }


    /**
     * Saves only when the owner edited the title of an unlocked event and the text without
     * newlines differs from title, using state 1.
     */
    public void onTitleFocusLost() {
        if (!locked && isOwner()) {
            if (titleEdit.hasFocus()) {
                SystemUtil.clearFocusAndHide(context, titleEdit);
                updateTitleHint();
                if (!titleEdit.getText().toString().replace("\n", "").equals(title)) {
                    saveScene(null, null, 1);
                }
            }
        }
    }

    /**
     * state 1 saves the chosen date through saveScene, leaving sceneTime unchanged until success;
     * any other state just updates sceneTime and the first-page label. Picking the same date does
     * nothing.
     */
    public void showDatePicker(final int state) {
        if (!locked && isOwner()) {
            SystemUtil.clearFocusAndHide(context, titleEdit);
            TimePickerEvent pw = new TimePickerEvent(context, TimePopupWindow.Type.YEAR_MONTH_DAY);
            pw.showAtLocation(timeView, Gravity.BOTTOM, 0, 0, new Date(sceneTime));
            pw.setOnTimeSelectListener(new TimePickerEvent.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    SystemUtil.clearFocusAndHide(context, titleEdit);
                    updateTitleHint();
                    if (sceneTime != date.getTime() && date != null) {
                        if (state == 1) {
                            if (eventApi != null && MyApp.getResultUser() != null) {
                                saveScene(date, null, 2);
                            }
                        } else {
                            sceneTime = date.getTime();
                            scene_time_frist.setText(DateTimeUtils.formatDotDateYear(date.getTime()));
                        }
                    }
                }
            });
        }
    }

    /**
     * Offers a single cover-change item to the owner of an unlocked event; the picker answers
     * under the caller's requestcode, and coverPickerOpen lets back close the sheet.
     */
    public void showCoverPicker(final int requestcode) {
        if (sceneList != null) {
            sceneList.refreshItemHeaders();
        }

        if (!locked && isOwner()) {
            SystemUtil.clearFocusAndHide(context, titleEdit);
            coverSheet = new AlertView(null, null, "取消", null, new String[]{"更换故事封面"}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    switch (position) {
                        case 0:
                            PhotoPickerIntent intent = new PhotoPickerIntent(SceneListActivity.this);
                            intent.setPhotoCount(1);
                            intent.putExtra(PhotoPickerActivity.EXTRA_PICK_MODE, 0);
                            intent.setShowCamera(true);
                            startActivityForResult(intent, requestcode);
                            break;
                    }
                }
            }).setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(Object o) {
                    coverPickerOpen = false;
                }
            });
            coverSheet.show();
            coverPickerOpen = true;
        }
    }

    /**
     * Puts the hint back only when the title is empty and not focused, so it never covers text
     * being typed.
     */
    public void updateTitleHint() {
        Logger.debug("Stitle.isFocusable()----" + titleEdit.isFocusable() + "-Stitle.isSelected()---" + titleEdit.isSelected() + "----- Stitle.hasFocus()-" + titleEdit.hasFocus());
        if (StringUtil.isEmpty(titleEdit.getText().toString()) && !titleEdit.hasFocus()) {
            titleEdit.setHint("请输入标题");

        }
    }

    /**
     * Same rule for the first-page title, but it checks isSelected instead of focus.
     */
    public void updateFirstTitleHint() {
        Logger.debug("newtitle.isFocusable()----" + scene_title_frist.isFocusable() + "-newtitle.isSelected()---" + scene_title_frist.isSelected() + "----- newtitle.hasFocus()-" + scene_title_frist.hasFocus());
        if (StringUtil.isEmpty(scene_title_frist.getText().toString()) && !scene_title_frist.isSelected()) {
            scene_title_frist.setHint("请输入标题");
        }
    }

    /**
     * 是否是创建者（创建者未知时也视为是）
     */
    public boolean isOwner() {
        // Before loadSceneDetail or saveScene sets creatorUid it is null, which counts as owner,
        // so a new event is fully editable.
        Logger.debug("createid------------====" + creatorUid);
        return MyApp.getResultUser().getUid().equals(creatorUid) || TextUtils.isEmpty(creatorUid);
    }

    /**
     * Needs a non-empty title; fills any missing invite or share link in eventResult from the last
     * response, updates time, title, cover and invite title, and passes it to ShareInviteActivity.
     * Without a title it prompts and then focuses the header title.
     */
    private void shareOrInvite() {
        if (StringUtil.isNotEmpty(titleEdit.getText().toString())) {
            Intent intent = new Intent(this, ShareInviteActivity.class);

            if (StringUtil.isEmpty(eventResult.getInvite_link())) {
                eventResult.setInvite_link(inviteLink);
            }
            if (StringUtil.isEmpty(eventResult.getShare_link())) {
                eventResult.setShare_link(shareLink);
            }
            eventResult.setCreateTime(sceneTime);
            eventResult.setTitle(title);
            if (StringUtil.isNotEmpty(imagepath)) {
                eventResult.setCover_url(imagepath);
            }
            if (StringUtil.isNotEmpty(inviteTitle)) {
                eventResult.setInvite_title(inviteTitle);
            }
            intent.putExtra(ShareInviteActivity.INVITE_BEAN_KEY, eventResult);
            Logger.debug("imagepath------------====" + imagepath);
            startActivity(intent);
        } else {
            CusDialogView.show(context, "", "请输入标题", "取消", "输入", new CusDialogView.DialogCallback() {
                @Override
                public void initDialog(CusDialogView fragment) {

                }

                @Override
                public void addDialogListener(View view) {
                    CusDialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            sceneList.smoothScrollToPositionFromTop(0, 0, 200);
                            DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
                                @Override
                                public void execute() {
                                    titleEdit.setHint("");
                                    titleEdit.requestFocus();
                                    ((InputMethodManager)titleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }, 1);
                        }
                    });
                }
            }, null);

        }
    }

    /**
     * Cover path picked on the first page; null until a cover is chosen there.
     */
    String localPhotoPath;

    /**
     * Saves title, time and cover in one request, and creates the event when eventId is "0". time,
     * when given, is sent instead of sceneTime and adopted only on success; on error or a message
     * response the header is reset to the last saved title and time. state 11 marks the first-page
     * finish.
     */
    private void saveScene(final Date time, final String localPhotoPaths, final int state) {
        if (MyApp.getResultUser() != null) {
            long sceneTime2 = sceneTime;
            if (time != null) {
                sceneTime2 = time.getTime();
            }
            String mTitle = titleEdit.getText().toString();
            LogUtil2.logLong(TAG, "上传的标题0：" + mTitle);
            mTitle = EmojiUtil.replaceEmojiCodes(mTitle);
            LogUtil2.logLong(TAG, "上传的标题1：" + mTitle);
            // An empty title falls back to calendarScene's name, which is also written back into
            // the field.
            if (TextUtils.isEmpty(mTitle)) {
                mTitle = calendarScene.getName();
                titleEdit.setText(calendarScene.getName());
            }
            LoadingDialogManager.show("", this);
            eventApi.uploadEventPhoto(groupId, eventId, mTitle, String.valueOf(sceneTime2), localPhotoPaths, new SceneCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    titleEdit.setText(EmojiSpanner.addEmojiSpansWithSize(context, new SpannableString(title), DimensionUtil.dpToPx(22), DimensionUtil.dpToPx(22)));
                    timeView.setText(DateTimeUtils.formatDotDateYear(sceneTime));
                    LoadingDialogManager.dismiss();
                }

                @Override
                public void onMessage(Object o) {
                    LoadingDialogManager.dismiss();
                    titleEdit.setText(EmojiSpanner.addEmojiSpansWithSize(context, new SpannableString(title), DimensionUtil.dpToPx(22), DimensionUtil.dpToPx(22)));
                    timeView.setText(DateTimeUtils.formatDotDateYear(sceneTime));
                }

                @Override
                public void onSuccess(Object o) {
                    LoadingDialogManager.dismiss();
                    BaseResult<UserEventResult> baseResult = (BaseResult<UserEventResult>) o;
                    // C equal to NOT_FOUND means the event no longer exists: a failed creation is
                    // broadcast and the app returns to the main screen.
                    if (baseResult.getC() == HttpCode.NOT_FOUND) {
                        if (eventId.equals("0")) {
                            sendBroadcast(new Intent("key_create_event_fail"));
                        }
                        startActivity(new Intent(MyApp.context, MainActivity.class));
                        finish();
                    } else {
                        // isCreate must be read before eventId is replaced by the server id below.
                        boolean isCreate = eventId.equals("0");

                        // From now on a caller in the add-group flow gets RESULT_CODE_BACK from
                        // onBackPressed.
                        resultCode = RESULT_CODE_BACK;
                        if (state == 11) {
                            playFirstPageExit();

                        }
                        if (time != null) {
                            sceneTime = time.getTime();
                            timeView.setText(DateTimeUtils.formatDotDateYear(time.getTime()));
                        }

                        // title becomes the saved text with line breaks removed.
                        if (titleEdit.getText().toString().contains("\n")) {

                            title = titleEdit.getText().toString().replace("\n", "");
                        } else {

                            title = titleEdit.getText().toString();
                        }

                        if (!TextUtils.isEmpty(baseResult.getResult().getCover_url())) {
                            imagepath = baseResult.getResult().getCover_url();
                        }
                        if (StringUtil.isNotEmpty(baseResult.getResult().getEvent_id())) {
                            eventId = baseResult.getResult().getEvent_id();
                            EventLogUploader.userSuffix = eventId;
                        }

                        // After a save groupIds always contains the current groupId, which may be
                        // the empty string.
                        if (groupIds == null) {
                            groupIds = new ArrayList<>();
                        }
                        if (!groupIds.contains(groupId)) {
                            groupIds.add(groupId);
                        }


                        eventResult = baseResult.getResult();
                        eventResult.setTitle(title);
                        eventResult.setEvent_id(eventId);
                        eventResult.setCreateTime(sceneTime);
                        // The saver is treated as creator, which matters for a just-created event
                        // whose creatorUid was still null.
                        creatorUid = MyApp.getResultUser().getUid();
                        creatorName = MyApp.getResultUser().getNickname();
                        // A new event broadcasts UPLOAD_ACTION with the initially selected photos
                        // and the new event, so they can be uploaded under the new id; the adapter
                        // also needs that id.
                        if (isCreate) {
                            Intent uploadIntent = new Intent();
                            uploadIntent.setAction(MainActivity.UPLOAD_ACTION);
                            uploadIntent.putParcelableArrayListExtra("SELECTED_PHOTOS", selectedPhotos);
                            uploadIntent.putExtra(KEY_EVENT_BEAN, eventResult);
                            sendBroadcast(uploadIntent);
                            if (adapter != null) {
                                adapter.setEventId(eventId);
                            }
                        }
                        calendarScene.setEvent_id(eventId);
                        if (!TextUtils.isEmpty(baseResult.getResult().getCover_url())) {
                            calendarScene.setCover_page(baseResult.getResult().getCover_url());
                        }
                        calendarScene.setStart_time(sceneTime);
                        calendarScene.setName(title);
                        if (StringUtil.isNotEmpty(creatorUid)) {
                            calendarScene.setUid(creatorUid);
                        }

                        // Links from the save response replace those from the last detail load and
                        // are used by invite and share.
                        inviteLink = eventResult.getInvite_link();
                        shareLink = eventResult.getShare_link();
                        // Relative cover paths are prefixed with ApiUrls.getFileUrl(); values
                        // starting with "http" load as given.
                        if (StringUtil.isNotEmpty(imagepath) && !((SceneListActivity) context).isFinishing()) {
                            Glide.with(context).load(imagepath.startsWith("http") ? imagepath : ApiUrls.getFileUrl() + imagepath).thumbnail(0.3f).placeholder(R.mipmap.ic_photo_black_48dp).error(R.mipmap.ic_broken_image_black_48dp).into(headerImage);
                        }
                        // With state updated, the group and main screens are told and the pinned
                        // title in the top bar shows the new title.
                        sceneSaved = true;
                        sendSceneUpdateBroadcast();
                        Intent intent = new Intent("key_create_event_su");
                        sendBroadcast(intent);
                        sceneList.setPinnedTitle(sceneTitle, title);
                    }
                }
            });
        }

    }


    /**
     * Wires the top bar: the status strip opens the main activity's upload dialog, a double tap on
     * the title returns to the top, the right icon opens the share sheet, the upload button opens
     * the picker or the lock dialogs, and back returns results to the caller.
     */
    private void bindTopListeners() {
        processStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MyApp.Instance().acMain must be non-null when the status strip is tapped.
                MyApp.Instance().acMain.showUploadDialog(SceneListActivity.this);
            }
        });

        DoubleClickHelper.getInstance().attach(sceneTitle).setListener(new DoubleClickHelper.Listener() {
            @Override
            public void onDoubleClick() {
                if (sceneList != null) {
                    sceneList.setCanShow(false);
                    sceneList.setSelection(0);
                    sceneList.hideSticky();
                }
            }

            @Override
            public void onSingleClick() {

            }
        });
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bottom row of the sheet is hidden while membersReady is true and shown
                // otherwise.
                if (membersReady) {
                    if (shareBottom.getVisibility() != View.GONE) {
                        shareBottom.setVisibility(View.GONE);
                    }
                } else {
                    if (shareBottom.getVisibility() != View.VISIBLE) {
                        shareBottom.setVisibility(View.VISIBLE);
                    }
                }
                if (sceneList != null) {
                    sceneList.refreshItemHeaders();
                }
                EventLogUploader.putTimestamp(ClickEvents.EVENT_SHARE, System.currentTimeMillis());
                SystemUtil.clearFocusAndHide(context, titleEdit);
                updateTitleHint();
                shareRoot.setBackgroundColor(0xFFEAEAEA);
                shareWindow.showAsDropDown(view);
                showMask();
            }
        });
        upimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a locked event the creator may unlock from here; others see the locked
                // dialog.
                if (locked) {
                    if (creatorUid.equals(MyApp.getResultUser().getUid())) {
                        new AlertView("", "该故事已被锁定，确定要解锁吗？", "", new String[]{"取消", "确定"},
                                null, context, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                switch (position) {
                                    case 1:
                                        toggleLock();
                                        break;
                                }
                            }
                        }).show();
                    } else {
                        showLockedDialog();
                    }
                } else {
                    // The picker gets the server photos and eventResult, and its result arrives
                    // under REQUEST_EDIT.
                    eventResult.setCreateTime(sceneTime);
                    eventResult.setTitle(title);
                    Intent intent = new Intent(SceneListActivity.this, PhotoPickerActivity.class);
                    ArrayList<Photo> photos = new ArrayList<>();
                    if (serverPictures != null) {
                        for (ScenePictrue item : serverPictures) {
                            Photo photo = new Photo();
                            photo.setId(Integer.parseInt(item.getPi()));
                            photo.setTakeTimei(item.getT());
                            photo.setStory(item.getC());
                            photo.setUser_id(item.getU());
                            photo.setUrlPath(ApiUrls.fileUrl + item.getP());

                            photo.setCanEditeImage(-1);
                            photos.add(photo);
                        }
                    }
                    intent.putExtra(KEY_SERVER_PICS, photos);
                    intent.putExtra(KEY_EVENT_BEAN, eventResult);
                    startActivityForResult(intent, REQUEST_EDIT);
                }
            }
        });
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil2.logLong(TAG, "左上角的点击");
                // In the add-group flow this button always reports RESULT_CODE_BACK, while
                // onBackPressed returns the current resultCode.
                if (!TextUtils.isEmpty(typeFrom) && typeFrom.equals(KEY_TYPE_ADD_GROUP)) {
                    setResult(RESULT_CODE_BACK, null);
                }
                if (!TextUtils.isEmpty(momentId)) {
                    // Finds the last moment whose Mi equals momentId, defaulting to index 0, and
                    // returns result 11 with the deleted image ids and that moment's Ps; moments
                    // must be non-empty here or the get at index 0 throws.
                    int click_position = 0;
                    for (int i = 0; i < moments.size(); i++) {
                        if (moments.get(i).getMi().equals(momentId)) {
                            click_position = i;
                        }
                    }
                    Intent i = new Intent();
                    i.putExtra("DEL_IMAGE_IDS", deletedImageIds.toString());
                    i.putExtra("DETAL_IMAGE_ZAN", moments.get(click_position).getPs());
                    LogUtil2.logLong(TAG, "返回的数据：" + deletedImageIds.toString() + "," + moments.get(click_position).getPs());
                    setResult(11, i);
                }
                finish();
            }
        });

    }

    /**
     * 检查是否可以分享操作
     */
    private void checkBeforeShare() {
        // The title, stripped of newlines, must be non-empty; pending uploads block with an alert;
        // with no server photos the user is sent to the picker; otherwise sharePending is set and
        // the detail is reloaded so shareToOthers runs with fresh links.
        String mTitle = "";
        if (titleEdit.getText().toString().contains("\n")) {
            mTitle = titleEdit.getText().toString().replace("\n", "");
        } else {
            mTitle = titleEdit.getText().toString();
        }
        if (mTitle == null || mTitle.equals("")) {
            CusDialogView.show(context, "", "请输入标题", "取消", "输入", new CusDialogView.DialogCallback() {
                @Override
                public void initDialog(CusDialogView fragment) {

                }

                @Override
                public void addDialogListener(View view) {
                    CusDialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // After the prompt the list shows position 1 at 200 px from the top,
                            // then the header title gets focus and the keyboard after a 1 ms
                            // delay.
                            sceneList.setSelectionFromTop(1, 200);
                            DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
                                @Override
                                public void execute() {
                                    titleEdit.setHint("");
                                    titleEdit.requestFocus();
                                    ((InputMethodManager)titleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }, 1);
                        }
                    });
                }
            }, null);
        } else {
            if (localPictures != null && localPictures.size() > 0) {
                shareAfter = true;
                showUploadingAlert();
            } else if (serverPictures == null || serverPictures.size() == 0) {
                // The dialog's dismiss listener opens the picker however the dialog is closed.
                CusDialogView.show(context, "", "您还没有上传照片", "知道了", "立即上传", new CusDialogView.DialogCallback() {
                    @Override
                    public void initDialog(CusDialogView fragment) {

                    }

                    @Override
                    public void addDialogListener(View view) {
                        CusDialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                eventResult.setCreateTime(sceneTime);
                                Intent intent = new Intent(SceneListActivity.this, PhotoPickerActivity.class);
                                ArrayList<Photo> photos = new ArrayList<>();
                                if (serverPictures != null) {
                                    for (ScenePictrue item : serverPictures) {
                                        Photo photo = new Photo();
                                        photo.setId(Integer.parseInt(item.getPi()));
                                        photo.setTakeTimei(item.getT());
                                        photo.setStory(item.getC());
                                        photo.setUrlPath(ApiUrls.fileUrl + item.getP());
                                        photo.setCanEditeImage(-1);
                                        photos.add(photo);
                                    }
                                }
                                intent.putExtra(KEY_SERVER_PICS, photos);
                                intent.putExtra(KEY_EVENT_BEAN, eventResult);
                                startActivityForResult(intent, REQUEST_EDIT);
                            }
                        });
                    }
                }, null);
            } else {
                sharePending = true;
                loadSceneDetail();
            }
        }
    }


    /**
     * Slide-pager editing needs no pending uploads and a non-empty uploadCount other than "0";
     * otherwise an alert is shown.
     */
    private void onEditClick() {
        if (localPictures != null && localPictures.size() > 0) {
            showUploadingAlert();
        } else if (!TextUtils.isEmpty(uploadCount) && !uploadCount.equals("0")) {
            if (!creatorUid.equals(MyApp.getResultUser().getUid()) && uploadCount.equals("0")) {
                showNoPhotoAlert();
            } else {
                Intent intent = new Intent(context, PhotoSlidePagerActivity.class);
                intent.putExtra("status_type", 1);
                intent.putExtra("ol_photo_list", (Serializable) serverPictures);
                intent.putExtra("type_from", PhotoSlidePagerActivity.FROM_EDIT);
                intent.putExtra("members_data", (Serializable) members);
                intent.putExtra("moments_data", (Serializable) moments);
                intent.putExtra("UPLOAD_NAME", title);
                intent.putExtra(KEY_EDIT_ID_CHECKED, "");
                intent.putExtra(KEY_EDIT_ID_EVENT, eventId);
                intent.putExtra(KEY_EDIT_ID_CREATE, creatorUid);
                intent.putExtra(KEY_EDIT_IS_LOCK, locked);
                startActivityForResult(intent, REQUEST_SLIDE_PAGER);
            }
        } else {
            showNoPhotoAlert();
        }
    }

    /**
     * Its only extra button (position 0) clicks upimage, so the upload button's lock checks still
     * apply.
     */
    private void showNoPhotoAlert() {
        new AlertView("", "您还未上传照片", "知道了",
                new String[]{"立即上传"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        upimage.performClick();
                        break;
                }
            }
        }).show();
    }

    /**
     * Pending uploads block locking and an unsaved event cannot be locked; an unlocked event asks
     * to lock, and a locked one lets only the creator unlock. Each confirm button is position 1
     * and calls toggleLock.
     */
    private void onLockClick() {
        if (localPictures != null && localPictures.size() > 0) {
            showUploadingAlert();
        } else {
            if (!locked) {
                if (eventId.equals("0")) {
                    new AlertView("", "故事创建成功后才可以进行锁定操作", "", new String[]{"确定"},
                            null, context, AlertView.Style.Alert, null).show();
                } else {
                    new AlertView("", "确定要锁定这个故事吗？锁定后所有人将无法上传和删除故事里的照片", "", new String[]{"取消", "锁定"},
                            null, context, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            switch (position) {
                                case 1:
                                    toggleLock();
                                    break;
                            }
                        }
                    }).show();
                }
            } else {
                if (MyApp.getResultUser().getUid().equals(creatorUid)) {
                    new AlertView("", "确认要解锁该故事吗？解锁后可以上传和删除故事照片", "", new String[]{"取消", "确定"},
                            null, context, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            switch (position) {
                                case 1:
                                    toggleLock();
                                    break;
                            }
                        }
                    }).show();
                } else {
                    showLockedDialog();
                }
            }
        }
    }

    /**
     * Posts the lock or unlock request chosen from the current state, ignoring a tap too close to
     * the previous one; on C 200 locked flips and either the pending exit continues or the lock
     * views refresh. Any other response leaves the state unchanged.
     */
    private void toggleLock() {
        if (!DoubleClickGuard.isFastDoubleClick()) {
            Map<String, String> params = new HashMap<>();
            params.put("login_uid", MyApp.getResultUser().getUid());
            params.put("event_id", eventId);
            String url = locked ? ApiUrls.getUnlockEventUrl() : ApiUrls.getLockEventUrl();
            OkHttpClientManager.postAsyn(this, url, params, new OkHttpClientManager.ResultCallback<BaseResult<SceneListBean>>() {
                @Override
                public void onResponse(BaseResult<SceneListBean> o) {
                    handleToggleResult(o);
                }

                @Override
                public void onBefore(Request request) {
                    LoadingDialogManager.show("", SceneListActivity.this);
                }

                @Override
                public void onAfter() {
                    LoadingDialogManager.dismiss();
                }

                @Override
                public void onError(Request request, Exception e) {
                    LoadingDialogManager.dismiss();
                }

                public void handleToggleResult(BaseResult<SceneListBean> result) {
                    if (result.getC() == 200) {
                        locked = !locked;

                        if (exitAfterLock) {
                            handleExitEvent();
                        } else {
                            refreshLockState();
                        }
                    }
                }

            });
        }
    }

    /**
     * Saves the four values onCreateSafe restores first, so an event created during this visit
     * keeps its id across recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil2.logLong(TAG, "生命周期：" + "" + "+onSaveInstanceState");
        outState.putLong("datetemp", sceneTime);
        outState.putString("eventid", eventId);
        outState.putString("imagepath", imagepath);
        outState.putString("title", title);
        super.onSaveInstanceState(outState);
    }

    private AlertView uploadingAlert;
    private AlertView coverSheet;
    private boolean coverPickerOpen;

    /**
     * Tells how many local pictures are still uploading; the alert is kept so onUploadResult can
     * dismiss it.
     */
    private void showUploadingAlert() {
        uploadingAlert = new AlertView("", "您有" + localPictures.size() + "张照片正在上传中，请稍后", "", new String[]{"确定"},
                null, context, AlertView.Style.Alert, null);
        uploadingAlert.show();
    }

    private AlertView pendingAlert;
    private boolean uploadingLocked;
    private boolean exitAfterLock;

    /**
     * An unsaved event just closes. Otherwise the confirmation text depends on creator, lock and
     * uploadCount: a non-creator on an unlocked event with uploadCount "3" is warned that 3 photos
     * will be deleted, and the creator of a locked event is told it will be unlocked.
     */
    private void exitEvent() {
        if (eventId.equals("0")) {
            if (!TextUtils.isEmpty(typeFrom) && typeFrom.equals(KEY_TYPE_ADD_GROUP)) {
                setResult(RESULT_CODE_EXIT, null);
            }
            finish();
        } else {
            String exitInfo;
            if (!creatorUid.equals(MyApp.getResultUser().getUid())) {
                if (locked) {
                    if (uploadCount.equals("0")) {
                        exitInfo = "确定要退出该故事吗？";
                    } else {
                        exitInfo = "该故事已锁定，退出后仍将保留你上传的" + uploadCount + "张照片";
                    }
                } else {
                    if (uploadCount.equals("0")) {
                        exitInfo = "确定要退出该故事吗？";
                    } else {
                        exitInfo = "确定要退出该故事并删除上传的" + uploadCount + "张照片吗？";
                    }
                }
            } else {
                if (locked) {
                    exitInfo = "该故事已被您锁定，退出后将自动解锁，确定要退出吗？";
                } else {
                    if (uploadCount.equals("0")) {
                        exitInfo = "确定要退出该故事吗？";
                    } else {
                        exitInfo = "确定要退出该故事并删除上传的" + uploadCount + "张照片吗？";
                    }
                }
            }
            new AlertView("", exitInfo, "取消", new String[]{"确定"},
                    null, context, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Position 0 is the single confirm button. A locked creator's exit first
                    // unlocks; exitAfterLock then makes the unlock response continue into
                    // handleExitEvent.
                    switch (position) {
                        case 0:
                            if (creatorUid.equals(MyApp.getResultUser().getUid()) && locked) {
                                toggleLock();
                                exitAfterLock = true;
                            } else {
                                handleExitEvent();
                            }
                            break;
                    }
                }
            }).show();
        }
    }

    /**
     * Sends the exit request; on M "success" the returned groups update the cached group counts,
     * calendarScene is marked deleted with status "1", the main activity drops the event, the
     * deletion is broadcast and the screen closes. Any other reply or a network error shows a
     * toast.
     */
    private void handleExitEvent() {
        Map<String, String> params = new HashMap<>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("event_id", eventId);
        params.put("platform", "1");
        params.put("device_id", ApiUrls.getImei());
        params.put("session_key", MyApp.getResultUser().getSession_key());
        OkHttpClientManager.postAsyn(context, ApiUrls.getExitEventUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<OutScene>>() {
            @Override
            public void onResponse(BaseResult<OutScene> o) {
                handleExitResult(o);
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.showShortResToast(R.string.network_no_good, context);
            }

            public void handleExitResult(BaseResult<OutScene> result) {
                if (result.getM().equals("success")) {
                    groupEntities = result.getResult().getGroup();
                    GroupListManager.updateGroupCounts(groupEntities);
                    calendarScene.setIsdel(true);
                    calendarScene.setStatus("1");
                    if (MyApp.Instance().acMain != null) {
                        MyApp.Instance().acMain.onEventDeleted(calendarScene.getEvent_id());
                    }
                    sendSceneUpdateBroadcast();
                    if (!TextUtils.isEmpty(typeFrom) && typeFrom.equals(KEY_TYPE_ADD_GROUP)) {
                        setResult(RESULT_CODE_EXIT, null);
                    }
                    finish();
                } else {
                    ToastUtils.showShortResToast(R.string.network_no_good, context);
                }
            }
        });
    }


    private View myview0;
    private View myview;
    private View shareCancel0;
    private View shareCancel1;


    /**
     * Fetches the event detail. Unless a share is pending, the server and merged lists are cleared
     * first so handleSceneResult can refill them; during a share the shown list is kept and
     * shareToOthers runs instead.
     */
    private void loadSceneDetail() {
        if (!sharePending) {
            if (serverPictures != null && serverPictures.size() > 0) {
                serverPictures.clear();
            }
            if (allPictures != null && allPictures.size() > 0) {
                allPictures.clear();
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("event_id", eventId);
        params.put("gid", groupId);
        params.put("session_key", MyApp.getResultUser().getSession_key());
        OkHttpClientManager.postAsyn(this, ApiUrls.getEventMomentsUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<SceneListBean>>() {
            @Override
            public void onResponse(BaseResult<SceneListBean> o) {
                handleDetailResult(o);
            }

            @Override
            public void onBefore(Request request) {
                // The loading dialog appears here only for an image share.
                if (sharePending && shareImage) {
                    LoadingDialogManager.show("", SceneListActivity.this);
                }
            }

            @Override
            public void onAfter() {
                LogUtil2.logLong(TAG, "Http__onAfter");
                // The dialog is dismissed unless this is a forced refresh; a forced refresh still
                // dismisses it when no share is pending and shareImage is set.
                if (!forceRefresh || (!sharePending && shareImage)) {
                    LoadingDialogManager.dismiss();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtil2.logLong(TAG, "Http__onError");
                ToastUtils.showShortResToast(R.string.network_no_good, SceneListActivity.this);
                // A failed pull ends its refresh too, so the next pull can retry.
                sceneList.onRefreshComplete();
            }

            public void handleDetailResult(BaseResult<SceneListBean> result) {
                LogUtil2.logLong(TAG, "Http__onResponse");

                // BAD_REQUEST shows the server's H text and, on confirm, returns to the main
                // screen; NOT_FOUND and any other code besides 200 close the screen.
                if (result.getC() == HttpCode.BAD_REQUEST) {
                    CusDialogView.show(SceneListActivity.this, "", result.getH(), "", "确定", new CusDialogView.DialogCallback() {
                                @Override
                                public void initDialog(CusDialogView fragment) {
                                }

                                @Override
                                public void addDialogListener(View layout) {
                                }
                            }
                            , new CusDialogView.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    CusDialogView.dismissDialog();
                                    finish();
                                    startActivity(new Intent(MyApp.context, MainActivity.class));
                                }
                            }
                    );
                } else if (result.getC() == HttpCode.NOT_FOUND) {
                    finish();
                } else if (result.getC() != 200) {
                    ToastUtils.showShortToast("发生了一个错误，我们会尽快修复", SceneListActivity.this);
                    finish();
                } else {
                    groupIds = result.getResult().getGroup();
                    creatorUid = result.getResult().getCi();
                    inviteLink = result.getResult().getInvite_link();
                    shareLink = result.getResult().getShare_link();
                    imageLink = result.getResult().getImage_link();
                    uploadCount = result.getResult().getUpload_count();
                    inviteTitle = result.getResult().getInvite_title();
                    membersReady = true;
                    // membersReady ends false if the current user is listed with an S value other
                    // than "1": members [A with S "1", the user with S "0"] give false.
                    // creatorName comes from the member whose U equals Ci.
                    for (int i = 0; i < result.getResult().getMember().size(); i++) {
                        if (membersReady && result.getResult().getMember().get(i).getU().equals(MyApp.getResultUser().getUid()) && !result.getResult().getMember().get(i).getS().equals("1")) {
                            membersReady = false;
                        }
                        if (result.getResult().getMember().get(i).getU().equals(creatorUid)) {
                            creatorName = result.getResult().getMember().get(i).getN();
                        }
                    }
                    // Status "2" means locked; any other value unlocks.
                    if (result.getResult().getStatus().equals("2")) {
                        locked = true;
                    } else {
                        locked = false;
                    }
                    updateEditable();
                    // A cover is accepted only if it contains "/" and differs from the shown one,
                    // so an unchanged cover is not reloaded.
                    if (!TextUtils.isEmpty(result.getResult().getCover_page()) && result.getResult().getCover_page().contains("/")) {
                        if (!result.getResult().getCover_page().equals(imagepath)) {
                            imagepath = result.getResult().getCover_page();
                            Glide.with(SceneListActivity.this).load(imagepath.startsWith("http") ? imagepath : ApiUrls.getFileUrl() + imagepath).centerCrop().placeholder(R.drawable.default_bg).into(headerImage);
                        }
                    }
                    // The title updates the header only when it changed; an empty name clears
                    // title. The start time follows the same rule.
                    if (!TextUtils.isEmpty(result.getResult().getName())) {
                        if (!result.getResult().getName().equals(title)) {
                            title = result.getResult().getName();

                            titleEdit.setText(EmojiSpanner.addEmojiSpansWithSize(context, new SpannableString(title), DimensionUtil.dpToPx(22), DimensionUtil.dpToPx(22)));
                        }
                    } else {
                        title = "";
                    }
                    if (!TextUtils.isEmpty(result.getResult().getStart_time())) {
                        if (!result.getResult().getStart_time().equals("" + sceneTime)) {
                            sceneTime = Long.parseLong(result.getResult().getStart_time());
                            timeView.setText(DateTimeUtils.formatDotDateYear(sceneTime));
                        }
                    }
                    if (StringUtil.isNotEmpty(creatorUid)) {
                        calendarScene.setUid(creatorUid);
                    }
                    // The main activity is notified only when time, cover or name differs from
                    // calendarScene.
                    if (calendarScene.getStart_time() != sceneTime || !calendarScene.getCover_page().equals(imagepath) || !calendarScene.getName().equals(title)) {
                        calendarScene.setStart_time(sceneTime);
                        calendarScene.setName(title);
                        calendarScene.setCover_page(imagepath);
                        if (MyApp.Instance().acMain != null) {
                            MyApp.Instance().acMain.onSceneBack(calendarScene);
                        }
                    }

                    // A share reload hands off to shareToOthers and leaves the list and moments
                    // untouched.
                    if (sharePending) {
                        shareToOthers();
                    } else {
                        moments = result.getResult().getMoment();
                        handleSceneResult(result);
                        sceneList.onRefreshComplete();
                    }

                    // Runs after both branches, so every successful load also sends an update
                    // broadcast through refreshLockState.
                    refreshLockState();
                    sceneList.setPinnedTitle(sceneTitle, title);
                }
            }
        });
    }

    /**
     * Nothing changes while creatorUid is unknown; once known, header time, title and cover are
     * enabled only for the creator of an unlocked event.
     */
    private void updateEditable() {
        if (!TextUtils.isEmpty(creatorUid)) {
            if (creatorUid.equals(MyApp.getResultUser().getUid()) && !locked) {
                timeView.setEnabled(true);
                titleEdit.setEnabled(true);
                headerImage.setEnabled(true);
            } else {
                timeView.setEnabled(false);
                titleEdit.setEnabled(false);
                headerImage.setEnabled(false);
            }
        }
    }

    /**
     * Applies locked to the views and to calendarScene's status ("2" locked, "0" open), informs
     * the adapter and member header, broadcasts the update, and hides the lock item from
     * non-creators; creatorUid must be set.
     */
    private void refreshLockState() {
        updateEditable();
        if (locked) {
            upimage.setText("已锁定");
            calendarScene.setStatus("2");
            share_clock.setText("解锁故事");

        } else {
            upimage.setText("上传照片");
            calendarScene.setStatus("0");
            share_clock.setText("锁定故事");
        }
        if (adapter != null) {
            adapter.setLocked(locked);
        }
        sceneList.bindMembers(membersReady, locked, members);
        sendSceneUpdateBroadcast();

        share_edit_time.setVisibility(View.VISIBLE);
        if (!creatorUid.equals(MyApp.getResultUser().getUid())) {
            share_clock.setVisibility(View.GONE);
        }
    }


    /**
     * Opens the QR screen for shareLink with type SHARE_TYPE.
     */
    private void openQrcode() {
        Intent intent = new Intent(SceneListActivity.this, ErweimaActivity.class);
        intent.putExtra("url", shareLink);
        intent.putExtra("type", SHARE_TYPE);
        startActivity(intent);
    }

    /**
     * Copies shareLink to the clipboard as plain text and confirms with a toast.
     */
    private void copyShareLink() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("copy", shareLink);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(this, "复制成功!", Toast.LENGTH_LONG).show();
    }

    /**
     * 分享到qq空间
     */
    public void shareToQzone(String imageUrl, String targetUrl, String title, String content) {
        // Shares to Qzone through the Tencent SDK with a default title when none is given; the
        // outcome arrives in qqListener.
        if (TextUtils.isEmpty(title)) {
            title = "来自us的分享";
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);// 必填
        params.putString("summary", "优雅的记录我们的影像与时光");// 选填
        params.putString("targetUrl", targetUrl);// 必填
        ArrayList<String> imageList = new ArrayList<>();
        imageList.add(imageUrl);
        params.putStringArrayList("imageUrl", imageList);
        tencent.shareToQzone((Activity) context, params, qqListener);
    }

    /**
     * On completion it reads the token fields and requests the user's info with an empty listener;
     * onError shows the SDK's error message.
     */
    IUiListener qqListener = new IUiListener() {

        @Override
        public void onCancel() {
            Log.d("Test", "onCancel");
        }

        @Override
        public void onComplete(Object arg0) {
            try {
                JSONObject json = (JSONObject) arg0;
                String str = json.optString("access_token");
                String hha = json.optString("openid");
                String haa = json.optString("access_token");
                String oo = json.optString("access_token");
                String ppp = json.optString("openid");
                UserInfo info = new UserInfo(context, tencent.getQQToken());
                info.getUserInfo(new IUiListener() {

                    @Override
                    public void onComplete(Object arg0) {
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(UiError arg0) {

                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(UiError arg0) {
            Toast.makeText(context, arg0.errorMessage, Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * 发送短信
     *
     * @param number 发送给谁短信
     * @param msg    短信内容
     */
    private void sendSms(String number, String msg) {

        // Opens the messaging app with the body filled in; an empty number leaves the recipient
        // for the user to choose.
        Uri smsToUri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", msg);
        startActivity(intent);
    }

    /**
     * 发送邮箱代码
     *
     * @param mail 邮箱内容
     */
    public int sendMail(String mail) {

        // Opens a chooser for apps handling ACTION_SEND with the text as body, and returns 1.
        String[] addr = {"someone@mail.example"};
        String[] subject = {"test"};

        Intent intent = new Intent(
                android.content.Intent.ACTION_SEND);
        // 设置邮件格式
        intent.setType("plain/text");
        // 设置邮件默认地址
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        // 设置抄送人地址
        intent.putExtra(android.content.Intent.EXTRA_CC, "cc");
        // 设置邮件标题
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        // 设置要默认发送的内容
        intent.putExtra(android.content.Intent.EXTRA_TEXT, mail);
        // 调用系统的邮件系统
        startActivity(Intent.createChooser(intent, "mail test"));

        return 1;
    }

    Tencent tencent;


    private String dateText = null;
    private String fullImageLink = null;
    QqShareHelper qqShareHelper;
    UpUsSinaShareManCon weiboShareManager;

    /**
     * Runs after the share reload. It clears sharePending first so later loads rebuild the list,
     * builds dateText (month and day within the current year, full date otherwise) and dispatches
     * on shareType.
     */
    private void shareToOthers() {
        boolean loadImage = false;
        sharePending = false;
        Long time = sceneTime;
        if (DateTimeUtils.getYearText(System.currentTimeMillis()).equals(DateTimeUtils.getYearText(time))) {
            dateText = DateTimeUtils.getMonthDayText(time);
        } else {
            dateText = DateTimeUtils.getFullDateText(time);
        }
        // Both links join the file base with the relative image link and cover path.
        fullImageLink = ApiUrls.getFileUrl() + imageLink;
        final String url = ApiUrls.getFileUrl() + imagepath;
        switch (shareType) {
            case 16:
                String message = "Us.因为有你，便成了我们,可以和亲密的人一起记录的APP" + shareLink;
                EventLogUploader.putTimestamp(CLICK_INVITE_EMAIL, System.currentTimeMillis());
                sendMail(message);
                break;
            case 17:
                sendSms("", "Us.因为有你，便成了我们,可以和亲密的人一起记录的APP" + shareLink);
                break;
            case 21:
                qqShareHelper.shareToQzone(url, shareLink, title, "可以和亲密的人一起记录的APP");
                // The Qzone path ends here, so the loading dialog started by the reload is closed.
                LoadingDialogManager.dismiss();
                break;
            case 22:
                openCompoundPicker(22, "@Us官方微博【" + title + "】" + shareLink);
                break;
            case 23:
                copyShareLink();
                break;
            case 24:
                openQrcode();
                break;
            default:
                // 其余分享方式需先下载封面图片，再进入分享内容页
                loadImage = true;
                break;
        }

        if (loadImage) {
            // The cover is downloaded to a file; failure only closes the dialog, success opens
            // ShareContentActivity with strings in the order full image link, share link, title,
            // date text, cover URL, local file path, plus the share type and server photos.
            Glide.with(context).load(url).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    LoadingDialogManager.dismiss();
                }

                @Override
                public void onResourceReady(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
                    LogUtil2.debug("resource===", resource.getAbsolutePath());
                    LoadingDialogManager.dismiss();
                    Intent intent = new Intent(SceneListActivity.this, ShareContentActivity.class);
                    Bundle bundle = new Bundle();
                    String paths = resource.getAbsolutePath();

                    bundle.putStringArray("strings", new String[]{ApiUrls.getFileUrl() + imageLink, shareLink, title, dateText, ApiUrls.getFileUrl() + imagepath, paths});
                    bundle.putInt("SHARETYPE", shareType);
                    bundle.putSerializable(KEY_SERVER_PICS, buildServerPhotos());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }




    /**
     * Builds the list from a detail result, or with null for a new event: then serverPictures
     * starts empty, members are selfMember plus the template members and the placeholder is shown.
     * With a result, an event without server or local pictures shows the template; otherwise
     * server then local pictures are merged and sorted.
     */
    private void handleSceneResult(BaseResult<SceneListBean> result) {
        boolean showPlaceHolder = false;
        sceneLoaded = true;
        if (result == null) {
            serverPictures = new ArrayList<>();
            mergeMembers(true, templateMembers);
            if (allPictures == null) {
                allPictures = new ArrayList<>();
            }
            if (localPictures != null) {
                allPictures.addAll(localPictures);
                showPlaceHolder = true;
            } else {
                showPlaceHolder = true;
            }
        } else {
            if (StringUtil.isNotEmpty(result.getResult().getStart_time())) {
                sceneTime = Long.parseLong(result.getResult().getStart_time());
            }
            serverPictures = result.getResult().getPicture();
            mergeMembers(false, result.getResult().getMember());
            if ((serverPictures == null || serverPictures.size() == 0) && (localPictures == null || localPictures.size() == 0)) {
                sceneList.setIsTemplate(true);
                showPlaceHolder = true;
            } else {
                if (serverPictures != null && serverPictures.size() != 0) {
                    if (localPictures != null && localPictures.size() != 0) {
                        allPictures.addAll(serverPictures);
                        allPictures.addAll(localPictures);
                    } else {
                        allPictures.addAll(serverPictures);
                    }
                } else {
                    // Here serverPictures is empty, so the outer check guarantees localPictures is
                    // non-empty.
                    allPictures.addAll(localPictures);
                }
                SceneSorter.sortByTime(allPictures);
            }
        }
        // Every path ends by rebuilding the adapter, binding members and deciding on the upload
        // popup.
        refreshAdapter(showPlaceHolder);
        sceneList.bindMembers(membersReady, locked, members);
        laGan.setMembers(members);
        checkShowUpPopup();
    }

    /**
     * Refills members in place from members2, with selfMember first when useTemplate is set; a
     * null members2 gives a new empty list.
     */
    private void mergeMembers(boolean useTemplate, List<Member> members2) {
        if (members2 == null) {
            members = new ArrayList<>();
        } else {
            if (members == null) {
                members = new ArrayList<>();
            }
            if (members != null && members.size() > 0) {
                members.clear();
            }
            if (useTemplate) {
                members.add(selfMember);
                members.addAll(members2);
            } else {
                members.addAll(members2);
            }
        }
    }

    /**
     * A new event, or one ShownIdStore already marks as seen, shows the upload button and after
     * 500 ms maybe the upload popup; the first visit plays the header reveal with placeholders and
     * marks the event seen. adapter must exist, which handleSceneResult ensures by calling
     * refreshAdapter first.
     */
    public void checkShowUpPopup() {
        if (eventId.equals("0") || ShownIdStore.isLooked(eventId)) {
            upimage.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUpPopupDelayed();
                }
            }, 500);
        } else {
            adapter.setShowPlaceholder(true);
            sceneList.animateHeaderReveal(eventId, upimage, allPictures.size());
            ShownIdStore.markLooked(eventId);
        }
    }

    /**
     * The popup appears only for an unlocked event with no pictures at all.
     */
    public void showUpPopupDelayed() {
        if ((allPictures == null || allPictures.size() == 0) && !locked) {
            if (showUpWindow == null) {
                createShowUpPopup();
            }
            showMask();
            showUpWindow.showAtLocation(upimage.getRootView(), Gravity.TOP, 0, 0);
        }
    }

    /**
     * Parses MyApp.templatedata after TemplateManager loads it; it must be a JSON BaseResult with
     * a result, whose pictures and members become the template lists.
     */
    public void loadTemplateData() {
        TemplateManager.getInstance().loadTemplateData();
        BaseResult<SceneListBean> result = new Gson().fromJson(MyApp.templatedata, new TypeToken<BaseResult<SceneListBean>>() {
        }.getType());
        templatePictures = result.getResult().getPicture();
        templateMembers = result.getResult().getMember();
    }

    /**
     * Offline photos stored for this event become local pictures marked islocal and owned by the
     * current user, appended to localPictures.
     */
    private void loadLocalPhotos() {
        List<Photo> offlinePhotos = UploadFilesPrefs.getInstance(this).getPhotosForEvent(eventId);
        if (offlinePhotos != null && offlinePhotos.size() > 0) {
            List<ScenePictrue> results = new ArrayList<>();
            for (int i = 0, size = offlinePhotos.size(); i < size; i++) {
                ScenePictrue ps = new ScenePictrue();
                ps.setC(TextUtils.isEmpty(offlinePhotos.get(i).getStory()) ? "" : offlinePhotos.get(i).getStory());
                ps.setOnly_id("" + offlinePhotos.get(i).getOnly_id());
                ps.setPathlocal(offlinePhotos.get(i).getPath());
                if (TextUtils.isEmpty(offlinePhotos.get(i).getSize())) {
                    ps.setS(BitmapUtil2.getFileSize(offlinePhotos.get(i).getPath()));
                } else {
                    ps.setS(offlinePhotos.get(i).getSize());
                }
                ps.setT(TextUtils.isEmpty(offlinePhotos.get(i).getTakeTimei()) ? offlinePhotos.get(i).getCreateTime() : offlinePhotos.get(i).getTakeTimei());
                ps.setU(MyApp.getResultUser().getUid());
                ps.setIslocal(true);
                results.add(ps);
            }
            if (localPictures == null) {
                localPictures = new ArrayList<>();
            }
            localPictures.addAll(results);
        }

    }


    /**
     * Back closes, in order of priority: the upload popup, the cover sheet, then returns result 11
     * when opened for a moment, or resultCode in the add-group flow; otherwise it finishes unless
     * the list had a member popup to dismiss.
     */
    @Override
    public void onBackPressed() {
        LogUtil2.logLong(TAG, "action:" + "onBackPressed");
        if (showUpWindow != null && showUpWindow.isShowing()) {
            showUpWindow.dismiss();
        } else if (coverPickerOpen) {
            coverPickerOpen = false;
            coverSheet.dismiss();
        } else if (!TextUtils.isEmpty(momentId)) {
            int click_position = 0;
            for (int i = 0; i < moments.size(); i++) {
                if (moments.get(i).getMi().equals(momentId)) {
                    click_position = i;
                }
            }
            Intent i = new Intent();
            i.putExtra("DEL_IMAGE_IDS", deletedImageIds.toString());
            i.putExtra("DETAL_IMAGE_ZAN", moments.get(click_position).getPs());
            setResult(11, i);
            LogUtil2.logLong(TAG, "返回的数据2：" + deletedImageIds.toString() + "," + moments.get(click_position).getPs());
            finish();
        } else if (!TextUtils.isEmpty(typeFrom) && typeFrom.equals(KEY_TYPE_ADD_GROUP)) {
            setResult(resultCode, null);
            finish();
        }else if(!sceneList.dismissMemberPopup()){
            finish();
        }
    }

    /**
     * Lets outside code set the event id and pushes the change to the main activity.
     */
    public void setEventId(String id) {
        eventId = id;
        calendarScene.setEvent_id(id);
        if (MyApp.Instance().acMain != null) {
            MyApp.Instance().acMain.onSceneBack(calendarScene);
        }
    }

    /**
     * Applies one upload result. results holds "moment_id", "event_id" and, for each uploaded
     * photo, its only_id mapped to "path/////id". An empty moment is added; for this event
     * matching local pictures move to serverPictures, uploadCount grows by their number, and the
     * adapter's items and visible rows get the server path.
     */
    public void onUploadResult(Map<String, String> results) {
        if (!((SceneListActivity) context).isFinishing()) {
            if (uploadingAlert != null) {
                uploadingAlert.dismiss();
            }
            if (adapter != null) {
                String momentId = results.get("moment_id");
                if (moments == null) {
                    moments = new ArrayList<>();
                }
                Moment moment = new Moment();
                moment.setCc("0");
                moment.setPc("0");
                moment.setMi(momentId);
                moment.setPs(0);
                moments.add(moment);
                adapter.setMoments(moments);

                if (results.get("event_id").equals(eventId)) {
                    // uploadCount must be a decimal string here.
                    int count = Integer.parseInt(uploadCount);
                    if (localPictures == null) {
                        return;
                    }
                    if (serverPictures == null) {
                        serverPictures = new ArrayList<>();
                    }
                    int size = localPictures.size();
                    newServerPictures.clear();
                    for (int i = 0; i < size; i++) {
                        if (results.containsKey(localPictures.get(i).getOnly_id())) {
                            // "a/b.jpg/////42" splits into P "a/b.jpg" and Pi "42".
                            String[] imageInfos = results.get(localPictures.get(i).getOnly_id()).split("/////");
                            localPictures.get(i).setP(imageInfos[0]);
                            localPictures.get(i).setPi(imageInfos[1]);
                            localPictures.get(i).setMi(momentId);
                            localPictures.get(i).setIslocal(false);
                            localPictures.get(i).setEvent_id(eventId);
                            serverPictures.add(localPictures.get(i));
                            newServerPictures.add(localPictures.get(i));
                            // After removing index i, i and size are lowered so the next element,
                            // now at i, is not skipped.
                            localPictures.remove(i);
                            i--;
                            size--;
                            count++;
                        }
                    }
                    // newServerPictures survives only if the upload finished in the background;
                    // handleEditResult then adds it back.
                    if (!inBackground) {
                        newServerPictures.clear();
                    }
                    uploadCount = "" + count;

                    calendarScene.setUpload_count(uploadCount);
                    sendSceneUpdateBroadcast();

                    // Pictures inside the adapter's items are matched by only_id as well and
                    // receive the same path, id and moment.
                    for (int i = 0; i < adapter.getItems().size(); i++) {
                        if (adapter.getItems().get(i).getImages() != null) {
                            for (int j = 0; j < adapter.getItems().get(i).getImages().size(); j++) {
                                if (results.containsKey(adapter.getItems().get(i).getImages().get(j).getOnly_id())) {
                                    String[] imageInfos = results.get(adapter.getItems().get(i).getImages().get(j).getOnly_id()).split("/////");
                                    adapter.getItems().get(i).getImages().get(j).setP(imageInfos[0]);
                                    adapter.getItems().get(i).getImages().get(j).setPi(imageInfos[1]);
                                    adapter.getItems().get(i).getImages().get(j).setMi(momentId);
                                    adapter.getItems().get(i).getImages().get(j).setEvent_id(eventId);
                                    LogUtil2.logLong(TAG, "imagelocal:" + "11" + imageInfos[0] + ",+" + imageInfos[1]);
                                }
                            }
                        }
                    }
                    SceneSorter.sortByTime(serverPictures);

                    allPictures.clear();
                    allPictures.addAll(serverPictures);
                    if (localPictures != null && localPictures.size() > 0) {
                        allPictures.addAll(localPictures);
                        SceneSorter.sortByTime(allPictures);
                    }
                    adapter.setPictures(allPictures, serverPictures);
                    sceneList.setIsTemplate(false);
                    // Visible rows whose picture now has both a local path and a server path
                    // switch to the cropped server image, keeping the current drawable as
                    // placeholder, and get new tags; clearing pathlocal keeps them from being
                    // switched again.
                    for (int i = 0; i < sceneList.getChildCount(); i++) {
                        if (sceneList.getChildAt(i) instanceof SceneListItemView) {
                            // Child i shows adapter item firstVisiblePosition + i - 1; the -1
                            // skips the header row.
                            SceneListItem sceneListItem = adapter.getItems().get(sceneList.getFirstVisiblePosition() + i - 1);
                            if (!TextUtils.isEmpty(sceneListItem.getImages().get(0).getPathlocal()) && !TextUtils.isEmpty(sceneListItem.getImages().get(0).getP())) {
                                String imageurl = sceneListItem.getImages().get(0).getP();
                                int w = sceneListItem.getImages().get(0).getW();
                                int h = sceneListItem.getImages().get(0).getH();
                                SceneListImageview sceneListImageview = (SceneListImageview) ((LinearLayout) ((SceneListItemView) sceneList.getChildAt(i)).getChildAt(0)).getChildAt(0);
                                sceneListImageview.setBlackAndWhite(false);
                                // A missing filter tag counts as -1.
                                Integer i_filfle = (Integer) sceneListImageview.getTag(R.id.scene_list_item_image_filfle) == null ? -1 : (Integer) sceneListImageview.getTag(R.id.scene_list_item_image_filfle);
                                String url2 = CutImagePath.getCroppedImagePath(imageurl, "" + h, "" + w, i_filfle);
                                Drawable da2 = sceneListImageview.getDrawable();
                                sceneListImageview.setBlackAndWhite(false);
                                Glide.with(this).load(url2).placeholder(da2).dontAnimate().into(sceneListImageview);
                                sceneListImageview.setTag(R.id.scene_list_item_image_position, 0);
                                sceneListImageview.setTag(R.id.scene_list_item_image_idpicture, sceneListItem.getImages().get(0).getPi());
                                sceneListImageview.setTag(R.id.scene_list_item_image_idmoment, sceneListItem.getImages().get(0).getMi());
                                sceneListImageview.setTag(R.id.scene_list_item_image_idevent, eventId);
                                sceneListImageview.setTag(R.id.scene_list_item_image_localstatus, 0);
                                sceneListItem.getImages().get(0).setPathlocal("");
                            }

                        }
                    }
                }
                // Second pass, run for any event: only re-tags visible rows that still have both
                // paths and clears their local path.
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (sceneList.getChildAt(i) instanceof SceneListItemView) {
                        SceneListItem sceneListItem = adapter.getItems().get(sceneList.getFirstVisiblePosition() + i - 1);
                        if (sceneListItem.getImages() != null) {
                            if (sceneListItem.getImages().get(0) != null) {
                                if (!TextUtils.isEmpty(sceneListItem.getImages().get(0).getPathlocal()) && !TextUtils.isEmpty(sceneListItem.getImages().get(0).getP())) {
                                    SceneListImageview sceneListImageview = (SceneListImageview) ((LinearLayout) ((SceneListItemView) sceneList.getChildAt(i)).getChildAt(0)).getChildAt(0);
                                    sceneListImageview.setTag(R.id.scene_list_item_image_position, 0);
                                    sceneListImageview.setTag(R.id.scene_list_item_image_idpicture, sceneListItem.getImages().get(0).getPi());
                                    sceneListImageview.setTag(R.id.scene_list_item_image_idmoment, sceneListItem.getImages().get(0).getMi());
                                    sceneListItem.getImages().get(0).setPathlocal("");
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Starts as RESULT_CODE_EXIT; saveScene switches it to RESULT_CODE_BACK.
     */
    private int resultCode = RESULT_CODE_EXIT;
    public boolean fromGroupDetail = false;
    private TextView processStatus;
    private ImageView popBack;
    private RelativeLayout rightLayout;
    private SceneListLaGan laGan;
    private SceneListView sceneList;
    private TextView shareCancel;
    private LinearLayout shareBottom;
    private boolean contentEmpty = false;

    /**
     * Marks the screen as in the foreground for onUploadResult and, if a share set weixinShared,
     * shows the loading dialog once and resets the flag.
     */
    @Override
    protected void onResumeSafe() {
        super.onResumeSafe();
        inBackground = false;
        topBar.setBackgroundColor(Color.BLACK);
        com.umeng.analytics.MobclickAgent.onPageStart("SceneListActivity");
        if (USShareInviteFragment.weixinShared) {
            LoadingDialogManager.show("", this);
            USShareInviteFragment.weixinShared = false;
        }
    }

    @Override
    protected void onStartSafe() {
    }

    /**
     * The new intent is not stored; the screen just reloads the detail.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        loadSceneDetail();
        LogUtil2.logLong(TAG, "onNewIntent");
        super.onNewIntent(intent);
    }

    /**
     * From here upload results keep newServerPictures; any loading dialog is closed and the share
     * flag reset.
     */
    @Override
    protected void onStopSafe() {
        super.onStopSafe();
        inBackground = true;
        LoadingDialogManager.dismiss();
        USShareInviteFragment.weixinShared = false;
    }


    /**
     * Item headers are refreshed before pausing, and the page end is reported to analytics.
     */
    @Override
    protected void onPauseSafe() {
        if (sceneList != null) {
            sceneList.refreshItemHeaders();
        }
        super.onPauseSafe();
        com.umeng.analytics.MobclickAgent.onPageEnd("SceneListActivity");
    }

    public void onEventChanged(String eventId, String userId, int label) {
        if (eventId.equals(this.eventId)) {
            switch (label) {
                // Only STATE_LOCKED is handled. Other labels and other events are ignored.
                case STATE_LOCKED:
                    locked = true;
                    refreshLockState();
                    break;
            }
        }
    }

    /**
     * Drops every local picture and shows only server pictures, or the placeholder when there are
     * none; it does nothing when no local pictures exist.
     */
    public void refreshPictures() {
        if (localPictures != null && localPictures.size() > 0) {
            localPictures.clear();
            allPictures.clear();
            boolean showPlaceHolder = false;
            if (serverPictures != null && serverPictures.size() > 0) {
                allPictures.addAll(serverPictures);
            } else {
                showPlaceHolder = true;
            }
            refreshAdapter(showPlaceHolder);
            sceneList.bindMembers(membersReady, locked, members);
            sceneList.setIsTemplate(showPlaceHolder);
            laGan.setMembers(members);
        }
    }

    /**
     * Passes the memory level on to Glide's caches.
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
     * Pull to refresh clears pictures, members and moments, then reloads with forceRefresh set,
     * which changes how onAfter treats the loading dialog.
     */
    @Override
    public void onRefresh() {
        if (serverPictures != null) {
            serverPictures.clear();
        }
        if (allPictures != null) {

            allPictures.clear();
        }
        if (members != null) {
            members.clear();
        }
        if (moments != null) {
            moments.clear();
        }
        forceRefresh = true;
        loadSceneDetail();
    }

    @Override
    public void onLoadMore() {

    }

    private boolean forceRefresh;


    /**
     * @param text      status text
     * @param isShow    is show or not
     * @param isWarning true:colorYellow,false:colorRed
     */
    public void setTopStatus(String text, boolean isShow, boolean isWarning) {
        // Shows the status strip, red unless isWarning, yellow otherwise, or hides it. If
        // membersReady is set, the user is appended to members with S "0" and it is cleared, so
        // this happens once per load. The creator of a loaded event without uploads gets the
        // invitation popup once per event while the strip shows.
        if (isShow) {
            if (processStatus.getVisibility() != View.VISIBLE) {
                processStatus.setVisibility(View.VISIBLE);
            }
            if (!isWarning) {
                processStatus.setText(text);
                processStatus.setBackgroundColor(getResources().getColor(R.color.color_red_e51717));
            } else {
                processStatus.setText(text);
                processStatus.setBackgroundColor(getResources().getColor(R.color.color_yellow_ffab18));
            }
        } else {
            if (processStatus.getVisibility() != View.GONE) {
                processStatus.setVisibility(View.GONE);
            }

        }
        if (membersReady) {
            membersReady = false;
            Member member = new Member();
            member.setN(MyApp.getResultUser().getNickname());
            member.setU(MyApp.getResultUser().getUid());
            member.setA(MyApp.getResultUser().getAvatar());
            member.setS("0");
            members.add(member);
            sceneList.bindMembers(membersReady, locked, members);
            laGan.setMembers(members);
        }
        if (!TextUtils.isEmpty(creatorUid)) {
            if (creatorUid.equals(MyApp.getResultUser().getUid()) && isShow && sceneLoaded) {
                if (!TextUtils.isEmpty(eventId) && (TextUtils.isEmpty(uploadCount) || uploadCount.equals("0"))
                        && !ShownIdStore.isPopShown(eventId) && upimage != null) {
                    if (invitationWindow == null) {
                        createInvitationPopup();
                    }
                    invitationWindow.showAtLocation(upimage.getRootView(), Gravity.TOP, 0, 0);
                    showMask();
                }
            }
        }
    }

    /**
     * Full-screen popup that is not focusable; its upload button delegates to upimage and closes
     * it, the white area swallows taps, and its back button closes it.
     */
    private void createShowUpPopup() {
        View v = MyApp.inflater.inflate(R.layout.pop_showup, null);
        showUpWindow = new PopupWindow(v, MyApp.s_w, MyApp.s_h, false);
        showUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideMask();
            }
        });
        showUpWindow.setOutsideTouchable(false);
        showUpWindow.setBackgroundDrawable(new BitmapDrawable());
        showUpWindow.setAnimationStyle(R.style.mypop);
        v.findViewById(R.id.upimage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upimage.performClick();
                showUpWindow.dismiss();
            }
        });
        v.findViewById(R.id.whilt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        v.findViewById(R.id.pop_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpWindow.dismiss();
            }
        });
    }

    private LinearLayout invitationBack;
    private LinearLayout invitationShown;
    private boolean invitationCreated = false;
    private RecyclerView memberList;
    private LinearLayout invitationMemberUp;
    private ImageView memberUpImage;
    private TextView memberUpText;
    private int memberColumns, memberSize;
    private PopupWindow invitationWindow;
    private AlphaAnimation showAnim;
    private AlphaAnimation hideAnim;

    /**
     * Builds the invitation popup and marks it shown for this event. memberColumns is how many 46
     * dp cells fit: with s_w 1080 and 46 dp = 138 px that is 7, and the row is centred with (1080
     * - 966) / 2 = 57 px on each side. A spacer places the row at the list header's top plus 45 dp
     * plus s_s.
     */
    private void createInvitationPopup() {
        invitationCreated = true;
        ShownIdStore.markPopShown(eventId);
        View v = MyApp.inflater.inflate(R.layout.pop_showinvitation, null);
        invitationWindow = new PopupWindow(v, MyApp.s_w, MyApp.s_h, true);
        invitationWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideMask();
            }
        });
        invitationWindow.setOutsideTouchable(false);
        invitationWindow.setBackgroundDrawable(new BitmapDrawable());
        invitationWindow.setAnimationStyle(R.style.mypop);
        invitationBack = (LinearLayout) v.findViewById(R.id.pop_invitation_back);
        invitationBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invitationWindow.dismiss();
            }
        });

        RelativeLayout heightLayout = (RelativeLayout) v.findViewById(R.id.pop_invitation_top_height);
        LinearLayout.LayoutParams relativeParams = (LinearLayout.LayoutParams) heightLayout.getLayoutParams();
        relativeParams.height = MyApp.scene_list_top_height + DimensionUtil.dpToPx(45);
        heightLayout.setLayoutParams(relativeParams);

        v.findViewById(R.id.whilt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        invitationMemberUp = (LinearLayout) v.findViewById(R.id.scene_list_menber_up);
        invitationMemberUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invitationWindow.dismiss();
                shareOrInvite();
            }
        });

        memberList = (RecyclerView) v.findViewById(R.id.scene_list_menber_list);

        memberUpImage = (ImageView) v.findViewById(R.id.scene_list_menber_up_image);
        memberUpText = (TextView) v.findViewById(R.id.scene_list_menber_up_text);

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        memberList.setLayoutManager(manager);
        memberList.setHasFixedSize(true);
        memberColumns = MyApp.s_w / (DimensionUtil.dpToPx(46));
        memberSize = DimensionUtil.dpToPx(46);
        RelativeLayout.LayoutParams memberParams = new RelativeLayout.LayoutParams(memberColumns * memberSize, memberSize);
        int top=sceneList.getVheaderup().getTop()+DimensionUtil.dpToPx(45)+MyApp.s_s;
        v.findViewById(R.id.myview22).setLayoutParams(new RelativeLayout.LayoutParams(2, top));
        memberParams.addRule(RelativeLayout.BELOW, R.id.myview22);
        memberParams.setMargins((MyApp.s_w - memberColumns * memberSize) / 2, 0, (MyApp.s_w - memberColumns * memberSize) / 2, 0);
        invitationMemberUp.setLayoutParams(memberParams);
        fillMemberList();
    }

    /**
     * Counts members with a non-empty A whose S is empty or "0", then splits the row of
     * memberColumns cells between the member list, the invite image and the header text.
     */
    private void fillMemberList() {
        int memberCount = 0;
        for (int i = 0; i < members.size(); i++) {
            if (TextUtils.isEmpty(members.get(i).getS())) {
                if (!TextUtils.isEmpty(members.get(i).getA())) {
                    memberCount++;
                }
            } else {
                if (!TextUtils.isEmpty(members.get(i).getA()) && members.get(i).getS().equals("0")) {
                    memberCount++;
                }
            }
        }
        memberUpImage.setVisibility(View.VISIBLE);
        memberUpText.setVisibility(View.VISIBLE);
        // With 7 columns: 2 members give the list 2 cells and the header text 4; 4 members give
        // the list 4 cells, the image 1 and the invite text; 5 members give the list 5 cells, the
        // image 2 and no text; 6 or more give the list 6 cells and hide the header text.
        if (memberCount >= memberColumns - 3) {
            if (memberCount == memberColumns - 2) {
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(memberSize * (memberColumns - 2), memberSize);
                memberList.setLayoutParams(relativeParams);

                memberUpText.setVisibility(View.GONE);
                memberUpImage.setLayoutParams(new LinearLayout.LayoutParams(memberSize * 2, memberSize));
            } else if (memberCount == memberColumns - 3) {
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(memberSize * (memberColumns - 3), memberSize);
                memberUpImage.setLayoutParams(new LinearLayout.LayoutParams(memberSize, memberSize));
                memberList.setLayoutParams(relativeParams);
                memberUpText.setText("　邀请");
            }
            if (memberCount >= memberColumns - 1) {
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(memberSize * (memberColumns - 1), memberSize);
                memberList.setLayoutParams(relativeParams);
                headerText.setVisibility(View.GONE);
            }
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(memberSize * (memberColumns - memberCount - 1), memberSize);
            headerText.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(memberSize * memberCount, memberSize);
            memberList.setLayoutParams(relativeParams);
        }

        final SceneListMemberAdapter memberAdapter = new SceneListMemberAdapter(this, members, false);
        memberList.setAdapter(memberAdapter);
        memberAdapter.setOnItemClickListener(new SceneListMemberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A member tap shows info for the id tagged on the row's first child.
                sceneList.showMemberInfo("" + ((LinearLayout) view).getChildAt(0).getTag(R.id.scene_list_firstitem_image_idtag));
            }
        });
    }

    /**
     * Fades the dim mask in to 0.6 alpha and holds it there; the animation is created on first use
     * and reused.
     */
    private void showMask() {

   if(showAnim==null) {
        showAnim = new AlphaAnimation(0, 0.6f);
        showAnim.setDuration(300);
            showAnim.setFillAfter(true);}
        popBack.startAnimation(showAnim);
        popBack.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the mask out and hides it when the fade ends; the animation is created once and
     * reused.
     */
    private void hideMask() {
       if(hideAnim==null){
        hideAnim = new AlphaAnimation(0.6f, 0);
        hideAnim.setDuration(300);
           hideAnim.setFillAfter(true);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popBack.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });}
        popBack.startAnimation(hideAnim);
    }

    /**
     * Null until loadSceneDetail reads Ci or saveScene sets the current user; the lock, exit and
     * edit checks call equals on it and need it set.
     */
    private String creatorUid;
    private String creatorName;
    private boolean isStartScene = false;
}
