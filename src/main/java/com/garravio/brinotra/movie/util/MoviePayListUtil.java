/*
 * Turns a JSON array of payment options into one inflated row each inside a caller-supplied
 * LinearLayout, and hands the tapped option's JSON object to a callback. The constructor fixes the
 * context and container. getPayList stores the array and listener in fields and then rebuilds the
 * rows. The click handlers read that same stored array later, by row index.
 */
package com.garravio.brinotra.movie.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoviePayListUtil {
	
	private Context context;
	private LinearLayout mLayout;
	private JSONArray jsonArray;
	private PayTypeCallBackListener listener;
	
	public MoviePayListUtil(Context c, LinearLayout ll) {
		context = c;
		mLayout = ll;
	}
	
	/**
	 * Both fields must be set before building, because intitPayType and every click handler read
	 * them.
	 */
	public void getPayList(JSONArray jo, PayTypeCallBackListener plistener) {
		jsonArray = jo;
		listener = plistener;
		intitPayType();
	}
	/**
	 * 支付類型
	 */
	public void intitPayType() {
		// Clearing first means a repeated call replaces the rows instead of appending duplicates.
		mLayout.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				LayoutInflater inflate = LayoutInflater.from(context);
				View v = inflate.inflate(R.layout.pay_list_item, null);
				TextView tv_pay_name = (TextView) v.findViewById(R.id.name);
				TextView tv_price = (TextView) v.findViewById(R.id.price);
				LinearLayout l_price = (LinearLayout) v
						.findViewById(R.id.price_lin);
				TextView tv_fuwu_name = (TextView) v
						.findViewById(R.id.service);
				
				// Only the final row hides its divider; with three entries, only index 2 loses it.
				if(i == jsonArray.length() -1){
					v.findViewById(R.id.line).setVisibility(View.GONE);
				}
				
				Common.println("json====" + jsonArray);
				JSONObject jb = jsonArray.getJSONObject(i);
				
				int pt = jb.getInt("pt");
				// Score payments show the price with a unit suffix and leave the price row's
				// visibility as inflated. Other types get a "￥" prefix, and the row is shown only
				// when the price is above zero.
				if (pt == PaymentV2.SCORE_PAY_TYPE) {
					tv_price.setText(jb.getString("p")
							+ context.getResources().getString(R.string.movie_pay_list_util_penny));
				} else {
					tv_price.setText("￥" + jb.getString("p"));
					// "p" is read as a double so a fractional price such as "0.5" still
					// counts as above zero and keeps the price row shown.
					if (jb.getDouble("p") > 0) {
						l_price.setVisibility(View.VISIBLE);
					} else {
						l_price.setVisibility(View.GONE);
					}
				}

				String dec = jb.getString("dec");

				tv_fuwu_name.setText(dec);
				
				String pn = jb.getString("pn");
				tv_pay_name.setText(pn);
				// The tag holds the entry's index, so the click handler can look up the matching
				// JSON object when the row is tapped.
				v.setTag(i);
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						JSONObject jsonObject = jsonArray.optJSONObject(Integer
								.parseInt(v.getTag().toString()));
						Common.println("jsonObject:" + jsonObject);
						listener.payTypeCallBack(jsonObject);
					}
				});
				mLayout.addView(v);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public interface PayTypeCallBackListener {

		/**
		 * 支付方式回调方法
		 * 
		 * @param payItem
		 *            支付item
		 */
		public void payTypeCallBack(JSONObject payItem);

	}

}
