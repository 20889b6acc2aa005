/*
 * Sends images and web links to WeChat through the Tencent SDK, either as a chat message or as a
 * timeline post depending on isPlatform. One shared instance is kept by getInstance.
 * shareImageAsync and shareWebpage each create an IWXAPI, check that the client is installed, and
 * pass control to sendWxMessage. That method builds a WXMediaMessage for the chosen type with a
 * compressed thumbnail and sends it. Webpage shares read the url, title and description stored
 * earlier by setWebpageInfo or setWebpageInfoAlt, so one of those must be called first. After a
 * send is accepted, a ClickEvents id is written to WXEntryActivity.shareRecordId.
 */
package com.belrevex.us.upload.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrevex.us.R;
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.BitmapUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.DebugLog;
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

public class WeChatShare {

    private IWXAPI wxApi;

    public static WeChatShare instance;

    private String webpageUrl;

    private Bitmap thumbnail;

    public static WeakReference<Context> contextRef;

    private static final int THUMB_SIZE = 150;

    private String shareText;
    private String title;
    private String description;
    /**
     * Resolved once, when the class loads.
     */
    private static final String STORAGE_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath();


    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    /**
     * Only the first context is kept; later calls return the same object whatever context they
     * pass until clearInstance resets it.
     */
    public static WeChatShare getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShare(context);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    Context context;

    public WeChatShare(Context context) {
        this.context = context;

    }

    /**
     * onShareClick relies on the wxApi created here, so init must run before it unless a share
     * method has already set wxApi.
     */
    public void init(Bundle savedInstanceState) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void onShareClick(View v) {
        sendAuth();
    }

