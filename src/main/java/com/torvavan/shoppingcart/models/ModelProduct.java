/*
 * A cart product whose final price comes from its list price, a fixed discount, a percentage
 * discount and a tax rate. Each price getter reruns calculate, so results follow the current
 * public fields, and setChecked can also write the new state through GlobalData.
 */
package com.torvavan.shoppingcart.models;

import android.util.Log;

import com.torvavan.shoppingcart.common.Common;

public class ModelProduct {
	public int id = 0;
	public int cart_id = 0;
	public String name = null;
	public Integer price = 0;
	public Integer discountRate = 0;
	public Integer discountAmount = 0;
	public Integer tax = 0;
	public boolean useDiscount = false;
	private Integer finalPrice = 0;
	private Integer finalDiscountedRate = 0;
	private Integer finalDiscountedAmount = 0;
	private boolean checked = false;
	public Integer count = 1;
	
	public boolean getChecked(){
		return checked;
	}
	
	/**
	 * With dbUpdate set, the whole product is saved through GlobalData, so its DBManager must
	 * already exist.
	 */
	public void setChecked(boolean checked, boolean dbUpdate){
		this.checked = checked;
		if(dbUpdate){
			GlobalData.getInstance().updateProduct(this);
		}
	}
	
	/**
	 * The order of steps matters: the fixed amount comes off first, then the rate is applied to
	 * the remainder and rounded up, then tax is added and truncated. Example: price 10000,
	 * discountAmount 1000, discountRate 15 and tax 10 give 9000, minus 1350 = 7650, plus 765 =
	 * 8415; the discounted rate is 100 - 84 = 16 and the discounted amount 1585. A zero price
	 * leaves all results at 0 and skips the division by price.
	 */
	private void calculate(){
		// price
		finalPrice = 0;
		finalDiscountedRate = 0;
		finalDiscountedAmount = 0;
		
		if(price != 0){
			finalPrice = price - discountAmount;
			
			// discountRate
			if(discountRate != 0){
				Double discount = Math.ceil(finalPrice * (discountRate / 100.0));
				Log.i(Common.LOG_TAG_INFO, "discount rate : " + discountRate + ", " + discount.toString());
				finalPrice -= discount.intValue();
			}
			
			// tax
			if(tax != 0){
				finalPrice += (int) (finalPrice * (tax / 100.0));
			}

			// final discountedRate
			finalDiscountedRate = 100 - Double.valueOf(((double)finalPrice / price) * 100).intValue();

			// final discountedAmount
			finalDiscountedAmount = price - finalPrice;
		}
	}
	
	/**
	 * The final unit price times count.
	 */
	public Integer getWholeTotalPrice(){
		calculate();
		return finalPrice * count;
	}
	
	public Integer getFinalPrice(){
		calculate();
		return finalPrice;
	}
	
	public Integer getFinalDiscountedRate(){
		calculate();
		return finalDiscountedRate;
	}
	
	public Integer getFinalDiscountedAmount(){
		calculate();
		return finalDiscountedAmount;
	}
}
