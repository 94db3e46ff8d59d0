/*
 * Collects a new product's name, price, discount, tax and count, and adds it to the cart whose
 * index arrives in the "cart_index" intent extra. onCreate wires the form: a range filter on each
 * numeric field, a default count of 1, text watchers that rewrite price and discount amount
 * through Common.addComma, and a checkbox that shows or hides the discount table. save is reached
 * from the Save menu item or from Done on the price or tax field. It checks name and count, parses
 * the fields into a ModelProduct, zeroes the discount fields when the checkbox is off, and hands
 * the product to GlobalData. A failed check opens an alert and keeps the screen open.
 */
package com.torvavan.shoppingcart.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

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

/**
 * Add Product Activity.
 *
 */
public class AddProductActivity extends SherlockFragmentActivity {
    /*-------------------------------------------------
     * Valiables
     *-------------------------------------------------*/
    //widgets
    EditText editTextProductName = null;
    EditText editTextProductPrice = null;
    EditText editTextProductDiscountRate = null;
    EditText editTextProductDiscountAmount = null;
    EditText editTextProductTax = null;
    EditText editTextProductCt = null;
    CheckBox chkDiscountCalc = null;
    TableLayout tbDiscountCalc = null;

    //Values
    String strProductPrice = null;
    /**
     * Together with strProductPrice, holds the last text a watcher wrote back into its field, so
     * each watcher can recognise the callback caused by its own setText.
     */
    String strDiscountAmount = null;

    //Parameters
    Integer cartIdx = 0;

    /**
     * Called to create the options menu.
     *
     * @param menu :Options menu
     * @return To return true to display the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items carry no id. onOptionsItemSelected matches them by title against these same string
        // resources, so the two places must stay in step.
        //add menu
        MenuItem menuItemSave = menu.add(getResources().getString(R.string.save));
        MenuItem menuItemCancel = menu.add(getResources().getString(R.string.cancel));

        //set option of view
        menuItemSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menuItemCancel.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

    /**
     * Called when a menu item is selected.
     *
     * @param item :Menu item
     * @return To return false to allow normal menu processing to proceed.
     *              To return true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so Cancel and any item matching neither title close the activity. Only a
        // Save whose checks fail keeps the form open.
        boolean finish = true;

        if (item.getTitle().equals(getResources().getString(R.string.save))) {
            finish = save();
        } else if (item.getTitle().equals(getResources().getString(R.string.cancel))) {
        } else {
            //do nothing
        }

        if(finish){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Save product info.
     *
     * @return Get finish flag
     *              To return true to close the activity.
     */
    private boolean save(){
        boolean finish = true;

        // The do/while(false) runs exactly once and acts as a block that break can leave. Each
        // failed check shows its own alert and skips building and storing the product. Name is
        // checked before count, so when both are empty only the name alert appears.
        do {
            if (editTextProductName.getText().toString().isEmpty()) {
                showDialogbox(R.string.alert_put_product_name);
                finish = false;
                break;
            }
            if (editTextProductCt.getText().toString().isEmpty()) {
                showDialogbox(R.string.alert_put_product_ct);
                finish = false;
                break;
            }

            ModelProduct product = new ModelProduct();

            if (!editTextProductName.getText().toString().isEmpty()) {
                product.name = editTextProductName.getText().toString();
            }

            if (!editTextProductPrice.getText().toString().isEmpty()) {
                // Commas inserted by the price watcher are stripped before parsing, so a field
                // showing "1,500" parses as 1500. Optional fields left empty keep ModelProduct's
                // defaults.
                product.price = Integer.parseInt(editTextProductPrice.getText().toString().replace(",",""));
            }

            if (!editTextProductDiscountRate.getText().toString().isEmpty()) {
                // Rate and tax have no comma-inserting watcher, so their text is parsed as typed
                // with no comma removal.
                product.discountRate = Integer.parseInt(editTextProductDiscountRate.getText().toString());
            }

            if (!editTextProductDiscountAmount.getText().toString().isEmpty()) {
                product.discountAmount = Integer.parseInt(editTextProductDiscountAmount.getText().toString().replace(",",""));
            }

            if (!editTextProductTax.getText().toString().isEmpty()) {
                product.tax = Integer.parseInt(editTextProductTax.getText().toString());
            }

            if (!editTextProductCt.getText().toString().isEmpty()) {
                // Count is already known to be non-empty after the check above, so this test
                // always passes here.
                product.count = Integer.parseInt(editTextProductCt.getText().toString());
            }

            //set check status
            product.useDiscount = chkDiscountCalc.isChecked();

            //If no use dicount , set zero
            if (!chkDiscountCalc.isChecked()) {
                // With the checkbox off, rate, amount and tax are all stored as 0, even if those
                // fields still hold values typed while the discount table was visible.
                product.discountRate = 0;
                product.discountAmount= 0;
                product.tax = 0;
            }

            //save global storage
            GlobalData.getInstance().putProductByCartIndex(cartIdx, product);
        }while (false);

        return finish;
    }

