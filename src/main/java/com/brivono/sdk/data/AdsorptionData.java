/*
 * Loads the per-floor path points for the current LocationConfig mid, first from a cached JSON
 * file and then from the server, and hands a map of floor id to AbsorptionInfo to a listener.
 * getPathInfo stores the listener. If the cache file exists and its text is non-empty, getPathInfo
 * parses it and then calls requestAbsorbData; if no file exists, it requests straight away. A
 * non-empty server reply is parsed again and written over the cache file. Each parse runs on its
 * own new thread, so the listener may be called twice, in either order, and never on the caller's
 * thread.
 */
package com.brivono.sdk.data;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivono.sdk.Config.LocationConfig;
import com.brivono.sdk.adsorption.Absorption;
import com.brivono.sdk.bean.AbsorptionInfo;
import com.brivono.sdk.request.WebAPI;
import com.brivono.sdk.util.Common;
import com.brivono.sdk.util.Constant;
import com.brivono.sdk.util.FileUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>描述： 获取点位信息静态数据</p>
 */
public class AdsorptionData {

    private static final String TAG = AdsorptionData.class.getSimpleName();
    /**
     * Taken from LocationConfig when the object is built and used only to obtain the WebAPI
     * instance.
     */
    private Context context;
    private static AdsorptionData mInstance = null;
    /**
     * Replaced by every getPathInfo call and read later by the parse threads, so only the most
     * recent listener receives results.
     */
    private AdsorptionDataListener mListener;
    public AdsorptionData(){
        context = LocationConfig.getContext();
    }

    public interface AdsorptionDataListener{
        void onAdsorptionData(HashMap<Integer,AbsorptionInfo> absorptionInfoMap);
    }

    public static AdsorptionData getInstance(){
        // Class-level lock so concurrent first callers share one instance; the constructor is
        // still public, so other instances can be created directly.
        synchronized(AdsorptionData.class){
            if(mInstance==null){
                mInstance = new AdsorptionData();
            }
        }
        return mInstance;
    }

    public void init(AdsorptionDataListener listener){
        getPathInfo(listener);
    }

    // 获取路径信息
    public void getPathInfo(final AdsorptionDataListener listener) {
        Common.println(TAG,"getPathInfo");
        mListener = listener;
        // The cache name is the absorb directory, then the mid, then "_absorbPath.json";
        // requestAbsorbData writes to the same name, so both places must agree.
        String btConfPath = FileUtils.getAbsorbPath() + LocationConfig.getMid() + "_absorbPath.json";
        File f = new File(btConfPath);
        Common.println(TAG,"f.exists():"+f.exists());
        if (f.exists()) {
            FileUtils fileUtils = new FileUtils();
            fileUtils.readFileInBytes(btConfPath, new FileUtils.ReadListener() {
                @Override
                public void onRead(byte[] bytes) {
                    String json = new String(bytes);
                    // An empty cache file triggers neither a parse nor a network request.
                    if(!TextUtils.isEmpty(json)) {
                        Common.println(TAG,"路径数据读取完成");
                        parseJson(json);
                        // The request starts as soon as the parse thread is launched, so the
                        // server result can reach the listener before the cached one.
                        requestAbsorbData();
                    }
                }
            });
        }else{
            requestAbsorbData();
        }
    }

    // 请求路径数据
    private void requestAbsorbData(){
        HashMap<String,String> params = new HashMap<>();
        String path = Constant.server("http://gis.api.example/backup/lydw/absorbPath/"
                + LocationConfig.getMid() + "_absorbPath.json");
        WebAPI.getInstance(context).requestGet(path, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        // An empty reply is ignored, and the existing cache file is left
                        // unchanged.
                        if(!TextUtils.isEmpty(res)) {
                            // The parse is asynchronous, so the reply is saved even if it later
                            // fails to parse.
                            parseJson(res);
                            String name =  FileUtils.getAbsorbPath()
                                    + LocationConfig.getMid() +
                                    "_absorbPath.json";
                            File f = new File(name);
                            FileUtils fileUtils = new FileUtils();
                            fileUtils.saveFile(f, res);
                            Common.println(TAG,"路径数据保存完成");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; the listener gets nothing further, and any
                        // cached data it already received stays as it is.
                        Common.println(TAG,"Request bt config data failed...");
                    }
                });
    }

    // 解析数据
    private void parseJson(final String jsonStr){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<Integer,AbsorptionInfo> absorbPointsMap = new HashMap<>();
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // getBoolean throws when "pathMatcher" is missing; the catch then drops the
                    // whole result, and the listener is not called.
                    boolean isPathMatching = jsonObject.getBoolean("pathMatcher");
                    // When the flag is false, no map is built and the listener is never called.
                    if (isPathMatching) {   //	是否存在路径点数据
                        JSONArray dataJsonArray = jsonObject.getJSONArray("pathPoints");
                        int length = dataJsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject itemJsonObj = dataJsonArray.getJSONObject(i);
                            // floorID defaults to 0, and a later entry with the same id replaces
                            // an earlier one in the map.
                            int floorId = itemJsonObj.optInt("floorID",0);
                            // optJSONArray returns null when "floorPath" is missing; the length
                            // call then throws, which the catch handles by discarding every floor.
                            JSONArray floorPathArr = itemJsonObj.optJSONArray("floorPath");
                            int fpLength = floorPathArr.length();
                            double[][] pathPoint = new double[fpLength][2];
                            for (int j = 0; j < fpLength; j++) {
                                JSONArray dataArr = floorPathArr.getJSONArray(j);
                                int lengthZ = dataArr.length();
                                // Points without exactly two coordinates stay {0, 0} in the array.
                                if (lengthZ == 2) {
                                    double x = dataArr.getDouble(0);
                                    double y = dataArr.getDouble(1);
                                    // Casting through float narrows each coordinate to float
                                    // precision before it is stored as a double.
                                    pathPoint[j][0] = (float) x;    // x
                                    pathPoint[j][1] = (float) y;    // y
                                }
                            }
                            double[][] sortedPoints = Absorption.sortPathPoints(pathPoint);
                            AbsorptionInfo locFloorPositionResult = new AbsorptionInfo();
                            locFloorPositionResult.setPathMatching(isPathMatching);
                            locFloorPositionResult.setFloorID(floorId);
                            locFloorPositionResult.setFloorPath(sortedPoints);
                            absorbPointsMap.put(floorId,locFloorPositionResult);
                        }
                        // Called on the worker thread, so a listener that touches UI must switch
                        // threads itself.
                        if(mListener!=null){
                            Common.println(TAG,"absorbPointsMap:"+absorbPointsMap.size());
                            mListener.onAdsorptionData(absorbPointsMap);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
