/*
 * Pays for a movie order with the member card: on start it posts sid and the stored token to the
 * card-info endpoint, caches the returned balance, card name and event in MovieData, and compares
 * the balance with the order price in checkBalance. When the balance is short it starts
 * VipPaymentInadequateActivity with request code VipPaymentRechargeActivity.RECHARGE. A result
 * with that code carrying recharge_oid triggers refreshCardInfo, which reloads the balance and
 * checks it again. Submitting pays through MoviePay only while checkMovieExpires holds; otherwise
 * VipPaymentWebViewActivity opens with request code 100, and its return resumes either the payment
 * or the refresh, depending on isRefreshToken.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.MovieData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.MoviePay;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.user.movie.MyMovieTicketsActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.VipPaymentWebViewActivity;
import com.garravio.brinotra.widget.LoadButton;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡支付
 *
 */
public class VipPaymentActivity extends BaseActivity implements View.OnClickListener {

    private final int CARD_INFO = 0;
    private final int CARD_INFO_REFRESH = 2;

    private TextView balance;
    private TextView payment_balance;
    private TextView payment;
    private LoadButton submit;
    private LinearLayout back;
    private TextView text;
    private LoadButton test;
    /**
     * Order id, price and mb come straight from the launching intent and are passed unchanged to
     * vipPayment; price is also parsed as a float by checkBalance and refreshCardInfo.
     */
    private String oid,price,mb;
    /**
     * Stays -1 when the extra is absent, and is then sent to the server as "-1".
     */
    private int sid = -1;
    private int cinema_id;
    private String recharge_oid;
    private LoadingDialog dialog;
    private LoadingView mLoadingView;
    /**
     * Set once a recharge result arrives and never cleared, so every later return from the
     * request-100 web view refreshes card info instead of submitting the payment.
     */
    private boolean isRefreshToken = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_vip_payment);
        cinema_id = getIntent().getIntExtra("cinema_id", -1);
        oid = getIntent().getStringExtra("oid");
        sid = getIntent().getIntExtra("sid",-1);
        price = getIntent().getStringExtra("price");
        mb = getIntent().getStringExtra("mb");
        getViews();
        setOnClickListener();
        getCardInfo();
    }

    private void checkBalance() {
        String b = MovieData.getMovieCardBalance(this);
        // Nothing is shown until both the cached balance and the intent price exist, so the labels
        // keep their layout text after a response with no "b".
        if(TextUtils.isEmpty(b) || TextUtils.isEmpty(price)){
            return;
        }
        balance.setText("￥"+ Float.parseFloat(b));
        payment.setText("￥"+price);
        // Shows the balance left after paying. With balance "80" and price "100" the labels read
        // ￥80.0, ￥100 and -20.0, and the check below then opens the shortfall screen. A
        // non-numeric balance or price throws NumberFormatException here, and this method does not
        // catch it.
        payment_balance.setText(getResources().getString(R.string.vip_payment_activity_pay_after_balance)+(Float.parseFloat(b)-Float.parseFloat(price))+")");
        if(!TextUtils.isEmpty(b) && Float.parseFloat(b)<Float.parseFloat(price)){
            Intent intent = new Intent(VipPaymentActivity.this,VipPaymentInadequateActivity.class);
            intent.putExtra("balance", b);
            intent.putExtra("sid",sid);
            intent.putExtra("payment","" + price);
            // The shortfall screen returns the recharge result under the same RECHARGE code, which
            // onActivityResult uses to start refreshCardInfo.
            startActivityForResult(intent, VipPaymentRechargeActivity.RECHARGE);
        }
    }

    private void getViews() {
        back = (LinearLayout) findViewById(R.id.new_back);
        TextView leftText = (TextView) findViewById(R.id.left_text);
        leftText.setText(getResources().getString(R.string.vip_payment_activity_cancel));
        leftText.setVisibility(View.VISIBLE);
        ImageView leftImg = (ImageView) findViewById(R.id.left_img);
        leftImg.setVisibility(View.GONE);
        balance = (TextView) findViewById(R.id.balance);
        payment = (TextView) findViewById(R.id.payment);
        payment_balance = (TextView) findViewById(R.id.payment_balance);
        submit = (LoadButton) findViewById(R.id.submit);
        text = (TextView) findViewById(R.id.text);
        test = (LoadButton) findViewById(R.id.test);
        text.setText(R.string.vip_payment_activity_vipCard_pay);
        // The test button starts hidden; its branch in onClick opens the same shortfall screen
        // that checkBalance does.
        test.setVisibility(View.GONE);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mLoadingView.setShowLoading(true);
        // Tapping the failed-load view repeats the card-info request.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCardInfo();
            }
        });
    }

    private void setOnClickListener() {
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        test.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }else if (v.getId() == R.id.submit) {
            submit();
        }else if (v.getId() == R.id.test) {
            Intent intent = new Intent(VipPaymentActivity.this,VipPaymentInadequateActivity.class);
            intent.putExtra("balance", MovieData.getMovieCardBalance(this));
            intent.putExtra("sid",sid);
            intent.putExtra("payment","" + price);
            startActivityForResult(intent, VipPaymentRechargeActivity.RECHARGE);
        }
    }

    private void submit() {
        // Pays directly only while checkMovieExpires is true. Otherwise the web view runs first
        // with request code 100, and onActivityResult calls submit again once checkMovieExpires is
        // true.
        if(checkMovieExpires()){
            vipCardCilema();
        }else{
            Intent intent = new Intent(VipPaymentActivity.this,VipPaymentWebViewActivity.class);
            intent.putExtra("cinema_id", cinema_id);
            intent.putExtra("sid",sid);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * True only when an expiry string is stored and Common.checkTime returns a negative value. An
     * empty expiry, or a result of zero or more, gives false and sends submit to the web view.
     */
    private boolean checkMovieExpires(){
        boolean isSuccess = false;
        if(!TextUtils.isEmpty(MovieData.getMovieExpires(this))){
            int i = Common.checkTime(MovieData.getMovieExpires(VipPaymentActivity.this));
            if(i == 0 || i > 0){
                isSuccess = false;
            }else{
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    private void vipCardCilema(){
        // The oid handed to the listener, not the field, is passed on to the tickets screen. A
        // failed payment leaves this screen open and does nothing more.
        new MoviePay(this, new PaymentV2.IPaymentResultListener() {
            @Override
            public void paymentResult(int payType, boolean isPayOk, String oid) {
                if(isPayOk){
                    Intent intent = new Intent(VipPaymentActivity.this, MyMovieTicketsActivity.class);
                    intent.putExtra("oid", oid);
                    startActivity(intent);
                    finish();
                }
            }
        }).vipPayment("" + oid, ""+price , "" + mb, MovieData.getMovieToken(this), 6);
    }

    private void getCardInfo() {
        mLoadingView.setShowLoading(true);

        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", "" + sid);
        map.put("t", MovieData.getMovieToken(this));

        WebAPI.getInstance(this).requestPost(Constant.CARD_INFO, map,new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // checkHttpResult reduces the response to a code. On 1 the card data is stored
                    // and the balance checked; on -1 the spinner is turned off; on -2 the server
                    // message is shown. Other codes, and JSON errors, change nothing on screen.
                    int m = CheckCallback.checkHttpResult(VipPaymentActivity.this, jsonObject);
                    if(m == 1){
                        mLoadingView.setVisibility(View.GONE);
                        // Cached in MovieData so that the shortfall and recharge screens read the
                        // same balance.
                        MovieData.setMovieCardBalance(VipPaymentActivity.this, jsonObject.optString("b"));
                        MovieData.setMovieCardName(VipPaymentActivity.this, jsonObject.optString("c"));
                        MovieData.setMovieCardEvent(VipPaymentActivity.this, jsonObject.optString("p"));
                        checkBalance();
                    }else if(m == -1){
                        mLoadingView.setShowLoading(false);
                    }else if(m == -2){
                        mLoadingView.setMessage(CheckCallback.getMessage(VipPaymentActivity.this, jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error:" + error.getMessage());
                mLoadingView.setShowLoading(false);
            }
        });
    }

    /**
     * Reloads card info after a recharge, sending the recharge order id. The progress dialog is
     * closed on every response, including an error response.
     */
    private void refreshCardInfo() {
        dialog = new LoadingDialog();
        dialog.progressDialogShow(VipPaymentActivity.this,getResources().getString(R.string.vip_payment_activity_rechanging));

        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", "" + sid);
        map.put("t", MovieData.getMovieToken(this));
        map.put("oid", recharge_oid);

        WebAPI.getInstance(this).requestPost(Constant.CARD_INFO, map,new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                try {
                    // Closed before parsing, so a JSONException below still leaves the dialog
                    // closed.
                    dialog.progressDialogClose();
                    JSONObject jsonObject = new JSONObject(response);
                    // Read with getInt, so a response without "m" jumps to the catch block and the
                    // screen does not change.
                    boolean result = jsonObject.getInt("m") == 1;

                    if (result) {
                        String b=jsonObject.optString("b");
                        if(!TextUtils.isEmpty(b)) {
                            // 刷新之后还是余额不足，继续充值
                            if(Float.parseFloat(b)<Float.parseFloat(price)){
                                MovieData.setMovieCardBalance(VipPaymentActivity.this, b);
                                checkBalance();
                            }
                            // 刷新之后变成余额足够的状态
                            else {
                                MovieData.setMovieCardBalance(VipPaymentActivity.this, jsonObject.optString("b"));
                                MovieData.setMovieCardName(VipPaymentActivity.this, jsonObject.optString("c"));
                                MovieData.setMovieCardEvent(VipPaymentActivity.this, jsonObject.optString("p"));
                                checkBalance();
                            }
                        }
                    }else if(jsonObject.getInt("m") == 10110){
                        // On code 10110 the web view opens with request code 100. Because
                        // isRefreshToken is already true, its return calls refreshCardInfo again
                        // instead of submit.
                        Intent intent = new Intent(VipPaymentActivity.this,VipPaymentWebViewActivity.class);
                        intent.putExtra("cinema_id", cinema_id);
                        intent.putExtra("sid",sid);
                        startActivityForResult(intent, 100);
                    }else{
                        mLoadingView.setShowLoading(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error:" + error.getMessage());
                dialog.progressDialogClose();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back and still passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Common.println("data:"+data);
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is checked before the request code, so any child that returns RECHARGE
        // lands here. A RECHARGE result with null data is ignored and does not reach the
        // request-100 branch.
        if(resultCode==VipPaymentRechargeActivity.RECHARGE){
            if(data!=null){
                recharge_oid=data.getStringExtra("recharge_oid");
                Common.println("recharge_oid:"+recharge_oid);
                isRefreshToken=true;
                refreshCardInfo();
            }
        }else if(requestCode == 100){
            // After the web view, the payment is retried only if no recharge has happened; after a
            // recharge the balance is reloaded instead. Both paths need checkMovieExpires to be
            // true.
            if(!isRefreshToken){
                if(checkMovieExpires()){
                    submit();
                }
            }else if(checkMovieExpires()){
                refreshCardInfo();
            }
        }
    }

}
