/*
 * One search result, or with moreItem set the trailing "more" row, compared by price so that
 * sorting puts cheaper entries first. The high default price makes an unpriced entry sort after
 * priced ones.
 */
package com.torvavan.shoppingcart.models;

import android.graphics.Bitmap;

public class ModelPriceProduct implements Comparable<ModelPriceProduct>{
	public int id = 0;
	public String name = null;
	public Integer price = 999999999;
	public String imgUrl = null;
	public String link = null;
	public Bitmap bm = null;
	public boolean moreItem = false;
	
	@Override
	public int compareTo(ModelPriceProduct another) {
		if(another.price > price)
			return -1;
		else if (another.price < price)
			return 1;
		return 0;
	}
	
}
