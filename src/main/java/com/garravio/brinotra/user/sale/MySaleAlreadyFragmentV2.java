/*
 * Shows the orders of type "2" through a PullToRefresh helper, which loads them into a list drawn
 * by MySaleAdapterV2. Tapping a row records its index and starts MySaleDetailsActivityV2 for a
 * result through the host activity. refundResult later uses that recorded index to set the same
 * row's "s" to 3 and redraw it.
 */
package com.garravio.brinotra.user.sale;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的特卖-已支付订单列表
 */
@SuppressLint("ValidFragment")
public class MySaleAlreadyFragmentV2 extends Fragment {
	private static final String TAG = "MySaleAlreadyFragmentV2（已支付特卖订单列表）";
	/**
	 * Sent as "whetherPaid" with every details request from this list.
	 */
	private static final boolean WHETHER_PAID = true;
	
	private MySaleMainActivityV2 activity;
	private View view;

	private MySaleAdapterV2 adapter;
	private ArrayList<JSONObject> arrayList;
	private LinearLayout lin;
	private int position;
	private int oid;
	private int sid;

	public MySaleAlreadyFragmentV2() {
	}
	
	/**
	 * This constructor sets activity; after the no-argument constructor runs, activity is taken
	 * from the host in onActivityCreated.
	 */
	public MySaleAlreadyFragmentV2(MySaleMainActivityV2 activity) {
		Common.println(TAG);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_sale_fragment_v2, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (activity == null) {
			activity = (MySaleMainActivityV2) getActivity();
		}
		getViews();
	}

	private void getViews() {
		lin = (LinearLayout) view.findViewById(R.id.my_sale_fragment_v2_lin);
		arrayList = new ArrayList<JSONObject>();
		// The pay listener does nothing, so a tap on a visible pay button has no effect in this
		// list.
		adapter = new MySaleAdapterV2(activity, arrayList, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}

		});
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "2");// 2 已支付特卖列表
		PullToRefresh pullToRefresh = new PullToRefresh(activity);
		// PullToRefresh builds the list view and loads Constant.SALE_GET_MY_ORDER with this map
		// into arrayList and adapter; this local view shadows the field and is appended to lin.
		View view = pullToRefresh.getView(Constant.SALE_GET_MY_ORDER, map, arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Kept for refundResult, so that method only makes sense after a row has been
				// tapped.
				position = arg2;
				JSONObject object = arrayList.get(arg2);
				oid = object.optInt("oid");
				sid = object.optInt("sid");
				Intent intent = new Intent(activity,
						MySaleDetailsActivityV2.class);
				intent.putExtra("oid", oid);
				intent.putExtra("sid", sid);
				intent.putExtra("whetherPaid", WHETHER_PAID);
				// Because the request starts on the host activity, the result with code 101
				// arrives in the activity's onActivityResult, not in this fragment.
				activity.startActivityForResult(intent, 101);
			}

			@Override
			public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> arrayList) {
				// From here on, arrayList is the list PullToRefresh hands back, and both
				// onItemClick and refundResult index into it.
				MySaleAlreadyFragmentV2.this.arrayList = arrayList;
			}
		});

		lin.addView(view);
	}

	/**
	 * 退款申请成功后，将所选订单状态置为已申请退款
	 */
	public void refundResult(){
		// The row is removed and put back at the same index after "s" becomes 3. MySaleAdapterV2
		// then draws it with the refund-applied text and a hidden pay button, as long as its "pay"
		// is 0.
		JSONObject object = arrayList.get(position);
		arrayList.remove(position);
		try {
			object.put("s", 3);
			arrayList.add(position, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}
}
