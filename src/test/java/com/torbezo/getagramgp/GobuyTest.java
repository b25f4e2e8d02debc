/*
 * Drives the gobuy screen for the item "stickers" through IabHelper, whose purchase succeeds only
 * after setPaid(true), and checks the isbuy flag of that item's row in the NomadGeta database's
 * tbl_contents table. Each test seeds an unbought row beforehand. Afterwards it resets the paid
 * switch, which is static and would otherwise carry into later tests.
 */
package com.torbezo.getagramgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.torbezo.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GobuyTest extends ScreenTest {

	/** The calling program's row for the item, not bought yet. */
	@Before
	public void offerTheItem() {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("NomadGeta", 0, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_contents( Id integer primary key autoincrement , name varchar NULL, isbuy int NULL)");
		db.execSQL("INSERT INTO tbl_contents(name, isbuy) VALUES (?, ?)", new Object[] { "stickers", 0 });
		db.close();
	}

	@After
	public void unpaid() {
		IabHelper.setPaid(false);
	}

	gobuy buy() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), gobuy.class).putExtra("GOBUY", "stickers");
		gobuy screen = Robolectric.buildActivity(gobuy.class, intent).setup().get();
		// IabHelper posts every answer to the main looper, so idling it here delivers the billing
		// callbacks before the checks below read the screen, the table and the toast.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/**
	 * Reads the isbuy value of the stickers row: 0 while unbought and 1 once bought, as the two
	 * tests expect.
	 */
	static int isbuy() {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("NomadGeta", 0, null);
		try (Cursor c = db.rawQuery("SELECT isbuy FROM tbl_contents WHERE name = ?", new String[] { "stickers" })) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	@Test
	public void unpaidClosesAndMarksNothing() {
		assertTrue(buy().isFinishing());
		assertEquals(0, isbuy());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidMarksTheItemBought() {
		IabHelper.setPaid(true);
		assertTrue(buy().isFinishing());
		assertEquals(1, isbuy());
		assertEquals("Thanks for buying this feature", ShadowToast.getTextOfLatestToast());
	}
}
