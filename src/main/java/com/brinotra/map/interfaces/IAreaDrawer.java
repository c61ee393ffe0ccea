package com.brinotra.map.interfaces;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brinotra.map.svg.Area;

/**
 * 绘制地区的实现者，代码在接口的意义是可以有更多的选择完成不同样式的绘制，
 * 以适应框架之外不同的应用要求
 */
public interface IAreaDrawer {

    /**
     * 在画布上绘制铺位高亮内容
     * @param canvas 画布，用于内容绘制
     * @param area 铺位对象，包含绘制该铺位的完整信息
     */
    void drawHighlight(Canvas canvas, Area area);

    /**
     * 绘制铺位焦点，这个不同于高亮，焦点是指当前地图需要限制视图只显示这个铺位，
     * 同时隐藏其他内容
     * @param canvas 画布，用于焦点铺位绘制
     * @param area 铺位对象，包含绘制该铺位的完整信息
     */
    void drawFocus(Canvas canvas, Area area);

    /**
     * 绘制可见铺位的名称/logo
     * @param canvas 画布，用于铺位名称/logo的绘制
     * @param area 铺位对象，包含绘制该铺位的完整信息
     * @param center 该铺位的绘制中心（地图坐标系）
     */
    void drawNameOrLogo(Canvas canvas, Area area, Rect center);

    /**
     * 绘制可见铺位的名称
     * @param canvas 画布，用于铺位名称的绘制
     * @param area 铺位对象，包含绘制该铺位的完整信息
     * @param center 铺位的绘制中心（地图坐标系）
     */
    void drawName(Canvas canvas, Area area, Point center);

    /**
     * 绘制可见铺位的logo
     * @param canvas 画布，用于铺位logo的绘制
     * @param area 铺位对象，包含绘制该铺位的完整信息
     * @param src 铺位logo图片矩形区域
     * @param tar logo区域在canvas上的实际映射
     * @param rcIntersect logo矩形区域与可见区域矩形的交集
     */
    void drawCommenIcon(Canvas canvas, Area area, RectF src, RectF tar, Rect rcIntersect, Rect loadingImgRect);

    /**
     * Overload without geometry; the implementer works out logo placement from the area itself.
     */
    void drawCommenIcon(Canvas canvas, Area area);
}
