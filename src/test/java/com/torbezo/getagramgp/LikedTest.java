/*
 * Opens the liked screen against the sample data served by StandInServer and checks its grid. A
 * signed-in user with a token sees one cell per liked picture, each labelled with the owner's full
 * name, and a click opens that picture's URL under pic/. Without sign-in the grid is empty.
 */
package com.torbezo.getagramgp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torbezo.getagramps.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LikedTest extends ScreenTest {
	liked screen;

	@Before
	public void serveTheApi() throws Exception {
		serveSample();
	}

	GridView open() throws Exception {
		screen = Robolectric.buildActivity(liked.class).setup().get();
		settle();
		// txtload being GONE is taken as the sign that loading finished, so the grid is read only
		// after it.
		assertEquals(View.GONE, screen.findViewById(R.id.txtload).getVisibility());
		return (GridView) screen.findViewById(R.id.sgvLiked);
	}

	@Test
	public void showsThePicturesISignedInUserLiked() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LoggedIn", "1").putString("Token", "token-negar").commit();
		GridView grid = open();
		assertEquals(3, grid.getAdapter().getCount());
		String[] names = { "Sara Karimi", "Reza Mohammadi", "Ali Rahimi" };
		for (int i = 0; i < 3; i++)
			assertEquals(names[i], ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtlikeduser)).getText().toString());
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(base + "pic/reza-1.png", view.getDataString());
		// Settling again lets the picture downloads started by the getView calls above finish
		// before the server is stopped after the test.
		settle();
	}

	@Test
	public void notSignedInShowsAnEmptyGrid() throws Exception {
		assertEquals(0, open().getAdapter().getCount());
	}
}
