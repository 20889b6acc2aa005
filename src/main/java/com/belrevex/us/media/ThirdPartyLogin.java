/*
 * Runs QQ, Weibo and WeChat sign-in through their SDKs and hands the results to the app through a
 * Handler. Every result message uses what 100, with arg1 naming the source. MSG_QQ_LOGIN and
 * MSG_WEIBO_LOGIN follow the app server accepting the platform token through
 * LoginApi.loginWithSecret. MSG_QQ_USER_INFO and MSG_WEIBO_USER_INFO carry profile lookups, and
 * R.id.qq_RL or R.id.wb_RL mark bind mode. Server login failures go to the LoginCallback instead.
 * setHandler must be called before a login starts, QQ and Weibo need an Activity as context, and
 * the host Activity must forward onActivityResult here.
 */
package com.belrevex.us.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.belrevex.us.R;
import com.belrevex.us.api.account.LoginApi;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.model.login.QQTUserInfoResult;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.UtilGsonTransform;
import com.belrevex.us.util.datapersistence.AccessTokenKeeper;
import com.belrevex.util.NetworkUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.utils.LogUtil;
import com.squareup.okhttp.Request;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录代码的封装,逻辑分两块,第一块是三个平台的代理注册,第二块是三个平台的第三方登录实现
 */

public class ThirdPartyLogin {
    /**
     * Replaced by each create call and cleared by clearInstance; the constructor itself does not
     * set it.
     */
    public static ThirdPartyLogin instance = null;

    Context context;

    /*  login 相关开始*/
    public static final int LOGIN_MSG_18 = 18;
    public static final int LOGIN_MSG_20 = 20;
    public static final int LOGIN_MSG_19 = 19;
    public static final int LOGIN_MSG_24 = 24;
    public static final int LOGIN_MSG_21 = 21;

    public static final int LOGIN_MSG_22 = 22;
    public static final int LOGIN_MSG_23 = 23;

    /**
     * 作为{@link Message#arg1}发送给handler
     */
    public static final int MSG_QQ_LOGIN = 291;
    public static final int MSG_WEIBO_LOGIN = 293;
    public static final int MSG_WEIBO_USER_INFO = 294;
    public static final int MSG_QQ_USER_INFO = 292;
    /*  login 相关结束*/

    /**
     * key = "LOGIN_TYPE"
     * 登录类型的Key
     */
    public static final String LOGIN_TYPE = "LOGIN_TYPE";

    /**
     * 登录类型的取值
     */
    public static final String LOGIN_TYPE_0 = "0";
    public static final String LOGIN_TYPE_1 = "1";
    public static final String LOGIN_TYPE_2 = "2";
    public static final String LOGIN_TYPE_3 = "3";

    // QQ登录返回的access_token、appId和openid
    public static String qqAccessToken;
    /**
     * Filled from the last QQ authorisation, together with qqAccessToken. They are static, so
     * every instance sees the latest values.
     */
    public static String qqAppId;
    public static String qqOpenId;

