/*
 * Shows a one-button notice dialog in one of two forms: a points display with current and maximum
 * values, or a plain message. Both showDialog overloads call one builder and pass an empty string
 * for the part they lack. The builder picks the form by whether the message is empty, and the
 * newest dialog is kept in a field so the OK button can close it.
 */
package com.garravio.brinotra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

public class IntegralDialog {
	
	/**
	 * Replaced on every build. The OK listener reads this field at click time, so it closes the
	 * most recently created dialog.
	 */
	private AlertDialog dialog;
	
	public void showDialog(Context mContext, String title, String integral, String maxIntegral, String okStr) {
		dialog(mContext, title, "", integral, maxIntegral, okStr);
	}
	
	public void showDialog(Context mContext, String title, String message, String okStr) {
		dialog(mContext, title, message, "", "", okStr);
	}
	
	private void dialog(Context mContext, String title, String message, String integral, String maxIntegral, String okStr) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.integral_dialog, null);
		LinearLayout intergraLin = (LinearLayout) view.findViewById(R.id.integral_lin);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		TextView msgText = (TextView) view.findViewById(R.id.msg);
		TextView okText = (TextView) view.findViewById(R.id.ok);
		TextView integralText = (TextView) view.findViewById(R.id.integral);
		TextView maxIntegralText = (TextView) view.findViewById(R.id.max_integral);
		
		// A null or empty message selects the points row. For example, showDialog(ctx, "Done",
		// "Saved", "OK") has a message, so msgText shows and the points row is hidden.
		if (TextUtils.isEmpty(message)) {
			msgText.setVisibility(View.GONE);
			intergraLin.setVisibility(View.VISIBLE);
		}else {
			msgText.setVisibility(View.VISIBLE);
			intergraLin.setVisibility(View.GONE);
		}
		
		// Every text is set in both forms; the views of the hidden form just hold the empty
		// strings passed in.
		titleText.setText(title);
		msgText.setText(message);
		okText.setText(okStr);
		integralText.setText(integral);
		maxIntegralText.setText(maxIntegral);
		
		okText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		AlertDialog.Builder b = new AlertDialog.Builder(mContext);
    	b.setView(view);
    	
    	dialog = b.create();
    	dialog.setInverseBackgroundForced(true);
    	dialog.setCanceledOnTouchOutside(false);
    	dialog.show();
    	
		// As in EditDialog, only the width is replaced, after show(), with the value from
		// Common.getWidth.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = Common.getWidth(mContext);
		dialog.getWindow().setAttributes(params);
	}
}
