/*
 * Loads the beacon configuration for the current location ID and hands the parsed beacon tables to
 * a listener. It reads a cached JSON file first if one exists, then queries the server, so the
 * listener can be called twice: once for the cache and once for the server. Each successful server
 * payload is parsed, written back to the same cache file, and reported through a main-thread
 * Handler that only logs or toasts status codes. Parsing runs on a new thread that fills the floor
 * heights, a beacon map keyed by major_minor and a set of UUID plus major, then calls the listener
 * from that thread.
 */
package com.brivono.sdk.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivono.sdk.Config.LocationConfig;
import com.brivono.sdk.brinotra.bluetooth.bean.ServerBeaconInfo;
import com.brivono.sdk.request.WebAPI;
import com.brivono.sdk.util.Common;
import com.brivono.sdk.util.Constant;
import com.brivono.sdk.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述： 蓝牙数据获取</p>
 */

public class BeaconsData {

    private static final String TAG = BeaconsData.class.getSimpleName();
    private Context context;
    public double mBh = 85.36;
    private static BeaconsData mInstance = null;
    /**
     * Keyed by "major_minor" and replaced with a new map before each parse, so the listener always
     * receives the map filled by that parse.
     */
    private HashMap<String, ServerBeaconInfo> mServerBeaconMap;
    /**
     * Each entry is the UUID text followed by the major number, so UUID "ABC" with major 10 gives
     * "ABC10".
     */
    private HashSet<String> mHashSet = null;
    /**
     * Keyed by the floor ID as a string and never cleared, so a later parse overwrites matching
     * floors and keeps the others.
     */
    public HashMap<String, Double> mFloorHeight = null;
    private BeaconDataListener mListener;
    /**
     * Stays 0 until a parse reads "rssiLowerLimit", then keeps the last parsed value.
     */
    private int rssiLowerLimit = 0;

    public BeaconsData(){
        mServerBeaconMap = null;
        mFloorHeight = new LinkedHashMap<>();
        // The context is captured once, so the singleton keeps whatever context LocationConfig
        // held on the first getInstance call.
        context = LocationConfig.getContext();
    }

    public static BeaconsData getInstance(){
        // Locking on the class means concurrent first calls create only one instance.
        synchronized(BeaconsData.class){
            if(mInstance==null){
                mInstance = new BeaconsData();
            }
        }
        return mInstance;
    }

    /**
     * Calling this again replaces the listener and reruns the whole cache-then-server load.
     */
    public void init(BeaconDataListener listener){
        getBeaconsInfo(listener);
    }

    public interface BeaconDataListener{
        /**
         * Called from the parsing worker thread, not the main thread, and given the same map and
         * set objects this class holds.
         */
        void onBeaconData(int rssiLowerLimit,HashSet<String> hashSet,HashMap<String,ServerBeaconInfo> serverBeaconMap);
    }

