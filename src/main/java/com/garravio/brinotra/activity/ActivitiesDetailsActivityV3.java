/*
 * Shows one promotion, identified by the "pid" intent extra, and lets the user join it, share it
 * or open its picture full size. onCreate binds the views, routes every click to onClick and calls
 * getActivitiesInfo. That method's reply goes to setActivitiesInfo, which fills the views and sets
 * the shared joinStatus field. A tap on join or tickets calls joinPromotion, which reads
 * joinStatus to decide between opening the coupon detail screen with tid and posting a join
 * request. The join reply is handled by setJoinPromotion. Details are fetched again in onRestart,
 * after a result code of 1000 and on a retry tap in the loading view.
 */
package com.garravio.brinotra.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.RichWebViewUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesDetailsActivityV3 extends SNSActivity implements View.OnClickListener {
    /**
     * Promotion id from the launching intent, 0 when the extra is absent; it is sent in both
     * requests and passed to share.
     */
    public int pid = 0;
    /**
     * Set from the "tid" field of either server reply and handed to
     * MyPreferentialDetailsActivityV2 as the "tid" extra.
     */
    public int tid = 0;
    public TextView name, info, address, number, time, btnJoin, tickets;
    public ImageView img;
    public final int DOWNLOAD_ACTIVITIES = 2;
    public final int JOINPROMOTION = 1;
    public final int GET_PROMOTIONDETAILS = 3;
    public TextView explanationTitle;
    private Header header;
    private LoadingDialog mDialog;
    public LoadingView mLoadingView;
    private String sina;
    private String QQUrl;
    private String weixinUrl;
    private String weixin;
    /**
     * Join state read by joinPromotion: -1 means a click does nothing, 0 posts a join request, 1
     * opens the coupon detail screen. Starting at -1 means taps before the first reply are
     * ignored.
     */
    private int joinStatus = -1;
    private LinearLayout webviewLayout;
    private Drawable drawable_2;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_details_v3);
        // A missing extra still produces a request, sent with pid "0".
        pid = this.getIntent().getIntExtra("pid", 0);
        getViews();
        setOnClickListener();
        getActivitiesInfo();
    }

    @Override
    protected void onRestart() {
        // Refetching on return keeps the button state in step with the server after the user comes
        // back from another screen.
        getActivitiesInfo();
        super.onRestart();
    }

    protected void getViews() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        address = (TextView) findViewById(R.id.address);
        info = (TextView) findViewById(R.id.info);
        number = (TextView) findViewById(R.id.number);
        btnJoin = (TextView) findViewById(R.id.join);
        header = (Header) findViewById(R.id.header);
        explanationTitle = (TextView) findViewById(R.id.explanation_title);
        img = (ImageView) findViewById(R.id.img);
        tickets = (TextView) findViewById(R.id.tickets);
        webviewLayout = (LinearLayout) findViewById(R.id.webview_layout);
        header.setHeaderText(R.string.activities_details_activity_v3_header_text);
        // Tapping the failure state of the loading view repeats the detail request.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivitiesInfo();
            }
        });
    }

    private void setOnClickListener() {
        // Both header buttons go to onClick, which tells them apart by the ids new_back and
        // new_share.
        header.setLeftClickListener(this);
        header.setRightClickListener(this);
        btnJoin.setOnClickListener(this);
        img.setOnClickListener(this);
        tickets.setOnClickListener(this);
    }

    protected void joinPromotion() {
        // Covers the full, VIP-only, not-started and expired states, and the time before the first
        // reply arrives.
        if (joinStatus == -1) {
            return;
        }
        // When the user is not logged in the tap has no effect.
        if (UserUtil.isLogin(this)) {
            if (joinStatus == 1) {
                Intent intent = new Intent(this, MyPreferentialDetailsActivityV2.class);
                intent.putExtra("tid", tid);
                startActivity(intent);
            } else if (joinStatus == 0) {
                // A new dialog is made for each request. It is closed in setJoinPromotion or in
                // the error listener. The button is disabled meanwhile so repeated taps cannot
                // post duplicate join requests.
                mDialog = new LoadingDialog();
                mDialog.progressDialogShow(this,
                        getResources()
                                .getString(R.string.activities_details_activity_v3_processing));
                btnJoin.setEnabled(false);
                Map<String, String> map = new HashMap<String, String>();
                map.put("pid", pid + "");
                map.put("c", "1");
                WebAPI.getInstance(this).requestPost(Constant.JOINPROMOTIONV2,
                        map,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                JSONObject jObj;
                                // If the reply is not valid JSON the exception is only printed,
                                // and setJoinPromotion is not reached, so the dialog and the
                                // disabled button stay as they are.
                                try {
                                    jObj = new JSONObject(response);
                                    setJoinPromotion(jObj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a network error the dialog is closed and the button is
                                // re-enabled so the user can try again.
                                mDialog.progressDialogClose();
                                btnJoin.setEnabled(true);
                                Common.println("error:" + error.getMessage());
                            }
                        });
            }
        }
    }

    private void setJoinPromotion(JSONObject joinResult) {
        // The dialog and button are restored first, before the result is checked, so every parsed
        // reply unlocks the UI.
        mDialog.progressDialogClose();
        btnJoin.setEnabled(true);
        // A result of 1 marks the user as joined. The second checkHttpResult call below only runs
        // when the result is not 1.
        if (CheckCallback.checkHttpResult(this, joinResult) == 1) {
            Toast.makeText(ActivitiesDetailsActivityV3.this,
                    R.string.activities_details_activity_v3_congratulations,
                    Toast.LENGTH_SHORT).show();
            btnJoin.setText(R.string.activities_details_activity_v3_have_joined);
            btnJoin.setEnabled(false);
            btnJoin.setBackgroundResource(R.drawable.gray_radius);
            joinStatus = 1;
            // The server returns the new coupon's tid with the join result. The detail screen is
            // then opened with it, and this screen finishes so that Back does not land on a stale
            // join button.
            tid = joinResult.optInt("tid");
            // 跳转详情
            Intent intent = new Intent(this, MyPreferentialDetailsActivityV2.class);
            intent.putExtra("tid", tid);
            startActivity(intent);
            finish();
        } else if (CheckCallback.checkHttpResult(this, joinResult) == -2) {
            btnJoin.setBackgroundResource(R.drawable.button_radius);
            btnJoin.setText(R.string.activities_details_activity_v3_join_now);
            joinStatus = 0;
        }
    }

    protected void getActivitiesInfo() {
        // The loading view covers the page until setActivitiesInfo hides it or an error stops the
        // spinner.
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("pid", pid + "");
        WebAPI.getInstance(this).requestPost(Constant.DISCOUNT_DETAILS,
                map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String str) {
                        JSONObject jObj;
                        try {
                            jObj = new JSONObject(str);
                            if (CheckCallback.checkHttpResult(ActivitiesDetailsActivityV3.this,
                                    jObj) == 1) {
                                setActivitiesInfo(jObj);
                            } else {
                                // Any result other than 1 shows the server's message in the
                                // loading view instead of the details.
                                mLoadingView.setMessage(CheckCallback
                                        .getMessage(ActivitiesDetailsActivityV3.this, jObj));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the spinner is stopped; the loading view's fail click can then
                        // start a retry.
                        mLoadingView.setShowLoading(false);
                        Common.println("error:" + error.getMessage());
                    }
                });
    }

    /**
     * Sets the button state in a fixed order. The membership block comes first, then the
     * not-started and expired checks override it, "he" can hide the button, and a "btn" string
     * replaces its label last. Reordering these steps changes which state wins.
     */
    protected void setActivitiesInfo(JSONObject jObj) {
        Common.println("jObj:" + jObj);
        try {
            // The loading view is hidden before the result is checked, including on the -1 and -2
            // paths.
            mLoadingView.setVisibility(View.GONE);
            int m = CheckCallback.checkHttpResult(this, jObj);
            if (m == 1) {
                // getJSONObject and getInt throw when a key is missing. The outer catch then stops
                // the fill partway, and the views set so far keep their values.
                JSONObject model = jObj.getJSONObject("d");
                tid = jObj.getInt("tid");
                int j = jObj.getInt("j");
                int rj = jObj.getInt("rj");
                final int ra = model.getInt("ra");
                int ie = model.optInt("ie");
                sina = model.optString("sr");
                weixinUrl = model.optString("wu");
                QQUrl = model.optString("au");
                weixin = model.optString("wr");
                int cl = model.optInt("cl");
                int jc = model.optInt("jc");
                int he = model.getInt("he");// 1允许显示(0为不显示)
                // Case table: with j == 1, the pair ra == 1 and rj == 1 gives joinStatus 0 with
                // the label untouched, and any other ra/rj gives the joined state with tickets
                // shown. With j != 1, cl == jc gives full, at of 2 or 3 with v == 0 gives
                // VIP-only, and anything else gives "join now".
                if (j == 1) {
                    if (ra == 1) {
                        if (rj == 1) {
                            joinStatus = 0;
                        } else {
                            btnJoin.setText(R.string.activities_details_activity_v3_have_joined);
                            btnJoin.setEnabled(false);
                            tickets.setVisibility(View.VISIBLE);
                            btnJoin.setBackgroundResource(R.drawable.gray_radius);
                            joinStatus = 1;
                        }
                    } else {
                        btnJoin.setText(R.string.activities_details_activity_v3_have_joined);
                        btnJoin.setEnabled(false);
                        tickets.setVisibility(View.VISIBLE);
                        btnJoin.setBackgroundResource(R.drawable.gray_radius);
                        joinStatus = 1;
                    }
                } else {
                    // 参与人数已满
                    if (cl == jc) {
                        btnJoin.setBackgroundResource(R.drawable.gray_radius);
                        btnJoin.setEnabled(false);
                        btnJoin.setText(R.string.activities_details_activity_v3_number_is_full);
                        tickets.setVisibility(View.GONE);
                        joinStatus = -1;
                    } else {
                        // "v" and "at" are read only in this branch, so a missing key fails here
                        // and nowhere else.
                        int v = jObj.getInt("v");
                        int at = model.getInt("at");
                        if ((at == 2 || at == 3) && v == 0) {
                            btnJoin.setEnabled(false);
                            btnJoin.setBackgroundResource(R.drawable.gray_radius);
                            btnJoin.setText(R.string.activities_details_activity_v3_vip_only);
                            joinStatus = -1;
                            tickets.setVisibility(View.GONE);
                        } else {
                            btnJoin.setText(R.string.activities_details_activity_v3_join_now);
                            joinStatus = 0;
                            tickets.setVisibility(View.GONE);
                        }
                    }
                }
                // 活动没开始
                if (Common.checkTime(model.getString("st")) < 0) { // 当前时间小于开始时间，活动没有开始
                    btnJoin.setEnabled(false);
                    btnJoin.setBackgroundResource(R.drawable.gray_radius);
                    btnJoin.setText(R.string.activities_details_activity_v3_about_to_begin);
                    tickets.setVisibility(View.GONE);
                    joinStatus = -1;
                }
                // 活动结束
                if (ie == 1) {
                    btnJoin.setEnabled(false);
                    btnJoin.setBackgroundResource(R.drawable.gray_radius);
                    btnJoin.setText(R.string.activities_details_activity_v3_has_expired);
                    tickets.setVisibility(View.GONE);
                    joinStatus = -1;
                }
                if (model != null) {
                    name.setText(model.getString("n"));
                    name.setMovementMethod(LinkMovementMethod.getInstance());
                    String st = model.getString("st");
                    String et = model.getString("et");
                    // Shows the start as yyyy/MM/dd and the end as MM/dd, joined by "~" after the
                    // time label.
                    time.setText(getResources()
                            .getString(R.string.activities_details_activity_v3_time)
                            + Common.formatDateTime(st, "yyyy/MM/dd")
                            + "~"
                            + Common.formatDateTime(et, "MM/dd"));
                    address.setText(getResources().getString(
                            R.string.activities_details_activity_v3_address)
                            + model.getString("a"));
                    // The description line is hidden when "c" is missing or empty.
                    if (TextUtils.isEmpty(model.optString("c"))) {
                        info.setVisibility(View.GONE);
                    } else {
                        info.setText(model.optString("c"));
                    }
                    // Hiding here can be undone below: a nonzero "he" makes number visible again,
                    // and "src" can set it either way.
                    if (jc == 0) {
                        number.setVisibility(View.GONE);
                    }
                    // A cl of -1 shows only the joined count with the visitors label. Any other cl
                    // adds the remaining places cl - jc, floored at 0. For example, cl = 100 and
                    // jc = 30 shows 70 left, while cl = 20 and jc = 25 shows 0.
                    if (cl == -1) {
                        number.setText(getResources().getString(
                                R.string.activities_details_activity_v3_already)
                                + jc
                                + getResources().getString(
                                        R.string.activities_details_activity_v3_visitors_count));
                    } else {
                        int n = cl - jc;
                        if (n < 0)
                            n = 0;
                        number.setText(getResources()
                                .getString(R.string.activities_details_activity_v3_already)
                                + jc
                                + getResources().getString(
                                        R.string.activities_details_activity_v3_members_count)
                                + getResources().getString(
                                        R.string.activities_details_activity_v3_left_count)
                                + n
                                + getResources().getString(
                                        R.string.activities_details_activity_v3_quota));
                    }
                    String strImg = model.getString("p");
                    // No download happens for an empty value or the literal text "null". The tag
                    // keeps the picture URL for the full-size viewer opened from onClick.
                    if (strImg != null && !"".equals(strImg) && !"null".equals(strImg)) {
                        img.setTag(model.getString("p"));
                        downLoadImg(model.getString("p"));
                    }
                    // A "he" of 0 hides the button, count and tickets. A "he" of 1 shows the
                    // button and count again but leaves tickets as set above.
                    if (he == 0) {
                        // 不允许显示
                        btnJoin.setVisibility(View.GONE);
                        number.setVisibility(View.GONE);
                        tickets.setVisibility(View.GONE);
                    } else {
                        btnJoin.setVisibility(View.VISIBLE);
                        number.setVisibility(View.VISIBLE);
                    }
                    // If both "d" and "chtml" are empty, the title and the web area are hidden. If
                    // only "chtml" is empty or "null", just the web area is hidden. Otherwise a
                    // rich web view is built from the HTML.
                    if (TextUtils.isEmpty(model.optString("d")) && TextUtils.isEmpty(model.optString("chtml"))) {
                        explanationTitle.setVisibility(View.GONE);
                        webviewLayout.setVisibility(View.GONE);
                    } else if (TextUtils.isEmpty(model.optString("chtml")) || model.optString("chtml").equals("null")) {
                        webviewLayout.setVisibility(View.GONE);
                    } else {
                        //活动富文本
                        Common.println("======================== 活动富文本数据： " + model.optString("chtml"));
                        // The layout is cleared before adding, so a reload from onRestart or
                        // onActivityResult does not stack a second web view.
                        webviewLayout.removeAllViews();
                        webviewLayout.setVisibility(View.VISIBLE);
                        try {
                            String html = model.getString("chtml");
                            if (TextUtils.isEmpty(model.optString("chtml"))) {
                                webviewLayout.setVisibility(View.GONE);
                            } else {
                                webviewLayout.removeAllViews();
                                webviewLayout.setVisibility(View.VISIBLE);
                                webviewLayout.addView(RichWebViewUtil.init(this, html));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A non-null "src" decides the count's visibility last: 1 shows it and any
                    // other value hides it, overriding the jc and "he" choices.
                    if (!jObj.isNull("src")) {
                        boolean src;
                        if (jObj.getInt("src") == 1) {
                            src = true;
                        } else {
                            src = false;
                        }
                        if (src) {
                            number.setVisibility(View.VISIBLE);
                        } else {
                            number.setVisibility(View.GONE);
                        }
                    }
                    // A non-null "btn" replaces only the label. The enabled state, background and
                    // joinStatus chosen above stay as they are.
                    if (!jObj.isNull("btn")) {
                        btnJoin.setText(jObj.getString("btn"));
                    }
                }
            } else if (m == -1) {
                mLoadingView.setShowLoading(false);
            } else if (m == -2) {
                mLoadingView.setMessage(CheckCallback.getMessage(this, jObj));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void downLoadImg(String ImgURL) {
        // The URL goes through getURLpng2jpg, and the image is requested at the screen width
        // returned by Common.getWidth.
        String URL = DownImage.getInstance(this).getURLpng2jpg(ImgURL);
        DownImage.getInstance(this).singleDownloadImgFullByWidth(URL,
                Common.getWidth(this),
                new ImageLoader.ImageListener() {

                    // A failed download is ignored, and the image view keeps its current content.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Bitmap bitmap = response.getBitmap();
                        // A null bitmap is skipped.
                        if (bitmap != null) {
                            int diaplay_width = Common.getWidth(ActivitiesDetailsActivityV3.this);
                            int imgWidth = bitmap.getWidth();
                            int imgHight = bitmap.getHeight();
                            Common.println("imgWidth:" + bitmap.getWidth());
                            Common.println("imgHight:" + bitmap.getHeight());
                            // A picture narrower than the screen goes through getDiaplayImg with
                            // the screen width and the original size, for example a 480-pixel-wide
                            // image on a 1080-pixel screen. A picture at least as wide as the
                            // screen is shown as is.
                            if (imgWidth < diaplay_width) {
                                Bitmap resizeBmp = DownImage
                                        .getInstance(ActivitiesDetailsActivityV3.this)
                                        .getDiaplayImg(bitmap, diaplay_width, imgWidth, imgHight);
                                Common.println("width:" + resizeBmp.getWidth());
                                Common.println("Hight:" + resizeBmp.getHeight());
                                img.setImageBitmap(resizeBmp);
                            } else {
                                img.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode, so any screen started from here that
        // returns 1000 triggers a refresh.
        switch (resultCode) {
            case 1000:
                getActivitiesInfo();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            // The share strings come from the last detail reply. Before one arrives they are still
            // null, and the title is whatever name shows.
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ActivityShared,
                    getLocalClassName());
            share(sina,
                    weixin,
                    weixinUrl,
                    QQUrl,
                    SNSUtil.ACTIVITY,
                    pid + "",
                    name.getText().toString(),
                    UserActions.UserActionEnum.ActivityShared);

        } else if (v.getId() == R.id.join || v.getId() == R.id.tickets) {
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ActivityCouponAdd,
                    getLocalClassName());
            joinPromotion();
        } else if (v.getId() == R.id.img) {
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd,
                    getLocalClassName());
            // The tag holds the picture URL set in setActivitiesInfo, or null if no picture was
            // loaded.
            DownImage.getInstance(this).viewPhotos(img.getTag());
        }
    }
}
