/*
 * Validates form input and reports each failure either on the field itself or in a toast. The is*
 * methods that take a MyEditText check a value. On failure they mark the field with
 * setIsError(true), attach a localized message and the shared warning icon, return false, and some
 * also move focus there. The name and password checks clear the mark on success, while the phone
 * and code checks leave it as it was. isPhoneNumber and isE_mail are pure regex checks, and
 * checkTime and checkDate show a short toast instead of marking a field.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.MyEditText;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckParams {

	private Context context;

	/**
	 * Shared error icon, loaded once per instance and passed to every setError call below.
	 */
	private Drawable warningDrawable;

	public CheckParams(Context context) {
		this.context = context;
		warningDrawable = context.getResources().getDrawable(
				R.drawable.ic_warning);
		// Bounds are fixed once at the drawable's minimum width and height, so every field shows
		// the icon at that size.
		warningDrawable.setBounds(0, 0, warningDrawable.getMinimumWidth(),
				warningDrawable.getMinimumHeight());
	}

	/**
	 * 验证手机号
	 * 
	 * @param phoneNumber
	 */
	public boolean isPhone(String phoneNumber, MyEditText myEditText) {
		boolean bl = true;
		// Empty input and a malformed number take different paths, and only the empty one calls
		// requestFocus. A valid number returns true without resetting the field's error mark.
		if (!TextUtils.isEmpty(phoneNumber)) {

			if (!isPhoneNumber(phoneNumber)) {
				myEditText.setIsError(true);
				myEditText.setError(context.getResources().getString(
						R.string.checkparams_input_right_phone),
						warningDrawable);
				bl = false;
			}
		} else {
			myEditText.setIsError(true);
			myEditText.requestFocus();
			myEditText.setError(context.getResources().getString(
					R.string.checkparams_not_null_phone), warningDrawable);
			bl = false;
		}

		return bl;

	}

	public boolean isPhoneNumber(String mobiles) {
		boolean flag = false;
		try {
			// Exactly 11 digits, a leading 1 and a second digit of 3, 4, 5, 7 or 8: 13812345678
			// passes, while 12812345678 and the 10-digit 1381234567 fail.
			Pattern p = Pattern
					.compile("^1[34578]\\d{9}$");
			Matcher m = p.matcher(mobiles);
			flag = m.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 验证邮箱
	 * 
	 * @param e_mail
	 */
	public boolean isE_mail(String e_mail) {
		boolean flag = false;
		try {
			Pattern p = Pattern
					.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
			Matcher m = p.matcher(e_mail);
			flag = m.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 验证验证码
	 * 
	 * @param key
	 */
	public boolean isPhoneKey(String key, MyEditText myEditText) {
		boolean bl = true;
		// Only emptiness is checked: any non-empty code passes, focus is not moved, and an earlier
		// error mark stays.
		if (key == null || key.equals("")) {
			myEditText.setIsError(true);
			myEditText.setError(context.getResources().getString(
					R.string.checkparams_verification_code_not_empty),
					warningDrawable);
			bl = false;
		}

		return bl;
	}

	/**
	 * 验证名字是否合法,长度
	 * 
	 * @param key
	 */
	public boolean isName(String key, MyEditText myEditText) {
		boolean bl = true;
		if (key == null || "".equals(key)) {
			myEditText.setIsError(true);
			myEditText.setError(context.getResources().getString(
					R.string.checkparams_name_not_null), warningDrawable);
			bl = false;
		} else {
			// Limits are inclusive: 2 and 40 characters pass, 1 and 41 fail, counting
			// String.length units.
			if (key.length() < 2 || key.length() > 40) {
				myEditText.setIsError(true);
				myEditText.requestFocus();
				myEditText.setError(context.getResources().getString(
						R.string.checkparams_length_two_to_forty),
						warningDrawable);
				bl = false;
			} else {
				// Clearing both the flag and the message on success removes any error left by an
				// earlier call.
				myEditText.setIsError(false);
				myEditText.setError(null, null);
			}

		}
		return bl;
	}
	
	public boolean isName(String key, MyEditText myEditText,int minLength,int maxLength) {
		boolean bl = true;
		if (key == null || "".equals(key)) {
			myEditText.setIsError(true);
			myEditText.setError(context.getResources().getString(
					R.string.checkparams_name_not_null), warningDrawable);
			bl = false;
		} else {
			if (key.length() < minLength || key.length() > maxLength) {
				myEditText.setIsError(true);
				myEditText.requestFocus();
				// The message is built as checkparams_length + min + "-" + max +
				// checkparams_place, so min 2 and max 10 gives the length text, then 2-10, then
				// the place text.
				myEditText.setError(context.getResources().getString(
						R.string.checkparams_length)+minLength+"-"+maxLength+context.getResources().getString(R.string.checkparams_place),
						warningDrawable);
				bl = false;
			} else {
				myEditText.setIsError(false);
				myEditText.setError(null, null);
			}

		}
		return bl;
	}

	/**
	 * 密码验证，长度
	 * 
	 * @param key
	 */
	public boolean isPwd(String key, MyEditText myEditText) {
		boolean bl = true;
		if (key == null || "".equals(key)) {
			myEditText.setIsError(true);
			myEditText.requestFocus();
			myEditText.setError(context.getResources().getString(
					R.string.checkparams_password_not_null), warningDrawable);
			bl = false;
		} else {
			// Range 6 to 18 inclusive; in this overload the empty case also calls requestFocus,
			// which the other two isPwd overloads do not.
			if (key.length() < 6 || key.length() > 18) {
				myEditText.setIsError(true);
				myEditText.requestFocus();
				myEditText
						.setError(
								context.getResources().getString(
										R.string.checkparams_password_length_six_to_eighteen),
								warningDrawable);
				bl = false;
			} else {
				myEditText.setIsError(false);
				myEditText.setError(null, null);
			}

		}
		return bl;
	}
	
	public boolean isPwd(String key, MyEditText myEditText,int minPwdLength,int maxPwdLength) {
		boolean bl = true;
		if (key == null || "".equals(key)) {
			myEditText.setIsError(true);
			myEditText.setError(context.getResources().getString(
					R.string.checkparams_password_not_null), warningDrawable);
			bl = false;
		} else {
			// Inclusive limits; the message reads checkparams_password_length, then min-max, then
			// checkparams_between.
			if (key.length() < minPwdLength || key.length() > maxPwdLength) {
				myEditText.setIsError(true);
				myEditText.requestFocus();
				myEditText
						.setError(
								context.getResources().getString(
										R.string.checkparams_password_length)+minPwdLength+"-"+maxPwdLength+context.getResources().getString(R.string.checkparams_between),
								warningDrawable);
				bl = false;
			} else {
				myEditText.setIsError(false);
				myEditText.setError(null, null);
			}

		}
		return bl;
	}
	
	public boolean isPwd(String key, MyEditText myEditText,int pwdLength) {
		boolean bl = true;
		if (key == null || "".equals(key)) {
			myEditText.setIsError(true);
			myEditText.setError(context.getResources().getString(
					R.string.checkparams_password_not_null), warningDrawable);
			bl = false;
		} else {
			// Exact length only: with pwdLength 6, 123456 passes while 12345 and 1234567 fail.
			if (key.length() == pwdLength) {
				myEditText.setIsError(false);
				myEditText.setError(null, null);
			} else {
				myEditText.setIsError(true);
				myEditText.requestFocus();
				myEditText
						.setError(
								context.getResources().getString(
										R.string.checkparams_password_lengths)+pwdLength+context.getResources().getString(R.string.checkparams_place),
								warningDrawable);
				bl = false;
			} 

		}
		return bl;
	}

	/**
	 * 验证订单的时间与当前时间的比较
	 * 
	 * @param toDate
	 */
	public boolean checkTime(String toDate) {
		boolean bl = false;
		int days = SystemInfoUtil.checkToDate(toDate);
		// Any result of SystemInfoUtil.checkToDate other than 0 and -1 is accepted; those two show
		// the toast and return false.
		if (days != 0 && days != -1) {
			bl = true;
		} else {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.checkparams_ordering_time_greater_than_current_time),
					Toast.LENGTH_SHORT).show();
		}
		return bl;
	}

	/**
	 * 验证选择的时间
	 * 
	 * @param month
	 * @param date
	 */
	public boolean checkDate(int month, int date) {
		// Only month and day are compared, never the year, so month 1 chosen while the current
		// month is 12 is rejected.
		boolean bl = false;
		// Date.getMonth is zero-based, hence the +1 so that month compares as 1–12. The day check
		// runs only for the current month, so a later month with a smaller day, such as
		// 3/1 checked on 2/15, is accepted.
		if ((month) < (new Date().getMonth() + 1)) {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.checkparams_choose_right_date),
					Toast.LENGTH_SHORT).show();
		} else if (month == (new Date().getMonth() + 1) && date < new Date().getDate()) {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.checkparams_choose_right_date),
					Toast.LENGTH_SHORT).show();
		} else {
			bl = true;
		}
		return bl;
	}
}
