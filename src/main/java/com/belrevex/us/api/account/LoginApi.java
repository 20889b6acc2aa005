/*
 * Sends registration, secret and captcha login, logout, account-type, captcha-check and
 * third-party profile requests, each built as a flat string map and posted asynchronously through
 * OkHttpClientManager. Most forms start from addCommonParams, which stamps device and client
 * fields plus login_uid and session_key whenever MyApp holds a user. Most handlers send a "false"
 * result flag to SceneCallback.onMessage and "true" to onSuccess, while transport failures go to
 * onError. Successful registration and login store the returned user with MyApp.setResultUser, and
 * the chosen type is saved under the "US_LOGIN_TYPE" preference, which logout clears. One shared
 * instance comes from getInstance until release clears it.
 */
package com.belrevex.us.api.account;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.model.login.WxTUserInfoResult;
import com.belrevex.us.model.setting.CommonResult;
import com.belrevex.us.util.Md5Util;
import com.belrevex.us.util.PhoneInfoUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.us.util.Logger;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.util.okhttp.OkHttpClientManager.Param;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录api调用
 */
public class LoginApi {

	/**
	 * Shared instance returned by getInstance; it is built on the first call, so the handler and
	 * context passed later are ignored until release sets it back to null.
	 */
	private static LoginApi instance;

	/**
	 * String codes exposed to callers; TYPE_TWO and TYPE_TWO_ALT hold the same value, so an
	 * equals() check cannot tell them apart.
	 */
	public static String TYPE_NONE = "0";
	public static String TYPE_ONE = "1";
	public static String TYPE_TWO = "2";
	public static String TYPE_THREE = "3";
	public static String TYPE_TWO_ALT = "2";

	private Context context;
	private Handler handler;

	public static LoginApi getInstance(Handler handler, Context context) {
		if (instance == null) {
			instance = new LoginApi(handler, context);
		}
		return instance;
	}

	/**
	 * Drops the context and the static instance, so the next getInstance call builds a fresh
	 * LoginApi with new arguments; any caller still holding this object keeps it with a null
	 * context.
	 */
	public void release() {
		context = null;
		instance = null;
	}

