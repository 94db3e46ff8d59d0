package com.torvavan.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.torvavan.shoppingcart.activity.MainActivity;
import com.torvavan.shoppingcart.models.GlobalData;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Drives the screens as a user would: menus, taps, long-presses, and MainActivity's restarts. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	protected ActivityController<MainActivity> mainController;
	protected MainActivity main;
	/** The screen that next() opened last. */
	protected ActivityController<? extends Activity> lastController;

	@Before
	public void resetGlobalData() throws Exception {
		Field instance = GlobalData.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Starts MainActivity anew over the test's database, as after a restart of the app. */
	protected MainActivity startMain() throws Exception {
		resetGlobalData();
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		idle();
		return main;
	}

	/** Back on the main screen from another one. */
	protected void resumeMain() {
		mainController.pause().resume();
		idle();
	}

	protected ListView cartList() {
		return (ListView) main.findViewById(R.id.cart_list);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for answers that come on other threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertEquals("waited 10 s", true, System.currentTimeMillis() < end);
			idle();
		}
	}

	protected static void menu(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem found = null;
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(title))
				found = menu.getItem(i);
		assertNotNull(title, found);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, found);
		idle();
	}

	protected static void home(Activity activity) {
		RoboMenuItem up = new RoboMenuItem(android.R.id.home);
		up.setTitle("Up");
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, up);
	}

	/** Builds the activity that `from` started last, checking its class. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		lastController = Robolectric.buildActivity(type, intent).setup();
		idle();
		return type.cast(lastController.get());
	}

	protected <T extends Activity> T open(Activity from, String menuTitle, Class<T> type) {
		menu(from, menuTitle);
		return next(from, type);
	}

	/** Long-presses a shown row and picks an item of its context menu. */
	protected static void contextMenu(ListView list, int position, int item) {
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog.getListView()).performItemClick(item);
		idle();
	}

	/** Scrolls the row into view and taps it. */
	protected static void tap(ListView list, int position) {
		list.setSelection(position);
		idle();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		idle();
	}

	/** The row as the list's adapter draws it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String string(Activity activity, int id) {
		return activity.getResources().getString(id);
	}

	protected static void assertAlert(FragmentActivity activity, int title) {
		idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertEquals(string(activity, title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
