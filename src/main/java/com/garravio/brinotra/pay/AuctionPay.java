/*
 * Starts payment for auction charges through PaymentV2. auctionMoneyPay and auctionOrderPay post
 * an order id and pay type to different endpoints while a cancelable loading dialog is shown. On
 * result 1 they pass the reply's "d" object to the PaymentV2 method chosen by pay type: 2 goes to
 * aliPay, 9 to weixinPay with the "oid" from "d", 11 or 13 to unionPluginPay, and 12 to
 * baiduPayment, while 5 and other values start nothing. baiduPayResult and unionPayResult forward
 * the Intent returned to the calling activity to the same PaymentV2 with the listener given at
 * construction.
 */
package com.garravio.brinotra.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuctionPay {

    /**
     * Both request methods store their dialog here, and their callbacks read this field rather
     * than a local. One request should be in flight at a time, or a callback will dismiss the
     * newer dialog.
     */
    private LoadingDialog dialog ;
    private Activity mActivity ;
    /**
     * Created once per AuctionPay, so the object that starts a payment is also the one that
     * receives its result in baiduPayResult or unionPayResult.
     */
    private PaymentV2 pay ;
    private PaymentV2.IPaymentResultListener listener ;

    public AuctionPay(Activity activity, PaymentV2.IPaymentResultListener listener) {
        mActivity = activity ;
        pay = new PaymentV2(mActivity);
        this.listener = listener ;
    }

    /**
     * Sends oid and payType as decimal strings, e.g. 9 becomes "9". Network errors only close the
     * dialog, and the listener is not told.
     */
    public void auctionMoneyPay(int oid,final int payType){
        dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(mActivity, mActivity.getResources().getString(R.string.auction_pay_paying),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The dialog is closed before pending AUCTION_MONEY_PAY requests are
                        // cancelled, so the screen is freed even if no request remains.
                        dialog.progressDialogDismiss();
                        WebAPI.getInstance(mActivity).cancelAllByTag(Constant.AUCTION_MONEY_PAY);
                    }
                });
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid +"");
        map.put("pt", payType + "");
        WebAPI.getInstance(mActivity).requestPost(Constant.AUCTION_MONEY_PAY, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dialog.progressDialogDismiss();
                Common.println("auctionMoneyPay:" + response);
                try {
                    // This local shadows the oid parameter and stays empty unless the pay type is
                    // 9.
                    String oid = "";
                    JSONObject jsonObject = new JSONObject(response);
                    int result = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    if (result == 1) {
                        // optJSONObject gives null when "d" is missing or is not an object, and in
                        // that case no payment is started.
                        jsonObject = jsonObject.optJSONObject("d");
                        if (jsonObject == null || TextUtils.isEmpty(jsonObject.toString())
                                || jsonObject.toString().equals("[]")){
                            return;
                        }
                        // For WeChat, the order id passed on is the one inside "d", not the one
                        // sent in the request.
                        if (payType == 9) {
                            oid = jsonObject.optString("oid");
                        }

                        if(payType == 2){
                            pay.aliPay(listener, jsonObject);
                        }else if (payType == 5) {

                        } else if (payType == 9) {
                            pay.weixinPay(oid, listener, jsonObject);
                        } else if (payType == 11 || payType == 13) {
                            pay.unionPluginPay(jsonObject);
                        } else if (payType == 12) {
                            pay.baiduPayment(jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            // Only closes the dialog; no failure result is sent to the listener.
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.progressDialogDismiss();
            }


        });

    }

    /**
     * Same flow as auctionMoneyPay, but it posts to AUCTION_ORDER_PAY, and the dialog's cancel
     * button drops requests under that tag.
     */
    public void auctionOrderPay(int oid,final int payType){

        dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(mActivity, mActivity.getResources().getString(R.string.auction_pay_paying),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.progressDialogDismiss();
                        WebAPI.getInstance(mActivity).cancelAllByTag(Constant.AUCTION_ORDER_PAY);
                    }
                });
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", "" + oid);
        map.put("pt", payType + "");
        WebAPI.getInstance(mActivity).requestPost(Constant.AUCTION_ORDER_PAY, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Common.println("auctionOrderPay:" + response);
                dialog.progressDialogDismiss();
                try {
                    String oid = "";
                    JSONObject jsonObject = new JSONObject(response);
                    int result = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    if (result == 1) {
                        jsonObject = jsonObject.optJSONObject("d");
                        if (jsonObject == null || TextUtils.isEmpty(jsonObject.toString())
                                || jsonObject.toString().equals("[]")){
                            return;
                        }
                        if (payType == 9) {
                            oid = jsonObject.optString("oid");
                        }
                        if(payType == 2){
                            pay.aliPay(listener, jsonObject);
                        }else if (payType == 5) {

                        } else if (payType == 9) {
                            pay.weixinPay(oid, listener, jsonObject);
                        } else if (payType == 11 || payType == 13) {
                            pay.unionPluginPay(jsonObject);
                        } else if (payType == 12) {
                            pay.baiduPayment(jsonObject);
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
    }

    /**
     * Pass the Intent the activity received for a Baidu payment so PaymentV2 can report the
     * outcome to the listener.
     */
    public void baiduPayResult(Intent data){

        pay.baiduPayResult(listener, data);

    }

    /**
     * Forwards only when the "pay_result" extra is non-empty; an empty or missing result string
     * does nothing.
     */
    public void unionPayResult(Intent data){

        Bundle bundle = data.getExtras();
        String resultStr = bundle.getString("pay_result");
        if(!TextUtils.isEmpty(resultStr)){
            pay.unionPluginPayResult(listener, data);
        }

    }
    public interface IPointPaymentResultListener {

        void pointPaymentResult(boolean flag);
    }

}
