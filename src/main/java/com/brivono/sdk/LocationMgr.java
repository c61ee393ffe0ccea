/*
 * Single entry point that forwards location calls to one of three managers, chosen by the type
 * passed in each call. Both BRINOTRA types go to BrinotraLocMgr and GARVOTRO_WIFI goes to
 * GarvotroLocMgr. RTMAP_LOC goes to RtmapLocMgr, but only for start and stop. initConfig stores
 * the context, mall id, mode and debug flag in LocationConfig and Common, and initLocationServer
 * binds the chosen service. The type from the latest of these two calls is kept, and only setAngle
 * reads it.
 */
package com.brivono.sdk;

import android.content.Context;

import com.brivono.sdk.Config.LocationConfig;
import com.brivono.sdk.brinotra.BrinotraLocMgr;
import com.brivono.sdk.garvotro.GarvotroLocMgr;
import com.brivono.sdk.interfaces.OnLocationDataChangeListener;
import com.brivono.sdk.rtmap.RtmapLocMgr;
import com.brivono.sdk.util.Common;
import com.brivono.sdk.util.LocationEnum;

/**
 * 定位入口：保存定位配置(LocationConfig)，按定位类型把服务的初始化、注销和单次/导航定位的
 * 开始、停止交给对应的定位SDK：
 * BRINOTRA_BT、BRINOTRA_WIFI → BrinotraLocMgr；GARVOTRO_WIFI → GarvotroLocMgr；RTMAP_LOC → RtmapLocMgr。
 * 其它类型(CLOUD_POSITION_BT、BRINOTRA_WIFI_BT)没有实现，不做任何事。
 */
public class LocationMgr {
	private static final String TAG = LocationMgr.class.getSimpleName();
	private static LocationMgr mInstance;

	private LocationEnum.LocationType mLocationType;

	private LocationMgr() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized LocationMgr getInstance() {
		if (mInstance == null) {
			mInstance = new LocationMgr();
		}
		return mInstance;
	}

	private static boolean isBrinotra(LocationEnum.LocationType type) {
		return type == LocationEnum.LocationType.BRINOTRA_BT || type == LocationEnum.LocationType.BRINOTRA_WIFI;
	}

	/**
	 * @param context 须为Activity
	 * @param mid 商场ID
	 * @param type 定位类型
	 * @param mode 环境标识(Constant.getApi())
	 * @param debug 是否输出调试日志
	 */
	public void initConfig(Context context, String mid, LocationEnum.LocationType type, String mode, boolean debug) {
		// Only records settings; no service is bound until initLocationServer.
		LocationConfig.setContext(context);
		LocationConfig.setMid(mid);
		LocationConfig.mode = mode;
		Common.setDebug(debug);
		mLocationType = type;
		Common.println(TAG, "initConfig:mid:" + mid + ":type:" + type + ":mode:" + mode);
	}

	/**
	 * 绑定定位服务
	 */
	public void initLocationServer(Context context, String mid, LocationEnum.LocationType type) {
		LocationConfig.setMid(mid);
		mLocationType = type;
		Common.println(TAG, "initLocationServer:mid:" + mid + ":type:" + type);
		// RTMAP_LOC and the other types bind nothing here.
		if (isBrinotra(type)) {
			BrinotraLocMgr.getInstance().initService(type);
		} else if (type == LocationEnum.LocationType.GARVOTRO_WIFI) {
			GarvotroLocMgr.getInstance().initService();
		}
	}

	/**
	 * 注销定位服务
	 */
	public void destroyLocationServer(Context context, LocationEnum.LocationType type) {
		Common.println(TAG, "destroyLocationServer:type:" + type);
		// Pass the same type that was used to bind, because the choice comes from this parameter,
		// not from stored state.
		if (isBrinotra(type)) {
			BrinotraLocMgr.getInstance().onDestroy();
		} else if (type == LocationEnum.LocationType.GARVOTRO_WIFI) {
			GarvotroLocMgr.getInstance().destroyServer();
		}
	}

	/**
	 * Types without a manager are ignored, and the listener is not passed on.
	 */
	public void startSingleLocation(LocationEnum.LocationType type, OnLocationDataChangeListener listener) {
		if (isBrinotra(type)) {
			BrinotraLocMgr.getInstance().startSingleLocation(listener);
		} else if (type == LocationEnum.LocationType.GARVOTRO_WIFI) {
			GarvotroLocMgr.getInstance().startSingleLocation(listener);
		} else if (type == LocationEnum.LocationType.RTMAP_LOC) {
			RtmapLocMgr.getInstance().startSingleLocation(listener);
		}
	}

	/**
	 * 停止最近开始的单次定位
	 */
	public void stopSingleLocation(LocationEnum.LocationType type) {
		if (isBrinotra(type)) {
			BrinotraLocMgr.getInstance().stopSingleLocation();
		} else if (type == LocationEnum.LocationType.GARVOTRO_WIFI) {
			GarvotroLocMgr.getInstance().stopSingleLocation();
		} else if (type == LocationEnum.LocationType.RTMAP_LOC) {
			RtmapLocMgr.getInstance().stopSingleLocation();
		}
	}

	public void startNavLocation(LocationEnum.LocationType type, OnLocationDataChangeListener listener) {
		if (isBrinotra(type)) {
			BrinotraLocMgr.getInstance().startNavLocation(listener);
		} else if (type == LocationEnum.LocationType.GARVOTRO_WIFI) {
			GarvotroLocMgr.getInstance().startNavLocation(listener);
		} else if (type == LocationEnum.LocationType.RTMAP_LOC) {
			RtmapLocMgr.getInstance().startNavLocation(listener);
		}
	}

	/**
	 * 停止最近开始的导航定位
	 */
	public void stopNavLocation(LocationEnum.LocationType type) {
		if (isBrinotra(type)) {
			BrinotraLocMgr.getInstance().stopNavLocation();
		} else if (type == LocationEnum.LocationType.GARVOTRO_WIFI) {
			GarvotroLocMgr.getInstance().stopNavLocation();
		} else if (type == LocationEnum.LocationType.RTMAP_LOC) {
			RtmapLocMgr.getInstance().stopNavLocation();
		}
	}

	/**
	 * 设置建筑偏转角度(商场信息的mos)：惯导(Inertial)从LocationConfig读取；GARVOTRO_WIFI定位时也交给它
	 */
	public void setAngle(double angle) {
		LocationConfig.setAngle(angle);
		// The stored type, not a parameter, decides whether the angle is forwarded. It reaches
		// GarvotroLocMgr only after initConfig or initLocationServer has set GARVOTRO_WIFI. The
		// angle is stored in LocationConfig for every type.
		if (mLocationType == LocationEnum.LocationType.GARVOTRO_WIFI) {
			GarvotroLocMgr.getInstance().setHeading(angle);
		}
	}
}
