/*
 * Builds the JSON body that TRAsync.callUssdWS posts. Scalar attributes go in first and arrays
 * second, so a repeated name keeps the later value.
 */
package com.torbezo.getagram.data;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonObj {
	public JSONObject MakeJsonObj(JOAttribute[] jo, JARRAttribute[] ja) {
		JSONObject jsobj = new JSONObject();
		try {

			for(int i=0 ; i<jo.length;i++){
				jsobj.put(jo[i].getName(), jo[i].getValue());
			}
			for(int i=0 ; i<ja.length;i++){
				JSONArray jsoarr = new JSONArray(ja[i].getValue());
				jsobj.put(ja[i].getName(), jsoarr);
			}
			Log.v("USSD", "JsonObject Created");
			return jsobj;
		} catch (Exception je){
			// Any exception ends both loops and returns the partly filled object; this includes a
			// null attribute array.
			Log.v("USSD", "JsonObject Error"+je.toString());}
		return jsobj;    
	}
}
