/*
 * Polls a location server for Wi-Fi positions and passes the results to one registered listener. A
 * singleton holds the shared state. onStart starts one thread that keeps triggering Wi-Fi scans
 * and another that sends an HTTP GET about every three seconds. Each response goes through
 * parseJson, which reports raw coordinates and the AP list, and then through a handler that keeps
 * recent positions in locMap and hides small moves on the same floor. init must run before
 * onStart, because every callback uses the listener without a null check; locationCorrecting
 * blends a position supplied through setInertialInfo with the last two server positions.
 */
package com.brivono.sdk.brinotra.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivono.sdk.Config.LocationConfig;
import com.brivono.sdk.bean.LocationInfo;
import com.brivono.sdk.brinotra.wifi.bean.ApInfo;
import com.brivono.sdk.brinotra.wifi.bean.ServerWifiInfo;
import com.brivono.sdk.request.WebAPI;
import com.brivono.sdk.util.Common;
import com.brivono.sdk.util.Constant;
import com.brivono.sdk.util.WifiLocUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiLocation {
    /**
     * Log tag passed to Common.println.
     */
    private static String TAG = WifiLocation.class.getSimpleName();
    /**
     * Written by onStart before the thread starts, and read by the request loop on every pass.
     */
    private static Thread mRequestThread = null;

    /**
     * onWifiLocation gets filtered positions, onOriginalLocation gets raw server coordinates
     * before filtering, and onScanAPList gets an AP list, which may be null, together with a
     * status text.
     */
    public interface WifiLocationListener {
        void onWifiLocation(LocationInfo info);

        void onScanAPList(List<ApInfo> apInfoList, String status);

        void onOriginalLocation(LocationInfo info);
    }

    /**
     * Checked at the top of each pass of both loops, so onStop ends them at their next check;
     * onRestart sets it back to true but starts no threads.
     */
    private boolean isRunning = false;

    private static WifiLocation mInstance = null;

    private Context context;
    private WifiManager wifiManager;
    /**
     * Most recent status text, set by parseJson and locationCorrecting and passed to onScanAPList.
     */
    private String locStatus = "";
    /**
     * Oldest locMap entry at the moment the map held two entries; the response handler and
     * locationCorrecting use it as the reference point.
     */
    private LocationInfo firstLoc = null;

    /**
     * Newest locMap entry at that same moment.
     */
    private LocationInfo secondLoc = null;


    /**
     * Stays null until setInertialInfo is called; only locationCorrecting reads it.
     */
    private LocationInfo mInertialInfo;

    /**
     * Used only by locationCorrecting; the response handler compares against its own literal 7.
     */
    private int distanceThreshold = 7;
    /**
     * Position counter while walking locMap; it goes back to 0 after each walk.
     */
    private int locIndex = 0;
    /**
     * Keyed by "fid:x:y" with insertion order kept, so iteration yields the oldest entry first; a
     * repeated key replaces the value but keeps its original place.
     */
    private LinkedHashMap<String, LocationInfo> locMap;
    private WifiLocationListener mWifiLocationListener;

    /**
     * Takes its context from LocationConfig, so LocationConfig must hold a context before the
     * first getInstance call.
     */
    private WifiLocation() {
        Common.println(TAG, "WifiLocation");
        locMap = new LinkedHashMap<>();
        context = LocationConfig.getContext();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The class lock ensures only one caller can create the instance; every later call returns the
     * stored one.
     */
    public static WifiLocation getInstance() {
        synchronized (WifiLocation.class) {
            if (null != mInstance) {
                return mInstance;
            }
            mInstance = new WifiLocation();
        }
        return mInstance;
    }

    /**
     * Replaces any earlier listener; every callback in this class goes to this one object.
     */
    public void init(WifiLocationListener listener) {
        mWifiLocationListener = listener;
    }

    /**
     * Clearing locMap makes the next response count as a first fix, which is reported at once.
     */
    public void onStop() {
        isRunning = false;
        locMap.clear();
    }

    public void onRestart() {
        isRunning = true;
    }

    /**
     * Each call starts two new threads; the scan thread has no delay and calls startScan
     * continuously while isRunning is true.
     */
    public void onStart() {
        isRunning = true;
        //ScanWifi
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    wifiManager.startScan();
                }
            }
        }).start();

        //RequestLoc
        mRequestThread = new Thread("Loc Request Thread") {
            @Override
            public void run() {
                // Polls the location server about every 3 seconds. The response is handled
                // asynchronously, so several requests can be in flight and callbacks can overlap
                // with the next loop pass. A thread from an earlier onStart stops once it wakes.
                while (isRunning && mRequestThread == this) {
                    // Always empty; all query data travels in the URL built by addPublicParams.
                    HashMap<String, String> params = new HashMap<>();
                    String url = WifiLocUtil.addPublicParams(Constant.getLocUrl(LocationConfig.getMid()));

                    // An empty URL ends only the request thread; the scan loop keeps running.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }

                    WebAPI.getInstance(context)
                            .requestGet(url, params, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String arg0) {
                                            // parseJson already calls the listener itself, and
                                            // returns null on any parse failure.
                                            ServerWifiInfo loc = parseJson(arg0);
                                            LocationInfo info = new LocationInfo();
                                            // A position of exactly (0,0) is dropped, the same as
                                            // a null result.
                                            if (loc != null && !(loc.getWifiX() == 0 && loc.getWifiY() == 0)) {
                                                info.setFid(loc.getFid());
                                                info.setMallID(loc.getMallID());
                                                info.setX(loc.getWifiX());
                                                info.setY(loc.getWifiY());
                                            } else {
                                                return;
                                            }
                                            // The first fix after onStart or onStop is reported
                                            // with no distance check.
                                            if (locMap.size() == 0) {
                                                mWifiLocationListener.onWifiLocation(info);
                                            }
                                            locMap.put(info.getFid() + ":" + info.getX() + ":" + info.getY(), info);

                                            // Walking the map sets firstLoc to the oldest entry
                                            // (index 0) and secondLoc to the newest (index
                                            // size-1); for keys A then B, firstLoc is A and
                                            // secondLoc is B.
                                            if (locMap.size() >= 2) {

                                                Iterator iter = locMap.keySet().iterator();
                                                while (iter.hasNext()) {
                                                    Object key = iter.next();
                                                    LocationInfo entry = locMap.get(key);
                                                    if (locIndex == 0) {
                                                        firstLoc = entry;
                                                    }

                                                    if (locIndex == locMap.size() - 1) {
                                                        secondLoc = entry;
                                                    }
                                                    locIndex++;
                                                }
                                                locIndex = 0;

                                                // Keeps only the newest position, so the next
                                                // response is compared with this one.
                                                locMap.clear();
                                                locMap.put(secondLoc.getFid() + ":"
                                                        + secondLoc.getX() + ":" + secondLoc.getY(), info);

                                                // Straight-line distance in map units; from (0,0) to
                                                // (3,4) it is 5.
                                                double dis = Math.sqrt(Math.pow(firstLoc.getX() - secondLoc.getX(), 2)
                                                        + Math.pow(firstLoc.getY() - secondLoc.getY(), 2));
                                                List<ApInfo> apInfos = loc.getApInfoList();
                                                // Takes the first AP entry; an empty or null list
                                                // leaves apInfo null.
                                                ApInfo apInfo = (apInfos == null || apInfos.isEmpty()) ? null : apInfos.get(0);
                                                // On the same floor a move under 7 is not reported,
                                                // so the example of 5 above is suppressed; a change
                                                // of floor is always reported.
                                                if (firstLoc.getFid() == secondLoc.getFid()) {
                                                    if (dis >= 7) {
                                                        mWifiLocationListener.onWifiLocation(info);
                                                    }
                                                } else {
                                                    mWifiLocationListener.onWifiLocation(info);
                                                }
                                                // Sent on every two-entry pass; the status holds the
                                                // first AP's signal value, or nothing after the
                                                // label when there is no AP.
                                                mWifiLocationListener.onScanAPList(apInfos, "信号强度:" + (apInfo != null ? apInfo.getRssi() : ""));
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError arg0) {
                                            // Every Volley error, of whatever kind, is reported
                                            // with this timeout status and a null list.
                                            mWifiLocationListener.onScanAPList(null, "定位引擎超时");
                                        }
                                    });
                    try {
                        // An interrupt is only printed; the loop goes on and rechecks its
                        // condition.
                        Thread.sleep(3 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


                // The thread was built with a name only, so Thread.run has no target and returns
                // at once.
                super.run();
            }
        };
        mRequestThread.setPriority(Thread.NORM_PRIORITY);
        mRequestThread.start();
    }

    /**
     * Reports the newest server position, corrected toward the inertial one; if the inertial
     * position, firstLoc or secondLoc is missing, it reports firstLoc, which may be null.
     */
    private void locationCorrecting() {
        double x = 0, y = 0;

        if (mInertialInfo != null && firstLoc != null && secondLoc != null) {
            double firstlocX = firstLoc.getX();
            double firstlocY = firstLoc.getY();
            Common.println(TAG, "firstlocX:" + firstlocX + ":firstlocY:" + firstlocY);
            double inertialX = mInertialInfo.getX();
            double inertialY = mInertialInfo.getY();
            Common.println(TAG, "inertialX:" + inertialX + ":inertialY:" + inertialY);
            double secondlocX = secondLoc.getX();
            double secondlocY = secondLoc.getY();
            Common.println(TAG, "secondlocX:" + secondlocX + ":secondlocY:" + secondlocY);

            //惯导与第一点的夹角
            double tanInerial = Math.tan(Math.abs(inertialY - firstlocY) / Math.abs(inertialX - firstlocX));
            Common.println(TAG, "Math.abs(inertialY - firstlocY):" + Math.abs(inertialY - firstlocY));
            Common.println(TAG, "Math.abs(inertialX - firstlocX):" + Math.abs(inertialX - firstlocX));
            double atanInerial = Math.toDegrees(Math.atan(tanInerial));
            Common.println(TAG, "tanInerial:" + tanInerial + ":atanInerial:" + atanInerial);
            //定位与第一点的夹角
            double tanLoc = Math.tan(Math.abs(secondlocY - firstlocY) / Math.abs(secondlocX - firstlocX));
            Common.println(TAG, "Math.abs(secondlocY - firstlocY):" + Math.abs(secondlocY - firstlocY));
            Common.println(TAG, "Math.abs(secondlocX - firstlocX):" + Math.abs(secondlocX - firstlocX));
            double atanLoc = Math.toDegrees(Math.atan(tanLoc));
            Common.println(TAG, "tanLoc:" + tanLoc + ":atanLoc:" + atanLoc);
            //波动距离
            double dis = Math.sqrt(Math.pow(secondlocX - inertialX, 2) + Math.pow(secondlocY - inertialY, 2));
            Common.println(TAG, "dis:" + dis);

            // Difference in direction, in degrees, between the two points as seen from firstLoc.
            double angle = Math.abs(atanLoc - atanInerial);
            Common.println(TAG, "angle:" + angle);

            // Together the two Y-sign conditions accept every sign combination, so the choice
            // rests only on angle ≤ 30 and dis ≤ distanceThreshold. For example, angle 10 with dis
            // 5 takes the server point, while dis 8 takes the inertial point.
            if ((inertialX - firstlocX) > 0 && (secondlocX - firstlocX) > 0) {
                //惯导,定位在第一点cosX右侧
                Common.println(TAG, "AAAAAA");
                if ((((inertialY - firstlocY) <= 0 && (secondlocY - firstlocY) <= 0) || ((inertialY - firstlocY) <= 0 && (secondlocY - firstlocY) > 0)
                        || ((inertialY - firstlocY) > 0 && (secondlocY - firstlocY) <= 0)) && angle <= 30 && dis <= distanceThreshold) {
                    //取定位坐标
                    Common.println(TAG, "AAAAAA111111");
                    locStatus = "A1 使用定位点";
                    x = secondlocX;
                    y = secondlocY;
                } else if ((((inertialY - firstlocY) >= 0 && (secondlocY - firstlocY) >= 0) || ((inertialY - firstlocY) >= 0 && (secondlocY - firstlocY) < 0)
                        || ((inertialY - firstlocY) <= 0 && (secondlocY - firstlocY) > 0)) && angle <= 30 && dis <= distanceThreshold) {
                    //取定位坐标
                    Common.println(TAG, "AAAAAA2222222");
                    x = secondlocX;
                    y = secondlocY;
                    locStatus = "A2 使用定位点";
                } else {
                    //取惯导坐标
                    Common.println(TAG, "AAAAAA33333333");
                    x = inertialX;
                    y = inertialY;
                    locStatus = "A3 使用惯导";
                }
            } else if ((inertialX - firstlocX) < 0 && (secondlocX - firstlocX) < 0) {
                //惯导,定位在第一点cosX左侧
                Common.println(TAG, "BBBBBBB");
                if ((((inertialY - firstlocY) <= 0 && (secondlocY - firstlocY) <= 0) || ((inertialY - firstlocY) <= 0 && (secondlocY - firstlocY) > 0)
                        || ((inertialY - firstlocY) > 0 && (secondlocY - firstlocY) <= 0)) && angle <= 30 && dis <= distanceThreshold) {
                    //取定位坐标
                    Common.println(TAG, "BBBBBBB1111111");
                    x = secondlocX;
                    y = secondlocY;
                    locStatus = "B1 使用定位点";
                } else if ((((inertialY - firstlocY) >= 0 && (secondlocY - firstlocY) >= 0) || ((inertialY - firstlocY) >= 0 && (secondlocY - firstlocY) < 0)
                        || ((inertialY - firstlocY) <= 0 && (secondlocY - firstlocY) > 0)) && angle <= 30 && dis <= distanceThreshold) {
                    //取定位坐标
                    Common.println(TAG, "BBBBBBBBB22222222");
                    x = secondlocX;
                    y = secondlocY;
                    locStatus = "B2 使用定位点";
                } else {
                    //取惯导坐标
                    locStatus = "B3 使用惯导";
                    Common.println(TAG, "BBBBBBB33333333");
                    x = inertialX;
                    y = inertialY;
                }
            }

            // A zero in x or y, whether from the fall-through case or a chosen coordinate that is
            // exactly 0, makes the code use the inertial position instead.
            if (x != 0 && y != 0) {
                Common.println(TAG, "CCCCCCCCCCCCCC");
                secondLoc.setX(x);
                secondLoc.setY(y);
            } else {
                locStatus = "未进入校正方法使用惯导";
                Common.println(TAG, "未进入校正方法使用惯导");
                secondLoc.setX(inertialX);
                secondLoc.setY(inertialY);
            }
            // secondLoc was changed in place above, so its caller sees the corrected coordinates.
            mWifiLocationListener.onWifiLocation(secondLoc);

        } else {

            Common.println(TAG, "DDDDDDDDDDD");
            mWifiLocationListener.onWifiLocation(firstLoc);

        }

        // In the else path above nothing changes locStatus, so the status sent is whatever was set
        // last.
        mWifiLocationListener.onScanAPList(null, locStatus);

    }

    /**
     * Only stored here; the value is used the next time locationCorrecting runs.
     */
    public void setInertialInfo(LocationInfo inertialInfo) {
        mInertialInfo = inertialInfo;
    }

    /**
     * Returns null when the body is not JSON, when result is null or not an object, or when
     * floorNum is not an integer; in the last two cases it reports the status to the listener
     * before returning.
     */
    public ServerWifiInfo parseJson(String strResult) {
        ServerWifiInfo loc = new ServerWifiInfo();
        JSONObject jsonobj;
        try {
            jsonobj = new JSONObject(strResult);
        } catch (JSONException e) {
            e.printStackTrace();
            locStatus = "没数据返回";
            return null;
        }
        // The default of -1 makes a missing errCode count as a failure, and the method then
        // returns loc with none of its fields set.
        final int errCode = jsonobj.optInt("errCode", -1);
        final String status = jsonobj.optString("status");
        final String errMessage = jsonobj.optString("errMessage");

        JSONObject result = null;
        List<ApInfo> apInfo = null;
        if (0 == errCode) {
            try {
                // optString turns a JSON null into the text "null", so this check catches both a
                // null value and that literal string.
                if (jsonobj.optString("result").equals("null")) {
                    locStatus = "result为null";
                    mWifiLocationListener.onScanAPList(null, locStatus);
                    return null;
                }
                locStatus = "定位正常";
                result = new JSONObject(jsonobj.optString("result"));
            } catch (JSONException e) {
                e.printStackTrace();
                locStatus = "没有被AP扫描到";
                mWifiLocationListener.onScanAPList(null, locStatus);
                return null;
            }
            String mac = result.optString("clientMac");
            String fid = result.optString("floorNum");
            String mid = result.optString("mallID");
            String time = result.optString("time");
            // A missing x or y gives NaN, which passes the caller's (0,0) check.
            double wifiX = result.optDouble("x");
            double wifiY = result.optDouble("y");

            loc.setMac(mac);
            // Integer.valueOf throws NumberFormatException when floorNum is missing or not
            // numeric, because optString returns an empty string in that case. Such a response is
            // dropped.
            try {
                loc.setFid(Integer.valueOf(fid));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return null;
            }
            loc.setWifiX((float) wifiX);
            loc.setWifiY((float) wifiY);
            JSONArray array = result.optJSONArray("apsignal");

            if (array != null) {
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject apobj = array.optJSONObject(i);
                    ApInfo info = new ApInfo();
                    info.setName(apobj.optString("apName"));
                    info.setRssi(apobj.optString("signal"));
                    float x = (float) apobj.optDouble("apX");
                    float y = (float) apobj.optDouble("apY");
                    info.setFid(apobj.optInt("floorNum"));
                    info.setPos(x, y);
                    loc.addApInfo(info);
                }
            }

            // The raw coordinates go to onOriginalLocation before the caller does any distance
            // filtering.
            LocationInfo info = new LocationInfo();
            info.setX(loc.getWifiX());
            info.setY(loc.getWifiY());

            mWifiLocationListener.onOriginalLocation(info);
            apInfo = loc.getApInfoList();

        }
        // On success this sends the AP list with the normal status; when errCode is non-zero the
        // list is null and locStatus keeps its earlier value.
        mWifiLocationListener.onScanAPList(apInfo, locStatus);

        return loc;
    }
}
