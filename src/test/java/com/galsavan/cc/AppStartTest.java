/*
 * Checks the first run from a reset state. The test builds WelcomeActivity and follows every
 * screen it chains to, giving each four seconds of app time. It prints the last screen's texts and
 * asserts that the welcome screen finished, that the chain stopped on SplashActivity, and that the
 * guide pager there has more than one page.
 */
package com.galsavan.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start (the README's start command): a first run goes from WelcomeActivity to the guide pager. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstRunShowsTheGuide() throws Exception {
		AppDriver.boot();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Activity screen = AppDriver.follow(welcome, 4000);
		System.out.println(AppDriver.screen(screen));

		assertTrue(welcome.isFinishing());
		assertEquals(SplashActivity.class, screen.getClass());
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_guide);
		assertTrue(pager.getAdapter().getCount() > 1);
	}
}
