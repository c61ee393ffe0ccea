/*
 * Helpers shared by the home-screen widgets. There is one lazily created shared instance, a set of
 * plain int codes for click actions, bottom tabs and placements, and setters that apply ids, text,
 * colours, images, layout params and click handlers to views. Most setters catch failures, so a
 * bad value from server JSON leaves the view unchanged (text colour instead falls back to black).
 * The image setters route by URL: a URL containing the web root is downloaded through DownImage, a
 * numeric string is used as a drawable resource id, and any other non-empty string is downloaded.
 * The layout setters always build LinearLayout.LayoutParams, which suit a view whose parent is a
 * LinearLayout.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

public class HomeWidgetUtil {

    /**
     * Shared instance. It is public and not final, and getInstance fills it on first use.
     */
    public static HomeWidgetUtil itemTemplateUtil;

    public interface IClickListener {
        void clickListener(JSONObject obj);
    }

    /**
     * The instance is created on the first call and reused afterwards. The null check has no
     * locking.
     */
    public static HomeWidgetUtil getInstance() {
        if (itemTemplateUtil == null) {
            itemTemplateUtil = new HomeWidgetUtil();
        }
        return itemTemplateUtil;
    }

    /**
     * The body is empty, so messages passed here, such as the banner log lines in PromotionsUtil,
     * produce no output.
     */
    public static void println(String str) {
    }

    //商铺列表
    public static int SHOP_LIST = 1;
    //餐饮列表
    public static int FOOD_LIST = 2;
    //团购列表
    public static int GROUPON_LIST = 3;
    //停车列表
    public static int PARK_LIST = 4;
    //会员卡列表
    public static int VIP_CARD = 5;
    //活动列表
    public static int ACTIVITIES_LIST = 6;
    //优惠券列表
    public static int PREFERENTIAL_LIST = 7;
    //促销列表
    public static int SALE_LIST = 8;
    //影讯列表
    public static int MOVIE_LIST = 9;
    //地图
    public static int MAP = 10;
    //积分商城
    public static int POINTS = 11;
    //游戏
    public static int GAME_LIST = 12;
    //商铺详情
    public static int SHOP_DETAILS = 13;
    //餐饮详情
    public static int FOOD_DETAILS = 14;
    //团购详情
    public static int GROUPON_DETAILS = 15;
    //停车详情
    public static int PARK_DETAILS = 16;
    //活动详情
    public static int ACTIVITIES_DETAILS = 17;
    //优惠券详情
    public static int PREFERENTIAL_DETAILS = 18;
    //促销信息详情
    public static int SALE_DETAILS = 19;
    //影讯详情
    public static int MOVIE_DETAILS = 20;
    //更多
    public static int MORE = 21;
    //游戏详情
    public static int GAME_DETAILS = 22;
    //电影大师
    public static int FILM_MASTER = 25;
    //签到
    public static int SING_IN = 26;
    //红包
    public static int RED_PACKET = 27;
    //登录注册
    public static int LOGIN = 28;
    //积分商城列表（提货/兑换）
    public static int SCORE_EXCHANGE_LIST = 29;
    //兑换详情
    public static int SCORE_EXCHANGE_DETAILS = 30;
    //结束活动
    public static int FINSH_ACTIVITY = 32;
    //我的活动门票
    public static int MY_ACTIVITY_TICKET_LIST = 34;
    //活动门票详情
    public static int MY_ACTIVITY_TICKET_DETAILS = 35;
    //商场简介
    public static int MALL_BRIEF = 36;
    //储值卡
    public static int STORE_VALUE_CAED = 37;
    //客户服务
    public static int KEY_SERVICE = 38;
    //新开浏览器
    public static int OPEN_NEW_WEBVIEW = 39;
    //停车缴费
    public static int PARK_PAYMENT = 40;
    //消费积分
    public static int CONSUME_SCORE = 41;
    //消费积分列表
    public static int CONSUMPTION_SCORE_LIST = 42;
    //停车积分列表
    public static int PARK_SCORE_LIST = 43;
    //积分抽奖
    public static int SCORE_QUEUE = 44;
    //导航
    public static int NAVIGATION = 45;
    //游戏抽奖详情
    public static int GAME_PRIZE_DETAILS = 46;
    //游戏列表（）
    public static int GAME_PRIZE_LIST = 47;
    //注册
    public static int REGISTER = 48;
    //开通vip卡
    public static int OPEN_VIP_CARD = 49;
    //绑定会员卡
    public static int BIND_VIP_CARD = 50;
    //分享
    public static int SHARE = 51;
    //会员卡
    public static int USER_VIP_CARD = 52;
    //地图寻物
    public static int GET_PARK_BY_MAP = 53;
    //积分兑换
    public static int POINT_EXCHANGE = 54;
    //支付密码
    public static int PAY_PASSWORD = 55;
    //资料修改
    public static int MODIFY_INFO = 56;
    //我的优惠券
    public static int USER_PROMOTION_TICKETS = 57;
    //我的活动门票门票
    public static int USER_ACTIVITY_TICKETS = 58;
    //我的储值卡
    public static int USER_CASH_TICKETS = 59;
    //市场积分券
    public static int USER_RAFFLE_TICKETS = 60;
    //商场订单
    public static int USER_SALE_ORDERS = 61;
    //登录密码修改
    public static int USER_PASSWORD_MODIFY = 62;
    //关注店铺
    public static int USER_FOLLOW_SHOP = 63;
    //绑定车位
    public static int USER_PARK_BIND = 64;
    //停车缴费
    public static int USER_PARK_PAY_LIST = 65;
    //队列中心
    public static int USER_FOOD_QUEUE_LIST = 66;
    //订座中心
    public static int USER_FOOD_BOOK_LIST = 67;
    //菜单订单
    public static int USER_FOOD_MENU_LIST = 68;
    //消息
    public static int MESSAGE_CENTER = 69;
    //招商答疑
    public static int MALL_QA = 70;
    //分享App
    public static int SHARE_APP = 71;
    //取车通知
    public static int PARK_GET_CAR = 72;
    //取号
    public static int QUEUE_FOOD_LIST = 73;
    //全部
    public static int ALL_ITEM = 74;
    //商场地址
    public static int MALL_ADDRESS_MAP = 75;
    //期待模式状态下
    public static int LOOKING_FORWARD = 76;
    //首页新开网页
    public static int HOME_OPEN_WEB = 80;

    //点击跳转网络
    public static int OPEN_URL = 90;
    //团购订单详情页
    public static int GROUPON_ORDER_DETAIL = 91;
    //团购订单列表
    public static int GROUPON_ORDER_LIST = 92;
    //APP下载专区
    public static int APP_DOWNLOAD = 100;
    //WIFI上网
    public static int WIFI_INTERNET = 101;
    //时尚生活
    public static int LIFEHOUSE = 102;
    //二维码
    public static int QR_CODE = 103;
    //活动杂志
    public static int ACTIVITY_MAGAZINE = 104;
    //竞拍列表
    public static int AUCTION_LIST = 105;
    //摇一摇
    public static int SHAKE = 106;
    //智能眼
    public static int SMART_EYE = 107;
    //我的页面
    public static int MY_PAGE = 108;
    public static int ONE_KEY_WIFI = 109;
    //签到卡
    public static int SIGN = 110;
    //Mixc时间
    public static int MIXC_TIME = 111;
    //aorn橡果乐校园
    public static int ACORN_MARKET = 112;
    //优赞折扣
    public static int YOU_ZAN = 999;

    //底部点击事件
    //棵心栏目
    public static int TAB_HOME = 1;
    //特惠
    public static int TAB_PREFERENTIAL = 2;
    //活动
    public static int TAB_ACTIVITIES = 3;
    //我
    public static int TAB_USER = 4;
    //资讯
    public static int TAB_MORE = 5;
    //消息
    public static int TAB_MESSAGE = 6;
    //会员卡
    public static int TAB_VIP = 7;
    //客户服务
    public static int TAB_SERVICE = 8;
    //手机商城
    public static int TAB_MOBILE_MALL = 9;
    //商铺列表
    public static int TAB_SHOP_LIST = 10;
    //导航
    public static int TAB_MAP = 11;
    //wifi上网
    public static int TAB_WIFI_INTERNET = 12;
    //等位
    public static int TAB_WAIT = 13;
    //关注店铺
    public static int TAB_FAVORITE = 14;
    //团购列表
    public static int TAB_GROUPON = 15;
    //停车缴费
    public static int TAB_PARK = 16;
    //Mixc时间
    public static int TAB_TIME = 17;
    //X果校园
    public static int TAB_X_FRUIT = 18;

    /**
     * Placement codes use a numbering separate from the action codes above. APP_LOCATION_SCROLL is
     * 1, as are SHOP_LIST, TAB_HOME and TEMPLATE_ONE, so a value only has meaning together with
     * the group the caller reads it from.
     */
    public static int APP_LOCATION_SCROLL = 1;
    public static int APP_LOCATION_ITEM = 2;
    public static int APP_LOCATION_GROUPON_AND_SALE = 3;
    public static int APP_LOCATION_WEB_VIEW = 7;
    //Beacons
    public static int BEACONS = 8;
    //活动页面返回对象
    public static int APP_LOCATION_ACTIVITY_ITEM = 9;
    //首页模板1的ID
    public static int TEMPLATE_ONE = 1;
    //首页模板3的ID
    public static int TEMPLATE_TWO = 2;



    //设置控件的ID
    public void setId(View view, int id) {
        // Any exception, including one from a null view, is swallowed, and the view keeps its old
        // id.
        try {
            view.setId(id);
        } catch (Exception e) {
        }
    }

    //设置控件的内容
    public void setText(TextView text, String textStr) {
        // This setter has no try block, so a null TextView throws to the caller.
        text.setText(textStr);
    }

    //设置控件的字体颜色
    public void setTextColor(TextView text, String color) {
        try {
            // Color.parseColor takes forms such as "#RRGGBB", "#AARRGGBB" or a colour name.
            // Anything else, for example "FF0000" without '#' or null, lands in the catch and the
            // text turns opaque black.
            text.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            text.setTextColor(Color.parseColor("#000000"));
        }
    }

    //设置控件背景颜色
    public void setBackgroundColor(View view, String color) {
        // Empty strings and the text "null" (what a JSON null becomes when read with optString)
        // are skipped, so the current background is kept.
        if (!TextUtils.isEmpty(color) && !color.equals("null"))
            try {
                view.setBackgroundColor(Color.parseColor(color));
            } catch (Exception e) {
                // Retries with a leading '#', so "FF0000" is parsed as "#FF0000". If that also
                // fails, the background stays unchanged.
                String colorStr = "#" + color;
                try {
                    view.setBackgroundColor(Color.parseColor(colorStr));
                } catch (IllegalArgumentException ignored) {
                }
            }
    }

    //设置控件背景颜色
    public void setBackgroundResource(View view, int res) {
        view.setBackgroundResource(res);
    }

    //设置imageView的图片
    public void setImage(Context context, NetworkImageView img, int resId) {
        try {
            // A resId that is not a drawable throws and is swallowed, leaving the image as it was.
            img.setImageDrawable(context.getResources().getDrawable(resId));
            // NetworkImageView without a url puts its default image back on every layout
            img.setDefaultImageResId(resId);
        } catch (Exception e) {

        }
    }

    //设置imageView的图片
    public void setImage(Context context, ImageLoader mImageLoader, NetworkImageView imageView, String url, int width, int height) {
        // Trace of the routing. With null or "" nothing is set. "2130837504" without the web root
        // parses as an int and is shown as a local resource. "img/a.jpg" fails parseInt and is
        // downloaded at width×height with mode 3. Any URL containing BRINOTRA_WEB_ROOT_URL skips
        // parsing and is downloaded directly.
        if (url == null || url.indexOf(Constant.BRINOTRA_WEB_ROOT_URL) == -1) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    int resId = Integer.parseInt(url);
                    setImage(context, imageView, resId);
                } catch (Exception e) {
                    try {
                        DownImage.getInstance(context).batchDownloadImg(mImageLoader, imageView, url, width, height, 3);
                    } catch (Exception e1) {
                    }
                }
            }
        } else {
            try {
                DownImage.getInstance(context).batchDownloadImg(mImageLoader, imageView, url, width, height, 3);
            } catch (Exception e) {
            }
        }
    }

    //设置imageView的图片
    public void setImage(Context context, ImageLoader mImageLoader, NetworkImageView imageView, int defaultImg, String url, int width, int height) {
        // The routing matches the overload above. Only the web-root branch uses defaultImg,
        // through the longer batchDownloadImg overload with arguments 1 and 100. The numeric and
        // fallback branches ignore defaultImg.
        if (url == null || url.indexOf(Constant.BRINOTRA_WEB_ROOT_URL) == -1) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    int resId = Integer.parseInt(url);
                    setImage(context, imageView, resId);
                } catch (Exception e) {
                    try {
                        DownImage.getInstance(context).batchDownloadImg(mImageLoader, imageView, url, width, height, 3);
                    } catch (Exception e1) {
                    }
                }
            }
        } else {
            try {
                DownImage.getInstance(context).batchDownloadImg(mImageLoader, imageView, defaultImg, url, width, height, 1, 100);
            } catch (Exception e) {
            }
        }
    }

    //设置imageView的图片
    public void setImage(Context context, ImageLoader mImageLoader, NetworkImageView imageView, String url) {
        try {
            // The image is downloaded without a requested size, and failures are ignored.
            DownImage.getInstance(context).batchDownloadImg(mImageLoader, imageView, url);
        } catch (Exception e) {
        }
    }

    //设置ImageView的背景
    public void setBackground(final Context context, ImageLoader mImageLoader, final NetworkImageView imageView, String url, int width, int height) {
        // Common.getFullImgURL combines url with width and height, with 0 as the last argument.
        // The result is set as the view's background rather than its image source.
        final String fullImgURL = Common.getFullImgURL(url, width, height, 0);
        try {
            // Load errors are ignored, so the background stays as it was.
            mImageLoader.get(fullImgURL, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader can call onResponse immediately with a null bitmap when
                    // the image is not cached, and calls it again once loaded. The null check
                    // skips that first call.
                    if (response.getBitmap() != null) {
                        BitmapDrawable d = new BitmapDrawable(response.getBitmap());
                        imageView.setBackgroundDrawable(d);
                    }
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    //设置view的大小
    public void setViewSize(View view, int width, int height) {
        // width and height are pixels or the LayoutParams MATCH_PARENT/WRAP_CONTENT constants. Any
        // earlier margins or weight on the view are replaced.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        view.setLayoutParams(lp);
    }

    //设置view的边界
    public void setViewMargins(View view, int left, int top, int right, int bottom, int width, int height) {
        // The margins are set on a fresh params object, so this call also resets any weight set
        // earlier.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.setMargins(left, top, right, bottom);
        view.setLayoutParams(lp);
    }

    //设置view的比重
    public void setViewWeight(View view, int width, int height, int weight) {
        // The int weight becomes a float. In a horizontal LinearLayout, two siblings given width 0
        // and weight 1 each take half the free width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height, weight);
        view.setLayoutParams(lp);
    }

    //view监听
    public void setClickListener(View view, final IClickListener clickListener, final JSONObject object) {
        // The handler keeps a reference to object, so changes made to that same JSONObject before
        // the click are seen. A null clickListener only throws when the view is clicked.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.println("======================= HomeWidgetUtil jsonObject: " + object);
                clickListener.clickListener(object);
            }
        });
    }
}
