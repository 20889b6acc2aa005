package com.belrevex.image_joint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The long picture of CompoundPhotoPickerActivity: pictures scaled to 1060 wide, stacked, saved as us_temp.jpg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJoinerTest {

	@Test
	public void joinsPicturesIntoOneLongImage() throws Throwable {
		String red = picture("a.png", 530, 100, Color.RED);
		String blue = picture("b.png", 2120, 400, Color.BLUE);

		ImageJoiner.JointResult joint = new ImageJoiner(RuntimeEnvironment.getApplication())
				.joinImages(Arrays.asList(red, blue), ImageJoiner.RESIZE_MODE);

		Bitmap b = joint.getBitmap();
		assertEquals(1080, b.getWidth());
		assertEquals(200 + 200 + 60 + 10 + 10, b.getHeight());
		assertEquals(Color.WHITE, b.getPixel(5, 5));
		assertEquals(Color.RED, b.getPixel(540, 100));
		assertEquals(Color.BLUE, b.getPixel(540, 320));
		assertTrue(joint.getPath().endsWith("/us/us_temp.jpg"));
		Bitmap saved = BitmapFactory.decodeByteArray(ImageJoiner.readFileBytes(joint.getPath()), 0,
				(int) new File(joint.getPath()).length());
		assertEquals(1080, saved.getWidth());
		assertEquals(480, saved.getHeight());
	}

	@Test(expected = ImageJonitIOException.class)
	public void missingPictureIsReportedAsSaveFailure() throws Throwable {
		new ImageJoiner(RuntimeEnvironment.getApplication())
				.joinImages(Arrays.asList("/nowhere/x.jpg"), ImageJoiner.RESIZE_MODE);
	}

	@Test(expected = ImageJonitIOException.class)
	public void unwritableFolderIsReportedAsSaveFailure() throws Throwable {
		String red = picture("c.png", 530, 100, Color.RED);
		ImageJoiner joiner = new ImageJoiner(RuntimeEnvironment.getApplication());
		joiner.setWidth(1060).setFolderName("taken");
		new File(joiner.getStoragePath(), "taken").createNewFile(); // a file where the folder should be
		joiner.joinImages(Arrays.asList(red), ImageJoiner.RESIZE_MODE);
	}

	private static String picture(String name, int w, int h, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}
}
