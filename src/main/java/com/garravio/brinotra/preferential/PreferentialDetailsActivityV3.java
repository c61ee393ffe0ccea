/*
 * Shows one promotion, picked by the "pid" intent extra, and lets a logged-in user claim one of
 * its tickets. onCreate binds the views and listeners, then getActivitiesInfo posts the pid and
 * passes the parsed reply to setActivitiesInfo. That method fills the text, the image, the HTML
 * block, the ticket rows built by setTicketView and the shop list kept in slArray. Tapping an
 * enabled ticket runs joinPromotion, and its reply goes to setJoinPromotion, which on success
 * opens the claimed ticket's own screen and finishes this one. The share fields and slArray set by
 * the last successful load are read later by onClick; details reload on restart, on a tap after a
 * failed load and on result code 1000.
 */
package com.garravio.brinotra.preferential;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV3;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.RichWebViewUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.TicketList;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SNSActivity for its share method, which the header's right button calls with the share
 * texts stored from the details reply.
 */
public class PreferentialDetailsActivityV3 extends SNSActivity implements
        View.OnClickListener {

    public LoadingView mLoadingView;

    public TextView name, time, address, info, gotoShop;

    private LinearLayout ticketLayout, gotoShopLayout, webviewLayout;

    /**
     * Stays 0 when the intent carries no "pid" extra; both requests send it as a decimal string.
     */
    public int pid = 0;

    /**
     * The shop list from the last successful load. Its length decides the goto_shop label and both
     * the goto_shop and address taps.
     */
    private JSONArray slArray;

    /**
     * Filled from the "rd" object of the details reply and passed unchanged to share; a share tap
     * before the first load passes nulls.
     */
    private String sina, weixin, weixinUrl, QQUrl;

    String url;

    /**
     * A new dialog is made on each claim. It is closed either in setJoinPromotion or in the
     * request's error listener.
     */
    private LoadingDialog mDialog;

    /**
     * Made visible when "pre" is 1. This class never hides it again, so it stays shown across
     * reloads once set.
     */
    private ImageView expiredIcon;

    private Header header;

    // 图片
    public ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_details_v4);
        // The pid must be read before getActivitiesInfo, because that request carries it.
        pid = getIntent().getIntExtra("pid", 0);
        getViews();
        setOnClickListener();
        getActivitiesInfo();
    }

    protected void onRestart() {
        super.onRestart();
        // Reloading here rebuilds the ticket rows and their states from fresh server data each
        // time the activity comes back after being stopped.
        getActivitiesInfo();
    }

    protected void getViews() {

        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        address = (TextView) findViewById(R.id.address);
        info = (TextView) findViewById(R.id.info);
        ticketLayout = (LinearLayout) findViewById(R.id.ticket_layout);
        gotoShop = (TextView) findViewById(R.id.goto_shop);
        gotoShopLayout = (LinearLayout) findViewById(R.id.goto_shop_layout);

        webviewLayout = (LinearLayout) findViewById(R.id.webview_layout);

        expiredIcon = (ImageView) findViewById(R.id.icon_expired);
        header = (Header) findViewById(R.id.header);

        img = (ImageView) findViewById(R.id.img);

        header.setHeaderText(getResources().getString(
                R.string.preferential_details_header_text));

        header.setRightText(R.string.preferential_details_activity_v3_share);

        // When the loading view reports a failed load, a tap on it repeats the whole details
        // request.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivitiesInfo();
            }
        });
    }

    private void setOnClickListener() {
        // All five views share one listener; onClick tells them apart by view ID.
        header.setLeftClickListener(this);
        header.setRightClickListener(this);
        img.setOnClickListener(this);
        gotoShop.setOnClickListener(this);
        address.setOnClickListener(this);
    }

    /**
     * 开启优惠
     *
     * @param ctid
     */
    private void joinPromotion(final int ctid) {
        // When the user is not logged in, the method returns without a request, a dialog or a
        // message.
        if (UserUtil.isLogin(PreferentialDetailsActivityV3.this)) {
            Common.uploadBehavior(getApplicationContext(),
                    UserActions.UserActionEnum.PromotionCouponAdd, getLocalClassName());
            mDialog = new LoadingDialog();
            mDialog.progressDialogShow(
                    PreferentialDetailsActivityV3.this,
                    getResources()
                            .getString(
                                    R.string.preferential_details_activity_v3_processing));

            // The request carries both the promotion's pid and the chosen ticket's ctid, each as a
            // decimal string.
            Map<String, String> map = new HashMap<String, String>();
            map.put("pid", pid + "");
            map.put("ctid", ctid + "");
            WebAPI.getInstance(PreferentialDetailsActivityV3.this)
                    .requestPost(Constant.GET_PROMOTION_COUPON, map,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                response);
                                        setJoinPromotion(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network error a log line is written and the progress
                                    // dialog is closed.
                                    mDialog.progressDialogClose();
                                    Common.println("error:" + error.getMessage());
                                }
                            });
        }
    }

    /**
     * 处理数据
     *
     * @param joinResult
     */
    private void setJoinPromotion(JSONObject joinResult) {
        // The dialog is closed before the result is checked, so it closes whatever code the server
        // returns.
        mDialog.progressDialogClose();
        // A value of 1 means success. For any other value this method does nothing beyond what
        // checkHttpResult itself does.
        int m = CheckCallback.checkHttpResult(
                PreferentialDetailsActivityV3.this, joinResult);
        if (m == 1) {
            Toast.makeText(
                    this,
                    R.string.preferential_details_activity_v3_congratulations,
                    Toast.LENGTH_SHORT).show();
            // optInt gives 0 if the reply has no "cid", and that 0 is still passed to the next
            // screen.
            int cid = joinResult.optInt("cid");
            Intent intent = new Intent(
                    PreferentialDetailsActivityV3.this,
                    MyPreferentialDetailsActivityV3.class);
            intent.putExtra("cid", cid);
            startActivity(intent);
            // Finishing here means that Back from the claimed ticket's screen skips this details
            // page.
            finish();
        }
    }

    protected void getActivitiesInfo() {
        // The loading state is shown before the request and is cleared in the error listener or at
        // the start of setActivitiesInfo.
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("pid", pid + "");
        WebAPI.getInstance(PreferentialDetailsActivityV3.this).requestPost(
                Constant.PROMOTION_DETAIL_V3, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            setActivitiesInfo(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the loading animation stops on a network error; no message is set
                        // here.
                        mLoadingView.setShowLoading(false);
                        Common.println("error:" + error.getMessage());
                    }
                });

    }

    protected void setActivitiesInfo(JSONObject jObj) {
        Common.println("jObj:" + jObj);
        try {
            // The loading view is hidden before the result code is checked.
            mLoadingView.setVisibility(View.GONE);
            int m = CheckCallback.checkHttpResult(PreferentialDetailsActivityV3.this, jObj);
            if (m == 1) {
                // getJSONObject throws if "d" or "pd" is missing. The outer catch then stops the
                // fill, and the views keep whatever they showed before.
                JSONObject json = jObj.getJSONObject("d");
                // 详情
                JSONObject activityJSON = json.getJSONObject("pd");
                if (activityJSON != null) {
                    name.setText(activityJSON.getString("n"));

                    String st = activityJSON.getString("st");
                    String et = activityJSON.getString("et");
                    String addr = activityJSON.getString("addr");
                    // getString returns the text "null" for a JSON null, so the literal "null" is
                    // treated like an empty address and the line is hidden.
                    if (addr != null && !"".equals(addr) && !"null".equals(addr)) {
                        address.setVisibility(View.VISIBLE);
                        address.setText(getResources().getString(R.string.preferential_details_activity_v3_activity_address) + activityJSON.getString("addr"));
                    } else {
                        address.setVisibility(View.GONE);
                    }
                    if (activityJSON.optInt("pre", 0) == 1) {
                        expiredIcon.setVisibility(View.VISIBLE);
                    }
                    // The time line is the localized label, then st and et, each formatted as
                    // yyyy.MM.dd and joined by "~".
                    time.setText(getResources()
                            .getString(
                                    R.string.preferential_details_activity_v3_activity_time)
                            + Common.formatDateTime(st, "yyyy.MM.dd")
                            + "~"
                            + Common.formatDateTime(et, "yyyy.MM.dd"));

                    // This first choice between plain text "c" and the web view is overridden by
                    // the "chtml" check below. For example, c="x" with an empty chtml shows the
                    // text "x"; c="x" with a non-empty chtml shows only the web view; both empty
                    // leaves the text view visible but unchanged.
                    if (TextUtils.isEmpty(activityJSON.optString("c"))) {
                        info.setVisibility(View.GONE);
                        webviewLayout.setVisibility(View.VISIBLE);
                    } else {
                        info.setVisibility(View.VISIBLE);
                        webviewLayout.setVisibility(View.GONE);

                        info.setText(activityJSON.optString("c"));
                    }
                    String html = activityJSON.getString("chtml");
                    if (TextUtils.isEmpty(activityJSON.optString("chtml"))) {
                        webviewLayout.setVisibility(View.GONE);
                        info.setVisibility(View.VISIBLE);
                    } else {
                        // The old web view is removed so that a reload does not stack a second
                        // copy of the HTML.
                        webviewLayout.removeAllViews();
                        webviewLayout.setVisibility(View.VISIBLE);
                        info.setVisibility(View.GONE);
                        webviewLayout.removeAllViews();
                        webviewLayout.addView(RichWebViewUtil.init(PreferentialDetailsActivityV3.this, html));

                    }

                    String strImg = activityJSON.getString("p");
                    if (strImg != null && !"".equals(strImg) && !"null".equals(strImg)) {
                        // The tag keeps the original URL for the full-screen viewer opened in
                        // onClick. The download may use a converted URL.
                        img.setTag(activityJSON.getString("p"));
                        downLoadImg(activityJSON.getString("p"));
                    }
                }

                // The logo and shop name come from the details object and are applied to every
                // ticket row alike.
                String clogo = json.optString("clogo");
                String csn = json.optString("csn");
                // 优惠券
                JSONArray array = json.optJSONArray("cl");
                if (array.length() > 0) {
                    ticketLayout.setVisibility(View.VISIBLE);
                    setTicketView(array, csn, clogo);
                } else {
                    ticketLayout.setVisibility(View.GONE);
                }
                slArray = json.optJSONArray("sl");
                // Three shops give the black icon, dark text and the label "3" followed by the
                // shop-count suffix. Exactly one shop gives the blue icon and the single-shop
                // label. An empty list hides the goto_shop view.
                if (slArray.length() > 1) {
                    Drawable listDrawable = getResources().getDrawable(R.drawable.ic_activity_details_loc_black);
                    address.setCompoundDrawablesWithIntrinsicBounds(listDrawable, null, null, null);
                    address.setTextColor(getResources().getColor(R.color.text_333333));
                    //适用商户
                    gotoShop.setText(slArray.length() + getResources()
                            .getString(
                                    R.string.preferential_details_activity_v3_applicable_shop_number));
                } else if (slArray.length() == 1) {
                    Drawable listDrawable = getResources().getDrawable(R.drawable.ic_activity_details_loc_blue);
                    address.setCompoundDrawablesWithIntrinsicBounds(listDrawable, null, null, null);
                    address.setTextColor(getResources().getColor(R.color.text_1195c6));
                    gotoShop.setText(R.string.preferential_details_activity_v3_get_shop_datail);
                } else {
                    gotoShop.setVisibility(View.GONE);
                }
                // "rd" is required. Its absence throws after the rest of the screen has already
                // been filled, so only the share fields stay unset.
                JSONObject rd = json.getJSONObject("rd");

                sina = rd.optString("sr");
                weixin = rd.optString("wr");
                weixinUrl = rd.optString("wu");
                QQUrl = rd.optString("au");


            } else {
                // On a non-success code, the server's message is put into the loading view.
                mLoadingView.setMessage(CheckCallback.getMessage(PreferentialDetailsActivityV3.this, jObj));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one TicketList row per element of the "cl" array. removeAllViews runs first so that
     * reloads replace the rows instead of adding to them.
     */
    private void setTicketView(JSONArray array, final String shopName,
                               final String logo) {

        ticketLayout.removeAllViews();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject aObject = array.getJSONObject(i);
                final int cid = aObject.optInt("cid");
                final int ctid = aObject.optInt("ctid");
                final int tt = aObject.optInt("tt");
                final int gc = aObject.optInt("gc");
                // bts drives three things: a value of 0 gives the click-off look and a grayscale
                // logo, and only a value of 1 makes a tap claim the ticket.
                final int bts = aObject.optInt("bts");
                final String n = aObject.optString("n");
                String et = aObject.optString("et");
                String btn = aObject.optString("btn");
                final TicketList ticket = new TicketList(this, null);
                ticket.setShopName(shopName);
                ticket.setTicketType(tt, bts);
                ticket.setTicketName(n);
                ticket.setTicketTypeName(aObject.optString("ttn"));

                ticket.setTicketTime(Common.formatDateTime(et, "yyyy.MM.dd"));
                if (bts == 0) {
                    ticket.setTicketClickOFF();
                } else {
                    ticket.setTicketClickON();
                }
                ticket.setTicketSate(btn);
                // The count row is shown only when gc is non-zero and Common.getMid is not "113";
                // otherwise it is hidden.
                if (gc != 0 && !Common.getMid(PreferentialDetailsActivityV3.this).equals("113")) {
                    ticket.setTicketNumberVisibility(true);

                    ticket.setTicketNumber(gc + getResources().getString(
                            R.string.preferential_details_activity_v3_members_count));
                } else {
                    ticket.setTicketNumberVisibility(false);
                }
                if (logo != null && !"".equals(logo) && !"null".equals(logo)) {
                    // Each row starts its own 60×60 logo download. A failed download leaves the
                    // row without a logo.
                    DownImage.getInstance(PreferentialDetailsActivityV3.this)
                            .singleDownloadImg(logo, 60, 60,
                                    new ImageLoader.ImageListener() {

                                        @Override
                                        public void onErrorResponse(
                                                VolleyError error) {

                                        }

                                        @Override
                                        public void onResponse(
                                                ImageLoader.ImageContainer response,
                                                boolean isImmediate) {
                                            if (response.getBitmap() != null) {
                                                Bitmap bitmap = null;
                                                // The logo is turned grayscale for rows with bts 0,
                                                // to match their click-off look.
                                                if (bts == 0)
                                                    bitmap = Common
                                                            .convertToBlackWhite(response
                                                                    .getBitmap());
                                                else
                                                    bitmap = response.getBitmap();
                                                ticket.setShopLogo(bitmap);
                                            }
                                        }
                                    });
                } else {
                    // With no usable logo URL, each row shows the bundled default head image
                    // instead.
                    ticket.getShopLogo().setImageResource(
                            R.drawable.ic_brinotra_head);
                }
                ticket.setTicketClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Any bts other than 1 ignores the tap, including values the click-on look
                        // was set for.
                        if (bts == 1) {
                            Common.uploadBehavior(getApplicationContext(),
                                    UserActions.UserActionEnum.ActivityCouponAdd,
                                    getLocalClassName());
                            joinPromotion(ctid);
                        }
                    }

                });
                // A JSONException on any element ends the loop. Rows added before it stay on
                // screen.
                ticketLayout.addView(ticket);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns the URL through getURLpng2jpg, then requests an image bounded by the screen width. For
     * example, on a 1080-pixel-wide screen, a 540×300 bitmap is passed to getDiaplayImg with 1080,
     * 540 and 300, while a bitmap 1080 or more pixels wide is shown unchanged. Download errors are
     * ignored, and the image view keeps its previous content.
     */
    protected void downLoadImg(String imgURL) {

        String urLpng2jpg = DownImage.getInstance(
                PreferentialDetailsActivityV3.this).getURLpng2jpg(imgURL);

        DownImage.getInstance(PreferentialDetailsActivityV3.this)
                .singleDownloadImgFullByWidth(urLpng2jpg,
                        Common.getWidth(PreferentialDetailsActivityV3.this),
                        new ImageLoader.ImageListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response,
                                                   boolean isImmediate) {
                                Bitmap bitmap = response.getBitmap();
                                if (bitmap != null) {
                                    int displayWidth = Common
                                            .getWidth(PreferentialDetailsActivityV3.this);
                                    int imgWidth = bitmap.getWidth();
                                    int imgHight = bitmap.getHeight();
                                    Common.println("imgWidth:"
                                            + bitmap.getWidth());
                                    Common.println("imgHight:"
                                            + bitmap.getHeight());

                                    if (imgWidth < displayWidth) {
                                        Bitmap resizedBitmap = DownImage
                                                .getInstance(PreferentialDetailsActivityV3.this)
                                                .getDiaplayImg(bitmap,
                                                        displayWidth, imgWidth, imgHight);
                                        Common.println("width:"
                                                + resizedBitmap
                                                .getWidth());
                                        Common.println("Hight:"
                                                + resizedBitmap
                                                .getHeight());

                                        img.setImageBitmap(resizedBitmap);
                                    } else {
                                        img.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        });
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The switch is on the result code, not the request code, so any child activity that
        // returns 1000 triggers a reload.
        switch (resultCode) {
            // reload the details
            case 1000:
                getActivitiesInfo();
                break;

            default:
                break;

        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            Common.uploadBehavior(getApplicationContext(),
                    UserActions.UserActionEnum.PromotionShared, getLocalClassName());
            // Sends the share texts from the last load, the pid as a string and the currently
            // shown name.
            share(sina, weixin, weixinUrl, QQUrl, SNSUtil.PROMOTION,
                    "" + pid, name.getText().toString(),
                    UserActions.UserActionEnum.PromotionShared);

        } else if (v.getId() == R.id.img) {
            // The tag is set only when the details gave a usable "p" URL; otherwise the viewer is
            // passed null.
            DownImage.getInstance(PreferentialDetailsActivityV3.this)
                    .viewPhotos(img.getTag());
        } else if (v.getId() == R.id.goto_shop) {
            // slArray stays null until details load; tapping before then does nothing.
            if (slArray == null) {
                return;
            }
            if (slArray.length() > 1) {
                Intent intent = new Intent(this, PreferentialShopListActivity.class);
                // With several shops, the whole array is sent to the list screen as its JSON text.
                intent.putExtra("slArray", slArray + "");
                startActivity(intent);
            } else if (slArray.length() == 1) {
                Intent intent = new Intent(this, ShopDetailsActivityV5.class);
                // With one shop, its "sid" opens the shop details directly. optInt gives 0 if the
                // field is missing.
                intent.putExtra("sid", slArray.optJSONObject(0).optInt("sid"));
                startActivity(intent);
            }

        } else if (v.getId() == R.id.address) {
            // The address opens the map only for a single shop, using that shop's sid, floor ID,
            // shop name and floor name.
            if (slArray != null && slArray.length() == 1) {
                Intent intent = new Intent(this, MapActivity.class);
                JSONObject jsonObject = slArray.optJSONObject(0);
                intent.putExtra("sid", jsonObject.optInt("sid"));
                intent.putExtra("floor", jsonObject.optString("fid"));
                intent.putExtra("strShopName", jsonObject.optString("sn"));
                intent.putExtra("floorname", jsonObject.optString("fn"));
                startActivity(intent);
            }

        }

    }

}
