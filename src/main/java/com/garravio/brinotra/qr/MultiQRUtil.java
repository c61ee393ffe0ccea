/*
 * Sends a scanned QR string to the right screen or server call. checkQR picks a branch by testing
 * the raw text for substrings. The "/qr" branch goes through redeem, which reads key m from
 * qrCodeUtil.resolveResult and dispatches to points redemption, shop, web, stamp-activity, parking
 * or activity-detail handlers; anything it does not recognise goes to qrCodeUtil.checkOther. The
 * server-backed branches show a LoadingDialog, post through WebAPI and act in the Volley callback,
 * either opening activities or reporting through MultiQRCallBack. qrCodeUtil is created only in
 * checkQR, so checkQR must run before redeem, and several steps cast context to Activity, so an
 * Activity context is required.
 */
package com.garravio.brinotra.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.park.ParkPaymentActivityV2;
import com.garravio.brinotra.park.ParkPaymentActivityV3;
import com.garravio.brinotra.park.ParkSaveCarMapActivity;
import com.garravio.brinotra.park.ParkSaveCarMapActivityV2;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.user.LoginActivity;
import com.garravio.brinotra.user.LoginActivityV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.MallVipPointsPicturesActivity;
import com.garravio.brinotra.vipcard.MallVipRegisterOrBindActivity;
import com.garravio.brinotra.vipcard.MallVipRegisterOrBindActivityV2;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-scan state lives in fields shared between the entry methods and the asynchronous responses,
 * so a second scan on the same instance overwrites skyRingUrl, qrData and the event ids.
 */
public class MultiQRUtil {
    
    private Context context;
    private LoadingDialog dialog;
    /**
     * Set only by the three-argument checkQR; when it is null, integrationActivities completes its
     * request without notifying anyone.
     */
    public MultiQRCallBack callBack;
    /**
     * url, message and name are filled from the stamp-activity response just before callBack is
     * invoked, and they keep the values of the last response.
     */
    private String url;
    private String message;
    private String name;
    /**
     * Kept separate from dialog and used only for the temporary-token request in openSkyRingWeb.
     */
    private LoadingDialog mDialog;
    /**
     * Written by checkQR before the login check and read later by openSkyRingWeb, possibly after a
     * login round trip; it stays empty until a matching code is scanned.
     */
    private String skyRingUrl = "";
    /**
     * Parsed from peid and sid in integrationActivities before the request is sent, then passed to
     * callBack together with the response.
     */
    public int eventID, eventSid;
    
    public MultiQRUtil(Context context) {
        this.context = context;
    }
    
    /**
     * Created anew on every checkQR call; redeem and all the handlers below depend on it.
     */
    QRCodeUtil qrCodeUtil;
    /**
     * The d value of the last points code, stored by qrPointsV2.
     */
    String qrData = "";

