/*
 * Downloads a picture from a URL in the background, stores it under a fixed name in the "us"
 * folder on external storage, and hands it to the share target chosen by the shareType code. The
 * constructor prepares the Sina, QQ and WeChat share managers from the caller's extras and intent,
 * so they are ready before the task runs. doInBackground fetches the bitmap and onPostExecute
 * passes it, or null, to handleResult. handleResult records click events, calls the chosen target
 * and, only after a successful download, finishes the calling activity, so the context must be an
 * Activity. saveBitmapToSdcard separately writes a bitmap to a named file and remembers its path.
 */
package com.belrevex.us.upload.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.log_sp_count.SPManager;
import com.belrevex.us.widget.dialog.UsProgress;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 网络加载图像并保存到SD卡
 */
public class MySaveTask extends AsyncTask{

	private Class targetClass;
	/**
	 * Read once when the class loads; loadShareBitmap and shareToQQ build the fixed file path from
	 * it.
	 */
	private static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Codes matched by the switches in handleResult; any other value shares nothing.
	 */
	public static final int SHARE_WECHAT = 18;
	public static final int SHARE_WECHAT_MOMENTS = 19;
	public static final int SHARE_QQ = 20;
	public static final int SHARE_QZONE = 21;
	public static final int SHARE_WEIBO = 22;


	private Context context;
	private String shareText;
	private String shareContent;
	private String shareUrl;
	private Bundle extras;
	private UpUsSinaShareManCon sinaShareManager;
	private UpUsQQShareManCon qqShareManager;
	private UpUsWeiXinShareManCon weixinShareManager;
	private int shareType;
	private String activityName;
	private int state;

	/**
	 * Kept as the string "true" or "false" because the QQ, WeChat and Sina helpers take the result
	 * in that form.
	 */
	private String saveResult = "false";

	private LinearLayout progressLayout;

	@Override
	@TargetApi(12)
	protected Object doInBackground(Object[] urls) {
		// Only the first parameter is used, as the image URL.
		return fetchBitmap((String[])urls);
	}

	@Override
	protected void onPostExecute(Object b) {
		// A null bitmap means the download failed, and handleResult takes its failure branch.
		handleResult((Bitmap)b);
	}

	/**
	 * Set by saveBitmapToSdcard to the absolute path of the last file it wrote.
	 */
	private String savedPath;

	public MySaveTask(Context context, String shareText, String shareContent, String shareUrl, Bundle extras, Intent intent, int shareType, String activityName) {
		this.context = context;
		this.shareText = shareText;
		this.shareContent = shareContent;
		this.shareUrl = shareUrl;
		this.extras = extras;
		this.shareType = shareType;
		this.activityName = activityName;
		//初始化新浪分享sdk
		sinaShareManager = UpUsSinaShareManCon.getInstance(context);
		sinaShareManager.initShareSdk(extras, intent);
		//初始化qq分享sdk
		qqShareManager = UpUsQQShareManCon.getInstance(context);
		qqShareManager.onCreate(extras);
		//初始化微信分享sdk
		weixinShareManager = UpUsWeiXinShareManCon.getInstance(context);
		weixinShareManager.initApi(extras);
	}

	/**
	 * Creates one folder level with mkdir, and an existing file of the same name is overwritten.
	 * The data is PNG-encoded, for which the quality value 100 has no effect, although the name
	 * ends in ".jpg".
	 */
	public void saveBitmapToSdcard(Bitmap b, String picName) throws IOException {
		String path = Environment.getExternalStorageDirectory() + "/us/" ;

		File folderFile = new File(path);

		if (!folderFile.exists()) {
			folderFile.mkdir();
		}

		File myCaptureFile = new File(path + picName + ".jpg");
		if (!myCaptureFile.exists()) {
			myCaptureFile.createNewFile();
		}
		savedPath = myCaptureFile.getAbsolutePath();
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		b.compress(Bitmap.CompressFormat.PNG, 100, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * 把图片存入图库，再交给包名对应的应用分享
	 */
	public void shareImageToApp(Bitmap bitmap, String packageName, String appName){

		try {
			//先把图片保存在图库，然后获取它的地址 imgUri
			ContentResolver cr = context.getContentResolver();
			// insertImage adds the bitmap to the media store and returns its content URI as a
			// string. A null result makes Uri.parse throw, which lands in the catch below with the
			// failure toast.
			String imgUri = MediaStore.Images.Media.insertImage(cr, bitmap, null, null);
			Uri imageFileUri = Uri.parse(imgUri);

			Intent intent = new Intent();
			ComponentName comp = null;
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, imageFileUri);
			intent.setType("image/*");

			List<ResolveInfo> resolveInfos = context.getPackageManager().
					queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);

			for(int i = 0; i < resolveInfos.size(); i++){

				Log.d("name===", resolveInfos.get(i).activityInfo.packageName);
				if(TextUtils.equals(resolveInfos.get(i).activityInfo.packageName, packageName)){
					comp = new ComponentName(resolveInfos.get(i).activityInfo.packageName,resolveInfos.get(i).activityInfo.name);
					break;
				}
			}

			if(comp != null){
				intent.setComponent(comp);
				context.startActivity(intent);
				// The success event is recorded only when the matching app was found and started.
				SPManager.recordEvent(ClickEvents.SHARE_WXSS_IMAGE_SUCCESS, System.currentTimeMillis());
				return;
			}

			// No activity from that package accepts the share, so the user is asked to install the
			// app.
			Toast.makeText(context, "请先安装" + appName, Toast.LENGTH_LONG).show();
		}catch (Exception e){
			Toast.makeText(context, "分享图片到" + appName + "失败", Toast.LENGTH_LONG).show();
		}

	}

