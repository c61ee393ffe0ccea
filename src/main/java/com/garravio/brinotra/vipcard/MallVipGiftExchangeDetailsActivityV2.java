/*
 * Shows one points-shop gift, chosen by the "gid" intent extra, and lets a logged-in user exchange
 * membership points for it. onCreate binds the views, routes clicks to onClick, then getData posts
 * the gift id and fills the screen from the reply's "d" object, keeping the points price in bonus
 * and the ID-number flag in IdCardIsEmpty. Pressing exchange goes through checkDocumentNumber and
 * modifyDocumentNumber when an ID number is still needed, then check. check reads the user's
 * points and shows a warning, a payment-password dialog or a confirm dialog. doExchanges then
 * posts gid, bonus and an optional pwd, and the isChanges flag keeps more than one exchange
 * request from running at once.
 */
package com.garravio.brinotra.vipcard;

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
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.PlusMinusBox;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallVipGiftExchangeDetailsActivityV2 extends SNSActivity implements OnClickListener {
	private ImageLoader mImageLoader;
	private TextView name, score, info, exchange_now, store, exchanged_number, exchange_note;
	private Header mHeader;
	private ImageView img;
	/**
	 * gid is the request key for getData and doExchanges. The four share values are filled by
	 * getData from "sr", "wr", "au" and "wu" and handed to share, so they stay null until the
	 * details load.
	 */
	private String gid, shareStr, weixinStr, QQUrl, url;
	private PlusMinusBox mPlusMinusBox;
	private LoadingView mLoadingView;
	/**
	 * Both dialogs are kept in fields so their cancel listeners and the response callbacks close
	 * the same instance: dialog belongs to doExchanges, checkDialog to check.
	 */
	private LoadingDialog dialog, checkDialog;
	/**
	 * Set by getData when "IdCardIsEmpty" is 1. The exchange button then asks for an ID number
	 * before the points check.
	 */
	private boolean IdCardIsEmpty = false;
	/**
	 * bonus is the raw "b" string from getData: it is sent to check and doExchanges, and check
	 * parses it as a double. pwd holds the payment password typed in check's dialog, and
	 * doExchanges sends it only when it is not empty.
	 */
	private String bonus = "", pwd = "";
	/**
	 * True from the start of an exchange request until its reply, error or cancel, so repeated
	 * taps do not send a second request.
	 */
	private boolean isChanges = false;
	private LinearLayout new_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_gift_exchange_details_v2);
		// Read before getData, which posts it. A missing extra leaves gid null in the request map.
		gid = getIntent().getStringExtra("gid");
		mImageLoader = DownImage.getInstance(this).getImageLoader();
		// Views must be bound before listeners are attached and before getData writes into them,
		// so these three calls keep this order.
		getViews();
		setOnCallbackListener();
		getData();
	}

	private void getViews() {
		new_share = (LinearLayout) findViewById(R.id.new_share);
		new_share.setVisibility(View.VISIBLE);
		img = (ImageView) findViewById(R.id.img);
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.mall_vip_gift_exchange_details_activity_v2_exchange_details);
		mHeader.setShareVisibity();
		mHeader.setRightText(R.string.mall_vip_gift_exchange_details_activity_v2_share);
		mPlusMinusBox = (PlusMinusBox) findViewById(R.id.plus_minus_box);
		name = (TextView) findViewById(R.id.name);
		score = (TextView) findViewById(R.id.score);
		store = (TextView) findViewById(R.id.store);
		info = (TextView) findViewById(R.id.info);
		exchange_note = (TextView) findViewById(R.id.exchange_note);
		exchange_now = (TextView) findViewById(R.id.exchange_now);
		exchanged_number = (TextView) findViewById(R.id.exchanged_number);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// A tap on the failure state simply reruns the whole details request.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				getData();
			}
		});

		// Keeps the minus button in step with typed input: "3" turns it on, "1" or "0" turns it
		// off, and empty text leaves it unchanged.
		mPlusMinusBox.count.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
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
	 * The activity itself handles every one of these clicks, and onClick tells them apart by view
	 * id.
	 */
	private void setOnCallbackListener() {
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		img.setOnClickListener(this);
		exchange_now.setOnClickListener(this);
		mPlusMinusBox.setPlusClickListener(this);
		mPlusMinusBox.setMinusClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			share(shareStr, weixinStr, url, QQUrl, SNSUtil.GIFT, "" + gid, name.getText().toString(), UserActions.UserActionEnum.GiftCouponShared);
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.GiftCouponShared, getLocalClassName());
		} else if (v.getId() == R.id.remove) {
			// Empty input counts as 1. From "3" the count drops to 2 and minus stays on. From "2"
			// it drops to 1, minus turns off and the box shows 1. At 1 or below the value is left
			// as is and minus is turned off.
			int iCount = TextUtils.isEmpty(mPlusMinusBox.getEditTextValue()) ? 1 : Integer.parseInt(mPlusMinusBox.getEditTextValue());
			if (iCount > 1) {
				if (--iCount == 1) {
					mPlusMinusBox.setMinusButtonOFF();
				}
				mPlusMinusBox.setEditTextValue(iCount);
			} else {
				mPlusMinusBox.setMinusButtonOFF();
			}
		} else if (v.getId() == R.id.add) {
			// Empty input counts as 1, so the first press shows 2. Minus always ends up on after a
			// press.
			int iCount = TextUtils.isEmpty(mPlusMinusBox.getEditTextValue()) ? 1 : Integer.parseInt(mPlusMinusBox.getEditTextValue());
			if (iCount == 1) {
				mPlusMinusBox.setMinusButtonOFF();
			}
			iCount++;
			mPlusMinusBox.setEditTextValue(iCount);
			mPlusMinusBox.setMinusButtonON();
		} else if (v.getId() == R.id.img) {
			// The tag holds the image URL stored by getData, so the viewer opens the gift picture.
			DownImage.getInstance(MallVipGiftExchangeDetailsActivityV2.this).viewPhotos(v.getTag());
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
		} else if (v.getId() == R.id.exchange_now) {
			// If isLogin returns false, this branch does nothing more.
			if (UserUtil.isLogin(this)) {
				if (IdCardIsEmpty) {
					checkDocumentNumber();
				} else {
					check();
				}
			}
		}

	}

	/**
	 * Posts the gift id and, on success, fills every field and the button state from the reply.
	 * This runs from onCreate and again from the load-failure retry.
	 */
	private void getData() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("gid", gid);
		WebAPI.getInstance(this).requestPost(Constant.GET_MALL_GIFT_DETAILS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				// The loading view is hidden as soon as any reply arrives, before its result code
				// is checked.
				mLoadingView.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only 1 (success) and -2 (a message to show) are handled. Any other result
					// leaves the screen without details.
					int result = CheckCallback.checkHttpResult(MallVipGiftExchangeDetailsActivityV2.this, jsonObject);
					if (result == 1) {
						jsonObject = new JSONObject(response).optJSONObject("d");
						// Only the value 1 means an ID number is still missing, and absent keys
						// read as 0.
						IdCardIsEmpty = jsonObject.optInt("IdCardIsEmpty") == 1 ? true : false;
						name.setText(jsonObject.optString("n"));
						// Kept as the raw string because check and doExchanges later send and
						// compare this exact value.
						bonus = jsonObject.optString("b");
						score.setText(jsonObject.optString("b") + getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_points));
						store.setText(getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_store) + jsonObject.optString("sc"));
						info.setText(jsonObject.optString("c"));
						final String imgURL = jsonObject.optString("p");
						// "et" sets the button: 1 enables exchange. -1, 2, 4 and 5 disable it with
						// a grey background and their own labels, and 3 hides it. Any other value
						// leaves the layout default.
						int exchangeType = jsonObject.optInt("et");
						if (exchangeType == 1) {
							exchange_now.setEnabled(true);
							exchange_now.setText(R.string.mall_vip_gift_exchange_details_activity_v2_exchange_now);
						} else if (exchangeType == -1) {
							exchange_now.setEnabled(false);
							exchange_now.setText(R.string.mall_vip_gift_exchange_details_activity_v2_exchange_end);
							exchange_now.setBackgroundResource(R.drawable.gray_radius);
						} else if (exchangeType == 2) {
							exchange_now.setEnabled(false);
							exchange_now.setText(R.string.mall_vip_gift_exchange_details_activity_v2_exchanged);
							exchange_now.setBackgroundResource(R.drawable.gray_radius);
						} else if (exchangeType == 3) {
							exchange_now.setVisibility(View.GONE);
						} else if (exchangeType == 4) {
							exchange_now.setEnabled(false);
							exchange_now.setText(R.string.mall_vip_gift_exchange_details_activity_v2_to_be_continue);
							exchange_now.setBackgroundResource(R.drawable.gray_radius);
						} else if (exchangeType == 5) {
							exchange_now.setEnabled(false);
							exchange_now.setText(R.string.mall_vip_gift_exchange_details_activity_v2_end);
							exchange_now.setBackgroundResource(R.drawable.gray_radius);
						}
						// An "ec" count of 0 hides the exchanged line. Otherwise it reads as
						// "have" plus the count plus the suffix text, but it is hidden again when
						// TjdycUtil.isTjdycByMid is true.
						if (jsonObject.optInt("ec") == 0) {
							exchanged_number.setVisibility(View.GONE);
						} else {
							exchanged_number.setVisibility(View.VISIBLE);
							exchanged_number.setText(getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_have) + jsonObject.optString("ec") + getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_exchange_number));
							if (TjdycUtil.isTjdycByMid(MallVipGiftExchangeDetailsActivityV2.this)) {
								exchanged_number.setVisibility(View.GONE);
							}
						}
						exchange_note.setText(jsonObject.optString("d"));
						shareStr = jsonObject.optString("sr");
						weixinStr = jsonObject.optString("wr");
						QQUrl = jsonObject.optString("au");
						url = jsonObject.optString("wu");
						// The literal string "null" is rejected as well as empty. When
						// Common.getMid returns "61" the image loads at its own size, otherwise
						// into a 60dp square. With no usable URL the default icon is shown.
						if (imgURL != null && !"".equals(imgURL) && !"null".equals(imgURL)) {
							if(Common.getMid(MallVipGiftExchangeDetailsActivityV2.this).equals("61")){
								DownImage.getInstance(MallVipGiftExchangeDetailsActivityV2.this).singleDownloadImg(img, imgURL);
							}else{
								DownImage.getInstance(MallVipGiftExchangeDetailsActivityV2.this).singleDownloadImg(img, imgURL, Common.dip2px(MallVipGiftExchangeDetailsActivityV2.this, 60), Common.dip2px(MallVipGiftExchangeDetailsActivityV2.this, 60));
							}
						} else {
							img.setImageResource(R.drawable.ic_brinotra_head);
						}
						// The tag is set even for an empty URL, because the image click passes it
						// to the photo viewer.
						img.setTag(imgURL);
						// A gift that is exchangeable but needs a reservation hides the button and
						// reuses exchanged_number, in green, for the order notice.
						if (exchangeType == 1 && jsonObject.optInt("isReserve") == 1) {
							exchange_now.setVisibility(View.GONE);
							exchanged_number.setText(getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_need_order));
							exchanged_number.setTextColor(getResources().getColor(R.color.green_text));
						}
					} else if (result == -2) {
						mLoadingView.setMessage(CheckCallback.getMessage(MallVipGiftExchangeDetailsActivityV2.this, jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:" + error.getMessage());
				// Leaves the loading state, so the fail-click listener set in getViews can start
				// another request.
				mLoadingView.setShowLoading(false);
			}
		});
	}

	/**
	 * Only the confirm action (type 1) with non-empty text saves the ID. Empty input or any other
	 * action closes nothing here and sends nothing.
	 */
	private void checkDocumentNumber() {
		LoadingDialog dialog = new LoadingDialog();
		dialog.alertEditDialogNoMessageCallback(this, getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_input_info), getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_input_id_number), getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_confirm), new LoadingDialog.EditCallbackListener() {

			@Override
			public void EditCallback(int type, MyEditText editText) {
				if (type == 1) {
					if (!TextUtils.isEmpty(editText.getText().toString())) {
						modifyDocumentNumber(editText.getText().toString());
					}
				}
			}
		});

	}

	/**
	 * Saves the entered ID number. On success it hides the keyboard and starts the points check,
	 * whose dialogs need this screen. Network errors are silently dropped, leaving the user on the
	 * screen.
	 */
	private void modifyDocumentNumber(final String documentNumber) {
		Map<String, String> map = new HashMap<String, String>();
		// The ID number is sent under the key "c".
		map.put("c", documentNumber);
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MallCardInfoModify, getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.UPDATE_CARDINFO, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int result = CheckCallback.checkHttpResult(MallVipGiftExchangeDetailsActivityV2.this, jsonObject);
					if (result == 1) {
						SystemInfoUtil.closeBoard(MallVipGiftExchangeDetailsActivityV2.this);
						check();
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

	/**
	 * Opens a cancelable progress dialog, then asks the server for the user's current points.
	 * Cancelling closes the dialog and drops every request tagged CHECK_VIP_BONUS.
	 */
	private void check() {
		checkDialog = new LoadingDialog();
		checkDialog.progressDialogShowIsCancelable(this, getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_exchanging), new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkDialog.progressDialogClose();
				WebAPI.getInstance(MallVipGiftExchangeDetailsActivityV2.this).cancelAllByTag(Constant.CHECK_VIP_BONUS);
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		map.put("p", bonus);
		// When Common.checkMall returns 97, the request also carries type "21".
		if (Common.checkMall(this) == 97) {
			map.put("type", "21");
		}
		WebAPI.getInstance(this).requestPost(Constant.CHECK_VIP_BONUS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					// The dialog closes before parsing, so it is gone even if the JSON is
					// malformed.
					checkDialog.progressDialogClose();
					JSONObject jsonObject = new JSONObject(response);
					int result = CheckCallback.checkHttpResult(MallVipGiftExchangeDetailsActivityV2.this, jsonObject);
					if (result == 1) {
						jsonObject = jsonObject.optJSONObject("d");
						String pointStr = jsonObject.optString("p");
						// Points are rounded to two decimals, then compared with the price. For
						// example, with bonus "500" and points 320.5, 500 > 320.5 shows the
						// not-enough dialog and no exchange runs.
						double point = Double.parseDouble(Common.decimalPlace(pointStr, 2));
						if (Double.parseDouble(bonus) > point) {
							new LoadingDialog().alertDialog(MallVipGiftExchangeDetailsActivityV2.this, getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_points_not_enough), getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_current_points) + point + getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_exchange_points) + bonus + getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_point), getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_confirm));
						} else {
							// A "cphp" of 1 means a payment password is needed. An empty entry
							// shows an error and keeps the dialog open. Otherwise the password is
							// stored in pwd before doExchanges runs.
							if (jsonObject.optInt("cphp") == 1) {
								final LoadingDialog dialog = new LoadingDialog();
								dialog.alertEditDialogCallback(MallVipGiftExchangeDetailsActivityV2.this, getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_membership_card_payment_password), getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_pay_password), getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_membership_card_payment_password), getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_not_set_pay_password), getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_exchange), getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_cancel), false, true, new LoadingDialog.EditCallbackListener() {

									@Override
									public void EditCallback(int type, MyEditText editText) {
										if (type == 1) {
											if (TextUtils.isEmpty(editText.getText().toString())) {
												editText.setError(getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_password_not_null));
												editText.requestFocus();
											} else {
												dialog.editDialogDismiss();
												pwd = editText.getText().toString();
												doExchanges();
											}
										} else {
											dialog.editDialogDismiss();
										}
									}
								});

							} else {
								// Without a password the user only confirms, and type 1 starts the
								// exchange. Cancel does nothing.
								new LoadingDialog().alertDialogCallback(MallVipGiftExchangeDetailsActivityV2.this, getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_prompt), getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_current_points) + point + getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_exchange_points) + bonus + getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_point), getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_confirm), getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_cancel), new LoadingDialog.CallbackListener() {

									@Override
									public void callback(int type) {
										if (type == 1) {
											doExchanges();
										}
									}
								});

							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On error the tagged request is cancelled and the progress dialog closed, leaving
				// the user on the details screen.
				WebAPI.getInstance(MallVipGiftExchangeDetailsActivityV2.this).cancelAllByTag(Constant.CHECK_VIP_BONUS);
				Common.println("error:" + error.getMessage());
				checkDialog.progressDialogClose();
			}
		});

	}

	private void doExchanges() {
		// The flag is set before the request goes out, and every exit path (cancel, reply, error)
		// clears it again.
		if (!isChanges) {
			isChanges = true;
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(MallVipGiftExchangeDetailsActivityV2.this, getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_exchanging), new OnClickListener() {

				@Override
				public void onClick(View v) {
					WebAPI.getInstance(MallVipGiftExchangeDetailsActivityV2.this).cancelAllByTag(Constant.DO_EXCHANGE);
					dialog.progressDialogClose();
					isChanges = false;
				}
			});
			Map<String, String> map = new HashMap<String, String>();
			map.put("gid", gid);
			map.put("bonus", bonus);
			// The "pwd" key is added only when check collected a password.
			if (!TextUtils.isEmpty((pwd))) {
				map.put("pwd", pwd);
			}
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MallCardGiftCouponAddBtn, getLocalClassName());
			WebAPI.getInstance(this).requestPost(Constant.DO_EXCHANGE, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The dialog closes and the flag resets on any reply, whether or not the
					// exchange succeeded.
					dialog.progressDialogClose();
					isChanges = false;
					Common.println("response:" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int result = CheckCallback.checkHttpResult(MallVipGiftExchangeDetailsActivityV2.this, jsonObject);
						if (result == 1) {
							Toast.makeText(MallVipGiftExchangeDetailsActivityV2.this, getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_exchange_success), Toast.LENGTH_SHORT).show();
							// When Common.getMid does not return "61", the ticket detail opens
							// with the reply's "gcid" as "cid" and this screen stays underneath.
							// For "61" the ticket list opens and this screen finishes.
							if (!Common.getMid(MallVipGiftExchangeDetailsActivityV2.this).equals("61")) {
								Intent intent = new Intent(MallVipGiftExchangeDetailsActivityV2.this, MallVipGiftTicketDetailActivityV2.class);
								intent.putExtra("cid", jsonObject.optString("gcid"));
								startActivity(intent);
							} else {
								Intent intent = new Intent(MallVipGiftExchangeDetailsActivityV2.this, MallVipGiftTicketListActivityV2.class);
								startActivity(intent);
								finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dialog.progressDialogClose();
					isChanges = false;
				}
			});
		}
	}


	@Override
	protected void onResume() {
		// Adds nothing to the superclass, so returning to this screen does not reload the details.
		super.onResume();

	}

}
