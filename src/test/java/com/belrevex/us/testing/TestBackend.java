package com.belrevex.us.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belrevex.us.UploadFilesSpManager;
import com.belrevex.us.api.account.LoginApi;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.core.CameraPhotoPrefs;
import com.belrevex.us.core.SystemConfigPrefs;
import com.belrevex.us.core.UploadFilesPrefs;
import com.belrevex.us.core.UserPrefsManager;
import com.belrevex.us.dao.DynamicCacheManager;
import com.belrevex.us.media.CacheManager;
import com.belrevex.us.media.InviteManager;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.rpc.RpcEventSpManager;
import com.belrevex.us.rpc.XUtilDbHelper;
import com.belrevex.us.ui.ExclusiveAct;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.main.fragment.ActivityFirstPagerFragment;
import com.belrevex.us.util.cache.JsonCache;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.Request;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the backend replacement, points the app's settings at it, registers (and so logs in) users;
 * stop() ends a test as the end of the app's process would (services, connections, singletons).
 */
public final class TestBackend {

	/** The app's singletons that keep the Context (or data) of the test that made them. */
	private static final Class<?>[] SINGLETONS = {SystemConfigPrefs.class, UploadFilesPrefs.class,
			UploadFilesSpManager.class, UserPrefsManager.class, CameraPhotoPrefs.class, CacheManager.class,
			DynamicCacheManager.class, JsonCache.class, RpcEventSpManager.class, XUtilDbHelper.class,
			InviteManager.class, LoginApi.class};

	private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

	private TestBackend() {
	}

	public static Backend start() throws IOException {
		stop();
		Backend b = Backend.start(0, 0, 0);
		PreferenceHelper.putString(ExclusiveAct.EXCLUSIVE_OPEN_IP_KEY, b.baseUrl());
		PreferenceHelper.putString(ApiUrls.WEIXIN_API_KEY, b.baseUrl());
		SystemConfigPrefs prefs = SystemConfigPrefs.getInstance(MyApp.context);
		prefs.putString("init_domain", b.baseUrl());
		prefs.putString("download_domain", b.downloadDomain());
		prefs.putString("tube_service", "[\"" + b.tubeService() + "\"]");
		prefs.putString("spread_service", "[\"" + b.spreadService() + "\"]");
		ApiUrls.init();
		MyApp.setResultUser(null);
		return b;
	}

	/** Registers phone through the app's LoginApi; the app then holds that user as logged in. */
	public static UserLoginResult register(Backend b, String phone, String nickname) {
		LoginApi login = new LoginApi(new Handler(Looper.getMainLooper()), MyApp.context);
		AtomicBoolean done = new AtomicBoolean();
		SceneCallback cb = new SceneCallback() {
			public void onMessage(Object message) {
				done.set(true);
			}

			public void onError(Request request, Exception e) {
				done.set(true);
			}

			public void onSuccess(Object object) {
				done.set(true);
			}
		};
		login.checkAccountType(phone, "0", cb);
		await(done::get);
		done.set(false);
		login.registerAccount(phone, "0", "mima1234", b.captchaFor(phone, "0"), nickname, "1", "", "", cb);
		await(done::get);
		assertTrue(MyApp.getResultUser() != null && MyApp.getResultUser().getUid() != null);
		return MyApp.getResultUser();
	}

	/**
	 * Stops and starts the services as the app has asked so far (MyApp.startRpcServer, stopRpcServer, ...),
	 * as Android would: a running one is started again without a new instance; stop() destroys them.
	 */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws ClassNotFoundException {
		Intent intent;
		while ((intent = shadowOf(MyApp.Instance()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> running = running(intent);
			if (running != null) {
				services.remove(running.destroy());
			}
		}
		while ((intent = shadowOf(MyApp.Instance()).getNextStartedService()) != null) {
			ServiceController<? extends Service> running = running(intent);
			if (running != null) {
				running.startCommand(0, services.size() + 1);
				continue;
			}
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1));
		}
	}

	private static ServiceController<? extends Service> running(Intent intent) {
		for (ServiceController<? extends Service> s : services) {
			if (s.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				return s;
			}
		}
		return null;
	}

	/** Destroys the services run here, stops the backend, waits for the rpc threads to end, drops pooled connections and the app's singletons. */
	public static void stop() {
		for (ServiceController<? extends Service> s : services) {
			s.destroy();
		}
		services.clear();
		Backend.stop();
		for (Thread t : Thread.getAllStackTraces().keySet()) { // as a process ends: its rpc threads are gone
			if (t.getClass().getName().startsWith("com.belrevex.us.rpc.")) {
				try {
					t.join(5000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		ConnectionPool.getDefault().evictAll();
		MyApp.setResultUser(null);
		MyApp.EVENT_DATA_HAS = false;
		MyApp.UserLogOutByOther = false;
		MyApp.isApplicationExitForeground = false;
		ActivityFirstPagerFragment.skipNextStart = false;
		dropSingletons();
	}

	/** Ends the app's process as Android would (its singletons and in-memory user) and starts its Application again. */
	public static void restartApp() throws ReflectiveOperationException, InterruptedException {
		MyApp.getExecutorService().shutdown();
		MyApp.getExecutorService().awaitTermination(5, TimeUnit.SECONDS);
		dropSingletons();
		MainActivity.isRunning = false;
		for (String name : new String[] {"resultUser", "executorService"}) {
			Field f = MyApp.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		MyApp.Instance().onCreate();
	}

	private static void dropSingletons() {
		try {
			for (Class<?> c : SINGLETONS) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** How many /files/ requests under prefix the backend has answered since its log held {@code from} lines. */
	public static long filesAnswered(int from, String prefix) {
		List<String> log = Backend.log();
		return log.subList(from, log.size()).stream().filter(l -> l.contains(" files " + prefix) && l.endsWith(" -> 200"))
				.count();
	}

	/** Runs the main looper until condition holds (at most 15 s). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
