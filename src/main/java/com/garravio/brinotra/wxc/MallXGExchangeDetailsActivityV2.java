/*
 * Shows the details of one gift, looked up by the "gid" intent extra, and runs the flow that
 * exchanges points for it. onCreate binds the views and listeners, then calls getData. The POST
 * response from getData fills in the text, the image, the share fields and the state of the
 * exchange button. A logged-in tap on the exchange button either asks for an ID number first
 * (checkDocumentNumber, then modifyDocumentNumber, then check) or goes straight to check. check
 * compares the account's points with bonus and, after a password or confirm dialog, calls
 * doExchanges. The fields bonus, IdCardIsEmpty, pwd and the share strings are written by earlier
 * responses and read by later steps.
 */
package com.garravio.brinotra.wxc;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.MallVipGiftTicketDetailActivityV2;
import com.garravio.brinotra.vipcard.MallVipGiftTicketListActivityV2;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.PlusMinusBox;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡兑换详情
 */
public class MallXGExchangeDetailsActivityV2 extends SNSActivity implements OnClickListener {
	private PlusMinusBox mPlusMinusBox;
	private Header mHeader;
	private ImageView img;
	private LoadingView mLoadingView;
	/**
	 * Gift id from the launching intent; it is sent with the details and exchange requests and
	 * passed to share.
	 */
	private String gid;
	private TextView name, score, store, info, exchange_note,exchange_now, exchanged_number;
	/** 判断是否需要证件号码 */
	private boolean IdCardIsEmpty = false;
	/** 所需的积分  */
	private String bonus = "";
	/**会员卡支付密码*/
	private String pwd = "";
	/**分享文案*/
	private String shareStr;
	/**分享文案*/
	private String weixinStr;
	/**分享链接*/
	private String url;
	/**QQ空间分享图片*/
	private String QQUrl;
	private ImageLoader mImageLoader;
	/**
	 * True while an exchange request is pending. doExchanges sets it, and its response, its error
	 * or its progress dialog's cancel click clears it.
	 */
	private boolean isChanges = false;
	/**分享*/
	private LinearLayout new_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_gift_exchange_details_v2);
		gid = getIntent().getStringExtra("gid");
		mImageLoader = DownImage.getInstance(this).getImageLoader();
		getViews();
		setOnCallbackListener();
		// Views and listeners must be bound before the request starts, because the response
		// handler writes into these views.
		getData();
	}

	private void getViews() {
		new_share = (LinearLayout)findViewById(R.id.new_share);
		new_share.setVisibility(View.VISIBLE);
		img = (ImageView) findViewById(R.id.img);
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("兑换详情");
		mHeader.setShareVisibity();
		mHeader.setRightText("分享");
		mPlusMinusBox = (PlusMinusBox) findViewById(R.id.plus_minus_box);
		name = (TextView) findViewById(R.id.name);
		score = (TextView) findViewById(R.id.score);
		store = (TextView) findViewById(R.id.store);
		info = (TextView) findViewById(R.id.info);
		exchange_note = (TextView) findViewById(R.id.exchange_note);
		exchange_now = (TextView) findViewById(R.id.exchange_now);
		exchanged_number = (TextView) findViewById(R.id.exchanged_number);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// The retry action simply reruns getData, which shows the loading state again.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() { // 网络失败点击重新加载事件
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		mPlusMinusBox.count.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the minus button in step with typed text: enabled above 1, disabled at 1
				// or below. An empty field leaves the button as it was.
				if (!mPlusMinusBox.getEditTextValue().equalsIgnoreCase("")) {
					if (Integer.parseInt(mPlusMinusBox.getEditTextValue()) > 1) {
						mPlusMinusBox.setMinusButtonON();
					} else {
						mPlusMinusBox.setMinusButtonOFF();
					}
				}
			}
		});
	}

	/**
	 * Header, image, exchange button and the box's plus and minus all route to onClick, which
	 * dispatches on the view id.
	 */
	private void setOnCallbackListener() {
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		img.setOnClickListener(this);
		exchange_now.setOnClickListener(this);
		mPlusMinusBox.setPlusClickListener(this);
		mPlusMinusBox.setMinusClickListener(this);
	}

	/**
	 * Clicks whose view id matches no branch are ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) { // 返回按钮
			finish();
		}else if(v.getId() == R.id.new_share){
			// Uses the share texts and links stored by getData; before that response has arrived
			// they are still null.
			share(shareStr,weixinStr,url,QQUrl,SNSUtil.GIFT,gid+"",""+name.getText().toString(), UserActions.UserActionEnum.GiftCouponShared);
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.GiftCouponShared, this.getLocalClassName());
		} else if (v.getId() == R.id.remove) {// 减按钮
			// An empty field counts as 1; non-numeric text still throws
			// NumberFormatException.
			int iCount = TextUtils.isEmpty(mPlusMinusBox.getEditTextValue()) ? 1 : Integer.parseInt(mPlusMinusBox.getEditTextValue());
			// Example: "3" becomes 2 and minus stays on; "2" becomes 1 and minus turns off; 1 or
			// an empty field stays unchanged with minus off.
			if (iCount > 1) {
				if (--iCount == 1) {
					mPlusMinusBox.setMinusButtonOFF();
				}
				mPlusMinusBox.setEditTextValue(iCount);
			} else {
				mPlusMinusBox.setMinusButtonOFF();
			}

		} else if (v.getId() == R.id.add) {// 加按钮
			int iCount = TextUtils.isEmpty(mPlusMinusBox.getEditTextValue()) ? 1 : Integer.parseInt(mPlusMinusBox.getEditTextValue());
			// Example: "1" or an empty field becomes 2, and minus ends up enabled by the call
			// after the increment.
			if (iCount == 1) {
				mPlusMinusBox.setMinusButtonOFF();
			}
			iCount++;
			mPlusMinusBox.setEditTextValue(iCount);
			mPlusMinusBox.setMinusButtonON();
		}else if (v.getId() == R.id.img) {// 图片放大
			// The tag holds the image URL stored by getData, which may be empty.
			DownImage.getInstance(this).viewPhotos(v.getTag());
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, this.getLocalClassName());
		} else if(v.getId() == R.id.exchange_now){
			// The exchange flow runs only when UserUtil.isLogin returns true.
			if(UserUtil.isLogin(this)){
				// IdCardIsEmpty comes from the last successful details response; until then it
				// stays false.
				if (IdCardIsEmpty) {
					checkDocumentNumber();
				} else {
					check();
				}
			}
		}
	}

	/**商品详情*/
	private void getData() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("gid", gid);
		WebAPI.getInstance(this).requestPost(
				Constant.GET_MALL_GIFT_DETAILS,
				map, new Listener<String>() {
					public void onResponse(String response) {
						Common.println(response);
						// The loading view is hidden as soon as any response arrives, before the
						// body is checked.
						mLoadingView.setVisibility(View.GONE);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int httpResult = CheckCallback.checkHttpResult(
									MallXGExchangeDetailsActivityV2.this, jsonObject);//自定义返回码结果(自定义)
							// A result of 1 takes the success branch; any other result puts the
							// server's message on the loading view.
							if (httpResult == 1) {
								//礼品卡字段
								jsonObject = new JSONObject(response).optJSONObject("d");
								// True only when the value is exactly 1; a missing field reads as
								// 0 and gives false.
								IdCardIsEmpty = jsonObject.optInt("IdCardIsEmpty") == 1 ? true : false;
								name.setText(jsonObject.optString("n"));
								// Kept as the raw string, because check and doExchanges send it as
								// is and check parses it as a number.
								bonus = jsonObject.optString("b");
								score.setText(jsonObject.optString("b") + "象果");
								store.setText("库存：" + jsonObject.optString("sc"));
								info.setText(jsonObject.optString("c"));

								String imgURL =  jsonObject.optString("p");
								// The value 1 enables the button. The values -1, 2, 4 and 5
								// disable it with a gray background and their own label. The value
								// 3 hides it. Any other value, including a missing field read as
								// 0, leaves the button as laid out.
								int et = jsonObject.optInt("et");
								if (et == 1) {
									exchange_now.setEnabled(true);
									exchange_now.setText("立即兑换");
								} else if (et == -1) {
									exchange_now.setEnabled(false);
									exchange_now.setText("已兑完");
									exchange_now.setBackgroundResource(R.drawable.gray_radius);
								} else if (et == 2) {
									exchange_now.setEnabled(false);
									exchange_now.setText("已兑换");
									exchange_now.setBackgroundResource(R.drawable.gray_radius);
								} else if (et == 3) {
									exchange_now.setVisibility(View.GONE);
								}else if(et == 4){
									exchange_now.setEnabled(false);
									exchange_now.setText("敬请期待");
									exchange_now.setBackgroundResource(R.drawable.gray_radius);
								}
								else if(et == 5){
									exchange_now.setEnabled(false);
									exchange_now.setText("已结束");
									exchange_now.setBackgroundResource(R.drawable.gray_radius);
								}

								// A count of 0 or a missing count hides the line. Otherwise the
								// count is shown, unless the TjdycUtil check hides it again.
								if (jsonObject.optInt("ec") == 0) {
									exchanged_number.setVisibility(View.GONE);
								}else{
									exchanged_number.setVisibility(View.VISIBLE);
									exchanged_number.setText("已有" + jsonObject.optString("ec") + "人兑换");
									if (TjdycUtil.isTjdycByMid(MallXGExchangeDetailsActivityV2.this)){
										exchanged_number.setVisibility(View.GONE);
									}
								}
								// This "d" is a key inside the "d" object, separate from the outer
								// one.
								exchange_note.setText(jsonObject.optString("d"));

								shareStr = jsonObject.optString("sr");
								weixinStr = jsonObject.optString("wr");
								QQUrl = jsonObject.optString("au");
								url = jsonObject.optString("wu");
								// An image is loaded only for a non-empty URL that is not the
								// literal text "null", which org.json's optString returns for a
								// JSON null.
								if (imgURL != null && !"".equals(imgURL) && !"null".equals(imgURL)) {
									// When the mid is "61" the image loads without a size;
									// otherwise it is requested at 320 by 160 dp, converted to
									// pixels.
									if(Common.getMid(MallXGExchangeDetailsActivityV2.this).equals("61")){
										DownImage.getInstance(MallXGExchangeDetailsActivityV2.this).singleDownloadImg(img, imgURL);
									}else{
										DownImage.getInstance(MallXGExchangeDetailsActivityV2.this).singleDownloadImg(img, imgURL, Common.dip2px(MallXGExchangeDetailsActivityV2.this, 320),Common.dip2px(MallXGExchangeDetailsActivityV2.this, 160));
									}
								} else {
									img.setImageResource(R.drawable.ic_brinotra_head);
								}
								// The tag is set even when the placeholder is used, so the image
								// click always has a value to pass.
								img.setTag(imgURL);
								// This runs after the count handling, so a reservable gift hides
								// the button and the reserve notice replaces the count text.
								if(et == 1 && jsonObject.optInt("isReserve") == 1){
									exchange_now.setVisibility(View.GONE);
									exchanged_number.setText("此礼品需要预约，请至服务台联系工作人员。");
									exchanged_number.setTextColor(getResources().getColor(R.color.green_text));
								}
							} else {
								mLoadingView.setMessage(CheckCallback.getMessage(
										MallXGExchangeDetailsActivityV2.this, jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						// A network failure only logs and ends the loading state; the retry
						// listener from getViews can run getData again.
						mLoadingView.setShowLoading(false);
					}
				});
	}

	/**补充信息（证件号码）*/
	private void checkDocumentNumber(){
		LoadingDialog dialog = new LoadingDialog();
		// Only a type of 1 with non-empty text moves on. Empty input or any other type does
		// nothing here.
		dialog.alertEditDialogNoMessageCallback(this,
				"为了保证你象果的安全，请补充你的个人资料，填写身份证号",
				"请输入身份证号",
				"确定",
				new LoadingDialog.EditCallbackListener() {
					@Override
					public void EditCallback(int type, MyEditText editText) {
						if (type == 1 && !TextUtils.isEmpty(editText.getText().toString())) {// 确定
							modifyDocumentNumber(editText.getText().toString());
						}
					}
				});
	}

	/**修改证件号码*/
	private void modifyDocumentNumber(final String documentNumber){
		Map<String, String> map = new HashMap<String, String>();
		// The ID number goes under key "c"; only a success result continues to check, and network
		// errors end the flow without feedback.
		map.put("c", documentNumber);

		Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.MallCardInfoModify,getLocalClassName());

		WebAPI.getInstance(this).requestPost(
				Constant.UPDATE_CARDINFO,
				map, new Listener<String>() {
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							int httpResult = CheckCallback.checkHttpResult(
									MallXGExchangeDetailsActivityV2.this, jsonObject);
							if (httpResult == 1) {
								SystemInfoUtil.closeBoard(MallXGExchangeDetailsActivityV2.this);
								// The balance check then continues on this screen.
								check();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					public void onErrorResponse(VolleyError error) {
					}
				});
	}
	/**
	 * Held in a field so that the cancel click and both callbacks close the same dialog instance.
	 */
	private LoadingDialog checkDialog;

	/**验证兑换象果是否超过总数*/
	private void check() {
		checkDialog = new LoadingDialog();
		// Cancelling closes the dialog and cancels requests tagged CHECK_VIP_BONUS, so Volley does
		// not deliver their callbacks.
		checkDialog.progressDialogShowIsCancelable(this, "正在兑换...", new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkDialog.progressDialogClose();
				WebAPI.getInstance(MallXGExchangeDetailsActivityV2.this).cancelAllByTag(Constant.CHECK_VIP_BONUS);
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		map.put("p", bonus);
		// The extra "type" parameter is added only when checkMall returns 97.
		if (Common.checkMall(this) == 97) {
			map.put("type", "21");
		}
		WebAPI.getInstance(this).requestPost(
				Constant.CHECK_VIP_BONUS,//查询当前象果
				map, new Listener<String>() {
					public void onResponse(String response) {
						Common.println(response);
						try {
							// The dialog is closed before parsing, so a JSON error does not leave
							// it open.
							checkDialog.progressDialogClose();
							JSONObject jsonObject = new JSONObject(response);
							int httpResult = CheckCallback.checkHttpResult(
									MallXGExchangeDetailsActivityV2.this, jsonObject);
							if (httpResult == 1) {
								jsonObject = jsonObject.optJSONObject("d");
								//保留两位小数
								String pointStr = jsonObject.optString("p");
								double point = Double.parseDouble(Common.decimalPlace(pointStr, 2));
								// The exchange is blocked only when the cost is strictly greater
								// than the balance. Example: bonus "150" with a balance of 120.0
								// shows the shortfall alert, while bonus "120" passes.
								if (Double.parseDouble(bonus) > point) {// 象果不足
									new LoadingDialog().alertDialog(
											MallXGExchangeDetailsActivityV2.this, "象果不足",
											"您当前橡果为" + point + ",本次兑换需要"+ bonus + "象果。", "确定");
								} else if (jsonObject.optInt("cphp") == 1) {//兑换需要支付密码
									final LoadingDialog dialog = new LoadingDialog();
									dialog.alertEditDialogCallback(MallXGExchangeDetailsActivityV2.this,
											"会员卡支付密码",
											"支付密码",
											"会员卡支付密码",
											"如果未设置支付密码请至会员页面设置密码",
											"兑换",
											"取消",
											false,
											true,
											new LoadingDialog.EditCallbackListener() {
										@Override
										public void EditCallback(int type, MyEditText editText) {
											// An empty password keeps the dialog open with an
											// error. Any type other than 1 just dismisses it.
											if (type == 1) {// 兑换
												if (TextUtils.isEmpty(editText.getText().toString())) {
													editText.setError("密码不能为空");
													editText.requestFocus();
												}else{
													dialog.editDialogDismiss();
													// The password is stored in a field because
													// doExchanges reads it from there; it is not cleared
													// afterwards.
													pwd = editText.getText().toString();
													doExchanges();
												}
											}else{
												dialog.editDialogDismiss();
											}
										}
									});
								} else {//正常提交兑换
									Common.println("您当前象果为" + point
											+ ",本次兑换需要" + bonus + "象果。。");
									new LoadingDialog()
											.alertDialogCallback(
													MallXGExchangeDetailsActivityV2.this,
													"提示",
													"您当前象果为" + point + ",本次兑换需要"
															+ bonus + "象果。", "确定",
													"取消",
													new LoadingDialog.CallbackListener() {

														@Override
														public void callback(
																int type) {
															// Only the confirm button (type 1) submits the
															// exchange; cancel does nothing further.
															if (type == 1) {
																doExchanges();
															}
														}
													});
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// On failure any other tagged check requests are dropped and the progress
						// dialog is closed.
						WebAPI.getInstance(MallXGExchangeDetailsActivityV2.this)
								.cancelAllByTag(Constant.CHECK_VIP_BONUS);
						Common.println("error:" + error.getMessage());
						checkDialog.progressDialogClose();
					}
				});
	}

	/**
	 * Held in a field so that the cancel click, the response and the error handler all close the
	 * same progress dialog.
	 */
	private LoadingDialog dialog;

	/**提交兑换*/
	private void doExchanges() {
		// Repeat taps while a request is pending are ignored, so at most one exchange request is
		// sent at a time.
		if(!isChanges) {
			isChanges = true;
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(
					MallXGExchangeDetailsActivityV2.this, "正在兑换...", new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Cancelling drops the request and clears the flag so the user can try
							// again.
							WebAPI.getInstance(MallXGExchangeDetailsActivityV2.this).cancelAllByTag(Constant.DO_EXCHANGE);
							dialog.progressDialogClose();
							isChanges = false;
						}
					});

			Map<String, String> map = new HashMap<String, String>();
			map.put("gid", gid);
			map.put("bonus", bonus);
			// The password is sent only once the password dialog has set it; because pwd persists,
			// later attempts from this screen resend the same value.
			if (!TextUtils.isEmpty(pwd)) {
				map.put("pwd", pwd);//会员卡支付密码
			}

			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MallCardGiftCouponAddBtn,  this.getLocalClassName());

			WebAPI.getInstance(MallXGExchangeDetailsActivityV2.this).requestPost(
					Constant.DO_EXCHANGE,//象果兑换礼品
					map, new Listener<String>() {
						public void onResponse(String response) {
							// The in-flight flag is cleared on any server response, success or
							// not, so a rejected exchange can be retried; the error path below
							// clears it as well.
							dialog.progressDialogClose();
							isChanges = false;
							Common.println("response:" + response);

							try {
								JSONObject jsonObject = new JSONObject(response);
								int httpResult = CheckCallback.checkHttpResult(MallXGExchangeDetailsActivityV2.this, jsonObject);
								if (httpResult == 1) {
									Toast.makeText(MallXGExchangeDetailsActivityV2.this,"兑换成功！",Toast.LENGTH_SHORT).show();
									// Unless the mid is "61", success opens the new ticket's
									// detail by its "gcid" and this screen stays. For "61" it
									// opens the ticket list and closes this screen.
									if(!Common.getMid(MallXGExchangeDetailsActivityV2.this).equals("61")){
										// 兑换成功直达礼品券界面
										Intent intent = new Intent(MallXGExchangeDetailsActivityV2.this,MallVipGiftTicketDetailActivityV2.class);
										intent.putExtra("cid", jsonObject.optString("gcid"));
										startActivity(intent);
									}else{
										Intent intent = new Intent(MallXGExchangeDetailsActivityV2.this, MallVipGiftTicketListActivityV2.class);
										startActivity(intent);
										finish();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							dialog.progressDialogClose();
							isChanges = false;
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
