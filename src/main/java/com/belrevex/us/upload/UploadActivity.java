/*
 * Shows a feed of moments, each a post with pictures, likes and comments, in a pull-to-refresh
 * list backed by UploadAdapter. refreshList fetches the first page with an empty cursor and
 * replaces the adapter's rows and its uid-to-Properties map. loadMoreItems sends the saved cursor,
 * appends the next page and merges its properties. Likes, comments, replies and comment deletions
 * go through CommentRequester and, on a response code of 200, patch the affected CommentListData
 * in place before calling notifyDataSetChanged. Opening the photo slider records selectedData, and
 * onActivityResultSafe later writes the slider's lock, like and picture-deletion results back into
 * that same object. An ACTION_UPLOAD broadcast makes the activity read stored message events into
 * a list header, and going back caches the last first-page result.
 */
package com.belrevex.us.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.media.CacheManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.Member;
import com.belrevex.us.model.Moment;
import com.belrevex.us.model.ScenePictrue;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.Properties;
import com.belrevex.us.model.rpc.Tubean;
import com.belrevex.us.model.rpc.UEventBean;
import com.belrevex.us.model.setting.GetUserProfileResult;
import com.belrevex.us.model.upload.NewListPic;
import com.belrevex.us.rpc.XUtilDbHelper;
import com.belrevex.us.ui.base.CommonTitleBaseFragmentActivity;
import com.belrevex.us.ui.comment_details.CommentActivity;
import com.belrevex.us.ui.comment_details.CommentRequester;
import com.belrevex.us.ui.comment_details.comment_widget.CommentTextView;
import com.belrevex.us.ui.comment_details.inpute_hurdle.InputeHuradle;
import com.belrevex.us.ui.comment_details.inpute_hurdle.InputeHurdleLayout;
import com.belrevex.us.ui.comment_details.praise_widget.FullHeightListview;
import com.belrevex.us.ui.comment_details.praise_widget.PraiseLayout;
import com.belrevex.us.ui.comment_details.praise_widget.PraiseWidget;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.ui.slidepager.PhotoSlidePagerActivity;
import com.belrevex.us.ui.usdynamic.DynamicMessagesListAct;
import com.belrevex.us.upload.adapters.UploadAdapter;
import com.belrevex.us.upload.utils.ImageUtils;
import com.belrevex.us.upload.utils.ScreenUtils;
import com.belrevex.us.upload.widget.RefreshListView;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.UtilGsonTransform;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.belrevex.us.widget.scenelist.EmojiTextMeasure;
import com.belrevex.us.widget.scenelist.SceneListTextView;
import com.belrevex.util.emoji.EmojiSpanner;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends CommonTitleBaseFragmentActivity implements AdapterView.OnItemClickListener, CommentTextView.DeleteListener<CommentListData.CommentEntity>, CommentTextView.TargetListener<CommentListData.CommentEntity>, CommentTextView.ExitInterceptor, PraiseLayout.PraiseListener, RefreshListView.OnRefreshListener {
    private static final int MAX_COUNT = 200;
    private boolean returnedFromScene = false;
    /**
     * Broadcast action the receiver is registered for; each such broadcast makes showNewMessages
     * re-read the stored message events.
     */
    public static final String ACTION_UPLOAD = "com.belrevex.us.upload.UPLOAD";
    /**
     * Labels for the long-press menus below: copyMenu holds the copy entry alone and longPressMenu
     * holds copy followed by delete.
     */
    private static final String COPY_TEXT = "复制";
    private static final String DELETE_TEXT = "删除";
    private InputeHurdleLayout inputHurdleLayout;
    /**
     * Cache key under which saveUploadData writes the JSON of the last first page and
     * loadUploadData reads it back.
     */
    public static final String UPLOAD_DATA_KEY = "UPLOAD_DATA";
    /**
     * Extra key that carries the moment's name to PhotoSlidePagerActivity.
     */
    public static final String UPLOAD_NAME_KEY = "UPLOAD_NAME";
    public static final String EDIT_ID_EVENT_KEY = "EDIT_ID_event";
    public static final String EDIT_ID_CREATE_KEY = "EDIT_ID_create";
    public static final String EDIT_ID_CHECKED_KEY = "EDIT_ID_checked";
    public static final String EDIT_IS_LOCK_KEY = "EDIT_IS_LOCK";
    /**
     * Request code for the photo slider; onActivityResultSafe handles a result only for this code
     * together with result code 100.
     */
    public static final int EDIT_REQUEST_CODE = 102;
    private LinearLayout memberInfoLayout;
    private View contentView2;
    private View emptyView;
    private PraiseLayout praiseLayout;
    private PopupWindow memberInfoPopup;
    private ImageView memberHeaderView;
    private TextView memberNameView;
    private TextView memberIdView;
    private TextView memberTextView;
    /**
     * Row list handed to the UploadAdapter constructor in initParams; elsewhere the rows are
     * reached through uploadAdapter.getItems().
     */
    private List<CommentListData> momentList;
    private View loadingView;
    private LinearLayout newsHeaderView;
    private ImageView headerPhoto;
    private TextView headerContent;
    private List<UEventBean> eventList;
    private CommentRequester commentRequester;
    private EditText commentEditText;
    private Button sendButton;
    /**
     * Comment kind sent to the server, "0" for a comment on the moment and "1" for a reply;
     * onPraiseClick sets it to "0" and onDelete sets it from the entity being deleted.
     */
    private String commentType = "-1";
    /**
     * Paging cursor returned by the list endpoint. It stays null until a response supplies one,
     * loadMoreItems sends an empty string in that case, and refreshList always requests with an
     * empty cursor.
     */
    private String cursor;
    /**
     * Adapter index of the row that a like or comment applies to. onPraiseClick and replyToComment
     * set it, and the request callbacks read it when the response arrives rather than capturing it
     * with the request.
     */
    private int commentPosition;
    /**
     * Gathers the comment text from the text watchers and is emptied after a comment is accepted
     * by the server.
     */
    private StringBuilder commentBuffer = new StringBuilder();
    private UploadAdapter uploadAdapter;
    private RefreshListView refreshListView;
    private String imageBaseUrl;
    private String deleteUrl = ApiUrls.getMomentDeleteUrl();
    /**
     * Outcome of the last delete response, written by handleResult and read in onAfter to decide
     * whether the row is removed.
     */
    private boolean deleteSucceeded = false;
    private String listUrl;
    private boolean hasNewMessage = false;
    /**
     * Number of stored message events at the last showNewMessages call; it is shown in the header
     * and passed to the message list when the header is tapped.
     */
    private int newMessageCount = 0;
    /**
     * Database helper holding the message events; initParams obtains it once, and showNewMessages
     * reads and drops UEventBean rows through it.
     */
    XUtilDbHelper dbHelper;
    private String headerAvatarUrl = "";
    /**
     * Result of the last successful refresh, kept so onBackPressed can cache it; pages fetched by
     * loadMoreItems are not added to it.
     */
    private NewListPic newListPic;
    private List<Tubean> tubeList;
    /**
     * Moment whose pictures are open in the slider. openPhotoSlider reads it, and
     * onActivityResultSafe edits this same object when the result comes back.
     */
    private CommentListData selectedData;
    private FullHeightListview praiseListView;
    private boolean isRefreshing = false;
    /**
     * Single expand flag for the text toggle shared by every row, so it records the last toggle
     * made on any row rather than the state of a particular row.
     */
    private boolean isExpanded = false;
    /**
     * Last view passed to onClickEvent; the delete confirmation reads it when the dialog is
     * dismissed, so its tag Bundle must carry the ids of the moment to delete.
     */
    private View clickedView;
    private int currentPosition = -1;
    private LinearLayout footerLayout;
    /**
     * Receiver registered in registerUploadReceiver and unregistered in onDestroySafe.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 保证是Upload发出的Intent
            if (action.equals(ACTION_UPLOAD)) {
                // Rebuilds or updates the new-message header from the database.
                showNewMessages();
            }
        }
    };
    private Bundle pendingBundle;
    private String uid;
    private String sessionKey;
    /**
     * Uptime of the first tap of a possible double tap on the title, or 0 when no first tap is
     * pending; onDoubleTap and its timer thread both write it.
     */
    long lastClickTime = 0;
    long currentClickTime = 0;
    /**
     * Like container of the row last acted on through onPraiseClick; the unlike callback uses the
     * indices of the current user's entries in its like list.
     */
    private PraiseWidget praiseContainer;
    /**
     * Reused list that openPhotoSlider clears and fills with one Moment before passing it to the
     * slider.
     */
    private List<Moment> momentsList = new ArrayList<>();
    /**
     * Scratch flag for onActivityResultSafe: true until the current user is found in the selected
     * moment's like list.
     */
    private boolean notLikedYet = true;
    private int pageNumber = 1;
    private boolean loadMore = false;
    /**
     * False until the first refresh has finished. While false a refresh shows the loading dialog;
     * once true a refresh only ends the list's pull indicator. openSceneList sets it back to
     * false.
     */
    private boolean isFirstLoad = false;
    private String[] copyMenu = new String[]{COPY_TEXT};
    private String[] longPressMenu = new String[]{COPY_TEXT, DELETE_TEXT};

    /**
     * Reads every stored UEventBean through searchDesc and, if there is at least one, shows their
     * count and the first event's sender avatar in a header above the list. The header view is
     * inflated once and reused, and its click listener is set again on each call so it uses the
     * current newMessageCount. Nothing is shown when the table is empty.
     */
    private void showNewMessages() {
        eventList = dbHelper.searchDesc(UEventBean.class);
        if (eventList != null && eventList.size() > 0) {
            if (newsHeaderView == null) {
                newsHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.upload_news_header, null);
                headerPhoto = (ImageView) newsHeaderView.findViewById(R.id.upload_message_photo);
                headerContent = (TextView) newsHeaderView.findViewById(R.id.upload_message_content);
            }
            // For example three stored events give a count of 3 and the header text "3条新消息".
            newMessageCount = eventList.size();
            // Tapping opens the message list with the count, then drops the event table and
            // removes the header, so the next broadcast starts from an empty table.
            newsHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击消息header之后跳转到消息页面
                    Intent intent = new Intent(UploadActivity.this, DynamicMessagesListAct.class);
                    intent.putExtra("DYNAMIC_NEWS_COUNT", newMessageCount);
                    startActivity(intent);
                    // 清空数据库
                    dbHelper.drop(UEventBean.class);
                    // 清空消息提示
                    refreshListView.removeHeaderView(newsHeaderView);
                }
            });
            // Only the first row returned supplies the avatar; an empty pJson leaves the header
            // text and avatar unchanged and the header is not added.
            String pJson = eventList.get(0).getpJson();
            if (!StringUtil.isEmpty(pJson)) {
                try {
                    JSONObject json = new JSONObject(pJson);
                    // pJson is expected to be an object with a from_uid object that holds an
                    // avatar path; if either key is missing a JSONException is thrown and caught
                    // below, so the header is not added.
                    JSONObject from_uid = json.getJSONObject("from_uid");
                    String avatar = from_uid.getString("avatar");
                    // The avatar is a path relative to the file server base URL.
                    headerAvatarUrl = ApiUrls.getFileUrl() + avatar;
                    Glide.with(UploadActivity.this).load(headerAvatarUrl).into(headerPhoto);
                    headerContent.setText(newMessageCount + "条新消息");
                    // 如果UI上并没有消息，则添加消息headerview
                    if (refreshListView.getHeaderViewsCount() == 1) {
                        refreshListView.addHeaderView(newsHeaderView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);

    }

    public void prepareContentView() {

    }


    /**
     * 缓存数据到本地
     */
    public void saveUploadData(NewListPic newList) {
        // A null result is stored as an empty string, which loadUploadData treats as no data.
        CacheManager instance = CacheManager.getInstance(MyApp.context);
        if (newList != null) {
            String json = UtilGsonTransform.toJson(newList);
            instance.writeCacheAsync(UPLOAD_DATA_KEY, json);
        } else {
            instance.writeCacheAsync(UPLOAD_DATA_KEY, "");
        }
    }

    /**
     * 从缓存中读取数据
     */
    public NewListPic loadUploadData() {
        NewListPic newList = null;
        CacheManager instance = CacheManager.getInstance(MyApp.context);
        // Returns null when nothing is cached, the cache holds an empty string, or the JSON fails
        // to parse; parse errors are printed and swallowed.
        String json = instance.readCache(UPLOAD_DATA_KEY);
        try {
            if (StringUtil.isNotEmpty(json)) {
                // The anonymous TypeToken subclass carries the full NewListPic type to Gson.
                newList = UtilGsonTransform.fromJson(json, new TypeToken<NewListPic>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            newList = null;
        }
        return newList;
    }

    /**
     * 注册Receiver
     */
    public void registerUploadReceiver() {
        // Called from initListeners; the matching unregisterReceiver call is in onDestroySafe.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPLOAD);
        registerReceiver(uploadReceiver, filter);
    }

    /**
     * 初始化参数
     */
    @Override
    protected void initParams() {
        // 将实例引入app类
        ((MyApp) getApplication()).acUpload = this;
        // 保存uid
        uid = ((MyApp) getApplication()).getResultUser().getUid();
        // uid is checked for null before the list and delete requests; if it is null they show a
        // toast and send nothing.
        LogUtil2.debug("uid===", uid);
        // 获取sessionKey
        sessionKey = ((MyApp) getApplication()).getResultUser().getSession_key();
        // contentView is inflated here and inputHurdleLayout is looked up inside it below, whereas
        // refreshListView is looked up on the activity's window.
        contentView = (ViewGroup) View.inflate(context, R.layout.activity_upload, null);
        // LinkedList backing store for the adapter; it has to exist before the adapter is
        // constructed.
        momentList = new LinkedList<>();
        imageBaseUrl = ApiUrls.getFileUrl();
        listUrl = ApiUrls.getMomentListEndpoint();
        refreshListView = (RefreshListView) findViewById(R.id.upload_lv);
        refreshListView.setOnRefreshListener(this);
        tubeList = new LinkedList<>();


        // The activity is passed three times, once for each listener role the adapter constructor
        // takes, and praise taps are wired separately on the next line.
        uploadAdapter = new UploadAdapter(momentList, this, this, this);
        uploadAdapter.setPraiseLayoutListener(this);
        refreshListView.setAdapter(uploadAdapter);
        // The adapter is marked busy while a finger moves over the list and marked idle when it
        // lifts.
        refreshListView.setUpListner(new RefreshListView.OnTouchStateListener() {

            @Override
            public void onTouchUp() {
                uploadAdapter.setScrollBusy(false);
            }

            @Override
            public void onTouchMove() {
                uploadAdapter.setScrollBusy(true);
            }
        });

        inputHurdleLayout = (InputeHurdleLayout) contentView.findViewById(R.id.upload_parent);

        // Obtained once; showNewMessages depends on it being set before the first broadcast
        // arrives.
        if (dbHelper == null) {
            dbHelper = XUtilDbHelper.getInstance(MyApp.context);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LinearLayout itemLayout = (LinearLayout) view;
        onPhotoClick(itemLayout, position);
    }

    private void onPhotoClick(LinearLayout view, int position) {
        // The row's CommentListData is carried in the tag of its photo image; taps on rows whose
        // tag is something else are ignored.
        ImageView image = (ImageView) view.findViewById(R.id.photoimage);
        Object itemTag = image.getTag();
        if (itemTag instanceof CommentListData) {
            selectedData = (CommentListData) itemTag;
            // The list position minus one is passed on as the picture index, so a tap at position
            // 1 opens picture 0.
            openPhotoSlider(position - 1);
        }
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
        // Applies what the user changed in the photo slider to selectedData: lock state, like
        // state and deleted pictures. It runs only for EDIT_REQUEST_CODE with result code 100, and
        // then expects data to be present.
        if (requestCode == EDIT_REQUEST_CODE && resultCode == 100) {
            // 处理锁
            boolean islock = data.getBooleanExtra("islock", false);
            // Status "2" marks a locked moment and "0" an unlocked one, the same mapping
            // openPhotoSlider uses when it builds the islock extra.
            if (islock) {
                selectedData.setStatus("2");
            } else {
                selectedData.setStatus("0");
            }
            uploadAdapter.notifyDataSetChanged();
            // 处理点赞
            List moments = (List<Moment>) data.getSerializableExtra("key_edit_moments");
            if (moments != null) {
                int isliked = ((Moment) moments.get(0)).getPs();
                LogUtil2.debug("ps===", "" + isliked);
                int likeCount = selectedData.getLike_count();
                // likes is the list returned by getLike cast to ArrayList, so entries added or
                // removed through it change selectedData directly.
                ArrayList<CommentListData.LikeEntity> likes = (ArrayList<CommentListData.LikeEntity>) selectedData.getLike();
                if (isliked == 1) {
                    // 已赞
                    notLikedYet = true;
                    for (int i = 0; i < selectedData.getLike().size(); i++) {
                        if (selectedData.getLike().get(i).getProperties().getUid().equals(MyApp.getResultUser().getUid())) {
                            notLikedYet = false;
                            break;
                        }
                    }
                    if (notLikedYet) {
                        likeCount++;
                        CommentListData.LikeEntity likeEntity = new CommentListData.LikeEntity();
                        CommentListData.LikeEntity.PropertiesEntity propertiesEntity = new CommentListData.LikeEntity.PropertiesEntity();
                        propertiesEntity.setUid(uid);
                        likeEntity.setProperties(propertiesEntity);
                        likes.add(likeEntity);
                        // The current user's nickname and avatar are put in the adapter's uid map
                        // so the new like entry can be drawn.
                        Map<String, Properties> map = uploadAdapter.getPropertiesMap();
                        Properties prop = new Properties();
                        prop.setNickname(MyApp.getResultUser().getNickname());
                        prop.setAvatar(MyApp.getResultUser().getPartAvatar());
                        map.put(uid, prop);
                        selectedData.setIs_like(true);
                    }
                } else {
                    // For an unlike, each entry the scan matches to the current user is removed
                    // and lowers the count by one, and the moment is marked not liked.
                    for (int i = 0; i < selectedData.getLike().size(); i++) {
                        if (selectedData.getLike().get(i).getProperties().getUid().equals(MyApp.getResultUser().getUid())) {
                            likes.remove(i);
                            likeCount--;
                        }
                    }
                    selectedData.setIs_like(false);
                }
                selectedData.setLike_count(likeCount);
                uploadAdapter.notifyDataSetChanged();
            }

            // 处理删除
            String pidsdel = data.getStringExtra("piddel");
            String pidsnow = data.getStringExtra("pidnow");
            String[] pids = pidsdel.split(",");
            if (!pidsdel.equals(",")) {
                if (pidsnow.equals("-1")) {
                    // 删除整个moment
                    uploadAdapter.getItems().remove(selectedData);
                    uploadAdapter.notifyDataSetChanged();
                } else {
                    // 根据图片来删除
                    List<CommentListData.PictureEntity> picture = selectedData.getPicture();
                    for (int i = 0; i < pids.length; i++) {
                        for (int j = 0; j < picture.size(); j++) {
                            if (picture.get(j).getPicture_id().equals(pids[i])) {
                                picture.remove(j);
                                break;
                            }
                        }
                    }
                    // 更新数据并刷新
                    List<CommentListData> items = uploadAdapter.getItems();
                    // selectedData is already the element at this index, so set writes the same
                    // object back before the refresh.
                    int index = items.indexOf(selectedData);
                    items.set(index, selectedData);
                    uploadAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Posts a comment or reply and, on a 200 code, adds it to the row at commentPosition without
     * reloading the list. A type of "0" is a comment on the moment and anything else is a reply to
     * ato_uid.
     */
    private void sendComment(String eventId, String momentId, String ato_uid, String type, String lineOfComment) {
        Map<String, String> params = new HashMap<>();
        params.put("login_uid", uid);
        params.put("moment_id", momentId);
        params.put("event_id", eventId);
        params.put("to_uid", ato_uid);
        params.put("type", type);
        params.put("content", lineOfComment);
        LogUtil2.debug("ddddddd=====", eventId + "  " + momentId + "   " + ato_uid);
        commentRequester.request(params, CommentRequester.TYPE_CREATE_COMMENT, new CommentRequester.TypeCallback<BaseResult<Properties>>() {

            @Override
            public void onResult(BaseResult result, int requestID) {
                // The new comment id comes from the result's Properties and becomes the id of the
                // local entry, which onDelete later sends as comment_id.
                int id = ((Properties) result.getResult()).getCid();
                LogUtil2.debug("uploadrequest===", id + "");
                try {
                    int c = result.getC();
                    if (c == 200) {
                        // 添加node
                        List<CommentListData> items = uploadAdapter.getItems();
                        CommentListData property = items.get(commentPosition);
                        int commentCount = property.getComment_count();
                        // comment is the row's own list cast to ArrayList, so changes made through
                        // it show in the row.
                        ArrayList<CommentListData.CommentEntity> comment = (ArrayList<CommentListData.CommentEntity>) property.getComment();
                        CommentListData.CommentEntity commentPro = new CommentListData.CommentEntity();
                        CommentListData.CommentEntity.PropertiesEntity commentPropertiesEntity = new CommentListData.CommentEntity.PropertiesEntity();
                        commentPro.setId(id);
                        commentPropertiesEntity.setUid(uid);
                        commentPropertiesEntity.setContent(lineOfComment);
                        if (type.equals("0")) {
                            // 评论
                            commentPropertiesEntity.setTo(null);
                        } else {
                            // 回复
                            commentPropertiesEntity.setTo(ato_uid);
                        }
                        commentPro.setProperties(commentPropertiesEntity);

                        // The row keeps a short preview of recent comments: above two comments the
                        // older preview entry is dropped and the new one placed last. For example
                        // a count of 3 with preview [c2, c3] becomes [c3, new] and a count of 4,
                        // while with a count of 2 the entry is appended, giving a count of 3.
                        if (commentCount > 2) {
                            comment.set(0, comment.get(1));
                            comment.set(1, commentPro);
                        } else {
                            LogUtil2.debug("uploadrequest===", commentCount + "");
                            comment.add(commentPro);
                        }
                        property.setComment_count(commentCount + 1);
                        // 更新eventlist
                        items.set(commentPosition, property);
                        // 添加到map
                        Map<String, Properties> map = uploadAdapter.getPropertiesMap();
                        Properties prop = new Properties();
                        prop.setAvatar(MyApp.getResultUser().getPartAvatar());
                        prop.setNickname(MyApp.getResultUser().getNickname());
                        map.put(uid, prop);

                        uploadAdapter.notifyDataSetChanged();

                        // Only a successful post empties the buffered text and the input field.
                        commentBuffer.delete(0, commentBuffer.length());
                        inputHurdleLayout.clearText();
                    }
                } catch (Exception e) {
                    // Exceptions thrown while patching the row are printed and not rethrown.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a like or unlike for one moment and, on a 200 code, updates the row at commentPosition
     * and the praise button of the last tapped layout.
     */
    private void toggleLike(String eventId, String momentId, final String isLike) {
        final Map<String, String> params = new HashMap<>();

        params.put("type", isLike);
        params.put("session_key", MyApp.getResultUser().getSession_key());
        params.put("login_uid", uid);
        params.put("moment_id", momentId);
        params.put("event_id", eventId);

        // An isLike of "0" means like and maps to TYPE_LIKE. Anything else means unlike and maps
        // to TYPE_UNLIKE.
        int requestId = isLike.equals("0") ? CommentRequester.TYPE_LIKE : CommentRequester.TYPE_UNLIKE;
        commentRequester.request(params, requestId, new CommentRequester.TypeCallback<BaseResult<String>>() {
            @Override
            public void onResult(BaseResult result, int requestID) {
                // A null result is ignored, and any code other than 200 leaves the row unchanged.
                if (null != result) {
                    LogUtil2.debug("uploadrequest===", result.getC() + "");
                    // 处理返回结果
                    if (result.getC() == 200) {
                        List<CommentListData> items = uploadAdapter.getItems();
                        CommentListData property = items.get(commentPosition);
                        // 添加到数据
                        ArrayList<CommentListData.LikeEntity> like = (ArrayList<CommentListData.LikeEntity>) property.getLike();
                        // The count is moved by exactly one in either direction, for example 7
                        // becomes 8 on a like and 6 on an unlike.
                        int likeNumber = property.getLike_count();
                        // 点赞
                        if (isLike.equals("0")) {
                            likeNumber = likeNumber + 1;
                            property.setIs_like(true);
                            for (int i = 0; i < praiseContainer.getLikes().size(); i++) {
                                if (praiseContainer.getLikes().get(i).getProperties().getUid().equals(MyApp.getResultUser().getUid())) {
                                }
                            }
                            // A like appends an entry holding only the current uid, and the user's
                            // nickname and avatar are put in the adapter's uid map so it can be
                            // drawn.
                            CommentListData.LikeEntity likeEntity = new CommentListData.LikeEntity();
                            CommentListData.LikeEntity.PropertiesEntity propertiesEntity = new CommentListData.LikeEntity.PropertiesEntity();
                            propertiesEntity.setUid(uid);
                            likeEntity.setProperties(propertiesEntity);
                            like.add(likeEntity);

                            Map<String, Properties> map = uploadAdapter.getPropertiesMap();
                            Properties prop = new Properties();
                            prop.setNickname(MyApp.getResultUser().getNickname());
                            prop.setAvatar(MyApp.getResultUser().getPartAvatar());
                            map.put(uid, prop);

                            praiseLayout.setPraised(true);
                        } else {
                            // 取消赞
                            likeNumber = likeNumber - 1;
                            property.setIs_like(false);

                            // The indices come from praiseContainer's like list but are removed
                            // from the row's like list, so both lists are expected to hold entries
                            // in the same order.
                            for (int i = 0; i < praiseContainer.getLikes().size(); i++) {
                                if (praiseContainer.getLikes().get(i).getProperties().getUid().equals(MyApp.getResultUser().getUid())) {
                                    like.remove(i);
                                }
                            }

                            praiseLayout.setPraised(false);
                        }
                        property.setLike_count(likeNumber);

                        uploadAdapter.notifyDataSetChanged();

                    }
                }
            }
        });


    }

    @Override
    public void onMiddleClick() {
        onDoubleTap();
    }

    @Override
    public void onClickEvent(View v) {
        // Stored before dispatch so the delete dialog callback can read it later.
        clickedView = v;
        // Dispatches row clicks by view id. Each kind of view carries its data in its tag: a uid
        // string for avatars and names, a Bundle for scene, more-comments and delete buttons, the
        // text view for the expand toggle, and the CommentListData for a single image.
        switch (v.getId()) {
            case R.id.item_btn_more:
                loadMoreItems();
                break;
            case R.id.upload_item_photo:
            case R.id.upload_item_photo_img:
                // The tag holds the uid of the user whose card is shown.
                String fromUid = (String) v.getTag();
                showMemberInfo(fromUid);
                break;
            case R.id.upload_item_name_img:
            case R.id.upload_item_name:
                String uid = (String) v.getTag();
                showMemberInfo(uid);
                break;
            case R.id.upload_item_specific:
            case R.id.upload_item_specific_img:
                // The tag Bundle is forwarded unchanged as the scene list's extras.
                openSceneList(v);
                break;
            case R.id.upload_check_morecontent:
            case R.id.upload_img_check_morecontent:
                // 打开commentactivity查看回复列表
                Bundle bundle = (Bundle) v.getTag();
                Intent intent2 = new Intent(this, CommentActivity.class);
                String clickedMomentId = bundle.getString("CommentActivity_MOMENT_ID");
                String clickedEventId = bundle.getString("CommentActivity_EVENT_ID");
                intent2.putExtra("CommentActivity_MOMENT_ID", clickedMomentId);
                intent2.putExtra("CommentActivity_EVENT_ID", clickedEventId);
                startActivity(intent2);

                break;
            case R.id.upload_delel:
            case R.id.upload_img_delel:
                // Deletion is not sent here: deleteItem runs from the dismiss listener set through
                // the dialog callback, and it reads clickedView as it is at that moment.
                CusDialogView.show(this, "",
                        "确认删除图片吗？", "取消", "删除",
                        new CusDialogView.DialogCallback() {
                            @Override
                            public void initDialog(CusDialogView cs) {

                            }

                            @Override
                            public void addDialogListener(View v) {
                                CusDialogView.setDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        deleteItem(clickedView);
                                    }
                                });
                            }
                        }, null);
                break;
            case R.id.upload_item_img_showmore_news:
            case R.id.content_more:
                // Text width is the screen width less 75dp, converted with the density dpi. For
                // example 1080 px at 480 dpi gives 1080 - 480 * 75 / 160 = 1080 - 225 = 855 px.
                int initFixWidth = ScreenUtils.getScreenWidth((Activity) context)
                        - ScreenUtils.getDensityDpi((Activity) context) * 75 / 160;
                SceneListTextView simpleTextView = (SceneListTextView) v.getTag();
                String content = simpleTextView.getText().toString();
                LogUtil2.debug("ssss===", content);
                // Expanded height is element 0 times element 1 and collapsed height is three times
                // element 1, each plus PADDING_PX. For example [5, 40] gives 200 plus padding
                // expanded and 120 plus padding collapsed.
                int[] measureTextLayout = EmojiTextMeasure.measureTextLayout(content, 12, initFixWidth);
                ViewGroup.LayoutParams layoutParams = simpleTextView.getLayoutParams();
                if (!isExpanded) {
                    layoutParams.width = initFixWidth;
                    layoutParams.height = measureTextLayout[0] * measureTextLayout[1] + UploadAdapter.PADDING_PX;

                    simpleTextView.setLayoutParams(layoutParams);
                    ((TextView) v).setText("收起");
                    isExpanded = true;
                } else {
                    if (isExpanded) {
                        layoutParams.width = initFixWidth;
                        layoutParams.height = measureTextLayout[1] * 3 + UploadAdapter.PADDING_PX;


                        simpleTextView.setLayoutParams(layoutParams);
                        ((TextView) v).setText("更多");
                        isExpanded = false;
                    }

                }

                break;
            case R.id.sub_img_img:
                // A single image opens the slider at its first picture, with the row taken from
                // the image's tag.
                selectedData = (CommentListData) ((ImageView) v).getTag();
                openPhotoSlider(0);
                break;
            default:
                break;
        }
    }

    private void deleteItem(View clickedView) {
        // Deletes a whole moment on the server; the tag Bundle must hold a string array "data" of
        // event id then moment id, and the row itself under "pst".
        final Bundle bundle = (Bundle) clickedView.getTag();
        final String[] ids = bundle.getStringArray("data");
        final CommentListData data = bundle.getParcelable("pst");
        // Without a uid nothing is sent and a toast asks the user to retry.
        if (null != uid) {
            Map<String, String> params1 = new HashMap<>();
            params1.put("device_id", ApiUrls.getImei());
            params1.put("platform", "1");
            params1.put("login_uid", uid);
            params1.put("event_id", ids[0]);
            params1.put("moment_id", ids[1]);
            params1.put("version", "2");
            params1.put("version_api", "100");
            params1.put("session_key", MyApp.getResultUser().getSession_key());
            // time is the current wall-clock time in milliseconds.
            params1.put("time", String.valueOf(System.currentTimeMillis()));
            params1.put("distributor", ApiUrls.getChannel());
            OkHttpClientManager.postAsyn(this, deleteUrl,
                    params1, new OkHttpClientManager.ResultCallback<BaseResult<String>>() {

                        @Override
                        public void onBefore(Request request) {

                        }

                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(BaseResult<String> response) {

                            handleResult(response);

                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            // The row is removed here rather than in onResponse, using the flag
                            // handleResult set; List.remove finds the Bundle's row by equals.
                            if (deleteSucceeded) {
                                uploadAdapter.getItems().remove(data);
                                uploadAdapter.notifyDataSetChanged();

                            }
                        }

                        public void handleResult(BaseResult<String> result) {
                            int state = result.getC();
                            LogUtil2.debug("request===", state + "");
                            // Only code 200 counts as success and shows a toast.
                            if (state == 200) {
                                deleteSucceeded = true;
                                Toast.makeText(UploadActivity.this, "删除成功...", Toast.LENGTH_LONG).show();
                            } else {
                                deleteSucceeded = false;
                            }
                        }
                    });
        } else {
            Toast.makeText(UploadActivity.this, "用户id为空，请重试...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens PhotoSlidePagerActivity for selectedData at picture index position, packaging the
     * moment's pictures, one member entry per picture and a one-element moment list, and waits for
     * the result handled in onActivityResultSafe.
     */
    private void openPhotoSlider(int position) {
        String momentId = selectedData.getMoment_id();
        String eventId = selectedData.getEvent_id();
        String pid = selectedData.getPicture().get(position).getPicture_id();
        String tname = selectedData.getName();
        String tstatus = selectedData.getStatus();
        String cuid = selectedData.getEvent_uid();
        // The creator's nickname comes from the adapter's uid map, keyed by the event uid.
        String tcuid = uploadAdapter.getPropertiesMap().get(cuid).getNickname();
        boolean islock = false;
        // Status "0" gives unlocked and "2" locked; any other status keeps islock false.
        switch (tstatus) {
            case "0":
                islock = false;
                break;
            case "2":
                islock = true;
                break;
        }

        Moment moment = new Moment();
        // setMi receives the moment id, setCc and setPc the comment and like counts as strings,
        // and setPs 1 if the user liked the moment, else 0.
        moment.setMi(momentId);
        int comment_count = selectedData.getComment_count();
        moment.setCc(comment_count + "");
        int like_count = selectedData.getLike_count();
        moment.setPc(like_count + "");
        boolean is_like = selectedData.isIs_like();
        moment.setPs(is_like ? 1 : 0);
        // Clearing first keeps exactly one moment in the list, which onActivityResultSafe reads
        // back as element 0.
        momentsList.clear();
        momentsList.add(moment);
        LogUtil2.debug("islike===", "是否点赞:" + (is_like ? 1 : 0) + "数组大小:" +momentsList.size()+"赞的数量:"+ momentsList.get(0).getPc());
        String eventUid = selectedData.getEvent_uid();
        // 整理数据
        List<ScenePictrue> picture = new ArrayList<>();
        int picCount = selectedData.getPicture().size();
        // One ScenePictrue is built per picture, each tagged with the event id, uploader uid,
        // creation time and moment id.
        for (int i = 0; i < picCount; i++) {
            ScenePictrue scenePictrue = new ScenePictrue();
            scenePictrue.setP(selectedData.getPicture().get(i).getUrl());
            scenePictrue.setPi(selectedData.getPicture().get(i).getPicture_id());
            scenePictrue.setEvent_id(selectedData.getEvent_id());
            scenePictrue.setU(selectedData.getUid());
            scenePictrue.setT(selectedData.getCreate_time() +"");
            scenePictrue.setMi(momentId);
            picture.add(scenePictrue);
        }

        List<Member> members = new ArrayList<>();
        // A single Member object is filled and added once per picture, so members holds picCount
        // references to the same object.
        Member m = new Member();
        for (int i = 0; i < picCount; i++) {
            m.setA(selectedData.getAvatar());
            m.setN(selectedData.getNickname());
            m.setU(selectedData.getUid());
            m.setEvent_uid(tcuid);
            members.add(m);
        }


        Intent intent = new Intent(context, PhotoSlidePagerActivity.class);
        intent.putExtra("status_type", 0);
        // The lists are passed as Serializable extras.
        intent.putExtra("ol_photo_list", (Serializable) picture);
        intent.putExtra("type_from", PhotoSlidePagerActivity.FROM_EVENT);
        intent.putExtra("members_data", (Serializable) members);
        intent.putExtra("moments_data", (Serializable) momentsList);
        intent.putExtra("key_edit_id_checked", pid);
        intent.putExtra("key_edit_id_event", eventId);
        intent.putExtra(UPLOAD_NAME_KEY, tname);
        intent.putExtra("key_edit_id_create", eventUid);
        intent.putExtra("key_edit_is_lock", islock);

        // EDIT_REQUEST_CODE routes the result back to onActivityResultSafe.
        startActivityForResult(intent, EDIT_REQUEST_CODE);
    }

    /**
     * Fetches the next page using the saved cursor and appends it to the adapter.
     */
    private void loadMoreItems() {
        if (null != uid) {

            Map<String, String> params1 = new HashMap<>();
            params1.put("device_id", ApiUrls.getImei());
            params1.put("platform", "1");
            params1.put("login_uid", uid);
            // A null cursor becomes an empty string, the same value refreshList sends for the
            // first page.
            if (cursor == null) {
                cursor = "";
            }
            params1.put("cursor", cursor);
            OkHttpClientManager.postAsyn(this, listUrl,
                    params1, new OkHttpClientManager.ResultCallback<BaseResult<NewListPic>>() {

                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(BaseResult<NewListPic> response) {

                            handleResult(response);

                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();

                        }

                        // On code 200 an empty page shows the no-more footer and keeps the cursor,
                        // while a non-empty page moves the cursor on, merges its properties,
                        // appends its rows and ends the load-more state. A null list does nothing.
                        public void handleResult(BaseResult<NewListPic> result) {
                            LogUtil2.debug("more=====", result.getC() + "");
                            int state = result.getC();
                            if (state == 200) {
                                loadMore = false;
                                List<CommentListData> moments = result.getResult().getList();
                                if(moments != null) {
                                    if (moments.size() == 0) {
                                        LogUtil2.debug("size===", moments.size() + "");
                                        refreshListView.showNoMoreFooter();
                                    } else {
                                        cursor = result.getResult().getCursor();
                                        List<CommentListData> moreList = result.getResult().getList();
                                        Map<String, Properties> propMap = result.getResult().getProperties();
                                        Map<String, Properties> propertiesMap = uploadAdapter.getPropertiesMap();
                                        // Properties for users on the new page are merged into the
                                        // existing map rather than replacing it, so earlier rows
                                        // still resolve. A page without a map merges nothing.
                                        if(propertiesMap != null && propMap != null) {
                                            propertiesMap.putAll(propMap);
                                        }
                                        uploadAdapter.addItems(moreList);
                                        uploadAdapter.notifyDataSetChanged();
                                        refreshListView.finishLoadMore(true);
                                    }
                                }
                            }
                        }


                    });
        } else {
            Toast.makeText(UploadActivity.this, "用户id为空，请重试...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the scene list for a tapped scene, forwarding the tag Bundle as extras.
     */
    private void openSceneList(View v) {
        returnedFromScene = true;
        // Reset so the next refresh shows the loading dialog again.
        isFirstLoad = false;
        Bundle bundle = (Bundle) v.getTag();
        Intent intent = new Intent(this, SceneListActivity.class);
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing SceneListActivity in the
        // task rather than stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // The transition has to follow startActivity directly to apply to this launch.
        overridePendingTransition(R.anim.fragment_popu_in, R.anim.fragment_popu_out);
    }

    @Override
    public void onRefresh() {
        refreshList();
    }


    /**
     * Reloads the first page and replaces every row. It needs both a network connection and a uid;
     * otherwise a toast is shown and nothing is sent.
     */
    private void refreshList() {
        if (ImageUtils.isNetworkAvailable(UploadActivity.this)) {
            if (null != uid) {

                Map<String, String> params1 = new HashMap<>();
                params1.put("device_id", ApiUrls.getImei());
                params1.put("platform", "1");
                params1.put("login_uid", uid);
                params1.put("cursor", "");
                OkHttpClientManager.postAsyn(this, listUrl,
                        params1, new OkHttpClientManager.ResultCallback<BaseResult<NewListPic>>() {

                            @Override
                            public void onBefore(Request request) {
                                // Before the first load completes, a loading dialog covers the
                                // screen; later pulls rely on the list's own indicator.
                                if (!isFirstLoad) {
                                    LoadingDialogManager.show("", UploadActivity.this);
                                }

                            }

                            @Override
                            public void onError(Request request, Exception e) {
                                // On failure the loading state ends the same way as in onAfter,
                                // and a network error toast is shown.
                                if (isFirstLoad) {
                                    refreshListView.finishLoadMore(true);
                                } else {
                                    isFirstLoad = true;
                                    LoadingDialogManager.dismiss();
                                }
                                Toast.makeText(UploadActivity.this, "网络异常，请重试...", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onResponse(BaseResult<NewListPic> response) {
                                handleResult(response);
                            }

                            @Override
                            public void onAfter() {
                                LogUtil2.debug("after===", "after");
                                // The first completed refresh dismisses the dialog and sets
                                // isFirstLoad; while isFirstLoad is true a refresh calls
                                // finishLoadMore(true) to end the pull.
                                if (isFirstLoad) {
                                    refreshListView.finishLoadMore(true);
                                } else {
                                    LoadingDialogManager.dismiss();
                                    isFirstLoad = true;
                                }
                            }

                            // On code 200 the result is kept for caching, the uid map is replaced
                            // only when the response carries one, the rows are cleared and
                            // refilled, and the cursor is updated only when the response has one.
                            public void handleResult(BaseResult<NewListPic> result) {
                                LogUtil2.debug("refresh===", result.getC() + "");
                                int state = result.getC();
                                if (state == 200) {
                                    newListPic = result.getResult();
                                    List<CommentListData> list = newListPic.getList();
                                    Map<String, Properties> propertiesMap = newListPic.getProperties();
                                    if (propertiesMap != null) {
                                        uploadAdapter.setPropertiesMap(propertiesMap);
                                    }
                                    // Clearing before adding makes a refresh replace the list
                                    // rather than append to it.
                                    uploadAdapter.clearItems();
                                    uploadAdapter.addItems(list);
                                    uploadAdapter.notifyDataSetChanged();
                                    String cursorCode = newListPic.getCursor();
                                    if (cursorCode != null) {
                                        cursor = cursorCode;
                                    }
                                }
                            }


                        });
            } else {
                Toast.makeText(UploadActivity.this, "用户id为空，请重试...", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(UploadActivity.this, "网络连接不给力...", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadMore() {
        // The list's load-more trigger uses the same request as the more button.
        loadMoreItems();
    }

    @Override
    protected void onResumeSafe() {
        super.onResumeSafe();
    }

    @Override
    protected void initContentViews() {
    }


    @Override
    protected void initListeners() {
        // commentRequester is created here, so like, comment and delete actions depend on
        // initListeners having run.
        commentRequester = new CommentRequester();

        setMiddleBackgroundColor(Color.parseColor("#eaeaea"));
        // The receiver is registered before the first refresh starts.
        registerUploadReceiver();
        // This check only decides whether to start; refreshList checks the network again on its
        // own.
        if (ImageUtils.isNetworkAvailable(UploadActivity.this)) {
            refreshList();
        } else {
            Toast.makeText(UploadActivity.this, "网络连接不给力...", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onStartSafe() {
    }

    @Override
    protected void onStopSafe() {
    }

    @Override
    protected void onDestroySafe() {
        // Clears the application's reference to this activity, unregisters the receiver registered
        // in initListeners and lets the adapter release its bindings.
        if (((MyApp) getApplication()).acUpload != null) {
            ((MyApp) getApplication()).acUpload = null;

        }
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
        if(uploadAdapter != null) {
            uploadAdapter.releaseBindings();
        }
    }


    @SuppressLint("InflateParams")
    public void showMemberInfo(String uid) {
        if (memberInfoPopup == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_scene_list_member_info, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    memberInfoPopup.dismiss();
                }
            });
            // The popup is sized to the screen dimensions kept on MyApp.
            memberInfoPopup = new PopupWindow(view, MyApp.s_w, MyApp.s_h);
            memberInfoLayout = (LinearLayout) view.findViewById(R.id.showinfo);
            memberHeaderView = (ImageView) view.findViewById(R.id.membearheader);
            memberNameView = (TextView) view.findViewById(R.id.membearname);
            memberIdView = (TextView) view.findViewById(R.id.membearid);
            memberTextView = (TextView) view.findViewById(R.id.membeartext);
            // An empty click listener makes the inner card consume taps so they do not reach the
            // dismissing root.
            view.findViewById(R.id.noclick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        memberInfoLayout.setBackgroundColor(0x99000000);
        memberNameView.setBackgroundColor(getResources().getColor(R.color.black));
        memberTextView.setBackgroundColor(getResources().getColor(R.color.black));
        memberInfoPopup.showAtLocation(refreshListView.getRootView(), Gravity.TOP, 0, 0);
        // Gender "1" is shown as male and anything else as female, with emoji spans sized 12dp.
        if (uid.equals(MyApp.getResultUser().getUid())) {
            Glide.with(UploadActivity.this).load(CutImagePath.get400ImagePath(MyApp.getResultUser().getAvatar())).placeholder(R.mipmap.defalt_header).into(memberHeaderView);
            SpannableString spannableString = new SpannableString(MyApp.getResultUser().getNickname() +
                    "，" + (MyApp.getResultUser().getGender().equals("1") ? "男" : "女"));
            CharSequence charSequence = EmojiSpanner.addEmojiSpansWithSize(this, spannableString, DimensionUtil.dpToPx(12)
                    , DimensionUtil.dpToPx(12));
            memberNameView.setText(charSequence);
            // The id line is the uid prefixed with "us.".
            memberIdView.setText("us." + MyApp.getResultUser().getUid());
            // Status text is cleared for the current user.
            memberTextView.setText("");
        } else {
            loadMemberProfile(uid);
        }
    }

    /**
     * Requests another user's profile and fills the reused popup views when it returns; errors are
     * ignored, leaving the card as it was.
     */
    public void loadMemberProfile(String uid) {
        final Map<String, String> params = new HashMap<>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("uid", uid);
        params.put("device_id", ApiUrls.getImei());
        params.put("platform", "1");
        OkHttpClientManager.postAsyn(UploadActivity.this, ApiUrls.getProfileUrl(), params,
                new OkHttpClientManager.ResultCallback<BaseResult<GetUserProfileResult>>() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onResponse(BaseResult<GetUserProfileResult> response) {
                        handleResult(response);
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);

                    }

                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    public void handleResult(BaseResult<GetUserProfileResult> result) {
                        Glide.with(UploadActivity.this).load(CutImagePath.get400ImagePath(result.getResult().getUser().getAvatar())).placeholder(R.mipmap.defalt_header).into(memberHeaderView);
                        // The name line joins nickname and gender the same way as for the current
                        // user.
                        SpannableString nameSpannable = new SpannableString(result.getResult().getUser().getNickname() + "，"
                                + (result.getResult().getUser().getGender().equals("1") ? "男" : "女"));
                        CharSequence nameText = EmojiSpanner.addEmojiSpansWithSize(UploadActivity.this, nameSpannable
                                , DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12));
                        memberNameView.setText(nameText);
                        memberIdView.setText("us." + result.getResult().getUser().getUid());
                        // The status text is cleared, as the popup is reused, and set only when the
                        // event has non-empty content.
                        memberTextView.setText("");
                        if (result.getResult().getEvent() != null
                                && !TextUtils.isEmpty(result.getResult().getEvent().getContent())) {
                            SpannableString spannable = new SpannableString(result.getResult().getEvent().getContent());
                            CharSequence charSequence = EmojiSpanner.addEmojiSpansWithSize(UploadActivity.this, spannable
                                    , DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12));
                            memberTextView.setText(charSequence);
                        }
                    }
                });
    }

    /**
     * 点击列表其他位置时先收起评论输入框，收起时返回true（事件已消费）
     */
    @Override
    public boolean intercept() {
        if (inputHurdleLayout.isShowFrame()) {
            inputHurdleLayout.removeInput();
            return true;
        }
        return false;
    }

    /**
     * Returns true only when it dismissed a showing popup.
     */
    public boolean closeMemberPopup() {
        if (null != memberInfoPopup && memberInfoPopup.isShowing()) {
            memberInfoPopup.dismiss();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the member card; with no card showing it finishes the activity.
        if (null != memberInfoPopup && memberInfoPopup.isShowing()) {
            memberInfoPopup.dismiss();

        } else {
            finish();
        }
        // The last refreshed page is cached on every back press, even when only the card is
        // closed, and a null page is cached as an empty string.
        saveUploadData(newListPic);
    }

    @Override
    public int getTitleStyle() {
        // Sets the title before returning 1.
        titleManager.changeTitleInfo(2, "", "动态", 1, "");
        return 1;
    }

    @Override
    public void onPraiseClick(@PraiseLayout.PraiseType int type, final PraiseLayout layout, Object object) {
        praiseLayout = layout;
        praiseContainer = layout.getPraiseContainerView();
        praiseListView = (FullHeightListview) layout.getContentListview();
        Bundle params = (Bundle) layout.getTag();
        final String eventId = params.getString("eid");
        final String momentId = params.getString("mid");
        final String ato_uid = params.getString("to_uid");
        // Sets the row that the like or comment callback will patch.
        commentPosition = params.getInt("position");
        if (type == 1) {
            sendPraiseAction("0");
        } else if (type == 3) {
            sendPraiseAction("1");
        } else if (type == 2) {
            commentType = "0";
            // The input is created before its EditText and send button are fetched from it.
            inputHurdleLayout.createInput();
            inputHurdleLayout.showKeyboardDelayed();

            InputeHuradle inputeHuradle = inputHurdleLayout.getInputeHuradle();
            commentEditText = inputeHuradle.getEditText();
            commentEditText.setHint("评论:");
            inputeHuradle.getButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String lineOfComment = commentEditText.getText().toString();
                    // Sends with type "0", so ato_uid goes out as to_uid but is not stored on the
                    // local entry.
                    sendComment(eventId, momentId, ato_uid, "0", lineOfComment);
                    inputHurdleLayout.removeInput();
                    inputHurdleLayout.hideKeyboard();
                }
            });
            commentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Appends the whole current text after each change, so typing a then b appends
                    // a and then ab, leaving aab in the buffer.
                    commentBuffer.append(s.toString());
                }
            });
        }
    }

    @Override
    public void onDelete(CommentListData.CommentEntity data) {
        String cid = String.valueOf(data.getId());
        String guid = data.getProperties().getUid();
        String duid = data.getProperties().getTo();
        String eventId = data.getEventid();
        String momentId = data.getMomentid();
        final int item = data.getItem();
        final int position = data.getPosition();
        String reviewUid;

        // 没有回复对象时为评论，否则为回复
        if (duid == null) {
            // For a comment the author's uid is sent as to_uid; for a reply the replied-to uid is
            // sent.
            reviewUid = guid;
            commentType = "0";
        } else {
            // 是回复
            reviewUid = duid;
            commentType = "1";
        }

        Map<String, String> params = new HashMap<>();
        params.put("login_uid", uid);
        params.put("moment_id", momentId);
        params.put("event_id", eventId);
        params.put("type", commentType);
        params.put("comment_id", cid);
        params.put("to_uid", reviewUid);

        commentRequester.request(params, CommentRequester.TYPE_DELETE_COMMENT, new CommentRequester.TypeCallback<BaseResult<String>>() {
            @Override
            public void onResult(BaseResult result, int requestID) {
                LogUtil2.debug("uploadrequest===", result.getC() + "");
                // On code 200 the row's comment count drops by one and the entry at position is
                // removed from its preview list.
                if (result.getC() == 200) {
                    List<CommentListData> items = uploadAdapter.getItems();
                    CommentListData commentListData = items.get(item);
                    commentListData.setComment_count(commentListData.getComment_count() - 1);
                    ArrayList<CommentListData.CommentEntity> comment = (ArrayList<CommentListData.CommentEntity>) commentListData.getComment();
                    comment.remove(position);

                    uploadAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void replyToComment(CommentListData.CommentEntity data) {
        final String ato_uid = data.getProperties().getUid();

        // The hint shows the author's nickname from the adapter's uid map.
        String nickname = uploadAdapter.getPropertiesMap().get(ato_uid).getNickname();
        final String eventId = data.getEventid();
        final String momentId = data.getMomentid();
        // Sets the row the reply callback will patch.
        commentPosition = data.getItem();


        inputHurdleLayout.createInput();
        inputHurdleLayout.showKeyboardDelayed();

        InputeHuradle inputeHuradle = inputHurdleLayout.getInputeHuradle();
        commentEditText = inputeHuradle.getEditText();
        commentEditText.setHint("回复:" + nickname);
        inputeHuradle.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lineOfComment = commentEditText.getText().toString();
                sendComment(eventId, momentId, ato_uid, "1", lineOfComment);
                inputHurdleLayout.removeInput();
                inputHurdleLayout.hideKeyboard();
            }
        });
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                commentBuffer.append(s.toString());
            }
        });
    }

    // 500毫秒内点击两次时回到列表顶部
    public void onDoubleTap() {
        // A pending first tap is marked by a non-zero lastClickTime; a second tap within 500 ms
        // scrolls to the top, and either way the pending tap is cleared. For example taps at 1000
        // and 1300 ms scroll, while taps at 1000 and 1600 ms do not, as the timer clears the first
        // before the second arrives.
        if (lastClickTime > 0) {
            currentClickTime = SystemClock.uptimeMillis();
            if (currentClickTime - lastClickTime < 500) {
                refreshListView.setSelection(0);
            }
            lastClickTime = 0;
        } else {
            lastClickTime = SystemClock.uptimeMillis();
            // A background thread clears the first tap after 500 ms so a late tap starts a new
            // pair.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);// 等待第二次点击
                        lastClickTime = 0;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void sendPraiseAction(String isLike) {
        // Reads the ids from the praise layout stored by onPraiseClick, which must have run first.
        Bundle tag = (Bundle) praiseLayout.getTag();
        String eventId = tag.getString("eid");
        String momentId = tag.getString("mid");
        toggleLike(eventId, momentId, isLike);
    }
}
