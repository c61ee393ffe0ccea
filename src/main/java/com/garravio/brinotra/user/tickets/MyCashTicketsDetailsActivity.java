/*
 * Displays one ticket whose JSON arrives as the "json" intent extra from the cash and raffle list
 * screens. onCreate reads "cid" and "ct", binds views and the title in getViews, wires the back
 * arrow, then fills the TicketDetails widget in setMyCouponsInfo. Fields are copied from the JSON
 * into the widget, along with a QR image built from "gc" and optional verification-code and
 * validity lines. In onClick, the back arrow finishes the activity and check_ticket opens
 * PreferentialDetailsActivityV3 with pid.
 */
package com.garravio.brinotra.user.tickets;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.TicketDetails;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCashTicketsDetailsActivity extends BaseActivity implements OnClickListener {
	private TicketDetails ticket;
	private Header header;
	private int cid = 0;
	private int pid = 0;
	private int ct = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ccash_tickets);
		Intent intent = getIntent();
		cid = intent.getIntExtra("cid", -1);
		ct = intent.getIntExtra("ct", -1);
		Common.println("cid::::::::::::::::" + cid);
		getViews();
		setOnClickListener();// 设置点击事件
		setMyCouponsInfo(getIntent().getStringExtra("json"));
	}

	private void getViews() {
		ticket = (TicketDetails) findViewById(R.id.ticket);
		header = (Header) findViewById(R.id.header);
		// Both ct 1 (cash list) and ct 2 (raffle list) set the same title. Any other value,
		// including the default -1, leaves the layout's own header text.
		if (ct == 1) {
			header.setHeaderText(R.string.my_cash_tickets_details_activity_ticket_detail);
		} else if (ct == 2) {
			header.setHeaderText(R.string.my_cash_tickets_details_activity_ticket_detail);
		}
	}

	private void setOnClickListener() {
		header.setLeftClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) { // 返回
			finish();
		} else if (v.getId() == R.id.check_ticket) { // 点击查看优惠详情
			Intent intent = new Intent(this, PreferentialDetailsActivityV3.class);
			intent.putExtra("pid", pid);
			startActivity(intent);
		}

	}

	protected void setMyCouponsInfo(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			Common.println("json == " + obj);
			ticket.setShopName(obj.optString("mn"));
			ticket.setTicketInfo(obj.optString("rma"));
			ticket.setTicketName(obj.optString("zpn"));
			// getString throws when "gc" is absent. That aborts the rest of this method, so the
			// type name, verification code and validity period stay unset.
			if (!TextUtils.isEmpty(obj.getString("gc"))) {
				ticket.setQrNumber(getResources().getString(R.string.my_cash_tickets_details_activity_ticket_number) + Common.resolveString(4, obj.getString("gc")));
				QRCode qr = new QRCode();
				// The QR image encodes the raw "gc" value at 146 by 146 pixels, while the text
				// line shows it after Common.resolveString.
				Bitmap bitmap = qr.create2DCode(obj.optString("gc"), 146, 146);
				ticket.setTicketQrImg(bitmap);
			}
			// The verification-code line is only set when "ccode" is non-empty; otherwise the
			// widget keeps whatever it had.
			if (!TextUtils.isEmpty(obj.optString("ccode"))) {
				ticket.setVerificationCode(getResources().getString(R.string.my_cash_tickets_details_activity_dynamic_state_identifying_code) + obj.optString("ccode"));
			}
			ticket.setTicketTypeName(obj.optString("ttn"));
			// This is getString again, so a missing "ed" throws after every other field is already
			// set. The date is appended unformatted.
			String et = obj.getString("ed");
			ticket.setTicketTime(getResources().getString(R.string.my_cash_tickets_details_activity_guarantee_period) + et);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
