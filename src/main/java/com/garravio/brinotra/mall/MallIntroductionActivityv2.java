/*
 * Shows a mall's introduction screen. On creation it binds the layout's views, registers this
 * activity as their click listener, then posts a request for the mall's details. The success
 * callback fills the text views, hides optional rows whose fields are empty, and keeps route text,
 * links, the photo address and coordinates in fields. onClick later reads those fields: it
 * forwards route data and coordinates to the map activity, opens links in the web view activity,
 * and uses mState to switch the description between a capped and a full height.
 */
package com.garravio.brinotra.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.more.ShareAppAcitivity_v2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商场信息页面
 */
public class MallIntroductionActivityv2 extends BaseActivity implements View.OnClickListener {

    private static final int IMG = 2;
    private static final int SHRINK_UP_STATE = 1; //收起状态
    private static final int SPREAD_STATE = 2; //展开状态
    private static final int SHOW_CONTENT_NONE_STATE = 0;//没有内容
    /**
     * Line cap applied to info when it is collapsed; expanding lifts the cap to Integer.MAX_VALUE.
     */
    private static final int VIDEO_CONTENT_DESC_MAX_LINE = 5; //最大行数

    private String strMallName;
    private ImageView img, showMoreInfo, imgShrinkUp;
    private TextView name, time, phoneNum, sina, weixin, tencent, header, info, address, subway, bus, driving, website;
    private LinearLayout back, marketAddress, weixinlayout, sinaLayout, tencentLayout, callTel, websiteLayout;
    private Button share;
    private double dLat, dLng;// 纬度，经度
    /**
     * Filled only by the success callback of getData, so before a response arrives the strings are
     * null and the coordinates above are 0.0.
     */
    private String phoneNumber, infoText, imgUri, driveData, subwayData, busData, wc, web, sinaUrl, tw;
    private LoadingView mLoadingView;
    /**
     * Only the shrink_up and show_more handlers change this, so the first tap on show_more expands
     * the description.
     */
    private int mState = SHRINK_UP_STATE; //当前状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_introduction_v2);

