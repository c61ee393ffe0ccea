/*
 * Lets the user enter a car plate and start a parking payment for it. getViews pre-fills the plate
 * and a hint from ParkData, and onTextChanged keeps the search button enabled only while the text
 * has at least two characters. A search with an empty plate shows a toast. When
 * ShdycUtil.isShdycByAppType is true, carNumberExists posts the plate, and only a reply whose "d"
 * is 1 leads to bindCarNumber, which posts the user's phone with the plate and opens
 * NewWebViewActivity on a payment URL. Otherwise ParkPaymentActivityV3 is started for a result,
 * and a result code of 200 from it is passed back to this screen's caller before this screen
 * closes.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.ShdycUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCarByPaymentActivityV2 extends BaseActivity implements View.OnClickListener,
        TextWatcher{
    private Header mHeader;
    /** 输入车牌的编辑框 */
    private EditText edit;
    /** 输入车牌的提示框 */
    private TextView message;
    /** 开始搜索的按钮 */
    private TextView search;
    /**
     * Dialog for the plate-existence request; its cancel button drops pending CAR_EXISTS requests.
     */
    private LoadingDialog dialog;//等待信息对号话
    /**
     * Kept apart from dialog so the binding request's cancel button and callbacks dismiss their
     * own dialog, not the existence check's.
     */
    private LoadingDialog bindDialog;//等待信息对号话


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_search_car_by_payment_activity_v2);
        getViews();
        setOnClickListener();
    }

    /**
     * Must run before setOnClickListener, which uses the views found here.
     */
    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.park_search_car_by_payment_activity_payment);

        edit = (EditText) findViewById(R.id.edit);
        search = (TextView) findViewById(R.id.search);
        message = (TextView) findViewById(R.id.message);

        // The hint is replaced only when a saved value exists; otherwise the layout's own text
        // stays.
        if (!TextUtils.isEmpty(ParkData.getParkingPfn(this))) {
            message.setText(ParkData.getParkingPfn(this));
        }

        // The watcher is added only after getViews, so setText here does not reach onTextChanged
        // and the button state has to be set by hand. The rule is the same: a saved "A" leaves the
        // button disabled and gray, while "AB" enables it with the red background.
        if (!TextUtils.isEmpty(ParkData.getCarNumber(this))) {
            edit.setText(ParkData.getCarNumber(this));
            if (ParkData.getCarNumber(this).length() >= 2){
                search.setEnabled(true);
                search.setBackground(getResources().getDrawable(R.drawable.red_radius_2));
            }else{
                search.setEnabled(false);
                search.setBackground(getResources().getDrawable(R.drawable.gray_radius_2));
            }
        }else{
            search.setEnabled(false);
            search.setBackground(getResources().getDrawable(R.drawable.gray_radius_2));
        }

    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        search.setOnClickListener(this);
        edit.addTextChangedListener(this);
    }

    /**
     * Reads the plate from the edit box at call time and sends it as "plateNo". Replies are
     * handled only when checkHttpResult returns 1, and any "d" value other than 1 ends the flow
     * silently. JSON parse errors are only printed.
     */
    private void carNumberExists(){
        dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(SearchCarByPaymentActivityV2.this, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                WebAPI.getInstance(SearchCarByPaymentActivityV2.this).cancelAllByTag(Constant.CAR_EXISTS);
                dialog.progressDialogDismiss();
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("plateNo", edit.getText().toString());
        WebAPI.getInstance(this).requestPost(Constant.CAR_EXISTS, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Common.println(response);
                dialog.progressDialogDismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = CheckCallback.checkHttpResult(SearchCarByPaymentActivityV2.this, jsonObject);
                    if (result == 1) {
                        // optInt gives 0 when "d" is missing or not a number, so such a reply
                        // counts as the plate not existing.
                        int isExists = jsonObject.optInt("d");
                        if (isExists == 1){
                            bindCarNumber();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.progressDialogDismiss();
                // Both branches dismiss the dialog first, so a failed request never leaves the
                // spinner up.
                if (error != null) {
                    Common.println("error: " + error.getMessage());
                }
            }
        });
    }

    /**
     * Sends the user's phone as "b" and the plate as "cph". On result 1 it opens the web page, and
     * other results or errors only close the dialog.
     */
    private void bindCarNumber(){
        bindDialog = new LoadingDialog();
        bindDialog.progressDialogShowIsCancelable(SearchCarByPaymentActivityV2.this, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                WebAPI.getInstance(SearchCarByPaymentActivityV2.this).cancelAllByTag(Constant.BIND_CAR_NUMBER);
                bindDialog.progressDialogDismiss();
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("b", UserData.getUserPhone(this));
        map.put("cph", edit.getText().toString());
        WebAPI.getInstance(this).requestPost(Constant.BIND_CAR_NUMBER, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Common.println(response);
                bindDialog.progressDialogDismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = CheckCallback.checkHttpResult(SearchCarByPaymentActivityV2.this, jsonObject);
                    if (result == 1) {
                        Intent intent = new Intent(SearchCarByPaymentActivityV2.this, NewWebViewActivity.class);
                        // The plate is read again here, when the reply arrives, and appended as
                        // the id value; for plate "AB123" the URL ends in
                        // "v2/Park/ParkPayShdyc?pid=1&id=AB123".
                        intent.putExtra("url",Constant.APP_LAPP_URL+"v2/Park/ParkPayShdyc?pid=1&id=" + edit.getText().toString());
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                bindDialog.progressDialogDismiss();
                if (error != null) {
                    Common.println("error: " + error.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The header's left button was given this listener, so its clicks arrive with id new_back.
        // The keyboard is closed before the activity finishes.
        if (v.getId() == R.id.new_back) {
            SystemInfoUtil.closeBoard(this);
            finish();
        } else if (v.getId() == R.id.search) {
            parkPayment();
        }
    }

    /**
     * Because the button stays disabled below two characters, this empty check acts as a second
     * guard against a blank plate.
     */
    private void parkPayment() {
        if (TextUtils.isEmpty(edit.getText().toString())) {// 空输入
            Toast.makeText(this,
                    R.string.park_search_car_by_payment_activity_input_plate_num,
                    Toast.LENGTH_LONG).show();
        }else {
            if (ShdycUtil.isShdycByAppType(this)){
                if (ShdycUtil.isShdycByAppType(this))
                    carNumberExists();
            }else{
                // The non-Shdyc route hands the plate to the next screen under the key
                // "parkNumber".
                Intent intent = new Intent(this, ParkPaymentActivityV3.class);
                intent.putExtra("parkNumber", edit.getText().toString());
                // The request code 200 is not checked on return; onActivityResult looks only at
                // the result code.
                startActivityForResult(intent, 200);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that finishes with result code 200 makes this screen finish with 200 as well, so
        // the outcome moves one screen further back; any other code leaves this screen open.
        if (resultCode == 200) {
            setResult(200);
            finish();
        }
    }

    /**
     * Empty because the button state depends only on the text after a change, which onTextChanged
     * already receives.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    /**
     * Runs on every edit. An empty string or a single character disables the button and turns it
     * gray, and two or more characters, e.g. "AB", enable it in red.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Common.println("count:"+count);
        if (!TextUtils.isEmpty(s)){
            if (s.length() >= 2){
                search.setEnabled(true);
                search.setBackground(getResources().getDrawable(R.drawable.red_radius_2));
            }else{
                search.setEnabled(false);
                search.setBackground(getResources().getDrawable(R.drawable.gray_radius_2));
            }
        }else{
            search.setEnabled(false);
            search.setBackground(getResources().getDrawable(R.drawable.gray_radius_2));
        }
    }

    /**
     * Left empty; the button state is already settled in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }


}
