/*
 * Parses client version and update details from a server JSON object and returns the update text
 * in the active language. constructClientInfo needs all five keys, or it returns null. A version
 * or ad value that fails to parse keeps its default, 1 or false.
 */
package com.veldelin.image.model;

import com.veldelin.image.VeldelinConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfo {
	
	
	private static final String TAG = "ClientInfo";
	
	public int version = 1;
	
	public boolean showAd = false;
	
	public String apkUrl = "";
	
	public String gengxin = "";
	
	private String gengxin_en = "";
	
	public ClientInfo(){
	}
    
	public ClientInfo(int ver, String apkUrl){
		this.version = ver;
		this.apkUrl = apkUrl;
	}
	
	public String getUpdateMessage(){
		// English text is chosen when VeldelinConfig.isEnglish is set; otherwise the Chinese text
		// is returned.
		return VeldelinConfig.isEnglish ? gengxin_en : gengxin;
	}
    
    public static ClientInfo constructClientInfo(JSONObject obj){
    	ClientInfo info = null;
    	try {
			String ver = obj.getString("banben");
			String url = obj.getString("xiazaidizhi");
			String ad = obj.getString("guanggao");
			String geng = obj.getString("gengxin");
			String gengen = obj.getString("gengxin_en");
			info = new ClientInfo();
			info.apkUrl = url;
			info.gengxin = geng;
			info.gengxin_en = gengen;
			try{
				// The version is parsed as a float and then truncated, so "2.7" becomes 2.
				info.version = (int) Float.parseFloat(ver);
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				int adShow = Integer.parseInt(ad);
				// Only exactly 1 turns ads on. The global VeldelinConfig.isShowAd is only ever set
				// to true here, never cleared.
				if(adShow == 1){
					info.showAd = true;
					VeldelinConfig.isShowAd = true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return info;
    }
}
