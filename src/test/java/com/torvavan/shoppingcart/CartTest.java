/*
 * Drives the main screen and the cart screens through Robolectric, using ScreenTest helpers to
 * start screens, pick menu items and read rows. Each test either creates carts through the screens
 * or stores them directly into GlobalData with storeCart. It then checks the visible rows, where
 * each date row sits above its carts, and what DBManager reads back from storage.
 */
package com.torvavan.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.torvavan.shoppingcart.activity.AddCartActivity;
import com.torvavan.shoppingcart.activity.ModifyCartActivity;
import com.torvavan.shoppingcart.activity.ProductListActivity;
import com.torvavan.shoppingcart.models.GlobalData;
import com.torvavan.shoppingcart.models.ModelCart;
import com.torvavan.shoppingcart.models.ModelDate;
import com.torvavan.shoppingcart.models.ModelProduct;

import org.junit.Test;

public class CartTest extends ScreenTest {

	private ModelCart storeCart(String name, ModelDate date, String... products) {
		ModelCart cart = new ModelCart();
		cart.name = name;
		cart.date = date;
		// putCart places the new cart at the top, at list position 1 under its date row, so its
		// products are added at index 1.
		GlobalData.getInstance().putCart(cart, true);
		for (String productName : products) {
			ModelProduct product = new ModelProduct();
			product.name = productName;
			GlobalData.getInstance().putProductByCartIndex(1, product);
		}
		return cart;
	}

	@Test
	public void newCartSavedWithMenuOrDoneShowsOnTopUnderToday() throws Exception {
		startMain();
		AddCartActivity add = open(main, "New cart", AddCartActivity.class);
		((EditText) add.findViewById(R.id.edit_cart_name)).setText("Weekly");
		menu(add, "Save");
		assertTrue(add.isFinishing());

		add = open(main, "New cart", AddCartActivity.class);
		EditText name = (EditText) add.findViewById(R.id.edit_cart_name);
		name.setText("Party");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(add.isFinishing());

		resumeMain();
		ListView list = cartList();
		// The list has one date row for today plus the two carts, and the cart added later is on
		// top.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(new ModelDate().toString(), text(row(list, 0), R.id.cart_date));
		assertEquals("Party", text(row(list, 1), R.id.cart_name));
		assertEquals("Weekly", text(row(list, 2), R.id.cart_name));
		assertEquals(2, GlobalData.getInstance().getDBManager().getCarts().size());
	}

	@Test
	public void emptyCartNameShowsAlertAndStoresNothing() throws Exception {
		startMain();
		AddCartActivity add = open(main, "New cart", AddCartActivity.class);
		menu(add, "Save");
		// Saving with an empty name keeps the screen open and shows the name alert.
		assertAlert(add, R.string.alert_put_cart_name);
		assertTrue(!add.isFinishing());

		menu(add, "Cancel");
		assertTrue(add.isFinishing());
		add = open(main, "New cart", AddCartActivity.class);
		home(add);
		assertTrue(add.isFinishing());
		// Neither Cancel nor the home button stores a cart.
		assertEquals(0, GlobalData.getInstance().getDBManager().getCarts().size());
	}

	@Test
	public void cartsOnTwoDatesShowNewestFirstAndComeBackAfterRestart() throws Exception {
		startMain();
		storeCart("Old", new ModelDate(2026, 12, 1), "Rice");
		storeCart("New", new ModelDate(2026, 12, 16), "Milk", "Eggs");
		// The second pass starts the main screen again, so the same rows have to be rebuilt from
		// what was stored.
		for (int restart = 0; restart < 2; restart++) {
			if (restart == 1)
				startMain();
			ListView list = cartList();
			// Two date rows, each above its single cart.
			assertEquals(4, list.getAdapter().getCount());
			assertEquals(new ModelDate(2026, 12, 16).toString(), text(row(list, 0), R.id.cart_date));
			assertEquals("New", text(row(list, 1), R.id.cart_name));
			assertEquals("\0Milk\0, \0Eggs\0", text(row(list, 1), R.id.cart_products));
			assertEquals("0 / 2", text(row(list, 1), R.id.cart_purchased));
			assertEquals(new ModelDate(2026, 12, 1).toString(), text(row(list, 2), R.id.cart_date));
			assertEquals("Old", text(row(list, 3), R.id.cart_name));
		}
	}

	@Test
	public void renameFromContextMenuChangesRowAndStoredName() throws Exception {
		startMain();
		storeCart("Weekly", new ModelDate());
		resumeMain();
		// Long-presses row 1, the cart, and picks item 0, which is Modify.
		contextMenu(cartList(), 1, 0);
		ModifyCartActivity modify = next(main, ModifyCartActivity.class);
		EditText name = (EditText) modify.findViewById(R.id.edit_cart_name);
		assertEquals("Weekly", name.getText().toString());
		name.setText("Monthly");
		menu(modify, "Save");
		assertTrue(modify.isFinishing());

		resumeMain();
		assertEquals("Monthly", text(row(cartList(), 1), R.id.cart_name));
		assertEquals("Monthly", GlobalData.getInstance().getDBManager().getCarts().get(0).name);
	}

	@Test
	public void deleteRemovesCartItsProductsAndItsLoneDateRow() throws Exception {
		startMain();
		ModelCart old = storeCart("Old", new ModelDate(2026, 12, 1), "Rice");
		storeCart("New", new ModelDate(2026, 12, 16));
		resumeMain();
		// Row 3 is the older cart, and item 1 is Delete. Its date row holds no other cart, so the
		// list shrinks from four rows to two.
		contextMenu(cartList(), 3, 1);

		assertEquals(2, cartList().getAdapter().getCount());
		assertEquals("New", text(row(cartList(), 1), R.id.cart_name));
		assertEquals(1, GlobalData.getInstance().getDBManager().getCarts().size());
		// The deleted cart's products are gone from storage too, looked up by the id that
		// DBManager gave the cart.
		assertEquals(0, GlobalData.getInstance().getDBManager().getProductByCartID(old.id).size());
	}

	@Test
	public void tappingCartOpensItsProductsAndDateRowOpensNothing() throws Exception {
		startMain();
		storeCart("Weekly", new ModelDate(), "Milk");
		resumeMain();
		// Row 0 is a date row, so tapping it starts no activity.
		tap(cartList(), 0);
		assertNull(shadowOf(main).getNextStartedActivity());

		tap(cartList(), 1);
		ProductListActivity products = next(main, ProductListActivity.class);
		assertEquals("Weekly", products.getTitle().toString());
		ListView list = (ListView) products.findViewById(R.id.shelvesListView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Milk", text(row(list, 0), R.id.product_title));
	}
}
