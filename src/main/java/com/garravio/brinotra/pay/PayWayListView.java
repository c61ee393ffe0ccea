/*
 * Builds an in-page single-choice list of payment rows from a {pn, pt} JSON array and reports the
 * chosen row's pt to a listener. Each row stores its pt as an Integer tag, which onClick reads
 * back. An optional score-payment row is created once by addScorePayment; after that it is only
 * relabelled, and initView re-appends it after every rebuild so it stays last.
 */
package com.garravio.brinotra.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页面内的支付方式列表：每个支付方式 {pn, pt} 一行，单选，选中时回调该行的 pt。
 * addScorePayment 再加一行积分支付（pt 99），刷新时只更新这一行的文字。
 */
public class PayWayListView extends LinearLayout implements View.OnClickListener {

	private PaymentTypeListener listener;
	/** 积分支付那一行，只加一次 */
	private View scoreView;

	public PayWayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * 选中支付方式的回调
	 */
	public interface PaymentTypeListener {
		void onPaymentTypeListener(int paymentType);
	}

	/**
	 * 按支付方式列表建行；已有的积分支付行留在最后
	 */
	public void initView(JSONArray payJsonArray, PaymentTypeListener listener) {
		this.listener = listener;
		// Every rebuild creates fresh, unselected rows, so a previous selection among the server
		// rows is not kept.
		removeAllViews();
		if (payJsonArray != null) {
			for (int i = 0; i < payJsonArray.length(); i++) {
				JSONObject jsonObject = payJsonArray.optJSONObject(i);
				// A missing "pt" becomes 0 through optInt, and that value is still used as the
				// row's tag.
				addView(createRow(jsonObject.optInt("pt"), jsonObject.optString("pn")));
			}
		}
		if (scoreView != null) {
			addView(scoreView);
		}
	}

	/**
	 * 加积分支付一行（pt 99）
	 * @param total 积分
	 * @param required 本次需要的积分
	 */
	public void addScorePayment(String total, String required) {
		// Repeated calls reuse the same row and only change its text, so the list never gets two
		// score rows.
		if (scoreView == null) {
			scoreView = createRow(PaymentV2.SCORE_PAY_TYPE, "");
			addView(scoreView);
		}
		TextView name = (TextView) scoreView.findViewById(R.id.payment_list_item_name);
		name.setText(getContext().getString(R.string.pay_way_list_view_score_payment, total, required));
	}

	private View createRow(int pt, String pn) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.payment_list_item_v2, this, false);
		ImageView img = (ImageView) view.findViewById(R.id.payment_list_item_img);
		TextView name = (TextView) view.findViewById(R.id.payment_list_item_name);
		ImageView radio = (ImageView) view.findViewById(R.id.payment_list_item_radio);
		setPayIcon(img, pt);
		name.setText(pn);
		radio.setImageResource(R.drawable.btn_unselected);
		// onClick casts this tag to Integer, so every child of this layout must carry an Integer
		// tag.
		view.setTag(pt);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// 单选：点中的一行选中，其余取消
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			ImageView radio = (ImageView) row.findViewById(R.id.payment_list_item_radio);
			radio.setImageResource(row == v ? R.drawable.btn_selected : R.drawable.btn_unselected);
		}
		// Clicking the selected row again keeps it selected and reports its pt again.
		if (listener != null) {
			listener.onPaymentTypeListener((Integer) v.getTag());
		}
	}

	/**
	 * 支付方式图标：支付宝、微信、银联；其他类型不设图标
	 */
	static void setPayIcon(ImageView img, int pt) {
		// Any other pt, including score payment, leaves the image unset.
		if (pt == PaymentV2.ALI_PAY_TYPE) {
			img.setImageResource(R.drawable.ic_alipay);
		} else if (pt == PaymentV2.WEIXIN_PAY_TYPE) {
			img.setImageResource(R.drawable.wechat_logo);
		} else if (pt == PaymentV2.UNION_PAY_TYPE || pt == PaymentV2.UNION_WIDGET_PAY_TYPE
				|| pt == PaymentV2.FULL_CHANNEL_UNION_PAY_TYPE) {
			img.setImageResource(R.drawable.ic_yinlian_pay);
		}
	}
}
