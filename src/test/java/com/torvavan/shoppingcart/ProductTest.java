/*
 * Tests the products screen of one cart: showing, ticking, adding, changing and deleting products.
 * It also checks how each change shows in the total, on the main screen and in storage. openCart
 * stores a cart, opens it from the main screen and keeps the products screen's controller. After
 * an edit screen finishes, pausing and resuming that controller refreshes the list. stored()
 * restarts the main screen so the products are read back from the database.
 */
package com.torvavan.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.torvavan.shoppingcart.activity.AddProductActivity;
import com.torvavan.shoppingcart.activity.ModifyProductActivity;
import com.torvavan.shoppingcart.activity.ProductListActivity;
import com.torvavan.shoppingcart.models.GlobalData;
import com.torvavan.shoppingcart.models.ModelCart;
import com.torvavan.shoppingcart.models.ModelDate;
import com.torvavan.shoppingcart.models.ModelProduct;

import java.util.List;

import net.daum.adam.publisher.AdView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ProductTest extends ScreenTest {
	private ProductListActivity productsScreen;
	private ActivityController<? extends Activity> productsController;

	/** A cart holding a product priced 10,000 with amount 1,000, rate 10 and tax 10 off and on. */
	private ListView openCart(boolean withProduct) throws Exception {
		startMain();
		ModelCart cart = new ModelCart();
		cart.name = "Weekly";
		cart.date = new ModelDate();
		// The only cart lands at list position 1, under today's date row, so its product is added
		// at index 1.
		GlobalData.getInstance().putCart(cart, true);
		if (withProduct) {
			ModelProduct product = new ModelProduct();
			product.name = "Milk";
			product.price = 10000;
			product.discountAmount = 1000;
			product.discountRate = 10;
			product.tax = 10;
			product.useDiscount = true;
			GlobalData.getInstance().putProductByCartIndex(1, product);
		}
		resumeMain();
		tap(cartList(), 1);
		productsScreen = next(main, ProductListActivity.class);
		// Kept so a test can pause and resume the products screen after an edit screen closes.
		productsController = lastController;
		return list();
	}

	private ListView list() {
		return (ListView) productsScreen.findViewById(R.id.shelvesListView);
	}

	/** The products as stored, read back as after a restart. */
	private List<ModelProduct> stored() throws Exception {
		startMain();
		// Position 1 is the one cart, just below its date row.
		return GlobalData.getInstance().getModelCartByIndex(1).productList;
	}

	private EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	private void type(EditText field, String keys) {
		// One append per character, so input filters and comma formatting act on each key as they
		// do when a user types.
		for (char key : keys.toCharArray())
			field.append(String.valueOf(key));
	}

	@Test
	public void openCartShowsProductsBoughtTotalEmptyTextAndAdStandIn() throws Exception {
		ListView list = openCart(true);
		assertEquals(1, list.getAdapter().getCount());
		// Nothing is ticked yet, so the total is 0.
		assertEquals("0", text(productsScreen.getWindow().getDecorView(), R.id.total_price));
		assertEquals(View.GONE, productsScreen.findViewById(R.id.text_empty_productlist).getVisibility());
		assertTrue(productsScreen.findViewById(R.id.adview) instanceof AdView);
		// For price 10,000 with amount 1,000, rate 10 and tax 10, the row is expected to show
		// 8,910.
		assertEquals("8,910", text(row(list, 0), R.id.product_final_price));

		list = openCart(false);
		assertEquals(View.VISIBLE, productsScreen.findViewById(R.id.text_empty_productlist).getVisibility());
	}

	@Test
	public void tappingProductOpensAndClosesItsDetails() throws Exception {
		ListView list = openCart(true);
		View panel = list.getChildAt(0).findViewById(R.id.additional_info_layout);
		ImageView arrow = (ImageView) list.getChildAt(0).findViewById(R.id.imgArrow);
		assertEquals(View.GONE, panel.getVisibility());

		// The first tap opens the details panel and flips the arrow up, and the second tap closes
		// it again.
		tap(list, 0);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(R.drawable.up_arrow, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		tap(list, 0);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(R.drawable.down_arrow, shadowOf(arrow.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tickingProductUpdatesTotalStoresItAndShowsOnMainScreen() throws Exception {
		ListView list = openCart(true);
		((CheckBox) list.getChildAt(0).findViewById(R.id.product_title)).performClick();
		// Ticking the product adds its final price of 8,910 to the total.
		assertEquals("8,910", text(productsScreen.getWindow().getDecorView(), R.id.total_price));

		resumeMain();
		// After resume, the main screen shows one of one ticked and the same total.
		assertEquals("1 / 1", text(row(cartList(), 1), R.id.cart_purchased));
		assertEquals("8,910", text(row(cartList(), 1), R.id.cart_total_price));
		assertTrue(stored().get(0).getChecked());
	}

	@Test
	public void newProductFormatsFiltersChecksAndStores() throws Exception {
		openCart(false);
		AddProductActivity add = open(productsScreen, "New product", AddProductActivity.class);
		EditText price = field(add, R.id.edit_new_product_price);
		EditText rate = field(add, R.id.edit_new_product_discount_rate);
		EditText count = field(add, R.id.edit_new_product_ct);
		type(price, "12345");
		// Digits are regrouped with commas as they are typed.
		assertEquals("12,345", price.getText().toString());
		type(rate, "101");
		// The third key would make 101. The test expects it to be refused, which leaves 10.
		assertEquals("10", rate.getText().toString());
		type(count, "01");
		assertEquals("10", count.getText().toString());

		CheckBox discount = (CheckBox) add.findViewById(R.id.chk_discount);
		View table = add.findViewById(R.id.tbl_dscount);
		assertEquals(View.GONE, table.getVisibility());
		// The discount table follows the checkbox both ways.
		discount.performClick();
		assertEquals(View.VISIBLE, table.getVisibility());
		discount.performClick();
		assertEquals(View.GONE, table.getVisibility());

		menu(add, "Save");
		assertAlert(add, R.string.alert_put_product_name);
		field(add, R.id.edit_new_product_name).setText("Bread");
		count.setText("");
		// The name check comes first, and the count check comes after it, with the count field now
		// empty.
		menu(add, "Save");
		assertAlert(add, R.string.alert_put_product_ct);
		assertFalse(add.isFinishing());
		count.setText("2");
		menu(add, "Save");
		assertTrue(add.isFinishing());

		// Refreshes the products list after the add screen has finished.
		productsController.pause().resume();
		assertEquals("Bread", text(row(list(), 0), R.id.product_title));
		ModelProduct product = stored().get(0);
		assertEquals("Bread", product.name);
		assertEquals(12345, (int) product.price);
		assertEquals(2, (int) product.count);
		// The rate was typed as 10, but the discount box ends unticked and the stored rate is 0.
		assertEquals(0, (int) product.discountRate);
	}

	@Test
	public void modifyProductOpensFilledAndStoresTheChange() throws Exception {
		contextMenu(openCart(true), 0, 0);
		ModifyProductActivity modify = next(productsScreen, ModifyProductActivity.class);
		assertEquals(string(modify, R.string.submenu_product_modify), modify.getTitle().toString());
		assertEquals("Milk", field(modify, R.id.edit_new_product_name).getText().toString());
		// The fields open filled with comma-formatted amounts, and the discount table is shown
		// because useDiscount is set.
		assertEquals("10,000", field(modify, R.id.edit_new_product_price).getText().toString());
		assertEquals("1,000", field(modify, R.id.edit_new_product_discount_amount).getText().toString());
		assertEquals(View.VISIBLE, modify.findViewById(R.id.tbl_dscount).getVisibility());

		field(modify, R.id.edit_new_product_name).setText("");
		menu(modify, "Save");
		assertAlert(modify, R.string.alert_put_product_name);
		field(modify, R.id.edit_new_product_name).setText("Soy milk");
		// Appending "0" to "10,000" gives 100000 once the commas are dropped, which is the price
		// stored below.
		type(field(modify, R.id.edit_new_product_price), "0");
		menu(modify, "Save");
		assertTrue(modify.isFinishing());

		productsController.pause().resume();
		assertEquals("Soy milk", text(row(list(), 0), R.id.product_title));
		ModelProduct product = stored().get(0);
		assertEquals("Soy milk", product.name);
		assertEquals(100000, (int) product.price);
		assertEquals(1000, (int) product.discountAmount);
		assertEquals(10, (int) product.discountRate);
		assertEquals(10, (int) product.tax);
		assertTrue(product.useDiscount);
	}

	@Test
	public void deleteProductRemovesItAndShowsEmptyText() throws Exception {
		ListView list = openCart(true);
		((CheckBox) list.getChildAt(0).findViewById(R.id.product_title)).performClick();
		// Item 1 is Delete. The product was ticked, so removing it has to bring the total back to
		// 0.
		contextMenu(list, 0, 1);
		assertEquals("0", text(productsScreen.getWindow().getDecorView(), R.id.total_price));
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(View.VISIBLE, productsScreen.findViewById(R.id.text_empty_productlist).getVisibility());
		assertEquals(0, stored().size());
	}
}
