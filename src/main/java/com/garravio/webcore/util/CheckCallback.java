/*
 * Turns a server JSON reply into user feedback by reading its integer "m" code. The public
 * checkHttpResult overloads lead to one of two private checkResult variants. The int variant only
 * toasts and returns a normalized code. The listener variant uses long toasts, may show a prompt
 * dialog on success, and reports the code to an IHttpResultListener. Both get their text from
 * getMessage, which maps known codes to string resources, lets a non-empty "_e" field override
 * that text, and for some account codes also logs the user out through UserData.exitLogin. The pay
 * check is separate and toasts the body's raw "e" text instead.
 */
package com.garravio.webcore.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.webcore.BrinotraApplication;
import com.garravio.webcore.R;
import com.garravio.webcore.data.UserData;
import com.garravio.webcore.dialog.LoadingDialog;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Holds only static helpers and no state; every call works from the JSONObject and Context it is
 * given.
 */
public class CheckCallback {

	// 接返回值判断
	public static int checkHttpResult(Context context, JSONObject httpResultJson) {
	    	// Passing a bare null selects the IHttpResultListener overload, because an int
	    	// parameter cannot take null; the result therefore follows the listener rules, with
	    	// long toasts and no listener to notify.
	    	return CheckCallback.checkResult(context, httpResultJson, null);
	}
	
	/**
	 * Routes to the int variant of checkResult, which toasts through customToast and returns the
	 * normalized code without any callback.
	 */
	public static int checkHttpResult(Context context, JSONObject httpResultJson,int aToastTime) {
		return CheckCallback.checkResult(context, httpResultJson, aToastTime);
}
	/**
	 * Returns nothing, so a caller learns the outcome only through the listener; with a null
	 * listener the call just shows toasts or nothing.
	 */
	public static void checkHttpResult(Context context, JSONObject httpResultJson,IHttpResultListener aHttpResultListener) {
	 CheckCallback.checkResult(context, httpResultJson, aHttpResultListener);
 }
	// 判断支付提示
		public static int checkPayHttpResult(Context context, JSONObject body) {
			// Delegates to getPayResult, which uses the body's own "e" text rather than the code
			// table in getMessage.
			return getPayResult(context, body);
		}

		/**
		 * Returns the "m" code unchanged in both branches; the branch only decides whether to
		 * toast. For an "m" of -1 it shows the body's raw "e" string, so codes like -2 or 1114
		 * pass through silently.
		 */
		private static int getPayResult(Context context, JSONObject body) {
			int m = -1;
			// A body without "m" reads as 0 through optInt and so returns 0 with no toast.
			if (body.optInt("m") == -1) {
				m = body.optInt("m");
				String e = body.optString("e");
				Toast.makeText(context, e, Toast.LENGTH_SHORT).show();
			} else {
				// Non-error codes, including 1 and 0, are returned with no user feedback; callers
				// decide what they mean.
				m = body.optInt("m");
			}
			return m;
		}

