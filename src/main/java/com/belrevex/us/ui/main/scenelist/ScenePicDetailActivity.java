/*
 * Full-screen pager over the scene pictures passed in the Intent, with a header that shows the
 * current picture's caption, time, uploader name and avatar. onCreateSafe reads the extras, finds
 * the start page for picId and wires the pager. onPageSelected then keeps currentPosition and
 * picId in step with the page. Long-presses and taps come from the page fragments, which register
 * this activity as their listener. A long-press opens an action sheet to save or report the
 * picture, plus delete when the user uploaded it or is ownerId. Deleted ids build up in deletedIds
 * and return with result code 100.
 */
package com.belrevex.us.ui.main.scenelist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.mydailog.OnDismissListener;
import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.mydailog.AlertView;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.us.R;
import com.belrevex.us.api.account.EventApi;
import com.belrevex.us.api.account.MessageDispatcher;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.Member;
import com.belrevex.us.model.ScenePictrue;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.util.Logs.DebugLog;
import com.belrevex.us.util.Logs.Logger;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.BitmapUtil;
import com.belrevex.us.upload.utils.ImageUtils;
import com.belrevex.us.widget.scenelist.CutImagePath;
import com.belrevex.us.widget.scenelist.MyRelativeLayout;
import com.belrevex.util.image_util.PhotoViewAttacher;
import com.squareup.okhttp.Request;

import java.util.List;

/**
 * 现场大图activity
 */
public class ScenePicDetailActivity extends BaseFragmentActivity implements View.OnLongClickListener, MessageDispatcher.MessageListener, PhotoViewAttacher.OnPhotoTapListener {
    private String memberId;
    private String eventId;
    private String picId;
    private String ownerId;
    private List<ScenePictrue> pictures;
    private List<Member> members;
    private final String logTag = "ScenePicDetailActivity";
    MessageDispatcher helper;
    private TextView imageTextView, imageTimeView;
    private ImageView headerView;
    private TextView nameView;
    public EventApi picPresenter;
    public Handler handler;
    private ImageView solidView;
    private MyRelativeLayout detailLayout;
    private TextView totalCurrentView;
    private ViewPager pager;
    private ScenePicDetailAdapter adapter;
    private Context context;
    /**
     * Stays -1 when no picture has id picId. The pager then opens on its first page and the header
     * is left unfilled.
     */
    private int currentIndex = -1;
    /**
     * Index into pictures of the page on screen. Long-press, delete and the picture removal all
     * read it.
     */
    private int currentPosition = 0;
    /**
     * Holds a leading comma and then each deleted id followed by a comma, for example ",a,b,". A
     * caller can therefore search it for ",id,".
     */
    private StringBuffer deletedIds = new StringBuffer();
    /**
     * Blocks further long clicks while an action sheet is open. It is reset on item click and on
     * dismiss.
     */
    private boolean longPressing = false;
    /**
     * Carries a delete choice from the item click to the dismiss handler, so the confirmation
     * dialog opens only after the action sheet has closed.
     */
    private boolean deleteRequested = false;


    ImageView currentImageView = null;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        context = this;
        //初始化handler和绑定消息监听者
        helper = MessageDispatcher.getInstance(context);
        // The returned Handler is what EventApi is built with, so attachListener must run first.
        handler = helper.attachListener(this);
        picPresenter = EventApi.getInstance(handler, this);

        setupViews();
        memberId = getIntent().getStringExtra("mid");
        eventId = getIntent().getStringExtra("eid");
        picId = getIntent().getStringExtra("pid");
        ownerId = getIntent().getStringExtra("cid");
        // The pictures extra must be present, because the loop below dereferences it.
        // deletePicture later removes entries from this same list.
        pictures = (List<ScenePictrue>) getIntent().getSerializableExtra("p");
        members = (List<Member>) getIntent().getSerializableExtra("m");

        deletedIds.append(",");
        // Picks the first picture whose getPi equals picId. For example, picId "b" in [a, b, c]
        // gives 1.
        for (int i = 0; i < pictures.size(); i++) {
            if (pictures.get(i).getPi().equals(picId)) {
                currentIndex = i;
                currentPosition = i;
                break;
            }

        }

        setContentView(R.layout.activity_slide_pager_two);


        pager = (ViewPager) findViewById(R.id.pager);
        imageTextView = (TextView) findViewById(R.id.scene_list_image_text);
        imageTimeView = (TextView) findViewById(R.id.scene_list_image_time);
        headerView = (ImageView) findViewById(R.id.scene_list_image_header);
        nameView = (TextView) findViewById(R.id.scene_list_image_name);
        solidView = (ImageView) findViewById(R.id.scene_image_detail_solid);
        detailLayout = (MyRelativeLayout) findViewById(R.id.scene_image_detail_myrelati);
        totalCurrentView = (TextView) findViewById(R.id.total_current_two);

