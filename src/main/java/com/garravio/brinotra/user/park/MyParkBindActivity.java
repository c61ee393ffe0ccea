/*
 * Lets the user bind up to two license plates, one per slot, each slot with its own save button.
 * getData fetches the plates already bound and fills the slots, greying out and disabling the save
 * button of each filled slot; the loading view's retry reissues that request. A save click checks
 * its slot's text in savePlate, and if the text is non-empty, save posts it and disables that
 * slot's button on success.
 */
package com.garravio.brinotra.user.park;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyParkBindActivity extends BaseActivity implements View.OnClickListener{
    private EditText carPlateOne, carPlateTwo;
    private TextView saveOne, saveTwo;
    /**
     * Replaced by each save call; the callbacks close whichever dialog the field holds when they
     * run.
     */
    private LoadingDialog dialog;
    private LoadingView loadingView;
    private Header header;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_parking_bind);
        getView();
        getData();

        // Retry after a failed load; getData shows the loading state again before requesting.
        loadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }
    
    /**找到View*/
    private void getView(){
    	carPlateOne = (EditText) findViewById(R.id.car_plate_one);
    	carPlateTwo = (EditText) findViewById(R.id.car_plate_two);
    	saveOne = (TextView) findViewById(R.id.save_one);
    	saveTwo = (TextView) findViewById(R.id.save_two);
    	loadingView = (LoadingView) findViewById(R.id.loadingpage);
    	header = (Header) findViewById(R.id.header);
    	
    	header.setHeaderText(R.string.my_park_bind_activity_bind_plate);
    	header.setLeftClickListener(this);
    	
    	saveOne.setOnClickListener(this);
    	saveTwo.setOnClickListener(this);
    }
    
    private void getData(){ 
        loadingView.setShowLoading(true);
        Map<String, String> params = new HashMap<>();
        // Sends an empty parameter map.
        WebAPI.getInstance(this).requestPost(Constant.GET_PLATE_NOS, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	loadingView.setVisibility(View.GONE);
                try {
					JSONObject jsonObject = new JSONObject(response);
					// Success is judged by the return value of CheckCallback.checkHttpResult
					// rather than by reading m directly.
					int m = CheckCallback.checkHttpResult(MyParkBindActivity.this, jsonObject);
					//判断请求是否成功
					if(m == 1){
						// optJSONArray returns null if "pns" is missing, which is treated as an
						// empty list. Lengths other than 1 or 2 leave both slots editable.
						JSONArray array = jsonObject.getJSONObject("d").optJSONArray("pns");
						if(array == null){
							array = new JSONArray();
						}
						// One plate fills slot one only; slot two stays editable with its button
						// active.
						if(array.length() == 1){
							carPlateOne.setText(array.optString(0));
							saveOne.setBackgroundResource(R.drawable.gray_radius_2);
							saveOne.setClickable(false);
						}else if(array.length() == 2){
							carPlateOne.setText(array.optString(0));
							carPlateTwo.setText(array.optString(1));
							saveOne.setBackgroundResource(R.drawable.gray_radius_2);
							saveTwo.setBackgroundResource(R.drawable.gray_radius_2);
							saveOne.setClickable(false);
							saveTwo.setClickable(false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// Unlike the success path, which hides the loading view, an error keeps it visible
            	// and switches showLoading off.
            	loadingView.setShowLoading(false);
                Common.println("error:" + error.getMessage());
            }
        });
    }
    
    
    //判断输入框是否为空，不为空则保存车牌号
    private void savePlate(int number){
    	// number selects the slot; values other than 1 or 2 do nothing. The text is not trimmed,
    	// so only a truly empty field is rejected.
    	if(number == 1){
    		String plate =carPlateOne.getText().toString();
    		if(TextUtils.isEmpty(plate)){
    			Toast.makeText(this,getResources().getString(R.string.my_park_bind_activity_please_input_plate_number), Toast.LENGTH_SHORT).show();
    		}else{
						save(plate,number);
    			}
    	}else if(number == 2){
    		String plate =carPlateTwo.getText().toString();
    		if(TextUtils.isEmpty(plate)){
    			Toast.makeText(this,getResources().getString(R.string.my_park_bind_activity_please_input_plate_number), Toast.LENGTH_SHORT).show();
    		}else{
					save(plate,number);
    			}
    	}
    }
    
    /**
     * number is final so the response listener can use it to pick which button to disable.
     */
    private void save(String plate,final int number){
    	dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(this,getResources().getString(R.string.my_park_bind_activity_please_saving_plate_number));
        Map<String, String> params = new HashMap<>();
        params.put("cph", plate);
        // The behavior is uploaded before the request, so it is recorded whether or not the save
        // succeeds.
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MallCardBindCardNumBtn, getLocalClassName());
        WebAPI.getInstance(this).requestPost(Constant.BIND_PLATE_NO, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog is closed first, so it also closes when parsing fails.
				dialog.progressDialogClose();
				try {
	                JSONObject jObj = new JSONObject(response);
	                boolean result = false;
	                // Only m == 1 counts as success; a missing m throws and is only logged, with
	                // no toast.
	                if(jObj.getInt("m") == 1){
	                	result = true;
	                }
	                if (result) {
	                	if(number==1){
		                	saveOne.setBackgroundResource(R.drawable.gray_radius_2);
		                	saveOne.setClickable(false);
	                	}else if(number==2){
		                	saveTwo.setBackgroundResource(R.drawable.gray_radius_2);
	                		saveTwo.setClickable(false);
	                	}
						Toast.makeText(MyParkBindActivity.this, getResources().getString(R.string.my_park_bind_activity_please_save_success), Toast.LENGTH_SHORT).show();
                    }else{
                    	CheckCallback.Toast(MyParkBindActivity.this, jObj);
                    }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
			}
		},new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
    			// Network errors just close the dialog; the slot stays editable for another try.
    			dialog.progressDialogClose();
            }
        });
    }

	@Override
	public void onClick(View v) {
		// The header back view finishes without setting a result.
		if (v.getId() ==  R.id.new_back) {
			finish();
		}else if (v.getId() == R.id.save_one) {
			savePlate(1);
		}else if (v.getId() == R.id.save_two) {
			savePlate(2);
		}
	}
}
