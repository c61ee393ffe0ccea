/*
 * Lets the user pick a target for the map, hands it back to the calling activity through
 * setResult, then finishes. The launch extras choosePoint, isStart and isEnd decide which options
 * are shown, and isStart and isEnd are echoed in every place or shop result. Facility icons return
 * a Poi type and a label with result code MAP_SEARCH. Typing in the header replaces the default
 * panel with shop suggestions. Current location and points picked on MapActivity return
 * coordinates with StartPathPlanningActivity.PLANNING_CODE. Shops chosen from suggestions or
 * history are written to a recent-search list in MapSearchDB, which getHistory reads back as
 * clickable entries.
 */
package com.garravio.brinotra.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MapSearchDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.widget.AutoNewlineView;
import com.garravio.brinotra.widget.header.MapHeader;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.brivono.sdk.bean.LocationInfo;
import com.brinotra.map.bean.Poi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 描述:地图搜索入口界面
 * </p>
 */
public class MapSearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Result code passed to setResult for facility, promotion and shop results, so the caller can
	 * tell them apart from the PLANNING_CODE results of location choices.
	 */
	public static int MAP_SEARCH = 2000;

	private MapHeader mapHeader;
	private LinearLayout promotionShopSearch;// 优惠团购的店铺按钮

	private ScrollView defaultSearchLayout;
	private TextView mapSearchHistoryText;

	private LinearLayout useMyLocation;// 使用当前位置
	private LinearLayout useMapLocation;// 使用地图选点
	private LinearLayout useChooseLocation;// 使用选择位置
	private View useMapLocationLine;
	private LinearLayout mapSearchHistory;// 搜索历史
	private LinearLayout shopSearchLayout;// 店铺搜索结果
	private LinearLayout infrastructureSearch;

	private ImageView mapVipSearch;// VIP接待
	private ImageView mapAtmSearch;// ATM取款机
	private ImageView mapEntranceSearch;// 入口
	private ImageView mapServiceSearch;// 服务台
	private ImageView mapCashierSearch;// 收银台
	private ImageView mapTrafficSearch;// 交通
	private ImageView mapStairsSearch;// 楼梯
	private ImageView mapStaircaseSearch;// 扶梯
	private ImageView mapElevatorSearch;// 直梯
	private ImageView mapToiletSearch;// 厕所

	/**
	 * Backing list for suggestAdapter. onDataLoaded swaps in the loaded list, and onItemClick
	 * indexes into whichever list the field holds at that moment.
	 */
	private ArrayList<JSONObject> list;
	private MapSuggestAdapter suggestAdapter;
	private StringUtil mStringUtil;
	/**
	 * Read once from the launch intent in onCreate.
	 */
	private boolean choosePoint = false;
	private boolean isStart = false;
	private boolean isEnd = false;

	LoadingDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_search_activity);
		mStringUtil = StringUtil.getInstance(this);
		choosePoint = getIntent().getBooleanExtra("choosePoint", false);
		isStart = getIntent().getBooleanExtra("isStart", false);
		isEnd = getIntent().getBooleanExtra("isEnd", false);
		// getView must run before getHistory, because getHistory fills the mapSearchHistory layout
		// that getView looks up.
		getView();
		getHistory();
	}

	/**
	 * 获取控件
	 */
	private void getView() {
		mapHeader = (MapHeader) findViewById(R.id.map_header);
		promotionShopSearch = (LinearLayout) findViewById(R.id.promotion_shop_search);
		mapSearchHistory = (LinearLayout) findViewById(R.id.map_search_history);
		shopSearchLayout = (LinearLayout) findViewById(R.id.shop_search_layout);
		infrastructureSearch = (LinearLayout) findViewById(R.id.infrastructure_search);
		useMyLocation = (LinearLayout) findViewById(R.id.use_my_location);
		useMapLocation = (LinearLayout) findViewById(R.id.use_map_location);
		useChooseLocation = (LinearLayout) findViewById(R.id.use_choose_location);

		defaultSearchLayout = (ScrollView) findViewById(R.id.default_search_layout);
		mapSearchHistoryText = (TextView) findViewById(R.id.map_search_history_text);
		mapVipSearch = (ImageView) findViewById(R.id.map_vip_search);
		mapAtmSearch = (ImageView) findViewById(R.id.map_atm_search);
		mapEntranceSearch = (ImageView) findViewById(R.id.map_entrance_search);
		mapServiceSearch = (ImageView) findViewById(R.id.map_service_search);
		mapCashierSearch = (ImageView) findViewById(R.id.map_cashier_search);
		mapTrafficSearch = (ImageView) findViewById(R.id.map_traffic_search);
		mapStairsSearch = (ImageView) findViewById(R.id.map_stairs_search);
		mapStaircaseSearch = (ImageView) findViewById(R.id.map_staircase_search);
		mapElevatorSearch = (ImageView) findViewById(R.id.map_elevator_search);
		mapToiletSearch = (ImageView) findViewById(R.id.map_toilet_search);
		useMapLocationLine = findViewById(R.id.use_map_location_line);

		mapHeader.setSearchHintText(mStringUtil.getString(R.string.map_search_activity_sreach_hint));
		list = new ArrayList<JSONObject>();
		suggestAdapter = new MapSuggestAdapter(this, list);
		// In point-choosing mode, map selection and shop results are shown, and the facility grid
		// and promotion entry are hidden.
		if(choosePoint) {
			useMapLocation.setVisibility(View.VISIBLE);
			shopSearchLayout.setVisibility(View.VISIBLE);
			infrastructureSearch.setVisibility(View.GONE);
			promotionShopSearch.setVisibility(View.GONE);
		}
		MallConfig mMallConfig = new MallConfigDB(this).getMallConfig();
		// Current location is offered only when the mall config enables indoor location and this
		// search is not for the end point.
		if(mMallConfig.getIndoorLocation()) {
			if(isEnd) {
				useMyLocation.setVisibility(View.GONE);
				useMapLocationLine.setVisibility(View.GONE);
			} else {
				useMyLocation.setVisibility(View.VISIBLE);
			}
		} else {
			useMyLocation.setVisibility(View.GONE);
			useMapLocationLine.setVisibility(View.GONE);
		}

		promotionShopSearch.setOnClickListener(this);
		mapVipSearch.setOnClickListener(this);
		mapAtmSearch.setOnClickListener(this);
		mapEntranceSearch.setOnClickListener(this);
		mapServiceSearch.setOnClickListener(this);
		mapCashierSearch.setOnClickListener(this);
		mapTrafficSearch.setOnClickListener(this);
		mapStairsSearch.setOnClickListener(this);
		mapStaircaseSearch.setOnClickListener(this);
		mapElevatorSearch.setOnClickListener(this);
		mapToiletSearch.setOnClickListener(this);
		useMyLocation.setOnClickListener(this);
		useChooseLocation.setOnClickListener(this);
		mapHeader.addEditTextChangedListener(this);
		mapHeader.setBackClickListener(this);
	}

	/**
	 * Rebuilds the history panel from the stored {"d": [...]} JSON. With no record, or an empty
	 * array, both history views are hidden.
	 */
	private void getHistory() {
		mapSearchHistory.removeAllViews();
		JSONObject json = new MapSearchDB(this).getMapSearch();
		if(json != null) {
			final JSONArray array = json.optJSONArray("d");
			if(array != null && array.length() > 0) {
				AutoNewlineView autoLine = new AutoNewlineView(this);
				// Walks the array backwards because saveSearchInfo appends the latest pick at the
				// end, so the newest search is drawn first.
				for(int i = array.length()-1; i >= 0; i--) {
					View view = LayoutInflater.from(this).inflate(R.layout.map_search_history_item, null);
					final TextView tv = (TextView) view.findViewById(R.id.map_search_history_item_text);
					View line = view.findViewById(R.id.map_search_history_item_line);
					autoLine.setLine(line);
					tv.setText(array.optJSONObject(i).optString("n"));
					// The tag keeps the array index, so a click finds the matching entry even
					// though the display order is reversed.
					tv.setTag(i);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int n = (Integer) tv.getTag();
							JSONObject jsonObject = array.optJSONObject(n);
							try {
								// Re-saving moves the tapped entry to the end of the stored list
								// before its shop fields are returned.
								saveSearchInfo(jsonObject);
								Intent intent = new Intent();
								intent.putExtra("isShop", true);
								intent.putExtra("name", jsonObject.optString("n"));
								intent.putExtra("sid", jsonObject.optString("id"));
								intent.putExtra("fid", jsonObject.optString("fid"));
								intent.putExtra("x", jsonObject.optString("x"));
								intent.putExtra("y", jsonObject.optString("y"));
								intent.putExtra("isEnd", isEnd);
								intent.putExtra("isStart", isStart);
								setResult(MAP_SEARCH, intent);
								finish();
							} catch(JSONException e) {
								e.printStackTrace();
							}
						}
					});
					// Index 0 is drawn last, so its separator line is hidden to leave none after
					// the final entry.
					if(i == 0) {
						line.setVisibility(View.GONE);
					}
					autoLine.addView(view);
				}
				mapSearchHistory.addView(autoLine);
				mapSearchHistory.setVisibility(View.VISIBLE);
				mapSearchHistoryText.setVisibility(View.VISIBLE);
			} else {
				mapSearchHistory.setVisibility(View.GONE);
				mapSearchHistoryText.setVisibility(View.GONE);
			}
		} else {
			mapSearchHistory.setVisibility(View.GONE);
			mapSearchHistoryText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// ATM, VIP and traffic only show a not-supported toast and keep the screen open.
		if(v.getId() == R.id.map_atm_search) {
			Toast.makeText(this, R.string.map_search_activity_not_support_the_facilities, Toast.LENGTH_SHORT).show();

		} else if(v.getId() == R.id.map_vip_search) {// VIP接待
			Toast.makeText(this, R.string.map_search_activity_not_support_the_facilities, Toast.LENGTH_SHORT).show();

		} else if(v.getId() == R.id.map_entrance_search) {// 入口
			// The entrance button returns type EEnd. Like the other facility branches, the caller
			// gets a type and a display label but no coordinates.
			Poi.TPoiType type = Poi.TPoiType.EEnd;
			Intent intent = new Intent();
			intent.putExtra("type", type);
			intent.putExtra("name", mStringUtil.getString(R.string.map_search_activity_sreach_entrance));
			setResult(MAP_SEARCH, intent);
			finish();
			closeKeyboard();

		} else if(v.getId() == R.id.map_service_search) {// 服务台
			Poi.TPoiType type = Poi.TPoiType.service;
			Intent intent = new Intent();
			intent.putExtra("type", type);
			intent.putExtra("name", mStringUtil.getString(R.string.map_search_activity_infom_desk));
			setResult(MAP_SEARCH, intent);
			finish();
			closeKeyboard();

		} else if(v.getId() == R.id.map_cashier_search) {// 收银台
			Poi.TPoiType type = Poi.TPoiType.cashier;
			Intent intent = new Intent();
			intent.putExtra("type", type);
			intent.putExtra("name", mStringUtil.getString(R.string.map_search_activity_cashier));
			setResult(MAP_SEARCH, intent);
			finish();
			closeKeyboard();

		} else if(v.getId() == R.id.map_traffic_search) {// 交通
			Toast.makeText(this, R.string.map_search_activity_not_support_the_facilities, Toast.LENGTH_SHORT).show();

		} else if(v.getId() == R.id.map_stairs_search) {// 楼梯
			Poi.TPoiType type = Poi.TPoiType.stair;
			Intent intent = new Intent();
			intent.putExtra("type", type);
			intent.putExtra("name", mStringUtil.getString(R.string.map_search_activity_stairs));
			setResult(MAP_SEARCH, intent);
			finish();
			closeKeyboard();

		} else if(v.getId() == R.id.map_staircase_search) {// 扶梯
			Poi.TPoiType type = Poi.TPoiType.escalator;
			Intent intent = new Intent();
			intent.putExtra("type", type);
			intent.putExtra("name", mStringUtil.getString(R.string.map_search_activity_escalator));
			setResult(MAP_SEARCH, intent);
			finish();
			closeKeyboard();

		} else if(v.getId() == R.id.map_elevator_search) {// 直梯
			Poi.TPoiType type = Poi.TPoiType.elevator;
			Intent intent = new Intent();
			intent.putExtra("type", type);
			intent.putExtra("name", mStringUtil.getString(R.string.map_search_activity_direct_elevator));
			setResult(MAP_SEARCH, intent);
			finish();
			closeKeyboard();

		} else if(v.getId() == R.id.map_toilet_search) {// 厕所
			Poi.TPoiType type = Poi.TPoiType.toilet;
			Intent intent = new Intent();
			intent.putExtra("type", type);
			intent.putExtra("name", mStringUtil.getString(R.string.map_search_activity_toilet));
			setResult(MAP_SEARCH, intent);
			finish();
			closeKeyboard();

		} else if(v.getId() == R.id.promotion_shop_search) {// 优惠团购的店铺
			// Returns a promotion flag instead of a Poi type, together with a label.
			Intent intent = new Intent();
			intent.putExtra("isPromotion", true);
			intent.putExtra("name", mStringUtil.getString(R.string.map_search_activity_shops_with_promotion_groupon));
			setResult(MAP_SEARCH, intent);
			finish();
			closeKeyboard();
		} else if(v.getId() == R.id.map_back) {
			finish();
			closeKeyboard();

		} else if(v.getId() == R.id.use_my_location) {// 使用我的位置
			location();

		} else if(v.getId() == R.id.use_choose_location) {// 使用选择位置
			// Opens MapActivity in point-choosing mode; its answer comes back in onActivityResult
			// under PLANNING_CODE.
			Intent intent = new Intent(this, MapActivity.class);
			intent.putExtra("choosePoint", true);
			intent.putExtra("isEnd", isEnd);
			intent.putExtra("isStart", isStart);
			startActivityForResult(intent, StartPathPlanningActivity.PLANNING_CODE);
		}
	}

	/**
	 * 
	 * 描述:关闭键盘
	 * 
	 */
	private void closeKeyboard() {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if(focus == null) {
			return;
		}
		im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 
	 * 描述: 单次定位
	 * 
	 */
	private void location() {
		// Proceeds only when Common.checkWifiisOpenShowAlert returns true; otherwise no dialog is
		// shown and no request is made.
		if(Common.checkWifiisOpenShowAlert(this)) {
			dialog = new LoadingDialog();
			if(!isFinishing())
				dialog.progressDialogShowIsCancelable(this, mStringUtil.getString(R.string.map_search_activity_positioning), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cancel action only closes the dialog and makes no call on
						// SingleLocation.
						dialog.progressDialogClose();
					}
				});
			SingleLocation.getInstance(this).requestLocation(new SingleLocation.SingleLocationListener() {
				@Override
				public void onSingleLocationLocation(boolean isIndoor, LocationInfo location) {
					if(!isFinishing())
						dialog.progressDialogDismiss();
					// On success the coordinates go back with PLANNING_CODE and the my-position
					// label. On a null location a toast asks the user to pick a point or search,
					// and the screen stays open.
					if(location != null) {
						Toast.makeText(MapSearchActivity.this, R.string.map_peer_activity_loc_succeed, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("name", getResources().getString(R.string.my_position_str));
						intent.putExtra("fid", location.getFid());
						intent.putExtra("x", location.getX());
						intent.putExtra("y", location.getY());
						intent.putExtra("isEnd", isEnd);
						intent.putExtra("isStart", isStart);
						setResult(StartPathPlanningActivity.PLANNING_CODE, intent);
						finish();
					} else
						Toast.makeText(MapSearchActivity.this, R.string.map_peer_activity_choose_map_point_or_search, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the MapActivity request that carry data are handled; the chosen point
		// arrives as a MapPoint save string.
		if(requestCode == StartPathPlanningActivity.PLANNING_CODE && data != null) {// 地图选点
			String param = data.getStringExtra("choosedPointStr");
			Common.println("param == " + param);
			MapPoint point = new MapPoint();
			// If the string does not split into seven fields, the point keeps its defaults. The
			// result then carries an empty name and fid, and x and y of "-1.0".
			point.setParams(param);
			Intent intent = new Intent();
			intent.putExtra("name", point.getName());
			intent.putExtra("sid", "");
			intent.putExtra("fid", point.getFid());
			// Coordinates are sent as strings to match the shop results, and sid is empty because
			// no shop was chosen.
			intent.putExtra("x", "" + point.getX());
			intent.putExtra("y", "" + point.getY());
			intent.putExtra("isEnd", isEnd);
			intent.putExtra("isStart", isStart);
			setResult(StartPathPlanningActivity.PLANNING_CODE, intent);
			finish();
			closeKeyboard();
		}
	}

	/**
	 * 
	 * 描述:保存搜索数据
	 * 
	 * @param selectJo
	 * @throws JSONException
	 */
	private void saveSearchInfo(JSONObject selectJo) throws JSONException {
		// Entries are matched by their "n" value only, so two shops with the same name count as
		// one history entry.
		String name = selectJo.optString("n");
		JSONObject json = new MapSearchDB(this).getMapSearch();
		if(json != null) {
			JSONArray array = json.optJSONArray("d");
			if(array != null && array.length() > 0) {
				JSONArray newArray = new JSONArray();
				// With ten or more stored entries the list is kept at ten. For example, [A..J]
				// plus a new K drops A and gives [B..J, K].
				if(array.length() >= 10) {
					// found ignores index 0, so picking the oldest entry takes the not-found
					// branch, which drops index 0 anyway.
					boolean found = false;
					for(int i = 0; i < array.length();i++) {
						if(i == 0) {
							
						}else if(array.optJSONObject(i).optString("n").equals(name)) {
							found = true;
						}
					}
					if(found) {
						// A match exists at index 1 or later. Copy up to the first ten entries,
						// skipping matches, then append the pick. For example, [A..J] picking C
						// gives [A, B, D..J, C].
						for(int i = 0; i < array.length();i++) {
							if(i == 10) {
								break;
							} else {
								if(array.optJSONObject(i).optString("n").equals(name)) {
								} else {
									newArray.put(array.optJSONObject(i));
								}
							}
						}
					} else {
						// Starts at 1 to drop the oldest entry and copies through index 9, so the
						// list holds ten once the pick is appended.
						for(int i = 1; i < array.length();i++) {
							if(i == 10) {
								break;
							} else {
								if(array.optJSONObject(i).optString("n").equals(name)) {
								} else {
									newArray.put(array.optJSONObject(i));
								}
							}
						}
					}
					newArray.put(selectJo);
				} else {
					// Under ten entries nothing is dropped. Same-name entries are removed and the
					// pick is appended, so [A, B, C] picking B gives [A, C, B].
					for(int i = 0; i < array.length();i++) {
							if(array.optJSONObject(i).optString("n").equals(name)) {
							} else {
								newArray.put(array.optJSONObject(i));
							}
					}
					newArray.put(selectJo);
				}
				JSONObject jo = new JSONObject();
				jo.put("d", newArray);
				// The whole history is stored as one JSON string, in the same {"d": [...]} shape
				// that getHistory reads.
				new MapSearchDB(this).insertMapSearchInfo(jo.toString());
			}
		} else {
			// With no stored record yet, the history starts with just this entry.
			JSONArray array = new JSONArray();
			JSONObject jo = new JSONObject();
			array.put(selectJo);
			jo.put("d", array);
			new MapSearchDB(this).insertMapSearchInfo(jo.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit. Clearing the text restores the default panel; any other text
		// triggers a new suggestion request.
		if(s.toString().length() == 0) {
			shopSearchLayout.setVisibility(View.GONE);
			defaultSearchLayout.setVisibility(View.VISIBLE);
		} else {
			shopSearchLayout.setVisibility(View.VISIBLE);
			defaultSearchLayout.setVisibility(View.GONE);
			suggestShops(s.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 提示店铺
	 */
	private void suggestShops(String keywords) {
		// Each call records a ShopSearch behavior event and replaces any previous suggestion view,
		// so every keystroke builds a fresh list.
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShopSearch, getLocalClassName());
		shopSearchLayout.removeAllViews();
		final Map<String, String> map = new HashMap<String, String>();
		// The typed text is sent as parameter n to Constant.SHOPSUGGEST, without paging.
		map.put("n", keywords);
		PullToRefresh ptr = new PullToRefresh(this);
		list.clear();
		View v = ptr.getViewNoPaging(Constant.SHOPSUGGEST, map, list, suggestAdapter, new PullToRefresh.IPullToRefreshListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picks use the same extras as history entries, so the caller handles both alike.
				final JSONObject jsonObject = list.get(position);
				try {
					saveSearchInfo(jsonObject);
					Intent intent = new Intent();
					intent.putExtra("isShop", true);
					intent.putExtra("name", jsonObject.optString("n"));
					intent.putExtra("sid", jsonObject.optString("id"));
					intent.putExtra("fid", jsonObject.optString("fid"));
					intent.putExtra("x", jsonObject.optString("x"));
					intent.putExtra("y", jsonObject.optString("y"));
					intent.putExtra("isEnd", isEnd);
					intent.putExtra("isStart", isStart);
					setResult(MAP_SEARCH, intent);
					finish();
					closeKeyboard();
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
				// Replaces the field with the loaded list, so onItemClick positions refer to the
				// rows just loaded.
				list = mArrayList;
			}
		});
		shopSearchLayout.addView(v);
	}
}
