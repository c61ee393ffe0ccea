/*
 * Lazily creates one shared instance that keeps the Context from the first getInstance call. Every
 * read, write and removal goes to the private BRINOTRA preferences file, so the keys of all data
 * classes here share one namespace.
 */
package com.garravio.brinotra.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存数据
 */
public class SharedPreferencesData {
	private Context context;
	private static SharedPreferencesData data;
	private SharedPreferencesData(Context context) {
		this.context=context;
	}
	public static SharedPreferencesData getInstance(Context context){
		// Only the first call's Context is kept; later calls return that instance and ignore their
		// argument.
		if(data==null)
			data=new SharedPreferencesData(context);
		return data;
	}
	
	public void setSharedPreferences(String key,String values){
		SharedPreferences sp = context.getSharedPreferences("BRINOTRA",Context.MODE_PRIVATE);      
	    SharedPreferences.Editor editor = sp.edit();   
	    editor.putString(key, values);
	    editor.commit();
	}
	public String getSharedPreferences(String key){
		SharedPreferences sp = context.getSharedPreferences("BRINOTRA",Context.MODE_PRIVATE);      
	    String _value =sp.getString(key, null);
	    return _value;
	}
	public void removeSharedPreferences(String key){
		SharedPreferences sp = context.getSharedPreferences("BRINOTRA",Context.MODE_PRIVATE);      
	    SharedPreferences.Editor editor = sp.edit();   
	    editor.remove(key);
	    editor.commit();
	}
	
}
