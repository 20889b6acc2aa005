/*
 * Shows an event's pictures in a swipeable full-screen pager, with a header holding the current
 * picture's caption, time and the uploader's name and avatar. A gesture detector is fed from
 * dispatchTouchEvent. A single tap closes the screen, and a long press opens an action sheet to
 * save, delete or report the current picture. Delete and report go through the shared event HTTP
 * manager. A successful delete removes the picture from the list, rebuilds the pager and records
 * the id. Tapping and pressing back both end with result code 100, carrying the id of the picture
 * last shown and the deleted ids.
 */
package com.belrevex.us.upload.scenelist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.mydailog.AlertView;
import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.http.HttpInterface;
import com.belrevex.us.mcontroller.http.EventHttpReqRspCM;
import com.belrevex.us.mcontroller.http.HandlerConMan;
import com.belrevex.us.mcontroller.http.HttpResponInter;
import com.belrevex.us.model.Member;
import com.belrevex.us.model.ScenePictrue;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.ui.main.scenelist.ScenePicDetailAdapter;
import com.belrevex.us.util.BitmapUtil;
import com.belrevex.us.upload.utils.ImageUtils;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.apptest.LogOut;
import com.belrevex.us.widget.scenelist.MyRelativeLayout;
import com.squareup.okhttp.Request;

import java.util.List;

public class UploadSceneActivity extends BaseFragmentActivity implements HandlerConMan.HandlerCallBack {

	/**
	 * Bound to this activity in onCreateSafe; the handler it returns is what EventHttpReqRspCM is
	 * created with.
	 */
	HandlerConMan handlerConMan;
	public Handler handler;
	public EventHttpReqRspCM eventHttpManager;

	private Context context;
	private String memberId;
	private String eventId;// 对应的eid
	private String picId;// 当前图片的id
	private String contentId;// 对应的event的uid
	private List<Member> members;//用户信息
	private List<ScenePictrue> pictures;//图片信息
	private ScenePicDetailAdapter adapter;
	private ViewPager pager;
	private TextView imageText;
	private TextView imageTime;
	private ImageView headerImage;
	private TextView nameText;
	private ImageView solidImage;
	private MyRelativeLayout detailLayout;

	private GestureDetector gestureDetector;

	/**
	 * startIndex stays -1 when no picture matches the "pid" extra. In that case no starting page
	 * is set, the header is not filled, and currentIndex follows the pager's first page.
	 */
	private int startIndex = -1;
	private int currentIndex = -1;

	/**
	 * Starts as "," and each deleted id is appended with a trailing comma. Deleting ids 7 and 9
	 * gives ",7,9,", so every id in it sits between two commas.
	 */
	private StringBuffer deletedIds = new StringBuffer();

	/**
	 * Set when a long press opens an action sheet and cleared once an item of that sheet is
	 * handled. While it is true, single taps do not finish and long presses open no second sheet.
	 */
	private boolean dialogShowing = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector before normal dispatch, so taps and long
		// presses are seen even when the pager consumes the event. The detector's return value is
		// ignored.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSafe(savedInstanceState);
		context = this;

		handlerConMan = HandlerConMan.getInstance(this);
		handler = handlerConMan.bindCallBack(this);
		eventHttpManager = EventHttpReqRspCM.getInstance(handler, this);

		initGestureDetector();

		// The "p" and "m" extras must be non-null lists, and "m" must hold at least one member,
		// since its first entry is read at once for logging.
		memberId = getIntent().getStringExtra("mid");
		eventId = getIntent().getStringExtra("eid");
		picId = getIntent().getStringExtra("pid");
		contentId = getIntent().getStringExtra("cid");
		pictures = (List<ScenePictrue>) getIntent().getSerializableExtra("p");
		members = (List<Member>) getIntent().getSerializableExtra("m");
		Log.d("avter====", members.get(0).getA());
		Log.d("avter====", members.get(0).getN());
		Log.d("avter====", members.get(0).getU());

		deletedIds.append(",");

		// Finds the first picture whose id equals the "pid" extra; a picture with a null id before
		// the match throws.
		for (int i = 0; i < pictures.size(); i++) {
			if(pictures.get(i).getPi().equals(picId)){
				startIndex = i;
				currentIndex = i;
				break;
			}
		}

