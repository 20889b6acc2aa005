package com.belrevex.us.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.api.account.LoginApi;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestScreens;
import com.belrevex.us.ui.ExclusiveAct;
import com.belrevex.us.ui.LoginMainActivity;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.SettingActivity;
import com.belrevex.us.util.Md5Util;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/** The settings pages in SettingActivity, as MineSettingLView opens them, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static final String PHONE = "13700002222";

	private Backend b;

	@Before
	public void setUp() throws Exception {
		b = TestBackend.start();
	}

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void generalSettingsWifiSwitchAndLogout() {
		TestBackend.register(b, PHONE, "小周");
		PreferenceHelper.putString("US_LOGIN_UID", PHONE);
		SettingActivity s = open(null);
		boolean wifi = PreferenceHelper.getBoolean("WIFI_DOWNLOAD_OPENCLOSE", true);
		click(s, "US_SETTING_LVIEW", R.id.wifi_download_switch);
		assertEquals(!wifi, PreferenceHelper.getBoolean("WIFI_DOWNLOAD_OPENCLOSE", true));

		click(s, "US_SETTING_LVIEW", R.id.login_out_setting);
		clickDialogButton("确定");
		TestBackend.await(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertNull(MyApp.getResultUser());
		assertEquals("", PreferenceHelper.getString("US_LOGIN_UID", "x"));
	}

	@Test
	public void pushSwitchIsSavedOnServerAndHiddenTapsOpenDeveloperScreen() {
		TestBackend.register(b, PHONE, "小吴");
		SettingActivity s = open("US_SETTING_PULL");
		click(s, "US_SETTING_PULL", R.id.modify_notify_switch);
		TestBackend.await(() -> "0".equals(signIn(PHONE, "mima1234").getPush_enabled()));

		for (int id : new int[] {R.id.view1, R.id.view1, R.id.view2, R.id.view2, R.id.view3, R.id.view3}) {
			click(s, "US_SETTING_PULL", id);
		}
		assertEquals(ExclusiveAct.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void privacyChangesPasswordOfPhoneAccount() {
		TestBackend.register(b, PHONE, "小郑");
		SettingActivity s = changePasswordToXinmima99();
		String stored = Md5Util.md5(Md5Util.md5("xinmima99"));
		TestBackend.await(() -> stored.equals(PreferenceHelper.getString("US_LOGIN_PWD", "")));
		assertEquals(PHONE, PreferenceHelper.getString("US_LOGIN_UID", ""));
		assertEquals("true", signIn(PHONE, "xinmima99").getResult());
	}

	@Test
	public void privacyAsksThirdPartyUserToBindPhoneFirst() {
		AtomicReference<Object> done = new AtomicReference<>();
		new LoginApi(null, MyApp.context).registerAccount("QQOPENID1", "1", "qqtoken", "PHONE_CAPTCHA", "QQ用户",
				"1", "", "qqtoken", recorder(done));
		TestBackend.await(() -> done.get() != null);
		SettingActivity s = open("US_SETTING_PRIVACY");
		click(s, "US_SETTING_PRIVACY", R.id.modify_pwd);
		clickDialogButton("去绑定");
		type(s, "US_SETTING_BIND_PHONE", R.id.phone_et, PHONE);
		click(s, "US_SETTING_BIND_PHONE", R.id.verify_send_imagebg);
		TestBackend.await(() -> b.captchaFor(PHONE, "1") != null);
		type(s, "US_SETTING_BIND_PHONE", R.id.phone_verify_num, b.captchaFor(PHONE, "1"));
		click(s, "US_SETTING_BIND_PHONE", R.id.go_next);
		TestBackend.await(() -> PHONE.equals(MyApp.getResultUser().getLink().getPhone()));
	}

	@Test
	public void changesPhoneWithTextedCode() {
		TestBackend.register(b, PHONE, "小陈");
		String tag = "US_SETTING_CHANGE_PHONE", next = "13700004444";
		SettingActivity s = open(tag);
		type(s, tag, R.id.phone_et, next);
		click(s, tag, R.id.verify_send_imagebg);
		TestBackend.await(() -> b.captchaFor(next, "2") != null);
		type(s, tag, R.id.phone_verify_num, b.captchaFor(next, "2"));
		click(s, tag, R.id.go_next);
		TestBackend.await(() -> next.equals(MyApp.getResultUser().getLink().getPhone()));
	}

	@Test
	public void refusedPasswordChangeShowsTheServersMessage() {
		TestBackend.register(b, PHONE, "小钱");
		// signed in on another phone: the session held here is no longer the current one
		TestScreens.post(ApiUrls.getLoginUrl(), "token", PHONE, "type", "0", "secret", Md5Util.md5(Md5Util.md5("mima1234")));
		SettingActivity s = changePasswordToXinmima99();
		TextView message = (TextView) view(s, "US_SETTING_RESET_PWD", R.id.verify_msg_txt);
		TestBackend.await(() -> "登录已失效，请重新登录".equals(message.getText().toString()));
	}

	@Test
	public void mistypedConfirmationKeepsTheOldPassword() {
		TestBackend.register(b, PHONE, "小孙");
		String tag = "US_SETTING_RESET_PWD";
		SettingActivity s = open("US_SETTING_PRIVACY");
		click(s, "US_SETTING_PRIVACY", R.id.modify_pwd);
		type(s, tag, R.id.user_oldpwd, "mima1234");
		type(s, tag, R.id.user_newpwd, "xinmima99");
		type(s, tag, R.id.user_newpwd_sure, "xinmima98");
		click(s, tag, R.id.go_next);
		assertEquals("两次输入的密码不一致", ((TextView) view(s, tag, R.id.verify_msg_txt)).getText().toString());
		assertEquals("true", signIn(PHONE, "mima1234").getResult()); // the old password still signs in
	}

	@Test
	public void feedbackShowsSentReply() {
		TestBackend.register(b, PHONE, "小冯");
		SettingActivity s = open("US_SETTING_SUGG_FBACK");
		type(s, "US_SETTING_SUGG_FBACK", R.id.fb_send_content, "相册打不开");
		click(s, "US_SETTING_SUGG_FBACK", R.id.fb_send_btn);
		ListView list = (ListView) view(s, "US_SETTING_SUGG_FBACK", R.id.fb_reply_list);
		assertEquals(2, list.getAdapter().getCount()); // welcome entry, then the reply
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("相册打不开", ((TextView) row.findViewById(R.id.fb_reply_content)).getText().toString());
	}

	// ------------------------------------------------------------ helpers

	/** Privacy → change password: the old one, the new one twice, save. */
	private static SettingActivity changePasswordToXinmima99() {
		SettingActivity s = open("US_SETTING_PRIVACY");
		click(s, "US_SETTING_PRIVACY", R.id.modify_pwd);
		type(s, "US_SETTING_RESET_PWD", R.id.user_oldpwd, "mima1234");
		type(s, "US_SETTING_RESET_PWD", R.id.user_newpwd, "xinmima99");
		type(s, "US_SETTING_RESET_PWD", R.id.user_newpwd_sure, "xinmima99");
		click(s, "US_SETTING_RESET_PWD", R.id.go_next);
		return s;
	}

	private static SettingActivity open(String page) {
		Intent i = new Intent(MyApp.context, SettingActivity.class);
		if (page != null) {
			i.putExtra(SettingActivity.FRAGMENT_KEY, page);
		}
		return Robolectric.buildActivity(SettingActivity.class, i).setup().get();
	}

	/** Signs in through LoginApi; returns the reply's user (an empty one, no result, when refused). */
	@Test
	public void savedProfileShowsOnTheSettingsPanel() {
		TestBackend.register(b, PHONE, "小林");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.user_head_pic).performClick();
		Intent page = shadowOf(main.get()).getNextStartedActivity();
		main.pause();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, page).setup().get();
		TestBackend.await(() -> "小林".equals(((EditText) s.findViewById(R.id.nickname_et)).getText().toString()));
		((EditText) s.findViewById(R.id.nickname_et)).setText("小林林");
		s.findViewById(R.id.radio_female).performClick();
		s.findViewById(R.id.go_next).performClick();
		TestBackend.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		main.resume();
		assertEquals("小林林,女", ((TextView) main.get().findViewById(R.id.user_location)).getText().toString());
	}

	@SuppressWarnings("unchecked")
	private static UserLoginResult signIn(String phone, String pwd) {
		AtomicReference<Object> got = new AtomicReference<>();
		new LoginApi(null, MyApp.context).loginWithSecret(phone, pwd, "0", false, recorder(got));
		TestBackend.await(() -> got.get() != null);
		return got.get() instanceof BaseResult ? ((BaseResult<UserLoginResult>) got.get()).getResult()
				: new UserLoginResult();
	}

	private static SceneCallback recorder(AtomicReference<Object> out) {
		return new SceneCallback() {
			public void onMessage(Object message) {
				out.set(String.valueOf(message));
			}

			public void onError(Request request, Exception e) {
				out.set(e);
			}

			public void onSuccess(Object object) {
				out.set(object);
			}
		};
	}

	private static void clickDialogButton(String text) {
		View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertTrue("no button " + text, found != null);
		found.performClick();
		TestBackend.await(() -> true);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static Fragment fragment(Activity a, String tag) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static View view(Activity a, String tag, int id) {
		TestBackend.await(() -> fragment(a, tag) != null && fragment(a, tag).getView() != null);
		return fragment(a, tag).getView().findViewById(id);
	}

	private static void click(Activity a, String tag, int id) {
		view(a, tag, id).performClick();
		TestBackend.await(() -> true);
	}

	private static void type(Activity a, String tag, int id, String text) {
		((EditText) view(a, tag, id)).setText(text);
	}
}
