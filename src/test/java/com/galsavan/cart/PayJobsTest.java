/*
 * Robolectric tests that pay the sample user's unpaid order 1 from its details screen, by wallet
 * with a pay password or through Alipay. The Alipay answer is set through the static
 * PayTask.outcome. A test checks payment by reopening the details screen and reading its status.
 * Setup logs in through AppDriver before each test.
 */
package com.galsavan.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galsavan.cc.AppDriver;
import com.galsavan.cc.PayFailedActivity;
import com.galsavan.cc.PaySuccessActivity;
import com.galsavan.cc.R;
import com.galsavan.me.OrderActivity;
import com.galsavan.me.OrderDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Paying an order (the sample user's unpaid order 1, ￥15.8) from its details: wallet and pay password, or Alipay. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
	private final PayTask.Outcome notPaid = PayTask.outcome;
	private Activity pay;

	@Before
	public void boot() throws Exception {
		AppDriver.boot();
		AppDriver.loggedInMain();
	}

	@After
	public void billingAnswersNotPaidAgain() {
		// PayTask.outcome is static and outlives the test, so it is reset for the tests that run
		// later.
		PayTask.outcome = notPaid;
	}

	/** The order's details, as the order list opens them. */
	private Activity details(int saleOrderId) throws Exception {
		Activity details = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetails.class).putExtra("saleOrderId", saleOrderId));
		AppDriver.settle(3000);
		return details;
	}

	private Intent payNowIntent(Activity details) {
		// bt_ok on the details screen starts the pay screen. Its intent is returned unstarted, so
		// a test can start it later.
		details.findViewById(R.id.bt_ok).performClick();
		return shadowOf(details).getNextStartedActivity();
	}

	private void openPayScreen() throws Exception {
		pay = AppDriver.start(payNowIntent(details(1)));
		AppDriver.settle(3000);
	}

	private void tap(int id) {
		pay.findViewById(id).performClick();
	}

	/** Taps 确认支付 and returns the screen the payment opens, if any. */
	private Activity confirm() throws Exception {
		tap(R.id.bt_order_success_pay);
		// Waits up to 10000 ms for the pay screen to start a result screen.
		AppDriver.settleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null, 10000);
		return AppDriver.next(pay);
	}

	private void assertOrder1Paid() throws Exception {
		String screen = AppDriver.screen(details(1));
		// A paid order reads 未发货 and no longer offers 立即付款.
		assertTrue(screen, screen.contains("未发货") && !screen.contains("立即付款"));
	}

	@Test
	public void walletPaymentWithThePayPasswordPaysTheOrder() throws Exception {
		openPayScreen();
		assertTrue(AppDriver.shows(pay, "余额：128.50元") && AppDriver.shows(pay, "￥15.8"));
		// The amount field is prefilled with the order total.
		assertEquals("15.8", ((EditText) pay.findViewById(R.id.et_mmg_pay_money)).getText().toString());
		tap(R.id.cb_mmg_pay);
		((EditText) pay.findViewById(R.id.et_mmg_pay_password)).setText("654321");

		Activity success = confirm();
		assertEquals(PaySuccessActivity.class, success.getClass());
		AppDriver.settle(3500);
		// After success the screen sets result 300. After a further wait it starts the order list
		// with orderstatus1 "0".
		assertEquals(300, shadowOf(success).getResultCode());
		Intent orders = shadowOf(success).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals("0", orders.getStringExtra("orderstatus1"));
		assertOrder1Paid();
	}

	@Test
	public void payScreenRefusesNoWayToPayAndAWrongPayPassword() throws Exception {
		openPayScreen();
		tap(R.id.bt_order_success_pay);
		AppDriver.settle(3000);
		// Confirming with no payment way ticked is refused.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		tap(R.id.cb_mmg_pay);
		((EditText) pay.findViewById(R.id.et_mmg_pay_password)).setText("111111");
		tap(R.id.bt_order_success_pay);
		AppDriver.settle(4000);
		assertEquals("对不起,余额不足或者密码错误", ShadowToast.getTextOfLatestToast());
		// A rejected wallet payment starts no activity.
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void unpaidAlipayPaymentOffersARetryAndTheOrderList() throws Exception {
		openPayScreen();
		tap(R.id.cb_zfb_pay);
		Activity failed = confirm();
		assertEquals(PayFailedActivity.class, failed.getClass());
		// The first failed screen's intent is reused as the request for both results below.
		Intent request = failed.getIntent();
		failed.findViewById(R.id.bt_pay_again).performClick();
		shadowOf(pay).receiveResult(request, shadowOf(failed).getResultCode(), null);
		// 重新支付 (302) leaves the pay screen open with its amount field empty.
		assertEquals("", ((EditText) pay.findViewById(R.id.et_mmg_pay_money)).getText().toString());

		failed = confirm();
		failed.findViewById(R.id.bt_to_order).performClick();
		// 查看订单 (301) opens the order list and finishes the pay screen.
		shadowOf(pay).receiveResult(request, shadowOf(failed).getResultCode(), null);
		Intent orders = shadowOf(pay).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals("0", orders.getStringExtra("orderstatus1"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void paidAlipayPaymentPaysTheOrder() throws Exception {
		// Answers "9000" only for the order string ZFBpayUtils builds from this order number and
		// 15.8; any other string gets "4000".
		PayTask.outcome = orderInfo -> orderInfo.startsWith("out_trade_no=230889901&total_amount=15.8") ? "9000" : "4000";
		openPayScreen();
		tap(R.id.cb_zfb_pay);
		assertEquals(PaySuccessActivity.class, confirm().getClass());
		AppDriver.settle(2000);
		assertOrder1Paid();
	}

	@Test
	public void aPaySuccessBroadcastFromOutsideTheAppNeitherPaysNorOpensSuccess() throws Exception {
		openPayScreen();
		// Sent system-wide with the same action that ZFBpayUtils sends locally on success. The pay
		// screen must not react to it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("zfb_pay_success"));
		AppDriver.settle(2000);
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
		String screen = AppDriver.screen(details(1));
		assertTrue(screen, screen.contains("立即付款"));
	}

	@Test
	public void payScreenOfAnOrderCancelledMeanwhileOpensTheOrderList() throws Exception {
		Activity details = details(1);
		// The pay intent is taken before the order is cancelled, so the pay screen opens for an
		// order that is already closed.
		Intent payNow = payNowIntent(details);
		details.findViewById(R.id.bt_cancel).performClick();
		AppDriver.popup().findViewById(R.id.bt_ok).performClick();
		AppDriver.settle(3000);
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());

		pay = AppDriver.start(payNow);
		AppDriver.settle(3000);
		// The pay screen starts the order list itself instead of offering payment.
		Activity orders = AppDriver.next(pay);
		AppDriver.settle(3000);
		assertEquals(OrderActivity.class, orders.getClass());
		ListView list = (ListView) orders.findViewById(R.id.listview_me_order);
		String status = null;
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are built through the adapter, so rows not laid out are found too. The
			// cancelled order is matched by its number.
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tv_ordersn)).getText().toString().equals("订单编号:201612010001")) {
				status = ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
			}
		}
		assertEquals("交易关闭", status);
	}
}
