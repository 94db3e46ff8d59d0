package com.torvavan.shoppingcart.common;

import java.util.Locale;

public class Common {
	public static final String LOG_TAG_INFO = "ShoppingCart";
	public static final String LOG_TAG_ERROR = "ShoppingCartError";

	/**
	 * Thousands separated by commas whatever the locale, e.g. 12345 gives "12,345". The screens
	 * strip "," before parsing. Integer values unbox and widen to long.
	 */
	public static String addComma(long value){
		return String.format(Locale.US, "%,d", value);
	}
}
