/*
 * Shows one table booking fetched by the "bid" intent extra and lets the user cancel it, rebook,
 * open the shop or call it. onCreate reads the id, binds views, wires clicks and calls getData,
 * whose response fills the views and picks the action button's label and Integer tag from the "st"
 * status. onClick reads that tag: 0 opens FoodScheduledActivity for the shop, 1 asks for
 * confirmation and then runs cancel. A successful cancel returns result code SCHEDULED_DETAILS
 * with the bid and finishes, which the booking list uses to drop the row.
 */
package com.garravio.brinotra.user.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.dialog.LoadingDialog.CallbackListener;
import com.garravio.brinotra.food.FoodScheduledActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约详情
 *
 */
public class MyFoodScheduledDetailsActivityV2 extends BaseActivity implements OnClickListener{

	///////////////////////////////////////view////////////////////////////////
	private Header mHeader;

	/**
	 * Filled from the detail response; qr holds either the code text or a status note, and
	 * scheduled is the one action button whose tag selects what a click does.
	 */
	private TextView shopName,shopAddress,name,sit,time,qr,status,scheduled;

	private ImageView qrImg,shopPhone,statusImg;

	/**
	 * Held in a field so the cancel request's callbacks and the dialog's own cancel click can
	 * dismiss it.
	 */
	private LoadingDialog dialog;

	private LoadingView mLoadingView;

	/**
	 * Tapping this row opens the shop page, the same as tapping the shop name text.
	 */
	private View shopNameLayout;

	/////////////////////////////////////data///////////////////////////////////

	/** 预约详情 */
	public static final int SCHEDULED_DETAILS = 900;

	/** 预约ID */
	private int bid = -1;

	/** 商铺ID */
	private int sid = -1;

	/** 商铺名 */
	private String shopNameStr;

