package com.belrevex.us.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.widget.loading.LoadingDialogManager;
import com.belrevex.us.widget.scenelist.SceneListImageview;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's own picture frame and loading dialog show what they were last given. */
@RunWith(RobolectricTestRunner.class)
public class WidgetStateTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void blackAndWhiteFrameRedrawsWhenItsPictureArrives() {
		SceneListImageview frame = new SceneListImageview(activity);
		frame.setBlackAndWhite(true);
		shadowOf(frame).clearWasInvalidated();
		frame.setImageDrawable(new GlideBitmapDrawable(activity.getResources(),
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		assertTrue(shadowOf(frame).wasInvalidated());
	}

	@Test
	public void tipGoesToTheDialogOnScreen() {
		LoadingDialogManager.show("正在合成...", activity);
		LoadingDialogManager.show("", activity);
		Dialog shown = ShadowDialog.getLatestDialog();
		LoadingDialogManager.setTip("50%");
		assertEquals("50%", ((TextView) shown.findViewById(R.id.tipTextView)).getText().toString());
		LoadingDialogManager.dismiss();
	}
}
