/*
 * Opens my reviews from the "me" tab of a logged-in main screen, then checks paging, the score and
 * shop tabs, and one review's details. The local tap helper clicks and then lets 3000 ms of app
 * time pass, so a tab's reload is finished before the shared list is read.
 */
package com.galsavan.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galsavan.cc.AppDriver;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** My reviews from the "me" tab: paged, by score, by whom, and one review's details. */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {

	@Before
	public void boot() throws Exception {
		AppDriver.boot();
	}

	private void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		AppDriver.settle(3000);
	}

	@Test
	public void reviewsPageByScoreAndWhomAndOpenTheirDetails() throws Exception {
		MainActivity main = AppDriver.loggedInMain();
		// me(null) switches the main screen to the me tab. The settle lets its fragment load
		// before its rows are clicked.
		main.me(null);
		AppDriver.settle(2000);
		main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.layout_me_9).performClick();
		Activity reviews = AppDriver.next(main);
		AppDriver.settle(3000);
		ListView list = (ListView) reviews.findViewById(R.id.listview_me_review);
		// The first page holds five reviews.
		assertEquals(5, list.getCount());
		assertTrue(AppDriver.shows(reviews, "香蕉放两天就黑了") && AppDriver.shows(reviews, "不满意"));

		list.setSelection(list.getCount() - 1);
		AppDriver.settle(500);
		// Robolectric does not scroll a list, so the test selects the last row and fires the idle
		// scroll event by hand. That loads the next page and takes the count from 5 to 6.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppDriver.settle(3000);
		assertEquals(6, list.getCount());

		tap(reviews, R.id.button_me_review_2);
		// This score tab holds three reviews. Its third row's details button opens the review for
		// order 51.
		assertEquals(3, list.getCount());
		// getView builds the row afresh, together with its button's click listener.
		list.getAdapter().getView(2, null, list).findViewById(R.id.bt_details).performClick();
		Activity details = AppDriver.next(reviews);
		assertEquals(51, details.getIntent().getIntExtra("oid", 0));
		AppDriver.settle(3000);
		String screen = AppDriver.screen(details);
		assertTrue(screen, screen.contains("苹果很甜，下次还买") && screen.contains("感谢您的支持！") && screen.contains("非常满意"));

		tap(reviews, R.id.button_me_review_shop);
		// The shop tab lists the one review written by the shop.
		assertEquals(1, list.getCount());
		assertTrue(AppDriver.shows(reviews, "买家付款爽快，欢迎再来"));
	}
}
