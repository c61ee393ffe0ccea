/*
 * Provides a lighter sign-up header with phone, info and pass labels. getTitle inflates it and
 * binds the labels, and every other method needs that done first. The select methods only colour
 * one label red and never reset the others.
 */
package com.garravio.brinotra.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.StringUtil;

public class RegisterTitleV2 {
	private Context context;

	private TextView titlePhone;
	private TextView titlePass;
	private TextView titleInfo;
	private TextView titleInfoArrow;

	public RegisterTitleV2(Context context) {
		this.context = context;
	}

	public View getTitle() {
		View view = LayoutInflater.from(context).inflate(R.layout.register_title_v2, null);
		titlePhone = (TextView) view.findViewById(R.id.title_phone);
		titleInfo = (TextView) view.findViewById(R.id.title_info);
		titleInfoArrow = (TextView) view.findViewById(R.id.title_info_arrow);
		titlePass = (TextView) view.findViewById(R.id.title_pass);
		return view;
	}

	public void setPhoneSelect() {
		titlePhone.setTextColor(context.getResources().getColor(R.color.text_df380f));
	}

	public void setInfoSelect() {
		titleInfo.setTextColor(context.getResources().getColor(R.color.text_df380f));
	}
	
	public void setInfoText(final String text) {
		titleInfo.setText(text);
	}

	public void setPassSelect() {
		titlePass.setTextColor(context.getResources().getColor(R.color.text_df380f));
	}

	/**
	 * Hiding info also hides its arrow, and pass is relabelled as step 2: the "2. " prefix is
	 * joined with the input_pwd string.
	 */
	public void setTitleInfoGone() {
		titleInfo.setVisibility(View.GONE);
		titleInfoArrow.setVisibility(View.GONE);
		titlePass.setText("2. " + StringUtil.getInstance(context).getString(R.string.register_title_v2_input_pwd));
	}

	public int getTitleInfoVisibility() {
		return titleInfo.getVisibility();
	}
}
