/*
 * Shows one movie ticket order, fetched by the "oid" extra, and fills in its name, cinema, time,
 * count and pickup codes. The response's status picks the overlay: 3 shows the ticket image and -1
 * the expired mark. Status 1 shows a waiting message and starts a three-second polling loop that
 * re-requests the details until another status arrives or the activity is destroyed. The back
 * button and back key both return to MyMovieOrderListActivity with sid and fid. A scanned QR code
 * plus this oid is handed to MovieQRUtil, whose callback reloads the ticket.
 */
package com.garravio.brinotra.user.movie;

import com.garravio.brinotra.movie.MovieListActivityV3;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MovieQRUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMovieTicketsActivity extends BaseActivity implements View.OnClickListener {
	private Button mt_btnQRCode;
	private TextView mt_movieName,mt_movieAddress,mt_moviePlayTime,mt_movieTickInfo,mt_movieVCodeInfo,txtWhereMachine,txtTitle;
	private String oid;
	/**
	 * sid and fid default to -1 when absent and are only passed back to the order list.
	 */
	private int sid = -1;
	private int fid = -1;
	private ImageView ticket,expired;
	public static final int MY_TICKETS = 600;
	private LinearLayout btnBack;
	public final int GET_TICKETDETAILS = 1;
	private LoadingView mLoadingView;
	private String url;
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			switch (msg.what) {
				case GET_TICKETDETAILS:
					getTicketInfoResult(bd.getString("str"));
					break;
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_myticketdetails);
		oid = getIntent().getStringExtra("oid");
		sid = getIntent().getIntExtra("sid", -1);
		fid = getIntent().getIntExtra("fid", -1);
		Common.println("MyMovieTicketsActivity:"+sid+":fid:"+fid);
		setupViews();
		getMyTicketInfo();
		setOnClickListener();
	}
	
	
	protected void setupViews(){
		txtTitle = (TextView) findViewById(R.id.text);
		txtTitle.setText(R.string.my_movie_tickets_activity_my_movie_tickets);
		btnBack = (LinearLayout) findViewById(R.id.new_back);
		ImageView imgView = (ImageView)findViewById(R.id.left_img);
		imgView.setImageResource(R.drawable.ic_movie_title);
		mt_movieName = (TextView) findViewById(R.id.myticket_moviename);
		mt_movieAddress = (TextView) findViewById(R.id.myticket_movieaddress);
		mt_moviePlayTime = (TextView) findViewById(R.id.myticket_movietime);
		mt_movieTickInfo = (TextView) findViewById(R.id.myticket_movietickets);
		mt_movieVCodeInfo = (TextView) findViewById(R.id.myticket_vcodedesc);
		mt_btnQRCode = (Button)findViewById(R.id.myticket_btnqrcode);
		txtWhereMachine = (TextView) findViewById(R.id.myticket_wheremachine);
		ticket = (ImageView) findViewById(R.id.ticket);
		expired = (ImageView)findViewById(R.id.expired);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// A failed load turns the loading view into a retry target that repeats the request.
		mLoadingView.setShowLoading(true);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMyTicketInfo();
			}	
		});
	}
	
	private void setOnClickListener() {
		btnBack.setOnClickListener(this);
		txtWhereMachine.setOnClickListener(this);
		mt_btnQRCode.setOnClickListener(this);
	}
	protected void getMyTicketInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		WebAPI.getInstance(this).requestPost(Constant.GET_MYTICKET_DETAILS, map , new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				getTicketInfoResult(response);
                
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure leaves the loading view visible with loading turned off, so
				// the retry click applies.
				Common.println("error:"+error.getMessage());
				mLoadingView.setShowLoading(false);
			}
		});
	}
	
	
	protected void getTicketInfoResult(String result) {
		JSONObject jObj;
		try {
			jObj = new JSONObject(result);
			// getInt throws when "m" is missing. The catch below then leaves every view unchanged.
			int success = jObj.getInt("m");
			if(success==1)
			{
				JSONObject jo = jObj.getJSONObject("d");
				mt_movieName.setText(jo.getString("n"));
				mt_movieAddress.setText(jo.getString("mn")+" "+jo.getString("sn")+" "+jo.getString("hn"));
				mt_moviePlayTime.setText(Common.formatDateTime(jo.getString("st"), "yyyy.MM.dd"));
				// Builds the count line from "c", a resource string, "t" and a closing full-width
				// parenthesis.
				mt_movieTickInfo.setText(jo.getString("c")+
						getResources().getString(R.string.my_movie_tickets_activity_sheets)+
						jo.getString("t")+"）");
				// An empty "tmn" selects the text without a box-office name; otherwise "tmn" is
				// inserted into the message.
				if(TextUtils.isEmpty(jo.getString("tmn")))
					mt_movieVCodeInfo.setText(Html.fromHtml(getResources().getString(R.string.my_movie_tickets_activity_serial_numbers)+"<font color=\"#b95f42\">"+jo.getString("tf")+
							"</font>"+getResources().getString(R.string.my_movie_tickets_activity_security_code)+"<font color=\"#b95f42\">"+jo.getString("tfc")+getResources().getString(R.string.my_movie_tickets_activity_ticket_machine_tickets)));
				else
					mt_movieVCodeInfo.setText(Html.fromHtml(getResources().getString(R.string.my_movie_tickets_activity_serial_numbers)+"<font color=\"#b95f42\">"+jo.getString("tf")+
							"</font>"+getResources().getString(R.string.my_movie_tickets_activity_security_code)+"<font color=\"#b95f42\">"+jo.getString("tfc")+"</font>"+getResources().getString(R.string.my_movie_tickets_activity_theater_box_office)+"<font color=\"#b95f42\">"+jo.getString("tmn")+getResources().getString(R.string.my_movie_tickets_activity_tickets)+"</font>"));
				// optString returns "" when "u" is absent, and the where-machine click then views
				// that empty address.
				url = jo.optString("u");
				int status = jo.optInt("s");
				if(status==3){
					ticket.setVisibility(View.VISIBLE);
				}else{
					ticket.setVisibility(View.GONE);
				}
				
				if(status==-1)
					expired.setVisibility(View.VISIBLE);
				else
					expired.setVisibility(View.GONE);
				
				// Status 1 replaces the code text set above with a waiting notice.
				if(status==1){
					mt_movieVCodeInfo.setText(Html.fromHtml("<font color=\"#b95f42\">"+
							getResources().getString(R.string.my_movie_tickets_activity_wait_ticket)+
							"</font>"+getResources().getString(R.string.my_movie_tickets_activity_wait)));
					// Only the first waiting response schedules the loop. isRun becomes true once
					// the runnable runs and is not cleared here, and the runnable keeps
					// rescheduling itself.
					if(!isRun && !isDestroyed()){
						mHandler.postDelayed(runnable, 3000);
					}
						
				}else{
					// Any status other than 1 stops further polls.
					mHandler.removeCallbacks(runnable);
				}
				
				// The loading view is hidden only after a successful parse.
				mLoadingView.setVisibility(View.GONE);
			}else {
				mLoadingView.setShowLoading(false);
				CheckCallback.Toast(this, jObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set only by the polling runnable; see the check in getTicketInfoResult.
	 */
	private boolean isRun = false;
	
 	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending poll, so no request is started after the activity is destroyed.
		mHandler.removeCallbacks(runnable);

	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			isRun = true;
			// The next run is scheduled before the request, so polls stay three seconds apart
			// whatever the response time. Only removeCallbacks stops them.
			mHandler.postDelayed(this, 3000);
			
			getMyTicketInfo();//这里写轮询的操作
			
			}
		};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			Intent intent = new Intent(this, MyMovieOrderListActivity.class);
			intent.putExtra("tag", -1);
			intent.putExtra("sid", sid);
			intent.putExtra("fid", fid);
			// CLEAR_TOP brings an existing list instance forward and finishes the activities above
			// it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 3333);
		} else if (v.getId() == R.id.myticket_wheremachine) {
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
			DownImage.getInstance(this).viewPhotos(url);
		} else if (v.getId() == R.id.myticket_btnqrcode) {
			Intent intent=new Intent(this,
					CaptureActivity.class);
			startActivityForResult(intent, CaptureActivity.QR);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MyMovieOrderListActivity.class);
			intent.putExtra("tag", -1);
			intent.putExtra("sid", sid);
			intent.putExtra("fid", fid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 3333);
		}
		// After launching the list, the key still goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * After MovieQRUtil handles a scanned ticket, the details are fetched again to show the new
	 * status.
	 */
	MovieQRUtil.MovieQRCallBack mCallBack = new MovieQRUtil.MovieQRCallBack(){
		@Override
		public void MoviewCallBack() {
			getMyTicketInfo();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("MyMovieTicketsActivity:resultCode:"+resultCode);
		if(resultCode==CaptureActivity.QR){
			String str = data.getStringExtra("str");
			// The order id is appended to the scanned text. For example, scan "x=1" with oid "42"
			// gives "x=1&oid=42".
			String resultString  = str  + "&oid=" + oid;
			MovieQRUtil mUtil = new MovieQRUtil(MyMovieTicketsActivity.this);
			mUtil.setOnCallBackListener(mCallBack);
			mUtil.getTicketInfo(resultString);
		}else if(resultCode == MovieListActivityV3.CLOSE_ALL)
		{
			// Stops polling, passes CLOSE_ALL to the caller and closes this screen.
			mHandler.removeCallbacks(runnable);
			setResult(MovieListActivityV3.CLOSE_ALL);
			finish();
		}
	}
}
