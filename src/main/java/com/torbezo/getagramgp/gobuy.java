/*
 * Runs an in-app purchase for the item named by the GOBUY intent extra and records it in a local
 * SQLite table. onCreate builds the IabHelper and starts setup, and once setup finishes the owned
 * items are queried. mGotInventoryListener then either marks the item as bought or calls buyfun to
 * launch the purchase flow. The purchase result comes back through onActivityResult to
 * mPurchaseFinishedListener, which marks the row with Managedb and closes the activity. The shared
 * progress dialog pd is shown by buyfun and dismissed by whichever listener ends the flow.
 */
package com.torbezo.getagramgp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.torbezo.getagramps.R;
import com.torbezo.util.IabHelper;
import com.torbezo.util.IabResult;
import com.torbezo.util.Inventory;
import com.torbezo.util.Purchase;

import java.util.ArrayList;

public class gobuy extends Activity {
	// The helper object
	IabHelper mHelper;

	// Debug tag, for logging
	static final String TAG = "getagram";

	// SKU of the item being purchased
	static String SKU_PREMIUM = "";

	// Does the user have the premium upgrade?
	boolean mIsPremium = false;
	String PurDescription = "";

	// (arbitrary) request code for the purchase flow
	static int RC_REQUEST = 0;
	SQLiteDatabase db;
	ProgressDialog pd;
	/**
	 * Name of the item to buy, taken from the GOBUY extra; it serves both as the SKU passed to
	 * buyfun and as the tbl_contents name that gets isbuy=1.
	 */
	String INAPP = "";

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Do we have the premium upgrade?
			mIsPremium = inventory.hasPurchase(SKU_PREMIUM);
			// SKU_PREMIUM is static and assigned only in buyfun, so the check above uses the SKU
			// from the last buyfun call in the process, which need not be INAPP.
			if (mIsPremium) {
				pd.dismiss();
				// isbought lets the update, toast and finish run once per activity, whichever
				// listener sees the purchase first.
				if (!isbought) {
					isbought = true;
					// Single quotes in INAPP are doubled so the name stays one SQL string literal;
					// for example, it's becomes it''s.
					Managedb("UPDATE tbl_contents SET isbuy=1 WHERE name='"
							+ INAPP.replace("'", "''") + "'");
					Toast.makeText(gobuy.this, "Thanks for buying this feature",
							Toast.LENGTH_SHORT).show();
					finish();

				}

			} else {
				Log.d(TAG, "inapp is" + INAPP);
				buyfun(INAPP, "");

			}

			Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	boolean isbought = false;
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isFailure()) {
				// Handle error

				Log.d(TAG, "Error purchasing: " + result);
				pd.dismiss();
				finish();

				return;
			} else if (purchase.getSku().equals(SKU_PREMIUM)) {
				// isbought is set before the update so a later inventory callback does not repeat
				// it.
				isbought = true;
				pd.dismiss();

				Managedb("UPDATE tbl_contents SET isbuy=1 WHERE name='"
						+ INAPP.replace("'", "''") + "'");
				Toast.makeText(gobuy.this, "Thanks for buying this feature",
						Toast.LENGTH_SHORT).show();
				finish();

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gobuy);
		pd = new ProgressDialog(this);
		String base64EncodedPublicKey;
		base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				}

				// The inventory is queried even if setup failed
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
		// INAPP is read by the inventory listener; without a GOBUY extra it keeps its initial
		// value.
		if (getIntent().getStringExtra("GOBUY") != null) {
			INAPP = getIntent().getStringExtra("GOBUY");
		}
	}

	/** Accepts every purchase; the developer payload is not checked. */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}

	/**
	 * Opens the NomadGeta database, makes sure both tables exist, runs query, scans the rows and
	 * closes the database. Column 2 of each row is read: for tbl_copy (IsEasyDown in a SELECT *),
	 * a value containing True sets isexists; for tbl_contents (isbuy), a 1 sets it and a 0 clears
	 * it. isexists is a field, so with no rows or another value the result left by an earlier call
	 * is returned.
	 */
	public boolean Managedb(String query) {
		new ArrayList<String>();
		db = this.openOrCreateDatabase("NomadGeta", MODE_WORLD_READABLE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_copy( Id integer primary key autoincrement , EasyID varchar NULL, IsEasyDown varchar NULL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_contents( Id integer primary key autoincrement , name varchar NULL, isbuy int NULL)");

		Cursor c = db.rawQuery(query, null);
		if (c != null) {

			while (c.moveToNext()) {
				if (query.contains("tbl_copy")) {
					if (c.getString(2).contains("True")) {
						isexists = true;
					} else {
						isexists = false;
					}
				}
				if (query.contains("tbl_contents")) {
					String result = c.getString(2);
					if (result.contains("1")) {
						isexists = true;

					} else if (result.contains("0")) {
						isexists = false;
					}
				}

			}

		}

		db.close();
		return isexists;

	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// The helper sees every result first, so the purchase started with request code RC_REQUEST
		// can reach mPurchaseFinishedListener.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}

	}

	String Userid = "";
	boolean isexists = false;

	// Starts the purchase flow for the given SKU
	public void buyfun(String SKUPREM, String RCREQ) {
		// The fixed request code 10001 is the one onActivityResult later receives for this flow.
		RC_REQUEST = 10001;

		if (mHelper != null) {
			SKU_PREMIUM = SKUPREM;
			try {
				// The dialog is shown only if launchPurchaseFlow returns without throwing; an
				// IllegalStateException shows the connection toast instead and leaves the activity
				// open.
				mHelper.launchPurchaseFlow(this, SKU_PREMIUM,
						RC_REQUEST, mPurchaseFinishedListener, "payload");
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage("Please wait...");
				pd.setIndeterminate(true);
				pd.setCancelable(true);
				pd.setMax(100);
				pd.show();
			}

			catch (IllegalStateException ex) {
				Toast.makeText(this,
						"There is a Connection problem, try again ...",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

}
