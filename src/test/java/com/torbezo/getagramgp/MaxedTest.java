/*
 * Tests the maxed screen, which lists StandInServer's GetMaxOnes/ links in descending download
 * count. Each row shows the count, and its item is the path of a copy of the picture saved under
 * /sdcard/getagram/max. Each test starts with /sdcard/getagram removed, so files left by earlier
 * tests can't match. It also sets a fixed device id, because the server reads a DeviceId from
 * every ws/ call and fails the call without one.
 */
package com.torbezo.getagramgp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbezo.getagramps.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MaxedTest extends ScreenTest {

	@Before
	public void emptySdcard() {
		delete(new File("/sdcard/getagram"));
		setDeviceId("device-negar");
	}

	ListView open() throws Exception {
		maxed screen = Robolectric.buildActivity(maxed.class).setup().get();
		settle();
		return (ListView) screen.findViewById(R.id.lstvmax);
	}

	@Test
	public void listsTheMostDownloadedInTheServicesOrderWithTheirOwnPictures() throws Exception {
		serveSample();
		ListView list = open();
		ListAdapter rows = list.getAdapter();
		String[] pics = { "tabiat.png", "darband.png", "tehran.png" };
		String[] counts = { "42", "15", "7" };
		assertEquals(3, rows.getCount());
		for (int i = 0; i < 3; i++) {
			View row = rows.getView(i, null, list);
			assertEquals(" تعداد دانلود : " + counts[i], ((TextView) row.findViewById(R.id.txtCount)).getText().toString());
			// The adapter items are local file paths. Comparing their bytes with a fresh fetch
			// shows that each row saved its own picture and not a neighbour's.
			File saved = new File((String) rows.getItem(i));
			assertEquals("/sdcard/getagram/max", saved.getParent());
			assertArrayEquals(fetch(base + "pic/" + pics[i]), Files.readAllBytes(saved.toPath()));
			assertNotNull(((ImageView) row.findViewById(R.id.btnmaximg)).getDrawable());
		}
	}

	@Test
	public void theRowsButtonSavesItsOwnPicture() throws Exception {
		serveSample();
		ListView list = open();
		View row = list.getAdapter().getView(1, null, list);
		// The button shows a dialog first. The saved file only appears once settle has run the
		// background save.
		row.findViewById(R.id.btnmaxdl).performClick();
		assertNotNull(ShadowDialog.getLatestDialog());
		settle();
		// Only plain files directly in /sdcard/getagram are counted. This leaves out the max
		// folder holding the list's own copies, so exactly one saved file is expected.
		File[] saved = new File("/sdcard/getagram").listFiles(f -> f.isFile());
		assertEquals(1, saved.length);
		assertArrayEquals(fetch(base + "pic/darband.png"), Files.readAllBytes(saved[0].toPath()));
	}

	@Test
	public void aLinkThatFailsKeepsItsRowAndTheOthersKeepTheirOwn() throws Exception {
		// The middle link points at port 1 on the loopback, where no server is expected to listen.
		// Its picture fetch fails while the rows on either side still load theirs.
		serve("{\"radius\": 0, \"users\": [], \"links\": [{\"pic\": \"tabiat.png\", \"DownCount\": 42},"
				+ " {\"InstaLink\": \"http://127.0.0.1:1/gone.jpg\", \"DownCount\": 20}, {\"pic\": \"tehran.png\", \"DownCount\": 7}]}");
		ListView list = open();
		ListAdapter rows = list.getAdapter();
		assertEquals(3, rows.getCount());
		String[] counts = { "42", "20", "7" };
		for (int i = 0; i < 3; i++)
			assertEquals(" تعداد دانلود : " + counts[i], ((TextView) rows.getView(i, null, list).findViewById(R.id.txtCount)).getText().toString());
		assertNull(((ImageView) rows.getView(1, null, list).findViewById(R.id.btnmaximg)).getDrawable());
		assertArrayEquals(fetch(base + "pic/tehran.png"), Files.readAllBytes(new File((String) rows.getItem(2)).toPath()));
	}

	@Test
	public void anUnreachableServiceGivesAnEmptyList() throws Exception {
		// This replaces the address before the screen is built, so its service call fails. The
		// screen must still come up, only with no rows.
		System.setProperty("getagram.ws", "http://127.0.0.1:1/");
		assertEquals(0, open().getAdapter().getCount());
	}

	@Test
	public void anEmptyAnswerGivesAnEmptyList() throws Exception {
		serve("{\"radius\": 0, \"links\": [], \"users\": []}");
		assertEquals(0, open().getAdapter().getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
