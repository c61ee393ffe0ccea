/*
 * Lets a user order a group-buy deal, or reopen an existing order, and then sends them on to the
 * order screens. onCreate finds the views and wires the listeners, reads the intent extras into
 * shared fields (gid, sid, oid, price, number), and requests the payment types. With type 1 the
 * page is priced from the extras. With type 2 getConfirmpay loads the order from the server, which
 * overwrites those fields and enables cancelling. When soft login is on and no token is stored,
 * submitting first needs a code fetched by getCode; login then calls submit on success. Every
 * server call goes through WebAPI with Volley listeners, and a code of 1 from CheckCallback counts
 * as success.
 */
package com.garravio.brinotra.groupon;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.GrouponData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.PaymentUtil;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.user.groupon.MyGrouponDetailsActivityV2;
import com.garravio.brinotra.user.groupon.MyGrouponMainActivityV2;
import com.garravio.brinotra.user.util.LoginUtil;
import com.garravio.brinotra.user.util.LoginUtil.onLoginSuccessListener;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.PlusMinusBox;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrouponBuyActivity extends BaseActivity implements OnClickListener {
	public static final int CHECK_KEY = 5;
	private Header mHeader;
	private TextView nameText, priceText, submitText;
	private PlusMinusBox numberText;
	private RichTextView totlePriceText;
	/**
	 * Read from the "sid" extra in initData; it is sent with the payment-type request and passed
	 * on to the details screen.
	 */
	private int sid = 0;
	/**
	 * 1 prices a new purchase from the extras, 2 loads an existing order; any other value leaves
	 * only the prefilled buyer fields.
	 */
	private int type = 1;
	/**
	 * Upper bound handed to PlusMinusBox along with the starting quantity of 1.
	 */
	private int remainingQuantity;
	/**
	 * Unit price; each total is price * number, e.g. 12.5 * 3 = 37.5, shown through
	 * Common.twoDecimal.
	 */
	private double price;
	private ImageButton add, remove;
	private MyEditText phoneText;
	private EditText buyerText;
	/**
	 * Kept in step with the quantity box by its callbacks and set from "bc" in getConfirmpay;
	 * submit refuses a value of 0.
	 */
	private int number = 1;
	private String name;
	/**
	 * 取消订单成功后的结果码
	 */
	public static int CENCELORDER = 400;
	/**
	 * 验证码倒计时 保持变量
	 */
	private static final int COUNTDOWN_START = 3;
	/**
	 * 验证码倒计时 停止变量
	 */
	private static final int COUNTDOWN_STOP = 4;
	/**
	 * 请求验证码
	 */
	private TextView getCode;
	/**
	 * 提交合买订单的加载动画弹窗
	 */
	private LoadingDialog submitDialog;
	/**
	 * 获取验证码谈窗
	 */
	private LoadingDialog getCodeDialog;
	/**
	 * 取消订单的加载动画弹窗
	 */
	LoadingDialog cancelDialog;
	/**
	 * Stays -1 until a type 2 extra or the getConfirmpay reply sets it; cancelOrder acts only when
	 * it is positive.
	 */
	private int oid = -1;
	private int gid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_buy);
		// Views must be found before listeners are attached, and initData must set sid before
		// getPayList sends it.
		getView();
		setOnClickListener();
		initData();
		getPayList();
	}

	/**
	 * 获取UI
	 */
	private void getView() {
		mHeader = (Header)findViewById(R.id.header);
		mHeader.setHeaderText(R.string.groupon_buy_activity_pay_order);
		getCode = (TextView)findViewById(R.id.get_code);
		nameText = (TextView)findViewById(R.id.groupon_buy_name);
		priceText = (TextView)findViewById(R.id.groupon_buy_price);
		numberText = (PlusMinusBox)findViewById(R.id.groupon_buy_number);
		totlePriceText = (RichTextView)findViewById(R.id.groupon_buy_totle_price);
		phoneText = (MyEditText)findViewById(R.id.groupon_buy_phone_input);
		buyerText = (EditText)findViewById(R.id.groupon_buy_name_input);
		grouponBuyCodeInput = ((EditText)findViewById(R.id.groupon_buy_code_input));
		submitText = (TextView)findViewById(R.id.groupon_buy_submit);
		add = (ImageButton)numberText.findViewById(R.id.add);
		remove = (ImageButton)numberText.findViewById(R.id.remove);
		codeLayout = (RelativeLayout)findViewById(R.id.code_layout);
		// Code row is shown under the same condition onClick checks before requiring a
		// verification code.
		if (ReleaseConfig.isOpenGrouponSoftLogin(this) && TextUtils.isEmpty(UserData.getUserToken(this))) {
			codeLayout.setVisibility(View.VISIBLE);
		}
		// Fires when the quantity is typed, recomputing the total the same way the add and remove
		// callbacks do.
		numberText.edit(new PlusMinusBox.IPlusMinusBoxInfoListener() {

			@Override
			public void PlusMinusBoxInfo(int number) {
				GrouponBuyActivity.this.number = number;
				double totlePrice = price * GrouponBuyActivity.this.number;
				// RichTextView takes parallel arrays: the amount in one color and the currency
				// label in another.
				totlePriceText.setText(R.dimen.size_14, new String[] {"" + Common.twoDecimal(totlePrice),
						GrouponBuyActivity.this.getResources().
								getString(R.string.groupon_buy_activity_yuan)}, new int[] {R.color.text_df380f,
								R.color.text_666666});
			}
		});
		loadingpage = (LoadingView)findViewById(R.id.loadingpage);
		// Tapping the failure view retries loading the order.
		loadingpage.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getConfirmpay();
			}
		});
	}

	/**
	 * 添加点击事件
	 */
	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		add.setOnClickListener(this);
		remove.setOnClickListener(this);
		submitText.setOnClickListener(this);
		getCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; the header buttons get this listener in setOnClickListener and,
		// for the right button, only in initData for type 2.
		if (v.getId() == R.id.new_back) {
			this.finish();
		} else if (v.getId() == R.id.remove) {
			numberText.remove(new PlusMinusBox.IPlusMinusBoxInfoListener() {

				@Override
				public void PlusMinusBoxInfo(int number) {
					GrouponBuyActivity.this.number = number;
					double totlePrice = price * GrouponBuyActivity.this.number;
					totlePriceText.setText(R.dimen.size_14, new String[] {"" + Common.twoDecimal(totlePrice),
							GrouponBuyActivity.this.getResources().
									getString(R.string.groupon_buy_activity_yuan)}, new int[] {R.color.text_df380f,
									R.color.text_666666});
				}
			});
		} else if (v.getId() == R.id.add) {
			numberText.add(new PlusMinusBox.IPlusMinusBoxInfoListener() {

				@Override
				public void PlusMinusBoxInfo(int number) {
					GrouponBuyActivity.this.number = number;
					double totlePrice = price * GrouponBuyActivity.this.number;
					totlePriceText.setText(R.dimen.size_14, new String[] {"" + Common.twoDecimal(totlePrice),
							GrouponBuyActivity.this.getResources().
									getString(R.string.groupon_buy_activity_yuan)}, new int[] {R.color.text_df380f,
									R.color.text_666666});
				}
			});
		} else if (v.getId() == R.id.groupon_buy_submit) {
			Common.uploadBehavior(getApplicationContext(), UserActionEnum.GrouponOrderAdd, getLocalClassName());
			/* 判断是否打开软登录且尚未登录 */
			if (ReleaseConfig.isOpenGrouponSoftLogin(this) && TextUtils.isEmpty(UserData.getUserToken(this))) {
				String code = grouponBuyCodeInput.getText().toString();
				if (code == null || code.isEmpty()) {
					/* 提交验证码焦点到验证码输入框 */
					grouponBuyCodeInput.requestFocus();
					grouponBuyCodeInput.setError(getResources().getString(
							R.string.groupon_buy_activity_input_verify_code));
					// Returning keeps the order from being sent without a code.
					return;
				}
				login(code);
				return;
			}
			submit();

		} else if (v.getId() == R.id.new_share) {
			Common.uploadBehavior(getApplicationContext(), UserActionEnum.GrouponOrderCancel, getLocalClassName());
			/* 取消订单 */
			cancelOrder();
		} else if (v.getId() == R.id.get_code) {
			getCode();
		}

	}

	/**
	 * 软登录
	 * 
	 * @param code
	 *            验证码
	 */
	private void login(String code) {
		String buyerPhone = phoneText.getText().toString();
		// submit runs only from the success callback, so a failed login leaves the order unsent.
		new LoginUtil(this).loginForSoftGroupon(buyerPhone, code, new onLoginSuccessListener() {

			@Override
			public void onLoginSuccess() {
				submit();
			}
		});

	}

	private RelativeLayout codeLayout;
	private EditText grouponBuyCodeInput;

	/**
	 * 获取验证码
	 */
	public void getCode() {
		// The code request goes out only when CheckParams accepts the number.
		if (new CheckParams(this).isPhone(phoneText.getText().toString(), phoneText)) {
			getCodeDialog = new LoadingDialog();
			// This dialog can be cancelled; its cancel action also cancels every request tagged
			// REGISTER_KEY_V3.
			getCodeDialog.progressDialogShowIsCancelable(this, getResources().getString(
					R.string.groupon_buy_activity_handling), new OnClickListener() {

				@Override
				public void onClick(View v) {
					getCodeDialog.progressDialogDismiss();
					WebAPI.getInstance(GrouponBuyActivity.this).cancelAllByTag(Constant.REGISTER_KEY_V3);
				}
			});
			Map<String, String> params = new HashMap<String, String>();
			// The phone number is sent under the key "b".
			params.put("b", phoneText.getText().toString());
			WebAPI.getInstance(this).requestPost(Constant.REGISTER_KEY_V3, params, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					getCodeDialog.progressDialogDismiss();
					try {
						JSONObject obj = new JSONObject(response);
						int code = CheckCallback.checkHttpResult(GrouponBuyActivity.this, obj);
						// The countdown starts only on code 1, so after a failure the button stays
						// enabled for another try.
						if (code == 1) {
							countdown();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					getCodeDialog.progressDialogDismiss();
				}
			});
		}
	}

	/**
	 * Created with the activity, so it handles messages on the main thread; the countdown thread
	 * sends it messages instead of touching the view itself.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case COUNTDOWN_START:
					getCode.setEnabled(false);
					// Shows the seconds left, e.g. 59 then 58, while the button is disabled.
					getCode.setText(countdownSeconds
							+ getResources().getString(R.string.groupon_buy_activity_second));
					break;
				case COUNTDOWN_STOP:
					getCode.setText(getResources().getString(R.string.groupon_buy_activity_get_verify_code));
					getCode.setEnabled(true);
					break;
			}
		};
	};

	/**
	 * Shared with the countdown thread; reset to 60 when it reaches 0 so the next countdown starts
	 * fresh.
	 */
	int countdownSeconds = 60;

	/** 验证码倒计时 **/
	private void countdown() {
		// Each loop sleeps one second, decrements the counter and posts START; when the counter
		// reaches 0 it posts STOP instead and the loop ends, so a full run takes about 60 ticks.
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean counting = true;
				while (counting) {
					// Obtained before the sleep as a START message and replaced by a STOP message
					// only on the last tick.
					Message m = handler.obtainMessage();
					m.what = COUNTDOWN_START;
					try {
						Thread.sleep(1000); // 线程暂停1秒，单位毫秒
						countdownSeconds--;
					} catch (InterruptedException e) {
						// An interrupt skips that tick's decrement, but the loop keeps going.
						e.printStackTrace();
					}
					if (countdownSeconds == 0) {
						countdownSeconds = 60;
						m = handler.obtainMessage();
						m.what = COUNTDOWN_STOP;
						counting = false;
					}

					handler.sendMessage(m);
				}
			}
		}).start();
	}

	/** 提交订单 **/
	private void submit() {
		String buyerName = buyerText.getText().toString();
		String buyerPhone = phoneText.getText().toString();
		boolean isSubmit = true;
		// Checks run in order phone, name, quantity, and only the first failure is shown.
		if (buyerPhone == null || buyerPhone.isEmpty() || (!new CheckParams(this).isPhoneNumber(buyerPhone))) {
			phoneText.requestFocus();
			phoneText.setError(getResources().getString(R.string.groupon_buy_activity_input_tel_number));
			isSubmit = false;
		} else if ((buyerName == null || buyerName.isEmpty())) {
			buyerText.requestFocus();
			buyerText.setError(getResources().getString(R.string.groupon_buy_activity_please_input_name));
			isSubmit = false;
		} else if (number == 0) {
			Toast.makeText(this, getResources().getString(R.string.groupon_buy_activity_choose_number), Toast.LENGTH_LONG)
					.show();
			isSubmit = false;
		}
		if (isSubmit) {
			// Saved so initData can prefill these fields next time.
			GrouponData.setUserName(this, buyerName);
			GrouponData.setUserPhone(this, buyerPhone);
			submitDialog = new LoadingDialog();
			submitDialog.progressDialogShow(this,
					getResources().getString(R.string.groupon_buy_activity_handling), new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							submitDialog.progressDialogDismiss();
						}
					});
			Map<String, String> params = new HashMap<String, String>();
			params.put("gid", "" + gid);
			// The count is read from the box's text, not from the number field.
			params.put("c", numberText.getEditTextValue());
			params.put("un", buyerText.getText().toString());
			params.put("mb", phoneText.getText().toString());

			WebAPI.getInstance(this).requestPost(Constant.GROUPON_ORDER_SUBMIT, params, new Listener<String>() {

				@Override
				public void onResponse(String result) {
					submitDialog.progressDialogDismiss();
					Common.println("create order: " + result);
					try {
						JSONObject obj = new JSONObject(result);
						int code = CheckCallback.checkHttpResult(GrouponBuyActivity.this, obj);
						if (code == 1) {
							int oid = obj.optInt("oid", -1);
							// Without an "oid" in the reply nothing happens; otherwise the details
							// screen opens with firstpay set and this activity stays open.
							if (oid != -1) {
								Intent intent = new Intent(GrouponBuyActivity.this,
										MyGrouponDetailsActivityV2.class);
								intent.putExtra("oid", oid);
								intent.putExtra("sid", sid);
								intent.putExtra("firstpay", true);
								startActivity(intent);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					submitDialog.progressDialogDismiss();
				}
			});
		}
	}

	/**
	 * 跳转之前刷新合买状态
	 */
	public void grouponRefreshStatus(String oid) {

		// Posts the order id; on success it opens MyGrouponMainActivityV2 with a status flag and
		// closes this screen. Failures are ignored.
		Map<String, String> params = new HashMap<String, String>();
		params.put("oid", oid);
		WebAPI.getInstance(this).requestPost(Constant.GROUPON_REFRESH_STATUS, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							int code = CheckCallback.checkHttpResult(GrouponBuyActivity.this, obj);
							if (code == 1) {
								// Only a "gs" of 1 gives true; any other value, or a missing one
								// (optInt returns 0), gives false.
								boolean status = obj.optInt("gs") == 1 ? true : false;
								Intent intent = new Intent(GrouponBuyActivity.this,
										MyGrouponMainActivityV2.class);
								intent.putExtra("status", status);
								startActivity(intent);
								GrouponBuyActivity.this.finish();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	/** 支付 **/
	private JSONArray payJsonArray;

	/** 获取支付方式 **/
	private void getPayList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid + "");
		// The "pt" value is fixed at 3 for this request.
		params.put("pt", "3");
		WebAPI.getInstance(this).requestPost(Constant.GET_PAYTYPE, params, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					JSONObject obj = new JSONObject(response);
					int code = CheckCallback.checkHttpResult(GrouponBuyActivity.this, obj);
					if (code == 1) {
						payJsonArray = obj.optJSONArray("d");
						if (payJsonArray.length() == 1) {
							JSONObject json = payJsonArray.optJSONObject(0);
						} else {
							// If the list does not have exactly one entry, it is handed to
							// PaymentUtil.getSelectPayment.
							PaymentUtil.getSelectPayment(GrouponBuyActivity.this, payJsonArray);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
	}

	/**
	 * 初始化
	 */
	public void initData() {
		Intent intent = getIntent();
		// Missing extras fall back to these defaults: 0 for ids and stock, 1 for type.
		gid = intent.getIntExtra("gid", 0);
		remainingQuantity = intent.getIntExtra("storeCount", 0);
		type = intent.getIntExtra("type", 1);
		// The "price" extra must be a numeric string: null throws NullPointerException and other
		// text throws NumberFormatException.
		price = Double.valueOf(intent.getStringExtra("price"));
		name = intent.getStringExtra("name");
		sid = intent.getIntExtra("sid", 0);
		// The box starts at 1, capped by the remaining stock.
		numberText.setEditTextValue(1, remainingQuantity);
		if (type == 1) {
			price = Double.parseDouble(intent.getStringExtra("price"));
			Common.println("number:" + number + "price" + price + ":phone:"
					+ UserData.getUserPhone(this));
			nameText.setText(name);
			priceText.setText(price + getResources().getString(R.string.groupon_buy_activity_yuan));
			double totlePrice = price * number;
			totlePriceText.setText(R.dimen.size_14, new String[] {"" + Common.twoDecimal(totlePrice),
					getResources().getString(R.string.groupon_buy_activity_yuan)}, new int[] {R.color.text_df380f,
					R.color.text_666666});
		} else if (type == 2) {
			// For an existing order the header right button becomes cancel, and the order details
			// are loaded from the server.
			oid = intent.getIntExtra("oid", 0);
			mHeader.setRightText(getResources().getString(R.string.groupon_buy_activity_cancel_order));
			mHeader.setRightClickListener(this);
			getConfirmpay();
		}
		// Prefills buyer fields with what submit last saved.
		buyerText.setText(GrouponData.getUserName(this));
		phoneText.setText(GrouponData.getUserPhone(this));

	}

	private LoadingView loadingpage;

	/**
	 * 获取合买单
	 */
	public void getConfirmpay() {
		// Shows the loading overlay until the reply arrives or the request fails.
		loadingpage.setShowLoading(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("oid", "" + oid);
		WebAPI.getInstance(this).requestPost(Constant.PAY_CONFIRMPAY_V2, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Any reply hides the overlay before it is parsed; the broad catch also covers
				// runtime errors from the parsing.
				loadingpage.setVisibility(View.GONE);
				try {

					JSONObject obj = new JSONObject(response);
					int code = CheckCallback.checkHttpResult(GrouponBuyActivity.this, obj);
					if (code == 1) {
						obj = obj.optJSONObject("d");
						Common.println("" + obj);
						// Server values replace oid, gid, price and number, and "rc" becomes the
						// box's maximum.
						oid = obj.optInt("oid");
						gid = obj.optInt("gid");
						nameText.setText(obj.optString("gn"));
						price = obj.optDouble("gc");
						priceText.setText(price + getResources().getString(R.string.groupon_buy_activity_yuan));
						number = obj.optInt("bc");
						numberText.setEditTextValue(number, obj.optInt("rc"));
						double totlePrice = price * number;
						totlePriceText.setText(R.dimen.size_14, new String[] {
								"" + Common.twoDecimal(totlePrice),
								getResources().getString(R.string.groupon_buy_activity_yuan)},
								new int[] {R.color.text_df380f, R.color.text_666666});
					} else {
						loadingpage.setMessage(CheckCallback
								.getMessage(GrouponBuyActivity.this, obj));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Stops the animation so the failure view, which retries this method, can be used.
				loadingpage.setShowLoading(false);
			}
		});
	}

	/**
	 * 取消订单
	 */
	public void cancelOrder() {
		// Does nothing unless an order id has been set.
		if (oid > 0) {
			cancelDialog = new LoadingDialog();
			cancelDialog.progressDialogShow(this,
					getResources().getString(R.string.groupon_buy_activity_handling), new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog only closes it; the request is not cancelled
							// and its reply is still handled.
							cancelDialog.progressDialogClose();
						}
					});
			Map<String, String> params = new HashMap<String, String>();
			params.put("oid", "" + oid);
			WebAPI.getInstance(this).requestPost(Constant.PAY_CANCELORDER_V2, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								cancelDialog.progressDialogClose();
								JSONObject obj = new JSONObject(response);
								int code = CheckCallback.checkHttpResult(GrouponBuyActivity.this, obj);
								if (code == 1) {
									// CENCELORDER tells the caller that the order was cancelled
									// before this screen closes.
									setResult(CENCELORDER);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							cancelDialog.progressDialogClose();
						}
					});
		}
	}

}
