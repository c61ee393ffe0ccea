/*
 * Builds, once per process, the full address of every server endpoint and web page root the app
 * uses, all derived from one server root. Class initialization first runs getServer, which takes
 * the brinotra.server system property if it is non-empty, or otherwise asks getApi for the stored
 * environment and picks one of three hosts; every address field below is then concatenated from
 * that root in text order. Because the fields are computed only at class load, a later environment
 * change stored through ChangeApiData does not reach them until the process restarts, while getApi
 * itself reads the stored value on every call. getUrlWhiteList and getHXbookingOrderUrl read the
 * page-root fields at call time.
 */
package com.garravio.brinotra.util;

import android.content.Context;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.data.ChangeApiData;

/**
 * 接口地址表。
 * <p>
 * 所有地址在类加载时由服务器根地址拼成一次，所以切换环境后要重启app才生效（见 ChangeApiUtil）。
 * 服务器根地址：设置了系统属性 brinotra.server（例如 "http://127.0.0.1:18080/"）时用它；
 * 否则按 getApi() 选环境的默认主机（占位主机，正式 "m"、测试 "m-t"、预发布 "m-p"）。
 * <p>
 * 路径规则：接口 NAME 的地址是 根地址 + "api/" + "NAME"，即路径就是常量名本身，
 * 例如 GET_MALLINFO_V2 = 根地址 + "api/GET_MALLINFO_V2"。
 * 页面根地址：APP_LAPP_URL = 根地址 + "lapp/"，WEBVIEW_URL = 根地址 + "webview/"，
 * BRINOTRA_WEB_ROOT_URL = 根地址 + "web/"，BRINOTRA_UPLOAD_ROOT_URL = 根地址 + "upload/"，
 * APP_TEMPLATE = 根地址 + "template/home"。
 */
public class Constant {

    /**
     * 服务器根地址，以 "/" 结尾。必须写在所有用到它的地址之前，静态初始化按文本顺序执行。
     */
    private static final String SERVER = getServer();

    //接口根地址
    private static final String API_ROOT = SERVER + "api/";

    //轻应用页面根地址（以"/"结尾，后面拼页面路径，例如 "Mall/Help"）
    public static String APP_LAPP_URL = SERVER + "lapp/";
    //网页根地址（"help/AppAgreement?id=" 等）
    public static String WEBVIEW_URL = SERVER + "webview/";
    //站点根地址（"selected/list?..."；首页组件以它判断图片是否为站内地址）
    public static String BRINOTRA_WEB_ROOT_URL = SERVER + "web/";
    //图片上传根地址（后面拼 "uploadstream/uploadimages?..."）
    public static String BRINOTRA_UPLOAD_ROOT_URL = SERVER + "upload/";
    //首页网页模板
    public static String APP_TEMPLATE = SERVER + "template/home";

    // 社区 (top-level)
    public static String COMMUNITY_SUGGEST = API_ROOT + "COMMUNITY_SUGGEST";

    // 活动 (activity)
    public static String DISCOUNT_DETAILS = API_ROOT + "DISCOUNT_DETAILS";
    public static String GET_CATEGORY_TAB_LIST = API_ROOT + "GET_CATEGORY_TAB_LIST";
    public static String GET_MALLPROMOTIONLIST = API_ROOT + "GET_MALLPROMOTIONLIST";
    public static String GET_PROMOTION_COUPON = API_ROOT + "GET_PROMOTION_COUPON";
    public static String JOINPROMOTIONV2 = API_ROOT + "JOINPROMOTIONV2";
    public static String MALL_ACTIVITY_LIST = API_ROOT + "MALL_ACTIVITY_LIST";
    public static String PROMOTION_DETAIL_V3 = API_ROOT + "PROMOTION_DETAIL_V3";

    // 拍卖 (auction)
    public static String ADD_AUCTION_RECORD = API_ROOT + "ADD_AUCTION_RECORD";
    /**
     * The string literal, not the field name, is what reaches the server, so renaming a field in a
     * refactor still leaves it calling the old path. Keep each literal exactly as written,
     * character for character, as with GET_AUCTION_RECODER_LIST and GET_FINISHE_TIME here.
     */
    public static String GET_AUCTION_CONFIG = API_ROOT + "GET_AUCTION_CONFIG";
    public static String GET_AUCTION_DETAIL = API_ROOT + "GET_AUCTION_DETAIL";
    public static String GET_AUCTION_LIST = API_ROOT + "GET_AUCTION_LIST";
    public static String GET_AUCTION_RECODER_LIST = API_ROOT + "GET_AUCTION_RECODER_LIST";
    public static String GET_FINISHE_TIME = API_ROOT + "GET_FINISHE_TIME";

    // 蓝牙推送 (beacons)
    public static String GET_ACTIVITY_BY_INNER_LOC = API_ROOT + "GET_ACTIVITY_BY_INNER_LOC";
    /**
     * Names that differ only by a suffix, here _ID, are unrelated strings to this class; each
     * resolves to its own path under API_ROOT.
     */
    public static String GET_SHOP_ACTIVITY = API_ROOT + "GET_SHOP_ACTIVITY";
    public static String GET_SHOP_ACTIVITY_ID = API_ROOT + "GET_SHOP_ACTIVITY_ID";

    // 城市 (city)
    public static String GET_CITYLIST_V2 = API_ROOT + "GET_CITYLIST_V2";

