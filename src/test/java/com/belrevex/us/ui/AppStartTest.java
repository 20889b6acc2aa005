package com.belrevex.us.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.belrevex.us.ui.guide.GuideActivity;
import com.belrevex.us.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import backend.Backend;

/**
 * Starts the app as a person would here: the backend replacement on localhost, the app's own
 * server settings pointed at it, then the manifest's launcher, following each screen the app opens
 * by itself (splash, the guide of a first run, the login screen) and writing a PNG of each to
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	private Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = TestBackend.start();
	}

	@After
	public void stopBackend() {
		TestBackend.stop();
	}

	@Test
	public void launcherShowsSplashThenGuideThenLogin() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		assertEquals(1, found.size());
		Activity splash = start(Class.forName(found.get(0).activityInfo.name), launch, "1-splash");
		assertEquals(LoginSplashActivity.class, splash.getClass());

		Activity guide = follow(splash, "2-guide");
		assertEquals(GuideActivity.class, guide.getClass());

		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Activity login = follow(guide, "3-login");
		assertEquals(LoginMainActivity.class, login.getClass());
	}

	private Activity follow(Activity from, String name) throws Exception {
		for (int i = 0; i < 50 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " opened no screen", next);
		return start(Class.forName(next.getComponent().getClassName()), next, name);
	}

	private Activity start(Class<?> screen, Intent intent, String name) throws Exception {
		Activity activity = (Activity) Robolectric.buildActivity(screen.asSubclass(Activity.class), intent)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return activity;
	}
}
