/*
 * Sends event, invitation and moment-picture requests to the server and turns each parsed reply
 * into a call on an HttpResponInter listener. Each public method fills a parameter map, or a Param
 * array for file uploads, with device, channel, version and session fields. It then posts
 * asynchronously through OkHttpClientManager and routes the parsed reply through dispatchResult,
 * except reportMomentPicture, which hands every parsed reply to onSuccess. The library's onError
 * calls are passed to the listener's onError unchanged. The class is a lazily built singleton, and
 * its eventId field is overwritten by every uploadEvent call.
 */
package com.belrevex.us.mcontroller.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.http.HttpInterface;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.event.InviteResult;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * HTTP数据请求和响应消息发送控制者
 */
public class EventHttpReqRspCM {
	private static EventHttpReqRspCM instance;
	private HttpReqRspCM httpReqRspCM;

	/**
	 * Set by each uploadEvent call before its parameters are built; holds either the placeholder
	 * "eventId" or the caller's own id.
	 */
	String eventId;

	/**
	 * Only the first call's handler and context are kept; later calls return the same instance and
	 * ignore their arguments.
	 */
	public static EventHttpReqRspCM getInstance(Handler handler,
			Context context) {
		if (instance == null) {
			instance = new EventHttpReqRspCM(handler,context);
		}
		return instance;
	}

	private Handler handler;
	private Context context;

