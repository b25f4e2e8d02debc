/*
 * Shows one row per downloadable image, with its download count and a thumbnail read from a local
 * file, and saves the full image when asked. The three lists are read by the same position.
 * memlink sets the row count, so Count and instalink must be at least as long. A row's button
 * starts a DownloadFileAsync with that row's instalink entry. The task streams the URL into a
 * timestamped .jpg under /sdcard/getagram/ on a worker thread, while its dialog shows percent
 * progress on the UI thread.
 */
package com.torbezo.getagram.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbezo.getagramps.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListAdapter extends ArrayAdapter<String> {

	private final Context context;
	private final List<String> Count;
	private final List<String> instalink;
	private final List<String> memlink;
	View listrowView;

	public ListAdapter(Context context,List<String> Count,List<String> memlink,List<String> instalink) {
		// Passing memlink to the superclass makes the adapter's item count equal its size.
		super(context, R.layout.listrow, memlink);
		this.context = context;
		this.Count = Count;
		this.instalink = instalink;
		this.memlink = memlink;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on every call and convertView is ignored, so listrowView holds
		// only the latest row.
		listrowView = inflater.inflate(R.layout.listrow, parent, false);
		TextView txtCount = (TextView) listrowView.findViewById(R.id.txtCount);
		ImageView imgvmax = (ImageView) listrowView.findViewById(R.id.btnmaximg);
		Button btnmaxdl = (Button) listrowView.findViewById(R.id.btnmaxdl);
		txtCount.setText(" تعداد دانلود : "+Count.get(position));

		// memlink entries are local file paths. When the file is missing, the thumbnail stays as
		// the layout defines it.
		File image = new File(memlink.get(position));
		if (image.exists()) 
		{
			imgvmax.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
		}
		
		// The one-element array is captured by the click listener and passed as the task's params.
		final String[] params = new String[1];
		params[0] = instalink.get(position);
		
		btnmaxdl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new DownloadFileAsync().execute(params);
				
				
			}
			
		}
		);
		return listrowView;
	}
	class DownloadFileAsync extends AsyncTask<String, Integer, String> {

			String Imagelink;
			/**
			 * Built when the task is constructed inside the click handler, so it uses the
			 * adapter's context.
			 */
			final ProgressDialog pd =
	                  new ProgressDialog(context);
			
	          @Override
	          protected String doInBackground(String... params) {
	            saveimgtosd( params[0]);  
	            return null;
	          }

	          
	      
	          
		/**
		 * Runs on the worker thread. Any exception ends the copy silently, and onPostExecute still
		 * dismisses the dialog.
		 */
		public void saveimgtosd(String link){
		    int count;
		    InputStream input = null;
		    OutputStream output = null;

	    	try {
	               URL url = new URL(link);
	               URLConnection conexion = url.openConnection();
	               conexion.connect();
	               // this will be useful so that you can show a tipical 0-100% progress bar
	               int lenghtOfFile = conexion.getContentLength();

	               // download the file

	               input = new BufferedInputStream(url.openStream());
	               
	               File directory = new File("/sdcard/getagram/");

   				if(!directory.exists()) {

   					directory.mkdirs();
   				}
   				SimpleDateFormat  sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
   	 			String filename  = sdf.format(new Date())+".jpg";
	               output = new FileOutputStream("/sdcard/getagram/"+filename);
  				Imagelink = "/sdcard/getagram/"+filename;
	               byte data[] = new byte[1024];

	               long total = 0;

	               // Copies up to 1024 bytes per read and publishes the running percentage. With a
	               // 4096-byte body, after 2048 bytes total*100/4096 gives 50.
	               while ((count = input.read(data)) != -1) {
	                   total += count;
	                   // publishing the progress....
	                   publishProgress((int)(total*100/lenghtOfFile));
	                   output.write(data, 0, count);
	               }
	               output.flush();
	       } catch (Exception e) {
	       } finally {
	    	   // Closes whichever streams were opened, even when the copy stopped part way.
	    	   try {
	    		   if (output != null) output.close();
	    		   if (input != null) input.close();
	    	   } catch (Exception e) {}
	       }
	   }
	          

				

	          
	          @Override
	          protected void onPreExecute() {
	              super.onPreExecute();
	               
	              // A horizontal bar with max 100 matches the 0 to 100 values that saveimgtosd
	              // publishes.
	              pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	              pd.setTitle("در حال دریافت تصویر ...");
	              pd.setMessage("لطفا منتظر بمانید ");
	              pd.setCancelable(true);
	              pd.setMax(100);
	              pd.show();

	          }
	          
	          
	          
	          @Override
	          protected void onProgressUpdate(Integer... values) {
	              super.onProgressUpdate(values);
	              pd.setIndeterminate(false);
	              pd.setMax(100);
	              pd.setProgress(values[0]);

	          }

	          @Override
	          protected void onPostExecute(String result) {
	              super.onPostExecute(result);
	              // doInBackground always returns null, so this only closes the dialog.
	              pd.dismiss();

	          }

	      }
}
