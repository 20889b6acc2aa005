package com.belrevex.us.api.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.core.UploadFilesPrefs;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.MomentBean;
import com.belrevex.us.model.cloud.CloudResult;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.Properties;
import com.belrevex.us.model.group.GroupResult;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.model.photo.NUpResultbean;
import com.belrevex.us.ui.comment_details.CommentRequester;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.testing.TestBackend;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import backend.Backend;

/**
 * The app's API classes against the backend replacement (stubs/server), reached only through the
 * app's own settings: register, login, create a story, upload a picture (MainActivity's chain:
 * createMoment, uploadPicture, signed storage post, commitPicture, commitMoment), comment.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendSequenceTest {

	private static final String PHONE = "13800138000";
	private static final String PASSWORD = "mima1234";

	private Backend b;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Before
	public void pointAppAtBackend() throws Exception {
		b = TestBackend.start();
	}

	@After
	public void stopBackend() {
		TestBackend.stop();
	}

	@Test
	public void registerLoginStoryPictureComment() throws Exception {
		assertEquals(b.baseUrl(), ApiUrls.baseUrl);
		assertEquals(b.tubeService(), ApiUrls.socketHost);
		assertEquals(b.spreadService(), ApiUrls.socketHostAlt);

		// register: captcha "texted" to the backend's log, checked, then the account with an avatar
		LoginApi login = new LoginApi(handler, MyApp.context);
		assertEquals("ok", await(reply(r -> login.checkAccountType(PHONE, "0", r))));
		String captcha = null;
		for (String line : Backend.log()) {
			if (line.contains("captcha for " + PHONE + " (type 0): ")) {
				captcha = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		assertNotNull(captcha);
		final String code = captcha;
		assertEquals("ok", await(reply(r -> login.verifyCaptchaCode(PHONE, "0", code, r))));
		File jpeg = new File(MyApp.TEMP_IMAGE_CACHE, "p.jpg");
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		assertEquals("ok", await(reply(r -> login.registerAccount(PHONE, "0", PASSWORD, code, "小明", "1",
				jpeg.getAbsolutePath(), "", r))));
		String uid = MyApp.getResultUser().getUid();

		// login by phone and password: a new session for the same account
		MyApp.setResultUser(null);
		assertEquals("ok", await(reply(r -> login.loginWithSecret(PHONE, PASSWORD, "0", false, r))));
		UserLoginResult user = MyApp.getResultUser();
		assertEquals(uid, user.getUid());
		assertTrue(user.getAvatar().endsWith(".jpg"));

		// create a story (SceneListActivity's call for a new story)
		AtomicReference<Object> created = new AtomicReference<>();
		new EventApi(handler, MyApp.context).uploadEventPhoto("", "0", "春游", "1500000000000", "",
				recorder(created, true));
		String eventId = ((BaseResult<UserEventResult>) await(created)).getResult().getEvent_id();

		// upload a picture, each step with MainActivity's parameters and reply types
		Map<String, String> p = new HashMap<>();
		p.put("login_uid", uid);
		p.put("event_id", eventId);
		p.put("platform", "1");
		p.put("device_id", ApiUrls.getImei());
		p.put("session_key", user.getSession_key());
		String momentId = post(ApiUrls.getCreateMomentUrl(), p,
				new Got<BaseResult<MomentBean>>() {}).getResult().getMoment_id();

		p = new HashMap<>();
		p.put("event_id", eventId);
		p.put("moment_id", momentId);
		p.put("shoot_time", "1500000001000");
		p.put("shoot_device", "");
		p.put("lat", "");
		p.put("lng", "");
		p.put("size", String.valueOf(jpeg.length()));
		p.put("content", "湖边");
		NUpResultbean up = post(ApiUrls.getUploadPictureUrl(), p,
				new Got<BaseResult<NUpResultbean>>() {}).getResult();

		Map<String, String> op = new HashMap<>();
		op.put("op", "upload");
		Got<CloudResult> cloud = new Got<CloudResult>() {};
		OkHttpClientManager.getUploadDelegate().postAsyn(up.getPath(), "Authorization", up.getSign(),
				"filecontent", jpeg, OkHttpClientManager.map2Params(op), cloud, "t10");
		assertEquals(0, await(cloud.got).getCode());

		p = new HashMap<>();
		p.put("event_id", eventId);
		p.put("moment_id", momentId);
		p.put("picture_id", up.getPicture_id());
		String stored = post(ApiUrls.getCommitPictureUrl(), p,
				new Got<BaseResult<NUpResultbean>>() {}).getResult().getPath();
		UploadFilesPrefs uploads = UploadFilesPrefs.getInstance(MyApp.context);
		uploads.clearPictureIds();
		uploads.putPictureId("only-1", up.getPicture_id());

		p = new HashMap<>();
		p.put("login_uid", uid);
		p.put("event_id", eventId);
		p.put("moment_id", momentId);
		p.put("picture_ids", "" + uploads.getPictureIds());
		assertEquals(200, post(ApiUrls.getCommitMomentUrl(), p, new Got<BaseResult<GroupResult>>() {}).getC());

		// the picture is read back from the download domain
		byte[] back = OkHttpClientManager.getInstance().getOkHttpClient()
				.newCall(new Request.Builder().url(ApiUrls.getFileUrl() + stored).build()).execute().body().bytes();
		assertEquals(jpeg.length(), back.length);

		// comment (DynamicFragment's call), then the moment's detail as CommentActivity loads it
		p = new HashMap<>();
		p.put("login_uid", uid);
		p.put("moment_id", momentId);
		p.put("event_id", eventId);
		p.put("to_uid", uid);
		p.put("type", "0");
		p.put("content", "真好看");
		AtomicReference<BaseResult<Properties>> comment = new AtomicReference<>();
		new CommentRequester().request(p, CommentRequester.TYPE_CREATE_COMMENT,
				new CommentRequester.TypeCallback<BaseResult<Properties>>() {
					@Override
					public void onResult(BaseResult<Properties> result, int type) {
						comment.set(result);
					}
				});
		assertEquals(200, await(comment).getC());
		assertTrue(comment.get().getResult().getCid() > 0); // the reply holds the new comment id only

		p = new HashMap<>();
		p.put("login_uid", uid);
		p.put("moment_id", momentId);
		p.put("event_id", eventId);
		AtomicReference<BaseResult<CommentListData>> detail = new AtomicReference<>();
		new CommentRequester().request(p, CommentRequester.TYPE_COMMENT_LIST,
				new CommentRequester.TypeCallback<BaseResult<CommentListData>>() {
					@Override
					public void onResult(BaseResult<CommentListData> result, int type) {
						detail.set(result);
					}
				});
		CommentListData moment = await(detail).getResult();
		assertEquals("春游", moment.getName());
		assertEquals(1, moment.getComment_count());
		assertEquals("真好看", moment.getComment().get(0).getProperties().getContent());
		assertEquals(1, moment.getPicture().size());
		assertEquals("4x3", moment.getPicture().get(0).getSize());
		assertEquals(comment.get().getResult().getCid(), moment.getComment().get(0).getId());
	}

	@Test
	public void wrongPasswordComesBackAsMessage() throws Exception {
		LoginApi login = new LoginApi(handler, MyApp.context);
		await(reply(r -> login.checkAccountType(PHONE, "0", r)));
		String code = b.captchaFor(PHONE, "0");
		assertEquals("ok", await(reply(r -> login.registerAccount(PHONE, "0", PASSWORD, code, "小红", "0", "", "",
				r))));
		String uid = MyApp.getResultUser().getUid();
		assertEquals("密码错误", await(reply(r -> login.loginWithSecret(PHONE, "cuo", "0", false, r))));
		assertEquals(uid, MyApp.getResultUser().getUid()); // the signed-in session stays
	}

	// ------------------------------------------------------------ helpers

	private interface Call {
		void run(SceneCallback callback);
	}

	/** Runs call; the reference gets "ok" on onSuccess, the text of onMessage, or onError's exception. */
	private static AtomicReference<Object> reply(Call call) {
		AtomicReference<Object> out = new AtomicReference<>();
		call.run(recorder(out, false));
		return out;
	}

	private static SceneCallback recorder(AtomicReference<Object> out, boolean keepReply) {
		return new SceneCallback() {
			@Override
			public void onMessage(Object message) {
				out.set(String.valueOf(message));
			}

			@Override
			public void onError(Request request, Exception e) {
				out.set(e);
			}

			@Override
			public void onSuccess(Object object) {
				out.set(keepReply ? object : "ok");
			}
		};
	}

	/** Idles the main looper until the OkHttp thread has delivered a reply (bounded). */
	@SuppressWarnings("unchecked")
	private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (ref.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (ref.get() instanceof Exception) {
			throw new AssertionError((Exception) ref.get());
		}
		assertNotNull("no reply", ref.get());
		return ref.get();
	}

	private static <T> T post(String url, Map<String, String> params, Got<T> callback) throws InterruptedException {
		OkHttpClientManager.postAsyn("t10", url, params, callback);
		return await(callback.got);
	}

	/** Keeps the parsed reply; T comes from the anonymous subclass as in the app's callbacks. */
	private abstract static class Got<T> extends OkHttpClientManager.ResultCallback<T> {
		final AtomicReference<T> got = new AtomicReference<>();

		@Override
		public void onError(Request request, Exception e) {
			throw new AssertionError(e);
		}

		@Override
		public void onResponse(T response) {
			got.set(response);
		}
	}
}
