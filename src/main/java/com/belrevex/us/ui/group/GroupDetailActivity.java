/*
 * Shows one group: a zooming header with the group's cover, name and counts, a two-column grid of
 * the group's events, and a full-width list of the group event's moments of type 3 that users can
 * like, comment on, reply to and delete. loadGroupDetail fetches the group profile, and its
 * callback sets eventId through bindGroupDetail; the moment requests, the local-upload merge and
 * the upload broadcasts all rely on that value. Each remote action patches the drip adapter's data
 * list in place and writes to DynamicCacheManager, which onResumeSafe reads back after the comment
 * or photo screens return. Two broadcast receivers, registered in onStartSafe and removed in
 * onDestroySafe, keep events, header counts and pending uploads in step with other screens, and
 * refreshHeader pushes a header summary to the main activity.
 */
package com.belrevex.us.ui.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ecloud.pulltozoomview.PullToZoomBase;
import com.google.gson.Gson;
import com.belrevex.mydailog.OnDismissListener;
import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.mydailog.AlertView;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.photopicker.PhotoPickerActivity;
import com.bigkoo.pickerview.Photo;
import com.belrevex.photopicker.utils.PhotoPickerIntent;
import com.belrevex.us.R;
import com.belrevex.us.api.account.MessageDispatcher;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.api.account.SceneService;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.config.HttpCode;
import com.belrevex.us.core.UploadFilesPrefs;
import com.belrevex.us.dao.DynamicCacheManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.model.Member;
import com.belrevex.us.model.Moment;
import com.belrevex.us.model.SceneListBean;
import com.belrevex.us.model.ScenePictrue;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.CommentListData.CommentEntity;
import com.belrevex.us.model.comment_model.CommentListData.LikeEntity;
import com.belrevex.us.model.comment_model.CommentListData.PictureEntity;
import com.belrevex.us.model.comment_model.Properties;
import com.belrevex.us.model.dynamic.DynamicCacheBean;
import com.belrevex.us.model.group.GroupItemBean;
import com.belrevex.us.model.group.detail.ExpelMemberResult;
import com.belrevex.us.model.group.detail.GroupDetailBean;
import com.belrevex.us.model.group.detail.GroupEntity;
import com.belrevex.us.model.group.detail.MemberEntity;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.model.photo.UploadFilesBean;
import com.belrevex.us.model.setting.GetUserProfileResult;
import com.belrevex.us.model.upload.NewListPic;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.ui.clip.ClipPhotoActivity;
import com.belrevex.us.ui.comment_details.CommentActivity;
import com.belrevex.us.ui.comment_details.CommentRequester;
import com.belrevex.us.ui.comment_details.comment_widget.CommentTextView;
import com.belrevex.us.ui.comment_details.comment_widget.CoverImageView;
import com.belrevex.us.ui.comment_details.inpute_hurdle.InputeHuradle;
import com.belrevex.us.ui.comment_details.inpute_hurdle.InputeHurdleLayout;
import com.belrevex.us.ui.comment_details.praise_widget.FullHeightListview;
import com.belrevex.us.ui.comment_details.praise_widget.PraiseLayout;
import com.belrevex.us.ui.comment_details.praise_widget.PraiseWidget;
import com.belrevex.us.ui.guide.EventGuideActivity;
import com.belrevex.us.ui.main.AddHadEventActivity;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.ui.main.scenelist.SceneSorter;
import com.belrevex.us.ui.slidepager.PhotoSlidePagerActivity;
import com.belrevex.us.upload.adapters.UploadAdapter;
import com.belrevex.us.upload.utils.ImageUtils;
import com.belrevex.us.upload.utils.ScreenUtils;
import com.belrevex.us.util.AnimUtil;
import com.belrevex.us.util.BitmapUtil2;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.belrevex.us.widget.scenelist.EmojiTextMeasure;
import com.belrevex.us.widget.scenelist.SceneListTextView;
import com.belrevex.util.emoji.EmojiSpanner;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives clicks from row views, grid item taps, comment delete and reply callbacks from
 * CommentTextView, and like, unlike and comment taps from PraiseLayout. The handlers read what
 * each row stored in its view tag (a uid string, a Bundle or a CommentListData) and patch the
 * matching row of the drip adapter.
 */
