/*
 * Keeps one push connection to ApiUrls.socketHost open on a single dedicated thread. run builds an
 * RPC client whose listener sends a subscription request once the link is established, first
 * fetching a token through getSession_Key when none is cached. Incoming request headers keyed "u@"
 * or "g@" are parsed into beans, their event ids are saved to RpcEventSpManager, group beans go to
 * the main activity, and updatePushJson uploads the stored ids. isPause with wait/notify parks and
 * wakes the loop, and the failure paths call onThreadResume so the loop connects again.
 */
package com.belrevex.us.rpc;

import com.google.gson.Gson;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.rpc.Tubean;
import com.belrevex.us.model.rpc.UBean;
import com.belrevex.us.util.Logger;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.util.NetworkUtil;
import com.moca.rpc.nano.KeyValuePair;
import com.moca.rpc.nano.RPC;
import com.moca.rpc.nano.RPCEventListener;
import com.squareup.okhttp.Request;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送rpc实现
 */
public class NetUtil extends Thread {
	/**
	 * Both values go out as separate "f" header values in the subscription request; the debug log
	 * prints their sum, 6.
	 */
	private static int USER_EVENT = 2;
	private static int GROUP_EVENT = 4;
	private RPC rpc = null;
	private boolean isClose = false;
	private static com.belrevex.us.rpc.NetUtil single = null;
	private Gson gson = new Gson();
	private int currentPage = 0;
	/**
	 * Volatile because run reads it without the monitor, while onThreadPause and onThreadResume
	 * write it while holding it.
	 */
	private volatile boolean isPause = false;
	/**
	 * Token-request retry counter shared by both callbacks of getSession_Key; only a 200 reply
	 * resets it.
	 */
	private int session_count = 0;
	private volatile int threadCount = 0;

	private NetUtil() {
	}

