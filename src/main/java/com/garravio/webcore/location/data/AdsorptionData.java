/*
 * Loads per-floor path points used for position snapping. getPathInfo first reads a cached JSON
 * file named after the current mid, parses it and still requests a fresh copy over HTTP; a
 * non-empty response is parsed and written back to the same file. Parsing runs on a new thread and
 * builds a map from floor ID to AbsorptionInfo, then passes it to the stored listener, which can
 * therefore be called twice, once for the cache and once for the download, and never on the main
 * thread.
 */
package com.garravio.webcore.location.data;

import android.content.Context;
import android.text.TextUtils;

import com.garravio.webcore.location.adsorption.Absorption;
import com.garravio.webcore.location.bean.AbsorptionInfo;
import com.garravio.webcore.location.util.FileUtils;
import com.garravio.webcore.location.util.LocationConfig;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.util.http.WebAPI;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.lang.reflect.Array;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsorptionData {
    private static final String TAG = AdsorptionData.class.getSimpleName();
    private static AdsorptionData mInstance;
    /**
     * Read once when the singleton is built, so LocationConfig must already hold a context by
     * then.
     */
    private Context context = LocationConfig.getContext();
    private AdsorptionDataListener mListener;

    public interface AdsorptionDataListener{
        void onAdsorptionData(HashMap<Integer, AbsorptionInfo> absorbPointsMap);
    }

    public static AdsorptionData getInstance() {
        synchronized (AdsorptionData.class) {
            if (mInstance == null)
                mInstance = new AdsorptionData();
            return mInstance;
        }
    }

    public void init (AdsorptionDataListener listener) {
        getPathInfo(listener);

    }

    public void getPathInfo(AdsorptionDataListener listener){
        Common.println(TAG, "getPathInfo");
        // Parse threads read this field when they finish, so a later call replaces the listener
        // for parses still running.
        mListener = listener;
        String btConfPath = FileUtils.getAbsorbPath() + LocationConfig.getMid() + "_absorbPath.json";
        File f = new File(btConfPath);
        Common.println(TAG, "f.exists():" + f.exists());
        if(f.exists()) {
            new FileUtils().readFileInBytes(btConfPath, new FileUtils.ReadListener() {
                @Override
                public void onRead(byte[] arrayOfByte) {
                    String json = new String(arrayOfByte);
                    // An empty cached file skips both parsing and the network refresh.
                    if(!TextUtils.isEmpty(json)){
                        Common.println(TAG, "路径数据读取完成");
                        parseJson(json);
                        // Requested even after a cache hit so the cached file is refreshed.
                        requestAbsorbData();
                    }


                }
            });
        } else {
            requestAbsorbData();
        }
    }

    private void requestAbsorbData(){
        HashMap<String, String> params = new HashMap<>();
        String path = "http://gis.api.indoor-maps.example/backup/lydw/absorbPath/" + LocationConfig.getMid() +"_absorbPath.json";

        WebAPI.getInstance(context).requestGet(path, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Common.println(TAG, "Request bt config data failed...");
            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                  // Parsing starts on its own thread, then the raw response replaces the cached
                  // file, so the next start reads exactly this text.
                  parseJson(response);
                    String name = FileUtils.getAbsorbPath() + LocationConfig.getMid() + "_absorbPath.json";
                    File f = new File(name);
                    new FileUtils().saveFile(f, response);
                    Common.println(TAG, "路径数据保存完成");
                }
            }
        });
    }
    private void parseJson(String jsonStr) {

        // The listener runs on this worker thread, so receivers touching UI must switch threads
        // themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<Integer, AbsorptionInfo> absorbPointsMap = new HashMap<>();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // getBoolean throws when "pathMatcher" is missing, which is caught below;
                        // when it is false, no listener call is made.
                        boolean isPathMatching = jsonObject.getBoolean("pathMatcher");
                        if (isPathMatching) {
                            JSONArray dataJsonArray = jsonObject.getJSONArray("pathPoints");
                            int length = dataJsonArray.length();
                            for (int i = 0; i < length; i++) {
                                int[] dimensions = new int[2];
                                double[][] pathPoint;
                                JSONObject itemJsonObj = dataJsonArray.getJSONObject(i);
                                // Floors without an ID go under 0, and a repeated floor ID
                                // replaces the earlier entry in the map.
                                int floorId = itemJsonObj.optInt("floorID", 0);
                                // When "floorPath" is absent this yields null and the length call
                                // throws, which the catch below turns into abandoning the whole
                                // parse.
                                JSONArray floorPathArr = itemJsonObj.optJSONArray("floorPath");
                                int l = floorPathArr.length();
                                dimensions[0] = l;
                                dimensions[1] = 2;
                                // Builds an l by 2 array whose rows start as (0, 0).
                                pathPoint = (double[][]) Array.newInstance(double.class, dimensions);
                                for (int j = 0; j < l; j++) {
                                    double x, y;
                                    JSONArray dataArr = floorPathArr.getJSONArray(j);
                                    int lengthZ = dataArr.length();
                                    // Entries without exactly two values stay at (0, 0) and still
                                    // take part in sorting and matching.
                                    if(lengthZ == 2){
                                        x = dataArr.getDouble(0);
                                        y = dataArr.getDouble(1);
                                        // Values pass through float, so they keep only float
                                        // precision.
                                        pathPoint[j][0] = (float) x;
                                        pathPoint[j][1] = (float) y;
                                    }
                                }
                                // Sorting by x here is required by Absorption's binary search and
                                // scans.
                                double[][] sortedPoints = Absorption.sortPathPoints(pathPoint);
                                AbsorptionInfo locFloorPositionResult = new AbsorptionInfo();
                                locFloorPositionResult.setPathMatching(isPathMatching);
                                locFloorPositionResult.setFloorID(floorId);
                                locFloorPositionResult.setFloorPath(sortedPoints);
                                absorbPointsMap.put(floorId, locFloorPositionResult);
                            }
                            // Called even when "pathPoints" is empty, delivering an empty map.
                            if(mListener != null){
                                Common.println(TAG, "absorbPointsMap:" + absorbPointsMap.size());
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
