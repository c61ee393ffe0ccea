/*
 * Shows a movie order built from the "movieJson" intent extra and submits it once the phone number
 * passes its checks. onCreate binds the views in getView and only then fills them in
 * setIntentInfo, which also keeps the show ids, unit price and selected seats in fields.
 * Submitting runs checkUserOrder, which asks the server for pending orders (t=1). With none it
 * calls lockSeat directly; otherwise the user may open the first pending order or cancel them all,
 * and cencelOrder counts down cancelsLeft until lockSeat runs. A successful lock opens
 * MovieOrderDetailsActivityV2 for result.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.MovieData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.AutoNewlineView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieOrderSubmit extends BaseActivity implements View.OnClickListener {
	private Header header;
	private TextView movieName, movieInfo, movieAddress, movieTime, movieTotalPrice,submit;
	private int sid, fid;
	private MyEditText phoneInput;
	private LinearLayout movieSelectedSeat;
	private JSONObject jsonObjectInfo;
	/**
	 * Selected seats taken from the intent's "list"; its length is the seat count used for the
	 * total price, the seat tags and the lock request.
	 */
	private JSONArray array=new JSONArray();
	private String name,showTime,ut,pid;
	private double unitPrice;
	/**
	 * checkUserOrder, lockSeat and cencelOrder each assign a new dialog here, and their callbacks
	 * close the one the field holds when they run.
	 */
	private LoadingDialog dialog;
	/**
	 * partnerType 3 makes lockSeat send each seat's "sno" instead of "id" and adds showTime to the
	 * request.
	 */
	private int partnerType;
	private boolean isVipPay;
	/**
	 * Cancels still awaited; set in the checkUserOrder dialog callback and decremented by each
	 * successful cencelOrder response.
	 */
	private int cancelsLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_order_submit);
		// Views must be bound first, because setIntentInfo writes straight into them.
		getView();
		setIntentInfo(getIntent());
	}

	private void setIntentInfo(Intent intent){
		try {
			partnerType=intent.getIntExtra("partnerType", 0);
			isVipPay=intent.getBooleanExtra("isVipPay", false);
			// A malformed extra throws JSONException here, which skips the rest of the setup.
			jsonObjectInfo = new JSONObject(intent.getStringExtra("movieJson"));
			Common.println("jsonObjectInfo == "+jsonObjectInfo);
			array=jsonObjectInfo.optJSONArray("list");
			Common.println("array == "+array);
			sid=jsonObjectInfo.optInt("sid");
			fid = jsonObjectInfo.optInt("fid");
			pid = jsonObjectInfo.optString("pid");
			unitPrice= jsonObjectInfo.optDouble("p");
			ut = jsonObjectInfo.optString("ut");
			name = jsonObjectInfo.optString("n");
			String st = jsonObjectInfo.optString("st");
			// Unlike the opt calls, getString throws when "st" is absent, which jumps to the catch
			// and leaves the remaining views unset; showTime is the form sent for partner type 3.
			showTime = Common.formatDateTime(jsonObjectInfo.getString("st"),"yyyy-MM-dd HH:mm");
			movieTime.setText(Common.formatDateTime(st, "MM-dd")+Common.getWeek(st,this)+Common.formatDateTime(st, "  HH:mm"));
			movieName.setText(name);
			movieInfo.setText(jsonObjectInfo.optString("v"));
			// BigDecimal keeps unit price × seat count free of binary rounding: 35.5 with 2 seats
			// gives "￥71.0".
			movieTotalPrice.setText("￥"+BigDecimal.valueOf(unitPrice).multiply(BigDecimal.valueOf(array.length())).toPlainString());
			movieAddress.setText(jsonObjectInfo.optString("c")+jsonObjectInfo.optString("h"));
			setTagData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	private void setTagData(){
		// Cleared first so a repeated call does not stack a second set of seat tags.
		movieSelectedSeat.removeAllViews();
		AutoNewlineView autoLineView=new AutoNewlineView(this, 0, 10);
		for (int i = 0; i < array.length(); i++) {
			View item=LayoutInflater.from(this).inflate(R.layout.movie_tag_text_bg, null);
			TextView tv=(TextView) item.findViewById(R.id.tag_text);
			String seat;
			// Every seat but the last gets a trailing "、", so seats A, B and C read "A、B、C".
			if (i==array.length()-1) {
				seat=array.optJSONObject(i).optString("seatName");
			}else{
				seat=array.optJSONObject(i).optString("seatName")+"、";
			}
			tv.setText(seat);
			autoLineView.addView(item);
		}
		movieSelectedSeat.addView(autoLineView);
	}

	private void getView() {
		header=(Header) findViewById(R.id.header);
		movieName=(TextView) findViewById(R.id.movie_name);
		movieInfo=(TextView) findViewById(R.id.movie_info);
		movieAddress=(TextView) findViewById(R.id.movie_address);
		movieTime=(TextView) findViewById(R.id.movie_time);
		movieTotalPrice=(TextView) findViewById(R.id.movie_total_price);
		submit=(TextView) findViewById(R.id.submit);
		phoneInput=(MyEditText) findViewById(R.id.phone_input);
		movieSelectedSeat=(LinearLayout) findViewById(R.id.movie_selected_seat);
		// Prefills the number stored by MovieData.setUserPhone on an earlier submit.
		phoneInput.setText(MovieData.getUserPhone(this));
		header.setHeaderText(R.string.movie_order_submit_order_submit);
		header.setLeftClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.new_back) {
			finish();
		}else if (v.getId()==R.id.submit) {
			if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
				// The number is saved before the format check, so even an entry that fails isPhone
				// is prefilled next time.
				MovieData.setUserPhone(this, phoneInput.getText().toString());
				CheckParams mCheckParams = new CheckParams(this);
				if (mCheckParams.isPhone(phoneInput.getText().toString(),phoneInput)) {
					checkUserOrder();
				}
			}else{
				Toast.makeText(this, getResources().getString(R.string.movie_order_submit_phone_not_null), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void lockSeat(String phone){
		dialog=new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this,getResources().getString(R.string.movie_order_submit_lock_seat));
		// id joins seat identifiers with commas and sn joins row and seat labels; the last seat
		// takes the movie_order_submit_seat suffix and the others movie_order_submit_seats. Seats
		// with ids 101 and 102 give "101,102".
		String id = "";
		String sn = "";
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json=array.optJSONObject(i);
				String r = json.getString("r");
				String c = json.getString("c");
				if (i==array.length()-1) {
					if (partnerType == 3) {
						id+=json.getString("sno");
					}else{
						id+=json.getString("id");
					}
					sn+=r+getResources().getString(R.string.movie_order_submit_row)+c+getResources().getString(R.string.movie_order_submit_seat);
				}else{
					if (partnerType == 3) {
						id+=json.getString("sno")+",";
					}else{
						id+=json.getString("id")+",";
					}
					sn+=r+getResources().getString(R.string.movie_order_submit_row)+c+getResources().getString(R.string.movie_order_submit_seats);
				}
			}
		} catch (JSONException e) {
			// A missing key stops the loop, and the request below still goes out with the seats
			// joined so far.
			e.printStackTrace();
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid+"");
		map.put("pid", pid+"");
		map.put("id", id);//id以英文","分割
		map.put("sn", sn);
		if (partnerType == 3) {
			map.put("showTime", showTime);
		}
		map.put("ut",ut);
		map.put("mb",phone);// 手机号
		// Same BigDecimal total as the on-screen price, so the amount sent matches what was shown.
		map.put("p", BigDecimal.valueOf(unitPrice).multiply(BigDecimal.valueOf(array.length())).toPlainString());// 需要支付的费用
		
		// VIP payment also sends the stored card name and token.
		if (isVipPay) {
			map.put("c" ,MovieData.getMovieCardName(this));
			map.put("t" ,MovieData.getMovieToken(this));
		}
		
		WebAPI.getInstance(this).requestPost(Constant.LOCK_SEAT, map, new Response.Listener<String>(){
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject=new JSONObject(arg0);
					// The server reports success with "m" equal to 1; any other value is shown
					// through CheckCallback.Toast.
					boolean success=jsonObject.getInt("m")==1;
					dialog.progressDialogClose();
					if (success) {
						Intent intent = new Intent(MovieOrderSubmit.this,MovieOrderDetailsActivityV2.class);
				        intent.putExtra("oid", jsonObject.getString("oid"));
				        intent.putExtra("sid", sid);
				        intent.putExtra("fid", fid);
				        intent.putExtra("type", 1);
				        startActivityForResult(intent, 4);
					}else{
						CheckCallback.Toast(MovieOrderSubmit.this, jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 		
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:"+error.getMessage());
				dialog.progressDialogClose();
			}		
		});
	}
	
	/**
	 * Runs before any seat lock: the pending unpaid orders are fetched first, and seats are locked
	 * only when there are none or after all of them are cancelled.
	 */
	private void checkUserOrder(){
		dialog=new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this,getResources().getString(R.string.movie_order_submit_check_not_pay_order));
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "1");// 1：待付款订单
		WebAPI.getInstance(this).requestPost(Constant.GET_MOVIE_ORDER_LIST, map, new Response.Listener<String>(){
			@Override
			public void onResponse(String arg0) {
				try {
					dialog.progressDialogClose();
					Common.println("response == "+arg0);
					JSONObject object=new JSONObject(arg0);
					// This local array of pending orders shadows the seat field, so inside these
					// callbacks array means orders, not seats.
					final JSONArray array=object.optJSONArray("d");
					// An empty list goes straight to locking with the current phone input.
					if (array.length()==0) {
						lockSeat(phoneInput.getText().toString());					
					}else{
						// A separate local dialog asks what to do: callback id 1 opens a pending
						// order and id 2 cancels every one of them.
						LoadingDialog dialog=new LoadingDialog();
						dialog.alertDialogCallback(MovieOrderSubmit.this,getResources().getString(R.string.movie_order_submit_need_pay_order),getResources().getString(R.string.movie_order_submit_delete_former_order), getResources().getString(R.string.movie_order_submit_look_former_order), getResources().getString(R.string.movie_order_submit_continue_submit), new LoadingDialog.CallbackListener() {
							
							@Override
							public void callback(int id) {
								if (id==1) {
									Intent intent = new Intent(MovieOrderSubmit.this,MovieOrderDetailsActivityV2.class);
							        // Only the first pending order is opened, however many there
							        // are.
							        intent.putExtra("oid", array.optJSONObject(0).optString("oid"));
							        intent.putExtra("sid", MovieOrderSubmit.this.sid);
							        intent.putExtra("fid", MovieOrderSubmit.this.fid);
							        intent.putExtra("type", 1);
							        startActivityForResult(intent, 4);
								}else if (id==2) {
									// The seats are locked once, after every cancel request
									// has succeeded.
									cancelsLeft=array.length();
									for (int i = 0; i < array.length(); i++) {
										String oid=array.optJSONObject(i).optString("oid");
										cencelOrder(oid);
									}
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 		
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.progressDialogClose();
			}		
		});
	}

	/**
	 * Cancels one order by oid. Once every requested cancel has succeeded it goes on to lock the
	 * current seats with the phone in the input field.
	 */
	private void cencelOrder(String oid) {
		// Records the cancel action before the request is sent.
		Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.MovieOrderCancel, getLocalClassName());
		dialog=new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this,getResources().getString(R.string.movie_order_submit_canceling_order));
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		WebAPI.getInstance(this).requestPost(Constant.CENCEL_MOVIE_ORDER, map, new Response.Listener<String>(){
			@Override
			public void onResponse(String arg0) {
				dialog.progressDialogClose();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg0);
					boolean success=jsonObject.getInt("m")==1;
					if (success) {
						// Only the response that brings the counter to zero locks seats; with 3
						// pending orders the third success does it. A failed cancel does not
						// decrement, so no lock follows.
						if (--cancelsLeft==0) {
							lockSeat(phoneInput.getText().toString());
						}
					}else{
						CheckCallback.Toast(MovieOrderSubmit.this, jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 		
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dialog.progressDialogClose();
			}		
		});
	}

}
