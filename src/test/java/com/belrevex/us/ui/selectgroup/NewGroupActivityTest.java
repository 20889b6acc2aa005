package com.belrevex.us.ui.selectgroup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.belrevex.us.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The new-group screen started by intent: OK with an empty name stays, Cancel and Back close it. */
@RunWith(RobolectricTestRunner.class)
public class NewGroupActivityTest {

	@Test
	public void cancelAndBackCloseTheScreen() {
		NewGroupActivity a = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
		a.findViewById(R.id.newgroupok).performClick();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.newgroupcancle).performClick();
		assertTrue(a.isFinishing());

		NewGroupActivity b = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
		b.findViewById(R.id.newgroupname).requestFocus();
		b.findViewById(R.id.newgroupname).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
	}
}
