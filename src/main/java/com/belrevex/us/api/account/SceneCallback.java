package com.belrevex.us.api.account;

import com.squareup.okhttp.Request;

/*
*请求过程中通知监听者的接口
*/
public interface SceneCallback {

    /**
     * 收到提示信息时调用
     */
    public void onMessage(Object message);

    /**
     * 请求出错时调用
     */
    public void onError(Request request, Exception e);

    /**
     * 请求成功时调用
     */
    public void onSuccess(Object object);

}