	/**
	 * Example: an m of -3 toasts the timeout text and returns -1; an m of 1114 toasts its text and
	 * returns 1114; an m of 1 returns 1 silently.
	 */
	private static int checkResult(Context context, JSONObject httpResultJson, int aToastTime) {
		int statusCode = httpResultJson.optInt("m");
		// The three negative codes that getMessage describes as no network, network anomaly and
		// timeout are collapsed so callers can test one value for all of them.
		if (statusCode == -1 || statusCode == -2 || statusCode == -3) {
			customToast(context, httpResultJson,aToastTime);
			// The code is overwritten only after customToast has read the body, so the toast still
			// shows the specific -2 or -3 text.
			statusCode = -1;
		} else if (statusCode == 1) {
		} else {
			// Codes other than 1 and the three negatives, for example 4103, are toasted and
			// returned unchanged for the caller to branch on.
			customToast(context, httpResultJson,aToastTime);
		}
		return statusCode;
	}
	 /**
	  * Uses the same code table as the int variant, but its toasts are long and each outcome is
	  * also reported to aHttpResultListener when one is given. Example: an m of -2 shows the
	  * network text and then calls the listener with -1; an m of 2101 shows its text and calls the
	  * listener with 2101.
	  */
	 private static int checkResult(final Context context, final JSONObject httpResultJson, final IHttpResultListener aHttpResultListener) {
        int statusCode = httpResultJson.optInt("m");
        if (statusCode == -1 || statusCode == -2 || statusCode == -3) {
            ToastLong(context, httpResultJson);
            // Set after ToastLong, so the message reflects the real -1, -2 or -3 while the
            // listener and the return value see -1.
            statusCode = -1;
            if (aHttpResultListener!=null){
                aHttpResultListener.onHttpResultListener(statusCode);
            }
        } else if (statusCode == 1) {
            // On success without a listener, nothing is shown and the method only returns 1.
            if (aHttpResultListener!=null){

                // optJSONObject("d") gives null when "d" is missing, so a success body without a
                // "d" object goes straight to the listener. optString never returns null, so the
                // isEmpty test decides the branch.
                if (httpResultJson.optJSONObject("d") != null && !TextUtils.isEmpty(httpResultJson.optJSONObject("d").optString("msg"))){
			if (aHttpResultListener!=null){
                                Common.println("msg == "+httpResultJson.optJSONObject("d").optString("msg"));
                                LoadingDialog dialog = new LoadingDialog();
                                // When the success body carries d.msg, the listener is not called
                                // here. It waits for the user to answer a dialog built from the
                                // prompt and confirm string resources, with d.msg as its text.
                                dialog.alertDialogCallback(context, context.getResources().getString(R.string.checkcallback_prompt), httpResultJson.optJSONObject("d").optString("msg"),context.getResources().getString(R.string.checkcallback_comfirm),new LoadingDialog.CallbackListener() {
                                            @Override
                                            public void callback(int result) {
					   // Only a dialog result of 1 fires the listener, so any other result leaves
					   // the caller without a success callback.
					   if (result == 1) {
                                                    aHttpResultListener.onHttpResultListener(1);
                                                }
                                            }
                                        });
                            } else {
                                aHttpResultListener.onHttpResultListener(1);
                            }
                        } else {
                            // A success with no message in "d" notifies the listener at once with
                            // 1.
                            if (aHttpResultListener!=null){
                                aHttpResultListener.onHttpResultListener(1);
                            }
                        }
                    }
                } else {
                    // Any code other than 1 and -1 to -3, including 0 from a missing "m", lands
                    // here and keeps its own value for both the listener and the return.
                    ToastLong(context, httpResultJson);
                    if (aHttpResultListener!=null){
                        aHttpResultListener.onHttpResultListener(statusCode);
                    }
                }
                // In the dialog path this return happens before the listener fires, so the return
                // value and the callback arrive at different times.
                return statusCode;
	}
	/**
	 * Shows nothing when getMessage yields null or empty text, such as a code outside its table
	 * with no "_e" field; otherwise it shows a short toast with that text.
	 */
	private static void customToast(Context context, JSONObject body, int timer) {
		String msg = getMessage(context, body);
		if (!TextUtils.isEmpty(msg)) {
			if (msg.length() > 20) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Callback used by the listener variant of checkResult; m is 1 on success, -1 for the
	 * collapsed network codes, or the server code otherwise.
	 */
	public interface IHttpResultListener {

        public void onHttpResultListener(int m);

    }



	/**
	 * Shows a short toast of the mapped text; a null message, such as an unknown code without
	 * "_e", shows nothing.
	 */
	public static void Toast(Context context, JSONObject body) {
		String msg = CheckCallback.getMessage(context, body);
		if (msg != null) {
			Toast.makeText(context, CheckCallback.getMessage(context, body),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Long variant used by the listener path of checkResult; it skips the toast on the same null
	 * message.
	 */
	public static void ToastLong(Context context, JSONObject body) {
		String msg = CheckCallback.getMessage(context, body);
		if (msg != null) {
			Toast.makeText(context, CheckCallback.getMessage(context, body),Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * m is wrapped in a JSONObject as "m" and mapped like a server body, with the same side effects.
	 */
	public static String getMessage(int m) {
		return getMessage(BrinotraApplication.getInstance().getApplicationContext(), new JSONObject(Collections.singletonMap("m", m)));
	}
	/**
	 * Looks up a display string for the body's "m" code in the string resources. A missing "m"
	 * reads as 0, which has no case, so the text stays null unless "_e" supplies one.
	 */
	public static String getMessage(Context context, JSONObject body) {
		String message = null;
		switch (body.optInt("m")) {

		// Codes -5, -4 and -2 all map to the same network anomaly string; among the negative
		// codes, only -1 and -3 have texts of their own.
		case -5:
			message = context.getResources().getString(R.string.checkcallback_netword_anomaly);
			break;
		case -4:
			message = context.getResources().getString(R.string.checkcallback_netword_anomaly);
			break;
		case -3:// 请求超时
			message = context.getResources().getString(R.string.checkcallback_connect_time_out);
			break;
		case -2:
			message = context.getResources().getString(R.string.checkcallback_netword_anomaly);
			break;
		case -1:// 未检测到网络
			message = context.getResources().getString(R.string.checkcallback_not_detected_network);
			break;
		case 1101:// 手机号不能为空
			message = context.getResources().getString(R.string.checkcallback_phone_not_null);
			break;
		case 1102:
			message = context.getResources().getString(R.string.checkcallback_brinotra_not_null);
			break;
		case 1103:// 添加相同手机号
			message = context.getResources().getString(R.string.checkcallback_same_phone_number);
			break;
		case 1104:// 昵称不能为空
			message = context.getResources().getString(R.string.checkcallback_nickname_not_null);
			break;
		case 1105:// 昵称相同
			message = context.getResources().getString(R.string.checkcallback_same_nickname);
			break;

		case 1106:// 系统繁忙请稍后
			message = context.getResources().getString(R.string.checkcallback_system_worry);
			break;
		case 1107:// 请填写正确的手机号
			message = context.getResources().getString(R.string.checkcallback_input_right_phone);
			break;
		case 1108:// 验证码发送失败
			message = context.getResources().getString(R.string.checkcallback_verification_code_transmission_failure);
			break;
		case 1109:// 验证码不能为空
			message = context.getResources().getString(R.string.checkcallback_verification_code_not_null);
			break;
		case 1110:// 验证码过期或不存在
			message = context.getResources().getString(R.string.checkcallback_verification_code_overdue);
			break;
		case 1111:// 请重新填写
			message = context.getResources().getString(R.string.checkcallback_reinput);
			break;
		case 1112:// 获取信息失败
			message = context.getResources().getString(R.string.checkcallback_get_data_fail);
			break;
		case 1113:// 绑定其他
			message = context.getResources().getString(R.string.checkcallback_bind_other);
			break;
		case 1114:// 用户名或密码有误
			message = context.getResources().getString(R.string.checkcallback_name_and_password_worry);
			break;
		case 1115:// 该账号已被禁用
			message = context.getResources().getString(R.string.checkcallback_account_disabled);
			// For this code and for 1116, 1117, 1129 and 1202 to 1205, the lookup also calls
			// UserData.exitLogin, so asking for the message of these codes changes login state
			// even when no toast follows.
			UserData.exitLogin(context);
			break;
		case 1116:// 未找到该用户名
			// Here exitLogin runs before the string is fetched; the order has no effect on the
			// returned text.
			UserData.exitLogin(context);
			message = context.getResources().getString(R.string.checkcallback_not_find_name);
			break;
		case 1117:// 账号无效
			message = context.getResources().getString(R.string.checkcallback_invalid_brinotra_number);
			UserData.exitLogin(context);
			break;
		case 1118:// 密码不能为空
			message = context.getResources().getString(R.string.checkcallback_password_not_null);
			break;
		case 1119:// 请填写
			message = context.getResources().getString(R.string.checkcallback_fill_in);
			break;
		case 1120:// 请输入旧密码
			message = context.getResources().getString(R.string.checkcallback_input_old_password);
			break;
		case 1121:// 请输入新密码
			message = context.getResources().getString(R.string.checkcallback_input_new_password);
			break;
		case 1122:// 密码不能和原密码一致
			message = context.getResources().getString(R.string.checkcallback_password_not_same);
			break;
		case 1123:// 手机号不存在，请注册
			message = context.getResources().getString(R.string.checkcallback_phone_not_exist);
			break;
		case 1124:// 密码长度超过限制
			message = context.getResources().getString(R.string.checkcallback_password_exceed_length_limit);
			break;
		case 1125:// 不是Nickname
			message = context.getResources().getString(R.string.checkcallback_nickname);
			break;
		case 1126:// 解绑微博
			message = context.getResources().getString(R.string.checkcallback_unbind_weibo);
			break;
		case 1127:// 账号不存在
			message = context.getResources().getString(R.string.checkcallback_account_not_exist);
			break;
		case 1129:// 未找到授权信息
			message = context.getResources().getString(R.string.checkcallback_not_find_authorization_information);
			UserData.exitLogin(context);
			break;

		case 1201:// 跳转注册页面
			message = context.getResources().getString(R.string.checkcallback_jump_register_pager);
			break;
		case 1202:// 手机授权失效或不存在
			message = context.getResources().getString(R.string.checkcallback_license_expires_or_not_exist);
			UserData.exitLogin(context);
			break;
		case 1203:// 用户授权时效到期
			message = context.getResources().getString(R.string.checkcallback_user_authorization_time_has_expired);
			UserData.exitLogin(context);
			break;
		case 1204:// 帐号已在其他设备登陆
			message = context.getResources().getString(R.string.checkcallback_ccount_has_been_logged_on_to_other_devices);
			UserData.exitLogin(context);
			break;
		case 1205:// 重新登录获取授权
			// 1205 reuses the text of 1129, so both show the same missing-authorization message.
			message = context.getResources().getString(R.string.checkcallback_not_find_authorization_information);
			UserData.exitLogin(context);
			break;
		case 2101:// 购物中心不存在
			message = context.getResources().getString(R.string.checkcallback_shopping_mall_not_exist);
			break;
		case 2102:// 购物中心被冻结
			message = context.getResources().getString(R.string.checkcallback_shopping_mall_frozen);
			break;
		case 2103:// 当前购物中心系统暂不支持开卡会员功能
			message = context.getResources().getString(R.string.checkcallback_shopping_malls_not_support_opening_membership_card);
			break;
		case 3101:// 商家不存在
			message = context.getResources().getString(R.string.checkcallback_merchants_not_exist);
			break;
		case 3102:// 商家当前被冻结
			message = context.getResources().getString(R.string.checkcallback_businesses_have_been_frozen);
			break;
		case 4101:// 优惠不存在
			message = context.getResources().getString(R.string.checkcallback_discount_not_exist);
			break;
		case 4102:// 优惠非正常状态
			message = context.getResources().getString(R.string.checkcallback_preferential_non_normal_state);
			break;
		case 4103:// 优惠已过期
			message = context.getResources().getString(R.string.checkcallback_offer_has_expired);
			break;
		case 4104:// 优惠份数已满
			message = context.getResources().getString(R.string.checkcallback_number_of_concessions_filled);
			break;
		case 4105:// 参数错误
			message = context.getResources().getString(R.string.checkcallback_parameter_error);
			break;
		case 4106:// 已参与该优惠
			message = context.getResources().getString(R.string.checkcallback_has_been_involved_offer);
			break;
		case 4107:// 优惠券不可重复领取
			message = context.getResources().getString(R.string.checkcallback_coupons_not_used_to_repeat_receive);
			break;
		case 4108:// 内部错误
			message = context.getResources().getString(R.string.checkcallback_internal_error);
			break;
		case 5101:// 点评内容不能少于5个字
			message = context.getResources().getString(R.string.checkcallback_comments_not_less_than_five_words);
			break;
		case 5102:// 点评失败
			message = context.getResources().getString(R.string.checkcallback_comments_fail);
			break;
		case 5103:// 获取点评列表失败
			message = context.getResources().getString(R.string.checkcallback_get_comments_list_fail);
			break;
		case 5104:// 试用用户不能评分
			message = context.getResources().getString(R.string.checkcallback_kuping_scores);
			break;
		case 6101:// 预定时间不能大于当前时间
			message = context.getResources().getString(R.string.checkcallback_ordering_time_greater_than_current_time);
			break;
		// 6101 and 6102 share one string, as do 13106 and 13107 below, so the text alone cannot
		// tell such codes apart.
		case 6102:// 预定时间不能大于当前时间
			message = context.getResources().getString(R.string.checkcallback_ordering_time_greater_than_current_time);

			break;
		case 6103:// 预定时间已经过期
			message = context.getResources().getString(R.string.checkcallback_order_overdue);
			break;
		case 6104:// 未能成功完成订单
			message = context.getResources().getString(R.string.checkcallback_the_order_not_carried_out);
			break;
		case 6105:// 未找到订位数据
			message = context.getResources().getString(R.string.checkcallback_not_find_seats_info);
			break;
		case 6106:// 未找到相应座席信息
			message = context.getResources().getString(R.string.checkcallback_not_find_corresponding_seat_information);
			break;
		case 6107:// 人数/信息有误
			message = context.getResources().getString(R.string.checkcallback_number_info_worry);
			break;
		case 6108:// 选择包厢类型
			message = context.getResources().getString(R.string.checkcallback_select_box_type);
			break;
		case 8101:// 申请会员卡失败
			message = context.getResources().getString(R.string.checkcallback_faile_to_apply_for_membership_card);
			break;
		case 8102:// 获取我的卡包失败
			message = context.getResources().getString(R.string.checkcallback_get_my_card_package_failed);
			break;
		case 8103:// 该商家未开卡
			message = context.getResources().getString(R.string.checkcallback_merchant_not_open_card);
			break;
		case 8104:// 该会员卡不存在
			message = context.getResources().getString(R.string.checkcallback_not_exist_membership_card);
			break;
		case 8105:// 商家会员卡已删除
			message = context.getResources().getString(R.string.checkcallback_membership_card_removed);
			break;
		case 8106:// 商家会员卡冻结
			message = context.getResources().getString(R.string.checkcallback_membership_card_has_frozen);
			break;
		case 8107:// 没有权限删除该会员卡
			message = context.getResources().getString(R.string.checkcallback_no_right_delete_membership_card);

			break;
		case 8108:// 会员卡已经领取
			message = context.getResources().getString(R.string.checkcallback_received_membership_card);

			break;
		case 10101:// 未找到当前计划
			message = context.getResources().getString(R.string.checkcallback_not_plan);
			break;
		case 10102:// 没找到此影片
			message = context.getResources().getString(R.string.checkcallback_not_find_this_film);

			break;
		case 10103:// 店铺不是影院
			message = context.getResources().getString(R.string.checkcallback_shop_not_cinema);

			break;
		case 13101:// 领号失败
			message = context.getResources().getString(R.string.checkcallback_failure_of_lead);

			break;
		case 13102:// 更多排队进不去
			message = context.getResources().getString(R.string.checkcallback_more_beyond_the_collar);

			break;
		case 13103:// 领号已超过有效数量
			message = context.getResources().getString(R.string.checkcallback_effective_beyond_the_collar);

			break;
		case 13104:// 未找到票号
			message = context.getResources().getString(R.string.checkcallback_not_find_number);

			break;
		case 13105:// 请重新领号
			message = context.getResources().getString(R.string.checkcallback_re_get_number);

			break;
		case 13106:// 进度未到
			message = context.getResources().getString(R.string.checkcallback_not_visity);

			break;
		case 13107:// 此票不能操作
			message = context.getResources().getString(R.string.checkcallback_not_visity);

			break;
		case 13108:// 取消号码票不存在
			message = context.getResources().getString(R.string.checkcallback_cancel_ticket_not_exist);

			break;
		case 13109:// 排队商户未开通 
			message = context.getResources().getString(R.string.checkcallback_queuing_merchant_bank);

			break;
		case 13110:// 商户当前无排队业务
			message = context.getResources().getString(R.string.checkcallback_no_queuing_business);

			break;
		case 13111:// 现非排队就餐时间
			message = context.getResources().getString(R.string.checkcallback_current_non_dining_queue_time);

			break;
		case 13114:// 已叫号
			message = context.getResources().getString(R.string.checkcallback_called_the_number);

			break;
		case 14101:// 已开过商场会员卡
			message = context.getResources().getString(R.string.checkcallback_opened_mall_membership_card);
			break;
		case 14102:// 开通商场会员卡失败
			message = context.getResources().getString(R.string.checkcallback_open_mall_membership_card_failed);
			break;
		case 14103:// 未开通商场会员卡
			message = context.getResources().getString(R.string.checkcallback_not_open_mall_membership_card);
			break;
		case 14104:// 购物中心会员卡被冻结
			message = context.getResources().getString(R.string.checkcallback_shopping_mall_membership_card_frozen);
			break;
		case 14105:// 还没有给商家设置会员卡等级数据
			message = context.getResources().getString(R.string.checkcallback_store_not_set_membership_level_data);
			break;
		case 14106:// 当前购物中心系统暂不支持会员卡绑定
			message = context.getResources().getString(R.string.checkcallback_shopping_malls_not_support_membership_card_binding);
			break;
		case 14107:// 连接商场系统出错
			message = context.getResources().getString(R.string.checkcallback_connect_to_mall);
			break;
		case 14108:// 绑定实体会员卡失败
			message = context.getResources().getString(R.string.checkcallback_bind_entity_fail);
			break;
		case 14109:// 绑定失败
			message = context.getResources().getString(R.string.checkcallback_bind_fail);
			break;
		case 14110:// 该商场不支持开通会员卡
			message = context.getResources().getString(R.string.checkcallback_not_support_open_card);
			break;
		case 14111:// 修改失败
			message = context.getResources().getString(R.string.checkcallback_update_fail);
			break;
		case 14112:// 开通会员卡失败
			message = context.getResources().getString(R.string.checkcallback_open_fail);
			break;
		case 14301:// 姓名不能为空
			message = context.getResources().getString(R.string.checkcallback_name_not_null);
			break;
		case 14302:// 电话号码不能为空
			message = context.getResources().getString(R.string.checkcallback_phone_number_not_null);
			break;
		case 14303:// 身份证号码不能为空
			message = context.getResources().getString(R.string.checkcallback_id_number_not_null);
			break;
		case 14304:// 姓名跟绑定实体会员卡号不匹配
			message = context.getResources().getString(R.string.checkcallback_name_and_membership_card_number_not_match);
			break;
		case 14305:// 电话号码跟绑定实体会员卡号不匹配
			message = context.getResources().getString(R.string.checkcallback_phone_number_and_membership_card_number_not_match);
			break;
		case 14306:// 身份证号跟绑定实体会员卡号不匹配
			message = context.getResources().getString(R.string.checkcallback_id_number_and_membership_card_number_not_match);
			break;
		case 14307:// 电话号码已经注册
			message = context.getResources().getString(R.string.checkcallback_has_register_phone_number);
			break;
		case 14308:// 身份证已经注册
			message = context.getResources().getString(R.string.checkcallback_has_register_id_number);
			break;
		case 14309:// 身份证号码长度超过限制
			message = context.getResources().getString(R.string.checkcallback_id_number_too_long);
			break;
		case 17101:// 积分资料有误
			message = context.getResources().getString(R.string.checkcallback_data_worry);
			break;
		case 17103:// 有太多的积分
			message = context.getResources().getString(R.string.checkcallback_have_been_too_much);
			break;
		case 17104:// 购物中心还未设置积分规则
			message = context.getResources().getString(R.string.checkcallback_mall_not_set_integration_rules);
			break;
		case 17105:// 积分历史记录添加失败
			message = context.getResources().getString(R.string.checkcallback_integral_history_add_failure);
			break;
		case 20102:// 未找到菜单项数据
			message = context.getResources().getString(R.string.checkcallback_menu_not_exist);
			break;

		case 21101: //距离商场太远不能签到 
			message = context.getResources().getString(R.string.checkcallback_too_far_from_mall_to_sign_in);
			break;

		case 21102: //刚签到过稍后再来签到哟
			message = context.getResources().getString(R.string.checkcallback_just_signed_in_come_back_later);
			break;

		case 21103: //签到失败，请重试哟
			message = context.getResources().getString(R.string.checkcallback_sign_in_fail);
			break;	
			
		// Unlisted codes, including 1 and 0, leave the message null here.
		default:
			break;
		}
		// A non-empty "_e" field from the server replaces any table text, including for codes that
		// had none, so the server wording wins; the logout side effects above still happen first.
		if (!TextUtils.isEmpty(body.optString("_e"))) {
			message = body.optString("_e");
		}
		return message;
	}

}
