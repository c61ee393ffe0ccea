/*
 * Reports two-finger pinch gestures to an OnZoomChangedListener, once the constructor has
 * confirmed by reflection that MotionEvent offers the pointer-indexed methods. onTouchEvent reads
 * the coordinates of the first two pointers. It uses mInMultiTouchMode to choose between the
 * start, move and end callbacks: the flag is set when a second finger goes down and cleared when a
 * finger lifts or fewer than two remain. If the reflection check fails, every event is returned as
 * unhandled.
 */
package com.brinotra.map.bean.map.gesture;

import android.view.MotionEvent;

import com.brinotra.map.interfaces.OnZoomChangedListener;
import com.brinotra.map.util.LogMgr;

import java.lang.reflect.Method;

public class MultiTouchDetector {
	private final static String TAG = MultiTouchDetector.class.getSimpleName();
	
	private final OnZoomChangedListener mListener;
    private boolean mInMultiTouchMode = false;
    /**
     * Stays false unless checkAPISupport finds all four methods, and also stays false if
     * reflection throws.
     */
    private boolean mMultiTouchAPISupported = false;

    public MultiTouchDetector(OnZoomChangedListener listener) {
        mListener = listener;
        checkAPISupport();
    }

    /**
     * Check if current application can use multi-touch APIs on current
     * device. It depends on API level supported by device.
     */
    private void checkAPISupport() {
        try {
            // Counts matching methods; getPointerCount plus getPointerId(int), getX(int) and
            // getY(int) add up to 4.
            int addemFlags = 0;
            Method[] methods = MotionEvent.class.getMethods();

            // All four pointer-indexed methods must be present
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                String name = m.getName();
                Class[] params = m.getParameterTypes();

                // getPointerCount is matched by name alone, while the other three count only in
                // their single-int overload, so the no-argument getX and getY are not counted.
                if (name.equals("getPointerCount")) {
                    addemFlags++;
                } else if (name.equals("getPointerId") && 
                        (params.length == 1) && 
                        (params[0] == int.class)) {
                    addemFlags++;
                } else if (name.equals("getX") && 
                        (params.length == 1) && 
                        (params[0] == int.class)) {
                    addemFlags++;
                } else if (name.equals("getY") && 
                        (params.length == 1) && 
                        (params[0] == int.class)) {
                    addemFlags++;
                }
            }

            // Only a total of exactly four turns support on.
            if (addemFlags == 4) {
                mMultiTouchAPISupported = true;
            }
        } catch (Exception e) {
            mMultiTouchAPISupported = false;
        }
    }

    public boolean isInMultiTouchMode() {
        return mInMultiTouchMode;
    }

    public boolean isMultiTouchSupported() {
        return mMultiTouchAPISupported;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isMultiTouchSupported()) {
            return false;
        }

        boolean handled = false;

        try {
            int pointerCount = event.getPointerCount();
            // With fewer than two fingers, the second pointer cannot be read, so an open zoom is
            // closed through the onZoomEnded overload that takes no coordinates.
            if (pointerCount < 2) {
                if (mInMultiTouchMode) {
                    mListener.onZoomEnded();
                    mInMultiTouchMode = false;
                    handled = true;
                }
            } else {
                int action = event.getAction();
                // Masking removes the pointer-index bits from the action, so ACTION_POINTER_DOWN
                // and ACTION_POINTER_UP match whichever finger caused them.
                int actionCode = action & MotionEvent.ACTION_MASK;

                // Only pointers 0 and 1 are read; a third finger is ignored.
                float x0 = event.getX(0); // the first finger
                float x1 = event.getX(1); // the second finger
                float y0 = event.getY(0);
                float y1 = event.getY(1);

                switch (actionCode) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Each extra finger going down restarts the zoom with the current first two
                    // pointers.
                    mListener.onZoomStarted(x0, y0, x1, y1);
                    mInMultiTouchMode = true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if (mInMultiTouchMode) {
                        mListener.onZoomEnded(x0, y0, x1, y1);
                        mInMultiTouchMode = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mInMultiTouchMode) { // finger(s) moving...
                        mListener.onZooming(x0, y0, x1, y1);
                    }
                    break;
                default:
                    break;
                }

                // Any event with two or more pointers counts as handled, even when no callback
                // ran.
                handled = true;
            }
        } catch (Exception ex) {
            // If reading pointer data or a callback throws, the error is logged and handled keeps
            // its value at that point, normally false.
            LogMgr.e(TAG, "onTouchEvent", ex);
        }

        return handled;
    }
}