    // 评论 (comment)
    public static String GET_COMMENTLIST = API_ROOT + "GET_COMMENTLIST";
    public static String GET_COMMENTLIST_DETAILS = API_ROOT + "GET_COMMENTLIST_DETAILS";
    public static String POST_COMMENT_V2 = API_ROOT + "POST_COMMENT_V2";
    public static String POST_MOVIE_COMMENT_V2 = API_ROOT + "POST_MOVIE_COMMENT_V2";

    // 大悦城找回密码 (dyc)
    public static String SHDYC_CHECK_MIBILE = API_ROOT + "SHDYC_CHECK_MIBILE";
    public static String SHDYC_FIND_PWD = API_ROOT + "SHDYC_FIND_PWD";
    public static String SHDYC_JOYCITY = API_ROOT + "SHDYC_JOYCITY";

    // 美食 (food)
    public static String GET_DINNING_CATEGORY = API_ROOT + "GET_DINNING_CATEGORY";
    /**
     * GET_FOOD_LIST and GET_FOOD_LIST_V2 exist side by side as two separate paths. Choosing a
     * version means choosing a different field, because nothing in this class adds a version at
     * call time.
     */
    public static String GET_FOOD_LIST = API_ROOT + "GET_FOOD_LIST";
    public static String GET_FOOD_LIST_V2 = API_ROOT + "GET_FOOD_LIST_V2";
    public static String GET_FOOD_MENU_CATEGORY_LIST = API_ROOT + "GET_FOOD_MENU_CATEGORY_LIST";
    public static String GET_FOOD_MENU_LIST = API_ROOT + "GET_FOOD_MENU_LIST";
    public static String GET_INTELLIGENT_ADD_MENU = API_ROOT + "GET_INTELLIGENT_ADD_MENU";
    public static String GET_INTELLIGENT_CHANGE_MENU = API_ROOT + "GET_INTELLIGENT_CHANGE_MENU";
    public static String GET_INTELLIGENT_LIST = API_ROOT + "GET_INTELLIGENT_LIST";
    public static String GET_MY_MENU_DETAILS = API_ROOT + "GET_MY_MENU_DETAILS";
    public static String GET_SCHEDULED_TIME = API_ROOT + "GET_SCHEDULED_TIME";
    public static String GET_SIT_LIST = API_ROOT + "GET_SIT_LIST";
    public static String POST_FOOD_MENU = API_ROOT + "POST_FOOD_MENU";
    /**
     * The lower-case v is part of the path: this resolves to API_ROOT + "SCHEDULED_v2". Nothing in
     * this class changes case, so a field whose literal is "SCHEDULED_V2" would point at a
     * different string.
     */
    public static String SCHEDULED_v2 = API_ROOT + "SCHEDULED_v2";
    public static String SUBMIT_COLLAR_NUMBER_V2 = API_ROOT + "SUBMIT_COLLAR_NUMBER_V2";

    // 公共片段 (fragment)
    public static String GET_BLOCK_FLOORLIST = API_ROOT + "GET_BLOCK_FLOORLIST";
    public static String GET_CATEGORY = API_ROOT + "GET_CATEGORY";
    public static String GET_COMMENTINFO_V2 = API_ROOT + "GET_COMMENTINFO_V2";
    public static String PAY_LIST = API_ROOT + "PAY_LIST";

    // 游戏 (game)
    public static String GAME_LIST = API_ROOT + "GAME_LIST";
    public static String PRIZE_DETAILS = API_ROOT + "PRIZE_DETAILS";
    public static String PRIZE_LIST = API_ROOT + "PRIZE_LIST";

    // 团购 (groupon)
    public static String GET_GROUPONDETAILSLIST_V2 = API_ROOT + "GET_GROUPONDETAILSLIST_V2";
    /**
     * The group comments are only labels. GET_GROUPON_MY_ORDER_V2 sits here while
     * GET_GROUPON_MY_ORDER sits under the user group, and both are ordinary public fields of the
     * same class.
     */
    public static String GET_GROUPONDETAILS_V2 = API_ROOT + "GET_GROUPONDETAILS_V2";
    public static String GET_GROUPON_MY_ORDER_V2 = API_ROOT + "GET_GROUPON_MY_ORDER_V2";
    public static String GET_PAYTYPE = API_ROOT + "GET_PAYTYPE";
    public static String GROUPON_GETCATEGORYLIST = API_ROOT + "GROUPON_GETCATEGORYLIST";
    public static String GROUPON_ORDER_SUBMIT = API_ROOT + "GROUPON_ORDER_SUBMIT";
    public static String GROUPON_REFRESH_STATUS = API_ROOT + "GROUPON_REFRESH_STATUS";
    public static String PAY_CANCELORDER_V2 = API_ROOT + "PAY_CANCELORDER_V2";
    public static String PAY_CONFIRMPAY_V2 = API_ROOT + "PAY_CONFIRMPAY_V2";
    public static String SET_GROUPON_REMIND = API_ROOT + "SET_GROUPON_REMIND";

    // 上网认证 (internet)
    public static String SSID = API_ROOT + "SSID";

