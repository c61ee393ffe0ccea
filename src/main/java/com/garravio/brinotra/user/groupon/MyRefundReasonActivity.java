/*
 * Shows a refund form for one item identified by the intent's cid: it loads the item's details and
 * a list of reasons to pick from, then posts the chosen reason back to the server. onCreate reads
 * cid and type, binds views and listeners, then calls getData. The reply goes to setData, which
 * fills the page and builds the reason rows through setRefundList. Tapping a row runs
 * selectRefund, which stores the row's key in refundId. The new_share branch of onClick checks
 * refundId and the typed text, asks for confirmation, then calls refund. A type of 0 or 1 picks
 * between two pairs of endpoints and two details screens, and on success the activity finishes
 * with the result code REFUND_REASON.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRefundReasonActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Result code passed to setResult after a successful submission, distinct from RESULT_OK (-1)
	 * and RESULT_CANCELED (0), so the caller can tell a completed refund apart.
	 */
	public static final int REFUND_REASON = 1000;
	private Header mHeader;
	private TextView warn, refundText, name, price;
	private LinearLayout refundListLin;
	/**
	 * cid is -1 when the intent lacks it; refundId stays -1 until a reason row is tapped, and
	 * onClick uses that to block submission; gid is filled from the server reply for the details
	 * screen; type defaults to 0.
	 */
	private int cid, refundId = -1, gid, type = 0;
	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_group_refund_reason);
		cid = getIntent().getIntExtra("cid", -1);
		type = getIntent().getIntExtra("type", 0);
		// Views must be bound before listeners are attached and before getData runs, since both
		// use the fields that getView assigns.
		getView();
		setOnClickListener();
		getData();
	}

	/**
	 * 获取控件
	 */
	private void getView() {
		this.mHeader = (Header) findViewById(R.id.header);
		mHeader.setRightText(R.string.my_refund_reason_activity_apply_refund);
		mHeader.setHeaderText(R.string.my_refund_reason_activity_submit_apply);
		this.refundListLin = (LinearLayout) findViewById(R.id.refund_list);
		this.warn = (TextView) findViewById(R.id.warn);
		this.name = (TextView) findViewById(R.id.name);
		this.price = (TextView) findViewById(R.id.price);
		this.refundText = (TextView) findViewById(R.id.refund_text);
		this.mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// Tapping the failure page repeats the whole details request.
		this.mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	/**
	 * 设置点击事件
	 */
	private void setOnClickListener() {
		this.mHeader.setLeftClickListener(this);
		this.mHeader.setRightClickListener(this);
		this.name.setOnClickListener(this);
	}

	/**
	 * Rebuilds the reason rows from scratch, one inflated row per array element showing its 'v'
	 * text, and tags both the row and its image with the integer 'k' so taps can be matched back;
	 * clearing first keeps a repeated load from doubling the list.
	 */
	private void setRefundList(JSONArray jsonArray) {
		this.refundListLin.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			View view = LayoutInflater.from(this).inflate(
					R.layout.my_group_refund_reason_item, null);
			TextView refundText = (TextView) view
					.findViewById(R.id.refund_text);
			ImageView refundImg = (ImageView) view.findViewById(R.id.refund_img);
			refundText.setText(jsonObject.optString("v"));
			// selectRefund compares against this image tag; a missing 'k' becomes 0 through
			// optInt.
			refundImg.setTag(jsonObject.optInt("k"));
			view.setTag(jsonObject.optInt("k"));
			View line = view.findViewById(R.id.line);
			// the last item has no divider
			if (i == jsonArray.length() - 1) {
				line.setVisibility(View.GONE);
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row tag is an Integer, so toString and parseInt recover the key; for
					// example, tag 3 calls selectRefund(3).
					selectRefund(Integer.parseInt(v.getTag().toString()));
				}
			});
			this.refundListLin.addView(view);
		}
	}

	/**
	 * Walks every row and marks each row whose image tag equals the tapped key as selected, and
	 * the rest as unselected. refundId changes only on a match, so with rows keyed 1 and 2,
	 * tapping 2 sets refundId to 2 and clears row 1; two rows sharing a key would both show as
	 * selected.
	 */
	private void selectRefund(int tag) {
		for (int i = 0; i < this.refundListLin.getChildCount(); i++) {
			ImageView refundImg = (ImageView) this.refundListLin.getChildAt(i).findViewById(R.id.refund_img);
			if (Integer.parseInt(refundImg.getTag().toString()) == tag) {
				this.refundId = tag;
				refundImg.setImageResource(R.drawable.btn_selected);
			} else {
				refundImg.setImageResource(R.drawable.btn_unselected);
			}
		}
	}

	/**
	 * Hides the loading view, then parses the reply. When checkHttpResult returns 1, the top-level
	 * gid, t, n and gp fields fill the page and 'rl' builds the reasons; otherwise the server
	 * message is put on the loading view. A parse failure is only printed.
	 */
	private void setData(String str) {
		try {
			mLoadingView.setVisibility(View.GONE);
			JSONObject jsonObject = new JSONObject(str);
            Common.println(str);
			if(CheckCallback.checkHttpResult(this, jsonObject)==1){
				this.gid = jsonObject.optInt("gid");
				this.warn.setText(jsonObject.optString("t"));
				this.name.setText(jsonObject.optString("n"));
				this.price.setText("￥" + jsonObject.optString("gp"));
				setRefundList(jsonObject.optJSONArray("rl"));
			}else{
				mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Posts cid to the details endpoint chosen by type; for a type other than 0 or 1 the url stays
	 * empty. The success listener hands the raw body to setData, and on error only the spinner is
	 * turned off.
	 */
	private void getData() {
		this.mLoadingView.setShowLoading(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("cid", cid+"");
		String url = "";
		if (type == 0) {
			url = Constant.GET_REFUND_REASON_DETAILS;
		}else if (type == 1) {
			url = Constant.GET_SALE_REFUND_REASON_DETAILS;
		}
		WebAPI.getInstance(this).requestPost(url,params,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						setData(response);
						Common.println(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
						Common.println("error:"+error.getMessage());
					}
				});
	}

	/**
	 * Sends cid, the typed text as r and the selected key as rid to the submit endpoint for the
	 * current type, logging a behaviour event first. On result 1 it returns REFUND_REASON and
	 * finishes; otherwise the activity stays open.
	 */
	private void refund() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cid", cid+"");
		params.put("r", refundText.getText().toString());
		params.put("rid", refundId+"");
		String url = "";
		if (type == 0) {
			url = Constant.GET_REFUND_REASON;
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.GrouponRefundAdd, getLocalClassName());
		}else if (type == 1) {
			url = Constant.GET_SALE_REFUND_REASON;
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ProductOrderRefundBtn, getLocalClassName());
		}
		WebAPI.getInstance(this).requestPost(url,params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if (CheckCallback
									.checkHttpResult(MyRefundReasonActivity.this, obj) == 1) {
								setResult(REFUND_REASON);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
						Common.println("error:"+error.getMessage());
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			// Checks in order: a reason must be picked; when the picked key is 9999 the typed text
			// must also be non-empty; only then does the confirmation dialog appear.
			if (refundId == -1) {
				Toast.makeText(this,
						getResources().getString(R.string.my_refund_reason_activity_choose_one_kind), Toast.LENGTH_SHORT)
						.show();
			} else if (refundId == 9999
					&& TextUtils.isEmpty(refundText.getText().toString())) {
				Toast.makeText(this,
						getResources().getString(R.string.my_refund_reason_activity_input_refund_reson),
						Toast.LENGTH_SHORT).show();
			} else {
				LoadingDialog alertDialog = new LoadingDialog();
				alertDialog.alertDialogCallback(this, getResources().getString(R.string.my_refund_reason_activity_prompt),
						getResources().getString(R.string.my_refund_reason_activity_not_use), getResources().getString(R.string.my_refund_reason_activity_continue),
						getResources().getString(R.string.my_refund_reason_activity_not_back), new LoadingDialog.CallbackListener() {
							@Override
							public void callback(int type) {
								// Only a callback value of 1 triggers refund; this parameter
								// shadows the activity's type field.
								if (type == 1) {
									refund();
								} 
							}
						});
			}
		} else if (v.getId() == R.id.name) {
			if (type == 0) {
				Intent intent;
				// ReleaseConfig decides which groupon details screen opens; both receive gid.
				if (ReleaseConfig.isOldGroupon(this)) {
					intent = new Intent(this, DetailsActivity_v2.class);
				}else{
					intent = new Intent(this, GrouponDetailsActivity.class);
				}
				intent.putExtra("gid", gid);
				startActivity(intent);
			}else if (type == 1) {
				Intent intent = new Intent(this, SaleDetailsActivityV3.class);
				// For type 1 the same gid from the reply is sent under the key pid.
				intent.putExtra("pid", gid);
				startActivity(intent);
			}

		}
	}
	
}
