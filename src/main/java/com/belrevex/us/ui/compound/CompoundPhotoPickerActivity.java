/*
 * Lets the user pick photos from a grid, joins the picked photos into one image and hands it to a
 * share target chosen by the launch intent. initParams reads the launch extras, finds the grid
 * fragment in the layout and installs a check listener that enforces maxCount and keeps the
 * title's share button and selectedCount in step with the selection. A preview pager fragment can
 * be pushed over the grid; while it shows, the cover controls toggle the photo at focusedPosition,
 * and back runs its exit animation before popping it. The right title button starts an AsyncTask
 * that downloads each picked photo through Glide at a bounded size, joins the files, deletes them
 * and then shares the result on the main thread.
 */
package com.belrevex.us.ui.compound;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.belrevex.image_joint.ImageJointMemoryException;
import com.belrevex.image_joint.ImageJonitIOException;
import com.belrevex.image_joint.ImageJoiner;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.photopicker.adapter.PhotoPickerAdapter;
import com.bigkoo.pickerview.Photo;
import com.belrevex.photopicker.event.PhotoSelectListener;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.ui.base.CommonTitleBaseFragmentActivity;
import com.belrevex.us.ui.clip.ClipPhotoActivity;
import com.belrevex.us.ui.compound.adapter.PhotoGridAdapter;
import com.belrevex.us.ui.compound.fragment.CompoundImagePagerFragment;
import com.belrevex.us.ui.compound.fragment.CompoundPhotoPickerFragment;
import com.belrevex.us.upload.utils.QqShareHelper;
import com.belrevex.us.upload.utils.UpUSShareSelTypeFragment;
import com.belrevex.us.upload.utils.UpUsSinaShareManCon;
import com.belrevex.us.upload.utils.WeChatShare;
import com.belrevex.us.util.FileUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 图片选择Activity
 */
public class CompoundPhotoPickerActivity extends CommonTitleBaseFragmentActivity implements PhotoPickerAdapter.OnSelectedCountListener {

