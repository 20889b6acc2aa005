package com.belrevex.us.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import com.belrevex.us.upload.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The square thumbnails of the invite card (USShareInviteFragment) and of a WeChat share, from a square picture. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

	@Test
	public void squarePictureGivesAUsableThumbnail() {
		Bitmap thumb = BitmapUtil.cropCenterSquare(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), 200);
		assertFalse(thumb.isRecycled());
		assertEquals(200, thumb.getWidth());
		assertEquals(200, thumb.getHeight());
		// the WeChat share's thumbnail
		assertFalse(ImageUtils.cropCenterSquare(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), 150, 150).isRecycled());
	}
}
