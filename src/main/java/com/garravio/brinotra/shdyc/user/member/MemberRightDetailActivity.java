/*
 * Shows one member right: it takes the "urid" extra, posts it to the right-detail endpoint, and
 * fills the name, the description and a QR code from the reply's "d" object. The "s" status
 * chooses the caption under the code. Status 1 shows a check-code line built from "v", -1 shows
 * the used time from "st", and 0 shows the validity end date from "et". Each of these three cases
 * draws "v" as a 210 by 210 QR image, and any other status leaves the QR area unset. Header clicks
 * arrive at onClick, where the back view id finishes the activity.
 */
package com.garravio.brinotra.shdyc.user.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.qr.QRCode;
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

public class MemberRightDetailActivity extends BaseActivity implements View.OnClickListener{

	private Header mHeader;
	//加载页面
	private LoadingView mLoadingView;
	private TextView name;
	private TextView info;
	private TextView qr;
	private ImageView qrImg;
	/**
	 * Right id from the launching Intent, sent as the only request parameter; MemberRightFragment
	 * fills it from the tapped row.
	 */
	private String urid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meber_right_detail);
		
		urid = getIntent().getStringExtra("urid");
		// getViews must run before getData, which uses mLoadingView and the text views found
		// there.
		getViews();
	    getData();
	    setOnCallbackListener();
	}
	
	private void getViews(){
		qrImg = (ImageView) findViewById(R.id.qr_img);
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.member_right_detail_activity_member_right_detail);
		name = (TextView) findViewById(R.id.qr_name);
		info = (TextView) findViewById(R.id.qr_info);
		qr = (TextView) findViewById(R.id.qr);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}
	
	private void setOnCallbackListener(){
		mHeader.setLeftClickListener(this);
	}
	
	private void getData(){
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("urid", urid);
		WebAPI.getInstance(this).requestPost(Constant.GET_USER_RIGHT_DETAIL, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					// The loading view is hidden for any reply that reaches here, before the
					// result check runs.
					mLoadingView.setVisibility(View.GONE);
					JSONObject jsonObject = new JSONObject(response);
					// Only a result of 1 fills the page; any other result leaves the fields as
					// they are.
					int result = CheckCallback.checkHttpResult(MemberRightDetailActivity.this, jsonObject);
					if(result == 1){
						JSONObject dataObject = new JSONObject(response).optJSONObject("d");
						int status = dataObject.optInt("s");
						name.setText(dataObject.optString("n"));
						info.setText(dataObject.optString("d"));
						//生成二维码
						if (status == 1) {
							qrImg.setImageBitmap(new QRCode().create2DCode(dataObject.optString("v"), 210, 210));
							// The caption passes "v" through Common.resolveString with 4, while
							// the QR image encodes the raw value.
							qr.setText(getResources().getString(R.string.member_right_detail_activity_check_code)+Common.resolveString(4, dataObject.optString("v")));
						}else if(status == -1){
							qrImg.setImageBitmap(new QRCode().create2DCode(dataObject.optString("v"), 210, 210));
							// getString, unlike optString, throws when "st" is absent, which lands
							// in the catch below with the caption left unset.
							qr.setText(getResources().getString(R.string.member_right_detail_activity_used_time)+Common.formatDateTime(dataObject.getString("st"), "yyyy/MM/dd HH:mm"));
						}else if(status == 0){
							qrImg.setImageBitmap(new QRCode().create2DCode(dataObject.optString("v"), 210, 210));
							qr.setText(getResources().getString(R.string.member_right_detail_activity_period_of_validity)+Common.formatDateTime(dataObject.getString("et"), "yyyy/MM/dd"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:"+error.getMessage());
				// On a network error only the loading indicator is turned off; the retry listener
				// set in getViews sends the request again when tapped.
				mLoadingView.setShowLoading(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
