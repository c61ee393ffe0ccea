/*
 * Shows a one-field input dialog whose layout is switched by a JSON status: an edit form, the same
 * form with an error line, or a result panel with a close button. alertEditDialog builds and shows
 * a new AlertDialog and keeps it in editDialog. Button clicks go to the caller's OnChooseListener,
 * and editDialogDismiss and isShowing act on the stored dialog.
 */
package com.garravio.brinotra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import org.json.JSONObject;

public class EditDialog{
	
	public static final int STATUS_EDIT_NORMAL = 1;
	
	public static final int STATUS_EDIT_ERROR = 2;
	
	public static final int STATUS_VERTIFY_OK = 3;
	
	private AlertDialog editDialog;
	
	/**
	 * Overwritten with the JSON status on each build; only the branch below reads it.
	 */
	private int status = -1;
	
	/**
	 * Cancel calls onChoose with 1 and a null EditText. Ok calls it with 2 and the input field, so
	 * the caller can read its text. Neither click closes the dialog; the listener has to call
	 * editDialogDismiss.
	 */
	public interface OnChooseListener {
		
		public void onChoose(int status, EditText editText);
	}
	
	/**
	 * Each call builds a new dialog and replaces the field, so an earlier dialog still on screen
	 * can no longer be reached by editDialogDismiss or isShowing.
	 */
	public void alertEditDialog(Context mContext, JSONObject data, OnChooseListener onChooseListener) {
		editDialog(mContext, data, onChooseListener);
	}
	
	public void editDialogDismiss() {
		if (editDialog != null) {
			editDialog.dismiss();
		}
	}
	
	/**
	 * Returns false before the first alertEditDialog call, while the field is still null.
	 */
	public boolean isShowing() {
		return editDialog != null && editDialog.isShowing();
	}
	
	private void editDialog(Context mContext, JSONObject data, final OnChooseListener onChooseListener) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.edit_dialog_v2, null);
		
    	LinearLayout topEditLin = (LinearLayout) view.findViewById(R.id.eidt_dialog_v2_top_edit_lin);
    	TextView titleText = (TextView) view.findViewById(R.id.eidt_dialog_v2_title_text);
    	TextView errMsgText = (TextView) view.findViewById(R.id.eidt_dialog_v2_mesage_text);
    	final EditText editText = (EditText) view.findViewById(R.id.eidt_dialog_v2_edit_text);
    	LinearLayout bottomBtnLin = (LinearLayout) view.findViewById(R.id.eidt_dialog_v2_bottom_btn_lin);
    	TextView cancelBtn = (TextView) view.findViewById(R.id.eidt_dialog_v2_cancel_btn);
    	TextView okBtn = (TextView) view.findViewById(R.id.eidt_dialog_v2_ok_btn);
    	
    	LinearLayout topResultLin = (LinearLayout) view.findViewById(R.id.eidt_dialog_v2_top_result_lin);
    	TextView resultText = (TextView) view.findViewById(R.id.eidt_dialog_v2_result_text);
    	TextView promtText = (TextView) view.findViewById(R.id.eidt_dialog_v2_promt_text);
    	TextView closeBtn = (TextView) view.findViewById(R.id.eidt_dialog_v2_close_btn);
		
    	// optInt gives 0 for a missing key. That matches none of the three branches, so the views
    	// keep the visibility and text from the layout file.
    	status = data.optInt("status");
    	// optString returns an empty string for a missing key, so an absent text shows blank
    	// instead of throwing.
    	String title = data.optString("title");
    	String msg = data.optString("msg");
    	String hint = data.optString("hint");
    	String result = data.optString("result");
    	String promt = data.optString("promt");
    	String close = data.optString("close");
    	String cancel = data.optString("cancel");
    	String ok = data.optString("ok");
    	
    	if (status == STATUS_EDIT_NORMAL) {
			topEditLin.setVisibility(View.VISIBLE);
			bottomBtnLin.setVisibility(View.VISIBLE);
			errMsgText.setVisibility(View.GONE);

			topResultLin.setVisibility(View.GONE);
			closeBtn.setVisibility(View.GONE);
			
			titleText.setText(title);
			editText.setHint(hint);
			cancelBtn.setText(cancel);
			okBtn.setText(ok);
		}else if (status == STATUS_EDIT_ERROR) {
			topEditLin.setVisibility(View.VISIBLE);
			bottomBtnLin.setVisibility(View.VISIBLE);
			errMsgText.setVisibility(View.VISIBLE);
			
			topResultLin.setVisibility(View.GONE);
			closeBtn.setVisibility(View.GONE);
			
			titleText.setText(title);
			errMsgText.setText(msg);
			editText.setHint(hint);
			cancelBtn.setText(cancel);
			okBtn.setText(ok);
		}else if (status == STATUS_VERTIFY_OK) {
			// Result mode hides the input and both buttons. Outside touches are ignored further
			// down, so closeBtn is the only way to tap the dialog closed.
			topEditLin.setVisibility(View.GONE);
			bottomBtnLin.setVisibility(View.GONE);
			errMsgText.setVisibility(View.GONE);
			
			topResultLin.setVisibility(View.VISIBLE);
			closeBtn.setVisibility(View.VISIBLE);
			
			resultText.setText(result);
			promtText.setText(promt);
			closeBtn.setText(close);
		}
    	// Reports code 1 without the field; the dialog stays open until the listener dismisses it.
    	cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onChooseListener != null) {
					onChooseListener.onChoose(1, null);
				}
			}
		});
    	
    	okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onChooseListener != null) {
					onChooseListener.onChoose(2, editText);
				}
			}
		});
    	
    	// Dismisses directly and does not notify the listener.
    	closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editDialogDismiss();
			}
		});
    	
    	AlertDialog.Builder b = new AlertDialog.Builder(mContext);
    	b.setView(view);
    	
    	editDialog = b.create();
    	editDialog.setInverseBackgroundForced(true);
    	editDialog.setCanceledOnTouchOutside(false);
    	editDialog.show();
    	
		// Only the width is replaced, with the value from Common.getWidth, after show(); every
		// other window attribute is written back unchanged.
		WindowManager.LayoutParams params = editDialog.getWindow().getAttributes();
		params.width = Common.getWidth(mContext);
		editDialog.getWindow().setAttributes(params);
	}
}
