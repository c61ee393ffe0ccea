/*
 * Callback interface for zoom gestures in start, progress and end phases, each reporting zoom,
 * change amount and focus point.
 */
package com.brinotra.map.interfaces;

public interface OnZoomChangedListener {
    void onZoomStarted(float zoom, float changeValue, float focusX, float focusY);

    void onZooming(float zoom, float changeValue, float focusX, float focusY);

    void onZoomEnded(float zoom, float changeValue, float focusX, float focusY);

    void onZoomEnded();
}
