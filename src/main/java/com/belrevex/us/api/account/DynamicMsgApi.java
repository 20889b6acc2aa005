/*
 * Sends two asynchronous POSTs that each start from the shared common parameters: one posts a user
 * event id with an optional type, the other posts a message id. Each reply goes through the
 * inherited handleResult, and a network failure goes straight to callback.onError. Both methods
 * return null at once, so results arrive only through the SceneCallback.
 */
package com.belrevex.us.api.account;

import android.os.Handler;

import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.dynamic.BEvent;
import com.belrevex.us.model.dynamic.DynamicMsgsList;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.Logs;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class DynamicMsgApi extends BaseEventApi {

    private static DynamicMsgApi instance;
    private Handler handler;

    /**
     * Lazily creates one shared instance; after the first call the handler argument is ignored.
     * The public constructor can still build separate instances.
     */
    public static DynamicMsgApi getInstance(Handler handler) {
        if (instance == null) {
            instance = new DynamicMsgApi(handler);
        }
        return instance;
    }

    public DynamicMsgApi(Handler handler) {
        this.handler = handler;
    }


    public String postUserEvent(String userEventId, String type, final SceneCallback callback) {
        Map<String, String> params = new HashMap<>();
        addCommonParams(params);
        params.put("user_event_id", userEventId);

        // The type key is left out entirely for a null or empty type.
        if (StringUtil.isNotEmpty(type)) {
            params.put("type", type);
        }


        // context is the field inherited from ContextHolder; nothing in this class sets it.
        OkHttpClientManager.postAsyn(context,
                ApiUrls.getTubePullUrl(),
                params,
                new OkHttpClientManager.ResultCallback<BaseResult<BEvent>>() {
                    @Override
                    public void onResponse(BaseResult<BEvent> response) {
                        handleUserEventResult(response);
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

                    // Logs the whole result before the shared success and message handling.
                    public void handleUserEventResult(BaseResult<BEvent> result) {
                        Logs.Logger.log("" + result);
                        handleResult(result, callback);
                    }
                });
        // The request is still in flight here, so the return value carries nothing.
        return null;

    }

    public String getDynamicMessages(String messageId, final SceneCallback callback) {
        Map<String, String> params = new HashMap<>();
        addCommonParams(params);
        // Unlike postUserEvent, no optional keys are added: the map is the common fields plus id.
        params.put("id", messageId);


        OkHttpClientManager.postAsyn(context,
                ApiUrls.getTubeDelMessageUrl(),
                params,
                new OkHttpClientManager.ResultCallback<BaseResult<DynamicMsgsList>>() {
                    @Override
                    public void onResponse(BaseResult<DynamicMsgsList> response) {
                        handleMessagesResult(response);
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

                    // No logging on this path; the result goes straight to handleResult.
                    public void handleMessagesResult(BaseResult<DynamicMsgsList> result) {
                        handleResult(result, callback);
                    }
                });
        return null;

    }

}
