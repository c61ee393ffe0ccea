/*
 * Shows the outcome of a sale payment for an order id passed in as a string extra. getOrderStatus
 * asks the server for the order's status and switches between the paid and unpaid sets of views
 * according to "gs". It then calls getOrderData, which fills in the product name and amount and,
 * for a paid order only, adds a ticket row built from the "cd" object. The unpaid view's refresh
 * button and the loading view's retry both rerun the whole chain from getOrderStatus.
 */
package com.garravio.brinotra.sale;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.sale.MySaleTicketsListActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SalePaySuccessActivity extends BaseActivity implements
		View.OnClickListener {

	private Header header;

	private LoadingView loadingPage;

	private LinearLayout ticketsListLin;

	private TextView saleNameText, actualMoneyText, checkAllTicketsBtn,
			tickets, yesMsg, noMsg, payStatusYes, payStatusNo, refreshBtn;

	/**
	 * Replaced in onCreate from the intent before any request is made.
	 */
	private int oid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_pay_success);

		// The extra is read as a string rather than an int and is parsed here.
		oid = Integer.parseInt(getIntent().getStringExtra("oid"));

		initViews();
		setOnClickListener();

		getOrderStatus();
	}

	private void initViews() {
		header = (Header) findViewById(R.id.sale_pay_success_header);

		saleNameText = (TextView) findViewById(R.id.sale_pay_success_goods_name_text);
		actualMoneyText = (TextView) findViewById(R.id.sale_pay_success_actual_money_text);
		loadingPage = (LoadingView) findViewById(R.id.sale_pay_success_loadingpage);
		payStatusYes = (TextView) findViewById(R.id.sale_pay_success_yes);
		ticketsListLin = (LinearLayout) findViewById(R.id.sale_pay_success_tickets_list_lin);
		checkAllTicketsBtn = (TextView) findViewById(R.id.sale_pay_success_check_all_tickets_button);

		tickets = (TextView) findViewById(R.id.sale_pay_success_tickets);
		yesMsg = (TextView) findViewById(R.id.sale_pay_success_yes_msg);
		payStatusNo = (TextView) findViewById(R.id.sale_pay_success_no);
		noMsg = (TextView) findViewById(R.id.sale_pay_success_no_msg);
		refreshBtn = (TextView) findViewById(R.id.sale_pay_success_refresh_button);

		header.setHeaderText(R.string.sale_pay_success_activity_trade_detail);
		loadingPage.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getOrderStatus();
			}
		});
	}

	private void getOrderStatus() {
		loadingPage.setShowLoading(true);

		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", "" + oid);
		WebAPI.getInstance(this).requestPost(
				Constant.SALE_REFRESH_ORDER_STATUS, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Assumes the order is paid; only a "gs" other than 1 turns this to false.
						boolean status = true;
						// The loading view is hidden on every response, before the status is
						// checked.
						loadingPage.setVisibility(View.GONE);
						Common.println(response);
						try {
							JSONObject json = new JSONObject(response);
							int result = CheckCallback.checkHttpResult(
									SalePaySuccessActivity.this, json);
							if (result == 1) {
								// The two view sets exclude each other: tickets and the success
								// message for a paid order, or the failure message and the refresh
								// button for an unpaid one.
								if (json.optInt("gs") != 1) {
									status = false;
								}
								if (status) {
									payStatusYes.setVisibility(View.VISIBLE);
									ticketsListLin.setVisibility(View.VISIBLE);
									checkAllTicketsBtn.setVisibility(View.VISIBLE);
									tickets.setVisibility(View.VISIBLE);
									yesMsg.setVisibility(View.VISIBLE);
									payStatusNo.setVisibility(View.GONE);
									noMsg.setVisibility(View.GONE);
									refreshBtn.setVisibility(View.GONE);
								} else {
									payStatusYes.setVisibility(View.GONE);
									ticketsListLin.setVisibility(View.GONE);
									checkAllTicketsBtn.setVisibility(View.GONE);
									tickets.setVisibility(View.GONE);
									yesMsg.setVisibility(View.GONE);
									payStatusNo.setVisibility(View.VISIBLE);
									noMsg.setVisibility(View.VISIBLE);
									refreshBtn.setVisibility(View.VISIBLE);
								}
								// The details request runs only after a successful status check,
								// and it is told whether to add the ticket row.
								getOrderData(status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure, loading is switched off so that the loading view's
						// retry handler can run getOrderStatus again.
						loadingPage.setShowLoading(false);
						if (error != null) {
							Common.println("error: " + error.getMessage());
						}
					}
				});
	}

	/**
	 * status is final so that the response listener can read it.
	 */
	private void getOrderData(final boolean status) {
		loadingPage.setShowLoading(true);

		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", "" + oid);
		WebAPI.getInstance(this).requestPost(Constant.SALE_ORDER_DETAILS, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println("getData:" + response);
						loadingPage.setVisibility(View.GONE);
						try {
							JSONObject json = new JSONObject(response);
							if (CheckCallback.checkHttpResult(
									SalePaySuccessActivity.this, json) == 1) {
								JSONObject obj = json.optJSONObject("d");
								saleNameText.setText(obj.optString("n"));
								actualMoneyText.setText("¥"
										+ obj.optString("tp"));
								// The ticket row is added only for a paid order.
								if (status) {
									setTicketsList(obj.optJSONObject("cd"));
								}
								loadingPage.setVisibility(View.GONE);
							} else {
								loadingPage.setMessage(CheckCallback
										.getMessage(SalePaySuccessActivity.this,
												json));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingPage.setShowLoading(false);
						if (error != null) {
							Common.println("error: " + error.getMessage());
						}
					}
				});
	}

	/**
	 * Inflates one ticket row with no parent, which the lint suppression covers, fills it with the
	 * number "v" and the name "n", and appends it. Rows are never removed, so each call adds one
	 * more.
	 */
	@SuppressLint("InflateParams")
	private void setTicketsList(JSONObject jsonObject) {
		getLayoutInflater();
		LayoutInflater inflater = LayoutInflater.from(this);
		View ticketView = inflater.inflate(
				R.layout.sale_pay_success_ticket_item, null);
		TextView ticketNumText = (TextView) ticketView
				.findViewById(R.id.sale_pay_success_ticket_item_name_num_text);
		TextView ticketNameText = (TextView) ticketView
				.findViewById(R.id.sale_pay_success_ticket_item_name_text);
		ticketNumText.setText(jsonObject.optString("v"));
		ticketNameText.setText(jsonObject.optString("n"));
		ticketsListLin.addView(ticketView);
	}

	private void setOnClickListener() {
		header.setLeftClickListener(this);
		checkAllTicketsBtn.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.new_back) {
			finish();
		} else if (view.getId() == R.id.sale_pay_success_check_all_tickets_button) {
			Intent intent = new Intent(SalePaySuccessActivity.this,
					MySaleTicketsListActivity.class);
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.sale_pay_success_refresh_button) {
			// Checks the order status again, which also reloads the order details if the request
			// succeeds.
			getOrderStatus();
		}
	}
}
