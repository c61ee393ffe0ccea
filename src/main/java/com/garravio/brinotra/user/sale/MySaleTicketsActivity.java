/*
 * Shows the detail page for one purchased item's voucher. It takes the purchase id `cid` from the
 * launching intent and posts it to the server. From the JSON reply it fills the item views, and
 * the `pt` and `s` fields decide what the QR code encodes, which date line appears and whether the
 * header's right item shows. All clicks go through one `onClick`, which opens the refund reason
 * screen, product details, a terms web page or a large image. A refund reason result is passed
 * back to this screen's caller and triggers a reload.
 */
package com.garravio.brinotra.user.sale;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.groupon.MyRefundReasonActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户->我的消费->商品二维码
 */
public class MySaleTicketsActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView name, qr, qrStatus, price, qr_note;
	private ImageView qrImg,img;
	private Header mHeader;
	private RelativeLayout refund, ticket_info;
	private LoadingView mLoadingView;
	private TextView number, note, format, color;
	private LinearLayout new_share;
	/**
	 * Set from the reply's `pid` field; it stays -1 until a reply with result 1 arrives, and the
	 * details and terms clicks send whatever value it holds.
	 */
	private int pid = -1;// 商品id
	/**
	 * Read from the intent extra `cid`, defaulting to -1 when the extra is absent; it is sent as
	 * the request parameter and handed to the refund reason screen.
	 */
	private int cid =-1; // 商品购买id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sale_tickets);
		cid = getIntent().getIntExtra("cid", -1);
		// Views must be bound before `getData` runs, because its callbacks write straight into
		// these fields.
		getViews();
		getData();
		setOnCallbackListener();
	}

	/**
	 * 这个函数主要用来取得控件实例 <br>
	 */
	private void getViews() {
		new_share = (LinearLayout) findViewById(R.id.new_share);
		new_share.setVisibility(View.VISIBLE);
		qrImg = (ImageView) findViewById(R.id.qr_img);
		img = (ImageView) findViewById(R.id.img);
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.my_sale_tickets_activity_tickets_detail);
		// When `checkMall` returns 97 the title set just above is replaced; any other value keeps
		// the detail title.
		if(Common.checkMall(MySaleTicketsActivity.this)==97){
			mHeader.setHeaderText(R.string.my_sale_tickets_activity_shopping_tickets);
		}
		mHeader.setRightText(R.string.my_sale_tickets_activity_apply_refund);
		name = (TextView) findViewById(R.id.name);
		qr = (TextView) findViewById(R.id.qr);
		qrStatus = (TextView) findViewById(R.id.qr_status);
		format = (TextView) findViewById(R.id.format);
		price = (TextView) findViewById(R.id.price);
		color = (TextView) findViewById(R.id.color);
		number = (TextView) findViewById(R.id.number);
		note = (TextView) findViewById(R.id.note);
		qr_note = (TextView) findViewById(R.id.qr_note);
		refund = (RelativeLayout) findViewById(R.id.refund);
		ticket_info = (RelativeLayout) findViewById(R.id.ticket_info);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// Tapping the load-failure view reruns the same request, which shows the loading state
		// again.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getData();
			}
		});
	}

	/**
	 * 这个函数主要用来设置控件的回调 <br>
	 */
	private void setOnCallbackListener() {
		name.setOnClickListener(this);
		refund.setOnClickListener(this);
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		ticket_info.setOnClickListener(this);
		img.setOnClickListener(this);
	}

	/**
	 * Posts `cid` and, when the result check returns 1, fills every view from the nested `d`
	 * object; any earlier view contents are simply overwritten.
	 */
	private void getData() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", "" + cid);

		WebAPI.getInstance(this).requestPost(Constant.GET_SALE_TICKETS_DETAILS,
				map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							// The loading view is hidden as soon as any reply arrives, before the
							// result code is checked.
							mLoadingView.setVisibility(View.GONE);
							JSONObject jsonObject = new JSONObject(response);
							int result = CheckCallback.checkHttpResult(MySaleTicketsActivity.this, jsonObject);
							if (result == 1) {
								// The outer `d` holds the item fields; inside it, another `d`
								// string is shown later as the note text.
								jsonObject = new JSONObject(response).optJSONObject("d");
								pid = jsonObject.optInt("pid");
								String imgURL = jsonObject.optString("p");
								DownImage.getInstance(MySaleTicketsActivity.this).singleDownloadImg(img,imgURL,75,75,1);
								name.setText(jsonObject.optString("n"));
								// `optString` gives an empty string for a missing key, so a
								// missing or empty size hides the row; otherwise the label is
								// prefixed, e.g. label + "XL".
								if (TextUtils.isEmpty(jsonObject.optString("sz"))) {
									format.setVisibility(View.GONE);
								} else {
									format.setText(getResources().getString(R.string.my_sale_tickets_activity_specification)+ jsonObject.optString("sz"));
								}
								if (TextUtils.isEmpty(jsonObject.optString("cl"))) {
									color.setVisibility(View.GONE);
								} else {
									color.setText(getResources().getString(R.string.my_sale_tickets_activity_color)+ jsonObject.optString("cl"));
								}
								price.setText(getResources().getString(R.string.my_sale_tickets_activity_total_price)
										+ jsonObject.optString("tp")+ getResources().getString(R.string.my_sale_tickets_activity_yuan));
								number.setText(getResources().getString(R.string.my_sale_tickets_activity_numbers)
										+ jsonObject.optString("c"));
								note.setText(jsonObject.optString("d"));
								int pt = jsonObject.optInt("pt");
								int status = jsonObject.optInt("s");
								// `getString` throws on a missing `pn`, so the rest of the fill,
								// including the image tag, is skipped and the exception is only
								// printed.
								String pn = jsonObject.getString("pn");

								// `pt` 0 branches further on status, 1 shows the refund apply time
								// from `rat` and 2 the refund time from `rst`; any other value
								// leaves the QR area untouched.
								if (pt == 0) {
									String sn = jsonObject.getString("sn");
									// This is the only state that shows the header's right item;
									// the QR encodes `qrc` and the text reads `vn` + ":" + the
									// resolved `v`.
									if (status == 1) {//s=1为待使用
										
										qrImg.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("qrc"), 210, 210));
										qr.setText(jsonObject.optString("vn")+":"+Common.resolveString(4, jsonObject.optString("v")));
										mHeader.setRightVisibility(View.VISIBLE);
									} else if (status == 2) {//s=2为已使用
										// For status 2 the QR and its text both use `sn`, and the
										// note shows the use time from `ut`.
										qrImg.setImageBitmap(new QRCode().create2DCode(sn, 210, 210));
										qr.setText(sn);
										mHeader.setRightVisibility(View.INVISIBLE);
										qr_note.setText(getResources().getString(R.string.my_sale_tickets_activity_use_time)
												+ Common.formatDateTime(jsonObject.getString("ut"), "yyyy/MM/dd HH:mm"));
									} else if (status == -1) {
										qrImg.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("qrc"), 210, 210));
										qr.setText(jsonObject.optString("vn")+":"+Common.resolveString(4, jsonObject.optString("v")));
										qrStatus.setText("("+ sn + ")");
										qrStatus.setVisibility(View.VISIBLE);
										mHeader.setRightVisibility(View.INVISIBLE);
										qr_note.setText(getResources().getString(R.string.my_sale_tickets_activity_guarantee_period)
												+ Common.formatDateTime(jsonObject.getString("ept"), "yyyy/MM/dd"));
									}
								} else if (pt == 1) {
									qrImg.setImageBitmap(new QRCode().create2DCode(pn, 210, 210));
									// Unlike `pt` 2, the text here goes through `resolveString`
									// while the QR encodes the raw `pn`.
									qr.setText(Common.resolveString(4, pn));
									qr.setTextColor(getResources().getColor(R.color.red_text));
								
									mHeader.setRightVisibility(View.INVISIBLE);
									qr_note.setText(getResources().getString(R.string.my_sale_tickets_activity_refund_apply_time)
											+ Common.formatDateTime(jsonObject.getString("rat"), "yyyy/MM/dd HH:mm"));
								} else if (pt == 2) {
									qrImg.setImageBitmap(new QRCode().create2DCode(pn, 210, 210));
									qr.setText(pn);
									qr.setTextColor(getResources().getColor(R.color.red_text));
									mHeader.setRightVisibility(View.INVISIBLE);
									qr_note.setText(getResources().getString(R.string.my_sale_tickets_activity_refund_time)
											+ Common.formatDateTime(jsonObject.getString("rst"), "yyyy/MM/dd HH:mm"));
								}
								// Stored so the image click can hand the URL to `viewPhotos`; this
								// runs only when every `getString` above succeeded.
								img.setTag(imgURL);
							} else if (result == -2) {
								// For result -2 the server message is placed in the loading view;
								// other result codes change nothing beyond hiding the loader.
								mLoadingView.setMessage(CheckCallback.getMessage(MySaleTicketsActivity.this, jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						// A network error is only logged and the loading indicator stopped; the
						// item views keep whatever they showed before.
						mLoadingView.setShowLoading(false);
					}
				});
	}

	/**
	 * Dispatches on view id; ids without a branch are ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}//new_back
		else if(v.getId() == R.id.new_share)
		{	
			Intent intent = new Intent(this,MyRefundReasonActivity.class);
			intent.putExtra("type", 1);//商品列表的 退款理由选择
			intent.putExtra("cid", cid);
			// Type 1 selects the product-list refund reasons; the request code is not checked on
			// return, only the result code.
			startActivityForResult(intent, 1000);
			
		}//new_share
		else if (v.getId() == R.id.ticket_info) {
			Intent intent = new Intent(this, SaleDetailsActivityV3.class);
			intent.putExtra("pid", pid);
			startActivity(intent);
		}//ticket_info
		else if (v.getId() == R.id.refund) {
			Intent intent = new Intent(this,
					NewWebViewActivity.class);
			// Builds the terms page URL from the member id, `pid` and `t=1`; before the first load
			// `pid` is -1.
			String url = String.format(Constant.WEBVIEW_URL
					+ "Product/Terms?mid=%s&id=%s&t=%s",
					Common.getMid(MySaleTicketsActivity.this), pid, 1);
			intent.putExtra("preActivity", getLocalClassName());
			intent.putExtra("url", url);
			startActivity(intent);
		}//refund
		else if (v.getId() == R.id.img) {
			Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.ShowBigPicAdd,
		            getLocalClassName());
			DownImage.getInstance(this).viewPhotos(v.getTag());
        }//大图
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==MyRefundReasonActivity.REFUND_REASON)
		{
			// Passes the same result code on to this screen's caller, then reloads so the changed
			// status and header item show.
			setResult(MyRefundReasonActivity.REFUND_REASON);
			getData();
		}
	}
	
}
