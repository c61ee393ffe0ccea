/*
 * Callback interface for map changes: the visible region as float and integer rectangles, the zoom
 * level, and the active floor and building.
 */
package com.brinotra.map.interfaces;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.EventListener;

/**
 * 地图变化监听器
 */
public interface OnMapChangedListener extends EventListener {
    void onVisibleAreaChanged(RectF rectF_F, Rect rect_I);
    void onZoomChanged(float fZoom);
    void onFloorChanged(String strFloorId, String strBuildingId);
}
