/*
 * Defines the integer codes that identify widget targets and actions, bottom tabs, home-page
 * module kinds and templates, and offers helpers that apply server-supplied text, colours, sizes,
 * images and click handlers to views. The helpers absorb bad input instead of failing: empty text
 * hides its view, an unparseable text colour falls back to black, a bad background colour leaves
 * the background alone, and several image paths swallow their exceptions. Callers reach the
 * helpers through one lazily created shared instance from getInstance. Clicks go through
 * setClickListener, which hands the JSON object bound to a view to an IClickListener.
 */
package com.garravio.webcore.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

/**
 * The implicit public constructor lets callers create further instances besides the one from
 * getInstance; every field is static, so any instance behaves the same.
 */
public class HomeWidgetUtil {
    //申明对象
    public static HomeWidgetUtil itemTemplateUtil;
    /**
     * Receives the same JSONObject reference that setClickListener bound to the clicked view, on
     * each click.
     */
    public interface IClickListener {
        void clickListener(JSONObject jsonObject);
    }

    /**
     * The code fields are public static and not final, so any code can reassign them, and checks
     * against them read whatever value is current. Within this action group every value is
     * distinct, but the tab, module and template groups below reuse 1 and upward.
     */
    public static int SHOP_LIST = 1;			//商户列表
    public static int FOOD_LIST = 2; 			//美食列表
    public static int GROUPON_LIST = 3;			//团购列表
    public static int PARK_LIST = 4; 			//停车列表
    public static int VIP_CARD = 5;				//会员卡
    public static int ACTIVITIES_LIST = 6;		//活动列表
    public static int PREFERENTIAL_LIST = 7;	//优惠列表
    public static int SALE_LIST = 8;			//促销(热销)列表
    public static int MOVIE_LIST = 9;			//电影列表
    public static int MAP = 10;					//地图页面
    public static int POINTS = 11;				//积分
    public static int GAME_LIST = 12;			//游戏
    public static int SHOP_DETAILS = 13; 		//商户详情
    public static int FOOD_DETAILS = 14; 		//美食详情
    public static int GROUPON_DETAILS = 15; 	//团购详情
    public static int PARK_DETAILS = 16;   		//停车详情
    public static int ACTIVITIES_DETAILS = 17; 	//活动详情
    public static int PREFERENTIAL_DETAILS = 18;//优惠详情
    public static int SALE_DETAILS = 19;       	//促销(热销)详情
    public static int MOVIE_DETAILS = 20;      	//电影详情
    public static int MORE = 21;               	//去更多页面
    public static int GAME_DETAILS = 22;       	//游戏详情

