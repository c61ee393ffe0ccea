/*
 * Forwards StateCode values to registered OnServiceStateListener objects on the main thread.
 * publish only posts a message to a main-looper Handler, so it can be called from any thread. The
 * handler copies the listener list under the instance lock and then calls each listener outside
 * that lock.
 */
package com.garvotro.loc.location;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garvotro.loc.interfaces.OnServiceStateListener;
import com.garvotro.loc.util.LogMgr;

import java.util.ArrayList;

/**
 * 监听回调
 * 
 */
public class ServiceStatePublisher {

	private static final String TAG = ServiceStatePublisher.class.getSimpleName();
	private static ServiceStatePublisher INSTANCE;

	private ServiceStatePublisher() {
	}

	/**
	 * Creates the single instance on first use, checking again under the class lock so that
	 * concurrent first calls build only one.
	 */
	public static ServiceStatePublisher getInstance() {
		if (INSTANCE == null) {
			synchronized (ServiceStatePublisher.class) {
				if (INSTANCE == null) {
					INSTANCE = new ServiceStatePublisher();
				}
			}
		}
		return INSTANCE;
	}

	private ArrayList<OnServiceStateListener> listListener = new ArrayList<OnServiceStateListener>();

	synchronized void registerListener(OnServiceStateListener listener) {
		LogMgr.i(TAG, "registerListener " + listener);
		if(listener != null){
			// Removing before adding keeps each listener in the list once; registering it again
			// moves it to the end of the delivery order.
			listListener.remove(listener);
			listListener.add(listener);
		}
	}

	synchronized void unregisterListener(OnServiceStateListener listener) {
		LogMgr.i(TAG, "unregisterListener " + listener);
		listListener.remove(listener);
	}

	synchronized void publish(StateCode stateCode) {
		Message msg = handler.obtainMessage();
		msg.obj = stateCode;
		msg.sendToTarget();
	}

	synchronized void clear() {
		listListener.clear();
		LogMgr.i(TAG, "ServiceStatePublisher clear listListener");
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			StateCode stateCode = (StateCode) msg.obj;
			// A fresh copy for each message lets listeners register or unregister during a
			// callback; a listener that throws is logged and the others still run.
			ArrayList<OnServiceStateListener> copyListListener = new ArrayList<OnServiceStateListener>();
			synchronized (ServiceStatePublisher.this) {
				copyListListener.addAll(listListener);
			}

			for (OnServiceStateListener listener : copyListListener) {
				if (listener != null) {
					try {
						listener.publish(stateCode);
					} catch (Exception e) {
						LogMgr.e(TAG, "listener.publish(stateCode) exception", e);
					}
				}
			}
		};
	};

}
