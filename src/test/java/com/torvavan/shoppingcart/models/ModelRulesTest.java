/*
 * Checks the model rules against fixed numbers: product pricing, cart totals and name spans, the
 * date-headed cart list with its deletes, reloading from the database, and comma grouping. Before
 * each test the GlobalData singleton is rebuilt, so tests share no list state.
 */
package com.torvavan.shoppingcart.models;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.torvavan.shoppingcart.common.Common;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
	private GlobalData data;

	@Before
	public void freshGlobalData() throws Exception {
		// Clearing the static field through reflection makes getInstance() build a new GlobalData,
		// which is then bound to the test application's database.
		Field instance = GlobalData.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		data = GlobalData.getInstance();
		data.setDBManager(RuntimeEnvironment.getApplication());
	}

	private static ModelProduct product(String name, int price, int amount, int rate, int tax, boolean bought) {
		ModelProduct product = new ModelProduct();
		product.name = name;
		product.price = price;
		product.discountAmount = amount;
		product.discountRate = rate;
		product.tax = tax;
		product.setChecked(bought, false);
		return product;
	}

	private ModelCart cart(String name, ModelDate date) {
		ModelCart cart = new ModelCart();
		cart.name = name;
		cart.date = date;
		data.putCart(cart, true);
		return cart;
	}

	@Test
	public void amountComesOffFirstThenRateRoundedUpThenTaxTruncated() {
		// Traced: 10000 − 1000 = 9000, less 10% = 8100, plus 10% tax = 8910; the 1090 taken off in
		// all is 10.9% of 10000, expected as 11.
		ModelProduct product = product("Milk", 10000, 1000, 10, 10, true);
		assertEquals(8910, (int) product.getFinalPrice());
		assertEquals(11, (int) product.getFinalDiscountedRate());
		assertEquals(1090, (int) product.getFinalDiscountedAmount());
		// 10% of 999 is 99.9; the expected 899 means that discount counts as 100.
		assertEquals(899, (int) product("Rate", 999, 0, 10, 0, true).getFinalPrice());
		// 999 plus 99.9 tax is 1098.9; the expected 1098 drops the fraction.
		assertEquals(1098, (int) product("Tax", 999, 0, 0, 10, true).getFinalPrice());
		// A zero price must give a rate of 0 rather than a division error.
		assertEquals(0, (int) product("Free", 0, 0, 10, 10, true).getFinalDiscountedRate());
		product.count = 3;
		// The whole total is the unit final price times count: 8910 × 3.
		assertEquals(26730, (int) product.getWholeTotalPrice());
	}

	@Test
	public void cartTotalsAndNamesCountOnlyBoughtProducts() {
		ModelCart cart = new ModelCart();
		cart.productList.add(product("Milk", 1000, 0, 0, 0, false));
		cart.productList.add(product("Eggs", 2500, 0, 0, 0, true));
		cart.productList.get(1).count = 2;
		// Only Eggs is bought, so the total is 2500 × 2 and Milk adds nothing.
		assertEquals(5000, (int) cart.getTotalPrice());
		assertEquals(1, cart.getPurchasedNumber());

		SpannableString names = cart.getProductNameSequences();
		// The unbought name sits between \0 marks, and every name is joined by ", ".
		assertEquals("\0Milk\0, Eggs", names.toString());
		StyleSpan[] bold = names.getSpans(0, names.length(), StyleSpan.class);
		assertEquals(1, bold.length);
		assertEquals(Typeface.BOLD, bold[0].getStyle());
		assertEquals(0, names.getSpanStart(bold[0]));
		// The one bold span runs from 0 to 5, covering the leading mark and "Milk" but not the
		// closing mark.
		assertEquals(5, names.getSpanEnd(bold[0]));
	}

	@Test
	public void deletingACartDropsItsDateRowOnlyWhenNoCartFollows() {
		cart("Old", new ModelDate(2026, 12, 1));
		cart("A", new ModelDate(2026, 12, 16));
		cart("B", new ModelDate(2026, 12, 16));
		// [16, B, A, 1, Old]
		data.delCartByIndex(1);
		// B goes, but A still follows the 16 header, so the header stays.
		assertEquals(4, data.getCartList().size());
		data.delCartByIndex(1);
		// Removing A leaves the 16 header with no cart, so both rows go and [1, Old] remains.
		assertEquals(2, data.getCartList().size());
		assertEquals("Old", data.getModelCartByIndex(1).name);

		// A new cart after today's lone cart went gets today's header again.
		cart("D", new ModelDate(2026, 12, 17));
		// Removes D, the only cart under the 17 header, so that header goes as well.
		data.delCartByIndex(1);
		cart("E", new ModelDate(2026, 12, 17));
		assertEquals(4, data.getCartList().size());
		assertEquals(0, new ModelDate(2026, 12, 17).compareTo((ModelDate) data.getCartList().get(0)));
		assertEquals(-1, new ModelDate(2026, 12, 1).compareTo(new ModelDate(2026, 12, 17)));
		assertEquals(1, new ModelDate(2026, 12, 17).compareTo(new ModelDate(2026, 12, 1)));
	}

	@Test
	public void loadingTheStoreAgainAddsNoDuplicates() {
		cart("Weekly", new ModelDate(2026, 12, 16));
		data.putProductByCartIndex(1, product("Milk", 1000, 0, 0, 0, true));
		// Binding the database a second time must not add the stored cart or product again.
		data.setDBManager(RuntimeEnvironment.getApplication());
		assertEquals(2, data.getCartList().size());
		assertEquals(1, data.getModelCartByIndex(1).productList.size());
	}

	@Test
	public void addCommaUsesCommasWhateverTheLocale() {
		Locale before = Locale.getDefault();
		try {
			// German grouping would use dots, so this shows the separator does not follow the
			// default locale.
			Locale.setDefault(Locale.GERMANY);
			assertEquals("12,345,678", Common.addComma(12345678L));
			assertEquals("0", Common.addComma(Integer.valueOf(0)));
		} finally {
			Locale.setDefault(before);
		}
	}
}
