/*
 * Turns a home-widget entry, a JSON object whose "type" picks a feature, into the launch of the
 * matching screen. Callers pass wifi results in through setWifiAuthInfo and setAuthSuccess, then
 * hand entries to startActivity, which calls start. start handles the one-key-wifi type first,
 * stops while mall config or mall info is missing, then runs one if-else chain on type. Most
 * branches check a wait flag in the mall config, choose an old or new screen from ReleaseConfig
 * and may require login. The wifi fields, the cached mall position and the loading flag are the
 * state kept between calls.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.LookingForwardActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.activity.ActivitiesList;
import com.garravio.brinotra.activity.ActivitiesListActivityV5;
import com.garravio.brinotra.auction.AuctionMainActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.data.WslfData;
import com.garravio.brinotra.db.CinemaListDB;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.db.ParkListDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.food.FoodListActivityV2;
import com.garravio.brinotra.game.MallGameActivity;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.DetailsListActivity_v2;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.groupon.GrouponListActivity;
import com.garravio.brinotra.groupon.GrouponListActivityV2;
import com.garravio.brinotra.internet.WifiAuthActivityV2;
import com.garravio.brinotra.internet.WifiAuthActivityV3;
import com.garravio.brinotra.internet.WifiAuthUtil;
import com.garravio.brinotra.lifehouse.SuperLifeHouseActivity;
import com.garravio.brinotra.mall.MallAddressMapActivity;
import com.garravio.brinotra.mall.MallIntroductionActivity;
import com.garravio.brinotra.mall.MallIntroductionActivityv2;
import com.garravio.brinotra.mall.MallQAActivity;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.map.MapNavigationActivity;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.message.MessageActivity;
import com.garravio.brinotra.more.AllItemActivity;
import com.garravio.brinotra.more.ShareAppAcitivity_v2;
import com.garravio.brinotra.movie.CinemaActivity;
import com.garravio.brinotra.movie.MovieDetailsActivityV3;
import com.garravio.brinotra.movie.MovieListActivityV3;
import com.garravio.brinotra.park.ParkGetCarMapActivityV3;
import com.garravio.brinotra.park.ParkingLotDetailsActivity;
import com.garravio.brinotra.park.ParkingLotDetailsActivityV3;
import com.garravio.brinotra.park.ParkingLotListActivity;
import com.garravio.brinotra.park.ParkingLotListActivityV2;
import com.garravio.brinotra.park.SearchCarByPaymentActivity;
import com.garravio.brinotra.park.SearchCarByPaymentActivityV2;
import com.garravio.brinotra.preferential.PreferentialActivity;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.preferential.PreferentialListActivityV5;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.QrPointsActivity;
import com.garravio.brinotra.qr.SmartEyeActivity;
import com.garravio.brinotra.sale.SaleDetailsActivityV2;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.sale.SaleListActivity;
import com.garravio.brinotra.sale.SaleListActivityV2;
import com.garravio.brinotra.shake.ShakeLotteryByBeaconsActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.shop.ShopListActivityV2;
import com.garravio.brinotra.user.ModifyPasswordActivity;
import com.garravio.brinotra.user.RedPacketActivity;
import com.garravio.brinotra.user.RegisterPhoneActivityV2;
import com.garravio.brinotra.user.UserActivity;
import com.garravio.brinotra.user.follow.MyFollowActivity;
import com.garravio.brinotra.user.food.MyFoodMenuActivity;
import com.garravio.brinotra.user.food.MyFoodQueueListActivityV3;
import com.garravio.brinotra.user.food.MyFoodScheduledListActivityV2;
import com.garravio.brinotra.user.groupon.MyGrouponDetailsActivityV2;
import com.garravio.brinotra.user.groupon.MyGrouponMainActivity;
import com.garravio.brinotra.user.groupon.MyGrouponMainActivityV2;
import com.garravio.brinotra.user.park.MyParkBindActivity;
import com.garravio.brinotra.user.park.MyParkPaymentListActivity;
import com.garravio.brinotra.user.park.MyParkPaymentListActivityV2;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV2;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV3;
import com.garravio.brinotra.user.sale.MySaleMainActivity;
import com.garravio.brinotra.user.sale.MySaleMainActivityV2;
import com.garravio.brinotra.user.tickets.MallVipCarPointQueryActivity;
import com.garravio.brinotra.user.tickets.MallVipConsumePointQueryActivity;
import com.garravio.brinotra.user.tickets.MyCashTicketsListActivity;
import com.garravio.brinotra.user.tickets.MyRaffleTicketsListActivity;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.util.app.WsgclfUtil;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.vipcard.MallVipConsumeQueryActivityV2;
import com.garravio.brinotra.vipcard.MallVipPointPasswordActivity;
import com.garravio.brinotra.vipcard.MallVipPointsExchangeListActivityV2;
import com.garravio.brinotra.vipcard.MallVipPointsQureyListActivityV2;
import com.garravio.brinotra.vipcard.MallVipRegisterOrBindActivity;
import com.garravio.brinotra.vipcard.MallVipRegisterOrBindActivityV2;
import com.garravio.brinotra.vipcard.ModifyVipCardInfoActivityV2;
import com.garravio.brinotra.vipcard.ModifyVipCardInfoActivityV3;
import com.garravio.brinotra.vipcard.wfj.WfjbhMyVipCardsListActivity;
import com.garravio.brinotra.webview.CydycFoodWebViewActivity;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wifi fields and the mall position loaded by getMallLocaInfo live only on this instance, so a
 * fresh instance has no wifi information and must fetch the position again.
 */
public class StartActivityUtil {
    /**
     * Used as the launch Context everywhere; most branches also cast it to Activity for
     * startActivityForResult, getLocalClassName or finish, so it must be an Activity for those
     * branches or a ClassCastException is thrown.
     */
    private Context context;
    /**
     * Mall name and coordinates are filled only by a successful getMallLocaInfo response; an empty
     * name or a zero latitude or longitude makes the MALL_ADDRESS_MAP branch fetch them again.
     */
    private String strMallName;
    private double dLat;
    private double dLng;
    /**
     * These four wifi fields are written only by setWifiAuthInfo and setAuthSuccess and read only
     * by the ONE_KEY_WIFI branch of start.
     */
    private  boolean isAuthRequired = false;//是否必须去验证
    private  boolean isConnectionAuthWifi = false;//是否链接了验证wifi
    private  boolean isReceiveWifiInfo = false;//是否获取到扫描wifi信息
    private  String SSID;//wifi的ssid
    /**
     * True while the mall-position request is in flight; both the success and the error listener
     * reset it, so repeated taps during loading send just one request.
     */
    private boolean isLoading = false;

    public StartActivityUtil(Context context) {
        this.context = context;
    }

    public StartActivityUtil(Context context, String userid) {
        this.context = context;

    }


    /**
     * Builds a new MallConfigDB on each call and returns its config, so every call rereads it;
     * start tests the result for null once, before its branches call the wait flags on it.
     */
    private MallConfig getMallConfig() {
        MallConfigDB mallConfigDB = new MallConfigDB(context);
        return mallConfigDB.getMallConfig();
    }

