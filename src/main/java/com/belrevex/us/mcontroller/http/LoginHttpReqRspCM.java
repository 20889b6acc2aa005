/*
 * Builds login, registration, captcha, logout and WeChat user-info requests and reports their
 * outcome to an HttpResponInter listener. Most methods start from addCommonParams, add their own
 * fields and post through OkHttpClientManager. They then read a "true" or "false" flag inside the
 * parsed result: "false" sends the server's H text to onFailure and "true" sends the whole result
 * to onSuccess. Captcha login and registration store the user with MyApp.setResultUser on "true",
 * while third-party login stores whatever user came back. Registration and third-party login save
 * the login type under the US_LOGIN_TYPE preference, which logout clears. The class is a lazily
 * built singleton that release() drops.
 */
package com.belrevex.us.mcontroller.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.http.HttpInterface;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.model.login.WxTUserInfoResult;
import com.belrevex.us.model.setting.CommonResult;
import com.belrevex.us.util.SHAUtils;
import com.belrevex.us.util.PhoneInfoUtil;
import com.belrevex.us.util.datapersistence.UsSharePreference;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * HTTP数据请求和响应消息发送控制者
 */
public class LoginHttpReqRspCM {

	private static LoginHttpReqRspCM instance;

	public static String LOGIN_TYPE_PASSWORD = "0";

	public static String LOGIN_TYPE_CAPTCHA = "1";

	public static String LOGIN_TYPE_THIRD_PARTY = "2";

	public static String LOGIN_TYPE_WECHAT = "3";

	public static String LOGIN_TYPE_OTHER = "2";

	/**
	 * Only the first call's handler and context are kept; later arguments are ignored until
	 * release() clears the instance.
	 */
	public static LoginHttpReqRspCM getInstance(Handler handler, Context context) {
		if (instance == null) {
			instance = new LoginHttpReqRspCM(handler, context);
		}
		return instance;
	}

	private Handler handler;

	private Context context;

	public LoginHttpReqRspCM(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	/**
	 * Drops the singleton so the next getInstance builds a new object with fresh arguments. Any
	 * later request from this object passes a null context.
	 */
	public void release() {
		context = null;
		instance = null;
	}

	/**
	 * 手机验证码登录
	 * 
	 * @param token
	 * @param password
	 * @param verifyCode
	 * @param httpResponInter
	 * @return
	 */
	public String loginWithCaptcha(String token, String password,
			String verifyCode, final HttpResponInter httpResponInter) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("token", token);
		// device_id and platform repeat values addCommonParams already put, and HashMap.put
		// replaces them with identical values.
		params.put("device_id", HttpInterface.getImei());
		params.put("platform", "1");

		params.put("captcha", verifyCode);
		// The password is hashed twice with SHAUtils.hash before being sent as secret.
		password = SHAUtils.hash(SHAUtils.hash(password));
		params.put("secret", password);
		// Posts to the forget-password URL before login; handleResult below reads the reply.
		OkHttpClientManager.postAsynBeforeLogin(context,
				HttpInterface.getForgetPasswordUrl(), params,
				new OkHttpClientManager.ResultCallback<BaseResult<UserLoginResult>>() {
					public void onResponse(BaseResult<UserLoginResult> object) {
						handleResult(object);
					}

					public void onAfter() {
						super.onAfter();
					};

					public void onBefore(Request request) {
						super.onBefore(request);
					};

					@Override
					public void onError(Request request, Exception e) {
						httpResponInter.onError(request, e);
					}

					public void handleResult(BaseResult<UserLoginResult> result) {
						UserLoginResult userResult = result.getResult();
						// The stored user is set only when the result flag is "true".
						// A flag of "false" goes to onFailure with getH(), and "true" goes to
						// onSuccess. A null result or any other flag calls neither.
						if (userResult != null
								&& ConstantsKey.FALSE_VALUE.equals(userResult
										.getResult())) {
							httpResponInter
									.onFailure(result.getH() + "");
						} else if (userResult != null
								&& ConstantsKey.TRUE_VALUE.equals(userResult
										.getResult())) {
							MyApp.setResultUser(userResult);
							httpResponInter.onSuccess(result);
						}
					}
				});
		// Always null; the outcome is reported only through httpResponInter.
		return null;
	}

	/**
	 * 第三方注册和绑定要提交的帐户
	 * 
	 * @param token
	 * @param type
	 * @param httpResponInter
	 * @return
	 */
	public String checkThirdPartyAccount(String token, String type,
			final HttpResponInter httpResponInter) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("device_id", HttpInterface.getImei());
		params.put("platform", "1");
		params.put("token", token);
		params.put("type", type);

