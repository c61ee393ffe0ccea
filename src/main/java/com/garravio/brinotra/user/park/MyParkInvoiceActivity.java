/*
 * Shows the invoice details of one parking record and lets the user verify it with a password. The
 * record id comes from the "plid" intent extra and is sent to every request. getData loads the
 * details, renders the "qrc" value as a QR image, keeps the "v" value in vcode, and only on
 * success calls isSupportVertify, whose answer shows or hides the verify button. That button opens
 * an edit dialog whose text goes to vertifyPwd together with the stored vcode. On success the
 * button is hidden; on failure the dialog reopens with the server's "_e" message in red.
 */
package com.garravio.brinotra.user.park;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.dialog.LoadingDialog.EditCallbackListener;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 发票申请
 *
 */
public class MyParkInvoiceActivity extends BaseActivity implements OnClickListener{
    private Header mHeader;
    private TextView qr;
    private ImageView qrImg;
    private TextView msg,pwdVertifyBtn;
    /**
     * Stays -1 when the intent has no "plid" extra; that value is still sent as "plid" and "cid".
     */
    private int plid = -1;
    private LoadingView mLoadingView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_parking_invoice);
        plid = getIntent().getIntExtra("plid", -1);
        getViews();
        setOnClickListener();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.my_park_invoice_activity_apply_invoice);
        qr = (TextView) findViewById(R.id.qr);
        qrImg = (ImageView) findViewById(R.id.qr_img);
        msg = (TextView) findViewById(R.id.msg);
        pwdVertifyBtn = (TextView) findViewById(R.id.password_vertify_btn);
        mLoadingView = (LoadingView) findViewById(R.id.loadingview);
        // Tapping the failed loading view simply repeats the details request.
        mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        // The request starts here, after all views are bound, because the response callbacks write
        // to qr, qrImg, msg and pwdVertifyBtn.
        getData();
    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        pwdVertifyBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The header's back view carries R.id.new_back; setOnClickListener registers this activity
        // with the header.
        if(v.getId() == R.id.new_back){
            finish();
        }else if(v.getId() == R.id.password_vertify_btn){
            showDialog();
        }
    }
    
    /**
     * Holds the "v" field from the details response. It stays empty until that response arrives,
     * so a verification sent earlier carries an empty vcode.
     */
    private String vcode = "";
    /**
     * Replaced by every showDialog and vertifyPwd call; the callbacks read this field when they
     * run, so they act on the most recent instance.
     */
    private LoadingDialog dialog;
    private void showDialog(){
        dialog = new LoadingDialog();
        dialog.alertEditDialogCallback(this, null, getResources().getString(R.string.my_park_invoice_activity_input_password_vertify), getResources().getString(R.string.my_park_invoice_activity_input_password), null,
                getResources().getString(R.string.my_park_invoice_activity_cancel), getResources().getString(R.string.my_park_invoice_activity_validate), true, false, new EditCallbackListener() {
                    
            @Override
            public void EditCallback(int type, MyEditText editText) {
                // Type 1 only closes the dialog; type 2 sends the typed text for verification. Any
                // other type does nothing.
                if(type == 1) {
                    dialog.editDialogDismiss();
                } else if(type == 2) {
                    vertifyPwd(editText.getText().toString());
                }
            }
        });
    }
    
    private void vertifyPwd(String pwd){
        dialog = new LoadingDialog();
        // The progress dialog opens before the request and is closed first in both the success and
        // the error listener.
        dialog.progressDialogShow(this);
      Map<String, String> map = new HashMap<String, String>();
      // The record id goes out as "cid" here, matching the isSupportVertify request.
      map.put("cid", ""+plid);
      map.put("type", "8");
      map.put("vcode", vcode);
      map.put("pwd", pwd);
      WebAPI.getInstance(this).requestPost(Constant.PROMOTION_PWD_VERTIFY, map, new Response.Listener<String>() {
          
          @Override
          public void onResponse(String res) {
            dialog.progressDialogClose();
            Common.println("优惠券-口令核销：" + res);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(res);
                int m = CheckCallback.checkHttpResult(MyParkInvoiceActivity.this, jsonObject);
                // After a successful check the button is hidden so the same record cannot be
                // submitted again from this screen.
                if(m == 1){
                    dialog.alertDialog(MyParkInvoiceActivity.this, getResources().getString(R.string.my_park_invoice_activity_validate_success), getResources().getString(R.string.my_park_invoice_activity_page_refreshing), getResources().getString(R.string.my_park_invoice_activity_close));
                    pwdVertifyBtn.setVisibility(View.GONE);
                }else{
                    // On a rejected password the same edit dialog is rebuilt, now with the
                    // server's "_e" text in red and the same callback, so each retry runs
                    // vertifyPwd again.
                    dialog.alertEditDialogCallback(MyParkInvoiceActivity.this, null, getResources().getString(R.string.my_park_invoice_activity_input_password_vertify), getResources().getString(R.string.my_park_invoice_activity_input_password), jsonObject.optString("_e"), R.color.red_text, getResources().getString(R.string.my_park_invoice_activity_cancel), getResources().getString(R.string.my_park_invoice_activity_validate), true, false, new EditCallbackListener() {
                                
                        @Override
                        public void EditCallback(int type, MyEditText editText) {
                            if(type == 1) {
                                dialog.editDialogDismiss();
                            } else if(type == 2) {
                                vertifyPwd(editText.getText().toString());
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
          }
      }, new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError err) {
          dialog.progressDialogClose();
          // A null error closes the progress dialog without a toast.
          if (err != null) {
            Common.println("error: " + err.getMessage());
            Toast.makeText(MyParkInvoiceActivity.this, err.getMessage(),
                Toast.LENGTH_SHORT).show();
          }
        }
      });
    }
    
    private void getData(){
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("plid", plid+"");
        WebAPI.getInstance(this).requestPost(Constant.PARK_INVOCICE_DETILS , map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String res) {
                        Common.println(res);
                        // The loading view is hidden as soon as any response arrives, before the
                        // result code is checked.
                        mLoadingView.setVisibility(View.GONE);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(res);
                            int m = CheckCallback.checkHttpResult(MyParkInvoiceActivity.this, jsonObject);
                            if(m == 1){
                                JSONObject data = jsonObject.optJSONObject("d");
                                // The support check is sent only after the details succeed, so the
                                // button stays in its layout state until this second response
                                // returns.
                                isSupportVertify();
                                // The "qrc" string is turned into a 185 by 185 bitmap.
                                qrImg.setImageBitmap(new QRCode().create2DCode(data.optString("qrc"), 185, 185));
                                vcode = data.optString("v");
                                // With "vn" = "Code" and "v" = "1234" the label reads "Code:1234".
                                qr.setText(data.optString("vn")+":"+data.optString("v"));
                                msg.setText(data.optString("msg"));
                            }else if(m == -2){
                                mLoadingView.setMessage(CheckCallback.getMessage(MyParkInvoiceActivity.this, jsonObject));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        // Leaves the loading view in its failed state, where a tap calls getData
                        // again.
                        mLoadingView.setShowLoading(false);
                    }
                });
    }
    
    /**
     * Set only from the support response; a missing "ih" field leaves it false.
     */
    private boolean ih = false;
    private void isSupportVertify(){
        Map<String, String> map = new HashMap<String, String>();
      map.put("cid", ""+plid);
      map.put("type", "8");
      WebAPI.getInstance(this).requestPost(Constant.PROMOTION_IS_SUPPORT_VERTIFY, map, new Response.Listener<String>() {
          
          @Override
          public void onResponse(String res) {
            Common.println("优惠券-是否支持口令核销：" + res);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(res);
                int m = CheckCallback.checkHttpResult(MyParkInvoiceActivity.this, jsonObject);
                if(m == 1){
                    // A missing "d" object throws a JSONException here. A missing "ih"
                    // field reads as false and hides the button.
                    ih = jsonObject.getJSONObject("d").optBoolean("ih");
                    if(ih){
                        pwdVertifyBtn.setVisibility(View.VISIBLE);
                    }else{
                        pwdVertifyBtn.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
          }
      }, new Response.ErrorListener() {

            // Network errors are ignored here, so the button keeps whatever visibility it already
            // had.
            @Override
            public void onErrorResponse(VolleyError err) {
               
            }
      });
    }
}
