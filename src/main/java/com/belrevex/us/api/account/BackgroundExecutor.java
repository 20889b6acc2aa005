/*
 * Runs a Worker's three steps off the calling thread on a thread from MyApp's shared executor
 * service: fetchData produces a string, parseResponse turns it into an object, and onSuccess
 * receives that object. A failure in any step, including one thrown by onSuccess itself, is
 * printed and passed to onFailure.
 */
package com.belrevex.us.api.account;

import android.os.Handler;

import com.belrevex.us.app.MyApp;

/**
 * 在后台线程中执行任务
 */
public class BackgroundExecutor {
    private static BackgroundExecutor instance;

    private Handler handler;

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public BackgroundExecutor() {
        this.handler = handler;
    }

    public BackgroundExecutor(Handler handler) {
        this.handler = handler;
    }

    public void execute(final Worker worker) throws Exception {

        MyApp.getExecutorService().submit(new Runnable() {

            @Override
            public void run() {
                try {
                    // Every Worker callback runs on the pool thread, not the main thread, so UI
                    // work inside onSuccess or onFailure needs its own hop to the main thread.
                    String data = worker.fetchData();
                    final Object object = worker.parseResponse(data);
                    worker.onSuccess(object);
                } catch (Exception e) {
                    e.printStackTrace();
                    worker.onFailure(e);
                }
            }
        });
    }

    /**
     * 任务的逻辑实现接口
     *
     */
    public interface Worker {

        public String fetchData() throws Exception;

        public Object parseResponse(String response);

        public void onSuccess(Object object);

        public void onFailure(Exception e);
    }

}