    /**
     * 返回码：已选择图片成功
     */
    public static final int RESULT_PHOTOS_SELECTED = 1000;
    /**
     * Equals 1001; when a child started with request code 1 returns it, onActivityResultSafe
     * passes the data on to this activity's caller and finishes.
     */
    public static final int RESULT_FINISH = RESULT_PHOTOS_SELECTED + 1;
    /**
     * 启动参数：图片选择的数量
     */
    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    /**
     * 启动参数：是否显示摄像头
     */
    public static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    /**
     * 启动参数：是否显示gif
     */
    public static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    /**
     * 返回参数：已选择的图片
     */
    public static final String EXTRA_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    /**
     * 默认最多可选择的图片数量
     */
    public static final int DEFAULT_MAX_COUNT = 12;
    /**
     * Page name reported to Umeng in onResumeSafe and onPauseSafe.
     */
    public static final String TAG = "CompoundPhotoPickerActivity";
    /**
     * Extra key for pickerFlag: any value other than -1 turns off grid preview, and 1 also hides
     * the share button.
     */
    public static String KEY_PICKER_FLAG = "key_picker_flag";
    /**
     * WeChatShare, sinaShareManager and qqShareHelper are fetched and set up in initParams, then
     * used by onPostExecute to send the joined image.
     */
    WeChatShare weChatShare;
    UpUsSinaShareManCon sinaShareManager;
    QqShareHelper qqShareHelper;
    /**
     * Kept from initParams so onPostExecute can read the "content" extra for the Weibo share.
     */
    Intent launchIntent;
    private CompoundPhotoPickerFragment pickerFragment;
    private CompoundImagePagerFragment pagerFragment;
    private TextView rightText;
    private TextView middleText;
    /**
     * The launch extra sets this, but a nonzero "ssmp" preference wins, so the preference
     * overrides what the caller asked for.
     */
    private int maxCount = DEFAULT_MAX_COUNT;
    private boolean cameraShown = false;
    private boolean gifEnabled = false;
    public int pickerFlag = -1;
    /**
     * Filled from the "key_event_bean" extra in initParams.
     */
    private UserEventResult eventResult;
    /**
     * Mirror of the selection size, set by the check listener and onActivityResultSafe, so
     * onResumeSafe can restore the share button state.
     */
    private int selectedCount = 0;
    /**
     * Shown only while the preview pager is up; setCoverVisible switches it.
     */
    private LinearLayout coverSelectLayout;
    private ImageView selectedImage;
    private ImageView testImage;
    private LinearLayout progressLayout;
    private TextView progressText;
    private LinearLayout selectButtonLayout;
    private Context appContext;
    private ProgressDialog progressDialog;
    /**
     * Built on the thread that creates the activity, so message 0 from the worker thread in
     * onProgressUpdate dismisses the loading dialog on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LoadingDialogManager.dismiss();
            }
        }
    };

    @Override
    protected void initParams() {
        // Drops Glide's memory cache before the grid starts loading thumbnails; onDestroySafe does
        // the same on the way out.
        Glide.get(this).clearMemory();
        sinaShareManager = UpUsSinaShareManCon.getInstance(this);
        launchIntent = getIntent();
        sinaShareManager.initShareSdk(null, launchIntent);
        qqShareHelper = QqShareHelper.getInstance(this);
        qqShareHelper.initTencent(null);
        weChatShare = WeChatShare.getInstance(this);
        weChatShare.init(null);
        // The activity itself, used later by the AsyncTask for Glide, toasts and the loading
        // dialog.
        appContext = this;

        // 初始化数据
        final boolean isCameraShown = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        setGifEnabled(getIntent().getBooleanExtra(EXTRA_SHOW_GIF, false));
        contentView = (ViewGroup) View.inflate(context, R.layout.activity_compound_photo_picker, null);
        coverSelectLayout = (LinearLayout) findViewById(R.id.ll_cover_select);
        coverSelectLayout.setOnClickListener(this);
        selectedImage = (ImageView) findViewById(R.id.img_selected);
        testImage = (ImageView) findViewById(R.id.img_test);
        progressLayout = (LinearLayout) findViewById(R.id.pro_lin);
        progressText = (TextView) findViewById(R.id.pro_text);
        selectedImage.setOnClickListener(this);
        selectButtonLayout = (LinearLayout) findViewById(R.id.select_button);
        selectButtonLayout.setOnClickListener(this);
        eventResult = (UserEventResult) getIntent().getSerializableExtra("key_event_bean");
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, DEFAULT_MAX_COUNT);
        // Example: an extra of 9 with "ssmp" stored as 4 gives maxCount 4; with "ssmp" at 0 it
        // stays 9.
        if (PreferenceHelper.getInt("ssmp", 0) != 0) {
            maxCount = PreferenceHelper.getInt("ssmp", 0);
        }
        pickerFlag = getIntent().getIntExtra(KEY_PICKER_FLAG, -1);
        // The picker fragment is declared in the layout, so it already exists here and its adapter
        // can be set up at once.
        pickerFragment = (CompoundPhotoPickerFragment) getSupportFragmentManager().findFragmentById(R.id.photoPickerFragment);
        pickerFragment.getAdapter().setShowCamera(isCameraShown);
        if (pickerFlag != -1) {
            pickerFragment.getAdapter().setPreviewEnabled(false);
        }
        rightText = (TextView) findViewById(R.id.tv_right);
        if (pickerFlag == 1) {
            rightText.setVisibility(View.GONE);
        }
        middleText = (TextView) findViewById(R.id.tv_middle);

        pickerFragment.getAdapter().setOnSelectedCountListener(this);
        // onItemCheck decides whether a tap may toggle a photo; returning false leaves the
        // selection as it was.
        pickerFragment.getAdapter().setLongClickListener(new PhotoSelectListener() {
            @Override
            public boolean onItemCheck(int position, Photo photo, boolean isCheckoff, int selectedItemCount) {
                boolean ret = false;
                // The count passed in is the count before this tap, so it is moved to the count
                // after it: with 3 selected, checking a new photo gives 4 and unchecking one gives
                // 2.
                selectedItemCount += isCheckoff ? -1 : 1;
                // Single-select mode: tapping a photo that isn't selected clears the old choice
                // first so the tap replaces it; neither the share button nor selectedCount is
                // updated on this branch.
                if (maxCount <= 1) {
                    List<Photo> photos = pickerFragment.getAdapter().getSelectedPhotos();
                    if (!photos.contains(photo)) {
                        photos.clear();
                        pickerFragment.getAdapter().notifyDataSetChanged();
                    }
                    ret = true;
                } else if (selectedItemCount > maxCount) {
                    Toast.makeText(asPickerActivity(), getString(R.string.over_max_count_tips, maxCount),
                            Toast.LENGTH_LONG).show();
                    ret = false;
                } else {
                    // A count of 0 greys out the button; any other count makes it clickable and
                    // shows the count, for example "分享(4)".
                    if (selectedItemCount == 0) {
                        disableShareButton();
                    } else {
                        rightText.setClickable(true);
                        rightText.setTextColor(Color.WHITE);
                        rightText.setText("分享" + "(" + selectedItemCount + ")");
                    }

                    selectedCount = selectedItemCount;
                    ret = true;
                }
                return ret;
            }

            @Override
            public void onItemLongClick(int position) {
                // A long press opens the grid's own preview at that position.
                pickerFragment.previewPhoto(position);
            }
        });
    }

    @Override
    protected void onResumeSafe() {
        super.onResumeSafe();

        // 友盟
        MobclickAgent.onPageStart(TAG);

        // Rebuilds the share button from selectedCount so it matches the selection after returning
        // from another screen.
        if (selectedCount == 0) {
            disableShareButton();
        } else {
            rightText.setClickable(true);
            rightText.setTextColor(Color.WHITE);
            rightText.setText("分享" + "(" + selectedCount + ")");
        }
    }

    @Override
    protected void onPauseSafe() {
        super.onPauseSafe();

        // 友盟
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Shows the plain label in grey and stops clicks, so onRightClick is not reached from the
     * button while nothing is selected.
     */
    private void disableShareButton() {
        rightText.setText("分享");
        rightText.setTextColor(Color.GRAY);
        rightText.setClickable(false);
    }

