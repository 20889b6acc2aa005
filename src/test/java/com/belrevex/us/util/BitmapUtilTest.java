package com.belrevex.us.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The invite card's square thumbnail (USShareInviteFragment) from a square picture. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

	@Test
	public void squarePictureGivesAUsableThumbnail() {
		Bitmap thumb = BitmapUtil.cropCenterSquare(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), 200);
		assertFalse(thumb.isRecycled());
		assertEquals(200, thumb.getWidth());
		assertEquals(200, thumb.getHeight());
	}
}
