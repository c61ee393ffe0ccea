/*
 * Keeps a per-mid small-icon template configuration and delivers one entry of it to a listener.
 * getVersionData posts to the version endpoint and compares the returned "v" with the version
 * cached for the current mid. When they differ, or no config entry has been saved yet, it loads
 * the config from bundled assets. Cached versions and saved configs are each kept as one JSON
 * array string through TemplateTwoData, with one object per mid keyed by "mid", so several mids
 * share one store. getTemplateTwoData picks an asset file and reports the matching entry, and
 * saveTemplateTwoData replaces or appends an entry.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.GroupConfig;
import com.garravio.brinotra.data.BrinotraAppStyleData;
import com.garravio.brinotra.data.TemplateTwoData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.areaPicker.FileUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateTwoUtil {
    /**
     * Receives an entry's item array "d", its "idl" and "ill" flags (passed as isRightLine and
     * isBottomLine) and its "mbgc" background color.
     */
    public interface IDataLoadCompletedLinstener {
        void onDataLoadCompleted(JSONArray data, int isRightLine,
                                 int isBottomLine, String bgcolor);
    }

    /**
     * 第一步判断本地和服务器上版本是否相同
     * true：本地无配置数据时读取默认配置
     * false：保存版本信息，再读取默认配置
     */

    private static void getVersionData(final Context context,
                                       final IDataLoadCompletedLinstener linstener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pm", "1");
        // The listener is reached in two cases: the server reports no config, or
        // getTemplateTwoData finds a matching or default entry. A failed request or a JSON error
        // is only logged.
        WebAPI.getInstance(context).requestPost(Constant.GET_VERSION, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        HomeWidgetUtil.println("小图标版本数据" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // 服务器有配置信息
                            if (CheckCallback.checkHttpResult(context,
                                    jsonObject) == 1) {
                                // A missing "v" reads as 0 through optInt, and 0 is then compared
                                // and saved like any other version.
                                int version = jsonObject.optInt("v");
                                // With the same version, the assets are loaded only when no entry
                                // for this mid has been saved. An existing saved entry is left as
                                // it is, and the listener is not called.
                                if (checkVersion(context, version)) {
                                    JSONObject jo = TemplateTwoUtil.getLocalData(context);
                                    if (jo != null) {
                                        HomeWidgetUtil.println("判断版本相同=====小图标本地配置有数据==已经加载过数据了不再加载数据");
                                    } else {
                                        HomeWidgetUtil.println("小图标本地配置数据为空");
                                        getTemplateTwoData(context, linstener);
                                    }
                                } else {
                                    // The new version is saved before loading, so a later response
                                    // with the same version takes the branch above.
                                    saveVersion(context, version);
                                    getTemplateTwoData(context, linstener);
                                }
                            }
                            // 服务器上没有配置信息
                            else {
                                Common.println("小图标   ====== 服务器没有配置信息  "
                                        + "读取本地默认配置信息");
                                // All four values come from the same response object. A null
                                // array, as optJSONArray gives for a missing "d", is passed on to
                                // the listener as it is.
                                linstener.onDataLoadCompleted(
                                        jsonObject.optJSONArray("d"),
                                        jsonObject.optInt("idl"),
                                        jsonObject.optInt("ill"),
                                        jsonObject.optString("mbgc"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HomeWidgetUtil.println("小图标版本数据：error" + error);
                    }
                });

    }

    /**
     * 检查版本信息
     *
     * @return true：本地和服务器上版本信息相同
     * false：本地没有版本信息，或本地和服务器上版本信息不一致
     */
    private static boolean checkVersion(Context context, int version) {

        String vs = version + "";
        if (TextUtils.isEmpty(vs)) {
            return false;
        } else {
            HomeWidgetUtil.println("小图标本地版本：" + getVersionByMid(context)
                    + ":" + "小图标服务器版本:" + version);
            // 本地没有版本信息
            if (TextUtils
                    .isEmpty(TemplateTwoData.getTemplateTwoVersion(context))) {
                // When no version list is stored at all, the result is a mismatch, so the first
                // response always leads the caller to saveVersion.
                HomeWidgetUtil.println("小图标首次");
                return false;
            }
            // 本地有版本信息
            else {
                // 本地和服务器上版本信息相同
                if (version == getVersionByMid(context)) {
                    // The comparison uses the cached version for this mid. getVersionByMid gives
                    // -1 when this mid has no entry, so a server version of 5 against a list
                    // holding only other mids returns false.
                    HomeWidgetUtil.println("小图标版本相同");
                    return true;
                }
                // 本地和服务器上版本信息不一致
                else if (version != getVersionByMid(context)) {
                    HomeWidgetUtil.println("小图标版本不同");
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 根据mid获取缓存版本信息
     */
    private static int getVersionByMid(Context context) {
        // Common.getMid must return a numeric string. Integer.parseInt otherwise throws
        // NumberFormatException, which the JSONException catch does not handle.
        int mid = Integer.parseInt(Common.getMid(context));
        int version = -1;
        try {
            if (!TextUtils.isEmpty(TemplateTwoData
                    .getTemplateTwoVersion(context))) {
                JSONArray jsonArray = new JSONArray(
                        TemplateTwoData.getTemplateTwoVersion(context));
                // The scan returns the version of the first entry whose "mid" matches. An entry
                // without "v" gives 0.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (mid == jsonObject.optInt("mid")) {
                        version = jsonObject.optInt("v");
                        return version;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // -1 means there is no stored list, no matching entry, or text that cannot be parsed as a
        // JSON array.
        return version;
    }

    /**
     * 保存版本信息
     */
    private static void saveVersion(Context context, int version) {
        int mid = Integer.parseInt(Common.getMid(context));
        try {
            if (!TextUtils.isEmpty(TemplateTwoData
                    .getTemplateTwoVersion(context))) {
                boolean isVersion = false;
                JSONArray jsonArray = new JSONArray(
                        TemplateTwoData.getTemplateTwoVersion(context));
                // The first entry for this mid is updated in place and the whole array is
                // rewritten, so entries of other mids are kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (mid == jsonObject.optInt("mid")) {
                        HomeWidgetUtil.println("小图标本地有版本信息:");
                        jsonObject.put("v", version);
                        TemplateTwoData.setTemplateTwoVersion(context,
                                jsonArray.toString());
                        isVersion = true;
                        break;
                    }
                }
                // When no entry for this mid exists, a new object with "mid" and "v" is appended
                // to the existing list.
                if (!isVersion) {
                    HomeWidgetUtil.println("小图标没有找到相关版本信息 插入数据");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mid", mid);
                    jsonObject.put("v", version);
                    jsonArray.put(jsonObject);
                    TemplateTwoData.setTemplateTwoVersion(context,
                            jsonArray.toString());
                }
            } else {
                // When nothing is stored, a one-element array is written. For example, mid 12 and
                // version 3 give [{"mid":12,"v":3}], with mid stored as a number.
                HomeWidgetUtil.println("小图标本地无版本信息");
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mid", mid);
                jsonObject.put("v", version);
                jsonArray.put(jsonObject);
                TemplateTwoData.setTemplateTwoVersion(context,
                        jsonArray.toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the saved config entry whose numeric "mid" equals the current mid. It returns null
     * when none matches or the stored text cannot be parsed as a JSON array. getVersionData uses
     * the null case to decide whether to load the assets.
     */
    public static JSONObject getLocalData(Context context) {
        int mid = Integer.parseInt(Common.getMid(context));
        try {
            JSONArray jsonArray = new JSONArray(
                    TemplateTwoData.getTemplateTwoData(context));
            HomeWidgetUtil.println("小图标本地数据" + jsonArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                if (mid == jo.optInt("mid")) {
                    return jo;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the config from bundled assets, not from the server or the saved store, and calls the
     * listener synchronously at most once.
     */
    public static void getTemplateTwoData(Context context,
                                          IDataLoadCompletedLinstener linstener) {
        String jsonStr = "";
        // Mall type 113 chooses between two asset files by app style, with style 1 taking the
        // first file. Any other mall type reads Module.json.
        if (Common.checkMall(context) == 113) {
            if (BrinotraAppStyleData.getBrinotraAppStyle(context) == 1) {
                jsonStr = FileUtil.readAssets(context, "TaobaoModule.json");
            } else {
                jsonStr = FileUtil.readAssets(context, "MetroModule.json");
            }
        } else {
            jsonStr = FileUtil.readAssets(context, "Module.json");
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            if (jsonArray.length() > 0) {
            	boolean isAppItemLocationData = false;
            	JSONArray defaultJsonArray = null;
            	int defaultIDL = 0;
            	int defaultILL = 0;
            	String defaultMBGC = "";
                // Here "mid" is compared as a string. optString turns a numeric "mid" in the asset
                // into text, so both forms match.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject.optString("mid").equals(
                            Common.getMid(context))) {
                        // The first entry for the current mid is reported and ends the scan.
                        linstener.onDataLoadCompleted(
                                jsonObject.optJSONArray("d"),
                                jsonObject.optInt("idl"),
                                jsonObject.optInt("ill"),
                                jsonObject.optString("mbgc"));
                        isAppItemLocationData = true;
                        break;
                    }else{
                		// 集团商场：记下默认mid的配置，找不到当前mid时使用
                		if(GroupConfig.isGroupMall(context)){
                            // For group malls, the entry for the mid in the string resource is
                            // remembered as a fallback. If several entries match, the last one is
                            // kept.
                            String defaultMid = context.getResources().getString(R.string.mid);
                            if (jsonObject.optString("mid").equals(defaultMid)) {
                            	defaultJsonArray = jsonObject.optJSONArray("d");
                            	defaultIDL = jsonObject.optInt("idl");
                            	defaultILL = jsonObject.optInt("ill");
                            	defaultMBGC = jsonObject.optString("mbgc");
                            }
                        }
                	}
                }
                // Without a match for the current mid, the remembered default is reported. For a
                // non-group mall, or when no default entry exists, the listener is not called.
                if(!isAppItemLocationData){
                	if(defaultJsonArray!=null){
                		linstener.onDataLoadCompleted(defaultJsonArray,defaultIDL,defaultILL,defaultMBGC);
                	}
                	
                }
                
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存数据一定要判断本地有无配置信息
     */
    public static void saveTemplateTwoData(Context context,
                                           JSONObject jsonObject) {
        HomeWidgetUtil.println("saveTemplateTwoData::::" + jsonObject);
        int mid = Integer.parseInt(Common.getMid(context));
        try {
            if (!TextUtils.isEmpty(TemplateTwoData
                    .getTemplateTwoData(context))) {
                boolean isTemplate = false;
                JSONArray jsonArray = new JSONArray(
                        TemplateTwoData.getTemplateTwoData(context));
                // For a matching entry, "d" is replaced, and "idl", "ill" and "mbgc" are set from
                // the argument. putOpt skips null values, so a key missing from the argument keeps
                // its stored value. A missing "d" makes getJSONArray throw, and then nothing is
                // saved.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.optJSONObject(i);
                    if (mid == jo.optInt("mid")) {
                        HomeWidgetUtil.println("小图标有相同的配置数据");
                        JSONArray newJsonArray = new JSONArray();
                        newJsonArray = jsonObject.getJSONArray("d");
                        jsonArray.getJSONObject(i).remove("d");
                        jsonArray.getJSONObject(i).put("d", newJsonArray);
                        jsonArray.getJSONObject(i).putOpt("idl", jsonObject.opt("idl"));
                        jsonArray.getJSONObject(i).putOpt("ill", jsonObject.opt("ill"));
                        jsonArray.getJSONObject(i).putOpt("mbgc", jsonObject.opt("mbgc"));
                        TemplateTwoData.setTemplateTwoData(context,
                                jsonArray.toString());
                        isTemplate = true;
                        break;
                    }
                }
                // With no matching entry, this object is appended to the stored array, so entries
                // for other mids are kept.
                if (!isTemplate) {
                    HomeWidgetUtil.println("小图标没有有相同的配置数据");
                    // "mid" is added to the caller's own object, so the argument itself is changed
                    // before it is stored.
                    jsonObject.put("mid", mid);
                    jsonArray.put(jsonObject);
                    TemplateTwoData.setTemplateTwoData(context,
                            jsonArray.toString());
                }
            } else {
                HomeWidgetUtil.println("小图标配置数据为空");
                JSONArray jsonArray = new JSONArray();
                jsonObject.put("mid", mid);
                jsonArray.put(jsonObject);
                TemplateTwoData.setTemplateTwoData(context,
                        jsonArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
