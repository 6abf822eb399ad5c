/*
 * Base for per-network token stores, where a subclass names the preferences file and a key prefix.
 * store() copies each string in a Bundle under prefix+key together with a save time. fetch() reads
 * the whole file back into a Bundle with the prefix removed from each key.
 */
package com.sytarix.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;
import java.util.Set;

public abstract class TokenStore {
    private static final String OAUTH_TIME = "oauth_time";	
	protected abstract String getFileName();
	
	protected abstract String getPrefix();
    
    public void store(Context activity, Bundle parameters) {  
    	SharedPreferences settings = activity.getSharedPreferences(getFileName(), 
                Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();  
        Set<String> keyset = parameters.keySet();
        String prefix = getPrefix();
        for(String key : keyset){
            editor.putString(prefix+key, parameters.getString(key));  
         }
        // The save time is written as a string, so fetch's cast of getAll() to string values holds
        // for the keys this class writes.
        editor.putString(prefix+OAUTH_TIME, String.valueOf(System.currentTimeMillis()));
        editor.commit();     
    }
      
    public Bundle fetch(Context activity) {  
    	SharedPreferences settings = activity.getSharedPreferences(getFileName(), 
                Context.MODE_PRIVATE);
        @SuppressWarnings("unchecked")
		Map<String,String> map = (Map<String,String>) settings.getAll();
        Bundle tmp = new Bundle();
        Set<String> keyset = map.keySet();
        String prefix = getPrefix();
        for(String key : keyset){  
            // replace strips every occurrence of the prefix, not only a leading one. The save time
            // comes back under the key oauth_time.
            tmp.putString(key.replace(prefix, ""), map.get(key));
        }  
        return tmp;  
    }  
    
    public void clear(Context activity){
    	SharedPreferences settings = activity.getSharedPreferences(getFileName(), 
                Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit(); 
        editor.clear();
        editor.commit();   
    }
}
