package com.torvavan.shoppingcart.xml;

/**
 * One item of the search service's answer.
 */
public class Message {
	public String title;
	public String link;
	public String image;
	public String lprice;
}
