/*
 * Shows one sale order, loaded by its order id, either as an unpaid order awaiting payment or as a
 * paid order with its ticket code. onCreate reads the intent extras, and init() lays out one of
 * the two screens from isPaid and pay. Then a single request fills the views: getData for an
 * unpaid order, getDataAfterPaid for a paid one. On the unpaid screen, getData may start a
 * once-per-second countdown to the payment deadline, and getPayList fills the payment channel
 * list. pay() hands the order to SalePay, whose listener or onActivityResult leads to the success
 * screen. Cancelling and refunding report back to the caller through setResult codes defined here.
 */
package com.garravio.brinotra.user.sale;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.PayWayListView;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.pay.SalePay;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.sale.SalePaySuccessActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.BaiduPaymentWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MySaleDetailsActivityV2 extends BaseActivity implements View.OnClickListener {
    /**
     * Prefix for log lines written through Common.println at start-up and in getData's response
     * handler.
     */
    private static final String TAG = "MySaleDetailsActivityV2（订单详情 & 确认支付）";

    /**
     * Result code passed to the caller when the refund screen returns REFUND_ALREADY, so the
     * caller learns a refund request went through.
     */
    public static final int REFUNDING = 101;//申请退款成功

    /**
     * Result code returned, together with the int order id under "oid", after the server accepts a
     * cancellation.
     */
    public static final int CALCEN_ORDER = 5000;

    public static final int WAIT_FRAGMENT = 202;

    /**
     * Held per screen, so the chosen payment type belongs to this order only; -1 means none chosen
     * yet, and pay() refuses to continue until the list sets a value.
     */
    private int paymentType = -1;

    private Header header;
    private NetworkImageView ticketsIcon;
    private TextView ticketsNameText;
    private TextView currentPriceText;
    private TextView orderIdText;
    private TextView submitOrderTimeText;
    private TextView specificationText;
    private TextView colorText;
    private TextView countText;
    private TextView totalPriceText;
    private TextView userNameText;
    private TextView userPhoneNumberText;
    private TextView ticketsPasswordText;
    private TextView ticketsValidityText;
    private TextView payButtonTatalPriceText;
    private TextView payButtonOldPriceText;
    private TextView payButton;
    private LinearLayout payChannelLin;
    private PayWayListView payWayListView;
    private LinearLayout payButtonLin;
    private LinearLayout ticketsDetailsLin;
    private RelativeLayout ticketsDetailsRel;
    private TextView ticketsValidityNameText;
    private TextView ticketsValidityIcon;
    private RelativeLayout ticketsRel;
    private TextView refundButton;
    private TextView ticketsPwdName;
    private TextView countDownTimeText;/*倒计时*/
    private ScrollView scrollView;
    private LoadingView loadingPage;
    /**
     * Icon size in pixels, scaled from the screen width in init() and passed to both photo
     * downloads.
     */
    private int iconW;
    private int iconH;
    private ImageLoader mImageLoader;
    /**
     * Raw payment channel array from the server, stored only when the result code is 1 and handed
     * to payWayListView.
     */
    private JSONArray payJsonArray;
    /**
     * Order id from the intent extra "oid", -1 when absent; it is sent with the pay-info, detail
     * and cancel requests, and shown in orderIdText.
     */
    private int oid;
    /**
     * Product id parsed from whichever detail response arrives; it is 0 until then, and is passed
     * to SaleDetailsActivityV3 when the product row is tapped.
     */
    private int pid;
    /**
     * Store id from the intent, -1 when absent; it decides whether getPayList sends its request
     * and is sent as that request's "sid" parameter.
     */
    private int sid;
    /**
     * With pay, this chooses the layout and the request: only isPaid false with pay 0 gets the
     * pay-info request and a clickable pay button; any other pair loads the paid order details.
     */
    private boolean isPaid;
    /**
     * Intent extra "pay", 0 by default; a non-zero value with isPaid false shows the gray paying
     * button, which has no click listener.
     */
    private int pay;
    /**
     * Ticket code id from the "cd" object of the paid details; passed to the refund screen and the
     * ticket screen.
     */
    private int cid;
    /**
     * Runs the payment; its listener from onCreate opens the success screen on a successful
     * payment, and onActivityResult forwards web and union payment results to it.
     */
    private SalePay salePay;
    /**
     * Progress dialog shown while the payment channel list loads; it is created only when
     * getPayList sends its request.
     */
    private LoadingDialog mDialog;

    /**
     * Seconds added to the server time currentDate on the next tick; it grows by one after every
     * tick, so the countdown advances from the server's clock and not from the device's clock.
     */
    private int elapsedSeconds = 1;
    /**
     * startDate is the order time "ct", currentDate is the server time "dt", and endDate is the
     * deadline built by Common.getendDate from startDate and "wt"; getData sets all three only
     * when "wt" is present.
     */
    private Date startDate, endDate, currentDate;


    /**
     * Created while the activity is constructed on the main thread, so the runnable it posts may
     * update views.
     */
    Handler mHandler = new Handler();
    /**
     * One countdown tick: it recomputes the remaining time, rewrites countDownTimeText, and either
     * re-posts itself one second later or stops and disables payment.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Simulated now = server time plus elapsedSeconds. For example, with "dt" 12:00:00,
            // the third tick computes 12:00:03, and Common.countdown measures from that to
            // endDate.
            Calendar c = Calendar.getInstance();
            c.setTime(currentDate);
            c.add(Calendar.SECOND, elapsedSeconds);
            Date temp = c.getTime();
            String time = Common.countdown(temp, endDate);

            String countDownTime = "";

            // An empty countdown result is handled like an expired order: the button is grayed,
            // the zero time is shown with the after-payment text, and ticking stops.
            if (!TextUtils.isEmpty(time)) {
                // Even when a time string comes back, a deadline at or before the simulated time
                // ends the countdown; the display is forced to 00:00:00 rather than showing what
                // Common.countdown returned.
                if (endDate.getTime() <= temp.getTime()) {
                    payButton.setBackgroundResource(R.drawable.dark_gray_radius);
                    // The string tag "false" is what pay() checks to refuse payment once the
                    // deadline has passed.
                    payButton.setTag("false");
                    countDownTime = getResources().getString(R.string.my_sale_details_activity_order_detail_v2_please) + "<font color=\"#FF0000\">00:00:00</font>" + " " +
                            getResources().getString(R.string.my_sale_details_activity_order_detail_v2_internal_payment);
                    // The runnable is not re-posted on this path, so ticking stops;
                    // removeCallbacks also drops any copy still queued.
                    mHandler.removeCallbacks(runnable);
                } else {
                    countDownTime = getResources().getString(R.string.my_sale_details_activity_order_detail_v2_please) + "<font color=\"#FF0000\">" + time + "</font>" + " " +
                            getResources().getString(R.string.my_sale_details_activity_order_detail_v2_internal_payment);
                    mHandler.postDelayed(this, 1000);//每一秒执行一次runnable
                }

            } else {
                payButton.setBackgroundResource(R.drawable.dark_gray_radius);
                payButton.setTag("false");
                countDownTime = "<font color=\"#FF0000\">" + "00:00:00" + "</font>" + " " +
                        getResources().getString(R.string.my_sale_details_activity_order_detail_v2_after_completion_payment);
                mHandler.removeCallbacks(runnable);
            }

            // Html.fromHtml renders the font tags, so the time appears in red inside the
            // surrounding prompt text.
            countDownTimeText.setText(Html.fromHtml(countDownTime));
            elapsedSeconds++;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sale_details_v2);
        Common.println(TAG);

        mImageLoader = DownImage.getInstance(this).getImageLoader();
        // Extras are read before init(), which builds the layout from isPaid and pay.
        oid = getIntent().getIntExtra("oid", -1);
        sid = getIntent().getIntExtra("sid", -1);
        isPaid = getIntent().getBooleanExtra("whetherPaid", false);
        pay = getIntent().getIntExtra("pay", 0);
        Common.println("isPaid: " + isPaid + ", pay: " + pay);
        // Only a successful payment is acted on; a failed one leaves this screen open so the user
        // can choose again.
        salePay = new SalePay(this, new PaymentV2.IPaymentResultListener() {
            @Override
            public void paymentResult(int payType, boolean isPayOk, String oid) {
                Common.println("SalePayActivity:isPayOk:" + isPayOk);
                if (isPayOk) {
                    refreshOrderStatus(oid);
                }
            }
        });

        // Views must be bound before the requests below, because their callbacks write into them.
        init();

        // Example: isPaid false with pay 0 loads pay info; isPaid false with pay 1, or isPaid
        // true, loads the paid order details instead.
        if (!isPaid && pay == 0) {
            getData();
        } else {
            getDataAfterPaid();
        }

        // Called in both states; inside, the request is skipped only for the tickets-screen sid.
        getPayList();
        setOnClickListener();
    }

    /**
     * 初始化控件
     */
    private void init() {
        header = (Header) findViewById(R.id.my_sale_details_v2_header);
        countDownTimeText = (TextView) findViewById(R.id.my_sale_details_v2_countdown_time_text);
        scrollView = (ScrollView) findViewById(R.id.my_sale_details_v2_scroll_view);
        ticketsRel = (RelativeLayout) findViewById(R.id.my_sale_details_v2_tickets_rel);
        ticketsIcon = (NetworkImageView) findViewById(R.id.my_sale_details_v2_tickets_icon);
        ticketsNameText = (TextView) findViewById(R.id.my_sale_details_v2_tickets_name_text);
        currentPriceText = (TextView) findViewById(R.id.my_sale_details_v2_current_price_text);
        orderIdText = (TextView) findViewById(R.id.my_sale_details_v2_order_id_text);
        submitOrderTimeText = (TextView) findViewById(R.id.my_sale_details_v2_submit_order_time_text);
        specificationText = (TextView) findViewById(R.id.my_sale_details_v2_specification_text);
        colorText = (TextView) findViewById(R.id.my_sale_details_v2_color_text);
        countText = (TextView) findViewById(R.id.my_sale_details_v2_count_text);
        totalPriceText = (TextView) findViewById(R.id.my_sale_details_v2_total_price_text);
        userNameText = (TextView) findViewById(R.id.my_sale_details_v2_user_name_text);
        userPhoneNumberText = (TextView) findViewById(R.id.my_sale_details_v2_user_phone_number_text);
        ticketsDetailsLin = (LinearLayout) findViewById(R.id.my_sale_details_v2_tickets_lin);
        ticketsDetailsRel = (RelativeLayout) findViewById(R.id.my_sale_details_v2_tickets_details_rel);
        ticketsPwdName = (TextView) findViewById(R.id.my_sale_details_v2_tickets_pwd);
        ticketsPasswordText = (TextView) findViewById(R.id.my_sale_details_v2_tickets_password_text);
        ticketsValidityNameText = (TextView) findViewById(R.id.my_sale_details_v2_tickets_validity_name_text);
        ticketsValidityText = (TextView) findViewById(R.id.my_sale_details_v2_tickets_validity_text);
        ticketsValidityIcon = (TextView) findViewById(R.id.my_sale_details_v2_tickets_validity_icon);
        refundButton = (TextView) findViewById(R.id.my_sale_details_v2_refund_button);
        payChannelLin = (LinearLayout) findViewById(R.id.my_sale_details_v2_pay_channel_lin);
        payWayListView = (PayWayListView) findViewById(R.id.my_sale_details_v2_pay_way_list_view);
        payButtonLin = (LinearLayout) findViewById(R.id.my_sale_details_v2_pay_button_lin);
        payButtonTatalPriceText = (TextView) findViewById(R.id.my_sale_details_v2_pay_button_tatal_price_text);
        payButtonOldPriceText = (TextView) findViewById(R.id.my_sale_details_v2_pay_button_old_price_text);
        payButton = (TextView) findViewById(R.id.my_sale_details_v2_pay_button);
        loadingPage = (LoadingView) findViewById(R.id.my_sale_details_v2_loadingpage);

        header.setHeaderText(R.string.my_sale_details_activity_order_detail_v2_order_detail);
        header.setRightText(R.string.my_sale_details_activity_order_detail_v2_cancel);
        header.setRightTextColor(R.color.red_text);

        ticketsValidityIcon.setVisibility(View.GONE);

        // Shows the id from the intent before any response arrives, so -1 appears if the extra was
        // missing.
        orderIdText.setText(oid + "");

        // Draws the old price with a line through it.
        payButtonOldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // A Boolean tag whose toString is "true"; pay() refuses only after the countdown replaces
        // it with the string "false".
        payButton.setTag(true);

        // Sizes the refund button at 400/640 of the screen width with a 400:75 ratio. Example:
        // width 1080 gives 675 by 126 pixels, with 25-pixel margins above and below.
        int screenWidth = Common.getWidth(this);
        float buttonWidth = (400 * screenWidth) / 640.0f;
        float buttonHeight = (75 * buttonWidth) / 400.0f;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)buttonWidth, (int)buttonHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = (int) (15 * screenWidth / 640.0f);
        params.bottomMargin = (int) (15 * screenWidth / 640.0f);
        refundButton.setLayoutParams(params);

        // Icon at 180/640 of the screen width with a 180:130 ratio. Example: width 1080 gives
        // iconW 303 and iconH 218.
        iconW = (int) (180 * screenWidth / 640.0f);
        iconH = (int) (iconW * 130 / 180.0f);

        // Unpaid layout: payment channels, pay bar and countdown are shown, and ticket details and
        // refund are hidden; the paid layout is the reverse.
        if (!isPaid) {
            payChannelLin.setVisibility(View.VISIBLE);
            payButtonLin.setVisibility(View.VISIBLE);
            ticketsDetailsLin.setVisibility(View.GONE);
            refundButton.setVisibility(View.GONE);
            // Only pay == 0 attaches the click listener; the gray "paying" button does nothing
            // when tapped.
            if (pay == 0) {
                payButton.setBackgroundResource(R.drawable.red_radius_2);
                payButton.setText(R.string.my_sale_details_activity_order_detail_v2_immediately_pay);
                payButton.setOnClickListener(this);
            } else {
                payButton.setBackgroundResource(R.drawable.gray_radius_2);
                payButton.setText(R.string.my_sale_details_activity_order_detail_v2_paying);
            }
            countDownTimeText.setVisibility(View.VISIBLE);
        } else {
            ticketsDetailsLin.setVisibility(View.VISIBLE);
            refundButton.setVisibility(View.VISIBLE);
            payChannelLin.setVisibility(View.GONE);
            payButtonLin.setVisibility(View.GONE);
            countDownTimeText.setVisibility(View.GONE);
        }
    }

    /**
     * 获取付款前数据
     */
    private void getData() {
        // Shows the loading page until the asynchronous response below arrives.
        loadingPage.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid + "");
        WebAPI.getInstance(this).requestPost(Constant.GET_PAY_INFO, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(TAG + " response: " + response);
                // The loading page is hidden for any reply that arrives, before the result code is
                // checked.
                loadingPage.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // checkHttpResult decides success; only 1 fills the views, and any other code
                    // hands the server message to loadingPage.
                    int result = CheckCallback.checkHttpResult(MySaleDetailsActivityV2.this, jsonObject);
                    if (result == 1) {
                        jsonObject = jsonObject.optJSONObject("d");
                        // Chooses which of size "sz" and colour "cl" to show: with no colour, only
                        // the size view is set; with no size, only the colour view; with both,
                        // each goes to its own view.
                        if (TextUtils.isEmpty(jsonObject.optString("cl"))) {
                            specificationText.setText(jsonObject.optString("sz"));
                        } else if (TextUtils.isEmpty(jsonObject.optString("sz"))) {
                            colorText.setText(jsonObject.optString("cl"));
                        } else if (!TextUtils.isEmpty(jsonObject.optString("cl")) && !TextUtils.isEmpty(jsonObject.optString("sz"))) {
                            specificationText.setText(jsonObject.optString("sz"));
                            colorText.setText(jsonObject.optString("cl"));
                        }

                        submitOrderTimeText.setText(jsonObject.optString("ct"));
                        ticketsNameText.setText(jsonObject.optString("n"));
                        currentPriceText.setText(jsonObject.optString("up"));
                        countText.setText(jsonObject.optString("c"));
                        totalPriceText.setText(jsonObject.optString("tp"));
                        // The same total appears in the order details and on the pay bar.
                        payButtonTatalPriceText.setText(jsonObject.optString("tp"));
                        userNameText.setText(jsonObject.optString("un"));
                        userPhoneNumberText.setText(jsonObject.optString("mb"));
                        // Kept for the product link in onClick.
                        pid = jsonObject.optInt("pid");
                        String wt = jsonObject.optString("wt");
                        String ct = jsonObject.optString("ct");
                        // "wt" gates the countdown and must be an integer string for
                        // Integer.parseInt; without it, no deadline is built and no tick is
                        // posted.
                        if (!TextUtils.isEmpty(wt)) {
                            startDate = Common.getDate(ct);
                            String dt = jsonObject.optString("dt");
                            // The server's time is the base for the countdown, so a wrong device
                            // clock does not shift the deadline.
                            currentDate = Common.getDate(dt);
                            endDate = Common.getendDate(startDate, Integer.parseInt(wt));

                            Common.println("startDate:" + startDate + ", endDate:" + endDate + ", currentDate:" + currentDate);
                            // postAtTime takes a time on the uptime clock; 1000 ms after boot is
                            // already past, so the first tick runs as soon as the message queue
                            // reaches it. Without a server time "dt" there is no countdown.
                            if (currentDate != null) {
                                mHandler.postAtTime(runnable, 1000);
                            }
                        }

                        String imgURL = jsonObject.optString("photo");

                        // Loads the order photo into ticketsIcon at the size computed in init().
                        DownImage.getInstance(MySaleDetailsActivityV2.this).batchDownloadImg(mImageLoader, ticketsIcon, imgURL, iconW, iconH);


                        ticketsIcon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Opens the photo viewer with whatever tag batchDownloadImg left
                                // on the icon view.
                                DownImage.getInstance(MySaleDetailsActivityV2.this).viewPhotos(v.getTag());
                            }
                        });
                    } else {
                        loadingPage.setMessage(CheckCallback.getMessage(MySaleDetailsActivityV2.this,
                                jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only setShowLoading(false) is called; the loading page itself
                // stays visible.
                loadingPage.setShowLoading(false);
            }
        });
    }

    /**
     * 获取付款后数据
     */
    private void getDataAfterPaid() {
        loadingPage.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid + "");
        // Paid orders use the order-details endpoint, whose "d" object also carries a "cd" object
        // for the ticket code.
        WebAPI.getInstance(this).requestPost(Constant.SALE_ORDER_DETAILS, map, new Response.Listener<String>() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onResponse(String response) {
                Common.println("getData:" + response);
                loadingPage.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = CheckCallback.checkHttpResult(MySaleDetailsActivityV2.this, jsonObject);

                    if (result == 1) {
                        jsonObject = jsonObject.optJSONObject("d");
                        if (TextUtils.isEmpty(jsonObject.optString("cl"))) {
                            specificationText.setText(jsonObject.optString("sz"));
                        } else if (TextUtils.isEmpty(jsonObject.optString("sz"))) {
                            colorText.setText(jsonObject.optString("cl"));
                        } else if (!TextUtils.isEmpty(jsonObject.optString("cl")) && !TextUtils.isEmpty(jsonObject.optString("sz"))) {
                            specificationText.setText(jsonObject.optString("sz"));
                            colorText.setText(jsonObject.optString("cl"));
                        }

                        submitOrderTimeText.setText(jsonObject.optString("ct"));
                        ticketsNameText.setText(jsonObject.optString("n"));
                        currentPriceText.setText(jsonObject.optString("up"));
                        countText.setText(jsonObject.optString("c"));
                        totalPriceText.setText(jsonObject.optString("tp"));
                        payButtonTatalPriceText.setText(jsonObject.optString("tp"));
                        userNameText.setText(jsonObject.optString("un"));
                        userPhoneNumberText.setText(jsonObject.optString("mb"));
                        // The ticket code value "v" from "cd" fills the password row.
                        ticketsPasswordText.setText(jsonObject.optJSONObject("cd").optString("v"));
                        pid = jsonObject.optInt("pid");
                        cid = jsonObject.optJSONObject("cd").optInt("cid");
                        // Ticket state from cd.s: 2 (used) and -1 (expired) gray out the rows and
                        // hide the validity icon; 1 shows the icon and branches on cd.pt; any
                        // other value leaves the rows as init() set them.
                        if (jsonObject.optJSONObject("cd").optInt("s") == 2) {
                            // 已使用
                            ticketsValidityNameText.setText(getResources().getString(R.string.my_sale_details_activity_order_detail_v2_used));
                            ticketsValidityIcon.setVisibility(View.GONE);
                            ticketsPwdName.setTextColor(R.color.text_999999);
                            ticketsPasswordText.setTextColor(R.color.text_999999);
                            ticketsValidityNameText.setTextColor(R.color.text_999999);
                            ticketsValidityText.setTextColor(R.color.text_999999);
                            ticketsValidityText.setText(jsonObject.optJSONObject("cd").optString("ept"));
                        } else if (jsonObject.optJSONObject("cd").optInt("s") == -1) {
                            // 已过期
                            ticketsValidityNameText.setText(getResources().getString(R.string.my_sale_details_activity_order_detail_v2_overdue));
                            ticketsValidityIcon.setVisibility(View.GONE);
                            ticketsPwdName.setTextColor(R.color.text_999999);
                            ticketsPasswordText.setTextColor(R.color.text_999999);
                            ticketsValidityNameText.setTextColor(R.color.text_999999);
                            ticketsValidityText.setTextColor(R.color.text_999999);
                            ticketsValidityText.setText(jsonObject.optJSONObject("cd").optString("ept"));
                        } else if (jsonObject.optJSONObject("cd").optInt("s") == 1) {
                            ticketsValidityIcon.setVisibility(View.VISIBLE);
                            // cd.pt 0 tags the details row "0" and shows the guarantee period with
                            // the code in red; pt 1, 2 and 3 tag it "1" and show refunding,
                            // refunded or refund failed in gray.
                            if (jsonObject.optJSONObject("cd").optInt("pt") == 0) {
                                ticketsDetailsRel.setTag("0");
                                ticketsValidityNameText.setText(getResources().getString(R.string.my_sale_details_activity_order_detail_v2_guarantee_period));
                                ticketsPwdName.setTextColor(R.color.text_333333);
                                ticketsPasswordText.setTextColor(R.color.red_text);
                                ticketsValidityNameText.setTextColor(R.color.text_333333);
                                ticketsValidityText.setTextColor(R.color.text_333333);
                                ticketsValidityText.setText(jsonObject.optJSONObject("cd").optString("ept"));
                            } else if (jsonObject.optJSONObject("cd").optInt("pt") == 1) {
                                ticketsDetailsRel.setTag("1");
                                ticketsValidityNameText.setText(getResources().getString(R.string.my_sale_details_activity_order_detail_v2_refunding));
                                ticketsPwdName.setTextColor(R.color.text_999999);
                                ticketsPasswordText.setTextColor(R.color.text_999999);
                                ticketsValidityNameText.setTextColor(R.color.text_999999);
                                ticketsValidityText.setTextColor(R.color.text_333333);
                                ticketsValidityText.setText(jsonObject.optJSONObject("cd").optString("ept"));
                            } else if (jsonObject.optJSONObject("cd").optInt("pt") == 2) {
                                ticketsDetailsRel.setTag("1");
                                ticketsValidityNameText.setText(getResources().getString(R.string.my_sale_details_activity_order_detail_v2_refunded));
                                ticketsPwdName.setTextColor(R.color.text_999999);
                                ticketsPasswordText.setTextColor(R.color.text_999999);
                                ticketsValidityNameText.setTextColor(R.color.text_999999);
                                ticketsValidityText.setTextColor(R.color.text_333333);
                                ticketsValidityText.setText(jsonObject.optJSONObject("cd").optString("ept"));
                            } else if (jsonObject.optJSONObject("cd").optInt("pt") == 3) {
                                ticketsDetailsRel.setTag("1");
                                ticketsValidityNameText.setText(getResources().getString(R.string.my_sale_details_activity_order_detail_v2_refund_failed));
                                ticketsPwdName.setTextColor(R.color.text_999999);
                                ticketsPasswordText.setTextColor(R.color.text_999999);
                                ticketsValidityNameText.setTextColor(R.color.text_999999);
                                ticketsValidityText.setTextColor(R.color.text_333333);
                                ticketsValidityText.setText(jsonObject.optJSONObject("cd").optString("ept"));
                            }
                        }

                        // Order status "s" 2 is the only value that shows the refund button.
                        if (jsonObject.optInt("s") == 2) {
                            refundButton.setVisibility(View.VISIBLE);
                        } else {
                            refundButton.setVisibility(View.GONE);
                        }

                        // Status 1 keeps the cancel text in the header; any other status blanks
                        // it.
                        if (jsonObject.optInt("s") == 1) {
                            header.setRightText(getResources().getString(R.string.my_sale_details_activity_order_detail_v2_cancel));
                        } else {
                            header.setRightText("");
                        }

                        cid = jsonObject.optJSONObject("cd").optInt("cid");

                        String imgURL = jsonObject.optString("photo");

                        DownImage.getInstance(MySaleDetailsActivityV2.this).batchDownloadImg(mImageLoader, ticketsIcon, imgURL, iconW, iconH);

                        ticketsIcon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Unlike the unpaid screen, a tap here also records a
                                // ShowBigPicAdd action before opening the photo.
                                Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());

                                DownImage.getInstance(MySaleDetailsActivityV2.this).viewPhotos(v.getTag());
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingPage.setShowLoading(false);
            }
        });
    }

    /**
     * 购买成功，刷新订单状态
     */
    private void refreshOrderStatus(String oid) {
        // The oid here is the string given by the payment listener, not the int field; finish()
        // removes this order screen so Back does not return to it.
        Intent intent = new Intent(this, SalePaySuccessActivity.class);
        intent.putExtra("oid", oid);
        startActivity(intent);
        finish();
    }

    /**
     * 控件的监听器
     */
    private void setOnClickListener() {
        // payButton is not registered here; init() attaches it only for an unpaid order with pay
        // 0.
        header.setLeftClickListener(this);
        header.setRightClickListener(this);
        ticketsRel.setOnClickListener(this);
        refundButton.setOnClickListener(this);
        ticketsDetailsRel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the header, the rows and the buttons, dispatching by view id.
        int ID = v.getId();
        // new_back closes the screen; new_share opens the cancel confirmation.
        if (ID == R.id.new_back) {
            finish();
        } else if (ID == R.id.new_share) {
            cancel();
        } else if (ID == R.id.my_sale_details_v2_tickets_rel) {
            // Opens the product page using pid, which stays 0 if no detail response has arrived
            // yet.
            Intent intent = new Intent(this, SaleDetailsActivityV3.class);
            intent.putExtra("pid", pid);
            startActivity(intent);
        } else if (ID == R.id.my_sale_details_v2_pay_button) {
            pay();
        } else if (ID == R.id.my_sale_details_v2_refund_button) {
            Intent intent = new Intent(this, MySaleRefundActivity.class);
            intent.putExtra("cid", cid);
            // Started with request code 1, but onActivityResult sorts its results by result code
            // alone.
            startActivityForResult(intent, 1);
        } else if (ID == R.id.my_sale_details_v2_tickets_details_rel) {
            Intent intent = new Intent(this, MySaleTicketsActivityV2.class);
            intent.putExtra("cid", cid);
            startActivity(intent);
        }
    }

    /**
     * 取消订单
     */
    private void cancel() {
        // Asks for confirmation first: the positive button, labelled with the cancel string, only
        // closes the dialog, while the negative confirm button sends cancelOrder.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.my_sale_details_activity_order_detail_v2_delete_order));

        builder.setPositiveButton(getResources().getString(R.string.my_sale_details_activity_order_detail_v2_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.my_sale_details_activity_order_detail_v2_delete_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelOrder();
            }
        });

        builder.create().show();
    }

    /**
     * 提交取消订单请求
     */
    private void cancelOrder() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid + "");
        // The action is recorded before the request is sent, so it is logged even if the server
        // refuses.
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ProductOrderCancel, getLocalClassName());
        WebAPI.getInstance(this).requestPost(Constant.SALE_CANCEL_ORDER, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = CheckCallback.checkHttpResult(MySaleDetailsActivityV2.this, jsonObject);

                    // Only result 1 closes the screen; any other code leaves it open after
                    // checkHttpResult has run.
                    if (result == 1) {
                        Toast.makeText(MySaleDetailsActivityV2.this, getResources().getString(R.string.my_sale_details_activity_order_detail_v2_success_cancel_order), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        intent.putExtra("oid", oid);
                        // The caller receives CALCEN_ORDER along with the int order id, then this
                        // screen closes.
                        setResult(CALCEN_ORDER, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // Network errors are ignored; the screen stays open and shows no message.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * 调起支付界面
     */
    private void pay() {
        // Checks run in order: a deadline that has passed, then an empty buyer name, then a
        // missing payment type; each failure shows its own toast and stops.
        if (payButton.getTag().toString().equals("false")) {
            Toast.makeText(MySaleDetailsActivityV2.this, getResources().getString(R.string.my_sale_details_activity_order_detail_v2_order_overdue), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(userNameText.getText())) {
            Toast.makeText(MySaleDetailsActivityV2.this, getResources().getString(R.string.my_sale_details_activity_order_detail_v2_name_not_null), Toast.LENGTH_LONG).show();
        } else if (paymentType == -1) {
            Toast.makeText(MySaleDetailsActivityV2.this, getResources().getString(R.string.my_sale_details_activity_order_detail_v2_choose_one_kind_pay_way), Toast.LENGTH_LONG).show();
        } else {
            // The pay action is recorded only after all three checks have passed.
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ProductPayBtn, getLocalClassName());
            // Buyer name and phone are read back from the views getData filled, so a payment can
            // start only after that response has arrived.
            salePay.payment(oid + "", userNameText.getText().toString(), userPhoneNumberText.getText().toString(), paymentType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000: 申请退款成功
        if (resultCode == MySaleRefundActivity.REFUND_ALREADY) {
            // The screen is updated in place without reloading, and REFUNDING is passed on to
            // whoever started this screen.
            refundButton.setVisibility(View.GONE);
            ticketsValidityNameText.setText(getResources().getString(R.string.my_sale_details_activity_order_detail_v2_refunding));
            setResult(REFUNDING);
        } else if (resultCode == BaiduPaymentWebViewActivity.BAI_DU_PAYMENT) {
            if (data != null) {
                salePay.baiduPayResult(data);
            }
        } else {
            // Any other result code that carries data is treated as a union payment result.
            if (data != null) {
                salePay.unionPayResult(data);
            }
        }
    }

    /**
     * 获取付款方式列表
     */
    private void getPayList() {
        // Skipped entirely when sid equals MY_SALE_TICKETS_SID; then no list is shown and
        // paymentType stays -1.
        if (sid != MySaleTicketsActivityV2.MY_SALE_TICKETS_SID) {
            mDialog = new LoadingDialog();
            mDialog.progressDialogShowIsCancelable(this, getResources().getString(R.string.my_sale_details_activity_order_detail_v2_handling));
            Map<String, String> map = new HashMap<String, String>();
            map.put("sid", sid + "");
            // "pt" is always sent with the fixed value 4 alongside the sid.
            map.put("pt", "4");
            WebAPI.getInstance(this).requestPost(Constant.GET_PAYTYPE, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The dialog is dismissed on any reply, before the result code or the JSON is
                    // checked.
                    mDialog.progressDialogDismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Common.println("jsonObject ==== " + jsonObject);
                        int result = CheckCallback.checkHttpResult(MySaleDetailsActivityV2.this, jsonObject);
                        if (result == 1) {
                            payJsonArray = jsonObject.optJSONArray("d");
                            // The list reports the user's choice through this listener, the only
                            // place that changes paymentType from -1.
                            payWayListView.initView(payJsonArray, new PayWayListView.PaymentTypeListener() {
                                @Override
                                public void onPaymentTypeListener(int paymentType) {
                                    MySaleDetailsActivityV2.this.paymentType = paymentType;
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Closes the progress dialog on a network error; the payment list stays empty
                    // and paymentType stays -1.
                    if (mDialog != null) {
                        mDialog.progressDialogDismiss();
                    }
                }
            });
        }
    }


}
