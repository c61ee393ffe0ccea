/*
 * Shows how to pay a parking fee. It shows a QR image or a barcode image according to a stored
 * parking-type flag, and loads an instructions picture into the info view. A tap on park_qr starts
 * a scan. The scan result comes back through onActivityResult, which either hands the scanned data
 * to ParkFeeUtil or returns result 200 to this screen's caller.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

public class ParkPaymentInstructionsActivity extends BaseActivity implements OnClickListener {

	private Header mHeader;
	private ImageView qrCode;
	private ImageView info;
	private ImageView barCode;
	private TextView parkQr;
	/**
	 * Created in onCreate with this activity; it receives the scan data in onActivityResult.
	 */
	private ParkFeeUtil feeUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_payment_instructions);
		feeUtil = new ParkFeeUtil(this);
		getView();
		setOnClickListener();
	}

	private void getView() {
		parkQr = (TextView)findViewById(R.id.park_qr);
		mHeader = (Header)findViewById(R.id.header);
		mHeader.setHeaderText(getResources().getString(R.string.park_payment_instructions_activity_parking_fee_description));
		qrCode = (ImageView)findViewById(R.id.qr_code);
		barCode = (ImageView)findViewById(R.id.bar_code);
		info = (ImageView)findViewById(R.id.info);
		// With no stored type, neither image's visibility changes and the layout defaults stay.
		// "0" selects the QR image; any other value selects the barcode image.
		if (!TextUtils.isEmpty(ParkData.getParkingTt(this))) {
			if (ParkData.getParkingTt(this).equals("0")) {
				qrCode.setVisibility(View.VISIBLE);
				barCode.setVisibility(View.GONE);
			}else {
				qrCode.setVisibility(View.GONE);
				barCode.setVisibility(View.VISIBLE);
			}
		}
		
		if(!TextUtils.isEmpty(ParkData.getParkingPpd(this)))
		{	Common.println(":::::::::::"+ParkData.getParkingPpd(ParkPaymentInstructionsActivity.this));
			// The picture URL comes from ParkData and is fetched scaled to the screen width from
			// Common.getWidth. Errors are ignored, which leaves the info view's layout image in
			// place.
			DownImage.getInstance(ParkPaymentInstructionsActivity.this).singleDownloadImgFullByWidth(ParkData.getParkingPpd(ParkPaymentInstructionsActivity.this), 
					Common.getWidth(ParkPaymentInstructionsActivity.this), new ImageListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
						}

						@Override
						public void onResponse(ImageContainer imageContainer, boolean b) {
							// Volley's ImageLoader can call onResponse at once with a null bitmap
							// before the download finishes, so only a non-null bitmap is set.
							if (imageContainer.getBitmap()!=null) {
								info.setImageBitmap(imageContainer.getBitmap());
							}
						}});
		}
	}

	private void setOnClickListener() {
		parkQr.setOnClickListener(this);
		mHeader.setLeftClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.park_qr) {
			Intent intent = new Intent(ParkPaymentInstructionsActivity.this, CaptureActivity.class);
			// onActivityResult does not check this request code; it branches only on the result
			// code.
			startActivityForResult(intent, 1234);
		}else if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 200 is passed on to this activity's caller before finishing.
		// CaptureActivity.QR hands the returned intent to feeUtil, and any other code is ignored.
		if (resultCode == 200) {
			setResult(200);
			finish();
		}else if (resultCode==CaptureActivity.QR) {
			feeUtil.onActivityResult(data);
		}
	}

}
