/*
 * Shows the logged-in user's own moments in a pull-to-refresh list and handles likes, comments,
 * replies, comment deletes, moment deletes, unlocks and photo viewing from those rows.
 * loadMomentList fetches the first page with an empty cursor, replaces the adapter rows and keeps
 * the response as pageData; loadMoreMoments appends later pages using the stored cursor and merges
 * their user properties into pageData. Like and comment calls go through CommentRequester, patch
 * the row at commentPosition on success, then write that row to DynamicCacheManager. When
 * needsRefresh is set by a screen opened from here, onResumeSafe reads that cache back, and
 * onPause copies current row JSON into the stored cache records. initListeners creates
 * commentRequest and starts the first load, using the list and adapter built in initParams.
 */
package com.belrevex.us.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.media.CacheManager;
import com.belrevex.us.api.account.MessageDispatcher;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.dao.DynamicCacheManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.Member;
import com.belrevex.us.model.Moment;
import com.belrevex.us.model.SceneListBean;
import com.belrevex.us.model.ScenePictrue;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.Properties;
import com.belrevex.us.model.dynamic.DynamicCacheBean;
import com.belrevex.us.model.rpc.Tubean;
import com.belrevex.us.model.setting.GetUserProfileResult;
import com.belrevex.us.model.upload.NewListPic;
import com.belrevex.us.news.adapters.NewsUploadAdapter;
import com.belrevex.us.rpc.XUtilDbHelper;
import com.belrevex.us.ui.MainActivity;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Row views in NewsUploadAdapter and the RefreshListView call back into this activity, so most
 * state lives in fields shared across the network callbacks, such as commentPosition,
 * selectedData, pageData and cursor.
 */
public class NewsdActivity extends CommonTitleBaseFragmentActivity implements AdapterView.OnItemClickListener,CommentTextView.ExitInterceptor,CommentTextView.DeleteListener<CommentListData.CommentEntity>,CommentTextView.TargetListener,PraiseLayout.PraiseListener ,RefreshListView.OnRefreshListener {
    /**
     * Also used as the page name in the analytics page start and end calls in onResumeSafe and
     * onPauseSafe.
     */
    private static String TAG=NewsdActivity.class.getSimpleName();
    /**
     * Cache key under which saveUploadData writes the JSON of pageData and loadUploadData reads it
     * back.
     */
    public static final String UPLOAD_DATA_KEY = "UPLOAD_DATA";
    /**
     * The same list object is handed to NewsUploadAdapter; later code reaches the rows through
     * uploadAdapter.getDataList().
     */
    private List<CommentListData> dynamicList;
    private String baseUrl;
    private String deleteUrl = ApiUrls.getMomentDeleteUrl();
    /**
     * Both the full reload and the load-more request post to this URL; they differ in the
     * parameters sent and the cursor value.
     */
    private String listUrl;
    private String loginUid,sessionKey;
    private CommentRequester commentRequest;
    public Handler handler;
    private RefreshListView refreshListView;
    private NewsUploadAdapter uploadAdapter;
    /**
     * Paging token from the last page response. It stays null until set, and loadMoreMoments sends
     * null as an empty string.
     */
    private String cursor;
    /**
     * praiseList, praiseLayout and praiseListView are taken from the last tapped row layout in
     * onPraiseClick; the toggleLike callback reads praiseLayout and praiseList, so they must still
     * belong to that row when the response arrives.
     */
    private PraiseWidget praiseList;
    private PraiseLayout praiseLayout;
    private FullHeightListview praiseListView;
    private EditText commentEditText;
    private LinearLayout messageLayout;
    MessageDispatcher messageManager;
    private InputeHurdleLayout inputLayout;
    /**
     * Row whose photos were opened by openPhotoSlider; onActivityResultSafe updates this object
     * when the slide screen returns.
     */
    private CommentListData selectedData;
    private static final int PAGE_LIMIT=200;
    /**
     * onAfter of the full reload compares the adapter row count with this value to decide the
     * list's setIsSet flag.
     */
    private static final int PAGE_SIZE=14;
    /**
     * HEADER_HEIGHT and GRAVITY_SE_HDPI are used only in showEmptyHeader's height formula, the
     * second one scaled from dp to pixels.
     */
    private static final int HEADER_HEIGHT=250;
    private static final int GRAVITY_SE_HDPI=48;



    /**
     * Adapter index of the row being liked, commented or replied to. Success callbacks index the
     * adapter list with it.
     */
    private int commentPosition;