    /**
     * Asks the WeChat client for a login authorisation with the user-info scope; the reply arrives
     * through the SDK callbacks, not here.
     */
    private void sendAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechatLS_sdk_demo_test";
        wxApi.sendReq(req);
    }

    /**
     * Final fields set to constants, which lets sendWxMessage use them as switch case labels.
     */
    public final int TYPE_LOCAL_IMAGE = 18;
    public final int TYPE_LOCAL_FILE = 19;
    public final int TYPE_NET_IMAGE = 20;
    public final int TYPE_WEBPAGE = 21;

    public static final int MAX_WAIT_MS = 10 * 1000;
    String localImagePath = null;

    public void setLocalImagePath(String name) {
        localImagePath = name;
    }

    /**
     * 图片分享：isPlatform 为 true 时分享本地合成图片到朋友圈，
     * 为 false 时处理网络图片 imgUrl；flag 为 "true" 表示图片合成成功
     */
    public void shareImageAsync(final String imgUrl, final boolean isPlatform, final String flag) {

        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        // 检查是否安装微信客户端
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showShortToast("您没有安装微信", context);
        } else {
            // flag must not be null, since equals is called on it. Any value other than "true"
            // shows the composition-failed toast and sends nothing.
            if (flag.equals("true")) {
                LogUtil2.debug("dddddddddd===", "thread1");
                // sendWxMessage runs on a worker thread because the network-image path downloads
                // the picture; isPlatform true selects the fixed local file, false the URL.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPlatform) {
                            LogUtil2.debug("dddddddddd===", "thread2");
                            sendWxMessage(TYPE_NET_IMAGE, isPlatform, imgUrl, flag, "");
                        } else {
                            LogUtil2.debug("dddddddddd===", "thread3");
                            sendWxMessage(TYPE_LOCAL_FILE, isPlatform, imgUrl, flag, "");
                        }

                    }
                }).start();
            } else {
                ToastUtils.showShortToast("合成图片失败,请重试...", context);
            }
        }
    }

    /**
     * webpage分享
     * imagePath为用作缩略图的本地图片地址，标题、描述和链接取自 setWebpageInfo
     */
    public void shareWebpage(final String imgUrl, final boolean isPlatform, final String text, final String imagePath) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        // 检查是否安装微信客户端
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showShortToast("您没有安装微信", context);
        } else {
            // Unlike shareImageAsync, this runs on the calling thread.
            sendWxMessage(TYPE_WEBPAGE, isPlatform, imgUrl, text, imagePath);
        }

    }

    /**
     * 微信请求回调
     */
    public void onWxRequest(BaseReq req) {
        switch (req.getType()) {
            default:
                break;
        }
    }

    /**
     * 微信响应回调
     */
    public void onWxResponse(BaseResp resp) {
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
     * Starts at quality 80 and drops by 10 until the result is at most 500 KB in whole kilobytes,
     * so 501 KB (513,024 bytes) or more triggers another pass.
     */
    public byte[] compressToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 80;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.toByteArray().length / 1024 > 500) {
            baos.reset();
            quality = quality - 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }

    /**
     * 分享过程
     */

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void sendWxMessage(int which, Boolean isPlatform, String imgUrl, String text, String imagePath) {
        Bitmap bitmap;

        switch (which) {
            // 本地图片
            case TYPE_LOCAL_IMAGE:
                // 加载图片为Bitmap
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);

                WXImageObject imgObj = new WXImageObject(bitmap);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                msg.thumbData = BitmapUtil.compressToBytes32k(bitmap, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = isPlatform ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                wxApi.sendReq(req);

                break;
            // 本地文件
            case TYPE_LOCAL_FILE:
                // Always this fixed file, in the same "us" folder that ImageUtils.saveBitmapToFile
                // writes to; if it is missing, nothing is sent.
                String filename = STORAGE_DIR +  "/us/us_temp.jpg";
                File fl = new File(filename);
                if (fl.exists()) {
                    WXImageObject imgObj2;
                    try {
                        bitmap = BitmapFactory.decodeFile(filename);
                        imgObj2 = new WXImageObject();
                    } catch (java.lang.OutOfMemoryError error) {
                        // Running out of memory while decoding closes the screen instead of
                        // sharing, which requires context to be an Activity.
                        Activity activity = (Activity) context;
                        activity.finish();
                        break;
                    }
                    // The full image goes by file path; the decoded bitmap serves only for the
                    // thumbnail.
                    imgObj2.setImagePath(filename);

                    WXMediaMessage msg2 = new WXMediaMessage();
                    msg2.mediaObject = imgObj2;

                    int contentWidth = bitmap.getWidth();
                    int contentHeight = bitmap.getHeight();
                    Display display = ((WindowManager) context
                            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    int screenWidth = display.getWidth() - 200;
                    int screenHeight = display.getHeight();
                    // Halves both sides until they fit within the screen width minus 200 and the
                    // screen height. Example: a 1080x1920 display gives limits of 880x1920, so
                    // 2000x3000 becomes 1000x1500 and then 500x750.
                    while (contentWidth > screenWidth || contentHeight > screenHeight) {
                        contentWidth /= 2;
                        contentHeight /= 2;
                    }

                    bitmap = Bitmap.createScaledBitmap(bitmap, contentWidth, contentHeight, true);
                    byte[] bytes = BitmapUtil.compressToBytes32k(bitmap, true);
                    LogUtil2.debug("bytes===", "" + bytes.length);
                    msg2.thumbData = bytes;

                    SendMessageToWX.Req req2 = new SendMessageToWX.Req();
                    req2.transaction = buildTransaction("img");
                    req2.message = msg2;
                    req2.scene = isPlatform ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    if (wxApi.sendReq(req2)) {
                        if (isPlatform) {
                            WXEntryActivity.shareRecordId = ClickEvents.SHARE_WXST_IMAGE_SUCCESS;
                        } else {
                            WXEntryActivity.shareRecordId = ClickEvents.SHARE_WXSS_IMAGE_SUCCESS;
                        }
                    }
                }
                break;

            // 网络图片
            case TYPE_NET_IMAGE:
                URL url;
                try {
                    DebugLog.debug("-----IMAGE_NETURL" + TYPE_NET_IMAGE);
                    url = new URL(imgUrl);
                    InputStream stream = url.openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(stream);
                    } finally {
                        stream.close();
                    }
                    WXImageObject imgObj3 = new WXImageObject();
                    // The image travels as its URL; the downloaded copy is used only to make the
                    // thumbnail.
                    imgObj3.imageUrl = imgUrl;

                    WXMediaMessage msg3 = new WXMediaMessage();
                    msg3.mediaObject = imgObj3;

                    int contentWidth = bitmap.getWidth();
                    int contentHeight = bitmap.getHeight();
                    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    int screenWidth = display.getWidth();
                    int screenHeight = display.getHeight();
                    while (contentWidth > screenWidth || contentHeight > screenHeight) {
                        contentWidth /= 2;
                        contentHeight /= 2;
                    }
                    Bitmap outputBitmap = Bitmap.createScaledBitmap(bitmap, contentWidth, contentHeight, true);
                    // The thumbnail comes from the centred 150-pixel square of the original
                    // download.
                    Bitmap thumbBitmap = ImageUtils.cropCenterSquare(bitmap, THUMB_SIZE, THUMB_SIZE);
                    byte[] thumBytes = BitmapUtil.compressToBytes32k(thumbBitmap, true);
                    msg3.thumbData = thumBytes;

                    // Recycled only after the thumbnail bytes exist, which matters when
                    // cropCenterSquare returned this same bitmap for a small image.
                    bitmap.recycle();
                    LogUtil2.debug("zzzzzzzzzz=========", "" + thumBytes.length);

                    SendMessageToWX.Req req3 = new SendMessageToWX.Req();
                    req3.transaction = buildTransaction("img");
                    req3.message = msg3;
                    req3.scene = isPlatform ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    if (wxApi.sendReq(req3)) {
                        WXEntryActivity.shareRecordId = isPlatform ? ClickEvents.SHARE_WXST_IMAGE_SUCCESS : ClickEvents.SHARE_WXSS_IMAGE_SUCCESS;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case TYPE_WEBPAGE:
                bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    // 没有本地封面时用应用图标作缩略图
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_us_black);
                }
                WXWebpageObject webpage = new WXWebpageObject();
                // Link, title and description come from the last setWebpageInfo or
                // setWebpageInfoAlt call.
                webpage.webpageUrl = webpageUrl;
                WXMediaMessage m = new WXMediaMessage(webpage);
                m.title = title;
                m.description = description;

                Bitmap big = ImageUtils.cropCenterSquare(bitmap, THUMB_SIZE, THUMB_SIZE);
                byte[] thumData = BitmapUtil.compressToBytes32k(big, true);
                m.thumbData=thumData;
                LogUtil2.debug("kdsjfsf===", "" + thumData.length);

                bitmap.recycle();

                SendMessageToWX.Req req4 = new SendMessageToWX.Req();
                req4.transaction = buildTransaction("webpage");
                req4.message = m;
                req4.scene = isPlatform ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                if (wxApi.sendReq(req4)) {
                    if (isPlatform) {
                        WXEntryActivity.shareRecordId = ClickEvents.SHARE_WXST_LINK_SUCCESS;
                    } else {
                        WXEntryActivity.shareRecordId = ClickEvents.SHARE_WXSS_LINK_SUCCESS;
                    }
                }
                LogUtil2.debug("kdsjfsf===", "" + thumData.length);

                break;
            default:
                break;
        }

    }

    /**
     * Takes the description before the title; setWebpageInfoAlt takes them in the opposite order.
     */
    public void setWebpageInfo(String url, String des, String title,
                               Bitmap thumbnail) {
        this.description = des;
        this.webpageUrl = url;
        this.title = title;
        this.thumbnail = thumbnail;
    }

    public void setWebpageInfoAlt(String url, String title, String des,
                                  Bitmap thumbnail) {
        this.description = des;
        this.webpageUrl = url;
        this.title = title;
        this.thumbnail = thumbnail;

    }

    /**
     * Prefixes the current time in milliseconds with the type, e.g. "img" plus the millis, so
     * requests made in different milliseconds get distinct ids; a null type gives the millis
     * alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

}
