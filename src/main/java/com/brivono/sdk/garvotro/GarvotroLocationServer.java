/*
 * Binds to LocationService and keeps the resulting service and connection in static fields, which
 * the manager reads through the static getters. initService configures LocationConfig, creates a
 * new connection and binds with BIND_AUTO_CREATE. mService is set only when onServiceConnected
 * later fires.
 */
package com.brivono.sdk.garvotro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivono.sdk.Config.LocationConfig;
import com.brivono.sdk.util.Common;
import com.garvotro.loc.location.LocationService;

public class GarvotroLocationServer {
    private String TAG = GarvotroLocationServer.class.getSimpleName();
    private static ServiceConnection locConn;
    private static LocationService mService;
    private static GarvotroLocationServer server;
    private Context context;
    public GarvotroLocationServer() {
    }

    public GarvotroLocationServer(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept, and later arguments are ignored.
     */
    public static GarvotroLocationServer getInstance(Context cxt) {
        if (server == null) {
            synchronized (GarvotroLocationServer.class) {
                if (server == null) {
                    server = new GarvotroLocationServer(cxt);
                }
            }
        }
        return server;
    }


    public ServiceConnection initService() {
		// Passes a fixed app id and name to LocationConfig.init on every bind.
		LocationConfig.init(10001, "aegean");
		// Each call replaces the static connection, so getServiceConnection returns only the
		// latest one.
		locConn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {

				// The binder is cast to LocationService.LocationBinder to reach the service
				// instance directly.
				mService = ((LocationService.LocationBinder) binder)
						.getService();
                Common.println(TAG, "initService:" + mService + ":ComponentName:"
						+ name + ":binder:" + binder);
			}
		};
        Intent bindServer = new Intent();
        bindServer.setClass(context, LocationService.class);
		context.bindService(bindServer, locConn, Context.BIND_AUTO_CREATE);
        Common.println(TAG, "locConn:" + locConn);
        return locConn;

	}

    /**
     * Returns null until initService has run.
     */
    public static ServiceConnection getServiceConnection() {
        return locConn;
    }

    /**
     * Returns null until a connection has completed.
     */
    public static LocationService getLocationService() {
        return mService;
    }
}
