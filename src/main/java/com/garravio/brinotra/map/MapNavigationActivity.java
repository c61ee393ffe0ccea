/*
 * Lets the user pick a start and a destination for an indoor route, then hands both points on.
 * Each field is filled in one of four ways: from a MapChooseActivity result, from a tapped
 * search-history entry, from a single indoor location fix, or by the swap button. mStartPoint and
 * mDestPoint hold the chosen points. mWhichFocused says which field a history tap fills, and
 * mFixForDest says which one a fix fills. Search accepts only points with positive coordinates. It
 * returns them to the caller with the route preference, or, for request type 3, opens MapActivity
 * itself.
 */
package com.garravio.brinotra.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.SearchHistoryData;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.widget.CleanEditText;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.brivono.sdk.bean.LocationInfo;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class MapNavigationActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	private HistoryAdapter mHistoryAdapter = null;
	public JSONArray mArrayData = null;
	private Header mHeader;
	private View mExchangeView;
	private CleanEditText mMyPosEdit;
	private CleanEditText mDestPosEdit;
	private TextView mElevatorText;
	private TextView mEscalatorText;
	private TextView mStairesText;
	/**
	 * Result code sent back with start_point, stop_point and first_choose when the activity was
	 * not started with request type 3.
	 */
	public static final int RESULT_CODE = 1003;
	private ListView mSearchHistoryListView;
	private ArrayList<String> mHistoryList;
	private TabWidget mTabWidget;
	/**
	 * Route preference passed on as first_choose: one of ELEVATOR_FIRST, ESCALATOR_FIRST or
	 * STAIRS_FIRST, and elevator until a preference button is tapped.
	 */
	private int mFirstChoose = ELEVATOR_FIRST;
	private String mMyPosName = "";
	public static final int REQUEST_START_CODE = 1002;
	public static final int REQUEST_END_CODE = 1004;

	/**
	 * True when the destination field is the active one: it gets edit_bg_focus and a history tap
	 * fills mDestPoint. False means the same for the start field.
	 */
	private boolean mWhichFocused = false;
	/**
	 * Chooses which point a location fix fills: false for mStartPoint, true for mDestPoint.
	 * onCreate's fix keeps the initial false.
	 */
	private boolean mFixForDest = false;
	/**
	 * Read from the request_type extra, and -1 when absent. Types 1 and 2 request a fix for the
	 * start point, 2 and 3 preload the destination, and 3 makes search open MapActivity directly.
	 */
	private int mStartUpType = -1;
	private View mStartClean;
	private View mStopClean;
	private MapPoint mDestPoint = null;
	private MapPoint mStartPoint = null;
	private static final int ELEVATOR_FIRST = 2;
	private static final int ESCALATOR_FIRST = 3;
	private static final int STAIRS_FIRST = 4;
	public static final String MY_POS_NAME = "mypos_name";
	public static final String MAP_CHOOSE_POINT = "map_choosed_point";
	public static final int RESULT_CODE_OF_CHOOSE_POS = 101;
	public static final int RESULT_CODE_WITH_POINT = 1006;
	
	public static final int RESULT_CODE_START_CURRENT_POS = 1007;
	
	public static final int RESULT_CODE_END_CURRENT_POS = 1008;
	private StringUtil mStringUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_navigation_activity);
		mStringUtil =StringUtil.getInstance(MapNavigationActivity.this);

		mStartPoint = new MapPoint();
		mDestPoint = new MapPoint();
		setupViews();

		Intent intent = getIntent();

		mStartUpType = intent.getIntExtra("request_type", -1);

		mMyPosName = getResources().getString(R.string.my_position_str);

		mMyPosEdit.setText(mMyPosName);

		// Type 1 highlights the destination field while the fix fills the start. Types 2 and 3
		// highlight the start field because the destination comes from the MAP_CHOOSE_POINT extra.
		if (mStartUpType == 1) {
			mWhichFocused = true;

		} else if (mStartUpType == 2
				|| mStartUpType == 3) {
			String deststr = intent.getStringExtra(MAP_CHOOSE_POINT);

			Common.println("deststr: " + deststr);
			if (!TextUtils.isEmpty(deststr)) {
				mDestPoint.setParams(deststr);
				mDestPosEdit.setText(mDestPoint.getName());
			}
			Common.println("mDestPoint: " + mDestPoint.toString());

			mWhichFocused = false;

		}

		if (mStartUpType == 3) {
			mDestPosEdit.setText(mDestPoint.getName());
		}

		setEditViewFocus();
		Common.println("mStartUpType:" + mStartUpType);
		// mFixForDest is still false here, so this fix fills the start point.
		if (mStartUpType == 1
				|| mStartUpType == 2) {
			registerLocationListener();
		}
	}

	private void setEditViewFocus() {
		if (mWhichFocused) {
			mMyPosEdit.setBackgroundResource(R.drawable.edit_bg);
			mDestPosEdit.setBackgroundResource(R.drawable.edit_bg_focus);
		} else {
			mMyPosEdit.setBackgroundResource(R.drawable.edit_bg_focus);
			mDestPosEdit.setBackgroundResource(R.drawable.edit_bg);
		}
	}


	/**
	 * Requests one location fix and fills the point picked by mFixForDest when it arrives. A
	 * usable fix needs isIndoor and non-null info. The point then gets the fix's x and y as
	 * floats, its fid as text, the my-position name and flag, and the unknown string for address,
	 * floor and industry. Any other outcome shows a toast, empties mMyPosName and the start field,
	 * and makes the start field active.
	 */
	private void registerLocationListener() {
		SingleLocation.getInstance(this).requestLocation(new SingleLocation.SingleLocationListener()
		{
			

			@Override
			public void onSingleLocationLocation(boolean isIndoor,
					LocationInfo info) {
				if (isIndoor){
					if (info != null) {
						MapPoint point = mFixForDest ? mDestPoint : mStartPoint;
						if (mFixForDest) {
							mDestPosEdit.setText(getResources().getString(R.string.my_position_str));
						} else {
			 				mMyPosEdit.setText(mMyPosName);
						}
						SingleLocation.getInstance(MapNavigationActivity.this).stopLocation();
						point
								.setName(MapNavigationActivity.this
										.getResources()
										.getString(R.string.my_position_str));
						point.setX((float)info.getX());
						point.setY((float)info.getY());
						point.setFid(info.getFid() + "");
						point.setMyLocation(true);
						point
								.setAddr(mStringUtil
										.getString(R.string.map_navigation_activity_unknown));
						point
								.setFloorName(mStringUtil
										.getString(R.string.map_navigation_activity_unknown));
						point
								.setIndustry(mStringUtil
										.getString(R.string.map_navigation_activity_unknown));
			 		} else {
			 			mMyPosName = "";
			 			mMyPosEdit.setText(mMyPosName);
			 			mWhichFocused = false;
			 			setEditViewFocus();
			 			Toast.makeText(
			 					getApplicationContext(),
			 					R.string.map_navigation_activity_get_pos_data_failed,
			 					Toast.LENGTH_SHORT).show();
			 		}
				}else{
					Toast.makeText(
		 					getApplicationContext(),
		 					R.string.map_navigation_activity_get_pos_data_failed,
		 					Toast.LENGTH_SHORT).show();
		 			mMyPosName = "";
		 			mMyPosEdit.setText(mMyPosName);
		 			mWhichFocused = false;
		 			setEditViewFocus();
				}
			}
		});
		
	}
	

	/**
	 * Both edit fields are made non-focusable, so their text changes only through this activity.
	 * The listeners given to setCleanOnClickListener mark the active field and open
	 * MapChooseActivity with REQUEST_START_CODE or REQUEST_END_CODE, which onActivityResult uses
	 * to pick the point to fill.
	 */
	private void setupViews() {
		mHeader = (Header) findViewById(R.id.go_there_header);
		mHeader.setHeaderText(R.string.map_navigation_activity_go_there);
		mHeader.setRightText(R.string.map_navigation_activity_search);
		mHeader.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemInfoUtil.closeBoard(MapNavigationActivity.this);
				finish();
			}
		});
		mHeader.setRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchClick();
			}

		});

		mExchangeView = findViewById(R.id.go_there_exchange);
		mExchangeView.setOnClickListener(this);

		mElevatorText = (TextView) findViewById(R.id.elevator_first);
		mEscalatorText = (TextView) findViewById(R.id.escalator_first);
		mStairesText = (TextView) findViewById(R.id.stairs_first);

		mMyPosEdit = (CleanEditText) findViewById(R.id.go_there_start_location_edit);
		mDestPosEdit = (CleanEditText) findViewById(R.id.go_there_stop_location_edit);

		mMyPosEdit.setFocusable(false);
		mDestPosEdit.setFocusable(false);

		addCleanListener();

		mMyPosEdit.setCleanOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mWhichFocused = false;
				setEditViewFocus();
				Intent i = new Intent(MapNavigationActivity.this,
						MapChooseActivity.class);
				startActivityForResult(i, REQUEST_START_CODE);
			}
		});
		mDestPosEdit.setCleanOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mWhichFocused = true;
				setEditViewFocus();
				Intent i = new Intent(MapNavigationActivity.this,
						MapChooseActivity.class);
				startActivityForResult(i, REQUEST_END_CODE);
			}
		});

		mSearchHistoryListView = (ListView) findViewById(R.id.search_history_list);
		mSearchHistoryListView.setOnItemClickListener(this);

		if (mStartUpType == 1) {
			mMyPosEdit.setText(mMyPosName);

		} else if (mStartUpType == 2) {
			mDestPosEdit.setText(mDestPoint.getName());
		}
	}

	/**
	 * Finds the child view with id clean inside each edit field; tapping it empties that field and
	 * resets its point. Also routes the three route-preference texts to onClick.
	 */
	private void addCleanListener() {
		mStartClean = mMyPosEdit.findViewById(R.id.clean);
		mStopClean = mDestPosEdit.findViewById(R.id.clean);
		mStartClean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMyPosEdit.setText("");
				mStartPoint.clean();
			}
		});
		mStopClean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDestPosEdit.setText("");
				mDestPoint.clean();
			}
		});

		mElevatorText.setOnClickListener(this);
		mEscalatorText.setOnClickListener(this);
		mStairesText.setOnClickListener(this);
	}

	/**
	 * Both points need x and y above 0. For example, a start at (0, 120) fails on x, and a toast
	 * asks for points on the map. Valid points are serialised with asSaveString into start_point
	 * and stop_point.
	 */
	private void onSearchClick() {
		Common.println("onSearchClick:mStartUpType:" + mStartUpType);

		Common.println("onSearchClick-start: " + mStartPoint.toString());
		Common.println("onSearchClick-stop: " + mDestPoint.toString());

		if (!(mStartPoint.getX() > 0 && mStartPoint.getY() > 0
				&& mDestPoint.getX() > 0 && mDestPoint.getY() > 0)) {
			Common.println("ShopGoThereAct-MapGotoActivity-Path data invalid.");
			Toast.makeText(
					getApplicationContext(),
					R.string.map_navigation_activity_please_choose_point_on_map,
					Toast.LENGTH_SHORT).show();

		} else {
			Intent it = new Intent();
			String sStr = mStartPoint.asSaveString();
			String eStr = mDestPoint.asSaveString();
			it.putExtra("start_point", sStr);
			it.putExtra("stop_point", eStr);

			// Type 3 opens MapActivity in service_path mode with the same extras and closes. Other
			// types return them to the caller under RESULT_CODE.
			if (mStartUpType == 3) {
				Intent intent2 = new Intent(MapNavigationActivity.this,
						MapActivity.class);
				intent2.putExtra("service_path", true);
				intent2.putExtra("start_point", sStr);
				intent2.putExtra("stop_point", eStr);
				intent2.putExtra("first_choose", mFirstChoose);

				this.startActivity(intent2);
				finish();
			} else {
				it.putExtra("first_choose", mFirstChoose);
				setResult(RESULT_CODE, it);
				finish();
			}
		}

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.go_there_exchange) {
			exchangeMapPoint();
		} else if (viewId == R.id.go_there_start_location_edit) {

		}
		else if (viewId == R.id.go_there_stop_location_edit) {

		} else if (viewId == R.id.elevator_first) {
			// Each preference branch logs the action and stores its constant in mFirstChoose. It
			// then shows the highlighted icon only on the chosen button and resets the other two.
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.MapElevatorFirst, getLocalClassName());

			mFirstChoose = ELEVATOR_FIRST;
			mElevatorText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_elevator_hl, 0, 0);
			mEscalatorText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_escalator, 0, 0);
			mStairesText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_step, 0, 0);
		} else if (viewId == R.id.escalator_first) {
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.MapEscalatorFirst, getLocalClassName());

			mFirstChoose = ESCALATOR_FIRST;
			mElevatorText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_elevator, 0, 0);
			mEscalatorText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_escalator_hl, 0, 0);
			mStairesText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_step, 0, 0);
		} else if (viewId == R.id.stairs_first) {
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.MapStairsFirst, getLocalClassName());

			mFirstChoose = STAIRS_FIRST;
			mElevatorText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_elevator, 0, 0);
			mEscalatorText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_escalator, 0, 0);
			mStairesText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_step_hl, 0, 0);
		}
	}

	/**
	 * Copies through asSaveString and setParams, so each MapPoint object is kept and only its
	 * contents are rewritten. If only one side is set, it moves across and the source is cleaned.
	 * For example, with the start empty and the destination set, the destination becomes the start
	 * and the destination field is emptied. With both empty, nothing changes.
	 */
	private void exchangeMapPoint() {
		if (mStartPoint.isNull() && !mDestPoint.isNull()) {
			mStartPoint.setParams(mDestPoint.asSaveString());
			mDestPoint.clean();
			mMyPosEdit.setText(mStartPoint.getName());
			mDestPosEdit.setText("");
		} else if (!mStartPoint.isNull() && mDestPoint.isNull()) {
			mDestPoint.setParams(mStartPoint.asSaveString());
			mStartPoint.clean();
			mDestPosEdit.setText(mDestPoint.getName());
			mMyPosEdit.setText("");
		} else if (!mStartPoint.isNull() && !mDestPoint.isNull()) {
			// The start's string is saved before the start is overwritten; without it both points
			// would end up as the destination.
			String startStr = mStartPoint.asSaveString();
			mStartPoint.setParams(mDestPoint.asSaveString());
			mDestPoint.setParams(startStr);
			mMyPosEdit.setText(mStartPoint.getName());
			mDestPosEdit.setText(mDestPoint.getName());
		}
	}

	/**
	 * Reloads search history on every resume. The first resume builds the adapter around the
	 * loaded list with the search_history row layout; later ones fetch the history again and
	 * notify the adapter.
	 */
	@Override
	protected void onResume() {
		mHistoryList = SearchHistoryData.getInstance(getApplicationContext())
				.getHistory();
		if (mHistoryAdapter == null) {
			mHistoryAdapter = new HistoryAdapter(getApplicationContext(),
					mHistoryList, R.layout.search_history);
			mSearchHistoryListView.setAdapter(mHistoryAdapter);
		} else {
			mHistoryList = SearchHistoryData.getInstance(
					getApplicationContext()).getHistory();
			mHistoryAdapter.notifyDataSetChanged();
		}

		super.onResume();
	}

	/**
	 * Turns the tapped history string back into a MapPoint for the active field. The field's point
	 * is replaced by the new object, whereas the swap and chooser paths rewrite the existing one.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		String str = mHistoryAdapter.getItem(pos);
		MapPoint mp = new MapPoint(str);

		if (mWhichFocused) {
			mDestPosEdit.setText(mp.getName());
			mDestPoint = mp;
		} else {
			mMyPosEdit.setText(mp.getName());
			mStartPoint = mp;
		}
	}

	/**
	 * A null data intent is ignored; otherwise any result code is handled. RESULT_CODE_SHOP_SEARCH
	 * only switches the extra holding the point from MAP_CHOOSE_POINT to choosed_shop. An empty or
	 * missing string leaves the point unchanged, and a null name shows as an empty field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("requestCode:" + requestCode + ":resultCode:" + resultCode
				+ ":data:" + data);
		if (data == null) {
			return;
		}
		String str;
		switch (requestCode) {
		case REQUEST_START_CODE:
			// result code 1005 means a shop was chosen
			if (resultCode == MapChooseActivity.RESULT_CODE_SHOP_SEARCH) {
				str = data.getStringExtra("choosed_shop");
			} else {
				str = data.getStringExtra(MapNavigationActivity.MAP_CHOOSE_POINT);
			}
			
			if (!TextUtils.isEmpty(str)) {
				mStartPoint.setParams(str);
				mMyPosEdit.setText(mStartPoint.getName() == null ? ""
						: mStartPoint.getName());
			} 
			
			// If the chooser reports "my position", a fresh fix replaces the point of the
			// field that was being chosen.
			if (data.getBooleanExtra("my_position",
					false)) {
				// False routes the fix into mStartPoint.
				mFixForDest = false;
				registerLocationListener();
			}
			break;

		case REQUEST_END_CODE:
			if (resultCode == MapChooseActivity.RESULT_CODE_SHOP_SEARCH) {
				str = data.getStringExtra("choosed_shop");
			} else {
				str = data.getStringExtra(MapNavigationActivity.MAP_CHOOSE_POINT);
			}
			if (!TextUtils.isEmpty(str)) {
				mDestPoint.setParams(str);
				mDestPosEdit.setText(mDestPoint.getName() == null ? ""
						: mDestPoint.getName());
			}

			if (data.getBooleanExtra("my_position",
					false)) {
				// True routes the fix into mDestPoint and the destination field.
				mFixForDest = true;
				registerLocationListener();
			}
			break;

		default:
			break;
		}
	}

}
