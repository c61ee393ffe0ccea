/*
 * Integer codes for member-card features, with no behaviour of their own. The 37 values are unique
 * within this class: they cover 1 to 29 and 35 to 42, and leave 30 to 34 unused. Some names share
 * a meaning with UserConfigItem but not its numbers, for example POINT_QUERY is 5 here and 12
 * there, and GIFT_EXCHANGE is 11 here and 8 there, so codes from the two classes cannot be mixed.
 * REBIND_VIPCARD (17) and MY_BIND_CARD (37) have the same description but different codes.
 */
package com.garravio.webcore.config;

/**
 * 会员卡功能项
 */
public class VipCardConfigItem {
    /**
     * 用户信息
     */
    public final static int USER = 13;
    /**
     * 积分查询
     */
    public final static int POINT_QUERY = 5;
    /**
     * 积分兑换
     */
    public final static int POINT_EXCHANGE_XG = 38;
    /**
     * 自助积分
     */
    public final static int SELF_HELP_POINT = 4;
    /**
     *  积分兑奖
     */
    public final static int POINT_REWARD_TICKET = 6;
    /**
     * 成长值
     */
    public final static int VIP_GROW_UP_VALUE = 7;
    /**
     * 修改用户信息
     */
    public final static int UPDATE_VIP_INFO = 8;
    /**
     * 积分礼品
     */
    public final static int POINT_GIFT_LIST = 9;
    /**
     * 优惠券
     */
    public final static int VIP_PREFERENTIAL_TICKET = 10;
    /**
     * 礼品兑换
     */
    public final static int GIFT_EXCHANGE = 11;
    /**
     * 会员特权
     */
    public final static int VIP_RIGHTS = 12;



    /**
     * 自助购码
     */
    public final static int SERVICE = 18;
    /**
     * 管家服务
     */
    public final static int QUICK_CUSTOMER_SERVICE = 19;
    /**
     * 支付密码
     */
    public final static int POINT_PAYMENT_PWD = 20;
    /**
     * 刷新
     */
    public final static int REFRESH = 21;
    /**
     * 解绑
     */
    public final static int UNBIND_VIPCARD = 22;
    /**
     * 升级
     */
    public final static int VIP_UPDATE = 23;
    /**
     * 绑定会员卡
     */
    public final static int REBIND_VIPCARD = 17;
    /**
     * 会员优惠
     */
    public final static int VIP_PEFEREE = 16;

    /**
     * 会员信息
     */
    public final static int VIP_MESSAGE = 15;
    /**
     * 展示
     */
    public final static int SHOW_PICTRUES = 14;
    /**
     * The constants in the 35 to 42 block are not in numeric order, so check every existing value
     * before adding a code to avoid a duplicate.
     */
    public final static int ZHANG_SERVICE = 41;
    /**
     * 会员注册
     */
    public final static int MEMBER_REGISTRATION = 35;
    /**
     * 绑定会员卡
     */
    public final static int MY_BIND_CARD = 37;
    /**
     * 沙龙会员注册
     */
    public final static int MEMBER_REGISTER_SALON = 39;
    /**
     * 积分密码找回
     */
    public final static int POINT_FIND_PAYMENT_PWD = 36;
    /**
     * 会员积分查询
     */
    public final static int CONSUME_POINT_LOG = 1;
    /**
     * 停车积分查询
     */
    public final static int PARK_POINT_LOG = 2;
    /**
     * 消费记录
     */
    public final static int CONSUME_RECORD = 3;
    /**
     * 成长值进度条
     */
    public final static int GROW_UP_RPOGRESSBAR = 24;
    /**
     * 客户经理
     */
    public final static int SERVICE_MANAGER = 40;
    /**
     * 商场公告
     */
    public final static int MALL_NOTICE = 26;
    /**
     * 店铺收藏
     */
    public final static int SHOP_COLLECTION = 27;
    /**
     * 客服电话
     */
    public final static int CUSTOMET_SERVICE_PHONE = 28;
    /**
     * 停车优惠
     */
    public final static int PARK_PREFERENT = 29;

    /**
     * 查询会员卡二维码
     */
    public final static int VIP_QRCODE = 25;
    /**
     * 查询会员卡反馈
     */
    public final static int FEEDBACK_POINT = 42;


}
