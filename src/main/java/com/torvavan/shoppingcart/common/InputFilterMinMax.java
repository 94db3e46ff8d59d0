package com.torvavan.shoppingcart.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps an edit only when the field's resulting number lies in [min, max]. The fields may hold
 * comma-formatted text, so commas are dropped before the number is read. An edit that empties
 * the field is kept, so that a value can be cleared and typed anew.
 */
public class InputFilterMinMax implements InputFilter {
	private long min;
	private long max;

	public InputFilterMinMax(String min, String max) {
		this.min = Long.parseLong(min);
		this.max = Long.parseLong(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		result = result.replace(",", "");
		if (result.isEmpty())
			return null;
		try {
			long input = Long.parseLong(result);
			if (min <= input && input <= max)
				return null;
		} catch (NumberFormatException e) {
		}
		return "";
	}
}
