/*
 * Starts payment for group-buy orders by posting to PAY_GROUPONORDER_V2 while a cancelable loading
 * dialog is shown. payment sends count, price, phone, pay type, group id and any positive order
 * id. On result 1 it hands the reply's "d" object to the PaymentV2 method for the pay type: 2 goes
 * to Alipay, 9 to WeChat, 11 or 13 to the union plugin, 12 to Baidu, and 5 to none.
 * paymentForPoint sends the same fields plus "bonus", and on success it reports straight to the
 * listener without any outside payment step. The two result methods forward the Intent returned to
 * the activity.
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

public class GrouponPay {
    
    /**
     * Shared by both request methods and read by their callbacks, so starting a second request
     * replaces the dialog the first one will dismiss.
     */
    private LoadingDialog dialog ;
    private Activity mActivity ;
    private PaymentV2 pay ;
    private PaymentV2.IPaymentResultListener listener ;
	
    public GrouponPay(Activity activity, PaymentV2.IPaymentResultListener listener) {
        mActivity = activity ;
        pay = new PaymentV2(mActivity);
        this.listener = listener ;
    }

    public void payment(final int oid, String price, String number, String phone, String gid,
                        final int payType) {
        dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(mActivity, mActivity.getResources().getString(R.string.groupon_pay_paying),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.progressDialogDismiss();
                        WebAPI.getInstance(mActivity).cancelAllByTag(Constant.PAY_GROUPONORDER_V2);
                    }
                });
        Map<String, String> map = new HashMap<String, String>();
        // Order ids of zero or less are left out; with oid 0 the request carries only c, p, mb, pt
        // and gid.
        if (oid > 0) {
            map.put("oid", "" + oid);
        }
        map.put("c", number);
        map.put("p", price);
        map.put("mb", phone);
        map.put("pt", payType + "");
        map.put("gid", gid);
        WebAPI.getInstance(mActivity).requestPost(Constant.PAY_GROUPONORDER_V2, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dialog.progressDialogDismiss();
                Common.println("====================== PAY_GROUPONORDER_V2: " + response);
                try {
                    String oid = "";
                    JSONObject jsonObject = new JSONObject(response);
                    // Here the WeChat order id is taken from the top level of the reply, before
                    // the result check, and not from "d".
                    if (payType == 9) {
                        oid = jsonObject.optString("oid");
                    }

                    int result = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    if (result == 1) {
                        // There is no null check on "d" here; a reply without it reaches the
                        // chosen PaymentV2 method as null.
                        jsonObject = jsonObject.optJSONObject("d");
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
                // Only closes the dialog; the listener hears nothing on a network error.
                dialog.progressDialogDismiss();
            }


        });
    }

    /**
     * The point amount goes in as "bonus", and all other fields follow the same rules as payment,
     * including dropping oid when it is not positive.
     */
    public void paymentForPoint(final int oid, String price, String number, String phone, String gid,
                        final int payType,String point) {
        dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(mActivity, mActivity.getResources().getString(R.string.groupon_pay_paying),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.progressDialogDismiss();
                        WebAPI.getInstance(mActivity).cancelAllByTag(Constant.PAY_GROUPONORDER_V2);
                    }
                });
        Map<String, String> map = new HashMap<String, String>();
        if (oid > 0) {
            map.put("oid", "" + oid);
        }
        map.put("c", number);
        map.put("p", price);
        map.put("mb", phone);
        map.put("pt", payType + "");
        map.put("gid", gid);
        map.put("bonus",""+point);
        WebAPI.getInstance(mActivity).requestPost(Constant.PAY_GROUPONORDER_V2, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dialog.progressDialogDismiss();
                Common.println("====================== PAY_GROUPONORDER_V2: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    if (result == 1) {
                        // Reports success with the pay type and the oid passed in as a string, so
                        // oid 0 is reported as "0". A result other than 1, a parse error or a
                        // network error never calls the listener.
                        listener.paymentResult(payType,true,oid+"");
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
     * Pass the Intent from the Baidu payment back to PaymentV2, which reports to the listener
     * given at construction.
     */
    public void baiduPayResult(Intent data){

        pay.baiduPayResult(listener, data);

    }

    /**
     * The Intent is forwarded only when "pay_result" holds text; otherwise nothing is reported.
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
