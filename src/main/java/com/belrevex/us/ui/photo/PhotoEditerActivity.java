/*
 * Shows the photos handed in through the intent as a vertical list backed by PhotoEditAdapter,
 * after stamping each with its EXIF capture time and file modification time. The back and
 * left-title actions return the adapter's current list with result 1000. The right-title action
 * either opens SceneListActivity for an event with no id (empty or "0"), or broadcasts an upload
 * for an existing event and finishes. createEvent posts a new event to the server and, on success,
 * sends the same upload broadcast. The static instance is set in initParams and cleared in
 * onDestroySafe so other code can reach the live screen.
 */
package com.belrevex.us.ui.photo;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ExifInterface;
import android.os.Build;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.PhotoListSort;
import com.bumptech.glide.Glide;
import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.mydailog.AlertView;
import com.bigkoo.pickerview.Photo;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.config.HttpCode;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.base.CommonTitleBaseFragmentActivity;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.util.ServerTimeUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.us.widget.photozoomview.InternalViewInfo;
import com.belrevex.util.DateUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoEditerActivity extends CommonTitleBaseFragmentActivity {
    public static final int REQUEST_CODE_EDIT = 0x12;
    public static final int REQUEST_CODE_SCENE_LIST = 0x14;
    /**
     * Holds the running activity between initParams and onDestroySafe, and is null at other times.
     */
    public static PhotoEditerActivity instance = null;
    RecyclerView recyclerView;
    PhotoEditAdapter adapter;
    public static String EXTRA_BACK_EDIT_POSITION = "back_edit_postion";
    public static String PAGE_NAME = "PhotoEditerActivity";
    private TextView titleView;
    private boolean isPhotoEdited = false;
    public InternalViewInfo viewInfo = null;
    /**
     * 已选择图片列表
     */
    private ArrayList<Photo> selectedPhotos = null;
    private List<Photo> serverPics = null;
    private LinearLayoutManager layoutManager;
    private boolean needsRefresh;
    private boolean isLoaded;
    private View dismissView;

    /**
     * Non-null only when finishReceiver was registered, so onDestroySafe uses it to decide whether
     * to unregister.
     */
    private IntentFilter eventFilter;
    private UserEventResult eventResult;

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
        // Result 12 ends this screen with an empty selection. Result 11 carries the list after
        // edits under "data_type" plus the position to return to.
        if (resultCode == 12) {
            prepareContentView();
        } else if (resultCode == 11) {
            ArrayList<Photo> deletedPhotos = data.getParcelableArrayListExtra("data_type");
            int currentPisition = data.getIntExtra(EXTRA_BACK_EDIT_POSITION, -1);
            if (deletedPhotos != null) {
                adapter.setPhotos(deletedPhotos);
                selectedPhotos = deletedPhotos;
                adapter.notifyDataSetChanged();
            }
            if (currentPisition != -1) {
                scrollToPhoto(currentPisition);
            }
        }
    }

    /**
     * Leaves the list alone when the target row is already visible. Otherwise it treats the first
     * child's height as the row height and picks a start row that puts the target near the middle.
     */
    public void scrollToPhoto(int position) {
        int fristPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();

        if (fristPosition <= position && position <= lastPosition) {

        } else {
            //目标不在可见范围内时，滚动使其大致位于屏幕中间
            int totalHeight = layoutManager.getHeight();
            int viewHeight = layoutManager.getChildAt(0).getHeight();
            // For example, a 1000 px list with 300 px rows gives numCount 3 and modCount 100 (1000
            // % 900). For target 10, the odd branch with a nonzero remainder yields 11 - 2 = 9,
            // offset by 50 px. A 1200 px list gives numCount 4 and row 11 - 2 = 9 with no offset.
            int numCount = Math.max(1, totalHeight / viewHeight);
            int modCount = totalHeight % (viewHeight * numCount);
            int scrollPostion = 0;
            if (numCount % 2 == 0) {
                scrollPostion = (position + 1) - numCount / 2;
            } else {
                if (modCount == 0) {
                    scrollPostion = (position + 1) - (numCount - 1) / 2;
                } else {
                    scrollPostion = (position + 1) - (numCount + 1) / 2;
                }
            }
            // Clamped so that targets near the top never produce a negative adapter position.
            scrollPostion = Math.max(0, scrollPostion);
            layoutManager.scrollToPositionWithOffset(scrollPostion, modCount / 2);
        }
    }

    /**
     * Returns an empty selection under result 1000, so the caller sees every photo as removed.
     */
    public void prepareContentView() {
        //结束、返回结果
        Intent data = new Intent();
        selectedPhotos = new ArrayList<Photo>();
        data.putParcelableArrayListExtra("SELECTED_PHOTOS", selectedPhotos);
        setResult(1000, data);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDispare;
        // On a press, the soft keyboard is hidden when the focused view is an EditText and the
        // touch lands outside its bounds.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 10);
                }
            }
            isDispare = super.dispatchTouchEvent(ev);
        } else {
            // Other actions go straight to the window and then to onTouchEvent, the same steps the
            // platform's Activity uses. Any override of dispatchTouchEvent in the base classes
            // therefore only sees ACTION_DOWN.
            if (getWindow().superDispatchTouchEvent(ev)) {
                isDispare = true;
            } else {
                isDispare = onTouchEvent(ev);
            }
        }
        return isDispare;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is consumed on both key down and key up, so no view ever receives it. Only the
        // keyboard is closed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Compares the touch against the view's rectangle in window coordinates. The bounds are
     * strict, so a touch exactly on an edge counts as outside. It returns false for null and for
     * any view that is not an EditText.
     */
    public boolean isOutsideEditText(View v, MotionEvent ev) {
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int left = leftTop[0];
            int right = left + v.getWidth();
            if ((ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initContentViews() {

    }

    @Override
    protected void initParams() {
        // Published before any early finish below, so instance is set even when the screen closes
        // at once.
        instance = this;
        contentView = (ViewGroup) View.inflate(context, R.layout.activity_photo_edit_layout, null);
        dismissView = findViewById(R.id.view_dismiss);
        selectedPhotos = getIntent().getParcelableArrayListExtra("SELECTED_PHOTOS");
        serverPics = getIntent().getParcelableArrayListExtra("key_server_pics");
        eventResult = (UserEventResult) getIntent().getSerializableExtra("key_event_bean");
        if (eventResult != null) {
            // An event with no id, or id "0", is still being created. Only then does this screen
            // listen for the create-success broadcast that closes it.
            if (TextUtils.isEmpty(eventResult.getEvent_id()) || eventResult.getEvent_id().equals("0")) {//创建故事的照片编辑
                registerEventReceiver();
            }
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The null check in the loop condition lets a missing extra skip stamping and fall through
        // to the empty-list exit below.
        for (int i = 0; selectedPhotos != null && i < selectedPhotos.size(); i++) {
            ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(selectedPhotos.get(i).getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            long time = 0;
            // If ExifInterface failed to open the file, exifInterface is still null and this read
            // throws. A missing or unparsable date throws too. In all these cases the generic
            // catch leaves time at 0 and the photo's take time unchanged.
            try {
                time = DateUtil.parseColonDateTime(exifInterface
                        .getAttribute(ExifInterface.TAG_DATETIME)).getTime();
                selectedPhotos.get(i).setTakeTimei(time + "");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (time == 0) {
                System.out.println("String转10位时间戳失败");
            }
            File file = new File(selectedPhotos.get(i).getPath());
            // File.lastModified returns 0 for a missing file, so such photos get create time "0".
            long createtime = file.lastModified();
            selectedPhotos.get(i).setCreateTime(createtime + "");
        }
        try {
            // If classify throws, the stamped list from the intent is kept as it was.
            selectedPhotos = (ArrayList<Photo>) PhotoListSort.classify(selectedPhotos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exiting here skips the adapter and layout manager setup, so both stay null for the rest
        // of this instance's life.
        if (selectedPhotos == null || selectedPhotos.size() <= 0) {
            //退出
            finish();
            return;
        }
        adapter = new PhotoEditAdapter(this, selectedPhotos);
        adapter.setScenePhotos(serverPics);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Any touch on this overlay closes the adapter's tip popup and hides the overlay.
        // Returning true consumes the touch so it never reaches the views beneath.
        dismissView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.dismissTipPopup();
                dismissView.setVisibility(View.GONE);
                return true;
            }
        });
    }

    public View getDismissView() {
        return dismissView;
    }

    /**
     * Splits the photos by whether a take time is present and sorts each group on its own. Photos
     * without a take time end up first. For example, take times "300" and "100" plus a
     * create-time-only "50" give the order 50, 100, 300.
     */
    public List<Photo> sortPhotosByTime(List<Photo> bassPhotos) {
        List<Photo> takeTimePhotos = new ArrayList<Photo>();
        List<Photo> createTimePhotos = new ArrayList<Photo>();
        for (int j = 0; j < bassPhotos.size(); j++) {
            if (bassPhotos.get(j).getTakeTimei() == null) {
                createTimePhotos.add(bassPhotos.get(j));
            } else {
                takeTimePhotos.add(bassPhotos.get(j));
            }
        }
        sortByTakeTime(takeTimePhotos);
        sortByCreateTime(createTimePhotos);
        return mergePhotoLists(takeTimePhotos, createTimePhotos);
    }

    /**
     * 根据拍摄时间排序
     */
    private void sortByTakeTime(List<Photo> bassPhotos) {
        Collections.sort(bassPhotos, new Comparator<Photo>() {
            public int compare(Photo p1, Photo p2) {
                // Take times must be decimal millisecond strings. Long.parseLong throws
                // NumberFormatException on an empty or non-numeric value, and that aborts the
                // sort.
                long t1 = Long.parseLong(p1.getTakeTimei());
                long t2 = Long.parseLong(p2.getTakeTimei());
                return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
            }
        });
    }

    /**
     * 根据创建时间排序
     */
    private void sortByCreateTime(List<Photo> bassPhotos) {
        Collections.sort(bassPhotos, new Comparator<Photo>() {
            public int compare(Photo p1, Photo p2) {
                long t1 = Long.parseLong(p1.getCreateTime());
                long t2 = Long.parseLong(p2.getCreateTime());
                return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
            }
        });
    }

    /**
     * Create-time photos come before take-time photos, and the two groups are not interleaved.
     * Each photo's time axle is then copied from whichever timestamp placed it.
     */
    private List<Photo> mergePhotoLists(List<Photo> takeTimePhotos, List<Photo> createTimePhotos) {
        List<Photo> bassPhotos = new ArrayList<Photo>();
        bassPhotos.addAll(createTimePhotos);
        bassPhotos.addAll(takeTimePhotos);
        for (int i = 0; i < bassPhotos.size(); i++) {//修改time axle
            if (bassPhotos.get(i).getTakeTimei() != null) {
                bassPhotos.get(i).setTimeAxle(bassPhotos.get(i).getTakeTimei());
            } else {
                bassPhotos.get(i).setTimeAxle(bassPhotos.get(i).getCreateTime());
            }
        }
        return bassPhotos;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onClickEvent(View v) {
    }

    public void saveSelectedPhotos() {
        Intent data = new Intent();
        // The adapter's list replaces selectedPhotos, so edits made in the list are what the
        // caller receives.
        selectedPhotos = (ArrayList<Photo>) adapter.getPhotos();
        data.putParcelableArrayListExtra("SELECTED_PHOTOS", selectedPhotos);
        setResult(1000, data);
    }

    @Override
    public void onLeftClick() {
        // The result has to be set before finish, because a result set afterwards would not reach
        // the caller.
        saveSelectedPhotos();
        super.onLeftClick();
        finish();
    }

    @Override
    public void onBackPressed() {
        saveSelectedPhotos();
        super.onBackPressed();
        finish();
    }

    @Override
    public int getTitleStyle() {
        // An existing event gets a "发布" (publish) right button. A new or missing event gets "继续"
        // (continue). The same test picks the branch in onRightClick.
        if (eventResult != null && !TextUtils.isEmpty(eventResult.getEvent_id()) && !eventResult.getEvent_id().equals("0")) {
            titleManager.changeTitleInfo(2, "", "编辑图片", 1, "发布");
        } else {
            titleManager.changeTitleInfo(2, "", "编辑图片", 1, "继续");
        }
        return 1;
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            // New event: SceneListActivity receives the selection with event id "0", the server
            // time stamp and a default cover path. FLAG_ACTIVITY_CLEAR_TOP reuses an instance of
            // it already in the task.
            if (eventResult == null || !StringUtil.isNotEmpty(eventResult.getEvent_id()) || eventResult.getEvent_id().equals("0")) {
                Intent marker = new Intent(this, SceneListActivity.class);
                marker.putExtra("key_group_id", eventResult != null ? eventResult.getGid() : null);
                marker.putExtra("key_type_from", "key_type_photo_edit");
                marker.putExtra("key_from_group_detail", eventResult != null && eventResult.isGroupdetail());
                marker.putParcelableArrayListExtra("SELECTED_PHOTOS", selectedPhotos);
                marker.putExtra("datetemp", ServerTimeUtil.getServerTimeMillis());
                marker.putExtra("eventid", "0");
                marker.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                marker.putExtra("title", "");
                marker.putExtra("imagepath", "event/coverpage/default.jpg");
                startActivity(marker);
            } else {
                // Existing event: the same intent serves as the activity result (1001) and as the
                // upload broadcast, and then this screen closes.
                Intent marker = new Intent();
                marker.setAction(MainActivity.UPLOAD_ACTION);
                marker.putParcelableArrayListExtra("SELECTED_PHOTOS", selectedPhotos);
                marker.putExtra("key_event_bean", eventResult);
                setResult(1001, marker);
                sendBroadcast(marker);
                finish();
            }
        } else {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs eventResult to be non-null, since it reads the title and the create time from it. The
     * login uid and session key come from MyApp's current user.
     */
    public void createEvent() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        if (StringUtil.isNotEmpty(eventResult.getTitle())) {
            params.put("title", eventResult.getTitle());
        } else {
            params.put("title", "");
        }
        params.put("start_time", eventResult.getCreateTime() + "");
        params.put("end_time", "");
        params.put("platform", "1");
        String imie = ApiUrls.getImei();
        params.put("device_id", imie);
        params.put("session_key", MyApp.getResultUser().getSession_key());
        OkHttpClientManager.postAsyn(PhotoEditerActivity.this, ApiUrls.getCreateEventUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<UserEventResult>>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                // Button 0 retries by calling createEvent again, with no limit on the number of
                // tries. Position -1 ends the screen with result 1001 and no data.
                new AlertView("", "故事创建失败，请检查您的网络？", "取消", new String[]{"重试"}, null, PhotoEditerActivity.this,
                        AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            createEvent();
                        } else if (position == -1) {
                            setResult(1001, null);
                            finish();
                        }
                    }
                }).show();
            }

            @Override
            public void onResponse(BaseResult<UserEventResult> response) {
                // Success is code 200 with a non-null result. The new event id is stored both in
                // MyApp's scene list holder and in eventResult before the upload broadcast.
                if (response != null && response.getC() == 200) {
                    UserEventResult result = response.getResult();
                    if (result != null) {
                        String eventId = result.getEvent_id();
                        MyApp.Instance().acScenelist.setEventId(eventId);
                        eventResult.setEvent_id(eventId);
                        Intent marker = new Intent();
                        marker.setAction(MainActivity.UPLOAD_ACTION);
                        marker.putParcelableArrayListExtra("SELECTED_PHOTOS", selectedPhotos);
                        marker.putExtra("key_event_bean", eventResult);
                        setResult(1001, marker);
                        sendBroadcast(marker);
                        finish();
                    }
                } else if (response != null && response.getC() == HttpCode.FORBIDDEN) {
                    Intent marker = new Intent();
                    marker.putExtra("key_edit_is_lock", true);
                    setResult(1001, marker);
                    finish();
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // Paired with the dismiss in onAfter, so the loading dialog closes after both
                // success and error.
                LoadingDialogManager.show("创建故事中...", PhotoEditerActivity.this);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                LoadingDialogManager.dismiss();
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Lets Glide release its image memory caches in proportion to the memory pressure the
        // system reports.
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    protected void onDestroySafe() {
        instance = null;
        if (null != eventFilter) {
            unregisterReceiver(finishReceiver);
        }
    }

    @Override
    protected void onStartSafe() {

    }

    @Override
    protected void onResumeSafe() {
        super.onResumeSafe();
        com.umeng.analytics.MobclickAgent.onPageStart(PAGE_NAME);
    }

    @Override
    protected void onPauseSafe() {
        super.onPauseSafe();
        com.umeng.analytics.MobclickAgent.onPageEnd(PAGE_NAME);
    }

    @Override
    protected void onStopSafe() {

    }

    /**
     * Closes this screen on any broadcast that matches eventFilter, which only ever holds
     * "key_create_event_su".
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void registerEventReceiver() {
        eventFilter = new IntentFilter();
        eventFilter.addAction("key_create_event_su");
        // Priority only orders receivers of ordered broadcasts. Normal broadcasts reach this
        // receiver regardless of its priority.
        eventFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(finishReceiver, eventFilter);
    }
}
