/*
 * Screen that shows the current parking fee for a plate number or barcode and lets the user pay
 * it. onCreate reads the plate, barcode and park id and wraps payment in a ParkPay whose success
 * callback confirms the order through refreshStatus. init binds the views, loads the payment types
 * and the fee coupons, then starts a loop that calls calculationOfPriceByScore once a minute. That
 * request is the hub: coupon, punch-card, score-switch and score-payment choices write pcid, rids
 * and checkState and call it again, and its reply refreshes the fees, oid and price. submit hands
 * price, oid and paymentTypeNumber to ParkPay.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.ParkPay;
import com.garravio.brinotra.pay.PayWayListView;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentUtil;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.MallVipRegisterOrBindActivity;
import com.garravio.brinotra.vipcard.MallVipRegisterOrBindActivityV2;
import com.garravio.brinotra.webview.BaiduPaymentWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.switchbutton.SwitchButton;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkPaymentActivityV3 extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private Header mHeader;
    private TextView paymentTypeText;
    private PayWayListView payWayListView;
    /**
     * Payment types from the GET_PAYTYPE reply; null until that reply arrives, so the payment-type
     * click does nothing before then.
     */
    private JSONArray paymentJsonArray;
    private TextView submit;
    /**
     * Original submit background, kept so the button can be restored after the price reply has
     * grayed it out for a zero fee.
     */
    private Drawable submitBackground;
    private SwitchButton mSwitchButton;
    /**
     * Value of "iv" in the price reply; the reply handler treats 1 as a member and 0 as a
     * non-member.
     */
    private int vipCardStatus;
    private TextView approachTime, parkingTime, msgText;
    private TextView parkMyParkName, parkScore;
    private RichTextView richPrice, richReequiredToPay;
    private TextView parkDiscountText;
    /**
     * Set from "tb" only when the price reply has iv 1 and bp 1; the score-row click compares it
     * with scoreDeduction.
     */
    private Double totalScore;
    /**
     * Score a deduction would use, from "fb" in the same member branch as totalScore.
     */
    private Double scoreDeduction;
    private LinearLayout parkScoreLin, park_preferential_lin, park_preferential_view, parkDiscountLin;
    private TextView thcSupport;
    private RelativeLayout noVipCardRel;
    private LinearLayout noVipCardClose, parkRightLin, parkRightView,
            parkRightCheckLin, parkRightCheckView;
    private TextView noVipCardMessage, parkCarNumber, parkVipCardNumber;
    private StringUtil mStringUtil;
    public LoadingView mLoadingView;
    /**
     * Plate and barcode from the intent may be null; the requests send each only when
     * TextUtils.isEmpty is false.
     */
    private String parkNumber = "";
    private Double price = 0.0;
    /**
     * Payment type passed to ParkPay; stays -1 until the pay-way list or the payment list screen
     * reports a choice.
     */
    private int paymentTypeNumber = -1;
    private String barcode = "";
    /**
     * Sent as "up" ("1" or "0") on each price request; set by the score switch or by picking the
     * score payment type.
     */
    private boolean checkState = false;
    /**
     * Order id from the latest price reply; "-1" until the first reply succeeds.
     */
    private String oid = "-1";
    /**
     * Selected coupon, sent as "coups". The "-1" default is not empty, so it is sent even before
     * any coupon is picked.
     */
    private String pcid = "-1";
    /**
     * Selected punch card, sent as "dhm"; like pcid, the "-1" default is always sent.
     */
    private String rids = "-1";
    /**
     * Punch cards shown for selection. It is taken from "rcusd" only while it is null or empty, so
     * once filled, later replies do not replace it.
     */
    private JSONArray ridArray = new JSONArray();
    private ParkPay mParkPayment;
    /**
     * "bp" flag from the price reply: score can be used for this fee.
     */
    private boolean isScorePay = false;
    /**
     * "jp" flag: with bp set, score works as a deduction switch rather than as its own payment
     * type.
     */
    private boolean isScoreComplementary = false;
    private String parkId = "0";

    //每分钟刷新一次停车缴费信息，页面暂停时跳过
    private boolean isRefreshParkPayinfo = true;
    /**
     * Counts loop runs; only run 0 shows the loading view, which also restarts the countdown.
     */
    int refreshCount = 0;
    private Handler handler = new Handler();
    /**
     * Reposts itself every 60000 ms for the life of the activity. While paused it only reschedules
     * and skips the request, so polling resumes within a minute of onResume.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Common.println("isRefreshParkPayinfo:" + isRefreshParkPayinfo);
            if (isRefreshParkPayinfo) {
                if (refreshCount == 0) {
                    calculationOfPriceByScore(true);
                } else {
                    calculationOfPriceByScore(false);
                }
                handler.postDelayed(this, 60000);
                refreshCount++;
            } else {
                handler.postDelayed(this, 60000);
            }
        }
    };

    /**
     * 计时
     */
    Handler mHandler = new Handler();
    /**
     * Seconds left on the submit label's countdown.
     */
    int time = 60;
    /**
     * Cleared once the countdown expires so the ticking chain stops posting.
     */
    boolean run = true;
    /**
     * Ticks once a second while run is true. Starting at 60, the label shows 60 down to 0 over 61
     * ticks, leaving time at -1; the next tick opens the refresh dialog and clears run. That tick
     * still posts once more, and the tick after it does nothing, which ends the chain.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (run) {
                if (time >= 0) {
                    submit.setText(mStringUtil.getString(R.string.park_payment_activity_v3_pay) + "(" + time + mStringUtil.getString(R.string.park_payment_activity_v3_second) + ")");
                    time--;
                } else {
                    alertDialog();
                    run = false;
                }
                mHandler.postDelayed(this, 1000);
            }
            System.out.println(">>> run: " + run + "time: " + time);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.park_payment_activity_v3);
        mStringUtil = StringUtil.getInstance(this);
        parkNumber = getIntent().getStringExtra("parkNumber");
        barcode = getIntent().getStringExtra("barcode");
        // Only a successful payment is acted on: its order id goes to refreshStatus. Failed
        // payments are ignored here.
        mParkPayment = new ParkPay(this, new PaymentV2.IPaymentResultListener() {

            @Override
            public void paymentResult(int payType, boolean isPayOk, String oid) {
                if (isPayOk) {
                    refreshStatus(oid);
                }
            }
        });
        // A missing park id falls back to the one stored in ParkData, so "pid" always carries some
        // id.
        parkId = getIntent().getStringExtra("parkId");
        if (TextUtils.isEmpty(parkId))
            parkId = ParkData.getParkingId(this);
        init();
    }

    /**
     * Views must be bound before listeners are set and before any reply writes to them. Posting
     * the runnable with no delay makes the first price request happen at once, with the loading
     * view shown.
     */
    private void init() {
        getViews();
        setOnCilckListener();
        getPayList();
        getParkFeeCouponList();
        handler.postDelayed(runnable, 0);
    }

    /**
     * Both loops must be removed here, or they would keep posting and updating views after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the minute refresh that onPause turned off.
        isRefreshParkPayinfo = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRefreshParkPayinfo = false;
    }

    /**
     * Confirms the paid order with the server. If CheckCallback returns 1, it opens the processing
     * screen with the oid and plate, sets result 200 for the caller, and finishes this screen.
     * Network errors are only logged.
     */
    private void refreshStatus(final String oid) {
        Map<String, String> params = new HashMap<>();
        params.put("oid", oid);
        WebAPI.getInstance(this).requestPost(Constant.REFRESH_PARKORDER_STATUS, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (CheckCallback.checkHttpResult(ParkPaymentActivityV3.this, jsonObject) == 1) {
                        Intent intent = new Intent(ParkPaymentActivityV3.this, ParkPaymentProcessingActivity.class);
                        intent.putExtra("oid", oid);
                        intent.putExtra("parkNumber", parkNumber);
                        startActivityForResult(intent, 200);
                        setResult(200);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null)
                    Common.println("error: " + error.getMessage());
            }
        });
    }

    /**
     * Binds every view, keeps the original submit background for later, builds the two-colour
     * underlined prompt in the non-member banner, and wires the loading view's retry to a shown
     * price request.
     */
    private void getViews() {
        mHeader = (Header) this.findViewById(R.id.header);
        mHeader.setHeaderText(R.string.park_payment_activity_v3_parking_payment);
        mHeader.setLeftClickListener(this);

        parkScoreLin = (LinearLayout) this.findViewById(R.id.park_score_lin);
        mSwitchButton = (SwitchButton) this.findViewById(R.id.switch_button);
        mSwitchButton.setChecked(false);
        parkMyParkName = (TextView) this.findViewById(R.id.park_my_park_name);
        approachTime = (TextView) this.findViewById(R.id.approach_time);
        parkingTime = (TextView) this.findViewById(R.id.parking_time);
        richPrice = (RichTextView) this.findViewById(R.id.rich_price);
        msgText = (TextView) this.findViewById(R.id.msg);

        parkScore = (TextView) this.findViewById(R.id.park_score);
        thcSupport = (TextView) this.findViewById(R.id.thc_support);
        paymentTypeText = (TextView) this.findViewById(R.id.payment_type);
        payWayListView = (PayWayListView) this.findViewById(R.id.my_sale_details_v2_pay_way_list_view);
        richReequiredToPay = (RichTextView) this.findViewById(R.id.rich_reequired_to_pay);
        submit = (TextView) this.findViewById(R.id.submit);
        submitBackground = submit.getBackground();
        park_preferential_lin = (LinearLayout) this.findViewById(R.id.park_preferential_lin);
        park_preferential_view = (LinearLayout) this.findViewById(R.id.park_preferential_view);
        parkRightLin = (LinearLayout) this.findViewById(R.id.park_right_lin);
        parkRightView = (LinearLayout) this.findViewById(R.id.park_right_view);
        parkRightCheckLin = (LinearLayout) this.findViewById(R.id.park_right_check_lin);
        parkRightCheckView = (LinearLayout) this.findViewById(R.id.park_right_check_view);

        parkDiscountLin = (LinearLayout) this.findViewById(R.id.park_discount_lin);

        noVipCardRel = (RelativeLayout) this.findViewById(R.id.no_vip_card_rel);
        noVipCardClose = (LinearLayout) this.findViewById(R.id.park_close_lin);
        noVipCardMessage = (TextView) this.findViewById(R.id.no_vip_card_message);

        parkCarNumber = (TextView) this.findViewById(R.id.park_car_number);
        parkVipCardNumber = (TextView) findViewById(R.id.park_car_vip_card_number);

        parkDiscountText = (TextView) findViewById(R.id.park_discount_text);

        // Html.fromHtml renders the two font spans, so the first phrase is dark grey and the
        // underlined link text is white.
        noVipCardMessage.setText(Html.fromHtml("<font color=\"#333333\">" + mStringUtil.getString(R.string.park_payment_activity_v3_click_here) + "</font><font color=\"#ffffff\"><u>" + mStringUtil.getString(R.string.park_payment_activity_v3_get_vip_card) + "</u></font>"));

        mLoadingView = (LoadingView) findViewById(R.id.loadingview);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                calculationOfPriceByScore(true);
            }
        });
        // A mid of "112" shows the extra support text. The same mid check also disables submit for
        // a zero price in the price reply.
        if (Common.getMid(this).equals("112")) {
            thcSupport.setVisibility(View.VISIBLE);
        } else {
            thcSupport.setVisibility(View.GONE);
        }
    }

    private void setOnCilckListener() {
        mSwitchButton.setOnCheckedChangeListener(this);
        parkScoreLin.setOnClickListener(this);
        paymentTypeText.setOnClickListener(this);
        submit.setOnClickListener(this);
        mHeader.setRightClickListener(this);
        noVipCardClose.setOnClickListener(this);
        noVipCardMessage.setOnClickListener(this);
        parkScoreLin.setOnClickListener(this);
    }

    /**
     * Dispatches every click by view id. Score-row taps only re-request the price when the score
     * can cover the deduction.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.payment_type) {
            // The list screen gets the whole payment array as a string; its choice comes back as
            // PAYMENT_SELECTED in onActivityResult.
            if (paymentJsonArray != null) {
                Intent intent = new Intent(ParkPaymentActivityV3.this, PaymentListActivityV2.class);
                intent.putExtra("data", paymentJsonArray.toString());
                startActivityForResult(intent, 2222);
            }
        } else if (v.getId() == R.id.submit) {
            // Pay is attempted only when logged in; otherwise the click has no effect here.
            if (UserUtil.isLogin(ParkPaymentActivityV3.this)) {
                submit();
            }
        } else if (v.getId() == R.id.park_score_lin) {
            // For example, total 500 with deduction 300 re-requests the price silently, while
            // total 200 with deduction 300, or a total of 0, shows the "not enough score" toast.
            if (totalScore != 0 && !(scoreDeduction > totalScore))
                calculationOfPriceByScore(false);
            else
                Toast.makeText(this, R.string.park_payment_activity_v3_score_is_not_full, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.park_close_lin) {
            noVipCardRel.setVisibility(View.GONE);
        } else if (v.getId() == R.id.no_vip_card_message) {
            // Either register screen is started with request code 500; a result code of 500
            // re-runs init to reload everything.
            if (ReleaseConfig.isOldLogin(this)) {
                Intent intent = new Intent(this, MallVipRegisterOrBindActivity.class);
                intent.putExtra("isRegister", true);
                startActivityForResult(intent, 500);
            } else {
                Intent intent = new Intent(this, MallVipRegisterOrBindActivityV2.class);
                intent.putExtra("isRegister", true);
                startActivityForResult(intent, 500);
            }
        }
    }

    /**
     * 获取停车优惠券信息
     */
    private void getParkFeeCouponList() {
        // Fetches fee coupons without parameters. The section is shown only when "m" is 1 and "d"
        // is a non-empty array. Picking a coupon stores its id in pcid and recalculates without
        // the loading view. Failures are only logged.
        Map<String, String> params = new HashMap<>();
        WebAPI.getInstance(this).requestPost(Constant.GET_PARK_FEE_COUPON_LIST, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("m") == 1) {
                        JSONArray jsonArray = jsonObject.optJSONArray("d");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            park_preferential_lin.setVisibility(View.VISIBLE);
                            ParkPreferentialTicketsViewV2 mTickets = new ParkPreferentialTicketsViewV2(ParkPaymentActivityV3.this);
                            mTickets.getView(jsonArray, new ParkPreferentialTicketsViewV2.IViewInitListener() {
                                @Override
                                public void initView(View view) {
                                    park_preferential_view.removeAllViews();
                                    park_preferential_view.addView(view);
                                }

                                @Override
                                public void selectItem(String coups) {
                                    pcid = coups;
                                    Common.println("pcid == " + pcid);
                                    calculationOfPriceByScore(false);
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
                if (error != null)
                    Common.println("error: " + error.getMessage());
            }
        });
    }

    /**
     * 获取可选支付方式
     */
    private void getPayList() {
        // Fetches payment types with sid "0" and pt "5" and fills the pay-way list.
        Map<String, String> params = new HashMap<>();
        params.put("sid", "0");
        params.put("pt", "5");
        WebAPI.getInstance(this).requestPost(Constant.GET_PAYTYPE, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (CheckCallback.checkHttpResult(ParkPaymentActivityV3.this, jsonObject) == 1) {
                        paymentJsonArray = jsonObject.optJSONArray("d");
                        Common.println("paymentJsonArray = " + paymentJsonArray);
                        payWayListView.initView(paymentJsonArray, new PayWayListView.PaymentTypeListener() {
                            @Override
                            public void onPaymentTypeListener(int paymentType) {
                                Common.println("paymentType = " + paymentType);
                                paymentTypeNumber = paymentType;
                                // Only when score is a standalone payment type (bp 1, jp 0) does
                                // choosing a type change "up": the score type sends 1 and any
                                // other type sends 0, followed by a new price request. In
                                // deduction mode the switch sets checkState instead.
                                if (isScorePay && !isScoreComplementary) {
                                    Common.println("1111111111111111111");
                                    if (paymentType == PaymentV2.SCORE_PAY_TYPE) {
                                        checkState = true;
                                    } else {
                                        checkState = false;
                                    }
                                    calculationOfPriceByScore(false);
                                }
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
                if (error != null)
                    Common.println("error: " + error.getMessage());
            }
        });
    }

    /**
     * Posts the plate and/or barcode to look up the car. On success it stores the plate in
     * ParkData, shows the "ftn：ftv" label, and shows "msg" only when it is non-empty.
     */
    private void getDataByParkNumber() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(parkNumber))
            params.put("cph", parkNumber);
        if (!TextUtils.isEmpty(barcode)) {
            params.put("barcode", barcode);
        }
        WebAPI.getInstance(this).requestPost(Constant.OARKING_PAYMENT, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (CheckCallback.checkHttpResult(ParkPaymentActivityV3.this, jsonObject) == 1) {
                        if (!TextUtils.isEmpty(parkNumber))
                            ParkData.setCarNumber(ParkPaymentActivityV3.this, parkNumber);
                        jsonObject = jsonObject.optJSONObject("d");
                        parkCarNumber.setText(jsonObject.optString("ftn") + "：" + jsonObject.optString("ftv"));
                        String msg = jsonObject.optString("msg");
                        if (TextUtils.isEmpty(msg)) {
                            msgText.setVisibility(View.GONE);
                        } else {
                            msgText.setVisibility(View.VISIBLE);
                            msgText.setText(msg);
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
     * Main price request; isShow controls both the loading view and whether the submit countdown
     * restarts. The request sends the plate, barcode, coupon, punch card, the up flag and the park
     * id, then redraws all fee, benefit and score sections from "d".
     */
    private void calculationOfPriceByScore(final boolean isShow) {
        if (isShow)
            mLoadingView.setShowLoading(true);
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(parkNumber)) {
            params.put("cph", parkNumber);
        }
        if (!TextUtils.isEmpty(barcode)) {
            params.put("barcode", barcode);
        }
        if (!TextUtils.isEmpty(pcid)) {
            params.put("coups", "" + pcid);
        }
        if (!TextUtils.isEmpty(rids)) {
            params.put("dhm", "" + rids);
        }
        params.put("up", checkState ? "1" : "0");
        params.put("pid", parkId);
        WebAPI.getInstance(this).requestPost(Constant.PARK_GET_PAY_INFO, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println("calculationOfPriceByScore" + response);
                if (isShow)
                    mLoadingView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("m") == 1) {
                        jsonObject = jsonObject.optJSONObject("d");

                        // When the total fee "tfee" is 0 and zero-fee payment is not supported,
                        // submit is disabled and grayed. Otherwise it is re-enabled with the saved
                        // background, undoing an earlier gray state.
                        if (jsonObject.optDouble("tfee") == 0 && !ReleaseConfig.isSupportZeroParkPay(ParkPaymentActivityV3.this)) {
                            submit.setEnabled(false);
                            submit.setBackgroundResource(R.drawable.gray_radius_2);
                        } else {
                            submit.setEnabled(true);
                            submit.setBackgroundDrawable(submitBackground);
                        }
                        String attme = jsonObject.optString("attme");
                        String atamt = jsonObject.optString("atamt");
                        // The discount line needs both values. For example, attme "30" and atamt
                        // "5" give "30" + minutes text + "5" + currency unit; if either is empty,
                        // the line is hidden.
                        if (TextUtils.isEmpty(atamt) || TextUtils.isEmpty(attme)) {
                            parkDiscountLin.setVisibility(View.GONE);
                        } else {
                            parkDiscountLin.setVisibility(View.VISIBLE);
                            parkDiscountText.setText(attme + mStringUtil.getString(R.string.park_payment_activity_v3_mins_deductions) + atamt + mStringUtil.getString(R.string.park_payment_activity_v3_currency_unit));
                        }
                        parkMyParkName.setText(parkMyParkName.getText().toString() + " " + jsonObject.optString("cwh"));
                        approachTime.setText(mStringUtil.getString(R.string.park_payment_activity_v3_start_time) + Common.formatDateTime(jsonObject.optString("it"), "yyyy-MM-dd  HH:mm"));
                        parkingTime.setText(mStringUtil.getString(R.string.park_payment_activity_v3_parking_time) + Common.minuteToHour(jsonObject.optInt("pt"), ParkPaymentActivityV3.this));
                        if (TextUtils.isEmpty(jsonObject.optString("cn"))) {
                            parkVipCardNumber.setVisibility(View.GONE);
                        }

                        parkVipCardNumber.setText(mStringUtil.getString(R.string.park_payment_activity_v3_vip_card_num) + jsonObject.optString("cn"));
                        parkMyParkName.setText(jsonObject.optString("n") + mStringUtil.getString(R.string.park_payment_activity_v3_parking_lot) + jsonObject.optString("f"));
                        parkCarNumber.setText(jsonObject.optString("ftn") + "：" + jsonObject.optString("ftv"));
                        // oid and rfee become the order id and amount that submit passes to
                        // ParkPay.
                        oid = jsonObject.optString("oid");
                        price = jsonObject.optDouble("rfee");

                        // This runs after the tfee check, so for mid "112" a zero "rfee" disables
                        // submit even if zero-fee payment is supported.
                        if (Common.getMid(ParkPaymentActivityV3.this).equals("112") && price == 0) {
                            submit.setEnabled(false);
                            submit.setBackgroundResource(R.drawable.gray_radius_2);
                        }

                        parkingTime.setText(mStringUtil.getString(R.string.park_payment_activity_v3_parking_time) + Common.minuteToHour(jsonObject.optInt("pt"), ParkPaymentActivityV3.this));
                        // The three strings match the three colours by index, so only the amount
                        // is shown in red.
                        richPrice.setText(R.dimen.size_14, new String[]{mStringUtil.getString(R.string.park_payment_activity_v3_total_price),
                                        jsonObject.optDouble("tfee") + "", mStringUtil.getString(R.string.park_payment_activity_v3_currency_unit)},
                                new int[]{R.color.text_333333, R.color.red_text, R.color.text_333333});
                        richReequiredToPay.setText(R.dimen.size_14, new String[]{mStringUtil.getString(R.string.park_payment_activity_v3_need_to_pay),
                                        jsonObject.optString("rfee"), mStringUtil.getString(R.string.park_payment_activity_v3_currency_unit)},
                                new int[]{R.color.text_333333, R.color.red_text, R.color.text_333333});

                        // These flags choose the score UI below and gate score handling in the
                        // pay-way listener.
                        vipCardStatus = jsonObject.optInt("iv");
                        isScorePay = jsonObject.optInt("bp") == 1 ? true : false;
                        isScoreComplementary = jsonObject.optInt("jp") == 1 ? true : false;
                        // 停车权益
                        JSONArray rusd = jsonObject.optJSONArray("rusd");
                        // 停车次卡
                        JSONArray rcusd = jsonObject.optJSONArray("rcusd");

                        //ridArray为空时使用rcusd赋值
                        if(ridArray==null || ridArray.length() ==0)
                            ridArray = rcusd;

                        // 设置停车权益
                        if (rusd != null && rusd.length() > 0) {
                            parkRightLin.setVisibility(View.VISIBLE);
                            parkRightView.removeAllViews();
                            for (int i=0;i<rusd.length();i++) {
                                View view = LayoutInflater.from(ParkPaymentActivityV3.this).inflate(R.layout.park_pay_right_item,null);
                                TextView name = (TextView) view.findViewById(R.id.park_pay_right_info);
                                name.setText(rusd.optJSONObject(i).optString("name"));
                                parkRightView.addView(view);
                            }
                        }

                        // 设置停车次卡
                        if (ridArray != null && ridArray.length() > 0) {
                            parkRightCheckLin.setVisibility(View.VISIBLE);
                            parkRightCheckView.removeAllViews();
                            // A view is built for each punch card, but each is built from the
                            // whole array and its initView clears the container first, so a single
                            // view stays shown. A selection stores rids and recalculates silently.
                            for (int i=0;i<ridArray.length();i++) {
                                ParkRightCheckView mParkRightCheck = new ParkRightCheckView(ParkPaymentActivityV3.this);
                                mParkRightCheck.getView(ridArray, new ParkRightCheckView.IRightViewInitListener() {
                                    @Override
                                    public void initView(View view) {
                                        parkRightCheckView.removeAllViews();
                                        parkRightCheckView.addView(view);
                                    }

                                    @Override
                                    public void selectItem(String rid) {
                                        rids = rid;
                                        Common.println("rids == " + rids);
                                        calculationOfPriceByScore(false);
                                    }
                                });
                            }
                        }

                        // The member branch. Score is either added as a payment type (jp 0) or
                        // shown as a deduction switch (jp 1).
                        if (vipCardStatus == 1 && isScorePay) { // -- 是会员
                            totalScore = jsonObject.optDouble("tb");
                            scoreDeduction = jsonObject.optDouble("fb");
                            if (isScorePay && !isScoreComplementary) { // -- 支持积分支付
                                // Creates an empty array if the payment types have not loaded yet,
                                // so later code sees a non-null value.
                                if (paymentJsonArray == null) {
                                    paymentJsonArray = new JSONArray();
                                }
                                // The score option is added only when the total is strictly
                                // greater than the deduction. For example, 500 against 300 adds
                                // it, while 300 against 300 does not.
                                if (totalScore > scoreDeduction) {
                                    payWayListView.addScorePayment("" + String.valueOf(totalScore), "" + String.valueOf(scoreDeduction));
                                }
                            } else if (isScorePay && isScoreComplementary) { // -- 支持积分抵扣
                                parkScoreLin.setVisibility(View.VISIBLE);
                                // The switch is enabled only for a nonzero total that is at least
                                // the deduction. The label shows the score used ("fb") and the
                                // money it saves ("fba").
                                if (totalScore != 0 && !(scoreDeduction > totalScore)) {
                                    parkScore.setText(
                                            mStringUtil.getString(R.string.park_payment_activity_v3_vip_card) + jsonObject.optString("fb") +
                                                    mStringUtil.getString(R.string.park_payment_activity_v3_score_deductions) + jsonObject.optString("fba") +
                                                    mStringUtil.getString(R.string.park_payment_activity_v3_currency_unit));
                                    mSwitchButton.setEnabled(true);
                                } else {
                                    mSwitchButton.setEnabled(false);
                                }
                            }

                            // A zero deduction hides the score row even in deduction mode.
                            if (scoreDeduction == 0) {
                                parkScoreLin.setVisibility(View.GONE);
                            }
                        } else if (vipCardStatus == 0 && isScorePay) {
                            noVipCardRel.setVisibility(View.VISIBLE);
                        }
                        // Only shown loads (the first run, a retry, or the dialog's refresh) reset
                        // the countdown to 60 and start it again.
                        if (isShow) {
                            run = true;
                            time = 60;
                            countdown(Common.getMid(ParkPaymentActivityV3.this));
                        }

                    } else {
                        // Any "m" other than 1 shows the server's message in the loading view.
                        mLoadingView.setMessage(CheckCallback.getMessage(ParkPaymentActivityV3.this, jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network failure, a shown load clears the loading state.
                if (isShow)
                    mLoadingView.setShowLoading(false);
            }
        });
    }

    /**
     * 倒计时
     */
    private void countdown(String mid) {
        if (mid.equals("48")) {
            mRunnable.run();
        }
    }

    /**
     * 弹出dialog
     */
    private void alertDialog() {
        final LoadingDialog mDialog = new LoadingDialog();
        mDialog.alertDialogCallback(this, mStringUtil.getString(R.string.park_payment_activity_v3_tip),
                mStringUtil.getString(R.string.park_payment_activity_v3_refresh),
                mStringUtil.getString(R.string.park_payment_activity_v3_ok), new LoadingDialog.CallbackListener() {
                    @Override
                    public void callback(int num) {
                        if (num == 1) {
                            calculationOfPriceByScore(true);
                            mDialog.dialogDismiss();
                        }
                    }
                });
    }

    /**
     * 提交订单，发起支付
     */
    private void submit() {
        //上传统计数据
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkPay, getLocalClassName());
        mParkPayment.newPayment(price, oid, paymentTypeNumber);
    }

    /**
     * 处理支付返回页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.println("resultCode:" + resultCode);
        if (resultCode == 200) {
            setResult(200);
            finish();
        } else if (resultCode == PaymentListActivityV2.PAYMENT_SELECTED) {
            Common.println("onActivityResult:" + resultCode + ":data:" + data);
            JSONObject payJsonObject = PaymentUtil.getSelectPayment(ParkPaymentActivityV3.this, paymentJsonArray);
            paymentTypeText.setText(payJsonObject.optString("pn"));
            paymentTypeNumber = payJsonObject.optInt("pt");
        } else if (resultCode == BaiduPaymentWebViewActivity.BAI_DU_PAYMENT) {
            if (data != null) {
                mParkPayment.baiduPayResult(data);
            }
        } else if (resultCode == 500) {
            init();
        } else if (data != null) {
            mParkPayment.unionPayResult(data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Common.println("checkState:" + isChecked);

        this.checkState = isChecked;

        calculationOfPriceByScore(false);
    }
}
