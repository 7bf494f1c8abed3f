/*
 * Robolectric tests of the order list reached from the "me" tab's status buttons and of the order
 * details screen, with its cancel, delete, receipt, review and after-sale actions. Before each
 * test the app is booted, logged in and switched to the "me" tab. The helpers chain together:
 * ordersOf opens a list by status and checks its orderstatus1 extra, details opens a row,
 * confirmed taps a button and accepts its question dialog, and goodsRow finds an item row. Each
 * step calls AppDriver.settle so that loaded data is on screen before it is read.
 */
package com.galsavan.me;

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
import android.widget.TextView;

import com.galsavan.cc.AppDriver;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** My orders from the "me" tab, by status, and an order's details with what can be done with it. */
@RunWith(RobolectricTestRunner.class)
public class OrderListJobsTest {
	/**
	 * Set in boot and used by ordersOf to find the tab's fragment.
	 */
	private MainActivity main;

	@Before
	public void boot() throws Exception {
		AppDriver.boot();
		main = AppDriver.loggedInMain();
		// The tab is shown here so that the "me" fragment exists before any helper looks it up by
		// tag.
		main.me(null);
		AppDriver.settle(2000);
	}

	/** Taps a status button of the "me" tab and returns the order list it opens. */
	private Activity ordersOf(int button, String status) throws Exception {
		// The fragment is found by its "me" tag; if the tab had not been shown, getView would fail
		// here.
		main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(button).performClick();
		Activity orders = AppDriver.next(main);
		assertEquals(status, orders.getIntent().getStringExtra("orderstatus1"));
		AppDriver.settle(3000);
		return orders;
	}

	/**
	 * The row is an index among the list's child views, so it must already be laid out on screen.
	 */
	private Activity details(Activity orders, int row) throws Exception {
		((ListView) orders.findViewById(R.id.listview_me_order)).getChildAt(row).performClick();
		Activity details = AppDriver.next(orders);
		AppDriver.settle(3000);
		return details;
	}

	/** Taps a button of the details screen and 确定 in the dialog it asks with. */
	private void confirmed(Activity details, int button, String question) {
		details.findViewById(button).performClick();
		View dialog = AppDriver.popup();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
		dialog.findViewById(R.id.bt_ok).performClick();
		AppDriver.settle(3000);
	}

	private View goodsRow(Activity details, int row) {
		// Item rows are read as child views of the goods list, by index.
		return ((ViewGroup) details.findViewById(R.id.lv_googslist)).getChildAt(row);
	}

	@Test
	public void unpaidOrdersListCancelsAndDeletesAnOrder() throws Exception {
		Activity orders = ordersOf(R.id.button_me_status_1, "1");
		String screen = AppDriver.screen(orders);
		assertTrue(screen, screen.contains("订单编号:201612010001") && screen.contains("未付款"));
		// The unpaid list must leave out order 0002.
		assertFalse(screen, screen.contains("订单编号:201612010002"));

		Activity details = details(orders, 0);
		assertTrue(AppDriver.shows(details, "立即付款") && AppDriver.shows(details, "取消订单"));
		// The same button is pressed twice: on an unpaid order it cancels, and once the order is
		// closed it deletes, each time with its own question.
		confirmed(details, R.id.bt_cancel, "确定取消此订单？");
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.shows(details, "交易关闭") && AppDriver.shows(details, "删除订单"));

