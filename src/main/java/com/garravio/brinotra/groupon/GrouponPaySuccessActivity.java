/*
 * Shows the result of a groupon payment for the order whose id arrives as the oid string extra.
 * onCreate calls getOrderStatus, which asks the server whether the order is paid (gs equal to 1)
 * and switches between the paid views with a ticket list and the unpaid views with a refresh
 * button. It then calls getOrderData to fill in the deal name, the price and, when paid, one row
 * per ticket. isRefresh is false for the first load and is set to true by the refresh button,
 * which changes how failures appear: the first load reports them in the loading page, while a
 * refresh just hides it.
 */
package com.garravio.brinotra.groupon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.groupon.MyGrouponTicketsMainActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrouponPaySuccessActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private static final String TAG = "======== GrouponPaySuccessActivity ========\n";

	private LoadingView loadingPage;
	private Header header;
	private TextView grouponNameText;
	private TextView actualMoneyText;
	private TextView payStatusYes;
	private LinearLayout ticketsListLin;
	private TextView checkAllTicketsBtn;
	private TextView tickets;
	private TextView yesMsg;
	private TextView payStatusNo;
	private TextView noMsg;
	private TextView refreshBtn;

	/**
	 * Order id sent as oid to both requests; it stays -1 only until onCreate parses the extra.
	 */
	private int oid = -1;
	/**
	 * Ticket entries from the cl key of the order detail; filled only when the order is paid.
	 */
	private JSONArray ticketsDataList = null;
	/**
	 * False during the first load and set to true by the refresh button; every failure path checks
	 * it to choose between hiding the loading page and showing an error in it.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_pay_success);

		// The launching Intent must carry oid as a decimal string; Integer.parseInt throws
		// NumberFormatException when the extra is absent or not numeric.
		oid = Integer.parseInt(getIntent().getStringExtra("oid"));

		// Views must be bound before getOrderStatus, because its callbacks write to them.
		initViews();
		getOrderStatus();
		setOnClickListener();
	}

	private void initViews() {
		loadingPage = (LoadingView) findViewById(R.id.groupon_pay_success_loadingpage);
		// On the first call isRefresh is false, so the loading spinner covers the screen while the
		// order is fetched.
		if (isRefresh) {
			loadingPage.setVisibility(View.GONE);
		} else {
			loadingPage.setShowLoading(true);
		}
		header = (Header) findViewById(R.id.groupon_pay_success_header);
		grouponNameText = (TextView) findViewById(R.id.groupon_pay_success_goods_name_text);
		actualMoneyText = (TextView) findViewById(R.id.groupon_pay_success_actual_money_text);
		payStatusYes = (TextView) findViewById(R.id.groupon_pay_success_yes);
		ticketsListLin = (LinearLayout) findViewById(R.id.groupon_pay_success_tickets_list_lin);
		checkAllTicketsBtn = (TextView) findViewById(R.id.groupon_pay_success_check_all_tickets_button);
		tickets = (TextView) findViewById(R.id.groupon_pay_success_tickets);
		yesMsg = (TextView) findViewById(R.id.groupon_pay_success_yes_msg);
		payStatusNo = (TextView) findViewById(R.id.groupon_pay_success_no);
		noMsg = (TextView) findViewById(R.id.groupon_pay_success_no_msg);
		refreshBtn = (TextView) findViewById(R.id.groupon_pay_success_refresh_button);

		header.setHeaderText(getResources().getString(
				R.string.groupon_pay_success_activity_pay_detail));
		// Retrying reruns the status request, which in turn reruns the detail request.
		loadingPage.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getOrderStatus();
			}
		});
	}

	private void setOnClickListener() {
		header.setLeftClickListener(this);
		checkAllTicketsBtn.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
	}

	private void getOrderStatus() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid + "");
		WebAPI.getInstance(this).requestPost(
				Constant.GROUPON_REFRESH_STATUS,
				map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(TAG + "刷新订单返回结果：" + response);
						try {
							// A checkHttpResult value of 1 is the success case, and any other
							// value goes to showFailure. A gs of 1 means paid; any other value,
							// including a missing key that optInt reads as 0, means unpaid.
							boolean status = true;
							JSONObject jsonObject = new JSONObject(response);
							int checkResult = CheckCallback.checkHttpResult(
									GrouponPaySuccessActivity.this, jsonObject);
							if (checkResult == 1) {
								if (jsonObject.optInt("gs") == 1) {
									status = true;
								} else {
									status = false;
								}
								if (status) {
									payStatusYes.setVisibility(View.VISIBLE);
									ticketsListLin.setVisibility(View.VISIBLE);
									checkAllTicketsBtn
											.setVisibility(View.VISIBLE);
									tickets.setVisibility(View.VISIBLE);
									yesMsg.setVisibility(View.VISIBLE);
									payStatusNo.setVisibility(View.GONE);
									noMsg.setVisibility(View.GONE);
									refreshBtn.setVisibility(View.GONE);
								} else {
									payStatusYes.setVisibility(View.GONE);
									ticketsListLin.setVisibility(View.GONE);
									checkAllTicketsBtn
											.setVisibility(View.GONE);
									tickets.setVisibility(View.GONE);
									yesMsg.setVisibility(View.GONE);
									payStatusNo.setVisibility(View.VISIBLE);
									noMsg.setVisibility(View.VISIBLE);
									refreshBtn.setVisibility(View.VISIBLE);
								}
								// The detail request runs only after the status views are set, and
								// it carries the paid flag so tickets are listed only for a paid
								// order.
								getOrderData(status, isRefresh);
							} else {
								showFailure(jsonObject, isRefresh);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a refresh a network error leaves the current content in place; on the
						// first load it stops the spinner.
						if (isRefresh) {
							loadingPage.setVisibility(View.GONE);
						} else {
							loadingPage.setShowLoading(false);
						}
						if (error != null) {
							Common.println("error: " + error.getMessage());
						}
					}
				});
	}

	/**
	 * On a refresh the loading page is hidden so the existing content stays visible; on the first
	 * load it shows the message CheckCallback derives from the response.
	 */
	private void showFailure(JSONObject jsonObject, boolean isRefresh) {
		if (isRefresh) {
			loadingPage.setVisibility(View.GONE);
		} else {
			loadingPage.setMessage(CheckCallback.getMessage(this, jsonObject));
		}
	}

	private void getOrderData(final boolean status, final boolean isRefresh) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid + "");
		WebAPI.getInstance(this).requestPost(Constant.GET_GROUPON_MY_ORDER_V2,
				map, new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						Common.println(TAG + "getOrderData: " + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (CheckCallback.checkHttpResult(
									GrouponPaySuccessActivity.this, jsonObject) == 1) {
								// The detail sits under d: gn is the deal name, p is the amount
								// shown after a yuan sign, and cl is the ticket list.
								JSONObject obj = jsonObject.optJSONObject("d");
								grouponNameText.setText(obj.optString("gn"));
								actualMoneyText.setText("¥"
										+ obj.optString("p"));
								if (status) {
									ticketsDataList = obj
											.optJSONArray("cl");
									setTicketsList();
								}
								// The loading page is hidden only here, so on the first load the
								// spinner covers the status views until both requests succeed.
								loadingPage.setVisibility(View.GONE);
							} else {
								showFailure(jsonObject, isRefresh);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isRefresh) {
							loadingPage.setVisibility(View.GONE);
						} else {
							loadingPage.setShowLoading(false);
						}
						if (error != null) {
							Common.println("error: " + error.getMessage());
						}
					}
				});
	}

	@SuppressLint("InflateParams")
	private void setTicketsList() {
		// Appends one inflated row per ticket showing v and cn. Rows are added to ticketsListLin
		// without clearing it, so each call adds to what is already there.
		for (int i = 0; i < ticketsDataList.length(); i++) {
			LayoutInflater inflater = getLayoutInflater();
			inflater = LayoutInflater.from(this);
			View ticketView = inflater.inflate(
					R.layout.groupon_pay_success_ticket_item, null);

			TextView ticketNumText = (TextView) ticketView
					.findViewById(R.id.groupon_pay_success_ticket_item_name_num_text);
			TextView ticketNameText = (TextView) ticketView
					.findViewById(R.id.groupon_pay_success_ticket_item_name_text);

			JSONObject ticketData = ticketsDataList.optJSONObject(i);
			ticketNumText.setText(ticketData.optString("v"));
			ticketNameText.setText(ticketData.optString("cn"));
			ticketsListLin.addView(ticketView);
		}
	}

	@Override
	public void onClick(View v) {
		// Back finishes the screen. The tickets button opens the ticket list with isFromGrouponPay
		// set and closes this screen. Refresh marks later failures as refresh failures and reruns
		// the status and detail requests.
		if (v.getId() == R.id.new_back) {
			this.finish();
		} else if (v.getId() == R.id.groupon_pay_success_check_all_tickets_button) {
			Intent intent = new Intent(this,
					MyGrouponTicketsMainActivityV2.class);
			intent.putExtra("isFromGrouponPay", true);
			startActivity(intent);
			this.finish();
		} else if (v.getId() == R.id.groupon_pay_success_refresh_button) {
			isRefresh = true;
			getOrderStatus();
		}
	}
}