    /**
     * 检查二维码
     */
    public void checkQR(final String qr_code) {
        // Only codes containing "/qr" go through redeem here; this overload sets no callBack, so a
        // stamp-activity result is not forwarded.
        qrCodeUtil = new QRCodeUtil(context);
        if(qr_code.contains("/qr")){
            redeem(qr_code);
        }else{
            qrCodeUtil.checkOther(qr_code);
        }
    }
    
    
    /**
     * 检查二维码
     */
    public void checkQR(final String qr_code, MultiQRCallBack callBack, HomeWidgetUtil.IClickListener itemClickListener) {
        // Stored before dispatch because integrationActivities reports its result asynchronously
        // through this field.
        this.callBack = callBack;
        qrCodeUtil = new QRCodeUtil(context);
        // The tests run in this order and the first match wins, so text containing both
        // "mallcooapp" and "/qr" goes to the click listener and never to redeem.
        if(qr_code.contains("mallcooapp")){
            // The query part of the link is wrapped as {"parameters": ...} and handed to
            // ReconstructionUtil for the web-view location; with a null listener the result is
            // dropped.
            String parameters = Common.getQuery(qr_code);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("parameters", parameters);
                JSONObject jo = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW, jsonObject);
                if(itemClickListener != null){
                    itemClickListener.clickListener(jo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(isSkyRingUrl(qr_code)){
            // Kept in the field so openSkyRingWeb can still use it after an asynchronous login.
            skyRingUrl = qr_code;
            checkUserLogin(qr_code);
        }else if(qr_code.contains("appcoo/index")){
            // Codes containing "appcoo/index" are rebuilt into a mallcooapp link and opened
            // through StartActivityUtil instead of the click listener.
            redeemV2(qr_code);
        }else if(qr_code.contains("/qr") || qr_code.contains("shopapp.example")){
            redeem(qr_code);
        }else{
            // Text that matches none of the substrings is left to qrCodeUtil.checkOther.
            qrCodeUtil.checkOther(qr_code);
        }
    }
    
    private boolean isSkyRingUrl(String qr_code) {
        if (!qr_code.contains("from=skyring")) {
            return false;
        }
        String host = Uri.parse(qr_code).getHost();
        // Uri.parse gives a null host for text without an authority, such as a plain word, and
        // such text is rejected; the host is lowercased with Locale.US so the comparison does not
        // depend on the device locale.
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("portal.example") || host.endsWith(".portal.example");
    }
    
    private void checkUserLogin(String url) {
        // With no stored token the user is sent to the login screen chosen by ReleaseConfig, with
        // request code 7685 on the hosting Activity; on that path this method does not open the
        // page itself.
        String userToken = UserData.getUserToken(context);
        if(TextUtils.isEmpty(userToken)){
            Intent intent;
            if (ReleaseConfig.isOldLogin(context)) {
                intent = new Intent(context,LoginActivity.class);
            }else{
                intent = new Intent(context,LoginActivityV2.class);
            }
            ((Activity)context).startActivityForResult(intent, 7685);
        }else{
            // The user is already logged in, so the temporary token can be fetched at once.
            openSkyRingWeb();
        }
    }
    
    /**
     * 获取临时令牌后打开网页
     */
    public void openSkyRingWeb(){
        // Requires skyRingUrl to have been set by checkQR; the post map is empty.
        mDialog = new LoadingDialog();
        mDialog.progressDialogShow(context);
        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(context).requestPost(Constant.GET_USER_TEMP_TOKEN, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress dialog is closed first in both listeners, so it is gone whether or
                // not the response parses.
                mDialog.progressDialogClose();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int m = CheckCallback.checkHttpResult(context, jsonObject);
                    // Only result 1 opens the page; any other result leaves the screen as it is
                    // once checkHttpResult has run.
                    if(m == 1){
                        String mUrl = skyRingUrl;
                        // The token is read from d.t; if t is missing, optString gives "" and the
                        // URL still ends with "&token=".
                        String t = jsonObject.optJSONObject("d").optString("t");
                        // "&" is used because the stored URL passed isSkyRingUrl and so contains
                        // from=skyring; for example ...?from=skyring with t=abc becomes
                        // ...?from=skyring&token=abc.
                        mUrl = mUrl + "&token=" + t;
                        Common.println(mUrl);
                        Intent intent = new Intent(context,NewWebViewActivity.class);
                        intent.putExtra("url", mUrl);
                        intent.putExtra("preActivity",((Activity)context).getLocalClassName());
                        context.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so the user sees the dialog close with no message.
                mDialog.progressDialogClose();
                Common.println("error:" + error.getMessage());
            }
        });
    }

    private void redeemV2(String qr_code){
        // Assigned here; redeemV2 is the only user of startActivityUtil.
        startActivityUtil = new StartActivityUtil(context);
        HashMap<String, String> map = qrCodeUtil.resolveResultV2(qr_code);
        String url = "mallcooapp://";
        url = url + map.get("host") + "/" + map.get("path");
        map.remove("host");
        map.remove("path");
        map.remove("mid");
        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();  
        // Counts the pairs so that only the first one gets "?" and every later one gets "&".
        int i =  0;
        while (iter.hasNext()) {  
            Map.Entry entry = iter.next();
            String key = entry.getKey().toString(); 
            String val = entry.getValue().toString(); 
            if(i == 0){
                url = url+ "?" +key + "=" + val;
            }else{
                url = url+ "&" +key + "=" + val;
            }
            i++;
        }  
        Common.println("url == " + url);
        final JSONObject jo = new JSONObject();
        try {
            // Only the query string of the rebuilt link is passed on, wrapped as parameters, which
            // is the same shape the mallcooapp branch of checkQR builds.
            jo.put("parameters", Common.getQuery(url));
        } catch (JSONException e) {
            e.printStackTrace();
        }   
        JSONObject jObject = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW, jo);
        // The sign-success listener is empty, so nothing further happens here after a successful
        // sign.
        startActivityUtil.startActivity(jObject, new StartActivityUtil.SignSuccessLinstener(){
            @Override
            public void onSignSuccess() {
                
            }});
    }
    
    
    /**
     * 二维码分类
     * 
     * @param qr_code 二维码内容
     */
    public void redeem(String qr_code){
        // m stays "" only when the map is empty; a map without key m gives null, and both cases
        // fall through to checkOther.
        String m = "";
        HashMap<String, String> map = qrCodeUtil.resolveResult(qr_code);
        // Every pass reads the same key, so after the loop m equals map.get("m").
        for (int i = 0; i < map.size(); i++) {
            m = map.get("m");
        }
        Common.println("qrM:" + m);
        // A non-empty m that is not one of 2001 to 2007 shows the "scan a correct code" toast
        // instead of going to checkOther.
        if(!TextUtils.isEmpty(m)){
            // Code 2001 needs a logged-in user; without one this branch ends silently.
            if(m.equals("2001")){
                // 兑换积分
                if(UserUtil.isLogin(context)){
                    scoringConversion(qr_code);
                }
            }else if(m.equals("2002")){
                // 打开店铺详情
                openShopDetails(qr_code);
            }else if(m.equals("2003")){
                // 打开WEB
                qrCodeUtil.openWeb(qr_code);
            }else if(m.equals("2004")){
                // 集章活动
                integrationActivities(qr_code);
            }else if(m.equals("2005")){
                // 车位寻车
                parkCar(qr_code);
            }else if(m.equals("2006")){
                // 无卡进车缴费
                parkByPlateNumber(qr_code);
            }else if(m.equals("2007")){
                //打开活动详情
                openActivityDetails(qr_code);
            }else{
                Toast.makeText(context, context.getResources().getString(R.string.multi_qr_util_scan_right_qr_code), Toast.LENGTH_LONG).show();
            }   
        }else{
            qrCodeUtil.checkOther(qr_code);
        }
    }
    
