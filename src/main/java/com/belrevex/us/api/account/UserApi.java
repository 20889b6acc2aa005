/*
 * Sends authenticated account requests: binding and unbinding accounts, fetching a profile,
 * changing one per-user setting, editing nickname, gender and avatar, and changing the secret.
 * Most calls build a form on top of addCommonParams, post it with OkHttpClientManager.postAsyn and
 * the stored context, and pass the reply to the private handleResult, which picks onSuccess or
 * onMessage from getC() and a per-endpoint flag string. updateUserProfile switches to a multipart
 * upload with its own reply rules when avatarPath names an existing file. As with LoginApi, one
 * shared instance comes from getInstance and release clears it.
 */
package com.belrevex.us.api.account;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.setting.CommonResult;
import com.belrevex.us.model.setting.GetUserProfileResult;
import com.belrevex.us.model.setting.UserBindLinkResult;
import com.belrevex.us.model.setting.UserUpdateConfigResult;
import com.belrevex.us.model.setting.UserUpdateProfileResult;
import com.belrevex.us.util.Md5Util;
import com.belrevex.us.util.PhoneInfoUtil;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.util.okhttp.OkHttpClientManager.Param;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 账户相关api请求
 */
public class UserApi {

	private Context context;
	private Handler handler;
	/**
	 * Shared instance handed out by getInstance; the first call's handler and context stay until
	 * release.
	 */
	private static UserApi instance;
	private BackgroundExecutor session;
	
	public static UserApi getInstance(Handler handler, Context context) {
		if (instance == null) {
			instance = new UserApi(handler, context);
		}
		return instance;
	}
	
	public UserApi(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
		session = BackgroundExecutor.getInstance();
	}
	
	/**
	 * Clears the context and the static instance so the next getInstance builds a new UserApi.
	 */
	public void release() {
		context = null;
		instance = null;
	}

	/**
	 * 基础参数
	 * 
	 * @param params
	 */
	public void addCommonParams(Map<String, String> params) {
		// Same field set as LoginApi.addCommonParams; keys put afterwards replace these, and these
		// replace anything put before, which matters for login_uid in the callers below.
		params.put("version", ApiUrls.getVersionCode());
		params.put("version_api", ApiUrls.DEFAULT_API_VERSION);
		params.put("time", System.currentTimeMillis() + "");
		params.put("device_id", ApiUrls.getImei());
		params.put("platform", "1");
		params.put("client_version", ApiUrls.getVersionCode());
		params.put("os_version", ApiUrls.getOsVersion());
		params.put("phone_model", PhoneInfoUtil.getDeviceModel());
		params.put("distributor", ApiUrls.getChannel());
		if (MyApp.getResultUser() != null) {
			params.put("login_uid", MyApp.getResultUser().getUid());
			params.put("session_key", MyApp.getResultUser().getSession_key());
		}
	}

