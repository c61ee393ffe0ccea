/*
 * Shows the latest bid records for one auction and refreshes them every three seconds. onStart
 * posts a runnable that calls getDatas and reposts itself while isRunnable is true; destroy clears
 * the flag and removes it. Each successful response rebuilds the view's rows: a label row, then
 * the leading bid, then the outbid ones. The leading price and the total count c go to the
 * CountListListener when one was given.
 */
package com.garravio.brinotra.auction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出价
 * 
 */
@SuppressLint("ValidFragment")
public class AuctionRecoderFragmet extends Fragment {

	private Activity mActivity;
	private View view;
	private String aid = "";
	/**
	 * The runnable checks this before each request; onStart sets it and destroy clears it.
	 */
	private boolean isRunnable = true;

	Handler mHandler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (isRunnable) {
				getDatas();
				// Reposting this same runnable makes the three-second loop; it stops only when
				// isRunnable is false or the callbacks are removed.
				mHandler.postDelayed(this, 3 * 1000);
			}
		}
	};
	private CountListListener listener;

	/**
	 * The no-argument constructor leaves listener null, so a response with data or an empty list
	 * is not reported through getCount.
	 */
	public AuctionRecoderFragmet() {
		super();
	}

	public AuctionRecoderFragmet(CountListListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.auction_recoder_frage, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// The arguments must be set and hold aid; getDatas sends it under the aid key on every
		// poll.
		aid = bundle.getString("aid");
		// The response handler needs mActivity, and onStart runs after this, so the first poll
		// already sees it set.
		mActivity = getActivity();
	}

	@Override
	public void onStart() {
		isRunnable = true;
		// A delay of 0 runs the first request as soon as the main thread gets to it. Setting the
		// flag first lets polling restart after destroy.
		mHandler.postDelayed(runnable, 0);
		super.onStart();
	}

	public void destroy() {
		isRunnable = false;
		mHandler.removeCallbacks(runnable);
	}

	private void getDatas() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("aid", aid);
		map.put("pi", "1");
		map.put("ps", "5");
		WebAPI.getInstance(getActivity()).requestPost(Constant.GET_AUCTION_RECODER_LIST, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println("加价记录===>> " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int ecode = CheckCallback.checkHttpResult(getActivity(), jsonObject);
							// Only an ecode of 1 changes the view, and it first removes every row;
							// any other result leaves the previous rows in place. The casts need
							// the inflated layout root to be a LinearLayout.
							if (ecode == 1) {
								((LinearLayout) view).removeAllViews();
								int count = jsonObject.optInt("c");
								Common.println("count==>" + count);
								JSONArray array = new JSONArray();
								JSONArray jsonArray = jsonObject.optJSONArray("d");
								// A missing or empty d list leaves the view cleared and reports a
								// count of 0 with an empty price.
								if (jsonArray == null || jsonArray.length() <= 0) {
									if (listener != null) {
										listener.getCount(0, "");
									}
									return;
								}
								// The first entry holds the column labels, so the rows shift by
								// one. With three bids in d the array has four entries: row 1 is
								// the lead bid, and rows 2 and 3 are marked out.
								JSONObject firstObject = new JSONObject();
								firstObject.put("status", mActivity.getString(R.string.auction_recoder_fragmet_status));
								firstObject.put("p", mActivity.getString(R.string.auction_recoder_fragmet_bid));
								firstObject.put("n", mActivity.getString(R.string.auction_recoder_fragmet_bidder));
								firstObject.put("t", "");
								array.put(firstObject);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject itmeJsonObject = jsonArray.optJSONObject(i);
									if (i == 0) {
										// The response's own objects are changed in place to carry
										// the status text.
										itmeJsonObject.put("status", mActivity.getString(R.string.auction_recoder_fragmet_lead));
									} else {
										itmeJsonObject.put("status", mActivity.getString(R.string.auction_recoder_fragmet_out));
									}
									array.put(itmeJsonObject);
								}
								for (int i = 0; i < array.length(); i++) {
									View item = LayoutInflater.from(mActivity).inflate(R.layout.auction_recoder_item,
											null);
									TextView status = (TextView) item.findViewById(R.id.recoder_status);
									TextView price = (TextView) item.findViewById(R.id.recoder_price);
									TextView user = (TextView) item.findViewById(R.id.recoder_user);
									TextView time = (TextView) item.findViewById(R.id.recoder_time);
									status.setText(array.optJSONObject(i).optString("status"));
									user.setText(array.optJSONObject(i).optString("n"));
									// Row 0 is the label row: its p is shown as is, and its time
									// column is hidden.
									if (i == 0) {
										price.setText(array.optJSONObject(i).optString("p"));
										user.setText(array.optJSONObject(i).optString("n"));
										time.setVisibility(View.GONE);
									} else {
										// Row 1 is the leading bid; it gets the highlight color,
										// and its price is reported together with the count c.
										if (i == 1) {
											status.setTextColor(
													mActivity.getResources().getColor(R.color.text_3290e7));
											if (listener != null) {
												listener.getCount(count, array.optJSONObject(i).optString("p"));
											}
										}
										// Bid rows add a ￥ sign to the price and format t with the
										// full date.
										price.setText("￥" + array.optJSONObject(i).optString("p"));
										time.setText(Common.formatDateTime(array.optJSONObject(i).optString("t"),
												"yyyy-MM-dd HH:mm:ss"));
										time.setVisibility(View.VISIBLE);
									}
									((LinearLayout) view).addView(item);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
	}

	/**
	 * Lets the host receive the total bid count and the leading price after each poll; an empty
	 * result reports 0 and an empty string.
	 */
	public interface CountListListener {
		void getCount(int count, String price);
	}

	private String formatName(String name) {
		StringBuffer buffer = new StringBuffer();
		if (name.length() < 3) {
			buffer.append(name.charAt(0)).append("*").append(name.charAt(name.length() - 1));
		} else {
			buffer.append(name.charAt(0));
			for (int i = 1; i < name.length() - 1; i++) {
				buffer.append("*");
			}
			buffer.append(name.charAt(name.length() - 1));
		}
		return buffer.toString();
	}
}
