/*
 * Fetches banner data and caches it per mall. getPromotionsData posts empty parameters to
 * SCROLL_PICS_v2. On success it hides the widget's loading state, checks the result, saves it with
 * a "mid" field, and then notifies the listener. On failure it hides loading and registers a retry
 * callback on the widget that repeats the same request. The cache is a JSON array string in
 * PromotionsData, and each save replaces it with a single-entry array. getLocalData returns that
 * entry only if its "mid" matches the current mall.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.garravio.brinotra.data.PromotionsData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsUtil {

    /**
     * 获取远程滚屏数据
     */
    public void getPromotionsData(final Context context, final PromotionsWidget promotionsWidget, final IDataLoadCompletedLinstener linstener) {
        final HashMap<String, String> params = new HashMap<>();
        WebAPI.getInstance(context).requestPost(Constant.SCROLL_PICS_v2, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                promotionsWidget.setLoadingVisibility(View.GONE);
                HomeWidgetUtil.println("滚屏数据:" + response);
                try {
                    // A body that is not JSON is printed as a stack trace, and the listener is not
                    // called.
                    JSONObject jsonObject = new JSONObject(response);
                    int error = CheckCallback.checkHttpResult(context, jsonObject);
                    if (error == 1) {
                        savePromotionsData(context, jsonObject);
                        linstener.onDataLoadCompleted(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                promotionsWidget.setShowLoading(false);
                HomeWidgetUtil.println("滚屏数据:error");
                promotionsWidget.setOnLoadFail(new PromotionsWidget.ILoadFail() {
                    @Override
                    public void onLoadFail() {
                        // Each retry sends a new request with the same widget and listener. A
                        // failed retry registers another retry in turn.
                        getPromotionsData(context, promotionsWidget, linstener);
                    }
                });
            }
        });
    }

    //保存远程滚屏数据到本地
    private static void savePromotionsData(Context context, JSONObject object) {
        // parseInt throws NumberFormatException for a non-numeric mall id, which the JSONException
        // catch does not handle.
        int mid = Integer.parseInt(Common.getMid(context));
        try {
            if (!TextUtils.isEmpty(PromotionsData.getPromotionsData(context))) {
                boolean isTemplate = false;
                JSONArray jsonArray = new JSONArray(PromotionsData.getPromotionsData(context));
                // The result is the same whether or not a stored entry has this mid: the array is
                // replaced by one holding only the new response, so entries for other malls are
                // dropped.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject storedObject = jsonArray.optJSONObject(i);
                    //存在数据是相同的
                    if (mid == storedObject.optInt("mid")) {
                        jsonArray = new JSONArray();
                        // This adds "mid" to the response object itself, so the listener called
                        // after saving also sees it.
                        object.put("mid", mid);
                        jsonArray.put(object);
                        PromotionsData.setPromotionsData(context, jsonArray.toString());
                        HomeWidgetUtil.println("有相同滚屏数据");
                        isTemplate = true;
                        break;
                    }
                }
                //没有相同数据时保存
                if (!isTemplate) {
                    HomeWidgetUtil.println("没有滚屏数据");
                    jsonArray = new JSONArray();
                    object.put("mid", mid);
                    jsonArray.put(object);
                    PromotionsData.setPromotionsData(context, jsonArray.toString());
                }
            } else {
                HomeWidgetUtil.println("滚屏数据为空");
                JSONArray jsonArray = new JSONArray();
                object.put("mid", mid);
                jsonArray.put(object);
                PromotionsData.setPromotionsData(context, jsonArray.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取本地滚屏数据
    public static JSONObject getLocalData(Context context) {
        JSONObject jsonObject = null;
        int mid = Integer.parseInt(Common.getMid(context));
        try {
            // An empty or malformed stored string throws JSONException here, which is caught, and
            // the method returns null.
            JSONArray jsonArray = new JSONArray(PromotionsData.getPromotionsData(context));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                // An entry without "mid" reads as 0, so it only matches a mall id of 0.
                int dbMid = object.optInt("mid");
                if (mid == dbMid) {
                    jsonObject = object;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //返回数据监听
    public interface IDataLoadCompletedLinstener {
        void onDataLoadCompleted(JSONObject jsonObject);
    }
}
