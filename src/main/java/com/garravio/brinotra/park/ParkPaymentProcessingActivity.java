/*
 * Shows a parking-fee payment that is still in progress and fetches its outcome. The plate number
 * and order id arrive as intent extras, getData posts them to the pay-result endpoint, and the
 * reply's recipient and total are shown. The first load and its retry use the full-screen loading
 * view, while the refresh link uses a cancelable dialog instead. When the reply has ispay equal to
 * 0, ParkPaymentResultActivity is opened for a result, and a child result of 200 makes this page
 * return 200 and close as well.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付处理中的页面
 */
public class ParkPaymentProcessingActivity extends BaseActivity implements OnClickListener{

    private Header mHeader;
    public LoadingView mLoadingView;
    private TextView nameText;
    private TextView priceText;
    private TextView refreshText;
    private LoadingDialog dialog;
    private StringUtil mStringUtil;

    private String parkNumber = "";
    private String oid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_payment_processing_activity);
        mStringUtil = StringUtil.getInstance(this);
        getView();
        setOnClickListener();
    }

    /**
     * 初始化
     */
    private void getView(){
        parkNumber = getIntent().getStringExtra("parkNumber");
        oid = getIntent().getStringExtra("oid");
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.park_payment_processing_activity_payment_processing);
        refreshText = (TextView) findViewById(R.id.refresh);
        nameText = (TextView) findViewById(R.id.name);
        priceText = (TextView) findViewById(R.id.price);
        mLoadingView = (LoadingView) findViewById(R.id.loadingview);
        mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(false);
            }
        });
        // The first request starts here, before onCreate wires the click listeners; its reply
        // comes back through the callbacks afterwards, so the listeners are in place by then.
        getData(false);
    }

    /**
     * 设置监听
     */
    private void setOnClickListener(){
        refreshText.setOnClickListener(this);
        mHeader.setLeftClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Refresh takes the dialog path so the order details already on screen stay visible while
        // the request runs.
        if (v.getId() == R.id.refresh){
            // 刷新
            getData(true);
        } else if (v.getId() == R.id.new_back){
            // 返回
            finish();
        }
    }

    /**
     * 获取数据
     *
     * @param isRefresh 是否刷新加载
     */
    private void getData(final boolean isRefresh){
        // isRefresh picks the progress UI, and both reply handlers branch on the same flag to hide
        // exactly the one that was shown.
        if (! isRefresh){
            mLoadingView.setShowLoading(true);
        } else {
            dialog = new LoadingDialog();
            // Tapping the dialog cancels every request tagged with this endpoint constant, so no
            // reply handler runs for it afterwards, and then closes the dialog.
            dialog.progressDialogShowIsCancelable(this, mStringUtil.getString(R.string.park_payment_processing_activity_refreshing), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebAPI.getInstance(ParkPaymentProcessingActivity.this).cancelAllByTag(Constant.GET_PARK_FEE_PAY_RESULT);
                    dialog.progressDialogDismiss();
                }
            });
        }
        Map<String, String> map = new HashMap<String, String>();
        // cph is sent only when a plate number was passed; oid is always put, even when the extra
        // was missing and its value is null.
        if (! TextUtils.isEmpty(parkNumber)) {
            map.put("cph", parkNumber);
        }
        map.put("oid", oid);
        WebAPI.getInstance(ParkPaymentProcessingActivity.this).requestPost(Constant.GET_PARK_FEE_PAY_RESULT,
                map, new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (! isRefresh){
                            mLoadingView.setVisibility(View.GONE);
                        } else {
                            dialog.progressDialogDismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a checkHttpResult value of 1 counts as success, and the order
                            // fields are nested under d.
                            if (CheckCallback.checkHttpResult(ParkPaymentProcessingActivity.this, jsonObject) == 1) {
                                jsonObject = jsonObject.optJSONObject("d");
                                nameText.setText(mStringUtil.getString(R.string.park_payment_processing_activity_recipient) + jsonObject.optString("pn"));
                                priceText.setText(mStringUtil.getString(R.string.park_payment_processing_activity_total_price) + jsonObject.optString("tfee"));
                                // optInt also yields 0 for a missing or unparsable ispay, so such
                                // replies lead to the result page too. The thread delivering the
                                // reply pauses for one second before that page is opened.
                                if (jsonObject.optInt("ispay") == 0) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(ParkPaymentProcessingActivity.this, ParkPaymentResultActivity.class);
                                    intent.putExtra("parkNumber", parkNumber);
                                    intent.putExtra("oid", oid);
                                    startActivityForResult(intent, 200);
                                }
                            } else if (! isRefresh){
                                mLoadingView.setMessage(CheckCallback.getMessage(ParkPaymentProcessingActivity.this, jsonObject));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A first-load error takes the loading view out of its loading state,
                        // while a refresh error only closes the dialog and keeps the earlier
                        // details.
                        if (! isRefresh){
                            mLoadingView.setShowLoading(false);
                        } else {
                            dialog.progressDialogDismiss();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.println("resultCode:" + resultCode);
        // The request code is not checked. ParkPaymentResultActivity sets 200 when left by the
        // back key or header back, so this page also returns 200 and closes, passing the signal on
        // to its own caller.
        if (resultCode == 200){
            setResult(200);
            finish();
        }
    }
}
