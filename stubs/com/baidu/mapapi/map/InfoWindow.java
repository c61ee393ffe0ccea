// Stand-in for the Baidu map SDK (not served by any registry): a pop-up shown above a map point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor bitmap;
	final LatLng position;
	final int yOffset;
	final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.bitmap = bitmap;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}
}
