/*
 * Keeps the latest time of each named user event in a private SharedPreferences file and uploads
 * the whole set to the server. recordEvent stores a name-to-seconds entry and calls
 * startUploadTimer, which schedules MyTask on a Timer. Each tick calls uploadEvents unless a
 * request is still pending, and a 200 reply makes clearEvents delete the sent entries and stop the
 * timer. Most methods read appContext, which only the constructor sets, so an SPManager must be
 * constructed first. Nothing is recorded, read or sent while MyApp has no user.
 */
package com.belrevex.us.log_sp_count;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.http.HttpInterface;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.util.HLLog;
import com.belrevex.us.util.LogUtil;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.util.NetworkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPManager {

    private static final String PACKAGE_TAG   = "package com.belrevex.us.log_sp_count.SPManager";
    private static final String SP_NAME       = "sp_manager_name";
    private static Context      appContext;
    private static Timer        timer;
    /**
     * Set just before a post and cleared in onError and in handleUploadResult. It is volatile so
     * that MyTask's check on the Timer thread sees writes made by the request callbacks.
     */
    private static volatile boolean uploading;

    public SPManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 用户行为事件记录
     * */
    public static void recordEvent(String eventName, long time) {
        if (MyApp.getResultUser() == null) {
            return;
        }
        SharedPreferences vSharedPreferences = appContext.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        long currentTime;
        // time is in milliseconds, and 0 means now; both cases are stored as whole seconds, e.g.
        // 1699 ms becomes 1. Reusing an eventName overwrites its entry, so only the latest time
        // per name is kept.
        if (time != 0) {
            currentTime = time / 1000;
        } else {
            currentTime = System.currentTimeMillis() / 1000;
        }
        SharedPreferences.Editor listEditor = vSharedPreferences.edit();
        listEditor.putLong(eventName, currentTime);
        listEditor.commit();
        // Every record restarts the upload cycle, which also revives polling that MyTask ended,
        // provided the network is available.
        startUploadTimer();
    }

    /**
     * 读取已记录的用户行为事件，没有数据时返回null
     * */
    public static JSONArray getEventsJson() {
        if (MyApp.getResultUser() == null) {
            return null;
        }
        JSONArray array = null;
        SharedPreferences vSharedPreferences = appContext.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        Map<String, ?> dataGuide = vSharedPreferences.getAll();
        array = new JSONArray();
        for (Map.Entry<String, ?> entry : dataGuide.entrySet()) {
            String eventName = entry.getKey();
            // The cast relies on the values in this file being the longs recordEvent writes. Each
            // entry becomes an object with the name under "a" and the seconds under "t".
            long times = (Long) entry.getValue();
            JSONObject obj = new JSONObject();
            try {
                obj.put("a", eventName);
                obj.put("t", times);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty store yields null rather than an empty array; startUploadTimer, uploadEvents
        // and MyTask all test for that null.
        if (array.length() > 0) {
            if (array.toString() == null) {
                array = null;
                return array;
            } else {
                return array;
            }
        }
        return null;
    }

    /** 开启定时任务 */
    public static void startUploadTimer() {
        if (MyApp.getResultUser() == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(MyApp.context)) {
            return;
        }
        
        if (getEventsJson() != null) {
            // Cancelling any earlier timer first keeps a single Timer from this method polling.
            stopUploadTimer();
            timer = new Timer();
        	// The first run is after 5 s, then every 1 s, until MyTask finds nothing to send or a
        	// successful response clears the uploaded events. If nothing is stored, no task is
        	// scheduled.
        	timer.schedule(new MyTask(), 5000, 1000);
        }
    }

    /** 停止定时任务 */
    public static void stopUploadTimer() {
        if (timer != null) {
            // The field keeps the cancelled Timer, and calling Timer.cancel again has no further
            // effect, so repeated stops do nothing more.
            timer.cancel();
        }
    }

    /**
     * 数据上传
     * */
    public static void uploadEvents() {
        if (MyApp.getResultUser() == null) {
            return;
        }
        JSONArray array = getEventsJson();
        // array is null when nothing is stored, e.g. when a response cleared the events after
        // MyTask's check.
        if (array == null) {
            return;
        }
        System.out.println("array" + array.toString());
        LogUtil.debugFormat(SPManager.class,
                "----------------------------------------------------start---------------------------------------------------------------");
        Map<String, String> vInfos = new HashMap<String, String>();
        vInfos.put("device_id", HttpInterface.getImei());
        vInfos.put("login_uid", MyApp.getResultUser().getUid());
        // The callback captures this same array object, so clearEvents later compares against
        // exactly what was sent, not against what is stored by then.
        vInfos.put("log", array.toString());
        vInfos.put("platform", "0");
        vInfos.put("session_key", MyApp.getResultUser().getSession_key()); // session key
        LogUtil.debugFormat(SPManager.class,
                "----------------------------------------------------end---------------------------------------------------------------");
        uploading = true;
        OkHttpClientManager.postAsyn(PACKAGE_TAG, HttpInterface.getUploadLogUrl(), vInfos,
                new OkHttpClientManager.ResultCallback<BaseResult<UserEventResult>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Resetting the flag lets the next tick retry, because the timer keeps
                        // running.
                        uploading = false;
                        e.printStackTrace();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(BaseResult<UserEventResult> response) {
                        handleUploadResult(response);
                    }

                    public void handleUploadResult(BaseResult<UserEventResult> result) {
                        // 上传后台日志成功处理
                        HLLog.debug("devuser", "是否执行response------------------------");
                        // Only a successful reply removes the uploaded events and stops the timer.
                        if (result != null && result.getC() == 200) {
                            clearEvents(array);
                            stopUploadTimer();
                        }
                        // A null result or any other code leaves the events and the timer in
                        // place, so the next tick sends them again, along with any events recorded
                        // since.
                        uploading = false;
                    }
                });
    }

    /**
     * 上传成功后，进行events数据清除
     * */
    public static void clearEvents(JSONArray uploaded) {
        SharedPreferences preferences = appContext.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removes only the uploaded keys, and keeps one recorded again since with a newer time.
        for (int i = 0; i < uploaded.length(); i++) {
            JSONObject entry = uploaded.optJSONObject(i);
            // Example: "x" was sent with t=100, but recordEvent stored 105 before the reply.
            // getLong then returns 105, so "x" stays for the next upload. A key that is no longer
            // present reads as -1.
            if (preferences.getLong(entry.optString("a"), -1) == entry.optLong("t")) {
                editor.remove(entry.optString("a"));
            }
        }
        boolean isCommit = editor.commit();
        HLLog.debug("devuser", "是否执行response------------------------" + isCommit);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 定时任务
     * */
    static class MyTask extends TimerTask {

        @Override
        public void run() {
            // Skips the tick while a post is pending, so the 1 s period never stacks requests for
            // the same events.
            if (uploading) {
                return;
            }
            if (MyApp.context != null && NetworkUtil.isNetworkAvailable(MyApp.context)
                    && getEventsJson() != null) {// 检测网络状态
                uploadEvents();
            } else {
                // Being offline, having no user or having nothing stored ends both this task and
                // its Timer. Only a later startUploadTimer, as recordEvent calls, schedules
                // polling again.
                cancel();
                if (timer != null) {
                    timer.cancel();
                }
            }

        }

    }

}
