/*
 * Tests the nearme screen against the sample data. A GPS fix is planted in the shadow
 * LocationManager, and the list then holds the users that GetNearOnes/ finds within the data's
 * radius, nearest first, each with a name and a distance in whole metres. Other tests cover an
 * empty answer, an unreachable service and following a listed user through the api relationship
 * call. StandInServer records each follow in server.follows, where the follow tests check it.
 */
package com.torbezo.getagramgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbezo.getagramps.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NearmeTest extends ScreenTest {
	nearme screen;

	@Before
	public void signedInDevice() throws Exception {
		setDeviceId("device-negar");
		serveSample();
	}

	ListView openAt(double latitude, double longitude) throws Exception {
		// Enabling the GPS provider and planting its last known location means any
		// getLastKnownLocation call for GPS gets exactly this fix.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		screen = Robolectric.buildActivity(nearme.class).setup().get();
		settle();
		return (ListView) screen.findViewById(R.id.lstnear);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheUsersNearMeNearestFirst() throws Exception {
		// StandInServer computes haversine distances on a 6371000 m sphere and rounds them. For
		// example, a user 0.001 degree of latitude away is 6371000 × 0.001 × π / 180 ≈ 111.19 m,
		// shown as 111.
		ListView list = openAt(35.7000, 51.4000);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		View first = rows.getView(0, null, list), second = rows.getView(1, null, list);
		assertEquals("sara", text(first, R.id.txtnearname));
		assertEquals("فاصله: 111 متر ", text(first, R.id.txtneardis));
		assertEquals("reza", text(second, R.id.txtnearname));
		assertEquals("فاصله: 451 متر ", text(second, R.id.txtneardis));
		// An empty infotxt is taken as the sign that no message was set once users were found.
		assertEquals("", ((TextView) screen.findViewById(R.id.infotxt)).getText().toString());
	}

	@Test
	public void nobodyNearSaysSo() throws Exception {
		// Users lie within the radius of the first position but not of this one, so the list is
		// empty and infotxt carries the not-found text.
		ListView list = openAt(36.2970, 59.6060);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("\u0645\u062a\u0627\u0633\ufffd?\u0627\u0646\u0647 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062f\u0631 \u0646\u0632\u062f\u06cc\u06a9 \u0634\u0645\u0627 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f!",
				((TextView) screen.findViewById(R.id.infotxt)).getText().toString());
	}

	@Test
	public void anUnreachableServiceSaysSo() throws Exception {
		// This overrides the address serveSample set in the @Before, so the screen's call goes to
		// a port with no server.
		System.setProperty("getagram.ws", "http://127.0.0.1:1/");
		openAt(35.7000, 51.4000);
		assertEquals("ارتباط با سرور برقرار نشد! لطفا دوباره تلاش کنید.", ((TextView) screen.findViewById(R.id.infotxt)).getText().toString());
	}

	@Test
	public void aFollowThatFailsSaysSo() throws Exception {
		// No Token is stored in this test, so the api call has no access_token that matches a user
		// and StandInServer answers 400. The screen must toast its failure text, and no follow is
		// recorded.
		ListView list = openAt(35.7000, 51.4000);
		list.getAdapter().getView(1, null, list).findViewById(R.id.imgvnearadd).performClick();
		settle();
		assertEquals("ارسال درخواست با مشکل مواجه شد، لطفا دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.follows.isEmpty());
	}

	@Test
	public void followsAPrivateAndAPublicUser() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("Token", "token-negar").commit();
		ListView list = openAt(35.7000, 51.4000);
		list.getAdapter().getView(0, null, list).findViewById(R.id.imgvnearadd).performClick();
		settle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("درخواست ارسال شد ، پروفایل مورد نظر شخصی است"));
		list.getAdapter().getView(1, null, list).findViewById(R.id.imgvnearadd).performClick();
		settle();
		assertEquals(" درخواست ارسال شد ، شما reza را دنبال میکنید. ", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("negar->sara", "negar->reza"), server.follows);
	}
}
