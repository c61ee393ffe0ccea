/*
 * Holds integer codes for message-center types, for two common targets (web page and message
 * detail), and for several list pages. The codes are neither contiguous nor ordered by
 * declaration.
 */
package com.garravio.brinotra.message;

/**
 * Has only static constants and no instance state.
 */
public class MessageType {
	/** 消息中心类型 **/
/** 店铺团购详情（通知卡）**/
public static final int SHOP_GROUPON_DETAILS = 16;
/** 商圈团购详情（通知卡）**/
public static final int MALL_GROUPON_DETAILS =17;
/** 促销详情**/
public static final int SALE_DETAILS = 18;
/** 推广详情**/
public static final int PROMOTION_DETAILS = 4;
/** 活动详情**/
public static final int ACTIVITY_DETAILS = 5;
/** 积分查询**/
public static final int POINTS_QUREY = 37;

/** 电影详情**/
public static final int MOVIE_DETAILS = 19;
/** 意见反馈 **/
public static final int FEEDBACK = 20;
/** 通知消息 **/
public static final int NOTIFICATION_MSG = 21;


/**公共**/
/* 网页 */
public static final int WEBVIEW = 999;
/* 消息详情 */
public static final int MESSAGE_DETAIL = 998;

/** 游戏抽奖列表 **/
public static final int GAME_PRIZE_LIST=30;

/**  推广列表页 **/
public static final int PROMOTION_LIST = 32;

/** 活动列表页 **/
public static final int  ACTIVITY_LIST  = 31;

/** 团购列表页 **/
public static final int GROUPON_LIST = 33;

/** 促销列表页 **/
public static final int SALE_LIST = 34;


}
