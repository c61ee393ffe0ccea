/*
 * Shows one unpaid movie ticket order, counts down the time left to pay it, and lets the user
 * choose a payment method, pay or cancel. onCreate reads the order id and the sid, fid and type
 * extras, binds the views and calls getOrderDetails. Its success fills the page, starts the
 * countdown, keeps the per-method prices and then calls getPayList to choose and price a method.
 * submit reads the shared price, paymnetType and expired fields to pick point payment, the VIP
 * card screen or MoviePay. Method picks and payment-channel replies return through
 * onActivityResult, and a successful payment closes this screen and opens the tickets screen.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.MoviePay;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentUtil;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.movie.MyMovieOrderListActivity;
import com.garravio.brinotra.user.movie.MyMovieTicketsActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.BaiduPaymentWebViewActivity;
import com.garravio.brinotra.widget.CleanEditText;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    // 电影订单详情
    private LinearLayout home, mLayout;
    private TextView text, rightText, movieName, movieAddress, movieTime, ticketDetails, overTime, submitText,
            paymentTypeText;// 标题栏标题
    private LoadingView mLoadingView;
    private CleanEditText etMobilePhone;
    /**
     * wt is shown in the countdown text between the two minute strings. Parsed as an int, it is
     * passed with the creation time to Common.getendDate to get endDate. When the server sends it
     * empty, no countdown runs.
     */
    private String oid, wt;// 订单id代号wt 还准备的时间
    private LoadingDialog cencelDialog;
    private MoviePay moviePay;
    private RichTextView priceText;
    /**
     * payJsonArray holds the methods from getPayList, "d" entries with a name "pn" and a type
     * "pt". payPriceJsonArray holds the order's "pay" entries, each pairing a "pt" with a price
     * string "p".
     */
    private JSONArray payJsonArray, payPriceJsonArray;

    /**
     * Ticket count from the order's "c" value, shown in front of the ticket text; it is -1 until
     * the details arrive.
     */
    private int number = -1;// 订单数量
    /**
     * Read from the "type" extra: 1 makes Back ask before cancelling the order, 2 makes Back
     * finish this screen, and any other value leaves Back to the default handling.
     */
    private int type = -1;
    /**
     * Type code of the chosen method, compared by submit with the point and VIP codes. It stays -1
     * until getPayList or a pick from the method list sets it.
     */
    private int paymnetType = -1;
    /**
     * sid and fid keep -1 when the intent lacks them. sid is sent with the payment-type and VIP
     * requests, and both are forwarded to the tickets and order-list screens.
     */
    private int sid = -1;
    private int fid = -1;
    /**
     * Comes from the order's "cid" and is passed as cinema_id to the VIP card screen.
     */
    private int cinema_id; // 影院id

    /**
     * startDate comes from "ct" and currentDate from the server's "dt". The countdown adds elapsed
     * seconds to currentDate instead of reading the device clock, so the phone's own time does not
     * move it.
     */
    private Date startDate; // 开始日期
    private Date currentDate; // 当前日期
    private Date endDate;// 结束日期

    /**
     * Price of the current method from getPaymentPrice, or -1 when the order lists no price for
     * it; submit receives it.
     */
    private double price;// 总价格

    /**
     * The countdown sets this once time runs out, and nothing here resets it. submit refuses every
     * payment while it is true. It stays false when the order has no wt value.
     */
    private boolean expired = false;// 是否过期;

    /**
     * Result code returned with the order id after a successful cancellation.
     */
    public static final int UNLOCK_SEAT = 500;// 解锁选座
    public static final int PAY_TYPE = 4;

    Handler mHandler = new Handler();

    /**
     * Each run sets temp to currentDate plus elapsedSeconds and formats the time left until
     * endDate. For example, a server time of 12:00:00 gives 12:00:03 on the third run. An empty
     * string, or an end time not after temp, marks the order expired, shows 00:00:00 and stops.
     * Otherwise the text is updated and the runnable reposts itself one second later.
     */
    Runnable runnable = new Runnable() {

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            cal.add(Calendar.SECOND, elapsedSeconds);
            Date temp = cal.getTime();

            String retime = Common.countdown(temp, endDate);

            String html;
            if (!TextUtils.isEmpty(retime)) {
                // Even when the formatted string is not empty, an end time at or before temp is
                // treated as expired.
                if (endDate.getTime() <= temp.getTime()) {
                    mHandler.removeCallbacks(runnable);
                    expired = true;
                    html = getResources().getString(R.string.movie_order_details_activity_v2_frist_keep_order)
                            + "<font color=\"#FF0000\">" + wt + "</font>"
                            + getResources().getString(R.string.movie_order_details_activity_v2_minute_has)
                            + "<font color=\"#FF0000\">00:00:00</font>"
                            + getResources().getString(R.string.movie_order_details_activity_v2_complete_payment);

                } else {
                    html = getResources().getString(R.string.movie_order_details_activity_v2_frist_keep_order)
                            + "<font color=\"#FF0000\">" + wt + "</font>"
                            + getResources().getString(R.string.movie_order_details_activity_v2_minute_has)
                            + "<font color=\"#FF0000\">" + retime + "</font>"
                            + getResources().getString(R.string.movie_order_details_activity_v2_complete_payment);

                    // Only this branch reposts, so both expired branches end the loop. Their
                    // removeCallbacks also drops any run still queued.
                    mHandler.postDelayed(this, 1000);
                }

            } else {

                mHandler.removeCallbacks(runnable);
                expired = true;
                html = getResources().getString(R.string.movie_order_details_activity_v2_frist_keep_order)
                        + "<font color=\"#FF0000\">" + wt + "</font>"
                        + getResources().getString(R.string.movie_order_details_activity_v2_minute_has)
                        + "<font color=\"#FF0000\">00:00:00</font>"
                        + getResources().getString(R.string.movie_order_details_activity_v2_complete_payment);

            }

            overTime.setText(Html.fromHtml(html));
            // Incremented after scheduling, so the next run, one second later, measures one more
            // second from currentDate.
            elapsedSeconds++;
        }
    };
    /**
     * Starts at 1, so the first tick already counts one second past the server time.
     * getOrderDetails resets it to 1 on each successful load.
     */
    private int elapsedSeconds = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_order_details);
        // Only a successful result is handled here. A failed or abandoned payment leaves this
        // screen open.
        moviePay = new MoviePay(this, new PaymentV2.IPaymentResultListener() {
            @Override
            public void paymentResult(int paymentType, boolean successful, String orderId) {
                if (successful) {
                    // CLOSE_ALL is returned to the caller before finishing. The tickets screen is
                    // then started for the same order with sid and fid.
                    setResult(MovieListActivityV3.CLOSE_ALL);
                    finish();
                    Intent in = new Intent();
                    in.setClass(OrderDetailsActivity.this, MyMovieTicketsActivity.class);
                    in.putExtra("oid", orderId);
                    in.putExtra("sid", sid);
                    in.putExtra("fid", fid);
                    startActivityForResult(in, 3333);
                }
            }
        });
        oid = this.getIntent().getStringExtra("oid");
        sid = this.getIntent().getIntExtra("sid", sid);
        fid = this.getIntent().getIntExtra("fid", fid);
        Common.println("OrderDetailsActivity:sid:" + sid + ", fid:" + fid);
        type = this.getIntent().getIntExtra("type", type);
        // Views must be bound before getOrderDetails runs, because its response writes into them.
        setupViews();
        setOnClickListener();
        getOrderDetails();
    }

    private void setupViews() {
        priceText = (RichTextView) findViewById(R.id.price);
        paymentTypeText = (TextView) findViewById(R.id.payment_type);
        submitText = (TextView) findViewById(R.id.submit);
        etMobilePhone = (CleanEditText) findViewById(R.id.ordersumbit_phone);
        // The phone number comes from the order's "mb" and is shown read-only. submit still
        // validates it before paying.
        etMobilePhone.setEnabled(false);
        etMobilePhone.setBackgroundResource(R.drawable.edit_bg);
        home = (LinearLayout) findViewById(R.id.new_share);
        home.setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.right_img)).setVisibility(View.GONE);
        rightText = (TextView) findViewById(R.id.right_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getResources().getString(R.string.order_details_activity_cancel));
        overTime = (TextView) findViewById(R.id.order_paytimetips);

        movieName = (TextView) findViewById(R.id.order_moviename);
        movieAddress = (TextView) findViewById(R.id.order_movieaddress);
        movieTime = (TextView) findViewById(R.id.order_movietime);
        ticketDetails = (TextView) findViewById(R.id.order_movietickets);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mLayout = (LinearLayout) findViewById(R.id.pay_type);
        text = (TextView) findViewById(R.id.text);
        text.setText(getResources().getString(R.string.order_details_activity_order_detail));

        // The retry on the failure page reloads the whole order, which also restarts the countdown
        // and fetches the methods again.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getOrderDetails();

            }
        });

    }

    private void setOnClickListener() {
        home.setOnClickListener(this);
        paymentTypeText.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The home view in the title bar asks before cancelling, and only a confirm (tag 1) calls
        // cencelOrder.
        if (v.getId() == R.id.new_share) {
            LoadingDialog differentDialog = new LoadingDialog();
            differentDialog.alertDialogCallback(this, getResources().getString(R.string.order_details_activity_order_prompt),
                    getResources().getString(R.string.order_details_activity_submit_delete_order), getResources().getString(R.string.order_details_activity_confirm), getResources()
                            .getString(R.string.order_details_activity_cancel), new LoadingDialog.CallbackListener() {

                        @Override
                        public void callback(int tag) {
                            if (tag == 1)
                                cencelOrder();
                        }
                    });

        } else if (v.getId() == R.id.new_back) {
            // Opens the order list with tag -1 and CLEAR_TOP, so an order list already in the task
            // is brought forward and the activities above it are closed.
            Intent in = new Intent(this, MyMovieOrderListActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.putExtra("tag", -1);
            in.putExtra("sid", sid);
            in.putExtra("fid", fid);
            startActivityForResult(in, 3333);

        } else if (v.getId() == R.id.submit) {
            submit(price);
        } else if (v.getId() == R.id.payment_type) {
            Common.println("payJsonArray:" + payJsonArray);
            // The list screen opens only with two or more methods, since one leaves nothing to
            // choose. An empty list shows a toast, and a null list, before getPayList has
            // answered, does nothing.
            if (payJsonArray != null) {
                if (payJsonArray.length() > 1) {
                    Intent intent = new Intent(this, PaymentListActivityV2.class);
                    intent.putExtra("data", payJsonArray.toString());
                    startActivityForResult(intent, 2222);
                }

                if (payJsonArray.length() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.order_details_activity_not_provide_online_pay), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 获取支付方式
     */
    private void getPayList() {
        // Posts sid with pt fixed to "1". Network errors are ignored, leaving the method text
        // hidden, paymnetType at -1 and price at 0.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", "" + sid);
        params.put("pt", "1");
        WebAPI.getInstance(this).requestPost(Constant.GET_PAYTYPE, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Common.println("getPayList response: " + result);
                try {
                    JSONObject response = new JSONObject(result);

                    if (CheckCallback.checkHttpResult(OrderDetailsActivity.this, response) == 1) {
                        paymentTypeText.setVisibility(View.VISIBLE);
                        payJsonArray = response.optJSONArray("d");
                        JSONObject jb = null;
                        // With exactly one method, the drawables on the method text are removed
                        // and that entry is used. Otherwise PaymentUtil.getSelectPayment chooses
                        // from the list.
                        if (payJsonArray.length() == 1) {

                            paymentTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                            jb = payJsonArray.optJSONObject(0);

                        } else {
                            jb = PaymentUtil.getSelectPayment(OrderDetailsActivity.this, payJsonArray);
                        }

                        // When a method is found, its name is shown, its type stored and its price
                        // looked up. For example, type 4 with a pay entry {"pt":4,"p":"35.5"}
                        // shows 35.5 between the two label strings, and a type missing from pay
                        // shows -1.0.
                        if (jb != null) {
                            paymentTypeText.setText(jb.optString("pn"));
                            paymnetType = jb.optInt("pt");

                            price = getPaymentPrice(paymnetType);

                            priceText.setText(R.dimen.size_14, new String[] { getResources().getString(R.string.order_details_activity_need_pay_money), "" + price,
                                    getResources().getString(R.string.order_details_activity_yuan) }, new int[] { R.color.text_666666, R.color.text_df380f, R.color.text_666666 });
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

    }

    /**
     * 获取订单详细信息
     */
    private void getOrderDetails() {
        // Shows the loading state before posting oid with _apiversion "1". A result that fails
        // checkHttpResult, or a network error, leaves the loading view visible so the user can
        // retry.
        mLoadingView.setShowLoading(true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("oid", oid);
        params.put("_apiversion", "1");
        WebAPI.getInstance(this).requestPost(Constant.GET_ORDER_INFO, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // Keys read with getString or getInt must be present. A missing one jumps to
                    // the catch, and the fields after it are not filled.
                    if (CheckCallback.checkHttpResult(OrderDetailsActivity.this, response) == 1) {
                        mLoadingView.setVisibility(View.GONE);
                        JSONObject jsonobject = response.getJSONObject("d");
                        Common.println("mArray:::" + payJsonArray);
                        etMobilePhone.setText((jsonobject.optString("mb")));
                        movieAddress.setText(jsonobject.getString("mn") + " " + jsonobject.getString("sn") + " "
                                + jsonobject.getString("hn"));
                        number = jsonobject.optInt("c");
                        movieTime.setText(jsonobject.getString("st"));
                        ticketDetails
                                .setText(number + getResources().getString(R.string.order_details_activity_sheet) + jsonobject.getString("t") + ")");
                        String ct = jsonobject.getString("ct");
                        movieName.setText(jsonobject.getString("n"));
                        wt = jsonobject.getString("wt");
                        cinema_id = jsonobject.getInt("cid");
                        // Without wt there is no end time, so neither the dates nor the countdown
                        // are set up.
                        if (!TextUtils.isEmpty(wt)) {
                            startDate = Common.getDate(ct);

                            String dt = jsonobject.getString("dt");

                            currentDate = Common.getDate(dt);
                            endDate = Common.getendDate(startDate, Integer.parseInt(wt));

                            // The countdown is started here, once the dates are known; a reload
                            // replaces the running one and counts again from the new server time.
                            mHandler.removeCallbacks(runnable);
                            elapsedSeconds = 1;
                            // postAtTime takes an uptime in milliseconds, and 1000 ms after boot
                            // has already passed, so the first tick is queued to run right away.
                            mHandler.postAtTime(runnable, 1000);
                        }

                        // Stored before getPayList is called, because the price lookup after the
                        // method list arrives reads this array.
                        payPriceJsonArray = jsonobject.optJSONArray("pay");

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
            public void onErrorResponse(VolleyError e) {
                mLoadingView.setVisibility(View.VISIBLE);
            }

        });

    }

    /**
     * 取消订单
     */

    private void cencelOrder() {
        // Logs the cancel action, then shows a progress dialog that both the response and the
        // error path close.
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MovieOrderCancel, getLocalClassName());
        cencelDialog = new LoadingDialog();
        cencelDialog.progressDialogShowIsCancelable(this, getResources().getString(R.string.order_details_activity_releasing_seat));

        Map<String, String> params = new HashMap<String, String>();
        params.put("oid", oid);
        WebAPI.getInstance(this).requestPost(Constant.CENCEL_MOVIE_ORDER, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                cencelDialog.progressDialogClose();
                try {
                    JSONObject respentity = new JSONObject(arg0);
                    // Success is an "m" value of 1. Any other value is handed to
                    // CheckCallback.Toast and the screen stays open.
                    boolean isok = respentity.getInt("m") == 1;
                    if (isok) {
                        Intent datait = new Intent();
                        datait.putExtra("oid", oid);
                        // The caller receives UNLOCK_SEAT with the order id, then this screen
                        // closes.
                        OrderDetailsActivity.this.setResult(UNLOCK_SEAT, datait);
                        OrderDetailsActivity.this.finish();
                        Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.order_details_activity_cancel_order_success), Toast.LENGTH_SHORT).show();
                    } else {

                        CheckCallback.Toast(OrderDetailsActivity.this, respentity);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error closes the dialog and shows the loading view. Its retry reloads
                // the order rather than repeating the cancel.
                cencelDialog.progressDialogClose();
                mLoadingView.setVisibility(View.VISIBLE);
            }

        });

    }

    /**
     * 会员卡支付
     */
    private void vipPay(Double price) {
        // The price is sent as text, so 35.5 becomes "35.5" and -1 becomes "-1.0". The screen is
        // started without a result request, so its outcome does not come back to onActivityResult.
        Intent intent = new Intent(this, VipPaymentActivity.class);
        intent.putExtra("oid", oid);
        intent.putExtra("sid", sid);
        intent.putExtra("price", price + "");
        intent.putExtra("mb", etMobilePhone.getText().toString());
        intent.putExtra("cinema_id", cinema_id);
        startActivity(intent);

    }

    /**
     * 确认支付
     */
    private void submit(Double price) {
        // Does nothing when the user is not logged in. An empty phone number and an invalid one
        // both show the same prompt.
        if (UserUtil.isLogin(this)) {

            if (TextUtils.isEmpty(etMobilePhone.getText())) {
                LoadingDialog sureDialog = new LoadingDialog();
                sureDialog.alertDialog(this, getResources().getString(R.string.order_details_activity_order_prompt), getResources().getString(R.string.order_details_activity_input_right_photo),
                        getResources().getString(R.string.order_details_activity_know));
            } else if (!new CheckParams(this).isPhoneNumber(etMobilePhone.getText())) {
                LoadingDialog sureDialog = new LoadingDialog();
                sureDialog.alertDialog(this, getResources().getString(R.string.order_details_activity_order_prompt), getResources().getString(R.string.order_details_activity_input_right_photo),
                        getResources().getString(R.string.order_details_activity_know));

            } else {
                Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MovieOrderPay, getLocalClassName());
                // Expiry is checked after the behaviour upload, so an expired attempt is still
                // logged before the toast.
                if (!expired) {
                    // Point payment asks first, showing the price in the message, and pays only on
                    // confirm. VIP opens the card screen. Any other type needs a positive price,
                    // so the -1 of an unlisted method and the 0 left by a failed method request
                    // are refused.
                    if (paymnetType == PaymentV2.SCORE_PAY_TYPE) {
                        LoadingDialog payDialog = new LoadingDialog();
                        payDialog.alertDialogCallback(this, getResources().getString(R.string.order_details_activity_order_prompt), getResources().getString(R.string.order_details_activity_use) + price
                                + getResources().getString(R.string.order_details_activity_confirm_order), getResources().getString(R.string.order_details_activity_confirm), getResources().getString(
                                R.string.order_details_activity_cancel), new LoadingDialog.CallbackListener() {

                            @Override
                            public void callback(int tag) {
                                if (tag == 1)
                                    moviePay.moviePointPay(oid, price + "", etMobilePhone.getText().toString());
                            }

                        });

                    } else if (paymnetType == PaymentV2.VIP_PAY_TYPE) {
                        vipPay(price);

                    } else {
                        if (price <= 0) {
                            Toast.makeText(this, getResources().getString(R.string.order_details_activity_pay_price_worry), Toast.LENGTH_SHORT).show();
                        } else {
                            moviePay.payment(oid + "", price + "", etMobilePhone.getText().toString(), paymnetType);
                        }
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.order_details_activity_order_expired), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Type 1 shows a cancel prompt and consumes the key, so Back then never leaves the
            // screen directly.
            if (type == 1) {
                LoadingDialog mDialog = new LoadingDialog();
                mDialog.alertDialogCallback(this, getResources().getString(R.string.order_details_activity_order_prompt), getResources().getString(
                                R.string.order_details_activity_order_cancel_confirm_delete),
                        getResources().getString(R.string.order_details_activity_confirm), getResources().getString(R.string.order_details_activity_cancel), new LoadingDialog.CallbackListener() {

                            @Override
                            public void callback(int tag) {
                                if (tag == 1)
                                    cencelOrder();

                            }
                        });
                return true;

            } else if (type == 2) {
                finish();
            }
        }
        // The default Back handling still runs after finish() is called.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取支付方式的价格，找不到时返回 -1
     */
    private Double getPaymentPrice(int paymentType) {
        Common.println("getPaymentPrice:" + payPriceJsonArray);
        // Linear search that stops at the first entry whose "pt" matches and parses its "p", so
        // "35.5" gives 35.5. An empty "p" and no match at all both give -1.
        for (int i = 0; i < payPriceJsonArray.length(); i++) {
            JSONObject jb = payPriceJsonArray.optJSONObject(i);
            if (paymentType == jb.optInt("pt")) {
                String p = jb.optString("p");
                if (!TextUtils.isEmpty(p))
                    return Double.parseDouble(p);
                else
                    return (double) -1;

            }
        }

        return (double) -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code only, not the request code. PAYMENT_SELECTED re-reads the
        // pick through PaymentUtil.getSelectPayment and re-prices it, and a Baidu result is
        // forwarded. Every other result code that carries data, from any request, goes to
        // unionPayResult.
        if (resultCode == PaymentListActivityV2.PAYMENT_SELECTED) {
            JSONObject jb = PaymentUtil.getSelectPayment(this, payJsonArray);
            if (jb != null) {
                paymentTypeText.setText(jb.optString("pn"));
                paymnetType = jb.optInt("pt");
                price = getPaymentPrice(paymnetType);

                priceText.setText(R.dimen.size_14, new String[] { getResources().getString(R.string.order_details_activity_need_pay_money), "" + price,
                        getResources().getString(R.string.order_details_activity_yuan) }, new int[] { R.color.text_666666, R.color.text_df380f, R.color.text_666666 });

            }
        } else if (resultCode == BaiduPaymentWebViewActivity.BAI_DU_PAYMENT) {// 百度钱包支付回调
            if (data != null) {
                moviePay.baiduPayResult(data);
            }

        } else {// 银联支付回调
            if (data != null) {
                moviePay.unionPayResult(data);
            }

        }

    }

}
