/*
 * Drives third-party sign-in with QQ, Weibo and WeChat from one Activity context, and reports
 * results by posting Messages to a handler the caller supplies. QQ and Weibo each run an SDK
 * authorization and keep the returned token: QQ keeps it in static fields, and Weibo keeps it
 * through AccessTokenKeeper. The token is then either sent to the app server through
 * LoginHttpReqRspCM.loginThirdParty or, in share mode, a view id is posted so the caller can
 * continue. Follow-up calls fetch the user profile with the same token. The host Activity must
 * forward onActivityResult here so the SDK results reach qqListener and authListener, and
 * setHandler must be called before any result arrives.
 */
package com.belrevex.us.mcontroller;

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
import com.belrevex.us.mcontroller.http.HttpResponInter;
import com.belrevex.us.mcontroller.http.LoginHttpReqRspCM;
import com.belrevex.us.model.login.QQTUserInfoResult;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.UtilGsonTransform;
import com.belrevex.us.util.datapersistence.AccessTokenKeeper;
import com.belrevex.util.NetworkUtil;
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

public class LoginThirdManCon
{

    /**
     * Passed as arg1, with what set to 100, on messages posted to handler, so the receiver can
     * tell which step finished; obj carries the server result or the parsed profile.
     */
    public final static int QQ_LOGIN_MSG = 0x123;
    public final static int QQ_USER_MSG = 0x124;
    public final static int WEIBO_LOGIN_MSG = 0x125;
    public final static int WEIBO_USER_MSG = 0x126;

    public final static String LOGIN_TYPE_EXTRA = "LOGIN_TYPE";
    //0：默认  1：qq  2：微博  3： 微信
    public final static String TYPE_DEFAULT = "0";
    /**
     * The QQ and Weibo server logins pass the literals "1" and "2", which equal TYPE_QQ and
     * TYPE_WEIBO.
     */
    public final static String TYPE_QQ = "1";
    public final static String TYPE_WEIBO = "2";
    public final static String TYPE_WECHAT = "3";

    public final static int STEP_18 = 18;
    public final static int STEP_19 = 19;
    public final static int STEP_20 = 20;
    public final static int STEP_21 = 21;
    public final static int STEP_22 = 22;
    public final static int STEP_23 = 23;
    public final static int STEP_24 = 24;

    // 登录回调消息处理Handler
    public Handler handler;
    public HandlerCallBack callBack;

    Tencent tencent ;
    Context context;
    /**
     * Weibo counterpart of loginType: loginWeibo sets 0 for server login and loginWeiboShare sets
     * 1. AuthListener and userInfoListener read it only when the SDK calls back, so a later call
     * changes how an earlier pending result is handled.
     */
    int loginMode;
    int loginType = 0;//0:正常的登录操作流程  1:分享分享的修改流程

    final String qqAppId = "YOUR_QQ_APP_ID";
    /**
     * Static, so shared by every instance and overwritten by each completed QQ authorization in
     * qqListener.
     */
    public static String qqAppIdValue;
    public static String accessToken;
    public static String openId;

    /**
     * Replaced, not reused, by every getInstance call.
     */
    public static LoginThirdManCon instance;

    LoginHttpReqRspCM httpRequest;

    public interface HandlerCallBack
    {
        public void onSuccess(Message msg);
        public void onFailure(Message msg);
    }
    /**
     * handler is still null while this runs, so LoginHttpReqRspCM.getInstance receives null. The
     * callbacks below read the handler field when they fire, so setHandler has to happen before a
     * login completes.
     */
    public LoginThirdManCon(Context context)
    {
        this.context = context;
        httpRequest = LoginHttpReqRspCM.getInstance(handler,context);
    }

    /**
     * Always builds a new controller and stores it in instance, so the context passed here is the
     * one used for the SDK login screens.
     */
    public static LoginThirdManCon getInstance(Context context){
        instance = new LoginThirdManCon(context);
        return instance;
    }

