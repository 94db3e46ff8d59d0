/*
 * Keeps carts and their products in two SQLite tables, where each product row points to its cart
 * through cart_id. Reads build new model objects from cursor rows. The add methods insert a row
 * and write the generated row id back into the model, and later modify and delete calls match rows
 * on that id. A cart's date is stored as three integer columns parsed from the date's string
 * parts, and it is rebuilt into a ModelDate on read.
 */
package com.torvavan.shoppingcart.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvavan.shoppingcart.models.ModelCart;
import com.torvavan.shoppingcart.models.ModelDate;
import com.torvavan.shoppingcart.models.ModelProduct;

import java.util.ArrayList;

/**
 * SQLite store of the carts and their products, behind GlobalData.
 */
public class DBManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "shoppingcart.db";
	/**
	 * SQLiteOpenHelper calls onCreate only when the database file does not exist yet.
	 */
	private static final int DB_VERSION = 1;

	public DBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids are never reused after a delete, so an old id kept in a model cannot
		// match a newer row.
		db.execSQL("CREATE TABLE cart (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
				+ "year INTEGER, month INTEGER, day INTEGER)");
		// use_discount and checked are kept as 0/1 integers, since SQLite has no boolean column
		// type.
		db.execSQL("CREATE TABLE product (id INTEGER PRIMARY KEY AUTOINCREMENT, cart_id INTEGER, "
				+ "name TEXT, price INTEGER, discount_rate INTEGER, discount_amount INTEGER, "
				+ "tax INTEGER, use_discount INTEGER, checked INTEGER, count INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Oldest first, which GlobalData.putCart turns into the list newest first.
	 */
	public ArrayList<ModelCart> getCarts() {
		ArrayList<ModelCart> carts = new ArrayList<ModelCart>();
		// Only the cart columns are read here. A cart's products come from getProductByCartID.
		Cursor c = getReadableDatabase().rawQuery("SELECT id, name, year, month, day FROM cart ORDER BY id", null);
		while (c.moveToNext()) {
			ModelCart cart = new ModelCart();
			cart.id = c.getInt(0);
			cart.name = c.getString(1);
			cart.date = new ModelDate(c.getInt(2), c.getInt(3), c.getInt(4));
			carts.add(cart);
		}
		c.close();
		return carts;
	}

	/**
	 * In the order they were added.
	 */
	public ArrayList<ModelProduct> getProductByCartID(int cartId) {
		ArrayList<ModelProduct> products = new ArrayList<ModelProduct>();
		// The id is bound as a string, and the column's integer affinity makes it compare as a
		// number.
		Cursor c = getReadableDatabase().rawQuery("SELECT id, cart_id, name, price, discount_rate, "
				+ "discount_amount, tax, use_discount, checked, count FROM product WHERE cart_id = ? ORDER BY id",
				new String[] { Integer.toString(cartId) });
		while (c.moveToNext()) {
			ModelProduct product = new ModelProduct();
			product.id = c.getInt(0);
			product.cart_id = c.getInt(1);
			product.name = c.getString(2);
			product.price = c.getInt(3);
			product.discountRate = c.getInt(4);
			product.discountAmount = c.getInt(5);
			product.tax = c.getInt(6);
			// Any non-zero stored value reads as true.
			product.useDiscount = c.getInt(7) != 0;
			product.setChecked(c.getInt(8) != 0, false);
			product.count = c.getInt(9);
			products.add(product);
		}
		c.close();
		return products;
	}

	public void addCart(ModelCart cart) {
		// insert returns the new rowid, or -1 when the insert fails, and that result is stored as
		// the cart's id in either case.
		cart.id = (int) getWritableDatabase().insert("cart", null, cartValues(cart));
	}

	public void modifyCart(ModelCart cart) {
		// Matches on the id set by addCart or getCarts. An id that matches no row changes nothing.
		getWritableDatabase().update("cart", cartValues(cart), "id = ?", new String[] { Integer.toString(cart.id) });
	}

	/**
	 * Deletes the cart's products too.
	 */
	public void delCart(int id) {
		String[] args = new String[] { Integer.toString(id) };
		SQLiteDatabase db = getWritableDatabase();
		// The schema has no foreign keys, so the cart's products are removed explicitly by cart_id
		// before the cart row is removed.
		db.delete("product", "cart_id = ?", args);
		db.delete("cart", "id = ?", args);
	}

	public void addProduct(ModelProduct product) {
		// As in addCart, the returned rowid, or -1, becomes the product's id.
		product.id = (int) getWritableDatabase().insert("product", null, productValues(product));
	}

	public void modifyProduct(ModelProduct product) {
		getWritableDatabase().update("product", productValues(product), "id = ?",
				new String[] { Integer.toString(product.id) });
	}

	public void delProduct(int id) {
		getWritableDatabase().delete("product", "id = ?", new String[] { Integer.toString(id) });
	}

	private ContentValues cartValues(ModelCart cart) {
		ContentValues values = new ContentValues();
		values.put("name", cart.name);
		// getYear, getMonth and getDay return strings. parseInt throws NumberFormatException
		// unless each is a plain integer, though leading zeros are fine: "07" gives 7.
		values.put("year", Integer.parseInt(cart.date.getYear()));
		values.put("month", Integer.parseInt(cart.date.getMonth()));
		values.put("day", Integer.parseInt(cart.date.getDay()));
		return values;
	}

	private ContentValues productValues(ModelProduct product) {
		ContentValues values = new ContentValues();
		// cart_id must already hold the owning cart's id, or the product is never read back for
		// that cart.
		values.put("cart_id", product.cart_id);
		values.put("name", product.name);
		values.put("price", product.price);
		values.put("discount_rate", product.discountRate);
		values.put("discount_amount", product.discountAmount);
		values.put("tax", product.tax);
		values.put("use_discount", product.useDiscount ? 1 : 0);
		values.put("checked", product.getChecked() ? 1 : 0);
		values.put("count", product.count);
		return values;
	}
}
