/*
 * Runs as an Android service that keeps a long-lived RPC connection to a config host and stores
 * what the server pushes. onCreate builds one RPCEventListener and starts a TheadToStop worker
 * that connects to ApiUrls.socketHostAlt and calls rpc.loop() until it is stopped. When the
 * channel is established, the listener reads the last stored cfg, cmd.android and sysinfo.android
 * keys from CacheManager in chained callbacks and sends them in one request. Incoming requests are
 * dispatched by key prefix into PreferenceHelper values, CacheManager entries and MyApp.template.
 * A disconnect stops the worker, releases the cache and starts a new worker on a host picked from
 * the stored spread_service list, unless onDestroy has run.
 */
package com.belrevex.us.rpc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.core.SystemConfigPrefs;
import com.belrevex.us.media.CacheManager;
import com.belrevex.us.model.SceneListTemplate;
import com.belrevex.us.model.rpc.CmdClearInfo;
import com.belrevex.us.util.CacheCleaner;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.Logs;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.UtilGsonTransform;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.util.RandomUtil;
import com.moca.rpc.nano.KeyValuePair;
import com.moca.rpc.nano.RPC;
import com.moca.rpc.nano.RPCEventListener;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过RPC获取服务端下发的配置
 */
public class RPCConfigServer extends Service {
    /**
     * Tag used for the long template log lines.
     */
    private String TAG = "RPCConfigServer";
    /**
     * Written by the worker thread when it connects and read by shutDone from other threads, hence
     * volatile.
     */
    private volatile RPC rpc;
    /**
     * Static, so rpcMustShutDone always stops whichever worker was started last.
     */
    private static volatile TheadToStop configThread;
    /**
     * True from onConnected until a disconnect or onDestroy; isRpcRunning exposes it.
     */
    private static volatile boolean rpcRunning = false;
    /**
     * Nulled by rpcMustShutDone, so every listener callback copies it into a local and null-checks
     * it before use.
     */
    private CacheManager rpcDataManCon;
    /**
     * Set by onDestroy so a later disconnect does not start a new worker.
     */
    private volatile boolean isConfigDestroy = false;

    /**
     * 获取链接状态
     */
    public static boolean isRpcRunning() {
        return rpcRunning;
    }

