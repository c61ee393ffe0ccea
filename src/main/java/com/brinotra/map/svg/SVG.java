package com.brinotra.map.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

import com.brinotra.map.MapInfo;
import com.brinotra.map.bean.Poi;
import com.brinotra.map.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds a parsed map drawing: the main Picture with its bounds and optional limits, the named
 * symbol pictures, map info and the list of Areas. Each focus or highlight method walks every
 * area, setting the flag true for matches and false for the rest, so each call replaces the
 * previous selection. getAreaPicture builds a color-coded hit-test picture once on demand.
 * onDestroy drops everything, after which the null-guarded methods do nothing.
 */
public class SVG {
    // package-private
    MapInfo mMapInfo;

    // svg 中的 symbol 集合
    // package-private
    HashMap<String, Picture> mSymbols;

    // package-private
    ArrayList<Area> mAreas = new ArrayList<>();

    // svg 主画面
    private Picture mPicture;

    // svg 信息边界
    private RectF mBounds;

    // svg 有效信息边界
    private RectF mLimits = null;

    // 地区矢量信息画面
    private Picture mAreaPic;

    // package-private
    void setLimits(RectF limits) {
        this.mLimits = limits;
    }

    public SVG(Picture picture, RectF bounds) {
        this.mPicture = picture;
        this.mBounds = bounds;
    }

    public PictureDrawable createPictureDrawable() {
        return new PictureDrawable(mPicture);
    }

    public MapInfo getMapInfo() {
        return mMapInfo;
    }

    public ArrayList<Area> getAreas() {
        // Returns the live list, so changes made by callers affect this map directly.
        return mAreas;
    }

    void setAreas(ArrayList<Area> areas) {
        // Appends to the current list rather than replacing it, so a second call adds the areas
        // again.
        mAreas.addAll(areas);
    }

    public Picture getPicture() {
        return mPicture;
    }

    // 按各地区唯一颜色绘制的地区图片，通过像素颜色可反查对应地区，实现快速矢量拾取
    public Picture getAreaPicture() {
        // Recorded once and cached; areas added after that are not drawn into it.
        if (mAreaPic == null) {
            mAreaPic = new Picture();
            // Uses the main picture's size, so a pixel position here matches the same spot in the
            // main picture.
            Canvas c = mAreaPic.beginRecording(mPicture.getWidth(), mPicture.getHeight());

            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            for (Area area : mAreas) {
                // Forces full alpha and stores the result back, so a pixel read from this picture
                // equals the area's color and matchColor finds it, e.g. 0x00123456 becomes
                // 0xFF123456.
                area.setUniqueColor(area.getUniqueColor() | 0xFF000000);
                p.setColor(area.getUniqueColor());
                c.drawPath(area.getPath(), p);
            }
        }
        return mAreaPic;
    }

    public RectF getBounds() {
        return mBounds;
    }

    public RectF getLimits() {
        return mLimits;
    }

    public void setAreaFocusById(String[] areaIds) {
        if (mAreas == null) {
            return;
        }

        for (Area area : mAreas) {
            // An index of zero or more from Utils.indexOf counts as a match.
            if (Utils.indexOf(areaIds, area.getId()) >= 0) {
                area.setFocusState(true);
            } else {
                area.setFocusState(false);
            }
        }
    }

    public void setAreaFocusByType(Poi.TPoiType[] types) {
        if (mAreas == null) {
            return;
        }

        for (Area area : mAreas) {
            if (Utils.indexOf(types, area.getType()) >= 0) {
                area.setFocusState(true);
            } else {
                area.setFocusState(false);
            }
        }
    }

    public void clearAllFocus() {
        if (mAreas == null) {
            return;
        }

        for (Area a : mAreas) {
            a.setFocusState(false);
        }
    }

    public boolean hasFocus() {
        if (mAreas == null) {
            return false;
        }

        for (Area a : mAreas) {
            // Stops at the first focused area.
            if (a.isFocus()) {
                return true;
            }
        }
        return false;
    }

    public void highlightAreaByName(String[] areaNames) {
        if (mAreas == null) {
            return;
        }

        for (Area a : mAreas) {
            // Compares against getName, the language-filtered name, so the given names must match
            // the current language's text.
            if (Utils.indexOf(areaNames, a.getName()) >= 0) {
                a.setHighlightState(true);
            } else {
                a.setHighlightState(false);
            }
        }
    }

    public void highlightAreaById(String[] areaIds) {
        if (mAreas == null) {
            return;
        }

        for (Area a : mAreas) {
            if (Utils.indexOf(areaIds, a.getId()) >= 0) {
                a.setHighlightState(true);
            } else {
                a.setHighlightState(false);
            }
        }
    }

    public void clearAllHighlight() {
        if (mAreas == null) {
            return;
        }

        for (Area a : mAreas) {
            a.setHighlightState(false);
        }
    }

    public HashMap<String, Picture> getSymbols() {
        return mSymbols;
    }

    /**
     * Releases symbols, areas and both pictures, and destroys the map info too; System.gc only
     * requests a collection.
     */
    public void onDestroy() {
        if (mSymbols != null) {
            mSymbols.clear();
            mSymbols = null;
        }
        if (mAreas != null) {
            mAreas.clear();
            mAreas = null;
        }
        mPicture = null;
        mAreaPic = null;
        if (mMapInfo != null) {
            mMapInfo.onDestroy();
            mMapInfo = null;
        }
        System.gc();
    }

    public void resetCoversState () {
        for (Area a : mAreas) {
            a.setCoveredState(false);
        }
    }
}
