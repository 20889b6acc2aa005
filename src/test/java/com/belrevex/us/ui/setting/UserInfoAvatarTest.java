package com.belrevex.us.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.belrevex.photopicker.PhotoPickerActivity;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestMediaStore;
import com.belrevex.us.testing.TestScreens;
import com.belrevex.us.ui.SettingActivity;
import com.belrevex.us.ui.clip.ClipPhotoActivity;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import backend.Backend;

/** The user changes the avatar on the profile page: picker, square crop, save; the backend keeps the cropped picture
 * and the nickname typed with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoAvatarTest {

	@After
	public void stop() {
		TestBackend.stop();
	}

	@Test
	public void pickedAndClippedAvatarIsSaved() throws Exception {
		Backend b = TestBackend.start();
		UserLoginResult me = TestBackend.register(b, "13700003333", "小林");
		TestMediaStore.install();
		TestMediaStore.addImage("face", "Camera", 100);
		Intent open = new Intent(MyApp.context, SettingActivity.class).putExtra(SettingActivity.FRAGMENT_KEY, "US_USER_INFO");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, open).setup().get();

		s.findViewById(R.id.upload_head).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
		PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
		RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_photos);
		TestBackend.await(() -> grid.getAdapter().getItemCount() == 2); // the camera cell and the photo
		grid.measure(0, 0);
		grid.layout(0, 0, 1080, 1600);
		grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_photo).performClick();
		Intent clipIntent = shadowOf(picker).getNextStartedActivity();
		ClipPhotoActivity clip = Robolectric.buildActivity(ClipPhotoActivity.class, clipIntent).setup().get();
		clip.findViewById(R.id.bt_ok).performClick();
		shadowOf(picker).receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		shadowOf(s).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		byte[] clipped = Files.readAllBytes(Paths.get(shadowOf(picker).getResultIntent().getStringExtra("path")));
		Bitmap square = BitmapFactory.decodeByteArray(clipped, 0, clipped.length);
		assertEquals(square.getWidth(), square.getHeight());

		EditText nickname = (EditText) s.findViewById(R.id.nickname_et);
		TestBackend.await(() -> "小林".equals(nickname.getText().toString())); // the profile has come
		nickname.setText("小林林"); // renamed in the same save
		s.findViewById(R.id.go_next).performClick();
		String[] avatar = new String[1];
		Map<String, Object>[] user = new Map[1];
		TestBackend.await(() -> {
			user[0] = (Map<String, Object>) TestScreens.post(ApiUrls.getProfileUrl(),
					"login_uid", me.getUid(), "uid", me.getUid()).get("user");
			avatar[0] = (String) user[0].get("avatar");
			return !me.getAvatar().equals(avatar[0]); // until then the default picture of the backend
		});
		assertEquals("小林林", user[0].get("nickname"));
		byte[] stored = OkHttpClientManager.getInstance().getOkHttpClient()
				.newCall(new Request.Builder().url(ApiUrls.getFileUrl() + avatar[0]).build()).execute().body().bytes();
		assertArrayEquals(clipped, stored);
	}
}
