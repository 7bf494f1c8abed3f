package com.galsavan.cc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import com.galsavan.utils.Md5Utils;
import com.galsavan.utils.SpUtils;

import mallserver.MallServer;

/** Runs the app under Robolectric the way the device would: starts screens, lets time and replies pass, reads the screen. */
public class AppDriver {

	/** Makes sure the stand-in backend answers, and tells the app it runs in the foreground, as on a device. */
	public static void boot() throws Exception {
		MallServer.ensureRunning();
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
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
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
	public static void tapItem(android.widget.AdapterView<?> list, int position) {
		settle(0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Whether the screen shows the text. */
	public static boolean shows(Activity activity, String text) {
		return screen(activity).contains(text);
	}

	/** Opens the tab host for the sample user, whom it logs in silently with the password an earlier login saved. */
	public static MainActivity loggedInMain() {
		SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_id", "11");
		SpUtils.putString(RuntimeEnvironment.getApplication(), "username", "mall_demo");
		SpUtils.putString(RuntimeEnvironment.getApplication(), "password", Md5Utils.encode("123456"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(2000);
		return main;
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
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
