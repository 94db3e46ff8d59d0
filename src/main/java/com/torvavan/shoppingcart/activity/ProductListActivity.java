/*
 * Shows the products of one cart, chosen by the cart_index extra, as an expandable list with a
 * running total price. onCreate looks up the cart in the GlobalData singleton and gives its
 * productList object straight to the adapter, so changes made through GlobalData show once the
 * list is invalidated. CustomArrayAdapter builds rows and caches their views in ViewHolderProduct.
 * Tapping a row expands its detail block, and ticking a product's checkbox rewrites the total. A
 * long press records the row for the context menu, whose items open the modify screen or delete
 * the product, while the options menu opens the add screen.
 */
package com.torvavan.shoppingcart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.torvavan.shoppingcart.R;
import com.torvavan.shoppingcart.common.Common;
import com.torvavan.shoppingcart.models.GlobalData;
import com.torvavan.shoppingcart.models.ModelCart;
import com.torvavan.shoppingcart.models.ModelProduct;

import java.util.ArrayList;

import net.daum.adam.publisher.AdView;

public class ProductListActivity extends SherlockFragmentActivity 
{
	ListView listview = null;  
	ArrayList<ModelProduct> productList = new ArrayList<ModelProduct>();
	ListAdapter listAdapter = null;
	/**
	 * Index of this cart in GlobalData, read from the intent in onCreate and passed on as
	 * cart_index to the add and modify screens.
	 */
	int selectedCartPos = 0;
	/**
	 * Row under the latest long press, set in onCreateContextMenu and read when a context item is
	 * chosen, so the two calls stay paired.
	 */
	int selectedProductPos = 0;
	TextView textTotalPrice = null;
	/**
	 * Cart fetched from GlobalData in onCreate; its total feeds textTotalPrice after every change
	 * on this screen.
	 */
	ModelCart modelCart = null; 
	TextView txtEmpty = null;
	
	private AdView adView = null;
	
	/**
	 * Binds and shows the ad view from the layout, so it must run after setContentView; onCreate
	 * calls it last.
	 */
	private void initAdam() {
		adView = (AdView)findViewById(R.id.adview);
		adView.setClientId("YOUR_ADAM_CLIENT_ID");
		adView.setRequestInterval(10);
		adView.setVisibility(View.VISIBLE);
	}

	/**
	 * The reference is cleared after destroy so the null check stops a later pass from destroying
	 * it again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( adView != null ) { 
			adView.destroy();
			adView = null;
		}
	}
	
	/**
	 * Runs each time the screen returns to the foreground, including after the add or modify
	 * screen closes, so rows, total and empty label are rebuilt from the shared cart data.
	 */
	@Override  
    protected void onPostResume() {  
        textTotalPrice.setText(Common.addComma(modelCart.getTotalPrice()));
        listview.invalidateViews();
        
        setEmptyText();
        super.onPostResume();  
    } 
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The cast holds because only listview is registered for a context menu, and its adapter
		// view supplies this info type.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		selectedProductPos = info.position;
		super.onCreateContextMenu(menu, v, menuInfo); 
		menu.add(0, R.id.modify, 0,
				getResources()
						.getString(R.string.submenu_product_modify));
		menu.add(0, R.id.delete, 0,
				getResources()
						.getString(R.string.submenu_product_delete));		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean isSuccess = true;
		switch (item.getItemId()) {
		case R.id.modify:
		{
			// Nothing is refreshed here; onPostResume redraws the list when this screen comes
			// back.
			Intent intent = new Intent();
			intent.putExtra("cart_index", selectedCartPos);
			intent.putExtra("product_index", selectedProductPos);
			intent.setClass(getApplicationContext(), ModifyProductActivity.class);
			startActivity(intent);
		}	
			break;
		case R.id.delete:
		{
			// The adapter holds the same list object, so a redraw follows, with the total set again.
			// The empty label is rechecked in case the last product was removed.
			GlobalData.getInstance().delProductByIndex(selectedCartPos, selectedProductPos);
			textTotalPrice.setText(Common.addComma(modelCart.getTotalPrice()));
			listview.invalidateViews();
			
			setEmptyText();
		}
		    break;
		default:
			// Ids not handled here go to the superclass, and its result is returned.
			isSuccess = super.onContextItemSelected(item);
		    break;
		}
		return isSuccess;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is added without an id, so onOptionsItemSelected tells it apart by comparing
		// titles.
		menu.add(
				getResources().getString(
						R.string.new_product)).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		
		// Any item whose title is not the new-product label, such as the home button enabled in
		// onCreate, closes the screen.
		if (item.getTitle().equals(
				getResources().getString(
						R.string.new_product))) {
			Intent intent = new Intent();
			intent.putExtra("cart_index", selectedCartPos);
			intent.setClass(getApplicationContext(), AddProductActivity.class);
			startActivity(intent);
		} else {
			finish();
		}  
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Toggles a tapped row's detail block. A visible block is hidden and gets the down arrow, a
	 * hidden one is shown and gets the up arrow, and the downdown animation plays in both cases.
	 * The holder comes from the row tag set in setModelProductView, and a null view does nothing.
	 */
	protected void extendList(View view)
    {
    	if (view != null)
    	{
    		Log.i(Common.LOG_TAG_INFO, "click");
    		ViewHolderProduct tag = (ViewHolderProduct) view.getTag();
    		Integer visibility = 0;
    		if (tag.infoLayout.getVisibility() == View.VISIBLE)
			{
    			visibility = View.GONE;
    			tag.arrow.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
			}
    		else 
			{
    			visibility = View.VISIBLE;
    			tag.arrow.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow));
			}

