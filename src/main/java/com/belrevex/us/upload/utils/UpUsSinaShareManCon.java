/*
 * Wraps the Weibo share SDK for an Android screen: one shared instance holds the context, the
 * share API handle, an SSO handler and the webpage fields, and routes sharing, sign-in, user
 * lookup and sign-out through them. initShareSdk has to run before any share or sign-in call,
 * because it builds the authInfo and shareApi that later methods use directly. A public share call
 * sets flags and hands them to dispatchShare, which picks the multi-message or single-message
 * request from the mode and the client's API level; the builders then add text, image and media
 * objects, shrinking images first. Share results return through handleShareIntent to
 * showShareResult, while sign-in and sign-out results reach the inner listener classes.
 */
package com.belrevex.us.upload.utils;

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
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.log_sp_count.SPManager;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享-新浪微博(UpUsSinaShareManCon)
 */
public class UpUsSinaShareManCon {

	/**
	 * Built only in initShareSdk; onClickAuth can create ssoHandler only once this is non-null.
	 */
	private AuthInfo authInfo;
	/**
	 * Created on the first onClickAuth and reused after that. onSsoActivityResult forwards
	 * activity results to this same handler, so the handler that started authorization is the one
	 * that receives them.
	 */
	private SsoHandler ssoHandler;

	/** 认证后的 AccessToken */
	private Oauth2AccessToken accessToken;

	/** 用户信息接口 */
	private UsersAPI usersApi;

