/*
 * Holds process-wide settings given once through init (app type, mid, mode and debug flag) and
 * builds service URLs from them. getUrl picks a base address first by app type and then by mode,
 * and a system property can override it. The two public URL getters append fixed relative paths to
 * that base. The language choice is kept separately in a static field.
 */
package com.brinotra.map.config;

import android.content.Context;

import com.brinotra.map.util.Common;

public class AppContext {
    static String TAG = AppContext.class.getSimpleName();
    /**
     * Null until init runs; before that, getInstance returns null and getContext throws
     * NullPointerException.
     */
    private static AppContext mSelf = null;
    
    public static String followingSystem = "0";
    public static String Chinese = "1";
    public static String English = "2";
    
    public static String language = followingSystem;

    private static String APP_TYPE = "1";
    private static String MID="";
    private static String MODE="0";
    private Context mContext;

    private static String LONG_FOR_MAP_URL = "http://api.client-one.example/";
    private static String WS_MAP_URL = "http://api.client-two.example/";
    private static String PRE_BRINOTRA_MAP_URL = "http://api-p.mapvendor.example/";
    private static String BRINOTRA_MAP_URL = "http://api.mapvendor.example/";
    private static String TEST_BRINOTRA_MAP_URL = "http://api-t.mapvendor.example/";
    
    private static String K_BUILDING_JSON_URL="Services/MallFloorPOI";
    private static String K_MAP_SVG_URL = "map/";

    public static void init(Context context,String mid,String appType,String mode,boolean isDebug){
            // Each call replaces the instance and overwrites the static APP_TYPE, MID and MODE.
            mSelf = new AppContext(context,mid,appType,mode,isDebug);
    }
    public static AppContext getInstance()  {
    	return mSelf;
    }
    private AppContext(Context context,String mid,String appType,String mode,boolean isDebug) {
    	mContext = context;
    	APP_TYPE=appType;
    	MID=mid;
    	MODE=mode;
    	Common.setDebug(isDebug);
    	Common.println(TAG, "MID:"+MID+":APP_TYPE:"+APP_TYPE+":MODE:"+MODE);
    }
    public static Context getContext(){
        return mSelf.mContext;
    }
    private static String getUrl(){
		String url= BRINOTRA_MAP_URL;
		Common.println(TAG, "MID:"+MID+":APP_TYPE:"+APP_TYPE+":MODE:"+MODE);
		// App types "77" and "37" pick their own bases and ignore MODE. Any other type goes by
		// MODE, and a mode other than "0", "1" or "2" keeps the default base.
		if(APP_TYPE.equals("77")){
			url= LONG_FOR_MAP_URL;
		}else if(APP_TYPE.equals("37")){
			url=WS_MAP_URL;
		}else{
			if(MODE.equals("0")){
				url= BRINOTRA_MAP_URL;
			}else if(MODE.equals("1")){
				url= TEST_BRINOTRA_MAP_URL;
			}else if(MODE.equals("2")){
				url= PRE_BRINOTRA_MAP_URL;
			}
		}
		// 设置了系统属性 brinotra.server（服务器替身的根地址）时用它
		String server = System.getProperty("brinotra.server");
		if (server != null && server.length() > 0) {
			// A missing trailing slash is added so the relative paths join correctly; a root
			// ending in "/api" becomes "/api/", and getMapSvgUrl then ends in "/api/map/".
			url = server.endsWith("/") ? server : server + "/";
		}
		return url;
    }
    public static String getBuildingJsonUrl(){
        return  getUrl()+  K_BUILDING_JSON_URL;
    }
    
    public static String getMapSvgUrl(){
        return  getUrl()+  K_MAP_SVG_URL;
    }
    
    public void setMid(String mid)
    {
    	// MID is static, so this changes it for every caller, not just this instance.
    	this.MID = mid;
    }
    
    public static boolean getTestMode()
    {
    	// True only when MODE is "2".
    	return "2".equals(MODE);
    }

	public static String getLanguage() {
		return language;
	}

	public static void setLanguage(String language) {
		AppContext.language = language;
	}
    
    
}
