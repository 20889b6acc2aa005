/*
 * Builds and sends the account-settings requests (link and unlink, profile read and update, config
 * update, password change) through the OkHttpClientManager async helpers and reports each outcome
 * to a caller-supplied HttpResponInter. Every form request gets the same device, version, time and
 * session fields from addCommonParams. Most responses go through handleResult, which reads the
 * status code and a "true"/"false" result flag. One shared instance holds the Context used for
 * posting and for the loading dialog, until release() clears it.
 */
package com.belrevex.us.mcontroller.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.http.HttpInterface;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.setting.CommonResult;
import com.belrevex.us.model.setting.GetUserProfileResult;
import com.belrevex.us.model.setting.UserBindLinkResult;
import com.belrevex.us.model.setting.UserUpdateConfigResult;
import com.belrevex.us.model.setting.UserUpdateProfileResult;
import com.belrevex.us.util.SHAUtils;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.PhoneInfoUtil;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.dialog.UsProgress;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * http 请求响应管理，负责 发送请求处理返回
 *
 */
public class SettingHttpReqRspCM {

    /**
     * Passed to every postAsyn call and to UsProgress, so it must stay valid until pending
     * callbacks have fired.
     */
    private Context context;
    private static SettingHttpReqRspCM instance;
    private Handler handler;
    private HttpReqRspCM reqRspCM;


    /**
     * Lazily creates the single shared instance; later calls return it unchanged and ignore the
     * handler and context they pass, until release() sets it back to null.
     */
    public static SettingHttpReqRspCM getInstance(Handler handler, Context context) {
        if (instance == null) {
            instance = new SettingHttpReqRspCM(handler, context);
        }
        return instance;
    }

    /**
     * Public, so callers can also build separate instances that getInstance() does not track.
     */
    public SettingHttpReqRspCM(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
        reqRspCM = HttpReqRspCM.getInstance();
    }


    /**
     * 释放资源 清空实例
     */
    public void release() {
        // After this the shared instance is dropped, so the next getInstance() builds a fresh one
        // with the context it is given.
        context = null;
        instance = null;
    }

    /**
     * Fills the fields sent with every form request; "time" is read anew on each call, so two
     * requests never share a timestamp unless made in the same millisecond.
     */
    public void addCommonParams(Map<String, String> params) {
        params.put("version", HttpInterface.defaultVersionCode);    //版本号
        params.put("version_api", HttpInterface.defaultApiVersion);     //api版本
        params.put("time", String.valueOf(System.currentTimeMillis()));//请求时间
        params.put("device_id", HttpInterface.getImei());      //设备id
        params.put("platform", "1");             //平台 固定
        params.put("client_version", HttpInterface.getVersionCode());       //版本
        params.put("os_version", HttpInterface.getOsVersion());//系统版本
        params.put("phone_model", PhoneInfoUtil.getDeviceModel()); //设备型号
        params.put("distributor", HttpInterface.getChannelName()); //渠道名称
        // session_key is only added while a logged-in user object exists, so requests made before
        // login go out without it.
        if (MyApp.getResultUser() != null)
            params.put("session_key", MyApp.getResultUser().getSession_key());
    }

