/*
 * Forwards messages from one shared Handler to the single callback bound last. The handler lives
 * in a lazily created singleton that reset() discards, so the next getInstance builds a fresh one.
 */
package com.belrevex.us.mcontroller.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class HandlerConMan {
	public static HandlerConMan instance;
	
	public  interface HandlerCallBack {
		public abstract void onMessage(Message msg);
	}
	
	public static HandlerConMan getInstance(Context context){
		if(instance==null){
			instance = new HandlerConMan();
		}
		return instance;
	}
	public static void reset(){
		instance = null;
	}

	public HandlerConMan() {
		
	}
	
	/**
	 * A null callback keeps the current one; a non-null one replaces it. Either way the shared
	 * handler is returned.
	 */
	public Handler bindCallBack(HandlerCallBack callback){
		if(callback != null){
			this.callBack = callback;
		}
		return handler;
	}
	
	public HandlerCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(HandlerCallBack callBack) {
		this.callBack = callBack;
	}

	public HandlerCallBack callBack;
	
	/**
	 * Built with the object, so it uses the constructing thread's Looper; messages arriving while
	 * no callback is bound are dropped.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(callBack!=null){
				callBack.onMessage(msg);
			}
		};
	};
}
