package com.galsavan.cc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galsavan.utils.Md5Utils;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.SpUtils;
import com.lidroid.xutils.HttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import mallserver.MallServer;

/** Runs the app under Robolectric the way the device would: starts screens, lets time and replies pass, reads the screen. */
public class AppDriver {

	/** Makes sure the stand-in backend answers from its seed, and starts the app afresh in the foreground (no session, shop or position kept), as on a device. */
	public static void boot() throws Exception {
		MallServer.reset();
		MyCookieStore.cookieStore = null;
		MainActivity.shopId = 0;
		MainActivity.my_position = "";
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setTasks(Collections.singletonList(task));
	}

	/** Lets the given app time pass on the main looper while background requests come back. */
	public static void settle(long millis) {
		long step = 100;
		for (long t = 0; t <= millis; t += step) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			drain();
		}
	}

	/** Waits (10 s at most) until no request is in flight and every reply has been handled on the main thread. */
	private static void drain() {
		ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(HttpUtils.class, "EXECUTOR");
		long deadline = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < deadline;) {
			boolean busy = requests.getActiveCount() > 0 || !requests.getQueue().isEmpty();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Follows the screens each one starts, after letting `millis` of app time pass on each, until none starts another. */
	public static Activity follow(Activity activity, long millis) throws ClassNotFoundException {
		while (true) {
			settle(millis);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				return activity;
			}
			activity = start(next);
		}
	}

	/** The screen's name and the texts it shows. */
	public static String screen(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), sb);
			}
		}
	}

	/** Taps a row of a list or grid, as a finger would. */
	public static void tapItem(AdapterView<?> list, int position) {
		settle(0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Whether the screen shows the text. */
	public static boolean shows(Activity activity, String text) {
		return screen(activity).contains(text);
	}

	/** The texts of every row of a list or grid, on screen or not. */
	public static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), sb);
		}
		return sb.toString();
	}

	/** The row of a list or grid that shows the text, or null. */
	public static View row(AdapterView<?> list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (screen(row).contains(text)) {
				return row;
			}
		}
		return null;
	}

	/** Scrolls a list to its last row and lets it come to rest there, as a finger would. */
	public static void scrollToEnd(AbsListView list) {
		settle(0);
		list.setSelection(list.getCount() - 1);
		settle(0);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Opens the tab host for the sample user, whom it logs in silently with the password an earlier login saved. */
	public static MainActivity loggedInMain() {
		MyCookieStore.cookieStore = null;
		SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_id", "11");
		SpUtils.putString(RuntimeEnvironment.getApplication(), "username", "mall_demo");
		SpUtils.putString(RuntimeEnvironment.getApplication(), "password", Md5Utils.encode("123456"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(2000);
		return main;
	}

	/** The content of the popup window the app showed last. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Logs the sample user in through the app's login screen, as a person would; returns that screen. */
	public static Activity login() {
		Activity login = Robolectric.buildActivity(com.galsavan.me.LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.et_username)).setText("mall_demo");
		((TextView) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.button_login).performClick();
		settle(0);
		return login;
	}

	/** Hands the result a finished screen set back to the screen that started it for that result, as the system would. */
	public static void returnResult(Activity finished, Activity caller, Intent started) {
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Brings a screen back to the front after the one it started has closed (onPause, onResume), as the system would. */
	public static void resume(Activity activity) {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
	}

	/** The texts a view and the views in it show. */
	public static String screen(View view) {
		StringBuilder sb = new StringBuilder();
		texts(view, sb);
		return sb.toString();
	}

	/** Starts the screen the activity started last, as the system would; null when it started none. */
	public static Activity next(Activity activity) throws ClassNotFoundException {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	/** Lets app time pass as settle does, until the condition holds or `millis` of app time have passed. */
	public static void settleUntil(BooleanSupplier done, long millis) {
		for (long t = 0; t < millis && !done.getAsBoolean(); t += 500) {
			settle(500);
		}
	}
}
