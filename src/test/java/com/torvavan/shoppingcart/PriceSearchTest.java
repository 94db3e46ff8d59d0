/*
 * Tests the price-search tab against a local HTTP search service started for each test. The system
 * property that RestClient reads points the app at this service. Each search fills in the keyword
 * and starts the request, either from the search image or from the keyboard action. It then waits
 * until the progress dialog closes before the results are checked.
 */
package com.torvavan.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.torvavan.shoppingcart.models.ModelPriceProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import searchservice.SearchService;

public class PriceSearchTest extends ScreenTest {
	private HttpServer service;
	private ListView results;
	private EditText keyword;

	@Before
	public void startSearchTab() throws Exception {
		// Port 0 lets the OS pick a free port, which is then read back from the server's address.
		service = SearchService.start(0);
		System.setProperty("shoppingcart.search.url", "http://localhost:" + service.getAddress().getPort() + "/");
		startMain();
		// Tab 1 is the price search, so the cart list has to be hidden once it is selected.
		main.getSupportActionBar().getTabAt(1).select();
		idle();
		assertEquals(View.GONE, cartList().getVisibility());
		results = (ListView) main.findViewById(R.id.search_result_list);
		keyword = (EditText) main.findViewById(R.id.search_keyword);
	}

	@After
	public void stopService() {
		service.stop(0);
	}

	/** Presses the search image, or the keyboard's Search action, and waits for the answer. */
	private void search(String word, boolean keyboard) throws Exception {
		keyword.setText(word);
		if (keyboard)
			keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		else
			main.findViewById(R.id.img_search).performClick();
		// The dialog is taken right after the request starts. Once it has closed, the answer has
		// been handled.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	private ModelPriceProduct result(int position) {
		return (ModelPriceProduct) results.getAdapter().getItem(position);
	}

	@Test
	public void searchListsMatchesByAscendingPriceWithImagesAndMoreRow() throws Exception {
		search("milk", false);
		String[] prices = { "900", "1,200", "2,450", "2,980", "4,150" };
		// Five priced matches, plus one trailing row flagged moreItem.
		assertEquals(prices.length + 1, results.getAdapter().getCount());
		for (int i = 0; i < prices.length; i++)
			assertEquals(prices[i], text(row(results, i), R.id.product_price_price));
		assertEquals("Strawberry Milk 200ml", text(row(results, 0), R.id.product_price_title));
		assertTrue(result(prices.length).moreItem);
		assertEquals(View.GONE, main.findViewById(R.id.text_empty_searchlist).getVisibility());
		// Images arrive after the rows are shown, so the bitmaps are awaited separately.
		waitFor(() -> result(0).bm != null && result(4).bm != null);
	}

	@Test
	public void keyboardSearchShowsResultsAndNoMatchShowsEmptyText() throws Exception {
		search("milk", true);
		assertEquals(6, results.getAdapter().getCount());
		search("caviar", false);
		assertEquals(0, results.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.text_empty_searchlist).getVisibility());
	}

	@Test
	public void emptyKeywordShowsAlertAndSendsNothing() throws Exception {
		main.findViewById(R.id.img_search).performClick();
		assertAlert(main, R.string.alert_put_search_keyword);
		idle();
		// No progress dialog means no request was started.
		assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
	}

	@Test
	public void tappingResultOrMoreOpensBrowser() throws Exception {
		search("milk", false);
		tap(results, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://shop.example.com/item/10", intent.getDataString());

		// Row 5 is the more row, and it opens a search page for the keyword. Each tap starts
		// exactly one activity.
		tap(results, 5);
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals("http://m.shopping.naver.com/search/all_search.nhn?query=milk", intent.getDataString());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