	/** 获取用户信息的回调 */
	private RequestListener userInfoListener = new RequestListener() {
		// Parses the JSON reply into a User and toasts the nickname. If parsing yields null, the
		// raw response text is toasted instead; an empty or null response shows nothing.
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				LogUtil.d("TAG", response);
				// 调用 User#parse 将JSON串解析成User对象
				final User user = User.parse(response);
				if (user != null) {
					Toast.makeText(
							mContext,
							"获取User信息成功，用户昵称：" + user.name, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(mContext, response, Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.e("TAG", e.getMessage());
			// The exception message is parsed as an ErrorInfo, and the toast shows that object's
			// string form.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(mContext, info.toString(), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * One listener object serves every authorize call; on success it writes the token that
	 * onClickUserInfo and the share paths read back.
	 */
	private AuthListener authListener = new AuthListener();

	private LogOutRequestListener logOutListener = new LogOutRequestListener();


	/**
	 * Set by getInstance and reset to null by clearInstance, after which the next getInstance
	 * builds a new object around the context passed at that point.
	 */
	public static UpUsSinaShareManCon instance;

	/**
	 * Thumbnail source for webpage shares, set through setShareContent; createWebpageObject uses
	 * the app icon when this is null.
	 */
	public Bitmap shareBitmap;// 分享图片
	public Bitmap shareImage;

	boolean textShared;
	boolean imageShared;
	boolean webPageShared;
	boolean musicShared;
	boolean videoShared;

	/**
	 * Stays null until initShareSdk, and the share methods call it with no null check.
	 */
	private IWeiboShareAPI shareApi = null;
	private Context mContext;

	private String shareText;// 分享文字内容
	private ImageObject imageObject;// 图片对象
	private byte[] imageBytes;// 图片数据 转换之后的Byte
	private Bitmap scaledBitmap;// 缩放之后的Bitmap
	/**
	 * Set only by shareWebpage and copied into the webpage object's actionUrl.
	 */
	private String actionUrl;

	/**
	 * Private with no setter, so it keeps MODE_SSO. dispatchShare and sendMultiMessage branch on
	 * this value.
	 */
	private int shareMode = MODE_SSO;

	public static final String SHARE_TYPE_KEY = "key_share_type";
	public static final int MODE_SSO = 1;
	public static final int MODE_WEB = 2;
	/**
	 * Read once at class load; both the composed image and the default picture are looked up under
	 * its "us" folder.
	 */
	private static final String externalStorageDir = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * The context matters only when the instance is first built. Later calls return the existing
	 * object whatever context they pass, until clearInstance runs.
	 */
	public static UpUsSinaShareManCon getInstance(Context mContext) {
		if (instance == null) {
			instance = new UpUsSinaShareManCon(mContext);
		}

		return instance;
	}

	/**
	 * UpUsSinaShareManCon构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public UpUsSinaShareManCon(Context context) {
		super();
		// This context is cast to Activity for SSO and for sending requests, so it must be an
		// Activity on those paths.
		this.mContext = context;
	}
	
	
	public static void clearInstance() {
		instance=null;
	}

	/**
	 * 初始化 分享内容
	 * 
	 * @param shareText
	 *            分享文字内容
	 */
	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	/**
	 * 初始化 新浪分享
	 * 
	 * @param savedInstanceState
	 *            Bundle onCreate的时候传递进来的
	 * @param intent
	 *            Intent onCreate的时候传递进来的
	 */
	public void initShareSdk(Bundle savedInstanceState, Intent intent) {
		// The app key, redirect address and scope list are built again in the web branch of
		// sendMultiMessage, so any change has to be made in both places.
		authInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		shareApi = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
		// Registration happens right after the API object is created, before any later
		// sendRequest.
		shareApi.registerApp();

		// The launch intent reaches the SDK only when the activity is being recreated, and the
		// handler given does nothing, so no result toast appears then.
		if (savedInstanceState != null) {
			shareApi.handleWeiboResponse(intent, new IWeiboHandler.Response() {
				@Override
				public void onResponse(BaseResponse baseResp) {
				}
			});
		}
	}

	/**
	 * 处理分享后的intent
	 * 
	 * @param intent
	 *            Intent 传递进来的intent
	 */
	public void handleShareIntent(Intent intent) {
		// Hands an incoming intent to the SDK, whose callback passes the outcome to
		// showShareResult. shareApi must already exist from initShareSdk.
		shareApi.handleWeiboResponse(intent, new IWeiboHandler.Response() {
			@Override
			public void onResponse(BaseResponse baseResp) {
				showShareResult(baseResp);
			}
		});
	}

	/**
	 * 授权后的activityResult方法
	 * 
	 * @param requestCode
	 *            int
	 * @param resultCode
	 *            int
	 * @param data
	 *            Intent
	 */
	public void onSsoActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive before any onClickAuth has created the handler are ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 按钮点击 事件
	 * 
	 * @param view
	 *            View
	 */
	public void onClickAuth(View view) {
		// The handler is built at most once, and only after initShareSdk; the context cast means
		// it must be an Activity.
		if (ssoHandler == null && authInfo != null) {
			ssoHandler = new SsoHandler((Activity) mContext, authInfo);
		}

		if (ssoHandler != null) {
			ssoHandler.authorize(authListener);
		} else {
			// Reached when initShareSdk has not run, so authInfo and the handler are both null.
			LogUtil.e("TAG", "Please setWeiboAuthInfo(...) for first");
		}
	}

	/**
	 * 点击获取 用户信息
	 * 
	 * @param view
	 *            View
	 */
	public void onClickUserInfo(View view) {
		// Reads the token that AuthListener saved. An empty uid means no account is stored, so no
		// request is sent.
		accessToken = AccessTokenKeeper.readAccessToken(mContext);
		usersApi = new UsersAPI(mContext, "YOUR_WEIBO_APP_KEY", accessToken);
		if (!"".equals(accessToken.getUid())) {
			// The uid string is parsed as a long, so a value that is not numeric throws here.
			long uid = Long.parseLong(accessToken.getUid());
			usersApi.show(uid, userInfoListener);
		}
	}

	/**
	 * 图片合成回调后 是否分享的 处理
	 * 
	 * @param isComposeSuccess
	 *            true：合成成功
	 * @param isDefaultPic
	 *            true：默认图片
	 * @param composeText
	 *            说明
	 */
	public void shareAfterImageComposed(String isComposeSuccess,
			boolean isDefaultPic, String composeText) {
		// The flag is a string and must equal "true" exactly, so "TRUE" counts as failure and null
		// throws. On success both text and image go out, with the image read from us_temp.jpg.
		if (isComposeSuccess.equals("true")) {// 合成成功
			// The composed image goes with composeText, which carries the caller's words and link.
			dispatchShare(true, true, false, false, false, false, isDefaultPic,
					composeText, externalStorageDir + "/us/us_temp.jpg");
		} else {// 合成失败
			Toast.makeText(mContext, "图片合成失败，请重试...", Toast.LENGTH_LONG)
					.show();
		}

	}

	// 分享标题
	public String shareTitle = "mShareWebPageView.getTitle()";
	// 分享内容
	public String shareDesc = "mShareWebPageView.getShareDesc()";
	// 分享链接的连接
	public String shareUrl = "mShareWebPageView.getShareUrl()";
	/**
	 * These four fields are read by createWebpageObject, except shareUrl, and they keep their
	 * initial literal values until setShareContent runs.
	 */
	public String defaultText = "Webpage 默认文案";

	/**
	 * 首页分享内容
	 * 
	 * @param contentUrl
	 *            链接URL
	 * @param shareTitle
	 *            标题
	 * @param shareDesc
	 *            描述
	 * @param shareBitmap
	 *            分享图片
	 * @param mDefaultText
	 *            默认文案
	 */
	public void setShareContent(String contentUrl, String shareTitle,
			String shareDesc, Bitmap shareBitmap, String mDefaultText) {
		// A null or empty title becomes the default title. Description, bitmap, URL and default
		// text are stored as given, null included.
		shareTitle = (shareTitle == null || shareTitle.equals("")) ? "来自us的分享"
				: shareTitle;

		this.shareDesc = shareDesc;
		this.shareTitle = shareTitle;
		this.shareBitmap = shareBitmap;
		// The URL is stored in shareUrl, but createWebpageObject takes its link from actionUrl,
		// which only shareWebpage sets.
		this.shareUrl = contentUrl;
		this.defaultText = mDefaultText;

	}

	/**
	 * 分享网页
	 * 
	 * @param contentUrl
	 *            网页链接
	 * @param mDefaultText
	 *            分享文字
	 * @param mLastPageData
	 *            图片数据
	 */
	public void shareWebpage(String contentUrl, String mDefaultText,
			String mLastPageData) {
		// Only the webpage flag is set. mLastPageData is passed on as the image path argument,
		// which the builders read only when the image flag is set.
		actionUrl = contentUrl;
		dispatchShare(false, false, true, false, false, false, false,
				mDefaultText, mLastPageData);
	}

	/**
	 * 退出新浪登陆
	 */
	public void onClickLoginOut() {
		// Signs out with the stored token, and the server reply goes to LogOutRequestListener.
		new LogoutAPI(mContext, "YOUR_WEIBO_APP_KEY",
				AccessTokenKeeper.readAccessToken(mContext))
				.logout(logOutListener);
	}

	/**
	 * 分享完后的后续处理
	 * 
	 * @param baseResp
	 *            分享结果
	 */
	public void showShareResult(BaseResponse baseResp) {
		// Codes 0, 1 and 2 map to success, cancel and failure toasts; the failure toast adds the
		// SDK's message. Any other code shows nothing.
		switch (baseResp.errCode) {
		case 0:// 成功
			Toast.makeText(mContext,
					R.string.weibosdk_demo_toast_share_success,
					Toast.LENGTH_LONG).show();
			break;
		case 1:// 取消
			Toast.makeText(mContext,
					R.string.weibosdk_demo_toast_share_canceled,
					Toast.LENGTH_LONG).show();
			break;
		case 2:// 失败
			Toast.makeText(
					mContext,
					mContext.getString(R.string.weibosdk_demo_toast_share_failed)
							+ "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * 根据分享模式和微博客户端支持的 API 发送分享请求
	 * 
	 * @param isText
	 *            是否分享文字
	 * @param isImg
	 *            是否分享图片
	 * @param isWebPage
	 *            是否分享网页
	 * @param isMusic
	 *            是否分享音乐
	 * @param isVideo
	 *            是否分享视频
	 * @param isVoice
	 *            是否分享声音
	 * @param isDefaultPic
	 *            是否使用默认图片
	 */
	private void dispatchShare(boolean isText, boolean isImg,
			boolean isWebPage, boolean isMusic, boolean isVideo,
			boolean isVoice, boolean isDefaultPic, String shareText,
			String shareLastPageBase64) {
		// In SSO mode the client's reported API level decides the path. For example, 10351 leads
		// to sendMultiMessage and 10350 to sendSingleMessage, which takes no voice flag and no
		// image path.
		if (this.shareMode == MODE_SSO) {
			// for     SSO
			if (shareApi.isWeiboAppSupportAPI()) {
				int supportApi = shareApi.getWeiboAppSupportAPI();
				if (supportApi >= 10351) {
					sendMultiMessage(isText, isImg, isWebPage, isMusic, isVideo,
							isVoice, isDefaultPic, shareText,
							shareLastPageBase64);
				} else {
					sendSingleMessage(isText, isImg, isWebPage, isMusic,
							isVideo, isDefaultPic, shareText);
				}
			} else {
				// No request is sent when the SDK reports that the installed client does not
				// support the API; the user sees only this hint.
				Toast.makeText(mContext,
						R.string.weibosdk_demo_not_support_api_hint,
						Toast.LENGTH_SHORT).show();
			}
		} else if (this.shareMode == MODE_WEB) {
			// for           WEB
			sendMultiMessage(isText, isImg, isWebPage, isMusic, isVideo,
					isVoice, isDefaultPic, shareText, "");
		}

	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。 当
	 * {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
	 * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
	 */
	private void sendMultiMessage(boolean isText, boolean isImg,
			boolean isWebPage, boolean isMusic, boolean isVideo,
			boolean isVoice, boolean isDefaultPic, String shareText,
			String shareLastPageBase64) {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Text and image have their own slots, but the webpage, music, video and voice objects all
		// write mediaObject. When several of those flags are set, the last one in this order wins,
		// so voice beats video, music and webpage.
		if (isText)
			weiboMessage.textObject = createTextObject(isText, isImg, isWebPage,
					isMusic, isVideo, isVoice, shareText);
		// createImageObject returns null when the file does not decode, and the message then has
		// no image.
		if (isImg)
			weiboMessage.imageObject = createImageObject(isDefaultPic,
					shareLastPageBase64);
		if (isWebPage)
			weiboMessage.mediaObject = createWebpageObject();
		if (isMusic)
			weiboMessage.mediaObject = createMusicObject();
		if (isVideo)
			weiboMessage.mediaObject = createVideoObject();
		if (isVoice)
			weiboMessage.mediaObject = createVoiceObject();

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		 request.transaction = String.valueOf(System.currentTimeMillis());
		// The transaction is the current time in milliseconds, so two requests built in the same
		// millisecond share an id.
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		if (this.shareMode == MODE_SSO) {
			// A success event is recorded only when sendRequest returns true. If both the image
			// and webpage flags are set, only the image event is counted; the debug log below runs
			// either way.
			if (shareApi.sendRequest((Activity) mContext, request)) {
				if (isImg) {
					SPManager.recordEvent(
							ClickEvents.SHARE_SINA_IMAGE_SUCCESS,
							System.currentTimeMillis());
				} else if (isWebPage) {
					SPManager.recordEvent(
							ClickEvents.SHARE_SINA_LINK_SUCCESS,
							System.currentTimeMillis());
				}
			}
			Log.d("aaaaaaaaaaaa", "微博分享成功");
		} else if (this.shareMode == MODE_WEB) {
			// Web mode builds its own AuthInfo with the same values as initShareSdk and sends the
			// stored token, or an empty string when none is stored.
			AuthInfo authInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY",
					"https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

			Oauth2AccessToken oauth2AccessToken = AccessTokenKeeper
					.readAccessToken(mContext.getApplicationContext());
			String token = "";
			if (oauth2AccessToken != null) {
				token = oauth2AccessToken.getToken();
			}
			// The SDK may ask the user to sign in here. A completed sign-in is saved, while
			// exceptions and cancels do nothing.
			shareApi.sendRequest((Activity) mContext, request, authInfo, token,
					new WeiboAuthListener() {
						@Override
						public void onWeiboException(WeiboException e) {
						}

						@Override
						public void onComplete(Bundle bundle) {
							// The new token replaces the stored one, so later user lookups and
							// sign-outs use it.
							Oauth2AccessToken newToken = Oauth2AccessToken
									.parseAccessToken(bundle);
							AccessTokenKeeper.writeAccessToken(mContext
									.getApplicationContext(), newToken);
							Toast.makeText(
									mContext.getApplicationContext(),
									"onAuthorizeComplete token = "
											+ newToken.getToken(), Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onCancel() {
						}
					});
		}

	}

	/**
	 * 微博客户端支持的 API 低于 10351 时使用，只能分享（文字、图片、视频、音乐、网页）中的一种
	 */
	private void sendSingleMessage(boolean isText, boolean isImg,
			boolean isWebPage, boolean isMusic, boolean isVideo,
			boolean isDefaultPic, String shareText) {

		// 1. 初始化微博的分享消息
		// 用户可以分享其中的一种文字、图片、视频、音乐、网页
		WeiboMessage weiboMessage = new WeiboMessage();

		// A single message has one mediaObject slot, filled in the order text, image, webpage,
		// music and video, and each later flag overwrites the earlier one.
		if (isText)
			weiboMessage.mediaObject = createTextObject(isText, isImg, isWebPage,
					isMusic, isVideo, false, shareText);
		if (isImg) {
			// An image that fails to decode returns null and leaves any text object already in the
			// slot.
			ImageObject singleImage = createImageObject(isDefaultPic, "");
			if (singleImage != null)
				weiboMessage.mediaObject = singleImage;
		}
		if (isWebPage)
			weiboMessage.mediaObject = createWebpageObject();
		if (isMusic)
			weiboMessage.mediaObject = createMusicObject();
		if (isVideo)
			weiboMessage.mediaObject = createVideoObject();

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		// Unlike the multi path, the result of sendRequest is not checked and no share event is
		// recorded.
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		shareApi.sendRequest((Activity) mContext, request);
	}

	/**
	 * 处理分享的文案
	 * 
	 * @param shareText
	 *            分享内容
	 * @return String 分享内容
	 */
	private String logShareText(String shareText) {
		mContext.getString(R.string.weibosdk_demo_share_text_template);
		Log.d("weibotext===", shareText);
		// The argument is returned as it is, so the shared text is exactly what the caller passed.
		return shareText;
	}

	/**
	 * Create text message object.
	 * 
	 * @return text message object.
	 */
	private TextObject createTextObject(boolean isText, boolean isImg,
			boolean isWebPage, boolean isMusic, boolean isVideo,
			boolean isVoice, String shareText) {
		// Only shareText reaches the object; the flags have no effect on the text.
		TextObject textObject = new TextObject();
		textObject.text = logShareText(shareText);
		return textObject;
	}

	/**
	 * Create text message object with the given text.
	 * 
	 * @return text message object.
	 */
	private TextObject createPlainTextObject(String text) {
		TextObject textObject = new TextObject();
		textObject.text = text;
		return textObject;
	}

	/**
	 * Create image message object.
	 * 
	 * @return image message object.
	 */
	private ImageObject createImageObject(boolean isDefaultPic,
			String shareLastPageBase64) {
		// The field is replaced on each call, so it always refers to the most recently built image
		// object.
		imageObject = new ImageObject();
		Bitmap bitmap = null;
		// The default picture has a fixed path under external storage, and imagePath is set only
		// in that case.
		if (isDefaultPic) {
			String PATH_NAME = externalStorageDir + "/us/哈士奇.jpg";
			bitmap = BitmapFactory.decodeFile(PATH_NAME);
			imageObject.imagePath = PATH_NAME;
		} else {
			bitmap = BitmapFactory.decodeFile(shareLastPageBase64);// 本地文件
		}
		// A missing or undecodable file gives a null bitmap, and callers check for that before
		// using the result.
		if (bitmap == null) {
			return null;
		}

		// The full-size bitmap is handed over first; imageData is overwritten further down with
		// the PNG of the scaled copy.
		imageObject.setImageObject(bitmap);

		// 按屏幕尺寸缩小图片
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Width is limited to the screen width minus 200, and height to the full screen height.
		int screenWidth = display.getWidth() - 200;
		int screenHeight = display.getHeight();
		// 宽不超过屏幕宽度减 200，高不超过屏幕高度
		while (bitmapWidth > screenWidth || bitmapHeight > screenHeight) {
			// Both sides are halved together until the image fits, so the aspect ratio stays
			// roughly the same. For example, with an 880x1920 limit, a 3000x2000 image becomes
			// 1500x1000 and then 750x500.
			bitmapWidth /= 2;
			bitmapHeight /= 2;
		}
		// Produces a new bitmap at the reduced size, with filtering turned on.
		bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight,
				true);
		byte[] pngBytes = bitmapToPngBytes(bitmap);

		Log.d("weibobyte===", "" + pngBytes.length);

		imageObject.imageData = pngBytes;
		return imageObject;
	}

	/**
	 * PNG is lossless, so the quality argument has no effect, and the byte count follows from the
	 * pixel size.
	 */
	public byte[] bitmapToPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Create webpage message object.
	 * 
	 * @return webpage message object.
	 */
	private WebpageObject createWebpageObject() {
		// Each call creates a new GUID, so repeated shares never reuse an identifier.
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = shareTitle;
		mediaObject.description = shareDesc;

		Bitmap thumbBitmap = shareBitmap;
		if (thumbBitmap != null) {
			Log.d("byteCount==", thumbBitmap.getByteCount() + "");
		}

		// Without a caller-supplied bitmap, the app icon is the thumbnail.
		if (thumbBitmap == null) {
			thumbBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.mipmap.ic_us);
		}

		compressThumbnail(mediaObject, thumbBitmap);

		// The link comes from actionUrl, which shareWebpage sets, and not from shareUrl.
		mediaObject.actionUrl = actionUrl;
		mediaObject.defaultText = defaultText;
		return mediaObject;
	}

	/**
	 * 缩略图
	 * 
	 * @param mediaObject
	 *            要分享的多媒体对象
	 * @param thumbBitmap
	 *            原始图
	 */
	private void compressThumbnail(WebpageObject mediaObject,
			Bitmap thumbBitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The thumbnail is first encoded as a JPEG at full quality so it can be decoded again at a
		// reduced sample size.
		thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 按 1/3 采样重新读入图片
		newOpts.inSampleSize = 3;
		ByteArrayInputStream inputStream = new ByteArrayInputStream(out
				.toByteArray());
		// With inSampleSize at 3, the decoded bitmap is smaller than the source in each dimension
		// before any quality reduction.
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, newOpts);
		out = new ByteArrayOutputStream();
		// 压缩好比例大小后再进行质量压缩
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

		// 判断如果图片大于32kb,继续压缩直至小于32kb
		int options = 100;
		// The loop goes on while the output is larger than 32 KB (32,768 bytes). Each pass
		// recompresses the sampled bitmap from the start at quality 90, 80, 70 and so on.
		while (out.toByteArray().length > 32 * 1024) {
			// 重置baos即清空baos 每次重置都重头开始压缩
			out.reset();
			// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;
			Log.d("options===", options + "");
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, out);
		}
		// Once the loop ends, the stored bytes are the last output written, which is at or under
		// 32,768 bytes.
		mediaObject.thumbData = out.toByteArray();
		Log.d("options===bytes", out.toByteArray() + "");
	}

	/**
	 * Create music message object.
	 * 
	 * @return music message object.
	 */
	private MusicObject createMusicObject() {
		// Every field except the thumbnail is a fixed literal, and the thumbnail is the app icon.
		MusicObject musicObject = new MusicObject();
		musicObject.identify = Utility.generateGUID();
		musicObject.title = "mShareMusicView.getTitle()";
		musicObject.description = "mShareMusicView.getShareDesc()";

		// 设置 Bitmap 类型的缩略图
		musicObject.setThumbImage(BitmapFactory.decodeResource(
				mContext.getResources(), R.mipmap.ic_us));

		musicObject.actionUrl = "mShareMusicView.getShareUrl()";
		musicObject.dataUrl = "www.weibo.com";
		musicObject.dataHdUrl = "www.weibo.com";
		musicObject.duration = 10;
		musicObject.defaultText = "Music 默认文案";
		return musicObject;
	}

	/**
	 * Create video message object.
	 * 
	 * @return video message object.
	 */
	private VideoObject createVideoObject() {
		VideoObject videoObject = new VideoObject();
		videoObject.identify = Utility.generateGUID();
		videoObject.title = "mShareVideoView.getTitle()";
		videoObject.description = "mShareVideoView.getShareDesc()";

		Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
				R.mipmap.ic_us);
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			// This JPEG at quality 85 only feeds the printed size; the thumbnail set below is the
			// icon bitmap itself.
			icon.compress(Bitmap.CompressFormat.JPEG, 85, output);
			System.out.println("kkkkkkk    size  "
					+ output.toByteArray().length);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("Weibo.BaseMediaObject", "put thumb failed");
		} finally {
			if (null != output) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 设置 Bitmap 类型的图片到视频对象里
		videoObject.setThumbImage(icon);
		videoObject.actionUrl = "mShareVideoView.getShareUrl()";
		videoObject.dataUrl = "www.weibo.com";
		videoObject.dataHdUrl = "www.weibo.com";
		videoObject.duration = 10;
		videoObject.defaultText = "Vedio 默认文案";
		return videoObject;
	}

	/**
	 * Create voice message object.
	 * 
	 * @return voice message object.
	 */
	private VoiceObject createVoiceObject() {
		// Like the music object, every field is a fixed literal apart from the app-icon thumbnail.
		VoiceObject voiceObject = new VoiceObject();
		voiceObject.identify = Utility.generateGUID();
		voiceObject.title = "mShareVoiceView.getTitle()";
		voiceObject.description = "mShareVoiceView.getShareDesc()";

		// 设置 Bitmap 类型的缩略图
		voiceObject.setThumbImage(BitmapFactory.decodeResource(
				mContext.getResources(), R.mipmap.ic_us));

		voiceObject.actionUrl = "mShareVoiceView.getShareUrl()";
		voiceObject.dataUrl = "www.weibo.com";
		voiceObject.dataHdUrl = "www.weibo.com";
		voiceObject.duration = 10;
		voiceObject.defaultText = "Voice 默认文案";
		return voiceObject;
	}

	/**
	 * 微博-分享内容 实体类
	 */
	public class ShareSinaModel {
		/**
		 * An inner, non-static holder whose fields start with the same literals as the outer
		 * webpage fields; its accessors only read and write those fields.
		 */
		public String title = "mShareWebPageView.getTitle()";
		public String description = "mShareWebPageView.getShareDesc()";
		public Bitmap thumbnail;
		public Bitmap image;
		public String shareUrl = "mShareWebPageView.getShareUrl()";
		public String defaultText = "Webpage 默认文案";
		public String dataUrl;
		public Bitmap bigImage;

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

		public Bitmap getThumbnail() {
			return thumbnail;
		}

		public void setThumbnail(Bitmap thumbnail) {
			this.thumbnail = thumbnail;
		}

		public Bitmap getImage() {
			return image;
		}

		public void setImage(Bitmap image) {
			this.image = image;
		}

		public String getShareUrl() {
			return shareUrl;
		}

		public void setShareUrl(String shareUrl) {
			this.shareUrl = shareUrl;
		}

		public String getDefaultText() {
			return defaultText;
		}

		public void setDefaultText(String defaultText) {
			this.defaultText = defaultText;
		}

		public String getDataUrl() {
			return dataUrl;
		}

		public void setDataUrl(String dataUrl) {
			this.dataUrl = dataUrl;
		}

		public Bitmap getBigImage() {
			return bigImage;
		}

		public void setBigImage(Bitmap bigImage) {
			this.bigImage = bigImage;
		}

	}

	/**
	 * 微博认证授权回调类。
	 * <p>
	 * 1. SSO 授权时，需要在 {@link #onSsoActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 。
	 * <p>
	 * 2. 非 SSO 授权时，当授权结束后，该回调就会被触发。 认证信息将在此回调中返回。
	 */
	private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
			// A token is saved only when parsing succeeds and the session is valid. Any other
			// token is dropped with no message.
			if (token != null && token.isSessionValid()) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");
				String date = format.format(new Date(token
						.getExpiresTime()));
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(mContext.getApplicationContext(),
						token);
			}
		}

		@Override
		public void onCancel() {
			// A cancelled sign-in shows a short toast and stores nothing.
			Toast.makeText(mContext,
					R.string.weibosdk_demo_toast_auth_canceled,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// The toast shows the SDK's exception message as it is.
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 登出操作对应的listener
	 * 
	 */
	private class LogOutRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					// A reply with no "result" key throws a JSONException, which is caught and
					// printed; nothing else changes.
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");

					"true".equalsIgnoreCase(value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Sign-out errors are ignored, and the stored token stays as it was.
		 */
		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

}
