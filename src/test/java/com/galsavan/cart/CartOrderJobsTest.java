/*
 * Robolectric tests that drive MainActivity's cart tab and the order confirmation screen it opens,
 * asserting on the text shown after each step. openCart must run first: it sets main and cart,
 * which every row and tap helper reads. Later screens are taken from the activity that started
 * them via AppDriver.next or start. For a screen opened for a result, a Choice acts on it and its
 * result is then fed back with receiveResult. Rows are found by position, so the sample cart's
 * shop and item order is part of each test.
 */
package com.galsavan.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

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


/** The cart tab and the order confirmation, from the cart to the placed order, on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderJobsTest {
	/**
	 * Set by openCart; every helper below reads it, so openCart must come first.
	 */
	private MainActivity main;
	/**
	 * Root view of the cart fragment, found by its "cart" tag.
	 */
	private View cart;

	@Before
	public void boot() throws Exception {
		AppDriver.boot();
	}

	/** What the address screen's user does there before it closes. */
	private interface Choice {
		void on(Activity select) throws Exception;
	}

	/** The sample user's cart tab: 速配生鲜超市 holds 苹果 x2 and 菠菜 x1 (selected) and 脐橙 x1; 农贸市场直供 holds 小白菜 x3. */
	private void openCart(boolean loggedIn) {
		if (loggedIn) {
			main = AppDriver.loggedInMain();
		} else {
			// The logged-out path stores "zitidian_id" and builds MainActivity directly, without
			// AppDriver's login.
			SpUtils.putString(RuntimeEnvironment.getApplication(), "zitidian_id", "11");
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
		}
		// Switches MainActivity to the cart tab. The fragment's view is looked up only after
		// settling.
		main.cart(null);
		AppDriver.settle(2000);
		cart = main.getSupportFragmentManager().findFragmentByTag("cart").getView();
	}

	private View shopRow(int shop) {
		// getChildAt counts rows already laid out, so index 0 is the first shop shown.
		return ((ViewGroup) cart.findViewById(R.id.lv_cart)).getChildAt(shop);
	}

	private View itemRow(int shop, int item) {
		return ((ViewGroup) shopRow(shop).findViewById(R.id.lv_cart_item_dianpu)).getChildAt(item);
	}

	private void tap(View view, int id) {
		view.findViewById(id).performClick();
		// Each tap settles 3000 ms so that work started by the click ends before the next
		// assertion.
		AppDriver.settle(3000);
	}

	private void tap(Activity activity, int id) {
		tap(activity.getWindow().getDecorView(), id);
	}

	private Activity checkOut() throws Exception {
		// Checkout needs at least one selected item; otherwise no activity starts and
		// AppDriver.next has nothing to return.
		tap(cart, R.id.bt_cart_jiesuan);
		Activity queren = AppDriver.next(main);
		AppDriver.settle(2000);
		return queren;
	}

	/** Opens the address screen from the order confirmation, lets `choose` act on it, and hands its result back. */
	private Activity chooseAddress(Activity queren, Choice choice) throws Exception {
		tap(queren, R.id.rl_to_select_address);
		Intent request = shadowOf(queren).getNextStartedActivity();
		Activity select = AppDriver.start(request);
		AppDriver.settle(2000);
		choice.on(select);
		// Returns the address screen's result code and intent to the confirmation screen, which
		// then runs its result handling.
		shadowOf(queren).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		AppDriver.settle(500);
		return select;
	}

	private Activity submit(Activity queren) throws Exception {
		tap(queren, R.id.bt_order_tijiao);
		// Waits up to 20000 ms for the confirmation screen to start its next activity.
		AppDriver.settleUntil(() -> shadowOf(queren).peekNextStartedActivity() != null, 20000);
		return AppDriver.next(queren);
	}

	@Test
	public void cartTabListsByShopChangesCountSelectsRemovesAndChecksOut() throws Exception {
		openCart(true);
		String screen = AppDriver.screen(main);
		assertTrue(screen, screen.contains("速配生鲜超市") && screen.contains("农贸市场直供") && screen.contains("小白菜 500g"));
		// 结算(2) counts the two preselected items. From the later steps, 16.8 is 苹果 2 × 6.8 plus 菠菜
		// 3.2.
		assertTrue(screen, screen.contains("结算(2)") && screen.contains("合计:￥16.8"));

		// Ticking 脐橙 adds 9.9: 16.8 + 9.9 = 26.7.
		tap(itemRow(0, 2), R.id.cb_cart_base_item_check);
		assertTrue(AppDriver.shows(main, "结算(3)") && AppDriver.shows(main, "合计:￥26.7"));

		tap(shopRow(0), R.id.bt_cart_item_edit);
		// In edit mode each item holds an AddAndSubView; child 2 is its plus button.
		ViewGroup stepper = (ViewGroup) ((ViewGroup) itemRow(0, 0).findViewById(R.id.ll_cart_base_item_addsub)).getChildAt(0);
		stepper.getChildAt(2).performClick();
		tap(shopRow(0), R.id.bt_cart_item_edit);
		// 苹果 goes from 2 to 3, adding 6.8: 26.7 + 6.8 = 33.5.
		assertTrue(AppDriver.shows(main, "x 3") && AppDriver.shows(main, "合计:￥33.5"));

		tap(shopRow(0), R.id.bt_cart_item_edit);
		// In edit mode this button deletes the item after the popup's OK. Removing 菠菜 (3.2) gives
		// 33.5 − 3.2 = 30.3.
		tap(itemRow(0, 1), R.id.bt_cart_base_item_check);
		tap(AppDriver.popup(), R.id.bt_ok);
		assertFalse(AppDriver.shows(main, "菠菜 300g"));
		assertTrue(AppDriver.shows(main, "合计:￥30.3"));

		// Checkout still opens OrderQueren_Activity while items remain selected.
		assertEquals(OrderQueren_Activity.class, checkOut().getClass());
	}

	@Test
	public void cartPromptsLoginWhenLoggedOutAndRefusesCheckoutWithNothingSelected() throws Exception {
		openCart(false);
		// The logged-out cart reports the missing login with a toast.
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());

		openCart(true);
		tap(shopRow(0), R.id.cb_cart_item_check);
		// The second tap undoes the first, leaving nothing selected in shop 0. Shop 1 starts
		// unselected.
		tap(shopRow(0), R.id.cb_cart_item_check);
		tap(cart, R.id.bt_cart_jiesuan);
		assertEquals("您还没有选中的商品哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void confirmationFromTheCartDeliversOnTheHourWithTheCouponLastChosen() throws Exception {
		openCart(true);
		Activity queren = checkOut();
		assertTrue(AppDriver.shows(queren, "店铺:速配生鲜超市") && AppDriver.shows(queren, "实付款:￥16.8"));
		// The coupon is listed before an address is chosen, but 实付款 does not yet include its 3.0.
		assertTrue(AppDriver.shows(queren, "优惠券：满15减3(满15元减3.0元)"));

		chooseAddress(queren, select -> {
			// The address screen preselects an on-the-hour slot and the saved recipient 张明.
			assertTrue(AppDriver.shows(select, "今天 18:00-19:00") && AppDriver.shows(select, "张明"));
			((EditText) select.findViewById(R.id.et_address_add_xiangxidizhi)).setText("3幢201");
			select.findViewById(R.id.bt_address_selecte_save).performClick();
		});
		String screen = AppDriver.screen(queren);
		assertTrue(screen, screen.contains("配送方式：整点") && screen.contains("收货地址：湖北省武汉市文三路文三路小区3幢201"));
		// Once the address is set, the coupon applies: 16.8 − 3 = 13.8.
		assertTrue(screen, screen.contains("实付款:￥13.8"));
		tap(queren, R.id.tv_choose_youhui);
		// Coupon row 3 needs 99 yuan, which 16.8 does not reach, so the price returns to 16.8. Row
		// 0 below restores the 3.0 discount.
		AppDriver.tapItem((ListView) AppDriver.popup().findViewById(R.id.listview_time), 3);
		assertTrue(AppDriver.shows(queren, "优惠券：速配满减券(满99元减10.0元)") && AppDriver.shows(queren, "实付款:￥16.8"));
		tap(queren, R.id.tv_choose_youhui);
		AppDriver.tapItem((ListView) AppDriver.popup().findViewById(R.id.listview_time), 0);
		assertTrue(AppDriver.shows(queren, "实付款:￥13.8"));

		Activity success = submit(queren);
		assertEquals(OrderSuccessActivity.class, success.getClass());
		AppDriver.settle(2000);
		screen = AppDriver.screen(success);
		// The success screen shows the wallet balance next to the paid amount.
		assertTrue(screen, screen.contains("整点") && screen.contains("￥13.8") && screen.contains("余额：128.50元"));
	}

	@Test
	public void confirmationShipsByExpressToANewAddressWithTheCouponShown() throws Exception {
		openCart(true);
		tap(itemRow(0, 0), R.id.cb_cart_base_item_check);
		tap(itemRow(0, 1), R.id.cb_cart_base_item_check);
		// Each tap flips one item: 苹果 and 菠菜 go off and 脐橙 comes on, so only 9.9 of goods remain.
		tap(itemRow(0, 2), R.id.cb_cart_base_item_check);
		Activity queren = checkOut();
		chooseAddress(queren, select -> {
			// The new address is made on a nested screen. Its result comes back to the address
			// list with a null intent.
			tap(select, R.id.ll_address_selecte_add_address);
			Intent request = shadowOf(select).getNextStartedActivity();
			Activity add = AppDriver.start(request);
			((EditText) add.findViewById(R.id.et_address_add_name)).setText("李四");
			((EditText) add.findViewById(R.id.et_address_add_xiangxidizhi)).setText("湖滨路8号");
			((EditText) add.findViewById(R.id.et_address_add_telnum)).setText("13912345678");
			tap(add, R.id.bt_address_selecte_save);
			assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
			shadowOf(select).receiveResult(request, shadowOf(add).getResultCode(), null);
			AppDriver.settle(2000);
			ListView addresses = (ListView) select.findViewById(R.id.lv_address_selecte);
			// The newly saved address is expected as the last row of the list.
			AppDriver.tapItem(addresses, addresses.getAdapter().getCount() - 1);
			select.findViewById(R.id.bt_address_selecte_save).performClick();
		});
		String screen = AppDriver.screen(queren);
		assertTrue(screen, screen.contains("收货人：李四") && screen.contains("收货地址：湖北省武汉市江汉区湖滨路8号"));
		// Goods 9.9 plus the 6 fee make 15.9; 12.9 is that less the 3.0 coupon.
		assertTrue(screen, screen.contains("配送方式：快递") && screen.contains("配送费：￥6") && screen.contains("实付款:￥12.9"));

		Activity success = submit(queren);
		AppDriver.settle(2000);
		screen = AppDriver.screen(success);
		assertTrue(screen, screen.contains("快递") && screen.contains("￥12.9"));
	}

	@Test
	public void expressGoesToTheSavedAddressTapped() throws Exception {
		openCart(true);
		tap(itemRow(0, 0), R.id.cb_cart_base_item_check);
		tap(itemRow(0, 1), R.id.cb_cart_base_item_check);
		tap(itemRow(0, 2), R.id.cb_cart_base_item_check);
		Activity queren = checkOut();
		chooseAddress(queren, select -> {
			// Row 1 of the saved addresses belongs to 李丽.
			AppDriver.tapItem((ListView) select.findViewById(R.id.lv_address_selecte), 1);
			AppDriver.settle(500);
			select.findViewById(R.id.bt_address_selecte_save).performClick();
		});
		assertTrue(AppDriver.screen(queren), AppDriver.shows(queren, "收货人：李丽"));
	}

	@Test
	public void urgentDeliveryBelowTheCouponThresholdPaysItsFee() throws Exception {
		openCart(true);
		// Only 菠菜 (3.2) stays selected, which is below the 15-yuan coupon threshold.
		tap(itemRow(0, 0), R.id.cb_cart_base_item_check);
		Activity queren = checkOut();
		chooseAddress(queren, select -> {
			tap(select, R.id.addr_pslx_jiajisong);
			((EditText) select.findViewById(R.id.et_address_add_xiangxidizhi)).setText("3幢201");
			select.findViewById(R.id.bt_address_selecte_save).performClick();
		});
		String screen = AppDriver.screen(queren);
		// 11.2 − 3.2 leaves 8 for the urgent delivery fee, with no coupon taken off.
		assertTrue(screen, screen.contains("配送方式：加急") && screen.contains("实付款:￥11.2"));

		Activity success = submit(queren);
		AppDriver.settle(2000);
		screen = AppDriver.screen(success);
		assertTrue(screen, screen.contains("加急") && screen.contains("￥11.2"));
	}

	@Test
	public void nongmaoOrderIsPickedUpAndPaidOnDelivery() throws Exception {
		openCart(true);
		tap(itemRow(0, 0), R.id.cb_cart_base_item_check);
		tap(itemRow(0, 1), R.id.cb_cart_base_item_check);
		// After unticking 苹果 and 菠菜, only shop 1 is selected: 小白菜 × 3 for 3.0 in all.
		tap(shopRow(1), R.id.cb_cart_item_check);
		Activity queren = checkOut();
		assertTrue(AppDriver.shows(queren, "店铺:农贸市场直供") && AppDriver.shows(queren, "实付款:￥3.0"));

		chooseAddress(queren, select -> {
			// This shop offers a pickup point and pickup time instead of a delivery slot.
			assertTrue(AppDriver.shows(select, "文三路自提点 (文三路120号便利店)") && AppDriver.shows(select, "明天 09:00-18:00"));
			select.findViewById(R.id.bt_address_selecte_save).performClick();
		});
		assertTrue(AppDriver.shows(queren, "自提点：文三路自提点 (文三路120号便利店)"));
		assertTrue(AppDriver.shows(queren, "自提时间：明天 09:00-18:00"));
		// Chooses cash on delivery; the success screen then hides its pay-way block.
		queren.findViewById(R.id.cb_order_queren_huodao).performClick();

		Activity success = submit(queren);
		AppDriver.settle(2000);
		String screen = AppDriver.screen(success);
		assertTrue(screen, screen.contains("您选定的支付方式为:货到付款") && screen.contains("￥3.0"));
		assertEquals(View.GONE, success.findViewById(R.id.ll_pay_way).getVisibility());
	}

	@Test
	public void confirmationRefusesAMissingRecipientAndAClosedTimeSlot() throws Exception {
		openCart(true);
		Activity queren = checkOut();
		tap(queren, R.id.bt_order_tijiao);
		// Submitting before any address is chosen is refused with this toast.
		assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());

		chooseAddress(queren, select -> {
			select.findViewById(R.id.et_peisong).performClick();
			// Popup row 1 is today's 08:00–09:00 slot, which submitting then rejects as closed.
			AppDriver.tapItem((ListView) AppDriver.popup(), 1);
			((EditText) select.findViewById(R.id.et_address_add_xiangxidizhi)).setText("3幢201");
			select.findViewById(R.id.bt_address_selecte_save).performClick();
		});
		String closed = "对不起，今天 08:00-09:00 的配送已截单，请重新选择配送时间";
		tap(queren, R.id.bt_order_tijiao);
		AppDriver.settleUntil(() -> closed.equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertEquals(closed, ShadowToast.getTextOfLatestToast());
		// A refused submit starts no activity.
		assertEquals(null, shadowOf(queren).getNextStartedActivity());
	}
}
