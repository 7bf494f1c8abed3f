/*
 * Drives the damage-claim screens under Robolectric. ApplyPayDamage is started for order 809,
 * where its form is checked and a claim is submitted. PayDamageActivity lists claims under five
 * state tabs, and the private details helper taps a row's button to open that claim's detail
 * screen. Launching, typing, tab switching and reading text all go through helpers shared with
 * AfterSaleJobsTest, and AppDriver.boot runs before every test. The tests that search or cancel
 * call AfterSaleJobsTest.loggedIn before they show the claims list.
 */
package com.galsavan.me;

import static com.galsavan.cc.AppDriver.row;
import static com.galsavan.me.AfterSaleJobsTest.addPhoto;
import static com.galsavan.me.AfterSaleJobsTest.hub;
import static com.galsavan.me.AfterSaleJobsTest.app;
import static com.galsavan.me.AfterSaleJobsTest.opened;
import static com.galsavan.me.AfterSaleJobsTest.pick;
import static com.galsavan.me.AfterSaleJobsTest.search;
import static com.galsavan.me.AfterSaleJobsTest.show;
import static com.galsavan.me.AfterSaleJobsTest.start;
import static com.galsavan.me.AfterSaleJobsTest.tab;
import static com.galsavan.me.AfterSaleJobsTest.text;
import static com.galsavan.me.AfterSaleJobsTest.toastAfter;
import static com.galsavan.me.AfterSaleJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsavan.cc.AppDriver;
import com.galsavan.cc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Damage claims on the stand-in backend: applying with photos, my claims by state and their details. */
@RunWith(RobolectricTestRunner.class)
public class PayDamageJobsTest {

	@Before
	public void boot() throws Exception {
		AppDriver.boot();
	}

	/** Taps the details button of the row showing the order, and shows the screen it opens. */
	private static Activity details(Activity claims, ListView list, String orderSn) throws Exception {
		// The label prefix must match the row text exactly. row returns null when no row matches,
		// and that null would make the click below throw.
		View row = row(list, "订单编号:" + orderSn);
		row.findViewById(R.id.me_paydamage_item_button).performClick();
		// opened reads the screen the claims list started from the click, so the tap must start
		// exactly that one screen.
		return opened(claims);
	}

	@Test
	public void applyingForAClaimWithAPhotoAndNoteListsItAsPending() throws Exception {
		// Order 809 shows the order number ending in 000809 and a claim ceiling of 12.8, which the
		// over-limit test relies on.
		Activity apply = start(ApplyPayDamage.class, "oid", 809);
		assertEquals("订单编号:20240518000809", text(apply, R.id.tv_ordersn));
		assertEquals("(最多12.8元)", text(apply, R.id.tv_max_money));
		// Reason index 1 is the one the details screen later reports as 商品破损.
		pick(apply, R.id.rl_select_reason, 1);
		type(apply, R.id.et_money, "3");
		type(apply, R.id.et_note, "鸡蛋碎了两个");
		addPhoto(apply);
		// The submit only succeeds with a reason, an amount and a photo in place, and the screen
		// then finishes.
		assertEquals("申请赔付成功", toastAfter(apply.findViewById(R.id.bt_paydamage)));
		assertTrue(apply.isFinishing());

		Activity claims = show(new Intent(app(), PayDamageActivity.class));
		// The first tab holds pending claims, so the claim just filed appears there.
		Activity details = details(claims, tab(claims, R.id.button_me_paydamage_1), "20240518000809");
		assertEquals("赔付原因:商品破损", text(details, R.id.tv_reason));
		assertEquals("赔付说明:鸡蛋碎了两个", text(details, R.id.tv_note));
		// The amount typed as "3" comes back as the decimal 3.0.
		assertEquals("赔付金额:3.0", text(details, R.id.tv_money));
		// Exactly one photo was added, so the detail grid holds one item.
		assertEquals(1, ((AdapterView<?>) details.findViewById(R.id.gv_paydamage_details)).getAdapter().getCount());
	}

	@Test
	public void applyPayDamageChecksItsFields() throws Exception {
		Activity apply = start(ApplyPayDamage.class, "oid", 809);
		View submit = apply.findViewById(R.id.bt_paydamage);
		// The checks run in a fixed order, and each message appears only once the earlier fields
		// pass. With no reason you get the reason message. After picking reason 0 you get the
		// amount message. With 12.9, which is above 12.8, you get the over-limit message.
		assertEquals("请选择赔付理由", toastAfter(submit));
		pick(apply, R.id.rl_select_reason, 0);
		assertEquals("请输入赔付金额", toastAfter(submit));
		type(apply, R.id.et_money, "12.9");
		assertEquals("不能大于最大赔付金额", toastAfter(submit));
		assertFalse(apply.isFinishing());
	}

