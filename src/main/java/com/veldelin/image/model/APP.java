/*
 * Models an app entry from JSON: title, download url, image url and description text. The
 * package-private constructor reads four required string keys, and constructAPPList builds a list
 * from an array of such objects.
 */
package com.veldelin.image.model;

import com.veldelin.image.VeldelinException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APP {

	private static final String TAG = "APP";
	
	public String title;
	public String apkUrl;
	public String imgUrl;
    public String feature;
    
    /**
     * getString throws JSONException when a key is absent, so one missing key rejects the whole
     * entry.
     */
    APP(JSONObject appObj) throws JSONException{
    	title = appObj.getString("title");
    	apkUrl = appObj.getString("url");
    	imgUrl = appObj.getString("img");
    	feature = appObj.getString("content");
    }
    
    /**
     * priority is accepted but not stored.
     */
    public APP(String title, String url, String imgUrl, String feature, int priority){
    	this.title = title;
    	this.apkUrl = url;
    	this.imgUrl = imgUrl;
    	this.feature = feature;
    }
	
    @Override
    public String toString(){
    	return "Joke: title = " + title + ", \n apkUrl = " + apkUrl +
    					",\n imgUrl = " + imgUrl + ", \nfeature = " + feature;
    }
    
    /**
     * Returns null for a null array; a single malformed entry aborts the whole list with
     * VeldelinException 5001 instead of skipping it.
     */
    public static List<APP> constructAPPList(JSONArray appObjs) throws VeldelinException{
    	List<APP> apps = null;
    	
    	if(appObjs != null){
    		int len = appObjs.length();
    		apps = new ArrayList<APP>();
    		for(int i = 0; i < len; i++){
    			try {
					// This also fails when an array element is not a JSON object, and the error
					// goes out as VeldelinException.
					JSONObject obj = appObjs.getJSONObject(i);
	    			APP app = new APP(obj);
	    			apps.add(app);
				} catch (JSONException e) {
					e.printStackTrace();
					throw new VeldelinException(VeldelinException.ERROR_JSON, e);
				} 
    		}
    	}
    	return apps;
    }
}
