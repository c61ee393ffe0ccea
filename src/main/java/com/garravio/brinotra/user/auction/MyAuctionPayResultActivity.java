/*
 * Shows the outcome of an auction deposit or balance payment from the "result" and "model" extras,
 * and reports success back to its caller. A result of 1 gets the success icon, text and button
 * label, and any other value gets the failure ones. In deposit mode (model 8) it also fetches the
 * auction config and shows its "amdesc" HTML in a WebView, falling back to the plain description
 * text when that is empty or the request fails. Leaving by the back key, header back or the main
 * button sets result 8 only after success, and MyAuctionPayActivity takes that as a signal to
 * close as well.
 */
package com.garravio.brinotra.user.auction;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.RichWebViewUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竞拍保证金及尾款支付结果
 */
public class MyAuctionPayResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 支付成功
     */
    public static final int PAY_RESULT_SUCCESS = 1;
    /**
     * 支付失败
     */
    public static final int PAY_RESULT_FAILED = -1;
    private Header mHeader;// 标题栏
    private TextView handleBtn;// 处理按钮
    private TextView payResultIcon;// 支付结果图标
    private TextView payResultStatusText;// 支付结果描述
    private TextView descTitle, descText;
    /**
     * Falls back to 0 when the extra is missing, which counts as failure, since only
     * PAY_RESULT_SUCCESS (1) is treated as success.
     */
    private int payResult = 0;// 支付结果
    /**
     * Starts at -1, but onCreate uses 0 as the missing-extra default; only MODEL_AUCTION_MONEY (8)
     * selects the deposit layout.
     */
    private int payModel = -1;// 竞拍类型
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_auction_pay_result_activity);
        payResult = getIntent().getIntExtra("result", 0);
        payModel = getIntent().getIntExtra("model", 0);

        // The extras are read before getView, because getView chooses the layout and starts the
        // config request from payModel.
        getView();
        setPnClickListener();
        setData();
    }

    /**
     * 初始化页面
     */
    private void getView() {
        mHeader = (Header) findViewById(R.id.my_auction_pay_result_activity_header);
        payResultIcon = (TextView) findViewById(R.id.my_auction_pay_result_activity_pay_result_icon);
        payResultStatusText = (TextView) findViewById(R.id.my_auction_pay_result_activity_pay_result_status_text);
        handleBtn = (TextView) findViewById(R.id.my_auction_pay_result_activity_handle_btn);
        descTitle = (TextView) findViewById(R.id.my_auction_pay_result_activity_margin_desc_title);
        descText = (TextView) findViewById(R.id.my_auction_pay_result_activity_margin_desc_detail);
        mWebView = (WebView) findViewById(R.id.my_auction_pay_result_activity_webview);

        // Deposit mode shows the title and keeps both description views hidden until getData
        // decides which one to reveal.
        if (payModel == MyAuctionPayActivity.MODEL_AUCTION_MONEY) {
            descTitle.setVisibility(View.VISIBLE);
            descText.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);

            getData();
        } else {
            // Every other mode, including balance payments, shows no description at all.
            descTitle.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
        }

        mHeader.setHeaderText(R.string.header_tips);
    }

    /**
     * 设置点击事件
     */
    private void setPnClickListener() {
        mHeader.setLeftClickListener(this);
        handleBtn.setOnClickListener(this);
    }

    /**
     * 设置显示数据
     */
    private void setData() {
        if (payResult == PAY_RESULT_SUCCESS) {
            payResultIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_pay_result_success));
            payResultStatusText.setText(R.string.payment_successful);
            handleBtn.setText(R.string.immediate_to_bid);
        } else {
            payResultIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_pay_result_fail));
            payResultStatusText.setText(R.string.payment_fail);
            handleBtn.setText(R.string.return_to_retry);
        }
    }

    /**
     * 获取拍品配置
     */
    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        // The config request sends no parameters.
        WebAPI.getInstance(this).requestPost(Constant.GET_AUCTION_CONFIG, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String res) {
                try {
                    JSONObject obj = new JSONObject(res);
                    int m = CheckCallback.checkHttpResult(MyAuctionPayResultActivity.this, obj);
                    if (m == 1) {
                        // optString returns "" when "amdesc" is missing, and isEmpty treats that
                        // the same as an empty or null value, so the plain text is shown.
                        String html = obj.optJSONObject("d").optString("amdesc");
                        if (!TextUtils.isEmpty(html)) {
                            descText.setVisibility(View.GONE);
                            mWebView.setVisibility(View.VISIBLE);
                            // Child views are cleared before RichWebViewUtil loads the new HTML
                            // into the WebView.
                            mWebView.removeAllViews();
                            RichWebViewUtil.setWebView(MyAuctionPayResultActivity.this, mWebView, html);
                        } else {
                            descText.setVisibility(View.VISIBLE);
                            mWebView.setVisibility(View.GONE);
                        }
                    } else {
                        // A rejected reply falls back to the plain description, the same as an
                        // empty one.
                        descText.setVisibility(View.VISIBLE);
                        mWebView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {
                if (err != null)
                    Common.println("error: " + err.getMessage());
                // A network error also falls back to the plain description, so deposit mode always
                // ends up showing one of the two.
                descText.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            // Both buttons finish the screen, but only success adds result 8. The paying screen
            // opened it with request code 8, so it then closes too, while a failure just returns
            // there.
            if (payResult == PAY_RESULT_SUCCESS) {
                setResult(8);
                finish();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.my_auction_pay_result_activity_handle_btn) {// 处理按钮
            if (payResult == PAY_RESULT_SUCCESS) {
                setResult(8);
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On success the back key sets result 8 first, then leaves the default back handling
            // to finish the screen.
            if (payResult == PAY_RESULT_SUCCESS) {
                setResult(8);
                return super.onKeyDown(keyCode, event);
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