    // 商场 (mall)
    public static String GET_MALL_INTRODUCTION = API_ROOT + "GET_MALL_INTRODUCTION";
    public static String GET_MALL_LISTT_V2 = API_ROOT + "GET_MALL_LISTT_V2";
    public static String GET_MALL_QA = API_ROOT + "GET_MALL_QA";
    public static String GET_NOTIFICATIONDETAILS = API_ROOT + "GET_NOTIFICATIONDETAILS";
    public static String GET_NOTIFICATIONLIST = API_ROOT + "GET_NOTIFICATIONLIST";
    public static String MALL_CONFIG = API_ROOT + "MALL_CONFIG";
    public static String POST_MALL_QA = API_ROOT + "POST_MALL_QA";
    public static String REGISTER_SETTING = API_ROOT + "REGISTER_SETTING";

    // 地图 (map)
    public static String GET_FLOOR_PROMOTIONS = API_ROOT + "GET_FLOOR_PROMOTIONS";
    public static String GET_MALLFLOORLIST = API_ROOT + "GET_MALLFLOORLIST";
    public static String GET_SHOPBASEINFO_V2 = API_ROOT + "GET_SHOPBASEINFO_V2";
    public static String GET_SHOPCARDANDPROMOTIONS_V2 = API_ROOT + "GET_SHOPCARDANDPROMOTIONS_V2";
    public static String ROUTE_DATA = API_ROOT + "ROUTE_DATA";
    public static String SHLF_GET_PEER_LOC_LIST = API_ROOT + "SHLF_GET_PEER_LOC_LIST";
    public static String SHOPSUGGEST = API_ROOT + "SHOPSUGGEST";

    // 消息 (message)
    public static String DELETE_MESSAGE = API_ROOT + "DELETE_MESSAGE";
    public static String MESSAGE_LIST = API_ROOT + "MESSAGE_LIST";
    public static String READ_MESSAGE = API_ROOT + "READ_MESSAGE";

    // 图像识别 (micode)
    public static String WFJ_POSTER = API_ROOT + "WFJ_POSTER";

    // 更多 (more)
    public static String GET_MORE = API_ROOT + "GET_MORE";
    public static String GET_SHAREAPPDOCS = API_ROOT + "GET_SHAREAPPDOCS";

    // 电影 (movie)
    public static String ADD_LIKE_COUNT = API_ROOT + "ADD_LIKE_COUNT";
    public static String CARD_INFO = API_ROOT + "CARD_INFO";
    public static String CENCEL_MOVIE_ORDER = API_ROOT + "CENCEL_MOVIE_ORDER";
    public static String GET_CHOICE_LIST = API_ROOT + "GET_CHOICE_LIST";
    public static String GET_CINEMA_LIST = API_ROOT + "GET_CINEMA_LIST";
    public static String GET_CINEMA_MOVIE_LIST = API_ROOT + "GET_CINEMA_MOVIE_LIST";
    public static String GET_MOVIE_DETAILSV2 = API_ROOT + "GET_MOVIE_DETAILSV2";
    public static String GET_ORDER_INFO = API_ROOT + "GET_ORDER_INFO";
    public static String LOCK_SEAT = API_ROOT + "LOCK_SEAT";
    public static String MOVIE_SUBPRIME = API_ROOT + "MOVIE_SUBPRIME";

    // 停车 (park)
    public static String BIND_CAR_NUMBER = API_ROOT + "BIND_CAR_NUMBER";
    /**
     * These fields are public and not final, so assigning one elsewhere changes what every later
     * reader of it sees. API_ROOT and all the other fields keep the values computed at class load.
     */
    public static String CAR_EXISTS = API_ROOT + "CAR_EXISTS";
    public static String GET_CAR_PARK_FEE = API_ROOT + "GET_CAR_PARK_FEE";
    public static String GET_MALL_BEACONS_DEVICE_INFO = API_ROOT + "GET_MALL_BEACONS_DEVICE_INFO";
    public static String GET_PARKLIST = API_ROOT + "GET_PARKLIST";
    public static String GET_PARK_FEE_COUPON_LIST = API_ROOT + "GET_PARK_FEE_COUPON_LIST";
    public static String GET_PARK_FEE_PAY_RESULT = API_ROOT + "GET_PARK_FEE_PAY_RESULT";
    public static String GET_PARK_LOG_DETAILS = API_ROOT + "GET_PARK_LOG_DETAILS";
    public static String GET_PARK_LOT_LIST = API_ROOT + "GET_PARK_LOT_LIST";
    public static String GET_PARK_PROMOTION_LIST = API_ROOT + "GET_PARK_PROMOTION_LIST";
    public static String OARKING_PAYMENT = API_ROOT + "OARKING_PAYMENT";
    public static String PARKLOG_ADD = API_ROOT + "PARKLOG_ADD";
    public static String PARKLOG_DELETE = API_ROOT + "PARKLOG_DELETE";
    public static String PARKLOG_LEAVE = API_ROOT + "PARKLOG_LEAVE";
    public static String PARKLOG_MYPARKLOGDETAILS = API_ROOT + "PARKLOG_MYPARKLOGDETAILS";
    public static String PARKLOG_PLATEGETCAR = API_ROOT + "PARKLOG_PLATEGETCAR";
    public static String PARK_DETAILS = API_ROOT + "PARK_DETAILS";
    public static String PARK_GET_CAR_FUZZY_QUERY = API_ROOT + "PARK_GET_CAR_FUZZY_QUERY";
    public static String PARK_GET_PAY_INFO = API_ROOT + "PARK_GET_PAY_INFO";
    public static String PARK_LIST = API_ROOT + "PARK_LIST";
    /**
     * Park_HaveParkNumList keeps its mixed case in the path, unlike the upper-case names around
     * it.
     */
    public static String Park_HaveParkNumList = API_ROOT + "Park_HaveParkNumList";
    public static String REFRESH_PARKORDER_STATUS = API_ROOT + "REFRESH_PARKORDER_STATUS";

