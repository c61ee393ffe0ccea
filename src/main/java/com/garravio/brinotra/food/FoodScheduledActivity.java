/*
 * Table booking form for one shop: it pre-fills name, phone and title from stored user data and
 * opens three picker screens for party size, meal time and seat type. Picker results arrive in
 * onActivityResult, which fills the matching text views and saves the chosen ids, the party size
 * as the number text's tag and the seat id in sitid. On the book button submit checks the fields
 * in order, builds a parameter map and posts it to Constant.SCHEDULED_v2 behind a cancellable
 * loading dialog, opening the booking list when the server result is 1. The shop id comes from the
 * launching intent and is passed to two pickers and to the request.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.food.MyFoodScheduledListActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodScheduledActivity extends BaseActivity implements View.OnClickListener {
	private Button bookNow;
	private Header mHeader;
	private MyEditText nameEdit;
	private MyEditText phoneEdit;
	private RelativeLayout numberRel;
	private RelativeLayout timeRel;
	private RelativeLayout sitRel;
	private TextView numberText;
	private TextView timeText;
	private TextView sitText;
	/**
	 * Last chosen picker ids, handed back to the pickers so they can mark the current choice; -1
	 * means nothing chosen yet.
	 */
	private int personSelectId=-1,timeSelectId=-1;

	private CheckBox sun;
	private CheckBox smoke;
	private CheckBox window;
	private CheckBox check;
	private EditText remarkEdit;
	private RadioButton mr;
	private RadioButton ms;

	/**
	 * Shop id from the intent extra "sid", -1 if absent.
	 */
	private int sid = -1;

	/**
	 * Seat type id set only by the seat picker result; submit refuses to send while it is -1.
	 */
	private int sitid = -1;
	LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_scheduled_activity);
		sid = getIntent().getIntExtra("sid", -1);
		// Read before getViews because the header title is set there; a missing extra makes this
		// null, replacing the "" initializer.
		shopName = getIntent().getStringExtra("shopName");
		getViews();
		setOnClickListener();
	}

	private String shopName = "";

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		bookNow=(Button) findViewById(R.id.book_now);
		mHeader.setHeaderText(shopName);
		numberRel = (RelativeLayout) findViewById(R.id.number_rel);
		timeRel = (RelativeLayout) findViewById(R.id.time_rel);
		sitRel = (RelativeLayout) findViewById(R.id.sit_rel);
		numberText = (TextView) findViewById(R.id.number);
		timeText = (TextView) findViewById(R.id.time);
		sitText = (TextView) findViewById(R.id.sit);
		sun = (CheckBox) findViewById(R.id.sun);
		smoke = (CheckBox) findViewById(R.id.smoke);
		window = (CheckBox) findViewById(R.id.window);
		check = (CheckBox) findViewById(R.id.check);
		nameEdit = (MyEditText) findViewById(R.id.name);
		phoneEdit = (MyEditText) findViewById(R.id.phone);
		mr = (RadioButton) findViewById(R.id.mr);
		ms = (RadioButton) findViewById(R.id.ms);
		remarkEdit = (EditText) findViewById(R.id.remark_edittext);

		nameEdit.setText(UserData.getUserName(this));
		phoneEdit.setText(UserData.getUserPhone(this));
		String sex = UserData.getUserSex(this);
		Common.println("sexsex:" + sex);
		// Stored sex "1" checks the first radio button, any other non-empty value the second, and
		// an empty value falls back to the first.
		if (!TextUtils.isEmpty(sex)) {
			if (sex.equals("1")) {
				mr.setChecked(true);
			} else {
				ms.setChecked(true);
			}
		} else {
			mr.setChecked(true);
		}
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		bookNow.setOnClickListener(this);
		numberRel.setOnClickListener(this);
		timeRel.setOnClickListener(this);
		sitRel.setOnClickListener(this);
	}

	/**
	 * Does nothing unless UserUtil.isLogin reports a logged-in user.
	 */
	private void submit() {
		if (UserUtil.isLogin(this)) {
			String name = "";
			String phone = "";
			String number = "";
			String time = "";
			String remark = "";
			CheckParams checkParams = new CheckParams(this);

			// Checks run in order: party size, time, seat text, then seat id, and the first
			// failure shows a toast and stops.
			if (TextUtils.isEmpty(numberText.getText().toString())) {
				Toast.makeText(this, R.string.food_scheduled_activity_people_num_illegal, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(timeText.getText().toString())) {
				Toast.makeText(this, R.string.food_scheduled_activity_meal_time_illegal, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(sitText.getText().toString())) {
				Toast.makeText(this, R.string.food_scheduled_activity_choose_seats_type, Toast.LENGTH_SHORT).show();
			} else if (sitid == -1 && !check.isChecked()) {
				Toast.makeText(this, R.string.food_scheduled_activity_choose_seats_type, Toast.LENGTH_SHORT).show();
			} else if (sitid == -1) {
				Toast.makeText(this, R.string.food_scheduled_activity_choose_seats_type, Toast.LENGTH_SHORT).show();
			} else if (checkParams.isName(nameEdit.getText().toString(), nameEdit, 1, 18)) {
				name = nameEdit.getText().toString();
				// Defaults to "1" when neither radio button is checked.
				String sex = "1";
				if (mr.isChecked()) {
					sex = "1";
				} else if (ms.isChecked()) {
					sex = "2";
				}
				if (checkParams.isPhone(phoneEdit.getText().toString(), phoneEdit)) {
					phone = phoneEdit.getText().toString();
					// The party size comes from the tag, the bare "n" value set by the picker
					// result, not from the display text with its unit.
					number = numberText.getTag().toString();
					// Seconds are appended to the picked time, e.g. "18:30" becomes "18:30:00".
					time = timeText.getText().toString() + ":00";
					remark = remarkEdit.getText().toString();
					// Each checkbox is sent as "1" when checked and "0" otherwise.
					String smoke_str = "0";
					String sun_str = "0";
					String window_str = "0";
					String check_str = "0";
					if (smoke.isChecked()) {
						smoke_str = "1";
					}
					if (sun.isChecked()) {
						sun_str = "1";
					}
					if (window.isChecked()) {
						window_str = "1";
					}
					if (check.isChecked()) {
						check_str = "1";
					}

					Map<String, String> map = new HashMap<>();
					map.put("n", name);
					map.put("b", phone);
					map.put("sid", "" + sid);
					map.put("pc", number);
					map.put("stid", "" + sitid);
					map.put("sm", smoke_str);
					map.put("su", sun_str);
					map.put("nw", window_str);
					map.put("it", check_str);
					map.put("g", "" + sex);
					map.put("ot", time);
					map.put("mn", remark);

					dialog = new LoadingDialog();
					// Cancelling closes the dialog and cancels WebAPI requests tagged
					// Constant.GET_SCHEDULED_TIME.
					dialog.progressDialogShowIsCancelable(FoodScheduledActivity.this, getResources().getString(R.string.food_scheduled_activity_try_to_book), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.progressDialogClose();
							WebAPI.getInstance(FoodScheduledActivity.this).cancelAllByTag(Constant.GET_SCHEDULED_TIME);
						}
					});

					WebAPI.getInstance(FoodScheduledActivity.this).requestPost(Constant.SCHEDULED_v2, map,
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									// The dialog closes before parsing, so it goes away even when
									// the body is not valid JSON.
									dialog.progressDialogClose();
									Common.println(response);
									try {
										JSONObject jsonObject = new JSONObject(response);
										// Only a result of 1 from CheckCallback opens the booking
										// list; this screen is not finished and stays on the back
										// stack.
										if (CheckCallback.checkHttpResult(FoodScheduledActivity.this, jsonObject) == 1) {
											Intent intent = new Intent(FoodScheduledActivity.this, MyFoodScheduledListActivityV2.class);
											startActivity(intent);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// Network errors only log the status code, when there is one,
									// and close the dialog, with no message to the user.
									if (error.networkResponse != null)
										Common.println("onErrorResponse:" + error.networkResponse.statusCode);
									dialog.progressDialogClose();
								}
							});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The soft keyboard is hidden on every handled click before acting.
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.number_rel) {
			// Request codes 100, 200 and 500 pick the branch in onActivityResult that reads each
			// picker's result.
			Intent intent = new Intent(this, FoodScheduledPersonActivity.class);
			intent.putExtra("selectId", personSelectId);
			startActivityForResult(intent, 100);

		} else if (v.getId() == R.id.sit_rel) {
			Intent intent = new Intent(this, FoodScheduledBoxActivity.class);
			intent.putExtra("sitid", sitid);
			intent.putExtra("sid", sid);
			startActivityForResult(intent, 200);
		} else if (v.getId() == R.id.time_rel) {
			Intent intent = new Intent(this, FoodScheduledTimeActivity.class);
			intent.putExtra("selectId", timeSelectId);
			intent.putExtra("sid", sid);
			startActivityForResult(intent, 500);
		} else if (v.getId() == R.id.book_now) {
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.FoodBookAddBtn, getLocalClassName());
			submit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked; any non-null result intent is used, e.g. a JSON string
		// {"n":"4","id":2} sets the text to "4" plus the unit, the tag to "4" and personSelectId
		// to 2.
		if (requestCode == 100) {
			if (data != null) {
				if (null != data) {
					try {
						JSONObject mJson = new JSONObject(data.getStringExtra("data"));
						String n = mJson.optString("n");
						String ds = getResources().getString(R.string.food_scheduled_activity_customers_unit);
						numberText.setText(n + ds);
						numberText.setTag(n);
						personSelectId=mJson.optInt("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == 200) {
			if (data != null) {
				try {
					// The seat picker returns JSON with "pc" for display and "sitid" for the
					// request.
					JSONObject mJson = new JSONObject(data.getStringExtra("data"));
					String pc = mJson.optString("pc");
					String ds = getResources().getString(R.string.food_scheduled_activity_seats_unit);
					sitText.setText(pc + ds);
					sitid = mJson.optInt("sitid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 500) {
			if (data != null) {
				// The time picker returns a plain string plus an int "selectId", -1 if missing.
				String time=data.getStringExtra("data");
				timeSelectId=data.getIntExtra("selectId", -1);
				timeText.setText(time);
				timeText.setTag(time);
			}
		}
	}

}
