/*
 * Shows one auction voucher. onCreate reads the voucher id and a flag for the top hint from the
 * Intent, binds the views, then posts the id to GET_AUCTION_TICKET. On success the TicketDetailsV2
 * widget is filled from the "d" object with the auction name, a fixed label, the redemption code,
 * the validity text, a QR image built from "qrc", and a description. The loading dialog is
 * dismissed in both callbacks, but the LoadingView is switched off only in the error callback.
 */
package com.garravio.brinotra.user.auction;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.TicketDetailsV2;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MyAuctionTicketActivity
 * @Description: (拍卖券)
 */

public class MyAuctionTicketActivity extends BaseActivity {
    private Header mHeader;
    private LinearLayout topLin;
    private LoadingView mLoadingView;
    private TicketDetailsV2 auctionTicket;
    private LoadingDialog mLoadingDialog;

    /**
     * The default is replaced in onCreate and becomes null if the Intent carries no "acid" extra.
     */
    private String acid = "";// 凭证ID
    private boolean isShowTopLin = false;// 上面提示显示 true 显示 false 隐藏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_auction_ticket_activity);

        acid = this.getIntent().getStringExtra("acid");
        // The hint stays hidden unless the caller sets "top" to true; neither launch in these
        // screens sets it.
        isShowTopLin = this.getIntent().getBooleanExtra("top", false);

        // getView must run first because the response callbacks write into the widgets it binds.
        getView();
        getData();
    }

    private void getView() {
        mHeader = (Header) findViewById(R.id.my_auction_ticket_activity_header);
        topLin = (LinearLayout) findViewById(R.id.my_auction_ticket_activity_top_lin);
        auctionTicket = (TicketDetailsV2) findViewById(R.id.my_auction_ticket_activity_auction_ticket);
        mLoadingView = (LoadingView) findViewById(R.id.my_auction_ticket_activity_loading_view);

        if (isShowTopLin) {
            topLin.setVisibility(View.VISIBLE);
        } else {
            topLin.setVisibility(View.GONE);
        }

        mHeader.setHeaderText(R.string.voucher_header_title);

        mHeader.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void getData() {
        mLoadingDialog = new LoadingDialog();
        // The dialog is dismissed at the start of both the success and error callbacks.
        mLoadingDialog.progressDialogShow(this);

        Map<String, String> map = new HashMap<String, String>();
        map.put("acid", acid);

        WebAPI.getInstance(this).requestPost(Constant.GET_AUCTION_TICKET, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        mLoadingDialog.progressDialogDismiss();
                        Common.println("拍卖券详情：" + res);

                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // Only a result of 1 fills the widget; for any other value the widget
                            // keeps its layout defaults.
                            int result = CheckCallback.checkHttpResult(
                                    MyAuctionTicketActivity.this, jsonObject);

                            if (result == 1) {
                                // The variable now points at the inner "d" object, and every field
                                // below is read from it.
                                jsonObject = jsonObject.optJSONObject("d");

                                auctionTicket.setShopName(jsonObject.optString("pn"));// 拍卖名称
                                auctionTicket
                                        .setTicketName(getResources()
                                                .getString(
                                                        R.string.my_auction_ticket_activity_redemption_code));// 消费码
                                // "vcode" is shown as text, while the QR image below is encoded
                                // from the separate "qrc" field.
                                auctionTicket.setQRCode(jsonObject
                                        .optString("vcode"));// 验证码
                                auctionTicket.setTicketValidity(getResources()
                                        .getString(
                                                R.string.my_auction_ticket_activity_valid_until)
                                        + jsonObject.optString("cet"));// 有效期至 时间字段
                                // The QR bitmap is generated on the device from the "qrc" string,
                                // with 146 passed as both width and height.
                                auctionTicket
                                        .setQRcodeImage(new QRCode()
                                                .create2DCode(
                                                        jsonObject
                                                                .optString("qrc"),
                                                        146,
                                                        146));// 二维码
                                auctionTicket.setDescInfo(jsonObject
                                        .optString("cudesc"));// 介绍
                            }

                        } catch (JSONException e) {
                            // Parse errors are only logged; the dialog is already gone and the
                            // widget is left unfilled.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        mLoadingDialog.progressDialogDismiss();
                        // On error the LoadingView is turned off here, while the dialog is
                        // dismissed just above.
                        mLoadingView.setShowLoading(false);

                        // Logs the error message only when an error object is passed.
                        if (err != null) {
                            Common.println("error: " + err.getMessage());
                        }
                    }
                });
    }

}
