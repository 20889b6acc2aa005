/*
 * Lets a screen get one image file path from the gallery, the camera or a photo picker. Gallery
 * and camera images are first cropped to a 600×600 square by the system crop activity. The request
 * methods store the ILoadImageCallback and start an activity on the held Activity. The host must
 * forward its onActivityResult here, which turns camera or gallery results into a crop request and
 * finally calls onImagePath. imagePath is the shared state: createImageFile sets it, the crop
 * writes its output there, and the crop result reports it.
 */
package com.belrevex.us.mcontroller;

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
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.mydailog.AlertView;
import com.belrevex.mydailog.OnDismissListener;
import com.belrevex.mydailog.OnItemClickListener;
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

/**
 * 图片上传类
 */
public class PicUploadManCon implements OnDismissListener,OnItemClickListener
{
    /**
     * Request codes matched in onActivityResult; REQUEST_CODE_CROP is used for crops started from
     * both camera and gallery results.
     */
    public static final int REQUEST_CODE_CAMERA = 11; //相机请求码
    public static final int REQUEST_CODE_PICK   = 22; //相册请求码
    public static final int REQUEST_CODE_CROP   = 33; //剪切请求码

    public static final String IMAGE_MIME_TYPE = "image/*";
    /**
     * getInstance creates it with the no-argument constructor, so activity stays null until
     * setActivity is called.
     */
    static PicUploadManCon instance;

    private static final int OPTION_ALBUM  = 0; //0：相册
    private static final int OPTION_CAMERA = 1; //1：相机

    private Activity         activity; //操作上下文
    private ILoadImageCallback callback = null;//回调函数
    /**
     * Stays 0 until pickFromPhotoPicker sets it to 101; onActivityResult compares incoming request
     * codes against it.
     */
    private int    requestCode;
    /**
     * Path of the file the crop writes to; createImageFile sets it, and handleGalleryResult sets
     * it briefly.
     */
    private String imagePath = null; // 要加载的图片路径
    private Uri    imageUri;
    private String tempPath;

    public PicUploadManCon(){}

    public PicUploadManCon(Activity activity){
        this.activity = activity;
    }

    /**
     * After release, any method that starts an activity needs setActivity first, or it
     * dereferences null.
     */
    public void release(){
        this.activity = null;
    }

    public static PicUploadManCon getInstance(){
        if (instance == null)
        {
            instance = new PicUploadManCon();
        }
        return instance;
    }

    public Activity getActivity()
    {
        return activity;
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * An option of 0 opens the gallery and 1 the camera; any other value only replaces callback.
     */
    public void pickImage(int option, ILoadImageCallback callback){
        this.callback = callback;
        switch (option)
        {
            case OPTION_ALBUM: // 打开相册
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_MIME_TYPE);
                activity.startActivityForResult(intent, REQUEST_CODE_PICK);
                break;
            case OPTION_CAMERA: //打开相机
                openCamera();
                break;
            default:
                break;
        }
    }

