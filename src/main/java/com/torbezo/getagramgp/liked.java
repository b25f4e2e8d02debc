/*
 * Shows the user's liked media in a staggered grid. onCreate sets up the grid and starts
 * GetLikesAsync. Its background step reads the login flag and token from the default shared
 * preferences, fetches the liked-media JSON and fills three parallel arrays: thumbnail URLs,
 * standard-resolution URLs and user full names. onPostExecute then hides the loading text and
 * builds the StaggeredAdapter from those arrays on the UI thread.
 */
package com.torbezo.getagramgp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torbezo.getagramps.R;
import com.origamilabs.library.views.StaggeredGridView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class liked extends Activity {

	String[] ImgStUrls;
	String[] ImgUrls;
	String[] ImgUser;
	TextView tvload;
	StaggeredGridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liked);
		gridView = (StaggeredGridView) findViewById(R.id.sgvLiked);
		int margin = getResources().getDimensionPixelSize(R.dimen.margin);
		tvload = (TextView) findViewById(R.id.txtload);
		gridView.setItemMargin(margin); // set the GridView margin

		gridView.setPadding(margin, 0, margin, 0); // have the margin on the
													// sides as well
		new GetLikesAsync().execute("");

	}

	protected boolean mAnimationHasEnded = false;

	/**
	 * Reads the whole stream line by line and joins the lines with no separator, since readLine
	 * drops line ends. A null stream gives an empty string, and the finally closes the stream even
	 * if reading throws.
	 */
	public String streamToString(final InputStream inputStream) throws IOException

	{
		String text = "";

		if (inputStream != null)

		{
			StringBuilder sb = new StringBuilder();

			String line;

			try

			{
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));

				while ((line = reader.readLine()) != null)

				{
					sb.append(line);
				}

				reader.close();

			} finally

			{
				inputStream.close();

			}

			text = sb.toString();

		}

		return text;

	}

	class GetLikesAsync extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... asyncTaskParams) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(liked.this);
			String LoggedIn = prefs.getString("LoggedIn", "");
			String Token = prefs.getString("Token", "");
			// Only a LoggedIn value containing 1 triggers the request; otherwise nothing is
			// fetched and the arrays are still null when onPostExecute runs.
			if (LoggedIn.contains("1")) {
				try {
					GetLikes(Token);
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		public void GetLikes(String token) throws IOException {
			try {

				URL url = new URL(
						System.getProperty("getagram.api", "https://api.instagram.com/v1/") + "users/self/media/liked?count=20&access_token="
								+ token);
				URLConnection myConnection = url.openConnection();
				InputStream is = myConnection.getInputStream();
				String like = streamToString(is);
				try {
					// indexOf returns -1 when the marker is absent, so substring throws and the
					// empty catch keeps the body whole.
					like = like.substring(like
							.indexOf("Server:nginx"));
				} catch (Exception e) {
				}

				JSONTokener tok = new JSONTokener(like);

				JSONObject mainImageJsonObject = (JSONObject) tok.nextValue();
				JSONArray jsonarray = (JSONArray) mainImageJsonObject
						.get("data");
				// The three arrays share index i, so the adapter can pair each thumbnail with its
				// full-size URL and user name.
				ImgUrls = new String[jsonarray.length()];
				ImgUser = new String[jsonarray.length()];
				ImgStUrls = new String[jsonarray.length()];
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonbase = (JSONObject) jsonarray.get(i);
					JSONObject jsimage = (JSONObject) jsonbase.get("images");
					JSONObject jsstimage = (JSONObject) jsimage.get("standard_resolution");
					JSONObject jsthumbimage = (JSONObject) jsimage.get("thumbnail");
					ImgStUrls[i] = jsstimage.get("url").toString();
					ImgUrls[i] = jsthumbimage.get("url").toString();
					JSONObject jsuser = (JSONObject) jsonbase.get("user");
					ImgUser[i] = jsuser.get("full_name").toString();
					// Progress is the percentage of items done before this one: with 20 items it
					// runs 0, 5, ..., 95, and onProgressUpdate does nothing with it.
					publishProgress(i * 100 / jsonarray.length());
					Log.v("getagram", jsthumbimage.toString());
				}

			} catch (JSONException e) {
				
				e.printStackTrace();
			}

		}

		// This is in the UI thread, so we can mess with the UI
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			tvload.setVisibility(View.GONE);
			StaggeredAdapter adapter = new StaggeredAdapter(
					liked.this, R.id.imgvscaleimg, ImgUrls, ImgUser, ImgStUrls);
			gridView.setAdapter(adapter);

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
