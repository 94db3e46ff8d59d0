/*
 * Base type for list entries; code reads listType to learn an entry's subclass before casting it.
 */
package com.torvavan.shoppingcart.models;

public class ModelListParent{
	public Integer listType = 0;
	
	
	// 1 : date
	// 2 : cart
	
}