    /**
     * No field in this class holds 23 or 24, and 31 and 33 are skipped as well, so a code in those
     * gaps matches no constant here.
     */
    public static int FILM_MASTER = 25;        //影评
    public static int SING_IN = 26;            //用户签到
    public static int RED_PACKET = 27;         //红包
    public static int LOGIN = 28;              //登录
    public static int SCORE_EXCHANGE_LIST = 29;//积分兑换列表
    public static int SCORE_EXCHANGE_DETAILS = 30;//积分兑换详情
    public static int FINSH_ACTIVITY = 32;     //关闭activity
    public static int MY_ACTIVITY_TICKET_LIST = 34;			//我的活动票列表
    public static int MY_ACTIVITY_TICKET_DETAILS = 35;		//我的活动票详情
    public static int MALL_BRIEF = 36;          //商城简介
    public static int STORE_VALUE_CAED = 37;    //商城储值
    public static int KEY_SERVICE = 38;    //紧急服务
    public static int OPEN_NEW_WEBVIEW = 39;    //打开新的webView
    public static int PARK_PAYMENT = 40;    //停车缴费
    public static int CONSUME_SCORE = 41;    //消费积分
    public static int CONSUMPTION_SCORE_LIST = 42;    //积分消费记录
    public static int PARK_SCORE_LIST = 43;    //停车积分记录
    public static int SCORE_QUEUE = 44;    //排队取号
    public static int NAVIGATION = 45;    //导航
    public static int GAME_PRIZE_DETAILS = 46;    //游戏奖品详情
    public static int GAME_PRIZE_LIST = 47;    //游戏中奖列表
    public static int REGISTER = 48;    //注册
    public static int OPEN_VIP_CARD = 49;    //开通会员卡
    public static int BIND_VIP_CARD = 50;    //绑定会员卡
    public static int SHARE = 51;    //分享
    public static int USER_VIP_CARD = 52;    //用户会员卡
    public static int GET_PARK_BY_MAP = 53;    //地图找车位
    public static int POINT_EXCHANGE = 54;    //积分兑换
    public static int PAY_PASSWORD = 55;    //支付密码
    public static int MODIFY_INFO = 56;    //修改信息
    public static int USER_PROMOTION_TICKETS = 57;    //用户优惠券
    public static int USER_ACTIVITY_TICKETS = 58;    //用户活动票
    public static int USER_CASH_TICKETS = 59;    //用户现金券
    public static int USER_RAFFLE_TICKETS = 60;    //用户抽奖券
    public static int USER_SALE_ORDERS = 61;    //用户购票订单
    public static int USER_PASSWORD_MODIFY = 62;    //修改登录密码
    public static int USER_FOLLOW_SHOP = 63;    //用户关注的店铺
    public static int USER_PARK_BIND = 64;    //用户绑定车牌
    public static int USER_PARK_PAY_LIST = 65;    //停车流水列表
    public static int USER_FOOD_QUEUE_LIST = 66;    //排队取号
    public static int USER_FOOD_BOOK_LIST = 67;    //订座
    public static int USER_FOOD_MENU_LIST = 68;    //订餐
    public static int MESSAGE_CENTER = 69;    //消息中心
    public static int MALL_QA = 70;    //商城问答
    public static int SHARE_APP = 71;    //分享app
    public static int PARK_GET_CAR = 72;    //取车
    public static int QUEUE_FOOD_LIST = 73;    //排队美食列表
    public static int ALL_ITEM = 74;    //全部
    public static int MALL_ADDRESS_MAP = 75;   //地图大图
    public static int LOOKING_FORWARD = 76;   //敬请期待
    public static int HOME_OPEN_WEB = 80;   //首页弹出webView

    public static int OPEN_URL = 90;   //打开链接

    public static int GROUPON_ORDER_DETAIL = 91;   //团购订单详情

    public static int GROUPON_ORDER_LIST = 92;   //团购订单列表

    public static int APP_DOWNLOAD = 100;   //app下载

    public static int WIFI_INTERNET = 101;   //wifi上网


    public static int LIFEHOUSE = 102;   //我的生活馆
    public static int QR_CODE = 103;   //二维码
    public static int ACTIVITY_MAGAZINE = 104;   //活动杂志
    public static int AUCTION_LIST = 105;   //拍卖列表
    public static int SHAKE = 106;   //摇一摇
    public static int SMART_EYE = 107;   //内涵眼
    public static int MY_PAGE = 108;   //我的
    public static int ONE_KEY_WIFI = 109;   //一键上网
    public static int SIGN = 110;   //签到
    public static int MIXC_TIME = 111;   //万象时光
    public static int ACORN_MARKET = 112;   //橡果超市
    public static int MALL_CHOOSE = 113;   //商场选择
    public static int SERVICE = 114;   //服务列表
    public static int AMUSEMENT = 115;   //娱乐列表
    /**
     * YOU_ZAN sits between 115 and 116 in the listing but takes 999, far outside the sequential
     * range that continues below it.
     */
    public static int YOU_ZAN = 999;   //有赞
    public static int CONSUME_POINT = 116 ;//消费积分
    public static int PAEK_POINT= 117 ;//停车积分
    public static int CONSUME_QUERY = 118 ;//消费查询
    public static int POINT_EXCHANGES= 119 ;//积分兑换
    public static int MEMBER_RIGHT = 120 ;//会员权益
    public static int MEMBER_REGISTER= 121 ;//会员注册
    public static int SERVICE_MANAGER= 122 ;//服务管家
    public static int INVITATION_CODE = 123 ;//邀请码
    public static int PAYMENT_PASSWORD=124  ;//设置支付密码
    public static int POINT_REGISTER=125 ;//积分注册
    public static int POINT_QUERY = 126 ;//积分查询
    public static int SELF_POINT= 127;//自建积分
    public static int MENBER_CARD= 128 ;//会员卡
    public static int MY_RED_PACKAGE= 129 ;//我的红包
    public static int MY_POINT= 130 ;//我的积分
    public static int CARD_PACKAGE= 131 ;//卡包
    public static int FEEDBACK = 132 ;//意见反馈
    public static int IMPROVE_INFO= 133;//完善个人信息
    public static int ECHELON_KEEP= 134 ;//梯队供养
    public static int MONTH_RIGHT= 135 ;//当月权益
    public static int UNION_UNIT = 136 ;//联盟单位
    public static int CHILDREN_PASSPORT  = 137;//萌宝通行证

