/*
 * Shows one parking lot's details, taking the lot id from the "pid" extra and the lot type from
 * "carPark", and lets the user pay, park, find the car or open promotions from it. onCreate binds
 * the views and starts two independent POST requests, one for the lot details and one for the
 * promotion list, so either response can arrive first. The details response fills the labels,
 * builds the function-button row from "btnList", and sets plid, mcq, pt and cpt. Those fields are
 * passed to ParkData and later choose which flow each button starts. Results from started screens
 * update plid or pass scanned QR text on.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.ParkListDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.park.MyParkNavActivityV2;
import com.garravio.brinotra.user.park.MyParkOutdoorDetailsActivityV2;
import com.garravio.brinotra.user.park.MyParkPaymentListActivityV2;
import com.garravio.brinotra.user.tickets.MallVipCarPointQueryActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车场详情
 */
public class ParkingLotDetailsActivityV3 extends BaseActivity implements
		View.OnClickListener {
	private Header mHeader;
	private TextView parkName;
	private TextView parkPrice;
	private RichTextView ric;
	private TextView parkAddress; // 详细地址
	private ImageView parkPreferentialRight;
	private TextView parkPreferential;
	private RelativeLayout outdoorPark; // 室外停车场
	private TextView valetParkingPhoneNumber; // 代客泊车电话
	private LinearLayout valetParkingLayout; // 代客泊车电话
	private LinearLayout parkingFunction; // 停车场功能

	private RelativeLayout parkPreferentialRel;

	private LinearLayout parkingFunctionLin;
	private LinearLayout parkActivityList; // 停车场活动列表
	/**
	 * onCreate overwrites this default with the "carPark" extra, which becomes -1 when the extra
	 * is absent; 1 selects the indoor space display and 2 hides the address and can suppress the
	 * map button.
	 */
	private int carParkType = 1; // 默认为室内停车
	private StringUtil mStringUtil;
	private LoadingDialog dialog;

	private ParkFeeUtil feeUtil;

	private LoadingView mLoadingView;

	/**
	 * Parking record id; -1 until the details response or a returned result sets it, and a value
	 * above 0 is sent as "isParked" to the map and beacon screens.
	 */
	private int plid = -1;
	/**
	 * Stays 0 until the details response arrives, so an earlier tap on the address sends 0,0 to
	 * the navigation screen.
	 */
	private double lng = 0d;
	private double lat = 0d;
	/**
	 * Lot id from the intent; it is sent with the details request and with every screen this
	 * activity starts.
	 */
	private int pid = -1;
	/**
	 * Payment mode from the details response; parkPayment branches on 0, 1 and 2, and a value of
	 * -1 or any other starts nothing.
	 */
	private int pt = -1;
	/**
	 * True when the response field "mcq" is 1; in parkPayment it takes precedence over pt.
	 */
	private boolean mcq = false;
	private int cpt = -1; // (已开启cpt=0,不勾选cpt 开启为地图寻车，地图找位+图标 cpt=1，云识别、二维码 cpt=2,无导航 cpt=3, 二维码寻车 cpt=4)
	private MallConfig config;

	/**
	 * Set by setParkingFunctionData only when a button with bt 1 is built, so it stays false until
	 * the details response arrives.
	 */
	private boolean isParkPayment = false; // 是否开启停车缴费功能

	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before getViews, because every findViewById there depends on it.
		setContentView(R.layout.park_car_park_details_v3);
		mStringUtil = StringUtil.getInstance(this);
		feeUtil = new ParkFeeUtil(this);
		// Read once here; parkCarIndoorMap uses its indoor-map switch and
		// getCarByNumberOfParkingSpaces uses its car mode.
		config = new MallConfigDB(this).getMallConfig();
		pid = getIntent().getIntExtra("pid", -1);
		carParkType = getIntent().getIntExtra("carPark", -1);
		mImageLoader = DownImage.getInstance(this).getImageLoader();
		// The lot id is handed to ParkData as a string, so -1 is passed on as "-1" when the extra
		// is missing.
		ParkData.setParkingId(this, pid + "");
		getViews();
		setOnClickListener();
		// Both requests are made only after views and listeners exist, since their callbacks write
		// straight into those views.
		getMallParkInfo();
		getParkActivitiesList();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.park_car_park_details_v3_parking_lot_detail);
		parkName = (TextView) findViewById(R.id.park_name);
		parkPrice = (TextView) findViewById(R.id.park_price);
		ric = ((RichTextView) findViewById(R.id.rich_text));
		parkAddress = (TextView) findViewById(R.id.park_address);

		parkPreferential = (TextView) findViewById(R.id.park_preferential);
		parkPreferentialRight = (ImageView) findViewById(R.id.park_preferential_right);

		outdoorPark = (RelativeLayout) findViewById(R.id.outdoor_rel);
		valetParkingPhoneNumber = (TextView) findViewById(R.id.parking_phone_number);
		valetParkingLayout = (LinearLayout) findViewById(R.id.parking_phone_number_lin);
		parkingFunction = (LinearLayout) findViewById(R.id.parking_function);
		parkingFunctionLin = (LinearLayout) findViewById(R.id.parking_function_lin);
		parkActivityList = (LinearLayout) findViewById(R.id.park_activity_list);

		parkPreferentialRel = (RelativeLayout) findViewById(R.id.park_preferential_rel);
		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		// Retry after a failed load repeats only the details request; the promotion list is not
		// requested again.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMallParkInfo();
			}
		});
		// Runs here rather than in onCreate because it needs outdoorPark already bound.
		getOutdoorData();
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		parkPreferentialRel.setOnClickListener(this);
		parkAddress.setOnClickListener(this);
		valetParkingLayout.setOnClickListener(this);
		outdoorPark.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The header's left and right click listeners both point to this method, so the header
		// buttons are matched by the ids new_back and new_share.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			parkCarIndoorMap();

		} else if (v.getId() == R.id.park_preferential_rel) {
			// The tag "1" marks the offer text as collapsed: a click expands it, shows the up
			// arrow and stores "-1", and the next click restores single-line mode and "1".
			if (v.getTag().toString().equals("1")) {
				v.setTag("-1");
				Drawable right = getResources().getDrawable(
						R.drawable.top_style);
				parkPreferentialRight.setImageDrawable(right);
				parkPreferential.setSingleLine(false);
			} else {
				v.setTag("1");
				Drawable right = getResources().getDrawable(
						R.drawable.bottom_style);
				parkPreferentialRight.setImageDrawable(right);
				parkPreferential.setSingleLine(true);
			}
		} else if (v.getId() == R.id.park_point) {
			Intent intent = new Intent(this, MallVipCarPointQueryActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.parking_phone_number_lin) {
			// The call is logged as a user behaviour before dialling the number that the details
			// response put in the label.
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.PhoneCall, getLocalClassName());
			Common.callPhone(valetParkingPhoneNumber.getText().toString(), this);

		} else if (v.getId() == R.id.park_address) {
			// The navigation screen takes a JSON array of points; here it holds one point built
			// from the loaded coordinates, name and lot id, with carPark 1.
			Intent intent = new Intent(this, MyParkNavActivityV2.class);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("lat", lat);
				jsonObject.put("lng", lng);
				jsonObject.put("n", parkName.getText().toString());
				jsonObject.put("id",pid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
			intent.putExtra("data", jsonArray.toString());
			intent.putExtra("carPark", 1);
			startActivity(intent);
		} else if (v.getId() == R.id.outdoor_rel) {
			// Sends the whole cached outdoor lot list as the array, with carPark 2.
			Intent intent = new Intent(this, MyParkNavActivityV2.class);
			intent.putExtra("data", new ParkListDB(this).getOutParkListInfo()
					.optJSONArray("d").toString());
			intent.putExtra("carPark", 2);
			startActivity(intent);
		}
	}

	private void getOutdoorData() {
		// The outdoor row is shown only when the cached list has a non-empty "d" array; a null
		// object or an empty or missing array leaves its layout visibility unchanged.
		JSONObject jsonObject = new ParkListDB(this).getOutParkListInfo();
		if (jsonObject != null) {
			if (jsonObject.optJSONArray("d") == null || jsonObject.optJSONArray("d").length() < 1) {
				return;
			}
			outdoorPark.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 获取停车场信息
	 */
	private void getMallParkInfo() {
		// The loading view covers the page until the request succeeds; it is hidden only on a
		// result of 1 and otherwise shows a message or stops the spinner.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", pid + "");
		// The lot type is sent as "pt" and is separate from the pt field, which is later read from
		// the response.
		map.put("pt", carParkType + "");
		WebAPI.getInstance(this).requestPost(Constant.PARK_DETAILS, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A value of 1 from checkHttpResult is treated as success; any other
							// value shows the server message in the loading view instead.
							if (CheckCallback.checkHttpResult(
									ParkingLotDetailsActivityV3.this,
									jsonObject) == 1) {
								mLoadingView.setVisibility(View.GONE);
								// plid is read from the top-level object, while the lot data comes
								// from the nested "d" object on the next lines.
								plid = jsonObject.optInt("plid");
								setParkingFunctionData(jsonObject
										.optJSONArray("btnList"));
								// jsonObject is reassigned to the inner "d" object, so every later
								// optX call reads lot fields.
								jsonObject = jsonObject.optJSONObject("d");

								lng = jsonObject.optDouble("lng");
								lat = jsonObject.optDouble("lat");
								parkName.setText(jsonObject.optString("n"));
								String tel = jsonObject.optString("tel");
								if (!TextUtils.isEmpty(tel)) {
									valetParkingLayout
											.setVisibility(View.VISIBLE);
									valetParkingPhoneNumber.setText(tel);
								} else {
									valetParkingLayout.setVisibility(View.GONE);
								}
								// For indoor lots with "hvac" 0 and a positive total "tc", the
								// remaining count "r" is shown as a red count over the total (r
								// "12", tc "80" gives label 12 red, then "/80" plus unit). If "r"
								// is "0" or empty, only the total is shown. If hvac is non-zero or
								// tc is 0 or less, a fixed Chinese label is used. Any other lot
								// type gets one grey string of label plus tc.
								if (carParkType == 1) {
									// 停车位顯示
									if (jsonObject.optInt("hvac") == 0
											&& jsonObject.optInt("tc") > 0) {
										if (!TextUtils.isEmpty(jsonObject
												.optString("r"))) {
											if (jsonObject.optString("r")
													.equals("0")) {
												ric.setText(
														R.dimen.size_12,
														new String[] {
																mStringUtil
																		.getString(R.string.park_car_park_details_v3_parking_space),
																jsonObject
																		.optString("tc") },
														new int[] {
																R.color.text_333333,
																R.color.red_text });
											} else {
												ric.setText(
														R.dimen.size_12,
														new String[] {
																mStringUtil
																		.getString(R.string.park_car_park_details_v3_parking_space),
																jsonObject
																		.optString("r"),
																"/"
																		+ jsonObject
																				.optString("tc")
																		+ mStringUtil
																				.getString(R.string.park_car_park_details_v3_parking_space_num) },
														new int[] {
																R.color.text_333333,
																R.color.red_text,
																R.color.text_333333 });
											}

										} else {
											ric.setText(
													R.dimen.size_12,
													new String[] {
															mStringUtil
																	.getString(R.string.park_car_park_details_v3_parking_space),
															jsonObject
																	.optString("tc") },
													new int[] {
															R.color.text_333333,
															R.color.red_text });
										}
									} else {
										ric.setText(
												R.dimen.size_12,
												new String[] {
														"停车位：",
														jsonObject
																.optString("tc") },
												new int[] {
														R.color.text_333333,
														R.color.red_text });
									}
								} else {
									ric.setText(
											R.dimen.size_12,
											new String[] {
													mStringUtil
															.getString(R.string.park_car_park_details_v3_parking_space)
															+ jsonObject
																	.optString("tc") },
											new int[] { R.color.text_333333 });
								}
								// optString returns an empty string for a missing "ft", so the fee
								// label then shows only its prefix.
								parkPrice.setText(mStringUtil
										.getString(R.string.park_car_park_details_v3_parking_fee)
										+ jsonObject.optString("ft"));
								String a = jsonObject.optString("a");
								if (!TextUtils.isEmpty(a)) {
									parkAddress.setVisibility(View.VISIBLE);
									parkAddress.setText(a);
								} else {
									parkAddress.setVisibility(View.GONE);
								}
								// Outdoor lots never show the address, even when "a" is present,
								// so its click-through to navigation is not reachable for them.
								if (carParkType==2) {
									parkAddress.setVisibility(View.GONE);
								}
								String pd = jsonObject.optString("pd");
								// The literal text "null" is also treated as no offer, and then
								// the whole expandable offer row is hidden.
								if (!TextUtils.isEmpty(pd)&&!pd.equals("null")) {
									parkPreferential.setText(pd);
								} else {
									parkPreferentialRel.setVisibility(View.GONE);
								}
								mcq = jsonObject.optInt("mcq") == 1 ? true
										: false;
								pt = jsonObject.optInt("pt", -1);
								cpt = jsonObject.optInt("cpt", -1);
								// The map button is added for every case except cpt 0 combined
								// with an outdoor lot; for example cpt 0 with carPark 2 leaves the
								// header without it.
								if (cpt != 0 || carParkType != 2) {
									mHeader.setRightText(R.string.park_car_park_details_v3_map);
									mHeader.setRightClickListener(ParkingLotDetailsActivityV3.this);
								}
								// Each flag and text field is passed to ParkData as a string, with
								// booleans and ints converted through string concatenation, for
								// use by other parking screens.
								ParkData.setParkingMcq(
										ParkingLotDetailsActivityV3.this,
										mcq + "");
								ParkData.setParkingPt(
										ParkingLotDetailsActivityV3.this,
										pt + "");
								ParkData.setParkingCpt(
										ParkingLotDetailsActivityV3.this,
										cpt + "");
								ParkData.setParkingPpd(
										ParkingLotDetailsActivityV3.this,
										jsonObject.optString("ppd"));
								ParkData.setParkingPtd(
										ParkingLotDetailsActivityV3.this,
										jsonObject.optString("ptd"));
								ParkData.setParkingTt(
										ParkingLotDetailsActivityV3.this,
										jsonObject.optString("tt"));
								ParkData.setParkingSp(
										ParkingLotDetailsActivityV3.this,
										jsonObject.optString("sp"));
								ParkData.setParkingPltm(
										ParkingLotDetailsActivityV3.this,
										jsonObject.optString("pltm"));
								ParkData.setParkingPfn(
										ParkingLotDetailsActivityV3.this,
										jsonObject.optString("pfn"));
								ParkData.setParkingIv(
										ParkingLotDetailsActivityV3.this,
										jsonObject.optString("iv"));
								ParkData.setParkingFmc(
										ParkingLotDetailsActivityV3.this,
										jsonObject.optString("fmc"));
								ParkData.setParkingFt(
										ParkingLotDetailsActivityV3.this,
										jsonObject.optString("ft"));
							} else {
								mLoadingView.setShowLoading(false);
								mLoadingView.setMessage(CheckCallback.getMessage(
										ParkingLotDetailsActivityV3.this, jsonObject));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed body stops the spinner but sets no message, and the
							// network error path does the same.
							mLoadingView.setShowLoading(false);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
					}
				});
	}

	/**
	 * V3版塊
	 */
	private void setParkingFunctionData(JSONArray jsonArray) {
		// An empty or missing button list hides the whole function section.
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				// "bt" picks the local icon here, and the click handler reads "bt" again from the
				// view tag; bt 1 also marks that parking payment is available.
				final int t = jsonObject.optInt("bt");
				Common.println("jsonObject:" + jsonObject);
				View view = LayoutInflater.from(ParkingLotDetailsActivityV3.this)
						.inflate(R.layout.park_function_item, null);
				NetworkImageView parkingFunctionImg = (NetworkImageView) view
						.findViewById(R.id.parking_function_img);
				TextView parkingFunctionTextView = (TextView) view
						.findViewById(R.id.parking_function_text);
				// The server's short name "sn" is preferred and "dfn" is the fallback label.
				if (!TextUtils.isEmpty(jsonObject.optString("sn"))) {
					parkingFunctionTextView.setText(jsonObject.optString("sn"));
				} else {
					parkingFunctionTextView
							.setText(jsonObject.optString("dfn"));
				}
				if (t == 5) {
					parkingFunctionImg
							.setImageResource(R.drawable.ic_park_score);
				} else if (t == 1) {
					isParkPayment = true;
					parkingFunctionImg
							.setImageResource(R.drawable.ic_park_payment);
				} else if (t == 2) {
					parkingFunctionImg
							.setImageResource(R.drawable.ic_park_record);
				} else if (t == 4) {
					parkingFunctionImg
							.setImageResource(R.drawable.ic_park_reservation);
				} else if (t == 3) {
					parkingFunctionImg
							.setImageResource(R.drawable.ic_park_get_car);
				} else if (t == 6) {
					parkingFunctionImg
							.setImageResource(R.drawable.ic_park_record);
				} else {
					parkingFunctionImg
							.setImageResource(R.drawable.ic_park_get_car);
				}
				// Each icon is a square of one fifth of the screen width minus 30 pixels, for
				// example 1080 / 5 - 30 = 186.
				int w = (Common.getWidth(this) / 5) - 30;
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) parkingFunctionImg
						.getLayoutParams();
				lp.width = w;
				lp.height = w;
				// When the button has a remote icon URL "ic", it is downloaded at the same square
				// size and replaces the local drawable set above.
				if (!TextUtils.isEmpty(jsonObject.optString("ic"))) {
					DownImage.getInstance(this).batchDownloadImg(mImageLoader, parkingFunctionImg, jsonObject.optString("ic"), w, w, 0);
				}
				parkingFunctionImg.setLayoutParams(lp);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The handler rebuilds a JSONObject from the tag's string form instead of
						// using the closed-over value, so the tag set below must hold the button's
						// JSON.
						Object tag = v.getTag();
						try {
							if (tag != null) {
								JSONObject jsonObject = new JSONObject(v
										.getTag().toString());
								Common.println("jsonObject:"
										+ v.getTag().toString());
								int t = jsonObject.optInt("bt");
								if (t == 1) {
									// 停车缴费
									parkPayment();
								} else if (t == 2) {
									// 存车
									saveCar();
								} else if (t == 3) {
									// 取车
									getMyCar();
								} else if (t == 5) {
									// 领取积分
									Intent intent = new Intent(
											ParkingLotDetailsActivityV3.this,
											MallVipCarPointQueryActivity.class);
									startActivity(intent);
								} else if (t == 6) {
									// The payment record screen opens only for a logged-in user;
									// otherwise the tap does nothing.
									if (UserUtil
											.isLogin(ParkingLotDetailsActivityV3.this)) {
										// 缴费记录
										Intent intent = new Intent(ParkingLotDetailsActivityV3.this, MyParkPaymentListActivityV2.class);
										startActivity(intent);
									}
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
				// Buttons share the screen width equally, for example four buttons on a 1080-pixel
				// screen get 270 each.
				view.setLayoutParams(new LinearLayout.LayoutParams(Common
						.getWidth(ParkingLotDetailsActivityV3.this)
						/ jsonArray.length(), LinearLayout.LayoutParams.WRAP_CONTENT));
				view.setTag(jsonObject);
				parkingFunction.addView(view);
			}

		} else { // 沒有
			parkingFunctionLin.setVisibility(View.GONE);
		}
	}

	/**
	 * 停车缴费
	 */
	private void parkPayment() {
		// Nothing happens for a user who is not logged in; mcq is checked first, then pt decides
		// between the search-by-payment screen (0) and the instructions screen (1 or 2).
		if (UserUtil.isLogin(this)) { // 登录
			if (mcq) {
				// 多叉问答取车 多叉问答
				feeUtil.parkFeeV3(pt);
			} else if (pt == 0) {
				// 寻车 停车缴费
				Intent intent = new Intent(this,
						SearchCarByPaymentActivityV2.class);
				startActivityForResult(intent, 200);
			} else if (pt == 2 || pt == 1) {
				// 温馨提醒①
				Intent intent = new Intent(this,
						ParkPaymentInstructionsActivity.class);
				startActivity(intent);
			}

		}
	}

	/**
	 * 存车
	 */
	private void saveCar() {
		if (UserUtil.isLogin(this)) { // 登录
			Common.println("cpt=" + cpt);
			// cpt comes from the details response; -1 or any value not listed here makes the tap
			// do nothing.
			if (cpt == 0) { // 已开启cpt=0
				Intent mIntent = new Intent(this,
						ParkSaveCarOutdoorActivityV2.class);
				mIntent.putExtra("pid", pid);
				mIntent.putExtra("carPark", carParkType);
				startActivityForResult(mIntent, 200);
			} else if (cpt == 1) { // 地图寻车，地图找位+图标 cpt=1
				parkCarIndoorMap();
			} else if (cpt == 2) { // 云识别、二维码 cpt=2
				Toast.makeText(
						this,
						R.string.park_car_park_details_v3_config_error_vedio_recognition, Toast.LENGTH_LONG).show();
			} else if (cpt == 3) { // 无导航 cpt=3
				Intent intent = new Intent(this,
						ParkSaveCarNoNavigationActivity.class);
				intent.putExtra("pid", pid);
				startActivityForResult(intent, 200);
			} else if (cpt == 4) { // 二维码寻车 多叉问答
				// The scanner's answer arrives in onActivityResult under the result code
				// CaptureActivity.QR, which passes the text to MultiQRUtil.
				Intent intent = new Intent(this, CaptureActivity.class);
				startActivityForResult(intent, 1234);
			} else if (cpt == 5) { // ibeacon定位 cpt=5
				Common.println("::::::::::::::::::::"+SystemInfoUtil.getRELEASE());
				// Beacon parking is used only on API level 18 or higher; older devices fall back
				// to the indoor map flow.
				if (SystemInfoUtil.getSDKCode()>=18) { // api不低于18 使用Beacon存车
					Intent intent = new Intent(this, ParkByBeaconsActivity.class);
					intent.putExtra("pid", pid);
					intent.putExtra("plid", plid);
					// A plid above 0 means a parking record already exists, so the beacon screen
					// is told the car is parked.
					intent.putExtra("isParked", plid > 0 ? true : false);
					intent.putExtra("isParkPayment", isParkPayment);	//是否开启停车缴费功能
					intent.putExtra("isFromParkingDetail", true);	//是否从停车场详情跳转
					startActivityForResult(intent, 200);
				}else{
					// 小于18，地图寻车
					parkCarIndoorMap();
				}
				
			} else if (cpt == 5) { // 后台未能识别ibeacon定位 cpt=5
				Toast.makeText(this,
						R.string.park_car_park_details_v3_background_config_error,
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * 地图寻车
	 */
	private void parkCarIndoorMap() {
		// When the mall config turns the map off, a toast replaces the screen, and both the header
		// map button and cpt 1 parking end here.
		if (!config.getIndoorMap()) { // 室內及室外地圖開關
			Toast.makeText(this, R.string.park_car_park_details_v3_no_map,
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent mIntent = new Intent(ParkingLotDetailsActivityV3.this, ParkSaveCarMapActivityV2.class);
		mIntent.putExtra("pid", pid);
		mIntent.putExtra("plid", plid);
		// isParked is derived from plid in the same way as for the beacon screen.
		mIntent.putExtra("isParked", plid > 0 ? true : false);
		startActivityForResult(mIntent, 200);
	}

	/**
	 * 取车
	 */
	private void getMyCar() {
		// Retrieval requires login; cpt 1, 3 and 4, and cpt 5 below API 18, all look up the saved
		// space on the server, while other values open dedicated screens or do nothing.
		if (UserUtil.isLogin(this)) { // 登录
			Intent mIntent = null;
			if (cpt == 0) { // 已开启cpt=0
				mIntent = new Intent(this, MyParkOutdoorDetailsActivityV2.class);
				mIntent.putExtra("plid", plid); // 停车记录id
				mIntent.putExtra("pid", pid);
				mIntent.putExtra("carPark", carParkType);
				startActivityForResult(mIntent, 200);
			} else if (cpt == 1) { // 地图寻车，地图找位+图标 cpt=1
				getCarByNumberOfParkingSpaces();

			} else if (cpt == 2) { // 云识别、二维码 cpt=2
				mIntent = new Intent(this, SearchCarByCarActivityV2.class);
				mIntent.putExtra("pid", pid);
				startActivityForResult(mIntent, 200);
			} else if (cpt == 3) { // 无导航 cpt=3
				// 联网
				getCarByNumberOfParkingSpaces();
			} else if (cpt == 4) { // 二维码寻车 多叉问答
				// 二维码寻车 取车 联网 ，地图找位
				getCarByNumberOfParkingSpaces();
			} else if (cpt == 5) { // ibeacon定位 cpt=5
				if (SystemInfoUtil.getSDKCode()>=18) { // api不低于18 使用Beacon取车
					mIntent = new Intent(this, ParkByBeaconsActivity.class);
					mIntent.putExtra("plid", plid); // 停车记录id
					mIntent.putExtra("pid", pid);
					mIntent.putExtra("isParkPayment", isParkPayment);
					mIntent.putExtra("isFromParkingDetail", true);	//是否从停车场详情跳转
					startActivityForResult(mIntent, 200);
				}else{
					// 小于18，联网 ，地图找位
					getCarByNumberOfParkingSpaces();
				}
			}

		}

	}

	/**
	 * 根據停車位獲取車
	 */
	private void getCarByNumberOfParkingSpaces() {

		// The dialog can be cancelled by the user, but that does not cancel the request; the
		// response still dismisses it and may open the map.
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(
				ParkingLotDetailsActivityV3.this,
				mStringUtil
						.getString(R.string.park_car_park_details_v3_getting_car),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.progressDialogDismiss();
					}
				});
		Map<String, String> map = new HashMap<String, String>();

		String url = Constant.PARKLOG_MYPARKLOGDETAILS;
		// Car mode 3 uses a different endpoint and a different set of response field names, and
		// the same mode is read again in the response handler.
		final int  gct = config.getCarMode();
		if (gct == 3) {
			url = Constant.GET_PARK_LOG_DETAILS;
			map.put("id", plid + "");
		} else {
			map.put("plid", plid + "");
		}
		// "id" is always sent with plid, so mode 3 and other modes both carry it.
		map.put("id", plid + "");
		WebAPI.getInstance(ParkingLotDetailsActivityV3.this).requestPost(url,
				map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println(response);
						dialog.progressDialogDismiss();
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (CheckCallback.checkHttpResult(
									ParkingLotDetailsActivityV3.this,
									jsonObject) == 1) {
								// A successful lookup records plid in ParkData before the map
								// screen opens.
								ParkData.setParkingRecord(
										ParkingLotDetailsActivityV3.this,plid+"");
								jsonObject = jsonObject.optJSONObject("d");
								String pid = jsonObject.optString("pid");
								// This local parkName holds the space number "pno" and shadows the
								// TextView field of the same name.
								String parkName = jsonObject.optString("pno");
								String fid = jsonObject.optString("fid");
								String f = jsonObject.optString("f");
								// gct == 3 時 fid 為樓層ID、f 為樓層名稱，其他用 f、fn
								if (gct == 3) { 
									fid = jsonObject.optString("fid");
									f = jsonObject.optString("f");
								} else {
									fid = jsonObject.optString("f");
									f = jsonObject.optString("fn");
								}

								String x = jsonObject.optString("x");
								String y = jsonObject.optString("y");
								MapPoint mMapPoint = new MapPoint();
								mMapPoint.setName(parkName);
								mMapPoint.setFid(fid);
								mMapPoint.setFloorName(f);
								// An empty or non-numeric x or y throws NumberFormatException,
								// which is caught below, so no map opens, and the dialog is
								// already gone.
								mMapPoint.setX(Float.parseFloat(x));
								mMapPoint.setY(Float.parseFloat(y));
								mMapPoint.setIndustry(mStringUtil
										.getString(R.string.park_car_park_details_v3_parking_lot));
								mMapPoint
										.setAddr(mStringUtil
												.getString(R.string.park_car_park_details_v3_unknwon));
								Intent intent;
								intent = new Intent(
										ParkingLotDetailsActivityV3.this,
										ParkGetCarMapActivityV3.class);
								// The same point is sent as both start and stop, so the map screen
								// receives only the car's location.
								intent.putExtra("start_point",
										mMapPoint.asSaveString());
								intent.putExtra("stop_point",
										mMapPoint.asSaveString());
								startActivityForResult(intent, 200);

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

	/**
	 * 获取停车场活动列表
	 */
	private void getParkActivitiesList() {
		// The promotion request sends no parameters; network errors are only logged, and the
		// section keeps its layout visibility.
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.GET_PARK_PROMOTION_LIST,
				map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							Common.println("停车活动列表 == " + response);

							JSONObject jsonObject = new JSONObject(response);
							setParkActivitiesList(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
					}
				});
	}

	private void setParkActivitiesList(JSONObject jsonObject)
			throws JSONException {
		if (CheckCallback.checkHttpResult(this, jsonObject) == 1) {
			// getJSONArray throws when "d" is missing, and the caller's JSONException catch
			// absorbs it.
			JSONArray jsonArray = jsonObject.getJSONArray("d");
			if (jsonArray.length() > 0) {
				parkActivityList.setVisibility(View.VISIBLE);
				// Old rows are removed before new ones are added, so a repeated response does not
				// duplicate entries.
				parkActivityList.removeAllViews();
				for (int i = 0; i < jsonArray.length(); i++) {
					// This pid is the promotion's id and shadows the parking lot id field.
					final int pid = jsonArray.optJSONObject(i).optInt("pid");
					String pn = jsonArray.optJSONObject(i).optString("pn");
					final String tu = jsonArray.optJSONObject(i)
							.optString("tu");
					final int tt = jsonArray.optJSONObject(i).optInt("tt");
					View item = LayoutInflater.from(this).inflate(
							R.layout.park_activity_list_item, null);
					TextView activityName = (TextView) item
							.findViewById(R.id.activity_name);
					FrameLayout activityLayout = (FrameLayout) item
							.findViewById(R.id.activity_layout);
					activityName.setText(pn);
					activityLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// tt 1 opens the native activity details screen with the promotion id;
							// tt 2 opens the web view at "tu"; other values ignore the tap.
							if (tt == 1) {
								Intent intent = new Intent(
										ParkingLotDetailsActivityV3.this,
										ActivitiesDetailsActivityV4.class);
								intent.putExtra("pid", pid);
								startActivity(intent);
							} else if (tt == 2) {
								Intent intent = new Intent(
										ParkingLotDetailsActivityV3.this,
										NewWebViewActivity.class);
								intent.putExtra("url", tu);
								intent.putExtra("preActivity",
										getLocalClassName());
								startActivity(intent);
							}

						}
					});
					parkActivityList.addView(item);
				}
			} else {
				parkActivityList.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("resultCoderesultCoderesultCode:" + resultCode);
		// The branch is chosen by resultCode, not requestCode, so any started screen that returns
		// 200 updates plid; a missing extra resets it to -1, which later counts as not parked.
		if (resultCode == 200) {
			if (data != null) {
				plid = data.getIntExtra("plid", -1);
			}

		} else if (resultCode == CaptureActivity.QR) {
			MultiQRUtil mqu = new MultiQRUtil(this);
			if (data != null) {
				mqu.checkQR(data.getStringExtra("str"));
			}
		}
	}

}
