/*
 * Builds and drives a four-step progress header (phone, key, info, pass) shown at the top of
 * sign-up screens. getTitle inflates the layout and binds every row, label, number and divider. It
 * also sizes the view and decides whether the info step appears, so it must run before any other
 * method, or the fields are still null. setKeyGone and the info-visibility rule renumber the later
 * steps so the shown numbers stay consecutive. setSelect resets all four steps and then paints one
 * of them as current.
 */
package com.garravio.brinotra.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

public class RegisterTitle {
	private Context context;

	private LinearLayout inputPhoneLin;
	private LinearLayout inputKeyLin;
	private LinearLayout inputInfoLin;
	private LinearLayout inputPassLin;

	private TextView inputPhone;
	private TextView inputKey;
	private TextView inputInfo;
	private TextView inputPass;

	private TextView inputPhoneNumber;
	private TextView inputKeyNumber;
	private TextView inputInfoNumber;
	private TextView inputPassNumber;

	private View inputPhoneLeft;
	private View inputPhoneRight;

	private View inputKeyLeft;
	private View inputKeyRight;

	private View inputInfoLeft;
	private View inputInfoRight;

	private View inputPassLeft;
	private View inputPassRight;

	public RegisterTitle(Context context) {
		this.context = context;
	}

	/**
	 * The layout is inflated with no parent, so the caller must add the returned view itself, as
	 * RegisterPhoneActivity does.
	 */
	public View getTitle() {
		View view = LayoutInflater.from(context).inflate(R.layout.register_title, null);

		inputPhoneLin = (LinearLayout) view.findViewById(R.id.input_phone_lin);
		inputKeyLin = (LinearLayout) view.findViewById(R.id.input_key_lin);
		inputInfoLin = (LinearLayout) view.findViewById(R.id.input_info_lin);
		inputPassLin = (LinearLayout) view.findViewById(R.id.input_pass_lin);

		inputPhone = (TextView) view.findViewById(R.id.input_phone);
		inputKey = (TextView) view.findViewById(R.id.input_key);
		inputInfo = (TextView) view.findViewById(R.id.input_info);
		inputPass = (TextView) view.findViewById(R.id.input_pass);

		inputPhoneNumber = (TextView) view.findViewById(R.id.input_phone_number);
		inputKeyNumber = (TextView) view.findViewById(R.id.input_key_number);
		inputInfoNumber = (TextView) view.findViewById(R.id.input_info_number);
		inputPassNumber = (TextView) view.findViewById(R.id.input_pass_number);

		inputPhoneLeft = view.findViewById(R.id.input_phone_left);
		inputPhoneRight = view.findViewById(R.id.input_phone_right);

		inputKeyLeft = view.findViewById(R.id.input_key_left);
		inputKeyRight = view.findViewById(R.id.input_key_right);

		inputInfoLeft = view.findViewById(R.id.input_info_left);
		inputInfoRight = view.findViewById(R.id.input_info_right);

		inputPassLeft = view.findViewById(R.id.input_pass_left);
		inputPassRight = view.findViewById(R.id.input_pass_right);

		// Width comes from Common.getWidth and height wraps the content; the view needs explicit
		// params because it was inflated without a parent.
		view.setLayoutParams(new LinearLayout.LayoutParams(Common.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// only mall 77 shows the extra info step
		if(Common.checkMall(context) == 77){
			inputInfoLin.setVisibility(View.VISIBLE);
		}else {
			// With info hidden only three steps remain, so pass is numbered 3.
			inputPassNumber.setText("3");
			inputInfoLin.setVisibility(View.GONE);
		}
		
		return view;
	}

	/**
	 * Removing the key step pulls the later numbers down by one. With info visible, info becomes 2
	 * and pass becomes 3; with info hidden, pass becomes 2. Calling it again sets the same
	 * numbers, so repeated calls change nothing further.
	 */
	public void setKeyGone() {
		inputKeyLin.setVisibility(View.GONE);
		if(inputInfoLin.getVisibility() == View.VISIBLE){
			inputInfoNumber.setText("2");
			inputPassNumber.setText("3");
		}else{
			inputPassNumber.setText("2");
		}
	}

	/**
	 * Returns a View visibility constant; RegisterPhoneActivity compares it with View.VISIBLE to
	 * pick the next screen.
	 */
	public int getKeyVisible() {
		return inputKeyLin.getVisibility();
	}
	
	public int getInfoVisible() {
		return inputInfoLin.getVisibility();
	}

	public void setPhoneSelect() {
		setSelect(1);
	}

	public void setKeySelect() {
		setSelect(2);
	}
	
	public void setInfoSelect() {
		setSelect(3);
	}

	public void setPassSelect() {
		setSelect(4);
	}

	/**
	 * First all four steps are reset to the gray box with text_666666 text. Then the step matching
	 * type (1 phone, 2 key, 3 info, 4 pass) gets the red box, a text_df380f label and a
	 * text_ffffff number. A type outside 1 to 4 leaves every step gray. Example: setInfoSelect
	 * passes 3, so only the info number and label turn red.
	 */
	private void setSelect(int type) {
		inputPhoneNumber.setBackgroundResource(R.drawable.gray_box_radius_15);
		inputPhoneNumber.setTextColor(context.getResources().getColor(
				R.color.text_666666));
		inputPhone.setTextColor(context.getResources().getColor(
				R.color.text_666666));
		
		inputKeyNumber.setBackgroundResource(R.drawable.gray_box_radius_15);
		inputKeyNumber.setTextColor(context.getResources().getColor(
				R.color.text_666666));
		inputKey.setTextColor(context.getResources().getColor(R.color.text_666666));

		inputInfoNumber.setBackgroundResource(R.drawable.gray_box_radius_15);
		inputInfoNumber.setTextColor(context.getResources().getColor(R.color.text_666666));
		inputInfo.setTextColor(context.getResources().getColor(R.color.text_666666));
		
		inputPassNumber.setBackgroundResource(R.drawable.gray_box_radius_15);
		inputPassNumber.setTextColor(context.getResources().getColor(
				R.color.text_666666));
		inputPass.setTextColor(context.getResources().getColor(R.color.text_666666));

		if (type == 1) {
			inputPhoneNumber
					.setBackgroundResource(R.drawable.red_radius_15);
			inputPhone.setTextColor(context.getResources().getColor(R.color.text_df380f));
			inputPhoneNumber.setTextColor(context.getResources().getColor(R.color.text_ffffff));
		} else if (type == 2) {
			inputKeyNumber
			.setBackgroundResource(R.drawable.red_radius_15);
			inputKey.setTextColor(context.getResources().getColor(R.color.text_df380f));
			inputKeyNumber.setTextColor(context.getResources().getColor(R.color.text_ffffff));
		}else if (type == 3) {
			inputInfoNumber.setBackgroundResource(R.drawable.red_radius_15);
			inputInfo.setTextColor(context.getResources().getColor(R.color.text_df380f));
			inputInfoNumber.setTextColor(context.getResources().getColor(R.color.text_ffffff));
		}else if (type == 4) {
			inputPassNumber
			.setBackgroundResource(R.drawable.red_radius_15);
			inputPass.setTextColor(context.getResources().getColor(R.color.text_df380f));
			inputPassNumber.setTextColor(context.getResources().getColor(R.color.text_ffffff));
		}
	}
}
