package com.galsavan.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galsavan.cc.AppDriver;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;
import com.galsavan.cc.WelcomeActivity;
import com.galsavan.utils.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the account screens from the app's start: the tab host, login, registration, the "me" tab, typing and tapping. */
final class AccountDriver {
	/** The code every SMS of the stand-in brings (seed.json smsCode). */
	static final String SMS_CODE = "246810";

	private AccountDriver() {
	}

	/** Starts the app from WelcomeActivity, past the guide and with a pickup point chosen; returns the tab host. */
	static MainActivity startApp() throws Exception {
		AppDriver.boot();
		SpUtils.putBoolean(RuntimeEnvironment.getApplication(), "has_finished_guide", true);
		SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_id", "11");
		return (MainActivity) AppDriver.follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), 4000);
	}

	/** Taps the "me" tab while nobody is logged in: it opens the login screen. */
	static LoginActivity openLogin(MainActivity main) throws Exception {
		main.me(null);
		return (LoginActivity) next();
	}

	static void login(LoginActivity login, String username, String password) {
		type(login, R.id.et_username, username);
		type(login, R.id.et_password, password);
		tap(login, R.id.button_login);
	}

	/** Taps the "me" tab and returns it. */
	static MeFragment showMe(MainActivity main) {
		main.me(null);
		AppDriver.settle(2000);
		return (MeFragment) main.getSupportFragmentManager().findFragmentByTag("me");
	}

	/** Logs the user in from the "me" tab and opens the tab. */
	static MeFragment openMe(MainActivity main, String username, String password) throws Exception {
		login(openLogin(main), username, password);
		return showMe(main);
	}

	/** Registers a phone from the login screen with the code its SMS brings; the login screen then logs it in. */
	static void register(LoginActivity login, String phone, String password) throws Exception {
		tap(login, R.id.button_login_regist);
		Intent started = nextIntent();
		Activity regist = AppDriver.start(started);
		type(regist, R.id.et_phone, phone);
		tap(regist, R.id.bt_getcode);
		type(regist, R.id.et_code, SMS_CODE);
		type(regist, R.id.et_password, password);
		tap(regist, R.id.button_regist);
		AppDriver.returnResult(regist, login, started);
		AppDriver.settle(2000);
	}

	/** Registers a new user from the "me" tab and opens the tab. */
	static MeFragment openMeAsNewUser(MainActivity main, String phone, String password) throws Exception {
		register(openLogin(main), phone, password);
		return showMe(main);
	}

	/** Taps a row of the "me" tab and returns the screen it opens. */
	static Activity openRow(MeFragment me, int id) throws Exception {
		me.getView().findViewById(id).performClick();
		return next();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(MeFragment me, int id) {
		return ((TextView) me.getView().findViewById(id)).getText().toString();
	}

	/** Taps a view and lets the replies of what it sends come back. */
	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		AppDriver.settle(3000);
	}

	/** Types the text into the field, taps the button and checks the message it shows. */
	static void expect(Activity activity, int button, String message, int field, String text) {
		type(activity, field, text);
		tap(activity, button);
		assertEquals(message, toast());
	}


	static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the screen started last. */
	static Activity next() throws Exception {
		Activity activity = AppDriver.start(nextIntent());
		AppDriver.settle(2000);
		return activity;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
