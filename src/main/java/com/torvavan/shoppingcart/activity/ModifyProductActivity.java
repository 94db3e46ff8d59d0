/*
 * Edits one product held in GlobalData. onCreate reads the cart and product indices from the
 * intent extras, fetches that product and fills the form with its values, then wires up
 * formatting, range filters and the discount toggle. Saving starts from the save menu item or from
 * the keyboard Done action on the price or tax field, and both paths require a name and a count;
 * if either is missing, an alert dialog is shown and the screen stays open. On success the form
 * values are written into the fetched product, the discount fields are zeroed when the discount
 * box is unchecked, the product is passed to GlobalData.updateProduct and the activity finishes.
 */
package com.torvavan.shoppingcart.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torvavan.shoppingcart.R;
import com.torvavan.shoppingcart.common.Common;
import com.torvavan.shoppingcart.common.InputFilterMinMax;
import com.torvavan.shoppingcart.models.GlobalData;
import com.torvavan.shoppingcart.models.ModelProduct;

public class ModifyProductActivity extends SherlockFragmentActivity {
	
	/**
	 * Alert dialog with a single OK button whose title is a string resource id; the id travels in
	 * the fragment arguments so a re-created fragment can still build its dialog.
	 */
	public static class MyAlertDialogFragment extends SherlockDialogFragment {
		public static MyAlertDialogFragment newInstance(int title) {
			MyAlertDialogFragment frag = new MyAlertDialogFragment();
			Bundle args = new Bundle();
			args.putInt("title", title);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int title = getArguments().getInt("title");

			return new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.alert_icon)
					.setTitle(title)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								// The host is cast to ModifyProductActivity, so this fragment only
								// works when shown from that activity.
								public void onClick(DialogInterface dialog,
										int whichButton) {
									((ModifyProductActivity) getActivity()).doPositiveClick();
								}
							}).create();
		}
	}
	
	EditText	editTextProductName			= null;
	EditText	editTextProductPrice		= null;
	EditText	editTextProductDiscountRate	= null;
	EditText	editTextProductDiscountAmount	= null;
	EditText	editTextProductTax			= null;
	EditText	editTextProductCt			= null;
	CheckBox	chkDiscountCalc				= null;
	TableLayout tbDiscountCalc				= null;
	
	/**
	 * Indices read from the intent extras in onCreate; getInt yields 0 when a key is absent.
	 */
	Integer		cartIdx						= 0;
	Integer		productIdx					= 0;
	
	/**
	 * Last text written by each formatting TextWatcher, compared against incoming text to
	 * recognise the callback triggered by the watcher's own setText.
	 */
	String		strProductPrice				= null;
	String		strDiscountAmount			= null;
	
	/**
	 * Product fetched from GlobalData; both save paths overwrite its fields in place and then hand
	 * it to updateProduct.
	 */
	ModelProduct	modelProduct				= null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Items are created without ids, so onOptionsItemSelected tells them apart by comparing
		// titles with these same string resources.
		MenuItem save = menu.add(getResources().getString(R.string.save));
		MenuItem cancel = menu.add(getResources().getString(R.string.cancel));

		save.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		cancel.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true, so cancel and any item matching neither title also end in finish(); only a
		// failed validation keeps the screen open.
		boolean finished = true;

		if (item.getTitle().equals(
				getResources().getString(R.string.save))) {
			// Name and count are required and checked in that order, so with both empty only the
			// name alert is shown.
			if (editTextProductName.getText().toString().isEmpty()) {
				showDialogbox(R.string.alert_put_product_name);
				finished = false;
			} else if (editTextProductCt.getText().toString().isEmpty()) {
				showDialogbox(R.string.alert_put_product_ct);
				finished = false;
			} else {
				if (!editTextProductName.getText().toString().isEmpty()) {
					modelProduct.name = editTextProductName.getText().toString();
				}
				if (!editTextProductPrice.getText().toString().isEmpty()) {
					// Price, discount amount and count are displayed through Common.addComma, so
					// commas are removed before parsing; rate and tax are parsed as typed.
					modelProduct.price = Integer.parseInt(editTextProductPrice.getText()
							.toString().replace(",", ""));
				}
				if (!editTextProductDiscountRate.getText().toString().isEmpty()) {
					modelProduct.discountRate = Integer
							.parseInt(editTextProductDiscountRate.getText().toString());
				}
				if (!editTextProductDiscountAmount.getText().toString().isEmpty()) {
					modelProduct.discountAmount = Integer
							.parseInt(editTextProductDiscountAmount.getText()
									.toString().replace(",", ""));
				}
				if (!editTextProductTax.getText().toString().isEmpty()) {
					modelProduct.tax = Integer.parseInt(editTextProductTax.getText().toString());
				}
				if (!editTextProductCt.getText().toString().isEmpty()) {
					modelProduct.count = Integer.parseInt(editTextProductCt.getText().toString()
							.replace(",", ""));
				}
				modelProduct.useDiscount = chkDiscountCalc.isChecked();
				// With the discount box unchecked, rate, amount and tax are reset to 0 whatever
				// the hidden fields contain.
				if (!chkDiscountCalc.isChecked()) {
					modelProduct.discountRate = 0;
					modelProduct.discountAmount = 0;
					modelProduct.tax = 0;
				}

				GlobalData.getInstance().updateProduct(modelProduct);
			}
		} else if (item.getTitle().equals(
				getResources().getString(R.string.cancel))) {
			// Cancel. Do nothing
		}
		if (finished) {
			finish();
		}
		// When finished is true, finish() has already been requested; the super call's result is
		// returned either way.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Same validation and write-back as the save menu branch, returning true when the product was
	 * updated and false when an alert was shown instead; the Done key handlers use the result to
	 * decide whether to close.
	 */
	private boolean save() {
		boolean finished = true;

		if (editTextProductName.getText().toString().isEmpty()) {
			showDialogbox(R.string.alert_put_product_name);
			finished = false;
		} else if (editTextProductCt.getText().toString().isEmpty()) {
			showDialogbox(R.string.alert_put_product_ct);
			finished = false;
		} else {
			if (!editTextProductName.getText().toString().isEmpty()) {
				modelProduct.name = editTextProductName.getText().toString();
			}
			if (!editTextProductPrice.getText().toString().isEmpty()) {
				modelProduct.price = Integer.parseInt(editTextProductPrice.getText()
						.toString().replace(",", ""));
			}
			if (!editTextProductDiscountRate.getText().toString().isEmpty()) {
				modelProduct.discountRate = Integer
						.parseInt(editTextProductDiscountRate.getText().toString());
			}
			if (!editTextProductDiscountAmount.getText().toString().isEmpty()) {
				modelProduct.discountAmount = Integer
						.parseInt(editTextProductDiscountAmount.getText()
								.toString().replace(",", ""));
			}
			if (!editTextProductTax.getText().toString().isEmpty()) {
				modelProduct.tax = Integer.parseInt(editTextProductTax.getText().toString());
			}
			if (!editTextProductCt.getText().toString().isEmpty()) {
				modelProduct.count = Integer.parseInt(editTextProductCt.getText().toString()
						.replace(",", ""));
			}
			modelProduct.useDiscount = chkDiscountCalc.isChecked();
			if (!chkDiscountCalc.isChecked()) {
				modelProduct.discountRate = 0;
				modelProduct.discountAmount = 0;
				modelProduct.tax = 0;
			}

			GlobalData.getInstance().updateProduct(modelProduct);
		}
		return finished;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_product_fragment);
		setTitle(R.string.submenu_product_modify);

		// 인덱스 얻기
        Bundle bundle = getIntent().getExtras();
        cartIdx = bundle.getInt("cart_index");
        productIdx = bundle.getInt("product_index");
		
		editTextProductName = (EditText) findViewById(R.id.edit_new_product_name);
		editTextProductPrice = (EditText) findViewById(R.id.edit_new_product_price);
		editTextProductDiscountRate = (EditText) findViewById(R.id.edit_new_product_discount_rate);
		editTextProductDiscountAmount = (EditText) findViewById(R.id.edit_new_product_discount_amount);
		editTextProductTax = (EditText) findViewById(R.id.edit_new_product_tax);
		editTextProductCt = (EditText) findViewById(R.id.edit_new_product_ct);

		// Pressing Done on the price field saves and closes; returning true consumes every editor
		// action, including ones other than Done.
		editTextProductPrice.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (save())
						finish();
				}
				return true;
			}
		});
		
		editTextProductTax.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (save())
						finish();
				}
				return true;
			}
		});

		// Fields are filled before the filters and TextWatchers below are attached, so these
		// initial values are neither passed through InputFilterMinMax nor reformatted by the
		// watchers.
		modelProduct = GlobalData.getInstance().getProductByIndex(cartIdx, productIdx);
		editTextProductName.setText(modelProduct.name);
		editTextProductPrice.setText(Common.addComma(modelProduct.price));
		editTextProductDiscountRate.setText(modelProduct.discountRate.toString());
		editTextProductDiscountAmount.setText(Common.addComma(modelProduct.discountAmount));
		editTextProductTax.setText(modelProduct.tax.toString());
		editTextProductCt.setText(Common.addComma(modelProduct.count));

		// setFilters replaces any filters declared in the layout; the bounds given are 0 to
		// 99999999 for price and discount amount and 0 to 100 for rate, tax and count.
		editTextProductPrice
				.setFilters(new InputFilter[] { new InputFilterMinMax("0", "99999999") });
		editTextProductDiscountRate
				.setFilters(new InputFilter[] { new InputFilterMinMax("0", "100") });
		editTextProductDiscountAmount
				.setFilters(new InputFilter[] { new InputFilterMinMax("0", "99999999") });
		editTextProductTax
				.setFilters(new InputFilter[] { new InputFilterMinMax("0", "100") });
		editTextProductCt
				.setFilters(new InputFilter[] { new InputFilterMinMax("0", "100") });

		chkDiscountCalc = (CheckBox) findViewById(R.id.chk_discount);
		tbDiscountCalc = (TableLayout) findViewById(R.id.tbl_dscount);
		// The listener is attached before setChecked so the stored useDiscount flag drives the
		// discount table's visibility; setChecked fires the listener only when the state changes,
		// so if the flag matches the layout's initial state the table keeps its layout visibility.
		chkDiscountCalc
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							tbDiscountCalc.setVisibility(View.VISIBLE);
						} else {
							tbDiscountCalc.setVisibility(View.GONE);
						}

					}
				});
		chkDiscountCalc.setChecked(modelProduct.useDiscount);
		
		editTextProductDiscountAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// setText below re-enters this callback with the formatted text. It then equals
				// strDiscountAmount and is skipped, so formatting runs once per user edit.
				// strDiscountAmount starts null, so the first edit always passes.
				if (!s.toString().equals(strDiscountAmount)) { // prevent
																// infinite
																// loop
					if (!s.toString().isEmpty()) {
						// Example: typing 5 after 1,234 gives 1,2345; the commas are stripped to
						// 12345, which is parsed as a long and reformatted by addComma before
						// being written back. An emptied field is left blank and strDiscountAmount
						// keeps its old value.
						strDiscountAmount = Common
								.addComma(Long.parseLong(s.toString().replace(
										",", "")));

						editTextProductDiscountAmount.setText(strDiscountAmount);
						// Places the cursor after the reformatted text so typing continues at the
						// end.
						editTextProductDiscountAmount
								.setSelection(strDiscountAmount
										.length());
					}

				}
			}

		});

		editTextProductPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same re-entry guard as the discount amount watcher, keyed on strProductPrice;
				// the first user edit always passes because the field starts null.
				if (!s.toString().equals(strProductPrice)) { // prevent infinite
																// loop
					if (!s.toString().isEmpty()) {
						strProductPrice = Common.addComma(Long.parseLong(s
								.toString().replace(",", "")));

						editTextProductPrice.setText(strProductPrice);
						editTextProductPrice
								.setSelection(strProductPrice.length());
					}
				}
			}

		});
		

		// getSupportActionBar may return null, so the styling and up navigation are applied only
		// when an action bar exists.
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_title));
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		} else
			Log.e(Common.LOG_TAG_ERROR, "Failed go get SupportActionBar.");
	}

	void showDialogbox(int title) {
		DialogFragment newFragment = MyAlertDialogFragment
				.newInstance(title);
		// Shown under the tag dialog through the support fragment manager, so the dialog is
		// managed with the activity's fragments.
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Called by the alert's OK button; it only logs, so the activity stays open after a validation
	 * alert.
	 */
	public void doPositiveClick() {
		Log.i("FragmentAlertDialog", "Positive click!");
	}

	/**
	 * Only logs; the dialog built above has no negative button.
	 */
	public void doNegativeClick() {
		Log.i("FragmentAlertDialog", "Negative click!");
	}

}
