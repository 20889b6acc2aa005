package com.belrevex.us.mcontroller.http;

import com.squareup.okhttp.Request;

public interface HttpResponInter {
	/**
	 * 成功的接口
	 * 
	 * @param result
	 *            Object
	 */
	public void onSuccess(Object result);

	/**
	 * 应用服务器返回的错误
	 * 
	 * @param result
	 *            Object
	 */
	public void onFailure(Object result);

	/**
	 * Called with the request when the HTTP call itself errors. onFailure is for errors returned
	 * by the server.
	 */
	public  void onError(Request request, Exception e);
}