    // 升级 (patchapk)
    public static String UPDATE_APP = API_ROOT + "UPDATE_APP";

    // 支付 (pay)
    public static String AUCTION_MONEY_PAY = API_ROOT + "AUCTION_MONEY_PAY";
    public static String AUCTION_ORDER_PAY = API_ROOT + "AUCTION_ORDER_PAY";
    public static String PAY_GROUPONORDER_V2 = API_ROOT + "PAY_GROUPONORDER_V2";
    public static String PAY_MOVIEORDER_V2 = API_ROOT + "PAY_MOVIEORDER_V2";
    public static String PAY_PARKORDER_V2 = API_ROOT + "PAY_PARKORDER_V2";
    public static String PAY_SALEORDER_V2 = API_ROOT + "PAY_SALEORDER_V2";

    // 优惠 (preferential)
    public static String GET_DISCOUNTLIST = API_ROOT + "GET_DISCOUNTLIST";
    public static String IS_MALL_HAVE_PROMOTION = API_ROOT + "IS_MALL_HAVE_PROMOTION";
    public static String MALL_PROMOTION_LIST = API_ROOT + "MALL_PROMOTION_LIST";

    // 扫码 (qr)
    public static String GET_INTEGRATION_ACTIVITIES = API_ROOT + "GET_INTEGRATION_ACTIVITIES";
    public static String GET_PHOTO_INFO = API_ROOT + "GET_PHOTO_INFO";
    public static String GET_TICKET_INFO = API_ROOT + "GET_TICKET_INFO";
    public static String GET_USER_TEMP_TOKEN = API_ROOT + "GET_USER_TEMP_TOKEN";
    public static String PRINT_MENU = API_ROOT + "PRINT_MENU";
    public static String QR_CODE = API_ROOT + "QR_CODE";

    // 特卖 (sale)
    public static String GET_PAY_INFO = API_ROOT + "GET_PAY_INFO";
    /**
     * GET_PAY_INFO here and PARK_GET_PAY_INFO in the park group are distinct paths. The group a
     * field sits in plays no part in which address it holds.
     */
    public static String GET_SALE_DETAILS = API_ROOT + "GET_SALE_DETAILS";
    public static String GET_SALE_DETAILS_LOCK = API_ROOT + "GET_SALE_DETAILS_LOCK";
    public static String GET_SALE_LIST = API_ROOT + "GET_SALE_LIST";
    public static String GET_UNPAID_ORDER = API_ROOT + "GET_UNPAID_ORDER";
    public static String SALE_CANCEL_ORDER = API_ROOT + "SALE_CANCEL_ORDER";
    public static String SALE_REFRESH_ORDER_STATUS = API_ROOT + "SALE_REFRESH_ORDER_STATUS";

    // 搜索 (search)
    public static String PROMOTION_SUGGEST = API_ROOT + "PROMOTION_SUGGEST";
    public static String SEARCH_SHOPLIST = API_ROOT + "SEARCH_SHOPLIST";

    // 摇一摇 (shake)
    public static String GROUPON_BEACONS = API_ROOT + "GROUPON_BEACONS";

    // 大悦城会员 (shdyc)
    public static String APPLY_ECARD = API_ROOT + "APPLY_ECARD";
    public static String GET_ECARD_DETAIL = API_ROOT + "GET_ECARD_DETAIL";
    public static String GET_ECARD_LIST = API_ROOT + "GET_ECARD_LIST";
    public static String GET_MALL_GIFT_LIST = API_ROOT + "GET_MALL_GIFT_LIST";
    public static String GET_MEMBER_ACTIVITY_LIST = API_ROOT + "GET_MEMBER_ACTIVITY_LIST";
    public static String GET_USER_RIGHT_DETAIL = API_ROOT + "GET_USER_RIGHT_DETAIL";
    public static String GET_USER_RIGHT_LIST = API_ROOT + "GET_USER_RIGHT_LIST";
    public static String JOYCITY_MEMBER = API_ROOT + "JOYCITY_MEMBER";

    // 商铺 (shop)
    public static String FAV_SHOP = API_ROOT + "FAV_SHOP";
    public static String GET_SHOPNEWPRODUCTS_V2 = API_ROOT + "GET_SHOPNEWPRODUCTS_V2";
    public static String SHOPLIKE = API_ROOT + "SHOPLIKE";
    public static String SHOP_REGISTER_VIPCARD = API_ROOT + "SHOP_REGISTER_VIPCARD";
    public static String SHOP_VIPCARD_DETAILS = API_ROOT + "SHOP_VIPCARD_DETAILS";
    public static String USER_INFO_CACHE = API_ROOT + "USER_INFO_CACHE";

    // 分享 (sns)
    public static String SHARE_SEND_BOUNDS = API_ROOT + "SHARE_SEND_BOUNDS";

    // 推送 (umengpush)
    public static String ADD_UMENG_PUSH_CONFIG = API_ROOT + "ADD_UMENG_PUSH_CONFIG";

