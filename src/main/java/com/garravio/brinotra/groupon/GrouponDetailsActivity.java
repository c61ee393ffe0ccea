/*
 * Shows one group-buy deal, fetched by its gid, and drives a buy button whose state follows the
 * deal's timing, stock and reminder flags. onCreate binds the views, then getDetails posts the
 * request, and setDetails parses the reply into fields and views. setDetails hands timing to
 * setGrouponBuyStatus, which picks one of six button states and, for flash-sale (ms) deals, may
 * start a once-a-second countdown runnable. The status logic and the countdown share the server
 * time strings, the local baseline cur and buyBtnCurStatus, which setBuyBtnText renders and
 * onClick reads. Taps open the large photo, the refund terms or the full shop list, request an
 * opening reminder, or open the purchase screen.
 */
package com.garravio.brinotra.groupon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.RichWebViewUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.GgsjcUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 团购详情
 */

public class GrouponDetailsActivity extends SNSFragmentActivity implements View.OnClickListener {
    /**
     * Read from the "gid" extra in onCreate, and stays 0 when the extra is absent. It is sent as
     * text in every request and passed on to sharing and purchase.
     */
    private int gid;// 团购券ID
    /**
     * Holds the launching intent at first, then is overwritten with each outgoing intent built by
     * joinGroupon and the shop item click.
     */
    private Intent intent;
    private ImageLoader loader;
    private Header header;
    private TextView footerPrice;// 团购价
    private TextView marketPrice;// 原价
    private TextView discount;// 折扣
    private TextView buyButton;// 购买按钮
    private TextView titleName;// 团购标题
    private TextView remainTime;// 剩余时间
    private TextView moreShops;// 更多商家
    private TextView content;// 团购详情
    private TextView useRule;// 使用规则
    private TextView grouponPurchase; // 团购已购买人数
    private ImageView freeBespeakIcon; // 免预约图标
    private WebView webview; // 显示富文本
    private LinearLayout supportedShopnsLin;// 适用商家列表
    private LoadingView loadingPage;// 加载提示页面

    private RelativeLayout groupNotice;// 共享经济
    private RelativeLayout returnContentRel;// 退款条款的布局
    /**
     * The "d" object of the details reply. It is null until a load succeeds, and joinGroupon
     * checks that before opening the purchase screen.
     */
    private JSONObject model;// 团购详情
    private JSONObject jsonObj;
    private TextView supportedShopFloor;// 商铺所在楼层
    private NetworkImageView networkImageView; // 团购Image
    /**
     * Holds the raw photo URL while it is stored as the image view's tag, then is replaced by the
     * getURLpng2jpg form used for the download.
     */
    private String strPhotoURL;// 大图
    private String strName;// 团购的名称
    private String strPrice;// 团购价格
    private LinearLayout supportedShopItem;// 适用商家条目
    private ImageView phoneImageView;// 电话按钮
    private TextView supportedShopName;// 适用商家名称
    /**
     * Screen width and half of it, set in initView and reused as the requested size when the photo
     * is downloaded.
     */
    private int imgBgWidth;// 图片背景的宽度
    private int imgBgHeight;// 图片背景的高度
    private String refundHtml;// 退款条款
    /**
     * The "sl" shop list, filled by addSupportedShops; its JSON text is handed to the full shop
     * list screen.
     */
    private JSONArray arr;
    /**
     * Share links read from the reply. They stay null until details load, and the share button
     * passes them on as they are.
     */
    private String sina, weixin, QQUrl, shareUrl;
    /**
     * True when the deal's "ms" flag is 1. It selects the countdown path in setGrouponBuyStatus
     * and the seckill icon in setDetails.
     */
    private boolean isMS;
    /**
     * Button states chosen by setGrouponBuyStatus and the countdown. Only GROUPON_OPEN_REMIND and
     * GROUPON_BUY_NOW enable the button and have a click action.
     */
    private static final int GROUPON_NO_OPEN_REMIND = 0; // 团购开团提醒不可设置提醒
    private static final int GROUPON_OPEN_REMIND = 1; // 团购开团提醒可设置提醒
    private static final int GROUPON_REMIND_ALREADY = 2; // 团购开团提醒已设置提醒
    private static final int GROUPON_ABOUT_TO_BIGIN = 3; // 团购即将开团
    private static final int GROUPON_BUY_NOW = 4; // 立即去团
    private static final int GROUPON_ALREAY_OUT = 5; // 已经抢完
    /**
     * Both flags come from the reply; setGrouponOpenRemind sets remsta to 1 after a successful
     * reminder request.
     */
    private int remsta = 0; // 是否设置提醒
    private int rem = 0; // 是否可以提醒
    /**
     * Server date strings parsed as yyyy-MM-dd HH:mm:ss; curTime is the server clock at the time
     * of the reply.
     */
    private String curTime;
    private String startTime;
    private String endTime;
    private String remindTime;
    /**
     * Starts at GROUPON_NO_OPEN_REMIND (0), so a tap before the details load reaches only the
     * logging branch of onClick.
     */
    private int buyBtnCurStatus = 0; // 团购购买按钮的当前状态
    /**
     * Local clock at the first setCur call. The code adds the local time elapsed since then to the
     * server's curTime, so the countdown follows the server clock without another request.
     */
    private long cur = 0;
    /**
     * Id of the first listed shop, set by addSupportedShops; it stays 0 when the shop list fails
     * to parse.
     */
    private int sid; // 适用商家的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupon_details);

