/*
 * Shows a refund form for one order identified by the intent's oid, and lets the user choose how
 * many units to refund, capped by the intent's num. onCreate reads oid, maxNum and type, binds
 * views, then calls getData. For type 0, the details request goes through getOrderRefundReason
 * into setData, which reads the nested 'd' object, stores the unit price and builds the reason
 * rows. The quantity box and its add and remove buttons update num and show price times num.
 * Submitting checks the chosen reason, asks for confirmation and, for type 0, posts through
 * orderRefund. On success it opens MyRefundComfirmActivity, and when that returns REFUND_REASON
 * this activity finishes with the same code and the oid.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.PlusMinusBox;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退款 原因填写
 */
public class MyRefundReasonActivityV2 extends BaseActivity implements View.OnClickListener{
	/**
	 * Used both as the request code for the confirmation screen and as the result code returned to
	 * the caller along with oid.
	 */
	public static final int REFUND_REASON = 1000;
	private Header mHeader;
	private TextView mWarnText, refundText,  mTitleText, mPriceText;
	private LinearLayout refundListLin;
	/**
	 * refundId stays -1 until a reason row is tapped, which blocks submission; gid comes from the
	 * reply and goes to the details screens.
	 */
	private int refundId = -1, gid, type = 0;
	private LoadingView mLoadingView;
	private PlusMinusBox mNumBox;
	private View mNumberView;
	/**
	 * Order id from the intent, 0 if absent; it is sent with both requests and returned to the
	 * caller on completion.
	 */
	private int oid = 0;