		setContentView(R.layout.activity_slide_pager_two);
		pager = (ViewPager) findViewById(R.id.pager);
		imageText = (TextView) findViewById(R.id.scene_list_image_text);
		imageTime = (TextView) findViewById(R.id.scene_list_image_time);
		headerImage = (ImageView)findViewById(R.id.scene_list_image_header);
		nameText = (TextView)findViewById(R.id.scene_list_image_name);
		solidImage = (ImageView)findViewById(R.id.scene_image_detail_solid);
		detailLayout = (MyRelativeLayout)findViewById(R.id.scene_image_detail_myrelati);

		adapter = new ScenePicDetailAdapter(getSupportFragmentManager());
    // The adapter gets the same list object that deleteImage later shrinks, and it is handed over
    // again after each removal.
    adapter.setPictures(pictures);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
        LogOut.debug(position + "－－－－－－－－》" + pager.getChildCount());

				// Keeps currentIndex in step with the visible page, which every save, delete,
				// report and exit reads.
				currentIndex = position;
				showHeader(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		pager.setAdapter(adapter);
		currentIndex = pager.getCurrentItem();

		detailLayout.init(this, pager);

		if(startIndex != -1){
			// showHeader is called directly because moving to page 0 reports no page change, so
			// the header would otherwise stay empty for the first picture.
			pager.setCurrentItem(startIndex);
			showHeader(startIndex);
		}


	}

	@Override
	protected void onStartSafe() {
	}

	@Override
	public void onMessage(Message msg) {
	}

