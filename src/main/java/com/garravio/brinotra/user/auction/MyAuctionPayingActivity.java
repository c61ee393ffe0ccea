/*
 * Shows an auction payment that is still pending and asks the server whether it has gone through.
 * onCreate reads the order id and payment mode from the launching Intent, binds the views, wires
 * the clicks, and then calls getData, which picks one of two POST queries by mode; the handle
 * button runs the same query again, so it acts as a refresh. For a deposit, a confirmed payment
 * opens the result screen for a result. A result code 8 coming back from it, or the back arrow,
 * finishes this screen with result 8, so the caller is told as well. For the final balance, a
 * confirmed payment opens the voucher screen with the returned voucher id. In both modes an unpaid
 * answer fills in the auction name and amount and relabels the button.
 */
package com.garravio.brinotra.user.auction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MyAuctionPayingActivity
 * @Description: (处理支付中显示界面)
 */

public class MyAuctionPayingActivity extends BaseActivity implements
        View.OnClickListener {
    private Header mHeader;
    private TextView paymentResultText, auctionNameText, actualMoneyText, tipsText;
    private TextView handleBtn;
    private LoadingDialog mLoadingDialog;

    private String oid; // 支付中时下发的订单ID，用于查询是否支付成功

    private int payModel = 0;// 付款方式 8保证金 9尾款
    private int payResult = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_auction_paying_activity);

        oid = this.getIntent().getStringExtra("oid");
        // If the extra is absent this is -1, and getData sends no request for a value that matches
        // neither mode constant.
        payModel = this.getIntent().getIntExtra("model", -1);

        // The views must be found before listeners are attached and before the request whose
        // callbacks write into them.
        getView();
        setOnClickListener();
        getData();

    }

    private void getView() {
        mHeader = (Header) findViewById(R.id.my_auction_paying_activity_header);
        paymentResultText = (TextView) findViewById(R.id.my_auction_paying_activity_status_text);
        auctionNameText = (TextView) findViewById(R.id.my_auction_paying_activity_header_auction_name_text);
        actualMoneyText = (TextView) findViewById(R.id.my_auction_paying_activity_actual_money_text);
        tipsText = (TextView) findViewById(R.id.my_auction_paying_activity_tips_text);
        handleBtn = (TextView) findViewById(R.id.my_auction_paying_activity_handle_button);

        mHeader.setHeaderText(R.string.payment_handling);
    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(MyAuctionPayingActivity.this);
        handleBtn.setOnClickListener(MyAuctionPayingActivity.this);
    }

    /**
     * Runs on start and on every tap of the handle button; a mode that matches neither constant
     * shows no dialog and sends nothing.
     */
    private void getData() {
        if (payModel == MyAuctionPayActivity.MODEL_AUCTION_MONEY) {// 保证金
            getMoneyStatus();
        } else if (payModel == MyAuctionPayActivity.MODEL_AUCTION_ORDER) {// 尾款
            getOrderStatus();
        }
    }

    /**
     * @return void 返回类型
     * @Title: getMoneyStatus
     * @Description: (缴纳保证金是否已支付的结果)
     */
    private void getMoneyStatus() {
        // A fresh dialog is made on each query; both callbacks dismiss the one held in the field
        // when the response arrives.
        mLoadingDialog = new LoadingDialog();
        mLoadingDialog.progressDialogShow(this, getResources().getString(R.string.payment_handling));

        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid);

        WebAPI.getInstance(this).requestPost(Constant.DEAL_PAYING_MONEY, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        mLoadingDialog.progressDialogDismiss();
                        Common.println("处理支付中的保证金: " + res);

                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // Only a result of 1 counts as success here; for any other value this
                            // callback leaves the screen as it was.
                            int result = CheckCallback.checkHttpResult(
                                    MyAuctionPayingActivity.this, jsonObject);

                            if (result == 1) {
                                // "gs" equal to 1 means paid; any other value, including a missing
                                // key (optInt gives 0), is handled as still pending.
                                int payResult = jsonObject.optJSONObject("d").optInt("gs");
                                if (payResult == 1) {
                                    Intent intent = new Intent(MyAuctionPayingActivity.this, MyAuctionPayResultActivity.class);
                                    intent.putExtra("model", payModel);//  8保证金 9尾款
                                    intent.putExtra("result", 1);//  1已支付
                                    // onActivityResult checks only the result code, so the request
                                    // code 8 here is not used to tell replies apart.
                                    startActivityForResult(intent, 8);
                                } else {
                                    String auctionName = jsonObject.optJSONObject("d").optString("an");//  拍卖名称
                                    String price = jsonObject.optJSONObject("d").optString("p");//  保证金

                                    // Lets the user query again; optString gives an empty string
                                    // for a missing name or amount.
                                    handleBtn.setText(R.string.refresh_payment_result);
                                    auctionNameText.setText(auctionName);
                                    actualMoneyText.setText(price);
                                }
                            }
                        } catch (JSONException e) {
                            // The dialog was already dismissed before parsing, so a bad body only
                            // logs the error and leaves the screen unchanged.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        // A network error only removes the spinner; no message is shown and the
                        // button stays available for another try.
                        mLoadingDialog.progressDialogDismiss();
                    }
                });
    }

    /**
     * Same flow as getMoneyStatus against the balance endpoint, except that success opens the
     * voucher screen with startActivity, not for a result, so this screen stays open underneath.
     */
    private void getOrderStatus() {
        mLoadingDialog = new LoadingDialog();
        mLoadingDialog.progressDialogShow(this, getResources().getString(R.string.payment_handling));

        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid);

        WebAPI.getInstance(this).requestPost(Constant.DEAL_PAYING_ORDER, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        mLoadingDialog.progressDialogDismiss();
                        Common.println("处理支付中的尾款: " + res);

                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            int result = CheckCallback.checkHttpResult(MyAuctionPayingActivity.this, jsonObject);

                            if (result == 1) {
                                int payResult = jsonObject.optJSONObject("d").optInt("gs");
                                // Read before the branch but only used when the payment is
                                // confirmed.
                                String acid = jsonObject.optJSONObject("d").optString("acid");//  凭证ID
                                if (payResult == 1) {// 跳转至消费码
                                    Intent intent = new Intent(MyAuctionPayingActivity.this, MyAuctionTicketActivity.class);
                                    intent.putExtra("acid", acid);// acid 凭证ID
                                    startActivity(intent);
                                } else {
                                    String auctionName = jsonObject.optJSONObject("d").optString("an");//  拍卖名称
                                    String price = jsonObject.optJSONObject("d").optString("p");//  尾款

                                    handleBtn.setText(R.string.refresh_payment_result);
                                    auctionNameText.setText(auctionName);
                                    actualMoneyText.setText(price);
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            // Returns result 8 on back as well, so the caller sees the same code it gets when the
            // result screen closes this one.
            this.setResult(8);
            finish();
        } else if (v.getId() == R.id.my_auction_paying_activity_handle_button) {
            getData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any child that returns 8 closes this screen too, passing the same code back up the
        // chain.
        if (resultCode == 8) {
            setResult(8);
            finish();
        }
    }

}