    /**
     * Opens LookingForwardActivity only when _type is one of the listed types, and any other value
     * launches nothing. The wait flag itself is checked by the caller, not here.
     */
    private void startWaitActivity(int _type) {
        if (_type == HomeWidgetUtil.SHOP_LIST || _type == HomeWidgetUtil.SHOP_DETAILS
                || _type == HomeWidgetUtil.FOOD_LIST || _type == HomeWidgetUtil.FOOD_DETAILS
                || _type == HomeWidgetUtil.GROUPON_LIST || _type == HomeWidgetUtil.GROUPON_DETAILS
                || _type == HomeWidgetUtil.PARK_LIST || _type == HomeWidgetUtil.PARK_DETAILS
                || _type == HomeWidgetUtil.VIP_CARD || _type == HomeWidgetUtil.ACTIVITIES_LIST
                || _type == HomeWidgetUtil.ACTIVITIES_DETAILS || _type == HomeWidgetUtil.PARK_LIST
                || _type == HomeWidgetUtil.PARK_DETAILS || _type == HomeWidgetUtil.SALE_LIST
                || _type == HomeWidgetUtil.SALE_DETAILS || _type == HomeWidgetUtil.MOVIE_LIST
                || _type == HomeWidgetUtil.MOVIE_DETAILS || _type == HomeWidgetUtil.MAP
                || _type == HomeWidgetUtil.STORE_VALUE_CAED || _type == HomeWidgetUtil.PREFERENTIAL_LIST) {
            Intent intent = new Intent(context, LookingForwardActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Opens cinema or movie screens from the cached cinema list: index 1 for the cinema or movie
     * list, index 2 for a movie's details, where fid is the movie id passed on. With no cached
     * list it shows a toast and asks MallUtil to fetch it, and nothing opens on this call. Other
     * index values parse the cache but open nothing.
     */
    public void movieClick(int index, int fid) {
        // A null from the database becomes "", so an uncached list takes the empty check and
        // starts a reload.
        Object cachedCinemaInfo = new CinemaListDB(context).getCinemaListInfo();
        String cinemaInfo = cachedCinemaInfo == null ? "" : "" + cachedCinemaInfo;
        if (cinemaInfo.equals("") || cinemaInfo == null) {
            Toast.makeText(context, context.getResources().getString(R.string.start_activity_util_cinema_list_information_not_read_complete), Toast.LENGTH_SHORT).show();
            MallUtil mallUtil = new MallUtil();
            // Starts the reload only; this method neither waits for it nor retries the launch.
            mallUtil.getCinemaJson(context);
        } else {
            try {
                Common.println("影院数据:" + cinemaInfo);
                JSONArray jsonArray = new JSONArray();
                // The cache is expected to be a JSON object whose "d" array holds one object per
                // cinema; text that is not a JSON object throws JSONException, caught below. The
                // empty array from the line above is replaced by optJSONArray, which yields null
                // when "d" is missing.
                JSONObject jsonObject = new JSONObject(cinemaInfo);
                jsonArray = jsonObject.optJSONArray("d");
                // Index 1 picks by cinema count: zero shows a no-data toast, two or more open
                // CinemaActivity with the whole cached JSON, and exactly one opens that cinema's
                // movies directly. For example a "d" of three cinemas goes to CinemaActivity,
                // while a "d" of one goes to MovieListActivityV3 with its sid.
                if (index == 1) {
                    if (jsonArray.length() == 0) {
                        Toast.makeText(context, context.getResources().getString(R.string.start_activity_util_no_data), Toast.LENGTH_LONG).show();
                    } else if (jsonArray.length() > 1) {
                        Intent intent = new Intent(context, CinemaActivity.class);
                        intent.putExtra("json", cinemaInfo);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, MovieListActivityV3.class);
                        intent.putExtra("sid", jsonArray.getJSONObject(0).optInt("sid"));
                        // A non-empty "url" on the single cinema replaces the movie-list intent
                        // with a web view of that url, so the sid extra set just above is dropped
                        // along with the discarded intent.
                        if (!TextUtils.isEmpty(jsonArray.getJSONObject(0).optString("url")) && jsonArray.getJSONObject(0).optString("url") != null) {//url不为空时用网页打开
                            intent = new Intent(context, NewWebViewActivity.class);
                            // preActivity carries the calling Activity's class name relative to
                            // its package.
                            intent.putExtra("preActivity", ((Activity) context).getLocalClassName());
                            intent.putExtra("url", jsonArray.getJSONObject(0).optString("url"));
                        }
                        context.startActivity(intent);
                    }
                } else if (index == 2) {//电影详情
                    Intent intent;
                    // Index 2 uses the first cinema's sid; an empty "d" makes getJSONObject(0)
                    // throw JSONException, which is caught and only printed, so nothing opens.
                    if (jsonArray != null) {
                        intent = new Intent(context, MovieDetailsActivityV3.class);
                        intent.putExtra("sid", jsonArray.getJSONObject(0).optInt("sid"));
                        intent.putExtra("fid", fid);
                        context.startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Public entry point; the listener is passed through to start and used only by the sign-in
     * branch, which hands it on to SignUtil.clickSign.
     */
    public void startActivity(JSONObject jSONObject,SignSuccessLinstener listener) {
        start(jSONObject,listener);
    }

    /**
     * Reads the common keys once, then dispatches on type; branches that need more keys, such as
     * "url", "title", "cid" or "parkInfo", read them from jSONObject themselves.
     */
    private void start(JSONObject jSONObject,final SignSuccessLinstener listener) {
        HomeWidgetUtil.println("startActivity:" + jSONObject);
        // optInt and optBoolean return 0 or false for a missing or unparsable key, so an entry
        // without "type" is dispatched as type 0, and a missing "sid" reads as 0, which the movie
        // branches treat as no cinema given.
        int type = jSONObject.optInt("type");//跳转类型
        int id = jSONObject.optInt("id");//跳转页面id信息
        int sid = jSONObject.optInt("sid");//商家ID
        boolean iba=jSONObject.optBoolean("iba");//需要预付款

        // One-key wifi is handled before the mall-config check and, once wifi info has arrived,
        // does not return, so control still reaches that check and the chain below after the auth
        // screen has been started.
        if (type == HomeWidgetUtil.ONE_KEY_WIFI) {
            // isReceiveWifiInfo stays false until setWifiAuthInfo has been called at least once;
            // until then this type only shows a toast and returns.
            if (isReceiveWifiInfo) {
                Common.println("ssid == " + SSID);
                // Under CydycUtil.isCydycByMid the flags give three outcomes: connected with auth
                // required opens WifiAuthActivityV2 with isAuth true, connected without it shows a
                // toast, and not connected opens WifiAuthActivityV2 with isAuth false. Both auth
                // starts write a line to the WifiAuthUtil log first.
                if (CydycUtil.isCydycByMid(context)) {//一键wifi
                    if (isConnectionAuthWifi) {
                        if (isAuthRequired) {//wifi是否需要认证
                            //如果连上了商场wifi,则直接跳转到认证页面
                            new WifiAuthUtil(context).saveLog(WifiAuthUtil.TAG + "是认证的wifi直接跳认证页面");
                            // The auth screens are started for result with request code 1048, so
                            // the host Activity's onActivityResult receives their outcome under
                            // that code.
                            Intent intent = new Intent(context, WifiAuthActivityV2.class);
                            intent.putExtra("ssid", SSID);
                            intent.putExtra("isAuth", true);
                            ((Activity) context).startActivityForResult(intent, 1048);
                        } else {
                            Toast.makeText(context, "已经连上商场WIFI，不需要再连", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        new WifiAuthUtil(context).saveLog(WifiAuthUtil.TAG + "不是认证的wifi走认证流程");
                        Intent intent = new Intent(context, WifiAuthActivityV2.class);
                        intent.putExtra("ssid", SSID);
                        intent.putExtra("isAuth", false);
                        ((Activity) context).startActivityForResult(intent, 1048);
                    }
                } else {
                    // Otherwise isAuthRequired is not consulted: when connected, the current SSID
                    // from SystemInfoUtil is tested with contains against the stored one, so a
                    // stored "Mall" and a current "Mall_5G" count as the same network and only
                    // show a toast. A non-matching or unconnected case opens WifiAuthActivityV3.
                    if (isConnectionAuthWifi) {
                        if (!SystemInfoUtil.getSSID(context).contains(SSID)) {
                            Intent intent = new Intent(context, WifiAuthActivityV3.class);
                            intent.putExtra("ssid", SSID);
                            ((Activity) context).startActivityForResult(intent, 1048);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.start_activity_util_connect_mall_wife), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(context, WifiAuthActivityV3.class);
                        intent.putExtra("ssid", SSID);
                        ((Activity) context).startActivityForResult(intent, 1048);
                    }
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.start_activity_util_no_connect_mall_wife), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Every branch below depends on this check: the wait-flag branches call getMallConfig()
        // again and dereference the result without a null test, so a missing config or mall info
        // stops the whole dispatch here with a toast.
        if (getMallConfig() == null || new MallInfoDB(context).getMallInfo() == null) {
            Toast.makeText(context, "商场信息尚未配置完成，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }


        // Pattern for the feature branches: a wait flag set in the mall config shows the
        // placeholder screen, otherwise the real screen opens.
        if (type == HomeWidgetUtil.SHOP_LIST) {//商铺列表
            if (getMallConfig().isShopWait()) {
                startWaitActivity(HomeWidgetUtil.SHOP_LIST);
            } else {
                // Both paths open ShopListActivityV2; under WsgclfUtil.isWsgclfByMid the entry's
                // "shoptype" is first stored through WslfData.setFlag.
                if (WsgclfUtil.isWsgclfByMid(context)) {
                    WslfData.setFlag(context, jSONObject.optString("shoptype"));
                    Intent intent = new Intent(context, ShopListActivityV2.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, ShopListActivityV2.class);
                    context.startActivity(intent);
                }
            }
        } else if (type == HomeWidgetUtil.FOOD_LIST) {//餐饮列表
            if (getMallConfig().isFoodWait()) {
                startWaitActivity(HomeWidgetUtil.FOOD_LIST);
            } else {
                Intent intent = new Intent(context, FoodListActivityV2.class);
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.FOOD_DETAILS) {//餐饮详情
            // Food details reuse the food wait flag and, when waiting, pass FOOD_LIST to
            // startWaitActivity; the details themselves open in ShopDetailsActivityV5 with the
            // entry's "id" sent as "sid".
            if (getMallConfig().isFoodWait()) {
                startWaitActivity(HomeWidgetUtil.FOOD_LIST);
            } else {
                Intent intent = new Intent(context, ShopDetailsActivityV5.class);
                intent.putExtra("sid", id);
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.GROUPON_LIST) {//团购列表
            if (getMallConfig().isGrouponWait()) {
                startWaitActivity(HomeWidgetUtil.GROUPON_LIST);
            } else {
                Intent intent;
                // The old-groupon flag wins over the category flag, and GrouponListActivity is
                // used when neither is set.
                if (ReleaseConfig.isOldGroupon(context)) {
                    intent = new Intent(context, DetailsListActivity_v2.class);
                } else if (ReleaseConfig.isOpenCatagoryGroupon(context)) {
                    intent = new Intent(context, GrouponListActivityV2.class);
                } else {
                    intent = new Intent(context, GrouponListActivity.class);
                }
                // The "iba" extra is added only when true, so the list otherwise sees no extra at
                // all rather than false.
                if(iba){
                    intent.putExtra("iba",iba);
                }
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.PARK_LIST) {//停车场列表
            // Park list and park get-car entries both go through startPark, which applies the
            // parking wait flag itself.
            startPark();
        } else if (type == HomeWidgetUtil.PARK_DETAILS) {//停车场详情
            if (getMallConfig().isParkingWait()) {
                startWaitActivity(HomeWidgetUtil.PARK_DETAILS);
            }
        } else if (type == HomeWidgetUtil.VIP_CARD) {//会员
            if (getMallConfig().isVipWait()) {
                startWaitActivity(HomeWidgetUtil.VIP_CARD);
            } else {
                // The card screen opens only when UserUtil.isLogin returns true; when
                // Common.checkMall returns 15, the stored card-package JSON is read instead of
                // opening the card screen directly.
                if (UserUtil.isLogin(context)) {
                    if (Common.checkMall(context) == 15) {//卡包会员卡
                        // The card-package data lives in the "wfj_card_pkg_data" preferences under
                        // key "data"; absent or empty data shows a read-failure toast and ends
                        // start, otherwise it is parsed and gotoWfjActivity picks the card list or
                        // the single-card screen. Unparsable data is caught and only printed.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("wfj_card_pkg_data", Context.MODE_PRIVATE);
                        String data = sharedPreferences.getString("data", null);
                        Common.println("================= WFJ --> VIP Card, home data --> " + data);
                        if (data == null || TextUtils.isEmpty(data)) {
                            Toast.makeText(context, context.getResources().getString(R.string.start_activity_util_read_data_fail), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            try {
                                // The jSONObject parameter is reassigned here; nothing later in
                                // start reads it once this branch is taken.
                                jSONObject = new JSONObject(data);
                                gotoWfjActivity(jSONObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Intent intent = new Intent(context, MallVipCardMainActivity.class);
                        context.startActivity(intent);
                    }
                }
            }
        } else if (type == HomeWidgetUtil.ACTIVITIES_LIST) {//活动列表
            if (getMallConfig().isActivitiesWait()) {
                startWaitActivity(HomeWidgetUtil.ACTIVITIES_LIST);
            } else {
                // Missing keys read as 0 or an empty string; these extras go only to
                // ActivitiesListActivityV5, the old ActivitiesList gets none, and
                // "defaultSelectIndex" is passed under the name "index".
                int cid = jSONObject.optInt("cid");
                int scid = jSONObject.optInt("scid");
                String hrefName = jSONObject.optString("hrefName");
                int index = jSONObject.optInt("defaultSelectIndex");

                Intent intent;
                // ReleaseConfig.isOldActivity also picks the screen in the ACTIVITIES_DETAILS
                // branch, so list and details switch between old and new together.
                if (ReleaseConfig.isOldActivity(context)) {
                    intent = new Intent(context, ActivitiesList.class);
                } else {
                    intent = new Intent(context, ActivitiesListActivityV5.class);
                    intent.putExtra("cid", cid);
                    intent.putExtra("scid", scid);
                    intent.putExtra("hrefName", hrefName);
                    intent.putExtra("index", index);
                }
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.PREFERENTIAL_LIST) {
            if (getMallConfig().isPromotionWait()) {
                startWaitActivity(HomeWidgetUtil.PREFERENTIAL_LIST);
            } else {
                // Same pattern as the activities list without hrefName; the old
                // PreferentialActivity gets no extras.
                int cid = jSONObject.optInt("cid");
                int scid = jSONObject.optInt("scid");
                int index = jSONObject.optInt("defaultSelectIndex");

                Intent intent;
                if (ReleaseConfig.isOldPreferential(context)) {
                    intent = new Intent(context, PreferentialActivity.class);
                } else {
                    intent = new Intent(context, PreferentialListActivityV5.class);
                    intent.putExtra("cid", cid);
                    intent.putExtra("scid", scid);
                    intent.putExtra("index", index);
                }
                Common.println("defaultSelectIndex:" + jSONObject.optInt("defaultSelectIndex"));
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.SALE_LIST) {//限时抢购列表
            if (getMallConfig().isSaleWait()) {
                startWaitActivity(HomeWidgetUtil.SALE_LIST);
            } else {
                Intent intent;
                if (ReleaseConfig.isOldSale(context)) {
                    intent = new Intent(context, SaleListActivity.class);
                } else {
                    intent = new Intent(context, SaleListActivityV2.class);
                }
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.MOVIE_LIST) {//影院电影列表
            if (getMallConfig().isMovieWait()) {
                startWaitActivity(HomeWidgetUtil.MOVIE_LIST);
            } else {
                // A sid of 0, which is also what a missing "sid" reads as, falls back to
                // movieClick(1, 0) and the cached cinema list; any other sid opens that cinema's
                // movie list directly.
                if (sid == 0) {
                    movieClick(1, 0);
                } else {
                    Intent intent = new Intent(context, MovieListActivityV3.class);
                    intent.putExtra("sid", sid);
                    context.startActivity(intent);
                }
            }

        } else if (type == HomeWidgetUtil.MOVIE_DETAILS) {//电影详情
            if (getMallConfig().isMovieWait()) {
                startWaitActivity(HomeWidgetUtil.MOVIE_DETAILS);
            } else {
                // Same fallback for details: with no sid, movieClick(2, id) uses the first cached
                // cinema and passes the entry's "id" as the movie fid.
                if (sid == 0) {
                    movieClick(2, id);
                } else {
                    Intent intent = new Intent(context, MovieDetailsActivityV3.class);
                    intent.putExtra("sid", sid);
                    intent.putExtra("fid", id);
                    context.startActivity(intent);
                }
            }

        } else if (type == HomeWidgetUtil.MAP) {//商场地图
            if (getMallConfig().isMapWait()) {
                startWaitActivity(HomeWidgetUtil.MAP);
            } else {
                Intent intent = new Intent(context, MapActivity.class);
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.SHOP_DETAILS) {//商铺详情
            if (getMallConfig().isShopWait()) {
                startWaitActivity(HomeWidgetUtil.SHOP_DETAILS);
            } else {
                // Shop details take the entry's "id" and send it under "sid".
                Intent intent = new Intent(context, ShopDetailsActivityV5.class);
                intent.putExtra("sid", id);
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.GROUPON_DETAILS) {//团购详情
            if (getMallConfig().isGrouponWait()) {
                startWaitActivity(HomeWidgetUtil.GROUPON_DETAILS);
            } else {
                Intent intent;
                if (ReleaseConfig.isOldGroupon(context)) {
                    intent = new Intent(context, DetailsActivity_v2.class);
                } else {
                    intent = new Intent(context, GrouponDetailsActivity.class);
                }
                // Both groupon detail screens take the entry's "id" under "gid".
                intent.putExtra("gid", id);
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.ACTIVITIES_DETAILS) {//活动详情
            if (getMallConfig().isActivitiesWait()) {
                startWaitActivity(HomeWidgetUtil.ACTIVITIES_DETAILS);
            } else {
                Intent intent;
                if (ReleaseConfig.isOldActivity(context)) {
                    intent = new Intent(context, ActivitiesDetailsActivityV3.class);
                } else {
                    intent = new Intent(context, ActivitiesDetailsActivityV4.class);
                }
                // Activities, preferential and sale details all pass the entry's "id" as "pid" to
                // whichever screen ReleaseConfig selects.
                intent.putExtra("pid", id);
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.PREFERENTIAL_DETAILS) {//优惠详情
            if (getMallConfig().isPromotionWait()) {
                startWaitActivity(HomeWidgetUtil.PREFERENTIAL_DETAILS);
            } else {
                Intent intent;
                if (ReleaseConfig.isOldPreferential(context)) {
                    intent = new Intent(context, PreferentialDetailsActivityV2.class);
                } else {
                    intent = new Intent(context, PreferentialDetailsActivityV3.class);
                }
                intent.putExtra("pid", id);
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.SALE_DETAILS) {//限时抢购详情
            if (getMallConfig().isSaleWait()) {
                startWaitActivity(HomeWidgetUtil.SALE_DETAILS);
            } else {
                Intent intent;
                if (ReleaseConfig.isOldSale(context)) {
                    intent = new Intent(context, SaleDetailsActivityV2.class);
                } else {
                    intent = new Intent(context, SaleDetailsActivityV3.class);
                }
                intent.putExtra("pid", id);
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.STORE_VALUE_CAED) {//储值卡
            // The store-value card has no screen of its own here; startWaitActivity lists this
            // type and so opens LookingForwardActivity.
            startWaitActivity(HomeWidgetUtil.STORE_VALUE_CAED);
        } else if (type == HomeWidgetUtil.POINTS) {//积分
            // With the old QR-points flag the camera scanner opens for logged-in users only, gets
            // isPoints true when photograph points are enabled, and returns under request code
            // 1234; otherwise QrPointsActivity opens with no login check.
            if (ReleaseConfig.isOldQrPoints(context)) {
                if (UserUtil.isLogin(context)) {

                    Intent intent = new Intent(context, CaptureActivity.class);
                    if (ReleaseConfig.isOpenPhotographPoints(context)) {
                        intent.putExtra("isPoints", true);
                    }
                    ((Activity) context).startActivityForResult(intent, 1234);
                }
            } else {
                Intent intent = new Intent(context, QrPointsActivity.class);
                ((Activity) context).startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.QR_CODE) {//扫描条码
            Intent intent = new Intent(context, CaptureActivity.class);
            ((Activity) context).startActivityForResult(intent, 1234);
        } else if (type == HomeWidgetUtil.GAME_LIST) {//游戏列表
            if (UserUtil.isLogin(context)) {
                Intent intent = new Intent(context, MallGameActivity.class);
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.GAME_DETAILS) {//游戏详情
            if (UserUtil.isLogin(context)) {
                // Game details open the entry's "url" in the web view only for a logged-in user,
                // and pass no title.
                Intent intent = new Intent(context, NewWebViewActivity.class);
                String url = jSONObject.optString("url");
                intent.putExtra("url", url);
                intent.putExtra("preActivity", ((Activity) context).getLocalClassName());
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.HOME_OPEN_WEB) {// 根据login判断是否需要登录，利用webview打开指定url
            // Opens the page unless the entry sets "login" true and the user is not logged in:
            // login false or missing opens at once without calling UserUtil.isLogin, login true
            // opens only when that call returns true.
            if (!jSONObject.optBoolean("login") || UserUtil.isLogin(context)) {
                Common.println("::::::::::::::::::::::" + jSONObject.optString("title") + ":::::::::::::::::" + jSONObject.optString("url"));
                Intent intent = new Intent(context, NewWebViewActivity.class);
                intent.putExtra("title", jSONObject.optString("title"));
                intent.putExtra("url", jSONObject.optString("url"));
                intent.putExtra("preActivity", ((Activity) context).getLocalClassName());
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.SCORE_EXCHANGE_LIST || type == HomeWidgetUtil.SCORE_EXCHANGE_LIST) {// 积分兑换

            // A Common.checkMall result of 65 switches to the H5 points mall under
            // Constant.APP_LAPP_URL; any other result opens the native exchange list.
            // POINT_EXCHANGE below makes the same choice.
            if (Common.checkMall(context) == 65) {
                //走H5积分兑换
                String url = Constant.APP_LAPP_URL + "ThirdParty/WuYue/IntegralMall";
                Intent intent = new Intent(context, NewWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("preActivity", ((Activity) context).getLocalClassName());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, MallVipPointsExchangeListActivityV2.class);
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.SCORE_EXCHANGE_DETAILS) {//积分兑换详情
        } else if (type == HomeWidgetUtil.FILM_MASTER) {//电影
            // Same web-view launch as HOME_OPEN_WEB, but login is required whatever the entry
            // says.
            if (UserUtil.isLogin(context)) {
                Intent intent = new Intent(context, NewWebViewActivity.class);
                intent.putExtra("title", jSONObject.optString("title"));
                intent.putExtra("url", jSONObject.optString("url"));
                intent.putExtra("preActivity", ((Activity) context).getLocalClassName());
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.SING_IN) {//签到
            if (UserUtil.isLogin(context)) {
                // Sign-in has no screen here; the caller's listener is handed on so it can be told
                // of success.
                checkIn(listener);
            }
        } else if (type == HomeWidgetUtil.RED_PACKET) {//红包
            if (UserUtil.isLogin(context)) {
                Intent intent = new Intent(context, RedPacketActivity.class);
                context.startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.LOGIN) {//登录
            // Only calls UserUtil.isLogin and ignores its result, so whatever that call does on
            // its own is the whole effect of this type.
            UserUtil.isLogin(context);
        } else if (type == HomeWidgetUtil.OPEN_NEW_WEBVIEW) {//链接改成newwebview打开
            String url = jSONObject.optString("url");
            Common.println("OPEN_NEW_WEBVIEW url ====== " + url);
            // Urls containing the partner host tested first need a logged-in user, while every
            // other url passes this test; the inner branches then choose the screen by further
            // substring tests on the same url.
            if (!url.contains("api.partner-two.example") || UserUtil.isLogin(context)) {//需要登录的地址在未登录时不打开，其他地址都打开
                // This one transfer url opens in NewWebViewActivity only for a logged-in user and
                // without title or preActivity extras; it is tested before the broader host list,
                // which would also match it.
                if (url.contains("http://food.mall-one.example/Transfer/GoToNuoMiGroupon")) {
                    if (UserUtil.isLogin(context)) {
                        Intent intent = new Intent(context, NewWebViewActivity.class);
                        String url_gotoNuoMiGroupon = jSONObject.optString("url");
                        intent.putExtra("url", url_gotoNuoMiGroupon);
                        context.startActivity(intent);
                    }
                } else if (url.contains("food.mall-one.example")||url.contains("tuan.mall-one.example")
                        ||url.contains("api.partner-two.example")||url.contains("newtuan.mall-one.example")) {
                    // Urls on the listed food, groupon and partner hosts open in
                    // CydycFoodWebViewActivity, which gets the url under "urlOpen" together with
                    // isFromHome true.
                    Intent intent = new Intent(context,CydycFoodWebViewActivity.class);
                    intent.putExtra("isFromHome",true);
                    intent.putExtra("urlOpen",url);
                    context.startActivity(intent);
                }else {
                    // Anything else, including the empty string from a missing "url", opens
                    // NewWebViewActivity with the entry's title and url.
                    Intent intent = new Intent(context, NewWebViewActivity.class);
                    intent.putExtra("title", jSONObject.optString("title"));
                    intent.putExtra("url", jSONObject.optString("url"));
                    intent.putExtra("preActivity", ((Activity) context).getLocalClassName());
                    context.startActivity(intent);
                }
            }

        } else if (type == HomeWidgetUtil.KEY_SERVICE) {//联系电话

            // The "value" string is handed to Common.callPhone as is; a missing key yields an
            // empty string.
            String value = jSONObject.optString("value");
            Common.callPhone(value, context);

        } else if (type == HomeWidgetUtil.OPEN_URL) {//打开链接
            // Opening the url is left to Common.openUrl, unlike OPEN_NEW_WEBVIEW, which picks an
            // in-app web view itself.
            String url = jSONObject.optString("url");
            Common.openUrl(context, url);

        } else if (type == HomeWidgetUtil.FINSH_ACTIVITY) {//关闭
            ((Activity) context).finish();

        } else if (type == HomeWidgetUtil.MY_ACTIVITY_TICKET_LIST) {//打开我的活动劵
            if (UserUtil.isLogin(context)) {
                Intent intentPl = new Intent(context, MyPreferentialActivityV3.class);
                // ct selects the kind of ticket: 1 is used for activity tickets here and in the
                // branches below, 2 for promotion tickets.
                intentPl.putExtra("ct", 1);
                ((Activity) context).startActivity(intentPl);
            }
        } else if (type == HomeWidgetUtil.MALL_BRIEF) {//商场简介
            if (ReleaseConfig.isOldMallIntroduce(context)) {
                Intent intent = new Intent(context, MallIntroductionActivity.class);
                context.startActivity(intent);
            }else{
                Intent intent = new Intent(context, MallIntroductionActivityv2.class);
                ((Activity) context).startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.PARK_PAYMENT) {//车牌快速缴费
            Intent intent;
            if (ReleaseConfig.isOldPark(context)) {
                intent = new Intent(context, SearchCarByPaymentActivity.class);
            } else {
                intent = new Intent(context, SearchCarByPaymentActivityV2.class);
            }
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.PARK_GET_CAR) {//取车
            startPark();
        } else if (type == HomeWidgetUtil.CONSUME_SCORE) {//消费积分查询
            if (UserUtil.isLogin(context)) {

                Intent intent = new Intent(context, MallVipConsumePointQueryActivity.class);
                ((Activity) context).startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.CONSUMPTION_SCORE_LIST) {//打开我的消费积分列表
            if (UserUtil.isLogin(context)) {
                Intent intent = new Intent(context, MallVipConsumeQueryActivityV2.class);
                ((Activity) context).startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.PARK_SCORE_LIST) {//停车积分查询
            if (UserUtil.isLogin(context)) {
                Intent intent = new Intent(context, MallVipCarPointQueryActivity.class);
                ((Activity) context).startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.SCORE_QUEUE) {//查询积分排队状态
            if (UserUtil.isLogin(context)) {
                Intent intent = new Intent(context, MallVipPointsQureyListActivityV2.class);
                ((Activity) context).startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.NAVIGATION) {//导航
            // Builds a map point from the entry's "fid", "x" and "y" plus fixed resource labels
            // and passes it serialized by asSaveString with request_type 3. A missing or
            // non-numeric x or y makes Float.valueOf throw NumberFormatException, which nothing
            // here catches.
            Intent intent = new Intent(context, MapNavigationActivity.class);
            MapPoint mp = new MapPoint();
            mp.setFid(jSONObject.optString("fid"));
            mp.setX(Float.valueOf(jSONObject.optString("x")));
            mp.setY(Float.valueOf(jSONObject.optString("y")));
            mp.setAddr(context.getResources().getString(R.string.start_activity_util_unknown));
            mp.setName(context.getResources().getString(R.string.start_activity_util_service_desk));
            mp.setIndustry(context.getResources().getString(R.string.start_activity_util_public_facilities));
            mp.setFloorName(context.getResources().getString(R.string.start_activity_util_unknown));
            intent.putExtra("name", mp.getName());
            intent.putExtra("request_type", 3);
            intent.putExtra("map_choosed_point", mp.asSaveString());
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.MY_ACTIVITY_TICKET_LIST) {//打开我的活动劵
            if (UserUtil.isLogin(context) ) {
                Intent intentPl = new Intent(context, MyPreferentialActivityV3.class);
                intentPl.putExtra("ct", 1);
                ((Activity) context).startActivity(intentPl);
            }
        } else if (type == HomeWidgetUtil.MY_ACTIVITY_TICKET_DETAILS) {//活动券详情
            Intent intent = new Intent(context, MyPreferentialActivityV3.class);
            intent.putExtra("ct", 1);
            // Ticket details open the same screen as the ticket list with ct 1 plus the entry's
            // "cid"; this branch does not check login.
            intent.putExtra("cid", jSONObject.optInt("cid"));
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.GAME_PRIZE_DETAILS) {//奖品详情
            Intent intent = new Intent(context, NewWebViewActivity.class);
            // preActivity here is the full class name from getClass().getName(), not the
            // package-relative name the other branches pass.
            intent.putExtra("preActivity", context.getClass().getName());
            intent.putExtra("title", context.getResources().getString(R.string.start_activity_util_prize_detail));
            // The prize id comes from the entry's "id"; for id 12 the url ends in
            // "game/awardsp?aID=12".
            String url =  Constant.APP_LAPP_URL + "game/awardsp?aID=" + id;
            intent.putExtra("url", url);
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.GAME_PRIZE_LIST) {//奖品列表
            Intent intent = new Intent(context, NewWebViewActivity.class);
            intent.putExtra("url", Constant.APP_LAPP_URL + "Game/AwardsList");
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.REGISTER) {//注册
            Intent intent = new Intent(context, RegisterPhoneActivityV2.class);
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.OPEN_VIP_CARD) {//注册卡
            // Registering a card has no login check and returns under request code 500; binding
            // below requires login and returns under 600. Both pick the old or new screen from
            // ReleaseConfig.isOldLogin and differ only in the isRegister or isBind extra.
            if (ReleaseConfig.isOldLogin(context)) {
                Intent intent = new Intent(context, MallVipRegisterOrBindActivity.class);
                intent.putExtra("isRegister", true);
                ((Activity) context).startActivityForResult(intent, 500);
            } else {
                Intent intent = new Intent(context, MallVipRegisterOrBindActivityV2.class);
                intent.putExtra("isRegister", true);
                ((Activity) context).startActivityForResult(intent, 500);
            }
        } else if (type == HomeWidgetUtil.BIND_VIP_CARD) {//绑定卡
            if (UserUtil.isLogin(context)) {

                if (ReleaseConfig.isOldLogin(context)) {
                    Intent intent = new Intent(context, MallVipRegisterOrBindActivity.class);
                    intent.putExtra("isBind", true);
                    ((Activity) context).startActivityForResult(intent, 600);
                } else {
                    Intent intent = new Intent(context, MallVipRegisterOrBindActivityV2.class);
                    intent.putExtra("isBind", true);
                    ((Activity) context).startActivityForResult(intent, 600);
                }
            }
        } else if (type == HomeWidgetUtil.USER_VIP_CARD) {//打开我的会员卡
            if (UserUtil.isLogin(context)) {
                Common.println("startMainActivity -- gotoVipCard");
                // The card is reached through Common.startMainActivity with the startMainActivity
                // and gotoVipCard flags in a bundle, not through a direct intent.
                Bundle bundle = new Bundle();
                bundle.putBoolean("startMainActivity", true);
                bundle.putBoolean("gotoVipCard", true);
                Common.startMainActivity(context, bundle);
            }
        } else if (type == HomeWidgetUtil.GET_PARK_BY_MAP) {
            // The entry carries the parking position as a JSON string under "parkInfo"; getCarInfo
            // parses it and opens the car-finding map.
            getCarInfo(jSONObject.optString("parkInfo"));
        } else if (type == HomeWidgetUtil.PAY_PASSWORD) {
            Intent intent = new Intent(context, MallVipPointPasswordActivity.class);
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.MODIFY_INFO) {
            if (ReleaseConfig.isOldLogin(context)) {
                Intent intent = new Intent(context, ModifyVipCardInfoActivityV2.class);
                ((Activity) context).startActivity(intent);
            } else {
                Intent intent = new Intent(context, ModifyVipCardInfoActivityV3.class);
                ((Activity) context).startActivity(intent);
            }
        } else if (type == HomeWidgetUtil.USER_PROMOTION_TICKETS) {//打开我的优惠券
            Intent intent;
            // Old preferential builds use MyPreferentialActivityV2 without extras; new ones use V3
            // with ct 2.
            if (ReleaseConfig.isOldPreferential(context)) {
                intent = new Intent(context, MyPreferentialActivityV2.class);
            } else {
                intent = new Intent(context, MyPreferentialActivityV3.class);
                intent.putExtra("ct", 2);
            }
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.USER_ACTIVITY_TICKETS) {//打开我的活动劵
            Intent intent = new Intent(context, MyPreferentialActivityV3.class);
            intent.putExtra("ct", 1);
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.USER_CASH_TICKETS) {//现金劵
            Intent intent = new Intent(context, MyCashTicketsListActivity.class);
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.USER_RAFFLE_TICKETS) {//抽奖券
            Intent intent = new Intent(context, MyRaffleTicketsListActivity.class);
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.USER_SALE_ORDERS) {//打开我的抢购
            Intent intent;
            if (ReleaseConfig.isOldSale(context)) {
                intent = new Intent(context, MySaleMainActivity.class);
            } else {
                intent = new Intent(context, MySaleMainActivityV2.class);
            }
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.USER_PASSWORD_MODIFY) {//修改密码
            ((Activity) context).startActivity(new Intent(context, ModifyPasswordActivity.class));
        } else if (type == HomeWidgetUtil.USER_FOLLOW_SHOP) {//打开我的收藏
            Intent intent = new Intent(context, MyFollowActivity.class);
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.USER_PARK_BIND) {//车牌绑定
            Intent intent = new Intent(context, MyParkBindActivity.class);
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.USER_PARK_PAY_LIST) {//停车缴费
            Intent intent;
            if (ReleaseConfig.isOldPark(context)) {
                intent = new Intent(context, MyParkPaymentListActivity.class);
            } else {
                intent = new Intent(context, MyParkPaymentListActivityV2.class);
            }
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.USER_FOOD_QUEUE_LIST) {//餐饮排队
            Intent intent;
            // The three personal food lists read the food wait flag straight from MallConfigDB and
            // open LookingForwardActivity themselves instead of going through startWaitActivity.
            if (new MallConfigDB(context).getMallConfig().isFoodWait()) {//如果餐饮待开通,则进入待开通页面
                intent = new Intent(context, LookingForwardActivity.class);
            } else {
                intent = new Intent(context, MyFoodQueueListActivityV3.class);
            }
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.USER_FOOD_BOOK_LIST) {//餐饮预约
            Intent intent;
            if (new MallConfigDB(context).getMallConfig().isFoodWait()) {//如果餐饮待开通,则进入待开通页面
                intent = new Intent(context, LookingForwardActivity.class);
            } else {
                intent = new Intent(context, MyFoodScheduledListActivityV2.class);
            }
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.USER_FOOD_MENU_LIST) {//餐饮点菜
            Intent intent;
            if (new MallConfigDB(context).getMallConfig().isFoodWait()) {//如果餐饮待开通,则进入待开通页面
                intent = new Intent(context, LookingForwardActivity.class);
            } else {
                intent = new Intent(context, MyFoodMenuActivity.class);
            }
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.MESSAGE_CENTER) {// 消息中心
            // The message center is started for result under request code 100.
            Intent intent = new Intent(context, MessageActivity.class);
            ((Activity) context).startActivityForResult(intent, 100);
        } else if (type == HomeWidgetUtil.MALL_QA) {// 商场问答
            Intent intent = new Intent(context, MallQAActivity.class);
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.SHARE_APP) {//分享应用
            Intent intent = new Intent(context, ShareAppAcitivity_v2.class);
            ((Activity) context).startActivity(intent);
        } else if (type == HomeWidgetUtil.POINT_EXCHANGE) {//积分兑换
            if (Common.checkMall(context) == 65) {//走H5

                String url = Constant.APP_LAPP_URL + "ThirdParty/WuYue/IntegralMall";
                Intent intent = new Intent(context, NewWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("preActivity", ((Activity) context).getLocalClassName());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, MallVipPointsExchangeListActivityV2.class);
                ((Activity) context).startActivity(intent);
            }

        } else if (type == HomeWidgetUtil.QUEUE_FOOD_LIST) {//餐饮排队列表

            if (getMallConfig().isFoodWait()) {
                startWaitActivity(HomeWidgetUtil.FOOD_LIST);
            } else {
                Intent intent = new Intent(context, FoodListActivityV2.class);
                // Same food list as FOOD_LIST, with queueOnly set true.
                intent.putExtra("queueOnly", true);
                context.startActivity(intent);
            }

        } else if (type == HomeWidgetUtil.ALL_ITEM) {//全部列表
            Intent intent = new Intent(context, AllItemActivity.class);
            ((Activity) context).startActivity(intent);
        }else if (type==HomeWidgetUtil.LIFEHOUSE){//生活馆主页
            Intent intent=new Intent(context,SuperLifeHouseActivity.class);
            // A fixed mid is stored through MallData.setMid before the life-house screen starts.
            MallData.setMid(context,"136");
            ((Activity) context).startActivity(intent);
        }else if (type==HomeWidgetUtil.GROUPON_ORDER_DETAIL){//团购订单
            Intent intent=new Intent(context,MyGrouponDetailsActivityV2.class);
            // The order id is read from the entry's "gid" key; the order screen reads both ids as ints.
            intent.putExtra("oid",jSONObject.optInt("gid"));
            intent.putExtra("sid",jSONObject.optInt("sid"));
            ((Activity)context).startActivity(intent);
        }else if (type==HomeWidgetUtil.ACTIVITY_MAGAZINE){//活动杂志
            Intent intent=new Intent(context,NewWebViewActivity.class);
            intent.putExtra("url",Constant.APP_LAPP_URL+"Activity/Magazine");
            ((Activity)context).startActivity(intent);
        }else if (type==HomeWidgetUtil.AUCTION_LIST){//拍卖列表
            Intent intent=new Intent(context,AuctionMainActivity.class);
            ((Activity)context).startActivity(intent);
        }else if (type==HomeWidgetUtil.SHAKE){//摇一摇
            Intent intent=new Intent(context,ShakeLotteryByBeaconsActivity.class);
            ((Activity)context).startActivity(intent);
        }else if (type==HomeWidgetUtil.SMART_EYE){//智眼
            Intent intent=new Intent(context,SmartEyeActivity.class);
            ((Activity)context).startActivity(intent);
        }else if (type==HomeWidgetUtil.MALL_ADDRESS_MAP){//商场地址地图
            // The mall position is reused once loaded; while it is missing, getMallLocaInfo
            // fetches it and opens the map itself on success, so the first tap costs one request.
            if (dLat==0||dLng==0||TextUtils.isEmpty(strMallName)){
                getMallLocaInfo();
            }else {
                Intent intent=new Intent(context, MallAddressMapActivity.class);
                intent.putExtra("dLat",dLat);
                intent.putExtra("dLng",dLng);
                intent.putExtra("title",strMallName);
                ((Activity)context).startActivity(intent);
            }
        }else if (type==HomeWidgetUtil.LOOKING_FORWARD){//敬请期待
            Intent intent=new Intent(context, LookingForwardActivity.class);
            ((Activity)context).startActivity(intent);
        }else if (type==HomeWidgetUtil.MY_PAGE){//我的
            Intent intent=new Intent(context, UserActivity.class);
            ((Activity)context).startActivity(intent);
        }else if (type==HomeWidgetUtil.YOU_ZAN){
            // This type ends start at once without opening anything.
            return;
        }else if (type==HomeWidgetUtil.GROUPON_ORDER_LIST){//我的团购订单
            Intent intent;
            // Same wait handling as the personal food lists, using the groupon wait flag read
            // straight from MallConfigDB; the old-groupon flag then picks the order screen.
            if (new MallConfigDB(context).getMallConfig().isGrouponWait()) {//如果团购待开通,则进入待开通页面
                intent = new Intent(context, LookingForwardActivity.class);
            } else {
                if(ReleaseConfig.isOldGroupon(context)){
                    intent = new Intent(context, MyGrouponMainActivity.class);
                }else {
                    intent = new Intent(context, MyGrouponMainActivityV2.class);
                }

            }
            ((Activity)context).startActivity(intent);
        }


    }

    /**
     * Must be called before a one-key-wifi entry is dispatched, since start only shows a toast
     * until info has arrived. isRequiredAuth maps to isAuthRequired and isAuth to
     * isConnectionAuthWifi; the received flag set here is never cleared by this class.
     */
    public void setWifiAuthInfo(boolean isRequiredAuth,boolean isAuth,String ssidName){
        isAuthRequired = isRequiredAuth;
        isConnectionAuthWifi = isAuth;
        SSID = ssidName;
        isReceiveWifiInfo = true;
    }

    /**
     * Marks the mall wifi as connected and needing no auth, so a later Cydyc one-key-wifi entry
     * shows the already-connected toast instead of reopening auth; SSID and the received flag stay
     * as they were.
     */
    public void setAuthSuccess(){
        isConnectionAuthWifi = true;
        isAuthRequired = false;
    }

    /**
     * 获取商场经纬度
     */
    private void getMallLocaInfo() {
        // Skips the request while one is in flight; otherwise posts to
        // Constant.GET_MALL_INTRODUCTION with an empty parameter map and shows a loading dialog
        // that both listeners close.
        if (!isLoading) {
            isLoading = true;
            final LoadingDialog dialog = new LoadingDialog();
            dialog.progressDialogShow(context, context.getResources().getString(R.string.start_activity_util_read_mall_position_info));
            Map<String, String> map = new HashMap<>();
            WebAPI.getInstance(context).requestPost(Constant.GET_MALL_INTRODUCTION, map, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    dialog.progressDialogClose();
                    isLoading = false;
                    try {
                        JSONObject jSONObject = new JSONObject(response);
                        // A response with "m" equal to 1 carries the position in "d" as "n", "lat"
                        // and "lng"; the fields are cached and the map opens. For any other "m"
                        // nothing opens and the cache stays empty. A missing key makes getInt,
                        // getJSONObject or getDouble throw JSONException, which is only printed.
                        boolean isShow = jSONObject.getInt("m") == 1;
                        jSONObject = jSONObject.getJSONObject("d");
                        Common.println("jsonObject==" + jSONObject.toString());
                        if (isShow) {
                            strMallName = jSONObject.getString("n");
                            // A returned latitude or longitude of exactly 0 keeps the
                            // MALL_ADDRESS_MAP test true, so each later tap fetches the position
                            // again.
                            dLat = jSONObject.getDouble("lat");
                            dLng = jSONObject.getDouble("lng");
                            Intent intent=new Intent(context, MallAddressMapActivity.class);
                            intent.putExtra("dLat",dLat);
                            intent.putExtra("dLng",dLng);
                            intent.putExtra("title",strMallName);
                            ((Activity)context).startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error nothing opens and the cached position is left unchanged; clearing
                    // isLoading lets the next tap retry.
                    Common.println("error:" + error.getMessage());
                    isLoading = false;
                    dialog.progressDialogClose();
                }
            });
        }

    }

    /**
     * 根据传进的信息跳转地图取车页面
     * @param result 停车位置信息json
     */
    private void getCarInfo(String result) {
        Common.println("getCarInfo:" + result);
        try {
            // Parses the parking record: "cwh" becomes the point name, "fid" and "f" the floor id
            // and name, and "a" the area extra. The same point is passed as both start and stop
            // point, and the map is started for result under request code 200.
            JSONObject jSONObject = new JSONObject(result);
            jSONObject.optString("pid");
            String cwh = jSONObject.optString("cwh");
            String area = jSONObject.optString("a");
            String fid = jSONObject.optString("fid");
            String f = jSONObject.optString("f");
            String x = jSONObject.optString("x");
            String y = jSONObject.optString("y");
            MapPoint mp = new MapPoint();
            mp.setName(cwh);
            mp.setFid(fid);
            mp.setFloorName(f);
            // Float.parseFloat throws NumberFormatException for a missing "x" or "y", since
            // optString gives an empty string, and the catch below handles only JSONException.
            mp.setX(Float.parseFloat(x));
            mp.setY(Float.parseFloat(y));
            mp.setIndustry(context.getResources().getString(R.string.start_activity_util_parking_lot));
            mp.setAddr(context.getResources().getString(R.string.start_activity_util_unknown));
            Intent intent = new Intent(context, ParkGetCarMapActivityV3.class);
            intent.putExtra("start_point", mp.asSaveString());
            intent.putExtra("stop_point", mp.asSaveString());
            intent.putExtra("area", area);
            ((Activity) context).startActivityForResult(intent, 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between the parking list and a single lot's details from the lists cached in
     * ParkListDB, after the parking wait flag has been checked.
     */
    public void startPark(){
        if (getMallConfig().isParkingWait()) {
            startWaitActivity(HomeWidgetUtil.PARK_LIST);
        } else {
            if (ReleaseConfig.isOldPark(context)) {
                // Old park builds consider both mall lots and outside lots; both lists null opens
                // the list at once.
                JSONObject MallParkListJson = new ParkListDB(context).getMallParkListInfo();
                JSONObject OutParkListJson = new ParkListDB(context).getOutParkListInfo();
                if (MallParkListJson == null && OutParkListJson == null) {
                    Intent intent = new Intent(context, ParkingLotListActivity.class);
                    context.startActivity(intent);
                } else {
                    int mallParkListNum = 0;
                    int outParkListNum = 0;
                    // A null cached list counts as "m" 0, and a list counts only when its "m" is
                    // 1, in which case its "d" array is expected to be present.
                    int MallParkListJsonM = MallParkListJson == null ? 0 : MallParkListJson.optInt("m");
                    int OutParkListJsonM = OutParkListJson == null ? 0 : OutParkListJson.optInt("m");
                    JSONArray MallParkListJsonArray = new JSONArray();
                    JSONArray OutParkListJsonArray = new JSONArray();
                    if (MallParkListJsonM == 1) {

                        MallParkListJsonArray = MallParkListJson.optJSONArray("d");
                        mallParkListNum = MallParkListJsonArray.length();
                    }
                    if (OutParkListJsonM == 1) {

                        OutParkListJsonArray = OutParkListJson.optJSONArray("d");
                        outParkListNum = OutParkListJsonArray.length();
                    }
                    // Exactly one lot overall goes straight to its details: a single mall lot
                    // passes its "pid" with carPark 1, a single outside lot passes its "id" with
                    // carPark 2. For example one mall lot and two outside lots, or none in either
                    // list, fall through to the list.
                    if (mallParkListNum == 1 && outParkListNum == 0) {
                        Intent intent = new Intent(context, ParkingLotDetailsActivity.class);
                        intent.putExtra("pid", MallParkListJsonArray.optJSONObject(0).optInt("pid"));
                        intent.putExtra("carPark", 1);
                        ((Activity) context).startActivityForResult(intent, 200);
                    } else if (mallParkListNum == 0 && outParkListNum == 1) {
                        Intent intent = new Intent(context, ParkingLotDetailsActivity.class);
                        intent.putExtra("pid", OutParkListJsonArray.optJSONObject(0).optInt("id"));
                        intent.putExtra("carPark", 2);
                        ((Activity) context).startActivityForResult(intent, 200);
                    } else {
                        Intent intent = new Intent(context, ParkingLotListActivity.class);
                        context.startActivity(intent);
                    }
                }

            } else {
                // New park builds look only at the mall lots: exactly one opens
                // ParkingLotDetailsActivityV3 for result under 200, while any other count,
                // including an "m" other than 1, opens ParkingLotListActivityV2.
                JSONObject MallParkListJson = new ParkListDB(context).getMallParkListInfo();

                if (MallParkListJson == null) {
                    Intent intent = new Intent(context, ParkingLotListActivityV2.class);
                    context.startActivity(intent);
                } else {
                    int mallParkListNum = 0;
                    int MallParkListJsonM = MallParkListJson.optInt("m");
                    JSONArray MallParkListJsonArray = new JSONArray();
                    if (MallParkListJsonM == 1) {

                        MallParkListJsonArray = MallParkListJson.optJSONArray("d");
                        mallParkListNum = MallParkListJsonArray.length();
                    }

                    if (mallParkListNum == 1) {
                        Intent intent = new Intent(context, ParkingLotDetailsActivityV3.class);
                        intent.putExtra("pid", MallParkListJsonArray.optJSONObject(0).optInt("pid"));
                        intent.putExtra("carPark", 1);
                        ((Activity) context).startActivityForResult(intent, 200);
                    } else {
                        Intent intent = new Intent(context, ParkingLotListActivityV2.class);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * 签到
     */
    private void checkIn(SignSuccessLinstener listener) {
        SignUtil.clickSign(context, listener);
    }

    /**
     * 跳转卡包会员卡
     */
    private void gotoWfjActivity(JSONObject jsonObject) {
        // A missing or empty "d" array shows the read-failure toast; two or more cards open
        // WfjbhMyVipCardsListActivity with the whole JSON as "jsonStr".
        if (jsonObject.optJSONArray("d") == null || jsonObject.optJSONArray("d").length() == 0) {
            Toast.makeText(context, context.getResources().getString(R.string.start_activity_util_read_data_fail), Toast.LENGTH_SHORT).show();
            return;
        } else {
            Common.println("card num: " + jsonObject.optJSONArray("d").length());
            Intent intent;
            if (jsonObject.optJSONArray("d").length() > 1) {
                Common.println("card num > 1  --> " + jsonObject.optJSONArray("d").length());
                intent = new Intent(context, WfjbhMyVipCardsListActivity.class);
                intent.putExtra("jsonStr", jsonObject.toString());
            } else {
                Common.println("card num = 1  --> " + jsonObject.optJSONArray("d").length());
                intent = new Intent(context, MallVipCardMainActivity.class);
                // For a single card the mid comes from Common.getMid parsed as an int; a
                // non-numeric mid throws NumberFormatException here.
                int mid = Integer.parseInt(Common.getMid(context));
                String cn = jsonObject.optJSONArray("d").optJSONObject(0).optString("cn");
                String imgUrl = jsonObject.optJSONArray("d").optJSONObject(0).optString("bgi");
                String wfj = jsonObject.optJSONArray("d").optJSONObject(0).optString("s");
                String mkt = jsonObject.optJSONArray("d").optJSONObject(0).optString("mkt");
                // The card's "s" flag maps "Y" to 1 and "N" to 2; any other value leaves -1, and
                // then cn, imgUrl and mkt are not passed, so only mid and wfjs reach
                // MallVipCardMainActivity. For example s "Y" sends wfjs 1 with all three card
                // extras.
                int wfjs = -1;
                if (wfj.equals("Y")) {
                    wfjs = 1;
                } else if (wfj.equals("N")) {
                    wfjs = 2;
                }
                intent.putExtra("mid", mid);
                intent.putExtra("wfjs", wfjs);
                if (wfjs != -1) {
                    intent.putExtra("cn", cn);
                    intent.putExtra("imgUrl", imgUrl);
                    intent.putExtra("mkt", mkt);
                }
            }
            context.startActivity(intent);
        }
    }
    /**
     * Callback handed through start and checkIn to SignUtil.clickSign; when onSignSuccess is
     * called is decided there.
     */
    public interface SignSuccessLinstener {
        void onSignSuccess();
    }

}
