/*
 * Loads the Bluetooth beacon configuration for the current mall ID and hands the parsed result to
 * a listener. It reads the cached JSON file first if one exists, then fetches a fresh copy over
 * HTTP either way. Each successful response resets the beacon map and the UUID+major set, is
 * parsed on a background thread, and is written back to the same cache file. Parsing also fills a
 * per-floor height map. A main-looper Handler receives status codes 0 to 3 for logging and a
 * toast.
 */
package com.garravio.webcore.location.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garravio.webcore.location.bean.LocBeaconInfo;
import com.garravio.webcore.location.util.FileUtils;
import com.garravio.webcore.location.util.LocationConfig;
import com.garravio.webcore.location.util.LocationConstant;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.util.http.WebAPI;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙信标数据
 */
public class BeaconsData {
    private static final String TAG = BeaconsData.class.getSimpleName();
    /**
     * Created lazily in getInstance under the class lock.
     */
    private static BeaconsData mInstance;
    /**
     * Captured once when the instance is built; used for the HTTP call and the toast.
     */
    private Context context = LocationConfig.getContext();
    public double mBh = 85.36;
    /**服务器蓝牙配置信息**/
    private HashMap<String, LocBeaconInfo> mServerBeaconMap = null;
    /**服务器UUID与Major的组合，用来识别是否是有效的信标**/
    private HashSet<String> mHashSet = null;
    /**
     * Keyed by floor ID as a string, for example "3". Parsing never clears it, so a later parse
     * overwrites matching floors and keeps the others.
     */
    public HashMap<String, Double> mFloorHeight = null;
    private BeaconDataListener mListener;
    /**
     * Set from the top-level JSON in parseJSON. It stays 0 until a parse succeeds, and optInt also
     * yields 0 when the key is absent.
     */
    private int rssiLowerLimit = 0;

    /**
     * 蓝牙数据获取完成
     */
    public interface BeaconDataListener{
        /**
         * Invoked on the parsing thread, not the main thread. It receives the live collections
         * held by this object.
         */
        void onBeaconData(int rssiLowerLimit, HashSet<String> mHashSet, HashMap<String, LocBeaconInfo> mServerBeaconMap);
    }

    /**
     * Locking on the class means concurrent first calls share one instance.
     */
    public static BeaconsData getInstance() {
        synchronized (BeaconsData.class) {
            if (mInstance == null)
                mInstance = new BeaconsData();
            return mInstance;
        }
    }

    public BeaconsData() {
        mFloorHeight = new LinkedHashMap<String, Double>();
    }

    public void init(BeaconDataListener listener) {
        getBeaconsInfo(listener);
    }

    /**
     * 读取beacons配置信息
     */
    private void getBeaconsInfo(BeaconDataListener listener){
        Common.println(TAG, "getBeaconsInfo");
        mListener = listener;
        // For mid "12" this gives <btConfPath>12_bleConf.json, the same name requestBeacon saves
        // to.
        String btConfPath = FileUtils.getBtConfPath() + LocationConfig.getMid() + "_bleConf.json";
        File f = new File(btConfPath);
        Common.println(TAG, "f.exists():" + f.exists());
        if(f.exists()) {
            mHandler.sendEmptyMessage(2);
            new FileUtils().readFileInBytes(btConfPath, new FileUtils.ReadListener() {
                @Override
                public void onRead(byte[] arrayOfByte) {
                    // Decoded with the platform default charset.
                    String json = new String(arrayOfByte);
                    if(!TextUtils.isEmpty(json)){
                        Common.println(TAG, "蓝牙数据读取完成");
                        // New collections are needed because parseJSON only adds to them. If the
                        // file is empty, both parsing and the network refresh are skipped.
                        mServerBeaconMap = new HashMap<String, LocBeaconInfo>();
                        mHashSet = new HashSet<String>();
                        parseJSON(json);
                        // parseJSON returns at once because it parses on its own thread. The
                        // request may therefore race with the cached parse that is still running.
                        requestBeacon();
                    }


                }
            });
        } else {
            mHandler.sendEmptyMessage(3);
            requestBeacon();
        }
    }

