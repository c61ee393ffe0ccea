/*
 * Fetches location data from HTTP services and turns it into geometry for snapping positions onto
 * paths. Requests go through HttpUtil, and replies are decoded by JsonUtil or org.json. getMallId
 * and getAdsorbCoordinateList log their failures and return null or fall back, while location and
 * testLocation throw theirs to the caller. Snap points are cached on disk through PathPointParser,
 * so a failed download can still return the last saved list. getAdsorbPath builds linked Path
 * segments, and PointToSegDist measures how far a Coordinate lies from one segment.
 */
package com.garvotro.loc.util;

import android.content.Context;

import com.garvotro.loc.exception.LocationServerException;
import com.garvotro.loc.exception.NetworkException;
import com.garvotro.loc.exception.NetworkTimeoutException;
import com.garvotro.loc.exception.UnknownException;
import com.garvotro.loc.location.Coordinate;
import com.garvotro.loc.location.Path;
import com.garvotro.loc.location.PathPoint;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtil {

    private static final String TAG = LocationUtil.class.getSimpleName();

    /**
     * Returns the "Mallid" value of the reply, or null when the reply is null, lacks that key, or
     * one of the caught errors occurs; each error is only logged.
     */
    public static String getMallId(String bid) {

        String json = "{\"building\":\"" + bid + "\"}";

        try {
            String content = HttpUtil
                    .readContentFromPost(
                            "http://loc.example:81/LocationProfileService.svc/GetMallid", json);
            if (content != null) {
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(content);
                return jsonObject.getString("Mallid");
            }
        } catch (LocationServerException e) {
            LogMgr.e(TAG, e);
        } catch (UnknownException e) {
            LogMgr.e(TAG, e);
        } catch (NetworkException e) {
            LogMgr.e(TAG, e);
        } catch (NetworkTimeoutException e) {
            LogMgr.e(TAG, e);
        } catch (JSONException e) {
            LogMgr.e(TAG, e);
        }
        return null;
    }

    /**
     * Posts the caller's body unchanged and logs how long the post took. Network errors reach the
     * caller as they are, and an unparsable reply becomes NetworkException.
     */
    public static Coordinate location(String mac, String content)
            throws LocationServerException, UnknownException, NetworkException,
            NetworkTimeoutException {

        long startTime = System.currentTimeMillis();
        String result = HttpUtil.readContentFromPost(
                "http://loc.net.example/LocationService.svc/GetLocationFromAPSide", content);
        long endTime = System.currentTimeMillis();
        LogMgr.d(TAG, "location delay " + (endTime - startTime) + "ms");
        Coordinate coordinate = null;
        try {
            coordinate = JsonUtil.parseCoordinate(result);
        } catch (JSONException e) {
            LogMgr.e(TAG, "parse json error! json : " + result, e);
            throw new NetworkException();
        }
        return coordinate;
    }

    /**
     * Builds the request body itself from the current scan results and pauses before posting.
     * Unlike location, it returns null when the reply's status is not 0.
     */
    public static Coordinate testLocation(Context context)
            throws LocationServerException, UnknownException, NetworkException,
            NetworkTimeoutException {

        String content = JsonUtil.getScanResults(null, context);

        LogMgr.d(TAG, "request body: " + content);

        Utils.sleep(500);
        long startTime = System.currentTimeMillis();
        String result = HttpUtil.readContentFromPost(
                "http://203.0.113.10:8800/LocationService.svc/GetLocation", content);
        long endTime = System.currentTimeMillis();
        LogMgr.d(TAG, "location delay " + (endTime - startTime) + "ms");
        Coordinate coordinate = null;
        try {
            LogMgr.d(TAG, result);
            coordinate = JsonUtil.parseCoordinate(result);
        } catch (JSONException e) {
            LogMgr.e(TAG, "parse json error! json : " + result, e);
            throw new NetworkException();
        }
        if (coordinate.getStatus() != 0) {
            coordinate = null; // location failed
        }
        return coordinate;
    }

    /**
     * Prefers a fresh download of one floor's snap points and falls back to the cached copy of the
     * same file.
     */
    public static List<PathPoint> getAdsorbCoordinateList(String buildingId, String floorId) {

        List<PathPoint> list = null;
        String svgUrl = "http://map.example/map/path/" + buildingId + "_" + floorId + ".svg";
        try {
            list = HttpUtil.readAdsorbFromGet(svgUrl);
        } catch (Exception e) {
            LogMgr.e(TAG, e);
        }
        // The cache name matches the remote file, e.g. building B1 and floor 2 give B1_2.svg.
        String fileName = buildingId + "_" + floorId + ".svg";
        // An empty download counts as a failure, so an empty list never overwrites the cache; any
        // non-empty download replaces it.
        if (list == null || list.isEmpty()) {
            try {
                // parse closes this stream when it closes its buffering wrapper; if the file
                // cannot be opened, list keeps its earlier null or empty value.
                InputStream in = new FileInputStream(CacheUtil.getAbsorbCachePath(fileName));
                list = PathPointParser.parse(in);
            } catch (Exception e) {
                LogMgr.e(TAG, e);
            }
        } else {
            PathPointParser.create(list, fileName);
        }
        
        LogMgr.d(TAG, "adsorbList -> file name : " + fileName + ", size : "
                + (list == null ? 0 : list.size()));
        return list;
    }

    /**
     * Each "path" entry is a pair of vertex numbers, and "vex" maps each number, as a string key,
     * to [x, y]. A failed fetch is only logged, leaving pathConfig null, and bad JSON throws
     * JSONException to the caller.
     */
    public static List<Path> getAdsorbPath(String buildingId, String floorId)
            throws JSONException {
        
        String pathConfig = null;
        try {
            pathConfig = HttpUtil.readContentFromGet(
                    "http://loc.example:81/LocationProfileService.svc/GetKVConfig");
        } catch (Exception e) {
            LogMgr.e(TAG, e);
        }
        // parse json start
        String pathConf = JsonUtil.parsePathConfig(pathConfig);
        JSONObject jsonObject = new JSONObject(pathConf);
        JSONArray pathJsonArray = jsonObject.getJSONArray("path");
        JSONObject vexJsonObject = jsonObject.getJSONObject("vex");

        List<Path> paths = new ArrayList<Path>();
        for (int i = 0; i < pathJsonArray.length(); i++) {
            JSONArray array = pathJsonArray.getJSONArray(i);
            int iVex = array.getInt(0);
            int jVex = array.getInt(1);

            // get vertex
            JSONArray iVertex = vexJsonObject.getJSONArray(iVex + "");
            JSONArray jVertex = vexJsonObject.getJSONArray(jVex + "");
            // get link
            List<Integer> iLink = getLink(iVex, pathJsonArray);
            List<Integer> jLink = getLink(jVex, pathJsonArray);
            // The id is the array index, which is also what the link lists hold.
            Path path = parsePath(iVertex, jVertex, i);
            path.setiLink(parseToArray(iLink));
            path.setjLink(parseToArray(jLink));
            LogMgr.d(TAG, path.toString());
            paths.add(path);
        }
        // parse json end
        return paths;
    }

    private static int[] parseToArray(List<Integer> linkList) {
        int[] link = new int[linkList.size()];
        for (int j = 0; j < link.length; j++) {
            link[j] = linkList.get(j);
        }
        return link;
    }

    /**
     * 实例化一个路线的数据结构
     * 
     * @param iVertex
     * @param jVertex
     * @param index
     *            路线编号
     */
    private static Path parsePath(JSONArray iVertex, JSONArray jVertex, int index)
            throws JSONException {

        // getLong keeps only the whole-number part, so a stored 3.7 becomes 3.0f.
        float iX = iVertex.getLong(0);
        float iY = iVertex.getLong(1);
        float jX = jVertex.getLong(0);
        float jY = jVertex.getLong(1);

        // get radian
        double radian = iX == jX ?
                Math.PI / 2 : Math.atan((jY - iY) / (jX - iX));

        // The atan result lies between -π/2 and π/2, so a segment and its reverse share it; equal
        // x values get π/2 directly instead of dividing by zero.
        Path path = new Path();
        path.setRadian(radian);
        path.setId(index);
        final float[] floats = new float[] {
                iX, iY
        };
        path.setiVertex(floats);
        path.setjVertex(new float[] {
                jX, jY
        });
        return path;
    }

    /**
     * 获取Vex的连接路线
     * 
     * @param vex
     * @param jsonArray
     */
    private static List<Integer> getLink(int vex, JSONArray jsonArray)
            throws JSONException {

        // An index is added once even when both ends equal vex.
        List<Integer> link = new ArrayList<Integer>();
        for (int i = 0; i < jsonArray.length(); i++) {
            int iVex = jsonArray.getJSONArray(i).getInt(0);
            int jVex = jsonArray.getJSONArray(i).getInt(1);
            if (vex == iVex || vex == jVex) {
                link.add(i);
            }
        }
        return link;
    }

    public static double PointToSegDist(Coordinate p, Path segment) {

        double cross, d2;
        float x = p.getX(), y = p.getY();
        float x1 = segment.getiVertex()[0], x2 = segment.getjVertex()[0];
        float y1 = segment.getiVertex()[1], y2 = segment.getjVertex()[1];

        // cross is the dot product of (P−A) and (B−A); zero or less means A is nearest. A
        // zero-length segment also returns here, so d2 is never zero below.
        if ((cross = (x2 - x1) * (x - x1) + (y2 - y1) * (y - y1)) <= 0)
            return Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));

        // d2 is the squared length; when cross reaches it, P projects at or beyond B.
        if ((d2 = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) <= cross)
            return Math.sqrt((x - x2) * (x - x2) + (y - y2) * (y - y2));

        // r lies in (0, 1) and locates the perpendicular foot. Example: A=(0,0), B=(4,0), P=(2,3)
        // gives cross 8, d2 16, r 0.5, foot (2,0), distance 3.
        double r = cross / d2;
        double px = x1 + (x2 - x1) * r;
        double py = y1 + (y2 - y1) * r;
        return Math.sqrt((x - px) * (x - px) + (y - py) * (y - py));
    }

}
