/*
 * Checks app start: after a real wait and an idle of the main looper, SplashActivity must have
 * opened MainActivity and be finishing.
 */
package com.torvavan.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.torvavan.shoppingcart.activity.MainActivity;
import com.torvavan.shoppingcart.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ScreenTest {
	@Test
	public void splashOpensMainAboutASecondLaterAndFinishes() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		// The 1.5 s sleep leaves margin over the one-second delay, and idle() then runs the
		// main-looper work that has come due.
		Thread.sleep(1500);
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