	/**
	 * 绑定账号
	 * 
	 * @param token
	 * @param type
	 * @param uuid
	 * @param access_token
	 * @param captcha
	 * @param callback
	 */
	public void bindAccount(String token, String type, String uuid,
			String access_token, String captcha, final SceneCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("type", type);
		params.put("device_id", ApiUrls.getImei());
		params.put("platform", "1");
		// The uuid argument is sent as the secret after two passes of Md5Util.md5.
		params.put("secret", Md5Util.md5(Md5Util.md5(uuid)));
		params.put("captcha", captcha);
		params.put("login_uid", access_token);
		// addCommonParams runs last here, so while MyApp holds a user its uid replaces the
		// access_token put under login_uid; unbindAccount calls it first and so keeps
		// access_token.
		addCommonParams(params);
		OkHttpClientManager.postAsyn(context, ApiUrls.getLinkUrl(), params,
				new OkHttpClientManager.ResultCallback<BaseResult<UserBindLinkResult>>() {
					@Override
					public void onResponse(BaseResult<UserBindLinkResult> response) {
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

					// The flag comes from the inner result's getResult(), and the onSuccess or
					// onMessage choice is left to the shared handleResult.
					public void handleResult(BaseResult<UserBindLinkResult> response) {
						UserBindLinkResult result = response.getResult();
						String m = result.getResult();
						UserApi.this.handleResult(response, m, callback);
					}
				});

	}
	
	/**
	 * 解绑账号
	 * 
	 * @param token
	 * @param type
	 * @param uuid
	 * @param access_token
	 * @param captcha
	 * @param callback
	 */
	public void unbindAccount(String token, String type, String uuid,
			String access_token, String captcha, final SceneCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("token", token);
		params.put("type", type);
		params.put("device_id", ApiUrls.getImei());
		params.put("platform", "1");
		params.put("secret", Md5Util.md5(Md5Util.md5(uuid)));
		params.put("captcha", captcha);
		params.put("login_uid", access_token);
		// 发送请求
		OkHttpClientManager.postAsyn(context, ApiUrls.getUnlinkUrl(),
				params, new OkHttpClientManager.ResultCallback<BaseResult>() {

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

					public void handleResult(BaseResult response) {
						// This endpoint's flag is the outer response's getM() rather than an inner
						// result.
						String m = response.getM();
						UserApi.this.handleResult(response, m, callback);
					}
				});

	}

	
	/**
	 * 获取用户信息
	 * 
	 * @param login_uid
	 *            为登录用户的id,uid 为要获取的用户id
	 * @param callback
	 */
	public void fetchUserProfile(final String login_uid,
			final String uid,
			final SceneCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		// The login_uid argument replaces the stored uid that addCommonParams set.
		params.put("login_uid", login_uid);
		params.put("uid", uid);
		params.put("device_id", ApiUrls.getImei());
		params.put("platform", "1");
		// 发送请求
		OkHttpClientManager.postAsyn(context, ApiUrls.getProfileUrl(),
				params, new OkHttpClientManager.ResultCallback<BaseResult<GetUserProfileResult>>() {

					@Override
					public void onResponse(BaseResult<GetUserProfileResult> response) {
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
							BaseResult<GetUserProfileResult> response) {
						GetUserProfileResult result = response.getResult();
						// The profile reaches the caller only inside the response passed to
						// onSuccess; nothing is stored here.
						String m = result.getResult();
						UserApi.this.handleResult(response, m, callback);
					}
				});

	}
	
	/**
	 * 设置用户中心上的相关推送设置
	 * 
	 * @param login_uid
	 * @param type
	 * @param push_enabled
	 * @param invite_enabled
	 * @param comment_enabled
	 * @param group_enabled
	 * @param member_enabled
	 * @param story_enabled
	 * @param callback
	 */
	public void updateUserSettings(String login_uid, String type,
			String push_enabled, String invite_enabled,
			String comment_enabled, String group_enabled,
			String member_enabled, String story_enabled,
			final SceneCallback callback) {
		// The loading dialog opens before the request and is dismissed in both onError and
		// handleResult, so every reply or failure closes it.
		LoadingDialogManager.show("", context);
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("login_uid", login_uid);
		params.put("type", type);
		// 只发送第一个非空的设置项
		if (StringUtil.isNotEmpty(push_enabled)) {
			// The value is spliced into the JSON text unquoted, so push_enabled "1" yields
			// {"push_enabled":1}. When all six values are empty no setting key is sent.
			params.put("setting", "{\"push_enabled\":" + push_enabled + "}");
		} else if (StringUtil.isNotEmpty(invite_enabled)) {
			params.put("setting", "{\"invite_enabled\":" + invite_enabled + "}");
		} else if (StringUtil.isNotEmpty(comment_enabled)) {
			params.put("setting", "{\"comment_enabled\":" + comment_enabled + "}");
		} else if (StringUtil.isNotEmpty(group_enabled)) {
			params.put("setting", "{\"group_enabled\":" + group_enabled + "}");
		} else if (StringUtil.isNotEmpty(member_enabled)) {
			params.put("setting", "{\"member_enabled\":" + member_enabled + "}");
		} else if (StringUtil.isNotEmpty(story_enabled)) {
			params.put("setting", "{\"story_enabled\":" + story_enabled + "}");
		}
		params.put("device_id", ApiUrls.getImei());
		params.put("platform", "1");
		// 发送请求
		OkHttpClientManager.postAsyn(context, ApiUrls.getUpdateConfigUrl(),
				params, new OkHttpClientManager.ResultCallback<BaseResult<UserUpdateConfigResult>>() {

					@Override
					public void onResponse(BaseResult<UserUpdateConfigResult> response) {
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
						LoadingDialogManager.dismiss();
						callback.onError(request, e);
					}

					public void handleResult(
							BaseResult<UserUpdateConfigResult> response) {
						LoadingDialogManager.dismiss();
						UserUpdateConfigResult result = response.getResult();
						String m = result.getResult();
						UserApi.this.handleResult(response, m, callback);
					}
				});

	}

	/**
	 * 修改用户资料
	 * 
	 * @param login_uid
	 * @param nickname
	 * @param avatarPath
	 * @param gender
	 * @param callback
	 */
	public void updateUserProfile(final String login_uid, String nickname,
			String avatarPath, final String gender,
			final SceneCallback callback) {
		// An existing file at avatarPath switches to a multipart upload under the field name
		// "file"; otherwise only nickname and gender are sent in a plain form.
		File file = new File(avatarPath);
		if (file.exists()) {

			// The upload form skips addCommonParams and reads session_key straight from
			// MyApp.getResultUser(), so a stored user is required on this path.
			Param[] params = new Param[] {
					new Param("login_uid", login_uid),
					new Param("device_id", ApiUrls.getImei()),
					new Param("platform", "1"),

					new Param("session_key", MyApp.getResultUser()
							.getSession_key()) };
			// Nickname and gender join the array only when non-empty, matching the map branch:
			// with nickname "abc" and an empty gender the four base pairs grow to five.
			params = appendParam(params, "nickname", nickname);
			params = appendParam(params, "gender", gender);
			OkHttpClientManager
					.getUploadDelegate()
					.postAsyn(ApiUrls.getUpdateProfileUrl(),
							"file",
							file,
							params,
							new OkHttpClientManager.ResultCallback<BaseResult<UserUpdateProfileResult>>() {
								@Override
								public void onError(Request request, Exception e) {
									e.printStackTrace();
									callback.onError(request, e);
								}
								@Override
								public void onResponse(BaseResult<UserUpdateProfileResult> response) {
									handleResult(response);
								}

								public void handleResult(
										BaseResult<UserUpdateProfileResult> response) {
									Log.e("TAG", response.toString());
									// The upload reply has its own rules: a getC() other than 200
									// sends getN() to onMessage; with 200 a "false" flag sends
									// getH(), and any other non-null result, not only "true", goes
									// to onSuccess.
									if (response.getC() == 200) {
										UserUpdateProfileResult result = null;
										if (response != null && ("false").equals(response.getResult().getResult())) {
											callback.onMessage(response.getH()+"");
										} else {
											result = response.getResult();

											if (result != null) {
												callback.onSuccess(response);
											}
										}
									} else {
										callback.onMessage(response.getN()+"");
									}

								}
							}, context);

		} else {

			Map<String, String> params = new HashMap<String, String>();
			addCommonParams(params);
			params.put("login_uid", login_uid);
			if (StringUtil.isNotEmpty(nickname)) {
				params.put("nickname", nickname);
			}
			if (StringUtil.isNotEmpty(gender)) {
				params.put("gender", gender);
			}
			params.put("device_id", ApiUrls.getImei());
			params.put("platform", "1");

			// 发送请求
			OkHttpClientManager.postAsyn(context,
					ApiUrls.getUpdateProfileUrl(), params,
					new OkHttpClientManager.ResultCallback<BaseResult<UserUpdateProfileResult>>() {

						@Override
						public void onResponse(BaseResult<UserUpdateProfileResult> response) {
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
								BaseResult<UserUpdateProfileResult> response) {
							// The plain path uses the shared handleResult, so its replies follow
							// different rules from the upload path above.
							UserUpdateProfileResult result = response
									.getResult();
							String m = result.getResult();
							UserApi.this.handleResult(response, m, callback);
						}
					});

		}

	}
	
	/**
	 * 修改密码
	 * 
	 * @param old_secret
	 * @param new_secret
	 * @param callback
	 */
	public void changePassword(String old_secret, String new_secret,
			final SceneCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		// Reads the uid straight from MyApp.getResultUser(), so a stored user is required;
		// addCommonParams later writes the same uid again.
		params.put("login_uid", MyApp.getResultUser().getUid());
		params.put("old_secret", Md5Util.md5(Md5Util.md5(old_secret)));
		params.put("new_secret", Md5Util.md5(Md5Util.md5(new_secret)));
		params.put("device_id", ApiUrls.getImei());
		params.put("platform", "1");
		addCommonParams(params);
		// 发送请求
		OkHttpClientManager.postAsyn(context,
				ApiUrls.getResetPasswordUrl(), params,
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

					public void handleResult(
							BaseResult<CommonResult> response) {
						CommonResult result = response.getResult();
						String m = result.getResult();
						UserApi.this.handleResult(response, m, callback);
					}
				});

	}
	
