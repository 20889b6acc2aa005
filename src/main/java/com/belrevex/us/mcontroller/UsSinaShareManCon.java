/*
 * Wraps the Weibo SDK for one Android screen: it registers the app, runs SSO authorization, logs
 * out, fetches the signed-in user's profile, and builds and sends share requests. initSdk must run
 * before the auth and send paths, because it creates the AuthInfo and IWeiboShareAPI they read. A
 * share goes from shareWebpage to sendShare, which picks the multi-message or single-message path
 * from the share type and the Weibo app's reported API level. The create*Object helpers then build
 * each part, partly from fields set by setShareInfo. Tokens move through AccessTokenKeeper:
 * authorization writes them, logout replaces them with an empty token, and the user-info and
 * web-share paths read them.
 */
package com.belrevex.us.mcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrevex.us.R;
import com.belrevex.us.util.datapersistence.AccessTokenKeeper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UsSinaShareManCon {
	/**
	 * Resolved once when the class loads; createImageObject builds its picture path under this
	 * external storage root.
	 */
	private static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Created lazily by onClickAuth and then kept; onActivityResult forwards results to it only
	 * once it exists, so results arriving before any authorization attempt are ignored.
	 */
	private SsoHandler ssoHandler;
    private AuthInfo authInfo;

    /**
     * Written by createTextObject just before getShareText reads them; they only choose which text
     * template a share uses, and they keep their values until the next text object is built.
     */
    boolean hasTextShare;
    boolean hasImageShare;    
    boolean hasWebpageShare;  
    boolean hasMusicShare;
    boolean hasVideoShare;
    
    private byte[] imageData;
    /**
     * Replaced on every createImageObject call, which also returns it.
     */
    private ImageObject imageObject;
    
    private Bitmap scaledBitmap;
    
    /**
     * Reloaded from AccessTokenKeeper on every onClickUserInfo call rather than cached between
     * calls.
     */
    private Oauth2AccessToken accessToken;
    private UsersAPI usersApi;
    /**
     * One listener instance serves every authorization attempt made through onClickAuth.
     */
    private AuthListener authListener = new AuthListener();
    private LogOutRequestListener logOutListener = new LogOutRequestListener();

    /**
     * Chooses between sending through the installed Weibo app (SHARE_TYPE_CLIENT) and the web flow
     * that authorizes with a stored token (SHARE_TYPE_WEB); sendShare and sendMultiMessage both
     * branch on it.
     */
    private int shareType = SHARE_TYPE_CLIENT;
    /** 微博微博分享接口实例 */
    private IWeiboShareAPI  weiboShareApi = null;

    public static final int SHARE_TYPE_CLIENT = 1;
    public static final int SHARE_TYPE_WEB = 2;

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

    public static final String KEY_SHARE_TYPE = "key_share_type";
    private Context context;
    /**
     * Holds the first instance built by getInstance; clearInstance drops it so the next
     * getInstance call binds a new context.
     */
    public static UsSinaShareManCon instance;
    
	/**
	 * Lazily creates the shared instance; while one exists, the context passed on later calls is
	 * ignored, so a caller that needs its own context used must call clearInstance first.
	 */
	public static UsSinaShareManCon getInstance(Context context) {
		if (instance == null)
			instance = new UsSinaShareManCon(context);
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	/**
	 * The context serves toasts, resources and SDK calls, and several paths cast it to Activity,
	 * so authorization and client sharing require an Activity here.
	 */
	public UsSinaShareManCon(Context context) {
		this.context = context;
	}

	/**
	 * Must run before handleWeiboIntent, sendShare or onClickAuth: it creates the AuthInfo and
	 * share API they use and registers the app key with the SDK.
	 */
	public void initSdk(Bundle savedInstanceState,Intent intent){

	    authInfo = new AuthInfo(context, APP_KEY, REDIRECT_URL, SCOPE);
	    weiboShareApi = WeiboShareSDK.createWeiboAPI(context, APP_KEY);
	    weiboShareApi.registerApp();

	    // When the Activity is being recreated, the pending intent is handed to the SDK with a
	    // callback that does nothing, so no toast is shown for it.
	    if (savedInstanceState != null) {
	    	weiboShareApi.handleWeiboResponse(intent, new IWeiboHandler.Response() {
	            @Override
	            public void onResponse(BaseResponse baseResponse) {
				}
	        });
	    }
	}
	/**
	 * Passes an intent delivered back from Weibo to the SDK, whose parsed response is routed to
	 * handleShareResult for the user-facing toast.
	 */
	public void handleWeiboIntent(Intent intent){
		weiboShareApi.handleWeiboResponse(intent, new IWeiboHandler.Response() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                handleShareResult(baseResponse);
            }
        });
	}

    /**
     * Must be forwarded from the hosting Activity's onActivityResult so an SSO authorization
     * started by onClickAuth can complete and reach AuthListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Any errCode other than 0, 1 or 2 falls through the switch and shows nothing; the failure
     * toast appends the SDK's errMsg to the localized text.
     */
    public void handleShareResult(BaseResponse baseResponse) {
        switch (baseResponse.errCode) {
            case 0: // 分享成功
                Toast.makeText(context,
                		R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
                break;
            case 1: // 分享取消
            	Toast.makeText(context,
            			R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
                break;
            case 2: // 分享失败
                Toast.makeText(context,
                        context.getString(R.string.weibosdk_demo_toast_share_failed)+"Error Message: " + baseResponse.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Revokes the stored token on the server; LogOutRequestListener clears the local copy only
     * when the server reports success, and an error callback leaves it unchanged.
     */
    public void onClickLoginOut(){
    	new LogoutAPI(context, APP_KEY, AccessTokenKeeper.readAccessToken(context)).logout(logOutListener);
    }
    
    /**
     * Reuses one SsoHandler across calls; if initSdk has not run, authInfo is null, no handler is
     * made and only an error is logged. The cast means the context must be an Activity.
     */
    public void onClickAuth(View v) {
        if (ssoHandler == null && authInfo != null) {
            ssoHandler = new SsoHandler((Activity) context, authInfo);
        }
        
        if (ssoHandler != null) {
            ssoHandler.authorize(authListener);
        } else {
            LogUtil.e("TAG", "Please setWeiboAuthInfo(...) for first");
        }
    }
    
    /** 分享网页 */
    public void shareWebpage(){
    	// Only the webpage flag is set, so the message carries just the webpage object built from
    	// the share* fields.
    	sendShare(false, false, true, false, false, false);
    }
    /**
     * Defaults used until setShareInfo replaces them; createWebpageObject reads these values at
     * send time, so later changes affect the next share.
     */
    public String shareTitle ="mShareWebPageView.getTitle()";
    public String shareDesc ="mShareWebPageView.getShareDesc()";
    public String shareUrl ="mShareWebPageView.getShareUrl()";
    public String defaultText = "Webpage 默认文案";
    public Bitmap thumbImage;
    public Bitmap image;
    private String shareContent;
	
    /**
     * 设置分享内容
     * @param shareContent
     */
    public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
    /** 分享网页 */
    public void shareWebpageDefault(){
    	// Passes the same flags as shareWebpage, so both send an identical webpage-only message.
    	sendShare(false, false, true, false, false, false);
    }
    
    /**
     * thumbImage is stored by reference and reused on each webpage share. When it is null,
     * that share uses the app icon instead.
     */
    public void setShareInfo(String shareUrl,String shareTitle,String shareShareDesc,Bitmap thumbImage,String defaultText){
    	this.shareDesc = shareShareDesc;
    	this.shareTitle = shareTitle;
    	this.thumbImage = thumbImage;
    	this.shareUrl = shareUrl;
    	this.defaultText = defaultText;
    }

    public void onClickUserInfo(View v){
        accessToken = AccessTokenKeeper.readAccessToken(context);
        usersApi = new UsersAPI(context, APP_KEY, accessToken);

        // An empty uid means no signed-in user, so no request is made; otherwise the uid is read
        // with Long.parseLong, so it is expected to be decimal digits, and the profile answer
        // arrives through userInfoListener.
        if(!"".equals(accessToken.getUid())){
            long uid = Long.parseLong(accessToken.getUid());
            usersApi.show(uid, userInfoListener);
            }
    }
    
    /**
     * Shows the nickname when the response parses to a User, otherwise shows the raw response
     * text; an empty response is ignored.
     */
    private RequestListener userInfoListener = new RequestListener(){

        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                LogUtil.d("TAG", response);
                // 调用 User#parse 将JSON串解析成User对象
                User user = User.parse(response);
                if (user != null) {
                    Toast.makeText(context, 
                            "获取User信息成功，用户昵称：" + user.name, 
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, 
                            response, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            LogUtil.e("TAG", e.getMessage());
            // The exception message is parsed into ErrorInfo and that object's text is what the
            // user sees.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(context, info.toString(), Toast.LENGTH_LONG).show();
        }
    };
    
    
    /**
     * Handles the logout reply, which is read as JSON with a "result" field.
     */
    private class LogOutRequestListener implements RequestListener {

        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String value = obj.getString("result");

                    // Only a case-insensitive "true" clears the token, by storing a new empty
                    // Oauth2AccessToken; a missing field throws JSONException, which is printed
                    // and leaves the token in place.
                    if ("true".equalsIgnoreCase(value)) {
                        AccessTokenKeeper.writeAccessToken(context.getApplicationContext(), new Oauth2AccessToken());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onWeiboException(WeiboException e) {
        }

    }
    /**
     * 微博认证授权回调类。
     * SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 方法。
     */
    private class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
            // Only a parsed token whose session is valid is saved; otherwise the completion is
            // dropped without any message.
            if (token != null && token.isSessionValid()) {
                String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(token.getExpiresTime()));
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(context.getApplicationContext(), token);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(context, 
                    e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
                Toast.makeText(context, 
                    R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @see {@link #sendMultiMessage} 或者 {@link #sendSingleMessage}
     */
    private void sendShare(boolean hasText, boolean hasImage, boolean hasWebpage,
                           boolean hasMusic, boolean hasVideo,boolean hasVoice){
        // Client mode needs the installed Weibo app to report API support; web mode skips that
        // check and always builds a multi-message.
        if (shareType == SHARE_TYPE_CLIENT) {
            if (weiboShareApi.isWeiboAppSupportAPI()) {
                // Apps reporting 10351 or higher take the multi-message path, which can carry
                // text, image and media together; lower levels get a single-object message.
                if (weiboShareApi.getWeiboAppSupportAPI() >= 10351) {
                    sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo,hasVoice);
                } else {
                    sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
                }
            } else {
            		Toast.makeText(context, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
            }
        } else if (shareType == SHARE_TYPE_WEB) {
            sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo,hasVoice);
        }
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * 注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} 大于等于 10351 时，使用此方法发送分享请求。
     *
     * @param hasText    分享的内容是否有文本
     * @param hasImage   分享的内容是否有图片
     * @param hasWebpage 分享的内容是否有网页
     * @param hasMusic   分享的内容是否有音乐
     * @see {@link #sendSingleMessage}
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
                                  boolean hasMusic, boolean hasVideo,boolean hasVoiceShare) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // textObject and imageObject have their own slots, but all media flags share mediaObject,
        // so when several are set the last one assigned wins: with hasWebpage and hasVideo both
        // true, the video object is sent.
        if (hasText) {
            weiboMessage.textObject = createTextObject(hasText, hasImage, hasWebpage, hasMusic, hasVideo,hasVoiceShare);
        }
        if (hasImage) {
            weiboMessage.imageObject = createImageObject();
        }
        if (hasWebpage) {
            weiboMessage.mediaObject = createWebpageObject();
        }
        if (hasMusic) {
            weiboMessage.mediaObject = createMusicObject();
        }
        if (hasVideo) {
            weiboMessage.mediaObject = createVideoObject();
        }
        if (hasVoiceShare) {
            weiboMessage.mediaObject = createVoiceObject();
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        if (shareType == SHARE_TYPE_CLIENT) {
            weiboShareApi.sendRequest((Activity) context, request);
            Log.d("aaaaaaaaaaaa", "微博分享成功");
        } else if (shareType == SHARE_TYPE_WEB) {
            // The web path builds a fresh AuthInfo and sends the stored token; with no stored
            // token an empty string is passed instead.
            AuthInfo authInfo = new AuthInfo(context, APP_KEY, REDIRECT_URL, SCOPE);

            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context.getApplicationContext());
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            weiboShareApi.sendRequest((Activity)context, request, authInfo, token, new WeiboAuthListener() {

                @Override
                public void onComplete(Bundle bundle) {
                    // The token returned by web authorization overwrites the stored one, so the
                    // next web share reads it from AccessTokenKeeper.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(context.getApplicationContext(), newToken);
                    Toast.makeText(context.getApplicationContext(), "onAuthorizeComplete", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    
                }


                @Override
                public void onWeiboException(WeiboException e) {

                }
            });
        }
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * 注意：当  {@link IWeiboShareAPI#getWeiboAppSupportAPI()}  小于 10351 时，使用此方法发送分享请求。
     *
     * @param hasText    分享的内容是否有文本
     * @param hasImage   分享的内容是否有图片
     * @param hasWebpage 分享的内容是否有网页
     * @param hasMusic   分享的内容是否有音乐
     * @see {@link #sendMultiMessage}
     */
    private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
                                   boolean hasMusic, boolean hasVideo) {
        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        // A single message holds one mediaObject, so each later flag overwrites the earlier one:
        // with hasText and hasWebpage both true only the webpage is sent. Voice is not offered on
        // this path.
        if (hasText) {
            weiboMessage.mediaObject = createTextObject(hasText, hasImage, hasWebpage, hasMusic, hasVideo,false);
        }
        if (hasImage) {
            weiboMessage.mediaObject = createImageObject();
        }
        if (hasWebpage) {
            weiboMessage.mediaObject = createWebpageObject();
        }
        if (hasMusic) {
            weiboMessage.mediaObject = createMusicObject();
        }
        if (hasVideo) {
            weiboMessage.mediaObject = createVideoObject();
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        weiboShareApi.sendRequest((Activity)context, request);
    }

    /**
     * Starts from the plain template and lets later flags override earlier ones, so video beats
     * music, which beats webpage. Example: hasWebpageShare and hasMusicShare both true yield the
     * music template filled with its demo text and the app URL.
     */
    private String getShareText() {
    	String shareText = context.getString(R.string.weibosdk_demo_share_text_template);
    	String appPackage =  context.getString(R.string.weibosdk_demo_app_url);
		// Assigns the same template as the initial value, so text and image shares keep the
		// default text.
		if (hasTextShare || hasImageShare) {
		   shareText = context.getString(R.string.weibosdk_demo_share_text_template);
		}
		if (hasWebpageShare) {
		   shareText = String.format(context.getString(R.string.weibosdk_demo_share_webpage_template), 
		                       context.getString(R.string.weibosdk_demo_share_webpage_demo), 
		                       appPackage);
		}
		if (hasMusicShare) {
		   shareText = String.format(context.getString(R.string.weibosdk_demo_share_music_template), 
		                       context.getString(R.string.weibosdk_demo_share_music_demo), 
		                       appPackage);
		}
		if (hasVideoShare) {
		  shareText = String.format(context.getString(R.string.weibosdk_demo_share_video_template), 
		                       context.getString(R.string.weibosdk_demo_share_video_demo), 
		                       appPackage);
		}
		return shareText;
	}

    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
	private TextObject createTextObject(boolean DtextShare, boolean DimageShare, boolean DwebpageShare,
            boolean DmusicShare, boolean DvideoShare,boolean DvoiceShare) {
		TextObject textObject = new TextObject();
		
		// The flags must be stored before getShareText runs, since it reads these fields rather
		// than parameters; DvoiceShare is not stored and never affects the text.
		hasTextShare = DtextShare;
		hasImageShare = DimageShare;
		hasWebpageShare = DwebpageShare;
		hasMusicShare = DmusicShare;
		hasVideoShare = DvideoShare;
		textObject.text = getShareText();
		return textObject;
	}

   private ImageObject createImageObject() {
	    imageObject = new ImageObject();
	
	    // The picture is loaded from a fixed path under external storage and attached at full size
	    // before the scaled copy is made.
	    String pathPicture = SD_PATH + "/download_test/哈士奇.png";
	    Bitmap bmp = BitmapFactory.decodeFile(pathPicture);
	    imageObject.setImageObject(bmp);
	    int bmpW = bmp.getWidth();
	    int bmpH = bmp.getHeight();
	
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    int screenWidth = display.getWidth();
	    int screenHeight = display.getHeight();
	    // 200 pixels come off the width bound only; the loop then halves both sides together,
	    // keeping the aspect ratio. Example: a 2000x1500 image on a 1080x1920 display has a width
	    // bound of 880, goes to 1000x750, then 500x375, and stops.
	    screenWidth -= 200;
	    // 将图片尺寸减半，直到不超过屏幕大小
	    while(bmpW > screenWidth || bmpH > screenHeight){
	    	bmpW /= 2;
	    	bmpH /= 2;
	    }
	    // imageData holds the PNG bytes of the scaled copy, while imagePath still names the
	    // original full-size file.
	    byte[] data = compressBitmap(Bitmap.createScaledBitmap(bmp, bmpW, bmpH, true));
	    imageObject.imagePath = pathPicture;
	    imageObject.imageData = data;
	    return imageObject;
   }
   
   /**
    * PNG is lossless, so the quality argument of 100 has no effect on the output; the byte count
    * grows with the bitmap's pixel count.
    */
   public byte[] compressBitmap(Bitmap bmp) {
	   ByteArrayOutputStream baos = new ByteArrayOutputStream();
	   bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
	   return baos.toByteArray();
   }
   /**
    * 创建多媒体（网页）消息对象。
    * 
    * @return 多媒体（网页）消息对象。
    */
   private WebpageObject createWebpageObject() {
	   WebpageObject mediaObject = new WebpageObject();
	   // identify gets a fresh GUID from the SDK's Utility on each call, so every share carries a
	   // new id.
	   mediaObject.identify = Utility.generateGUID();
	   mediaObject.title = shareTitle;
	   mediaObject.description = shareDesc;
	   
	   // 设置缩略图，未设置时使用应用图标
       Bitmap bitmap = this.thumbImage;
       if(bitmap ==null)
    	   bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_us);
       // The app icon bitmap is recycled after the 50x50 copy is taken. A thumbImage set by the
       // caller is kept for later shares.
       Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
       if (bitmap != this.thumbImage)
    	   bitmap.recycle();
	   mediaObject.setThumbImage(bmp);
	   // Both values come from setShareInfo or from the field defaults.
	   mediaObject.actionUrl = shareUrl;
	   mediaObject.defaultText = defaultText;
	   return mediaObject;
   }

   /**
    * 创建多媒体（音乐）消息对象。
    * 
    * @return 多媒体（音乐）消息对象。
    */
   private MusicObject createMusicObject() {
	   // Built entirely from fixed values and the app icon; none of the share* fields set by
	   // setShareInfo are used. The video and voice builders follow the same pattern.
	   MusicObject musicObject = new MusicObject();
	   musicObject.identify = Utility.generateGUID();
	   musicObject.title = "mShareMusicView.getTitle()";
	   musicObject.description = "mShareMusicView.getShareDesc()";
	   musicObject.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_us));
	   musicObject.actionUrl = "mShareMusicView.getShareUrl()";
	   musicObject.dataUrl = "www.weibo.com";
	   musicObject.dataHdUrl = "www.weibo.com";
	   musicObject.duration = 10;
	   musicObject.defaultText = "Music 默认文案";
	   return musicObject;
   }

   /**
    * 创建多媒体（视频）消息对象。
    * 
    * @return 多媒体（视频）消息对象。
    */
   private VideoObject createVideoObject() {
	   VideoObject videoObject = new VideoObject();
	   videoObject.identify = Utility.generateGUID();
	   videoObject.title = "mShareVideoView.getTitle()";
	   videoObject.description = "mShareVideoView.getShareDesc()";
	   
	   // 设置 Bitmap 类型的图片到视频对象里作为缩略图
       Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_us);
       
		// The JPEG at quality 85 is written only to print its size; the object's thumbnail is set
		// from the decoded icon bitmap itself, not from these bytes.
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            System.out.println("kkkkkkk    size  "+baos.toByteArray().length);
		} catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("Weibo.BaseMediaObject", "put thumb failed");
		} finally {
		         // The stream is closed in finally even when compression throws; closing a
		         // ByteArrayOutputStream has no effect, so the IOException branch is not reached
		         // in practice.
		         if (null != baos) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		        }
		}
	   videoObject.setThumbImage(bmp);
	   videoObject.actionUrl = "mShareVideoView.getShareUrl()";
	   videoObject.dataUrl = "www.weibo.com";
	   videoObject.dataHdUrl = "www.weibo.com";
	   videoObject.duration = 10;
	   videoObject.defaultText = "Vedio 默认文案";
	   return videoObject;
   }
   
   /**
    * 创建多媒体（语音）消息对象。
    * 
    * @return 多媒体（语音）消息对象。
    */
   private VoiceObject createVoiceObject() {
	   // Same fixed content as createMusicObject, but reached only through sendMultiMessage, since
	   // sendSingleMessage takes no voice flag.
	   VoiceObject voiceObject = new VoiceObject();
	   voiceObject.identify = Utility.generateGUID();
	   voiceObject.title = "mShareVoiceView.getTitle()";
	   voiceObject.description = "mShareVoiceView.getShareDesc()";
	   voiceObject.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_us));
	   voiceObject.actionUrl = "mShareVoiceView.getShareUrl()";
	   voiceObject.dataUrl = "www.weibo.com";
	   voiceObject.dataHdUrl = "www.weibo.com";
	   voiceObject.duration = 10;
	   voiceObject.defaultText = "Voice 默认文案";
	   return voiceObject;
   }
   
   /**
    * A non-static inner class, so each instance is tied to an outer UsSinaShareManCon; it bundles
    * the webpage share fields with plain getters and setters and starts with the same default
    * strings as the outer fields.
    */
   public class ShareSinaModel{
	   public String title="mShareWebPageView.getTitle()";
	   public String description="mShareWebPageView.getShareDesc()";
	   public Bitmap thumbImage;
	   public Bitmap image;
	   public String actionUrl="mShareWebPageView.getShareUrl()";
	   public String defaultText="Webpage 默认文案";
	   public String imagePath;
	   /**
	    *  作为额外的
	    */
	   public Bitmap extraImage;
	   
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
	public Bitmap getThumbImage() {
		return thumbImage;
	}
	public void setThumbImage(Bitmap thumbImage) {
		this.thumbImage = thumbImage;
	}
	public Bitmap getImage() {
		return image;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}
	public String getActionUrl() {
		return actionUrl;
	}
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
	public String getDefaultText() {
		return defaultText;
	}
	public void setDefaultText(String defaultText) {
		this.defaultText = defaultText;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public Bitmap getExtraImage() {
		return extraImage;
	}
	public void setExtraImage(Bitmap extraImage) {
		this.extraImage = extraImage;
	}
	
   }
	   
}
