/*
 * Robolectric tests of the "me" tab for the sample account, each logging in through
 * AccountDriver.openMe first. They check the tab's labels, which activity each row starts and with
 * which extra, and that unfavouriting removes list rows and lowers the tab's counters. They also
 * cover the coupon list, the message screen's toggles and the update check on the about screen.
 * Some tests change shared state before acting: the image loader is rebuilt with a downloader that
 * records addresses, the installed versionName is overwritten through the package manager shadow,
 * and ServerState is told which version to offer.
 */
package com.galsavan.me;

import static com.galsavan.cc.AppDriver.row;
import static com.galsavan.me.AccountDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavan.cc.AppDriver;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mallserver.ServerState;

/** The "me" tab of the sample user: what it shows, its rows, favourites, coupons, messages and about. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	/**
	 * Each call starts a fresh main screen and logs in as the sample user.
	 */
	private MeFragment openMe() throws Exception {
		return AccountDriver.openMe(startApp(), "mall_demo", "123456");
	}

	@Test
	public void meTabShowsTheUserAndEachRowOpensItsScreen() throws Exception {
		MeFragment me = openMe();
		assertEquals("13800138000", text(me, R.id.tv_nickname));
		assertEquals("手机已验证", text(me, R.id.tv_cellVerified));
		assertEquals("秒币推荐码：MD1001", text(me, R.id.tv_recommCode));

		// Each entry holds the view id to click, the activity it must start, and the string extra
		// it must carry, or null when no extra is checked.
		Object[][] rows = { { R.id.iv_msg, MessageActivity.class, null }, { R.id.layout_me_store_shops, StoreActivity.class, "shops" },
				{ R.id.layout_me_store_goods, StoreActivity.class, "goods" }, { R.id.imageView_me_Photo, UserInfoActivity.class, null },
				{ R.id.layout_me_1, UserInfoActivity.class, null }, { R.id.button_me_status_1, OrderActivity.class, "1" },
				{ R.id.button_me_status_2, OrderActivity.class, "2" }, { R.id.button_me_status_3, OrderActivity.class, "3" },
				{ R.id.button_me_status_4, OrderActivity.class, "4" }, { R.id.layout_me_4, OrderActivity.class, "0" },
				{ R.id.button_me_status_5, AfterSaleActivity.class, null }, { R.id.layout_me_0, JifenStoreActivity.class, null },
				{ R.id.layout_me_0_1, MyExchangeActivity.class, null }, { R.id.layout_me_2, SafeCenterActivity.class, null },
				{ R.id.layout_me_3, AddressActivity.class, null }, { R.id.layout_me_5, CouponActivity.class, null },
				{ R.id.layout_me_6, MiaoBiActivity.class, null }, { R.id.layout_me_7, CashAccountActivity.class, null },
				{ R.id.layout_me_9, ReviewActivity.class, null }, { R.id.rl_about, AboutActivity.class, null } };
		for (Object[] row : rows) {
			// Each click's intent is read before the next click, so the rows are checked one at a
			// time in table order.
			me.getView().findViewById((Integer) row[0]).performClick();
			Intent started = nextIntent();
			assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
			if (row[2] != null) {
				// StoreActivity takes its extra under store_type and every other row under
				// orderstatus1; for example, button_me_status_3 must start OrderActivity with "3",
				// and layout_me_4 with "0".
				assertEquals(row[2], started.getStringExtra(row[1] == StoreActivity.class ? "store_type" : "orderstatus1"));
			}
		}
	}

	@Test
	public void meTabShowsTheAvatarAtTheAddressTheProfileStored() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Downloads run on the loader's own threads while the test reads the list, hence a
		// thread-safe list.
		List<String> shown = new CopyOnWriteArrayList<String>();
		// The loader is torn down first so that init installs the recording downloader instead of
		// keeping an earlier configuration.
		ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).imageDownloader(new BaseImageDownloader(app) {
			@Override
			public InputStream getStream(String imageUri, Object extra) throws IOException {
				shown.add(imageUri);
				return super.getStream(imageUri, extra);
			}
		}).build());
		openMe();
		AppDriver.settle(2000);
		// Only avatar uploads are kept; the set comparison lets repeated downloads of the same
		// avatar count once.
		shown.removeIf(uri -> !uri.contains("/upload/user/"));
		assertEquals(Collections.singleton("http://app.example/upload/user/1.png"), new HashSet<String>(shown));
	}

	@Test
	public void favouritesListShopsAndGoodsAndUnfavouritingRemovesThem() throws Exception {
		MainActivity main = startApp();
		MeFragment me = AccountDriver.openMe(main, "mall_demo", "123456");
		// The counters are read before the favourites screen opens; the lists must match them, and
		// after unfavouriting, each must drop by one.
		int shops = Integer.parseInt(text(me, R.id.bt_favShopCount));
		int goods = Integer.parseInt(text(me, R.id.bt_favGoodsCount));
		me.getView().findViewById(R.id.layout_me_store_shops).performClick();
		Intent started = nextIntent();
		Activity store = AppDriver.start(started);
		AppDriver.settle(2000);
		ListView list = (ListView) store.findViewById(R.id.listview_me_store_shops);
		assertEquals(shops, list.getAdapter().getCount());
		assertTrue(AppDriver.shows(store, "速配生鲜超市"));
		unfavourite(list, "速配生鲜超市");
		assertEquals("取消收藏成功", toast());
		assertEquals(shops - 1, list.getAdapter().getCount());
		assertFalse(AppDriver.shows(store, "速配生鲜超市"));

		tap(store, R.id.button_me_store_goods);
		list = (ListView) store.findViewById(R.id.listview_me_store_goods);
		assertEquals(goods, list.getAdapter().getCount());
		assertTrue(AppDriver.shows(store, "草莓 300g"));
		unfavourite(list, "草莓 300g");
		assertEquals(goods - 1, list.getAdapter().getCount());
		assertFalse(AppDriver.shows(store, "草莓 300g"));

		tap(store, R.id.me_store_back);
		// The store screen's result is delivered back to the main screen, after which the tab must
		// show the lowered counts.
		AppDriver.returnResult(store, main, started);
		AppDriver.settle(2000);
		assertEquals(String.valueOf(shops - 1), text(me, R.id.bt_favShopCount));
		assertEquals(String.valueOf(goods - 1), text(me, R.id.bt_favGoodsCount));
	}

	/** Opens the menu of the row showing the name and taps "unfavourite". */
	private static void unfavourite(ListView list, String name) {
		row(list, name).findViewById(R.id.iv_menu).performClick();
		// The menu opens as a popup, found as the latest popup window.
		AppDriver.popup().findViewById(R.id.bt_cancelstore).performClick();
		AppDriver.settle(3000);
	}

	@Test
	public void couponsListTheUnusedOnes() throws Exception {
		Activity coupons = openRow(openMe(), R.id.layout_me_5);
		String screen = AppDriver.rows((ListView) coupons.findViewById(R.id.me_lv_coupon));
		// Each coupon is read as its row's lines: the amount, the minimum spend, where it applies
		// and the last day of use.
		assertTrue(screen, screen.contains("5.0元优惠券\n满50.0元可以使用\n全场通用\n请在2030-12-31前使用"));
		assertTrue(screen, screen.contains("10.0元优惠券\n满99.0元可以使用\n仅限速配生鲜超市\n请在2030-06-30前使用"));
		// Only unused coupons are listed, so the 2.0 coupon must not appear.
		assertFalse(screen, screen.contains("2.0元优惠券"));
	}

	@Test
	public void messagesSwitchBetweenWritingAndTheInbox() throws Exception {
		Activity messages = openRow(openMe(), R.id.iv_msg);
		tap(messages, R.id.bt_writemsg);
		assertEquals(View.VISIBLE, messages.findViewById(R.id.layout_writemsg).getVisibility());
		assertEquals(View.GONE, messages.findViewById(R.id.lv_inbox).getVisibility());
		tap(messages, R.id.bt_send);
		assertEquals("已发送", toast());
		tap(messages, R.id.bt_inbox);
		assertEquals(View.GONE, messages.findViewById(R.id.layout_writemsg).getVisibility());
		assertEquals(View.VISIBLE, messages.findViewById(R.id.lv_inbox).getVisibility());
		tap(messages, R.id.bt_private);
		// The tapped tab turns white and the other keeps the 0xffbd2013 colour.
		assertEquals(0xffffffff, ((TextView) messages.findViewById(R.id.bt_private)).getCurrentTextColor());
		assertEquals(0xffbd2013, ((TextView) messages.findViewById(R.id.bt_all)).getCurrentTextColor());
	}

	@Test
	public void aboutShowsTheVersionAndFindsNoNewerOne() throws Exception {
		Activity about = openRow(openMe(), R.id.rl_about);
		assertEquals("\u7248\u672c\u53f7\uff1a1.0", text(about, R.id.tv_version));
		tap(about, R.id.rl_checkforupdate);
		// With the default versionName, the offered version is not newer, so no update is offered.
		assertEquals("\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c,\u65e0\u9700\u66f4\u65b0", toast());
	}

	@Test
	public void aboutOffersAVersionWhosePartHasMoreDigits() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MeFragment me = openMe();
		// Versions are compared part by part as numbers: 1.10 has a minor part of 10 against 9, so
		// it counts as newer, although "1.10" sorts before "1.9" as text; the update popup must
		// appear.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		ServerState.offerAppVersion("1.10");
		tap(openRow(me, R.id.rl_about), R.id.rl_checkforupdate);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void anUpdateNotificationOpensTheFileTheDownloadSaves() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MeFragment me = openMe();
		// With 0.9 installed, the default offered version 1.0 is newer; confirming downloads it,
		// and the notification must open the saved mmg_1.0.apk in external storage.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		AboutActivity about = (AboutActivity) openRow(me, R.id.rl_about);
		tap(about, R.id.rl_checkforupdate);
		AppDriver.popup().findViewById(R.id.bt_ok).performClick();
		AppDriver.settle(2000);
		// The notification field of the about screen is read directly to get the intent its
		// content intent wraps.
		Intent open = shadowOf(about.notification.contentIntent).getSavedIntent();
		assertEquals(Environment.getExternalStorageDirectory() + "/mmg_1.0.apk", open.getData().getPath());
	}
}
