/*
 * Shows one card's details, where the card is chosen by the "id" intent extra, and lets the user
 * claim it. onCreate reads the views and the id, then getData posts the id and fills the text, the
 * claim state and a rounded background image loaded on a worker thread. receiveNow posts the claim
 * and sets isGot on success. Both back paths then return CARD_RESET to the caller only when isGot
 * is set. The id must be read in getViews before getData runs, since the request sends it.
 */
package com.garravio.brinotra.shdyc.user.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCardDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Header mHeader;
	private View cardImg;
	/**
	 * Empty until getViews copies the "id" extra into it; every request sends it as "ecid".
	 */
	private String cardId = "";
	private TextView receiveState, instructions, content;
	Bitmap bitmap;
	private LoadingDialog dialog;
	/**
	 * Result code handed to setResult when a card was claimed on this screen, so the caller can
	 * tell whether to refresh.
	 */
	public static int CARD_RESET = 100; // 修改卡状态
	/**
	 * Set only by a successful claim in receiveNow. The back button handlers read it to choose the
	 * result; a card shown as already claimed by getData does not set it.
	 */
	private boolean isGot = false;
	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_card_detail);
		// Must run before getData, which uses cardId and mLoadingView assigned here.
		getViews();
		getData();
		setOnCallbackListener();
	}

	private void getViews() {
		cardId = getIntent().getStringExtra("id");

		cardImg = this.findViewById(R.id.vipcard_con);
		// The 12-pixel margins on each side add up to the 24 subtracted. For example, a 720-pixel
		// screen gives w = 696 and h = (int)(696 * 0.63) = 438, a fixed card aspect ratio.
		int w = Common.getWidth(this) - 24;
		int h = (int) (w * 0.63);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cardImg
				.getLayoutParams();
		lp.width = w;
		lp.height = h;
		lp.setMargins(12, 12, 12, 12);
		cardImg.setLayoutParams(lp);

		mHeader = (Header) this.findViewById(R.id.header);
		mHeader.setHeaderText(R.string.member_card_detail_activity_member_card_detail);
		receiveState = (TextView) this.findViewById(R.id.receive_state);
		instructions = (TextView) this.findViewById(R.id.instructions);
		content = (TextView) this.findViewById(R.id.content);

		dialog = new LoadingDialog();
		mLoadingView = (LoadingView) this.findViewById(R.id.loadingpage);
		// The retry tap on the failure page simply reissues the detail request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void setOnCallbackListener() {
		mHeader.setLeftClickListener(this);
		receiveState.setOnClickListener(this);
	}

	/**
	 * 下载卡图片
	 */
	public void downCardBGImage(final String uri) {
		// The size is read on the calling thread before the worker starts and becomes part of the
		// image URL. If the view has not been laid out yet, both values are 0.
		int widthpx = cardImg.getWidth();
		int heightpx = cardImg.getHeight();

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// Blocking network load plus corner rounding (radius argument 5), so it runs
					// off the UI thread. Any exception is only printed, and bitmap keeps its
					// previous value.
					bitmap = ImageUtil.getRoundBitmapFromUrl(Common
							.getFullImgURL(uri, widthpx, heightpx, 0), 5);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// View changes must happen on the UI thread, so the drawable is applied there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
						cardImg.setBackgroundDrawable(drawable);
					}
				});
			}
		}).start();

	}

	/**
	 * 获取卡包详情
	 */
	private void getData() {
		// The loading page is shown again on each call, including retries from the failure page.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("ecid", cardId);
		WebAPI.getInstance(this).requestPost(Constant.GET_ECARD_DETAIL,
				map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							// The loading page is hidden as soon as any response arrives, before
							// the result code is checked.
							mLoadingView.setVisibility(View.GONE);
							JSONObject jsonObject = new JSONObject(response);
							int m = CheckCallback.checkHttpResult(
									MemberCardDetailActivity.this, jsonObject);
							// Only result 1 fills the screen; any other code leaves the fields
							// empty. The card fields live in the "d" object of the response.
							if (m == 1) {
								JSONObject data = new JSONObject(response)
										.optJSONObject("d");
								String photo = data.optString("photo");
								String con = data.optString("content");
								String desc = data.optString("desc");
								int haveGet = data.optInt("haveGet");
								// Starts the background image download in parallel with the text
								// updates below.
								downCardBGImage(photo);
								content.setText(con);
								instructions.setText(desc);
								// Any non-zero haveGet marks the card as claimed: grey "got" text,
								// and the claim button stops taking clicks.
								if (haveGet != 0) {
									receiveState
											.setText(getResources()
													.getString(
															R.string.member_card_detail_activity_member_got));
									receiveState.setTextColor(getResources()
											.getColor(R.color.light_grey_text));
									receiveState.setClickable(false);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						// Leaves the loading page up in its non-loading state, where the retry
						// listener from getViews can call getData.
						mLoadingView.setShowLoading(false);
					}
				});
	}

	/**
	 * 立刻领取
	 */
	private void receiveNow() {
		// The cancel action both closes the dialog and drops pending requests under the
		// APPLY_ECARD tag, so a late reply is not handled.
		dialog.progressDialogShowIsCancelable(this, getResources().getString(
				R.string.member_card_detail_activity_waiting),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.progressDialogDismiss();
						WebAPI.getInstance(MemberCardDetailActivity.this)
								.cancelAllByTag(Constant.APPLY_ECARD);
					}
				});
		Map<String, String> map = new HashMap<String, String>();
		map.put("ecid", cardId);

		// The user action is recorded before the claim request is sent, whether or not the claim
		// succeeds.
		Common.uploadBehavior(getApplicationContext(),
				UserActions.UserActionEnum.MallECardAdd, getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.APPLY_ECARD,
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int m = CheckCallback.checkHttpResult(
									MemberCardDetailActivity.this, jsonObject);
							// On success the button switches to the same grey, unclickable "got"
							// state that getData uses, and isGot is set for the back handlers. Any
							// other code just closes the dialog.
							if (m == 1) {
								dialog.progressDialogDismiss();
								receiveState
										.setText(getResources()
												.getString(
														R.string.member_card_detail_activity_member_got));
								receiveState.setTextColor(getResources()
										.getColor(R.color.light_grey_text));
								receiveState.setClickable(false);
								isGot = true;
							} else {
								dialog.progressDialogDismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						dialog.progressDialogDismiss();
						// Network failure offers a retry. Callback type 1 calls receiveNow again,
						// which opens a new progress dialog and reposts the claim.
						dialog.alertDialogCallback(
								MemberCardDetailActivity.this,
								getResources()
										.getString(
												R.string.member_card_detail_activity_request_failed),
								getResources()
										.getString(
												R.string.member_card_detail_activity_network_problem),
								getResources()
										.getString(
												R.string.member_card_detail_activity_retry),
								getResources()
										.getString(
												R.string.member_card_detail_activity_cancel),
								new LoadingDialog.CallbackListener() {

									@Override
									public void callback(int type) {
										if (type == 1)
											receiveNow();
									}
								});
					}
				});
	}

	@Override
	public void onClick(View v) {
		// new_back is the header's left button, wired in setOnCallbackListener.
		if (v.getId() == R.id.new_back) {
			if (isGot) {
				Intent intent = new Intent();
				setResult(CARD_RESET, intent);
			}
			finish();
		} else if (v.getId() == R.id.receive_state)
			receiveNow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the header back button so both ways out report the claim. Returning true
		// consumes the key; other keys return false without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isGot) {
				Intent intent = new Intent();
				setResult(CARD_RESET, intent);
			}
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
