/*
 * Lets the user pick a recharge amount of 100, 300 or 500 and loads the matching payment methods
 * into a PayListFragment held in the pay_list container. Each tile click recolours the tiles
 * through setBackground and asks the fragment for the list for that amount; the list for 300 is
 * requested when the fragment is first created. When the fragment reports a chosen payment type,
 * an Alipay type is handed to PaymentV2.aliPay. RECHARGE is the shared request and result code
 * that the other two payment screens look for.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.MovieData;
import com.garravio.brinotra.fragment.PayListFragment;
import com.garravio.brinotra.pay.PaymentV2;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 充值界面
 *
 */
public class VipPaymentRechargeActivity extends FragmentActivity implements View.OnClickListener{

    private final int RECHARGE_CARD = 0;

    private TextView balanceText,rechargeText;
    private TextView oneHundredText;
    private TextView threeHundredText;
    private TextView fiveHundredText;
    private LinearLayout oneHundredLin;
    private LinearLayout threeHundredLin;
    private LinearLayout fiveHundredLin;
    private LinearLayout payListLin;
    private PayListFragment payListFragment;
    private LinearLayout back;
    private int sid = -1;
    /**
     * Colours resolved once in onCreate, before getView runs, and used by setBackground to mark
     * the selected tile.
     */
    int GREY,RED;
    /**
     * Public and shared: the other payment screens use it both as a request code and as the result
     * code that signals a finished recharge.
     */
    public static int RECHARGE = 300;
    private String recharge_oid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_vip_recharge);
        sid = getIntent().getIntExtra("sid",-1);
        GREY = getResources().getColor(R.color.grey_66_bg);
        RED=getResources().getColor(R.color.red_bg);
        getView();
        setOnClickListener();
        getPayListFragment();
    }

    private void getView() {
        balanceText=(TextView) findViewById(R.id.balance);
        rechargeText=(TextView) findViewById(R.id.recharge);
        oneHundredText=(TextView) findViewById(R.id.one_hundred);
        threeHundredText=(TextView) findViewById(R.id.three_hundred);
        fiveHundredText=(TextView) findViewById(R.id.five_hundred);
        oneHundredLin=(LinearLayout) findViewById(R.id.one_hundred_lin);
        threeHundredLin=(LinearLayout) findViewById(R.id.three_hundred_lin);
        fiveHundredLin=(LinearLayout) findViewById(R.id.five_hundred_lin);
        payListLin=(LinearLayout) findViewById(R.id.pay_list);
        back=(LinearLayout) findViewById(R.id.new_back);
        TextView text=(TextView) findViewById(R.id.text);
        text.setText(getResources().getString(R.string.vip_payment_recharge_activity_membership_card_recharge));
        // Shows the cached balance as plain text, without the currency sign the other screens add.
        balanceText.setText(MovieData.getMovieCardBalance(this));
    }

    private void setOnClickListener() {
        back.setOnClickListener(this);
        oneHundredLin.setOnClickListener(this);
        threeHundredLin.setOnClickListener(this);
        fiveHundredLin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }else if (v.getId() == R.id.one_hundred_lin) {
            setBackground(R.id.one_hundred_lin);
        }else if (v.getId() == R.id.three_hundred_lin) {
            setBackground(R.id.three_hundred_lin);
        }else if (v.getId() == R.id.five_hundred_lin) {
            setBackground(R.id.five_hundred_lin);
        }
    }

    /**
     * Resets all three tiles to grey first, so that after a click exactly one tile is red. Then it
     * copies the chosen tile's label into rechargeText and requests the pay list for the matching
     * amount string.
     */
    private void setBackground(int id){
        oneHundredLin.setBackgroundColor(GREY);
        oneHundredText.setTextColor(GREY);
        threeHundredLin.setBackgroundColor(GREY);
        threeHundredText.setTextColor(GREY);
        fiveHundredLin.setBackgroundColor(GREY);
        fiveHundredText.setTextColor(GREY);
        if(id == R.id.one_hundred_lin){
            oneHundredLin.setBackgroundColor(RED);
            oneHundredText.setTextColor(RED);
            rechargeText.setText(oneHundredText.getText());
            getPayList("100");
        }else if(id == R.id.three_hundred_lin){
            threeHundredLin.setBackgroundColor(RED);
            threeHundredText.setTextColor(RED);
            rechargeText.setText(threeHundredText.getText());
            getPayList("300");
        }else if(id == R.id.five_hundred_lin){
            fiveHundredLin.setBackgroundColor(RED);
            fiveHundredText.setTextColor(RED);
            rechargeText.setText(fiveHundredText.getText());
            getPayList("500");
        }
    }

    public void getPayListFragment(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is created and the 300 list requested only on the first call. This does not
        // highlight the 300 tile, and rechargeText keeps its layout text until a tile is clicked.
        if(payListFragment==null){
            payListFragment=new PayListFragment();
            getPayList("300");
        }
        // replace swaps out whatever fragment is already in pay_list, so a repeated call does not
        // stack a second list.
        ft.replace(R.id.pay_list, payListFragment, "pay");
        ft.commit();
    }

    private void getPayList(String price){
        payListFragment.getPayList(""+sid,price,1,2,false,"-1",new PayListFragment.IPayTypeCallBackListener(){
            @Override
            public void payTypeCallBack(JSONObject jsonObject) {
                final PaymentV2 pay = new PaymentV2(VipPaymentRechargeActivity.this);
                // The number in "pt" chooses the payment path; types other than the two compared
                // here are ignored.
                int pt = jsonObject.optInt("pt");
                if(pt==PaymentV2.UNION_PAY_TYPE){

                }else if(pt==PaymentV2.ALI_PAY_TYPE){
                    pay.aliPay(new PaymentV2.IPaymentResultListener() {
                        @Override
                        public void paymentResult(final int payType, boolean b, String oid) {

                        }
                    }, jsonObject);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that carry data are inspected; the "xml" byte array in their extras is
        // decoded as UTF-8.
        if (data != null) {
            Bundle b = data.getExtras();
            byte[] buffer = b.getByteArray("xml");
            try {
                new String(buffer, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
