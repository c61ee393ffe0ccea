/*
 * Shows one auction payment, either the deposit (model 8) or the final balance (model 9), picked
 * by the "model" intent extra. It loads that payment's details and the list of payment methods
 * from the server, then hands the chosen method and order id to AuctionPay. onCreate reads the
 * extras and builds AuctionPay with a listener that sends its outcome to refreshOrder. It then
 * binds views and starts both requests. A reported success triggers a server status query, and its
 * answer opens the result, paying or ticket screen; a failure opens the result screen directly.
 * Result code 8 from a child screen closes this screen with result 8 too, and other results with
 * data go back to AuctionPay as Baidu or UnionPay callbacks.
 */
package com.garravio.brinotra.user.auction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.AuctionPay;
import com.garravio.brinotra.pay.PayWayListView;
import com.garravio.brinotra.pay.PaymentV2;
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
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAuctionPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 拍品保证金
     */
    public static final int MODEL_AUCTION_MONEY = 8;
    /**
     * 拍品尾款
     */
    public static final int MODEL_AUCTION_ORDER = 9;
    // 标题栏
    private Header mHeader;
    /**
     * Detail labels filled by getMoneyData or getOrderData; the deal amount and margin labels only
     * show in balance mode, because getView hides their rows for deposits.
     */
    private TextView countdownText, auctionNameText, priceText, orderNumText, countText, dealTimeText,
            dealAmountMoneyText, marginText, anotherPriceText, payWayText;
    private TextView payBtn;
    private RelativeLayout countRel, dealAmountMoneyRel, marginRel;
    private LoadingView mLoadingView;
    private PayWayListView payWayListView;
    private NetworkImageView auctionIcon;
    /**
     * aid keys the deposit lookup, and oid keys the balance lookup and both status queries;
     * getMoneyData overwrites oid with the order id from the server.
     */
    private String aid = "", oid = "";
    private AuctionPay mAuctionPay;
    private LoadingDialog mLoadingDialog;
    /**
     * Stays 0 until onCreate reads the extra, which falls back to -1 when absent; any value other
     * than 8 or 9 skips detail loading, the header title and payment.
     */
    private int payModel = 0;
    /**
     * Holds -1 until PayWayListView reports a choice, and is passed unchanged to AuctionPay, so
     * pressing pay before choosing sends -1.
     */
    private int payType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_auction_pay_activity);
        // getStringExtra gives null when an extra is missing, so oid or aid can become null
        // instead of the empty default.
        oid = getIntent().getStringExtra("oid");
        aid = getIntent().getStringExtra("aid");
        payModel = getIntent().getIntExtra("model", -1);
        Common.println("oid: " + oid + ", aid: " + aid + ", payModel: " + payModel);

        // The listener's oid argument is only logged and forwarded; refreshOrder's status queries
        // use the oid field, not that argument.
        mAuctionPay = new AuctionPay(this, new PaymentV2.IPaymentResultListener() {

            @Override
            public void paymentResult(int payType, boolean isPayOk, String oid) {
                Common.println("oid: " + oid + ", isPayOk: " + isPayOk + ", payType: " + payType);
                refreshOrder(oid, isPayOk);
            }
        });

        // getView must run before the detail requests, because their callbacks write to the view
        // fields it binds. It also relies on payModel already being read, because it picks the
        // header title from it.
        getView();
        setOnClickListener();
        if (payModel == MODEL_AUCTION_MONEY) {
            getMoneyData();
        } else if (payModel == MODEL_AUCTION_ORDER) {
            getOrderData();
        }

        // Runs in every mode; the mode goes to the server as the "pt" string, e.g. 8 becomes "8".
        getPayList();
    }

    private void getView() {
        // 标题栏
        mHeader = (Header) findViewById(R.id.my_auction_pay_rest_activity_header);

        countdownText = (TextView) findViewById(R.id.my_auction_pay_rest_activity_countdown_time_text);// 倒计时
        auctionIcon = (NetworkImageView) findViewById(R.id.my_auction_pay_rest_activity_img);// 拍品图
        auctionNameText = (TextView) findViewById(R.id.my_auction_pay_rest_activity_name_text);// 拍品名稱
        priceText = (TextView) findViewById(R.id.my_auction_pay_rest_activity_price_text);// 需要支付的费用
        orderNumText = (TextView) findViewById(R.id.my_auction_pay_rest_activity_order_number_text);// 付款单号
        countText = (TextView) findViewById(R.id.my_auction_pay_rest_activity_count_text);// 数量
        dealTimeText = (TextView) findViewById(R.id.my_auction_pay_rest_activity_deal_time_text);// 付款时间
        dealAmountMoneyText = (TextView) findViewById(R.id.my_auction_pay_rest_activity_deal_amount_money_text);// 成交金额的费用
        marginText = (TextView) findViewById(R.id.my_auction_pay_rest_activity_margin_already_text);// 已缴纳的保证金的费用
        payWayListView = (PayWayListView) findViewById(R.id.my_auction_pay_rest_activity_pay_way_list_view);// 支付方式列表页
        anotherPriceText = (TextView) findViewById(R.id.my_auction_pay_rest_activity_pay_price_text);// 需要支付的费用
        payBtn = (TextView) findViewById(R.id.my_auction_pay_rest_activity_pay_btn);// 支付
        payWayText = (TextView) findViewById(R.id.my_auction_pay_rest_activity_payway);

        mLoadingView = (LoadingView) findViewById(R.id.my_auction_pay_rest_activity_loadingpage);
        countRel = (RelativeLayout) findViewById(R.id.my_auction_pay_rest_activity_count_rel);
        dealAmountMoneyRel = (RelativeLayout) findViewById(R.id.my_auction_pay_rest_activity_deal_amount_money_rel);
        marginRel = (RelativeLayout) findViewById(R.id.my_auction_pay_rest_activity_margin_already_rel);

        // The count row is hidden in both modes; deposit mode additionally hides the deal amount
        // and margin rows.
        countRel.setVisibility(View.GONE);
        if (payModel == MODEL_AUCTION_MONEY) {
            mHeader.setHeaderText(R.string.auction_money);
            dealAmountMoneyRel.setVisibility(View.GONE);
            marginRel.setVisibility(View.GONE);
        } else if (payModel == MODEL_AUCTION_ORDER) {
            mHeader.setHeaderText(R.string.auction_order);
        }
    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        payBtn.setOnClickListener(this);
    }

    /**
     * 获取保证金数据
     */
    private void getMoneyData() {
        // Looks the deposit order up by auction id only; the oid from the reply is what pay() and
        // getMoneyStatus use afterwards.
        Map<String, String> map = new HashMap<String, String>();
        map.put("aid", aid);
        // The loading view is hidden on success, shows the server message on a rejected reply, and
        // only stops spinning on a network error.
        mLoadingView.setShowLoading(true);
        WebAPI.getInstance(this).requestPost(Constant.SUBMIT_PRICE_ORDER, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String res) {
                Common.println("获取押金订单详情: " + res);
                try {
                    JSONObject obj = new JSONObject(res);
                    // Only a check result of 1 counts as success here; any other value goes to the
                    // message branch.
                    int m = CheckCallback.checkHttpResult(MyAuctionPayActivity.this, obj);
                    if (m == 1) {
                        mLoadingView.setVisibility(View.GONE);

                        obj = obj.optJSONObject("d");
                        String photoUrl = obj.optString("ppto");
                        // The photo is requested at 90 by 65 dp, converted to pixels for this
                        // screen's density.
                        DownImage.getInstance(MyAuctionPayActivity.this).singleDownloadImg(auctionIcon, photoUrl,
                                Common.dip2px(MyAuctionPayActivity.this, 90.0F), Common.dip2px(MyAuctionPayActivity.this, 65.0F), 0);

                        // Replaces any oid from the intent, so a later pay() in deposit mode
                        // parses this server value.
                        oid = obj.optString("oid");
                        orderNumText.setText(obj.optString("no"));// 订单编号
                        auctionNameText.setText(obj.optString("n"));// 拍品名

                        // The amount "p", formatted by Common.decimalPlace to 2 places, appears
                        // three times: inside the countdown tip, after the "need to pay" prefix
                        // and as the bare amount at the bottom.
                        countdownText.setText(getResources().getString(R.string.money_time_tips_before) + Common.decimalPlace(obj.optString("p"), 2)
                                + getResources().getString(R.string.money_time_tips_after));// 付款倒计时间
                        priceText.setText(getResources().getString(R.string.need_to_pay) + getResources().getString(R.string.currency_symbol)
                                + Common.decimalPlace(obj.optString("p"), 2));
                        anotherPriceText.setText(getResources().getString(R.string.currency_symbol) + Common.decimalPlace(obj.optString("p"), 2));
                        dealTimeText.setText(obj.optString("ct"));// 成交时间
                    } else {
                        mLoadingView.setMessage(CheckCallback.getMessage(MyAuctionPayActivity.this, obj));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only printed, so the loading view stays as
                    // it was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {
                // Stops the animation without a message, unlike a rejected reply, which shows one.
                mLoadingView.setShowLoading(false);
                if (err != null)
                    Common.println("error: " + err.getMessage());
            }
        });
    }

    /**
     * 获取尾款订单详情
     */
    private void getOrderData() {
        Map<String, String> map = new HashMap<String, String>();
        // Keyed by the oid passed in the intent, unlike the deposit lookup, which uses aid.
        map.put("oid", oid);
        mLoadingView.setShowLoading(true);
        WebAPI.getInstance(this).requestPost(Constant.GET_AUCTION_ORDER_DETAIL, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String res) {
                Common.println("获取尾款订单详情: " + res);
                try {
                    JSONObject obj = new JSONObject(res);
                    int m = CheckCallback.checkHttpResult(MyAuctionPayActivity.this, obj);
                    if (m == 1) {
                        mLoadingView.setVisibility(View.GONE);

                        obj = obj.optJSONObject("d");
                        String photoUrl = obj.optString("ppto");
                        DownImage.getInstance(MyAuctionPayActivity.this).singleDownloadImg(auctionIcon, photoUrl,
                                Common.dip2px(MyAuctionPayActivity.this, 90.0F), Common.dip2px(MyAuctionPayActivity.this, 65.0F), 0);

                        // The reply uses its own keys here: "pn" name, "op" amount due, "on" order
                        // number, "ct" time, "hp" deal price and "am" deposit paid. Only "op" goes
                        // through decimalPlace; "hp" and "am" are shown as received.
                        countdownText.setText(getResources().getString(R.string.order_time_tips));// 付款倒计时间
                        auctionNameText.setText(obj.optString("pn"));// 拍品名
                        priceText.setText(getResources().getString(R.string.need_to_pay) + getResources().getString(R.string.currency_symbol) + Common
                                .decimalPlace(obj.optString("op"), 2));// 需要支付的费用
                        // Unlike deposit mode, the bottom amount also carries the "need to pay"
                        // prefix.
                        anotherPriceText.setText(getResources().getString(R.string.need_to_pay) + getResources().getString(R.string.currency_symbol)
                                + Common.decimalPlace(obj.optString("op"), 2));// 需要支付的费用
                        orderNumText.setText(obj.optString("on"));// 订单编号
                        dealTimeText.setText(obj.optString("ct"));// 成交时间
                        dealAmountMoneyText.setText(getResources().getString(R.string.currency_symbol) + obj.optString("hp"));// 成交价格
                        marginText.setText(getResources().getString(R.string.currency_symbol) + obj.optString("am"));// 保证金
                    } else {
                        // A rejected reply just stops the animation and shows no server message,
                        // unlike getMoneyData.
                        mLoadingView.setShowLoading(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {
                mLoadingView.setShowLoading(false);
                if (err != null)
                    Common.println("error: " + err.getMessage());
            }
        });
    }

    /**
     * 获取支付方式列表
     */
    private void getPayList() {
        // Runs without the loading view, so its failures leave the page untouched.
        Map<String, String> map = new HashMap<String, String>();
        map.put("pt", payModel + "");
        WebAPI.getInstance(this).requestPost(Constant.GET_PAYTYPE, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String res) {
                Common.println("getPayList: " + res);

                try {
                    JSONObject obj = new JSONObject(res);
                    int m = CheckCallback.checkHttpResult(MyAuctionPayActivity.this, obj);
                    if (m == 1) {
                        // When "d" is missing or is not an array, the label and list are both
                        // hidden and payType keeps -1.
                        if (obj.optJSONArray("d") == null) {
                            payWayText.setVisibility(View.GONE);
                            payWayListView.setVisibility(View.GONE);
                        } else {
                            // The selected type is only stored, and pay() reads it when the button
                            // is pressed.
                            payWayListView.initView(obj.optJSONArray("d"), new PayWayListView.PaymentTypeListener() {

                                @Override
                                public void onPaymentTypeListener(int payType) {
                                    MyAuctionPayActivity.this.payType = payType;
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

    @Override
    public void onClick(View v) {
        // Header back sets result 8 before finishing, the same code this screen itself reacts to
        // from its children.
        if (v.getId() == R.id.new_back) {
            setResult(8);
            finish();
        } else if (v.getId() == R.id.my_auction_pay_rest_activity_pay_btn) {
            pay();
        }
    }

    /**
     * 支付
     */
    private void pay() {
        // Modes other than 8 and 9 do nothing when pay is pressed.
        if (payModel == MODEL_AUCTION_MONEY) {
            // Nothing is paid while oid is null, empty or not numeric, such as before the deposit
            // details load.
            int moneyOid;
            try {
                moneyOid = Integer.parseInt(oid);
            } catch (NumberFormatException e) {
                return;
            }
            mAuctionPay.auctionMoneyPay(moneyOid, payType);
        } else if (payModel == MODEL_AUCTION_ORDER) {
            // In balance mode oid is the intent value parsed to int, e.g. "1024" becomes 1024.
            mAuctionPay.auctionOrderPay(Integer.parseInt(oid), payType);
        }
    }

    /**
     * 刷新支付结果
     */
    private void refreshOrder(String oid, boolean isPayOk) {
        // On reported success the server status query decides the next screen. On failure the
        // result screen gets PAY_RESULT_FAILED and is started without a request code, so its
        // result never reaches onActivityResult.
        if (isPayOk) {
            if (payModel == MODEL_AUCTION_MONEY) {
                getMoneyStatus();// 获取支付中的保证金
            } else if (payModel == MODEL_AUCTION_ORDER) {
                getOrderStatus();// 获取支付中的尾款
            }
        } else {
            Intent intent = new Intent(MyAuctionPayActivity.this, MyAuctionPayResultActivity.class);
            intent.putExtra("model", payModel);
            intent.putExtra("result", MyAuctionPayResultActivity.PAY_RESULT_FAILED);
            startActivity(intent);
        }
    }

    /**
     * 获取尾款状态
     */
    private void getOrderStatus() {
        // Shows a blocking progress dialog and posts oid to the paying-order endpoint. If "gs"
        // equals PAY_RESULT_SUCCESS (1), it opens the ticket screen with "acid"; any other value
        // opens the paying screen with oid and model.
        mLoadingDialog = new LoadingDialog();
        mLoadingDialog.progressDialogShow(this, getResources().getString(R.string.payment_handling));

        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid);
        WebAPI.getInstance(this).requestPost(Constant.DEAL_PAYING_ORDER, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String res) {
                // Dismissing before parsing closes the dialog even when the reply is rejected or
                // not valid JSON.
                mLoadingDialog.progressDialogDismiss();
                Common.println("处理支付中的尾款: " + res);
                try {
                    JSONObject obj = new JSONObject(res);
                    int m = CheckCallback.checkHttpResult(MyAuctionPayActivity.this, obj);
                    if (m == 1) {
                        int payResult = obj.optJSONObject("d").optInt("gs");
                        String acid = obj.optJSONObject("d").optString("acid");
                        if (payResult == MyAuctionPayResultActivity.PAY_RESULT_SUCCESS) {
                            Intent intent = new Intent(MyAuctionPayActivity.this, MyAuctionTicketActivity.class);
                            intent.putExtra("acid", acid);
                            // Started with plain startActivity, so unlike the deposit path this
                            // screen gets no result back from the ticket or paying screen.
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MyAuctionPayActivity.this, MyAuctionPayingActivity.class);
                            intent.putExtra("oid", oid);
                            intent.putExtra("model", payModel);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {
                mLoadingDialog.progressDialogDismiss();
            }
        });
    }

    /**
     * 获取支付保证金状态
     */
    private void getMoneyStatus() {
        // Same flow as getOrderStatus but for the deposit endpoint. Success opens the result
        // screen with PAY_RESULT_SUCCESS instead of a ticket screen, and both targets use request
        // code 8.
        mLoadingDialog = new LoadingDialog();
        mLoadingDialog.progressDialogShow(this, getResources().getString(R.string.payment_handling));

        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid);
        WebAPI.getInstance(this).requestPost(Constant.DEAL_PAYING_MONEY, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String res) {
                mLoadingDialog.progressDialogDismiss();
                Common.println("处理支付中的保证金: " + res);
                try {
                    JSONObject obj = new JSONObject(res);
                    int m = CheckCallback.checkHttpResult(MyAuctionPayActivity.this, obj);
                    if (m == 1) {
                        int payResult = obj.optJSONObject("d").optInt("gs");
                        if (payResult == MyAuctionPayResultActivity.PAY_RESULT_SUCCESS) {
                            Intent intent = new Intent(MyAuctionPayActivity.this, MyAuctionPayResultActivity.class);
                            intent.putExtra("model", payModel);
                            intent.putExtra("result", MyAuctionPayResultActivity.PAY_RESULT_SUCCESS);
                            // Request code 8 lets the result screen's result 8 reach
                            // onActivityResult, which then closes this screen too.
                            startActivityForResult(intent, 8);
                        } else {
                            Intent intent = new Intent(MyAuctionPayActivity.this, MyAuctionPayingActivity.class);
                            intent.putExtra("oid", oid);
                            intent.putExtra("model", payModel);
                            startActivityForResult(intent, 8);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {
                // Dismissing the dialog is the only reaction to a network error; no screen
                // follows.
                mLoadingDialog.progressDialogDismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 8) {
            setResult(8);
            finish();
        } else if (resultCode == BaiduPaymentWebViewActivity.BAI_DU_PAYMENT) {
            if (data != null)
                mAuctionPay.baiduPayResult(data);
        } else {
            if (data != null)
                mAuctionPay.unionPayResult(data);
        }
    }
}
