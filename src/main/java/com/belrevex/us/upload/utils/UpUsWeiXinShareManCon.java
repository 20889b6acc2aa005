/*
 * Sends images and web-page links to WeChat chats or the timeline through the WeChat SDK, and can
 * also start a WeChat login request. Callers get a shared object from getInstance. For web pages
 * they first store the page fields with setShareInfo or updateShareInfo. They then call shareImage
 * or shareWebpage, which each create a fresh IWXAPI and show a toast when WeChat is missing.
 * Otherwise they hand off to shareByType, which builds a WXMediaMessage with a compressed
 * thumbnail and sends it. shareImage runs that work on a new thread; shareWebpage runs it on the
 * calling thread. Some successful sends write a tag into a static field of WXEntryActivity.
 */
package com.belrevex.us.upload.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrevex.us.R;
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.BitmapUtil;
import com.belrevex.us.util.apptest.LogOut;
import com.belrevex.us.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class UpUsWeiXinShareManCon {

    /**
     * Used for toasts, resources and system services; for the shared instance, this is whichever
     * context the first getInstance call supplied.
     */
    Context context;
    private String webpageUrl;
    private String shareText;
    private String webpageDescription;
    private Bitmap thumbnail;
    private IWXAPI api;
    private static final int thumbSize = 150;
    /**
     * Type codes for shareByType. They are instance fields, but their constant initializers make
     * them usable as case labels.
     */
    public final int typeLogo = 18;
    public final int typeLocalFile = 19;
    public final int typeNetUrl = 20;
    public final int typeWebpage = 21;
    private String webpageTitle;

    /**
     * Read once when the class loads, then used to build the fixed local image path.
     */
    private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final int timeout = 10000;

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    /**
     * Created on the first getInstance call and kept until clearInstance, so later getInstance
     * calls ignore their context argument.
     */
    public static UpUsWeiXinShareManCon instance;

    public static UpUsWeiXinShareManCon getInstance(Context context) {
        if (instance == null) instance = new UpUsWeiXinShareManCon(context);
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public static WeakReference<Context> contextRef;

    public UpUsWeiXinShareManCon(Context context) {
        this.context = context;
    }

    /**
     * requestLogin sends through api, so this or an earlier share call must have set it first.
     */
    public void initApi(Bundle bundle) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
    }

    public void onLoginClick(final View view) {
        requestLogin();
    }

    private void requestLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechatLS_sdk_demo_test";
        api.sendReq(req);
    }

    public void shareImage(final String imageUrl, final boolean localFile, final String status) {

        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);

        if(!api.isWXAppInstalled()){
            ToastUtils.showShortToast("您没有安装微信",context);
        }else {
            // status must be non-null; any value other than "true" only shows a failure toast.
            if (status.equals("true")) {
                Log.d("dddddddddd===", "thread1");
                // The network branch downloads the image, which Android does not allow on the main
                // thread, so both branches run here.
                new Thread(new Runnable() {
                    public void run() {
                        if (!localFile) {
                            Log.d("dddddddddd===", "thread2");
                            // localFile is also passed as toTimeline, so a network image goes to a
                            // chat and a local file goes to the timeline. status fills the unused
                            // filePath slot.
                            shareByType(typeNetUrl, localFile, imageUrl, status, "");
                        } else {
                            Log.d("dddddddddd===", "thread3");
                            shareByType(typeLocalFile, localFile, imageUrl, status, "");
                        }
                    }
                }).start();
            } else {
                ToastUtils.showShortToast("合成图片失败,请重试...", context);
            }
        }
    }

    /**
     * Only toTimeline and thumbPath reach the webpage case. The page URL, title and description
     * come from the fields set by setShareInfo or updateShareInfo, and imgUrl and filePath are not
     * read there.
     */
    public void shareWebpage(final String imgUrl, final boolean toTimeline, final String filePath,String thumbPath) {
        api = WXAPIFactory.createWXAPI(this.context, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShortToast("您没有安装微信",context);
        }else{
            shareByType(typeWebpage, toTimeline, imgUrl, filePath,thumbPath);
        }
    }

    /**
     * Every request type falls to the default branch, so requests are ignored.
     */
    public void handleRequest(BaseReq req) {
        switch (req.getType()) {
            default:
                break;
        }
    }

    // handle weixin sharing response
    public void handleResponse(BaseResp resp) {
        // makeText with an int takes a string resource id. With only a default branch, result
        // stays 0 and no toast appears.
        int result = 0;
        switch (resp.errCode) {
            default:
                break;
        }
        if (result != 0) {
            Toast.makeText(context, result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compresses to JPEG at quality 80, then steps down by 10 until the size is at most 500 KB.
     */
    public byte[] compressBitmap(Bitmap bm) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        int mQuality = 80; // Set Quality

        bm.compress(Bitmap.CompressFormat.JPEG, mQuality, output);
        // Integer division means 512,999 bytes counts as 500 KB and ends the loop.
        while (output.toByteArray().length / 1024 > 500) {
            output.reset();
            mQuality = mQuality - 10;
            bm.compress(Bitmap.CompressFormat.JPEG, mQuality, output);
        }
        return output.toByteArray();
    }

    /**
     * Each case builds one message, gets thumbnail bytes from BitmapUtil.compressToBytes32k and a
     * transaction id from appendTimestamp, and sends it to the scene chosen by toTimeline. An
     * unknown type sends nothing.
     */
    @TargetApi(12)
    public void shareByType(int type, Boolean toTimeline, String imgUrl, String filePath,String thumbPath) {
        // Build the object you want to share and change the scene of
        // the sharing according to toTimeline (Boolean)
        WXMediaMessage msg;
        byte[] bytes = new byte[0];
        SendMessageToWX.Req req;
        String transaction;
        int mTargetScene;
        switch (type) {
            case typeLogo:
                // Only this case shares the app's logo resource; the shown share methods never
                // pass typeLogo.
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);

                WXImageObject imageObj = new WXImageObject(bmp);

                msg = new WXMediaMessage();
                msg.mediaObject = imageObj;

                bytes = BitmapUtil.compressToBytes32k(bmp, true);
                msg.thumbData = bytes;
                req = new SendMessageToWX.Req();
                // Gives each request its own id: the prefix followed by the current millisecond
                // count.
                transaction = appendTimestamp("img");
                req.transaction = transaction;
                req.message = msg;
                // true posts to the timeline; false sends to a chat session.
                mTargetScene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                req.scene = mTargetScene;
                api.sendReq(req);
                break;
            case typeLocalFile:
               // The path is fixed and imgUrl is not read here. If the file is absent, nothing is
               // sent and no message is shown.
               String imgPath = storageRoot + "/us/哈士奇.jpg";
                File f = new File(imgPath);
                if (f.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    WXImageObject imgObj = new WXImageObject();
                    // WeChat receives the full image by path; the decoded bitmap only feeds the
                    // thumbnail.
                    imgObj.setImagePath(imgPath);

                    msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;

                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    // Example: on a 1080 px wide screen scrW is 880. A 2000x1500 image halves to
                    // 1000x750, then to 500x375, which fits.
                    int scrW = display.getWidth() - 200;
                    int scrH = display.getHeight();
                    // halve the size until it fits the screen
                    while (w > scrW || h > scrH) {
                        w /= 2;
                        h /= 2;
                    }
                    Bitmap mbitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    // createScaledBitmap can return the same instance when the size is unchanged,
                    // so the original is recycled only when a new bitmap was made.
                    if (mbitmap != bitmap) {
                        bitmap.recycle();
                    }
                    bytes = BitmapUtil.compressToBytes32k(mbitmap, true);
                    Log.d("bytes===", bytes.length + "");
                    msg.thumbData = bytes;
                    req = new SendMessageToWX.Req();
                    transaction = appendTimestamp("img");
                    req.transaction = transaction;
                    req.message = msg;
                    mTargetScene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    req.scene = mTargetScene;
                    // The tag is set only when sendReq returns true, and it differs between
                    // timeline and chat.
                    boolean status = api.sendReq(req);
                    if (status && toTimeline) {
                        WXEntryActivity.shareWxTag = ClickEvents.SHARE_WXST_IMAGE_SUCCESS;
                    }else if (status && (!toTimeline)){
                        WXEntryActivity.shareWxTag = ClickEvents.SHARE_WXSS_IMAGE_SUCCESS;
                    }
                }
                break;
            case typeNetUrl:
                // Any failure here, including an unreadable URL or an undecodable stream that
                // leaves imgBitmap null, is printed and nothing is sent.
                try {
                    LogOut.log("-----IMAGE_NETURL" + typeNetUrl);
                    InputStream inputStream = null;
                    URL imageurl = null;

                    imageurl = new URL(imgUrl);

                    inputStream = imageurl.openStream();
                    Bitmap imgBitmap;
                    try {
                        // The finally block closes the stream even when decoding throws.
                        imgBitmap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        inputStream.close();
                    }

                    WXImageObject httpImgObj = new WXImageObject();

                    // WeChat gets the URL itself; the local download only supplies the thumbnail.
                    httpImgObj.imageUrl = imgUrl;

                    msg = new WXMediaMessage();
                    msg.mediaObject = httpImgObj;

                    int w = imgBitmap.getWidth();
                    int h = imgBitmap.getHeight();
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    // Unlike the local-file case, the full screen width is used here.
                    int scrW = display.getWidth();
                    int scrH = display.getHeight();
                    // halve the size until it fits the screen
                    while (w > scrW || h > scrH) {
                        w /= 2;
                        h /= 2;
                    }
                    Bitmap.createScaledBitmap(imgBitmap, w, h, true);
                    int length = 150;
                    // Produces a 150x150 center crop, or imgBitmap itself when a side is 150 px or
                    // less.
                    Bitmap thumbBitmap = Utils.cropCenter(imgBitmap, length, length);
                    bytes = BitmapUtil.compressToBytes32k(thumbBitmap, true);
                    msg.thumbData = bytes;
                    // Recycled only after the thumbnail bytes exist, because thumbBitmap may be
                    // this same object.
                    imgBitmap.recycle();

                    Log.d("zzzzzzzzzz=========", bytes.length + "");
                    req = new SendMessageToWX.Req();
                    transaction = appendTimestamp("img");
                    req.transaction = transaction;
                    req.message = msg;
                    mTargetScene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    req.scene = mTargetScene;
                    api.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case typeWebpage:
                // The thumbnail comes from thumbPath, not from the stored thumbnail field.
                Bitmap imgBitmap = BitmapFactory.decodeFile(thumbPath);
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = webpageUrl;
                msg = new WXMediaMessage(webpage);
                msg.title = webpageTitle;
                msg.description = webpageDescription;

                // Same 150-pixel crop as the network case.
                Bitmap mbitmap = Utils.cropCenter(imgBitmap, 150, 150);
                Bitmap.createScaledBitmap(imgBitmap, 150, 150, true);
                msg.thumbData = BitmapUtil.compressToBytes32k(mbitmap, true);
                Log.d("kdsjfsf===", msg.thumbData.length + "");
                // Done after compression, since mbitmap can be imgBitmap itself.
                imgBitmap.recycle();
                req = new SendMessageToWX.Req();
                transaction = appendTimestamp("webpage");
                req.transaction = transaction;
                req.message = msg;
                mTargetScene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                req.scene = mTargetScene;
                boolean rs = api.sendReq(req);
                if(rs){
                    if(toTimeline){
                        WXEntryActivity.shareWxTag = ClickEvents.SHARE_WXST_LINK_SUCCESS;
                    }else{
                        WXEntryActivity.shareWxTag = ClickEvents.SHARE_WXSS_LINK_SUCCESS;
                    }
                }
                Log.d("kdsjfsf===", msg.thumbData.length + "");
                break;
            default:
                break;
        }
    }

    /**
     * Sets the same four fields as updateShareInfo, but takes its arguments in a different order.
     */
    public void setShareInfo(String webpageUrl, String webpageDescription, String webpageTitle, Bitmap bmp) {
        this.webpageDescription = webpageDescription;
        this.webpageUrl = webpageUrl;
        this.webpageTitle = webpageTitle;
        this.thumbnail = bmp;
    }

    public void updateShareInfo(String url, String title, String description, Bitmap bitmap) {
        this.webpageDescription = description;
        this.webpageUrl = url;
        this.webpageTitle = title;
        this.thumbnail = bitmap;
    }

    /**
     * A null prefix yields the bare millisecond count.
     */
    private String appendTimestamp(String type) {
        if (type != null)
            return type + System.currentTimeMillis();
        else
            return String.valueOf(System.currentTimeMillis());
    }

}
