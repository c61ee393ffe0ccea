/*
 * Lets a logged-in user take a queue number. The user picks a party size from a ten-cell grid and
 * confirms name, phone and title, and the screen gets a location fix before it posts the request.
 * Control runs from onClick to locateBaidu, then through the coordinate callback to submit, and
 * then to the network response, which opens the user's queue list when the result check returns 1.
 * peopleNum, lat, lng and dialog are shared by these steps, and submit refuses to send while
 * peopleNum is still 0.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.food.MyFoodQueueListActivityV3;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.GridViewByScrollView;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodCollarNumberActivityV2 extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Header mHeader;

	private Button foodGet;

	private LoadingView mLoadingView;

	private GridViewByScrollView foodCollarGridview;

	private FoodCollarNumberAdpter adapter;
	private ArrayList<JSONObject> arrayList;

	private MyEditText name;
	private MyEditText phone;
	private RadioButton mr;
	private RadioButton ms;
	private String deskNumber;
	/**
	 * Restaurant id from the "sid" extra. It stays -1 when the extra is absent and is sent as-is
	 * in the request.
	 */
	private int sid = -1;
	/**
	 * Shared by the locating and submitting steps. Each step creates a new LoadingDialog here, and
	 * the cancel and response callbacks dismiss whichever dialog the field holds when they run.
	 */
	private LoadingDialog dialog;
	/**
	 * Party size chosen in the grid, equal to position + 1. 0 means nothing is picked yet, and 10
	 * is the "10+" cell.
	 */
	private int peopleNum = 0;
	/**
	 * Filled by the coordinate callback. Both stay 0 until a fix arrives.
	 */
	double lat = 0;
	double lng = 0;
	/**
	 * Passed to Common.getCoordinate on each locating attempt; cancelling the locating dialog sets
	 * it to 6.
	 */
	int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_collar_number_v2);
		sid = getIntent().getIntExtra("sid", -1);
		deskNumber = getIntent().getStringExtra("deskNumber");
		getViews();
		setAdapter();
		setOnClickListener();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.food_collar_number_activity_v2_header_text);
		foodGet = (Button) findViewById(R.id.food_get);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		foodCollarGridview = (GridViewByScrollView) findViewById(R.id.food_collar_gridview);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		name = (MyEditText) findViewById(R.id.name);
		phone = (MyEditText) findViewById(R.id.phone);
		mr = (RadioButton) findViewById(R.id.mr);
		ms = (RadioButton) findViewById(R.id.ms);
		// Prefills the form from stored user data. A stored sex of "1" checks mr, any other
		// non-empty value checks ms, and no value defaults to mr.
		name.setText(UserData.getUserName(this));
		phone.setText(UserData.getUserPhone(this));
		String sex = UserData.getUserSex(this);
		Common.println("sexsex:" + sex);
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
		foodGet.setOnClickListener(this);
		foodCollarGridview.setOnItemClickListener(this);
	}

	/**
	 * Builds ten cell models, each with "is" false and a "pn" label. Indexes 0–8 give "1" to "9",
	 * and index 9 gives "10+". The list is handed to the adapter, and onItemClick later edits
	 * these same objects.
	 */
	private void setAdapter() {
		arrayList = new ArrayList<JSONObject>();
		for (int i = 0; i < 10; i++) {
			JSONObject json = new JSONObject();
			try {
				json.put("is", false);
				if (i < 9) {
					json.put("pn", "" + (i + 1));
				} else {
					json.put("pn", (i + 1) + "+");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			arrayList.add(json);
		}
		adapter = new FoodCollarNumberAdpter(this, arrayList);
		foodCollarGridview.setAdapter(adapter);
	}

	private void submit() {
		if (peopleNum == 0) {
			Toast.makeText(this,
					R.string.food_collar_number_activity_v2_toast_msg,
					Toast.LENGTH_SHORT).show();
		} else {
			// Starts as "1" so the request carries a value even if neither button is checked; only
			// a checked ms sends "2".
			String sex = "1";
			if (mr.isChecked()) {
				sex = "1";
			} else if (ms.isChecked()) {
				sex = "2";
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("sid", "" + sid);
			map.put("peopleNum", "" + peopleNum);
			map.put("n", name.getText().toString().trim());
			map.put("b", phone.getText().toString().trim());
			map.put("g", sex);
			// Coordinates are sent only when both are non-zero; e.g. lat 0 with lng 116 sends
			// neither.
			if (lng != 0 && lat != 0) {
				map.put("lat", "" + lat);
				map.put("lng", "" + lng);
			}
			dialog = new LoadingDialog();
			// Cancelling this dialog also asks WebAPI to cancel requests tagged with the same
			// constant that the post below targets.
			dialog.progressDialogShowIsCancelable(FoodCollarNumberActivityV2.this,
					getResources().getString(R.string.food_collar_number_activity_v2_processing),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.progressDialogDismiss();
							WebAPI.getInstance(FoodCollarNumberActivityV2.this).cancelAllByTag(Constant.SUBMIT_COLLAR_NUMBER_V2);
						}
					});
			WebAPI.getInstance(FoodCollarNumberActivityV2.this).requestPost(
					Constant.SUBMIT_COLLAR_NUMBER_V2, map,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Common.println("========= response: " + response);
							dialog.progressDialogDismiss();
							try {
								JSONObject jsonObject = new JSONObject(response);
								// Only a check result of 1 moves on to the queue list; any other
								// result leaves the user on this form.
								if (CheckCallback.checkHttpResult(
										FoodCollarNumberActivityV2.this, jsonObject) == 1) {
									Intent intent = new Intent(
											FoodCollarNumberActivityV2.this,
											MyFoodQueueListActivityV3.class);
									startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.progressDialogDismiss();
							Common.println("submit:" + error.getMessage());
							if (error.networkResponse != null) {
								Common.println("submit:"
										+ error.networkResponse.statusCode);
							}
						}
					});
		}
	}

	/**
	 * Shows a cancellable positioning dialog and asks Common for a coordinate. A fix stores
	 * lat/lng and calls submit. restart closes the dialog and calls locateBaidu again, so each
	 * failure starts a new attempt with a new dialog.
	 */
	private void locateBaidu() {
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(
				this,
				getResources().getString(
						R.string.food_collar_number_activity_v2_positioning),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.progressDialogDismiss();
						i = 6;
					}
				});
		Common co = new Common(this);
		co.getCoordinate(this, i);
		co.setOnCallBackListener(new Common.CoCallBack() {

			@Override
			public void getCoordinate(double mLat, double mLng) {
				dialog.progressDialogDismiss();
				Common.println("定位成功");
				lat = mLat;
				lng = mLng;
				submit();
			}

			@Override
			public void restart() {
				dialog.progressDialogDismiss();
				Common.println("定位失败");
				locateBaidu();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before handling any click.
		SystemInfoUtil.closeBoard(FoodCollarNumberActivityV2.this);
		if (v.getId() == R.id.new_back) {
			this.finish();
		} else if (v.getId() == R.id.food_get) {
			Common.uploadBehavior(getApplicationContext(),
                    UserActions.UserActionEnum.FoodLineUpAddBtn,
                    getLocalClassName());
			// The short-circuit order matters. Login is checked first, then the name with the
			// bounds 1 and 18, then the phone, and locating starts only when all three pass.
			if (UserUtil.isLogin(this)
					&& new CheckParams(this).isName(name.getText().toString(),
							name, 1, 18)
					&& new CheckParams(this).isPhone(phone.getText().toString(),
							phone)) {
				locateBaidu();
			}
		}
	}

	/**
	 * Sets "is" true on the tapped cell only, clears it on the rest and records peopleNum. E.g.
	 * tapping position 3 highlights "4" and sets peopleNum to 4. Any exception is swallowed
	 * silently.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			for (int i = 0; i < arrayList.size(); i++) {
				if (i == position) {
					arrayList.get(i).put("is", true);
					peopleNum = position + 1;
				} else {
					arrayList.get(i).put("is", false);
				}

			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
}
