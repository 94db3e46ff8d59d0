/*
 * Lets the user type a name for a new cart and stores it in the shared GlobalData instance. Saving
 * can start from the action-bar Save item or from the keyboard's Done action, and both paths go
 * through save. When the name is empty, save shows an alert dialog and keeps the screen open.
 * Otherwise it builds a ModelCart, passes it to putCart and lets the caller close the activity.
 * Cancel, and any other menu selection, closes the screen without storing anything.
 */
package com.torvavan.shoppingcart.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torvavan.shoppingcart.R;
import com.torvavan.shoppingcart.common.Common;
import com.torvavan.shoppingcart.models.GlobalData;
import com.torvavan.shoppingcart.models.ModelCart;

/**
 * Add Cart Activity.
 *
 */
public class AddCartActivity extends SherlockFragmentActivity {
    /*-------------------------------------------------
     * Valiables
     *-------------------------------------------------*/
    EditText editTextCartName = null;

    /**
     * Called to create the options menu.
     *
     * @param menu :Options menu
     * @return To return true to display the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items carry no id. onOptionsItemSelected tells Save from Cancel by comparing titles
        // against these same string resources, so the two places must stay in step.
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
        // Starts as true, so Cancel and any item whose title matches neither string fall through
        // and close the activity. Only a Save that fails validation sets it to false.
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
        // finish() only schedules the close, so the superclass still receives the event and its
        // return value is passed on.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Save cart info.
     *
     * @return Get finish flag
     *              To return true to close the activity.
     */
    private boolean save(){
        boolean finish = true;

        String cartName = editTextCartName.getText().toString();

        // Only the empty string is rejected. The text is not trimmed, so a name made only of
        // spaces passes.
        if (cartName.isEmpty()) {
            showDialog();
            finish = false;
        } else {
            ModelCart cart = new ModelCart();
            // Only the name is set here; the other ModelCart fields keep whatever defaults that
            // class gives them.
            cart.name = cartName;
            // The true argument is passed to putCart unchanged; what it controls is decided inside
            // GlobalData.
            GlobalData.getInstance().putCart(cart, true);
        }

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

        setContentView(R.layout.add_cart_fragment);

        setTitle(R.string.new_cart);

        editTextCartName = (EditText) findViewById(R.id.edit_cart_name);

        editTextCartName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i(Common.LOG_TAG_INFO, "actionID : " + Integer.toString(actionId));

                // Only Done triggers a save, and the listener returns true for every action, so
                // actions such as Next are consumed and do nothing. If save fails, its alert is
                // showing and the screen stays open.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (save()) finish();
                }

                return true;
            }
        });


        // When no support action bar is available, the styling is skipped and only an error is
        // logged; the screen still works through the menu.
        ActionBar ab = this.getSupportActionBar();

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
     */
    void showDialog() {
        // The fragment is shown under the tag "dialog" with the string resource id as its title,
        // so the message itself appears as the dialog title.
        DialogFragment newFragment = MyAlertDialogFragment.newInstance(
                R.string.alert_put_cart_name);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    public void doPositiveClick() {
        Log.i("FragmentAlertDialog", "Positive click!");
    }

    public void doNegativeClick() {
        Log.i("FragmentAlertDialog", "Negative click!");
    }

    /**
     * Must be hosted by AddCartActivity, because the OK handler casts getActivity() to that class
     * and would throw a ClassCastException under any other host.
     */
    public static class MyAlertDialogFragment extends SherlockDialogFragment {

        public static MyAlertDialogFragment newInstance(int title) {
            MyAlertDialogFragment frag = new MyAlertDialogFragment();
            Bundle args = new Bundle();
            // The title id is stored in the arguments bundle rather than in a field, so it
            // survives the fragment being recreated, for example after rotation, and
            // onCreateDialog reads it back from there.
            args.putInt("title", title);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title");

            // Only a positive button is set, so the dialog is a plain notice. OK just logs through
            // doPositiveClick, and the user stays on the form to fix the name.
            return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.alert_icon)
                .setTitle(title)
                .setPositiveButton(R.string.alert_dialog_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((AddCartActivity)getActivity()).doPositiveClick();
                        }
                    }
                )
                .create();
        }
    }

    //******************************************************************
}
