/*
 * Runs navigation-mode indoor location through LocationMgr and draws each result on a MapView,
 * using one instance per process. requestNavLocation starts location with the type that
 * LocationTypeConfig gives for the stored context. The callback it registers turns beacon and AP
 * scan lists into JSON arrays for the map, draws the position, angle and inertial icons, and
 * reports each status to the NavLocationListener. The map view is set only by drawImage, so
 * drawing callbacks that arrive before it are skipped. stopLocation clears every icon, then stops
 * location for the type read again from config.
 */
package com.garravio.webcore.location;

import android.content.Context;

import com.garravio.webcore.R;
import com.garravio.webcore.config.LocationTypeConfig;
import com.garravio.webcore.location.bean.ApInfo;
import com.garravio.webcore.location.bean.LocBeaconInfo;
import com.garravio.webcore.location.bean.LocInfo;
import com.garravio.webcore.location.interfaces.OnDataChangeListener;
import com.garravio.webcore.location.util.LocationEnum;
import com.garravio.webcore.util.Common;
import com.brinotra.map.MapView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航模式定位
 */
public class NavLocation {
	private Context context;
	/**
	 * Replaced on each requestNavLocation; the registered callback reads this field, so a newer
	 * request takes over the results of this shared instance.
	 */
	private NavLocationListener mListener;
	private String TAG=NavLocation.class.getSimpleName();
	/**
	 * 地图控件
	 */
	private MapView mMapView = null;
	public interface NavLocationListener {
		/**
		 * 室内导航定位成功监听
		 * @param success
		 */
		void onNavLocation(boolean success,LocInfo coordinate);
	}
	private static NavLocation instance;

	/**
	 * 获取自己
	 * @param context
	 * @return
	 */
	public static synchronized NavLocation getInstance(Context context) {
		// The context of the first caller is kept, and contexts passed later are ignored.
		if (instance == null) {
			instance = new NavLocation(context);
		}
		return instance;
	}

	/**
	 * 私有化构造
	 * @param context
	 */
	private NavLocation(Context context) {
		this.context = context;
		Common.println("MallcooLocationV2");
	}

	public void requestNavLocation(NavLocationListener listener) {
		mListener = listener;
		// The location type is looked up from config on each request, and stopLocation looks it up
		// again when stopping.
		LocationMgr.getInstance().startNavLocation(LocationTypeConfig.getLocationType(context), new OnDataChangeListener() {
			/**
			 * 扫描到强信号Beacon
			 */
			@Override
			public void onScanBeaconList(List<LocBeaconInfo> mLocServerBeaconInfoList, String fid) {
				try {
					JSONArray jsonArray = new JSONArray();
					// Each beacon becomes one object with rssi, minor, major, x, y, fid and mid,
					// so three beacons give a three-element array drawn for floor fid.
					for (int i = 0; i < mLocServerBeaconInfoList.size(); i++) {
						LocBeaconInfo locBean = mLocServerBeaconInfoList.get(i);
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("rssi", locBean.getRssi());
						jsonObject.put("minor", locBean.getMinor());
						jsonObject.put("x", locBean.getBeanconX());
						jsonObject.put("y", locBean.getBeanconY());
						jsonObject.put("fid", locBean.getFid());
						jsonObject.put("mid", locBean.getMid());
						jsonObject.put("major", locBean.getMajor());
						jsonArray.put(jsonObject);
					}
					if (mMapView != null) {
						mMapView.drawScanBeaconIcon(jsonArray, fid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			/**
			 * 扫描到强信号AP
			 */
			@Override
			public void onScanAPList(List<ApInfo> mLocServerAPInfoList, String fid) {
				try {
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < mLocServerAPInfoList.size(); i++) {
						ApInfo locBean = mLocServerAPInfoList.get(i);
						// AP entries carry name and the x and y from getPos() in place of the
						// beacon's major, minor and mid.
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("rssi", locBean.getRssi());
						jsonObject.put("name", locBean.getName());
						jsonObject.put("x", locBean.getPos().x);
						jsonObject.put("y", locBean.getPos().y);
						jsonObject.put("fid", locBean.getFid());
						jsonArray.put(jsonObject);
					}
					if (mMapView != null) {
						mMapView.drawScanAPIcon(jsonArray, fid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
			/**
			 * 惯性移动监听 -->实时更新惯性位置
			 */
			@Override
			public void onLocationInertialChanged(float x, float y) {
				if (mMapView!=null){
					mMapView.drawInertialIcon(x,y);
				}
			}
			/**
			 * 惯性矫正监听 -->最后更新惯性位置
			 */
			@Override
			public void onDontCorrectingInertialChanged(float x, float y) {
							}
			/**
			 * 定位状态监听 成功或者失败
			 */
			@Override
			public void onLocationChanged(LocationEnum.LocationStatus status,LocInfo coordinate) {
				// Any status other than LOCATION_OK is reported as a failure, and the coordinate
				// is passed on unchanged in both cases.
				if (status==LocationEnum.LocationStatus.LOCATION_OK){
					mListener.onNavLocation(true,coordinate);
				}else {
					mListener.onNavLocation(false,coordinate);
				}
			}

			/**
			 * 室内定位监听
			 * @param x
			 * @param y
			 * @param fid
			 */
			@Override
			public void onLocation(float x, float y, String fid) {
				Common.println(TAG+"onLocation:","x:"+x+":y:"+y);
				if (mMapView != null) {
					mMapView.drawLocIcon(x, y, fid);
				}
			}
			/**
			 * 监听角度改变
			 *
			 * @param angle 角度
			 */
			@Override
			public void onAngleChanged(float angle) {
				if(mMapView !=null){
						mMapView.drawAngleIcon(angle);
				}

			}
		});
	}
	/**
	 * 定位成功切换楼层并且绘制
	 *
	 */

	public void drawImage(MapView mMapView,LocInfo mLocationInfo){
		// Stores the map so the location callbacks can draw from now on.
		this.mMapView = mMapView;
		Common.println("定位成功切换地图:"+mLocationInfo.getFid());
		// Loads the floor given by the fix's floor id as a string, then places the navigation icon
		// at the fix's x and y.
		mMapView.loadMap("" + mLocationInfo.getFid());
		mMapView.drawNavIcon((float) mLocationInfo.getX(), (float) mLocationInfo.getY());
	}

	/**
	 * 关闭室内定位功能
	 */
	public void stopLocation(){
		// Icons are cleared only after drawImage has set a map, but location is stopped in either
		// case.
		if (mMapView !=null){
			mMapView.clearScanBeaconIcon();
			mMapView.clearAngleIcon();
			mMapView.clearLocIcon();
			mMapView.clearNavIcon();
			mMapView.clearInertialIcon();
			mMapView.clearScanApIcon();
			mMapView.clearSingleIcon(R.drawable.ic_map_loc_point);
		}
			LocationMgr.getInstance().stopNavLocation(LocationTypeConfig.getLocationType(context));
	}
}