    /**
     * 获取用户信息form腾讯服务器
     */
    public void fetchQQUserInfo() {
        // Needs tencent from an earlier loginQQ or loginQQWithMode call. The profile JSON is
        // converted with Gson and posted as MSG_QQ_USER_INFO. Errors and cancellation post
        // nothing, so the handler gets no message in those cases.
        UserInfo qqUserInfo = new UserInfo(context, tencent.getQQToken());
        qqUserInfo.getUserInfo(new IUiListener() {

            @Override
            public void onComplete(Object arg0) {
                QQTUserInfoResult qqtUserInfoResult = UtilGsonTransform.fromJson(arg0.toString(),
                        new TypeToken<QQTUserInfoResult>() {
                        }.getType());

                handler.sendMessage(handler.obtainMessage(100, MSG_QQ_USER_INFO, 0, qqtUserInfoResult));
            }

            @Override
            public void onError(UiError arg0) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void markCancelled() {
        this.cancelled = true;
    }

    /**
     * 登录响应回调函数
     */
    public interface LoginCallback {
        /**
         * Receives Messages that were obtained from the handler but not sent through it. obj
         * carries the exception and arg1 the platform, either MSG_QQ_LOGIN or MSG_WEIBO_LOGIN.
         */
        public void onSuccess(Message msg);

        public void onFailure(Message msg);
    }

    public LoginCallback callback;
    public Handler handler;
    boolean cancelled;
    // QQ信息
    final String appId = "YOUR_QQ_APP_ID";
    /**
     * Created by loginQQ or loginQQWithMode; fetchQQUserInfo and the QQ login flow both use it.
     */
    Tencent tencent;
    // 微信信息
    private IWXAPI wxApi;

    /**
     * @param ctx 上下文
     */
    public ThirdPartyLogin(Context ctx) {
        this.context = ctx;
        this.loginService = LoginApi.getInstance(handler, context);
    }

    /**
     * Builds a new instance on every call and makes it the shared one, dropping any earlier
     * instance.
     */
    public static ThirdPartyLogin create(Context ctx) {
        instance = new ThirdPartyLogin(ctx);

        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static void clearInstance() {
        instance = null;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public LoginCallback getCallback() {
        return callback;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    // 0为QQ登录,1为绑定QQ
    int loginMode = 0;

    public void loginQQ() {
        // Mode 0 sends the QQ token and openid to the app server for login.
        loginMode = 0;
        tencent = Tencent.createInstance(appId, context.getApplicationContext());
        startQQLogin();
    }

    /**
     * A mode other than 0 or 1 still completes the QQ authorisation, but then sends no server
     * request and no message.
     */
    public void loginQQWithMode(int mode) {
        this.loginMode = mode;
        tencent = Tencent.createInstance(appId, context.getApplicationContext());
        startQQLogin();
    }

    /**
     * 登陆QQ
     */
    private void startQQLogin() {
        // The context is cast to Activity, so a context of any other type throws
        // ClassCastException here. The result comes back through qqListener, including results
        // routed in by onActivityResult.
        tencent.login((Activity) context, "all", qqListener);
    }

    private LoginApi loginService;

    /**
     * Shared by startQQLogin and onActivityResult. On completion it stores the token and openid in
     * the static fields. It then either logs in with platform type '1' (mode 0) or posts
     * R.id.qq_RL with no payload (mode 1). Any exception, such as a result that is not a
     * JSONObject, is caught and only printed.
     */
    private IUiListener qqListener = new IUiListener() {

        @Override
        public void onComplete(Object arg0) {
            try {
                JSONObject object = (JSONObject) arg0;
                String accessToken = object.optString("access_token");
                String openID = object.optString("openid");
                String expires = object.optString("access_token");
                qqAccessToken = object.optString("access_token");
                qqAppId = appId;
                qqOpenId = object.optString("openid");
                if (loginMode == 0) {
                    loginService.loginWithSecret(qqOpenId,
                            qqAccessToken, "1", false, new SceneCallback() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    if (callback != null) {
                                        // The Message is obtained but not sent; the callback
                                        // receives it with the exception as obj. With a null
                                        // callback the failure is dropped.
                                        callback.onFailure(handler.obtainMessage(100, MSG_QQ_LOGIN, 0, e));
                                    }
                                }

                                @Override
                                public void onMessage(Object result) {

                                }

                                @Override
                                public void onSuccess(Object result) {

                                    // The whole server result goes out as obj, so handler must be
                                    // set by the time the reply arrives.
                                    handler.sendMessage(handler.obtainMessage(100
                                            , MSG_QQ_LOGIN, 0, result));
                                }
                            });
                } else if (loginMode == 1) {
                    handler.sendMessage(handler.obtainMessage(100, R.id.qq_RL, 0, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError arg0) {

            // A QQ error only shows a toast, and cancellation is only logged.
            Toast.makeText(context, arg0.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Log.d("Test", "onCancel");
        }

        ;
    };

    /**
     * 微博相关定义
     */
    // 0为微博登录,1为绑定微博
    int weiboMode;

    /**
     * Rebuilt by each loginWeibo or loginWeiboBind call with the app key, the redirect URL and the
     * scope list.
     */
    private AuthInfo weiboAuthInfo;
    private Oauth2AccessToken weiboTokenStore;
    private UsersAPI weiboClient;

    private SsoHandler weiboSsoHandler;


    /**
     * Mode 0: after authorisation, the Weibo uid and token are sent to the app server as platform
     * type '2'.
     */
    public void loginWeibo() {
        weiboMode = 0;
        weiboAuthInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        onClickAuth(null);
    }

    /**
     * 绑定微博账号
     */
    public void loginWeiboBind() {
        // Mode 1: authorisation posts R.id.wb_RL instead of contacting the app server, and a later
        // fetchWeiboUserInfo posts the profile under the same id.
        weiboMode = 1;
        weiboAuthInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        onClickAuth(null);
    }

    public void onClickAuth(View view) {
        // The SSO handler is built once from the first auth info. Later loginWeibo or
        // loginWeiboBind calls build new auth info but reuse this handler.
        if (weiboSsoHandler == null && weiboAuthInfo != null) {
            weiboSsoHandler = new SsoHandler((Activity) context, weiboAuthInfo);
        }
        if (weiboSsoHandler != null) {
            // The result reaches weiboAuthListener, either directly or through authorizeCallBack
            // in onActivityResult.
            weiboSsoHandler.authorize(weiboAuthListener);
        } else {
            LogUtil.e("TAG", "Please setWeiboAuthInfo(...) for first");
        }
    }

    private WeiboAuthListener weiboAuthListener = new WeiboAuthListener();

    /**
     * Handles the authorisation result for both modes. A missing or expired token leads to no
     * message and no toast.
     */
    private class WeiboAuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // parseAccessToken builds the token from the returned bundle, and the validity check
            // below filters out a failed authorisation.
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
            if (token != null && token.isSessionValid()) {
                String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(token.getExpiresTime()));
                // The token is stored first so that fetchWeiboUserInfo and onClickLoginOut can
                // read it back through AccessTokenKeeper.
                AccessTokenKeeper.writeAccessToken(context.getApplicationContext(), token);
                if (weiboMode == 0) {
                    loginService.loginWithSecret(token.getUid(), token.getToken(), "2", false, new SceneCallback() {
                        @Override
                        public void onError(Request request, Exception e) {
                            if (callback != null) {
                                // As with QQ, the failure Message is built but not sent; arg1
                                // MSG_WEIBO_LOGIN tells the callback which platform failed.
                                callback.onFailure(handler.obtainMessage(100, MSG_WEIBO_LOGIN, 0, e));
                            }
                        }

                        @Override
                        public void onMessage(Object result) {

                        }

                        @Override
                        public void onSuccess(Object result) {
                            handler.sendMessage(handler.obtainMessage(100
                                    , MSG_WEIBO_LOGIN, 0, result));
                        }
                    });
                }
            }

            // Bind mode posts R.id.wb_RL only when the token is present and its session is valid.
            if (weiboMode == 1 && token != null && token.isSessionValid()) {
                handler.sendMessage(handler.obtainMessage(100, R.id.wb_RL, 0, null));
            }
        }

        @Override
        public void onCancel() {
            // Cancellation and SDK errors only show a toast; no handler message is sent.
            Toast.makeText(context, "用户取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    private WeiboLogoutListener weiboLogoutListener = new WeiboLogoutListener();

    // 获取微博用户信息

    public void fetchWeiboUserInfo() {
        // Reads the token written by WeiboAuthListener, so this call belongs after a successful
        // authorisation. An empty stored uid skips the request; any other uid must be numeric for
        // Long.parseLong.
        weiboTokenStore = AccessTokenKeeper.readAccessToken(context);
        weiboClient = new UsersAPI(context, "YOUR_WEIBO_APP_KEY", weiboTokenStore);
        if (!"".equals(weiboTokenStore.getUid())) {
            long uid = Long.parseLong(weiboTokenStore.getUid());
            weiboClient.show(uid, weiboUserListener);
        }
    }

    /**
     * 退出登录逻辑
     */
    public void onClickLoginOut() {
        // Logs out with the token stored by the last authorisation; the reply goes to
        // weiboLogoutListener.
        LogoutAPI weiboLogOutAPI = new LogoutAPI(context, "YOUR_WEIBO_APP_KEY", AccessTokenKeeper.readAccessToken(context));
        weiboLogOutAPI.logout(weiboLogoutListener);
    }

    /**
     * Parses the 'result' field of the logout reply. JSON errors are printed and SDK errors are
     * ignored.
     */
    private class WeiboLogoutListener implements RequestListener {

        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.has("result")) {
                        String value = obj.getString("result");

                        if ("true".equalsIgnoreCase(value)) {
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException arg0) {

        }

    }

    /**
     * Posts the parsed User with arg1 R.id.wb_RL in bind mode, and with MSG_WEIBO_USER_INFO
     * otherwise. An empty reply posts nothing.
     */
    private RequestListener weiboUserListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                LogUtil.d("TAG", response);
                User user = User.parse(response);
                if (weiboMode == 1) {
                    handler.sendMessage(handler.obtainMessage(100, R.id.wb_RL, 0, user));
                } else {
                    handler.sendMessage(handler.obtainMessage(100, MSG_WEIBO_USER_INFO, 0, user));
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException error) {
            LogUtil.e("TAG", error.getMessage());
            // The error message is parsed into an ErrorInfo and shown in a long toast.
            ErrorInfo e = ErrorInfo.parse(error.getMessage());
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * @see Activity#onActivityResult(int, int, Intent)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        /** 微博回调 **/
        if (weiboSsoHandler != null) {
            // Once the Weibo SSO handler exists, it receives every activity result, whatever the
            // request code.
            weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        /** qq回调 **/
        if (requestCode == 11101 || requestCode == 10102) {
            // Only these two request codes are passed to the Tencent SDK, which reports back
            // through qqListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Does nothing while offline. If the WeChat app is not installed it shows a toast; otherwise
     * it sends an auth request for scope snsapi_userinfo with a fixed state string.
     */
    public void loginWechat(Intent intent, IWXAPIEventHandler webchatHandler) {
        if (NetworkUtil.isNetworkConnected(context)) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            if (!wxApi.isWXAppInstalled()) {
                ToastUtils.showShortToast("您没有安装微信", context);
            } else {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_Us_state";
                wxApi.sendReq(req);
            }
        }
    }


}
