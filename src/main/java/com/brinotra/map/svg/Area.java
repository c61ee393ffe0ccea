/*
 * Holds one map area: its outline Path with cached bounds, its id, building, type and
 * language-tagged name, a logo bitmap, and flags for focus, highlight and covered. Each outline
 * setter replaces path and bounds together, and only the rectangle setter marks the outline as
 * rectangular, which exactContains relies on. getName filters the stored name through
 * getUserLanguageStr, keeping the segment for the language chosen in AppContext. The unique color
 * pairs the area with its fill in the hit-test picture SVG draws, and matchColor compares against
 * it.
 */
package com.brinotra.map.svg;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.brinotra.map.bean.Poi;
import com.brinotra.map.config.AppContext;

import java.util.Locale;

public class Area {
    /**
     * Compared as a whole int in matchColor, so the alpha byte counts; SVG.getAreaPicture forces
     * alpha to 0xFF before drawing.
     */
    private int    mUniqueColor;             // 唯一的颜色ID, 可视作参数, 唯一 id
    private int mLoadLogoFailedTimes = 0;    // 加载失败的次数
    private boolean mIsRect = false;         // 是否是矩形的Path
    private String mId;                      // 铺位ID
    private String mName;                    // 铺位名，可能是多语言
    private String mBuildingId;
    private Poi.TPoiType mType;              // 类型
    private String mLogoFileName;            // Logo文件名
    private RectF mBounds;                   // 边界
    private RectF mTextBox;
    private Path mPath;                      // 绘制的矢量信息
    private Bitmap mBmpLogo;                 // Logo
    private boolean mIsFocus = false;        // 焦点态, 表示当前的 Poi 被聚焦
    private boolean mIsHighlight = false;    // 高亮状态
    private boolean mIsCovered = false;
    private Matrix mMatrix = null;
    private String mBizId = "";
    /**
     * Never null; setCxy changes this instance in place, so a PointF taken from getCxy follows
     * later updates.
     */
    private PointF mCxy = new PointF();

    /**
     * Gives a hit only for rectangular outlines, where the bounds equal the shape; any other shape
     * returns false even when the point lies inside it. An outline setter must have run first,
     * since mBounds is read directly.
     */
    public boolean exactContains(PointF mapXY) {
        if (mIsRect) {
            return mBounds.contains(mapXY.x, mapXY.y);
        }
        return false;
    }

    /**
     * Bounding-box test only: for an oval or circle, a point in a corner of the box still counts
     * as inside.
     */
    public boolean boundsContains(PointF mapXY) {
        return mBounds.contains(mapXY.x, mapXY.y);
    }

    public boolean matchColor(int color) {
        return mUniqueColor == color;
    }

    /**
     * When no outline setter has filled the bounds, computes them from the path on first use with
     * exact=false, so control points may enlarge the box; returns a copy that callers can change
     * freely.
     */
    public RectF bounds() {
        if (mBounds == null) {
            mBounds = new RectF();
            mPath.computeBounds(mBounds, false);
        }
        return new RectF(mBounds);
    }

    public PointF getCxy() {
        return mCxy;
    }

    public void setCxy(float cx, float cy) {
        this.mCxy.set(cx, cy);
    }

    /**
     * Traces the rectangle clockwise from the top-left corner and takes the bounds straight from
     * the arguments, e.g. (0,0,10,5) gives a 10 by 5 box.
     */
    public void setRectOutline(float left, float top, float right, float bottom) {
        Path p = new Path();
        p.moveTo(left, top);
        p.lineTo(right, top);
        p.lineTo(right, bottom);
        p.lineTo(left, bottom);
        p.lineTo(left, top);
        p.close();
        this.mPath = p;
        this.mBounds = new RectF(left, top, right, bottom);
        mIsRect = true;
    }

    public void setRoundRectOutline(RectF rect, float rx, float ry) {
        Path p = new Path();
        p.addRoundRect(rect, rx, ry, Path.Direction.CW);
        p.close();
        this.mPath = p;
        // Bounds copy the given rect, so later changes to the caller's rect do not move this area.
        this.mBounds = new RectF(rect);
    }

    public void setOvalOutline(RectF rect) {
        Path p = new Path();
        p.addOval(rect, Path.Direction.CW);
        p.close();
        this.mPath = p;
        this.mBounds = new RectF(rect);
    }

