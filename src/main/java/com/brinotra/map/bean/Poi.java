/*
 * A MapLocation extended with id, owning floor, map area id, name, type, bounding rectangle and
 * drawable Path, so one object carries both a position and a shape; new instances start with an
 * empty name and type none.
 */
package com.brinotra.map.bean;

import android.graphics.Path;
import android.graphics.RectF;

import com.brinotra.map.bean.location.MapLocation;
import com.brinotra.map.util.LogMgr;

public class Poi extends MapLocation {

    private static final String TAG = MapLocation.class.getSimpleName();

    private String mId;
    private Floor mFloor;
    private String mMapAreaId;
    private String mName = "";
    private TPoiType mPoiType = TPoiType.none;
    private RectF mBounds;
    private Path mPath;

    /**
     * setType(String) matches these constant names exactly, case included.
     */
    public enum TPoiType {
        none, stair, elevator, escalator, toilet, merchant, parking, service, cashier, EEnd
    }

    public Poi() {
    }

    /**
     * Copies building id, floor id and coordinates through the MapLocation copy constructor; the
     * POI-specific fields keep their defaults.
     */
    public Poi(MapLocation loc) {
        super(loc);
    }

    public Floor getFloor() {
        return mFloor;
    }

    public void setFloor(Floor floor) {
        mFloor = floor;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public String getMapAreaId() {
        return mMapAreaId;
    }

    public void setMapAreaId(String mapAreaId) {
        mMapAreaId = mapAreaId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public TPoiType getType() {
        return mPoiType;
    }

    public void setType(TPoiType type) {
        mPoiType = type;
    }

    /**
     * Parses by exact constant name; an unknown or null string is logged and the previous type
     * stays, e.g. "toilet" sets toilet while "Toilet" leaves the current value.
     */
    public void setType(String type) {
        try {
            mPoiType = TPoiType.valueOf(type);

        } catch (Exception e) {
            LogMgr.e(TAG, e);
        }
    }

    public Path getPath() {
        return mPath;
    }

    public void setPath(Path path) {
        mPath = path;
    }

    public RectF getBounds() {
        return mBounds;
    }

    public void setBounds(RectF rectF) {
        mBounds = rectF;
    }
}