	/**
	 * Created lazily under the class lock so concurrent callers get the same instance; being a
	 * Thread, it can be started only once.
	 */
	public static synchronized com.belrevex.us.rpc.NetUtil getInstance() {
		if (single == null) {
			single = new com.belrevex.us.rpc.NetUtil();
		}
		return single;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * 暂停线程
	 */
	public synchronized void onThreadPause() {
		// The inner loop in run notices this only after the current rpc.loop() call returns; it
		// then closes the connection and parks in onThreadWait.
		isPause = true;
	}

	/**
	 * 线程等待
	 */
	private void onThreadWait() {
		try {
			// isPause is checked again under the monitor, so a resume that ran after run's
			// unlocked check is not missed. Only one wait happens here; after any wakeup, run's
			// outer loop tests the flags again.
			synchronized (this) {
				if (isPause) {
					wait();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动线程
	 */
	public synchronized void onThreadResume() {
		isPause = false;
		notify();
	}

	/**
	 * 关闭线程
	 * 
	 */
	public synchronized void closeThread() {
		try {
			// The woken thread cannot leave wait until this method releases the monitor, and by
			// then isClose is true. isClose must be set before interrupting because the
			// InterruptedException caught in onThreadWait clears the interrupt flag, which leaves
			// isClose as run's only exit signal.
			notify();
			setClose(true);
			this.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isClose() {
		return isClose;
	}

	public void setClose(boolean isClose) {
		this.isClose = isClose;
	}

	@Override
	public void run() {

		while (!isClose && !isInterrupted()) {
			if (isPause) {
				onThreadWait();
			} else {
				try {
					Logger.log("rpc", "rpc runing >>>>>>>链接之前>   rpc_url==" + ApiUrls.socketHost);

					rpc = RPC.builder().connect(ApiUrls.socketHost).listener(new RPCEventListener() {

						@Override
						public void onPayload(RPC rpc, long rid, InputStream payload, boolean binary) {
						}

						@Override
						public void onRequest(RPC rpc, long rid, int method, KeyValuePair[] headers, int path) {
							Logger.log("rpc", "Request headers : " + Arrays.toString(headers));
							// A method code of 401 drops the cached token, so the next
							// onEstablished fetches a new one through getSession_Key.
							if (method == 401) {
								MyApp.Instance().tokenResult = null;
								return;
							}
							if (headers == null || headers.length == 0) {
								return;
							}
							List<Tubean> tList = null;
							// Keys starting "u@" hold a UBean and "g@" a Tubean as JSON; other
							// keys are ignored. User event ids are saved only when the bean's f
							// value differs from the logged-in uid and its id list is non-empty.
							for (KeyValuePair pair : headers) {
								String k = pair.getKey();
								if (k.startsWith("u@")) {
									UBean bean = gson.fromJson(pair.getValue(), UBean.class);
									if (bean != null) {
										if (!String.valueOf(bean.getF()).equals(MyApp.getResultUser().getUid())
												&& bean.getE() != null && bean.getE().size() > 0) {
											RpcEventSpManager.getInstance(MyApp.context).saveAllUserEventIds(
													bean.getE());
										}
									}
								} else if (k.startsWith("g@")) {
									Tubean bean = gson.fromJson(pair.getValue(), Tubean.class);
									if (bean != null && bean.getE() != null && bean.getE().size() > 0) {
										RpcEventSpManager.getInstance(MyApp.context).saveAllGroupEventIds(
												bean.getE());
										Logger.e("RPCServer", "RPCServer：" + bean.getE().size() + "");
										if (tList == null) {
											tList = new ArrayList<>();
										}
										tList.add(bean);
									}
								}
							}
							// Group beans are forwarded in one batch, and only when at least one
							// was parsed.
							if (tList != null && tList.size() > 0) {
								MyApp.Instance().acMain.onGroupEvents(tList);
							}
							// Runs after every request that has headers, even one that matched no
							// key, and uploads whatever ids are stored now.
							updatePushJson();
						}

						@Override
						public void onResponse(RPC rpc, long rid, int method, KeyValuePair[] headers, int path) {
							if (method == 401) {
								MyApp.Instance().tokenResult = null;
								return;
							}
							Logger.log("rpc", "Response " + rid + " with code " + method + " from server " + rpc.getRemoteId()
									+ "@" + " with " + path + " bytes bytes");

							Logger.log("rpc", "response headers : >>>>>>>>>>>>>" + Arrays.toString(headers));

						}

						@Override
						public void onEstablished(RPC rpc) {
							// Without a cached token, the subscription is sent from
							// getSession_Key's success callback instead of here.
							if (MyApp.Instance().tokenResult == null) {
								getSession_Key(rpc);
							} else {

								String gJson = RpcEventSpManager.getInstance(MyApp.context).getGroupEventIds2JsonString();
								String uJson = RpcEventSpManager.getInstance(MyApp.context).getUserEventIds2JsonString();
								Logger.d("rpc", "rpc established  params = " + "ui="
										+ Integer.toHexString(Integer.parseInt(MyApp.getResultUser().getUid()))
										+ "-" + "k--" + "***" + "----" + "f-"
										+ (USER_EVENT + GROUP_EVENT) + "--u--" + uJson + "--g--" + gJson);

								// The uid is sent in hex: uid "255" goes out as "ff", and a
								// non-numeric uid makes Integer.parseInt throw. Header order is
								// ui, k, f=2, f=4, then one "u" per stored user event id and one
								// "g" per group event id, so 3 user and 2 group ids give 9 headers
								// for request 1.
								ArrayList<KeyValuePair> keyV = new ArrayList<KeyValuePair>();
								keyV.add(new KeyValuePair("ui", Integer.toHexString(Integer.parseInt(MyApp.getResultUser()
										.getUid()))));
								keyV.add(new KeyValuePair("k", MyApp.Instance().tokenResult.getResult().getTube_session()));
								keyV.add(new KeyValuePair("f", USER_EVENT + ""));
								keyV.add(new KeyValuePair("f", GROUP_EVENT + ""));
								for (String s : RpcEventSpManager.getInstance(MyApp.context).getUserEventIds()) {
									keyV.add(new KeyValuePair("u", s));
								}
								for (String g : RpcEventSpManager.getInstance(MyApp.context).getGroupEventIds()) {
									keyV.add(new KeyValuePair("g", g));
								}
								KeyValuePair[] headers = new KeyValuePair[keyV.size()];
								for (int i = 0; i < keyV.size(); i++) {
									headers[i] = keyV.get(i);
								}
								rpc.request(1, headers);
							}
						}

						@Override
						public void onError(RPC rpc, Throwable e) {
							if (rpc != null) {
								rpc.close();
							}
							Logger.d("rpc", "rpc error url =" + ApiUrls.socketHost + " - " + "onError" + " rpcThread_id =");
						}

						@Override
						public void onDisconnected(RPC rpc) {
							if (rpc != null) {
								rpc.close();
							}
							// Clearing isPause lets run's outer loop build a fresh connection
							// after its 300 ms sleep.
							onThreadResume();
						}

						@Override
						public void onConnected(RPC rpc) {
						}

					}).build();
					try {
						// Drives the connection until onThreadPause sets isPause; a
						// RuntimeException from loop() closes the client and resumes instead.
						while (!isPause) {
							Logger.log("rpc", "rpc runing >>>>>>>>   " + "rpc_url==" + ApiUrls.socketHost);
							rpc.loop();
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
						if (rpc != null) {
							Logger.log("rpc", "rpc close ");
							rpc.close();
							rpc = null;
						}
						onThreadResume();
					}
					// Reached after a pause or after the catch above; a client the catch has
					// already nulled is skipped.
					if (rpc != null) {
						Logger.log("rpc", "rpc close ");
						rpc.close();
						rpc = null;
					}
				} catch (Exception e) {
					onThreadResume();
					e.printStackTrace();
				}
				try {
					// Spaces every connection attempt, including those after failures, 300 ms
					// apart.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts the login uid, platform and type "1", the device id and the session key to the
	 * temporary-token URL; on a 200 reply it sends the subscription request on channel.
	 */
	public void getSession_Key(final RPC channel) {
		Map<String, String> params = new HashMap<>();
		params.put("login_uid", MyApp.getResultUser().getUid());
		params.put("platform", "1");
		params.put("type", "1");
		params.put("device_id", ApiUrls.getImei());
		params.put("session_key", MyApp.getResultUser().getSession_key());
		OkHttpClientManager.postAsyn("rpc", ApiUrls.getTemporaryTokenUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<TokenResult>>() {

			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				// Retries only while the network is up and the counter is below 5. Starting from 0
				// that allows 5 retries, 6 attempts in all, before the channel is closed and the
				// thread resumed. With no network it closes at once.
				if (NetworkUtil.isNetworkAvailable(MyApp.context) && session_count < 5) {
					getSession_Key(channel);
					session_count++;
					return;
				}
				if (null != channel) {
					Logger.log("rpc", "rpc close ");
					channel.close();
				}
				onThreadResume();
			}

			@Override
			public void onResponse(BaseResult<TokenResult> t) {
				// Only a 200 reply resets session_count and caches the token. Other replies
				// request again and count the attempt while fewer than 5 have been counted,
				// then close the channel and resume the thread.
				if (t.getC() == 200) {
					session_count = 0;
					MyApp.Instance().tokenResult = t;

					String gJson = RpcEventSpManager.getInstance(MyApp.context).getGroupEventIds2JsonString();
					String uJson = RpcEventSpManager.getInstance(MyApp.context).getUserEventIds2JsonString();
					Logger.d("rpc", "rpc established  params = " + "ui="
							+ Integer.toHexString(Integer.parseInt(MyApp.getResultUser().getUid())) + "-" + "k--"
							+ "***" + "----" + "f-" + (USER_EVENT + GROUP_EVENT)
							+ "--u--" + uJson + "--g--" + gJson);

					ArrayList<KeyValuePair> keyV = new ArrayList<KeyValuePair>();
					keyV.add(new KeyValuePair("ui", Integer.toHexString(Integer.parseInt(MyApp.getResultUser()
							.getUid()))));
					keyV.add(new KeyValuePair("k", MyApp.Instance().tokenResult.getResult().getTube_session()));
					keyV.add(new KeyValuePair("f", USER_EVENT + ""));
					keyV.add(new KeyValuePair("f", GROUP_EVENT + ""));
					for (String s : RpcEventSpManager.getInstance(MyApp.context).getUserEventIds()) {
						keyV.add(new KeyValuePair("u", s));
					}
					for (String g : RpcEventSpManager.getInstance(MyApp.context).getGroupEventIds()) {
						keyV.add(new KeyValuePair("g", g));
					}
					KeyValuePair[] headers = new KeyValuePair[keyV.size()];
					for (int i = 0; i < keyV.size(); i++) {
						headers[i] = keyV.get(i);
					}
					channel.request(1, headers);
				} else {
					if (session_count < 5) {
						getSession_Key(channel);
						session_count++;
						return;
					}
					if (null != channel) {
						Logger.log("rpc", "rpc close ");
						channel.close();
					}
					onThreadResume();
				}
			}
		});
	}

	/**
	 * Returns when both stored id lists are null or empty. Otherwise it posts them as JSON
	 * {"u":[...],"g":[...]} in the "content" field and ignores the reply.
	 */
	public void updatePushJson() {
		List<String> gIDs = RpcEventSpManager.getInstance(MyApp.context).getGroupEventIds();
		List<String> uIDs = RpcEventSpManager.getInstance(MyApp.context).getUserEventIds();
		if ((gIDs == null || gIDs.size() <= 0) && (uIDs == null || uIDs.size() <= 0)) {
			return;
		}
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		map.put("u", uIDs);
		map.put("g", gIDs);
		Map<String, String> params = new HashMap<>();
		params.put("content", gson.toJson(map));
		OkHttpClientManager.postAsyn("rpc", ApiUrls.getUploadPushJsonUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<TokenResult>>() {

			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(BaseResult<TokenResult> t) {
			}
		});
	}

}
