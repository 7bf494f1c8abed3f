/*
 * Drives the wallet screens from the "me" tab: the balance (CashAccountActivity) and its recharge
 * wizard (ChongzhiActivity and its step fragments), coins (MiaoBiActivity), the points store
 * (JifenStoreActivity) through the goods page and order confirmation, and the exchange list and
 * details. meTab stores a saved login with SpUtils and builds MainActivity, which then logs in on
 * its own. open taps a me-tab row and starts the screen it requested. Payments depend on the
 * static PayTask.outcome: one test switches it to success, and the @After hook restores the value
 * captured when the class loaded. Results between screens are handed back with receiveResult or
 * returnResult.
 */
package com.galsavan.me;

import static com.galsavan.cc.AppDriver.rows;
import static com.galsavan.cc.AppDriver.settle;
import static com.galsavan.cc.AppDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galsavan.cart.OrderSuccessActivity;
import com.galsavan.cc.AppDriver;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.PaySuccessActivity;
import com.galsavan.cc.R;
import com.galsavan.goodsinfo.GoodsInfoActivity;
import com.galsavan.utils.Md5Utils;
import com.galsavan.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The wallet jobs of the "me" tab on the stand-in backend: balance, recharge, coins, points store and exchanges. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
	/** The sample user; its wallet records are only read here. */
	private static final String DEMO = "mall_demo";
	/** A user without addresses, whose records the recharge and cancel tests change. */
	private static final String WALLET = "mall_wallet";
	/**
	 * Captures whatever outcome PayTask holds when this class loads, so it can be put back after
	 * each test.
	 */
	private static final PayTask.Outcome NOT_PAID = PayTask.outcome;
	/** App time to let pass for a reply, or a few in a row, to come back. */
	private static final long WAIT = 3000;

	@Before
	public void boot() throws Exception {
		AppDriver.boot();
	}

	@After
	public void billingAnswersNotPaidAgain() {
		// outcome is static, so a success answer set in one test would otherwise still apply in
		// the next.
		PayTask.outcome = NOT_PAID;
	}

	/** Logs the user in as the app does on start, with a saved password, and opens the "me" tab. */
	private MainActivity meTab(String username) {
		Application app = RuntimeEnvironment.getApplication();
		// The password is stored as the Md5Utils hash of 123456. zitidian_id is set to 11 together
		// with the username.
		SpUtils.putString(app, "zitidian_id", "11");
		SpUtils.putString(app, "username", username);
		SpUtils.putString(app, "password", Md5Utils.encode("123456"));
		// setup takes the main screen through create, start and resume, and the settle lets its
		// login reply arrive.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(WAIT);
		main.me(null);
		settle(1000);
		return main;
	}

	/** Taps a row of the "me" tab and opens the screen it starts. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(MainActivity main, int row, Class<T> screen) throws Exception {
		main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(row).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The class name is checked before starting, so a wrong row fails here with both names in
		// the message.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T activity = (T) AppDriver.start(next);
		settle(WAIT);
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int count(AdapterView<?> list) {
		return list.getAdapter().getCount();
	}

	/** Opens the recharge screen from the balance screen; returns the intent it was started with. */
	private Intent rechargeFrom(Activity cash) {
		cash.findViewById(R.id.bt_chongzhi).performClick();
		// The recharge is started for a result. The returned intent is later passed to
		// receiveResult to deliver that result.
		return shadowOf(cash).getNextStartedActivityForResult().intent;
	}

	private static void next(ChongzhiActivity recharge) {
		// Each press moves the wizard one step. On the payment step, the press pays through
		// PayTask.
		recharge.bt_to_next.performClick();
		settle(WAIT);
	}

	private static AdapterView<?> step1(ChongzhiActivity recharge, int id) {
		// Step one's views live in its fragment, so they are looked up in the fragment's view, not
		// the activity.
		return (AdapterView<?>) recharge.chongzhiFragment_step1.getView().findViewById(id);
	}

	@Test
	public void balanceShowsTheRecordsOfEachTabAndMoreOnScroll() throws Exception {
		CashAccountActivity cash = open(meTab(DEMO), R.id.layout_me_7, CashAccountActivity.class);
		assertEquals("128.50元", text(cash, R.id.tv_totalcash));
		ListView list = (ListView) cash.findViewById(R.id.listview_me_cash_account);
		String rows = rows(list);
		// The first page has four records, and scrolling to the end loads a fifth.
		assertEquals(rows, 4, count(list));
		assertTrue(rows, rows.contains("赔付成功") && rows.contains("退款 23.8元") && rows.contains("200.0元"));
		AppDriver.scrollToEnd(list);
		settle(WAIT);
		assertEquals(5, count(list));
		assertTrue(rows(list).contains("赠送金额10.0元"));

		cash.findViewById(R.id.button_me_cash_account_3).performClick();
		settle(WAIT);
		rows = rows(list);
		// The third tab holds two records, and none of them contains "成功".
		assertEquals(rows, 2, count(list));
		assertFalse(rows, rows.contains("成功"));
	}

	@Test
	public void balanceReloadsItsOwnTabWhenTheRechargeReturns() throws Exception {
		CashAccountActivity cash = open(meTab(DEMO), R.id.layout_me_7, CashAccountActivity.class);
		cash.findViewById(R.id.button_me_cash_account_3).performClick();
		settle(WAIT);
		// the result the recharge screen sends after it has credited a payment (rechargeIsCreditedOnlyOnceItIsPaid)
		shadowOf(cash).receiveResult(rechargeFrom(cash), 500, null);
		settle(WAIT);
		ListView list = (ListView) cash.findViewById(R.id.listview_me_cash_account);
		assertEquals(rows(list), 2, count(list));
		assertFalse(rows(list).contains("成功"));
	}

	@Test
	public void rechargeIsCreditedOnlyOnceItIsPaid() throws Exception {
		CashAccountActivity cash = open(meTab(WALLET), R.id.layout_me_7, CashAccountActivity.class);
		// The trailing 元 is stripped so the balance parses as a number.
		double before = Double.parseDouble(text(cash, R.id.tv_totalcash).replace("元", ""));
		Intent toRecharge = rechargeFrom(cash);
		ChongzhiActivity recharge = (ChongzhiActivity) AppDriver.start(toRecharge);
		settle(WAIT);
		// Price index 1 is the 100.0 recharge. Its gift 0, the bonus amount of 10.0, needs no
		// address.
		AppDriver.tapItem(step1(recharge, R.id.mgv_guding_price), 1);
		AdapterView<?> gifts = step1(recharge, R.id.mgv_guding_zengping);
		assertTrue(rows(gifts), rows(gifts).contains("赠送金额10.0") && rows(gifts).contains("砀山酥梨 500g"));
		AppDriver.tapItem(gifts, 0);
		next(recharge);
		assertTrue(shows(recharge, "100.0元") && shows(recharge, "赠送金额10.0"));
		next(recharge);
		next(recharge);
		// The third press pays. Under the default PayTask answer the payment fails, and no success
		// is shown.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(shows(recharge, "充值成功"));

		// With an outcome that returns "9000", the next payment succeeds, as the following
		// assertion shows.
		PayTask.outcome = orderInfo -> "9000";
		next(recharge);
		assertTrue(shows(recharge, "充值成功"));
		next(recharge);
		assertTrue(recharge.isFinishing());
		// The recharge's own result code goes back to the balance screen, which reloads. The
		// balance grows by 110, the 100 paid plus the 10 bonus, so 18.00 would become "128.00元".
		shadowOf(cash).receiveResult(toRecharge, shadowOf(recharge).getResultCode(), null);
		settle(WAIT);
		assertEquals(String.format("%.2f元", before + 110), text(cash, R.id.tv_totalcash));
	}

	@Test
	public void aGiftGoesToTheFirstAddressAddedOnTheWay() throws Exception {
		Activity cash = open(meTab(WALLET), R.id.layout_me_7, CashAccountActivity.class);
		ChongzhiActivity recharge = (ChongzhiActivity) AppDriver.start(rechargeFrom(cash));
		settle(WAIT);
		AppDriver.tapItem(step1(recharge, R.id.mgv_guding_price), 1);
		// Gift 1 is a product that must be shipped, and WALLET has no address yet, so one is added
		// on the way.
		AppDriver.tapItem(step1(recharge, R.id.mgv_guding_zengping), 1);
		recharge.chongzhiFragment_step1.getView().findViewById(R.id.tv_add_address).performClick();
		Intent toAdd = shadowOf(recharge).getNextStartedActivityForResult().intent;
		// from_chongzhi marks the address form as opened from the recharge.
		assertTrue(toAdd.getBooleanExtra("from_chongzhi", false));
		Activity add = AppDriver.start(toAdd);
		((EditText) add.findViewById(R.id.et_address_add_name)).setText("李华");
		((EditText) add.findViewById(R.id.et_address_add_xiangxidizhi)).setText("光谷大道77号");
		((EditText) add.findViewById(R.id.et_address_add_telnum)).setText("13900139000");
		add.findViewById(R.id.rl_qu).performClick();
		// District index 4 is picked from the popup; the form needs a district to save.
		AppDriver.tapItem((ListView) AppDriver.popup().findViewById(R.id.lv_location), 4);
		settle(300);
		add.findViewById(R.id.bt_address_selecte_save).performClick();
		settle(WAIT);
		assertTrue(add.isFinishing());
		// Forwarding the form's result makes step one reload its address list with the new
		// address.
		shadowOf(recharge).receiveResult(toAdd, shadowOf(add).getResultCode(), null);
		settle(WAIT);

		AdapterView<?> addresses = step1(recharge, R.id.lv_address_list);
		assertTrue(rows(addresses).contains("光谷大道77号"));
		AppDriver.tapItem(addresses, 0);
		next(recharge);
		assertTrue(shows(recharge, "红富士苹果 500g"));
		next(recharge);
		// Step three reports status 0 and a positive order id: the order exists but has not been
		// paid under the default PayTask answer.
		assertEquals(0, recharge.chongzhiFragment_step3.status);
		assertTrue(recharge.chongzhiFragment_step3.ordersId > 0);
	}

	@Test
	public void wrongRechargeInputsShowTheirMessages() throws Exception {
		Activity cash = open(meTab(WALLET), R.id.layout_me_7, CashAccountActivity.class);
		ChongzhiActivity recharge = (ChongzhiActivity) AppDriver.start(rechargeFrom(cash));
		settle(WAIT);
		AppDriver.tapItem(step1(recharge, R.id.mgv_guding_price), 1);
		AppDriver.tapItem(step1(recharge, R.id.mgv_guding_zengping), 2);
		next(recharge);
		// Gift 2 also needs an address, and none is selected.
		assertEquals("请选择赠品的收货地址", ShadowToast.getTextOfLatestToast());

		// Choosing a custom amount with the box empty asks for an amount. "1.234" has three
		// decimals and is refused as a bad format.
		recharge.chongzhiFragment_step1.getView().findViewById(R.id.cb_zidingyi).performClick();
		next(recharge);
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		EditText money = recharge.chongzhiFragment_step1.et_chongzhi_money;
		money.setText("1.234");
		next(recharge);
		assertEquals("请输入正确的充值金额格式", ShadowToast.getTextOfLatestToast());

		money.setText("30");
		next(recharge);
		next(recharge);
		// With 30 entered, step three is reached. Unchecking Alipay leaves no payment method
		// chosen.
		CheckBox alipay = recharge.chongzhiFragment_step3.cb_zfb_pay;
		alipay.setChecked(false);
		next(recharge);
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coinBalanceIsTheSumOfItsRecords() throws Exception {
		MiaoBiActivity coins = open(meTab(DEMO), R.id.layout_me_6, MiaoBiActivity.class);
		ListView list = (ListView) coins.findViewById(R.id.listview_me_miaobi);
		assertEquals(4, count(list));
		int loaded;
		// The loop keeps scrolling until a scroll adds no rows, so every page is loaded before the
		// sum.
		do {
			loaded = count(list);
			AppDriver.scrollToEnd(list);
			settle(WAIT);
		} while (count(list) > loaded);
		int sum = 0;
		for (int i = 0; i < count(list); i++) {
			TextView coin = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.listview_me_miaobi_item_3);
			// Each amount reads like "+100" or "-300". The plus is dropped because
			// Integer.parseInt does not expect it, and minus signs parse as they are.
			sum += Integer.parseInt(coin.getText().toString().replace("+", ""));
		}
		assertTrue(rows(list).contains("注册赠送"));
		assertEquals("当前秒币余额:" + sum, text(coins, R.id.tv_totalmiaobi));
	}

	/** Types the count on the goods page, exchanges it and, on the order confirmation, has it sent to the first address or picked up. */
	private Activity confirmExchange(Activity page, int count, boolean express) throws Exception {
		ViewGroup addSub = (ViewGroup) ((ViewGroup) page.findViewById(R.id.ll_goods_info_addsub)).getChildAt(0);
		((TextView) addSub.getChildAt(1)).setText(String.valueOf(count));
		page.findViewById(R.id.button_buy).performClick();
		settle(WAIT);
		Activity confirm = AppDriver.next(page);
		settle(WAIT);
		confirm.findViewById(R.id.rl_to_select_address).performClick();
		settle(WAIT);
		Intent toSelect = shadowOf(confirm).getNextStartedActivity();
		Activity select = AppDriver.start(toSelect);
		settle(WAIT);
		// The pickup point is listed either way. For express delivery the test switches to
		// delivery and picks the first address; otherwise the pickup point stays chosen.
		assertTrue(shows(select, "文三路自提点 (文三路120号便利店)"));
		if (express) {
			select.findViewById(R.id.addr_pslx_kuaidi).performClick();
			AppDriver.tapItem((ListView) select.findViewById(R.id.lv_address_selecte), 0);
		}
		select.findViewById(R.id.bt_address_selecte_save).performClick();
		// The selection is handed back to the confirmation with the intent that opened it, and the
		// confirmation then shows the choice.
		AppDriver.returnResult(select, confirm, toSelect);
		settle(500);
		return confirm;
	}

	private static ListView tab(Activity exchanges, int tab) {
		// Each tab click reloads the same lv_myexchange list, so a list from an earlier tab call
		// shows the new tab's rows.
		exchanges.findViewById(tab).performClick();
		settle(WAIT);
		return (ListView) exchanges.findViewById(R.id.lv_myexchange);
	}

	@Test
	public void pointsStoreExchangesAProductForCoinsThroughTheOrderConfirmation() throws Exception {
		MainActivity main = meTab(DEMO);
		Activity store = open(main, R.id.layout_me_0, JifenStoreActivity.class);
		// The balance of 2600 is too little for nine items at 300 points, which need 2700. The
		// first confirmation is refused and nothing is started.
		assertEquals("2600", text(store, R.id.tv_jifen_current));
		AdapterView<?> goods = (AdapterView<?>) store.findViewById(R.id.gv_jifen_goods);
		assertTrue(rows(goods).contains("电饭煲 3L") && rows(goods).contains("库存：5"));
		AppDriver.tapItem(goods, 0);
		Intent toGoods = shadowOf(store).getNextStartedActivity();
		// Store item 0 opens goods 901 in points mode, and the page then offers it for exchange
		// instead of purchase.
		assertEquals(901, toGoods.getIntExtra("goodsid", 0));
		assertTrue(toGoods.getBooleanExtra("isjifen", false));
		Activity page = AppDriver.start(toGoods);
		settle(WAIT);
		assertEquals(GoodsInfoActivity.class, page.getClass());
		assertTrue(shows(page, "保温杯 500ml") && shows(page, "积分:300.0") && shows(page, "立即兑换"));

		Activity confirm = confirmExchange(page, 9, false);
		String screen = AppDriver.screen(confirm);
		assertTrue(screen, screen.contains("店铺:示例商城兑换中心") && screen.contains("所需积分:2700.0"));
		assertTrue(screen, screen.contains("自提点：文三路自提点 (文三路120号便利店)"));
		confirm.findViewById(R.id.bt_order_tijiao).performClick();
		settle(WAIT);
		assertEquals("对不起，您的秒币余额不足！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(confirm).getNextStartedActivity());

		confirm = confirmExchange(page, 1, true);
		// Delivery to the first address adds a shipping fee of 6.
		assertTrue(shows(confirm, "收货人：张明") && shows(confirm, "需运费:￥6"));
		confirm.findViewById(R.id.bt_order_tijiao).performClick();
		settle(WAIT);
		assertTrue(confirm.isFinishing());
		Activity exchanges = AppDriver.next(confirm);
		assertEquals(MyExchangeActivity.class, exchanges.getClass());
		settle(WAIT);
		ListView unpaid = tab(exchanges, R.id.rb_myexchange_wfk);
		// The unpaid tab now holds the new exchange plus the existing MB20240320001. The newest is
		// first, and its row shows no order number.
		assertEquals(2, count(unpaid));
		String row = AppDriver.screen(unpaid.getAdapter().getView(0, null, unpaid));
		assertTrue(row, row.contains("保温杯 500ml") && row.contains("数量:1") && row.contains("未付款") && !row.contains("MB20240320001"));
		MiaoBiActivity coins = open(main, R.id.layout_me_6, MiaoBiActivity.class);
		// The coin balance drops from 2600 to 2300, and the exchange is the newest coin record.
		assertEquals("当前秒币余额:2300", text(coins, R.id.tv_totalmiaobi));
		assertTrue(rows((ListView) coins.findViewById(R.id.listview_me_miaobi)).startsWith("兑换 保温杯 500ml"));
	}

	@Test
	public void myExchangesByTabAndAnUnpaidOneIsPaidFromItsDetails() throws Exception {
		Activity exchanges = open(meTab(DEMO), R.id.layout_me_0_1, MyExchangeActivity.class);
		ListView list = (ListView) exchanges.findViewById(R.id.lv_myexchange);
		assertEquals(4, count(list));
		assertTrue(rows(list), rows(list).contains("折叠雨伞") && rows(list).contains("交易成功"));
		list = tab(exchanges, R.id.rb_myexchange_wfk);
		// Of the four exchanges, only order 105 is unpaid.
		assertEquals(1, count(list));
		assertTrue(rows(list), rows(list).contains("保温杯 500ml") && rows(list).contains("未付款"));
		list.getAdapter().getView(0, null, list).performClick();
		Intent toDetails = shadowOf(exchanges).getNextStartedActivity();
		assertEquals(105, toDetails.getIntExtra("saleOrderId", 0));

		Activity details = AppDriver.start(toDetails);
		settle(WAIT);
		String screen = AppDriver.screen(details);
		assertTrue(screen, screen.contains("未付款") && screen.contains("总计: 300.0积分") && screen.contains("订单号: MB20240320001"));
		details.findViewById(R.id.bt_ok).performClick();
		Activity pay = AppDriver.next(details);
		settle(WAIT);
		assertEquals(OrderSuccessActivity.class, pay.getClass());
		assertTrue(shows(pay, "订单号:MB20240320001") && shows(pay, "￥10.0") && shows(pay, "余额：128.50元"));
		pay.findViewById(R.id.cb_mmg_pay).performClick();
		EditText password = (EditText) pay.findViewById(R.id.et_mmg_pay_password);
		password.setText("111111");
		pay.findViewById(R.id.bt_order_success_pay).performClick();
		settle(WAIT);
		// The pay password 111111 is refused, and 654321 is accepted.
		assertEquals("对不起,余额不足或者密码错误", ShadowToast.getTextOfLatestToast());
		password.setText("654321");
		pay.findViewById(R.id.bt_order_success_pay).performClick();
		AppDriver.settleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null, 10000);
		Activity success = AppDriver.next(pay);
		assertEquals(PaySuccessActivity.class, success.getClass());
		// The extra 500 ms lets the success screen move on by itself to the exchange list.
		settle(WAIT + 500);
		exchanges = AppDriver.next(success);
		assertEquals(MyExchangeActivity.class, exchanges.getClass());
		settle(WAIT);
		assertEquals(0, count(tab(exchanges, R.id.rb_myexchange_wfk)));
		// Once paid, the order leaves the unpaid tab and appears in the wfh tab.
		assertTrue(rows(tab(exchanges, R.id.rb_myexchange_wfh)).contains("订单编号:MB20240320001"));
	}

	@Test
	public void myExchangesReloadFromTheFirstPage() throws Exception {
		meTab(DEMO);
		ActivityController<MyExchangeActivity> controller = Robolectric.buildActivity(MyExchangeActivity.class).setup();
		settle(WAIT);
		ListView list = (ListView) controller.get().findViewById(R.id.lv_myexchange);
		AppDriver.scrollToEnd(list);
		settle(WAIT);
		int twoPages = count(list);
		// Pausing and resuming reloads from the first page. Scrolling once must then give the same
		// two pages, not a third.
		controller.pause().resume();
		settle(WAIT);
		AppDriver.scrollToEnd(list);
		settle(WAIT);
		assertEquals(twoPages, count(list));
	}

	@Test
	public void cancellingAnUnpaidExchangeClosesIt() throws Exception {
		meTab(WALLET);
		// as MyExchangeActivity opens an order (myExchangesByTabAndAnUnpaidOneIsPaidFromItsDetails)
		Intent toDetails = new Intent(RuntimeEnvironment.getApplication(), MiaoBiOrderDetailsActivity.class).putExtra("saleOrderId", 106);
		Activity details = AppDriver.start(toDetails);
		settle(WAIT);
		assertTrue(shows(details, "未付款"));
		details.findViewById(R.id.bt_cancel).performClick();
		// Cancelling first asks for confirmation in a popup, and its ok button performs the
		// cancel.
		AppDriver.popup().findViewById(R.id.bt_ok).performClick();
		settle(WAIT);
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shows(details, "交易关闭"));
	}
}