    // 用户 (user)
    public static String ACTIVITY_GIFT_DETAILS = API_ROOT + "ACTIVITY_GIFT_DETAILS";
    /**
     * The user group holds versioned siblings side by side, such as CHECK_KEY and CHECK_KEY_V3, or
     * REGISTER, REGISTER_V2 and USER_REGISTER_V3. Each one is resolved once at class load, and
     * nothing here maps one version onto another.
     */
    public static String ACTIVITY_GIFT_LIST = API_ROOT + "ACTIVITY_GIFT_LIST";
    public static String ADD_APPFEEDBACK = API_ROOT + "ADD_APPFEEDBACK";
    public static String BIND_PLATE_NO = API_ROOT + "BIND_PLATE_NO";
    public static String CANCEL_MY_QUEUE = API_ROOT + "CANCEL_MY_QUEUE";
    public static String CANCEL_MY_QUEUE_V2 = API_ROOT + "CANCEL_MY_QUEUE_V2";
    public static String CANCEL_SCHEDULED_DETAILS = API_ROOT + "CANCEL_SCHEDULED_DETAILS";
    public static String CANCEL_SCHEDULED_V2 = API_ROOT + "CANCEL_SCHEDULED_V2";
    public static String CHECKIN_RECORD_LIST = API_ROOT + "CHECKIN_RECORD_LIST";
    public static String CHECK_KEY = API_ROOT + "CHECK_KEY";
    public static String CHECK_KEY_V3 = API_ROOT + "CHECK_KEY_V3";
    public static String CHECK_PARAMERTER = API_ROOT + "CHECK_PARAMERTER";
    public static String CHECK_PHONE_V2 = API_ROOT + "CHECK_PHONE_V2";
    public static String CHECK_PHONE_V3 = API_ROOT + "CHECK_PHONE_V3";
    public static String DEAL_PAYING_MONEY = API_ROOT + "DEAL_PAYING_MONEY";
    public static String DEAL_PAYING_ORDER = API_ROOT + "DEAL_PAYING_ORDER";
    public static String DELETE_FAVORITE = API_ROOT + "DELETE_FAVORITE";
    public static String DELETE_USER_MENU = API_ROOT + "DELETE_USER_MENU";
    public static String FINDPWD_KEY = API_ROOT + "FINDPWD_KEY";
    public static String GENDER_MODIFY = API_ROOT + "GENDER_MODIFY";
    public static String GET_AUCTION_ORDER_DETAIL = API_ROOT + "GET_AUCTION_ORDER_DETAIL";
    public static String GET_AUCTION_TICKET = API_ROOT + "GET_AUCTION_TICKET";
    public static String GET_COUPON_TYPE_LIST = API_ROOT + "GET_COUPON_TYPE_LIST";
    public static String GET_CUSTOMERS_LIST = API_ROOT + "GET_CUSTOMERS_LIST";
    public static String GET_FAVORITE_LIST = API_ROOT + "GET_FAVORITE_LIST";
    public static String GET_GROUPON_COMBINATION = API_ROOT + "GET_GROUPON_COMBINATION";
    public static String GET_GROUPON_MY_COUPON = API_ROOT + "GET_GROUPON_MY_COUPON";
    public static String GET_GROUPON_MY_ORDER = API_ROOT + "GET_GROUPON_MY_ORDER";
    public static String GET_GROUPON_TICKETS_LIST = API_ROOT + "GET_GROUPON_TICKETS_LIST";
    public static String GET_JOIN_AUCTION_LIST = API_ROOT + "GET_JOIN_AUCTION_LIST";
    public static String GET_MALLVIPCARD = API_ROOT + "GET_MALLVIPCARD";
    public static String GET_MC_COUPON_LIST = API_ROOT + "GET_MC_COUPON_LIST";
    public static String GET_MEMBER_COUPON = API_ROOT + "GET_MEMBER_COUPON";
    public static String GET_MOVIE_ORDER_LIST = API_ROOT + "GET_MOVIE_ORDER_LIST";
    public static String GET_MYTICKET_DETAILS = API_ROOT + "GET_MYTICKET_DETAILS";
    public static String GET_MY_AUCTION_LIST = API_ROOT + "GET_MY_AUCTION_LIST";
    public static String GET_MY_MENU_LIST = API_ROOT + "GET_MY_MENU_LIST";
    public static String GET_MY_PAGE_ALL_COUNTS = API_ROOT + "GET_MY_PAGE_ALL_COUNTS";
    public static String GET_MY_QUEUE_DETAILS = API_ROOT + "GET_MY_QUEUE_DETAILS";
    public static String GET_MY_QUEUE_DETAILS_V2 = API_ROOT + "GET_MY_QUEUE_DETAILS_V2";
    public static String GET_MY_QUEUE_LIST = API_ROOT + "GET_MY_QUEUE_LIST";
    public static String GET_MY_QUEUE_LIST_V2 = API_ROOT + "GET_MY_QUEUE_LIST_V2";
    public static String GET_ORDER_REFUND_REASON_DETAILS = API_ROOT + "GET_ORDER_REFUND_REASON_DETAILS";
    public static String GET_PLATE_NOS = API_ROOT + "GET_PLATE_NOS";
    public static String GET_REFUND_REASON = API_ROOT + "GET_REFUND_REASON";
    public static String GET_REFUND_REASON_DETAILS = API_ROOT + "GET_REFUND_REASON_DETAILS";
    public static String GET_SALE_REFUND_REASON = API_ROOT + "GET_SALE_REFUND_REASON";
    public static String GET_SALE_REFUND_REASON_DETAILS = API_ROOT + "GET_SALE_REFUND_REASON_DETAILS";
    public static String GET_SALE_TICKETS_DETAILS = API_ROOT + "GET_SALE_TICKETS_DETAILS";
    public static String GET_SALE_TICKETS_LIST = API_ROOT + "GET_SALE_TICKETS_LIST";
    public static String GET_USER_CARD = API_ROOT + "GET_USER_CARD";
    public static String GET_V3_COUNT = API_ROOT + "GET_V3_COUNT";
    public static String GET_VIP_CARD = API_ROOT + "GET_VIP_CARD";
    public static String GET_VIP_CARD_BONUS = API_ROOT + "GET_VIP_CARD_BONUS";
    public static String GET_X_INVITATION_CODE = API_ROOT + "GET_X_INVITATION_CODE";
    public static String IS_MOBILE_CODE = API_ROOT + "IS_MOBILE_CODE";
    public static String IS_MOBILE_CODE_V3 = API_ROOT + "IS_MOBILE_CODE_V3";
    public static String LOTTERY_ORDER_LIST = API_ROOT + "LOTTERY_ORDER_LIST";
    public static String MOVIE_GETMYORDER = API_ROOT + "MOVIE_GETMYORDER";
    public static String MY_COUPONS = API_ROOT + "MY_COUPONS";
    public static String MY_COUPONS_DETAILS = API_ROOT + "MY_COUPONS_DETAILS";
    public static String MY_VIPCARDS_V2 = API_ROOT + "MY_VIPCARDS_V2";
    public static String NAME_MODIFY = API_ROOT + "NAME_MODIFY";
    public static String NICK_NAME_MODIFY = API_ROOT + "NICK_NAME_MODIFY";
    public static String NO_MD5_LOGIN_METHOD = API_ROOT + "NO_MD5_LOGIN_METHOD";
    public static String PARKLOG_MYPARKLIST = API_ROOT + "PARKLOG_MYPARKLIST";
    public static String PARK_GET_INVOCICE = API_ROOT + "PARK_GET_INVOCICE";
    public static String PARK_INVOCICE_DETILS = API_ROOT + "PARK_INVOCICE_DETILS";
    public static String PARK_PAYMENT_DETAILS = API_ROOT + "PARK_PAYMENT_DETAILS";
    public static String PARK_PAYMENT_LIST = API_ROOT + "PARK_PAYMENT_LIST";
    public static String PHONE_MODIFY_V3 = API_ROOT + "PHONE_MODIFY_V3";
    public static String PROMOTION_COUPON_DETAIL = API_ROOT + "PROMOTION_COUPON_DETAIL";
    public static String PROMOTION_COUPON_LIST = API_ROOT + "PROMOTION_COUPON_LIST";
    public static String PROMOTION_IS_SUPPORT_VERTIFY = API_ROOT + "PROMOTION_IS_SUPPORT_VERTIFY";
    public static String PROMOTION_PWD_VERTIFY = API_ROOT + "PROMOTION_PWD_VERTIFY";
    public static String PWD_MODIFY_V3 = API_ROOT + "PWD_MODIFY_V3";
    public static String REFUND_DETAILS = API_ROOT + "REFUND_DETAILS";
    public static String REFUND_FROM_ORDER = API_ROOT + "REFUND_FROM_ORDER";
    public static String REGISTER = API_ROOT + "REGISTER";
    public static String REGISTER_KEY = API_ROOT + "REGISTER_KEY";
    public static String REGISTER_KEY_V3 = API_ROOT + "REGISTER_KEY_V3";
    public static String REGISTER_V2 = API_ROOT + "REGISTER_V2";
    public static String REGISTER_VOICE_KEY = API_ROOT + "REGISTER_VOICE_KEY";
    public static String RESET_CARD_PASSWORD = API_ROOT + "RESET_CARD_PASSWORD";
    public static String RESET_PASSWORD_V3 = API_ROOT + "RESET_PASSWORD_V3";
    public static String SALE_GET_MY_ORDER = API_ROOT + "SALE_GET_MY_ORDER";
    public static String SALE_ORDER_DETAILS = API_ROOT + "SALE_ORDER_DETAILS";
    public static String SCHEDULED_LIST_V2 = API_ROOT + "SCHEDULED_LIST_V2";
    public static String SUBMIT_PRICE_ORDER = API_ROOT + "SUBMIT_PRICE_ORDER";
    public static String UPDATE_PHONE_KEY = API_ROOT + "UPDATE_PHONE_KEY";
    public static String USER_INFO_ALL = API_ROOT + "USER_INFO_ALL";
    public static String USER_LOGIN = API_ROOT + "USER_LOGIN";
    public static String USER_LOGIN_V3 = API_ROOT + "USER_LOGIN_V3";
    public static String USER_REGISTER_BIND_VIP_CARD_V3 = API_ROOT + "USER_REGISTER_BIND_VIP_CARD_V3";
    public static String USER_REGISTER_OPENCARD_V3 = API_ROOT + "USER_REGISTER_OPENCARD_V3";
    public static String USER_REGISTER_V3 = API_ROOT + "USER_REGISTER_V3";
    public static String USER_X_INVITATION_CODE = API_ROOT + "USER_X_INVITATION_CODE";
    public static String VIP_PREFERENTIAL_TICKETS_LIST = API_ROOT + "VIP_PREFERENTIAL_TICKETS_LIST";
    public static String WFJ_AUTH = API_ROOT + "WFJ_AUTH";
    public static String WFJ_BIND = API_ROOT + "WFJ_BIND";

