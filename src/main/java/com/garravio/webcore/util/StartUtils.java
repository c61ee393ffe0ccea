/*
 * Drives a splash screen. It sends the ad-list request for the current mall, and at the same time
 * schedules a delayed jump to the next screen after time milliseconds. The network callback fills
 * imgUrl and url and refreshes or clears the cached ad in AdvertisementDB. The delayed runnable
 * reads those fields, falls back to the cache when they are still empty, and then starts one of
 * four screens: first login, the mall-list web page, the main screen or the ad screen. It then
 * finishes the calling Activity. The context must be an Activity, and start must be called on a
 * thread with a Looper, because a bare Handler is created there.
 */
package com.garravio.webcore.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.garravio.webcore.AdvertisementActivity;
import com.garravio.webcore.FristLoginActivity;
import com.garravio.webcore.MainActivity;
import com.garravio.webcore.config.ReleaseConfig;
import com.garravio.webcore.data.MallData;
import com.garravio.webcore.db.AdvertisementDB;
import com.garravio.webcore.util.http.WebAPI;
import com.garravio.webcore.webview.NewWebViewActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class StartUtils {

    private Context context;//上下文
    private String imgUrl = "";//广告图
    private String url = "";//广告界面网址
    private boolean isHaveFristLogin = true;//是否需要进入第一次登陆界面
    private boolean isWebHome = true;//是否进入web主页
    /**
     * Delay in milliseconds before leaving the splash; it also bounds how long the ad response has
     * to arrive and be used.
     */
    private int time = 3000;//进入下一个界面时间

    public StartUtils() {
    }

    public void start(Context context) {
        this.context = context;
        startActivity();
    }

    public void start(Context context, boolean isHaveFristLogin) {
        this.context = context;
        this.isHaveFristLogin = isHaveFristLogin;
        startActivity();
    }

    public void start(Context context, boolean isHaveFristLogin, int time) {
        this.context = context;
        this.isHaveFristLogin = isHaveFristLogin;
        this.time = time;
        startActivity();
    }

    /**
     * 开启动跳转主界面
     */
    private void startActivity() {
        /**
         * 请求广告接口
         */
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MallID", Common.getMid(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<String, String>();
        // The request body carries only the current mall id.
        map.put("MallID", Common.getMid(context));
        WebAPI.getInstance(context).requestPostJsonByMap(Constant.GET_ADLIST, map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Common.println("Advertisement error = " + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {

                try {
                    Common.println("Advertisement info = " + response);
                    JSONObject json = new JSONObject(response);
                    // Only m == 1 with a non-empty d object and a photo keeps an ad. Every other
                    // outcome deletes the cached ad for this mall, so a removed ad stops appearing
                    // on later launches.
                    if (json.optInt("m") == 1) {
                        json = json.optJSONObject("d");
                        if (json != null && !json.toString().equals("null")) {
                            imgUrl = json.optString("AdvertisementPhoto");
                            if (!TextUtils.isEmpty(imgUrl)) {
                                imgUrl = Common.getFullImgUrl(imgUrl);
                                // The row is stored with istest set to the current API setting,
                                // and the raw photo value from the JSON. The cache read at launch
                                // therefore applies getFullImgUrl again.
                                new AdvertisementDB(context).insertAdvertisementInfo(
                                        json.put("istest", Constant.getApi()).toString());
                                url = json.optString("Url");
                            } else {
                                new AdvertisementDB(context).delete(Common.getMid(context));
                                Common.println("delete DB");
                            }
                        } else {
                            new AdvertisementDB(context).delete(Common.getMid(context));
                            Common.println("delete DB");
                        }
                    } else {
                        new AdvertisementDB(context).delete(Common.getMid(context));
                        Common.println("delete DB");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        /**
         * 延时跳转到下一个界面
         */

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                /**
                 * 第一次使用App的时候进入第一次登陆界面
                 */
                if (isHaveFristLogin && TextUtils.isEmpty(MallData.getFrist(context))) {//第一次不存在则为空
                    MallData.setFrist(context, "false");
                    intent = new Intent(context, FristLoginActivity.class);
                } else {//不是第一次进入
                    /**
                     * 第一页优先级：
                     * 广告界面
                     * 主界面
                     * 如果有广告界面先进入广告界面
                     * 第二页：
                     * 如果没有广告界面进入主界面
                     */
                    if (TextUtils.isEmpty(imgUrl) && TextUtils.isEmpty(url)) {
                        JSONObject json = new AdvertisementDB(context).getAdvertisement();
                        if (json != null) {
                            String mallId = json.optString("MallId");
                            if (json.optString("istest").equals(Constant.getApi())
                                    && Common.getMid(context).equals(mallId)) {
                                imgUrl = json.optString("AdvertisementPhoto");
                                imgUrl = Common.getFullImgUrl(imgUrl);
                                url = json.optString("Url");
                            }
                        }
                    }

                    if (TextUtils.isEmpty(imgUrl) && TextUtils.isEmpty(url)) {
                        /**
                         * 如果没有广告界面，则判断是否需要进入选择商城界面，如果需要则判断
                         * 当是首次进入app的时候进入选择商城界面，否则进入主界面
                         */
                        if (ReleaseConfig.isNeedChooseMallFirst(context)) {
                            if (!context.getSharedPreferences("myActivityName", 0).getBoolean("isFirstIn", true)) {
                                intent = new Intent(context, MainActivity.class);
                            } else {
                                intent = new Intent(context, NewWebViewActivity.class);
                                intent.putExtra("isChooseMallFirst", true);
                                intent.putExtra("preActivity", ((Activity) context).getLocalClassName());
                                String adddress = Constant.MALL_LIST_URL;
                                // replace substitutes every occurrence of the literal text "mid"
                                // in the mall-list address with the current mall id.
                                adddress = adddress.replace("mid", Common.getMid(context));
                                intent.putExtra("url", adddress);
                            }
                        } else {
                            intent = new Intent(context, MainActivity.class);
                        }
                    } else {//有广告界面
                        // When mall choice is still pending, the chooser takes precedence over the
                        // ad. It starts its own activity and returns, so the common
                        // start-and-finish at the end is skipped.
                        if (ReleaseConfig.isNeedChooseMallFirst(context)) {
                            if (context.getSharedPreferences("myActivityName", 0).getBoolean("isFirstIn", true)) {

                                Intent intent1 = new Intent(context, NewWebViewActivity.class);
                                intent1.putExtra("isChooseMallFirst", true);
                                intent1.putExtra("preActivity", ((Activity) context).getLocalClassName());
                                String adddress = Constant.MALL_LIST_URL;
                                adddress = adddress.replace("mid", Common.getMid(context));
                                intent1.putExtra("url", adddress);
                                context.startActivity(intent1);
                                ((Activity) context).finish();
                                return;
                            }
                        }
                        intent = new Intent(context, AdvertisementActivity.class);

                        // Either value may be empty; the ad branch is taken when at least one of
                        // them is set.
                        intent.putExtra("url", url);
                        intent.putExtra("imgUrl", imgUrl);
                    }

                }
                context.startActivity(intent);
                ((Activity) context).finish();
            }

        }, time);
    }

}
