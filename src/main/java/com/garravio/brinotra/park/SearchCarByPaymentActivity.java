/*
 * Collects a plate number and hands it to the payment screen; no network request is made here. The
 * field is pre-filled with the plate stored in ParkData, and the message line shows the text from
 * getParkingPfn when that is non-empty. A non-empty plate opens ParkPaymentActivityV2 for a
 * result, with the plate under "parkNumber". A result of 200 closes this screen and passes
 * ParkingLotListActivity.CLOST_ALL up.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.widget.header.Header;

/**
 * 车牌缴费
 */
public class SearchCarByPaymentActivity extends BaseActivity implements View.OnClickListener {
	private Header mHeader;
	private EditText edit;
	private TextView search;
	private TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_search_car_by_payment_activity);

		getViews();
		setOnClickListener();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.park_search_car_by_payment_activity_payment);
		edit = (EditText) findViewById(R.id.edit);
		search = (TextView) findViewById(R.id.search);
		message = (TextView) findViewById(R.id.message);
		if (!TextUtils.isEmpty(ParkData.getParkingPfn(this))) {
			message.setText(ParkData.getParkingPfn(this));
		}
		// Shows the plate stored in ParkData; this screen never stores a plate itself.
		edit.setText(ParkData.getCarNumber(this));

	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			SystemInfoUtil.closeBoard(this);
			finish();
		} else if (v.getId() == R.id.search) {
			parkPayment();
		}
	}

	private void parkPayment() {
		// Only an empty field is rejected, and no login check is made before the payment screen
		// opens.
		if (TextUtils.isEmpty(edit.getText().toString())) {
			Toast.makeText(this, R.string.park_search_car_by_payment_activity_input_plate_num, Toast.LENGTH_LONG).show();
		} else {
			Intent intentPayment = new Intent(SearchCarByPaymentActivity.this, ParkPaymentActivityV2.class);
			intentPayment.putExtra("parkNumber", edit.getText().toString());
			// Request code 200; onActivityResult only checks the result code, not the request
			// code.
			startActivityForResult(intentPayment, 200);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("resultCode:"+resultCode);
		// Any result other than 200 leaves this screen open so the user can enter another plate.
		if (resultCode == 200) {
			 setResult(ParkingLotListActivity.CLOST_ALL);
			 finish();
		}
	}
}