	@Test
	public void aClaimAmountOfJustAPointAsksForTheAmount() throws Exception {
		Activity apply = start(ApplyPayDamage.class, "oid", 809);
		pick(apply, R.id.rl_select_reason, 0);
		// A lone "." counts as no amount at all rather than as a malformed one.
		type(apply, R.id.et_money, ".");
		assertEquals("请输入赔付金额", toastAfter(apply.findViewById(R.id.bt_paydamage)));
		assertFalse(apply.isFinishing());
	}

	@Test
	public void claimsByStateOpenTheirDetails() throws Exception {
		Activity hub = hub();
		hub.findViewById(R.id.layout_me_aftersale_1).performClick();
		Activity claims = opened(hub);
		// Tabs one to four hold pending, rejected, completed and cancelled claims, for orders
		// ending 801 to 804. Each detail screen shows the fields of its own state.
		Activity pending = details(claims, tab(claims, R.id.button_me_paydamage_1), "20240518000801");
		assertEquals("处理中", text(pending, R.id.tv_status));
		// Only the days and hours of the remaining time are compared, so the rest of the countdown
		// text need not match.
		assertTrue(text(pending, R.id.tv_left_time).startsWith("6天23时"));
		Activity rejected = details(claims, tab(claims, R.id.button_me_paydamage_2), "20240518000802");
		assertEquals("已驳回", text(rejected, R.id.tv_status));
		assertEquals("签收时未发现破损", text(rejected, R.id.tv_shop_reason));
		Activity done = details(claims, tab(claims, R.id.button_me_paydamage_3), "20240518000803");
		assertEquals("赔付时间:2024-05-21 16:00:00", text(done, R.id.tv_paydamage_time));
		Activity cancelled = details(claims, tab(claims, R.id.button_me_paydamage_4), "20240518000804");
		assertEquals("已取消", text(cancelled, R.id.tv_status));
		// The fifth tab lists claims of every state, and each row's text begins with its status.
		ListView all = tab(claims, R.id.button_me_paydamage_5);
		assertTrue(AppDriver.screen(row(all, "订单编号:20240518000802")).startsWith("已驳回"));
		assertEquals("已完成", text(details(claims, all, "20240518000803"), R.id.tv_status));
	}

	@Test
	public void searchingAnOrderNumberListsOnlyItsClaimsAndKeepsItInTheHistory() throws Exception {
		AfterSaleJobsTest.loggedIn();
		Activity claims = show(new Intent(app(), PayDamageActivity.class));
		// search types the order number into the search box and returns the list it fills. Exactly
		// one claim matches this number.
		ListView found = search(claims, R.id.me_paydamage_search, "20240518000802");
		assertEquals(1, found.getAdapter().getCount());
		assertTrue(AppDriver.screen(row(found, "订单编号:20240518000802")).startsWith("已驳回"));
		// An unknown order number yields an empty list rather than an error.
		assertEquals(0, search(claims, R.id.me_paydamage_search, "20240518000899").getAdapter().getCount());
		// Tapping search again opens the history screen, which must still list the term searched
		// above.
		claims.findViewById(R.id.me_paydamage_search).performClick();
		assertTrue(AppDriver.shows(opened(claims), "20240518000802"));
	}

	@Test
	public void aPendingClaimCancelledFromItsDetailsLeavesThePendingTab() throws Exception {
		AfterSaleJobsTest.loggedIn();
		Activity claims = show(new Intent(app(), PayDamageActivity.class));
		// This test uses pending claim 805 rather than 801, which the state test opens.
		Activity details = details(claims, tab(claims, R.id.button_me_paydamage_1), "20240518000805");
		assertEquals("处理中", text(details, R.id.tv_status));
		assertEquals("取消成功", toastAfter(details.findViewById(R.id.bt_cancel)));
		assertTrue(details.isFinishing());
		// Robolectric does not pass an activity result back by itself, so returnResult hands the
		// finished details' result to the claims screen, which reloads its list.
		AppDriver.returnResult(details, claims, details.getIntent());
		AppDriver.settle(1000);
		// listview_me_fragment is the list of the current (pending) tab. After the reload the
		// cancelled claim is gone from it and is found in the cancelled tab instead.
		assertNull(row((ListView) claims.findViewById(R.id.listview_me_fragment), "订单编号:20240518000805"));
		assertNotNull(row(tab(claims, R.id.button_me_paydamage_4), "订单编号:20240518000805"));
	}
}
