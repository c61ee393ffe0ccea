/*
 * Turns a notification payload into an Intent for the matching screen and launches it, and posts a
 * message id to the RED_MESSAGE endpoint. getIntent picks the screen from the t field. It uses
 * ReleaseConfig flags to choose between older and newer screen classes, and the cached mall info
 * plus the mall id to choose the points-query screen. startActivity launches whatever getIntent
 * returns. The single context given to the constructor serves every call and must be an Activity
 * for the web-view cases.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.activity.ActivitiesList;
import com.garravio.brinotra.activity.ActivitiesListActivityV5;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.game.MallGameActivity;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.DetailsListActivity_v2;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.groupon.GrouponListActivity;
import com.garravio.brinotra.groupon.GrouponListActivityV2;
import com.garravio.brinotra.mall.MallNotificationListActivity;
import com.garravio.brinotra.mall.MallQAActivity;
import com.garravio.brinotra.message.MessageDetailActivity;
import com.garravio.brinotra.message.MessageType;
import com.garravio.brinotra.preferential.PreferentialActivity;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.preferential.PreferentialListActivityV5;
import com.garravio.brinotra.sale.SaleDetailsActivityV2;
import com.garravio.brinotra.sale.SaleListActivity;
import com.garravio.brinotra.vipcard.MallVipPointsQureyListActivityV2;
import com.garravio.brinotra.vipcard.shxsj.MallVipXsjPointsQureyListMainActivity;
import com.garravio.brinotra.vipcard.wfj.MallVipWfjPointsQureyListActivityV2;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提取出来的处理通知栏点击传递参数的类
 */
public class MessageUtil {
    /**
     * Used both to build intents and to start them, and cast to Activity in the web-view branches.
     */
    private Context context;
    /**
     * Group id from the last getIntent call that found mall info. When MallInfoDB returns null it
     * keeps its earlier value, which starts at 0.
     */
    private int gridId;

    public MessageUtil(Context context) {
        this.context = context;
    }

