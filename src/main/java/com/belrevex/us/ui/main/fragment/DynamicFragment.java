package com.belrevex.us.ui.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.belrevex.us.model.rpc.UEventBean;
import com.belrevex.us.model.upload.NewListPic;
import com.belrevex.us.rpc.XUtilDbHelper;
import com.belrevex.us.ui.comment_details.CommentActivity;
import com.belrevex.us.ui.comment_details.CommentRequester;
import com.belrevex.us.ui.comment_details.comment_widget.CommentTextView;
import com.belrevex.us.ui.comment_details.inpute_hurdle.InputeHuradle;
import com.belrevex.us.ui.comment_details.inpute_hurdle.InputeHurdleLayout;
import com.belrevex.us.ui.comment_details.praise_widget.PraiseLayout;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.ui.popup.MemberInfoPopup;
import com.belrevex.us.ui.slidepager.PhotoSlidePagerActivity;
import com.belrevex.us.ui.usdynamic.DynamicMessagesListAct;
import com.belrevex.us.upload.UploadActivity;
import com.belrevex.us.upload.adapters.UploadAdapter;
import com.belrevex.us.upload.utils.ImageUtils;
import com.belrevex.us.upload.utils.ScreenUtils;
import com.belrevex.us.upload.widget.RefreshListView;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.UtilGsonTransform;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.us.widget.scenelist.EmojiTextMeasure;
import com.belrevex.us.widget.scenelist.SceneListTextView;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 首页第一页：瞬间动态。
 * The moments feed of the main pager (page 0): the moment list from the server with likes and
 * comments (UploadAdapter), the "N条新消息" header from the pushed events, and the photo slider,
 * story and comment pages opened from a moment.
 */
