/*
 * Shows the payment details of one parking order and opens its invoice. onCreate reads "oid", and
 * getViews binds the views and starts getData, which posts oid to PARK_PAYMENT_DETAILS. getData
 * fills the name, times, price, status and invoice button from "d", and it caches plid. A tap on
 * the invoice button opens MyParkInvoiceActivity at once when plid > 0. Otherwise getInvoice posts
 * oid to PARK_GET_INVOCICE behind a cancelable dialog, and a positive plid in that response opens
 * the invoice screen and reloads the details. plid is shared state that both responses write.
 */
package com.garravio.brinotra.user.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyParkPaymentDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView name;
    private TextView approachTime;
    private TextView parkingTime;
    private TextView price;
    private TextView paymentStatus;
    private TextView paymentTime;
    private TextView msg;
    private TextView invoice;
    private Header mHeader;
    private LoadingDialog dialog;
    /**
     * oid comes from the intent and is -1 when it is absent; both requests send it.
     */
    private int oid = -1;
    /**
     * plid is overwritten by getData and getInvoice; only a value above 0 lets the invoice tap
     * skip the request.
     */
    private int plid = -1;
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_parking_payment_details);
        oid = this.getIntent().getIntExtra("oid", -1);
        // getViews also starts the first load, and the click listeners are registered only after
        // that.
        getViews();
        setOnClickListener();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.my_park_payment_details_activity_price_invoice);
        name = (TextView) findViewById(R.id.name);
        approachTime = (TextView) findViewById(R.id.approach_time);
        parkingTime = (TextView) findViewById(R.id.parking_time);
        price = (TextView) findViewById(R.id.price);
        paymentStatus = (TextView) findViewById(R.id.payment_status);
        paymentTime = (TextView) findViewById(R.id.payment_time);
        msg = (TextView) findViewById(R.id.msg);
        invoice = (TextView) findViewById(R.id.invoice);

        mLoadingView = (LoadingView) findViewById(R.id.loadingview);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        getData();
    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        invoice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            this.finish();
        } else if (v.getId() == R.id.invoice) {
            Common.println("plid:" + plid);
            // For example, plid still at -1 because details have not loaded, or 0 because the key
            // was missing, goes to getInvoice.
            if (plid > 0) {
                Intent intent = new Intent(this, MyParkInvoiceActivity.class);
                intent.putExtra("plid", plid);
                startActivity(intent);
            } else {
                getInvoice();
            }
        }
    }

    private void getInvoice() {
        dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling the dialog cancels the WebAPI requests under the PARK_PAYMENT_DETAILS
                // tag and then closes the dialog.
                WebAPI.getInstance(MyParkPaymentDetailsActivity.this).cancelAllByTag(Constant.PARK_PAYMENT_DETAILS);
                dialog.progressDialogDismiss();
            }
        });

        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid + "");
        // The user action is recorded before the request is sent.
        Common.uploadBehavior(this.getApplicationContext(), UserActions.UserActionEnum.ParkOrderBill, this.getLocalClassName());
        WebAPI.getInstance(this).requestPost(Constant.PARK_GET_INVOCICE, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dialog.progressDialogDismiss();
                Common.println(response);
                // 将读出的json字符串转成JSONObject
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(response);
                    int state = CheckCallback.checkHttpResult(MyParkPaymentDetailsActivity.this, jObj);
                    if (state == 1) {
                        // plid is read from the top level of the response, not from "d" as getData
                        // reads it; a missing key gives 0, so nothing opens.
                        plid = jObj.optInt("plid");
                        if (plid > 0) {
                            Intent intent = new Intent(MyParkPaymentDetailsActivity.this, MyParkInvoiceActivity.class);
                            intent.putExtra("plid", plid);
                            startActivity(intent);
                            // The details are reloaded after the invoice screen opens, so the
                            // button text and status get refreshed.
                            getData();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the dialog and shows no message.
                dialog.progressDialogDismiss();
            }
        });

    }

    private void getData() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid + "");
        WebAPI.getInstance(this).requestPost(Constant.PARK_PAYMENT_DETAILS, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Common.println(response);
                // The loading view is hidden before the state is checked.
                mLoadingView.setVisibility(View.GONE);
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(response);
                    Common.println("devlog-my-parking-pay: " + response);
                    int state = CheckCallback.checkHttpResult(MyParkPaymentDetailsActivity.this, jObj);
                    if (state == 1) {
                        jObj = jObj.optJSONObject("d");
                        // Caching plid lets a later invoice tap open the invoice screen without
                        // calling getInvoice.
                        plid = jObj.optInt("plid");
                        // optString gives "" for missing keys. The line therefore joins bn, pn and
                        // pkn, then ftn and ftv after a line break, and any absent part simply
                        // drops out.
                        name.setText(jObj.optString("bn") + jObj.optString("pn") + jObj.optString("pkn") + "\n"
                                + jObj.optString("ftn") + ":" + jObj.optString("ftv"));
                        approachTime.setText(getResources().getString(R.string.my_park_payment_details_activity_approach_time) + Common.formatDateTime(jObj.optString("ent"), "yyyy-MM-dd HH:mm"));
                        // Here "pt" is a minute count, and Common.minuteToHour turns it into
                        // display text.
                        parkingTime.setText(getResources().getString(R.string.my_park_payment_details_activity_stop_car_time) + Common.minuteToHour(jObj.optInt("pt"), MyParkPaymentDetailsActivity.this));
                        price.setText(getResources().getString(R.string.my_park_payment_details_activity_stop_car_price) + jObj.optString("pr") + getResources().getString(R.string.my_park_payment_details_activity_yuan));
                        paymentTime.setText(getResources().getString(R.string.my_park_payment_details_activity_pay_time) + Common.formatDateTime(jObj.optString("payt"), "yyyy-MM-dd HH:mm"));
                        msg.setText(jObj.optString("msg"));
                        invoice.setText(jObj.optString("btn"));
                        // st 2 shows the paid status together with the payment time, message and
                        // invoice button. st 1 shows the paying status and hides those three. Any
                        // other value leaves the status text and visibilities as they were.
                        int st = jObj.optInt("st");
                        if (st == 2) {
                            paymentTime.setVisibility(View.VISIBLE);
                            msg.setVisibility(View.VISIBLE);
                            invoice.setVisibility(View.VISIBLE);
                            paymentStatus.setText(getResources().getString(R.string.my_park_payment_details_activity_paid));
                        } else if (st == 1) {
                            paymentStatus.setText(getResources().getString(R.string.my_park_payment_details_activity_paying));
                            paymentTime.setVisibility(View.GONE);
                            msg.setVisibility(View.GONE);
                            invoice.setVisibility(View.GONE);
                        }
                        // A missing "bts" reads as 0 and gets the gray background; any non-zero
                        // value gets red.
                        int bts = jObj.optInt("bts");
                        if (bts == 0) {
                            invoice.setBackgroundResource(R.drawable.gray_radius_2);
                        } else {
                            invoice.setBackgroundResource(R.drawable.red_radius_2);
                        }
                        // When Common.getMid returns "72", the invoice button is hidden even if st
                        // 2 just made it visible.
                        if (Common.getMid(MyParkPaymentDetailsActivity.this).equals("72")) {
                            invoice.setVisibility(View.GONE);
                        }
                    } else if (state == -2) {
                        mLoadingView.setMessage(CheckCallback.getMessage(MyParkPaymentDetailsActivity.this, jObj));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the loading indicator stops, and the fail-click listener can
                // call getData again.
                mLoadingView.setShowLoading(false);
            }
        });

    }

}