public class GroupDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		MessageDispatcher.MessageListener,
		CommentTextView.DeleteListener<CommentListData.CommentEntity>,
		CommentTextView.TargetListener<CommentListData.CommentEntity>,
		CommentTextView.ExitInterceptor,
		PraiseLayout.PraiseListener {
	private static final String TAG = "GroupDetailActivity";
	public static final String EXTRA_GROUP_ID = "group_id_name";
	public static final String KEY_GROUP_NEW = "key_group_new";
	public static final String KEY_GROUP_EIDS = "key_group_eids";
	/**
	 * Static, so it is shared across instances and outlives this activity. bindGroupDetail and
	 * refreshHeader overwrite it, and it is stamped as the group name onto every moment this class
	 * writes to the cache.
	 */
	public static String groupName = "";
	/** 抽出的内容文件异步上传成功的广播内容对象添加标识 */
	public static String ACTION_UPLOAD_DRIP_FILES_SUCCESS = "com.belrevex.us.upload_drip_files_success_action";
	/** 抽出的内容保存sd卡成功的广播内容对象添加标识 */
	public static String ACTION_UPLOAD_DRIP_FILES = "com.belrevex.us.upload_drip_files_action";
	/** 抽出的内容优先本地保存中，(待上传)，将momentid更新为本地临时任务编号的广播标识 */
	public static String ACTION_DRIP_UPDATE_MOMENT_ID = "com.belrevex.us.drip_update_momentid_action";

	/**
	 * Actions handled by CreateEventBroadcastReceiver alongside the plain "key_create_event_fail"
	 * action; the EXTRA_ keys below name the extras that receiver reads for them.
	 */
	public static String ACTION_CREATE_GROUP_EVENT = "com.belrevex.us.create_group_event_action";

	public static String ACTION_UPDATE_GROUP_EVENT = "com.belrevex.us.update_group_event_action";

	public static String ACTION_OUT_GROUP_EVENT = "com.belrevex.us.out_group_event_action";

	public static String ACTION_EVENT_UPLOAD_PICTURE = "com.belrevex.us.event_upload_picture_action";

	public static String EXTRA_OUT_EVENT_GROUPS = "out_event_groups";

	public static String EXTRA_OUT_EVENT_ID = "out_event_id";

	public static String EXTRA_OUT_EVENT_PIC_NUM = "out_event_pic_num";

	public static String EXTRA_CREATE_GROUP_EVENT = "create_group_event";

	public static String EXTRA_EVENT_UPLOAD_PICTURE_GROUPS = "event_upload_picture_groups";

	public static String EXTRA_GROUP_ENTITY = "key_groupentity";
	/**
	 * One Gson instance parses cached dynamic JSON in the 102 result branch and the upload payload
	 * in UpdateFilesbeanBroadcastReceiver.
	 */
	private Gson gson = new Gson();
	/**
	 * Result code that makes the request-1 branch of onActivityResultSafe call exitGroup.
	 */
	public static final int RESULT_GROUP_DELETED = 1404;
	private static final int PAGE_SIZE = 14;

	private EditText commentEditText;
	/**
	 * The group's own event id from GroupEntity.getEid, null until bindGroupDetail runs. It is
	 * sent as eid in both moment list requests, keys the pending uploads read from
	 * UploadFilesPrefs, and filters the upload broadcasts.
	 */
	private String eventId;
	/**
	 * Moment ids of the listed rows: rebuilt on each refresh in handleGroupMoments (local rows
	 * included) and extended by each load-more page.
	 */
	private List<String> momentIds = new ArrayList<String>();
	/**
	 * Last refresh response. Its properties map (uid to avatar and nickname) supplies author info
	 * for rows and reply hints, and load-more merges into it. Its list is the one
	 * addLocalUploadMoment and the upload receiver edit and re-feed to the drip adapter.
	 */
	public NewListPic momentsData = new NewListPic();
	private boolean needRefresh = false;
	private TextView topGroupNameTv;
	private List<String> pendingIds = null;
	private boolean isRequesting = false;
	private Context context;
	private boolean isNewGroup = false;
	private LinearLayout groupNamePopupBg;
	private RelativeLayout groupNameLayout;
	private EditText groupNameEt;
	private TextView groupNameOkTv;
	private TextView groupNameCancelTv;
	private PopupWindow groupNamePopup;
	private String uid;
	private MyPullToZoomRecyclerViewEx pullToZoomView;
	private ProgressBar progressBar;
	private List<CalendarScene> events;
	private DynamicCacheManager cacheDao;
	/**
	 * Guards the pull-to-refresh gesture so a second refresh isn't started while one is in flight.
	 * It is cleared by hideLoadingIndicator from onAfter, or directly when loadGroupMoments bails
	 * out early.
	 */
	private boolean isLoadingMore = false;
	private boolean isRefreshing = false;
	boolean isOwner = false;
	boolean dataChanged;
	long lastClickTime;
	int loadState;
	/**
	 * True for 500 ms after closeEditMode starts its exit animation, so repeated taps or back
	 * presses in that window don't restart it.
	 */
	boolean inputClosing;
	private boolean alertShowing = false;
	/**
	 * "0" for a comment on the moment itself, "1" for a reply to another user; sent as the type of
	 * a delete request.
	 */
	private String commentType = "-1";
	/**
	 * Server paging cursor. A refresh stores the returned cursor when it isn't null, and
	 * loadMoreMoments sends it and replaces it with the next page's cursor.
	 */
	private String cursor;
	/**
	 * Set before opening CommentActivity or the photo slider, so the next onResumeSafe reconciles
	 * the drip list with the cache.
	 */
	public boolean needReload = false;
	private LinearLayout topBgLayout;
	private ImageView leftImg;
	private TextView storyCountTv;
	private TextView currentCountTv;
	private AlertView actionSheet;
	private GroupDetailBean groupDetailBean;
	private ImageView coverImg;
	private InputeHurdleLayout inputLayout;
	private PopupWindow inviteGuidePopup;
	private LinearLayout inviteLinearLayout;
	private LinearLayout inviteBackLayout;
	private ImageView inviteAddImg;
	private GroupEventAdapter eventAdapter;
	private GridLayoutManager gridLayoutManager;
	boolean isTitleShown = false;
	private CoverImageView coverView;
	/**
	 * Pending uploads for this event, turned into local rows with the newest first;
	 * handleGroupMoments puts them at the top of each refreshed list.
	 */
	public List<CommentListData> localUploads = null;
	private UserEventResult userEventResult;
	private TextView rightTv;
	/** 的摘录接受异步上传广播监听者 */
	private UpdateFilesbeanBroadcastReceiver updateReceiver;
	private CreateEventBroadcastReceiver createEventReceiver;
	private CommentRequester commentPresenter;
	private List<Moment> moments = new ArrayList<Moment>();
	private PraiseLayout praiseLayout;
	private PraiseWidget praiseContainer;
	private FullHeightListview commentListView;
	/**
	 * Collects text from the comment watchers and is emptied after a comment is sent.
	 */
	private StringBuilder commentBuffer = new StringBuilder();
	/** 点击头像弹出用户信息窗 */
	private PopupWindow memberInfoPopup;
	private ImageView memberHeaderImg;
	private TextView memberNameTv;
	private TextView memberIdTv;
	private TextView memberTextTv;
	private TextView bottomActionTv;
	/**
	 * Outcome of the latest delete request. handleDeleteResult or onError writes it, and onAfter
	 * reads it to decide whether to drop the row.
	 */
	private boolean deleteSucceeded = false;

	/**
	 * Always returns false, so this activity never blocks a comment view from exiting.
	 */
	@Override
	public boolean intercept() {
		return false;
	}

	/**
	 * Deletes one comment of a moment. The entity carries its row index (getItem) in the drip list
	 * and its index (getPosition) in that row's comment list; both are captured here and used once
	 * the server answers with code 200.
	 */
	@Override
	public void onDelete(CommentEntity entity) {

		String commentid = String.valueOf(entity.getId());
		CommentEntity.PropertiesEntity properties = entity.getProperties();
		String from = properties.getUid();
		String to = properties.getTo();
		String eventid = entity.getEventid();
		String momentid = entity.getMomentid();
		final int item = entity.getItem();
		final int position = entity.getPosition();
		// A comment without a "to" uid is a top-level comment: type "0", and to_uid is its author.
		// A reply has type "1", and to_uid becomes the replied-to user, e.g. a reply from u1 to u2
		// sends to_uid u2.
		if (to == null) {
			commentType = "0";
		} else {
			commentType = "1";
			from = to;
		}

		Map<String, String> params = new HashMap<>();

		params.put("login_uid", MyApp.getResultUser().getUid());
		params.put("moment_id", momentid);
		params.put("event_id", eventid);
		params.put("type", commentType);
		params.put("comment_id", commentid);
		params.put("to_uid", from);

		commentPresenter.request(params, CommentRequester.TYPE_DELETE_COMMENT,
				new CommentRequester.TypeCallback<BaseResult<String>>() {

					@Override
					public void onResult(BaseResult result, int requestCode) {
						if (result != null) {
							LogUtil2.debug("uploadrequest===",
									"" + result.getC());
							// Only a 200 answer changes the screen. The comment is removed from
							// the row's list, the count drops by one (5 becomes 4), and the row is
							// re-cached with this group's id and name.
							if (result.getC() == 200) {
								CommentListData dataBean = eventAdapter.getDripAdapter()
										.getDataList().get(item);
								int commentCount = dataBean.getComment_count();
								ArrayList<CommentEntity> commentList = (ArrayList<CommentEntity>) dataBean
										.getComment();
								commentList.remove(position);
								dataBean.setComment_count(commentCount - 1);
								dataBean.setGroup_id(groupId);
								dataBean.setGroup_name(groupName);
								cacheDao.updateCommentCache(dataBean);
								eventAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	/**
	 * When needReload is set, brings the drip list in line with DynamicCacheManager after another
	 * screen edited moments. Each cached entry affects at most the first row with the same moment
	 * id: del_status 1 removes the row, a non-empty cached JSON replaces it, and anything else
	 * leaves it alone.
	 */
	@Override
	protected void onResumeSafe() {
		super.onResumeSafe();
		LogUtil2.debug("callback====", "resume");
		if (needReload) {
			List<DynamicCacheBean> dynamics = cacheDao.getAllDynamics();
			Gson gson = new Gson();
			List<CommentListData> dynamicList = eventAdapter.getDripAdapter().getDataList();
			if (dynamics != null && dynamics.size() > 0) {
				for (int i = 0; i < dynamics.size(); i++) {
					DynamicCacheBean bean = dynamics.get(i);
					String mmid = bean.getMomentid();
					int deleteStatus = bean.getDel_status();
					for (int k = 0; k < dynamicList.size(); k++) {
						if (dynamicList.get(k).getMoment_id().equals(mmid)) {
							if (deleteStatus == 1) {
								dynamicList.remove(k);
								k--;
							} else if (!TextUtils.isEmpty(bean.getDynamic())) {
								CommentListData temp = gson.fromJson(
										bean.getDynamic(), CommentListData.class);
								temp.setGroup_id(groupId);
								temp.setGroup_name(groupName);
								// Author info comes from the refresh response's properties map
								// when there is one, and a uid absent from that map keeps whatever
								// the cached JSON had. With no map at all, the current user's
								// avatar and nickname are used.
								if (momentsData != null
										&& momentsData.getProperties() != null) {
									Properties p = momentsData.getProperties()
											.get(temp.getUid());
									if (p != null) {
										temp.setAvatar(p.getAvatar());
										temp.setNickname(p.getNickname());
									}
								} else {
									temp.setAvatar(MyApp.getResultUser()
											.getAvatar());
									temp.setNickname(MyApp.getResultUser()
											.getNickname());
								}

								dynamicList.set(k, temp);
							}
							break;
						}
					}
				}
			}

			// dripState is 0 when rows remain and 1 when the list is empty, the same values
			// handleGroupMoments uses; onError in loadGroupMoments sets 2.
			if (dynamicList != null && dynamicList.size() > 0) {
				eventAdapter.dripState = 0;
			} else {
				eventAdapter.dripState = 1;
			}
			eventAdapter.notifyDataSetChanged();
			needReload = false;
		}

		// Analytics page tracking, paired with onPageEnd in onPauseSafe under the same page name.
		com.umeng.analytics.MobclickAgent.onPageStart("GroupDetailActivity");
	}

	@Override
	protected void onPauseSafe() {
		super.onPauseSafe();
		com.umeng.analytics.MobclickAgent.onPageEnd("GroupDetailActivity");
	}
	
	/**
	 * Takes a View so it can be bound as a click handler; it only finishes the activity.
	 */
	public void onLeftClick(View view) {
		GroupDetailActivity.this.finish();
	}



	@Override
	protected void onCreateSafe(@Nullable Bundle savedInstanceState) {
		super.onCreateSafe(savedInstanceState);

		// Whether this group was just created; showInviteGuide shows its overlay only while this
		// is true.
		isNewGroup = getIntent().getBooleanExtra(KEY_GROUP_NEW, false);
		setContentView(R.layout.activity_detail_group_input);
		cacheDao = DynamicCacheManager.getInstance(MyApp.context);
		context = this;

		commentPresenter = new CommentRequester();

		// The zoom recycler layout is inflated into the InputeHurdleLayout, so the views looked up
		// by id below live inside it. The layout's cover view takes the taps that close an open
		// comment input.
		inputLayout = (InputeHurdleLayout) findViewById(R.id.ll_group_input);
		inputLayout.setIsFromDt(true);
		View view = LayoutInflater.from(context).inflate(
				R.layout.group_detail_zoom_recycler_layout, null);
		inputLayout.addView(view);
		coverView = inputLayout.getCover();

		coverView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hideInputIfShowing()) {
				}
			}
		});
		bottomActionTv = (TextView) findViewById(R.id.complete_delete_activity_tv);
		progressBar = (ProgressBar) findViewById(R.id.pb_detail_bar);
		// Assigned before eventAdapter.init, which receives it.
		groupApi = SceneService.getInstance();
		pullToZoomView = (MyPullToZoomRecyclerViewEx) findViewById(R.id.recyclerview);
		pullToZoomView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
			@Override
			public void onPullZooming(int state) {

			}

			@Override
			public void onPullZoomEnd(boolean isReadyForPullEnd) {
				// When the pull is released far enough and the adapter allows refreshing, shows
				// the progress bar and reloads moments from the first page. isLoadingMore stops a
				// second release from starting a parallel request.
				if (isReadyForPullEnd) {
					if (eventAdapter.canRefresh) {
						progressBar.setVisibility(View.VISIBLE);
						if (!isLoadingMore) {
							isLoadingMore = true;
							loadGroupMoments();
						}
					}
				}
			}
		});

		pullToZoomView.setOnLoadMoreListener(new MyPullToZoomRecyclerViewEx.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Marks the footer as having more and redraws it before the request;
				// handleMoreMoments turns hasMore off again when the server returns no rows.
				eventAdapter.hasMore = true;
				eventAdapter.notifyItemChanged(eventAdapter.getFooterPosition());
				loadMoreMoments();

			}
		});

		topBgLayout = (LinearLayout) findViewById(R.id.ll_top_bg);
		rightTv = (TextView) findViewById(R.id.tv_right);
		rightTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openPhotoPicker();
			}
		});

		// Cached once; the request methods send it as login_uid and check it for null.
		uid = MyApp.getResultUser().getUid();
		// Runs before the group profile has loaded, so groupDetailBean is still null here and the
		// name field starts empty.
		initGroupNamePopup();

		pullToZoomView
				.setShowOrHideTopTitileListener(new MyPullToZoomRecyclerViewEx.ShowOrHideTopTitleListener() {

					@Override
					public void onTitleVisibilityChanged(boolean visible) {
						// Fades the top bar in or out over 500 ms as the header scrolls.
						// isTitleShown turns repeated reports of the same visibility into no-ops,
						// so the animation isn't restarted on every scroll step.
						if (visible) {
							if (!isTitleShown) {
								isTitleShown = true;
								topBgLayout
										.setBackgroundResource(R.drawable.repeat_bg_black);
								topBgLayout.setVisibility(View.VISIBLE);

								ObjectAnimator animator = ObjectAnimator
										.ofFloat(topBgLayout, "alpha",
												new float[] { 0, 1f }).setDuration(500);
								animator.addListener(new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation) {
										super.onAnimationEnd(animation);
										topBgLayout.setVisibility(View.VISIBLE);
										topBgLayout
												.setBackgroundResource(R.drawable.repeat_bg_black);
									}
								});
								animator.start();
							}
						} else {
							if (isTitleShown) {
								isTitleShown = false;
								topBgLayout
										.setBackgroundResource(R.color.transparence);

								ObjectAnimator animator = ObjectAnimator
										.ofFloat(topBgLayout, "alpha",
												new float[] { 1f, 0 }).setDuration(500);
								animator.addListener(new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation) {
										super.onAnimationEnd(animation);
										topBgLayout
												.setBackgroundResource(R.color.transparence);
									}
								});
								animator.start();
							}
						}
					}
				});

		topGroupNameTv = (TextView) findViewById(R.id.tv_top_group_name);
		storyCountTv = (TextView) pullToZoomView.getHeaderView().findViewById(
				R.id.tv_story_count);
		currentCountTv = (TextView) pullToZoomView.getHeaderView()
				.findViewById(R.id.tv_current_count);
		coverImg = (ImageView) pullToZoomView.getZoomView().findViewById(
				R.id.header_image);
		leftImg = (ImageView) pullToZoomView.getHeaderView().findViewById(
				R.id.img_left);
		if (MyApp.getResultUser() == null) {
			finish();
		}
		// Returns before the response arrives; the callback calls into eventAdapter, which is
		// built below.
		loadGroupDetail();
		if (events == null) {
			events = new ArrayList<>();
		}
		eventAdapter = new GroupEventAdapter(this);
		gridLayoutManager = new GridLayoutManager(this, 2);
		gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				// The header, second header, drip list and second footer span both columns. Every
				// other item is an event cell taking one column, giving two events per row.
				if (eventAdapter.getItemViewType(position) == HeaderFooterAdapter.TYPE_HEADER
						|| eventAdapter.getItemViewType(position) == GroupEventAdapter.TYPE_HEADER2
						|| eventAdapter.getItemViewType(position) == GroupEventAdapter.TYPE_DRIP
						|| eventAdapter.getItemViewType(position) == GroupEventAdapter.TYPE_FOOTER2) {
					return 2;
				} else {
					return 1;
				}
			}
		});
		// The adapter starts with no events; handleGroupDetail later hands over the sorted list.
		eventAdapter.setEvents(null);
		eventAdapter.init(this, pullToZoomView, events, groupId, groupApi,
				gridLayoutManager, new GroupEventAdapter.OnEditModeListener() {

					// Shows bottomActionTv for any editMode value; closeEditMode is what hides it.
					@Override
					public void onEditModeChanged(boolean editMode) {
						AnimUtil.animateVisibility(true, bottomActionTv, 300L);
					}
				}, new GroupEventAdapter.OnItemActionListener() {

					@Override
					public void onItemAction(View view, int position) {
						SystemUtil.startActivityWithConfigurer(
								GroupDetailActivity.this,
								EventGuideActivity.class,
								null);
					}
				});
		pullToZoomView.setAdapter(eventAdapter, gridLayoutManager);
		pullToZoomView.setTouchHideInputListener(new PullToZoomBase.TouchHideInputListener() {

			@Override
			public boolean onTouchHideInput() {
				return hideInputIfShowing();
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int h = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		// Header height keeps a 415:230 ratio to the screen width, e.g. 1080 px wide gives 1080 /
		// 415 * 230 = 598.55, truncated to 598 px.
		GridLayoutManager.LayoutParams headerParam = new GridLayoutManager.LayoutParams(screenWidth,
				(int) (((float) screenWidth / 415) * 230));
		pullToZoomView.setHeaderLayoutParams(headerParam);
		setupBottomAction();
	}

	/**
	 * Opens the photo picker for this group's event with request code 101; the 101 result branch
	 * reacts only when photos come back.
	 */
	private void openPhotoPicker() {

		userEventResult = new UserEventResult();
		userEventResult.setEvent_id(eventId);
		userEventResult.setGid(groupId);
		Intent intent = new Intent(this, PhotoPickerActivity.class);
		List<String> selectedPhotos = new ArrayList<>();
		intent.putExtra("key_event_bean", userEventResult);
		startActivityForResult(intent, 101);
	}

	private String groupId;

	/**
	 * Reads the group id from the intent and loads the group profile. An empty id shows a toast
	 * and finishes at once. The loading dialog shown here is dismissed in onAfter, and onError
	 * itself does nothing.
	 */
	private void loadGroupDetail() {
		groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
		if (StringUtil.isEmpty(groupId)) {
			ToastUtils.showShortToast("故事id无效", this);
			finish();
			return;
		}
		LoadingDialogManager.show("", this);
		Map<String, String> params = new HashMap<>();
		params.put("gid", groupId);
		OkHttpClientManager.postAsyn(ApiUrls.getGroupProfileUrl(), params,
				new OkHttpClientManager.ResultCallback<BaseResult<GroupDetailBean>>() {
					@Override
					public void onResponse(BaseResult<GroupDetailBean> response) {
						handleGroupDetail(response);
					}

					@Override
					public void onAfter() {
						super.onAfter();
						LoadingDialogManager.dismiss();
					}

					@Override
					public void onError(Request request, Exception e) {

					}

					// A 200 answer on a live activity stores the bean, binds the header, and
					// passes the members and the start-time-descending events to the adapter.
					// bindGroupDetail runs before setEvents and is where eventId is set.
					// HttpCode.NOT_FOUND removes the group from the main list and closes the
					// activity; other codes change nothing.
					public void handleGroupDetail(
							BaseResult<GroupDetailBean> response) {
						if (response.getC() == 200) {
							if (isFinishing())
								return;

							groupDetailBean = response.getResult();
							if (groupDetailBean != null) {
								events = groupDetailBean.getEvent().getList();
								bindGroupDetail();
								eventAdapter.setMembers(groupDetailBean
										.getMember());
								SceneSorter.sortByStartTimeDesc(events);
								eventAdapter.setEvents(events);
								eventAdapter.notifyDataSetChanged();
							}
						} else if (response.getC() == HttpCode.NOT_FOUND) {
							exitGroup();
						}
					}
				}, this);
	}

	/**
	 * 退出小组,关闭当前页面，更新小组列表
	 */
	public void exitGroup() {
		// Removes the group from the main activity's list when that activity exists and the id is
		// known, then finishes.
		if (MyApp.Instance().acMain != null
				&& StringUtil.isNotEmpty(groupId)) {
			MyApp.Instance().acMain.deleteGroupItem(groupId);
		}
		finish();
	}

	/**
	 * Fills the header from groupDetailBean and first sets eventId, which loadLocalUploads needs.
	 * The owner gets a tap action on the cover offering rename or a new cover, plus the adapter's
	 * admin mode. Returns early when finishing or when the bean has no group.
	 */
	private void bindGroupDetail() {
		if (isFinishing()) {
			return;
		}

		GroupEntity groupEntity = groupDetailBean.getGroup();
		if (groupEntity == null)
			return;
		eventId = groupEntity.getEid();
		loadLocalUploads();

		// 管理员封面编辑按钮
		if (groupDetailBean.getGroup().getOwner()
				.equals(MyApp.getResultUser().getUid())) {
			coverImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Ignored while the adapter is in edit mode. Position 0 opens the rename
					// popup. Position 1 opens the picker for a single photo, with camera and
					// picker type 0, under request code 1; onActivityResultSafe uploads the path
					// that comes back.
					if (eventAdapter == null || !eventAdapter.editMode) {
						actionSheet = new AlertView(null, null, "取消", null,
								new String[] { "修改小组名字", "更换小组封面" },
								GroupDetailActivity.this,
								AlertView.Style.ActionSheet,
								new OnItemClickListener() {

									@Override
									public void onItemClick(Object o,
											int position) {
										switch (position) {
										case 0:
											showGroupNamePopup();
											break;
										case 1:
											PhotoPickerIntent intentp = new PhotoPickerIntent(
													GroupDetailActivity.this);
											intentp.setPhotoCount(1);
											intentp.putExtra(PhotoPickerActivity.EXTRA_PICKER_TYPE, 0);
											intentp.setShowCamera(true);

											GroupDetailActivity.this
													.startActivityForResult(
															intentp, 1);
											break;
										default:
											break;
										}
									}
								}).setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(Object o) {
								alertShowing = false;
							}
						});
						actionSheet.show();
						alertShowing = true;

					}
				}

			});
		}

		// 管理员编辑权限
		if (MyApp.getResultUser().getUid()
				.equals(groupEntity.getOwner())) {
			eventAdapter.setAdmin(true);
		}

		groupName = groupDetailBean.getGroup().getName();
		if (StringUtil.isNotEmpty(groupName)) {
			topGroupNameTv.setText(groupName);
		}

		storyCountTv.setText("故事 " + groupEntity.getE_num());
		currentCountTv.setText("瞬间 " + groupEntity.getP_num());

		// The server value is a path relative to ApiUrls.getFileUrl(). Without one, or when Glide
		// fails to load it, the default group background is shown.
		if (StringUtil.isNotEmpty(groupEntity.getCoverpage())) {
			String coverPage = ApiUrls.getFileUrl()
					+ groupEntity.getCoverpage();
			Glide.with(this)
					.load(coverPage)
					.error(R.mipmap.group_default_bg).into(coverImg);
		} else {
			coverImg.setImageDrawable(getResources().getDrawable(
					R.mipmap.group_default_bg));
		}
		// Also pushes the freshly bound counts and name to the main activity.
		refreshHeader();
	}

	/**
	 * The bottom bar leaves edit mode, except in the adapter's story mode, where taps on it are
	 * ignored.
	 */
	private void setupBottomAction() {
		bottomActionTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!eventAdapter.storyMode) {
					closeEditMode();
				}

			}
		});
	}

	/**
	 * Leaves edit mode with a 500 ms debounce. The first call animates the items back and hides
	 * the bottom bar after 500 ms, and further calls within that window do nothing. Every call
	 * schedules a flag reset: calls at 0 and 200 ms animate once and clear the flag at 500 and 700
	 * ms. Always returns true.
	 */
	public boolean closeEditMode() {
		if (eventAdapter.isEditMode()) {
			DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
				@Override
				public void execute() {
					inputClosing = false;
				}
			}, 500);
			if (!inputClosing) {
				eventAdapter.animateVisibleItems(false);
				DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {

					@Override
					public void execute() {
						AnimUtil.animateVisibility(false, bottomActionTv, 300L);
					}
				}, 500);
				inputClosing = true;
			}
		}
		return true;
	}

	/**
	 * Registers both receivers. The null checks keep one instance of each across repeated starts,
	 * and they are unregistered only in onDestroySafe.
	 */
	@Override
	protected void onStartSafe() {
		registerCreateEventReceiver();
		registerUploadReceiver();
	}

	@Override
	protected void onDestroySafe() {
		super.onDestroySafe();
		unregisterCreateEventReceiver();
		unregisterUploadReceiver();
		if (eventAdapter != null) {
			// Lets both adapters release their views when the activity goes away.
			eventAdapter.unbindViews();
			if (eventAdapter.getDripAdapter() != null) {
				eventAdapter.getDripAdapter().unbindViews();
			}
		}
	}

	/**
	 * Handles three requests: 1 from the cover picker or the add-event screen, 101 from the photo
	 * picker, and 102 from the photo slider started in openPhotoSlider.
	 */
	@Override
	protected void onActivityResultSafe(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 1:
			// A cropped cover path is uploaded right away.
			if (resultCode == ClipPhotoActivity.resultCode) {
				String path = data.getStringExtra("path");
				System.out.println("-------------------------裁切图片路径-----------"
						+ path);
				uploadGroupCover(path);
			} else if (resultCode == AddHadEventActivity.RESULT_ADDED) {
				List checked = (List) data
						.getSerializableExtra("KEY_CHECK_ELIST");
				if (checked != null && checked.size() > 0) {
					for (int i = 0; i < checked.size(); i++) {
						((CalendarScene) checked.get(i)).setRole("1");
						((CalendarScene) checked.get(i)).setOp_uid(MyApp
								.getResultUser().getUid());
					}
					if (events == null) {
						events = new ArrayList<>();
					}
					events.addAll(checked);
					SceneSorter.sortByStartTimeDesc(events);
					groupDetailBean.getGroup().setE_num(events.size());
					eventAdapter.notifyDataSetChanged();
				}
				GroupEntity temp = (GroupEntity) data
						.getSerializableExtra(EXTRA_GROUP_ENTITY);
				if (temp != null) {
					groupDetailBean.getGroup().setP_num(temp.getP_num());
					groupDetailBean.getGroup().setE_num(temp.getE_num());
				}
				refreshHeader();
			} else if (resultCode == RESULT_GROUP_DELETED) {
				exitGroup();
			}
			break;
		case 101:
			if (data != null) {
				List selectedPhotos = data
						.getParcelableArrayListExtra("SELECTED_PHOTOS");
				if (selectedPhotos != null && selectedPhotos.size() > 0) {
					// Any non-empty selection triggers a click on the adapter's dripRadio.
					eventAdapter.dripRadio.performClick();
				}
			}
			break;
		case 102:
			// Result 100 from the slider, for the moment in selectedComment. When a cached JSON
			// exists, the moment is reloaded from it, so selectedComment may now be a new object
			// the adapter doesn't hold. Author info is filled as in onResumeSafe, and the lock
			// flag maps to status "2" or "0".
			if (resultCode == 100 && selectedComment != null) {
				DynamicCacheBean dc = cacheDao
						.findByMomentId(selectedComment.getMoment_id());
				if (dc != null && !TextUtils.isEmpty(dc.getDynamic())) {
					selectedComment = gson.fromJson(dc.getDynamic(),
							CommentListData.class);
					if (momentsData != null
							&& momentsData.getProperties() != null) {
						Properties p = momentsData.getProperties().get(
								selectedComment.getUid());
						if (p != null) {
							selectedComment.setAvatar(p.getAvatar());
							selectedComment.setNickname(p.getNickname());
						}
					} else {
						selectedComment.setAvatar(MyApp.getResultUser()
								.getAvatar());
						selectedComment.setNickname(MyApp.getResultUser()
								.getNickname());
					}
				}

				boolean isLock = data.getBooleanExtra("islock", false);
				if (isLock) {
					selectedComment.setStatus("2");
				} else {
					selectedComment.setStatus("0");
				}

				eventAdapter.notifyDataSetChanged();

				List<Moment> momentdate = (List<Moment>) data
						.getSerializableExtra("key_edit_moments");
				// The slider returns the moment list it was given, where ps 1 means liked. A like
				// adds the current user once, raises the count (4 becomes 5) and registers the
				// user's nickname and avatar in the adapter's properties map. Otherwise the
				// current user's like entries are removed, lowering the count once for each entry
				// removed.
				if (momentdate != null) {
					int pscounts = momentdate.get(0).getPs();
					LogUtil2.debug("ps===", pscounts + "");
					int likeCount = selectedComment.getLike_count();
					ArrayList<LikeEntity> likeList = (ArrayList<LikeEntity>) selectedComment
							.getLike();

					if (pscounts == 1) {
						// 判断自己是否已经点赞

						boolean selfPraise = true;
						for (int i = 0; i < selectedComment.getLike().size(); i++) {
							LikeEntity likeData = selectedComment
									.getLike().get(i);
							if (likeData.getProperties().getUid()
									.equals(MyApp.getResultUser().getUid())) {
								selfPraise = false;
								break;
							}
						}

						if (selfPraise) {
							likeCount = likeCount + 1;
							selectedComment.setLike_count(likeCount);
							LikeEntity newlike = new LikeEntity();
							LikeEntity.PropertiesEntity prop = new LikeEntity.PropertiesEntity();

							prop.setUid(uid);
							newlike.setProperties(prop);
							likeList.add(newlike);

							Map<String, Properties> propertiesMap = eventAdapter
									.getDripAdapter().getUserProperties();
							if (propertiesMap == null) {
								propertiesMap = new HashMap<>();
							}
							Properties properties = new Properties();
							properties.setNickname(MyApp.getResultUser()
									.getNickname());
							properties.setAvatar(MyApp.getResultUser()
									.getAvatar());
							propertiesMap.put(uid, properties);
							eventAdapter.getDripAdapter().setUserProperties(
									propertiesMap);
							selectedComment.setIs_like(true);
						}
					} else {

						if (selectedComment != null
								&& selectedComment.getLike() != null
								&& selectedComment.getLike().size() > 0) {
							for (int i = 0; i < selectedComment.getLike()
									.size(); i++) {
								LikeEntity likeData = selectedComment
										.getLike().get(i);
								if (likeData
										.getProperties()
										.getUid()
										.equals(MyApp.getResultUser().getUid())) {
									likeList.remove(i);
									likeCount--;
								}
							}
						}
						selectedComment.setIs_like(false);
					}
					selectedComment.setLike_count(likeCount);

					selectedComment.setGroup_id(groupId);
					selectedComment.setGroup_name(groupName);
					cacheDao.updateCommentCache(selectedComment);
					eventAdapter.notifyDataSetChanged();

				}

				// piddel is a comma-separated list of deleted picture ids, and the value "," alone
				// means none were deleted; pidnow "-1" removes the moment's row. Otherwise each
				// listed id removes the first picture with that id ("a,b" splits to ["a","b"]),
				// and the row with the same moment id is replaced and re-cached.
				String del_ids = data.getStringExtra("piddel");
				String now_id = data.getStringExtra("pidnow");
				String idsArr[] = del_ids.split(",");
				if (!del_ids.equals(",")) {
					if (now_id.equals("-1")) {
						eventAdapter.getDripAdapter().getDataList()
								.remove(selectedComment);
						eventAdapter.notifyDataSetChanged();

					} else {
						List<PictureEntity> pictureList = selectedComment
								.getPicture();

						for (int k = 0; k < idsArr.length; k++) {
							for (int i = 0; i < pictureList.size(); i++) {
								PictureEntity pictrue = pictureList.get(i);
								if (pictrue.getPicture_id().equals(idsArr[k])) {
									pictureList.remove(i);
									break;
								}
							}
						}
						// Local rows are skipped, so a pending upload sharing the moment id is
						// never replaced.
						int momentIndex = -1;
						List<CommentListData> dripList = eventAdapter
								.getDripAdapter().getDataList();
						for (int j = 0; j < dripList.size(); j++) {
							if (!dripList.get(j).isLocalData()
									&& dripList
											.get(j)
											.getMoment_id()
											.equalsIgnoreCase(
													selectedComment
															.getMoment_id())) {
								momentIndex = j;
								break;
							}
						}
						if (momentIndex != -1) {
							dripList.set(momentIndex, selectedComment);
							selectedComment.setGroup_id(groupId);
							selectedComment.setGroup_name(groupName);
							cacheDao.updateCommentCache(selectedComment);
							eventAdapter.notifyDataSetChanged();

						}
					}
				}

			}
			break;
		default:
			break;
		}

	}

	/**
	 * Uses the same service call as renaming, with an empty name and the file path. On success
	 * with a non-empty server cover path, the local file is shown at once and the server path is
	 * stored for refreshHeader. Needs a logged-in user; every outcome closes the loading dialog.
	 */
	private void uploadGroupCover(final String path) {
		if (MyApp.getResultUser() != null) {
			LoadingDialogManager.show("", this);
			groupApi.updateSceneCover(this, groupId, "", path,
					new SceneCallback() {
						@Override
						public void onSuccess(Object data) {
							LoadingDialogManager.dismiss();
							BaseResult<GroupItemBean> res = (BaseResult<GroupItemBean>) data;
							if (res != null
									&& StringUtil.isNotEmpty(res.getResult()
											.getCoverpage())) {
								Glide.with(GroupDetailActivity.this).load(new File(path)).thumbnail(0.3f)
										.error(R.mipmap.group_default_bg)
										.into(coverImg);
								groupDetailBean
										.getGroup()
										.setCoverpage(
												res.getResult().getCoverpage());
								refreshHeader();
							}
						}

						@Override
						public void onMessage(Object message) {
							LoadingDialogManager.dismiss();
						}

						@Override
						public void onError(Request request, Exception e) {
							LoadingDialogManager.dismiss();
						}
					});
		}
	}

	/**
	 * Dispatcher messages are not acted on here.
	 */
	@Override
	public void onMessage(Message msg) {

	}

	public SceneService groupApi;

	/**
	 * One receiver for event creation, failure, update, leaving and picture uploads; see
	 * CreateEventBroadcastReceiver.
	 */
	private void registerCreateEventReceiver() {
		if (createEventReceiver == null) {
			createEventReceiver = new CreateEventBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_CREATE_GROUP_EVENT);// 添加自己模块要接收的动作
			filter.addAction("key_create_event_fail");
			filter.addAction(GroupDetailActivity.ACTION_UPDATE_GROUP_EVENT);
			filter.addAction(GroupDetailActivity.ACTION_OUT_GROUP_EVENT);
			filter.addAction(GroupDetailActivity.ACTION_EVENT_UPLOAD_PICTURE);
			registerReceiver(createEventReceiver, filter);
		}
	}

	private void unregisterCreateEventReceiver() {
		if (createEventReceiver != null)
			unregisterReceiver(createEventReceiver);
	}

	/**
	 * A tap while the comment input is open only closes the input. Otherwise the view id picks the
	 * action, and the data comes from the view's tag.
	 */
	@Override
	public void onClick(View v) {
		if (hideInputIfShowing())
			return;
		switch (v.getId()) {
		// 头像,名字
		case R.id.img_drip_header:
		case R.id.tv_nickname:
		case R.id.upload_item_name:
		case R.id.upload_item_name_img:
			String uid = (String) v.getTag();
			showMemberInfo(uid);
			break;
		case R.id.upload_item_photo_img_news:
		case R.id.upload_item_photo_news:
			String uid2 = (String) v.getTag();
			showMemberInfo(uid2);
			break;
		case R.id.upload_item_specific_img_news:
		case R.id.upload_item_specific_news:
			openSceneList(v);
			break;
		// The tag Bundle's "data" array holds the event id at 0 and the moment id at 1. Index 2 is
		// a value unlockEvent parses as a row index, and index 3 is the lock status. Status "2"
		// offers to unlock first and status "0" asks to confirm the delete; both act from the
		// dialog's dismiss listener, and other statuses do nothing.
		case R.id.upload_item_time1_del_news:
		case R.id.upload_item_del_news:
			Bundle bundle = (Bundle) v.getTag();
			final String[] data = bundle.getStringArray("data");
			String lockStatus = data[3];
			if (lockStatus.equals("2")) {
				CusDialogView.show(GroupDetailActivity.this, "",
						"该故事已被您锁定，解锁后可以执行此操作，是否解锁？", "取消", "确定",
						new CusDialogView.DialogCallback() {

							@Override
							public void initDialog(CusDialogView demoDialog) {
							}

							@Override
							public void addDialogListener(View view) {
								CusDialogView
										.setOnDismissListener(new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(
													DialogInterface dialog) {
												String createId = data[2];
												String eventId = data[0];
												unlockEvent(eventId,
														createId);
											}
										});
							}
						}, null);
				return;
			} else if (lockStatus.equals("0")) {
				CusDialogView.show(GroupDetailActivity.this, "",
						"确认删除图片吗？", "取消", "删除",
						new CusDialogView.DialogCallback() {

							@Override
							public void initDialog(CusDialogView demoDialog) {
							}

							@Override
							public void addDialogListener(View view) {

								CusDialogView
										.setOnDismissListener(new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(
													DialogInterface arg0) {
												deleteMoment(v);
											}
										});
							}
						}, null);
			}
			break;
		case R.id.news_item_showmore_img_news:
		case R.id.news_item_showmore_news:
			// Text width is the screen width minus 75 dp in pixels: on 1080 px at 480 dpi that is
			// 1080 - 480 * 75 / 160 = 1080 - 225 = 855 px.
			int maxWidth = ScreenUtils.getScreenWidth((Activity) context)
					- ScreenUtils
							.getDensityDpi((Activity) context)
							* 75
							/ DisplayMetrics.DENSITY_DEFAULT;

			SceneListTextView contentTx = (SceneListTextView) v.getTag();
			String allConText = contentTx.getText().toString();
			LogUtil2.debug("ssss===", allConText);

			int[] contentTxLenth = EmojiTextMeasure.measureTextLayout(
					allConText, 12, maxWidth);
			ViewGroup.LayoutParams dem = contentTx.getLayoutParams();
			// The tapped view's own label decides the direction. Expanded height is
			// contentTxLenth[0] times contentTxLenth[1], and collapsed height is three times
			// contentTxLenth[1], each plus UploadAdapter.PADDING_PX. With [0] = 6 and [1] = 40
			// that is 240 or 120 px plus padding.
			if (!"收起".equals(((TextView) v).getText().toString())) {

				dem.width = maxWidth;
				dem.height = contentTxLenth[0] * contentTxLenth[1]
						+ UploadAdapter.PADDING_PX;
				contentTx.setLayoutParams(dem);
				((TextView) v).setText("收起");
				isExpanded = true;
			} else {
				dem.width = maxWidth;
				dem.height = contentTxLenth[1] * 3
						+ UploadAdapter.PADDING_PX;
				contentTx.setLayoutParams(dem);
				((TextView) v).setText("更多");
				isExpanded = false;
			}
			break;
		// The thumbnail's tag is the whole moment; the slider opens on its first picture.
		case R.id.sub_img_img_news:
			ImageView img = (ImageView) v;
			selectedComment = (CommentListData) img.getTag();
			openPhotoSlider(0);
			break;
		case R.id.news_check_morecontent:
		case R.id.news_img_check_morecontent:
			// Set before leaving, so onResumeSafe picks up comment changes made there through the
			// cache.
			needReload = true;
			Intent intent = new Intent(this, CommentActivity.class);
			Bundle bundle_check = (Bundle) v.getTag();
			int id = bundle_check.getInt("id");
			String momentid = bundle_check
					.getString("CommentActivity_MOMENT_ID");
			String eventid = bundle_check
					.getString("CommentActivity_EVENT_ID");
			intent.putExtra("id", id);
			intent.putExtra("CommentActivity_MOMENT_ID",
					momentid);
			intent.putExtra("CommentActivity_EVENT_ID", eventid);
			startActivity(intent);
			break;

		}

	}

	/**
	 * Deletes a moment on the server. On success, the cache entry for the moment id is cleared and
	 * marked del_status 1, or a new entry carrying only that mark is saved, so onResumeSafe drops
	 * the row on later resumes. The row stored under "pst" is then removed from the drip list, and
	 * the main activity is asked to scroll to its dynamic view. With no uid, only a toast is
	 * shown.
	 */
	private void deleteMoment(final View v) {
		final Bundle bundle = (Bundle) v.getTag();
		final String[] data = bundle.getStringArray("data");
		final CommentListData item = bundle.getParcelable("pst");
		if (uid != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("device_id", ApiUrls.getImei());
			params.put("platform", "1");
			params.put("login_uid", uid);
			params.put("event_id", data[0]);
			params.put("moment_id", data[1]);
			params.put("version", "2");
			params.put("version_api", "100");
			params.put("session_key", MyApp.getResultUser().getSession_key());
			params.put("time", String.valueOf(System.currentTimeMillis()));
			params.put("distributor", ApiUrls.getChannel());
			OkHttpClientManager.postAsyn(context,
					ApiUrls.getMomentDeleteUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<String>>() {
						@Override
						public void onResponse(BaseResult<String> response) {
							handleDeleteResult(response);
						}

						@Override
						public void onBefore(Request request) {

						}

						@Override
						public void onAfter() {
							super.onAfter();
							if (deleteSucceeded) {
								List<CommentListData> dripList = eventAdapter
										.getDripAdapter().getDataList();
								DynamicCacheBean dc = cacheDao
										.findByMomentId(data[1]);
								MyApp.Instance().acMain.scrollToDynamic();
								if (dc != null) {
									dc.setDynamic("");
									dc.setDel_status(1);
									cacheDao.updateDynamic(dc);
								} else {
									DynamicCacheBean tempDc = new DynamicCacheBean();
									tempDc.setDel_status(1);
									tempDc.setMomentid(data[1]);
									cacheDao.saveDynamic(tempDc);
								}
								dripList.remove(item);
								eventAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onError(Request request, Exception e) {
							LogUtil2.debug("request===", "删除失败");
							deleteSucceeded = false;

						}

						// Any code other than 200 counts as a failed delete.
						public void handleDeleteResult(
								BaseResult<String> response) {
							int code = response.getC();
							LogUtil2.debug("request===", code + "");
							if (code == 200) {
								deleteSucceeded = true;
							} else {
								deleteSucceeded = false;
							}
						}
					});
		} else {
			Toast.makeText(this, "用户id为空，请重试...", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * momentId is sent as event_id. On 200, createEventId is parsed as an integer and used as a
	 * row index into the drip list. That row's status becomes "0", the status for which the delete
	 * handler asks to confirm deletion instead of offering to unlock.
	 */
	private void unlockEvent(final String momentId, final String createEventId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("login_uid", MyApp.getResultUser().getUid());
		params.put("event_id", momentId);
		OkHttpClientManager.postAsyn(context, ApiUrls.getUnlockEventUrl(),
				params, new OkHttpClientManager.ResultCallback<BaseResult<SceneListBean>>() {
					@Override
					public void onResponse(BaseResult<SceneListBean> response) {
						handleUnlockResult(response);
					}

					@Override
					public void onBefore(Request request) {

					}

					@Override
					public void onAfter() {

					}

					@Override
					public void onError(Request request, Exception e) {
						LogUtil2.debug("NewsdActivity===", "解锁失败");
					}

					public void handleUnlockResult(
							BaseResult<SceneListBean> response) {
						int code = response.getC();
						if (code == 200) {
							int index = Integer.valueOf(createEventId);
							eventAdapter.getDripAdapter().getDataList().get(index).setStatus("0");
							eventAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	private boolean isExpanded = false;
	private CommentListData selectedComment;

	/**
	 * Forwards the row's tag Bundle to SceneListActivity. firstLoadDone is reset, so the next
	 * refresh shows the blocking loading dialog again.
	 */
	private void openSceneList(View v) {
		needRefresh = true;
		firstLoadDone = false;
		Bundle bundle = (Bundle) v.getTag();
		Intent intent = new Intent(this, SceneListActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.fragment_popu_in,
				R.anim.fragment_popu_out);
	}

	/**
	 * Returns true only when it actually closed the comment input, so callers can swallow the tap
	 * that did it.
	 */
	private boolean hideInputIfShowing() {
		boolean consume = false;
		if (inputLayout != null && inputLayout.isShowFrame()) {
			SystemUtil.clearFocusAndHide(this, inputLayout.getInputeHuradle()
					.getEditText());
			inputLayout.removeInput();
			consume = true;
		}
		return consume;
	}

	/**
	 * Ends a pull-to-refresh: hides the progress bar and lets the next release start a new one.
	 */
	private void hideLoadingIndicator() {
		progressBar.setVisibility(View.GONE);
		isLoadingMore = false;
	}

	/**
	 * Shows a full-screen profile card for a uid, built once and reused. A tap outside the inner
	 * "noclick" area dismisses it, and the inner area's empty listener keeps its taps from
	 * reaching the outer one. The current user's card is filled locally, with gender "1" shown as
	 * male and any other value as female; other users load through loadMemberProfile. Dismissing
	 * resets the avatar, so the next card doesn't show the previous face while loading.
	 */
	@SuppressLint("InflateParams")
	public void showMemberInfo(String uid) {

		if (memberInfoPopup == null) {
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.activity_scene_list_member_info, null);
			contentView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					memberInfoPopup.dismiss();
				}
			});
			memberInfoPopup = new PopupWindow(contentView,
					MyApp.s_w, MyApp.s_h);
			memberHeaderImg = (ImageView) contentView
					.findViewById(R.id.membearheader);
			memberNameTv = (TextView) contentView
					.findViewById(R.id.membearname);
			memberIdTv = (TextView) contentView.findViewById(R.id.membearid);
			memberTextTv = (TextView) contentView
					.findViewById(R.id.membeartext);

			contentView.findViewById(R.id.noclick).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
		}

		memberInfoPopup.showAtLocation(pullToZoomView.getRootView(),
				Gravity.TOP, 0, 0);

		if (uid.equals(MyApp.getResultUser().getUid())) {
			Glide.with(this)
					.load(CutImagePath.get400ImagePath(MyApp
							.getResultUser().getAvatar()))
					.placeholder(R.mipmap.defalt_header)
					.into(memberHeaderImg);

			memberNameTv.setText(EmojiSpanner.addEmojiSpansWithSize(this,
					new SpannableString(MyApp.getResultUser().getNickname()
							+ "，"
							+ (MyApp.getResultUser().getGender().equals("1") ? "男"
									: "女")), DimensionUtil.dpToPx(12),
					DimensionUtil.dpToPx(12)));
			memberIdTv.setText("us." + MyApp.getResultUser().getUid());
			memberTextTv.setText("");
		} else {
			loadMemberProfile(uid);
		}
		memberInfoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				memberHeaderImg.setImageResource(R.mipmap.defalt_header);
			}
		});
	}
	
	/**
	 * Fetches another user's profile into the card already on screen, and a failed request closes
	 * the card. The event content line is set only when the user has an event with non-empty
	 * content; otherwise it stays blank.
	 */
	public void loadMemberProfile(String uid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("login_uid", MyApp.getResultUser().getUid());
		params.put("uid", uid);
		params.put("device_id", ApiUrls.getImei());
		params.put("platform", "1");
		OkHttpClientManager.postAsyn(GroupDetailActivity.this,
				ApiUrls.getProfileUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<GetUserProfileResult>>() {
					@Override
					public void onResponse(BaseResult<GetUserProfileResult> response) {
						handleProfileResult(response);
					}
					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onAfter() {
						super.onAfter();

					}

					@Override
					public void onError(Request request, Exception e) {
						memberInfoPopup.dismiss();
					}

					public void handleProfileResult(
							BaseResult<GetUserProfileResult> response) {
						Glide.with(GroupDetailActivity.this)
								.load(CutImagePath.get400ImagePath(response.getResult()
										.getUser().getAvatar()))
								.placeholder(R.mipmap.defalt_header)
								.into(memberHeaderImg);

						memberNameTv.setText(EmojiSpanner.addEmojiSpansWithSize(
								GroupDetailActivity.this,new SpannableString( 
									response.getResult()
										.getUser().getNickname()
										+ "，"
										+ (response.getResult()
												.getUser().getGender().equals("1") ? "男"
												: "女")), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
						memberIdTv.setText("us."
								+ response.getResult()
										.getUser().getUid());
						memberTextTv.setText("");
						if (response.getResult()
								.getEvent() != null
								&& !TextUtils.isEmpty(response
										.getResult()
										.getEvent().getContent())) {
							memberTextTv.setText(EmojiSpanner.addEmojiSpansWithSize(
									GroupDetailActivity.this, new SpannableString(response.getResult().getEvent().getContent()), DimensionUtil.dpToPx(12), 
									DimensionUtil.dpToPx(12)));
						}
					}
				});
	}

	/**
	 * Applies counts from a string map: e_num only when its value is non-empty, p_num whenever its
	 * key is present. The header and the main list are then refreshed.
	 */
	public void updateGroupCounts(Map<String, String> params) {
		if (params.containsKey("e_num")) {
			String e_num = params.get("e_num");
			if (StringUtil.isNotEmpty(e_num)) {
				groupDetailBean.getGroup().setE_num(Integer.parseInt(e_num));
			}
		}
		if (params.containsKey("p_num")) {
			String p_num = params.get("p_num");
			groupDetailBean.getGroup().setP_num(Integer.parseInt(p_num));
		}
		refreshHeader();
	}

	/**
	 * Runs after members are expelled. Each event id in the result removes the first matching
	 * event from events, breaking right after the removal, and counts are taken from the result.
	 * The adapter is fully redrawn only if events were removed; otherwise only item 1 is redrawn.
	 * The member list is replaced and the header refreshed.
	 */
	public void onMembersExpelled(List<MemberEntity> members,
			ExpelMemberResult expelMemberResult) {
		boolean updateAllData = false;
		if (expelMemberResult != null) {
			if (expelMemberResult.getEvent() != null
					&& expelMemberResult.getEvent().size() > 0) {
				for (String eventId : expelMemberResult.getEvent()) {
					for (CalendarScene event : events) {
						if (eventId.equals(event.getEvent_id())) {
							events.remove(event);
							break;
						}
					}
				}
				updateAllData = true;
			}
			groupDetailBean.getGroup().setE_num(expelMemberResult.getE_num());
			groupDetailBean.getGroup().setP_num(expelMemberResult.getP_num());
		}
		if (updateAllData) {
			eventAdapter.notifyDataSetChanged();
		} else {
			eventAdapter.notifyItemChanged(1);
		}
		groupDetailBean.setMember(members);
		refreshHeader();
	}

	/**
	 * Back while in edit mode leaves edit mode and consumes the key. A held key (repeat count
	 * above 0) and all other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0 && eventAdapter.isEditMode()) {
				closeEditMode();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Needs groupDetailBean to be loaded. Besides the header text, builds a GroupItemBean summary
	 * for the main activity: 3 members, e_num 5 and p_num 42 become member "3", history "5" and
	 * moment "42". An empty or null member list gives "0".
	 */
	public void refreshHeader() {
		storyCountTv.setText("故事 " + groupDetailBean.getGroup().getE_num());
		currentCountTv.setText("瞬间 " + groupDetailBean.getGroup().getP_num());
		groupName = groupDetailBean.getGroup().getName();
		topGroupNameTv.setText(groupDetailBean.getGroup().getName());

		GroupItemBean groupItemBean = new GroupItemBean();
		groupItemBean.setCoverpage(groupDetailBean.getGroup().getCoverpage());
		groupItemBean.setMoment(groupDetailBean.getGroup().getP_num() + "");
		groupItemBean.setId(groupId);
		if (groupDetailBean.getMember() != null
				&& groupDetailBean.getMember().size() > 0) {
			groupItemBean.setMember(groupDetailBean.getMember().size() + "");
		} else {
			groupItemBean.setMember("0");
		}

		groupItemBean.setHistory(groupDetailBean.getGroup().getE_num() + "");
		groupItemBean.setName(groupDetailBean.getGroup().getName());

		if (MyApp.Instance().acMain != null) {
			MyApp.Instance().acMain.onGroupUpdated(groupItemBean);
		}
	}

	/**
	 * Grid item taps. The tapped view must be a LinearLayout holding a photoimage, and position -
	 * 1 becomes the picture index, so position 1 opens the first picture.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (hideInputIfShowing()) {
			return;
		}
		onPhotoClick((LinearLayout) view, position);
	}

	private void onPhotoClick(LinearLayout view, int position) {
		ImageView imageView = (ImageView) view
				.findViewById(R.id.photoimage);
		if (imageView.getTag() instanceof CommentListData) {
			selectedComment = (CommentListData) imageView.getTag();
			openPhotoSlider(position - 1);
		}
	}

	/**
	 * Opens the photo slider for selectedComment at the given picture and expects result 102. It
	 * passes one Moment with comment and like counts (ps 1 when liked), one ScenePictrue per
	 * picture, and a members list with one entry per picture, all the same Member object. Status
	 * "2" is passed as locked, and event_uid carries the owner's nickname when the properties map
	 * knows it, else create_id.
	 */
	private void openPhotoSlider(int position) {
		needReload = true;
		String moment_id = selectedComment.getMoment_id();
		String event_id = selectedComment.getEvent_id();
		String picture_id = selectedComment.getPicture().get(position)
				.getPicture_id();
		String name = selectedComment.getName();
		boolean islock;
		if (selectedComment.getStatus().equals("2")) {
			islock = true;

		} else {
			islock = false;
		}

		Moment moment = new Moment();
		moment.setMi(moment_id);
		moment.setCc(String.valueOf(selectedComment.getComment_count()));
		moment.setPc(String.valueOf(selectedComment.getLike_count()));
		moment.setPs(selectedComment.isIs_like() ? 1 : 0);
		moments.clear();
		moments.add(moment);

		LogUtil2.debug("islike===", "是否点赞:" + (selectedComment.isIs_like() ? 1
				: 0) + "数组大小:" + moments.size() + "赞的数量:"
				+ moments.get(0).getPc());
		String create_id = selectedComment.getEvent_uid();
		Properties owner = momentsData.getProperties() == null ? null : momentsData.getProperties().get(create_id);
		List<ScenePictrue> photoList = new ArrayList<ScenePictrue>();
		int picSize = selectedComment.getPicture().size();
		for (int i = 0; i < picSize; i++) {
			PictureEntity picdata = selectedComment.getPicture().get(i);
			ScenePictrue photo = new ScenePictrue();
			photo.setP(picdata.getUrl());
			photo.setPi(picdata.getPicture_id());
			photo.setEvent_id(selectedComment.getEvent_id());
			photo.setU(selectedComment.getUid());
			if (StringUtil.isNotEmpty(picdata.getShoot_time())) {
				photo.setT(String.valueOf(picdata.getShoot_time()));
			}
			photo.setMi(moment_id);
			photoList.add(photo);
		}

		List<Member> members = new ArrayList<Member>();
		Member member = new Member();
		for (int i = 0; i < picSize; i++) {
			member.setA(selectedComment.getAvatar());
			member.setN(selectedComment.getNickname());
			member.setU(selectedComment.getUid());
			member.setEvent_uid(owner == null ? create_id : owner.getNickname());
			members.add(member);
		}

		Intent intent = new Intent(this, PhotoSlidePagerActivity.class);
		intent.putExtra("status_type", 0);
		intent.putExtra("ol_photo_list", (Serializable) photoList);
		intent.putExtra("key_is_ower", isOwner);
		intent.putExtra("type_from", PhotoSlidePagerActivity.FROM_EVENT);
		intent.putExtra("members_data", (Serializable) members);
		intent.putExtra("moments_data", (Serializable) moments);
		intent.putExtra("key_edit_id_checked", picture_id);
		intent.putExtra("key_edit_id_event", event_id);
		intent.putExtra("UPLOAD_NAME", name);
		intent.putExtra("key_edit_id_create", create_id);
		intent.putExtra("key_edit_is_lock", islock);
		startActivityForResult(intent, 102);
	}

	/**
	 * Reloads moments from the first page (empty cursor). Without network or a uid, it toasts and
	 * clears isLoadingMore. Pending uploads are rebuilt first so they can be merged into the
	 * response. Until firstLoadDone is set, onBefore shows a blocking dialog; onAfter closes it,
	 * sets firstLoadDone, then hides the refresh indicator. A failure sets dripState 2.
	 */
	public void loadGroupMoments() {
		if (ImageUtils.isNetworkAvailable(GroupDetailActivity.this)) {
			if (uid != null) {
				eventAdapter.hasMore = true;
				pullToZoomView.setRefreshing(true);

				loadLocalUploads();

				Map<String, String> params = new HashMap<String, String>();
				params.put("device_id", ApiUrls.getImei());
				params.put("platform", "1");
				params.put("login_uid", uid);
				params.put("eid", eventId);
				params.put("gid", groupId);
				params.put("type", "0");
				params.put("cursor", "");
				OkHttpClientManager.postAsyn(context,
						ApiUrls.getEventMomentListUrl(), params,
						new OkHttpClientManager.ResultCallback<BaseResult<NewListPic>>() {
							@Override
							public void onResponse(BaseResult<NewListPic> response) {
								handleGroupMoments(response);
							}

							@Override
							public void onBefore(Request request) {
								if (!firstLoadDone) {
									LoadingDialogManager.show("",
											GroupDetailActivity.this.context);
								}
							}

							@Override
							public void onAfter() {
								if (firstLoadDone) {

									if (eventAdapter.getDripAdapter().getDataList().size() < PAGE_SIZE) {
									}
								} else {
									LoadingDialogManager.dismiss();
									firstLoadDone = true;
								}
								hideLoadingIndicator();
							}

							@Override
							public void onError(Request request, Exception e) {
								if (!firstLoadDone) {
									LoadingDialogManager.dismiss();
									firstLoadDone = true;
								}
								eventAdapter.dripState = 2;
								Toast.makeText(context, "网络异常，请重试...", Toast.LENGTH_LONG)
										.show();
							}

							// Only code 200 is handled. Rows whose moment_type isn't 3 are dropped
							// and the adapter's old rows cleared; if rows remain, pending local
							// rows go in front. For example, 5 server rows with 2 of type 3 plus 1
							// pending upload give 3 rows, the pending one first. momentIds is
							// rebuilt from that list, a non-null cursor is kept for load-more, and
							// no rows sets dripState 1.
							public void handleGroupMoments(
									BaseResult<NewListPic> response) {
								LogUtil2.debug("response==", response.toString());
								int code = response.getC();
								if (code == 200) {
									momentsData = response.getResult();
									List<CommentListData> moments = momentsData
											.getList();
									
									if (moments != null && moments.size() > 0) {
										Iterator<CommentListData> commentIterator = moments
												.iterator();
										while (commentIterator.hasNext()) {
											CommentListData data = commentIterator
													.next();
											if (data.getMoment_type() != 3) {
												commentIterator.remove();
											}
										}
									}

									eventAdapter.getDripAdapter().clearData();
									if (moments == null) {
										// 没有照片
										eventAdapter.dripState = 1;
									} else if (moments != null
											&& moments.size() == 0) {
										// 没有照片
										eventAdapter.dripState = 1;
									} else if (moments != null
											&& moments.size() > 0) {
										// 有照片
										eventAdapter.dripState = 0;
										Map<String, Properties> pMap = momentsData
												.getProperties();
										if (pMap != null) {
											eventAdapter.getDripAdapter().setUserProperties(pMap);
										}
										// 临时本地上传添加至列表
										if (localUploads != null
												&& localUploads.size() > 0) {
											moments.addAll(0, localUploads);
										}
										eventAdapter.getDripAdapter().addData(moments);

										momentIds.clear();
										for (int i = 0; i < moments.size(); i++) {
											CommentListData data = moments
													.get(i);
											momentIds.add(data.getMoment_id());
										}
										String tempCursor = momentsData
												.getCursor();
										if (tempCursor != null) {
											cursor = tempCursor;
										}

									}

									eventAdapter.notifyDataSetChanged();
								}
							}

						});
			} else {
				Toast.makeText(this, "用户id为空，请重试...", Toast.LENGTH_LONG).show();
				isLoadingMore = false;
			}
		} else {
			Toast.makeText(this, "网络连接不给力...", Toast.LENGTH_LONG).show();
			isLoadingMore = false;
		}
	}

	/**
	 * False until the first moment load finishes; openSceneList clears it again.
	 */
	private boolean firstLoadDone = false;

	/**
	 * Entry point for a row's like, unlike and comment buttons. The layout's tag carries eid, mid,
	 * to_uid and the row position. position goes into a field that the comment and like callbacks
	 * read when the server answers, so it must still name the tapped row then. Like sends type
	 * "0", unlike "1", and comment opens the input bar with a send button that posts type "0".
	 */
	@Override
	public void onPraiseClick(@PraiseLayout.PraiseType int type, PraiseLayout layout,
			Object object) {
		praiseLayout = layout;
		praiseContainer = layout
				.getPraiseContainerView();
		commentListView = (FullHeightListview) layout
				.getContentListview();
		Bundle bundle = (Bundle) layout.getTag();
		final String eventid = bundle.getString("eid");
		final String momentid = bundle.getString("mid");
		final String to_user_id = bundle.getString("to_uid");
		position = bundle.getInt("position");
		if (type == PraiseLayout.TYPE_PRAISE) {
			toggleLike("0");
		} else if (type == PraiseLayout.TYPE_CANCEL) {
			toggleLike("1");
		} else if (type == PraiseLayout.TYPE_COMMENT) {
			commentType = "0";
			inputLayout.setFoucs(true);
			inputLayout.createInput();
			inputLayout.setisFromDynamic(true);
			inputLayout.showKeyboardDelayed();

			final InputeHuradle inputuhuradle = inputLayout.getInputeHuradle();
			commentEditText = inputuhuradle.getEditText();
			commentEditText.setHint("评论:");

			inputuhuradle.getButton().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							String text = commentEditText.getText()
									.toString();
							if (text.length() > 0) {
								LoadingDialogManager.show("",
										GroupDetailActivity.this);
								sendComment(eventid, momentid, to_user_id,
										"0", text);
							}
							SystemUtil.clearFocusAndHide(
									GroupDetailActivity.this, inputuhuradle
											.getEditText());
							inputLayout.removeInput();
						}
					});
			// Appends the whole current text on each change, so typing "ab" appends "a" then "ab"
			// and the buffer holds "aab".
			commentEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					commentBuffer.append(s.toString());
				}
			});
		}
	}

	/**
	 * Posts a comment or reply. On a parsed 200 answer, the new comment is added to the row at
	 * position in the drip list, the count rises by one and the row is re-cached; the buffer and
	 * input are then cleared. A parse error only closes the dialog, and exceptions while updating
	 * are caught and printed.
	 */
	private void sendComment(final String eventid, final String momentid,
			final String to_user_id, final String type, final String text) {
		Map<String, String> params = new HashMap<>();

		params.put("login_uid", uid);
		params.put("moment_id", momentid);
		params.put("event_id", eventid);
		params.put("to_uid", to_user_id);
		params.put("type", type);
		params.put("content", text);
		LogUtil2.debug("ddddddd=====", eventid + "  " + momentid + "   "
				+ to_user_id);
		commentPresenter.request(params, CommentRequester.TYPE_CREATE_COMMENT,
				new CommentRequester.TypeCallback<BaseResult<Properties>>() {

					@Override
					public void onResult(BaseResult result, int requestCode) {

						LoadingDialogManager.dismiss();
						int cid;
						if (requestCode != CommentRequester.TYPE_PARSE_ERROR) {

							LogUtil2.debug("uploadrequest===",
									"" + result.getC());
							Properties properties = (Properties) result
									.getResult();

							cid = properties.getCid();
							try {
								LogUtil2.debug("uploadrequest===", "" + cid);
								if (result.getC() == 200) {
									List<CommentListData> dataList = eventAdapter
											.getDripAdapter().getDataList();
									CommentListData dataBean = dataList
											.get(position);
									int commentCount = dataBean
											.getComment_count();
									ArrayList<CommentEntity> commentList = (ArrayList<CommentEntity>) dataBean
											.getComment();
									CommentEntity entity = new CommentEntity();
									CommentEntity.PropertiesEntity property = new CommentEntity.PropertiesEntity();
									entity.setId(cid);
									property.setUid(uid);
									property.setContent(text);
									if (type.equals("0")) {
										property.setTo(null);
									} else {
										property.setTo(to_user_id);
									}
									entity.setProperties(property);
									LogUtil2.debug("uploadrequest===", uid);
									// When every comment is already listed and the count is within
									// MyApp.COMENT_MAX_COUNT (-1 means no limit), the new one is
									// appended and the row marked as showing all. Otherwise the
									// shown window keeps its size: the oldest shown comment drops
									// off and the new one goes last, e.g. [c1,c2,c3] with count 10
									// becomes [c2,c3,new] and count 11.
									if (commentCount <= commentList.size()
											&& (MyApp.COMENT_MAX_COUNT == -1 || commentCount <= MyApp.COMENT_MAX_COUNT)) {
										dataBean.setIsShowAllComment(true);
										commentList.add(entity);
									} else {
										if (commentList.size() == 0) {
											commentList.add(entity);
										} else {
											List<CommentEntity> tempList = new ArrayList<>();
											for (int i = 1; i < commentList
													.size(); i++) {
												tempList.add(i - 1,
														commentList.get(i));
											}
											tempList.add(
													commentList.size() - 1,
													entity);
											commentList.clear();
											commentList.addAll(tempList);
										}

									}
									dataBean.setComment_count(commentCount + 1);
									dataBean.setGroup_id(groupId);
									dataBean.setGroup_name(groupName);
									dataList.set(position, dataBean);

									// Puts the current user's nickname and avatar under their uid
									// into the map from getUserProperties, or into a fresh map
									// when that returns null.
									Map<String, Properties> pMap = eventAdapter
											.getDripAdapter().getUserProperties();
									if (pMap == null) {
										pMap = new HashMap<String, Properties>();
									}
									Properties properties2 = new Properties();
									properties2.setAvatar(MyApp.getResultUser()
											.getPartAvatar());
									properties2.setNickname(MyApp
											.getResultUser().getNickname());
									pMap.put(uid, properties2);
									eventAdapter.notifyDataSetChanged();
									cacheDao.updateCommentCache(dataBean);
									commentBuffer.delete(0,
											commentBuffer.length());
									inputLayout.clearText();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});

	}

	/**
	 * Reads the event and moment ids from the tag of the layout stored by onPraiseClick, then
	 * sends the like or unlike.
	 */
	private void toggleLike(final String type) {
		LoadingDialogManager.show("", this);
		Bundle bundle = (Bundle) praiseLayout.getTag();
		final String eventid = bundle.getString("eid");
		final String momentid = bundle.getString("mid");
		likeMoment(eventid, momentid, type);
	}

	/**
	 * 
	 *赞的状态，0为赞，1为取消赞
	 */
	private void likeMoment(String eventid, String momentid, final String type) {
		// Type "0" likes and picks TYPE_LIKE; any other value picks TYPE_UNLIKE. On 200 the row at
		// position is updated. A like adds the current user, raises the count by one and merges
		// the user's nickname and avatar into momentsData's properties, or hands the adapter a
		// one-entry map when there are none. An unlike removes the user's entries at indexes found
		// in praiseContainer's like list, so that list must be in the same order as the row's own.
		Map<String, String> params = new HashMap<>();
		params.put("type", type);
		params.put("session_key", MyApp.getResultUser().getSession_key());

		params.put("login_uid", uid);
		params.put("moment_id", momentid);
		params.put("event_id", eventid);

		commentPresenter.request(params, type.equals("0") ? CommentRequester.TYPE_LIKE
				: CommentRequester.TYPE_UNLIKE,
				new CommentRequester.TypeCallback<BaseResult<String>>() {

					@Override
					public void onResult(BaseResult result, int requestCode) {
						LoadingDialogManager.dismiss();
						if (result != null) {
							LogUtil2.debug("uploadrequest===",
									"" + result.getC());
							if (result.getC() == 200) {
								List<CommentListData> dataList = eventAdapter
										.getDripAdapter().getDataList();
								CommentListData dataBean = dataList
										.get(position);
								ArrayList<LikeEntity> likes = (ArrayList<LikeEntity>) dataBean
										.getLike();
								int likeCount = dataBean.getLike_count();
								if (type.equals("0")) { // 点赞
									likeCount = likeCount + 1;
									LikeEntity entity = new LikeEntity();
									LikeEntity.PropertiesEntity pro = new LikeEntity.PropertiesEntity();
									pro.setUid(uid);
									entity.setProperties(pro);
									likes.add(entity);

									Map<String, Properties> tempP = new HashMap<String, Properties>();
									Properties p = new Properties();
									p.setNickname(MyApp.getResultUser()
											.getNickname());
									p.setAvatar(MyApp.getResultUser()
											.getAvatar());
									tempP.put(uid, p);

									if (momentsData.getProperties() != null) {
										momentsData.getProperties().putAll(
												tempP);
										eventAdapter.getDripAdapter().setUserProperties(
												momentsData.getProperties());
									} else {
										eventAdapter.getDripAdapter().setUserProperties(tempP);
									}

									dataBean.setIs_like(true);
								} else {
									if (dataBean != null
											&& dataBean.getLike() != null
											&& dataBean.getLike().size() > 0) {
										for (int i = 0; i < praiseContainer
												.getLikes().size(); i++) {
											LikeEntity l = praiseContainer
													.getLikes().get(i);
											if (l.getProperties()
													.getUid()
													.equals(MyApp
															.getResultUser()
															.getUid())) {
												likes.remove(i);
												likeCount = likeCount - 1;
											}
										}
									}
									dataBean.setIs_like(false);
								}
								dataBean.setLike_count(likeCount);
								dataBean.setGroup_id(groupId);
								dataBean.setGroup_name(groupName);
								eventAdapter.getDripAdapter().getDataList().set(position, dataBean);
								eventAdapter.notifyDataSetChanged();
								cacheDao.updateCommentCache(dataBean);
							}
						}
					}
				});

	}

	/**
	 * Row index in the drip list for the pending comment, reply or like; set by onPraiseClick and
	 * replyToComment.
	 */
	private int position;

	/**
	 * Opens the input bar to reply to a comment's author. The author's uid must be in
	 * momentsData's properties map, because the nickname for the reply hint is read from it. The
	 * reply is sent as type "1" to that uid, for the row given by getItem.
	 */
	@Override
	public void replyToComment(CommentEntity entity) {

		CommentEntity.PropertiesEntity properties = entity.getProperties();
		final String toId = properties.getUid();
		Properties p = momentsData.getProperties().get(toId);
		final String nickname = p.getNickname();
		final String eventid = entity.getEventid();
		final String momentid = entity.getMomentid();

		position = entity.getItem();

		inputLayout.setFoucs(true);
		inputLayout.createInput();
		inputLayout.setisFromDynamic(true);
		inputLayout.showKeyboardDelayed();

		final InputeHuradle inputuhuradle = inputLayout.getInputeHuradle();
		commentEditText = inputuhuradle.getEditText();

		SpannableString ss = new SpannableString("回复 " + nickname);
		commentEditText.setHint(EmojiSpanner.addEmojiSpansWithSize(context,
				ss, DimensionUtil.dpToPx(14), DimensionUtil.dpToPx(14)));

		inputuhuradle.getButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = commentEditText.getText().toString();
				if (text.length() > 0) {
					LoadingDialogManager.show("", GroupDetailActivity.this);
					sendComment(eventid, momentid, toId, "1", text);
				}
				SystemUtil.clearFocusAndHide(GroupDetailActivity.this,
						inputuhuradle.getEditText());
				inputLayout.removeInput();

			}
		});

		commentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				commentBuffer.append(s.toString());
			}
		});
	}

	/**
	 * Builds the full-screen rename popup once. Cancel clears the text and closes it; OK trims the
	 * text and either toasts for an empty name or renames. Done or Enter on the keyboard triggers
	 * OK, Back closes the popup, and so does a tap on the dimmed background.
	 */
	private void initGroupNamePopup() {
		View popupView = MyApp.inflater.inflate(
				R.layout.update_group_name_pop, null);
		groupNamePopup = new PopupWindow(popupView, MyApp.s_w,
				MyApp.s_h, true);
		groupNamePopup.setAnimationStyle(R.style.mypop);
		groupNamePopupBg = (LinearLayout) popupView
				.findViewById(R.id.newgropbg);
		groupNameLayout = (RelativeLayout) popupView
				.findViewById(R.id.newgroptlinear);

		LinearLayout.LayoutParams titleLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, DimensionUtil.dpToPx(45));
		// The title row is 45 dp high and pushed down by MyApp.s_s.
		titleLayoutParam.setMargins(0, MyApp.s_s, 0, 0);
		groupNameLayout.setLayoutParams(titleLayoutParam);
		groupNameOkTv = (TextView) popupView.findViewById(R.id.newgroupok);
		groupNameCancelTv = (TextView) popupView
				.findViewById(R.id.newgroupcancle);

		groupNameCancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				groupNameEt.setText("");
				groupNamePopup.dismiss();
			}
		});

		groupNameOkTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String newName = groupNameEt.getText().toString().trim();
				if (newName.equals("")) {
					ToastUtils.showShortToast("请输入小组名称", MyApp.context);
				} else {
					updateGroupName(newName);
				}
			}
		});

		groupNameEt = (EditText) popupView.findViewById(R.id.newgroupname);
		groupNameEt.setFocusable(true);
		groupNameEt.setFocusableInTouchMode(true);
		// 设置游标默认值到末尾
		if (groupDetailBean != null && groupDetailBean.getGroup() != null
				&& StringUtil.isNotEmpty(groupDetailBean.getGroup().getName())) {
			// Prefilled with the current name, cursor at its end, when the group has already
			// loaded.
			groupNameEt.setText(groupDetailBean.getGroup().getName());
			groupNameEt.setSelection(groupDetailBean.getGroup().getName()
					.length());
		} else {
			groupNameEt.setText("");
		}

		groupNameEt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					groupNamePopup.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});

		groupNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					groupNameEt.clearFocus();
					groupNameOkTv.performClick();
				}
				return true;
			}
		});

		groupNamePopupBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				groupNamePopup.dismiss();
			}
		});

	}

	/**
	 * Renames through the same service call as the cover upload, with the name and an empty path.
	 * On success the keyboard and popup close, and a non-empty name from the server is stored and
	 * pushed out by refreshHeader. The loading dialog closes on every outcome.
	 */
	private void updateGroupName(String newName) {
		LoadingDialogManager.show("", this);
		groupApi.updateSceneCover(this, groupId, newName, "",
				new SceneCallback() {
					@Override
					public void onSuccess(Object data) {
						LoadingDialogManager.dismiss();
						SystemUtil.clearFocusAndHide(GroupDetailActivity.this,
								groupNameEt);
						if (groupNamePopup != null) {
							groupNamePopup.dismiss();
						}
						BaseResult<GroupItemBean> res = (BaseResult<GroupItemBean>) data;
						if (res != null
								&& StringUtil.isNotEmpty(res.getResult()
										.getName())) {
							groupDetailBean.getGroup().setName(
									res.getResult().getName());
							refreshHeader();
						}
					}

					@Override
					public void onMessage(Object message) {
						LoadingDialogManager.dismiss();
					}

					@Override
					public void onError(Request request, Exception e) {
						LoadingDialogManager.dismiss();
					}
				});
	}

	/**
	 * Ignored in edit mode. The keyboard is requested 200 ms after the popup is shown.
	 */
	private void showGroupNamePopup() {
		if (eventAdapter == null || !eventAdapter.editMode) {
			if (groupNamePopup == null) {
				initGroupNamePopup();
			}
			groupNamePopup.showAtLocation(leftImg, Gravity.TOP, 0, 0);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					SystemUtil.showKeyboard(GroupDetailActivity.this,
							groupNameEt);
				}
			}, 200);
		}
	}

	/**
	 * For a new group only, shows an overlay over the grid's second child after 500 ms. Closing
	 * the overlay clears isNewGroup, so it appears once per activity. The grid must have at least
	 * two children by then.
	 */
	public void showInviteGuide(final GridView gridView) {
		if (isNewGroup) {
			View contentView = MyApp.inflater.inflate(
					R.layout.invite_friend_guide_layout, null);
			inviteGuidePopup = new PopupWindow(contentView,
					MyApp.s_w, MyApp.s_h, true);
			inviteGuidePopup
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							isNewGroup = false;
						}
					});
			inviteBackLayout = (LinearLayout) contentView
					.findViewById(R.id.id_iv_back);
			inviteLinearLayout = (LinearLayout) contentView
					.findViewById(R.id.id_iv_linear);
			inviteAddImg = (ImageView) contentView.findViewById(R.id.id_iv_add);
			inviteAddImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					inviteGuidePopup.dismiss();
					eventAdapter.openShareInvite();
				}
			});

			inviteBackLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					inviteGuidePopup.dismiss();
				}
			});

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The add image is sized and placed exactly over the second child, and the
					// hint row sits at its centre less 24 dp: at x = 300, size 200 and 3 px per
					// dp, the left margin is 300 + 100 - 72 = 328 px.
					int[] loc = new int[2];
					gridView.getChildAt(1).getLocationOnScreen(loc);
					int imgD = gridView.getChildAt(1).getHeight();
					int x = loc[0];
					int y = loc[1];
					LinearLayout.LayoutParams addImgParam = (LinearLayout.LayoutParams) inviteAddImg
							.getLayoutParams();
					addImgParam.height = imgD;
					addImgParam.width = imgD;
					addImgParam.setMargins(x, y, 0, 0);
					inviteAddImg.setLayoutParams(addImgParam);

					LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) inviteLinearLayout
							.getLayoutParams();
					linearParam
							.setMargins(
									(x + (imgD / 2) - DimensionUtil
											.dpToPx(24)),
									DimensionUtil.dpToPx(5), 0,
									0);
					inviteLinearLayout.setLayoutParams(linearParam);

					inviteGuidePopup.showAtLocation(gridView.getRootView(),
							Gravity.TOP, 0, 0);
				}
			}, 500);
		}
	}

	/**
	 * Empty string while the group hasn't loaded.
	 */
	public String getCoverpage() {
		if (groupDetailBean != null) {
			return groupDetailBean.getGroup().getCoverpage();
		} else {
			return "";
		}

	}

	/**
	 * Turns this event's pending uploads from UploadFilesPrefs into local rows owned by the
	 * current user, with zero counts, status "0", moment type 3 and the upload id as local time.
	 * Each file becomes a picture whose url is its local path; a missing size is read from the
	 * file, and the shoot time falls back to the creation time. Needs groupDetailBean for the
	 * owner. The list is reversed, so the last stored upload comes first.
	 */
	private void loadLocalUploads() {
		List<UploadFilesBean> uploadlist = UploadFilesPrefs.getInstance(context)
				.getUploadFilesForEvent(eventId);
		if (uploadlist != null && uploadlist.size() > 0) {
			localUploads = new ArrayList<CommentListData>();
			for (UploadFilesBean bean : uploadlist) {
				CommentListData commentData = new CommentListData();
				commentData.setLocal_momment_time(bean.getId() + "");
				commentData.setMoment_id(bean.getMoment_id());
				commentData.setEvent_id(eventId);
				commentData.setUid(uid);
				commentData.setEvent_uid(groupDetailBean.getGroup().getOwner());
				commentData.setNickname(MyApp.getResultUser().getNickname());
				commentData.setComment_count(0);
				commentData.setCreate_time(System.currentTimeMillis() + "");
				commentData.setLike_count(0);
				commentData.setStatus("0");
				commentData.setMoment_type(3);
				commentData.setIsLocalData(true);
				commentData.setAvatar(MyApp.getResultUser().getAvatar());

				List<PictureEntity> photoList = new ArrayList<PictureEntity>();
				for (int j = 0; j < bean.getUploadfiles().size(); j++) {
					Photo p = bean.getUploadfiles().get(j);
					PictureEntity pictureEntity = new PictureEntity();
					pictureEntity.setContent(p.getStory());
					pictureEntity.setSize(p.getSize());
					if (TextUtils.isEmpty(p.getSize())) {
						pictureEntity.setSize(BitmapUtil2.readFileSize(p
								.getPath()));
					} else {
						pictureEntity.setSize(p.getSize());
					}
					pictureEntity.setOnly_id(p.getOnly_id());
					pictureEntity
							.setShoot_time(TextUtils.isEmpty(p.getTakeTimei()) ? p
									.getCreateTime() : p.getTakeTimei());
					pictureEntity.setUrl(p.getPath());
					photoList.add(pictureEntity);
				}
				commentData.setPicture(photoList);
				localUploads.add(commentData);
			}
			Collections.reverse(localUploads);
		}
	}

	/**
	 * 将本地待上传的内容加到列表顶部
	 */
	private void addLocalUploadMoment(List<Photo> selectedPhotos,
			String localTime) {

		// Puts a pending upload at the top of the current list and re-feeds the whole list to the
		// adapter. Does nothing when momentsData has no list yet. Comment and like lists start
		// empty, and localTime, the upload id passed by the receiver, is what later broadcasts
		// match on.
		if (momentsData == null) {
			momentsData = new NewListPic();
		}

		if (momentsData.getList() != null) {
			CommentListData newMoment = new CommentListData();
			newMoment.setEvent_id(eventId);
			newMoment.setUid(uid);
			newMoment.setNickname(MyApp.getResultUser().getNickname());
			newMoment.setComment_count(0);
			newMoment.setCreate_time(System.currentTimeMillis() + "");
			newMoment.setComment(new ArrayList<CommentEntity>());
			newMoment.setLike(new ArrayList<LikeEntity>());
			newMoment.setLike_count(0);
			newMoment.setEvent_uid(groupDetailBean.getGroup().getOwner());
			newMoment.setLocal_momment_time(localTime);
			newMoment.setMoment_type(3);
			newMoment.setIsLocalData(true);
			newMoment.setStatus("0");
			newMoment.setAvatar(MyApp.getResultUser().getAvatar());
			List<PictureEntity> pictureList = new ArrayList<CommentListData.PictureEntity>();
			for (int i = 0; i < selectedPhotos.size(); i++) {
				Photo photo = selectedPhotos.get(i);
				PictureEntity picture = new CommentListData.PictureEntity();
				picture.setContent(photo.getStory());
				picture.setSize(photo.getSize());
				picture.setOnly_id(photo.getOnly_id());
				if (TextUtils.isEmpty(photo.getSize())) {
					picture.setSize(BitmapUtil2.readFileSize(photo.getPath()));
				} else {
					picture.setSize(photo.getSize());
				}
				picture.setShoot_time(TextUtils.isEmpty(photo.getTakeTimei()) ? photo
						.getCreateTime() : photo.getTakeTimei());
				picture.setUrl(photo.getPath());
				pictureList.add(picture);
			}
			newMoment.setPicture(pictureList);
			if (momentsData.getList().size() > 0) {
				momentsData.getList().add(0, newMoment);
			} else {
				momentsData.getList().add(newMoment);
			}

			if (eventAdapter.getDripAdapter() != null) {
				eventAdapter.getDripAdapter().clearData();
				eventAdapter.getDripAdapter().addData(momentsData.getList());
				eventAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Receiver for the three upload stages; see UpdateFilesbeanBroadcastReceiver.
	 */
	private void registerUploadReceiver() {
		if (updateReceiver == null) {
			updateReceiver = new UpdateFilesbeanBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_UPLOAD_DRIP_FILES);// 添加自己模块要接收的动作
			filter.addAction(ACTION_DRIP_UPDATE_MOMENT_ID);
			filter.addAction(ACTION_UPLOAD_DRIP_FILES_SUCCESS);
			registerReceiver(updateReceiver, filter);
		}
	}

	private void unregisterUploadReceiver() {
		if (updateReceiver != null)
			unregisterReceiver(updateReceiver);
	}

	public void setRefreshing(boolean refreshing) {
		pullToZoomView.setRefreshing(refreshing);
	}

	/**
	 * Fetches the next page with the stored cursor, or an empty one when none is stored. No rows
	 * turns hasMore off and redraws the footer. Otherwise the cursor advances and the page's
	 * properties are merged into momentsData's (existing {a} plus {b} gives {a,b}); non-type-3
	 * rows are dropped and the rest appended. The view's isLoadingMore flag is cleared on a 200
	 * answer or an error.
	 */
	private void loadMoreMoments() {
		if (uid != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("device_id", ApiUrls.getImei());
			params.put("platform", "1");
			params.put("login_uid", uid);
			params.put("eid", eventId);
			params.put("gid", groupId);
			params.put("type", "0");
			params.put("distributor", "app_store");
			if (cursor == null) {
				cursor = "";
			}
			params.put("cursor", cursor);
			OkHttpClientManager.postAsyn(context,
					ApiUrls.getEventMomentListUrl(), params,
					new OkHttpClientManager.ResultCallback<BaseResult<NewListPic>>() {
						@Override
						public void onResponse(BaseResult<NewListPic> response) {
							handleMoreMoments(response);
						}

						@Override
						public void onError(Request request, Exception e) {
							pullToZoomView.isLoadingMore = false;
							Toast.makeText(context, "网络异常，请重试...", Toast.LENGTH_LONG).show();
						}

						public void handleMoreMoments(
								BaseResult<NewListPic> response) {
							if (response.getC() == 200) {
								List<CommentListData> list = response
										.getResult().getList();
								if (list == null) {
									pullToZoomView.setRefreshing(false);
									eventAdapter.hasMore = false;
									eventAdapter.notifyItemChanged(eventAdapter
											.getFooterPosition());
									LogUtil2.debug("nomore===", "null");
								} else if (list.size() == 0) {
									eventAdapter.hasMore = false;
									eventAdapter.notifyItemChanged(eventAdapter
											.getFooterPosition());
									pullToZoomView.setRefreshing(false);
									LogUtil2.debug("nomore===", "size=0");
								} else {
									cursor = response.getResult().getCursor();
									if (momentsData != null) {
										Map<String, Properties> pMap = momentsData
												.getProperties();
										if (pMap == null) {
											pMap = new HashMap<String, Properties>();
										}
										if (response.getResult().getProperties() != null) {
											pMap.putAll(response.getResult()
													.getProperties());
										}
										momentsData.setProperties(pMap);
									}
									List<CommentListData> moreMoments = response
											.getResult().getList();
									Iterator<CommentListData> commentIterator = moreMoments
											.iterator();
									while (commentIterator.hasNext()) {
										if (commentIterator.next()
												.getMoment_type() != 3) {
											commentIterator.remove();
										}
									}
									for (int i = 0; i < moreMoments.size(); i++) {
										momentIds.add(moreMoments.get(i)
												.getMoment_id());
									}
									eventAdapter.getDripAdapter().addData(
											moreMoments);
									eventAdapter.getDripAdapter()
											.setUserProperties(
													momentsData.getProperties());
									eventAdapter.notifyDataSetChanged();
								}
								pullToZoomView.isLoadingMore = false;
							}
						}

						@Override
						public void onAfter() {
							super.onAfter();
						}
					});
		} else {
			Toast.makeText(this, "用户id为空，请重试...", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 保存异步上传进度信息接收更新数据的广播
	 */
	public class UpdateFilesbeanBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Follows a pending upload of this event through three broadcasts. "Saved locally" carries
		 * a JSON UploadFilesBean under the action name as extra key and adds a local row. "Moment
		 * id" finds local rows by local time, in localUploads and the current list, and gives them
		 * the server moment id. "Success" finds local rows by that moment id, so the id update
		 * must arrive first for a row to become a server row.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 过滤自己的这个广播
			if (intent.getAction().equalsIgnoreCase(ACTION_UPLOAD_DRIP_FILES)) {
				if (intent != null) {
					String dripFilesString = intent
							.getStringExtra(ACTION_UPLOAD_DRIP_FILES);
					UploadFilesBean bean = gson.fromJson(dripFilesString,
							UploadFilesBean.class);

					if (bean != null && bean.getEvent_id().equals(eventId)) {
						addLocalUploadMoment(bean.getUploadfiles(), bean.getId()
								+ "");
					}
				}
			} else if (intent.getAction().equalsIgnoreCase(
					ACTION_DRIP_UPDATE_MOMENT_ID)) {
				if (intent != null) {
					String eventId = intent.getStringExtra("event_id");
					if (GroupDetailActivity.this.eventId
							.equalsIgnoreCase(eventId)) {
						String localTime = intent
								.getStringExtra("local_moment_time");
						String momentId = intent.getStringExtra("moment_id");
						if (localUploads != null && localUploads.size() > 0) {
							for (CommentListData data : localUploads) {
								if (data.isLocalData()
										&& data.getLocal_momment_time()
												.equalsIgnoreCase(localTime)) {
									data.setMoment_id(momentId);
									break;
								}
							}
						}
						if (momentsData != null && momentsData.getList() != null
								&& momentsData.getList().size() > 0) {
							for (CommentListData data : momentsData.getList()) {
								if (data.isLocalData()
										&& data.getLocal_momment_time()
												.equalsIgnoreCase(localTime)) {
									data.setMoment_id(momentId);
									break;
								}
							}
						}
					}
				}
			} else if (intent.getAction().equalsIgnoreCase(
					ACTION_UPLOAD_DRIP_FILES_SUCCESS)) {
				// The success map holds event_id, moment_id and, for each picture's only_id, a
				// string "url/////picture_id": "p/a.jpg/////p9" gives url "p/a.jpg" and picture id
				// "p9". The matched row stops being local, and the list is re-fed to the adapter.
				if (intent != null) {
					Map<String, String> eventMap = (Map<String, String>) intent
							.getSerializableExtra("drip_upload_success");
					String eid = eventMap.get("event_id");
					String mid = eventMap.get("moment_id");
					if (eventMap != null && StringUtil.isNotEmpty(eid)
							&& eid.equalsIgnoreCase(eventId)) {
						boolean update = false;
						if (momentsData != null
								&& momentsData.getList() != null
								&& momentsData.getList().size() > 0) {
							for (CommentListData data : momentsData.getList()) {
								if (data.isLocalData()
										&& StringUtil.isNotEmpty(data
												.getMoment_id())
										&& data.getMoment_id().equals(mid)) {
									data.setIsLocalData(false);
									for (int i = 0; i < data.getPicture()
											.size(); i++) {
										String path = eventMap.get(data
												.getPicture().get(i).getOnly_id());
										String[] contentArray = path
												.split("/////");
										data.getPicture().get(i)
												.setPicture_id(contentArray[1]);
										data.getPicture().get(i)
												.setUrl(contentArray[0]);
									}
									data.setMoment_id(mid);
									update = true;
									break;
								}
							}
						}
						if (update && eventAdapter.getDripAdapter() != null) {
							eventAdapter.getDripAdapter().clearData();
							eventAdapter.getDripAdapter().addData(momentsData.getList());
							eventAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * 接收故事的创建、更新、退出及上传图片广播，更新故事列表
	 *
	 */
	public class CreateEventBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Keeps the event grid and counts in step with event changes made elsewhere. Creation
		 * appends the event, re-sorts, sets e_num to the list size and refreshes the header.
		 * "key_create_event_fail" leaves the group. An update copies name, cover and start time
		 * into the event with the same id and re-sorts, without refreshing the header.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 过滤自己的这个广播
			if (intent.getAction()
					.equalsIgnoreCase(ACTION_CREATE_GROUP_EVENT)) {
				if (intent != null) {
					CalendarScene event = (CalendarScene) intent
							.getSerializableExtra(EXTRA_CREATE_GROUP_EVENT);
					if (event != null) {
						if (events == null) {
							events = new ArrayList<CalendarScene>();
						}
						events.add(event);
						SceneSorter.sortByStartTimeDesc(events);
						groupDetailBean.getGroup().setE_num(events.size());
						refreshHeader();
						eventAdapter.notifyDataSetChanged();
					}
				}
			} else if (intent.getAction().equals(
					"key_create_event_fail")) {
				exitGroup();
			} else if (intent.getAction().equalsIgnoreCase(
					GroupDetailActivity.ACTION_UPDATE_GROUP_EVENT)) {
				CalendarScene event = (CalendarScene) intent
						.getSerializableExtra(EXTRA_CREATE_GROUP_EVENT);
				if (event != null) {
					if (events != null) {
						for (int i = 0; i < events.size(); i++) {
							if (events.get(i).getEvent_id()
									.equalsIgnoreCase(event.getEvent_id())) {
								events.get(i).setName(event.getName());
								events.get(i)
										.setCover_page(event.getCover_page());
								events.get(i).setStart_time(
										event.getStart_time());
								break;
							}
						}
					}
					SceneSorter.sortByStartTimeDesc(events);
					groupDetailBean.getGroup().setE_num(events.size());
					eventAdapter.notifyDataSetChanged();
				}

			} else if (intent.getAction().equalsIgnoreCase(
					GroupDetailActivity.ACTION_OUT_GROUP_EVENT)) {
				// Counts come from this group's entry in the extras when it is present; otherwise
				// the picture count is subtracted, e.g. p_num 20 minus "3" gives 17. The event
				// itself is removed only when the current user added it (op_uid).
				List<GroupEntity> groups = (List<GroupEntity>) intent
						.getSerializableExtra(EXTRA_OUT_EVENT_GROUPS);
				GroupEntity curEntity = null;
				if (groups != null && groups.size() > 0) {
					for (GroupEntity group : groups) {
						if (group.getGid().equalsIgnoreCase(groupId)) {
							curEntity = group;
							break;
						}
					}
				}
				if (curEntity != null) {
					storyCountTv.setText("故事 " + curEntity.getE_num());
					currentCountTv.setText("瞬间 " + curEntity.getP_num());
					groupDetailBean.getGroup().setP_num(curEntity.getP_num());
					groupDetailBean.getGroup().setE_num(curEntity.getE_num());
					groupDetailBean.getGroup().setM_num(curEntity.getM_num());
				} else {
					String pictureCount = intent
							.getStringExtra(EXTRA_OUT_EVENT_PIC_NUM);
					if (StringUtil.isNotEmpty(pictureCount)) {
						int p = groupDetailBean.getGroup().getP_num();
						groupDetailBean.getGroup().setP_num(
								p - Integer.parseInt(pictureCount));
						refreshHeader();
					}
				}
				String eid = intent.getStringExtra(EXTRA_OUT_EVENT_ID);
				if (StringUtil.isNotEmpty(eid)) {
					if (events != null) {
						for (int i = 0; i < events.size(); i++) {
							if (eid.equalsIgnoreCase(events.get(i)
									.getEvent_id())
									&& MyApp.getResultUser().getUid()
											.equalsIgnoreCase(
													events.get(i).getOp_uid())) {
								events.remove(i);
								break;
							}
						}
					}
				}
				eventAdapter.notifyDataSetChanged();
			} else if (intent.getAction().equalsIgnoreCase(
					GroupDetailActivity.ACTION_EVENT_UPLOAD_PICTURE)) {
				// Only the counts change, taken from this group's entry. The header text is set
				// directly, and refreshHeader is not called.
				List<GroupEntity> groups = (List<GroupEntity>) intent
						.getSerializableExtra(EXTRA_EVENT_UPLOAD_PICTURE_GROUPS);
				GroupEntity curEntity = null;
				if (groups != null && groups.size() > 0) {
					for (GroupEntity group : groups) {
						if (group.getGid().equalsIgnoreCase(groupId)) {
							curEntity = group;
							break;
						}
					}
				}
				if (curEntity != null) {
					storyCountTv.setText("故事 " + curEntity.getE_num());
					currentCountTv.setText("瞬间 " + curEntity.getP_num());
					groupDetailBean.getGroup().setP_num(curEntity.getP_num());
					groupDetailBean.getGroup().setE_num(curEntity.getE_num());
					groupDetailBean.getGroup().setM_num(curEntity.getM_num());
				}

			}
		}
	}

}
