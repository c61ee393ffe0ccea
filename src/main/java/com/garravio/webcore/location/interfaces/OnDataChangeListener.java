/*
 * Callback contract for location fixes, inertial positions, heading, and beacon and access-point
 * scan results.
 */
package com.garravio.webcore.location.interfaces;

import com.garravio.webcore.location.bean.ApInfo;
import com.garravio.webcore.location.bean.LocBeaconInfo;
import com.garravio.webcore.location.bean.LocInfo;
import com.garravio.webcore.location.util.LocationEnum;

import java.util.List;

public interface OnDataChangeListener {

    void onLocation(float x, float y, String pn);

    void onLocationInertialChanged(float x, float y);

    void onDontCorrectingInertialChanged(float x, float y);

    void onAngleChanged(float angle);

    void onScanBeaconList(List<LocBeaconInfo> infos, String name);

    /**
     * RtmapLocMgr calls this on the main thread with LOCATION_OK and a LocInfo holding floor, x, y
     * and mall id.
     */
    void onLocationChanged(LocationEnum.LocationStatus ls, LocInfo info);

    void onScanAPList(List<ApInfo> aps, String name);

}
