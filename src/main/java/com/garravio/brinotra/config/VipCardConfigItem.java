package com.garravio.brinotra.config;

/**
 * VIP卡页面的配置信息
 */
public class VipCardConfigItem {

    /**
     * 消费积分记录
     */
    public static final int CONSUME_POINT_LOG = 1;

    /**
     * 停车积分记录
     */
    public static final int PARK_POINT_LOG = 2;

    /**
     * 积分记录
     */
    public static final int CONSUME_RECORD = 3;

    /**
     * 自助积分认领
     */
    public static final int SELF_HELP_POINT = 4;

    /**
     * 积分查询
     */
    public static final int POINT_QUERY = 5;

    /**
     * 积分抵用券
     */
    public static final int POINT_REWARD_TICKET = 6;

    /**
     * 成长值
     */
    public static final int VIP_GROW_UP_VALUE = 7;

    /**
     * 完善VIP信息
     */
    public static final int UPDATE_VIP_INFO = 8;

    /**
     * 积分兑礼
     */
    public static final int POINT_GIFT_LIST = 9;

    /**
     * VIP优惠券
     */
    public static final int VIP_PREFERENTIAL_TICKET = 10;

    /**
     * VIP兑礼
     */
    public static final int GIFT_EXCHANGE = 11;

    /**
     * 会员中心
     */
    public static final int VIP_RIGHTS = 12;

    /**
     * 用户信息
     */
    public static final int USER = 13;

    /**
     * 显示全部图片
     */
    public static final int SHOW_PICTRUES = 14;

    /**
     * VIP信息
     */
    public static final int VIP_MESSAGE = 15;

    /**
     * VIP推荐
     */
    public static final int VIP_PEFEREE = 16;

    /**
     * 重新绑定VIP卡
     */
    public static final int REBIND_VIPCARD = 17;

    /**
     * 服务
     */
    public static final int SERVICE = 18;

    /**
     * 快捷客服
     */
    public static final int QUICK_CUSTOMER_SERVICE = 19;

    /**
     * 支付密码
     */
    public static final int POINT_PAYMENT_PWD = 20;

    /**
     * 刷新
     */
    public static final int REFRESH = 21;

    /**
     * 解绑VIP卡
     */
    public static final int UNBIND_VIPCARD = 22;

    /**
     * VIP升级
     */
    public static final int VIP_UPDATE = 23;

    /**
     * 成长值进度条
     */
    public static final int GROW_UP_RPOGRESSBAR=24;

    /**
     * VIP二维码
     */
    public static final int VIP_QRCODE =25;

    /**
     * 收藏的商铺
     */
    public static final int SHOP_COLLECTION =27;

    /**
     * vip公告
     */
    public static final int MALL_NOTICE =26;

    /**
     * 客服电话
     */
    public static final int CUSTOMET_SERVICE_PHONE =28;

    /**
     * 商铺停车特惠
     */
    public static final int PARK_PREFERENT =29;
}
