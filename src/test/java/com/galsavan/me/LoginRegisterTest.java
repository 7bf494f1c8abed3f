/*
 * Robolectric tests that take a user through the login, registration and forgotten-password
 * screens by tapping and typing, using the AccountDriver helpers. They then check the toast shown,
 * the login screen's result and finishing state, and what SpUtils holds afterwards. Each test
 * begins with startApp and reaches the screens only through taps, as a user would. The reset test
 * first registers a new number, so its old password is known and can be shown to stop working.
 */
package com.galsavan.me;

import static com.galsavan.me.AccountDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;
import com.galsavan.utils.Md5Utils;
import com.galsavan.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Register, log in, log out and the forgotten login password, from the "me" tab of the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {
	/**
	 * This is the application Robolectric runs the activities in, so SpUtils reads made here see
	 * what the login screen stored.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void registeringSendsACodeThenLogsTheNewUserIn() throws Exception {
		MainActivity main = startApp();
		LoginActivity login = openLogin(main);
		register(login, "13700000001", "secret1");

		assertEquals("登录成功", toast());
		// A successful registration ends with the login screen handing 101 back to the main screen
		// as its result code.
		assertEquals(101, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		assertEquals("13700000001", SpUtils.getString(app, "username", ""));
		// The password is kept as its Md5Utils encoding, not as typed.
		assertEquals(Md5Utils.encode("secret1"), SpUtils.getString(app, "password", ""));
		// The tab is shown only after login has finished, so it reads the user name just stored.
		MeFragment me = showMe(main);
		assertEquals("13700000001", text(me, R.id.tv_nickname));
	}

	@Test
	public void loggingInKeepsTheSessionCookieForTheMeTab() throws Exception {
		MainActivity main = startApp();
		LoginActivity login = openLogin(main);
		login(login, "mall_demo", "123456");

		assertEquals("登录成功", toast());
		assertTrue(login.isFinishing());
		assertTrue(SpUtils.getBoolean(app, "islogin", false));
		MeFragment me = showMe(main);
		assertTrue(me.isVisible());
		assertEquals("手机已验证", text(me, R.id.tv_cellVerified));
	}

	@Test
	public void loggingOutEndsTheSessionAndAsksForALoginAgain() throws Exception {
		MainActivity main = startApp();
		MeFragment me = openMe(main, "mall_demo", "123456");
		Activity login = openRow(me, R.id.layout_me_11);

		assertEquals(LoginActivity.class, login.getClass());
		assertFalse(SpUtils.getBoolean(app, "islogin", true));
		// The default is null, so a missing key would fail here; the stored password must be
		// present but blanked.
		assertEquals("", SpUtils.getString(app, "password", null));
		// Asking for the tab while logged out starts the login screen instead of showing the tab.
		main.me(null);
		assertEquals(LoginActivity.class, next().getClass());
	}

	@Test
	public void aForgottenLoginPasswordIsResetWithAnSmsCode() throws Exception {
		MainActivity main = startApp();
		// A new number is registered so its old password is known and can be seen failing after
		// the reset.
		MeFragment me = openMeAsNewUser(main, "13700000002", "oldpass1");
		LoginActivity login = (LoginActivity) openRow(me, R.id.layout_me_11);
		tap(login, R.id.button_login_getpassword);
		Activity forgot = next();
		type(forgot, R.id.et_phone, "13700000002");
		tap(forgot, R.id.button_getpassword_getcode);
		assertEquals("请求已发出,若长时间未收到短信请重试", toast());
		type(forgot, R.id.et_code, SMS_CODE);
		type(forgot, R.id.et_pwd, "newpass1");
		tap(forgot, R.id.button_getpassword_resetpassword);
		assertEquals("重置密码成功,请使用新密码登录", toast());
		assertTrue(forgot.isFinishing());

		// The login screen stays open under the reset screen, so it is reused for both attempts.
		login(login, "13700000002", "oldpass1");
		assertEquals("密码错误", toast());
		login(login, "13700000002", "newpass1");
		assertEquals("登录成功", toast());
	}

	@Test
	public void emptyPasswordsAreRefusedBeforeAnythingIsSent() throws Exception {
		LoginActivity login = openLogin(startApp());
		login(login, "mall_demo", "");
		assertEquals("用户名或密码不能为空", toast());

		tap(login, R.id.button_login_getpassword);
		Activity forgot = next();
		type(forgot, R.id.et_phone, "13800138000");
		// No new password is typed, so the reset is refused before any request is made.
		type(forgot, R.id.et_code, SMS_CODE);
		tap(forgot, R.id.button_getpassword_resetpassword);
		assertEquals("请将信息填写完整", toast());
	}

	@Test
	public void wrongInputsShowTheirMessages() throws Exception {
		LoginActivity login = openLogin(startApp());
		login(login, "mall_demo", "654321");
		assertEquals("密码错误", toast());
		login(login, "nobody_here", "123456");
		assertEquals("用户不存在", toast());

		tap(login, R.id.button_login_regist);
		Activity regist = next();
		// The registration checks run in order, each filling one more field so the next rule is
		// reached: a 10-digit number, a number already registered, a missing password, a
		// 5-character password, a wrong code, then a bad recommendation code.
		expect(regist, R.id.bt_getcode, "请输入正确的手机号", R.id.et_phone, "1380013800");
		expect(regist, R.id.bt_getcode, "该手机号已注册", R.id.et_phone, "13800138000");
		expect(regist, R.id.button_regist, "请填写完整", R.id.et_phone, "13700000003");
		type(regist, R.id.et_code, SMS_CODE);
		expect(regist, R.id.button_regist, "密码长度为6至20", R.id.et_password, "12345");
		// A code is typed but none has been requested yet, so it is refused.
		expect(regist, R.id.button_regist, "验证码不正确", R.id.et_password, "123456");
		// Requesting a code makes SMS_CODE valid, so the next failure can only come from the
		// recommendation code.
		tap(regist, R.id.bt_getcode);
		expect(regist, R.id.button_regist, "推荐码填写错误，请重新输入", R.id.et_recomm_code, "MD9999");

		tap(login, R.id.button_login_getpassword);
		Activity forgot = next();
		// A number starting with 2 fails the phone-number format check before anything is sent.
		expect(forgot, R.id.button_getpassword_getcode, "请输入正确的手机号", R.id.et_phone, "23800138000");
		expect(forgot, R.id.button_getpassword_getcode, "该手机号与绑定的手机号码不匹配", R.id.et_phone, "13600000000");
		type(forgot, R.id.et_pwd, "123456");
		expect(forgot, R.id.button_getpassword_resetpassword, "验证码不正确", R.id.et_code, "000000");
	}
}
