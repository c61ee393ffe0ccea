/*
 * Lets the user find their parked car by plate, either through a web page listing matching plates
 * or through a direct lookup that opens the map. The pid from the launching intent, -1 by default,
 * is only used in the web page URL. A TextWatcher keeps the search button enabled only while the
 * field holds at least two characters; getViews makes the same check on the stored plate at start.
 * On a tap, the ParkData value from getParkingFmc picks the web page when it equals "1" and the
 * direct lookup otherwise. The direct lookup's response either builds a MapPoint and opens the map
 * for a result, or opens the not-found screen. onActivityResult closes this screen on 200, or
 * reopens a map on 1003.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过车牌号查找爱车--V2
 *
 */
public class SearchCarByCarActivityV2 extends BaseActivity implements View.OnClickListener,TextWatcher{
	private Header mHeader;
	private EditText edit;
	private TextView search;
	private TextView message;
	private LoadingDialog byNumberDialog;
	private StringUtil mStringUtil;
	/**
	 * Stays -1 when the launching intent carries no "pid"; it is sent unchanged as the pid
	 * parameter of the web page URL.
	 */
	private int pid=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_search_car_by_car_activity_v2);

		mStringUtil=StringUtil.getInstance(this);
		pid=getIntent().getIntExtra("pid", -1);
		getViews();
		setOnClickListener();
	}
	private void getViews(){
		mHeader=(Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.park_search_car_by_car_activity_search_car);
		edit=(EditText) findViewById(R.id.edit);
		search=(TextView) findViewById(R.id.search);
		message=(TextView) findViewById(R.id.message);
		// The message line shows the stored ParkData text only when it is non-empty; otherwise the
		// layout's own text stays.
		if(!TextUtils.isEmpty(ParkData.getParkingPltm(this))){
			message.setText(ParkData.getParkingPltm(this));
		}
		// The watcher is not attached yet, so the setText below does not update the button and its
		// state is set here by hand: stored "A" leaves it disabled and gray, "AB" enables it with
		// the red background.
		if(!TextUtils.isEmpty(ParkData.getCarNumber(this))){
			edit.setText(ParkData.getCarNumber(this));
			if(ParkData.getCarNumber(this).length()>=2){
				search.setEnabled(true);
				search.setBackground(getResources().getDrawable(R.drawable.red_radius_2));
			}else{
				search.setEnabled(false);
				search.setBackground(getResources().getDrawable(R.drawable.gray_radius_2));
			}
		}else{
			search.setEnabled(false);
			search.setBackground(getResources().getDrawable(R.drawable.gray_radius_2));
		}

	}
	private void setOnClickListener(){
		mHeader.setLeftClickListener(this);
		search.setOnClickListener(this);
		// Added after getViews so that the initial setText there does not trigger onTextChanged.
		edit.addTextChangedListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			SystemInfoUtil.closeBoard(this);
			finish();
		}else if (v.getId() == R.id.search) {
			// The flag is read again on every tap, so a change stored in ParkData takes effect
			// without reopening the screen.
			Common.println("::::::::"+ParkData.getParkingFmc(this));
			String mfc = ParkData.getParkingFmc(this);
			if(TextUtils.isEmpty(edit.getText().toString())){
				Toast.makeText(this, R.string.park_search_car_by_car_activity_input_plate_num, Toast.LENGTH_LONG).show();
			}else if( mfc.equals ("1")) {
				fuzzyQuery();
			}else{
				search();
			}
		}
	}

	//模糊查询
	private void fuzzyQuery(){
		Intent intent=new Intent(this, NewWebViewActivity.class);
		// Plate and pid are appended as they are, e.g. plate AB123 and pid 7 give
		// ...v2/park/MyCardChoice?cph=AB123&pid=7.
		intent.putExtra("url", Constant.APP_LAPP_URL+"v2/park/MyCardChoice?cph="+edit.getText().toString()+"&pid="+pid);
		// Tells the web view screen which activity opened it, by its local class name.
		intent.putExtra("preActivity", this.getLocalClassName());
		startActivityForResult(intent, 200);
	}

	//精确查询
	private void search(){
		// There is no empty check in this method because onClick already rejects an empty plate; a
		// user who is not logged in gets no response to the tap.
		if(UserUtil.isLogin(this)){
				byNumberDialog=new LoadingDialog();
				// The dialog can be cancelled, but that only hides it; the response is still
				// handled when it arrives.
				byNumberDialog.progressDialogShowIsCancelable(this, mStringUtil.getString(R.string.park_search_car_by_car_activity_trying_to_search_car), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						byNumberDialog.progressDialogDismiss();
					}
				});
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkCarByCarNumBtn,getLocalClassName());
				Map<String, String> map = new HashMap<String, String>();
				map.put("cph", edit.getText().toString());
				WebAPI.getInstance(this).requestPost(Constant.PARKLOG_PLATEGETCAR, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Common.println(arg0);
						// Dismissed before parsing, so the dialog closes even when the reply is
						// not valid JSON.
						byNumberDialog.progressDialogDismiss();
						try {
							JSONObject jsonObject=new JSONObject(arg0);
							// A check result of 1 counts as a hit and the typed plate is stored
							// for the next visit; any other value opens the not-found screen.
							if(CheckCallback.checkHttpResult(SearchCarByCarActivityV2.this, jsonObject) == 1){
								ParkData.setCarNumber(SearchCarByCarActivityV2.this, edit.getText().toString());

								// Name, floor id, floor name and coordinates come from the nested
								// "d" object. The x and y strings are parsed to floats, e.g.
								// "3.25" becomes 3.25f.
								jsonObject=jsonObject.optJSONObject("d");
								jsonObject.optString("pid");
								String parkName=jsonObject.optString("cwh");
								String floorId=jsonObject.optString("fid");
								String floorName=jsonObject.optString("f");
								String x = jsonObject.optString("x");
								String y = jsonObject.optString("y");

								MapPoint mp = new MapPoint();
								mp.setName(parkName);
								mp.setX(Float.parseFloat(x));
								mp.setY(Float.parseFloat(y));
								mp.setFid(floorId);
								mp.setIndustry(mStringUtil.getString(R.string.park_search_car_by_car_activity_parking_space));
								mp.setFloorName(floorName);
								mp.setAddr(mStringUtil.getString(R.string.park_search_car_by_car_activity_unknown));

								// A hit opens ParkGetCarMapActivityV3 with the same point as both
								// start and stop.
								Intent intentPoint = new Intent(SearchCarByCarActivityV2.this, ParkGetCarMapActivityV3.class);
								intentPoint.putExtra("start_point", mp.asSaveString());
								intentPoint.putExtra("stop_point", mp.asSaveString());
								// Request code 200; onActivityResult looks only at the result
								// code.
								startActivityForResult(intentPoint, 200);
							}else{
								Intent intent=new Intent(SearchCarByCarActivityV2.this, ParkNotFindCarActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							// A reply that is not valid JSON is only printed; nothing is shown to
							// the user.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On a network error the dialog closes silently.
						byNumberDialog.progressDialogDismiss();
					}
				});
			}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 200 from either the web page or the map closes this screen and passes 200 on to
		// its caller.
		if(resultCode==200){
			setResult(200);
			finish();
		}else if(resultCode==1003&&data!=null){
			// Result 1003 with data opens ParkGetCarMapActivityV2 with the start and stop points
			// the child returned, without waiting for a result.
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

	/**
	 * Left empty; only onTextChanged is needed, but TextWatcher requires all three methods.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Common.println("count:"+count);
		// Two or more characters enable the button with the red background, fewer disable it in
		// gray, e.g. deleting "AB" down to "A" disables it.
		if(!TextUtils.isEmpty(s)){
			if(s.length()>=2){
				search.setEnabled(true);
				search.setBackground(getResources().getDrawable(R.drawable.red_radius_2));
			}else{
				search.setEnabled(false);
				search.setBackground(getResources().getDrawable(R.drawable.gray_radius_2));
			}
		}else{
			search.setEnabled(false);
			search.setBackground(getResources().getDrawable(R.drawable.gray_radius_2));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
