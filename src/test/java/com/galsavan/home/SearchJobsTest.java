/*
 * Checks the search screen on Robolectric in three flows: goods search from the home tab with its
 * saved keyword history, goods search started before the home tab is shown, and shop search with
 * its filter popups and cart link. Each test types a keyword and taps search, then starts the
 * intent the screen started. It then reads the results list, the popup rows or the latest toast.
 */
package com.galsavan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavan.cc.AppDriver;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;
import com.galsavan.cc.WelcomeActivity;
import com.galsavan.classify.ShopCatGoodsActivity;
import com.galsavan.classify.ShopInfoActivity;
import com.galsavan.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Searching: goods in the current shop with the keyword history, and shops with their filters. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	@Before
	public void boot() throws Exception {
		AppDriver.boot();
	}

	private Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private void search(Activity search, String keyword) {
		((TextView) search.findViewById(R.id.editText_keyword)).setText(keyword);
		// The tests read the screen's toast or started intent straight after this tap, with no
		// settle in between.
		search.findViewById(R.id.button_search).performClick();
	}

	/** Taps a row of the list a filter bar's popup shows. */
	private void pick(int listId, int row) {
		// In Robolectric, popups are tracked on the application, so the latest popup window is
		// taken from there and its list is found by id.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		AppDriver.tapItem((ListView) popup.findViewById(listId), row);
		AppDriver.settle(0);
	}

	@Test
	public void goodsSearchFindsTheShopsGoodsAndKeepsTheKeywords() throws Exception {
		// The guide flag and the pickup point let WelcomeActivity lead on to MainActivity.
		SpUtils.putBoolean(RuntimeEnvironment.getApplication(), "has_finished_guide", true);
		SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_id", "11");
		MainActivity main = (MainActivity) AppDriver.follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), 4000);
		main.home(null);
		AppDriver.settle(4000);
		main.search(null);
		Intent toSearch = next(main);
		Activity search = AppDriver.start(toSearch);
		assertTrue(AppDriver.shows(search, "暂无搜索记录"));
		// A keyword of a single space is refused as empty.
		search(search, " ");
		assertEquals("查询条件不能为空哦", ShadowToast.getTextOfLatestToast());
		search(search, "橙");
		// A valid keyword closes the search screen as it starts the goods results.
		assertTrue(search.isFinishing());
		Intent toResults = next(search);
		assertEquals(ShopCatGoodsActivity.class.getName(), toResults.getComponent().getClassName());
		Activity results = AppDriver.start(toResults);
		AppDriver.settle(0);
		assertEquals(2, ((AdapterView<?>) results.findViewById(R.id.gridview_shop_goods)).getAdapter().getCount());
		assertTrue(AppDriver.shows(results, "脐橙礼盒 5kg"));

		// Starting the same intent again builds a fresh search screen. Its history row 0 still
		// holds 橙, so the history outlives the screen, and tapping that row puts the keyword back
		// in the field.
		search = AppDriver.start(toSearch);
		AppDriver.tapItem((ListView) search.findViewById(R.id.listview), 0);
		assertEquals("橙", ((TextView) search.findViewById(R.id.editText_keyword)).getText().toString());
		((HomeSearchActivity) search).clearhistory(null);
		search = AppDriver.start(toSearch);
		assertTrue(AppDriver.shows(search, "暂无搜索记录"));
	}

	@Test
	public void goodsSearchBeforeAShopIsKnownListsEveryShopsGoodsAndFiltersThem() throws Exception {
		SpUtils.putBoolean(RuntimeEnvironment.getApplication(), "has_finished_guide", true);
		SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_id", "11");
		Activity main = AppDriver.follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), 4000);
		// Search is reached from the main screen's button without opening the home tab first.
		main.findViewById(R.id.bt_main_search).performClick();
		Activity search = AppDriver.start(next(main));
		search(search, "菜");
		Activity results = AppDriver.start(next(search));
		AppDriver.settle(0);
		ListView goods = (ListView) results.findViewById(R.id.lv_list_goods);
		String rows = AppDriver.rows(goods);
		// 菠菜 and 小青菜 of the supermarket, 小白菜 of the farm market
		assertTrue(rows, goods.getCount() == 3 && rows.contains("小白菜 500g") && rows.contains("小青菜 500g"));
		// 午市 (14:00-17:59): only the supermarket delivers then
		results.findViewById(R.id.layout_classify_3).performClick();
		// Row 3 of the time list is the 午市 period.
		pick(R.id.listview_time, 3);
		rows = AppDriver.rows(goods);
		assertTrue(rows, goods.getCount() == 2 && rows.contains("小青菜 500g") && !rows.contains("小白菜"));
	}

	@Test
	public void shopSearchListsShopsFiltersThemAndGoesToTheCart() throws Exception {
		// shopId 1 is the shop in which the search screen starts.
		Activity search = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HomeSearchActivity.class).putExtra("shopId", 1));
		search.findViewById(R.id.rl_select).performClick();
		// The selector popup's shop button switches the search from goods to shops.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_shop).performClick();
		search(search, "市");
		Activity shops = AppDriver.start(next(search));
		AppDriver.settle(0);
		String screen = AppDriver.screen(shops);
		assertTrue(screen, screen.contains("店铺名：速配生鲜超市"));
		assertTrue(screen, screen.contains("店铺名：农贸市场直供"));
		assertEquals(3, ((ListView) shops.findViewById(R.id.lv_list_shops)).getAdapter().getCount());
		// Row 2, the third shop, opens ShopInfoActivity with shopId 3.
		AppDriver.tapItem((ListView) shops.findViewById(R.id.lv_list_shops), 2);
		Intent shop = next(shops);
		assertEquals(ShopInfoActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(3, shop.getIntExtra("shopId", 0));

		// 水果 > 柑橘 > 橙子: only the supermarket has that category
		shops.findViewById(R.id.rl_nearby_classify).performClick();
		// Each pick reads the latest popup, so levels a, b and c are chosen in turn.
		pick(R.id.listview_a, 1);
		pick(R.id.listview_b, 1);
		pick(R.id.listview_c, 0);
		assertEquals(1, ((ListView) shops.findViewById(R.id.lv_list_shops)).getAdapter().getCount());
		assertTrue(AppDriver.shows(shops, "店铺名：速配生鲜超市"));
		// late-night delivery (宵夜): the supermarket doesn't deliver then
		shops.findViewById(R.id.layout_classify_3).performClick();
		pick(R.id.listview_time, 5);
		assertTrue(AppDriver.shows(shops, "没有找到符合条件的店铺"));
		shops.findViewById(R.id.layout_classify_4).performClick();
		// Row 2 of the delivery-mode list has no goods nearby, and only a toast reports it.
		pick(R.id.listview_select, 2);
		assertEquals("您附近暂无商品支持此配送方式", ShadowToast.getTextOfLatestToast());

		shops.findViewById(R.id.iv_cart).performClick();
		MainActivity main = (MainActivity) AppDriver.start(next(shops));
		AppDriver.settle(0);
		// The cart label's text color is how the test tells that MainActivity opened on the cart
		// tab.
		assertEquals(0xffBD2013, ((TextView) main.findViewById(R.id.cart_text)).getCurrentTextColor());
	}
}
