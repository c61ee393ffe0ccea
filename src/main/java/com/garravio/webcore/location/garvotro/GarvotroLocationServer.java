/*
 * Binds the app to LocationService and keeps the service and ServiceConnection in static fields
 * that GarvotroLocMgr reads through the static getters. initService configures LocationConfig,
 * creates a connection and binds with BIND_AUTO_CREATE; mService is only set when
 * onServiceConnected runs later, so getLocationService returns null until then.
 */
package com.garravio.webcore.location.garvotro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garravio.webcore.location.util.LocationConfig;
import com.garravio.webcore.util.Common;
import com.garvotro.loc.location.LocationService;

public class GarvotroLocationServer {
	
	private static GarvotroLocationServer server = null;
	
	private String TAG = GarvotroLocationServer.class.getSimpleName();
	
	private Context context = null;
	
	private static LocationService mService;
	
	private static ServiceConnection locConn;
	
	/**
	 * Leaves context null, while initService needs it to build the intent and bind.
	 */
	public GarvotroLocationServer(){
		
	}
	
	public GarvotroLocationServer(Context cxt){
		this.context = cxt;
	}
	
	/**
	 * Only the Context from the first call is kept; later arguments are ignored.
	 */
	public static GarvotroLocationServer getInstance(Context cxt){
		if(server == null){
			synchronized (GarvotroLocationServer.class) {
				if(server == null){
					server = new GarvotroLocationServer(cxt);
				}
			}
		}
		return server;
	}
	
	public ServiceConnection initService(){
		LocationConfig.init(0, "your_app_name");
		// Each call replaces locConn, so getServiceConnection returns the newest connection only.
		locConn = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = ((LocationService.LocationBinder) binder).getService();
				Common.println(TAG, "initService:"+String.valueOf(mService)+":ComponentName:"+name+":binder:"+binder);
			}
		};
		
		Intent bindServer = new Intent();
		bindServer.setClass(context, LocationService.class);
		context.bindService(bindServer, locConn, Context.BIND_AUTO_CREATE);
		Common.println(TAG, "locConn:"+locConn);
		return locConn;
	}
	
	
	public static ServiceConnection getServiceConnection() {
		return locConn;
	}
	
	public static LocationService getLocationService(){
		return mService;
	}
}
