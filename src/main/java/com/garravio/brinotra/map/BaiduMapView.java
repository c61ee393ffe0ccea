/*
 * Wraps a Baidu MapView. It places one marker per CoorInfo, shows a title popup when a marker with
 * a title is tapped, looks up the device position, and can plan a driving route from that position
 * to the first coordinate. The caller builds it with the view and the list, then calls one of the
 * setupMap overloads. That call must come before getNav, moveToMyLocation or onDestroy, because
 * setup creates mBaiduMap and mSearch. The located latitude and longitude are kept in fields
 * shared by getMyLocationAndNav, getNav and moveToMyLocation, and driving results come back
 * through onGetDrivingRouteResult, which draws the route and closes the loading dialog.
 */
package com.garravio.brinotra.map;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.StringUtil;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.ArrayList;

public class BaiduMapView implements OnGetRoutePlanResultListener {
	private Context context;
	/**
	 * 定位经纬度
	 */
	private double dLocalLat;//定位的Lat  
	private double dLocalLng;//定位的Lng
	private BaiduLocationAPI bdUtil = null;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * The constructor replaces this with the caller's list. setup writes each entry's index, and
	 * the click handler reads titles back by that index, so the list order must stay as it was at
	 * setup.
	 */
	private ArrayList<CoorInfo> coorInfoList = new ArrayList<CoorInfo>();
	private InfoWindow mInfoWindow;
	private RoutePlanSearch mSearch = null;
	/**
	 * Created only when a route is requested; the route callback closes it if it exists.
	 */
	private LoadingDialog mDialog;
	/**
	 * Background drawable of the popup button; the two-argument setupMap replaces the default.
	 */
	private int popImg = R.drawable.ic_map_popup;

	public interface OnItemClickListerner { // 点击选项点击回调函数
		void itemClick(Marker marker);
	}

	/**
	 * Stays null with setupMap(), so a marker tap then only shows the popup.
	 */
	OnItemClickListerner itemClickListener;

	/**
	 * 构造函数
	 * @param context
	 * @param mMapView
	 * @param coorInfoList
	 */
	public BaiduMapView(Context context, MapView mMapView, ArrayList<CoorInfo> coorInfoList) {
		this.context = context;
		this.mMapView = mMapView;
		this.coorInfoList = coorInfoList;
		bdUtil = BaiduLocationAPI.getInstance(this.context);//定位工具初始化
	}

	public void setupMap() {
		setup();
	}

	/**
	 * Stores the listener and popup background, then builds the map the same way as setupMap().
	 */
	public void setupMap(OnItemClickListerner itemClickListener, int popImg) {
		this.popImg = popImg;
		this.itemClickListener = itemClickListener;
		setup();
	}

