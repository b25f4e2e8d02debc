/*
 * Fills a grid with liked pictures. Item i is a picture URL, shown in a newly inflated cell with
 * the name ImgUser[i], and a click on the cell opens ImgStUrls[i] through an ACTION_VIEW intent.
 * The three arrays are read in parallel by position, so ImgUser and ImgStUrls need at least as
 * many entries as ImgUrls. Each getView call starts its own background download and sets the
 * result on that cell's ImageView on the main thread. When the fetch or the decode fails, that
 * result is null.
 */
package com.torbezo.getagramgp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbezo.getagramps.R;

import java.io.InputStream;

public class StaggeredAdapter extends ArrayAdapter<String> {

	private final Context context;
	private final String[] ImgUser;
	private final String[] ImgStUrls;

	// The arrays stay null when no likes were read
	public StaggeredAdapter(Context context, int textViewResourceId, String[] ImgUrls, String[] ImgUser, String[] ImgStUrls) {
		// Swapping a null ImgUrls for an empty array gives a count of 0, so getView, the only
		// reader of ImgUser and ImgStUrls, is never called.
		super(context, textViewResourceId, ImgUrls == null ? new String[0] : ImgUrls);
		this.context = context;
		this.ImgUser = ImgUser;
		this.ImgStUrls = ImgStUrls;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cell = inflater.inflate(R.layout.staggeredrow, parent, false);
		ImageView imgvscaleimg = (ImageView) cell.findViewById(R.id.imgvscaleimg);
		((TextView) cell.findViewById(R.id.txtlikeduser)).setText(ImgUser[position]);
		new DownloadImageTask(imgvscaleimg).execute(getItem(position));

		cell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ImgStUrls[position])));
			}
		});
		return cell;
	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			try {
				InputStream in = new java.net.URL(urls[0]).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}
}
