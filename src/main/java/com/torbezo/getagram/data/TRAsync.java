/*
 * Base task for calls to the app's JSON web service. Subclasses supply doInBackground and call
 * callUssdWS with the base URL, an endpoint suffix and the attributes to send. callUssdWS builds
 * the body with JsonObj, posts it, reads one line of reply and parses it. Replies from GET_MAX and
 * GET_NEAR are parsed as arrays into the shared jsonarray field; all others are returned as a
 * JSONObject.
 */
package com.torbezo.getagram.data;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class TRAsync extends AsyncTask<String, Integer, String> {
	   /**
	    * The getagram.ws system property overrides the base address; the suffixes below are
	    * appended to it.
	    */
	   public String URL = System.getProperty("getagram.ws", "http://203.0.113.10/GetaWS/DataService.svc/");
	   public String SET_USER_INFO = "SetUserInfo/";
	   public String SET_INSTA_INFO = "SetUserInstaInfo/";
	   public String SEND_GET_LINK = "SendGetLink/";
	   public String SEND_FOLLERS = "SendUserFollers/";
	   public String SEND_FOLLEES = "SendUserFollee/";
	   public String SEND_LOC = "SendUserLoc/";
	   public String GET_MAX = "GetMaxOnes/";
	   public String GET_NEAR = "GetNearOnes/";
	   public String SEND_PIX = "Sendp/";
	   public String GET_SEL_PIC = "GetSelP/";
	   public String Upp="Upp/";
	   /**
	    * Holds the last array reply, because callUssdWS returns null for array endpoints; object
	    * replies leave it unchanged.
	    */
	   public JSONArray jsonarray;
	   	@Override
		protected String doInBackground(String... params) {
			return null;
		}

	   
	   public JSONObject callUssdWS(String URL,String Method,JOAttribute[] jo, JARRAttribute[] ja){
		   JSONObject finalResult=null;
		   try {
			JsonObj jsobj = new JsonObj();
			URI uri = new URI(URL+Method);
			HttpPost postRequest = new HttpPost(uri);
			HttpParams httpParameters = new BasicHttpParams();
			// Connecting may take up to 30 seconds, and each read may wait up to 40.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 40000);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			StringEntity se = new StringEntity(jsobj.MakeJsonObj(jo,ja).toString());
			postRequest.setEntity(se);   
			postRequest.setHeader("Accept", "application/json;");
	        postRequest.setHeader("Content-type", "application/json; charset=utf-8");
	        postRequest.setHeader("Connection", "Keep-Alive");
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			// Only the first line is read, so the service must send its whole JSON reply on one
			// line.
			String json = reader.readLine();
			reader.close();
			JSONTokener tokener = new JSONTokener(json);
			// Method is compared by reference, so the array branch runs only when the caller
			// passes the same String instance as GET_MAX or GET_NEAR, such as the field itself.
			if(Method == GET_MAX || Method == GET_NEAR)
				jsonarray = new JSONArray(tokener);
			else
				finalResult = new JSONObject(tokener);
			 Log.v("USSD", "WebService Called :"+jsonarray);
	        Log.v("USSD", "WebService Called :"+finalResult);
	        
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		   
		   // Null for array endpoints and after any caught network, URI or JSON error.
		   return finalResult;
	   }
	   

	   
}