    //卡包模块
    public static int GROUNDON_TICKET= 138;//团购券
    public static int PROMOTION_TICKER= 139;//优惠券
    public static int ACTIVITY_TICKER= 140;//活动票
    public static int CASH_TICKER= 141;//现金券
    public static int SIGN_GIFT_TICKET= 142;//签到有礼
    public static int SALE_TICKET= 143;//购票券
    public static int GIFT_EXCHANGE_TICKET= 144;//礼品兑换
    public static int GAME_GIFT_TICKET= 145;//游戏礼品券
    public static int MY_TICKET= 146;//我的卡券

    //关于我的信息
    public static int RAFFLE_TICKET = 147;
    public static int COOL_TICKET = 148;
    public static int MOVIE_ORDER = 149;
    public static int SALE_ORDER = 150;
    public static int GROUNDON_ORDER = 151;
    public static int FOOD_ORDER = 152;
    public static int AUCTION_ORDER = 153;
    public static int PARK_LOG = 154;
    public static int PAYMENT_LOG = 155;
    public static int FIND_CAR= 156;
    public static int BIND_CAR= 157;
    public static int ARRANGE_NEMBER= 158;
    public static int BOOKING= 159;
    public static int ORDER_MENU= 160;
    public static int MY_TACK_AWAY= 161;
    public static int MY_MENU= 162;
    public static int MY_SEAT= 163;
    public static int MY_ARRANGE= 164;
    public static int MY_GROUNDON= 165;
    public static int MY_COMMENT= 166;
    public static int MY_PAYMENT= 167;
    public static int POINT= 168;
    public static int FOCUS_SHOP= 169;
    public static int SIGNS = 170;
    public static int MESSAGE = 171;

    //我的预约
    public static int MY_RESERVTION = 172;

    //我的五上
    public static int MY_WUSHANG = 173;

    //更多
    public static int MY_MORE = 174;
    //修改个人信息
    public static int UPDATA_MEMBER_INFO = 175 ;
    //修改手机号
    public static int EDIT_PHONE = 176 ;
    //修改登录密码
    public static int EDIT_LOGIN_PASSWORD =  177;
    //关于
    public static int ABOUT = 178 ;
    //我的橡果
    public static int MY_ACORN = 179 ;
    //橡果兑换
    public static int ACORN_EXCHANGE = 180 ;
    //ICE RINK
    public static int ICE_RINK = 181 ;
    //回首页
    public static int GOBACK_HOME = 182  ;
    //超市
    public static int SUPERMARKET   = 183 ;