	public Bitmap loadShareBitmap() {

		// Reads back the fixed file that handleResult stores through Utils.saveImageToUsDir;
		// decodeFile gives null if it is missing or unreadable.
		Bitmap bitmapBG= BitmapFactory.decodeFile(externalStorageDir + "/us/" + "哈士奇.jpg");

		return bitmapBG;
	}


	@TargetApi(12)
	protected Bitmap fetchBitmap(String... params) {
		try {
			Bitmap bitmap = downloadBitmap(params[0]);
			if (bitmap != null) {
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//分享图片到qq
	private void shareToQQ(Activity context, String value){

		// Only the string "true" shares the stored file; anything else shows a failure toast.
		if(value.equals("true")){
			String resultFilePath = externalStorageDir + "/us/" + "哈士奇.jpg";
			qqShareManager.shareLocalImage(false, resultFilePath);
		}else{
			Toast.makeText(context, "合成图片失败，请重试...", Toast.LENGTH_SHORT).show();
		}
	}

	//分享后的后续处理
	protected void handleResult(Bitmap b) {
		Log.d("dddddddddd===", "sdfs");
		// On success the bitmap is first stored under the fixed name, which the WeChat and QQ
		// branches then read back from disk.
		if (b != null) {
			Log.d("dddddddddd===", "if");
			if(progressLayout != null){
				progressLayout.setVisibility(View.GONE);
			}
			this.saveResult = "true";
			Utils.saveImageToUsDir(b, "哈士奇");
			switch (shareType) {
				case SHARE_WECHAT:
					SPManager.recordEvent(ClickEvents.SHARE_WXSS, System.currentTimeMillis());
					// The bitmap is reloaded from the stored file rather than taken from b.
					shareImageToApp(loadShareBitmap(), "com.tencent.mm", "微信");
					break;
				case SHARE_WECHAT_MOMENTS:
					SPManager.recordEvent(ClickEvents.SHARE_WXST_IMAGE, System.currentTimeMillis());
					weixinShareManager.shareImage(this.shareText, true, saveResult);
					break;
				case SHARE_QQ:
					SPManager.recordEvent(ClickEvents.SHARE_QQ_IMAGE, System.currentTimeMillis());
					shareToQQ((Activity) context, this.saveResult);
					break;
				case SHARE_QZONE:
					this.qqShareManager.shareToQzone(this.shareText, this.shareContent, this.shareUrl, this.shareUrl);
					break;
				case SHARE_WEIBO:
					SPManager.recordEvent(ClickEvents.SHARE_SINA_IMAGE, System.currentTimeMillis());
					// The Weibo text embeds activityName; the failure branch passes activityName
					// alone instead.
					String content = "我在us.上传了[" + activityName + "]活动的照片-us.非凡的活动记录者";
					sinaShareManager.shareAfterImageComposed(this.saveResult, true, content);
					break;
				default:
					break;
			}
			// Only this branch finishes the calling activity; after a failed download it stays
			// open.
			UsProgress.dismissLoading();
			((Activity) context).finish();

		} else {
			// After a failed download each target is still called with "false", so its helper can
			// run its own failure handling. Qzone gets the same link share in both branches.
			Log.d("ddddddddddkong===", "if");
			if(progressLayout != null){
				progressLayout.setVisibility(View.GONE);
			}
			UsProgress.dismissLoading();
				this.saveResult = "false";
				switch (shareType) {
					case SHARE_WECHAT:
						weixinShareManager.shareImage(this.shareText, false, this.saveResult);
						break;
					case SHARE_WECHAT_MOMENTS:
						this.weixinShareManager.shareImage(this.shareText, true, this.saveResult);
						break;
					case SHARE_QQ:
						this.shareToQQ((Activity)context, this.saveResult);
						break;
					case SHARE_QZONE:
						this.qqShareManager.shareToQzone(this.shareText, this.shareContent, this.shareUrl, this.shareUrl);
						break;
					case SHARE_WEIBO:
						this.sinaShareManager.shareAfterImageComposed(this.saveResult, true, this.activityName);
						break;
					default:
						break;
				}
			UsProgress.dismissLoading();
		}

	}

	/**
	 * Both timeouts are 10 s. Without a 200 response, the connection is closed and a
	 * RuntimeException is thrown, which fetchBitmap turns into null. A body that cannot be decoded
	 * or read also yields null.
	 */
	public Bitmap downloadBitmap(String url) throws Exception {
        URL myUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
		conn.setReadTimeout(10000);
		conn.setConnectTimeout(10000);
		conn.setRequestMethod("GET");

        InputStream inStream = null;
		if (conn.getResponseCode() == 200) {
			inStream = conn.getInputStream();
		}
        if (inStream != null) {
        	try {
        		
        		byte[] data = readStream(inStream);
                if(data!=null){
                	Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    return bitmap;
                } 
			} catch (Exception e) {
				e.printStackTrace();
			}
            inStream.close();
			return null;  
        }
        conn.disconnect();
        throw new RuntimeException("stream is null");
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then closes both streams. The whole body
     * is held in memory.
     */
    public static byte[] readStream(InputStream inStream) throws Exception{
    	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len=-1;
		while( (len=inStream.read(buffer)) !=-1){
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
		
	}
}
