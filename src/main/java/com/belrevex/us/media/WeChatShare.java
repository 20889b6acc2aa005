/*
 * Builds WeChat login and share requests with the WeChat open SDK and sends them through an IWXAPI
 * handle. shareImage and shareWebpage each create a new handle and check that the client is
 * installed. They then call sendToWeChat with a type code that picks how the media object and its
 * thumbnail are built. The webpage branch reads its url, title, description and thumbnail from
 * fields stored by setWebpageContent, so that call must come first. Each request is sent to either
 * the chat session or the timeline, chosen by the timeline flag. A static instance keeps the
 * context of the first getInstance caller until clearInstance.
 */
package com.belrevex.us.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.belrevex.us.R;
import com.belrevex.us.util.BitmapUtil;
import com.belrevex.us.util.ToastUtils;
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

    public static int lastScene;
    public static WeakReference<Context> contextRef;
    public static final int DEFAULT_TIMEOUT = 10000;
    /**
     * Set by getInstance; it keeps the first caller's context until clearInstance.
     */
    public static WeChatShare instance;
    /**
     * Side length in pixels of the square thumbnail used for webpage shares.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Resolved once at class load; the sdcard image branch builds its file path from it.
     */
    private static final String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Type codes for sendToWeChat. They are final and initialised with literals, which makes them
     * constant expressions usable as case labels.
     */
    public final int TYPE_LOCAL_IMAGE = 18;
    public final int TYPE_SDCARD_IMAGE = 19;
    public final int TYPE_URL_IMAGE = 20;
    public final int TYPE_WEBPAGE = 21;
    /**
     * Thumbnail supplied by setWebpageContent; when it is null, the webpage branch falls back to
     * an app drawable.
     */
    Bitmap thumbnail;
    private String description;
    private int thumbSource;
    private String webpageUrl;
    private String title;
    Context context;
    /**
     * 图片请求URL
     */
    private String imageUrl;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    /**
     * Replaced by a new handle on every share call and on registerApp.
     */
    private IWXAPI api;

    /**
     * Not synchronized. Once an instance exists, the context passed by later callers is ignored.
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

    public WeChatShare(Context context) {
        this.context = context;
    }

    public void registerApp(Bundle savedInstanceState) {

        // Creates the handle that sendAuthRequest relies on, since the auth path does not create
        // one itself.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

    }

    /**
     * 授权登录示例
     *
     * @param view
     */
    public void onAuthClick(View view) {
        sendAuthRequest();
    }

    /**
     * 执行授权登录请求
     */
    private void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        // Under the OAuth flow, the state string comes back unchanged in the auth response, so a
        // reply can be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = "wechatLS_sdk_demo_test";
        api.sendReq(req);
    }


    /**
     * 分享图片示例
     */
    public void shareImage(final String imageUrl, final boolean timeline, final String flag) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        //判断是否安装了微信
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShortToast("您没有安装微信", context);
        } else {
            // flag is a text value: only "true" starts a send, and every other value shows the
            // same failure toast.
            if (flag.equals("true")) {
                // Runs on a worker thread because the URL branch opens a network stream, which
                // Android rejects on the main thread. Chat shares (timeline false) download
                // imgUrl; timeline shares use the fixed file on external storage.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!timeline) {
                            sendToWeChat(TYPE_URL_IMAGE, timeline, imageUrl, flag);
                        } else {
                            sendToWeChat(TYPE_SDCARD_IMAGE, timeline, imageUrl, flag);
                        }
                    }
                }).start();


            } else if (flag.equals("false")) {
                ToastUtils.showShortToast("合成图片失败,请重试...", context);
            } else {
                ToastUtils.showShortToast("合成图片失败,请重试...", context);
            }
        }
    }

    /**
     * Plain mutable holder of share settings. As a non-static inner class it can only be created
     * through a WeChatShare instance, and timeline has no accessor.
     */
    public class ShareInfo {
        public boolean enabled;
        public String content;
        public String title;
        public String description;
        public String thumbUrl;
        public String linkUrl;
        public String tag;
        public boolean timeline;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public void setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }


    /**
     * @param webpageUrl  the url you want user view
     * @param title       tip title shown to user
     * @param description content shown to user
     */
    public void setWebpageContent(String webpageUrl, String title, String description, Bitmap bitmap, int thumbSource) {
        // Only stores the values; nothing is sent until shareWebpage is called.
        this.description = description;
        this.webpageUrl = webpageUrl;
        this.title = title;
        this.thumbnail = bitmap;
        this.thumbSource = thumbSource;
    }

    public void shareWebpage(String webpageUrl, boolean timeline, String tag) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        //判断是否安装了微信
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShortToast("您没有安装微信", context);
        } else {
            // The webpage branch ignores the imgUrl argument and sends the url stored by
            // setWebpageContent. It runs on the calling thread.
            sendToWeChat(TYPE_WEBPAGE, timeline, webpageUrl, tag);
        }
    }

    public byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream ByteStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, ByteStream);
        return ByteStream.toByteArray();
    }

    /**
     * Builds one SendMessageToWX request for the given type code and sends it through api, which
     * must already exist. An unknown type sends nothing.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void sendToWeChat(int type, Boolean timeline, String imgUrl, String tag) {
        Bitmap bitmap;
        switch (type) {
            case TYPE_LOCAL_IMAGE:
                // The image object carries the whole bitmap, and compressToBytes32k turns the same
                // bitmap into the thumbnail bytes.
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);//这里换成你要分享的图片。
                WXImageObject imgObj = new WXImageObject(bitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                msg.thumbData = BitmapUtil.compressToBytes32k(bitmap, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                // true posts to the timeline; false sends into a chat session.
                req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
                break;
            case TYPE_SDCARD_IMAGE:
                String filePath = sdcardPath + "/download_test/哈士奇.png";
                File file = new File(filePath);
                // A missing file ends the branch silently, without sending a request and without
                // telling the user.
                if (!file.exists()) {
                    break;
                }
                bitmap = BitmapFactory.decodeFile(filePath);
                WXImageObject imageObject = new WXImageObject();
                // The image is passed by path, so the WeChat client reads the file itself; the
                // bitmap is decoded only to make the thumbnail.
                imageObject.setImagePath(filePath);
                WXMediaMessage mediaMessage = new WXMediaMessage();
                mediaMessage.mediaObject = imageObject;

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // The limit is the screen width minus 200 px. For example, on a 1080×1920 screen a
                // 4000×3000 image halves to 2000×1500, then 1000×750, then 500×375, where both
                // sides fit within 880×1920.
                int maxWidth = display.getWidth() - 100 * 2;
                int maxHeight = display.getHeight();
                while (width > maxWidth || height > maxHeight) {
                    width /= 2;
                    height /= 2;
                }
                //缩小图片
                Bitmap scaleBmp = Bitmap.createScaledBitmap(bitmap, width, height, true);
                // createScaledBitmap can return the same object when the size is unchanged.
                // Recycling happens only when a new copy was made, otherwise the bitmap still
                // needed for the thumbnail would be freed.
                if (scaleBmp != bitmap) {
                    bitmap.recycle();
                }

                mediaMessage.thumbData = BitmapUtil.compressToBytes32k(scaleBmp, true);

                SendMessageToWX.Req req1 = new SendMessageToWX.Req();
                req1.transaction = buildTransaction("img");
                req1.message = mediaMessage;
                req1.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req1);
                break;
            case TYPE_URL_IMAGE:
                imageUrl = "http://img4.duitang.com/uploads/item/201407/29/20140729182035_5ui4J.jpeg";
                try {
                    //初始化WXImageObject和WXMediaMessage对象
                    WXImageObject imageObject5 = new WXImageObject();
                    // The client fetches the full image from this URL itself; the stream below is
                    // decoded only to build the thumbnail.
                    imageObject5.imageUrl = imgUrl;
                    URL url = new URL(imgUrl);
                    InputStream inputStream = url.openStream();
                    Bitmap bitmap1;
                    try {
                        bitmap1 = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    WXMediaMessage mediaMessage5 = new WXMediaMessage();
                    mediaMessage5.mediaObject = imageObject5;

                    int width2 = bitmap1.getWidth();
                    int height2 = bitmap1.getHeight();
                    Display display2 = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    int maxWidth2 = display2.getWidth() - 100 * 2;
                    int maxHeight2 = display2.getHeight();
                    while (width2 > maxWidth2 || height2 > maxHeight2) {
                        width2 /= 2;
                        height2 /= 2;
                    }
                    //缩小图片
                    Bitmap scaleBmp2 = Bitmap.createScaledBitmap(bitmap1, width2, height2, true);
                    if (scaleBmp2 != bitmap1) {
                        bitmap1.recycle();
                    }

                    mediaMessage5.thumbData = BitmapUtil.compressToBytes32k(scaleBmp2, true);
                    Log.d("zzzzzzzzzz=========", mediaMessage5.thumbData.length + "");
                    final SendMessageToWX.Req req5 = new SendMessageToWX.Req();
                    req5.transaction = buildTransaction("img");
                    req5.message = mediaMessage5;
                    req5.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    api.sendReq(req5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_WEBPAGE:
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = webpageUrl;
                WXMediaMessage wXMediaMessage = new WXMediaMessage(webpageObject);
                wXMediaMessage.title = title;
                wXMediaMessage.description = description;
                Bitmap bitmap2 = thumbnail;
                if (bitmap2 == null) {
                    bitmap2 = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_us_black);
                }
                // Always 150×150, so a non-square source is stretched rather than cropped.
                Bitmap thBitmap = Bitmap.createScaledBitmap(bitmap2, THUMB_SIZE, THUMB_SIZE, true);
                //回收原图
                if (bitmap2 != thumbnail && thBitmap != bitmap2) {
                    bitmap2.recycle();
                }
                if (thumbSource == 0) {
                    wXMediaMessage.thumbData = BitmapUtil.compressToBytes32k(thBitmap, thBitmap != thumbnail);
                }else {
                    wXMediaMessage.thumbData=BitmapUtil.compressToBytes32k(thBitmap,thBitmap != thumbnail);
                }
                SendMessageToWX.Req req2 = new SendMessageToWX.Req();
                req2.transaction = buildTransaction("webpage");
                req2.message = wXMediaMessage;
                req2.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req2);
                break;
            default:
                break;
        }
    }

    //构造唯一标示符
    private String buildTransaction(final String type) {
        // Transaction id is the type prefix followed by the current milliseconds, e.g. "img" plus
        // the timestamp. Two calls in the same millisecond get the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
