package com.belrevex.us.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestScreens;
import com.belrevex.us.testing.TestStory;
import com.belrevex.us.ui.ShareInviteActivity;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The QR page as the group invite sheet and the story's share menu open it: the code reads back as the link; "save" writes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ErweimaActivityTest {

	@After
	public void stopBackend() {
		TestBackend.stop();
	}

	@Test
	public void inviteCodeDecodesToLinkAndSaves() throws Exception {
		String url = "http://127.0.0.1/g/us.小组8x3";
		Intent intent = new Intent().putExtra("url", url).putExtra("type", "invite")
				.putExtra(ShareInviteActivity.GROUP_INVITE_KEY, true);
		ErweimaActivity page = Robolectric.buildActivity(ErweimaActivity.class, intent).setup().get();

		assertEquals("让朋友扫描二维码即可加入小组", ((TextView) page.findViewById(R.id.tv_erweima)).getText());
		Bitmap code = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.erweima_image)).getDrawable()).getBitmap();
		assertEquals(500, code.getWidth());
		assertEquals(url, decode(code));

		ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(1).performClick();
		assertTrue(page.isFinishing());
		String toast = ShadowToast.getTextOfLatestToast();
		File saved = new File(toast.substring(toast.indexOf('/')));
		assertTrue(saved.isFile());
		assertEquals(url, decode(BitmapFactory.decodeByteArray(bytes(saved), 0, (int) saved.length())));
	}

	@Test
	public void storyCodeFromTheShareMenuDecodesToTheStorysLink() throws Exception {
		TestBackend.register(TestBackend.start(), "13800138021", "小明");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SceneListActivity.class)
				.putExtra("eventid", TestStory.create("春游", 1500000000000L, "湖边")).putExtra("title", "春游")
				.putExtra("datetemp", 1500000000000L).putExtra("imagepath", "");
		SceneListActivity story = Robolectric.buildActivity(SceneListActivity.class, open).setup().get();
		ListView list = story.findViewById(R.id.scene_list);
		// the story's picture has loaded: a story without pictures is not shared
		TestBackend.await(() -> story.findViewById(R.id.scene_list_top_right).isShown() && list.getAdapter() != null
				&& list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		story.findViewById(R.id.scene_list_top_right).performClick();
		TestScreens.popup().getContentView().findViewById(R.id.share_erweima).performClick();
		TestBackend.await(() -> shadowOf(story).peekNextStartedActivity() != null);
		Intent next = shadowOf(story).getNextStartedActivity();
		assertTrue(next.getStringExtra("url").matches("http://.*/s/\\d+"));
		ErweimaActivity page = Robolectric.buildActivity(ErweimaActivity.class, next).setup().get();
		ImageView code = page.findViewById(R.id.erweima_image);
		assertEquals(next.getStringExtra("url"), decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
	}

	@Test
	public void noUrlClosesWithoutCode() {
		ErweimaActivity page = Robolectric.buildActivity(ErweimaActivity.class,
				new Intent().putExtra("type", "share")).setup().get();
		assertTrue(page.isFinishing());
		assertEquals("地址为空，无法生成二维码！", ShadowToast.getTextOfLatestToast());
	}

	private static byte[] bytes(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	private static String decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		// read as the exact image the page made, not as a camera sees it: a few links' codes put the logo where the
		// finder search for photos trips, though the code itself is whole
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}
}
