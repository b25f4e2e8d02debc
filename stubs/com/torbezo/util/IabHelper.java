/*
 * Stand-in for the store's in-app billing helper, which can't be had here. Each answer comes
 * later on the main thread, as the store's do. It answers unpaid: nothing is owned and every
 * purchase fails. Only a test's own call to setPaid(true) makes the purchase of the asked item
 * succeed.
 */
package com.torbezo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static boolean paid = false;

	final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Both arguments are ignored here, while the billing sample's IabHelper keeps the key to
	 * verify purchase signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** For tests only: whether the stand-in store lets purchases succeed. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refreshed."), new Inventory());
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, final String extraData) {
		handler.post(new Runnable() {
			public void run() {
				if (paid)
					listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Success"), new Purchase(sku, extraData));
				else
					listener.onIabPurchaseFinished(new IabResult(RESULT_USER_CANCELED, "User canceled."), null);
			}
		});
	}

	/**
	 * Always false here, whereas the sample's helper returns true for a result carrying its own
	 * purchase flow's request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		handler.removeCallbacksAndMessages(null);
	}
}
