/*
 * Shows a member card's dynamic QR code, which is refetched from the server every two minutes
 * while a live clock runs underneath it. onCreate reads the card number from the launching intent
 * and wires the views. It then fetches once with getData and schedules runnable on handler, which
 * reposts itself and fetches again every TIME milliseconds. A separate clockThread formats the
 * current time once a second and posts it to mhandler, which writes it into qrTime on the main
 * thread. onDestroy removes the pending runnable and interrupts clockThread so that neither keeps
 * running after the screen closes.
 */
package com.garravio.brinotra.vipcard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类功能:会员卡动态二维码
 */
public class MallVipCardQRActivity extends BaseActivity implements
		View.OnClickListener, Runnable {
	// 存放返回栏对象
	private LinearLayout back;
	// 会员卡编号显示、当前时间显示
	private TextView qrNumber,qrTime;
	// 动态二维码
	private ImageView qr;
	// 会员卡编号
	private String cardNumber;
	// 验证码
	private TextView code;
	private LoadingView mLoadingView;
	private final int VIP_CARD_QR = 0;
	/**
	 * Refresh interval in milliseconds: 1000 * 120 = 120000, so the QR is fetched again every two
	 * minutes.
	 */
	private int TIME = 1000 * 120;
	private Handler mhandler;
	private Thread clockThread;

	/**
	 * 功能:会员卡动态二维码生成
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_card_qr);

		cardNumber = getIntent().getStringExtra("cardNumber");

		back = (LinearLayout) findViewById(R.id.new_back);
		// 使用会员卡动态二维码标题
		TextView text = (TextView) findViewById(R.id.text);
		qr = (ImageView) findViewById(R.id.qr);
		qrNumber = (TextView) findViewById(R.id.qr_number);
		qrTime = (TextView) findViewById(R.id.qr_time);
		
		// qrTime is made visible only when checkMall returns 177, but the clock thread updates its
		// text in every case.
		if(Common.checkMall(this)==177){
			qrTime.setVisibility(View.VISIBLE);
		}
		code = (TextView) findViewById(R.id.code);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		if (Common.getMid(this).equals("112")) {
			qrNumber.setTextColor(getResources().getColor(
					R.color.dark_grey_text));
		}
		text.setText(R.string.mall_vipcard_qr_activity_use_members_card);

		back.setOnClickListener(this);

		getData();
		// getData above already did the first fetch, so this first repost brings the second
		// request 120 s later.
		handler.postDelayed(runnable, TIME);
		
		// mhandler must exist before clockThread starts, because run() calls mhandler.sendMessage
		// on its very first pass.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				qrTime.setText((String) msg.obj);
			}
		};
		// The thread loops until interrupted; onDestroy interrupts it and removes the runnable
		// callbacks.
		clockThread = new Thread(this);
		clockThread.start();
	}

	// 每秒刷新当前时间显示
	@Override
	public void run() {
		try {
			// The loop ends only when interrupt() makes sleep throw InterruptedException, which is
			// caught below and lets the thread finish.
			while (true) {
				String s = Common.formatDateTime(Common.getToday(), "yyyy/MM/dd HH:mm:ss");
				// handleMessage ignores the what value 100 and uses only obj, the formatted time
				// string.
				mhandler.sendMessage(mhandler.obtainMessage(100, s));
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// 要执行的操作
				handler.postDelayed(this, TIME);// TIME毫秒后再次执行

				getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 功能:服务器上获取会员卡动态二维码
	 */
	private void getData() {
		mLoadingView.setShowLoading(true);
		// The map stays empty, so the request sends no parameters of its own.
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.VIP_CARD_QR, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The loading view is hidden as soon as any response arrives, before
							// the JSON is parsed or checked.
							mLoadingView.setVisibility(View.GONE);
							JSONObject jsonObject = new JSONObject(response);
							// Only a result of 1 renders; the "r" field is encoded into a 165 by
							// 165 bitmap and replaces the previous QR image.
							if (CheckCallback.checkHttpResult(
									MallVipCardQRActivity.this, jsonObject) == 1) {
								QRCode mQR = new QRCode();
								Bitmap qrImage = mQR.create2DCode(
										jsonObject.optString("r"), 165, 165);
								qr.setImageBitmap(qrImage);
								String validate = jsonObject.optString("v");
								// The code line is shown only when "v" has text; once shown, later
								// refreshes never hide it again.
								if (validate != null && !validate.equals("")) {
									code.setVisibility(View.VISIBLE);
									code.setText(getResources()
											.getString(
													R.string.mall_vipcard_qr_activity_dynamic_identify_code)
											+ validate);
								}
								qrNumber.setText("No: " + cardNumber);
							} else {
								mLoadingView.setShowLoading(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged, so the loading view stays in the state
						// set at the start of getData.
						Common.println("error:" + error.getMessage());
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Removing the callbacks stops the two-minute refresh, and the interrupt ends run()'s
		// loop.
		handler.removeCallbacks(runnable);
		if (clockThread != null) {
			clockThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:// 返回
				finish();
			break;
		}

	}
}
