// Stand-in for the Baidu map SDK (not served by any registry): the map controller. It draws
// nothing; it keeps the map status, the overlays, the info window and the marker listener.
// Test hooks: getOverlays() and performMarkerClick(Marker) (a tap on a marker).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMarkerClickListener markerClickListener;
	private InfoWindow infoWindow;
	private LatLng target;
	private float zoom = 12f;

	BaiduMap() {
	}

	/**
	 * Only records the centre and zoom; the SDK also moves the drawn map.
	 */
	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null)
			target = update.target;
		if (update.zoom != null)
			zoom = update.zoom;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.getOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/**
	 * Only kept here: nothing is drawn, and the window's click listener is never called.
	 */
	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	/** Test hook: what has been added with addOverlay. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Test hook: a tap on a marker, handed to the marker listener. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}
