/*
 * Shows the details of one coupon, chosen by the tid passed in the launching Intent. onCreate
 * binds the views and wires the clicks, then posts tid to the coupon details endpoint. Its
 * response fills the texts, QR image and status badge, and keeps the share texts in fields for the
 * share button. It also starts a background thread that downloads the coupon image into
 * downDrawable and posts DOWN_IMG to mHandler, which sets the image on the main thread. Tapping
 * the details link calls wfjAuth, which opens a web view on the URL returned when the reply's m is
 * 1.
 */
package com.garravio.brinotra.user.preferential;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠详情
 */
public class MyPreferentialDetailsActivityV2 extends SNSActivity implements
		View.OnClickListener {

	private LinearLayout back;
	private LinearLayout share;
	// 商铺名称
	private TextView shopName;
	// 优惠券名称
	private TextView couponsName;
	// 优惠券简介
	private TextView couponsInfo;
	// 使用时效
	private TextView time;
	// 相关说明
	private TextView explanationInfo;
	// 详情链接
	private TextView explanationUrl;
	// 二维码文案
	private TextView qrText;
	// 标题
	private TextView txtTitle;
	private ImageView img, right, qr;
	/**
	 * These share values are filled only by a successful details response; until then they stay
	 * null.
	 */
	private String sina;
	private String shareUrl;
	private String promotionStr;
	private String weixin;
	private String QQUrl;
	private int spd;
	/**
	 * Written by the download thread and read in mHandler on the main thread.
	 */
	private Drawable downDrawable;
	private LoadingView mLoadingView;
	String downUrl;
	private final int GET_DETAILS = 1;
	private final int DOWN_IMG = 2;
	/**
	 * Holds -1 when the Intent carries no tid extra; that value is still sent to the server.
	 */
	private int tid = 0;
	/**
	 * Replaced with a new LoadingDialog on each wfjAuth call; the callbacks close whichever one
	 * the field holds.
	 */
	LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_preferential_details_activity_v2);
		tid = getIntent().getIntExtra("tid", -1);
		Common.println("tid::::::::::::::::" + tid);
		// Views must be bound before getMyCouponsInfo, since its callbacks write straight into
		// them and into mLoadingView.
		getViews();
		setOnClickListener();
		getMyCouponsInfo();
	}
	/**
	 * 先请求服务器的认证接口，再打开webView
	 */
	public void wfjAuth(){
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this);
		Map<String, String> map = new HashMap<String, String>();
		// The value from UserData.getUserPwd is sent as parameter p of the post.
		map.put("p",
				UserData.getUserPwd(this));
		WebAPI.getInstance(this).requestPost(Constant.WFJ_AUTH, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						dialog.progressDialogClose();
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Only m equal to 1 opens the page; any other value, a parse failure
							// or a network error just closes the dialog.
							int m = jsonObject.optInt("m");
							if(m == 1){
								Intent intent = new Intent(MyPreferentialDetailsActivityV2.this,NewWebViewActivity.class);
								intent.putExtra("title", getResources().getString(R.string.my_preferential_details_activity_v2_wfj_title));
								intent.putExtra("url", jsonObject.optString("url"));
								// The caller's local class name is passed along as preActivity.
								intent.putExtra("preActivity", MyPreferentialDetailsActivityV2.this.getLocalClassName());
								MyPreferentialDetailsActivityV2.this.startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	
				}, new Response.ErrorListener() {
	
					@Override
					public void onErrorResponse(VolleyError arg0) {
						dialog.progressDialogClose();
					}
				});
	}
	/**
	 * 初始化
	 */
	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		share = (LinearLayout) findViewById(R.id.new_share);
		share.setVisibility(View.VISIBLE);
		shopName = (TextView) findViewById(R.id.shop_name);
		couponsName = (TextView) findViewById(R.id.coupons_name);
		couponsInfo = (TextView) findViewById(R.id.info);
		time = (TextView) findViewById(R.id.time);
		explanationInfo = (TextView) findViewById(R.id.explanation_info);
		explanationUrl = (TextView) findViewById(R.id.explanation_url);
		qrText = (TextView) findViewById(R.id.qr_text);
		txtTitle = (TextView) findViewById(R.id.text);
		txtTitle.setText(R.string.my_preferential_details_activity_v2_title);
		img = (ImageView) findViewById(R.id.img);
		right = (ImageView) findViewById(R.id.right);
		qr = (ImageView) findViewById(R.id.qr);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// Retrying after a failure reissues the same details request with the same tid.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMyCouponsInfo();
			}
		});

	}

	/**
	 * 控件设置监听
	 */
	private void setOnClickListener() {
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			Common.uploadBehavior(getApplicationContext(), 
					UserActions.UserActionEnum.ProductDetailShared, this.getLocalClassName());
			// The share call receives tid as a string, together with the share texts stored from
			// the last response.
			share(sina, weixin, shareUrl, QQUrl, SNSUtil.PROMOTION, tid + "",
					promotionStr, UserActions.UserActionEnum.ProductDetailShared);
		}else if(v.getId() == R.id.img){
			Common.uploadBehavior(getApplicationContext(), 
					UserActions.UserActionEnum.ShowBigPicAdd, this.getLocalClassName());
			// The tag holds the raw path p set after loading; before any image arrives it is null.
			DownImage.getInstance(MyPreferentialDetailsActivityV2.this).viewPhotos(v.getTag());
		}
	}

	/**
	 * 获取我的优惠券详情
	 * 
	 */
	protected void getMyCouponsInfo() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("tid",
				tid + "");
		WebAPI.getInstance(this).requestPost(Constant.MY_COUPONS_DETAILS, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The loading view is hidden as soon as any response arrives, before
							// parsing; for m equal to -1 it is shown again in its failed state.
							mLoadingView.setVisibility(View.GONE);
							JSONObject jsonObject = new JSONObject(response);
							int m = CheckCallback.checkHttpResult(MyPreferentialDetailsActivityV2.this, jsonObject);
							if (m == 1) {
								sina = jsonObject.optString("sr");
								shareUrl = jsonObject.optString("wu");
								weixin = jsonObject.optString("wr");
								QQUrl = jsonObject.optString("au");
								JSONObject d = jsonObject.optJSONObject("d");
								// Shop name and mn are joined as "sn(mn)"; e.g. sn "A" and mn "B"
								// show as "A(B)".
								shopName.setText(d.optString("sn")+"("+d.optString("mn")+")");
								couponsName.setText(d.optString("d"));
								spd = d.optInt("spd");
								promotionStr = d.optString("n");
								couponsInfo.setText(d.optString("c"));
								explanationInfo.setText(d.optString("d"));
								// optString on a JSON null returns the text "null", so isNull is
								// checked first and isEmpty second.
								if (!d.isNull("surl")) {
									final String surl = d.optString("surl");
									if (!TextUtils.isEmpty(surl)) {
										Common.println("surl:::::::::::::::::::"+surl);
										// The link text is HTML with surl underlined, but the
										// click handler calls wfjAuth and does not open surl
										// itself.
										explanationUrl.setText(Html.fromHtml(
												getResources().getString(R.string.my_preferential_details_activity_v2_use_ticket_now) +
												"<font color=\"#2626FF\"> <u>" + surl
														+ "</u> </font>"));
										explanationUrl.setVisibility(View.VISIBLE);
										explanationUrl.setMovementMethod(LinkMovementMethod.getInstance());
										explanationUrl.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
													wfjAuth();
											}
										});
									}
								}
								// getString throws if v is missing, which skips the expiry time,
								// badge and image steps below.
								qrText.setText(getResources().getString(R.string.my_preferential_details_activity_v2_verification_code)
										+ Common.resolveString(4,
												d.getString("v")));
								// Only sv equal to 1 keeps the QR view; 0, any other value or a
								// missing key hides it.
								boolean sv = d.optInt("sv") == 1 ? true : false;
								//是否显示二维码 1：显示  其他：不显示
								if(!sv){
									qr.setVisibility(View.GONE);
								}
								// The 200 by 200 QR bitmap is built from qrc whether the view is
								// shown or hidden.
								qr.setImageBitmap((new QRCode()).create2DCode(
										d.optString("qrc"), 200, 200));
								String et = Common.formatDateTime(
										d.getString("et"), "yyyy/MM/dd HH:mm:ss");
								time.setText(getResources().getString(R.string.my_preferential_details_activity_v2_validity)
										+ et);
								// For any st other than -1 or 0 the badge is left as the layout
								// defines it.
								int st = d.optInt("st");//  凭证状态 st 0:已过期 -1:已使用
	
								if (st == -1) {//已使用
									right.setImageResource(R.drawable.ic_use);
									right.setVisibility(View.VISIBLE);
								} else if (st == 0) {// 已过期
									right.setImageResource(R.drawable.ic_exp);
									right.setVisibility(View.VISIBLE);
								}
								String p = d.optString("p");
								// With no p, no tag is set and no download starts, so the image
								// keeps its layout default.
								if (!TextUtils.isEmpty(p)) {
									img.setTag(p);
									downLoadImg(p, 60, 60);
								}
							}else if(m == -1){
								mLoadingView.setShowLoading(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						mLoadingView.setShowLoading(false);
					}
				});
	}

	/**
	 * 获取图片
	 */
	protected void downLoadImg(Object imgURL, final int w, final int h) {
		// A null URL does nothing; otherwise the full URL is built from the path, the requested
		// size and 1.
		if (imgURL != null) {
			downUrl = imgURL.toString();
			downUrl = Common.getFullImgURL(downUrl, w, h, 1);
			// The download runs off the main thread; on failure it only prints, and no DOWN_IMG
			// message is sent.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						downDrawable = ImageUtil.getDrawableFromUrl(downUrl);
						Message msg = new Message();
						msg.what = DOWN_IMG;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * handler处理子线程的消息
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_IMG:
				// Sets whatever drawable the last finished download stored in the shared field.
				img.setImageDrawable(downDrawable);
				break;

			default:
				break;
			}
		}
	};

}
