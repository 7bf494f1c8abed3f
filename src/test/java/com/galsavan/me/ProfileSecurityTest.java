/*
 * Works the profile and security-centre screens from the "me" tab through AccountDriver's
 * statically imported helpers: startApp, openMe, openMeAsNewUser, openRow, tap, type, next,
 * nextIntent, toast, expect and SMS_CODE. The profile, login-password and first-pay-password tests
 * each register a new user under a distinct phone number. The pay-password change and reset tests
 * log in as mall_demo. walletPaysWith proves that a pay password works by paying mall_demo's
 * unpaid order 1 from the wallet. securityFormsRefuseWrongInput walks each form's checks in order,
 * and each step corrects the previous error so the next check is reached.
 */
package com.galsavan.me;

import static com.galsavan.me.AccountDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.galsavan.cc.AppDriver;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.PaySuccessActivity;
import com.galsavan.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The profile and the security centre (login and pay passwords), from the "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSecurityTest {

	@Test
	public void theProfileSavesSexDistrictAndAPhotoThatTheMeTabShows() throws Exception {
		MainActivity main = startApp();
		MeFragment me = openMeAsNewUser(main, "13700000011", "secret1");
		me.getView().findViewById(R.id.layout_me_1).performClick();
		// The intent is read first and then started, so it can be handed back later to
		// returnResult for the me tab's result.
		Intent started = nextIntent();
		Activity profile = AppDriver.start(started);
		AppDriver.settle(2000);
		assertEquals("13700000011", text(profile, R.id.et_nickname));
		// A new user has no district yet, so the button shows its placeholder.
		assertEquals("请选择", text(profile, R.id.bt_location));

		tap(profile, R.id.bt_location);
		// the last district the list offers
		ListView districts = (ListView) AppDriver.popup().findViewById(R.id.lv_location);
		// Picking count minus one avoids fixing an index. Here that last district is 汉南区.
		AppDriver.tapItem(districts, districts.getCount() - 1);
		AppDriver.settle(1000);
		assertEquals("汉南区", text(profile, R.id.bt_location));
		profile.findViewById(R.id.rb_woman).performClick();
		profile.findViewById(R.id.iv_userinfo_photo).performClick();
		AppDriver.popup().findViewById(R.id.bt_camera).performClick();
		Intent camera = nextIntent();
		// The camera request is answered with a 40×40 bitmap in the "data" extra, the form a
		// camera thumbnail result takes, and the screen then uploads it.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		AppDriver.settle(3000);
		assertEquals("头像上传成功", toast());
		tap(profile, R.id.userinfo_save);
		assertEquals("保存成功", toast());
		// Passing the result back to main, with the intent that started the profile, lets the me
		// tab refresh from the saved profile.
		AppDriver.returnResult(profile, main, started);
		AppDriver.settle(3000);
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		// The two image files under mmg on external storage must be byte for byte equal.
		assertArrayEquals(Files.readAllBytes(Paths.get(sdcard, "mmg/111.jpg")), Files.readAllBytes(Paths.get(sdcard, "mmg/mmg_image_1.jpg")));

		// Reopening the profile reads the saved district and sex back from the backend.
		Activity again = openRow(me, R.id.layout_me_1);
		assertEquals("汉南区", text(again, R.id.bt_location));
		assertTrue(((RadioButton) again.findViewById(R.id.rb_woman)).isChecked());
	}

	@Test
	public void savingTheProfileKeepsTheDistrictItShows() throws Exception {
		MeFragment me = openMe(startApp(), "mall_demo", "123456");
		Activity profile = openRow(me, R.id.layout_me_1);
		// mall_demo already has 武昌区, and saving without touching the district must not reset it.
		assertEquals("武昌区", text(profile, R.id.bt_location));
		tap(profile, R.id.userinfo_save);
		assertEquals("保存成功", toast());
		assertEquals("武昌区", text(openRow(me, R.id.layout_me_1), R.id.bt_location));
	}

	@Test
	public void changingTheLoginPasswordTakesAnSmsCodeAndLogsOut() throws Exception {
		MeFragment me = openMeAsNewUser(startApp(), "13700000012", "secret1");
		Activity safeCenter = openRow(me, R.id.layout_me_2);
		// The verified-phone line shows the number the user registered with.
		assertEquals("13700000012", text(safeCenter, R.id.tv_cellVerified));
		tap(safeCenter, R.id.layout_safecenter_1);
		Activity change = next();
		type(change, R.id.et_phone, "13700000012");
		// A code must be requested for the bound phone before the form is saved. SMS_CODE is the
		// code the form then accepts.
		tap(change, R.id.bt_getcode);
		assertEquals("验证码已发送", toast());
		type(change, R.id.et_originpassword, "secret1");
		type(change, R.id.et_newpassword_1, "secret2");
		type(change, R.id.et_newpassword_2, "secret2");
		type(change, R.id.et_code, SMS_CODE);
		tap(change, R.id.loginpassword_save);
		assertEquals("修改成功", toast());
		assertTrue(change.isFinishing());

		// After the change the app opens the login screen, where the old password is refused and
		// the new one accepted.
		LoginActivity login = (LoginActivity) next();
		login(login, "13700000012", "secret1");
		assertEquals("密码错误", toast());
		login(login, "13700000012", "secret2");
		assertEquals("登录成功", toast());
	}

	/** Sets the first pay password from the security centre. */
	private static void setPayPassword(Activity safeCenter, String password) throws Exception {
		// For a user without a pay password, this row opens the form with et_pass and
		// et_confirmpass, not the change form mall_demo gets.
		tap(safeCenter, R.id.layout_safecenter_2);
		Activity pay = next();
		type(pay, R.id.et_pass, password);
		type(pay, R.id.et_confirmpass, password);
		tap(pay, R.id.paypassword_save);
		assertEquals("设置支付密码成功", toast());
	}

	/** Whether the sample user's unpaid order 1 is paid from the wallet with this pay password. */
	private static boolean walletPaysWith(String password) throws Exception {
		// The order details are opened by intent for sale order 1, so no order list is needed.
		Activity details = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetails.class).putExtra("saleOrderId", 1));
		AppDriver.settle(3000);
		tap(details, R.id.bt_ok);
		Activity pay = next();
		// cb_mmg_pay selects payment from the wallet balance, which uses the pay password.
		pay.findViewById(R.id.cb_mmg_pay).performClick();
		type(pay, R.id.et_mmg_pay_password, password);
		tap(pay, R.id.bt_order_success_pay);
		// This waits up to 10000 ms for the pay screen to start another screen. The method returns
		// true only when that screen is PaySuccessActivity.
		AppDriver.settleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null, 10000);
		return AppDriver.next(pay) instanceof PaySuccessActivity;
	}

	@Test
	public void aNewUsersFirstPayPasswordIsKept() throws Exception {
		MeFragment me = openMeAsNewUser(startApp(), "13700000013", "secret1");
		setPayPassword(openRow(me, R.id.layout_me_2), "pay111");
		tap(openRow(me, R.id.layout_me_2), R.id.layout_safecenter_2);
		// Once a pay password exists, the same row opens a screen with the forgot-password button
		// visible.
		assertEquals(View.VISIBLE, next().findViewById(R.id.bt_getpaypass).getVisibility());
	}

	@Test
	public void thePayPasswordIsChangedWithAnSmsCodeAndPaysWithIt() throws Exception {
		Activity safeCenter = openRow(openMe(startApp(), "mall_demo", "123456"), R.id.layout_me_2);
		tap(safeCenter, R.id.layout_safecenter_2);
		Activity pay = next();
		// 13800138000 is the phone bound to mall_demo, and the code request checks it.
		type(pay, R.id.et_phone, "13800138000");
		tap(pay, R.id.bt_getcode);
		assertEquals("验证码已发送", toast());
		type(pay, R.id.et_newpass, "pay222");
		type(pay, R.id.et_confirmnewpass, "pay222");
		type(pay, R.id.et_code, SMS_CODE);
		tap(pay, R.id.paypassword_save);
		assertEquals("修改成功", toast());
		assertTrue(walletPaysWith("pay222"));
	}

	@Test
	public void aForgottenPayPasswordIsResetAfterAnSmsCodeAndPaysWithIt() throws Exception {
		Activity safeCenter = openRow(openMe(startApp(), "mall_demo", "123456"), R.id.layout_me_2);
		tap(safeCenter, R.id.layout_safecenter_2);
		tap(next(), R.id.bt_getpaypass);
		Activity forgot = next();
		type(forgot, R.id.et_phone, "13800138000");
		tap(forgot, R.id.bt_getcode);
		// The forgot-password screen confirms the code request with a message of its own.
		assertEquals("请求已发出,若长时间未收到短信请重试", toast());
		type(forgot, R.id.et_code, SMS_CODE);
		tap(forgot, R.id.bt_save);
		// Saving with a correct code starts the reset screen with the phone in the "phone" extra,
		// and the test then starts that screen itself.
		Intent reset = nextIntent();
		assertEquals("13800138000", reset.getStringExtra("phone"));
		Activity resetScreen = AppDriver.start(reset);
		type(resetScreen, R.id.et_password1, "pay333");
		type(resetScreen, R.id.et_password2, "pay333");
		tap(resetScreen, R.id.bt_ok);
		assertEquals("重置密码成功", toast());
		assertTrue(walletPaysWith("pay333"));
	}

	@Test
	public void securityFormsRefuseWrongInput() throws Exception {
		Activity safeCenter = openRow(openMe(startApp(), "mall_demo", "123456"), R.id.layout_me_2);
		tap(safeCenter, R.id.layout_safecenter_1);
		Activity change = next();
		tap(change, R.id.loginpassword_save);
		// With every field empty, the first complaint is about the password.
		assertEquals("密码不能为空", toast());
		type(change, R.id.et_newpassword_1, "abcdef");
		type(change, R.id.et_newpassword_2, "abcdef");
		// The wrong original password is refused before any comparison of the new passwords.
		expect(change, R.id.loginpassword_save, "原密码输入错误", R.id.et_originpassword, "wrong12");
		type(change, R.id.et_originpassword, "123456");
		expect(change, R.id.loginpassword_save, "两次输入的新密码不一致", R.id.et_newpassword_2, "abcdeg");
		type(change, R.id.et_newpassword_1, "123456");
		// A new password equal to the original 123456 is refused.
		expect(change, R.id.loginpassword_save, "新密码不能和原密码相同", R.id.et_newpassword_2, "123456");
		type(change, R.id.et_newpassword_1, "abc");
		// "abc" is too short for the stated range of 6 to 20.
		expect(change, R.id.loginpassword_save, "新密码长度必须大于6且小于20", R.id.et_newpassword_2, "abc");
		type(change, R.id.et_newpassword_1, "abcdef");
		// With valid passwords, the phone, the code and then the code's value are checked in that
		// order.
		expect(change, R.id.loginpassword_save, "请输入手机号以获取验证码", R.id.et_newpassword_2, "abcdef");
		expect(change, R.id.loginpassword_save, "请输入验证码", R.id.et_phone, "13800138000");
		expect(change, R.id.loginpassword_save, "数据异常或验证码错误，请退出后重试", R.id.et_code, "000000");
		// Requesting a code for a phone other than the bound one is refused, and so is requesting
		// one with no phone.
		expect(change, R.id.bt_getcode, "该手机号与绑定的手机号码不匹配", R.id.et_phone, "13900000000");
		expect(change, R.id.bt_getcode, "请输入手机号", R.id.et_phone, "");

		// mall_demo already has a pay password, so this screen shows the change form with
		// et_newpass and et_confirmnewpass.
		Activity pay = AppDriver.start(new Intent(safeCenter, PayPasswordActivity.class));
		type(pay, R.id.et_newpass, "12345");
		// Five characters is below the minimum of six.
		expect(pay, R.id.paypassword_save, "密码长度不能小于6不能大于20", R.id.et_confirmnewpass, "12345");
		type(pay, R.id.et_newpass, "123456");
		expect(pay, R.id.paypassword_save, "两次输入密码不一致", R.id.et_confirmnewpass, "123457");
		expect(pay, R.id.bt_getcode, "请输入正确的手机号", R.id.et_phone, "123");

		Activity forgot = AppDriver.start(new Intent(pay, GetPaypasswordActivity.class));
		// The same malformed phone gives a different message from bt_save than from bt_getcode.
		expect(forgot, R.id.bt_save, "请输入正确的手机号码", R.id.et_phone, "123");
		expect(forgot, R.id.bt_getcode, "请输入正确的手机号", R.id.et_phone, "123");
		// 13900000000 is well formed but not mall_demo's bound phone, so the code request fails.
		expect(forgot, R.id.bt_getcode, "获取验证码失败", R.id.et_phone, "13900000000");
		expect(forgot, R.id.bt_save, "请输入验证码", R.id.et_phone, "13800138000");
		expect(forgot, R.id.bt_save, "验证码错误，请重试", R.id.et_code, "000000");

		Activity reset = AppDriver.start(new Intent(forgot, ResetPasswordActivity.class).putExtra("phone", "13800138000"));
		type(reset, R.id.et_password1, "12345");
		expect(reset, R.id.bt_ok, "密码长度不能小于6", R.id.et_password2, "12345");
		// Twenty-one characters is one above the maximum of twenty.
		type(reset, R.id.et_password1, "123456789012345678901");
		expect(reset, R.id.bt_ok, "密码长度不能大于20", R.id.et_password2, "123456789012345678901");
		type(reset, R.id.et_password1, "123456");
		expect(reset, R.id.bt_ok, "两次密码不一致", R.id.et_password2, "123457");
	}
}
