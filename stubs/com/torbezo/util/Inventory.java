/* Stand-in for the store billing's inventory: the items the user owns, none here. */
package com.torbezo.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}
}