    @Override
    protected void onStartSafe() {
    }

    @Override
    protected void onStopSafe() {
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
        // Only results that carry data and use request code 1 are handled; any other result is
        // ignored.
        if (data != null) {
            if (requestCode == 1) {
                if (resultCode == RESULT_PHOTOS_SELECTED) {
                    ArrayList<Photo> selected = data.getParcelableArrayListExtra(EXTRA_SELECTED_PHOTOS);
                    // The returned list is handed to the adapter and the grid redrawn, then the
                    // button follows its size; a null list disables the button.
                    pickerFragment.getAdapter().setPhotos(selected);
                    pickerFragment.getAdapter().notifyDataSetChanged();

                    if (selected != null) {
                        selectedCount = selected.size();
                        if (selectedCount == 0) {
                            disableShareButton();
                        } else {
                            rightText.setClickable(true);
                            rightText.setTextColor(Color.WHITE);
                            rightText.setText("分享" + "(" + selectedCount + ")");
                        }
                    } else {
                        disableShareButton();
                    }
                } else if (resultCode == RESULT_FINISH) {
                    if (data != null) {
                        setResult(RESULT_FINISH, data);
                    }
                    finish();
                } else if (resultCode == ClipPhotoActivity.resultCode) {
                    setResult(ClipPhotoActivity.resultCode, data);
                    finish();
                }
            }

        }

    }

    @Override
    protected void onDestroySafe() {
        Glide.get(appContext).clearMemory();
    }

