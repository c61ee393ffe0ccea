/*
 * Shows one pending movie ticket order and lets the user pay for it or cancel it. On creation it
 * reads the order id and the sid/fid ids from the intent and fetches the order from the server. It
 * then fills the views, starts a once-per-second countdown when the order has a hold time, and
 * fetches the payment types into a radio-style list. The shared fields set by those callbacks
 * (chosen payment type, price and expired flag) decide which path submit takes: a points payment,
 * the VIP screen or a MoviePay payment. Cancelling releases the order and returns UNLOCK_SEAT with
 * the oid to the caller; a successful payment finishes this screen and opens the ticket list.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.PaymentData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.MoviePay;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.movie.MyMovieTicketsActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.BaiduPaymentWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the header's left and right buttons and for the pay
 * button, telling them apart by view id in onClick.
 */
public class MovieOrderDetailsActivityV2 extends BaseActivity implements
        View.OnClickListener {

    /**
     * Result code set after a successful cancel, together with the cancelled oid as the "oid"
     * extra, so the calling screen can react to the released order.
     */
    public final static int UNLOCK_SEAT = 500;

    private String oid;
    /**
     * Filled only when the order has a non-empty "wt": startDate from "ct", currentDate from the
     * server's "dt", and endDate computed from startDate and wt; the countdown runnable reads
     * currentDate and endDate.
     */
    private Date startDate, currentDate, endDate;
    private int sid = -1;
    private int fid = -1;
    /**
     * Seat count read from the order's "c" field.
     */
    private int number = -1;
    private int type = -1;
    /**
     * The "pt" value of the payment row currently marked selected; -1 until a row is selected, and
     * in that case submit falls through to the generic MoviePay branch.
     */
    private int paymnetType = -1;
    private int cinemaId;
    /**
     * Hold-time value from the order's "wt"; an empty value disables the countdown and leaves
     * expired false, and the raw text is also shown inside the countdown message.
     */
    private String wt;
    /**
     * Seconds added to currentDate on each countdown tick; it starts at 1 and the runnable
     * increments it after every tick, so the shown time moves forward from the server time rather
     * than from the device clock.
     */
    private int m = 1;
    /**
     * Set by the countdown once endDate is reached or the countdown text comes back empty; while
     * true, submit only shows the expired toast.
     */
    private boolean expired = false;

    private MoviePay moviePay;
    private TextView totalPrice, orderSumbitPhone, actualPrice,
            orderNumber, orderTime, orderPayTimeTips, orderMovieInfo,
            movieName, movieAddress, movieTime, movieSelectedSeat;
    /**
     * Amount charged, parsed from the order's "op"; it stays 0.0 if parsing fails, and a value of
     * 0 or less blocks the generic payment path.
     */
    private double price;
    private Header header;
    private LinearLayout payLin;
    private LoadingDialog cencelDialog;
    /**
     * Raw payment-type entries from the server, one row per entry in payLin.
     */
    private JSONArray payJsonArray;
    private TextView submitText;
    /**
     * Covers the page while loading and doubles as the failure page whose click reloads the order.
     */
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_order_details_v2);
        // Only a successful payment acts: this screen closes and the ticket list opens for the
        // same oid, sid and fid. A failed payment leaves the order on screen so the user can
        // retry.
        moviePay = new MoviePay(this, new PaymentV2.IPaymentResultListener() {
            @Override
            public void paymentResult(int payType, boolean isPayOk,
                                      String oid) {
                if (isPayOk) {
                    // The result is set before finish so the screen that opened this one receives
                    // CLOSE_ALL.
                    setResult(MovieListActivityV3.CLOSE_ALL);
                    finish();
                    Intent intent = new Intent();
                    intent.setClass(MovieOrderDetailsActivityV2.this,
                            MyMovieTicketsActivityV2.class);
                    intent.putExtra("oid", oid);
                    intent.putExtra("sid", sid);
                    intent.putExtra("fid", fid);
                    startActivityForResult(intent, 3333);
                }
            }
        });
        // Missing int extras default to -1; sid is later sent to the payment-type and VIP requests
        // as is.
        oid = getIntent().getStringExtra("oid");
        sid = getIntent().getIntExtra("sid", -1);
        fid = getIntent().getIntExtra("fid", -1);
        Common.println("OrderDetailsActivity:sid:" + sid + ":fid:" + fid);
        type = getIntent().getIntExtra("type", -1);
        // Views must be bound before the request, because its callbacks write straight into these
        // fields.
        setupViews();
        getOrderDetails();
    }

    private void setupViews() {
        header = (Header) findViewById(R.id.header);
        orderPayTimeTips = (TextView) findViewById(R.id.order_paytimetips);
        orderNumber = (TextView) findViewById(R.id.order_number);
        orderTime = (TextView) findViewById(R.id.order_time);
        header.setHeaderText(R.string.movie_order_details_activity_v2_order_detail);
        header.setRightText(R.string.movie_order_details_activity_v2_cancel);
        orderMovieInfo = (TextView) findViewById(R.id.order_movieinfo);
        movieName = (TextView) findViewById(R.id.order_moviename);
        movieAddress = (TextView) findViewById(R.id.order_movieaddress);
        movieTime = (TextView) findViewById(R.id.order_movietime);
        totalPrice = (TextView) findViewById(R.id.total_price);
        orderSumbitPhone = (TextView) findViewById(R.id.ordersumbit_phone);
        actualPrice = (TextView) findViewById(R.id.actual_price);
        movieSelectedSeat = (TextView) findViewById(R.id.movie_selected_seat);
        payLin = (LinearLayout) findViewById(R.id.pay_layout);
        submitText = (TextView) findViewById(R.id.submit);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        header.setRightClickListener(this);
        header.setLeftClickListener(this);
        submitText.setOnClickListener(this);
        // Tapping the failure page repeats the whole details request, which also restarts the
        // countdown and reloads payment types.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getOrderDetails();
            }
        });
    }

    /**
     * Posts the oid with API version 1 to GET_ORDER_INFO and fills the screen from the "d" object.
     * Any result other than 1 from CheckCallback, or a network error, leaves the loading view
     * visible as a retry page. A JSONException, for example a missing required key, stops filling
     * at that point and skips getPayList.
     */
    private void getOrderDetails() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid);
        map.put("_apiversion", "1");
        WebAPI.getInstance(this).requestPost(Constant.GET_ORDER_INFO, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        Common.println("订单详情：" + arg0);
                        try {
                            JSONObject jsonObject = new JSONObject(arg0);
                            // Only a check result of 1 is treated as success; every other value
                            // brings the retry page back below.
                            int m = CheckCallback.checkHttpResult(
                                    MovieOrderDetailsActivityV2.this, jsonObject);
                            // Hidden before the result is checked; the else branch and the error
                            // listener make it visible again.
                            mLoadingView.setVisibility(View.GONE);
                            if (m == 1) {
                                jsonObject = jsonObject.getJSONObject("d");
                                orderSumbitPhone.setText(jsonObject
                                        .optString("mb"));
                                orderNumber
                                        .setText(getResources()
                                                .getString(
                                                        R.string.movie_order_details_activity_v2_order_number)
                                                + jsonObject.optString("o"));
                                orderTime
                                        .setText(getResources()
                                                .getString(
                                                        R.string.movie_order_details_activity_v2_order_time)
                                                + jsonObject.optString("ct"));
                                // getString throws for a missing "mn", "sn" or "hn", which ends
                                // the whole fill through the JSONException catch.
                                movieAddress.setText(jsonObject
                                        .getString("mn")
                                        + " "
                                        + jsonObject.getString("sn")
                                        + " "
                                        + jsonObject.getString("hn"));
                                number = jsonObject.optInt("c");
                                String t = jsonObject.getString("t");
                                movieSelectedSeat.setText(t);
                                // The shown total and the charged price come from the same "op"
                                // key by two routes. optDouble shows NaN when the key is missing,
                                // while optString yields an empty string there, parseDouble
                                // throws, and price keeps its previous value.
                                double op = jsonObject.optDouble("op");
                                totalPrice.setText(op + "");
                                try {
                                    price = Double.parseDouble(jsonObject
                                            .optString("op"));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                String ct = jsonObject.getString("ct");
                                movieTime.setText(jsonObject.getString("st"));
                                movieName.setText(jsonObject.getString("n"));
                                // Both "wt" and "cid" are required; getString and getInt throw
                                // when they are missing, so no countdown or payment list is set
                                // up.
                                wt = jsonObject.getString("wt");
                                cinemaId = jsonObject.getInt("cid");
                                // The end of the payment window is derived from the creation time
                                // "ct" and the hold value, and the countdown starts from the
                                // server's "dt" instead of the device clock, so a wrong phone
                                // clock does not shift it.
                                if (!TextUtils.isEmpty(wt)) {
                                    startDate = Common.getDate(ct);
                                    String dt = jsonObject.getString("dt");
                                    currentDate = Common.getDate(dt);
                                    endDate = Common.getendDate(startDate,
                                            Integer.parseInt(wt));
                                }
                                // Removing any pending tick first keeps a reload from the retry
                                // page from running two countdown loops on the same handler.
                                mHandler.removeCallbacks(runnable);
                                m = 1;
                                if (!TextUtils.isEmpty(wt)) {
                                    // postAtTime takes an absolute uptime, and 1000 ms has already
                                    // passed on a running device, so the first tick runs as soon
                                    // as the main loop is free; later ticks reschedule themselves
                                    // with postDelayed.
                                    mHandler.postAtTime(runnable, 1000);
                                }
                                // Called only after the price is set, because each payment row
                                // writes the price into actualPrice.
                                getPayList();
                            } else {
                                mLoadingView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 获取支付方式数据
     */
    private void getPayList() {
        // Posts the sid and pt=1 to GET_PAYTYPE and adds one row to payLin per returned entry.
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", "" + sid);
        map.put("pt", "1");
        WebAPI.getInstance(this).requestPost(Constant.GET_PAYTYPE, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Common.println("getPayList response: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (CheckCallback.checkHttpResult(
                                    MovieOrderDetailsActivityV2.this, jsonObject) == 1) {
                                payJsonArray = jsonObject.optJSONArray("d");
                                // The payment type saved earlier through PaymentData, compared as
                                // a string with each entry's "pt".
                                String defaultPt = PaymentData
                                        .getPaymentType(MovieOrderDetailsActivityV2.this);
                                for (int i = 0; i < payJsonArray.length(); i++) {
                                    View view = LayoutInflater.from(
                                            MovieOrderDetailsActivityV2.this)
                                            .inflate(R.layout.payment_list_item_v2,
                                                    null);
                                    ImageView img = (ImageView) view
                                            .findViewById(R.id.payment_list_item_img);
                                    TextView name = (TextView) view
                                            .findViewById(R.id.payment_list_item_name);
                                    ImageView radio = (ImageView) view
                                            .findViewById(R.id.payment_list_item_radio);
                                    final JSONObject payJsonObject = payJsonArray
                                            .optJSONObject(i);
                                    // Selection rule: with a saved type, only a row whose "pt"
                                    // matches is marked. For example, with saved "9" and entries
                                    // 2, 9, 5, the second row is marked and paymnetType becomes 9.
                                    // If nothing matches, no row is marked and paymnetType keeps
                                    // its earlier value. Without a saved type, the first row is
                                    // marked.
                                    if (!TextUtils.isEmpty(defaultPt)) {
                                        if (payJsonObject.optString("pt")
                                                .equals(defaultPt)) {
                                            radio.setImageResource(R.drawable.btn_selected);
                                            paymnetType = payJsonObject
                                                    .optInt("pt");
                                        } else {
                                            radio.setImageResource(R.drawable.btn_unselected);
                                        }
                                    } else {
                                        if (i == 0) {
                                            radio.setImageResource(R.drawable.btn_selected);
                                            paymnetType = payJsonObject
                                                    .optInt("pt");
                                        } else {
                                            radio.setImageResource(R.drawable.btn_unselected);
                                        }
                                    }

                                    // Written once per row with the same value; a price of 0 or
                                    // less shows the warning text instead of an amount.
                                    if (price > 0) {
                                        actualPrice.setText("￥" + price);
                                    } else {
                                        actualPrice
                                                .setText(R.string.movie_order_details_activity_v2_pay_way_worry);
                                    }

                                    // Icons are chosen by "pt": 2, 9, 5 and 11 have images (5 and
                                    // 11 share one); any other value keeps the layout's default
                                    // image.
                                    if (payJsonObject.optInt("pt") == 2) {
                                        img.setImageResource(R.drawable.ic_alipay);
                                    } else if (payJsonObject.optInt("pt") == 9) {
                                        img.setImageResource(R.drawable.wechat_logo);
                                    } else if (payJsonObject.optInt("pt") == 5) {
                                        img.setImageResource(R.drawable.ic_yinlian_pay);
                                    } else if (payJsonObject.optInt("pt") == 11) {
                                        img.setImageResource(R.drawable.ic_yinlian_pay);
                                    }
                                    name.setText(payJsonObject.optString("pn"));
                                    // Captured so the click handler knows which child of payLin it
                                    // belongs to.
                                    final int x = i;
                                    view.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Walks every row, marks only the clicked one and
                                            // clears the rest, so exactly one radio shows as
                                            // selected and paymnetType follows it.
                                            for (int n = 0; n < payLin
                                                    .getChildCount(); n++) {
                                                LinearLayout lin = (LinearLayout) payLin
                                                        .getChildAt(n);
                                                ImageView radio = (ImageView) lin
                                                        .findViewById(R.id.payment_list_item_radio);
                                                if (n == x) {
                                                    radio.setImageResource(R.drawable.btn_selected);
                                                    paymnetType = payJsonObject
                                                            .optInt("pt");
                                                    if (price > 0) {
                                                        actualPrice
                                                                .setText("￥"
                                                                        + price);
                                                    } else {
                                                        actualPrice
                                                                .setText(R.string.movie_order_details_activity_v2_pay_way_worry);
                                                    }
                                                } else {
                                                    radio.setImageResource(R.drawable.btn_unselected);
                                                }
                                            }
                                        }
                                    });
                                    // The click handler assumes this row's index in payLin equals
                                    // i, which holds when payLin has no children before this loop.
                                    payLin.addView(view);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // A network error here adds no rows and shows no message, so paymnetType keeps
                    // its last value.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Asks for confirmation first; only the confirm button (callback type 1) logs the cancel
        // action and sends the cancel request.
        if (v.getId() == R.id.new_share) {// 右上角【取消】按钮
            new LoadingDialog()
                    .alertDialogCallback(
                            MovieOrderDetailsActivityV2.this,
                            getResources()
                                    .getString(
                                            R.string.movie_order_details_activity_v2_prompt),
                            getResources()
                                    .getString(
                                            R.string.movie_order_details_activity_v2_confirm_delete),
                            getResources()
                                    .getString(
                                            R.string.movie_order_details_activity_v2_confirm),
                            getResources()
                                    .getString(
                                            R.string.movie_order_details_activity_v2_cancel),
                            new LoadingDialog.CallbackListener() {

                                @Override
                                public void callback(int type) {
                                    if (type == 1) {// 确定按钮
                                        Common.uploadBehavior(getApplicationContext(),
                                                UserActions.UserActionEnum.MovieOrderCancel,
                                                getLocalClassName());
                                        cencelOrder();
                                    }
                                }
                            });
        } else if (v.getId() == R.id.submit) {// 支付按钮
            // Logs the pay action before submit; submit itself still checks login and expiry.
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MovieOrderPay,
                    getLocalClassName());
            submit(price);
        } else if (v.getId() == R.id.new_back) {// 【返回】按钮
            // Closes without setting a result.
            finish();
        }
    }

    /**
     * Chooses the payment path from paymnetType. Nothing happens when the user is not logged in.
     * An expired order only shows a toast. Points payment asks for confirmation first. VIP opens a
     * separate screen. Every other type, including -1, goes to MoviePay.payment and needs a price
     * above 0.
     */
    private void submit(final Double price2) {
        if (UserUtil.isLogin(MovieOrderDetailsActivityV2.this)) {
            if (!expired) {
                // Points payment shows the amount in a confirm dialog and calls moviePointPay only
                // when the user presses confirm.
                if (paymnetType == PaymentV2.SCORE_PAY_TYPE) {// 积分支付
                    new LoadingDialog()
                            .alertDialogCallback(
                                    MovieOrderDetailsActivityV2.this,
                                    getResources()
                                            .getString(
                                                    R.string.movie_order_details_activity_v2_prompt),
                                    getResources()
                                            .getString(
                                                    R.string.movie_order_details_activity_v2_use)
                                            + price2
                                            + getResources()
                                            .getString(
                                                    R.string.movie_order_details_activity_v2_confirm_order),
                                    getResources()
                                            .getString(
                                                    R.string.movie_order_details_activity_v2_confirm),
                                    getResources()
                                            .getString(
                                                    R.string.movie_order_details_activity_v2_cancel),
                                    new LoadingDialog.CallbackListener() {

                                        @Override
                                        public void callback(int type) {
                                            if (type == 1) {
                                                moviePay.moviePointPay(
                                                        oid,
                                                        price2 + "",
                                                        orderSumbitPhone
                                                                .getText()
                                                                .toString());
                                            }
                                        }
                                    });
                } else if (paymnetType == PaymentV2.VIP_PAY_TYPE) {
                    // The VIP path does not check the price; VipPaymentActivity receives it as a
                    // string.
                    vipPay(price2);
                } else {
                    // Guards the generic path: for example, an order whose "op" failed to parse
                    // keeps price 0.0 and only shows the price warning toast.
                    if (price2 <= 0) {
                        Toast.makeText(
                                this,
                                getResources()
                                        .getString(
                                                R.string.movie_order_details_activity_v2_pay_price_worry),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The oid, price and phone are passed as strings, with the phone taken
                        // from the text view filled from "mb".
                        moviePay.payment(oid + "", price2 + "", orderSumbitPhone.getText().toString(), paymnetType);
                    }
                }
            } else {
                // Shown once the countdown has set expired; the order must be reloaded or
                // recreated to pay.
                Toast.makeText(
                        MovieOrderDetailsActivityV2.this,
                        getResources()
                                .getString(
                                        R.string.movie_order_details_activity_v2_order_expired),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * VIP支付
     */
    private void vipPay(Double price) {
        // Hands the order to VipPaymentActivity with the oid, sid, price string, phone and cinema
        // id; it is started without a request code, so no result comes back here.
        Intent vipIntent = new Intent(MovieOrderDetailsActivityV2.this, VipPaymentActivity.class);
        vipIntent.putExtra("oid", oid);
        vipIntent.putExtra("sid", sid);
        vipIntent.putExtra("price", price + "");
        vipIntent.putExtra("mb", orderSumbitPhone.getText().toString());
        vipIntent.putExtra("cinema_id", cinemaId);
        startActivity(vipIntent);
    }

    // 取消订单
    private void cencelOrder() {
        // Shows a cancelable progress dialog, posts the oid to CENCEL_MOVIE_ORDER, and closes the
        // dialog on both success and error before acting on the reply.
        cencelDialog = new LoadingDialog();
        cencelDialog.progressDialogShowIsCancelable(MovieOrderDetailsActivityV2.this, getResources().getString(
                R.string.movie_order_details_activity_v2_releasing_seat));
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid);
        WebAPI.getInstance(this).requestPost(Constant.CENCEL_MOVIE_ORDER, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        cencelDialog.progressDialogClose();
                        try {
                            JSONObject jsonObject = new JSONObject(arg0);
                            // getInt throws when "m" is absent, which lands in the JSONException
                            // catch with the dialog already closed and no message shown.
                            boolean b = jsonObject.getInt("m") == 1;
                            if (b) {
                                Intent intent = new Intent();
                                intent.putExtra("oid", oid);
                                // The caller gets UNLOCK_SEAT plus the oid before this screen
                                // finishes; the toast is shown after finish with the activity as
                                // its context.
                                setResult(UNLOCK_SEAT, intent);
                                finish();
                                Toast.makeText(
                                        MovieOrderDetailsActivityV2.this,
                                        getResources()
                                                .getString(
                                                        R.string.movie_order_details_activity_v2_cancel_order_success),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // On a refusal, CheckCallback shows the server's message taken
                                // from the JSON reply.
                                CheckCallback.Toast(
                                        MovieOrderDetailsActivityV2.this,
                                        jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        cencelDialog.progressDialogClose();
                        // A network error brings back the loading view, whose click reloads the
                        // order details rather than repeating the cancel.
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Created during construction on the main thread, so every countdown tick runs on the UI
     * thread and can update views directly.
     */
    Handler mHandler = new Handler();
    // Updates the payment countdown once per second
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The simulated time is currentDate plus m seconds. For example, with m = 1 on the
            // first tick the shown time is dt + 1 s, and with m = 30 it is dt + 30 s. The runnable
            // is posted only when wt is non-empty, which is also when currentDate and endDate are
            // set.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            calendar.add(Calendar.SECOND, m);
            String countDown = "";
            Date temp = calendar.getTime();
            String str = "";
            // Common.countdown formats the time left between the simulated time and endDate; an
            // empty result is treated as expired in the else branch below.
            countDown = Common.countdown(temp, endDate);
            if (!TextUtils.isEmpty(countDown)) {
                // Reaching or passing endDate stops the loop, sets expired, and shows a fixed
                // 00:00:00 in place of the countdown.
                if (endDate.getTime() <= temp.getTime()) {
                    mHandler.removeCallbacks(runnable);
                    expired = true;
                    // The message template has five %s slots, filled below with colours in the
                    // order grey, red, grey, red, grey. The hold value and the time left are red
                    // and the surrounding text is grey.
                    str = "<font color=\"%s\">"
                            + getResources()
                            .getString(
                                    R.string.movie_order_details_activity_v2_keep_order)
                            + "</font><font color=\"%s\">"
                            + wt
                            + "</font><font color=\"%s\">"
                            + getResources()
                            .getString(
                                    R.string.movie_order_details_activity_v2_minute_has)
                            + "</font><font color=\"%s\">00:00:00</font><font color=\"%s\">"
                            + getResources()
                            .getString(
                                    R.string.movie_order_details_activity_v2_complete_payment)
                            + "</font>";
                } else {
                    str = "<font color=\"%s\">"
                            + getResources()
                            .getString(
                                    R.string.movie_order_details_activity_v2_keep_order)
                            + "</font><font color=\"%s\">"
                            + wt
                            + "</font><font color=\"%s\">"
                            + getResources()
                            .getString(
                                    R.string.movie_order_details_activity_v2_minute_has)
                            + "</font>"
                            + "<font color=\"%s\">"
                            + countDown
                            + "</font><font color=\"%s\">"
                            + getResources()
                            .getString(
                                    R.string.movie_order_details_activity_v2_complete_payment)
                            + "</font>";
                    // Rescheduling only in this branch means the loop ends by itself once the
                    // order expires.
                    mHandler.postDelayed(this, 1000);
                }
            } else {
                // An empty countdown string is handled exactly like reaching endDate: stop, mark
                // expired and show 00:00:00.
                mHandler.removeCallbacks(runnable);
                expired = true;
                str = "<font color=\"%s\">"
                        + getResources()
                        .getString(
                                R.string.movie_order_details_activity_v2_keep_order)
                        + "</font><font color=\"%s\">"
                        + wt
                        + "</font><font color=\"%s\">"
                        + getResources()
                        .getString(
                                R.string.movie_order_details_activity_v2_minute_has)
                        + "</font><font color=\"%s\">00:00:00</font><font color=\"%s\">"
                        + getResources()
                        .getString(
                                R.string.movie_order_details_activity_v2_complete_payment)
                        + "</font>";
            }
            // Colour resources read as strings are expected in #AARRGGBB form; substring(3) drops
            // the '#' and the alpha pair, so "#ffe53935" becomes "#e53935" for the HTML font tags.
            String textColor = getResources().getString(R.color.red_text);
            textColor = "#" + textColor.substring(3, textColor.length());
            String color = getResources().getString(R.color.dark_grey_text);
            color = "#" + color.substring(3, color.length());
            // Argument order matches the five slots of the template, so swapping color and
            // textColor would swap which parts are red.
            MovieOrderDetailsActivityV2.this.orderPayTimeTips
                    .setText(Html.fromHtml(String.format(str, color, textColor,
                            color, textColor, color)));
            // Advanced after rendering, so the next tick shows one more second elapsed.
            m++;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A Baidu payment result is recognised by its result code; any other result that carries
        // data is passed to the UnionPay handler. A null intent is ignored in both cases.
        if (BaiduPaymentWebViewActivity.BAI_DU_PAYMENT == resultCode) {
            if (data != null) {
                moviePay.baiduPayResult(data);
            }
        } else {
            if (data != null) {
                moviePay.unionPayResult(data);
            }
        }
    }
}
