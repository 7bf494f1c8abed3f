/*
 * Drives the app's start path from a reset state in each test. Some tests walk the first run
 * through the helpers: welcome, guide, pickup-point chooser, then the tab host. Others seed
 * SharedPreferences keys such as zitidian_id, has_finished_guide, username and password, and build
 * MainActivity directly. Tabs are switched by calling home, classify or me with a null view.
 * AppDriver.settle gives background replies time to land before the screen is read. Results are
 * read from screen texts, started intents, the static MainActivity.shopId, toasts, notifications
 * and files on disk.
 */
package com.galsavan.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavan.classify.RoutePlanActivity;
import com.galsavan.classify.ShengxianListActivity;
import com.galsavan.me.LoginActivity;
import com.galsavan.utils.Md5Utils;
import com.galsavan.utils.SpUtils;
import com.galsavan.utils.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import mallserver.ServerState;

/** The start path on the stand-in backend: guide, pickup point, nongmao tab, home tab, route. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	/**
	 * Runs before every test. Cookies, MainActivity.shopId and the saved position are statics, so
	 * without this reset they would carry over between tests in the same process; it also returns
	 * the backend data to its seed.
	 */
	@Before
	public void boot() throws Exception {
		AppDriver.boot();
	}

	/** A first run through the guide to the pickup-point chooser. */
	private Activity chooserOnFirstRun() throws Exception {
		// Four seconds per screen carry the welcome screen through to the guide. Its bt_to_main
		// button then leads on, with two seconds per screen.
		Activity splash = AppDriver.follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), 4000);
		splash.findViewById(R.id.bt_to_main).performClick();
		return AppDriver.follow(splash, 2000);
	}

	/** A first run that chooses 文三路自提点; returns the tab host it opens on (the nongmao tab). */
	private MainActivity mainOnFirstRun() throws Exception {
		Activity chooser = chooserOnFirstRun();
		// follow gives each screen that row 0 starts three seconds, so the first tab's requests
		// have returned before the tab host is handed back.
		AppDriver.tapItem((ListView) chooser.findViewById(R.id.lv_zitidian), 0);
		return (MainActivity) AppDriver.follow(chooser, 3000);
	}

	@Test
	public void firstRunWalksTheGuidePicksAPickupPointAndShowsNongmao() throws Exception {
		Activity chooser = chooserOnFirstRun();
		assertEquals(ShengxianListActivity.class, chooser.getClass());
		assertTrue(AppDriver.shows(chooser, "文三路自提点"));

		// zitidian_id is checked before follow, which shows that the tap itself writes the id; row
		// 1 stores "12".
		AppDriver.tapItem((ListView) chooser.findViewById(R.id.lv_zitidian), 1);
		assertEquals("12", SpUtils.getString(chooser, "zitidian_id", ""));
		Activity main = AppDriver.follow(chooser, 3000);
		assertEquals(MainActivity.class, main.getClass());
		String screen = AppDriver.screen(main);
		assertTrue(screen, screen.contains("自提点：西溪花园自提点"));
		assertTrue(screen, screen.contains("一元蔬菜"));
		assertTrue(screen, screen.contains("新用户专享"));
		// six goods in "一元蔬菜", fetched as two chained pages of four and two
		assertTrue(screen, screen.contains("小白菜 500g"));
		assertTrue(screen, screen.contains("洋葱 500g"));
		// The countdown text is read, two seconds of app time pass, and the text must then differ,
		// so the timer keeps ticking on the main looper.
		String countdown = ((TextView) main.findViewById(R.id.timer)).getText().toString();
		AppDriver.settle(2000);
		assertNotEquals(countdown, ((TextView) main.findViewById(R.id.timer)).getText().toString());
	}

	@Test
	public void aNongmaoReloadKeepsOneBannerDotPerPicture() throws Exception {
		SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_id", "11");
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppDriver.settle(3000);
		// Request 1 with result 680 makes the nongmao fragment reload. The viewGroup holding the
		// banner dots must still have 2 children; dots appended a second time would give 4.
		main.getSupportFragmentManager().findFragmentByTag("nongmao").onActivityResult(1, 680, null);
		AppDriver.settle(3000);
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
	}

	@Test
	public void theGuideAndTheTabsRunWhereTheDecimalSeparatorIsAComma() throws Exception {
		Locale locale = Locale.getDefault();
		// Locale.GERMANY writes 1.5 as "1,5". The finally block restores the default so later
		// tests in the JVM are not affected.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(ShengxianListActivity.class, chooserOnFirstRun().getClass());
			SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_id", "11");
			FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			AppDriver.settle(3000);
			assertEquals(2, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void homeTabShowsTheNearestShopFloorsForTheLocation() throws Exception {
		// With has_finished_guide set, the welcome screen skips the guide and opens MainActivity,
		// as the assertion below checks.
		SpUtils.putBoolean(RuntimeEnvironment.getApplication(), "has_finished_guide", true);
		SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_id", "11");
		Activity main = AppDriver.follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), 4000);
		assertEquals(MainActivity.class, main.getClass());
		((MainActivity) main).home(null);
		// Four seconds let the home tab's requests return: the area, the nearest shop, a floor and
		// one of its goods.
		AppDriver.settle(4000);
		String screen = AppDriver.screen(main);
		assertTrue(screen, screen.contains("文三路小区"));
		assertTrue(screen, screen.contains("速配生鲜超市"));
		assertTrue(screen, screen.contains("水果"));
		assertTrue(screen, screen.contains("赣南脐橙 1kg"));
		// The home load records the nearest shop in MainActivity.shopId, which boot had reset to
		// 0.
		assertEquals(1, MainActivity.shopId);
		// The ads reply is cached in a file named by the MD5 of its request address, so the file
		// existing shows the cache was written.
		assertTrue(SystemUtils.isFileExist(main, Md5Utils.encode("https://app.market.example/supei/index/ads")));
	}

	@Test
	public void homesCategoryFilterTakesATopCategoryWithoutSubcategories() throws Exception {
		SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_id", "11");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.home(null);
		AppDriver.settle(4000);
		main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.bt_fenlei).performClick();
		// Row 2 of the first-level list has no subcategories, so the second-level list must be
		// left with zero rows.
		AppDriver.tapItem((ListView) AppDriver.popup().findViewById(R.id.listview_a), 2); // 粮油
		assertEquals(0, ((ListView) AppDriver.popup().findViewById(R.id.listview_b)).getAdapter().getCount());
	}

	@Test
	public void choosingAnotherResidentialAreaReloadsHome() throws Exception {
		SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_id", "11");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.home(null);
		AppDriver.settle(4000);
		View home = main.getSupportFragmentManager().findFragmentByTag("home").getView();
		home.findViewById(R.id.tv_location).performClick();
		// The intent is kept so that the area list's result can be handed back with it, in place
		// of the system.
		Intent toList = shadowOf(main).getNextStartedActivity();
		Activity areas = AppDriver.start(toList);
		assertTrue(AppDriver.shows(areas, "西溪花园"));
		AppDriver.tapItem((ListView) areas.findViewById(R.id.lv_xiaoqu_list), 1);
		assertTrue(areas.isFinishing());
		shadowOf(main).receiveResult(toList, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
		AppDriver.settle(4000);
		// home is the view taken before the result arrived, so its location text was updated in
		// place.
		assertEquals("西溪花园", ((TextView) home.findViewById(R.id.tv_location)).getText().toString());
		assertTrue(AppDriver.shows(main, "速配生鲜超市"));
	}

	@Test
	public void pickupPointOpensItsRoute() throws Exception {
		Activity chooser = Robolectric.buildActivity(ShengxianListActivity.class).setup().get();
		AppDriver.settle(2000);
		ListView points = (ListView) chooser.findViewById(R.id.lv_zitidian);
		// getView with a null convertView builds row 0 off screen, so its bt_look_detail button
		// can be clicked without any layout.
		points.getAdapter().getView(0, null, points).findViewById(R.id.bt_look_detail).performClick();
		Intent route = shadowOf(chooser).getNextStartedActivity();
		assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
		Activity screen = AppDriver.start(route);
		assertTrue(AppDriver.shows(screen, "文三路自提点"));
		assertTrue(AppDriver.shows(screen, "文三路120号便利店"));
	}

	@Test
	public void homeHidesTheCart() throws Exception {
		MainActivity main = mainOnFirstRun();
		main.findViewById(R.id.cart_text).performClick();
		AppDriver.settle(2000);
		// The cart tab shows 结算(0) for an empty cart; switching to home must remove it from the
		// screen.
		assertTrue(AppDriver.shows(main, "结算(0)"));
		main.findViewById(R.id.home_text).performClick();
		AppDriver.settle(4000);
		assertTrue(AppDriver.shows(main, "速配生鲜超市"));
		assertFalse(AppDriver.shows(main, "结算(0)"));
	}

	@Test
	public void theRouteMeasuresFromTheDeviceLocationBeforeHomeIsOpened() throws Exception {
		Activity chooser = chooserOnFirstRun();
		ListView points = (ListView) chooser.findViewById(R.id.lv_zitidian);
		points.getAdapter().getView(0, null, points).findViewById(R.id.bt_look_detail).performClick();
		// The route's 385 m is measured from the device location even before the home tab has run.
		// The location button on the tab host below must give the same distance.
		assertTrue(AppDriver.shows(AppDriver.next(chooser), "距离您约 385 米"));
		AppDriver.tapItem(points, 0);
		MainActivity main = (MainActivity) AppDriver.follow(chooser, 3000);
		main.findViewById(R.id.iv_location).performClick();
		assertTrue(AppDriver.shows(AppDriver.next(main), "距离您约 385 米"));
	}

	@Test
	public void theNearbyTabsRouteShowsThePickupPointsAddress() throws Exception {
		MainActivity main = mainOnFirstRun();
		main.classify(null);
		AppDriver.settle(2000);
		main.findViewById(R.id.bt_look_map).performClick();
		assertTrue(AppDriver.shows(AppDriver.next(main), "文三路120号便利店"));
	}

	@Test
	public void anUpdateDownloadsAndTheSignatureCheckRefusesAFileThatIsNotThisApp() throws Exception {
		// The offered version 1.1 makes the welcome screen show an update popup within a second;
		// bt_ok starts the download.
		ServerState.offerAppVersion("1.1");
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AppDriver.settle(1000);
		AppDriver.popup().findViewById(R.id.bt_ok).performClick();
		AppDriver.settle(2000);
		// the download ran (its progress notification shows), then the check refused the file and removed it
		assertEquals(1, shadowOf((NotificationManager) welcome.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		// The refused download, mmg_1.1.apk, must be gone from external storage, and the welcome
		// screen still moves on to MainActivity.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "mmg_1.1.apk").exists());
		assertEquals(MainActivity.class, AppDriver.next(welcome).getClass());
	}

	/** Opens the tab host with a user and password saved by an earlier login. */
	private MainActivity startMainWithSavedPassword(String password) {
		SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_id", "11");
		SpUtils.putString(RuntimeEnvironment.getApplication(), "username", "mall_demo");
		// The password is saved as its MD5 hash. "123456" makes the silent login succeed and
		// "wrong" makes it fail; two seconds let that reply return.
		SpUtils.putString(RuntimeEnvironment.getApplication(), "password", Md5Utils.encode(password));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppDriver.settle(2000);
		return main;
	}

	@Test
	public void mainLogsTheSavedUserInAgainSilently() throws Exception {
		MainActivity main = startMainWithSavedPassword("123456");
		main.me(null);
		AppDriver.settle(2000);
		assertTrue(AppDriver.shows(main, "手机已验证"));
	}

	@Test
	public void aWrongSavedPasswordLeavesTheUserLoggedOut() throws Exception {
		MainActivity main = startMainWithSavedPassword("wrong");
		main.me(null);
		// With the login refused, opening the me tab starts LoginActivity at once, so no settle is
		// needed before next reads it.
		assertEquals(LoginActivity.class, AppDriver.next(main).getClass());
	}
}
