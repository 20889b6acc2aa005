/*
 * Runs a ReqRspCM job on the app's shared executor in a fixed order: build the request, parse the
 * reply, then report success. Any exception from those steps is sent to onFailure.
 */
package com.belrevex.us.mcontroller.http;

import android.os.Handler;

import com.belrevex.us.app.MyApp;

public class HttpReqRspCM {

	private static HttpReqRspCM instance;

	public static HttpReqRspCM getInstance() {
		if (instance == null) {
			instance = new HttpReqRspCM();
		}
		return instance;
	}

	public HttpReqRspCM() {
		handler = this.handler;
	}

	private Handler handler;

	public HttpReqRspCM(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Returns as soon as the task is submitted, and all four ReqRspCM methods run on the executor
	 * thread. An exception thrown by onSuccess itself also leads to onFailure.
	 */
	public void execute(final ReqRspCM reqRspCM) throws Exception {
		MyApp.getExecutorService().submit(new Runnable() {

			@Override
			public void run() {
				try {
					String response = reqRspCM.buildRequest();
					Object result = reqRspCM.parseResponse(response);
					reqRspCM.onSuccess(result);
				} catch (Exception e) {
					e.printStackTrace();
					reqRspCM.onFailure(e);
				}
			}
		});
	};

	public interface ReqRspCM {
		public abstract String buildRequest() throws Exception;

		public abstract Object parseResponse(String response);

		public abstract void onSuccess(Object object);

		public abstract void onFailure(Exception e);
	}
}
