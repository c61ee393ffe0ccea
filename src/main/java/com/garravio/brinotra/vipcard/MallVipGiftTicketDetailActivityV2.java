/*
 * Shows one coupon's details for the "cid" passed in the starting Intent. getData posts to
 * COUPON_DETAILS, fills the texts, image and QR code, and shows the share action only while the
 * coupon is unused (empty "ut"). Only after a successful detail load does isSupportVertify ask the
 * server whether password verification is allowed, and it shows the verify button to match. The
 * button opens an EditDialog. The entered password goes with the vcode from the details to
 * PROMOTION_PWD_VERTIFY. Success shows a result dialog that mHandler closes about two seconds
 * later, while failure reopens the input dialog with the server's error text.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.EditDialog;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.sns.SNSUtil;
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

public class MallVipGiftTicketDetailActivityV2 extends SNSActivity implements
		View.OnClickListener {

	private Header mHeader;

	private LinearLayout new_share;
	private LoadingDialog mLoadingDialog;

	/**
	 * The four share fields stay null until a detail response succeeds, and onClick passes them to
	 * share as they are.
	 */
	private String shareStr;
	private String url;
	private String weixinStr;
	private String QQUrl;
	private String cid;

	private ImageView img;
	private ImageView qrImg;
	private TextView name;
	private TextView qr;
	private TextView qrStatus;
	private TextView score;
	private TextView time;
	private TextView receiveTime;
	private TextView receive_info;
	private TextView qr_note;
	private LoadingView mLoadingView;
	private RelativeLayout goods_info;

	private EditDialog mEditDialog;
	private TextView pwdVertifyBtn;
	/**
	 * Filled from the details' "v" field. vertifyPwd sends whatever value is present, which is ""
	 * if the details never loaded.
	 */
	private String vcode = "";
	/**
	 * Mirrors the server's "ih" flag. It is set only by a successful support check and stays false
	 * otherwise.
	 */
	private boolean ih = false;

	/**
	 * Any message, whatever its what value, dismisses mEditDialog. The background thread in
	 * vertifyPwd uses it to get the dismissal onto this handler's thread after its delay.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			mEditDialog.editDialogDismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_gift_ticket_details_v2);
		// A missing extra leaves cid null, and the string concatenation in each request map then
		// sends the text "null".
		cid = getIntent().getStringExtra("cid");
		getViews();
		// Views must be looked up before getData, because its callbacks write to them. Listeners
		// are attached last.
		getData();
		setOnCallbackListener();
	}

	private void getViews() {
		new_share = (LinearLayout) findViewById(R.id.new_share);
		new_share.setVisibility(View.VISIBLE);
		qrImg = (ImageView) findViewById(R.id.qr_img);
		img = (ImageView) findViewById(R.id.img);
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setShareVisibity();
		mHeader.setRightText(R.string.mall_vip_gift_ticket_detail_activity_v2_share);
		name = (TextView) findViewById(R.id.name);
		qr = (TextView) findViewById(R.id.qr);
		qrStatus = (TextView) findViewById(R.id.qr_status);
		score = (TextView) findViewById(R.id.score);
		time = (TextView) findViewById(R.id.time);
		receiveTime = (TextView) findViewById(R.id.receive_time);
		receive_info = (TextView) findViewById(R.id.receive_info);
		qr_note = (TextView) findViewById(R.id.qr_note);
		goods_info = (RelativeLayout) findViewById(R.id.goods_info);
		pwdVertifyBtn = (TextView) findViewById(R.id.password_vertify_btn);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// A failed load can be retried by tapping the loading view, which reruns the whole detail
		// request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void setOnCallbackListener() {
		name.setOnClickListener(this);
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		goods_info.setOnClickListener(this);
		img.setOnClickListener(this);
		pwdVertifyBtn.setOnClickListener(this);
	}

	private void getData() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", "" + cid);
		WebAPI.getInstance(this).requestPost(Constant.COUPON_DETAILS, map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							// The loading view is hidden for every response that arrives, before
							// the result code is checked.
							mLoadingView.setVisibility(View.GONE);
							JSONObject jsonObject = new JSONObject(response);
							// Only a result of 1 counts as success; any other code shows
							// CheckCallback's message in the loading view.
							if (CheckCallback.checkHttpResult(MallVipGiftTicketDetailActivityV2.this,
									jsonObject) == 1) {
								JSONObject dataObject = new JSONObject(
										response).optJSONObject("d");
								shareStr = dataObject.optString("str");
								weixinStr = dataObject.optString("wr");
								url = dataObject.optString("wu");
								QQUrl = dataObject.optString("au");
								String imgURL = dataObject.optString("p");
								DownImage.getInstance(
										MallVipGiftTicketDetailActivityV2.this)
										.singleDownloadImg(img, imgURL, 75, 75);

								vcode = dataObject.optString("v");
								// The support check starts only after vcode is set, so a later
								// verification always has the server's code when details
								// succeeded.
								isSupportVertify();

								name.setText(dataObject.optString("n"));
								mHeader.setHeaderText(R.string.mall_vip_gift_ticket_detail_activity_v2_tickets_detail);
								score.setText(dataObject.optString("b")
										+ getResources()
												.getString(
														R.string.mall_vip_gift_ticket_detail_activity_v2_points));
								// getString throws JSONException when "ct" is missing. The catch
								// below then skips every remaining setter, including the QR code
								// and the share state.
								time.setText(Common.formatDateTime(
										dataObject.getString("ct"),
										"yyyy/MM/dd HH:mm"));
								receive_info.setText(dataObject.optString("d"));
								String ut = dataObject.optString("ut");
								String st = dataObject.optString("st");// 券开始使用时间戳
								String et = dataObject.optString("et");// 券截止使用时间戳

								st = Common.formatDateTime(st, "yyyy/MM/dd");// 券开始使用时间
								et = Common.formatDateTime(et, "yyyy/MM/dd");// 券截止使用时间

								// An empty use time takes the unused branch: a QR code, the masked
								// "vn" and "v" text, and the share action in the header.
								if (ut.equalsIgnoreCase("")) {// 未使用
									qrImg.setImageBitmap(new QRCode()
											.create2DCode(
													dataObject.optString("qrc"),
													210, 210));
									// getString for "vn" also throws when the key is absent,
									// leaving the QR text and header action unset.
									qr.setText(dataObject.getString("vn") + ":"
											+ Common.resolveString(4,
													dataObject.optString("v")));
									mHeader.setRightVisibility(View.VISIBLE);
								} else {
									qrImg.setImageBitmap(new QRCode()
											.create2DCode(
													dataObject.optString("qrc"),
													210, 210));
									qrStatus.setVisibility(View.VISIBLE);
									qr.setVisibility(View.GONE);
									// INVISIBLE rather than GONE keeps the header's layout space
									// while hiding the share action for a used coupon.
									mHeader.setRightVisibility(View.INVISIBLE);
									qr_note.setText(getResources()
											.getString(
													R.string.mall_vip_gift_ticket_detail_activity_v2_use_time)
											+ Common.formatDateTime(ut,
													"yyyy/MM/dd"));
								}

								receiveTime.setVisibility(View.GONE);
								// onClick reads this tag to open the full-size image; it stays
								// null until a detail load succeeds.
								img.setTag(imgURL);
							} else {
								mLoadingView.setMessage(CheckCallback
										.getMessage(
												MallVipGiftTicketDetailActivityV2.this,
												jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						// On a network failure the loading view leaves its loading state, and its
						// fail listener can start getData again.
						mLoadingView.setShowLoading(false);
					}
				});
	}

	private void isSupportVertify() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", "" + cid);
		// The same type "6" is sent with the verification request in vertifyPwd.
		map.put("type", "6");
		WebAPI.getInstance(this).requestPost(
				Constant.PROMOTION_IS_SUPPORT_VERTIFY,
				map, new Response.Listener<String>() {

					@Override
					public void onResponse(String res) {
						Common.println("优惠券-是否支持口令核销：" + res);
						try {
							JSONObject jsonObject = new JSONObject(res);
							if (CheckCallback.checkHttpResult(
									MallVipGiftTicketDetailActivityV2.this,
									jsonObject) == 1) {
								JSONObject dataObject = jsonObject
										.optJSONObject("d");
								// optBoolean returns false when "ih" is absent, which hides the
								// button.
								ih = dataObject.optBoolean("ih");
								if (ih) {
									pwdVertifyBtn.setVisibility(View.VISIBLE);
								} else {
									pwdVertifyBtn.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// Errors are ignored here, so the button keeps the visibility it has in the
					// layout.
					@Override
					public void onErrorResponse(VolleyError err) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by id, and a registered view whose id has no branch does nothing.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.GiftCouponShared, getLocalClassName());
			// The share request carries this coupon's cid and the name currently shown.
			share(shareStr, weixinStr, url, QQUrl, SNSUtil.GIFT, "" + cid, name
					.getText().toString(), UserActions.UserActionEnum.GiftCouponShared);
		} else if (v.getId() == R.id.img) {
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
			DownImage.getInstance(this).viewPhotos(v.getTag());
		} else if (v.getId() == R.id.password_vertify_btn) {
			showDialog();
		}
	}

	/**
	 * The status values 1, 2 and 3 passed to EditDialog mark the first input dialog, the retry
	 * dialog with an error message, and the result dialog.
	 */
	private void showDialog() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject
					.put("title",
							getResources()
									.getString(
											R.string.mall_vip_gift_ticket_detail_activity_v2_input_password_vertify));
			jsonObject
					.put("hint",
							getResources()
									.getString(
											R.string.mall_vip_gift_ticket_detail_activity_v2_input_password));
			jsonObject
					.put("cancel",
							getResources()
									.getString(
											R.string.mall_vip_gift_ticket_detail_activity_v2_cancel));
			jsonObject
					.put("ok",
							getResources()
									.getString(
											R.string.mall_vip_gift_ticket_detail_activity_v2_validate));
			jsonObject.put("status", 1);
		} catch (JSONException e) {
			e.printStackTrace();
			Common.println("JSONException: " + e.getMessage());
		}
		mEditDialog = new EditDialog();
		mEditDialog
				.alertEditDialog(
						MallVipGiftTicketDetailActivityV2.this,
						jsonObject,
						new EditDialog.OnChooseListener() {

							@Override
							public void onChoose(int type, EditText mEditText) {
								// Type 1 only closes the dialog. Type 2 starts the asynchronous
								// request and then closes the input dialog at once, before any
								// reply arrives.
								if (type == 1) {
									mEditDialog.editDialogDismiss();
								} else if (type == 2) {
									vertifyPwd(mEditText.getText().toString());
									mEditDialog.editDialogDismiss();
								}
							}
						});
	}

	private void vertifyPwd(String pwd) {
		// A new LoadingDialog is created for each attempt and closed in both the success and error
		// callbacks.
		mLoadingDialog = new LoadingDialog();
		mLoadingDialog
				.progressDialogShow(MallVipGiftTicketDetailActivityV2.this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", "" + cid);
		map.put("type", "6");
		map.put("vcode", vcode);
		map.put("pwd", pwd);
		WebAPI.getInstance(this).requestPost(Constant.PROMOTION_PWD_VERTIFY,
				map, new Response.Listener<String>() {

					@SuppressWarnings("deprecation")
					@Override
					public void onResponse(String res) {
						mLoadingDialog.progressDialogClose();
						Common.println("积分礼品券-口令核销：" + res);
						try {
							JSONObject jsonObject = new JSONObject(res);
							if (CheckCallback.checkHttpResult(
									MallVipGiftTicketDetailActivityV2.this,
									jsonObject) == 1) {
								JSONObject json = new JSONObject();
								try {
									json.put("result",
											getResources()
													.getString(
															R.string.mall_vip_gift_ticket_detail_activity_v2_validate_success));
									json.put("promt",
											getResources()
													.getString(
															R.string.mall_vip_gift_ticket_detail_activity_v2_refreshing));
									json.put("close",
											getResources()
													.getString(
															R.string.mall_vip_gift_ticket_detail_activity_v2_close));
									json.put("status", 3);
								} catch (JSONException e) {
									e.printStackTrace();
									Common.println("JSONException: "
											+ e.getMessage());
								}
								// The same EditDialog instance is reused to show the result.
								// Passing a null listener gives it no input handling.
								mEditDialog.alertEditDialog(
										MallVipGiftTicketDetailActivityV2.this,
										json, null);

								// The button is hidden after a successful verification, so it
								// cannot be submitted again while the screen stays open.
								pwdVertifyBtn.setVisibility(View.GONE);
								// The background thread sleeps 2000 ms and then messages mHandler,
								// so the result dialog closes about two seconds after success
								// without blocking the UI thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(2000);
											mHandler.sendEmptyMessage(0);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();

							} else {
								JSONObject json = new JSONObject();
								try {
									json.put(
											"title",
											getResources()
													.getString(
															R.string.mall_vip_gift_ticket_detail_activity_v2_input_password_vertify));
									// The server's "_e" text appears as the message, and optString
									// makes it "" if the key is missing.
									json.put("msg",
											jsonObject.optString("_e"));
									json.put("hint",
											getResources()
													.getString(
															R.string.mall_vip_gift_ticket_detail_activity_v2_input_password));
									json.put("cancel",
											getResources()
													.getString(
															R.string.mall_vip_gift_ticket_detail_activity_v2_cancel));
									json.put("ok",
											getResources()
													.getString(
															R.string.mall_vip_gift_ticket_detail_activity_v2_validate));
									json.put("status", 2);
								} catch (JSONException e) {
									e.printStackTrace();
									Common.println("JSONException: "
											+ e.getMessage());
								}
								mEditDialog.alertEditDialog(
										MallVipGiftTicketDetailActivityV2.this,
										json, new EditDialog.OnChooseListener() {
											@Override
											public void onChoose(int type,
													EditText mEditText) {
												if (type == 1) {
													mEditDialog.editDialogDismiss();
												} else if (type == 2) {
													// Each failed attempt builds a new dialog whose
													// confirm calls vertifyPwd again, so retries repeat
													// with no limit until success or cancel.
													vertifyPwd(mEditText
															.getText()
															.toString());
													mEditDialog
															.editDialogDismiss();
												}
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError err) {
						mLoadingDialog.progressDialogClose();
						// The toast shows the error's message text only when the error object is
						// not null.
						if (err != null) {
							Common.println("error: " + err.getMessage());
							Toast.makeText(
									MallVipGiftTicketDetailActivityV2.this,
									err.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to SNSActivity, which receives any results from activities started by
		// share.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
