/*
 * Loads one refund's details and shows them with a three-step progress timeline. onCreate reads
 * the oid and cid extras, binds views and listeners, and calls getData. getData posts both ids,
 * then fills in the name, refund code and amount, and the value of rst decides which steps are
 * highlighted. When a load fails, the loading view's retry click calls getData again.
 */
package com.garravio.brinotra.user.groupon;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退款详情
 * 
 */
public class MyRefundDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	/** 退款详情订单id*/
	private int oid;
	
	/**
	 * Read from the "cid" extra and sent with oid in every request.
	 */
	private int cid;
	
	/**头部*/
	private Header header;
	
	/**团购名称*/
	private TextView nameText;
	
	/**退款单号*/
	private TextView codeText;
	
	/**退款数量*/
	private TextView numText;
	
	/**退款金额*/
	private TextView priceText;
	
	/**退款帮助按钮*/
	private TextView helpBtn;
	
	/**流程一图标*/
	private TextView oneIcon;
	
	/**流程一文字*/
	private TextView oneStep;
	
	/**流程一内容*/
	private TextView oneContent;
	
	/**流程一分割线*/
	private View oneDivider;
	
	/**流程一时间*/
	private TextView oneTime;
	
	/**流程二图标*/
	private TextView twoIcon;
	
	/**流程二文字*/
	private TextView twoStep;
	
	/**流程二内容*/
	private TextView twoContent;
	
	/**流程二分割线*/
	private View twoDivider;
	
	/**流程二时间*/
	private TextView twoTime;
	
	/**流程三图标*/
	private TextView threeIcon;
	
	/**流程三文字*/
	private TextView threeStep;
	
	/**流程三内容*/
	private TextView threeContent;
	
	/**流程三时间*/
	private TextView threeTime;
	
	/**流程三提示*/
	private TextView refundTip;
	
	/**加载页面*/
	private LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_refund_details);
		// A missing extra defaults to 0 and is then sent as "0".
		oid = getIntent().getIntExtra("oid", 0);
		cid = getIntent().getIntExtra("cid", 0);
		getView();
		setOnClickListener();
		getData();
		// The request is asynchronous, and Volley delivers replies on the main thread, so this
		// retry listener is in place before any reply arrives.
		loadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getData();
			}
		});
		
	}

	/**
	 * 获取控件
	 */
	private void getView() {
		header = (Header) findViewById(R.id.my_refund_details_header);
		nameText = (TextView) findViewById(R.id.my_refund_details_ticket_name_text);
		codeText = (TextView) findViewById(R.id.my_refund_details_ticket_code_text);
		numText = (TextView) findViewById(R.id.my_refund_details_ticket_num_text);
		priceText = (TextView) findViewById(R.id.my_refund_details_ticket_price_text);
		helpBtn = (TextView) findViewById(R.id.my_refund_details_refund_help_button);
		oneIcon = (TextView) findViewById(R.id.my_refund_details_refund_one_icon);
		oneDivider = findViewById(R.id.my_refund_details_refund_one_divider);
		oneStep = (TextView) findViewById(R.id.my_refund_details_refund_one_step);
		oneTime = (TextView) findViewById(R.id.my_refund_details_refund_one_time);
		oneContent = (TextView) findViewById(R.id.my_refund_details_refund_one_content);
		twoIcon = (TextView) findViewById(R.id.my_refund_details_refund_two_icon);
		twoDivider = findViewById(R.id.my_refund_details_refund_two_divider);
		twoStep = (TextView) findViewById(R.id.my_refund_details_refund_two_step);
		twoTime = (TextView) findViewById(R.id.my_refund_details_refund_two_time);
		twoContent = (TextView) findViewById(R.id.my_refund_details_refund_two_content);
		threeIcon = (TextView) findViewById(R.id.my_refund_details_refund_three_icon);
		threeStep = (TextView) findViewById(R.id.my_refund_details_refund_three_step);
		threeTime = (TextView) findViewById(R.id.my_refund_details_refund_three_time);
		threeContent = (TextView) findViewById(R.id.my_refund_details_refund_three_content);
		refundTip = (TextView) findViewById(R.id.my_refund_details_refund_three_tip);
		loadingView = (LoadingView)findViewById(R.id.loadingpage);
		
		header.setHeaderText(R.string.my_refund_details_activity_refund_detail);
	}
	
	private void setOnClickListener() {
		header.setLeftClickListener(this);
		helpBtn.setOnClickListener(this);
		
	}
	
	private void getData() {
		// Every call, retries included, puts the view back into its loading state.
		loadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", "" + oid);
		map.put("cid", "" + cid);
		WebAPI.getInstance(this).requestPost(Constant.REFUND_DETAILS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					// The loading view is hidden as soon as the body parses as JSON, whatever the
					// result value; a result other than 1 leaves the fields empty.
					loadingView.setVisibility(View.GONE);
					int m = CheckCallback.checkHttpResult(MyRefundDetailsActivity.this, jsonObj);
					if(m == 1) {
						JSONObject json = jsonObj.optJSONObject("d");
						nameText.setText(json.optString("cn"));
						codeText.setText(json.optString("rid"));
						// The amount text is rp followed by the unit string, so "12.5" is shown
						// with the unit appended.
						priceText.setText(json.optString("rp") + getResources().getString(R.string.my_refund_details_activity_refund_yuan));
						int rst = json.optInt("rst");
						// When rst is 0, only step one is highlighted and the other times and the
						// tip are hidden; when rst is 1, all three steps are highlighted and their
						// times and the tip are filled in; any other value leaves the layout as
						// inflated.
						if (rst == 0) {
							oneIcon.setBackgroundResource(R.drawable.circle_red_15);
							oneIcon.setTextColor(getResources().getColor(R.color.white_text));
							oneDivider.setBackgroundColor(getResources().getColor(R.color.red_line));
							oneStep.setTextColor(getResources().getColor(R.color.text_333333));
							oneTime.setText(json.optString("ct"));
							twoTime.setVisibility(View.GONE);
							threeTime.setVisibility(View.GONE);
							refundTip.setVisibility(View.GONE);
							oneContent.setTextColor(getResources().getColor(R.color.text_333333));
						} else if (rst == 1) {
							oneIcon.setBackgroundResource(R.drawable.circle_red_15);
							oneIcon.setTextColor(getResources().getColor(R.color.white_text));
							oneDivider.setBackgroundColor(getResources().getColor(R.color.red_line));
							oneStep.setTextColor(getResources().getColor(R.color.text_333333));
							oneContent.setTextColor(getResources().getColor(R.color.text_333333));
							
							twoIcon.setBackgroundResource(R.drawable.circle_red_15);
							twoIcon.setTextColor(getResources().getColor(R.color.white_text));
							twoDivider.setBackgroundColor(getResources().getColor(R.color.red_line));
							twoStep.setTextColor(getResources().getColor(R.color.text_333333));
							twoContent.setTextColor(getResources().getColor(R.color.text_333333));
							
							// Step three has no divider and its icon text color is left unchanged.
							threeIcon.setBackgroundResource(R.drawable.circle_red_15);
							threeStep.setTextColor(getResources().getColor(R.color.text_333333));
							threeContent.setTextColor(getResources().getColor(R.color.text_333333));
							
							oneTime.setText(json.optString("ct"));
							twoTime.setText(json.optString("ut"));
							threeTime.setText(json.optString("rt"));
							refundTip.setVisibility(View.VISIBLE);
							// The tip is built from a leading string, the server's tel value and a
							// closing string.
							refundTip.setText(getResources().getString(R.string.my_refund_details_activity_not_get_refund) + json.optString("tel") + getResources().getString(R.string.my_refund_details_activity_website_query));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Common.println("error:" + arg0.getMessage());
				// The loading view leaves its loading state, and its retry click calls getData
				// again.
				loadingView.setShowLoading(false);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The header's left click comes here too, and the activity finishes only for a view whose
		// id is R.id.new_back.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.my_refund_details_refund_help_button) {
			
		}
	}

}
