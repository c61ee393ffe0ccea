/*
 * Lets the user pick one of two gender options and submits the choice to the server. The starting
 * value comes from the launching intent's "sex" extra and is held in the sex field. setImg mirrors
 * that field onto the two indicator images, and tapping either row replaces the field with that
 * row's view tag. Saving shows a cancelable loading dialog, logs a behavior event and posts the
 * value. Only a successful server result stores it in UserData, hands it back with result code
 * MODIFY_SEX and closes the screen.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyGenderActivity extends BaseActivity implements OnClickListener {
	private StringUtil mStringUtil;
	private LoadingDialog dialog;
	/**
	 * 新标题中的后退按钮
	 */
	private LinearLayout back;
	/**
	 * 完成
	 */
	private LinearLayout save;

	/**
	 * 性别修改界面关闭后返回的结果集
	 */
	public static final int MODIFY_SEX = 12;

	private static final int SEX = 1;

	/**
	 * The two rows are the choices, and each row's view tag holds the value that becomes sex; mr
	 * and ms are their indicator images.
	 */
	private RelativeLayout mrRel, msRel;
	private ImageView mr, ms;
	/**
	 * Selection shared by onClick, setImg and save: "1" marks mr as selected and any other value
	 * marks ms. onCreate overwrites this default with the intent extra.
	 */
	private String sex = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_gender_activity);
		mStringUtil = StringUtil.getInstance(this);
		// Must come before setImg, which reads sex to decide which image shows as selected.
		sex = getIntent().getStringExtra("sex");
		// Views are looked up first because setImg writes to mr and ms.
		getViews();
		setImg();
	}

	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		save = (LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		findViewById(R.id.right_img).setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.right_text);
		tv.setText(R.string.modify_gender_activity_save);
		tv.setVisibility(View.VISIBLE);
		tv = (TextView) findViewById(R.id.text);
		tv.setText(R.string.modify_gender_activity_set_gender);
		
		mr = (ImageView)findViewById(R.id.mr);
		ms = (ImageView)findViewById(R.id.ms);
		
		mrRel = (RelativeLayout)findViewById(R.id.mr_rel);
		msRel = (RelativeLayout)findViewById(R.id.ms_rel);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		mrRel.setOnClickListener(this);
		msRel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Runs before every tap, so the keyboard is closed whichever view was pressed.
		SystemInfoUtil.closeBoard(this);
		if(v.getId() == R.id.new_share){
			save();
		}else if(v.getId()==R.id.new_back){
			this.finish();
		}else if(v.getId()==R.id.mr_rel){
			// The value comes from the row's tag in the layout, so what the server receives is
			// whatever that tag holds, not a constant from this class.
			sex = v.getTag().toString();
			setImg();
		}else if(v.getId()==R.id.ms_rel){
			sex = v.getTag().toString();
			setImg();
		}

	}

	/**
	 * Exactly one indicator is selected at a time. For example, sex "1" gives mr btn_selected and
	 * ms btn_unselected, and "2" gives the reverse.
	 */
	private void setImg(){
		if(sex.equals("1")){
			mr.setImageResource(R.drawable.btn_selected);
			ms.setImageResource(R.drawable.btn_unselected);
		}else{
			mr.setImageResource(R.drawable.btn_unselected);
			ms.setImageResource(R.drawable.btn_selected);
		}
	}
	
	 /**
     * 提交性别修改
     */
    private void save() {
    	// A fresh dialog is built on each save. Its cancel action dismisses it and finishes the
    	// activity without waiting for the response.
    	dialog = new LoadingDialog();
    	dialog.progressDialogShowIsCancelable(this, mStringUtil.getString(R.string.modify_gender_activity_processing),
		        new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
				        dialog.progressDialogDismiss();
				        ModifyGenderActivity.this.finish();
			        }
		        });
    	Common.uploadBehavior(getApplicationContext(),
				UserActionEnum.UserSexModifyBtn,
				this.getLocalClassName());
    	Map<String,String> map = new HashMap<String, String>();
    	// The server receives the current selection under the key "g".
    	map.put("g", sex);
    	WebAPI.getInstance(this).requestPost(Constant.GENDER_MODIFY, map, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						// Closed before parsing, so the dialog goes away even when the body is not
						// valid JSON.
						dialog.progressDialogClose();
						JSONObject obj = new JSONObject(response);
						// A result of 1 is success. Any other value leaves the screen open with
						// the dialog already closed.
						if (CheckCallback.checkHttpResult(ModifyGenderActivity.this, obj)==1) {
							UserData.setUserSex(ModifyGenderActivity.this, sex);
							Intent i = new Intent();
							i.putExtra("sex", sex);
							// The caller sees result code MODIFY_SEX (12) rather than RESULT_OK,
							// and the new value is in the "sex" extra.
							setResult(MODIFY_SEX, i);
							ModifyGenderActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Network errors are only logged here. The loading dialog stays up until the
					// user cancels it.
					Common.println("error:"+error.getMessage());
					
				}
			});
    
    }

}