	/**
	 * Public, so callers can also build separate instances that do not share the singleton's
	 * eventId.
	 */
	public EventHttpReqRspCM(Handler handler,Context context) {
		this.handler = handler;
		this.context = context;
		httpReqRspCM = HttpReqRspCM.getInstance();
	}
	/**
	 * Sent as the version and version_api parameters by all four request methods of this class.
	 */
	public String version = "1";
	public String versionApi = "100";

	
	/**
	 * 上传事件
	 * @param name
	 */
	public void uploadEvent(String eventIdOriginal, String name,
			 String time, String filePath,final HttpResponInter httpResponInter) {
		// An empty or null filePath falls back to a relative path named "file". The multipart
		// branch below is then taken only if a file of that name exists relative to the working
		// directory; otherwise the map-based post is used.
		File file = null;
		if (TextUtils.isEmpty(filePath)) {
			file = new File("file");
		} else {
			file = new File(filePath);
		}
		String upUrl = null;
		// An id of "0" means a new event: the create URL is used and the literal "eventId" is sent
		// as event_id. Any other id is sent unchanged to the modify URL. A null eventIdOriginal
		// throws NullPointerException here.
		if(eventIdOriginal.equals("0")){
			eventId = "eventId";
			upUrl = HttpInterface.getCreateEventUrl();
		}else{
			eventId = eventIdOriginal;
			upUrl = HttpInterface.getModifyEventUrl();
		}
				// Strips every line feed from the title, so "Team\nLunch" is sent as "TeamLunch";
				// null or empty names pass through untouched.
				if (!TextUtils.isEmpty(name)&&name.contains("\n")) {
					name = name.replace("\n", "");
				}
				// The multipart branch always sends login_uid and session_key, as empty strings
				// when no user is stored, while the map branch below leaves both keys out in that
				// case.
				if (file.exists()) {
					OkHttpClientManager.Param[] params = { new OkHttpClientManager.Param("device_id", HttpInterface.getImei()),
							new OkHttpClientManager.Param("distributor", HttpInterface.getChannelName()),
							new OkHttpClientManager.Param("client_version", HttpInterface.getVersionCode()),
							new OkHttpClientManager.Param("os_version", HttpInterface.getOsVersion()),
							new OkHttpClientManager.Param("version", version), new OkHttpClientManager.Param("version_api", versionApi),
							new OkHttpClientManager.Param("platform", "1"), new OkHttpClientManager.Param("login_uid", MyApp.getResultUser() == null ? "" : MyApp.getResultUser().getUid()), 
							new OkHttpClientManager.Param("session_key", MyApp.getResultUser() == null ? "" : MyApp.getResultUser().getSession_key()), 
							new OkHttpClientManager.Param("title", name), new OkHttpClientManager.Param("start_time", time),
							new OkHttpClientManager.Param("event_id", eventId), new OkHttpClientManager.Param("time", String.valueOf(System.currentTimeMillis())) };
					// Uploads the file under the form field "file" with the Param array as text
					// fields, passing the context as the last argument.
					OkHttpClientManager.getUploadDelegate().postAsyn(upUrl, "file",
							file, params, new OkHttpClientManager.ResultCallback<BaseResult<UserEventResult>>() {

								@Override
								public void onResponse(BaseResult<UserEventResult> object) {
									handleResult(object);
								}

								public void handleResult(
										BaseResult<UserEventResult> result) {
									Log.e("TAG", result.toString());
									dispatchResult(result, result.getM(),
											httpResponInter);
								}

								@Override
								public void onError(Request request, Exception e) {
									e.printStackTrace();
									httpResponInter.onError(request, e);
								}
							}, context);
				} else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("device_id", HttpInterface.getImei());
					params.put("distributor", HttpInterface.getChannelName());
					params.put("client_version", HttpInterface.getVersionCode());
					params.put("os_version", HttpInterface.getOsVersion());
					params.put("version", version);
					params.put("version_api", versionApi);
					params.put("platform", "1");
					if(MyApp.getResultUser()!=null){
						params.put("login_uid", MyApp.getResultUser().getUid());
						params.put("session_key", MyApp.getResultUser().getSession_key());
					}
					
					params.put("title", name);
					params.put("start_time", time);
					params.put("event_id", eventId);
					params.put("time", String.valueOf(System.currentTimeMillis()));
					OkHttpClientManager.postAsyn(context,upUrl, params,
							new OkHttpClientManager.ResultCallback<BaseResult<UserEventResult>>() {
								@Override
								public void onResponse(BaseResult<UserEventResult> object) {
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
										BaseResult<UserEventResult> result) {
									dispatchResult(result, result.getM(),
											httpResponInter);
								}
							});
				}
	};
	
	/**
	 * Posts the code through postAsynBeforeLogin, adding login_uid and session_key only when a
	 * user is stored; the reply goes through dispatchResult.
	 */
	public void submitInvitationCode(String inviteCode,
			final HttpResponInter httpResponInter) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", HttpInterface.getImei());
		params.put("distributor", HttpInterface.getChannelName());
		params.put("version", version);
		params.put("version_api", versionApi);
		params.put("platform", "1");
		params.put("time", String.valueOf(System.currentTimeMillis()));
		params.put("invitation_code", inviteCode);
		if(MyApp.getResultUser()!=null){
			params.put("login_uid", MyApp.getResultUser().getUid());
			params.put("session_key", MyApp.getResultUser().getSession_key());
		}
		OkHttpClientManager.postAsynBeforeLogin(context,
				HttpInterface.getInviteUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<InviteResult>>() {
					@Override
					public void onResponse(BaseResult<InviteResult> object) {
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

					public void handleResult(BaseResult<InviteResult> result) {
						dispatchResult(result, result.getM(), httpResponInter);
					}
				});
	}
	
	/**
	 * Posts to the picture-report URL; the uid argument survives as login_uid only when no user is
	 * stored.
	 */
	public void requestMomentPicture(String uid, String momentId,
			String eventId, String pictureId,
			final HttpResponInter httpResponInter) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", HttpInterface.getImei());
		params.put("distributor", HttpInterface.getChannelName());
		if (MyApp.getResultUser() != null) params.put("session_key", MyApp.getResultUser().getSession_key());
		params.put("version", version);
		params.put("version_api", versionApi);
		params.put("platform", "1");
		params.put("time", String.valueOf(System.currentTimeMillis()));
		params.put("login_uid", uid);
		params.put("moment_id", momentId);
		params.put("event_id", eventId);
		params.put("picture_id", pictureId);
		// Replaces login_uid from the uid argument with the stored user's uid. With a stored uid
		// "7" and an argument "9", "7" is sent. session_key is put a second time with the same
		// value.
		if(MyApp.getResultUser()!=null){
			params.put("login_uid", MyApp.getResultUser().getUid());
			params.put("session_key", MyApp.getResultUser().getSession_key());
		}
		OkHttpClientManager.postAsyn(context,
				HttpInterface.getPictureReportUrl(), params,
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

					public void handleResult(BaseResult result) {
						dispatchResult(result, result.getM(), httpResponInter);
					}
				});
	}
	
	/**
	 * Posts to the moment-delete URL and, unlike the other request methods here, sends no
	 * device_id, distributor or platform.
	 */
	public void reportMomentPicture(String uid, String momentId,
			String eventId, String pictureId, String type,
			final HttpResponInter httpResponInter) {
		Map<String, String> params = new HashMap<String, String>();
		if (MyApp.getResultUser() != null) params.put("session_key", MyApp.getResultUser().getSession_key());
		params.put("version", version);
		params.put("version_api", versionApi);
		params.put("time", String.valueOf(System.currentTimeMillis()));
		params.put("login_uid", uid);
		params.put("moment_id", momentId);
		params.put("event_id", eventId);
		params.put("picture_id", pictureId);
		params.put("type", type);
		// As in requestMomentPicture, a stored user's uid replaces the uid argument.
		if(MyApp.getResultUser()!=null){
			params.put("login_uid", MyApp.getResultUser().getUid());
			params.put("session_key", MyApp.getResultUser().getSession_key());
		}
		OkHttpClientManager.postAsyn(context,
				HttpInterface.getMomentDeleteUrl(), params,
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

					// Skips dispatchResult, so any parsed reply reaches onSuccess whatever its
					// codes say.
					public void handleResult(BaseResult result) {
						httpResponInter.onSuccess(result);
					}
				});
	}
	
	/**
	 * 分发结果
	 * 
	 * @param result
	 * @param message
	 * @param httpResponInter
	 */
	private void dispatchResult(BaseResult result, String message,
			HttpResponInter httpResponInter) {
		// For a code of 200 the checks run in this order: a non-empty N fails with N, then a
		// non-empty H fails with H, then a message equal to "success" succeeds, then empty M and H
		// succeed, and otherwise the message itself is the failure. Every caller in this class
		// passes result.getM() as message. Example: C=200, N="", H="", M="ok" ends in
		// onFailure("ok").
		if (result.getC() == 200) {
			if (result != null && !StringUtil.isEmpty(result.getN())) {
				httpResponInter.onFailure(result.getN() + "");
			} else if (result != null && !StringUtil.isEmpty(result.getH())) {
				httpResponInter.onFailure(result.getH() + "");
			} else if (result != null && ConstantsKey.SUCCESS.equals(message)) {
				httpResponInter.onSuccess(result);
			} else if (StringUtil.isEmpty(result.getM())
					&& StringUtil.isEmpty(result.getH())) {
				httpResponInter.onSuccess(result);
			} else {
				httpResponInter.onFailure(message + "");
			}
		} else {
			// Any other code fails with N; string concatenation turns a null N into the text
			// "null".
			httpResponInter.onFailure(result.getN() + "");
		}

	}
}