    /**
     * 打开活动详情
     * @param qr_code 二维码内容
     */
    private void openActivityDetails(String qr_code) {
        // pid is passed on as a string; an empty or missing pid shows the toast.
        HashMap<String, String> map = qrCodeUtil.resolveResult(qr_code);
        String pid = map.get("pid");
        if(!TextUtils.isEmpty(pid)){
            Intent intent;
            if (ReleaseConfig.isOldActivity(context)) {
                intent = new Intent(context,ActivitiesDetailsActivityV3.class);
            }else{
                intent = new Intent(context,ActivitiesDetailsActivityV4.class);
            }
            intent.putExtra("pid", pid);
            context.startActivity(intent);
        }else{
            Toast.makeText(context, context.getResources().getString(R.string.multi_qr_util_scan_right_qr_code), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 车位寻车，打开停车位地图
     * @param qr_code 二维码内容
     */
    private void parkCar(String qr_code) {
        // All five values must be present. pid is then parsed to int, and a non-numeric parkId
        // throws NumberFormatException, which this method does not catch.
        HashMap<String, String> map = qrCodeUtil.resolveResult(qr_code);
        String pid = map.get("parkId");
        String floorId = map.get("floorId");
        String parkPlace = map.get("parkPlace");
        String parkPlaceId = map.get("parkPlaceId");
        String parkName = map.get("parkName");
        if(!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(floorId) && 
                !TextUtils.isEmpty(parkPlace) && !TextUtils.isEmpty(parkPlaceId)
                && !TextUtils.isEmpty(parkName)){
            Intent intent;
            if (ReleaseConfig.isOldPark(context)) {
                intent = new Intent(context,ParkSaveCarMapActivity.class);
            }else{
                intent = new Intent(context,ParkSaveCarMapActivityV2.class);
            }
            intent.putExtra("floorId", floorId);
            intent.putExtra("pid", Integer.parseInt(pid));
            intent.putExtra("parkName", parkName);
            intent.putExtra("parkPlace", parkPlace);
            intent.putExtra("parkPlaceId", parkPlaceId);
            intent.putExtra("isQRPark", true);
            context.startActivity(intent);
        }else{
            Toast.makeText(context, context.getResources().getString(R.string.multi_qr_util_scan_right_qr_code), Toast.LENGTH_LONG).show();
        }
        
    }
    
    /**
     * 无卡进车缴费
     * @param qr_code 二维码内容
     */
    private void parkByPlateNumber(String qr_code) {
        HashMap<String, String> map = qrCodeUtil.resolveResult(qr_code);
        // The presence check uses cardNumber, but the extra prefers barcode whenever that key
        // exists. For example, {cardNumber=A1, barcode=B2} sends B2, {cardNumber=A1} sends A1, and
        // {barcode=B2} alone shows the toast.
        Common.println("barcode==================================" +  map.get("barcode"));
        String barcode = map.get("cardNumber");
        String pid = map.get("pid");
        if(!TextUtils.isEmpty(barcode)){
            Intent intent;
            if (ReleaseConfig.isOldPark(context)) {
                intent = new Intent(context,ParkPaymentActivityV2.class);
            }else{
                intent = new Intent(context,ParkPaymentActivityV3.class);
            }
            String barcode1 = map.get("cardNumber");
            if(map.containsKey("barcode")){
                barcode1 = map.get("barcode");
            }
            intent.putExtra("barcode", barcode1);
            // pid may be null here; it is passed as a string extra named parkId.
            intent.putExtra("parkId", pid);
            context.startActivity(intent);
        }else{
            Toast.makeText(context, context.getResources().getString(R.string.multi_qr_util_scan_right_qr_code), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * 打开店铺详情页
     * @param qr_code 二维码
     */
    private void openShopDetails(String qr_code) {
        // Both sid and mid are required and are parsed to int for ShopDetailsActivityV5.
        HashMap<String, String> hMap = qrCodeUtil.resolveResult(qr_code);
        String sid = hMap.get("sid");
        String mid = hMap.get("mid");
        if(!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(mid)){
            Intent intent = new Intent(context,ShopDetailsActivityV5.class);
            intent.putExtra("sid", Integer.parseInt(sid));
            intent.putExtra("mid", Integer.parseInt(mid));
            context.startActivity(intent);
        }else{
            Toast.makeText(context, context.getResources().getString(R.string.multi_qr_util_scan_right_qr_code), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 兑换积分
     * @param qr_code 二维码内容
     */
    private void scoringConversion(String qr_code) {
        // 埋点
        Common.uploadBehavior(context, UserActions.UserActionEnum.MallCardBonusQrAddBtn, ((Activity) context).getLocalClassName());
        // The points flow used is qrPointsV2, and the tracked event is uploaded before its request
        // starts.
        qrPointsV2(qr_code);
    }

    /**
     * Set in redeemV2 before it is used.
     */
    private StartActivityUtil startActivityUtil;
    
    
    
    /**
     * 扫描积分  旧版
     */
    private void qrPoints(String str) {
        // In this older points flow the progress dialog is shown before d is checked, so the
        // empty-d branch must dismiss it. Result 1 shows the server msg in an alert. Any other
        // result shows a dialog offering the photo page only when Common.getMid is "46" or "48",
        // and choice type 1 opens MallVipPointsPicturesActivity.
        dialog = new LoadingDialog();
        dialog.progressDialogShow(context);
        HashMap<String, String> hMap = qrCodeUtil.resolveResult(str);
        String d = hMap.get("d");
        Map<String, String> map = new HashMap<String, String>();
        map.put("d", d);
        if(!TextUtils.isEmpty(d)){
            WebAPI.getInstance(context).requestPost(Constant.QR_CODE, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Common.println(response);
                    try {
                        dialog.progressDialogDismiss();
                        JSONObject jsonObject = new JSONObject(response);
                        int m = CheckCallback.checkHttpResult(context, jsonObject);
                        
                        // This local dialog shadows the field for the rest of the block, so both
                        // alerts below use a fresh instance.
                        LoadingDialog dialog = new LoadingDialog();
                        if(m == 1){
                            String message = jsonObject.optString("msg");
                            dialog.alertDialog(context, context.getResources().getString(R.string.multi_qr_util_self_help_potints), message , context.getResources().getString(R.string.multi_qr_util_confirm));
                        }else{
                            if(Common.getMid(context).equals("46") || Common.getMid(context).equals("48")){
                                dialog.alertDialogCallback(context,
                                        context.getResources().getString(R.string.multi_qr_util_message),
                                        context.getResources().getString(R.string.multi_qr_util_scan_failed),
                                        context.getResources().getString(R.string.multi_qr_util_go_photograph),
                                        context.getResources().getString(R.string.multi_qr_util_cancel),
                                        new LoadingDialog.CallbackListener() {
                                    @Override
                                    public void callback(int type) {
                                        if(type ==1){
                                            Intent intent = new Intent(context,MallVipPointsPicturesActivity.class);
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.progressDialogDismiss();
                }
            });
        }else{
            dialog.progressDialogDismiss();
            Toast.makeText(context, context.getResources().getString(R.string.multi_qr_util_scan_right_qr_code), Toast.LENGTH_LONG).show();
        }
    }
        
    
    /**
     * 扫描积分  新版
     */
    private void qrPointsV2(String str) {
        // Same shape as qrPoints, but d is also kept in qrData; the empty-d branch dismisses the
        // progress dialog already shown and then shows the toast.
        dialog = new LoadingDialog();
        dialog.progressDialogShow(context);
        HashMap<String, String> hMap = qrCodeUtil.resolveResult(str);
        qrData = hMap.get("d");
        Map<String, String> map = new HashMap<String, String>();
        map.put("d", qrData);
        if(!TextUtils.isEmpty(qrData)){
            WebAPI.getInstance(context).requestPost(Constant.QR_CODE, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Common.println(response);
                    try {
                        dialog.progressDialogDismiss();
                        JSONObject jsonObject = new JSONObject(response);
                        int m;
                        // For mall 97, m is read straight from the JSON and checkHttpResult is not
                        // called; that mall's failure message comes from _e further down.
                        if(Common.checkMall(context) == 97){
                            m = jsonObject.optInt("m");
                        }else{
                            m = CheckCallback.checkHttpResult(context, jsonObject);
                        }
                        if(m == 1){
                            // msg is shown only when present and non-empty; the isNull test also
                            // rejects an explicit JSON null, for which optString would return the
                            // text "null".
                            if(!jsonObject.isNull("msg") && !TextUtils.isEmpty(jsonObject.optString("msg"))){
                                LoadingDialog dialog = new LoadingDialog();
                                dialog.alertDialog(context, jsonObject.optString("msg"), context.getResources().getString(R.string.multi_qr_util_confirm));
                            }
                            String bonus = jsonObject.optString("bonus");
                            // The reward page opens only when the server sent coupons or a game
                            // URL; if both are empty, success ends after the optional msg alert.
                            String sendcoupons = jsonObject.optJSONObject("d").optString("sendcoupons");
                            String gameurl = jsonObject.optJSONObject("d").optString("gameurl");
                            if(!TextUtils.isEmpty(sendcoupons) || !TextUtils.isEmpty(gameurl)){
                                Intent intent = new Intent(context,NewWebViewActivity.class);
                                intent.putExtra("preActivity",context.getClass().getName());
                                // Every value is URI-encoded, and txtime is reformatted to
                                // yyyy-MM-dd first; for example, shopname "A B" becomes A%20B.
                                String url = Constant.APP_LAPP_URL + "Bonus/ScanQRCodeRewardListV2"
                                        +"?amount=" + Uri.encode(jsonObject.optString("amount"))
                                        +"&shopname=" + Uri.encode(jsonObject.optString("shopname"))
                                        +"&txtime=" + Uri.encode(Common.formatDateTime(jsonObject.optString("txtime"), "yyyy-MM-dd"))
                                        +"&points=" + Uri.encode(bonus)
                                        +"&couponIds=" + Uri.encode(sendcoupons)
                                        +"&gameurl=" + Uri.encode(gameurl);
                                Common.println("url == " +url);
                                intent.putExtra("url", url);
                                ((Activity)context).startActivity(intent);
                            }
                        }else if(m == 14108){
                            //未注册，打开会员注册页面
                            if (ReleaseConfig.isOldLogin(context)) {
                                // The register-or-bind screen opens with isRegister true and
                                // request code 500, and ReleaseConfig.isOldLogin picks the
                                // variant.
                                Intent intent = new Intent(context,MallVipRegisterOrBindActivity.class);
                                intent.putExtra("isRegister", true);
                                ((Activity)context).startActivityForResult(intent, 500);
                            }else{
                                Intent intent = new Intent(context,MallVipRegisterOrBindActivityV2.class);
                                intent.putExtra("isRegister", true);
                                ((Activity)context).startActivityForResult(intent, 500);
                            }
                            
                        }else{
                            // For any other result, mid "46" or "48" gets the photo-upload offer.
                            // Independently, mall 97 gets an alert with _e and other malls get
                            // QRCodeErrorActivity, so a user of mid 46 or 48 can see both.
                            if(Common.getMid(context).equals("46") || Common.getMid(context).equals("48")){
                                // Reuses the field dialog, which is the already dismissed progress
                                // instance, to show this choice.
                                dialog.alertDialogCallback(context,
                                        context.getResources().getString(R.string.multi_qr_util_message),
                                        context.getResources().getString(R.string.multi_qr_util_scan_failed),
                                        context.getResources().getString(R.string.multi_qr_util_go_photograph),
                                        context.getResources().getString(R.string.multi_qr_util_cancel),
                                        new LoadingDialog.CallbackListener() {
                                    @Override
                                    public void callback(int type) {
                                        if(type ==1){
                                            Intent intent = new Intent(context,MallVipPointsPicturesActivity.class);
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                            }
                            if(Common.checkMall(context) == 97){
                                LoadingDialog dialog = new LoadingDialog();
                                dialog.alertDialog(context, jsonObject.optString("_e"), context.getResources().getString(R.string.multi_qr_util_confirm));
                            }else{
                                Intent intent = new Intent(context,QRCodeErrorActivity.class);
                                ((Activity)context).startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.progressDialogDismiss();
                }
            });
        }else{
            dialog.progressDialogDismiss();
            Toast.makeText(context, context.getResources().getString(R.string.multi_qr_util_scan_right_qr_code), Toast.LENGTH_LONG).show();
        }
    }

    
    
    private void integrationActivities(String qr_code) {
        // The progress dialog is shown first, and every exit dismisses it, including the
        // number-format failure and the empty-sid branch.
        dialog = new LoadingDialog();
        dialog.progressDialogShow(context);
        HashMap<String, String> hMap = qrCodeUtil.resolveResult(qr_code);
        String sid = hMap.get("sid");
        String peid = hMap.get("peid");
        String st = hMap.get("st");
        String et = hMap.get("et");
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", sid);
        map.put("peid", peid);
        map.put("st", st);
        map.put("et", et);
        // Only sid is tested for emptiness here; peid is checked by parseInt below.
        if(!TextUtils.isEmpty(sid)){
            try {
                // Both ids must parse as int before any request is sent; a missing peid also lands
                // in the catch, because parseInt(null) throws NumberFormatException.
                eventID = Integer.parseInt(peid);
                eventSid = Integer.parseInt(sid);
            } catch (NumberFormatException e) {
                dialog.progressDialogDismiss();
                Toast.makeText(context, context.getResources().getString(R.string.multi_qr_util_scan_right_qr_code), Toast.LENGTH_LONG).show();
                return;
            }
            WebAPI.getInstance(context).requestPost(Constant.GET_INTEGRATION_ACTIVITIES, map, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response) {
                    Common.println(response);
                    try {
                        dialog.progressDialogDismiss();
                        JSONObject jsonObject = new JSONObject(response);
                        int m = CheckCallback.checkHttpResult(context, jsonObject);
                        
                        if(m == 1){
                            // The response values are kept in fields and forwarded with the ids
                            // parsed earlier; a result other than 1 forwards nothing.
                            url = jsonObject.optString("url");
                            message = jsonObject.optString("msg");
                            name = jsonObject.optString("n");
                            if(callBack!=null){
                                callBack.MultiCallBack(url,message,name,eventID,eventSid);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.progressDialogDismiss();
                    Common.println("error:" + error.getMessage());
                }
            });
        }else{
            dialog.progressDialogDismiss();
            Toast.makeText(context, context.getResources().getString(R.string.multi_qr_util_scan_right_qr_code), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Receives the stamp-activity result: the server's url, msg and n, plus the peid and sid
     * parsed from the scanned code.
     */
    public interface MultiQRCallBack{
        void MultiCallBack(String url,String message,String name, int eventID, int eventSid);
    }
}