    /**
     * The item order matters: onItemClick maps position 0 to the album and 1 to the camera, the
     * same values as OPTION_ALBUM and OPTION_CAMERA.
     */
    public void showImageSourceSheet(ILoadImageCallback callback){
        this.callback = callback;
        AlertView actionSheet = new AlertView(null, null, "取消", null,
                new String[]{ "本地相册", "本机拍照"}, activity, AlertView.Style.ActionSheet, this);
        actionSheet.show();
    }
    @Override
    public void onItemClick(Object o, int position)
    {
        // Position -1 starts nothing.
        if (position != -1)
        {
            switch (position)
            {
                case OPTION_ALBUM: // 打开相册
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_MIME_TYPE);
                    activity.startActivityForResult(intent, REQUEST_CODE_PICK);
                    break;
                case OPTION_CAMERA: //打开相机
                    openCamera();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDismiss(Object o)
    {
        Toast.makeText(activity, "消失了", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a bottom-anchored dialog with the same two sources. Here only the cancel entry calls
     * CusDialogView.dismissDialog.
     */
    public void showImageSourceDialog(final ILoadImageCallback callback){
        this.callback = callback;

        CusDialogView.showDialog(activity, R.layout.dialog_bottom_app, new CusDialogView.DialogListener()
        {
            @Override
            public void initDialog(CusDialogView cdv)
            {
                cdv.setGravity(Gravity.BOTTOM);
                cdv.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            }

            @Override
            public void addDialogListener(View v)
            {
                TextView dialog_txt_one  = (TextView) v.findViewById(R.id.dialog_txt_one);
                View       dialogOneLine = v.findViewById(R.id.d_oneline);
                TextView dialog_txt_two  = (TextView) v.findViewById(R.id.dialog_txt_two);
                View     dialogTwoLine   = v.findViewById(R.id.d_twoline);

                CusDialogView.setItem(dialog_txt_one, "本地相册", dialogOneLine, new View.OnClickListener(){
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_MIME_TYPE);
                        activity.startActivityForResult(intent, REQUEST_CODE_PICK);
                    }
                });

                CusDialogView.setItem(dialog_txt_two, "本机拍照", dialogTwoLine, new View.OnClickListener(){
                    @Override
                    public void onClick(View view)
                    {
                        // 打开相机
                        openCamera();
                    }
                });

                // 弹出框
                TextView dialog_app_cancle = (TextView) v.findViewById(R.id.dialog_app_cancle);
                dialog_app_cancle.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view)
                    {
                        CusDialogView.dismissDialog();
                    }
                });
            }
        });
    }



    /**
     * 启动PhotoPicker页面选择图片
     *
     * @param activity
     * @param callback
     */
    public void pickFromPhotoPicker(Activity activity, ILoadImageCallback callback)
    {
        // This result skips the crop steps. For request code 101, onActivityResult expects
        // ClipPhotoActivity.resultCode with a "path" extra and passes that path straight to
        // onImagePath. setPhotoCount(1) limits the pick to one photo.
        this.requestCode = 101;
        this.callback = callback;
        PhotoPickerIntent intent = new PhotoPickerIntent(activity);
        intent.setPhotoCount(1);
        intent.putExtra(PhotoPickerActivity.EXTRA_EXTEND, 1);//扩展
        intent.setShowCamera(true);
        activity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //裁切图片成功
        if (requestCode==this.requestCode && resultCode== ClipPhotoActivity.resultCode){
            // data is read without a null check, so this result must carry an Intent.
            String picPath = data.getStringExtra("path");
            System.out.println("-------------------------裁切图片路径-----------"+picPath);
            if (callback!=null)
            {
                callback.onImagePath(picPath);
            }
            return;
        }
        // Cancelled camera, gallery or crop results stop here, so no callback fires.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            return;
        }

        // The camera was told to write to imagePath, so its result may carry no data. The crop
        // therefore starts here, before the null-data check below would return.
        if (requestCode == REQUEST_CODE_CAMERA)
        {
            cropCapturedImage();
        }

        // Crop results get through even without data, because the cropped file is found through
        // imagePath.
        if (data == null && requestCode != REQUEST_CODE_CROP)
        {
            return;
        }

        // 从相册得到图片时进行剪切
        if (requestCode == REQUEST_CODE_PICK)
        {
            // Example: a gallery content Uri resolves through the DATA column to a file path. A
            // new temp file is then made for the output, and the crop starts with request code 33.
            handleGalleryResult(data);
        }

        if (requestCode == REQUEST_CODE_CROP)
        {
            if(resultCode == Activity.RESULT_OK){
                // data can be null here because crop results skip the null check above.
                String picPath = data != null ? data.getStringExtra("path") : null;
                if (callback!=null)
                {
                    // Passes imagePath, not picPath. The crop writes to the file imagePath names,
                    // so imagePath names the cropped result.
                    callback.onImagePath(imagePath);
                }
            }
        }
    }

    /**
     * 从相册获取到图片
     *
     */
    private void handleGalleryResult(Intent data)
    {
        // The DATA column lookup is tried first, and uri.getPath() is the fallback when it gives
        // nothing.
        Uri uri = data.getData();
        String path = null;
        if (uri != null)
        {
            path = getRealPathFromUri(uri);
        }
        if (path == null && uri != null)
        {
            path = uri.getPath();
        }

        if (path == null)
        {
            ToastUtils.showShortToast("文件未找到", activity);
            return;
        }

        // On success, createImageFile overwrites this with the new output file's path. This source
        // path remains only when file creation fails and the method returns.
        imagePath = path;
        // The picked Uri is the crop input. The output is a new file, so the cropped image lands
        // where imagePath points.
        try
        {
            createImageFile();
        }
        catch (IOException ex)
        {
            Log.e("handleGalleryResult", "createImageFile", ex);
            ToastUtils.showShortToast("文件未找到", activity);
            return;
        }
        startCrop(REQUEST_CODE_CROP, uri);
    }

    /**
     * 相机结果处理
     */
    private void cropCapturedImage()
    {
        // imagePath is null if openCamera could not create its file; then no crop starts and the
        // callback never fires. Otherwise the photo file is both the crop input and, through
        // startCrop, its output.
        if (imagePath != null)
        {
            startCrop(REQUEST_CODE_CROP, Uri.fromFile(new File(imagePath)));
        }
    }

    /**
     * 图片裁切
     *
     * @param requestCode
     * @param inputUri
     */
    private void startCrop(int requestCode, Uri inputUri){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, IMAGE_MIME_TYPE);
        // The output is always imagePath, so imagePath must be set before any crop starts.
        putCropExtras(intent, Uri.fromFile(new File(imagePath)));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 设置裁切共有参数
     *
     */
    private void putCropExtras(Intent intent, Uri output)
    {
        intent.putExtra("crop", "true");// 可裁剪
        intent.putExtra("aspectX", 1); // 宽高比
        intent.putExtra("aspectY", 1); // 宽高比
        // A 1:1 aspect with outputX and outputY both 600 gives a 600×600 image. With return-data
        // false the crop writes to EXTRA_OUTPUT instead of returning a bitmap, which is why the
        // result is read from imagePath.
        int side = 600;
        intent.putExtra("outputX", side); // 输出图片大小
        intent.putExtra("outputY", side); // 输出图片大小
        intent.putExtra("noFaceDetection", true); // 去除人脸检测
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false); // 不需要返回对象
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output); // 输出文件路径
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 输出文件格式
    }

    /**
     * 根据Uri查询图片的文件路径
     *
     * @param uri
     */
    private String getRealPathFromUri(Uri uri)
    {
        String path       = null;
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        // Returns null when the query gives no cursor, the DATA column is missing (index -1) or
        // there is no row. The cursor is closed whenever one was returned.
        Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null)
        {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index != -1 && cursor.moveToFirst())
            {
                path = cursor.getString(column_index);
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return path;
    }

    private void onPathChanged(String path){

    }

    public void setCallback(ILoadImageCallback callback)
    {
        this.callback = callback;
    }

    /**
     * 图片加载后回调接口
     */
    public interface ILoadImageCallback
    {

        //得到图片路径后调用
        public void onImagePath(String path);
        public void onImageLoaded(Bitmap bitmap, String path);
    }

    private File createImageFile() throws IOException
    {
        // The name is "JPEG" plus a second-resolution timestamp, and File.createTempFile adds
        // generated characters before ".jpg", so two files made in the same second still differ.
        // The file goes in the shared public Pictures directory, which is created when absent.
        String       timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String       imageFileName = "JPEG" + timeStamp;
        File albumF = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!albumF.exists()){
            albumF.mkdirs();
        }
        File imageF = File.createTempFile(imageFileName, ".jpg", albumF);

        // openCamera, handleGalleryResult and startCrop rely on this side effect: imagePath now
        // names the new file.
        imagePath = imageF.getAbsolutePath();
        return imageF;
    }

    private void openCamera()
    {
        // If no app handles image capture, or the file cannot be created, nothing starts and the
        // callback is never called.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null){
            // Create the File where the photo should go
            File photoFile = null;
            try{
                photoFile = createImageFile();
            }catch (IOException ex){
                // Error occurred while creating the File
                Log.e("dispatchTakePictureIntent", ex.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null){
                // EXTRA_OUTPUT makes the camera save the full photo into the new file rather than
                // return it in data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                activity.startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
            }
        }
    }
}
