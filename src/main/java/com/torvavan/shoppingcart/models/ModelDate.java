/*
 * A calendar day that also serves as a date header entry in the cart list. compareTo treats two
 * values with the same year, month and day as equal, which GlobalData uses to decide whether a
 * cart needs a new header.
 */
package com.torvavan.shoppingcart.models;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ModelDate extends ModelListParent implements Comparable<ModelDate>{
	public Date date = new Date();
	public Calendar cal = new GregorianCalendar();
	
	public ModelDate(){
		listType = 1;
	}
	
	/**
	 * The month is 1 to 12 here; setDate also sets listType, because this constructor does not run
	 * the default one.
	 */
	public ModelDate(int year, int month, int day){
		setDate(year, month, day);
	}
	
	public void setDate(int year, int month, int day){
		Calendar cal = Calendar.getInstance();
		cal.set(year, month-1, day);
		date = cal.getTime();
		listType = 1;
		this.cal = cal;
	}
	
	public String toString(){
		   DateFormat format = DateFormat.getDateInstance(DateFormat.FULL);
		   return format.format(date);
	}
	
	public void setDateFromString(String str){
		
	}
	
	public String getYear(){
		return Integer.toString(cal.get(Calendar.YEAR));
	}
	
	public String getMonth(){
		// Adds 1 because Calendar months start at 0, giving the same 1-to-12 month that setDate
		// accepts.
		return Integer.toString(cal.get(Calendar.MONTH) + 1);
	}
	
	public String getDay(){
		return Integer.toString(cal.get(Calendar.DATE));
	}

	@Override
	public int compareTo(ModelDate another) {
		if((cal.get(Calendar.YEAR) == another.cal.get(Calendar.YEAR)) && 
		   (cal.get(Calendar.MONTH) == another.cal.get(Calendar.MONTH)) &&
		   (cal.get(Calendar.DATE) == another.cal.get(Calendar.DATE)) )
			return 0;
		// For different days the order comes from the full Calendar instants, so the result is -1
		// or 1.
		return cal.before(another.cal) ? -1 : 1;
	}
	
}