	public LoginApi(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	/**
	 * 用户使用密码注册
	 * 
	 * @param account
	 * @param type
	 * @param secret
	 * @param captcha
	 * @param nickname
	 * @param gender
	 * @param avatar_url
	 *            本地头像路径，文件存在时随请求上传
	 * @param location
	 *            作为 access_token 发送
	 * @param callback
	 */

	public String registerAccount(String account, String type, String secret,
			String captcha, String nickname, String gender, String avatar_url,
			String location, SceneCallback callback) {
		// Form for the plain post; it is filled field by field instead of through addCommonParams,
		// so it carries no version, version_api, time, login_uid or session_key.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", account);
		params.put("type", type);
		params.put("device_id", ApiUrls.getImei());
		params.put("platform", "1");
		// The secret is passed through Md5Util.md5 twice, the same transformation applied by
		// loginWithSecret (when isMd5 is false), loginWithCaptcha and UserApi, so the digests
		// match across these calls.
		params.put("secret", Md5Util.md5(Md5Util.md5(secret)));
		params.put("captcha", captcha);
		params.put("client_version", ApiUrls.getVersionCode());
		params.put("os_version", ApiUrls.getOsVersion());
		params.put("phone_model", PhoneInfoUtil.getDeviceModel());
		params.put("distributor", ApiUrls.getChannel());
		params.put("nickname", nickname);
		params.put("gender", gender);
		params.put("avatar_url", avatar_url);
		params.put("access_token", location);

		// The avatar path picks the transport: an existing local file goes out as a multipart
		// upload under the field name "file", while anything else, such as a remote http address,
		// takes the plain form post.
		File avatarFile = new File(avatar_url);
		
		if (avatarFile.exists()) {
			// Repeats every map entry as Param pairs because the upload delegate takes an array
			// rather than the map; a field added to params must be added here too.
			Param[] fileParams = new Param[] {
					new Param("token", account),
					new Param("type", type),
					new Param("device_id", ApiUrls.getImei()),
					new Param("platform", "1"),
					new Param("secret", Md5Util.md5(Md5Util.md5(secret))),
					new Param("captcha", captcha),
					new Param("client_version", ApiUrls.getVersionCode()),
					new Param("os_version", ApiUrls.getOsVersion()),
					new Param("phone_model", PhoneInfoUtil.getDeviceModel()),
					new Param("distributor", ApiUrls.getChannel()),
					new Param("nickname", nickname),
					new Param("gender", gender),
					new Param("avatar_url", avatar_url),
					new Param("access_token", location) };
			OkHttpClientManager
					.getUploadDelegate()
					.postAsyn(ApiUrls.getRegisterUrl(),
							"file",
							avatarFile,
							fileParams,
							new OkHttpClientManager.ResultCallback<BaseResult<UserLoginResult>>() {
								@Override
								public void onError(Request request, Exception e) {
									e.printStackTrace();
									callback.onError(request, e);
								}
								
								@Override
								public void onResponse(BaseResult<UserLoginResult> response) {
									handleResult(response);
								}

								// Parses the upload reply: a result flag of "false" sends getH()
								// to onMessage, "true" calls onSuccess and then stores the user; a
								// null result or any other flag fires no callback.
								public void handleResult(
										BaseResult<UserLoginResult> response) {
									Log.e("TAG", response.toString());
									UserLoginResult result = response
											.getResult();
									if (result != null
											&& "false".equals(result.getResult())) {
										callback.onMessage(response.getH());
									} else if (result != null
											&& "true".equals(result.getResult())) {
										// onSuccess runs before MyApp.setResultUser and the
										// US_LOGIN_TYPE write, so code in the callback that reads
										// MyApp.getResultUser() still sees the previous user.
										callback.onSuccess(response);
										// An http avatar address overrides the avatar on the
										// stored user; since this happens after onSuccess returns,
										// the callback sees the server's avatar value during the
										// call.
										if (StringUtil.isNotEmpty(avatar_url)
												&& avatar_url.startsWith("http")) {
											result.setAvatar(avatar_url);
										}
										MyApp.setResultUser(result);
										PreferenceHelper.putString(
												"US_LOGIN_TYPE",
												type);
									}
								}
							}, context);

		} else {
			OkHttpClientManager.postAsynBeforeLogin(context,
					ApiUrls.getRegisterUrl(), params,
					new OkHttpClientManager.ResultCallback<BaseResult<UserLoginResult>>() {
						@Override
						public void onResponse(BaseResult<UserLoginResult> response) {
							handleResult(response);
						}

						@Override
						public void onAfter() {
							super.onAfter();
						}

						@Override
						public void onBefore(Request request) {
							super.onBefore(request);
						}

						@Override
						public void onError(Request request, Exception e) {
							callback.onError(request, e);
						}

						// Same branching as the upload handler: "false" goes to onMessage with the
						// raw getH(), "true" to onSuccess, after which the user and login type are
						// stored.
						public void handleResult(
								BaseResult<UserLoginResult> response) {
							UserLoginResult result = response.getResult();
							if (result != null
									&& "false".equals(result.getResult())) {
								callback.onMessage(response.getH());
							} else if (result != null
									&& "true".equals(result.getResult())) {
								callback.onSuccess(response);
								if (StringUtil.isNotEmpty(avatar_url)
										&& avatar_url.startsWith("http")) {
									result.setAvatar(avatar_url);
								}
								MyApp.setResultUser(result);
								PreferenceHelper.putString(
										"US_LOGIN_TYPE", type);
							}
						}
					});

		}
		// Replies arrive only through the callback; the return value is null on every path.
		return null;
	}

	/**
	 * 获取微信登录后的用户信息
	 * 
	 * @param openid
	 * @param access_token
	 * @param callback
	 */
	public void fetchWechatUserInfo(String openid, String access_token,
			SceneCallback callback) {
		// Sends only access_token, openid and a fixed lang of zh-CN; no common device or session
		// fields are added.
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("openid", openid);
		params.put("lang", "zh-CN");
		// The reply is parsed straight into WxTUserInfoResult rather than a BaseResult wrapper, so
		// there is no result flag to branch on.
		OkHttpClientManager.postAsynBeforeLogin(context,
				ApiUrls.getWeixinUserInfoUrl(), params,
				new OkHttpClientManager.ResultCallback<WxTUserInfoResult>() {
					@Override
					public void onResponse(WxTUserInfoResult response) {
						handleResult(response);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onError(Request request, Exception e) {
						callback.onError(request, e);
					}

					// A null response skips only the log line; onSuccess is still called, with
					// null, and onMessage is never used.
					public void handleResult(WxTUserInfoResult response) {
						if (response != null) {
							Logger.log("＝＝＝＝微信数据＝＝＝＝" + response.toString());
						}
						callback.onSuccess(response);
					}
				});

	}

	public void loginWithSecret(String token, String secret, String type,
			boolean isMd5, SceneCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		// addCommonParams runs first, so with a user already stored its login_uid and session_key
		// travel with this login request; keys put afterwards replace common ones of the same
		// name.
		addCommonParams(params);
		params.put("token", token);

		params.put("device_id", ApiUrls.getImei());
		params.put("platform", "1");
		params.put("type", type);

		// isMd5 为 true 时 secret 已是摘要，直接发送
		if (isMd5) {
			params.put("secret", secret);
		} else {
			// An empty plain secret ends the call before any request, and no callback method is
			// invoked, so the caller gets no reply at all.
			if (StringUtil.isEmpty(secret)) {
				return;
			}
			params.put("secret", Md5Util.md5(Md5Util.md5(secret)));
		}

		OkHttpClientManager.postAsynBeforeLogin(context,
				ApiUrls.getLoginUrl(), params,
				new OkHttpClientManager.ResultCallback<BaseResult<UserLoginResult>>() {

					@Override
					public void onResponse(BaseResult<UserLoginResult> response) {
						handleResult(response);
					}

					@Override
					public void onError(Request request, Exception e) {
						callback.onError(request, e);
					}

					public void handleResult(
							BaseResult<UserLoginResult> response) {
						// The login type is saved before the reply is examined, so it is written
						// even when the login fails.
						PreferenceHelper.putString(
								"US_LOGIN_TYPE", type);
						UserLoginResult result = response.getResult();
						// When getH() equals this fixed server text the whole reply goes to
						// onSuccess without checking the result flag or storing a user, so
						// onSuccess cannot assume a logged-in user here.
						if ("第三方帐号不正确".equals(response.getH())) {
							callback.onSuccess(response);
						} else {
							result = response.getResult();
							if (result != null
									&& "false".equals(result.getResult())) {
								callback.onMessage(response.getH() + "");
							} else if (result != null
									&& "true".equals(result.getResult())) {
								// Here the user is stored before onSuccess, the reverse of
								// registerAccount, so the callback already sees the new user
								// through MyApp.getResultUser(); appending "" above turns a null
								// getH() into the text "null".
								MyApp.setResultUser(result);
								callback.onSuccess(response);
							}
						}
					}
				});
	}

	/**
	 * Sends the account, captcha and twice-hashed secret to the address from
	 * ApiUrls.getForgetPasswordUrl(); a "true" reply stores the returned user as current before
	 * onSuccess, a "false" one goes to onMessage. Unlike loginWithSecret, the secret is not
	 * checked for emptiness.
	 */
	public String loginWithCaptcha(String account, String secret,
			String captcha, final SceneCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("token", account);
		params.put("device_id", ApiUrls.getImei());
		params.put("platform", "1");
		params.put("captcha", captcha);
		params.put("secret", Md5Util.md5(Md5Util.md5(secret)));
		OkHttpClientManager.postAsynBeforeLogin(context,
				ApiUrls.getForgetPasswordUrl(), params,
				new OkHttpClientManager.ResultCallback<BaseResult<UserLoginResult>>() {
					@Override
					public void onResponse(BaseResult<UserLoginResult> response) {
						handleResult(response);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onError(Request request, Exception e) {
						callback.onError(request, e);
					}

					public void handleResult(
							BaseResult<UserLoginResult> response) {
						UserLoginResult result = response.getResult();

						if (result != null
								&& "false".equals(result.getResult())) {
							callback.onMessage(response.getH() + "");
						} else if (result != null
								&& "true".equals(result.getResult())) {
							MyApp.setResultUser(result);
							callback.onSuccess(response);
						}
					}
				});
		return null;
	}

	public void logout(String login_uid, final SceneCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		// Replaces the stored user's uid that addCommonParams put under login_uid with the
		// argument.
		params.put("login_uid", login_uid);
		params.put("device_id", ApiUrls.getImei());
		params.put("platform", "1");
		if (MyApp.getResultUser() != null) {
			params.put("session_key", MyApp.getResultUser().getSession_key());
		}
		OkHttpClientManager.postAsyn(ApiUrls.getLogoutUrl(), params,
				new OkHttpClientManager.ResultCallback<BaseResult>() {
					@Override
					public void onResponse(BaseResult response) {
						handleResult(response);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onError(Request request, Exception e) {
						callback.onError(request, e);
					}

					// Clears the saved login type and calls onSuccess whatever the reply contains;
					// only transport failures reach onError. The user stored in MyApp is not
					// cleared here.
					public void handleResult(BaseResult response) {
						PreferenceHelper.putString(
								"US_LOGIN_TYPE", "");
						callback.onSuccess(response);
					}
				}, this);

	}

	/**
	 * 比对账号类型
	 * 
	 * @param account
	 * @param type
	 * @param callback
	 */
	public String checkAccountType(String account, String type,
			final SceneCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("device_id", ApiUrls.getImei());
		params.put("platform", "1");
		params.put("token", account);
		params.put("type", type);
		// 发送请求
		OkHttpClientManager.postAsynBeforeLogin(context,
				ApiUrls.getSendCaptchaUrl(), params,
				new OkHttpClientManager.ResultCallback<BaseResult<CommonResult>>() {
					@Override
					public void onResponse(BaseResult<CommonResult> response) {
						handleResult(response);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onError(Request request, Exception e) {
						callback.onError(request, e);
					}

					// A "false" flag sends getH() as text to onMessage and "true" calls onSuccess;
					// a null result or any other flag leaves the callback silent.
					// verifyCaptchaCode branches the same way.
					public void handleResult(BaseResult<CommonResult> response) {
						CommonResult result = response.getResult();
						if (result != null
								&& "false".equals(result.getResult())) {
							callback.onMessage(response.getH() + "");
						} else if (result != null
								&& "true".equals(result.getResult())) {
							callback.onSuccess(response);
						}
					}
				});
		return null;
	}

	/**
	 * 校验验证码
	 * 
	 * @param account
	 * @param type
	 * @param captcha
	 * @param callback
	 */
	public String verifyCaptchaCode(String account, String type,
			String captcha, final SceneCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("device_id", ApiUrls.getImei());
		params.put("platform", "1");
		params.put("token", account);
		params.put("type", type);
		params.put("captcha", captcha);
		// 发送请求
		OkHttpClientManager.postAsynBeforeLogin(context,
				ApiUrls.getVerifyCaptchaUrl(), params,
				new OkHttpClientManager.ResultCallback<BaseResult<CommonResult>>() {
					@Override
					public void onResponse(BaseResult<CommonResult> response) {
						handleResult(response);
					}

					@Override
					public void onAfter() {
						super.onAfter();
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onError(Request request, Exception e) {
						callback.onError(request, e);
					}

					public void handleResult(BaseResult<CommonResult> response) {
						CommonResult result = response.getResult();
						if (result != null
								&& "false".equals(result.getResult())) {
							callback.onMessage(response.getH() + "");
						} else if (result != null
								&& "true".equals(result.getResult())) {
							callback.onSuccess(response);
						}
					}
				});
		return null;
	}

	/**
	 * Stamps the fields most requests share; time comes from System.currentTimeMillis() at call
	 * time, so every request carries a fresh value. Keys put after this call replace these, and
	 * keys put before it are overwritten by them.
	 */
	public void addCommonParams(Map<String, String> params) {
		params.put("version", ApiUrls.getVersionCode());
		params.put("version_api", ApiUrls.DEFAULT_API_VERSION);
		params.put("time", System.currentTimeMillis() + "");
		params.put("device_id", ApiUrls.getImei());
		params.put("platform", "1");
		params.put("client_version", ApiUrls.getVersionCode());
		params.put("os_version", ApiUrls.getOsVersion());
		params.put("phone_model", PhoneInfoUtil.getDeviceModel());
		params.put("distributor", ApiUrls.getChannel());
		// login_uid and session_key come from MyApp's stored user and are added only while MyApp
		// holds one.
		if (MyApp.getResultUser() != null) {
			params.put("login_uid", MyApp.getResultUser().getUid());
			params.put("session_key", MyApp.getResultUser().getSession_key());
		}
	}

}
