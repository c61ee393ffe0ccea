/*
 * Shows one parking lot's details and the buttons to pay for parking, record where a car is parked
 * and find it again. onCreate reads "pid" and "carPark" from the intent and loads the mall config.
 * Button visibility then depends on carPark, the config's car mode and payment switch, and the
 * mall id. Two independent POSTs follow: the floor list sets floorId and the lot details fill the
 * text and set plid. The button handlers pass plid and floorId to the next screens, so a press
 * before the replies arrive sends their defaults. Child screens are started with request code 200,
 * and onActivityResult reacts by result code.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.LookingForwardActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.park.MyParkOutdoorDetailsActivity;
import com.garravio.brinotra.user.tickets.MallVipCarPointQueryActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingLotDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Loaded once in onCreate before getViews reads it; its car mode (0 to 3) picks which save and
	 * find flows the buttons start.
	 */
	private MallConfig config;

	private Header mHeader;
	private TextView parkName, parkAddress, parkPrice, parkPreferential;
	private RichTextView ric;
	private TextView parkPayment, parkParking, parkGetCar, parkPoint,
			valetParkingPhoneNumber;
	private EditText parkNumber;
	private LinearLayout parkNumberLin;
	private ImageView parkPreferentialRight, valetParkingCall;

	/**
	 * Overwritten in onCreate from the "carPark" extra, which defaults to -1. getViews treats
	 * every value other than 1 like roadside, while getMyCar and saveCar only test for 2, so any
	 * other value takes their car-mode branches.
	 */
	private int carPark = 1;// 1是室内2是路边

	private RelativeLayout valetParkingLayout, parkPreferentialRel;

	/**
	 * Kept apart from dialog so that each request's callbacks dismiss only their own progress
	 * dialog.
	 */
	private LoadingDialog byNumberDialog;

	private LoadingView mLoadingView;
	private LoadingDialog dialog;

	private StringUtil mStringUtil;

	private ParkFeeUtil feeUtil;

	/**
	 * Stays -1 until the details reply sets it. It is sent to the find-car flows, and plid > 0
	 * becomes "isParked" for the map screen.
	 */
	private int plid = -1;

	private int pid = -1;

	/**
	 * Keeps "-1" unless getDefaultParkFloorId finds a floor that has parking.
	 */
	String floorId = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: config must be loaded before getViews reads it, and views must exist
		// before listeners are set and the requests fill them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_car_park_details);

		mStringUtil = StringUtil.getInstance(this);

		feeUtil = new ParkFeeUtil(this);
		config = new MallConfigDB(this).getMallConfig();

		pid = getIntent().getIntExtra("pid", -1);
		carPark = getIntent().getIntExtra("carPark", -1);

		getViews();
		setOnClickListener();

		requestMallFloorList();
		getMallParkInfo();
	}

	/**
	 * 获取控件
	 */
	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		// The map button shows only for indoor lots with the indoor map on, car mode 1 to 3, and a
		// mall id other than "72". With the indoor map on but car mode outside 1 to 3, the
		// header's right side is left as the layout sets it.
		if (carPark == 1) {
			if (config.getIndoorMap()) {
				if (config.getCarMode() == 1
						|| config.getCarMode() == 2
						|| config.getCarMode() == 3) {
					if (Common.getMid(this).equals("72")) {
						mHeader.setRightVisibility(View.INVISIBLE);
					} else {
						mHeader.setRightText(R.string.park_car_park_details_map);
						// The right-side click is delivered to onClick below with every other
						// button.
						mHeader.setRightClickListener(this);
					}
				}
			} else {
				mHeader.setRightVisibility(View.INVISIBLE);
			}
		} else {
			mHeader.setRightVisibility(View.INVISIBLE);
		}

		mHeader.setHeaderText(R.string.park_car_park_details_parking_lot_detail);

		parkName = (TextView) findViewById(R.id.park_name);
		parkPrice = (TextView) findViewById(R.id.park_price);
		ric = (RichTextView) findViewById(R.id.rich_text);
		parkAddress = (TextView) findViewById(R.id.park_address);
		parkPreferential = (TextView) findViewById(R.id.park_preferential);
		parkPreferentialRight = (ImageView) findViewById(R.id.park_preferential_right);
		valetParkingCall = (ImageView) findViewById(R.id.valet_parking_call);

		parkPayment = (TextView) findViewById(R.id.park_payment);
		parkParking = (TextView) findViewById(R.id.park_parking);
		parkGetCar = (TextView) findViewById(R.id.park_get_car);
		// For this mall the get-car button is relabelled, and onClick opens LookingForwardActivity
		// instead of getMyCar.
		if (Common.checkMall(this) == 97) {
			parkGetCar.setText(R.string.park_car_park_details_get_my_car);
		}

		parkPoint = (TextView) findViewById(R.id.park_point);
		valetParkingPhoneNumber = (TextView) findViewById(R.id.valet_parking_phone_number);
		parkNumber = (EditText) findViewById(R.id.park_number);
		// Prefills the plate that getCarByCarNumber saved on an earlier search.
		if (!TextUtils.isEmpty(ParkData.getCarNumber(this))) {
			parkNumber.setText(ParkData.getCarNumber(this));
		}

		parkNumberLin = (LinearLayout) findViewById(R.id.park_number_lin);
		valetParkingLayout = (RelativeLayout) findViewById(R.id.valet_parking_layout);
		parkPreferentialRel = (RelativeLayout) findViewById(R.id.park_preferential_rel);

		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		// A tap on the failed loading view repeats the details request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMallParkInfo();
			}
		});

		if ((Common.getMid(this)).contains("103")) {
			parkPoint.setVisibility(View.VISIBLE);// 会员卡积分查询
		}

		// The plate field and pay button appear only when park payment is on, the save button
		// hides in car mode 2, and get-car is always shown. For example, payment on with mode 2
		// shows plate, pay and get-car; payment off with mode 0 shows only save and get-car.
		// Roadside lots show only save and get-car.
		if (carPark == 1) {
			int carMode = config.getCarMode();
			boolean parkPaySwiking = config.getParkPayment();
			if (parkPaySwiking && carMode == 2) {
				parkNumberLin.setVisibility(View.VISIBLE);
				parkPayment.setVisibility(View.VISIBLE);
				parkParking.setVisibility(View.GONE);
				parkGetCar.setVisibility(View.VISIBLE);
			} else if (!parkPaySwiking && carMode == 2) {
				parkNumberLin.setVisibility(View.VISIBLE);
				parkPayment.setVisibility(View.GONE);
				parkParking.setVisibility(View.GONE);
				parkGetCar.setVisibility(View.VISIBLE);
			} else if (parkPaySwiking && carMode != 2) {
				parkNumberLin.setVisibility(View.VISIBLE);
				parkPayment.setVisibility(View.VISIBLE);
				parkParking.setVisibility(View.VISIBLE);
				parkGetCar.setVisibility(View.VISIBLE);
			} else if (!parkPaySwiking && carMode != 2) {
				parkNumberLin.setVisibility(View.GONE);
				parkPayment.setVisibility(View.GONE);
				parkParking.setVisibility(View.VISIBLE);
				parkGetCar.setVisibility(View.VISIBLE);
			}
		} else {
			parkNumberLin.setVisibility(View.GONE);
			parkPayment.setVisibility(View.GONE);
			parkParking.setVisibility(View.VISIBLE);
			parkGetCar.setVisibility(View.VISIBLE);
		}

		// 商场72只使用停车支付功能，其他都隐藏
		if (Common.getMid(this).equals("72")) {
			// Runs after the table above and overrides it, leaving only the pay button as the
			// table set it.
			parkParking.setVisibility(View.GONE);
			parkGetCar.setVisibility(View.GONE);
			parkNumberLin.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化事件
	 */
	private void setOnClickListener() {
		// All of these are dispatched by view id in onClick.
		parkPayment.setOnClickListener(this);
		parkParking.setOnClickListener(this);
		parkGetCar.setOnClickListener(this);
		mHeader.setLeftClickListener(this);
		parkPreferentialRel.setOnClickListener(this);

		parkPoint.setOnClickListener(this);
		valetParkingCall.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			parkCarIndoorMap();
		} else if (v.getId() == R.id.park_payment) {
			parkPayment();
		} else if (v.getId() == R.id.park_parking) {
			saveCar();
		} else if (v.getId() == R.id.park_get_car) {
			if (Common.checkMall(this) == 97) {
				Intent intent = new Intent(this, LookingForwardActivity.class);
				startActivity(intent);
			} else {
				getMyCar();
			}
		} else if (v.getId() == R.id.park_preferential_rel) {
			// The view's tag holds the expand state and must be set before the first click,
			// because toString is called on it. "1" means collapsed, so a click expands the text
			// to several lines, shows the top arrow and stores "-1"; any other tag collapses the
			// text again.
			if (v.getTag().toString().equals("1")) {
				v.setTag("-1");
				Drawable onDrawable = getResources().getDrawable(
						R.drawable.top_style);
				parkPreferentialRight.setImageDrawable(onDrawable);
				parkPreferential.setSingleLine(false);
			} else {
				v.setTag("1");
				Drawable onDrawable = getResources().getDrawable(
						R.drawable.bottom_style);
				parkPreferentialRight.setImageDrawable(onDrawable);
				parkPreferential.setSingleLine(true);
			}
		} else if (v.getId() == R.id.park_point) {
			// 会员卡积分查询
			Intent intent = new Intent(this,
					MallVipCarPointQueryActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.valet_parking_call) {
			// The call is logged as a behavior before the number shown in the valet row is
			// dialled.
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.PhoneCall, getLocalClassName());
			Common.callPhone(valetParkingPhoneNumber.getText().toString(), this);
		}
	}

	/**
	 * 停车支付
	 */
	private void parkPayment() {
		// Nothing happens when the user is not logged in. Mall "72" pays through ParkFeeUtil,
		// whose result later reaches feeUtil.onActivityResult in the QR branch of
		// onActivityResult.
		if (UserUtil.isLogin(this)) {
			if (Common.getMid(this).equals("72")) {
				Common.uploadBehavior(getApplicationContext(),
						UserActions.UserActionEnum.ParkPayBtn, getLocalClassName());
				feeUtil.parkFee();
			} else {
				// Other malls need a plate number before the payment screen is opened.
				if (TextUtils.isEmpty(parkNumber.getText().toString())) {
					Toast.makeText(this,
							R.string.park_car_park_details_input_plate_num,
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, ParkPaymentActivityV2.class);
					intent.putExtra("parkNumber", parkNumber.getText()
							.toString());

					startActivityForResult(intent, 200);

				}
			}
		}
	}

	/**
	 * 获取商场停车信息
	 */
	private void getMallParkInfo() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		// "pt" carries carPark, so the server answers for either the indoor or the roadside kind.
		map.put("pid", pid + "");
		map.put("pt", carPark + "");

		// 调用接口
		WebAPI.getInstance(this).requestPost(Constant.PARK_DETAILS, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The loading view is hidden as soon as any reply arrives,
						// before its status code is checked.
						mLoadingView.setVisibility(View.GONE);
						Common.println(response);
						try {
							JSONObject jObj = new JSONObject(response);
							int m = CheckCallback.checkHttpResult(
									ParkingLotDetailsActivity.this, jObj);
							// Only m == 1 fills the screen; any other value puts the server's
							// message on the loading view.
							if (m == 1) {
								// optInt gives 0 when "plid" is absent, so that case leaves the
								// get-car button enabled and isParked false.
								plid = jObj.optInt("plid");
								// Outside car mode 2, a negative plid greys out and disables
								// get-car.
								if (config.getCarMode() != 2) {
									if (plid < 0) {
										parkGetCar.setEnabled(false);
										parkGetCar
												.setTextColor(getResources()
														.getColor(
																R.color.text_ffffff));
										parkGetCar
												.setBackgroundResource(R.drawable.gray_radius_2);
									}
								}
								jObj = jObj.optJSONObject("d");
								parkName.setText(jObj.optString("n"));
								String tel = jObj.optString("tel");
								if (!TextUtils.isEmpty(tel)) {
									valetParkingLayout.setVisibility(View.VISIBLE);
									valetParkingPhoneNumber.setText(tel);
								} else {
									valetParkingLayout.setVisibility(View.GONE);
								}

								// Mall "72" and checkMall 97 show the label plus "tc" in red.
								// Indoor lots show the label, "r" in red (or "--" when r is -1),
								// then "/" + tc + suffix. For example, r 12 and tc 300 gives the
								// label, a red "12", then "/300" and the suffix. Roadside lots
								// show one plain segment.
								if (Common.getMid(ParkingLotDetailsActivity.this)
										.equals("72")
										|| Common
												.checkMall(ParkingLotDetailsActivity.this) == 97) {
									ric.setText(
											R.dimen.size_12,
											new String[] {
													mStringUtil
															.getString(R.string.park_car_park_details_parking_space),
													jObj.optString("tc"), },
											new int[] { R.color.text_333333,
													R.color.red_text });
								} else {
									if (carPark == 1) {

										if (jObj.optInt("r") == -1) {
											ric.setText(
													R.dimen.size_12,
													new String[] {
															mStringUtil
																	.getString(R.string.park_car_park_details_parking_space),
															"--",
															"/" + jObj.optString("tc") + mStringUtil
																	.getString(R.string.park_car_park_details_parking_space_num) },
													new int[] {
															R.color.text_333333,
															R.color.red_text,
															R.color.text_333333 });
										} else {
											ric.setText(
													R.dimen.size_12,
													new String[] {
															mStringUtil
																	.getString(R.string.park_car_park_details_parking_space),
															jObj.optString("r"),
															"/" + jObj.optString("tc") + mStringUtil
																	.getString(R.string.park_car_park_details_parking_space_num) },
													new int[] {
															R.color.text_333333,
															R.color.red_text,
															R.color.text_333333 });
										}
									} else {
										ric.setText(
												R.dimen.size_12,
												new String[] { mStringUtil
														.getString(R.string.park_car_park_details_parking_space)
														+ jObj.optString("tc") },
												new int[] { R.color.text_333333 });
									}
								}

								parkPrice.setText(mStringUtil
										.getString(R.string.park_car_park_details_parking_fee)
										+ jObj.optString("ft"));

								String a = jObj.optString("a");
								if (!TextUtils.isEmpty(a)) {
									parkAddress.setVisibility(View.VISIBLE);
									parkAddress.setText(a);
								} else {
									parkAddress.setVisibility(View.GONE);
								}

								// optString turns a JSON null into the text "null", so that text
								// hides the offers row just like an empty value.
								String pd = jObj.optString("pd");
								if (TextUtils.isEmpty(pd)
										|| pd.equals("null")) {
									parkPreferentialRel
											.setVisibility(View.GONE);
								} else {
									parkPreferential.setText(pd);
								}
							} else {
								mLoadingView.setMessage(CheckCallback
										.getMessage(
												ParkingLotDetailsActivity.this,
												jObj));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error, loading is only switched off; the fail-click
						// listener from getViews can then call this method again.
						mLoadingView.setShowLoading(false);
					}
				});
	}

	/**
	 * 取我的车
	 */
	private void getMyCar() {
		// Roadside lots and car mode 0 open the outdoor details with plid. Modes 1 and 3 look the
		// car up by parking space, and mode 2 by plate. Any other mode does nothing, as does being
		// logged out.
		if (UserUtil.isLogin(this)) {
			// 1为室内 2路边
			if (carPark == 2) {
				Common.uploadBehavior(getApplicationContext(),
						UserActions.UserActionEnum.ParkOutsideFindCarBtn,
						getLocalClassName());
				Intent intent = new Intent(this,
						MyParkOutdoorDetailsActivity.class);
				intent.putExtra("plid", plid);
				startActivityForResult(intent, 200);
			} else {
				int gct = config.getCarMode();
				if (gct == 0) {
					Common.uploadBehavior(getApplicationContext(),
							UserActions.UserActionEnum.ParkOutsideFindCarBtn,
							getLocalClassName());
					Intent intent = new Intent(this,
							MyParkOutdoorDetailsActivity.class);
					intent.putExtra("plid", plid);
					startActivityForResult(intent, 200);
				} else if (gct == 1) {
					Common.uploadBehavior(getApplicationContext(),
							UserActions.UserActionEnum.ParkCarByMapBtn,
							getLocalClassName());
					getCarByNumberOfParkingSpaces();
				} else if (gct == 2) {
					Common.uploadBehavior(getApplicationContext(),
							UserActions.UserActionEnum.ParkCarByCarNumBtn,
							getLocalClassName());
					getCarByCarNumber();
				} else if (gct == 3) {
					Common.uploadBehavior(getApplicationContext(),
							UserActions.UserActionEnum.ParkCarByCarLotBtn,
							getLocalClassName());
					getCarByNumberOfParkingSpaces();
				}
			}
		}
	}

	/**
	 * 根据车位号获取停在哪里
	 */
	private void getCarByNumberOfParkingSpaces() {
		// A new dialog is made on each call, and its cancel click only dismisses it; the request
		// still runs.
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, mStringUtil
				.getString(R.string.park_car_park_details_getting_car),
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.progressDialogDismiss();
					}
				});

		Map<String, String> map = new HashMap<String, String>();

		final int gct = config.getCarMode();
		String url = Constant.PARKLOG_MYPARKLOGDETAILS;
		// Mode 3 posts to GET_PARK_LOG_DETAILS and the other modes to PARKLOG_MYPARKLOGDETAILS
		// with "plid". The line after the if adds "id" in both cases. gct is final so that the
		// callback reads the same mode.
		if (gct == 3) {
			url = Constant.GET_PARK_LOG_DETAILS;
			map.put("id", plid + "");
		} else {
			map.put("plid", plid + "");
		}
		map.put("id", plid + "");
		// 调用接口
		WebAPI.getInstance(this).requestPost(url, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);

						dialog.progressDialogDismiss();

						try {
							JSONObject jObj = new JSONObject(response);
							int m = CheckCallback.checkHttpResult(
									ParkingLotDetailsActivity.this, jObj);

							if (m == 1) {
								// The record id is stored only when the lookup succeeds.
								ParkData.setParkingRecord(
										ParkingLotDetailsActivity.this,
										plid + "");// 取车成功后记录记录ID

								jObj = jObj.optJSONObject("d");

								String pno = jObj.optString("pno");
								String fid = "";
								String f = "";
								// The two endpoints name the floor fields differently: mode 3
								// reads "fid" and "f", the others read "f" and "fn".
								if (gct == 3) {
									fid = jObj.optString("fid");
									f = jObj.optString("f");
								} else {
									fid = jObj.optString("f");
									f = jObj.optString("fn");
								}
								String x = jObj.optString("x");
								String y = jObj.optString("y");

								MapPoint mp = new MapPoint();
								mp.setName(pno);
								mp.setFid(fid);
								mp.setFloorName(f);
								// An empty or non-numeric x or y throws NumberFormatException,
								// which is caught below, so no map opens; the dialog is already
								// dismissed by then.
								mp.setX(Float.parseFloat(x));
								mp.setY(Float.parseFloat(y));
								mp.setIndustry(mStringUtil
										.getString(R.string.park_car_park_details_parking_lot));
								mp.setAddr(mStringUtil
										.getString(R.string.park_car_park_details_unknwon));

								// The same point goes in as both start and stop.
								Intent intent = new Intent(
										ParkingLotDetailsActivity.this,
										ParkGetCarMapActivityV2.class);
								intent.putExtra(
										"start_point",
										mp.asSaveString());
								intent.putExtra(
										"stop_point",
										mp.asSaveString());
								startActivityForResult(intent,
										200);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.progressDialogDismiss();
					}
				});
	}

	// 商场支持车牌的情况
	private void getCarByCarNumber() {
		// This toast does not stop the method; the plate lookup still runs without an indoor map.
		if (!config.getIndoorMap()) {
			Toast.makeText(this, R.string.park_car_park_details_no_map,
					Toast.LENGTH_LONG).show();
		}
		if (UserUtil.isLogin(this)) {
			if (TextUtils.isEmpty(parkNumber.getText().toString())) {
				Toast.makeText(this,
						R.string.park_car_park_details_input_plate_num,
						Toast.LENGTH_LONG).show();
			} else {
				byNumberDialog = new LoadingDialog();
				byNumberDialog.progressDialogShowIsCancelable(this,
						mStringUtil
								.getString(R.string.park_car_park_details_getting_car),
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								byNumberDialog.progressDialogDismiss();
							}
						});

				// The plate is saved before the request, whatever the outcome, so getViews
				// prefills it next time.
				ParkData.setCarNumber(this, parkNumber.getText().toString());
				// 设置参数
				Map<String, String> map = new HashMap<String, String>();
				map.put("cph", parkNumber.getText().toString());
				// 调用接口
				WebAPI.getInstance(this).requestPost(
						Constant.PARKLOG_PLATEGETCAR, map,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Common.println(response);

								byNumberDialog.progressDialogDismiss();

								try {
									JSONObject jObj = new JSONObject(response);
									int m = CheckCallback
											.checkHttpResult(
													ParkingLotDetailsActivity.this,
													jObj);

									if (m == 1) {
										jObj = jObj.optJSONObject("d");

										String pno = jObj.optString("cwh");
										String fid = jObj.optString("fid");
										String f = jObj.optString("f");
										String x = jObj.optString("x");
										String y = jObj.optString("y");

										MapPoint mp = new MapPoint();
										mp.setName(pno);
										mp.setFid(fid);
										mp.setFloorName(f);
										mp.setX(Float.parseFloat(x));
										mp.setY(Float.parseFloat(y));
										mp.setIndustry(mStringUtil
												.getString(R.string.park_car_park_details_parking_lot));
										mp.setAddr(mStringUtil
												.getString(R.string.park_car_park_details_unknwon));

										Intent intent = new Intent(
												ParkingLotDetailsActivity.this,
												ParkGetCarMapActivityV2.class);
										intent.putExtra(
												"start_point",
												mp.asSaveString());
										intent.putExtra(
												"stop_point",
												mp.asSaveString());
										startActivityForResult(
												intent,
												200);
									} else {
										// 开启停车支付时进入未找到车辆页面
										if (config.getParkPayment()) {
											Intent intent = new Intent(
													ParkingLotDetailsActivity.this,
													ParkNotFindCarActivity.class);
											startActivity(intent);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								byNumberDialog.progressDialogDismiss();
							}
						});
			}
		}
	}

	/**
	 * 记录停车信息
	 */
	private void saveCar() {
		// Roadside lots and car mode 0 open the outdoor save screen with pid and pt. Mode 1 opens
		// the QR scanner (request 1234) for mall "44" and the indoor map otherwise. Mode 3 opens
		// the no-navigation screen. Mode 2 does nothing.
		if (UserUtil.isLogin(this)) {
			if (carPark == 2) {
				Intent intent = new Intent(this,
						ParkSaveCarOutdoorActivity.class);
				intent.putExtra("pid", pid);
				intent.putExtra("pt", carPark);
				startActivityForResult(intent, 200);
			} else {
				int gct = config.getCarMode();
				if (gct == 0) {
					Intent intent = new Intent(this,
							ParkSaveCarOutdoorActivity.class);
					intent.putExtra("pid", pid);
					intent.putExtra("pt", carPark);
					startActivityForResult(intent, 200);
				} else if (gct == 1) {
					if (Common.getMid(this).equals("44")) {
						Intent intent = new Intent(this, CaptureActivity.class);
						startActivityForResult(intent, 1234);
					} else {
						parkCarIndoorMap();
					}
				} else if (gct == 2) {

				} else if (gct == 3) {
					Intent intent = new Intent(this,
							ParkSaveCarNoNavigationActivity.class);
					intent.putExtra("pid", pid);
					startActivityForResult(intent, 200);
				}
			}
		}
	}

	// 地图记录车位
	private void parkCarIndoorMap() {
		// Sends the floorId found by getDefaultParkFloorId, and isParked as plid > 0, so the map
		// screen gets "-1" and false until the replies arrive.
		if (!config.getIndoorMap()) {
			Toast.makeText(this, R.string.park_car_park_details_no_map,
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this, ParkSaveCarMapActivity.class);
			intent.putExtra("pid", pid);
			intent.putExtra("floorId", floorId);
			intent.putExtra("isParked", plid > 0);
			startActivityForResult(intent, 200);
		}
	}

	private void requestMallFloorList() {
		// No parameters are sent. A network error is ignored, which leaves floorId at "-1".
		HashMap<String, String> params = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.GET_MALLFLOORLIST,
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						getDefaultParkFloorId(result);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	/**
	 * 处理返回所有楼层数据
	 */
	public void getDefaultParkFloorId(String strResult) {
		// getInt("m") throws when "m" is missing, and the catch below then leaves floorId
		// unchanged.
		try {
			JSONObject jObj = new JSONObject(strResult);

			boolean isSuccess = (jObj.getInt("m") == 1);
			if (isSuccess) {
				JSONArray listData = jObj.getJSONArray("d");

				if (listData != null) {
					for (int index = 0; index < listData.length(); index++) {
						JSONObject obj = listData.getJSONObject(index);

						// Each floor flagged IsHavePark overwrites floorId, and the first
						// unflagged floor ends the scan. For example, flags true, true, false,
						// true leave the second floor's ID.
						boolean isHavePark = obj.optBoolean("IsHavePark",
								false);
						if (!isHavePark)
							return;

						floorId = obj.optString("ID");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("resultCoderesultCoderesultCode:" + resultCode);
		// Branches on resultCode, not requestCode. Any child returning 200 makes this screen
		// finish with ParkingLotListActivity.CLOST_ALL.
		if (resultCode == 200) {
			this.setResult(ParkingLotListActivity.CLOST_ALL);
			finish();
		} else if (resultCode == 1003) {
			// A child returning 1003 passes its start and stop points on to a new
			// ParkGetCarMapActivityV2.
			if (data != null) {
				Intent intent = new Intent(this, ParkGetCarMapActivityV2.class);
				String sStr = data.getStringExtra("start_point");
				String eStr = data.getStringExtra("stop_point");
				intent.putExtra("start_point", sStr);
				intent.putExtra("stop_point", eStr);
				Common.println("xionghy-CarParkDetail-onActResuolt0-sStr: "
						+ sStr);
				Common.println("xionghy-CarParkDetail-onActResuolt0-eStr: "
						+ eStr);
				startActivityForResult(intent, 200);
			}
		} else if (resultCode == CaptureActivity.QR) {
			// QR results go to MultiQRUtil for mall "44" and to ParkFeeUtil for every other mall.
			if (Common.getMid(this).equals("44")) {
				MultiQRUtil mqu = new MultiQRUtil(this);
				if (data != null) {
					String qrsr = data.getStringExtra("str");
					mqu.checkQR(qrsr);
				}
			} else {
				feeUtil.onActivityResult(data);
			}
		}
	}

}
