// Stand-in for the Baidu map SDK's route overlay class "overlayutil.DrivingRouteOverlay" (a sample
// class shipped with the Baidu SDK that the app keeps in its own package; not served by any
// registry). The Baidu map stand-in draws nothing: addToMap puts the start and terminal markers
// on the map (without positions, as the DrivingRouteLine stand-in carries none).
package com.garravio.brinotra.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public abstract class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap baiduMap;
	private DrivingRouteLine routeLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(DrivingRouteLine line) {
		routeLine = line;
	}

	public void addToMap() {
		if (routeLine == null)
			return;
		baiduMap.addOverlay(new MarkerOptions().icon(getStartMarker()));
		baiduMap.addOverlay(new MarkerOptions().icon(getTerminalMarker()));
	}

	/**
	 * Empty here; the SDK sample zooms the map to fit the route.
	 */
	public void zoomToSpan() {
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
