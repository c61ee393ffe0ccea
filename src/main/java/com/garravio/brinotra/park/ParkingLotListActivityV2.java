/*
 * Shows the parking lot list from responses cached in ParkListDB, with no network request. Mall
 * lots are rendered as rows. Outdoor lots appear only as one entry, which opens
 * MyParkNavActivityV2 with the cached outdoor array. Both cache reads in onCreate finish before
 * the check that follows, so that check sees the final visibility of both sections.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.ParkListDB;
import com.garravio.brinotra.user.park.MyParkNavActivityV2;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 停车场列表 V2
 *
 */
public class ParkingLotListActivityV2 extends BaseActivity implements
		View.OnClickListener {

	private Header mHeader;

	private LinearLayout indoorLin;

	private FrameLayout indoorFra;

	private TextView indoorText;

	private StringUtil mStringUtil;

	/**
	 * Passed only as the request code when opening the details screen.
	 */
	public static final int CLOST_ALL = 200;

	private LoadingView mIndoorLoadingView;

	private RelativeLayout outdoorPark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_lot_list_activity_v2);
		mStringUtil = StringUtil.getInstance(this);

		getView();
		getIndoorData();
		getOutdoorData();
		setOnClickListener();
		// If neither section is showing, the no-data view is shown. outdoorPark is only ever made
		// visible here, never hidden, so the check relies on its initial visibility in the layout.
		if (indoorFra.getVisibility() == View.GONE
				&& outdoorPark.getVisibility() == View.GONE) {
			mIndoorLoadingView.setNoData();
		}
	}

	private void getView() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.parking_lot_list_activity_v2_parking_lot);
		indoorLin = (LinearLayout) findViewById(R.id.indoor_lin);
		indoorFra = (FrameLayout) findViewById(R.id.indoor_fra);
		indoorText = (TextView) findViewById(R.id.indoor_text);
		outdoorPark = (RelativeLayout) findViewById(R.id.outdoor_rel);
		mIndoorLoadingView = (LoadingView) findViewById(R.id.loading_view_indoor);
		mIndoorLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry re-reads the cache and appends rows without clearing indoorLin.
				getIndoorData();
			}
		});
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		outdoorPark.setOnClickListener(this);

	}

	/**
	 * 获取户外长期停车场数据
	 */
	private void getOutdoorData() {
		JSONObject jsonObject = new ParkListDB(ParkingLotListActivityV2.this)
				.getOutParkListInfo();
		// The entry is shown only when the cached outdoor object has a "d" array with at least one
		// lot. Otherwise its visibility is left unchanged.
		if (jsonObject != null) {
			JSONArray jsonArray = jsonObject.optJSONArray("d");
			if (jsonArray != null && jsonArray.length() >= 1) {
				outdoorPark.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 获取商场停车场数据
	 */
	private void getIndoorData() {
		JSONObject jsonObject = new ParkListDB(ParkingLotListActivityV2.this)
				.getMallParkListInfo();
		// A missing or empty cache, or an "m" other than 1, shows the no-data view. Status 1 with
		// an empty list hides only the mall section, leaving onCreate to decide about no-data.
		if (jsonObject != null && jsonObject.length() > 0) {
			mIndoorLoadingView.setVisibility(View.GONE);
			if (jsonObject.optInt("m") == 1) {
				JSONArray jsonArray = jsonObject.optJSONArray("d");
				if (jsonArray != null && jsonArray.length() > 0) {
					indoorText.setText(Common
							.getAppName(ParkingLotListActivityV2.this)
							+ mStringUtil
									.getString(R.string.parking_lot_list_activity_v2_parking_lot));
					setIndoorData(jsonArray);
				} else {
					indoorFra.setVisibility(View.GONE);
				}
			} else {
				mIndoorLoadingView.setNoData();
			}
		} else {
			mIndoorLoadingView.setNoData();
		}
	}

	/**
	 * 填充页面商场停车场数据
	 * 
	 * @param jsonArray
	 */
	private void setIndoorData(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			View view = LayoutInflater.from(ParkingLotListActivityV2.this)
					.inflate(R.layout.park_car_park_list_indoor_item_v2, null);
			final JSONObject jsonObject = jsonArray.optJSONObject(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// No login check here, unlike the first list. Rows always open the V3 details
					// screen with the mall "pid" and carPark 1.
					Intent intent = new Intent(
							ParkingLotListActivityV2.this,
							ParkingLotDetailsActivityV3.class);
					intent.putExtra("pid", jsonObject.optInt("pid"));
					intent.putExtra("carPark", 1); // 1 商场停车场，2 户外长期停车场
					startActivityForResult(intent, CLOST_ALL);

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
		// Here rc of -1 shows only the total. For example, rc=-1 and tc=300 give the label and
		// "300". rc=12 gives "12" followed by "/300" and the suffix.
		if (jsonObject.optInt("rc") == -1) {
			ric.setText(
					R.dimen.size_12,
					new String[] {
							mStringUtil
									.getString(R.string.parking_lot_list_activity_v2_parking_space),
							jsonObject.optString("tc") }, new int[] {
							R.color.text_333333, R.color.red_text });

		} else {
			ric.setText(
					R.dimen.size_12,
					new String[] {
							mStringUtil
									.getString(R.string.parking_lot_list_activity_v2_parking_space),
							jsonObject.optString("rc"),
							"/"
									+ jsonObject.optString("tc")
									+ mStringUtil
											.getString(R.string.parking_lot_list_activity_v2_parking_space_num) },
					new int[] { R.color.text_333333, R.color.red_text,
							R.color.text_333333 });
		}

		parkPrice.setText(mStringUtil
				.getString(R.string.parking_lot_list_activity_v2_parking_fee)
				+ jsonObject.optString("ft"));

		String addr = jsonObject.optString("addr");

		// The address view is made visible only when "addr" is non-empty. Otherwise its layout
		// visibility is kept.
		if (!TextUtils.isEmpty(addr)) {
			parkAddress.setVisibility(View.VISIBLE);
			parkAddress.setText(addr);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.outdoor_rel) {
			Intent intent = new Intent(ParkingLotListActivityV2.this,
					MyParkNavActivityV2.class);
			// Re-reads the outdoor cache at click time. This chain relies on the entry being
			// visible only after the cache held a "d" array.
			intent.putExtra(
					"data",
					new ParkListDB(ParkingLotListActivityV2.this)
							.getOutParkListInfo().optJSONArray("d").toString());
			intent.putExtra("carPark", 2);

			startActivity(intent);

		}
	}

}