    // 启动与公共 (util)
    public static String CHANGE_API = API_ROOT + "CHANGE_API";
    /**
     * CHANGE_API is only an address like the others. The environment that decides SERVER is read
     * through ChangeApiData in getApi, not through this endpoint, as far as this class goes.
     */
    public static String GETMALLSUPPORTNAV = API_ROOT + "GETMALLSUPPORTNAV";
    public static String GET_ADLIST = API_ROOT + "GET_ADLIST";
    public static String GET_MALLINFO_V2 = API_ROOT + "GET_MALLINFO_V2";
    public static String GET_TRANSLATE = API_ROOT + "GET_TRANSLATE";
    public static String GET_TRANSLATE_LAST_TIME = API_ROOT + "GET_TRANSLATE_LAST_TIME";
    public static String LETTER = API_ROOT + "LETTER";
    public static String RED_MESSAGE = API_ROOT + "RED_MESSAGE";
    public static String USER_CHECKIN = API_ROOT + "USER_CHECKIN";

    // 会员卡 (vipcard)
    public static String ADD_REFEREE_NUM = API_ROOT + "ADD_REFEREE_NUM";
    /**
     * The vipcard group repeats the base, V2 and V3 pattern (BIND_VIP_CARD and BIND_VIP_CARD_V3,
     * MALL_REGISTER_VIPCARD_V2 and _V3). The caller picks the version by picking the field.
     */
    public static String BIND_VIP_CARD = API_ROOT + "BIND_VIP_CARD";
    public static String BIND_VIP_CARD_V3 = API_ROOT + "BIND_VIP_CARD_V3";
    public static String CARD_LIST = API_ROOT + "CARD_LIST";
    public static String CHECK_VIP_BONUS = API_ROOT + "CHECK_VIP_BONUS";
    public static String COUPON_DETAILS = API_ROOT + "COUPON_DETAILS";
    public static String COUPON_LIST = API_ROOT + "COUPON_LIST";
    public static String DO_EXCHANGE = API_ROOT + "DO_EXCHANGE";
    public static String GET_BIG_MANAGER = API_ROOT + "GET_BIG_MANAGER";
    public static String GET_MALLCONFIG_DESC = API_ROOT + "GET_MALLCONFIG_DESC";
    public static String GET_MALL_GIFT_DETAILS = API_ROOT + "GET_MALL_GIFT_DETAILS";
    public static String GET_REFEREE_NUM = API_ROOT + "GET_REFEREE_NUM";
    public static String GET_SERVICE_CONTACT = API_ROOT + "GET_SERVICE_CONTACT";
    public static String GET_UPGRADE = API_ROOT + "GET_UPGRADE";
    public static String GET_VIPCARD_INFO = API_ROOT + "GET_VIPCARD_INFO";
    public static String GET_VIPCARD_OPTIONS = API_ROOT + "GET_VIPCARD_OPTIONS";
    public static String GET_VIP_CARD_INFO_V3 = API_ROOT + "GET_VIP_CARD_INFO_V3";
    public static String MALL_REGISTER_VIPCARD_V2 = API_ROOT + "MALL_REGISTER_VIPCARD_V2";
    public static String MALL_REGISTER_VIPCARD_V3 = API_ROOT + "MALL_REGISTER_VIPCARD_V3";
    public static String MODIFY_VIP_CARD_INFO_V3 = API_ROOT + "MODIFY_VIP_CARD_INFO_V3";
    public static String QUERY_CONSUME = API_ROOT + "QUERY_CONSUME";
    public static String QUERY_POINT_V2 = API_ROOT + "QUERY_POINT_V2";
    public static String REFRESH_VIP_CARD_V2 = API_ROOT + "REFRESH_VIP_CARD_V2";
    public static String UN_BIND_MALL_CARD = API_ROOT + "UN_BIND_MALL_CARD";
    public static String UPDATE_CARDINFO = API_ROOT + "UPDATE_CARDINFO";
    public static String UPDATE_CARD_PASSWORD_V3 = API_ROOT + "UPDATE_CARD_PASSWORD_V3";
    public static String UPGRADE = API_ROOT + "UPGRADE";
    public static String UPLOAD_POINT_IMG = API_ROOT + "UPLOAD_POINT_IMG";
    public static String USER_TITLE_GET_LIST = API_ROOT + "USER_TITLE_GET_LIST";
    public static String VIP_CARD_QR = API_ROOT + "VIP_CARD_QR";
    public static String VIP_GIFT_LIST = API_ROOT + "VIP_GIFT_LIST";
    public static String VIP_REGISTER_IS_CODE = API_ROOT + "VIP_REGISTER_IS_CODE";
    public static String WFJ_BIND_VIP_CARD_V3 = API_ROOT + "WFJ_BIND_VIP_CARD_V3";
    /**
     * The mixed-case tail, as in QueryDayPoint, goes into the path unchanged.
     */
    public static String WFJ_POINT_QueryDayPoint = API_ROOT + "WFJ_POINT_QueryDayPoint";
    public static String WFJ_POINT_QueryPointDetail = API_ROOT + "WFJ_POINT_QueryPointDetail";
    public static String WFJ_POINT_QueryYearPoint = API_ROOT + "WFJ_POINT_QueryYearPoint";
    public static String WFJ_VIPCARD_REFRESH = API_ROOT + "WFJ_VIPCARD_REFRESH";
    public static String XJS_QUERY_POINT_DETAILS = API_ROOT + "XJS_QUERY_POINT_DETAILS";
    public static String XYH_GET_VIPCARD_INFO = API_ROOT + "XYH_GET_VIPCARD_INFO";
    public static String XYH_MODIFY_VIPCARD_INFO = API_ROOT + "XYH_MODIFY_VIPCARD_INFO";

