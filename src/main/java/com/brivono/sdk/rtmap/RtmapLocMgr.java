/*
 * Connects the LocationApp indoor positioning engine to SDK listeners in two modes: continuous
 * navigation and a one-shot fix. Each start call adds the caller to its mode's list, initializes
 * the engine with the context from LocationConfig, registers that mode's RMLocationListener if
 * none exists, and starts sampling. On error code 0 the fix is converted: the floor id becomes a
 * floor number, raw coordinates are divided by 1000 into metres and then shifted into map
 * coordinates, and the building id becomes a mall id. Every listener of that mode is then
 * notified. Single mode stops itself after its first good fix, and stops the engine only when no
 * navigation listener is set.
 */
package com.brivono.sdk.rtmap;

import android.content.Context;
import android.text.TextUtils;

import com.brivono.sdk.Config.LocationConfig;
import com.brivono.sdk.bean.LocationInfo;
import com.brivono.sdk.interfaces.OnLocationDataChangeListener;
import com.brivono.sdk.util.Common;
import com.brivono.sdk.util.LocationEnum;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.location.LocationApp;
import com.jalbemex.location.utils.RMLocationListener;

import java.util.ArrayList;
import java.util.List;

public class RtmapLocMgr {
	private String TAG = RtmapLocMgr.class.getSimpleName();
	private static RtmapLocMgr mInstance = null;

	private Context mContext = null;
	private List<OnLocationDataChangeListener> mNavListenerList = null;
	private List<OnLocationDataChangeListener> mSingleListenerList = null;
	private RMLocationListener mNavLocationListener = null;
	private RMLocationListener mSingleLocationListener = null;

	private RtmapLocMgr() {
		mContext = LocationConfig.getContext();
		mNavListenerList = new ArrayList<OnLocationDataChangeListener>();
		mSingleListenerList = new ArrayList<OnLocationDataChangeListener>();
	}

	/**
	 * Locks on the class, so concurrent first calls create one instance; the constructor reads the
	 * context once, so LocationConfig must hold it before the first call.
	 */
	public static RtmapLocMgr getInstance() {
		synchronized (RtmapLocMgr.class) {
			if (null == mInstance) {
				mInstance = new RtmapLocMgr();
			}
		}
		return mInstance;
	}

	// 转换为米
	private float getX(float x) {
		// Divides by 1000, e.g. 12500 becomes 12.5.
		return x / 1000f;
	}

	// 转换为米
	private float getY(float y) {
		// Also flips the sign, e.g. 30000 becomes -30.
		return y / -1000f;
	}

	// 从米转换为地图坐标 Y
	private float transformationY(float x) {
		// Takes the metre X and subtracts 7 to give the map Y, e.g. 12.5 gives 5.5.
		return x - 7;
	}

	// 从米转换为地图坐标 X
	private float transformationX(float y) {
		// Takes the metre Y and uses its absolute value, so the sign is dropped, e.g. -30 gives 88
		// - 30 = 58.
		return 88 - Math.abs(y);
	}

	// 将定位SDK的楼层ID转换为楼层号,负数表示地下楼层
	private int getFid(int floor) {
		// Ids from 10000 to 19999 are underground: 10020 gives -(20)/10 = -2. Other positive ids
		// use (floor % 20000)/10 - 1: 20030 gives 2 and 20010 gives 0. Zero or negative ids give
		// 0. Integer division truncates, so 10025 also gives -2.
		int floorNumber;
		if (floor <= 0) {
			floorNumber = 0;
		} else if (floor / 10000 == 1) {
			floorNumber = -(floor % 10000) / 10;
		} else {
			floorNumber = (floor % 20000) / 10 - 1;
		}

		return floorNumber;
	}

