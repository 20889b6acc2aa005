/*
 * Sends asynchronous POST requests for group work: changing a group's cover or name, accepting an
 * invitation code, reporting or retyping a picture, loading the event list, and removing a story
 * from a group. Each request goes through OkHttpClientManager, and most responses pass through
 * dispatchResult, which maps the server's code and message fields onto the SceneCallback methods
 * onMessage and onSuccess. Removing a story first shows a confirm dialog and parks the caller's
 * callback in a field until the user confirms. One lazily created instance is shared, and its
 * version fields are read once when that instance is built.
 */
package com.belrevex.us.api.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.mydailog.AlertView;
import com.belrevex.us.R;
import com.belrevex.us.media.InviteManager;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.model.CalendarSceneList;
import com.belrevex.us.model.event.InviteResult;
import com.belrevex.us.model.group.GroupItemBean;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.ui.main.fragment.ActivityFirstPagerFragment;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 小组服务层接口
 */
public class SceneService {
    // 移除故事时通知的回调
    SceneCallback callback;

    /**
     * Field initializers run once when the singleton is built, so these two values stay fixed for
     * the life of the instance.
     */
    String clientVersion = ApiUrls.getVersionCode();
    String apiVersion = ApiUrls.DEFAULT_API_VERSION;

    private static SceneService instance;

    /**
     * Created on first call; every later call returns the same object and the same callback field.
     */
    public static SceneService getInstance() {
        if (instance == null) {
            instance = new SceneService();
        }
        return instance;
    }

