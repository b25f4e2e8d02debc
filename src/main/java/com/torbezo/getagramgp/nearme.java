/*
 * Shows users near the device. onCreate reads the GPS position, if one is available, and the
 * telephony device id into fields, then starts two background tasks built on TRAsync. The first
 * task sends the id with latitude and longitude. The second asks for nearby users by id, parses
 * each returned entry into parallel lists and downloads each profile picture, while a spinner
 * dialog is shown. When the second task finishes, its onPostExecute sets a status text for no
 * answer or no users and binds the lists to the list view. The fields are the state shared by
 * onCreate, both tasks and their callbacks.
 */
package com.torbezo.getagramgp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.torbezo.getagram.data.GPSTracker;
import com.torbezo.getagram.data.JARRAttribute;
import com.torbezo.getagram.data.JOAttribute;
import com.torbezo.getagram.data.TRAsync;
import com.torbezo.getagram.data.nearListAdapter;
import com.torbezo.getagramps.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class nearme extends Activity {
	List<String> UserName;
	List<String> Distance ;
	List<String> PPic ;
	List<String> LastDown;
	List<Bitmap> BitIcon ;
	String DeviceId="";
	 /**
	  * Latitude and longitude stay 0 when GPS is unavailable, so the server then gets "0.0" for
	  * both.
	  */
	 double latitude=0;
	  double longitude=0;
	protected void onCreate(Bundle savedInstanceState) { 
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.nearme);
		  
		  GPSTracker gps = new GPSTracker(this);
	      
	      // check if GPS enabled     
	      if(gps.canGetLocation()){
	           
	            gps.getLocation();
	           latitude = gps.getLatitude();
	           longitude = gps.getLongitude();
	          
	            
	      }
	  	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
			    Context.TELEPHONY_SERVICE);
		DeviceId=telephonyManager.getDeviceId();
		// Holds one null slot; it is only passed through execute and on to super.doInBackground.
		String[] params = new String[1];
		try {
		// Sends DeviceId, Lat and Long as name/value pairs with an empty array list, and its
		// result is not used. Nothing in this code waits for this task before the second one
		// starts.
		new TRAsync() {
			
			protected String doInBackground(String... params) {
				
					// Append parameters
				 
			
					
					JOAttribute[] Arrjo=new JOAttribute[3];
					JOAttribute jo=new JOAttribute();
					jo.setName("DeviceId");
					jo.setValue(DeviceId);
					Arrjo[0]=jo;
					jo=new JOAttribute();
					jo.setName("Lat");
					jo.setValue(String.valueOf(latitude));
					Arrjo[1]=jo;
					jo=new JOAttribute();
					jo.setName("Long");
					jo.setValue(String.valueOf(longitude));
					Arrjo[2]=jo;
				       
					JARRAttribute[] Arrja=new JARRAttribute[0];
				
					// URL, SEND_LOC, GET_NEAR and jsonarray are not declared in this class, so
					// they come from TRAsync.
					callUssdWS(URL, SEND_LOC, Arrjo, Arrja);
					
				return super.doInBackground(params);
					
				
			}
			
		}.execute(params);
		} catch (Exception e1) {}
		
		 new TRAsync() {
			
			protected String doInBackground(String... params) {
				
					// Append parameters
				 
			
					
					JOAttribute[] Arrjo=new JOAttribute[1];
					JOAttribute jo=new JOAttribute();
					jo.setName("DeviceId");
					jo.setValue(DeviceId);
					Arrjo[0]=jo;
					
				       
					JARRAttribute[] Arrja=new JARRAttribute[0];
				
					callUssdWS(URL, GET_NEAR, Arrjo, Arrja);
					// The lists are recreated on each run and filled in step, so index i describes
					// the same user in every list.
					UserName =new ArrayList<String>();
					Distance  =new ArrayList<String>();
					PPic  =new ArrayList<String>();
					
					LastDown=new ArrayList<String>();
					BitIcon =new ArrayList<Bitmap>();
					try {
						for(int i=0;i<jsonarray.length();i++){
							
							UserName.add(jsonarray.getJSONObject(i).get("UserName").toString());
							Distance.add(jsonarray.getJSONObject(i).get("Distance").toString());
							PPic.add(jsonarray.getJSONObject(i).get("PPic").toString());
					 	// Each picture is downloaded on the background thread. A failed fetch adds
					 	// null, which keeps BitIcon the same length as the other lists.
					 	BitIcon.add(GetBitmap(jsonarray.getJSONObject(i).get("PPic").toString()));
							LastDown.add(jsonarray.getJSONObject(i).get("LastDown").toString());
						}
					} catch (Exception e1) { // also no answer at all: jsonarray stays null
						e1.printStackTrace();
					}
					
					
								
				 
					
				return super.doInBackground(params);
					
				
			}
			// The dialog is built when the task object is created in onCreate, shown in
			// onPreExecute and dismissed in onPostExecute.
			ProgressDialog pd=new ProgressDialog(nearme.this);
			 public Bitmap GetBitmap(String... urls)  { 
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
			@Override
		    protected void onPreExecute()
		    {
		      
		            	
	            	pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        		pd.setTitle("در حال محاسبه مکان ها  ...");
	        		pd.setMessage("\u0644\u0637\ufffd?\u0627 \u0645\u0646\u062a\u0638\u0631 \u0628\u0645\u0627\u0646\u06cc\u062f ");
	        		// Because the dialog cannot be cancelled, the user waits until onPostExecute
	        		// dismisses it.
	        		pd.setCancelable(false);
	        		pd.setMax(100);
	        		pd.show();
					
		    }
			protected void onPostExecute(String result) {
	        	try{
	        		
	        		// The dismiss call is guarded, so a failure there does not stop the list from
	        		// being bound below.
	        		pd.dismiss();
	        	}catch(Exception e){}
	        	
	        	ListView lstvnear=(ListView) findViewById(R.id.lstnear);
	        	// With no users (or no answer) the info text is set, but an adapter over the empty
	        	// lists is still attached.
	        	if(jsonarray==null){
	        		((TextView)findViewById(R.id.infotxt)).setText("ارتباط با سرور برقرار نشد! لطفا دوباره تلاش کنید.");
	        	}
	        	else if(UserName.size()==0){
	        		((TextView)findViewById(R.id.infotxt)).setText("\u0645\u062a\u0627\u0633\ufffd?\u0627\u0646\u0647 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062f\u0631 \u0646\u0632\u062f\u06cc\u06a9 \u0634\u0645\u0627 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f!");
	        	}
	        	// The adapter gets the lists in the order Distance, UserName, BitIcon, LastDown.
	        	// PPic is filled but not passed, since the list uses the decoded bitmaps instead.
	        	lstvnear.setAdapter(new nearListAdapter(nearme.this, Distance, UserName, BitIcon,LastDown));
	        
	        	 
				
	        }
			
		}.execute(params);
	  }

	  @Override
		  protected void onDestroy() {
		   
		    super.onDestroy();
		  }

	
	 }
