/*
 * Browses shops on the nearby tab and on the shop page, each test starting from a reset state.
 * nearbyTab seeds a pickup point and opens the tab host on its nearby tab. shopPage starts
 * ShopInfoActivity with a shopId extra and gives it two seconds to load. The goods helpers read
 * the shop grid's count and its first name. pullUpAtBottom imitates the finger gesture that loads
 * the next page. Most tests check the intents a screen starts, and start them with AppDriver.start
 * only where the next screen's content matters. In the seed, shop 1 has ads, shop 2 has none and
 * shop 3 is closed.
 */
package com.galsavan.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsavan.cc.AppDriver;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;
import com.galsavan.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Browsing shops: the nearby tab, the shop page with its tabs, sorting, paging and filters, shop details. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	@Before
	public void boot() throws Exception {
		// Resets statics and backend data so that a login or favourite from one test does not leak
		// into the next.
		AppDriver.boot();
	}

	/** The tab host with pickup point 11 (served by shops 1 and 2) saved, switched to the nearby tab. */
	private MainActivity nearbyTab() {
		SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_id", "11");
		SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_name", "文三路自提点");
		// All three keys are seeded: the id, the name shown in the header, and latitude then
		// longitude joined by a comma.
		SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_latlon", "30.2760,120.1530");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One second lets the tab host start. classify(null) then switches tabs as a click would,
		// and two more seconds let the shop list load.
		AppDriver.settle(1000);
		main.classify(null);
		AppDriver.settle(2000);
		return main;
	}

	/** The shop page as the nearby tab, the goods page and the search results start it. */
	private Activity shopPage(int shopId) throws Exception {
		// The shop page reads the shop as an int extra, so the value must be put as an int, not a
		// string.
		Activity shop = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class).putExtra("shopId", shopId));
		AppDriver.settle(2000);
		return shop;
	}

	/** Releases a finger at the bottom of a scrolled page, which loads the next page. */
	private void pullUpAtBottom(ScrollView scroll) {
		// The scroll offset is the content height minus the viewport height; content 2000 high in
		// a view 800 high scrolls to 1200. Releasing there with ACTION_UP is what asks for the
		// next page.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AppDriver.settle(1000);
	}

	private String firstGoods(Activity activity) {
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.gridview_shop_goods);
		// A fresh row built by getView with a null convertView gives the name of the first item in
		// the adapter's current order.
		View first = grid.getAdapter().getView(0, null, grid);
		return ((TextView) first.findViewById(R.id.tv_good_name)).getText().toString();
	}

	private int goodsShown(Activity activity) {
		return ((AdapterView<?>) activity.findViewById(R.id.gridview_shop_goods)).getAdapter().getCount();
	}

	private Intent next(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// intent only once.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void nearbyTabListsThePointsShopsAndOpensOne() throws Exception {
		MainActivity main = nearbyTab();
		assertTrue(AppDriver.shows(main, "店铺名：速配生鲜超市"));
		assertTrue(AppDriver.shows(main, "店铺名：农贸市场直供"));
		// The tap at list position 2 is expected to open shop 2, as the extra checked below shows.
		AppDriver.tapItem((ListView) main.findViewById(R.id.lv_nearby_list), 2);
		Intent shop = next(main);
		assertEquals(ShopInfoActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(2, shop.getIntExtra("shopId", 0));
	}

	@Test
	public void nearbyTabReloadsForTheNewlyChosenPickupPoint() throws Exception {
		MainActivity main = nearbyTab();
		View nearby = main.getSupportFragmentManager().findFragmentByTag("classify").getView();
		nearby.findViewById(R.id.tv_location).performClick();
		Intent choose = next(main);
		Activity chooser = AppDriver.start(choose);
		AppDriver.settle(2000);
		AppDriver.tapItem((ListView) chooser.findViewById(R.id.lv_zitidian), 1);
		assertTrue(chooser.isFinishing());
		// Only the result code is handed back, with no data. The chosen point is read from what
		// the chooser saved when tapped.
		shadowOf(main).receiveResult(choose, shadowOf(chooser).getResultCode(), null);
		AppDriver.settle(2000);
		// The tab is reselected after the reload so that its list is redrawn. Afterwards only shop
		// 1 serves the new point.
		main.classify(null);
		AppDriver.settle(0);
		assertTrue(AppDriver.shows(main, "自提点：西溪花园自提点"));
		assertTrue(AppDriver.shows(main, "店铺名：速配生鲜超市"));
		assertFalse(AppDriver.shows(main, "店铺名：农贸市场直供"));
	}

	@Test
	public void shopPageShowsHeaderAdsHotGoodsAndFloors() throws Exception {
		Activity shop = shopPage(1);
		String screen = AppDriver.screen(shop);
		assertTrue(screen, screen.contains("速配生鲜超市"));
		assertTrue(screen, screen.contains("店铺公告：满39元免配送费"));
		assertTrue(screen, screen.contains("赣南脐橙 1kg"));
		assertTrue(screen, screen.contains("3F"));
		assertTrue(screen, screen.contains("肉禽"));
		assertTrue(screen, screen.contains("土猪五花肉 500g"));
		// Shop 1 has ads, so both carousel boxes show; shop 2 in the next test hides both.
		assertEquals(View.VISIBLE, shop.findViewById(R.id.rl_top_lunboAds).getVisibility());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.rl_lunboAds).getVisibility());
		shop.findViewById(R.id.iv_xiaoqu_2).performClick();
		// The second hot-goods picture opens the goods page with goodsid 3.
		assertEquals(3, next(shop).getIntExtra("goodsid", 0));
	}

	@Test
	public void aShopWithoutAdsShowsNoAdBoxes() throws Exception {
		Activity shop = shopPage(2);
		assertTrue(AppDriver.shows(shop, "农贸市场直供"));
		assertEquals(View.GONE, shop.findViewById(R.id.rl_top_lunboAds).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.rl_lunboAds).getVisibility());
	}

	@Test
	public void allGoodsAreSortedAndPaged() throws Exception {
		Activity shop = shopPage(1);
		shop.findViewById(R.id.rl_all_goods).performClick();
		TextView more = (TextView) shop.findViewById(R.id.tv_look_more);
		// Pages hold 10 goods. The first pull adds the remaining 5 for 15 in all, and a second
		// pull finds nothing more and changes the hint instead.
		assertEquals(10, goodsShown(shop));
		assertEquals("红富士苹果 500g", firstGoods(shop));
		assertEquals("继续上拉或点击加载更多", more.getText().toString());
		ScrollView scroll = (ScrollView) shop.findViewById(R.id.scrollview);
		pullUpAtBottom(scroll);
		assertEquals(15, goodsShown(shop));
		pullUpAtBottom(scroll);
		assertEquals(15, goodsShown(shop));
		assertEquals("已加载所有商品", more.getText().toString());

		shop.findViewById(R.id.rl_xiaoliang_sort).performClick();
		AppDriver.settle(1000);
		assertEquals("赣南脐橙 1kg", firstGoods(shop));
		// The first price tap sorts from cheapest, and the second reverses to dearest first.
		shop.findViewById(R.id.rl_price_sort).performClick();
		AppDriver.settle(1000);
		assertEquals("小青菜 500g", firstGoods(shop));
		shop.findViewById(R.id.rl_price_sort).performClick();
		AppDriver.settle(1000);
		assertEquals("脐橙礼盒 5kg", firstGoods(shop));
		// Each re-sort reloads from the first page, so the count drops back from 15 to 10.
		assertEquals(10, goodsShown(shop));
	}

	@Test
	public void reservationTabListsTheReservationGoods() throws Exception {
		Activity shop = shopPage(1);
		shop.findViewById(R.id.rl_yuding).performClick();
		AppDriver.settle(0);
		String screen = AppDriver.screen(shop);
		assertTrue(screen, screen.contains("预定鲜桃 2kg"));
		assertTrue(screen, screen.contains("预定荔枝 1kg"));
		assertFalse(screen, screen.contains("红富士苹果 500g"));
		AppDriver.tapItem((AdapterView<?>) shop.findViewById(R.id.gridview_yuding), 0);
		// Row 0 of the reservation grid opens goodsid 14.
		assertEquals(14, next(shop).getIntExtra("goodsid", 0));
	}

	@Test
	public void favouriteAndUnfavouriteTheShop() throws Exception {
		Activity shop = shopPage(2);
		shop.findViewById(R.id.ll_shop_shoucang_normal).performClick();
		AppDriver.settle(1000);
		// Without a session the tap only shows a toast.
		assertEquals("您尚未登录", ShadowToast.getTextOfLatestToast());

		AppDriver.login();
		// Each shopPage call builds a new page, so the favourite state is loaded again after the
		// login. That is why the second tap unfavourites.
		shop = shopPage(2);
		shop.findViewById(R.id.ll_shop_shoucang_normal).performClick();
		AppDriver.settle(1000);
		assertEquals("收藏店铺成功", ShadowToast.getTextOfLatestToast());
		shop = shopPage(2);
		shop.findViewById(R.id.ll_shop_shoucang_normal).performClick();
		AppDriver.settle(1000);
		assertEquals("取消收藏店铺成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aClosedShopShowsThePopupThatLeavesIt() throws Exception {
		Activity shop = shopPage(3);
		PopupWindow closed = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Shop 3 is closed, so its popup is already showing once the page has loaded;
		// tv_look_other closes the page.
		assertTrue(closed.isShowing());
		closed.getContentView().findViewById(R.id.tv_look_other).performClick();
		assertTrue(shop.isFinishing());
	}

	@Test
	public void searchInTheShopListsMatchingGoods() throws Exception {
		Activity shop = shopPage(1);
		shop.findViewById(R.id.rl_search).performClick();
		// An empty query only shows a toast, and no intent is started, so the next call reads the
		// later search.
		assertEquals("查询条件不能为空哦", ShadowToast.getTextOfLatestToast());
		((TextView) shop.findViewById(R.id.et_search_name)).setText("苹果");
		shop.findViewById(R.id.rl_search).performClick();
		Activity found = AppDriver.start(next(shop));
		AppDriver.settle(1500);
		// Two matches fill less than one page, so the all-loaded hint shows at once.
		assertEquals(2, goodsShown(found));
		assertTrue(AppDriver.shows(found, "阿克苏苹果 1kg"));
		assertEquals("已加载所有商品", ((TextView) found.findViewById(R.id.tv_look_more)).getText().toString());
	}

	@Test
	public void floorCategoryIsPagedAndRefilteredThroughItsPopup() throws Exception {
		Activity shop = shopPage(1);
		ListView floors = (ListView) shop.findViewById(R.id.lv_shop_home);
		floors.getAdapter().getView(0, null, floors).findViewById(R.id.ll_shop_floor_title).performClick();
		Activity fruit = AppDriver.start(next(shop));
		AppDriver.settle(1500);
		// This floor's category has exactly 10 goods: one full page. Pulling up adds none and
		// shows the all-loaded hint.
		assertEquals(10, goodsShown(fruit));
		pullUpAtBottom((ScrollView) fruit.findViewById(R.id.scrollview));
		assertEquals(10, goodsShown(fruit));
		assertEquals("已加载所有商品", ((TextView) fruit.findViewById(R.id.tv_look_more)).getText().toString());
		fruit.findViewById(R.id.rl_price_sort).performClick();
		AppDriver.settle(1000);
		assertEquals("砀山酥梨 500g", firstGoods(fruit));

		// the third floor is the fourth first-level category: 粮油 before it has no goods
		floors.getAdapter().getView(2, null, floors).findViewById(R.id.ll_shop_floor_title).performClick();
		Activity meat = AppDriver.start(next(shop));
		AppDriver.settle(1500);
		// The filter popup opens on the meat floor's category. Its third-level list has one entry,
		// and tapping it filters to 猪肉 with two goods.
		meat.findViewById(R.id.rl_filter).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView level3 = (ListView) popup.findViewById(R.id.listview_c);
		assertEquals(1, level3.getAdapter().getCount());
		AppDriver.tapItem(level3, 0);
		AppDriver.settle(1500);
		assertEquals("猪肉", ((TextView) meat.findViewById(R.id.tv_good_type)).getText().toString());
		assertEquals(2, goodsShown(meat));
		assertTrue(AppDriver.shows(meat, "精品排骨 500g"));
	}

	@Test
	public void aTopCategoryWithoutSubcategoriesEmptiesTheLowerLevelsOfTheFilter() throws Exception {
		Activity shop = shopPage(1);
		shop.findViewById(R.id.rl_filter).performClick();
		AppDriver.tapItem((ListView) AppDriver.popup().findViewById(R.id.listview_a), 2); // 粮油
		// Row 2 of the first-level list has no subcategories, so the second level is emptied here.
		// On a floor page the third level is emptied too.
		assertEquals(0, ((ListView) AppDriver.popup().findViewById(R.id.listview_b)).getAdapter().getCount());

		ListView floors = (ListView) shop.findViewById(R.id.lv_shop_home);
		floors.getAdapter().getView(0, null, floors).findViewById(R.id.ll_shop_floor_title).performClick();
		Activity fruit = AppDriver.start(next(shop));
		AppDriver.settle(1500);
		fruit.findViewById(R.id.rl_filter).performClick();
		AppDriver.tapItem((ListView) AppDriver.popup().findViewById(R.id.listview_a), 2);
		assertEquals(0, ((ListView) AppDriver.popup().findViewById(R.id.listview_c)).getAdapter().getCount());
	}

	@Test
	public void marketShopFiltersByItsFlatCategoryList() throws Exception {
		Activity shop = shopPage(2);
		shop.findViewById(R.id.rl_filter).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Shop 2's filter is one flat list. Row 1 starts a results screen directly rather than
		// refiltering the page.
		AppDriver.tapItem((ListView) popup.findViewById(R.id.listview_time), 1);
		Activity found = AppDriver.start(next(shop));
		AppDriver.settle(1500);
		assertEquals(2, goodsShown(found));
		assertTrue(AppDriver.shows(found, "新人鸡蛋 10枚"));
		assertTrue(AppDriver.shows(found, "新人牛奶 1L"));
	}

	@Test
	public void shopDetailsShowTermsAreasTimesAndTheEnlargedLicence() throws Exception {
		Activity shop = shopPage(1);
		shop.findViewById(R.id.ll_shop_info_normal).performClick();
		// The details screen starts empty and needs 1.5 seconds for its reply before the terms,
		// areas and times appear.
		Activity detail = AppDriver.start(next(shop));
		AppDriver.settle(1500);
		String screen = AppDriver.screen(detail);
		assertTrue(screen, screen.contains("文三路100号"));
		assertTrue(screen, screen.contains("选择整点送时，满 3 元包邮"));
		assertTrue(screen, screen.contains("企业名称：速配生鲜商贸有限公司"));
		assertTrue(screen, screen.contains("主体类型：连锁企业"));
		assertTrue(screen, screen.contains("文三路小区"));
		assertTrue(screen, screen.contains("18:00-20:00"));
		detail.findViewById(R.id.iv_shop_regist).performClick();
		Activity big = AppDriver.start(next(detail));
		assertTrue(AppDriver.shows(big, "营业执照"));
		// The enlarged licence is loaded into a WebView, so the test checks the address it last
		// loaded rather than any drawn image.
		assertEquals("http://www.market.example/upload/shop/1_licence.jpg", shadowOf((android.webkit.WebView) big.findViewById(R.id.wv_bigimage)).getLastLoadedUrl());
	}
}
