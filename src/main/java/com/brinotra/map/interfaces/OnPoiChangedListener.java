package com.brinotra.map.interfaces;

import android.graphics.Point;

import com.brinotra.map.bean.Poi;

import java.util.EventListener;

/**
 * The Point goes along with the Poi, so it is still there when the Poi is null.
 */
public interface OnPoiChangedListener extends EventListener {
    /**
     * Poi被选中
     * @param poiBean 栅格就近点; null表示未吸附点
     * @param manuallyDone true 手动操作; false 程序解析
     */
    void onPoiChanged(Poi poiBean, Point point, boolean manuallyDone);
}
