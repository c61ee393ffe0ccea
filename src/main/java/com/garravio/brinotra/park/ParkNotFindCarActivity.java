/*
 * Shows a header and a go control. Tapping go opens a parking payment screen for the car number
 * stored in ParkData, choosing the payment activity from the app type and the park configuration,
 * while a click on the new_back view closes the screen.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.util.app.ShdycUtil;
import com.garravio.brinotra.widget.header.Header;

public class ParkNotFindCarActivity extends BaseActivity implements
		View.OnClickListener {
	private Header mHeader;
	private TextView go;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_not_find_car);

		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.park_not_find_car_activity_find_car);
		go = (TextView) findViewById(R.id.go);
		go.setOnClickListener(this);
		// Both the go control and the header's left click route to onClick, which tells them apart
		// by view id.
		mHeader.setLeftClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.go) {
			// Without a stored car number nothing happens: no screen opens and no message is
			// shown.
			if (!TextUtils.isEmpty(ParkData.getCarNumber(this))) {
				Intent intent;
				// The app type check takes precedence; only when it fails does
				// ReleaseConfig.isOldPark choose between the V2 and V3 payment screens.
				if (ShdycUtil.isShdycByAppType(this)) {
					intent = new Intent(this,
							ParkPaymentActivityForShdyc.class);
				} else {
					if (ReleaseConfig.isOldPark(this)) {
						intent = new Intent(this, ParkPaymentActivityV2.class);
					} else {
						intent = new Intent(this, ParkPaymentActivityV3.class);
					}
				}
				// The chosen payment screen receives the stored car number under the "parkNumber"
				// extra key.
				intent.putExtra("parkNumber", ParkData.getCarNumber(this));
				startActivity(intent);
			}
		} else if (v.getId() == R.id.new_back) {
			finish();
		}

	}
}
