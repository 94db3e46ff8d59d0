/*
 * Runs a product search for a typed keyword and lists the results cheapest first. A tap on the
 * search icon, or the keyboard's search action, resets startPos and calls searchPriceProduct. That
 * method clears productList and sends a REST "search" request; on success it parses the XML reply
 * into ModelPriceProduct entries and adds one trailing "more" entry. CustomArrayAdapter draws
 * productList directly, so each change is followed by invalidateViews, and DownloadImageTask
 * fetches each row's picture and keeps it on the item. onCreateView must run before a search
 * because it sets the context the progress dialog uses; tapping a row opens a link in a browser.
 */
package com.torvavan.shoppingcart.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.torvavan.shoppingcart.R;
import com.torvavan.shoppingcart.common.Common;
import com.torvavan.shoppingcart.common.RestClient;
import com.torvavan.shoppingcart.models.ModelPriceProduct;
import com.torvavan.shoppingcart.models.ModelProduct;
import com.torvavan.shoppingcart.xml.Message;
import com.torvavan.shoppingcart.xml.XmlPullFeedParser;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PriceSearchFragment extends SherlockFragment {
	ListView listview;
	ImageView searchButton;
	EditText searchText;
	/**
	 * Shared with CustomArrayAdapter, which wraps this same list, so a search refills it in place
	 * and only needs invalidateViews to show the change.
	 */
	ArrayList<ModelPriceProduct> productList = new ArrayList<ModelPriceProduct>();
	ListAdapter listAdapter = null;
	Context context = null;
	Gson gson = new Gson();
	ProgressDialog progress = null;
	/**
	 * 1-based index of the first result to request; it is sent and then moved on by 10, the page
	 * size. Both triggers below reset it to 1 first, so each search asks for results 1 to 10 and
	 * leaves it at 11.
	 */
	int startPos = 1;
	/**
	 * Prefix to which the URL-encoded keyword is appended when the "more" row is tapped.
	 */
	public String nvs_link = "http://m.shopping.naver.com/search/all_search.nhn?query=";
	TextView txtEmpty = null;
	
	@Override public void onAttach(Activity activity) { 
	    super.onAttach(activity); 
	} 

	@Override
	public void onStart() {
	    super.onStart();
	}
	
	/**
	 * A null or empty keyword only shows the alert and returns, leaving the previous results on
	 * screen.
	 */
	private void searchPriceProduct(String keyword)
	{
		// check keyword
		if(keyword == null || keyword.isEmpty() == true)
		{
			showDialog();
			return ;
		}
    	// remove previous result
    	productList.clear();
    	// Redraws at once so the cleared list shows before the reply arrives.
    	listview.invalidateViews();
    
    	// start search
    	progress = new ProgressDialog(context);
    	progress.setTitle(getResources().getString(R.string.searching_title));
    	progress.setMessage(getResources().getString(R.string.searching_body));
    	progress.show();
    
    	RequestParams params = new RequestParams();
    	params.put("key", "YOUR_API_KEY");
    	params.put("query", keyword);
    	// Page size of 10, which must match the step added to startPos below.
    	params.put("display", "10");
    	params.put("start", Integer.toString(startPos));
    
    	params.put("target", "shop");
    	params.put("sort", "sim");
    
    	// for continue
    	startPos += 10;
    
    	RestClient.get("search", params, new AsyncHttpResponseHandler() {
    		@Override
    		public void onFailure(int statusCode, Throwable e, String errorResponse) {
    			setEmptyText();
    			progress.dismiss();
    		}
    
    		@Override
    		public void onSuccess(String response) {
    			// XML Parsing
    			XmlPullFeedParser parser = new XmlPullFeedParser(response);
    			List<Message> messages = parser.parse();
    
    			for (Message item : messages) {
    				ModelPriceProduct modelPriceProduct = new ModelPriceProduct();
    				modelPriceProduct.name = item.title;
    				// lprice must be a decimal integer string; Integer.parseInt throws
    				// NumberFormatException otherwise.
    				modelPriceProduct.price = Integer.parseInt(item.lprice);
    				modelPriceProduct.imgUrl = item.image;
    				modelPriceProduct.link = item.link;
    				modelPriceProduct.moreItem = false;
    			
    				Log.i(Common.LOG_TAG_INFO, modelPriceProduct.link);
    				productList.add(modelPriceProduct);
    			}
    			// The "more" row is added only when this page had results. It keeps
    			// ModelPriceProduct's high default price, so the sort places it after every result
    			// priced below that.
    			if(messages.size() > 0){
    				ModelPriceProduct moreItem = new ModelPriceProduct();
    				moreItem.moreItem = true;
    				productList.add(moreItem);
    			}
    			// Sorts ascending by price using ModelPriceProduct.compareTo.
    			Collections.sort(productList);
    			listview.invalidateViews();
    			setEmptyText();
    			progress.dismiss();
    		}
    	});
	}
	
	/**
	 * Shows the empty-list text when productList is empty and hides it otherwise; txtEmpty is null
	 * until onActivityCreated finds it, and then this does nothing.
	 */
	private void setEmptyText(){
		if(txtEmpty != null){
			if(productList.size() == 0)
				txtEmpty.setVisibility(View.VISIBLE);
			else
				txtEmpty.setVisibility(View.GONE);
		}
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // getView is available here because onCreateView has already returned the inflated layout.
	    listview = (ListView)getView().findViewById(R.id.search_result_list);
	    searchText = (EditText)getView().findViewById(R.id.search_keyword);
	    searchButton = (ImageView)getView().findViewById(R.id.img_search);
    
	    searchButton.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v) {
	    		String keyword = searchText.getText().toString();
    		startPos = 1;
    		searchPriceProduct(keyword);
	    	}
	    });
    
	    searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	Log.i(Common.LOG_TAG_INFO, "actionID : " + Integer.toString(actionId));
	            // Only the search action starts a search, yet true is returned for every action,
	            // so the editor treats all of them as handled.
	            if( actionId == EditorInfo.IME_ACTION_SEARCH){
	                InputMethodManager in = (InputMethodManager)
	                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	                // Hides the soft keyboard so the results list is not covered.
	                in.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    
	                String keyword = searchText.getText().toString();
	                startPos = 1;
    			searchPriceProduct(keyword);
	            }
	            return true;
	        }
	    });
    
	    // The adapter is given productList itself, not a copy.
	    listAdapter = new CustomArrayAdapter(getActivity(), R.layout.price_item, productList);
	    listview.setAdapter(listAdapter);
	    registerForContextMenu(listview);
    
	    txtEmpty = (TextView)getView().findViewById(R.id.text_empty_searchlist);
	    // Runs once here so the empty text shows before the first search.
	    setEmptyText();
    
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
		        if(view != null){
    			Intent browserIntent = null;
    			String link = null;
    			// A product row opens its own link; the "more" row opens a web search built from
    			// the current keyword, e.g. "red shoes" becomes nvs_link + "red%20shoes".
    			if(productList.get(position).moreItem == false)
    				link = productList.get(position).link;
    			else
    				link = nvs_link + Uri.encode(searchText.getText().toString());	
    			browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			
		            startActivity(browserIntent);
    		}
		    }
	    });
	}

	@Override 
	public void onResume() {
		// Redraws on return so bitmaps cached on items while away are shown.
		listview.invalidateViews();
		super.onResume();
	}
	
	@Override 
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState){
		// Saves the container's context for the progress dialog in searchPriceProduct.
		context = container.getContext();
		View v = inflater.inflate(R.layout.price_seach_fragment, container, false);
		return v;
	}
	
    void showDialog() {
        // Shows an alert whose title is the string asking for a search keyword.
        DialogFragment newFragment = MyAlertDialogFragment.newInstance(R.string.alert_put_search_keyword);
        newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
    }
    
    public static class MyAlertDialogFragment extends SherlockDialogFragment {

        /**
         * Stores the title string resource id in the arguments Bundle so onCreateDialog can read
         * it, including after the fragment is recreated.
         */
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

                                // No extra work; the alert closes when the button is pressed.
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {


                                }
                            })
                    .create();
        }
    }
    public class CustomArrayAdapter extends ArrayAdapter<ModelPriceProduct>{

		private LayoutInflater inflater=null;

		private ArrayList<ModelProduct> infoList=null;
		private Context mContext=null;
		/**
		 * Overwritten with a new holder for each product row built.
		 */
		ViewHolderProduct viewHolderProduct = null;
		
		public CustomArrayAdapter(Context c, int textViewResourceId, 
                                      ArrayList<ModelPriceProduct> arrays) {

			super(c, textViewResourceId, arrays);
			inflater = LayoutInflater.from(c); 
			mContext = c;

		}

	    public int getCount() {
	        return super.getCount();
	    }

	    public ModelPriceProduct getItem(int position){
	        return super.getItem(position);
	    } 

	    public long getItemId(int position){
	        return super.getItemId(position);
	    }

	    /**
	     * Builds the row for the item at this position through setModelPriceProduct.
	     */
	    public View getView(int position, View convertview, ViewGroup parent){
	        View v = convertview;

			ModelPriceProduct item = getItem(position);
			return setModelPriceProduct(v, item);

	    }
	    
		/**
		 * Product rows use price_item with name, comma-formatted price and image; the "more" row
		 * uses price_continue_item and shows no item data.
		 */
		private View setModelPriceProduct(View v, ModelPriceProduct item){
    
			View view = null;
    		if(item.moreItem == false){
    			viewHolderProduct = new ViewHolderProduct();  
	
    			view = inflater.inflate(R.layout.price_item, null);
    			viewHolderProduct.image = (ImageView)view.findViewById(R.id.product_price_image);
    			viewHolderProduct.title = (TextView)view.findViewById(R.id.product_price_title);
    			viewHolderProduct.price = (TextView)view.findViewById(R.id.product_price_price);
	
    			view.setTag(viewHolderProduct);
	
    			viewHolderProduct.title.setText(item.name);
    			viewHolderProduct.price.setText(Common.addComma(item.price));
    			// load image
    			// default image
    			viewHolderProduct.image.setImageDrawable(getResources().getDrawable(R.drawable.default_book));
			
    			// A null bm means no image is stored yet, so a download starts. A failed download
    			// stores null again, so the next bind retries.
    			if(item.bm == null){
    				ImageView bmImage = viewHolderProduct.image;
    				new DownloadImageTask(bmImage, item).execute(item.imgUrl);
    			}
    			else{
    				viewHolderProduct.image.setImageBitmap(item.bm);
    			}
    		}
    		else{
    			view = inflater.inflate(R.layout.price_continue_item, null);
    		}
    		return view;
		}
	}
	
	/**
	 * Downloads one image off the UI thread, then on the UI thread sets it on the row's ImageView
	 * and stores it on the item for later binds.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;
	    ModelPriceProduct item;
	    public DownloadImageTask(ImageView bmImage, ModelPriceProduct item) {
	        this.bmImage = bmImage;
	        this.item = item;
	    }

	    protected Bitmap doInBackground(String... urls) {
	    		Log.i(Common.LOG_TAG_INFO, "get image : " + item.name);
	        String urldisplay = urls[0];
	        Bitmap bitmap = null;
	        // Any failure while opening or decoding is logged, and null is returned.
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return bitmap;
	    }

	    protected void onPostExecute(Bitmap result) {
	        // A null result clears the image that was set before the download.
	        bmImage.setImageBitmap(result);
	        // cache the bitmap on the item
	        item.bm = result;
	    }
	}

	/**
	 * Holds the three views of a product row; it is attached as the row's tag.
	 */
	class ViewHolderProduct {  
		public ImageView image = null;  
		public TextView title = null;  
		public TextView price = null;  
	}  
}
