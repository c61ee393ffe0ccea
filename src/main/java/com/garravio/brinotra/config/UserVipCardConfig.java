/*
 * Keeps the logged-in user's VIP card number in shared preferences. setVIPCardNumber posts to the
 * refresh endpoint when a token exists, and when the reply's m field is 1 it stores the cn field.
 * getUserVipCardNumber reads that stored value back, but returns it only while a token exists, so
 * after logout it yields an empty string without deleting the stored number.
 */
package com.garravio.brinotra.config;

import android.content.Context;
import android.text.TextUtils;

import com.garravio.brinotra.data.SharedPreferencesData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  配置会员卡信息
 */
public class UserVipCardConfig {

    /**
     * Preference key shared by the getter and the private setter; both must use the same key for a
     * stored number to be found.
     */
    private static String UserVipCard = "UserVipCard_number" ;

    /**
     * 获取用户VIP卡号
     * @param context
     * @return 卡号，未登录时为空字符串
     */
    public static String getUserVipCardNumber(Context context){
        String m_cn = SharedPreferencesData.getInstance(context).getSharedPreferences(UserVipCard);
        if(m_cn == null){
            m_cn = "";
        }

        /**
         * 判断当前是否有token字段，如果没有token
         *      --- 返回空字符串
         */

        String strToken = UserData.getUserToken(context);
        // The token is checked after the read, so a number left in preferences stays stored but is
        // hidden: an empty token with a stored "123" returns "".
        if (TextUtils.isEmpty(strToken)){
            m_cn= "" ;
        }
        return m_cn;
    }

    /**
     * 设置登录用户的VIP卡号
     *
     */
    private static void setUserVipCardNumber(Context context,String m_cn){
        SharedPreferencesData.getInstance(context).setSharedPreferences(UserVipCard, m_cn);
    }

    /**
     * 刷新应用是否VIP会员卡信息状态
     * @param context
     */
    public static void setVIPCardNumber(final Context context){
        String strToken = UserData.getUserToken(context);
        if (!TextUtils.isEmpty(strToken)){
            String url = Constant.REFRESH_VIP_CARD_V2;

            Map<String, String> map = new HashMap<String, String>();

            WebAPI webAPI = new WebAPI(context);
            webAPI.requestPost(url, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    boolean isok;
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A missing m or cn field throws JSONException, which is caught below, and
                        // the stored number stays as it was; an m of 0 also leaves it unchanged.
                        isok = obj.getInt("m") == 1;

                        if (isok) {
                            /**
                             *  保存VIP信息
                             */
                            String m_cn = obj.getString("cn");
                            setUserVipCardNumber(context,m_cn);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                // Request errors are ignored, so any previously stored number remains.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

}
