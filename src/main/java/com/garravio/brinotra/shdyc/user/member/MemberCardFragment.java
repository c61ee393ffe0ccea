/*
 * Shows the user's member card and the entry points around it. After the views are bound, getData
 * posts an empty request and setData fills the card number and starts a worker-thread download of
 * the card background. Taps open the card package screen in two modes, the bind flow, a QR scanner
 * and the points list. onActivityResult reloads the card after a register or bind result, and
 * passes scanned QR text on to MultiQRUtil.
 */
package com.garravio.brinotra.shdyc.user.member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.vipcard.MallVipBindFragment;
import com.garravio.brinotra.vipcard.MallVipPointsQureyListActivityV2;
import com.garravio.brinotra.vipcard.MallVipRegisterFragment;
import com.garravio.brinotra.vipcard.MallVipRegisterOrBindActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCardFragment extends Fragment implements View.OnClickListener {
	private View view;
	private Activity mActivity;
	private TextView cardApply, cardBind, cardCheckin, cardPointQuery,
			cardPackage, noCard, cardNumber;
	private View cardLin;
	private LoadingView mLoadingView;
	Bitmap bitmap;
	private boolean hasCard = false;
	/**
	 * When non-empty, the bind button first shows this text in a prompt; when empty, the bind
	 * screen opens directly.
	 */
	private String cardMessage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.member_card, container, false);
		// Kept for later use from network callbacks and the download thread.
		mActivity = getActivity();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views must be bound first, because getData and setData use mLoadingView and the card
		// widgets.
		getViews();
		getData();
		super.onActivityCreated(savedInstanceState);
	}

	private void getViews() {
		cardApply = (TextView) view.findViewById(R.id.apply);
		cardBind = (TextView) view.findViewById(R.id.bind);
		cardCheckin = (TextView) view.findViewById(R.id.checkin);
		cardPointQuery = (TextView) view.findViewById(R.id.point_query);
		cardPackage = (TextView) view.findViewById(R.id.card_package);
		noCard = (TextView) view.findViewById(R.id.member_nocard);
		cardNumber = (TextView) view.findViewById(R.id.member_card_number);
		cardLin = view.findViewById(R.id.vipcard_con);

		// The margins of 12 on each side match the 24 subtracted. For example, a width of 1080
		// gives w = 1056 and h = (int)(1056 * 0.63) = 665.
		int w = Common.getWidth(mActivity) - 24;
		int h = (int) (w * 0.63);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cardLin
				.getLayoutParams();
		lp.width = w;
		lp.height = h;
		lp.setMargins(12, 12, 12, 12);
		cardLin.setLayoutParams(lp);

		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		cardApply.setOnClickListener(this);
		cardBind.setOnClickListener(this);
		cardCheckin.setOnClickListener(this);
		cardPointQuery.setOnClickListener(this);
		cardPackage.setOnClickListener(this);
		cardLin.setOnClickListener(this);
	}

	/**
	 * 加载会员卡
	 */
	private void getData() {
		mLoadingView.setShowLoading(true);
		// No parameters are added; the request body is an empty map.
		Map<String, String> map = new HashMap<String, String>();

		WebAPI.getInstance(mActivity).requestPost(Constant.JOYCITY_MEMBER,
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						setData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
						Common.println("error:" + error.getMessage());
					}
				});
	}

	private void setData(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
			// CheckCallback codes: 1 shows the card, -1 stops the loading spinner, and -2 shows
			// the server's message on the loading page. Other codes change nothing.
			if (m == 1) {
				mLoadingView.setVisibility(View.GONE);
				// Unlike the detail screen, these fields are read from the top level of the
				// response, not from a "d" object.
				String photo = jsonObject.optString("bp");
				String number = jsonObject.optString("cn");

				cardNumber.setText("NO." + number);
				downCardBGImage(photo);
			} else if (m == -1) {
				mLoadingView.setShowLoading(false);
			} else if (m == -2) {
				mLoadingView.setMessage(CheckCallback.getMessage(mActivity,
						jsonObject));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载卡图片
	 */
	public void downCardBGImage(final String uri) {
		
		// Taken from the current layout size, which is 0 until the view has been measured.
		int widthpx = cardLin.getWidth();
		int heightpx = cardLin.getHeight();

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					bitmap = ImageUtil.getRoundBitmapFromUrl(Common
							.getFullImgURL(uri, widthpx, heightpx, 0),5);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Depends on mActivity still being set when the download finishes.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
						cardLin.setBackgroundDrawable(drawable);
					}
				});
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branches test resultCode, not requestCode. A register or bind result reloads the
		// card, and a scanner result carries the decoded text in the "str" extra.
		if (resultCode == MallVipRegisterFragment.REGISTER_CARD) {
			getData();
		} else if (resultCode == MallVipBindFragment.CARD_BIND) {
			getData();
		} else if (resultCode == CaptureActivity.QR) {
			// Only this branch reads data, so a QR result must come with an intent.
			String qrContent = data.getStringExtra("str");
			MultiQRUtil mqu = new MultiQRUtil(mActivity);
			mqu.checkQR(qrContent, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.apply) {
			// The same package screen is opened with type 0 here and type 1 for the card package
			// button; the adapter shows the claimed label only for type 0.
			Intent intent = new Intent(mActivity, MemberCardPackageActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
		} else if (v.getId() == R.id.bind) {
			
			if(TextUtils.isEmpty(cardMessage)) {
				Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivity.class);
				intent.putExtra("isBind", true);
				// Started for a result so that the bind result code triggers a reload in
				// onActivityResult.
				startActivityForResult(intent, MallVipBindFragment.CARD_BIND);
			}else {
				LoadingDialog dialog = new LoadingDialog();
				dialog.alertDialogCallback(mActivity, getResources()
						.getString(R.string.member_card_fragment_prompt), cardMessage, getResources()
						.getString(R.string.member_card_fragment_know), getResources()
						.getString(R.string.member_card_fragment_cancel), new LoadingDialog.CallbackListener() {
							
							@Override
							public void callback(int type) {
								// Only the confirm choice (type 1) continues to the bind screen;
								// cancel does nothing.
								if (type == 1) {
									Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivity.class);
									intent.putExtra("isBind", true);
									startActivityForResult(intent, MallVipBindFragment.CARD_BIND);
								}
							}
						});
			}
			
			
		} else if (v.getId() == R.id.checkin) {
			Intent intent = new Intent(mActivity, CaptureActivity.class);
			startActivityForResult(intent, CaptureActivity.QR);
		} else if (v.getId() == R.id.point_query) {
			Intent intent = new Intent(mActivity, MallVipPointsQureyListActivityV2.class);
			startActivity(intent);
		} else if (v.getId() == R.id.card_package) {
			Intent intent = new Intent(mActivity, MemberCardPackageActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		} else if (v.getId() == R.id.card_lin) {

		}

	}
}