	/**
	 * Chosen quantity, starting at 1 to match the box's initial value; maxNum is the limit from
	 * the intent's num extra (0 if absent), and price is the unit price parsed from the reply.
	 */
	private int num = 1;
	private int maxNum = 0;
	private float price = 0.0f;
	private ImageButton mAdd, mReduce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_group_refund_reason);
		oid = getIntent().getIntExtra("oid", 0);
		// Must be read before getView, which passes maxNum to the quantity box as its limit.
		maxNum = getIntent().getIntExtra("num", 0);
		type = getIntent().getIntExtra("type", 0);
		getView();
		setOnClickListener();
		getData();
	}

	/**
	 * 获取控件
	 */
	private void getView() {
		this.mHeader = (Header) findViewById(R.id.header);
		mHeader.setRightText(R.string.my_refund_reason_activity_v2_apply_refund);
		mHeader.setHeaderText(R.string.my_refund_reason_activity_v2_submit_apply);
		this.refundListLin = (LinearLayout) findViewById(R.id.refund_list);
		mNumberView = findViewById(R.id.refund_number_layout);
		// This screen makes the quantity row in the shared layout visible.
		mNumberView.setVisibility(View.VISIBLE);
		this.mWarnText = (TextView) findViewById(R.id.warn);
		this.mTitleText = (TextView) findViewById(R.id.name);
		this.mPriceText = (TextView) findViewById(R.id.price);
		this.refundText = (TextView) findViewById(R.id.refund_text);
		mNumBox = (PlusMinusBox) findViewById(R.id.refund_number);
		mNumBox.setEditTextValue(1, maxNum);
		// Typed edits update num and the price text; for example, a unit price of 12.5 and 3 units
		// shows ￥37.5. This path prints the raw float without Common.decimalPlace, unlike the add
		// and remove handlers.
		mNumBox.edit(new PlusMinusBox.IPlusMinusBoxInfoListener() {
			
			@Override
			public void PlusMinusBoxInfo(int num) {
				MyRefundReasonActivityV2.this.num = num;
				float pay = price*MyRefundReasonActivityV2.this.num;
				mPriceText.setText("￥"+pay);
			}
		});
		// The box's own add and remove buttons are taken over here so that onClick can route them.
		mAdd = (ImageButton) mNumBox.findViewById(R.id.add);
		mReduce = (ImageButton) mNumBox.findViewById(R.id.remove);
		this.mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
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
		this.mTitleText.setOnClickListener(this);
		this.mAdd.setOnClickListener(this);
		this.mReduce.setOnClickListener(this);
	}

	/**
	 * 填充退款原因
	 * @param jsonArray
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
					selectRefund(Integer.parseInt(v.getTag().toString()));
				}
			});
			this.refundListLin.addView(view);
		}
	}

	/**
	 * 选中的退款原因
	 * @param tag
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
	 * Values sit under 'd' here; getJSONObject throws when 'd' is missing, which ends in the
	 * catch. Float.valueOf needs a numeric 'up' string; an empty one throws NumberFormatException
	 * rather than JSONException.
	 */
	private void setData(String str) {
		try {
			mLoadingView.setVisibility(View.GONE);
			JSONObject jsonObject = new JSONObject(str);
            Common.println("============= refund ============== "+str);
			if(CheckCallback.checkHttpResult(this, jsonObject)==1){
				JSONObject data;
				data = jsonObject.getJSONObject("d");
				this.gid = data.optInt("gid");
				this.mWarnText.setText(data.optString("t"));
				this.mTitleText.setText(data.optString("gn"));
				this.price = Float.valueOf(data.optString("up"));
				Common.println("price= " + price);
				Common.println("num= " + num);
				// num is still 1 on the first load, so the price text starts as one unit's price;
				// for example, up "19.9" shows ￥19.9.
				float pay = price*num;
				this.mPriceText.setText("￥" + pay);
				setRefundList(data.optJSONArray("rl"));
			}else{
				mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Posts oid to the order details endpoint; the body goes to setData, while an error only stops
	 * the spinner.
	 */
	private void getOrderRefundReason(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("oid", oid+"");
		WebAPI.getInstance(this).requestPost(Constant.GET_ORDER_REFUND_REASON_DETAILS,params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						setData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
					}
				});
	}
	
	/**
	 * Sends oid, the quantity as c, the reason key as rid and the typed text as r, after logging a
	 * behaviour event. On result 1 it opens the confirmation screen for a result instead of
	 * finishing; any other result shows a failure toast.
	 */
	private void orderRefund(){
		Common.println("oid: "+oid+"--Num: "+num+"--RefundId: "+refundId+"--Reason: "+refundText.getText().toString());
		Map<String, String> params = new HashMap<String, String>();
		params.put("oid", oid+"");
		params.put("c", num+"");
		params.put("rid", refundId+"");
		params.put("r", refundText.getText().toString());
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.GrouponRefundAdd, getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.REFUND_FROM_ORDER,params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println("orderRefund: "+response);
						try {
							JSONObject obj = new JSONObject(response);
							if (CheckCallback
									.checkHttpResult(MyRefundReasonActivityV2.this, obj) == 1) {
								//退款成功
								Intent intent = new Intent(MyRefundReasonActivityV2.this, MyRefundComfirmActivity.class);
								// The outcome comes back through onActivityResult with the result
								// code REFUND_REASON.
								startActivityForResult(intent,REFUND_REASON);
							}else{
								Toast.makeText(MyRefundReasonActivityV2.this, getResources().getString(R.string.my_refund_reason_activity_v2_refund_failed), Toast.LENGTH_SHORT).show();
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
	 * Shows the spinner and, for type 0, starts getOrderRefundReason, which carries its own
	 * endpoint and oid.
	 */
	private void getData() {
		this.mLoadingView.setShowLoading(true);
		Map<String, String> params = new HashMap<String, String>();
		String url = "";
		if (type == 0) {
			url = Constant.GET_ORDER_REFUND_REASON_DETAILS;
			getOrderRefundReason();
		}else if (type == 1) {
			url = Constant.GET_SALE_REFUND_REASON_DETAILS;
		}
	}

	/**
	 * For type 0 this hands off to orderRefund, which reads refundId and the typed text again
	 * itself.
	 */
	private void refund() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("r", refundText.getText().toString());
		params.put("rid", refundId+"");
		if (type == 0) {
			orderRefund();
		}else if (type == 1) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			// A reason must be picked, and for key 9999 the typed text must also be non-empty,
			// before the confirmation dialog is shown.
			if (refundId == -1) {
				Toast.makeText(this,
						getResources().getString(R.string.my_refund_reason_activity_v2_choose_one_kind), Toast.LENGTH_SHORT)
						.show();
			} else if (refundId == 9999
					&& TextUtils.isEmpty(refundText.getText().toString())) {
				Toast.makeText(this,
						getResources().getString(R.string.my_refund_reason_activity_v2_input_refund_reson),
						Toast.LENGTH_SHORT).show();
			} else {
				LoadingDialog alertDialog = new LoadingDialog();
				alertDialog.alertDialogCallback(this, getResources().getString(R.string.my_refund_reason_activity_v2_prompt),
						getResources().getString(R.string.my_refund_reason_activity_v2_not_use), getResources().getString(R.string.my_refund_reason_activity_v2_continue),
						getResources().getString(R.string.my_refund_reason_activity_v2_not_back), new LoadingDialog.CallbackListener() {
							@Override
							public void callback(int type) {
								// A callback value of 1 proceeds; this parameter shadows the
								// activity's type field.
								if (type == 1) {
									refund();
								} 
							}
						});
			}
		} else if (v.getId() == R.id.name) {
			if (type == 0) {
				Intent intent = new Intent(this, GrouponDetailsActivity.class);
				// The gid stored by setData decides which item the details screen shows.
				intent.putExtra("gid", gid);
				startActivity(intent);
			}else if (type == 1) {
				Intent intent = new Intent(this, SaleDetailsActivityV3.class);
				intent.putExtra("pid", gid);
				startActivity(intent);
			}

		} else if (v.getId() == R.id.remove) {
			// The box lowers its value and reports the new count, and num and the total are
			// recomputed; for example, going from 3 to 2 units at 12.5 gives 25.0 before
			// Common.decimalPlace formats it to 2 places.
			mNumBox.remove(new PlusMinusBox.IPlusMinusBoxInfoListener() {
				@Override
				public void PlusMinusBoxInfo(int num) {
					MyRefundReasonActivityV2.this.num = num;
					float pay = price*MyRefundReasonActivityV2.this.num;
					mPriceText.setText("￥"+Common.decimalPlace(""+pay, 2));
				}
			});
		} else if(R.id.add == v.getId()){
			// Raises the value through the box and recomputes and formats the total the same way
			// as remove.
			mNumBox.add(new PlusMinusBox.IPlusMinusBoxInfoListener() {
				
				@Override
				public void PlusMinusBoxInfo(int num) {
					MyRefundReasonActivityV2.this.num = num;
					float pay = price*MyRefundReasonActivityV2.this.num;
					mPriceText.setText("￥"+Common.decimalPlace(""+pay, 2));
				}
			});
			
		}
	}
	

	/**
	 * Acts only on the REFUND_REASON result code from the confirmation screen, passing the oid
	 * back so the caller knows which order was refunded; any other result leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == REFUND_REASON) {
			Intent intent = new Intent();
			intent.putExtra("oid", oid);
			setResult(REFUND_REASON, intent);
			finish();
		}
	}
}
