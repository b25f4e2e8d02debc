/*
 * Fetches a list of entries for this device, downloads each entry's image to /sdcard/getagram/max/
 * and shows the entries in a list. The anonymous TRAsync sends the device id as the DeviceId
 * parameter, then copies DownCount and InstaLink from each element of jsonarray into two parallel
 * lists. Its onPostExecute passes the InstaLink values to DownloadFileAsync. That task clears the
 * folder, saves one file per link, and when finished pairs the sorted files back with the links by
 * index for ListAdapter.
 */
package com.torbezo.getagramgp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.Toast;

import com.torbezo.getagram.data.JARRAttribute;
import com.torbezo.getagram.data.JOAttribute;
import com.torbezo.getagram.data.ListAdapter;
import com.torbezo.getagram.data.TRAsync;
import com.torbezo.getagramps.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class maxed extends Activity {

	List<String> DownCount;
	List<String> InstaLink;
	String DeviceId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maxed);
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		DeviceId = TelephonyMgr.getDeviceId(); // Requires
												// READ_PHONE_STATE
		new TRAsync() {

			@Override
			protected String doInBackground(String... p) {

				JOAttribute[] Arrjo = new JOAttribute[1];
				JOAttribute jo = new JOAttribute();
				jo.setName("DeviceId"); // Request Params
				jo.setValue(maxed.this.DeviceId);
				Arrjo[0] = jo;

				JARRAttribute[] Arrja = new JARRAttribute[0];

				// callUssdWS, URL, GET_MAX and jsonarray are not declared in this class; they come
				// through TRAsync, and jsonarray is read right after this call returns.
				callUssdWS(URL, GET_MAX, Arrjo, Arrja);
				// The lists are created before the loop, so they are never null in onPostExecute,
				// even when the loop throws at once.
				DownCount = new ArrayList<String>();
				InstaLink = new ArrayList<String>();
				try {
					for (int i = 0; i < jsonarray.length(); i++) {

						DownCount
								.add(jsonarray.getJSONObject(i).get("DownCount")
										.toString());
						InstaLink
								.add(jsonarray.getJSONObject(i).get("InstaLink")
										.toString());

					}
				} catch (Exception e) { // also no answer at all: jsonarray stays null
					e.printStackTrace();
				}
				return super.doInBackground(p);

			}

			protected void onPostExecute(String s) {

				String[] linklist = new String[InstaLink.size()];
				for (int i = 0; i < InstaLink.size(); i++) {
					linklist[i] = InstaLink.get(i);
				}
				new DownloadFileAsync().execute(linklist);
			}
		}.execute();
	}

	class DownloadFileAsync extends AsyncTask<String, Integer, String> {
		String Imagelink = "";
		String VideoLink = "";
		String vidlink = "";
		final ProgressDialog pd = new ProgressDialog(maxed.this);

		public String doInBackground(String links[]) {
			// The folder is wiped and recreated on every run, so only this run's files are left
			// for onPostExecute to match.
			File delteImagedir = new File("/sdcard/getagram/max/");

			if (!delteImagedir.exists()) {
				delteImagedir.mkdirs();
			} else {
				deleteDirectory(delteImagedir);
				delteImagedir.mkdirs();

			}
			for (int i = 0; i < links.length; i++) {

				saveimgtosd(links[i], i);

			}

			return null;
		}

		/**
		 * Removes a directory tree depth first; a plain file passed in is left alone, since only
		 * directories are handled.
		 */
		public void deleteDirectory(File path) {
			if (path.isDirectory()) {
				String[] children = path.list();
				for (int i = 0; i < children.length; i++) {
					File child = new File(path, children[i]);
					if (child.isDirectory()) {
						deleteDirectory(child);
						child.delete();
					} else {
						child.delete();
					}
				}

				path.delete();
			}
		}

		public void saveimgtosd(String UrlImage, int index) {

			int count;
			try {

				URL url = new URL(UrlImage);
				URLConnection conexion = url.openConnection();
				conexion.connect();

				int lenghtOfFile = conexion.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = null;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMdd_HHmmss");
					// The three-digit index suffix (index 7 gives _007.jpg) tells onPostExecute
					// which link a file belongs to and makes name order follow index order.
					String Imagename = sdf.format(new Date()) + String.format("_%03d", index) + ".jpg";
					output = new FileOutputStream(
							"/sdcard/getagram/max/" + Imagename);
					Imagelink = "/sdcard/getagram/max/" + Imagename;
					byte data[] = new byte[1024];
					long total = 0;

					// For example, a 2048-byte file read in 1024-byte chunks reports 50 and then
					// 100; the dialog is a spinner and onProgressUpdate does nothing with the
					// value.
					while ((count = input.read(data)) != -1) {
						total += count;
						// publishing the progress....
						publishProgress((int) (total * 100 / lenghtOfFile));
						output.write(data, 0, count);
					}

					output.flush();

				}

				catch (Exception e) {
				} finally {
					// Both streams are closed in the finally even when the copy fails; errors from
					// the connection or the close fall to the outer empty catch, so that link is
					// skipped.
					if (output != null)
						output.close();
					input.close();
				}
			} catch (Exception e) {

			}
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setTitle("\u062f\u0631 \u062d\u0627\u0644 \u062f\u0631\u06cc\u0627\ufffd?\u062a \u062a\u0635\u0627\u0648\u06cc\u0631 ...");
			pd.setMessage("\u0644\u0637\ufffd?\u0627 \u0645\u0646\u062a\u0638\u0631 \u0628\u0645\u0627\u0646\u06cc\u062f \u0645\u062f\u062a \u0632\u0645\u0627\u0646 \u06af\u0631\ufffd?\u062a\u0646 \u062a\u0635\u0627\u0648\u06cc\u0631 \u0628\u06cc\u0634\u062a\u0631\u06cc\u0646 \u0647\u0627  \u0628\u0633\u062a\u06af\u06cc \u0628\u0647 \u0633\u0631\u0639\u062a \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0634\u0645\u0627 \u062f\u0627\u0631\u062f  ");
			pd.setCancelable(false);
			pd.setMax(100);
			pd.show();

		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				File droot = new File("/sdcard/getagram/max/");
				// If the folder cannot be listed, files is null, the sort throws and the catch
				// shows the toast.
				File[] files = droot.listFiles();
				Arrays.sort(files); // time stamp, then index: the service's order
				List<String> urls = new ArrayList<String>();
				int dcount = 0;
				// Walks the links and the sorted files together, advancing dcount only on a match.
				// For example, with links 0, 1 and 2 where link 1 failed, the files are _000 and
				// _002: i=0 takes _000, i=1 sees _002 and adds an empty entry, and i=2 takes _002.
				for (int i = 0; i < InstaLink.size(); i++) {
					// the row of a link whose download failed has no file
					if (dcount < files.length && files[dcount].getName().endsWith(String.format("_%03d.jpg", i)))
						urls.add(files[dcount++].toString());
					else
						urls.add("");
				}
				ListView lstvimg = (ListView) findViewById(R.id.lstvmax);
				// DownCount, urls and InstaLink line up by index, one row per link.
				lstvimg.setAdapter(new ListAdapter(
						maxed.this, DownCount, urls, InstaLink));
			} catch (Exception ex) {
				Toast.makeText(
						maxed.this,
						"\u06af\u0631\ufffd?\u062a\u0646 \ufffd?\u0627\u06cc\u0644 \u0647\u0627 \u0628\u0627 \u0645\u0634\u06a9\u0644 \u0645\u0648\u0627\u062c\u0647 \u0627\u0633\u062a \n \u0644\u0637\ufffd?\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
						Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}
		}

	}

}
