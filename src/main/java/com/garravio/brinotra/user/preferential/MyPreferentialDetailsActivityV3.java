/*
 * Shows one of the user's coupons. onCreate reads the coupon id and a type code from the intent,
 * then getData fetches the coupon detail and fills the ticket widget, its QR image and its status
 * stamp. The detail response sets the status cst and overrides the type ct, and then
 * isSupportVertify asks whether password redemption is offered, showing that button only for a
 * still-valid coupon. Tapping the button opens an input dialog whose confirm runs vertifyPwd,
 * which marks the ticket used on success or reopens the dialog with the server's error. The fields
 * cid, ct, cst, pid and vcode carry state between these requests and the click handlers.
 */
package com.garravio.brinotra.user.preferential;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.EditDialog;
import com.garravio.brinotra.dialog.EditDialog.OnChooseListener;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.TicketDetailsV2;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPreferentialDetailsActivityV3 extends BaseActivity implements OnClickListener{
	private Header header;
	private TextView checkBtn,pwdVertifyBtn;
	private LoadingView loadingView;
	/**
	 * cid identifies the coupon in every request here. pid is the promotion id from the detail
	 * response and is passed on when the check button opens the linked page. Both stay -1 until
	 * set.
	 */
	private int cid = -1,pid = -1;
	/**
	 * Coupon code read from "v". It is set as the ticket's QR text and sent as "vcode" with
	 * password redemption.
	 */
	private String vcode = "";
	/**
	 * Status from the detail response, as getData branches on it: 1 valid, -1 used, 0 expired. Its
	 * initial -1 matches the "used" value until the response arrives.
	 */
	private int cst = -1;
	private boolean ih = false;
	/**
	 * Sent as "type" to the redemption endpoints and used by onClick to pick the target page: 1
	 * opens PreferentialDetailsActivityV3, 2 opens ActivitiesDetailsActivityV4.
	 */
	private int ct = -1;
	private EditDialog mEditDialog;
	private LoadingDialog mLoadingDialog;
	private TicketDetailsV2 ticket;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_preferential_details_activity_v3);
		cid = getIntent().getIntExtra("cid", -1);
		
		// The list fragments pass ct with 1 meaning activity and 2 meaning offer, but the "type"
		// parameter here uses the reverse, so the two codes are swapped. For example, an incoming
		// 1 becomes 2. Any other value, including the default -1, is kept as is.
		if (getIntent()!=null) {
			ct = getIntent().getIntExtra("ct", -1);
			if (ct == 1) {
				ct = 2;
			}else if (ct == 2) {
				ct = 1;
			}
		}

		// getView must run first, because setOnClickListener and getData both use the views it
		// looks up.
		getView();
		setOnClickListener();
		getData();
	}

	private void getView() {
		header = (Header) findViewById(R.id.user_my_coupon_details_header);
		checkBtn = (TextView) findViewById(R.id.user_my_coupon_details_check_btn);
		pwdVertifyBtn = (TextView) findViewById(R.id.user_my_coupon_details_password_vertify_btn);
		loadingView = (LoadingView) findViewById(R.id.user_my_coupon_details_loadingpage);
		ticket = (TicketDetailsV2) findViewById(R.id.ticket);
		
		pwdVertifyBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		pwdVertifyBtn.getPaint().setAntiAlias(true);
		header.setHeaderText(R.string.my_preferential_details_activity_v3_title);
		
		// Retrying from the load-fail page reruns the whole detail request.
		loadingView.setOnLoadFailClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void setOnClickListener() {
		header.setLeftClickListener(this);
		checkBtn.setOnClickListener(this);
		pwdVertifyBtn.setOnClickListener(this);
	}
	
	private void getData() {
		loadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", "" +cid);
		
		WebAPI.getInstance(this).requestPost(Constant.PROMOTION_COUPON_DETAIL, map, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println("优惠券详情："+response);
				
				// The loading view is hidden as soon as any response arrives, whatever its result.
				loadingView.setVisibility(View.GONE);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);				
					// Only a result of 1 is treated as success. Any other value sends the server's
					// message to loadingView.
					int m = CheckCallback.checkHttpResult(MyPreferentialDetailsActivityV3.this, jsonObject);
					if (m == 1) {
						jsonObject = jsonObject.optJSONObject("d");
						
						cst = jsonObject.optInt("cst");
						// ipro replaces the ct taken from the intent: 0 gives 2 and 1 gives 1.
						// Other values leave the intent's swapped value in place.
						int ipro = jsonObject.optInt("ipro");//优惠类型[0活动／1优惠]
						if (ipro == 0) {
							ct = 2;
						}else if (ipro == 1) {
							ct = 1;
						}
						// Called only after cst is assigned, because its response handler tests
						// cst. The request is asynchronous, so the rest of this handler keeps
						// running before it answers.
						isSupportVertify();
						
						pid = jsonObject.optInt("pid");
						vcode = jsonObject.optString("v");
						
						// spd of 1 shows the button that opens the linked promotion page.
						int spd = jsonObject.optInt("spd");
						if (spd == 1) {
							checkBtn.setVisibility(View.VISIBLE);
						}else {
							checkBtn.setVisibility(View.GONE);
						}
						
						ticket.setShopName(jsonObject.optString("csn")+jsonObject.optString("n"));
						ticket.setTicketName(getResources().getString(R.string.my_preferential_details_activity_v3_coupon_code));
						ticket.setQRCode(vcode);
						
						// res and str default to no stamp and the validity text, so a cst outside
						// 1, -1 and 0 keeps those defaults. A valid coupon passes -1, while used
						// and expired coupons pass a stamp drawable. Used coupons show the "ut"
						// date and all others show "et".
						int res = 0;
						String et = Common.formatDateTime(jsonObject.optString("et"), "yyyy-MM-dd");
						String ut = Common.formatDateTime(jsonObject.optString("ut"), "yyyy-MM-dd");
						String str = getResources().getString(R.string.my_preferential_details_activity_v3_validity)+et;
						if (cst == 1) {
							res = -1;
							str = getResources().getString(R.string.my_preferential_details_activity_v3_validity)+et;
						}else if (cst == -1) {
							res = R.drawable.ic_stamp_used;
							str = getResources().getString(R.string.my_preferential_details_activity_v3_used)+ut;
						}else if (cst == 0) {
							res = R.drawable.ic_stamp_overtime;
							str = getResources().getString(R.string.my_preferential_details_activity_v3_expired)+et;
						}
						ticket.setTicketStatus(res);
						ticket.setTicketValidity(str);
						ticket.setDescInfo(getResources().getString(R.string.my_preferential_details_activity_v3_use_explain)+"\n"+jsonObject.optString("d"));
						
						// The QR image is built from "qrc" at 146 by 146, separately from the
						// vcode text set above.
						ticket.setQRcodeImage(new QRCode().create2DCode(jsonObject.optString("qrc"),146,146));
					}else {
						loadingView.setMessage(CheckCallback.getMessage(MyPreferentialDetailsActivityV3.this, jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				// On a network error the loading view stays visible, unlike the success path.
				loadingView.setShowLoading(false);
				if (err != null) {
					Common.println("err: "+err.getMessage());
				}
			}
		});
	}
	
	/**
	 * Posts cid and ct to ask whether password redemption is supported. The answer is stored in ih
	 * and controls the visibility of pwdVertifyBtn.
	 */
	private void isSupportVertify() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", "" +cid);
		map.put("type", ""+ct);//优惠券类型//1:优惠 2:活动
		WebAPI.getInstance(this).requestPost(Constant.PROMOTION_IS_SUPPORT_VERTIFY, map, new Listener<String>() {
			@Override
			public void onResponse(String res) {
				Common.println("优惠券-是否支持口令核销："+res);
				
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(res);
					int m = CheckCallback.checkHttpResult(MyPreferentialDetailsActivityV3.this, jsonObject);
					if (m == 1) {
						jsonObject = jsonObject.optJSONObject("d");
						ih = jsonObject.optBoolean("ih");
						
						// The button is shown only when the server supports it and the coupon is
						// still valid (cst 1).
						if (ih && cst == 1) {
							pwdVertifyBtn.setVisibility(View.VISIBLE);
						}else {
							pwdVertifyBtn.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// new_back is the header's left button, wired up in setOnClickListener.
		if (v.getId() == R.id.new_back) {
			finish();
		}else if (v.getId() == R.id.user_my_coupon_details_check_btn) {
			Intent intent = null;
			// ct and pid, both set from the detail response, decide which promotion page opens and
			// which promotion it shows.
			if (ct == 1) {
				intent = new Intent(this, PreferentialDetailsActivityV3.class);
			}else if (ct == 2) {
				intent = new Intent(this, ActivitiesDetailsActivityV4.class);
			}
			intent.putExtra("pid", pid);
			startActivity(intent);
		}else if (v.getId() == R.id.user_my_coupon_details_password_vertify_btn) {
			showDialog();
		}
	}
	
	//口令核销 input
		private void showDialog(){
			// Config for EditDialog. Style 1 is the plain input dialog. A JSONException only logs,
			// and the dialog is still shown with whatever keys were added.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("title", getResources().getString(R.string.my_preferential_details_activity_v3_verification_title));
				jsonObject.put("hint", getResources().getString(R.string.my_preferential_details_activity_v3_verification_hint));
				jsonObject.put("cancel", getResources().getString(R.string.my_preferential_details_activity_v3_verification_cancel));
				jsonObject.put("ok", getResources().getString(R.string.my_preferential_details_activity_v3_verification_ok));
				jsonObject.put("status", 1);//输入框样式
			} catch (JSONException e) {
				e.printStackTrace();
				Common.println("JSONException: "+e.getMessage());
			}
			mEditDialog = new EditDialog();
			mEditDialog.alertEditDialog(this, jsonObject, new OnChooseListener() {
				@Override
				public void onChoose(int type, EditText mEditText) {
					if (type == 1) {
						//取消
						mEditDialog.editDialogDismiss();
					}else if (type == 2) {
						//确定
						String pwd = mEditText.getText().toString();
						// The input text is read and the request started before the dialog is
						// dismissed.
						vertifyPwd(pwd);
						mEditDialog.editDialogDismiss();
					}
				}
			});
		}
		
		//口令核销 result
		private void vertifyPwd(String pwd) {
			// A new loading dialog is created on each call. Both the response listener and the
			// error listener close it.
			mLoadingDialog= new LoadingDialog();
			mLoadingDialog.progressDialogShow(this);
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("cid", ""+cid);
			map.put("type", ""+ct);//优惠券类型//1:优惠 2:活动
			map.put("vcode", vcode);
			map.put("pwd", pwd);
			WebAPI.getInstance(this).requestPost(Constant.PROMOTION_PWD_VERTIFY, map, new Listener<String>() {
				@Override
				public void onResponse(String res) {
					mLoadingDialog.progressDialogClose();
					Common.println("优惠券-口令核销："+res);
					
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(res);
						int m = CheckCallback.checkHttpResult(MyPreferentialDetailsActivityV3.this, jsonObject);
						if (m == 1) {
							// On success the same mEditDialog is reused with style 3 and no
							// listener to show the result message.
							JSONObject json = new JSONObject();
							try {
								json.put("result", getResources().getString(R.string.my_preferential_details_activity_v3_verification_result));
								json.put("promt", getResources().getString(R.string.my_preferential_details_activity_v3_verification_promt));
								json.put("close", getResources().getString(R.string.my_preferential_details_activity_v3_verification_close));
								json.put("status", 3);//输入框样式
							} catch (JSONException e) {
								e.printStackTrace();
								Common.println("JSONException: "+e.getMessage());
							}
							mEditDialog.alertEditDialog(MyPreferentialDetailsActivityV3.this, json, null);
							// The ticket is updated locally to used, without reloading the
							// details, and the redeem button is hidden so the coupon can't be
							// redeemed again from this page.
							ticket.setTicketStatus(R.drawable.ic_stamp_used);
							pwdVertifyBtn.setVisibility(View.GONE);
							
							// A background thread waits 2 seconds and then posts to mHandler, so
							// the result dialog is dismissed on the main thread rather than on
							// this worker thread.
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
						}else {
							// On failure the input dialog reopens in style 2, with the server's
							// "_e" text as its message. Its listener repeats showDialog's
							// handling, so each confirm calls vertifyPwd again.
							JSONObject json = new JSONObject();
							try {
								json.put("title", getResources().getString(R.string.my_preferential_details_activity_v3_verification_title));
								json.put("msg", jsonObject.optString("_e"));
								json.put("hint", getResources().getString(R.string.my_preferential_details_activity_v3_verification_hint));
								json.put("cancel", getResources().getString(R.string.my_preferential_details_activity_v3_verification_cancel));
								json.put("ok", getResources().getString(R.string.my_preferential_details_activity_v3_verification_ok));
								json.put("status", 2);//输入框样式
							} catch (JSONException e) {
								e.printStackTrace();
								Common.println("JSONException: "+e.getMessage());
							}
							mEditDialog.alertEditDialog(MyPreferentialDetailsActivityV3.this, json, new OnChooseListener() {
								@Override
								public void onChoose(int type, EditText mEditText) {
									if (type == 1) {
										//取消
										mEditDialog.editDialogDismiss();
									}else if (type == 2) {
										//确定
										String pwd = mEditText.getText().toString();
										vertifyPwd(pwd);
										mEditDialog.editDialogDismiss();
									}
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError err) {
					// The loading dialog closes on any error, but the toast is shown only when an
					// error object is passed.
					mLoadingDialog.progressDialogClose();
					if (err != null) {
						Common.println("error: " + err.getMessage());
						Toast.makeText(MyPreferentialDetailsActivityV3.this, err.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		//2s后关闭弹出框的handler
		Handler mHandler = new Handler(){
			// Created with the no-argument constructor while the activity is constructed, so it is
			// bound to the main thread's looper and handleMessage runs there. Any message
			// dismisses the current mEditDialog.
			@Override
			public void handleMessage(Message msg) {
				mEditDialog.editDialogDismiss();
			};
		};

		//认证后打开返回的页面
		public void wfjAuth(){
			// Posts the stored user password as "p". It reads "m" directly instead of going
			// through CheckCallback, so any result other than 1 shows nothing.
			mLoadingDialog = new LoadingDialog();
			mLoadingDialog.progressDialogShow(this);
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("p", UserData.getUserPwd(this));
			WebAPI.getInstance(this).requestPost(Constant.WFJ_AUTH, map, new Listener<String>() {
				@Override
				public void onResponse(String response) {
					Common.println(response);
					
					mLoadingDialog.progressDialogClose();
					try {
						JSONObject jsonObject = new JSONObject(response);
						int m = jsonObject.optInt("m");
						if (m == 1) {
							Intent intent = new Intent(MyPreferentialDetailsActivityV3.this,NewWebViewActivity.class);
							intent.putExtra("title", getResources().getString(R.string.my_preferential_details_activity_v2_wfj_title));
							intent.putExtra("url", jsonObject.optString("url"));
							// Tells the web view page which activity opened it.
							intent.putExtra("preActivity", getLocalClassName());
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mLoadingDialog.progressDialogClose();
				}
			});
		}
}
