/*
 * Loads a mall's startup data from several server endpoints and caches each result locally, keyed
 * by the mall id from Common.getMid wherever the store takes one. initMallInfo starts every load
 * at once, and only the park-list requests are chained, after a successful mall-info response.
 * Mall info and mall config repeat themselves on network error using per-instance counters. The
 * translation text is fetched only after a separate timestamp request decides it is needed.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.text.TextUtils;

import com.garravio.brinotra.beacons.Beacons;
import com.garravio.brinotra.data.TranslateData;
import com.garravio.brinotra.data.TranslateLastTimeData;
import com.garravio.brinotra.db.CinemaListDB;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.db.ParkListDB;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivono.sdk.LocationMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallUtil {

    /**
     * Neither counter is ever reset, so each of the two endpoints gets at most five attempts in
     * total per instance, counting the first.
     */
    private int mallInfoRetryCount = 0;
    private int mallConfigRetryCount = 0;

    /**
     * Raw body of the mall park-list response, kept in the field until the outside park-list
     * response arrives so both can be written to ParkListDB in one insert.
     */
    private String mallParkListInfo = "";
    private String outParkListInfo = "";

    public MallUtil() {
    }

    /**
     * Starts six tasks without waiting on any of them, so responses can arrive in any order. Each
     * listener is called only after its own successful response and never on failure.
     */
    public void initMallInfo(final Context context, final IDataLoadCompletedLinstener linstener, final MallConfigCompletedLinstener mallConfigListener) {
        getMallInfo(context, linstener);
        getMallConfig(context, mallConfigListener);
        getVipCardSettingInfo(context);
        letter(context);
        getCinemaJson(context);
        getTranslateLastTimeJson(context);

    }

    private void letter(Context context) {
        LetterUtil letterUtil = new LetterUtil(context);
        letterUtil.startLetter();
    }

    /**
     * 获取会员开卡时所需字段
     */
    private void getVipCardSettingInfo(final Context context) {
        // Sends an empty parameter map. Only a body whose m field is 1 is stored, with its d
        // object saved as text under the current mall id. Errors are ignored and nothing repeats
        // the request.
        WebAPI.getInstance(context).requestPost(Constant.REGISTER_SETTING, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Common.println("会员开卡时所需字段   = " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optInt("m") == 1) {
                        jsonObject = jsonObject.optJSONObject("d");
                        new MallSettingDB(context).insertMallSetting(Common.getMid(context), jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    /**
     * Success requires CheckCallback.checkHttpResult to return 1. The d object is then cached, its
     * mos value goes to LocationMgr.setAngle, and the listener gets the same object. Only after
     * that does the park-list chain start.
     */
    private void getMallInfo(final Context context, final IDataLoadCompletedLinstener linstener) {
        WebAPI.getInstance(context).requestPost(Constant.GET_MALLINFO_V2, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Common.println("商场数据: " + result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    int flag = CheckCallback.checkHttpResult(context, jsonObject);
                    if (flag == 1) {
                        jsonObject = jsonObject.optJSONObject("d");
                        String mid = Common.getMid(context);
                        new MallInfoDB(context).insertMallInfo(mid, jsonObject.toString());
                        // optDouble yields NaN when mos is absent, so a payload without it passes
                        // NaN to setAngle.
                        double mBuildMos = jsonObject.optDouble("mos");
                        LocationMgr.getInstance().setAngle(mBuildMos);
                        linstener.onDataLoadCompleted(jsonObject);
                        getMallParkList(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("商场数据请求失败: " + error);
                // Example: the first failure raises the count to 1 and sends again. The fifth
                // failure makes it 5, fails the check, and stops with the listener never called.
                mallInfoRetryCount++;
                if (mallInfoRetryCount < 5) {
                    getMallInfo(context, linstener);
                }
            }
        });
    }

    /**
     * Unlike mall info, the payload is read from data rather than d. A missing data object skips
     * caching, the listener and the beacon start altogether.
     */
    private void getMallConfig(final Context context, final MallConfigCompletedLinstener mallConfigListener) {
        WebAPI.getInstance(context).requestPost(Constant.MALL_CONFIG, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int flag = CheckCallback.checkHttpResult(context, jsonObject);
                    if (flag == 1) {
                        jsonObject = jsonObject.optJSONObject("data");
                        if (jsonObject != null) {
                            Common.println("配置信息:" + jsonObject.toString());
                            new MallConfigDB(context).insertMallInfo(Common.getMid(context), jsonObject.toString());
                            mallConfigListener.onMallConfigCompleted();
                            // Beacons start only after the config is written to MallConfigDB and
                            // the listener has returned.
                            Beacons.getInstance(context).runBeacons();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("商场开关接口: " + error);
                mallConfigRetryCount++;
                if (mallConfigRetryCount < 5) {
                    getMallConfig(context, mallConfigListener);
                }
            }
        });
    }

    /**
     * Reached only from a successful mall-info response. On its own error the outside list is
     * never requested and nothing is stored.
     */
    private void getMallParkList(final Context context) {
        WebAPI.getInstance(context).requestPost(Constant.PARK_LIST, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                // The outside list is requested before this body is saved to the field. The insert
                // in getOutParkList reads the field only when that second response arrives.
                getOutParkList(context);
                mallParkListInfo = string;
                Common.println(string);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    private void getOutParkList(final Context context) {
        WebAPI.getInstance(context).requestPost(Constant.GET_PARKLIST, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                Common.println(string);
                outParkListInfo = string;
                // Both bodies are stored unparsed, with whatever mallParkListInfo holds at the
                // moment this response is handled.
                new ParkListDB(context).insertParkListInfo(mallParkListInfo, outParkListInfo);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Sends pi set to 1 and ps set to 10, and stores the whole raw body in CinemaListDB without
     * checking any result flag.
     */
    public void getCinemaJson(final Context context) {
        Map<String, String> requestPost = new HashMap<>();
        requestPost.put("pi", "1");
        requestPost.put("ps", "10");
        WebAPI.getInstance(context).requestPost(Constant.GET_CINEMA_LIST, requestPost, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Common.println("影院数据加载完毕:" + result);
                new CinemaListDB(context).insertCinemaListInfo(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged: the message whenever an error object exists, and the
                // status code only when a network response came back.
                if (error == null) {
                    return;
                }
                Common.println(error.getMessage() + "");
                if (error.networkResponse == null) {
                    return;
                }
                Common.println(error.networkResponse.statusCode + "");
            }
        });
    }

    /*
    * 获取翻译信息
    * */
    private void getTranslateJson(final Context context) {
        // Called only from getTranslateJson's timestamp check. When m is 1 the d field is stored
        // as a string through TranslateData. On any failure setTranslate is not called, so the
        // stored value is untouched.
        WebAPI.getInstance(context).requestPost(Constant.GET_TRANSLATE, new HashMap<String, String>(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("m") == 1) {
                        String jo = jsonObject.optString("d");
                        TranslateData.setTranslate(context, jo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /*
     * 获取翻译信息更新时间戳
     * */
    private void getTranslateLastTimeJson(final Context context) {
        // Both timestamps are passed through Common.formatDateTime with the same pattern before
        // they are compared.
        WebAPI.getInstance(context).requestPost(Constant.GET_TRANSLATE_LAST_TIME, new HashMap<String, String>(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("m") == 1) {
                        String LastTime = Common.formatDateTime(jsonObject.optString("d"), "yyyy-MM-dd HH:mm:ss");
                        String translateLastTime = Common.formatDateTime(TranslateLastTimeData.getTranslateLastTime(context), "yyyy-MM-dd HH:mm:ss");
                        // Example: with no stored time the translation is always fetched. With a
                        // stored time it is fetched only when Common.checkToTime returns a nonzero
                        // value.
                        if (TextUtils.isEmpty(translateLastTime)) {
                            getTranslateJson(context);
                        } else if (Common.checkToTime(LastTime, translateLastTime) != 0) {
                            getTranslateJson(context);
                        }
                        // Saved in every case where m is 1, whether or not a fetch was started,
                        // and before any fetch completes.
                        TranslateLastTimeData.setTranslateLastTime(context, LastTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Receives the same d object that was just cached in MallInfoDB.
     */
    public interface IDataLoadCompletedLinstener {
        void onDataLoadCompleted(JSONObject jsonObject);
    }

    /**
     * Called once the config is in MallConfigDB. The beacon start follows as soon as this returns.
     */
    public interface MallConfigCompletedLinstener {
        void onMallConfigCompleted();
    }
}
