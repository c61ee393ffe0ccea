package com.garravio.brinotra.config;

/**
 * 配置我的的类
 */
public class UserConfigItem {

	/**
	 * 1、积分
	 */
	public final static int SCORE = 1;
	/**
	 * 2、关注
	 */
	public final static int FOLLOW = 2;
	/**
	 * 3、签到
	 */
	public final static int SIGN = 3;
	/**
	 * 4、消息提醒
	 */
	public final static int MESSAGE = 4;
	/**
	 * 5、消费积分
	 */
	public final static int CONSUME_POINT = 5;
	/**
	 * 6、停车积分
	 */
	public final static int PARK_POINT = 6;
	/**
	 * 7、消费记录
	 */
	public final static int CONSUME_POINT_QUERY = 7;
	/**
	 * 8、积分兑换礼品
	 */
	public final static int GIFT_EXCHANGE = 8;
	/**
	 * 9、VIP礼品兑换
	 */
	public final static int VIP_RIGHTS = 9;
	/**
	 * 10、支付密码
	 */
	public final static int PAYMENT_PASSWORD = 10;
	/**
	 * 11、积分登记
	 */
	public final static int POINT_REGISTER = 11;
	/**
	 * 12、积分登记记录
	 */
	public final static int POINT_QUERY = 12;
	/**
	 * 13、主卡卡类型
	 */
	public final static int MALL_VIPCARD = 13;
	/**
	 * 14、商铺卡类型
	 */
	public final static int SHOP_VIPCARD = 14;
	/**
	 * 15、意见反馈
	 */
	public final static int FEEDBACK = 15;
	/**
	 * 16、包月权益
	 */
	public final static int MONTH_RIGHTS = 16;
	/**
	 * 17、银联
	 */
	public final static int UNION_UNIT = 17;
	/**
	 * 18、阶梯咖啡储值
	 */
	public final static int ECHELON_KEEP = 18;
	/**
	 * 19、儿童证件
	 */
	public final static int CHILDREN_PASSPORT = 19;
	/**
	 * 20、个人信息
	 */
	public final static int IMPROVE_INFO = 20;
	/**
	 * 21、团购券
	 */
	public final static int GROUPON_TICKET = 21;
	/**
	 * 22、优惠券
	 */
	public final static int PROMOTION_TICKET = 22;
	/**
	 * 23、活动券
	 */
	public final static int ACTIVITY_TICKET = 23;
	/**
	 * 24、抵用券
	 */
	public final static int CASH_TICKET = 24;
	/**
	 * 25、签到礼品券
	 */
	public final static int SIGN_GIFT_TICKET = 25;
	/**
	 * 26、特卖券
	 */
	public final static int SALE_TICKET = 26;
	/**
	 * 27、礼品券
	 */
	public final static int GIFT_TICKET = 27;
	/**
	 * 28、游戏券
	 */
	public final static int GAME_TICKET = 28;
	/**
	 * 29、抽奖券
	 */
	public final static int LOTTERY_TICKET = 29;
	/**
	 * 30、砍价券
	 */
	public final static int LUCK_DRAW_TICKET = 30;

	/**
	 * 31、酷惠券
	 */
	public final static int COOL_TICKET = 31;
	/**
	 * 32、电影订单
	 */
	public final static int MOVIE_ORDER = 32;
	/**
	 * 33、特卖订单
	 */
	public final static int SALE_ORDER = 33;
	/**
	 * 34、团购订单
	 */
	public final static int GROUPON_ORDER = 34;
	/**
	 * 35、零售价
	 */
	public final static int LSJ_ORDER = 35;
	/**
	 * 36、停车
	 */
	public final static int PARK_RECORD = 36;
	/**
	 * 37、停车缴费
	 */
	public final static int PARK_PAYMENT_RECORD = 37;
	/**
	 * 38、车辆定位
	 */
	public final static int PARK_FIND_CAR = 38;
	/**
	 * 39、绑定车牌
	 */
	public final static int PARK_BIND_LICENSE_PLATE = 39;
	/**
	 * 40、排队
	 */
	public final static int FOOD_QUEUE = 40;
	/**
	 * 41、预订座位
	 */
	public final static int FOOD_BOOK = 41;
	/**
	 * 42、点餐
	 */
	public final static int FOOD_MENU = 42;
	/**
	 * 43、餐饮外卖
	 */
	public final static int CYDYC_TAKE_AWAY = 43;
	/**
	 * 44、餐饮点餐
	 */
	public final static int CYDYC_MENU = 44;
	/**
	 * 45、餐饮预定
	 */
	public final static int CYDYC_BOOK = 45;
	/**
	 * 46、餐饮排队
	 */
	public final static int CYDYC_QUEUE = 46;
	/**
	 * 47、餐饮团购
	 */
	public final static int CYDYC_GROUPON = 47;
	/**
	 * 48、餐饮评价
	 */
	public final static int CYDYC_EVALUATION = 48;
	/**
	 * 49、餐饮缴费
	 */
	public final static int CYDYC_PAYMENT = 49;
	/**
	 * 50、预订单
	 */
	public final static int BOOKING_ORDER = 50;
	/**
	 * 51、更多
	 */
	public final static int MORE = 51;
	/**
	 * 52、竞拍
	 */
	public final static int AUCTION = 52;
	/**
	 * 53、我的红包
	 */
	public final static int MY_RED_PACKET = 53;
	/**
	 * 54、我的积分
	 */
	public final static int MY_POINT = 54;
	/**
	 * 55、待支付保证金
	 */
	public final static int WAIT_EARNEST_MONEY = 55;
	/**
	 * 56、待支付尾款
	 */
	public final static int WAIT_BALANCE = 56;
	/**
	 * 57、待接单
	 */
	public final static int WAIT_RECEIVING = 57;
	/**
	 * 58、待评价
	 */
	public final static int WAIT_EVALUATE = 58;
	/**
	 * 59、客服
	 */
	public final static int CUSTOMER_SERVICE = 59;
	/**
	 * 60、预订车位
	 */
	public final static int BOOKING_PARKING = 60;
	/**
	 * 61、优惠车位
	 */
	public final static int DISCOUNT_PARKING = 61;
	/**
	 * 62、约设计师
	 */
	public final static int BOOKING_DESIGNER = 62;
	/**
	 * 63、我是设计师
	 */
	public final static int I_M_DESIGNER = 63;
	/**
	 * 64、邀请码
	 */
	public final static int CODE_INVITATION = 64;
	/**
	 * 65、我的店铺
	 */
	public final static int MY_WS = 65;

}