    /**
     * Sends id as nid through string concatenation, so a null id goes out as the text null. The
     * callback gets true when m is 1 and false for any other m, including a missing one read as 0.
     * An unparseable body never calls it.
     */
    public void redMessage(String id, final IRedMessage red) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("nid", "" + id);
        WebAPI.getInstance(context).requestPost(Constant.RED_MESSAGE, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int result = responseJson.optInt("m");

                    if (result == 1) {
                        red.redMessageComplete(true);
                    } else {
                        red.redMessageComplete(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, so red is not called on this path.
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

    /**
     * An unrecognised type gives a null intent, and nothing is launched. No FLAG_ACTIVITY_NEW_TASK
     * is added, which Android needs when starting from a non-Activity context, so an Activity
     * context is expected here.
     */
    public void startActivity(JSONObject jsonObject) {
        Intent intent = getIntent(jsonObject);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public Intent getIntent(JSONObject jsonObject) {
        Intent intent = null;
        String url = "";
        // Missing t or aid fields read as 0 through optInt.
        int type = jsonObject.optInt("t");
        int aid = jsonObject.optInt("aid");
        url = jsonObject.optString("url");
        // MallInfoDB is read twice, once to test for null and once to take the group id.
        if (new MallInfoDB(context).getMallInfo() != null) {
            gridId = new MallInfoDB(context).getMallInfo().getGroupId();
        }

        // A type matching no case leaves intent null. Detail screens get aid under pid or gid, and
        // the list and other screens get no extras.
        switch (type) {
            case MessageType.PROMOTION_DETAILS:
                //优惠详情页
                if (ReleaseConfig.isOldPreferential(context)) {
                    intent = new Intent(context, PreferentialDetailsActivityV2.class);
                } else {
                    intent = new Intent(context, PreferentialDetailsActivityV3.class);
                }
                intent.putExtra("pid", aid);
                break;
            case MessageType.ACTIVITY_DETAILS:
                //活动详情页
                if (ReleaseConfig.isOldActivity(context)) {
                    intent = new Intent(context, ActivitiesDetailsActivityV3.class);
                } else {
                    intent = new Intent(context, ActivitiesDetailsActivityV4.class);
                }
                intent.putExtra("pid", aid);
                break;
            case MessageType.SHOP_GROUPON_DETAILS:
                //团购介绍页
                if (ReleaseConfig.isOldGroupon(context)) {
                    intent = new Intent(context, DetailsActivity_v2.class);
                } else {
                    intent = new Intent(context, GrouponDetailsActivity.class);
                }
                intent.putExtra("gid", aid);
                break;
            // Mall groupons open exactly the same screens as shop groupons, with aid passed as
            // gid.
            case MessageType.MALL_GROUPON_DETAILS:
                //团购介绍页
                if (ReleaseConfig.isOldGroupon(context)) {
                    intent = new Intent(context, DetailsActivity_v2.class);
                } else {
                    intent = new Intent(context, GrouponDetailsActivity.class);
                }
                intent.putExtra("gid", aid);

                break;
            case MessageType.SALE_DETAILS:
                //打折详情页
                intent = new Intent(context, SaleDetailsActivityV2.class);
                intent.putExtra("pid", aid);
                break;
            case MessageType.FEEDBACK:
                //商城疑问
                intent = new Intent(context, MallQAActivity.class);
                break;
            case MessageType.NOTIFICATION_MSG:
                //商城通知
                intent = new Intent(context, MallNotificationListActivity.class);

                break;
            case MessageType.GAME_PRIZE_LIST:
                //商城游戏
                intent = new Intent(context, MallGameActivity.class);
                break;
            case MessageType.ACTIVITY_LIST:
                //活动列表页
                if (ReleaseConfig.isOldActivity(context)) {
                    intent = new Intent(context, ActivitiesList.class);
                } else {
                    intent = new Intent(context, ActivitiesListActivityV5.class);
                }
                break;
            case MessageType.PROMOTION_LIST:
                //优惠列表页
                if (ReleaseConfig.isOldPreferential(context)) {
                    intent = new Intent(context, PreferentialActivity.class);
                } else {
                    intent = new Intent(context, PreferentialListActivityV5.class);
                }
                break;
            case MessageType.GROUPON_LIST:
                //团购列表页
                if (ReleaseConfig.isOldGroupon(context)) {
                    intent = new Intent(context, DetailsListActivity_v2.class);
                } else if (ReleaseConfig.isOpenCatagoryGroupon(context)) {
                    intent = new Intent(context, GrouponListActivityV2.class);
                } else {
                    intent = new Intent(context, GrouponListActivity.class);
                }
                break;
            case MessageType.SALE_LIST:
                //打折列表页
                intent = new Intent(context, SaleListActivity.class);
                break;
            case MessageType.POINTS_QUREY:
                //会员积分查询页
                if (gridId == 1) {
                    intent = new Intent(context, MallVipWfjPointsQureyListActivityV2.class);
                } else if (Common.getMid(context).equals("54")) {
                    intent = new Intent(context, MallVipXsjPointsQureyListMainActivity.class);
                } else if (Common.checkMall(context) == 97) {
                    intent = new Intent(context, NewWebViewActivity.class);
                    // The URL is APP_LAPP_URL plus a fixed path. preActivity is the caller's local
                    // class name, taken through a cast that throws ClassCastException unless the
                    // context is an Activity.
                    String url_1 = Constant.APP_LAPP_URL + "custom/qdhx/pointquery";
                    intent.putExtra("url", url_1);
                    intent.putExtra("preActivity", ((Activity) context).getLocalClassName());

                } else {
                    intent = new Intent(context, MallVipPointsQureyListActivityV2.class);
                }
                break;
            case MessageType.WEBVIEW:
                intent = new Intent(context, NewWebViewActivity.class);
                // The url comes straight from the payload and is empty when the field is missing,
                // since optString returns an empty string.
                intent.putExtra("url", jsonObject.optString("url"));
                intent.putExtra("preActivity", ((Activity) context).getLocalClassName());
                break;

            case MessageType.MESSAGE_DETAIL:
                intent = new Intent(context, MessageDetailActivity.class);
                // Concatenation passes the whole payload as its JSON text under the key
                // jsonObject.
                intent.putExtra("jsonObject", jsonObject + "");
                break;
        }

        return intent;
    }


    /**
     * Receives true only when the server answered with m equal to 1.
     */
    public interface IRedMessage {
        void redMessageComplete(boolean complete);
    }
}
