/* Stand-in for a store billing purchase: the item bought and the payload sent with it. */
package com.torbezo.util;

public class Purchase {
	final String sku;
	final String developerPayload;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