	/**
	 * Returns the input array itself when StringUtil.isNotEmpty(value) is false; otherwise a copy
	 * one slot longer with the new pair last, so a length-4 array becomes length 5 with the pair
	 * at index 4.
	 */
	private static Param[] appendParam(Param[] params, String key, String value) {
		if (!StringUtil.isNotEmpty(value)) {
			return params;
		}
		Param[] result = Arrays.copyOf(params, params.length + 1);
		result[params.length] = new Param(key, value);
		return result;
	}

	/**
	 * Shared reply mapping: with getC() of 200, flag "false" sends getH() to onMessage and "true"
	 * calls onSuccess. Any other flag, including null, succeeds only when both getN() and getH()
	 * are empty, and otherwise sends getH(), or getN() when getH() is empty, to onMessage.
	 */
	private void handleResult(BaseResult response, String m, SceneCallback callback) {
		if (response.getC() == 200) {
			if (response != null && ("false").equals(m)) {
				callback.onMessage(response.getH()+"");
			} else if (response != null && ("true").equals(m)){
				callback.onSuccess(response);
			} else {
				if (StringUtil.isEmpty(response.getN()) && StringUtil.isEmpty(response.getH())) {
					callback.onSuccess(response);
				} else {
					// Example: getC() 200, flag null, getH() empty and getN() "x" gives
					// onMessage("x").
					callback.onMessage((StringUtil.isNotEmpty(response.getH()) ? response.getH() : response.getN()) + "");
				}
			}

		} else {
			// Replies with a getC() other than 200 never reach onSuccess, whatever the flag says.
			callback.onMessage(response.getN()+"");
		}
	}
}
