/*
 * Shows the result of one parking fee payment and lets the user refresh a pending result or
 * request an invoice for a paid one. The plate number, order id and invoice flag arrive as intent
 * extras. getData posts the plate number and order id, fills the text views from the response's
 * "d" object, and stores on the status button's tag which action a tap should take. onClick reads
 * that tag: "0" reruns getData as a refresh, and "1" either opens MyParkInvoiceActivity with the
 * stored plid or calls getInvoice to obtain one. The plid field is shared by all three, so
 * whichever of getData or getInvoice last wrote it decides what the next tap does.
 */
package com.garravio.brinotra.user.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyParkPaymentDetailsActivityV2 extends BaseActivity implements OnClickListener {
    private Header mHeader;
    private TextView messageText;
    private TextView parkNameText;
    private TextView parkNumberText;
    private TextView enteredTimeText;
    private TextView titlePaymentStatusText;
    private TextView paymentTimeText;
    private TextView parkTimeText;
    private TextView totalPriceText;
    private TextView paymentStatusText;
    private TextView ticketsText;
    private TextView scoreText;
    private TextView actualPriceText;
    private TextView btnStatusText;
    /**
     * parkNumber and oid are replaced in onCreate by intent extras. getStringExtra gives null for
     * an absent extra, which getData and getInvoice treat like an empty value because
     * TextUtils.isEmpty accepts null.
     */
    private String parkNumber = "";
    private String oid = "";
    /**
     * Invoice flag from the caller; only "1" makes the status button visible once the payment
     * shows as paid.
     */
    private String iv = "";
    private LoadingDialog dialog;
    private LoadingDialog refreshDialog;
    private StringUtil mStringUtil;
    /**
     * Invoice id from the server, starting at 0. Any value above 0 means an invoice exists and the
     * button opens it directly. It is written by getData in the paid branch and by getInvoice.
     */
    int plid = 0;
    public LoadingView mLoadingView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_payment_details_activity);
        parkNumber = getIntent().getStringExtra("parkNumber");
        oid = getIntent().getStringExtra("oid");
        iv = getIntent().getStringExtra("iv");
        mStringUtil = StringUtil.getInstance(this);
        getView();
    }

    private void getView() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.my_park_payment_details_activity_v2_price_detail);
        messageText = (TextView) findViewById(R.id.message);
        parkNameText = (TextView) findViewById(R.id.park_name);
        parkNumberText = (TextView) findViewById(R.id.park_number);
        titlePaymentStatusText = (TextView) findViewById(R.id.title_payment_status);
        enteredTimeText = (TextView) findViewById(R.id.entered_time);
        paymentTimeText = (TextView) findViewById(R.id.payment_time);
        parkTimeText = (TextView) findViewById(R.id.park_time);
        totalPriceText = (TextView) findViewById(R.id.total_price);
        paymentStatusText = (TextView) findViewById(R.id.payment_status);
        ticketsText = (TextView) findViewById(R.id.tickets);
        scoreText = (TextView) findViewById(R.id.score);
        actualPriceText = (TextView) findViewById(R.id.actual_price);
        btnStatusText = (TextView) findViewById(R.id.btn_status);
        mLoadingView = (LoadingView) findViewById(R.id.loadingview);
        // Retry reruns the first-load path rather than the dialog refresh, so progress and errors
        // stay on the in-page loading view.
        mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getData(false);
            }
        });
        // The first load uses the in-page loading view rather than a dialog. Its response arrives
        // asynchronously and sets the button's tag and text.
        getData(false);
        setOnClickListener();
    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        btnStatusText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.btn_status) {
            // 支付中 /0 / 已支付 /1
            if (v.getTag().toString().equals("1")) {
                // A paid order with an invoice id goes straight to the invoice screen; without
                // one, getInvoice asks the server for it first. A tag of "-1" (failed payment)
                // matches neither branch, so such a tap does nothing, and the button is hidden in
                // that state anyway.
                if (plid > 0) {
                    Intent intent = new Intent(MyParkPaymentDetailsActivityV2.this, MyParkInvoiceActivity.class);
                    intent.putExtra("plid",plid);
                    startActivity(intent);
                } else {
                    getInvoice();
                }
            }else if (v.getTag().toString().equals("0")){
                getData(true);
            }
        }
    }

    /**
     * isRefresh picks how progress is shown: true puts a cancelable dialog over the already filled
     * page, false uses the full-page loading view. Cancelling the dialog only closes it; the
     * request still runs and its response still fills the views.
     */
    private void getData(final boolean isRefresh) {
        if (isRefresh){
            refreshDialog = new LoadingDialog();
            refreshDialog.progressDialogShowIsCancelable(MyParkPaymentDetailsActivityV2.this,getResources().getString(R.string.my_park_payment_details_activity_v2_refreshing),new OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshDialog.progressDialogClose();
                }
            });
        }else{
            mLoadingView.setShowLoading(true);
        }
        Map<String, String> map = new HashMap<String, String>();
        // Each key is sent only when its value is non-empty, so a caller that passes only an order
        // id sends just "oid".
        if (!TextUtils.isEmpty(parkNumber)) {
            map.put("cph", parkNumber);
        }
        if (!TextUtils.isEmpty(oid)) {
            map.put("oid", oid);
        }
        WebAPI.getInstance(MyParkPaymentDetailsActivityV2.this).requestPost(Constant.GET_PARK_FEE_PAY_RESULT, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        // Progress is cleared before parsing, so a malformed body still removes
                        // the dialog or the loading view.
                        if (isRefresh){
                            refreshDialog.progressDialogClose();
                        }else{
                            mLoadingView.setVisibility(View.GONE);
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(arg0);
                            int m = CheckCallback.checkHttpResult(MyParkPaymentDetailsActivityV2.this,
                                    jsonObject);
                            // Only a check result of 1 fills the page. From here on every field is
                            // read from the nested "d" object, which replaces the outer object.
                            if (m == 1) {
                                jsonObject = jsonObject.optJSONObject("d");
                                parkNameText.setText(jsonObject.optString("pn"));
                                // The plate number wins over the ticket number; when both are
                                // empty the label keeps whatever text it already had.
                                if (!TextUtils.isEmpty(jsonObject.optString("cph"))) {
                                    parkNumberText.setText(
                                            mStringUtil.getString(R.string.park_payment_details_activity_plate_num)
                                                    + jsonObject.optString("cph"));
                                } else if(!TextUtils.isEmpty(jsonObject.optString("tn"))){
                                    parkNumberText.setText(
                                            mStringUtil.getString(R.string.park_payment_details_activity_receipt_num)
                                                    + jsonObject.optString("tn"));
                                }
                                // When Common.getMid returns "112" and "tn" is non-empty, this
                                // overwrites the label set above with the parking-number prefix,
                                // even if "cph" was present.
                                if (Common.getMid(MyParkPaymentDetailsActivityV2.this).equals("112")
                                        && !TextUtils.isEmpty(jsonObject.optString("tn"))) {
                                    parkNumberText.setText(
                                            mStringUtil.getString(R.string.park_payment_details_activity_parking_num)
                                                    + jsonObject.optString("tn"));
                                }
                                // Each optional row is shown only when its field is a non-empty
                                // string; optString returns "" for a missing key, so an absent
                                // field hides the row.
                                if (!TextUtils.isEmpty(jsonObject.optString("it"))) {
                                    enteredTimeText.setVisibility(View.VISIBLE);
                                    enteredTimeText.setText(getResources()
                                            .getString(R.string.park_payment_details_activity_start_time)
                                            + Common.formatDateTime(jsonObject.optString("it"), "yyyy-MM-dd HH:mm"));
                                } else {
                                    enteredTimeText.setVisibility(View.GONE);
                                }
                                if (!TextUtils.isEmpty(jsonObject.optString("payt"))) {
                                    paymentTimeText.setVisibility(View.VISIBLE);
                                    paymentTimeText.setText(getResources().getString(
                                            R.string.my_park_payment_details_activity_v2_price_time)
                                            + Common.formatDateTime(jsonObject.optString("payt"), "yyyy-MM-dd HH:mm"));
                                } else {
                                    paymentTimeText.setVisibility(View.GONE);
                                }
                                // Presence is tested as a string, but the value is read with
                                // optInt, so a non-numeric "pt" reaches Common.minuteToHour as 0.
                                if (!TextUtils.isEmpty(jsonObject.optString("pt"))) {
                                    parkTimeText.setVisibility(View.VISIBLE);
                                    parkTimeText.setText(getResources().getString(
                                            R.string.my_park_payment_details_activity_v2_stop_car_time)
                                            + Common.minuteToHour(jsonObject.optInt("pt"),
                                            MyParkPaymentDetailsActivityV2.this));
                                } else {
                                    parkTimeText.setVisibility(View.GONE);
                                }
                                if (!TextUtils.isEmpty(jsonObject.optString("tfee"))) {
                                    totalPriceText.setVisibility(View.VISIBLE);
                                    totalPriceText
                                            .setText(getResources().getString(R.string.my_park_payment_details_activity_v2_total_price)
                                                    + jsonObject.optString("tfee")
                                                    + getResources().getString(R.string.my_park_payment_details_activity_v2_yuan));
                                } else {
                                    totalPriceText.setVisibility(View.GONE);
                                }
                                // The three states are tried in order: ispay == 1 means still
                                // paying, otherwise fail == 1 means failed, otherwise paid. optInt
                                // returns 0 for an absent key, so a "d" such as {"ispay":0} with
                                // no "fail" lands in the paid branch.
                                if (jsonObject.optInt("ispay") == 1) {
                                    // Tag "0" makes the next tap call getData(true) to poll for
                                    // the result again.
                                    btnStatusText.setTag("0");
                                    btnStatusText.setText(getResources().getString(
                                            R.string.my_park_payment_details_activity_v2_refresh_pay_result));
                                    paymentStatusText
                                            .setText(getResources().getString(R.string.my_park_payment_details_activity_v2_paying));
                                    messageText.setText(getResources()
                                            .getString(R.string.my_park_payment_details_activity_v2_prompt)
                                            + jsonObject.optString("msg"));
                                } else if (jsonObject.optInt("fail") == 1) {
                                    // Failed orders hide the button and tag it "-1", which onClick
                                    // ignores.
                                    btnStatusText.setVisibility(View.GONE);
                                    btnStatusText.setTag("-1");
                                    messageText.setText(
                                            getResources().getString(R.string.my_park_payment_details_activity_v2_failed_reason)
                                                    + jsonObject.optString("rn")
                                                    + getResources().getString(
                                                    R.string.my_park_payment_details_activity_v2_seek_service_desk));
                                    paymentStatusText.setText(getResources()
                                            .getString(R.string.my_park_payment_details_activity_v2_status_pay_failed));
                                    titlePaymentStatusText.setText(getResources()
                                            .getString(R.string.my_park_payment_details_activity_v2_pay_failed));
                                } else {
                                    // Tag "1" routes the next tap to the invoice path in onClick.
                                    btnStatusText.setTag("1");
                                    messageText.setText(
                                            getResources().getString(R.string.my_park_payment_details_activity_v2_tip)
                                                    + jsonObject.optString("msg"));
                                    paymentStatusText.setText(getResources()
                                            .getString(R.string.my_park_payment_details_activity_v2_status_pay_success));
                                    titlePaymentStatusText.setText(getResources()
                                            .getString(R.string.my_park_payment_details_activity_v2_pay_success));
                                    // Read here so that onClick can tell an existing invoice
                                    // (above 0) from none. For example, plid 0 with iv "1" gives a
                                    // visible button labelled apply-invoice, while plid 7 gives
                                    // the applied label on a gray background.
                                    plid = jsonObject.optInt("plid");
                                    if (iv.equals("1")) {
                                        btnStatusText.setVisibility(View.VISIBLE);
                                    } else {
                                        btnStatusText.setVisibility(View.GONE);
                                    }
                                    if (plid > 0) {
                                        btnStatusText.setText(getResources().getString(
                                                R.string.my_park_payment_details_activity_v2_applied_invoice));
                                        btnStatusText.setBackgroundResource(R.drawable.gray_radius_2);
                                    } else {
                                        btnStatusText.setText(getResources()
                                                .getString(R.string.my_park_payment_details_activity_v2_apply_invoice));
                                    }
                                }

                                // The deduction and amount-paid rows follow the same
                                // show-when-non-empty rule but append a literal currency suffix
                                // instead of the string resource used for "tfee".
                                if (!TextUtils.isEmpty(jsonObject.optString("cfee"))) {
                                    ticketsText.setVisibility(View.VISIBLE);
                                    ticketsText
                                            .setText(getResources()
                                                    .getString(R.string.my_park_payment_details_activity_v2_parking_ticket_deduction)
                                                    + jsonObject.optString("cfee") + "元");
                                } else {
                                    ticketsText.setVisibility(View.GONE);
                                }

                                if (!TextUtils.isEmpty(jsonObject.optString("bfee"))) {
                                    scoreText.setVisibility(View.VISIBLE);
                                    scoreText
                                            .setText(getResources()
                                                    .getString(R.string.my_park_payment_details_activity_v2_points_deduction)
                                                    + jsonObject.optString("bfee") + "元");
                                } else {
                                    scoreText.setVisibility(View.GONE);
                                }

                                if (!TextUtils.isEmpty(jsonObject.optString("fee"))) {
                                    actualPriceText.setVisibility(View.VISIBLE);
                                    actualPriceText
                                            .setText(getResources()
                                                    .getString(R.string.my_park_payment_details_activity_v2_reality_pay)
                                                    + jsonObject.optString("fee") + "元");
                                } else {
                                    actualPriceText.setVisibility(View.GONE);
                                }
                            }else{
                                // During a refresh, a server-side failure only closes the dialog
                                // and leaves the previous content unchanged. The server's message
                                // goes to the loading view only on a first load.
                                if (!isRefresh){
                                    mLoadingView.setMessage(CheckCallback.getMessage(MyParkPaymentDetailsActivityV2.this,jsonObject));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // Network errors show no message: a refresh just closes its dialog, and a
                        // first load switches the loading view's loading state off.
                        if (isRefresh){
                            refreshDialog.progressDialogClose();
                        }else{
                            mLoadingView.setShowLoading(false);
                        }
                    }
                });
    }

    /**
     * Requests an invoice for the current order and, when the server returns a positive plid,
     * opens it and marks the button as applied. Cancelling the dialog cancels requests queued
     * under Constant.PARK_PAYMENT_DETAILS and then dismisses it.
     */
    private void getInvoice() {
        dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(MyParkPaymentDetailsActivityV2.this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebAPI.getInstance(MyParkPaymentDetailsActivityV2.this).cancelAllByTag(Constant.PARK_PAYMENT_DETAILS);
                dialog.progressDialogDismiss();
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        // The order is named as getData names it: the plate number and the order id, each when present.
        if (!TextUtils.isEmpty(parkNumber)) {
            map.put("cph", parkNumber);
        }
        if (!TextUtils.isEmpty(oid)) {
            map.put("oid", oid);
        }
        // The user action is recorded before the request is sent, so it is logged even when the
        // request then fails.
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkOrderBill, getLocalClassName());
        WebAPI.getInstance(MyParkPaymentDetailsActivityV2.this).requestPost(Constant.PARK_GET_INVOCICE, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        // The dialog is dismissed before parsing, so a malformed body does not
                        // leave it open.
                        dialog.progressDialogDismiss();
                        Common.println(arg0);
                        try {
                            JSONObject jsonObject = new JSONObject(arg0);
                            if (CheckCallback.checkHttpResult(MyParkPaymentDetailsActivityV2.this,
                                    jsonObject) == 1) {
                                // Unlike getData, this reads plid from the top level of the
                                // response, not from "d". A value of 0 or less still overwrites
                                // the field but leaves the button and the screen as they are.
                                plid = jsonObject.optInt("plid");
                                if (plid > 0) {
                                    Intent intent = new Intent(MyParkPaymentDetailsActivityV2.this, MyParkInvoiceActivity.class);
                                    intent.putExtra("plid", plid);
                                    startActivity(intent);
                                    btnStatusText.setText(getResources().getString(
                                            R.string.my_park_payment_details_activity_v2_applied_invoice));
                                    btnStatusText.setBackgroundResource(R.drawable.gray_radius_2);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        dialog.progressDialogDismiss();
                    }
                });
    }
}