	/***************** 启动实时导航 ********************************************************/
	public void startNavLocation(OnLocationDataChangeListener l) {
		Common.println(TAG, "startNavLocation");
		// stopNavLocation nulls the list, so it is rebuilt here before adding.
		if (null == mNavListenerList) {
			mNavListenerList = new ArrayList<OnLocationDataChangeListener>();

		}
		// The same listener added twice is notified twice.
		mNavListenerList.add(l);
		LocationApp.getInstance().init(mContext);
		// Registers an engine listener only when none exists; stopNavLocation clears it, so a
		// restart registers a fresh one.
		initNavLocation();
		LocationApp.getInstance().start();// 启动采样
	}

	public void stopNavLocation() {
		if (null != mNavListenerList) {
			LocationApp.getInstance().unRegisterLocationListener(mNavLocationListener);
		}
		// Stops the engine whatever else is running, including a pending single-location request.
		LocationApp.getInstance().stop();// 停止定位
		mNavListenerList = null;
		mNavLocationListener = null;
	}

	/**
	 * 
	 * 初始化定位
	 */
	private void initNavLocation() {

		if (null == mNavLocationListener) {
			mNavLocationListener = new RMLocationListener() {

				@Override
				public void onReceiveLocation(RMLocation rmLocation) {
					if (null != rmLocation) {

						// 可获取定位错误信息
						int locType = rmLocation.getError();
						// Every non-zero code, known or not, only produces a toast; only 0
						// delivers a location.
						if (locType == 1) {
							Common.Toast(mContext, TAG, "定位数据异常 : " + locType);
						} else if (locType == 2) {
							Common.Toast(mContext, TAG, "服务器问题: " + locType);
						} else if (locType == 3) {
							Common.Toast(mContext, TAG, "传感器数据问题: " + locType);
						} else if (locType == 4) {
							Common.Toast(mContext, TAG, "服务器忙: " + locType);
						} else if (locType == 5) {
							Common.Toast(mContext, TAG, "无当前建筑物定位数据: " + locType);
						} else if (locType == 601) {
							Common.Toast(mContext, TAG, "license验证失败: " + locType);
						} else if (locType == -1) {
							Common.Toast(mContext, TAG, "-1 错误: " + locType);
						} else if (locType == 0) {
							navLocationCallback(rmLocation);
						} else {

							Common.Toast(mContext, TAG, "未知错误: " + locType);
						}
					}
				}
			};

			LocationApp.getInstance().registerLocationListener(
					mNavLocationListener); // 注册监听

		}

	}

	/**
	 * Example: coordX 12500 and coordY 30000 give metres x 12.5 and y -30, then map X 58 and map Y
	 * 5.5, so X and Y swap roles.
	 */
	private void navLocationCallback(RMLocation rmLocation) {
		if (null != mNavListenerList) {
			LocationInfo l = new LocationInfo();
			int fid = getFid(rmLocation.getFloorID());
			float x = getX(rmLocation.getCoordX());
			float y = getY(rmLocation.getCoordY());
			float tempx = transformationX(y);
			float tempy = transformationY(x);

			Common.Toast(mContext, TAG, rmLocation.getFloorID() + " -- 转换后楼层ID:" + fid + " -建筑物id: " + rmLocation.buildID
					+ " --" + ":转换为米X:" + x + ":转换为米Y:" + y + ":转换为艾逛X:" + tempx + ":转换艾逛Y:" + tempy);
			l.setFid(fid);
			l.setX(tempx);
			l.setY(tempy);
			// parseInt throws NumberFormatException if buildToMid returns a string that is not a
			// decimal integer.
			l.setMallID(Integer.parseInt(buildToMid(rmLocation.buildID)));
			for (int i = 0; i < mNavListenerList.size(); i++) {
				OnLocationDataChangeListener listener = mNavListenerList
						.get(i);
				listener.onLocationChanged(LocationEnum.LocationStatus.LOCATION_OK, l);
			}
		}
	}

	/***************** 启动单次定位 ********************************************************/
	public void startSingleLocation(OnLocationDataChangeListener l) {
		if (null == mSingleListenerList) {
			mSingleListenerList = new ArrayList<OnLocationDataChangeListener>();

		}
		mSingleListenerList.add(l);
		Common.println(TAG, "startSingleLocation:" + mSingleListenerList.size());
		LocationApp.getInstance().init(mContext);
		// The callback notifies the whole single-mode list, not just l.
		initSingleLocation(l);
		LocationApp.getInstance().start();// 启动采样
	}

