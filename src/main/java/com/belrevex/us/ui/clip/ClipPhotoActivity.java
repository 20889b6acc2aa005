/*
 * Shows the image named by the "path" extra inside a crop frame, lets the user cut out a region,
 * and returns the saved JPEG's path to the caller. The clip-mode extra, read once in onCreateSafe,
 * picks both the layout to inflate and the view whose clip() the OK handler calls later. OK writes
 * the bitmap into MyApp.TEMP_IMAGE_CACHE and then finishes; cancel finishes at once.
 */
package com.belrevex.us.ui.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belrevex.photopicker.PhotoPickerActivity;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.ui.base.BaseFragmentActivity;
import com.belrevex.us.util.BitmapUtil2;
import com.belrevex.us.util.SystemUtil;
import com.belrevex.us.widget.clip.ClipImageLayout;
import com.belrevex.us.widget.clip.RectClipImageLayout;

import java.io.File;

import net.bither.util.NativeUtil;

/**
 * 剪切图片
 *
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ClipPhotoActivity  extends BaseFragmentActivity{

	private ClipImageLayout clipImageLayout;//选取框
	private RectClipImageLayout rectClipImageLayout;//矩形选取框
	private Button cancelButton;// 取消按钮
	private Button okButton;// 确定按钮
	private String imagePath;
	private Intent intent;
	/**
	 * Mode 0 uses the rectangular frame; any other value, including the -1 default when the extra
	 * is missing, uses ClipImageLayout. Only the view field matching this mode is assigned, so the
	 * OK handler must branch on the same value.
	 */
	private int clipMode=-1;//裁剪模式
	
	@Override
	protected void onActivityResultSafe(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Passed to setResult when a cropped file was written, so callers compare against this value.
	 * It is static and not final, so a change affects every instance.
	 */
	public static int resultCode=2001;



	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSafe(savedInstanceState);

		intent = getIntent();
		imagePath = intent.getStringExtra("path");

		clipMode=intent.getIntExtra(PhotoPickerActivity.EXTRA_CLIP_TYPE,-1);
		if(clipMode==0){
			setContentView(R.layout.rect_clip_layout);
			rectClipImageLayout= (RectClipImageLayout) findViewById(R.id.id_RectclipImageLayout);
			rectClipImageLayout.setImageBitmap(BitmapUtil2.decodeSampledBitmap(imagePath,1080));//设置大图
		}else{
			setContentView(R.layout.clip_layout);
			clipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
			clipImageLayout.setImageBitmap(BitmapUtil2.decodeSampledBitmap(imagePath,1080));//设置大图
		}

		cancelButton = (Button) findViewById(R.id.bt_cancel);

		okButton = (Button) findViewById(R.id.bt_ok);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without calling setResult.
				finish();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap bitmap;
				if(clipMode==0){
					bitmap=rectClipImageLayout.clip();//获取矩形选取框的剪切图片
				}else{
					bitmap=clipImageLayout.clip();// 获取选取框剪切的图片
				}
				// 保存到本地
				File image_cache=new File(MyApp.TEMP_IMAGE_CACHE);
				if(!image_cache.exists()){
					image_cache.mkdirs();
				}
				// The name is the current time in milliseconds, so each save creates a new file
				// unless two saves fall in the same millisecond.
				File file=new File(image_cache,System.currentTimeMillis()+".jpg");
				// Uses native compression at quality 50 when SystemUtil allows it; otherwise
				// SystemUtil.saveBitmap writes the file.
				if (SystemUtil.canUseNativeCompress()) {
					// The write is tried at most ten times (count 1 to 10) and stops as soon as
					// the file exists. If no file was written after ten tries, no path is returned
					// and the caller receives the canceled result.
					int count=1;
					while (!file.exists()&&count!=11) {
						NativeUtil.compressBitmap(bitmap, 50, file.getAbsolutePath(), true);
						System.out.println("------- 裁切路径 -------" + file.getAbsolutePath()+" ----count = "+count);
						count++;
					}
				}else{
					int count=1;
					while (!file.exists()&&count!=11) {
						// With a null bitmap nothing is written, so all ten passes run without
						// creating the file and the activity closes through the check below.
						if(bitmap!=null)
							SystemUtil.saveBitmap(file.getAbsolutePath(), bitmap);
						System.out.println("------- 裁切路径 -------" + file.getAbsolutePath()+" ----count = "+count);
						count++;
					}
				}
				
				if(!file.exists()){
					finish();
					return;
				}
				// This local Intent hides the field of the same name; the result reuses the "path"
				// key that carried the source image in.
				Intent intent=new Intent();
				intent.putExtra("path",file.getAbsolutePath());
				setResult(resultCode, intent);
				finish();
			}
		});
	}

	@Override
	protected void onStartSafe() {

	}


}
