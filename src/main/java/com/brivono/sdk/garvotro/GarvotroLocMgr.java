/*
 * Listeners for one-off ("single") and navigation location are kept in two lists. The first start
 * call launches a background thread that takes the bound LocationService from
 * GarvotroLocationServer and registers a coordinate listener and a state listener on it. Each
 * coordinate is stored in mCoordinate and posted to a main-looper handler, which builds one
 * LocationInfo and passes it to every listener in both lists. A stop call removes the newest
 * listener of its kind, and once both lists are empty the service listeners are unregistered and
 * the service reference is cleared. setHeading polls once a second until a service and a mall id
 * are available, then applies the heading.
 */
package com.brivono.sdk.garvotro;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brivono.sdk.Config.LocationConfig;
import com.brivono.sdk.bean.LocationInfo;
import com.brivono.sdk.interfaces.OnLocationDataChangeListener;
import com.brivono.sdk.util.Common;
import com.brivono.sdk.util.LocationEnum;
import com.garvotro.loc.interfaces.OnLocationChangedListener;
import com.garvotro.loc.interfaces.OnServiceStateListener;
import com.garvotro.loc.location.Coordinate;
import com.garvotro.loc.location.LocationService;
import com.garvotro.loc.location.StateCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GarvotroLocMgr {
    private final static String TAG = GarvotroLocMgr.class.getSimpleName();
    private static GarvotroLocMgr mManager = null;
	private static ServiceConnection locConn;
	private static LocationService mService;
	/**
	 * Message codes for mHandler; only LOCATION and MESSAGE lead to any action, and the four
	 * start/stop codes fall through to the cleanup at the end.
	 */
	private static int NAV_START = 0;
	private static int SINGLE_START = 1;
	private static int NAV_STOP = 2;
	private static int SINGLE_STOP = 3;
	private static int LOCATION = 4;
	private static int MESSAGE = 5;
	private OnLocationChangedListener changeListener;	
	OnLocationDataChangeListener singlelistener;
	OnLocationDataChangeListener navlistener;
	private List<OnLocationDataChangeListener> singleLocList = null;
	private List<OnLocationDataChangeListener> navLocList = null;
	/**
	 * When true, location() switches the service to the simulator with adsorption off, and
	 * setHeading also turns on the service's debug log.
	 */
	private boolean isPeterSimulationLoc = false;
	private Coordinate mCoordinate;
	/**
	 * Prevents a second location() thread from starting; it is cleared when both lists empty out
	 * or when no service is bound.
	 */
	private boolean isStart = false;
	/**
	 * Runs on the main looper, so listener callbacks and toasts happen on the UI thread whatever
	 * thread the service reports from.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg) {
        	
        	if (msg.what == NAV_START || msg.what == SINGLE_START 
        			|| msg.what == NAV_STOP || msg.what == SINGLE_STOP) {
        		
        	}else if (msg.what == LOCATION) {
        		if (mCoordinate.getStateCode() == StateCode.LOCATION_OK) {
        			// String.valueOf turns a null value into the text "null", so this rejects a
        			// coordinate with either axis missing and notifies no listener.
        			if (String.valueOf(mCoordinate.getX()).equals("null") || String.valueOf(mCoordinate.getY()).equals("null")) {
        				Common.println(TAG, "坐标为空定失败");
        				return;
					}
        			Common.Toast(context, TAG, "定位成功:楼层id：" + mCoordinate.getFloorId() + ":X" + mCoordinate.getX() + ":Y:" + mCoordinate.getY()); 
        			Common.println(TAG, "定位成功");
        			LocationInfo location = new LocationInfo();
        			location.setX(mCoordinate.getX());
        			location.setY(mCoordinate.getY());
        			// Falls back to the configured mall id when the coordinate carries none;
        			// either value must parse as an int.
        			if (String.valueOf(mCoordinate.getMallId()).equals("null")) {
						location.setMallID(Integer.parseInt(LocationConfig.getMid()));
					}else {
						location.setMallID(Integer.parseInt(mCoordinate.getMallId()));
					}
        			location.setFid(Integer.parseInt(mCoordinate.getFloorId()));
					// Single and nav listeners all receive the same LocationInfo instance.
					for (int i = 0; i < singleLocList.size(); i++) {
						singleLocList.get(i).onLocationChanged(
								LocationEnum.LocationStatus.LOCATION_OK, location);
					}
					for (int i = 0; i < navLocList.size(); i++) {
            			navLocList.get(i).onLocationChanged(
            					LocationEnum.LocationStatus.LOCATION_OK, location);
            		}

            		
        		}else {
        			// A failed fix only logs and toasts; listeners are not told.
        			Common.println(TAG, "定位失败");
        			Common.Toast(context, TAG, "定位失败"); 
        		}
        		
        	}else if (msg.what == MESSAGE) {
				Common.Toast(context, TAG, "角度设置成功");
			}
        	// Drops queued messages with the same code. Because mCoordinate holds only the latest
        	// fix, a burst of LOCATION messages collapses to one delivery and no position is lost.
        	mHandler.removeMessages(msg.what);
        	
        };
    };

	private GarvotroLocMgr() {

		singleLocList = new ArrayList<OnLocationDataChangeListener>();
		navLocList = new ArrayList<OnLocationDataChangeListener>();
	}
	
	/**
	 * Creates the shared instance on first use.
	 */
	public static GarvotroLocMgr getInstance() {
		if (mManager == null) {
			synchronized (GarvotroLocMgr.class) {
				if (mManager == null) {
					mManager = new GarvotroLocMgr();
				}
			}
		}
		return mManager;
	}

    /**
     * Int mirrors of the service's StateCode values; mLocationStatus starts at LOCATION_IDLE until
     * the first state report.
     */
    public static final int LOCATION_OK         	 	= 0;
    public static final int LOCATION_FAILURE		 	= 1;
    public static final int LOCATION_SERVER_ERROR   	= 2;
    public static final int NETWORK_ERROR         	 	= 3;
    public static final int NETWORK_TIMEOUT      	 	= 4;
    public static final int UNKNOWN_ERROR             	= 5;
    public static final int ADSORB_ERROR             	= 6;
    public static final int LOCATION_IDLE             	= 7;

    int mLocationStatus = LOCATION_IDLE;
    
    /**
     * Read once, when the manager is constructed.
     */
    private Context context = LocationConfig.getContext();
    
    /**
     * Maps each reported StateCode to the matching int and toasts the error states; a code not
     * listed here leaves mLocationStatus unchanged.
     */
    private OnServiceStateListener statusListeners = new OnServiceStateListener() {
		
		@Override
		public void publish(StateCode status) {
            if (status == StateCode.LOCATION_OK ) {
				mLocationStatus = LOCATION_OK;
			}else if (status == StateCode.LOCATION_FAILURE) {
				mLocationStatus = LOCATION_FAILURE;
			}else if (status == StateCode.LOCATION_SERVER_ERROR) {
				Common.Toast(context, TAG, "定位服务出错。");
				mLocationStatus = LOCATION_SERVER_ERROR;
			}else if (status == StateCode.NETWORK_ERROR) {
				Common.Toast(context, TAG, "网络异常。");
				mLocationStatus = NETWORK_ERROR;
			}else if (status == StateCode.NETWORK_TIMEOUT) {
				Common.Toast(context, TAG, "网络超时。");
				mLocationStatus = NETWORK_TIMEOUT;
			}else if (status == StateCode.UNKNOWN_ERROR) {
				Common.Toast(context, TAG, "未知错误。");
				mLocationStatus = UNKNOWN_ERROR;
			}else if (status == StateCode.ADSORB_ERROR) {
				Common.Toast(context, TAG, "吸附失败。");
				mLocationStatus = ADSORB_ERROR;
			}
            Common.println(TAG, "statusListener:" + mLocationStatus);
		}
	};
    
	/**
	 * bindService connects asynchronously, so the service read here comes from an earlier,
	 * completed connection and can still be null on the first call.
	 */
	public void initService(){
        // Takes the service and connection from the previous bind, then binds again
        mService = GarvotroLocationServer.getLocationService();
        locConn = GarvotroLocationServer.getServiceConnection();
        GarvotroLocationServer.getInstance(context).initService();

	}
	
	public void location() {
		
		if(mService == null){
            initService();
        }
        Common.println(TAG, "AppId:" + LocationConfig.AppId + ":appName" + ":" + LocationConfig.AppName);

		// If no service is bound yet, isStart is reset so that the next start call launches a
		// fresh attempt.
		if (mService != null ) {
            if (isPeterSimulationLoc) {
                mService.useSimulator();
                mService.nonAdsorb();
            }

			try {
                // Each call replaces changeListener. The coordinate is handed over through the
                // shared field and not in the message.
                changeListener = new OnLocationChangedListener() {

												@Override
												public void onLocationChanged(
														Coordinate coordinate) {
													mCoordinate = coordinate;
													mHandler.sendEmptyMessage(LOCATION);
												}
											};
                if (mService != null ) {
                    mService.registerLocationChangedListener(changeListener);
                    mService.registerServiceStateListener(statusListeners);
                }
			} catch (Exception e) {
				Common.println(TAG, "定位失败：出现异常");
				e.printStackTrace();
			}
		} else {
			isStart = false;
		}
	}
	
	/**
	 * Removes the most recently added listener of that kind, not a specific one. For example, with
	 * single listeners A then B, a stop removes B.
	 */
	private void stop(int type) {
        if(type == SINGLE_STOP){
            if(singleLocList != null && singleLocList.size()> 0)
                singleLocList.remove(singleLocList.size()-1);
        }else if(type == NAV_STOP){
            if(navLocList != null && navLocList.size() > 0)
                navLocList.remove(navLocList.size()-1);
        }
        // Only when both lists are empty. Clearing mService makes the next start call fetch the
        // service again through initService.
        if (singleLocList.size() == 0 && navLocList.size() == 0) {
            if (mService !=null && changeListener != null) {
                mService.unregisterLocationChangedListener(changeListener);
                mService.unregisterServiceStateListener(statusListeners);
            }
            mService = null;
            locConn = null;
            isStart = false;
        }
	}
	
	/**
	 * Every listener is added, but the location thread starts only if none is running.
	 */
	public void startSingleLocation(OnLocationDataChangeListener listener) {
        Common.println(TAG, "SINGLE_START");
		singlelistener = listener;
		singleLocList.add(singlelistener);
        if (!isStart) {
            isStart = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    location();
                }
            }).start();
        }
	}
	
	/**
	 * Works the same way as startSingleLocation, but for the navigation list.
	 */
	public void startNavLocation(OnLocationDataChangeListener listener) {
		navlistener = listener;
        Common.println(TAG, "NAV_START");
		navLocList.add(navlistener);
        if (!isStart) {
            isStart = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    location();
                }
            }).start();
        }
	}
	
	public void stopSingleLocation() {
        Common.println(TAG, "SINGLE_STOP");
		stop(SINGLE_STOP);
	}
	
	public void stopNavLocation() {
        Common.println(TAG, "NAV_STOP");
		stop(NAV_STOP);
	}

    /**
     * Unregisters both listeners and unbinds. An exception from unbindService is printed and
     * ignored, and the references are cleared either way.
     */
    public void destroyServer() {
        Common.println(TAG, "destroyServer:" + locConn);
        if (mService != null && locConn != null) {
            mService.unregisterLocationChangedListener(changeListener);
            mService.unregisterServiceStateListener(statusListeners);
            try {
                context.unbindService(locConn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mService = null;
            locConn = null;
        }
    }
	private Timer mTimer = null;
	private TimerTask mTask = null;
	/**
	 * Each call creates a new timer and task and overwrites mTimer and mTask. An angle of -1 never
	 * passes the check below, so the task keeps retrying.
	 */
	public void setHeading(final double angle) {

		// Retries every second until the service is bound and a mall id is set
		final Timer timer = mTimer = new Timer();
		mTask = new TimerTask() {

			@Override
			public void run() {

				Common.println(TAG,
						"设置角度:angle:" + angle + ":mid:"
								+ LocationConfig.getMid() +":mService:" + mService);
				if (mService != null
						&& angle != -1
						&& !TextUtils.isEmpty(LocationConfig.getMid())) {

                    // Posts the success toast to the main thread, because this runs on the timer
                    // thread.
                    mHandler.sendEmptyMessage(MESSAGE);
                    Common.println(TAG, "角度设置成功");
                    mService.setHeading(angle);
                    mService.setMallId(LocationConfig.getMid());
                    if(isPeterSimulationLoc){
                    	mService.openDebugLog();
                    }
					// Stops both the timer and this task once the heading and mall id are applied.
					timer.cancel();
					cancel();
				}else {
					// Binds again on each failed tick so that a completed connection can be picked
					// up on a later run.
					initService();
                    Common.println(TAG, "角度设置失败");
				}

			}
		};
		// Runs at once, then every 1000 ms.
		mTimer.schedule(mTask, 0, 1000);

	}
}
