/*
 * Runs a background Android service that keeps one long-lived RPC connection open and turns server
 * pushes into app updates. onCreate starts a ThreadToStop, whose run builds an RPC client against
 * ApiUrls.socketHost and loops on it, while the listener subscribes on establishment, parses "u@"
 * and "g@" headers, stores event ids through RpcEventSpManager and hands events to the main
 * activity, the database and a broadcast. Disconnects, 401 responses and runtime errors stop the
 * current thread through rpcMustShutDone, and then, unless the service is being destroyed,
 * reStartRpcThread picks a host and starts a new thread. The rpcThread field, isDestroy,
 * session_count and the static rpcRunning flag are shared between service callbacks, listener
 * callbacks and these threads.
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
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.group.GroupItemMsg;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.model.rpc.PushJsonInfo;
import com.belrevex.us.model.rpc.Tubean;
import com.belrevex.us.model.rpc.UBean;
import com.belrevex.us.model.rpc.UEventBean;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.util.NetworkUtil;
import com.belrevex.util.RandomUtil;
import com.moca.rpc.nano.KeyValuePair;
import com.moca.rpc.nano.RPC;
import com.moca.rpc.nano.RPCEventListener;
import com.squareup.okhttp.Request;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RPCServer extends Service {
	/**
	 * Both flags go into the subscription request as two separate "f" pairs, "2" and "4", not as
	 * their sum.
	 */
	private static int USER_EVENT = 2;//用户事件推送
	private static int GROUP_EVENT = 4;//故事板消息
	/**
	 * Set only in onDestroy; every reconnect path checks it so a destroyed service starts no new
	 * thread, and it also ends the loop in run.
	 */
	private volatile boolean isDestroy = false;
	/**
	 * Static so callers can ask through isRpcRunning without a service instance; set true when a
	 * thread starts running and cleared on a failed start, on a normal exit of the current thread,
	 * and in onDestroy.
	 */
	private static volatile boolean rpcRunning = false;

	public static boolean isRpcRunning(){
        return rpcRunning;
    }
	
	public RPCServer(){
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil2.error("rpc", "rpc server running>>>>>>>>>>");
		isDestroy = false;
		// The database helper is created before the thread starts because onRequest saves user
		// events through it.
		xUtilDbHelper = XUtilDbHelper.getInstance(MyApp.context);
		rpcThread = new ThreadToStop();
		LogUtil2.error("rpc", "rpc server >>>>> new rpcThread " + rpcThread.getId());
		rpcThread.start();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil2.info("rpc", " start rpc server start");
	}
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY tells the system not to recreate the service after it kills the
        // process.
        return START_NOT_STICKY;
    }

	/**
	 * 服务器重连处理
	 */
	public void reStartRpcThread(){
		// The "tube_service" preference holds a JSON array of host strings; one entry is picked by
		// the random index, and if the string is empty, unparseable or an empty list, the previous
		// ApiUrls.socketHost is kept.
		String tuServer = SystemConfigPrefs.getInstance(MyApp.context).getString("tube_service");
		if(StringUtil.isNotEmpty(tuServer)){
			try{
				List<String> tuList = gson.fromJson(tuServer,  new TypeToken< List<String> >(){}.getType());
				if(tuList != null && tuList.size() > 0){
					int index = RandomUtil.nextRandomInt(tuList.size());
					ApiUrls.socketHost = tuList.get(index);
				}
			}catch(Exception e){
				LogUtil2.error("rpc", "rpc reStartRpcThread-------------------- " + e);
				e.printStackTrace();
			}
		}

		LogUtil2.info("rpc", "rpc 重连地址-------------------- " + ApiUrls.socketHost+ "--------tuServer-----------"+tuServer);

		// The old thread is not stopped here; every caller in this class calls rpcMustShutDone
		// first.
		if(StringUtil.isNotEmpty(ApiUrls.socketHost)) {
			rpcThread = new ThreadToStop();
			rpcThread.start();
		}
	}

	/**
	 * 强制关闭RPC服务
	 */
	public void rpcMustShutDone(){
		// Clearing the field after stopping makes onEstablished and getSession_Key skip sending on
		// a connection that is being torn down.
		if(rpcThread !=null){
			rpcThread.shutDone();
			rpcThread = null;
		}
	}
	
	/**
	 * One connection attempt: owns its RPC client and stops when shutDone is called from another
	 * thread, which is why isStop is volatile.
	 */
	class ThreadToStop extends Thread {
		private RPC rpc = null;
		private volatile boolean isStop = false;
		
		public void shutDone(){
			isStop = true;
			if(rpc != null){
				// rpc is null while build is still running; then only the flag stops the thread,
				// at the next check of the while loop.
				rpc.breakLoop();
			}
			LogUtil2.verbose("rpc", "---------------------shutDone-----");
		}

		@Override
		public void run() {
			LogUtil2.info("rpc", Thread.currentThread().getName() + " is going to run");
			rpcRunning = true;
			try {
					LogUtil2.info("rpc", "rpc runing >>>>>>>链接之前>   rpc_url=="+ApiUrls.socketHost);
					// The host is read once here, so a later change to ApiUrls.socketHost only
					// takes effect on the next thread.
					rpc = RPC.builder().connect(ApiUrls.socketHost).listener(new RPCEventListener() {
						@Override
						public void onRequest(RPC rpc, long requestId, int statusCode, KeyValuePair[] headers, int payloadSize) {
							LogUtil2.info("rpc","Request headers : " + Arrays.toString(headers));
							// A 401 on a pushed request drops the cached token and stops this
							// thread without starting a new one, unlike the 401 path in
							// onResponse.
							if(statusCode == 401){
								MyApp.Instance().tokenResult = null;
								rpcMustShutDone();
							}else{
								List<Tubean> u_msgs = null;
								List<UEventBean> ub = null;//用户消息

								if(headers !=null && headers.length !=0){
									Tubean tb = null;
									for (KeyValuePair kv : headers) {
										String key = kv.getKey();
										// Type 0 events of every u@ header are collected and reach
										// the database below.
										if (key.startsWith("u@")){
											if(ub == null){
												ub = new ArrayList<>();
											}
											LogUtil2.verbose("rpc","rpc-------------------u@=" + kv.getValue());
											UBean bucb = gson.fromJson(kv.getValue(), UBean.class);
											// With no logged-in user the return leaves the whole
											// callback, so remaining headers, updatePushJson and
											// the database save are all skipped.
											if(MyApp.getResultUser() == null){
												return;
											}else if(bucb != null){
												for (UEventBean uEvent : bucb.getE()) {
													// Type 2 events sent by the current user (sender f
													// equal to the uid) with a non-empty avatar replace
													// the cached avatar, but only when the cached user
													// already has one.
													if(uEvent.getT() == 2){
														if(uEvent.getP() != null && String.valueOf(bucb.getF()).equals(MyApp.getResultUser().getUid())){
															Map p = uEvent.getP();
															if(p.containsKey("avatar")){
																LogUtil2.verbose("rpc","rpc-------------------u@="+p.containsKey("avatar"));
																if(StringUtil.isNotEmpty((String) p.get("avatar"))){
																	UserLoginResult userLoginResult = MyApp.getResultUser();
																	if(StringUtil.isNotEmpty(userLoginResult.getAvatar())){
																		userLoginResult.setAvatar((String) p.get("avatar"));
																		MyApp.setResultUser(userLoginResult);
																	}
																}
															}
														}
													}else if(uEvent.getT() == 0){
														// The payload map is serialised into pJson before
														// queuing, so the database row carries the payload
														// as a JSON string.
														uEvent.setpJson(gson.toJson(uEvent.getP()));
														ub.add(uEvent);
													}
												}

												// Ids of all events in the header are stored,
												// whatever their type, and later sent back on
												// subscription.
												RpcEventSpManager.getInstance(MyApp.context).saveAllUserEventIds(bucb.getE());
												LogUtil2.verbose("rpc","rpc-------------------u@=" + RpcEventSpManager.getInstance(MyApp.context).getUserEventIds2JsonString());
											}
										}else if (key.startsWith("g@")) {
											LogUtil2.logLong("rpc","推送来的数据g@：" + kv.getValue());
											try{
												// The g@ value is parsed twice: with org.json to
												// dispatch to the main activity, then with Gson into
												// Tubean for id bookkeeping; a failure in the first
												// parse does not stop the second.
												JSONObject jsonObject = new JSONObject(kv.getValue());
												String f = jsonObject.optString("f");
												JSONArray jsonArray = jsonObject.optJSONArray("e");
												for (int i = 0; i <jsonArray.length() ; i++) {
													JSONObject j = new JSONObject(jsonArray.get(i).toString());
													// The cast needs "t" to be a JSON integer, and a
													// missing "e" array gives a null jsonArray; either
													// throws and is caught below, abandoning the
													// remaining events of this header.
													if ((Integer) j.get("t") == 0 ){
														if (MyApp.Instance().acMain!=null){
															JSONObject jsonObject1 = new JSONObject(j.optString("p"));
															// Ids are plain concatenations: f "7", moment_id
															// "12" and event_id "3" give groupID "712" and
															// momentID "7123".
															String groupID = f + jsonObject1.optString("moment_id");
															String momentID = groupID + jsonObject1.optString("event_id");
															String typeFlag = jsonObject1.optString("upload_type");
															JSONArray array = jsonObject1.optJSONArray("picture");
															if (array==null){
																MyApp.Instance().acMain.handleRpcMessage(f,momentID,typeFlag,null);
															}else {
																MyApp.Instance().acMain.handleRpcMessage(f,momentID,typeFlag,array);
															}
														}
													}else if (	(Integer) j.get("t") == 1 || (Integer) j.get("t") == 2){
														//故事板（事件）更新
														if (MyApp.Instance().acMain!=null){
															// Missing fields in the payload become empty strings
															// or zero through the opt getters.
															JSONObject jsonObject1 = new JSONObject(j.optString("p"));
															GroupItemMsg groupItemMsg = new GroupItemMsg();
															groupItemMsg.setGroupid(jsonObject1.optString("groupid"));
															groupItemMsg.setMsgtime(jsonObject1.optLong("msgtime"));
															groupItemMsg.setMsgtype(jsonObject1.optInt("msgtype"));
															groupItemMsg.setEid(jsonObject1.optString("eid"));
															groupItemMsg.setMembernum(jsonObject1.optString("membernum"));
															groupItemMsg.setStroynum(jsonObject1.optString("stroynum"));
															groupItemMsg.setMonentnum(jsonObject1.optString("monentnum"));
															MyApp.Instance().acMain.handleGroupMessage(f,groupItemMsg);
														}
													}
												}//for结束
											}catch(Exception e ){
												e.printStackTrace();
											}

											tb = gson.fromJson(kv.getValue(), Tubean.class);
											if(tb != null && tb.getE() != null && tb.getE().size() > 0){
												RpcEventSpManager.getInstance(MyApp.context).saveAllGroupEventIds(tb.getE());
												LogUtil2.logLong("RPCServer","RPCServer___："+tb.getE().size()+"");
												if(u_msgs == null){
													u_msgs = new ArrayList<>();
												}
												u_msgs.add(tb);
											}
										}
									}//for循环
									// Runs once after all headers, uploading the current stored id
									// lists whether or not any header matched.
									updatePushJson();
									if(ub != null && ub.size() > 0){
										LogUtil2.logLong("tag","sendBroadcast");
										// Queued type 0 events are saved first, then the UPLOAD
										// broadcast tells receivers new rows exist.
										xUtilDbHelper.saveAll(ub);
										Intent dlIntent = new Intent();
										dlIntent.setAction("com.belrevex.us.upload.UPLOAD");
										MyApp.context.sendBroadcast(dlIntent);
										LogUtil2.logLong("tag","sendBroadcast2");
										ub.clear();
									}
								}
							}
						}

						@Override
						public void onResponse(RPC rpc, long serverRequestId, int statusCode, KeyValuePair[] headers,
								int payloadSize) {
							LogUtil2.info("rpc","Response " + serverRequestId + " with code " + statusCode + " from server @ with " +payloadSize + " bytes bytes");
							LogUtil2.info("rpc","response headers : >>>>>>>>>>>>>" + Arrays.toString(headers));
							// After a 401 response the token is dropped before restarting, so the
							// next onEstablished finds it null and fetches a new one through
							// getSession_Key.
							if(statusCode == 401){
								MyApp.Instance().tokenResult = null;
								rpcMustShutDone();
								if(!isDestroy){
									reStartRpcThread();
								}
							}
						}

						@Override
						public void onPayload(RPC rpc, long requestId, InputStream in, boolean incomplete) {

						}

						@Override
						public void onConnected(RPC rpc) {
							LogUtil2.error("rpc","RPC 连接成功 "+ApiUrls.socketHost+"--threadID---"+rpcThread.toString());
						}

						@Override
						public void onEstablished(RPC rpc){
							// Without a token the subscription request is sent later from
							// getSession_Key's success callback. The request carries ui as the uid
							// in hex (uid "255" gives "ff"), k as the session, the two f values,
							// then one "u" pair per stored user event id and one "g" pair per
							// group event id.
							if(MyApp.Instance().tokenResult == null){
								getSession_Key();
							}else{
								String g = RpcEventSpManager.getInstance(MyApp.context).getGroupEventIds2JsonString();
								String u = RpcEventSpManager.getInstance(MyApp.context).getUserEventIds2JsonString();
								// Integer.parseInt throws NumberFormatException for a uid that is
								// not a decimal int.
								LogUtil2.error("rpc", "rpc established  params = ui="+ Integer.toHexString(Integer.parseInt(MyApp.getResultUser().getUid())) + "-k--"+"***" + "----f-"+(USER_EVENT+GROUP_EVENT)+"--u--"+u+"--g--"+g);
								List<KeyValuePair> kvl = new ArrayList<>();
								kvl.add(new KeyValuePair("ui", Integer.toHexString(Integer.parseInt(MyApp.getResultUser().getUid()))));
								kvl.add(new KeyValuePair("k", MyApp.Instance().tokenResult.getResult().getTube_session()));
								kvl.add(new KeyValuePair("f",USER_EVENT + ""));
								kvl.add(new KeyValuePair("f",GROUP_EVENT+ ""));
								List<String> u_kvl = RpcEventSpManager.getInstance(MyApp.context).getUserEventIds();
								List<String> g_kvl = RpcEventSpManager.getInstance(MyApp.context).getGroupEventIds();
								for (String s : u_kvl) {
									kvl.add( new KeyValuePair("u",s));
								}
								for (String s : g_kvl) {
									kvl.add( new KeyValuePair("g",s));
								}
								KeyValuePair[] array = new KeyValuePair[kvl.size()];
								for (int i = 0; i < kvl.size(); ++i) {
									array[i] = kvl.get(i);
								}
								// rpcThread may be cleared by rpcMustShutDone between
								// establishment and this point, hence the check.
								if(rpcThread != null && rpcThread.rpc != null){
									rpcThread.rpc.request(1, array);
								}
							}
						}

						@Override
						public void onDisconnected(RPC rpc) {
							LogUtil2.error("rpc","rpc onDisconnected --threadID---");
							rpcMustShutDone();
							if(!isDestroy){
								reStartRpcThread();
							}
						}

						@Override
						public void onError(RPC rpc, Throwable e) {
							LogUtil2.verbose("rpc","rpc error url ="+ApiUrls.socketHost+" - onError rpcThread_id =" + getStackTraceText(e));
						}
					}).build();
					
					// Each time rpc.loop() returns, the thread waits 500 ms and re-checks both
					// flags before looping again.
					while(!isStop &&!isDestroy) {
						try {
							LogUtil2.error("rpc","rpc error url ="+ApiUrls.socketHost+" - onError rpcThread_id =");
							rpc.loop();
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								LogUtil2.info("rpc",Thread.currentThread().getName() + " rpc is interrupt");
							}
						}catch(RuntimeException e){
							LogUtil2.verbose("rpc","--------run RuntimeException-----Exception-------" + e);
							e.printStackTrace();
							rpcMustShutDone();
							if(!isDestroy){
								reStartRpcThread();
							}
						}
					}
					// rpcRunning is cleared only when no newer thread has replaced this one, so a
					// restart is not reported as stopped.
					if(rpcThread == null || rpcThread == this){
						rpcRunning = false;
					}
			}catch(Exception e){
				LogUtil2.verbose("rpc","--------run l------Exception-------" + e);
				rpcRunning = false;
				rpcMustShutDone();
				e.printStackTrace();
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					LogUtil2.info("rpc",Thread.currentThread().getName() + " rpc is interrupt");
				}
				if(!isDestroy){
					reStartRpcThread();
				}
			}
			LogUtil2.info("rpc",Thread.currentThread().getName() + "rpc is exiting");
		}
	}
	
	/**
	 * Volatile because the service, listener callbacks and worker threads all read and replace it.
	 */
	private volatile ThreadToStop rpcThread;
	private Gson gson = new Gson();
	private XUtilDbHelper xUtilDbHelper = null;

	/**
	 * 获取session key
	 */
	public void getSession_Key(){
		if(MyApp.getResultUser() !=null){
			Map<String,String> params = new HashMap<>();
			params.put("login_uid", MyApp.getResultUser().getUid());
			params.put("platform", "1");
			params.put("type", "1");
			params.put("device_id", ApiUrls.getImei());
			params.put("session_key", MyApp.getResultUser().getSession_key());
			OkHttpClientManager.postAsyn(getBaseContext(), ApiUrls.getTemporaryTokenUrl(),params, new OkHttpClientManager.ResultCallback<BaseResult<TokenResult>>() {

				@Override
				public void onError(Request request, Exception e) {
					LogUtil2.verbose("rpc","--------getSession_Key---------Exception-------" + e);
					e.printStackTrace();
					// Retries while the network is up and session_count is under 5; otherwise the
					// thread is stopped.
					if(NetworkUtil.isNetworkConnected(MyApp.context) && session_count < 5) {
						getSession_Key();
						session_count++;
					}else{
						rpcMustShutDone();
					}
				}
				
				@Override
				public void onResponse(BaseResult<TokenResult> response) {
					// On code 200 the retry counter resets, the token is cached and the same
					// subscription request as in onEstablished is sent.
					if(response.getC() == 200){
						session_count = 0;
						MyApp.Instance().tokenResult = response;
						String g = RpcEventSpManager.getInstance(MyApp.context).getGroupEventIds2JsonString();
						String u = RpcEventSpManager.getInstance(MyApp.context).getUserEventIds2JsonString();
						LogUtil2.error("rpc", "rpc established  params = ui="+ Integer.toHexString(Integer.parseInt(MyApp.getResultUser().getUid())) + "-k--"+"***" + "----f-"+(USER_EVENT+GROUP_EVENT)+"--u--"+u+"--g--"+g);
						List<KeyValuePair> kvl = new ArrayList<>();
						kvl.add(new KeyValuePair("ui", Integer.toHexString(Integer.parseInt(MyApp.getResultUser().getUid()))));
						kvl.add(new KeyValuePair("k", MyApp.Instance().tokenResult.getResult().getTube_session()));
						kvl.add(new KeyValuePair("f",USER_EVENT + ""));
						kvl.add(new KeyValuePair("f",GROUP_EVENT+ ""));
						List<String> u_kvl = RpcEventSpManager.getInstance(MyApp.context).getUserEventIds();
						List<String> g_kvl = RpcEventSpManager.getInstance(MyApp.context).getGroupEventIds();
						for (String s : u_kvl) {
							kvl.add( new KeyValuePair("u",s));
						}
						for (String s : g_kvl) {
							kvl.add( new KeyValuePair("g",s));
						}
						KeyValuePair[] array = new KeyValuePair[kvl.size()];
						for (int i = 0; i < kvl.size(); ++i) {
							array[i] = kvl.get(i);
						}
						if(rpcThread != null && rpcThread.rpc != null){
							rpcThread.rpc.request(1, array);
						}
					}else if(session_count < 5){
						getSession_Key();
						session_count++;
					}else{
						rpcMustShutDone();
					}
				}
			});
		}
	}

	/**
	 * Counts token retries across both failure paths; reset on success and in onDestroy.
	 */
	private int session_count = 0;
	/**
	 * 上传用户上次的群组与用户的消息id
	 */
	public void updatePushJson(){
		List<String> g = RpcEventSpManager.getInstance(MyApp.context).getGroupEventIds();
		List<String> u = RpcEventSpManager.getInstance(MyApp.context).getUserEventIds();
		if((g != null && g.size() >0) || (u != null && u.size() > 0)){
			Map<String,List<String>> map = new HashMap<>();
			map.put("u", u);
			map.put("g", g);

			Map<String, String> params = new HashMap<>();
			params.put("content", gson.toJson(map));

			OkHttpClientManager.postAsyn(getBaseContext(), ApiUrls.getUploadPushJsonUrl(),params, new OkHttpClientManager.ResultCallback<BaseResult<TokenResult>>() {

				@Override
				public void onError(Request request, Exception e) {
					LogUtil2.verbose("rpc","-------- updatePushJson-----Exception-------" + e);
					e.printStackTrace();
				}

				@Override
				public void onResponse(BaseResult<TokenResult> response) {

				}
			});
		}
	}

	/**
	 * 获取用户上次的群组与用户的消息id
	 */
	public void getPushJson(){
		Map<String, String> params = new HashMap<>();
		params.put("login_uid", MyApp.getResultUser().getUid());

		OkHttpClientManager.postAsyn(RPCServer.this, ApiUrls.getPushJsonUrl(),params, new OkHttpClientManager.ResultCallback<BaseResult<Map<String, String>>>() {

			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(BaseResult<Map<String, String>> response) {
				if(response.getC() == 200) {
					LogUtil2.verbose("pushdebug","-0-----------------"+String.valueOf(response.getResult()) );
					Map<String, String> map = response.getResult();
					if(map.containsKey("content")){
						if(StringUtil.isNotEmpty(map.get("content"))){
							Gson gson = new Gson();
							PushJsonInfo pushJsonInfo = gson.fromJson(map.get("content"), PushJsonInfo.class);
							RpcEventSpManager.getInstance(MyApp.context).saveStringsAllGroupEventIds(pushJsonInfo.getG());
							RpcEventSpManager.getInstance(MyApp.context).saveStringsAllUserEventIds(pushJsonInfo.getU());
						}
					}
				}

			}
		});

	}

	/**
	 * Returns an empty string if writing the trace fails.
	 */
	public static String getStackTraceText(Throwable e){
		String result = "";
		try{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.close();
			result = sw.toString();
		}catch(Exception e1){
		}
		return result;
	}

	@Override
	public void onDestroy() {
		// isDestroy is set before stopping so callbacks fired by breakLoop do not start a new
		// thread.
		isDestroy = true;
		rpcRunning = false;
		session_count = 0;
		rpcMustShutDone();
		LogUtil2.error("rpc","rpc server stop onDestroy >>>>>");
		super.onDestroy();
	}


}
