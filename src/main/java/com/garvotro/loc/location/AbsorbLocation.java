/*
 * Snaps a coordinate to the nearest path point on its building and floor. Point lists are loaded
 * by a background thread, sorted by x and cached per building:floor key; until a list is cached,
 * both snapping methods return null. One isLoading flag covers all keys, so a miss for another
 * floor during a load starts nothing and returns null. calculateAdsorbPoint checks every point,
 * while calculateAdsorbPointDiv uses the x order to start near the target and stop early.
 */
package com.garvotro.loc.location;

import com.garvotro.loc.util.LocationUtil;
import com.garvotro.loc.util.LogMgr;
import com.garvotro.loc.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 把坐标吸附到最近的路径点上
 * 
 */
class AbsorbLocation {

    private static final String TAG = AbsorbLocation.class.getSimpleName();

    /**
     * key: {buildingId}:{floorId} 缓存加载的吸附坐标点；
     */
    private HashMap<String, List<PathPoint>> adsorbCache = new HashMap<String, List<PathPoint>>();

    /**
     * 缓存这个大楼下存在的坐标点
     */
    private List<Path> pathList = null;

    /**
     * Shared by all keys: set by the caller before the loader starts and cleared by the loader
     * thread when it ends; volatile so that clear is seen by callers.
     */
    private volatile boolean isLoading = false;

    public AbsorbLocation() {
    }

    /**
     * String.valueOf and StringBuilder.append both turn null into "null", so building B1 with
     * floor F2 gives "B1:F2" and missing ids still yield a key.
     */
    String getKey(String buildingId, String floorId) {
        return new StringBuilder(String.valueOf(buildingId)).append(":").append(floorId).toString();
    }

    /**
     * Returns the cached list or null; a miss also starts a load unless one is already running, so
     * the first call for an uncached floor returns null.
     */
    List<PathPoint> getAdsorbList(Coordinate src) {
        String key = getKey(src.getBuildingId(), src.getFloorId());
        List<PathPoint> list = adsorbCache.get(key);

        if (list == null && !isLoading) { // 启动线程加载缓存
            isLoading = true;
            LoadAdsorbTask task = new LoadAdsorbTask(src.getBuildingId(), src.getFloorId());
            task.start();
        }

        return list;
    }

    /**
     * 遍历坐标点，选取距离最近的点作为吸附点
     */
    public Coordinate calculateAdsorbPoint(Coordinate src) {
        // The result is built on a clone of src and only its x and y are set below, so this method
        // does not change the caller's coordinate.
        Coordinate coor = src.clone();

        List<PathPoint> list = getAdsorbList(src);
        // Null means the list is still loading or its load failed; callers get null rather than
        // the unsnapped input.
        if (list == null || list.isEmpty()) {
            return null;
        }

        float minDistance = Float.MAX_VALUE;
        PathPoint ret = null;
        for (int i = 0; i < list.size(); ++i) {
            PathPoint point = list.get(i);
            // 直接计算距离平方
            float distance = (float) (Math.pow(src.getX() - point.getX(), 2) + Math.pow(src.getY() - point.getY(), 2));

            // Squared distances rank points the same as true distances, so no square root is
            // needed; with strict <, ties keep the earlier point, which has the smaller x.
            if (distance < minDistance) {
                minDistance = distance;
                ret = point;
            }
        }

        LogMgr.d(TAG, "before x=" + src.getX() + ", y=" + src.getY() + " after x=" + ret.getX() + ", y=" + ret.getY());
        coor.setY(ret.getY());
        coor.setX(ret.getX());

        return coor;
    }