    public void setCircleOutline(float cx, float cy, float radius) {
        Path p = new Path();
        p.addCircle(cx, cy, radius, Path.Direction.CW);
        p.close();
        this.mPath = p;
        // Bounds are the circle's square box, e.g. centre (10,20) and radius 5 give (5,15,15,25).
        this.mBounds = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    /**
     * Bounds come from computeBounds with exact=false, so for curves they may be larger than the
     * drawn shape.
     */
    public void setPathOutline(Path p) {
        this.mPath = p;
        this.mBounds = new RectF();
        p.computeBounds(mBounds, false);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getBuildingId() {
        return mBuildingId;
    }

    public void setBuildingId(String bizId) {
        this.mBuildingId = bizId;
    }

    public String getName() {
        return getUserLanguageStr(mName);
    }

    /**
     * A null or empty input gives an empty string. Following the system, an English locale keeps
     * the [en-us] text and any other locale keeps the [zn-ch] text; the explicit Chinese and
     * English settings do the same. Segments in the other language are cut out and the kept tags
     * stripped, e.g. "[zn-ch]A[/zn-ch][en-us]B[/en-us]" gives "B" in English. If both tags of the
     * wanted language are not present, or the setting matches none of these, the string comes back
     * unchanged.
     */
    public String getUserLanguageStr(String str) {
        if (!TextUtils.isEmpty(str)) {
            String userLanguage = AppContext.getLanguage();

            if (userLanguage.equals(AppContext.followingSystem)) {
                String sysLanguage = Locale.getDefault().getLanguage();
                if (sysLanguage.equals(Locale.ENGLISH.getLanguage())) {
                    if (str.contains("[en-us]") && str
                            .contains("[/en-us]")) {
                        str = replace("[zn-ch]",
                                "[/zn-ch]", str);

                        str = str.replace("[en-us]", "");
                        str = str.replace("[/en-us]", "");
                    }
                } else {
                    if (str.contains("[zn-ch]") && str
                            .contains("[/zn-ch]")) {
                        str = replace("[en-us]",
                                "[/en-us]", str);

                        str = str.replace("[zn-ch]", "");
                        str = str.replace("[/zn-ch]", "");
                    }
                }
            } else if (userLanguage.equals(AppContext.Chinese)) {
                if (str.contains("[zn-ch]") && str
                        .contains("[/zn-ch]")) {
                    str = replace("[en-us]",
                            "[/en-us]", str);
                    str = str.replace("[zn-ch]", "");
                    str = str.replace("[/zn-ch]", "");
                }
            } else if (userLanguage.equals(AppContext.English)) {
                if (str.contains("[en-us]") && str
                        .contains("[/en-us]")) {
                    str = replace("[zn-ch]",
                            "[/zn-ch]", str);
                    str = str.replace("[en-us]", "");
                    str = str.replace("[/en-us]", "");
                }
            }
            return str;
        }
        return "";
    }

    // 删除 frontTag 到 endTag（含结束标签，长度为 8）之间的所有片段
    private String replace(String frontTag, String endTag, String str) {
        String strReplace;
        while (str.contains(frontTag) && str.contains(endTag)) {
            // The +8 is the end tag's length, so the cut runs from the first start tag through the
            // end of the first end tag; "[/zn-ch]" and "[/en-us]" are both 8 characters.
            strReplace = str.substring(str.indexOf(frontTag), str.indexOf(endTag) + 8);
            // Removes every copy of that exact segment, and the loop repeats until no start and
            // end tag pair remains.
            str = str.replace(strReplace, "");
        }
        return str;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public Poi.TPoiType getType() {
        return mType;
    }

    public void setType(Poi.TPoiType type) {
        this.mType = type;
    }

    public String getLogoFileName() {
        return mLogoFileName;
    }

    public void setLogoFileName(String logoFileName) {
        this.mLogoFileName = logoFileName;
    }

    public Path getPath() {
        return mPath;
    }

    /**
     * Replaces only the path; the bounds and the rectangle flag keep their earlier values.
     */
    public void setPath(Path path) {
        this.mPath = path;
    }

    public Bitmap getLogo() {
        return mBmpLogo;
    }

    public void setLogo(Bitmap logo) {
        this.mBmpLogo = logo;
    }

    public int getLoadLogoFailedTimes() {
        return mLoadLogoFailedTimes;
    }

    public void setLoadLogoFailedTimes(int loadLogoFailedTimes) {
        this.mLoadLogoFailedTimes = loadLogoFailedTimes;
    }

    public int getUniqueColor() {
        return mUniqueColor;
    }

    public void setUniqueColor(int uniqueColor) {
        this.mUniqueColor = uniqueColor;
    }

    /**
     * Returns the live field, unlike bounds(); it stays null until an outline setter or bounds()
     * fills it.
     */
    public RectF getBounds() {
        return mBounds;
    }

    public boolean isFocus() {
        return mIsFocus;
    }

    public void setFocusState(boolean isFocus) {
        this.mIsFocus = isFocus;
    }

    public boolean isHighlight() {
        return mIsHighlight;
    }

    public void setHighlightState(boolean isHighlight) {
        this.mIsHighlight = isHighlight;
    }

    public void setCoveredState(boolean isCovered) {
        mIsCovered = isCovered;
    }

    public boolean isCovered() {
        return mIsCovered;
    }

    /**
     * Copies the text box when one is set, otherwise falls back to the copied bounds.
     */
    public RectF textBox() {
        return mTextBox == null ? bounds() : new RectF(mTextBox);
    }

    public void setMatrix(Matrix matirx) {
        mMatrix = matirx;
    }

    public Matrix getMatrix() {
        return mMatrix;
    }

    public void setBizId(String bizid) {mBizId = bizid;}

    public String getBizId() {return mBizId;}
}