    // 更改小组封面或者小组名称
    public void updateSceneCover(final android.content.Context context, String groupId, String groupName, String imageUrl, final SceneCallback callback) {

        // An empty imageUrl falls back to a relative path named "file", so the upload branch below
        // is taken only if some file actually exists at the chosen path.
        File file;
        if (TextUtils.isEmpty(imageUrl)) {
            file = new File("file");
        } else {
            file = new File(imageUrl);
        }
        String url = ApiUrls.getUpdateGroupProfileUrl();
        // Strips every newline, so "My\nGroup" becomes "MyGroup"; the name is only sent in the
        // rename branch.
        if (!TextUtils.isEmpty(groupName) && groupName.contains("\n")) {
            groupName = groupName.replace("\n", "");
        }
        // An existing file means a multipart cover upload with target "coverpage" and the group
        // name is ignored; otherwise the request renames the group with target "name" and value
        // groupName.
        if (file.exists()) {
            // Reads the uid and session key from MyApp.getResultUser(), so a logged-in user is
            // required before calling this method.
            OkHttpClientManager.Param[] paramsArray = {
                    new OkHttpClientManager.Param("device_id", ApiUrls.getImei()),
                    new OkHttpClientManager.Param("distributor", ApiUrls.getChannel()),
                    new OkHttpClientManager.Param("client_version", ApiUrls.getVersionCode()),
                    new OkHttpClientManager.Param("os_version", ApiUrls.getOsVersion()),
                    new OkHttpClientManager.Param("version", clientVersion),
                    new OkHttpClientManager.Param("version_api", apiVersion),
                    new OkHttpClientManager.Param("platform", "1"),
                    new OkHttpClientManager.Param("login_uid", MyApp.getResultUser().getUid()),
                    new OkHttpClientManager.Param("session_key", MyApp.getResultUser().getSession_key()),
                    new OkHttpClientManager.Param("gid", groupId),
                    new OkHttpClientManager.Param("target", "coverpage"),
                    new OkHttpClientManager.Param("time", String.valueOf(System.currentTimeMillis())),
            };
            // The file is attached under the form field name "file", alongside the parameter
            // array.
            OkHttpClientManager.getUploadDelegate().postAsyn(
                    url, "file", file, paramsArray, new  OkHttpClientManager.ResultCallback<BaseResult<GroupItemBean>>() {
                        @Override
                        public void onResponse(BaseResult<GroupItemBean> response) {
                            handleResult(response);
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            e.printStackTrace();
                            callback.onError(request, e);
                        }

                        public void handleResult(BaseResult<GroupItemBean> baseResult) {
                            Log.e("TAG", baseResult.toString());
                            dispatchResult(baseResult, baseResult.getM(), callback);
                        }
                    }
                    , context);
        } else {
            // The rename request carries only these three parameters itself; the cover branch
            // builds its full device and session list by hand.
            Map<String, String> params = new HashMap<>();
            params.put("gid", groupId);
            params.put("target", "name");
            params.put("value", groupName);
            OkHttpClientManager.postAsyn(context, url, params, new OkHttpClientManager.ResultCallback<BaseResult<GroupItemBean>>() {
                @Override
                public void onResponse(BaseResult<GroupItemBean> response) {
                    handleResult(response);
                }

                @Override
                public void onAfter() {
                    // These overrides only call super and add no behavior.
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

                public void handleResult(BaseResult<GroupItemBean> baseResult) {
                    dispatchResult(baseResult, baseResult.getM(), callback);
                }
            });
        }

    }

    /**
     * Always replaces the static inviteScene with a new object, even when the result is null, in
     * which case it stays empty. An eventId of "0" or an empty one falls back to the server's
     * event id, so eventId "0" with result id "42" stores "42". The upload count always starts at
     * "0".
     */
    private void fillCalendarScene(BaseResult<UserEventResult> baseResult, String eventId, Long starTime) {
        ActivityFirstPagerFragment.inviteScene = new CalendarScene();
        UserEventResult result = baseResult.getResult();
        if (result != null) {
            ActivityFirstPagerFragment.inviteScene.setUid(MyApp.getResultUser().getUid());
            if (StringUtil.isNotEmpty(eventId) && !eventId.equals("0")) {
                ActivityFirstPagerFragment.inviteScene.setEvent_id(eventId);
            } else {
                ActivityFirstPagerFragment.inviteScene.setEvent_id(result.getEvent_id());
            }
            ActivityFirstPagerFragment.inviteScene.setName(result.getTitle());
            ActivityFirstPagerFragment.inviteScene.setCover_page(result.getCover_url());
            ActivityFirstPagerFragment.inviteScene.setStart_time(starTime);
            ActivityFirstPagerFragment.inviteScene.setUpload_count("0");
        }
    }

    /**
     * Sent through postAsynBeforeLogin, and the login fields are added only when a user exists, so
     * an invitation can be accepted before login.
     */
    public void acceptInvitation(Context context, String code, final SceneCallback callback) {

        Map<String, String> map = new HashMap<>();
        map.put("device_id", ApiUrls.getImei());
        map.put("distributor", ApiUrls.getChannel());
        map.put("version", clientVersion);
        map.put("version_api", apiVersion);
        map.put("platform", "1");
        map.put("time", String.valueOf(System.currentTimeMillis()));
        map.put("invitation_code", code);
        if (MyApp.getResultUser() != null) {
            map.put("login_uid", MyApp.getResultUser().getUid());
            map.put("session_key", MyApp.getResultUser().getSession_key());
        }
        OkHttpClientManager.postAsynBeforeLogin(context, ApiUrls.getInviteEventUrl(), map, new OkHttpClientManager.ResultCallback<BaseResult<InviteResult>>() {
            @Override
            public void onResponse(BaseResult<InviteResult> response) {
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

            public void handleResult(BaseResult<InviteResult> baseResult) {
                dispatchResult(baseResult, baseResult.getM(), callback);
            }
        });
    }

    /**
     * The session key here is read from the current user first, so that user must be non-null; the
     * later block then overwrites login_uid with that user's uid in place of the uid argument.
     */
    public void deletePicture(Context context, String uid, String momentId, String eventId, String pictureId, final SceneCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("device_id", ApiUrls.getImei());
        map.put("distributor", ApiUrls.getChannel());
        map.put("session_key", MyApp.getResultUser().getSession_key());
        map.put("version", clientVersion);
        map.put("version_api", apiVersion);
        map.put("platform", "1");
        map.put("time", String.valueOf(System.currentTimeMillis()));
        map.put("login_uid", uid);
        map.put("moment_id", momentId);
        map.put("event_id", eventId);
        map.put("picture_id", pictureId);
        if (MyApp.getResultUser() != null) {
            map.put("login_uid", MyApp.getResultUser().getUid());
            map.put("session_key", MyApp.getResultUser().getSession_key());
        }
        // The response goes through dispatchResult, so server messages reach onMessage and a clean
        // result reaches onSuccess.
        OkHttpClientManager.postAsyn(context, ApiUrls.getPictureReportUrl(), map, new OkHttpClientManager.ResultCallback<BaseResult<Object>>() {
            @Override
            public void onResponse(BaseResult<Object> response) {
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

            public void handleResult(BaseResult<Object> result) {
                dispatchResult(result, result.getM(), callback);
            }
        });
    }

    /**
     * Sends fewer common fields than the other picture call (no device_id, distributor or
     * platform) and also requires a non-null current user.
     */
    public void setPictureType(Context context, String uid, String momentId, String eventId, String pictureId, String type, final SceneCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("session_key", MyApp.getResultUser().getSession_key());
        map.put("version", clientVersion);
        map.put("version_api", apiVersion);
        map.put("time", String.valueOf(System.currentTimeMillis()));
        map.put("login_uid", uid);
        map.put("moment_id", momentId);
        map.put("event_id", eventId);
        map.put("picture_id", pictureId);
        map.put("type", type);
        if (MyApp.getResultUser() != null) {
            map.put("login_uid", MyApp.getResultUser().getUid());
            map.put("session_key", MyApp.getResultUser().getSession_key());
        }
        OkHttpClientManager.postAsyn(context, ApiUrls.getPictureDeleteUrl(), map, new OkHttpClientManager.ResultCallback<BaseResult<Object>>() {
            @Override
            public void onResponse(BaseResult<Object> response) {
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

            public void handleResult(BaseResult<Object> result) {
                // Unlike the other requests, success skips dispatchResult, so any 200 or non-200
                // body, including its message fields, reaches onSuccess unchecked.
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Requires a logged-in user, since the uid and session key are read without a guard.
     */
    @SuppressWarnings("unchecked")
    public void loadSceneList(final Context context, InviteManager manager, final SceneCallback callback) {
        // The event list is requested from start_time 0 with no end_time limit. manager must not be
        // null.
        Map map = new HashMap();
        map.put("login_uid", MyApp.getResultUser().getUid());
        map.put("session_key", MyApp.getResultUser().getSession_key());
        map.put("start_time", "0");
        map.put("end_time", String.valueOf(Long.MAX_VALUE));
        // Appends three zeros to the current milliseconds as text, so 1234 becomes "1234000".
        map.put("time", System.currentTimeMillis() + "000");
        // When the clipboard holds an invitation, its text is sent as invitation_code, the
        // clipboard is overwritten with the literal "text", and a close-settings broadcast goes
        // out before the request starts.
        if (manager.hasInviteInClipboard()) {
            map.put("invitation_code", manager.readClipboard());
            manager.copyToClipboard("text");


            // 通知关闭设置界面
            Intent it = new Intent();
            // Any receiver registered for this action string gets the broadcast; the action has no
            // payload.
            it.setAction("CLOSE_SETTING_VIEW");
            context.sendBroadcast(it);
        }
        OkHttpClientManager.postAsyn(context, ApiUrls.getEventListUrl(), map,
                new OkHttpClientManager.ResultCallback<BaseResult<CalendarSceneList>>() {
                    @Override
                    public void onBefore(Request request) {
                        // The dialog is dismissed in handleResult and onError. onAfter leaves
                        // it as is.
                        LoadingDialogManager.show("", context);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // On a network failure the user sees a toast and the callback is never
                        // told, so callers get no onError from this request.
                        LoadingDialogManager.dismiss();
                        ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
                    }

                    @Override
                    public void onResponse(BaseResult<CalendarSceneList> response) {
                        handleResult(response);
                    }

                    @Override
                    public void onAfter() {
                    }

                    public void handleResult(BaseResult<CalendarSceneList> baseResult) {
                        // The dialog shown in onBefore is dismissed here before the result is
                        // routed, for every parsed response.
                        LoadingDialogManager.dismiss();
                        dispatchResult(baseResult, baseResult.getM(), callback);
                    }
                });
    }

    /**
     * The callback is kept in a field shared by all removals, and each removal keeps the
     * callback it was started with.
     */
    public void removeStoryFromGroup(final Context context, final String eventId, final String groupId, String groupName, SceneCallback sceneCallback) {
        // Stores the callback in the shared field before the dialog opens; nothing is sent until
        // the user confirms.
        this.callback = sceneCallback;
        showRemoveConfirm(context, eventId, groupId, groupName);
    }

    private void showRemoveConfirm(final Context context, final String eventId, final String groupId, String groupName) {
        // Captures the callback present when this dialog opens and writes it back on confirm, so a
        // second removal started while this dialog is up cannot steal this removal's result.
        final SceneCallback removeCallback = callback;
        // An eventId of "0" shows no dialog and sends nothing, and the callback is never called;
        // eventId must not be null.
        if (!eventId.equals("0")) {
            String title = "确定要将此故事从「" + groupName + "」小组中移除吗？";
            // Only position 0, the first entry of the others array, starts the removal; any other
            // position does nothing.
            new AlertView("", title, "取消", new String[]{"确定"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    switch (position) {
                        case 0:
                            callback = removeCallback;
                            removeStory(context, eventId, groupId);
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        }
    }

    @SuppressWarnings("unchecked")
    private void removeStory(final Context context, String eventId, final String groupId) {
        // A local copy is taken before sending, so the response goes to the callback present at
        // send time even if the field changes later.
        final SceneCallback callback = this.callback;
        // Sends only the uid, event id and group id; no session key or device fields are added
        // here.
        Map map = new HashMap();
        map.put("login_uid", MyApp.getResultUser().getUid());
        map.put("eid", eventId);
        map.put("gid", groupId);
        // 移除事件
        OkHttpClientManager.postAsyn(context, ApiUrls.getGroupDeleteEventUrl(), map,
                new OkHttpClientManager.ResultCallback<BaseResult<Map<String, String>>>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        // Shows a toast and then calls onError only when a callback was set.
                        ToastUtils.showShortResToast(R.string.network_no_good, context);
                        if (callback != null) {
                            callback.onError(request, e);
                        }
                    }

                    @Override
                    public void onResponse(BaseResult<Map<String, String>> response) {
                        handleResult(response);
                    }

                    public void handleResult(BaseResult<Map<String, String>> baseResult) {
                        // The raw result is handed to onSuccess without dispatchResult, so server
                        // messages are not turned into onMessage calls.
                        if (callback != null) {
                            callback.onSuccess(baseResult);
                        }
                    }
                });

    }


    /**
     * Every caller passes baseResult.getM() as what. With code 200, a non-empty n wins, then a
     * non-empty h, both through onMessage; otherwise onSuccess is called whether or not what is
     * "success", since the last branch catches empty n and h. For example, code 200 with n empty
     * and h "Saved" gives onMessage("Saved").
     */
    private void dispatchResult(BaseResult baseResult, String what, SceneCallback callback) {
        if (baseResult.getC() == 200) {
            if (baseResult != null && !StringUtil.isEmpty(baseResult.getN())) {
                // 通知错误
                callback.onMessage("" + baseResult.getN());
            } else if (baseResult != null && !StringUtil.isEmpty(baseResult.getH())) {
                // 通知提示信息
                callback.onMessage("" + baseResult.getH());
            } else if (baseResult != null && "success".equals(what)) {
                // 通知成功，并传回数据
                callback.onSuccess(baseResult);
            } else if (StringUtil.isEmpty(baseResult.getN()) && StringUtil.isEmpty(baseResult.getH())) {
                // 其他正常请求
                callback.onSuccess(baseResult);
            }
        } else {
            // Any code other than 200 reports n as text; a null n becomes the string "null"
            // through the concatenation.
            callback.onMessage("" + baseResult.getN());
        }
    }
}
