/*
 * Turns the status code in a server JSON reply's "m" field into a toast, an optional confirmation
 * dialog and a callback. Each public checkHttpResult overload routes to one of the two private
 * checkResult methods. Both read "m", treat 1 as success, fold -1, -2 and -3 into -1 and pass any
 * other code through unchanged. Both get their text from getMessage, which maps a code to a string
 * resource and lets a non-empty "_e" field in the reply override it. For some codes getMessage
 * also calls UserData.exitLogin. The class holds no state and all its members are static.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.CustomToast;

import org.json.JSONObject;

public class CheckCallback {

	/**
	 * Receives the outcome of the listener path of checkResult: 1 on success, possibly only after
	 * the user confirms a notice, -1 for codes -1 to -3, and the raw "m" value for anything else.
	 */
	public static interface IHttpResultListener {

		/**
		 * Called at most once per reply; on a success with a notice it may not be called at all.
		 */
		public void onHttpResultListener(int result);
	}

	/**
	 * http请求返回之前判断是否有错误信息，直接toast显示错误信息，显示的时间是Toast.LENGTH_SHORT
	 * 
	 * @param context
	 * @param json
	 */
	public static int checkHttpResult(Context context, JSONObject json) {
		// A null can only match the IHttpResultListener overload. That path shows a
		// plain short toast, and on success it only returns 1, because there is no listener to
		// call.
		return checkResult(context, json, null);
	}

	/**
	 * http请求返回之前判断是否有错误信息，直接弹框，toast显示错误信息，可以设置显示的时间
	 * 
	 * @param context
	 * @param json
	 * @param duration
	 */
	public static int checkHttpResult(Context context, JSONObject json,
			int duration) {
		// Unlike the listener path, success here shows nothing and errors go through customToast,
		// so duration matters only for messages longer than 20 characters.
		return checkResult(context, json, duration);
	}

	/**
	 * http请求返回之前判断是否有错误信息，将错误信息传到页面中去只接根据返回的结果去做页面的处理， IHttpResultListener中会返回
	 * 请求的结果，的状态码，根据不同的状态码做出不同的页面的处理
	 * 
	 * @param context
	 * @param json
	 * @param listener
	 */
	public static void checkHttpResult(Context context, JSONObject json,
			IHttpResultListener listener) {
		// The result reaches the caller only through listener; the int from checkResult is dropped
		// here.
		checkResult(context, json, listener);
	}

	/**
	 * 返回处理的结果
	 * 
	 * @param context
	 * @param json
	 * @param duration
	 */
	private static int checkResult(Context context, JSONObject json,
			int duration) {
		// optInt yields 0 when "m" is missing or not a number, so such a reply lands in the
		// default branch as code 0.
		int m = json.optInt("m");
		switch (m) {
		// Success shows nothing and returns 1 unchanged.
		case 1:

			break;
		// Codes -1, -2 and -3 each show their own message from getMessage but are all reported as
		// -1, so callers test a single value; for example m = -3 shows the text for -3 and returns
		// -1.
		case -1:
		case -2:
		case -3:
			customToast(context, json, duration);
			m = -1;
			break;
		// Every other code, 0, -4 and -5 included, keeps its value; when getMessage finds no text
		// for it, customToast shows nothing.
		default:
			customToast(context, json, duration);
			break;
		}

		// Returns 1 on success, -1 for codes -1 to -3 and the raw code otherwise.
		return m;
	}

	/**
	 * 返回处理的结果
	 * 
	 * @param context
	 * @param json
	 * @param listener
	 */
	private static int checkResult(final Context context,
			final JSONObject json, final IHttpResultListener listener) {
		
		// Reads "m" the same way as the duration overload; the parameters are final because the
		// dialog callback below captures listener.
		int m = json.optInt("m");

		
		switch (m) {
		case 1:
			// A null listener also skips the d.msg dialog, so a notice in a success reply is never
			// shown on that path.
			if(listener!=null){
				// A success reply may carry a notice in d.msg. When it does, the listener is told
				// about success only after the user confirms the dialog. If "d" is absent,
				// the listener is told about success right away.
				if (json.optJSONObject("d")!=null
						&& !TextUtils.isEmpty(json.optJSONObject("d").optString("msg"))) {
					Common.println("msg == "+json.optJSONObject("d").optString("msg"));
					 // A new LoadingDialog is created for each success reply that carries a
					 // notice.
					 LoadingDialog loadingDialog =new LoadingDialog();
					 // The two resource strings and the notice text are passed to
					 // alertDialogCallback along with the callback below.
					 loadingDialog.alertDialogCallback(context,
						 context.getResources().getString(R.string.checkcallback_prompt),
						 json.optJSONObject("d").optString("msg"),
						 context.getResources().getString(R.string.checkcallback_comfirm),
							new LoadingDialog.CallbackListener() {
								
								@Override
								public void callback(int postion) {
										// Only position 1 counts as confirmation; for any other
										// position the listener is never called, so the caller
										// receives no result for this reply.
										if(postion == 1){
											listener.onHttpResultListener(1);
										}
								}

							});
				}else{
					// An empty or missing d.msg also lands here, so the listener is called
					// synchronously with 1.
					listener.onHttpResultListener(1);
				}
				
			}

			break;
		case -1:
		case -2:
		case -3:
			// Shows the message as a plain short toast regardless of its length, then reports -1
			// for all three codes.
			Toast(context, json);
			// The fold happens before the listener call, so the listener and the return value
			// agree.
			m = -1;
			if (listener != null) {
				listener.onHttpResultListener(m);
			}
			break;
		default:
			// Any other code, 0 included, is shown and passed through unchanged; for example m =
			// 1114 reaches onHttpResultListener as 1114.
			Toast(context, json);
			if (listener != null) {
				listener.onHttpResultListener(m);
			}
			break;
		}

		// The returned value does not wait for the dialog: a success with a notice returns 1 at
		// once, before the user answers.
		return m;
	}

	/**
	 * 根据获取到的信息显示错误信息加入了显示的时间,用于长时间的显示
	 * 
	 * @param context
	 * @param json
	 * @param duration
	 */
	private static void customToast(Context context, JSONObject json,
			int duration) {
		// Fetching the text runs getMessage's side effects, such as the exitLogin calls, before
		// the empty check.
		String text = getMessage(context, json);
		// Null or empty text, as for an unmapped code with no "_e", shows nothing.
		if (!TextUtils.isEmpty(text)) {
			// Length decides the widget: over 20 characters goes to CustomToast with the caller's
			// duration, 20 or fewer always uses a plain LENGTH_SHORT toast. Example: a
			// 25-character text with LENGTH_LONG uses CustomToast for LENGTH_LONG, while an
			// 8-character text ignores duration.
			if (text.length() > 20) {
				CustomToast.makeText(context, text, duration).show();
			} else {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 根据获取到的信息显示错误信息
	 * 
	 * @param context
	 * @param json
	 */
	public static void Toast(Context context, JSONObject json) {
		String text = getMessage(context, json);
		// Shows nothing only when getMessage returns null, which happens when the code has no case
		// below and the reply has no non-empty "_e".
		if (text != null) {
			Toast.makeText(context, getMessage(context, json),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取错误信息
	 * 
	 * @param context
	 * @param json
	 */
	public static String getMessage(Context context, JSONObject json) {
		int m = json.optInt("m");
		// text stays null for codes with no case, including 1 and the 0 from a missing "m".
		String text = null;
		// Some codes share one string: -2, -4 and -5 all map to the same resource, and 6101/6102,
		// 13106/13107 and 1129/1205 are pairs with the same text.
		switch (m) {
		// -1 to -3 are the codes checkResult folds into -1; they keep distinct texts here, so the
		// user still sees which of the three occurred.
		case -1:
			text = context
					.getResources()
					.getString(R.string.checkcallback_not_detected_network);
			break;
		case -2:
			text = context.getResources().getString(
					R.string.checkcallback_netword_anomaly);
			break;
		case -3:
			text = context.getResources().getString(
					R.string.checkcallback_connect_time_out);
			break;
		// -4 and -5 reuse the -2 text but are not folded by checkResult, so callers see them as -4
		// and -5.
		case -4:
			text = context.getResources().getString(
					R.string.checkcallback_netword_anomaly);
			break;
		case -5:
			text = context.getResources().getString(
					R.string.checkcallback_netword_anomaly);
			break;
		// From here on every case ends with break, so no code falls through into another code's
		// text.
		case 1101:
			text = context.getResources().getString(
					R.string.checkcallback_phone_not_null);
			break;
		case 1102:
			text = context.getResources().getString(
					R.string.checkcallback_brinotra_not_null);
			break;
		case 1103:
			text = context.getResources().getString(
					R.string.checkcallback_same_phone_number);
			break;
		case 1104:
			text = context.getResources().getString(
					R.string.checkcallback_nickname_not_null);
			break;
		case 1105:
			text = context.getResources().getString(
					R.string.checkcallback_same_nickname);
			break;
		case 1106:
			text = context.getResources().getString(
					R.string.checkcallback_system_worry);
			break;
		case 1107:
			text = context.getResources().getString(
					R.string.checkcallback_input_right_phone);
			break;
		case 1108:
			text = context
					.getResources()
					.getString(
							R.string.checkcallback_verification_code_transmission_failure);
			break;
		case 1109:
			text = context.getResources().getString(
					R.string.checkcallback_verification_code_not_null);
			break;
		case 1110:
			text = context.getResources().getString(
					R.string.checkcallback_verification_code_overdue);
			break;
		case 1111:
			text = context.getResources().getString(
					R.string.checkcallback_reinput);
			break;
		case 1112:
			text = context.getResources().getString(
					R.string.checkcallback_get_data_fail);
			break;
		case 1113:
			text = context.getResources().getString(
					R.string.checkcallback_bind_other);
			break;
		case 1114:
			text = context.getResources().getString(
					R.string.checkcallback_name_and_password_worry);
			break;
		// Codes 1115, 1116, 1117, 1129, 1202, 1203, 1204 and 1205 also call UserData.exitLogin.
		// That call happens inside this switch, before the "_e" check, so it runs even when the
		// server text replaces the table text.
		case 1115:
			text = context.getResources().getString(
					R.string.checkcallback_account_disabled);
			UserData.exitLogin(context);

			break;
		case 1116:
			// For 1116 and 1204 exitLogin runs before the string lookup, for the others after it;
			// the returned text is the same either way.
			UserData.exitLogin(context);
			text = context.getResources().getString(
					R.string.checkcallback_not_find_name);

			break;
		case 1117:
			text = context.getResources().getString(
					R.string.checkcallback_invalid_brinotra_number);
			UserData.exitLogin(context);

			break;
		case 1118:
			text = context.getResources().getString(
					R.string.checkcallback_password_not_null);
			break;
		case 1119:
			text = context.getResources().getString(
					R.string.checkcallback_fill_in);
			break;
		case 1120:
			text = context.getResources().getString(
					R.string.checkcallback_input_old_password);
			break;
		case 1121:
			text = context.getResources().getString(
					R.string.checkcallback_input_new_password);
			break;
		case 1122:
			text = context.getResources().getString(
					R.string.checkcallback_password_not_same);
			break;
		case 1123:
			text = context.getResources().getString(
					R.string.checkcallback_phone_not_exist);
			break;
		case 1124:
			text = context.getResources().getString(
					R.string.checkcallback_password_exceed_length_limit);
			break;
		case 1125:
			text = context.getResources().getString(
					R.string.checkcallback_nickname);
			break;
		case 1126:
			text = context.getResources().getString(
					R.string.checkcallback_unbind_weibo);
			break;
		case 1127:
			text = context.getResources().getString(
					R.string.checkcallback_account_not_exist);
			break;
		case 1129:
			text = context
					.getResources()
					.getString(
							R.string.checkcallback_not_find_authorization_information);
			UserData.exitLogin(context);
			// 1129 is the only code that follows exitLogin with UserUtil.isLogin; its return value
			// is discarded.
			UserUtil.isLogin(context);

			break;
		case 1201:
			text = context.getResources().getString(
					R.string.checkcallback_jump_register_pager);

			break;
		case 1202:
			text = context.getResources().getString(
					R.string.checkcallback_license_expires_or_not_exist);
			UserData.exitLogin(context);

			break;
		case 1203:
			text = context.getResources().getString(
					R.string.checkcallback_user_authorization_time_has_expired);
			UserData.exitLogin(context);

			break;
		case 1204:
			UserData.exitLogin(context);
			text = context.getResources().getString(
					R.string.checkcallback_ccount_has_been_logged_on_to_other_devices);

			break;
		case 1205:
			text = context
					.getResources()
					.getString(
							R.string.checkcallback_not_find_authorization_information);
			UserData.exitLogin(context);

			break;
		case 2101:
			text = context.getResources().getString(
					R.string.checkcallback_shopping_mall_not_exist);
			break;
		case 2102:
			text = context.getResources().getString(
					R.string.checkcallback_shopping_mall_frozen);
			break;
		case 2103:
			text = context
					.getResources()
					.getString(
							R.string.checkcallback_shopping_malls_not_support_opening_membership_card);
			break;
		case 3101:
			text = context.getResources().getString(
					R.string.checkcallback_merchants_not_exist);
			break;
		case 3102:
			text = context.getResources().getString(
					R.string.checkcallback_businesses_have_been_frozen);
			break;
		case 4101:
			text = context.getResources().getString(
					R.string.checkcallback_discount_not_exist);
			break;
		case 4102:
			text = context.getResources().getString(
					R.string.checkcallback_preferential_non_normal_state);
			break;
		case 4103:
			text = context.getResources().getString(
					R.string.checkcallback_offer_has_expired);
			break;
		case 4104:
			text = context.getResources().getString(
					R.string.checkcallback_number_of_concessions_filled);
			break;
		case 4105:
			text = context.getResources().getString(
					R.string.checkcallback_parameter_error);
			break;
		case 4106:
			text = context.getResources().getString(
					R.string.checkcallback_has_been_involved_offer);
			break;
		case 4107:
			text = context.getResources().getString(
					R.string.checkcallback_coupons_not_used_to_repeat_receive);
			break;
		case 4108:
			text = context.getResources().getString(
					R.string.checkcallback_internal_error);
			break;
		case 5101:
			text = context.getResources().getString(
					R.string.checkcallback_comments_not_less_than_five_words);
			break;
		case 5102:
			text = context.getResources().getString(
					R.string.checkcallback_comments_fail);
			break;
		case 5103:
			text = context.getResources().getString(
					R.string.checkcallback_get_comments_list_fail);
			break;
		case 5104:
			text = context.getResources().getString(
					R.string.checkcallback_kuping_scores);
			break;
		case 6101:
			text = context
					.getResources()
					.getString(
							R.string.checkcallback_ordering_time_greater_than_current_time);
			break;
		case 6102:
			text = context
					.getResources()
					.getString(
							R.string.checkcallback_ordering_time_greater_than_current_time);
			break;
		case 6103:
			text = context.getResources().getString(
					R.string.checkcallback_order_overdue);
			break;
		case 6104:
			text = context.getResources().getString(
					R.string.checkcallback_the_order_not_carried_out);
			break;
		case 6105:
			text = context.getResources().getString(
					R.string.checkcallback_not_find_seats_info);
			break;
		case 6106:
			text = context
					.getResources()
					.getString(
							R.string.checkcallback_not_find_corresponding_seat_information);
			break;
		case 6107:
			text = context.getResources().getString(
					R.string.checkcallback_number_info_worry);
			break;
		case 6108:
			text = context.getResources().getString(
					R.string.checkcallback_select_box_type);
			break;
		case 8101:
			text = context.getResources().getString(
					R.string.checkcallback_faile_to_apply_for_membership_card);
			break;
		case 8102:
			text = context.getResources().getString(
					R.string.checkcallback_get_my_card_package_failed);
			break;
		case 8103:
			text = context.getResources().getString(
					R.string.checkcallback_merchant_not_open_card);
			break;
		case 8104:
			text = context.getResources().getString(
					R.string.checkcallback_not_exist_membership_card);
			break;
		case 8105:
			text = context.getResources().getString(
					R.string.checkcallback_membership_card_removed);
			break;
		case 8106:
			text = context.getResources().getString(
					R.string.checkcallback_membership_card_has_frozen);
			break;
		case 8107:
			text = context.getResources().getString(
					R.string.checkcallback_no_right_delete_membership_card);
			break;
		case 8108:
			text = context.getResources().getString(
					R.string.checkcallback_received_membership_card);
			break;
		case 10101:
			text = context.getResources().getString(
					R.string.checkcallback_not_plan);
			break;
		case 10102:
			text = context.getResources().getString(
					R.string.checkcallback_not_find_this_film);
			break;
		case 10103:
			text = context.getResources().getString(
					R.string.checkcallback_shop_not_cinema);
			break;
		case 13101:
			text = context.getResources().getString(
					R.string.checkcallback_failure_of_lead);
			break;
		case 13102:
			text = context.getResources().getString(
					R.string.checkcallback_more_beyond_the_collar);
			break;
		case 13103:
			text = context.getResources().getString(
					R.string.checkcallback_effective_beyond_the_collar);
			break;
		case 13104:
			text = context.getResources().getString(
					R.string.checkcallback_not_find_number);
			break;
		case 13105:
			text = context.getResources().getString(
					R.string.checkcallback_re_get_number);
			break;
		case 13106:
			text = context.getResources().getString(
					R.string.checkcallback_not_visity);
			break;
		case 13107:
			text = context.getResources().getString(
					R.string.checkcallback_not_visity);
			break;
		case 13108:
			text = context.getResources().getString(
					R.string.checkcallback_cancel_ticket_not_exist);
			break;
		case 13109:
			text = context.getResources().getString(
					R.string.checkcallback_queuing_merchant_bank);
			break;
		case 13110:
			text = context.getResources().getString(
					R.string.checkcallback_no_queuing_business);
			break;
		case 13111:
			text = context.getResources().getString(
					R.string.checkcallback_current_non_dining_queue_time);
			break;
		case 13114:
			text = context.getResources().getString(
					R.string.checkcallback_called_the_number);
			break;
		case 14101:
			text = context.getResources().getString(
					R.string.checkcallback_opened_mall_membership_card);
			break;
		case 14102:
			text = context.getResources().getString(
					R.string.checkcallback_open_mall_membership_card_failed);
			break;
		case 14103:
			text = context.getResources().getString(
					R.string.checkcallback_not_open_mall_membership_card);
			break;
		case 14104:
			text = context.getResources().getString(
					R.string.checkcallback_shopping_mall_membership_card_frozen);
			break;
		case 14105:
			text = context.getResources().getString(
					R.string.checkcallback_store_not_set_membership_level_data);
			break;
		case 14106:
			text = context
					.getResources()
					.getString(
							R.string.checkcallback_shopping_malls_not_support_membership_card_binding);
			break;
		case 14107:
			text = context.getResources().getString(
					R.string.checkcallback_connect_to_mall);
			break;
		case 14108:
			text = context.getResources().getString(
					R.string.checkcallback_bind_entity_fail);
			break;
		case 14109:
			text = context.getResources().getString(
					R.string.checkcallback_bind_fail);
			break;
		case 14110:
			text = context.getResources().getString(
					R.string.checkcallback_not_support_open_card);
			break;
		case 14111:
			text = context.getResources().getString(
					R.string.checkcallback_update_fail);
			break;
		case 14112:
			text = context.getResources().getString(
					R.string.checkcallback_open_fail);
			break;
		case 14301:
			text = context.getResources().getString(
					R.string.checkcallback_name_not_null);
			break;
		case 14302:
			text = context.getResources().getString(
					R.string.checkcallback_phone_number_not_null);
			break;
		case 14303:
			text = context.getResources().getString(
					R.string.checkcallback_id_number_not_null);
			break;
		case 14304:
			text = context
					.getResources()
					.getString(
							R.string.checkcallback_name_and_membership_card_number_not_match);
			break;
		case 14305:
			text = context
					.getResources()
					.getString(
							R.string.checkcallback_phone_number_and_membership_card_number_not_match);
			break;
		case 14306:
			text = context
					.getResources()
					.getString(
							R.string.checkcallback_id_number_and_membership_card_number_not_match);
			break;
		case 14307:
			text = context.getResources().getString(
					R.string.checkcallback_has_register_phone_number);
			break;
		case 14308:
			text = context.getResources().getString(
					R.string.checkcallback_has_register_id_number);
			break;
		case 14309:
			text = context.getResources().getString(
					R.string.checkcallback_id_number_too_long);
			break;
		case 17101:
			text = context.getResources().getString(
					R.string.checkcallback_data_worry);
			break;
		case 17103:
			text = context.getResources().getString(
					R.string.checkcallback_have_been_too_much);
			break;
		case 17104:
			text = context.getResources().getString(
					R.string.checkcallback_mall_not_set_integration_rules);
			break;
		case 17105:
			text = context.getResources().getString(
					R.string.checkcallback_integral_history_add_failure);
			break;
		case 20102:
			text = context.getResources().getString(
					R.string.checkcallback_menu_not_exist);
			break;
		case 21101:
			text = context.getResources().getString(
					R.string.checkcallback_too_far_from_mall_to_sign_in);
			break;
		case 21102:
			text = context.getResources().getString(
					R.string.checkcallback_just_signed_in_come_back_later);
			break;
		case 21103:
			text = context.getResources().getString(
					R.string.checkcallback_sign_in_fail);
			break;
		// Codes with no case, such as 1128 or 13112, leave text null.
		default:
			break;
		}

		// A non-empty "_e" replaces the table text for any code, unmapped ones and 1 included:
		// {"m":9999,"_e":"x"} returns "x". optString gives an empty string when "_e" is absent,
		// which keeps the table text.
		if (!TextUtils.isEmpty(json.optString("_e"))) {
			text = json.optString("_e");
		}
		// Logs the final text, which may be null.
		Common.println("_e:" + text);
		// The result comes from the table, from "_e", or is null; Toast and customToast treat null
		// as nothing to show.
		return text;

	}
}