	@Override
	protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
	}

	private void initGestureDetector() {
		gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Finishes with the same result extras as onBackPressed: "pidnow" is the id at
				// currentIndex and "piddel" is the deleted-id list.
				if(!dialogShowing){
					Intent intent = new Intent();
					intent.putExtra("pidnow", pictures.get(currentIndex).getPi());
					intent.putExtra("piddel",deletedIds.toString());
					setResult(100,intent);
					finish();
				}
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

				if(!dialogShowing) {
					// Raised before the sheet is built so that further long presses are ignored
					// while it is open.
					dialogShowing = true;
					// 分享者不是自己，并且活动也不是自己的
					if (!pictures.get(currentIndex).getU().equals(MyApp.getResultUser().getUid())
							&& !MyApp.getResultUser().getUid().equals(contentId)) {


						// Two items when the current user is neither the picture's uploader nor
						// equal to contentId: position 0 saves and 1 reports. In the three-item
						// sheet below, delete takes position 1 and report moves to 2.
						new AlertView(null, null, "取消", null, new String[]{"保存图片", "举报"}, UploadSceneActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								switch (position) {
									case 0:
										saveImage();
										break;
									case 1:
										reportImage();
										break;
									default:
										break;
								}
								// Cleared for every position, including unknown ones handled by
								// default.
								dialogShowing = false;
							}
						}).show();


                    }
                    // 分享者是自己，or 活动是自己的
                    else {

						new AlertView(null, null, "取消", null, new String[]{"保存图片", "删除", "举报"}, UploadSceneActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								switch (position) {
									case 0:
										saveImage();
										break;
									case 1:
										deleteImage();
										break;
									case 2:
										reportImage();
										break;
									default:
										break;
								}
								dialogShowing = false;
							}
						}).show();
                    }
                }
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}
		});

	}

	/**
	 * Looked up on every save. The lookup takes the picture view of the pager's child laid out at
	 * the current scroll position.
	 */
	ImageView currentImage = null;
	/**
	 * Pager children are not kept in page order. The loop therefore picks the child whose left
	 * edge equals scrollX plus the left padding, the page lined up with the viewport. If none
	 * lines up exactly, nothing is saved.
	 */
	private void saveImage() {
		currentImage = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX() + pager.getPaddingLeft()) {
				currentImage = (ImageView) pager.getChildAt(i).findViewById(R.id.pic);
				break;
			}
		}
		if(currentImage == null)return;
		// The work is queued from an executor thread through DateTimeUtils.runDelayed with a delay of
		// 0.
		MyApp.getExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				DateTimeUtils.runDelayed(new DateTimeUtils.Callback() {
					@Override
					public void execute() {
						Bitmap b = BitmapUtil.captureView(currentImage, true);
						// The name gets the current time in milliseconds, so each save made in a
						// different millisecond writes a new file.
						ImageUtils.saveBitmap(b, "us_scene" + System.currentTimeMillis());
						ToastUtils.showShortToast("保存成功", context);

                    }
                }, 0);
            }
        });
    }

	/**
	 * The time string must parse as a long or Long.valueOf throws. The uploader is found by
	 * matching member ids against the picture's uploader id. If no member matches, the name and
	 * avatar keep the values of the previous page.
	 */
	private void showHeader(int position) {
		imageText.setText(pictures.get(position).getC());
		imageTime.setText(DateTimeUtils.formatIsoDate(Long.valueOf(pictures.get(position).getT())));
		for(int i = 0; i < members.size(); i++) {
			if(members.get(i).getU().equals(pictures.get(position).getU())) {
				nameText.setText(members.get(i).getN());
				Glide.with(UploadSceneActivity.this).load(HttpInterface.fileBaseUrl + members.get(i).getA()).
						placeholder(R.mipmap.defalt_header).into(headerImage);
				break;
			}
		}
	}

	private void deleteImage() {

		// The delete request goes through reportMomentPicture with the extra argument "1";
		// reportImage uses requestMomentPicture instead.
		eventHttpManager.reportMomentPicture(MyApp.getResultUser().getUid(), memberId, eventId, pictures.get(currentIndex).getPi(), "1", new HttpResponInter() {
			@Override
			public void onSuccess(Object o) {
				ToastUtils.showShortToast("删除成功", context);

				// The id is recorded before the removal, while currentIndex still points at the
				// deleted picture.
				deletedIds.append(pictures.get(currentIndex).getPi() + ",");

				pictures.remove(currentIndex);

				// With no picture left, "pidnow" is sent as "-1" because there is no current id to
				// return.
				if(pictures.size() == 0){//如果滑完就退了
					Intent intent = new Intent();
					intent.putExtra("pidnow", "-1");
					intent.putExtra("piddel",deletedIds.toString());
					setResult(100,intent);
					finish();
					return;
				}

				adapter.setPictures(pictures);
				// Setting the adapter again makes the pager rebuild its pages from the shortened
				// list.
				pager.setAdapter(adapter);
				// Goes back one page, or stays at 0 when the first picture was deleted. Deleting
				// index 3 of 5 shows index 2. Deleting index 0 shows the new index 0, the former
				// second picture.
				int goIndex = currentIndex == 0 ? currentIndex : currentIndex - 1;
				pager.setCurrentItem(goIndex);
				// Index and header are set directly because setCurrentItem after a fresh
				// setAdapter may report no page change.
				currentIndex = goIndex;
				showHeader(goIndex);
				// The custom layout is re-initialised with the rebuilt pager and scrolled to the
				// same page to stay in step.
				detailLayout.init(UploadSceneActivity.this, pager);
				detailLayout.scrollToPosition(goIndex);

			}

			// On failure or error the list, the pager and deletedIds stay unchanged and no message
			// is shown.
			@Override
			public void onFailure(Object o) {

            }

            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

    /**
     * A successful report only shows a toast; the picture stays in the list and the pager.
     */
    private void reportImage() {

		eventHttpManager.requestMomentPicture(MyApp.getResultUser().getUid(), memberId, eventId, pictures.get(currentIndex).getPi(), new HttpResponInter() {
			@Override
			public void onSuccess(Object o) {
				ToastUtils.showShortToast("举报成功", context);
			}

			@Override
			public void onFailure(Object o) {

			}

			@Override
			public void onError(Request request, Exception e) {
			}
		});

	}

	//activity退出
	@Override
	public void onBackPressed() {
		// Sends the same result as a single tap. super is not called, so finish() alone closes the
		// screen.
		Intent intent = new Intent();
		intent.putExtra("pidnow", pictures.get(currentIndex).getPi());
		intent.putExtra("piddel",deletedIds.toString());
		setResult(100,intent);
		this.finish();
	}
}