    // 网页 (webview)
    public static String LIANG_SHI_JU_GET_COUNT = API_ROOT + "LIANG_SHI_JU_GET_COUNT";

    // 首页组件 (widget)
    public static String GET_GIFT_CATEGORY_LIST = API_ROOT + "GET_GIFT_CATEGORY_LIST";
    public static String GET_PHOTO_PHOTOLIST = API_ROOT + "GET_PHOTO_PHOTOLIST";
    public static String GET_VERSION = API_ROOT + "GET_VERSION";
    public static String GROUPON_AND_PRODUCT = API_ROOT + "GROUPON_AND_PRODUCT";
    public static String PRESELL_MOVIE_LIST = API_ROOT + "PRESELL_MOVIE_LIST";
    public static String SCROLL_PICS_v2 = API_ROOT + "SCROLL_PICS_v2";
    public static String WFJ_ECOUPON_EVENT = API_ROOT + "WFJ_ECOUPON_EVENT";
    public static String XYH_HOTRECOMMEND = API_ROOT + "XYH_HOTRECOMMEND";

    // 时间兑换 (wxc)
    public static String ACORN_DETAILS = API_ROOT + "ACORN_DETAILS";
    /**
     * getServer and getApi run during initialization, before any of these fields has a value, and
     * they read none of them.
     */
    public static String DO_EXCHANGE_ACORN = API_ROOT + "DO_EXCHANGE_ACORN";
    public static String GET_CONFIG = API_ROOT + "GET_CONFIG";
    public static String GET_LAST_EXCHANGE_TIME = API_ROOT + "GET_LAST_EXCHANGE_TIME";
    public static String TIME_EXCHANGE_FRUIT = API_ROOT + "TIME_EXCHANGE_FRUIT";

