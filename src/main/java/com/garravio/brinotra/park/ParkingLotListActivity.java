/*
 * Shows two lists of parking lots, mall lots and outdoor long-term lots, each fetched with a POST
 * and rendered as inflated rows. onCreate starts the mall request, and the mall success callback
 * starts the outdoor request. The outdoor callback saves both raw responses together in
 * ParkListDB, so it relies on mallParkListInfo having been set by the mall callback. MallConfig
 * decides which header buttons appear. Screens opened from here use CLOST_ALL as the request code,
 * and a child that finishes with result code CLOST_ALL closes this screen too.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.LookingForwardActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.ParkListDB;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.MainUtil;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车场列表
 *
 */
public class ParkingLotListActivity extends BaseActivity implements
		View.OnClickListener {

	private Header mHeader;

	private LinearLayout indoorLin, outdoorLin;

	private FrameLayout indoorFra, outdoorFra;

	private TextView indoorText;

	private StringUtil mStringUtil;

	private ParkFeeUtil feeUtil;

	/**
	 * Both flags start true. A flag becomes false only when its response had status 1 and an empty
	 * list. The outdoor callback reads both to decide between the whole-screen no-data view and
	 * hiding just the outdoor section.
	 */
	private boolean isIndoorData = true, isOutdoorData = true;// 商场，户外长期是否有数据

	/**
	 * Used as the request code for every child screen opened here, and compared against the result
	 * code in onActivityResult.
	 */
	public static final int CLOST_ALL = 200;
	
	/** 商场停车场数据 */

	private String mallParkListInfo = "";

	/** 户外长期停车场数据 */

	private String outParkListInfo = "";

	private LoadingView mIndoorLoadingView;

	private LoadingView mOutdoorLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_lot_list_activity);
		mStringUtil = StringUtil.getInstance(this);
		feeUtil = new ParkFeeUtil(this);

		// Views must be bound before getIndoorData runs, because its callbacks and the retry
		// listeners use the loading views and layouts.
		getView();
		getIndoorData();
		setOnClickListener();
	}

	private void getView() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.parking_lot_list_activity_parking_lot);
		indoorLin = (LinearLayout) findViewById(R.id.indoor_lin);
		outdoorLin = (LinearLayout) findViewById(R.id.outdoor_lin);
		indoorFra = (FrameLayout) findViewById(R.id.indoor_fra);
		outdoorFra = (FrameLayout) findViewById(R.id.outdoor_fra);
		indoorText = (TextView) findViewById(R.id.indoor_text);
		mIndoorLoadingView = (LoadingView) findViewById(R.id.loading_view_indoor);
		// Retrying a failed mall load repeats the whole chain, since the outdoor fetch is started
		// from the mall success callback.
		mIndoorLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getIndoorData();
			}
		});
		mOutdoorLoadingView = (LoadingView) findViewById(R.id.loading_view_outdoor);
		// Retrying the outdoor load fetches only the outdoor list and saves it with whatever
		// mallParkListInfo currently holds.
		mOutdoorLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getOutdoorData();
			}
		});
		
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		new MainUtil(this);
		// With no stored config, no right-side header buttons are shown. If payment is enabled and
		// carMode is 2, both the payment and find-car texts are set. If only one of these holds,
		// only its text is set. All clicks land in onClick.
		MallConfig config = new MallConfigDB(ParkingLotListActivity.this)
				.getMallConfig();
		if (config != null) {
			if (config.getParkPayment() && config.getCarMode() == 2) {
				mHeader.setRightText(
						mStringUtil
								.getString(R.string.parking_lot_list_activity_payment),
						mStringUtil
								.getString(R.string.parking_lot_list_activity_find_car));
				mHeader.setRightTextClickListener(this, this);

			} else if (config.getParkPayment()) {
				mHeader.setRightText1(mStringUtil
						.getString(R.string.parking_lot_list_activity_payment));
				mHeader.setRightText1ClickListener(this);
			} else if (config.getCarMode() == 2) {
				mHeader.setRightText(mStringUtil
						.getString(R.string.parking_lot_list_activity_find_car));
				mHeader.setRightTextClickListener(this);
			}
		}
	}

	/**
	 * 获取商场停车场数据
	 */
	private void getIndoorData() {
		// Shows the spinner and makes the section visible before the request. The error callback
		// only turns the spinner off.
		mIndoorLoadingView.setShowLoading(true);
		indoorFra.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(ParkingLotListActivity.this).requestPost(
				Constant.PARK_LIST, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The raw response is kept before parsing, so it is cached whatever its
						// status. The outdoor request is started here, before the mall JSON is
						// checked, so it runs even when the mall list is empty or the status is
						// not 1.
						mallParkListInfo = response;
						getOutdoorData();
						mIndoorLoadingView.setVisibility(View.GONE);
						Common.println(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int status = jsonObject.optInt("m");
							// Only "m" equal to 1 is handled. Any other status leaves the loading
							// view hidden and isIndoorData unchanged.
							if (status == 1) {
								JSONArray jsonArray = jsonObject
										.optJSONArray("d");
								// optJSONArray returns null when "d" is absent, which is treated
								// as an empty list.
								if (jsonArray != null && jsonArray.length() > 0) {
									indoorText
											.setText(Common
													.getAppName(ParkingLotListActivity.this)
													+ mStringUtil
															.getString(R.string.parking_lot_list_activity_parking_lot));
									isIndoorData = true;
									indoorText
											.setText(Common
													.getAppName(ParkingLotListActivity.this)
													+ mStringUtil
															.getString(R.string.parking_lot_list_activity_parking_lot));
									setIndoorData(jsonArray);
								} else {
									// Marks the mall list as empty, for the outdoor callback's
									// combined no-data check.
									isIndoorData = false;
									indoorFra.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mIndoorLoadingView.setShowLoading(false);
					}
				});
	}

	/**
	 * 填充页面商场停车场数据
	 * 
	 * @param jsonArray
	 */
	private void setIndoorData(JSONArray jsonArray) {
		// Adds one row per array element to indoorLin in order, without clearing earlier rows.
		// Each click listener captures its own element.
		for (int i = 0; i < jsonArray.length(); i++) {
			View view = LayoutInflater.from(ParkingLotListActivity.this)
					.inflate(R.layout.park_car_park_list_indoor_item, null);
			final JSONObject jsonObject = jsonArray.optJSONObject(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The details screen opens only when UserUtil.isLogin returns true.
					if (UserUtil.isLogin(ParkingLotListActivity.this)) {
						Intent intent = null;
						new Intent(ParkingLotListActivity.this,
								ParkingLotDetailsActivity.class);
						
						// ReleaseConfig.isOldPark chooses between the older details screen and V3.
						// Both receive the mall item's "pid" and carPark 1.
						if(ReleaseConfig.isOldPark(ParkingLotListActivity.this)){
							intent = new Intent(ParkingLotListActivity.this,
									ParkingLotDetailsActivity.class);
						}else{
							intent = new Intent(ParkingLotListActivity.this,
									ParkingLotDetailsActivityV3.class);
						}
						intent.putExtra("pid", jsonObject.optInt("pid"));
					
						intent.putExtra("carPark", 1); // 1 商场停车场，2 户外长期停车场
						startActivityForResult(intent, CLOST_ALL);
					}
				}
			});
			setIndoorText(view, jsonObject);
			indoorLin.addView(view);
		}
	}

	/**
	 * 填充页面商场停车场数据
	 * 
	 * @param view
	 * @param jsonObject
	 */
	private void setIndoorText(View view, JSONObject jsonObject) {
		TextView parkName = (TextView) view.findViewById(R.id.park_name),
				parkPrice = (TextView) view.findViewById(R.id.park_price),

				parkAddress = (TextView) view.findViewById(R.id.park_address);

		RichTextView ric = (RichTextView) view.findViewById(R.id.rich_text);

		parkName.setText(jsonObject.optString("pn"));

		/** 特定商场只显示总车位数 */
		if (!Common.getMid(this).equals("72") && Common.checkMall(this) != 97) {
			if (jsonObject.optInt("rc") == -1) {
				ric.setText(
						R.dimen.size_12,
						new String[] {
								mStringUtil
										.getString(R.string.parking_lot_list_activity_parking_space),
								"--",
								"/"
										+ jsonObject.optString("tc")
										+ mStringUtil
												.getString(R.string.parking_lot_list_activity_parking_space_num_with_space) },
						new int[] { R.color.text_333333, R.color.red_text,
								R.color.text_333333 });
			} else {
				ric.setText(
						R.dimen.size_12,
						new String[] {
								mStringUtil
										.getString(R.string.parking_lot_list_activity_parking_space),
								jsonObject.optString("rc"),
								"/"
										+ jsonObject.optString("tc")
										+ mStringUtil
												.getString(R.string.parking_lot_list_activity_parking_space_num) },
						new int[] { R.color.text_333333, R.color.red_text,
								R.color.text_333333 });
			}
		} else {
			ric.setText(R.dimen.size_12,
					new String[] {
							mStringUtil
									.getString(R.string.parking_lot_list_activity_parking_space),
							jsonObject.optString("tc") }, new int[] {
							R.color.text_333333, R.color.red_text });
		}

		// Appends the "ft" fee text from the server unchanged.
		parkPrice.setText(mStringUtil
				.getString(R.string.parking_lot_list_activity_parking_fee)
				+ jsonObject.optString("ft"));

		parkAddress.setText(jsonObject.optString("addr"));
	}

	/**
	 * 获取户外长期停车场数据
	 */
	private void getOutdoorData() {
		mOutdoorLoadingView.setShowLoading(true);
		outdoorFra.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(ParkingLotListActivity.this).requestPost(
				Constant.GET_PARKLIST, map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						mOutdoorLoadingView.setVisibility(View.GONE);
						outParkListInfo = response;
						Common.println(response);
						// Stores both raw strings together before parsing, so the cache is written
						// even when this response fails to parse or has no lots.
						// ParkingLotListActivityV2 reads these cached values.
						new ParkListDB(ParkingLotListActivity.this)
								.insertParkListInfo(mallParkListInfo,
										outParkListInfo);
						try {
							JSONObject jsonObject = new JSONObject(
									response);
							int status = jsonObject.optInt("m");
							if (status == 1) {
								JSONArray jsonArray = jsonObject
										.optJSONArray("d");
								if (jsonArray != null && jsonArray.length() > 0) {
									isOutdoorData = true;
									setOutdoorData(jsonArray);
								} else {
									isOutdoorData = false;
									// isOutdoorData was just set false, so this tests only whether
									// the mall list was empty too. For example, 3 mall lots and no
									// outdoor lots hide only the outdoor section, while both empty
									// shows the no-data view.
									if (isIndoorData == false
											&& isOutdoorData == false) {
										mOutdoorLoadingView.setNoData();
									}else {
										outdoorFra.setVisibility(View.GONE);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						mOutdoorLoadingView.setShowLoading(false);
					}
				});
	}

	/**
	 * 填充页面户外长期停车场数据
	 * 
	 * @param jsonArray
	 */
	private void setOutdoorData(JSONArray jsonArray) {
		// Outdoor rows use different keys from mall rows: "id" becomes the pid extra, and name and
		// address come from "n" and "a".
		for (int i = 0; i < jsonArray.length(); i++) {
			View view = LayoutInflater.from(ParkingLotListActivity.this)
					.inflate(R.layout.park_car_park_list_outdoor_item, null);
			final JSONObject jsonObject = jsonArray.optJSONObject(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (UserUtil.isLogin(ParkingLotListActivity.this)) {
						Intent intent = new Intent();
						if (ReleaseConfig.isOldPark(ParkingLotListActivity.this)) {
							intent = new Intent(ParkingLotListActivity.this, ParkingLotDetailsActivity.class);
						} else {
							intent = new Intent(ParkingLotListActivity.this, ParkingLotDetailsActivityV3.class);
						}
						// carPark 2 tells the details screen this is an outdoor lot.
						intent.putExtra("pid", jsonObject.optInt("id"));
						intent.putExtra("carPark", 2); // 1 商场停车场，2 户外长期停车场
						startActivityForResult(intent, CLOST_ALL);
					}
				}
			});
			setOutdoorText(view, jsonObject);
			outdoorLin.addView(view);
		}
	}

	/**
	 * 填充页面户外长期停车场数据
	 * 
	 * @param view
	 * @param jsonObject
	 */
	private void setOutdoorText(View view, JSONObject jsonObject) {
		TextView parkName = (TextView) view.findViewById(R.id.park_name),
				parkPrice = (TextView) view.findViewById(R.id.park_price),
				parkRoom = (TextView) view.findViewById(R.id.park_room),

				parkAddress = (TextView) view.findViewById(R.id.park_address), parkDis = (TextView) view
						.findViewById(R.id.park_dis);

		parkName.setText(jsonObject.optString("n"));

		parkRoom.setText(mStringUtil
				.getString(R.string.parking_lot_list_activity_parking_space)
				+ jsonObject.optString("tc"));

		parkPrice.setText(mStringUtil
				.getString(R.string.parking_lot_list_activity_parking_fee)
				+ jsonObject.optString("ft"));

		String dis = jsonObject.optString("mdis");
		// optString yields an empty string when "mdis" is absent, so a missing distance hides the
		// distance line.
		if (!TextUtils.isEmpty(dis)) {
			parkDis.setText(mStringUtil
					.getString(R.string.parking_lot_list_activity_distance)
					+ dis);
		} else {
			parkDis.setVisibility(View.GONE);
		}

		parkAddress.setText(jsonObject.optString("a"));
	}

	@Override
	public void onClick(View v) {
		// Routes the header's back, right_text1 and right_text clicks. Other views never register
		// this listener.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.right_text1) {
			parkPayment();
		} else if (v.getId() == R.id.right_text) {
			// Mall 97 opens LookingForwardActivity without expecting a result. Others open the
			// find-car search, whose CLOST_ALL result can close this screen.
			if(Common.checkMall(this) == 97){
				Intent intent = new Intent(this, LookingForwardActivity.class);
				startActivity(intent);
			}else{
			Intent intent = new Intent(ParkingLotListActivity.this,
					SearchCarByCarActivity.class);
			startActivityForResult(intent, CLOST_ALL);
			}
		}
	}

	private void parkPayment() {
		// For mid "72", a logged-in tap records the ParkPayBtn action and lets feeUtil handle
		// payment, and a logged-out tap does nothing here. All other malls open the payment search
		// screen.
		if (Common.getMid(this).equals("72")) {
			if (UserUtil.isLogin(ParkingLotListActivity.this)) {
				Common.uploadBehavior(getApplicationContext(),
						UserActions.UserActionEnum.ParkPayBtn, this.getLocalClassName());
				feeUtil.parkFee();
			}
		} else {
			Intent intent = new Intent(ParkingLotListActivity.this,
					SearchCarByPaymentActivity.class);
			startActivityForResult(intent, CLOST_ALL);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any child finishing with CLOST_ALL closes this screen. A
		// CaptureActivity.QR result passes its data to feeUtil.
		if (resultCode == CLOST_ALL) {
			finish();
		} else if (resultCode == CaptureActivity.QR) {
			feeUtil.onActivityResult(data);
		}
	}

}
