/*
 * Shows a refund explanation passed in by the caller. onCreate reads the "html" extra, then
 * getView titles the header, makes its left button close the screen and puts the string into the
 * text view.
 */
package com.garravio.brinotra.groupon;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.header.Header;

/**
 * 退款说明
 */
public class GrouponRefundIntroductionActivity extends BaseActivity {

    private Header mHeader;
    private TextView text;

    private String html;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupon_refund_introduction_activity);
        html = getIntent().getStringExtra("html");
        Common.println("===>>> html: " + html);
        // Must run after html is read, because getView sets that string as the view's text.
        getView();
    }

    private void getView() {
        mHeader = (Header) findViewById(R.id.groupon_refund_introduction_activity_header);
        text = (TextView) findViewById(R.id.groupon_refund_introduction_activity_text);
        mHeader.setHeaderText(getResources().getString(R.string.groupon_refund_introduction_activity_return_goods_explain));
        mHeader.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text.setText(html);
    }
}
