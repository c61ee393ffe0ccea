/*
 * Fragment for the history list. It asks PullToRefresh to load Constant.COUPON_LIST with status
 * "2" and adds the returned view into lin. The adapter starts on arrayList. onDataLoaded swaps the
 * field to the list PullToRefresh loaded, so item taps index the displayed rows. A tap opens
 * MallVipGiftTicketDetailActivityV2 with the row's cid unless mid is "61".
 */
package com.garravio.brinotra.vipcard;

import android.app.Activity;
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

import org.json.JSONObject;

public class MallVipGiftTicketUsedFragment extends Fragment {
	private View view;
	private LinearLayout lin;
	private MallVipGiftTicketAdapter mAdapter;
	private Activity mActivity;
	private ArrayList<JSONObject> arrayList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored so getViews can find lin once the activity exists.
		view = inflater.inflate(R.layout.mall_vip_gift_ticket_used_fra, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup waits until here because the adapter, the string resources and the Common calls
		// all need the host activity.
		mActivity = getActivity();
		getViews();
	}

	private void getViews() {
		lin = (LinearLayout) view.findViewById(R.id.lin);
		arrayList = new ArrayList<JSONObject>();
		mAdapter = new MallVipGiftTicketAdapter(mActivity, arrayList);
		Map<String, String> map = new HashMap<String, String>();
		// Status "2" selects this list. The unused fragment sends "1" to the same endpoint.
		map.put("status", "2");
		String noData;
		// Mid "74" and "75" show a different empty-list text from every other mid.
		if (Common.getMid(mActivity).equals("74") || Common.getMid(mActivity).equals("75")) {
			noData = getResources().getString(R.string.mall_vip_gift_ticket_used_fragment_not_exchange_log);
		} else {
			noData = getResources().getString(R.string.mall_vip_gift_ticket_used_fragment_exchange);
		}
		View v = new PullToRefresh(mActivity).getView(noData, Constant.COUPON_LIST, map, arrayList,
				mAdapter, new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// arg2 is the tapped position and is used directly as the index into
						// arrayList.
						JSONObject jsonObject = arrayList.get(arg2);
						Common.println("jsonObject:"+jsonObject+arrayList.get(arg2).optString("cid"));
						// When mid is "61", taps are only logged and no detail screen opens.
						if (!Common.getMid(mActivity).equals("61")) {
							Intent intent = new Intent(mActivity, MallVipGiftTicketDetailActivityV2.class);
							intent.putExtra("cid", arrayList.get(arg2).optString("cid"));
							startActivity(intent);
						}
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
						// Keeps the field in step with the loaded list so the position lookup in
						// onItemClick matches the rows shown.
						arrayList = mArrayList;
					}
				});
		lin.addView(v);
	}

}