    //tab -- 首页
    public static int TAB_HOME = 1;
    //tab -- 优惠
    public static int TAB_PREFERENTIAL = 2;
    //tab -- 活动
    public static int TAB_ACTIVITIES = 3;
    //tab -- 用户
    public static int TAB_USER = 4;
    //tab -- 更多
    public static int TAB_MORE = 5;
    //tab -- 消息
    public static int TAB_MESSAGE = 6;
    //tab -- vip
    public static int TAB_VIP = 7;
    //tab -- 服务
    public static int TAB_SERVICE = 8;
    //tab -- 移动商城
    public static int TAB_MOBILE_MALL = 9;
    //tab -- 商家列表
    public static int TAB_SHOP_LIST = 10;
    //tab -- 地图
    public static int TAB_MAP = 11;
    //tab -- 上网
    public static int TAB_WIFI_INTERNET = 12;
    //tab -- 排队
    public static int TAB_WAIT = 13;
    //tab -- 关注
    public static int TAB_FAVORITE = 14;
    //tab -- 团购
    public static int TAB_GROUPON = 15;
    //tab -- 停车
    public static int TAB_PARK = 16;
    //tab -- 时光
    public static int TAB_TIME = 17;
    //tab -- 橡果超市
    public static int TAB_X_FRUIT = 18;
    //tab -- 网页
    public static int TAB_WEB = 19;
    //tab -- 礼品
    public static int TAB_GIFT = 20;
    //积分
    public static int TAB_POINT = 21;
    //模块编号
    public static int APP_LOCATION_SCROLL = 1; //滚动
    /**
     * Module codes restart at 1 and overlap the action and tab codes, e.g. APP_LOCATION_ITEM is 2
     * like FOOD_LIST and TAB_PREFERENTIAL, so a bare number only means something once its group is
     * known; no module constant holds 4, 5 or 6.
     */
    public static int APP_LOCATION_ITEM = 2; //列表页
    public static int APP_LOCATION_GROUPON_AND_SALE = 3; //促销团购
    public static int APP_LOCATION_WEB_VIEW = 7; //html
    public static int BEACONS = 8; //蓝牙
    public static int APP_LOCATION_ACTIVITY_ITEM = 9; //活动列表页
    public static int APP_LOACTION_MENU = 10;    //导航模块

    /**
     * Template numbers also start at 1, so TEMPLATE_ONE equals SHOP_LIST, TAB_HOME and
     * APP_LOCATION_SCROLL.
     */
    public static int TEMPLATE_ONE = 1;
    public static int TEMPLATE_TWO = 2;
    /**
     * Returns the object held in itemTemplateUtil, creating one only when the field is null, so an
     * instance assigned to that public field from outside is returned instead.
     */
    public static HomeWidgetUtil getInstance(){
        if(itemTemplateUtil==null){
            itemTemplateUtil = new HomeWidgetUtil();
        }
        return itemTemplateUtil;
    }

    /**
     * 设置ID
     */
    public void setId(View view, int id) {
        // Any exception from setId, such as a null view, is swallowed and the id stays unchanged.
        try {
            view.setId(id);
        } catch (Exception e) {
        }
    }