        // Views must be found before listeners are attached, and before getData, because its
        // callback writes into these view fields.
        getViews();
        setOnClickListener();
        getData();
    }

    private void getViews() {
        mLoadingView = (LoadingView) findViewById(R.id.scheduled_loading);
        // Retrying after a failed load re-runs the whole request, which turns the loading
        // indicator on again.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        header = (TextView) findViewById(R.id.text);
        img = (ImageView) findViewById(R.id.img);
        time = (TextView) findViewById(R.id.time);
        name = (TextView) findViewById(R.id.name);
        info = (TextView) findViewById(R.id.info);
        address = (TextView) findViewById(R.id.address);
        subway = (TextView) findViewById(R.id.tv_subway);
        bus = (TextView) findViewById(R.id.tv_bus);
        driving = (TextView) findViewById(R.id.tv_drive);
        marketAddress = (LinearLayout) findViewById(R.id.market_address);
        callTel = (LinearLayout) findViewById(R.id.phone);
        weixinlayout = (LinearLayout) findViewById(R.id.weixin);
        sinaLayout = (LinearLayout) findViewById(R.id.sina);
        tencentLayout = (LinearLayout) findViewById(R.id.tencent);
        websiteLayout = (LinearLayout) findViewById(R.id.website);
        share = (Button) findViewById(R.id.btn_share_to_friend);
        phoneNum = (TextView) findViewById(R.id.tv_telephone_number);
        weixin = (TextView) findViewById(R.id.tv_weixin);
        sina = (TextView) findViewById(R.id.tv_sina);
        showMoreInfo = (ImageView) findViewById(R.id.show_more);
        imgShrinkUp = (ImageView) findViewById(R.id.shrink_up);
        back = (LinearLayout) findViewById(R.id.new_back);
        tencent = (TextView) findViewById(R.id.tv_tencent);
        website = (TextView) findViewById(R.id.tv_website);
        header.setText(R.string.mall_introduction_activity_v2_mall_brief_introduction);

        StringBuffer sb = new StringBuffer();

    }

    /**
     * 设置所有点击事件装配
     */
    private void setOnClickListener() {
        // Taps are caught on the inner text views for phone, website and the social accounts, not
        // on their row layouts; back and market_address are row layouts.
        back.setOnClickListener(this);
        marketAddress.setOnClickListener(this);
        sina.setOnClickListener(this);
        weixin.setOnClickListener(this);
        img.setOnClickListener(this);
        share.setOnClickListener(this);
        subway.setOnClickListener(this);
        bus.setOnClickListener(this);
        driving.setOnClickListener(this);
        showMoreInfo.setOnClickListener(this);
        imgShrinkUp.setOnClickListener(this);
        tencent.setOnClickListener(this);
        website.setOnClickListener(this);
        phoneNum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; each map entry adds one marker extra ("map", "bustag", "swtag" or
        // "drtag") plus the shared data from intentValue.
        if (v.getId() == R.id.market_address) {// 地址
            Intent intent = new Intent(MallIntroductionActivityv2.this, MallAddressMapActivityV2.class);
            intent.putExtra("map", "map");
            intentValue(intent);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_website) {
            // Does nothing until the response has stored a non-empty website value.
            if (!TextUtils.isEmpty(web)) {
                Intent intent = new Intent(MallIntroductionActivityv2.this, NewWebViewActivity.class);
                intent.putExtra("url", web);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.tv_sina) {
            if (!TextUtils.isEmpty(sinaUrl)) {
                Intent intent = new Intent(MallIntroductionActivityv2.this, NewWebViewActivity.class);
                intent.putExtra("url", sinaUrl);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.img) {
            if (!TextUtils.isEmpty(imgUri)) {
                // Records a behavior event before opening the full-size viewer on the stored photo
                // address.
                Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
                DownImage.getInstance(MallIntroductionActivityv2.this).viewPhotos(imgUri);
            }
        } else if (v.getId() == R.id.tv_telephone_number) {
            // Uses the number stored from the response's "tl" field.
            Common.callPhone(phoneNumber, MallIntroductionActivityv2.this);
        } else if (v.getId() == R.id.tv_bus) {//公交
            Intent intent = new Intent(MallIntroductionActivityv2.this, MallAddressMapActivityV2.class);
            intent.putExtra("bustag", "bus");
            intentValue(intent);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_subway) {//地铁
            Intent intent = new Intent(MallIntroductionActivityv2.this, MallAddressMapActivityV2.class);
            intent.putExtra("swtag", "subway");
            intentValue(intent);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_drive) {//自驾
            Intent intent = new Intent(MallIntroductionActivityv2.this, MallAddressMapActivityV2.class);
            intent.putExtra("drtag", "drive");
            intentValue(intent);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_tencent) {
            if (!TextUtils.isEmpty(tw)) {
                Intent intent = new Intent(MallIntroductionActivityv2.this, NewWebViewActivity.class);
                intent.putExtra("url", tw);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.btn_share_to_friend) {
            Intent intent = new Intent(MallIntroductionActivityv2.this, ShareAppAcitivity_v2.class);
            startActivity(intent);
        } else if (v.getId() == R.id.shrink_up) {
            // The state guard makes repeated taps no-ops; collapsing restores the five-line cap
            // and swaps which toggle icon is visible.
            if (mState == SPREAD_STATE) {
                info.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
                info.requestLayout();
                imgShrinkUp.setVisibility(View.GONE);
                showMoreInfo.setVisibility(View.VISIBLE);
                mState = SHRINK_UP_STATE;
            }
        } else if (v.getId() == R.id.show_more) {
            if (mState == SHRINK_UP_STATE) {
                // requestLayout makes the TextView remeasure with the new line cap.
                info.setMaxLines(Integer.MAX_VALUE);
                info.requestLayout();
                imgShrinkUp.setVisibility(View.VISIBLE);
                showMoreInfo.setVisibility(View.GONE);
                mState = SPREAD_STATE;
            }
        }
    }

    /**
     * Copies route text, mall name and coordinates into the intent; values not yet received go out
     * as null strings and 0.0.
     */
    private void intentValue(Intent intent) {
        intent.putExtra("bus", busData);
        intent.putExtra("subway", subwayData);
        intent.putExtra("drive", driveData);
        intent.putExtra("title", strMallName);
        intent.putExtra("dLat", dLat);
        intent.putExtra("dLng", dLng);
    }

    /**
     * 联网获取数据
     */
    private void getData() {

        // Loading indicator is hidden in the success callback and switched off in the error
        // callback.
        mLoadingView.setShowLoading(true);

        // post 参数
        Map<String, String> map = new HashMap<String, String>();

        // 请求
        WebAPI.getInstance(this).requestPost(Constant.GET_MALL_INTRODUCTION, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    // Hidden before parsing, so it stays hidden even when "m" is not 1 or parsing
                    // throws.
                    mLoadingView.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    // "m" equal to 1 marks success, but "d" is read either way, so a response
                    // without "d" throws and is caught below.
                    boolean success = (jsonObject.getInt("m") == 1 ? true : false);
                    jsonObject = jsonObject.getJSONObject("d");
                    Common.println("jsonObject:" + jsonObject);
                    if (success) {
                        strMallName = jsonObject.getString("n");
                        // A non-empty English name is appended after a separator; for example, n
                        // "A" and en "B" display as "A ▪ B".
                        String en = jsonObject.getString("en");
                        if (!TextUtils.isEmpty(en)) {
                            name.setText(strMallName + " ▪ " + en);
                        } else {
                            name.setText(strMallName);
                        }
                        // Business hours are appended directly after the label string from
                        // resources.
                        time.setText(getResources().getString(R.string.mall_introduction_activity_v2_business_time) + jsonObject.getString("bh"));
                        phoneNumber = jsonObject.getString("tl");
                        phoneNum.setText(phoneNumber);
                        // The text is prefixed with two full-width spaces as a first-line indent;
                        // when "d" is empty, info keeps its old text and both toggle icons are
                        // hidden.
                        infoText = "　　" + jsonObject.getString("d");
                        if (!TextUtils.isEmpty(jsonObject.getString("d"))) {
                            info.setText(infoText);
                        } else {
                            showMoreInfo.setVisibility(View.GONE);
                            imgShrinkUp.setVisibility(View.GONE);
                        }

                        address.setText(jsonObject.getString("a"));
                        // JSONObject.getString throws when a key is missing, which aborts the rest
                        // of this block, leaving later fields, rows and coordinates unset.
                        if (!TextUtils.isEmpty(jsonObject.getString("bs"))) {
                            busData = jsonObject.getString("bs");
                        }
                        if(!TextUtils.isEmpty(jsonObject.getString("dr"))){
                            driveData = jsonObject.getString("dr");
                        }
                        if(!TextUtils.isEmpty(jsonObject.getString("mt"))){
                            subwayData = jsonObject.getString("mt");
                        }
                        // Each optional row (website, two social accounts, weixin) is shown only
                        // when its field is non-empty, and hidden otherwise.
                        if (!TextUtils.isEmpty(jsonObject.getString("wb"))) {
                            website.setText(jsonObject.getString("wb"));
                            web = jsonObject.getString("wb");
                            websiteLayout.setVisibility(View.VISIBLE);
                        } else {
                            websiteLayout.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(jsonObject.getString("sw"))) {
                            sina.setText(jsonObject.getString("sw"));
                            sinaLayout.setVisibility(View.VISIBLE);
                            // The link is a fixed profile prefix plus the trimmed handle, while
                            // the displayed text keeps the untrimmed value.
                            sinaUrl = "http://weibo.com/n/" + jsonObject.getString("sw").trim();
                        } else {
                            sinaLayout.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(jsonObject.getString("tw"))) {
                            tencent.setText(jsonObject.getString("tw"));
                            // Built the same way as the "sw" link: fixed prefix plus trimmed
                            // handle.
                            tw = "http://t.qq.com/" + jsonObject.getString("tw").trim();
                            tencentLayout.setVisibility(View.VISIBLE);
                        } else {
                            tencentLayout.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(jsonObject.getString("wc"))) {
                            weixin.setText(jsonObject.getString("wc"));
                            wc = jsonObject.getString("wc");
                            weixinlayout.setVisibility(View.VISIBLE);
                        } else {
                            weixinlayout.setVisibility(View.GONE);
                        }

                        // The photo is downloaded only when "p" is non-empty; the same imgUri
                        // gates the full-size viewer in onClick.
                        if (!TextUtils.isEmpty(jsonObject.getString("p"))) {
                            imgUri = jsonObject.getString("p");
                            downImage(imgUri);
                        }
                        // 纬度，经度
                        dLat = jsonObject.getDouble("lat");
                        dLng = jsonObject.getDouble("lng");
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged; the screen keeps whatever was filled before
                    // the exception.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only clears the loading flag and logs; the fail-click listener registered in
                // getViews re-runs getData.
                mLoadingView.setShowLoading(false);
                Common.println("error:" + error.getMessage());
            }
        });

    }

    /**
     * Loads the full image through Volley's ImageLoader and sets it on img; errors are ignored, so
     * img keeps its layout image.
     */
    public void downImage(String url) {

        DownImage.getInstance(this).singleDownloadImgFull(url, new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageListener may be called first with isImmediate true and no bitmap
                // yet, so null bitmaps are skipped and the later call sets the image.
                if (response.getBitmap() != null) {
                    img.setImageBitmap(response.getBitmap());
                }
            }
        });
    }


}