    // 0: 保存完成, 1: 请求异常, 2: 本地已存在, 3: 本地不存在
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                msg.getData();
                Common.Toast(context,TAG,"蓝牙数据保存完成");
            } else if (msg.what == 1) {
                Common.println(TAG,"获取蓝牙数据异常");
            } else if(msg.what == 2){
                Common.println(TAG,"蓝牙数据已经存在");
            } else if(msg.what == 3){
                Common.println(TAG,"不存在蓝牙数据去下载");
            }
            // Drops any other queued messages with the same code, so a burst of identical statuses
            // is reported once.
            mHandler.removeMessages(msg.what);
        }
    };

    // 请求beacon服务器返回蓝牙数据
    private void getBeaconsInfo(final BeaconDataListener listener) {
        Common.println(TAG,"getBeaconsInfo");
        mListener = listener;
        // The same path is rebuilt when saving in requestBeacon, so both places must build it the
        // same way.
        String btConfPath = FileUtils.getBtConfPath() + LocationConfig.getMid() + "_bleConf.json";
        File f = new File(btConfPath);
        Common.println(TAG,"f.exists():"+f.exists());
        if (f.exists()) {
            mHandler.sendEmptyMessage(2);
            FileUtils fileUtils = new FileUtils();
            fileUtils.readFileInBytes(btConfPath, new FileUtils.ReadListener() {
                @Override
                public void onRead(byte[] bytes) {
                    // The bytes are decoded with the platform default charset.
                    String json = new String(bytes);
                    // If the file reads empty, nothing else happens: there is no parse and no
                    // server request.
                    if(!TextUtils.isEmpty(json)) {
                        Common.println(TAG,"蓝牙数据读取完成");
                        mServerBeaconMap = new HashMap<>();
                        mHashSet = new HashSet<>();
                        parseJSON(json);
                        // The server is still queried after the cache parse starts, so the cached
                        // data can be refreshed.
                        requestBeacon();
                    }
                }
            });
        }else{
            mHandler.sendEmptyMessage(3);
            requestBeacon();
        }
    }

    private void requestBeacon(){
        HashMap<String,String> params = new HashMap<>();
        String url = Constant.getBeaconsUrl();
        // For mid "145" or "1" the standard URL is replaced by a static file address built from
        // the mid.
        if(LocationConfig.getMid().equals("145")||LocationConfig.getMid().equals("1")){
            url = Constant.server("http://gis.api.example/backup/lydw/bluetooth/"
                    + LocationConfig.getMid() + "_bleConf.json");
        }
        WebAPI.getInstance(context).requestGet(url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        if(!TextUtils.isEmpty(res)) {
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                // 普通接口的数据包在 "d" 字段中
                                if(!LocationConfig.getMid().equals("145")&&!LocationConfig.getMid().equals("1")) {
                                    res = jsonObject.optString("d");
                                    if(TextUtils.isEmpty(res)||"{}".equals(res)){
                                        return;
                                    }
                                }

                                mServerBeaconMap = new HashMap<>();
                                mHashSet = new HashSet<>();
                                parseJSON(res);
                                String name =  FileUtils.getBtConfPath()
                                        + LocationConfig.getMid() +
                                        "_bleConf.json";
                                File f = new File(name);
                                FileUtils fileUtils = new FileUtils();
                                // Saves the unwrapped payload, which has the same shape
                                // getBeaconsInfo later reads from the cache.
                                fileUtils.saveFile(f, res);
                                // Posted right after the parse thread starts, so the toast can
                                // appear before parsing ends.
                                mHandler.sendEmptyMessage(0);
                                Common.println(TAG,"蓝牙数据保存完成");
                            } catch (JSONException e) {
                                // Invalid JSON means nothing is parsed or saved and no status is
                                // posted.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only status 1 is logged; the listener is not called.
                        mHandler.sendEmptyMessage(1);
                        Common.println(TAG,"Request bt config data failed...");
                    }
                });
    }

    // 解析数据
    private void parseJSON(final String jsonStr){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // A missing key yields "" from optString, which makes parseFloat throw
                    // NumberFormatException; the catch below then aborts the parse without calling
                    // the listener.
                    float oneMeterRssiA = Float.parseFloat(json
                            .optString("oneMeterRssiA"));
                    float attenuationFactorN = Float.parseFloat(json
                            .optString("attenuationFactorN"));
                    rssiLowerLimit = json
                            .optInt("rssiLowerLimit");
                    int rssiFloorLimit = json
                            .optInt("rssiFloorLimit");
                    int mid = json
                            .optInt("mallID");
                    // getJSONArray throws if "floor" is absent, which ends the parse.
                    JSONArray jsonArray = json.getJSONArray("floor");
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject j = jsonArray.getJSONObject(i);
                        int fid = j.optInt("floorID");
                        JSONArray arr = j.getJSONArray("bluetooth_group");
                        double height = j.optDouble("y_length");
                        // floorID 3 is stored under "3", the form getFloorHeight looks up.
                        mFloorHeight.put(fid + "", height);
                        int l = arr.length();
                        for (int k = 0; k < l; k++) {
                            JSONObject jo = arr.getJSONObject(k);
                            jo.optString("bluetoothName");
                            double beanconX = jo.optDouble("x",0);
                            double beanconY = jo.optDouble("y", 0);
                            int mj = jo.optInt("major");
                            int mi = jo.optInt("minor");
                            int rssi = jo.optInt("rssiThreshold");
                            // Unlike the optional fields around it, which default to 0, the UUID
                            // is required: getString throws when it is missing.
                            String uuid = jo.getString("UUID");
                            // Major 10 with minor 5 gives "10_5".
                            String key = mj + "_" + mi;
                            ServerBeaconInfo info = new ServerBeaconInfo();
                            info.setBeanconX(beanconX);
                            info.setBeanconY(beanconY);
                            info.setFid(fid);
                            info.setMajor(mj);
                            info.setMinor(mi);
                            info.setRssi(rssi);
                            info.setUuid(uuid);
                            info.setAttenuationFactorN(attenuationFactorN);
                            info.setOneMeterRssiA(oneMeterRssiA);
                            info.setRssiFloorLimit(rssiFloorLimit);
                            info.setRssiLowerLimit(rssiLowerLimit);
                            info.setMid(mid);
                            // A repeated major_minor overwrites the earlier entry, so the last one
                            // read wins.
                            mServerBeaconMap.put(key, info);
                            // 把所有预设蓝牙UUID保存到set当中
                            mHashSet.add(uuid + mj);
                        }
                    }
                    // With no listener set, the parsed data is only kept in the fields.
                    if(mListener!=null){
                        Common.println(TAG,"mServerBeaconMap:"+mServerBeaconMap.size());
                        mListener.onBeaconData(rssiLowerLimit,mHashSet,mServerBeaconMap);
                    }
                } catch (JSONException | NumberFormatException e) {
                    // An exception stops the remaining floors, but entries already added stay in
                    // the map and the floor heights.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public double getFloorHeight(String mid){
        // The argument is matched against the floor-ID keys written by parseJSON, such as "3".
        Double height = mFloorHeight.get(mid);
        // Returning NaN lets callers tell a missing floor apart from a real height of 0.
        return height != null ? height : Double.NaN;
    }
}