		confirmed(details, R.id.bt_cancel, "确定删除此订单？");
		assertEquals("删除订单成功", ShadowToast.getTextOfLatestToast());
		assertTrue(details.isFinishing());
		// Reloading the list must no longer show the deleted order.
		orders.findViewById(R.id.button_me_order_1).performClick();
		AppDriver.settle(3000);
		assertFalse(AppDriver.rows((ListView) orders.findViewById(R.id.listview_me_order)).contains("订单编号:201612010001"));
	}

	@Test
	public void shippedOrderShowsItsLogisticsAndConfirmsReceipt() throws Exception {
		Activity orders = ordersOf(R.id.button_me_status_3, "3");
		Activity details = details(orders, 0);
		String screen = AppDriver.screen(details);
		assertTrue(screen, screen.contains("订单号:201612010003") && screen.contains("运单号码: SF1234567890"));
		assertTrue(screen, screen.contains("确认收货") && screen.contains("申请售后"));
		details.findViewById(R.id.bt_display_express).performClick();
		AppDriver.settle(500);
		screen = AppDriver.screen(details);
		// Tracking entries are listed newest first, so the delivery step must come before the
		// earlier transfer step.
		assertTrue(screen, screen.contains("快递员正在派送") && screen.indexOf("快递员正在派送") < screen.indexOf("快件已从杭州转运中心发出"));

		// On a shipped order, bt_ok confirms receipt, after which the order appears under the
		// button_me_order_5 tab.
		confirmed(details, R.id.bt_ok, "确定收货？");
		assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
		orders.findViewById(R.id.button_me_order_5).performClick();
		AppDriver.settle(3000);
		assertTrue(AppDriver.shows(orders, "订单编号:201612010003"));
	}

	@Test
	public void receivedOrderReviewsTheItemTapped() throws Exception {
		Activity details = details(ordersOf(R.id.button_me_status_4, "4"), 0);
		assertTrue(AppDriver.shows(details, "砀山酥梨 500g") && AppDriver.shows(details, "上海青 300g"));
		goodsRow(details, 0).findViewById(R.id.tv_review).performClick();
		View review = AppDriver.popup();
		review.findViewById(R.id.bt_ok).performClick();
		// Confirming before choosing any stars is refused.
		assertEquals("请先评分", ShadowToast.getTextOfLatestToast());

		for (int star : new int[] { R.id.iv_star5, R.id.iv_star14, R.id.iv_star23 }) {
			review.findViewById(star).performClick();
		}
		((EditText) review.findViewById(R.id.tv_myreview)).setText("酥脆多汁");
		review.findViewById(R.id.bt_ok).performClick();
		AppDriver.settle(3000);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The reviewed item's review link is hidden, while the second item can still be reviewed.
		assertEquals(View.INVISIBLE, goodsRow(details, 0).findViewById(R.id.tv_review).getVisibility());
		assertEquals(View.VISIBLE, goodsRow(details, 1).findViewById(R.id.tv_review).getVisibility());
		// the goods' page shows the review first among its reviews
		goodsRow(details, 0).performClick();
		Activity goods = AppDriver.next(details);
		AppDriver.settle(500);
		// The first review must be the reviewer's name, then a line of digits, dashes, colons and
		// spaces, then the text; (?s) lets the trailing .* span the remaining lines.
		assertTrue(AppDriver.rows((ListView) goods.findViewById(R.id.lv_goods_evalute)).matches("(?s)示例用户\n[-0-9: ]+\n酥脆多汁\n.*"));
	}

	@Test
	public void anOverlongReviewIsNotSent() throws Exception {
		Activity details = details(ordersOf(R.id.button_me_status_4, "4"), 0);
		goodsRow(details, 0).findViewById(R.id.tv_review).performClick();
		View review = AppDriver.popup();
		for (int star : new int[] { R.id.iv_star5, R.id.iv_star14, R.id.iv_star23 }) {
			review.findViewById(star).performClick();
		}
		((EditText) review.findViewById(R.id.tv_myreview)).setText(new String(new char[256]).replace('\0', '好'));
		review.findViewById(R.id.bt_ok).performClick();
		AppDriver.settle(3000);
		assertEquals("评论字数不能超过255字", ShadowToast.getTextOfLatestToast());
		// The link stays visible because nothing was sent.
		assertEquals(View.VISIBLE, goodsRow(details, 0).findViewById(R.id.tv_review).getVisibility());
	}

	@Test
	public void finishedOrderShowsItsGoodsAndFeeTotal() throws Exception {
		Activity orders = ordersOf(R.id.button_me_status_1, "1");
		orders.findViewById(R.id.button_me_order_6).performClick();
		AppDriver.settle(3000);
		ListView list = (ListView) orders.findViewById(R.id.listview_me_order);
		// The row is built straight from the adapter at position 2, so it can be clicked even if
		// it is not laid out.
		list.getAdapter().getView(2, null, list).performClick();
		Activity details = AppDriver.next(orders);
		AppDriver.settle(3000);
		String screen = AppDriver.screen(details);
		assertTrue(screen, screen.contains("订单号:20240518000810") && screen.contains("总计:12.6元"));
	}

	@Test
	public void receivedOrderOpensTheReturnAndTheDamageClaim() throws Exception {
		Activity details = details(ordersOf(R.id.button_me_status_4, "4"), 0);
		assertTrue(AppDriver.shows(details, "申请售后") && AppDriver.shows(details, "申请赔付"));
		details.findViewById(R.id.bt_ok).performClick();
		// getNextStartedActivity takes the intent off the queue, so the second read below sees
		// only the damage claim; both carry order id 4 as an int extra.
		Intent ret = shadowOf(details).getNextStartedActivity();
		assertEquals(ApplyReturn.class.getName(), ret.getComponent().getClassName());
		assertEquals(4, ret.getIntExtra("oid", 0));
		details.findViewById(R.id.bt_cancel).performClick();
		Intent damage = shadowOf(details).getNextStartedActivity();
		assertEquals(ApplyPayDamage.class.getName(), damage.getComponent().getClassName());
		assertEquals(4, damage.getIntExtra("oid", 0));
	}
}
