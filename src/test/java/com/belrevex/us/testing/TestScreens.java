package com.belrevex.us.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Looks up what a person sees on a screen and clicks it; posts a setup call to the backend. */
public final class TestScreens {

	private TestScreens() {
	}

	/** Posts key/value pairs through the app's client; asserts code 200 and returns the result when it is an object. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> post(String url, String... kv) {
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		AtomicReference<Object> got = new AtomicReference<>();
		OkHttpClientManager.postAsyn("test", url, p, new OkHttpClientManager.ResultCallback<BaseResult<Object>>() {
			public void onError(Request request, Exception e) {
				got.set(new AssertionError(e));
			}

			public void onResponse(BaseResult<Object> r) {
				got.set(r);
			}
		});
		TestBackend.await(() -> got.get() != null);
		if (got.get() instanceof AssertionError) {
			throw (AssertionError) got.get();
		}
		BaseResult<Object> r = (BaseResult<Object>) got.get();
		assertEquals(r.getN(), 200, r.getC());
		return r.getResult() instanceof Map ? (Map<String, Object>) r.getResult() : null;
	}

	/**
	 * The owner (logged in) makes a story with one picture, puts it in a new group and the friend
	 * joins the group; the owner stays logged in. Returns {event id, moment id, group id}.
	 */
	@SuppressWarnings("rawtypes")
	public static String[] sharedMoment(UserLoginResult owner, UserLoginResult friend) throws Exception {
		String eid = TestStory.create("春游", 1500000000000L, "湖边");
		String gid = (String) post(ApiUrls.getGroupCreateUrl(), "login_uid", owner.getUid(), "name", "家人").get("id");
		post(ApiUrls.getGroupAddEventUrl(), "login_uid", owner.getUid(), "gid", gid, "eid", "[" + eid + "]");
		String url = (String) post(ApiUrls.getGroupInviteUrl(), "gid", gid, "type", "2").get("url");
		String momentId = (String) ((Map) ((List) post(ApiUrls.getEventMomentListUrl(), "login_uid", owner.getUid(),
				"eid", eid, "type", "0", "cursor", "").get("list")).get(0)).get("moment_id");
		MyApp.setResultUser(friend);
		post(ApiUrls.getGroupListUrl(), "login_uid", friend.getUid(), "invitation_code", url.substring(url.lastIndexOf('/') + 1));
		MyApp.setResultUser(owner);
		return new String[] {eid, momentId, gid};
	}

	/** The given user comments on (content) or, with content null, likes the moment. */
	public static void react(UserLoginResult user, String eid, String momentId, String content) {
		UserLoginResult me = MyApp.getResultUser();
		MyApp.setResultUser(user);
		if (content == null) {
			post(ApiUrls.getTaoLikeUrl(), "login_uid", user.getUid(), "moment_id", momentId, "event_id", eid, "type", "0");
		} else {
			post(ApiUrls.getTaoCreateCommentUrl(), "login_uid", user.getUid(), "moment_id", momentId, "event_id", eid,
					"type", "0", "to_uid", "", "content", content);
		}
		MyApp.setResultUser(me);
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	public static View findText(View v, String text) {
		return find(v, text, false);
	}

	/** A shown TextView whose text contains part. */
	public static View findContaining(View v, String part) {
		return find(v, part, true);
	}

	private static View find(View v, String text, boolean part) {
		String t = v instanceof TextView && v.isShown() ? ((TextView) v).getText().toString() : null;
		if (t != null && (part ? t.contains(text) : t.equals(text))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text, part);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Clicks the shown text: as a list item when it sits in a list, else the view itself. */
	public static void clickText(View root, String text) {
		TestBackend.await(() -> findText(root, text) != null);
		View v = findText(root, text);
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				TestBackend.await(() -> true);
				return;
			}
		}
		assertNotNull(v);
		v.performClick();
		TestBackend.await(() -> true);
	}

	/** Taps the AlertView button named text. */
	public static void pickAlert(android.app.Activity activity, String text) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.widget.ListView list = alertList(activity.findViewById(android.R.id.content), text);
		assertNotNull("no alert button " + text, list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static android.widget.ListView alertList(View v, String item) {
		if (v instanceof android.widget.ListView && ((android.widget.ListView) v).getAdapter() != null) {
			android.widget.ListAdapter a = ((android.widget.ListView) v).getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				if (item.equals(a.getItem(i))) {
					return (android.widget.ListView) v;
				}
			}
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = ((android.view.ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				android.widget.ListView found = alertList(((android.view.ViewGroup) v).getChildAt(i), item);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
