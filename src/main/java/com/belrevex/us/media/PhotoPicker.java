/*
 * Gets an image from the album, the camera or a picker screen, crops it, and hands the file path
 * to a PhotoCallback. Each entry point (pickImage, showSourceSheet, showBottomDialog,
 * startPhotoPicker) stores the callback and starts an activity for a result from the held
 * Activity. The host must forward its onActivityResult here. A camera result crops the file
 * written at picturePath, an album result resolves the picked image's path and crops it, and a
 * successful crop reports picturePath. callback, picturePath and activity are shared state, so the
 * last entry point called decides which callback receives the result.
 */
package com.belrevex.us.media;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.mydailog.OnDismissListener;
import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.mydailog.AlertView;
import com.belrevex.mydailog.dailog.CusDialogView;
import com.belrevex.photopicker.PhotoPickerActivity;
import com.belrevex.photopicker.utils.PhotoPickerIntent;
import com.belrevex.us.R;
import com.belrevex.us.ui.clip.ClipPhotoActivity;
import com.belrevex.us.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoPicker extends ContextHolder implements OnDismissListener, OnItemClickListener {

	public static final String IMAGE_MIME_TYPE = "image/*";
	/**
	 * The shared instance from getInstance has no Activity; setActivity must be called before any
	 * launch, since every launch dereferences activity.
	 */
	static PhotoPicker instance;
	public static final int REQUEST_CAMERA = 11;
	public static final int REQUEST_PICK = 22;
	public static final int REQUEST_CROP = 33;
	/**
	 * These values equal the action-sheet positions: the first item (index 0) opens the album and
	 * the second (index 1) opens the camera.
	 */
	private static final int SOURCE_CAMERA = 1;
	private static final int SOURCE_ALBUM = 0;

	private Activity activity;

	private PhotoCallback callback = null;

	private String savedPath;

	/**
	 * Written by createImageFile before the camera starts, or by handlePickResult after a pick.
	 * cropSavedPhoto reads it, and it is reported after the crop.
	 */
	private String picturePath = null;

	/**
	 * Stays 0 until startPhotoPicker sets it, so the first branch of onActivityResult also matches
	 * request code 0 until then.
	 */
	private int photoRequestCode;

	private Uri cropUri;

	public PhotoPicker() {
	}

	public PhotoPicker(Activity activity) {
		this.activity = activity;
	}

	public void detach() {
		activity = null;
	}

	public static PhotoPicker getInstance() {
		if (instance == null) {
			instance = new PhotoPicker();
		}
		return instance;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * A source other than SOURCE_ALBUM or SOURCE_CAMERA starts nothing, but the callback is still
	 * replaced.
	 */
	public void pickImage(int source, PhotoCallback callback) {
		this.callback = callback;
		switch (source) {
		case SOURCE_ALBUM:
			Intent it = new Intent(Intent.ACTION_PICK, null);
			it.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_MIME_TYPE);
			activity.startActivityForResult(it, REQUEST_PICK);
			break;
		case SOURCE_CAMERA:
			openCamera();
			break;
		default:
		}
	}

	public void showSourceSheet(PhotoCallback callback) {
		this.callback = callback;
		AlertView view = new AlertView(null, null, "取消", null, new String[] {
				"本地相册", "本机拍照" }, activity, AlertView.Style.ActionSheet, this);
		view.show();

	}

	@Override
	public void onItemClick(Object o, int position) {
		switch (position) {
		// Position -1 does nothing.
		case -1:
			break;
		case SOURCE_ALBUM:
			Intent it = new Intent(Intent.ACTION_PICK, null);
			it.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_MIME_TYPE);
			activity.startActivityForResult(it, REQUEST_PICK);
			break;
		case SOURCE_CAMERA:
			openCamera();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismiss(Object o) {
		Toast.makeText(activity, "消失了", Toast.LENGTH_SHORT).show();
	}

	public void showBottomDialog(final PhotoCallback callback) {
		this.callback = callback;
		CusDialogView.showDialog(activity, R.layout.dialog_bottom_app,
				new CusDialogView.DialogCallback() {

					@Override
					public void initDialog(CusDialogView cusDialog) {
						cusDialog.setGravity(Gravity.BOTTOM);
						cusDialog.setSize(-1, 0);
					}

					@Override
					public void addDialogListener(final View view) {
						TextView one = (TextView) view
								.findViewById(R.id.dialog_txt_one);// 第一条
						View one_line = view.findViewById(R.id.d_oneline);

						TextView two = (TextView) view
								.findViewById(R.id.dialog_txt_two);// 第二条
						View two_line = view.findViewById(R.id.d_twoline);

						CusDialogView.setItem(one, "本地相册", one_line,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent it = new Intent(
												Intent.ACTION_PICK, null);
										it.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												IMAGE_MIME_TYPE);
										activity.startActivityForResult(it,
												REQUEST_PICK);

									}

								});
						CusDialogView.setItem(two, "本机拍照", two_line,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										openCamera();
									}
								});

						((TextView) view.findViewById(R.id.dialog_app_cancle))
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										CusDialogView.dismissDialog();
									}
								});

					}
				});
	}
	
	/**
	 * Opens the picker screen for one photo, with the camera shown. Its result arrives with
	 * resultCode ClipPhotoActivity.resultCode and the path in the "path" extra, which goes to the
	 * callback unchanged.
	 */
	public void startPhotoPicker(Activity activity,PhotoCallback callback){
		this.photoRequestCode = 101;
		this.callback = callback;
		PhotoPickerIntent intent = new PhotoPickerIntent(activity);
		intent.setPhotoCount(1);
		intent.putExtra(PhotoPickerActivity.EXTRA_MODE, 1);
		intent.setShowCamera(true);
		activity.startActivityForResult(intent, photoRequestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == photoRequestCode && resultCode == ClipPhotoActivity.resultCode ) {
			String s = intent.getStringExtra("path");
			System.out.println("-------------------------裁切图片路径-----------" + s);
			if (callback != null) {
				callback.onPathResult(s);
			}
		} else {
			// A cancelled result of any of the three request codes ends the flow silently, with no
			// callback.
			if (resultCode != Activity.RESULT_CANCELED) {
				if (requestCode == REQUEST_CAMERA) {
					// Needs no intent data, because the camera wrote to the file whose path
					// createImageFile saved in picturePath.
					cropSavedPhoto();
				}
				if (intent != null) {
					if (requestCode == REQUEST_PICK) {
						handlePickResult(intent);
					}
				}

				// The crop's output is pointed at its input uri in setCropExtras, so for a camera
				// shot the cropped image is written back to picturePath, the path reported here.
				if (requestCode == REQUEST_CROP
						&& resultCode == Activity.RESULT_OK) {
					String s = intent != null ? intent.getStringExtra("path") : null;
					if (callback != null) {
						callback.onPathResult(picturePath);
					}
				}
			}
		}

	}

	/**
	 * First tries the MediaStore DATA column, then the uri's own path. It shows a "file not found"
	 * toast only when there is no uri at all or neither gives a path.
	 */
	private void handlePickResult(Intent intent) {
		Uri tmpUri = intent.getData();
		String path = null;
		if (tmpUri != null) {
			path = getRealPath(tmpUri);

		}
		if (path == null && tmpUri != null) {
			path = tmpUri.getPath();
		}
		if (path == null) {
			ToastUtils.showShortToast("文件未找到", activity);

		} else {
			picturePath = path;
			// Crops the original uri, not the resolved path, so the crop reads and writes through
			// the provider's uri.
			startCrop(REQUEST_CROP, tmpUri);
		}
	}

	private void cropSavedPhoto() {
		if (picturePath != null) {
			Uri uri = Uri.fromFile(new File(picturePath));
			startCrop(REQUEST_CROP, uri);
		}
	}

	private void startCrop(int code, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_MIME_TYPE);
		setCropExtras(intent, uri);
		activity.startActivityForResult(intent, code);
	}

	/**
	 * Asks for a 1:1 crop scaled to 600x600 JPEG. With return-data false, the image is written to
	 * EXTRA_OUTPUT rather than returned as a bitmap in the intent.
	 */
	private void setCropExtras(Intent intent, Uri uri) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}

	/**
	 * Returns null when the query gives no cursor, the DATA column is absent or there are no rows;
	 * the cursor is closed whenever one was returned.
	 */
	private String getRealPath(Uri uri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, proj, null,
				null, null);
		if (null != cursor) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				res = cursor.getString(column_index);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}

	public void setCallback(PhotoCallback callback) {
		this.callback = callback;
	}

	public interface PhotoCallback {
		public void onPhotoResult(Bitmap b, String picPath);

		public void onPathResult(String path);
	}

	/**
	 * The name is "JPEG" plus a yyyyMMdd_HHmmss stamp; createTempFile adds its own unique digits
	 * and the ".jpg" suffix. The file goes in the public Pictures folder, which is created if
	 * missing.
	 */
	private File createImageFile() throws IOException {
		String timeStamp = "JPEG"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		File image = File.createTempFile(timeStamp, /* prefix */".jpg", /* suffix */
				storageDir /* directory */
		);
		// This side effect is what later lets cropSavedPhoto find the photo after REQUEST_CAMERA
		// returns.
		picturePath = image.getAbsolutePath();
		return image;
	}

	private void openCamera() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// When no app can handle image capture, nothing starts and the callback is never called.
		if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// If the file can't be created, the error is logged and the camera is not started.
				Log.e("dispatchTakePictureIntent", ex.getMessage());
			}

			if (photoFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				activity.startActivityForResult(takePictureIntent,
						REQUEST_CAMERA);
			}
		}
	}
}
