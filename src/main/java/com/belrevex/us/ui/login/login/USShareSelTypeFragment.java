/*
 * Lets the user choose between two preview frames and then share to the target named by the
 * SHARETYPE argument (default Weibo). onCreate unpacks a "strings" array into image path, title,
 * description, URL and link, and sets up the Weibo, QQ and WeChat helpers with the saved state and
 * launch intent. Taps on the frames set isRightChecked and move the check mark. share() sends the
 * image through a ShareImageTask when the left frame is chosen (also the starting state). When the
 * right frame is chosen it calls the helper method for the target type.
 */
package com.belrevex.us.ui.login.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.us.R;
import com.belrevex.us.upload.utils.ShareImageTask;
import com.belrevex.us.upload.utils.QqShareHelper;
import com.belrevex.us.upload.utils.UpUsSinaShareManCon;
import com.belrevex.us.upload.utils.WeChatShare;
import com.belrevex.us.util.LogUtil;
import com.belrevex.us.widget.loading.LoadingDialogManager;

public class USShareSelTypeFragment extends AbstractLoginFragment implements
		View.OnClickListener {
	/**
	 * The same key the invite fragment writes the chosen type under.
	 */
	public final static String SHARE_TYPE_KEY = "SHARETYPE";
	/**
	 * Only codes 18 to 22 get a button label in initViews and a branch in share(); any other code
	 * leaves the button text empty and the right-frame share does nothing.
	 */
	public static final int SHARE_WX = 18;

	public static final int SHARE_WX_CIRCLE = 19;
	public static final int SHARE_QQ = 20;
	public static final int SHARE_QZONE = 21;
	public static final int SHARE_WEIBO = 22;
	public static final int SHARE_TYPE_17 = 17;
	public static final int SHARE_TYPE_16 = 16;
	public static final int SHARE_TYPE_23 = 23;
	public static final int SHARE_TYPE_24 = 24;

	private String shareDescription, shareTitle, imagePath, shareUrl,
			shareLink, shareExtra;

	TextView shareButton;
	UpUsSinaShareManCon weiboHelper;
	QqShareHelper qqHelper;
	WeChatShare weixinHelper;
	int shareType;
	FrameLayout leftPreview, rightPreview;
	View leftCheckView, rightCheckView;
	boolean isRightChecked; // true代表右图，false代表小人
	private Intent launchIntent;
	private Bundle savedState;
	/**
	 * Read once, when the class is loaded.
	 */
	private static final String EXTERNAL_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedState = savedInstanceState;
		// The arguments must hold a "strings" array with at least five entries, in the order read
		// below.
		String[] data = arguments.getStringArray("strings");
		imagePath = data[0];
		shareTitle = data[1];
		shareDescription = data[2];
		shareUrl = data[3];
		shareLink = data[4];
		Log.d("url========sharetype", "" + shareUrl);
		shareType = arguments.getInt(SHARE_TYPE_KEY, SHARE_WEIBO);

		weiboHelper = UpUsSinaShareManCon.getInstance(activity);
		// Kept so share() can pass the same intent to ShareImageTask.
		launchIntent = activity.getIntent();
		weiboHelper.initShareSdk(savedInstanceState, launchIntent);

		qqHelper = QqShareHelper.getInstance(activity);
		qqHelper.initTencent(savedInstanceState);

		weixinHelper = WeChatShare.getInstance(activity);
		weixinHelper.init(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.us_share_typeview, container, false);
	}

	@Override
	public void initViews(View parent) {
		leftCheckView = parent.findViewById(R.id.sel_check_front_lv);
		rightCheckView = parent.findViewById(R.id.sel_check_front_rv);

		shareButton = (TextView) parent.findViewById(R.id.share_to_third);
		String btnText = "";
		switch (shareType) {
		case SHARE_WEIBO:
			btnText = "分享到微博";
			break;
		case SHARE_WX:
			btnText = "分享到微信";
			break;
		case SHARE_WX_CIRCLE:
			btnText = "分享到朋友圈";
			break;
		case SHARE_QQ:
			btnText = "分享到QQ";
			break;
		case SHARE_QZONE:
			btnText = "分享到QQ空间";
			break;
		}
		shareButton.setText(btnText);

		leftPreview = (FrameLayout) parent.findViewById(R.id.sel_check_leftpv);
		rightPreview = (FrameLayout) parent
				.findViewById(R.id.sel_check_rightpv);
	}

	@Override
	public void initListeners() {
		leftCheckView.setOnClickListener(this);
		rightCheckView.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		leftPreview.setOnClickListener(this);
		rightPreview.setOnClickListener(this);
	}

	@Override
	public void handleMessage2(Message msg) {
	}

	@Override
	public void onMessage(Message msg) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the Weibo SSO and QQ SDK callbacks can complete.
		weiboHelper.onSsoActivityResult(requestCode, resultCode, data);
		qqHelper.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击小人的图片
		case R.id.sel_check_leftpv:
			shareButton.setBackground(getResources().getDrawable(
					R.drawable.sharefd_bg));
			isRightChecked = false;
			updateCheckState(isRightChecked);
			break;
		// 点击右图区域
		case R.id.sel_check_rightpv:
			// Here the drawable is set after updateCheckState, so it is the final background; on a
			// left tap the black colour from updateCheckState is applied last.
			isRightChecked = true;
			updateCheckState(isRightChecked);
			shareButton.setBackground(getResources().getDrawable(
					R.drawable.sharefd_bg));
			break;
		// 底部的分享按钮
		case R.id.share_to_third:

			share();
			break;
		}
	}

	/** 判断左右方框的选择状态 */
	public void updateCheckState(boolean isRightChecked) {// true代表右图，false代表小人
		// Three background calls run in order and only the last one lasts, so the button ends up
		// with the black colour; then exactly one check mark is made visible.
		shareButton.setBackgroundColor(getActivity().getResources()
				.getColor(R.color.color_black_000000));
		Drawable transparent = new ColorDrawable(Color.TRANSPARENT);
		shareButton.setBackgroundDrawable(transparent);
		LogUtil.errorFormat(this.getClass(),
				"---------------------------");
		shareButton.setBackgroundColor(this.getResources().getColor(
				R.color.black));
		if (isRightChecked) {
			leftCheckView.setVisibility(View.INVISIBLE);
			rightCheckView.setVisibility(View.VISIBLE);
		} else {
			leftCheckView.setVisibility(View.VISIBLE);
			rightCheckView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void pickAndSaveImage(Activity ct, String status) {

		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image*//*");
		startActivityForResult(intent, 0);

		if (status.equals("true")) {

			String pictureName = "/哈士奇.png";
			String picPath = EXTERNAL_DIR + "/download_test" + pictureName;

			qqHelper.shareLocalImageToQQ(false, picPath);
		}

		else {

			Toast toast = Toast.makeText(ct, "合成图片失败，请重试...",

			Toast.LENGTH_SHORT);

			toast.show();

		}

	}
	/** 分享 */
	public void share() {

		// Builds the text as URL, "上传了", description and "的故事", e.g. "u" and "d" give "u上传了d的故事".
		String shareContent = shareUrl + "上传了" + shareDescription + "的故事";
		// Read from the arguments again; it equals the field unless the arguments changed after
		// onCreate.
		int shareType = arguments.getInt(SHARE_TYPE_KEY, SHARE_WEIBO);

		if (!isRightChecked) {
			// 开启Loading
			LoadingDialogManager.show("", activity);
			// The task gets the image path, title, description, saved state, launch intent, type
			// and the built text with the title appended; it is started with the image path.
			ShareImageTask task = new ShareImageTask(activity, imagePath,
					shareTitle, shareDescription, savedState, launchIntent,
					shareType, shareContent + shareTitle);
			// 开始分享
			task.execute(imagePath);
		} else {
			switch (shareType) {
			case SHARE_WEIBO:

				// Weibo first gets its content set and then shares a web page, with "默认内容" as the
				// fallback text.
				weiboHelper.setShareContent(shareTitle, shareContent, shareDescription,
						null, "默认内容");
				weiboHelper.shareWebpage(shareTitle, "默认内容", "");
				break;
			case SHARE_WX:
				weixinHelper.setWebpageInfo(shareTitle, shareContent, shareDescription,
						null);
				break;
			case SHARE_WX_CIRCLE:
				weixinHelper.setWebpageInfoAlt(shareTitle, shareContent,
						shareDescription, null);
				break;
			case SHARE_QQ:
				// The QQ and Qzone branches also pass shareLink, which the other targets do not
				// use.
				qqHelper.shareWebPageToQQ(shareTitle, shareContent,
						shareDescription, shareLink, false);
				break;
			case SHARE_QZONE:
				qqHelper.shareToQzone(shareLink, shareTitle, shareContent,
						shareDescription);
				break;
			}
		}
	}
}
