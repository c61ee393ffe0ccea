/*
 * Lets a logged-in user look up where their car is parked by plate number and, on a hit, opens an
 * indoor map at that spot. onCreate inflates the layout, binds the views and pre-fills the plate
 * field from ParkData. Tapping search posts the plate. The Volley response listener then either
 * builds a MapPoint from the reply's "d" object and launches the map screen for a result, or opens
 * the not-found screen. onActivityResult closes this screen on result 200, or reopens the map with
 * the points handed back on result 1003.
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
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过车牌号查找爱车--V1
 * 
 */
public class SearchCarByCarActivity extends BaseActivity implements View.OnClickListener{
	private Header mHeader;
	private EditText edit;
	private TextView search;
	/**
	 * Recreated on every search; the anonymous cancel, response and error listeners read this
	 * field, so each dismisses whichever dialog was assigned most recently.
	 */
	private LoadingDialog byNumberDialog;
	private StringUtil mStringUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_search_car_by_car_activity);
		
		// Must be set before search() runs, because the dialog text and the MapPoint labels are
		// read through it.
		mStringUtil=StringUtil.getInstance(this);
		getViews();
		setOnClickListener();
	}
	private void getViews(){
		mHeader=(Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.park_search_car_by_car_activity_search_car);
		edit=(EditText) findViewById(R.id.edit);
		search=(TextView) findViewById(R.id.search);
	}
	private void setOnClickListener(){
		mHeader.setLeftClickListener(this);
		search.setOnClickListener(this);
		// Pre-fills the plate stored in ParkData, which search() overwrites after a successful
		// lookup.
		edit.setText(ParkData.getCarNumber(this));
	}
	@Override
	public void onClick(View v) {
		// The header's left button is routed here through setLeftClickListener; the soft keyboard
		// is closed before the screen finishes.
		if (v.getId() == R.id.new_back) {
			SystemInfoUtil.closeBoard(this);
			finish();
		}else if (v.getId() == R.id.search) {
			search();
		}
	}
	private void search(){
		// When the user is not logged in, the tap does nothing here: no message, no request.
		if(UserUtil.isLogin(this)){
			// Only an empty string is rejected; text made only of spaces is still sent.
			if(TextUtils.isEmpty(edit.getText().toString())){
				Toast.makeText(this, R.string.park_search_car_by_car_activity_input_plate_num, Toast.LENGTH_LONG).show();
			}else{
				byNumberDialog=new LoadingDialog();
				// The user can cancel the dialog, but that only hides it; the request keeps
				// running and its response is still handled.
				byNumberDialog.progressDialogShowIsCancelable(this, mStringUtil.getString(R.string.park_search_car_by_car_activity_trying_to_search_car), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						byNumberDialog.progressDialogDismiss();
					}
				});
				// Records the tap as a user action before the request is sent.
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkCarByCarNumBtn,getLocalClassName());
				Map<String, String> map = new HashMap<String, String>();
				// The plate travels under the "cph" key of the POST body.
				map.put("cph", edit.getText().toString());
				WebAPI.getInstance(this).requestPost(Constant.PARKLOG_PLATEGETCAR, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Common.println(arg0);
						// Dismissed before parsing, so the dialog closes even if the JSON below
						// fails to parse.
						byNumberDialog.progressDialogDismiss();
						try {
							JSONObject jsonObject=new JSONObject(arg0);
							// A check result of 1 counts as a hit; only then is the typed plate
							// saved for next time. Any other value opens the not-found screen.
							if(CheckCallback.checkHttpResult(SearchCarByCarActivity.this, jsonObject) == 1){
								ParkData.setCarNumber(SearchCarByCarActivity.this, edit.getText().toString());
								
								// The car's position is read from the nested "d" object: "cwh"
								// becomes the point name, "fid" and "f" the floor id and floor
								// name.
								jsonObject=jsonObject.optJSONObject("d");
								jsonObject.optString("pid");
								String parkName=jsonObject.optString("cwh");
								String floorId=jsonObject.optString("fid");
								String floorName=jsonObject.optString("f");
								String x = jsonObject.optString("x");
								String y = jsonObject.optString("y");
								
								MapPoint mp = new MapPoint();
								mp.setName(parkName);
								// The coordinates arrive as strings and are parsed to floats, e.g.
								// "12.5" becomes 12.5f.
								mp.setX(Float.parseFloat(x));
								mp.setY(Float.parseFloat(y));
								mp.setFid(floorId);
								mp.setIndustry(mStringUtil.getString(R.string.park_search_car_by_car_activity_parking_space));
								mp.setFloorName(floorName);
								mp.setAddr(mStringUtil.getString(R.string.park_search_car_by_car_activity_unknown));
								
								Intent intentPoint = new Intent(SearchCarByCarActivity.this, ParkGetCarMapActivityV2.class);
								// The same point is passed as both start and stop, so the map
								// opens with the car's spot at both ends of the route.
								intentPoint.putExtra("start_point", mp.asSaveString());
								intentPoint.putExtra("stop_point", mp.asSaveString());
								// Request code 200; onActivityResult only checks the result code,
								// not this request code.
								startActivityForResult(intentPoint, 200);
							}else{
								Intent intent=new Intent(SearchCarByCarActivity.this, ParkNotFindCarActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							// A reply that is not valid JSON is only printed, and the screen stays
							// as it is.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On a network error the dialog closes with no message to the user.
						byNumberDialog.progressDialogDismiss();
					}
				});
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child that finishes with 200 closes this screen too, and
		// ParkingLotListActivity.CLOST_ALL is passed up to this screen's caller.
		if(resultCode==200){
			setResult(ParkingLotListActivity.CLOST_ALL);
			finish();
		}else if(resultCode==1003&&data!=null){
			Intent intentPoint=new Intent(this, ParkGetCarMapActivityV2.class);
			String sStr=data.getStringExtra("start_point");
			String eStr=data.getStringExtra("stop_point");
			intentPoint.putExtra("start_point", sStr);
			intentPoint.putExtra("stop_point", eStr);
			Common.println("dev-SearchCar-onActResuolt0-sStr: "+sStr);
			Common.println("dev-SearchCar-onActResuolt0-eStr: "+eStr);
			startActivity(intentPoint);
		}
	}
}