public class DynamicFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, CommentTextView.ExitInterceptor,
        CommentTextView.DeleteListener<CommentListData.CommentEntity>,
        CommentTextView.TargetListener<CommentListData.CommentEntity>,
        PraiseLayout.PraiseListener, RefreshListView.OnRefreshListener {

    private static final String TAG = "DynamicFragment";
    public static final String DYNAMIC_DATA_KEY = "DYNAMIC_DATA";
    public static final int EDIT_REQUEST_CODE = UploadActivity.EDIT_REQUEST_CODE;

    public RefreshListView listView;
    /** 回到本页时重新加载列表 */
    public boolean needReloadOnResume = false;
    /** 切换到本页时回到顶部 */
    public boolean needScrollTop = false;

    private Activity context;
    private InputeHurdleLayout inputHurdleLayout;
    private UploadAdapter uploadAdapter;
    private List<CommentListData> momentList = new LinkedList<>();
    private List<Moment> momentsList = new ArrayList<>();
    private NewListPic newListPic;
    private CommentRequester commentRequester;
    private XUtilDbHelper dbHelper;
    private MemberInfoPopup memberInfoPopup;
    private LinearLayout newsHeaderView;
    private ImageView headerPhoto;
    private TextView headerContent;
    private EditText commentEditText;
    private PraiseLayout praiseLayout;
    private CommentListData selectedData;
    private View clickedView;
    private String uid;
    private String cursor;
    private String listUrl;
    private int commentPosition;
    private int newMessageCount = 0;
    private boolean isFirstLoad = false;
    private boolean isExpanded = false;
    private boolean deleteSucceeded = false;

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UploadActivity.ACTION_UPLOAD.equals(intent.getAction())) {
                showNewMessages();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.activity_upload, container, false);
        inputHurdleLayout = (InputeHurdleLayout) view.findViewById(R.id.upload_parent);
        listView = (RefreshListView) view.findViewById(R.id.upload_lv);
        listView.setOnRefreshListener(this);
        if (MyApp.getResultUser() != null) {
            uid = MyApp.getResultUser().getUid();
        }
        listUrl = ApiUrls.getMomentListEndpoint();
        commentRequester = new CommentRequester();
        dbHelper = XUtilDbHelper.getInstance(MyApp.context);

        uploadAdapter = new UploadAdapter(momentList, context, this, this);
        uploadAdapter.setPraiseLayoutListener(this);
        listView.setAdapter(uploadAdapter);
        listView.setUpListner(new RefreshListView.OnTouchStateListener() {
            @Override
            public void onTouchUp() {
                uploadAdapter.setScrollBusy(false);
            }

            @Override
            public void onTouchMove() {
                uploadAdapter.setScrollBusy(true);
            }
        });

        // 先显示缓存，再从服务器刷新
        newListPic = loadCachedPictures();
        if (newListPic != null && newListPic.getList() != null) {
            if (newListPic.getProperties() != null) {
                uploadAdapter.setPropertiesMap(newListPic.getProperties());
            }
            uploadAdapter.addItems(newListPic.getList());
            uploadAdapter.notifyDataSetChanged();
            cursor = newListPic.getCursor();
            isFirstLoad = true;
        }
        context.registerReceiver(uploadReceiver, new IntentFilter(UploadActivity.ACTION_UPLOAD));
        showNewMessages();
        refreshList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needReloadOnResume) {
            needReloadOnResume = false;
            refreshList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && needScrollTop) {
            needScrollTop = false;
            scrollToTop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(uploadReceiver);
        uploadAdapter.releaseBindings();
    }

    public void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    /**
     * 返回键：有输入框时先关闭输入框
     */
    public boolean handleBack() {
        return closeInputIfShowing();
    }

    public void refreshAdapter() {
        if (uploadAdapter != null) {
            uploadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 缓存最后一次刷新的数据
     */
    public void saveCachedPictures() {
        CacheManager instance = CacheManager.getInstance(MyApp.context);
        if (newListPic != null) {
            instance.writeCacheAsync(DYNAMIC_DATA_KEY, UtilGsonTransform.toJson(newListPic));
        } else {
            instance.writeCacheAsync(DYNAMIC_DATA_KEY, "");
        }
    }

    private NewListPic loadCachedPictures() {
        NewListPic newList = null;
        String json = CacheManager.getInstance(MyApp.context).readCache(DYNAMIC_DATA_KEY);
        try {
            if (StringUtil.isNotEmpty(json)) {
                newList = UtilGsonTransform.fromJson(json, new TypeToken<NewListPic>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newList;
    }

    private boolean closeInputIfShowing() {
        if (inputHurdleLayout != null && inputHurdleLayout.isShowFrame()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputHurdleLayout.getInputeHuradle().getEditText().getWindowToken(), 0);
            inputHurdleLayout.removeInput();
            return true;
        }
        return false;
    }

    @Override
    public boolean intercept() {
        return closeInputIfShowing();
    }

    /**
     * 新消息提示：本地数据库里推送来的评论、赞
     */
    private void showNewMessages() {
        List<UEventBean> eventList = dbHelper.searchDesc(UEventBean.class);
        if (eventList == null || eventList.size() == 0 || listView == null) {
            return;
        }
        if (newsHeaderView == null) {
            newsHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.upload_news_header, null);
            headerPhoto = (ImageView) newsHeaderView.findViewById(R.id.upload_message_photo);
            headerContent = (TextView) newsHeaderView.findViewById(R.id.upload_message_content);
            newsHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DynamicMessagesListAct.class);
                    intent.putExtra("DYNAMIC_NEWS_COUNT", newMessageCount);
                    startActivity(intent);
                    dbHelper.drop(UEventBean.class);
                    listView.removeHeaderView(newsHeaderView);
                    if (MyApp.Instance().acMain != null) {
                        MyApp.Instance().acMain.refreshCommentBadge();
                    }
                }
            });
        }
        newMessageCount = eventList.size();
        String pJson = eventList.get(0).getpJson();
        if (!StringUtil.isEmpty(pJson)) {
            try {
                JSONObject json = new JSONObject(pJson);
                String avatar = json.getJSONObject("from_uid").getString("avatar");
                Glide.with(context).load(ApiUrls.getFileUrl() + avatar).into(headerPhoto);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        headerContent.setText(newMessageCount + "条新消息");
        if (listView.getHeaderViewsCount() == 1) {
            listView.addHeaderView(newsHeaderView);
        }
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    @Override
    public void onLoadMore() {
        loadMoreItems();
    }

    private void refreshList() {
        if (uid == null) {
            return;
        }
        if (!ImageUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "网络连接不给力...", Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("device_id", ApiUrls.getImei());
        params.put("platform", "1");
        params.put("login_uid", uid);
        params.put("cursor", "");
        OkHttpClientManager.postAsyn(context, listUrl, params,
                new OkHttpClientManager.ResultCallback<BaseResult<NewListPic>>() {

                    @Override
                    public void onBefore(Request request) {
                        if (!isFirstLoad) {
                            LoadingDialogManager.show("", context);
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(context, "网络异常，请重试...", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(BaseResult<NewListPic> response) {
                        handleResult(response);
                    }

                    @Override
                    public void onAfter() {
                        if (isFirstLoad) {
                            listView.finishLoadMore(true);
                        } else {
                            LoadingDialogManager.dismiss();
                            isFirstLoad = true;
                        }
                    }

                    public void handleResult(BaseResult<NewListPic> result) {
                        if (result.getC() == 200 && result.getResult() != null) {
                            newListPic = result.getResult();
                            if (newListPic.getProperties() != null) {
                                uploadAdapter.setPropertiesMap(newListPic.getProperties());
                            }
                            uploadAdapter.clearItems();
                            if (newListPic.getList() != null) {
                                uploadAdapter.addItems(newListPic.getList());
                            }
                            uploadAdapter.notifyDataSetChanged();
                            if (newListPic.getCursor() != null) {
                                cursor = newListPic.getCursor();
                            }
                        }
                    }
                });
    }

    private void loadMoreItems() {
        if (uid == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("device_id", ApiUrls.getImei());
        params.put("platform", "1");
        params.put("login_uid", uid);
        params.put("cursor", cursor == null ? "" : cursor);
        OkHttpClientManager.postAsyn(context, listUrl, params,
                new OkHttpClientManager.ResultCallback<BaseResult<NewListPic>>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        listView.finishLoadMore(false);
                    }

                    @Override
                    public void onResponse(BaseResult<NewListPic> response) {
                        handleResult(response);
                    }

                    public void handleResult(BaseResult<NewListPic> result) {
                        if (result.getC() == 200 && result.getResult() != null) {
                            List<CommentListData> moments = result.getResult().getList();
                            if (moments == null || moments.size() == 0) {
                                listView.showNoMoreFooter();
                            } else {
                                cursor = result.getResult().getCursor();
                                Map<String, Properties> propMap = result.getResult().getProperties();
                                if (propMap != null && uploadAdapter.getPropertiesMap() != null) {
                                    uploadAdapter.getPropertiesMap().putAll(propMap);
                                }
                                uploadAdapter.addItems(moments);
                                uploadAdapter.notifyDataSetChanged();
                                listView.finishLoadMore(true);
                            }
                        } else {
                            listView.finishLoadMore(false);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (closeInputIfShowing()) {
            return;
        }
        ImageView image = (ImageView) view.findViewById(R.id.photoimage);
        if (image != null && image.getTag() instanceof CommentListData) {
            selectedData = (CommentListData) image.getTag();
            // 列表位置减一即为图片的下标
            openPhotoSlider(position - 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (closeInputIfShowing()) {
            return;
        }
        clickedView = v;
        switch (v.getId()) {
            case R.id.item_btn_more:
                loadMoreItems();
                break;
            case R.id.upload_item_photo:
            case R.id.upload_item_photo_img:
            case R.id.upload_item_name_img:
            case R.id.upload_item_name:
                showMemberInfo((String) v.getTag());
                break;
            case R.id.upload_item_specific:
            case R.id.upload_item_specific_img:
                openSceneList(v);
                break;
            case R.id.upload_check_morecontent:
            case R.id.upload_img_check_morecontent:
                // 打开评论页查看回复列表
                Bundle bundle = (Bundle) v.getTag();
                Intent intent = new Intent(context, CommentActivity.class);
                intent.putExtra(CommentActivity.EXTRA_MOMENT_ID, bundle.getString("mid"));
                intent.putExtra(CommentActivity.EXTRA_EVENT_ID, bundle.getString("eid"));
                startActivity(intent);
                break;
            case R.id.upload_delel:
            case R.id.upload_img_delel:
                CusDialogView.show(context, "", "确认删除图片吗？", "取消", "删除",
                        new CusDialogView.DialogCallback() {
                            @Override
                            public void initDialog(CusDialogView cs) {

                            }

                            @Override
                            public void addDialogListener(View view) {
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
                toggleContent(v);
                break;
            case R.id.sub_img_img:
                selectedData = (CommentListData) v.getTag();
                openPhotoSlider(0);
                break;
            default:
                break;
        }
    }

    /**
     * 展开、收起瞬间的文字
     */
    private void toggleContent(View v) {
        int fixWidth = ScreenUtils.getScreenWidth(context)
                - ScreenUtils.getDensityDpi(context) * UploadAdapter.LEFT_MARGIN_DP / UploadAdapter.BASE_DENSITY;
        SceneListTextView textView = (SceneListTextView) v.getTag();
        int[] measure = EmojiTextMeasure.measureTextLayout(textView.getText().toString(),
                UploadAdapter.TEXT_SIZE, fixWidth);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = fixWidth;
        isExpanded = "收起".equals(((TextView) v).getText().toString());
        if (!isExpanded) {
            layoutParams.height = measure[0] * measure[1] + UploadAdapter.PADDING_PX;
            ((TextView) v).setText("收起");
        } else {
            layoutParams.height = measure[1] * 3 + UploadAdapter.PADDING_PX;
            ((TextView) v).setText("更多");
        }
        textView.setLayoutParams(layoutParams);
        isExpanded = !isExpanded;
    }

    private void showMemberInfo(String memberUid) {
        if (memberInfoPopup == null) {
            memberInfoPopup = new MemberInfoPopup(context);
        }
        memberInfoPopup.show(memberUid, listView, null);
    }

    private void openSceneList(View v) {
        Bundle bundle = (Bundle) v.getTag();
        Intent intent = new Intent(context, SceneListActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        context.overridePendingTransition(R.anim.fragment_popu_in, R.anim.fragment_popu_out);
    }

    private void deleteItem(View view) {
        Bundle bundle = (Bundle) view.getTag();
        String[] ids = bundle.getStringArray("data");
        final CommentListData data = bundle.getParcelable("pst");
        Map<String, String> params = new HashMap<>();
        params.put("device_id", ApiUrls.getImei());
        params.put("platform", "1");
        params.put("login_uid", uid);
        params.put("event_id", ids[0]);
        params.put("moment_id", ids[1]);
        params.put("version", "2");
        params.put("version_api", "100");
        params.put("session_key", MyApp.getResultUser().getSession_key());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("distributor", ApiUrls.getChannel());
        OkHttpClientManager.postAsyn(context, ApiUrls.getMomentDeleteUrl(), params,
                new OkHttpClientManager.ResultCallback<BaseResult<String>>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        deleteSucceeded = false;
                    }

                    @Override
                    public void onResponse(BaseResult<String> response) {
                        deleteSucceeded = response.getC() == 200;
                        if (deleteSucceeded) {
                            Toast.makeText(context, "删除成功...", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (deleteSucceeded) {
                            uploadAdapter.getItems().remove(data);
                            uploadAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void openPhotoSlider(int position) {
        String momentId = selectedData.getMoment_id();
        String pid = selectedData.getPicture().get(position).getPicture_id();
        Properties owner = uploadAdapter.getPropertiesMap().get(selectedData.getEvent_uid());
        String ownerName = owner == null ? "" : owner.getNickname();

        Moment moment = new Moment();
        moment.setMi(momentId);
        moment.setCc(selectedData.getComment_count() + "");
        moment.setPc(selectedData.getLike_count() + "");
        moment.setPs(selectedData.isIs_like() ? 1 : 0);
        momentsList.clear();
        momentsList.add(moment);

        List<ScenePictrue> pictures = new ArrayList<>();
        List<Member> members = new ArrayList<>();
        for (CommentListData.PictureEntity p : selectedData.getPicture()) {
            ScenePictrue scenePictrue = new ScenePictrue();
            scenePictrue.setP(p.getUrl());
            scenePictrue.setPi(p.getPicture_id());
            scenePictrue.setEvent_id(selectedData.getEvent_id());
            scenePictrue.setU(selectedData.getUid());
            scenePictrue.setT(selectedData.getCreate_time() + "");
            scenePictrue.setMi(momentId);
            pictures.add(scenePictrue);
            Member m = new Member();
            m.setA(selectedData.getAvatar());
            m.setN(selectedData.getNickname());
            m.setU(selectedData.getUid());
            m.setEvent_uid(ownerName);
            members.add(m);
        }

        Intent intent = new Intent(context, PhotoSlidePagerActivity.class);
        intent.putExtra("status_type", 0);
        intent.putExtra("ol_photo_list", (Serializable) pictures);
        intent.putExtra("type_from", PhotoSlidePagerActivity.FROM_EVENT);
        intent.putExtra("members_data", (Serializable) members);
        intent.putExtra("moments_data", (Serializable) momentsList);
        intent.putExtra("key_edit_id_checked", pid);
        intent.putExtra("key_edit_id_event", selectedData.getEvent_id());
        intent.putExtra(UploadActivity.UPLOAD_NAME_KEY, selectedData.getName());
        intent.putExtra("key_edit_id_create", selectedData.getEvent_uid());
        intent.putExtra("key_edit_is_lock", "2".equals(selectedData.getStatus()));
        // 结果由MainActivity转回onActivityResult
        context.startActivityForResult(intent, EDIT_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != EDIT_REQUEST_CODE || resultCode != 100 || data == null || selectedData == null) {
            return;
        }
        // 锁
        selectedData.setStatus(data.getBooleanExtra("islock", false) ? "2" : "0");
        // 赞
        List<Moment> moments = (List<Moment>) data.getSerializableExtra("key_edit_moments");
        if (moments != null && moments.size() > 0) {
            List<CommentListData.LikeEntity> likes = selectedData.getLike();
            int likeCount = selectedData.getLike_count();
            int myIndex = -1;
            for (int i = 0; i < likes.size(); i++) {
                if (likes.get(i).getProperties().getUid().equals(uid)) {
                    myIndex = i;
                    break;
                }
            }
            if (moments.get(0).getPs() == 1) {
                if (myIndex < 0) {
                    likes.add(newLike());
                    likeCount++;
                }
                selectedData.setIs_like(true);
            } else {
                if (myIndex >= 0) {
                    likes.remove(myIndex);
                    likeCount--;
                }
                selectedData.setIs_like(false);
            }
            selectedData.setLike_count(likeCount);
        }
        // 删除的图片
        String pidsdel = data.getStringExtra("piddel");
        String pidsnow = data.getStringExtra("pidnow");
        if (pidsdel != null && !pidsdel.equals(",")) {
            if ("-1".equals(pidsnow)) {
                uploadAdapter.getItems().remove(selectedData);
            } else {
                List<CommentListData.PictureEntity> picture = selectedData.getPicture();
                for (String pid : pidsdel.split(",")) {
                    for (int j = 0; j < picture.size(); j++) {
                        if (picture.get(j).getPicture_id().equals(pid)) {
                            picture.remove(j);
                            break;
                        }
                    }
                }
            }
        }
        uploadAdapter.notifyDataSetChanged();
    }

    private CommentListData.LikeEntity newLike() {
        CommentListData.LikeEntity likeEntity = new CommentListData.LikeEntity();
        CommentListData.LikeEntity.PropertiesEntity propertiesEntity = new CommentListData.LikeEntity.PropertiesEntity();
        propertiesEntity.setUid(uid);
        likeEntity.setProperties(propertiesEntity);
        putMyProperties();
        return likeEntity;
    }

    /**
     * 让适配器能找到自己的昵称和头像
     */
    private void putMyProperties() {
        Properties prop = new Properties();
        prop.setNickname(MyApp.getResultUser().getNickname());
        prop.setAvatar(MyApp.getResultUser().getPartAvatar());
        uploadAdapter.getPropertiesMap().put(uid, prop);
    }

    @Override
    public void onPraiseClick(@PraiseLayout.PraiseType int type, PraiseLayout layout, Object object) {
        praiseLayout = layout;
        Bundle params = (Bundle) layout.getTag();
        final String eventId = params.getString("eid");
        final String momentId = params.getString("mid");
        final String toUid = params.getString("to_uid");
        commentPosition = params.getInt("position");
        // 1 赞，3 取消赞，2 评论
        if (type == 1) {
            toggleLike(eventId, momentId, "0");
        } else if (type == 3) {
            toggleLike(eventId, momentId, "1");
        } else if (type == 2) {
            showInput("评论:", eventId, momentId, toUid, "0");
        }
    }

    @Override
    public void replyToComment(CommentListData.CommentEntity data) {
        String toUid = data.getProperties().getUid();
        Properties prop = uploadAdapter.getPropertiesMap().get(toUid);
        commentPosition = data.getItem();
        showInput("回复:" + (prop == null ? "" : prop.getNickname()), data.getEventid(),
                data.getMomentid(), toUid, "1");
    }

    private void showInput(String hint, final String eventId, final String momentId,
                           final String toUid, final String type) {
        inputHurdleLayout.createInput();
        inputHurdleLayout.showKeyboardDelayed();
        InputeHuradle inputeHuradle = inputHurdleLayout.getInputeHuradle();
        commentEditText = inputeHuradle.getEditText();
        commentEditText.setHint(hint);
        inputeHuradle.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment(eventId, momentId, toUid, type, commentEditText.getText().toString());
                inputHurdleLayout.removeInput();
                inputHurdleLayout.hideKeyboard();
            }
        });
    }

    private void sendComment(String eventId, String momentId, final String toUid, final String type,
                             final String content) {
        Map<String, String> params = new HashMap<>();
        params.put("login_uid", uid);
        params.put("moment_id", momentId);
        params.put("event_id", eventId);
        params.put("to_uid", toUid);
        params.put("type", type);
        params.put("content", content);
        commentRequester.request(params, CommentRequester.TYPE_CREATE_COMMENT,
                new CommentRequester.TypeCallback<BaseResult<Properties>>() {
                    @Override
                    public void onResult(BaseResult result, int requestID) {
                        if (result == null || result.getC() != 200) {
                            return;
                        }
                        CommentListData item = uploadAdapter.getItems().get(commentPosition);
                        List<CommentListData.CommentEntity> comments = item.getComment();
                        CommentListData.CommentEntity comment = new CommentListData.CommentEntity();
                        CommentListData.CommentEntity.PropertiesEntity properties = new CommentListData.CommentEntity.PropertiesEntity();
                        comment.setId(((Properties) result.getResult()).getCid());
                        properties.setUid(uid);
                        properties.setContent(content);
                        properties.setTo(type.equals("0") ? null : toUid);
                        comment.setProperties(properties);
                        // 只保留最后两条预览
                        if (comments.size() >= 2) {
                            comments.set(0, comments.get(1));
                            comments.set(1, comment);
                        } else {
                            comments.add(comment);
                        }
                        item.setComment_count(item.getComment_count() + 1);
                        putMyProperties();
                        uploadAdapter.notifyDataSetChanged();
                        inputHurdleLayout.clearText();
                    }
                });
    }

    private void toggleLike(String eventId, String momentId, final String isLike) {
        Map<String, String> params = new HashMap<>();
        params.put("type", isLike);
        params.put("session_key", MyApp.getResultUser().getSession_key());
        params.put("login_uid", uid);
        params.put("moment_id", momentId);
        params.put("event_id", eventId);
        // "0" 赞（请求4），其他为取消赞（请求5）
        int requestId = isLike.equals("0") ? CommentRequester.TYPE_LIKE : CommentRequester.TYPE_UNLIKE;
        commentRequester.request(params, requestId, new CommentRequester.TypeCallback<BaseResult<String>>() {
            @Override
            public void onResult(BaseResult result, int requestID) {
                if (result == null || result.getC() != 200) {
                    return;
                }
                CommentListData item = uploadAdapter.getItems().get(commentPosition);
                List<CommentListData.LikeEntity> likes = item.getLike();
                if (isLike.equals("0")) {
                    item.setLike_count(item.getLike_count() + 1);
                    item.setIs_like(true);
                    likes.add(newLike());
                    praiseLayout.setPraised(true);
                } else {
                    item.setLike_count(item.getLike_count() - 1);
                    item.setIs_like(false);
                    for (int i = likes.size() - 1; i >= 0; i--) {
                        if (likes.get(i).getProperties().getUid().equals(uid)) {
                            likes.remove(i);
                        }
                    }
                    praiseLayout.setPraised(false);
                }
                uploadAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDelete(CommentListData.CommentEntity data) {
        final int item = data.getItem();
        final int position = data.getPosition();
        String to = data.getProperties().getTo();
        Map<String, String> params = new HashMap<>();
        params.put("login_uid", uid);
        params.put("moment_id", data.getMomentid());
        params.put("event_id", data.getEventid());
        // 没有回复对象时为评论，否则为回复
        params.put("type", to == null ? "0" : "1");
        params.put("comment_id", String.valueOf(data.getId()));
        params.put("to_uid", to == null ? data.getProperties().getUid() : to);
        commentRequester.request(params, CommentRequester.TYPE_DELETE_COMMENT, new CommentRequester.TypeCallback<BaseResult<String>>() {
            @Override
            public void onResult(BaseResult result, int requestID) {
                if (result != null && result.getC() == 200) {
                    CommentListData commentListData = uploadAdapter.getItems().get(item);
                    commentListData.setComment_count(commentListData.getComment_count() - 1);
                    commentListData.getComment().remove(position);
                    uploadAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