	/** 商铺电话 */
	private String shopPhoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_food_scheduled_details_activity_v2);

		// Without a "bid" extra the id stays -1 and is still sent to the server as the text "-1".
		bid = getIntent().getIntExtra("bid", -1);

		// Views must be bound and listeners set before getData, because its callbacks write
		// straight into these fields.
		getViews();
		setOnClickListener();

		getData();
	}

	private void getViews()
	{
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.my_food_scheduled_details_activity_v2_header_text);

		shopName = (TextView)findViewById(R.id.shop_name);
		shopAddress = (TextView)findViewById(R.id.shop_address);
		name = (TextView)findViewById(R.id.name);
		sit = (TextView)findViewById(R.id.sit);
		time = (TextView)findViewById(R.id.time);
		qr = (TextView)findViewById(R.id.qr);
		status = (TextView)findViewById(R.id.status);
		shopNameLayout = findViewById(R.id.shop_name_layout);

		qrImg = (ImageView)findViewById(R.id.qr_img);
		shopPhone = (ImageView)findViewById(R.id.shop_phone);
		statusImg = (ImageView)findViewById(R.id.status_img);

		scheduled = (TextView)findViewById(R.id.scheduled);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// A click on the load-failure state reruns the same detail request.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void setOnClickListener()
	{
		// All of these go to this activity's onClick, which tells them apart by view id.
		mHeader.setLeftClickListener(this);
		scheduled.setOnClickListener(this);
		shopPhone.setOnClickListener(this);
		shopName.setOnClickListener(this);
		shopNameLayout.setOnClickListener(this);
	}

	/**
	 * Posts the cancel request for bid behind a cancelable progress dialog; on success it hands
	 * the bid back to the caller and closes the screen.
	 */
	private void cancel()
	{
		Map<String, String> map = new HashMap<String, String>();
		// The id is sent as decimal text, e.g. bid 57 becomes "57".
		map.put("bid", bid + "");

		dialog = new LoadingDialog();
		// Cancelling the dialog also asks WebAPI to cancel requests tagged CANCEL_SCHEDULED_V2, so
		// the user can abandon a slow request.
		dialog.progressDialogShowIsCancelable(this, getResources().getString(R.string.my_food_scheduled_details_activity_v2_processing),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.progressDialogDismiss();
						WebAPI.getInstance(MyFoodScheduledDetailsActivityV2.this).cancelAllByTag(Constant.CANCEL_SCHEDULED_V2);
					}
				});

		// The cancel action is logged before the request is sent, whatever the request's outcome.
		Common.uploadBehavior(getApplicationContext(), UserActionEnum.FoodBookCancel, getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.CANCEL_SCHEDULED_V2, map, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				dialog.progressDialogDismiss();
				Common.println("response:" + response);
				try {
					JSONObject reader = new JSONObject(response);
					// Only a result of 1 from checkHttpResult counts as success; any other result
					// leaves the screen open with the dialog dismissed.
					if (CheckCallback.checkHttpResult(MyFoodScheduledDetailsActivityV2.this, reader) == 1)
					{
						Intent intent = new Intent();
						intent.putExtra("bid", bid);
						// The signal is this custom result code rather than RESULT_OK; the list
						// screen checks for SCHEDULED_DETAILS and removes the row with this bid.
						setResult(SCHEDULED_DETAILS, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// In Volley, networkResponse is null when no HTTP response arrived at all, such as
				// on a timeout.
				if (error.networkResponse != null)
					Common.println("statusCode:" + error.networkResponse.statusCode);
				dialog.progressDialogDismiss();
			}
		});
	}

	/**
	 * Shows the loading view, posts bid to the details endpoint, and on success fills every view
	 * and sets up the action button from the "st" status.
	 */
	private void getData()
	{
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("bid", bid + "");

		WebAPI.getInstance(this).requestPost(Constant.CANCEL_SCHEDULED_DETAILS, map, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The loading view is hidden on any response, even when the result check fails or
				// parsing throws, so such cases leave the views as the layout defines them.
				mLoadingView.setVisibility(View.GONE);
				Common.println("response:" + response);
				try {
					JSONObject reader = new JSONObject(response);
					if (CheckCallback.checkHttpResult(MyFoodScheduledDetailsActivityV2.this, reader) == 1)
					{
						// Every field below comes from the "d" object; a missing key gives ""
						// through optString and 0 through optInt.
						reader = reader.optJSONObject("d");
						shopNameStr = reader.optString("sn");
						shopName.setText(reader.optString("sn"));
						shopAddress.setText(reader.optString("fn") + " " + reader.optString("dn"));
						// sid and shopNameStr are kept for the shop-page and rebook clicks in
						// onClick.
						sid = reader.optInt("sid");
						shopPhoneNumber = reader.optString("tel");
						name.setText(reader.optString("n") + "  " + reader.optString("b"));
						sit.setText(reader.optString("sitn") + "  " + reader.optString("pc") + getResources().getString(R.string.my_food_scheduled_details_activity_v2_customers_unit));
						// An "ot" value not matching yyyy-MM-dd HH:mm:ss throws ParseException,
						// caught below, so the time and status views stay unset.
						SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date ot = simpleDateFormat.parse(reader.optString("ot"));
						String dayOfWeekStr = Common.displayDayOfWeekNew(ot,MyFoodScheduledDetailsActivityV2.this);
						// The time text joins three parts: the dotted date, the weekday string
						// from Common, then the hour and minute.
						time.setText(Common.formatDateTime(reader.optString("ot"), "yyyy.MM.dd ")+dayOfWeekStr+ Common.formatDateTime(reader.optString("ot"), " HH:mm"));

						// With no number the call icon is hidden; onClick checks the number again
						// before dialing.
						if(shopPhoneNumber == null || shopPhoneNumber.equals(""))
						{
							shopPhone.setVisibility(View.GONE);
						}

						// Each known status value sets the status text and icon, the qr views and
						// the action button; an unknown value leaves them unchanged.
						int st = reader.optInt("st");
						if(st == 0)
						{
							status.setText(R.string.my_food_scheduled_details_activity_v2_waiting_for_confirm);
							qr.setText(R.string.my_food_scheduled_details_activity_v2_shop_is_confirming);
							statusImg.setImageResource(R.drawable.ic_book_wait);
							qrImg.setImageResource(R.drawable.ic_food_wait);
							scheduled.setVisibility(View.VISIBLE);
							scheduled.setText(R.string.my_food_scheduled_details_activity_v2_cancel_booking);
							// Tag 1 makes the button ask for confirmation and then cancel.
							scheduled.setTag(1);
						}
						else if(st == 1)
						{
							qr.setVisibility(View.VISIBLE);
							status.setText(R.string.my_food_scheduled_details_activity_v2_book_succeed);
							statusImg.setImageResource(R.drawable.ic_book_success);
							qr.setText(MyFoodScheduledDetailsActivityV2.this.getResources().getString(R.string.my_food_scheduled_details_activity_v2_verification_code) +
									Common.resolveString(4, reader.optString("v")));
							// Only status 1 draws a QR bitmap, encoding the "v" value at 400 by
							// 300.
							qrImg.setImageBitmap(new QRCode().create2DCode(reader.optString("v"), 400, 300));
							scheduled.setVisibility(View.VISIBLE);
							scheduled.setText(R.string.my_food_scheduled_details_activity_v2_cancel_booking);
							scheduled.setTag(1);
						}
						else if(st == 2 )
						{
							qr.setVisibility(View.VISIBLE);
							status.setText(R.string.my_food_scheduled_details_activity_v2_arrived);
							statusImg.setImageResource(R.drawable.ic_book_success_grey);
							qr.setText(R.string.my_food_scheduled_details_activity_v2_arrived_on_time);
							qrImg.setImageResource(R.drawable.ic_food_arrived);
							// After arrival there is no action, so the button is hidden.
							scheduled.setVisibility(View.GONE);
						}
						else if(st == 3)
						{
							status.setText(R.string.my_food_scheduled_details_activity_v2_did_not_arrive_on_time);
							statusImg.setImageResource(R.drawable.ic_book_error);
							qr.setText(R.string.my_food_scheduled_details_activity_v2_order_invalid);
							qrImg.setImageResource(R.drawable.ic_food_passed);
							scheduled.setVisibility(View.VISIBLE);
							scheduled.setText(R.string.my_food_scheduled_details_activity_v2_book_other_time);
							// Tag 0 makes the button open a new booking for the same shop.
							scheduled.setTag(0);
						}
						else if (st == -1)
						{
							// A cancelled booking hides both qr views and leaves the action button
							// as the layout defines it.
							status.setText(R.string.my_food_scheduled_details_activity_v2_canceled);
							statusImg.setImageResource(R.drawable.ic_book_error);
							qr.setVisibility(View.GONE);
							qrImg.setVisibility(View.GONE);
						}
						else if(st == -2)
						{
							status.setText(R.string.my_food_scheduled_details_activity_v2_book_failed);
							statusImg.setImageResource(R.drawable.ic_book_error);
							qr.setText(R.string.my_food_scheduled_details_activity_v2_the_time_is_full);
							qrImg.setImageResource(R.drawable.ic_food_hot);
							scheduled.setVisibility(View.VISIBLE);
							scheduled.setText(R.string.my_food_scheduled_details_activity_v2_book_other_time);
							scheduled.setTag(0);
						}
						else if(st == -3)
						{
							// Overdue bookings change only the status and qr views; the button's
							// visibility and tag are not set here.
							status.setText(R.string.my_food_scheduled_details_activity_v2_overdue);
							statusImg.setImageResource(R.drawable.ic_book_error);
							qrImg.setImageResource(R.drawable.ic_food_passed);
							qr.setText(R.string.my_food_scheduled_details_activity_v2_order_is_overdue);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null)
					Common.println("statusCode:" + error.networkResponse.statusCode);
				// Stops the loading indicator; the fail-click listener set in getViews reruns
				// getData.
				mLoadingView.setShowLoading(false);
			}
		});
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back)
		{
			finish();
		}else if(v.getId() == R.id.scheduled)
		{
			// The tag is an Integer set only in getData's status branches.
			int st = (Integer) scheduled.getTag();
			if(st == 0)
			{
				// Rebooking needs both a tag on the button and a shop id loaded from the server.
				if(v.getTag() != null && sid != -1)
				{
					Intent intent = new Intent(this,FoodScheduledActivity.class);
					intent.putExtra("sid", sid);
					intent.putExtra("shopName", shopNameStr);
					startActivity(intent);
				}
			}
			else if(st == 1)
			{
				// In the confirmation dialog, callback type 1 runs cancel; any other type just
				// closes the dialog.
				new LoadingDialog().alertDialogCallback(this,getResources().getString(R.string.my_food_scheduled_details_activity_v2_title),
						getResources().getString(R.string.my_food_scheduled_details_activity_v2_msg),getResources().getString(R.string.my_food_scheduled_details_activity_v2_cancel_booking)
						,getResources().getString(R.string.my_food_scheduled_details_activity_v2_back), new CallbackListener() {
					@Override
					public void callback(int type) {
						if(type == 1)
						{
							cancel();
						}
					}
				});
			}
		}else if(v.getId() == R.id.shop_name || v.getId() == R.id.shop_name_layout)
		{
			// The shop page opens only once getData has set a shop id.
			if(sid != -1 )
			{
				Intent intent = new Intent(this,ShopDetailsActivityV5.class);
				intent.putExtra("sid", sid);
				startActivity(intent);
			}
		}else if(v.getId() == R.id.shop_phone)
		{
			// The call is logged and handed to Common.callPhone only when the response supplied a
			// number.
			if(shopPhoneNumber != null && !shopPhoneNumber.equals(""))
			{
				Common.uploadBehavior(getApplicationContext(), UserActionEnum.PhoneCall, getLocalClassName());
				Common.callPhone(shopPhoneNumber, this);
			}
		}
	}
}