    		tag.infoLayout.setVisibility(visibility);
    		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.downdown);
    		tag.infoLayout.startAnimation(anim);
    	}
    }
	
	/**
	 * Shows the empty label only when the cart has no products; txtEmpty must already be bound, so
	 * onCreate calls this after findViewById.
	 */
	private void setEmptyText() { 
		if (productList.size() == 0) {
			txtEmpty.setVisibility(View.VISIBLE);
		} else {
			txtEmpty.setVisibility(View.GONE);
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The caller must send extras, since a null bundle fails on getString; a missing
		// cart_index reads as 0.
		Bundle bundle = getIntent().getExtras();
		String cartName = bundle.getString("cart_name");
		selectedCartPos = bundle.getInt("cart_index");
		
		setContentView(R.layout.product_list_activity);
		setTitle(cartName);
		
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shadow_title));
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			bar.setHomeButtonEnabled(true);
			bar.setDisplayHomeAsUpEnabled(true);
		} else {
			Log.e(Common.LOG_TAG_ERROR, "Failed go get SupportActionBar.");
		}
		
		listview = (ListView) findViewById(R.id.shelvesListView);
		textTotalPrice = (TextView) findViewById(R.id.total_price);
		textTotalPrice.setText("0");
		// Must follow the read of selectedCartPos, which indexes GlobalData's carts.
		modelCart = GlobalData.getInstance().getModelCartByIndex(selectedCartPos);
		textTotalPrice.setText(modelCart.getTotalPrice().toString());
				
		// Shares the cart's list object with the adapter rather than copying it.
		productList = modelCart.productList;		 
		listAdapter = new CustomArrayAdapter(this, R.layout.product_item, productList);
		listview.setAdapter(listAdapter);
		// Long presses on rows now open the menu built in onCreateContextMenu.
		registerForContextMenu(listview);
		
		txtEmpty = (TextView)findViewById(R.id.text_empty_productlist);
		setEmptyText();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				  
				  extendList(view);
			  }
		});
		
		initAdam();
	}

	/**
	 * Binds ModelProduct rows to the product_item layout; getCount, getItem and getItemId simply
	 * defer to ArrayAdapter over the shared list.
	 */
	public class CustomArrayAdapter extends ArrayAdapter<ModelProduct> {

		private LayoutInflater inflater = null;
		private ArrayList<ModelProduct> infoList = null;
		private Context mContext = null;
		/**
		 * Holder of the row bound last; reassigned on each getView, so it only has meaning within
		 * one call.
		 */
		ViewHolderProduct viewHolderProduct = null;

		public CustomArrayAdapter(Context c, int textViewResourceId,
				ArrayList<ModelProduct> arrays) {
			super(c, textViewResourceId, arrays);
			inflater = LayoutInflater.from(c);
			mContext = c;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public ModelProduct getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			View v = convertview;
			ModelProduct item = getItem(position);
			return setModelProductView(v, item);
		}

		/**
		 * Reuses a recycled row and its tagged holder when given one. Otherwise it inflates
		 * product_item and caches its child views in a new holder. Either way it then fills every
		 * field from the product, with money values formatted by Common.addComma.
		 */
		private View setModelProductView(View v, ModelProduct item) {

			if (v == null) {
				viewHolderProduct = new ViewHolderProduct();
				
				v = inflater.inflate(R.layout.product_item, null);
				viewHolderProduct.arrow = (ImageView) v.findViewById(R.id.imgArrow);
				viewHolderProduct.infoLayout = (LinearLayout) v.findViewById(R.id.additional_info_layout);
				viewHolderProduct.productTitle = (CheckBox) v.findViewById(R.id.product_title); 
				viewHolderProduct.productOriginalPrice = (TextView) v.findViewById(R.id.product_price);
				viewHolderProduct.productOriginalPriceTitle = (TextView) v.findViewById(R.id.product_price_title);
				viewHolderProduct.productDiscountAmount = (TextView) v.findViewById(R.id.product_discount_amount);
				viewHolderProduct.productDiscountRate = (TextView) v.findViewById(R.id.product_discount_rate); 
				viewHolderProduct.productTax = (TextView) v.findViewById(R.id.product_discount_tax);  
				viewHolderProduct.productFinalPrice = (TextView) v.findViewById(R.id.product_final_price);
				viewHolderProduct.productFinalDiscountedAmount = (TextView) v.findViewById(R.id.product_final_discount_amount);
				viewHolderProduct.productFinalDiscountedRate = (TextView) v.findViewById(R.id.product_final_discount_rate);  
				
				viewHolderProduct.productCount = (TextView) v.findViewById(R.id.product_ct);
				viewHolderProduct.productWholeTotalPrice = (TextView) v.findViewById(R.id.product_whole_total_price);
				viewHolderProduct.discountInfo = (LinearLayout) v.findViewById(R.id.discount_info);
				
				v.setTag(viewHolderProduct);
			} else {
				viewHolderProduct = (ViewHolderProduct) v.getTag();
			}

			Log.i(Common.LOG_TAG_INFO, "Log : " + item.name);
			viewHolderProduct.productTitle.setText(item.name);
			viewHolderProduct.productOriginalPrice.setText(Common.addComma(item.price));
			viewHolderProduct.productDiscountAmount.setText(Common.addComma(item.discountAmount));
			viewHolderProduct.productDiscountRate.setText(item.discountRate.toString());		
			viewHolderProduct.productTax.setText(item.tax.toString());
			
			viewHolderProduct.productFinalPrice.setText(Common.addComma(item.getFinalPrice()));			
			viewHolderProduct.productFinalDiscountedAmount.setText(Common.addComma(item.getFinalDiscountedAmount()));
			viewHolderProduct.productFinalDiscountedRate.setText(item.getFinalDiscountedRate().toString());
			
			viewHolderProduct.productCount.setText(item.count.toString());	
			viewHolderProduct.productWholeTotalPrice.setText(Common.addComma(item.getWholeTotalPrice()));
			
			// Set before setChecked, so a listener still attached from this row's earlier use
			// reads this product and not the old one.
			viewHolderProduct.productTitle.setTag(item);
			
			// Discount details are shown only for products that use a discount.
			if (item.useDiscount)
				viewHolderProduct.discountInfo.setVisibility(View.VISIBLE);
			else
				viewHolderProduct.discountInfo.setVisibility(View.GONE);
			
			viewHolderProduct.productTitle.setChecked(item.getChecked());
			// A new listener on each bind finds its product through the checkbox tag, records the
			// new checked state and rewrites the cart total.
			viewHolderProduct.productTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) { 
					
					ModelProduct model = (ModelProduct)buttonView.getTag();
					model.setChecked(isChecked, true);
					
					textTotalPrice.setText(Common.addComma(modelCart.getTotalPrice()));
				}
			});
			
			return v;
		}
	}

	/**
	 * Caches a row's child views; stored as the row's tag so recycled rows skip findViewById, and
	 * read back by extendList.
	 */
	class ViewHolderProduct {
		public LinearLayout infoLayout = null;
		public ImageView arrow = null;
		public CheckBox productTitle = null;
		public TextView productOriginalPrice = null;
		public TextView productOriginalPriceTitle = null;
		public TextView productDiscountAmount = null;
		public TextView productDiscountRate = null; 
		public TextView productTax = null;
		public TextView productFinalPrice = null;
		public TextView productFinalDiscountedAmount = null;
		public TextView productFinalDiscountedRate = null;
		
		public TextView productCount = null;
		public TextView productWholeTotalPrice = null;
		
		public LinearLayout discountInfo = null;
	} 
}
