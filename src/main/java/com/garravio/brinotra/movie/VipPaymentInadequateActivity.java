/*
 * Shows the gap between the cached card balance and the required payment, and offers a recharge.
 * The recharge button starts VipPaymentRechargeActivity with sid under request code RECHARGE. When
 * that activity returns result code RECHARGE, this screen passes the same code and data back to
 * its caller and finishes, so recharge_oid reaches VipPaymentActivity.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.MovieData;

/**
 * 余额不足界面
 *
 */
public class VipPaymentInadequateActivity extends BaseActivity implements View.OnClickListener{

    private TextView balanceText;
    private TextView paymentText;
    private TextView recharge;
    private String payment;
    private LinearLayout back;
    private TextView text;
    private int sid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_vip_payment_inadequate);
        payment = getIntent().getStringExtra("payment");
        sid = getIntent().getIntExtra("sid", -1);
        getViews();
        setOnClickListener();
    }

    private void getViews() {
        back=(LinearLayout) findViewById(R.id.new_back);
        text=(TextView) findViewById(R.id.text);
        balanceText=(TextView) findViewById(R.id.balance);
        paymentText=(TextView) findViewById(R.id.payment);
        recharge=(TextView) findViewById(R.id.recharge);
        text.setText(R.string.vip_payment_inadequate_activity_vip_card_pay);
        // The balance comes from MovieData, not from the "balance" extra that the caller puts in
        // the intent.
        balanceText.setText("￥" + MovieData.getMovieCardBalance(this));
        paymentText.setText("￥" + payment);
    }

    private void setOnClickListener() {
        back.setOnClickListener(this);
        recharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }else if (v.getId() == R.id.recharge) {
            Intent intent = new Intent(VipPaymentInadequateActivity.this, VipPaymentRechargeActivity.class);
            intent.putExtra("sid",sid);
            startActivityForResult(intent, VipPaymentRechargeActivity.RECHARGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a cancelled recharge, keeps this screen open.
        if(resultCode==VipPaymentRechargeActivity.RECHARGE){
            setResult(VipPaymentRechargeActivity.RECHARGE,data);
            finish();
        }
    }

}