        adapter = new ScenePicDetailAdapter(getSupportFragmentManager());
        adapter.setPictures(pictures);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // The counter is 1-based. With i = 2 and 10 pictures it reads "3/10".
                totalCurrentView.setText(i + 1 + "/" + adapter.getCount());
            }

            @Override
            public void onPageSelected(int i) {

                DebugLog.log(i + "－－－－－－－－》" + pager.getChildCount());
                // Later save, delete and report calls act on these two values, so they must follow
                // every page change.
                currentPosition = i;
                picId = pictures.get(i).getPi();
                showHeader(i);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pager.setAdapter(adapter);
        detailLayout.init(this, pager);

        if (currentIndex != -1) {
            //这里要防止currentindex为－1的错误
            pager.setCurrentItem(currentIndex);
            //给文字内容相关进行赋值
            imageTextView.setText(pictures.get(currentIndex).getC());
            // Long.valueOf throws NumberFormatException if getT is not a numeric string.
            imageTimeView.setText(DateTimeUtils.formatIsoDate(Long.valueOf(pictures.get(currentIndex).getT())));
            // This matches showHeader, except that an error image is also set for the avatar.
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getU().equals(pictures.get(currentIndex).getU())) {
                    nameView.setText(members.get(i).getN());
                    Glide.with(this).load(CutImagePath.get400ImagePath((members.get(i).getA()))).placeholder(R.mipmap.defalt_header).error(R.mipmap.pub_default_not_exist).into(headerView);
                    break;
                }
            }

        }

    }


    /** Shows the caption, time, and uploader name and avatar of picture i. */
    private void showHeader(int i) {
        imageTextView.setText(pictures.get(i).getC());
        imageTimeView.setText(DateTimeUtils.formatIsoDate(Long.valueOf(pictures.get(i).getT())));
        // If no member has the picture's uploader id, the name and avatar keep whatever the
        // previous page set.
        for (int j = 0; j < members.size(); j++) {
            if (members.get(j).getU().equals(pictures.get(i).getU())) {
                nameView.setText(members.get(j).getN());
                Glide.with(ScenePicDetailActivity.this).load(CutImagePath.get400ImagePath((members.get(j).getA()))).placeholder(R.mipmap.defalt_header).into(headerView);
                break;
            }
        }
    }

    @Override
    protected void onStartSafe() {

    }


    private void setupViews() {


    }


    /**
     * 创建并显示删除图片的弹窗
     */
    private void showDeleteDialog() {
        // The delete action is not tied to a button callback. It runs from the dismiss listener
        // set through the static CusDialogView.setOnDismissListener.
        CusDialogView.showDialog(context, "", "确认删除图片吗？",
                "取消", "删除",
                new CusDialogView.DialogCallback() {

                    @Override
                    public void initDialog(CusDialogView dialog) {

                    }

                    @Override
                    public void addDialogListener(View layoutView) {
                        CusDialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                //进行删除操作
                                deletePicture();


                            }
                        });

                    }
                }, null);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * The result always uses code 100 and an empty "pidnow". deletePicture sends "-1" instead when
     * the last picture is gone.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("pidnow", "");
        intent.putExtra("piddel", deletedIds.toString());
        setResult(100, intent);
        finish();
    }


    @Override
    public void onPhotoTap(View view, float photoTapX, float photoTapY) {
        finishWithResult();
    }

    @Override
    public void onMessage(Message msg) {

    }


    @Override
    public boolean onLongClick(View v) {
        if (!longPressing) {
            longPressing = true;
            // The user is offered save and report only when they are neither the uploader of the
            // current picture nor ownerId. If either check matches, the sheet also offers delete.
            if (!pictures.get(currentPosition).getU().equals(MyApp.getResultUser().getUid()) && !MyApp.getResultUser().getUid().equals(ownerId)

                    ) {
                new AlertView(null, null, "取消", null, new String[]{"保存图片", "举报"}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0:
                                //     保存图片
                                saveImage();
                                break;
                            case 1:
                                //   举报
                                reportPicture();
                                break;
                        }
                        longPressing = false;
                    }
                }).setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(Object o) {
                        longPressing = false;
                    }
                }).show();
            } else {
                new AlertView(null, null, "取消", null, new String[]{"保存图片", "删除", "举报"}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Reset on every item click, so only choosing delete (position 1) leaves
                        // it set for the dismiss handler.
                        deleteRequested = false;
                        switch (position) {
                            case 0:
                                //      保存图片
                                saveImage();
                                break;
                            case 1:
                                //   删除
                                deleteRequested = true;
                                break;
                            case 2:
                                //   举报
                                reportPicture();
                                break;
                        }
                        longPressing = false;
                    }
                }).setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(Object o) {
                        longPressing = false;
                        if (deleteRequested) {
                            deleteRequested = false;
                            //进行删除动作
                            showDeleteDialog();
                        }
                    }
                }).show();
            }
        }

        // Returns false, so the long click is reported as not consumed.
        return false;
    }

    /**
     * Finds the pager child on screen by its tag, which each fragment sets to its adapter
     * position. If no tag matches, j stays 0 and the first child is captured. The picture is the
     * child's R.id.pic view.
     */
    private void saveImage() {

        int pageCurrent=pager.getCurrentItem();
        String tag;
        int j = 0;

        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page's tag is its Integer position, set in the fragment's onCreateView, so
            // toString gives text like "2" to match with pageCurrent. A child without a tag would
            // throw here.
            tag= pager.getChildAt(i).getTag().toString();
            Logger.log("pager.getChildAt(i).getTag().toString();"+"-----"+i);
            if (String.valueOf(pageCurrent).equals(tag)) {
                j = i;
                break;
            }
        }


        // findViewById returns null if that child has no R.id.pic view, which is why the check
        // below is needed.
        currentImageView = (ImageView) pager.getChildAt(j).findViewById(R.id.pic);


        if (currentImageView != null) {
            MyApp.getExecutorService().submit(new Runnable() {
                @Override
                public void run() {
                    DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
                        @Override
                        public void execute() {
                            // The image on screen is captured from the view, not downloaded again,
                            // and saved under the current time in milliseconds as its name.
                            ImageUtils.saveBitmap(BitmapUtil.captureView(currentImageView, true), System.currentTimeMillis() + "");

                            // Below API 18 this broadcast asks the system to rescan external
                            // storage, so the saved image shows up in galleries.
                            if (Build.VERSION.SDK_INT < 18)
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                            ToastUtils.showShortToast("保存成功", context);
                        }
                    }, 0);


                }
            });

        }
    }

    private void deletePicture() {
        // picId follows the selected page, so the picture deleted on the server is the one on
        // screen.
        picPresenter.deletePictureWithType(MyApp.getResultUser().getUid(), memberId, eventId, picId, "1", new SceneCallback() {
            @Override
            public void onSuccess(Object o) {


                ToastUtils.showShortToast("删除成功", context);
                // The id is read before remove, because remove shifts the later pictures down one
                // index.
                deletedIds.append(pictures.get(currentPosition).getPi() + ",");
                pictures.remove(currentPosition);

                // With nothing left to show, the activity finishes and reports "-1" as pidnow.
                if (pictures.size() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("pidnow", "-1");
                    intent.putExtra("piddel", deletedIds.toString());
                    setResult(100, intent);
                    finish();
                } else {
                    adapter.setPictures(pictures);
                    // The adapter holds this same shortened list. Setting it on the pager again
                    // rebuilds the pages from it.
                    pager.setAdapter(adapter);
                    int selected;
                    // Selects the previous picture, or index 0 when the first was removed.
                    // Deleting index 3 of 5 lands on 2. Deleting index 0 lands on the former
                    // second picture.
                    if (currentPosition == 0) {
                        selected = 0;
                    } else {
                        selected = currentPosition - 1;
                    }
                    picId = pictures.get(selected).getPi();
                    currentPosition = selected;
                    pager.setCurrentItem(selected);
                    showHeader(selected);
                    detailLayout.init(ScenePicDetailActivity.this, pager);
                    detailLayout.scrollToPosition(selected);

                }
            }

            @Override
            public void onMessage(Object o) {


            }

            @Override
            public void onError(Request request, Exception e) {
                // On failure the list and deletedIds stay unchanged.
                ToastUtils.showShortToast("删除失败", context);
            }
        });

    }

    private void reportPicture() {
        // The report uses picId, the picture on screen. Failures are ignored silently by the empty
        // onError.
        picPresenter.removeMomentPicture(MyApp.getResultUser().getUid(), memberId, eventId, picId, new SceneCallback() {
            @Override
            public void onSuccess(Object o) {

                ToastUtils.showShortToast("举报成功", context);

            }

            @Override
            public void onMessage(Object o) {

            }

            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

    @Override
    protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onDestroy() {

        if (picPresenter != null) {
            // picPresenter was created with this activity, so its context is cleared before the
            // activity is destroyed.
            picPresenter.clearContext();
        }
        super.onDestroy();

    }
}