    /**
     * 1. 求出坐标点Coordinate在横坐标中的索引位置 2. 排除y大于最短距离的索引，再求最短距离
     */
    public Coordinate calculateAdsorbPointDiv(Coordinate src) {
        // Finds the nearest point like the full scan but pruned: scan right from the binary-search
        // index, then left, stopping each way once the x gap alone exceeds the best distance,
        // which the sorted x order permits. Example: points (0,0), (2,0), (10,0) and target (3,0):
        // start index 2 gives distance 7, x 2 gives 1, then x 0 has gap 3 > 1, so the scan stops
        // on x 2.
        Coordinate coor = src.clone();

        List<PathPoint> list = getAdsorbList(src);
        if (list == null || list.isEmpty()) {
            return null;
        }

        float[] xList = new float[list.size()];
        float distance = Float.MAX_VALUE;
        float distanceSquare = Float.MAX_VALUE;
        int choice = -1;
        for (int i = 0; i < list.size(); i++) {
            PathPoint point = list.get(i);
            xList[i] = point.getX();
        }

        int indexSelected = binarySearch(xList, src); // 利用二分法获得索引

        // 求distance的最小值
        // 此过程中，当指定x序列，y的最小值必在二分获得的index处，或位于index的临块处
        // 而distance的最小值，始终不会跳过该y点，因此最终会锁定在最小值处
        for (int i = indexSelected; i < xList.length; ++i) {
            // 利用x的最小值最初始化
            float xDistance = Math.abs(src.x - xList[i]);

            if (distance < xDistance) {
                // 横坐标差已大于当前最短距离，后面的点不会更近
                break;
            }

            float distanceSquareTmp = (src.x - list.get(i).getX()) * (src.x - list.get(i).getX()) // 横坐标差的平方
                    + (src.y - list.get(i).getY()) * (src.y - list.get(i).getY()); // 纵坐标差的平方

            if (distanceSquareTmp < distanceSquare) {
                choice = i;
                distanceSquare = distanceSquareTmp;
                // The root is kept so it compares directly with the x gap in the break test.
                distance = (float) Math.sqrt(distanceSquare);
            }
        }

        // The left pass starts just below the start index and reuses the best distance from the
        // right pass, so its break test is already tight.
        for (int i = indexSelected - 1; i >= 0; --i) {
            // 利用x的最小值最初始化
            float xDistance = Math.abs(src.x - xList[i]);

            if (distance < xDistance) {
                // 横坐标差已大于当前最短距离，前面的点不会更近
                break;
            }

            float distanceSquareTmp = (src.x - list.get(i).getX()) * (src.x - list.get(i).getX()) // 横坐标差的平方
                    + (src.y - list.get(i).getY()) * (src.y - list.get(i).getY()); // 纵坐标差的平方

            if (distanceSquareTmp < distanceSquare) {
                choice = i;
                distanceSquare = distanceSquareTmp;
                distance = (float) Math.sqrt(distanceSquare);
            }
        }

        PathPoint ret = list.get(choice);

        coor.setX(ret.getX());
        coor.setY(ret.getY());

        return coor;
    }

    /**
     * @param xList
     *            已事先按中小到大排序
     */
    private int binarySearch(float xList[], Coordinate target) {
        // Returns the index whose x equals the target when one is hit, otherwise the first index
        // with larger x, or the last index when the target exceeds every x. Example: xList 1, 3,
        // 5, 7 gives 2 for target 4, 3 for target 8 and 0 for target 0.
        int left = 0;
        int right = xList.length - 1;
        int middle = left + ((right - left) >> 1);
        // The loop runs while left < right; a one-element array skips it and returns 0.
        while (left <= right && left != right) {
            middle = left + ((right - left) >> 1);

            if (target.getX() < xList[middle]) {
                // right becomes middle, not middle - 1, because xList[middle] may be the first
                // larger x.
                right = middle;
                continue;
            }

            if (target.getX() > xList[middle]) {
                left = middle + 1;
                continue;
            }

            // target.getX() == xList[middle]
            left = middle;
            return left;
        }

        LogMgr.d(TAG, "binarySearch " + target.getX() + " => left:" + left + ", right:" + right + ", middle:" + middle + ", val: " + xList[middle]);
        LogMgr.d(TAG, "binarySearch leftV: " + xList[left] + "middleV:" + xList[middle]);

        return left;
    }

    /**
     * 加载吸附数据后台线程
     * 
     */
    private class LoadAdsorbTask extends Thread {

        String buildingId;
        String floorId;

        public LoadAdsorbTask(String buildingId, String floorId) {
            super(new StringBuilder(String.valueOf(Utils.getThreadName(AbsorbLocation.class, LoadAdsorbTask.class))).append("(").append(buildingId).append(",").append(floorId).append(")")
                    .toString());
            this.buildingId = buildingId;
            this.floorId = floorId;
        }

        @Override
        public void run() {
            // This file name only appears in the log lines; the points come from LocationUtil.
            String adsorbFile = new StringBuilder(String.valueOf(buildingId)).append("_").append(floorId).append(".svg").toString();
            LogMgr.d(TAG, "loading adsorb path! " + adsorbFile);
            List<PathPoint> list = LocationUtil.getAdsorbCoordinateList(buildingId, floorId);

            if (list != null && !list.isEmpty()) {
                String key = getKey(buildingId, floorId);

                // Ascending x order is what binarySearch and the early breaks in
                // calculateAdsorbPointDiv rely on.
                Collections.sort(list, new Comparator<PathPoint>() {

                    @Override
                    public int compare(PathPoint lhs, PathPoint rhs) {
                        return lhs.getX() > rhs.getX() ? 1 : (lhs.getX() < rhs.getX() ? -1 : 0);
                    }

                });

                adsorbCache.put(key, list);
                LogMgr.d(TAG, "loading adsorb path succeed! " + adsorbFile);
            } else {
                // A null or empty result counts as failure: ADSORB_ERROR is published and nothing
                // is cached, so the next lookup for this floor starts another load.
                ServiceStatePublisher.getInstance().publish(StateCode.ADSORB_ERROR);
                LogMgr.d(TAG, "loading adsorb path failure! " + adsorbFile);
            }
            // Cleared after the list is stored or the error published, so the next cache miss can
            // start a load.
            isLoading = false;
        }
    }

}
