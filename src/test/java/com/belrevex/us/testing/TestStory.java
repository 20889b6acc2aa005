package com.belrevex.us.testing;

import android.os.Handler;
import android.os.Looper;

import com.belrevex.us.api.account.EventApi;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.MomentBean;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.model.photo.NUpResultbean;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/**
 * Fills a story on the backend replacement as the logged-in user, through the app's own calls:
 * EventApi.uploadEventPhoto, then MainActivity's upload chain for each picture.
 */
public final class TestStory {

	private TestStory() {
	}

	/** One picture per caption, the first caption taken latest; returns the story's event id. */
	public static String create(String title, long startTime, String... captions) throws Exception {
		String eventId = newStory(title, startTime).getEvent_id();
		addPictures(MyApp.getResultUser(), eventId, startTime, captions);
		return eventId;
	}

	/** An empty story of the logged-in user (its invite_link holds the invitation code). */
	@SuppressWarnings("unchecked")
	public static UserEventResult newStory(String title, long startTime) {
		AtomicReference<Object> created = new AtomicReference<>();
		new EventApi(new Handler(Looper.getMainLooper()), MyApp.context).uploadEventPhoto("", "0", title,
				String.valueOf(startTime), "", new SceneCallback() {
					public void onMessage(Object message) {
						created.set(new AssertionError(message));
					}

					public void onError(Request request, Exception e) {
						created.set(new AssertionError(e));
					}

					public void onSuccess(Object object) {
						created.set(object);
					}
				});
		return ((BaseResult<UserEventResult>) get(created)).getResult();
	}

	/** As user (a member of the story), one moment with one picture per caption; returns the moment ids. */
	public static List<String> addPictures(UserLoginResult user, String eventId, long startTime, String... captions)
			throws Exception {
		List<String> moments = new ArrayList<>();
		File jpeg = new File(MyApp.TEMP_IMAGE_CACHE, "story.jpg");
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		for (int i = 0; i < captions.length; i++) {
			String momentId = post(ApiUrls.getCreateMomentUrl(), params(user, eventId, null),
					new Got<BaseResult<MomentBean>>() {}).getResult().getMoment_id();
			moments.add(momentId);
			Map<String, String> p = params(user, eventId, momentId);
			p.put("shoot_time", String.valueOf(startTime + (captions.length - i) * 1000L));
			p.put("size", String.valueOf(jpeg.length()));
			p.put("content", captions[i]);
			NUpResultbean up = post(ApiUrls.getUploadPictureUrl(), p, new Got<BaseResult<NUpResultbean>>() {})
					.getResult();
			Map<String, String> op = new HashMap<>();
			op.put("op", "upload");
			Got<Object> stored = new Got<Object>() {};
			OkHttpClientManager.getUploadDelegate().postAsyn(up.getPath(), "Authorization", up.getSign(),
					"filecontent", jpeg, OkHttpClientManager.map2Params(op), stored, "t10");
			get(stored.got);
			p = params(user, eventId, momentId);
			p.put("picture_id", up.getPicture_id());
			post(ApiUrls.getCommitPictureUrl(), p, new Got<BaseResult<NUpResultbean>>() {});
			p = params(user, eventId, momentId);
			p.put("picture_ids", up.getPicture_id());
			post(ApiUrls.getCommitMomentUrl(), p, new Got<Object>() {});
		}
		return moments;
	}

	private static Map<String, String> params(UserLoginResult user, String eventId, String momentId) {
		Map<String, String> p = new HashMap<>();
		p.put("login_uid", user.getUid());
		p.put("session_key", user.getSession_key());
		p.put("event_id", eventId);
		if (momentId != null) {
			p.put("moment_id", momentId);
		}
		return p;
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(AtomicReference<?> ref) {
		TestBackend.await(() -> ref.get() != null);
		if (ref.get() instanceof AssertionError) {
			throw (AssertionError) ref.get();
		}
		return (T) ref.get();
	}

	private static <T> T post(String url, Map<String, String> params, Got<T> callback) {
		OkHttpClientManager.postAsyn("t10", url, params, callback);
		return get(callback.got);
	}

	private abstract static class Got<T> extends OkHttpClientManager.ResultCallback<T> {
		final AtomicReference<Object> got = new AtomicReference<>();

		@Override
		public void onError(Request request, Exception e) {
			got.set(new AssertionError(e));
		}

		@Override
		public void onResponse(T response) {
			got.set(response);
		}
	}
}
