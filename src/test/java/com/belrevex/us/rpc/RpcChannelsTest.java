package com.belrevex.us.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.media.CacheManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.receiver.CameraBroadCastReceiver;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestMediaStore;
import com.belrevex.us.testing.TestStory;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/** The two rpc channels of the app (push and config), and the camera tip the config switches on. */
@RunWith(RobolectricTestRunner.class)
public class RpcChannelsTest {

	private ServiceController<?> service;
	private ActivityController<MainActivity> main;

	@After
	public void stopAll() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		TestBackend.stop();
	}

	@Test
	public void pushesFromAStoryMemberReachTheMainScreenBadges() throws Exception {
		Backend b = TestBackend.start();
		int from = Backend.log().size(); // the log outlives each test's backend
		UserLoginResult other = TestBackend.register(b, "13800138002", "小红");
		UserLoginResult me = TestBackend.register(b, "13800138001", "小明");
		UserEventResult story = TestStory.newStory("春游", 1500000000000L);
		List<String> mine = TestStory.addPictures(me, story.getEvent_id(), 1500000000000L, "湖边");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// the screen asks for the push service a second after it starts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		TestBackend.runStartedServices();
		TestBackend.await(() -> subscriptions(from, me) >= 1);

		// the other user joins through the story's invitation code and uploads: a g@ push
		String link = story.getInvite_link();
		postAs(other, ApiUrls.getInviteEventUrl(), "invitation_code", link.substring(link.lastIndexOf('/') + 1));
		List<String> theirs = TestStory.addPictures(other, story.getEvent_id(), 1500000005000L, "野餐");
		View newMoments = main.get().findViewById(R.id.mainmsgnum);
		TestBackend.await(() -> newMoments.getVisibility() == View.VISIBLE);
		assertTrue(PreferenceHelper.getString(MainActivity.SAVE_MESG_KEY, "").contains(theirs.get(0)));
		assertEquals(1, MyApp.Instance().msgnum);

		// then comments on my moment: a u@ push, counted in the comment badge
		postAs(other, ApiUrls.getTaoCreateCommentUrl(), "moment_id", mine.get(0), "content", "真好看", "type", "0");
		TextView comments = (TextView) main.get().findViewById(R.id.mainmsgnumshow);
		TestBackend.await(() -> comments.getVisibility() == View.VISIBLE);
		assertEquals("1", comments.getText().toString());
	}

	/** As on a phone: Android's sticky connectivity broadcast starts both channels; after an outage both come back. */
	@Test
	public void channelsRunWithTheNetworkAndComeBackAfterAnOutage() throws Exception {
		Backend b = TestBackend.start();
		int from = Backend.log().size();
		UserLoginResult other = TestBackend.register(b, "13800138002", "小红");
		UserLoginResult me = TestBackend.register(b, "13800138001", "小明");
		UserEventResult story = TestStory.newStory("春游", 1500000000000L);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Android hands the screen's new network receiver the sticky connectivity broadcast
		MyApp.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		TestBackend.runStartedServices();
		b.setShareButtons(1, 1);
		TestBackend.await(() -> PreferenceHelper.getInt("ssmp", 0) == 1);
		TestBackend.await(() -> subscriptions(from, me) >= 1);

		ConnectivityManager cm = (ConnectivityManager) MyApp.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		for (NetworkInfo state : new NetworkInfo[] {null, network}) {
			shadowOf(cm).setActiveNetworkInfo(state);
			MyApp.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			TestBackend.runStartedServices();
		}
		b.setShareButtons(1, 2);
		TestBackend.await(() -> PreferenceHelper.getInt("ssmp", 0) == 2);
		TestBackend.await(() -> subscriptions(from, me) >= 2);
		String link = story.getInvite_link();
		postAs(other, ApiUrls.getInviteEventUrl(), "invitation_code", link.substring(link.lastIndexOf('/') + 1));
		TestStory.addPictures(other, story.getEvent_id(), 1500000005000L, "野餐");
		View newMoments = main.get().findViewById(R.id.mainmsgnum);
		TestBackend.await(() -> newMoments.getVisibility() == View.VISIBLE);
	}

	@Test
	public void configChannelStoresWhatTheBackendPushes() throws Exception {
		Backend b = TestBackend.start();
		service = Robolectric.buildService(RPCConfigServer.class).create();
		// the first answer: the template switches (cfg) with the backend's filter
		TestBackend.await(() -> "-1".equals(PreferenceHelper.getString("us_filter", null)));
		b.setShareButtons(1, 1);
		TestBackend.await(() -> PreferenceHelper.getInt("ssmp", 0) == 1);
		assertEquals(1, PreferenceHelper.getInt("gsme", 0));
		// a launch image announced in sysinfo is kept for the splash's next start
		b.setLaunchImage(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}, 3, true);
		CacheManager store = CacheManager.getInstance(MyApp.context);
		TestBackend.await(() -> String.valueOf(store.readCache("SYSINFO_ANDROID")).contains("launch/"));
		assertTrue(store.readCache("SYSINFO_ANDROID").contains("\"can_skip\":\"1\""));
	}

	@Test
	public void cameraPhotosBringTheSharingTipOnceTheConfigTurnsItOn() throws Exception {
		Backend b = TestBackend.start();
		service = Robolectric.buildService(RPCConfigServer.class).create();
		b.setTip(true, "把照片分享给朋友吧");
		TestBackend.await(() -> "把照片分享给朋友吧".equals(PreferenceHelper.getString("pbf_message", "")));
		TestMediaStore.install();
		for (int i = 1; i <= 5; i++) {
			TestMediaStore.addImage("IMG_" + i, "Camera", 1500000000L + i);
			Intent taken = new Intent("android.hardware.action.NEW_PICTURE").setDataAndType(
					ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i), "image/jpeg");
			// the manifest's receiver for the camera's broadcast (Robolectric's delivery drops the mime type)
			List<BroadcastReceiver> receivers = shadowOf(MyApp.Instance()).getReceiversForIntent(taken);
			assertEquals(CameraBroadCastReceiver.class, receivers.get(0).getClass());
			receivers.get(0).onReceive(MyApp.context, taken);
			// a photo every few seconds
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		NotificationManager nm = (NotificationManager) MyApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals("把照片分享给朋友吧", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
	}

	/** Push subscriptions of user since the backend's log held {@code from} lines. */
	private static long subscriptions(int from, UserLoginResult user) {
		List<String> log = Backend.log();
		return log.subList(from, log.size()).stream().filter(l -> l.endsWith("rpc subscribed uid " + user.getUid() + " flags 6"))
				.count();
	}

	private static void postAs(UserLoginResult user, String url, String... keyValues) {
		Map<String, String> p = new HashMap<>();
		p.put("login_uid", user.getUid());
		p.put("session_key", user.getSession_key());
		for (int i = 0; i < keyValues.length; i += 2) {
			p.put(keyValues[i], keyValues[i + 1]);
		}
		AtomicReference<Object> got = new AtomicReference<>();
		OkHttpClientManager.postAsyn("other-phone", url, p, new OkHttpClientManager.ResultCallback<BaseResult<Object>>() {
			@Override
			public void onError(Request request, Exception e) {
				got.set(e);
			}

			@Override
			public void onResponse(BaseResult<Object> response) {
				got.set(response);
			}
		});
		TestBackend.await(() -> got.get() != null);
		assertEquals(200, ((BaseResult<?>) got.get()).getC());
	}
}
