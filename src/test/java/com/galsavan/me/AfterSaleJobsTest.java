/*
 * Drives the after-sale screens for a logged-in sample user. It covers applying for a refund with
 * a photo, listing applications by state tab and by searched order number, opening their details,
 * counting down and cancelling, and shipping goods back. Helpers start a screen from an intent and
 * then settle, so lists and text are read only after the server has answered. Toasts are reset
 * before each checked tap, so the message read belongs to that tap. Screens reached by tapping are
 * started from the intent the previous screen left.
 */
package com.galsavan.me;

import static com.galsavan.cc.AppDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavan.cc.AppDriver;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import mallserver.ServerState;

/** After-sale on the stand-in backend: the hub, applying for a refund, my applications by state, their details and shipping goods back. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleJobsTest {
	@Before
	public void boot() throws Exception {
		AppDriver.boot();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app's tab host afresh with the sample user's saved password, which logs in silently, as on a device. */
	static MainActivity loggedIn() {
		return AppDriver.loggedInMain();
	}

	/** The after-sale row of the "me" tab. */
	static Activity hub() throws Exception {
		MainActivity main = loggedIn();
		main.me(null);
		AppDriver.settle(1000);
		// The button_me_status_5 view of the "me" tab opens the after-sale hub.
		main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.button_me_status_5).performClick();
		return opened(main);
	}

	/** The screen an intent starts, once its replies came back. */
	static Activity show(Intent intent) throws Exception {
		Activity screen = AppDriver.start(intent);
		AppDriver.settle(1000);
		return screen;
	}

	static Activity opened(Activity from) throws Exception {
		// Starts whatever the given screen started last, taking that intent off Robolectric's
		// queue.
		return show(shadowOf(from).getNextStartedActivity());
	}

	/** Logs in and starts a screen with the extra its caller sends. */
	static Activity start(Class<? extends Activity> screen, String extra, int value) throws Exception {
		// Logging in comes first so the screen's requests run as the sample user.
		loggedIn();
		return show(new Intent(app(), screen).putExtra(extra, value));
	}

	/** Taps a tab of a list screen and waits for its pages. */
	static ListView tab(Activity screen, int button) {
		screen.findViewById(button).performClick();
		AppDriver.settle(1000);
		// Every tab fills the same list view, so the tab's rows are read from it after the tap.
		return (ListView) screen.findViewById(R.id.listview_me_fragment);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens a drop-down list and picks its item. */
	static void pick(Activity screen, int opener, int item) {
		screen.findViewById(opener).performClick();
		// The popup's content view is itself the list, so it is cast directly.
		AppDriver.tapItem((ListView) AppDriver.popup(), item);
	}

	/** Takes a photo for the screen's add button, as the camera app answers. */
	static void addPhoto(Activity screen) {
		// External storage reads as mounted before the camera option is tapped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.findViewById(R.id.iv_add).performClick();
		AppDriver.popup().findViewById(R.id.bt_camera).performClick();
		// The camera is answered through Robolectric's result queue with RESULT_OK and a 16 by 16
		// bitmap in the data extra, the way a camera app returns a thumbnail.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
		AppDriver.settle(1000);
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String toastAfter(View button) {
		// Resetting first means a tap that shows no toast reads as null rather than as an earlier
		// message.
		ShadowToast.reset();
		button.performClick();
		AppDriver.settle(1000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Searches the order number with the screen's 搜索 button and comes back with it; returns the list the screen shows then. */
	static ListView search(Activity screen, int button, String orderNum) throws Exception {
		screen.findViewById(button).performClick();
		Activity search = opened(screen);
		type(search, R.id.et_orderNum, orderNum);
		search.findViewById(R.id.iv_search).performClick();
		// The search screen's result is handed back for its own intent; the list screen is then
		// resumed so it loads with the order number.
		AppDriver.returnResult(search, screen, search.getIntent());
		AppDriver.resume(screen);
		AppDriver.settle(1000);
		return (ListView) screen.findViewById(R.id.listview_me_fragment);
	}

	static Activity myApplications() throws Exception {
		loggedIn();
		return show(new Intent(app(), MyAfterSaleActivity.class));
	}

	@Test
	public void applyingForARefundWithAPhotoListsItAsPending() throws Exception {
		Activity apply = start(ApplyReturn.class, "oid", 808);
		assertEquals("订单编号:20240518000808", text(apply, R.id.tv_ordersn));
		// Reason row 4 is the one the details later show as 商品与描述不符.
		pick(apply, R.id.rl_select_reason, 4);
		type(apply, R.id.et_money, "7.5");
		type(apply, R.id.et_note, "香蕉发黑");
		addPhoto(apply);
		// A refund of 7.5 with a note and one photo succeeds and closes the form.
		assertEquals("申请退款成功", toastAfter(apply.findViewById(R.id.bt_tuikuan)));
		assertTrue(apply.isFinishing());

		Activity mine = show(new Intent(app(), MyAfterSaleActivity.class));
		// The new application appears under the bt_clz tab with its amount; its details show the
		// reason, the note and one photo.
		View row = row(tab(mine, R.id.bt_clz), "订单编号：20240518000808");
		assertTrue(AppDriver.screen(row), AppDriver.screen(row).contains("退款金额：7.5"));
		row.performClick();
		Activity details = opened(mine);
		assertEquals("退款原因：商品与描述不符", text(details, R.id.tv_tuikuan_reason));
		assertEquals("退款说明：香蕉发黑", text(details, R.id.tv_tuikuan_desc));
		assertEquals(1, ((AdapterView<?>) details.findViewById(R.id.gv_pingzheng_pic)).getAdapter().getCount());
	}

	@Test
	public void applyReturnChecksItsFields() throws Exception {
		Activity apply = start(ApplyReturn.class, "oid", 808);
		View refund = apply.findViewById(R.id.bt_tuikuan);
		// Checks run reason first, then amount, then the amount against the order's maximum, which
		// 15.6 exceeds.
		assertEquals("请选择退货退款理由", toastAfter(refund));
		pick(apply, R.id.rl_select_reason, 0);
		assertEquals("请输入退款金额", toastAfter(refund));
		type(apply, R.id.et_money, "15.6");
		assertEquals("不能大于最大退款金额", toastAfter(refund));
		assertFalse(apply.isFinishing());
	}

	@Test
	public void searchingAnOrderNumberListsOnlyItsApplicationsInTheTabShown() throws Exception {
		Activity mine = myApplications();
		tab(mine, R.id.bt_qb);
		// Searching 803 from the all tab narrows the list to that single application, which reads
		// as refunded.
		ListView found = search(mine, R.id.iv_search, "20240518000803");
		assertEquals(1, found.getAdapter().getCount());
		assertTrue(AppDriver.screen(row(found, "订单编号：20240518000803")).startsWith("已退款"));
	}

	@Test
	public void aSearchKeepsItsTabAndOrderNumberWhenTheScreenIsMadeAgain() throws Exception {
		loggedIn();
		ActivityController<MyAfterSaleActivity> mine = Robolectric.buildActivity(MyAfterSaleActivity.class).setup();
		tab(mine.get(), R.id.bt_ybh);
		assertEquals(1, search(mine.get(), R.id.iv_search, "20240518000804").getAdapter().getCount());
		// Recreating the activity keeps the bt_ybh tab and the searched number 804, so the list
		// still holds that single row.
		mine.recreate();
		AppDriver.settle(1000);
		ListView found = (ListView) mine.get().findViewById(R.id.listview_me_fragment);
		assertEquals(AppDriver.rows(found), 1, found.getAdapter().getCount());
		assertNotNull(row(found, "订单编号：20240518000804"));
	}

	@Test
	public void applicationsByStateOpenTheirDetails() throws Exception {
		Activity hub = hub();
		hub.findViewById(R.id.layout_me_aftersale_2).performClick();
		Activity mine = opened(hub);
		// Each state tab shows its own seeded application, in turn 801, 802, 803, 807, 805 and
		// 806.
		assertNotNull(row(tab(mine, R.id.bt_clz), "订单编号：20240518000801"));
		assertNotNull(row(tab(mine, R.id.bt_yqx), "订单编号：20240518000802"));
		assertNotNull(row(tab(mine, R.id.bt_yty), "订单编号：20240518000803"));
		assertNotNull(row(tab(mine, R.id.bt_tkz), "订单编号：20240518000807"));
		assertNotNull(row(tab(mine, R.id.bt_dfh), "订单编号：20240518000805"));
		assertNotNull(row(tab(mine, R.id.bt_dsh), "订单编号：20240518000806"));
		ListView all = tab(mine, R.id.bt_qb);
		// In the all tab, each row begins with its state text.
		assertTrue(AppDriver.screen(row(all, "订单编号：20240518000801")).startsWith("申请中"));
		assertTrue(AppDriver.screen(row(all, "订单编号：20240518000803")).startsWith("已退款"));
		assertTrue(AppDriver.screen(row(all, "订单编号：20240518000807")).startsWith("退款中"));
		row(tab(mine, R.id.bt_ybh), "订单编号：20240518000804").performClick();
		Activity details = opened(mine);
		// The rejected 804 shows its state and its rejection reason.
		assertEquals("退款状态：已驳回", text(details, R.id.tv_status1));
		assertEquals("物流显示已由本人签收", text(details, R.id.tv_bohuireason));
	}

	@Test
	public void theNextPageOfApplicationsKeepsTheListWhereItWasScrolled() throws Exception {
		// The server state gets copyFirstRefund(12) before the list loads, and the test then
		// expects more rows than the first page held.
		ServerState.copyFirstRefund(12);
		ListView all = tab(myApplications(), R.id.bt_qb);
		int firstPage = all.getCount();
		// Selecting the last row and reporting the scroll as idle is what asks for the next page.
		all.setSelection(firstPage - 1);
		AppDriver.settle(0);
		shadowOf(all).getOnScrollListener().onScrollStateChanged(all, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppDriver.settle(1000);
		// The list must grow while its first visible row stays past 0, so loading the new page
		// does not jump back to the top.
		assertTrue(all.getFirstVisiblePosition() + " of " + all.getCount() + " rows, " + firstPage + " before",
				all.getFirstVisiblePosition() > 0 && all.getCount() > firstPage);
	}

	@Test
	public void aPendingApplicationCountsDownInSecondsAndCanBeCancelled() throws Exception {
		Activity mine = myApplications();
		row(tab(mine, R.id.bt_clz), "订单编号：20240518000809").performClick();
		Activity details = opened(mine);
		// The timer starts within the seventh day: more than 518400 seconds (6 days) and at most
		// 604800 (7 days).
		long left = secondsLeft(details);
		assertTrue(left + "", left > 6 * 86400 && left <= 7 * 86400);
		AppDriver.settle(60000);
		long passed = left - secondsLeft(details);
		// Sixty seconds of settling must take 58 to 62 seconds off the timer, so it counts real
		// seconds with a little slack.
		assertTrue(passed + "", passed >= 58 && passed <= 62);
		assertEquals("取消成功", toastAfter(details.findViewById(R.id.bt_cancel)));
		assertTrue(details.isFinishing());
		// Cancelling closes the details and moves 809 to the bt_yqx tab.
		assertNotNull(row(tab(mine, R.id.bt_yqx), "订单编号：20240518000809"));
	}

	private static long secondsLeft(Activity details) {
		// Splitting on the four unit characters yields days, hours, minutes and seconds. For
		// example, 6天23时59分30秒 gives 6, 23, 59 and 30, that is 6*86400 + 23*3600 + 59*60 + 30 =
		// 604770.
		String[] parts = text(details, R.id.tv_time).split("[天时分秒]");
		return Long.parseLong(parts[0]) * 86400 + Long.parseLong(parts[1]) * 3600 + Long.parseLong(parts[2]) * 60 + Long.parseLong(parts[3]);
	}

	@Test
	public void moneyDetailsFromTheAllTabShowTheReturnOnItsWay() throws Exception {
		Activity mine = myApplications();
		// The money-details button sits inside the row and is tapped directly, apart from the
		// row's own click.
		row(tab(mine, R.id.bt_qb), "订单编号：20240518000806").findViewById(R.id.bt_info).performClick();
		Activity money = opened(mine);
		assertEquals("等待商家收货", text(money, R.id.tv_status));
		assertEquals("退款金额:16.7元", text(money, R.id.tv_money));
		money.findViewById(R.id.bt_display_express).performClick();
		AdapterView<?> express = (AdapterView<?>) money.findViewById(R.id.lv_express);
		// Once the express list is shown, its first row starts with the transit text seeded for
		// 806.
		assertTrue(AppDriver.screen(express.getAdapter().getView(0, null, express)).startsWith("快件已到达武汉转运中心"));
	}

	@Test
	public void aRefundInProgressShowsItsMoneyDetails() throws Exception {
		Activity mine = myApplications();
		row(tab(mine, R.id.bt_tkz), "订单编号：20240518000807").findViewById(R.id.bt_info).performClick();
		Activity money = opened(mine);
		assertEquals("退款中", text(money, R.id.tv_status));
		assertEquals("退款金额:15.8元", text(money, R.id.tv_money));
	}

	@Test
	public void goodsToShipWithoutANoteShowNoNull() throws Exception {
		Activity money = start(ReturnMoneyInfoActivity.class, "oid", 805);
		assertEquals("待发货", text(money, R.id.tv_status));
		// Application 805 has no note, so the label must end at the colon rather than showing
		// null.
		assertEquals("退款说明:", text(money, R.id.tv_note));
	}

	@Test
	public void shippingReturnedGoodsBackSendsCourierAndDistrict() throws Exception {
		Activity mine = myApplications();
		row(tab(mine, R.id.bt_dfh), "订单编号：20240518000810").findViewById(R.id.bt_sendGoods).performClick();
		Activity send = opened(mine);
		assertEquals("订单编号：20240518000810", text(send, R.id.tv_orderNum));
		assertEquals("菠菜发黄", text(send, R.id.tv_refundDesc));
		// Courier row 2 and district row 6 become the courier and district named in the first
		// tracking line checked below.
		pick(send, R.id.rl_wuliu, 2);
		pick(send, R.id.rl_address, 6);
		type(send, R.id.et_expressCode, "ST2024052300");
		type(send, R.id.et_shoujianren, "速配售后");
		type(send, R.id.et_address, "珞喻路1号");
		type(send, R.id.et_cellPhoneNum, "13900139000");
		assertEquals("确认发货成功", toastAfter(send.findViewById(R.id.iv_sure)));

		Activity money = show(new Intent(app(), ReturnMoneyInfoActivity.class).putExtra("oid", 810));
		// After shipping, 810 waits for the merchant to receive it, and its tracking starts with
		// what was just sent.
		assertEquals("等待商家收货", text(money, R.id.tv_status));
		money.findViewById(R.id.bt_display_express).performClick();
		AdapterView<?> express = (AdapterView<?>) money.findViewById(R.id.lv_express);
		assertTrue(AppDriver.screen(express.getAdapter().getView(0, null, express))
				.startsWith("申通快递 ST2024052300 已发出，寄往湖北省武汉市洪山区珞喻路1号，收件人速配售后\n"));
	}

	@Test
	public void theShipScreenShowsTheApplicationsPhotos() throws Exception {
		Activity mine = myApplications();
		row(tab(mine, R.id.bt_dfh), "订单编号：20240518000805").findViewById(R.id.bt_sendGoods).performClick();
		AdapterView<?> photos = (AdapterView<?>) opened(mine).findViewById(R.id.gv_pictures);
		ImageView photo = (ImageView) photos.getAdapter().getView(0, null, photos).findViewById(R.id.iv_pic);
		// The photo arrives after the screen opens, so the test waits up to 5000 for a drawable
		// before checking that it is a bitmap.
		AppDriver.settleUntil(() -> photo.getDrawable() != null, 5000);
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void sendGoodsChecksItsFields() throws Exception {
		Activity send = start(SendGoodsActivity.class, "refundId", 3005);
		View sure = send.findViewById(R.id.iv_sure);
		// Checks run in order: express code, courier, receiver, address, address length, phone and
		// phone format, with the postcode checked after a valid phone.
		assertEquals("请填写快递单号", toastAfter(sure));
		type(send, R.id.et_expressCode, "YD1");
		assertEquals("请选择物流公司", toastAfter(sure));
		pick(send, R.id.rl_wuliu, 0);
		assertEquals("请填写收货人", toastAfter(sure));
		type(send, R.id.et_shoujianren, "速配售后");
		assertEquals("请填写退货地址", toastAfter(sure));
		type(send, R.id.et_address, "珞喻路");
		// 珞喻路 is three characters, below the required length; 珞喻路1号院 has six.
		assertEquals("退货地址必须大于5个字符，小于120个字符", toastAfter(sure));
		type(send, R.id.et_address, "珞喻路1号院");
		assertEquals("请填写手机号", toastAfter(sure));
		type(send, R.id.et_cellPhoneNum, "12345");
		assertEquals("手机号码格式不正确，请重新输入", toastAfter(sure));
		type(send, R.id.et_postNum, "4300");
		assertEquals("请填写手机号", toastAfter(sure));
		type(send, R.id.et_cellPhoneNum, "13900139000");
		// With a valid phone in place, the four-digit postcode 4300 is refused.
		assertEquals("邮编输入不正确请重新输入", toastAfter(sure));
		assertFalse(send.isFinishing());
	}
}
