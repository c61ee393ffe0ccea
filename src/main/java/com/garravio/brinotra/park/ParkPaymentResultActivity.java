/*
 * Shows the outcome of a parking-fee payment. The plate number and order id from the intent are
 * posted to the same pay-result endpoint the processing page uses, and the reply fills a receipt
 * of total, deductions, amount paid and payment time. Each optional receipt row is hidden when its
 * field is empty, and a fail flag switches the header, the status labels and the marker colour
 * between success and failure. Header back, the back key and a 200 from the details page each
 * finish this page with result code 200, which tells ParkPaymentProcessingActivity to close as
 * well.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果
 */
public class ParkPaymentResultActivity extends BaseActivity implements OnClickListener{

    private Header mHeader;
    public LoadingView mLoadingView;
    /**
     * Each TextView below backs one receipt row; rows with empty data are set to GONE, and nothing
     * here makes them visible again within this instance.
     */
    private TextView parkMessageLeft;
    private TextView nameText;
    private TextView payStatus;
    private TextView messageText;
    private TextView parkMessage;
    private TextView priceText;
    private TextView rightsText;
    private TextView ticketsText;
    private TextView scorText;
    private TextView freeParkRights;
    private TextView usedRights;
    private TextView actualPriceText;
    private TextView timeText;
    private TextView paymentDetailsText;

    private StringUtil mStringUtil;

