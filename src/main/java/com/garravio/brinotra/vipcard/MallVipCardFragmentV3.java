/*
 * Drives the mall membership-card home screen. It inflates the layout, connects most entry views
 * to a single click handler, and fills the screen from separate POST requests through WebAPI: card
 * state, upgrade eligibility, medal list and service contact. The response callbacks write shared
 * fields such as hasCard, cardNumber, cardMessage, isCanUpdate and updateMsg, and onClick reads
 * them later, so each action reflects whatever the last finished request returned.
 * onActivityCreated must run setupViews before setOnClickListener and getMyVipCard, because both
 * use the views it looks up. Successful bind, unbind and upgrade-supply flows call getMyVipCard
 * again to redraw the card state.
 */
package com.garravio.brinotra.vipcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.user.VipCardSetting;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.vipcard.xyh.ModifyXyhVipCardInfoActivity;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.scrollview.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.scrollview.PullToRefreshScrollView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡首页
 */
@SuppressLint("ValidFragment")
public class MallVipCardFragmentV3 extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Root view inflated in onCreateView. setupViews finds every child through it, and
     * getMyVipCard uses it again to restyle the bind button for one mall.
     */
    private View view;
    /**
     * Host activity captured in onCreateView. Requests, intents, toasts and dialogs all use it,
     * and openCard and bindCard start their screens through it, so those results reach the
     * activity rather than this fragment.
     */
    private Activity mActivity;
    /**
     * When false, the header's left view is INVISIBLE and setOnClickListener skips the left click
     * listener, so the R.id.new_back branch of onClick is not reached from the header.
     */
    private boolean isShowBack = true;
    private LinearLayout txtBind;// 绑定
    private TextView txtUnBind;// 解绑
    private View txtApply;// 开通
    private TextView txtRefresh;// 刷新
    private Header header;
    /**
     * Set only by getMyVipCard: true when the response's "mc" object is non-empty, false in the
     * no-card branch. While false, the gift exchange, QR, new_share, point password and upgrade
     * clicks show a toast instead of navigating.
     */
    private boolean hasCard = false;
    Double scores = 0.0;
    private TextView txtCardNo, txtNoCard;
    private ImageView qrImg;
    private LinearLayout cardLin;
    /**
     * Holds "mcn" from the last successful card response. When it is non-empty, openCard and
     * bindCard first show it in a confirm dialog and navigate only on confirmation. When it is
     * empty, they navigate directly.
     */
    private String cardMessage = "";
    private LoadingDialog dialog;

    /**
     * Group id of the stored mall info, read once in onActivityCreated. It stays 0 when no mall
     * info is stored. Only the value 1 changes behaviour, because refreshVIPCard then picks the
     * alternative refresh endpoint.
     */
    private int gridId;

    /**
     * Pull-to-refresh container. Its listener calls refreshVIPCard with the progress dialog
     * suppressed, and refreshVIPCard's callbacks end the pull with onRefreshComplete.
     */
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * -1 means no specific mall. Refresh and unbind then send the current mall's "mid".
     */
    private int mid = -1;
    /**
     * Seeded from cardJson in getMallStyle, then replaced by card and refresh responses. It is
     * shown after " NO:" in the card label and passed to the QR screen as the "cardNumber" extra.
     */
    private String cardNumber = "";
    /**
     * Seeded from cardJson, then replaced by the "bgi" value of card and refresh responses.
     * downCardBGImage loads it as the card background.
     */
    private String cardImgUrl = "";

    private TextView showCardQR;
    /**
     * Request code bindCard uses when no prompt is shown; the confirmed-prompt path passes 500
     * instead. Both are started through mActivity, so the result is delivered to the host
     * activity's onActivityResult, not this fragment's.
     */
    public final static int CARD_BIND = 600;  //绑定会员卡请求码

    private RewriteTextView vipUpdate;

    private View vCardBg;

    private LinearLayout serviceCommissionerLin;
    private TextView serviceCommissioner;
    private TextView consumeQuery;

    /**
     * Filled from the service contact response. The commissioner row click dials
     * commissionerNumber only when it is non-empty.
     */
    private String commissionerName;
    private String commissionerNumber;

    private HorizontalScrollView medalScroll;
    private LinearLayout medalScrollLayout;
    private ImageLoader mImageLoader;
    private TextView medalText;
    private ImageView leftArrow, rightArrow;
    private LinearLayout medalLayout;
    private LinearLayout pointPaymentPasswordLin;

    /**
     * Written only by GetUpgrade's response. It stays false until that request succeeds with a
     * non-zero "ug", so a failed or still pending check makes the upgrade button show a toast.
     */
    boolean isCanUpdate = false;
    /**
     * Server text for why an upgrade is not allowed, stored only when "ug" is 0. When it is empty,
     * the upgrade click falls back to a generic string resource.
     */
    private String updateMsg = "";

    /**
     * True for button-triggered refreshes, which show a progress dialog. It is false only while a
     * pull-to-refresh is in flight, and refreshVIPCard's callbacks set it back to true once the
     * pull animation has been ended.
     */
    private boolean isShowRefreshDialog = true;

    private TextView mallVipcardNotice;

    private LinearLayout childrenCardLin;
    /**
     * Separate dialog fields let bind and getUserInfo close their own progress dialogs. The
     * refresh and unbind flows share the dialog field instead.
     */
    private LoadingDialog bindDialog;
    private LoadingDialog userInfoDialog;
    private FrameLayout consumeQueryFra;
    private FrameLayout pointQueryFra;
    private FrameLayout echelonKeepFra;
    private FrameLayout giftexchangeFra;
    private FrameLayout infoFra;
    private FrameLayout monthInfoFra;
    private FrameLayout unionUnitFra;
    private LoadingView mLoadingView;
    /**
     * Card data passed in by the host. Only "imgUrl" and "cn" are read, in getMallStyle.
     */
    private JSONObject cardJson;

    /**
     * The framework uses this constructor when it recreates the fragment. Then isShowBack keeps
     * true, mid keeps -1 and cardJson stays null, so getMallStyle leaves cardNumber and cardImgUrl
     * empty.
     */
    public MallVipCardFragmentV3() {

    }

    /**
     * Stores the host's choices before any view exists. Every request in this class passes mid,
     * and setupViews and setOnClickListener read isShowBack.
     */
    public MallVipCardFragmentV3(boolean isShowBack, int mid, JSONObject cardJson) {
        this.isShowBack = isShowBack;
        this.mid = mid;
        this.cardJson = cardJson;
        Common.println("打开商场会员页面: " + this.cardJson);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mActivity is captured here so it is available to onActivityCreated and every later
        // request, dialog and intent.
        mActivity = getActivity();
        view = inflater.inflate(R.layout.mall_vipcard_v3, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check guards the getGroupId call. Without stored mall info, gridId keeps its
        // default of 0.
        if (new MallInfoDB(mActivity).getMallInfo() != null) {
            gridId = new MallInfoDB(mActivity).getMallInfo().getGroupId();
        }
        // getMallStyle must run before getMyVipCard. For malls where checkMall returns 15,
        // getMyVipCard does not overwrite cardNumber or cardImgUrl, so the constructor's values
        // are the ones shown.
        getMallStyle();
        setupViews();
        setOnClickListener();
        getMyVipCard();
        getServiceContact();
    }

    /**
     * 获取商场样式
     */
    private void getMallStyle() {
        // optString returns an empty string for an absent key, so a cardJson without "imgUrl" or
        // "cn" leaves the fields empty rather than null.
        if (cardJson != null) {
            cardImgUrl = cardJson.optString("imgUrl");
            cardNumber = cardJson.optString("cn");
        }
    }

    public void downCardBGImage(String url) {
        Common.println("=================== 下载卡样：" + url);
        // The download target size is the card view's current width and height, which setupViews
        // set from the screen width. The loaded bitmap then replaces the view's background.
        int widthpx = vCardBg.getWidth();
        int heightpx = vCardBg.getHeight();
        DownImage.getInstance(mActivity).singleDownloadImg(url, widthpx, heightpx, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error: " + error.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
                // A null bitmap is ignored, so the previous background, a colour from
                // setSelectedVipCardBg or a drawable, stays visible.
                if (arg0.getBitmap() != null) {
                    BitmapDrawable drawable = new BitmapDrawable(arg0.getBitmap());
                    vCardBg.setBackgroundDrawable(drawable);
                }
            }
        });
    }

    private void setupViews() {
        consumeQueryFra = (FrameLayout) view.findViewById(R.id.consume_query_fra);
        consumeQuery = (TextView) view.findViewById(R.id.consume_query);
        pointQueryFra = (FrameLayout) view.findViewById(R.id.point_query_fra);
        echelonKeepFra = (FrameLayout) view.findViewById(R.id.echelon_keep_fra);
        giftexchangeFra = (FrameLayout) view.findViewById(R.id.giftexchange_fra);
        infoFra = (FrameLayout) view.findViewById(R.id.info_fra);
        monthInfoFra = (FrameLayout) view.findViewById(R.id.month_info_fra);
        unionUnitFra = (FrameLayout) view.findViewById(R.id.union_unit_fra);
        serviceCommissionerLin = (LinearLayout) view.findViewById(R.id.service_commissioner_lin);
        serviceCommissioner = (TextView) view.findViewById(R.id.service_commissioner);
        childrenCardLin = (LinearLayout) view.findViewById(R.id.children_card_lin);
        pointPaymentPasswordLin = (LinearLayout) view.findViewById(R.id.point_payment_password_lin);
        txtRefresh = (TextView) view.findViewById(R.id.refresh);
        vipUpdate = (RewriteTextView) view.findViewById(R.id.vip_update);
        qrImg = (ImageView) view.findViewById(R.id.qr_img);

        mallVipcardNotice = (TextView) view.findViewById(R.id.mall_vipcard_notice);
        // The notice view is always hidden here, and nothing else in this class makes it visible
        // again.
        mallVipcardNotice.setVisibility(View.GONE);

        header = (Header) view.findViewById(R.id.header);
        header.setHeaderText(mActivity.getResources().getString(R.string.vipcard_header_text));
        // INVISIBLE rather than GONE keeps the back slot's space, so the header title does not
        // shift when there is no back arrow.
        header.setLeftVisibility(isShowBack ? View.VISIBLE : View.INVISIBLE);
        txtCardNo = (TextView) view.findViewById(R.id.mall_vipcard_id);
        txtNoCard = (TextView) view.findViewById(R.id.mall_vipcard_nocard);
        cardLin = (LinearLayout) view.findViewById(R.id.card_lin);
        medalText = (TextView) view.findViewById(R.id.medal_text);

        //该商场会员中心不显示月度信息链接
        if (Common.getMid(mActivity).equals("128")) {
            monthInfoFra.setVisibility(View.GONE);
        }

        //该商场会员中心不显示少儿身份验证链接
        if (Common.getMid(mActivity).equals("169")) {
            childrenCardLin.setVisibility(View.GONE);
        }

        txtApply = view.findViewById(R.id.apply);
        txtBind = (LinearLayout) view.findViewById(R.id.bind);
        txtUnBind = (TextView) view.findViewById(R.id.unbind);

        showCardQR = (TextView) view.findViewById(R.id.mall_show_card_qr);
        medalLayout = (LinearLayout) view.findViewById(R.id.medal_layout);
        medalScrollLayout = (LinearLayout) view.findViewById(R.id.medal_scroll_layout);
        medalScroll = (HorizontalScrollView) view.findViewById(R.id.medal_scroll);
        leftArrow = (ImageView) view.findViewById(R.id.left_arrow);
        rightArrow = (ImageView) view.findViewById(R.id.right_arrow);
        mImageLoader = DownImage.getInstance(mActivity).getImageLoader();

        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        // The flag is cleared before refreshVIPCard runs. That makes it skip the progress dialog
        // and end the pull animation in its callbacks instead.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isShowRefreshDialog = false;
                refreshVIPCard();
            }
        });
        // GetUpgrade's callback touches only vipUpdate and the upgrade fields. vipUpdate is
        // already assigned above, so starting the request before the rest of the lookups leaves
        // its callback with a view to update.
        GetUpgrade();
        vCardBg = view.findViewById(R.id.vipcard_con);

        // Card is sized from the screen width with a fixed ratio. For a width of 1080, w = 1056
        // and h = (int)(1056 * 0.656) = (int)692.736 = 692. The 24 subtracted matches the 12-pixel
        // margin on each side set below.
        int w = Common.getWidth(mActivity) - 24;
        int h = (int) (w * 0.656);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vCardBg.getLayoutParams();
        lp.width = w;
        lp.height = h;
        lp.setMargins(12, 12, 12, 12);
        vCardBg.setLayoutParams(lp);
        // Medal loading starts only after the medal views and the shared ImageLoader above are
        // assigned, because its response fills medalScrollLayout through mImageLoader.
        getMedalData();

        // mLoadingView is found last. getMyVipCard, called after setupViews returns, relies on it
        // being set.
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        // Tapping the loading view after a failure repeats the whole card request rather than a
        // partial reload.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyVipCard();
            }
        });

    }

    /**
     * Decides whether the medal strip overflows the screen. It measures the label, both arrows and
     * the strip's content at natural size and compares their sum with the screen width.
     */
    private void getMedalWidth() {
        // measure(0, 0) passes a size of 0 with UNSPECIFIED mode, so each view reports its natural
        // content width regardless of the parent.
        medalText.measure(0, 0);
        int medalTextW = medalText.getMeasuredWidth();
        leftArrow.measure(0, 0);
        int leftArrowW = leftArrow.getMeasuredWidth();
        rightArrow.measure(0, 0);
        int rightArrowW = rightArrow.getMeasuredWidth();
        medalScrollLayout.measure(0, 0);
        int scrollViewMeasuredWidth = medalScroll.getChildAt(0).getMeasuredWidth();

        int allW = scrollViewMeasuredWidth + medalTextW + leftArrowW + rightArrowW;
        // Example: strip content 700, label 150 and arrows 40 + 40 give 930, which fits a 1080
        // screen, so nothing changes. Content of 1000 gives 1230, which shows the right arrow and
        // attaches the touch listener.
        if (allW > Common.getWidth(mActivity)) {
            rightArrow.setVisibility(View.VISIBLE);
            // The touch listener is attached only on overflow. Without overflow, onTouch never
            // runs and the arrows keep their layout visibility.
            medalScroll.setOnTouchListener(this);
        }
    }

    /**
     * Requests the user's medal list with an empty body. Each entry becomes an image view in the
     * horizontal strip. A response whose "m" is not 1, or a network error, leaves the medal area
     * as it was.
     */
    private void getMedalData() {
        Map<String, String> map = new HashMap<>();
        WebAPI.getInstance(mActivity).requestPost(Constant.USER_TITLE_GET_LIST, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                try {
                    JSONObject jsonObj = new JSONObject(arg0);
                    if (jsonObj.optInt("m") == 1) {
                        JSONArray array = jsonObj.optJSONArray("d");
                        // Clearing first keeps a repeated load from appending a second copy of the
                        // medals.
                        medalScrollLayout.removeAllViews();
                        if (array.length() > 0) {
                            medalLayout.setVisibility(View.VISIBLE);
                            // Each medal is requested as a square one ninth of the screen width,
                            // for example 1080 / 9 = 120.
                            int width = Common.getWidth(mActivity) / 9;
                            for (int i = 0; i < array.length(); i++) {
                                NetworkImageView img = new NetworkImageView(mActivity);
                                img.setBackgroundResource(R.drawable.ic_medal_bg);
                                // The image URL comes from each entry's "p" value. getString
                                // throws when "p" is absent, which aborts the loop at that entry
                                // through the JSONException catch.
                                DownImage.getInstance(mActivity).batchDownloadImg(
                                        mImageLoader,
                                        img,
                                        array.getJSONObject(i).getString("p"),
                                        width,
                                        width);
                                medalScrollLayout.addView(img);
                            }
                            // Measured only after all images are added, so the strip's width
                            // includes every medal.
                            getMedalWidth();
                        } else {
                            // An empty list hides the whole medal section, including its label and
                            // arrows.
                            medalLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {

            }
        });
    }

    /**
     * Must run after setupViews, since every view here is assigned there. onClick tells the
     * sources apart by view id.
     */
    private void setOnClickListener() {
        txtApply.setOnClickListener(this);
        txtBind.setOnClickListener(this);
        txtUnBind.setOnClickListener(this);
        txtRefresh.setOnClickListener(this);
        pointQueryFra.setOnClickListener(this);
        giftexchangeFra.setOnClickListener(this);
        infoFra.setOnClickListener(this);
        showCardQR.setOnClickListener(this);
        header.setRightClickListener(this);
        pointPaymentPasswordLin.setOnClickListener(this);
        consumeQueryFra.setOnClickListener(this);
        monthInfoFra.setOnClickListener(this);
        unionUnitFra.setOnClickListener(this);
        vipUpdate.setOnClickListener(this);
        serviceCommissionerLin.setOnClickListener(this);
        childrenCardLin.setOnClickListener(this);
        echelonKeepFra.setOnClickListener(this);
        vCardBg.setOnClickListener(this);
        // The back handler is wired only when a back arrow is shown, matching the visibility set
        // in setupViews.
        if (isShowBack) {
            header.setLeftClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // One if/else chain on the view id, so each click runs a single branch. Ids not listed
        // here are ignored.
        if (v.getId() == R.id.new_back) {
            mActivity.finish();
        } else if (v.getId() == R.id.apply) {
            // 开通
            Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MallCardActivateCardAdd, this.getClass().toString().replace("class ",""));
            openCard();
        } else if (v.getId() == R.id.bind) {
            // 绑定
            Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MallCardBindCardAdd, this.getClass().toString().replace("class ",""));
            bindCard();
        } else if (v.getId() == R.id.unbind) {
            // 解绑
            new LoadingDialog().alertDialogCallback(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v3_prompt),
                    getResources().getString(R.string.mall_vipcard_fragment_v3_confirm_unbind),
                    getResources().getString(R.string.mall_vipcard_fragment_v3_confirm_remove),
                    getResources().getString(R.string.mall_vipcard_fragment_v3_cancel),
                    new LoadingDialog.CallbackListener() {

                        @Override
                        public void callback(int m) {
                            if (m == 1) {
                                unBind();
                            }

                        }
                    });

        } else if (v.getId() == R.id.giftexchange_fra) {
            //礼品兑换
            if (!hasCard) {
                Toast.makeText(mActivity, getResources().getString(R.string
                        .mall_vipcard_fragment_v3_establish_or_bind_card), Toast.LENGTH_SHORT).show();
            } else {
                // For the mall where checkMall returns 65, gift exchange opens a web page. Every
                // other mall gets the native exchange list.
                if (Common.checkMall(mActivity) == 65) {
                    String url = Constant.APP_LAPP_URL + "ThirdParty/WuYue/IntegralMall";
                    Intent intent = new Intent(mActivity, NewWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("preActivity", mActivity.getLocalClassName());
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, MallVipPointsExchangeListActivityV2.class);
                    mActivity.startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.info_fra) {
            //资讯
            Intent intent = new Intent(mActivity, NewWebViewActivity.class);
            // Example: with mid "7", the page is APP_LAPP_URL +
            // "mallcard/memberright?_mid=7&type=2". The card background click opens the same URL.
            String url = Constant.APP_LAPP_URL + "mallcard/memberright?_mid=" + Common.getMid(mActivity) + "&type=2";

            intent.putExtra("preActivity", mActivity.getLocalClassName());
            intent.putExtra("url", url);
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.refresh) {
            //刷新
            refreshVIPCard();
        } else if (v.getId() == R.id.consume_query_fra) {

            // Consumption query is not gated on hasCard, unlike the QR and gift-exchange entries.
            Intent intent = new Intent(mActivity, MallVipConsumeQueryActivityV2.class);
            startActivity(intent);

        } else if (v.getId() == R.id.mall_show_card_qr) {
            // 会员卡二维码
            if (!hasCard) {
                Toast.makeText(mActivity, getResources().getString(R.string
                        .mall_vipcard_fragment_v3_establish_or_bind_card), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(mActivity, MallVipCardQRActivity.class);
                intent.putExtra("cardNumber", cardNumber);
                mActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.new_share) {
            // Edits card info only for users with a card. The target depends on the mall id,
            // checkMall and the login mode, checked in that order.
            if (!hasCard) {
                Toast.makeText(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v3_establish_or_bind_card), Toast
                        .LENGTH_SHORT).show();
            } else {
                Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MallCardInfoModify, this.getClass().toString().replace("class ",""));
                if (Common.getMid(mActivity).equals("43")) {
                    Intent intent = new Intent(mActivity, ModifyXyhVipCardInfoActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    // For the mall where checkMall returns 15, this entry rebinds the card instead
                    // of opening an edit screen, and logs a bind action as well.
                    if (Common.checkMall(mActivity) == 15) {
                        Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MallCardBindCardAdd, this.getClass().toString().replace("class ",""));
                        bindCard();
                    } else {
                        // Old login mode uses the V2 edit screen. Otherwise V3 is opened with
                        // "isFromMallVip" set.
                        if (ReleaseConfig.isOldLogin(mActivity)) {
                            Intent intent = new Intent(mActivity, ModifyVipCardInfoActivityV2.class);
                            mActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mActivity, ModifyVipCardInfoActivityV3.class);
                            intent.putExtra("isFromMallVip", true);
                            mActivity.startActivity(intent);
                        }
                    }
                }
            }
        } else if (v.getId() == R.id.point_payment_password_lin) {
            // 积分支付密码
            if (!hasCard) {
                Toast.makeText(mActivity, getResources().getString(R.string
                        .mall_vipcard_fragment_v3_establish_or_bind_card), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(mActivity, MallVipPointPasswordActivity.class);
                mActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.vip_update) {
            //会员升级
            if (!hasCard) {
                Toast.makeText(mActivity, getResources().getString(R.string
                        .mall_vipcard_fragment_v3_establish_or_bind_card), Toast.LENGTH_SHORT).show();
            } else {
                // isCanUpdate and updateMsg come from GetUpgrade. The message priority is server
                // text first, then the generic resource.
                if (!isCanUpdate) {
                    if (TextUtils.isEmpty(updateMsg)) {
                        Toast.makeText(mActivity, getResources().getString(R.string
                                .mall_vipcard_fragment_v3_not_fulfill_update_condition), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, updateMsg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(mActivity, SupplyVipCardInfoActivity.class);
                    // Started through the fragment, unlike the bind and open flows, so the result
                    // returns to onActivityResult here. There a CARD_SUPPLY result code reloads
                    // the card.
                    startActivityForResult(intent, SupplyVipCardInfoActivity.CARD_SUPPLY);
                }
            }
        } else if (v.getId() == R.id.children_card_lin) {
            // 少儿身份验证
            Intent intent = new Intent(mActivity, NewWebViewActivity.class);
            String url = Constant.APP_LAPP_URL + "custom/qdhx/childpassport";
            intent.putExtra("url", url);
            intent.putExtra("preActivity", mActivity.getLocalClassName());
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.service_commissioner_lin) {
            // 服务专员
            if (!TextUtils.isEmpty(commissionerNumber)) {
                Common.callPhone(commissionerNumber, mActivity);
            }
        } else if (v.getId() == R.id.point_query_fra) {
            // 积分查询
            Intent intent = new Intent(mActivity, NewWebViewActivity.class);
            String url = Constant.APP_LAPP_URL + "custom/qdhx/pointquery";
            intent.putExtra("url", url);
            intent.putExtra("preActivity", mActivity.getLocalClassName());
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.echelon_keep_fra) {
            // 等级保持
            Intent intent = new Intent(mActivity, NewWebViewActivity.class);
            String url = Constant.APP_LAPP_URL + "custom/qdhx/keepechelon";
            intent.putExtra("url", url);
            intent.putExtra("preActivity", mActivity.getLocalClassName());
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.month_info_fra) {
            // 月度信息
            Intent intent = new Intent(mActivity, NewWebViewActivity.class);
            String url = Constant.APP_LAPP_URL + "custom/qdhx/monthrights";
            intent.putExtra("url", url);
            intent.putExtra("preActivity", mActivity.getLocalClassName());
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.union_unit_fra) {
            // 联动单元
            Intent intent = new Intent(mActivity, NewWebViewActivity.class);
            String url = Constant.APP_LAPP_URL + "article/list";
            intent.putExtra("url", url);
            intent.putExtra("preActivity", mActivity.getLocalClassName());
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.vipcard_con) {
            //点击会员卡查看会员权益
            Intent intent = new Intent(mActivity, NewWebViewActivity.class);
            String url = Constant.APP_LAPP_URL + "mallcard/memberright?_mid=" + Common.getMid(mActivity) + "&type=2";

            intent.putExtra("preActivity", mActivity.getLocalClassName());
            intent.putExtra("url", url);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 获取当前商场服务专员信息
     */
    private void getServiceContact() {
        // Loads the service commissioner for the current mall. On success the row shows "name
        // tel". Any failure, including an error response, hides the row.
        Map<String, String> map = new HashMap<>();
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_SERVICE_CONTACT, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
                        JSONObject oj = jsonObject.optJSONObject("d");
                        commissionerName = oj.optString("name");
                        commissionerNumber = oj.optString("tel");

                        // Example: name "A" and tel "123" display as "A 123". optString turns
                        // absent keys into empty strings, so the text never contains "null" from a
                        // missing value.
                        serviceCommissioner.setText(commissionerName + " " + commissionerNumber);
                    } else {
                        serviceCommissionerLin.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    Common.println(error.getMessage());
                }
                serviceCommissionerLin.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 开通会员卡
     */
    private void openCard() {
        // With no prompt text, the register screen opens directly. Otherwise the same screen opens
        // only after the user confirms the prompt.
        if (TextUtils.isEmpty(cardMessage)) {
            if (ReleaseConfig.isOldLogin(mActivity)) {
                Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivity.class);
                intent.putExtra("isRegister", true);
                // Request codes come from the register fragments of each login mode. Because
                // mActivity starts the screen, the host activity receives the result.
                mActivity.startActivityForResult(intent, MallVipRegisterFragment.REGISTER_CARD);
            } else {
                Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivityV2.class);
                intent.putExtra("isRegister", true);
                mActivity.startActivityForResult(intent, MallVipRegisterFragmentV4.REGISTER_CARD);
            }
        } else {
            new LoadingDialog().alertDialogCallback(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v3_prompt), cardMessage,
                    getResources().getString(R.string.mall_vipcard_fragment_v3_know),
                    getResources().getString(R.string.mall_vipcard_fragment_v3_cancel), new LoadingDialog.CallbackListener() {

                        @Override
                        public void callback(int m) {
                            if (m == 1) {
                                if (ReleaseConfig.isOldLogin(mActivity)) {
                                    Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivity.class);
                                    intent.putExtra("isRegister", true);
                                    mActivity.startActivityForResult(intent, MallVipRegisterFragment.REGISTER_CARD);
                                } else {
                                    Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivityV2.class);
                                    intent.putExtra("isRegister", true);
                                    mActivity.startActivityForResult(intent, MallVipRegisterFragmentV4.REGISTER_CARD);
                                }
                            }

                        }
                    });
        }
    }

    /**
     * 绑定会员卡
     */
    private void bindCard() {
        // The VipCardSetting check picks the flow. In CRM mode the user's profile is fetched and
        // the card is bound through the API without opening a screen. Otherwise the
        // register-or-bind screen opens in bind mode.
        VipCardSetting setting = new VipCardSetting(mActivity);
        if (setting.isBindCardPhoneSelectCRM()) {
            //当配置选择在CRM授权成功之后选择绑定CRM会员卡时
            getUserInfo();
        } else {
            if (TextUtils.isEmpty(cardMessage)) {
                if (ReleaseConfig.isOldLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivity.class);
                    intent.putExtra("isBind", true);
                    mActivity.startActivityForResult(intent, CARD_BIND);
                } else {
                    Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivityV2.class);
                    intent.putExtra("isBind", true);
                    mActivity.startActivityForResult(intent, CARD_BIND);
                }
            } else {
                new LoadingDialog().alertDialogCallback(mActivity, getResources().getString(R.string.mall_vipcard_fragment_v3_prompt),
                        cardMessage, getResources().getString(R.string.mall_vipcard_fragment_v3_know),
                        getResources().getString(R.string.mall_vipcard_fragment_v3_cancel), new LoadingDialog.CallbackListener() {

                            @Override
                            public void callback(int m) {
                                if (m == 1) {
                                    if (ReleaseConfig.isOldLogin(mActivity)) {
                                        Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivity.class);
                                        intent.putExtra("isBind", true);
                                        // The confirmed path uses request code 500 rather than
                                        // CARD_BIND, so the host activity sees a different code
                                        // for the same screen.
                                        mActivity.startActivityForResult(intent, 500);
                                    } else {
                                        Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivityV2.class);
                                        intent.putExtra("isBind", true);
                                        mActivity.startActivityForResult(intent, 500);
                                    }
                                }

                            }
                        });
            }
        }
    }

    /**
     * 获取CRM用户信息
     */
    private void getUserInfo() {
        // Closing this dialog only dismisses it. The request keeps running, and both callbacks
        // call progressDialogClose again.
        userInfoDialog = new LoadingDialog();
        userInfoDialog.progressDialogShowIsCancelable(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                userInfoDialog.progressDialogClose();
            }
        });

        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(mActivity).requestPost(Constant.USER_INFO_CACHE, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                userInfoDialog.progressDialogClose();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    if (m == 1) {
                        // Stores the profile's "n", "mb" and "g" values through UserData. bind
                        // later reads the phone from there, so these writes must happen before
                        // bind is called.
                        UserData.setUserName(mActivity, jsonObject.optString("n"));
                        UserData.setUserPhone(mActivity, jsonObject.optString("mb"));
                        UserData.setUserSex(mActivity, jsonObject.optString("g"));
                        VipCardSetting setting = new VipCardSetting(mActivity);
                        // The setting is checked again after the response before bind runs.
                        if (setting.isBindCardPhoneSelectCRM()) {
                            bind();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                userInfoDialog.progressDialogClose();
            }
        });
    }

    /**
     * 请求绑定CRM会员卡
     */
    private void bind() {
        // Sends the stored phone as a JSON string under "mcSetting", for example
        // {"Mobile":"<stored phone>"}. If building the JSON throws, the map is sent empty.
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Mobile", UserData.getUserPhone(mActivity));
            map.put("mcSetting", jsonObject.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        bindDialog = new LoadingDialog();
        // Cancelling the dialog also cancels queued requests tagged with BIND_VIP_CARD_V3, the
        // same constant used as the endpoint below.
        bindDialog.progressDialogShowIsCancelable(mActivity, getResources()
                .getString(R.string.mall_vipcard_fragment_v3_binding), new View
                .OnClickListener() {

            @Override
            public void onClick(View arg0) {
                bindDialog.progressDialogClose();
                WebAPI.getInstance(mActivity).cancelAllByTag(Constant.BIND_VIP_CARD_V3);
            }
        });
        WebAPI.getInstance(mActivity).requestPost(Constant.BIND_VIP_CARD_V3, map, new Response
                .Listener<String>() {

            @Override
            public void onResponse(String response) {
                bindDialog.progressDialogClose();
                Common.println(response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The listener gets the checked result code. Only 1 triggers the reload and
                    // the follow-up to edit card info.
                    CheckCallback.checkHttpResult(mActivity, jObj, new CheckCallback
                            .IHttpResultListener() {

                        @Override
                        public void onHttpResultListener(int m) {
                            if (m == 1) {
                                // The card is reloaded first. Then mall settings decide the next
                                // step: no stored settings shows a long toast, and "iuc" equal to
                                // 1 opens the V3 edit screen.
                                getMyVipCard();
                                JSONObject jo = new MallSettingDB(mActivity).getMallSetting();
                                if (jo == null) {
                                    Toast.makeText(mActivity, getResources().getString(R
                                            .string.mall_vipcard_fragment_v3_members_card_config_info), Toast.LENGTH_LONG).show();
                                } else {
                                    int iuc = jo.optInt("iuc");
                                    if (iuc == 1) {
                                        Intent intent = new Intent(mActivity, ModifyVipCardInfoActivityV3.class);
                                        mActivity.startActivity(intent);
                                    }
                                }
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.progressDialogClose();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                bindDialog.progressDialogClose();
            }
        });

    }

    /**
     * 获取会员卡是否满足升级
     */
    private void GetUpgrade() {
        // Asks the server whether the card may be upgraded. Only a response that passes
        // checkHttpResult shows the upgrade button. A failed request leaves the button's
        // visibility and isCanUpdate unchanged.
        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_UPGRADE, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0);
                    int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    if (m == 1) {
                        // Any "ug" other than 0 counts as upgradable. The value 0 stores the
                        // server's reason and greys the button background.
                        int ug = jsonObject.optJSONObject("d").optInt("ug");
                        vipUpdate.setVisibility(View.VISIBLE);
                        if (ug == 0) {
                            isCanUpdate = false;
                            updateMsg = jsonObject.optJSONObject("d").optString("msg");
                            vipUpdate.setBackgroundResource(R.drawable.gray_radius_2);
                        } else {
                            isCanUpdate = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {

            }
        });
    }

    /**
     * Refreshes points and card data. The dialog-or-pull flag decides how progress is shown and
     * cleared, and the endpoint depends on gridId.
     */
    private void refreshVIPCard() {
        if (isShowRefreshDialog) {
            dialog = new LoadingDialog();
            dialog.progressDialogShow(mActivity, getResources()
                    .getString(R.string.mall_vipcard_fragment_v3_refreshing));
        }

        String url;
        // Only gridId 1 uses WFJ_VIPCARD_REFRESH. Every other value, including the default 0, uses
        // REFRESH_VIP_CARD_V2.
        if (gridId == 1) {
            url = Constant.WFJ_VIPCARD_REFRESH;
        } else {
            url = Constant.REFRESH_VIP_CARD_V2;
        }

        Map<String, String> map = new HashMap<>();
        // The map carries "mid" only when a specific mall was given.
        if (mid != -1) {
            map.put("mid", "" + mid);
        }
        Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MallCardRefresh, this.getClass().toString().replace("class ",""));
        new WebAPI(mActivity).requestPost(mid, url, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                try {
                    // Progress is cleared before parsing, so a malformed response still dismisses
                    // the dialog or ends the pull.
                    if (isShowRefreshDialog) {
                        dialog.progressDialogClose();
                    } else {
                        pullToRefreshScrollView.onRefreshComplete();
                        isShowRefreshDialog = true;
                    }
                    JSONObject jsonObject = new JSONObject(arg0);
                    // getInt and getString throw when "m", "cn" or "bgi" is absent. The catch then
                    // skips the remaining updates.
                    boolean ret = jsonObject.getInt("m") == 1;

                    if (ret) {
                        Toast.makeText(mActivity, getResources()
                                .getString(R.string.mall_vipcard_fragment_v3_score_refresh_success), Toast.LENGTH_LONG).show();
                        cardNumber = jsonObject.getString("cn");
                        cardImgUrl = jsonObject.getString("bgi");
                        // Example: "g" = "X" and cn "1001" give the label "X NO:1001".
                        txtCardNo.setText(jsonObject.optString("g") + " NO:" + cardNumber);
                        // With no background image URL, the colour key "fc" is applied instead.
                        // The card response uses "bgc" for the same purpose.
                        if (!TextUtils.isEmpty(cardImgUrl)) {
                            downCardBGImage(cardImgUrl);
                        } else {
                            Common.setSelectedVipCardBg(jsonObject.getString("fc"), vCardBg);
                        }
                    } else {
                        CheckCallback.Toast(mActivity, jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Network errors clear progress the same way as responses, so the pull-to-refresh
                // flag is restored even when the refresh fails.
                if (isShowRefreshDialog) {
                    dialog.progressDialogClose();
                } else {
                    pullToRefreshScrollView.onRefreshComplete();
                    isShowRefreshDialog = true;
                }
            }
        });
    }

    /**
     * 获取会员卡信息
     */
    public void getMyVipCard() {
        // Loads the card state and rebuilds the screen. A successful response hides the loading
        // view, sets prompt text and the open and bind buttons, then shows either the card or the
        // no-card layout.
        mLoadingView.setShowLoading(true);
        WebAPI.getInstance(mActivity).requestPost(mid, Constant.GET_MALLVIPCARD, new HashMap(), new Response
                .Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                Common.println("=========== MallVipCardFragment2 getMyVipCard: " + arg0);
                try {
                    // The header's edit label depends on the login mode. Old mode reads
                    // MallConfigDB. New mode reads "iuc" from mall settings, and 1 shows the
                    // label.
                    if (ReleaseConfig.isOldLogin(mActivity)) {
                        if (new MallConfigDB(mActivity).getMallConfig().isModifyVipCard()) {
                            header.setRightText(getResources().getString(R.string.mall_vipcard_fragment_v3_edit));
                        }
                    } else {
                        JSONObject jo = new MallSettingDB(mActivity).getMallSetting();
                        if (jo != null) {
                            int iuc = jo.optInt("iuc");
                            if (iuc == 1) {
                                header.setRightText(getResources().getString(R.string.mall_vipcard_fragment_v3_edit));
                            }
                        }
                    }

                    mLoadingView.setVisibility(View.GONE);

                    JSONObject jsonObject = new JSONObject(arg0);
                    int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    if (m == 1) {
                        // From here jsonObject is the "d" payload, and later it is narrowed again
                        // to "mc".
                        jsonObject = jsonObject.optJSONObject("d");

                        cardMessage = jsonObject.optString("mcn");

                        // "oc" and "bc" equal to 1 show the open and bind buttons. Any other
                        // value, or an absent key, hides them.
                        if (jsonObject.optInt("oc") == 1) {
                            txtApply.setVisibility(View.VISIBLE);
                        } else {
                            txtApply.setVisibility(View.GONE);
                        }
                        if (jsonObject.optInt("bc") == 1) {
                        	//该商场使用专用的绑定按钮样式
							if (Common.getMid(mActivity).equals("44")) {
								// For one mall the bind button shows white text on a rainbow
								// background with its icon hidden. Other malls keep the layout's
								// style.
								TextView bindText = (TextView) view.findViewById(R.id.bind_text);
								bindText.setText(getResources().getString(R.string
												.mall_vipcard_fragment_v3_bind_member_card));
								bindText.setTextColor(mActivity.getResources().getColor(R.color.text_ffffff));
								((ImageView)view.findViewById(R.id.bind_image)).setVisibility(View.GONE);
								txtBind.setBackground(mActivity.getResources().getDrawable(R.drawable.vip_card_rainbow_bg));
							}
                            txtBind.setVisibility(View.VISIBLE);
                        } else {
                            txtBind.setVisibility(View.GONE);
                        }

                        jsonObject = jsonObject.optJSONObject("mc");
                        // An empty "mc" object, serialized as "{}", selects the no-card branch.
                        // Any field in it counts as having a card.
                        if (!jsonObject.toString().equals("{}")) {
                            showCardQR.setVisibility(View.VISIBLE);
                            txtCardNo.setVisibility(View.VISIBLE);
                            txtRefresh.setVisibility(View.VISIBLE);
                            txtUnBind.setVisibility(View.VISIBLE);
                            hasCard = true;
                            txtNoCard.setVisibility(View.GONE);
                            cardLin.setVisibility(View.GONE);
                            txtNoCard.setVisibility(View.GONE);
                            // For the mall where checkMall returns 15, number and image are not
                            // taken from this response, so the values from cardJson stay in use.
                            if (Common.checkMall(mActivity) != 15) {
                                cardNumber = jsonObject.optString("cn");
                                cardImgUrl = jsonObject.getString("bgi");
                                // getString on "bgi" and "bgc" throws when either key is absent,
                                // which ends the update through the catch below. An empty "bgc"
                                // keeps the current background.
                                if (!TextUtils.isEmpty(jsonObject.getString("bgc"))) {
                                    Common.setSelectedVipCardBg(jsonObject.getString("bgc"), vCardBg);
                                }
                            }

                            // An empty number or the literal text "null" shows the label without a
                            // number, for example "X NO:".
                            if (TextUtils.isEmpty(cardNumber) || cardNumber.equals("null")) {
                                txtCardNo.setText(jsonObject.optString("g") + " NO:");
                            } else {
                                txtCardNo.setText(jsonObject.optString("g") + " NO:" + cardNumber);
                            }

                            // The card background download is requested after the label is set.
                            downCardBGImage(cardImgUrl);
                            Common.println("======== gridId: " + gridId);

                        } else {
                            // The no-card state hides refresh, QR and the card number and shows
                            // the open/bind area. hasCard is reset here.
                            hasCard = false;
                            txtRefresh.setVisibility(View.GONE);
                            showCardQR.setVisibility(View.GONE);
                            txtNoCard.setVisibility(View.VISIBLE);
                            cardLin.setVisibility(View.VISIBLE);
                            txtNoCard.setVisibility(View.VISIBLE);
                            txtCardNo.setVisibility(View.GONE);
                        }
                    } else {
                        // A failed result puts the server message on the loading view and shows
                        // the not-a-member text in place of the card number.
                        mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
                        cardLin.setVisibility(View.GONE);
                        txtNoCard.setText(getResources().getString(R.string
                                .mall_vipcard_fragment_v3_not_member_card));
                        txtCardNo.setVisibility(View.INVISIBLE);
                        txtNoCard.setVisibility(View.VISIBLE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Stops the loading indicator. The load-fail click listener set in setupViews
                // calls getMyVipCard again.
                mLoadingView.setShowLoading(false);
            }
        });
    }

    /**
     * Unbinds the card after confirmation, then reloads the state. Progress uses the shared dialog
     * field, which refreshVIPCard also writes.
     */
    private void unBind() {
        dialog = new LoadingDialog();
        dialog.progressDialogShow(mActivity, getResources()
                .getString(R.string.mall_vipcard_fragment_v3_unbinding));
        String url = Constant.UN_BIND_MALL_CARD;
        // This list is filled with mid but never sent; the request below sends mid through
        // WebAPI, which would overwrite a "mid" put into the map.
        List<BasicNameValuePair> list = new ArrayList<>();
        if (mid != -1) {
            list.add(new BasicNameValuePair("mid", "" + mid));
        }
        Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MallCardUnBindCardAdd, this.getClass().toString().replace("class ",""));
        WebAPI.getInstance(mActivity).requestPost(mid, url, new HashMap(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        try {
                            // The dialog is closed before parsing, so a malformed response still
                            // dismisses it.
                            dialog.progressDialogClose();
                            JSONObject jsonObject = new JSONObject(arg0);
                            int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
                            if (m == 1) {
                                // The no-card branch of getMyVipCard leaves txtUnBind and the card
                                // background untouched. Resetting them here is what clears the
                                // unbound card's look.
                                vCardBg.setBackgroundResource(R.drawable.corners_bg);
                                txtUnBind.setVisibility(View.GONE);
                                txtRefresh.setVisibility(View.GONE);
                                // The reload switches hasCard to false through the no-card branch,
                                // which gates the card-only actions again.
                                getMyVipCard();
                                Toast.makeText(mActivity, getResources()
                                        .getString(R.string.mall_vipcard_fragment_v3_unbind_success), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                dialog.progressDialogClose();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.println("requestCode:" + requestCode + ":resultCode:" + resultCode);
        // Dispatch is on resultCode, not requestCode. Each matching branch returns, so at most one
        // handler runs.
        if (resultCode == CaptureActivity.QR) {
            // A scanner result hands its "str" extra to MultiQRUtil. data must be non-null for
            // this result code.
            String str = data.getStringExtra("str");
            MultiQRUtil mqu = new MultiQRUtil(mActivity);
            mqu.checkQR(str, null, null);
            return;
        }
        // Card change and card supply results both just reload the card from the server.
        if (resultCode == MallVipCardChangeActivity.VIP_CARD_CHANGE) {
            getMyVipCard();
            return;
        }
        if (resultCode == SupplyVipCardInfoActivity.CARD_SUPPLY) {
            getMyVipCard();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Updates the medal arrows while dragging, and only on ACTION_MOVE events. Taps and flings
        // that end without a move do not update them.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int scrollX = view.getScrollX();
                int width = view.getWidth();

                int scrollViewMeasuredWidth = medalScroll.getChildAt(0).getMeasuredWidth();
                // At the left edge (scrollX 0) the left arrow is hidden.
                if (scrollX == 0) {
                    leftArrow.setVisibility(View.INVISIBLE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                }
                // The right arrow hides only at the exact end. For example, content 900 and view
                // width 600 hide it when scrollX is 300, and any other offset shows it.
                if ((scrollX + width) == scrollViewMeasuredWidth) {
                    rightArrow.setVisibility(View.INVISIBLE);
                } else {
                    rightArrow.setVisibility(View.VISIBLE);
                }
                break;
        }

        // Returning false lets the HorizontalScrollView still handle the event, so it keeps
        // scrolling normally.
        return false;
    }
}
