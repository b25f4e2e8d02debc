/* Stand-in for the store billing's inventory: the items the user owns, none here. */
package com.torbezo.util;

public class Inventory {

	public boolean hasPurchase(String sku) {
		// Always false here, whereas the real Inventory answers from the purchases it holds.
		return false;
	}
}