    /**
     * Posts a link request to the link URL and reports through handleResult, using the inner
     * result's own result string as the success flag.
     */
    public void bindLink(final String token, String type, final String secret,
                         String uid, final String captcha, final HttpResponInter callback) {
        Map<String, String> params = new HashMap();

        params.put("token", token);
        params.put("type", type);
        params.put("device_id", HttpInterface.getImei());
        params.put("platform", "1");
        // The secret is never sent raw; it passes through SHAUtils.hash twice, the same as in
        // verifySecret and changePassword, so the server compares double-hashed values.
        params.put("secret", SHAUtils.hash(SHAUtils.hash(secret)));
        params.put("captcha", captcha);
        params.put("login_uid", uid);
        // Called last, so for the keys it shares with the lines above (device_id, platform) its
        // values are the ones sent; both sets are the same here.
        addCommonParams(params);

        OkHttpClientManager.postAsyn(context, HttpInterface.getLinkUrl(), params,
                new OkHttpClientManager.ResultCallback<BaseResult<UserBindLinkResult>>() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        callback.onError(request, e);
                    }

                    @Override
                    public void onResponse(BaseResult<UserBindLinkResult> baseResult) {
                        handleResponse(baseResult);
                    }
                    public void handleResponse(BaseResult<UserBindLinkResult> baseResult) {
                        handleResult(baseResult, baseResult.getResult().getResult(), callback);
                    }
                }
        );
    }

    /**
     * Posts the same fields as bindLink to the unlink URL, but expects a plain BaseResult and uses
     * its M field as the success flag.
     */
    public void verifySecret(String token, String type, String secret, String uid, String captcha, final HttpResponInter callback) {
        Map<String, String> params = new HashMap();
        // Called first here, so the explicit device_id and platform puts below overwrite the
        // common ones, with identical values.
        addCommonParams(params);

        params.put("token", token);
        params.put("type", type);
        params.put("device_id", HttpInterface.getImei());
        params.put("platform", "1");
        params.put("secret", SHAUtils.hash(SHAUtils.hash(secret)));
        params.put("captcha", captcha);
        params.put("login_uid", uid);

        OkHttpClientManager.postAsyn(context, HttpInterface.getUnlinkUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult>() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onError(Request request, Exception e) {
                callback.onError(request, e);
            }

            @Override
            public void onResponse(BaseResult baseResult) {
                handleResponse(baseResult);
            }
            public void handleResponse(BaseResult baseResult) {
                handleResult(baseResult, baseResult.getM(), callback);
            }
        });
    }


    /**
     * Requests the profile of uid on behalf of loginUid; a result is reported only after the
     * callback's handleResult check.
     */
    public void getUserProfile(String loginUid, String uid, final HttpResponInter callback) {
        Map private_profile = new HashMap();

        addCommonParams(private_profile);
        private_profile.put("login_uid", loginUid);
        private_profile.put("uid", uid);
        private_profile.put("device_id", HttpInterface.getImei());
        private_profile.put("platform", "1");

        OkHttpClientManager.postAsyn(context, HttpInterface.getProfileUrl(), private_profile,
                new OkHttpClientManager.ResultCallback<BaseResult<GetUserProfileResult>>() {

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        callback.onError(request, e);
                    }

                    @Override
                    public void onResponse(BaseResult<GetUserProfileResult> baseResult) {
                        handleResponse(baseResult);
                    }

                public void handleResponse(BaseResult<GetUserProfileResult> baseResult) {
                    handleResult(baseResult, baseResult.getResult().getResult(), callback);
                }
            }
        );
    }


    /**
     * Shows a loading dialog before posting; both onError and handleResponse dismiss it, so it
     * closes whether the request fails or answers.
     */
    public void updateConfig(String uid, String type, String push_enabled, String invite_enabled, final HttpResponInter callback) {
        UsProgress.showLoading("", context);
        Map parameters = new HashMap();
        addCommonParams(parameters);

        parameters.put("login_uid", uid);
        parameters.put("type", type);
        // Only one setting is sent per call: push_enabled takes priority when non-empty, otherwise
        // invite_enabled is used. The value is placed unquoted, so push_enabled "1" yields the
        // string {"push_enabled":1}.
        if (StringUtil.isNotEmpty(push_enabled)) {
            parameters.put("setting", "{\"push_enabled\":" + push_enabled + "}");
        } else {
            parameters.put("setting", "{\"invite_enabled\":" + invite_enabled + "}");
        }
        parameters.put("device_id", HttpInterface.getImei());
        parameters.put("platform", "1");

        OkHttpClientManager.postAsyn(context, HttpInterface.getUpdateConfigUrl(), parameters,
                new OkHttpClientManager.ResultCallback<BaseResult<UserUpdateConfigResult>>() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        UsProgress.dismissLoading();
                        callback.onError(request, e);
                    }

                    @Override
                    public void onResponse(BaseResult<UserUpdateConfigResult> baseResult) {
                        handleResponse(baseResult);
                    }

                    public void handleResponse(BaseResult<UserUpdateConfigResult> baseResult) {
                        UsProgress.dismissLoading();
                        handleResult(baseResult, baseResult.getResult().getResult(), callback);
                    }
                }
        );
    }

    /**
     * Chooses between two requests: a multipart upload when a file exists at iconPath, otherwise a
     * form post of nickname and gender. Only one of the two is ever sent, so a new icon and a new
     * nickname need separate calls.
     */
    public void updateProfile(String uid, String nickname, String iconPath, String gender, final HttpResponInter callback) {
        // iconPath must be non-null, since File rejects a null path; a missing or empty path just
        // leads to the form branch.
        File iconFile = new File(iconPath);
        if (iconFile.exists()) {
            OkHttpClientManager.Param paramUid = new OkHttpClientManager.Param("login_uid", uid);
            OkHttpClientManager.Param paramDeviceId = new OkHttpClientManager.Param("device_id", HttpInterface.getImei());
            OkHttpClientManager.Param paramPlatForm = new OkHttpClientManager.Param("platform", "1");
            // The upload branch skips addCommonParams, so only these four fields go with the file,
            // and session_key is read here without the null check addCommonParams makes.
            OkHttpClientManager.Param paramSessionkey = new OkHttpClientManager.Param("session_key",MyApp.getResultUser().getSession_key());

            OkHttpClientManager.getUploadDelegate().postAsyn(
                    HttpInterface.getUpdateProfileUrl(),
                    "file",
                    iconFile,
                    new OkHttpClientManager.Param[]{paramUid, paramDeviceId, paramPlatForm,paramSessionkey},
                    new OkHttpClientManager.ResultCallback<BaseResult<UserUpdateProfileResult>>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            e.printStackTrace();
                            callback.onError(request, e);
                        }

                        @Override
                        public void onResponse(BaseResult<UserUpdateProfileResult> baseResult) {
                            handleResponse(baseResult);
                        }

                        // Unlike handleResult, any 200 response whose result object is present and
                        // whose flag is not "false" counts as success, including a null flag.
                        public void handleResponse(BaseResult<UserUpdateProfileResult> baseResult) {
                            Log.e("TAG", baseResult.toString());
                            if (baseResult.getC() == 200) {
                                if (baseResult.getResult() == null || ("false".equals(baseResult.getResult().getResult()))) {
                                    callback.onFailure("" + baseResult.getH());
                                } else if (baseResult.getResult() != null) {
                                    callback.onSuccess(baseResult);
                                }
                            } else {
                                callback.onFailure("" + baseResult.getN());
                            }

                        }
                    }, context);
        } else {
            // Form branch: iconPath is not sent, and empty nickname or gender are left out so the
            // server receives only the fields being changed.
            Map private_profile = new HashMap();
            addCommonParams(private_profile);

            private_profile.put("login_uid", uid);
            if (StringUtil.isNotEmpty(nickname))
                private_profile.put("nickname", nickname);
            if (StringUtil.isNotEmpty(gender))
                private_profile.put("gender", gender);

            private_profile.put("device_id", HttpInterface.getImei());
            private_profile.put("platform", "1");

            OkHttpClientManager.postAsyn(context, HttpInterface.getUpdateProfileUrl(), private_profile,
                    new OkHttpClientManager.ResultCallback<BaseResult<UserUpdateProfileResult>>() {

                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            callback.onError(request, e);
                        }

                        @Override
                        public void onResponse(BaseResult<UserUpdateProfileResult> baseResult) {
                            handleResponse(baseResult);
                        }

                    public void handleResponse(BaseResult<UserUpdateProfileResult> baseResult) {
                        handleResult(baseResult, baseResult.getResult().getResult(), callback);
                    }

                }
            );
        }
    }

    /**
     * 修改密码
     */
    public void changePassword(String oldPwd, String newPwd, final HttpResponInter callback) {
        Map params = new HashMap();

        // The uid comes from the logged-in user, not from a parameter, so this needs a current
        // user object.
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("old_secret", SHAUtils.hash(SHAUtils.hash(oldPwd)));
        params.put("new_secret", SHAUtils.hash(SHAUtils.hash(newPwd)));
        params.put("device_id", HttpInterface.getImei());
        params.put("platform", "1");
        addCommonParams(params);
        OkHttpClientManager.postAsyn(context, HttpInterface.getResetPasswordUrl(),
                params,
                new OkHttpClientManager.ResultCallback<BaseResult<CommonResult>>() {

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        callback.onError(request, e);
                    }

                    @Override
                    public void onResponse(BaseResult<CommonResult> baseResult) {
                        handleResponse(baseResult);
                    }

                    public void handleResponse(BaseResult<CommonResult> baseResult) {
                        handleResult(baseResult, baseResult.getResult().getResult(), callback);
                    }
                }
        );
    }

    /**
     * 统一处理响应的头部信息
     */
    private void handleResult(BaseResult baseResult, String resultFlag, HttpResponInter callback) {
        // Non-200 codes always fail with the N field as the message. For code 200: flag "false"
        // fails with the H field, flag "true" succeeds, and any other flag succeeds only when both
        // N and H are empty. So code 200, a null flag and N "x" invoke no callback method at all.
        if (baseResult.getC() == 200) {
            if (baseResult != null && ("false".equals(resultFlag))) {
                callback.onFailure("" + baseResult.getH());
            } else if (baseResult != null && ("true".equals(resultFlag))) {
                callback.onSuccess(baseResult);
            } else {
                if (StringUtil.isEmpty(baseResult.getN()) && StringUtil.isEmpty(baseResult.getH()))
                    callback.onSuccess(baseResult);
            }
        } else {
            callback.onFailure("" + baseResult.getN());
        }
    }
}
