/*
 * Stores and reads string values in a TempCacheImpl split by user id, falling back to ALL_USER_KEY
 * when no user id is known. Reads and writes can run on MyApp's executor, with async read results
 * posted back through handler; readCache is the synchronous form. clearInstance nulls the fields,
 * and queued tasks check tempCache and handler for null so they skip their work instead of
 * failing.
 */
package com.belrevex.us.mcontroller;

import android.content.Context;
import android.os.Handler;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.UtilGsonTransform;
import com.belrevex.us.util.apptest.log;
import com.belrevex.us.util.datapersistence.TempCacheImpl;
import com.belrevex.us.util.cache.PreferenceHelper;

/**
 *  提供对缓存文件的管理操作
 */
public class UsDataManCon
{
    public static final String ALL_USER_KEY = "ALL_USER";

    private static UsDataManCon instance;
    /**
     * Lock for clearUserCache only. Reads and writes lock on their key instead, so a clear does
     * not wait for them.
     */
    final String cacheLock = "clearAppCacheLock";

    private Context      context;
    private TempCacheImpl tempCache;
    private Handler      handler;

    /**
     * The first context wins; later calls ignore their argument and return the same instance.
     */
    public static UsDataManCon getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new UsDataManCon(context);
        }
        return instance;
    }

    public UsDataManCon(Context context)
    {
        super();
        handler = DateTimeUtils.mainHandler;
        this.context = context;
        tempCache = new TempCacheImpl(context);
    }

    public Context getContext()
    {
        return context;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void clearInstance()
    {
        context = null;
        tempCache = null;
        handler = null;
        instance = null;
    }

    /**
     * 异步读取缓存
     * @param key
     * @param readData
     */
    public void readCacheAsync(final String key, final ReadData readData)
    {
        MyApp.getExecutorService().submit(new Runnable()
        {
            @Override
            public void run()
            {
                // Locks on the key String object itself. Callers share the lock only when they
                // pass the same instance, which holds for equal string literals because Java
                // interns them.
                synchronized (key)
                {
                    if (tempCache != null)
                    {
                        // Example: if the result user has a non-empty uid, the value is read under
                        // that uid; if there is no such user, it is read under ALL_USER_KEY.
                        String userId = (MyApp.getResultUser() != null
                                && StringUtil.isNotEmpty(MyApp.getResultUser().getUid())) ?
                                MyApp.getResultUser().getUid() : ALL_USER_KEY;
                        final String value = tempCache.getValue(userId, key, "");
                        // If clearInstance ran in the meantime, handler is null and readData is
                        // never called.
                        if (handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    readData.getReadStrData(value);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * The user is taken from the "userId" preference, which MyApp.setResultUser writes with the
     * id of the user that the async methods take from MyApp.getResultUser().
     */
    public String readCache(String key)
    {
        String userId = PreferenceHelper.getString("userId", "");

        if (StringUtil.isEmpty(userId))
        {
            userId = ALL_USER_KEY;
        }
        synchronized (key)
        {
            if (tempCache != null)
            {
                // Returns null instead of a value when clearInstance has run.
                return tempCache.getValue(userId, key, "");
            }
        }
        return null;
    }

    /**
     * 异步写入缓存
     * @param key 缓存key
     * @param value 缓存值
     */
    public void writeCacheAsync(final String key, final String value)
    {
        MyApp.getExecutorService().submit(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (key) {
                    if (tempCache != null) {
                        String userId = (MyApp.getResultUser() != null &&
                                StringUtil.isNotEmpty(MyApp.getResultUser().getUid()))
                                ? MyApp.getResultUser().getUid() : ALL_USER_KEY;
                        // A value written while no user uid is known is stored under ALL_USER_KEY,
                        // not under the id of any user who logs in later.
                        tempCache.putValue(userId, key, "", value);
                        log.print("--------log write----"+value);
                    }
                }
            }
        });
    }

    public void clearUserCache(){
        MyApp.getExecutorService().submit(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (cacheLock)
                {
                    // Nothing is cleared while no result user is set. After the clear, the current
                    // user is written back under USER_DATA as a separate executor task, which is
                    // submitted only after clear returns.
                    if (tempCache != null && MyApp.getResultUser() != null)
                    {
                        tempCache.clear();
                        log.print("clearAppCacheNoUserResult---MyApp.getResultUser()-----" + MyApp.getResultUser());
                        writeCacheAsync("USER_DATA", UtilGsonTransform.toJson(MyApp.getResultUser()));
                    }
                }
            }
        });
    }

    public interface ReadData
    {
        void getReadStrData(String value);
    }
}