		// Posts the token and type to the send-captcha URL before login.
		OkHttpClientManager.postAsynBeforeLogin(context,
				HttpInterface.getSendCaptchaUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<CommonResult>>() {
					public void onResponse(BaseResult<CommonResult> object) {
						handleResult(object);
					}

					public void onAfter() {
						super.onAfter();
					};

					public void onBefore(Request request) {
						super.onBefore(request);
					};

					@Override
					public void onError(Request request, Exception e) {
						httpResponInter.onError(request, e);
					}

					public void handleResult(BaseResult<CommonResult> result) {
						// A "false" flag sends H to onFailure and "true" sends the result to
						// onSuccess. A null inner result or any other flag calls neither method,
						// so the caller hears nothing back.
						CommonResult userResult = result.getResult();
						if (userResult != null
								&& ConstantsKey.FALSE_VALUE.equals(userResult
										.getResult())) {
							httpResponInter
									.onFailure(result.getH() + "");
						} else if (userResult != null
								&& ConstantsKey.TRUE_VALUE.equals(userResult
										.getResult())) {
							httpResponInter.onSuccess(result);
						}
					}
				});
		return null;
	}

	/**
	 * 非第三方注册校验验证码
	 * 
	 * @param token
	 * @param type
	 * @param httpResponInter
	 * @return
	 */
	public String verifyCaptcha(String token, String type, String captcha,
			final HttpResponInter httpResponInter) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("device_id", HttpInterface.getImei());
		params.put("platform", "1");
		params.put("token", token);
		params.put("type", type);
		params.put("captcha", captcha);

		// Posts to the verify-captcha URL with the captcha added, and reads the reply with the
		// same flag rules as checkThirdPartyAccount.
		OkHttpClientManager.postAsynBeforeLogin(context,
				HttpInterface.getVerifyCaptchaUrl(), params,
				new OkHttpClientManager.ResultCallback<BaseResult<CommonResult>>() {
					public void onResponse(BaseResult<CommonResult> object) {
						handleResult(object);
					}

					public void onAfter() {
						super.onAfter();
					};

					public void onBefore(Request request) {
						super.onBefore(request);
					};

					@Override
					public void onError(Request request, Exception e) {
						httpResponInter.onError(request, e);
					}

					public void handleResult(BaseResult<CommonResult> result) {
						CommonResult userResult = result.getResult();
						if (userResult != null
								&& ConstantsKey.FALSE_VALUE.equals(userResult
										.getResult())) {
							httpResponInter
									.onFailure(result.getH() + "");
						} else if (userResult != null
								&& ConstantsKey.TRUE_VALUE.equals(userResult
										.getResult())) {
							httpResponInter.onSuccess(result);
						}
					}
				});
		return null;
	}

	/**
	 * Fills the fields shared by most requests, including a millisecond timestamp as time. Callers
	 * add their own keys afterwards, and a later put of an existing key replaces its value.
	 */
	public void addCommonParams(Map<String, String> params) {
		params.put("version", HttpInterface.defaultVersionCode);
		params.put("version_api", HttpInterface.defaultApiVersion);
		params.put("time", String.valueOf(System.currentTimeMillis()));
		params.put("device_id", HttpInterface.getImei());
		params.put("platform", "1");
		params.put("client_version", HttpInterface.getVersionCode());
		params.put("os_version", HttpInterface.getOsVersion());
		params.put("phone_model", PhoneInfoUtil.getDeviceModel());
		params.put("distributor", HttpInterface.getChannelName());
	}

	/**
	 * 第三方登录
	 * 
	 * @param token
	 * @param secret
	 * @param type
	 * @param ifMobileToken
	 *            secret是否也是token
	 * @param httpResponInter
	 */
	public void loginThirdParty(String token, String secret, final String type,
			boolean ifMobileToken, final HttpResponInter httpResponInter) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("token", token);
		params.put("device_id", HttpInterface.getImei());
		params.put("platform", "1");
		params.put("type", type);
		// With ifMobileToken set, the secret is sent as given; otherwise it is hashed twice with
		// SHAUtils.hash, as passwords are elsewhere in this class.
		if (ifMobileToken) {
			params.put("secret", secret);
		} else {
			params.put("secret", SHAUtils.hash(SHAUtils.hash(secret)));
		}

		// Posts to the login URL before login.
		OkHttpClientManager.postAsynBeforeLogin(context,
				HttpInterface.getLoginUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<UserLoginResult>>() {
					public void onResponse(BaseResult<UserLoginResult> object) {
						handleResult(object);
					}

					@Override
					public void onError(Request request, Exception e) {
						httpResponInter.onError(request, e);
					}

					public void handleResult(BaseResult<UserLoginResult> result) {
						// 保存登录方式
						UsSharePreference.putString(
								"US_LOGIN_TYPE", type);
						// By this point the login type has been saved for every parsed reply,
						// whether or not the login succeeds.
						UserLoginResult userResult = result.getResult();
						// An H equal to THIRD_PARTY_ACCOUNT_INVALID is reported through onSuccess,
						// not onFailure, and leaves the stored user untouched. The listener must
						// inspect the result to tell this case apart.
						if (ConstantsKey.THIRD_PARTY_ACCOUNT_INVALID.equals(
								result.getH())) {
							httpResponInter.onSuccess(result);
						} else {
							UserLoginResult loginUser = result.getResult();
							// The stored user is replaced before the flag is checked, so a "false"
							// reply or a null inner result also overwrites it.
							MyApp.setResultUser(loginUser);
							if (loginUser != null
									&& ConstantsKey.FALSE_VALUE
											.equals(userResult.getResult())) {
								httpResponInter
										.onFailure(result.getH() + "");
							} else if (loginUser != null
									&& ConstantsKey.TRUE_VALUE
											.equals(userResult.getResult())) {
								httpResponInter.onSuccess(result);
							}
						}
					}
				});
	}

	/**
	 * 退出登录
	 * 
	 * @param loginUid
	 * @param httpResponInter
	 */
	public void logout(String loginUid, final HttpResponInter httpResponInter) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("login_uid", loginUid);
		params.put("device_id", HttpInterface.getImei());
		params.put("platform", "1");
		if (MyApp.getResultUser() != null) {
			params.put("session_key", MyApp.getResultUser().getSession_key());
		}
		// Uses the postAsyn overload that takes no context and passes this object as the last
		// argument.
		OkHttpClientManager.postAsyn(HttpInterface.getLogoutUrl(), params,
				new OkHttpClientManager.ResultCallback<BaseResult>() {

					@Override
					public void onResponse(BaseResult object) {
						handleResult(object);
					}

					public void onAfter() {
						super.onAfter();
					};

					public void onBefore(Request request) {
						super.onBefore(request);
					};

					@Override
					public void onError(Request request, Exception e) {
						httpResponInter.onError(request, e);
					}

					// Every parsed reply counts as success and clears the saved login type; errors
					// go to onError and leave the type as it was.
					public void handleResult(BaseResult result) {
						// 注销后删除登陆方式
						UsSharePreference.putString(
								"US_LOGIN_TYPE", "");
						httpResponInter.onSuccess(result);
					}
				}, this);
	}

	/**
	 * 注册
	 * 
	 * @param token
	 * @param type
	 * @param password
	 * @param verifyCode
	 * @param name
	 * @param ifMale
	 * @param avatarUrl
	 * @param accessToken
	 * @param httpResponInter
	 * @return
	 */
	public String registerAccount(String token, final String type, String password,
			String verifyCode, String name, String ifMale, String avatarUrl,
			String accessToken, final HttpResponInter httpResponInter) {
		// Builds its own map without addCommonParams, so version, version_api and time are not
		// sent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("type", type);
		params.put("device_id", HttpInterface.getImei());
		params.put("platform", "1");
		params.put("secret", SHAUtils.hash(SHAUtils.hash(password)));
		params.put("captcha", verifyCode);
		params.put("client_version", HttpInterface.getVersionCode());
		params.put("os_version", HttpInterface.getOsVersion());
		params.put("phone_model", PhoneInfoUtil.getDeviceModel());
		params.put("distributor", HttpInterface.getChannelName());

		params.put("nickname", name);
		params.put("gender", ifMale);
		params.put("avatar_url", avatarUrl);
		params.put("access_token", accessToken);

		// An avatarUrl naming an existing local file switches to a multipart upload carrying the
		// same fields as a Param array; otherwise the map is posted before login. A null avatarUrl
		// makes the File constructor throw NullPointerException.
		File file = new File(avatarUrl);
		if (file.exists()) {
			// 第一个参数为url,第二个参数为fileInputName,第三个参数为文件，第四个参数为一些text参数，然后是callback
			OkHttpClientManager.Param[] paramTwo = {
					new OkHttpClientManager.Param("token", token),
					new OkHttpClientManager.Param("type", type),
					new OkHttpClientManager.Param("device_id", HttpInterface.getImei()),
					new OkHttpClientManager.Param("platform", "1"),
					new OkHttpClientManager.Param("secret", SHAUtils.hash(SHAUtils
							.hash(password))),
					new OkHttpClientManager.Param("captcha", verifyCode),
					new OkHttpClientManager.Param("client_version", HttpInterface
							.getVersionCode()),
					new OkHttpClientManager.Param("os_version", HttpInterface.getOsVersion()),
					new OkHttpClientManager.Param("phone_model", PhoneInfoUtil.getDeviceModel()),
					new OkHttpClientManager.Param("distributor", HttpInterface.getChannelName()),

					new OkHttpClientManager.Param("nickname", name),
					new OkHttpClientManager.Param("gender", ifMale),
					new OkHttpClientManager.Param("avatar_url", avatarUrl),
					new OkHttpClientManager.Param("access_token", accessToken) };
			// Uploads the avatar under the form field "file" to the register URL, with the context
			// as the last argument.
			OkHttpClientManager.getUploadDelegate().postAsyn(
					HttpInterface.getRegisterUrl(), "file", file, paramTwo,
					new OkHttpClientManager.ResultCallback<BaseResult<UserLoginResult>>() {

						@Override
						public void onResponse(BaseResult<UserLoginResult> object) {
							handleResult(object);
						}

						public void handleResult(
								BaseResult<UserLoginResult> result) {
							Log.e("TAG", result.toString());
							UserLoginResult userResult = result.getResult();
							if (userResult != null
									&& ConstantsKey.FALSE_VALUE
											.equals(userResult.getResult())) {
								// H is passed without string concatenation, so onFailure receives
								// null itself when H is null, not the text "null".
								httpResponInter.onFailure(result.getH());

							} else if (userResult != null
									&& ConstantsKey.TRUE_VALUE
											.equals(userResult.getResult())) {
								// onSuccess runs before the user and login type are stored, so a
								// listener reading MyApp.getResultUser during this call still sees
								// the previous user.
								httpResponInter.onSuccess(result);
								MyApp.setResultUser(userResult);

								UsSharePreference.putString(
										"US_LOGIN_TYPE", type);
							}
						}

						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
							httpResponInter.onError(request, e);
						}
					}, context);
		} else {
			OkHttpClientManager.postAsynBeforeLogin(context,
					HttpInterface.getRegisterUrl(), params,
					new OkHttpClientManager.ResultCallback<BaseResult<UserLoginResult>>() {
						public void onResponse(BaseResult<UserLoginResult> object) {
							handleResult(object);
						}

						public void onAfter() {
							super.onAfter();
						};

						public void onBefore(Request request) {
							super.onBefore(request);
						};

						@Override
						public void onError(Request request, Exception e) {
							httpResponInter.onError(request, e);
						}

						public void handleResult(
								BaseResult<UserLoginResult> result) {
							UserLoginResult userResult = result.getResult();
							if (userResult != null
									&& ConstantsKey.FALSE_VALUE
											.equals(userResult.getResult())) {
								httpResponInter.onFailure(result.getH());

							} else if (userResult != null
									&& ConstantsKey.TRUE_VALUE
											.equals(userResult.getResult())) {
								// Same order as the multipart branch: the listener is told before
								// the user and login type are saved.
								httpResponInter.onSuccess(result);
								MyApp.setResultUser(userResult);

								UsSharePreference.putString(
										"US_LOGIN_TYPE", type);
							}
						}
					});
		}
		return null;
	}

	/**
	 * 微信加载用户信息
	 * 
	 * @param openId
	 * @param accessToken
	 * @param httpResponInter
	 */
	public void loadWxUserInfo(String openId, String accessToken,
			final HttpResponInter httpResponInter) {
		// Sends the access token, openid and lang "zh-CN" to the WeChat user-info URL.
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessToken);
		params.put("openid", openId);
		params.put("lang", "zh-CN");
		OkHttpClientManager.postAsynBeforeLogin(context,
				HttpInterface.getWeixinUserInfoUrl(), params,
				new OkHttpClientManager.ResultCallback<WxTUserInfoResult>() {
					public void onResponse(WxTUserInfoResult object) {
						handleWxUserInfo(object);
					}

					public void onAfter() {
						super.onAfter();
					};

					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onError(Request request, Exception e) {
						httpResponInter.onError(request, e);
					}

					// The parsed user info goes straight to onSuccess with no flag check.
					public void handleWxUserInfo(WxTUserInfoResult result) {
						httpResponInter.onSuccess(result);
					}
				});
	}

}