    /**
     * Full result of the last successful reload. Its properties map acts as the uid to avatar and
     * nickname lookup, and loadMoreMoments merges into it. It stays null until the first 200
     * response.
     */
    private NewListPic pageData;
    /**
     * onCreateSafe registers the receiver for this action and onDestroySafe unregisters it.
     */
    private String uploadAction = "UPLOAD";
    /**
     * Shows the "yaner" string extra of a matching broadcast as a long toast.
     */
    private BroadcastReceiver uploadReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(uploadAction)){
                Toast.makeText(NewsdActivity.this,intent.getStringExtra("yaner"),Toast.LENGTH_LONG).show();
            }
        }
    };
    private int pageIndex=0;
    /**
     * 双击监听
     */
        volatile long lastClickTime = 0;
        /**
         * currentClickTime holds the second tap's time for the 500 ms check; lastClickTime above
         * is volatile because the timer thread in scrollToTopOnDoubleTap clears it.
         */
        long currentClickTime = 0;
    private boolean isEdited = false;
    private boolean isExpanded=false;
    private int selectedIndex=-1;
    /**
     * isDataLoaded (below) stays false until the first reload finishes or fails. Until then, the
     * loading dialog is shown and the first onAfter dismisses it instead of finishing a pull.
     */
    private boolean isRefreshing=false;
    private boolean isFirstLoad=true;
    private List<Moment> momentList = new ArrayList<Moment>();
    private boolean isDeleteSuccess = false;
    private TextView tipsView;
    private boolean isLoadingMore=false;
    private boolean isDataLoaded=false;
    /**
     * Moment ids of the rows in the list: cleared and refilled by a full reload, appended by
     * load-more, and reduced by a successful delete.
     */
    private List<String> momentIds=new ArrayList<>();
    /**
     * True while the empty-state header is attached to the list; loadMomentList checks it before
     * adding another.
     */
    private boolean isHeaderShown=false;
    /**
     * Set before opening screens that may change a moment, so the next onResumeSafe re-applies the
     * cached rows.
     */
    public boolean needsRefresh=false;
    private boolean isSceneOpened=false;
    private ImageView headerImage;
    private TextView titleView,emptyTextView,closeView,countView;
    XUtilDbHelper dbHelper;
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        // The upload receiver is registered here, before any other setup, and the cache store is
        // fetched with the application context.
        super.onCreateSafe(savedInstanceState);
        registerUploadReceiver();
        cacheStore = DynamicCacheManager.getInstance(MyApp.context);
    }




    public void prepareContentView() {

    }
    private Bundle savedBundle;
    private DynamicCacheManager cacheStore;

    /**
     * A null argument writes an empty string, so a later loadUploadData returns null instead of
     * stale data.
     */
    public void saveUploadData(NewListPic data){
        CacheManager cacheManager = CacheManager.getInstance(MyApp.context);
        String json="";
        if (data!=null){
            json= UtilGsonTransform.toJson(data);
            cacheManager.writeCacheAsync(UPLOAD_DATA_KEY,json);
        }else{
            cacheManager.writeCacheAsync(UPLOAD_DATA_KEY,"");
        }
    }

    /**
     * Returns null when nothing is cached, when the cached string is empty, or when parsing
     * throws; the exception is only printed.
     */
    public NewListPic loadUploadData(){
        String json=CacheManager.getInstance(MyApp.context).readCache(UPLOAD_DATA_KEY);
        NewListPic data= null;
        try {
            data = StringUtil.isNotEmpty(json)
                    ?
                    (NewListPic) UtilGsonTransform.fromJson(json,new TypeToken<NewListPic>(){}.getType())
                    : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    @Override
    protected void onPauseSafe() {
        super.onPauseSafe();
        com.umeng.analytics.MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Called once from onCreateSafe; onDestroySafe unregisters the same receiver object.
     */
    public void registerUploadReceiver(){
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(uploadAction);
        registerReceiver(uploadReceiver,intentFilter);
    }


    @Override
    protected void initParams() {
        emptyTextView=new TextView(this);
        contentView = (ViewGroup) View.inflate(context, R.layout.activity_upload_news, null);
        messageManager=MessageDispatcher.getInstance(this);
        // The handler comes from the dispatcher's attachListener with a null listener.
        handler=messageManager.attachListener(null);
        closeView= (TextView) findViewById(R.id.close_bottom);
        // The bottom close button broadcasts CLOSE_SETTING_VIEW, then starts MainActivity with the
        // down_toup_out exit animation.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setAction("CLOSE_SETTING_VIEW");
                sendBroadcast(intent);
                Intent toMainIntent=new Intent(NewsdActivity.this,MainActivity.class);
                startActivity(toMainIntent);
                overridePendingTransition(0,R.anim.down_toup_out);
            }
        });
        // The application's result user must already be set here; uid and session key are read
        // once and reused by every request.
        loginUid=((MyApp)getApplication()).getResultUser().getUid();
        sessionKey=((MyApp)getApplication()).getResultUser().getSession_key();
        tipsView= (TextView) contentView.findViewById(R.id.dynamic_tips);
        dynamicList=new LinkedList<>();
        baseUrl= ApiUrls.getFileUrl();
        listUrl= ApiUrls.getMymomentUrl();
        refreshListView = (RefreshListView) findViewById(R.id.upload_lv_news);
        refreshListView.setOnRefreshListener(this);
        tubeList=new LinkedList<>();
        uploadAdapter=new NewsUploadAdapter(dynamicList,this,this,this);
uploadAdapter.setPraiseLayoutListener(this);
        inputLayout= (InputeHurdleLayout) contentView.findViewById(R.id.news_parent);
        refreshListView.setAdapter(uploadAdapter);
        refreshListView.setInputHandle(inputLayout);
        // Taps on list rows here only dismiss an open comment input; the empty branch means
        // nothing else happens.
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (closeInputIfShowing()){

                }
            }
        });
        messageLayout= (LinearLayout) findViewById(R.id.news_message);
        messageLayout.setOnClickListener(this);
        // The database helper is created once and used by onPause to sync cached moments.
        if (dbHelper==null){
            dbHelper=XUtilDbHelper.getInstance(MyApp.context);
        }

    }

    /**
     * Called from onMiddleClick. The first tap records its time and starts a 500 ms timer; a
     * second tap inside that window scrolls to row 0. Example: taps at 1000 and 1300 ms differ by
     * 300 ms, so the list jumps to the top; a second tap at 1600 ms comes after the timer cleared
     * the first and starts a new pair.
     */
    public void scrollToTopOnDoubleTap() {
        if (lastClickTime > 0) {
            currentClickTime = SystemClock.uptimeMillis();
            if (currentClickTime - lastClickTime < 500) {
                refreshListView.setSelection(0);
            }
            // Clearing after the second tap makes a third tap count as a new first tap, whether or
            // not the pair matched.
            lastClickTime = 0;
        } else {
            lastClickTime = SystemClock.uptimeMillis();
            final long tapTime = lastClickTime;

            // The background thread clears lastClickTime 500 ms after a single tap, unless a newer
            // tap replaced it, so a later tap starts a new pair.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        if (lastClickTime == tapTime) {
                            lastClickTime = 0;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private List<Tubean> tubeList;

    @Override
    public void onLeftClick() {
        super.onLeftClick();
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!closeInputIfShowing()) {
            openPhotoAt((LinearLayout)view,position);
        }
    }

    /**
     * 跳转到图片幻灯选择对应图片
     * @param layout
     * @param position
     */
    private void openPhotoAt(LinearLayout layout,int position){
        // Only opens photos when the image's tag holds the row data; position - 1 is passed as the
        // picture index.
        ImageView view = (ImageView) layout.findViewById(R.id.photoimage);
        if(view.getTag() instanceof CommentListData){
            selectedData=(CommentListData)view.getTag();
            openPhotoSlider(position-1);
        }
    }



    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
        LogUtil2.log("callback====", "onactivity");
        if (requestCode==102&&resultCode==100) {
            isEdited = true;
            // When the slide screen left fresh JSON for this moment, selectedData is replaced by
            // that parsed copy. The author's avatar and nickname come from pageData's properties
            // by uid, or from the login user when there are no properties. A missing uid entry
            // returns at once, skipping every update below.
            DynamicCacheBean cacheBean=cacheStore.findByMomentId(selectedData.getMoment_id());
            if (cacheBean!=null&&!TextUtils.isEmpty(cacheBean.getDynamic())){
                selectedData=new Gson().fromJson(cacheBean.getDynamic(),CommentListData.class);
                if(pageData!=null&&pageData.getProperties()!=null){
                    Properties props=pageData.getProperties().get(selectedData.getUid());
                    if (props==null){
                        return;
                    }
                    selectedData.setAvatar(props.getAvatar());
                    selectedData.setNickname(props.getNickname());

                }else{
                    selectedData.setAvatar(((MyApp)getApplication()).getResultUser().getAvatar());
                    selectedData.setNickname(((MyApp)getApplication()).getResultUser().getNickname());
                }
            }
            // The islock extra sets status "2" (locked) or "0"; openPhotoSlider and the delete
            // dialog read these two values.
            if (data.getBooleanExtra("islock",false)){
                selectedData.setStatus("2");
            }else{
                selectedData.setStatus("0");
            }
            uploadAdapter.notifyDataSetChanged();
            // The returned moments list carries the like state as ps of its first element; 1 adds
            // the login user's like and any other value removes it.
            List<Moment> editedList = (List<Moment>) data.getSerializableExtra("key_edit_moments");
            if (editedList!=null){
                int type = editedList.get(0).getPs();
                LogUtil2.log("ps===", "" + type);
                int praiseCount = selectedData.getLike_count();
                List<CommentListData.LikeEntity> likeData = selectedData.getLike();
                // Example: like_count 3 with no like from the login user and ps 1 gives like_count
                // 4 and one new LikeEntity carrying loginUid.
                if (type == 1) {
                    boolean indicator = true;
                    for (int j = 0; j < selectedData.getLike().size(); j++) {
                        // indicator turns false when the login user already appears among the
                        // likers, so a like is never added twice.
                        if (selectedData.getLike().get(j).getProperties().getUid().equals(((MyApp) getApplication()).getResultUser().getUid())) {
                            indicator = false;

                        }
                    }
                    if (indicator) {
                        praiseCount++;
                        selectedData.setLike_count(praiseCount);
                        CommentListData.LikeEntity like = new CommentListData.LikeEntity();
                        CommentListData.LikeEntity.PropertiesEntity likerProperties = new CommentListData.LikeEntity.PropertiesEntity();
                        likerProperties.setUid(loginUid);
                        like.setProperties(likerProperties);
                        likeData.add(like);
                        // The login user's nickname and avatar go into the adapter's properties
                        // map so the new like can show a name.
                        Map<String, Properties> properties = uploadAdapter.getUserProperties();
                        Properties loginUserProperties=new Properties();
                        loginUserProperties.setNickname(((MyApp)getApplication()).getResultUser().getNickname());
                        loginUserProperties.setAvatar(((MyApp)getApplication()).getResultUser().getAvatar());
                        properties.put(loginUid,loginUserProperties);
                        uploadAdapter.setUserProperties(properties);
                        selectedData.setIs_like(true);
                    }
                } else {
                    // Each like from the login user is removed by index and lowers the count by
                    // one.
                    if (selectedData != null && selectedData.getLike() != null && selectedData.getLike().size() > 0) {
                        for (int i = 0; i < selectedData.getLike().size(); i++) {
                            if (selectedData.getLike().get(i).getProperties().getUid().equals(((MyApp) getApplication()).getResultUser().getUid())) {
                                likeData.remove(i);
                                praiseCount--;
                            }
                        }
                    }
                    selectedData.setIs_like(false);
                }

                selectedData.setLike_count(praiseCount);
                cacheStore.updateCommentCache(selectedData);
                uploadAdapter.notifyDataSetChanged();
            }
            // piddel is a comma-separated list of deleted picture ids, where "," means none;
            // pidnow "-1" drops the whole row instead of trimming pictures. Example: "p1,p2"
            // splits into two ids, and each removes the first picture with that id.
            String piddel = data.getStringExtra("piddel");
            String pidnow = data.getStringExtra("pidnow");
            String[] piddelArray = piddel.split(",");
            if(!piddel.equals(",")){
                if(!pidnow.equals("-1")){
                    List<CommentListData.PictureEntity> pictures=selectedData.getPicture();
                    for (int i = 0; i <piddelArray.length ; i++) {
                        for (int j = 0; j <pictures.size() ; j++) {
                            if(pictures.get(j).getPicture_id().equals(piddelArray[i])){
                                pictures.remove(j);
                                break;
                            }
                        }
                    }
                    List<CommentListData> datas=uploadAdapter.getDataList();
                    int postion=-1;
                    // Matches the row by moment id ignoring case and skips local rows; with no
                    // match, postion stays -1 and nothing is replaced.
                    for (int i = 0; i <datas.size(); i++) {
                        if (!datas.get(i).isLocalData()&&datas.get(i).getMoment_id().equalsIgnoreCase(selectedData.getMoment_id())) {
                            postion=i;
                            break;
                        }
                    }
                    if (postion!=-1) {
                        datas.set(postion, selectedData);
                        cacheStore.updateCommentCache(selectedData);
                        uploadAdapter.notifyDataSetChanged();
                    }}else{
                    uploadAdapter.getDataList().remove(selectedData);
                    uploadAdapter.notifyDataSetChanged();
                }
            }
            // An empty list after these edits adds the empty-state header.
            if (uploadAdapter.getDataList().size()==0){
                showEmptyHeader();
            }
        }
    }

    /**
     * Appended to by the comment text watchers and cleared only after a comment is posted with
     * code 200.
     */
    private StringBuilder commentBuffer=new StringBuilder();
    @SuppressWarnings("deprecation")
    private void sendComment(String eventId, final String momentId, final String to_uid, final String type, final String content) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("login_uid", loginUid);
        map.put("moment_id", momentId);
        map.put("event_id", eventId);
        map.put("to_uid", to_uid);
        map.put("type", type);
        map.put("content", content);
        LogUtil2.log("ddddddd=====", eventId + "  " + momentId + "   " + to_uid);
        commentRequest.request(map, 2, new CommentRequester.TypeCallback<BaseResult<Properties>>() {
            @Override
            public void onResult(BaseResult result, int requestType) {
                // Dismisses the loading dialog shown by the send button before the request.
                LoadingDialogManager.dismiss();
                try{
                    LogUtil2.log("uploadrequest===", "" + result.getC());
                    Properties properties=(Properties)result.getResult();
                    int commentId=properties.getCid();
                    LogUtil2.log("uploadrequest===", "" + commentId);
                    if (result.getC() == 200) {
                        List<CommentListData> list = uploadAdapter.getDataList();
                        // commentPosition is set by onPraiseClick or replyToComment and must
                        // still index the same row when the response arrives.
                        CommentListData itemData = list.get(commentPosition);
                        int commentCount = itemData.getComment_count();
                        List<CommentListData.CommentEntity> commentEntities = itemData.getComment();
                        CommentListData.CommentEntity commentEntity = new CommentListData.CommentEntity();
                        CommentListData.CommentEntity.PropertiesEntity cProperties = new CommentListData.CommentEntity.PropertiesEntity();
                        commentEntity.setId(commentId);
                        cProperties.setUid(loginUid);
                        cProperties.setContent(content);
                        // A plain comment has no target user; only a reply stores to_uid.
                        if (type.equals("0")) {
                            cProperties.setTo(null);
                        } else {
                            cProperties.setTo(to_uid);
                        }


                        commentEntity.setProperties(cProperties);


                        LogUtil2.log("uploadrequest===", loginUid);


                // Three cases: if every comment is already held (count no more than held size, and
                // within COMENT_MAX_COUNT unless that is -1) the new one is appended and show-all
                // is set; an empty list just gets it; otherwise the oldest is dropped so the size
                // stays fixed. Example: count 10, held [a,b,c] becomes [b,c,new] with count 11.
                if (commentCount<=commentEntities.size()&&(MyApp.COMENT_MAX_COUNT==-1||commentCount<=MyApp.COMENT_MAX_COUNT)){
                    itemData.setIsShowAllComment(true);
                    commentEntities.add(commentEntity);
                }else if (commentEntities.size()==0){
                    commentEntities.add(commentEntity);
                }else{
                    // Copies items 1..n-1 to positions 0..n-2, then puts the new comment at n-1.
                    List<CommentListData.CommentEntity> temps=new ArrayList<CommentListData.CommentEntity>();
                    for (int i = 1; i <commentEntities.size() ; i++) {
                        temps.add(i - 1, commentEntities.get(i));
                    }
                    temps.add(commentEntities.size() - 1, commentEntity);
                    commentEntities.clear();
                    commentEntities.addAll(temps);
                }
                        itemData.setComment_count(commentCount + 1);
                        list.set(commentPosition, itemData);
                        // Puts the login user's nickname and avatar in the adapter's properties so
                        // the new comment can show its author.
                        Map<String, Properties> userProperties = uploadAdapter.getUserProperties();
                        Properties loginUserProperties = new Properties();
                        loginUserProperties.setAvatar(((MyApp) getApplication()).getResultUser().getPartAvatar());
                        loginUserProperties.setNickname(((MyApp) getApplication()).getResultUser().getNickname());
                        userProperties.put(loginUid, loginUserProperties);
                        uploadAdapter.notifyDataSetChanged();
                        cacheStore.updateCommentCache(itemData);
                        commentBuffer.delete(0,commentBuffer.length());
                        inputLayout.clearText();

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Sends a like ("0", request 4) or unlike ("1", request 5) with the session key. On code 200
     * it patches the row at commentPosition and the last tapped praiseLayout, then caches the row.
     * A null result only dismisses the dialog.
     */
    private void toggleLike(String eventId, final String momentId, final String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("session_key", ((MyApp) getApplication()).getResultUser().getSession_key());
        map.put("login_uid", loginUid);
        map.put("moment_id", momentId);
        map.put("event_id", eventId);
        commentRequest.request(map, (type.equals("0") ? 4 : 5), new CommentRequester.TypeCallback<BaseResult<String>>() {
            @Override
            public void onResult(BaseResult result, int requestType) {
                LoadingDialogManager.dismiss();
                if (result != null) {
                    LogUtil2.log("uploadrequest===", "" + result.getC());
                    if (result.getC() == 200) {
                        List<CommentListData> list = uploadAdapter.getDataList();
                        CommentListData itemData = list.get(commentPosition);
                        List<CommentListData.LikeEntity> likeEntities = itemData.getLike();
                        int praiseCount = itemData.getLike_count();
                        // "0" comes from PraiseLayout type 1 and "1" from type 3, as mapped in
                        // onPraiseClick.
                        if (type.equals("0")) {
                            praiseCount++;
                            itemData.setIs_like(true);
                            CommentListData.LikeEntity likeEntity = new CommentListData.LikeEntity();
                            CommentListData.LikeEntity.PropertiesEntity propertiesEntity = new CommentListData.LikeEntity.PropertiesEntity();
                            propertiesEntity.setUid(loginUid);
                            likeEntity.setProperties(propertiesEntity);
                            likeEntities.add(likeEntity);
                            // The one-entry map with the login user's details is merged into
                            // pageData's properties when they exist; otherwise it becomes the
                            // adapter's whole properties map.
                            Map<String, Properties> properties = new HashMap<String, Properties>();
                            Properties loginUserProperties = new Properties();
                            loginUserProperties.setNickname(((MyApp) getApplication()).getResultUser().getNickname());
                            loginUserProperties.setAvatar(((MyApp) getApplication()).getResultUser().getAvatar());
                            properties.put(loginUid, loginUserProperties);
                            if(pageData.getProperties()!=null){
                                pageData.getProperties().putAll(properties);
                                uploadAdapter.setUserProperties(pageData.getProperties());
                            }else{
                                uploadAdapter.setUserProperties(properties);
                            }
                            itemData.setIs_like(true);
                            praiseLayout.setPraised(true);
                        } else {
                            itemData.setIs_like(false);
                            // Walks praiseList's likes and, for each entry with the login user's
                            // uid, removes the same index from the row's likes and lowers the
                            // count by one.
                            for (int i = 0; i < praiseList.getLikes().size(); i++) {
                                if (praiseList.getLikes().get(i).getProperties().getUid().equals(((MyApp) getApplication()).getResultUser().getUid())) {
                                    likeEntities.remove(i);
                                    praiseCount--;
                                }
                            }
                            praiseLayout.setPraised(false);

                        }
                        // The final count is written back, the row is set again at
                        // commentPosition, and the cache is updated after the list refresh.
                        itemData.setLike_count(praiseCount);
                        uploadAdapter.getDataList().set(commentPosition, itemData);
                        uploadAdapter.notifyDataSetChanged();
                        cacheStore.updateCommentCache(itemData);
                    }
                }
            }
        });
    }

    @Override
    public void onMiddleClick() {
        scrollToTopOnDoubleTap();
    }

    @Override
    protected void onClickEvent(View v) {
        if(!closeInputIfShowing()) {
            switch (v.getId()) {
                case R.id.item_btn_more:
                    loadMoreMoments();
                    break;
                case R.id.upload_item_name:
                case R.id.upload_item_name_img:
                    showMemberInfo((String)v.getTag());
                    break;
                case R.id.upload_item_photo_news:
                case R.id.upload_item_photo_img_news:
                    showMemberInfo((String)v.getTag());
                    break;
                case R.id.upload_item_specific_img_news:
                case R.id.upload_item_specific_news:
                    openSceneList(v);
                    break;
                case R.id.upload_item_del_news:
                case R.id.upload_item_time1_del_news:
                    // From how it is used, the tag array holds event id at [0], moment id at [1],
                    // the row index for unlockEvent at [2] and the status at [3]. Status "2"
                    // offers unlocking, "0" offers delete, and any other status does nothing.
                    final String[] data = ((Bundle) v.getTag()).getStringArray("data");
                    if (data[3].equals("2")){
                        CusDialogView.showDialog(this, "", "该故事已被您锁定，解锁后可以执行此操作，是否解锁？", "取消", "确定", new CusDialogView.DialogCallback() {
                            @Override
                            public void initDialog(CusDialogView dialogView) {
                            }

                            @Override
                            public void addDialogListener(View view) {
                                // The unlock call is wired to the dialog's dismiss listener
                                // through CusDialogView.setDismissListener, not to a button
                                // callback.
                                CusDialogView.setDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        unlockEvent(data[0], data[2]);
                                    }
                                });
                            }
                        }, null);
                    }else if (data[3].equals("0")){
                        CusDialogView.showDialog(this, "", "确认删除图片吗？", "取消", "删除", new CusDialogView.DialogCallback() {
                                    @Override
                                    public void initDialog(CusDialogView dialogView) {

                                    }

                                    @Override
                                    public void addDialogListener(View view) {
                                        CusDialogView.setDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                deleteDynamic(v);
                                            }
                                        });


                                    }
                                },null);
                    }

                    break;
                case R.id.sub_img_img_news:
                    // The sub image's tag is the row data; the slider opens at picture 0.
                    selectedData= (CommentListData) ((ImageView)v).getTag();
                    openPhotoSlider(0);
                    break;

                case R.id.news_item_showmore_news:
                case R.id.news_item_showmore_img_news:
                    // Text width is the screen width minus 75 dp in pixels. Example: 1080 px at
                    // 480 dpi gives 1080 - 480*75/160 = 1080 - 225 = 855 px.
                    int width = ScreenUtils.getScreenWidth((Activity) context) - ScreenUtils.getDensityDpi((Activity) context) * 75 / 160;
                    SceneListTextView textView= (SceneListTextView) v.getTag();
                    String text = textView.getText().toString();
                    LogUtil2.log("ssss===",text);
                    // Expanded height multiplies the two measured values; collapsed height is
                    // three times param[1]; both add UploadAdapter.PADDING_PX. Example: {6, 40}
                    // gives 240 plus padding expanded and 120 plus padding collapsed.
                    int [] param= EmojiTextMeasure.measureTextLayout(text, 12, width);
                    ViewGroup.LayoutParams layoutParams= textView.getLayoutParams();
                    // isExpanded is taken from the tapped row's button text, so each row keeps its own state.
                    isExpanded="收起".equals(((TextView)v).getText().toString());
                    if (!isExpanded){

                        layoutParams.width=width;
                        layoutParams.height=param[0]*param[1]+ UploadAdapter.PADDING_PX;
                        textView.setLayoutParams(layoutParams);
                        ((TextView)v).setText("收起");
                        isExpanded=true;
                    }else if (isExpanded){
                        layoutParams.width=width;
                        layoutParams.height=param[1]*3+UploadAdapter.PADDING_PX;
                        textView.setLayoutParams(layoutParams);
                        ((TextView)v).setText("更多");
                        isExpanded=false;
                    }
                    break;
                case R.id.news_check_morecontent:
                case R.id.news_img_check_morecontent:
                    // needsRefresh makes onResumeSafe re-apply cached rows after the comment
                    // screen returns; the three bundle values are copied to the intent.
                    needsRefresh=true;
                    Intent intent=new Intent(NewsdActivity.this, CommentActivity.class);
                   Bundle data2= (Bundle) v.getTag();
                    int commentId=data2.getInt("id");
                    String mId=data2.getString("CommentActivity_MOMENT_ID");
                    String eventId=data2.getString("CommentActivity_EVENT_ID");
                    intent.putExtra("id",commentId);
                    intent.putExtra("CommentActivity_MOMENT_ID",mId);
                    intent.putExtra("CommentActivity_EVENT_ID",eventId);
                    startActivity(intent);
                    break;
                case R.id.news_message:
                    // Opening the message list also hides the message entry that was tapped.
                    startActivity(new Intent(this, DynamicMessagesListAct.class));
                    v.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Posts the unlock for one event. On code 200 the row at index (parsed as an int) gets status
     * "0" and the list refreshes; failures are only logged.
     */
    private void unlockEvent(String eventId, final String index){
        Map<String,String> params=new HashMap<>();
        params.put("login_uid",((MyApp)getApplication()).getResultUser().getUid());
        params.put("event_id",eventId);
        OkHttpClientManager.postAsyn(this, ApiUrls.getUnlockEventUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<SceneListBean>>() {
            @Override
            public void onResponse(BaseResult<SceneListBean> response) {
                handleResult(response);
            }

            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void onError(Request request, Exception e) {
                LogUtil2.log("NewsdActivity===", "解锁失败");
            }
            public void handleResult(BaseResult<SceneListBean> result) {
                if (result.getC()==200){
                    int i=Integer.valueOf(index);
                    (uploadAdapter.getDataList().get(i)).setStatus("0");
                    uploadAdapter.notifyDataSetChanged();

                }

            }
        });
    }
    /**
     * Builds the extras for PhotoSlidePagerActivity from selectedData: one Moment with counts and
     * like state, one ScenePictrue and one Member per picture, the chosen picture id and the lock
     * flag. It starts with request code 102, which onActivityResultSafe handles. index must be a
     * valid picture index.
     */
    private void openPhotoSlider(int index){
        needsRefresh=true;
        isSceneOpened=true;
        String momentId=selectedData.getMoment_id();
        String eventId=selectedData.getEvent_id();
        String checkedPpitureId= selectedData.getPicture().get(index).getPicture_id();
        String name=selectedData.getName();
        String status=selectedData.getStatus();
        // The nickname comes from the adapter's properties keyed by event_uid, so that entry must
        // exist; it is passed as each Member's event_uid.
        Properties properties = uploadAdapter.getUserProperties().get(selectedData.getEvent_uid());
        String nickname=properties.getNickname();
        boolean is_lock;
        // Only status "2" counts as locked; "0" and every other value are unlocked.
        switch (status){
            case "2":
                is_lock=true;
                break;
            case "0":
                is_lock=false;
                break;
            default:
                is_lock=false;
        }
        Moment moment = new Moment();
        moment.setMi(momentId);
        moment.setCc(String.valueOf(selectedData.getComment_count()));
        moment.setPc(String.valueOf(selectedData.getLike_count()));
        moment.setPs(selectedData.isIs_like()?1:0);
        // momentList is cleared so it holds exactly one Moment; the returned copy's first element
        // is read in onActivityResultSafe.
        momentList.clear();
        momentList.add(moment);
        LogUtil2.log("islike===","是否点赞:"+(selectedData.isIs_like()?1:0)+"数组大小:"+momentList.size()+"赞的数量:"+ momentList.get(0).getPc());
        String eventUid=selectedData.getEvent_uid();
        List<ScenePictrue> ol_photo = new ArrayList<ScenePictrue>();
        int photosSize = selectedData.getPicture().size();
        for (int i = 0; i < photosSize; i++) {
            CommentListData.PictureEntity picture=selectedData.getPicture().get(i);
            ScenePictrue scenePictrue = new ScenePictrue();
            scenePictrue.setP(picture.getUrl());
            scenePictrue.setPi(picture.getPicture_id());
            scenePictrue.setEvent_id(selectedData.getEvent_id());
            scenePictrue.setU(selectedData.getUid());
            // Shoot time is set only when non-empty; otherwise the picture has no time.
            if(StringUtil.isNotEmpty(picture.getShoot_time())){
                scenePictrue.setT(String.valueOf(picture.getShoot_time()));
            }
            scenePictrue.setMi(momentId);
            ol_photo.add(scenePictrue);
        }
        List<Member> members_data = new ArrayList<Member>();
        // one shared Member instance is added once per picture
        Member member = new Member();
        for (int j = 0; j < photosSize; j++) {
                member.setA(selectedData.getAvatar());
                member.setN(selectedData.getNickname());
                member.setU(selectedData.getUid());
                member.setEvent_uid(nickname);
                members_data.add(member);
        }
        Intent intent = new Intent(NewsdActivity.this, PhotoSlidePagerActivity.class);
        intent.putExtra("status_type", 0);
        intent.putExtra("ol_photo_list", (Serializable) ol_photo);
        intent.putExtra(PhotoSlidePagerActivity.EXTRA_TYPE_FROM, PhotoSlidePagerActivity.FROM_EVENT);
        intent.putExtra("members_data",(Serializable)members_data);
        intent.putExtra("moments_data",(Serializable)momentList);
        intent.putExtra("key_edit_id_checked", checkedPpitureId);
        intent.putExtra("key_edit_id_event", eventId);
        intent.putExtra("UPLOAD_NAME",name);
        intent.putExtra("key_edit_id_create", eventUid);
        intent.putExtra("key_edit_is_lock", is_lock);
        intent.putExtra("isfromdynamicornews","news");
        startActivityForResult(intent, 102);
    }

    /**
     * Returns true only when the comment input frame was showing and has just been removed and its
     * keyboard hidden; callers treat true as a consumed tap.
     */
    private boolean closeInputIfShowing(){
        boolean isShowingInput=false;
        if(inputLayout.isShowFrame()){
            isShowingInput=true;
            inputLayout.removeInput();
            close_input(inputLayout.getInputeHuradle().getEditText());
        }
        return isShowingInput;
    }


    /**
     * Shows the loading dialog, which toggleLike's callback dismisses; ids come from the eid and
     * mid keys of the praise layout's tag.
     */
    private void submitPraiseAction(String type){
        LoadingDialogManager.show("", this);
        Bundle data= (Bundle) praiseLayout.getTag();
        String eventId=data.getString("eid");
        String momentId=data.getString("mid");
        toggleLike(eventId,momentId,type);
    }
    private boolean isSelected=false;

    /**
     * Posts the delete for the moment in the tag's array; the Bundle's "pst" parcelable is the row
     * later removed from the adapter. With no login uid it only shows a toast.
     */
    private void deleteDynamic(View view){
        Bundle bundle= (Bundle) view.getTag();
        final String[] data=bundle.getStringArray("data");
        final CommentListData selectedMoment= (CommentListData) bundle.getParcelable("pst");
        if (loginUid!=null){
            Map<String, String> params = new HashMap<String, String>();
            params.put("device_id", ApiUrls.getImei());
            params.put("platform", "1");
            params.put("login_uid", loginUid);
            params.put("event_id", data[0]);
            params.put("moment_id", data[1]);
            params.put("version", "2");
            params.put("version_api", "100");
            params.put("session_key", ((MyApp) getApplication()).getResultUser().getSession_key());
            params.put("time", String.valueOf(System.currentTimeMillis()));
            params.put("distributor", ApiUrls.getChannel());
            isDeleteSuccess=false;
            OkHttpClientManager.postAsyn(this, deleteUrl, params, new OkHttpClientManager.ResultCallback<BaseResult>() {
                @Override
                public void onResponse(BaseResult response) {
                    handleResult(response);
                }

                @Override
                public void onBefore(Request request) {
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    List<CommentListData> list=uploadAdapter.getDataList();
                    // isDeleteSuccess is set in handleResult from onResponse, so the list is
                    // changed here only if the response arrived before onAfter. The flag is a
                    // field and is reset to false before each delete request.
                    if(isDeleteSuccess) {
                        momentIds.remove(selectedMoment.getMoment_id());
                        list.remove(selectedMoment);
                        // A deleted moment is marked in the cache with del_status 1 and empty
                        // JSON, updating an existing record or saving a new one holding only the
                        // moment id. onResumeSafe then drops the row after a later return.
                        DynamicCacheBean cache=cacheStore.findByMomentId(data[1]);
                        MyApp.Instance().acMain.scrollToDynamic();
                        if (cache!=null){
                            cache.setDynamic("");
                            cache.setDel_status(1);
                            cacheStore.updateDynamic(cache);
                        }else{
                            DynamicCacheBean dynamicCacheBean=new DynamicCacheBean();
                            dynamicCacheBean.setDel_status(1);
                            dynamicCacheBean.setMomentid(data[1]);
                            cacheStore.saveDynamic(dynamicCacheBean);
                        }
                        uploadAdapter.notifyDataSetChanged();
                        // Removing the last row adds the empty-state header.
                        if (uploadAdapter.getDataList().size()==0){
                            showEmptyHeader();
                        }
                    }
                }

                @Override
                public void onError(Request request, Exception e) {
                    LogUtil2.log("request===", "删除失败");
                }

                public void handleResult(BaseResult result) {
                    int code = result.getC();
                    LogUtil2.log("request===", "" + code);
                    if (code == 200) {
                        isDeleteSuccess=true;
                    }else{
                        isDeleteSuccess=false;
                    }

                }
            });
        }else{
            Toast.makeText(this,"用户id为空，请重试...",Toast.LENGTH_LONG).show();
        }
    }


/**
 * Appends the next page using cursor. Empty or null pages show the no-more footer; otherwise the
 * cursor advances, properties merge into pageData, rows are filtered, ids recorded and rows
 * appended. Non-200 codes and errors finish the load-more state.
 */
private void loadMoreMoments() {
    if (loginUid!=null){
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", ApiUrls.getImei());
        params.put("platform", "1");
        params.put("login_uid", loginUid);
        params.put("version", "1");
        params.put("version_api", "100");
        params.put("session_key", ((MyApp) getApplication()).getResultUser().getSession_key());
        // The time value is the current milliseconds with "000" appended as text.
        params.put("time", System.currentTimeMillis() + "000");
        params.put("distributor", "app_store");
        if(cursor == null){
            cursor = "";
        }
        params.put("cursor", cursor);
        OkHttpClientManager.postAsyn(this, listUrl, params, new OkHttpClientManager.ResultCallback<BaseResult<NewListPic>>() {
            @Override
            public void onResponse(BaseResult<NewListPic> response) {
                handleResult(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                refreshListView.finishLoadMore(true);
            }

            public void handleResult(BaseResult<NewListPic> result) {
                int code = result.getC();
                if (code == 200) {
                    isLoadingMore=false;
                    List<CommentListData> data = result.getResult().getList();
                    if (data==null){
                        refreshListView.showNoMoreFooter();
                        LogUtil2.log("nomore===","null");
                    }else if (data.size()==0){
                        refreshListView.showNoMoreFooter();
                        LogUtil2.log("nomore===","size=0");
                    }else {
                        cursor = result.getResult().getCursor();
                        // Properties merge only when pageData exists; a missing map is replaced by
                        // a new one before merging.
                        if (pageData != null) {
                            Map<String, Properties> properties = pageData.getProperties();
                            if (properties==null){
                                properties =new HashMap<>();
                            }
                            if(result.getResult().getProperties()!=null){
                                properties.putAll(result.getResult().getProperties());
                            }
                            pageData.setProperties(properties);
                        }
                         data = result.getResult().getList();

                        Iterator<CommentListData> iterator=data.iterator();
                    while (iterator.hasNext()){
                        CommentListData comment=iterator.next();
                        // Load-more keeps only moment_type 0, while the full reload also keeps
                        // type 3.
                        if (comment.getMoment_type()!=0){
                            iterator.remove();
                        }
                    }
                    for (int i = 0; i <data.size() ; i++) {
                            String momentId=data.get(i).getMoment_id();
                            momentIds.add(momentId);
                        }
                        uploadAdapter.addData(data);// 添加数据
                        uploadAdapter.setUserProperties(pageData.getProperties());
                        uploadAdapter.notifyDataSetChanged();
                        refreshListView.finishLoadMore(true);
                    }
                }else{
                    refreshListView.finishLoadMore(true);
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }else{
        Toast.makeText(this,"用户id为空，请重试...",Toast.LENGTH_LONG).show();
    }
}
    /**
     * Caches the tapped row before opening the scene list with the same Bundle, so edits made
     * there can be read back by onResumeSafe. A missing position (-1) skips the caching but still
     * opens the screen.
     */
    private void openSceneList(View v){
        needsRefresh=true;
        Bundle data = (Bundle) v.getTag();
        int position=data.getInt("position",-1);
        if (position!=-1){
            CommentListData bean= uploadAdapter.getDataList().get(position);
            cacheStore.saveCommentCache(bean);
        }
        Intent intent = new Intent(this, SceneListActivity.class);
        intent.putExtras(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fragment_popu_in, R.anim.fragment_popu_out);

    }

    @Override
    public void onRefresh() {
        loadMomentList();
    }

    /**
     * Reloads the first page with an empty cursor. setIsHide(true) is undone in handleResult, or
     * by onPause if the response never came. Without network or a login uid it only shows a toast.
     */
    private void loadMomentList() {
        refreshListView.setIsHide(true);
        if (ImageUtils.isNetworkAvailable(this)) {
            if (loginUid!=null){
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", ApiUrls.getImei());
                params.put("platform", "1");
                params.put("login_uid", loginUid);
                params.put("cursor","");
                OkHttpClientManager.postAsyn(this, listUrl, params, new OkHttpClientManager.ResultCallback<BaseResult<NewListPic>>() {
                    @Override
                    public void onResponse(BaseResult<NewListPic> response) {
                        handleResult(response);

                    }

                    @Override
                    public void onBefore(Request request) {
                        // The loading dialog is shown only for the first load; later reloads use
                        // the pull header instead.
                        if (!isDataLoaded) {
                            LoadingDialogManager.show("", NewsdActivity.this);
                        }
                    }

                    @Override
                    public void onAfter() {
                        LogUtil2.log("adptersize===",""+uploadAdapter.getDataList().size());
                        if (isDataLoaded) {
                            // Example: 9 rows is under PAGE_SIZE 14, so setIsSet(true); 20 rows
                            // gives false.
                            if (uploadAdapter.getDataList().size() < PAGE_SIZE) {
                                refreshListView.setIsSet(true);
                            } else {
                                refreshListView.setIsSet(false);
                            }
                            refreshListView.finishLoadMore(true);
                        } else {
                            LoadingDialogManager.dismiss();
                            isDataLoaded = true;
                        }

                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed load also counts as the first load being done, so the dialog is
                        // not shown again.
                        if (isDataLoaded) {

                            refreshListView.finishLoadMore(true);
                        } else {
                            LoadingDialogManager.dismiss();
                            isDataLoaded = true;
                        }
                        Toast.makeText(NewsdActivity.this, "网络异常，请重试...", Toast.LENGTH_LONG).show();
                    }

                    public void handleResult(BaseResult<NewListPic> result) {
                        LogUtil2.log("response==", result.toString());
                        refreshListView.setIsHide(false);
                        int code = result.getC();
                        if (code == 200) {
                            pageData = result.getResult();
                            List<CommentListData> data = pageData.getList();
                            // Keeps moment types 0 and 3 and drops every other type before the
                            // rows reach the adapter.
                            if (data!=null&&data.size()>0){
                                Iterator<CommentListData> iterator=data.iterator();
                                while (iterator.hasNext()){
                                    CommentListData comment=iterator.next();
                                    if (comment.getMoment_type()!=0&&comment.getMoment_type()!=3){
                                        iterator.remove();
                                    }
                                }
                            }
                            // The adapter is cleared before the empty checks, so an empty response
                            // leaves an empty list with the empty-state header.
                            uploadAdapter.clearData();
                            // A header count of 1 means the list's own header only; 2 means the
                            // empty-state header is also attached.
                            if (data == null&&refreshListView.getHeaderViewsCount()==1) {
                                if (!isHeaderShown)
                                    showEmptyHeader();
                            } else if (data!=null&&data.size()==0&&refreshListView.getHeaderViewsCount()==1){
                                if (!isHeaderShown)
                                    showEmptyHeader();
                            }
                            else if (data != null && data.size() > 0) {
                                    // Data arrived, so the empty-state header is removed if
                                    // attached.
                                    if (refreshListView.getHeaderViewsCount()==2){
                                        refreshListView.removeHeaderView(noDynamicHeader);
                                        isHeaderShown=false;
                                    }
                                    Map<String, Properties> properties = pageData.getProperties();
                                    if (properties != null) {
                                        uploadAdapter.setUserProperties(properties);
                                    }

                                    refreshListView.showLoadingFooter();

                                    Gson gson = new Gson();
                                    // momentIds is rebuilt from this page so it matches the new
                                    // adapter contents.
                                    momentIds.clear();
                                    for (int i = 0; i < data.size(); i++) {
                                        String momentId=data.get(i).getMoment_id();
                                        momentIds.add(momentId);
                                    }


                                        uploadAdapter.addData(data);// 添加数据
                                    uploadAdapter.notifyDataSetChanged();
                                    String cursorVal = pageData.getCursor();

                                    // A null cursor in the response keeps the previous value.
                                    if (cursorVal != null) {
                                        cursor = cursorVal;
                                    }
                                    LogUtil2.log("count===", "" + refreshListView.getCount());
                                }
                        }else{
                            // Any non-200 code also shows the empty-state header unless it is
                            // already attached.
                            if (!isHeaderShown)
                                showEmptyHeader();
                        }
                    }
                });
            }else{
                Toast.makeText(this,"用户id为空，请重试...",Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "网络连接不给力...", Toast.LENGTH_LONG).show();

        }
    }
    private LinearLayout noDynamicHeader;
    /**
     * Inflates a new header on each call and sizes its first child to fill the screen below the
     * title. Example: a 1920 px screen at 480 dpi gives 1920 - 48*480/160 - 250 = 1920 - 144 - 250
     * = 1526 px. It also hides the footer.
     */
    private void showEmptyHeader(){
        LogUtil2.log("header===","header");
        noDynamicHeader= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.header_for_show_no_dyna,null);
        TextView tv_s = (TextView) noDynamicHeader.getChildAt(0);
        ViewGroup.LayoutParams layoutParams=tv_s.getLayoutParams();
        int sceneHeight= ScreenUtils.getScreenHeight(this);
        int density= ScreenUtils.getDensityDpi(this);
        LogUtil2.log("sceneHeight===",""+(sceneHeight-GRAVITY_SE_HDPI*density/160));
        layoutParams.height=sceneHeight-GRAVITY_SE_HDPI*density/160-HEADER_HEIGHT;
        refreshListView.addHeaderView(noDynamicHeader);
        isHeaderShown=true;
        refreshListView.hideFooter();

    }

    @Override
    public void onLoadMore() {
        LogUtil2.log("listsize==",""+uploadAdapter.getDataList().size());
        if (uploadAdapter.getDataList().size()>0)
            loadMoreMoments();
        else{
  refreshListView.finishLoadMore(true);
        }
    }





    @Override
    protected void onResumeSafe() {
        super.onResumeSafe();
        LogUtil2.log("callback====", "resume");
        com.umeng.analytics.MobclickAgent.onPageStart(TAG);

        LogUtil2.log("callback====", "resume");
        if (needsRefresh){
            List<DynamicCacheBean> datas=cacheStore.getAllDynamics();
            Gson gson=new Gson();
            List<CommentListData> scene_Datas=uploadAdapter.getDataList();
            if (scene_Datas!=null){
                if (datas!=null&&datas.size()>0){
                    for (int i = 0; i <datas.size() ; i++) {
                        DynamicCacheBean item=datas.get(i);
                        String momentId=item.getMomentid();
                        int status=item.getDel_status();
                        for (int j = 0; j <scene_Datas.size() ; j++) {
                            if (scene_Datas.get(j).getMoment_id().equals(momentId)){
                                if (status==1){
                                    scene_Datas.remove(j);
                                    j--;
                                }else{
                                    if (!TextUtils.isEmpty(item.getDynamic())){
                                        CommentListData temp=gson.fromJson(item.getDynamic(),CommentListData.class);
                                        if(pageData!=null&&pageData.getProperties()!=null){
                                            Properties props=pageData.getProperties().get(temp.getUid());
                                            if (props!=null){
                                                temp.setAvatar(props.getAvatar());
                                                temp.setNickname(props.getNickname());
                                            }

                                        }else{
                                            temp.setAvatar(((MyApp)getApplication()).getResultUser().getAvatar());
                                            temp.setNickname(((MyApp)getApplication()).getResultUser().getNickname());
                                        }
                                        scene_Datas.set(j,temp);
                                    }

                                }
                                break;

                            }
                        }
                    }
                }
                // Reads pageData's properties, so a first load must have succeeded before
                // needsRefresh is acted on.
                uploadAdapter.setUserProperties(pageData.getProperties());
                uploadAdapter.notifyDataSetChanged();
                needsRefresh=false;
            }

        }
    }

    @Override
    protected void initContentViews() {

    }

    @Override
    protected void initListeners() {

        setMiddleBackgroundColor(Color.parseColor("#eaeaea"));
        commentRequest=new CommentRequester();
        if (ImageUtils.isNetworkAvailable(this)) {
            if (!isDataLoaded) {
                    LoadingDialogManager.show("", this);

            }
            loadMomentList();

        } else {
            Toast.makeText(this, "网络连接不给力...", Toast.LENGTH_LONG).show();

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
        if (((MyApp) getApplication()).acUpload != null) {
            ((MyApp) getApplication()).acUpload = null;
        }
        if (uploadReceiver!=null){
            unregisterReceiver(uploadReceiver);
        }
        if (uploadAdapter!=null){
            uploadAdapter.unbindViews();
        }

    }

/**
 * Built on first use by showMemberInfo and reused; its child views are refilled on each show.
 */
private PopupWindow memberPopup=null;
    private TextView memberName;
    private TextView memberId;
    /**
     * Shows a full-screen popup at the top of the window. The login user is filled from local
     * data; any other uid triggers loadMemberInfo. Gender "1" shows 男 and any other value 女, and
     * the id is shown with the "us." prefix.
     */
    @SuppressLint("InflateParams") public void showMemberInfo(String uid) {
        if(memberPopup==null) {

            View contentView = LayoutInflater.from(this).inflate(R.layout.activity_scene_list_member_info, null);
            // Tapping the outer view dismisses the popup, while the noclick child has an empty
            // listener that stops taps on the card from reaching it.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    memberPopup.dismiss();
                }
            });
            memberPopup = new PopupWindow(contentView, MyApp.s_w, MyApp.s_h);
            memberAvatar = (ImageView) contentView.findViewById(R.id.membearheader);
            memberName = (TextView) contentView.findViewById(R.id.membearname);
            memberId = (TextView) contentView.findViewById(R.id.membearid);
            memberText = (TextView) contentView.findViewById(R.id.membeartext);
            contentView.findViewById(R.id.noclick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        memberPopup.showAtLocation(refreshListView.getRootView(), Gravity.TOP, 0, 0);
        if(uid.equals(((MyApp)getApplication()).getResultUser().getUid())) {
            Glide.with(this).load(CutImagePath.get400ImagePath(((MyApp)getApplication()).getResultUser().getAvatar())).placeholder(R.mipmap.defalt_header).into(memberAvatar);
            String genderStr = (((MyApp)getApplication()).getResultUser().getGender().equals("1")) ? "男" : "女";
            memberName.setText(EmojiSpanner.addEmojiSpansWithSize(this, new SpannableString(((MyApp)getApplication()).getResultUser().getNickname() + "，" + genderStr), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
            memberId.setText("us." + ((MyApp)getApplication()).getResultUser().getUid());
            memberText.setText("");
        } else {
            loadMemberInfo(uid);
        }
        // On dismiss the avatar goes back to the default image, so the next show starts from the
        // placeholder.
        memberPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                memberAvatar.setImageResource(R.mipmap.defalt_header);
            }
        });
    }

    /**
     * Fetches another user's profile for the open popup; a request error dismisses it. The bio
     * line stays blank unless the profile's event has non-empty content.
     */
    public void loadMemberInfo(String uid){
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_uid", ((MyApp)getApplication()).getResultUser().getUid());
        params.put("uid",uid);
        params.put("device_id", ApiUrls.getImei());
        params.put("platform", "1");
        OkHttpClientManager.postAsyn(this, ApiUrls.getProfileUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<GetUserProfileResult>>() {
            @Override
            public void onResponse(BaseResult<GetUserProfileResult> response) {
                handleResult(response);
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
                memberPopup.dismiss();
            }
            public void handleResult(BaseResult<GetUserProfileResult> result) {
                String avatar = result.getResult().getUser().getAvatar();
                Glide.with(NewsdActivity.this).load(CutImagePath.get400ImagePath(avatar)).placeholder(R.mipmap.defalt_header).into(memberAvatar);
                String memberGender = (result.getResult().getUser().getGender().equals("1")) ? "男" : "女";
                memberName.setText(EmojiSpanner.addEmojiSpansWithSize(NewsdActivity.this, new SpannableString(result.getResult().getUser().getNickname() + "，" + memberGender), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
                memberId.setText("us." + result.getResult().getUser().getUid());
                memberText.setText("");
                if(result.getResult().getEvent()!=null ) {
                    if (!TextUtils.isEmpty(result.getResult().getEvent().getContent())) {
                        memberText.setText(EmojiSpanner.addEmojiSpansWithSize(NewsdActivity.this, new SpannableString(result.getResult().getEvent().getContent()), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
                    }
                }
            }
        });
    }

    /**
     * Returns true only when a showing popup was dismissed by this call.
     */
    public boolean dismissMemberPopup() {
        if(memberPopup!=null && memberPopup.isShowing()) {
            memberPopup.dismiss();
            return true;
        }
        return false;
    }


private ImageView memberAvatar;
    private TextView memberText;
    @Override
    protected void onPause() {
        super.onPause();
        LogUtil2.log("ishide==",""+refreshListView.isHidden());
        if (refreshListView.isHidden()){
            refreshListView.resetPullState();
            refreshListView.setIsHide(false);
        }
        // On pause, each stored DynamicCacheBean gets the current JSON of the adapter row with the same
        // moment id, keeping its own id. Rows with a null or "-1" moment id are skipped.
        if (dbHelper!=null){
            List list=dbHelper.search(DynamicCacheBean.class);
            if (uploadAdapter!=null){
                List<CommentListData> temp=uploadAdapter.getDataList();
                if (temp!=null){
                    for (int i = 0; i <list.size() ; i++) {
                        DynamicCacheBean dynamicBean=(DynamicCacheBean) list.get(i);
                        int id=dynamicBean.getId();
                        String cachedMomentId=dynamicBean.getMomentid();
                        for (int j = 0; j <temp.size() ; j++) {
                            CommentListData commentListData=temp.get(j);
                       String rowMomentId = commentListData.getMoment_id();
                            if (rowMomentId!=null&& !rowMomentId.equals("-1")){
                                if (rowMomentId.equals(cachedMomentId)){
                                    Gson gson = new Gson();
                                    String dynamic=gson.toJson(temp.get(j));
                                    dynamicBean.setDynamic(dynamic);
                                    dynamicBean.setId(id);
                                    dbHelper.update(dynamicBean);
                                    break;
                                }
                            }

                        }

                    }
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        if(memberPopup!=null && memberPopup.isShowing()) {
            memberPopup.dismiss();
        } else {
            NewsdActivity.this.finish();
        }
        saveUploadData(pageData);
    }
    /**
     * Starts a new instance of this activity.
     */
    public void btn_goto_news(View view) {
        startActivity(new Intent(this, NewsdActivity.class));
    }

    @Override
    public int getTitleStyle() {
        this.titleManager.changeTitleInfo(2
                , "", "我的相册", R.mipmap.main_top_right_back_news, "");
        return 1;
    }
    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
openActivity(DynamicMessagesListAct.class);
    }

    /**
     * 监听赞与取消赞
     * @param type
     * @param layout
     * @param data
     */
    @Override
    public void onPraiseClick(@PraiseLayout.PraiseType int type, PraiseLayout layout, Object data) {
        // Stores this row's layouts and its adapter position from the tag Bundle, so the later
        // callbacks patch this row.
        this.praiseLayout=layout;
        praiseList=layout.getPraiseContainerView();
        praiseListView= (FullHeightListview) layout.getContentListview();
        Bundle bundle= (Bundle) layout.getTag();
        final String eventId=bundle.getString("eid");
        final String momentId=bundle.getString("mid");
        final String to_uid=bundle.getString("to_uid");
        commentPosition=bundle.getInt("position");
        // TYPE_PRAISE likes, TYPE_CANCEL unlikes and TYPE_COMMENT opens the comment input. Other
        // values do nothing.
        if (type==PraiseLayout.TYPE_PRAISE){
             submitPraiseAction("0");
        }else if (type==PraiseLayout.TYPE_CANCEL){
            submitPraiseAction("1");
        }else if (type==PraiseLayout.TYPE_COMMENT){
            commentType="0";
            inputLayout.setFoucs(true);
            inputLayout.createInput();
            inputLayout.setisFromDynamic(true);
            inputLayout.showKeyboardDelayed();
            final  InputeHuradle huradle=inputLayout.getInputeHuradle();
            commentEditText=huradle.getEditText();
            commentEditText.setHint("评论:");
            // The send button's listener is replaced on each open, with the ids of the row just
            // tapped; empty text sends nothing, but the input still closes.
            huradle.getButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content=commentEditText.getText().toString();
                    // commentBuffer gets a copy of the whole field on every text change, so only
                    // its length matters: it is non-empty once anything was typed since the last
                    // successful send. The send check and the posted text both read the field.
                    if(content.length()>0){
                        LoadingDialogManager.show("", NewsdActivity.this);
                        sendComment(eventId,momentId,to_uid,"0",content);
                    }
                    inputLayout.removeInput();
                    close_input(huradle.getEditText());
                }
            });
            // Adds a watcher that feeds commentBuffer on each text change.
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

    }
    /**
     * Hides the keyboard using the window token of the currently focused view, then makes the
     * given view unfocusable.
     */
    public void close_input(View v) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        v.setFocusable(false);
    }

    /**
     * 监听删除评论
     * @param data
     */
    @Override
    public void onDelete(CommentListData.CommentEntity data) {
        // A comment with no target is deleted as type "0" with its author as to_uid; a reply uses
        // type "1" with its target. Example: a reply from A to B sends type 1 and to_uid B. On
        // code 200 the row at item loses the comment at position and one from its count.
        String commentId=String.valueOf(data.getId());
        String uid=data.getProperties().getUid();
        String to_uid=data.getProperties().getTo();
        String eventId=data.getEventid();
        final String momentId=data.getMomentid();
        final int item=data.getItem();
        final int position=data.getPosition();
        if (to_uid==null) {
            commentType="0";
        }else{
            commentType="1";
            uid=to_uid;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("login_uid", loginUid);
        map.put("moment_id",momentId);
        map.put("event_id", eventId);
        map.put("type",commentType);
        map.put("comment_id",commentId);
        map.put("to_uid",uid);
        commentRequest.request(map, 3, new CommentRequester.TypeCallback<BaseResult<String>>() {
            @Override
            public void onResult(BaseResult result, int requestType) {
                if (result!=null) {
                LogUtil2.log("uploadrequest===",""+result.getC());
                if (result.getC()==200){
                    List<CommentListData> list=uploadAdapter.getDataList();
                    CommentListData data=list.get(item);
                    data.setComment_count(data.getComment_count() - 1);
                    List<CommentListData.CommentEntity> commentEntities=data.getComment();
                    commentEntities.remove(position);
                    cacheStore.updateCommentCache(data);
                    uploadAdapter.notifyDataSetChanged();
                }}
            }
        });
    }

    @Override
    public void replyToComment(Object object) {
        // The adapter passes the comment as Object, so it is cast before the typed overload runs.
        CommentListData.CommentEntity data = (CommentListData.CommentEntity) object;
        replyToComment(data);

    }
    /**
     * Last set to "0" or "1" by onPraiseClick or onDelete; onDelete sends it as the type
     * parameter.
     */
    private String commentType="-1";
    /**
     * Opens the input to reply to the comment's author, whose nickname must exist in pageData's
     * properties. commentPosition becomes the comment's row, and a non-empty send posts type "1"
     * with the author's uid as to_uid; empty text dismisses the dialog.
     */
    public void replyToComment(final CommentListData.CommentEntity data){
        final String uid=data.getProperties().getUid();
        String nickname=pageData.getProperties().get(uid).getNickname();
        final String eventId=data.getEventid();
        final String momentId=data.getMomentid();
        commentPosition=data.getItem();
        inputLayout.setFoucs(true);
        inputLayout.createInput();
        inputLayout.setisFromDynamic(true);
        inputLayout.showKeyboardDelayed();
        final  InputeHuradle huradle=inputLayout.getInputeHuradle();
        commentEditText=huradle.getEditText();
        commentEditText.setHint(EmojiSpanner.addEmojiSpansWithSize(this, new SpannableString("回复 "+nickname), DimensionUtil.dpToPx(14), DimensionUtil.dpToPx(14)));
        huradle.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialogManager.show("", NewsdActivity.this);
                String content=commentEditText.getText().toString();
                if(content.length()>0){
                    LoadingDialogManager.show("", NewsdActivity.this);
                sendComment(eventId,momentId,uid,"1",content);
                }else{
                    LoadingDialogManager.dismiss();
                }
                inputLayout.removeInput();
                close_input(huradle.getEditText());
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


    /**
     * check the input state
     * @return
     */
    @Override
    public boolean intercept() {
        // True means this call closed the open comment input.
        return closeInputIfShowing();
    }
}
