/*
 * Shows the user's bookings in a pull-to-refresh list and lets each row be rebooked or cancelled.
 * setAdapter builds the adapter over list, and getData then wraps list and adapter in a
 * PullToRefresh whose view replaces the contents of lin. Tapping a row opens the detail screen for
 * a result. Both a cancel from a row button and a cancel result from the detail screen reach
 * modifyOrderStatus, which removes the row locally instead of reloading.
 */
package com.garravio.brinotra.user.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.food.FoodScheduledActivity;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.garravio.brinotra.widget.pull.PullToRefresh.IPullToRefreshListener;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的预约列表
 *
 */
public class MyFoodScheduledListActivityV2 extends BaseActivity implements OnClickListener {
	/////////////////////////////////////////view////////////////////////////////

	private Header mHeader;

	/**
	 * Held in a field so the cancel callbacks can dismiss it.
	 */
	private LoadingDialog dialog;

	/**
	 * Container whose only child is the pull-to-refresh view; getData empties and refills it.
	 */
	private LinearLayout lin;

	/** 预约适配器 */
	private MyFoodScheduledListAdapterV2 mAdapter;

	/** 下拉刷新 */
	private PullToRefresh pullToRefresh;

	/////////////////////////////////////////data///////////////////////////////////

	private ArrayList<JSONObject> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_food_scheduled_list_activity_v2);
		getViews();
		setOnClickListener();
		// setAdapter must run before getData, which passes list and mAdapter to PullToRefresh.
		setAdapter();

		getData();
	}

	private void getViews()
	{
		mHeader = (Header) findViewById(R.id.header);
		lin = (LinearLayout) findViewById(R.id.lin);
		mHeader.setHeaderText(R.string.my_food_scheduled_list_activity_v2_header_text);
	}

	private void setOnClickListener()
	{
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
	}

	private void setAdapter()
	{
		list = new ArrayList<JSONObject>();
		// Handles the row buttons; each button's tag holds a JSON string describing the action.
		mAdapter = new MyFoodScheduledListAdapterV2(this, list,new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(view.getTag() != null)
				{
					try {
						// The tag is parsed as JSON, e.g. {"tag":0,"sid":12,"shopName":"x"} opens
						// a new booking for shop 12; any other tag value reads "bid" and cancels
						// that booking.
						JSONObject object = new JSONObject(view.getTag().toString());
						int tag = object.optInt("tag");
						if(tag == 0)
						{
							Intent intent = new Intent(MyFoodScheduledListActivityV2.this,FoodScheduledActivity.class);
							int sid = object.optInt("sid");
							String shopName = object.optString("shopName");
							intent.putExtra("sid", sid);
							intent.putExtra("shopName", shopName);
							startActivity(intent);
						}else
						{
							int bid = object.optInt("bid");
							cancel(bid);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}


	/**
	 * Works like the detail screen's cancel, but on success it removes the row here rather than
	 * returning a result.
	 */
	private void cancel(final int bid)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("bid", bid + "");

		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, getResources().getString(R.string.my_food_scheduled_list_activity_v2_processing),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.progressDialogDismiss();
						WebAPI.getInstance(MyFoodScheduledListActivityV2.this).cancelAllByTag(Constant.CANCEL_SCHEDULED_V2);
					}
				});

		Common.uploadBehavior(getApplicationContext(), UserActionEnum.FoodBookCancel, getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.CANCEL_SCHEDULED_V2, map, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				dialog.progressDialogDismiss();
				Common.println("response:" + response);
				try {
					JSONObject reader = new JSONObject(response);
					if (CheckCallback.checkHttpResult(MyFoodScheduledListActivityV2.this, reader) == 1)
					{
						// On success the row is dropped from the local list without fetching the
						// list again.
						modifyOrderStatus(bid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null)
					Common.println("statusCode:" + error.networkResponse.statusCode);
				dialog.progressDialogDismiss();
			}
		});
	}

	/**
	 * Rebuilds the list from scratch with an empty parameter map; PullToRefresh loads
	 * SCHEDULED_LIST_V2 into list and the adapter.
	 */
	private void getData()
	{
		// Clearing the list and removing the old view keeps a rebuilt list from sitting beside the
		// previous one.
		list.clear();
		lin.removeAllViews();
		pullToRefresh = new PullToRefresh(this);
		View view = pullToRefresh.getView(Constant.SCHEDULED_LIST_V2, new HashMap<String, String>(), list, mAdapter, new IPullToRefreshListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyFoodScheduledListActivityV2.this,MyFoodScheduledDetailsActivityV2.class);
				intent.putExtra("bid", list.get(position).optInt("bid"));
				// onActivityResult reacts only to the SCHEDULED_DETAILS result code, which the
				// detail screen sets after a successful cancel.
				startActivityForResult(intent, MyFoodScheduledDetailsActivityV2.SCHEDULED_DETAILS);
			}

			@Override
			public void onDataLoaded(JSONObject response,
					ArrayList<JSONObject> result) {
				// From here on list refers to the loaded result, so modifyOrderStatus and row
				// clicks work on the rows actually shown.
				list = result;
			}
		});
		lin.addView(view);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back)
		{
			finish();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("onActivityResult:resultCode:"+resultCode);
		if(data != null)
		{
			if(resultCode == MyFoodScheduledDetailsActivityV2.SCHEDULED_DETAILS)
			{
				int bid = data.getIntExtra("bid", -1);
				Common.println("onActivityResult:bid:"+bid);
				if(bid != -1)
				{
					modifyOrderStatus(bid);
				}
			}
		}
	}

	/**
	 * Removes the entry whose "bid" matches, shows the no-data state if the list is then empty,
	 * and refreshes the adapter.
	 */
	private void modifyOrderStatus(int bid)
	{
		for(int i = 0;i < list.size();i++)
		{
			JSONObject item = list.get(i);
			if(item.optInt("bid") == bid)
			{
				list.remove(item);
			}
		}
		if(list.size() == 0)
		{
			pullToRefresh.setNoData();
		}
		mAdapter.notifyDataSetChanged();
	}
}
