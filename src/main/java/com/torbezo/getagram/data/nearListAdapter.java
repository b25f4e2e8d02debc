/*
 * Shows nearby users, one row each, with name, distance, profile bitmap and a picture fetched from
 * the LastDown URL, and lets the user follow someone from a row. The four lists are read by the
 * same position; Username backs the adapter and sets the row count. The add button runs
 * Asyncwantedreq, which reads the saved token and looks up the numeric id with GetInstaUserID. It
 * then posts a follow with SendToWantedUser and reports the outcome in a toast. Both calls read
 * replies through streamToString and take their API base from the getagram.api system property or
 * its default.
 */
package com.torbezo.getagram.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbezo.getagramps.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class nearListAdapter extends ArrayAdapter<String> {

	private final Context context;
	private final List<String> Distance;
	private final List<String> Username;
	private final List<Bitmap> PPic;
	private final List<String> LastDown;

	/**
	 * Reassigned on each getView call, so it refers only to the most recently built row.
	 */
	View listrowView;

	public nearListAdapter(Context context,List<String> Distance,List<String> Username,List<Bitmap> PPic,List<String> LastDown) {
		super(context, R.layout.nearrow, Username);
		this.context = context;
		this.Distance = Distance;
		this.Username = Username;
		this.PPic = PPic;
		this.LastDown = LastDown;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated every time; convertView is not reused.
		listrowView = inflater.inflate(R.layout.nearrow, parent, false);
		
		ImageView imgvusernear = (ImageView) listrowView.findViewById(R.id.imgvusernear);
		ImageView imgvdownnear = (ImageView) listrowView.findViewById(R.id.imgvdownnear);
		ImageView imgvnearadd = (ImageView) listrowView.findViewById(R.id.imgvnearadd);
		
		// position is final so the listener reads the row's username at tap time; each tap creates
		// a new task, since an AsyncTask runs only once.
		imgvnearadd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String [] params = new String[1];
				params[0] = Username.get(position);
					
				new Asyncwantedreq().execute(params);
				
			}


			

		});
		
		
		TextView txtdis = (TextView) listrowView.findViewById(R.id.txtneardis);
		TextView txtname = (TextView) listrowView.findViewById(R.id.txtnearname);
		txtname.setText(Username.get(position));
		txtdis.setText("فاصله: "+Distance.get(position)+" متر ");

		// Separate from the listener's array above; this one carries the row's LastDown URL.
		final String [] params = new String[1];
		params[0] =  LastDown.get(position);

		
		DownloadImageTask imgt = new DownloadImageTask(imgvdownnear);
		// Rows with a null LastDown entry keep the layout's default picture. Every other row
		// starts a new download on each getView, including when the row is rebuilt.
		if(LastDown.get(position)!=null)
			imgt.execute(params);

		// The bitmap is set as given, and a null entry clears the image.
		imgvusernear.setImageBitmap(PPic.get(position));
		return listrowView;
	}
	

	/**
	 * Runs the id lookup and the follow request off the UI thread and keeps the results in fields
	 * for onPostExecute.
	 */
	public class Asyncwantedreq extends AsyncTask<String, Void, String> {
		/**
		 * Stays empty unless SendToWantedUser returned a reply; onPostExecute reads empty as
		 * failure.
		 */
		String response="";
		String Uname="";
		final ProgressDialog pd =
                new ProgressDialog(context);
		
		
		@Override
		protected String doInBackground(String... params) {
			// An empty string is used as the token when none is stored.
			SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(context);
      		String Token = prf.getString("Token", "");
    		int wanteduser = GetInstaUserID(params[0], Token);
    		Uname = params[0];
    		
    		if(wanteduser != 0) // 0: the lookup failed or found nobody
    			response = SendToWantedUser(String.valueOf(wanteduser), Token);
			return null;
		}

		@Override
		protected void onPreExecute() {
            super.onPreExecute();
             
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setTitle("در حال ارسال درخواست");
            pd.setMessage("لطفا منتظر بمانید ");
            pd.setCancelable(true);
            pd.setMax(100);
            pd.show();

        }
		
		
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// response is "status-isPrivate", or empty when the request failed
			String[] parts = response.split("[-]");
			// For example, "requested-true" splits into two parts with true in the second, so the
			// private-profile toast shows. "follows-false" reaches the last branch. An empty
			// response splits into one empty part and shows the failure toast.
			if(parts.length > 1 && parts[1].contains("true")){
			
				Toast.makeText(context, "درخواست ارسال شد ، پروفایل مورد نظر شخصی است" +
					"  \n "+"منتظر پاسخ "+Uname+" بمانید ",  Toast.LENGTH_LONG).show();
			}
			else if(parts.length < 2){
				Toast.makeText(context, "ارسال درخواست با مشکل مواجه شد، لطفا دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(context, " درخواست ارسال شد ، شما "+Uname+" را دنبال میکنید. " , Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Posts the form field action=follow to the relationship endpoint for the given numeric id,
	 * with the token in the query string. It returns outgoing_status and target_user_is_private
	 * joined by a hyphen.
	 */
	public String SendToWantedUser(String ID, String Token){
		
		
		 HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httppost = new HttpPost(System.getProperty("getagram.api", "https://api.instagram.com/v1/")+"users/"+ID+"/relationship?access_token="+
		    Token);
		    try {

		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("action","follow"));
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        HttpResponse response = httpclient.execute(httppost);
	        	String respon = streamToString(response.getEntity().getContent());
	        	Log.v("getagram", respon);
        		// When the reply contains that marker, parsing starts there. Otherwise indexOf
        		// gives -1, substring throws, the exception is caught, and the whole reply is
        		// parsed.
        		try{ respon = respon.substring(respon.indexOf("Server:nginx"));}catch(Exception e){}
        		JSONObject mainJsonObject = (JSONObject) new JSONTokener(respon).nextValue();
		
	        	// Reads only the data object. A reply without it throws JSONException, and the
	        	// method returns the empty string.
	        	JSONObject dataJsonObject = (JSONObject)mainJsonObject.get("data");
	        	return dataJsonObject.get("outgoing_status").toString()+"-"+dataJsonObject.get("target_user_is_private").toString();
	        	} catch (ClientProtocolException e) {
	        		
	        	} catch (IOException e) {
	        		
	        	} catch (JSONException e) {
					e.printStackTrace();
				}
	        // The empty string tells onPostExecute that a network or JSON step failed.
	        return "";}
	
	
	/**
	 * Searches users by q and returns the first match's id. It returns 0 when the search fails,
	 * finds nobody, or the id does not parse as an int.
	 */
	public int GetInstaUserID(String q,String Token){
		 InputStream inputStream;
			
			try{
				URL url = new URL(System.getProperty("getagram.api", "https://api.instagram.com/v1/")+"users/search?q="+q+"&access_token="+Token);
				inputStream = url.openConnection().getInputStream();
				String response = streamToString(inputStream);
	    		JSONArray dataJsonArray;
	    		// Same marker trimming as SendToWantedUser; when the marker is absent, the caught
	    		// exception leaves response whole.
	    		try{ response = response.substring(response.indexOf("Server:nginx"));}catch(Exception e){}
	    		dataJsonArray = (JSONArray) ((JSONObject) new JSONTokener(response).nextValue()).get("data");
	    		
	    		// The body returns on the first pass, so only index 0 is read, and an empty array
	    		// skips straight to return 0.
	    		for (int i=0;i<dataJsonArray.length();i++){
	    			return Integer.valueOf(((JSONObject) dataJsonArray.get(i)).get("id").toString());
	    		}
	    		
	    	}catch(Exception e){};
	    	return 0;
	}
	
	/**
	 * Reads to the end and joins lines with no separator, so line breaks are dropped; a null
	 * stream gives the empty string.
	 */
	public String streamToString(InputStream is) throws IOException {
	    String str = "";
	    if (is != null) {
	        StringBuilder sb = new StringBuilder();
	        String line;
	        try {
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	            while ((line = reader.readLine()) != null) {
	                sb.append(line);
	            }
	            reader.close();
	        } finally {
	            // Closes the stream even when reading throws; the exception still reaches the
	            // caller.
	            is.close();
	        }
	        str = sb.toString();
	    }
	    return str;
	}
	/**
	 * Copies a URL into a timestamped .jpg under /sdcard/getagram/ while showing a percent
	 * progress dialog, like the task of the same name in ListAdapter.
	 */
	class DownloadFileAsync extends AsyncTask<String, Integer, String> {

			String Imagelink;
			final ProgressDialog pd =
	                  new ProgressDialog(context);
			
	          @Override
	          protected String doInBackground(String... params) {
	            saveimgtosd( params[0]);  
	            return null;
	          }

	          
	      
	          
		public void saveimgtosd(String link){
		    int count;

	    	try {
	               URL url = new URL(link);
	               URLConnection conexion = url.openConnection();
	               conexion.connect();
	               // this will be useful so that you can show a tipical 0-100% progress bar
	               int lenghtOfFile = conexion.getContentLength();

	               // download the file

	               InputStream input = new BufferedInputStream(url.openStream());
	               
	               File directory = new File("/sdcard/getagram/");

   				if(!directory.exists()) {

   					directory.mkdirs();
   				}
   				SimpleDateFormat  sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
   	 			String filename  = sdf.format(new Date())+".jpg";
	               OutputStream output = new FileOutputStream("/sdcard/getagram/"+filename);
  				Imagelink = "/sdcard/getagram/"+filename;
	               byte data[] = new byte[1024];

	               long total = 0;

	               // Each read adds to total. With a 1000-byte body, after 250 bytes the published
	               // value is 250*100/1000 = 25.
	               while ((count = input.read(data)) != -1) {
	                   total += count;
	                   // publishing the progress....
	                   publishProgress((int)(total*100/lenghtOfFile));
	                   output.write(data, 0, count);
	               }
	               output.flush();
	               output.close();
	               input.close();
	       } catch (Exception e) {}
	   }
	          

				

	          
	          @Override
	          protected void onPreExecute() {
	              super.onPreExecute();
	               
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
	              pd.dismiss();

	          }

	      }

/**
 * Fetches one bitmap from a URL off the UI thread and puts it into the ImageView given at
 * construction.
 */
private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    final ProgressDialog pd =
            new ProgressDialog(context);
    
    

    public DownloadImageTask(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    /**
     * urls[0] is the LastDown entry. decodeStream returns null for data it cannot decode, and any
     * exception also leaves bitmap null.
     */
    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap bitmap = null;
        try {
            InputStream in = new java.net.URL(urldisplay).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle("در حال دریافت اطلاعات ");
        pd.setMessage("لطفا منتظر بمانید ");
        pd.setCancelable(true);
        pd.setMax(100);
        
    }
    
    
    
    /**
     * A null result clears the target ImageView.
     */
    protected void onPostExecute(Bitmap result) {
        bmImage.setImageBitmap(result);
    }
}
}