    public Context getContext()
    {
        return context;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public static void clearInstance(){
        instance = null;
    }


    public Handler getHandler()
    {
        return handler;
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    public HandlerCallBack getCallBack()
    {
        return callBack;
    }

    public void setCallBack(HandlerCallBack callBack)
    {
        this.callBack = callBack;
    }

    boolean forceLogin;

    /**
     * Starts QQ authorization in the normal flow (loginType 0), where a success is sent on to the
     * app server. A fresh Tencent instance is created on each call and kept in tencent for
     * getQQUserInfo.
     */
    public void loginQQ()
    {
        loginType = 0;
        tencent = Tencent.createInstance(qqAppId, context.getApplicationContext());
        doQQLogin();
    }
    /**
     * Same as loginQQ but with a caller-chosen loginType. A value of 1 makes qqListener post
     * R.id.qq_RL instead of calling the server, and any value other than 0 or 1 makes it post
     * nothing.
     */
    public void loginQQWithType(int type)
    {
        loginType = type;
        tencent = Tencent.createInstance(qqAppId, context.getApplicationContext());
        doQQLogin();
    }

    private void doQQLogin()
    {
        // The context must be an Activity, or the cast throws ClassCastException.
        tencent.login((Activity)context, "all", qqListener);
    }

    /**
     * Receives QQ results both from tencent.login and, through onActivityResult, from
     * Tencent.onActivityResultData.
     */
    private IUiListener qqListener = new IUiListener()
    {
        @Override
        public void onComplete(Object response)
        {
            // If the response is not a JSONObject the cast throws, and the catch below only prints
            // the stack trace, so no message is posted.
            try
            {
                JSONObject jsonResponse = (JSONObject) response;
                String code = jsonResponse.optString("access_token");
                String openid = jsonResponse.optString("openid");
                String token = jsonResponse.optString("access_token");
                accessToken = jsonResponse.optString("access_token");
                qqAppIdValue = qqAppId;
                openId = jsonResponse.optString("openid");

                // The server call reports only success; onFailure and onError post nothing, so the
                // caller gets no message when the server login fails.
                if(loginType == 0){
                    httpRequest.loginThirdParty(openId, accessToken, "1",false, new HttpResponInter() {
                        @Override
                        public void onSuccess(Object result) {
                            handler.sendMessage(handler.obtainMessage(100,QQ_LOGIN_MSG,0,result));
                        }

                        @Override
                        public void onFailure(Object errorMsg) {

                        }

                        @Override
                        public void onError(Request request, Exception e) {}
                    });
                }else if(loginType == 1){
                    handler.sendMessage(handler.obtainMessage(100, R.id.qq_RL,0,null));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError)
        {
            Toast.makeText(context, uiError.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel()
        {
            Log.d("Test", "onCancel");
        }
    };

    /**
     * Precondition: loginQQ or loginQQWithType has run, otherwise tencent is null. On success the
     * JSON is parsed with Gson into QQTUserInfoResult and posted with arg1 QQ_USER_MSG; errors and
     * cancel post nothing.
     */
    public void getQQUserInfo()
    {
        UserInfo userInfo = new UserInfo(context, tencent.getQQToken());
        userInfo.getUserInfo(new IUiListener()
        {
            @Override
            public void onComplete(Object response)
            {
                QQTUserInfoResult result = UtilGsonTransform.fromJson(
                        response.toString(), new TypeToken<QQTUserInfoResult>(){
                        }.getType());
                handler.sendMessage(handler.obtainMessage(100, QQ_USER_MSG, 0, result));
            }

            @Override
            public void onError(UiError uiError)
            {
            }

            @Override
            public void onCancel()
            {
            }
        });
    }
    public void setForceLogin(){
        forceLogin = true;
    }


    /**
     * 微博授权类，提供登陆等功能
     */
    private AuthInfo                                                authInfo;
    /** 微博 Web 授权类，提供登陆等功能  */
    private SsoHandler ssoHandler;

    /** 获取用户信息的接口 */
    private UsersAPI                                             usersApi;

    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken oauthToken;

    /**
     * Starts Weibo authorization in mode 0, where a valid token is sent to the app server.
     */
    public void loginWeibo(){
        loginMode =0;
        authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        onClickAuth(null);
    }

    /**
     * Same authorization in mode 1, where AuthListener posts R.id.wb_RL instead of logging in to
     * the server.
     */
    public void loginWeiboShare(){
        loginMode =1;
        authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        onClickAuth(null);
    }

    public void onClickAuth(View view)
    {
        // ssoHandler is built once, and later calls reuse it even though loginWeibo rebuilds
        // authInfo. Without authInfo nothing is authorized and only an error is logged.
        if (ssoHandler == null && authInfo != null)
        {
            ssoHandler = new SsoHandler((Activity)context, authInfo);
        }

        if (ssoHandler != null)
        {
            ssoHandler.authorize(authListener);
        }
        else
        {
            LogUtil.e("TAG", "Please setWeiboAuthInfo(...) for first");
        }
    }

    /**
     * 当 SSO 授权 Activity 退出时，该函数被调用。授权结果通过{@link WeiboAuthListener}的{@link AuthListener#onComplete(Bundle)}返回。
     */
    private class AuthListener implements WeiboAuthListener
    {

        @Override
        public void onComplete(Bundle values)
        {
            // A token is saved through AccessTokenKeeper only if it parses and passes
            // isSessionValid; getWeiboUserInfo and onClickLoginOut later read it back from there.
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken != null && accessToken.isSessionValid())
            {
                String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        .format(new Date(accessToken.getExpiresTime()));
                AccessTokenKeeper.writeAccessToken(context.getApplicationContext(), accessToken);
                if(loginMode==0){//登录
                    // Weibo passes the token's uid where QQ passes openid. As with QQ, only a
                    // successful server reply posts a message.
                    httpRequest.loginThirdParty(accessToken.getUid(), accessToken.getToken(), "2",false, new HttpResponInter() {
                        @Override
                        public void onSuccess(Object result) {
                            handler.sendMessage(handler.obtainMessage(100,WEIBO_LOGIN_MSG,0,result));
                        }

                        @Override
                        public void onFailure(Object errorMsg) {

                        }

                        @Override
                        public void onError(Request request, Exception e) {}
                    });
                }
            }

            // This sits outside the token check, so in share mode wb_RL is posted even when the
            // bundle did not yield a token that passed accessToken.isSessionValid().
            if(loginMode==1){
                handler.sendMessage(handler.obtainMessage(100, R.id.wb_RL,0,null));
            }
        }

        @Override
        public void onWeiboException(WeiboException e)
        {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT) .show();
        }

        @Override
        public void onCancel()
        {
            Toast.makeText(context, "用户取消", Toast.LENGTH_SHORT).show();
        }
    }
    private AuthListener authListener = new AuthListener();

    /**  显示当前用户信息，须在 oauth2.0 授权之后才能请求 */
    private RequestListener userInfoListener = new RequestListener()
    {

        @Override
        public void onComplete(String response)
        {
            // An empty response posts nothing. In mode 1 the parsed User goes out with arg1
            // R.id.wb_RL, otherwise with WEIBO_USER_MSG.
            if (!TextUtils.isEmpty(response))
            {
                LogUtil.d("TAG", response);
                // 调用 User#parse 将JSON串解析成User对象
                User user = User.parse(response);
                if(loginMode==1){
                    handler.sendMessage(handler.obtainMessage(100, R.id.wb_RL,0,user));
                }else{
                    handler.sendMessage(handler.obtainMessage(100, WEIBO_USER_MSG, 0, user));
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e)
        {
            LogUtil.e("TAG", e.getMessage());
            // The exception message is parsed as a Weibo error body, and its text is shown as a
            // toast.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(context, info.toString(), Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Reads the token that AuthListener saved. An empty uid skips the request, and a uid that is
     * not numeric makes Long.parseLong throw NumberFormatException.
     */
    public void getWeiboUserInfo(){
        oauthToken = AccessTokenKeeper.readAccessToken(context);
        usersApi = new UsersAPI(context, "YOUR_WEIBO_APP_KEY", oauthToken);
        if (!"".equals(oauthToken.getUid()))
        {
            long uid = Long.parseLong(oauthToken.getUid());
            usersApi.show(uid, userInfoListener);   //获取用户信息接口
        }
    }

    public void onShareImageWeb(){

    }


    /**
     * 登出按钮
     */
    public void onClickLoginOut()
    {
        /** 退出当前帐号授权 */
        LogoutAPI mLogoutAPI = new LogoutAPI(context, "YOUR_WEIBO_APP_KEY",
                AccessTokenKeeper.readAccessToken(context));
        // The reply goes to logOutListener; nothing in this class changes the stored token or
        // notifies handler.
        mLogoutAPI.logout(logOutListener);
    }

    /** 登出操作请求回调接口的实现类 */
    private class LogOutRequestListener implements RequestListener
    {
        @Override
        public void onComplete(String response)
        {
            if (!TextUtils.isEmpty(response))
            {
                try
                {
                    // Malformed JSON is only printed, and the logout outcome is not passed back to
                    // any caller.
                    JSONObject obj = new JSONObject(response);
                    if (obj.has("result"))
                    {
                        String value = obj.getString("result");
                        "true".equalsIgnoreCase(value);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException wbException)
        {
        }
    }
    private LogOutRequestListener logOutListener = new LogOutRequestListener();


    /**
     * Must be called from the host Activity's onActivityResult. The SSO result goes to ssoHandler
     * whenever one exists, and the two listed request codes are routed to Tencent with qqListener.
     * The two checks are independent, so one call can feed both.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (ssoHandler != null)
        {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if(requestCode == 11101 || requestCode == 10102){
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**实例和API的声明*/
    private IWXAPI wxApi;

    /**用户点击微信登陆时候实现*/
    public void loginWechat(Intent intent,IWXAPIEventHandler iwxapiEventHandler){
        // With no network the method returns silently, without a toast.
        if(!NetworkUtil.isNetworkAvailable(context)){
            return;
        }
        // 实例化wxapi对象
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        // 检验wx app是否安装
        boolean isWXAppInstalled = wxApi.isWXAppInstalled();
        if (!isWXAppInstalled) {
            // 当wx没有安装时，进行对应的提示
            ToastUtils.showShortToast("您没有安装微信", context);
            return;
        }
        // 发送登录请求
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_Us_state";//自己约定的字符串
        wxApi.sendReq(req);
    }
}
