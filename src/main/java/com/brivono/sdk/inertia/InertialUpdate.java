/*
 * Snaps a stream of 2D points onto straight or diagonal tracks. Each update measures the step from
 * the last accepted point to the new one. Steps between 20° and 70° from the x axis are rotated
 * about their start onto the nearest 45° diagonal, keeping their length. Steps within 20° of
 * either axis go to verInertialCorrecting, which adds up the sideways drift of a run of steps in
 * one direction and removes it, so the run stays on one line. curveDeltaMap holds the last output,
 * verDeltaMap the last raw end point, and eight direction maps hold the current run. Without a
 * prior setPoint, the first update only stores its point and returns null.
 */
package com.brivono.sdk.inertia;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class InertialUpdate {

    private String TAG = InertialUpdate.class.getSimpleName();

    /**
     * Band limits in radians for the step angle tempB, which is atan(|dy|/|dx|) and so lies
     * between 0 and 90 degrees.
     */
    private double angle20 = Math.toRadians(20.0);
    private double angle45 = Math.toRadians(45.0);
    private double angle70 = Math.toRadians(70.0);
    private double angle90 = Math.toRadians(90.0);

    /**
     * 朝向在左
     */
    private int ornOnTheLeft = 1;
    /**
     * 朝向左下
     */
    private int ornOnLowerLeft = 2;
    /**
     * 朝向在右
     */
    private int ornOnTheRight = 3;
    /**
     * 朝向右下
     */
    private int ornOnLowerRight = 4;
    /**
     * 朝向左上
     */
    private int verOnTheLeft = 5;
    /**
     * 朝向左下
     */
    private int verOnLowerLeft = 6;
    /**
     * 朝向右上
     */
    private int verOnTheRight = 7;
    /**
     * 朝向右下
     */
    private int verOnLowerRight = 8;

    /**
     * Loop index shared by the first/last scans in both correcting methods; each scan expects it
     * to start at 0 and sets it back to 0 when done.
     */
    private int iterPosition = 0;

    /**
     * ornOnTheLeftMap:x方向偏移正常,y方向累计要加上多少
     * ornOnLowerLeftMap:x方向偏移正常,y方向累计要加上多少
     * ornOnTheRightMap:x方向偏移正常,y方向累计要加上多少
     * ornOnLowerRightMap:x方向偏移正常,y方向累计要加上多少
     * verOnTheLeftMap:y方向偏移正常,x方向累计要加上多少
     * verOnLowerLeftMap:y方向偏移正常,x方向累计要加上多少
     * verOnTheRightMap:y方向偏移正常,x方向累计要加上多少
     * verOnLowerRightMap:y方向偏移正常,x方向累计要加上多少
     * verDeltaMap:用来计算y方向和x方向谁偏移正常使用
     * curveDeltaMap:用来计算曲线纠偏使用数据
     */
    private LinkedHashMap<String, double[]> ornOnTheLeftMap = new LinkedHashMap<>();
    /**
     * The orn maps collect runs where |dx| > |dy| and correct y; each entry is {|dx|, |dy|}, and a
     * step ending at an already stored point replaces that entry instead of adding one.
     */
    private LinkedHashMap<String, double[]> ornOnLowerLeftMap = new LinkedHashMap<>();
    private LinkedHashMap<String, double[]> ornOnTheRightMap = new LinkedHashMap<>();
    private LinkedHashMap<String, double[]> ornOnLowerRightMap = new LinkedHashMap<>();

    /**
     * The ver maps collect runs where |dx| <= |dy| and correct x, with the same entry layout.
     */
    private LinkedHashMap<String, double[]> verOnTheLeftMap = new LinkedHashMap<>();
    private LinkedHashMap<String, double[]> verOnLowerLeftMap = new LinkedHashMap<>();
    private LinkedHashMap<String, double[]> verOnTheRightMap = new LinkedHashMap<>();
    private LinkedHashMap<String, double[]> verOnLowerRightMap = new LinkedHashMap<>();

    /**
     * Per-direction maps hold one streak of |dx|,|dy| steps keyed by each step's raw end point, so
     * identical steps within a streak are each counted.
     */
    private LinkedHashMap<String, double[]> verDeltaMap = new LinkedHashMap<>();
    /**
     * Holds the last returned point or the setPoint anchor, plus the new raw point during a call;
     * in insertion order, its first and last entries are the step's start and end.
     */
    private LinkedHashMap<String, double[]> curveDeltaMap = new LinkedHashMap<>();

    /**
     * 清空map数据
     */
    public void clear() {
        // Emptying verDeltaMap makes the next near-axis step start from the curve's start point.
        // Passing 0, which matches no direction code, empties all eight direction maps;
        // curveDeltaMap is left as is.
        verDeltaMap.clear();
        clearOtherSumIntegral(0);
    }

    /**
     * Returns the corrected point, or null when either coordinate is 0, when the point is already
     * stored, or when no earlier point exists.
     */
    public double[] update(double[] initPoint) {
        return curveInertialCorrecting(initPoint);
    }

    /**
     * Anchors the track at (x, y), so the next update measures its step from here; the direction
     * maps are kept, so a run in progress can continue past an anchor.
     */
    public void setPoint(double x, double y) {
        curveDeltaMap.clear();
        verDeltaMap.clear();
        curveDeltaMap.put(x + ":" + y, new double[]{x, y});
    }

    /**
     * 曲线惯性纠偏
     *
     * @param initPoint
     */
    private double[] curveInertialCorrecting(double[] initPoint) {
        double x = initPoint[0];
        double y = initPoint[1];
        double x1 = 0;
        double y1 = 0;
        double x2 = 0;
        double y2 = 0;
        // Zero doubles as "no point" throughout, so an input lying on either axis is rejected.
        if (x == 0 || y == 0) {
            return null;
        }
        // A point already stored adds no step; null is returned and state is untouched.
        double[] valueData = curveDeltaMap.get(x + ":" + y);
        if(valueData != null){
            return null;
        }
        curveDeltaMap.put(x + ":" + y, new double[]{x, y});
        // LinkedHashMap keeps insertion order, so the scan takes the oldest entry as (x1, y1) and
        // the point just added as (x2, y2).
        if (curveDeltaMap.size() >= 2) {
            Iterator<String> iterator = curveDeltaMap.keySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                double[] val = curveDeltaMap.get(key);

                if (iterPosition == 0) {
                    x1 = val[0];
                    y1 = val[1];
                }

                if (iterPosition == curveDeltaMap.size() - 1) {
                    x2 = val[0];
                    y2 = val[1];
                }
                iterPosition++;
            }
            iterPosition = 0;
        }
        // With only one stored point the scan is skipped and these stay 0, which is how the first
        // update on a fresh instance returns null while keeping its point.
        if (x1 == 0 || y1 == 0 || x2 == 0 || y2 == 0) {
            return null;
        }
        // x3/y3 are the step with y flipped (y3 = -dy); rotated offsets are flipped back through
        // y1 - tempDiffY.
        double x3 = x2 - x1;
        double y3 = y1 - y2;
        double dx = x2 - x1;
        double dy = y2 - y1;
        double absDx = Math.abs(dx);
        double absDy = Math.abs(dy);
        // If dx is 0 the ratio is infinite, or NaN when dy is also 0, but such steps reach the
        // final else because neither sign test holds.
        double tempA = absDy / absDx;
        double tempB = Math.atan(tempA);
        // Opposite signs: in the (x3, y3) frame the step lies at angle tempB in the first
        // quadrant, or in the third when dx < 0.
        if (dx > 0 && dy < 0 || dx < 0 && dy > 0) {
            // Within 20° of the x axis: treated as a near-axis run; if that returns null, the raw
            // point is kept.
            if (tempB > 0 && tempB <= angle20) {
                //20度中间区域
                double[] data = verInertialCorrecting(new double[]{x1, y1}, new double[]{x2, y2});
                if (data != null) {
                    x = data[0];
                    y = data[1];
                }
            }else if (tempB > angle20 && tempB <= angle45) {
                //25度中间区域
                double tempDiffX = Math.cos(angle45 - tempB) * x3 - Math.sin(angle45 - tempB) * y3;
                // Together with tempDiffX this rotates (x3, y3) counterclockwise by 45° - tempB,
                // keeping the length. Example: (10,10) to (13,8) gives tempB ≈ 33.7°, a rotation
                // of ≈ 11.3°, offsets ≈ 2.55 each, and a result of about (12.55, 7.45); the length
                // stays √13.
                double tempDiffY = Math.sin(angle45 - tempB) * x3 + Math.cos(angle45 - tempB) * y3;
                x = x1 + tempDiffX;
                y = y1 - tempDiffY;
                // A diagonal step ends any axis run, so verDeltaMap and all direction maps are
                // emptied.
                clear();
            } else if (tempB >= angle45 && tempB < angle70) {
                //45度中心区域
                double tempDiffX = Math.cos(tempB - angle45) * x3 + Math.sin(tempB - angle45) * y3;
                // Clockwise rotation by tempB - 45° brings 45°–70° steps down onto the diagonal;
                // exactly 45° was already caught by the band above, with a rotation of zero.
                double tempDiffY = Math.cos(tempB - angle45) * y3 - Math.sin(tempB - angle45) * x3;
                x = x1 + tempDiffX;
                y = y1 - tempDiffY;
                clear();
            } else if (tempB < angle90 && tempB >= angle70) {
                //70的中心区域
                double[] data = verInertialCorrecting(new double[]{x1, y1}, new double[]{x2, y2});
                // Within 20° of the y axis: same near-axis path, which chooses the axis itself by
                // comparing |dx| and |dy|.
                if (data != null) {
                    x = data[0];
                    y = data[1];
                }
            }
        } else if (dx > 0 && dy > 0 || dx < 0 && dy < 0) {
            if (tempB > 0 && tempB <= angle20) {
                //20度中间区域
                double[] data = verInertialCorrecting(new double[]{x1, y1}, new double[]{x2, y2});
                if (data != null) {
                    x = data[0];
                    y = data[1];
                }
            }else if (tempB > angle20 && tempB <= angle45) {
                //25度中间区域
                double tempDiffX = Math.cos(angle45 - tempB) * x3 + Math.sin(angle45 - tempB) * y3;
                // Clockwise by 45° - tempB, moving the angle from -tempB to -45°.
                double tempDiffY = Math.cos(angle45 - tempB) * y3 - Math.sin(angle45 - tempB) * x3;
                x = x1 + tempDiffX;
                y = y1 - tempDiffY;
                clear();
            } else if (tempB >= angle45 && tempB < angle70) {
                //45度中心区域
                double tempDiffX = Math.cos(tempB - angle45) * x3 - Math.sin(tempB - angle45) * y3;
                // Counterclockwise by tempB - 45°, again landing on -45°.
                double tempDiffY = Math.sin(tempB - angle45) * x3 + Math.cos(tempB - angle45) * y3;
                x = x1 + tempDiffX;
                y = y1 - tempDiffY;
                clear();
            } else if (tempB < angle90 && tempB >= angle70) {
                //70的中心区域
                double[] data = verInertialCorrecting(new double[]{x1, y1}, new double[]{x2, y2});
                if (data != null) {
                    x = data[0];
                    y = data[1];
                }
            }
        } else {
            // dx or dy is 0: the step is passed through unchanged and no run state is touched.
            x = x2;
            y = y2;
        }
        // Only the output is kept, so the next step is measured from the corrected point rather
        // than from this raw input.
        curveDeltaMap.clear();
        curveDeltaMap.put(x + ":" + y, new double[]{x, y});
        return new double[]{x, y};
    }

    /**
     * 坐标y方向和x方向纠偏
     *
     * @param firstPoint
     * @param secondPoint
     */
    private double[] verInertialCorrecting(double[] firstPoint, double[] secondPoint) {
        double x = 0;
        double y = 0;
        double x1 = 0;
        double y1 = 0;
        double x2 = 0;
        double y2 = 0;
        double xf = firstPoint[0];
        double yf = firstPoint[1];
        double xs = secondPoint[0];
        double ys = secondPoint[1];
        // verDeltaMap may still hold the previous call's raw end point. Because put keeps an
        // existing key's position, that older entry stays first, and the step runs from raw end to
        // raw end rather than from the corrected firstPoint. Only after clear() or setPoint is
        // firstPoint the start.
        verDeltaMap.put(xf + ":" + yf, new double[]{xf, yf});
        verDeltaMap.put(xs + ":" + ys, new double[]{xs, ys});

        if (verDeltaMap.size() >= 2) {
            Iterator<String> iterator = verDeltaMap.keySet().iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                double[] val = verDeltaMap.get(key);

                if (iterPosition == 0) {
                    x1 = val[0];
                    y1 = val[1];
                }

                if (iterPosition == verDeltaMap.size() - 1) {
                    x2 = val[0];
                    y2 = val[1];
                }
                iterPosition++;
            }
            iterPosition = 0;
        }
        // A step whose start or end has a zero coordinate is treated as missing and yields null.
        if (x1 == 0 || y1 == 0 || x2 == 0 || y2 == 0) {
            return null;
        }
        double dx = x2 - x1;
        double dy = y2 - y1;
        double absDx = Math.abs(dx);
        double absDy = Math.abs(dy);
        // The run is keyed by the step's raw end point and sums these {|dx|, |dy|} pairs.
        String valueKey = x2 + ":" + y2;
        double[] deltaData = new double[]{absDx, absDy};

        // Ties go to this branch: the run is treated as moving along y, and x is corrected by the
        // run's summed |dx|.
        if (absDx <= absDy) {
            if (dx < 0 && dy < 0) {
                //朝向左上
                verOnTheLeftMap.put(valueKey, deltaData);
                // Moving left, so the drift is added back. Example: raw steps
                // (100,100)→(99,90)→(98,80) each have dx = -1; the sums are 1 then 2, so x comes
                // out 100 both times while y follows the raw values.
                double sumIntegral = getSumIntegralDx(verOnTheLeft);
                x = x2 + sumIntegral;
                y = y2;
            } else if (dx > 0 && dy < 0) {
                //朝向右上
                verOnTheRightMap.put(valueKey, deltaData);
                double sumIntegral = getSumIntegralDx(verOnTheRight);
                // Moving right, so the summed drift is subtracted.
                x = x2 - sumIntegral;
                y = y2;
            } else if (dx < 0 && dy > 0) {
                //朝向左下
                verOnLowerLeftMap.put(valueKey, deltaData);
                double sumIntegral = getSumIntegralDx(verOnLowerLeft);
                x = x2 + sumIntegral;
                y = y2;
            } else if (dx > 0 && dy > 0) {
                //朝向右下
                verOnLowerRightMap.put(valueKey, deltaData);
                double sumIntegral = getSumIntegralDx(verOnLowerRight);
                x = x2 - sumIntegral;
                y = y2;
            } else {
                // dx is 0 here, so there is no drift; the raw point is returned and every run is
                // dropped.
                x = x2;
                y = y2;
                clearOtherSumIntegral(0);
            }
        } else {
            // x dominant: y is corrected by the run's summed |dy|, subtracted when y grows and
            // added when it shrinks.
            if (dx < 0 && dy > 0) {
                //朝向左下
                ornOnLowerLeftMap.put(valueKey, deltaData);
                double sumIntegral = getSumIntegralDy(ornOnLowerLeft);
                x = x2;
                y = y2 - sumIntegral;
            } else if (dx < 0 && dy < 0) {
                //朝向左上
                ornOnTheLeftMap.put(valueKey, deltaData);
                double sumIntegral = getSumIntegralDy(ornOnTheLeft);
                x = x2;
                y = y2 + sumIntegral;
            } else if (dx > 0 && dy > 0) {
                //朝向右下
                ornOnLowerRightMap.put(valueKey, deltaData);
                double sumIntegral = getSumIntegralDy(ornOnLowerRight);
                x = x2;
                y = y2 - sumIntegral;
            } else if (dx > 0 && dy < 0) {
                //朝向右上
                ornOnTheRightMap.put(valueKey, deltaData);
                double sumIntegral = getSumIntegralDy(ornOnTheRight);
                x = x2;
                y = y2 + sumIntegral;
            } else {
                // dy is 0 here, so there is nothing to correct and every run is dropped.
                x = x2;
                y = y2;
                clearOtherSumIntegral(0);
            }
        }
        verDeltaMap.clear();
        // Keeping only the raw end point makes the next call measure from it, not from the
        // corrected output.
        verDeltaMap.put(x2 + ":" + y2, new double[]{x2, y2});
        return new double[]{x, y};
    }


    private double getSumIntegralDx(int directionType) {
        return getSumIntegral(directionType, 0);
    }

    private double getSumIntegralDy(int directionType) {
        return getSumIntegral(directionType, 1);
    }

    /**
     * Picks the map for the direction code and empties every other direction map, so a change of
     * direction starts a fresh run. It then returns the chosen sum, index 0 for |dx| and 1 for
     * |dy|, which includes the step just added.
     */
    private double getSumIntegral(int directionType, int type) {
        LinkedHashMap<String, double[]> map = null;
        if (ornOnTheLeft == directionType) {
            map = ornOnTheLeftMap;
        } else if (ornOnLowerLeft == directionType) {
            map = ornOnLowerLeftMap;
        } else if (ornOnTheRight == directionType) {
            map = ornOnTheRightMap;
        } else if (ornOnLowerRight == directionType) {
            map = ornOnLowerRightMap;
        } else if (verOnTheLeft == directionType) {
            map = verOnTheLeftMap;
        } else if (verOnLowerLeft == directionType) {
            map = verOnLowerLeftMap;
        } else if (verOnTheRight == directionType) {
            map = verOnTheRightMap;
        } else if (verOnLowerRight == directionType) {
            map = verOnLowerRightMap;
        }
        clearOtherSumIntegral(directionType);
        double[] sumIntegral = sumIntegral(map);
        return sumIntegral[type];
    }

    /**
     * Adds up the stored {|dx|, |dy|} pairs; an empty map gives {0, 0}.
     */
    private double[] sumIntegral(LinkedHashMap<String, double[]> map) {
        double sumabsdx = 0;
        double sumabsdy = 0;
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            double[] val = map.get(key);
            sumabsdx += val[0];
            sumabsdy += val[1];
        }
        return new double[]{sumabsdx, sumabsdy};
    }

    /**
     * Empties every direction map except the one for directionType; a value matching no code, such
     * as the 0 from clear() or the zero-step branches, empties all eight.
     */
    private void clearOtherSumIntegral(int directionType) {
        if (ornOnTheLeft == directionType) {
            ornOnLowerLeftMap.clear();
            ornOnTheRightMap.clear();
            ornOnLowerRightMap.clear();
            verOnTheLeftMap.clear();
            verOnLowerLeftMap.clear();
            verOnTheRightMap.clear();
            verOnLowerRightMap.clear();
        } else if (ornOnLowerLeft == directionType) {
            ornOnTheLeftMap.clear();
            ornOnTheRightMap.clear();
            ornOnLowerRightMap.clear();
            verOnTheLeftMap.clear();
            verOnLowerLeftMap.clear();
            verOnTheRightMap.clear();
            verOnLowerRightMap.clear();
        } else if (ornOnTheRight == directionType) {
            ornOnTheLeftMap.clear();
            ornOnLowerLeftMap.clear();
            ornOnLowerRightMap.clear();
            verOnTheLeftMap.clear();
            verOnLowerLeftMap.clear();
            verOnTheRightMap.clear();
            verOnLowerRightMap.clear();
        } else if (ornOnLowerRight == directionType) {
            ornOnTheLeftMap.clear();
            ornOnLowerLeftMap.clear();
            ornOnTheRightMap.clear();
            verOnTheLeftMap.clear();
            verOnLowerLeftMap.clear();
            verOnTheRightMap.clear();
            verOnLowerRightMap.clear();
        } else if (verOnTheLeft == directionType) {
            ornOnTheLeftMap.clear();
            ornOnLowerLeftMap.clear();
            ornOnTheRightMap.clear();
            ornOnLowerRightMap.clear();
            verOnLowerLeftMap.clear();
            verOnTheRightMap.clear();
            verOnLowerRightMap.clear();
        } else if (verOnLowerLeft == directionType) {
            ornOnTheLeftMap.clear();
            ornOnLowerLeftMap.clear();
            ornOnTheRightMap.clear();
            ornOnLowerRightMap.clear();
            verOnTheLeftMap.clear();
            verOnTheRightMap.clear();
            verOnLowerRightMap.clear();
        } else if (verOnTheRight == directionType) {
            ornOnTheLeftMap.clear();
            ornOnLowerLeftMap.clear();
            ornOnTheRightMap.clear();
            ornOnLowerRightMap.clear();
            verOnTheLeftMap.clear();
            verOnLowerLeftMap.clear();
            verOnLowerRightMap.clear();
        } else if (verOnLowerRight == directionType) {
            ornOnTheLeftMap.clear();
            ornOnLowerLeftMap.clear();
            ornOnTheRightMap.clear();
            ornOnLowerRightMap.clear();
            verOnTheLeftMap.clear();
            verOnLowerLeftMap.clear();
            verOnTheRightMap.clear();
        } else {
            ornOnTheLeftMap.clear();
            ornOnLowerLeftMap.clear();
            ornOnTheRightMap.clear();
            ornOnLowerRightMap.clear();
            verOnTheLeftMap.clear();
            verOnLowerLeftMap.clear();
            verOnTheRightMap.clear();
            verOnLowerRightMap.clear();
        }
    }
}