    /**
     * Called when the activity is first created.
     *
     *  @param savedInstanceState : Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_product_fragment);
        setTitle(R.string.new_product);

        //load parameters
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so a missing "cart_index" targets cart
        // index 0. getExtras() must return a bundle, or this line throws.
        cartIdx = extras.getInt("cart_index");

        editTextProductName = (EditText) findViewById(R.id.edit_new_product_name);
        editTextProductPrice = (EditText) findViewById(R.id.edit_new_product_price);
        editTextProductDiscountRate = (EditText) findViewById(R.id.edit_new_product_discount_rate);
        editTextProductDiscountAmount = (EditText) findViewById(R.id.edit_new_product_discount_amount);
        editTextProductTax = (EditText) findViewById(R.id.edit_new_product_tax);
        editTextProductCt = (EditText) findViewById(R.id.edit_new_product_ct);

        //set fillter
        editTextProductPrice.setFilters(new InputFilter[]{new InputFilterMinMax("0", "99999999")});
        editTextProductDiscountRate.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        // 99999999, the upper bound for both price and discount amount, is below Integer.MAX_VALUE
        // (2147483647), so a value within it fits the Integer.parseInt calls in save.
        editTextProductDiscountAmount.setFilters(new InputFilter[]{new InputFilterMinMax("0", "99999999")});
        editTextProductTax.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        // Count is prefilled with "1" just below, so the empty-count alert in save appears only if
        // the user clears the field.
        editTextProductCt.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});

        //set default value
        editTextProductCt.setText("1");

        //set action
        editTextProductPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (save()) finish();
                }

                return true;
            }
        });
        // Only the price and tax fields save on Done. Both listeners return true for every action,
        // so Next and other actions are consumed without effect.
        editTextProductTax.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (save()) finish();
                }

                return true;
            }
        });

        //event handler
        chkDiscountCalc = (CheckBox) findViewById(R.id.chk_discount);
        tbDiscountCalc = (TableLayout) findViewById(R.id.tbl_dscount);
        chkDiscountCalc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // GONE removes the discount table from the layout entirely, but the values in its
                // fields are kept until save zeroes them.
                if (isChecked) {
                    tbDiscountCalc.setVisibility(TableLayout.VISIBLE);
                } else {
                    tbDiscountCalc.setVisibility(TableLayout.GONE);
                }
            }
        });

        editTextProductDiscountAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-entry guard. setText below fires this callback again with text equal to
                // strDiscountAmount, so it returns instead of looping. Empty text is skipped
                // because Long.parseLong("") throws.
                if (s.toString().equals(strDiscountAmount)
                        || s.toString().isEmpty()
                        ) {
                    return;
                }
                // Commas are stripped before Long.parseLong, so text the watcher has already
                // formatted can be parsed again when the user edits it further.
                strDiscountAmount = Common.addComma(
                        Long.parseLong(s.toString().replace(",", "")));

                // Because strDiscountAmount is assigned before this setText, the guard above
                // matches on the callback that setText triggers and returns instead of looping.
                editTextProductDiscountAmount.setText(strDiscountAmount);
                // Places the cursor after the last character of the rewritten text, so further
                // typing continues at the end.
                editTextProductDiscountAmount.setSelection(strDiscountAmount.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editTextProductPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the same guard as the discount-amount watcher, but keyed on
                // strProductPrice.
                if (s.toString().equals(strProductPrice)
                        || s.toString().isEmpty()
                        ) {
                    return;
                }
                strProductPrice = Common.addComma(
                        Long.parseLong(s.toString().replace(",","")));

                // This setText fires onTextChanged again with text equal to strProductPrice, which
                // the guard above returns on.
                editTextProductPrice.setText(strProductPrice);
                editTextProductPrice.setSelection(strProductPrice.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //widget section end

        ActionBar ab = this.getSupportActionBar();

        // When no support action bar is available, the styling is skipped and only an error is
        // logged; the form still works through the menu.
        if (ab != null) {
            Drawable shadow = this.getResources().getDrawable(R.drawable.shadow_title);
            ab.setBackgroundDrawable(shadow);
            ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);

        } else {
            Log.e(Common.LOG_TAG_ERROR, "Failed go get SupportActionBar.");
        }

    }

    //******************************************************************
    // Dialog
    //******************************************************************

    //-----------------------------------------------------------------
    /**
     * Show dialog.
     *
     * @param title : String resource id of the dialog title
     */
    void showDialogbox(int title) {
        // Each call creates a new fragment under the tag "dialog". The message id passed in
        // becomes the dialog title, with no separate body text.
        DialogFragment newFragment = MyAlertDialogFragment.newInstance(title);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    public void doPositiveClick() {
        Log.i("FragmentAlertDialog", "Positive click!");
    }

    public void doNegativeClick() {
        Log.i("FragmentAlertDialog", "Negative click!");
    }

    /**
     * Must be hosted by AddProductActivity, because the OK handler casts getActivity() to that
     * class.
     */
    public static class MyAlertDialogFragment extends SherlockDialogFragment {

        public static MyAlertDialogFragment newInstance(int title) {
            MyAlertDialogFragment frag = new MyAlertDialogFragment();
            Bundle args = new Bundle();
            // The title id is kept in the arguments bundle so it survives recreation of the
            // fragment, and onCreateDialog reads it back from there.
            args.putInt("title", title);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title");

            // Only an OK button is set. It just logs through doPositiveClick, and the user stays
            // on the form to correct the field named in the title.
            return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.alert_icon)
                .setTitle(title)
                .setPositiveButton(R.string.alert_dialog_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((AddProductActivity)getActivity()).doPositiveClick();
                        }
                    }
                )
                .create();
        }
    }

    //******************************************************************
}