	public void stopSingleLocation() {
		if (null != mSingleListenerList) {
			LocationApp.getInstance().unRegisterLocationListener(
					mSingleLocationListener);
			// Leaves the engine running while the navigation listener is still set.
			if (null == mNavLocationListener) {
				LocationApp.getInstance().stop();// 停止定位
			}
		}
		mSingleListenerList = null;
		mSingleLocationListener = null;
	}

	/**
	 * 
	 * 初始化定位
	 */
	private void initSingleLocation(final OnLocationDataChangeListener l) {
		Common.println(TAG, "initSingleLocation");
		if (null == mSingleLocationListener) {
			mSingleLocationListener = new RMLocationListener() {

				@Override
				public void onReceiveLocation(RMLocation rmLocation) {
					if (null != rmLocation) {

						// 可获取定位错误信息
						int locType = rmLocation.getError();
						Common.println(TAG, "errCode:" + locType);
						if (locType == 1) {
							Common.Toast(mContext, TAG, "定位数据异常 : " + locType);
						} else if (locType == 2) {
							Common.Toast(mContext, TAG, "服务器问题: " + locType);
						} else if (locType == 3) {
							Common.Toast(mContext, TAG, "传感器数据问题: " + locType);
						} else if (locType == 4) {
							Common.Toast(mContext, TAG, "服务器忙: " + locType);
						} else if (locType == 5) {
							Common.Toast(mContext, TAG, "无当前建筑物定位数据: " + locType);
						} else if (locType == 601) {
							Common.Toast(mContext, TAG, "license验证失败: " + locType);
						} else if (locType == -1) {
							Common.Toast(mContext, TAG, "-1 错误: " + locType);
						} else if (locType == 0) {
							singleLocationCallback(rmLocation);
							// Unregisters and clears the list right after notifying, so each start
							// gives at most one good fix to the listeners added since.
							stopSingleLocation();
						} else {

							Common.Toast(mContext, TAG, "未知错误: " + locType);
						}
					}
				}
			};

			LocationApp.getInstance().registerLocationListener(
					mSingleLocationListener); // 注册监听

		}
	}

	/**
	 * Same conversion as navLocationCallback, sent to the single-mode list; the toast also prints
	 * that list.
	 */
	private void singleLocationCallback(RMLocation rmLocation) {
		if (null != mSingleListenerList) {
			LocationInfo l = new LocationInfo();
			int fid = getFid(rmLocation.getFloorID());
			float x = getX(rmLocation.getCoordX());
			float y = getY(rmLocation.getCoordY());
			float tempx = transformationX(y);
			float tempy = transformationY(x);
			Common.Toast(mContext, TAG, rmLocation.getFloorID() + " -- 转换后楼层ID:" + fid + " -建筑物id: " + rmLocation.buildID
					+ " --" + ":转换为米X:" + x + ":转换为米Y:" + y + ":转换为艾逛X:" + tempx + ":转换艾逛Y:" + tempy
					+ ":mSingleListenerList:" + mSingleListenerList);
			l.setFid(fid);
			l.setX(tempx);
			l.setY(tempy);
			l.setMallID(Integer.parseInt(buildToMid(rmLocation.buildID)));
			for (int i = 0; i < mSingleListenerList.size(); i++) {
				OnLocationDataChangeListener listener = mSingleListenerList
						.get(i);
				listener.onLocationChanged(LocationEnum.LocationStatus.LOCATION_OK, l);
			}
		}
	}

	/**
	 * Defaults to the mall id from LocationConfig; one specific building id, compared after
	 * trimming, maps to mall "43" instead.
	 */
	private String buildToMid(String buildID) {
		String mid = LocationConfig.getMid();
		if (!TextUtils.isEmpty(buildID) && buildID.trim().equals("861300010010300002"))
				 {
			mid = "43";
		}

		return mid;
	}
}