    /**
     * 当前接口环境："0" 正式，"1" 测试，"2" 预发布。值由 ChangeApiData 存储，未存或其他值按正式处理。
     */
    public static String getApi() {
        // Reads the stored choice on every call. After ChangeApiData stores a new value, this
        // returns it at once, while SERVER and every address field still reflect the value read at
        // class load; only a restart brings them back in line. When called from class
        // initialization, this needs BrinotraApplication.getInstance() to already return an
        // instance, because getApplicationContext is called on it directly.
        String api = ChangeApiData.getChangeApi(BrinotraApplication.getInstance().getApplicationContext());
        // Calling equals on the constant makes a null or unknown stored value fall through to "0"
        // without throwing. For example, a stored "3" or "" returns "0", and getServer then picks
        // the 正式 host.
        if ("1".equals(api) || "2".equals(api)) {
            return api;
        }
        return "0";
    }

    /**
     * url 是否在app自己的页面根地址之下（白名单内的地址由 WebViewUtil 追加用户参数）。
     */
    public static boolean getUrlWhiteList(String url) {
        // The root list is rebuilt on each call from the current field values, so a reassigned
        // root takes effect. A null url throws NullPointerException from startsWith.
        String[] roots = {APP_LAPP_URL, WEBVIEW_URL, BRINOTRA_WEB_ROOT_URL, BRINOTRA_UPLOAD_ROOT_URL, APP_TEMPLATE};
        for (String root : roots) {
            // This is a plain, case-sensitive prefix test. SERVER + "lapp/Mall/Help" matches the
            // first root, but the same path under a different scheme or host does not.
            // APP_TEMPLATE has no trailing slash, so any url that merely starts with SERVER +
            // "template/home" also matches, for example one ending in "template/home?x=1".
            if (url.startsWith(root)) {
                return true;
            }
        }
        // Reached only when no root is a prefix of the url. This includes an empty url, since
        // "".startsWith(root) is false for every non-empty root.
        return false;
    }

    /**
     * “我的-预约订单”页面地址（qdhx 定制页面，按当前商场）。
     */
    public static String getHXbookingOrderUrl(Context context) {
        // This is plain concatenation with no encoding. A mid of 12 gives SERVER +
        // "lapp/custom/qdhx/bookingorder?_mid=12". If Common.getMid returns null, the query
        // receives the text "null".
        return APP_LAPP_URL + "custom/qdhx/bookingorder?_mid=" + Common.getMid(context);
    }

    /**
     * 系统属性 brinotra.server 优先；否则为 getApi() 所选环境的默认主机。
     */
    private static String getServer() {
        // Called from the SERVER initializer, before any other static field of the class has a
        // value, so it must not read them. The property is checked first, so setting it skips
        // getApi and, with it, the BrinotraApplication lookup.
        String server = System.getProperty("brinotra.server");
        if (server != null && server.length() > 0) {
            return server.endsWith("/") ? server : server + "/";
        }
        // getApi only ever returns "0", "1" or "2", so this chain covers every case: "1" and "2"
        // pick their own hosts and "0" falls through to the last return.
        String api = getApi();
        if (api.equals("1")) {
            return "https://m-t.vendor.example/";
        } else if (api.equals("2")) {
            return "https://m-p.vendor.example/";
        }
        // Reached for "0", which getApi also returns for a missing or unrecognized stored value.
        return "https://m.vendor.example/";
    }
}
