/*
 * Shows the stored carts as one list with date rows mixed in, and switches between that list and
 * the price search from two action-bar tabs by changing which of two views is visible. GlobalData
 * holds the shared cart list that the adapter draws. Taps and context-menu actions hand list
 * positions back to GlobalData or to the screens they open, and those positions count the date
 * rows too. Other screens change the list, so the adapter is refreshed on resume and after a
 * delete. A long press records the pressed row first, and the chosen menu action reads that row
 * later.
 */
package com.torvavan.shoppingcart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torvavan.shoppingcart.R;
import com.torvavan.shoppingcart.common.Common;
import com.torvavan.shoppingcart.fragment.PriceSearchFragment;
import com.torvavan.shoppingcart.models.GlobalData;
import com.torvavan.shoppingcart.models.ModelCart;
import com.torvavan.shoppingcart.models.ModelListParent;

import java.util.ArrayList;

/**
 * Main screen: the carts under their date headers, newest first, and the price search, each on
 * its own action-bar tab.
 */
public class MainActivity extends SherlockFragmentActivity implements ActionBar.TabListener {
	ListView listview = null;
	/**
	 * Holds the price-search fragment, and is shown in place of the list while the second tab is
	 * selected.
	 */
	View searchContainer = null;
	CartArrayAdapter listAdapter = null;
	/**
	 * Row index of the last long-pressed cart, set in onCreateContextMenu and used by the modify
	 * and delete actions.
	 */
	int selectedCartPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the stored carts, so it runs before anything reads the list.
		GlobalData.getInstance().setDBManager(getApplicationContext());
		setContentView(R.layout.main_activity);

		listview = (ListView) findViewById(R.id.cart_list);
		searchContainer = findViewById(R.id.search_container);
		// Built once. The rows change on screen only when notifyDataSetChanged is called, as
		// onResume and the delete action do.
		listAdapter = new CartArrayAdapter(this, GlobalData.getInstance().getCartList());
		listview.setAdapter(listAdapter);
		// Long presses on the list raise onCreateContextMenu, which records the pressed row.
		registerForContextMenu(listview);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				// A date row gives null and opens nothing.
				ModelCart cart = GlobalData.getInstance().getModelCartByIndex(position);
				if (cart != null) {
					Intent intent = new Intent();
					intent.putExtra("cart_name", cart.name);
					// This is the list position with date rows counted, the same index that
					// getModelCartByIndex takes above.
					intent.putExtra("cart_index", position);
					intent.setClass(getApplicationContext(), ProductListActivity.class);
					startActivity(intent);
				}
			}
		});

		// The fragment takes its context from the container, so it is added into one.
		if (savedInstanceState == null) {
			// This runs only on a first start. After the activity is recreated, the fragment
			// manager restores the fragment it already added, and adding it again would put a
			// second copy in the container.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.search_container, new PriceSearchFragment()).commit();
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_title));
			// In tab mode the action bar shows the two tabs added next. Both report to this
			// activity, which swaps views in onTabSelected and leaves the fragment transaction
			// unused.
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			ab.addTab(ab.newTab().setText(R.string.tab_carts).setTabListener(this));
			ab.addTab(ab.newTab().setText(R.string.tab_price_search).setTabListener(this));
		} else {
			Log.e(Common.LOG_TAG_ERROR, "Failed go get SupportActionBar.");
		}
	}

	@Override
	protected void onResume() {
		// Redrawn on every resume because the other screens change the shared cart list.
		listAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab 1 is the price search, added second, and any other tab shows the cart list. The
		// first tab added becomes selected, which sets the starting visibility of both views.
		boolean search = tab.getPosition() == 1;
		listview.setVisibility(search ? View.GONE : View.VISIBLE);
		searchContainer.setVisibility(search ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(getResources().getString(R.string.new_cart))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items carry no id and are told apart by title.
		if (item.getTitle().equals(getResources().getString(R.string.new_cart))) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), AddCartActivity.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// onContextItemSelected reads this field instead of the menu info of the chosen item, so
		// the field is set before the menu is built.
		selectedCartPos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		super.onCreateContextMenu(menu, v, menuInfo);
		// A date row gets no items, and an empty menu is not shown.
		if (GlobalData.getInstance().isCartModelByIndex(selectedCartPos)) {
			menu.add(0, R.id.modify, 0, getResources().getString(R.string.submenu_cart_modify));
			menu.add(0, R.id.delete, 0, getResources().getString(R.string.submenu_cart_delete));
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.modify:
			Intent intent = new Intent();
			// Passes the list position with date rows counted, as a tap does.
			intent.putExtra("index", selectedCartPos);
			intent.setClass(getApplicationContext(), ModifyCartActivity.class);
			startActivity(intent);
			return true;
		case R.id.delete:
			// GlobalData removes the cart by its list position. The list is redrawn here because
			// choosing a context action brings no onResume.
			GlobalData.getInstance().delCartByIndex(selectedCartPos);
			listAdapter.notifyDataSetChanged();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Date rows (listType 1) and cart rows (listType 2), each with its own layout.
	 */
	public class CartArrayAdapter extends ArrayAdapter<ModelListParent> {
		private LayoutInflater inflater = null;

		public CartArrayAdapter(Context c, ArrayList<ModelListParent> arrays) {
			super(c, R.layout.cart_item, arrays);
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Date rows (listType 1) give type 0 and cart rows (listType 2) give type 1, inside
			// the 0..1 range that a getViewTypeCount of 2 allows. Because the two types differ, a
			// recycled view passed to getView always comes from a row of the same kind.
			return getItem(position).listType - 1;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			ModelListParent item = getItem(position);
			View v = convertview;
			// Any listType other than 2 is drawn as a date row. A recycled view here is then a
			// date-row view, so the TextView cast holds.
			if (item.listType != 2) {
				if (v == null)
					v = inflater.inflate(R.layout.cart_date_item, parent, false);
				((TextView) v).setText(item.toString());
				return v;
			}

			// Every field is set on each call, because a recycled view still shows the previous
			// cart. The purchased field reads ticked products over all products, for example "1 /
			// 2", and the total is comma-formatted.
			ModelCart cart = (ModelCart) item;
			if (v == null)
				v = inflater.inflate(R.layout.cart_item, parent, false);
			((TextView) v.findViewById(R.id.cart_name)).setText(cart.name);
			((TextView) v.findViewById(R.id.cart_products)).setText(cart.getProductNameSequences());
			((TextView) v.findViewById(R.id.cart_purchased))
					.setText(cart.getPurchasedNumber() + " / " + cart.productList.size());
			((TextView) v.findViewById(R.id.cart_total_price)).setText(Common.addComma(cart.getTotalPrice()));
			return v;
		}
	}
}
