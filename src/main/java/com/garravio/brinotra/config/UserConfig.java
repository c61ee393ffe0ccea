/*
 * Answers whether each item of the user's personal page is enabled in this build, with one method
 * per switch. Each method reads its own string resource through the Context, parses it as an
 * integer and returns true only for 1. Nothing is cached or shared between the methods, so any of
 * them may be called whenever a Context exists, and each call reflects the resource value active
 * for that Context's configuration. If a switch string does not parse as an integer,
 * NumberFormatException propagates to the caller.
 */
package com.garravio.brinotra.config;

import android.content.Context;

import com.garravio.brinotra.R;

/**
 * 配置我的的类
 */
public class UserConfig {

	/**
	 * 是否显示积分
	 */
	public static boolean isShowScore(Context context){
		// For example, a resource value of "1" gives true and "0" gives false, while "yes" throws
		// instead of returning false.
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_score)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 是否显示关注
	 */
	public static boolean isShowFollow(Context context){
		// Each method reads exactly one key, so turning off the score switch read by isShowScore
		// leaves this and every other result unchanged.
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_follow)) == 1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 是否显示签到
	 */
	public static boolean isShowSign(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_sign)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 是否开通消息模板
	 */
	public static boolean isShowMsg(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_msg)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 是否显示消费积分
	 */
	public static boolean isShowConsumePoint(Context context){
		// Only is_show_consume_point is read here; it is not combined with is_show_score, so a
		// caller that needs both conditions must check both methods.
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_consume_point)) == 1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 是否显示停车积分
	 */
	public static boolean isShowParkPoint(Context context){
		// The park point switch is likewise independent of the score and consume point switches
		// above.
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_park_point)) == 1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 是否显示消费积分记录
	 */
	public static boolean isShowConsumePointQuery(Context context){
		// Easy to confuse with isShowPointQuery further down, which reads is_show_point_query; the
		// two keys are separate and can disagree.
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_consume_point_query)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 是否显示积分兑换礼品
	 */
	public static boolean isShowGiftExchange(Context context){
		// The key is written is_show_giftexchange, with no underscore between gift and exchange,
		// so a search for gift_exchange will not find it.
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_giftexchange)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 是否显示vip卡类型说明
	 */
	public static boolean isShowVipExplain(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_vip_explain)) == 1){
			return true;
		}else{
			return false;
		}
	}

    /**
     * 是否开通支付密码
     */
    public static boolean isShowPaymentPass(Context context) {
        // Returns false for 0 and for any integer other than 1, as every sibling does.
        if (Integer.parseInt(context.getResources().getString(R.string.is_show_payment_pass)) == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否开通积分登记设置
     */
    public static boolean isShowPointRegister(Context context) {
        // The point register and point query switches are read separately; enabling one does not
        // enable the other.
        if (Integer.parseInt(context.getResources().getString(R.string.is_show_point_register)) == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否开通积分登记记录
     */
    public static boolean isShowPointQuery(Context context) {
        if (Integer.parseInt(context.getResources().getString(R.string.is_show_point_query)) == 1) {
            return true;
        } else {
            return false;
        }
    }


	/**
	 * 是否显示商场vip卡
	 */
	public static boolean isShowMallVipcard(Context context){
		// The mall card switch and the shop card switch below use separate keys, so either card
		// type can be shown without the other.
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_mall_vipcard)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 是否显示商铺vip卡匹配
	 */
	public static boolean isShowShopVipcard(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_shop_vipcard)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 是否意见反馈
	 */
	public static boolean isShowFeedback(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_feedback)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 是否阶梯咖啡储值
	 */
	public static boolean isShowEchelonKeep(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_echelon_keep)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 是否银联Unit
	 */
	public static boolean isShowUnionUnit(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_union_unit)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 是否包月
	 */
	public static boolean isShowMonthInfo(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_month_info)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 是否显示儿童证件
	 */
	public static boolean isShowChildrenPassport(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_children_passport)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 是否完善个人常用信息
	 */
	public static boolean isShowImproveInfo(Context context){
		// Unlike its neighbours, the key here is is_improve_info, without the show prefix that the
		// method name suggests, so look it up under that name.
		if(Integer.parseInt(context.getResources().getString(R.string.is_improve_info)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 是否显示团购券
	 */
	public static boolean isShowGrouponTicket(Context context){
		// Each ticket kind from here down has its own switch. Nothing checks that at least one is
		// on, so all of them can return false together.
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_groupon_ticket)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示优惠券
	 */
	public static boolean isShowPromotionTicket(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_promotion_ticket)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示活动券
	 */
	public static boolean isShowActivityTicket(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_activity_ticket)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示抵用券
	 */
	public static boolean isShowCashTicket(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_cash_ticket)) == 1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 是否显示签到礼品券
	 */
	public static boolean isShowSignGiftTicket(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_sign_gift_ticket)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示特卖券
	 */
	public static boolean isShowSaleTicket(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_sale_ticket)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示礼品券
	 */
	public static boolean isShowGiftTicket(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_gift_ticket)) == 1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 是否显示游戏券
	 */
	public static boolean isShowGameTicket(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_game_ticket)) == 1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 是否显示抽奖券
	 */
	public static boolean isShowLotteryTicket(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_lottery_ticket)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示砍价券
	 */
	public static boolean isShowLuckDrawTicket(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_luck_draw_ticket)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示酷惠券
	 */
	public static boolean isShowCoolTicket(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_cool_ticket)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示电影订单
	 */
	public static boolean isShowMovie(Context context){
		// Depends on is_show_movie alone; the is_old_movie key read in ReleaseConfig has no part
		// in this result.
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_movie)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示特卖订单
	 */
	public static boolean isShowSale(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_sale)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示团购订单
	 */
	public static boolean isShowGroupon(Context context){
		// Reads only is_show_groupon; the groupon keys read in ReleaseConfig do not affect it.
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_groupon)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示零售价商品
	 */
	public static boolean isShowLsj(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_lsj)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示停车
	 */
	public static boolean isShowPark(Context context){
		// isShowPark does not gate the three park methods below. is_show_park_payment,
		// is_show_park_find_car and is_show_park_bind are each read on their own, so a caller that
		// wants them hidden along with parking must check isShowPark as well.
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_park)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示停车缴费记录
	 */
	public static boolean isShowParkPayment(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_park_payment)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示车辆定位
	 */
	public static boolean isShowParkFindCar(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_park_find_car)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示停车绑定车牌
	 */
	public static boolean isShowParkBind(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_park_bind)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示排队
	 */
	public static boolean isShowQueue(Context context){
		// The plain queue, book and menu switches are separate keys from the cydyc ones further
		// down, so isShowQueue and isShowCydycQueue can return different values.
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_queue)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示预订座位
	 */
	public static boolean isShowBook(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_book)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示点餐
	 */
	public static boolean isShowMenu(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_menu)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示餐饮外卖
	 */
	public static boolean isShowCydycTakeaway(Context context){
		// Seven cydyc switches follow, each read independently of the others and of the plain food
		// switches above.
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_cydyc_takeaway)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示餐饮点餐
	 */
	public static boolean isShowCydycMenu(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_cydyc_menu)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示餐饮预定
	 */
	public static boolean isShowCydycBook(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_cydyc_book)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示餐饮排队
	 */
	public static boolean isShowCydycQueue(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_cydyc_queue)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示餐饮团购
	 */
	public static boolean isShowCydycGroupon(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_cydyc_groupon)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示餐饮评价
	 */
	public static boolean isShowCydycEvaluation(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_cydyc_evaluation)) == 1){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否显示餐饮缴费
	 */
	public static boolean isShowCydycPayment(Context context){
		// The same rule applies here as in every method above: only a parsed value of 1 returns
		// true, and "1.0" throws because parseInt accepts no decimal point.
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_cydyc_payment)) == 1){
			return true;
		}else{
			return false;
		}
	}


}
