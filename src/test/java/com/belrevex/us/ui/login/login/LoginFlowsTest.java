package com.belrevex.us.ui.login.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.ui.LoginMainActivity;
import com.belrevex.us.ui.LoginSplashActivity;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.webview.WebviewActivity;
import com.belrevex.us.util.SharedPrefsUtil;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.us.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The sign-in screens (LoginMainActivity and its fragments) and the splash's auto-login, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowsTest {

	private static final String PHONE = "13900001111";

	private Backend b;

	@Before
	public void setUp() throws Exception {
		b = TestBackend.start();
		PreferenceHelper.putString("US_LOGIN_TYPE", "");
	}

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void phoneRegistrationWithProfileAndTerms() {
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		click(login, "loginmain_fragment", R.id.login_phone); // shown in debug builds only
		click(login, "login_fragment", R.id.register_user);
		type(login, "register_telphone_fragment", R.id.phone_et, PHONE);
		click(login, "register_telphone_fragment", R.id.verify_send_imagebg);
		TestBackend.await(() -> b.captchaFor(PHONE, "0") != null);
		type(login, "register_telphone_fragment", R.id.phone_verify_num, b.captchaFor(PHONE, "0"));
		type(login, "register_telphone_fragment", R.id.user_pwd, "mima1234");
		click(login, "register_telphone_fragment", R.id.go_next);
		TestBackend.await(() -> fragment(login, "register_profile_fragment") != null);

		click(login, "register_profile_fragment", R.id.service_webwa);
		Intent terms = shadowOf(login).getNextStartedActivity();
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, terms).setup().get();
		assertEquals(terms.getStringExtra("url"),
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		type(login, "register_profile_fragment", R.id.nickname_et, "小王");
		click(login, "register_profile_fragment", R.id.radio_female);
		click(login, "register_profile_fragment", R.id.go_next);
		TestBackend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("小王", MyApp.getResultUser().getNickname());
		assertEquals("0", MyApp.getResultUser().getGender());
	}

	@Test
	public void phoneLoginThenNextLaunchLogsInByItself() {
		TestBackend.register(b, PHONE, "小李");
		MyApp.setResultUser(null);
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		click(login, "loginmain_fragment", R.id.login_phone);
		type(login, "login_fragment", R.id.phone_et, PHONE);
		type(login, "login_fragment", R.id.user_pwd, "cuowu123");
		click(login, "login_fragment", R.id.go_next);
		TextView message = (TextView) fragment(login, "login_fragment").getView().findViewById(R.id.verify_msg_txt);
		TestBackend.await(() -> message.getVisibility() == View.VISIBLE);
		assertEquals("密码错误", message.getText().toString());

		type(login, "login_fragment", R.id.user_pwd, "mima1234");
		click(login, "login_fragment", R.id.go_next);
		TestBackend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// next launch: no guide (same version), the stored phone and password sign in again
		MyApp.setResultUser(null);
		SharedPrefsUtil.getInstance(null).setInt("us_app_version_key", 5);
		LoginSplashActivity splash = Robolectric.buildActivity(LoginSplashActivity.class).setup().get();
		TestBackend.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals("小李", MyApp.getResultUser().getNickname());
	}

	@Test
	public void forgottenPasswordIsResetWithTextedCode() {
		TestBackend.register(b, PHONE, "小赵");
		MyApp.setResultUser(null);
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		click(login, "loginmain_fragment", R.id.login_phone);
		click(login, "login_fragment", R.id.forget_pwd);
		String tag = "FORGER_PASSWORD_FRAGMENT";
		type(login, tag, R.id.phone_et, PHONE);
		click(login, tag, R.id.verify_send_imagebg);
		TestBackend.await(() -> b.captchaFor(PHONE, "3") != null);
		type(login, tag, R.id.phone_verify_num, b.captchaFor(PHONE, "3"));
		type(login, tag, R.id.user_pwd, "xinmima99");
		click(login, tag, R.id.go_next);
		TestBackend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("小赵", MyApp.getResultUser().getNickname());
		assertEquals(PHONE, PreferenceHelper.getString("US_LOGIN_UID", ""));
	}

	@Test
	public void qqSignInRegistersNewUserThenSignsInDirectly() throws Exception {
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		click(login, "loginmain_fragment", R.id.login_tqq);
		TestBackend.await(() -> fragment(login, "register_profile_fragment") != null);
		EditText nickname = (EditText) fragment(login, "register_profile_fragment").getView()
				.findViewById(R.id.nickname_et);
		assertEquals("QQ用户" + Tencent.TEST_OPENID.substring(0, 6), nickname.getText().toString());
		click(login, "register_profile_fragment", R.id.go_next);
		TestBackend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		String uid = MyApp.getResultUser().getUid();
		assertEquals("1", MyApp.getResultUser().getGender());

		MyApp.setResultUser(null);
		LoginMainActivity again = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		click(again, "loginmain_fragment", R.id.login_tqq);
		TestBackend.await(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(uid, MyApp.getResultUser().getUid());

		// the app ends and starts again: the splash goes to the main screen with the same user
		TestBackend.restartApp();
		SharedPrefsUtil.getInstance(null).setInt("us_app_version_key", 5);
		LoginSplashActivity splash = Robolectric.buildActivity(LoginSplashActivity.class).setup().get();
		TestBackend.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(uid, MyApp.getResultUser().getUid());
	}

	@Test
	public void weiboSignInRegistersNewUser() {
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		click(login, "loginmain_fragment", R.id.login_twb);
		TestBackend.await(() -> fragment(login, "register_profile_fragment") != null);
		click(login, "register_profile_fragment", R.id.go_next);
		TestBackend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("微博用户" + SsoHandler.TEST_UID, MyApp.getResultUser().getNickname());
		assertTrue(MyApp.getResultUser().getLink().getSina() != null);
	}

	@Test
	public void weChatSignInRegistersNewUserThenSignsInDirectly() {
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		signInWithWeChat(login);
		TestBackend.await(() -> fragment(login, "register_profile_fragment") != null);
		click(login, "register_profile_fragment", R.id.go_next);
		TestBackend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		String uid = MyApp.getResultUser().getUid();
		assertTrue(MyApp.getResultUser().getLink().getWeChat() != null);

		MyApp.setResultUser(null);
		LoginMainActivity again = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		signInWithWeChat(again);
		TestBackend.await(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(uid, MyApp.getResultUser().getUid());
	}

	// ------------------------------------------------------------ helpers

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

	/** Taps the WeChat button; Android then starts the WXEntryActivity that the WeChat stand-in answers. */
	private static void signInWithWeChat(Activity login) {
		click(login, "loginmain_fragment", R.id.login_weixin_ll);
		Intent toWeChat = shadowOf(login).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), toWeChat.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, toWeChat).setup();
	}

	private static void type(Activity a, String tag, int id, String text) {
		((EditText) view(a, tag, id)).setText(text);
	}
}