    private void requestBeacon() {
        HashMap<String, String> params = new HashMap<>();

        String url = LocationConstant.getBeaconsUrl();
        // For mids "145" and "1", a fixed URL is used and its body is the configuration itself,
        // with no wrapper.
        if (LocationConfig.getMid().equals("145") || LocationConfig.getMid().equals("1")) {
            url = "http://gis.api.indoor-maps.example/backup/lydw/bluetooth/" + LocationConfig.getMid() +"_bleConf.json";
        }

        WebAPI.getInstance(context).requestGet(url, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The cached data, if any, is kept when the request fails.
                mHandler.sendEmptyMessage(1);
                Common.println(TAG, "Request bt config data failed...");
            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // For other mids, the configuration is wrapped under "d". An empty value
                        // or "{}" stops here with no parse, save or message.
                        if(!LocationConfig.getMid().equals("145") && !LocationConfig.getMid().equals("1")){
                            response = jsonObject.optString("d");
                            if(TextUtils.isEmpty(response) || "{}".equals(response)){
                                return;
                            }
                        }
                        // The listener may still hold the previous collections, which these new
                        // ones replace.
                        mServerBeaconMap = new HashMap<String, LocBeaconInfo>();
                        mHashSet = new HashSet<String>();
                        parseJSON(response);

                        String name = FileUtils.getBtConfPath() + LocationConfig.getMid() + "_bleConf.json";
                        File f = new File(name);
                        // The unwrapped configuration is saved, so the cache is in the format
                        // parseJSON expects for every mid.
                        new FileUtils().saveFile(f, response);
                        // This is sent before the parse thread finishes, so the toast appears even
                        // if parsing later fails.
                        mHandler.sendEmptyMessage(0);
                        Common.println(TAG, "蓝牙数据保存完成");
                    } catch (JSONException e) {
                        // Only a body that is not valid JSON reaches this point, and then nothing
                        // is saved.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 解析beacons配置信息
     */
    private void parseJSON(final String s) {
        // Runs off the main thread and writes fields that other threads read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json;
                    String UUID;
                    int rssiFloorLimit, rssi, major, minor, fid, mid;
                    float oneMeterRssiA, attenuationFactorN;
                    double beanconX, beanconY;

                    json = new JSONObject(s);

                    // A missing or non-numeric value throws NumberFormatException. That ends the
                    // whole parse without calling the listener.
                    oneMeterRssiA = Float.parseFloat(json.optString("oneMeterRssiA"));
                    attenuationFactorN = Float.parseFloat(json.optString("attenuationFactorN"));
                    rssiLowerLimit = json.optInt("rssiLowerLimit");
                    rssiFloorLimit  = json.optInt("rssiFloorLimit");
                    mid = json.optInt("mallID");

                    // getJSONArray throws if "floor" is absent, which also aborts the parse.
                    JSONArray jsonArray = json.getJSONArray("floor");

                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject floorObj = jsonArray.getJSONObject(i);
                        fid = floorObj.optInt("floorID");
                        JSONArray arr = floorObj.getJSONArray("bluetooth_group");
                        // optDouble yields NaN when "y_length" is missing.
                        double height = floorObj.optDouble("y_length");
                        mFloorHeight.put(fid + "", height);

                        int l = arr.length();
                        for (int k = 0; k < l; k++) {
                            JSONObject jo = arr.getJSONObject(k);
                            jo.optString("bluetoothName");
                            beanconX = jo.optDouble("x", 0);
                            beanconY = jo.optDouble("y", 0);
                            major = jo.optInt("major");
                            minor = jo.optInt("minor");
                            rssi = jo.optInt("rssiThreshold");
                            UUID = jo.getString("UUID");

                            // Major 10001 and minor 23 give "10001_23". The UUID is not part of
                            // the key, so beacons that differ only by UUID overwrite each other.
                            String key = major + "_" + minor;
                            LocBeaconInfo info = new LocBeaconInfo();
                            info.setBeanconX(beanconX);
                            info.setBeanconY(beanconY);
                            info.setFid(fid);
                            info.setMajor(major);
                            info.setMinor(minor);
                            info.setRssi(rssi);
                            info.setUuid(UUID);
                            info.setAttenuationFactorN(attenuationFactorN);
                            info.setOneMeterRssiA(oneMeterRssiA);
                            info.setRssiFloorLimit(rssiFloorLimit);
                            info.setRssiLowerLimit(rssiLowerLimit);
                            info.setMid(mid);
                            mServerBeaconMap.put(key, info);
                            // The UUID and major are joined with no separator, so "ABC" and 7
                            // become "ABC7". The set identifies valid beacon groups.
                            mHashSet.add(UUID + "" + major);
                        }
                    }

                    // Without a listener, the parsed data stays in the fields only.
                    if(mListener != null){
                        Common.println(TAG, "mServerBeaconMap:" + mServerBeaconMap.size());
                        mListener.onBeaconData(rssiLowerLimit, mHashSet, mServerBeaconMap);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Keys are floor IDs as strings, as stored in parseJSON. An unknown key returns null, and
     * unboxing it throws NullPointerException.
     */
    public double getFloorHeight(String mid) {
        return mFloorHeight.get(mid);
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts the
     * message. The toast needs this.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                msg.getData();
                Common.Toast(context, TAG, "蓝牙数据保存完成");
            } else if (msg.what == 1) {
                Common.println(TAG, "获取蓝牙数据异常");
            } else if(msg.what == 2){
                Common.println(TAG, "蓝牙数据已经存在");

            }else if(msg.what == 3){
                Common.println(TAG, "不存在蓝牙数据去下载");
            }
            // Drops any queued messages with the same code, so repeated statuses collapse into
            // one.
            mHandler.removeMessages(msg.what);
        }
    };

}
