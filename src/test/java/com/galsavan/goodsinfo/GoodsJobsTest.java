/*
 * Drives the goods page on Robolectric and checks it against the backend's seeded goods. Each test
 * opens the page through goodsPage or from the home tab, acts on its views, lets replies arrive
 * with AppDriver.settle, and then reads toasts, on-screen text and the intents the page starts. To
 * place an order, buy, chooseAddress and submit must run in that order, because each one starts
 * from the screen the previous one returned. Tests that need a user call AppDriver.login before
 * opening the page, so the page loads with that user.
 */
package com.galsavan.goodsinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsavan.cart.OrderQueren_Activity;
import com.galsavan.cart.OrderSuccessActivity;
import com.galsavan.cc.AppDriver;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;
import com.galsavan.cc.WelcomeActivity;
import com.galsavan.classify.BigImageActivity;
import com.galsavan.classify.ShopInfoActivity;
import com.galsavan.me.LoginActivity;
import com.galsavan.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The goods page: what it shows, reviews and deals, quantity, favourites, cart, buying and reserving, its shop. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {

	/**
	 * JUnit runs this before each test, so every test begins from the same AppDriver.boot start.
	 */
	@Before
	public void boot() throws Exception {
		AppDriver.boot();
	}

	/** The goods page as the home tab, the shop page and the lists start it. */
	private Activity goodsPage(int goodsId) throws Exception {
		// The goods id travels as the int extra goodsid; settle(500) gives the page's loading time
		// to finish before callers read its views.
		Activity goods = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtra("goodsid", goodsId));
		AppDriver.settle(500);
		return goods;
	}

	private Intent next(Activity activity) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so two calls in a
		// row read two different starts, and it returns null when nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Types a quantity into the page's plus-minus box. */
	private void typeQuantity(Activity goods, int quantity) {
		// The plus-minus control is the container's first child, and the quantity field is that
		// control's child at index 1. Setting the text there is enough: the tests read the page's
		// quantity toast right after, with no tap or settle.
		ViewGroup addSub = (ViewGroup) ((ViewGroup) goods.findViewById(R.id.ll_goods_info_addsub)).getChildAt(0);
		((TextView) addSub.getChildAt(1)).setText(String.valueOf(quantity));
	}

	private int count(Activity activity, int listId) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		// A list whose adapter is not set yet counts as 0 rows instead of failing on a null
		// adapter.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private void pullUpAtBottom(Activity goods) {
		ScrollView scroll = (ScrollView) goods.findViewById(R.id.sc);
		// Scrolls so the viewport's bottom meets the content's bottom; with content 2000 pixels
		// tall in an 800-pixel view, it scrolls to 1200.
		scroll.scrollTo(0, goods.findViewById(R.id.ll).getHeight() - scroll.getHeight());
		// A lone ACTION_UP at (0, 0), as when a finger lifts, is the event after which the page's
		// list grows by its next page; the settle lets that page arrive.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AppDriver.settle(200);
	}

	@Test
	public void homeHotGoodsOpenTheGoodsPageWithStockAreasAndDetailImages() throws Exception {
		// Marking the guide as finished and a pickup point as chosen lets WelcomeActivity lead on
		// to MainActivity, which follow waits for.
		SpUtils.putBoolean(RuntimeEnvironment.getApplication(), "has_finished_guide", true);
		SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_id", "11");
		MainActivity main = (MainActivity) AppDriver.follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), 4000);
		main.home(null);
		AppDriver.settle(4000);
		// The hot-goods picture on the home fragment starts the goods page; the test starts that
		// intent itself, since Robolectric only records started screens.
		main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.iv_xiaoqu_2).performClick();
		Activity goods = AppDriver.start(next(main));
		AppDriver.settle(500);
		String screen = AppDriver.screen(goods);
		assertTrue(screen, screen.contains("赣南脐橙 1kg"));
		assertTrue(screen, screen.contains("￥9.9"));
		assertTrue(screen, screen.contains("库存：30 件"));
		assertTrue(screen, screen.contains("每人限购：5 件"));

		// Tapping the stock-area row shows the delivery area and its time slot on the same page.
		goods.findViewById(R.id.rl_xiaoqu).performClick();
		AppDriver.settle(0);
		screen = AppDriver.screen(goods);
		assertTrue(screen, screen.contains("西溪花园"));
		assertTrue(screen, screen.contains("14:00-16:00"));

		AdapterView<?> details = (AdapterView<?>) goods.findViewById(R.id.lv_goods_detail);
		// The first detail picture opens the full-size screen, whose web view must load that
		// picture's address.
		AppDriver.tapItem(details, 0);
		Activity big = AppDriver.start(next(goods));
		assertTrue(AppDriver.shows(big, "宝贝详情"));
		String picture = shadowOf((android.webkit.WebView) big.findViewById(R.id.wv_bigimage)).getLastLoadedUrl();
		assertEquals("http://www.market.example/upload/goods/3_d.jpg", picture);
		assertEquals(BigImageActivity.class, big.getClass());
		// the backend serves the picture the web view loads, and the small variant the list names
		assertEquals(200, ((HttpURLConnection) new URL(picture).openConnection()).getResponseCode());
		// The detail list's first item holds only a path, so it is joined to the goods host before
		// being fetched.
		assertEquals(200, ((HttpURLConnection) new URL("http://www.goods.example" + details.getAdapter().getItem(0)).openConnection()).getResponseCode());
	}

	@Test
	public void reviewsAndDealRecordsArePaged() throws Exception {
		Activity goods = goodsPage(3);
		goods.findViewById(R.id.tv_pingjia).performClick();
		// Five reviews show at first; one pull-up at the bottom brings two more, making seven.
		assertEquals(5, count(goods, R.id.lv_goods_evalute));
		pullUpAtBottom(goods);
		assertEquals(7, count(goods, R.id.lv_goods_evalute));
		assertTrue(AppDriver.shows(goods, "橙子一般，有点酸"));
		goods.findViewById(R.id.tv_record).performClick();
		// Deal records page the same way, going from five to nine after one pull-up.
		assertEquals(5, count(goods, R.id.lv_goods_record));
		pullUpAtBottom(goods);
		assertEquals(9, count(goods, R.id.lv_goods_record));
	}

	@Test
	public void quantitiesBeyondLimitStockOrRangeShowTheirMessages() throws Exception {
		Activity goods = goodsPage(3);
		// Goods 3 is limited to five per person, so typing six shows the limit message.
		typeQuantity(goods, 6);
		assertEquals("本商品限购 5 件", ShadowToast.getTextOfLatestToast());
		goods = goodsPage(10);
		// Goods 10 has ten in stock: eleven exceeds it, and zero is refused as outside the allowed
		// range.
		typeQuantity(goods, 11);
		assertEquals("本商品仅剩 10 件", ShadowToast.getTextOfLatestToast());
		typeQuantity(goods, 0);
		assertEquals("对不起，您购买的数量不符合规定", ShadowToast.getTextOfLatestToast());
		// Goods 4 is sold out, which the page announces when it opens and shows by disabling the
		// buy button.
		goods = goodsPage(4);
		assertEquals("本商品已售罄", ShadowToast.getTextOfLatestToast());
		assertFalse(goods.findViewById(R.id.button_buy).isEnabled());
	}

	@Test
	public void addToCartLogsInFirstThenAddsWithinTheStock() throws Exception {
		Activity goods = goodsPage(10);
		typeQuantity(goods, 6);
		// Nobody is logged in, so the tap starts the login screen, flagged as coming from
		// add-to-cart, instead of adding.
		goods.findViewById(R.id.button_addtocart).performClick();
		Intent toLogin = next(goods);
		assertTrue(toLogin.getBooleanExtra("is_From_Add_2_Cart", false));
		Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((TextView) login.findViewById(R.id.et_username)).setText("mall_demo");
		((TextView) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.button_login).performClick();
		AppDriver.settle(0);
		// Handing the login's result code back to the goods page lets it finish the pending add of
		// six, which fits within the ten in stock.
		shadowOf(goods).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		AppDriver.settle(0);
		assertEquals("添加商品成功", ShadowToast.getTextOfLatestToast());
		// six more would pass the ten in stock
		goods.findViewById(R.id.button_addtocart).performClick();
		AppDriver.settle(0);
		assertEquals("对不起,添加失败", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the buy button and opens the order confirmation it starts. */
	private Activity buy(Activity goods) throws Exception {
		// settle(0) lets the click's work run before AppDriver.next looks for the order screen it
		// started.
		goods.findViewById(R.id.button_buy).performClick();
		AppDriver.settle(0);
		Activity order = AppDriver.next(goods);
		AppDriver.settle(500);
		return order;
	}

	/** Opens the address screen from the order confirmation, saves what it offers with the detail address typed, and hands its result back. */
	private Activity chooseAddress(Activity order) throws Exception {
		order.findViewById(R.id.rl_to_select_address).performClick();
		AppDriver.settle(0);
		// The request intent is kept so the address result goes back as the answer to that exact
		// start.
		Intent request = shadowOf(order).getNextStartedActivity();
		Activity select = AppDriver.start(request);
		AppDriver.settle(500);
		((TextView) select.findViewById(R.id.et_address_add_xiangxidizhi)).setText("3幢201");
		select.findViewById(R.id.bt_address_selecte_save).performClick();
		// Returning the saved address to the order screen fills in its delivery lines and changes
		// its total.
		AppDriver.returnResult(select, order, request);
		AppDriver.settle(500);
		return select;
	}

	/** Submits the order once its checks have answered; returns the screen it goes on to, or null. */
	private Activity submit(Activity order) throws Exception {
		// Counting toasts first lets the wait below stop only on a toast newer than any shown
		// before the tap.
		int toasts = ShadowToast.shownToastCount();
		order.findViewById(R.id.bt_order_tijiao).performClick();
		// The wait ends at whichever comes first, a started screen or a new toast, and is capped
		// at 20000. A refused order starts nothing, so AppDriver.next then yields null.
		AppDriver.settleUntil(() -> shadowOf(order).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts, 20000);
		Activity next = AppDriver.next(order);
		AppDriver.settle(500);
		return next;
	}

	@Test
	public void buyNowOrdersThatGoodsAndCountOnTheHourAndLeavesTheCart() throws Exception {
		AppDriver.login();
		Activity goods = goodsPage(1);
		// Three of goods 1 come to 20.4 before an address is chosen. After the address, the total
		// reads 17.4 (3.0 less) and the delivery way reads on the hour.
		typeQuantity(goods, 3);
		Activity order = buy(goods);
		assertEquals(OrderQueren_Activity.class, order.getClass());
		// Buying now leaves result_yu unset, unlike the reserving path.
		assertNull(order.getIntent().getStringExtra("result_yu"));
		assertTrue(AppDriver.shows(order, "店铺:速配生鲜超市") && AppDriver.shows(order, "实付款:￥20.4"));

		chooseAddress(order);
		String screen = AppDriver.screen(order);
		assertTrue(screen, screen.contains("配送方式：整点") && screen.contains("收货地址：湖北省武汉市文三路文三路小区3幢201"));
		assertTrue(screen, screen.contains("实付款:￥17.4"));

		screen = AppDriver.screen(submit(order));
		assertTrue(screen, screen.contains("整点") && screen.contains("￥17.4"));
		// Reopening the page reloads the goods, whose stock must now read 47 with the three just
		// ordered.
		goods = goodsPage(1);
		assertTrue(AppDriver.shows(goods, "库存：47 件"));
		// the order just placed is the newest of the goods' deals
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// AppDriver.rows flattens the record list into lines. The pattern requires the buyer, the
		// goods, today's date with any time, then *3 at the very start, so the new order must be
		// the first row.
		assertTrue(AppDriver.rows((AdapterView<?>) goods.findViewById(R.id.lv_goods_record)).matches("(?s)示例用户\n红富士苹果 500g\n" + today + " [0-9:]+\n\\*3\n.*"));
		MainActivity main = AppDriver.loggedInMain();
		main.cart(null);
		AppDriver.settle(2000);
		screen = AppDriver.screen(main);
		// The cart still shows its own two of the goods, so buying three now did not pass through
		// the cart or change it.
		assertTrue(screen, screen.contains("红富士苹果 500g") && screen.contains("x 2"));
	}

	@Test
	public void reservingPlacesAReservationForItsSlotEveryTime() throws Exception {
		AppDriver.login();
		Activity goods = goodsPage(14);
		TextView buy = (TextView) goods.findViewById(R.id.button_buy);
		// Goods 14 is reservable, so its buy button carries the reserve label.
		assertEquals("立即预定", buy.getText().toString());
		// Each of the two taps starts the confirmation with the 18:00-20:00 slot in result_yu and
		// no result_kuai, so the slot is sent on every tap, not only the first; next consumes each
		// intent in turn.
		for (int attempt = 0; attempt < 2; attempt++) {
			buy.performClick();
			AppDriver.settle(0);
			Intent confirm = next(goods);
			assertTrue(confirm.getStringExtra("result_yu").contains("18:00-20:00"));
			assertNull(confirm.getStringExtra("result_kuai"));
		}
		Activity order = buy(goods);
		// Choosing the address shows the reservation's delivery time both on that screen and on
		// the order confirmation.
		assertTrue(AppDriver.shows(chooseAddress(order), "配送时间：2099-07-02 09:00-11:00"));
		String screen = AppDriver.screen(order);
		assertTrue(screen, screen.contains("配送方式：预定") && screen.contains("配送时间：2099-07-02 09:00-11:00"));
		assertTrue(screen, screen.contains("实付款:￥22.0"));
		screen = AppDriver.screen(submit(order));
		assertTrue(screen, screen.contains("预定") && screen.contains("￥22.0"));

		goods = goodsPage(15);
		// Goods 15's reservation is over: the add-to-cart button shows the ended text and buying
		// is disabled.
		assertEquals("预定已结束", ((TextView) goods.findViewById(R.id.button_addtocart)).getText().toString());
		assertFalse(goods.findViewById(R.id.button_buy).isEnabled());
	}

	@Test
	public void reservingAtTheMarketIsPickedUp() throws Exception {
		AppDriver.login();
		// Goods 30 is sold at the market, so its order shows a pickup point and is placed as
		// pickup.
		Activity order = buy(goodsPage(30));
		chooseAddress(order);
		assertTrue(AppDriver.shows(order, "自提点：文三路自提点 (文三路120号便利店)"));
		String screen = AppDriver.screen(submit(order));
		assertTrue(screen, screen.contains("自提") && screen.contains("￥12.0"));
	}

	@Test
	public void buyingNowMoreThanIsLeftIsRefusedAtSubmit() throws Exception {
		AppDriver.login();
		Activity goods = goodsPage(10);
		// Six of the ten pass at the first submit. The page is not reloaded, so it still allows
		// six more, which the second submit refuses with only four (10 - 6) left.
		typeQuantity(goods, 6);
		Activity order = buy(goods);
		chooseAddress(order);
		assertEquals(OrderSuccessActivity.class, submit(order).getClass());
		// the page still offers the ten it showed
		order = buy(goods);
		chooseAddress(order);
		// A refused submit starts no screen, so submit returns null.
		assertNull(submit(order));
		assertEquals("对不起，脐橙礼盒 5kg 库存不足，仅剩 4 件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouriteAndUnfavouriteTheGoods() throws Exception {
		Activity goods = goodsPage(9);
		// While logged out, the favourite icon only shows the not-logged-in message.
		goods.findViewById(R.id.iv_goods_info_shoucang).performClick();
		AppDriver.settle(0);
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
		AppDriver.login();
		// The page is opened again after logging in so that it loads with the user.
		goods = goodsPage(9);
		goods.findViewById(R.id.iv_goods_info_shoucang).performClick();
		AppDriver.settle(0);
		assertEquals("收藏商品成功", ShadowToast.getTextOfLatestToast());
		// The same icon toggles, so a second tap removes the favourite.
		goods.findViewById(R.id.iv_goods_info_shoucang).performClick();
		AppDriver.settle(0);
		assertEquals("取消收藏商品成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopIconGoesToTheShopPageOrTheMarketTab() throws Exception {
		Activity goods = goodsPage(3);
		goods.findViewById(R.id.iv_shopicon).performClick();
		Intent shop = next(goods);
		assertEquals(ShopInfoActivity.class.getName(), shop.getComponent().getClassName());
		// Goods 3's shop icon opens ShopInfoActivity with shopId 1.
		assertEquals(1, shop.getIntExtra("shopId", 0));
		goods = goodsPage(21);
		goods.findViewById(R.id.iv_shopicon).performClick();
		// For goods 21, the icon starts an intent tagged with the activity extra
		// GoodsInfo_to_Nongmao instead of the shop page.
		assertEquals("GoodsInfo_to_Nongmao", next(goods).getStringExtra("activity"));
	}
}