        // The image loader must exist before setDetails starts the photo download.
        loader = DownImage.getInstance(this).getImageLoader();

        Common.println("GrouponDetailsActivity-团购详情\n");
        intent = getIntent();
        gid = intent.getIntExtra("gid", gid);

        // initView must run first, because getDetails and setOnClickListener both use the views it
        // looks up.
        initView();
        getDetails();
        setOnClickListener();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 隐藏软盘
        SystemInfoUtil.closeBoard(GrouponDetailsActivity.this);
    }


    /**
     * 设置所有的点击事件
     */
    private void setOnClickListener() {
        // 查看更多
        moreShops.setOnClickListener(this);
        // 查看大图
        networkImageView.setOnClickListener(this);
        // 返回
        header.setLeftClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 分享
        header.setRightClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs the share action, then shares using the links from the last successful
                // load; before any load these are still null.
                Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.GrouponShared,
                        getLocalClassName());
                share(sina, weixin, shareUrl, QQUrl, SNSUtil.GROUPON, "" + gid, strName,
                        UserActions.UserActionEnum.GrouponShared);
            }
        });

        loadingPage.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A retry repeats the whole request from the loading view's failed state.
                getDetails();
            }
        });
        // 購買按鈕
        buyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tag holds the photo URL as received, set in setDetails before the URL is rewritten
        // for download. Before any load the tag is null.
        if (v.getId() == R.id.groupon_image) {// 查看大图
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd,
                    getLocalClassName());
            DownImage.getInstance(this).viewPhotos(v.getTag());
        } else if (v.getId() == R.id.groupon_return_content) {// 退款条款介绍
            Common.println("===>>> refundHtml: " + refundHtml);
            // refundHtml comes from the "ep" field and stays null until a load reaches the end of
            // setDetails.
            Intent intent = new Intent(this, GrouponRefundIntroductionActivity.class);
            intent.putExtra("html", refundHtml);
            startActivity(intent);
        } else if (v.getId() == R.id.groupon_details_more_shops) {// 查看更多
            Intent intent = new Intent(this, GrouponAppropriateShopListActivity.class);
            // The shop array travels as its JSON text. If no list has been parsed, arr is null and
            // the extra is the text "null".
            intent.putExtra("slArray", arr + "");
            startActivity(intent);
        } else if (v.getId() == R.id.groupon_details_footer_buy) {// 购买
            // Only the two enabled states act; any other state just logs.
            switch (buyBtnCurStatus) {
                case GROUPON_OPEN_REMIND: // 团购开团提醒可设置提醒
                    setGrouponOpenRemind();
                    break;
                case GROUPON_BUY_NOW: // 立即去团
                    joinGroupon();
                    break;
                default:
                    Common.println("buyBtnCurStatus error: " + buyBtnCurStatus);
                    break;
            }
        }
    }

    /**
     * 设置团购开团提醒
     */
    private void setGrouponOpenRemind() {
        // Does nothing unless the user is logged in, and no prompt is shown here.
        if (UserUtil.isLogin(this)) {
            Map<String, String> map = new HashMap<>();
            map.put("gid", gid + "");
            WebAPI.getInstance(this).requestPost(Constant.SET_GROUPON_REMIND, map,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String res) {
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                // A result of 1 marks success. The reminder is then recorded
                                // locally, and the button turns to the disabled already-set state
                                // without a reload.
                                if (1 == CheckCallback.checkHttpResult(GrouponDetailsActivity.this,
                                        jsonObject)) {
                                    remsta = 1;
                                    buyBtnCurStatus = GROUPON_REMIND_ALREADY;
                                    setBuyBtnText();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError err) {
                            // The toast shows only when no error object is passed; a non-null
                            // error is just logged.
                            if (err != null) {
                                Common.println("err: " + err.getMessage());
                            } else {
                                Toast.makeText(GrouponDetailsActivity.this, getResources().getString(R.string.groupon_details_activity_network_worry), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    private void initView() {

        header = (Header) findViewById(R.id.groupon_details_header);
        header.setHeaderText(R.string.groupon_details_activity_group_buy_detail);
        header.setRightText(R.string.groupon_details_activity_share);
        loadingPage = (LoadingView) findViewById(R.id.loadingpage);

        // The refund row and the notice are looked up before the other views so the notice's
        // visibility can be settled early.
        returnContentRel = (RelativeLayout) findViewById(R.id.groupon_return_content);
        groupNotice = (RelativeLayout) findViewById(R.id.group_notice);

        // 共享经济
        if (GgsjcUtil.isGgsjcByMid(this)) {
            // The notice is only ever made visible here; otherwise it keeps the visibility set in
            // the layout.
            groupNotice.setVisibility(View.VISIBLE);
        }

        // The refund row shares the activity's onClick with the photo, more-shops and buy views.
        returnContentRel.setOnClickListener(this);
        networkImageView = (NetworkImageView) findViewById(R.id.groupon_image);
        footerPrice = (TextView) findViewById(R.id.groupon_details_footer_price);
        marketPrice = (TextView) findViewById(R.id.groupon_details_footer_marketprice);
        discount = (TextView) findViewById(R.id.groupon_detail_discount);
        buyButton = (TextView) findViewById(R.id.groupon_details_footer_buy);
        titleName = (TextView) findViewById(R.id.groupon_details_titlename);
        remainTime = (TextView) findViewById(R.id.groupon_details_remain_time);
        moreShops = (TextView) findViewById(R.id.groupon_details_more_shops);
        content = (TextView) findViewById(R.id.groupon_details_content);
        useRule = (TextView) findViewById(R.id.groupon_details_use_rule);
        freeBespeakIcon = (ImageView) findViewById(R.id.free_bespeak_icon);
        grouponPurchase = (TextView) findViewById(R.id.groupon_purchase);
        webview = (WebView) findViewById(R.id.webview);
        supportedShopnsLin = (LinearLayout) findViewById(R.id.groupon_details_shop_supported);
        loadingPage = (LoadingView) findViewById(R.id.loadingpage);

        // 動態設置ImageView的高度，寬度為全屏，高度為寬度一半
        imgBgWidth = Common.getWidth(this);
        // For a 1080-pixel screen this gives a 1080 x 540 box. The same numbers are passed to
        // batchDownloadImg, so the download matches the box.
        imgBgHeight = imgBgWidth / 2;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgBgWidth, imgBgHeight);
        networkImageView.setLayoutParams(lp);
        // CENTER_CROP fills the 2:1 box and trims any part of the photo that falls outside it.
        networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * 获取团购详细信息
     */
    public void getDetails() {
        // The spinner shows until setDetails hides the whole view on success or the error listener
        // stops it.
        loadingPage.setShowLoading(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("gid", gid + "");
        WebAPI.getInstance(getApplicationContext()).requestPost(Constant.GET_GROUPONDETAILS_V2, map, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        Common.println("==============================\n result: " + result);
                        // Parsing, view updates and the status logic all run from this callback.
                        setDetails(result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Stopping the spinner leaves the loading view in its failed state, where
                        // the load-fail listener set in setOnClickListener calls getDetails again.
                        loadingPage.setShowLoading(false);
                        if (error != null) {
                            Common.println(error.getMessage());
                        }
                    }
                });

    }

    /**
     * Parses the raw reply body and fills the views. A result code other than 1 puts the server's
     * message in the loading view, which stays on screen.
     */
    public void setDetails(String str) {
        try {
            jsonObj = new JSONObject(str);
            int resultCode = CheckCallback.checkHttpResult(this, jsonObj);
            if (resultCode == 1) {

                // The loading view is hidden before the fields are read, so if a later step
                // throws, the catch block has to make it visible again.
                loadingPage.setVisibility(View.GONE);
                sina = jsonObj.optString("sr");
                shareUrl = jsonObj.optString("wu");
                weixin = jsonObj.optString("wr");
                QQUrl = jsonObj.optString("au");
                // getJSONObject and getString throw on missing keys ("d", "op", "chtml"). The
                // catch then shows the loading view again in its failed state.
                model = jsonObj.getJSONObject("d");
                rem = model.optInt("rem"); // 是否能提醒(rem 0为不可以开团提醒 1为可以开团提醒).
                remsta = model.optInt("remsta"); // 是否已设置提醒(remsta = 0为未设置 remsta =
                // 1为已设置).
                int r = model.optInt("r"); // 预约标识
                isMS = model.optInt("ms") == 1 ? true : false; // 是否是秒杀(ms = 1是秒杀)
                // 根据条件设置图标
                if (isMS) {
                    // The flash-sale icon takes priority over the r flag. An r of 1 hides the
                    // icon, and any r other than 0 or 1 leaves it unchanged.
                    freeBespeakIcon.setVisibility(View.VISIBLE);
                    freeBespeakIcon.setBackground(getResources().getDrawable(R.drawable.ic_seckill));
                } else if (r == 0) {
                    freeBespeakIcon.setVisibility(View.VISIBLE);
                    freeBespeakIcon.setBackground(getResources().getDrawable(R.drawable.ic_nobespeak));
                } else if (r == 1) {
                    freeBespeakIcon.setVisibility(View.GONE);
                }
                // These four strings drive all timing below, so they must be set before
                // setGrouponBuyStatus runs.
                curTime = model.optString("ct"); // 团购的当前时间
                startTime = model.optString("startt"); // 团购开始时间
                endTime = model.optString("endt"); // 团购的结束时间
                remindTime = model.optString("rt"); // 团购的提醒时间
                Common.println("当前时间：" + curTime + ", 开始时间：" + startTime + ", 结束时间：" + endTime);
                int storeCount = model.optInt("rc"); // 库存
                strPhotoURL = model.optString("p"); // 大图
                int isExpire = model.optInt("et"); // 是否已过期
                networkImageView.setTag(strPhotoURL);
                strName = model.optString("n");
                titleName.setText(strName);
                // For mid "47" the purchase count view is left untouched. For any other mid it
                // shows when bc is above 0 and is hidden otherwise.
                if (!Common.getMid(this).equals("47")) {
                    if (model.optInt("bc") > 0) {
                        grouponPurchase.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.ic_user), null, null, null);
                        grouponPurchase.setText("  " + model.optInt("bc") + getResources().getString(R.string.groupon_details_activity_group_buy_person_number));
                        grouponPurchase.setTextColor(getResources().getColor(R.color.text_666666));
                    } else {
                        grouponPurchase.setVisibility(View.GONE);
                    }

                }
                strPrice = model.optString("gp");
                // The discount is shown in tenths of full price: gp 68 and op 100 give a ratio of
                // 0.68. Multiplying by 100 and dividing by 10 gives 6.8, which decimalPlace keeps
                // to one place.
                double ratio = model.optDouble("gp") / model.optDouble("op");
                double discountScore = ratio * 100 / 10;
                String discountText = Common.decimalPlace(String.valueOf(discountScore), 1);
                discount.setText(discountText + getResources().getString(R.string.groupon_details_activity_discount));
                // getString returns a non-string value as text, and it throws when "d" is missing.
                useRule.setText(model.getString("d")); // 使用规则
                // 获取大图Image
                strPhotoURL = DownImage.getInstance(this).getURLpng2jpg(strPhotoURL);
                DownImage.getInstance(this).batchDownloadImg(loader, networkImageView, strPhotoURL,
                        imgBgWidth, imgBgHeight);
                // This must come after the time fields, rem, remsta and isMS above, since it reads
                // them all.
                setGrouponBuyStatus(isExpire, storeCount);
                // 套餐中添加团购价原价的显示
                footerPrice.setText(strPrice);
                marketPrice.setText(model.getString("op"));
                marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 刪除線

                // The refund row shows only when rf is exactly 1.
                int rf = model.optInt("rf");
                if (rf == 1) {
                    returnContentRel.setVisibility(View.VISIBLE);
                } else {
                    returnContentRel.setVisibility(View.GONE);
                }
                // The html passed on is the same "chtml" value that addOrderDetails checks again
                // with optString.
                String html = model.getString("chtml");
                addOrderDetails(html);
                // Shop list errors are caught inside addSupportedShops, so refundHtml is still
                // read below.
                addSupportedShops();
                refundHtml = model.optString("ep");

            } else {
                loadingPage.setMessage(CheckCallback.getMessage(this, jsonObj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON error brings the loading view back in its stopped state, even after some
            // views were already filled.
            loadingPage.setVisibility(View.VISIBLE);
            loadingPage.setShowLoading(false);
        }
    }

    /**
     * 设置当前团购状态
     */
    private void setGrouponBuyStatus(int isExpire, int storeCount) {
        Common.println("详情---------------当前时间：" + curTime + ", 开始时间：" + startTime + ", 结束时间：" + endTime);
        // ct is the server's current time moved forward by the local time elapsed since cur. For
        // example, if curTime is 10:00:00 and cur was set 5 s ago, ct is 10:00:05. On the first
        // call cur is set just now, so ct is about curTime in millis.
        setCur(System.currentTimeMillis());
        long ct = transferToMillis(curTime) + System.currentTimeMillis() - cur;
        long st = transferToMillis(startTime);
        transferToMillis(endTime);
        // 秒杀
        if (isMS) {
            // These checks compare the server's curTime string at minute precision, not ct. With
            // rem 0 no reminder is possible. Otherwise, once curTime is past remindTime the deal
            // shows as about to begin whatever remsta says; before that, remsta picks already-set
            // or set-reminder.
            if (compare(curTime, startTime) < 0) {// 未开始--秒杀
                if (rem == 0) {
                    buyBtnCurStatus = GROUPON_NO_OPEN_REMIND;
                } else {
                    if (remsta == 1) {
                        if (compare(curTime, remindTime) > 0) {
                            buyBtnCurStatus = GROUPON_ABOUT_TO_BIGIN;
                        } else {
                            buyBtnCurStatus = GROUPON_REMIND_ALREADY;
                        }
                    } else {
                        if (compare(curTime, remindTime) > 0) {
                            buyBtnCurStatus = GROUPON_ABOUT_TO_BIGIN;
                        } else {
                            buyBtnCurStatus = GROUPON_OPEN_REMIND;
                        }
                    }
                }
                // Seconds until the start. For example, 5400 s is 90 minutes, so the static start
                // time shows; 1800 s is 30 minutes, so the ticking countdown starts.
                long timeDifference = (st - ct) / 1000;
                Common.println("剩余时间：" + timeDifference / 60 + "分钟");
                if (timeDifference / 60 >= 60) {//大于1小时则显示正在秒杀的时间
                    // The static text names today, tomorrow or the month and day of the start,
                    // followed by its hour and minute.
                    if (Common.checkDataIsToday(startTime)) {
                        remainTime.setText(getResources().getString(R.string.groupon_details_activity_today) + Common.formatDateTime(startTime, "HH:mm") + getResources().getString(R.string.groupon_details_activity_start_buy));
                    } else {
                        if (Common.checkDataIsTomorrow(startTime)) {
                            remainTime
                                    .setText(getResources().getString(R.string.groupon_details_activity_tomorrow) + Common.formatDateTime(startTime, "HH:mm")
                                            + getResources().getString(R.string.groupon_details_activity_start_buy));
                        } else {
                            remainTime.setText(Common.formatDateTime(startTime, "MM-dd HH:mm") + getResources().getString(R.string.groupon_details_activity_start_buy));
                        }
                    }
                } else {
                    // run() posts itself, so this call starts the once-a-second countdown on the
                    // handler's thread.
                    runnable.run();
                }
            } else if (compare(curTime, startTime) >= 0 && compare(curTime, endTime) < 0) {
                // Stock matters only once the sale is live, so before the start a sold-out flash
                // sale still shows its reminder state.
                if (storeCount <= 0) {// 已抢完
                    buyBtnCurStatus = GROUPON_ALREAY_OUT;
                    remainTime.setText(getResources().getString(R.string.groupon_details_activity_has_gone));
                } else {// 立即抢购
                    buyBtnCurStatus = GROUPON_BUY_NOW;
                    // The runnable's after-start branch counts down to endTime and stops itself
                    // when stock or time runs out.
                    runnable.run();
                }
            } else {// 团购结束，已过期
                buyBtnCurStatus = GROUPON_ALREAY_OUT;
                remainTime.setText(getResources().getString(R.string.groupon_details_activity_has_gone));
            }
        } else { // 普通团购
            // Ordinary deals check stock first, so a sold-out deal shows as gone whatever its
            // dates. They never start the countdown.
            if (storeCount <= 0) {
                buyBtnCurStatus = GROUPON_ALREAY_OUT;
            } else {
                int startCompare = compare(curTime, startTime);
                Common.println("compare(curTime, startTime):" + startCompare);
                if (startCompare < 0) {// 未开始
                    if (rem == 0) {
                        buyBtnCurStatus = GROUPON_NO_OPEN_REMIND;
                    } else {
                        if (remsta == 1) {
                            if (compare(curTime, remindTime) > 0) {
                                buyBtnCurStatus = GROUPON_ABOUT_TO_BIGIN;
                            } else {
                                buyBtnCurStatus = GROUPON_REMIND_ALREADY;
                            }
                        } else {
                            if (compare(curTime, remindTime) > 0) {
                                buyBtnCurStatus = GROUPON_ABOUT_TO_BIGIN;
                            } else {
                                buyBtnCurStatus = GROUPON_OPEN_REMIND;
                            }
                        }
                    }
                    remainTime.setText(Common.formatDateTime(startTime, "MM-dd HH:mm" + getResources().getString(R.string.groupon_details_activity_start_buy)));
                } else if (compare(curTime, startTime) >= 0 && compare(curTime, endTime) < 0) {
                    buyBtnCurStatus = GROUPON_BUY_NOW;
                    // The time left until the end is formatted by Common.daysBetweenWithHour and
                    // shown once, with no ticking.
                    remainTime.setText(getResources().getString(R.string.groupon_details_activity_distance_end) + Common.daysBetweenWithHour(endTime, this));
                } else {// 团购结束，已过期
                    buyBtnCurStatus = GROUPON_ALREAY_OUT;
                    remainTime.setText(getResources().getString(R.string.groupon_details_activity_has_gone));
                }
            }
        }
        // Renders the chosen state; once the countdown has started, later ticks may change it
        // again.
        setBuyBtnText();
    }

    /**
     * 设置购买按钮文字
     */
    private void setBuyBtnText() {
        // Maps buyBtnCurStatus to the enabled flag, background and label. Not-remindable and
        // about-to-begin share the same disabled look and label.
        switch (buyBtnCurStatus) {
            case GROUPON_NO_OPEN_REMIND: // 团购开团提醒不可设置提醒
                buyButton.setEnabled(false);
                buyButton.setBackgroundResource(R.drawable.gray_radius_2);
                buyButton.setText(getResources().getString(R.string.groupon_details_activity_will_open_group));
                break;
            case GROUPON_OPEN_REMIND: // 团购开团提醒可设置提醒
                buyButton.setEnabled(true);
                buyButton.setBackgroundResource(R.drawable.red_radius_2);
                buyButton.setText(getResources().getString(R.string.groupon_details_activity_open_group_remind));
                break;
            case GROUPON_REMIND_ALREADY: // 团购开团提醒已设置提醒
                buyButton.setEnabled(false);
                buyButton.setBackgroundResource(R.drawable.gray_radius_2);
                buyButton.setText(getResources().getString(R.string.groupon_details_activity_set_remind));
                break;
            case GROUPON_ABOUT_TO_BIGIN: // 团购即将开团
                buyButton.setEnabled(false);
                buyButton.setBackgroundResource(R.drawable.gray_radius_2);
                buyButton.setText(getResources().getString(R.string.groupon_details_activity_will_open_group));
                break;
            case GROUPON_BUY_NOW: // 立即去团
                buyButton.setEnabled(true);
                buyButton.setBackgroundResource(R.drawable.red_radius_2);
                buyButton.setText(getResources().getString(R.string.groupon_details_activity_immediately_buy));
                break;
            case GROUPON_ALREAY_OUT: // 已经抢完
                buyButton.setEnabled(false);
                buyButton.setBackgroundResource(R.drawable.gray_radius_2);
                buyButton.setText(getResources().getString(R.string.groupon_details_activity_has_gone));
                break;
            default:
                Common.println("buyBtnCurStatus error: " + buyBtnCurStatus);
                break;
        }
    }

    /**
     * 跳转团购购买
     */
    private void joinGroupon() {
        // Without a loaded model nothing happens. A user who is not logged in gets through only
        // when the soft-login setting is on.
        if (model != null) {
            if (ReleaseConfig.isOpenGrouponSoftLogin(this) || UserUtil.isLogin(this)) {
                Common.println("joinGroupon-title: " + strName);
                intent = new Intent(GrouponDetailsActivity.this, GrouponBuyActivity.class);
                intent.putExtra("gid", gid);
                // Stock is read again from the model at tap time, and type is always 1 from this
                // screen.
                intent.putExtra("storeCount", model.optInt("rc"));
                intent.putExtra("type", 1);
                intent.putExtra("name", strName);
                intent.putExtra("price", strPrice);
                intent.putExtra("sid", sid); // 适用商家的id
                startActivity(intent);
            }
        }
    }

    /**
     * 显示图文详情
     */
    private void addOrderDetails(String html) {
        // 优惠券详情
        if (TextUtils.isEmpty(model.optString("c"))) {
            // The first check decides by the plain text "c", and the second decides by "chtml" and
            // overrides it. A non-empty chtml therefore shows the web view, and an empty chtml
            // shows the text view, even when "c" is empty too.
            content.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
            content.setText(model.optString("c"));
        }

        if (TextUtils.isEmpty(model.optString("chtml"))) {
            webview.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        } else {
            webview.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            // 清除原有内容
            webview.removeAllViews();
            RichWebViewUtil.setWebView(this, webview, html);
        }
    }

    /**
     * 展示可适合用的店铺
     */
    private void addSupportedShops() {
        try {
            // getJSONArray throws when "sl" is missing or not an array. The catch then leaves the
            // shop area as it was, because it has not been cleared yet.
            arr = model.getJSONArray("sl");
            // Only one shop row is drawn, so the container is cleared first; otherwise a reload
            // would stack rows.
            supportedShopnsLin.removeAllViews();
            View view = LayoutInflater.from(this).inflate(R.layout.groupon_details_shopitem, null);
            supportedShopName = (TextView) view.findViewById(R.id.groupon_details_shopitem_name);
            supportedShopFloor = (TextView) view.findViewById(R.id.groupon_details_shopitem_floor);
            phoneImageView = (ImageView) view.findViewById(R.id.groupon_details_shopitem_phone_img);
            supportedShopItem = (LinearLayout) view.findViewById(R.id.groupon_details_shopitem_shop);

            // An empty array makes getJSONObject(0) throw after the container was cleared, so the
            // area stays empty and moreShops keeps its earlier state. A shop with sn "A" and mn
            // "B" reads A(B).
            supportedShopName.setText(String.format("%s(%s)", arr.getJSONObject(0).getString("sn"), arr.getJSONObject(0).getString("mn")));
            if (arr.getJSONObject(0).optString("f") == null || arr.getJSONObject(0).optString("f").equals("")) {
                supportedShopFloor.setVisibility(View.GONE);
            } else {
                supportedShopFloor.setText(arr.getJSONObject(0).optString("f"));
            }
            // sid feeds the shop item's tag, which the click turns back into an int, and the
            // purchase intent built in joinGroupon.
            sid = arr.getJSONObject(0).getInt("id");
            supportedShopItem.setTag(sid);
            supportedShopItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GrouponDetailsActivity.this.intent = new Intent(GrouponDetailsActivity.this, ShopDetailsActivityV5.class);
                    GrouponDetailsActivity.this.intent.putExtra("sid", Integer.parseInt(v.getTag().toString()));
                    startActivity(GrouponDetailsActivity.this.intent);
                }
            });

            // Declared final so the click listener below can capture it.
            final String tel = arr.getJSONObject(0).optString("tel");
            // The literal "null" is also treated as no phone, since optString returns the text
            // form of a JSON null.
            if (TextUtils.isEmpty(tel) || "null".equals(tel)) {
                phoneImageView.setVisibility(View.GONE);
            }
            phoneImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap logs a phone-call action, then dials the captured number or shows
                    // the no-phone toast when the number is empty.
                    Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.PhoneCall,
                            getLocalClassName());
                    if (tel != null && !TextUtils.isEmpty(tel)) {
                        Common.callPhone(tel, GrouponDetailsActivity.this);
                    } else {
                        Toast.makeText(GrouponDetailsActivity.this, getResources().getString(R.string.groupon_details_activity_not_remain_phone), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            supportedShopnsLin.addView(view);

            // The link appears only for two or more shops and shows the full count, including the
            // one already drawn, so 3 shops in "sl" put 3 in the text.
            if (arr.length() > 1) {
                moreShops.setVisibility(View.VISIBLE);
                moreShops.setText(getResources().getString(R.string.groupon_details_activity_look_all) + arr.length() + getResources().getString(R.string.groupon_details_activity_commercial_tenant));
            } else {
                moreShops.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * String转时间戳
     */
    @SuppressLint("SimpleDateFormat")
    private long transferToMillis(String time) {
        // Parses in the device's default time zone. All four times go through it, so their
        // differences do not depend on the zone. A fresh formatter is made on each call, so no
        // formatter state is shared between calls.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Returned as 0 when the text fails to parse.
        long millis = 0;
        try {
            millis = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    private void setCur(long c) {
        // Only the first call sets the baseline; later calls keep it, so elapsed time is measured
        // from the first status check.
        if (cur == 0) {
            cur = c;
        }
    }

    /**
     * 日期比较
     */
    private int compare(String date1, String date2) {
        // Stays 11 when either string fails to parse, and callers that test for a value above 0
        // read that as later.
        int result = 11;
        // The pattern stops at minutes, and parse reads only the leading part of the text. Strings
        // with seconds therefore compare with the seconds ignored: 10:00:59 and 10:00:01 give 0.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if (dt1.getTime() > dt2.getTime()) {
                result = 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                result = -1;
            } else {
                result = 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Created along with the activity, so it runs its callbacks on the thread that created the
     * activity.
     */
    private Handler handler = new Handler();
    /**
     * Each tick rebuilds ct, st, et and rt in millis from the stored strings and the cur baseline.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself before doing any work, so the countdown ticks once a second until
            // the deal ends or onDestroy removes the callback; a second run() call adds a second chain, and the
            // display then updates twice per second.
            handler.postDelayed(this, 1000);
            setCur(System.currentTimeMillis());
            long ct = transferToMillis(curTime) + System.currentTimeMillis() - cur;
            long st = transferToMillis(startTime);
            long et = transferToMillis(endTime);
            long rt = transferToMillis(remindTime);
            // 缺少rc
            if (ct <= st) {
                // Before the start only minutes and seconds are shown; for example, 1505 s left
                // reads 25:05.
                long timeDifference = (st - ct) / 1000;
                long minute = (timeDifference % (60 * 60) / 60);
                long second = timeDifference % 60;
                String minuteStr = minute < 10 && minute >= 0 ? "0" + minute : minute + "";
                String secondStr = second < 10 && second >= 0 ? "0" + second : second + "";
                remainTime.setText(getResources().getString(R.string.groupon_details_activity_distance_start) + minuteStr + ":" + secondStr);
                // The same reminder rules as in setGrouponBuyStatus, but compared in millis
                // against the advancing ct.
                if (rem == 0) {
                    buyBtnCurStatus = GROUPON_NO_OPEN_REMIND;
                } else {
                    if (remsta == 1) {
                        if (ct - rt > 0) {
                            buyBtnCurStatus = GROUPON_ABOUT_TO_BIGIN;
                        } else {
                            buyBtnCurStatus = GROUPON_REMIND_ALREADY;
                        }
                        setBuyBtnText();
                    } else {
                        if (ct - rt > 0) {
                            buyBtnCurStatus = GROUPON_ABOUT_TO_BIGIN;
                        } else {
                            buyBtnCurStatus = GROUPON_OPEN_REMIND;
                        }
                        setBuyBtnText();
                    }
                }
            } else {
                // After the start, counts down to the end. 90061 s splits into 01 day 01 hour 01
                // minute 01 second. Values below 10 get a leading zero. Once sold out or past the
                // end, the deal shows as gone and the countdown stops.
                if (model.optInt("rc") <= 0 || ct >= et) {
                    buyBtnCurStatus = GROUPON_ALREAY_OUT;
                    setBuyBtnText();
                    remainTime.setText(getResources().getString(R.string.groupon_details_activity_has_gone));
                    handler.removeCallbacks(this);
                    return;
                }
                long timeDifference = (et - ct) / 1000;
                long day = timeDifference / (24 * 60 * 60);
                long hour = timeDifference % (24 * 60 * 60) / (60 * 60);
                long minute = (timeDifference % (60 * 60) / 60);
                long second = timeDifference % 60;
                String dayStr = day < 10 && day >= 0 ? "0" + day : day + "";
                String hourStr = hour < 10 && hour >= 0 ? "0" + hour : hour + "";
                String minuteStr = minute < 10 && minute >= 0 ? "0" + minute : minute + "";
                String secondStr = second < 10 && second >= 0 ? "0" + second : second + "";
                // While ticking after the start, this status is set on every tick while stock
                // remains and the end time has not passed.
                buyBtnCurStatus = GROUPON_BUY_NOW;
                setBuyBtnText();
                remainTime.setText(getResources().getString(R.string.groupon_details_activity_distance_end) + dayStr + getResources().getString(R.string.common_day) + hourStr + getResources().getString(R.string.common_hours) + minuteStr + getResources().getString(R.string.common_minute) + secondStr + getResources().getString(R.string.common_second));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown tick so it cannot update views after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
    }

}
