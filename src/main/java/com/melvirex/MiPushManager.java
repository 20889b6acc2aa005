/*
 * Wraps the Xiaomi push client behind PushManager, with every call using the Context given at
 * construction. init registers with the push service only from the app's main process, then, in
 * whichever process calls it, installs a logger that forwards push SDK output to Logcat under
 * LOG_TAG. login and logout set and unset a push alias equal to the user id, and clearAliases
 * removes every alias the client reports.
 */
package com.melvirex;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.belrevex.us.util.apptest.log;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MiPushManager implements PushManager {
    // push app id
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    // push app key 小米push先关配置
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    private Context context;

    public static final String LOG_TAG = "com.example.app";

    public MiPushManager(Context context){
        this.context = context;
    }

    /**
     * Whether the current process is the app's main process.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        // A match needs both this process's pid and a process name equal to the package name, so
        // any other process of the app returns false.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;

    }

    @Override
    public void init() {
        // 初始化push推送服务
        if (isMainProcess()) {
            log.debug("MiPushManager---------initPush");
            MiPushClient.registerPush(context, APP_ID, APP_KEY);

        }

        // 打开Log
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(LOG_TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(LOG_TAG, content);
            }
        };
        // Runs outside the main-process check, so each process that calls init gets this logger.
        Logger.setLogger(context, newLogger);
    }

    @Override
    public void login(String userId) {
        log.debug("MiPushManager---------loginPush" + userId);
        MiPushClient.setAlias(context, userId, null);
    }

    @Override
    public void logout(String userId) {
        log.debug("MiPushManager---------logoutPush" + userId);
        MiPushClient.unsetAlias(context, userId, null);
    }

    @Override
    public void clearAliases() {
        List<String> allAlias = MiPushClient.getAllAlias(context);
        // A null or empty alias list skips the loop and leaves nothing to unset.
        if (null != allAlias && allAlias.size() > 0) {
            for (String alias : allAlias) {
                MiPushClient.unsetAlias(context, alias, null);
            }
        }
    }
}
