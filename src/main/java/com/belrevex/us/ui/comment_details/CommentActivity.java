/*
 * Shows the detail screen for one moment: a header with its pictures and author, a strip of likes,
 * a comment list, and an input bar for sending comments. initParams reads the moment and event ids
 * from the launching intent, builds the widgets and calls loadDetail, whose successful reply fills
 * detailData and writes it into the local dynamic cache. Like, unlike, comment send and comment
 * delete requests all go through one CommentRequester, and on code 200 they update both the
 * widgets and detailData, so saveDynamicCache can write the current state back when the screen
 * closes. Deleting the moment, or a 404 on load, marks the cache row as deleted and sends the
 * "DETELE_IMAGES_FINISH_THIS" broadcast. When opened with type_from equal to FROM_COMMENT_DETAIL,
 * closing hands counts back to the caller through finishWithResult.
 */
package com.belrevex.us.ui.comment_details;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.dao.DynamicCacheManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.Properties;
import com.belrevex.us.model.dynamic.DynamicCacheBean;
import com.belrevex.us.model.setting.GetUserProfileResult;
import com.belrevex.us.ui.base.CommonTitleBaseFragmentActivity;
import com.belrevex.us.ui.comment_details.comment_widget.CommentListView;
import com.belrevex.us.ui.comment_details.comment_widget.CommentTextView;
import com.belrevex.us.ui.comment_details.inpute_hurdle.InputeHurdleLayout;
import com.belrevex.us.ui.comment_details.praise_widget.CommentItemView;
import com.belrevex.us.ui.comment_details.praise_widget.PraiseLayout;
import com.belrevex.us.ui.comment_details.praise_widget.PraiseWidget;
import com.belrevex.us.ui.group.GroupDetailActivity;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.ui.slidepager.PhotoSlidePagerActivity;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.util.Logger;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.belrevex.util.emoji.EmojiSpanner;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives callbacks from its own widgets: comment deletes and reply targets from the comment text
 * views, size changes and sends from the input bar, and comment or like clicks from the praise
 * layout.
 */
