/*
 * Displays the text of a scanned code passed in the "str" extra. When the "isUrl" extra is true,
 * the text is drawn as a blue underlined link and made clickable; tapping it opens
 * NewWebViewActivity on that text, adding the stored VIP card number as login_id when there is
 * one. The back button finishes the activity.
 */
package com.garravio.brinotra.qr;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.UserVipCardConfig;
import com.garravio.brinotra.webview.NewWebViewActivity;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back;
    private TextView text;
    private TextView info;
    private String qrContent;
    private boolean isUrl = false;
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code);
        back = (LinearLayout) findViewById(R.id.new_back);
        text = (TextView) findViewById(R.id.text);
        info = (TextView) findViewById(R.id.info);
        text.setText(R.string.qr_code_activity_qr_code);
        
        // Without the extra, isUrl is false and info gets no click listener, so the R.id.info
        // branch of onClick runs only for links.
        isUrl = getIntent().getBooleanExtra("isUrl", false);
        qrContent = getIntent().getStringExtra("str");
        info.setText(qrContent);
        if(isUrl){
            info.setOnClickListener(this);
            info.setTextColor(Color.BLUE);
            info.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.info) {
            String userVipCardNumber = UserVipCardConfig.getUserVipCardNumber(QRCodeActivity.this);
            Intent intent = new Intent(QRCodeActivity.this, NewWebViewActivity.class);
            if (TextUtils.isEmpty(userVipCardNumber)) {
                intent.putExtra("url", info.getText().toString());
            } else {
                intent.putExtra("url", info.getText().toString() + "?login_id=" + userVipCardNumber);
            }
            intent.putExtra("preActivity", getLocalClassName());
            startActivity(intent);
        }
    }
}
