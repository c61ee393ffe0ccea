package com.garravio.webcore.config;

/**
 * 个人中心功能项
 */
public class UserConfigItem {


    /**
     * Each value is a personal-centre item id. Keep the ids distinct, because two names sharing a
     * number could not be told apart. The ids are not in numeric order. They cover 1 to 71 except
     * 32 and 33. Items with the same Chinese label still have different ids, such as
     * CONSUME_POINT_QUERY 7 and POINT_QUERY 12, or FOOD_BOOK 41 and CYDYC_BOOK 45.
     */
    public final static int GROUPON_TICKET = 21;//团购券
    public final static int PROMOTION_TICKET = 22;//促销劵
    public final static int ACTIVITY_TICKET = 23;//活动券
    public final static int SIGN_GIFT_TICKET = 25;//积分兑奖劵
    public final static int SALE_TICKET = 26;//特价抢购券
    public final static int GIFT_TICKET = 27;//礼品券
    public final static int GAME_TICKET = 28;//游乐券
    public final static int LOTTERY_TICKET = 29;//抽奖券
    public final static int LUCK_DRAW_TICKET = 30;//幸运券
    public final static int COOL_TICKET = 31;//酷券
    public final static int CASH_TICKET = 24;//代金券
    public final static int DREAM_TICKET = 71;//梦享卡
    public final static int FEEDBACK = 15;//意见反馈
    public final static int MONTH_RIGHTS = 16;//每月特权
    public final static int UNION_UNIT = 17;//加盟招商
    public final static int MALL_VIPCARD = 13;//我的会员卡
    public final static int SHOP_VIPCARD = 14;//商家会员卡
	public final static int ECHELON_KEEP = 18;//梯队维护
    public final static int CHILDREN_PASSPORT = 19;//儿童护照
    public final static int IMPROVE_INFO = 20;//完善我的资料
    public final static int GROUPON_ORDER = 34;//团购订单
    public final static int LSJ_ORDER = 35;//绿色街播报
    public final static int PARK_RECORD = 36;//停车记录
    public final static int PARK_PAYMENT_RECORD = 37;//停车缴费记录
    public final static int PARK_FIND_CAR = 38;//寻车服务
    public final static int PARK_BIND_LICENSE_PLATE = 39;//绑定车牌
    public final static int FOOD_QUEUE = 40;//排队叫号
    public final static int FOOD_BOOK = 41;//订位
    public final static int FOOD_MENU = 42;//订餐
    public final static int CYDYC_TAKE_AWAY = 43;//点外卖
    public final static int CYDYC_MENU = 44;//点菜
    public final static int CYDYC_BOOK = 45;//订位
    public final static int CYDYC_QUEUE = 46;//排队
	public final static int CYDYC_GROUPON = 47;//团购
	public final static int CYDYC_EVALUATION = 48;//评价
	public final static int CYDYC_PAYMENT = 49;//支付信息
	public final static int BOOKING_ORDER = 50;//预约看房
	/**
	 * MORE is an ordinary id, 51, with no special range.
	 */
	public final static int MORE = 51;//更多
	public final static int AUCTION = 52;//拍卖订单
	public final static int MY_RED_PACKET = 53;//我的红包
	public final static int MY_POINT = 54;//购物积分
	public final static int WAIT_EARNEST_MONEY = 55;//待付定金
	public final static int WAIT_BALANCE = 56;//待付尾款
	public final static int WAIT_RECEIVING = 57;//待收货
	public final static int WAIT_EVALUATE = 58;//待评价
	public final static int CONSUME_POINT = 5;//消费积分中心
	public final static int CONSUME_POINT_QUERY = 7;//积分查询
	public final static int PARK_POINT = 6;//停车积分
	public final static int GIFT_EXCHANGE = 8;//我的礼品兑换记录
	public final static int VIP_RIGHTS = 9;//更多特权
	public final static int PAYMENT_PASSWORD = 10;//支付密码
	public final static int CUSTOMER_SERVICE = 59;//联系客服
	public final static int BOOKING_PARKING = 60;//停车预约
	public final static int DISCOUNT_PARKING = 61;//特惠停车
	public final static int BOOKING_DESIGNER = 62;//预约服务
	public final static int I_M_DESIGNER = 63;//我的美容师（美容预约服务）
	public final static int CODE_INVITATION = 64;//邀请码
	public final static int MY_WS = 65;
	public final static int SELF_POINT = 66;//自助会员积分
	public final static int MEMBER_REGISTER = 67;//会员注册
	public final static int CUSTOMER_SERVICE_MANAGER = 68;//客户经理
	public final static int MY_RINK = 69;
	public final static int SALON_REGISTRATION = 70;//沙龙注册
	public final static int MESSAGE = 4;//我的消息
	public final static int POINT_REGISTER = 11;//积分注册
	public final static int POINT_QUERY = 12;//积分查询
	public final static int FOLLOW = 2;//关注我们
	public final static int SCORE = 1;//爱评分

	public final static int SIGN = 3;//签到
}