    /**
     * Built once per onCreate and handed to every worker, including restarted ones.
     */
    private RPCEventListener rpcEventListener;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isConfigDestroy = false;
        rpcDataManCon = CacheManager.getInstance(MyApp.context);
        LogUtil2.debug("rpc", "rpc config server running>>>>>>>>>>");
        rpcEventListener = new RPCEventListener() {
            // Keys have the form prefix@hexid; each pair is handled by the first prefix it
            // matches, and unknown prefixes are ignored.
            public void onRequest(RPC source, long requestId, int command, KeyValuePair[] pairs, int option) {
                final CacheManager cacheMan = rpcDataManCon;
                if (pairs != null && pairs.length != 0) {
                    int count = pairs.length;

                    for (int index = 0; index < count; ++index) {
                        KeyValuePair pair = pairs[index];
                        String key = pair.getKey();
                        LogUtil2.info("rpc", "key >>>> " + key);
                        LogUtil2.info("rpc", "item _ value>>>> " + pair.getValue());
                        if (key.startsWith("cfg@")) {
                            // Remembers the config id so the next onEstablished can send it back
                            // to the server.
                            saveKey("cfg", key);
                            LogUtil2.verbose("rpc", "");
                            try {
                                final JSONObject obj = new JSONObject(pair.getValue());
                                if (obj.has("pbf")) {// 是否有推荐语标签
                                    final String returnMsg = obj.optString("pbf");// 推荐语内容
                                    // The "pbf" value is itself a JSON string of string fields. An
                                    // "enable" of 1 turns the tip on and stores "message", while
                                    // any other number turns it off. A non-numeric value throws,
                                    // the catch below handles it, and the rest of this cfg block
                                    // is skipped.
                                    if (StringUtil.isNotEmpty(returnMsg)) {
                                        Map<String, String> gsonOject = new Gson().fromJson(returnMsg,
                                                new TypeToken<Map<String, String>>() {
                                                }.getType());
                                        if (gsonOject.containsKey("enable")) {// 开关
                                            if (Integer.parseInt(gsonOject.get("enable")) == 1) {
                                                PreferenceHelper.putBoolean("pbf_enable", true);// 推荐语开关打开
                                                PreferenceHelper.putString("pbf_message",
                                                        gsonOject.get("message"));// 存储推荐语内容
                                            } else {
                                                PreferenceHelper.putBoolean("pbf_enable", false);// 推荐语开关关闭
                                            }
                                        }
                                    }
                                } else {// 如果没有推荐语标签字段，也是开启推荐语
                                    PreferenceHelper.putBoolean("pbf_enable", true);
                                    PreferenceHelper.putString("pbf_message", "");
                                }
                                // "til" must hold a JSON array string. If it is absent, optString
                                // gives "" and new JSONArray throws, so the us_filter write and
                                // all cache writes below are skipped.
                                String templeteData = new JSONArray(obj.optString("til")).getString(0);//模板列表
                                String strScanned = obj.optString("edf");//模板集合json
                                // "edf" is stored raw, before any backslash removal.
                                PreferenceHelper.putString("us_filter", strScanned);
                                String strPush = obj.optString("etl");//模板列表详细
                                String strActive = obj.optString("etd");//主要动态模板列表,用户点击主页模块的处理动作

                                if (obj.has("gsme")) {// 是否显示微信右上角分享按钮
                                    // Written only when the key is present; an absent key keeps
                                    // the previously stored value.
                                    PreferenceHelper.putInt("gsme", obj.optInt("gsme", 0));// 不显示：0 显示：1
                                }
                                if (obj.has("ssmp")) {// 是否显示 保存微信分享小程序结果至本地相册 按钮
                                    PreferenceHelper.putInt("ssmp", obj
                                            .optInt("ssmp", 0));// 不显示：0 显示：1
                                }
                                LogUtil2.logLong(TAG, "推送模版0:" + strScanned);
                                LogUtil2.logLong(TAG, "推送模版1:" + strPush);
                                LogUtil2.logLong(TAG, "推送模版2:" + strActive);
                                // Only "etl" and "etd" are cleaned; "til" and "edf" are cached as
                                // received.
                                strPush = removeBackslashes(strPush);
                                strActive = removeBackslashes(strActive);
                                Logs.DebugLog.log(templeteData + "模版数据：----**---" + strScanned +"\n"+strPush+"\n"+strActive + "--edf--" + strScanned);

                                // Cache keys carry an RPC_ prefix, which keeps them apart from the
                                // id keys saveKey writes under "cfg" and similar names.
                                if (cacheMan != null) {
                                    cacheMan.writeCacheAsync("RPC_til", templeteData);
                                    cacheMan.writeCacheAsync("RPC_edf", strScanned);
                                    cacheMan.writeCacheAsync("RPC_etl", strPush);
                                    cacheMan.writeCacheAsync("RPC_etd", strActive);
                                }

                                SceneListTemplate tem = new Gson().fromJson(strPush, SceneListTemplate.class);
                                // The global template is replaced only when the parsed band list
                                // is non-empty, so an empty template push keeps the previous one.
                                if (tem.getGarage() != null && tem.getGarage().getBand() != null
                                        && tem.getGarage().getBand().size() > 0) {//隔离开来数据，如果解析模版列表数据不为空，则为全局变量赋值
                                    MyApp.template = tem;
                                }
                                if (cacheMan != null) {
                                // Reads back the cached "til" value only to log it.
                                cacheMan.readCacheAsync("RPC_til", new CacheManager.ReadCallback() {

                                    @Override
                                    public void getReadStrData(String data) {
                                        Logs.DebugLog.log("---**-" + data + "----**---");
                                    }
                                });
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else if (key.startsWith("cfg.android@")) {//RPC请求配置
                            try {
                                final JSONObject obj = new JSONObject(pair.getValue());
                                if (obj.has("gsme")) {// 是否显示微信右上角分享按钮
                                    PreferenceHelper.putInt("gsme", obj.optInt("gsme", 0));// 不显示：0 显示：1
                                }

                                if (obj.has("ssmp")) {// 是否显示 保存微信分享小程序结果至本地相册 按钮
                                    PreferenceHelper.putInt("ssmp", obj
                                            .optInt("ssmp", 0));// 不显示：0 显示：1
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (key.startsWith("sysinfo.android@")) {//获取更新数据
                            // Stores the id first, then caches the raw value only when it is
                            // non-empty.
                            saveKey("sysinfo.android", key);
                            if (cacheMan != null && StringUtil.isNotEmpty(pair.getValue())) {
                                cacheMan.writeCacheAsync("SYSINFO_ANDROID", pair.getValue());
                            }
                            Logs.DebugLog.log("---sysinfo.android@**-getValue" + pair.getValue() + "----**---");
                        }else if (key.startsWith("cmd.android@")) {//清除缓存
                            saveKey("cmd.android", key);
                            Logs.DebugLog.log("---TempCache.cmd---------" + pair.getKey() + "-------"
                                    + pair.getValue() + "----**---");
                            if (cacheMan != null) {
                                // The cached copy has backslashes removed, but the parse below
                                // uses the raw value.
                                cacheMan.writeCacheAsync("CMD_CLEAR_INFO", removeBackslashes(pair.getValue()));
                            }
                            if (StringUtil.isNotEmpty(pair.getValue())) {
                                CmdClearInfo cmdClearInfo = UtilGsonTransform.fromJson(pair.getValue(),
                                        new TypeToken<CmdClearInfo>() {
                                        }.getType());
                                if (cmdClearInfo != null) {
                                    // Only the string "1" triggers cover-page cache clearing; any
                                    // other value or a missing field does nothing.
                                    if ("1".equals(cmdClearInfo.getClean_coverpage())) {
                                        CacheCleaner.clearCacheAsync();// 清除默认封面缓存
                                        Logs.DebugLog.log(" ClearCash.clearDefaultCoverPage();");
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Responses change no state; matched keys are at most logged.
            public void onResponse(RPC source, long requestId, int command, KeyValuePair[] pairs, int option) {
                if (pairs != null && pairs.length != 0) {
                    int count = pairs.length;

                    for (int index = 0; index < count; ++index) {
                        KeyValuePair pair = pairs[index];
                        String key = pair.getKey();
                        if (key.startsWith("cfg@")) {
                            LogUtil2.verbose("rpc", "");
                        } else if (key.startsWith("sysinfo.android@")) {
                            ;
                        } else if (key.startsWith("cmd@")) {
                            ;
                        }
                    }
                }
            }

            public void onPayload(RPC source, long requestId, InputStream stream, boolean finished) {
            }

            public void onConnected(RPC source) {
                // Only this callback sets the flag to true.
                rpcRunning = true;
                LogUtil2.debug("rpc", "RPC 连接成功 " + ApiUrls.socketHostAlt);
            }

            // The three cache reads are nested so the request is sent only after all three have
            // returned.
            public void onEstablished(final RPC channel) {
                final CacheManager cacheMan = rpcDataManCon;
                if (cacheMan == null) {
                    return;
                }
                cacheMan.readCacheAsync("cfg", new CacheManager.ReadCallback() {
                    public void getReadStrData(String cachedCfg) {
                        cfg = cachedCfg;
                        // An empty stored key falls back to the bare prefix. After saveKey has
                        // stored "cfg@26", the next connection sends "cfg@26" instead of "cfg".
                        if (StringUtil.isEmpty(cfg)) {
                            cfg = "cfg";
                        }

                        cacheMan.readCacheAsync("cmd.android", new CacheManager.ReadCallback() {
                            public void getReadStrData(String cachedCmd) {
                                cmd = cachedCmd;
                                if (StringUtil.isEmpty(cmd)) {
                                    cmd = "cmd.android";
                                }

                                cacheMan.readCacheAsync("sysinfo.android", new CacheManager.ReadCallback() {
                                    public void getReadStrData(String cachedSysinfo) {
                                        sysinfo = cachedSysinfo;
                                        if (StringUtil.isEmpty(sysinfo)) {
                                            sysinfo = "sysinfo.android";
                                        }

                                        Logs.DebugLog.log("cfg, \"s\", cmd,\n\"s\", sysinfo====\n=" + cfg + "------" + cmd + "--------" + sysinfo);
                                        // All three stored keys go out in a single request with
                                        // command 2.
                                        channel.request(2,
                                                KeyValuePair.create("s", cfg, "s", cmd, "s", sysinfo));
                                    }
                                });
                            }
                        });
                    }
                });
            }

            public void onDisconnected(RPC source) {
                rpcRunning = false;
                // Stops the current worker and releases the cache before reStartRpcThread builds a
                // new one.
                rpcMustShutDone();
                reStartRpcThread();
            }

            public void onError(RPC source, Throwable error) {
                // Errors are only logged; reconnection depends on onDisconnected.
                LogUtil2.debug("rpc", "rpc error url =" + ApiUrls.socketHostAlt + " - onError =");
            }
        };
        configThread = new TheadToStop();
        LogUtil2.debug("rpc", "rpc config server >>>>> new configThread " + configThread.getId());
        // The first worker runs at maximum priority, while restarted workers use priority 9.
        configThread.setPriority(Thread.MAX_PRIORITY);
        configThread.start();
    }

    /**
     * Filled only inside the onEstablished callback chain and used there to build the request.
     */
    String sysinfo;
    String cfg;
    String cmd;

    private void saveKey(String key, String cfgStr) {
        // Example: "cfg@1a" yields "1a", parsed as 26 and cached under "cfg" as "cfg@26". Every
        // caller passes a key already matched with '@' in its prefix.
        String cfgIdHex = cfgStr.substring(cfgStr.indexOf("@") + 1, cfgStr.length());
        long uid = -1;
        // The id is read as an unsigned 64-bit value, so ids with the highest bit set are kept
        // as their two's complement. Sixteen f's is stored as -1.
        if (!cfgIdHex.equals("ffffffffffffffff")) {
            uid = new BigInteger(cfgIdHex, 16).longValue();
        }
        CacheManager cacheMan = rpcDataManCon;
        if (cacheMan != null) {
            cacheMan.writeCacheAsync(key, key + "@" + String.valueOf(uid));
        }
    }

    /**
     * Strips every backslash, so {\"a\":1} becomes {"a":1} before JSON parsing.
     */
    private String removeBackslashes(String parsesStr) {
        if (parsesStr.contains("\\")) {
            return parsesStr.replace("\\", "");
        }
        return parsesStr;
    }

    /**
     * Only logs; the connection is started in onCreate, not here.
     */
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtil2.info("rpc", " start rpc config server start");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky, so the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    public void reStartRpcThread() {
        if (!isConfigDestroy) {
            // "spread_service" holds a JSON list of hosts. If it is empty, unparsable or has no
            // entries, the previous socketHostAlt is kept.
            String socketHost = SystemConfigPrefs.getInstance(MyApp.context).getString("spread_service");
            if(StringUtil.isNotEmpty(socketHost)) {
                try {
                    List<String> spread_service = new Gson().fromJson(socketHost, new TypeToken<List<String>>() {
                    }.getType());
                    if (spread_service != null && spread_service.size() > 0) {
                        ApiUrls.socketHostAlt = spread_service.get(RandomUtil.nextRandomInt(spread_service.size()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogUtil2.info("rpc", "rpc config 重连地址-------------------- " + ApiUrls.socketHost);
            // Without a host no worker is started and the cache stays null, so listener callbacks
            // skip all cache work.
            if (StringUtil.isNotEmpty(ApiUrls.socketHostAlt)) {
                // Reacquired because rpcMustShutDone released and nulled it just before.
                rpcDataManCon = CacheManager.getInstance(MyApp.context);
                configThread = new TheadToStop();
                configThread.setPriority(9);
                configThread.start();
            }
        }
    }

    public void onDestroy() {
        // Set first so a disconnect callback arriving during shutdown sees it and does not
        // reconnect.
        isConfigDestroy = true;
        rpcRunning = false;
        rpcMustShutDone();
        LogUtil2.debug("rpc", "rpc server stop onDestroy >>>>>");
        super.onDestroy();
    }

    /**
     * Stops and forgets the current worker, then releases and nulls the cache manager shared with
     * the listener.
     */
    public void rpcMustShutDone() {
        if (configThread != null) {
            configThread.shutDone();
            configThread = null;
        }

        if (rpcDataManCon != null) {
            rpcDataManCon.release();
        }
        rpcDataManCon = null;
        LogUtil2.debug("rpc", "rpc config server  stop >>>>>");
    }

    /**
     * Uses the enclosing service's rpc and rpcEventListener fields rather than its own copies.
     */
    class TheadToStop extends Thread {
        private volatile boolean isStop = false;

        public TheadToStop() {
        }

        public void shutDone() {
            // The flag is set before breakLoop so that when rpc.loop returns, the while condition
            // ends the worker.
            this.isStop = true;
            if (rpc != null) {
                rpc.breakLoop();
            }
        }

        public void run() {
            try {
                LogUtil2.info("rpc", "rpc config runing >>>>>>>链接之前>   " + "rpc_url==" + ApiUrls.socketHostAlt);
                // If connecting throws, the outer catch shuts everything down and this worker
                // exits without scheduling a reconnect.
                rpc = RPC.builder().connect(ApiUrls.socketHostAlt).listener(rpcEventListener).build();

                while (!this.isStop) {
                    LogUtil2.info("rpc", "rpc config runing >>>>>>>>   " + "rpc_url==" + ApiUrls.socketHostAlt);
                    try {
                        // A RuntimeException from the loop is logged, and the worker calls loop
                        // again after the pause.
                        rpc.loop();
                    } catch (RuntimeException runtimeException) {
                        runtimeException.printStackTrace();
                    }
                    try {
                        // A 100 ms pause between loop calls; an interrupt is only logged and does
                        // not stop the worker.
                        Thread.sleep(100L);
                    } catch (InterruptedException interruptedException) {
                        System.out.println(Thread.currentThread().getName() + " is interrupt");
                    }
                }
            } catch (Exception exception) {
                rpcMustShutDone();
                exception.printStackTrace();
            }
            System.out.println(Thread.currentThread().getName() + " Rpc config is exiting");
        }
    }
}
