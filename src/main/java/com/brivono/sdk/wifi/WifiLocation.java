/*
 * Polls a server-side Wi-Fi location service every three seconds on a background thread and passes
 * the fixes to one WifiLocationListener. The loop in onStart issues GET requests through WebAPI.
 * Each response goes through parseJson, which fills a ServerWifiInfo and reports the raw point and
 * AP list; onResponse then filters the point against the previous one held in locMap before
 * calling onWifiLocation. locMap, firstLoc, secondLoc and statusText are shared between these
 * steps, and locationCorrecting reuses firstLoc and secondLoc together with the point set through
 * setInertialInfo.
 */
package com.brivono.sdk.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivono.sdk.bean.BrinotraLocInfo;
import com.brivono.sdk.config.BrinotraLocationConfig;
import com.brivono.sdk.util.Common;
import com.brivono.sdk.util.Constant;
import com.brivono.sdk.util.WebAPI;
import com.brivono.sdk.util.WifiLocUtil;
import com.brivono.sdk.wifi.bean.ServerApInfo;
import com.brivono.sdk.wifi.bean.ServerWifiInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiLocation {

    private static String TAG = WifiLocation.class.getSimpleName();
    private static WifiLocation mInstance = null;
    /**
     * The polling thread checks this flag before each request; onStop clears it, and onStart and
     * onRestart set it.
     */
    private boolean isRunning = false;
    /**
     * Recent fixes keyed "fid:x:y" in insertion order. A repeated position overwrites its entry
     * instead of adding one, so an unchanged fix never reaches the two-entry comparison. After
     * each comparison only the newest fix remains.
     */
    private LinkedHashMap<String, BrinotraLocInfo> locMap;
    private Context context;
    private WifiManager wifiManager;
    private WifiLocationListener mWifiLocationListener;
    private String statusText = "";
    private static Thread mRequestThread = null;
    /**
     * Older and newer fix of the last compared pair, written by onResponse and read by
     * locationCorrecting.
     */
    private BrinotraLocInfo firstLoc = null;
    private BrinotraLocInfo secondLoc = null;
    /**
     * Largest distance between secondLoc and the inertial point at which locationCorrecting still
     * keeps the Wi-Fi point.
     */
    private int distanceLimit = 7;
    private int fid = -1;
    private BrinotraLocInfo mInertialInfo;
    /**
     * Scratch counter for the map walk in onResponse; it is reset to 0 right after the walk so the
     * next walk starts at the first entry.
     */
    private int index = 0;

    private WifiLocation() {
        Common.println(TAG, "WifiLocation");
        locMap = new LinkedHashMap<String, BrinotraLocInfo>();
        context = BrinotraLocationConfig.getInstance().getContext();
        // Requires BrinotraLocationConfig.setContext to have run before the first getInstance call.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The whole check runs under the class lock, so concurrent first calls build only one
     * instance.
     */
    public static WifiLocation getInstance() {
        synchronized (WifiLocation.class) {
            if (mInstance != null) {
                return mInstance;
            }
            mInstance = new WifiLocation();
        }
        return mInstance;
    }

    /**
     * 初始化wifi定位
     * @param mWifiLocationListener
     */
    public void init(WifiLocationListener mWifiLocationListener) {
        // Replaces any previous listener, and every callback path below calls it without a null
        // check, so this must run before onStart.
        this.mWifiLocationListener = mWifiLocationListener;
    }

    public void onStop() {
        isRunning = false;
        // Clearing the map makes the first fix after a restart go straight to onWifiLocation, as
        // if it were the very first.
        locMap.clear();
    }

    public void onRestart() {
        // Only sets the flag and starts no thread. Polling resumes only if a loop thread is still
        // asleep and has not yet seen isRunning false; once a loop has exited, onStart is needed.
        isRunning = true;
    }

    /**
     * Each call starts a new thread; a thread from an earlier call stops polling once it wakes
     * from its current sleep.
     */
    public void onStart() {
        isRunning = true;
        mRequestThread = new Thread("Loc Request Thread") {
            @Override
            public void run() {
                while (isRunning && mRequestThread == this) {
                    final HashMap<String, String> params = new HashMap<String, String>();
                    String url = WifiLocUtil.addPublicParams(Constant.getLocUrl(BrinotraLocationConfig.getInstance().getMid()));
                    // The check is on the bare location URL for the current mall ID. When it is
                    // empty, run returns, so this thread stops for good and no status callback
                    // fires.
                    if (TextUtils.isEmpty(Constant.getLocUrl(BrinotraLocationConfig.getInstance().getMid()))) {
                        //定位地址为空
                        return;
                    }
                    // params is empty; the reply is handled only in the listener callbacks below,
                    // and the loop itself never looks at it.
                    WebAPI.getInstance(context).requestGet(url, params,

                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    Common.println(TAG, "定位数据返回:" + response);
                                    // parseJson has already sent the raw point and AP list to the
                                    // listener; null means the reply did not parse or the server
                                    // gave no usable result.
                                    ServerWifiInfo loc = parseJson(response);
                                    BrinotraLocInfo info = new BrinotraLocInfo();
                                    if (loc == null) {
                                        return;
                                    }

                                    // A fix is kept when either coordinate is non-zero; only (0,0)
                                    // is dropped.
                                    if (loc.getWifiX() != 0 || loc.getWifiY() != 0) {
                                        info.setFid(loc.getFid());
                                        info.setMallID(loc.getMallID());
                                        info.setX(loc.getWifiX());
                                        info.setY(loc.getWifiY());
                                    } else {//定位点为0时不处理
                                        return;
                                    }
                                    // With an empty map (the first fix, or the first after onStop)
                                    // the point is reported at once and then stored. No comparison
                                    // happens until a second, different key arrives.
                                    if (locMap.size() == 0) {//首个定位点直接回调
                                        mWifiLocationListener.onWifiLocation(info);
                                    }
                                    locMap.put(info.getFid() + ":" + info.getX() + ":" + info.getY(), info);

                                    // LinkedHashMap keeps insertion order, so the walk takes the
                                    // oldest entry as firstLoc and the newest as secondLoc; with
                                    // the usual two entries, the newest is the fix just built.
                                    if (locMap.size() >= 2) {
                                        Iterator it = locMap.keySet().iterator();
                                        while (it.hasNext()) {
                                            Object key = it.next();
                                            BrinotraLocInfo in = locMap.get(key);
                                            if (index == 0) {
                                                firstLoc = in;
                                            }
                                            if (index == (locMap.size() - 1)) {
                                                secondLoc = in;
                                            }
                                            index++;
                                        }
                                        index = 0;
                                        locMap.clear();
                                        // The map is reset to hold only the newest fix, so the
                                        // next comparison is against this point even when firstLoc
                                        // is the one reported below.
                                        locMap.put(secondLoc.getFid() + ":" + secondLoc.getX() + ":" + secondLoc.getY(), info);
                                        // Straight-line distance between the pair; for example
                                        // (10,10) and (13,14) give sqrt(9+16) = 5.
                                        double dis = Math.sqrt(Math.pow((firstLoc.getX() - secondLoc.getX()), 2) + Math.pow((firstLoc.getY() - secondLoc.getY()), 2));
                                        List<ServerApInfo> list = loc.getApInfoList();
                                        ServerApInfo apInfo = null;
                                        if ((list != null) && (list.size() > 0)) {
                                            apInfo = list.get(0);
                                        }
                                        // On the same floor, a move of at least 5 reports the new
                                        // point. A shorter move, such as (10,10) to (12,11) at
                                        // about 2.24, reports the older point again. A floor
                                        // change always reports the new point.
                                        if (firstLoc.getFid() == secondLoc.getFid()) {
                                            if (dis >= 5) {
                                                mWifiLocationListener.onWifiLocation(secondLoc);
                                            } else {
                                                mWifiLocationListener.onWifiLocation(firstLoc);
                                            }
                                        } else {
                                            mWifiLocationListener.onWifiLocation(secondLoc);
                                        }
                                        // When the server listed any AP, the status text carries
                                        // the first AP's signal; otherwise it is a fixed
                                        // empty-data message.
                                        if ((apInfo != null) && (list != null)) {
                                            mWifiLocationListener.onScanAPList(list,"信号强度:"+apInfo.getRssi());
                                        }else{
                                            mWifiLocationListener.onScanAPList(list,"定位AP数据为空");
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed request only reports a status message with a null
                                    // list; no location callback fires and locMap is left
                                    // untouched.
                                    mWifiLocationListener.onScanAPList(null, "定位引擎超时");
                                }
                            });
                    // Three-second pause between requests; an interrupt is only logged and the
                    // loop carries on.
                    try {
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The thread was built without a Runnable, so Thread.run here does nothing.
                super.run();
            }
        };
        mRequestThread.setPriority(Thread.NORM_PRIORITY);//设置优先级
        mRequestThread.start();

    }

    /**
     * Wifi惯导算法
     */
    private void locationCorrecting() {
        double x = 0.0;
        double y = 0.0;
        // Needs the inertial point and both compared fixes. Otherwise firstLoc is reported
        // unchanged, and it is null until onResponse has compared two fixes.
        if ((mInertialInfo != null) && (firstLoc != null) && (secondLoc != null)) {
            double firstlocX = firstLoc.getX();
            double firstlocY = firstLoc.getY();
            Common.println(TAG, "firstlocX:" + firstlocX + ":" + "firstlocY:" + firstlocY);
            double inertialX = mInertialInfo.getX();//惯导X
            double inertialY = mInertialInfo.getY();//惯导Y

            Common.println(TAG, "inertialX:" + inertialX + ":" + "inertialY:" + inertialY);
            double secondlocX = secondLoc.getX();
            double secondlocY = secondLoc.getY();
            Common.println(TAG, "secondlocX:" + secondlocX + ":" + "secondlocY:" + secondlocY);
            // tan is applied to the raw |dy|/|dx| ratio and atan then undoes it, so for ratios
            // under π/2 the angle is that ratio read as radians. An offset of (4,2) gives 0.5, tan
            // 0.5463, atan back to 0.5, about 28.65 degrees. A zero dx yields Infinity and then
            // NaN.
            double tanInerial = Math.tan(Math.abs(inertialY - firstlocY) / Math.abs(inertialX - firstlocX));

            Common.println(TAG, "Math.abs(inertialY - firstlocY):" + Math.abs(inertialY - firstlocY));
            Common.println(TAG, "Math.abs(inertialX - firstlocX):" + Math.abs(inertialX - firstlocX));
            double atanInerial = Math.toDegrees(Math.atan(tanInerial));//惯导与第一个点的角度
            Common.println(TAG, "tanInerial:" + tanInerial + ":" + "atanInerial:" + atanInerial);
            double tanLoc = Math.tan(Math.abs(secondlocY - firstlocY) / Math.abs(secondlocX - firstlocX));
            Common.println(TAG, "Math.abs(secondlocY - firstlocY):" + Math.abs(secondlocY - firstlocY));
            Common.println(TAG, "Math.abs(secondlocX - firstlocX):" + Math.abs(secondlocX - firstlocX));
            double atanLoc = Math.toDegrees(Math.atan(tanLoc));//第二个点与第一个点的角度
            Common.println(TAG, "tanLoc:" + tanLoc + ":" + "atanLoc:" + atanLoc);
            double dis = Math.sqrt(Math.pow((secondlocX - inertialX), 2) + Math.pow(secondlocY - inertialY, 2));//第二个点与惯导距离
            Common.println(TAG, "dis:" + dis);
            // Angle between the two directions seen from firstLoc; a NaN here makes every angle
            // test below false.
            double angle = Math.abs(atanLoc - atanInerial);
            Common.println(TAG, "angle:" + angle);

            // Both branches need the two points on the same side of firstLoc in X; mixed sides or
            // a zero dx enter no branch and leave x and y at 0.
            if(((inertialX - firstlocX)>0)&&((secondlocX - firstlocX)>0)){//惯导点与第二个点都在第一个点右侧
                Common.println(TAG,"AAAAAA");
                // Together the two sign tests cover every pair of Y signs, so the choice turns
                // only on angle <= 30 and dis <= distanceLimit. The second test is reached and
                // true only when both points lie strictly above firstLoc in Y, which is the case
                // labelled A2. Example: first (10,10), inertial (14,12) and fix (15,12) give
                // angles 28.65 and 22.92, so angle is 5.73 and dis is 1, and the fix is used under
                // A2.
                if(((((inertialY - firstlocY) <= 0)&&((secondlocY - firstlocY)<= 0))
                        ||(((inertialY - firstlocY) <= 0)&&((secondlocY - firstlocY)> 0))
                        ||(((inertialY - firstlocY) > 0)&&((secondlocY - firstlocY)<= 0)))
                        && (angle <= 30)//校正角度
                        && (dis <= distanceLimit)//直线距离
                        ) {
                    Common.println(TAG,"AAAAAA111111");
                    statusText="A1 使用定位点";
                    x = secondlocX;
                    y = secondlocY;
                }else if(((((inertialY - firstlocY) >= 0)&&((secondlocY - firstlocY)>= 0))
                        ||(((inertialY - firstlocY) >= 0)&&((secondlocY - firstlocY)< 0))
                        ||(((inertialY - firstlocY) <= 0)&&((secondlocY - firstlocY)> 0)))
                        && (angle <= 30)//校正角度
                        && (dis <= distanceLimit)//直线距离
                        ) {
                    Common.println(TAG,"AAAAAA2222222");
                    x = secondlocX;
                    y = secondlocY;
                    statusText="A2 使用定位点";
                }else{
                    Common.println(TAG,"AAAAAA33333333");
                    x = inertialX;
                    y = inertialY;
                    statusText="A3 使用惯导";
                }
            }else if(((inertialX - firstlocX)<0)&&((secondlocX - firstlocX)<0)){//惯导点与第二个点都在第一个点左侧

                Common.println(TAG,"BBBBBBB");
                // Same rules as the right-hand case, mirrored for points left of firstLoc.
                if(((((inertialY - firstlocY) <= 0)&&((secondlocY - firstlocY)<= 0))
                        ||(((inertialY - firstlocY) <= 0)&&((secondlocY - firstlocY)> 0))
                        ||(((inertialY - firstlocY) > 0)&&((secondlocY - firstlocY)<= 0)))
                        && (angle <= 30)//校正角度
                        && (dis <= distanceLimit)//直线距离
                        ) {
                    Common.println(TAG,"BBBBBBB1111111");
                    x = secondlocX;
                    y = secondlocY;
                    statusText="B1 使用定位点";
                }else if(((((inertialY - firstlocY) >= 0)&&((secondlocY - firstlocY)>= 0))
                        ||(((inertialY - firstlocY) >= 0)&&((secondlocY - firstlocY)< 0))
                        ||(((inertialY - firstlocY) <= 0)&&((secondlocY - firstlocY)> 0)))
                        && (angle <= 30)//校正角度
                        && (dis <= distanceLimit)//直线距离
                        ) {
                    Common.println(TAG,"BBBBBBBBB22222222");
                    x = secondlocX;
                    y = secondlocY;
                    statusText="B2 使用定位点";
                }else{
                    statusText="B3 使用惯导";
                    Common.println(TAG,"BBBBBBB33333333");
                    x = inertialX;
                    y = inertialY;
                }
            }

            // This path is also taken when no branch ran; a chosen point with x or y exactly 0 is
            // likewise replaced by the inertial point.
            if((x == 0)||(y==0)){
                statusText="未进入校正方法使用惯导";
                Common.println(TAG,"未进入校正方法使用惯导");
                // secondLoc is changed in place, so anyone holding that object sees the corrected
                // coordinates.
                secondLoc.setX(inertialX);
                secondLoc.setY(inertialY);
            }else{
                Common.println(TAG,"CCCCCCCCCCCCCC");
                secondLoc.setX(x);
                secondLoc.setY(y);
            }
            mWifiLocationListener.onWifiLocation(secondLoc);
        }else{
            Common.println(TAG,"DDDDDDDDDDD");
            mWifiLocationListener.onWifiLocation(firstLoc);
        }
        // The chosen branch is reported as status text with a null AP list.
        mWifiLocationListener.onScanAPList(null,statusText);
    }

    /**
     * 设置惯导的x，y点
     * @param inertialInfo
     */
    public void setInertialInfo(BrinotraLocInfo inertialInfo) {
        // Only locationCorrecting reads it, and the object is kept by reference.
        this.mInertialInfo = inertialInfo;
    }

    /**
     * onLocation receives the raw parsed point without a floor, and onWifiLocation receives the
     * filtered point with floor and mall ID. onScanAPList receives the AP list, which may be null,
     * along with a status text.
     */
    public interface WifiLocationListener {

        void onLocation(BrinotraLocInfo info);

        void onWifiLocation(BrinotraLocInfo info);

        void onScanAPList(List<ServerApInfo> list,String status);
    }

    /**
     * On a JSON parse failure it returns null without any callback. With errCode 0 and a usable
     * result, it fills the object, reports the raw point through onLocation and reports the AP
     * list through onScanAPList. Any other errCode, including a missing one read as -1, skips
     * parsing and reports a null list with the previous statusText, yet still returns the unfilled
     * object rather than null.
     */
    public ServerWifiInfo parseJson(String result) {
        ServerWifiInfo loc = new ServerWifiInfo();
        List<ServerApInfo> apList = null;
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            statusText = "没数据返回";
            return null;
        }
        int errCode = jsonObj.optInt("errCode", -1);
        jsonObj.optString("status");
        jsonObj.optString("errMessage");
        if (errCode == 0) {
            try {
                // A JSON null result reads back as the string "null" and is reported as such. A
                // missing result reads as "", which fails to parse on the next step and is
                // reported as not scanned by any AP.
                if (jsonObj.optString("result").equals("null")) {
                    statusText = "result为null";
                    mWifiLocationListener.onScanAPList(null, statusText);
                    return null;
                }
                statusText ="定位正常";
                jsonObj = new JSONObject(jsonObj.optString("result"));
            } catch (JSONException e) {
                e.printStackTrace();
                statusText ="没有被AP扫描到";
                mWifiLocationListener.onScanAPList(null, statusText);
                return null;
            }
            String mac = jsonObj.optString("clientMac");
            String fid = jsonObj.optString("floorNum");
            jsonObj.optString("mallID");
            jsonObj.optString("time");
            // optDouble yields NaN when x or y is missing.
            double x = jsonObj.optDouble("x");
            double y = jsonObj.optDouble("y");
            loc.setMac(mac);
            // A missing floorNum yields "", and Integer.valueOf throws NumberFormatException. Such
            // a response is dropped.
            try {
                loc.setFid(Integer.valueOf(fid));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return null;
            }
            loc.setWifiX((float) x);
            loc.setWifiY((float) y);
            JSONArray apJson = jsonObj.optJSONArray("apsignal");
            if (apJson != null) {
                int length = apJson.length();
                // Each AP's floor defaults to 0 when floorNum is missing, and its signal is kept
                // as text.
                for (int i = 0; i < length; i++) {
                    JSONObject j = apJson.optJSONObject(i);
                    ServerApInfo ap = new ServerApInfo();
                    ap.setName(j.optString("apName"));
                    ap.setRssi(j.optString("signal"));
                    float x1 = (float) j.optDouble("apX");
                    float y1 = (float) j.optDouble("apY");
                    ap.setFid(j.optInt("floorNum"));
                    ap.setPos(x1, y1);
                    loc.addApInfo(ap);
                }
            }
            // The raw point reported here has no floor set; onResponse adds the floor and mall ID
            // for the filtered report.
            BrinotraLocInfo info = new BrinotraLocInfo();
            info.setX(loc.getWifiX());
            info.setY(loc.getWifiY());
            mWifiLocationListener.onLocation(info);
            apList = loc.getApInfoList();
        }
        mWifiLocationListener.onScanAPList(apList, statusText);
        return loc;
    }
}
