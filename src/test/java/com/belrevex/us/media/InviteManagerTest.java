package com.belrevex.us.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.api.account.EventApi;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.model.CalendarSceneList;
import com.belrevex.us.model.event.InviteResult;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/** A friend's invitation code copied to the clipboard: the story list call carries it and the invitation shows; a tap opens the story. */
@RunWith(RobolectricTestRunner.class)
public class InviteManagerTest {

	@After
	public void stop() {
		TestBackend.stop();
	}

	@Test
	public void copiedInviteCodeShowsInvitation() throws Exception {
		Backend b = TestBackend.start();
		TestBackend.register(b, "13900000002", "小红");
		AtomicReference<Object> created = new AtomicReference<>();
		new EventApi(new Handler(Looper.getMainLooper()), MyApp.context).uploadEventPhoto("", "0", "春游",
				"1500000000000", "", recorder(created));
		TestBackend.await(() -> created.get() != null);
		UserEventResult story = ((BaseResult<UserEventResult>) created.get()).getResult();
		String link = story.getInvite_link();

		TestBackend.register(b, "13900000003", "小刚");
		ClipboardManager clipboard = (ClipboardManager) MyApp.context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", link.substring(link.lastIndexOf("us."))));
		// what ActivityFirstPagerFragment.loadEventList does when the main screen starts
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		Handler handler = new Handler(Looper.getMainLooper());
		InviteManager invites = InviteManager.getInstance(handler, main);
		AtomicReference<Object> list = new AtomicReference<>();
		EventApi.getInstance(handler, main).loadCalendarScenes(invites, recorder(list));
		TestBackend.await(() -> list.get() != null);
		InviteResult invite = ((BaseResult<CalendarSceneList>) list.get()).getResult().getInvite();
		invites.showInvite(invite, main.getWindow().getDecorView(), 0,
				v -> main.startActivity(new Intent().putExtra("eventid", invite.getEvent_id())));
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("小红", ((TextView) dialog.findViewById(R.id.inviter_name)).getText().toString());
		assertEquals("春游", ((TextView) dialog.findViewById(R.id.invite_title)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.invite_content)).getText().toString().startsWith("邀请你上传"));
		assertEquals("text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		assertEquals(story.getEvent_id(), invite.getEvent_id());
		((View) dialog.findViewById(R.id.invite_content).getParent()).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(story.getEvent_id(), open.getStringExtra("eventid"));
	}

	private static SceneCallback recorder(AtomicReference<Object> out) {
		return new SceneCallback() {
			public void onMessage(Object message) {
				out.set(message);
			}

			public void onError(Request request, Exception e) {
				out.set(e);
			}

			public void onSuccess(Object object) {
				out.set(object);
			}
		};
	}
}