    private String parkNumber = "";
    private String oid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read first because getData needs them, and getData is first called from
        // getView.
        parkNumber = getIntent().getStringExtra("parkNumber");
        oid = getIntent().getStringExtra("oid");
        mStringUtil = StringUtil.getInstance(this);
        setContentView(R.layout.park_payment_result_activity);
        getView();
    }

    /**
     * 初始化View
     */
    private void getView(){
        mHeader = (Header) findViewById(R.id.header);
        // The header starts with the success title and switches to the failure title only after a
        // reply with fail set to 1.
        mHeader.setHeaderText(R.string.park_payment_result_activity_payment_succeed);
        nameText = (TextView) findViewById(R.id.name);
        priceText = (TextView) findViewById(R.id.price);
        rightsText = (TextView) findViewById(R.id.rights);
        payStatus = (TextView) findViewById(R.id.pay_status);
        parkMessageLeft = (TextView) findViewById(R.id.park_message_left);
        parkMessage = (TextView) findViewById(R.id.park_message);
        ticketsText = (TextView) findViewById(R.id.tickets);
        scorText = (TextView) findViewById(R.id.score);
        actualPriceText = (TextView) findViewById(R.id.actual_price);
        timeText = (TextView) findViewById(R.id.time);
        messageText = (TextView) findViewById(R.id.message);
        freeParkRights = (TextView) findViewById(R.id.free_park_rights);
        usedRights = (TextView) findViewById(R.id.used_rights);
        paymentDetailsText = (TextView) findViewById(R.id.payment_details);
        mLoadingView = (LoadingView) findViewById(R.id.loadingview);
        mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        // The request starts before the click listeners are set; its reply arrives through the
        // callbacks after onCreate returns.
        getData();

        setOnClickListener();
    }

    /**
     * 设置监听
     */
    private void setOnClickListener(){
        mHeader.setLeftClickListener(this);
        paymentDetailsText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back){
            // Returning 200 makes the processing page finish too, instead of showing its
            // in-progress screen again.
            setResult(200);
            finish();
        } else if (v.getId() == R.id.payment_details){
            Intent intent = new Intent(this, ParkPaymentDetailsActivity.class);
            intent.putExtra("oid", oid);
            intent.putExtra("parkNumber", parkNumber);
            // The details page is opened for a result; if it returns 200, this page also closes
            // through onActivityResult.
            startActivityForResult(intent, 200);
        }
    }

    /**
     * 获取数据
     */
    private void getData(){
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        // Unlike the processing page, oid is sent only when non-empty, so missing extras leave
        // both keys out of the request.
        if (! TextUtils.isEmpty(parkNumber)) {
            map.put("cph", parkNumber);
        }
        if (! TextUtils.isEmpty(oid)){
            map.put("oid", oid);
        }
        WebAPI.getInstance(this).requestPost(Constant.GET_PARK_FEE_PAY_RESULT, map, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading view is hidden on any reply, including a rejected one; the rejected
                // branch below then writes the server message into it.
                mLoadingView.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int globalInt = CheckCallback.checkHttpResult(ParkPaymentResultActivity.this, jsonObject);
                if (globalInt == 1) {
                    jsonObject = jsonObject.optJSONObject("d");
                    nameText.setText(mStringUtil.getString(R.string.park_payment_result_activity_recipient) + jsonObject.optString("pn"));
                    priceText.setText(mStringUtil.getString(R.string.park_payment_result_activity_total_price) + jsonObject.optString("tfee") +
                            mStringUtil.getString(R.string.park_payment_result_activity_currency_unit));

                    // optString returns an empty string for a missing key, so the coupon row is
                    // hidden only when the reply has neither a money nor a time deduction.
                    // Otherwise cfee is used when it parses to a positive integer: cfee "5" shows
                    // 5 with the currency unit, while cfee "0" or absent with ctime "30" shows 30
                    // with the time unit.
                    if (TextUtils.isEmpty(jsonObject.optString("cfee")) && TextUtils.isEmpty(jsonObject.optString("ctime"))) {
                        ticketsText.setVisibility(View.GONE);
                    } else {
                        int cfee = jsonObject.optInt("cfee");
                        if (cfee > 0) {
                            ticketsText.setText(mStringUtil.getString(R.string.park_payment_result_activity_park_counpon_deductions)
                                        + jsonObject.optString("cfee") + mStringUtil.getString(R.string.park_payment_result_activity_currency_unit));
                        } else {
                            ticketsText.setText(mStringUtil.getString(R.string.park_payment_result_activity_park_counpon_deductions)
                                        + jsonObject.optString("ctime") + mStringUtil.getString(R.string.park_payment_result_activity_time_unit));
                        }
                    }
                    // bfee, fee, ato and mto all follow this rule: label plus the raw string plus
                    // the currency unit when present, and the row hidden when the key is missing
                    // or empty.
                    if (!TextUtils.isEmpty(jsonObject.optString("bfee"))) {
                        scorText.setText(mStringUtil.getString(R.string.park_payment_result_activity_score_deductions)
                                + jsonObject.optString("bfee")
                                + mStringUtil.getString(R.string.park_payment_result_activity_currency_unit));
                    } else {
                        scorText.setVisibility(View.GONE);
                    }
                    // The amount is shown as the server's string, with no rounding or number
                    // formatting applied here.
                    if (!TextUtils.isEmpty(jsonObject.optString("fee"))) {
                        actualPriceText
                                .setText(mStringUtil.getString(R.string.park_payment_result_activity_actual_pay) + jsonObject.optString("fee")
                                        + mStringUtil.getString(R.string.park_payment_result_activity_currency_unit));
                    } else {
                        actualPriceText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(jsonObject.optString("ato"))) {
                        freeParkRights.setText(mStringUtil.getString(R.string.park_payment_result_activity_free_3_hour)
                                + jsonObject.optString("ato")
                                + mStringUtil.getString(R.string.park_payment_result_activity_currency_unit));
                    } else {
                        freeParkRights.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(jsonObject.optString("mto"))) {
                        usedRights.setText(mStringUtil.getString(R.string.park_payment_result_activity_user_use_vip_rights)
                                + jsonObject.optString("mto")
                                + mStringUtil.getString(R.string.park_payment_result_activity_currency_unit));
                    } else {
                        usedRights.setVisibility(View.GONE);
                    }
                    // The raw payt string is handed to Common.formatDateTime, so the input format
                    // is whatever that helper accepts; only the output pattern is fixed here.
                    if (!TextUtils.isEmpty(jsonObject.optString("payt"))) {
                        timeText.setText(mStringUtil.getString(R.string.park_payment_result_activity_pay_time)
                                + Common.formatDateTime(jsonObject.optString("payt"),"yyyy-MM-dd HH:mm"));
                    } else {
                        timeText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(jsonObject.optString("copm"))) {
                        // The rights discount is copm minus cfee as integers: for copm 20 and cfee
                        // 5 the row shows 15. optInt gives 0 for a missing or unparsable cfee, so
                        // the whole copm is shown then, and a cfee above copm gives a negative
                        // figure.
                        int rightDF = jsonObject.optInt("copm") - jsonObject.optInt("cfee");
                        rightsText.setText(mStringUtil.getString(R.string.park_payment_result_activity_right_discount)
                                + rightDF
                                + mStringUtil.getString(R.string.park_payment_result_activity_currency_unit));
                    } else {
                        rightsText.setVisibility(View.GONE);
                    }
                    // Only fail equal to 1 counts as failure; a missing value or any other value
                    // takes the success branch, and the failure reason comes from rn with a red
                    // marker.
                    if (jsonObject.optInt("fail") == 1){
                        messageText.setText(mStringUtil.getString(R.string.park_payment_result_activity_failed_reason)
                                + jsonObject.optString("rn") + mStringUtil.getString(R.string.park_payment_result_activity_consult_desk));
                        parkMessageLeft.setBackgroundResource(R.drawable.red_radius_20);
                        payStatus.setText(R.string.park_payment_result_activity_payment_failed);
                        mHeader.setHeaderText(R.string.park_payment_result_activity_payment_failed);
                        parkMessage.setText(R.string.park_payment_result_activity_payment_failed);
                    } else {
                        // On success the server's msg follows a tip label, and the header and both
                        // status labels all get the same success text.
                        messageText.setText(mStringUtil.getString(R.string.park_payment_result_activity_tip) + jsonObject.optString("msg"));
                        parkMessageLeft.setBackgroundResource(R.drawable.green_radius_20);
                        payStatus.setText(R.string.park_payment_result_activity_payment_succeed);
                        mHeader.setHeaderText(R.string.park_payment_result_activity_payment_succeed);
                        parkMessage.setText(R.string.park_payment_result_activity_payment_succeed);
                    }
                } else {
                    // Any checkHttpResult value other than 1 leaves the receipt rows unfilled and
                    // shows the message from CheckCallback.getMessage in the loading view.
                    mLoadingView.setMessage(CheckCallback.getMessage(ParkPaymentResultActivity.this, jsonObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the loading view leaves its loading state; the retry listener
                // from getView calls getData again, which turns the loading display back on.
                mLoadingView.setShowLoading(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.println("resultCode:" + resultCode);
        // Any request code is accepted; a 200 from the details page closes this page and passes
        // 200 on to the processing page.
        if (resultCode == 200){
            setResult(200);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes this page with 200 so the processing page closes too; the event is
        // still passed to the superclass afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setResult(200);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