    @Override
    protected void initContentViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onClickEvent(View view) {
        // Clicks on selectedImage or selectButtonLayout (both registered in initParams) toggle the
        // previewed photo; clicks on the cover layout itself do nothing.
        if (view.getId() != coverSelectLayout.getId()) {
            PhotoGridAdapter adapter = pickerFragment.getAdapter();
            // This check uses a fixed 12, not maxCount; at 12 or more selected it only shows the
            // tip and changes nothing.
            if (adapter.getSelectedPhotos() != null && adapter.getSelectedPhotos().size() >= 12) {
                Toast.makeText(this, "您最多可以选择12张图片", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // focusedPosition indexes the adapter's current photos and is set by
                // showAlbumTitle when a preview page is shown.
                Photo photo = adapter.getCurrentPhotos().get(focusedPosition);
                String path = photo.getPath();
                // When the FileUtil call returns true, the photo is reported as damaged and left
                // untoggled.
                boolean corrupt = FileUtil.isValidImageFile(path);
                if (corrupt) {
                    Toast.makeText(this, "该图片已损坏", Toast.LENGTH_SHORT).show();
                    return;
                }
                adapter.selectPhoto(photo);
                // After toggling, the mark on selectedImage is read back from the adapter so it
                // matches the real selection state.
                boolean selected = adapter.isSelected(photo);
                selectedImage.setSelected(selected);
                if (adapter.getSelectedPhotos() != null && adapter.getSelectedPhotos().size() > 0) {
                    rightText.setClickable(true);
                    rightText.setTextColor(Color.WHITE);
                    rightText.setText("分享" + "(" + adapter.getSelectedPhotos().size() + ")");
                } else {
                    disableShareButton();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the preview is showing, back closes it instead of the activity: the cover is
        // hidden, then the exit animation runs and only its callback pops the back stack.
        if (pagerFragment != null && pagerFragment.isVisible()) {
            setCoverVisible(false);
            // Away from the starting page, the animation is first aimed at the grid cell of the
            // current page, so the image shrinks back to the thumbnail it now shows.
            if (pagerFragment.isAtStartPosition()) {
                pagerFragment.runExitAnimation(new Runnable() {
                    @Override
                    public void run() {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack();
                        }
                    }
                });
            } else {
                int position = pagerFragment.getCurrentItem();
                int[] location = pickerFragment.getItemLocation(position);
                pagerFragment.setThumbnailLocation(location);
                pagerFragment.runExitAnimation(new Runnable() {
                    @Override
                    public void run() {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack();
                        }
                    }
                });
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getTitleStyle() {
        // Sets up the title bar through the base class's title manager; the return value is the
        // style the base class uses.
        titleManager.changeTitleInfo(2, "", "图片", 1, getResources().getString(R.string.done));
        return 1;
    }

    public void showPagerFragment(CompoundImagePagerFragment fragment) {
        this.pagerFragment = fragment;
        // Added to the back stack so onBackPressed can pop the preview off again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, this.pagerFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onLeftClick() {
        // Calls the base back handling directly, so the title's left button closes the activity
        // even while the preview is showing.
        super.onBackPressed();
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        final ArrayList<Photo> selectedPhotos = (ArrayList) pickerFragment.getAdapter().getSelectedPhotos();
        // With nothing selected, a one-button dialog tells the user so and no join is started.
        if (selectedPhotos == null || selectedPhotos.size() <= 0) {
            CusDialogView.showDialog(this, "", "您还没选择任何图片", "", "确定", new CusDialogView.DialogCallback() {
                @Override
                public void initDialog(CusDialogView cusDialogView) {
                }

                @Override
                public void addDialogListener(View view) {
                }
            }, null);
            return;
        }
        // The loading dialog stays up during the background work; onProgressUpdate updates its
        // percentage and closes it after the last photo.
        LoadingDialogManager.useShareLayout();
        LoadingDialogManager.show("正在合成...", appContext);
        LoadingDialogManager.setTipColorWhite();
        AsyncTask<String, Integer, String> syncTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Becomes "error" only when a Glide download is interrupted or fails; join
                // failures are handled separately through jointResult.
                String retValue = "success";
                for (int i = 0; i < selectedPhotos.size(); i++) {
                    Photo photo = selectedPhotos.get(i);
                    // The source size is read as "WIDTHxHEIGHT" in either letter case; the second
                    // field and then the first are passed to build the image URL.
                    String[] sourceSize = photo.getSourceSize().toLowerCase().split("x");
                    String url = CutImagePath.getCroppedImagePath(photo.getPath(), sourceSize[1], sourceSize[0], -1);
                    String[] sizeCache = photo.getSourceSize().toLowerCase().split("x");
                    // 按宽度1080等比缩放，高度最多1440
                    int width = 1080;
                    int maxHeight = 1440;
                    // Example: a 2000x3000 photo gives scale 0.54 and height 1620, which is capped
                    // to 1440; a 1000x800 photo gives scale 1.08 and height 864.
                    float scale = width / Float.parseFloat(sizeCache[0]);
                    int cutDownHeight = (int) (Float.parseFloat(sizeCache[1]) * scale);
                    int finalHeight = 0;
                    if (cutDownHeight <= maxHeight) {
                        finalHeight = cutDownHeight;
                    } else {
                        finalHeight = maxHeight;
                    }
                    // downloadOnly returns a future, and get() below blocks this worker thread
                    // until Glide has the file on disk.
                    FutureTarget<File> request = Glide.with(appContext).load(url).downloadOnly(width, finalHeight);
                    try {
                        File file = request.get();
                        // Progress is published only for a file that exists; its index drives the
                        // percentage in onProgressUpdate.
                        if (file != null && file.exists()) {
                            selectedPhotos.get(i).setCachePath(file.getAbsolutePath());
                            publishProgress(i);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        retValue = "error";
                        break;
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        retValue = "error";
                        break;
                    }
                }
                // Collects the cache paths in selection order; this order is the order handed to
                // the joiner.
                List<String> bitmapStrList = new ArrayList<String>();
                for (Photo p : selectedPhotos) {
                    bitmapStrList.add(p.getCachePath());

                }
                ImageJoiner imageJonit = new ImageJoiner(MyApp.Instance().getApplicationContext());
                try {
                    // The result goes into the jointResult field so onPostExecute can read it; any
                    // exception from the join calls finish() and leaves the field unset.
                    jointResult = imageJonit.joinImages(bitmapStrList, 0);
                } catch (ImageJointMemoryException e) {
                    finish();
                    e.printStackTrace();
                } catch (ImageJonitIOException e) {
                    finish();
                    e.printStackTrace();
                } catch (Exception e) {
                    finish();
                    e.printStackTrace();
                }
                try {
                    // The downloaded files are no longer needed after the join, so each is
                    // deleted; a failure here is only logged.
                    for (int j = 0; j < bitmapStrList.size(); j++) {
                        LogUtil2.debug("path===", bitmapStrList.get(j));
                        deleteLocalFile(bitmapStrList.get(j));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return retValue;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A failed join leaves jointResult null; that is a failure too.
                if (result.equals("success") && jointResult != null) {
                    LogUtil2.debug("compoudpath===", jointResult.getPath());
                    // The "type" extra chooses where the joined image goes: SHARE_WEIXIN (the
                    // default) sends the bitmap to the WeChat package through the system share,
                    // SHARE_QQ uploads the joined file path to QQ, and SHARE_WEIXIN_CIRCLE and
                    // SHARE_WEIBO go through the share helpers. The activity finishes after any
                    // type, including one with no matching case.
                    switch (getIntent().getIntExtra("type", UpUSShareSelTypeFragment.SHARE_WEIXIN)) {
                        case UpUSShareSelTypeFragment.SHARE_WEIXIN:
                            // Hands the joined bitmap to the WeChat package through
                            // shareImageToApp.
                            shareImageToApp(jointResult.getBitmap(), "com.tencent.mm", "微信");
                            break;
                        case UpUSShareSelTypeFragment.SHARE_QQ:
                            uploadCompoundImage(jointResult.getPath());
                            break;
                        case UpUSShareSelTypeFragment.SHARE_WEIXIN_CIRCLE:
                            weChatShare.shareImageAsync("", true, "true");
                            break;
                        case UpUSShareSelTypeFragment.SHARE_WEIBO:
                            // The Weibo text comes from the "content" extra of the launch intent.
                            String content = launchIntent.getStringExtra("content");
                            sinaShareManager.shareAfterImageComposed("true", false, content);
                            break;
                    }
                    finish();
                } else {
                    // On failure the activity stays open so the user can try again, unless the
                    // join already called finish().
                    Toast.makeText(appContext, "处理图片失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // values[0] is the zero-based index of the photo just fetched; with 3 photos,
                // index 0 gives 33% and index 2 gives 100%.
                LoadingDialogManager.setTip((values[0] + 1) * 100 / selectedPhotos.size() + "%");
                // After the last photo, a short worker thread waits 100 ms and then asks the
                // handler to dismiss the loading dialog.
                if (values[0] == selectedPhotos.size() - 1) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100);
                                handler.sendEmptyMessage(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        // The string argument is not read by doInBackground.
        syncTask.execute("");
    }

    private void deleteLocalFile(String path) {
        File file = new File(path);
        // Only existing regular files are removed; directories and missing paths are skipped, and
        // the result of delete() is ignored.
        if (file.exists() && file.isFile()) {
            try {
                file.delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 显示进度对话
     *
     * @param selectedPhotos
     */
    private void showProgressDialog(ArrayList<Photo> selectedPhotos) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在合成图片，请稍等...");
        progressDialog.setIcon(R.drawable.main_top_logo_alpha_back);
        progressDialog.setProgress(0);
        progressDialog.setMax(selectedPhotos.size());
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void uploadCompoundImage(String uri) {
        // A null path means there is nothing to share, so the user gets a retry tip instead.
        if (uri != null) {
            qqShareHelper.shareLocalImageToQQ(false, uri);
        } else {
            Toast.makeText(this, "合成图片失败，请重试...", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareImageToApp(Bitmap bitmap, String packageName, String appName) {
        try {
            // The bitmap is first saved to the MediaStore to get a content URI that the target app
            // can read.
            String uri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            Uri urii = Uri.parse(uri);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, urii);
            shareIntent.setType("image/*");

            // Among the activities that accept an image ACTION_SEND, the first one in the
            // requested package becomes the explicit target, so the system chooser is skipped.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, PackageManager.GET_INTENT_FILTERS);
            ComponentName comp = null;
            for (int i = 0; i < resInfo.size(); i++) {
                LogUtil2.debug("name===", resInfo.get(i).activityInfo.packageName);
                if (TextUtils.equals(resInfo.get(i).activityInfo.packageName, packageName)) {
                    comp = new ComponentName(resInfo.get(i).activityInfo.packageName, resInfo.get(i).activityInfo.name);
                    break;
                }
            }
            if (comp != null) {
                shareIntent.setComponent(comp);
                startActivity(shareIntent);
            } else {
                // No matching activity means the app is missing, so the user is asked to install
                // it.
                Toast.makeText(this, "请先安装" + appName, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "分享图片到" + appName + "失败", Toast.LENGTH_LONG).show();
        }
    }

    public Bitmap loadTempImage() {
        String path = "sdcard/us/us_temp.jpg";
        // decodeFile returns null when the file is missing or can't be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Lets the anonymous listener in initParams pass the activity where a plain this would be the
     * listener.
     */
    public CompoundPhotoPickerActivity asPickerActivity() {
        return this;
    }

    public boolean isGifEnabled() {
        return gifEnabled;
    }

    public void setGifEnabled(boolean enableGif) {
        gifEnabled = enableGif;
    }

    /**
     * Updates only when something is selected, and uses the done-with-count label without changing
     * the button's color or clickability.
     */
    public void updateSelectedCount() {
        List<Photo> selectedPhotos = pickerFragment.getAdapter().getSelectedPhotos();
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            selectedCount = selectedPhotos.size();
            rightText.setText(getString(R.string.done_with_count, selectedPhotos.size()));
        }
    }

    @Override
    public void onSelectedCountChanged(int count) {
        if (count == 0) {
            disableShareButton();
        } else {
            rightText.setClickable(true);
            rightText.setTextColor(Color.WHITE);
            rightText.setText("分享" + "(" + count + ")");
        }
    }

    public void setCoverVisible(boolean visible) {
        // Hiding resets the title to the album label and clears focusedPosition, then redraws the
        // grid so changes made in the preview show.
        if (!visible) {
            coverSelectLayout.setVisibility(View.GONE);
            showAlbumTitle("相册", -1);
            pickerFragment.getAdapter().notifyDataSetChanged();
        } else {
            coverSelectLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Index of the photo shown in the preview, or -1 when no preview page is focused.
     */
    private int focusedPosition = -1;

    public void showAlbumTitle(String title, int position) {
        focusedPosition = position;
        // With a focused photo, the mark on selectedImage is set from the adapter so it matches
        // that photo's selection state.
        if (focusedPosition != -1) {
            PhotoGridAdapter adapter = pickerFragment.getAdapter();
            boolean selected = adapter.isSelected(adapter.getCurrentPhotos().get(focusedPosition));
            selectedImage.setSelected(selected);
        }
        middleText.setText(title);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the system's trim level to Glide so it frees a matching amount of cached memory.
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    /**
     * Written on the worker thread by the join and read in onPostExecute; it stays null until a
     * join succeeds.
     */
    ImageJoiner.JointResult jointResult = null;
}
