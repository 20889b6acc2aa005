/*
 * Client calls for events: creating or modifying an event with an optional photo, invitation
 * codes, removing or deleting pictures, loading the event list, leaving or unlocking an event
 * after a confirm dialog, and fetching invite text. Unlike DynamicMsgApi, each method builds its
 * own parameter map rather than calling addCommonParams, posts asynchronously through
 * OkHttpClientManager and reports through a SceneCallback, most of them via dispatchResult. State
 * is shared through a static singleton, static fields on ActivityFirstPagerFragment that
 * successful uploads write, and a callback field that confirmDeleteEvent sets and the later steps
 * of the delete flow read.
 */
package com.belrevex.us.api.account;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.mydailog.AlertView;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.media.InviteManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.model.CalendarSceneList;
import com.belrevex.us.model.SceneListBean;
import com.belrevex.us.model.event.InviteResult;
import com.belrevex.us.model.event.InviteTxtContent;
import com.belrevex.us.model.event.OutEventResult;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.model.photoslide.DelImage;
import com.belrevex.us.ui.main.fragment.ActivityFirstPagerFragment;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EventApi extends BaseEventApi {
    private BackgroundExecutor eventManager;

    private static EventApi instance;
    private Handler handler;

    /**
     * Written by uploadEventPhoto and copied into the same call's event_id; as a field of the
     * shared instance it only keeps the last upload's choice.
     */
    String eventTypeKey;
    /**
     * Read once when the instance is built; versionApi "100" is what this class sends as
     * version_api, instead of the DEFAULT_API_VERSION that addCommonParams uses.
     */
    public String version = ApiUrls.getVersionCode();
    public String versionApi = "100";


    /**
     * Only the first call creates the instance; later handler and context arguments are ignored,
     * so a new context reaches an existing instance only through setContext.
     */
    public static EventApi getInstance(Handler handler, Context context) {
        if (instance == null) {
            instance = new EventApi(handler, context);
        }
        return instance;
    }

    public EventApi(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
        // BackgroundExecutor is also a shared instance, fetched once here.
        eventManager = BackgroundExecutor.getInstance();
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Besides clearing context, this resets the singleton, so the next getInstance creates a new
     * object while old references keep this one with a null context.
     */
    @Override
    public void clearContext() {
        this.context = null;
        instance = null;
    }


    /**
     * 上传回忆中的图片
     */
    public void uploadEventPhoto(String gid, String eventId, final String title,
                                 final String startTime, String file, final SceneCallback callback) {

        // An empty path becomes a placeholder File, so the exists() test below alone decides
        // between multipart upload and plain form post.
        File uploadFile;
        if (TextUtils.isEmpty(file)) {
            uploadFile = new File("file");
        } else {
            uploadFile = new File(file);
        }
        String uploadUrl;
        // eventId must be non-null. "0" means create: the create URL is used and event_id is sent
        // as the literal "eventId"; any other id, e.g. "42", goes to the modify URL with event_id
        // "42".
        if (eventId.equals("0")) {
            eventTypeKey = "eventId";
            uploadUrl = ApiUrls.getCreateEventUrl();
        } else {
            eventTypeKey = eventId;
            uploadUrl = ApiUrls.getModifyEventUrl();
        }
        String uploadTitle = title;
        // Strips only "\n" characters, so "Trip\nDay 1" is sent as "TripDay 1"; "\r" is kept.
        if (!TextUtils.isEmpty(uploadTitle) && uploadTitle.contains("\n")) {
            uploadTitle = uploadTitle.replace("\n", "");
        }

        // With a file on disk the request is multipart, with the file under "file" plus the full
        // device and version fields; otherwise a form post carries only the session, event and
        // time fields.
        if (uploadFile.exists()) {
            // Unlike the form branch, this reads MyApp.getResultUser() without a null check, so a
            // logged-in user is required here.
            OkHttpClientManager
                    .Param[] uploadParam = {new OkHttpClientManager.Param("device_id", ApiUrls.getImei()),
                    new OkHttpClientManager.Param("distributor", ApiUrls.getChannel()),
                    new OkHttpClientManager.Param("client_version", ApiUrls.getVersionCode()),
                    new OkHttpClientManager.Param("os_version", ApiUrls.getOsVersion()),
                    new OkHttpClientManager.Param("version", version),
                    new OkHttpClientManager.Param("version_api", versionApi),
                    new OkHttpClientManager.Param("platform", "1"),
                    new OkHttpClientManager.Param("login_uid", MyApp.getResultUser().getUid()),
                    new OkHttpClientManager.Param("session_key", MyApp.getResultUser().getSession_key()),
                    new OkHttpClientManager.Param("title", uploadTitle),
                    new OkHttpClientManager.Param("start_time", startTime),
                    new OkHttpClientManager.Param("event_id", eventTypeKey),
                    new OkHttpClientManager.Param("gid", gid),
                    new OkHttpClientManager.Param("time", String.valueOf(System.currentTimeMillis()))
            };
            // The multipart call takes the context as its last argument and reports through the
            // same ResultCallback type as the form post.
            OkHttpClientManager
                    .getUploadDelegate()
                    .postAsyn(
                            uploadUrl,
                            "file",
                            uploadFile,
                            uploadParam,
                            new OkHttpClientManager.ResultCallback<BaseResult<UserEventResult>>() {
                                @Override
                                public void onResponse(BaseResult<UserEventResult> response) {
                                    handleUploadResult(response);
                                }

                                @Override
                                public void onError(Request request, Exception e) {
                                    // Failures on the multipart path are printed and passed to
                                    // callback.onError.
                                    e.printStackTrace();
                                    callback.onError(request, e);
                                }

                                // onSuccess runs first for every parsed reply, whatever n or h
                                // hold; only when both are empty are the first-page statics
                                // updated. startTime must then be a decimal number or
                                // Long.parseLong throws after onSuccess has run; e.g. "1500" sets
                                // lastSyncTime to 1500.
                                public void handleUploadResult(BaseResult<UserEventResult> result) {
                                    Log.e("TAG", result.toString());
                                    callback.onSuccess(result);
                                    if (StringUtil.isEmpty(result.getN()) && StringUtil.isEmpty(result.getH())) {
                                        ActivityFirstPagerFragment.skipNextStart = true;
                                        // A null startTime leaves lastSyncTime unchanged while
                                        // skipNextStart is still set.
                                        if (startTime != null) {
                                            ActivityFirstPagerFragment.lastSyncTime = Long.parseLong(startTime);
                                        }
                                    }

                                }
                            }, context);

        } else {
            // Session fields are optional here, unlike the multipart branch.
            Map<String, String> params = new HashMap<>();
            if (MyApp.getResultUser() != null) {
                params.put("login_uid", MyApp.getResultUser().getUid());
                params.put("session_key", MyApp.getResultUser().getSession_key());
            }
            params.put("title", uploadTitle);
            params.put("start_time", startTime);
            params.put("event_id", eventTypeKey);
            params.put("gid", gid);
            params.put("time", String.valueOf(System.currentTimeMillis()));

            OkHttpClientManager.postAsyn(context, uploadUrl, params, new OkHttpClientManager.ResultCallback<BaseResult<UserEventResult>>() {
                @Override
                public void onResponse(BaseResult<UserEventResult> response) {
                    handleUploadResult(response);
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

                // Same rules as the multipart handler, without logging the result.
                public void handleUploadResult(BaseResult<UserEventResult> result) {
                    callback.onSuccess(result);
                    if (StringUtil.isEmpty(result.getN()) && StringUtil.isEmpty(result.getH())) {
                        ActivityFirstPagerFragment.skipNextStart = true;
                        if (startTime != null) {
                            ActivityFirstPagerFragment.lastSyncTime = Long.parseLong(startTime);
                        }
                    }

                }
            });

        }


    }

    /**
     * Replaces ActivityFirstPagerFragment.inviteScene with a new CalendarScene on every call; if
     * the result holds no UserEventResult, that scene stays empty. A non-empty eventIdKey other
     * than "0" wins over the server's event_id, and the upload count always starts at "0".
     */
    private void updateCalendarScene(BaseResult<UserEventResult> result, String eventIdKey, Long startTime) {
        ActivityFirstPagerFragment.inviteScene = new CalendarScene();
        UserEventResult eventResult = result.getResult();
        if (eventResult != null) {
            ActivityFirstPagerFragment.inviteScene.setUid(MyApp.getResultUser().getUid());
            if (StringUtil.isNotEmpty(eventIdKey) && !eventIdKey.equals("0")) {
                ActivityFirstPagerFragment.inviteScene.setEvent_id(eventIdKey);
            } else {
                ActivityFirstPagerFragment.inviteScene.setEvent_id(eventResult.getEvent_id());
            }
            ActivityFirstPagerFragment.inviteScene.setName(eventResult.getTitle());
            ActivityFirstPagerFragment.inviteScene.setCover_page(eventResult.getCover_url());
            ActivityFirstPagerFragment.inviteScene.setStart_time(startTime);
            ActivityFirstPagerFragment.inviteScene.setUpload_count("0");
        }
    }


    /**
     * Session fields are added only when a user exists, and the reply goes through dispatchResult
     * together with its m.
     */
    public void submitInvitationCode(String invitationCode, final SceneCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", ApiUrls.getImei());
        params.put("distributor", ApiUrls.getChannel());
        params.put("version", version);
        params.put("version_api", versionApi);
        params.put("platform", "1");
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("invitation_code", invitationCode);
        if (MyApp.getResultUser() != null) {
            params.put("login_uid", MyApp.getResultUser().getUid());
            params.put("session_key", MyApp.getResultUser().getSession_key());
        }

        // Replies are parsed as InviteResult; dispatchResult then chooses between onMessage and
        // onSuccess.
        OkHttpClientManager.postAsynBeforeLogin(context, ApiUrls.getInviteEventUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<InviteResult>>() {
            @Override
            public void onResponse(BaseResult<InviteResult> response) {
                handleInviteResult(response);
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

            public void handleInviteResult(BaseResult<InviteResult> result) {
                dispatchResult(result, result.getM(), callback);
            }

        });


    }

    /**
     * Posts the picture identifiers to the picture-report URL and routes the reply through
     * dispatchResult.
     */
    public void removeMomentPicture(String uid, String momentId, String eventId, String pictureId, final SceneCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", ApiUrls.getImei());
        params.put("distributor", ApiUrls.getChannel());
        // This dereferences the current user without a check, so a logged-in user is required.
        params.put("session_key", MyApp.getResultUser().getSession_key());
        params.put("version", version);
        params.put("version_api", versionApi);
        params.put("platform", "1");
        params.put("time", String.valueOf(System.currentTimeMillis()));

        params.put("login_uid", uid);
        params.put("moment_id", momentId);
        params.put("event_id", eventId);
        params.put("picture_id", pictureId);
        // Because session_key above already required a user, this branch runs whenever the method
        // gets here, so the uid argument is always replaced by the logged-in uid.
        if (MyApp.getResultUser() != null) {
            params.put("login_uid", MyApp.getResultUser().getUid());
            params.put("session_key", MyApp.getResultUser().getSession_key());
        }

        OkHttpClientManager.postAsyn(context, ApiUrls.getPictureReportUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult>() {
            @Override
            public void onResponse(BaseResult response) {
                handleRemoveResult(response);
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

            public void handleRemoveResult(BaseResult result) {
                dispatchResult(result, result.getM(), callback);
            }
        });

    }


    /**
     * Like removeMomentPicture, but posts to the delete URL with a type and fewer device fields;
     * its reply goes to onSuccess without checking c, n or h.
     */
    public void deletePictureWithType(String uid, String momentId, String eventId, String pictureId, String type, final SceneCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("session_key", MyApp.getResultUser().getSession_key());
        params.put("version", version);
        params.put("version_api", versionApi);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        params.put("login_uid", uid);
        params.put("moment_id", momentId);
        params.put("event_id", eventId);
        params.put("picture_id", pictureId);
        params.put("type", type);
        // As in removeMomentPicture, the earlier session_key put already needs a user, so
        // login_uid always ends up as the logged-in uid.
        if (MyApp.getResultUser() != null) {
            params.put("login_uid", MyApp.getResultUser().getUid());
            params.put("session_key", MyApp.getResultUser().getSession_key());
        }

        OkHttpClientManager.postAsyn(context, ApiUrls.getPictureDeleteUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<DelImage>>() {
            @Override
            public void onResponse(BaseResult<DelImage> response) {
                handleDeleteResult(response);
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

            public void handleDeleteResult(BaseResult<DelImage> result) {
                callback.onSuccess(result);
            }
        });

    }

    /**
     * Requests events from start_time "0" on, with no end_time limit.
     */
    public void loadCalendarScenes(InviteManager inviteManager, final SceneCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("session_key", MyApp.getResultUser().getSession_key());
        params.put("start_time", "0");
        params.put("end_time", String.valueOf(Long.MAX_VALUE));
        // Appends "000" to the millisecond clock, unlike the other requests: 1234 ms is sent as
        // "1234000".
        params.put("time", System.currentTimeMillis() + "000");
        // When the clipboard holds an invitation, its code rides along with this request, the
        // clipboard is overwritten with "text", and a CLOSE_SETTING_VIEW broadcast goes out
        // through context.
        if (inviteManager.hasInviteInClipboard()) {
            params.put("invitation_code", inviteManager.readClipboard());
            inviteManager.copyToClipboard("text");
            Intent intent = new Intent();
            intent.setAction("CLOSE_SETTING_VIEW");
            context.sendBroadcast(intent);
        }

        // The response type is CalendarSceneList; onBefore and onAfter are left empty, so the
        // request itself shows no loading dialog.
        OkHttpClientManager.postAsyn(context, ApiUrls.getEventListUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<CalendarSceneList>>() {
            @Override
            public void onResponse(BaseResult<CalendarSceneList> response) {
                handleSceneListResult(response);

            }

            @Override
            public void onBefore(Request request) {
            }

            @Override
            public void onAfter() {
            }

            // A network failure only shows a toast; the callback is not told and no loading dialog
            // is dismissed here.
            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.showShortResToast(R.string.network_no_good, MyApp.context);
            }

            public void handleSceneListResult(BaseResult<CalendarSceneList> result) {
                // Dismisses the loading dialog before the result is dispatched.
                LoadingDialogManager.dismiss();
                dispatchResult(result, result.getM(), callback);
            }
        });

    }

    /**
     * Stores the callback in the shared field that deleteEventRequest and quitEvent read later; a
     * second call before the first finishes replaces it.
     */
    public void confirmDeleteEvent(String id, final String creatorUid, String count, boolean lock, SceneCallback deleteCallback) {
        callback = deleteCallback;
        showDeleteDialog(id, creatorUid, count, lock);
    }

    /**
     * Shows nothing for id "0", so the callback is never called in that case. The message depends
     * on whether the current user created the event, the lock flag and the upload count; a null or
     * "0" count gives the plain confirm text, and e.g. a non-creator with lock false and count "3"
     * is asked to delete the story and its 3 photos.
     */
    private void showDeleteDialog(final String id, final String creatorUid, String upLoadCount, boolean lock) {
        String content = "";


        if (!id.equals("0")) {
            if (!creatorUid.equals(MyApp.getResultUser().getUid())) {

                if (lock) {
                    if ("0".equals(upLoadCount) || upLoadCount == null) {
                        content = "确定要删除这个故事吗？";
                    } else {
                        content = "这个故事已锁定，退出后仍将保留你上传的" + upLoadCount + "张照片";
                    }
                } else {
                    if ("0".equals(upLoadCount) || upLoadCount == null) {
                        content = "确定要删除这个故事吗？";
                    } else {
                        content = "确定要删除这个故事并删除上传的" + upLoadCount + "张照片吗？";
                    }
                }

            } else {
                // For the creator a lock always gives the unlock-and-leave message, whatever the
                // count.
                if (lock) {
                    content = "该故事已被您锁定，退出后将自动解锁，确定要退出吗？";
                } else {
                    if ("0".equals(upLoadCount) || upLoadCount == null) {
                        content = "确定要删除这个故事吗？";
                    } else {
                        content = "确定要删除这个故事并删除上传的" + upLoadCount + "张照片吗？";
                    }
                }

            }

            // The dialog has an empty title, a cancel label and a single confirm button.
            new AlertView("", content, "取消", new String[]{"确定"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Only position 0 acts; any other position does nothing.
                    switch (position) {
                        case 0:
                            // The creator of a locked event goes through deleteEventRequest, which
                            // quits only after its own request returns 200; everyone else quits
                            // directly.
                            if (creatorUid.equals(MyApp.getResultUser().getUid()) && lock) {
                                //解锁并发送离开事件通知
                                deleteEventRequest(id, lock);
                            } else {
                                //发送离开事件通知
                                quitEvent(id);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        }

    }

    /**
     * true picks the unlock URL and false the lock URL; only login_uid and event_id are sent. A
     * code other than 200 ends the flow without calling the callback.
     */
    private void deleteEventRequest(String id, boolean lock) {
        Map<String, String> params = new HashMap<>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("event_id", id);
        String from = "";
        if (lock) {
            from = ApiUrls.getUnlockEventUrl();
        } else {
            from = ApiUrls.getLockEventUrl();
        }
        OkHttpClientManager.postAsyn(context, from, params, new OkHttpClientManager.ResultCallback<BaseResult<SceneListBean>>() {
            @Override
            public void onResponse(BaseResult<SceneListBean> response) {

                handleDeleteResult(response);

            }

            @Override
            public void onBefore(Request request) {
                // The loading dialog shown here is dismissed in onAfter and again in onError.
                LoadingDialogManager.show("", context);

            }

            @Override
            public void onAfter() {
                LoadingDialogManager.dismiss();

            }

            @Override
            public void onError(Request request, Exception e) {
                LoadingDialogManager.dismiss();
                if (callback != null) {
                    callback.onError(request, e);
                }
            }

            public void handleDeleteResult(BaseResult<SceneListBean> result) {
                // On 200 the event is then left through quitEvent, which reuses the stored
                // callback.
                if (result.getC() == 200) {
                    quitEvent(id);
                }
            }
        });


    }


    /**
     * Set by confirmDeleteEvent and read by the delete flow's handlers, which check it for null
     * before use.
     */
    SceneCallback callback;

    /**
     * Posts the exit request for the event. Success requires m to equal "success" exactly; a null
     * m throws, and any other value shows the network toast without calling the callback.
     */
    private void quitEvent(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("event_id", id);
        params.put("platform", "1");
        params.put("device_id", ApiUrls.getImei());
        params.put("session_key", MyApp.getResultUser().getSession_key());

        OkHttpClientManager.postAsyn(context, ApiUrls.getExitEventUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<OutEventResult>>() {
            @Override
            public void onResponse(BaseResult<OutEventResult> response) {
                handleQuitResult(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // Errors show a toast and are also forwarded, unlike in loadCalendarScenes.
                ToastUtils.showShortResToast(R.string.network_no_good, context);
                if (callback != null) {
                    callback.onError(request, e);
                }
            }

            public void handleQuitResult(BaseResult<OutEventResult> result) {
                if (result.getM().equals(ApiConstants.SUCCESS)) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }

                } else {
                    ToastUtils.showShortResToast(R.string.network_no_good, context);
                }

            }
        });
    }

    /**
     * The event_id argument is sent as gid and mode as type; session fields are optional, and the
     * reply goes through dispatchResult.
     */
    public void getInviteTextContent(String event_id, String mode, final SceneCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", ApiUrls.getImei());
        params.put("distributor", ApiUrls.getChannel());
        params.put("version", version);
        params.put("version_api", versionApi);
        params.put("platform", "1");
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("gid", event_id);
        params.put("type", mode);
        if (MyApp.getResultUser() != null) {
            params.put("login_uid", MyApp.getResultUser().getUid());
            params.put("session_key", MyApp.getResultUser().getSession_key());
        }

        OkHttpClientManager.postAsynBeforeLogin(context, ApiUrls.getGroupInviteUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<InviteTxtContent>>() {
            @Override
            public void onResponse(BaseResult<InviteTxtContent> response) {
                handleInviteTextResult(response);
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

            public void handleInviteTextResult(BaseResult<InviteTxtContent> result) {
                dispatchResult(result, result.getM(), callback);
            }

        });

    }

    /**
     * With code 200, n is shown in preference to h; if both are empty the result always reaches
     * onSuccess, whether or not m is "success", since the last branch then holds. Any other code
     * calls onMessage with "" + n, which is the text "null" when n is null.
     */
    private void dispatchResult(BaseResult result, String m, SceneCallback callback) {
        if (result.getC() == 200) {
            if (result != null && !StringUtil.isEmpty(result.getN())) {
                callback.onMessage("" + result.getN());
            } else if (result != null && !StringUtil.isEmpty(result.getH())) {
                callback.onMessage("" + result.getH());
            } else if (result != null && "success".equals(m)) {
                callback.onSuccess(result);
            } else if (StringUtil.isEmpty(result.getN()) && StringUtil.isEmpty(result.getH())) {
                callback.onSuccess(result);
            }

        } else {
            callback.onMessage("" + result.getN());
        }
    }
}
