/*
 * Shows the payment types from the "data" extra as a single-choice list, with the previously saved
 * choice marked as selected. Tapping a row saves its pt string in PaymentData and returns
 * PAYMENT_SELECTED; the back button finishes without setting a result. The caller then reads the
 * choice back with PaymentUtil.getSelectPayment.
 */
package com.garravio.brinotra.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.PaymentData;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式：extra "data" 是支付方式列表 {pn, pt} 的 JSON 串。
 * 选中后把 pt 存进 PaymentData，以结果码 2222 返回，调用页面再用 PaymentUtil.getSelectPayment 读回。
 */
public class PaymentListActivityV2 extends BaseActivity implements View.OnClickListener {

	/** 选好支付方式的结果码 */
	public static final int PAYMENT_SELECTED = 2222;

	private Header header;
	private LinearLayout payList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_list_activity_v2);
		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.payment_list_activity_v2_choose_pay_way);
		header.setLeftClickListener(this);
		payList = (LinearLayout) findViewById(R.id.pay_list);
		JSONArray payJsonArray;
		try {
			payJsonArray = new JSONArray(getIntent().getStringExtra("data"));
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON in "data" falls back to an empty array, which leaves the list empty.
			payJsonArray = new JSONArray();
		}
		// 上次选过的支付方式显示为选中
		String selectPt = PaymentData.getPaymentType(this);
		for (int i = 0; i < payJsonArray.length(); i++) {
			JSONObject jsonObject = payJsonArray.optJSONObject(i);
			View view = LayoutInflater.from(this).inflate(R.layout.payment_list_item_v2, payList, false);
			ImageView img = (ImageView) view.findViewById(R.id.payment_list_item_img);
			TextView name = (TextView) view.findViewById(R.id.payment_list_item_name);
			ImageView radio = (ImageView) view.findViewById(R.id.payment_list_item_radio);
			PayWayListView.setPayIcon(img, jsonObject.optInt("pt"));
			name.setText(jsonObject.optString("pn"));
			// Rows are matched by the string form of pt, the same form onClick saves; for example
			// a saved "9" marks the row whose pt is 9.
			radio.setImageResource(jsonObject.optString("pt").equals(selectPt) ? R.drawable.btn_selected : R.drawable.btn_unselected);
			// Each row's tag is its pt string; onClick reads it back and uses it to tell payment
			// rows from the back button.
			view.setTag(jsonObject.optString("pt"));
			view.setOnClickListener(this);
			payList.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getTag() != null) {
			// The choice is stored before finishing, so the caller can already read it when it
			// receives code 2222.
			PaymentData.setPaymentType(this, v.getTag().toString());
			setResult(PAYMENT_SELECTED);
			finish();
		}
	}
}
