/*
 * Shows the details of one purchased movie-ticket order, identified by the oid extra, and keeps
 * them current while the ticket is still being issued. onCreate binds the views, then
 * getMyTicketInfo posts the order id and hands the reply to getTicketInfoResult. That method fills
 * the text fields, builds the colored pickup notice and renders a QR code. While the order status
 * is 1, a self-reposting runnable repeats the request every three seconds; any other status,
 * onDestroy or a CLOSE_ALL result removes it. The sid and fid extras are only carried forward to
 * the order list opened on back navigation.
 */
package com.garravio.brinotra.user.movie;

import com.garravio.brinotra.movie.MovieListActivityV3;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMovieTicketsActivityV2 extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Defaults to -1 when the launching intent lacks it, and is passed unchanged to the order
	 * list.
	 */
	private int sid = -1;
	private int fid = -1;
	private Header header;//头部
	private TextView movieName,//影片名称
					 movieInfo,//影片信息
					 movieAddress,//影院地址
					 movieTime,//放映时间
					 movieSeat,//放映座位
					 total_price,//总价
					 movie_notice,//影片提醒,取票号+验证码+取票方式/ 等待出票
					 movie_order_number,//购票订单
					 movie_order_time,//购票时间
					 phone,//手机号码
					 find_machine,//查看查票机的使用方法
					 qr_text;//二维码提示文字
	private ImageView qr;//二维码
	private String url;//查看查票机使用方法
	private String oid;
	
	/**
	 * Hex colors in #RRGGBB form, set in getView and inserted into the font tags of the pickup
	 * notice.
	 */
	private String redColor;
	private String greyColor;
	
	/**
	 * Schedules the refresh runnable on the thread that created the activity; handleMessage adds
	 * no behaviour.
	 */
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Set once the refresh loop has run, so later responses with status 1 do not post a second
	 * copy of the runnable.
	 */
	private boolean isRun = false;
	Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	isRun = true;
            // Reposts itself before requesting, so the loop keeps running every 3000 ms, whether
            // or not each request succeeds, until removeCallbacks cancels it.
            mHandler.postDelayed(this, 3000);
            getMyTicketInfo();
        }
    };
    
    private LoadingView mLoadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_my_ticket_details_v2);
		// The order id is the only request parameter.
		oid = getIntent().getStringExtra("oid");
		sid = getIntent().getIntExtra("sid", -1);
		fid = getIntent().getIntExtra("fid", -1);
		getView();
		setOnClickListener();
		// First load; the loading view shown in getView stays until the response or error arrives.
		getMyTicketInfo();
	}
	
	private void getView() {
		header = (Header) findViewById(R.id.header);
		movieSeat =  (TextView) findViewById(R.id.my_ticket_movie_seat);
		movie_order_number =  (TextView) findViewById(R.id.order_number);
		movie_order_time =  (TextView) findViewById(R.id.order_time);
		movieName =  (TextView) findViewById(R.id.my_ticket_movie_name);
		movieInfo =  (TextView) findViewById(R.id.my_ticket_movie_info);
		movieAddress =  (TextView) findViewById(R.id.my_ticket_movie_address);
		movieTime =  (TextView) findViewById(R.id.my_ticket_movie_time);
		movieName =  (TextView) findViewById(R.id.my_ticket_movie_name);
		total_price = (TextView) findViewById(R.id.total_price);
		movie_notice =  (TextView) findViewById(R.id.my_ticket_movie_notice);
		phone =  (TextView) findViewById(R.id.ordersumbit_phone);
		find_machine =  (TextView) findViewById(R.id.find_machine);
		qr_text = (TextView) findViewById(R.id.qr_text);
		qr = (ImageView) findViewById(R.id.qr);
		
		redColor = getResources().getString(R.color.red_text);  
		// Drops the first three characters of the resource string, e.g. "#ffcc0000" becomes
		// "#cc0000", so the value fits the #RRGGBB form written into the font tags.
		redColor = "#" + redColor.substring(3, redColor.length());
		greyColor = getResources().getString(R.color.dark_grey_text);
		greyColor = "#" + greyColor.substring(3, greyColor.length());
		
		header.setHeaderText(R.string.my_movie_tickets_activity_v2_order_detail);
		header.setLeftImg(R.drawable.ic_movie_title);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setShowLoading(true);
        // Tapping the failure state repeats the request.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyTicketInfo();
            }
        });
	}
	
	private void setOnClickListener() {
		header.setLeftClickListener(this);
		find_machine.setOnClickListener(this);
	}
	
	/**
	 * 获取已购影票订单详情
	 */
	protected void getMyTicketInfo() {
        // 按订单号请求影票详情
        Map<String, String> params = new HashMap<String, String>();
        params.put("oid", oid);
        // The callbacks arrive later; the error path only logs and hides the loading view, leaving
        // the fields empty.
        WebAPI.getInstance(this).requestPost(Constant.GET_MYTICKET_DETAILS, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                getTicketInfoResult(response);
            }
        }, new Response.ErrorListener() 
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error:"+error.getMessage());
                mLoadingView.setVisibility(View.GONE);
            }
        });
    }
	
	 protected void getTicketInfoResult(String result) {
 		try {
 			mLoadingView.setVisibility(View.GONE);
 			JSONObject jObj = new JSONObject(result);
 			// m == 1 marks success; any other value switches the loading state off and lets
 			// CheckCallback report the reply. A missing m throws and ends in the catch, which just
 			// hides the loading view.
 			int m = jObj.getInt("m");
 			if(m == 1){
 				JSONObject ticketObj = jObj.getJSONObject("d");//详情
 				movieName.setText(ticketObj.optString("n"));//影片名称
 				movie_order_number.setText(getResources().getString(R.string.my_movie_tickets_activity_v2_order_number)+ticketObj.optString("no"));
 				phone.setText(ticketObj.optString("mb"));//手机号码
 				total_price.setText(ticketObj.optString("tp"));//订单金额
 				// getString here, and for t, mt, tf, tfc and tmn, throws when the key is missing,
 				// unlike the optString calls, which fall back to an empty string.
 				movieAddress.setText(ticketObj.getString("mn")+" "+ ticketObj.getString("sn") + " "+ticketObj.getString("hn"));//影院地址
 				String st = ticketObj.optString("st");//放映时间
 				String ct = ticketObj.optString("ct");//创建时间
 				// Concatenates the screening date, its weekday and the time, each derived from the
 				// same st string.
 				movieTime.setText(Common.formatDateTime(st, "MM-dd")+
 						 Common.getWeek(st,MyMovieTicketsActivityV2.this)+
 	   					 Common.formatDateTime(st ,"  HH:mm"));//放映时间（电影名称下）
 				movie_order_time.setText(getResources().getString(R.string.my_movie_tickets_activity_v2_order_time)+Common.formatDateTime(ct ,"yyyy-MM-dd HH:mm"));//下单时间
 				movieSeat.setText(ticketObj.getString("t"));//放映座位
 				movieInfo.setText(ticketObj.getString("mt"));//影片信息
 				/*纯文本改变文字颜色*/
 				String str;
 				// An empty tmn picks the five-part notice without a box-office name. Labels get
 				// the grey color and the values tf and tfc get red, so the format arguments
 				// alternate grey and red, one per %s.
 				if(TextUtils.isEmpty(ticketObj.getString("tmn"))){//没有tmn字段
 					String seriesNumber = getResources().getString(R.string.my_movie_tickets_activity_v2_serial_numbers);  
 					String securityCode = getResources().getString(R.string.my_movie_tickets_activity_v2_security_code);
 					String manualTickets = getResources().getString(R.string.my_movie_tickets_activity_v2_ticket_machine_tickets);
 					str = "<font color=\"%s\">"+seriesNumber+"</font><font color=\"%s\">"+ticketObj.getString("tf")+"</font><font color=\"%s\">"+securityCode+"</font><font color=\"%s\">"+ticketObj.getString("tfc")+"</font><font color=\"%s\">"+manualTickets+"</font>";
 					movie_notice.setText(Html.fromHtml(String.format(str, greyColor,redColor,greyColor,redColor,greyColor)));
 				}else{
 					String seriesNumber = getResources().getString(R.string.my_movie_tickets_activity_v2_serial_numbers);  
 					String securityCode = getResources().getString(R.string.my_movie_tickets_activity_v2_security_code);
 					String ticketOffice = getResources().getString(R.string.my_movie_tickets_activity_v2_theater_box_office);
 					String ticketMachineTickets = getResources().getString(R.string.my_movie_tickets_activity_v2_ticket_machine_ticket);
 					// Seven %s placeholders, again alternating grey labels and red values, with
 					// tmn inserted after the box-office label.
 					str = "<font color=\"%s\">"+seriesNumber+"</font><font color=\"%s\">"+ticketObj.getString("tf")+"</font><font color=\"%s\">"+securityCode+"</font><font color=\"%s\">"+ticketObj.getString("tfc")+"</font><font color=\"%s\">"+ticketOffice+"</font><font color=\"%s\">"+ticketObj.getString("tmn")+"</font><font color=\"%s\">"+ticketMachineTickets+"</font>";
 					movie_notice.setText(Html.fromHtml(String.format(str, greyColor,redColor,greyColor,redColor,greyColor,redColor,greyColor)));
 				} 
 				url = ticketObj.optString("u");					
 				//改变二维码提示文字状态
				qr_text.setText(getResources().getString(R.string.my_movie_tickets_activity_v2_qr_text)+Common.resolveString(4, ticketObj.optString("tfc")));
 				//生成二维码
 				Bitmap bm = new QRCode().create2DCode(ticketObj.optString("qrc"), Common.dip2px(this, 100), Common.dip2px(this, 100));
 				qr.setImageBitmap(bm);
 				//状态为1时等待出票，定时刷新
 				if(ticketObj.optInt("s") == 1){
 					String waitingString = getResources().getString(R.string.my_movie_tickets_activity_v2_wait_ticket);
 					String expectTime = getResources().getString(R.string.my_movie_tickets_activity_v2_wait);
 					str = "<font color=\"%s\">"+waitingString+"</font><font color=\"%s\">"+expectTime+"</font>";
 					movie_notice.setText(Html.fromHtml(String.format(str, redColor,greyColor)));
 					if(!isRun && !isDestroyed())
 						mHandler.postDelayed(runnable, 3000);
 				}else{
 					mHandler.removeCallbacks(runnable);
 				}
 				mLoadingView.setVisibility(View.GONE);
 			}else{
 				mLoadingView.setShowLoading(false);
 				CheckCallback.Toast(this, jObj);
 			}
 		} catch (JSONException e) {
 			e.printStackTrace();
 			mLoadingView.setVisibility(View.GONE);
 		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the pending refresh so it cannot fire a request after the activity is gone.
		mHandler.removeCallbacks(runnable);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		// The back key opens the order list with CLEAR_TOP and request code 3333, then still
		// passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Intent intent = new Intent(MyMovieTicketsActivityV2.this,MyMovieOrderListActivityV2.class); 
			intent.putExtra("tag", -1);
			intent.putExtra("sid", sid);
			intent.putExtra("fid", fid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent,3333);
		} 
        return super.onKeyDown(keyCode, event); 
    }

	@Override
	public void onClick(View v) {
		// The header back view does the same navigation as the back key handler.
		if (v.getId() ==  R.id.new_back) {
			Intent intent = new Intent(MyMovieTicketsActivityV2.this,MyMovieOrderListActivityV2.class); 
			intent.putExtra("tag", -1);
			intent.putExtra("sid", sid);
			intent.putExtra("fid", fid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent,3333);
		}
		else if (v.getId() == R.id.find_machine) {// 查看查票机的使用方法
			 // Logs the action before opening the image at url. url stays null until a successful
			 // response, and optString makes it empty when u is absent.
			 Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
			 DownImage.getInstance(this).viewPhotos(url);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CLOSE_ALL from the order list stops the refresh and passes the same result up to this
		// activity's caller before finishing.
		if (resultCode == MovieListActivityV3.CLOSE_ALL) {
			mHandler.removeCallbacks(runnable);
			setResult(MovieListActivityV3.CLOSE_ALL);
			finish();
		}
	}
	
}
