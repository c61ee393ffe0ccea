/*
 * Shows a mall's introduction screen. onCreate binds the views, sizes the two images and wires the
 * clicks, then getData posts one request and fills the text rows, links, images and coordinates
 * from the reply's "d" object. The fields the response listener writes (name, phone, coordinates,
 * link URLs and image URIs) are what onClick reads later. A tap before a successful reply
 * therefore sees default values: empty links and image URIs are skipped, but the address tap
 * passes zero coordinates. The main image is fetched on a plain thread into a shared field and
 * handed to the UI thread through mHandler by message code.
 */
package com.garravio.brinotra.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商场介绍
 */
public class MallIntroductionActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back;
	private NetworkImageView logo;
	private ImageView img;
	private ImageLoader mImageLoader;
	private LoadingView mLoadingView;
	private final static int GET_MALL_INTRODUCTION = 1;
	/**
	 * Message codes read by mHandler: IMG makes it show imgBitmap and LOGO makes it show
	 * logoBitmap.
	 */
	private final static int IMG = 2;
	private final static int LOGO = 3;
	private TextView title, time, info, address, bus, subway, driving, website, sina, tencent, weixin, tel;

	private String strMallName;
	private double dLat;
	private double dLng;
	private String phoneNumber;
	private View websiteLine, sinaLine, tencentLine;
	private String websiteUrl, sinaUrl, tencentUrl;
	private String logoUri;
	private String imgUri;
	/**
	 * One third of the screen width, set by setWidth before getData runs, and also used as the
	 * pixel size in image requests; a 1080 px screen gives 360.
	 */
	int columnWidth;
	/**
	 * Written by background threads and read on the UI thread only after the matching message
	 * arrives in mHandler.
	 */
	Bitmap logoBitmap, imgBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_introduction);
		// getViews must run before getData, because the response listener writes into these views
		// and reads columnWidth.
		getViews();
		setOnClickListener();
		getData();
	}

	@SuppressWarnings("deprecation")
	private void getViews() {
		mLoadingView = (LoadingView) findViewById(R.id.scheduled_loading);
		// Tapping the failed pane repeats the whole request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});

		logo = (NetworkImageView) findViewById(R.id.logo);
		img = (ImageView) findViewById(R.id.img);
		time = (TextView) findViewById(R.id.time);
		info = (TextView) findViewById(R.id.info);
		address = (TextView) findViewById(R.id.address);
		bus = (TextView) findViewById(R.id.bus);
		subway = (TextView) findViewById(R.id.subway);
		driving = (TextView) findViewById(R.id.driving);
		website = (TextView) findViewById(R.id.website);
		sina = (TextView) findViewById(R.id.sina);
		tencent = (TextView) findViewById(R.id.tencent);
		weixin = (TextView) findViewById(R.id.weixin);
		tel = (TextView) findViewById(R.id.tel);
		title = (TextView) findViewById(R.id.text);

		// Shared loader passed to batchDownloadImg for the logo.
		mImageLoader = DownImage.getInstance(this).getImageLoader();

		websiteLine = findViewById(R.id.website_line);
		sinaLine = findViewById(R.id.sina_line);
		tencentLine = findViewById(R.id.tencent_line);

		back = (LinearLayout) findViewById(R.id.new_back);

		setWidth();

	}

	private void setWidth() {
		// Integer division, so any remainder pixels are dropped.
		columnWidth = Common.getWidth(this) / 3;

		ViewTreeObserver vtoImg = img.getViewTreeObserver();
		ViewTreeObserver vtoLogo = logo.getViewTreeObserver();
		// The image's layout params are changed only after its first layout pass. The listener
		// removes itself first, so it runs just once and its own setLayoutParams does not trigger
		// it again.
		vtoImg.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				img.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				LinearLayout.LayoutParams imgLp = (LinearLayout.LayoutParams) img.getLayoutParams();
				// One and a half columns wide by one column high; with columnWidth 360 this is 540
				// by 360, since 360 / 2 is 180.
				imgLp.width = columnWidth + columnWidth / 2;
				imgLp.height = columnWidth;
				img.setLayoutParams(imgLp);
			}
		});
		// The logo is sized at once, without waiting for layout, as a square of one column.
		LinearLayout.LayoutParams logoLp = (LinearLayout.LayoutParams) logo.getLayoutParams();
		logoLp.width = columnWidth;
		logoLp.height = columnWidth;
		logo.setLayoutParams(logoLp);
	}

	@SuppressWarnings("deprecation")
	private void setOnClickListener() {
		address.setOnClickListener(this);
		website.setOnClickListener(this);
		sina.setOnClickListener(this);
		tencent.setOnClickListener(this);
		back.setOnClickListener(this);
		logo.setOnClickListener(this);
		img.setOnClickListener(this);
		tel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; every branch except address, back and tel depends on a value that
		// only the response sets.
		if (v.getId() == R.id.address) {
			Intent intent = new Intent(this, MallAddressMapActivity.class);
			// These stay 0.0 until a reply reaches the last step of parsing.
			intent.putExtra("dLat", dLat);
			intent.putExtra("dLng", dLng);
			intent.putExtra("title", strMallName);
			startActivity(intent);
		} else if (v.getId() == R.id.website) {
			if (!TextUtils.isEmpty(websiteUrl)) {
				// The website string is used exactly as the server sent it, while the two social
				// links are built from handles.
				Uri uri = Uri.parse(websiteUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.sina) {
			if (!TextUtils.isEmpty(sinaUrl)) {
				Uri uri = Uri.parse(sinaUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.tencent) {
			if (!TextUtils.isEmpty(tencentUrl)) {
				Uri uri = Uri.parse(tencentUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.logo) {
			if (!TextUtils.isEmpty(logoUri)) {
				// for "查看大图" [统计]
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
				DownImage.getInstance(this).viewPhotos(logoUri);
			}
		} else if (v.getId() == R.id.img) {
			if (!TextUtils.isEmpty(imgUri)) {
				// for "查看大图" [统计]
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
				DownImage.getInstance(this).viewPhotos(imgUri);
			}
		} else if (v.getId() == R.id.tel) {
			// for "电话" [统计]
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.PhoneCall, getLocalClassName());

			// the number is only known once the data has loaded
			if (phoneNumber != null) {
				// The server sends numbers as one comma-separated string, so "a,b" becomes two
				// entries for callPhone.
				String[] pNums = phoneNumber.split(",");
				Common.callPhone(pNums, this);
			}
		}
	}

	private void getData() {

		// The loading view is hidden once the response arrives; the error path below shows its
		// failed pane, and a tap there retries.
		mLoadingView.setShowLoading(true);

		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.GET_MALL_INTRODUCTION, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// The loading view is hidden before parsing, so a failed parse or an "m" other
					// than 1 still leaves an empty page instead of the spinner.
					mLoadingView.setVisibility(View.GONE);
					JSONObject jsonObject = new JSONObject(response);

					// "m" equal to 1 marks success. "d" is read whatever "m" is, so a reply
					// without "d" throws and is caught below.
					boolean success = jsonObject.getInt("m") == 1;
					jsonObject = jsonObject.getJSONObject("d");

					Common.println("jsonObject==" + jsonObject.toString());
					if (success) {
						strMallName = jsonObject.getString("n");
						title.setText(strMallName + getResources().getString(R.string.mall_introduction_activity_brief_introduction));
						time.setText(getResources().getString(R.string.mall_introduction_activity_business_time) + jsonObject.getString("bh"));
						phoneNumber = jsonObject.getString("tl");
						tel.setText(getResources().getString(R.string.mall_introduction_activity_phone) + phoneNumber);
						info.setText(jsonObject.getString("d"));
						address.setText(jsonObject.getString("a"));
						bus.setText(getResources().getString(R.string.mall_introduction_activity_bus_road_line) + jsonObject.getString("bs"));
						subway.setText(getResources().getString(R.string.mall_introduction_activity_subway_road_line) + jsonObject.getString("mt"));
						// getString throws if a key is absent, so every optional field must be
						// present, even as an empty string; an empty value hides its row.
						if (!TextUtils.isEmpty(jsonObject.getString("dr"))) {
							driving.setText(getResources().getString(R.string.mall_introduction_activity_drive_road_line) + jsonObject.getString("dr"));
						} else {
							driving.setVisibility(View.GONE);
						}

						if (!TextUtils.isEmpty(jsonObject.getString("wb"))) {
							website.setText(jsonObject.getString("wb"));
							websiteUrl = jsonObject.getString("wb");
						} else {
							// The divider line is hidden together with its row, so no stray
							// separator is left.
							website.setVisibility(View.GONE);
							websiteLine.setVisibility(View.GONE);
						}

						if (!TextUtils.isEmpty(jsonObject.getString("sw"))) {
							sina.setText(getResources().getString(R.string.mall_introduction_activity_sina) + jsonObject.getString("sw"));
							// trim drops spaces around the handle before it is appended to the
							// profile URL.
							sinaUrl = "http://weibo.com/n/" + jsonObject.getString("sw").trim();
						} else {
							sina.setVisibility(View.GONE);
							sinaLine.setVisibility(View.GONE);
						}

						if (!TextUtils.isEmpty(jsonObject.getString("tw"))) {
							tencent.setText(getResources().getString(R.string.mall_introduction_activity_tencent) + jsonObject.getString("tw"));
							tencentUrl = "http://t.qq.com/" + jsonObject.getString("tw").trim();
						} else {
							tencent.setVisibility(View.GONE);
							tencentLine.setVisibility(View.GONE);
						}

						if (!TextUtils.isEmpty(jsonObject.getString("wc"))) {
							weixin.setText(getResources().getString(R.string.mall_introduction_activity_weixin) + jsonObject.getString("wc"));
						} else {
							weixin.setVisibility(View.GONE);
						}

						if (!TextUtils.isEmpty(jsonObject.getString("p"))) {
							imgUri = jsonObject.getString("p");
							// The requested size matches the image's layout of 1.5 by 1 column.
							String uri = Common.getFullImgURL(imgUri, columnWidth + columnWidth / 2, columnWidth, 1);
							downImage(uri);

						}
						if (!TextUtils.isEmpty(jsonObject.getString("l"))) {
							logoUri = jsonObject.getString("l");
							DownImage.getInstance(MallIntroductionActivity.this).batchDownloadImg(mImageLoader, logo, logoUri, columnWidth, columnWidth, 0);
						}

						// Coordinates are read last, so if any earlier field throws they stay at
						// 0.0 while the rows already set remain filled.
						dLat = jsonObject.getDouble("lat");
						dLng = jsonObject.getDouble("lng");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				Common.println("error:" + error.getMessage());
				// Switches the loading view to its failed pane, whose tap calls getData again.
				mLoadingView.setShowLoading(false);

			}
		});

	}

	/**
	 * Fetches on a new thread. If the fetch throws, imgBitmap keeps its old value, which is null
	 * the first time, and the message is still sent, so the handler may clear the image.
	 */
	public void downImage(final String uri) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					imgBitmap = ImageUtil.getBitmapFromUrl(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(IMG);
			}
		}).start();

	}

	/**
	 * Created during field initialization on the UI thread. The no-argument constructor binds it
	 * to that thread's looper, so handleMessage can safely touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String str = b.getString("str");

			switch (msg.what) {

			case IMG:
				img.setImageBitmap(imgBitmap);
				break;
			case LOGO:
				logo.setImageBitmap(logoBitmap);
				break;
			}

		};
	};

	/**
	 * Same pattern as downImage, but it fills logoBitmap and signals with LOGO.
	 */
	private void downLogo(final String uri) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					logoBitmap = ImageUtil.getBitmapFromUrl(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(LOGO);
			}
		}).start();
	}

}
