/*
 * Builds the item list for a two-column large-icon home template and keeps per-mid version and
 * template records. getTemplateData reads a bundled JSON asset and passes the "d" array and
 * "splitNum" of the entry whose "mid" matches the current mid to a listener. Group malls fall back
 * to the entry for the app's resource mid. getVersionData asks the server for a version number and
 * compares it with the stored record for the current mid. Version and template records are each
 * kept by TemplateOneData as one JSON array string of objects keyed by "mid". Each writer rewrites
 * the whole array, so records for other mids are carried over.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.GroupConfig;
import com.garravio.brinotra.data.BrinotraAppStyleData;
import com.garravio.brinotra.data.TemplateOneData;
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

public class TemplateOneUtil {
    /**
     * Receives an entry's item array and its split count; the array may be null when the source
     * has no "d" array.
     */
    public interface IDataLoadCompletedLinstener {
        void onDataLoadCompleted(JSONArray jsonArray, int splitNum);
    }

    /**
     * Posts pm=1 to the version endpoint. On result 1, a different server version is saved, and an
     * equal one only logs whether local template data exists. Any other result hands the
     * response's own "d" and "s" to the listener. Network errors and unparsable responses are only
     * logged, and the listener is not called.
     */
    private static void getVersionData(final Context context, final IDataLoadCompletedLinstener linstener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pm", "1");
        WebAPI.getInstance(context).requestPost(Constant.GET_VERSION,
                map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        HomeWidgetUtil.println("大图标版本数据 == " + result);
                        try {
                            JSONObject jo = new JSONObject(result);
                            int returnId = CheckCallback.checkHttpResult(context, jo);
                            if (returnId == 1) {
                                // optInt yields 0 when "v" is absent, so a missing version is
                                // compared and saved as 0.
                                int version = jo.optInt("v");
                                if (checkVersion(context, version)) {
                                    JSONObject oldJsonObject = getLocalData(context);
                                    if (oldJsonObject != null) {
                                        //如果本地配置有数据,已经加载过数据了不再加载数据
                                        HomeWidgetUtil.println("判断版本相同=====大图标本地配置有数据==已经加载过数据了不再加载数据");
                                    } else {
                                        HomeWidgetUtil.println("大图标本地配置数据为空");
                                    }
                                } else {
                                    //如果不同保存一下当前版本信息
                                    HomeWidgetUtil.println("版本不同保存版本信息");
                                    saveVersion(context, version);
                                }
                            } else {
                                HomeWidgetUtil.println("大图标没有版本数据读取默认数据");
                                linstener.onDataLoadCompleted(jo.optJSONArray("d"), jo.optInt("s"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HomeWidgetUtil.println("大图标版本数据:error");
                    }
                });
    }

    /**
     * Returns true only when a version store exists and the current mid's stored "v" equals the
     * server value. With a stored [{"mid":12,"v":3}] and mid 12, server 3 gives true and server 4
     * gives false.
     */
    private static boolean checkVersion(Context context, int version) {
        boolean result = false;
        if (TextUtils.isEmpty(version + "")) {
            //没有版本信息返回默认
            result = false;
        } else {
            HomeWidgetUtil.println("大图标版本地版本：" + getVersionByMid(context) + ":" + "大图标版服务器版本:" + version);
            // With nothing stored yet this counts as a first run and returns false, which makes
            // the caller save the version.
            if (TextUtils.isEmpty(TemplateOneData.getTemplateOneVersion(context))) {
                HomeWidgetUtil.println("大图标版首次");
                result = false;
            } else if (version == getVersionByMid(context)) {
                HomeWidgetUtil.println("大图标版版本相同");
                result = true;
            } else if (version != getVersionByMid(context)) {
                HomeWidgetUtil.println("大图标版版本不同");
                result = false;
            }
        }
        return result;
    }


    /**
     * 获取当前mid的 版本
     */
    private static int getVersionByMid(Context context) {
        // The mid must be integer text; a NumberFormatException from parseInt is not caught by the
        // JSONException handler. The method returns the first matching record's "v", or -1 when
        // nothing is stored, no record matches or the stored text fails to parse.
        int mid = Integer.parseInt(Common.getMid(context));
        int version = -1;
        try {
            if (!TextUtils.isEmpty(TemplateOneData.getTemplateOneVersion(context))) {
                JSONArray jsonArray = new JSONArray(TemplateOneData.getTemplateOneVersion(context));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.optJSONObject(i);
                    if (mid == jo.optInt("mid")) {
                        version = jo.optInt("v");
                        break;
                    }
                }
            } else {
                version = -1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Updates "v" on the first record for the current mid and rewrites the whole array. When
     * nothing is stored, a new one-record array is written.
     */
    private static void saveVersion(Context context, int version) {
        int mid = Integer.parseInt(Common.getMid(context));
        try {
            if (!TextUtils.isEmpty(TemplateOneData.getTemplateOneVersion(context))) {
                JSONArray jsonArray = new JSONArray(TemplateOneData.getTemplateOneVersion(context));
                HomeWidgetUtil.println("本地有版本大图标jsonArray信息:" + jsonArray);
                boolean isVersion = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject newJo = jsonArray.optJSONObject(i);
                    if (mid == newJo.optInt("mid")) {
                        HomeWidgetUtil.println("大图标版本地有版本信息:" + "");
                        isVersion = true;
                        // The object from optJSONObject is the array's own element, so this put
                        // changes the array that is serialized on the next line.
                        newJo.put("v", version);
                        TemplateOneData.setTemplateOneVersion(context, jsonArray.toString());
                        break;
                    }
                }
                HomeWidgetUtil.println("本地有版本大图标jsonArray2信息:" + jsonArray);
                if (!isVersion) {
                    HomeWidgetUtil.println("大图标版没有找到相关版本信息 插入数据");
                    JSONArray newJsonArray = new JSONArray();
                    JSONObject newJs = new JSONObject();
                    newJs.put("mid", mid);
                    newJs.put("v", version);
                    newJsonArray.put(newJs);
                    TemplateOneData.setTemplateOneVersion(context, jsonArray.toString());
                }
            } else {
                HomeWidgetUtil.println("大图标版本地无版本信息");
                // For example, mid 12 with version 3 stores [{"mid":12,"v":3}].
                JSONArray jsonArray = new JSONArray();
                JSONObject newJs = new JSONObject();
                newJs.put("mid", mid);
                newJs.put("v", version);
                jsonArray.put(newJs);
                TemplateOneData.setTemplateOneVersion(context, jsonArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored template entry for the current mid, or null when no entry matches. It
     * also returns null when the stored text does not parse, since an empty string makes the
     * JSONArray constructor throw and that exception is caught here.
     */
    public static JSONObject getLocalData(Context context) {
        int mid = Integer.parseInt(Common.getMid(context));
        JSONObject jsonObject = null;
        try {
            JSONArray jsonArray = new JSONArray(TemplateOneData.getTemplateOneData(context));
            HomeWidgetUtil.println("大图标本地数据" + jsonArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                if (mid == jo.optInt("mid")) {
                    jsonObject = jo;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Uses only bundled assets and no network or stored data. The listener is called
     * synchronously, at most once, before this method returns.
     */
    public static void getTemplateData(final Context context, final IDataLoadCompletedLinstener linstener) {
        JSONArray newJsonArray = null;
        int splitNum = 0;
        String str = "";
        // Mall code 113 chooses between two assets by the style flag; every other mall reads
        // Module.json.
        if (Common.checkMall(context) == 113) {
            if (BrinotraAppStyleData.getBrinotraAppStyle(context) == 1) {
                str = FileUtil.readAssets(context, "TaobaoModule.json");
            } else {
                str = FileUtil.readAssets(context, "MetroModule.json");
            }
        } else {
            str = FileUtil.readAssets(context, "Module.json");
        }
        try {
            JSONArray jsonArray = new JSONArray(str);
            boolean isGetData = false;
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // Matching compares strings exactly, so "012" does not match "12".
                    if (jsonObject.optString("mid").equals(Common.getMid(context))) {
                        linstener.onDataLoadCompleted(jsonObject.optJSONArray("d"), jsonObject.optInt("splitNum"));
                        isGetData = true;
                        break;
                    } else {
                        //如果是群组没有找到当前mid数据读取默认mall数据
                        if (GroupConfig.isGroupMall(context)) {
                            String mid = context.getResources().getString(R.string.mid);
                            if (jsonObject.optString("mid").equals(mid)) {
                                newJsonArray = jsonObject.optJSONArray("d");
                                splitNum = jsonObject.optInt("splitNum");
                            }
                        }
                    }
                }
                // When neither an exact nor a fallback entry was found, the listener is never
                // called.
                if (!isGetData) {
                    if (newJsonArray != null) {
                        linstener.onDataLoadCompleted(newJsonArray, splitNum);
                    }
                }
            }
        } catch (JSONException e) {
            // Asset text that is not a JSON array, including an empty string, ends here without a
            // callback.
            e.printStackTrace();
        }
    }

    /**
     * For an existing record of the current mid, only its "d" is replaced and its other keys are
     * kept. Otherwise the given object is tagged with "mid" and stored, which also changes the
     * caller's object.
     */
    private static void saveTemplateData(Context context, JSONObject jsonObject) {
        HomeWidgetUtil.println("保存大图标配置::::" + jsonObject);
        int mid = Integer.parseInt(Common.getMid(context));
        try {
            if (!TextUtils.isEmpty(TemplateOneData.getTemplateOneData(context))) {
                JSONArray jsonArray = new JSONArray(TemplateOneData.getTemplateOneData(context));
                boolean isTemplate = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject newJo = jsonArray.optJSONObject(i);
                    if (mid == newJo.optInt("mid")) {
                        HomeWidgetUtil.println("有相同大图标配置");
                        isTemplate = true;
                        new JSONArray();
                        // getJSONArray throws when "d" is missing or not an array; the catch then
                        // skips the write, so the stored data stays unchanged.
                        JSONArray newJsonArray = jsonObject.getJSONArray("d");
                        jsonArray.getJSONObject(i).remove("d");
                        jsonArray.getJSONObject(i).put("d", newJsonArray);
                        TemplateOneData.setTemplateOneData(context, jsonArray.toString());
                        break;
                    }
                }
                if (!isTemplate) {
                    HomeWidgetUtil.println("没有大图标配置");
                    jsonObject.put("mid", mid);
                    jsonArray.put(jsonObject);
                    // The new entry is appended, so every other mid's data in the array is kept.
                    TemplateOneData.setTemplateOneData(context, jsonArray.toString());
                }
            } else {
                HomeWidgetUtil.println("大图标配置数据为空");
                JSONArray jsonArray = new JSONArray();
                jsonObject.put("mid", mid);
                jsonArray.put(jsonObject);
                TemplateOneData.setTemplateOneData(context, jsonArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