public class CommentActivity extends CommonTitleBaseFragmentActivity
        implements CommentTextView.DeleteListener<CommentListData.CommentEntity>, CommentTextView.TargetListener
        , InputeHurdleLayout.SizeChangeListener, InputeHurdleLayout.SendListener, PraiseLayout.PraiseListener {

    /**
     * Intent extra holding the moment id; initParams reads it and sends it with every request and
     * cache lookup.
     */
    public static final String EXTRA_MOMENT_ID = "CommentActivity_MOMENT_ID";
    /**
     * Intent extra holding the event id; it is passed to the like and comment widgets and sent
     * with each request.
     */
    public static final String EXTRA_EVENT_ID = "CommentActivity_EVENT_ID";
    /**
     * Result extra with comma-separated picture ids that were removed; read in
     * onActivityResultSafe only when resultCode is 11.
     */
    public static final String EXTRA_DEL_IMAGE_IDS = "DEL_IMAGE_IDS";
    /**
     * Result extra whose int value 0 means unliked and 1 means liked; any other value, including
     * the -1 default, leaves the like state unchanged.
     */
    public static final String EXTRA_DETAIL_IMAGE_ZAN = "DETAL_IMAGE_ZAN";

    /**
     * Key under which momentId is passed on to SceneListActivity.
     */
    public static final String EXTRA_MOMENT_ID_ALT = "CommentActivity_momentId";

    /**
     * Shared cache manager from DynamicCacheManager.getInstance; every read and write of the
     * cached moment goes through it.
     */
    DynamicCacheManager cacheDao;
    /**
     * Recomputed on each onSizeChanged2 call as a guess of whether the soft keyboard is open.
     */
    boolean keyboardShown;
    /**
     * Height recorded at the first shrink of the root layout; it stays 0 until that happens.
     */
    int baseHeight;

    public InputeHurdleLayout inputHurdle;
    public CommentListView commentWidget = null;
    private CommentItemView praiseWidget = null;
    public PraiseWidget likeWidget = null;
    private String momentId = null;
    private String eventId = null;
    /**
     * Uid that the next comment is addressed to. It is set from the moment author after loading,
     * reset to the owner on a comment click, and set to a comment's author by replyTo; onSend does
     * nothing while it is null.
     */
    private String targetUidValue = null;
    /**
     * Author uid of the moment, taken from the loaded detail. While it is null, the delete and
     * member-info actions do nothing.
     */
    private String ownerUid;
    private TextView deleteView;
    /**
     * Event owner uid from the detail; it only gates the delete dialog by being non-null.
     */
    private String eventOwnerUid;
    private int unusedCount;
    private int unusedIndex;
    private int unusedHeight;
    /**
     * Event start time from the detail; when non-null it is passed to SceneListActivity as
     * "datetemp".
     */
    private String startTime;
    /**
     * Event id as returned in the detail, as opposed to eventId from the intent; used for the
     * scene list and for moment deletion.
     */
    private String eventKey;
    // 事件封面图
    private String coverUrl;
    // 事件主题
    private String eventTitle;
    /**
     * Maps uid to display name and avatar. It comes from the detail and sendComment adds the
     * current user to it; replyTo looks nicknames up here, so it is null until the detail loads.
     */
    private Map<String, Properties> userProperties = null;
    /**
     * Net count of comments added minus comments deleted on this screen. For example, two sends
     * and one delete give 1; it is returned as ACTION_COMMENT_CHANGE_NUM.
     */
    public int commentCount = 0;
    /**
     * Launch source from the "type_from" extra, -1 when absent; it decides whether closing returns
     * a result.
     */
    public int fromType = -1;
    private List<CommentListData.LikeEntity> likeList;

    private LinearLayout headerView;
    private TextView nameView;

    private ImageView photoView;
    private TextView specificView;

    private DynamicCacheBean cacheBean;

    /**
     * Set by the delete response handler and read afterwards in onAfter to decide whether to close
     * the screen.
     */
    private boolean deleteSucceeded;

    /**
     * Whole reply of the detail request. While it is null, the header's scene/group link ignores
     * clicks.
     */
    private BaseResult<CommentListData> detailResult;
    /**
     * Detail model that every later like, comment and picture change is applied to;
     * saveDynamicCache serializes it.
     */
    private CommentListData detailData;
    /**
     * Endpoint used by deleteImage to delete the whole moment.
     */
    private String apiUrl = ApiUrls.getMomentDeleteUrl();
    private LinearLayout containerLayout;
    private boolean isRequesting;
    private boolean isLoading;
    private GridView gridView;

    private LinearLayout memberInfoLayout;
    private PopupWindow memberPopup;
    private ImageView memberAvatar;
    private TextView memberNameView;
    private TextView memberIdView;
    private TextView memberTextView;
    /**
     * Sends all detail, like and comment requests; initParams creates it before calling
     * loadDetail.
     */
    private CommentRequester commentLoader;
    /**
     * 0 for a comment on the moment, 1 for a reply to a comment; sent as "type" and decides
     * whether a new comment stores a "to" uid.
     */
    private int replyType = 0;
    /**
     * True while a comment send is in flight; sendComment drops new sends until the callback
     * clears it.
     */
    private boolean sending = false;
    /**
     * Values returned by hasLikedByMe: FLAG_ONE when the current user is among the likes,
     * FLAG_NONE otherwise.
     */
    private static final int FLAG_NONE = 0;
    private static final int FLAG_ONE = 1;
    /**
     * Values sent as "type" to the like endpoint: "0" likes and "1" removes the like.
     */
    private static final String TYPE_LIKE = "0";
    private static final String TYPE_UNLIKE = "1";


    /**
     * Reply callback from a comment view. The object is cast to CommentEntity, so any other type
     * throws ClassCastException.
     */
    @Override
    public void replyToComment(Object obj) {
        replyTo((CommentListData.CommentEntity) obj);
    }

    @Override
    protected void onStartSafe() {

    }

    /**
     * Returns the live map, not a copy; it is null before the detail loads.
     */
    public Map<String, Properties> getUserProperties() {
        return userProperties;
    }

    @Override
    protected void onStopSafe() {

    }

    @Override
    protected void onDestroySafe() {
    }

    @Override
    protected void initContentViews() {

    }

    @Override
    protected void initListeners() {

    }

    /**
     * Order matters here: the widgets must exist before the header views are looked up inside
     * them, and commentLoader must be created before loadDetail, which uses it. The main
     * activity's comment badge is refreshed first when that activity exists.
     */
    @Override
    protected void initParams() {
        if (MyApp.Instance() != null && MyApp.Instance().acMain != null) {
            MyApp.Instance().acMain.refreshCommentBadge();
        }
        // 缓存Dao
        cacheDao = DynamicCacheManager.getInstance(MyApp.context);
        momentId = getIntent().getStringExtra(EXTRA_MOMENT_ID);
        eventId = getIntent().getStringExtra(EXTRA_EVENT_ID);
        fromType = getIntent().getIntExtra("type_from", -1);
        // May be null when this moment has never been cached; loadDetail then creates the row.
        cacheBean = cacheDao.findByMomentId(momentId);
        Log.d("mei===", momentId + "  " + eventId);
        // contentView is assigned from a fresh inflate, while the input bar below is found in the
        // activity's own view tree.
        contentView = (ViewGroup) View.inflate(context, R.layout.activity_comment_layout, null);

        inputHurdle = (InputeHurdleLayout) findViewById(R.id.rootView);
        inputHurdle.setFoucs(true);
        inputHurdle.setSendListener(this);
        inputHurdle.addSizeListener(this);

        // Praise widget that supplies the header layout with the photo, name, delete and scene
        // views.
        praiseWidget = new CommentItemView(this);
        likeWidget = new PraiseWidget(this, eventId);

        commentWidget = new CommentListView(this, inputHurdle, eventId);

        headerView = praiseWidget.getRootView();

        photoView = ((ImageView) headerView.findViewById(R.id.upload_item_photo));
        specificView = ((TextView) headerView.findViewById(R.id.upload_item_specific));
        nameView = ((TextView) headerView.findViewById(R.id.upload_item_name));
        deleteView = (TextView) headerView.findViewById(R.id.upload_delel);

        // Opens the confirm dialog only after the detail has set both uids. deleteImage is wired
        // to the dialog's dismiss listener, registered in addDialogListener, not to a button
        // callback.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ownerUid != null && eventOwnerUid != null) {
                    CusDialogView.showDialog(CommentActivity.this, "", "确认删除图片吗？", "取消",
                            "删除", new CusDialogView.DialogCallback() {
                                @Override
                                public void initDialog(CusDialogView mydlv) {

                                }

                                @Override
                                public void addDialogListener(View v) {

                                    CusDialogView.setDismissListener(new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            deleteImage();
                                        }
                                    });

                                }
                            }, null);
                }
            }
        });

        nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showMemberInfo(ownerUid);
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showMemberInfo(ownerUid);
            }
        });

        // For moment_type 3 it opens GroupDetailActivity with the group id and closes this screen.
        // Any other type opens SceneListActivity with request code 102, and only non-null event
        // fields go into the bundle.
        specificView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignores the click until the detail request has succeeded.
                if (detailResult == null) {
                    return;
                }
                if (detailResult.getResult().getMoment_type() == 3) {
                    Logger.print("===groupName====");
                    SystemUtil.startActivityWithConfigurer(context, GroupDetailActivity.class,
                            new SystemUtil.IntentConfigurer() {
                                @Override
                                public void configure(Intent intent) {
                                    intent.putExtra("group_id_name", detailResult.getResult().getGroup_id());
                                }
                            });
                    finish();
                } else {
                    Intent intent = new Intent(CommentActivity.this, SceneListActivity.class);
                    Bundle bundle = new Bundle();
                    if (startTime != null) {
                        bundle.putString("datetemp", startTime);
                    }

                    if (eventKey != null) {
                        bundle.putString("eventid", eventKey);
                    }

                    if (coverUrl != null) {
                        bundle.putString("imagepath", coverUrl);
                    }

                    if (eventTitle != null) {
                        bundle.putString("title", eventTitle);
                    }
                    intent.putExtra(EXTRA_MOMENT_ID_ALT, momentId);
                    intent.putExtras(bundle);
                    // CLEAR_TOP brings an existing SceneListActivity to the top instead of
                    // stacking a new one over it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 102);
                    overridePendingTransition(R.anim.fragment_popu_in, R.anim.fragment_popu_out);
                }

            }
        });

        // Header order is fixed: the moment header first, then the like strip. Both are added
        // before bindAdapter.
        commentWidget.addHeader(headerView);
        commentWidget.addHeader(likeWidget.getLayout());

        commentWidget.bindAdapter();

        commentLoader = new CommentRequester();

        praiseWidget.setPraiseListener(this);
        loadDetail();

    }

    /**
     * Scans the like widget's list and stops at the first entry whose uid matches the current
     * user. For example, likes [A, me, B] stop at the second entry and return FLAG_ONE, and an
     * empty list returns FLAG_NONE.
     */
    public int hasLikedByMe() {
        boolean isLike = false;
        int result = FLAG_NONE;
        List<CommentListData.LikeEntity> likes = likeWidget.getLikes();
        for (CommentListData.LikeEntity like : likes) {
            isLike = MyApp.getResultUser().getUid().equals(like.getProperties().getUid());
            if (isLike) {
                break;
            }
        }
        result = isLike ? FLAG_ONE : FLAG_NONE;
        return result;
    }

    @Override
    public void onBackPressed() {
        // The cache is written before either branch finishes the activity, so the stored copy
        // matches what was shown.
        saveDynamicCache();
        // When launched with type_from FROM_COMMENT_DETAIL, the caller gets counts through
        // finishWithResult.
        // Otherwise this is a plain back.
        if (fromType == PhotoSlidePagerActivity.FROM_COMMENT_DETAIL) {
            finishWithResult();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Title bar back button; it behaves like the system back key.
     */
    @Override
    public void onLeftClick() {
        saveDynamicCache();
        if (fromType == PhotoSlidePagerActivity.FROM_COMMENT_DETAIL) {
            finishWithResult();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * The latest detail is written back to the cache when the screen closes. If no row exists,
     * nothing is written. If the detail never loaded, nothing is written either.
     */
    public void saveDynamicCache() {
        // 缓存在activity关闭的时候更新缓存
        if (cacheBean == null || detailData == null) {
            return;
        }
        Gson gson = new Gson();
        // Serializes the whole detail, so likes, comments and picture removals made on this screen
        // are stored too.
        String dynamic = gson.toJson(detailData);
        cacheBean.setDynamic(dynamic);
        cacheDao.updateDynamic(cacheBean);
    }

    /**
     * Posts a delete for the whole moment, with ownerUid as login_uid and eventKey as event_id.
     * Without an owner uid it only shows a toast.
     */
    private void deleteImage() {
        Log.d("request===", "delete");
        if (ownerUid != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("device_id", ApiUrls.getImei());
            params.put("platform", "1");
            params.put("login_uid", ownerUid);
            params.put("event_id", eventKey);
            params.put("moment_id", momentId);
            params.put("version", "2");
            params.put("version_api", "100");
            params.put("session_key", MyApp.getResultUser().getSession_key());
            params.put("time", String.valueOf(System.currentTimeMillis()));
            params.put("distributor", ApiUrls.getChannel());

            OkHttpClientManager.postAsyn(this, apiUrl, params, new OkHttpClientManager.ResultCallback<BaseResult>() {


                @Override
                public void onResponse(BaseResult result) {
                    handleResult(result);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // deleteSucceeded is only true after a code 200 reply. The cache row is then
                    // flagged with del_status 1 and the screen closes; on failure it stays open.
                    if (deleteSucceeded) {
                        if(cacheBean != null) {
                            cacheBean.setDel_status(1);
                            cacheDao.updateDynamic(cacheBean);
                        }

                        CommentActivity.this.finish();
                    }
                }

                @Override
                public void onBefore(Request request) {

                }

                @Override
                public void onError(Request request, Exception e) {

                }

                // Code 200 sets the success flag, shows a toast and broadcasts
                // "DETELE_IMAGES_FINISH_THIS"; every other code clears the flag and shows a retry
                // toast.
                public void handleResult(BaseResult result) {
                    int code = result.getC();
                    Log.d("request===", code + "");
                    if (code == 200) {
                        deleteSucceeded = true;
                        Toast.makeText(CommentActivity.this, "删除成功...", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        intent.setAction("DETELE_IMAGES_FINISH_THIS");
                        CommentActivity.this.sendBroadcast(intent);

                    } else {
                        deleteSucceeded = false;
                        Toast.makeText(CommentActivity.this, "删除失败，请重试", Toast.LENGTH_LONG).show();
                    }

                }

            });

        } else {
            Toast.makeText(CommentActivity.this, "用户id为空，请重试...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the full-screen popup on first use and reuses it afterwards. A tap on the outer view
     * dismisses it, and the inner "noclick" view swallows taps so the info area does not close it.
     * The current user is filled from the local profile; other uids are fetched.
     */
    @SuppressLint("InflateParams")
    public void showMemberInfo(String uid) {
        if (uid == null) {
            return;
        }
        if (memberPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.activity_scene_list_member_info, null);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    memberPopup.dismiss();

                }
            });
            memberPopup = new PopupWindow(view, MyApp.s_w, MyApp.s_h);
            memberInfoLayout = (LinearLayout) view.findViewById(R.id.showinfo);
            memberAvatar = (ImageView) view.findViewById(R.id.membearheader);
            memberNameView = (TextView) view.findViewById(R.id.membearname);
            memberIdView = (TextView) view.findViewById(R.id.membearid);
            memberTextView = (TextView) view.findViewById(R.id.membeartext);

            // 拦截信息区域的点击，避免关闭弹窗
            view.findViewById(R.id.noclick).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

        }

        // Backgrounds are set again on every show, whether the popup is new or reused.
        memberInfoLayout.setBackgroundColor(0x99000000);
        memberNameView.setBackgroundColor(getResources().getColor(R.color.black));
        memberTextView.setBackgroundColor(getResources().getColor(R.color.black));

        // The popup appears before its text is filled. For another user, the previous values stay
        // visible until the profile reply or error arrives.
        memberPopup.showAtLocation(photoView.getRootView(), Gravity.TOP, 0, 0);

        if (uid.equals(MyApp.getResultUser().getUid())) {
            Glide.with(this).load(CutImagePath.get400ImagePath(MyApp.getResultUser().getAvatar())).placeholder
                    (R.mipmap.defalt_header).into(memberAvatar);
            // Name line is the nickname, a full-width comma, then "男" when gender is "1" and "女"
            // for any other value, rendered with 12dp emoji spans.
            memberNameView.setText(EmojiSpanner.addEmojiSpansWithSize(this,
                    new SpannableString(MyApp.getResultUser().getNickname()
                            + "，" + (MyApp.getResultUser().getGender().equals("1") ? "男" : "女")),
                    DimensionUtil.dpToPx(12),
                    DimensionUtil.dpToPx(12)));
            // Shown id is the uid with a fixed "us." prefix.
            memberIdView.setText("us." + MyApp.getResultUser().getUid());
            memberTextView.setText("");
        } else {
            loadMemberInfo(uid);
        }
    }

    /**
     * Fetches another user's profile and fills the popup's fields. On a request error the fields
     * are cleared and the default avatar is shown.
     */
    public void loadMemberInfo(String uid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("uid", uid);
        params.put("device_id", ApiUrls.getImei());
        params.put("platform", "1");
        OkHttpClientManager.postAsyn(this, ApiUrls.getProfileUrl(),
                params, new OkHttpClientManager.ResultCallback<BaseResult<GetUserProfileResult>>() {
                    @Override
                    public void onResponse(BaseResult<GetUserProfileResult> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        memberAvatar.setImageResource(R.mipmap.defalt_header);
                        memberNameView.setText("");
                        memberIdView.setText("");
                        memberTextView.setText("");
                    }

                    public void handleResult(BaseResult<GetUserProfileResult> result) {
                        Glide.with(CommentActivity.this).load(CutImagePath.get400ImagePath(result.getResult().getUser().getAvatar())).placeholder
                                (R
                                        .mipmap.defalt_header).into(memberAvatar);
                        memberNameView.setText(EmojiSpanner.addEmojiSpansWithSize(CommentActivity.this,
                                new SpannableString(result.getResult().getUser().getNickname()
                                        + "，" + (result.getResult().getUser().getGender().equals("1") ? "男" : "女")),
                                DimensionUtil.dpToPx(12),
                                DimensionUtil.dpToPx(12)));
                        memberIdView.setText("us." + result.getResult().getUser().getUid());
                        // Bio text is cleared, then set only when the profile has an event with
                        // non-empty content.
                        memberTextView.setText("");
                        if (result.getResult().getEvent() != null && !TextUtils.isEmpty(result.getResult()
                                .getEvent()
                                .getContent())) {
                            memberTextView.setText(EmojiSpanner.addEmojiSpansWithSize(CommentActivity.this,
                                    new SpannableString(result.getResult().getEvent().getContent()
                                    ),
                                    DimensionUtil.dpToPx(12),
                                    DimensionUtil.dpToPx(12)));
                        }
                    }

                });
    }

    /**
     * Loads the moment detail once, from initParams. It sends the login uid with the moment and
     * event ids and fills every widget from the reply.
     */
    private void loadDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("moment_id", momentId);
        params.put("event_id", eventId);
        // 加载详情
        commentLoader.request(params, CommentRequester.TYPE_COMMENT_LIST,
                new CommentRequester.TypeCallback<BaseResult<CommentListData>>() {
                    @Override
                    public void onResult(BaseResult<CommentListData> result, int type) {
                        // 请求出错
                        if (type == CommentRequester.TYPE_PARSE_ERROR) {
                            return;
                        }
                        LogUtil2.error(CommentActivity.class, "---------------" + result.getC());
                        // Only code 200 takes this path and uses getResult() as the detail. Code
                        // 404 counts as a missing moment, and other codes are ignored.
                        if (result.getC() == 200) {
                            detailResult = result;
                            detailData = detailResult.getResult();
                            Gson gson = new Gson();
                            // With no cached row, a new one is saved and then read back so
                            // cacheBean refers to the stored row; otherwise the existing row is
                            // overwritten.
                            if (cacheBean == null) {
                                DynamicCacheBean tempBean = new DynamicCacheBean();
                                String dynamic = gson.toJson(detailData);
                                tempBean.setDynamic(dynamic);
                                tempBean.setMomentid(momentId);
                                DynamicCacheManager.getInstance(MyApp.context).saveDynamic
                                        (tempBean);
                                cacheBean = cacheDao.findByMomentId(momentId);
                            } else {
                                String dynamic = gson.toJson(detailData);
                                cacheBean.setDynamic(dynamic);
                                cacheDao.updateDynamic(cacheBean);
                            }

                            userProperties = detailData.getProperties();
                            // The default reply target is the moment author, so a plain send
                            // comments on the moment.
                            targetUidValue = detailData.getUid();
                            likeWidget.setLikesAndProperties((ArrayList<CommentListData.LikeEntity>) detailData
                                    .getLike(), detailData.getProperties());
                            commentWidget.updateComments((ArrayList<CommentListData.CommentEntity>) detailData
                                    .getComment(), detailData.getProperties());
                            praiseWidget.setIds(eventId, momentId);
                            praiseWidget.bindData(detailData);
                            // The loop marks the item praised at the first like by the current
                            // user and unpraised for entries before it. An empty list never enters
                            // the loop, so the check below sets it unpraised.
                            for (CommentListData.LikeEntity entity : detailData.getLike()) {
                                if (entity.getProperties().getUid().equals(MyApp.getResultUser().getUid())) {
                                    praiseWidget.getPraiseLayout().setPraised(true);
                                    break;
                                } else {
                                    praiseWidget.getPraiseLayout().setPraised(false);
                                }
                            }
                            if (detailData.getLike().size() == 0) {
                                praiseWidget.getPraiseLayout().setPraised(false);
                            }

                            inputHurdle.setCommentHint("评论");
                            inputHurdle.clearInputFocus();
                            eventOwnerUid = detailData.getEvent_uid();
                            ownerUid = detailData.getUid();
                            startTime = detailData.getEvent_start_time();
                            eventKey = detailData.getEvent_id();
                            eventTitle = detailData.getName();
                            coverUrl = detailData.getEvent_cover_page();
                            // The delete button is only visible to the moment's author; ownerUid
                            // must be non-null here.
                            if (ownerUid.equals(MyApp.getResultUser().getUid())) {
                                deleteView.setVisibility(View.VISIBLE);
                            } else {
                                deleteView.setVisibility(View.GONE);
                            }

                        } else if (result.getC() == 404) {
                            // Shown on MyApp's top activity. Confirming flags the cache row as
                            // deleted, or creates a flagged row, then broadcasts and closes this
                            // screen.
                            CusDialogView.showDialog(MyApp.Instance().topActivity, "",
                                    "该动态已被删除或您已不是相关成员", "", "确定", new CusDialogView.DialogCallback() {
                                        @Override
                                        public void initDialog(CusDialogView mydlv) {

                                        }

                                        @Override
                                        public void addDialogListener(View v) {

                                            if (cacheBean != null) {
                                                cacheBean.setDel_status(1);
                                                cacheBean.setDynamic("");
                                                cacheDao.updateDynamic(cacheBean);
                                            } else {
                                                DynamicCacheBean bean = new DynamicCacheBean();
                                                bean.setDel_status(1);
                                                bean.setMomentid(momentId);
                                                cacheDao.saveDynamic(bean);
                                            }

                                            Intent intent = new Intent();
                                            intent.setAction("DETELE_IMAGES_FINISH_THIS");
                                            CommentActivity.this.sendBroadcast(intent);

                                            finish();

                                        }
                                    }, null);
                        }
                    }
                });
    }

    @Override
    public int getTitleStyle() {
        // Sets the title bar text to "详情"; the return value 1 selects the title style.
        titleManager.changeTitleInfo(2, "", "详情", 0, null);
        return 1;
    }

    /**
     * A comment click resets the input to a plain comment addressed to the moment author. Praise
     * and cancel send the "0" and "1" like types.
     */
    @Override
    public void onPraiseClick(@PraiseLayout.PraiseType int type, PraiseLayout view, Object obj) {
        // 评论
        if (type == PraiseLayout.TYPE_COMMENT) {
            replyType = 0;
            targetUidValue = ownerUid;
            inputHurdle.setCommentHint("评论");
            inputHurdle.showKeyboardDelayed();
        }
        // 点赞
        if (type == PraiseLayout.TYPE_PRAISE) {
            toggleLike(TYPE_LIKE);
        }
        // 取消赞
        if (type == PraiseLayout.TYPE_CANCEL) {
            toggleLike(TYPE_UNLIKE);
        }
    }

    @Override
    public void onSend(String input, String type) {
        // Sends only once a reply target exists and the input is non-null; the loading dialog
        // shown here is dismissed in sendComment's callback.
        if (targetUidValue != null && input != null) {
            LoadingDialogManager.show("", this);
            sendComment(input, momentId, eventId, targetUidValue);
        }
    }

    /**
     * A top-level comment has no "to" uid, so its author's uid is sent with type "0"; a reply
     * sends its "to" uid with type "1".
     */
    @Override
    public void onDelete(CommentListData.CommentEntity entity) {

        if (entity.getProperties().getTo() == null) {
            deleteComment(String.valueOf(entity.getId()), entity.getProperties().getUid(), "0");
        } else {
            deleteComment(String.valueOf(entity.getId()), entity.getProperties().getTo(), "1");
        }

    }

    /**
     * Addresses the next comment to the tapped comment's author and shows that author's nickname
     * from userProperties as the hint. A missing entry throws on getNickname.
     */
    public void replyTo(CommentListData.CommentEntity entity) {
        targetUidValue = entity.getProperties().getUid();
        inputHurdle.setHint(userProperties.get(targetUidValue).getNickname());
        inputHurdle.showKeyboardDelayed();
        replyType = 1;
    }

    @Override
    protected void onClickEvent(View view) {
    }

    /**
     * Handles only resultCode 11. It first syncs the like state from EXTRA_DETAIL_IMAGE_ZAN when
     * it differs from detailData, then drops removed pictures. Any exception, such as a missing id
     * extra, is logged and the rest is skipped.
     */
    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode,
                                        final Intent data) {
        LogUtil2.logLong("", "返回的数据3，myOnActivityResult:" + resultCode);
        if (resultCode == 11) {
            LogUtil2.logLong("", "返回的数据3，myOnActivityResult11");
            try {
                if (data.getIntExtra(EXTRA_DETAIL_IMAGE_ZAN, -1) == 0) {
                    if (detailData.is_like()) {
                        detailData.setIs_like(false);
                        updateLikeList(TYPE_UNLIKE);
                    }
                } else if (data.getIntExtra(EXTRA_DETAIL_IMAGE_ZAN, -1) == 1) {
                    if (!detailData.is_like()) {
                        detailData.setIs_like(true);
                        updateLikeList(TYPE_LIKE);
                    }
                }
                String delIds = data.getStringExtra(EXTRA_DEL_IMAGE_IDS);
                LogUtil2.logLong("", "返回的数据3，" + delIds);
                // For example, "5,9" gives ["5", "9"], and each id is compared with every
                // picture's id.
                String[] ids = delIds.split(",");
                for (int i = 0; i < ids.length; i++) {
                    for (int j = 0; j < detailData.getPicture().size(); j++) {
                        if (detailData.getPicture().get(j).getPicture_id().equals(ids[i])) {
                            detailData.getPicture().remove(j);
                        }
                    }
                }
                // With no pictures left the screen closes; otherwise the count tip, the adapter
                // and the picture grid are refreshed.
                if (detailData.getPicture().size() == 0) {
                    finish();
                } else {
                    praiseWidget.setTipText(detailData.getPicture().size());
                    praiseWidget.getPhotoAdapter().notifyDataSetChanged();
                    praiseWidget.bindPictures(detailData, detailData.getPicture().size());
                }
            } catch (Exception e) {
                LogUtil2.error(CommentActivity.class, e.toString());
            }
        }
    }

    /*//////////////////////// 点赞业务 //////////////////////////////////*/
    private void toggleLike(final String type) {
        LoadingDialogManager.show("", this);
        LogUtil2.debug("log===", type);
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("moment_id", momentId);
        params.put("event_id", eventId);
        params.put("type", type);

        /*
        *  点赞type = 0   非0即取消赞
        */
        final String likeType = type;
        commentLoader.request(params, type.equals(TYPE_LIKE) ? CommentRequester.TYPE_LIKE : CommentRequester.TYPE_UNLIKE,
                new CommentRequester.TypeCallback<BaseResult<String>>() {
            @Override
            public void onResult(BaseResult<String> result, int t) {
                LoadingDialogManager.dismiss();
                if (result.getC() == 200) {
                    updateLikeList(likeType);
                    if (likeType.equals(TYPE_LIKE)) {
                        detailData.setIs_like(true);
                    } else {
                        detailData.setIs_like(false);
                    }
                }
            }
        });
    }

    /**
     * A like appends an entry for the current user, with the local nickname and partial avatar, to
     * both the widget and detailData and adds one to like_count, e.g. 3 becomes 4. An unlike
     * removes each matching entry by index from both lists and subtracts one per match.
     */
    private void updateLikeList(String type) {
        if (type.equals(TYPE_LIKE)) {// 点赞
            CommentListData.LikeEntity entity = new CommentListData.LikeEntity();
            CommentListData.LikeEntity.PropertiesEntity propertiesEntity = new CommentListData.LikeEntity
                    .PropertiesEntity();
            entity.setProperties(propertiesEntity);
            propertiesEntity.setUid(MyApp.getResultUser().getUid());
            Properties properties = new Properties();
            properties.setAvatar(MyApp.getResultUser().getPartAvatar());
            properties.setNickname(MyApp.getResultUser().getNickname());
            likeWidget.addLike(entity, properties);
            praiseWidget.getPraiseLayout().setPraised(true);
            int tempLike = detailData.getLike_count();
            detailData.setLike_count(tempLike + 1);
            detailData.getLike().add(entity);
        } else {
            for (int i = 0; i < likeWidget.getLikes().size(); i++) {
                // The same index i is used for the widget list and detailData's like list, so both
                // must hold entries in the same order.
                if (likeWidget.getLikes().get(i).getProperties().getUid().equals(MyApp.getResultUser().getUid())) {
                    likeWidget.removeLike(i);
                    int tempLike = detailData.getLike_count();
                    detailData.setLike_count(tempLike - 1);
                    detailData.getLike().remove(i);
                }
            }
            praiseWidget.getPraiseLayout().setPraised(false);
        }
        LogUtil2.debug(CommentActivity.class, "---------------");
    }

    /*//////////////////////// 评论业务 ///////////////////////////////*/

    /**
     * 动态评论
     */
    private void sendComment(final String content, final String momentId, final String eventId, final String toUid) {
        if (sending) {
            return;
        }

        sending = true;
        Map params = new HashMap();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("moment_id", momentId);
        params.put("event_id", eventId);
        params.put("to_uid", toUid);
        params.put("type", "" + replyType);
        params.put("content", content);
        // 发送评论
        commentLoader.request(params, CommentRequester.TYPE_CREATE_COMMENT,
                new CommentRequester.TypeCallback<BaseResult<Map<String, Integer>>>() {
                    @Override
                    public void onResult(BaseResult<Map<String, Integer>> result, int t) {
                        LoadingDialogManager.dismiss();
                        sending = false;
                        // 请求出错
                        if (t == CommentRequester.TYPE_PARSE_ERROR) {
                            return;
                        }
                        // A 400 code offers a dialog that closes the screen on confirm; the code
                        // below still runs, but it only adds a comment on 200.
                        if (result.getC() == 400) {
                            CusDialogView.showDialog(CommentActivity.this, "", "该动态已被删除或您已不是相关成员", "",
                                    "确定", new CusDialogView.DialogCallback() {
                                        @Override
                                        public void initDialog(CusDialogView mydlv) {

                                        }

                                        @Override
                                        public void addDialogListener(View v) {
                                            finish();
                                        }
                                    }, null);
                        }

                        LogUtil2.error(CommentActivity.class, "---------------" + result.getC());

                        // The reply carries the new comment id under "cid". A null result or id
                        // throws, and the catch below prints it.
                        Map cid = result.getResult();
                        try {
                            cid.get("cid");

                            if (result.getC() == 200) {
                                commentCount++;
                                CommentListData.CommentEntity entity = new CommentListData.CommentEntity();
                                CommentListData.CommentEntity.PropertiesEntity propertiesEntity = new CommentListData
                                        .CommentEntity.PropertiesEntity();
                                // Id is parsed from the reply's string form; for example, a cid of
                                // 57 gives a comment id of 57.
                                entity.setId(Integer.parseInt(cid.get("cid") + ""));

                                propertiesEntity.setUid(MyApp.getResultUser().getUid());
                                propertiesEntity.setContent(content);
                                // Plain comments store no "to" uid, which is how onDelete later
                                // tells them apart from replies.
                                if (replyType == 0) {
                                    propertiesEntity.setTo(null);
                                } else {
                                    propertiesEntity.setTo(toUid);
                                }
                                Properties properties = new Properties();
                                properties.setAvatar(MyApp.getResultUser().getAvatar());
                                properties.setNickname(MyApp.getResultUser().getNickname());
                                // The current user is added to the properties map so the comment
                                // list can draw the new entry's name and avatar.
                                userProperties.put(MyApp.getResultUser().getUid(), properties);
                                entity.setProperties(propertiesEntity);

                                // Widget and detailData both get the entry, and comment_count goes
                                // up by one, so saved and shown state match.
                                commentWidget.addComment(entity, userProperties);

                                detailData.getComment().add(entity);
                                int tempComment = detailData.getComment_count();
                                detailData.setComment_count(tempComment + 1);

                                inputHurdle.clearText();
                                inputHurdle.hideKeyboard();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    /**
     * 删除评论
     **/
    private void deleteComment(final String commentId, String toUid, final String type) {
        LoadingDialogManager.show("", this);
        Map params = new HashMap();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("moment_id", momentId);
        params.put("event_id", eventId);
        params.put("comment_id", commentId);
        params.put("type", type);
        params.put("to_uid", toUid);
        // 删除评论
        commentLoader.request(params, CommentRequester.TYPE_DELETE_COMMENT, new CommentRequester.TypeCallback<BaseResult<String>>() {
            @Override
            public void onResult(BaseResult<String> result, int t) {
                LoadingDialogManager.dismiss();
                if (result.getC() == 200) {
                    commentCount--;
                    commentWidget.removeComment(commentId);
                    List<CommentListData.CommentEntity> comments = detailData.getComment();
                    for (CommentListData.CommentEntity commentEntity : comments) {
                        if (String.valueOf(commentEntity.getId()).equals(commentId)) {
                            // Removal inside the for-each is followed straight by break, so the
                            // list is not iterated again after it changes.
                            comments.remove(commentEntity);
                            break;
                        }
                    }
                    LogUtil2.debug("size===", detailData.getComment().size() + "   " + 0);
                    int tempComment = detailData.getComment_count();
                    detailData.setComment_count(tempComment - 1);
                    LogUtil2.debug("size===", detailData.getComment_count() + "  count");
                }
            }
        });

    }

    /**
     * The keyboard counts as shown when the layout shrank, or when the height is at or below
     * baseHeight once that is set. For example, oldh 1800 and h 1000 record baseHeight 1000 and
     * mark it shown; a later h of 1800 is above 1000 and marks it hidden.
     */
    @Override
    public void onSizeChanged2(int w, int h, int oldw, int oldh) {
        keyboardShown = false;
        LogUtil2.error("菜单高度", "h = " + h + ",oldh = " + oldh);
        if (h < oldh && oldh > 0) {
            if (baseHeight == 0) {
                baseHeight = h;
            }
        }
        if (h < oldh) {
            keyboardShown = true;
        } else if (h > baseHeight || baseHeight == 0) {
        } else {
            keyboardShown = true;
        }
        if (detailResult != null && detailResult.getC() != 200) {
            return;
        }
    }

    /**
     * Total comments held by the list widget, unlike commentCount, which counts only changes made
     * on this screen.
     */
    public int getCommentCount() {
        return commentWidget.getCommentCount();
    }

    /**
     * Total likes held by the like widget.
     */
    public int getLikeCount() {
        return likeWidget.getLikeCount();
    }

    /**
     * The launching intent is returned as the result with RESULT_CANCELED, together with comment
     * and like counts. The click picture id is fixed at "-1". The exit animation is set right after
     * finish.
     */
    private void finishWithResult() {
        Intent intent = getIntent();
        intent.putExtra(PhotoSlidePagerActivity.ACTION_COMMENT_CHANGE_NUM, commentCount);
        // FLAG_ONE or FLAG_NONE, from a scan of the like widget's current list.
        intent.putExtra(PhotoSlidePagerActivity.ACTION_COMMENT_IS_MY_ZAN, hasLikedByMe());
        intent.putExtra(PhotoSlidePagerActivity.ACTION_COMMENT_CLICK_PIC_ID, "-1");
        // Full counts from the widgets, sent alongside the net change in commentCount.
        intent.putExtra(PhotoSlidePagerActivity.ACTION_COMMENT_DETAIL_NUM, commentWidget.getCommentCount());
        intent.putExtra(PhotoSlidePagerActivity.ACTION_ZAN_DETAIL_NUM, likeWidget.getLikeCount());
        setResult(RESULT_CANCELED, intent);
        finish();
        this.overridePendingTransition(0, R.anim.anima_pic_detail_to_pinglun_out);
    }

    /**
     * Asks the input bar to handle back, returning false when the bar was never found.
     */
    public boolean isInputVisible() {
        return inputHurdle != null && inputHurdle.handleBackPressed();
    }
}
