/*
 * Builds a set of tappable floor items from a JSON array of floor objects and reports the chosen
 * floor's ID to a listener. init stores the array and listener and inflates one item per entry.
 * Each item's tag holds its index, so a tap maps back to the array position and goes through
 * setFloorSwitch, which restyles every item and fires the callback. A separate close control
 * reports onCloseClick, and child views and array entries are matched by index, so init must run
 * before setFloorSwitch.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;

public class FloorSwitchView extends LinearLayout {
	private FrameLayout leftDeleteRel;
	private LinearLayout floorSwitchLin;
	private View view;

	private Context mContext;

	private JSONArray mGSfloorData;

	private OnFloorClickListener mOnFloorClickListener;

	public interface OnFloorClickListener {
		public void onFloorClick(String floorID);

		public void onCloseClick();
	}

	private static final String TAG = "======== FloorSwitchView ========";

	public FloorSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		Common.println(TAG);

		view = LayoutInflater.from(mContext)
				.inflate(R.layout.floor_switch_view, null);
		leftDeleteRel = (FrameLayout) view
				.findViewById(R.id.floor_switch_view_left_rel);
		floorSwitchLin = (LinearLayout) view
				.findViewById(R.id.floor_switch_view_floor_lin);
		addView(view);
	}

	public void init(JSONArray sfloorData,
			OnFloorClickListener onFloorClickListener) {
		// init appends items without clearing earlier ones; removeFloorView empties the container,
		// so calling init again without it leaves the old items in place.
		mGSfloorData = sfloorData;
		mOnFloorClickListener = onFloorClickListener;

		addFloor();
	}

	public void removeFloorView() {
		floorSwitchLin.removeAllViews();
	}

	private void addFloor() {
		int len = mGSfloorData.length();
		Common.println("mGSfloorData == " + mGSfloorData);
		for (int index = 0; index < len; ++index) {
			floorSwitchLin.addView(getFloorView(index));
		}
		leftDeleteRel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnFloorClickListener.onCloseClick();
			}
		});
	}

	private LinearLayout getFloorView(int index) {
		Common.println("index == " + index);
		LinearLayout lin = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.floor_switch_item_view, null);
		TextView mFloorText = (TextView) lin.findViewById(R.id.floor_switch_view_floor);
		ImageView mArrowView = (ImageView) lin.findViewById(R.id.floor_switch_view_arrow);
		// Initially the first floor is drawn as selected, but the listener is not called for it.
		if (index == 0) {
			mFloorText.setBackgroundResource(R.drawable.btn_red_circle_bg);
			mFloorText.setTextColor(mContext.getResources().getColor(
					R.color.white_text));
			mArrowView.setImageResource(R.drawable.ic_map_floor_arrow_red);
		} else {
			mFloorText
					.setBackgroundResource(R.drawable.btn_gray_frame_circle_bg);
			mFloorText.setTextColor(mContext.getResources().getColor(
					R.color.text_333333));
			mArrowView.setImageResource(R.drawable.ic_map_floor_arrow_grey);
		}
		// The last floor has no arrow after it; for a three-floor array only index 2 hides its
		// arrow.
		if (index == (mGSfloorData.length() - 1)) {
			mArrowView.setVisibility(View.GONE);
		}
		mFloorText.setText(mGSfloorData.optJSONObject(index).optString("Name"));
		lin.setTag(index);
		lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag was set to the Integer index, so its string form parses back; for
				// example, tag 2 selects the third floor.
				int floor = Integer.parseInt(v.getTag().toString());
				setFloorSwitch(floor);
			}
		});
		return lin;
	}

	public void setFloorSwitch(int position) {
		// Assumes child i of the container is floor i, as addFloor created them; a position
		// outside 0..length-1 draws every item as unselected and fires no callback.
		for (int i = 0; i < mGSfloorData.length(); ++i) {
			LinearLayout view = (LinearLayout) floorSwitchLin.getChildAt(i);
			TextView tv = (TextView) view
					.findViewById(R.id.floor_switch_view_floor);
			ImageView iv = (ImageView) view
					.findViewById(R.id.floor_switch_view_arrow);
			if (i == position) {
				tv.setBackgroundResource(R.drawable.btn_red_circle_bg);
				tv.setTextColor(mContext.getResources().getColor(
						R.color.white_text));
				iv.setImageResource(R.drawable.ic_map_floor_arrow_red);

				// The callback fires once per call, for the matching position only, and it fires
				// even when the already-selected floor is tapped again.
				mOnFloorClickListener.onFloorClick(mGSfloorData
						.optJSONObject(position).optString("ID"));
			} else {
				tv.setBackgroundResource(R.drawable.btn_gray_frame_circle_bg);
				tv.setTextColor(mContext.getResources().getColor(
						R.color.text_333333));
				iv.setImageResource(R.drawable.ic_map_floor_arrow_grey);
			}
		}
	}

}
