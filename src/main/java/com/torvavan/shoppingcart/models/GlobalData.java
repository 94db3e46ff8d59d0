/*
 * Keeps one process-wide, lazily created list that mixes date headers and carts for display, and
 * mirrors cart and product changes into DBManager. setDBManager must be called first: it creates
 * the manager and fills the list from the database. The delete, update and product-put methods,
 * and putCart with addDB set, call that manager. Carts are added at the top under a date header,
 * and deleting a cart also drops a header left with nothing under it.
 */
package com.torvavan.shoppingcart.models;

import android.content.Context;
import android.util.Log;

import com.torvavan.shoppingcart.common.Common;
import com.torvavan.shoppingcart.common.DBManager;

import java.util.ArrayList;

public class GlobalData {

	private static GlobalData instance = null;
	private ArrayList<ModelListParent> cartList = new ArrayList<ModelListParent>();
	private ModelDate prevDate = null;
    private DBManager dbManager = null;
	
	private GlobalData(){
	}
	
	public static GlobalData getInstance(){
		if(instance == null)
			instance = new GlobalData();
		return instance;
	}
	
	public void setDBManager(Context context){
		dbManager = new DBManager(context);
		loadCartsFromDB();		
	}
	
	public DBManager getDBManager(){
		return dbManager;
	}
	
	/**
	 * Returns null when i is past the end or points at a date header. The product methods below
	 * use the result directly, so their index must point at a cart.
	 */
	public ModelCart getModelCartByIndex(int i){
		if(i >= cartList.size())
			return null;
		if(cartList.get(i).listType != 2)
			return null;
		
		return (ModelCart)cartList.get(i);
	}
	
	public boolean isCartModelByIndex(int i){
		ModelListParent item = cartList.get(i);
		return item.listType == 2;
	}
	
	public ModelProduct getProductByIndex(int cartPos, int productPos){
		ModelCart item = getModelCartByIndex(cartPos);
		return item.productList.get(productPos);
	}
	
	public void delProductByIndex(int cartPos, int productPos){
		ModelCart item = getModelCartByIndex(cartPos);
		dbManager.delProduct(item.productList.get(productPos).id);
		item.productList.remove(productPos);
	}
	
	/**
	 * After the cart goes, the entry before it is removed if it is a header and is now followed by
	 * another header or by nothing. Example: [D1, C1, D2, C2] with i = 1 becomes [D1, D2, C2], and
	 * D1 is then dropped, leaving [D2, C2]. prevDate is cleared if it was that day, so the next
	 * put creates a fresh header.
	 */
	public void delCartByIndex(int i){
		dbManager.delCart(((ModelCart)cartList.get(i)).id);
		cartList.remove(i);
		
		// the date entry before the removed cart goes too
		// when no cart follows it any more
		boolean delDate = false;
		if((i-1) < cartList.size() && isCartModelByIndex(i-1) == false){
			if(i < cartList.size()){
				if(isCartModelByIndex(i) == false){
					delDate = true;
				}
			}else{
				delDate = true;
			}
		}
		
		if(delDate){
			ModelDate date = (ModelDate)cartList.get(i - 1);
			if(date.compareTo(prevDate) == 0)
				prevDate = null;
			cartList.remove(i-1);
		}
	}
	
	public boolean IsCartExistByID(int id){
		for(ModelListParent item : cartList){
			if(item.listType == 2 && ((ModelCart)item).id == id)
				return true;
		}
		return false;
	}
	
	/**
	 * A header goes to index 0 only when the cart's day differs from prevDate, the day of the last
	 * cart put; the cart then goes to index 1, under the top header. Example: carts of day A then
	 * day B give [B, cartB, A, cartA], and a second day-B cart lands at index 1, above cartB.
	 */
	public void putCart(ModelCart cart, boolean addDB){
		// insert date
		boolean isCreateDate = false;
		if(prevDate == null)
			isCreateDate = true;
		else{
			if(prevDate.compareTo(cart.date) != 0)
				isCreateDate = true;
		}
		if(isCreateDate)
			cartList.add(0, cart.date);
			
		// insert
		cartList.add(1, cart);
		
		// insert to DB
		if(addDB)
			dbManager.addCart(cart);
		
		// update prevDate;
		prevDate = cart.date;
	}
	
	public void putProductByCartIndex(int idx, ModelProduct productItem){
		ModelCart cartItem = getModelCartByIndex(idx);
		// Links the product to its cart's id before it is stored.
		productItem.cart_id = cartItem.id;
		cartItem.productList.add(productItem);

		// insert to DB
		dbManager.addProduct(productItem);
	}
	
	/**
	 * Carts already in the list by id are skipped, so calling this again adds no duplicates. The
	 * others get their products from the database and are put without being written back. Each put
	 * goes to the top, so the carts end up in reverse of the order getCarts returns.
	 */
	private void loadCartsFromDB(){
		// retrieve all carts from DB
		ArrayList<ModelCart> carts = dbManager.getCarts();
		for(ModelCart cart : carts){
			Log.i(Common.LOG_TAG_INFO, "DB Cart : " + cart.name );
			if(IsCartExistByID(cart.id) == false){
				// get products from DB 
				cart.productList = dbManager.getProductByCartID(cart.id);
				putCart(cart, false);
			}
		}
	}

	/**
	 * Returns the list itself, so callers see and make changes in place.
	 */
	public ArrayList<ModelListParent> getCartList(){
		return cartList;
	}
	
	public void updateCart(ModelCart cart){
		dbManager.modifyCart(cart);
	}
	
	public void updateProduct(ModelProduct product){
		dbManager.modifyProduct(product);
	}
}
