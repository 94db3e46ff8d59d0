/*
 * A named, dated cart of products that is also a list entry of listType 2. It summarises its
 * products: how many are checked, the total price of the checked ones, and a comma-joined name
 * string in which unchecked names are styled.
 */
package com.torvavan.shoppingcart.models;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;

public class ModelCart extends ModelListParent{
	
	public int id = 0;
	public String name = null;
	public ModelDate date = new ModelDate();
	public ArrayList<ModelProduct> productList = new ArrayList<ModelProduct>();
	
	public ModelCart(){
		listType = 2;
	}
	
	public int getPurchasedNumber(){
		Integer ret = 0;
		for(ModelProduct product : productList){
			if(product.getChecked())
				ret++;
		}
		return ret;
	}
	
	/**
	 * Each unchecked name is wrapped in a pair of char 0 markers that setSpan later finds.
	 * Example: unchecked "milk" then checked "egg" gives marker, milk, marker, ", egg".
	 */
	public SpannableString getProductNameSequences(){
		String ret = "";
		int i=0;
		for(ModelProduct product : productList){
			if(product.getChecked() == false)
				ret += (char)0;// special character
			ret += product.name;
			if(product.getChecked() == false)
				ret += (char)0;// special character
			i++;
			if(i < productList.size())
				ret += ", ";
		}
		
		return setSpan(ret);
	}
	
	/**
	 * Each pair of markers makes a span from the opening marker up to, but not including, the
	 * closing one, in bold dark gray; the markers stay in the text.
	 */
	private SpannableString setSpan(String str){
		SpannableString ret = new SpannableString(str);
		boolean begun = false;
		int begin = 0;
		for(int i=0; i<str.length(); i++){
			char c = str.charAt(i);
			if(c == (char)0){
				if(begun){
					int end = i;
					ret.setSpan(new StyleSpan(Typeface.BOLD), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ret.setSpan(new ForegroundColorSpan(Color.DKGRAY), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					begun = false;
				}else{
					begun = true;
					begin = i;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Only checked products count, each at its final price times its count.
	 */
	public Integer getTotalPrice(){
		Integer ret = 0;
		for(ModelProduct product : productList){
			if(product.getChecked())
				ret += product.getFinalPrice() * product.count;
		}
		return ret;
	}
}