	private void setup() {
		mMapView.showZoomControls(true);//显示放大缩小的按钮
		mMapView.showScaleControl(true);//显示缩放标尺
		mBaiduMap = mMapView.getMap();
		//构造缩放比例的对象
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
		// Zoom level 18 is applied before any marker is added; the camera is recentered below only
		// if the list has entries.
		mBaiduMap.setMapStatus(msu);
		for (int i = 0; i < coorInfoList.size(); i++) {
			CoorInfo coorInfo = coorInfoList.get(i);
			// The list position is stored both in the entry and in the marker's extra Bundle under
			// "index". This is how a tapped marker is mapped back to its CoorInfo.
			coorInfo.setIndex(i);
			final double dLat = coorInfo.getdLat();
			final double dLng = coorInfo.getdLng();
			final String strTitle = coorInfo.getStrTitle();
			final BitmapDescriptor mMarkerImg = coorInfo.getmMarkerImg();
			OverlayOptions mOverlayOptions = new MarkerOptions().position(
					new LatLng(dLat, dLng)).icon(mMarkerImg).zIndex(9);
			final Marker mMarker = (Marker) mBaiduMap
					.addOverlay(mOverlayOptions);
			Bundle bundle = new Bundle();
			bundle.putInt("index", i);
			mMarker.setExtraInfo(bundle);
			Common.println("dLat:" + dLat + ":dLng:" + dLng + ":strTitle:" + strTitle);
			// The click handler is registered only when this entry has a title. The handler looks
			// up the title of whichever marker was tapped, so a marker whose entry has no title
			// gets no popup.
			if (!TextUtils.isEmpty(strTitle)) {
				mBaiduMap
						.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
							@Override
							public boolean onMarkerClick(final Marker marker) {
								// 装载自定义view，并显示
								Button button = new Button(context);
								button.setBackgroundResource(popImg);
								InfoWindow.OnInfoWindowClickListener listener = null;
								// The info window is built only when the tapped marker's entry has
								// a title.
								Bundle extra = marker.getExtraInfo();
								// A marker with no extra Bundle gives a null title and therefore
								// no popup.
								String title = extra == null ? null
										: coorInfoList.get(extra.getInt("index")).getStrTitle();
								if (!TextUtils.isEmpty(title)) {
									button.setText(title);
									button.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
									button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
									// Tapping the popup only hides it.
									listener = new InfoWindow.OnInfoWindowClickListener() {
										public void onInfoWindowClick() {
											mBaiduMap.hideInfoWindow();
										}
									};
									LatLng ll = marker.getPosition();
									// -47 is passed as the info window's vertical offset from the
									// marker position.
									mInfoWindow = new InfoWindow(
											BitmapDescriptorFactory
													.fromView(button), ll, -47,
											listener);
									mBaiduMap.showInfoWindow(mInfoWindow);
								}
								// listener is non-null only when a popup was shown, so the item
								// callback fires only for titled markers.
								if (listener != null && itemClickListener != null) {
									itemClickListener.itemClick(marker);
								}
								return true;
							}
						});
			}
		}
		// With at least one entry, the camera centers on the first entry, and a location request
		// starts without routing so a later getNav or moveToMyLocation has coordinates. With an
		// empty list, nothing is centered and no location is requested.
		if (coorInfoList.size() > 0) {
			mBaiduMap
					.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
							coorInfoList.get(0).getdLat(), coorInfoList.get(0).getdLng())));
			getMyLocationAndNav(false);//获取自己的经纬度
		}
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
	}

	/**
	 * 当人目标的经纬度都得到后进行路径查询
	 */
	public void getNav() {
		// 设置起终点信息
		PlanNode stNode = PlanNode.withLocation(new LatLng(dLocalLat,
				dLocalLng));
		// The start is the last located position, which is (0,0) if no fix has arrived yet. The
		// destination is always the first entry, and an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		PlanNode enNode = PlanNode.withLocation(new LatLng(coorInfoList.get(0)
				.getdLat(), coorInfoList.get(0).getdLng()));
		// The result arrives asynchronously in onGetDrivingRouteResult.
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(
				enNode));
	}

	/**
	 * 获取我自己的经纬度
	 * @param toNav 是否需要路径规划
	 */
	public void getMyLocationAndNav(final boolean toNav) {
		// Only a routing request shows the loading dialog. Cancelling it stops the location
		// helper; otherwise the dialog is closed by onGetDrivingRouteResult.
		if (toNav) {
			mDialog = new LoadingDialog();
			mDialog.progressDialogShow(
					context,
					StringUtil.getInstance(context).getString(
							R.string.baidu_map_view_path_searching),
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							bdUtil.stop();
						}
					});
		}
		bdUtil.requestLocationInfo(new BaiduLocationAPI.SuccessLocationListenner() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// The helper is stopped on the first callback, before the position is used.
				bdUtil.stop();
				// A null location keeps the old coordinates and skips getNav when routing, so the
				// dialog stays up until the user cancels it.
				if (location != null) {
					dLocalLat = location.getLatitude();
					dLocalLng = location.getLongitude();
					if (toNav) {
						getNav();
					}
				}
			}
		});
	}

	/**
	 * 选择移动到我的位置
	 */
	public void moveToMyLocation() {
		// With no stored latitude, a fresh location is requested and the map recenters when it
		// arrives. Otherwise the map recenters at once on the stored position.
		if (dLocalLat == 0 && dLocalLat == 0 && dLocalLat == 0) {
			bdUtil.requestLocationInfo(new BaiduLocationAPI.SuccessLocationListenner() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					bdUtil.stop();
					if (location != null) {
						dLocalLat = location.getLatitude();
						dLocalLng = location.getLongitude();
						mBaiduMap.setMapStatus(MapStatusUpdateFactory
								.newLatLng(new LatLng(dLocalLat, dLocalLng)));
					}
				}
			});
		} else {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
					dLocalLat, dLocalLng)));
		}
	}

	/**
	 * 驾车 路径规划结果反馈
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null result or any error shows the apology toast and closes the dialog. A null result
		// stops here, while an error falls through to the checks below.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, R.string.baidu_map_view_sorry, Toast.LENGTH_SHORT)
					.show();
			if (mDialog != null) {
				mDialog.progressDialogClose();
			}
			if (result == null) {
				return;
			}
		}
		// This case was already toasted and closed above; this branch only returns.
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			//起终点模糊
			if (mDialog != null) {
				mDialog.progressDialogClose();
			}
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// The overlay becomes the marker click listener, is given the first route line, is
			// added, and the camera zooms to fit its span.
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
			if (mDialog != null) {
				mDialog.progressDialogClose();
			}
		}
	}

	/**
	 * Only drivingSearch is issued in this class, so the transit and walking callbacks do nothing.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitResult) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingResult) {

	}

	/**
	 * 销毁MapView 
	 */
	public void onDestroy() {
		// Exceptions from the map view are swallowed so that mSearch is still destroyed
		// afterwards.
		if (mMapView != null) {
			try {
				mMapView.onDestroy();
			} catch (Exception e) {
			}
		}
		mSearch.destroy();
	}

	/**
	 * onPause
	 */
	public void onPause() {
		// Forwarded only when a view exists; any exception is ignored.
		if (mMapView != null) {
			try {
				mMapView.onPause();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * onResume
	 */
	public void onResume() {
		if (mMapView != null) {
			try {
				mMapView.onResume();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 定制RouteOverlay
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		/**
		 * The start and end icons replace the overlay's default markers.
		 */
		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_start);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_end);
		}

	}
}
