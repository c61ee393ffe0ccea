/*
 * Converts JSON items into result objects whose "type" is one of the HomeWidgetUtil constants,
 * plus the extra keys the chosen screen needs, such as an id, url or filter values. reconstruction
 * is the single public entry and picks a builder from the caller's location type. The scroll and
 * hot-recommend builders copy numeric fields into a Map<String, Integer>, which getInfo turns into
 * a new object; beacon items go through getBeaconsInfo in the same way. The web-view builder
 * instead parses the item's "parameters" string and maps its host and path to numeric category and
 * type codes. It then writes the keys for those codes back into the item it was given. The class
 * keeps no state, so the methods need no particular call order.
 */
package com.garravio.brinotra.widget.home;

import android.text.TextUtils;

import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. Every builder returns either a new JSONObject or the
 * input object after changing it, and the shown branches never throw a JSONException to the
 * caller.
 */
public class ReconstructionUtil {

    /**
     * 重构作为 adapter 中使用的数据源
     *
     * @param type       数据类型
     * @param jsonObject json对象
     * @return
     */
    public static JSONObject reconstruction(final int type, final JSONObject jsonObject) {

        // The location type and the raw item are logged before dispatch, so the input of every
        // call appears in the log even when the result is null.
        HomeWidgetUtil.println("type:" + type + ":jsonObject:" + jsonObject);

        // The type is matched by exact equality against five HomeWidgetUtil location constants. A
        // type that matches none of them falls through to the null return at the end, so callers
        // must handle null.
        if (type == HomeWidgetUtil.APP_LOCATION_SCROLL) {
            // The scroll, hot-recommend, beacon and web-view builders all read fields from
            // jsonObject before any null check. They therefore need a non-null item; only
            // reconstructionItem handles a null item, by returning an empty object.
            return reconstructionScrollItem(jsonObject);
        } else if (type == HomeWidgetUtil.APP_LOCATION_ITEM) {
            return reconstructionItem(jsonObject);
        } else if (type == HomeWidgetUtil.APP_LOCATION_GROUPON_AND_SALE) {
            return reconstructionHotRecommendItem(jsonObject);
        } else if (type == HomeWidgetUtil.APP_LOCATION_WEB_VIEW) {
            // webViewItem declares UnsupportedEncodingException because of its URLDecoder calls.
            // This catch only prints the trace and lets control reach the null return, so to the
            // caller a decoding failure looks the same as an unknown type. Every Java platform
            // must support UTF-8, so this path is not expected to run.
            try {
                // Unlike the other builders, webViewItem writes into the object it was passed and
                // returns that same object, so the caller's item gains the new keys.
                return webViewItem(jsonObject);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (type == HomeWidgetUtil.BEACONS) {
            // Beacon items skip the category level entirely; see getBeaconsInfo.
            return reconstructionBeacons(jsonObject);
        }

        // Reached for an unrecognized location type or after a caught encoding failure in the
        // web-view branch.
        return null;
    }

    /**
     * 运营分类
     *
     * @param jsonObject json对象
     * @return
     */
    private static JSONObject reconstructionItem(final JSONObject jsonObject) {

        // Created before the null check, so the method returns an empty object, not null, when
        // jsonObject is null. It also returns a partly filled object when a put fails partway.
        JSONObject itemJsonObject = new JSONObject();

        try {
            if (jsonObject != null) {
                // optInt yields 0 when "t" is missing or not numeric, so such an item ends up with
                // type 0.
                int itemType = jsonObject.optInt("t");

                // The "t" value is copied unchanged. Unlike the other builders, this one does not
                // translate it into a HomeWidgetUtil constant.
                itemJsonObject.put("type", itemType);
                // The test URL field is used when Constant.getApi() returns "1"; otherwise the
                // regular "weburl" field is used. A missing field becomes "" through optString.
                if (Constant.getApi().equals("1")) {
                    itemJsonObject.put("url", jsonObject.optString("testweburl"));
                } else {
                    itemJsonObject.put("url", jsonObject.optString("weburl"));
                }
                // The short input key "n" is renamed to "title" for the consumer.
                itemJsonObject.put("title", jsonObject.optString("n"));
                itemJsonObject.put("shoptype", jsonObject.optString("shoptype"));
                // A missing defaultSelectIndex becomes 0 through optInt.
                itemJsonObject.put("defaultSelectIndex", jsonObject.optInt("defaultSelectIndex"));
            }
        } catch (JSONException e) {
            // A JSONException from put is only logged. Keys already written stay in the returned
            // object.
            e.printStackTrace();
        }

        return itemJsonObject;
    }

    /**
     * 重构滚屏类型
     *
     * @param jsonObject json对象
     * @return
     */
    private static JSONObject reconstructionScrollItem(final JSONObject jsonObject) {

        Common.println("重构滚屏 == " + jsonObject);

        // Collects the numeric fields that getInfo needs. getInfo unboxes category, type and id
        // without a null check, so all three must be put here.
        Map<String, Integer> map = new HashMap<>();
        // Scroll items use the short keys "ct", "t", "id", "cid" and "scid". Each field that is
        // missing or not numeric becomes 0 via optInt. A category of 0 matches no branch in
        // getInfo and gives an empty result.
        int category = jsonObject.optInt("ct");
        int type = jsonObject.optInt("t");
        int id = jsonObject.optInt("id");
        int cid = jsonObject.optInt("cid");
        int scid = jsonObject.optInt("scid");

        map.put("category", category);
        map.put("type", type);
        map.put("id", id);
        map.put("cid", cid);
        map.put("scid", scid);

        // Example: {"ct":2,"t":7,"id":42} becomes category 2, type 7, id 42. getInfo then returns
        // type SHOP_DETAILS with id 42, and cid and scid are ignored on that branch.
        return getInfo(jsonObject, map);
    }

    /**
     * 重构蓝牙对象
     *
     * @param jsonObject
     * @return
     */
    private static JSONObject reconstructionBeacons(final JSONObject jsonObject) {

        // jsonObject.toString() runs at once, so this path needs a non-null item.
        Common.println("蓝牙推送 == " + jsonObject.toString());
        // Only type and id are stored, because getBeaconsInfo reads no category.
        Map<String, Integer> map = new HashMap<>();
        int type = jsonObject.optInt("t");
        // The beacon id comes from "aid", not "id". For {"t":1,"aid":5} the result is
        // ACTIVITIES_DETAILS with id 5.
        int id = jsonObject.optInt("aid");

        map.put("type", type);
        map.put("id", id);
        return getBeaconsInfo(jsonObject, map);
    }

    /**
     * 重构热卖和团购item类型
     *
     * @param jsonObject json对象
     * @return
     */
    private static JSONObject reconstructionHotRecommendItem(final JSONObject jsonObject) {

        // Hot-sale and group-buy items use the long key names "category", "type" and "activityID"
        // instead of the short keys of scroll items.
        Map<String, Integer> map = new HashMap<>();

        int category = jsonObject.optInt("category");
        int type = jsonObject.optInt("type");
        // activityID is stored under "id" so that getInfo's detail branches pick it up as the id.
        int id = jsonObject.optInt("activityID");

        map.put("category", category);
        map.put("type", type);
        // No cid or scid is put, so getInfo falls back to 0 for both. Category 1 with type 1
        // therefore yields ACTIVITIES_LIST with cid 0 and scid 0.
        map.put("id", id);

        return getInfo(jsonObject, map);
    }

    /**
     * 重构内嵌webview
     *
     * @param itemJsonObject
     * @return
     * @throws UnsupportedEncodingException
     */
    private static JSONObject webViewItem(final JSONObject itemJsonObject)
            throws UnsupportedEncodingException {

        Common.println("itemJsonObject:" + itemJsonObject);

        // Common.getParseParameters splits the item's "parameters" string into a map of string
        // keys to string values; a missing field gives "" through optString. Every value taken
        // from that map below is URL-decoded as UTF-8 before use.
        String parameters = itemJsonObject.optString("parameters");
        Map<String, String> map = Common.getParseParameters(parameters);
        // -1 means "not resolved". No branch in the second stage matches -1, so an unrecognized
        // host and path leave the item without any new keys.
        int category = -1;
        int type = -1;
        String host = "";
        // host and path default to "" when absent. An empty host matches no named host and leads
        // to the _targetType fallback below.
        if (map.containsKey("host"))
            host = URLDecoder.decode(map.get("host"), "UTF-8");
        String path = "";
        if (map.containsKey("path"))
            path = URLDecoder.decode(map.get("path"), "UTF-8");

        Common.println("host == " + host);
        Common.println("path == " + path);

        // First stage: a known host plus path becomes a numeric category and type pair, in the
        // same code system that getInfo uses. For example, host "user" with path "/login" gives
        // category 1 and type 15, which the second stage maps to LOGIN.
        if (!TextUtils.isEmpty(host) && host.equals("webview")) {
            // Under host "webview" only the category is set: "/exit" yields 5 and "/openpage"
            // yields 6. The second stage ignores type for both.
            if (!TextUtils.isEmpty(path) && path.equals("/exit")) {
                category = 5;
            } else if (!TextUtils.isEmpty(path) && path.equals("/openpage")) {
                category = 6;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("user")) {
            if (!TextUtils.isEmpty(path) && path.equals("/login")) {
                category = 1;
                type = 15;
            } else if (!TextUtils.isEmpty(path) && path.equals("/register")) {
                category = 1;
                type = 25;
            } else if (!TextUtils.isEmpty(path) && path.equals("/promotiontickets")) {
                category = 10;
                type = 1;
            } else if (!TextUtils.isEmpty(path) && path.equals("/activitytickets")) {
                category = 10;
                type = 2;
            } else if (!TextUtils.isEmpty(path) && path.equals("/cashtickets")) {
                category = 10;
                type = 3;
            } else if (!TextUtils.isEmpty(path) && path.equals("/raffletickets")) {
                category = 10;
                type = 4;
            } else if (!TextUtils.isEmpty(path) && path.equals("/saleorders")) {
                category = 10;
                type = 5;
            } else if (!TextUtils.isEmpty(path) && path.equals("/passwordmodify")) {
                category = 10;
                type = 6;
            } else if (!TextUtils.isEmpty(path) && path.equals("/shopfollow")) {
                category = 10;
                type = 7;
            } else if (!TextUtils.isEmpty(path) && path.equals("/parkbind")) {
                category = 10;
                type = 8;
            } else if (!TextUtils.isEmpty(path) && path.equals("/parkpaylist")) {
                category = 10;
                type = 9;
            } else if (!TextUtils.isEmpty(path) && path.equals("/foodqueuelist")) {
                category = 10;
                type = 10;
            } else if (!TextUtils.isEmpty(path) && path.equals("/foodbooklist")) {
                category = 10;
                type = 11;
            } else if (!TextUtils.isEmpty(path) && path.equals("/foodmenulist")) {
                category = 10;
                type = 12;
            } else if (!TextUtils.isEmpty(path) && path.equals("/my")) {
                category = 10;
                type = 13;
            } else if (!TextUtils.isEmpty(path) && path.equals("/grouponorders")) {
                category = 10;
                type = 14;
            } else if (!TextUtils.isEmpty(path) && path.equals("/mixctime")) {
                category = 10;
                type = 15;
            } else if (!TextUtils.isEmpty(path) && path.equals("/acornmarket")) {
                category = 10;
                type = 16;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("food")) {
            if (!TextUtils.isEmpty(path) && path.equals("/list")) {
                category = 1;
                type = 9;
            } else if (!TextUtils.isEmpty(path) && path.equals("/queueshoplist")) {
                category = 1;
                type = 26;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("shop")) {
            if (!TextUtils.isEmpty(path) && path.equals("/list")) {
                category = 1;
                type = 7;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("movie")) {
            if (!TextUtils.isEmpty(path) && path.equals("/list")) {
                category = 1;
                type = 10;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("park")) {
            // The "park" host spans three categories. Payment, map lookup and get-car go to
            // category 7, "/pointquery" goes to category 8 type 3 (PARK_SCORE_LIST), and "/list"
            // goes to category 1.
            if (!TextUtils.isEmpty(path) && path.equals("/getpark")) {
                category = 7;
                type = 3;
            } else if (!TextUtils.isEmpty(path) && path.equals("/getparkmap")) {
                category = 7;
                type = 2;
            } else if (!TextUtils.isEmpty(path) && path.equals("/pointquery")) {
                category = 8;
                type = 3;
            } else if (!TextUtils.isEmpty(path) && path.equals("/parkpay")) {
                category = 7;
                type = 1;
            } else if (!TextUtils.isEmpty(path) && path.equals("/list")) {
                category = 1;
                type = 16;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("vipcard")) {
            // All "vipcard" paths map into category 8. Here "/pointquery" is type 1
            // (CONSUME_SCORE), while the same path under "park" is type 3.
            if (!TextUtils.isEmpty(path) && path.equals("/pointquery")) {
                category = 8;
                type = 1;
            } else if (!TextUtils.isEmpty(path) && path.equals("/consumequery")) {
                category = 8;
                type = 2;
            } else if (!TextUtils.isEmpty(path) && path.equals("/point")) {
                category = 8;
                type = 4;
            } else if (!TextUtils.isEmpty(path) && path.equals("/openvipcard")) {
                category = 8;
                type = 5;
            } else if (!TextUtils.isEmpty(path) && path.equals("/bindvipcard")) {
                category = 8;
                type = 6;
            } else if (!TextUtils.isEmpty(path) && path.equals("/uservipcard")) {
                category = 8;
                type = 7;
            } else if (!TextUtils.isEmpty(path) && path.equals("/pointexchange")) {
                category = 8;
                type = 8;
            } else if (!TextUtils.isEmpty(path) && path.equals("/paypassword")) {
                category = 8;
                type = 9;
            } else if (!TextUtils.isEmpty(path) && path.equals("/modifyinfo")) {
                category = 8;
                type = 10;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("map")) {
            if (!TextUtils.isEmpty(path) && path.equals("/navigation")) {
                category = 9;
                type = 1;
            } else if (!TextUtils.isEmpty(path) && path.equals("/list")) {
                category = 1;
                type = 20;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("game")) {
            // List paths use category 1 and detail paths use category 2 with the same type; for
            // example, game prizes are 1/24 and 2/24. The second stage therefore tells list from
            // detail by category alone.
            if (!TextUtils.isEmpty(path) && path.equals("/prizelist")) {
                category = 1;
                type = 24;
            } else if (!TextUtils.isEmpty(path) && path.equals("/gamelist")) {
                category = 1;
                type = 8;
            } else if (!TextUtils.isEmpty(path) && path.equals("/prizedetails")) {
                category = 2;
                type = 24;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("activity")) {
            // Activity tickets (19) and activities (1) follow the same list/detail pattern, which
            // gives four distinct codes under one host.
            if (!TextUtils.isEmpty(path) && path.equals("/activityticketlist")) {
                category = 1;
                type = 19;
            } else if (!TextUtils.isEmpty(path) && path.equals("/activityticketdetails")) {
                category = 2;
                type = 19;
            } else if (!TextUtils.isEmpty(path) && path.equals("/activitylist")) {
                category = 1;
                type = 1;
            } else if (!TextUtils.isEmpty(path) && path.equals("/activitydetails")) {
                category = 2;
                type = 1;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("preferential")) {
            if (!TextUtils.isEmpty(path) && path.equals("/preferentiallist")) {
                category = 1;
                type = 2;
            } else if (!TextUtils.isEmpty(path) && path.equals("/preferentialdetails")) {
                category = 2;
                type = 2;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("more")) {
            if (!TextUtils.isEmpty(path) && path.equals("/messages")) {
                category = 11;
                type = 1;
            } else if (!TextUtils.isEmpty(path) && path.equals("/mallqa")) {
                category = 11;
                type = 2;
            } else if (!TextUtils.isEmpty(path) && path.equals("/shareapp")) {
                category = 11;
                type = 3;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("groupon")) {
            // These two checks are separate if statements rather than else-if. A path can equal
            // only one of the strings, so at most one assignment runs.
            if (!TextUtils.isEmpty(path) && path.equals("/groupdetails")) {
                category = 2;
                type = 3;
            }
            if (!TextUtils.isEmpty(path) && path.equals("/grouponlist")) {
                category = 1;
                type = 3;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("mall")) {
            // The "mall" paths use category 13. "/insidedoor" and "/outerdoor" both become
            // SHOP_LIST and differ only in the shoptype "1" or "2" written later.
            if (!TextUtils.isEmpty(path) && path.equals("/addressmap")) {
                category = 13;
                type = 1;
            } else if (!TextUtils.isEmpty(path) && path.equals("/superlife")) {
                category = 13;
                type = 2;
            } else if (!TextUtils.isEmpty(path) && path.equals("/insidedoor")) {
                category = 13;
                type = 3;
            } else if (!TextUtils.isEmpty(path) && path.equals("/outerdoor")) {
                category = 13;
                type = 4;
            } else if (!TextUtils.isEmpty(path) && path.equals("/smarteye")) {
                category = 13;
                type = 5;
            } else if (!TextUtils.isEmpty(path) && path.equals("/poster")) {
                category = 13;
                type = 6;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("qrcode")) {
            // Host "qrcode" with "/qr" gives category 1 type 6, which the second stage maps to
            // POINTS.
            if (!TextUtils.isEmpty(path) && path.equals("/qr")) {
                category = 1;
                type = 6;
            }
        } else {
            // This is the fallback for an empty or unknown host: category and type come straight
            // from the "_targetType" and "_actType" parameters. A known host with an unknown path
            // never reaches this branch and stays at -1.
            String targetType = "";
            if (map.containsKey("_targetType")) {
                targetType = URLDecoder.decode(map.get("_targetType"), "UTF-8");
            }
            String actType = "";
            if (map.containsKey("_actType")) {
                actType = URLDecoder.decode(map.get("_actType"), "UTF-8");
            }
            // An empty value or the literal text "null" keeps the -1 default. Any other
            // non-numeric text makes Integer.parseInt throw NumberFormatException, which nothing
            // in this class catches.
            if (!TextUtils.isEmpty(targetType) && !targetType.equals("null")) {
                category = Integer.parseInt(targetType);
            }
            // No host above assigns categories 3, 4 or 12, or category 1 with type 90. These
            // targets can only come from this fallback; for example, _targetType=12 with
            // _actType=1 reaches GROUPON_ORDER_DETAIL.
            if (!TextUtils.isEmpty(actType) && !actType.equals("null")) {
                type = Integer.parseInt(actType);
            }
        }

        Common.println("category:" + category + ":type:" + type);
        // Second stage: the category selects a table and the type selects a HomeWidgetUtil
        // constant. Results are written into the passed-in item and overwrite any existing "type",
        // "url", "id" or similar key. Extra parameters are decoded from the map, with "" when
        // absent.
        try {
            if (itemJsonObject != null) {
                // Category 1 opens lists. Types 1 and 2 carry the cid and scid filters from the
                // parameters, and type 1 also carries hrefName.
                if (category == 1) {
                    if (type == 1) {
                        itemJsonObject.put("type", HomeWidgetUtil.ACTIVITIES_LIST);
                        itemJsonObject.put("cid", map.containsKey("cid") ? URLDecoder.decode(map.get("cid"), "UTF-8") : "");
                        itemJsonObject.put("scid", map.containsKey("scid") ? URLDecoder.decode(map.get("scid"), "UTF-8") : "");
                        itemJsonObject.put("hrefName", map.containsKey("hrefName") ? URLDecoder.decode(map.get("hrefName"), "UTF-8") : "");
                    } else if (type == 2) {
                        itemJsonObject.put("type", HomeWidgetUtil.PREFERENTIAL_LIST);
                        itemJsonObject.put("cid", map.containsKey("cid") ? URLDecoder.decode(map.get("cid"), "UTF-8") : "");
                        itemJsonObject.put("scid", map.containsKey("scid") ? URLDecoder.decode(map.get("scid"), "UTF-8") : "");
                    } else if (type == 3) {
                        itemJsonObject.put("type", HomeWidgetUtil.GROUPON_LIST);
                    } else if (type == 4) {
                        itemJsonObject.put("type", HomeWidgetUtil.GROUPON_LIST);
                    } else if (type == 5) {
                        itemJsonObject.put("type", HomeWidgetUtil.SALE_LIST);
                    } else if (type == 6) {
                        itemJsonObject.put("type", HomeWidgetUtil.POINTS);
                    } else if (type == 7) {
                        itemJsonObject.put("type", HomeWidgetUtil.SHOP_LIST);
                    } else if (type == 8) {
                        itemJsonObject.put("type", HomeWidgetUtil.GAME_LIST);
                    } else if (type == 9) {
                        itemJsonObject.put("type", HomeWidgetUtil.FOOD_LIST);
                    } else if (type == 10) {
                        itemJsonObject.put("type", HomeWidgetUtil.MOVIE_LIST);
                    } else if (type == 11) {
                        itemJsonObject.put("type", HomeWidgetUtil.OPEN_NEW_WEBVIEW);
                    } else if (type == 12) {
                        itemJsonObject.put("type", HomeWidgetUtil.OPEN_NEW_WEBVIEW);
                    } else if (type == 13) {
                        itemJsonObject.put("type", HomeWidgetUtil.SING_IN);
                    } else if (type == 14) {
                        itemJsonObject.put("type", HomeWidgetUtil.RED_PACKET);
                    } else if (type == 15) {
                        itemJsonObject.put("type", HomeWidgetUtil.LOGIN);
                    } else if (type == 16) {
                        itemJsonObject.put("type", HomeWidgetUtil.PARK_LIST);
                    } else if (type == 17) {
                        itemJsonObject.put("type", HomeWidgetUtil.SCORE_EXCHANGE_LIST);
                    } else if (type == 19) {
                        itemJsonObject.put("type", HomeWidgetUtil.MY_ACTIVITY_TICKET_LIST);
                    } else if (type == 20) {
                        itemJsonObject.put("type", HomeWidgetUtil.MAP);
                    } else if (type == 21) {
                        itemJsonObject.put("type", HomeWidgetUtil.VIP_CARD);
                    } else if (type == 22) {
                        itemJsonObject.put("type", HomeWidgetUtil.STORE_VALUE_CAED);
                    } else if (type == 23) {
                        itemJsonObject.put("type", HomeWidgetUtil.KEY_SERVICE);
                        itemJsonObject.put("value", map.containsKey("value") ? URLDecoder.decode(map.get("value"), "UTF-8") : "");
                    } else if (type == 24) {
                        itemJsonObject.put("type", HomeWidgetUtil.GAME_PRIZE_LIST);
                    } else if (type == 25) {
                        itemJsonObject.put("type", HomeWidgetUtil.REGISTER);
                    } else if (type == 26) {
                        // In this table type 26 means QUEUE_FOOD_LIST, while getInfo treats 26 as
                        // a groupon list; the same number leads to different screens depending on
                        // the builder.
                        itemJsonObject.put("type", HomeWidgetUtil.QUEUE_FOOD_LIST);
                    } else if (type == 90) {
                        // The "url" parameter is percent-decoded, so an encoded value such as
                        // a%2Fb is stored as a/b.
                        itemJsonObject.put("type", HomeWidgetUtil.OPEN_URL);
                        itemJsonObject.put("url", map.containsKey("url") ? URLDecoder.decode(map.get("url"), "UTF-8") : "");
                    }
                } else if (category == 2) {
                    if (type == 1) {
                        itemJsonObject.put("type", HomeWidgetUtil.ACTIVITIES_DETAILS);
                        itemJsonObject.put("id", map.containsKey("pid") ? URLDecoder.decode(map.get("pid"), "UTF-8") : "");
                    } else if (type == 2) {
                        itemJsonObject.put("type", HomeWidgetUtil.PREFERENTIAL_DETAILS);
                        itemJsonObject.put("id", map.containsKey("pid") ? URLDecoder.decode(map.get("pid"), "UTF-8") : "");
                    } else if (type == 3) {
                        itemJsonObject.put("type", HomeWidgetUtil.GROUPON_DETAILS);
                        itemJsonObject.put("id", map.containsKey("gid") ? URLDecoder.decode(map.get("gid"), "UTF-8") : "");
                    } else if (type == 4) {
                        itemJsonObject.put("type", HomeWidgetUtil.GROUPON_DETAILS);
                        itemJsonObject.put("id", map.containsKey("gid") ? URLDecoder.decode(map.get("gid"), "UTF-8") : "");
                    } else if (type == 5) {
                        itemJsonObject.put("type", HomeWidgetUtil.SALE_DETAILS);
                        itemJsonObject.put("id", map.containsKey("pid") ? URLDecoder.decode(map.get("pid"), "UTF-8") : "");
                    } else if (type == 6) {
                        itemJsonObject.put("type", HomeWidgetUtil.POINTS);
                    } else if (type == 7) {
                        itemJsonObject.put("type", HomeWidgetUtil.SHOP_DETAILS);
                        itemJsonObject.put("id", map.containsKey("sid") ? URLDecoder.decode(map.get("sid"), "UTF-8") : "");
                    } else if (type == 8) {
                        itemJsonObject.put("type", HomeWidgetUtil.GAME_DETAILS);
                        itemJsonObject.put("url", map.containsKey("url") ? URLDecoder.decode(map.get("url"), "UTF-8") : "");
                        itemJsonObject.put("id", map.containsKey("gid") ? URLDecoder.decode(map.get("gid"), "UTF-8") : "");
                    } else if (type == 9) {
                        itemJsonObject.put("type", HomeWidgetUtil.FOOD_DETAILS);
                        itemJsonObject.put("id", map.containsKey("sid") ? URLDecoder.decode(map.get("sid"), "UTF-8") : "");
                    } else if (type == 10) {
                        itemJsonObject.put("type", HomeWidgetUtil.MOVIE_DETAILS);
                        itemJsonObject.put("id", map.containsKey("fid") ? URLDecoder.decode(map.get("fid"), "UTF-8") : "");
                    } else if (type == 11) {
                        itemJsonObject.put("type", HomeWidgetUtil.OPEN_NEW_WEBVIEW);
                    } else if (type == 12) {
                        itemJsonObject.put("type", HomeWidgetUtil.OPEN_NEW_WEBVIEW);
                    } else if (type == 13) {
                        itemJsonObject.put("type", HomeWidgetUtil.SING_IN);
                    } else if (type == 14) {
                        itemJsonObject.put("type", HomeWidgetUtil.RED_PACKET);
                    } else if (type == 15) {
                        itemJsonObject.put("type", HomeWidgetUtil.LOGIN);
                    } else if (type == 16) {
                        itemJsonObject.put("type", HomeWidgetUtil.PARK_DETAILS);
                    } else if (type == 17) {
                        itemJsonObject.put("type", HomeWidgetUtil.SCORE_EXCHANGE_DETAILS);
                    } else if (type == 19) {
                        itemJsonObject.put("type", HomeWidgetUtil.MY_ACTIVITY_TICKET_DETAILS);
                        itemJsonObject.put("cid", map.containsKey("cid") ? URLDecoder.decode(map.get("cid"), "UTF-8") : "");
                    } else if (type == 20) {
                        itemJsonObject.put("type", HomeWidgetUtil.MAP);
                    } else if (type == 21) {
                        itemJsonObject.put("type", HomeWidgetUtil.VIP_CARD);
                    } else if (type == 22) {
                        itemJsonObject.put("type", HomeWidgetUtil.STORE_VALUE_CAED);
                    } else if (type == 23) {
                        itemJsonObject.put("type", HomeWidgetUtil.KEY_SERVICE);
                        itemJsonObject.put("value", map.containsKey("value") ? URLDecoder.decode(map.get("value"), "UTF-8") : "");
                    } else if (type == 24) {
                        itemJsonObject.put("type", HomeWidgetUtil.GAME_PRIZE_DETAILS);
                        itemJsonObject.put("id", map.containsKey("aid") ? URLDecoder.decode(map.get("aid"), "UTF-8") : "");
                    } else if (type == 90) {
                        itemJsonObject.put("type", HomeWidgetUtil.OPEN_URL);
                        itemJsonObject.put("url", map.containsKey("url") ? URLDecoder.decode(map.get("url"), "UTF-8") : "");
                    }
                } else if (category == 3) {
                    // Category 3 embeds a web page. The target comes from "_url" and the title
                    // from "_activityName", and both become "" when absent.
                    itemJsonObject.put("url", map.containsKey("_url") ? URLDecoder.decode(map.get("_url"), "UTF-8") : "");
                    itemJsonObject.put("title", map.containsKey("_activityName") ? URLDecoder.decode(map.get("_activityName"), "UTF-8") : "");
                    itemJsonObject.put("type", HomeWidgetUtil.OPEN_NEW_WEBVIEW);
                } else if (category == 4) {
                    // Categories 4 and 5 need no parameters: 4 goes to LOGIN, and 5, set by
                    // webview "/exit", goes to FINSH_ACTIVITY.
                    itemJsonObject.put("type", HomeWidgetUtil.LOGIN);
                } else if (category == 5) {
                    itemJsonObject.put("type", HomeWidgetUtil.FINSH_ACTIVITY);
                } else if (category == 6) {
                    // Reached from host "webview" with path "/openpage". This is the only decode
                    // with its own catch, so an encoding failure here still returns the item with
                    // its type already set instead of escaping to reconstruction.
                    itemJsonObject.put("type", HomeWidgetUtil.OPEN_NEW_WEBVIEW);
                    try {
                        // Like the other branches, this one checks containsKey, so an absent "url"
                        // becomes "" rather than being decoded.
                        itemJsonObject.put("url", map.containsKey("url") ? URLDecoder.decode(map.get("url"), "UTF-8") : "");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (category == 7) {
                    // Category 7 is parking. Only type 2 reads a parameter, passing the decoded
                    // "parkInfo" text along as a string.
                    if (type == 1) {
                        itemJsonObject.put("type", HomeWidgetUtil.PARK_PAYMENT);
                    } else if (type == 2) {
                        itemJsonObject.put("type", HomeWidgetUtil.GET_PARK_BY_MAP);
                        itemJsonObject.put("parkInfo", map.containsKey("parkInfo") ? URLDecoder.decode(map.get("parkInfo"), "UTF-8") : "");
                    } else if (type == 3) {
                        itemJsonObject.put("type", HomeWidgetUtil.PARK_GET_CAR);
                    }
                } else if (category == 8) {
                    // Category 8 covers card and points screens. It is reached from the "vipcard"
                    // host and from park "/pointquery".
                    if (type == 1) {
                        itemJsonObject.put("type", HomeWidgetUtil.CONSUME_SCORE);
                    } else if (type == 2) {
                        itemJsonObject.put("type", HomeWidgetUtil.CONSUMPTION_SCORE_LIST);
                    } else if (type == 3) {
                        itemJsonObject.put("type", HomeWidgetUtil.PARK_SCORE_LIST);
                    } else if (type == 4) {
                        itemJsonObject.put("type", HomeWidgetUtil.SCORE_QUEUE);
                    } else if (type == 5) {
                        itemJsonObject.put("type", HomeWidgetUtil.OPEN_VIP_CARD);
                    } else if (type == 6) {
                        itemJsonObject.put("type", HomeWidgetUtil.BIND_VIP_CARD);
                    } else if (type == 7) {
                        itemJsonObject.put("type", HomeWidgetUtil.USER_VIP_CARD);
                    } else if (type == 8) {
                        itemJsonObject.put("type", HomeWidgetUtil.POINT_EXCHANGE);
                    } else if (type == 9) {
                        itemJsonObject.put("type", HomeWidgetUtil.PAY_PASSWORD);
                    } else if (type == 10) {
                        itemJsonObject.put("type", HomeWidgetUtil.MODIFY_INFO);
                    }
                } else if (category == 9) {
                    if (type == 1) {
                        // Navigation renames "floorid" to "fid". x and y stay decoded strings, not
                        // numbers.
                        itemJsonObject.put("type", HomeWidgetUtil.NAVIGATION);
                        itemJsonObject.put("fid", map.containsKey("floorid") ? URLDecoder.decode(map.get("floorid"), "UTF-8") : "");
                        itemJsonObject.put("x", map.containsKey("x") ? URLDecoder.decode(map.get("x"), "UTF-8") : "");
                        itemJsonObject.put("y", map.containsKey("y") ? URLDecoder.decode(map.get("y"), "UTF-8") : "");
                    }
                } else if (category == 10) {
                    // Category 10 types 1 to 16 match the "user" paths of the first stage one for
                    // one; for example, "/acornmarket" (type 16) becomes ACORN_MARKET.
                    if (type == 1) {
                        itemJsonObject.put("type", HomeWidgetUtil.USER_PROMOTION_TICKETS);
                    } else if (type == 2) {
                        itemJsonObject.put("type", HomeWidgetUtil.USER_ACTIVITY_TICKETS);
                    } else if (type == 3) {
                        itemJsonObject.put("type", HomeWidgetUtil.USER_CASH_TICKETS);
                    } else if (type == 4) {
                        itemJsonObject.put("type", HomeWidgetUtil.USER_RAFFLE_TICKETS);
                    } else if (type == 5) {
                        itemJsonObject.put("type", HomeWidgetUtil.USER_SALE_ORDERS);
                    } else if (type == 6) {
                        itemJsonObject.put("type", HomeWidgetUtil.USER_PASSWORD_MODIFY);
                    } else if (type == 7) {
                        itemJsonObject.put("type", HomeWidgetUtil.USER_FOLLOW_SHOP);
                    } else if (type == 8) {
                        itemJsonObject.put("type", HomeWidgetUtil.USER_PARK_BIND);
                    } else if (type == 9) {
                        itemJsonObject.put("type", HomeWidgetUtil.USER_PARK_PAY_LIST);
                    } else if (type == 10) {
                        itemJsonObject.put("type", HomeWidgetUtil.USER_FOOD_QUEUE_LIST);
                    } else if (type == 11) {
                        itemJsonObject.put("type", HomeWidgetUtil.USER_FOOD_BOOK_LIST);
                    } else if (type == 12) {
                        itemJsonObject.put("type", HomeWidgetUtil.USER_FOOD_MENU_LIST);
                    } else if (type == 13) {
                        itemJsonObject.put("type", HomeWidgetUtil.MY_PAGE);
                    } else if (type == 14) {
                        itemJsonObject.put("type", HomeWidgetUtil.GROUPON_ORDER_LIST);
                    } else if (type == 15) {
                        itemJsonObject.put("type", HomeWidgetUtil.MIXC_TIME);
                    } else if (type == 16) {
                        itemJsonObject.put("type", HomeWidgetUtil.ACORN_MARKET);
                    }
                } else if (category == 11) {
                    if (type == 1) {
                        itemJsonObject.put("type", HomeWidgetUtil.MESSAGE_CENTER);
                    } else if (type == 2) {
                        itemJsonObject.put("type", HomeWidgetUtil.MALL_QA);
                    } else if (type == 3) {
                        itemJsonObject.put("type", HomeWidgetUtil.SHARE_APP);
                    }
                } else if (category == 12) {
                    if (type == 1) {
                        itemJsonObject.put("type", HomeWidgetUtil.GROUPON_ORDER_DETAIL);
                        itemJsonObject.put("gid", map.containsKey("gid") ? URLDecoder.decode(map.get("gid"), "UTF-8") : "");
                    }
                } else if (category == 13) {
                    if (type == 1) {
                        itemJsonObject.put("type", HomeWidgetUtil.MALL_ADDRESS_MAP);
                    } else if (type == 2) {
                        itemJsonObject.put("type", HomeWidgetUtil.LIFEHOUSE);
                    } else if (type == 3) {
                        // Both door paths share SHOP_LIST. The shoptype string "1" or "2" is the
                        // only difference between them.
                        itemJsonObject.put("type", HomeWidgetUtil.SHOP_LIST);
                        itemJsonObject.put("shoptype", "1");
                    } else if (type == 4) {
                        itemJsonObject.put("type", HomeWidgetUtil.SHOP_LIST);
                        itemJsonObject.put("shoptype", "2");
                    } else if (type == 5) {
                        itemJsonObject.put("type", HomeWidgetUtil.SMART_EYE);
                    } else if (type == 6) {
                        itemJsonObject.put("type", HomeWidgetUtil.ACTIVITY_MAGAZINE);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException is only logged. Keys written before it remain, and the item is still
            // returned.
            e.printStackTrace();
        }

        Common.println("itemJsonObject === " + itemJsonObject);
        // Returns the object that was passed in, so any other holder of that reference also sees
        // the new keys.
        return itemJsonObject;
    }

    /**
     * 获取信息
     *
     * @param jsonObject json对象
     * @param map        参数
     * @return
     */
    private static JSONObject getInfo(
            final JSONObject jsonObject, final Map<String, Integer> map) {

        // A new result object. The pass-through types below replace it with the input object
        // itself.
        JSONObject itemJsonObject = new JSONObject();

        try {
            // A null jsonObject yields an empty object.
            if (jsonObject != null) {

                Common.println("jsonObject == " + jsonObject);
                // category, type and id are unboxed from the map without checks, so a missing key
                // would throw NullPointerException. Both callers in this class always put all
                // three keys.
                int category = map.get("category");
                int type = map.get("type");
                int id = map.get("id");
                // cid and scid are optional and default to 0, which is what hot-recommend items
                // get.
                int cid = 0;
                if (map.containsKey("cid"))
                    cid = map.get("cid");
                int scid = 0;
                if (map.containsKey("scid"))
                    scid = map.get("scid");

                // Category 1 opens list screens; for example, type 9 returns only {"type":
                // FOOD_LIST}.
                if (category == 1) {
                    if (type == 1) {
                        itemJsonObject.put("type", HomeWidgetUtil.ACTIVITIES_LIST);
                        itemJsonObject.put("cid", cid);
                        itemJsonObject.put("scid", scid);
                    } else if (type == 2) {
                        itemJsonObject.put("type", HomeWidgetUtil.PREFERENTIAL_LIST);
                        itemJsonObject.put("cid", cid);
                        itemJsonObject.put("scid", scid);
                    } else if (type == 3) {
                        itemJsonObject.put("type", HomeWidgetUtil.GROUPON_LIST);
                    } else if (type == 4) {
                        itemJsonObject.put("type", HomeWidgetUtil.GROUPON_LIST);
                    } else if (type == 5) {
                        itemJsonObject.put("type", HomeWidgetUtil.SALE_LIST);
                    } else if (type == 6) {
                        itemJsonObject.put("type", HomeWidgetUtil.POINTS);
                    } else if (type == 7) {
                        itemJsonObject.put("type", HomeWidgetUtil.SHOP_LIST);
                    } else if (type == 8) {
                        itemJsonObject.put("type", HomeWidgetUtil.GAME_LIST);
                    } else if (type == 9) {
                        itemJsonObject.put("type", HomeWidgetUtil.FOOD_LIST);
                    } else if (type == 10) {
                        itemJsonObject.put("type", HomeWidgetUtil.MOVIE_LIST);
                    } else if (type == 11) {
                        // Types 11 and 12 build no new object. They set type to OPEN_NEW_WEBVIEW
                        // on the input and return the input itself, so every original field passes
                        // through and the caller's object is changed.
                        jsonObject.put("type", HomeWidgetUtil.OPEN_NEW_WEBVIEW);
                        itemJsonObject = jsonObject;
                    } else if (type == 12) {
                        jsonObject.put("type", HomeWidgetUtil.OPEN_NEW_WEBVIEW);
                        itemJsonObject = jsonObject;
                    } else if (type == 13) {
                        itemJsonObject.put("type", HomeWidgetUtil.SING_IN);
                    } else if (type == 14) {
                        itemJsonObject.put("type", HomeWidgetUtil.RED_PACKET);
                    } else if (type == 15) {
                        itemJsonObject.put("type", HomeWidgetUtil.LOGIN);
                    } else if (type == 16) {
                        itemJsonObject.put("type", HomeWidgetUtil.PARK_LIST);
                    } else if (type == 17) {
                        itemJsonObject.put("type", HomeWidgetUtil.SCORE_EXCHANGE_LIST);
                    } else if (type == 19) {
                        itemJsonObject.put("type", HomeWidgetUtil.MY_ACTIVITY_TICKET_LIST);
                    } else if (type == 20) {
                        itemJsonObject.put("type", HomeWidgetUtil.MAP);
                    } else if (type == 21) {
                        itemJsonObject.put("type", HomeWidgetUtil.VIP_CARD);
                    } else if (type == 22) {
                        itemJsonObject.put("type", HomeWidgetUtil.STORE_VALUE_CAED);
                    } else if (type == 23) {
                        itemJsonObject.put("type", HomeWidgetUtil.KEY_SERVICE);
                        itemJsonObject.put("value", jsonObject.optString("value"));
                    } else if (type == 26) {
                        // Type 26 reuses GROUPON_LIST and marks it with "iba" true; type 27 is
                        // AUCTION_LIST. webViewItem has no branch for 27 and maps 26 to
                        // QUEUE_FOOD_LIST instead.
                        itemJsonObject.put("type", HomeWidgetUtil.GROUPON_LIST);
                        itemJsonObject.put("iba", true);
                    } else if (type == 27) {
                        itemJsonObject.put("type", HomeWidgetUtil.AUCTION_LIST);
                    } else if (type == 90) {
                        itemJsonObject.put("type", HomeWidgetUtil.OPEN_URL);
                        // Type 90 copies the item's own "url" field, or "" if it is missing.
                        String url = jsonObject.optString("url");
                        itemJsonObject.put("url", url);
                    }
                } else if (category == 2) {
                    // Category 2 opens detail screens and, for most types, passes the numeric id
                    // that the caller read. A missing id arrives as 0.
                    if (type == 1) {
                        itemJsonObject.put("type", HomeWidgetUtil.ACTIVITIES_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 2) {
                        itemJsonObject.put("type", HomeWidgetUtil.PREFERENTIAL_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 3) {
                        itemJsonObject.put("type", HomeWidgetUtil.GROUPON_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 4) {
                        itemJsonObject.put("type", HomeWidgetUtil.GROUPON_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 5) {
                        itemJsonObject.put("type", HomeWidgetUtil.SALE_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 6) {
                        itemJsonObject.put("type", HomeWidgetUtil.POINTS);
                        itemJsonObject.put("id", id);
                    } else if (type == 7) {
                        itemJsonObject.put("type", HomeWidgetUtil.SHOP_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 8) {
                        itemJsonObject.put("type", HomeWidgetUtil.GAME_DETAILS);
                        // Game details need both the page url from the item and the id.
                        String url = jsonObject.optString("url");
                        itemJsonObject.put("url", url);
                        itemJsonObject.put("id", id);
                    } else if (type == 9) {
                        itemJsonObject.put("type", HomeWidgetUtil.FOOD_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 10) {
                        itemJsonObject.put("type", HomeWidgetUtil.MOVIE_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 11) {
                        jsonObject.put("type", HomeWidgetUtil.OPEN_NEW_WEBVIEW);
                        itemJsonObject = jsonObject;
                    } else if (type == 12) {
                        jsonObject.put("type", HomeWidgetUtil.OPEN_NEW_WEBVIEW);
                        itemJsonObject = jsonObject;
                    } else if (type == 13) {
                        itemJsonObject.put("type", HomeWidgetUtil.SING_IN);
                        itemJsonObject.put("id", id);
                    } else if (type == 14) {
                        itemJsonObject.put("type", HomeWidgetUtil.RED_PACKET);
                        itemJsonObject.put("id", id);
                    } else if (type == 15) {
                        itemJsonObject.put("type", HomeWidgetUtil.LOGIN);
                        itemJsonObject.put("id", id);
                    } else if (type == 16) {
                        itemJsonObject.put("type", HomeWidgetUtil.PARK_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 17) {
                        itemJsonObject.put("type", HomeWidgetUtil.SCORE_EXCHANGE_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 19) {
                        itemJsonObject.put("type", HomeWidgetUtil.MY_ACTIVITY_TICKET_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 20) {
                        itemJsonObject.put("type", HomeWidgetUtil.MAP);
                        itemJsonObject.put("id", id);
                    } else if (type == 21) {
                        itemJsonObject.put("type", HomeWidgetUtil.VIP_CARD);
                    } else if (type == 22) {
                        itemJsonObject.put("type", HomeWidgetUtil.STORE_VALUE_CAED);
                    } else if (type == 23) {
                        itemJsonObject.put("type", HomeWidgetUtil.KEY_SERVICE);
                        itemJsonObject.put("value", jsonObject.optString("value"));
                    } else if (type == 90) {
                        itemJsonObject.put("type", HomeWidgetUtil.OPEN_URL);
                        String url = jsonObject.optString("url");
                        itemJsonObject.put("url", url);
                    }
                } else if (category == 3) {
                    // Category 3 builds an embedded web page from the item's "url" and
                    // "activityName". The name is stored under "name", not the "title" key that
                    // webViewItem uses.
                    String url = jsonObject.optString("url");
                    String name = jsonObject.optString("activityName");
                    itemJsonObject.put("type", HomeWidgetUtil.OPEN_NEW_WEBVIEW);
                    itemJsonObject.put("id", id);
                    itemJsonObject.put("url", url);
                    itemJsonObject.put("name", name);
                } else if (category == 4) {
                    // Categories 4 and 5 take no data. Any other category, including 0 from a
                    // missing field, and any unlisted type return the empty object.
                    itemJsonObject.put("type", HomeWidgetUtil.LOGIN);
                } else if (category == 5) {
                    itemJsonObject.put("type", HomeWidgetUtil.FINSH_ACTIVITY);
                }
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and the partly filled result is still returned.
            e.printStackTrace();
        }

        return itemJsonObject;
    }

    /**
     * 蓝牙对象
     *
     * @param jsonObject
     * @param map
     * @return
     */
    private static JSONObject getBeaconsInfo(
            final JSONObject jsonObject, final Map<String, Integer> map) {

        // Beacon items have no category, so type alone selects the target. Most targets are the
        // same detail constants that getInfo uses in category 2.
        JSONObject itemJsonObject = new JSONObject();
        try {
            if (jsonObject != null) {
                // type and id must be in the map. reconstructionBeacons always puts both, using 0
                // for missing fields.
                int type = map.get("type");
                int id = map.get("id");
                // Example: {"t":7,"aid":12} arrives as type 7 and id 12 and returns SHOP_DETAILS
                // with id 12.
                if (type == 1) {
                    itemJsonObject.put("type", HomeWidgetUtil.ACTIVITIES_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 2) {
                    itemJsonObject.put("type", HomeWidgetUtil.PREFERENTIAL_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 3) {
                    itemJsonObject.put("type", HomeWidgetUtil.GROUPON_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 4) {
                    itemJsonObject.put("type", HomeWidgetUtil.GROUPON_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 5) {
                    itemJsonObject.put("type", HomeWidgetUtil.SALE_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 6) {
                    itemJsonObject.put("type", HomeWidgetUtil.POINTS);
                    itemJsonObject.put("id", id);
                } else if (type == 7) {
                    itemJsonObject.put("type", HomeWidgetUtil.SHOP_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 8) {
                    itemJsonObject.put("type", HomeWidgetUtil.GAME_DETAILS);
                    String url = jsonObject.optString("url");
                    itemJsonObject.put("url", url);
                    itemJsonObject.put("id", id);
                } else if (type == 9) {
                    itemJsonObject.put("type", HomeWidgetUtil.FOOD_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 10) {
                    itemJsonObject.put("type", HomeWidgetUtil.MOVIE_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 11) {
                    // As in getInfo, types 11 and 12 set type to OPEN_NEW_WEBVIEW on the input and
                    // return the input itself.
                    jsonObject.put("type", HomeWidgetUtil.OPEN_NEW_WEBVIEW);
                    itemJsonObject = jsonObject;
                } else if (type == 12) {
                    jsonObject.put("type", HomeWidgetUtil.OPEN_NEW_WEBVIEW);
                    itemJsonObject = jsonObject;
                } else if (type == 13) {
                    itemJsonObject.put("type", HomeWidgetUtil.SING_IN);
                    itemJsonObject.put("id", id);
                } else if (type == 14) {
                    itemJsonObject.put("type", HomeWidgetUtil.RED_PACKET);
                    itemJsonObject.put("id", id);
                } else if (type == 15) {
                    itemJsonObject.put("type", HomeWidgetUtil.LOGIN);
                    itemJsonObject.put("id", id);
                } else if (type == 16) {
                    itemJsonObject.put("type", HomeWidgetUtil.PARK_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 17) {
                    itemJsonObject.put("type", HomeWidgetUtil.SCORE_EXCHANGE_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 19) {
                    itemJsonObject.put("type", HomeWidgetUtil.MY_ACTIVITY_TICKET_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 20) {
                    itemJsonObject.put("type", HomeWidgetUtil.MAP);
                    itemJsonObject.put("id", id);
                } else if (type == 21) {
                    itemJsonObject.put("type", HomeWidgetUtil.VIP_CARD);
                } else if (type == 22) {
                    itemJsonObject.put("type", HomeWidgetUtil.STORE_VALUE_CAED);
                } else if (type == 23) {
                    itemJsonObject.put("type", HomeWidgetUtil.KEY_SERVICE);
                    itemJsonObject.put("value", jsonObject.optString("value"));
                } else if (type == 35) {
                    // Type 35 maps to SCORE_QUEUE and appears in no other table in this class.
                    itemJsonObject.put("type", HomeWidgetUtil.SCORE_QUEUE);
                } else if (type == 90) {
                    // Unlike getInfo, type 90 does not produce OPEN_URL here. The input is
                    // returned with type OPEN_NEW_WEBVIEW and keeps its own fields.
                    jsonObject.put("type", HomeWidgetUtil.OPEN_NEW_WEBVIEW);
                    itemJsonObject = jsonObject;
                }
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and the possibly partial result is still returned.
            e.printStackTrace();
        }
        // Unmatched types, including 0 from a missing "t", give an empty object.
        return itemJsonObject;
    }
}
