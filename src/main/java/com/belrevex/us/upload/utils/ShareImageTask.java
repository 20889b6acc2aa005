/*
 * Downloads one image in the background and then, on the UI thread, hands it to the share target
 * chosen by shareType: WeChat, WeChat Moments, QQ, Qzone or Weibo. The constructor fetches and
 * initializes the WeChat, QQ and Sina helpers so they are ready before execute runs. The first
 * execute argument is the image URL. On success the bitmap is saved and shareResult becomes
 * "true", which the Moments, QQ and Weibo paths pass on as a flag. On failure each target is still
 * called, with "false". The context must be an Activity, because it is cast for sharing and
 * finished after a successful dispatch.
 */
package com.belrevex.us.upload.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrevex.us.core.logcache.EventLogUploader;
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.widget.loading.LoadingDialogManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ShareImageTask extends AsyncTask<String, Integer, Bitmap> {

	private LinearLayout progressView;
	/**
	 * Target codes compared against shareType in onImageLoaded.
	 */
	public static final int SHARE_WECHAT = 18;
	public static final int SHARE_WECHAT_MOMENTS = 19;
	public static final int SHARE_QQ = 20;
	public static final int SHARE_QZONE = 21;
	public static final int SHARE_WEIBO = 22;

	private String url;
	private Context context;
	private String title;
	private String content;
	private Bundle extras;
	private int shareType;

	private WeChatShare weChatShare;
	private QqShareHelper qqShare;
	private UpUsSinaShareManCon sinaShare;
	/**
	 * Passed to the helpers as a flag string, not a path: "true" once a bitmap arrives, "false"
	 * otherwise.
	 */
	private String shareResult = "false";
	private Class activityClass;
	private String photoTitle;
	// 外部存储根目录，合成图片保存在其下的 us 目录
	private static final String STORAGE_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private String savedImagePath;

	private int shareMode;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            context
	 */
	public ShareImageTask(Context context, String url, String title,
			String content, Bundle extras, Intent intent, int shareType,
			String photoTitle) {
		this.context = context;
		this.url = url;
		this.title = title;
		this.content = content;
		this.extras = extras;
		this.shareType = shareType;
		this.photoTitle = photoTitle;
		// Each helper is a shared singleton. Initializing them here means the share calls in
		// onImageLoaded find their SDK objects ready.
		sinaShare = UpUsSinaShareManCon.getInstance(context);
		sinaShare.initShareSdk(extras, intent);
		qqShare = QqShareHelper.getInstance(context);
		qqShare.initTencent(extras);
		weChatShare = WeChatShare.getInstance(context);
		weChatShare.init(extras);
	}

	/**
	 * mkdir makes only the us folder itself, not missing parents. savedImagePath is recorded
	 * before writing. The bitmap is written PNG-encoded despite the .jpg name, and PNG ignores the
	 * quality of 100.
	 */
	public void saveBitmap(Bitmap bitmap, String filename) throws IOException {
		File fileFolder = null;
		String filePath = Environment.getExternalStorageDirectory() + "/us/";

		fileFolder = new File(filePath);
		if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
			fileFolder.mkdir();
		}

		File f = new File(filePath + filename + ".jpg");
		if (!f.exists()) {
			f.createNewFile();
		}
		savedImagePath = f.getAbsolutePath();
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(f));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		bos.flush();
		bos.close();

	}

	/** 分享到app */
	public void shareImageToApp(Bitmap locater, String PkgName, String app_name) {
		// Inserts the bitmap into MediaStore and sends its Uri with ACTION_SEND to the first
		// activity whose package equals PkgName. If no such activity exists, the user is told to
		// install app_name. Any exception, including insertImage returning null (Uri.parse then
		// throws), shows a failure toast. The WeChat image success event is logged after launch
		// whatever the package was.
		try {
			String imgUrl = MediaStore.Images.Media.insertImage(context
					.getContentResolver(), locater, null, null);
			Uri imageUri = Uri.parse(imgUrl);
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			shareIntent.setType("image/*");
			List<ResolveInfo> resInfo = context.getPackageManager()
					.queryIntentActivities(shareIntent,
							PackageManager.GET_INTENT_FILTERS);
			ComponentName comp = null;
			for (int i = 0; i < resInfo.size(); i++) {
				LogUtil2.debug("name===", resInfo.get(i).activityInfo.packageName);
				if (TextUtils.equals(resInfo.get(i).activityInfo.packageName,
						PkgName)) {
					comp = new ComponentName(
							resInfo.get(i).activityInfo.packageName,
							resInfo.get(i).activityInfo.name);
					break;
				}
			}
			if (comp == null) {
				Toast.makeText(context, "请先安装" + app_name, Toast.LENGTH_LONG)
						.show();
				return;
			}
			shareIntent.setComponent(comp);
			context.startActivity(shareIntent);
			EventLogUploader.putTimestamp(ClickEvents.SHARE_WXSS_IMAGE_SUCCESS, System
					.currentTimeMillis());
		} catch (Exception e) {
			Toast.makeText(context, "分享图片到" + app_name + "失败",
					Toast.LENGTH_LONG).show();
		}
	}

	// 读取保存的图片
	public Bitmap loadSavedImage() {
		// Reads the same fixed path that shareImageToQQ shares. BitmapFactory returns null if the
		// file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(STORAGE_ROOT + "/us/哈士奇.jpg");
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	protected Bitmap doInBackground(String... arg0) {
		try {
			Bitmap bitmap = downloadBitmap(arg0[0]);
			if (bitmap != null) {
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	private void shareImageToQQ(final Activity context, String path) {
		// path here is shareResult: "true" shares the fixed local file, and anything else only
		// shows a toast saying composing the image failed.
		if (path.equals("true")) {
			String filepath = STORAGE_ROOT + "/us/哈士奇.jpg";
			qqShare.shareLocalImageToQQ(false, filepath);
		} else {
			Toast.makeText(context, "合成图片失败，请重试...", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		onImageLoaded(bitmap);
	}

	protected void onImageLoaded(Bitmap bitmap) {
		LogUtil2.debug("dddddddddd===", "sdfs");
		if (bitmap != null) {
			LogUtil2.debug("dddddddddd===", "if");
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
			// Set before the switch because the Moments, QQ and Weibo branches pass it on.
			shareResult = "true";
			ImageUtils.saveBitmapToFile(bitmap, "哈士奇");
			switch (shareType) {
			case SHARE_WECHAT:
				EventLogUploader.putTimestamp(ClickEvents.SHARE_WXSS_IMAGE, System
						.currentTimeMillis());
				Bitmap bmp = loadSavedImage();
				// Plain WeChat goes through the system share intent with the file reloaded from
				// disk, not through the WeChat helper.
				shareImageToApp(bmp, "com.tencent.mm", "微信");
				break;
			case SHARE_WECHAT_MOMENTS:
				EventLogUploader.putTimestamp(ClickEvents.SHARE_WXST_IMAGE, System
						.currentTimeMillis());
				// 朋友圈分享读取 us_temp.jpg
				ImageUtils.saveBitmapToFile(bitmap, "us_temp");
				weChatShare.shareImageAsync(url, true, shareResult);
				break;
			case SHARE_QQ:
				EventLogUploader.putTimestamp(ClickEvents.SHARE_QQ_IMAGE, System
						.currentTimeMillis());
				shareImageToQQ((Activity) context, shareResult);
				break;

			case SHARE_QZONE:
				// Qzone is given the image URL, not the downloaded bitmap, so both branches make
				// the same call.
				qqShare.shareToQzone(url, title, content, content);
				break;

			case SHARE_WEIBO:
				EventLogUploader.putTimestamp(ClickEvents.SHARE_SINA_IMAGE, System
						.currentTimeMillis());
				String message = "我在Us.上传了[" + photoTitle + "]的照片-Us.非凡的活动记录者";
				sinaShare.shareAfterImageComposed(shareResult, true, message);
				break;

			default:
				break;
			}
			// Only the success path finishes the Activity; after a failure it stays open.
			LoadingDialogManager.dismiss();
			((Activity) context).finish();

		} else {
			LogUtil2.debug("ddddddddddkong===", "if");
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
			LoadingDialogManager.dismiss();
			// Each target is still called with "false", leaving the helper, or the QQ toast, to
			// report the failure.
			shareResult = "false";

			switch (shareType) {
			case SHARE_WECHAT:
				weChatShare.shareImageAsync(url, false, shareResult);
				break;
			case SHARE_WECHAT_MOMENTS:
				weChatShare.shareImageAsync(url, true, shareResult);
				break;
			case SHARE_QQ:
				shareImageToQQ((Activity) context, shareResult);
				break;
			case SHARE_QZONE:
				qqShare.shareToQzone(url, title, content, content);
				break;

			case SHARE_WEIBO:
				// On failure Weibo gets the bare photoTitle instead of the composed message.
				sinaShare.shareAfterImageComposed(shareResult, true, photoTitle);
				break;

			default:
				break;
			}
			LoadingDialogManager.dismiss();
		}
	}

	/**
	 * Sends a GET with 10-second connect and read timeouts. Only a 200 response is read; anything
	 * else throws "stream is null". Returns null when the bytes do not decode to an image, and an
	 * exception while reading is printed and also ends in null.
	 */
	public Bitmap downloadBitmap(String uri) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri)
				.openConnection();
		conn.setReadTimeout(10000);
		conn.setConnectTimeout(10000);
		conn.setRequestMethod("GET");
		InputStream inStream = null;
		if (conn.getResponseCode() == 200) {
			inStream = conn.getInputStream();
		}
		if (inStream == null) {
			throw new RuntimeException("stream is null");
		} else {
			try {
				byte[] data = readStream(inStream);
				if (data != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					return bitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			inStream.close();
		}
		return null;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams, so
	 * the caller gets its input stream back closed. An empty stream yields a zero-length array.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

}