    /**
     * 设置文字
     */
    public void setText(TextView text, String textStr) {
        // Both null and "" count as empty. Only the empty case touches visibility: a non-empty
        // string sets the text but does not make the view visible again, so a view hidden by an
        // earlier empty call stays GONE.
        if (TextUtils.isEmpty(textStr)) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(textStr);
        }
    }

    /**
     * 文字颜色
     */
    public void setTextColor(TextView text, String color) {
        // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" and some colour names;
        // anything else, including null, throws and the catch paints the text black, so "FF0000"
        // without its '#' ends up black.
        try {
            text.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            text.setTextColor(Color.parseColor("#000000"));
        }
    }

    public void setBackgroundColor(View view, String color) {
        // null, empty and the literal text "null" leave the background unchanged.
        if (!TextUtils.isEmpty(color) && !color.equals("null")) {
            try {
                view.setBackgroundColor(Color.parseColor(color));
            } catch (Exception e) {
                String colorStr = "#" + color;
                try {
                    view.setBackgroundColor(Color.parseColor(colorStr));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    /**
     * 背景设置
     */
    public void setBackgroundResource(View view, int res) {
        view.setBackgroundResource(res);
    }

    /**
     * 图片控件 图片设置
     */
    public void setImage(Context context, NetworkImageView img, int resId) {
        try {
            // An unknown resource id or null context throws here and is swallowed, so the image
            // keeps its previous drawable.
            img.setImageDrawable(context.getResources().getDrawable(resId));
        } catch (Exception e) {
        }
    }

    /**
     * 设置图片通用方法
     */
    public void setImage(Context context, ImageLoader mImageLoader, NetworkImageView imageView, String url, int width, int height) {
        // Loading, sizing and display are handed to DownImage, with width and height passed on
        // together with a fixed final argument of 3.
        DownImage.getInstance(context).batchDownloadImg(mImageLoader, imageView, url, width, height, 3);
    }

    /**
     * 设置图片通用方法
     */
    public void setImage(Context context, ImageLoader mImageLoader, NetworkImageView imageView, int defaultImg, String url, int width, int height) {
        DownImage.getInstance(context).batchDownloadImg(mImageLoader, imageView, url, width, height, 3);
    }

    /**
     * 设置默认图片通用方法
     */
    public void setImage(Context context, ImageLoader mImageLoader, NetworkImageView imageView, String url) {
        try {
            // Unlike the sized overloads, any exception from DownImage here is swallowed and not
            // reported.
            DownImage.getInstance(context).batchDownloadImg(mImageLoader, imageView, url);
        } catch (Exception e) {

        }
    }

    /**
     * 设置背景通用方法
     */
    public void setBackground(Context context, ImageLoader mImageLoader, final NetworkImageView imageView, String url, final int width, final int height) {
        String fullImgURL = Common.getFullImgURL(url, width, height, 0);
        try {
            mImageLoader.get(fullImgURL, new ImageLoader.ImageListener() {
                // Load errors are ignored, leaving the current background in place.
                @Override
                public void onErrorResponse(VolleyError arg0) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer container, boolean response) {
                    // Volley's ImageLoader calls onResponse at once with a null bitmap when the
                    // image is not yet cached, then again once it arrives; the null check skips
                    // that first call so only a real image becomes the background.
                    if (container.getBitmap() != null) {
                        // 将请求到的图片设为背景
                        BitmapDrawable d = new BitmapDrawable(container.getBitmap());
                        // The bitmap becomes the view's background, not its image content, so it
                        // is drawn behind any drawable the NetworkImageView shows.
                        imageView.setBackgroundDrawable(d);
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while issuing the request are caught here; failures during
            // loading arrive in onErrorResponse instead.
            e.printStackTrace();
        }
    }

    /**
     * 设置宽高
     *
     * @param view view
     * @param width 宽
     * @param height 高
     */
    public void setViewSize(View view, int width, int height) {
        // Replaces any existing layout params, so margins or weight set earlier are lost; width
        // and height are pixels or the MATCH_PARENT and WRAP_CONTENT constants.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        view.setLayoutParams(lp);
    }

    public void setViewMargins(View view, int left, int top, int right, int bottom, int width, int height) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        // Margins are in pixels and, as in setViewSize, the new params discard everything
        // previously set on the view.
        lp.setMargins(left, top, right, bottom);
        view.setLayoutParams(lp);
    }

    /**
     * 设置权重
     */
    public void setViewWeight(View view, int width, int height, int weight) {
        // The int weight becomes the float weight of LinearLayout.LayoutParams; for example two
        // siblings with width 0 and weight 1 each get half the spare width of a horizontal
        // LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height, weight);
        view.setLayoutParams(lp);
    }

    /**
     * 设置点击事件
     */
    public void setClickListener(View view, final IClickListener clickListener, final JSONObject jsonObject) {
        // Replaces any earlier click listener on the view. The handler captures jsonObject now, so
        // each click passes that same object; a null clickListener only shows up on click, as a
        // NullPointerException.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Common.println("======================= HomeWidgetUtil jsonObject: " + jsonObject);
                clickListener.clickListener(jsonObject);
            }
        });
    }

    // 空实现，不输出
    public static void println(String str) {
    }
}
